/*
 * Gathers device readings and cleanable items for a phone cleaner and carries out the cleanup, all
 * through static methods that share no mutable state. Memory, storage and CPU temperature come
 * from ActivityManager, StatFs and sysfs files. The scanners build Junk lists typed 1 for memory,
 * 2 for gallery thumbnails, 3 for app cache folders and 4 for APK files found in MediaStore.
 * cleanJunkFiles and cleanDublicateFiles pass those lists to AsyncTasks, which kill processes or
 * delete paths off the main thread and then rescan the deleted paths. Other helpers cache video
 * thumbnails, open files through a FileProvider, apply the night-mode setting and run a progress
 * screen that can show an interstitial ad.
 */
package tz.co.wadau.phonecleaner.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.model.Duplicate;
import tz.co.wadau.phonecleaner.model.Junk;
import tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;

public class CleanerUtils {

  public static final String TAG = CleanerUtils.class.getSimpleName();

  /**
   * Reports the device's total RAM in bytes, as given by ActivityManager.MemoryInfo.totalMem.
   */
  public static long getDeviceTotalMemory(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.totalMem;
  }

  public static long getDeviceAvailableMemory(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  /**
   * Queries MemoryInfo twice, once for the total and once for the available figure, so the two
   * readings may come from slightly different moments.
   */
  public static long getDeviceUsedMemory(Context context) {
    return getDeviceTotalMemory(context) - getDeviceAvailableMemory(context);
  }

  /**
   * StatFs needs the path of an existing mount point or file. The result is in bytes.
   */
  public static long getTotalStorageSpace(String path) {
    StatFs stat = new StatFs(path);

    return stat.getTotalBytes();
  }

  /**
   * getAvailableBytes counts only the space that ordinary apps may use, so it can be lower than
   * the file system's raw free space.
   */
  public static long getFreeStorageSpace(String path) {
    StatFs stat = new StatFs(path);

    return stat.getAvailableBytes();
  }

  /**
   * Stores the list as a JSON array string under the key in the default shared preferences.
   * readPreference reverses this.
   */
  public static void savePreference(Context context, String key, List<String> values) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    Gson gson = new Gson();
    String json = gson.toJson(values);
    preferences.edit().putString(key, json).apply();
  }

