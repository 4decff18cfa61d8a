/*
 * Checks the phone-boost screen: the RAM figures it shows, the apps it offers to stop (each
 * checked by default), and how the select-all toggle and the boost button follow the selection.
 * The apps come from Device.installApps() plus com.example.other. Device.KillRecorder, installed
 * as a shadow, collects the killed packages, and its static list is emptied in setup so each test
 * starts from none.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.KillRecorder.class)
public class PhoneBoostTest {

    @Before
    public void setUp() {
        Device.setFigures();
        Device.installApps();
        Device.installApp("com.example.other", 0);
        Device.KillRecorder.killed.clear();
    }

    @Test
    public void boostKillsTheSelectedAppsAndEndsInDone() {
        PhoneBoostActivity boost = Robolectric.setupActivity(PhoneBoostActivity.class);
        Device.idle();
        RecyclerView apps = boost.findViewById(R.id.recycler_apps);

        // With the figures from Device.setFigures(), 3.0 of 4.0 GB used shows as 75 percent.
        assertEquals("75", Device.text(boost, R.id.used_ram));
        assertEquals("3.0 GB / 4.0 GB", Device.text(boost, R.id.ram_usage));
        assertEquals(2, apps.getAdapter().getItemCount());
        assertTrue(((CheckBox) Device.row(apps, 0).findViewById(R.id.check_box)).isChecked());

        String kept = ((TextView) Device.row(apps, 0).findViewById(R.id.app_name)).getText().toString();
        // Unchecking the first app leaves exactly one selected, so the boost must kill one
        // package, and not the kept one.
        Device.row(apps, 0).findViewById(R.id.check_box).performClick();
        boost.findViewById(R.id.optimize).performClick();
        Device.idle();

        assertEquals(1, Device.KillRecorder.killed.size());
        assertFalse(Device.KillRecorder.killed.contains(kept));
        assertEquals("Done", Device.text(boost, R.id.progress_status));
        // The overlay covers the button, so a touch there cannot boost again.
        assertTrue(boost.findViewById(R.id.boosting_progress).getZ() > boost.findViewById(R.id.optimize).getZ());
    }

    @Test
    public void selectAllAndBoostFollowTheSelection() {
        PhoneBoostActivity boost = Robolectric.setupActivity(PhoneBoostActivity.class);
        Device.idle();
        RecyclerView apps = boost.findViewById(R.id.recycler_apps);
        CheckBox toggle = boost.findViewById(R.id.toggle_check);

        // A partial selection leaves the toggle as it was.
        Device.row(apps, 0).findViewById(R.id.check_box).performClick();
        assertTrue(toggle.isChecked());
        assertTrue(boost.findViewById(R.id.optimize).isEnabled());

        // No selection clears the toggle and disables boost.
        Device.row(apps, 1).findViewById(R.id.check_box).performClick();
        assertFalse(toggle.isChecked());
        assertFalse(boost.findViewById(R.id.optimize).isEnabled());

        // With nothing selected, the toggle selects every row again, which turns the boost button
        // back on.
        toggle.performClick();
        Device.idle();
        assertTrue(((CheckBox) Device.row(apps, 0).findViewById(R.id.check_box)).isChecked());
        assertTrue(boost.findViewById(R.id.optimize).isEnabled());
        boost.findViewById(R.id.optimize).performClick();
        // Both test packages end up killed. They are compared as sets, so the order of the kills
        // does not matter.
        assertEquals(Set.of("com.example.running", "com.example.other"),
                new HashSet<>(Device.KillRecorder.killed));
    }
}
