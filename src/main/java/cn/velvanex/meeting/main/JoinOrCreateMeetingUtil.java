/*
 * Routes a user from a room id to a joined meeting. joinMeeting checks the cached room parameters
 * for a lock or a password. The password path shows an input dialog and checks an MD5 digest with
 * a blocking HTTP call on a worker thread. Both paths end in getHostThen, which either starts the
 * AVD engine through the application or, when the engine is already working, calls joinRoom;
 * joinRoom opens the room and starts MeetingActivity on success. Failure paths close the shared
 * loading dialog when it is showing and show a toast, and view work is posted with runOnUiThread.
 */
package cn.velvanex.meeting.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.BaseBean;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.util.md5.MD5;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

/**
 * 创建、加入会议
 */

public class JoinOrCreateMeetingUtil {

    /**
     * 创建会议
     */
    public static void creatMeeting(final Activity activity, final String roomId) {
        getHostThen(activity, roomId);
        // The digest is cleared only after getHostThen has started the engine or the join, so
        // anything that reads it synchronously during that call still sees the previous value.
        N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
    }


    /**
     * 引擎未就绪时初始化引擎，否则直接加入房间
     */
    private static void getHostThen(final Activity activity, final String roomId) {
        // The flag records which branch ran. It is false when the engine has to be initialised
        // through the application, and true when the join happens right here with an empty
        // nickname, which joinRoom replaces with the stored user name.
        if (!AVDEngine.instance().isWorking()) {
            N2MSetting.getInstance().setIsInitAVDEngine(false);
            ((N2MApplication) activity.getApplication()).initAVDEngine(activity);
        } else {
            N2MSetting.getInstance().setIsInitAVDEngine(true);
            joinRoom(activity, roomId, "");
        }
    }


    /**
     * 错误码判定
     */
    private static void showErrorTip(int errcode, Activity activity){
        // Only three codes map to a tip, and any other code shows nothing. The only code passed
        // within this class is 10000, from validateRoomPsd when the request returns null.
        switch (errcode){
            case 10000:
                SToast.shortToast(activity, R.string.net_error);
                break;
            case 10501://无主持人
                SToast.shortToast(activity, R.string.tip_have_not_host);
                break;
            case 10502:
                SToast.shortToast(activity, R.string.meetid_error);
                break;
        }
    }

