package com.talmenia.mywebapp;

import android.provider.Settings;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() throws Exception {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        System.out.println("PKG " + c.getPackageName());
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        MyWebAppActivity a = Robolectric.buildActivity(MyWebAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        WebView w = a.findViewById(100);
        System.out.println("URL " + shadowOf(w).getLastLoadedUrl());
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Object ext = shadowOf(w).getJavascriptInterface("external");
        System.out.println("EXT " + ext);
        System.out.println("DLG " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }
}
