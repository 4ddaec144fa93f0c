/*
 * Builds a popup menu from a menu resource, attaches the given listeners, forces its icons to
 * show, then shows it under the anchor and returns it so the caller can dismiss it or read its
 * menu.
 */
package com.obletec.cmlearning.util;

import android.util.Log;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shows a popup menu under a view with the menu items' icons.
 */
public class PopupMenuUtil {

    public static PopupMenu showPopupMenuWithIcon(Context context, View anchor, int menuRes,
                                                  PopupMenu.OnMenuItemClickListener itemClickListener,
                                                  PopupMenu.OnDismissListener dismissListener) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(itemClickListener);
        popupMenu.setOnDismissListener(dismissListener);
        // setForceShowIcon on PopupMenu exists from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            popupMenu.setForceShowIcon(true);
        } else {
            // Before API 29 only the menu's helper can be told to show the icons.
            try {
                // Reads the private helper field by reflection and calls its setForceShowIcon; if
                // the field or method is not found, the error is only logged and the menu opens
                // without icons.
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object helper = field.get(popupMenu);
                Method method = helper.getClass().getMethod("setForceShowIcon", boolean.class);
                method.invoke(helper, true);
            } catch (Exception e) {
                Log.e("PopupMenuUtil", "icons", e);
            }
        }
        popupMenu.show();
        return popupMenu;
    }
}
