/*
 * Measures whole-device CPU load from the kernel's aggregate counters. resume starts a daemon
 * timer that samples every 2 seconds. Each sample compares busy and total ticks with the previous
 * sample, stores the percentage as current, and adds it to a running sum for the average. Every
 * method synchronizes on the instance, so the timer thread and callers see consistent values.
 * pause stops sampling but keeps the totals.
 */
package cn.velvanex.meeting.util;

import android.content.Context;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 读取/proc/stat计算整机CPU占用（百分比）
 */
public class CpuMonitor {
    private static final long PERIOD = 2000;
    private Timer timer;
    private long lastBusy, lastTotal;
    private int current, sum, count;

    public CpuMonitor(Context context) {
    }

    public static boolean isSupported() {
        return new File("/proc/stat").canRead();
    }

    public synchronized void resume() {
        // A second resume while the timer is running is ignored, so only one timer ever samples.
        if (timer != null) {
            return;
        }
        timer = new Timer("CpuMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, PERIOD);
    }

    public synchronized void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized int getCpuUsageCurrent() {
        return current;
    }

    public synchronized int getCpuUsageAverage() {
        return count == 0 ? 0 : sum / count;
    }

    private synchronized void sample() {
        // cpu  user nice system idle iowait irq softirq ...
        String line = Sampler.readLine("/proc/stat", null);
        if (line == null) {
            return;
        }
        // Field 0 is the "cpu" label, so summing starts at index 1.
        String[] fields = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        // busy is total minus idle (field 4) and iowait (field 5, when present).
        long busy = total - Long.parseLong(fields[4]) - (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
        // The first sample only sets the baseline, and a total that did not grow is skipped to
        // avoid dividing by zero. Example: busy going 400 to 460 while total goes 1000 to 1200
        // gives 60*100/200 = 30%.
        if (lastTotal > 0 && total > lastTotal) {
            current = (int) ((busy - lastBusy) * 100 / (total - lastTotal));
            sum += current;
            count++;
        }
        // Stored even when skipped, so the next sample measures from here.
        lastBusy = busy;
        lastTotal = total;
    }
}
