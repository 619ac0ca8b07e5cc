/*
 * Drives entry into a meeting room. joinMeeting reads the cached room parameters and stops on a
 * locked room. For a password-protected room it goes through MyValidatePsd and validateRoomPsd,
 * which ask for a password and check it on worker threads. getHostThen then either asks the
 * application to start the AVD engine or calls joinRoom at once. joinRoom obtains the Room, joins
 * with the saved user identity and, on success, records the room and opens MeetingActivity; every
 * failure ends in a toast. The stored room password MD5 in N2MSetting is shared state: it is
 * cleared for password-free entry and set after a password check.
 */
package cn.priladex.meeting.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.BaseBean;
import cn.priladex.meeting.beans.GetRoomParamsModel;
import cn.priladex.meeting.meeting.modelPhone.MeetingActivity;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.HttpsUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.util.md5.MD5;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

/**
 * util class to create or join the room
 */

public class JoinOrCreateMeetingUtil {

    /**
     * create room.
     *
     * @param activity caller's activity
     * @param roomId   meeting number
     */
    public static void creatMeeting(Activity activity, final String roomId) {
        // Entry starts first; then the stored password hash is reset to empty, since a created
        // room goes through no password check.
        getHostThen(activity, roomId);
        N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
    }

    /**
     * join the room, or initialize the AVDEngine first if it is not working
     *
     * @param activity caller's activity
     * @param roomId   meeting number
     */
    private static void getHostThen(Activity activity, String roomId) {
        //if AVDEngine is not working
        if (!AVDEngine.instance().isWorking()) {
            // Engine not running: record that it was not yet initialized and hand start-up to the
            // application. No join happens in this branch.
            N2MSetting.getInstance().setIsInitAVDEngine(false);
            ((N2MApplication) (activity.getApplication())).initAVDEngine(activity);
        } else {
            // Engine already running, so join at once. The empty nickname makes joinRoom fall back
            // to the saved user name.
            N2MSetting.getInstance().setIsInitAVDEngine(true);
            joinRoom(activity, roomId, "");
        }
    }

    /**
     * show the error tip according to the result code
     *
     * @param errorCode error code
     * @param activity  caller's actitivy
     */
    private static void showErrorTip(final int errorCode, Activity activity) {
        // Only three codes have messages; any other code shows nothing. Within this class it is
        // only called with 10000, after a password request that returned no result.
        switch (errorCode) {
            case 10502:
                SToast.shortToast(activity, R.string.meetid_error);
                break;
            case 10501:
                SToast.shortToast(activity, R.string.tip_have_not_host);
                break;
            case 10000:
                SToast.shortToast(activity, R.string.net_error);
                break;
        }
    }

