/*
 * Builds and shows the meeting app's pop-up dialogs, each from a static method that creates a
 * Dialog with the loading_dialog style, shows it, sets a layout into its window, and only then
 * looks up and wires that layout's views. Results go back to the caller through small callback
 * interfaces such as a boolean, a string token or value, an email/password pair, a USB device, or
 * an enum operation. Many dialogs read their starting state from the N2MSetting singleton and
 * write the user's choice back to it, so later dialogs and other screens see the new value. The
 * participant sheet also sends room, audio and video commands itself. Some of its actions first
 * open a nested confirmation from selectDialogCancelable, and the sheet closes only once that
 * confirmation is accepted.
 */
package cn.velvanex.meeting.view;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.AnimationUtils;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.NetWorkStateUtils;
import cn.velvanex.meeting.util.StringUtils;
import cn.priladex.avd.Device;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tee3.webrtc.MediaCodecVideoEncoder;

/**
 * Has no fields; every dialog keeps its per-instance state in final locals or one-element arrays
 * captured by its listeners, so two open dialogs never share state through this class.
 */
public class N2MDialog {
    /**
     * Carries a yes/confirm result; every dialog here passes true and ignores the returned
     * boolean.
     */
    public interface MCallBack {
        boolean OnCallBackBoolean(Boolean result);
    }

