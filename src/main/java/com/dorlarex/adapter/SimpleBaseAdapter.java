/*
 * A ListView adapter that recycles rows. A fresh row is inflated and tagged with a new holder. A
 * recycled row gets its holder back from its tag. Both then go to the subclass's getItemView, and
 * whatever view it returns is shown.
 */
package com.dorlarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T: a new row is inflated from getItemResource(position) with an
 * AdapterViewHolder as its tag, a recycled row keeps its holder, and getItemView fills it.
 */
public abstract class SimpleBaseAdapter<T, VH extends AdapterViewHolder> extends BaseAdapter {
    protected Context context;
    protected List<T> data;

    public SimpleBaseAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty list, so getCount is never asked about null.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Read only when a row is inflated fresh. A recycled row keeps the layout it was first
     * inflated with.
     */
    public abstract int getItemResource(int position);

    public abstract View getItemView(int position, View convertView, VH holder);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across data changes.
        return position;
    }

    public void replaceAll(List<T> list) {
        // Like the constructor, this turns null into an empty list and keeps the given list by
        // reference. It then refreshes every row.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the parent's layout params
            // apply to the row.
            convertView = LayoutInflater.from(context).inflate(getItemResource(position), parent, false);
            holder = (VH) new AdapterViewHolder(convertView);
            // The tag is what lets a recycled row return its holder in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }
}
