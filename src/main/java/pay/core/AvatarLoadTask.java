/*
 * Produces an avatar bitmap for one URL on a background thread, then sets it on an ImageView that
 * is held only weakly, so a discarded view can be collected. doInBackground picks a cache
 * directory, then either downloads at once or tries the file cache first and downloads on a miss.
 * Downloads are decoded, scaled down and written back to that cache under an MD5-derived name. The
 * single Boolean passed to execute chooses the path, and avatarDirPath must be set in
 * doInBackground before either helper runs.
 */
package pay.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.cmcc.migusso.sdk.activity.UserManageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads an avatar into an ImageView, from the local cache or from the server.
 */
public final class AvatarLoadTask extends AsyncTask<Boolean, Void, Bitmap> {

    /**
     * The actual UI (listitem avatar imageview)
     */
    private final WeakReference<ImageView> imageViewRef;

    /**
     * The url/"id" of the image we want to download and get into the above
     * imageview.
     */
    private final String imageUrl;

    /**
     * Also read in onPostExecute, where it is cast to UserManageActivity.
     */
    private Context context ;
    /**
     * The name of the cache sub-directory for avatars
     */
    private final String appDirName = "com.cmcc.migusso";
    /**
     * The directory to save bitmap cache to
     */
    private String avatarDirPath;
    /**
     * when set, the avatar is fetched from the server instead of the local cache
     */
    boolean fromLocalCache = false;

