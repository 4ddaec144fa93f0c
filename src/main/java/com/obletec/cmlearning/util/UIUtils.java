/*
 * Static helpers over the application context: toasts posted to the main thread when needed,
 * resource lookups, dp to pixel conversion, screen size, keyboard control, and switching an
 * activity between landscape full screen and portrait. Every resource and system service call goes
 * through the application context; only the full-screen methods take an activity.
 */
package com.obletec.cmlearning.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obletec.cmlearning.CMLearningApplication;

/**
 * 界面工具: toasts that any thread may show, resources of the application, sizes of the screen,
 * the input method and the switch between full and small screen.
 */
public class UIUtils {

    /**
     * Bound to the main looper so toasts from background threads are posted to the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static Context getContext() {
        return CMLearningApplication.getContext();
    }

    public static void showShortToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Shows the toast on the main thread, at once when called there.
     */
    private static void showToast(final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, duration).show();
            }
        };
        // On the main thread the toast shows at once; any other thread posts it to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sHandler.post(show);
        }
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        // args fill the format placeholders of the string resource, e.g. %1$s.
        return getContext().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static float getDimension(int resId) {
        return getContext().getResources().getDimension(resId);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 pixels.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // view only supplies the window token; any view in the window will do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputMethod(View view) {
        // Focus is taken first because showSoftInput acts on the focused view; SHOW_IMPLICIT asks
        // for the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Full screen is landscape without the status bar.
     */
    public static boolean isFullScreen(Activity activity) {
        // Only the window flag is checked, not the orientation.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void switchFullScreen(Activity activity) {
        // Sensor landscape lets either landscape direction follow the device.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void switchSmallScreen(Activity activity) {
        // Undoes switchFullScreen: back to fixed portrait with the status bar shown.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
