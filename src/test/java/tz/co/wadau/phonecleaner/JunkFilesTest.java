/*
 * Checks the junk-files screen under Robolectric. Setup plants one item of each junk kind plus
 * used memory, then opens the screen from the dashboard. The tests read the found total, the list
 * rows and the clean button. Device.KillRecorder is installed as a shadow, and its static killed
 * list is emptied in setup, so each test sees only the apps killed during that test. Cleaning is
 * started by clicking the button and is checked by file existence and by that list.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore.Files.FileColumns;
import android.text.format.Formatter;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.KillRecorder.class)
public class JunkFilesTest {
    /**
     * Kept as fields so the cleaning test can check, after the click, that each planted item is
     * gone.
     */
    private File cache, thumbnail, apk;
    private JunkFilesActivity junk;

    /** An app cache, a gallery thumbnail, an obsolete APK and 1 MB of used memory. */
    @Before
    public void openJunkFiles() throws Exception {
        Device.setFigures();
        Device.setMemory(2_000_000, 1_000_000);
        Device.installApps();
        Device.KillRecorder.killed.clear();
        String ownCache = Device.context().getExternalCacheDir().getPath();
        // Replacing the app's own package name in its external cache path with com.example.running
        // gives the sibling cache directory of that package, which gets a 400-byte file.
        cache = new File(ownCache.replace(Device.context().getPackageName(), "com.example.running"), "c.tmp");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[400]);
        thumbnail = Device.file("DCIM/.thumbnails/t1.jpg", 700, 1);
        apk = Device.file("Download/old.apk", 0, 0);
        // The app's own built package serves as the obsolete APK, so the file is a real archive.
        // Its length is read back into the expected totals rather than fixed.
        Files.copy(Paths.get("target/phonecleaner.apk"), apk.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Device.storage().addThumbnail(thumbnail).add(apk, FileColumns.MEDIA_TYPE_NONE);

        junk = Device.open(Device.launch(), R.id.junk_files, JunkFilesActivity.class);
        // The screen's figures are read only after Device.finishBackground() returns, since the
        // scan fills them in.
        Device.finishBackground();
    }

    @Test
    public void listsTheJunkAndCleaningDeletesItAndKillsApps() throws Exception {
        // The expected total is used memory plus every planted file: 1,000,000 + 400 + 700 + the
        // APK's length, formatted as the screen formats it. The number and its unit sit in two
        // views, so they are joined here with a space.
        String total = Formatter.formatShortFileSize(junk, 1_000_000 + 400 + 700 + apk.length());
        assertEquals(total, Device.text(junk, R.id.junks_found) + " " + Device.text(junk, R.id.junk_found_unit));
        assertEquals(junk.getString(R.string.clean_format, total), Device.text(junk, R.id.optimize));
        // Four sections of one entry each, each with its header row.
        assertEquals(8, ((RecyclerView) junk.findViewById(R.id.recycler_apps)).getAdapter().getItemCount());

        junk.findViewById(R.id.optimize).performClick();
        Device.finishBackground();

        assertFalse(cache.getParentFile().exists());
        assertFalse(thumbnail.getParentFile().exists());
        assertFalse(apk.exists());
        assertEquals(List.of("com.example.running"), Device.KillRecorder.killed);
        assertTrue(junk.findViewById(R.id.cleaning_progress).getZ() > junk.findViewById(R.id.optimize).getZ());
    }

    @Test
    public void cleanButtonShowsTheSelectedSizeAndIsOffAtZero() {
        RecyclerView rows = junk.findViewById(R.id.recycler_apps);
        // Positions 1, 3, 5 and 7 are the entry rows between the headers at 0, 2, 4 and 6.
        // Clicking each one clears the default selection and leaves nothing selected.
        for (int position : new int[]{1, 3, 5, 7}) {
            Device.row(rows, position).findViewById(R.id.check_box).performClick();
        }
        assertFalse(junk.findViewById(R.id.optimize).isEnabled());
        assertEquals(junk.getString(R.string.clean_format, "0 B"), Device.text(junk, R.id.optimize));

        // Selecting row 5 alone brings back 400 bytes, so that row is the 400-byte cache file.
        Device.row(rows, 5).findViewById(R.id.check_box).performClick();
        assertTrue(junk.findViewById(R.id.optimize).isEnabled());
        assertEquals(junk.getString(R.string.clean_format, "400 B"), Device.text(junk, R.id.optimize));
    }

    @Test
    public void cleanButtonIsOffWhileTheScanRuns() throws Exception {
        CountDownLatch scanHeld = new CountDownLatch(1);
        // The latch keeps this task waiting on Device.BACKGROUND until countDown. The test relies
        // on that to hold the new screen mid-scan while the button is checked.
        Device.BACKGROUND.submit(() -> { scanHeld.await(); return null; });
        JunkFilesActivity scanning = Robolectric.setupActivity(JunkFilesActivity.class);
        assertFalse(scanning.findViewById(R.id.optimize).isEnabled());

        scanHeld.countDown();
        Device.finishBackground();
        assertTrue(scanning.findViewById(R.id.optimize).isEnabled());
    }

    @Test
    @Config(qualifiers = "de")
    public void aSizeWithADecimalCommaSplitsIntoNumberAndUnit() {
        String total = Formatter.formatShortFileSize(junk, 1_000_000 + 400 + 700 + apk.length());
        assertEquals(total, Device.text(junk, R.id.junks_found) + " " + Device.text(junk, R.id.junk_found_unit));
    }
}