    /**
     * url serves both as the download address and as the input to the cache file name.
     */
    public AvatarLoadTask(Context context, ImageView listitem_avatar, String url) {
        imageViewRef = new WeakReference<ImageView>(listitem_avatar);
        imageUrl = url;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Boolean... params) {
        Context applicationContext = this.context;
        File cache = null;
        // External cache is used when storage is mounted, or when it is built in and not
        // removable. getExternalCacheDir can still return null, and the next check covers that by
        // falling back to internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cache = applicationContext.getExternalCacheDir();
        }
        String cachePath = null;
        if (cache == null) {
            cache = applicationContext.getCacheDir();
        }
        cachePath = cache.getPath();
        // appDirName is appended as one subdirectory of the cache path; the directory itself is
        // created only when a download is saved.
        avatarDirPath = new File(cachePath + File.separator + appDirName).getPath();
        SdkLogger.debug("avatarDirPath ", avatarDirPath);
        Bitmap bitmap = null;
        // execute must receive at least one argument: an empty varargs array throws here, and a
        // null Boolean fails on unboxing.
        fromLocalCache = params[0];
        if (fromLocalCache) {
            bitmap = downloadBitmap(imageUrl);
        } else {
            // Cache-first path: a cached file is returned without network access, and only a null
            // result goes to the server.
            bitmap = loadBitmapFromCache(imageUrl);
            if(bitmap == null){
                SdkLogger.debug("getBitmapFromServer", "" + imageUrl);
                bitmap = downloadBitmap(imageUrl);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap from a failed download or decode leaves the view unchanged, as does a view
        // that has already been collected.
        if (imageViewRef != null && bitmap != null) {
            ImageView listitem_avatar = imageViewRef.get();
            if (listitem_avatar != null) {
                listitem_avatar.setImageBitmap(bitmap);

                // Runs only after a forced server fetch; the context must then be a
                // UserManageActivity, or this cast throws ClassCastException.
                if(fromLocalCache && context != null){
                    ((UserManageActivity)context).avatarLayout.setBackgroundDrawable(UserManageActivity.createStateBackground());
                }
            }
        }
    }

    /**
     * 从服务器拉取头像
     * 
     * @param url String 拉取头像的地址
     * @return Bitmap 返回头像
     */
    private Bitmap downloadBitmap(String url) {
        // A bitmap returned from here is also written to the cache as JPEG. Failures while caching
        // are logged and do not stop the bitmap being returned.
        HttpURLConnection urlConnection = null;
        BufferedInputStream buffer = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            // 设置超时
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(8 * 1000);
            buffer = new BufferedInputStream(urlConnection.getInputStream());
            // decodeAndCompress consumes the whole stream. If it yields null, bitmap.compress
            // below throws inside the inner try, the error is logged, and null is returned.
            Bitmap bitmap = decodeAndCompress(buffer);
            try {
                String key = uri.toString();
                String fileName = md5Hex(key);
                File file = new File(avatarDirPath, fileName);
                File parentFile = file.getParentFile();
                // mkdirs creates the avatar directory on first use so FileOutputStream can open
                // the file.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                // The file is saved as JPEG at quality 100 with no extension, and it is found
                // again only by its hashed name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                SdkLogger.debug("setBitmapToLocal", file.getPath());
            } catch (Exception e) {
                SdkLogger.info(e.getLocalizedMessage(), e);
            }
            urlConnection.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            SdkLogger.info(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            SdkLogger.info(e.getLocalizedMessage(), e);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    SdkLogger.info(e.getLocalizedMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * 从本地读取头像
     * 
     * @return Bitmap
     */
    private Bitmap loadBitmapFromCache(String key) {
        try {
            // Uses md5Hex, the same naming applied when downloads are saved.
            String fileName = md5Hex(key);
            File file = new File(avatarDirPath, fileName);
            if (file.exists()) {
                // Decoded at full size with no sampling, because files reach the cache only after
                // being reduced on download.
                Bitmap b = BitmapFactory.decodeStream(new FileInputStream(file));
                SdkLogger.debug("getBitmapFromLocal", file.getPath());
                return b;
            }

        } catch (Exception e) {
            SdkLogger.info(e.getLocalizedMessage(), e);
        }

        return null;
    }

    /**
     * Returns the MD5 digest of the key's bytes in the default charset as 32 lowercase hex
     * characters, two per byte. If MD5 is unavailable, it returns the decimal string of
     * key.hashCode() instead.
     */
    private static String md5Hex(String key) {
        String cacheKey;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            byte[] bytes = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // 0xFF & widens the signed byte to 0..255, so byte -1 becomes "ff" rather than
                // "ffffffff".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                // Pads values below 16: byte 0x0A gives "a", which is written as "0a" so every
                // byte takes two characters.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 解析头像
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static Bitmap decodeAndCompress(InputStream in) {
        // Decodes in passes over an in-memory copy: first bounds only, then a sampled decode, then
        // a JPEG round trip. Any exception is logged, and whatever bitmap was last produced is
        // returned, possibly null.
        BitmapFactory.Options option = new BitmapFactory.Options();
        ByteArrayOutputStream baos = null;
        Bitmap bitmap = null;
        try {
            // The stream is read fully into bytes because the image is decoded more than once, and
            // a network stream cannot be rewound.
            byte[] buffer = readStreamToBytes(in);
            option.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
            option.inJustDecodeBounds = false;// open memory
            /*
             * 原始图片的分辨率
             */
            int originalWidth = option.outWidth;
            int originalHeight = option.outHeight;
            SdkLogger.debug("original png width：" + originalWidth);
            SdkLogger.debug("original png height：" + originalHeight);

            // 根据option设定的大小，判断inSimpleSize的值
            option.inSampleSize = calculateInSampleSize(option);

            // After this decode, outWidth and outHeight hold the reduced size; for example,
            // 1024x768 with sample size 2 gives 512x384.
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
                    option);
            /*
             * 压缩后的png分辨率
             */
            int finalWidth = option.outWidth;
            int finalHeight = option.outHeight;
            SdkLogger.debug("compress png width：" + finalWidth);
            SdkLogger.debug("compress png height：" + finalHeight);

            SdkLogger.debug(
                    "compress png size: " + bitmap.getByteCount() + " Bytes");

            // 图片二次压缩
            baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100 and decodes again using the same options,
            // with inSampleSize reset to 1 so the image is not reduced again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            buffer = baos.toByteArray();
            option.inSampleSize = 1;
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
                    option);
            SdkLogger.debug("quality compress png size: " + bitmap.getByteCount()
                    + " Bytes");
        } catch (Exception e) {
            SdkLogger.info(e.getLocalizedMessage(), e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    SdkLogger.info(e.getLocalizedMessage(), e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Starts at 1 and doubles while both half height and half width, divided by the current value,
     * stay above 256. Images no larger than 256 in either dimension keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        int reqWidth = 256;
        int reqHeight = 256;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both halved height and width larger than the requested
            // height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // For 1024x768 the halves are 512 and 384; at 1 both exceed 256, so the value
                // becomes 2; at 2 the height gives 192 and the loop stops at 2. For 400x300 the
                // halves are 200 and 150, so the value stays 1.
                inSampleSize *= 2;
            }
        }
        SdkLogger.debug("inSampleSize：" + inSampleSize);
        return inSampleSize;
    }

    /**
     * 读取流中的字节数组
     */
    private static byte[] readStreamToBytes(InputStream inputStream)
            throws Exception {
        // Copies in 1024-byte chunks until read returns -1. It closes the input stream itself, so
        // the caller's later close is a second close.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        while (true) {
            int readCount = inputStream.read(buffer);
            if (readCount == -1) {
                break;
            }
            outputStream.write(buffer, 0, readCount);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

}
