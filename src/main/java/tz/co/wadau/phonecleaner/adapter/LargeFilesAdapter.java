/*
 * Binds a list of Junk entries to a RecyclerView in one of two layouts, fixed by fileType for the
 * whole adapter: a picture grid for types 5 and 6, rows with name and folder for the rest. Checked
 * entries live in selectedJunks, which onBindViewHolder reads to restore each box, checkbox clicks
 * toggle, checkAll and unCheckAll reset, and getSelectedJunks hands out. The context must
 * implement OnJunkSelectedListener, and it hears of each tap.
 */
package tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.model.Junk;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;
import tz.co.wadau.phonecleaner.utils.Icon;
import tz.co.wadau.phonecleaner.utils.Icons;

/**
 * Large files of one type: images (5) and videos (6) as grid cells showing the picture, every
 * other type as rows. Nothing is selected at first.
 */
public class LargeFilesAdapter extends RecyclerView.Adapter<LargeFilesAdapter.FileViewHolder> {
    public final static String TAG = LargeFilesAdapter.class.getSimpleName();

    // Members
    private List<Junk> junks, selectedJunks = new ArrayList<>();
    private Context context;
    private int fileType;
    private OnJunkSelectedListener onJunkSelectedListener;

    /**
     * Failing here, rather than on the first tap, makes a host that lacks the interface crash at
     * once. The junks list is stored as passed, not copied.
     */
    public LargeFilesAdapter(Context context, List<Junk> junks, int fileType) {
        this.context = context;
        this.junks = junks;
        this.fileType = fileType;
        if (context instanceof OnJunkSelectedListener) {
            onJunkSelectedListener = (OnJunkSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnJunkSelectedListener");
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView fileName, fileSize, filePath;
        private AppCompatImageView fileIcon;
        private MaterialCheckBox checkBox;

        FileViewHolder(View view) {
            super(view);

            // Grid cells have no name or folder.
            fileName = view.findViewById(R.id.app_name);
            fileSize = view.findViewById(R.id.file_size);
            filePath = view.findViewById(R.id.file_path);
            fileIcon = view.findViewById(R.id.app_icon);
            checkBox = view.findViewById(R.id.check_box);
        }
    }

    private boolean isGrid() {
        return fileType == 5 || fileType == 6;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every item of one adapter shares the same fileType.
        int layout = isGrid() ? R.layout.grid_item_large_file : R.layout.list_item_duplicate_file;
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        final Junk junk = junks.get(position);
        String path = junk.getPath();
        holder.fileSize.setText(Formatter.formatShortFileSize(context, junk.getSize()));
        if (!isGrid()) {
            holder.fileName.setText(junk.getName());
            holder.filePath.setText(new File(path).getParent());
        }

        // Only videos (type 6) look up a thumbnail path; every other type uses the file itself as
        // the picture.
        String picture = fileType == 6 ? CleanerUtils.getVideoThumbnailPath(context, path) : path;
        // A null or empty thumbnail path falls through to the icon branches, so a video without
        // one, say clip.mp4, gets ic_file_video.
        if (isGrid() && !TextUtils.isEmpty(picture)) {
            // Picasso shows the empty-image drawable while loading and the extension icon if
            // loading fails; resize with centerCrop fills a 200 by 200 square.
            Picasso.get()
                    .load(new File(picture))
                    .resize(200, 200)
                    .placeholder(R.drawable.ic_action_empty_image)
                    .error(Icons.getIconDrawableId(path))
                    .centerCrop()
                    .into(holder.fileIcon);
        } else if (path.toLowerCase().endsWith(".apk")) {
            new Icon.SetApkIcon(context, holder.fileIcon, path).execute();
        } else {
            holder.fileIcon.setImageResource(Icons.getIconDrawableId(path));
        }

        // Recycled holders keep the previous item's check, so the state is set from selectedJunks
        // on every bind.
        holder.checkBox.setChecked(selectedJunks.contains(junk));
        holder.checkBox.setOnClickListener(view -> {
            // Junk does not override equals, so contains and remove match by identity: another
            // Junk object for the same path counts as a separate entry.
            if (selectedJunks.contains(junk)) {
                selectedJunks.remove(junk);
            } else {
                selectedJunks.add(junk);
            }
            if (onJunkSelectedListener != null)
                onJunkSelectedListener.onJunkSelectedListener(junk);
        });
    }

    @Override
    public int getItemCount() {
        return junks.size();
    }

    /**
     * Returns the live list.
     */
    public List<Junk> getSelectedJunks() {
        return selectedJunks;
    }

    /**
     * Fills the selection without calling the listener, so the host has to read getSelectedJunks
     * to see it; notifyDataSetChanged rebinds every row so each box shows checked.
     */
    public void checkAll() {
        selectedJunks.clear();
        selectedJunks.addAll(junks);
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        selectedJunks.clear();
        notifyDataSetChanged();
    }

    public interface OnJunkSelectedListener {
        void onJunkSelectedListener(Junk junk);
    }
}
