/*
 * Formats numbers for display with thousands grouping, building a new DecimalFormat on every call;
 * the Long and int variants print whole numbers and the Double variant keeps at most two decimals.
 */
package pay.core;

import java.text.DecimalFormat;

public final class AmountFormatter
{
    public static String format3(Long value)
    {
        DecimalFormat df = new DecimalFormat("#,###");
        return String.valueOf(df.format(value));
    }

    public static String format2(int value)
    {
        DecimalFormat df = new DecimalFormat("#,###");
        return String.valueOf(df.format(value));
    }

    public static String format4(Double value)
    {
        DecimalFormat df = new DecimalFormat("#,###.##");
        return String.valueOf(df.format(value));
    }

}
