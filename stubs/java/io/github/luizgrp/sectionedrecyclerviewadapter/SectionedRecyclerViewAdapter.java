/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter, which no package registry serves.
 * Own code, written from what this project calls; not the library's source.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter made of Sections, shown one after another in the order they were added.
 * Each section's view types are VIEW_TYPE_QTY wide: section index * VIEW_TYPE_QTY + the type
 * within the section.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    /**
     * There are three type slots per section here; the library reserves six (header, footer,
     * loaded, loading, failed, empty).
     */
    private static final int VIEW_TYPE_QTY = 3;

    private final ArrayList<Section> sections = new ArrayList<>();

    /** Adds section after the others; this project never looks a section up by its tag. */
    public void addSection(String tag, Section section) {
        // The tag is ignored and a repeat is appended; the library keys sections by tag, so
        // re-adding a tag replaces that section.
        sections.add(section);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) count += section.getSectionItemsTotal();
        return count;
    }

    /**
     * The type of the row at position within its section: VIEW_TYPE_HEADER or
     * VIEW_TYPE_ITEM_LOADED.
     */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        Section section = sections.get(at[0]);
        // Only header and loaded item types come out; there are no footer or state types.
        return at[0] * VIEW_TYPE_QTY + (section.hasHeader() && at[1] == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
    }

    /**
     * {section index, row within that section} of an adapter position.
     */
    private int[] locate(int position) {
        int index = 0;
        for (Section section : sections) {
            if (position < section.getSectionItemsTotal()) return new int[]{index, position};
            position -= section.getSectionItemsTotal();
            index++;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / VIEW_TYPE_QTY);
        boolean header = viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER;
        View view = LayoutInflater.from(parent.getContext()).inflate(section.layout(header), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section section = sections.get(at[0]);
        if (!section.hasHeader()) section.onBindItemViewHolder(holder, at[1]);
        else if (at[1] == 0) section.onBindHeaderViewHolder(holder);
        else section.onBindItemViewHolder(holder, at[1] - 1);
    }
}