    //加入会议，从参数列表中读取需要的参数
    public static void joinMeeting(final Activity activity, final String roomId) {
        // The result is dereferenced without a null check, so the room parameters must already be
        // held by the application before this is called.
        GetRoomParamsModel.DataBean roomParam = N2MApplication.getInstance().getRoomParams();
        //是否锁定
        if (roomParam.isIs_lock()){
            // A locked room stops here. The loading dialog is closed and a toast shown on the UI
            // thread, and neither the engine nor the stored digest is touched.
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
        //是否要验证密码
        if (roomParam.isIs_have_password()) {
            MyValidatePsd(activity, roomId);
        } else {
            getHostThen(activity, roomId);
            N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
        }
    }


    /**
     * validatePsd 弹出对话框输入并读取密码
     */
    public static void MyValidatePsd(final Activity activity, final String roomId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2MDialog.roomPassValidateDialog(activity, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(final String meetPsd) {
                        // An empty entry only closes the loading dialog, and no request is sent.
                        if (!StringUtils.isNotEmpty(meetPsd)) {
                            if (LoadingDialogUtil.isShowWaitDialog()) {
                                LoadingDialogUtil.dismissDialog();
                            }
                        } else {
                            // The validation request blocks, so it is moved out of the dialog
                            // callback onto a new thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    validateRoomPsd(activity, roomId, MD5.getStringMD5(meetPsd));
                                    // The digest is stored after the blocking validation returns,
                                    // whatever its result, and the same MD5 is computed a second
                                    // time here.
                                    N2MSetting.getInstance().setKEY_ROOM_PSd_MD5(MD5.getStringMD5(meetPsd));
                                }
                            }).start();
                        }
                        // Returns false for both empty and non-empty input; what that value means
                        // to the dialog is decided inside N2MDialog.
                        return false;
                    }
                });
            }
        });

    }

    /**
     * 验证房间密码，验证成功后加入房间。
     *
     * @param activity
     * @param roomId
     * @param MD5UserPsd 密码的MD5值
     */
    public static void validateRoomPsd(final Activity activity, final String roomId, String MD5UserPsd) {
        // This is a blocking request, so it must not run on the UI thread. A null response closes
        // the loading dialog and shows the network error tip.
        BaseBean baseBean = HttpsUtil.validateRoomPass(roomId, MD5UserPsd);
        if (baseBean != null) {
            // A ret of 0 means the server accepted the digest. Any other value is shown as a wrong
            // password, while a null bean is reported as a network error.
            if (baseBean.getRet() == 0) {
                //密码是否符合用户输入的是否一致
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SToast.shortToast(activity, R.string.meet_psd_success);
                        // getHostThen may initialise the engine or call joinRoom, so it runs on
                        // another thread instead of the UI thread. The loading dialog is not
                        // closed on this success path.
                        new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getHostThen(activity, roomId);
                                }
                            }).start();
                        }
                    });
            } else {
                //密码错误时关闭loading并提示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(activity, R.string.meet_psd_err);
                    }
                });
            }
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
     * 加入房间
     * @param context 跳转到会议房间所需参数
     * @param roomId 房间号
     * @param nickname 用户昵称
     */
    public static void joinRoom(final Context context, final String roomId, String nickname) {
        //当昵称为空时使用应用内存储的昵称
        if (StringUtils.isEmpty(nickname)) {
            nickname = N2MSetting.getInstance().getKeyUserName();
        }

        // An empty room id returns before any room is obtained, with no toast.
        if (StringUtils.isEmpty(roomId)) {
            return;
        }
        Room room = Room.obtain(roomId);
        // A null from Room.obtain ends the attempt with the generic join error.
        if (room == null) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(context, R.string.join_meet_error);
            return;
        }
        //设置断网重连次数
        room.setOption(Room.Option.ro_room_rejoin_times, "-1");
        //支持UDP通道安全传输头选项
        room.setOption(Room.Option.ro_media_use_dtls, "true");
        // The user is built from the stored user id and the resolved nickname. The password passed
        // to join is the stored user password, not the room digest.
        User user = new User(N2MSetting.getInstance().getKeyUserId(), nickname, "");
        room.join(user, N2MSetting.getInstance().getUserPsd(),
            new Room.JoinResultListener() {
                @Override
                public void onJoinResult(int res) {

                    // Closing the dialog before the switch means every join result, success or
                    // failure, removes it.
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }

                    switch (res) {

                        // On success the room id is added to the history list. MeetingActivity is
                        // then started with the room id and the stored mic and camera preferences
                        // as extras.
                        case 0:
                            //存储进入过的房间列表
                            N2MSetting.getInstance().addRoomId2List(context, roomId);
                            Intent intent = new Intent(context, MeetingActivity.class);
                            intent.putExtra("roomId", roomId);
                            boolean isOpenMic = N2MSetting.getInstance().getOpenMic();
                            boolean isOpenCamera = N2MSetting.getInstance().getOpenCamera();
                            intent.putExtra("isOpenMic",isOpenMic);
                            intent.putExtra("isOpenCamera",isOpenCamera);
                            context.startActivity(intent);
                            break;
                        case 404:
                            SToast.shortToast(context, R.string.meetid_error);
                            break;
                        case 1014:
                        // 1014 and 1016 share the network-error tip.
                        case 1016:
                            SToast.shortToast(context, R.string.net_error_join_meet);
                            break;
                        case 445:
                            SToast.shortToast(context, R.string.tip_have_not_host);
                            break;
                        case 436:
                            SToast.shortToast(context, R.string.tip_not_match_version);
                            break;
                        // Any result code not listed above falls back to the generic join error.
                        default:
                            SToast.shortToast(context, R.string.join_meet_error);
                            break;
                    }
                }
        });
    }

}
