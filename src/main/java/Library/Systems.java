/*
 * Small device helpers: a sleep that keeps the interrupt status, two root indicators, the app's
 * own version code and name from PackageManager, and a launcher that installs an APK file.
 * InstallAPK is an instance method and needs a Systems object; the rest are static.
 */
package Library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class Systems {
	
	public static void Sleep(long vllngTime)  {
		try {
			Thread.sleep(vllngTime);
		} catch (InterruptedException er) {
			// The exception itself is swallowed, so setting the interrupt flag again is what lets
			// code further up see that the thread was interrupted.
			Thread.currentThread().interrupt();
		} catch (Exception er) { }
	}

	public static String isPhoneRooted() {
		// "" - none / contiene 1 - test-keys / contiene 2 - Superuser.apk
		String lcstrResp = "";
		
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			// Markers are appended, so the result is "", "1", "2" or "12", and each marker can be
			// tested with contains.
			lcstrResp += "1";
		}
		
		try {
			File file = new File("/system/app/Superuser.apk");
			if(file.exists()) {
				lcstrResp += "2";
			}
		} catch (Throwable e) { }
	
		return lcstrResp;
	}
	
	public static int getVersionCode(Context context) {
        int lcintVersionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra package data. If the package is not found, the code stays
            // 0.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            lcintVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }       
        return lcintVersionCode;
	}
	
	public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String lcstrVersionName = "";
        try {
        	PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Falls back to "" when the package lookup fails.
            lcstrVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        return lcstrVersionName;
	}
	
	
	/**
	 * Starts the package installer's screen for the APK; from a Context that is not an Activity
	 * it opens in a new task.
	 */
	public void InstallAPK(Context context, String vlstrDirPath, String vlstrAPKname){  
	    // The file: URI points at vlstrDirPath/vlstrAPKname. The package-archive MIME type is what
	    // makes the view intent resolve to the installer.
	    File file = new File(vlstrDirPath, vlstrAPKname);  
	    Intent intent = new Intent(Intent.ACTION_VIEW);  
	    intent.setDataAndType(Uri.fromFile(file),  
	            "application/vnd.android.package-archive"); 
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	}  
}
