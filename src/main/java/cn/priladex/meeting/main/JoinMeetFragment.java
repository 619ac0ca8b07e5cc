/*
 * Collects a room id, a user name and mic/camera choices, and runs the chain of background steps
 * that ends with the user in a meeting. A Join tap strips dashes from the id, shows a wait dialog
 * and starts getRoomParamsRunnable. That runnable picks the host path (creatMeeting) or the guest
 * path (joinMeeting()), which checks the room's lock and password first. Both paths end in
 * getHostThen, which fetches a room token, logs in again, or starts or restarts the AVD engine;
 * when the engine is already running it calls the static joinMeeting(Context). The steps share the
 * static roomId, userName, isOpenMic and isOpenCamera, the N2MSetting singleton and the room
 * params held by N2MApplication, and every branch that stops early closes the wait dialog with a
 * toast.
 */
package cn.priladex.meeting.main;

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

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.BaseBean;
import cn.priladex.meeting.beans.GetRoomParamsModel;
import cn.priladex.meeting.beans.InvitedMeetingBean;
import cn.priladex.meeting.beans.LoginReturnModel;
import cn.priladex.meeting.meeting.modelPhone.MeetingActivity;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.AdaptTVUtil;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.util.HttpsUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.util.md5.MD5;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JoinMeetFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private static final int FIRST_SEPARATOR_POSITION = 3;
    private static final int SECOND_SEPARATOR_POSITION = 7;
    private static final char SEPARATOR = '-';

    /**
     * When true, a password-protected room prompts the user for its password; when false,
     * InvitaRoomPsdMd5 is validated instead and no dialog is shown. It stays true when the
     * fragment is built without arguments.
     */
    boolean needShowRoomPsdDialog = true;
    /**
     * A password digest supplied through newInstance, sent as is to validateRoomPsd. It is read
     * only when needShowRoomPsdDialog is false.
     */
    private String  InvitaRoomPsdMd5 ="";
    private View view;
    private TextView tvTitle;
    private EditText etRoomid;
    private EditText etUserName;
    private TextView tvJoin;
    private ImageView ivMoreRoomId;
    private LinearLayout llMoreRoomId;
    private ImageView ivMeetSetMic;
    private LinearLayout llMeetSetMic;
    private ImageView ivMeetSetCamera;
    private LinearLayout llMeetSetCamera;

    /**
     * Static so that joinMeeting(Context) can pass them to MeetingActivity without a fragment
     * instance. They are loaded from N2MSetting when the view is created and toggled by clicks,
     * and the toggles are never written back to the settings.
     */
    public static boolean isOpenCamera;
    public static boolean isOpenMic;

    private Activity activity;
    /**
     * Set on each Join tap with dashes removed, then read by the worker runnables and the static
     * joinMeeting(Context). Being static, it holds the value from the most recent attempt across
     * all instances.
     */
    private static String roomId;
    /**
     * Filled by the user name watcher, including when onCreateView sets the saved name, so it is
     * already set before any typing. It holds the trimmed text, cut to Constants.INPUT_MAX_LENGTH
     * as measured by StringUtils.getLength.
     */
    private static String userName;

    private static final String TAG = "JoinMeetFragment";

    /**
     * The flags go into the arguments Bundle rather than into fields, so they survive the system
     * recreating the fragment; onCreate reads them back.
     */
    public static JoinMeetFragment newInstance(boolean _needShowRoomPsdDialog,String _InvitaRoomPsdMd5)
    {
        JoinMeetFragment v = new JoinMeetFragment();
        Bundle args = new Bundle();
        args.putBoolean("needShowRoomPsdDialog",_needShowRoomPsdDialog);
        args.putString("InvitaRoomPsdMd5",_InvitaRoomPsdMd5);
        v.setArguments(args);
        return v;
    }






    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       if(getArguments()!=null)
       {
           needShowRoomPsdDialog = getArguments().getBoolean("needShowRoomPsdDialog");
           InvitaRoomPsdMd5 = getArguments().getString("InvitaRoomPsdMd5");
       }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.join_meet_fragment, container, false);
        initView();
        // Switch states are reset from the saved settings every time the view is inflated, so
        // toggles made on an earlier view are lost.
        isOpenMic = N2MSetting.getInstance().getOpenMic();
        ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.switch_open : R.drawable.switch_close);
        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        ivMeetSetCamera.setBackgroundResource(isOpenCamera ? R.drawable.switch_open : R.drawable.switch_close);
        tvTitle.setText(R.string.join_meet_str);
        // The room id field is prefilled with the saved room id, which getRoomTokenTask overwrites
        // after each successful token fetch.
        String id = N2MSetting.getInstance().getKeyRoomId();
        etRoomid.setText(id);
        etRoomid.setSelection(etRoomid.getText().toString().length());
        etRoomid.addTextChangedListener(this);
        // This local shadows the static userName. The static field is still set, because setText
        // below fires the watcher added in initView.
        String userName = N2MSetting.getInstance().getKeyUserName();
        etUserName.setText(userName);
        etUserName.setSelection(etUserName.getText().toString().length());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        ivMoreRoomId.setOnFocusChangeListener(this);
        ivMeetSetMic.setOnFocusChangeListener(this);
        ivMeetSetCamera.setOnFocusChangeListener(this);
        // The watcher is added before onCreateView sets the saved name, so that first setText also
        // passes through it and fills the static userName.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString().trim();
                // When the text is too long, the trimmed and cut value is written back to the
                // field. The equality check stops the write when the field already holds that
                // value, which keeps the setText from firing this watcher again and again; shorter
                // text keeps any spaces in the field, and only the field value is trimmed.
                if (StringUtils.getLength(userName) > Constants.INPUT_MAX_LENGTH) {
                    userName = StringUtils.bSubstring(userName, Constants.INPUT_MAX_LENGTH);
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
                // Dashes are removed before the check, so "123-456-789" becomes "123456789" and
                // input made only of dashes counts as empty.
                roomId = etRoomid.getText().toString().trim();
                roomId = roomId.replace("-","");
                if (StringUtils.isEmpty(roomId)) {
                    SToast.shortToast(activity, R.string.meet_id_null);
                    return;
                }
                // The name comes from the static field kept by the watcher, not from a fresh read
                // of the EditText.
                if (StringUtils.isEmpty(userName)) {
                    SToast.shortToast(activity, R.string.user_account_null);
                    return;
                }
                // The wait dialog times out after 8 * 1000 ms, which is 8 seconds. It is opened
                // only when none is showing, but each tap still starts a new worker thread.
                if (!LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.showWaitDialog(activity, "", 8 * 1000L);
                }
                Log.i(TAG, "onClick -> tv_join");
                // Every network call in the join chain runs off the main thread, starting from
                // this thread.
                new Thread(getRoomParamsRunnable).start();
                break;
            case R.id.iv_meet_set_mic:
                isOpenMic = !isOpenMic;
                ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.switch_open : R.drawable.switch_close);
                break;
            case R.id.iv_meet_set_camera:
                isOpenCamera = !isOpenCamera;
                ivMeetSetCamera.setBackgroundResource(isOpenCamera ? R.drawable.switch_open : R.drawable.switch_close);
                break;
            case R.id.iv_more_roomid:
                // The stored history is copied and reversed before it is shown, so the dialog
                // lists the ids in the opposite order to how they are stored.
                List<String> stringList = new ArrayList<>();
                stringList.addAll(N2MSetting.getInstance().getRoomIdList(activity));
                Collections.reverse(stringList);
                N2MDialog.meetIdListDialog(activity, stringList, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String selectedRoomId) {
                        // Picking an entry only fills the field; the user must still tap Join.
                        etRoomid.setText(selectedRoomId);
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each focusable icon highlights the border of its enclosing LinearLayout, so focus moved
        // by key navigation is visible.
        switch (v.getId()) {
            case R.id.iv_meet_set_mic:
                AdaptTVUtil.setFocusBgStroke(llMeetSetMic, hasFocus);
                break;
            case R.id.iv_meet_set_camera:
                AdaptTVUtil.setFocusBgStroke(llMeetSetCamera, hasFocus);
                break;
            case R.id.iv_more_roomid:
                AdaptTVUtil.setFocusBgStroke(llMoreRoomId, hasFocus);
                break;
        }
    }





    /**
     * The Handler is built without a Looper, so it binds to the thread that creates the fragment,
     * and its toasts run there. In the shown code only 10000 is sent, from validateRoomPsd when
     * that call returns null, and it shows the net_error toast.
     */
    private Handler haveHostErrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "onClick -> joinMeeting() -> haveHostErrHandler.handleMessage()");
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            switch (msg.what) {
                case 10501:
                    SToast.shortToast(activity, R.string.tip_have_not_host);
                    break;
                case 10502:
                    SToast.shortToast(activity, R.string.meetid_error);
                    break;
                case 10507:
                    SToast.shortToast(activity, R.string.company_is_expired_error);
                    break;
                case  10000:
                    SToast.shortToast(activity,R.string.net_error);
                    break;
                default:
                    // Any message code without its own case shows this fixed literal text instead
                    // of a string resource.
                    SToast.shortToast(activity, "登录失败，连接失败。请检查您的网络并重试=======");
                    break;
            }

        }
    };

    /**
     * Runs on the worker thread started by the Join tap. The user counts as host when the typed id
     * equals the saved room id, or when the id appears in the invited room list, which also sets
     * invitedMeetingIsMine. Example: with a saved id of "123456789" and "123-456-789" typed, the
     * ids match after the dashes are removed, so isHost is true.
     */
    Runnable getRoomParamsRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isHost = false;
            InvitedMeetingBean invitedMeetingBean = HttpsUtil.getInvitedList();
            if (roomId.equals(N2MSetting.getInstance().getKeyRoomId())) {
                isHost = true;//host
            } else {
                if (invitedMeetingBean != null && invitedMeetingBean.getData() != null && invitedMeetingBean.getData().getRoom_list() != null) {
                    // The loop does not break, so every matching entry sets the flag again; the
                    // result is the same either way.
                    for (InvitedMeetingBean.MyMeetingBean myMeetingBean : invitedMeetingBean.getData().getRoom_list()) {
                        if (roomId.equals(myMeetingBean.getRoom_id())) {
                            N2MSetting.getInstance().setInvitedMeetingIsMine(true);
                            isHost = true;    //is not host, but mine invited room
                        }
                    }
                }
            }
            GetRoomParamsModel getRoomParamsModel = HttpsUtil.getRoomParams(roomId);

            // A failed fetch stores null here, and joinMeeting() later reports that null as a
            // network error.
            N2MApplication.getInstance().setRoomParams(getRoomParamsModel == null ? null : getRoomParamsModel.getData());
            // The host path is taken only when an account password is saved; a host without one
            // goes through the guest checks in joinMeeting().
            if (StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd()) && isHost) {
                creatMeeting();
            } else {
                Log.i(TAG, "getRoomParamsRunnable");
                joinMeeting();
            }
        }
    };

    /**
     * host login and join immediately
     */
    private void creatMeeting() {
        // The host path skips the lock and password checks. The stored room password digest is
        // cleared right after getHostThen starts its work.
        getHostThen();
        N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
    }

    private void joinMeeting() {
        Log.i(TAG, "onClick -> joinMeeting()");
        // The invited list is fetched again here. The room is marked as the user's own only when
        // its owner id equals the saved user id, and the flag is never reset to false here.
        InvitedMeetingBean invitedMeetingBean = HttpsUtil.getInvitedList();
        List<InvitedMeetingBean.MyMeetingBean> list = new ArrayList<>();
        if (invitedMeetingBean != null && invitedMeetingBean.getData() != null && invitedMeetingBean.getData().getRoom_list() != null) {
            list.addAll(invitedMeetingBean.getData().getRoom_list());
            for (InvitedMeetingBean.MyMeetingBean myMeetingBean : list) {
                if (roomId.equals(myMeetingBean.getRoom_id()) && myMeetingBean.getOwner_id().equals(N2MSetting.getInstance().getKeyUserId())) {
                    N2MSetting.getInstance().setInvitedMeetingIsMine(true);
                }
            }
        }
        // These are the params that getRoomParamsRunnable stored just before calling this method
        // on the same worker thread.
        GetRoomParamsModel.DataBean dataBean = N2MApplication.getInstance().getRoomParams();
        // The old session id is cleared before a new token fetch, which may store a fresh one.
        N2MSetting.getInstance().setKeySessionId("");
        if (dataBean == null) {
            // room params could not be fetched
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    SToast.shortToast(activity, R.string.net_error_join_meet);
                }
            });
            return;
        }
        // A locked room stops the join with a toast, whatever its password settings.
        if (dataBean.isIs_lock()) {
            // have lock
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    SToast.shortToast(activity, R.string.tip_room_lock);
                }
            });
        } else {
            if(dataBean.isIs_have_password())
            {
                // have passwd
                if (needShowRoomPsdDialog){
                    MyValidatePsd(dataBean);
                }else
                {
                    // This runs the blocking password check directly on the current worker thread.
                    validateRoomPsd(roomId,InvitaRoomPsdMd5);
                }
            }else
            {
                // Without a password, the stored digest is cleared so that no digest from an
                // earlier room is left behind.
                getHostThen();
                N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
            }

        }

    }

    private void  MyValidatePsd(GetRoomParamsModel.DataBean dataBean)
    {
        // The password dialog has to be created on the UI thread. The entered text is then hashed
        // with MD5 and checked on a new thread, because validateRoomPsd makes a blocking network
        // call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2MDialog.roomPassValidateDialog(activity, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String data) {

                        if (StringUtils.isNotEmpty(data)) {
                            final String md5Pass = data;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The digest is saved only after validateRoomPsd returns,
                                    // whatever the result. An empty entry closes the wait dialog
                                    // and leaves the user on this screen.
                                    validateRoomPsd(roomId, MD5.getStringMD5(md5Pass));
                                    N2MSetting.getInstance().setKEY_ROOM_PSd_MD5(MD5.getStringMD5(md5Pass));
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
     * Three cases. With no saved account password, a guest room token is fetched. When the time
     * since the last token fetch is greater than Constants.TOKEN_TIME, the account logs in again.
     * Otherwise a running engine is reused for a direct join, and a stopped one is handed to
     * N2MApplication.initAVDEngine. The IsInitAVDEngine flag records which of these last two cases
     * happened.
     */
    private void getHostThen() {
        Log.i(TAG, "getHostThen()");
        if (StringUtils.isEmpty(N2MSetting.getInstance().getUserPsd())) {
            new Thread(getRoomTokenTask).start();
        } else if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
            // token timeout and  re login
            new Thread(loginTask).start();
        } else {
            if (!AVDEngine.instance().isWorking()) {
                N2MSetting.getInstance().setIsInitAVDEngine(false);
                ((N2MApplication) activity.getApplication()).initAVDEngine(activity);
            } else {
                N2MSetting.getInstance().setIsInitAVDEngine(true);
                joinMeeting(activity);
            }
        }
    }

    /**
     * The guest path sends the static roomId and userName to get a room token. A ret of 0 means
     * success, and the returned token, name, room id, user id and session id are saved; that room
     * id is what getRoomParamsRunnable compares against on the next Join.
     */
    Runnable getRoomTokenTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "getHostThen() -> getRoomTokenTask");
            LoginReturnModel loginReturnModel = HttpsUtil.getRoomToken(roomId, userName);
            if (loginReturnModel != null) {
                if (0 == loginReturnModel.getRet()) {
                    loginReturnModel.getRoom_servers();
                    // save
                    N2MSetting.getInstance().setKeyRoomToken(loginReturnModel.getRoom_token());
                    N2MSetting.getInstance().setKeyUserName(loginReturnModel.getName());
                    N2MSetting.getInstance().setKeyRoomId(loginReturnModel.getRoom_id());
                    N2MSetting.getInstance().setKeyUserId(loginReturnModel.getUser_id());
                    N2MSetting.getInstance().setKeySessionId(loginReturnModel.getSession_id());
                    // init AVD Engine
                    if (!AVDEngine.instance().isWorking()) {
                        N2MSetting.getInstance().setIsInitAVDEngine(false);
                        ((N2MApplication) activity.getApplication()).initAVDEngine(activity);
                    } else {
                        N2MSetting.getInstance().setIsInitAVDEngine(true);
                        // With a running engine, a stale token re-initialises the engine instead
                        // of joining directly; onInitResult then joins.
                        if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
                            N2MSetting.getInstance().setIsInitAVDEngine(false);
                            ((N2MApplication) activity.getApplication()).reInitAVDEngine(activity);
                            Log.i(TAG, "getHostThen() -> getRoomTokenTask -> reInitAVDEngine()");
                        } else {
                            joinMeeting(activity);
                            Log.i(TAG, "getHostThen() -> getRoomTokenTask -> joinMeeting(activity)");
                        }
                    }
                } else {
                    // A non-zero ret is reported as a meeting id error, and a null response as a
                    // network error.
                    Log.e(TAG, "getRoomTokenTask, failed. ret=" + loginReturnModel.getRet());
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
            } else {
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
     * Logs in with the saved email and password, which getHostThen calls only once the token has
     * expired. On success the engine is either started or restarted, never joined directly, and
     * IsInitAVDEngine is set to false in both cases.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            LoginReturnModel loginReturnModel = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(), N2MSetting.getInstance().getUserPsd());
            // A failed or null login closes the wait dialog with a toast.
            if (loginReturnModel != null && 0 == loginReturnModel.getRet()) {
                N2MSetting.setLoginReturnModel(loginReturnModel);
                // init AVD Engine
                if (!AVDEngine.instance().isWorking()) {
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication) activity.getApplication()).initAVDEngine(activity);
                } else {
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication) activity.getApplication()).reInitAVDEngine(activity);
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        // A null model means the request itself failed and gets the network
                        // message; a non-zero ret gets the generic join error.
                        SToast.shortToast(activity, loginReturnModel == null ? R.string.net_error_join_meet : R.string.join_meet_error);
                    }
                });
            }
        }
    };

    /**
     * Blocks on a network call, so callers must run it off the main thread, as joinMeeting() and
     * the dialog's worker thread both do. A ret of 0 shows a success toast and then calls
     * getHostThen on a new thread. A non-zero ret closes the dialog with a password error, and a
     * null response goes through haveHostErrHandler with code 10000.
     */
    public void validateRoomPsd(String ROOM_ID, String PSD_MD5) {
        BaseBean baseBean = HttpsUtil.validateRoomPass(ROOM_ID, PSD_MD5);
        if (baseBean != null) {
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
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SToast.shortToast(activity, R.string.meet_psd_success);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getHostThen();
                            }
                        }).start();
                    }
                });
            }
        } else {
            haveHostErrHandler.sendEmptyMessage(10000);
        }
    }

    /**
     * Static so it can be called with any Context once the engine is ready. It relies on the
     * static roomId, userName, isOpenMic and isOpenCamera left by the last join attempt. It
     * returns silently on an empty roomId, and closes the wait dialog with a toast on a null Room.
     */
    public static void joinMeeting(final Context context) {
        Log.i("JoinMeetFragment", "joinMeeting(context)");
        // An empty roomId returns without closing the wait dialog, which is then left to its
        // 8-second timeout.
        if (StringUtils.isEmpty(roomId)) {
            return;
        }
        final Room room = Room.obtain(roomId);
        if (room == null) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(context, R.string.join_meet_error);
            return;
        }
        // The DTLS media option is set on the Room before join is called.
        room.setOption(Room.Option.ro_media_use_dtls, "true");
        // The join uses the saved user id and the static userName. The account password is passed
        // as is and is empty for guests who have no saved password.
        room.join(new User(N2MSetting.getInstance().getKeyUserId(), userName, ""), N2MSetting.getInstance().getUserPsd(), new Room.JoinResultListener() {
            @Override
            public void onJoinResult(int res) {
                // The wait dialog is closed on every result, so the cases below only choose the
                // message or open the meeting.
                if (LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.dismissDialog();
                }
                switch (res) {
                    case 0:

                        // Only a successful join, res 0, adds the id to the history that the room
                        // id list dialog shows.
                        N2MSetting.getInstance().addRoomId2List(context, roomId);
                        Intent intent = new Intent(context, MeetingActivity.class);

                        Log.i("sfcs","MeetingActivity");
                        intent.putExtra("roomId", roomId);
                        Log.i("roomid","MeetingActivity" + roomId);
                        // The mic and camera choices are read from the static fields at the time
                        // of the callback, not at the time of the tap.
                        intent.putExtra("isOpenMic", isOpenMic);
                        intent.putExtra("isOpenCamera", isOpenCamera);
                        context.startActivity(intent);
                        break;
                    case 404:
                        SToast.shortToast(context, R.string.meetid_error);
                        break;
                    case 445:
                        SToast.shortToast(context, R.string.tip_have_not_host);
                        break;
                    // Result codes 1014 and 1016 both show the network message, and any code
                    // without its own case falls back to the generic join error.
                    case 1016:
                        SToast.shortToast(context, R.string.net_error_join_meet);
                        break;
                    case 1014:
                        SToast.shortToast(context, R.string.net_error_join_meet);
                        break;
                    case 436:
                        SToast.shortToast(context, R.string.tip_not_match_version);
                        break;
                    default:
                        SToast.shortToast(context, R.string.join_meet_error);
                        break;
                }
                if (res != 0) {
                    Log.e("JoinMeetFragment", "join error result=" + res);
                }
            }
        });
    }

    private int parsePhoneNumber(String text) {
        return 0;
    }

    private int getOneInvalidSeparatorIndex(String number) {
        return -1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * These callbacks are registered on the room id field in onCreateView and do nothing, so
     * dashes typed in that field stay there and are removed only when Join is tapped.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

}