    /**
     * 确认框
     */
    public static void copyMsgDialog(Context context, final MCallBack callBack) {
        // Back and outside touch close this dialog silently; only a tap on the title view reports
        // true to the caller.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.copy_msg_dialog);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback lets the callback open another dialog without
                // this one still on screen.
                dialog.dismiss();
                callBack.OnCallBackBoolean(true);
            }
        });
    }

    /**
     * 选择框
     */
    public static void selectDialogCancelable(Context context, String title, String msg, final MCallBack callBack) {
        // Cancel, back and outside touch all close without calling back, so callers only ever
        // receive true; the nested confirmations in userItemDialog rely on that and act whenever
        // their callback runs.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_dialog);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) window.findViewById(R.id.tv_msg);
        TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_title.setText(title);
        tv_msg.setText(msg);
        // The sure button dismisses first and then reports, matching the pattern used by most
        // dialogs in this class.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callBack.OnCallBackBoolean(true);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 请求权限
     */
    public static void permissionRequestDialog(Context context, String title, String msg, final MCallBack callBack) {
        // Uses the same select_dialog layout and the same wiring as selectDialogCancelable:
        // confirm dismisses and reports true, and cancel, back or outside touch close it with no
        // callback.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_dialog);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) window.findViewById(R.id.tv_msg);
        TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_title.setText(title);
        tv_msg.setText(msg);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callBack.OnCallBackBoolean(true);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 版本升级确认框
     */
    public static void MustUpgradeDialog(Context context, String last_version, final MCallBack callBack) {
        // Back and outside touch are disabled and the sure button is the only wired control, so
        // the user leaves this dialog only by confirming, which reports true.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.must_upgrade_dialog);
        TextView tv_msg = (TextView) window.findViewById(R.id.tv_msg);
        TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
        // The message is the have_new_version text, then the offered version string, then the
        // must_upgrade text, joined with no separator added here.
        tv_msg.setText(context.getResources().getString(R.string.have_new_version) + last_version + context.getResources().getString(R.string.must_upgrade));
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callBack.OnCallBackBoolean(true);
            }
        });
    }

    /**
     * Carries a string result: fixed tokens ("leaveMeet", "closeMeet", "sendMsg", "sendUrl"), a
     * chosen room id, a typed name or password, a setting's label text, or "" when validation
     * fails or the user cancels. The returned boolean is ignored here.
     */
    public interface SCallBack {
        boolean OnCallBackStr(String result);
    }

    /**
     * 新版本升级确认框
     */
    public static void NeedUpgradeDialog(Context context, String last_version, final MCallBack callBack) {
        // Not closable by back or outside touch; it has three exits: upgrade reports true, cancel
        // closes with no callback, and skip stores the skip choice with no callback.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.need_upgrade_dialog);
        TextView tv_msg = (TextView) window.findViewById(R.id.tv_msg);
        TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tv_skip = (TextView) window.findViewById(R.id.tv_skip);
        tv_msg.setText(context.getResources().getString(R.string.have_new_version) + last_version + context.getResources().getString(R.string.need_upgrade));
        // Only the upgrade button reaches the caller; the other two buttons leave the caller
        // uninformed.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callBack.OnCallBackBoolean(true);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The skip flag and the offered version are both written, so code reading these
                // settings can tell which version was skipped.
                N2MSetting.getInstance().setIsSkipVersion(true);
                N2MSetting.getInstance().setLastVersion(last_version);
            }
        });
    }

    /**
     * 会议退出确认框
     */
    public static void LeaveAndCloseRoom(Context context, final SCallBack sCallBack) {
        // Offers two ways out of a meeting as string tokens; cancel, back and outside touch close
        // it with no callback.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.close_meet_dialog);
        TextView tv_leave = (TextView) window.findViewById(R.id.tv_leave);
        TextView tv_close = (TextView) window.findViewById(R.id.tv_close);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Receivers must compare against these exact literals, so changing one here needs
                // the same change where it is handled.
                sCallBack.OnCallBackStr("leaveMeet");
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sCallBack.OnCallBackStr("closeMeet");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 邀请框
     */
    public static void inviteDialog(Context context, final SCallBack swCallBack) {
        // Reports which invite channel was picked as "sendMsg" or "sendUrl"; closing by back or
        // outside touch reports nothing.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.invite_dialog);
        LinearLayout ll_send_msg = (LinearLayout) window.findViewById(R.id.ll_send_msg);
        LinearLayout ll_send_url = (LinearLayout) window.findViewById(R.id.ll_send_url);
        ll_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                swCallBack.OnCallBackStr("sendMsg");
            }
        });
        ll_send_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                swCallBack.OnCallBackStr("sendUrl");
            }
        });
    }

    /**
     * 登录框
     */
    public interface LoginCallBack {
        /**
         * Receives the trimmed email and the trimmed password, which the dialog has already
         * checked to be non-empty and at least six characters long.
         */
        boolean OnCallBackLoginStr(String user, String psd);
    }

    /**
     * 登录框
     */
    public static void loginDialog(final Context context, final LoginCallBack loginCallBack) {
        // Validation failures show a toast and return early, leaving the dialog open for
        // correction; only input that passes every check dismisses it and reaches the callback.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.login_dialog);
        final EditText et_user_email = (EditText) window.findViewById(R.id.et_user_email);
        final EditText et_user_psd = (EditText) window.findViewById(R.id.et_user_psd);
        // The field is prefilled with the last email saved by the login click below.
        et_user_email.setText(N2MSetting.getInstance().getUserEmail());
        TextView tv_login = (TextView) window.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed first, so an entry of only spaces becomes "" before the
                // emptiness checks below.
                String mEmail = et_user_email.getText().toString().trim();
                String mPsd = et_user_psd.getText().toString().trim();
                if (StringUtils.isEmpty(mEmail)) {
                    SToast.shortToast(context, R.string.user_account_null);
                    return;
                }
                // The email is saved before the password checks, so any non-empty email is
                // remembered even when the password is then rejected and the dialog stays open.
                N2MSetting.getInstance().setUserEmail(mEmail);
                if (StringUtils.isEmpty(mPsd)) {
                    SToast.shortToast(context, R.string.user_psd_null);
                    return;
                }
                // Length is counted in chars after trimming, e.g. "12345" (5) shows user_psd_min
                // while "123456" (6) passes.
                if (mPsd.length() < 6) {
                    SToast.shortToast(context, R.string.user_psd_min);
                    return;
                }
                dialog.dismiss();
                loginCallBack.OnCallBackLoginStr(mEmail, mPsd);
            }
        });
    }

    /**
     * 会议室列表
     */
    public static void meetIdListDialog(Context context, final List<String> roomidList, final SCallBack cCallBack) {
        // Lists stored room ids; tapping a row returns that id, and the clear button wipes the
        // stored list and closes without calling back.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.meet_id_list_dialog);
        final AtMostListView atMostListView = (AtMostListView) window.findViewById(R.id.lv_room_id_list);
        RoomIdListAdapter mAdapter = new RoomIdListAdapter(context, roomidList);
        atMostListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        atMostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dialog.dismiss();
                // The click position indexes roomidList directly, so the adapter's rows must
                // follow the list's order and the list must not change while the dialog is open.
                cCallBack.OnCallBackStr(roomidList.get(position));
            }
        });
        TextView tv_clear = (TextView) window.findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The context captured from the method parameter is passed on; the dialog closes
                // first, so the cleared list is not shown again here.
                N2MSetting.getInstance().clearRoomIdList(context);
            }
        });
    }

    /**
     * USB选择列表
     */
    public interface USBCallBack {
        /**
         * Receives the UsbDevice the user tapped; the returned boolean is ignored.
         */
        boolean OnCallBackUsb(UsbDevice usbDevice);
    }

    /**
     * USB选择列表
     */
    public static void usbDeviceListDialog(final Context context, final List<UsbDevice> usbDeviceList, final USBCallBack cCallBack) {
        // Reuses the room-id list layout, retitles it and hides its clear button, so the dialog
        // ends either by picking a device or by back/outside touch with no callback.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.meet_id_list_dialog);
        AtMostListView atMostListView = (AtMostListView) window.findViewById(R.id.lv_room_id_list);
        USBDeviceListAdapter mAdapter = new USBDeviceListAdapter(context, usbDeviceList);
        atMostListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        atMostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dialog.dismiss();
                // As in the room list, the position maps straight into usbDeviceList, so row order
                // must match the list.
                UsbDevice usbDevice = usbDeviceList.get(position);
                cCallBack.OnCallBackUsb(usbDevice);
            }
        });
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("USB列表");
        TextView tv_clear = (TextView) window.findViewById(R.id.tv_clear);
        tv_clear.setVisibility(View.GONE);
    }

    /**
     * 工具-共享框
     */
    public enum ShareOperation {
        /**
         * Start and stop values for the two share modes; toolShareDialog picks the start or stop
         * value from the current state passed in.
         */
        SHARE_WHITEBOARD, SHARE_SCREEN, STOP_WHITEBOARD, STOP_SCREEN
    }

    /**
     * Shows whiteboard and screen-share toggles whose labels and reported operation flip on the
     * passed-in state, e.g. isScreenOn true gives the label "关闭屏幕共享" and a tap reports
     * STOP_SCREEN. It cancels itself after five seconds if still open.
     */
    public static void toolShareDialog(final Context context, final boolean isWhiteboardOn, final boolean isScreenOn,
                                       final ShareCallBack01 callBack) {
        N2MApplication.getInstance().getRoomParams();
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.share_dialog);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the null check, so every button closes it even
                // when no callback was given; with a null callback nothing is reported.
                dialog.cancel();
                if (callBack == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.tv_whiteboard:
                        // The operation is chosen from the state captured when the dialog opened,
                        // not re-read at click time.
                        callBack.OnShareCallBack(isWhiteboardOn ?
                                ShareOperation.STOP_WHITEBOARD : ShareOperation.SHARE_WHITEBOARD);
                        break;
                    case R.id.tv_screen:
                        callBack.OnShareCallBack(isScreenOn ?
                                ShareOperation.STOP_SCREEN : ShareOperation.SHARE_SCREEN);
                        break;
                    case R.id.tv_cancel:
                        dialog.cancel();
                        break;
                }
            }
        };
        window.findViewById(R.id.tv_whiteboard).setOnClickListener(listener);
        ((TextView) window.findViewById(R.id.tv_whiteboard)).setText(isWhiteboardOn ? "关闭白板" : "开启白板");
        window.findViewById(R.id.tv_screen).setOnClickListener(listener);
        ((TextView) window.findViewById(R.id.tv_screen)).setText(isScreenOn ? "关闭屏幕共享" : "开启屏幕共享");
        window.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        // close the dialog automatically after 5 seconds
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes the timed close do nothing when the user already
                // closed the dialog within the five seconds.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        }, 5000);
    }

    /**
     * Separate no-argument notifications for starting and stopping sharing and for publishing or
     * unpublishing the screen; toolShareDialog reports through ShareCallBack01 instead.
     */
    public interface ShareCallBack {
        void OnShareCallBack();

        void OnStopCallBack();

        void OnPublishScreenCallBack();

        void OnUnPublishScreenCallBack();
    }

    /**
     * Single-method callback that receives the ShareOperation chosen in toolShareDialog.
     */
    public interface ShareCallBack01 {
        void OnShareCallBack(ShareOperation oper);
    }

    /**
     * 更多
     */
    public enum MoreFunction {
        /**
         * Actions offered by the "more" menu; SHOW_INFO, SHOW_SMALL_VIEW and IS_LOCK are toggles,
         * the rest are one-shot actions.
         */
        PRIVACY_POLICY, SHOW_INFO, SHOW_SMALL_VIEW, ALL_HANDS_DOWN, HANDS_UP, HANDS_DOWN, IS_LOCK
    }

    /**
     * isShow carries the requested new state for the toggles, e.g. SHOW_INFO with false means hide
     * the info; the one-shot actions pass true.
     */
    public interface MoreCallBack {
        boolean OnMoreCallBack(MoreFunction function, boolean isShow);
    }

    /**
     * Builds the "more" menu: labels show the action a tap would take given the current states,
     * and row visibility comes from the role flags and stored room settings. Unlike most dialogs
     * here, each row calls back first and dismisses afterwards.
     */
    public static void toolMoreDialog(final Context context, boolean isHost, boolean canControl, boolean isShowInfo,
                                      boolean isShowSmallView, boolean hideSmallViewBtn,
                                      boolean isHandUp, int handenumber, final MoreCallBack moreCallBack) {
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.more_dialog);
        // Strings come from the application context rather than the passed context; the label
        // names the opposite of the current state, e.g. info already shown gives hint_info.
        String video_info = isShowInfo ?
                N2MApplication.getContextObject().getResources().getString(R.string.hint_info) : N2MApplication.getContextObject().getResources().getString(R.string.show_info);
        String small_video = isShowSmallView ?
                N2MApplication.getContextObject().getResources().getString(R.string.hint_small_video) : N2MApplication.getContextObject().getResources().getString(R.string.show_small_video);
        TextView tv_privacyPolicy = (TextView) window.findViewById(R.id.tv_privacyPolicy);
        tv_privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so a dialog it opens appears while this menu
                // is still showing.
                moreCallBack.OnMoreCallBack(MoreFunction.PRIVACY_POLICY, true);
                dialog.dismiss();
            }
        });
        final TextView tv_video_info = (TextView) window.findViewById(R.id.tv_video_info);
        tv_video_info.setText(video_info);
        tv_video_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negated flag is the requested state, e.g. isShowInfo false reports SHOW_INFO
                // with true.
                moreCallBack.OnMoreCallBack(MoreFunction.SHOW_INFO, !isShowInfo);
                dialog.dismiss();
            }
        });
        final TextView tv_show_small_view = (TextView) window.findViewById(R.id.tv_show_small_view);
        tv_show_small_view.setText(small_video);
        tv_show_small_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreCallBack.OnMoreCallBack(MoreFunction.SHOW_SMALL_VIEW, !isShowSmallView);
                dialog.dismiss();
            }
        });
        // hideSmallViewBtn decides the small-view row's visibility regardless of isShowSmallView.
        if (hideSmallViewBtn) {
            tv_show_small_view.setVisibility(View.GONE);
        } else {
            tv_show_small_view.setVisibility(View.VISIBLE);
        }
        TextView tv_all_hands_down = (TextView) window.findViewById(R.id.tv_all_hands_down);
        tv_all_hands_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreCallBack.OnMoreCallBack(MoreFunction.ALL_HANDS_DOWN, true);
                dialog.dismiss();
            }
        });
        final TextView tv_hand_up = (TextView) window.findViewById(R.id.tv_hand_up);
        // A raised hand offers hand_down, otherwise hand_up; the click handler below picks the
        // matching HANDS_DOWN or HANDS_UP.
        tv_hand_up.setText(isHandUp ? R.string.hand_down : R.string.hand_up);
        tv_hand_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHandUp) {
                    moreCallBack.OnMoreCallBack(MoreFunction.HANDS_DOWN, true);
                } else {
                    moreCallBack.OnMoreCallBack(MoreFunction.HANDS_UP, true);
                }
                dialog.dismiss();
            }
        });
        // Lock state is read from N2MSetting when the menu opens, not passed in; whichever branch
        // runs, the callback receives !is_lock, e.g. a locked room reports IS_LOCK with false.
        final boolean is_lock = N2MSetting.getInstance().IsRoomLock();
        final TextView tv_is_lock = (TextView) window.findViewById(R.id.tv_is_lock);
        tv_is_lock.setText(is_lock ? R.string.room_unlock : R.string.room_lock);
        tv_is_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_lock) {
                    moreCallBack.OnMoreCallBack(MoreFunction.IS_LOCK, !is_lock);

                } else {
                    moreCallBack.OnMoreCallBack(MoreFunction.IS_LOCK, !is_lock);
                }
                dialog.dismiss();
            }
        });
        TextView tv_room_psd = (TextView) window.findViewById(R.id.tv_room_psd);
        // The password row appears only when the room has a password; users who can control see it
        // in full, others see "******".
        if (N2MSetting.getInstance().IsRoomPsd()) {
            tv_room_psd.setVisibility(View.VISIBLE);
            tv_room_psd.setText(canControl ?
                    "会议密码:" + N2MSetting.getInstance().getKEY_ROOM_PSd() :
                    "会议密码:" + "******");
        } else {
            tv_room_psd.setVisibility(View.GONE);
        }
        // Only users who can control the room see the lock toggle.
        if (canControl) {
            tv_is_lock.setVisibility(View.VISIBLE);
        } else {
            tv_is_lock.setVisibility(View.GONE);
        }
        // For the host, the own-hand row is hidden and all-hands-down shows only when hands are
        // raised, e.g. handenumber 0 hides it and 3 shows it; other users get only their own hand
        // toggle.
        if (isHost) {
            tv_all_hands_down.setVisibility(View.GONE);
            if (handenumber > 0) {
                tv_all_hands_down.setVisibility(View.VISIBLE);
            }
            tv_hand_up.setVisibility(View.GONE);
        } else {
            tv_all_hands_down.setVisibility(View.GONE);
            tv_hand_up.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 工具-隐私协议
     */
    public static void privacyPolicyDialog(Context context) {
        // Shows the privacy policy; the accept button cancels the dialog and nothing is reported
        // to the caller.
        N2MApplication.getInstance().getRoomParams();
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.privacy_policy_dialog);
        window.findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * 用户
     */
    public enum UserFunction {
        /**
         * Actions the participant sheet hands back to its caller instead of performing itself.
         */
        CHAT, CHANGE_HOST, UPDATE_USER_NAME, HANDS_UP, HANDS_DOWN, HANDS_DOWN_BY_HOST
    }

    /**
     * Receives the chosen UserFunction; the returned boolean is ignored.
     */
    public interface UserCallBack {
        boolean OnUserCallBack(UserFunction userFn);
    }

    /**
     * Action sheet for one participant. Row visibility depends on whether the local user is the
     * stored host and whether the target is the local user. Mic, camera, focus, host change and
     * removal are done here against the room; chat, rename and hand actions go back through the
     * callback, and CHANGE_HOST is reported after the host change.
     */
    public static void userItemDialog(final Context context, final User user, final String roomId, boolean handupz, final UserCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.user_dialog);
        final TextView tv_close_mic = (TextView) window.findViewById(R.id.tv_close_mic);
        final TextView tv_chat = (TextView) window.findViewById(R.id.tv_chat);
        final TextView tv_focus = (TextView) window.findViewById(R.id.tv_focus);
        TextView tv_host = (TextView) window.findViewById(R.id.tv_host);
        final TextView tv_camera = (TextView) window.findViewById(R.id.tv_camera);
        TextView tv_change_name = (TextView) window.findViewById(R.id.tv_change_name);
        final TextView tv_remove = (TextView) window.findViewById(R.id.tv_remove);
        final TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        final TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        final TextView tv_hand_up = (TextView) window.findViewById(R.id.tv_hand_up);
        tv_title.setText(user.getUserName());
        // Room, video and audio handles are looked up once for roomId and captured by every click
        // handler below.
        final Room room = Room.obtain(roomId);
        final MVideo mVideo = MVideo.getVideo(room);
        final MAudio mAudio = MAudio.getAudio(room);
        final String selectUserId = user.getUserId();
        // Mic and camera status are snapshotted when the sheet opens; labels and toggle direction
        // both use the snapshot, so a change while the sheet is open is not reflected.
        final boolean selectUserMicIsOpen = user.getStatus().isAudioOn();
        boolean selectUserCameraIsOpen = user.getStatus().isVideoOn();
        // The target is the focus video when its id equals the stored focus user id.
        boolean isLastFocus = selectUserId.equals(N2MSetting.getInstance().getLastFocusVideoUserId());
        // Two host notions are used: isHost from getHostControl only hides the local user's own
        // mic and camera rows below, while is_host (stored host equals own id) drives the rest of
        // the layout and the hand action.
        final boolean isHost = N2MSetting.getInstance().getHostControl();
        final String mineUserId = N2MSetting.getInstance().getKeyUserId();
        tv_close_mic.setText(selectUserMicIsOpen ? R.string.userlist_close_mic : R.string.userlist_open_mic);
        tv_camera.setText(selectUserCameraIsOpen ? R.string.userlist_close_camera : R.string.userlist_open_camera);
        tv_focus.setText(isLastFocus ? R.string.userlist_set_nofocus : R.string.userlist_set_focus);
        // The focus row shows when the target's camera is on; the next check keeps it visible when
        // the target is already the focus with camera off, so focus can still be cleared.
        tv_focus.setVisibility(selectUserCameraIsOpen ? View.VISIBLE : View.GONE);
        if (isLastFocus) {
            tv_focus.setVisibility(isLastFocus ? View.VISIBLE : View.GONE);
        }
        tv_hand_up.setText(handupz ? R.string.hand_down : R.string.hand_up);
        final boolean is_host = N2MSetting.getInstance().getLastHost().equals(mineUserId);
        boolean is_mine = selectUserId.equals(mineUserId);
        // A host sees the hand row only for a target whose hand is raised; on their own entry
        // chat, removal and host change are hidden.
        if (is_host) {
            tv_hand_up.setVisibility(View.GONE);
            if (handupz) {
                tv_hand_up.setVisibility(View.VISIBLE);
            }
            if (is_mine) {
                tv_chat.setVisibility(View.GONE);
                tv_remove.setVisibility(View.GONE);
                tv_host.setVisibility(View.GONE);
            }
        } else {
            // A non-host never sees removal or host change. On their own entry they see the hand
            // toggle and see focus only when they hold focus; on another user's entry, mic, focus,
            // camera, rename and hand rows are hidden as well.
            tv_remove.setVisibility(View.GONE);
            tv_host.setVisibility(View.GONE);
            if (is_mine) {
                tv_focus.setVisibility(N2MSetting.getInstance().getLastFocusVideoUserId().equals(selectUserId) ? View.VISIBLE : View.GONE);
                tv_chat.setVisibility(View.GONE);
                tv_hand_up.setVisibility(View.VISIBLE);
                // When getHostControl is set, the local user's own mic and camera rows are hidden.
                if (isHost) {
                    tv_close_mic.setVisibility(View.GONE);
                    tv_camera.setVisibility(View.GONE);
                }
            } else {
                tv_close_mic.setVisibility(View.GONE);
                tv_focus.setVisibility(View.GONE);
                tv_camera.setVisibility(View.GONE);
                tv_change_name.setVisibility(View.GONE);
                tv_hand_up.setVisibility(View.GONE);
            }
        }

        tv_hand_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The host branch comes first, so any tap by the host reports HANDS_DOWN_BY_HOST;
                // otherwise handupz picks HANDS_DOWN or HANDS_UP.
                if (is_host) {
                    callBack.OnUserCallBack(UserFunction.HANDS_DOWN_BY_HOST);
                } else if (handupz) {
                    callBack.OnUserCallBack(UserFunction.HANDS_DOWN);
                } else {
                    callBack.OnUserCallBack(UserFunction.HANDS_UP);
                }
            }
        });
        // true when the microphone is currently closed and the click should open it
        final boolean openMic = !selectUserMicIsOpen;
        // On the local user's entry, opening the mic while mute-all is set and the user is not
        // host only shows tip_mute_all; otherwise the local mic is toggled. Another user's mic is
        // toggled by remote command using their id, without the mute-all check.
        tv_close_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (is_mine) {
                    boolean isMuteAll = N2MSetting.getInstance().getLastMuteAudioAll();
                    if (isMuteAll && openMic && !is_host) {
                        SToast.shortToast(N2MApplication.getContextObject(), R.string.tip_mute_all);
                    } else {
                        if (openMic) {
                            mAudio.openMicrophone();
                        } else {
                            mAudio.closeMicrophone();
                        }
                    }
                } else {
                    if (openMic) {
                        mAudio.remotecmdOpenMicrophone(selectUserId);
                    } else {
                        mAudio.remotecmdCloseMicrophone(selectUserId);
                    }
                }
            }
        });
        // Chat is left to the caller, which receives CHAT after the sheet closes.
        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.OnUserCallBack(UserFunction.CHAT);
            }
        });
        // Setting focus asks for confirmation first; clearing focus happens at once, writing ""
        // both to the room's app data and to the stored focus id.
        final boolean setFocus = !isLastFocus;
        tv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setFocus) {
                    // The sheet is dismissed only inside the confirmation callback, so cancelling
                    // the confirmation leaves the sheet open for another choice.
                    N2MDialog.selectDialogCancelable(context, context.getResources().getString(R.string.dialog_set_focus1)
                            + user.getUserName() + context.getResources().getString(R.string.dialog_set_focus2), "", new MCallBack() {
                        @Override
                        public boolean OnCallBackBoolean(Boolean result) {
                            if (result) {
                                dialog.dismiss();
                                // The focus is published to the room's app data and also stored
                                // locally, so the next sheet opened on this device sees the new
                                // focus.
                                room.updateAppData(AppDataUtil.MEETING_FOCUS_VIDEO, selectUserId);
                                N2MSetting.getInstance().setLastFocusVideoUserId(selectUserId);
                                SToast.shortToast(N2MApplication.getContextObject(), user.getUserName()
                                        + N2MApplication.getContextObject().getResources().getString(R.string.tip_focus_video));
                            }
                            return false;
                        }
                    });
                } else {
                    dialog.dismiss();
                    room.updateAppData(AppDataUtil.MEETING_FOCUS_VIDEO, "");
                    N2MSetting.getInstance().setLastFocusVideoUserId("");
                }
            }
        });
        // Host change is confirmed first; on confirm the new host id goes to the room's app data
        // and the local setting, audio-level monitoring stops, CHANGE_HOST is reported and a toast
        // names the new host.
        tv_host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                N2MDialog.selectDialogCancelable(context,
                        context.getResources().getString(R.string.dialog_set_host1)
                                + user.getUserName()
                                + context.getResources().getString(R.string.dialog_set_host2), "", new MCallBack() {
                            @Override
                            public boolean OnCallBackBoolean(Boolean result) {
                                if (result) {
                                    dialog.dismiss();
                                    room.updateAppData(AppDataUtil.MEETING_HOST, selectUserId);
                                    N2MSetting.getInstance().setLastHost(selectUserId);
                                    mAudio.unmonitorAudioLevel();
                                    callBack.OnUserCallBack(UserFunction.CHANGE_HOST);
                                    SToast.shortToast(N2MApplication.getContextObject(), user.getUserName()
                                            + N2MApplication.getContextObject().getResources().getString(R.string.tip_other_host));
                                }
                                return false;
                            }
                        });
            }
        });
        // Inverse of the camera snapshot: true when the camera is off and the tap should turn it
        // on.
        final boolean openCamera = !selectUserCameraIsOpen;
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Mirrors the mic rule: a non-host cannot open their own camera while
                // forbidden-camera-all is set; otherwise the local camera is published with the
                // stored camera type or unpublished.
                if (is_mine) {
                    boolean lastForbiddenCameraAll = N2MSetting.getInstance().getLastForbiddenCameraAll();
                    if (lastForbiddenCameraAll && openCamera && !is_host) {
                        SToast.shortToast(N2MApplication.getContextObject(), R.string.tip_forbiddenCamera_all);
                    } else {
                        if (openCamera) {
                            mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
                        } else {
                            mVideo.unpublishLocalCamera();
                        }
                    }
                } else {
                    // For another user, nothing happens when they report no cameras. Opening
                    // publishes their first listed camera; closing looks for the first camera
                    // whose status is published or muted and sends that id.
                    List<MVideo.Camera> cameraList = mVideo.getRemoteCameras(selectUserId);
                    if (null != cameraList && !cameraList.isEmpty()) {
                        if (openCamera) {
                            mVideo.remotecmdPublishCamera(cameraList.get(0));
                        } else {
                            String cameraId = "";
                            for (MVideo.Camera camera : cameraList) {
                                if (camera.getStatus() == Device.DeviceStatus.published
                                        || camera.getStatus() == Device.DeviceStatus.muted) {
                                    cameraId = camera.getId();
                                    break;
                                }
                            }
                            mVideo.remotecmdUnpublishCamera(cameraId);
                        }
                    }
                }
            }
        });
        // Renaming is left to the caller, which receives UPDATE_USER_NAME after the sheet closes.
        tv_change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.OnUserCallBack(UserFunction.UPDATE_USER_NAME);
            }
        });
        // Removal is confirmed first; on confirm the sheet closes and room.kickoutUser is called
        // with the fixed number 808 and the target's user id.
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                N2MDialog.selectDialogCancelable(context,
                        context.getResources().getString(R.string.dialog_kickout_user1) + user.getUserName()
                                + context.getResources().getString(R.string.dialog_kickout_user2), "", new MCallBack() {
                            @Override
                            public boolean OnCallBackBoolean(Boolean result) {
                                if (result) {
                                    dialog.dismiss();
                                    room.kickoutUser(808, user.getUserId());
                                }
                                return false;
                            }
                        });
            }
        });
        // Closes the sheet without any callback or command.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改用户名称
     */
    public static void updateUserNameDialog(final Context context, User user, final SCallBack boolCallBack) {
        // Prefills the current name with the caret at the end, clamps over-long input while
        // typing, and reports the trimmed name on sure, or "" plus a toast when it is empty.
        // Cancel, back and outside touch report nothing.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.update_username_dialog);
        final EditText et_user_name = (EditText) window.findViewById(R.id.et_user_name);
        final TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        final TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
        et_user_name.setText(user.getUserName());
        // Moving the caret after setText puts the cursor at the end of the prefilled name instead
        // of at its start.
        et_user_name.setSelection(et_user_name.getText().toString().length());
        et_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Input under the limit is left as typed, spaces included; once
                // StringUtils.getLength exceeds INPUT_MAX_LENGTH, the trimmed text is cut with
                // bSubstring and written back only if it differs, since setText would fire this
                // watcher again.
                String tmp = editable.toString().trim();
                if (StringUtils.getLength(tmp) > Constants.INPUT_MAX_LENGTH) {
                    tmp = StringUtils.bSubstring(tmp, Constants.INPUT_MAX_LENGTH);
                    if (!et_user_name.getText().toString().equals(tmp)) {
                        et_user_name.setText(tmp);
                    }
                }
                // After any non-empty edit the caret is moved to the end, including after the
                // write-back above.
                if (StringUtils.isNotEmpty(tmp)) {
                    et_user_name.setSelection(et_user_name.getText().toString().length());
                }
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText can still be read after dismiss, so closing first and reading
                // afterwards gives the same text.
                dialog.dismiss();
                String tmp = et_user_name.getText().toString().trim();
                if (StringUtils.isEmpty(tmp)) {
                    SToast.shortToast(context, R.string.user_name_null);
                    boolCallBack.OnCallBackStr("");
                } else {
                    boolCallBack.OnCallBackStr(tmp);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 会议密码校验
     */
    public static void roomPassValidateDialog(final Context context, final SCallBack boolCallBack) {
        // Asks for the room password; sure dismisses and reports "" when it is empty or outside 3
        // to 8 chars, e.g. "ab" shows meet_psd_length_err and "abc" passes. Cancel also reports
        // "", but back or outside touch report nothing.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.validate_room_pass_dialog);
        final EditText et_meet_pwd = (EditText) window.findViewById(R.id.et_meet_pwd);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String tmp = et_meet_pwd.getText().toString().trim();
                if (StringUtils.isEmpty(tmp)) {
                    SToast.shortToast(context, R.string.meet_psd_null);
                    boolCallBack.OnCallBackStr("");
                } else if (tmp.length() < 3 || tmp.length() > 8) {
                    SToast.shortToast(context, R.string.meet_psd_length_err);
                    boolCallBack.OnCallBackStr("");
                } else {
                    boolCallBack.OnCallBackStr(tmp);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                boolCallBack.OnCallBackStr("");
            }
        });
    }

    /**
     * 视频分辨率
     */
    public static void videoResolutionDialog(final Context context, final SCallBack wCallBack) {
        // Lets the user pick one of three resolutions, stored as index 0, 1 or 2; outside-touch
        // cancelling is not set here and is left to the dialog's default.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_dialog_layout);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        RadioGroup rg_select = (RadioGroup) window.findViewById(R.id.rg_select);
        RadioButton rb_one = (RadioButton) window.findViewById(R.id.rb_one);
        RadioButton rb_two = (RadioButton) window.findViewById(R.id.rb_two);
        RadioButton rb_three = (RadioButton) window.findViewById(R.id.rb_three);
        tv_title.setText(R.string.videoresolution);
        rb_one.setText(R.string.videoresolution_640);
        rb_two.setText(R.string.videoresolution_720);
        rb_three.setText(R.string.videoresolution_1080);
        rb_three.setVisibility(View.VISIBLE);
        // 0 checks rb_one, 1 checks rb_two, and any other stored value, e.g. 2 or -1, checks
        // rb_three.
        int mode = N2MSetting.getInstance().getVideoResolution();
        if (mode == 0) {
            rg_select.check(R.id.rb_one);
        } else if (1 == mode) {
            rg_select.check(R.id.rb_two);
        } else {
            rg_select.check(R.id.rb_three);
        }
        // The current choice is checked before this listener is attached, so the preselection does
        // not dismiss the dialog or call back.
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any change of selection closes the dialog; tapping the already-checked button
                // changes nothing, so the dialog stays open.
                dialog.dismiss();
                switch (checkedId) {
                    case R.id.rb_one:
                        // The stored index matches the read mapping above, and the caller receives
                        // the label text to display.
                        N2MSetting.getInstance().setVideoResolution(0);
                        wCallBack.OnCallBackStr(context.getString(R.string.videoresolution_640));
                        break;
                    case R.id.rb_two:
                        N2MSetting.getInstance().setVideoResolution(1);
                        wCallBack.OnCallBackStr(context.getString(R.string.videoresolution_720));
                        break;
                    case R.id.rb_three:
                        N2MSetting.getInstance().setVideoResolution(2);
                        wCallBack.OnCallBackStr(context.getString(R.string.videoresolution_1080));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 视频编码
     */
    public static void VideoEncodedDialog(final Context context, final SCallBack wCallBack) {
        // Offers codec choices, each stored as a pair: priority "h264"/"h265" and hardware flag
        // "true"/"false".
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_dialog_layout);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        RadioGroup rg_select = (RadioGroup) window.findViewById(R.id.rg_select);
        RadioButton rb_one = (RadioButton) window.findViewById(R.id.rb_one);
        RadioButton rb_two = (RadioButton) window.findViewById(R.id.rb_two);
        RadioButton rb_three = (RadioButton) window.findViewById(R.id.rb_three);
        RadioButton rb_four = (RadioButton) window.findViewById(R.id.rb_four);
        tv_title.setText(R.string.video_encode);
        rb_one.setText(R.string.h264_sw_video_encode);
        rb_two.setText(R.string.h264_hw_video_encode);
        rb_three.setText(R.string.h265_sw_video_encode);
        rb_four.setText(R.string.h265_hw_video_encode);
        rb_three.setVisibility(View.VISIBLE);
        rb_four.setVisibility(View.VISIBLE);

        // The H.264 hardware option is shown only when MediaCodecVideoEncoder reports H.264
        // hardware encoding support.
        if (MediaCodecVideoEncoder.isH264HwSupported()) {
            rb_two.setVisibility(View.VISIBLE);
        } else {
            rb_two.setVisibility(View.GONE);
        }
        // After this line rb_four is hidden whatever the earlier setVisibility set.
        rb_four.setVisibility(View.GONE);

        String CodePriority = N2MSetting.getInstance().getVideoCodePriority();
        String hwEncode = N2MSetting.getInstance().getVideoHwEncode();
        // Only exact "h264"/"h265" priorities with "true"/"false" flags check a button; any other
        // stored values leave the group unchecked.
        if (CodePriority.equals("h264")) {
            if (hwEncode.equals("false")) {
                rg_select.check(R.id.rb_one);
            } else if (hwEncode.equals("true")) {
                rg_select.check(R.id.rb_two);
            }
        } else if (CodePriority.equals("h265")) {
            if (hwEncode.equals("false")) {
                rg_select.check(R.id.rb_three);
            } else if (hwEncode.equals("true")) {
                rg_select.check(R.id.rb_four);
            }
        }

        // Attached after the preselection, so only a user's tap triggers it.
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                dialog.dismiss();
                switch (checkedId) {
                    // Each case writes the priority and the hardware flag together, so the pair
                    // stays consistent with the preselection rules above.
                    case R.id.rb_one:
                        N2MSetting.getInstance().setVideoCodePriority("h264");
                        N2MSetting.getInstance().setVideoHwEncode("false");
                        wCallBack.OnCallBackStr(context.getString(R.string.h264_sw_video_encode));
                        break;
                    case R.id.rb_two:
                        N2MSetting.getInstance().setVideoCodePriority("h264");
                        N2MSetting.getInstance().setVideoHwEncode("true");
                        wCallBack.OnCallBackStr(context.getString(R.string.h264_hw_video_encode));
                        break;
                    case R.id.rb_three:
                        N2MSetting.getInstance().setVideoCodePriority("h265");
                        N2MSetting.getInstance().setVideoHwEncode("false");
                        wCallBack.OnCallBackStr(context.getString(R.string.h265_sw_video_encode));
                        break;
                    case R.id.rb_four:
                        N2MSetting.getInstance().setVideoCodePriority("h265");
                        N2MSetting.getInstance().setVideoHwEncode("true");
                        wCallBack.OnCallBackStr(context.getString(R.string.h265_hw_video_encode));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 视频解码
     */
    public static void VideoDecodedDialog(final Context context, final SCallBack wCallBack) {
        // Offers software or hardware decoding, stored as the string "false" or "true".
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_dialog_layout);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        RadioGroup rg_select = (RadioGroup) window.findViewById(R.id.rg_select);
        RadioButton rb_one = (RadioButton) window.findViewById(R.id.rb_one);
        RadioButton rb_two = (RadioButton) window.findViewById(R.id.rb_two);
        tv_title.setText(R.string.video_decode);
        rb_one.setText(R.string.sw_video_decode);
        rb_two.setText(R.string.hw_video_decode);
        // "false" checks rb_one and "true" checks rb_two; any other value leaves both unchecked.
        String hwDecoded = N2MSetting.getInstance().getVideoHwDecoded();
        if (hwDecoded.equals("false")) {
            rg_select.check(R.id.rb_one);
        } else if (hwDecoded.equals("true")) {
            rg_select.check(R.id.rb_two);
        }
        // Attached after the preselection, so only a user's tap stores a new value and calls back.
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                dialog.dismiss();
                switch (checkedId) {
                    case R.id.rb_one:
                        N2MSetting.getInstance().setVideoHwDecoded("false");
                        wCallBack.OnCallBackStr(context.getString(R.string.sw_video_decode));
                        break;
                    case R.id.rb_two:
                        N2MSetting.getInstance().setVideoHwDecoded("true");
                        wCallBack.OnCallBackStr(context.getString(R.string.hw_video_decode));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 日志级别
     */
    public static void logLevelDialog(final Context context, final SCallBack fCallBack) {
        // Offers three log levels stored as 0, 1 or 2, with the same check-then-listen order as
        // the other pickers.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_dialog_layout);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        RadioGroup rg_select = (RadioGroup) window.findViewById(R.id.rg_select);
        RadioButton rb_one = (RadioButton) window.findViewById(R.id.rb_one);
        RadioButton rb_two = (RadioButton) window.findViewById(R.id.rb_two);
        RadioButton rb_three = (RadioButton) window.findViewById(R.id.rb_three);
        tv_title.setText(R.string.loglevel);
        rb_one.setText(R.string.loglevel_verbose);
        rb_two.setText(R.string.loglevel_info);
        rb_three.setText(R.string.loglevel_warning);
        rb_three.setVisibility(View.VISIBLE);
        // 0 checks verbose, 1 checks info, and any other stored level, e.g. 5, checks warning.
        int level = N2MSetting.getInstance().getLogLevel();
        if (level == 0) {
            rg_select.check(R.id.rb_one);
        } else if (1 == level) {
            rg_select.check(R.id.rb_two);
        } else {
            rg_select.check(R.id.rb_three);
        }
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                dialog.dismiss();
                switch (checkedId) {
                    case R.id.rb_one:
                        // Stores the same index used by the read mapping above and reports the
                        // label text.
                        N2MSetting.getInstance().setLogLevel(0);
                        fCallBack.OnCallBackStr(context.getString(R.string.loglevel_verbose));
                        break;
                    case R.id.rb_two:
                        N2MSetting.getInstance().setLogLevel(1);
                        fCallBack.OnCallBackStr(context.getString(R.string.loglevel_info));
                        break;
                    case R.id.rb_three:
                        N2MSetting.getInstance().setLogLevel(2);
                        fCallBack.OnCallBackStr(context.getString(R.string.loglevel_warning));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 网络状况对话框
     */
    public interface NetWorkCallBack {
        /**
         * Receives the full current triple after every toggle, not just the flag that changed.
         */
        boolean OnCallBackNetWork(boolean myPubVideo, boolean mySubVideo, boolean isAuto);
    }

    /**
     * Shows send/receive quality icons and three toggles that stay open across taps, then closes
     * itself after eight seconds; the dialog is returned so the caller can keep or dismiss it.
     */
    public static Dialog netWorkStateDialog(final Context context, boolean isPubVideoOn,
                                            int sendPercent, boolean isSubVideoOn, int receivedPercent,
                                            boolean isAuto, final int state, final NetWorkCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.network_state_dialog);
        // One-element arrays let the anonymous listeners flip these flags, since captured locals
        // must be effectively final; the toggled values persist for this dialog only.
        final boolean[] myPubVideo = {isPubVideoOn};
        final boolean[] mySubVideo = {isSubVideoOn};
        final boolean[] myIsAuto = {isAuto};
        ImageView iv_lostPercent_received = (ImageView) window.findViewById(R.id.iv_lostPercent_received);
        ImageView iv_lostPercent_send = (ImageView) window.findViewById(R.id.iv_lostPercent_send);
        NetWorkStateUtils.setNetworkStateView(iv_lostPercent_received, receivedPercent);
        NetWorkStateUtils.setNetworkStateView(iv_lostPercent_send, sendPercent);
        final TextView tv_send = (TextView) window.findViewById(R.id.tv_send);
        tv_send.setText(myPubVideo[0] ? R.string.close_local_video : R.string.open_local_video);
        final TextView tv_received = (TextView) window.findViewById(R.id.tv_received);
        tv_received.setText(mySubVideo[0] ? R.string.sub_other_video : R.string.unsub_other_video);
        final ImageView iv_select = (ImageView) window.findViewById(R.id.iv_select);
        // Auto mode on shows img_no_select and off shows img_select.
        iv_select.setImageResource(myIsAuto[0] ? R.drawable.img_no_select : R.drawable.img_select);
        // Flicker is stopped first and restarted only for values at or below state, e.g. state 30
        // with sendPercent 20 flickers the send label and 50 does not.
        AnimationUtils.stopFlick(tv_send);
        AnimationUtils.stopFlick(tv_received);
        if (sendPercent <= state) {
            AnimationUtils.startFlick(tv_send);
        }
        if (receivedPercent <= state) {
            AnimationUtils.startFlick(tv_received);
        }
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap stops that label's flicker, flips its flag, reports all three flags, then
                // relabels.
                AnimationUtils.stopFlick(tv_send);
                myPubVideo[0] = !myPubVideo[0];
                callBack.OnCallBackNetWork(myPubVideo[0], mySubVideo[0], myIsAuto[0]);
                tv_send.setText(myPubVideo[0] ? R.string.close_local_video : R.string.open_local_video);
            }
        });
        tv_received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.stopFlick(tv_received);
                mySubVideo[0] = !mySubVideo[0];
                callBack.OnCallBackNetWork(myPubVideo[0], mySubVideo[0], myIsAuto[0]);
                tv_received.setText(mySubVideo[0] ? R.string.sub_other_video : R.string.unsub_other_video);
            }
        });
        iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto toggle stops the flicker on the receive label, then flips and reports
                // like the other toggles.
                AnimationUtils.stopFlick(tv_received);
                myIsAuto[0] = !myIsAuto[0];
                callBack.OnCallBackNetWork(myPubVideo[0], mySubVideo[0], myIsAuto[0]);
                iv_select.setImageResource(myIsAuto[0] ? R.drawable.img_no_select : R.drawable.img_select);
            }
        });
        // dismiss the dialog once after the delay, then stop the timer
        int period = 9 * 1000;
        // First run after 8000 ms; the 9000 ms period does not repeat because the task cancels the
        // timer on its first run.
        int delay = 8 * 1000;
        // Held in an array so the TimerTask can cancel it and clear the reference from inside its
        // own run method.
        Timer[] timer = {new Timer()};
        timer[0].schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                if (timer[0] != null) {
                    timer[0].cancel();
                    timer[0] = null;
                }
            }
        }, delay, period);
        // The returned dialog is already showing and has its timed close scheduled.
        return dialog;
    }
}
