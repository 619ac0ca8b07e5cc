/*
 * Opens the installed APK at sourceDir as a zip and returns its archive comment; the result is
 * null when there is no comment or reading fails.
 */
package cn.velvanex.meeting.util;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * 读取安装包的注释信息（渠道等）
 */
public class CommentUtils {
    public static String getComment(Context context) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            return zip.getComment();
        } catch (Exception e) {
            return null;
        }
    }
}
