/*
 * Checks SweepService on its own: the toolbar in notification 4, the routes from its buttons to
 * their screens, and the badges and alerts it refreshes on a 30-second cycle of the main looper.
 * Setup turns the toolbar preference on so notification 4 has a custom view. Each test creates the
 * service, then advances the looper by whole 30-second runs.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import tz.co.wadau.phonecleaner.service.SweepService;

@RunWith(RobolectricTestRunner.class)
public class SweepServiceTest {
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Device.setFigures();
        PreferenceManager.getDefaultSharedPreferences(Device.context()).edit()
                .putBoolean("prefs_notification_toolbar", true).commit();
        notifications = shadowOf((NotificationManager)
                Device.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void runFor(int runs) {
        // Each run is 30 seconds of main-looper time. For example, runFor(360) advances 10,800
        // seconds, or three hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30L * runs));
    }

    private View toolbar() {
        // The notification's RemoteViews are inflated into a new FrameLayout on each call, so
        // every read reflects the latest posted notification 4.
        return notifications.getNotification(4).contentView
                .apply(Device.context(), new FrameLayout(Device.context()));
    }

    @Test
    public void toolbarButtonsOpenTheirScreens() {
        SweepService service = Robolectric.buildService(SweepService.class).create().get();
        Map<Integer, Class<?>> screens = Map.of(R.id.junk_files, JunkFilesActivity.class,
                R.id.battery_server, BatteryServerActivity.class, R.id.cool, CpuCoolerActivity.class,
                R.id.boost, PhoneBoostActivity.class, R.id.flashlight, FlashlightActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            // A toolbar button only starts the service with an action. Handing that intent to
            // onStartCommand makes the service open the matching screen, whose class is then
            // checked.
            toolbar().findViewById(screen.getKey()).performClick();
            Intent action = shadowOf(Device.context()).getNextStartedService();
            service.onStartCommand(action, 0, 1);
            assertEquals(screen.getValue().getName(), shadowOf(Device.context())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void badgesAndAlertsRefreshEveryThirtySeconds() {
        Robolectric.buildService(SweepService.class).create();
        runFor(1);
        // 3.0 of 4.0 GB used is 75 %: the badge shows it, but only more than that alerts.
        assertEquals("75%", ((TextView) toolbar().findViewById(R.id.badge_boost)).getText().toString());
        assertEquals("3.0 GB", ((TextView) toolbar().findViewById(R.id.badge_clean)).getText().toString());
        assertNull(notifications.getNotification(2));

        // 800 MB free of 4 GB leaves 3.2 GB used, or 80 percent. That is above 75, so alert 2 is
        // posted on the next run.
        Device.setMemory(4_000_000_000L, 800_000_000L);
        runFor(1);
        assertEquals("80%", ((TextView) toolbar().findViewById(R.id.badge_boost)).getText().toString());
        assertNotNull(notifications.getNotification(2));
    }

    @Test
    public void junkAlertOnTheFirstRunThenEvery360Runs() {
        Robolectric.buildService(SweepService.class).create();
        runFor(1);
        assertNotNull(notifications.getNotification(3));

        ((NotificationManager) Device.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
        // After the cancel, runs 2 to 360 post nothing. Run 361, which is 360 runs or three hours
        // after the first, posts the junk alert again.
        runFor(359);
        assertNull(notifications.getNotification(3));
        runFor(1);
        assertNotNull(notifications.getNotification(3));
    }
}
