/*
 * Backs a grid of chosen local pictures, holding them in one list that can also hold a special add
 * tile. getView draws each entry as a square cell: either the add icon, or the image with a delete
 * badge whose confirm dialog calls deletePic. onItemClick either opens the picker for the
 * remaining slots or opens the viewer on the real pictures. When a full grid loses a picture,
 * deletePic puts the add tile back at index 0 so the grid offers adding again.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.ImagePicker;
import com.obletec.cmlearning.util.UIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid adapter for picked pictures; an entry whose id is PIC_ID_ADD is shown as the "add" tile,
 * which sits at index 0 until the grid is full.
 */
public class ChooseImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public static final String PIC_ID_ADD = "add";
    public static final int MAX_PIC_COUNT = 12;

    /**
     * Activity used for inflating, reading screen metrics, showing dialogs and launching the
     * picker and viewer.
     */
    private Activity mContext;

    /**
     * Entry count of a full grid with no add tile left; deletePic and onItemClick both compare the
     * list size against it.
     */
    private int mMaxPicCount = MAX_PIC_COUNT;

    /**
     * Live list handed out by getPics; when the add tile is present it is an entry like any other.
     */
    List<Pic> mPics = new ArrayList<>();

    public ChooseImageAdapter(Activity context) {
        mContext = context;
    }

    public void setMaxPicCount(int maxPicCount) {
        mMaxPicCount = maxPicCount;
    }

    public int getMaxPicCount() {
        return mMaxPicCount;
    }

    /**
     * Appends at the end and redraws; the add tile is neither moved nor removed here.
     */
    public void addPic(Pic pic) {
        mPics.add(pic);
        notifyDataSetChanged();
    }

    public void deletePic(String id) {
        // A full list with no tile at its head gets the tile back before removal, e.g. 12 of 12
        // pictures becomes 13 entries, then 12 after the delete: the tile plus 11 pictures.
        if (mPics.size() == mMaxPicCount && !PIC_ID_ADD.equals(mPics.get(0).getId())) {
            Pic empty = new Pic();
            empty.setId(PIC_ID_ADD);
            mPics.add(0, empty);
        }

        // Removes every entry whose id matches, not just the first.
        Iterator<Pic> it = mPics.iterator();
        while (it.hasNext()) {
            if (id.equals(it.next().getId())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so callers' changes show in the grid after the next
     * notifyDataSetChanged.
     */
    public List<Pic> getPics() {
        return mPics;
    }

    @Override
    public int getCount() {
        return mPics.size();
    }

    @Override
    public Pic getItem(int position) {
        return mPics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        ImageView delete;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_image, null);
            // Cells are square, a quarter of the screen width less 40dp, e.g. 1080px wide with
            // 40dp as 120px gives 240px cells.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((mContext.getResources()
                    .getDisplayMetrics().widthPixels - UIUtils.dip2px(40)) / 4,
                    (mContext.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(40)) / 4);
            convertView.setLayoutParams(params);
            image = (ImageView) convertView.findViewById(R.id.iv_image);
            delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        } else {
            image = (ImageView) convertView.findViewById(R.id.iv_image);
            delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        }

        final Pic pic = getItem(position);
        if (PIC_ID_ADD.equals(pic.getId())) {
            image.setImageResource(R.drawable.ic_post_topic_add);
            delete.setVisibility(View.GONE);
        } else {
            CMImageLoadUtil.displayImage("file://" + pic.getUrl(), image);
            delete.setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled view deletes the picture now at this position; the
        // positive button is labelled cancel and only dismisses, the negative one deletes.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.delete_confirm);
                builder.setPositiveButton(R.string.cancel, null);
                builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePic(pic.getId());
                    }
                });
                builder.show();
            }
        });
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PIC_ID_ADD.equals(getItem(position).getId())) {
            // Slots left are counted with the tile in the list, e.g. limit 12 with the tile plus 3
            // pictures gives 12 + 1 - 4 = 9.
            ImagePicker.pick(mContext, mMaxPicCount + 1 - getCount());
        } else {
            // Copies the list so dropping the tile below leaves mPics untouched.
            ArrayList<Pic> pics = new ArrayList<Pic>();
            pics.addAll(getPics());
            // Drops the add tile when it is first; the viewer takes a 1-based position, which the
            // adapter position already is while the tile leads, and is one more than it otherwise.
            if (PIC_ID_ADD.equals(pics.get(0).getId())) {
                pics.remove(0);
            } else {
                position++;
            }
            PictureViewerActivity.showPictureViewActivity(mContext, pics, position);
        }
    }
}
