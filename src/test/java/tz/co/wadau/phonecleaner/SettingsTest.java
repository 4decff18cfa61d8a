/*
 * Checks the settings screen, opened from the dashboard's first menu item, and its links to
 * SweepService: starting it, rebuilding notification 4, cancelling alerts 2 and 3, night mode, and
 * stopping the service. Setup creates one SweepService and hands its binder to Robolectric for any
 * bind to that component, so the screen and the tests share that instance. Notification 4 carries
 * the toolbar. Ids 2 and 3 are the alerts that the high-memory and junk-files switches cancel.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import tz.co.wadau.phonecleaner.service.SweepService;
import tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SweepService service;
    private MainActivity main;
    private SettingsFragment settings;
    private ShadowNotificationManager notifications;

    /** Opens the settings from the dashboard's menu, with the service that they start and bind. */
    @Before
    public void openSettings() {
        Device.setFigures();
        service = Robolectric.buildService(SweepService.class).create().get();
        // Any bindService to the SweepService component is answered with this instance's binder,
        // so calls made by the settings reach the service the tests inspect.
        shadowOf(Device.context()).setComponentNameAndServiceForBindService(
                new ComponentName(Device.context(), SweepService.class), service.onBind(null));
        notifications = shadowOf((NotificationManager)
                Device.context().getSystemService(Context.NOTIFICATION_SERVICE));
        main = Device.launch();
        shadowOf(main).clickMenuItem(0);
        Device.idle();
        // The settings sit behind the dashboard's first menu item and are placed in
        // fragment_container.
        settings = (SettingsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicks a preference as a tap would, toggling it. The key must belong to the settings
     * fragment, since findPreference returns null for an unknown key.
     */
    private void click(String key) {
        Preference preference = settings.findPreference(key);
        preference.performClick();
    }

    @Test
    public void settingsStartTheServiceAndToolbarSwitchRebuildsItsNotification() {
        assertEquals(SweepService.class.getName(),
                shadowOf(Device.context()).getNextStartedService().getComponent().getClassName());
        assertNotNull(settings.findPreference(SettingsFragment.KEY_PREFS_HIGH_MEMORY));
        // While the toolbar switch is on, notification 4 has a custom content view. Turning the
        // switch off rebuilds the notification as a plain one with only the monitoring text.
        assertNotNull(notifications.getNotification(4).contentView);

        click(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR);

        Notification plain = notifications.getNotification(4);
        assertNull(plain.contentView);
        assertEquals(main.getString(R.string.monitoring_phone_performance),
                plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alertSwitchesCancelTheirAlerts() {
        // 800 MB free of 4 GB is 3.2 GB used, or 80 percent. Together with the 30 seconds idled,
        // that leads the service to post both alerts.
        Device.setMemory(4_000_000_000L, 800_000_000L);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(notifications.getNotification(2));
        assertNotNull(notifications.getNotification(3));

        // Each switch, when turned off, cancels its own alert: high memory is id 2 and junk files
        // is id 3.
        click(SettingsFragment.KEY_PREFS_HIGH_MEMORY);
        click(SettingsFragment.KEY_PREFS_JUNK_FILES);

        assertNull(notifications.getNotification(2));
        assertNull(notifications.getNotification(3));
    }

    @Test
    public void nightModeSwitchesTheThemeNowAndAtTheNextStart() {
        // AppCompat recreates every screen it knows of; leave out those of earlier tests.
        ReflectionHelpers.<Collection<WeakReference<AppCompatDelegate>>>getStaticField(
                AppCompatDelegate.class, "sActivityDelegates").removeIf(d -> d.get() != main.getDelegate());
        click(SettingsFragment.KEY_PREFS_NIGHT_MODE);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The mode is reset to follow-system before a new MainActivity starts, so night mode can
        // only come back from the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void leavingWithTheThreeNotificationSwitchesOffStopsTheService() {
        click(SettingsFragment.KEY_PREFS_HIGH_MEMORY);
        click(SettingsFragment.KEY_PREFS_JUNK_FILES);
        // With the toolbar switch still on, the service is kept. Only all three switches off
        // allows it to stop.
        assertFalse(CleanerUtils.shouldStopService(main));
        click(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR);
        // The started-service record is cleared so that the next intent read is the one triggered
        // by leaving settings.
        shadowOf(Device.context()).clearStartedServices();

        main.onBackPressed();
        Device.idle();

        Intent stop = shadowOf(Device.context()).getNextStartedService();
        assertEquals(SweepService.ACTION_STOP_SERVICE, stop.getAction());
        // Robolectric only records the started intent, so it is handed to the instance directly.
        // The service then stops itself and removes notification 4.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notifications.getNotification(4));
        // The shared preferences hold a prefs_night_mode entry once the service has stopped.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("prefs_night_mode"));
    }
}
