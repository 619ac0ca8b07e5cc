/*
 * Starts and stops an endless fade between full and 20% opacity, one direction every 500 ms;
 * stopFlick clears any animation on the view, not only this one.
 */
package cn.velvanex.meeting.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 文字闪烁提示。
 */
public class AnimationUtils {

    public static void startFlick(View view) {
        AlphaAnimation flick = new AlphaAnimation(1f, 0.2f);
        flick.setDuration(500);
        flick.setRepeatCount(Animation.INFINITE);
        flick.setRepeatMode(Animation.REVERSE);
        view.startAnimation(flick);
    }

    public static void stopFlick(View view) {
        view.clearAnimation();
    }
}
