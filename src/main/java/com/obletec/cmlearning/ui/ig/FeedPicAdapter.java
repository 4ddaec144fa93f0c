/*
 * Feeds a grid of a comment's pictures, loading each through Fresco with animations autoplaying.
 * It also serves as the grid's item click listener and opens the picture viewer over the whole
 * list. getView keeps one view per position in a map and hands it back as the convertView, so a
 * position reuses its own earlier view rather than one recycled from another position.
 */
package com.obletec.cmlearning.ui.ig;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlarex.adapter.AdapterViewHolder;
import com.dorlarex.adapter.SimpleBaseAdapter;

import java.util.HashMap;
import java.util.List;

public class FeedPicAdapter extends SimpleBaseAdapter<Pic, AdapterViewHolder> implements AdapterView.OnItemClickListener {
    /**
     * Views keyed by position; entries are never removed, including when replaceAll swaps the
     * data.
     */
    private HashMap<Integer, View> views;

    public FeedPicAdapter(Context context, List<Pic> data) {
        super(context, data);
        views = new HashMap<Integer, View>();
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.item_pic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = views.get(position);
        view = super.getView(position, view, parent);
        views.put(position, view);
        return view;
    }

    @Override
    public View getItemView(int position, View convertView, AdapterViewHolder holder) {
        Pic item = getItem(position);
        SimpleDraweeView pic = (SimpleDraweeView) holder.getView(R.id.sd_pic);
        Uri uri = Uri.parse(item.getUrl());
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        pic.setController(draweeController);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes position + 1, so tapping the third picture (position 2) sends 3, and the first
        // picture sends 1 like the single-picture path.
        PictureViewerActivity.showPictureViewActivity(context, data, position + 1);
    }
}
