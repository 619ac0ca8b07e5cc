/*
 * Collects a room id and display name, works out whether the user is entering a room they own or
 * joining another, then fetches room data and joins through the AVD engine, opening
 * MeetingActivity on success. Tapping join starts getRoomParamsRunnable on a worker thread, which
 * goes to creatMeeting or joinMeeting(); both reach getHostThen, the latter after lock and
 * password checks. getHostThen picks the token task, the login task, engine start-up or the static
 * joinMeeting(Context). The steps share the static roomId, userName and toggle fields, the
 * N2MSetting singleton, and room params stored on N2MApplication. Failure paths close the wait
 * dialog opened on tap and show a toast.
 */
package cn.velvanex.meeting.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.BaseBean;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.InvitedMeetingBean;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.AdaptTVUtil;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.util.md5.MD5;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own click, focus and room-id text listener; its TextWatcher methods are
 * empty, so watching the room-id field has no effect.
 */
public class JoinMeetFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener ,TextWatcher {
    private static final String TAG = "JoinMeetFragment";
    private Activity activity;
    private View view;
    private TextView tvTitle;
    private EditText etRoomid;
    private TextView tvJoin;
    private ImageView ivMoreRoomId;
    private ImageView ivMeetSetMic;
    private ImageView ivMeetSetCamera;
    /**
     * Both flags are static so the static joinMeeting(Context) can put them into the
     * MeetingActivity intent; onCreateView seeds them from N2MSetting and clicks flip them.
     */
    public static boolean isOpenMic;
    public static boolean isOpenCamera;

    /**设置会议id*/
    private static String roomId;
    /**设置用户名字*/
    private static String userName;
    private EditText etUserName;

    /**
     * Defaults to prompting for a room password; when the arguments set it false, joinMeeting()
     * validates with InvitaRoomPsdMd5 instead of showing a dialog.
     */
    boolean needShowRoomPsdDialog = true;
    /**
     * An already hashed room password from the arguments, sent as is to validateRoomPsd.
     */
    private String InvitaRoomPsdMd5 = "";

    private static final char SEPARATOR = '-';

    private static final int SECOND_SEPARATOR_POSITION = 7;

    private static final int FIRST_SEPARATOR_POSITION = 3;

    private LinearLayout llMeetSetCamera;
    private LinearLayout llMoreRoomId;
    private LinearLayout llMeetSetMic;

    public JoinMeetFragment() {
    }

