/*
 * Gives the app's picture folders, writes bitmaps to files, downloads a picture on a background
 * thread, and shrinks pictures into the byte arrays that are sent. Shrinking takes two steps:
 * decode reads the picture subsampled by a power of two close to the wanted size, then scale
 * resizes it exactly, and resizeAvatarImage or resizeWXShareThumb JPEG-compresses the result. All
 * folders are resolved from the application context.
 */
package com.obletec.cmlearning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.obletec.cmlearning.CMLearningApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's picture folders, saving and downloading pictures, and the small pictures that are
 * sent: an avatar or page photo, and a share thumbnail.
 */
public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();
    /** Longest side of a sent avatar or page photo. */
    private static final int AVATAR_SIZE = 480;
    /** Longest side and byte limit of a WeChat share thumbnail (it refuses more than 32 KB). */
    private static final int THUMB_SIZE = 120;
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /** Photos taken for the app; on external storage, so the camera can write there. */
    public static File getImageDirectory() {
        return directory(true, "images");
    }

    /** Screenshots taken in the player for notes. */
    public static String getScreenShotPath() {
        return directory(true, "screenshot").getAbsolutePath();
    }

    /** The downloaded start-up ad picture, kept until the ad changes. */
    public static String getADStartUpCachePath() {
        return directory(false, "startup_ad").getAbsolutePath();
    }

    /** Downloaded app updates. */
    public static String getUpdateDirectory() {
        return directory(true, "update").getAbsolutePath();
    }

    private static File directory(boolean external, String name) {
        Context context = CMLearningApplication.getContext();
        // getExternalFilesDir gives null when external storage is not available, and internal
        // folders are always asked for with null; both cases fall back to the app's internal files
        // folder.
        File dir = external ? context.getExternalFilesDir(name) : null;
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        // Created on every call so callers can write into the folder at once; a folder that
        // already exists is left as is.
        dir.mkdirs();
        return dir;
    }

    /** Writes the bitmap to path, as PNG when the name ends in .png, else as JPEG. */
    public static void saveBitmap2File(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        // Parent folders are made first, as FileOutputStream fails when its folder is missing.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // The extension is matched in lower case, so .PNG also gives PNG; the quality of 90
            // matters only for JPEG, as PNG is lossless.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Downloads url into path in the background. The file appears only once it is complete, so a
     * broken download leaves no half picture behind.
     */
    public static void LoadImage2File(final String url, final String path) {
        // The caller is not told when or whether the download ends; the file simply appears at
        // path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(path);
                File part = new File(path + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Any answer other than 200 ends the download without writing a file; the
                        // finally below still disconnects.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        // Renamed only after both streams are closed, so the target never holds a
                        // partly written picture.
                        part.renameTo(target);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download " + url, e);
                    // On a failure the partial file is removed and target is not touched.
                    part.delete();
                }
            }
        }).start();
    }

    /** The picture in file, at most AVATAR_SIZE on its longest side, as JPEG bytes; null if unreadable. */
    public static byte[] resizeAvatarImage(File file) {
        // A 4000x3000 photo decodes with inSampleSize 8 to about 500x375, then scale brings it to
        // 480x360 before compressing at quality 85.
        Bitmap bitmap = decode(file, AVATAR_SIZE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scale(bitmap, AVATAR_SIZE).compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    public static byte[] resizeWXShareThumb(File file) {
        return resizeWXShareThumb(decode(file, THUMB_SIZE));
    }

    /** A share thumbnail: small and JPEG-compressed until it is under the 32 KB limit. */
    public static byte[] resizeWXShareThumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = scale(bitmap, THUMB_SIZE);
        byte[] bytes;
        int quality = 90;
        // Qualities 90, 70, 50, 30 and 10 are tried in turn; the loop ends at the first result
        // within 32 KB, or after 10 with whatever size that gave.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 20;
        } while (bytes.length > THUMB_MAX_BYTES && quality > 0);
        return bytes;
    }

    /** The file of a picture in Fresco's disk cache (main or small-image cache), or null. */
    public static File getCachedImageOnDisk(CacheKey cacheKey) {
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        // The main cache is asked first, then the small-image cache; only a resource backed by a
        // file can give a File.
        for (FileCache cache : new FileCache[]{factory.getMainFileCache(), factory.getSmallImageFileCache()}) {
            if (cache.hasKey(cacheKey)) {
                BinaryResource resource = cache.getResource(cacheKey);
                if (resource instanceof FileBinaryResource) {
                    return ((FileBinaryResource) resource).getFile();
                }
            }
        }
        return null;
    }

    /** Decodes file subsampled to about size on its longest side; null if it is no picture. */
    private static Bitmap decode(File file, int size) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        // Doubles the sample size while the halved picture would still be at least size on its
        // longest side, so a larger picture never decodes below size: longest 4000 and size 120
        // give 32, about 125 pixels.
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static Bitmap scale(Bitmap bitmap, int size) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A picture already within size is returned unchanged, never enlarged.
        if (longest <= size) {
            return bitmap;
        }
        float ratio = (float) size / longest;
        // Both sides use the same ratio to keep the shape; the max with 1 keeps a very thin side
        // from rounding to 0, e.g. 2 pixels times 0.03 gives 1, not 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
