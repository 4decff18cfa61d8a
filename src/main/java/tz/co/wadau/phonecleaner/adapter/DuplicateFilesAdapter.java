/*
 * One section of a sectioned RecyclerView that shows a group of duplicate files under an optional
 * header. Each row shows the file's name, size and parent folder, plus a thumbnail for images or a
 * type icon otherwise. By default every copy except the first is selected, so one copy is kept
 * unless the user changes the selection. Checkbox clicks toggle a copy in the selection and notify
 * OnDublicateFileSelectedListener, and row clicks notify OnDublicateFileClickedListener. The
 * context must implement both interfaces or the constructor throws.
 */
package tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.model.Duplicate;
import tz.co.wadau.phonecleaner.utils.Icons;

public class DuplicateFilesAdapter extends Section {
    public final static String TAG = DuplicateFilesAdapter.class.getSimpleName();

    // Members
    private List<Duplicate> duplicates, selectedDublicates = new ArrayList<>();
    private Context context;
    private OnDublicateFileSelectedListener onDublicateFileSelectedListener;
    private OnDublicateFileClickedListener onDublicateFileClickedListener;
    PackageManager packageManager;
    private float density;
    String label;

    public DuplicateFilesAdapter(Context context, String label, List<Duplicate> duplicates) {
        // Item and header layouts come from these resource ids; the library inflates them and
        // hands the views to getItemViewHolder and getHeaderViewHolder.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.list_item_duplicate_file)
                .headerResourceId(R.layout.list_title_duplicate_files)
                .build());

        // All copies except the first are selected by default
        List<Duplicate> selected = new ArrayList<>(duplicates);
        // Needs at least one duplicate, since remove(0) on an empty list throws
        // IndexOutOfBoundsException; e.g. copies [a, b, c] start with [b, c] selected.
        selected.remove(0);

        this.label = label;
        this.duplicates = duplicates;
        this.context = context;
        this.selectedDublicates.addAll(selected);
        packageManager = context.getPackageManager();
        // Screen density converts the 6 dp icon padding to pixels in onBindItemViewHolder.
        this.density = context.getResources().getDisplayMetrics().density;
        if (context instanceof OnDublicateFileSelectedListener) {
            onDublicateFileSelectedListener = (OnDublicateFileSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDublicateFileSelectedListener");
        }
        if (context instanceof OnDublicateFileClickedListener) {
            onDublicateFileClickedListener = (OnDublicateFileClickedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDublicateFileClickedListener");
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        HeaderViewHolder(View rootView) {
            super(rootView);
            this.label = rootView.findViewById(R.id.text_app_junk);
        }
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder {
        private TextView appName, fileSize, filePath;
        private AppCompatImageView appIcon;
        private MaterialCheckBox checkBox;
        private ConstraintLayout container;

        AppsViewHolder(View view) {
            super(view);

            // Find Views
            appName = view.findViewById(R.id.app_name);
            appIcon = view.findViewById(R.id.app_icon);
            fileSize = view.findViewById(R.id.file_size);
            filePath = view.findViewById(R.id.file_path);
            checkBox = view.findViewById(R.id.check_box);
            container = view.findViewById(R.id.container);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        // Only a null label collapses the header to zero height with no margins; an empty string
        // still keeps the header's space and sets blank text.
        if (label == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            params.setMargins(0, 0, 0, 0);
            viewHolder.label.setLayoutParams(params);
        } else {
            viewHolder.label.setText(label);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppsViewHolder itemHolder = (AppsViewHolder) holder;
        // position is the index within this section, not within the whole RecyclerView.
        final Duplicate duplicate = duplicates.get(position);
        itemHolder.appName.setText(duplicate.getName());
        itemHolder.fileSize.setText(Formatter.formatShortFileSize(context, duplicate.getSize()));
        itemHolder.filePath.setText(duplicate.getParent());
        // Reset first because a reused holder may still carry the padding from a non-image row.
        itemHolder.appIcon.setPadding(0, 0, 0, 0);

        if (Icons.isImage(duplicate.getPath())) {
            // Image files get a 100x100 centre-cropped thumbnail loaded from disk, with the
            // empty-image drawable shown while loading and on failure.
            Picasso.get()
                    .load(new File(duplicate.getPath()))
                    .resize(100, 100)
                    .placeholder(R.drawable.ic_action_empty_image)
                    .error(R.drawable.ic_action_empty_image)
                    .centerCrop()
                    .into(itemHolder.appIcon);
        } else {
            itemHolder.appIcon.setImageResource(Icons.getIconDrawableId(duplicate.getPath()));
            // Non-image icons get 6 dp of padding on each side, e.g. 12 px at density 2.0.
            itemHolder.appIcon.setPadding((int) (6.0f * density), (int) (6.0f * density), (int) (6.0f * density), (int) (6.0f * density));
        }
        // Reapplied on every bind so recycled rows show this item's selection.
        if (selectedDublicates.contains(duplicate)) {
            itemHolder.checkBox.setChecked(true);
        } else {
            itemHolder.checkBox.setChecked(false);
        }

        // Toggles membership first, then notifies, so the listener sees the new selection.
        itemHolder.checkBox.setOnClickListener(view -> {
            if (selectedDublicates.contains(duplicate)) {
                selectedDublicates.remove(duplicate);
            } else {
                selectedDublicates.add(duplicate);
            }
            dublicateSelected(duplicate);
        });
        // Tapping the row outside the checkbox reports a click without changing the selection.
        itemHolder.container.setOnClickListener(view -> dublicateClicked(duplicate));
    }

    @Override
    public int getContentItemsTotal() {
        return duplicates.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new AppsViewHolder(view);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Duplicate> getSelectedDublicates() {
        return selectedDublicates;
    }

    public void dublicateSelected(Duplicate duplicate) {
        if (onDublicateFileSelectedListener != null)
            onDublicateFileSelectedListener.onDublicateSelected(duplicate);
    }

    public void dublicateClicked(Duplicate duplicate) {
        if (onDublicateFileClickedListener != null)
            onDublicateFileClickedListener.onDublicateFileClicked(duplicate);
    }

    /**
     * Restores the constructor's rule of all copies but the first; nothing here notifies the view,
     * so visible checkboxes change only when rows are rebound.
     */
    public void checkAll() {
        List<Duplicate> selected = new ArrayList<>(duplicates);
        // Like the constructor, this throws on an empty duplicates list.
        selected.remove(0);
        selectedDublicates.clear();
        selectedDublicates.addAll(selected);
    }

    public void unCheckAll() {
        // Leaves every copy unselected, including the first; like checkAll, it does not redraw
        // rows.
        selectedDublicates.clear();
    }

    public interface OnDublicateFileSelectedListener {
        void onDublicateSelected(Duplicate duplicate);
    }

    public interface OnDublicateFileClickedListener {
        void onDublicateFileClicked(Duplicate duplicate);
    }
}