    // 再次实例化 fragment 到activity 中 传数据
    public static JoinMeetFragment newInstance(boolean needShowRoomPsdDialog,String InvitaRoomPsdMd5) {
        // Values travel in the arguments Bundle so they survive fragment recreation; onCreate
        // reads them back under the same keys.
        JoinMeetFragment joinMeetFragment = new JoinMeetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("needShowRoomPsdDialog",needShowRoomPsdDialog);
        bundle.putString("InvitaRoomPsdMd5",InvitaRoomPsdMd5);
        joinMeetFragment.setArguments(bundle);
        return joinMeetFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the bare constructor has no arguments, so it keeps the defaults:
        // show the dialog, empty MD5.
        if (getArguments() != null) {
            needShowRoomPsdDialog = getArguments().getBoolean("needShowRoomPsdDialog");
            InvitaRoomPsdMd5 = getArguments().getString("InvitaRoomPsdMd5");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.join_meet_fragment, container, false);
        // initView must run after inflation because it looks views up in the inflated tree, and
        // the lines below use those views.
        initView();
        isOpenMic = N2MSetting.getInstance().getOpenMic();
        ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.switch_open : R.drawable.switch_close);
        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        ivMeetSetCamera.setBackgroundResource(isOpenCamera?R.drawable.switch_open:R.drawable.switch_close);
        tvTitle.setText(R.string.join_meet_str);
        // This local shadows the static roomId; the static field is set only when join is tapped,
        // so a prefilled id counts only once the user presses join.
        String roomId = N2MSetting.getInstance().getKeyRoomId();
        etRoomid.setText(roomId);
        // Puts the cursor after the prefilled text.
        etRoomid.setSelection(etRoomid.getText().toString().length());
        etRoomid.addTextChangedListener(this);
        String userName = N2MSetting.getInstance().getKeyUserName();
        // The username watcher was added in initView before this setText, so it fires here and
        // copies the saved name into the static userName; without that, join would report an empty
        // name until the user typed.
        etUserName.setText(userName);
        etUserName.setSelection(etUserName.getText().toString().length());
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, dialogs, runOnUiThread and getApplication calls made from worker
        // threads.
        this.activity = activity;
    }

    private void initView() {
        tvTitle = view.findViewById(R.id.tv_title);
        etRoomid = view.findViewById(R.id.et_roomid);
        etUserName = view.findViewById(R.id.et_username);
        tvJoin = view.findViewById(R.id.tv_join);
        ivMoreRoomId = view.findViewById(R.id.iv_more_roomid);
        llMoreRoomId = view.findViewById(R.id.ll_more_roomid);
        ivMeetSetMic = view.findViewById(R.id.iv_meet_set_mic);
        llMeetSetMic = view.findViewById(R.id.ll_meet_set_mic);
        ivMeetSetCamera = view.findViewById(R.id.iv_meet_set_camera);
        llMeetSetCamera = view.findViewById(R.id.ll_meet_set_camera);
        tvJoin.setOnClickListener(this);
        ivMoreRoomId.setOnClickListener(this);
        ivMeetSetMic.setOnClickListener(this);
        ivMeetSetCamera.setOnClickListener(this);

        // Focus changes outline the parent layout of each icon, giving a visible cursor when
        // navigating by remote or keys.
        ivMoreRoomId.setOnFocusChangeListener(this);
        ivMeetSetMic.setOnFocusChangeListener(this);
        ivMeetSetCamera.setOnFocusChangeListener(this);

        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The static userName is refreshed on every edit and is what onClick checks, not
                // the field text, so surrounding spaces never reach the server.
                userName = s.toString().trim();
                // Over-long names are cut with bSubstring and written back; the equality check
                // skips the setText when nothing changed, and the setText itself fires this
                // watcher again with the shortened text.
                if(StringUtils.getLength(userName) > Constants.INPUT_MAX_LENGTH){
                    userName =  StringUtils.bSubstring(userName,Constants.INPUT_MAX_LENGTH);
                    if (!etUserName.getText().toString().equals(userName)) {
                        etUserName.setText(userName);
                        etUserName.setSelection(etUserName.getText().toString().length());
                    }
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_join:
                // Dashes are stripped, so "123-456-789" becomes "123456789"; the result lives in
                // the static field for the worker threads and the static joinMeeting.
                roomId = etRoomid.getText().toString().trim();
                roomId = roomId.replace("-", "");
                if(StringUtils.isEmpty(roomId)){
                    SToast.shortToast(activity, R.string.meet_id_null);
                    return;
                }
                if(StringUtils.isEmpty(userName)){
                    SToast.shortToast(activity, R.string.user_account_null);
                    return;
                }

                // The guard stops a second wait dialog from stacking on a double tap.
                if (!LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.showWaitDialog(activity,"", 8000);
                }
                Log.i(TAG, "onClick -> tv_join");
                // Network calls must stay off the UI thread, so each tap starts a new thread
                // running the shared runnable.
                new Thread(getRoomParamsRunnable).start();
                break;
            case R.id.iv_more_roomid:
                // Reversing a fresh copy shows saved ids in the opposite of their stored order
                // without touching the list obtained from N2MSetting.
                List<String> roomIdList = new ArrayList<>();
                roomIdList.addAll(N2MSetting.getInstance().getRoomIdList(activity));
                Collections.reverse(roomIdList);

                N2MDialog.meetIdListDialog(activity, roomIdList, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String selectedRoomId) {
                        etRoomid.setText(selectedRoomId);
                        return false;
                    }
                });

                break;
            case R.id.iv_meet_set_mic:
                // Only the static flag and icon change; nothing is written back to N2MSetting
                // here, so the next onCreateView reloads the saved values.
                isOpenMic = !isOpenMic;
                ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.switch_open : R.drawable.switch_close);
                break;
            case R.id.iv_meet_set_camera:
                isOpenCamera = !isOpenCamera;
                ivMeetSetCamera.setBackgroundResource(isOpenCamera? R.drawable.switch_open:R.drawable.switch_close);
                break;

        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each focusable icon maps to its own surrounding layout; other views are ignored.
        switch (v.getId()) {
            case R.id.iv_more_roomid:
                AdaptTVUtil.setFocusBgStroke(llMoreRoomId, hasFocus);
                break;
            case R.id.iv_meet_set_mic:
                AdaptTVUtil.setFocusBgStroke(llMeetSetMic, hasFocus);
                break;
            case R.id.iv_meet_set_camera:
                AdaptTVUtil.setFocusBgStroke(llMeetSetCamera, hasFocus);
                break;

        }
    }

    /**
     * The room counts as the user's own when it equals the room id saved by the last successful
     * token fetch, or when the invited list shows it owned by the user. Room params are stored on the
     * application even when the fetch returns null.
     */
    Runnable getRoomParamsRunnable = new Runnable() {

        @Override
        public void run() {
            // 通过接受到的会议列表是否包含当前的会议roomid 判断是否是自己的会议
            InvitedMeetingBean invitedList = HttpsUtil.getInvitedList();
            // A match with the saved room id sets isMine without checking the invited list,
            // although the list is still fetched first.
            boolean isMine = false;
            if(roomId.equals(N2MSetting.getInstance().getKeyRoomId())){
                isMine = true;
            }else if(invitedList != null && invitedList.getData() != null && invitedList.getData().getRoom_list()!=null){
                for (InvitedMeetingBean.MyMeetingBean listBean : invitedList.getData().getRoom_list()) {
                    // Each listed room whose id matches must carry a non-null owner id, since
                    // equals is called on it.
                    if(roomId.equals(listBean.getRoom_id()) && listBean.getOwner_id().equals(N2MSetting.getInstance().getKeyUserId())){
                        // Only set to true in this file, so the flag keeps its last stored value
                        // for rooms that are not owned.
                        N2MSetting.getInstance().setInvitedMeetingIsMine(true);
                        isMine = true;
                    }
                }
            }
            GetRoomParamsModel getRoomParamsModel = HttpsUtil.getRoomParams(roomId);
            // Stored before branching because joinMeeting() reads the params back from the
            // application rather than taking them as an argument.
            N2MApplication.getInstance().setRoomParams(getRoomParamsModel == null ? null :getRoomParamsModel.getData());
            // Both conditions are needed: a guest with no stored user password goes to joinMeeting
            // even when isMine is true.
            if(StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd()) && isMine){
                creatMeeting();
            }else{
                Log.i(TAG, "getRoomParamsRunnable");
                joinMeeting();
            }
        }
    };
    /**创建会议*/
    private void creatMeeting() {
        // Skips the lock and password checks, then clears the stored room password MD5;
        // getHostThen may still be running its thread when the clear happens.
        getHostThen();
        N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
    }

    private void joinMeeting() {
        Log.i(TAG, "onClick -> joinMeeting()");

        // A listed room is marked as mine only when its owner id equals the stored user id.
        InvitedMeetingBean invitedList = HttpsUtil.getInvitedList();
        List<InvitedMeetingBean.MyMeetingBean> list = new ArrayList<InvitedMeetingBean.MyMeetingBean>();
        if(invitedList != null && invitedList.getData() != null && invitedList.getData().getRoom_list() != null){
            list.addAll(invitedList.getData().getRoom_list());
            for (InvitedMeetingBean.MyMeetingBean listBean: list) {
                if(roomId.equals(listBean.getRoom_id())){
                    if (listBean.getOwner_id().equals(N2MSetting.getInstance().getKeyUserId())) {
                        N2MSetting.getInstance().setInvitedMeetingIsMine(true);
                    }
                }
            }
        }

        // Requires the params stored by getRoomParamsRunnable to be non-null before the lock check
        // reads them.
        GetRoomParamsModel.DataBean roomParams = N2MApplication.getInstance().getRoomParams();
        // 进入会议时，需要清空一下 这个字段
        N2MSetting.getInstance().setKeySessionId("");
        // Three outcomes: a locked room stops with a toast; a password room prompts or validates
        // the MD5 from the arguments; an open room goes straight to the host step with the stored
        // room password MD5 cleared.
        if(roomParams.isIs_lock()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    SToast.shortToast(activity,  R.string.tip_room_lock);
                }
            });
        } else if (roomParams.isIs_have_password()) {
            if (needShowRoomPsdDialog) {
                MyValidatePsd(roomParams);
            }else {
                validateRoomPsd(roomId, InvitaRoomPsdMd5);
            }
        }else{
            getHostThen();
            N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
        }
    }

    private void MyValidatePsd(final GetRoomParamsModel.DataBean roomParams) {
        // The dialog must be built on the UI thread because this method is called from a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2MDialog.roomPassValidateDialog(activity, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String pass) {
                        // A non-empty entry is hashed and validated on a new thread; the hash is
                        // stored only after validateRoomPsd returns, whatever its result. An empty
                        // entry just closes the wait dialog.
                        if (StringUtils.isNotEmpty(pass)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    validateRoomPsd(roomId, MD5.getStringMD5(pass));
                                    N2MSetting.getInstance().setKEY_ROOM_PSd_MD5(MD5.getStringMD5(pass));
                                }
                            }).start();
                        } else {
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
     * Runs for users with no stored password: it fetches a room token by room id and name, saves
     * the returned identity, then starts the engine or joins.
     */
    Runnable getRoomTokenTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "getHostThen() -> getRoomTokenTask");
            LoginReturnModel loginReturnModel = HttpsUtil.getRoomToken(roomId, userName);
            // A null model means no response and shows the network toast; a non-zero ret shows the
            // meeting-id toast.
            if (loginReturnModel != null) {
                if (loginReturnModel.getRet() == 0) {//返回的是0
                    loginReturnModel.getRoom_servers();
                    // The saved room id is what getRoomParamsRunnable compares on the next join to
                    // decide ownership.
                    N2MSetting.getInstance().setKeyRoomToken(loginReturnModel.getRoom_token());
                    N2MSetting.getInstance().setKeyUserName(loginReturnModel.getName());
                    N2MSetting.getInstance().setKeyRoomId(loginReturnModel.getRoom_id());
                    N2MSetting.getInstance().setKeyUserId(loginReturnModel.getUser_id());
                    N2MSetting.getInstance().setKeySessionId(loginReturnModel.getSession_id());
                    if(!AVDEngine.instance().isWorking()){
                        // This flag tells onInitResult whether to join: false when the engine is
                        // (re)initialised here, true when the room is joined directly.
                        N2MSetting.getInstance().setIsInitAVDEngine(false);
                        ((N2MApplication)activity.getApplication()).initAVDEngine(activity);
                    }else{
                        N2MSetting.getInstance().setIsInitAVDEngine(true);
                        // Elapsed time is now minus the saved token time; for example, a token
                        // fetched TOKEN_TIME + 1 ms ago triggers a re-init, while a newer one
                        // joins at once on this worker thread.
                        if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
                            N2MSetting.getInstance().setIsInitAVDEngine(false);
                            ((N2MApplication)activity.getApplication()).reInitAVDEngine(activity);
                            Log.i(TAG, "getHostThen() -> getRoomTokenTask -> reInitAVDEngine()");
                        }else{
                            joinMeeting(activity);
                            Log.i(TAG, "getHostThen() -> getRoomTokenTask -> joinMeeting(activity)");
                        }
                    }

                } else {
                    Log.e(TAG, "getRoomTokenTask, failed. ret="+loginReturnModel.getRet());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LoadingDialogUtil.isShowWaitDialog()) {
                                LoadingDialogUtil.dismissDialog();
                            }
                            SToast.shortToast(activity, R.string.meetid_error);
                        }
                    });
                }
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(activity, R.string.net_error_join_meet);
                    }
                });
            }
        }
    };


    /**
     * Only started from getHostThen once the token age exceeds Constants.TOKEN_TIME. That is why a
     * working engine is always re-initialised here rather than reused; onInitResult then joins. A
     * failed login closes the wait dialog with a toast.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            // Logs in again with the stored email and password.
            LoginReturnModel loginReturnModel = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(),N2MSetting.getInstance().getUserPsd());
            if(loginReturnModel != null && loginReturnModel.getRet() == 0){
                N2MSetting.setLoginReturnModel(loginReturnModel);

                if(!AVDEngine.instance().isWorking()){
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication)activity.getApplication()).initAVDEngine(activity);

                }else{
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication)activity.getApplication()).reInitAVDEngine(activity);
                }
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        // No response gives the network message, a response with non-zero ret the
                        // generic join error.
                        SToast.shortToast(activity, loginReturnModel == null ? R.string.net_error_join_meet : R.string.join_meet_error);
                    }
                });
            }
        }
    };

    /**
     * Created when the fragment is constructed, so it handles messages on that thread's looper; in
     * this file only validateRoomPsd sends to it, with code 10000, and other codes fall back to
     * the matching toasts or the default text.
     */
    private Handler haveHostErrHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "onClick -> joinMeeting() -> haveHostErrHandler.handleMessage()");
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            switch (msg.what) {
                case 10000:
                    SToast.shortToast(activity, R.string.net_error);
                    break;
                case 10501:
                    SToast.shortToast(activity, R.string.tip_have_not_host);
                    break;
                case 10502:
                    SToast.shortToast(activity, R.string.meetid_error);
                    break;
                case 10507://公司过期
                    SToast.shortToast(activity, R.string.company_is_expired_error);
                    break;
                default:
                    SToast.shortToast(activity, "登录失败，连接失败。请检查您的网络并重试=======");
                    break;
            }
        }
    };


    /**
     * Branches on the stored user password: empty goes to the token task; otherwise a token older
     * than TOKEN_TIME leads to a fresh login, and a newer one either starts the engine or joins
     * directly when the engine is already working.
     */
    private void getHostThen() {
        Log.i(TAG, "getHostThen()");

        // 用户密码不是空的。 说明用户登录过或创建过房间。
        if(StringUtils.isEmpty(N2MSetting.getInstance().getUserPsd())){
            new Thread(getRoomTokenTask).start();
        }else {
            if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
                new Thread(loginTask).start();
            } else {
                if(!AVDEngine.instance().isWorking()){
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication)activity.getApplication()).initAVDEngine(activity);
                }else{
                    N2MSetting.getInstance().setIsInitAVDEngine(true);
                    joinMeeting(activity);
                }
            }
        }
    }

    /**
     * 验证会议的密码
     */
    public void validateRoomPsd(String meetingId, String meetingPassVelueMd5) {
        // Called from worker threads. On ret 0 it shows success on the UI thread, then continues
        // with the host step on a new thread. No response shows the network error.
        BaseBean validateRoomPass = HttpsUtil.validateRoomPass(meetingId,meetingPassVelueMd5);
        // A null result means no response and is routed through haveHostErrHandler, which shows
        // the network error toast.
        if(validateRoomPass != null){
            if(validateRoomPass.getRet() == 0){
                Runnable getHostTask = new Runnable() {
                    @Override
                    public void run() {
                        getHostThen();
                    }
                };

                Runnable inputRoomPassSuccess = new Runnable() {
                    @Override
                    public void run() {
                        SToast.shortToast(activity,R.string.meet_psd_success);
                        // The success toast runs on the UI thread, so the host step is pushed back
                        // onto a new thread before any further network work.
                        new Thread(getHostTask).start();
                    }
                };
                activity.runOnUiThread(inputRoomPassSuccess);
            }else {
                Runnable inputRoomPassError = new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(activity,R.string.meet_psd_err);
                    }
                };
                activity.runOnUiThread(inputRoomPassError);
            }
        }else{
            haveHostErrHandler.sendEmptyMessage(10000);
        }

    }

    /**
     * Static, so it reads the static roomId, userName and toggle flags set by this fragment. It
     * returns without joining when the room id is empty or Room.obtain gives null; the latter also
     * closes the wait dialog with a toast.
     */
    public static void joinMeeting(final Context context) {
        Log.i(TAG, "joinMeeting(context)");
        if(StringUtils.isEmpty(roomId)){
            return;
        }
        // Room.obtain is keyed by the dash-free static room id.
        final Room room = Room.obtain(roomId);
        if (room == null) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(context, R.string.join_meet_error);
            return;
        }
        room.setOption(Room.Option.ro_room_rejoin_times, "-1"); // 重连
        room.setOption(Room.Option.ro_media_use_dtls, "true");
        // The user is built from the saved user id and the static userName, with an empty third
        // argument.
        User user = new User(N2MSetting.getInstance().getKeyUserId(), userName,"");

        Room.JoinResultListener listener = new Room.JoinResultListener() {
            @Override
            public void onJoinResult(int result) {
                if (LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.dismissDialog();
                }
                switch (result) {
                    case 0://成功
                        // A successful join adds the id to the saved list shown by the more-ids
                        // dialog, then opens MeetingActivity with the room id and both toggle
                        // flags; the return skips the error log.
                        N2MSetting.getInstance().addRoomId2List(context, roomId);
                        Intent intent = new Intent(context, MeetingActivity.class);
                        Log.i("sfcs", "MeetingActivity");
                        intent.putExtra("roomId", roomId);
                        Log.i("roomid", "MeetingActivity" + roomId);
                        intent.putExtra("isOpenMic", isOpenMic);
                        intent.putExtra("isOpenCamera", isOpenCamera);
                        context.startActivity(intent);
                        return;
                    case 445://人未到齐
                        SToast.shortToast(context, R.string.tip_have_not_host);
                        break;
                    case 404://会议ID错误
                        SToast.shortToast(context, R.string.meetid_error);
                        break;
                    // Both codes show the same network message.
                    case 1014://网络异常
                    case 1016:
                        SToast.shortToast(context, R.string.net_error_join_meet);
                        break;
                    case 436:
                        SToast.shortToast(context, R.string.tip_not_match_version);
                        break;
                    default://加入会议失败，请稍后重试
                        SToast.shortToast(context, R.string.join_meet_error);
                        break;
                }
                Log.e(TAG, "join error result=" + result);
            }
        };
        // The stored user password goes with the join, so a guest who never logged in sends
        // whatever N2MSetting holds for it.
        room.join(user, N2MSetting.getInstance().getUserPsd(), listener);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private int parsePhoneNumber(String text) {
        return 0;
    }

    private int getOneInvalidSeparatorIndex(String text) {
        return -1;
    }
}
