/*
 * String helpers for measuring and cutting display text where non-ASCII characters count double,
 * formatting room ids with dashes, shortening message previews, and reading the device brand and
 * manufacturer.
 */
package cn.velvanex.meeting.util;

import android.os.Build;

public class StringUtils {
    private static final int MSG_TIP_LENGTH = 10;//消息提示显示的字数

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    //字符长度：英文算1，中文等非ASCII字符算2
    private static int charLength(char c) {
        // Works on UTF-16 units, so a surrogate pair such as an emoji counts 2 + 2 = 4.
        return c < 0x80 ? 1 : 2;
    }

    /**
     * Example: "ab中" gives 1 + 1 + 2 = 4.
     */
    public static int getLength(String str) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += charLength(str.charAt(i));
        }
        return len;
    }

    /**
     * 按getLength的长度截取，不超过maxLen，不截断字符
     */
    public static String bSubstring(String str, int maxLen) {
        int len = 0;
        int i = 0;
        // Stops at the first character that would pass maxLen. Example: "ab中文" with maxLen 5 takes
        // a, b and 中 (length 4), because 文 would make it 6.
        while (i < str.length() && len + charLength(str.charAt(i)) <= maxLen) {
            len += charLength(str.charAt(i));
            i++;
        }
        // If the cut falls between the two halves of a surrogate pair, the lone high half is
        // dropped, so the result never ends in half a character.
        if (i > 0 && i < str.length() && Character.isHighSurrogate(str.charAt(i - 1))) {
            i--;
        }
        return str.substring(0, i);
    }

    /**
     * 会议号加"-"显示，如123456789显示为123-456-789
     */
    public static String roomIdInsert_(String id) {
        if (id == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(id);
        // The dash at 6 is inserted first, so inserting at 3 afterwards does not shift it.
        // Example: "1234567" becomes "123456-7" and then "123-456-7". "1234" gives "123-4", and
        // three digits or fewer are unchanged.
        if (id.length() > 6) {
            sb.insert(6, '-');
        }
        if (id.length() > 3) {
            sb.insert(3, '-');
        }
        return sb.toString();
    }

    /**
     * 消息提示只显示前几个字
     */
    public static String getMsgTipStr(String msg) {
        if (msg.length() <= MSG_TIP_LENGTH) {
            return msg;
        }
        // Counts UTF-16 units, not getLength units. Example: a 12-character message keeps its
        // first 10 characters plus "...".
        return msg.substring(0, MSG_TIP_LENGTH) + "...";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }
}
