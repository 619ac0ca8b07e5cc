/*
 * Runs the TV start screen where a user enters a meeting ID and display name, sets microphone,
 * camera, self-preview and USB speaker switches, and joins a meeting. A join runs off the UI
 * thread. getRoomParamsRunnable checks the room's lock and password. getHostThen logs in again or
 * fetches a guest room token, makes sure AVDEngine is working, and then the static joinMeeting
 * joins the Room and opens TVMeetingActivity. Two timers run from onCreate until onDestroy: one
 * refreshes the session and token, and the other polls the keep-link service every second. That
 * poll can deliver an "invite" that makes the device join by itself. The static roomId and
 * device_status are written from the UI thread, the timer threads and worker threads, and are then
 * read by joinMeeting.
 */
package cn.priladex.meeting.start;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.BaseBean;
import cn.priladex.meeting.beans.GetRoomParamsModel;
import cn.priladex.meeting.beans.KeepLinkBean;
import cn.priladex.meeting.beans.LoginReturnModel;
import cn.priladex.meeting.beans.VersionModel;
import cn.priladex.meeting.meeting.modelTV.TVMeetingActivity;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.util.HttpsUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.RequestPermissions;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.util.md5.MD5;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as a second TextWatcher on the room field in initView, but its own
 * watcher callbacks are empty. All live reaction to room-ID edits comes from the anonymous watcher
 * that calls setJoinOrCreate.
 */
