/*
 * Shows the preferences loaded from XML and forwards changes to a running SweepService. On attach
 * it starts the service in the foreground and binds to it. While bound, toggling a notification
 * preference calls the matching method on the service. On detach it unbinds and sends the service
 * a stop request if CleanerUtils.shouldStopService says so. The change listener is registered only
 * between onResume and onPause.
 */
package tz.co.wadau.phonecleaner.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.service.SweepService;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
  /**
   * The change listener switches on these four keys; changes to any other key are ignored.
   */
  public static final String KEY_PREFS_NOTIFICATION_TOOLBAR = "prefs_notification_toolbar";
  public static final String KEY_PREFS_HIGH_MEMORY = "prefs_high_memory";
  public static final String KEY_PREFS_JUNK_FILES = "prefs_junk_files";
  public static final String KEY_PREFS_NIGHT_MODE = "prefs_night_mode";
  public String TAG = SettingsFragment.class.getSimpleName();

  /**
   * Holds a usable reference only while mBound is true; both are set in onServiceConnected.
   */
  SweepService mService;
  boolean mBound = false;
  private Context context;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.preferences);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // The service is started before it is bound, so it keeps running after onDetach unbinds, until
    // a stop request reaches it.
    startAndBoundToService();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Unbound from service: onAttach always binds, even when the connection never came up
    context.unbindService(connection);
    // Clearing the flag makes later toggle calls do nothing, even though mService still holds the
    // old reference.
    mBound = false;
    Log.d(TAG, "Unbound to SweepService");
    // Runs after unbinding, so the stop decision is made once this screen no longer holds a
    // connection.
    updateServiceStatus(); // Check stop service status on detached
  }

  @Override
  public void onPause() {
    super.onPause();
    // Preference edits made while the fragment is not resumed are not forwarded to the service.
    getPreferenceManager().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(listener);
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceManager().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(listener);
  }

  private void bindPreferenceSummaryToValue(Preference preference) {
    SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
    String stringValue = preferences.getString(preference.getKey(), "");

    preference.setSummary(stringValue);
  }

  private void bindPreferenceSummaryToValue(Preference preference, String value) {

    preference.setSummary(value);
  }

  SharedPreferences.OnSharedPreferenceChangeListener listener =
      (sharedPreferences, key) -> {
        // Night mode is handled without the service; the other three cases are forwarded only if a
        // binding exists.
        switch (key) {
          case KEY_PREFS_NOTIFICATION_TOOLBAR:
            updateNotification();
            break;

          case KEY_PREFS_HIGH_MEMORY:
            toggleHighMemoryNotification();
            break;

          case KEY_PREFS_JUNK_FILES:
            toggleJunkFilesNotification();
            break;

          case KEY_PREFS_NIGHT_MODE:
            CleanerUtils.setupTheme(context);
            break;

        }
      };

  private void updateNotification() {
    // If the connection has not completed yet, the toggle is dropped silently rather than queued.
    if (mBound) {
      mService.toggleNotificationToolbar();
    }
  }

  private void toggleHighMemoryNotification() {
    if (mBound) {
      mService.toggleHighMemoryNotification();
    }
  }

  private void toggleJunkFilesNotification() {
    if (mBound) {
      mService.toggleJunkNotification();
    }
  }

  private void stopSweepService() {
    Intent stopServiceIntent =
        new Intent(context,
            SweepService.class);
    // The stop request goes through startService with ACTION_STOP_SERVICE; stopService is
    // not called.
    stopServiceIntent.setAction(SweepService.ACTION_STOP_SERVICE);
    context.startService(stopServiceIntent);
    Log.d(TAG, "Service stopped");
  }

  private void startAndBoundToService() {
    // Starting service
    Intent foregroundService = new Intent(context, SweepService.class);
    // ContextCompat calls startForegroundService on API 26 and later, and startService on earlier
    // versions.
    ContextCompat.startForegroundService(context, foregroundService);

    // Bind to service
    context.bindService(foregroundService, connection, Context.BIND_AUTO_CREATE);
  }

  private void updateServiceStatus() {
    if (CleanerUtils.shouldStopService(context)) {
      stopSweepService();
    }
  }

  private ServiceConnection connection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          Log.d(TAG, "Bound to SweepService");

          // The cast assumes the service's onBind returns a SweepServiceBinder; any other binder
          // type throws ClassCastException.
          SweepService.SweepServiceBinder binder =
              (SweepService.SweepServiceBinder) service;
          mService = binder.getService();
          mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          Log.e(TAG, "Disconnected form service");
          // Called when the service's process is lost; clearing the flag stops further calls on
          // the stale reference.
          mBound = false;
        }
      };
}
