/*
 * Shows the elapsed time since construction in a TextView and updates it once a second.
 * updateTimer draws the time and schedules itself again through the view, until clearTimer removes
 * the pending tick.
 */
package cn.velvanex.meeting.util;

import android.os.SystemClock;
import android.widget.TextView;

import java.util.Locale;

/**
 * 会议计时，每秒刷新HH:mm:ss
 */
public class TimerUtils {
    private final TextView tv;
    /**
     * SystemClock.elapsedRealtime keeps counting through deep sleep and is not affected by changes
     * to the wall clock.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    public TimerUtils(TextView tv) {
        this.tv = tv;
    }

    public void updateTimer() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // Hours are not wrapped at 24. Example: 3725 s shows 01:02:05.
        tv.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        // Removing the pending tick first keeps a single chain even when updateTimer is called
        // from outside while a tick is queued.
        tv.removeCallbacks(tick);
        tv.postDelayed(tick, 1000);
    }

    public void clearTimer() {
        tv.removeCallbacks(tick);
    }
}
