/*
 * RecyclerView adapter that shows each ApplicationInfo with its label, icon and a checkbox, and
 * keeps a separate selection list that starts out holding every app. The constructor requires the
 * context to implement OnAppSelectedListener and throws otherwise. Each checkbox click toggles the
 * app in the selection and then notifies that listener. checkAll and unCheckAll reset the
 * selection and redraw every row.
 */
package tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.R;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsViewHolder> {
    public final static String TAG = AppsAdapter.class.getSimpleName();

    // Members
    private List<ApplicationInfo> apps, selectedApps = new ArrayList<>();
    private Context context;
    private OnAppSelectedListener onAppSelectedListener;
    PackageManager packageManager;

    public AppsAdapter(Context context, List<ApplicationInfo> apps) {
        this.apps = apps;
        this.context = context;
        // Every app starts selected, so a fresh list shows all boxes checked.
        this.selectedApps.addAll(apps);
        this.packageManager = context.getPackageManager();
        // The context is the only listener source, and a context that does not implement the
        // interface aborts construction.
        if (context instanceof OnAppSelectedListener) {
            onAppSelectedListener = (OnAppSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAppSelectedListener");
        }
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private AppCompatImageView appIcon;
        private MaterialCheckBox checkBox;

        AppsViewHolder(View view) {
            super(view);

            // Find Views
            appName = view.findViewById(R.id.app_name);
            appIcon = view.findViewById(R.id.app_icon);
            checkBox = view.findViewById(R.id.check_box);
        }
    }

    @Override
    public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false);
        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppsViewHolder holder, int position) {
        ApplicationInfo app = apps.get(holder.getAdapterPosition());
        holder.appName.setText(packageManager.getApplicationLabel(app));
        holder.appIcon.setImageDrawable(packageManager.getApplicationIcon(app));
        // Checked state is reapplied on every bind because recycled holders keep the previous
        // row's checkbox state.
        if (selectedApps.contains(app)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Selection is changed before the listener runs, so the listener sees the updated list.
        holder.checkBox.setOnClickListener(view -> {
            if (selectedApps.contains(app)) {
                selectedApps.remove(app);
            } else {
                selectedApps.add(app);
            }
            appSelected(app);
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Returns the live list, so callers see later changes and any change they make alters the
     * adapter's selection.
     */
    public List<ApplicationInfo> getSelectedApps() {
        return selectedApps;
    }

    public void checkAll() {
        selectedApps.clear();
        selectedApps.addAll(apps);
        // Rebinding is what makes visible checkboxes follow the reset selection.
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        selectedApps.clear();
        notifyDataSetChanged();
    }

    public void appSelected(ApplicationInfo app) {
        if (onAppSelectedListener != null)
            onAppSelectedListener.onAppSelectedListener(app);
    }

    public interface OnAppSelectedListener {
        void onAppSelectedListener(ApplicationInfo app);
    }

}
