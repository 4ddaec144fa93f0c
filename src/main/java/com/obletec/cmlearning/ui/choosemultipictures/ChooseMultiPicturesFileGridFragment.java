/*
 * Shows one folder's pictures in a grid, sorted newest-id first, and lets the user pick them. The
 * folder name and file list come in through fragment arguments. Selection state lives in the
 * hosting ChooseMultiPicturesActivity; the grid only reads it when binding cells and updates
 * checkboxes when the activity reports changes through refresh or removePicture. When the
 * activity's maxCountLimit is above 1, a tap selects the picture and opens the gallery at that
 * position; otherwise a tap just selects it. The scroll listener records the scroll state, so
 * getView can tell loadBitmap when a fling is in progress. onCreateView must run before
 * onActivityCreated, which uses the views it finds.
 */
package com.obletec.cmlearning.ui.choosemultipictures;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.ui.choosemultipictures.ChooseMultiPicturesFolderListFragment.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseMultiPicturesFileGridFragment extends Fragment
{
    private GridView gridView;
    private ProgressBar loadingProgress;
    /**
     * Starts empty and is replaced in onActivityCreated by the list from the arguments. Grid
     * positions index this list after sorting, so click handlers and removePicture depend on its
     * order staying fixed once the adapter is set.
     */
    private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

    /**
     * Created in onActivityCreated; refresh and removePicture dereference it, so they must not be
     * called before then.
     */
    private PictureAdapter pictureAdapter;

    /**
     * Last state reported by onScrollStateChanged. It starts at 0, the value of SCROLL_STATE_IDLE,
     * so the first binds are not treated as flinging.
     */
    private int currentGridViewScrolState;

    /**
     * Puts the folder name and files into the arguments Bundle under the keys "files" and
     * "folderName", which onActivityCreated and the item click handler read back. FileInfo being
     * Parcelable is what allows the list to be stored there.
     */
    public static ChooseMultiPicturesFileGridFragment newInstance (String   folderName,
                                                                   ArrayList<FileInfo> fileList)
    {
        ChooseMultiPicturesFileGridFragment fragment = new ChooseMultiPicturesFileGridFragment();
        Bundle arg = new Bundle();
        arg.putParcelableArrayList("files", fileList);
        arg.putString("folderName", folderName);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The list is sorted in place after this, so the grid order and the positions passed to
        // the gallery are the sorted order.
        fileList = getArguments().getParcelableArrayList("files");

        //将图片按照ID降序排序
        Collections.sort(fileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs)
            {
                // Ids are MediaStore _ID strings parsed as integers, and the result is right minus
                // left, which puts larger ids first. For example, compare("12", "40") gives 40 -
                // 12 = 28, so "40" sorts ahead of "12". A non-numeric id throws
                // NumberFormatException here.
                String leftId = lhs.id;
                String rightId = rhs.id;
                return Integer.valueOf(rightId) - Integer.valueOf(leftId);
            }
        });

        // The data arrives ready-made in the arguments, so nothing is loading by the time the grid
        // is filled.
        loadingProgress.setVisibility(View.INVISIBLE);

        pictureAdapter = new PictureAdapter();
        gridView.setAdapter(pictureAdapter);

        //点击图片进入图库选图模式
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FileInfo fileInfo = fileList.get(position);

                ChooseMultiPicturesActivity activity = (ChooseMultiPicturesActivity)getActivity();
                // A limit above 1 means multi-select mode. Otherwise the tap itself is the
                // selection.
                if (activity.maxCountLimit > 1)
                {
                    //右上角的CHECKBOX可以勾选为已选状态，同时进入浏览模式
                    if (!activity.containPicture(fileInfo))
                    {
                        // A false result means the activity did not add the picture. The box then
                        // stays unchecked, but the gallery still opens below.
                        boolean result = activity.addPicture(fileInfo);
                        if (result)
                        {
                            // The tapped cell's tag is the ViewHolder set in getView; without it,
                            // the whole grid is redrawn so the cell picks up the new state.
                            ViewHolder holder = (ViewHolder)view.getTag();
                            if (holder != null)
                            {
                                holder.checkStatus.setChecked(true);
                            }
                            else
                            {
                                pictureAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The gallery receives the full sorted list and the tapped index, so it starts
                    // at the same picture.
                    String folderName = getArguments().getString("folderName");
                    ((ChooseMultiPicturesActivity) getActivity()).switchToGalleryFragment(folderName,
                            fileList, position);
                }
                else
                {
                    //单选模式下点击图片直接进行选中操作
                    activity.addPicture(fileInfo);
                }
            }
        });

        gridView.setOnScrollListener(onScrollListener);

        //RecyclerListener当视图离开屏幕时会被调用，可以在这个方法中做资源回收等操作
        gridView.setRecyclerListener(new AbsListView.RecyclerListener()
        {
            @Override
            public void onMovedToScrapHeap(View view)
            {
                // Dropping the drawable and the listener keeps a scrapped cell from holding its
                // old bitmap or reacting for its old position until getView binds it again.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null)
                {
                    holder.picture.setImageDrawable(null);
                    holder.checkStatus.setOnCheckedChangeListener(null);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.choose_multi_pictures_dir, container, false);

        gridView = (GridView)view.findViewById(R.id.gridview);
        loadingProgress = (ProgressBar)view.findViewById(R.id.loading_progress);

        // API 14 is Ice Cream Sandwich; from there on, the grid's scrolling cache is turned off.
        if (Build.VERSION.SDK_INT >= 14)
        {
            gridView.setScrollingCacheEnabled(false);
        }
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears any pause left set by a fling, so reading is not left paused while the fragment
        // is away.
        ChooseMultiPicturesUtility.setPauseReadWork(false);
    }

    /**
     * Rebinds all visible cells, so each checkbox reflects the activity's current selection.
     */
    public void refresh()
    {
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the picture by path, ignoring case, and only unchecks its box if its cell is on
     * screen. Off-screen cells get the right state from getView when they are bound. fileList
     * itself is left unchanged.
     */
    public void removePicture(FileInfo fileInfo)
    {
        int position = -1;
        //根据图片路径查找要删除的图片所在的位置
        for (int i = 0; i < fileList.size(); i ++)
        {
            String picturePath = fileList.get(i).path;
            if (fileInfo.path.equalsIgnoreCase(picturePath))
            {
                position = i;
                break;
            }
        }

        if (position > -1)
        {
            // Converts the list position to a child index within the visible cells. For example,
            // position 25 with first visible 20 gives child 5.
            int gridViewVisiblePosition = position - gridView.getFirstVisiblePosition();
            // A negative value means the item is above the visible window. Past the last visible
            // cell, getChildAt returns null, which the next check handles.
            if (gridViewVisiblePosition >= 0)
            {
                View child = gridView.getChildAt(gridViewVisiblePosition);
                if (child != null)
                {
                    ViewHolder holder = (ViewHolder) child.getTag();
                    if (holder != null)
                    {
                        holder.checkStatus.setChecked(false);
                    }
                    else
                    {
                        pictureAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {
        // Remembers that a fling happened, so that reaching idle triggers one redraw. In that
        // redraw getView binds with the fling flag off.
        private boolean refreshListBecauseOfFling = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            currentGridViewScrolState = scrollState;

            switch (scrollState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    refreshListBecauseOfFling = true;
                    // While flinging, reading is paused and getView passes true to loadBitmap
                    // through currentGridViewScrolState.
                    ChooseMultiPicturesUtility.setPauseReadWork(true);
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    refreshListBecauseOfFling = false;
                    ChooseMultiPicturesUtility.setPauseReadWork(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (refreshListBecauseOfFling)
                    {
                        refreshListBecauseOfFling = false;
                        pictureAdapter.notifyDataSetChanged();
                    }
                    ChooseMultiPicturesUtility.setPauseReadWork(false);

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    };

    /**
     * Caches a cell's image and checkbox views; it is stored as the cell view's tag so reused
     * cells skip findViewById.
     */
    static class ViewHolder
    {
        ImageView picture;
        CheckBox  checkStatus;
    }

    /**
     * 图片数据适配器
     */
    private class PictureAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return fileList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled cell when one is offered, and inflates a new one only when none is
            // available.
            if (convertView == null)
            {
                convertView = getLayoutInflater(null).inflate(R.layout.choose_multi_pictures_dir_item, parent, false);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            if (holder == null)
            {
                holder = new ViewHolder();
                holder.picture = (ImageView)convertView.findViewById(R.id.picture);
                holder.checkStatus = (CheckBox)convertView.findViewById(R.id.check_status);
                convertView.setTag(holder);
            }

            final FileInfo info = fileList.get(position);
            // The last argument is true only while the grid is flinging.
            ChooseMultiPicturesUtility.loadBitmap(getActivity(), getResources(), info, holder.picture,
                    currentGridViewScrolState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);

            final ChooseMultiPicturesActivity activity = (ChooseMultiPicturesActivity)getActivity();
            final boolean result = activity.containPicture(info);
            // The listener is cleared before setChecked, so setting the bound state cannot fire a
            // checked-change listener left on the reused box.
            holder.checkStatus.setOnCheckedChangeListener(null);
            holder.checkStatus.setChecked(result);

            final ViewHolder finalHolder = holder;
            // The click listener is replaced on every bind, so it always captures this cell's
            // current position and holder. In single-select mode the checkbox is hidden instead.
            if (activity.maxCountLimit > 1)
            {
                //右上角的CHECKBOX可以勾选
                holder.checkStatus.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FileInfo fileInfo = fileList.get(position);
                        ChooseMultiPicturesActivity activity = (ChooseMultiPicturesActivity)getActivity();
                        if (activity.containPicture(fileInfo))
                        {
                            activity.deletePicture(fileInfo);
                            finalHolder.checkStatus.setChecked(false);
                        }
                        else
                        {
                            boolean result = activity.addPicture(fileInfo);
                            // The click has already toggled the box. Setting it to the add result
                            // unchecks it again when the activity refused the picture, and the
                            // toast below explains why.
                            finalHolder.checkStatus.setChecked(result);
                            if (!result)
                            {
                                Toast.makeText(getActivity(),
                                        getString(R.string.picture_count_reach_limit),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
            else
            {
                //单选模式下隐藏CHECKBOX
                holder.checkStatus.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
