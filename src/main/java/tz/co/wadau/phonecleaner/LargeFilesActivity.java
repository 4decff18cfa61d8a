/*
 * Lists the largest files of one type, chosen by the FILE_TYPE extra, and deletes the selected
 * ones after confirmation. setUpLargeFilesList uses a three-column grid for types 5 and 6 and a
 * vertical list otherwise. It then runs ListLargeFiles, which queries MediaStoreFiles with
 * LARGE_FILES_LIST_SIZE and builds the adapter in the background. The select-all checkbox and
 * per-item selection callbacks both refresh the button's size label. Item callbacks also sync the
 * checkbox from the selection count. Deleting hides the button, starts the progress animation and
 * passes the selection to CleanerUtils.cleanJunkFiles.
 */
package tz.co.wadau.phonecleaner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.adapter.LargeFilesAdapter;
import tz.co.wadau.phonecleaner.model.Junk;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;
import tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

public class LargeFilesActivity extends AppCompatActivity implements LargeFilesAdapter.OnJunkSelectedListener {

    ExtendedFloatingActionButton buttonClean;
    ConstraintLayout cleaningProgress;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    MaterialCheckBox toggleCheck;
    LargeFilesAdapter largeFilesAdapter;
    /**
     * Replaced by the background query; setupCheckbox compares the selection count against its
     * size.
     */
    List<Junk> junks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_large_files);
        cleaningProgress = findViewById(R.id.cleaning_progress);
        buttonClean = findViewById(R.id.button_clean);
        toggleCheck = findViewById(R.id.toggle_check);
        progressBar = findViewById(R.id.progress_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggleCheck.setOnCheckedChangeListener(checkedChangeListener);
        setUpLargeFilesList();
    }

    @Override
    public void onJunkSelectedListener(Junk junk) {
        setupCheckbox();
        buttonClean.setText(getString(R.string.clean_format, Formatter.formatShortFileSize(this, getTotalSelectedJunkSize())));
    }

    /**
     * With 10 files, 0 selected unchecks and 10 selected checks, while 4 selected leaves the box
     * as it was. A state change fires checkedChangeListener, which runs unCheckAll or checkAll on
     * the adapter.
     */
    public void setupCheckbox() {
        // updates the checkbox checked state
        int selected = getSelectedJunks().size();
        if (selected == 0) {
            toggleCheck.setChecked(false);
        } else if (selected == junks.size()) {
            toggleCheck.setChecked(true);
        }
    }

    public long getTotalSelectedJunkSize() {
        // get the sum of each junk selected
        long junkSize = 0;
        for (Junk junk : getSelectedJunks()) {
            junkSize = junkSize + junk.getSize();
        }
        return junkSize;
    }


    /**
     * The adapter is null until ListLargeFiles finishes, so an early toggle changes nothing. The
     * label is still refreshed and then shows a total of zero.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, isChecked) -> {
        if (isChecked) {
            if (largeFilesAdapter != null) {
                largeFilesAdapter.checkAll();
            }
        } else {
            if (largeFilesAdapter != null) {
                largeFilesAdapter.unCheckAll();
            }
        }
        // update the text button with size of selected junks
        buttonClean.setText(getString(R.string.clean_format, Formatter.formatShortFileSize(this, getTotalSelectedJunkSize())));
    };

    private void setUpLargeFilesList() {
        Intent intent = getIntent();
        // Without the extra, fileType is 0 and no layout manager, query or button click handler is
        // set up.
        int fileType = intent.getIntExtra(DeepCleanActivity.FILE_TYPE, 0);
        if (fileType != 0) {
            // setup the recycler and button
            float scale = getResources().getDisplayMetrics().density;
            switch (fileType) {
                case 5: // images
                case 6: // videos
                    recyclerView.setPadding((int) (4 * scale), 0, 0, 0);
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
                    break;
                default:
                    // List layouts also move the select-all checkbox 8 dp in from the end edge.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) toggleCheck.getLayoutParams();
                    params.setMarginEnd((int) (8 * scale));
                    toggleCheck.setLayoutParams(params);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    break;
            }
            // set up the files and adapter
            new ListLargeFiles(fileType).execute();
            // clicking the button will delete Junk
            buttonClean.setOnClickListener(view -> {
                // ask for confirmation
                showDeleteConfirmDialog();

            });
        }
    }

    /**
     * Returns an empty list before the adapter exists, which makes every total zero.
     */
    private List<Junk> getSelectedJunks() {
        List<Junk> selectedJunks = new ArrayList<>();
        if (largeFilesAdapter != null) {
            selectedJunks.addAll(largeFilesAdapter.getSelectedJunks());
        }
        return selectedJunks;
    }

    private void showDeleteConfirmDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.permanently_delete_files)
                .setMessage(R.string.once_deleted_cannot_recover)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, ((dialogInterface, i) -> {
                    // Hidden before deletion starts, so the selection cannot be submitted a second
                    // time.
                    buttonClean.setVisibility(View.GONE); // hide delete button
                    CleanerUtils.setProgressAnimation(this, cleaningProgress);
                    // delete files
                    CleanerUtils.cleanJunkFiles(this, getSelectedJunks());
                }))
                .show();
    }

    public class ListLargeFiles extends AsyncTask<Void, Void, Void> {
        private int fileType;

        public ListLargeFiles(int fileType) {
            this.fileType = fileType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Types 5 to 9 each map to one MediaStoreFiles query. Any other non-zero type keeps
            // the empty initial list, and the adapter is built over it.
            switch (fileType) {
                case 7:
                    junks = MediaStoreFiles.getLargeAudios(LargeFilesActivity.this, DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 8:
                    junks = MediaStoreFiles.getLargeDocuments(LargeFilesActivity.this, DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 9:
                    junks = MediaStoreFiles.getLargeOtherFiles(LargeFilesActivity.this, DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 5:
                    junks = MediaStoreFiles.getLargeImages(LargeFilesActivity.this, DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 6:
                    junks = MediaStoreFiles.getLargeVideos(LargeFilesActivity.this, DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
            }
            // Created on the background thread; onPostExecute hands it to the RecyclerView on the
            // main thread.
            largeFilesAdapter = new LargeFilesAdapter(LargeFilesActivity.this, junks, fileType);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE); // hide progress bar
            recyclerView.setAdapter(largeFilesAdapter); // setup adapter
        }
    }
}
