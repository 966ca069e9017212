/*
 * Drives MyWebAppActivity under Robolectric through its lifecycle and calls its JavaScriptHandler
 * directly, as page script would through window.external. Each test first calls start(), which
 * builds the activity, finds the WebView and its "external" interface, then advances the main
 * looper so that posted work and toasts take effect. What the activity sends back to the page is
 * read as the last URL the WebView loaded, usually a javascript: call. Files are checked under the
 * MyWebApp folder on external storage and flags in the default shared preferences. Accounts,
 * contacts, camera, location, speech and sound come from Robolectric shadows or the Contacts
 * provider below.
 */
package com.talmenia.mywebapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

/** The app through the activity as Android starts it and the page's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class MyWebAppActivityTest {
    private Context context;
    private String folder;
    /**
     * Kept so tests can pause, resume, stop and destroy the same activity instance after start().
     */
    private ActivityController<MyWebAppActivity> controller;
    private MyWebAppActivity activity;
    private WebView webView;
    /**
     * The object the activity registered on the WebView under the name external; tests call it as
     * page script would.
     */
    private MyWebAppActivity.JavaScriptHandler external;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Without an ANDROID_ID onCreate fails (see resumesAfterAFailedCreate); deviceInfo expects
        // this value back upper-cased.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        folder = Environment.getExternalStorageDirectory() + "/MyWebApp";
    }

    private void start() {
        // setup() runs create, start and resume, so the file writing, dialogs and page load of
        // startup have happened when it returns; a second start() builds a new instance while
        // files and preferences remain.
        controller = Robolectric.buildActivity(MyWebAppActivity.class).setup();
        activity = controller.get();
        // The activity gives its WebView the id 100; its shadow exposes the loaded URL, the client
        // and the JavaScript interfaces.
        webView = activity.findViewById(100);
        external = (MyWebAppActivity.JavaScriptHandler) shadowOf(webView).getJavascriptInterface("external");
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms and runs every task due in that time, so that
        // toasts and page calls the activity posted take effect before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String lastUrl() {
        // Results reach the page as loadUrl calls, so this is either a page or a javascript:
        // callback with its arguments.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private boolean pref(String key) {
        // Missing keys read as false, as on a first start.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    private static void assertToast(String message) {
        idle();
        // showedToast looks at every toast shown in the test, not only the latest, so these checks
        // need not follow the order of the toasts.
        assertTrue("toast " + message, ShadowToast.showedToast(message));
    }

    @Test
    public void startShowsTheBridgePageFullScreenAndWritesIndexOnce() throws Exception {
        start();
        assertNotNull(external);
        // Full screen means the FLAG_FULLSCREEN bit is set in the window's flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        File index = new File(folder, "index.html");
        // Reading as ISO-8859-1 maps each byte to one char, so the contains check works whatever
        // the bytes are.
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.ISO_8859_1).contains("window.external.GetPicture()"));
        assertEquals("file://" + folder + "/index.html", lastUrl());

        // Overwriting index.html and starting again shows the page is written only when absent:
        // the second start keeps this content.
        Files.write(index.toPath(), "<html>mine</html>".getBytes(StandardCharsets.ISO_8859_1));
        start();
        assertEquals("<html>mine</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void termsOfServiceAskedUntilAccepted() {
        start();
        // On a first start no Accept preference exists, so the terms dialog is the latest one
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of service", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pref("Accept"));

        // With Accept stored, a second start shows no dialog and the count of shown dialogs stays
        // the same.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // commit() writes at once, so the next start reads Accept as false and asks again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Accept", false).commit();
        start();
        // Declining finishes the activity and leaves Accept false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(pref("Accept"));
    }

    @Test
    public void lastPageLoadedOnTheNextResume() {
        start();
        // Calling the client's onPageFinished by hand plays the page moving to page2.html inside
        // the app folder.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file://" + folder + "/page2.html");
        // Resuming the same instance loads the last finished page rather than index.html.
        controller.pause().resume();
        assertEquals("file://" + folder + "/page2.html", lastUrl());
        // A new activity instance loads it too, so the last page outlives the activity.
        start();
        assertEquals("file://" + folder + "/page2.html", lastUrl());
    }

    // only pages in the app folder get the bridge; others open in the browser
    @Test
    public void otherPagesOpenOutsideTheApp() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false lets the WebView load the page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file://" + folder + "/page2.html"));
        // The URL text begins with the folder but its .. leaves it, so the test expects it treated
        // as outside; a check on the text prefix alone would not catch this.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file://" + folder + "/../page2.html"));
        String site = "http://www.webapp-studio.example/mywebapp/index.html";
        assertTrue(client.shouldOverrideUrlLoading(webView, site));
        // Outside pages start an ACTION_VIEW intent carrying the same URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(site, browser.getDataString());
    }

    // a failed onCreate (no ANDROID_ID) still lets the activity resume
    @Test
    public void resumesAfterAFailedCreate() {
        // Storing null removes the ANDROID_ID that setUp put in.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        controller = Robolectric.buildActivity(MyWebAppActivity.class).setup();
        idle();
        // Errors are shown as toasts of the form Error <method> - <detail>; here the method is
        // onResume, so the lifecycle got that far.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error onResume - "));
    }

    @Test
    public void deviceInfo() {
        // Got before start so that accounts can be added to the same shadow afterwards.
        AccountManager accounts = AccountManager.get(context);
        start();
        // The @Config qualifiers give a 320 x 470 dp screen at mdpi, where one dp is one pixel, so
        // the bridge reports 320 and 470.
        assertEquals(320, external.GetWidth());
        assertEquals(470, external.GetHeight());
        assertEquals("9774D56D682E549C", external.GetAndroidID());
        // With no accounts the result is an empty string.
        assertEquals("", external.GetUserAccount());
        // Accounts added after start are seen, so the lookup runs on each call; the account of
        // another type is skipped and, of the two com.google ones, the first added is returned.
        shadowOf(accounts).addAccount(new Account("work@example.org", "com.example"));
        shadowOf(accounts).addAccount(new Account("ana@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("second@gmail.com", "com.google"));
        assertEquals("ana@gmail.com", external.GetUserAccount());
    }

    @Test
    public void messagesAndStatusToastsOffAndOn() {
        start();
        external.MsgBox("Hello World");
        assertToast("Hello World");
        // Turning toasts off still confirms itself with a toast.
        external.CancelToast();
        assertToast("Toast disabled");
        // While toasts are off, the status toast of FileWrite is not shown.
        external.FileWrite("quiet.txt", "x");
        idle();
        assertFalse(ShadowToast.showedToast("File written to " + folder + "/quiet.txt"));
        // Turning them on again confirms with a toast, and status toasts come back.
        external.EnableToast();
        assertToast("Toast enabled");
        external.FileWrite("loud.txt", "x");
        assertToast("File written to " + folder + "/loud.txt");
    }

    @Test
    public void filesUnderTheAppFolder() {
        start();
        assertFalse(external.FileExist("test.txt"));
        external.FileWrite("test.txt", "Test data.");
        // A name with a subfolder creates that folder, and the non-ASCII text comes back unchanged
        // from FileLoad.
        external.FileWrite("notes/today.txt", "Caf\u00e9");
        assertTrue(new File(folder, "notes/today.txt").exists());
        assertTrue(external.FileExist("test.txt"));
        assertEquals("Test data.", external.FileLoad("test.txt"));
        assertEquals("Caf\u00e9", external.FileLoad("notes/today.txt"));
        external.FileDelete("test.txt");
        assertToast("File " + folder + "/test.txt deleted");
        assertFalse(new File(folder, "test.txt").exists());

        // Loading a missing file gives an empty string and a not-found toast, checked below with
        // the one from deleting a missing file.
        assertEquals("", external.FileLoad("test.txt"));
        external.FileDelete("missing.txt");
        assertToast("File " + folder + "/test.txt not found");
        assertToast("File " + folder + "/missing.txt not found");

        // A name whose .. leads out of the app folder is refused: nothing is written there and the
        // toast starts with Error FileWrite.
        external.FileWrite("../outside.txt", "x");
        assertFalse(new File(folder, "../outside.txt").exists());
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error FileWrite - "));
    }

    @Test
    public void foldersUnderTheAppFolder() {
        start();
        // Each call confirms with a toast naming the full path; a repeated call reports that the
        // folder already exists or is not found instead of failing.
        external.CreateDirectory("temp");
        assertTrue(new File(folder, "temp").isDirectory());
        assertToast("Directory " + folder + "/temp created");
        external.CreateDirectory("temp");
        assertToast("Directory " + folder + "/temp already exists");
        external.DeleteDirectory("temp");
        assertFalse(new File(folder, "temp").exists());
        assertToast("Directory " + folder + "/temp deleted");
        external.DeleteDirectory("temp");
        assertToast("Directory " + folder + "/temp not found");
    }

    /** The device's contacts provider: phone rows of contacts 7 (two numbers) and 8 (none). */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
            // No row has id 8, so a query for it gives an empty cursor; the id 9 row is never
            // asked for.
            Object[][] rows = {{7, "Ana Ruiz", "555-0101", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE},
                    {7, "Ana Ruiz", "555-0199", ContactsContract.CommonDataKinds.Phone.TYPE_HOME},
                    {9, "Luis", "555-0300", ContactsContract.CommonDataKinds.Phone.TYPE_WORK}};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                // Comparing as strings matches the int ids against the string argument, 7 against
                // "7".
                if (String.valueOf(row[0]).equals(args[0])) cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only query is used; the other operations return empty values.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPicked() {
        // Registering the provider under ContactsContract.AUTHORITY makes the activity's contact
        // queries reach Contacts.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        start();
        // GetContact returns true once it has launched the contact picker for a result.
        assertTrue(external.GetContact());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());

        Uri ana = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // The page gets the display name and the numbers, each led by its type label, joined by
        // semicolons.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ana));
        assertEquals("javascript:onContactPickerSuccess(\"Ana Ruiz\", \"Mobile: 555-0101;Home:555-0199\");", lastUrl());
        Uri none = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8");
        // A contact without numbers goes to onContactPickerFail with a message.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(none));
        assertEquals("javascript:onContactPickerFail('No numbers for contact selected.');", lastUrl());
        // A cancelled pick, with no data intent, also goes to onContactPickerFail.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onContactPickerFail('Operation cancelled by the user.');", lastUrl());
    }

    @Test
    public void pictureTaken() {
        start();
        // Without the camera feature both calls fail and GetPicture says why in an error toast.
        assertFalse(external.CheckCamera());
        assertFalse(external.GetPicture());
        assertToast("Error GetPicture - Your device does not have an available camera.");

        PackageManager packages = context.getPackageManager();
        // With the feature but no activity answering ACTION_IMAGE_CAPTURE, GetPicture still fails,
        // with another message.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(external.CheckCamera());
        assertFalse(external.GetPicture());
        assertToast("Error GetPicture - Can not resolve activity.");

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registering an activity for the capture intent lets GetPicture launch it for a result.
        shadowOf(packages).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        assertTrue(external.GetPicture());
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera's result carries its picture as the data extra; an 8 x 6 bitmap is enough.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, data);
        // The page is told the result code, and RESULT_OK is -1.
        assertEquals("javascript:onGetPictureSuccess(-1);", lastUrl());
        // GetPictureData returns the picture as base64 JPEG; FF D8 is the start marker that every
        // JPEG file begins with.
        byte[] jpeg = Base64.decode(external.GetPictureData(), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // On cancel the page gets onGetPictureFail with RESULT_CANCELED, which is 0.
        assertEquals("javascript:onGetPictureFail(0);", lastUrl());
    }

    /**
     * Builds a GPS location with speed in m/s, accuracy in metres and time in milliseconds.
     */
    private static Location fix(double lat, double lon, float speed, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void gpsReportsBetterFixesAndStatus() {
        start();
        ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A second StartGPS while running still returns true but adds no second listener.
        assertTrue(external.StartGPS());
        assertTrue(external.StartGPS());
        assertEquals(1, gps.getLocationUpdateListeners().size());
        assertTrue(pref("GPSStarted"));
        assertToast("GPS Service started");

        // Sent as onLocationChanged(latitude, longitude, speed) with six decimals and speed turned
        // from m/s to km/h: 10 x 3.6 = 36.000000, and -3.70379 is padded to -3.703790.
        gps.simulateLocation(fix(40.416775, -3.70379, 10f, 10f, 1_000_000L));
        idle();
        assertEquals("javascript:onLocationChanged(40.416775,-3.703790,36.000000);", lastUrl());
        // One second later with 500 m accuracy instead of 10 m the reading is dropped, so the last
        // URL is still the first call.
        gps.simulateLocation(fix(40.418, -3.705, 0f, 500f, 1_001_000L));
        idle();
        assertEquals("javascript:onLocationChanged(40.416775,-3.703790,36.000000);", lastUrl());
        // Two seconds on with 5 m accuracy the reading is sent: 2.5 m/s x 3.6 = 9.000000.
        gps.simulateLocation(fix(40.42, -3.71, 2.5f, 5f, 1_002_000L));
        idle();
        assertEquals("javascript:onLocationChanged(40.420000,-3.710000,9.000000);", lastUrl());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("javascript:onStatusChanged('GPS off');", lastUrl());

        // CancelGPS unregisters and clears GPSStarted, so a later pause and resume does not start
        // GPS again.
        assertTrue(external.CancelGPS());
        assertFalse(pref("GPSStarted"));
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        controller.pause().resume();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void speech() {
        start();
        // Speaking before StartTTS only gives the error toast.
        external.SpeakText("too early");
        assertToast("Error Speak - Not initialized or unavailable. Call StartTTS() first.");

        // The test expects the engine set to Spanish after onInit, which needs the language marked
        // available first.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        assertTrue(external.StartTTS());
        assertTrue(pref("TTSStarted"));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports a successful start to the activity's listener by hand.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("spa", shadowOf(engine).getCurrentLanguage().getISO3Language());
        // Each SpeakText reaches the engine: two texts, the last being Adios.
        external.SpeakText("Hola");
        external.SpeakText("Adios");
        assertEquals("Adios", shadowOf(engine).getLastSpokenText());
        assertEquals(2, shadowOf(engine).getSpokenTextList().size());
        // A language not marked available is refused with false and an error toast.
        assertFalse(external.SetSpokenLanguage("fr"));
        assertToast("Error SetSpokenLanguage - fr is not available.");

        // CancelTTS shuts the engine down, clears TTSStarted and confirms with a toast.
        assertTrue(external.CancelTTS());
        assertTrue(shadowOf(engine).isShutdown());
        assertFalse(pref("TTSStarted"));
        assertToast("TTS Service cancelled");
        // With the toast record cleared, a second CancelTTS is silent, and speaking then fails
        // with the not-initialised error while the engine's spoken count stays at 2.
        ShadowToast.reset();
        external.CancelTTS();
        external.SpeakText("after cancel");
        assertToast("Error Speak - Not initialized or unavailable. Call StartTTS() first.");
        assertFalse(ShadowToast.showedToast("TTS Service cancelled"));
        assertEquals(2, shadowOf(engine).getSpokenTextList().size());
    }

    @Test
    public void soundsPlayed() {
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the MediaPlayer the activity creates, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        String song = "file://" + folder + "/song.mp3";
        // Registers song.mp3 as a 3000 ms item with no preparation delay; missing.mp3 has no
        // entry, and the test expects PlaySound to return false for it with an error toast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
        start();
        assertTrue(external.PlayBeep(28));
        // PlayBeep passes its argument on as the tone type.
        assertEquals(28, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertTrue(external.PlaySound(song));
        // The sound is playing as soon as PlaySound returns.
        assertTrue(player[0].isPlaying());
        assertFalse(external.PlaySound("file://" + folder + "/missing.mp3"));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error PlaySound - "));
    }

    @Test
    public void interstitialLoadedAndShown() {
        start();
        StringBuilder log = new StringBuilder();
        // Joins the messages logged under the MyWebApp tag with '|' so the check sees the ad
        // loaded and then closed, in that order and with nothing between.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyWebApp")) log.append(item.msg).append('|');
        assertTrue(log.toString(), log.toString().contains("onAdLoaded.|onAdClosed.|"));
    }

    @Test
    public void pauseAndCloseCancelGpsAndSpeech() {
        start();
        ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        external.StartGPS();
        external.StartTTS();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Pausing stops both services, each with a cancelled toast.
        controller.pause();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(engine).isShutdown());
        assertToast("GPS Service cancelled");
        assertToast("TTS Service cancelled");

        // Resuming starts both again: a listener is registered and a new speech engine is made, as
        // the old one was shut down.
        controller.resume();
        assertEquals(1, gps.getLocationUpdateListeners().size());
        assertTrue(engine != ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Pausing, stopping and destroying leaves neither service running.
        controller.pause().stop().destroy();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(engine).isShutdown());
    }
}
