/*
 * Validates a password entered twice, showing a long toast for the first failed check and
 * returning false, or true when all checks pass.
 */
package com.obletec.cmlearning.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMCheckUtil {
	/**
	 * 判断密码是否有效，用户注册等需要
	 * @param editP1
	 * @param editP2
	 * @return
	 */
	public static boolean checkPassword(String editP1, String editP2){
        // Checks run in order: both fields filled, both identical, then format.
        if(TextUtils.isEmpty(editP1) || TextUtils.isEmpty(editP2)){
            UIUtils.showLongToast("请输入密码");
            return false;
        }
        if(!editP1.equals(editP2)){
        	UIUtils.showLongToast("两次填写的密码不一致");
            return false;
        }
        else{
        	// The lookaheads reject all digits or all letters, so "abc12345" passes while
        	// "12345678", "abcdefgh" and the seven-character "abc1234" fail.
        	Pattern pattern = Pattern.compile("(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}");
        	Matcher matcher = pattern.matcher(editP1);
        	if(!matcher.matches()){
        		UIUtils.showLongToast("请输入8-16位数字+字母组合的密码");
                return false;
        	}
        }
		return true;
	}
}
