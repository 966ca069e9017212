/*
 * Checks the Systems helpers under Robolectric: a sleep that lasts at least the time asked, root
 * detection read from Build.TAGS, the test application's version code and name, and the install
 * intent built for an APK path.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemsTest {
    @Test
    public void system() {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.nanoTime();
        Systems.Sleep(50);
        // 50 ms is 50,000,000 ns, so the sleep must not return early.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
        // Build.TAGS is overwritten by reflection: release-keys gives "" and test-keys gives "1".
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        assertEquals("", Systems.isPhoneRooted());
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertEquals("1", Systems.isPhoneRooted());
        assertEquals(1, Systems.getVersionCode(app));
        assertEquals("1.0", Systems.getVersionName(app));

        // InstallAPK starts an activity that Robolectric records instead of launching, so it is
        // read back with getNextStartedActivity.
        new Systems().InstallAPK(app, "/sdcard/NCCPlayer/Data/Player", "player.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The data is a file Uri of the folder joined with the name, and the type is the
        // package-archive MIME type.
        assertEquals(Uri.fromFile(new File("/sdcard/NCCPlayer/Data/Player", "player.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
