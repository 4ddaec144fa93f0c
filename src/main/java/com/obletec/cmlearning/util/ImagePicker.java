/*
 * Starts image selection for a result. It opens either the in-app multi-picture chooser, with an
 * optional count limit, or the system camera, which writes to a new file whose path is returned.
 * Callers match the request codes in onActivityResult.
 */
package com.obletec.cmlearning.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.obletec.cmlearning.ui.choosemultipictures.ChooseMultiPicturesActivity;

import java.io.File;

/**
 * 图片选择
 */
public class ImagePicker {

    public static final int REQUEST_GET_IMAGES = 10000;

    public static final int REQUEST_TAKE_PICTURE = 10001;

    public static void pick(Activity activity) {
        // Integer.MAX_VALUE means no practical limit on the number of pictures.
        pick(activity, Integer.MAX_VALUE);
    }

    public static void pick(Activity activity, int maxCount) {
        Intent intent = new Intent(activity, ChooseMultiPicturesActivity.class);
        intent.putExtra("maxCountLimit", maxCount);
        activity.startActivityForResult(intent, REQUEST_GET_IMAGES);
    }

    public static void pick(Fragment fragment) {
        pick(fragment, Integer.MAX_VALUE);
    }

    public static void pick(Fragment fragment, int maxCount) {
        Intent intent = new Intent(fragment.getActivity(), ChooseMultiPicturesActivity.class);
        intent.putExtra("maxCountLimit", maxCount);
        // Started from the fragment, so the result is delivered to the fragment's onActivityResult
        // rather than only to its activity's.
        fragment.startActivityForResult(intent, REQUEST_GET_IMAGES);
    }

    /**
     * The returned path points at a file the camera has not written yet. The caller must keep it
     * until the REQUEST_TAKE_PICTURE result arrives, because the file name comes from the current
     * time in milliseconds.
     */
    public static String takePhoto(Activity context) {
        final File file = new File(ImageUtils.getImageDirectory(), System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        context.startActivityForResult(camera, REQUEST_TAKE_PICTURE);
        return file.getPath();
    }
}
