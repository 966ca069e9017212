/*
 * Starts MyWebAppActivity once under Robolectric with an ANDROID_ID set, runs the main looper for
 * a second, and prints where index.html was written, the page loaded, the title of any terms
 * dialog still showing and the toasts shown. It asserts nothing, so it fails only if something
 * throws.
 */
package com.talmenia.mywebapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part (Android's, here Robolectric's) and starts MyWebAppActivity as
 * the launcher intent does. Runs only when asked: mvn -B test -Dtest=MyWebAppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class MyWebAppLauncher {
    @Test
    public void launch() {
        // a device has an ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MyWebAppActivity activity = Robolectric.buildActivity(MyWebAppActivity.class).setup().get();
        // One second of looper time runs the startup work the activity posted, including its
        // toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        WebView page = activity.findViewById(100);
        System.out.println("index.html written to " + Environment.getExternalStorageDirectory() + "/MyWebApp/index.html");
        System.out.println("page loaded: " + shadowOf(page).getLastLoadedUrl());
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is null when none was shown, and may already be closed.
        if (terms != null && terms.isShowing()) {
            System.out.println("dialog: " + shadowOf(terms).getTitle());
        }
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
    }
}
