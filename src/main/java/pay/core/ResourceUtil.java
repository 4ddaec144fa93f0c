/*
 * Every getter funnels into find, which asks Resources.getIdentifier for a name and type in
 * packageOf's package; the several aliases per type differ only in name. The package comes from
 * one static field shared by all callers, so setPackageName changes every later lookup, the
 * reflective styleable reads included, and while it is null each context's own package is used.
 * Styleables are not found by getIdentifier but read as public static fields of that package's
 * R$styleable class.
 */
package pay.core;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Finds the SDKs' resources by name at run time, in the host app's package unless
 * setPackageName names another. Each getter returns 0 for a name that the package lacks.
 */
public final class ResourceUtil {
    /**
     * Null until set, and shared process-wide.
     */
    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }

    private static String packageOf(Context context) {
        return packageName != null ? packageName : context.getPackageName();
    }

    private static int find(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, which the fallback getters test for.
        return context.getResources().getIdentifier(name, type, packageOf(context));
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int viewId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int layoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getString(Context context, String name) {
        return find(context, name, "string");
    }

    public static int getStringId(Context context, String name) {
        return find(context, name, "string");
    }

    public static int stringId(Context context, String name) {
        return find(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return find(context, name, "color");
    }

    public static int getColorId(Context context, String name) {
        return find(context, name, "color");
    }

    public static int colorId(Context context, String name) {
        return find(context, name, "color");
    }

    /** Some callers name a colour where a drawable is drawn: a colour of that name serves. */
    public static int getDrawable(Context context, String name) {
        int id = find(context, name, "drawable");
        // A drawable of that name wins; only when there is none is a colour of the same name
        // tried, and 0 means neither exists.
        return id != 0 ? id : find(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int drawableId(Context context, String name) {
        return getDrawable(context, name);
    }

    /** A view id, or else a string id: the callers use it for both. */
    public static int getResourceId(Context context, String name) {
        int id = find(context, name, "id");
        // The id is looked up first and the string second, so a name used for both gives the id.
        return id != 0 ? id : find(context, name, "string");
    }

    /** The attribute ids of a styleable, read from the package's generated R class. */
    public static int[] getStyleable(Context context, String name) {
        Object value = styleableField(context, name);
        // Null when the field is missing or is not an int array.
        return value instanceof int[] ? (int[]) value : null;
    }

    public static int getStyleableIndex(Context context, String name) {
        Object value = styleableField(context, name);
        // Returns 0 when the field is missing, which is also a valid first index, so a missing
        // name cannot be told apart from index 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static Object styleableField(Context context, String name) {
        try {
            // Under R naming a styleable Foo is an int[] field and Foo_bar an int index; getField
            // finds only public fields, and get(null) reads a static one.
            Field field = Class.forName(packageOf(context) + ".R$styleable").getField(name);
            return field.get(null);
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
            return null;
        }
    }
}
