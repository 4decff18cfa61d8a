/*
 * Unlike the library's Section, this one has no footer, state rows or visibility switch, so its
 * total counts only header and items.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sectioned RecyclerView adapter library (not served): one section, an optional
 * header row and its item rows, laid out by SectionedRecyclerViewAdapter.
 */
public abstract class Section {
    private final Integer itemResourceId;
    private final Integer headerResourceId;

    public Section(SectionParameters parameters) {
        this.itemResourceId = parameters.itemResourceId;
        this.headerResourceId = parameters.headerResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    boolean hasHeader() {
        return headerResourceId != null;
    }

    int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    int getHeaderResourceId() {
        return headerResourceId;
    }

    int getItemResourceId() {
        return itemResourceId;
    }
}
