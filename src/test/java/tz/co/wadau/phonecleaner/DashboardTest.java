package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Gives the device 64 GB of storage with 16 GB free and 4 GB of RAM with 1 GB free. */
    static void setDeviceFigures() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                15_625_000, 3_906_250, 3_906_250);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4_000_000_000L;
        memoryInfo.availMem = 1_000_000_000L;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memoryInfo);
    }

    /** Starts the launcher screen and follows it to MainActivity, as the launcher does. */
    static MainActivity launch() {
        LaunchScreenActivity launcher = Robolectric.setupActivity(LaunchScreenActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherShowsStorageAndRamUsage() {
        setDeviceFigures();
        MainActivity main = launch();

        assertEquals("48.0/64.0GB",
                ((TextView) main.findViewById(R.id.text_used_storage)).getText().toString());
        assertEquals("3.0/4.0GB",
                ((TextView) main.findViewById(R.id.text_used_ram)).getText().toString());
    }
}
