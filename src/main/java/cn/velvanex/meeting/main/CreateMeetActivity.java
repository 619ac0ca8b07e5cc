/*
 * Starts the user's own meeting room: it shows the stored room id, lets the user toggle the
 * camera, offers an invitation dialog, and on create joins the room. The create path logs in again
 * on a worker thread when the token is older than Constants.TOKEN_TIME. Otherwise it starts the
 * engine, or joins at once when the engine is already working. joinMeeting passes this activity as
 * the join listener, and onJoinResult records the room and fetches room parameters on another
 * thread. That thread then opens MeetingActivity with the room id and the camera and mic choices.
 */
package cn.velvanex.meeting.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.meeting.invitation.InvitationUtil;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.AdaptTVUtil;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

public class CreateMeetActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, Room.JoinResultListener{


    private static final String TAG = "CreateMeetActivity";
    private TextView tvTitle;
    private TextView tvMeetId;
    private TextView tvInvitation;
    private ImageView ivMeetSetCamera;
    private TextView tvCreate;
    private LinearLayout llMeetSetCamera;
    /**
     * After onCreate this holds the id with every dash removed; the dashed display form lives only
     * in tvMeetId.
     */
    private String roomId;
    /**
     * Starts from the saved setting and is flipped by the switch; it is only passed on to
     * MeetingActivity, never written back here.
     */
    private boolean isOpenCamera;
    /**
     * Read once in onCreate; nothing on this screen changes it.
     */
    private boolean isOpenMic;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_meet_layout);
        initView();
        tvTitle.setText(R.string.create_meet_str);
        roomId = N2MSetting.getInstance().getKeyRoomId();
        // The formatted string is shown, then every '-' is stripped, so joining, invitations and
        // room parameters all use the bare id.
        roomId = StringUtils.roomIdInsert_(roomId);
        tvMeetId.setText(roomId);
        roomId = roomId.replace("-","");
        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        ivMeetSetCamera.setBackgroundResource(isOpenCamera? R.drawable.switch_open : R.drawable.switch_close);
        isOpenMic = N2MSetting.getInstance().getOpenMic();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvMeetId = findViewById(R.id.tv_meet_id);
        tvInvitation = findViewById(R.id.tv_invitation);
        ivMeetSetCamera = findViewById(R.id.iv_meet_set_camera);
        llMeetSetCamera = findViewById(R.id.ll_meet_set_camera);
        tvCreate = findViewById(R.id.tv_create);
        tvInvitation.setOnClickListener(this);
        ivMeetSetCamera.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
        ivMeetSetCamera.setOnFocusChangeListener(this);
        // The invitation button is hidden on TV builds and below API 19 (KitKat).
        if(N2MSetting.getInstance().getIsTV() || Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            tvInvitation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invitation:
                // Inviting is allowed only when the room parameters held by the application report
                // it as enabled; otherwise a toast says the feature is unavailable.
                if(N2MApplication.getInstance().getRoomParams().isIs_have_inviting() ){
                    InvitationUtil.showInviteDialog(this, roomId, N2MSetting.getInstance().getKeyUserName());
                }else{
                    SToast.longToast(this, "当前会控模式下，该功能不可用，请联系管理员修改！");
                }

                break;
            case R.id.iv_meet_set_camera:
                isOpenCamera = !isOpenCamera;
                ivMeetSetCamera.setBackgroundResource(isOpenCamera?R.drawable.switch_open:R.drawable.switch_close);
                break;
            case R.id.tv_create:
                // The check keeps repeated taps from stacking dialogs; loginTask or onJoinResult
                // dismisses it.
                if(!LoadingDialogUtil.isShowWaitDialog()){
                    LoadingDialogUtil.showWaitDialog(this, "", 8000);
                }
                // Both sides are in milliseconds from currentTimeMillis: a token fetched longer
                // ago than TOKEN_TIME triggers a fresh login before joining.
                if(System.currentTimeMillis()-N2MSetting.getInstance().getLastGetTokenTime()>Constants.TOKEN_TIME){
                    new Thread(loginTask).start();
                }else{
                    // When the engine is not running it is started with this activity and the flag
                    // is set false, so joining waits for the engine. When it is running, the flag
                    // is set true and the join happens now.
                    if(!AVDEngine.instance().isWorking()){
                        N2MSetting.getInstance().setIsInitAVDEngine(false);
                        ((N2MApplication)getApplication()).initAVDEngine(this);
                    }else{
                        N2MSetting.getInstance().setIsInitAVDEngine(true);
                        joinMeeting();
                    }
                }

                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.iv_meet_set_camera:
                AdaptTVUtil.setFocusBgStroke(llMeetSetCamera, hasFocus);
                break;
        }

    }

    /**
     * Runs off the main thread because HttpsUtil.login does network I/O. The engine is started, or
     * restarted with the new token, and onInitResult then joins. A failed login shows a toast. The
     * wait dialog is dismissed whether or not login returned ret 0.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            LoginReturnModel lr = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(), N2MSetting.getInstance().getUserPsd());
            if(lr!=null && lr.getRet()==0){
                N2MSetting.setLoginReturnModel(lr);
                if(!AVDEngine.instance().isWorking()){
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication)getApplication()).initAVDEngine(CreateMeetActivity.this);
                }else{
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication)getApplication()).reInitAVDEngine(CreateMeetActivity.this);
                }
            }else{
                SToast.shortToast(CreateMeetActivity.this, lr == null ? R.string.net_error_join_meet : R.string.join_meet_error);
            }
            if(LoadingDialogUtil.isShowWaitDialog()){
                LoadingDialogUtil.dismissDialog();
            }
        }
    };

    /**
     * Looks up the room by the dash-free roomId and joins as the stored user, passing the stored
     * password and this activity as listener, so the outcome arrives in onJoinResult. A null room
     * only toasts and logs, and the message reports the stored id rather than the stripped one.
     */
    public void joinMeeting() {
        Room room = Room.obtain(roomId);
        if (room == null) {
            SToast.shortToast(this, "joinConference room is null. RoomId=" + N2MSetting.getInstance().getKeyRoomId());
            Log.e(this.getClass().getName(), "joinConference room is null. RoomId=" + N2MSetting.getInstance().getKeyRoomId());
            return;
        }
        // Options are set before join so that this join uses them.
        room.setOption(Room.Option.ro_room_rejoin_times, "-1");
        room.setOption(Room.Option.ro_media_use_dtls, "true");

        String realName = N2MSetting.getInstance().getKeyUserName();
        String userId = N2MSetting.getInstance().getKeyUserId();
        User user = new User(userId, realName, "");
        room.join(user, N2MSetting.getInstance().getUserPsd(), this);
    }

    /**
     * Fetches room parameters off the main thread and stores them in the application, storing null
     * when the request returned nothing. It then opens MeetingActivity with roomId and the camera
     * and mic choices. The activity is started whether or not the fetch succeeded.
     */
    Runnable getRoomParamsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "个人会议: "+"房间参数"+roomId);
            GetRoomParamsModel grp = HttpsUtil.getRoomParams(roomId);
            N2MApplication.getInstance().setRoomParams(grp == null?null :grp.getData());
            Intent intent = new Intent(CreateMeetActivity.this,MeetingActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("isOpenCamera", isOpenCamera);
            intent.putExtra("isOpenMic", isOpenMic);
            startActivity(intent);
        }
    };

    /**
     * The wait dialog is dismissed first on every result. A nonzero result only toasts and logs:
     * 404 shows the meeting id error, and every other code, 1014 and 1016 included, shows the
     * network error.
     */
    @Override
    public void onJoinResult(int result) {
        Log.i(TAG, "join result=" + result);
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }
        if (result != 0) {
            if(result==404){
                SToast.shortToast(N2MApplication.getContextObject(),N2MApplication.getContextObject().getResources().getString(R.string.meetid_error));
            }else if((result==1014 || result == 1016)){
                SToast.shortToast(N2MApplication.getContextObject(),N2MApplication.getContextObject().getResources().getString(R.string.net_error_join_meet));
            }else{
                SToast.shortToast(N2MApplication.getContextObject(),N2MApplication.getContextObject().getResources().getString(R.string.net_error_join_meet));
            }
            Log.e(TAG, "join error result=" + result);
        } else {
            // Records N2MSetting's stored id rather than the local dash-free roomId.
            N2MSetting.getInstance().addRoomId2List(this, N2MSetting.getInstance().getKeyRoomId());
            // An empty roomId stops here, so no meeting screen opens.
            if(!StringUtils.isEmpty(roomId)){
                //开启线程获取房间参数
                new Thread(getRoomParamsRunnable).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
