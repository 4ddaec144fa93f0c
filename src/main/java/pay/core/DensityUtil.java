/*
 * Offers several aliases for the same two ResUtil calls. All four dp methods return ResUtil.dp2px
 * for the given value, and both drawable methods return ResUtil.getDrawableFromAsserts for the
 * name, so the choice among them changes nothing.
 */
package pay.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cmcc.migusso.sdk.util.ResUtil;

/**
 * The sign-in screens' names for ResUtil's density and asset-image helpers: sizes in dp become
 * pixels, and an image name loads the asset name + "_xxxhdpi.png".
 */
public final class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return ResUtil.dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return ResUtil.dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ResUtil.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return ResUtil.dp2px(context, dp);
    }

    public static Drawable getDrawable(Context context, String name) {
        return ResUtil.getDrawableFromAsserts(context, name);
    }

    public static Drawable loadDrawable(Context context, String name) {
        return ResUtil.getDrawableFromAsserts(context, name);
    }
}
