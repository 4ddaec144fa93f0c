/*
 * Decodes the picker's thumbnails on AsyncTask threads, downsampling each file by powers of two. A
 * result is dropped when its ImageView has since been bound to another path. A shared pause flag
 * makes pending tasks return nothing while the lists are flung.
 */
package com.obletec.cmlearning.ui.choosemultipictures;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obletec.cmlearning.ui.choosemultipictures.ChooseMultiPicturesFolderListFragment.FileInfo;

/**
 * Loads the small pictures of the picker off the main thread. While a list is flung, loading
 * pauses; the lists load what they skipped when they come to rest.
 */
public class ChooseMultiPicturesUtility {
    private static final int THUMB_SIZE = 200;
    /**
     * Volatile because it is written on the main thread and read in doInBackground.
     */
    private static volatile boolean pauseReadWork;

    public static void setPauseReadWork(boolean pause) {
        pauseReadWork = pause;
    }

    /** Shows the picture of the file in the view; nothing while flinging. */
    public static void loadBitmap(Activity activity, Resources resources, final FileInfo fileInfo,
                                  final ImageView imageView, boolean flinging) {
        // The path tag is set first so that the newest request for this view wins. The old picture
        // is cleared so a recycled view never shows the previous file in the meantime.
        imageView.setTag(fileInfo.path);
        imageView.setImageDrawable(null);
        if (flinging) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (pauseReadWork) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the size. The loop then doubles the sample size until
                // the width fits within twice THUMB_SIZE: a photo 3000 pixels wide goes through 1,
                // 2, 4 and 8 and is decoded about 375 pixels wide.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileInfo.path, options);
                options.inSampleSize = 1;
                while (options.outWidth / options.inSampleSize > THUMB_SIZE * 2) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(fileInfo.path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A recycled view may show another file by now.
                if (bitmap != null && fileInfo.path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
