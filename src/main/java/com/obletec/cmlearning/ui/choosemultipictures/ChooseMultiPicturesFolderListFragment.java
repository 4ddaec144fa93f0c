/*
 * Loads every image row from the MediaStore external images table on a background AsyncTask and
 * groups the images by parent directory. It then shows one list row per folder, with a cover image
 * and a "name(count)" label. doInBackground fills the shared fields itemsList and
 * folderFilesCollection, and onPostExecute then attaches the adapter and click handler that read
 * them. A folder tap passes the folder's name and its FileInfo list to the activity's
 * switchToFileGridFragment. FileInfo is Parcelable so those lists can travel in fragment
 * arguments, and two FileInfo objects count as equal when their paths match ignoring case.
 */
package com.obletec.cmlearning.ui.choosemultipictures;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseMultiPicturesFolderListFragment extends Fragment
{
    private TextView empty;
    private ListView folderListView;

    private ProgressBar loadingProgress;
    /**
     * One entry per folder, added in doInBackground. The adapter and click handler index it only
     * after onPostExecute.
     */
    private List<FolderInfo> itemsList = new ArrayList<FolderInfo>();

    /**
     * Keyed by the parent directory path. Each folder's cover.path holds that same key, which is
     * how the click handler looks up the files.
     */
    private HashMap<String, ArrayList<FileInfo> > folderFilesCollection = new HashMap<String, ArrayList<FileInfo> >();

    public static ChooseMultiPicturesFolderListFragment newInstance()
    {
        ChooseMultiPicturesFolderListFragment fragment = new ChooseMultiPicturesFolderListFragment();

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreateView, because the task needs getActivity() for the
        // content resolver and the views found in onCreateView.
        new PicturesAsyncTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = getLayoutInflater(null).inflate(R.layout.choosemultipicturesfolderlistfragment, container, false);

        folderListView = (ListView)view.findViewById(R.id.folder_list);
        folderListView.setVerticalFadingEdgeEnabled(false);
        folderListView.setCacheColorHint(UIUtils.getColor(android.R.color.transparent));

        if (Build.VERSION.SDK_INT >= 14)
        {
            folderListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            folderListView.setScrollingCacheEnabled(false);
        }

        loadingProgress = (ProgressBar)view.findViewById(R.id.loading_progress);

        empty = (TextView)view.findViewById(R.id.empty);

        return view;
    }

    private class PicturesAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The query asks for _ID, DATA (the file path) and TITLE, with no filter, sorted by
            // _ID ascending.
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = null;
            String[] imageIDs  = { MediaStore.Images.Media._ID,
                                   MediaStore.Images.Media.DATA,
                                   MediaStore.Images.Media.TITLE};

            Cursor imageCursor;
            try
            {
                // If the media database throws, the task shows a toast and returns with itemsList
                // empty, so onPostExecute shows the empty view.
                imageCursor = getActivity().getContentResolver().query(imageUri, imageIDs, selection, null, MediaStore.Images.Media._ID);
            }
            catch (SQLiteException e)
            {
                UIUtils.showShortToast(R.string.album_database_is_error);
                return null;
            }

            // A null cursor is treated as no external storage and reported with a toast; itemsList
            // stays empty.
            if (null != imageCursor)
            {
                HashMap<String, String> imageMap = new HashMap<String, String>(imageCursor.getCount());
                HashMap<String, String> imageTitleMap = new HashMap<String, String>(imageCursor.getCount());
                while (imageCursor.moveToNext())
                {
                    String id = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String title = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    // Rows without a path are skipped, so every id kept below has both a path and
                    // a title.
                    if (!TextUtils.isEmpty(path))
                    {
                        imageMap.put(id, path);
                        imageTitleMap.put(id, title);
                    }
                }

                // Keyed by path, so two ids with the same path collapse to one entry. Iterating
                // these HashMaps gives no id order, which is why the grid fragment re-sorts each
                // folder by id.
                HashMap<String, FileInfo> allImagesInfo = new HashMap<String, FileInfo>();
                for (String imageId : imageMap.keySet())
                {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.path = imageMap.get(imageId);
                    fileInfo.id = imageId;
                    fileInfo.name = imageTitleMap.get(imageId);
                    allImagesInfo.put(fileInfo.path, fileInfo);
                }

                System.currentTimeMillis();

                //按照所在文件夹保存文件信息
                HashMap<String, String> folderNameCollection = new HashMap<String, String>();
                for (String path : allImagesInfo.keySet())
                {
                    File imageFile = new File(path);
                    // File.length() returns 0 for missing or empty files, so rows whose file is
                    // gone or empty get no folder.
                    if (imageFile.length() > 0)
                    {
                        File parentFile = imageFile.getParentFile();
                        String folderPath = parentFile.getPath();
                        String folderName = parentFile.getName();
                        // Creates each folder's list on first use and records the folder's display
                        // name, the last path segment, next to its path.
                        ArrayList<FileInfo> files = folderFilesCollection.get(folderPath);
                        if (files == null)
                        {
                            files = new ArrayList<FileInfo>();
                            folderFilesCollection.put(folderPath, files);
                        }

                        files.add(allImagesInfo.get(path));
                        folderNameCollection.put(folderPath, folderName);
                    }
                }

                //生成文件夹列表
                for (String folderPath : folderFilesCollection.keySet())
                {
                    FolderInfo item = new FolderInfo();
                    ArrayList<FileInfo> files = folderFilesCollection.get(folderPath);
                    item.count = files.size();
                    item.name = folderNameCollection.get(folderPath);
                    item.cover = new FileInfo();
                    // The cover path is the folder path, not an image path. The cover id is the
                    // last file added to that folder's list, which follows HashMap iteration order
                    // rather than the highest id.
                    item.cover.path = folderPath;
                    //使用最后一张图片的ID作为封面图
                    item.cover.id = files.get(files.size() - 1).id;
                    itemsList.add(item);
                }
            }
            else
            {
                UIUtils.showShortToast(R.string.no_sd_card_please_insert_sd_card);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            loadingProgress.setVisibility(View.INVISIBLE);

            // With no folders the empty text is shown, and no adapter or click handler is set.
            if (itemsList.size() == 0)
            {
                empty.setVisibility(View.VISIBLE);
            }
            else
            {
                folderListView.setAdapter(new PicturesAdapter());
                folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // info.cover.path is the folder path key, so this fetches the same list
                        // counted in info.count.
                        FolderInfo info = itemsList.get(position);
                        ChooseMultiPicturesActivity activity = (ChooseMultiPicturesActivity) getActivity();
                        activity.switchToFileGridFragment(info.name, folderFilesCollection.get(info.cover.path));
                    }
                });
            }
        }
    }

    public static class FileInfo implements Parcelable
    {
        public String path;
        public String id;
        public String name;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Strings are written as path, id, name; createFromParcel must read them in that same
            // order.
            dest.writeString(path);
            dest.writeString(id);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<FileInfo> CREATOR
                = new Parcelable.Creator<FileInfo>() {
            public FileInfo createFromParcel(Parcel in) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.path = in.readString();
                fileInfo.id = in.readString();
                fileInfo.name = in.readString();
                return fileInfo;
            }

            public FileInfo[] newArray(int size) {
                return new FileInfo[size];
            }
        };

        @Override
        public boolean equals(Object o)
        {
            // False whenever this object's path is null or empty, and otherwise compares paths
            // ignoring case. For example, "/a/B.jpg" equals "/a/b.jpg".
            return o instanceof FileInfo &&
                    !TextUtils.isEmpty(path) &&
                    path.equalsIgnoreCase(((FileInfo)o).path);
        }

        @Override
        public int hashCode()
        {
            return path.hashCode();
        }
    }

    /**
     * One folder row: its display name, its file count, and a cover FileInfo whose path is the
     * folder path and whose id comes from one of its files.
     */
    public static class FolderInfo
    {
        String name;
        FileInfo cover;
        int count;
    }

    private class PicturesAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return itemsList.size();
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
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = getLayoutInflater(null).inflate(R.layout.choose_multi_pictrues_item, parent, false);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            if (holder == null)
            {
                holder = new ViewHolder();
                holder.folderCover = (ImageView)convertView.findViewById(R.id.dir_picture);
                holder.folderName = (TextView)convertView.findViewById(R.id.dir_name);
                convertView.setTag(holder);
            }

            FolderInfo folderInfo = itemsList.get(position);
            // Builds the row label as name then count in parentheses. For example, a folder
            // "Camera" with 12 files shows "Camera(12)".
            String path = folderInfo.name + "(" + folderInfo.count + ")";
            holder.folderName.setText(path);

            FileInfo cover = folderInfo.cover;

            // The fling flag is always false here, because this list has no scroll listener.
            ChooseMultiPicturesUtility.loadBitmap(getActivity(), getResources(), cover, holder.folderCover, false);

            return convertView;
        }

        /**
         * Caches the row's cover and name views on the row's tag, so recycled rows skip
         * findViewById.
         */
        class ViewHolder
        {
            ImageView folderCover;
            TextView folderName;
        }
    }
}
