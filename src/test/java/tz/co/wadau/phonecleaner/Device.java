package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.MediaIndex;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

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
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        index = MediaIndex.register();
    }

    /** The device's media index, empty at first. */
    static MediaIndex index;

    /** The app's AsyncTasks run here, one after another. */
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    /** Runs the app's background tasks to their end, and what they post to the screen. */
    static void finishBackground() throws Exception {
        for (int i = 0; i < 3; i++) {
            BACKGROUND.submit(() -> { }).get();
            idle();
        }
    }

    /** Grants the storage permission and sets up the providers that the storage screens use. */
    static MediaIndex storage() {
        shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The providers the manifest declares, which Robolectric does not create by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's folders.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.buildContentProvider(FileProvider.class).create(context().getPackageManager()
                .resolveContentProvider("tz.co.wadau.phone.cleaner.fileprovider", PackageManager.GET_META_DATA));
        return index;
    }

    /** Writes a file of the given size on external storage; the seed sets its bytes. */
    static File file(String path, int size, int seed) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Clicks a dashboard tile and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int tile, Class<T> screen) {
        from.findViewById(tile).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Confirms the shown delete dialog. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
        recycler.scrollToPosition(position);
        idle();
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