    /**
     * jion the room
     *
     * @param activity caller's activity
     * @param roomId   meeting number
     */
    public static void joinMeeting(final Activity activity, final String roomId) {
        //获取房间下的一些参数
        final GetRoomParamsModel.DataBean roomParams = N2MApplication.getInstance().getRoomParams();
        //如果被锁了，提示用户
        if (roomParams.isIs_lock()) {
            // A locked room ends the flow here. The wait dialog is dismissed and a lock message
            // shown on the UI thread, and the engine is never touched.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    SToast.shortToast(activity, R.string.tip_room_lock);
                }
            });
            return;
        }
        // Password-protected rooms go through the dialog. Otherwise entry starts at once and any
        // stored password hash is cleared after it.
        if (roomParams.isIs_have_password()) {
            MyValidatePsd(activity, roomId);
        } else {
            //房间没锁也没有密码，直接进入房间
            getHostThen(activity, roomId);
            N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
        }
    }

    /**
     * 弹框让用户输入房间密码并校验
     *
     * @param activity caller's activity
     * @param roomId   meeting number
     */
    public static void MyValidatePsd(final Activity activity, final String roomId) {
        // The dialog is built inside a runnable posted to the UI thread, so this method can be
        // called from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2MDialog.roomPassValidateDialog(activity, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(final String meetPsd) {
                        if (StringUtils.isNotEmpty(meetPsd)) {
                            // A non-empty password is hashed and checked on a new thread, because
                            // validateRoomPsd makes a network request and posts its own UI
                            // updates.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The hash is stored only after validateRoomPsd returns,
                                    // whatever the check's result.
                                    validateRoomPsd(activity, roomId, MD5.getStringMD5(meetPsd));
                                    //存储房间密码的md5值
                                    N2MSetting.getInstance().setKEY_ROOM_PSd_MD5(MD5.getStringMD5(meetPsd));
                                }
                            }).start();
                        } else {
                            // An empty entry cancels quietly: only the wait dialog is dismissed
                            // and no request is made.
                            if (LoadingDialogUtil.isShowWaitDialog()) {
                                LoadingDialogUtil.dismissDialog();
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * 调用后台接口，校验用户的房间密码password 是否正确
     *
     * @param activity caller's activity
     * @param roomId   meeting number
     * @param psdMd5   room password's md5 value
     */
    public static void validateRoomPsd(final Activity activity, final String roomId, String psdMd5) {
        // Called from the worker thread started in MyValidatePsd. A null result is treated as a
        // network failure (code 10000), and a non-zero ret as a wrong password.
        BaseBean baseBean = HttpsUtil.validateRoomPass(roomId, psdMd5);
        if (null != baseBean) {
            if (baseBean.getRet() != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(activity, R.string.meet_psd_err);
                    }
                });
                return;
            }
            // On success the toast is posted to the UI thread, and the join hand-off moves onto
            // yet another new thread, so getHostThen never runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SToast.shortToast(activity, R.string.meet_psd_success);
                    //进入房间
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getHostThen(activity, roomId);
                        }
                    }).start();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    showErrorTip(10000, activity);
                }
            });
        }
    }

    /**
     * 进入房间
     *
     * @param context caller's activity
     * @param roomId  meeting number
     * @param nickname user name, the saved user name is used when empty
     */
    public static void joinRoom(final Context context, final String roomId, String nickname) {
        // An empty nickname, as getHostThen always passes, falls back to the user name saved in
        // N2MSetting.
        String userName = nickname;
        if (StringUtils.isEmpty(nickname)) {
            userName = N2MSetting.getInstance().getKeyUserName();
        }

        // An empty room id returns without any message or dialog change.
        if (StringUtils.isEmpty(roomId)) {
            return;
        }

        Room room = Room.obtain(roomId);

        // The DTLS media option is set on the room before join is called. When obtain returns no
        // room, the wait dialog is dismissed and a generic join error shown.
        if (null != room) {
            //语音加密
            room.setOption(Room.Option.ro_media_use_dtls, "true");
        } else {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(context, R.string.join_meet_error);
            return;
        }

        /**
         *  调用AVD中的加入会议方法
         *  用户Id 和 userName 都是 String 类型的值；
         */

        room.join(new User(N2MSetting.getInstance().getKeyUserId(), userName, ""), N2MSetting.getInstance().getUserPsd(),
                new Room.JoinResultListener() {
                    // Every join outcome first dismisses the wait dialog, then maps the result
                    // code to a screen change or a message.
                    @Override
                    public void onJoinResult(int result) {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        switch (result) {
                            case 0: {
                                //进入会议成功
                                //更新数据库中的 roomId 信息
                                N2MSetting.getInstance().addRoomId2List(context, roomId);
                                /**
                                 * 跳转到会议界面。
                                 * 传递三个参数， 房间号， 麦克风状态，相机状态
                                 * 麦克风和相机状态取自设置。
                                 */
                                Intent intent = new Intent(context, MeetingActivity.class);
                                // The room id is added to the stored list before leaving.
                                // MeetingActivity then gets the room id plus the mic and camera
                                // switches as read from settings at join time.
                                intent.putExtra("roomId", roomId);
                                boolean openMic = N2MSetting.getInstance().getOpenMic();
                                boolean openCamera = N2MSetting.getInstance().getOpenCamera();
                                intent.putExtra("isOpenMic", openMic);
                                intent.putExtra("isOpenCamera", openCamera);
                                context.startActivity(intent);
                                break;
                            }
                            case 404:
                                SToast.shortToast(context, R.string.meetid_error);
                                break;
                            // 1014 and 1016 share one network-error message; any code not listed
                            // here falls to the generic join error.
                            case 1014:
                            case 1016:
                                SToast.shortToast(context, R.string.net_error_join_meet);
                                break;
                            case 445:
                                SToast.shortToast(context, R.string.tip_have_not_host);
                                break;
                            case 436:
                                SToast.shortToast(context, R.string.tip_not_match_version);
                                break;
                            default:
                                SToast.shortToast(context, R.string.join_meet_error);
                                break;
                        }
                    }
                });
    }
}
