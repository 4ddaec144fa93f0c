package com.obletec.cmlearning.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextUtilsTest {

    @Test
    public void lessonNamesMatchTheirPinyinAndInitials() {
        assertEquals("YINGYUABC1", HanziToPinyin.getFullPinyin("英语Abc1"));
        assertEquals("YYABC1", HanziToPinyin.getFirstPinyin("英语Abc1"));
        assertEquals("LV", HanziToPinyin.getFullPinyin("绿"));
        assertEquals("", HanziToPinyin.getFullPinyin(null));
    }

    @Test
    public void htmlIsToldFromPlainTextWithAngleBrackets() {
        assertTrue(HtmlUtil.isHtml("<p>hello<img src=\"a.png\"/></p>"));
        assertTrue(HtmlUtil.isHtml("text<br>more"));
        assertFalse(HtmlUtil.isHtml("1 < 2 and 3 > 2"));
        assertFalse(HtmlUtil.isHtml("plain"));
        assertFalse(HtmlUtil.isHtml(null));
    }
}
