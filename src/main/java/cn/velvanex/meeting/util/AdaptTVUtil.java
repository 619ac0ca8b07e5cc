/*
 * Call this from a focus-change listener. Resource id 0 clears the background, so any other
 * background the view had is dropped.
 */
package cn.velvanex.meeting.util;

import android.view.View;

import cn.velvanex.meeting.R;

/**
 * TV 遥控焦点：获得焦点的行显示描边背景，失去焦点时清除。
 */
public class AdaptTVUtil {

    public static void setFocusBgStroke(View view, boolean hasFocus) {
        view.setBackgroundResource(hasFocus ? R.drawable.focus_stroke : 0);
    }
}
