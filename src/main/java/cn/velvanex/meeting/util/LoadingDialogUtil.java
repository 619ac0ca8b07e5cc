/*
 * Shows one app-wide modal loading dialog and closes it after a timeout or on request. The static
 * field holds the dialog that is current now. showWaitDialog replaces any earlier dialog and arms
 * a timer, and dismissDialog clears the field at once. Both the timer and dismissDialog do the
 * real dismiss on the main looper.
 */
package cn.velvanex.meeting.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velvanex.meeting.R;

/**
 * 全局等待框：msg 为空时只显示进度圈，timeoutMs 后自动关闭。
 */
public class LoadingDialogUtil {

    private static volatile Dialog dialog;

    public static void showWaitDialog(Context context, String msg, long timeoutMs) {
        // Closing the previous dialog first keeps at most one dialog in the field, so a timer or
        // dismissDialog never leaves an older dialog on screen.
        dismissDialog();
        final Dialog d = new Dialog(context, R.style.loading_dialog);
        d.setCancelable(false);
        d.setContentView(R.layout.loading_dialog);
        TextView tvMsg = (TextView) d.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        // An empty or null message hides the text view, so only the spinner shows.
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        d.show();
        dialog = d;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the dialog this call created is closed. If a newer dialog has replaced it,
                // this older timer does nothing, so a second call with a longer timeout keeps its
                // own time.
                if (dialog == d) {
                    dismissDialog();
                }
            }
        }, timeoutMs);
    }

    public static boolean isShowWaitDialog() {
        // False as soon as dismissDialog has cleared the field, even before the posted dismiss has
        // run.
        return dialog != null && dialog.isShowing();
    }

    // 可在任意线程调用，Activity 已关闭时忽略
    public static void dismissDialog() {
        final Dialog d = dialog;
        // The field is cleared on the calling thread, so a later show or isShowWaitDialog sees no
        // dialog at once. The dismiss itself runs on the main looper.
        dialog = null;
        if (d == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
