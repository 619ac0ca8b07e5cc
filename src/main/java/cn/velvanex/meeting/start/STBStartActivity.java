/*
 * Runs the set-top start screen from which a user joins a video meeting, either by typing a room
 * id or automatically when a keep-link poll reports an "invite". On creation it restores the mic,
 * camera, small-view and USB speaker switches, starts a version check on a worker thread, and
 * schedules two timers. One timer refreshes the session token; the other logs in when needed and
 * polls the keep-link endpoint once a second. Both join routes share the static roomId and
 * device_status and pass through getRoomParamsRunnable, the lock and password checks, getHostThen
 * or getRoomToken, and finally joinMeeting, which opens TVMeetingActivity on success. Network
 * calls run on worker or timer threads, and UI updates are posted back through runOnUiThread or
 * haveHostErrHandler.
 */
package cn.velvanex.meeting.start;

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

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.BaseBean;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.KeepLinkBean;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.beans.VersionModel;
import cn.velvanex.meeting.meeting.modelTV.TVMeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.RequestPermissions;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.util.md5.MD5;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class STBStartActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {
    private static final int FIRST_SEPARATOR_POSITION = 3;
    private static final int SECOND_SEPARATOR_POSITION = 7;
    private static final char SEPARATOR = '-';
    private static final String TAG = "STBStartActivity";
    private EditText etUserName, etRoomid;
    private ImageView ivSet, ivMoreRoomId, ivMeetSetMic, ivMeetSetCamera;
    private TextView tvJoin;
    private ImageView ivShowSmallView;
    private boolean isShowSmallView = false;
    /**
     * Static so that the static joinMeeting can read it. It is rewritten by setJoinOrCreate on
     * every edit, by the join click (both with '-' removed), and by keep-link responses that carry
     * a room id.
     */
    private static String roomId = "";
    private String userName;
    private RequestPermissions permissions;
    /**
     * Cached login credentials, reloaded from N2MSetting in onResume and autoLogin; getKeepLink
     * sends userEmailStr with every poll.
     */
    String userEmailStr = "";
    String userPsdStr = "";
    /**
     * Written by autoLogin on the keep-link timer thread and by onResume. It gates both the
     * keep-link polling and the "create" label in setJoinOrCreate.
     */
    private boolean isLogin = false;
    /**
     * Result of the most recent keep-link poll; it selects the device-state icon.
     */
    private boolean isKeepLink = false;

    /**
     * Public static so joinMeeting can copy them into the meeting intent. onCreate reloads both
     * from N2MSetting, and the click toggles do not write them back.
     */
    public static boolean isOpenMic = true;
    public static boolean isOpenCamera = true;
    private Disposable disposable;
    private KeepLinkTask keepLinkTask;
    private Timer keepLinkTimer;
    private RefreshSessionIdAndTokenTask refreshSessionIdAndTokenTask;
    private Timer refreshSessionIdAndTokenTimer;

    private ImageView ivDeviceState, ivUsbSpeaker;
    private LinearLayout llUsb;
    private VersionModel versionModel = null;

    /**
     * Holds the USB audio devices found at creation; usbDeviceList holds the same devices as a
     * list for the selection dialog.
     */
    private Map<String, UsbDevice> mUsbDevices = null;
    private UsbDevice usbDevice = null;
    /**
     * Starts false on every creation, so the USB speaker switch always opens in the closed state.
     */
    private boolean isOPenUsbSpeaker = false;
    private List<UsbDevice> usbDeviceList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb_start_layout);
        // The TV flag is set on both the application and the settings singleton before initView
        // reads any settings.
        N2MApplication.getInstance().setIsTV(true);
        //调高通话音量
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);

        N2MSetting.getInstance().setIsTV(true);
        initView();
        // The version request is network work, so it runs off the main thread; updateApk posts its
        // dialogs back to the UI thread.
        new Thread(getVersionTask).start();
        // Both timers fire immediately, so a login attempt and a token refresh start as soon as
        // the screen is created.
        timerInit();
        mUsbDevices = MAudio.getAudioUsbDeviceList(this);
        ivUsbSpeaker.setBackgroundResource(isOPenUsbSpeaker ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        // The first entry that entrySet yields becomes the default device; the loop breaks after
        // one entry. With no devices the USB row is hidden and usbDevice stays null.
        if (mUsbDevices != null && mUsbDevices.size() > 0) {
            usbDeviceList.addAll(mUsbDevices.values());
            for (Map.Entry<String, UsbDevice> entry : mUsbDevices.entrySet()) {
                usbDevice = entry.getValue();
                break;
            }
        } else {
            llUsb.setVisibility(View.GONE);
        }
        // The mic, camera and small-view switches are drawn from the saved settings so that each
        // creation starts from the stored choices.
        isOpenMic = N2MSetting.getInstance().getOpenMic();
        ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        ivMeetSetCamera.setBackgroundResource(isOpenCamera ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        isShowSmallView = N2MSetting.getInstance().getShowSmallView();
        ivShowSmallView.setBackgroundResource(isShowSmallView ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
        permissionsInit();
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and returns everything after
     * its first colon, leading whitespace included. For example, "Hardware\t: abc" gives " abc".
     * It returns null when no line matches or when reading throws IOException.
     */
    public static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text;
            while ((text = br.readLine()) != null) {
                if (text.contains("Hardware")) {
                    br.close();
                    return text.split(":")[1];
                }
            }
            br.close();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * The Disposable is kept so that onDestroy can dispose the permission request if it is still
     * pending.
     */
    private void permissionsInit() {
        permissions = new RequestPermissions(this);
        disposable = permissions.requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets to user mode, so a later join uses the user identity unless a
        // keep-link invite sets 1 first.
        device_status = 0;
        // Fields are refreshed only when a password is saved. Returning from STBLoginActivity
        // lands here, so new credentials take effect without recreating the screen.
        if (StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd())) {
            userEmailStr = N2MSetting.getInstance().getUserEmail();
            userPsdStr = N2MSetting.getInstance().getUserPsd();
            // isLogin is only raised here, never cleared; if the engine is idle, KeepLinkTask
            // performs the login on its next tick.
            if (AVDEngine.instance().isWorking()) {
                isLogin = true;
            }
            if (StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceId())) {
                ivDeviceState.setVisibility(View.VISIBLE);
            } else {
                ivDeviceState.setVisibility(View.GONE);
            }
            if (etRoomid != null) {
                // setText fires the room-id watcher, which runs setJoinOrCreate; the next line
                // then forces the "create" label regardless of the result.
                etRoomid.setText(N2MSetting.getInstance().getKeyRoomId());
                tvJoin.setText(R.string.create_meet_str);
            }
            // A bound device name takes precedence over the account user name.
            String name = StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceName()) ? N2MSetting.getInstance().getKeyDeviceName() : N2MSetting.getInstance().getKeyUserName();
            etUserName.setText(name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are cancelled first so that no keep-link or refresh task runs after the activity
        // is gone.
        timerRelease();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The label is reset to "join" on every edit and switched to "create" only when logged in and
     * the typed id, dashes removed, matches the saved room. For example, "123-456-789" becomes
     * "123456789" and is compared with getKeyRoomId(). This method also overwrites the static
     * roomId, which the next keep-link poll sends.
     */
    private void setJoinOrCreate() {
        tvJoin.setText(R.string.join_meet_str);
        if (isLogin) {
            roomId = etRoomid.getText().toString().trim();
            roomId = roomId.replace("-", "");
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

        etRoomid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setJoinOrCreate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This watcher is the only writer of userName, so userName stays null until the field's
        // text changes; the setText in initView below fires it once.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed, and if StringUtils.getLength exceeds
                // Constants.INPUT_MAX_LENGTH it is cut with bSubstring. The field is rewritten
                // only when its text differs, because setText fires this callback again.
                userName = s.toString().trim();
                if (StringUtils.getLength(userName) > (Constants.INPUT_MAX_LENGTH)) {
                    userName = StringUtils.bSubstring(userName, (Constants.INPUT_MAX_LENGTH));
                    if (!etUserName.getText().toString().equals(userName)) {
                        etUserName.setText(userName);
                        etUserName.setSelection(etUserName.getText().toString().length());
                    }
                }
            }
        });

        // The saved room id is set after the first watcher is attached, so setJoinOrCreate runs
        // and roomId is initialised. The activity itself is registered afterwards as a second
        // watcher, and its callbacks are empty.
        String keyRoomId = N2MSetting.getInstance().getKeyRoomId();
        etRoomid.setText(keyRoomId);
        etRoomid.setSelection(etRoomid.getText().toString().length());
        etRoomid.addTextChangedListener(this);
        String name = N2MSetting.getInstance().getKeyUserName();
        etUserName.setText(name);
        etUserName.setSelection(etUserName.getText().toString().length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_set:
                // Opens STBLoginActivity; onResume reloads the credentials and fields when the
                // user returns.
                Intent intent = new Intent(this, STBLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_more_roomid:
                // Fills the list from the stored room-id history. A picked id goes into the edit
                // text, whose watcher then updates roomId and the button label.
                final List<String> roomIdList = new ArrayList<>();
                roomIdList.addAll(N2MSetting.getInstance().getRoomIdList(STBStartActivity.this));
                N2MDialog.meetIdListDialog(this, roomIdList, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String roomCallBackStr) {
                        etRoomid.setText(roomCallBackStr);
                        return false;
                    }
                });
                break;
            case R.id.iv_show_small_view:
                isShowSmallView = !isShowSmallView;
                ivShowSmallView.setBackgroundResource(isShowSmallView ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                // The small-view choice is persisted immediately, unlike the mic and camera
                // toggles below.
                N2MSetting.getInstance().setShowSmallView(isShowSmallView);
                break;
            case R.id.iv_meet_set_mic:
                isOpenMic = !isOpenMic;
                ivMeetSetMic.setBackgroundResource(isOpenMic ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                break;
            case R.id.iv_meet_set_camera:
                isOpenCamera = !isOpenCamera;
                ivMeetSetCamera.setBackgroundResource(isOpenCamera ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                break;

            case R.id.iv_usb_speaker:
                // Turning the switch on opens the device picker. A chosen device is opened at once
                // and becomes the join device, while a null choice keeps the previous one. Turning
                // it off clears usbDevice. The icon changes before the dialog returns.
                isOPenUsbSpeaker = !isOPenUsbSpeaker;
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
                    usbDevice = null;
                }
                ivUsbSpeaker.setBackgroundResource(isOPenUsbSpeaker ? R.drawable.stb_switch_open : R.drawable.stb_switch_close);
                break;
            case R.id.tv_join:
                // The selected USB device, which may be null, is opened before the inputs are
                // validated.
                MAudio.openAudioUsbDevice(usbDevice);
                roomId = etRoomid.getText().toString().trim();
                roomId = roomId.replace("-", "");
                // Dashes are stripped first, so an id entered as "-" alone counts as empty.
                if (StringUtils.isEmpty(roomId)) {
                    SToast.shortToast(this, R.string.meet_id_null);
                    return;
                }
                if (StringUtils.isEmpty(userName)) {
                    SToast.shortToast(this, R.string.user_account_null);
                    return;
                }
                // The check prevents stacking a second wait dialog on repeated clicks; failure
                // paths and join results dismiss it later.
                if (!LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.showWaitDialog(this, "", 8000);
                }
                // Room parameters are fetched on a new thread, with isOutGoingDevice false.
                new Thread(getRoomParamsRunnable).start();

                break;
        }
    }

    /**
     * Each Timer owns its own thread, so the token refresh (every Constants.REFRESH_TIME) and the
     * one-second keep-link poll run concurrently with each other and with the UI. timerRelease
     * relies on all four fields being set here.
     */
    public void timerInit() {
        refreshSessionIdAndTokenTimer = new Timer();
        refreshSessionIdAndTokenTask = new RefreshSessionIdAndTokenTask();
        refreshSessionIdAndTokenTimer.schedule(refreshSessionIdAndTokenTask, 0, Constants.REFRESH_TIME);

        keepLinkTimer = new Timer();
        keepLinkTask = new KeepLinkTask();
        keepLinkTimer.schedule(keepLinkTask, 0, 1 * 1000);//每1s请求一次
    }


    /**
     * Runs only while a password is saved. Any non-null reply records the refresh time that
     * getHostThen and getRoomToken compare against Constants.TOKEN_TIME. A ret of 10004 triggers a
     * full login whose model is stored, but isLogin is left unchanged.
     */
    private class RefreshSessionIdAndTokenTask extends TimerTask {

        @Override
        public void run() {
            if (StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd())) {
                BaseBean entity = HttpsUtil.refreshSessionIdAndToken();
                if (entity != null) {
                    N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
                }
                if (entity != null && entity.getRet() == 10004) {
                    LoginReturnModel loginReturnModel = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(), N2MSetting.getInstance().getUserPsd());
                    if (loginReturnModel != null && loginReturnModel.getRet() == 0) {//登录成功
                        N2MSetting.setLoginReturnModel(loginReturnModel);
                    }
                }
            }
        }
    }

    /**
     * On each tick it logs in first if needed, then polls only when logged in and a device id is
     * bound. seq_id is raised before every poll, and last_recv_seq_id echoes the last one
     * answered. For example, a successful poll at seq 1 sets last to 1, and a failed poll at seq 2
     * leaves the third request sending seq 3 with last 1.
     */
    private class KeepLinkTask extends TimerTask {

        @Override
        public void run() {
            if (!isLogin) {
                autoLogin();
            }
            if (isLogin && StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceId())) { //获取设备绑定消息
                seq_id++;
                getKeepLink();
            }
        }
    }


    /**
     * Both the Timer and its task are cancelled; this must run after timerInit, which onCreate
     * guarantees.
     */
    public void timerRelease() {
        refreshSessionIdAndTokenTimer.cancel();
        refreshSessionIdAndTokenTask.cancel();
        keepLinkTimer.cancel();
        keepLinkTask.cancel();
    }

    private int seq_id = 0;
    private int last_recv_seq_id = 0;

    /**
     * Synchronized because both the keep-link timer thread and the join worker thread (through
     * getHostThen) call it. isLogin is cleared first, so any failure leaves it false and the next
     * tick retries. On success the server device id is stored as "device-id-" plus the id, for
     * example 42 becomes "device-id-42". Without a device the id and name are blanked, which stops
     * keep-link polling.
     */
    private void autoLogin() {
        synchronized (this) {
            isLogin = false;
            userEmailStr = N2MSetting.getInstance().getUserEmail();
            userPsdStr = N2MSetting.getInstance().getUserPsd();
            if (StringUtils.isNotEmpty(userEmailStr) && StringUtils.isNotEmpty(userPsdStr)) {
                LoginReturnModel loginReturnModel = HttpsUtil.login(userEmailStr, userPsdStr);
                if (loginReturnModel != null && loginReturnModel.getRet() == 0) {//登录成功
                    N2MSetting.setLoginReturnModel(loginReturnModel);
                    N2MSetting.getInstance().setUserEmail(userEmailStr);
                    N2MSetting.getInstance().setUserPsd(userPsdStr);
                    if (loginReturnModel.getDevice_info() != null && StringUtils.isNotEmpty(loginReturnModel.getDevice_info().getId())) {
                        N2MSetting.getInstance().setKeyDeviceId("device-id-" + loginReturnModel.getDevice_info().getId());
                        N2MSetting.getInstance().setKeyDeviceName(loginReturnModel.getDevice_info().getName());
                    } else {
                        N2MSetting.getInstance().setKeyDeviceId("");
                        N2MSetting.getInstance().setKeyDeviceName("");
                    }
                    isLogin = true;
                }
            }
        }
    }

    /**
     * Used when no password is saved. A ret of 0 stores the room token, name, room id and user id
     * returned by the server, then either starts the engine or joins. A non-zero ret shows the
     * meeting-id error, and a null reply shows the network error; both dismiss the wait dialog.
     */
    private void getRoomToken(final boolean isOutGoingDevice) {
        LoginReturnModel loginReturnModel = HttpsUtil.getRoomToken(roomId, userName);
        if (loginReturnModel != null) {
            if (loginReturnModel.getRet() == 0) { //加入会议
                loginReturnModel.getRoom_servers();

                N2MSetting.getInstance().setKeyRoomToken(loginReturnModel.getRoom_token());
                N2MSetting.getInstance().setKeyUserName(loginReturnModel.getName());
                N2MSetting.getInstance().setKeyRoomId(loginReturnModel.getRoom_id());
                N2MSetting.getInstance().setKeyUserId(loginReturnModel.getUser_id());

                // The init flag records whether the engine was already working when this join
                // began.
                if (!AVDEngine.instance().isWorking()) {
                    N2MSetting.getInstance().setIsInitAVDEngine(false);
                    ((N2MApplication) getApplication()).initAVDEngine(this);
                } else {
                    N2MSetting.getInstance().setIsInitAVDEngine(true);
                    //判断engine token是否过期
                    long lastGetTokenTime = N2MSetting.getInstance().getLastGetTokenTime();
                    // When the last token refresh is older than Constants.TOKEN_TIME, the engine
                    // is reinitialised instead of joining directly.
                    if ((System.currentTimeMillis() - lastGetTokenTime) > Constants.TOKEN_TIME) {
                        // onInitResult joins once the engine is up again.
                        N2MSetting.getInstance().setIsInitAVDEngine(false);
                        ((N2MApplication) getApplication()).reInitAVDEngine(this);
                    } else {
                        joinMeeting(STBStartActivity.this, isOutGoingDevice);
                    }
                }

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
                Log.e(TAG, "getRoomTokenTask, failed. ret=" + loginReturnModel.getRet());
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
     * Static because joinMeeting reads it: 0 joins with the stored user id and name, 1 with the
     * device id and name. joinMeeting switches 0 to 1 after building the user, and failed polls
     * and onResume reset it to 0.
     */
    public static int device_status = 0; //0：初始化，1：跑过入会 主机流程

    /**
     * Sends the email, roomId, device_status and both sequence numbers. On ret 0 a server room id
     * replaces roomId, and an "invite" message runs the join flow right here on the timer thread
     * as an outgoing device. Any failure resets device_status to 0. Every completed poll dismisses
     * a visible wait dialog and redraws the device icon on the UI thread.
     */
    private void getKeepLink() {
        KeepLinkBean returnModel = HttpsUtil.getKeepLink(userEmailStr, roomId, device_status, seq_id, last_recv_seq_id);
        if (returnModel != null) {
            if (returnModel.getRet() == 0) {
                if (returnModel.getMsg_info() != null) {
                    if (returnModel.getMsg_info().getRoom_id() != null) {
                        roomId = returnModel.getMsg_info().getRoom_id();
                    }
                    if (returnModel.getMsg_info().getMsg_type() != null && returnModel.getMsg_info().getMsg_type().equals("invite")) {
                        device_status = 1;
                        // The join runs synchronously, so this timer's next tick waits until the
                        // join flow returns.
                        getRoomParamsRunnable(true);
                    }
                }
                // Acknowledges this sequence number only when ret is 0.
                last_recv_seq_id = seq_id;
                isKeepLink = true;
            }else{
                isKeepLink = false;
                device_status = 0;
            }
        } else {
            isKeepLink = false;
            device_status = 0;
        }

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
     * Built on the main thread during field initialisation, so handleMessage runs there. It always
     * dismisses the wait dialog. The what code 10000 comes from validateRoomPsd when no reply
     * arrives; 10501, 10502 and 10507 map to their own messages, and any other code only closes
     * the dialog.
     */
    private Handler haveHostErrHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            switch (msg.what) {
                case 10000:
                    SToast.shortToast(STBStartActivity.this, R.string.net_error_join_meet);
                    break;
                case 10501:
                    SToast.shortToast(STBStartActivity.this, R.string.tip_have_not_host);
                    break;
                case 10502:
                    SToast.shortToast(STBStartActivity.this, R.string.meetid_error);
                    break;
                case 10507:
                    SToast.shortToast(STBStartActivity.this, R.string.company_is_expired_error);
                    break;

            }
        }
    };

    /**
     * Entry point for the join button, which always passes isOutGoingDevice as false.
     */
    private Runnable getRoomParamsRunnable = new Runnable() {
        @Override
        public void run() {
            getRoomParamsRunnable(false);
        }
    };

    /**
     * Stores the room parameters, or null when the request fails. A logged-in user entering their
     * own saved room, or an invited device, goes straight to getHostThen. Any other room is first
     * checked for a lock (toast only) and then for a password (dialog). Each direct join clears
     * the stored room password hash.
     */
    private void getRoomParamsRunnable(boolean isOutGoingDevice) {
        GetRoomParamsModel getRoomParamsModel = HttpsUtil.getRoomParams(roomId);
        N2MApplication.getInstance().setRoomParams(getRoomParamsModel == null ? null : getRoomParamsModel.getData());
        if (StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd()) && roomId.equals(N2MSetting.getInstance().getKeyRoomId())) {
            getHostThen(false);
            N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
        } else {
            if (isOutGoingDevice) {
                getHostThen(isOutGoingDevice);
                N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
            } else {
                if (N2MApplication.getInstance().getRoomParams().isIs_lock()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LoadingDialogUtil.isShowWaitDialog()) {
                                LoadingDialogUtil.dismissDialog();
                            }
                            SToast.shortToast(STBStartActivity.this, R.string.tip_room_lock);
                        }
                    });
                } else {
                    if (N2MApplication.getInstance().getRoomParams().isIs_have_password()) {
                        MyValidatePsd(getRoomParamsModel.getData());
                    } else {
                        getHostThen(isOutGoingDevice);
                        N2MSetting.getInstance().setKEY_ROOM_PSd_MD5("");
                    }
                }
            }
        }
    }

    /**
     * The dialog is shown on the UI thread. A non-empty password is MD5-hashed and validated on a
     * new thread, and the hash is stored only after validateRoomPsd returns. Empty input just
     * closes the wait dialog.
     */
    private void MyValidatePsd(GetRoomParamsModel.DataBean roomParams) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //需要验证密码
                N2MDialog.roomPassValidateDialog(STBStartActivity.this, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(final String roomPsd) {
                        if (StringUtils.isNotEmpty(roomPsd)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    validateRoomPsd(roomId, MD5.getStringMD5(roomPsd));
                                    N2MSetting.getInstance().setKEY_ROOM_PSd_MD5(MD5.getStringMD5(roomPsd));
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
     * Runs on a worker thread. On ret 0 it shows a success toast and starts getHostThen(false) on
     * another new thread, because the UI-thread runnable must not make network calls. A non-zero
     * ret shows the password error; a null reply goes to haveHostErrHandler as 10000.
     */
    private void validateRoomPsd(String roomId, String roomPsdMd5) {
        BaseBean baseBean = HttpsUtil.validateRoomPass(roomId, roomPsdMd5);
        if (baseBean != null) {
            if (baseBean.getRet() == 0) {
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
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.dismissDialog();
                        }
                        SToast.shortToast(STBStartActivity.this, R.string.meet_psd_err);
                    }
                });
            }
        } else {
            haveHostErrHandler.sendEmptyMessage(10000);
        }
    }

    /**
     * Without a saved password it takes the anonymous token path. With one, it repeats the login
     * when the last refresh is older than Constants.TOKEN_TIME, then starts the engine if it is
     * idle or joins at once.
     */
    private void getHostThen(final boolean isOutGoingDevice) {
        if (StringUtils.isEmpty(N2MSetting.getInstance().getUserPsd())) { //无登录
            getRoomToken(isOutGoingDevice);
        } else {
            //判断session id和refresh token 是否过期
            long lastGetTokenTime = N2MSetting.getInstance().getLastGetTokenTime();
            if ((System.currentTimeMillis() - lastGetTokenTime) > Constants.TOKEN_TIME) {
                autoLogin();
            }
            //判断engine是否初始化
            if (!AVDEngine.instance().isWorking()) {
                N2MSetting.getInstance().setIsInitAVDEngine(false);
                ((N2MApplication) getApplication()).initAVDEngine(STBStartActivity.this);
            } else {
                N2MSetting.getInstance().setIsInitAVDEngine(true);
                joinMeeting(STBStartActivity.this, isOutGoingDevice);
            }
        }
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


    private int parsePhoneNumber(String phoneNumber) {
        return 0;
    }

    private int getOneInvalidSeparatorIndex(String phoneNumber) {
        return -1;
    }

    /**
     * Returns silently when roomId is empty or no Room is obtained. Status 0 joins as the user and
     * then sets status 1; status 1 joins as the device and also overwrites the stored user id with
     * the device id. The saved account password is passed as the join password.
     */
    public static void joinMeeting(final Context context, final boolean isOutGoingDevice) {
        if (StringUtils.isEmpty(roomId)) return;
        Room room = Room.obtain(roomId);
        if (room == null) return;

        room.setOption(Room.Option.ro_media_use_dtls, "true");
        User user = null;
        if (device_status == 0) {
            user = new User(N2MSetting.getInstance().getKeyUserId(), N2MSetting.getInstance().getKeyUserName(), "");
            device_status = 1;
        } else if (device_status == 1) {
            user = new User(N2MSetting.getInstance().getKeyDeviceId(), N2MSetting.getInstance().getKeyDeviceName(), "");
            N2MSetting.getInstance().setKeyUserId(N2MSetting.getInstance().getKeyDeviceId());
        }
        room.join(user, N2MSetting.getInstance().getUserPsd(), new Room.JoinResultListener() {
            @Override
            public void onJoinResult(final int result) {
                if (LoadingDialogUtil.isShowWaitDialog()) {
                    LoadingDialogUtil.dismissDialog();
                }
                // On success the room is added to the history and TVMeetingActivity receives the
                // room id, the outgoing flag and the current mic and camera switches.
                if (result == 0) {
                    N2MSetting.getInstance().addRoomId2List(context, roomId);
                    Intent intent = new Intent(context, TVMeetingActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("isOutGoingDevice", isOutGoingDevice);
                    intent.putExtra("isOpenMic", isOpenMic);
                    intent.putExtra("isOpenCamera", isOpenCamera);
                    context.startActivity(intent);
                } else {
                    // Result codes 404, 1014 and 1016, 445, and 436 each map to their own message;
                    // any other code gets the generic join error. Every failure is logged.
                    if (result == 404) {
                        SToast.shortToast(context, R.string.meetid_error);
                    } else if (result == 1014 || result == 1016) {
                        SToast.shortToast(context, R.string.net_error_join_meet);
                    } else if (result == 445) {
                        SToast.shortToast(context, R.string.tip_have_not_host);
                    } else if (result == 436) {
                        SToast.shortToast(context, R.string.tip_not_match_version);
                    } else {
                        SToast.shortToast(context, R.string.join_meet_error);
                    }
                    Log.e(TAG, "join error result=" + result);
                }
            }
        });
    }

    /**
     * Queries the "android_tv" channel and runs updateApk on the same worker thread.
     */
    Runnable getVersionTask = new Runnable() {
        @Override
        public void run() {
            versionModel = HttpsUtil.getVersion("android_tv");
            updateApk(versionModel, STBStartActivity.this);
        }
    };

    /**
     * Versions are compared by stripping "v" and "." and parsing the remaining digits, so "v2.3.1"
     * becomes 231 and is compared with the app version code. A skipped version is offered again
     * only when the new code is higher than the stored one. A mandatory upgrade takes precedence
     * over an optional one, and either dialog downloads only after the user confirms.
     */
    private void updateApk(final VersionModel versionModel, final Context context) {
        if (versionModel != null) {
            if (versionModel.getRet() == 0) {
                int appVersionCode = N2MApplication.getAppVersionCode();
                int newCode = Integer.parseInt(versionModel.getLast_version().replace("v", "").replace(".", ""));
                if (newCode <= appVersionCode) {
                    return;
                }
                if (N2MSetting.getInstance().getIsSkipVersion()) {
                    int oldCode = Integer.parseInt(N2MSetting.getInstance().getLastVersion().replace("v", "").replace(".", ""));
                    if (newCode <= oldCode) {
                        return;
                    }
                }
                final String apk_download_uri = versionModel.getApk_download_uri();
                if (versionModel.isMust_upgrade()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            N2MDialog.MustUpgradeDialog(context, versionModel.getLast_version(), new N2MDialog.MCallBack() {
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
                } else if (versionModel.isNeed_upgrade()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            N2MDialog.NeedUpgradeDialog(context, versionModel.getLast_version(), new N2MDialog.MCallBack() {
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

    private void downloadApk(String url) {
        HttpsUtil.download(url, STBStartActivity.this);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means the first press always shows
     * it.
     */
    private long touchTime = 0;

    /**
     * A back press at t=10000 shows the hint. A second press at 11500 is 1500 ms later, under
     * 3000, so it kills the process. A press at 14000 would instead show the hint again and reset
     * touchTime. Returning true consumes the key so the activity is not finished by the default
     * back handling.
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
}
