/*
 * Runs a full-screen WebView that shows pages from an app folder on external storage and lets
 * those pages call native features through an object named "external". onCreate builds the layout,
 * configures the WebView, starts loading an interstitial ad and writes a default index.html when
 * none exists. onResume shows the terms dialog until it is accepted, restarts GPS and
 * text-to-speech if saved flags say they were running, and reloads the last URL that the WebView
 * client saved. Bridge methods answer at once through return values and toasts. Camera, contact
 * and location results come back later as "javascript:" URLs that call functions the page must
 * define. State is kept in fields and in the default SharedPreferences keys "Accept",
 * "GPSStarted", "TTSStarted" and "MWA_LastURL".
 */
package com.talmenia.mywebapp;

import Library.Files;
import Library.Strings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Registered as the TextToSpeech init listener, so StartTTSService can pass this activity and
 * receive onInit once the engine is ready or has failed.
 */
public class MyWebAppActivity extends Activity implements TextToSpeech.OnInitListener {

    private final static String TAG = "MyWebApp";
	/**
	 * The location update interval is zero milliseconds, so only the 40 meter distance below
	 * limits how often onLocationChanged fires.
	 */
	private final static long MINIMUM_TIME_BETWEEN_UPDATES = 0;
    private final static long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 40;
    /**
     * The two request codes must differ, because onActivityResult tells the camera result from the
     * contact picker result by this value alone.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 1;
    private final static int CONTACT_PICKER_RESULT = 100; 
    
    /**
     * Null until StartTTSService creates it and null again after CancelTTSService, so Speak checks
     * for null before use.
     */
    private TextToSpeech pvclsTextToSpeech;
    private ToneGenerator pvclsToneGenerator;
    private WebView pvobjBrowser;
	public Context pvobjContext = this;    
    
    /**
     * Cleared by onInit when the engine or every tried language fails; Speak and SetSpokenLanguage
     * refuse to work while it is false.
     */
    private boolean pvbooSpeak = true;	
	/**
	 * Gates most status and error toasts; CancelToast and EnableToast switch it, while MessageBox
	 * itself never checks it.
	 */
	private boolean pvbooToast = true;
	
    /**
     * Placeholder sizes until onCreate reads the real display metrics; GetWidth and GetHeight
     * return these fields.
     */
    private int pvintScreenWidth = 240;
    private int pvintScreenHeight = 320;

    /**
     * Holds the contact id taken from the URI returned by the contact picker; it is used as the
     * query argument for that contact's phone rows.
     */
    private String pvstrID = "";
    /**
     * Empty until onCreate sets it; every bridge path and CheckAppPath is built relative to this
     * folder, so it must be set before the page can run.
     */
    private String pvstrSDDir = "";
    private String pvstrAndroidID = "";
    /**
     * Set by onActivityResult after a photo, cleared by GetPicture before each capture, and read
     * by the page through GetPictureData.
     */
    private String pvstrBase64ImageData = "";
        
    private DisplayMetrics pvclsMetrics = new DisplayMetrics();
    /**
     * One player is reused by every PlaySound call and is released only in onDestroy.
     */
    private MediaPlayer pvclsMediaPlayer = new MediaPlayer();
    
    private AdRequest.Builder pvclsAdRequest = null;
    private InterstitialAd pvclsInterstitial = null;

    /**
     * Created while the activity is being constructed, so it posts to that thread's looper;
     * MessageBox uses it so that bridge calls from WebView threads still show toasts there.
     */
    private Handler pvclsToastHandler = new Handler();
    
	/**
	 * The manager and the listener below are set together by StartGPSService and cleared together
	 * by CancelGPSService, so a non-null listener means updates are active.
	 */
	protected LocationManager pvobjLocationManager = null;
    private LocationListener pvclsLocationListener = null;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			// Must run before setContentView, because window features can't be requested after
			// content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);             

            //Get screen metrics
            getWindowManager().getDefaultDisplay().getMetrics(pvclsMetrics);
            //Get screen size
            pvintScreenWidth = pvclsMetrics.widthPixels;
            pvintScreenHeight = pvclsMetrics.heightPixels;

            //Get Android ID
            pvstrAndroidID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
	
            //DTMF ToneGenerator
            pvclsToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            
            // The WebView sits inside a vertical LinearLayout wrapped in a ScrollView, which fills
            // the outer screen layout.
            LinearLayout lcobjlinearLayout = new LinearLayout(this);
            
            //Hide scroll bars            
            lcobjlinearLayout.setVerticalScrollBarEnabled(false);
            lcobjlinearLayout.setHorizontalScrollBarEnabled(false);
                        
            lcobjlinearLayout.setOrientation(LinearLayout.VERTICAL);
            lcobjlinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            
            /* WEB BROWSER */
            pvobjBrowser = new WebView(this);
            
            // Gives the WebView a fixed view id.
            pvobjBrowser.setId(100);            
            pvobjBrowser.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            
            WebSettings lcclsSettings = pvobjBrowser.getSettings();
            
