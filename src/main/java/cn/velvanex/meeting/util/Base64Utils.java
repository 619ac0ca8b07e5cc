/*
 * Uses NO_WRAP on both sides, so encoded text never has line breaks and can sit inside JSON.
 */
package cn.velvanex.meeting.util;

import android.util.Base64;

/**
 * Base64编解码（不换行）
 */
public class Base64Utils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