public class STBStartActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "STBStartActivity";

    /**
     * Both switches are static so that joinMeeting can pass them as intent extras. onCreate loads
     * them from N2MSetting, and clicks change only these in-memory values. They are never written
     * back, unlike the self-preview switch.
     */
    public static boolean isOpenMic = true;
    public static boolean isOpenCamera = true;
    private boolean isShowSmallView = false;

    private ImageView ivSet, ivMoreRoomId, ivShowSmallView, ivMeetSetMic, ivMeetSetCamera, ivDeviceState, ivUsbSpeaker;
    private LinearLayout llUsb;
    private EditText etRoomid, etUserName;
    private TextView tvJoin;
    private Disposable disposable;

    /**
     * Static because the static joinMeeting reads it. It is written by the join click, by
     * setJoinOrCreate on every room-field edit and by the keep-link poll, always with separators
     * already removed except when it comes from the server.
     */
    private static String roomId = "";
    /**
     * Filled from N2MSetting in onResume and autoLogin. The email is sent with every keep-link
     * poll.
     */
    String userEmailStr = "", userPsdStr = "";
    /**
     * Set only by the name field's afterTextChanged, so it holds a value only after that field's
     * text has been set at least once. initView and onResume both do that.
     */
    private String userName;
    /**
     * Becomes true when the engine is already working on resume or when autoLogin succeeds. The
     * keep-link timer thread and setJoinOrCreate on the UI thread both read it.
     */
    private boolean isLogin = false;
    private boolean isKeepLink = false;
    private Timer refreshSessionIdAndTokenTimer;
    private Timer keepLinkTimer;
    /**
     * Reset to 0 on every resume and after a failed keep-link poll, and set to 1 when an invite
     * arrives. joinMeeting also changes 0 to 1 after building the user.
     */
    public static int device_status;     //0 以用户身份加入，1 以设备身份加入
    private RequestPermissions permissions;

    private VersionModel versionModel = null;
    /**
     * Map from MAudio of USB audio devices. It is null or empty when there are none, and then the
     * USB row is hidden.
     */
    private Map<String, UsbDevice> mUsbDevices = null;
    /**
     * The device opened when joining. It defaults to the first map entry and is replaced by the
     * picker or cleared when the USB switch is turned off.
     */
    private UsbDevice usbDevice = null;
    private boolean isOPenUsbSpeaker = false;
    private List<UsbDevice> usbDeviceList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb_start_layout);
        N2MApplication.getInstance().setIsTV(true);
        //增大音量
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the voice-call stream by one step and plays the feedback sound, once per creation
        // of the screen.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);

        N2MSetting.getInstance().setIsTV(true);
        // Must run before the switch and USB code below, because that code sets backgrounds and
        // visibility on the views that initView looks up.
        initView();
        // 获取版本信息
        new Thread(getVersionTask).start();

        //开启线程保活
        timerInit();
        //usb设备列表
        mUsbDevices = MAudio.getAudioUsbDeviceList(this);
        // The USB switch always starts closed, even though a default device may be picked just
        // below and opened at join time.
        ivUsbSpeaker.setBackgroundResource(isOPenUsbSpeaker ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);


        if (mUsbDevices == null || mUsbDevices.size() <= 0) {
            llUsb.setVisibility(View.GONE);
        } else {
            usbDeviceList.addAll(mUsbDevices.values());
            Iterator iter = mUsbDevices.entrySet().iterator();
            // Only the first entry in the map's iteration order becomes the default device.
            // usbDeviceList keeps all of them for the picker dialog.
            if (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                usbDevice = (UsbDevice) entry.getValue();
            }
        }


        //初始化设置按钮
        isOpenMic = N2MSetting.getInstance().getOpenMic();
        ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        ivMeetSetCamera.setBackgroundResource(isOpenCamera ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        isShowSmallView = N2MSetting.getInstance().getShowSmallView();
        ivShowSmallView.setBackgroundResource(isShowSmallView ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        // The returned subscription is kept so that onDestroy can dispose it if it is still
        // active.
        permissionsInit();
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and returns everything after
     * its first colon, leading space included. For example, the line "Hardware : X" gives " X". It
     * returns null when no such line exists or when the first read fails.
     */
    public static String getCpuName() {
        String str, cpuName = null;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            while ((str = localBufferedReader.readLine()) != null) {
                if (str.contains("Hardware")) {
                    cpuName = str.split(":")[1];
                    break;
                }
            }
        } catch (IOException e) {
            return null;
        }

        try {
            localBufferedReader.close();
        } catch (IOException ignored) {
        }
        return cpuName;
    }

    /**
     * Creates the permission helper bound to this activity and starts the request. The request's
     * subscription is stored in disposable.
     */
    private void permissionsInit() {
        permissions = new RequestPermissions(this);
        disposable = permissions.requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the join identity to 0 on every resume, so that a manual join after returning to
        // this screen goes in as the logged-in user rather than as the device.
        device_status = 0;
        // With no stored password (guest use), nothing below runs: the device icon, room field and
        // name field keep their current state.
        if (!StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd())) {
            return;
        }
        userEmailStr = N2MSetting.getInstance().getUserEmail();
        userPsdStr = N2MSetting.getInstance().getUserPsd();

        if (AVDEngine.instance().isWorking()) {
            isLogin = true;
        }

        if (StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceId())) {
            ivDeviceState.setVisibility(View.VISIBLE);
        } else {
            ivDeviceState.setVisibility(View.GONE);
        }
        // Setting the text fires the room watcher, which may set the join label. The line after it
        // then forces the create label, because this is the user's own room.
        if (etRoomid != null) {
            etRoomid.setText(N2MSetting.getInstance().getKeyRoomId());
            tvJoin.setText(R.string.create_meet_str);
        }
        // The device name wins over the user name when both are stored. Setting it also refreshes
        // userName through the name field's watcher.
        String keyDeviceName = StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceName()) ?
                N2MSetting.getInstance().getKeyDeviceName() : N2MSetting.getInstance().getKeyUserName();
        etUserName.setText(keyDeviceName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both timers so that the polling threads stop. Cancelling before onCreate's
        // timerInit ran would fail on the null timer fields.
        timerRelease();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Shows the join label by default, and the create label only for a logged-in user whose typed
     * ID, with dashes removed, equals their own room ID. For example, "123-456-7890" is compared
     * as "1234567890". As a side effect it also overwrites the static roomId while the user types.
     */
    private void setJoinOrCreate() {
        tvJoin.setText(R.string.join_meet_str);
        if (isLogin) {
            roomId = etRoomid.getText().toString().trim();
            roomId = roomId.replace(SEPARATOR + "", "");
            if (roomId.equals(N2MSetting.getInstance().getKeyRoomId())) {
                tvJoin.setText(R.string.create_meet_str);
            }
        }
    }

    private void initView() {
        ivSet = (ImageView) findViewById(R.id.iv_set);
        etRoomid = (EditText) findViewById(R.id.et_roomid);
        etUserName = (EditText) findViewById(R.id.et_username);
        tvJoin = (TextView) findViewById(R.id.tv_join);
        ivMoreRoomId = (ImageView) findViewById(R.id.iv_more_roomid);
        ivMeetSetMic = (ImageView) findViewById(R.id.iv_meet_set_mic);
        ivMeetSetCamera = (ImageView) findViewById(R.id.iv_meet_set_camera);
        ivShowSmallView = (ImageView) findViewById(R.id.iv_show_small_view);
        ivDeviceState = (ImageView) findViewById(R.id.iv_device_state);
        ivUsbSpeaker = (ImageView) findViewById(R.id.iv_usb_speaker);
        llUsb = (LinearLayout) findViewById(R.id.ll_usb);

        ivSet.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
        ivMoreRoomId.setOnClickListener(this);
        ivMeetSetMic.setOnClickListener(this);
        ivMeetSetCamera.setOnClickListener(this);
        ivShowSmallView.setOnClickListener(this);
        ivUsbSpeaker.setOnClickListener(this);

        // This watcher is added before the saved room ID is put into the field further down, so
        // that setText already runs setJoinOrCreate once.
        etRoomid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                setJoinOrCreate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Keeps userName in step with the field and caps it at Constants.INPUT_MAX_LENGTH as
        // measured by StringUtils.getLength.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString().trim();
                //限制输入长度
                if (StringUtils.getLength(userName) > Constants.INPUT_MAX_LENGTH) {
                    userName = StringUtils.bSubstring(userName, Constants.INPUT_MAX_LENGTH);
                    // Writing the cut text back fires this watcher again. On that second pass the
                    // text is within the limit and equal to userName, so it does not loop.
                    if (!etUserName.getText().toString().equals(userName)) {
                        etUserName.setText(userName);
                        // Puts the cursor back at the end, because setText would otherwise leave
                        // it at the start.
                        etUserName.setSelection(etUserName.getText().toString().length());
                    }
                }
            }
        });

        String str_RoomID = N2MSetting.getInstance().getKeyRoomId();
        etRoomid.setText(str_RoomID);
        etRoomid.setSelection(etRoomid.getText().toString().length());
        // Added after the initial setText, so the activity's own empty watcher sees only later
        // edits.
        etRoomid.addTextChangedListener(this);

        String str_UserName = N2MSetting.getInstance().getKeyUserName();
        // Setting the saved name here is what first fills userName through the watcher. Without it
        // the join click would report an empty name until the user typed.
        etUserName.setText(str_UserName);
        etUserName.setSelection(etUserName.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.iv_set://设置
                intent = new Intent(this, STBLoginActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_join://加入 or 创建
                // Opens the current USB device before any checks, so it is opened even when the
                // join is then rejected. usbDevice may be null if the USB switch was turned off.
                MAudio.openAudioUsbDevice(usbDevice);
                roomId = etRoomid.getText().toString().trim();
                // Removes every dash, so "123-456-7890" is looked up as "1234567890".
                roomId = roomId.replace(SEPARATOR + "", "");

                //检查会议ID是否为空
                if (StringUtils.isEmpty(roomId)) {
                    SToast.shortToast(this, R.string.meet_id_null);
                    return;
                }
                //用户名不能为空
                if (StringUtils.isEmpty(userName)) {
                    SToast.shortToast(this, R.string.user_account_null);
                    return;
                }

                // Shows the wait dialog with an 8000 ms value only when none is open, so repeated
                // clicks do not stack dialogs.
                if (!LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.showWaitDialog(this, "", 8000L);
                }

                // The join chain makes HTTP calls through HttpsUtil, so it runs on a new thread
                // instead of the UI thread.
                new Thread(getRoomParamsRunnable).start();
                break;
            case R.id.iv_more_roomid:
                List<String> list = new ArrayList<>();
                list.addAll(N2MSetting.getInstance().getRoomIdList(this));
                // Offers the stored room-ID history. Picking one sets the room field, which in
                // turn updates roomId and the button label through the watcher.
                N2MDialog.meetIdListDialog(this, list, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String roomCallBackStr) {
                        //选择
                        etRoomid.setText(roomCallBackStr);
                        return false;
                    }
                });
                break;

            case R.id.iv_meet_set_mic:
                //设置静音
                isOpenMic = !isOpenMic;
                ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                break;

            case R.id.iv_meet_set_camera:
                //设置关闭摄像头
                isOpenCamera = !isOpenCamera;
                ivMeetSetCamera.setBackgroundResource(isOpenCamera ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                break;

            case R.id.iv_show_small_view:
                //设置是否显示自己小窗
                isShowSmallView = !isShowSmallView;
                ivShowSmallView.setBackgroundResource(isShowSmallView ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                // Unlike the mic and camera switches, the self-preview switch is saved to
                // N2MSetting at once.
                N2MSetting.getInstance().setShowSmallView(isShowSmallView);
                break;

            case R.id.iv_usb_speaker:
                //设置usb扬声器
                isOPenUsbSpeaker = !isOPenUsbSpeaker;
                // Turning the switch on opens the picker, and choosing a device opens it
                // immediately and remembers it. If the picker closes without a choice, the switch
                // still shows open and the earlier device stays selected.
                if (isOPenUsbSpeaker) {
                    N2MDialog.usbDeviceListDialog(this, usbDeviceList, new N2MDialog.USBCallBack() {
                        @Override
                        public boolean OnCallBackUsb(UsbDevice usbDeviceCallBack) {
                            if (usbDeviceCallBack != null) {
                                usbDevice = usbDeviceCallBack;
                                MAudio.openAudioUsbDevice(usbDeviceCallBack);
                            }
                            return false;
                        }
                    });
                } else {
                    // Clearing the device means a later join click passes null to
                    // MAudio.openAudioUsbDevice.
                    usbDevice = null;
                }

                ivUsbSpeaker.setBackgroundResource(isOPenUsbSpeaker ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                break;
        }
    }

    /**
     * Both tasks are kept so that timerRelease can cancel them along with their timers.
     */
    private KeepLinkTask keepLinkTask;               //开启线程定时保活
    private RefreshSessionIdAndTokenTask refreshSessionIdAndTokenTask;

    /**
     * Both tasks first run immediately, each on its own Timer thread. The token refresh then
     * repeats every Constants.REFRESH_TIME ms and the keep-link poll every 1000 ms, so their
     * blocking HTTP calls never touch the UI thread.
     */
    public void timerInit() {
        refreshSessionIdAndTokenTimer = new Timer();
        refreshSessionIdAndTokenTask = new RefreshSessionIdAndTokenTask();
        refreshSessionIdAndTokenTimer.schedule(refreshSessionIdAndTokenTask, 0, Constants.REFRESH_TIME);


        keepLinkTimer = new Timer();
        keepLinkTask = new KeepLinkTask();
        keepLinkTimer.schedule(keepLinkTask, 0, 1000);
    }

    /**
     * Cancelling each Timer stops future runs, while a task already running finishes its current
     * pass.
     */
    public void timerRelease() {
        refreshSessionIdAndTokenTimer.cancel();
        refreshSessionIdAndTokenTask.cancel();
        keepLinkTimer.cancel();
        keepLinkTask.cancel();
    }

    /**
     * Does nothing without a stored password. Any reply, whatever its ret, records the current
     * time as the last token time, which getHostThen and getRoomToken compare against
     * Constants.TOKEN_TIME. A ret of 10004 triggers a fresh login with the stored email and
     * password, and the login model is stored only when its ret is 0.
     */
    private class RefreshSessionIdAndTokenTask extends TimerTask {
        @Override
        public void run() {
            if (!StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd())) {
                return;
            }
            BaseBean bean = HttpsUtil.refreshSessionIdAndToken();
            if (bean != null)
                N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
            if (bean == null) {
                return;
            }
            if (bean.getRet() == 10004) {
                LoginReturnModel model = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(),
                        N2MSetting.getInstance().getUserPsd());
                if (model != null && model.getRet() == 0) {
                    N2MSetting.setLoginReturnModel(model);
                }
            }
        }
    }

    /**
     * While not logged in, each one-second tick tries autoLogin again. Polling happens only after
     * a successful login and only when a device ID is stored. That ID is set only when the login
     * reply carries device info.
     */
    private class KeepLinkTask extends TimerTask {
        @Override
        public void run() {
            if (!isLogin) {
                autoLogin();
            }

            if (!isLogin) {
                return;
            }

            if (!StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceId())) {
                return;
            }
            // seq_id increases before every poll attempt, including polls that then fail.
            seq_id++;
            getKeepLink();
        }
    }

    private void autoLogin() {
        // Synchronized on the activity because it is called both from the keep-link timer thread
        // and from the join worker thread in getHostThen.
        synchronized (this) {
            // Cleared first, so a failed or skipped login leaves the activity marked as not logged
            // in.
            isLogin = false;
            userEmailStr = N2MSetting.getInstance().getUserEmail();
            userPsdStr = N2MSetting.getInstance().getUserPsd();
            if (StringUtils.isNotEmpty(userEmailStr) && StringUtils.isNotEmpty(userPsdStr)) {
                LoginReturnModel model = HttpsUtil.login(userEmailStr, userPsdStr);
                if (model != null && model.getRet() == 0) {
                    N2MSetting.setLoginReturnModel(model);
                    N2MSetting.getInstance().setUserEmail(userEmailStr);
                    N2MSetting.getInstance().setUserPsd(userPsdStr);
                    if (model.getDevice_info() != null &&
                            StringUtils.isNotEmpty(model.getDevice_info().getId())) {
                        // The server's device ID gets a fixed prefix, so an ID of "42" is stored
                        // as "device-id-42".
                        N2MSetting.getInstance().setKeyDeviceId("device-id-" + model.getDevice_info().getId());
                        N2MSetting.getInstance().setKeyDeviceName(model.getDevice_info().getName());
                    } else {
                        // Without device info the stored device ID is cleared, which stops
                        // keep-link polling at the device-ID check in KeepLinkTask.
                        N2MSetting.getInstance().setKeyDeviceId("");
                        N2MSetting.getInstance().setKeyDeviceName("");
                    }
                    isLogin = true;
                }
            }
        }
    }

    /**
     * Both are sent with every poll. last_recv_seq_id moves up to seq_id only after a ret 0 reply.
     * For example, if poll 1 succeeds and poll 2 fails, poll 3 is sent as seq 3 with last 1, and
     * after it succeeds last becomes 3.
     */
    private int seq_id = 0;
    private int last_recv_seq_id = 0;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper, where the dialog and toasts can be touched. Within this class only code 10000 is
     * sent, by validateRoomPsd.
     */
    private Handler haveHostErrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            switch (msg.what) {
                case 10000://网络错误
                    SToast.shortToast(STBStartActivity.this, R.string.net_error_join_meet);
                    break;

                case 10501://没有主持人
                    SToast.shortToast(STBStartActivity.this, R.string.tip_have_not_host);
                    break;

                case 10502://找不到该会议
                    SToast.shortToast(STBStartActivity.this, R.string.meetid_error);
                    break;

                case 10507://公司已过期
                    SToast.shortToast(STBStartActivity.this, R.string.company_is_expired_error);
                    break;
            }
        }
    };

    /**
     * Guest path, reached from getHostThen when no password is stored. It runs on a worker thread,
     * so failures switch to the UI thread before touching the dialog or showing toasts.
     */
    private void getRoomToken(boolean isOutGoingDevice) {

        LoginReturnModel model = HttpsUtil.getRoomToken(roomId, userName);
        if (model != null) {
            if (model.getRet() == 0) {
                model.getRoom_servers();

                // The server's room token, name, room ID and user ID replace the stored values,
                // and joinMeeting then reads the name and user ID.
                N2MSetting.getInstance().setKeyRoomToken(model.getRoom_token());
                N2MSetting.getInstance().setKeyUserName(model.getName());
                N2MSetting.getInstance().setKeyRoomId(model.getRoom_id());
                N2MSetting.getInstance().setKeyUserId(model.getUser_id());

                //判断引擎是否已初始化
                if (!AVDEngine.instance().isWorking()) {
                    // When the engine is not working, it records that and starts initialisation,
                    // then returns without joining from here.
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication) getApplication()).initAVDEngine(this);
                    return;
                }

                N2MSetting.getInstance().setIsInitAVDEngine(true);
                //token超时，重新初始化引擎
                if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
                    ((N2MApplication) getApplication()).reInitAVDEngine(this);
                    return;
                }
                //发起会议
                joinMeeting(this, isOutGoingDevice);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(STBStartActivity.this, R.string.meetid_error);
                    }
                });
                Log.e(TAG, "getRoomTokenTask, failed. ret=" + model.getRet());
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    SToast.shortToast(STBStartActivity.this, R.string.net_error_join_meet);
                }
            });
        }
    }

    /**
     * Runs on the keep-link timer thread. A ret 0 reply with message info always replaces the
     * static roomId with the server's room ID, even when the message is not an invite.
     */
    private void getKeepLink() {
        //获取设备保活状态
        KeepLinkBean keepLinkBean = HttpsUtil.getKeepLink(userEmailStr, roomId, device_status, seq_id, last_recv_seq_id);
        if (keepLinkBean != null) {
            if (keepLinkBean.getRet() == 0) {
                // 判断邀请信息
                if (keepLinkBean.getMsg_info() != null) {
                    //被呼叫设备，获取被呼叫的房间号
                    if (keepLinkBean.getMsg_info().getRoom_id() != null) {
                        roomId = keepLinkBean.getMsg_info().getRoom_id();
                    }
                    //判断收到的呼叫消息
                    if (keepLinkBean.getMsg_info().getMsg_type() != null &&
                            keepLinkBean.getMsg_info().getMsg_type().equals("invite")) {
                        // An invite switches the identity to the device and runs the whole join
                        // chain on this timer thread with isOutGoingDevice true. That chain skips
                        // the lock and password checks.
                        device_status = 1;
                        //加入会议
                        getRoomParamsRunnable(true);
                    }
                }
                last_recv_seq_id = seq_id;
                isKeepLink = true;
            } else {
                // Any failed poll marks the link as lost and sends the next join back to the user
                // identity.
                isKeepLink = false;
                device_status = 0;
            }
        } else {
            isKeepLink = false;
            device_status = 0;
        }
        // Runs after every poll, so any wait dialog open at that moment is closed and the device
        // icon shows the latest link state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.dismissDialog();
                }
                ivDeviceState.setBackgroundResource(isKeepLink ? R.drawable.img_device_link : R.drawable.img_device_net_error);
            }
        });
    }

    /**
     * Wraps the join chain for the manual join click, which always passes isOutGoingDevice as
     * false.
     */
    private Runnable getRoomParamsRunnable = new Runnable() {
        public void run() {
            getRoomParamsRunnable(false);
        }
    };

    /**
     * The fetched room data, or null, is stored on the application before any branch is chosen. A
     * logged-in user joining their own room and an invited device skip the lock and password
     * checks entirely. Only the other joins see the network, locked and password outcomes. Every
     * branch that joins directly clears the stored room-password hash.
     */
    private void getRoomParamsRunnable(boolean isOutGoingDevice) {
        GetRoomParamsModel model = HttpsUtil.getRoomParams(roomId);
        N2MApplication.getInstance().setRoomParams(model == null ? null : model.getData());
        //如果登录用户，并且是自己房间号，直接加入会议
        //isOutGoingDevice 是否是呼叫设备，如果为真，直接加入会议
        if (StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd()) &&
                roomId.equals(N2MSetting.getInstance().getKeyRoomId())) {
            getHostThen(false);
            N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
        } else if (isOutGoingDevice) {
            getHostThen(isOutGoingDevice);
            N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
        } else if (model == null) {//获取会议信息失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LoadingDialogUtil.isShowWaitDialog()) {
                        LoadingDialogUtil.dismissDialog();
                    }
                    SToast.shortToast(STBStartActivity.this, R.string.net_error_join_meet);
                }
            });
        } else {
            // Reads back the data stored above, which came from a non-null model on this branch.
            if (N2MApplication.getInstance().getRoomParams().isIs_lock()) {//会议已被锁定
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(STBStartActivity.this, R.string.tip_room_lock);
                    }
                });
            } else if (N2MApplication.getInstance().getRoomParams().isIs_have_password()) {
                // Hands off to the password dialog. The join continues only if validateRoomPsd
                // later accepts the password.
                MyValidatePsd(model.getData());
            } else {
                getHostThen(isOutGoingDevice);
                N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
            }
        }
    }

    /**
     * The dialog must be built on the UI thread. A non-empty entry is MD5-hashed and checked on a
     * new thread, and the hash is also stored for later use. An empty entry closes the wait dialog
     * and ends the join.
     */
    private void MyValidatePsd(final GetRoomParamsModel.DataBean meetRoom) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2MDialog.roomPassValidateDialog(STBStartActivity.this, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String info) {
                        if (StringUtils.isNotEmpty(info)) {
                            final String psd = info;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    validateRoomPsd(roomId, MD5.getStringMD5(psd));
                                    N2MSetting.getInstance().setKEY_ROOM_PSd_MD5(MD5.getStringMD5(psd));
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
     * Runs on a worker thread. On ret 0 it shows the success toast on the UI thread, then starts
     * yet another thread for getHostThen, because that method makes network calls. Any other ret
     * shows the password error, and a null reply goes to the handler as a network error.
     */
    private void validateRoomPsd(String mRoomid, String psd_md5) {
        BaseBean baseBean = HttpsUtil.validateRoomPass(mRoomid, psd_md5);
        if (baseBean != null) {
            switch (baseBean.getRet()) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SToast.shortToast(STBStartActivity.this, R.string.meet_psd_success);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getHostThen(false);
                                }
                            }).start();
                        }
                    });
                    break;
                default:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LoadingDialogUtil.isShowWaitDialog()) {
                                LoadingDialogUtil.dismissDialog();
                            }
                            SToast.shortToast(STBStartActivity.this, R.string.meet_psd_err);
                        }
                    });
                    break;
            }
        } else {
            haveHostErrHandler.sendEmptyMessage(10000);
        }
    }

    /**
     * Guest users, with no stored password, go through getRoomToken. Logged-in users first log in
     * again if the last token time is older than Constants.TOKEN_TIME, then need a working engine
     * before joining.
     */
    private void getHostThen(boolean isOutGoingDevice) {
        if (StringUtils.isEmpty(N2MSetting.getInstance().getUserPsd())) {
            getRoomToken(isOutGoingDevice);
            return;
        } else {
            //token超时，重新登录
            if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
                autoLogin();
            }
            //判断引擎是否已初始化
            if (!AVDEngine.instance().isWorking()) {
                N2MSetting.getInstance().setIsInitAVDEngine(false);
                ((N2MApplication) getApplication()).initAVDEngine(this);
                return;
            }

            N2MSetting.getInstance().setIsInitAVDEngine(true);
            //发起会议
            joinMeeting(this, isOutGoingDevice);
        }

    }

    /**
     * Static, so it reads only static or setting state: roomId, device_status and the two
     * switches. It returns quietly when roomId is empty or Room.obtain yields null.
     */
    public static void joinMeeting(final Context context, final boolean isOutGoingDevice) {
        if (StringUtils.isEmpty(roomId)) {
            return;
        }
        Room room = Room.obtain(roomId);
        if (room == null) {
            return;
        }

        // Turns on the DTLS media option on the room before joining.
        room.setOption(Room.Option.ro_media_use_dtls, "true");

        //加入房间
        User user = null;
        // A user join also switches device_status to 1, so a later join without a resume or failed
        // poll in between would use the device identity.
        if (device_status == 0) {
            user = new User(N2MSetting.getInstance().getKeyUserId(), N2MSetting.getInstance().getKeyUserName(), "");
            device_status = 1;
        } else if (device_status == 1) {

            // A device join also overwrites the stored user ID with the device ID.
            user = new User(N2MSetting.getInstance().getKeyDeviceId(), N2MSetting.getInstance().getKeyDeviceName(), "");
            N2MSetting.getInstance().setKeyUserId(N2MSetting.getInstance().getKeyDeviceId());

        }

        // Passes the stored login password, which may be empty for a guest. The listener closes
        // the wait dialog first, whatever the result.
        room.join(user, N2MSetting.getInstance().getUserPsd(), new Room.JoinResultListener() {

            @Override
            public void onJoinResult(int result) {
                if (LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.dismissDialog();
                }
                // Only the listed result codes get their own message, and every other non-zero
                // code gets the generic join error.
                if (result != 0) {
                    switch (result) {
                        case 404:
                            SToast.shortToast(context, R.string.meetid_error);
                            break;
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

                    Log.e(TAG, "join error result=" + result);
                    return;
                }
                //更新会议列表
                N2MSetting.getInstance().addRoomId2List(context, roomId);
                //进入会议界面
                Intent intent = new Intent(context, TVMeetingActivity.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("isOutGoingDevice", isOutGoingDevice);
                intent.putExtra("isOpenMic", isOpenMic);
                intent.putExtra("isOpenCamera", isOpenCamera);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Started on a new thread from onCreate, because the version query is an HTTP call.
     */
    Runnable getVersionTask = new Runnable() {
        @Override
        public void run() {
            versionModel = HttpsUtil.getVersion("android_tv");
            updateApk(versionModel, STBStartActivity.this);
        }
    };

    /**
     * Compares versions as integers after removing every "v" and dot. For example, "v1.2.3"
     * becomes 123, and with a local version code of 120 an upgrade is due. If skipping is enabled
     * and the stored skipped version is also "v1.2.3", then 123 <= 123 and no dialog is shown.
     * must_upgrade takes priority over need_upgrade.
     */
    private void updateApk(VersionModel model, Context context) {
        if (model != null) {
            if (model.getRet() != 0) {
                return;
            }
            int localVersion = N2MApplication.getAppVersionCode();
            String remoteVersionStr = model.getLast_version().replace("v", "").replace(".", "");
            int serverVersion = Integer.parseInt(remoteVersionStr);
            if (serverVersion <= localVersion) {
                //不需要升级
                return;
            } else {
                //需要升级
                //判断是否过滤版本
                if (N2MSetting.getInstance().getIsSkipVersion() && serverVersion <= Integer.parseInt(
                        N2MSetting.getInstance().getLastVersion().replace("v", "").replace(".", ""))) {
                    return;
                } else {
                    String version = model.getLast_version();
                    // 下载地址
                    final String apk_download_uri = model.getApk_download_uri();
                    if (model.isMust_upgrade()) {//强制更新
                        // The dialogs must be shown on the UI thread. Download starts only after
                        // the user confirms.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                N2MDialog.MustUpgradeDialog(context, version, new N2MDialog.MCallBack() {
                                    @Override
                                    public boolean OnCallBackBoolean(Boolean isSure) {
                                        if (isSure) {
                                            downloadApk(apk_download_uri);
                                        }
                                        return false;
                                    }
                                });
                            }
                        });
                    } else if (model.isNeed_upgrade()) {//可选更新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                N2MDialog.NeedUpgradeDialog(context, version, new N2MDialog.MCallBack() {
                                    @Override
                                    public boolean OnCallBackBoolean(Boolean isSure) {
                                        if (isSure) {
                                            downloadApk(apk_download_uri);
                                        }
                                        return false;
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Passes the activity to HttpsUtil.download as its Context.
     */
    private void downloadApk(String apk_download_uri) {
        HttpsUtil.download(apk_download_uri, STBStartActivity.this);
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint, and 0 before any
     * press.
     */
    private long touchTime = 0;

    /**
     * Only key-down events for the back key are handled. The first press shows a hint, and a
     * second one within 3000 ms kills the process. For example, presses at 10000 and 11500 ms
     * exit, while a press at 14000 ms shows the hint again and restarts the window. Returning true
     * keeps the activity from finishing normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= 3000) {
                SToast.shortToast(this, R.string.KEYCODE_BACK);
                touchTime = currentTime;
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static final int FIRST_SEPARATOR_POSITION = 3;                                //第一个节点位置，默认3  如123-456-7890
    private static final int SECOND_SEPARATOR_POSITION = 7;                               //第二个节点，默认为7  如123-456-7890
    /**
     * Every occurrence of this character is removed from the typed room ID, both in
     * setJoinOrCreate and in the join click.
     */
    private static final char SEPARATOR = '-';                                             //分隔符

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private int parsePhoneNumber(String phoneNumber) {
        return 0;
    }

    private int getOneInvalidSeparatorIndex(String phoneNumber) {
        return -1;
    }
}
