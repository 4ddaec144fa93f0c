/*
 * Sets up the shared Universal Image Loader once, in a static block that runs when this class is
 * first used. That block builds six display-option sets and initialises the loader with the
 * general set as its default and a weak-reference memory cache. The static display methods choose
 * the option set by kind of image, so each falls back to a matching placeholder drawable while
 * loading, for an empty URI and on failure.
 */
package com.obletec.cmlearning.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.User;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CMImageLoadUtil {

    private static DisplayImageOptions mDefaultDisplayOptions;
    private static DisplayImageOptions mMaleDisplayOptions;
    private static DisplayImageOptions mFemaleDisplayOptions;
    private static DisplayImageOptions mSecretDisplayOptions;
    private static DisplayImageOptions mGroupDisplayOptions;
    private static DisplayImageOptions mDefaultAvatarDisplayOptions;

    static {
        // Shared by all option sets: RGB_565 uses two bytes per pixel instead of ARGB_8888's four,
        // with dithering to soften the lost colour depth.
        final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inDither = true;
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // General images. Every set below differs from this one only in its placeholder drawable.
        // resetViewBeforeLoading(false) leaves the old bitmap visible in a reused view until the
        // new one arrives, and EXACTLY decodes down to the target view size.
        mDefaultDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image_default)
                .showImageForEmptyUri(R.drawable.ic_image_default)
                .showImageOnFail(R.drawable.ic_image_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(decodingOptions)
                .build();

        // Placeholders for male users.
        mMaleDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_avatar_male)
                .showImageForEmptyUri(R.drawable.ic_avatar_male)
                .showImageOnFail(R.drawable.ic_avatar_male)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(decodingOptions)
                .build();

        // Placeholders for female users.
        mFemaleDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_avatar_female)
                .showImageForEmptyUri(R.drawable.ic_avatar_female)
                .showImageOnFail(R.drawable.ic_avatar_female)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(decodingOptions)
                .build();

        // Placeholders for users with the secret avatar.
        mSecretDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_avatar_secret)
                .showImageForEmptyUri(R.drawable.ic_avatar_secret)
                .showImageOnFail(R.drawable.ic_avatar_secret)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(decodingOptions)
                .build();

        // Used by displayGroupAvatar for group icons.
        mGroupDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_group_default)
                .showImageForEmptyUri(R.drawable.ic_group_default)
                .showImageOnFail(R.drawable.ic_group_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(decodingOptions)
                .build();

        // Used by teacher and user avatars.
        mDefaultAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_avatar)
                .showImageForEmptyUri(R.drawable.ic_default_avatar)
                .showImageOnFail(R.drawable.ic_default_avatar)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(decodingOptions)
                .build();

        /** 弱引用内存缓存 */
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CMLearningApplication.getContext())
                .defaultDisplayImageOptions(mDefaultDisplayOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        // Loaded bitmaps are held through weak references, so the memory cache can be emptied by
        // garbage collection under pressure.
        ImageLoader.getInstance().init(config);
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mDefaultDisplayOptions);
    }

    public static void displayTeacherAvatar(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mDefaultAvatarDisplayOptions);
    }

    /**
     * Tries the head picture URL, then the user icon, and shows the bundled default avatar only
     * when both are empty. A null user throws NullPointerException.
     */
    public static void displayAvatar(User user, ImageView avatar) {

        if (!TextUtils.isEmpty(user.getHeadPicUrl())) {
            ImageLoader.getInstance().displayImage(user.getHeadPicUrl(), avatar, mDefaultAvatarDisplayOptions);
        } else if (!TextUtils.isEmpty(user.getUserIcon())) {
            ImageLoader.getInstance().displayImage(user.getUserIcon(), avatar, mDefaultAvatarDisplayOptions);
        } else {
            // Passes no options, so the loader's configured default, the general image set,
            // applies to this drawable URI.
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, avatar);
        }
    }

    public static void displayGroupAvatar(Group group, ImageView avatar) {
        ImageLoader.getInstance().displayImage(group.getIconUrl(), avatar, mGroupDisplayOptions);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        // Delivers the bitmap to the listener rather than a view, using the default options from
        // the configuration.
        ImageLoader.getInstance().loadImage(url, listener);
    }
}
