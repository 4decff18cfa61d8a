/*
 * Finds files with identical content and lets the user select copies and delete them.
 * FindDublicateFiles runs findDublicateFiles on a worker thread. That pass takes the file list
 * from MediaStoreFiles, keeps files that share a size with another file, and then byte-compares
 * them into groups. When the scan ends or is cancelled, closeScanProgressListDublicates shows
 * either the empty state or one adapter section per group. Selection changes from the sections and
 * the select-all checkbox go through setCleanButton, which totals the selected sizes. The delete
 * dialog passes the selection to CleanerUtils.
 */
package tz.co.wadau.phonecleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.ProgressIndicator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

import tz.co.wadau.phonecleaner.adapter.DuplicateFilesAdapter;
import tz.co.wadau.phonecleaner.model.Duplicate;
import tz.co.wadau.phonecleaner.repository.DublicateRepository;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;
import tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

/**
 * Receives selection and click callbacks from each DuplicateFilesAdapter section.
 */
public class DuplicateFilesActivity extends FilePermissionsActivity
		implements DuplicateFilesAdapter.OnDublicateFileSelectedListener,
		DuplicateFilesAdapter.OnDublicateFileClickedListener {
	public static final String TAG = DuplicateFilesActivity.class.getSimpleName();

	MaterialCheckBox toggleCheckBox;
	MaterialButton cancelButton;
	ExtendedFloatingActionButton cleanButton;
	ProgressIndicator progressIndicator;
	RecyclerView recyclerView;
	ConstraintLayout scanningProgress;
	ConstraintLayout cleaningProgress;
	ConstraintLayout emptyState;
	TextView textAllFiles;
	DublicateRepository repository;
	/**
	 * Built only in listDublicateFiles after a scan finds groups. Every method that reads or
	 * changes the selection needs it to exist.
	 */
	SectionedRecyclerViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dublicate_files);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressIndicator = findViewById(R.id.progressBar);
		scanningProgress = findViewById(R.id.scanning_progress);
		cancelButton = findViewById(R.id.cancel_button);
		cleanButton = findViewById(R.id.button_clean);
		recyclerView = findViewById(R.id.recycler_view);
		cleaningProgress = findViewById(R.id.cleaning_progress);
		emptyState = findViewById(R.id.empty_state);
		textAllFiles = findViewById(R.id.text_all_files);
		toggleCheckBox = findViewById(R.id.toggle_check);
		repository = new DublicateRepository(getApplication());

		// Without storage permission nothing starts here. The base class asks for permission in
		// onStart and recreates the activity once it is granted, so this branch then runs.
		if (hasPermissions(this, getRequiredPermissions())) {
			new FindDublicateFiles().execute();
			cleanButton.setOnClickListener(view -> showDeleteConfirmDialog());
			toggleCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	/**
	 * Select-all toggle. It applies the state to every section, then refreshes the clean button
	 * label.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = (button, isChecked) -> {
		if (isChecked) {
			checkAll();
		} else {
			unCheckAll();
		}
		// Calling this after unchecking can set the box to false again, but setChecked(false) on
		// an unchecked box fires no new event, so the calls do not loop.
		setCleanButton(cleanButton);
	};

	@Override
	public void onDublicateSelected(Duplicate dublicate) {
		setCleanButton(cleanButton);
	}

	@Override
	public void onDublicateFileClicked(Duplicate dublicate) {
		CleanerUtils.openFile(this, dublicate.getPath());
	}

	public class FindDublicateFiles extends AsyncTask<Void, Void, Void> {
		private List<List<Duplicate>> mDublicateFiles = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// cancel(true) interrupts the worker. The comparison loop also checks isCancelled
			// before each outer pass and stops early.
			cancelButton.setOnClickListener(view -> cancel(true));
		}

		@Override
		protected Void doInBackground(Void... voids) {
			mDublicateFiles = findDublicateFiles(this);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			closeScanProgressListDublicates(mDublicateFiles);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled scan still hides the scanning screen and lists whatever mDublicateFiles
			// holds at that point, which may be empty.
			closeScanProgressListDublicates(mDublicateFiles);
		}
	}

	/**
	 * Runs on the worker thread and takes the task so it can poll isCancelled. Each outer pass
	 * takes one same-size file and compares it against every file still in matchFiles. Matches go
	 * into one group, and matched files are then removed so they never join a second group.
	 */
	private List<List<Duplicate>> findDublicateFiles(FindDublicateFiles task) {
		long startTime = Calendar.getInstance().getTimeInMillis();
		List<Duplicate> allFiles = MediaStoreFiles.getAllFiles(
				this);
		Log.d(TAG, "All files " + allFiles.size());
		// Narrowing to files that share a size first keeps the costly content comparison off files
		// that cannot have a copy.
		List<Duplicate> sameSizeFiles = repository.filterSameSizeFiles(allFiles);
		// A working copy that shrinks as groups form, while sameSizeFiles keeps its indexes for
		// the outer loop.
		List<Duplicate> matchFiles = new ArrayList<>(sameSizeFiles);
		int nSize = sameSizeFiles.size();
		Log.d(TAG, "Found same size files " + nSize);
		List<List<Duplicate>> dublicateItems = new ArrayList<>();
		// Views can only be touched on the main thread, so progress updates are posted there.
		runOnUiThread(
				() -> progressIndicator.setMax(nSize)
		);
		for (int i = 0; i < nSize && !task.isCancelled(); i++) {
			// Copied into a local because the lambda needs an effectively final value. Progress
			// then runs 1 to nSize.
			int progress = i;
			runOnUiThread(
					() -> progressIndicator.setProgress(progress+1)
			);
			List<Duplicate> items = new ArrayList<>();
			for (int j = 0; j < matchFiles.size(); j++) {
				File sameSizeFile = new File(sameSizeFiles.get(i).getPath());
				File matchFile = new File(matchFiles.get(j).getPath());
				// Comparing lengths first is cheap and skips the full read for files whose sizes
				// differ.
				if (matchFiles.get(j) != null &&
						sameSizeFile.length() == matchFile.length()) {
					try {
						// The i-th file also matches itself if it is still in matchFiles, so a
						// real group always contains it plus at least one other file.
						if (FileUtils.contentEquals(sameSizeFile, matchFile)) {
							Duplicate dublicate = matchFiles.get(j);
							// Drops the storage root from the folder shown, so
							// "/storage/emulated/0/Download" becomes "/Download".
							dublicate.setParent(matchFile.getParent()
									.replaceAll("/storage/emulated/\\d", ""));
							items.add(dublicate);
							// Matched files are not compared again
							matchFiles.set(j, null);
						}
					} catch (Exception e) {
						// A file that cannot be read is skipped, and the scan goes on.
						e.printStackTrace();
					}
				}
			}
			// One item means the file matched only itself. A file already grouped in an earlier
			// pass finds no partners left and yields an empty list.
			if (items.size() > 1) {
				dublicateItems.add(items);
			}
			matchFiles.removeAll(Collections.singleton(null));
		}
		long endTime = Calendar.getInstance().getTimeInMillis();
		// Integer division, so 1999 ms logs as 1s.
		Log.d(TAG, "Took: " + (endTime - startTime) / 1000 + "s");

		return dublicateItems;
	}

	private void listDublicateFiles(List<List<Duplicate>> dublicateFiles) {
		adapter = new SectionedRecyclerViewAdapter();

		for (List<Duplicate> items : dublicateFiles) {
			// Only the first group gets null as this argument, and every later group gets an empty
			// string.
			if (dublicateFiles.indexOf(items) == 0) {
				adapter.addSection(new DuplicateFilesAdapter(
						this, null, items));
			} else {
				adapter.addSection(new DuplicateFilesAdapter(
						this, "", items));
			}
		}

		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		setCleanButton(cleanButton);
	}

	public boolean compareStream(File file1, File file2) throws IOException {
		FileInputStream fis1 = new FileInputStream(file1);
		FileInputStream fis2 = new FileInputStream(file2);
		byte[] buffer1 = new byte[4096]; // 4K buffer
		byte[] buffer2 = new byte[4096]; // 4K buffer
		boolean equals = false;
		for (int i = 0; (i * buffer1.length) < file1.length(); i++) {
			int r1 = fis1.read(buffer1, 0, buffer1.length);
			int r2 = fis2.read(buffer2, 0, buffer1.length);
			if (r1 == r2 && Arrays.equals(buffer1, buffer2)) {
				equals = true;
			} else {
				equals = false;
			}
			if (!equals) {
				break;
			}
		}
		fis1.close();
		fis2.close();
		return equals;
	}

	/**
	 * Adds up getSize over every selected item in all sections; it is zero when nothing is
	 * selected.
	 */
	public long getTotalSelectedDublicateFilesSize() {
		long totalSize = 0;
		List<Duplicate> selectedDuplicates = getSelectedDuplicates();
		for (Duplicate duplicate : selectedDuplicates) {
			totalSize += duplicate.getSize();
		}
		return totalSize;
	}

	/**
	 * Shows the selected total on the button, for example "Clean 12 MB". A total of zero disables
	 * the button and clears the select-all box.
	 */
	private void setCleanButton(ExtendedFloatingActionButton clean) {
		long selectedDublicatesSize = getTotalSelectedDublicateFilesSize();
		clean.setText(
				getString(R.string.clean_format,
						Formatter.formatShortFileSize(this,
								selectedDublicatesSize))
		);
		if (selectedDublicatesSize == 0) {
			toggleCheckBox.setChecked(false);
			clean.setEnabled(false);
		} else {
			clean.setEnabled(true);
		}
	}

	private void showDeleteConfirmDialog() {
		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.permanently_delete_files)
				.setMessage(R.string.once_deleted_cannot_recover)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete, (dialog, which) -> {
					// The button is hidden right away so the same selection cannot be submitted
					// twice while cleaning runs.
					cleanButton.setVisibility(View.GONE);
					CleanerUtils.setProgressAnimation(
							this, cleaningProgress);
					CleanerUtils.cleanDublicateFiles(
							this,
							getSelectedDuplicates());
				})
				.show();
	}

	private void closeScanProgressListDublicates(List<List<Duplicate>> dublicateFiles) {
		scanningProgress.setVisibility(View.GONE);
		// Any group found shows the list and its controls; no groups shows only the empty state.
		if (dublicateFiles.size() > 0) {
			emptyState.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			cleanButton.setVisibility(View.VISIBLE);
			textAllFiles.setVisibility(View.VISIBLE);
			toggleCheckBox.setVisibility(View.VISIBLE);
			listDublicateFiles(dublicateFiles);
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyState.setVisibility(View.VISIBLE);
			cleanButton.setVisibility(View.GONE);
			textAllFiles.setVisibility(View.GONE);
			toggleCheckBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the selection section by section, in group order.
	 */
	public List<Duplicate> getSelectedDuplicates() {
		int sectionsCount = adapter.getSectionCount();
		List<Duplicate> selectedDubs = new ArrayList<>();
		for (int i = 0; i < sectionsCount; i++) {
			DuplicateFilesAdapter sectionAdapter =
					(DuplicateFilesAdapter) adapter.getSection(i);
			selectedDubs.addAll(sectionAdapter.getSelectedDublicates());
		}
		return selectedDubs;
	}

	private void checkAll() {
		int sectionsCount = adapter.getSectionCount();
		for (int i = 0; i < sectionsCount; i++) {
			DuplicateFilesAdapter sectionAdapter =
					(DuplicateFilesAdapter) adapter.getSection(i);
			sectionAdapter.checkAll();
		}
		// One full refresh after all sections change, rather than one per section.
		adapter.notifyDataSetChanged();
	}

	private void unCheckAll() {
		int sectionsCount = adapter.getSectionCount();
		for (int i = 0; i < sectionsCount; i++) {
			DuplicateFilesAdapter sectionAdapter =
					(DuplicateFilesAdapter) adapter.getSection(i);
			sectionAdapter.unCheckAll();
		}
		adapter.notifyDataSetChanged();
	}
}
