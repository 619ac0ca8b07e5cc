/*
 * Reads the current display width and height in pixels from the context's resources.
 */
package cn.velvanex.meeting.util;

import android.content.Context;

/**
 * 当前屏幕宽高（像素）
 */
public class ScreenDimension {
    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
