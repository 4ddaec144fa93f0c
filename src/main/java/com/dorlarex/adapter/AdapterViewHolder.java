/*
 * Caches one row's child views by id in a SparseArray, so each id is looked up once for each row.
 * getView casts the result to whatever type the caller asks for.
 */
package com.dorlarex.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holder of a list row (kept as the row's tag): finds the row's views by id once and keeps them.
 */
public class AdapterViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    public AdapterViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment.
        return (V) view;
    }
}
