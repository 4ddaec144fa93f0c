/*
 * Converts text one char at a time through pinyin4j with one shared upper-case, toneless format;
 * both public methods go through convert, which differs only in keeping the whole first reading or
 * just its first letter.
 */
package com.obletec.cmlearning.util;

import android.util.Log;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Upper-case pinyin of a text, for finding a lesson by typing its name in pinyin: each Chinese
 * character becomes its (first) reading, other characters stay. "英语ABC" gives "YINGYUABC" in
 * full and "YYABC" as initials.
 */
public class HanziToPinyin {
    /**
     * Shared by all calls and set up once in the static block: upper case, no tone marks, and ü
     * written as the letter V.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getFullPinyin(String text) {
        return convert(text, false);
    }

    public static String getFirstPinyin(String text) {
        return convert(text, true);
    }

    private static String convert(String text, boolean initialsOnly) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // readings stays null when the library throws, so the char is then kept as it is, like
            // any char without a reading.
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Log.e("HanziToPinyin", "pinyin", e);
            }
            if (readings != null && readings.length > 0) {
                // A char with several readings uses only the first; with initialsOnly a reading
                // such as ZHONG gives just Z, not ZH.
                sb.append(initialsOnly ? readings[0].substring(0, 1) : readings[0]);
            } else {
                // Upper-cased with Locale.ROOT so the result does not change with the device
                // language.
                sb.append(String.valueOf(c).toUpperCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }
}
