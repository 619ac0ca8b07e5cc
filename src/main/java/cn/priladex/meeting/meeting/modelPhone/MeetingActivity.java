/*
 * Runs the phone meeting screen for the room id passed in the launch intent. onCreate binds the
 * shared Meeting to that room and builds a pager of pages: a driving page when host control is
 * off, then a speaker page, then gallery pages when automatic mode is off. It also wires the top
 * and bottom toolbars to microphone, camera, speaker, sharing, chat, participant and leave
 * actions. Meeting callbacks, an RxBus subscription and a phone-call listener feed events back
 * into the views, while two one-second handler loops hide the toolbars and the chat tip after five
 * idle ticks. Several views and flags are static, so the static helpers act on whichever instance
 * last ran initView and onCreate.
 */
package cn.priladex.meeting.meeting.modelPhone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import cn.priladex.avd.MScreen;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.GetRoomParamsModel;
import cn.priladex.meeting.beans.RxBusMsgObj;
import cn.priladex.meeting.main.MainActivity;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.meeting.chats.ChatActivity;
import cn.priladex.meeting.meeting.users.UsersActivity;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.AdaptTVUtil;
import cn.priladex.meeting.util.AppDataUtil;
import cn.priladex.meeting.util.CpuMonitor;
import cn.priladex.meeting.util.HttpsUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.NetWorkStateUtils;
import cn.priladex.meeting.util.RequestPermissions;
import cn.priladex.meeting.util.RxBus;
import cn.priladex.meeting.util.Sampler;
import cn.priladex.meeting.util.ScreenDimension;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.util.TimerUtils;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.NoScrollViewPager;
import cn.priladex.meeting.view.SToast;
import cn.priladex.meeting.view.ViewPagerIndicator;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the Meeting listener interfaces, the network, permission and sampler callbacks so
 * each of those objects can call straight back into the screen. onCreate registers the join,
 * publish and permission callbacks, the join success handler adds the leave, whiteboard and SIP
 * ones, and onResume registers the meet, status, chat and hand listeners again each time the
 * screen returns.
 */
