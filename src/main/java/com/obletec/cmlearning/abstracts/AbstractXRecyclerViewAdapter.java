/*
 * data holds the fake items first, then server items. setData rebuilds it from fakeItems plus the
 * new list, addData appends a page, and setFakeItems swaps the head block. Positions passed in are
 * indexes into data; the notify calls add getHeaderCount() to turn them into adapter positions,
 * since header rows come before the data.
 */
package com.obletec.cmlearning.abstracts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An XRecyclerViewAdapter over a list of T. Locally made items that are not yet on the server
 * ("fake" items, e.g. a topic still being posted) are kept at the head of the list, and setData
 * keeps them there when a first page replaces the rest.
 */
public abstract class AbstractXRecyclerViewAdapter<T, VH extends XRecyclerViewHolder> extends XRecyclerViewAdapter<VH> {
    protected Context context;
    protected ArrayList<T> data = new ArrayList<T>();
    /** Posts work from request callbacks back to the main thread. */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<T> fakeItems = new ArrayList<T>();

    protected AbstractXRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getWrappedItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The fake items, then list. */
    public void setData(ArrayList<T> list) {
        // Copying fakeItems keeps later edits to data off the fake list; fakes [a] with list [x,
        // y] give [a, x, y].
        data = new ArrayList<T>(fakeItems);
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Counts header rows: with 1 header and 10 items, a page of 5 is announced starting at 11
        // with a count of 5.
        int start = getHeaderCount() + data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void insert(int position, T item) {
        data.add(position, item);
        notifyItemInserted(getHeaderCount() + position);
    }

    public void remove(int position) {
        // Also dropping it from fakeItems keeps a removed fake from returning on the next setData;
        // for a server item nothing matches there.
        fakeItems.remove(data.remove(position));
        notifyItemRemoved(getHeaderCount() + position);
    }

    public void remove(T item) {
        int position = data.indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    /** Replaces the fake items at the head of the list with items. */
    public void setFakeItems(ArrayList<T> items) {
        // removeAll matches by equals and drops every equal element, wherever it sits in data.
        data.removeAll(fakeItems);
        fakeItems = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        data.addAll(0, fakeItems);
        notifyDataSetChanged();
    }

    public void insertFakeItem(T item) {
        // The item goes to the head of both lists; insert announces it at the first row after the
        // headers.
        fakeItems.add(0, item);
        insert(0, item);
    }

    /** Holder of a row whose views are looked up by id; the adapter sends it the row's taps. */
    public static class ViewHolder extends XRecyclerViewHolder {
        /**
         * View cache by id, filled on first lookup; an id that finds no view caches null and is
         * looked up again next time.
         */
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            super(itemView, null);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the caller assigns it.
            return (V) view;
        }
    }
}
