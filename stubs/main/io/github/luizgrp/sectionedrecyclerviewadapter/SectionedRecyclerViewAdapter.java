/*
 * Each section gets just two view types here, header 2i and items 2i+1, where the library reserves
 * more per section for footer and state rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sectioned RecyclerView adapter library (not served): one RecyclerView adapter
 * over several sections, each a header row followed by its items.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // A view type is the section's index times two, plus one for item rows.
    private final List<Section> sections = new ArrayList<>();

    /**
     * This returns nothing, unlike the library's addSection, which returns a generated key.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    public int getSectionCount() {
        return sections.size();
    }

    public Section getSection(int index) {
        return sections.get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (position < section.getSectionItemsTotal()) {
                return i * 2 + (section.hasHeader() && position == 0 ? 0 : 1);
            }
            position -= section.getSectionItemsTotal();
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int sectionIndex = getItemViewType(position) / 2;
        for (int i = 0; i < sectionIndex; i++) {
            position -= sections.get(i).getSectionItemsTotal();
        }
        Section section = sections.get(sectionIndex);
        if (section.hasHeader() && position == 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, section.hasHeader() ? position - 1 : position);
        }
    }
}
