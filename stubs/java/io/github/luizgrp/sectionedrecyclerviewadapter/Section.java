/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter, which no package registry serves.
 * Own code, written from what this project calls; not the library's source.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One block of a SectionedRecyclerViewAdapter: an optional header row followed by its items.
 */
public abstract class Section {
    private final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    final int layout(boolean header) {
        return header ? parameters.headerResourceId : parameters.itemResourceId;
    }

    final boolean hasHeader() {
        return parameters.headerResourceId != 0;
    }

    /**
     * Rows this section takes: its items plus the header, if any.
     */
    final int getSectionItemsTotal() {
        // Counts items and header only; the library also counts a footer and, unless loaded, one
        // state row in place of the items.
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
