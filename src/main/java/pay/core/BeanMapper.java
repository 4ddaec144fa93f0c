/*
 * Converts between an object and a string map by reflection. It pairs each getX or setX method
 * with a key made by dropping the prefix and lowering the first letter, except IDValue, which is
 * kept as is. The request classes use toMap to build the maps they sign and send, and fillFromMap
 * fills an object from a map. Only methods declared on the object's own class are seen, not
 * inherited ones, and their order is not fixed. A method that fails is logged and skipped, and the
 * rest are still processed.
 */
package pay.core;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class BeanMapper
{
    @SuppressLint("DefaultLocale")
    public static Map<String, String> toMap(Object object)
    {
        Map<String, String> map = new HashMap<String, String>();
        Method[] methodArray = object.getClass().getDeclaredMethods();
        for (Method method : methodArray)
        {
            try
            {
                if (method.getName().startsWith("get"))
                {
                    String name = method.getName();
                    // startsWith guarantees the prefix is at index 0, so getNonce gives Nonce,
                    // then nonce, and getIDValue stays IDValue. A method named just get leaves an
                    // empty name; charAt then throws and the catch skips that method.
                    name = name.substring(name.indexOf("get") + 3);
                    if (!"IDValue".equals(name))
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Lowercasing uses the default locale, which is why the DefaultLocale
                        // warning is suppressed.
                        char c = name.toLowerCase().charAt(0);
                        stringBuilder.append(c);
                        name = name.substring(1);
                        name = stringBuilder.append(name).toString();
                    }
                    Object value = method.invoke(object, new Object[0]);
                    // Null values are left out, so unset fields appear neither in the map nor in a
                    // signature built from it.
                    if (value != null)
                    {
                        map.put(name, value == null ? "" : value.toString());
                    }
                }
            }
            catch (Exception ex)
            {
                SdkLogger.error(ex.getLocalizedMessage(), ex);
            }
        }
        return map;
    }

    /**
     * 应该注意: java的Method 是不能保证获取Class 的声明顺序的
     */
    @SuppressLint("DefaultLocale")
    public static Object fillFromMap(Object targetObj, Map<String, String> params)
    {
        Method[] setMethodArray = targetObj.getClass().getDeclaredMethods();
        for (Method method : setMethodArray)
        {
            try
            {
                if (method.getName().startsWith("set"))
                {
                    String name = method.getName();
                    name = name.substring(name.indexOf("set") + 3);
                    if (!"IDValue".equals(name))
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        char c = name.toLowerCase().charAt(0);
                        stringBuilder.append(c);
                        name = name.substring(1);
                        name = stringBuilder.append(name).toString();
                    }
                    // A key absent from params passes null to the setter. A setter whose parameter
                    // is not a String makes invoke throw, and the catch logs it.
                    String returnVal = params.get(name);
                    method.invoke(targetObj, new Object[] { returnVal });
                }
            }
            catch (Exception ex)
            {
            	SdkLogger.error(ex.getLocalizedMessage(), ex);
            }
        }
        // The same instance is returned, filled in place.
        return targetObj;
    }

}
