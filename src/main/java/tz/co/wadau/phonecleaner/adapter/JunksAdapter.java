/*
 * Section of a sectioned RecyclerView that lists junk items, each with a name, formatted size,
 * drawable and checkbox, under a header label. Every junk item starts selected. Each checkbox
 * click toggles the item in the selection list and then notifies OnJunkSelectedListener. The
 * context must implement that listener or the constructor throws. A null or empty label collapses
 * the header to zero height.
 */
package tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.model.Junk;

public class JunksAdapter extends Section {
    public final static String TAG = JunksAdapter.class.getSimpleName();

    // Members
    private List<Junk> junks;
    private List<Junk> selectedJunks = new ArrayList<>();
    private Context context;
    private OnJunkSelectedListener onJunkSelectedListener;
    PackageManager packageManager;
    String label;

    public JunksAdapter(Context context, String label, List<Junk> junks) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.list_item_junk)
                .headerResourceId(R.layout.list_title)
                .build());
        this.label = label;
        this.junks = junks;
        this.context = context;
        // All junk items start selected, so a new section shows every box checked.
        this.selectedJunks.addAll(junks);
        packageManager = context.getPackageManager();
        // The context is the only listener source, and a context that does not implement it aborts
        // construction.
        if (context instanceof OnJunkSelectedListener) {
            onJunkSelectedListener = (OnJunkSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnJunkSelectedListener");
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
        private TextView appName, junkSize;
        private AppCompatImageView appIcon;
        private MaterialCheckBox checkBox;

        AppsViewHolder(View view) {
            super(view);

            // Find Views
            appName = view.findViewById(R.id.app_name);
            appIcon = view.findViewById(R.id.app_icon);
            junkSize = view.findViewById(R.id.text_junk_size);
            checkBox = view.findViewById(R.id.check_box);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        // TextUtils.isEmpty treats null and "" alike, so both collapse the header to zero height
        // with no margins.
        if (TextUtils.isEmpty(label)) {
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
        // position is the index within this section's junks list.
        final Junk junk = junks.get(position);
        itemHolder.appName.setText(junk.getName());
        itemHolder.junkSize.setText(Formatter.formatShortFileSize(context, junk.getSize()));
        // The icon comes straight from the Junk model, so no package lookup happens at bind time.
        itemHolder.appIcon.setImageDrawable(junk.getDrawable());
        // Checked state is reapplied on every bind because holders are recycled across rows.
        if (selectedJunks.contains(junk)) {
            itemHolder.checkBox.setChecked(true);
        } else {
            itemHolder.checkBox.setChecked(false);
        }

        // Membership is toggled before junkSelected, so the listener sees the updated selection.
        itemHolder.checkBox.setOnClickListener(view -> {
            if (selectedJunks.contains(junk)) {
                selectedJunks.remove(junk);
            } else {
                selectedJunks.add(junk);
            }
            junkSelected(junk);
        });
    }

    @Override
    public int getContentItemsTotal() {
        return junks.size();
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
     * Returns the live selection list, so later toggles show through it and changes made by
     * callers alter the adapter's selection.
     */
    public List<Junk> getSelectedJunks() {
        return selectedJunks;
    }

    public void junkSelected(Junk junk) {
        if (onJunkSelectedListener != null)
            onJunkSelectedListener.onJunkSelectedListener(junk);
    }

    public interface OnJunkSelectedListener {
        void onJunkSelectedListener(Junk junk);
    }

}
