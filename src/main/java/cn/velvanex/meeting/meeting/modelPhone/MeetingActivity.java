/*
 * Runs the phone meeting screen for the room id passed in the intent. On create it binds the
 * shared Meeting instance to that room and builds a pager of mode pages: a driving page when host
 * control is off, then the speaker page, then gallery pages unless the room is in auto AVC mode.
 * It wires the top and bottom toolbars, and it acts as the Meeting's listener for media, status,
 * chat, hand-raise, whiteboard, user-leave, invite and publish callbacks. It also reacts to RxBus
 * messages, phone call states, network levels and permission results. Toolbar visibility lives in
 * static fields, so static helpers and fragments can toggle it, and one-second Runnables on
 * mHandler hide the toolbars and the message tip after five idle ticks.
 */
package cn.velvanex.meeting.meeting.modelPhone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.RxBusMsgObj;
import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.chats.ChatActivity;
import cn.velvanex.meeting.meeting.users.UsersActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.AdaptTVUtil;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.util.CpuMonitor;
import cn.velvanex.meeting.util.ForegroundCallbacks;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.MyService;
import cn.velvanex.meeting.util.NetWorkStateUtils;
import cn.velvanex.meeting.util.RequestPermissions;
import cn.velvanex.meeting.util.RxBus;
import cn.velvanex.meeting.util.Sampler;
import cn.velvanex.meeting.util.ScreenDimension;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.util.TimerUtils;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.NoScrollViewPager;
import cn.velvanex.meeting.view.SToast;
import cn.velvanex.meeting.view.ViewPagerIndicator;
import cn.priladex.avd.MScreen;
import cn.priladex.avd.Room;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.User;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener,
        Meeting.MeetListener, Meeting.MeetStatusListener, Meeting.MeetChatListener, Meeting.HandStatusListener,
        NetWorkStateUtils.NetWorkStateListener, Meeting.IWhiteboardNotifyListener, Meeting.IOnUserLeaveNotifyMeeting, Meeting.IOutgoingInviteStatusListener,
        RequestPermissions.PermissionRequestCallback, Sampler.CPU_MEM_Info_Notify, Meeting.PublishLocalResult {

    private static final String TAG = "MeetingActivity";
    /**
     * Shared toolbar visibility flag: showOrHideTools flips it, autoHideTools and showDrivingTools
     * set it, and toolsThread counts idle seconds only while it is true. onCreate resets it to
     * true because the static value outlives any one activity.
     */
    public static boolean isShowTools = true;//是否显示工具栏,true：显示；false：隐藏;
    private LinearLayout llUsers, llCamera, llMore, llHandUpUser, llShare;
    private ImageView ivSpeaker, ivMicrophone, ivCamera, ivRoomLock, ivRoomPsd, ivNetworkState, ivSwitchCamera;//底部（边）工具
    private TextView tvLeave, tvToolTitle, tvTime, tvNetwork, tvPrivate, tvSendUsername, tvReceiveUsername, tvMsg, tvHandUpUser, tvMsgCount, tvUnSubTip;
    /**
     * Static so that the static helpers showOrHideTools and autoHideTools can reach them; they
     * hold the views of whichever MeetingActivity ran initView last.
     */
    private static LinearLayout llBottomTool, llMicrophone;
    public static LinearLayout llMsgTip;
    /**
     * Idle seconds since the last toolbar interaction. toolsThread adds one per tick, and onClick,
     * onResume, showOrHideTools and the "SpeakerMode" switch reset it; at 5 the toolbars are
     * hidden.
     */
    static int time;
    /**
     * isOpenMic and isOpenCamera start from the intent extras (default true), are set to true
     * again when a refused permission is requested from a click, and are resynced in
     * onPublishLocalResult. onGranted replays the click only while the flag is true. isHostControl
     * chooses the page layout and blocks non-hosts from toggling their mic or camera.
     */
    private boolean isOpenMic, isOpenCamera, isHostControl, isShowMsg;
    private LinearLayout llIndicator;
    private static RelativeLayout rlTopTool;
    public Meeting meeting;
    public static NoScrollViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicator;
    private List<Fragment> fragments;
    private FragmentAdapter modeAdapter;
    /**
     * Static because showOrHideTools and autoHideTools are static and call toShowSmallT3 on it.
     */
    private static SpeakerModeFragment speakerModeFragment;
    private DrivingModeFragment drivingModeFragment;
    private MediaProjectionManager mediaProjectionManager;
    /**
     * isMuteAudioAll and isForbiddenCamera are read from room app data in initToolState and cached
     * in N2MSetting. isLeaveDialogShowed stops OnConnectionStatus from stacking the reconnect wait
     * dialog over an open leave dialog.
     */
    private boolean isMuteAudioAll = false, isForbiddenCamera = false, isLeaveDialogShowed;//会议是否被全体禁音;全体禁止显示视频
    /**
     * phoneMeetBasepageNum counts the fixed pages in front of the gallery pages: 2 without host
     * control (driving, speaker) and 1 with it (speaker). The speaker page is therefore always at
     * index phoneMeetBasepageNum - 1. signalLevel stays 3 unless the room's network data supplies
     * a value.
     */
    private int phoneMeetBasepageNum = 2, signalLevel = 3;
    /**
     * isRefresh is set in onPause so that the next onResume calls meeting.updateView exactly once.
     * is_lock and is_psd mirror the lock and password flags held in N2MSetting.
     */
    private boolean isRefresh = false, is_lock = false, is_psd = false;
    private NotificationManager mNotificationManager;
    public int count = 0;
    /**
     * selectUserId keeps the whisper user of the last private message shown in the tip, so tapping
     * the tip opens ChatActivity on that private chat; it is empty after a public message.
     */
    private String roomId, selectUserId = "";
    /**
     * Seconds since the message tip was last shown; msgTipThread hides the tip when this reaches
     * 5.
     */
    private int time4ShowMsg = 0;
    private NetWorkStateUtils netWorkStateUtils;
    /**
     * pub, sub and isAuto hold the choices last made in the network dialog; sub true means remote
     * video has been unsubscribed through subOrUnsubVideo. isMeetingActivityWorkOnTop is true
     * between onResume and onPause and gates the RxBus connection-status branch. netWorkStatus is
     * the room's network-state switch.
     */
    private boolean pub = false, sub = false, isAuto = true, isMeetingActivityWorkOnTop, netWorkStatus;
    /**
     * Latest link levels from onNetWorkState, passed into the network dialog; both start at 5.
     */
    private int sendLevel = 5, receivedLevel = 5;
    private GetRoomParamsModel.DataBean.NetworkDataBean networkData = null;
    private Dialog showNetWorkDialog = null;
    private LinearLayout llSpeaker, llSwitchCamera;
    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread. MyTimerTask fires on a Timer thread and only sends a message here, which keeps the
     * view changes on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideBottomToolHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llBottomTool.setVisibility(View.GONE);
            rlTopTool.setVisibility(View.GONE);
            speakerModeFragment.toShowSmallT3(false);
        }
    };
    /**
     * Carries message 1000, the delayed host refresh, and the two one-second Runnables. It is also
     * handed to the page fragments.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000://刷新视图
                    // Message 1000 is sent with a 1 s delay from initToolState and after a
                    // reconnect, and only when isMyMeeting holds. It records the own user id as
                    // last host, restarts audio-level monitoring if it has stopped, toasts the
                    // host tip, rebuilds the hand-up list, asks UsersActivity to refresh through
                    // RxBus and redraws. It does nothing while meeting or its room is null.
                    if (msg.what == 1000 && meeting != null && meeting.room != null) {
                        N2MSetting.getInstance().setLastHost(N2MSetting.getInstance().getKeyUserId());
                        if (!meeting.mAudio.ismonitorAudioLevel()) {//主持人授权后需要重新侦测音量
                            meeting.mAudio.monitorAudioLevel();
                        }
                        SToast.shortToast(MeetingActivity.this, R.string.tip_you_host);
                        initHandUpUserIds();
                        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.UserActivity_updateUserListView));
                        meeting.updateView();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the CPU and memory text built in update() and writes it to the cpuMem view on the
     * main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            cpuMem.setText((CharSequence) msg.obj);
        }

    };
    private long microphoneLastClickTimeMs = -1;

    private long cameraLastClickTimeMs = -1;

    /**
     * Posted with no delay in onResume and removed in onPause, it runs once per second. Example:
     * with the toolbars shown and no click, ticks 1 to 5 raise time to 5 and the fifth tick hides
     * them and resets time to 0.
     */
    Runnable toolsThread = new Runnable() {
        @Override
        public void run() {
            if (isShowTools) {
                time++;
                // With host control on, the five-second hide applies in every mode;
                // drivingModeFragment is created only when host control is off, so the else branch
                // is the only one that reads it.
                if (isHostControl) {//会议室设置为仅主持人控制
                    if (time >= 5) {
                        autoHideTools();
                        time = 0;
                    }
                } else {
                    // In driving mode the toolbars are not hidden automatically, so time keeps
                    // growing until the mode changes.
                    if (time >= 5 && !drivingModeFragment.isInDrivingMode) {//行车模式时不自动隐藏
                        autoHideTools();
                        time = 0;
                    }
                }
            }
            // The loop re-posts itself even while the toolbars are hidden; only onPause stops it.
            mHandler.postDelayed(toolsThread, 1000);
        }
    };

    /**
     * Same one-second loop as toolsThread, started in onResume and removed in onPause.
     * time4ShowMsg keeps counting while the tip is hidden, which is why showMsgTip resets it
     * before showing a new message.
     */
    Runnable msgTipThread = new Runnable() {//延迟5秒自动隐藏消息提示框
        @Override
        public void run() {
            if (llMsgTip != null) {
                time4ShowMsg++;
                if (llMsgTip.getVisibility() == View.VISIBLE && time4ShowMsg >= 5) {
                    llMsgTip.setVisibility(View.GONE);
                    time4ShowMsg = 0;
                }
            }
            mHandler.postDelayed(msgTipThread, 1000);
        }
    };

    /**
     * Ringing and off-hook both mute the microphone and the speaker. When the line goes idle, only
     * the muted parts are unmuted and hands-free mode is turned back on. Every branch skips the
     * work while meeting or its audio module is null.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (meeting != null && meeting.mAudio != null) {

                    meeting.mAudio.muteMicrophone();
                    meeting.mAudio.muteSpeaker();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (meeting != null && meeting.mAudio != null) {
                    meeting.mAudio.muteMicrophone();
                    meeting.mAudio.muteSpeaker();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (meeting != null && meeting.mAudio != null) {
                    if (meeting.mAudio.ismuteMicrophone())
                        meeting.mAudio.unmuteMicrophone();
                    if (meeting.mAudio.ismuteSpeaker())
                        meeting.mAudio.unmuteSpeaker();
                    meeting.mAudio.setHandFree(true);//设置免提模式
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Ids of users with a raised hand. initHandUpUserIds fills it only when this user is host and
     * clears it otherwise, and the hand-up and hand-down events change it one id at a time.
     * initHandUpMsg turns it into the banner.
     */
    private List<String> handUpUserIds = new ArrayList<>();

    private TextView cpuMem;
    private CpuMonitor cpuMonitor;


    /**
     * Set-up order matters: initView must bind the views before showTimeAndNetWork, the network
     * icon and initToolState touch them, and the pager needs the fragment list complete before the
     * adapter is created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "MeetingActivity -> onCreate()");
        setContentView(R.layout.meeting_main_layout);
        Intent intent = getIntent();
        // The room id is used for the Meeting set-up, the toolbar title, the UsersActivity extra
        // and the room-lock request.
        roomId = intent.getStringExtra("roomId");
        // The join listener attaches the user-leave, whiteboard and SIP invite callbacks only once
        // the join has succeeded; a failed join finishes the screen.
        meeting = Meeting.getInstance().initRoom(roomId, MeetingActivity.this).setJoinRoomListener(new Meeting.IJoinRoomListener() {
            @Override
            public void onSuccess(Meeting meeting) {
                meeting.setOnUserLeaveNotify(MeetingActivity.this).setWhiteboardNotifyListener(MeetingActivity.this);
                meeting.setSipInviteNotify(MeetingActivity.this);
            }

            @Override
            public void onError(Meeting meeting) {
                finish();
            }
        });
        meeting.setPublishLocalResult(this);
        isOpenMic = intent.getBooleanExtra("isOpenMic", true);//true代表允许打开麦克风
        isOpenCamera = intent.getBooleanExtra("isOpenCamera", true);//true代表允许打开摄像头
        // Without an audio or video module, set-up stops here: no views are bound, no pages are
        // built and no permissions are requested.
        if (meeting == null || meeting.mAudio == null || meeting.mVideo == null)
            return;
        isHostControl = N2MSetting.getInstance().getHostControl();
        isShowMsg = N2MSetting.getInstance().isShowMsg();
        isShowTools = true;
        initView();
        listenPhoneState();
        // Room params decide whether network levels are shown. With the switch off, the icon stays
        // hidden and onNetWorkState ignores every report.
        if (N2MApplication.getInstance().getRoomParams() != null) {
            netWorkStatus = N2MApplication.getInstance().getRoomParams().isNetwork_status();
            if (netWorkStatus) {
                networkData = N2MApplication.getInstance().getRoomParams().getNetwork_data();
                if (networkData != null) {
                    signalLevel = networkData.getSignal_level();
                }
            }
        }
        ivNetworkState.setVisibility(netWorkStatus ? View.VISIBLE : View.GONE);
        showTimeAndNetWork();
        // Example: host control off and getGalleryPages returning 2 gives [driving, speaker,
        // gallery 0, gallery 1] with phoneMeetBasepageNum 2, so the pager opens on index 1, the
        // speaker page.
        fragments = new ArrayList<>();
        //免控模式: 行车模式(0)、SpeakerMode(1)；会控模式: SpeakerMode(0)；之后为画廊页
        if (!isHostControl) {//免控模式
            phoneMeetBasepageNum = 2;
            drivingModeFragment = new DrivingModeFragment(meeting, mHandler);
            fragments.add(drivingModeFragment);
        } else {//会控模式
            phoneMeetBasepageNum = 1;//默认显示的fragment从左到右从0开始
        }
        // Stores the base page count in N2MSetting so it can be read outside this activity.
        N2MSetting.getInstance().setBasepageNum(phoneMeetBasepageNum);
        speakerModeFragment = new SpeakerModeFragment(meeting, mHandler);
        fragments.add(speakerModeFragment);
        Log.i(TAG, "onCreate: " + N2MApplication.getInstance().getRoomParams().isIs_auto_avc_mode());
        // In auto AVC mode no gallery pages are built, and changedGalleryPages returns early for
        // the same reason.
        if (!N2MApplication.getInstance().getRoomParams().isIs_auto_avc_mode()) {
            int pages = meeting.getGalleryPages(true);
            if (pages > 0) {
                for (int p = 0; p < pages; p++) {
                    GalleryModeFragment galleryModeFragment = new GalleryModeFragment(p, meeting, mHandler);
                    fragments.add(galleryModeFragment);
                }
            }
        }
        modeAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(modeAdapter);
        viewPagerIndicator = new ViewPagerIndicator(this, llIndicator, fragments, meeting, viewPager);
        // The indicator follows page changes; changedGalleryPages sets it as the listener again
        // after the page list changes.
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        viewPager.setCurrentItem(phoneMeetBasepageNum - 1);
        // disposable first holds this permission request. RxBusMesHandlerInit later overwrites it
        // with the RxBus subscription, so onDestroy disposes that subscription, while
        // permissions.dispose handles the request.
        permissions = new RequestPermissions(this)
                .addPermissionResuestCallback(this);
        disposable = permissions.requestPermissions();

        // Runs after the pager exists because it may queue message 1000, whose handling redraws
        // the meeting views.
        initToolState();
        RxBusMesHandlerInit();
        initForeground();
        // Whether the CPU and memory line is visible comes from a user setting.
        initCpuMonitor(N2MSetting.getInstance().getShowCpuMonitor());
    }

    /**
     * 显示CPU、内存信息
     */
    private void initCpuMonitor(boolean isOpen) {
        // The sampler starts even when the text is hidden, and its reports arrive through
        // update(). A CpuMonitor is made only when CpuMonitor.isSupported() reports support;
        // onStart and onStop resume and pause it.
        cpuMem = (TextView) findViewById(R.id.tv_CPU_MEM);
        if (isOpen) {//打开CPU 内存显示
            cpuMem.setVisibility(View.VISIBLE);
        } else {
            cpuMem.setVisibility(View.GONE);
        }
        Sampler.getInstance().init(this, 100);
        Sampler.getInstance().start(); // 开始数据采集
        Sampler.setNotify(this);
        if (CpuMonitor.isSupported()) { //判断当前系统是否支持CPU的获取
            cpuMonitor = new CpuMonitor(this); //初始化CPU类
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cpuMonitor != null) { //判断当前系统是否支持CPU的获取
            cpuMonitor.resume(); //恢复获取
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cpuMonitor != null) { //判断当前系统是否支持CPU的获取
            cpuMonitor.pause(); //停止获取
        }
    }

    private ForegroundCallbacks.Listener foregroundListener;

    /**
     * 后台加入前台监听，运行加入前台服务；onDestroy移除监听
     */
    public void initForeground() {
        // While the app is in the background, MyService is started, as a foreground service on
        // Android O and later as that platform version requires; when the app returns to the
        // foreground the service is stopped. onDestroy removes the listener.
        ForegroundCallbacks.init(getApplication());
        foregroundListener = new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                stopService(new Intent(MeetingActivity.this, MyService.class));
            }

            @Override
            public void onBecameBackground() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MeetingActivity.this, MyService.class));
                } else {
                    startService(new Intent(MeetingActivity.this, MyService.class));
                }
            }
        };
        ForegroundCallbacks.get().addListener(foregroundListener);

    }

    /**
     * cpuMem 依赖库数据回调
     *
     * @param cpuMem
     * @param memory
     */
    @Override
    public void update(final String cpuMem, final String memory) {
        // Adds the CpuMonitor's current and average usage between the sampler's CPU text and
        // memory text. The result is handed to handler so the TextView is written on the main
        // thread.
        String data = " All(cur/ave): " + cpuMonitor.getCpuUsageCurrent() + "/" + cpuMonitor.getCpuUsageAverage() + " - ";
        Message msg = Message.obtain();
        msg.obj = cpuMem + data + memory;
        handler.sendMessage(msg);
    }

    /**
     * Reads the lock and password flags from N2MSetting and the room-wide mute and camera bans
     * from room app data, where only the exact string "true" turns a ban on. An absent or empty
     * value leaves the default false. Example: app data "false" gives false. The values are cached
     * in N2MSetting as the "last" state that closeOpenMicrophone, closeOpenCamera and dbClickView
     * read.
     */
    private void initToolState() {
        tvLeave.setText(R.string.leaveRoomStr);
        is_lock = N2MSetting.getInstance().IsRoomLock();
        is_psd = N2MSetting.getInstance().IsRoomPsd();
        ivRoomPsd.setVisibility(is_psd ? View.VISIBLE : View.GONE);
        ivRoomLock.setVisibility(is_lock ? View.VISIBLE : View.GONE);
        tvToolTitle.setText(roomId);
        /**
         * 全体禁音&禁视
         */
        if (meeting != null) {
            if (meeting.room != null) {
                String muteAudioAll = meeting.room.getAppData(AppDataUtil.MEETING_MUTE_AUDIO_All);
                if (StringUtils.isNotEmpty(muteAudioAll)) {
                    isMuteAudioAll = muteAudioAll.equals("true");
                }
                String forbiddenCamera = meeting.room.getAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL);
                if (StringUtils.isNotEmpty(forbiddenCamera)) {
                    isForbiddenCamera = forbiddenCamera.equals("true");
                }
                N2MSetting.getInstance().setLastMuteAudioAll(isMuteAudioAll);
                N2MSetting.getInstance().setLastForbiddenCameraAll(isForbiddenCamera);
                N2MSetting.getInstance().setLastHost(meeting.room.getAppData(AppDataUtil.MEETING_HOST));
                N2MSetting.getInstance().setLastFocusVideoUserId(meeting.room.getAppData(AppDataUtil.MEETING_FOCUS_VIDEO));
                // Only in the user's own meeting is the host refresh queued, 1 s after set-up.
                if (meeting.isMyMeeting()) {
                    mHandler.sendEmptyMessageDelayed(1000, 1000);
                }
                meeting.mAudio.setHandFree(true);
            }
        }
    }

    /**
     * 显示时间和网络信号状况
     */
    private void showTimeAndNetWork() {
        // The clock runs only when the time setting is on; otherwise mTimerUtils stays null, which
        // is why the leave paths check it before clearing.
        if (N2MSetting.getInstance().getShowTime()) {
            mTimerUtils = new TimerUtils(tvTime);
            mTimerUtils.updateTimer();
        }
        // NetWorkStateUtils reports levels back through onNetWorkState, which sets the icon and
        // may open the network dialog.
        netWorkStateUtils = new NetWorkStateUtils(tvNetwork, meeting, networkData);
        netWorkStateUtils.updateNetWorkState();
        netWorkStateUtils.setNetWorkStateListener(this);
    }

    /**
     * Looks up every toolbar and tip view and routes all taps to onClick. Only the speaker and
     * switch-camera icons get focus listeners, so onFocusChange draws the TV focus stroke on their
     * parent layouts.
     */
    private void initView() {
        rlTopTool = (RelativeLayout) findViewById(R.id.rl_top_tool);
        llBottomTool = (LinearLayout) findViewById(R.id.ll_bottom_tool);
        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        ivSpeaker = (ImageView) findViewById(R.id.iv_speaker);
        llSpeaker = (LinearLayout) findViewById(R.id.ll_speaker);
        ivSwitchCamera = (ImageView) findViewById(R.id.iv_switch_camera);
        llSwitchCamera = (LinearLayout) findViewById(R.id.ll_switch_camera);
        ivMicrophone = (ImageView) findViewById(R.id.iv_microphone);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivRoomLock = (ImageView) findViewById(R.id.iv_room_lock);
        ivRoomPsd = (ImageView) findViewById(R.id.iv_room_psd);
        tvLeave = (TextView) findViewById(R.id.tv_leave);
        tvToolTitle = (TextView) findViewById(R.id.tv_tooltitle);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNetwork = (TextView) findViewById(R.id.tv_network);
        llMicrophone = (LinearLayout) findViewById(R.id.ll_microphone);
        llUsers = (LinearLayout) findViewById(R.id.ll_users);
        llCamera = (LinearLayout) findViewById(R.id.ll_camera);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        llShare = (LinearLayout) findViewById(R.id.ll_share);
        tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
        llMsgTip = (LinearLayout) findViewById(R.id.ll_msg_tip);
        tvPrivate = (TextView) findViewById(R.id.tv_private);
        tvSendUsername = (TextView) findViewById(R.id.tv_send_username);
        tvReceiveUsername = (TextView) findViewById(R.id.tv_receive_username);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvHandUpUser = (TextView) findViewById(R.id.tv_hand_up_user);

        llHandUpUser = (LinearLayout) findViewById(R.id.ll_hand_up_user);
        ivNetworkState = (ImageView) findViewById(R.id.iv_network_state);
        tvUnSubTip = (TextView) findViewById(R.id.tv_unsub_tip);
        ivSpeaker.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        llMicrophone.setOnClickListener(this);
        llUsers.setOnClickListener(this);
        llCamera.setOnClickListener(this);
        llMore.setOnClickListener(this);
        tvLeave.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llMsgTip.setOnClickListener(this);
        llHandUpUser.setOnClickListener(this);
        ivNetworkState.setOnClickListener(this);
        ivSpeaker.setOnFocusChangeListener(this);
        ivSwitchCamera.setOnFocusChangeListener(this);
    }

    /**
     * The badge count is read back from N2MSetting. Example: 0 hides the badge, 42 shows "42" at
     * size 11, and 150 shows "99+" at size 8.
     */
    private void showCount() {
        count = N2MSetting.getInstance().getMsgCount();
        if (count > 0) {
            tvMsgCount.setVisibility(View.VISIBLE);
            if (count <= 99) {
                tvMsgCount.setText("" + count);
                tvMsgCount.setTextSize(11);
            } else if (count > 99) {
                tvMsgCount.setText("99+");
                tvMsgCount.setTextSize(8);
            }
        } else {
            tvMsgCount.setVisibility(View.GONE);
        }
    }

    /**
     * Stops both one-second loops and marks the screen as not on top, so RxBus connection messages
     * are ignored until onResume. isRefresh asks the next onResume to redraw.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRefresh = true;
        mHandler.removeCallbacks(toolsThread);
        mHandler.removeCallbacks(msgTipThread);
        isMeetingActivityWorkOnTop = false;
    }

    @Override
    protected void onResume() {
        if (meeting == null) {
            return;
        }
        meeting.setListener(this);
        meeting.setMeetStatusListener(this);
        meeting.setMeetChatListener(this);
        meeting.setHandStatusListener(this);

        super.onResume();
        time = 0;
        mHandler.postDelayed(toolsThread, 0);
        time4ShowMsg = 0;
        mHandler.postDelayed(msgTipThread, 0);
        // Redraws only after a pause, not on the first resume.
        if (isRefresh) {
            meeting.updateView();
            isRefresh = false;
        }
        showCount();
        initHandUpUserIds();
        isMeetingActivityWorkOnTop = true;
    }

    /**
     * 初始化举手用户ID列表
     */
    private void initHandUpUserIds() {
        // For the host, the list is rebuilt from all participants, indices 0 to the participant
        // count, using UsersActivity.isHandUp. For anyone else it is cleared, so the banner hides.
        // Nothing happens while meeting or its user manager is null.
        if (meeting != null) {
            if (meeting.mUserManager != null) {
                if (meeting.IamTheHost()) {
                    if (handUpUserIds == null) {
                        handUpUserIds = new ArrayList<>();
                    }
                    handUpUserIds.clear();
                    List<User> participants = meeting.mUserManager.getParticipants(0, meeting.mUserManager.getParticipantsCount());
                    for (int i = 0; i < participants.size(); i++) {
                        if (UsersActivity.isHandUp(meeting, participants.get(i).getUserId())) {
                            handUpUserIds.add(participants.get(i).getUserId());
                        }
                    }
                } else {
                    handUpUserIds.clear();
                }
                initHandUpMsg();
            }
        }
    }

    /**
     * Tears down what onCreate set up: it resets the message badge count, closes open dialogs,
     * stops network-state updates, ends the subscriptions and timers, removes the foreground
     * listener and stops the sampler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "MeetingActivity -> onDestroy()");
        // Resets the stored unread count so the next meeting starts at 0.
        N2MSetting.getInstance().setMsgCount(0);
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }
        if (showNetWorkDialog != null && showNetWorkDialog.isShowing()) {
            showNetWorkDialog.dismiss();
        }
        if (netWorkStateUtils != null) {
            netWorkStateUtils.clearNetWorkState();
        }
        N2MSetting.getInstance().setInvitedMeetingIsMine(false);
        if (null != disposable && !disposable.isDisposed()) {
            permissions.dispose();
            permissions = null;
            disposable.dispose();
        }

        // RxBusTimer and task are created and cleared as a pair, so checking the timer is enough
        // to cancel both.
        if (RxBusTimer != null) {
            RxBusTimer.cancel();
            RxBusTimer = null;
            task.cancel();
            task = null;
        }
        // The call-state listener from listenPhoneState and the network pop-up timer end with
        // this screen.
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        stopTimer();
        if (foregroundListener != null) {
            ForegroundCallbacks.get().removeListener(foregroundListener);
        }
        // The notify target is cleared before stopping, so no further update() call reaches this
        // activity.
        Sampler.setNotify(null);
        Sampler.getInstance().stop();
    }

    @Override
    public void onClick(View v) {
        time = 0;
        switch (v.getId()) {
            case R.id.iv_network_state:
                showNetWorkDialog();
                break;
            case R.id.iv_speaker://参会者音频扬声器模式切换
                if (meeting == null) {
                    return;
                }
                boolean isSpeaker = meeting.setSpeaker();
                ivSpeaker.setBackgroundResource(
                        isSpeaker ? R.drawable.img_open_speaker : R.drawable.img_close_speaker);
                break;
            case R.id.iv_switch_camera:
                if (meeting == null) {
                    return;
                }
                meeting.switchCamera();

                break;
            case R.id.ll_microphone://打开/关闭麦克风
                // Permission state is checked before anything else. Permanently denied only shows
                // the closed icon. Merely refused sets isOpenMic, so onGranted replays this click
                // once the user grants the permission.
                if (RequestPermissions.isRecordAudioPermisNoAsk()) {//若权限已永久被拒绝，注意app的主动退出以刷新授权状态
                    ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                    return;
                }
                if (RequestPermissions.isRecordAudioPermisRefused()) {//如果只是拒绝只弹出框
                    ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                    isOpenMic = true;
                    permissions.requestPermissions("android.permission.RECORD_AUDIO");
                    return;
                }
                // In host-control rooms only the host may toggle the microphone.
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(this, R.string.host_control_tip);
                    return;
                }
                if (meeting != null && meeting.mAudio != null) {
                    closeOpenMicrophone();
                } else {
                    return;
                }
                break;
            case R.id.ll_camera://打开/关闭摄像头
                // Same permission flow as the microphone, with isOpenCamera replayed by onGranted.
                if (RequestPermissions.isCameraPermisNoAsk()) {//若权限已永久被拒绝，注意app的主动退出以刷新授权状态
                    ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                    return;
                }
                if (RequestPermissions.isCameraPermisRefused()) {//如果只是拒绝只弹出框
                    isOpenCamera = true;
                    ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                    permissions.requestPermissions("android.permission.CAMERA");
                    return;
                }
                if (meeting == null) {
                    return;
                }
                // In host-control rooms only the host may toggle the camera.
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(this, R.string.host_control_tip);
                    return;
                }
                closeOpenCamera();
                break;
            case R.id.ll_more:
                if (meeting == null || meeting.mUserManager == null) {
                    return;
                }
                // The dialog gets the current host, ownership, info and hand-up state plus the
                // number of raised hands, which it uses to choose the options it offers.
                boolean isShow = meeting.isShowVideoInfo();
                boolean isHost = meeting.IamTheHost();
                boolean isMyMeet = meeting.isMyMeeting();
                boolean isHandUp = UsersActivity.isHandUp(meeting, meeting.mUserManager.getSelfUserId());

                N2MDialog.toolMoreDialog(this, isHost, isMyMeet, isShow, false, true, isHandUp, handUpUserIds != null ? handUpUserIds.size() : 0, new N2MDialog.MoreCallBack() {
                    @Override
                    public boolean OnMoreCallBack(N2MDialog.MoreFunction moreFunction, boolean isOperation) {
                        // SHOW_INFO switches the video info overlay, the network info view and
                        // room statistics together.
                        if (moreFunction == N2MDialog.MoreFunction.SHOW_INFO) {
                            meeting.setShowVideoInfo(isOperation);
                            netWorkStateUtils.setShowShowInfo(isOperation);
                            meeting.room.enableStats(isOperation);
                        } else if (moreFunction == N2MDialog.MoreFunction.ALL_HANDS_DOWN) {
                            meeting.allHandsDown();
                        } else if (moreFunction == N2MDialog.MoreFunction.HANDS_UP) {
                            meeting.handUpByMySelf();
                        } else if (moreFunction == N2MDialog.MoreFunction.HANDS_DOWN) {
                            meeting.handDownByMySelf();
                        } else if (moreFunction == N2MDialog.MoreFunction.IS_LOCK) {
                            ivRoomLock.setVisibility(isOperation ? View.VISIBLE : View.GONE);
                            N2MSetting.getInstance().setIsRoomLock(isOperation);
                            meeting.room.updateAppData(AppDataUtil.MEETING_LOCK, String.valueOf(isOperation));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isMyMeet) {
                                        HttpsUtil.setRoomLock(N2MSetting.getInstance().getKeySessionId(), roomId, isOperation);
                                    }
                                }
                            }).start();
                        } else if (moreFunction == N2MDialog.MoreFunction.PRIVACY_POLICY) {
                            N2MDialog.privacyPolicyDialog(MeetingActivity.this);
                        }

                        return false;
                    }
                });

                break;
            // The users button and the hand-up banner open the same participants screen.
            case R.id.ll_users:
            case R.id.ll_hand_up_user:
                Intent usersIntent = new Intent(this, UsersActivity.class);
                usersIntent.putExtra("roomId", roomId);
                startActivity(usersIntent);
                break;
            case R.id.ll_msg_tip:
                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.putExtra("receiveUserId", selectUserId); //若选择了私聊则跳转私聊
                startActivity(chatIntent);
                break;
            case R.id.ll_share:
                // Both lists are taken when the share button is tapped and checked later in the
                // callback, so at most one whiteboard or screen share can be started.
                final List boards = meeting.mWhiteboard.getSharedWhiteBoards();
                final List screens = meeting.mScreen.getPublishedScreens();
                N2MDialog.toolShareDialog(this, meeting.mWhiteboard.hasLocalWhiteboardShared(), meeting.mScreen.hasScreenPublished(), new N2MDialog.ShareCallBack01() {
                    @Override
                    public void OnShareCallBack(N2MDialog.ShareOperation shareOperation) {
                        switch (shareOperation) {
                            case SHARE_WHITEBOARD:
                                if (boards.size() > 0 || screens.size() > 0) {
                                    Toast.makeText(MeetingActivity.this, "当前会议一次只允许一人进行共享！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Whiteboard rights differ by role: the host needs the host
                                // whiteboard switch and participants need the user switch from
                                // room params.
                                if (meeting.IamTheHost()) {
                                    if (!N2MApplication.getInstance().getRoomParams().isIs_host_white_board_on()) {
                                        Toast.makeText(MeetingActivity.this, "当前会议主持人没有白板功能，请联系管理员修改！", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    if (!N2MApplication.getInstance().getRoomParams().isIs_user_white_board_on()) {
                                        Toast.makeText(MeetingActivity.this, "当前会议参会者没有白板功能，请联系管理员修改！", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                // The whiteboard is shown on the speaker page, so the pager moves
                                // there and the toolbars are hidden before it is created.
                                if (viewPager.getCurrentItem() != phoneMeetBasepageNum - 1) {
                                    viewPager.setCurrentItem(phoneMeetBasepageNum - 1, true);
                                }
                                llBottomTool.setVisibility(View.GONE);
                                rlTopTool.setVisibility(View.GONE);
                                speakerModeFragment.toShowSmallT3(false);
                                meeting.createWhiteBoard();
                                break;
                            case STOP_WHITEBOARD:
                                meeting.closeWhiteboard();
                                break;
                            case SHARE_SCREEN:
                                if (boards.size() > 0 || screens.size() > 0) {
                                    Toast.makeText(MeetingActivity.this, "当前会议一次只允许一人进行共享！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // When room params limit desktop sharing to the host, others are
                                // stopped here.
                                if (N2MApplication.getInstance().getRoomParams().isOnly_host_desktop_share()) {
                                    if (!meeting.IamTheHost()) {
                                        Toast.makeText(MeetingActivity.this, "当前会议只有主持才能共享屏幕，请联系管理员修改！", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                // Opens the system capture prompt; publishing continues in
                                // onActivityResult.
                                startScreenCapture();
                                break;
                            case STOP_SCREEN:
                                meeting.mScreen.unpublishedScreens();
                                break;
                        }
                    }

                });
                break;
            case R.id.tv_leave:
                onLeaveOrCloseMeet();
                break;
        }

    }

    private void sendNormalNotification() {
        Notification notification = getNotificationBuilder().build();
        getNotificationManager().notify(1, notification);
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private Notification.Builder getNotificationBuilder() {
        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle("通知栏消息标题")
                .setContentText("通知栏消息具体内容")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLights(Color.RED, 3000, 3000);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id";
            builder.setChannelId(CHANNEL_ID);
            CharSequence name = "channel_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setBypassDnd(true);
            mChannel.canBypassDnd();
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.shouldShowLights();
            mChannel.enableLights(true);
            mChannel.canShowBadge();
            mChannel.enableVibration(true);
            mChannel.getAudioAttributes();
            mChannel.getGroup();

            getNotificationManager().createNotificationChannel(mChannel);
        }
        return builder;
    }

    private RxPermissions rxPermissions;

    /**
     * On Lollipop and later this asks the system for a screen-capture grant with request code 1;
     * on older systems it shows a toast.
     */
    @TargetApi(21)
    private void startScreenCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(
                    mediaProjectionManager.createScreenCaptureIntent(), 1);
        } else {
            Toast.makeText(this, "Android 5.0 以下系统共享屏幕不可用", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @TargetApi(21)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "屏幕共享失败！", Toast.LENGTH_LONG).show();
            return;
        }
        meeting.mVideo.sendScreenIntent(intent);
        meeting.mScreen.publishedScreens(MScreen.ScreenResolution.SCREEN_720P, 20, true);
    }

    /**
     * 打开/关闭麦克风
     */
    private void closeOpenMicrophone() {
        // When all audio is banned and this user is not host, an unpublished microphone cannot be
        // opened, but a published one may still be closed. Example: ban on, mic off, so the tap
        // shows the tip and nothing changes.
        boolean isPublished = meeting.mAudio.isOpenMicrophone();//麦克风是否已发布
        if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastMuteAudioAll()) {//全体禁音
            if (!isPublished) {//未发布时不允许打开
                SToast.shortToast(this, R.string.tip_mute_all);
                return;
            }
        }

        // The icon follows the state that openCloseLocalMicrophone returns, not the state before
        // the tap.
        boolean isOpen = meeting.openCloseLocalMicrophone();
        ivMicrophone.setBackgroundResource(
                isOpen ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
    }

    /**
     * 打开/关闭摄像头
     */
    private void closeOpenCamera() {
        // Same rule as the microphone: under the camera ban a non-host may only turn a published
        // camera off.
        boolean isPublished = meeting.mVideo.ispublishedLocalCamera();//摄像头是否已发布
        if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastForbiddenCameraAll()) {//全体禁视
            if (!isPublished) {//未发布时不允许打开
                SToast.shortToast(this, R.string.tip_forbiddenCamera_all);
                return;
            }
        }
        boolean isOpen = meeting.openCloseLocalCamera();
        ivCamera.setBackgroundResource(
                isOpen ? R.drawable.img_open_camera : R.drawable.img_close_camera);
    }

    /**
     * Throttle timer for the automatic network dialog. stopTimer cancels it and sets it to null,
     * and onNetWorkState creates a new one when needed.
     */
    Timer timer = new Timer();
    /**
     * 显示网络状况弹框
     */
    private void showNetWorkDialog() {
        // pub is refreshed from the real camera state before the dialog opens. The callback acts
        // only on values that changed. Example: camera on, and the user clears publish, so isPub
        // is false, differs from pub, and the camera is toggled once.
        if (meeting != null && meeting.mVideo != null)
            pub = meeting.mVideo.ispublishedLocalCamera();
        showNetWorkDialog = N2MDialog.netWorkStateDialog(this, pub, sendLevel, sub, receivedLevel, isAuto, signalLevel, new N2MDialog.NetWorkCallBack() {
            @Override
            public boolean OnCallBackNetWork(boolean isPub, boolean isSub, boolean isAutoSwitch) {
                if (pub != isPub) {
                    pub = isPub;
                    meeting.openCloseLocalCamera();
                }
                if (sub != isSub) {
                    sub = isSub;
                    subOrUnsubVideo(sub);
                }
                if (isAuto != isAutoSwitch) {
                    isAuto = isAutoSwitch;
                }
                return false;
            }
        });
    }

    /**
     * isCanShow is written on a Timer thread (the task in onNetWorkState) and read on the main
     * thread, hence volatile. isSpeakerMode is set by showDrivingTools and blocks the automatic
     * dialog in driving mode.
     */
    volatile boolean isCanShow = true, isSpeakerMode = true;

    /**
     * true stops video subscriptions, unsubscribes all remote video and shows the tip; false
     * allows subscriptions again, redraws through updateView and hides the tip.
     */
    private void subOrUnsubVideo(boolean isSub) {
        if (isSub) {
            meeting.setCanSubVideo(false);
            meeting.unSubAllVideo();
            tvUnSubTip.setVisibility(View.VISIBLE);
        } else {
            meeting.setCanSubVideo(true);
            meeting.updateView();
            tvUnSubTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {//为TV端添加焦点框效果
            case R.id.iv_speaker:
                AdaptTVUtil.setFocusBgStroke(llSpeaker, hasFocus);
                break;
            case R.id.iv_switch_camera:
                AdaptTVUtil.setFocusBgStroke(llSwitchCamera, hasFocus);
                break;
        }
    }

    /**
     * Flips the shared visibility flag and applies it to both toolbars and the speaker page.
     * Showing resets time, so the auto-hide waits a full five seconds.
     */
    public static void showOrHideTools() {
        isShowTools = !isShowTools;
        if (isShowTools) {
            viewPager.requestFocus();
            rlTopTool.setVisibility(View.VISIBLE);
            llBottomTool.setVisibility(View.VISIBLE);

            if (speakerModeFragment != null)
                speakerModeFragment.toShowSmallT3(true);
            time = 0;

        } else {
            viewPager.requestFocus();
            if (speakerModeFragment != null)
                speakerModeFragment.toShowSmallT3(false);
            rlTopTool.setVisibility(View.GONE);
            llBottomTool.setVisibility(View.GONE);
        }
    }

    /**
     * Called by toolsThread after five idle ticks. The speaker fragment is told only once it
     * reports isReady.
     */
    private static void autoHideTools() {
        time = 0;
        rlTopTool.setVisibility(View.GONE);
        llBottomTool.setVisibility(View.GONE);
        isShowTools = false;
        if (speakerModeFragment != null) {
            if (speakerModeFragment.isReady) {
                speakerModeFragment.toShowSmallT3(false);
            }
        }
    }

    private void onLeaveOrCloseMeet() {
        // The user whose id matches the room's MEETING_HOST app data gets the leave-or-close
        // choice; everyone else gets a plain leave prompt. With no room, no dialog is shown.
        if (meeting != null) {
            if (meeting.room != null) {
                String host = meeting.room.getAppData(AppDataUtil.MEETING_HOST);
                isLeaveDialogShowed = true;
                if (N2MSetting.getInstance().getKeyUserId().equals(host)) {
                    showLeaveAndCloseRoom();
                } else {
                    showLeaveDialog();
                }
            }
        }
    }

    /**
     * Confirming stops the clock, calls leaveOrClose(true), the same value the host's "leaveMeet"
     * choice uses, and finishes. Cancelling only clears the dialog flag.
     */
    private void showLeaveDialog() {
        N2MDialog.selectDialogCancelable(this, getResources().getString(R.string.exit_tip), "",
                new N2MDialog.MCallBack() {
                    @Override
                    public boolean OnCallBackBoolean(Boolean isConfirm) {
                        isLeaveDialogShowed = false;
                        if (isConfirm) {
                            if (mTimerUtils != null)
                                mTimerUtils.clearTimer();
                            meeting.leaveOrClose(true);
                            finish();
                        }
                        return false;
                    }
                });
    }

    /**
     * "leaveMeet" leaves at once with leaveOrClose(true). "closeMeet" asks a second confirmation
     * and then calls leaveOrClose(false). Both paths stop audio-level monitoring first.
     */
    private void showLeaveAndCloseRoom() {
        N2MDialog.LeaveAndCloseRoom(this, new N2MDialog.SCallBack() {
            @Override
            public boolean OnCallBackStr(String choice) {
                isLeaveDialogShowed = false;
                switch (choice) {
                    case "leaveMeet":
                        if (mTimerUtils != null)
                            mTimerUtils.clearTimer();
                        if (meeting.mAudio.ismonitorAudioLevel())
                            meeting.mAudio.unmonitorAudioLevel();
                        meeting.leaveOrClose(true);
                        finish();
                        break;
                    case "closeMeet":
                        N2MDialog.selectDialogCancelable(MeetingActivity.this, getResources().getString(R.string.close_meet), getResources().getString(R.string.close_meet_tip), new N2MDialog.MCallBack() {
                            @Override
                            public boolean OnCallBackBoolean(Boolean isConfirm) {
                                if (isConfirm) {
                                    if (mTimerUtils != null)
                                        mTimerUtils.clearTimer();
                                    if (meeting.mAudio.ismonitorAudioLevel())
                                        meeting.mAudio.unmonitorAudioLevel();
                                    meeting.leaveOrClose(false);
                                    finish();
                                }
                                return false;
                            }
                        });
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        onLeaveOrCloseMeet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        meeting.setmScreenWidth(ScreenDimension.getScreenWidthPx(this));
        meeting.setmScreenHeight(ScreenDimension.getScreenHeightPx(this));
        if (meeting != null) {
            if (meeting.selectMode == Meeting.SelectMode.GalleryMode) {
                meeting.initViewConfigurationChanged();
            }
        }
    }


    @Override
    public void setToolsState(String function, boolean isOpen) {//控制工具条显示
        switch (function) {
            case "Microphone":
                if (meeting.selectMode == Meeting.SelectMode.DrivingMode && drivingModeFragment != null) {
                    drivingModeFragment.isOpenMic = isOpen;
                    drivingModeFragment.initView();
                }
                ivMicrophone.setBackgroundResource(
                        isOpen ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
                break;
            case "Camera":
                ivCamera.setBackgroundResource(isOpen ? R.drawable.img_open_camera : R.drawable.img_close_camera);
                ivSwitchCamera.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "meeting_lock":
                ivRoomLock.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void showDrivingTools(String mode) {//行车模式时将操作工具全部隐藏
        switch (mode) {
            case "DrivingMode":
                isShowTools = true;
                llBottomTool.setVisibility(View.GONE);
                ivSwitchCamera.setVisibility(View.GONE);
                rlTopTool.setVisibility(View.VISIBLE);
                tvToolTitle.setText(R.string.drivingModeStr);
                tvTime.setVisibility(View.GONE);
                llHandUpUser.setVisibility(View.GONE);
                ivNetworkState.setVisibility(View.GONE);
                isSpeakerMode = false;

                break;
            case "SpeakerMode":
                time = 0;
                isShowTools = true;
                llMicrophone.requestFocus();

                llBottomTool.setVisibility(View.VISIBLE);
                boolean isPub = meeting.mVideo.ispublishedLocalCamera();
                ivSwitchCamera.setVisibility(isPub ? View.VISIBLE : View.GONE);
                ivCamera.setBackgroundResource(
                        isPub ? R.drawable.img_open_camera : R.drawable.img_close_camera);
                rlTopTool.setVisibility(View.VISIBLE);
                String roomIdString = StringUtils.roomIdInsert_(roomId);
                tvToolTitle.setText(roomIdString);
                tvTime.setVisibility(View.VISIBLE);
                if (netWorkStatus) {
                    ivNetworkState.setVisibility(View.VISIBLE);
                    isSpeakerMode = true;
                }
                break;
        }
    }

    @Override
    public void changedGalleryPages(int pages, int pagerPosition) {
        if (N2MApplication.getInstance().getRoomParams().isIs_auto_avc_mode()) {//自动调节时无画廊
            return;
        }
        if (pages == 1) {//call back 1 if new gallery page created
            GalleryModeFragment galleryModeFragment = new GalleryModeFragment(fragments.size() - phoneMeetBasepageNum, meeting, mHandler);
            fragments.add(galleryModeFragment);
            viewPagerIndicator.addView();
            N2MSetting.getInstance().setPagerPosition(0);
        } else {
            int positiveValue = -pages;
            for (int i = 0; i < positiveValue; i++) {
                if (fragments.size() > 0) {
                    fragments.remove(fragments.size() - 1);
                    viewPagerIndicator.removeView();
                }
            }
            if (fragments.size() <= pagerPosition) {
                pagerPosition -= 1;
            }
            N2MSetting.getInstance().setPagerPosition(1);
        }
        // The adapter is told first, then the listener is set again and the pager moves to the
        // adjusted position.
        modeAdapter.notifyDataSetChanged();
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        viewPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void dbClickView(final String userId) {
        if (!meeting.hasScreen && !StringUtils.isNotEmpty(N2MSetting.getInstance().getLastFocusVideoUserId())) {
            if (StringUtils.isNotEmpty(userId)) {
                viewPager.setCurrentItem(phoneMeetBasepageNum - 1);
            }
        }
    }

    @Override
    public void publishScreen() {//主屏显示
        viewPager.setCurrentItem(phoneMeetBasepageNum - 1);
    }


    private RequestPermissions permissions;
    private TimerUtils mTimerUtils;
    private Disposable disposable;

    @Override
    public void leaveMeet(int reason) {
        if (meeting.mAudio.ismonitorAudioLevel()) {
            meeting.mAudio.unmonitorAudioLevel();
        }
        meeting.leaveOrClose(true);
        if (reason == 804) {
            startActivity(new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            finish();
        }
    }

    private boolean isToastVisible;

    @Override
    public void OnConnectionStatus(Room.ConnectionStatus connectionStatus) {
        Log.w(TAG, "MeetingActivity -> OnConnectionStatus()");

        if (Room.ConnectionStatus.connecting == connectionStatus) {
            if (!LoadingDialogUtil.isShowWaitDialog() && !isLeaveDialogShowed)
                LoadingDialogUtil.showWaitDialog(this, getResources().getString(R.string.reconnecting), 150000);
        } else if (Room.ConnectionStatus.connected == connectionStatus) {
            if (LoadingDialogUtil.isShowWaitDialog())
                LoadingDialogUtil.dismissDialog();
            SToast.shortToast(this, R.string.reconnect_success);
            if (meeting.mWhiteboard.hasLocalWhiteboardShared()) {//rebuild local whiteboard
                meeting.mWhiteboard.rebuildLocalWhiteboard();
                if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1 && meeting.mWhiteboard.isDrawToolVisible()) {
                    viewPager.setNoScroll(true);
                } else {
                    viewPager.setNoScroll(false);
                }
            }
            if (meeting.isMyMeeting()) {
                mHandler.sendEmptyMessageDelayed(1000, 1000);
                initHandUpUserIds();
            } else {
                meeting.updateView();
            }
        } else if (Room.ConnectionStatus.connectFailed == connectionStatus) {//网络重连失败，强制离会！
            Tlog.w(TAG, "网络重连失败，离会！");

            if (LoadingDialogUtil.isShowWaitDialog())
                LoadingDialogUtil.dismissDialog();
            SToast.longToast(this, getResources().getString(R.string.reconnect_failed));
            meeting.leaveOrClose(true);
            finish();
        }
    }

    @Override
    public void onHostUpdate(String host) {
        initHandUpUserIds();//初始化与会者界面用
    }

    @Override
    public void onPublicMessageEvent(String userId, String content) {
        showMsgTip("", userId, content);
    }

    @Override
    public void onPrivateMessageEvent(String whisperUserId, String userId, String content) {
        showMsgTip(whisperUserId, userId, content);
    }

    /**
     * Resets the tip timer and sets the private or public label and selectUserId before checking
     * meeting. The tip is shown only outside driving mode and when the message setting is on, but
     * the count rises either way. Example: count 99 becomes 100 and showCount then shows "99+".
     */
    private void showMsgTip(String whisperUserId, String userId, String content) {
        time4ShowMsg = 0;
        if (StringUtils.isNotEmpty(whisperUserId)) {
            tvPrivate.setVisibility(View.VISIBLE);
            tvReceiveUsername.setText(N2MApplication.getContextObject().getResources().getString(R.string.chat_mine_str));
            selectUserId = whisperUserId;
        } else {
            tvPrivate.setVisibility(View.GONE);
            tvReceiveUsername.setText(N2MApplication.getContextObject().getResources().getString(R.string.send2all));
            selectUserId = "";
        }
        if (meeting == null)
            return;
        if (meeting.selectMode != Meeting.SelectMode.DrivingMode) {
            if (isShowMsg)
                llMsgTip.setVisibility(View.VISIBLE);
        }
        count += 1;
        N2MSetting.getInstance().setMsgCount(count);
        showCount();
        tvSendUsername.setText(userId);
        tvMsg.setText(StringUtils.getMsgTipStr(content));
    }

    private void listenPhoneState() {
        // Starts call-state callbacks for phoneStateListener.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onUserHandUpEvent(String userId) {
        handUpUserIds.add(userId);
        initHandUpMsg();
    }

    @Override
    public void onUserHandDownEvent(String userId) {
        handUpUserIds.remove(userId);
        initHandUpMsg();
    }

    /**
     * An empty list hides the banner. For the host, one id shows that user's name and more show
     * the count. Example: three ids show "(3)". A non-host with entries leaves the banner as it
     * is.
     */
    private void initHandUpMsg() {
        if (handUpUserIds.size() == 0) {
            llHandUpUser.setVisibility(View.GONE);
        } else {
            if (meeting != null && meeting.mUserManager != null)
                if (meeting.IamTheHost()) {
                    llHandUpUser.setVisibility(View.VISIBLE);
                    if (handUpUserIds.size() == 1) {
                        tvHandUpUser.setText(meeting.mUserManager.getUserName(handUpUserIds.get(0)));
                    } else {
                        tvHandUpUser.setText("(" + handUpUserIds.size() + ")");
                    }
                }
        }
    }

    /**
     * synchronized because it runs both on the Timer thread, from the scheduled task, and on the
     * main thread, from onDestroy.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onNetWorkState(int receivedLevel, int sendLevel, boolean isStart) {
        if (netWorkStatus) {//网络状况开关是否开启
            this.sendLevel = sendLevel;
            this.receivedLevel = receivedLevel;
            int level = receivedLevel > sendLevel ? sendLevel : receivedLevel;
            NetWorkStateUtils.setNetworkStateView(ivNetworkState, level);
            if (isAuto && isCanShow && isSpeakerMode && isStart) {
                showNetWorkDialog();
                isCanShow = false;
                if (timer == null)
                    timer = new Timer();
                // The first run comes after 60 s. It cancels the timer, so the 70 s period never
                // fires, and then allows pop-ups again. stopTimer clears the field first, so the
                // next pop-up creates a fresh Timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stopTimer();
                        isCanShow = true;
                    }
                }, 60 * 1000, 70 * 1000); //60秒后允许再次自动弹出
            }
        }
    }

    @Override
    public void onGranted(String permission) {
        switch (permission) {
            case "android.permission.CAMERA":
                if (isOpenCamera) {
                    onClick(llCamera);
                }
                break;
            case "android.permission.RECORD_AUDIO":
                if (isOpenMic) {
                    onClick(llMicrophone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefused(String permission) {
        switch (permission) {
            case "android.permission.CAMERA":
                ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                break;
            case "android.permission.RECORD_AUDIO":
                ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDontAskAgain(String permission) {
        switch (permission) {
            case "android.permission.CAMERA":
                ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                break;
            case "android.permission.RECORD_AUDIO":
                ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the Timer thread, so it only posts to hideBottomToolHandler, which hides the
     * toolbars on the main thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (llBottomTool.getVisibility() == View.VISIBLE) {
                hideBottomToolHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The single-tap auto-hide timer and its task, 3 s after the whiteboard tap shows the
     * toolbars.
     */
    private Timer RxBusTimer = null;
    private MyTimerTask task = null;

    /**
     * Subscribes to every RxBusMsgObj and switches on its tag: whiteboard zoom and circle events
     * lock or free paging, a single tap toggles the toolbars, and connection events repeat the
     * OnConnectionStatus handling.
     */
    private void RxBusMesHandlerInit() {//接收消息只处理,无需判断meeting中对应的selectmode。
        isMeetingActivityWorkOnTop = true;
        disposable = RxBus.getInstance().toObservable(RxBusMsgObj.class)
                .subscribe(new Consumer<RxBusMsgObj>() {
                    @Override
                    public void accept(RxBusMsgObj obj) {
                        switch (obj.getMsgTag()) {
                            case Meeting_Whiteboard_onStartZoomOperation:
                                //当白板开始移动操作时，viewpager滑动操作无效
                                if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1 && meeting.mWhiteboard.hasWhiteboardShared()) {
                                    viewPager.setNoScroll(true);
                                } else {
                                    viewPager.setNoScroll(false);
                                }
                                break;
                            case Meeting_Whiteboard_onStopZoomOperation:
                                //当白板移动操作结束时，viewpager滑动操作恢复
                                viewPager.setNoScroll(false);
                                Log.i(TAG, "MeetingActivity.RxBusMesHandlerInit() -> onStopZoomOperation");
                                break;
                            // Showing replaces any running timer with a new 3000 ms one; hiding
                            // cancels it. Example: tap to show, no tap for 3 s, and MyTimerTask
                            // hides both bars.
                            case Meeting_Whiteboard_onSingleClick:
                                Log.i(TAG, "MeetingActivity.RxBusMesHandlerInit() -> onSingleClick");
                                if (llBottomTool.getVisibility() == View.VISIBLE) {
                                    if (RxBusTimer != null) {
                                        RxBusTimer.cancel();
                                    }
                                    llBottomTool.setVisibility(View.GONE);
                                    rlTopTool.setVisibility(View.GONE);
                                    speakerModeFragment.toShowSmallT3(false);
                                } else {
                                    llBottomTool.setVisibility(View.VISIBLE);
                                    rlTopTool.setVisibility(View.VISIBLE);
                                    speakerModeFragment.toShowSmallT3(true);
                                    if (RxBusTimer != null) {
                                        RxBusTimer.cancel();
                                        RxBusTimer = null;
                                        task.cancel();
                                        task = null;
                                    }
                                    RxBusTimer = new Timer();
                                    task = new MyTimerTask();
                                    RxBusTimer.schedule(task, 3000);
                                }
                                break;
                            case Meeting_Whiteboard_setNoScrollViewPager://当白板点击circle时,停止viewpager的滑动操作
                                if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1 && meeting.isNoScroll2Whiteboard()) {
                                    viewPager.setNoScroll(true);
                                } else {
                                    viewPager.setNoScroll(false);
                                }
                                break;
                            case Meeting_OnConnectionStatus:
                                // Skipped while another screen is on top. Unlike
                                // OnConnectionStatus, this wait dialog lasts 40000 ms, ignores the
                                // leave-dialog flag and locks paging by isNoScroll2Whiteboard.
                                if (!isMeetingActivityWorkOnTop)
                                    return;
                                Log.i(TAG, TAG + " -> RxBusMesHandlerInit()");
                                Object body = obj.getMsgBody();
                                if (body instanceof Room.ConnectionStatus) {
                                    Room.ConnectionStatus connectionStatus = (Room.ConnectionStatus) body;
                                    if (Room.ConnectionStatus.connecting == connectionStatus) {
                                        if (!LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.showWaitDialog(MeetingActivity.this, getResources().getString(R.string.reconnecting), 40000);
                                        }
                                    } else if (Room.ConnectionStatus.connected == connectionStatus) {
                                        if (LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.dismissDialog();
                                        }
                                        SToast.shortToast(MeetingActivity.this, R.string.reconnect_success);
                                        if (meeting.mWhiteboard.hasLocalWhiteboardShared()) {//rebuild local whiteboard
                                            meeting.mWhiteboard.rebuildLocalWhiteboard();
                                            if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1 && meeting.isNoScroll2Whiteboard()) {
                                                viewPager.setNoScroll(true);
                                            } else {
                                                viewPager.setNoScroll(false);
                                            }
                                        }
                                        if (meeting.isMyMeeting()) {
                                            mHandler.sendEmptyMessageDelayed(1000, 1000);
                                            initHandUpUserIds();
                                        } else {
                                            meeting.updateView();
                                        }

                                    } else if (Room.ConnectionStatus.connectFailed == connectionStatus) {//网络重连失败，强制离会！
                                        if (LoadingDialogUtil.isShowWaitDialog())
                                            LoadingDialogUtil.dismissDialog();
                                        SToast.longToast(MeetingActivity.this, getResources().getString(R.string.reconnect_failed));
                                        meeting.leaveOrClose(true);
                                        finish();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void onPublishLocalResult(boolean isOK) {
        if (!RequestPermissions.isRecordAudioPermisRefused() && !RequestPermissions.isRecordAudioPermisNoAsk()) {//录音权限未被拒绝时同步麦克风状态
            isOpenMic = meeting.mAudio.isOpenMicrophone();
        }
        if (!RequestPermissions.isCameraPermisRefused() && !RequestPermissions.isCameraPermisNoAsk()) {//摄像头权限未被拒绝时同步摄像头状态
            isOpenCamera = meeting.mVideo.ispublishedLocalCamera();
        }
        ivMicrophone.setBackgroundResource(
                isOpenMic ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
        ivCamera.setBackgroundResource(
                isOpenCamera ? R.drawable.img_open_camera : R.drawable.img_close_camera);
        ivSwitchCamera.setVisibility(isOpenCamera ? View.VISIBLE : View.GONE);

        N2MSetting.getInstance().setLastHost(meeting.room.getAppData(AppDataUtil.MEETING_HOST));
        N2MSetting.getInstance().setLastFocusVideoUserId(meeting.room.getAppData(AppDataUtil.MEETING_FOCUS_VIDEO));
        meeting.mAudio.setHandFree(true);
    }

    @Override
    public void onCreateWhiteboard() {
        createOrCloseWhiteboardViewInit(true);
    }

    @Override
    public void onCloseWhiteboard() {
        createOrCloseWhiteboardViewInit(false);
    }

    /**
     * 当创建白板和关闭白板时，页面处理
     *
     * @param isCreate true create, false close
     */
    private void createOrCloseWhiteboardViewInit(boolean isCreate) {
        // Creating hides the indicator and the top bar and goes full screen. On the speaker page
        // paging is locked; on any other page the whiteboard tool view is shown with the draw tool
        // hidden and unchecked and paging stays free. Closing undoes all of this.
        if (isCreate) {
            llIndicator.setVisibility(View.GONE);
            rlTopTool.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1) {
                viewPager.setNoScroll(true);
            } else {
                meeting.mWhiteboard.getWhiteboardView().toolView.setVisibility(View.VISIBLE);
                meeting.mWhiteboard.getWhiteboardView().toolView.ll_draw_tool.setVisibility(View.GONE);
                meeting.mWhiteboard.getWhiteboardView().toolView.rb_draw_tool.setChecked(false);
                viewPager.setNoScroll(false);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        } else {
            llIndicator.setVisibility(View.VISIBLE);
            rlTopTool.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onUserLeave(User user) {
        if (meeting.mWhiteboard == null) {
            return;
        }
        if (!meeting.mWhiteboard.isVisible()) {
            return;
        }
        meeting.mWhiteboard.onUserLeave(user);
    }

    @Override
    public void onSipInviteStatus(String name, int errorCode) {
        tvToolTitle.setText(StringUtils.roomIdInsert_(name));
        if (errorCode != 0) {
            Toast.makeText(MeetingActivity.this, "加入SIP房间失败，errorCode=" + errorCode, Toast.LENGTH_LONG).show();
        }
    }
}
