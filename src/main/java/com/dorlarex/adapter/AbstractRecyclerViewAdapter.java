/*
 * A RecyclerView adapter backed by a list: the item count comes from the list, setData swaps the
 * whole list and refreshes everything, and remove takes out one item with a single-row notify. The
 * nested holder caches view lookups by id for each row.
 */
package com.dorlarex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list of T; subclasses create and bind the holders.
 */
public abstract class AbstractRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected ArrayList<T> data = new ArrayList<T>();

    protected AbstractRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public ArrayList<T> getItems() {
        // Returns the live list, not a copy; changes made to it need a notify call before the
        // RecyclerView shows them.
        return data;
    }

    public void setData(ArrayList<T> list) {
        // A null list becomes an empty list. Any other list is kept by reference, so the caller
        // shares it with the adapter.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // indexOf compares with equals, so only the first equal item is removed, and the call does
        // nothing when no item is equal.
        int position = data.indexOf(item);
        if (position >= 0) {
            data.remove(position);
            // A single-row notify lets the RecyclerView animate the removal instead of rebinding
            // every row.
            notifyItemRemoved(position);
        }
    }

    /** Holder of a row whose views are looked up by id. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            // The first call for an id runs findViewById and caches the result. Later calls with
            // that id reuse the cached view.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
