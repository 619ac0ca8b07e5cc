/*
 * Shows short or long toasts from any thread. Every call posts to the main looper, and the static
 * Toast there is reused, so a new message replaces the one on screen rather than queuing behind
 * it.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：可在任意线程调用，在主线程上复用同一个 Toast 显示。
 */
public class SToast {

    /**
     * Read and written only inside the posted runnables, so it is touched only on the main thread.
     */
    private static Toast toast;

    public static void shortToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // The application context lives as long as the process, so the cached Toast never keeps an
        // Activity alive.
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(app, msg, duration);
                } else {
                    toast.setText(msg);
                    toast.setDuration(duration);
                }
                toast.show();
            }
        });
    }
}
