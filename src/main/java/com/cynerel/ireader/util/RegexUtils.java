/*
 * Whole-string pattern checks for email, mobile, phone and digits, plus a search for risky
 * characters anywhere in a string.
 */
package com.cynerel.ireader.util;

import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean checkEmail(String email) {
        return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
    }

    /** 11 位手机号 */
    public static boolean checkMobile(String mobile) {
        return Pattern.matches("1\\d{10}", mobile);
    }

    /** 手机号或固定电话（可带区号，如 020-12345678） */
    public static boolean checkPhone(String phone) {
        // Landlines allow an optional area code of 3–4 digits starting with 0 and an optional
        // hyphen, so 02012345678 and 1234567 both pass.
        return checkMobile(phone) || Pattern.matches("(0\\d{2,3}-?)?\\d{7,8}", phone);
    }

    public static boolean isNumeric(String str) {
        return Pattern.matches("\\d+", str);
    }

    /** 含有 < > " ' % ; ( ) & + \ 等跨站脚本风险字符 */
    public static boolean hasCrossSciptRiskInAddress(String str) {
        // find matches anywhere, so a single such character, as in "a;b", is enough.
        return Pattern.compile("[<>\"'%;()&+\\\\]").matcher(str).find();
    }
}