            //Light touches make the page to scroll, links lose focus and are
            //underlined in orange, and form fields lose focus.
            lcclsSettings.setLightTouchEnabled(true);
            // JavaScript must be on, or the page could neither call the "external" bridge nor run
            // the "javascript:" callbacks loaded from native code.
            lcclsSettings.setJavaScriptEnabled(true);
            lcclsSettings.setPluginState(WebSettings.PluginState.ON);
            lcclsSettings.setAllowFileAccess(true);
            lcclsSettings.setDomStorageEnabled(true);
            // Caching is off so that a page edited on storage shows its new content on the next
            // load.
            lcclsSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);     
            lcclsSettings.setAppCacheEnabled(false);
            lcclsSettings.setSaveFormData(false);  
            // Lets the page start media without a user tap.
            lcclsSettings.setMediaPlaybackRequiresUserGesture(false);
                         
            JavaScriptHandler lcobjJavaScriptHandler = new JavaScriptHandler(this);
            // The bridge is exposed as window.external, the name that the default index.html uses
            // for every call.
            pvobjBrowser.addJavascriptInterface(lcobjJavaScriptHandler, "external");
            
            pvobjBrowser.setWebChromeClient(new WebChromeClient());
            // MyWebViewClient saves each finished URL and decides which links stay inside the
            // WebView.
            pvobjBrowser.setWebViewClient(new MyWebViewClient());
        
            lcobjlinearLayout.addView(pvobjBrowser);
            
            ScrollView lcobjScrollView = new ScrollView(this);
            lcobjScrollView.addView(lcobjlinearLayout);   
                        
            LinearLayout lcobjScreenLayout = new LinearLayout(this);
            lcobjScreenLayout.setOrientation(LinearLayout.VERTICAL);  
            lcobjScreenLayout.addView(lcobjScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));            
                                        
            pvclsMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);            
            setContentView(lcobjScreenLayout); 			
			
            /* ADS INTERSTITIAL */
			pvclsInterstitial = new InterstitialAd(this);
			
			// Define the Ad Unit ID that will be used as identifier for interstitial ad.
			pvclsInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			//Create Ad Request
			pvclsAdRequest = new AdRequest.Builder();
			
			//Register the emulator as a test device.
			pvclsAdRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

			// Set an AdListener.
			pvclsInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.v(TAG, "onAdLoaded.");
				    // isLoaded is checked again before show, since show needs a fully loaded ad.
				    if (pvclsInterstitial.isLoaded()) {
				    	pvclsInterstitial.show();
				    }
				}
			
				@Override
				public void onAdClosed() {
					Log.v(TAG, "onAdClosed.");
				}
					  
			});  

			// Load ads into Interstitial Ads
			pvclsInterstitial.loadAd(pvclsAdRequest.build());
             
            //Create App directory in SD Card if not exist
           	pvstrSDDir = Files.GetExternalStorageDirectory() + "/" + "MyWebApp";
        	if (!Files.DirectoryExists(pvstrSDDir)) {
        		Files.DirectoryCreate(pvstrSDDir);
        	}
            
            //Create default index.html if not exists
            if (!Files.FileExist(pvstrSDDir + "/" + "index.html")) {
            	CreateHTML();
            }
                     
            Files.DEBUG(TAG, "OnCreate. " + pvstrSDDir);            
            
        } catch (Exception er) {
            // Any setup failure becomes a toast, and the activity keeps whatever parts were
            // created before the exception.
            MessageBox("Error onCreate - " + er.getMessage());
        }
    }
    
    /*  Called when Activity is about to be destroyed. */
    @Override
    public void onDestroy() {
        try {
            // Passing false stops GPS and TTS without clearing their saved flags, so a later
            // onResume starts them again.
            CancelGPSService(false);
            CancelTTSService(false);
            // The player and tone generator hold native resources, so they are released before the
            // activity goes away.
            pvclsMediaPlayer.release();
            if (pvclsToneGenerator != null) {
            	pvclsToneGenerator.release();
            }
            Files.DEBUG(TAG, "OnDestroy.");
        } catch (Exception er) {
            MessageBox("Error onDestroy - " + er.getMessage());
        }
        super.onDestroy();
    }
    
    /* Called when the system is about to start resuming a previous activity. */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Location updates and speech stop while the activity is in the background; the saved
            // flags are kept so onResume restarts them.
            CancelGPSService(false);
            CancelTTSService(false);
            Files.DEBUG(TAG, "onPause.");
        } catch (Exception er) {
            MessageBox("Error onPause - " + er.getMessage());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The terms dialog appears on every resume until "Accept" is stored as true. The
            // dialog does not block, so the steps below still run under it.
            if (LoadAccept() == false) {
                Continue();
            }

            SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    
            // These flags are set by StartGPSService and StartTTSService and cleared only when the
            // page cancels those services, so services the page started survive pause and resume.
            if (lcclsSharedPreferences.getBoolean("GPSStarted", false)) {
            	StartGPSService();
            }
            if (lcclsSharedPreferences.getBoolean("TTSStarted", false)) {
            	StartTTSService();
            }

            // Falls back to the local index.html when no URL was saved yet. The isEmpty branch
            // covers a stored empty string, which getString returns as is.
            String lcstrURL = lcclsSharedPreferences.getString("MWA_LastURL", "file://" + pvstrSDDir + "/index.html");
			if (lcstrURL.isEmpty()) {
				pvobjBrowser.loadUrl("file://" + pvstrSDDir + "/index.html");
			} else {
				pvobjBrowser.loadUrl(lcstrURL);
			}
            
            Files.DEBUG(TAG, "onResume.");
        } catch (Exception er) {
            MessageBox("Error onResume - " + er.getMessage());
        }
    }
    
    /********************************** TTS *****************************************/
	@Override
	public void onInit(int status) {
		try {
			// onInit runs asynchronously after StartTTSService builds the engine; the status tells
			// whether the engine itself started.
			if (status == TextToSpeech.SUCCESS) {
			    // Tries "en", then "spa", then "es", and moves to the next only when the engine
			    // reports missing data or no support; only when all three fail is speech switched
			    // off.
			    int result = pvclsTextToSpeech.setLanguage(new Locale("en"));
			    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					result = pvclsTextToSpeech.setLanguage(new Locale("spa"));
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						result = pvclsTextToSpeech.setLanguage(new Locale("es"));
						if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				    		MessageBox("Language is not available.");
				    		pvbooSpeak = false;
						}
					}
			    }
			} else {
			    MessageBox("Could not initialize TextToSpeech.");
				pvbooSpeak = false;
			}
		} catch (Exception er) {
	    	MessageBox("Error onInit TTS " + er.getMessage());
		}
	}

    
    /* Handle the results from the image capture and contact picker activities */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
			// Both request codes are checked with separate ifs; a result with any other code falls
			// through untouched.
			if (requestCode == REQUEST_IMAGE_CAPTURE) {
				if (resultCode == RESULT_OK) {
					// Thumbnail returned in the result extras
					Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			        // JPEG quality 30 keeps the Base64 string short for the page to fetch.
			        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
					// The image is not passed inside the callback URL; the page must call
					// GetPictureData to read this string.
					pvstrBase64ImageData = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
				    // On success the code passed is RESULT_OK, so the page gets the same value on
				    // every successful capture.
				    pvobjBrowser.loadUrl("javascript:onGetPictureSuccess(" + resultCode + ");");
				} else {
					// User cancelled the image capture
					MessageBox("onGetPictureFail");
					pvobjBrowser.loadUrl("javascript:onGetPictureFail(" + resultCode + ");");
				}
			}
			
			if (requestCode == CONTACT_PICKER_RESULT)
				if (resultCode == RESULT_OK) {
					Uri lcuriResult = data.getData();
				    Cursor lccurCursor =  null;
				    String lcstrPhones = "";
				    String lcstrType = "";
				    String lcstrName = "";
				    int lcintPhoneIdx = 0;
				    int lcintPhoneType = 0;
				    int lcintNameIdx = 0;
				    // The last path segment of the picked contact URI is the contact id that the
				    // phone query below filters on.
				    pvstrID = lcuriResult.getLastPathSegment();

			        // One row comes back for each phone number of the contact; a contact without
			        // numbers gives zero rows.
			        lccurCursor = getContentResolver().query(
			        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
			                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
			                new String[]{ pvstrID }, null);
			        
				    lcintPhoneIdx = lccurCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				    lcintPhoneType = lccurCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				    // The name is read from the phone rows, and only from the first row.
				    lcintNameIdx = lccurCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				    
				    if (lccurCursor.getCount() > 0) {
					    if (lccurCursor.moveToFirst()) {
					    	lcstrName   = lccurCursor.getString(lcintNameIdx);
					    	lcstrPhones = "";
					        // Joins every number into one string. With two rows of type Mobile and
					        // Work it builds "Mobile: 111;Work:222": the first entry has a space
					        // after the colon and the later ones do not.
					        while (lccurCursor.isAfterLast() == false) {
					        	// The empty-string third argument and the leading "" make the
					        	// label a plain String whatever type getTypeLabel returns.
					        	lcstrType = "" + ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getResources(), lccurCursor.getInt(lcintPhoneType), "");
				        	    if (lcstrPhones.isEmpty()) {
				        	    	lcstrPhones += lcstrType + ": " + lccurCursor.getString(lcintPhoneIdx);
						        } else {
						        	lcstrPhones += ";" + lcstrType + ":" + lccurCursor.getString(lcintPhoneIdx);
						        }
					            lccurCursor.moveToNext();
					        }

					        // Quote values so contact data can't break out of the JS string literal
					        pvobjBrowser.loadUrl("javascript:onContactPickerSuccess(" + JSONObject.quote(lcstrName) + ", " + JSONObject.quote(lcstrPhones) + ");");
					    } else {
				            pvobjBrowser.loadUrl("javascript:onContactPickerFail('No numbers for contact selected.');");
					    }
				    } else {
			            // Reached when the contact has no phone rows at all.
			            pvobjBrowser.loadUrl("javascript:onContactPickerFail('No numbers for contact selected.');");
				    }
				    // The cursor is closed on both branches above, but not when an exception jumps
				    // to the catch below.
				    lccurCursor.close();
				} else {
					// The same fail callback serves both "no numbers" and a cancelled picker; only
					// the message text tells them apart.
					pvobjBrowser.loadUrl("javascript:onContactPickerFail('Operation cancelled by the user.');");
				}
        } catch (Exception er) {
        	MessageBox("Error onActivityResult - " + er.getMessage());
        }
    }
    
	/*********************************** LOCATION *************************************/
    private class MyLocationListener implements LocationListener {
        /**
         * Two minutes in milliseconds (120000), the limit past which a fix counts as much newer or
         * much older.
         */
        private final static int TWO_MINUTES = 1000 * 60 * 2;
        private Location pvobjLastLocation = null;
        
        /**
         * A fix more than two minutes newer always wins and one more than two minutes older always
         * loses. Otherwise accuracy decides: a more accurate fix wins, a newer fix at least as
         * accurate wins, and a newer fix from the same provider wins when at most 200 meters less
         * accurate. Example: 60 s newer, accuracy 50 m against 30 m, delta 20, same provider, so
         * it is better.
         */
        protected boolean isBetterLocation(Location location, Location currentBestLocation) {
            boolean success = false;
        	if (currentBestLocation == null) {
                    // A new location is always better than no location
                    success = true;
            } else {
	            try {
	                // Check whether the new location fix is newer or older
	                long timeDelta = location.getTime() - currentBestLocation.getTime();
	                boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	                boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	                boolean isNewer = timeDelta > 0;
	
	                // Determine location quality using a combination of timeliness and accuracy
	                if (isSignificantlyNewer) {
	                    success = true;
	                } else if (isSignificantlyOlder) {
	                    success = false;
	                } else {
		                // Accuracy is a radius in meters, so a positive delta means the new fix is
		                // less accurate; the int cast truncates the fraction.
		                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		                
		                boolean isLessAccurate = accuracyDelta > 0;
		                boolean isMoreAccurate = accuracyDelta < 0;
		                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		                
		                if (isMoreAccurate) {
		                	success = true;
		                } else if (isNewer && !isLessAccurate) {
			                success = true;
		                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			                success = true;
		                }
	                }
	            } catch (Exception er) {
	            	// On an exception the result stays false, so the fix is not sent to the page.
	            	Log.e(TAG, "isSameProvider - " + er.toString());
	            }
            }
            return success;
        }
        
        /** Checks whether two providers are the same */
        private boolean isSameProvider(String provider1, String provider2) {
        	boolean success = false;
        	// Two null providers count as the same; a null and a non-null provider do not.
        	if (provider1 == null) {
        	      success = (provider2 == null);
        	} else {
		        try {
		      	  success = provider1.equals(provider2);
		        } catch (Exception er) {
		        	Log.e(TAG, "isSameProvider - " + er.toString());
		        }
        	}
            return success;
        }        
        
        public void onLocationChanged(Location location) {
        	try {
		        // The previous fix is stored below even when the new one is rejected, so each fix
		        // is compared with the one just before it, not with the last one sent.
		        if (isBetterLocation(location, pvobjLastLocation)) {
		        	String lcstrLat = Strings.SYSFORMAT(location.getLatitude(), "##0.000000");
		        	String lcstrLon = Strings.SYSFORMAT(location.getLongitude(), "##0.000000");
		        	// Speed arrives in meters per second; multiplying by 3.6 gives km/h, truncated
		        	// to an int before formatting, so 10 m/s becomes 36.
		        	String lcstrSpeed = Strings.SYSFORMAT(((int) (location.getSpeed() * 3.6)), "##0.000000");
		        	// The page must define onLocationChanged(lat, lon, speed) or this call does
		        	// nothing there.
		        	pvobjBrowser.loadUrl("javascript:onLocationChanged(" + lcstrLat + "," + lcstrLon + "," + lcstrSpeed + ");");
		        }
		        pvobjLastLocation = location;
        	} catch (Exception er) {
        		MessageBox("Error onLocationChanged - " + er.toString());        		
        	}
        }
        
        public void onProviderDisabled(String provider) {
        	try {
        		pvobjBrowser.loadUrl("javascript:onStatusChanged('GPS off');");
        	} catch (Exception er) {
        		Log.e(TAG, "onProviderDisabled " + er.toString());        		
        	}
        }
        
        public void onProviderEnabled(String provider) {
        	try {
        		pvobjBrowser.loadUrl("javascript:onStatusChanged('GPS on');");
        	} catch (Exception er) {
        		Log.e(TAG, "onProviderEnabled " + er.toString());        		
        	}
        }
        
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	try {
	            // Only the three known provider states are relayed; any other status value is
	            // ignored.
	            switch (status) {
		            case LocationProvider.OUT_OF_SERVICE:
		            	pvobjBrowser.loadUrl("javascript:onStatusChanged('GPS out of service');");
		            	break;
		            case LocationProvider.TEMPORARILY_UNAVAILABLE:
		            	pvobjBrowser.loadUrl("javascript:onStatusChanged('GPS temporary unavailable');");
		                break;
		            case LocationProvider.AVAILABLE:
		            	pvobjBrowser.loadUrl("javascript:onStatusChanged('GPS available');");
		                break;
	            }        		
        	} catch (Exception er) {
	        	Log.e(TAG, "onStatusChanged " + er.toString());        		
        	}
        }
    }    
    
    /********************************** CLASSES *****************************************/
    final class JavaScriptHandler {
        Context pvobjContext;
	    /**
	     * Keeps the activity passed in onCreate; CheckCamera, GetPicture and GetContact use it.
	     */
	    JavaScriptHandler(Context vlobjContext) {
	    	pvobjContext = vlobjContext;
	    }
	    
	    // Methods that can be called from Javascript
	    @JavascriptInterface
	    public int GetHeight() {
	    	return pvintScreenHeight;
	    }
	    
	    @JavascriptInterface
	    public int GetWidth() {
	    	return pvintScreenWidth;
	    }    
	    
	    @JavascriptInterface
	    public void MsgBox(String vlstrMessage) {
	    	MessageBox(vlstrMessage);
	    }
	    
	    @JavascriptInterface
	    public boolean SetSpokenLanguage(String vlstrLanguage) {
	    	boolean success = false;
	        try {
		        if (pvbooSpeak) {
				    int result = pvclsTextToSpeech.setLanguage(new Locale(vlstrLanguage));
				    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				    	if (pvbooToast) {
				    		MessageBox("Error SetSpokenLanguage - " + vlstrLanguage + " is not available.");
				    	}
				    } else {
				    	success = true;
				    }
		        } else {
			    	MessageBox("Error SetSpokenLanguage - Not initialized or unavailable. Call StartTTS() first.");
		        }
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error SetSpokenLanguage - " + er.getMessage());
	        	}
	        }
	        return success;
	    }
	    
	    @JavascriptInterface
	    public boolean FileExist(String vlstrFileName) {
	    	boolean success = false;
	        try {
	        	// A name that resolves outside the app folder, such as "../other.txt", makes
	        	// CheckAppPath throw, so the result stays false.
	        	CheckAppPath(pvstrSDDir + "/" + vlstrFileName);
	        	if (Files.FileExist(pvstrSDDir + "/" + vlstrFileName)) {
	        		success = true;
	        	}
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error FileExist - " + er.getMessage());
	        	}
	        }	        	
	        return success;
	    }
	    
	    @JavascriptInterface
	    public String FileLoad(String vlstrFileName) {
	        String lcstrResp = "";
	        try {
	        	CheckAppPath(pvstrSDDir + "/" + vlstrFileName);
	        	if (Files.FileExist(pvstrSDDir + "/" + vlstrFileName)) {
	        		lcstrResp = Files.FileLoad(pvstrSDDir + "/" + vlstrFileName);
	        	} else {
			    	if (pvbooToast) {
			    		MessageBox("File " + pvstrSDDir + "/" + vlstrFileName + " not found");
			    	}
	        	}
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error FileLoad - " + er.getMessage());
	        	}
	        }	        	
	        return lcstrResp;
	    }
	    
	    @JavascriptInterface
	    public void FileWrite(String vlstrFileName, String vlstrData) {
	        try {    
	        	// The check runs before the write, so a rejected path never creates or changes a
	        	// file.
	        	CheckAppPath(pvstrSDDir + "/" + vlstrFileName);
        		Files.FileWrite(pvstrSDDir + "/" + vlstrFileName, vlstrData);
		    	if (pvbooToast) {
		    		MessageBox("File written to " + pvstrSDDir + "/" + vlstrFileName);
		    	}
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error FileWrite - " + er.getMessage());
	        	}
	        }	        	
	    }
	    
	    @JavascriptInterface
	    public void FileDelete(String vlstrFileName) {
	        // Reports "not found" rather than an error when the file is missing.
	        try {    
	        	CheckAppPath(pvstrSDDir + "/" + vlstrFileName);
	        	if (Files.FileExist(pvstrSDDir + "/" + vlstrFileName)) {
	        		Files.FileDelete(pvstrSDDir + "/" + vlstrFileName);
			    	if (pvbooToast) {
			    		MessageBox("File " + pvstrSDDir + "/" + vlstrFileName + " deleted");
			    	}
	        	} else {
			    	if (pvbooToast) {
			    		MessageBox("File " + pvstrSDDir + "/" + vlstrFileName + " not found");
			    	}
	        	}
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error FileDelete - " + er.getMessage());
	        	}
	        }	        	
	    }
	    
	    @JavascriptInterface
	    public boolean PlayBeep(int vlintToneType) {
	    	boolean success = false;
	        try {
	        	pvclsToneGenerator.startTone(vlintToneType);
	        	success = true;
	        } catch (Exception er) {
		    	if (pvbooToast) {
		    		MessageBox("Error PlayBeep - " + er.getMessage());
		    	}
	        }
	        return success;
	    }
	    
	    @JavascriptInterface
	    public boolean PlaySound(String vlstrURL) {
	    	boolean success = false;
	        try {
		        // The player is stopped and reset so it returns to the idle state, which
		        // setDataSource needs, whatever it was doing before.
		        if (pvclsMediaPlayer.isPlaying()) {
		            pvclsMediaPlayer.stop();
		        }
		        pvclsMediaPlayer.reset();
		        pvclsMediaPlayer.setDataSource(vlstrURL);
		        // prepare is synchronous, so the call waits until the source is ready, which for a
		        // network URL includes buffering.
		        pvclsMediaPlayer.prepare();
		        pvclsMediaPlayer.start();
	        	success = true;
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error PlaySound - " + er.getMessage());
	        	}
	        }
	        return success;
	    }
	    
	    @JavascriptInterface
	    public void SpeakText(String vlstrSpeakText) {
	        // Speaks only after StartTTS has created the engine and onInit has not switched speech
	        // off.
	        Speak(vlstrSpeakText);
	    }
	    
	    @JavascriptInterface
	    public String GetAndroidID() {
	        return pvstrAndroidID;
	    }
	    
	    @JavascriptInterface
	    public boolean CheckCamera() {
	        return CheckCameraHardware(pvobjContext);
	    }
	    
	    @JavascriptInterface
	    public boolean GetContact() {
	        boolean success = false;
	        try {
	        	doLaunchContactPicker(new View(pvobjContext));
	        	success = true;
	        } catch (Exception er) {
	            if (pvbooToast) {
	                MessageBox("Error GetContact - " + er.toString());
                }
	        }
	        return success;
	    }
	    
	    @JavascriptInterface
	    public boolean GetPicture() {
	        // Starts as true and is set false only on a failure path; true means the camera
	        // activity was started, with the photo arriving later through onGetPictureSuccess.
	        boolean success = true;
	        try {
	        	// Cleared first so GetPictureData never returns an older photo while a new capture
	        	// is pending or has failed.
	        	pvstrBase64ImageData = "";
		        if (CheckCameraHardware(pvobjContext)) {
		        	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        	// resolveActivity is null when no installed app handles image capture.
		        	if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		        		startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		        	} else {
	                	if (pvbooToast) {
	                		MessageBox("Error GetPicture - Can not resolve activity.");                		
	                	}
	        			success = false;
	                }
		        } else {
                	if (pvbooToast) {
                		MessageBox("Error GetPicture - Your device does not have an available camera.");                		
                	}
	        		success = false;
	            }
	        } catch (Exception er) {
	            if (pvbooToast) {
	                MessageBox("Error GetPicture - " + er.toString());
	            }
	            success = false;
	        }
	        return success;
	    }

	    @JavascriptInterface
	    public String GetPictureData() {
	        return pvstrBase64ImageData;
	    }	    
	    
	    @JavascriptInterface
	    public String GetUserAccount() {
	    	return GetAccount();
	    }
	    
	    @JavascriptInterface
	    public boolean StartGPS() {
	    	return StartGPSService();
	    }
	    
	    @JavascriptInterface
	    public boolean CancelGPS() {
	    	// Passing true clears "GPSStarted", so onResume won't restart GPS after the page has
	    	// stopped it.
	    	return CancelGPSService(true);
	    }
	    
	    @JavascriptInterface
	    public boolean StartTTS() {
	    	return StartTTSService();
	    }
	    
	    @JavascriptInterface
	    public boolean CancelTTS() {
	    	// Passing true clears "TTSStarted", so onResume won't restart speech after the page
	    	// has stopped it.
	    	return CancelTTSService(true);
	    }

	    @JavascriptInterface
	    public void CancelToast() {
            pvbooToast = false;
	    	// MessageBox ignores the flag, so this confirmation still shows after toasts are
	    	// switched off.
	    	MessageBox("Toast disabled");
	    }
	    
	    @JavascriptInterface
	    public void EnableToast() {
            pvbooToast = true;
	    	MessageBox("Toast enabled");
	    }
	    
	    @JavascriptInterface
	    public void CreateDirectory(String vlstrDirName) {
	        try {    
	        	// Directory names go through the same folder check as file names, so nested names
	        	// like "temp/sub" are allowed while paths leaving the folder are not.
	        	CheckAppPath(pvstrSDDir + "/" + vlstrDirName);
	        	if (!Files.DirectoryExists(pvstrSDDir + "/" + vlstrDirName)) {
	        		Files.DirectoryCreate(pvstrSDDir + "/" + vlstrDirName);
			    	if (pvbooToast) {
			    		MessageBox("Directory " + pvstrSDDir + "/" + vlstrDirName + " created");
			    	}
	        	} else {
			    	if (pvbooToast) {
			    		MessageBox("Directory " + pvstrSDDir + "/" + vlstrDirName + " already exists");
			    	}
	        	}
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error CreateDirectory - " + er.getMessage());
	        	}
	        }	        	
	    }
	    
	    @JavascriptInterface
	    public void DeleteDirectory(String vlstrDirName) {
	        try {    
	        	CheckAppPath(pvstrSDDir + "/" + vlstrDirName);
	        	if (Files.DirectoryExists(pvstrSDDir + "/" + vlstrDirName)) {
	        		// Whether a non-empty directory is removed depends on Files.DirectoryRemove.
	        		Files.DirectoryRemove(pvstrSDDir + "/" + vlstrDirName);
			    	if (pvbooToast) {
			    		MessageBox("Directory " + pvstrSDDir + "/" + vlstrDirName + " deleted");
			    	}
	        	} else {
			    	if (pvbooToast) {
			    		MessageBox("Directory " + pvstrSDDir + "/" + vlstrDirName + " not found");
			    	}
	        	}
	        } catch (Exception er) {
	        	if (pvbooToast) {
	        		MessageBox("Error DeleteDirectory - " + er.getMessage());
	        	}
	        }	        	
	    }

    }

    /* WebView Client */
    final class MyWebViewClient extends WebViewClient {
		int pvintZone = 0;
        String pvstrUser = "";
        String pvstrPassWord = "";
	    
	    MyWebViewClient() {
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        Log.d(TAG, "onPageFinished Url:" + url);            
            SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyWebAppActivity.this);    
            SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit(); 
      	    lcclsSharedPreferencesEditor.putString("MWA_LastURL", url);                                    
      	    lcclsSharedPreferencesEditor.commit();            
	    }
	    
	    /* Only pages inside the app folder get the "external" bridge; any other page opens outside the app. */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	try {
	    		Uri lcuriUrl = Uri.parse(url);
	    		if ("file".equals(lcuriUrl.getScheme())) {
	    			CheckAppPath(lcuriUrl.getPath());
	    			return false;
	    		}
	    		// When no app handles the URI, startActivity throws, and the catch turns that into
	    		// a toast while the link stays blocked.
	    		startActivity(new Intent(Intent.ACTION_VIEW, lcuriUrl));
	    	} catch (Exception er) {
	    		MessageBox("Error shouldOverrideUrlLoading - " + er.getMessage());
	    	}
	    	return true;
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        // Load errors are only logged; the page gets no callback.
	        Log.d(TAG, "onReceivedError Url:" + failingUrl + " Code:" + errorCode + " " + description);
	    }
	}
    
    /**************************************** METHODS **********************************************/
    private void Continue() {
        try {
            String lcstrResponse = "LIMITATION OF LIABILITY AND WARRANTY";

            lcstrResponse += "\r\n\r\n" +
                    "THE DEVELOPER PROVIDES THE SERVICE AND THE CONTENT INCLUDED THEREIN FOR USE 'AS IS' AND 'AS AVAILABLE'. NO can be customized to meet the needs of each user. " +
                    "DISCLAIMS ALL WARRANTIES AND REPRESENTATIONS, EXPRESS OR IMPLIED, WITH RESPECT TO THE SERVICE, INCLUDING WITHOUT LIMITATION WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE, " +
                    "features, quality, NONINFRINGEMENT, TITLE, COMPATIBILITY, performance, security OR ACCURACY.";

            lcstrResponse += "\r\n\r\n" + "In addition and without exception to the preceding clause, the developer disclaims any warranty.";

            lcstrResponse += "\r\n\r\n" +
                    "You acknowledge and agree that you assume full and exclusive responsibility for service use and that use of the service is at your own risk. " +
                    "You acknowledge that should observe all traffic laws while using the Service.";

            lcstrResponse += "\r\n\r\n" +
                    "The developer makes efforts to provide a high quality and satisfactory service. " +
                    "However, there is no guarantee that the service will operate uninterrupted or error free, or that is always available and free of all " +
                    "harmful components, or that it is safe, protected from unauthorized access to computers of the developer, immune to damage and damage, " +
                    "free of faults, errors and failures, including but not limited to hardware failures, software failures and software failures of " +
                    "communication, owned by the developer or any of its employees.";

            lcstrResponse += "\r\n\r\n" +
                    "The developer, NOT BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL OR CONSEQUENTIAL DAMAGES, OR ANY OTHER DAMAGES AND LOSS (INCLUDING " +
                    "LOSS OF DATA), COSTS, EXPENSES AND PAYMENTS, WHETHER IN TORT, CONTRACT OR ANY OTHER FORM OF LIABILITY, ARISING FROM OR IN CONNECTION " +
                    "WITH THE USE oR INABILITY TO USE tHE SERVICE OR ANY FAILURE, ERROR, OR DETERIORATION IN FUNCTION OF THE SERVICE, oR ANY ERRORS OR MISTAKE " +
                    "MADE BY THE DEVELOPER OR PERSON ACTING IN YOUR NAME, OR YOUR RELIANCE ON THE CONTENT OF THE SERVICE, INCLUDING , WITHOUT LIMITATION, " +
                    "THE CONTENT ORIGINATING IN THIRD PARTIES OR FOR ANY COMMUNICATION WITH THE SERVICE, OR WITH OTHER USERS ON OR THROUGH THE SERVICE OR " +
                    "ANY DENIAL OR CANCELLATION OF YOUR USER ACCOUNT OR RETENTION, DELETION, COMMUNICATION AND ANY OTHER USE OR LOSS OF CONTENT ON THE " +
                    "SERVICE. IN ANY EVENT, YOUR SOLE LIMITED TO CORRECT SUCH ERRORS OR MALFUNCTIONS, AND IN LIGHT OF THE RELEVANT CIRCUMSTANCES.";

            lcstrResponse += "\r\n\r\n" +
                    "In addition and without exception to the preceding clause, the developer is not responsible for any liability arising from your reliance on, or in connection with the use " +
                    "of commercial information content posted on the Service. This information can be presented in the audio of the service (such as indications for the location of " +
                    "establishments, commercial offers, etc.) or otherwise.";

            lcstrResponse += "\r\n\r\n" +
                    "User app may consume Internet.";

            lcstrResponse += "\r\n\r\n" +
                    "Accepts receiving emails with product news.";

            // The long text sits in a ScrollView so the dialog stays usable on small screens.
            ScrollView lcobjView = new ScrollView(getApplicationContext());

            TextView lcobjText = new TextView(getApplicationContext());

            lcobjText.setText(lcstrResponse);
            lcobjText.setTextSize(13);
            lcobjView.addView(lcobjText);

            new AlertDialog.Builder(this)
                    .setTitle("Terms of service")
                    .setCancelable(false)
                    .setView(lcobjView)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SaveAccept(true);
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SaveAccept(false);
                                    finish();
                                }
                            }).show();
                        } catch (Exception er) {
            MessageBox("Error Continue - " + er.getMessage());
        }
    }
    
    /**
     * Writes the default index.html, which defines every callback the native side loads by name
     * and links that try each bridge method. It is written only when no index.html exists.
     */
    private void CreateHTML() {
    	String lcstrHTML = "";
    	try {
    		lcstrHTML += "<html>\n";
    		lcstrHTML += "<head>\n";
    		lcstrHTML += "<title>MyWebApp Home</title>\n";
    		lcstrHTML += "<meta name='viewport' content='width=device-width, initial-scale=1' />\n";
    		lcstrHTML += "<script type='text/javascript'>\n";
    		lcstrHTML += "function onGetPictureSuccess(vlintResultCode) {\n";
    		lcstrHTML += "try {\n";
    		// The success callback fetches the Base64 photo through the bridge and shows it as a
    		// JPEG data URL in the imgData image.
    		lcstrHTML += "var lcstrData = window.external.GetPictureData();\n";
    		lcstrHTML += "document.getElementById('imgData').src = 'data:image/jpeg;base64,' + lcstrData;\n";
    		lcstrHTML += "} catch (ee) {\n";
    		lcstrHTML += "window.external.MsgBox('Error onGetPictureSuccess: ' + ee.message);\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "function onGetPictureFail(vlintResultCode) {\n";
    		lcstrHTML += "window.external.MsgBox('Error: ' + vlintResultCode);\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "function onContactPickerSuccess(vlstrName, vlstrNumbers) {\n";
    		lcstrHTML += "window.external.MsgBox('Name: ' + vlstrName + ', Numbers: ' + vlstrNumbers);\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "function onContactPickerFail(vlstrError) {\n";
    		lcstrHTML += "window.external.MsgBox('Error: ' + vlstrError);\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "function onLocationChanged(vldblLat, vldblLon, vldblSpeed) {\n";
    		lcstrHTML += "window.external.MsgBox('GPS - Lat:' + vldblLat + ', Lon:' + vldblLon + ', Speed:' + vldblSpeed);\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "function onStatusChanged(vlstrStatus) {\n";
    		lcstrHTML += "window.external.MsgBox('Status: ' + vlstrStatus);\n";
    		lcstrHTML += "}\n";
    		lcstrHTML += "</script>\n";
    		lcstrHTML += "</head>\n";
    		lcstrHTML += "<body>\n";
    		lcstrHTML += "<b>WELCOME to MyWebApp.</b><br/><br/>\n";
    		lcstrHTML += "This app loads a index.html file located on your SD card.<br/><br/>\n";
    		lcstrHTML += "This is a default generated index.html page. This page is located on your SD card under MyWebApp folder.<br/><br/>\n";
    		lcstrHTML += "Copy your custom web content to the MyWebApp folder. You can use HTML, CSS and Javascript files. Then reload the App to view your content.<br/><br/>\n";
    		lcstrHTML += "You can call predefined functions from your Javascript code using 'window.external.<b>FunctionName</b>(<b>Optional Parameters</b>);'. Replace <b>FunctionName</b> and <b>Optional Parameters</b> according with the function called. Some functions are:<br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('' + window.external.GetWidth());\">GetWidth()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('' + window.external.GetHeight());\">GetHeight()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('' + window.external.GetAndroidID());\">GetAndroidID()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('' + window.external.GetUserAccount());\">GetUserAccount()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('' + window.external.FileExist('test.txt'));\">FileExist('test.txt')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.FileWrite('test.txt', 'Test data.');\">FileWrite('test.txt', 'Test data.')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('' + window.external.FileLoad('test.txt'));\">FileLoad('test.txt')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.FileDelete('test.txt');\">FileDelete('test.txt')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.CreateDirectory('temp');\">CreateDirectory('temp')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.DeleteDirectory('temp');\">DeleteDirectory('temp')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.GetContact();\">GetContact()</a> fires onContactPickerSuccess(vlstrName, vlstrNumbers) and onContactPickerFail(vlstrError).<br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.GetPicture();\">GetPicture()</a> fires onGetPictureSuccess(vlintResultCode) and onGetPictureFail(vlintResultCode). On success you need to call window.external.GetPictureData() for the Base64 image data.<br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.StartGPS();\">StartGPSService()</a> fires onLocationChanged(vldblLat, vldblLon, vldblSpeed) and onStatusChanged(vlstrStatus).<br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.CancelGPS();\">CancelGPSService()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.StartTTS();\">StartTTSService()</a><br/>\n";
    		lcstrHTML += "- SetSpokenLanguage(LanguageCode) Ej: 'en', 'spa', 'es', etc.<br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.SpeakText('Hello World');\">SpeakText(Text)</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.CancelTTS();\">CancelTTSService()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.MsgBox('Hello World');\">MsgBox(Message)</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.PlayBeep(28);\">PlayBeep(Tone)</a> Ej: 28<br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.PlaySound('http://soundbible.com/mp3/Music_Box-Big_Daddy-1389738694.mp3');\">PlaySound('http://soundbible.com/mp3/Music_Box-Big_Daddy-1389738694.mp3')</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.CancelToast();\">CancelToast()</a><br/>\n";
    		lcstrHTML += "- <a href='#' onclick=\"window.external.EnableToast();\">EnableToast()</a><br/>\n";
    		lcstrHTML += "- and more to come.<br/><br/>\n";
    		lcstrHTML += "Visit <a href='http://www.webapp-studio.example/mywebapp/index.html'>http://www.webapp-studio.example/mywebapp/index.html</a> for a complete list of functions you can use from your Javascript code.<br/><br/>\n";
    		lcstrHTML += "The WebApp Studio Team.<br/>";
    		lcstrHTML += "<img id='imgData' src='http://www.webapp-studio.example/appfactory/images/logo.png' />";
    		lcstrHTML += "</body>\n";
    		lcstrHTML += "</html>";
    		
    		// Written as one string in one call; on failure only a toast reports it and the
    		// WebView later finds no page.
    		Files.FileWrite(pvstrSDDir + "/" + "index.html", lcstrHTML);
    	} catch (Exception er) {
        	MessageBox("Error CreateHTML - " + er.getMessage());    		
    	}
    }
    
    /* Throws unless the path lies inside the app folder, so the page reaches no other file. */
    private void CheckAppPath(String vlstrPath) throws Exception {
        // Canonical paths resolve ".." and symbolic links before comparing. Adding "/" to both
        // sides stops a sibling such as "MyWebAppX/a" from passing as a prefix match of
        // "MyWebApp". The folder itself passes, since "MyWebApp/" starts with "MyWebApp/".
        if (!(new File(vlstrPath).getCanonicalPath() + "/").startsWith(new File(pvstrSDDir).getCanonicalPath() + "/")) {
            throw new Exception(vlstrPath + " is outside " + pvstrSDDir);
        }
    }
    
    /**
     * Returns false when the key is missing or the read fails, so the terms dialog shows again.
     */
    private boolean LoadAccept() {
        boolean lcbooResp = false;
        try {
            SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            lcbooResp = lcclsSharedPreferences.getBoolean("Accept", false);
        } catch (Exception er) {
        	MessageBox("Error LoadAccept - " + er.toString());        	
        }
        return lcbooResp;
    }
    
    /**
     * Posts the toast 200 ms later on the handler's thread, so it can be called from any thread.
     * Failures are swallowed, so it never throws to its caller.
     */
    private void MessageBox(String vlstrMessage) {
        // The final copy lets the anonymous Runnable capture the message.
        final String lcstrMessage = vlstrMessage;
        try {
        	Runnable lcclsRunnable = new Runnable() {
        		@Override
                public void run() {
					try  {
						Toast.makeText(getApplicationContext(), lcstrMessage, Toast.LENGTH_SHORT).show();
					} catch (Exception er) {					
					}
                }            
        	};
        	pvclsToastHandler.postDelayed(lcclsRunnable, 200);        	
        } catch (Exception er) {
        }
    }
    
    private void SaveAccept(boolean vlbooAccept) {
        try {
            SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
            lcclsSharedPreferencesEditor.putBoolean("Accept", vlbooAccept);
            // commit writes synchronously, so the answer is stored before the dialog closes or the
            // activity finishes.
            lcclsSharedPreferencesEditor.commit();
        } catch (Exception er) {
        	MessageBox("Error SaveAccept - " + er.toString());        	
        }
    }
    
    /**
     * Returns true when updates were stopped and also when nothing was running; false only when an
     * exception occurs.
     */
    private boolean CancelGPSService(boolean vlbooClearStarted) {
        boolean success = false;
        try {
        	// A non-null listener implies a non-null manager, because StartGPSService sets the
        	// manager first and this method clears both together.
        	if (pvclsLocationListener != null) {
        		pvobjLocationManager.removeUpdates(pvclsLocationListener);
        		pvclsLocationListener = null;
        		pvobjLocationManager = null;

        		// Lifecycle callbacks pass false so the flag survives and onResume restarts GPS;
        		// the page's CancelGPS passes true.
        		if (vlbooClearStarted) {
        		SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    
        		SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
          	    lcclsSharedPreferencesEditor.putBoolean("GPSStarted", false);                                    
          	    lcclsSharedPreferencesEditor.commit();
        		}
        		
	            if (pvbooToast) {
	    	    	MessageBox("GPS Service cancelled");
	            }
        	}
        	success = true;
        } catch (Exception er) {
            if (pvbooToast) {
                MessageBox("Error CancelGPSService - " + er.getMessage());
            }
        }
        return success;
    }
    
    /**
     * Stops any speech, shuts the engine down and drops it; returns true even when no engine
     * existed.
     */
    private boolean CancelTTSService(boolean vlbooClearStarted) {
        boolean success = false;
        try {
        	if (pvclsTextToSpeech != null) {
        		pvclsTextToSpeech.stop();
        		// shutdown frees the engine, which then can't be reused; StartTTSService always
        		// builds a new one.
        		pvclsTextToSpeech.shutdown();
        		pvclsTextToSpeech = null;

        		if (vlbooClearStarted) {
	            SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    
        		SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
          	    lcclsSharedPreferencesEditor.putBoolean("TTSStarted", false);                                    
          	    lcclsSharedPreferencesEditor.commit();
        		}
          	    
	            if (pvbooToast) {
	    	    	MessageBox("TTS Service cancelled");
	            }
        	}
        	success = true;
        } catch (Exception er) {
            if (pvbooToast) {
                MessageBox("Error CancelTTSService - " + er.getMessage());
            }
        }
        return success;
    }
    
    /** Check if this device has a camera */
    private boolean CheckCameraHardware(Context vlobjContext) {
        // FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera
        // returns false here.
        if (vlobjContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }    
    
    /**
     * Opens the system contact picker; the choice arrives in onActivityResult under
     * CONTACT_PICKER_RESULT.
     */
    public void doLaunchContactPicker(View view) {
    	try {
	        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
	        		ContactsContract.Contacts.CONTENT_URI);
	        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);     	
    	} catch (Exception er) {
	    	// A launch failure is only logged, so the caller is not told about it.
	    	Log.e(TAG, "doLaunchContactPicker " + er.toString());
    	}
    }        
    
    private String GetAccount() {
        String strRespuesta;
        try {
			// Returns the name of the first account of type "com.google", or "" when there is none
			// or the lookup throws.
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			if (accounts.length > 0) {
			    strRespuesta = accounts[0].name;
			} else {
			    strRespuesta = "";
			}
        } catch (Exception er) {
            MessageBox("Error GetAccount - " + er.getMessage());
            strRespuesta = "";
        }
        return strRespuesta;
    }
    
    /**
     * Returns true once updates are requested and the flag is saved; false when any step throws.
     */
    private boolean StartGPSService() {
        boolean success = false;
        try {
        	// An old listener is removed first, so a second StartGPS doesn't leave two listeners
        	// sending fixes.
        	if (pvclsLocationListener != null) {
        		pvobjLocationManager.removeUpdates(pvclsLocationListener);
        	}
        	pvobjLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        	pvclsLocationListener = new MyLocationListener();
			// Updates come only from the GPS provider, with no time limit and a 40 meter minimum
			// move.
			pvobjLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					                                    MINIMUM_TIME_BETWEEN_UPDATES,
					                                    MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
					                                    pvclsLocationListener);

			SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    
			SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
      	    // Saved so onResume starts GPS again after a pause or a restart, until CancelGPS
      	    // clears it.
      	    lcclsSharedPreferencesEditor.putBoolean("GPSStarted", true);                                    
      	    lcclsSharedPreferencesEditor.commit();
      	    
	        if (pvbooToast) {
		    	MessageBox("GPS Service started");
	        }
	        success = true;
        } catch (Exception er) {
            if (pvbooToast) {
                MessageBox("Error StartGPSService - " + er.getMessage());
            }
            success = false;
        }
        return success;
    }
    
    /**
     * True only means the engine object was built. Language setup happens later in onInit, which
     * may still switch speech off.
     */
    private boolean StartTTSService() {
        boolean success = true;
        try {
        	if (pvclsTextToSpeech != null) {
        		// An engine already present is shut down before a new one replaces it, so only one
        		// instance stays alive.
        		pvclsTextToSpeech.shutdown();
        	}
        	pvclsTextToSpeech = new TextToSpeech(this, this);
        	
			SharedPreferences lcclsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    
			SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
      	    // Saved so onResume starts speech again after a pause, until CancelTTS clears it.
      	    lcclsSharedPreferencesEditor.putBoolean("TTSStarted", true);                                    
      	    lcclsSharedPreferencesEditor.commit();
      	    
	        if (pvbooToast) {
		    	MessageBox("TTS Service started");
	        }
        } catch (Exception er) {
            if (pvbooToast) {
                MessageBox("Error StartTTSService - " + er.getMessage());
            }
            success = false;
        }
        return success;
    }
    
    private void Speak(String vlstrSpeakText) {
        try {
	        if (pvbooSpeak && pvclsTextToSpeech != null) {
		        // QUEUE_ADD appends the text after any speech in progress instead of cutting it
		        // off.
		        pvclsTextToSpeech.speak(vlstrSpeakText, TextToSpeech.QUEUE_ADD, null);
	        } else {
		    	MessageBox("Error Speak - Not initialized or unavailable. Call StartTTS() first.");
	        }
		} catch (Exception er) {
	    	MessageBox("Error Speak - " + er.toString());
		}
    }
 
}
