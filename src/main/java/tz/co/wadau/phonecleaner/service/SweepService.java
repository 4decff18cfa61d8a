/*
 * Runs as a foreground service that keeps an ongoing notification with shortcut buttons and, when
 * the toolbar preference allows, badges for memory use, junk size and CPU temperature. onCreate
 * builds that notification, goes foreground, and schedules a runnable every 30 seconds on the
 * handler made in the constructor; each run refreshes the badges and may post memory-boost and
 * junk alerts, each gated by its preference. Button taps return as service intents to
 * onStartCommand, which opens the matching activity or stops the service. Bound clients reach the
 * instance through the binder and call the toggle methods after a preference changes.
 * notificationLayout, sweepNotification and runTimes are shared between the runnable and those
 * toggles.
 */
package tz.co.wadau.phonecleaner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.BatteryServerActivity;
import tz.co.wadau.phonecleaner.CpuCoolerActivity;
import tz.co.wadau.phonecleaner.FlashlightActivity;
import tz.co.wadau.phonecleaner.JunkFilesActivity;
import tz.co.wadau.phonecleaner.MainActivity;
import tz.co.wadau.phonecleaner.PhoneBoostActivity;
import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.model.Junk;
import tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class SweepService extends Service {
    public static final String TAG = SweepService.class.getSimpleName();

    /**
     * Only ACTION_STOP_SERVICE is matched in onStartCommand; ACTION_START_SERVICE has no case
     * there and falls through like any unknown action.
     */
    public static final String ACTION_START_SERVICE = "start_service";
    public static final String ACTION_STOP_SERVICE = "stop_service";

    private static final String SILENT_CHANNEL_ID = "silent_channel_id";
    private static final String LOUD_CHANNEL_ID = "loud_channel_id";

    /**
     * The three IDs are distinct, so the ongoing, high-memory and junk notifications replace only
     * themselves when re-posted or cancelled.
     */
    private static final int ONGOING_NOTIFICATION_ID = 4;
    private static final int HIGH_MEMORY_NOTIFICATION_ID = 2;
    private static final int JUNK_NOTIFICATION_ID = 3;

    private final String ACTION_CLEAN = "junk_files";
    private final String ACTION_BATTERY_SERVER = "battery_server";
    private final String ACTION_COOL = "cool";
    private final String ACTION_BOOST = "boost";
    private final String ACTION_FLASHLIGHT = "flashlight";

    /**
     * 30,000 ms, the delay between runs of the monitoring runnable.
     */
    private final int RUNNABLE_SLEEP_TIME = 1000 * 30;

    NotificationManager notificationManager;
    SharedPreferences sharedPreferences;
    RemoteViews notificationLayout;
    Notification sweepNotification;

    Handler handler;
    private Runnable mRunnable;
    /**
     * Counts completed monitoring runs and sets the spacing of junk alerts; toggleJunkNotification
     * resets it to 0.
     */
    int runTimes = 0;
    private Looper serviceLooper;
    private ServiceHandler serviceHandler;


    private final IBinder binder = new SweepServiceBinder();


    public SweepService() {
        // A Handler built without a looper binds to the thread that constructs the service, so the
        // monitoring runnable runs there and not on the background HandlerThread.
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Service onCreate() start");
        // Must be set before the channel is created and before any notify or cancel call.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createSilentNotificationChannel();
        // Read before createSweepNotification, which picks its layout from the toolbar preference.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // On API 26 and later the channel has to exist before the notification is posted, which is
        // why the channel is created above first.
        sweepNotification = createSweepNotification();
        startForeground(ONGOING_NOTIFICATION_ID, sweepNotification);


        // Create new thread for service
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);

        // Comes last because the runnable uses notificationLayout and sweepNotification, both
        // assigned above.
        monitorPhoneStatus();

        Log.d(TAG, "Service onCreate() end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start with no intent or no action is handed to the background ServiceHandler along
        // with its start ID.
        if (intent == null || intent.getAction() == null){
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = startId;
            serviceHandler.sendMessage(msg);
            Log.d(TAG, "Received with no action");
            return START_NOT_STICKY;
        }


        switch (intent.getAction()){
            case ACTION_CLEAN:
                // Closes the notification shade before the activity opens; starting an activity
                // from a Service context needs FLAG_ACTIVITY_NEW_TASK, as every case below sets.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                intent = new Intent(this, JunkFilesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case ACTION_BATTERY_SERVER:
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                intent = new Intent(this, BatteryServerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case ACTION_COOL:
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                intent = new Intent(this, CpuCoolerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case ACTION_BOOST:
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                intent = new Intent(this, PhoneBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case ACTION_FLASHLIGHT:
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                intent = new Intent(this, FlashlightActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case ACTION_STOP_SERVICE:
                // Removes the pending monitoring run before leaving the foreground, taking the
                // ongoing notification with it, and stopping the service.
                handler.removeCallbacks(mRunnable);
                stopForeground(true);
                stopSelf();
                break;

        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Ends the background HandlerThread made in onCreate.
        serviceLooper.quit();
        Log.d(TAG, "Service done");
    }


    /**
     * Handles messages on the background thread; messages currently arrive only from starts with
     * no action, and the handler logs each one.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "onHandleMessage()");

        }
    }

    private void createSilentNotificationChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(SILENT_CHANNEL_ID, "Sweep", importance);
            channel.setDescription("Sweep");

            // A null sound keeps this channel silent, and it is set before registration because
            // the behaviour is fixed once the channel exists.
            channel.setSound(null, null);
            channel.setShowBadge(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);

        }
    }

    private void createLoudNotificationChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Leaves the sound at the channel default, the only behaviour that differs from the
            // silent channel.
            CharSequence name = "Channel name";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(LOUD_CHANNEL_ID, name, importance);
            channel.setDescription(description);

            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);

        }
    }

    private RemoteViews getNotificationLayout(){

        // Each button below sends a start intent back to this service with its own action, which
        // onStartCommand maps to an activity.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_small);

        Intent clean = new Intent(this, SweepService.class);
        clean.setAction(ACTION_CLEAN);

        // All five PendingIntents share request code 0 but differ by action, and intents differing
        // in action count as different, so each button keeps its own PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.junk_files, PendingIntent.getService(this, 0, clean, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent battery_server = new Intent(this, SweepService.class);
        battery_server.setAction(ACTION_BATTERY_SERVER);
        remoteViews.setOnClickPendingIntent(R.id.battery_server, PendingIntent.getService(this, 0, battery_server, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent cool = new Intent(this, SweepService.class);
        cool.setAction(ACTION_COOL);
        remoteViews.setOnClickPendingIntent(R.id.cool, PendingIntent.getService(this, 0, cool, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent boost = new Intent(this, SweepService.class);
        boost.setAction(ACTION_BOOST);
        remoteViews.setOnClickPendingIntent(R.id.boost, PendingIntent.getService(this, 0, boost, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent flashlight = new Intent(this, SweepService.class);
        flashlight.setAction(ACTION_FLASHLIGHT);
        remoteViews.setOnClickPendingIntent(R.id.flashlight, PendingIntent.getService(this, 0, flashlight, PendingIntent.FLAG_UPDATE_CURRENT));

        return remoteViews;
    }

    /**
     * Badges are only filled while the toolbar preference is on; an unset preference counts as on,
     * as it does for the toolbar itself.
     */
    private void updateRamBadge(RemoteViews remoteViews, boolean update){
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true)) {
            // Used and total memory are read separately and scaled to GB; the percentage below
            // truncates, e.g. 2.9 of 4.0 GB gives 72.5, shown as "72%".
            double usedMemory = CleanerUtils.bytesToGB(CleanerUtils.getDeviceUsedMemory(this));
            double totalMemory = CleanerUtils.bytesToGB(CleanerUtils.getDeviceTotalMemory(this));

            int memoryPercentage = (int) (usedMemory * 100.0 / totalMemory);

            remoteViews.setViewVisibility(R.id.badge_boost, View.VISIBLE);
            remoteViews.setTextViewText(R.id.badge_boost, memoryPercentage+"%");

            // Passing update re-posts the ongoing notification under the same ID so the changed
            // badge is displayed.
            if (update) notificationManager.notify(ONGOING_NOTIFICATION_ID, sweepNotification);
        }

    }

    private void updateJunksBadge(RemoteViews remoteViews, boolean update){
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true)){
            remoteViews.setViewVisibility(R.id.badge_clean, View.VISIBLE);
            // getTotalJunks scans four junk sources on every call, so this badge repeats that scan
            // every 30 seconds.
            remoteViews.setTextViewText(R.id.badge_clean, getTotalJunks());

            if (update) notificationManager.notify(ONGOING_NOTIFICATION_ID, sweepNotification);

        }
    }

    /**
     * Unlike the RAM and junk badges, no preference is checked here, and the badge stays at its
     * previous state when the reading is 0 or below.
     */
    private void updateCpuTempBadge(RemoteViews remoteViews, boolean update){

        int temp = CleanerUtils.getCpuTemperature();

        if (temp > 0) {
            remoteViews.setViewVisibility(R.id.badge_cool, View.VISIBLE);
            remoteViews.setTextViewText(R.id.badge_cool, temp+"℃");
        }

        // Notifies whenever update is set, even when no temperature was shown.
        if (update) notificationManager.notify(ONGOING_NOTIFICATION_ID, sweepNotification);
    }

    private Notification createSweepNotification(){

        // The layout is built even when the plain form is chosen below, so the badge methods
        // always have a RemoteViews to write into.
        notificationLayout = getNotificationLayout();

        Intent mainActivity = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivity, 0);

        // With the toolbar preference on, or unset, the notification shows the custom button
        // layout; otherwise it shows a plain text line.
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true)){
            return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_broom)
                    .setContentTitle(getString(R.string.app_name))
                    .setCustomContentView(notificationLayout)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setOngoing(true)
                    .build();
        }else {
            return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_broom)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.monitoring_phone_performance))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setOngoing(true)
                    .build();
        }
    }

    private Notification createMemoryBoostNotification(){
        RemoteViews smallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_small_memory_boost);
        // Request codes 1 and 2 in the two alerts keep their activity PendingIntents apart from
        // the main one, which uses 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, PhoneBoostActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_phone_boost)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCustomContentView(smallNotificationView)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
    }

    private Notification createJunkNotification(){
        RemoteViews smallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_small_clean_junks);
        // The title embeds the formatted junk total, computed again at build time.
        smallNotificationView.setTextViewText(R.id.notification_title, getString(R.string.found_junks_on_your_device, getTotalJunks()));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, new Intent(this, JunkFilesActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_trash)
                .setContentText(getString(R.string.tap_to_free_up_space))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCustomContentView(smallNotificationView)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

    }

    private void showMemoryBoostNotification(){
        Notification notification = createMemoryBoostNotification();

        // Posting under a fixed ID replaces any earlier memory alert instead of stacking a new
        // one.
        notificationManager.notify(HIGH_MEMORY_NOTIFICATION_ID, notification);
    }

    private void showJunkNotification(){
        Notification notification = createJunkNotification();

        notificationManager.notify(JUNK_NOTIFICATION_ID, notification);
    }

    /**
     * Combines APK junk, obsolete APKs, gallery thumbnails and memory junk into one list and sums
     * their sizes into a long byte count, then formats it as a short size string; with no junk
     * found the total is 0.
     */
    private String getTotalJunks(){
        long totalSize = 0;

        List<Junk> junks = new ArrayList<>();

        junks.addAll(CleanerUtils.getApkJunk(this));
        junks.addAll(CleanerUtils.getObsoleteApks(this));
        junks.addAll(CleanerUtils.getGalleryThumbJunks(this));
        junks.addAll(CleanerUtils.getMemoryJunk(this));

        for (Junk junk : junks){
            totalSize = totalSize + junk.getSize();
        }

        return Formatter.formatShortFileSize(this, totalSize);
    }

    public void toggleNotificationToolbar(){
        // Rebuilds the notification so a change of the toolbar preference switches between the
        // custom and plain forms, then re-posts it under the ongoing ID.
        sweepNotification = createSweepNotification();
        notificationManager.notify(ONGOING_NOTIFICATION_ID, sweepNotification);
    }

    public void toggleJunkNotification(){
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_JUNK_FILES, true)){
            // Resetting to 0 makes the next monitoring run show the junk alert at once, since 0 %
            // 360 is 0.
            runTimes = 0;
        }else {
            notificationManager.cancel(JUNK_NOTIFICATION_ID);
        }
    }

    public void toggleHighMemoryNotification(){
        // Only the off state acts here: the visible alert is cancelled; while on, alerts keep
        // coming from the monitoring runs.
        if (!sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_HIGH_MEMORY, true)){
            notificationManager.cancel(HIGH_MEMORY_NOTIFICATION_ID);
        }
    }



    private void monitorPhoneStatus(){
        Log.d(TAG, "Start monitoring phone status...");

        mRunnable = () -> {

            Log.d(TAG, "Running service from background " + runTimes);
            updateRamBadge(notificationLayout, true);
            updateJunksBadge(notificationLayout, true);
            updateCpuTempBadge(notificationLayout, true);

            // The runnable reposts itself every 30 seconds until ACTION_STOP_SERVICE removes it.
            handler.postDelayed(mRunnable, RUNNABLE_SLEEP_TIME);

            // Above 75% memory use, the alert is re-posted on every run while usage stays high and
            // the preference allows it.
            if (CleanerUtils.getUsedMemoryPercent(this) > 75){
                if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_HIGH_MEMORY, true)) showMemoryBoostNotification();
            }

            // 3600 / 10 = 360 runs, and 360 runs at 30 seconds each come to 3 hours between junk
            // alerts.
            int hour = 60 * 60;

            // Junk notification on the first run and every 360 runs after it
            if (runTimes % (hour / 10) == 0){

                if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_JUNK_FILES, true)) showJunkNotification();

            }

            runTimes++;
        };

        // The first run comes 30 seconds after onCreate, not immediately, so badges stay empty
        // until then.
        handler.postDelayed(mRunnable, RUNNABLE_SLEEP_TIME);
    }

    /**
     * Lets bound clients get this instance directly and call the public toggle methods.
     */
    public class SweepServiceBinder extends Binder{
        public SweepService getService(){
            return SweepService.this;
        }
    }
}
