/*
 * Runs BatteryServerActivity with three installed apps and a battery at level 57, checks the level
 * label and that just one app is listed and checked, then presses optimize and checks that only
 * the running app was killed and the status reads Done.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.KillRecorder.class)
public class BatterySaverTest {

    @Test
    public void hibernateKillsTheSelectedAppsAndEndsInDone() {
        Device.setFigures();
        Device.installApps();
        // killed is static and outlives each test, so it is emptied before this one.
        Device.KillRecorder.killed.clear();
        // The broadcast is sticky, so the activity gets level 57 as soon as it registers for it.
        Device.context().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));

        BatteryServerActivity battery = Robolectric.setupActivity(BatteryServerActivity.class);
        Device.idle();
        RecyclerView apps = battery.findViewById(R.id.recycler_apps);

        assertEquals("57", Device.text(battery, R.id.battery_level));
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals(true, ((CheckBox) Device.row(apps, 0).findViewById(R.id.check_box)).isChecked());

        battery.findViewById(R.id.optimize).performClick();
        // Moves the main looper clock on five seconds so work that the optimize step delays comes
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Device.idle();

        assertEquals(List.of("com.example.running"), Device.KillRecorder.killed);
        assertEquals("Done", Device.text(battery, R.id.progress_status));
    }
}