public class MeetingActivity extends FragmentActivity
        implements View.OnClickListener, View.OnFocusChangeListener,
        Meeting.MeetListener, Meeting.MeetStatusListener,
        Meeting.MeetChatListener, Meeting.HandStatusListener,
        NetWorkStateUtils.NetWorkStateListener, Meeting.IWhiteboardNotifyListener, Meeting.IOnUserLeaveNotifyMeeting,
        Meeting.IOutgoingInviteStatusListener, RequestPermissions.PermissionRequestCallback,
        Sampler.CPU_MEM_Info_Notify,Meeting.PublishLocalResult {
    private static final String TAG = "MeetingActivity";
    /**
     * Set in onCreate from the object returned by initRoom; nearly every handler below reads it,
     * and many of them return early when it or one of its parts is null.
     */
    public Meeting meeting;
    private String roomId;
    /**
     * Both flags default to false and are loaded from room app data in initToolState, which copies
     * them into N2MSetting; the microphone and camera toggles read those stored copies rather than
     * these fields.
     */
    private boolean isMuteAudioAll = false;
    private boolean isForbiddenCamera = false;
    private ViewPagerIndicator viewPagerIndicator;
    private DrivingModeFragment drivingModeFragment;//专车模式
    private LinearLayout llIndicator;//指示器的布局
    /**
     * Static so that showOrHideTools, which has no instance, can move focus to the pager; it
     * refers to the pager of the last instance that ran onCreate.
     */
    public static NoScrollViewPager viewPager;//页面顶部
    private FragmentAdapter modeAdapter;//适配器
    private List<Fragment> fragments;
    private boolean isHostControl;//主持人控制
    /**
     * Static, so it outlives an instance; onCreate sets it back to true so each new screen starts
     * with the toolbars shown.
     */
    public static boolean isShowTools = true;//显示工具条
    /**
     * Set in onPause so the next onResume calls meeting.updateView once to redraw what changed
     * while the screen was covered.
     */
    private boolean isRefresh = false;//是否刷新数据
    private boolean is_lock = false;//会议锁形状
    private boolean is_psd = false;
    /**
     * True while a leave dialog is open; OnConnectionStatus will not pop the reconnect wait dialog
     * on top of it, and each dialog callback clears it again.
     */
    private boolean isLeaveDialogShowed;
    private boolean isToastVisible;

    private boolean isShowMsg;//是否显示消息
    /**
     * Unread message count, mirrored into N2MSetting by showMsgTip; showCount reloads it from
     * there, and onDestroy resets the stored value to 0.
     */
    public int count = 0;//消息条数
    private NetWorkStateUtils netWorkStateUtils;
    private boolean netWorkStatus;
    private GetRoomParamsModel.DataBean.NetworkDataBean networkData = null;
    /**
     * Ids of users with a raised hand; initHandUpUserIds fills it only when this user is host, and
     * the hand events add or remove single ids between full rebuilds.
     */
    private List<String> handUpUserIds = new ArrayList<>();
    private CpuMonitor cpuMonitor;
    private RequestPermissions permissions;
    private RxPermissions rxPermissions;
    /**
     * True between onResume and onPause, and also set when the RxBus subscription is made; the bus
     * connection-status case does nothing while it is false.
     */
    private boolean isMeetingActivityWorkOnTop;
    /**
     * onCreate first stores the permission request here, then RxBusMesHandlerInit reassigns it, so
     * after onCreate completes the field holds the RxBus subscription that onDestroy disposes.
     */
    private Disposable disposable;
    private ImageView ivSpeaker;
    private ImageView ivMicrophone;
    private ImageView ivCamera;
    private ImageView ivSwitchCamera;
    private ImageView ivRoomLock;
    private TextView tvLeave;
    private TextView tvToolTitle;
    static private LinearLayout llMicrophone;
    private LinearLayout llCamera;
    private LinearLayout llUsers;
    private LinearLayout llMore;
    private LinearLayout llShare;
    private TextView tvMsgCount;
    public static LinearLayout llMsgTip;
    private TextView tvMsg;
    private TextView tvSendUsername;
    private TextView tvReceiveUsername;
    private TextView tvPrivate;
    private TextView tvHandUpUser;
    private ImageView ivNetworkState;
    private ImageView ivRoomPsd;
    private TextView tvTime;
    private TextView tvNetwork;
    private TextView cpuMem;
    private LinearLayout llHandUpUser;
    private TimerUtils mTimerUtils;
    static private RelativeLayout rlTopTool;
    static private LinearLayout llBottomTool;
    private LinearLayout llSpeaker;
    private LinearLayout llSwitchCamera;

    /**
     * Number of fixed pages before the gallery pages: 2 when the driving page exists (driving at
     * index 0, speaker at 1), 1 without it (speaker at 0). Index phoneMeetBasepageNum - 1 is
     * therefore always the speaker page, which several handlers jump to or test against.
     */
    private int phoneMeetBasepageNum = 2;
    static private SpeakerModeFragment speakerModeFragment;//演讲模式
    /**
     * Recipient handed to ChatActivity when the message tip is tapped; showMsgTip sets it to the
     * target of a private message and to an empty string for a public one.
     */
    private String selectUserId = "";      //自动定信息的发送id
    /**
     * Ticks counted by msgTipThread since the last message; showMsgTip and onResume reset it so
     * the tip gets its full display time.
     */
    private int time4ShowMsg = 0;//计算消息提示时间
    private TextView tvUnSubTip;

    /**
     * pub, sub, isAuto and the three levels are what the network dialog shows and edits;
     * onNetWorkState overwrites sendLevel and receivedLevel with the latest loss values, and
     * signalLevel comes from the room parameters when available.
     */
    private boolean pub = false;       //发送数据流
    private boolean sub = false;       //接收数据流
    private boolean isAuto = true;     //智能显示
    private int sendLevel = 5;       //发送数据流等级
    private int receivedLevel = 5;   //接收数据流等级
    private int signalLevel = 3;     //接收信号等级

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "MeetingActivity -> onCreate()");
        setContentView(R.layout.meeting_main_layout);
        Intent mIntent = getIntent();

        // This room id also becomes the toolbar title, the extra passed to UsersActivity and the
        // room named in the lock request.
        roomId = mIntent.getStringExtra("roomId");
        // Binds the Meeting to the room with this activity; on a successful join the leave,
        // whiteboard and SIP invite listeners are added, and a failed join closes the screen.
        meeting = Meeting.getInstance().initRoom(roomId, this).setJoinRoomListener(new Meeting.IJoinRoomListener() {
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
        // Registered before the null check below, so publish results reach onPublishLocalResult
        // even when the rest of onCreate is skipped.
        meeting.setPublishLocalResult(this);
        // Both default to true when the extra is missing; they decide whether onGranted re-runs
        // the toggle click after the matching permission is granted.
        isOpenMic = mIntent.getBooleanExtra("isOpenMic", true);
        isOpenCamera = mIntent.getBooleanExtra("isOpenCamera", true);
        // Returns before any view is bound or page is built, so nothing below runs when the audio
        // or video part is missing.
        if (meeting == null
                || meeting.mAudio == null
                || meeting.mVideo == null) return;
        // Host control decides both whether the driving page exists and whether non-hosts may
        // toggle their microphone or camera.
        isHostControl = N2MSetting.getInstance().getHostControl();
        isShowMsg = N2MSetting.getInstance().isShowMsg();

        isShowTools = true;
        initView();
        listenPhoneState();
        /*----------网络状态参数判断-----------*/
        if (N2MApplication.getInstance().getRoomParams() != null) {
            netWorkStatus = N2MApplication.getInstance().getRoomParams().isNetwork_status();
            if (netWorkStatus) {
                networkData = N2MApplication.getInstance().getRoomParams().getNetwork_data();

                if (networkData != null) {
                    signalLevel = networkData.getSignal_level();
                }
            }
        }

        // Runs after initView, which has bound ivNetworkState; showTimeAndNetWork likewise needs
        // tvTime and tvNetwork from it.
        ivNetworkState.setVisibility(netWorkStatus ? View.VISIBLE : View.GONE);
        showTimeAndNetWork();

        fragments = new ArrayList<>();
        // Without host control the driving page comes first and the base count is 2; with host
        // control only the speaker page is fixed and the count is 1.
        if (!isHostControl) {
            phoneMeetBasepageNum = 2;
            drivingModeFragment = new DrivingModeFragment(meeting, mHandler);
            fragments.add(drivingModeFragment);
        } else {
            phoneMeetBasepageNum = 1;
        }

        // Stores the base page count in N2MSetting so code outside this class can locate the
        // speaker page the same way.
        N2MSetting.getInstance().setBasepageNum(phoneMeetBasepageNum);

        speakerModeFragment = new SpeakerModeFragment(meeting, mHandler);
        fragments.add(speakerModeFragment);

        Log.i(TAG, "onCreate: " + N2MApplication.getInstance().getRoomParams().isIs_auto_avc_mode());
        // Gallery pages are built only when automatic mode is off; getGalleryPages(true) gives how
        // many, and a count of zero or less adds none.
        if (!N2MApplication.getInstance().getRoomParams().isIs_auto_avc_mode()) {           //画廊页面

            int galleryPgaeNum = meeting.getGalleryPages(true);
            if (galleryPgaeNum > 0) {
                for (int i = 0; i < galleryPgaeNum; i++) {
                    // Each gallery page gets its index counted from 0, not its pager position;
                    // with the driving page present, gallery page 0 sits at pager index 2.
                    GalleryModeFragment mGalleryModeFragment = new GalleryModeFragment(i, meeting, mHandler);
                    fragments.add(mGalleryModeFragment);
                }
            }
        }
        modeAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(modeAdapter);

        // The indicator draws one dot per fragment and follows page changes; the pager then opens
        // on the speaker page, index 1 without host control or index 0 with it.
        viewPagerIndicator = new ViewPagerIndicator(this, llIndicator, fragments, meeting, viewPager);
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        viewPager.setCurrentItem(phoneMeetBasepageNum - 1);

        // Requests the runtime permissions; the outcome arrives in onGranted, onRefused or
        // onDontAskAgain.
        permissions = new RequestPermissions(this).addPermissionResuestCallback(this);
        disposable = permissions.requestPermissions();

        initToolState();
        // Must run after initView, because the bus handlers read the pager and toolbar views.
        RxBusMesHandlerInit();

    }

    /**
     * Binds the CPU and memory label and shows or hides it, starts the Sampler with 100 as its
     * argument and this activity as its notify target, and creates a CpuMonitor only where
     * CpuMonitor.isSupported reports support. onStart and onStop then resume and pause that
     * monitor.
     */
    private void initCpuMonitor(boolean isvisibility) {
        cpuMem = findViewById(R.id.tv_CPU_MEM);
        if (isvisibility) {
            cpuMem.setVisibility(View.VISIBLE);
        } else {
            cpuMem.setVisibility(View.GONE);
        }
        Sampler.getInstance().init(this, 100);
        Sampler.getInstance().start();
        Sampler.setNotify(this);
        if (CpuMonitor.isSupported()) {
            cpuMonitor = new CpuMonitor(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cpuMonitor != null) {
            cpuMonitor.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cpuMonitor != null) {
            cpuMonitor.pause();
        }
    }

    /**
     * Sampler callback: joins the path, the current and average CPU usage and the command into one
     * string and hands it to handler, so the label is set in handleMessage on the handler's thread
     * rather than in the caller's.
     */
    @Override
    public void update(String path, String cmd) {
        String cmdMum = " All(cur/ave): "
                + cpuMonitor.getCpuUsageCurrent() + "/" + cpuMonitor.getCpuUsageAverage() + " - ";
        Message msg = Message.obtain();
        msg.obj = path + cmdMum + cmd;
        handler.sendMessage(msg);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates it, here the
     * one constructing the activity, which is where the label text is set.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cpuMem.setText((CharSequence) msg.obj);
        }
    };

    /**
     * 初始化状态
     */
    private void initToolState() {
        tvLeave.setText(R.string.leaveRoomStr);
        is_lock = N2MSetting.getInstance().IsRoomLock();
        is_psd = N2MSetting.getInstance().IsRoomPsd();

        ivRoomPsd.setVisibility(is_psd ? View.VISIBLE : View.GONE);
        ivRoomLock.setVisibility(is_lock ? View.VISIBLE : View.GONE);
        tvToolTitle.setText(roomId);
        if (meeting == null
                || meeting.room == null) return;


        // Room app data holds flags as strings: only the exact value "true" sets a flag, any other
        // non-empty value clears it, and a null or empty value leaves the default false.
        String muteAudioAll = meeting.room.getAppData(AppDataUtil.MEETING_MUTE_AUDIO_All);
        if (StringUtils.isNotEmpty(muteAudioAll)) {
            this.isMuteAudioAll = muteAudioAll.equals("true");
        }

        String forbiddenCameraAll = meeting.room.getAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL);
        if (StringUtils.isNotEmpty(forbiddenCameraAll)) {
            this.isForbiddenCamera = forbiddenCameraAll.equals("true");
        }

        // The last mute-all, forbidden-camera, host and focus values are kept in N2MSetting so
        // later checks such as closeOpenMicrophone read them from there.
        N2MSetting.getInstance().setLastMuteAudioAll(isMuteAudioAll);
        N2MSetting.getInstance().setLastForbiddenCameraAll(isForbiddenCamera);

        N2MSetting.getInstance().setLastHost(meeting.room.getAppData(AppDataUtil.MEETING_HOST));
        N2MSetting.getInstance().setLastFocusVideoUserId(meeting.room.getAppData(AppDataUtil.MEETING_FOCUS_VIDEO));
        // For the room owner the host setup in mHandler runs one second later, through the message
        // with what 1000.
        if (meeting.isMyMeeting()) {
            mHandler.sendEmptyMessageDelayed(1000, 1000);
        }
        meeting.mAudio.setHandFree(true);
    }

    /**
     * The clock starts only when the setting asks for it; the network state helper is always
     * created, with networkData possibly null, and registering this activity routes its readings
     * to onNetWorkState.
     */
    private void showTimeAndNetWork() {
        if (N2MSetting.getInstance().getShowTime()) {
            mTimerUtils = new TimerUtils(tvTime);
            mTimerUtils.updateTimer();
        }
        netWorkStateUtils = new NetWorkStateUtils(tvNetwork, meeting, networkData);
        netWorkStateUtils.updateNetWorkState();
        netWorkStateUtils.setNetWorkStateListener(this);
    }


    /**
     * 初始化界面UI
     */
    private void initView() {
        rlTopTool = findViewById(R.id.rl_top_tool);
        llBottomTool = findViewById(R.id.ll_bottom_tool);
        llIndicator = findViewById(R.id.ll_indicator);

        ivSpeaker = findViewById(R.id.iv_speaker);
        llSpeaker = findViewById(R.id.ll_speaker);
        ivSwitchCamera = findViewById(R.id.iv_switch_camera);
        llSwitchCamera = findViewById(R.id.ll_switch_camera);
        ivMicrophone = findViewById(R.id.iv_microphone);
        ivCamera = findViewById(R.id.iv_camera);
        ivRoomLock = findViewById(R.id.iv_room_lock);
        ivRoomPsd = findViewById(R.id.iv_room_psd);

        tvLeave = findViewById(R.id.tv_leave);
        tvToolTitle = findViewById(R.id.tv_tooltitle);
        tvTime = findViewById(R.id.tv_time);
        tvNetwork = findViewById(R.id.tv_network);

        llMicrophone = findViewById(R.id.ll_microphone);
        llUsers = findViewById(R.id.ll_users);
        llCamera = findViewById(R.id.ll_camera);
        llMore = findViewById(R.id.ll_more);
        llShare = findViewById(R.id.ll_share);

        tvMsgCount = findViewById(R.id.tv_msg_count);

        llMsgTip = findViewById(R.id.ll_msg_tip);
        tvPrivate = findViewById(R.id.tv_private);
        tvSendUsername = findViewById(R.id.tv_send_username);
        tvReceiveUsername = findViewById(R.id.tv_receive_username);
        tvMsg = findViewById(R.id.tv_msg);

        /***show hand up user info*/
        tvHandUpUser = findViewById(R.id.tv_hand_up_user);
        llHandUpUser = findViewById(R.id.ll_hand_up_user);
        ivNetworkState = findViewById(R.id.iv_network_state);

        tvUnSubTip = findViewById(R.id.tv_unsub_tip);
        /**init setOnClickListener*/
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
        /**TV focus highlight*/
        ivSpeaker.setOnFocusChangeListener(this);
        ivSwitchCamera.setOnFocusChangeListener(this);


    }


    /**
     * Reloads the count from N2MSetting and sizes the badge: 7 shows "7" at size 11, 150 shows
     * "99+" at size 8, and 0 or any negative value hides the badge.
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
     * Both self-reposting loops are removed here; onResume posts them again, so without this
     * removal each resume would add another copy of each loop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRefresh = true;
        mHandler.removeCallbacks(toolsThread);
        mHandler.removeCallbacks(msgTipThread);
        isMeetingActivityWorkOnTop = false;
    }

    /**
     * Listeners are registered on every resume because another screen may have replaced them while
     * this one was covered; nothing at all runs when meeting is null.
     */
    @Override
    protected void onResume() {
        if (meeting == null) return;
        meeting.setListener(this);
        meeting.setMeetStatusListener(this);
        meeting.setMeetChatListener(this);
        meeting.setHandStatusListener(this);
        super.onResume();

        // A zero delay starts the loop at once; each run posts itself again 1000 ms later, so only
        // the removal in onPause stops it.
        time = 0;
        mHandler.postDelayed(toolsThread, 0);

        time4ShowMsg = 0;
        mHandler.postDelayed(msgTipThread, 0);

        if (isRefresh) {
            meeting.updateView();
            isRefresh = false;
        }
        showCount();
        initHandUpUserIds();
        isMeetingActivityWorkOnTop = true;
    }

    /**
     * For the host, rebuilds the raised-hand list from the full participant range, 0 to
     * getParticipantsCount(); for anyone else the list is cleared, so the banner is host-only. It
     * ends by refreshing the banner through initHandUpMsg.
     */
    private void initHandUpUserIds() {
        if (meeting == null || meeting.mUserManager == null) return;
        if (meeting.IamTheHost()) {
            if (handUpUserIds == null) {
                handUpUserIds = new ArrayList<>();
            }
            handUpUserIds.clear();
            List<User> list = meeting.mUserManager.
                    getParticipants(0, meeting.mUserManager.getParticipantsCount());
            for (int i = 0; i < list.size(); i++) {
                if (UsersActivity.isHandUp(meeting, list.get(i).getUserId())) {
                    handUpUserIds.add(list.get(i).getUserId());
                }
            }
        } else {
            handUpUserIds.clear();
        }
        initHandUpMsg();
    }

    /**
     * Ends what this screen started: the stored message count, open dialogs, network tracking, the
     * RxBus subscription, the toolbar timer, the call listener, the network timer and the sampler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "MeetingActivity -> onDestroy()");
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
        // The permission helper and the stored disposable are released together, and only when the
        // disposable is not already disposed.
        if (disposable != null && !disposable.isDisposed()) {
            permissions.dispose();
            permissions = null;
            disposable.dispose();
        }
        // The bus timer and its task are always created and cleared as a pair, so task is non-null
        // whenever RxBusTimer is.
        if (RxBusTimer != null) {
            RxBusTimer.cancel();
            RxBusTimer = null;
            task.cancel();
            task = null;
        }
        // The call-state listener from listenPhoneState and the network pop-up timer end with
        // this screen.
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        stopTimer();
        // The notify target is cleared before the sampler stops, so update is not called on this
        // destroyed screen.
        Sampler.setNotify(null);
        Sampler.getInstance().stop();
    }

    /**
     * Static tick counter for toolsThread; any click and any showing of the toolbars reset it to
     * 0, which restarts the idle countdown.
     */
    static int time;
    @SuppressLint("HandlerLeak")
    private Handler hideBottomToolHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llBottomTool.setVisibility(View.GONE);
             rlTopTool.setVisibility(View.GONE);
            speakerModeFragment.toShowSmallT3(false);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (meeting == null || meeting.room == null) return;
                // Records this user as the last host, starts audio level monitoring if it is not
                // already running, shows the host toast, then refreshes the hand-up list, the user
                // list screen over RxBus and the meeting views.
                N2MSetting.getInstance().setLastHost(N2MSetting.getInstance().getKeyUserId());
                if (!meeting.mAudio.ismonitorAudioLevel()) {
                    meeting.mAudio.monitorAudioLevel();
                }
                SToast.shortToast(MeetingActivity.this, R.string.tip_you_host);
                initHandUpUserIds();
                RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.UserActivity_updateUserListView));
                meeting.updateView();
            }
        }
    };

    /**
     * @Function: 控制自动隐藏界面上得工具
     */
    Runnable toolsThread = new Runnable() {
        @Override
        public void run() {
            if (isShowTools) {
                time++;
                if (isHostControl) {               //会议模式
                    if (time >= 5) {
                        autoHideTools();
                        time = 0;
                    }
                } else {                           //主持人非主持人模式
                    if (time >= 5 && !drivingModeFragment.isInDrivingMode) {
                        autoHideTools();
                        time = 0;
                    }
                }
            }
            // Reposts whether or not the tools are shown, so the loop keeps ticking until onPause
            // removes it.
            mHandler.postDelayed(toolsThread, 1000);
        }
    };
    private long microphoneLastClickTimeMs = -1L;
    private long cameraLastClickTimeMs = -1L;
    @Override
    public void onClick(View view) {
        // Any click resets the idle counter, keeping the toolbars up for another full countdown.
        time = 0;
        switch (view.getId()) {
            case R.id.iv_network_state:
                showNetWorkDialog();
                break;

            case R.id.iv_speaker: {
                if (meeting == null) return;
                // setSpeaker returns the new output state, and the icon follows that result.
                boolean output = meeting.setSpeaker();
                ivSpeaker.setBackgroundResource(output ? R.drawable.img_open_speaker : R.drawable.img_close_speaker);
                break;
            }
            case R.id.iv_switch_camera:
                if (meeting == null) return;
                meeting.switchCamera();
                break;

            // Permission state is checked before anything else. When the user chose not to be
            // asked again, only the closed icon is shown. When the permission was refused, the
            // permission is requested again with isOpenMic set, so onGranted can re-run this click
            // once access is given.
            case R.id.ll_microphone:
                if(RequestPermissions.isRecordAudioPermisNoAsk()){
                    ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                    return;
                }
                if(RequestPermissions.isRecordAudioPermisRefused()) {
                    ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                    isOpenMic = true;
                    permissions.requestPermissions(Manifest.permission.RECORD_AUDIO);
                    return;
                }

                // With host control on, only the host may change the microphone from here.
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(this, R.string.host_control_tip);
                    return;
                }
                if (meeting == null || meeting.mAudio == null) return;

                closeOpenMicrophone();
                break;
            // The users button and the hand-up banner both open the participant list for this
            // room.
            case R.id.ll_users:case R.id.ll_hand_up_user: {
                Intent intent = new Intent(this, UsersActivity.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
                break;
            }
            // Same order as the microphone case: no-ask shows the closed icon, refused requests
            // the permission again with isOpenCamera set, then the host-control rule applies
            // before the toggle.
            case R.id.ll_camera: {
                if(RequestPermissions.isCameraPermisNoAsk()){
                    ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                    return;
                }
                if(RequestPermissions.isCameraPermisRefused()) {
                    isOpenCamera = true;
                    ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                    permissions.requestPermissions(Manifest.permission.CAMERA);
                    return;
                }

                if (meeting == null) return;
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(this, R.string.host_control_tip);
                    return;
                }
                closeOpenCamera();
                break;
            }

            case R.id.ll_more: {
                if (meeting == null) return;
                boolean isshowInfo = meeting.isShowVideoInfo();
                boolean isHost = meeting.IamTheHost();
                final boolean isMine = meeting.isMyMeeting();
                boolean isHandUp = UsersActivity.isHandUp(meeting, meeting.mUserManager.getSelfUserId());
                // The dialog gets the current host, owner, info, hand-up and raised-hand count
                // values; its callback returns false for every choice.
                N2MDialog.toolMoreDialog(this, isHost, isMine, isshowInfo, false, true, isHandUp,
                        handUpUserIds != null ? handUpUserIds.size() : 0, new N2MDialog.MoreCallBack() {
                            @Override
                            public boolean OnMoreCallBack(N2MDialog.MoreFunction moreFunction, final boolean isChecked) {
                                if (moreFunction == N2MDialog.MoreFunction.SHOW_INFO) {              //是否显示视频、音频参数标签
                                    meeting.setShowVideoInfo(isChecked);
                                    netWorkStateUtils.setShowShowInfo(isChecked);
                                    meeting.room.enableStats(isChecked);
                                } else if (moreFunction == N2MDialog.MoreFunction.ALL_HANDS_DOWN) {    //全体下麦
                                    meeting.allHandsDown();
                                } else if (moreFunction == N2MDialog.MoreFunction.HANDS_UP) {         //我要上麦
                                    meeting.handUpByMySelf();
                                } else if (moreFunction == N2MDialog.MoreFunction.HANDS_DOWN) {       //我要下麦
                                    meeting.handDownByMySelf();
                                } else if (moreFunction == N2MDialog.MoreFunction.IS_LOCK) {          //会议是否加锁
                                    // The lock is shown, stored in N2MSetting and written to room
                                    // app data at once; the HTTP request runs on its own thread,
                                    // off the UI thread, and only for the meeting owner.
                                    ivRoomLock.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                                    N2MSetting.getInstance().setIsRoomLock(isChecked);
                                    meeting.room.updateAppData(AppDataUtil.MEETING_LOCK, String.valueOf(isChecked));
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isMine) {
                                                HttpsUtil.setRoomLock(N2MSetting.getInstance().getKeySessionId(), roomId, isChecked);       //网络请求是否加锁（异步）
                                            }
                                        }
                                    }).start();

                                } else if (moreFunction == N2MDialog.MoreFunction.PRIVACY_POLICY) {
                                    N2MDialog.privacyPolicyDialog(MeetingActivity.this);              //隐私策略
                                }
                                return false;
                            }
                        });
                break;
            }
            case R.id.ll_msg_tip: {
                Intent intent = new Intent(MeetingActivity.this, ChatActivity.class);
                // An empty selectUserId comes from a public message; a private one carries the id
                // of its target.
                intent.putExtra("receiveUserId", selectUserId);
                startActivity(intent);
                break;
            }
            case R.id.ll_share: {
                // The shared lists and flags are read when the dialog opens, so the checks in its
                // callback use that snapshot, not the state at the moment of choosing.
                final List<?> boards = meeting.mWhiteboard.getSharedWhiteBoards();
                final List<?> screens = meeting.mScreen.getPublishedScreens();
                boolean hasShared = meeting.mWhiteboard.hasLocalWhiteboardShared();
                boolean morecheck = meeting.mScreen.hasScreenPublished();
                N2MDialog.toolShareDialog(this, hasShared, morecheck, new N2MDialog.ShareCallBack01() {
                    @Override
                    public void OnShareCallBack(N2MDialog.ShareOperation shareOperation) {
                        switch (shareOperation) {

                            /*Only one whiteboard or screen may be shared at a time*/
                            case SHARE_WHITEBOARD:
                                // A share is refused while any whiteboard or screen is already
                                // shared, whoever shared it.
                                if (boards.size() > 0 || screens.size() > 0) {
                                    Toast.makeText(MeetingActivity.this, "当前会议一次只允许一人进行共享！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                               /*-----------根据房间参数判断是否允许创建白板-----------*/
                                if (meeting.IamTheHost()) {
                                    if (!N2MApplication.getInstance().getRoomParams()
                                            .isIs_host_white_board_on()) {
                                        Toast.makeText(MeetingActivity.this, "当前会议主持人没有白板功能，请联系管理员修改！", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                } else {
                                    if (!N2MApplication.getInstance().getRoomParams()
                                            .isIs_user_white_board_on()) {
                                        Toast.makeText(MeetingActivity.this, "当前会议参会者没有白板功能，请联系管理员修改！", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }

                                // The whiteboard is created on the speaker page, so the pager
                                // moves there first and the toolbars are hidden before
                                // createWhiteBoard runs.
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

                            case STOP_SCREEN:
                                meeting.mScreen.unpublishedScreens();
                                break;

                            case SHARE_SCREEN:
                                if (boards.size() > 0 || screens.size() > 0) {
                                    Toast.makeText(MeetingActivity.this, "当前会议一次只允许一人进行共享！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                /*---------根据房间参数判断是否只允许主持人共享屏幕-------*/
                                if (!N2MApplication.getInstance().getRoomParams()
                                        .isOnly_host_desktop_share() || meeting.IamTheHost()) {
                                    startScreenCapture();
                                } else {
                                    Toast.makeText(MeetingActivity.this, "当前会议只有主持才能共享屏幕，请联系管理员修改！", Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                });
                break;
            }
            case R.id.tv_leave:
                onLeaveOrCloseMeet();
                break;
        }

    }

    private MediaProjectionManager mediaProjectionManager;

    /**
     * On API 21 and above asks the system for screen capture consent with request code 1; the
     * answer arrives in onActivityResult. Older systems only get a toast.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            //5.0及以上版本展开
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, "Android 5.0 以下系统共享屏幕不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any result other than RESULT_OK ends with the failure toast. An OK result is treated as the
     * capture consent from startScreenCapture: its data goes to the video part, then the screen is
     * published at 720P.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "屏幕共享失败！", Toast.LENGTH_LONG).show();
            return;
        }
        meeting.mVideo.sendScreenIntent(data);

        meeting.mScreen.publishedScreens(MScreen.ScreenResolution.SCREEN_720P, 20, true);
    }

    /**
     * @Function: 开启或关闭麦克风
     */

    private void closeOpenMicrophone() {
        boolean isOpenMicrophone = meeting.mAudio.isOpenMicrophone();
        if (!meeting.IamTheHost()) {
            if (N2MSetting.getInstance().getLastMuteAudioAll()
                    && !isOpenMicrophone) {
                SToast.shortToast(this, R.string.tip_mute_all);
                return;
            }
        }

        boolean open = meeting.openCloseLocalMicrophone();
        ivMicrophone.setBackgroundResource(open ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);

    }

    /**
     * @Function: 开启或关闭相机
     */
    private void closeOpenCamera() {
        boolean isOpen = meeting.mVideo.ispublishedLocalCamera();
        if (!meeting.IamTheHost()) {
            if (N2MSetting.getInstance().getLastForbiddenCameraAll()
                    && !isOpen) {
                SToast.shortToast(this, R.string.tip_forbiddenCamera_all);
                return;
            }
        }

        boolean output = meeting.openCloseLocalCamera();
        ivCamera.setBackgroundResource(output ? R.drawable.img_open_camera : R.drawable.img_close_camera);

    }

    /**
     * Throttles the automatic network dialog; stopTimer cancels it and sets it to null, and
     * onNetWorkState makes a new one when needed.
     */
    Timer timer = new Timer();
    private Dialog showNetWorkDialog = null;

    /**
     * The dialog starts from the live camera state. The callback acts only on values that changed:
     * a change in isPub toggles the camera, a change in isSub pauses or resumes receiving video,
     * and isAutoSwitch only stores the auto flag.
     */
    private void showNetWorkDialog() {
        // pub is refreshed from the live camera state, so the dialog and the change checks in the
        // callback start from the truth.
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
     * Checked means pause: subscription is switched off, all video is unsubscribed and a tip is
     * shown. Unchecked lets subscription run again, redraws through updateView and hides the tip.
     */
    private void subOrUnsubVideo(boolean isChecked) {
        //订阅暂停,禁止自动订阅
        if (isChecked) {
            meeting.setCanSubVideo(false);
            meeting.unSubAllVideo();
            tvUnSubTip.setVisibility(View.VISIBLE);
        } else {
            meeting.setCanSubVideo(true);
            meeting.updateView();
            tvUnSubTip.setVisibility(View.GONE);

        }
    }

    /**
     * @Function:焦点变化时高亮按钮背景
     */
    @Override
    public void onFocusChange(View view, boolean isFocused) {
        switch (view.getId()) {
            case R.id.iv_speaker:
                AdaptTVUtil.setFocusBgStroke(llSpeaker, isFocused);
                break;
            case R.id.iv_switch_camera:
                AdaptTVUtil.setFocusBgStroke(llSwitchCamera, isFocused);
                break;
        }
    }

    /**
     * 点击发言人视图，会显示或者隐藏工具条
     */
    static public void showOrHideTools() {
        // XOR with true flips the flag; showing resets the idle counter so the toolbars get their
        // full countdown.
        isShowTools ^= true;
        if (isShowTools) {
            viewPager.requestFocus();

            rlTopTool.setVisibility(View.VISIBLE);
            llBottomTool.setVisibility(View.VISIBLE);
            if (speakerModeFragment != null) {
                speakerModeFragment.toShowSmallT3(true);
            }
            time = 0;
        } else {
            viewPager.requestFocus();

            if (speakerModeFragment != null) {
                speakerModeFragment.toShowSmallT3(false);
            }
            rlTopTool.setVisibility(View.GONE);
            llBottomTool.setVisibility(View.GONE);
        }
    }

    /**
     * 自动隐藏工具条
     */
    private static void autoHideTools() {
        time = 0;
        rlTopTool.setVisibility(View.GONE);
        llBottomTool.setVisibility(View.GONE);
        isShowTools = false;
        if (speakerModeFragment != null && speakerModeFragment.isReady) {
            speakerModeFragment.toShowSmallT3(false);
        }
    }

    /**
     * @Function: 控制自动提示消息
     */
    Runnable msgTipThread = new Runnable() {
        @Override
        public void run() {
            if (llMsgTip != null) {
                time4ShowMsg++;
                if (llMsgTip.getVisibility() == View.VISIBLE &&
                        time4ShowMsg >= 5) {
                    llMsgTip.setVisibility(View.GONE);
                    time4ShowMsg = 0;
                }
            }
            mHandler.postDelayed(msgTipThread, 1000);
        }
    };

    /**
     * @Function: 离开会议（点击弹出对话框--等待提示）
     */
    private void onLeaveOrCloseMeet() {
        if (meeting == null || meeting.room == null) return;
        String str = meeting.room.getAppData(AppDataUtil.MEETING_HOST);
        isLeaveDialogShowed = true;
        if (N2MSetting.getInstance().getKeyUserId().equals(str)) {
            showLeaveAndCloseRoom();

        } else {
            showLeaveDialog();

        }

    }

    /**
     * 离开会议对话框
     */
    private void showLeaveDialog() {
        N2MDialog.selectDialogCancelable(this, this.getResources().getString(R.string.exit_tip), "", new N2MDialog.MCallBack() {
            @Override
            public boolean OnCallBackBoolean(Boolean isConfirm) {
                isLeaveDialogShowed = false;
                if (isConfirm) {
                    if (mTimerUtils != null) mTimerUtils.clearTimer();
                    meeting.leaveOrClose(true);
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * 关闭会议对话框
     */
    private void showLeaveAndCloseRoom() {
        N2MDialog.LeaveAndCloseRoom(this, new N2MDialog.SCallBack() {
            @Override
            public boolean OnCallBackStr(String str) {
                isLeaveDialogShowed = false;

                switch (str) {
                    case "closeMeet":
                        N2MDialog.selectDialogCancelable(MeetingActivity.this, MeetingActivity.this.getResources().getString(R.string.close_meet),
                                MeetingActivity.this.getResources().getString(R.string.close_meet_tip), new N2MDialog.MCallBack() {
                                    @Override
                                    public boolean OnCallBackBoolean(Boolean isConfirm) {
                                        if (isConfirm) {
                                            if (mTimerUtils != null) mTimerUtils.clearTimer();
                                            if (meeting.mAudio.ismonitorAudioLevel()) {
                                                meeting.mAudio.unmonitorAudioLevel();
                                            }
                                            meeting.leaveOrClose(false);
                                            finish();
                                        }
                                        return false;
                                    }
                                });
                        break;
                    case "leaveMeet":
                        if (mTimerUtils != null) mTimerUtils.clearTimer();
                        if (meeting.mAudio.ismonitorAudioLevel()) {
                            meeting.mAudio.unmonitorAudioLevel();
                        }
                        meeting.leaveOrClose(true);
                        finish();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Back goes through the leave dialogs instead of closing the screen straight away.
     */
    @Override
    public void onBackPressed() {
        onLeaveOrCloseMeet();
    }

    /**
     * The new screen size is pushed to the meeting, and gallery mode rebuilds its layout for it.
     */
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

    /**
     * type is a fixed string from the meeting; any unknown type is ignored. A microphone change
     * also refreshes the driving page while it is in driving mode.
     */
    @Override
    public void setToolsState(String type, boolean isOpen) {
        switch (type) {
            case "meeting_lock":           //会议锁
                ivRoomLock.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "Microphone":                    //麦克风
                if (meeting.selectMode == Meeting.SelectMode.DrivingMode
                        && drivingModeFragment != null) {
                    drivingModeFragment.isOpenMic = isOpen;
                    drivingModeFragment.initView();
                }
                ivMicrophone.setBackgroundResource(isOpen ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
                break;
            case "Camera":                       //相机
                ivCamera.setBackgroundResource(isOpen ? R.drawable.img_open_camera : R.drawable.img_close_camera);
                ivSwitchCamera.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Driving mode hides the bottom bar, the clock, the hand-up banner and the network icon and
     * shows a driving title. Speaker mode restores them and reshows the camera state.
     * isSpeakerMode, which gates the automatic network dialog, turns true again only when network
     * status is on.
     */
    @Override
    public void showDrivingTools(String mode) {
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
                boolean output = meeting.mVideo.ispublishedLocalCamera();
                ivSwitchCamera.setVisibility(output ? View.VISIBLE : View.GONE);
                ivCamera.setBackgroundResource(output ? R.drawable.img_open_camera : R.drawable.img_close_camera);

                rlTopTool.setVisibility(View.VISIBLE);
                String formatTitle = StringUtils.roomIdInsert_(roomId);
                tvToolTitle.setText(formatTitle);
                tvTime.setVisibility(View.VISIBLE);

                if (netWorkStatus) {
                    ivNetworkState.setVisibility(View.VISIBLE);
                    isSpeakerMode = true;
                }
                break;
        }

    }

    /**
     * A pagesChanged of 1 appends one gallery page; any other value removes -pagesChanged pages
     * from the end, so zero or positive values remove none. Example: base 2 and four pages gives
     * the new page index 4 - 2 = 2. Removing one of five pages while on index 4 leaves four pages,
     * so currentPage drops to 3.
     */
    @Override
    public void changedGalleryPages(int pagesChanged, int currentPage) {
        if (N2MApplication.getInstance().getRoomParams().isIs_auto_avc_mode())
            return;
        if (pagesChanged == 1) {
            GalleryModeFragment mGalleryModeFragment = new GalleryModeFragment(fragments.size() - phoneMeetBasepageNum, meeting, mHandler);
            fragments.add(mGalleryModeFragment);
            viewPagerIndicator.addView();
            N2MSetting.getInstance().setPagerPosition(0);
        } else {
            for (int i = 0; i < -pagesChanged; i++) {
                fragments.remove(fragments.size() - 1);
                viewPagerIndicator.removeView();
            }
            //处于最右侧
            if (fragments.size() <= currentPage) {
                currentPage--;
            }
            N2MSetting.getInstance().setPagerPosition(1);
        }
        modeAdapter.notifyDataSetChanged();
        // The listener is attached again after the adapter change before the current page is
        // restored.
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        viewPager.setCurrentItem(currentPage);

    }


    /**
     * Ignored while a screen is shared or a focus video is set; otherwise a non-empty user id
     * moves the pager to the speaker page.
     */
    @Override
    public void dbClickView(String userId) {
        if (meeting.hasScreen
                || StringUtils.isNotEmpty(N2MSetting.getInstance().getLastFocusVideoUserId()))
            return;
        if (StringUtils.isNotEmpty(userId)) {
            viewPager.setCurrentItem(this.phoneMeetBasepageNum - 1);
        }
    }

    @Override
    public void publishScreen() {
        viewPager.setCurrentItem(this.phoneMeetBasepageNum - 1);
    }


    /**
     * Stops audio level monitoring and leaves. Reason 804 restarts MainActivity in a cleared task;
     * any other reason just closes this screen.
     */
    @Override
    public void leaveMeet(int reason) {
        if (meeting.mAudio.ismonitorAudioLevel()) {
            meeting.mAudio.unmonitorAudioLevel();
        }
        meeting.leaveOrClose(true);

        if (reason == 804) {
            this.startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            finish();
        }
    }

    /************************连接房间后消息回调************************/
    @Override
    public void OnConnectionStatus(Room.ConnectionStatus status) {
        Log.w(TAG, "MeetingActivity -> OnConnectionStatus()");

        if (Room.ConnectionStatus.connecting == status) {
            if (!LoadingDialogUtil.isShowWaitDialog() && !isLeaveDialogShowed) {
                LoadingDialogUtil.showWaitDialog(this, getResources().getString(R.string.reconnecting), 40 * 1000);
            }
        } else if (Room.ConnectionStatus.connected == status) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(this, R.string.reconnect_success);
            if (meeting.mWhiteboard.hasLocalWhiteboardShared()) {
                meeting.mWhiteboard.rebuildLocalWhiteboard();

                if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1) {
                    if (meeting.mWhiteboard.isDrawToolVisible())
                        viewPager.setNoScroll(true);
                    else
                        viewPager.setNoScroll(false);
                } else {
                    viewPager.setNoScroll(false);
                }

            }
            if (meeting.isMyMeeting()) {
                mHandler.sendEmptyMessageDelayed(1000, 1000);
                initHandUpUserIds();
            } else
                meeting.updateView();
        } else if (Room.ConnectionStatus.connectFailed == status) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(this, R.string.reconnect_failed);
            meeting.leaveOrClose(true);
            finish();

        }

    }

    /**
     * The raised-hand list is host-only, so a host change must rebuild it.
     */
    @Override
    public void onHostUpdate(String host) {
        initHandUpUserIds();
    }

    @Override
    public void onPublicMessageEvent(String send, String msg) {
        showMsgTip("", send, msg);
    }

    @Override
    public void onPrivateMessageEvent(String toUser, String send, String msg) {
        showMsgTip(toUser, send, msg);
    }

    /**
     * A non-empty toUser marks the message private and sets the chat target. The tip shows only
     * outside driving mode and when the setting allows it, but the count rises either way. When
     * meeting is null the labels are updated but the count and text are not.
     */
    private void showMsgTip(String toUser, String sendUserName, String msg) {
        time4ShowMsg = 0;
        if (StringUtils.isNotEmpty(toUser)) {
            tvPrivate.setVisibility(View.VISIBLE);
            tvReceiveUsername.setText(N2MApplication.getContextObject().getResources().getString(R.string.chat_mine_str));
            selectUserId = toUser;
        } else {
            tvPrivate.setVisibility(View.GONE);
            tvReceiveUsername.setText(N2MApplication.getContextObject().getResources().getString(R.string.send2all));
            selectUserId = "";
        }
        if (meeting == null) return;

        if (meeting.selectMode != Meeting.SelectMode.DrivingMode) {  //驾车模式不显示
            if (isShowMsg) {   //设置中开启了消息提示
                llMsgTip.setVisibility(View.VISIBLE);
            }
        }
        count++;
        N2MSetting.getInstance().setMsgCount(count);
        showCount();
        tvSendUsername.setText(sendUserName);
        tvMsg.setText(StringUtils.getMsgTipStr(msg));

    }

    /**
     * A ringing or answered call mutes both microphone and speaker; back to idle unmutes only what
     * is muted and restores hand-free output.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {           //来电
                if (meeting != null && meeting.mAudio != null) {
                    meeting.mAudio.muteMicrophone();
                    meeting.mAudio.muteSpeaker();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) { //接听
                if (meeting != null && meeting.mAudio != null) {
                    meeting.mAudio.muteMicrophone();
                    meeting.mAudio.muteSpeaker();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {     //挂机
                if (meeting != null && meeting.mAudio != null) {
                    if (meeting.mAudio.ismuteMicrophone()) {
                        meeting.mAudio.unmuteMicrophone();
                    }
                    if (meeting.mAudio.ismuteSpeaker()) {
                        meeting.mAudio.unmuteSpeaker();
                    }
                    meeting.mAudio.setHandFree(true);
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Registered in onCreate; onDestroy stops it with LISTEN_NONE.
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onUserHandUpEvent(String userId) {
        // Ids are added as they arrive, and removal drops the matching entry; the banner is
        // redrawn after each change.
        handUpUserIds.add(userId);
        initHandUpMsg();

    }

    @Override
    public void onUserHandDownEvent(String userId) {
        handUpUserIds.remove(userId);
        initHandUpMsg();

    }

    /**
     * An empty list hides the banner. For the host, one raised hand shows that user's name and
     * more show the count, for example three as "(3)". A non-host with entries leaves the banner
     * as it was.
     */
    private void initHandUpMsg() {
        if (handUpUserIds.size() == 0) {
            llHandUpUser.setVisibility(View.GONE);
        } else if (meeting != null && meeting.mUserManager != null) {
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
     * synchronized because the TimerTask thread and onDestroy both call it; the null check makes a
     * second call do nothing.
     */
    private synchronized void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Written on the Timer thread and read wherever onNetWorkState runs, hence volatile; false
     * blocks the automatic network dialog.
     */
    volatile boolean isCanShow = true;
    boolean isSpeakerMode = true;

    /**
     * Does nothing unless the room has network status on. The icon shows the smaller of the two
     * loss values, for example receive 4 and send 2 shows 2. When the reading is flagged OK, auto
     * display is on, the dialog may show and speaker mode is active, the dialog opens and further
     * automatic openings wait 60 seconds.
     */
    @Override
    public void onNetWorkState(int recvloss, int sendloss, final boolean isOK) {
        if (netWorkStatus) {
            sendLevel = sendloss;
            receivedLevel = recvloss;
            int loss = recvloss;
            if (receivedLevel > sendLevel)
                loss = sendLevel;
            NetWorkStateUtils.setNetworkStateView(ivNetworkState, loss);
            if (isAuto && isCanShow && isSpeakerMode) {   //自动智能显示，并且是演讲模式
                if (isOK) {
                    showNetWorkDialog();
                    isCanShow = false;
                    //初始化timer
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // The first run comes after 60 s; it cancels the timer, so the 70 s period never
                    // fires, and then sets isCanShow.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //停止timer
                            stopTimer();
                            isCanShow = true;
                        }
                    }, 1 * 60 * 1000, 70 * 1000);//60s后允许再次自动弹出
                }
            }
        }
    }


    /**
     * Assigned from the intent in onCreate and refreshed by onPublishLocalResult; the refused
     * branches of the toggles set them true.
     */
    private boolean isOpenCamera;
    private boolean isOpenMic;

    /**
     * 权限回调，注册时注意
     *
     * @param permission 注册的权限请求码
     */
    @Override
    public void onGranted(String permission) {
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                if(isOpenMic){
                    onClick(llMicrophone);
                }
                break;
            case Manifest.permission.CAMERA:
                if(isOpenCamera){
                    onClick(llCamera);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 权限拒绝，注册时注意
     *
     * @param permission 注册的权限请求码
     */
    @Override
    public void onRefused(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDontAskAgain(String permission) {//禁止提醒
        switch (permission) {
            case Manifest.permission.CAMERA:
                ivCamera.setBackgroundResource(R.drawable.img_close_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                ivMicrophone.setBackgroundResource(R.drawable.img_close_microphone);
                break;
            default:
                break;
        }
    }

    /**
     * The flags follow the live microphone and camera state unless that permission was refused or
     * set to no-ask, in which case they keep their earlier value. Then the icons, the switch
     * button, the stored host and focus values and hand-free output are refreshed.
     */
    @Override
    public void onPublishLocalResult(boolean result) {
        if(!RequestPermissions.isRecordAudioPermisRefused()
                &&!RequestPermissions.isRecordAudioPermisNoAsk()){
            isOpenMic = meeting.mAudio.isOpenMicrophone();
        }
        if(!RequestPermissions.isCameraPermisRefused()
                &&!RequestPermissions.isCameraPermisNoAsk()) {
            isOpenCamera = meeting.mVideo.ispublishedLocalCamera();
        }
        ivMicrophone.setBackgroundResource(isOpenMic ?
                R.drawable.img_open_microphone : R.drawable.img_close_microphone);
        ivCamera.setBackgroundResource(isOpenCamera? R.drawable.img_open_camera
                :R.drawable.img_close_camera);
        ivSwitchCamera.setVisibility(isOpenCamera ? View.VISIBLE:View.GONE);

        N2MSetting.getInstance().setLastHost(meeting.room.getAppData(AppDataUtil.MEETING_HOST));
        N2MSetting.getInstance().setLastFocusVideoUserId(meeting.room.getAppData(AppDataUtil.MEETING_FOCUS_VIDEO));

        meeting.mAudio.setHandFree(true);
    }

    /**
     * The pair behind the three-second auto-hide after a whiteboard tap; a cancelled
     * java.util.Timer cannot schedule again, so a new pair is built each time.
     */
    private Timer RxBusTimer = null;
    private MyTimerTask task = null;

    /**
     * Subscribes to every RxBusMsgObj on the bus and handles the whiteboard zoom, tap and
     * scroll-lock events, plus connection status while the screen is on top.
     */
    private void RxBusMesHandlerInit() {
        isMeetingActivityWorkOnTop = true;
        disposable = RxBus.getInstance().toObservable(RxBusMsgObj.class)
                .subscribe(new Consumer<RxBusMsgObj>() {
                    @Override
                    public void accept(RxBusMsgObj msgObj) {
                        switch (msgObj.getMsgTag()) {

                            /**
                             * 白板推拽
                             */
                            case Meeting_Whiteboard_onStartZoomOperation:
                                // Paging is locked during a zoom only on the speaker page while a
                                // whiteboard is shared, so the zoom gesture is not taken as a
                                // swipe.
                                if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1 && meeting.mWhiteboard.hasWhiteboardShared()) {
                                    viewPager.setNoScroll(true);
                                } else {
                                    viewPager.setNoScroll(false);
                                }
                                break;

                            case Meeting_Whiteboard_onSingleClick:
                                Log.i(TAG, "MeetingActivity.RxBusMesHandlerInit() -> onSingleClick");
                                // A tap toggles the toolbars. Hiding cancels any pending timer;
                                // showing replaces the old timer and task and schedules a new hide
                                // 3000 ms later.
                                if (llBottomTool.getVisibility() == View.VISIBLE) {
                                    /**取消定时*/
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

                                    //设置定时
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

                            case Meeting_Whiteboard_onStopZoomOperation:
                                viewPager.setNoScroll(false);
                                Log.i(TAG, "MeetingActivity.RxBusMesHandlerInit() -> onStopZoomOperation");
                                break;

                            case Meeting_Whiteboard_setNoScrollViewPager:
                                // Off the speaker page paging is always allowed; on it, the
                                // meeting decides through isNoScroll2Whiteboard.
                                if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1) {
                                    if (meeting.isNoScroll2Whiteboard()) {
                                        viewPager.setNoScroll(true);
                                    } else {
                                        viewPager.setNoScroll(false);
                                    }
                                } else {
                                    viewPager.setNoScroll(false);
                                }
                                break;

                            // Handles the same three statuses as OnConnectionStatus when they
                            // arrive over the bus, but only while this screen is on top, and the
                            // scroll lock on reconnect follows isNoScroll2Whiteboard.
                            case Meeting_OnConnectionStatus:
                                if (!isMeetingActivityWorkOnTop) {
                                    return;
                                }
                                /************************连接房间后消息回调************************/
                                Log.i(TAG, "MeetingActivity -> RxBusMesHandlerInit()");
                                Object objBody = msgObj.getMsgBody();

                                if (objBody instanceof Room.ConnectionStatus) {
                                    Room.ConnectionStatus status = (Room.ConnectionStatus) objBody;
                                    if (Room.ConnectionStatus.connecting == status) {
                                        if (!LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.showWaitDialog(MeetingActivity.this,
                                                    MeetingActivity.this.getResources().getString(R.string.reconnecting), 40 * 1000);
                                        }

                                    } else if (Room.ConnectionStatus.connected == status) {
                                        if (LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.dismissDialog();
                                        }
                                        SToast.shortToast(MeetingActivity.this, R.string.reconnect_success);
                                        if (meeting.mWhiteboard.hasLocalWhiteboardShared()) {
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
                                    } else if (Room.ConnectionStatus.connectFailed == status) {
                                        if (LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.dismissDialog();
                                        }
                                        SToast.shortToast(MeetingActivity.this, R.string.reconnect_failed);
                                        meeting.leaveOrClose(true);
                                        finish();

                                    }
                                }
                                break;
                        }
                    }
                });


    }

    /**
     * Runs on the Timer thread, so it only checks visibility and posts to hideBottomToolHandler,
     * which hides the toolbars on its own thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (llBottomTool.getVisibility() == View.VISIBLE) {
                hideBottomToolHandler.sendEmptyMessage(0);
            }
        }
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
     * create or close whiteboard init
     *
     * @param create
     */
    private void createOrCloseWhiteboardViewInit(boolean create) {
        if (create) {
            llIndicator.setVisibility(View.GONE);
            rlTopTool.setVisibility(View.GONE);

            //白板页时禁止手动滑屏
            if (viewPager.getCurrentItem() == phoneMeetBasepageNum - 1) {
                viewPager.setNoScroll(true);
            } else {
                meeting.mWhiteboard.getWhiteboardView().toolView.setVisibility(View.VISIBLE);
                meeting.mWhiteboard.getWhiteboardView().toolView.ll_draw_tool.setVisibility(View.GONE);
                meeting.mWhiteboard.getWhiteboardView().toolView.rb_draw_tool.setChecked(false);
                viewPager.setNoScroll(false);
            }
            //full screen while the whiteboard is shown
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            llIndicator.setVisibility(View.VISIBLE);
            rlTopTool.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(false);
            //exit full screen shows status bar .
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * The departure reaches the whiteboard only when it exists and is visible.
     */
    @Override
    public void onUserLeave(User mUser) {
        if (meeting.mWhiteboard == null) return;
        if (!meeting.mWhiteboard.isVisible()) return;
        meeting.mWhiteboard.onUserLeave(mUser);
    }

    /**
     * The title shows the room id from the callback, formatted by roomIdInsert_; a status of 0
     * means no error, and any other value is shown in a toast with its code.
     */
    @Override
    public void onSipInviteStatus(String roomId, int status) {

        String formatTitle = StringUtils.roomIdInsert_(roomId);
        tvToolTitle.setText(formatTitle);
        if (status != 0) {
            Toast.makeText(this, "加入SIP房间失败，errorCode=" + status, Toast.LENGTH_LONG).show();
        }
    }
}
