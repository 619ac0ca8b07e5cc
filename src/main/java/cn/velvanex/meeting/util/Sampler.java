/*
 * Samples this process's CPU use and resident memory on a daemon timer thread. Each sample reads
 * the process's stat file, compares its tick count with the previous sample, and reads VmRSS from
 * the status file. It then hands both strings to the static listener on the timer thread, so the
 * listener must switch threads itself before touching views.
 */
package cn.velvanex.meeting.util;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时采集本进程的CPU占用和内存（读/proc/self），在采集线程回调
 */
public class Sampler {
    private static final Sampler instance = new Sampler();
    /**
     * Read once per sample into a local, so setNotify may be called from any thread, and null
     * stops the callbacks.
     */
    private static volatile CPU_MEM_Info_Notify notify;
    private long period = 1000;
    private Timer timer;
    /**
     * lastCpuTicks starts at -1, so the first sample has no earlier point and shows "CPU: --".
     */
    private long lastCpuTicks = -1, lastTime;

    public interface CPU_MEM_Info_Notify {
        void update(String cpuMem, String memory);
    }

    public static Sampler getInstance() {
        return instance;
    }

    public static void setNotify(CPU_MEM_Info_Notify n) {
        notify = n;
    }

    public synchronized void init(Context context, long periodMs) {
        // The period is read only by start, so a change made while the timer runs takes effect
        // after stop and start.
        period = periodMs;
    }

    public synchronized void start() {
        // A second start while running is ignored, so only one timer thread ever samples.
        if (timer != null) {
            return;
        }
        // A daemon timer thread does not keep the JVM alive.
        timer = new Timer("Sampler", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void sample() {
        String cpu = "CPU: --";
        // /proc/self/stat 第14、15项为用户态和内核态时间（1/100秒）
        String stat = readLine("/proc/self/stat", null);
        long now = SystemClock.elapsedRealtime();
        if (stat != null) {
            // The process name sits in parentheses and may contain spaces, so splitting begins two
            // characters after the last ')'. fields[0] is then field 3, which puts field 14 at
            // index 11 and field 15 at index 12.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            if (lastCpuTicks >= 0 && now > lastTime) {
                // Ticks are hundredths of a second, so ticks times 10 gives milliseconds, and
                // times 100 over the elapsed milliseconds gives a percent. Example: 50 ticks over
                // 1000 ms gives 50 * 10 * 100 / 1000 = 50%. With several cores the result can
                // exceed 100%.
                cpu = "CPU: " + (ticks - lastCpuTicks) * 10 * 100 / (now - lastTime) + "%";
            }
            lastCpuTicks = ticks;
            lastTime = now;
        }
        String mem = "MEM: --";
        String rss = readLine("/proc/self/status", "VmRSS:");
        if (rss != null) {
            // All non-digits are stripped from the line and the kB value is divided by 1024.
            // Example: "VmRSS:   20480 kB" gives 20480 / 1024 = 20MB.
            mem = "MEM: " + Long.parseLong(rss.replaceAll("\\D", "")) / 1024 + "MB";
        }
        CPU_MEM_Info_Notify n = notify;
        if (n != null) {
            n.update(cpu, mem);
        }
    }

    //读取文件中以prefix开头的第一行，prefix为null时读第一行
    static String readLine(String path, String prefix) {
        // Returns null both when no line matches and when the file cannot be opened or read.
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (prefix == null || line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (Exception e) {
            // 无法读取时不显示
        }
        return null;
    }
}