  /**
   * An absent key falls back to an empty string, which Gson turns into null rather than an empty
   * list, so callers must handle null.
   */
  public static List<String> readPreference(Context context, String key) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    Gson gson = new Gson();
    String json = preferences.getString(key, "");
    Type type = new TypeToken<List<String>>() {}.getType();
    return gson.fromJson(json, type);
  }

  /**
   * Probes the candidate paths in the listed order and returns the first one that exists. It
   * returns an empty string when none exist, and getCpuTemperature then reads nothing and reports
   * 0.
   */
  public static String getCpuTemperatureFile() {
    List<String> files = new ArrayList<>();
    files.add("/sys/class/thermal/thermal_zone0/temp");
    files.add("/sys/devices/virtual/thermal/thermal_zone0/temp");
    files.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
    files.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
    files.add("/sys/class/thermal/thermal_zone1/temp");
    files.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
    files.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
    files.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
    files.add("/sys/devices/platform/tegra_tmon/temp1_input");
    files.add("/sys/kernel/debug/tegra_thermal/temp_tj");
    files.add("/sys/devices/platform/s5p-tmu/temperature");
    files.add("/sys/class/hwmon/hwmon0/device/temp1_input");
    files.add("/sys/devices/virtual/thermal/thermal_zone1/temp");
    files.add("/sys/devices/platform/s5p-tmu/curr_temp");

    for(String path : files) {
      File file = new File(path);
      if(file.exists()) {
        return path;
      }
    }

    return "";
  }

  public static boolean isSystemApp(ApplicationInfo applicationInfo) {
    return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  /**
   * Adds up file lengths through every subdirectory by recursion. A missing directory, or one
   * whose listing fails and returns null, counts as 0 bytes.
   */
  public static long dirSize(File directory) {
    long size = 0L;
    if (directory.exists()) {
      File[] files = directory.listFiles();
      if (files != null) {
        for (File file : files) {
          if (file.isDirectory()) {
            size += dirSize(file);
          } else {
            size += file.length();
          }
        }
      }
    }
    return size;
  }

  /**
   * Keeps installed apps that are not flagged stopped and not system apps, and leaves out this app
   * itself. The single & evaluates all three checks for every package.
   */
  public static List<String> getRunningApps(Context context) {
    List<String> runningApps = new ArrayList<>();
    List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    for(ApplicationInfo packageInfo : packages) {
      if(!isStopped(packageInfo) & !isSystem(packageInfo) & !isSweepApp(context, packageInfo)) {
        runningApps.add(packageInfo.packageName);
      }
    }

    return runningApps;

  }

  /**
   * Applies the same filter as getRunningApps but returns the ApplicationInfo objects instead of
   * package names.
   */
  public static List<ApplicationInfo> getRunningApplicationInfo(Context context) {
    List<ApplicationInfo> runningApps = new ArrayList<>();
    List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    for(ApplicationInfo packageInfo : packages) {
      if(!isStopped(packageInfo) & !isSystem(packageInfo) & !isSweepApp(context, packageInfo)) {
        runningApps.add(packageInfo);
      }
    }

    return runningApps;

  }

  public static boolean isStopped(ApplicationInfo applicationInfo) {
    return ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0);
  }

  /**
   * Tests the same FLAG_SYSTEM bit as isSystemApp.
   */
  public static boolean isSystem(ApplicationInfo applicationInfo) {
    return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  /**
   * Matches the given app against this app's own package name, so the cleaner never lists or kills
   * itself.
   */
  public static boolean isSweepApp(Context context, ApplicationInfo applicationInfo) {
    return TextUtils.equals(applicationInfo.packageName, context.getPackageName());
  }

  /**
   * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and affects only
   * processes that are not in the foreground.
   */
  public static void killRunningApps(Context context, List<String> packages) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for(String pack : packages) {
      activityManager.killBackgroundProcesses(pack);
    }
  }

  public static List<String> getSelectedApps(List<ApplicationInfo> appInfo) {
    List<String> list = new ArrayList<>();
    for(ApplicationInfo info : appInfo) {
      list.add(info.packageName);
    }
    return list;
  }

  public static String readSystemFile(String command) throws Exception {
    // Runs "cat" as a separate process and reads only its standard output. exec splits the command
    // on whitespace, so the path must not contain spaces. Its input is closed, so with an empty path
    // cat reads nothing instead of waiting. Destroying the finished process closes its streams.
    Process process = Runtime.getRuntime().exec("cat " + command);
    process.getOutputStream().close();
    try {
      return readFully(process.getInputStream());
    } finally {
      process.destroy();
    }
  }

  /**
   * Joins the lines with no separator, so the trailing newline of a sysfs value is dropped and
   * Integer.parseInt can read it. A multi-line file becomes a single run of digits.
   */
  private static String readFully(InputStream stream) {
    StringBuilder sb = new StringBuilder();
    Scanner sc = new Scanner(stream);
    while (sc.hasNextLine()) {
      sb.append(sc.nextLine());
    }
    return sb.toString();
  }

  /**
   * Converts to decimal gigabytes, 10^9 bytes, in float precision and rounds half-up to one place.
   * For example, 3,456,000,000 bytes gives 3.456, which rounds to 3.5.
   */
  public static double bytesToGB(long bytes) {
    return new BigDecimal(bytes / 1000000000.0F).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Reports one type-3 entry for each installed app whose external cache folder holds at least one
   * byte.
   */
  public static List<Junk> getApkJunk(Context context) {
    String dir = context.getExternalCacheDir() + "/";
    List<Junk> items = new ArrayList<>();
    PackageManager pm = context.getPackageManager();
    List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

    if(apps != null) {
      for(ApplicationInfo info : apps) {
        // Derive each app's external cache dir from this app's own path
        String path = dir.replace(context.getPackageName(), info.packageName);
        // Takes the path from this app's cache folder, such as .../Android/data/<own
        // package>/cache/, with the package name swapped for each app's. This app is also checked
        // under its own name.
        long size = CleanerUtils.dirSize(new File(path));
        if(size > 0) {
          Junk junk = new Junk();
          junk.setName(pm.getApplicationLabel(info).toString());
          junk.setPackageName(info.packageName);
          junk.setPath(path);
          junk.setSize(size);
          junk.setType(3);
          junk.setDrawable(pm.getApplicationIcon(info));

          items.add(junk);
        }
      }
    }

    return items;
  }

  /**
   * Returns a single type-1 entry whose size is the RAM in use. CleanJunkFiles treats type 1 as a
   * request to kill background apps, not as a path to delete.
   */
  public static List<Junk> getMemoryJunk(Context context) {
    List<Junk> items = new ArrayList<>();
    Junk memoryJunk = new Junk();
    memoryJunk.setName(context.getString(R.string.memory_usage));
    memoryJunk.setType(1);
    memoryJunk.setSize(getDeviceTotalMemory(context) - getDeviceAvailableMemory(context));
    memoryJunk.setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_ram));

    items.add(memoryJunk);

    return items;
  }

  /**
   * Finds every MediaStore file whose path ends in .apk and lists it as a type-4 entry carrying
   * the archive's own label and icon.
   */
  public static List<Junk> getObsoleteApks(Context context) {
    List<Junk> items = new ArrayList<>();
    ContentResolver cr = context.getContentResolver();
    Uri uri = MediaStore.Files.getContentUri("external");
    String[] projection = { MediaStore.Files.FileColumns.DATA };
    String selection = MediaStore.Files.FileColumns.DATA + " LIKE ?";
    String[] selectionArgs = {"%.apk"};
    PackageManager pm = context.getPackageManager();

    Cursor cursor = null;
    try {
      cursor = cr.query(uri, projection, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {

        do {
          String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
          File f = new File(dataPath);

          // getPackageArchiveInfo returns null for an archive it cannot parse. The resulting
          // exception is caught inside the loop, so that file is skipped and the scan goes on.
          PackageInfo pkgInfo = pm.getPackageArchiveInfo(dataPath, PackageManager.GET_META_DATA);
          try {
            // Points the source directories at the archive so that getApplicationLabel and
            // loadIcon read resources from the APK file, which is not installed.
            pkgInfo.applicationInfo.sourceDir = dataPath;
            pkgInfo.applicationInfo.publicSourceDir = dataPath;

            Junk junk = new Junk();
            junk.setName(pm.getApplicationLabel(pkgInfo.applicationInfo).toString());
            junk.setPackageName(pkgInfo.packageName);
            junk.setPath(f.getAbsolutePath());
            junk.setType(4);
            junk.setSize(f.length());
            junk.setDrawable(pkgInfo.applicationInfo.loadIcon(pm));

            items.add(junk);

          } catch (Exception e) {
            e.printStackTrace();
          }

        } while (cursor.moveToNext());

      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
    }

    return items;
  }

  /**
   * Always returns exactly one type-2 entry, even when the thumbnail folder is empty or could not
   * be found, unlike getApkJunk, which drops empty folders.
   */
  public static List<Junk> getGalleryThumbJunks(Context context) {
    List<Junk> items = new ArrayList<>();

    String path = getImageThumbnailsPath(context);
    Junk junk = new Junk();
    junk.setName(context.getString(R.string.gallery_thumbnails));
    junk.setSize(dirSize(new File(path)));
    junk.setPath(path);
    junk.setType(2);
    junk.setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_gallery));

    items.add(junk);

    return items;
  }

  /**
   * Takes the folder that holds the first row of the image thumbnail table. It returns an empty
   * string when the table has no rows or the query fails.
   */
  public static String getImageThumbnailsPath(Context context){
    String path = "";
    Cursor mediaCursor = null;
    try{
      String thumbDirectoryName = "";
      mediaCursor = context.getContentResolver().query(
          MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
          null,
          null,
          null,
          null);
      if (mediaCursor != null && mediaCursor.moveToFirst()){
        String thumbnailPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        File thumbnailFile = new File(thumbnailPath);
        thumbDirectoryName = thumbnailFile.getParent();
      }
      path = thumbDirectoryName;
    }catch (Exception e){
      e.printStackTrace();
    }finally {
      if (mediaCursor != null) mediaCursor.close();
    }
    return path;
  }

  /**
   * Divides the raw reading by 1000 with integer truncation, so 45300 gives 45. A missing file,
   * empty output or non-numeric text leaves the result at 0.
   */
  public static int getCpuTemperature() {
    int temp = 0;
    try {
      String tempStr = CleanerUtils.readSystemFile(CleanerUtils.getCpuTemperatureFile());
      if (!TextUtils.isEmpty(tempStr)) {
        temp = Integer.parseInt(tempStr) / 1000;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return temp;
  }

  /**
   * Works on the rounded GB values, not raw bytes. For example, 2.6 GB used of 3.9 GB total gives
   * 260 / 3.9 = 66.67, which truncates to 66.
   */
  public static int getUsedMemoryPercent(Context context) {
    return (int) ((CleanerUtils.bytesToGB(CleanerUtils.getDeviceUsedMemory(context)) * 100) / CleanerUtils.bytesToGB(CleanerUtils.getDeviceTotalMemory(context)));
  }

  /**
   * Runs the deletions on a background thread. The list and context must stay valid until
   * doInBackground finishes.
   */
  private static class CleanJunkFiles extends AsyncTask<Void, Void, Void> {

    private List<Junk> junkFiles;
    private Context context;

    public CleanJunkFiles(Context context, List<Junk> junkFiles) {
      this.junkFiles = junkFiles;
      this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      for(Junk junk : junkFiles) {
        if(junk.getType() == 1) {
          // Runs once for each type-1 entry and recomputes the app list each time.
          CleanerUtils.killRunningApps(context, CleanerUtils.getRunningApps(context));
        }
        else {
          File f = new File(junk.getPath());
          if(f.isDirectory()) {
            try {
              // Lists the files before deleting the tree, because they cannot be listed
              // afterwards. The paths are then scanned so MediaStore drops its records of them.
              List<String> files = listFileTree(f);
              FileUtils.deleteDirectory(f);
              MediaScannerConnection.scanFile(context, files.toArray(new String[0]), null, null);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          else {
            // Rescans only when the delete succeeds, so a file that is still there keeps its
            // MediaStore record.
            if(f.delete()) {
              MediaScannerConnection.scanFile(context, new String[] { junk.getPath() }, null, null);
            }
          }
        }
      }

      return null;
    }
  }

  /**
   * Deletes each duplicate's file on a background thread and rescans each path that was removed. A
   * failed delete is skipped without notice.
   */
  private static class CleanDublicateFiles extends AsyncTask<Void, Void, Void> {

    private List<Duplicate> duplicates;
    private Context context;

    public CleanDublicateFiles(Context context, List<Duplicate> duplicates) {
      this.duplicates = duplicates;
      this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      for(Duplicate duplicate : duplicates) {
        File f = new File(duplicate.getPath());
        if(f.delete()) {
          MediaScannerConnection.scanFile(context, new String[] { duplicate.getPath() }, null, null);
        }
      }

      return null;
    }
  }

  /**
   * AsyncTask.execute runs on the shared serial executor, so calls from this class run one after
   * another, not in parallel.
   */
  public static void cleanJunkFiles(Context context, List<Junk> junkFiles) {
    new CleanJunkFiles(context, junkFiles).execute();
  }

  public static void cleanDublicateFiles(Context context, List<Duplicate> duplicates) {
    new CleanDublicateFiles(context, duplicates).execute();
  }

  /**
   * Collects only regular files, at any depth. Directories themselves are not listed, and a null
   * or unreadable directory yields an empty list.
   */
  public static List<String> listFileTree(File dir) {
    List<String> files = new ArrayList<>();
    if (dir == null || dir.listFiles() == null) {
      return files;
    } else {
      for (File file : dir.listFiles()) {
        if (file.isFile())  {
          files.add(file.getAbsolutePath());
        }
        else {
          files.addAll(listFileTree(file));
        }
      }
      return files;
    }
  }

  /**
   * The Handler is bound to the calling thread's Looper, so this must run on the main thread.
   * After 5 seconds the rocket stops, and the check animation plays either after the interstitial
   * closes or at once when no ad is loaded.
   */
  public static void setProgressAnimation(Context context, ConstraintLayout layout) {
    final LottieAnimationView rocket = layout.findViewById(R.id.animation_rocket);
    final LottieAnimationView check = layout.findViewById(R.id.animation_check);
    final TextView title = layout.findViewById(R.id.progress_status);
    layout.setVisibility(View.VISIBLE);

    new Handler().postDelayed(() -> {
      rocket.cancelAnimation();
      InterstitialAd ad = AdManager.getAd();
      if(ad != null) {
        ad.show();
        ad.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
            super.onAdClosed();
            rocket.setVisibility(View.INVISIBLE);
            check.setVisibility(View.VISIBLE);
            check.playAnimation();

            // Loads a new interstitial once the shown one closes, so AdManager.getAd has one ready
            // for the next run.
            AdManager.createAd();
          }
        });
      }
      else {
        rocket.setVisibility(View.INVISIBLE);
        check.setVisibility(View.VISIBLE);
        check.playAnimation();
      }

    }, 5000);

    // Registered right away, before the delayed callback runs, so the title already changes to
    // done when the check animation starts.
    check.addAnimatorListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        title.setText(R.string.done);
      }

      @Override
      public void onAnimationEnd(Animator animator) {
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
  }

  /**
   * Calls getThumbnail for its side effect of making MediaStore create the thumbnail, then reads
   * that thumbnail's file path. It returns null when no thumbnail row exists.
   */
  public static String getThumbnailPathForLocalFile(Activity activity, Uri fileUri) {

    long fileId = getFileId(activity, fileUri);

    MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), fileId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

    String[] projection = { MediaStore.Video.Thumbnails.DATA };
    String imageSelection = MediaStore.Video.Thumbnails.VIDEO_ID +" = "+fileId;
    // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
    // here.
    Cursor thumbnailCursor = activity.managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, imageSelection, null, null);

    String thumbnailPath = null;
    if (thumbnailCursor.moveToFirst()) {
      thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
    }

    return thumbnailPath;
  }

  /**
   * Returns 0 when the URI yields no row.
   */
  public static long getFileId(Activity activity, Uri fileUri) {

    Cursor cursor = activity.managedQuery(fileUri, new String[] { MediaStore.Images.ImageColumns._ID }, null, null, null);

    if (cursor != null && cursor.moveToFirst()) {

      int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);

      return cursor.getInt(columnIndex);

    }

    return 0;
  }

  /**
   * Writes a full-quality JPEG to cache/thumbs/<video name without extension>.jpg. Videos in
   * different folders with the same base name map to the same thumbnail file.
   */
  public static void generateVideoThumbnail(Context context, String videoPath) {
    String videoName = new File(videoPath).getName();
    try {
      String thumbdir = context.getCacheDir() + "/thumbs/";
      File th = new File(thumbdir);
      if(!th.exists()) {
        th.mkdirs();
      }

      String path = thumbdir + FilenameUtils.removeExtension(videoName) + ".jpg";

      Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

      // The file is written only when a thumbnail could be made, so a failed video leaves none.
      if(bmp != null) {
        try (FileOutputStream out = new FileOutputStream(path)) {
          bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean isThumbnailPresent(Context context, String videoPath) {
    String videoName = new File(videoPath).getName();

    String thumbdir = context.getCacheDir() + "/thumbs/";
    String thumb = thumbdir + FilenameUtils.removeExtension(videoName) + ".jpg";

    File f = new File(thumb);

    return f.exists();
  }

  /**
   * On a cache miss it builds the thumbnail at once but still returns an empty string, so the path
   * only comes back on a later call.
   */
  public static String getVideoThumbnailPath(Context context, String videoPath) {
    String videoName = new File(videoPath).getName();
    String thumb = "";
    if(isThumbnailPresent(context, videoPath)) {
      String thumbdir = context.getCacheDir() + "/thumbs/";
      thumb = thumbdir + FilenameUtils.removeExtension(videoName) + ".jpg";
    }
    else {
      generateVideoThumbnail(context, videoPath);
    }
    return thumb;
  }

  /**
   * A saved night-mode preference forces dark mode. Otherwise Android 9 and later follow the
   * system setting, and older versions switch to dark mode with battery saver.
   */
  public static void setupTheme(Context context) {
    boolean nightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsFragment.KEY_PREFS_NIGHT_MODE, false);
    if(nightMode) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }
    else {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
      }
      else {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
      }
    }
  }

  public static void openFile(Context context, String fileUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW);

    // The authority must match the FileProvider declared in the manifest, and the file must lie
    // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
    Uri uri = FileProvider.getUriForFile(context, "tz.co.wadau.phone.cleaner.fileprovider", new File(fileUrl));
    intent.setDataAndType(uri, context.getContentResolver().getType(uri));
    // NEW_TASK lets a non-activity context, such as a service, start the viewer.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    List<ResolveInfo> resInfoList = context.getPackageManager()
        .queryIntentActivities(intent, 0);
    boolean hasApp = resInfoList.size() > 0;

    if (hasApp) {
      // The intent carries no grant flag, so read access to the content URI is granted to each app
      // that could handle it before launching.
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }

      context.startActivity(intent);
    } else {
      Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns true only when all three features are explicitly switched off. Each missing key counts
   * as on, so a fresh install keeps the service running.
   */
  public static boolean shouldStopService(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    return !prefs.getBoolean(SettingsFragment.KEY_PREFS_HIGH_MEMORY, true) &&
            !prefs.getBoolean(SettingsFragment.KEY_PREFS_JUNK_FILES, true) &&
            !prefs.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true);
  }
}
