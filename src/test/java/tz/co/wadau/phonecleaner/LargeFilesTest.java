/*
 * Checks the deep-clean dashboard and its per-category large-file lists. Setup indexes seven files
 * of known sizes through Device.storage() and opens deep clean from the dashboard. The tests read
 * the category sizes, reopen screens after the index or an icon changes, and drive selection, the
 * clean button and the confirm step of a category list. Sizes are formatted in units of 1000
 * bytes, so 5000 bytes reads as "5.0 kB".
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LargeFilesTest {
    private File imageA, imageB;
    private DeepCleanActivity deepClean;

    @Before
    public void openDeepClean() throws Exception {
        Device.setFigures();
        imageA = Device.file("DCIM/a.jpg", 3000, 1);
        imageB = Device.file("DCIM/b.jpg", 2000, 2);
        // The app splits the three MEDIA_TYPE_NONE files, as the assertions show: report.pdf and
        // notes.txt count as documents (1200 + 800 = 2000 bytes), and data.bin counts as other
        // (900 bytes).
        Device.storage()
                .add(imageA, FileColumns.MEDIA_TYPE_IMAGE).add(imageB, FileColumns.MEDIA_TYPE_IMAGE)
                .add(Device.file("Movies/clip.mp4", 5000, 3), FileColumns.MEDIA_TYPE_VIDEO)
                .add(Device.file("Music/song.mp3", 1500, 4), FileColumns.MEDIA_TYPE_AUDIO)
                .add(Device.file("Documents/report.pdf", 1200, 5), FileColumns.MEDIA_TYPE_NONE)
                .add(Device.file("Documents/notes.txt", 800, 6), FileColumns.MEDIA_TYPE_NONE)
                .add(Device.file("Download/data.bin", 900, 7), FileColumns.MEDIA_TYPE_NONE);
        deepClean = Device.open(Device.launch(), R.id.large_files, DeepCleanActivity.class);
        Device.finishBackground();
    }

    @Test
    public void deepCleanShowsEachCategoryAndTheTotal() {
        // Images are a.jpg plus b.jpg: 3000 + 2000 = 5000 bytes.
        assertEquals("5.0 kB", Device.text(deepClean, R.id.image_files_size));
        assertEquals("5.0 kB", Device.text(deepClean, R.id.video_files_size));
        assertEquals("1.5 kB", Device.text(deepClean, R.id.audio_files_size));
        assertEquals("2.0 kB", Device.text(deepClean, R.id.document_files_size));
        assertEquals("900 B", Device.text(deepClean, R.id.other_files_size));
        // The total, 5000 + 5000 + 1500 + 2000 + 900 = 14,400 bytes, is shown as the number "14",
        // with its unit in a separate view.
        assertEquals("14", Device.text(deepClean, R.id.large_files_found));
        assertEquals("kB", Device.text(deepClean, R.id.large_files_found_unit));
    }

    @Test
    @Config(qualifiers = "de")
    public void aTotalWithADecimalCommaSplitsIntoNumberAndUnit() throws Exception {
        // Only the file on disk is removed and its index row stays, yet the total falls to 14,400
        // - 5000 = 9,400 bytes. So an indexed file that no longer exists adds nothing. A fresh
        // deep-clean screen is opened so the sums are taken again.
        new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").delete();
        DeepCleanActivity again = Device.open(Device.launch(), R.id.large_files, DeepCleanActivity.class);
        Device.finishBackground();
        // The German locale writes 9.4 with a decimal comma, which must still be split from "kB".
        assertEquals("9,4", Device.text(again, R.id.large_files_found));
        assertEquals("kB", Device.text(again, R.id.large_files_found_unit));
    }

    @Test
    public void anApkWhoseIconHasNoSizeStillShowsIt() throws Exception {
        File apk = Device.file("Download/app.apk", 0, 0);
        Files.copy(Paths.get("target/phonecleaner.apk"), apk.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Indexed after setup, so only screens opened from here on list it, which is why the
        // other-files list is opened afterwards.
        Device.index.add(apk, FileColumns.MEDIA_TYPE_NONE);
        // An icon with no size of its own, such as a plain colour.
        shadowOf(Device.context().getPackageManager())
                .setUnbadgedApplicationIcon(Device.context().getPackageName(), new ColorDrawable(Color.GREEN));
        LargeFilesActivity others = Device.open(deepClean, R.id.other_files, LargeFilesActivity.class);
        Device.finishBackground();
        ImageView icon = Device.row(others.findViewById(R.id.recycler_large_files), 0).findViewById(R.id.app_icon);
        // The drawable is asserted only after a second Device.finishBackground(), which follows
        // the row's lookup and binding.
        Device.finishBackground();
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void imagesShowAsAGridAndTheSelectedAreDeletedAfterConfirming() throws Exception {
        LargeFilesActivity images = Device.open(deepClean, R.id.image_files, LargeFilesActivity.class);
        Device.finishBackground();
        RecyclerView grid = images.findViewById(R.id.recycler_large_files);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        // Two rows, because only a.jpg and b.jpg are indexed as images.
        assertEquals(2, grid.getAdapter().getItemCount());

        // The select-all toggle picks both images, so the button shows 3000 + 2000 bytes as "5.0
        // kB".
        images.findViewById(R.id.toggle_check).performClick();
        assertEquals(images.getString(R.string.clean_format, "5.0 kB"), Device.text(images, R.id.button_clean));
        images.findViewById(R.id.button_clean).performClick();
        // Deletion waits for Device.confirm(), and the files are checked only after the
        // confirmation and the background work have finished.
        Device.confirm();
        Device.finishBackground();

        assertFalse(imageA.exists());
        assertFalse(imageB.exists());
    }

    @Test
    public void selectAllFollowsOnlyAFullOrEmptySelection() throws Exception {
        LargeFilesActivity documents = Device.open(deepClean, R.id.document_files, LargeFilesActivity.class);
        Device.finishBackground();
        RecyclerView rows = documents.findViewById(R.id.recycler_large_files);
        CheckBox toggle = documents.findViewById(R.id.toggle_check);

        // Row 0 is report.pdf, as the 1.2 kB on the button shows. Selecting one of the two rows
        // leaves the toggle unchecked.
        Device.row(rows, 0).findViewById(R.id.check_box).performClick();
        assertEquals(documents.getString(R.string.clean_format, "1.2 kB"), Device.text(documents, R.id.button_clean));
        assertFalse(toggle.isChecked());
        Device.row(rows, 1).findViewById(R.id.check_box).performClick();
        assertTrue(toggle.isChecked());
        // Dropping one row from a full selection keeps the toggle checked. Only the empty
        // selection that follows clears it and brings the button back to "0 B".
        Device.row(rows, 0).findViewById(R.id.check_box).performClick();
        assertTrue(toggle.isChecked());
        Device.row(rows, 1).findViewById(R.id.check_box).performClick();
        assertFalse(toggle.isChecked());
        assertEquals(documents.getString(R.string.clean_format, "0 B"), Device.text(documents, R.id.button_clean));
    }
}
