package tz.co.wadau.phonecleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device state that tests give through Robolectric's shadows, and the start of the app.
 */
class Device {

    /** Gives the device 64 GB of storage with 16 GB free and 4 GB of RAM with 1 GB free. */
    static void setFigures() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                15_625_000, 3_906_250, 3_906_250);
        setMemory(4_000_000_000L, 1_000_000_000L);
        // Lottie loads its animations on the calling thread, so they are ready when a screen starts.
        LottieTask.EXECUTOR = Runnable::run;
    }

    static void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = total;
        memoryInfo.availMem = available;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memoryInfo);
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static void installApp(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** One running user app, one stopped, one system app. */
    static void installApps() {
        installApp("com.example.running", 0);
        installApp("com.example.stopped", ApplicationInfo.FLAG_STOPPED);
        installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM);
    }

    /** Starts the launcher screen and follows it to MainActivity, as the launcher does. */
    static MainActivity launch() {
        LaunchScreenActivity launcher = Robolectric.setupActivity(LaunchScreenActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Records every package whose background processes the app kills. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }
}
