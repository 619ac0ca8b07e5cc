/*
 * Runs the TV-mode meeting screen. It joins a room through the shared Meeting instance, shows
 * either a speaker or a gallery fragment in R.id.ll_fragment, and lets the remote control drive
 * the screen through its menu, arrow and volume keys. Meeting calls back into the activity with
 * tool state, gallery page changes, connection status, chat messages and publish results. The
 * activity in turn calls Meeting to toggle the microphone and camera, claim host, and leave or
 * close. Views and fragments are built only when onCreate finds the meeting's audio and video
 * objects present. When the local user owns the meeting, a delayed handler message 1000 writes
 * that user as host into the room's app data.
 */
package cn.velvanex.meeting.meeting.modelTV;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.RxBusMsgObj;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.chats.ChatActivity;
import cn.velvanex.meeting.meeting.users.UsersActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.STBStartActivity;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.CpuMonitor;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.NetWorkStateUtils;
import cn.velvanex.meeting.util.RxBus;
import cn.velvanex.meeting.util.Sampler;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.util.TimerUtils;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc ${"电视模式会议界面"}.<br/>
 */
public class TVMeetingActivity extends FragmentActivity implements View.OnClickListener,
        Meeting.MeetListener, Meeting.MeetStatusListener, Meeting.MeetChatListener,
        Meeting.IOnUserLeaveNotifyMeeting, Sampler.CPU_MEM_Info_Notify, Meeting.PublishLocalResult,
        Meeting.IOutgoingInviteStatusListener {
    private final static String TAG = "TVMeetingActivity";
    private LinearLayout llBottomTool, llMicrophone; // 底部工具条
    private RelativeLayout rlTopTool; // 上部工具条
    private ImageView ivSwitchMode, ivMicrophone, ivCamera, ivRoomLock, ivRoomPsd;
    private LinearLayout llUsers, llCamera, llMore, llChat, llSwitchMode;

    private TextView tvLeave, tvMsgCount, tvToolTitle;
    private TextView tvTime, tvNetwork, cpuMem;
    /**
     * Set once in onCreate from the Meeting singleton; nearly every later handler dereferences it
     * and its room, mAudio and mVideo members.
     */
    public Meeting meeting;
    /**
     * Holds the speaker and gallery fragments by position. initFragment inserts a new pair at
     * positions 0 and 1 each time it runs, so get(0) and get(1) always return the most recently
     * built pair.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Used both as the position in fragments and as the mode value kept in fragmentIndex;
     * GALLERY_FRAGMENT_INDEX is 1.
     */
    private static int SPEAKER_FRAGMENT_INDEX = 0; // 演讲者模式
    private static int GALLERY_FRAGMENT_INDEX = 1; // 画廊模式
    private GalleryTVFragment galleryTVFragment;
    private SpeakerTVFragment speakerTVFragment;
    /**
     * Toggled by the menu key. False hides both toolbars, so the arrow keys move focus inside the
     * video area instead of along the toolbar.
     */
    public boolean isShowTools = true; // 是否显示工具条
    /**
     * The initial microphone and camera wishes come from intent extras and are replaced by the
     * actually published state in onPublishLocalResult. isHostControl is read from settings once,
     * in onCreate.
     */
    private boolean isOpenMic, isOpenCamera, isHostControl, isOutGoingDevice; // 当前是否打开麦克风、摄像头
    private boolean isMuteAudioAll = false; // 此用户离开房间后重新进入房间，在入会的时候状态需要跟随房间状态一致
    private boolean isForbiddenCamera = false; // 此用户离开房间后重新进入房间，在入会的时候状态需要跟随房间状态一致
    private AudioManager audioManager;
    /**
     * Set in onPause so the next onResume redraws the video layout exactly once and then clears
     * it.
     */
    private boolean isRefresh = false;
    private boolean is_lock = false, is_psd = false;
    private TimerUtils mTimerUtils; // 时间
    private NetWorkStateUtils netWorkStateUtils;
    /**
     * Unread chat count shown in the badge. showCount reloads it from settings, and each incoming
     * message increments it and saves it back.
     */
    public int count = 0;
    private Disposable disposable;
    private String roomId;
    /**
     * Starts in speaker mode. The switch-mode button flips it, and publishScreen and
     * changedGalleryPages force it back to speaker.
     */
    private int fragmentIndex = SPEAKER_FRAGMENT_INDEX; // 默认fragment
    /**
     * Message 1000 makes the local user host: it writes the user id as MEETING_HOST into room app
     * data, records it as last host, starts audio level monitoring if it is not running, shows a
     * toast and redraws. It is posted with a 1000 ms delay from onPublishLocalResult and on
     * reconnect, and only for the user's own meeting. onDestroy removes any pending message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                meeting.room.updateAppData(AppDataUtil.MEETING_HOST, N2MSetting.getInstance().getKeyUserId());
                N2MSetting.getInstance().setLastHost(N2MSetting.getInstance().getKeyUserId());
                if (!meeting.mAudio.ismonitorAudioLevel()) {
                    meeting.mAudio.monitorAudioLevel();
                }
                SToast.shortToast(TVMeetingActivity.this, R.string.tip_you_host);
                meeting.updateView();
            }
        }
    };

    /**
     * 视频切换监听，刷新ui
     */
    @Override
    public void changedGalleryPages(int size, int pagePosition) {
        // size acts as a direction. 1 adds a gallery page at pagePosition and records pager
        // position 0. -1 removes a page and records pager position 1. Any other value changes
        // nothing, and nothing happens before the gallery fragment exists.
        if (galleryTVFragment != null) {
            if (size == 1) {
                N2MSetting.getInstance().setPagerPosition(0);
                galleryTVFragment.addItemView(pagePosition);
            } else if (size == -1) {
                N2MSetting.getInstance().setPagerPosition(1);
                // A null page list also takes the removal path. Only a gallery holding exactly one
                // page falls back to speaker mode, which rebuilds both fragments.
                if (galleryTVFragment.fragments == null || galleryTVFragment.fragments.size() != 1) {
                    galleryTVFragment.removeItemView(pagePosition);
                } else {
                    if (speakerTVFragment != null) {
                        fragmentIndex = SPEAKER_FRAGMENT_INDEX;
                        changeFragmentData(fragmentIndex);
                    }
                }
            }
        }
    }

    @Override
    public void dbClickView(String userId) {
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adapt_tv_layout);
        Intent intent = getIntent();
        // The extras default to microphone on, camera on and no outgoing device when the starting
        // screen omits them.
        roomId = intent.getStringExtra("roomId");
        isOpenMic = intent.getBooleanExtra("isOpenMic", true);
        isOpenCamera = intent.getBooleanExtra("isOpenCamera", true);
        isOutGoingDevice = intent.getBooleanExtra("isOutGoingDevice", false);
        isHostControl = N2MSetting.getInstance().getHostControl();
        // initRoom returns the shared Meeting bound to roomId. A failed join closes this screen; a
        // successful join registers this activity for outgoing SIP invite status.
        meeting = Meeting.getInstance().initRoom(roomId, this)
                .setJoinRoomListener(new Meeting.IJoinRoomListener() {
                    @Override
                    public void onSuccess(Meeting meeting) {
                        // 设置外部设备邀请回调
                        meeting.setSipInviteNotify(TVMeetingActivity.this);
                    }

                    @Override
                    public void onError(Meeting meeting) {
                        finish();
                    }
                });
        // 设置发布本地音视频回调
        meeting.setPublishLocalResult(this);
        if (meeting != null) {
            if (meeting.mAudio == null || meeting.mVideo == null) {
                return;// 音视频为空时不初始化界面
            }
            // Order matters. initView must run first because showTime, initToolState and the
            // fragments write into its views. initToolState may open the microphone and publish
            // the camera before any fragment is shown.
            initView();
            showTime();
            initToolState();
            initFragment();
            // changeFragmentData builds a fresh fragment pair itself and then shows the one for
            // fragmentIndex, which is speaker at start.
            changeFragmentData(fragmentIndex);
            RxBusMesHandlerInit();
            // 兼容电视音量键调整音量和发布音频的操作
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The CPU/memory overlay appears only when enabled in settings. Otherwise its text
            // view is hidden and no sampler is started.
            if (N2MSetting.getInstance().getShowCpuMonitor()) {
                initCpuMonitor();
            } else {
                cpuMem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化CPU状态监控
     */
    private void initCpuMonitor() {
        // Sampler reports back through update() on this activity. CpuMonitor is created only where
        // isSupported() allows, and onStart and onStop resume and pause it when it exists.
        cpuMem.setVisibility(View.VISIBLE);
        Sampler.getInstance().init(this, 100L);
        Sampler.getInstance().start();
        Sampler.setNotify(this);

        if (CpuMonitor.isSupported())
            cpuMonitor = new CpuMonitor(this);
    }


    private CpuMonitor cpuMonitor;
    /**
     * Created on the UI thread together with the activity, so handleMessage sets the overlay text
     * on that thread whichever thread calls update().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cpuMem.setText((CharSequence) msg.obj);
        }
    };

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

    @Override
    public void update(String cpu_mem, String thermal) {
        // 不支持CPU监控时cpuMonitor为空
        String cpuStr = cpuMonitor != null ? " All(cur/ave): "
                + cpuMonitor.getCpuUsageCurrent() + "/" + cpuMonitor.getCpuUsageAverage() + " - " : " - ";
        Message msg = Message.obtain();
        msg.obj = cpu_mem + cpuStr + thermal;
        handler.sendMessage(msg);
    }

    /**
     * 加入房间用时，网络状态监听
     */
    private void showTime() {
        // The elapsed-time display is optional, while the network state display is always set up
        // with tvNetwork as its target.
        if (N2MSetting.getInstance().getShowTime()) {
            mTimerUtils = new TimerUtils(tvTime);
            mTimerUtils.updateTimer();
        }
        netWorkStateUtils = new NetWorkStateUtils(tvNetwork, meeting, null);
        netWorkStateUtils.updateNetWorkState();
    }

    private void initView() {
        rlTopTool = findViewById(R.id.rl_top_tool);
        llBottomTool = findViewById(R.id.ll_bottom_tool);
        ivMicrophone = findViewById(R.id.iv_microphone);
        ivCamera = findViewById(R.id.iv_camera);
        tvLeave = findViewById(R.id.tv_leave);
        tvToolTitle = findViewById(R.id.tv_tooltitle);
        tvTime = findViewById(R.id.tv_time);
        tvNetwork = findViewById(R.id.tv_network);
        llMicrophone = findViewById(R.id.ll_microphone);
        llUsers = findViewById(R.id.ll_users);
        llCamera = findViewById(R.id.ll_camera);
        llMore = findViewById(R.id.ll_more);
        llChat = findViewById(R.id.ll_chat);
        llSwitchMode = findViewById(R.id.ll_switch_mode);
        tvMsgCount = findViewById(R.id.tv_msg_count);
        ivSwitchMode = findViewById(R.id.iv_switch_mode);
        ivRoomLock = findViewById(R.id.iv_room_lock);
        ivRoomPsd = findViewById(R.id.iv_room_psd);
        cpuMem = findViewById(R.id.tv_CPU_MEM);
        llMicrophone.setOnClickListener(this);
        llUsers.setOnClickListener(this);
        llCamera.setOnClickListener(this);
        llMore.setOnClickListener(this);
        tvLeave.setOnClickListener(this);
        llChat.setOnClickListener(this);
        llSwitchMode.setOnClickListener(this);
        // Initial remote-control focus goes to the switch-mode button.
        llSwitchMode.requestFocus();
        // Under host control the toolbars start hidden. Inside this branch isHostControl is true,
        // so the no-switch icon is always chosen.
        if (isHostControl) {
            ivSwitchMode.setBackgroundResource(isHostControl ? R.drawable.img_no_switch_mode
                    : R.drawable.img_switch_mode);
            rlTopTool.setVisibility(View.GONE);
            llBottomTool.setVisibility(View.GONE);
            isShowTools = false;
        }
    }

    private void initToolState() {
        tvLeave.setText(R.string.leaveRoomStr);
        // The lock and password badges follow the values stored in settings when this screen
        // opens.
        is_lock = N2MSetting.getInstance().IsRoomLock();
        is_psd = N2MSetting.getInstance().IsRoomPsd();
        ivRoomPsd.setVisibility(is_psd ? View.VISIBLE : View.GONE);
        ivRoomLock.setVisibility(is_lock ? View.VISIBLE : View.GONE);
        tvToolTitle.setText(roomId);
        if (meeting != null) {
            if (meeting.room != null) {
                // 设置此用户是否禁用音频
                String muteAudioAll = meeting.room.getAppData(AppDataUtil.MEETING_MUTE_AUDIO_All);
                // An empty or missing value keeps the default of false.
                if (StringUtils.isNotEmpty(muteAudioAll)) {
                    isMuteAudioAll = muteAudioAll.equals("true");
                }
                // 设置此用户是否禁用视频
                String forbiddenCamera = meeting.room.getAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL);
                if (StringUtils.isNotEmpty(forbiddenCamera)) {
                    isForbiddenCamera = forbiddenCamera.equals("true");
                }
                // 若打开麦克风，设置用户麦克风状态
                if (isOpenMic) {
                    // 主持人控制和禁止音频全体时候入会默认是关闭语音的
                    if (isHostControl && !meeting.isMyMeeting()) {
                        SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
                    } else if (!isMuteAudioAll || meeting.isMyMeeting()) {
                        meeting.mAudio.openMicrophone();
                    }
                }
                // 若打开摄像头，设置用户摄像头状态
                if (isOpenCamera) {
                    // Same rule as for the microphone, using the forbid-camera flag and the camera
                    // type saved in settings.
                    if (isHostControl && !meeting.isMyMeeting()) {
                        SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
                    } else if (!isForbiddenCamera || meeting.isMyMeeting()) {
                        meeting.mVideo.publishLocalCamera(N2MSetting.getInstance()
                                .getCurrCameraType());
                    }
                }
                // Saved so onClick keeps applying the room-wide mute and camera bans after entry.
                N2MSetting.getInstance().setLastMuteAudioAll(isMuteAudioAll);
                N2MSetting.getInstance().setLastForbiddenCameraAll(isForbiddenCamera);
            }
        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // Builds a new speaker and gallery fragment on every call, and the gallery receives
        // mHandler. Inserting at fixed positions pushes any earlier pair behind the new one.
        speakerTVFragment = new SpeakerTVFragment(meeting);
        fragments.add(SPEAKER_FRAGMENT_INDEX, speakerTVFragment);
        galleryTVFragment = new GalleryTVFragment(meeting, mHandler);
        fragments.add(GALLERY_FRAGMENT_INDEX, galleryTVFragment);
    }


    /**
     * 点击联系人处刷新Fragment
     */
    public void changeFragmentData(int index) {
        // 弹出所有的fragment
        while (getSupportFragmentManager().popBackStackImmediate()) {
            // Each popBackStackImmediate in the loop condition pops one entry synchronously, and
            // this call queues one more asynchronous pop. The loop ends when the immediate pop
            // finds nothing left.
            getSupportFragmentManager().popBackStack();
        }
        // Rebuilding means the container is always replaced with new instances, with index 0 for
        // speaker and 1 for gallery.
        initFragment();
        Fragment fragment = fragments.get(index);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ll_fragment, fragment);
        // commit is asynchronous, so the fragment attaches on a later main-thread pass.
        ft.commit();

    }

    /**
     * 显示聊天消息
     */
    private void showCount() {
        // 收到新消息，点击聊天时，清空消息
        count = N2MSetting.getInstance().getMsgCount();
        // Badge rule: zero or less hides it; 1 to 99 shows the number at text size 11; anything
        // above 99, for example 150, shows "99+" at size 8.
        if (count > 0) {
            tvMsgCount.setVisibility(View.VISIBLE);
            if (count <= 99) {
                tvMsgCount.setText(count + "");
                tvMsgCount.setTextSize(11);
            } else if (count > 99) {
                tvMsgCount.setText("99+");
                tvMsgCount.setTextSize(8);
            }
        } else {
            tvMsgCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRefresh = true;
    }

    @Override
    protected void onResume() {
        if (meeting == null) {
            return;
        }
        super.onResume();
        // The views exist only when onCreate found the meeting's audio and video.
        if (meeting != null && tvMsgCount != null) {
            // Registering again on each resume makes this activity the receiver of Meeting's view,
            // status and chat callbacks whenever it is in front.
            meeting.setListener(TVMeetingActivity.this);
            meeting.setMeetStatusListener(TVMeetingActivity.this);
            meeting.setMeetChatListener(TVMeetingActivity.this);
            if (isRefresh) {
                meeting.updateView();
                isRefresh = false;
            }
            // Reloads the badge from the count saved in settings.
            showCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unread count does not carry over past this screen.
        N2MSetting.getInstance().setMsgCount(0);
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }
        if (netWorkStateUtils != null) {
            netWorkStateUtils.clearNetWorkState();
        }
        // Ends the RxBus connection-status subscription so it no longer reaches this activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (mTimerUtils != null) {
            mTimerUtils.clearTimer();
        }
        // Drops any pending host-claim message 1000.
        mHandler.removeCallbacksAndMessages(null);
        Sampler.setNotify(null);
        Sampler.getInstance().stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_microphone:
                // Under host control only the host may toggle the microphone.
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
                    return;
                }
                boolean isOpenMic = meeting.mAudio.isOpenMicrophone();
                // With room-wide mute set, a non-host may still turn an open microphone off, but
                // not turn a closed one on.
                if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastMuteAudioAll()) {
                    if (!isOpenMic) {
                        SToast.shortToast(this, R.string.tip_mute_all);
                        break;
                    }
                }
                // The icon follows the state returned by openCloseLocalMicrophone, not the value
                // read above.
                isOpenMic = meeting.openCloseLocalMicrophone();
                ivMicrophone.setBackgroundResource(isOpenMic ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
                break;
            case R.id.ll_users:
                // 用户列表
                Intent listIntent = new Intent(this, UsersActivity.class);
                listIntent.putExtra("roomId", roomId);
                startActivity(listIntent);
                break;
            case R.id.ll_camera:
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
                    return;
                }
                boolean ispublishedLocalCamera = meeting.mVideo.ispublishedLocalCamera();
                // Same rule as the microphone: with the room-wide camera ban, a non-host can stop
                // publishing but cannot start.
                if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastForbiddenCameraAll()) {
                    if (!ispublishedLocalCamera) {
                        SToast.shortToast(this, R.string.tip_forbiddenCamera_all);
                        break;
                    }
                }
                // 打开关闭摄像头
                boolean isOpenCamera = meeting.openCloseLocalCamera();
                ivCamera.setBackgroundResource(isOpenCamera ? R.drawable.img_open_camera : R.drawable.img_close_camera);
                break;
            case R.id.ll_more:
                // 视频信息
                boolean isShowVideoInfo = meeting.isShowVideoInfo();
                boolean showSmallView = N2MSetting.getInstance().getShowSmallView();
                // Hands-up entries are offered unless the meeting is in TV speaker mode.
                boolean showHandsUp = meeting == null || meeting.selectMode != Meeting.SelectMode.TVSpeakerMode ? true : false;
                // 举手功能
                boolean isHandsUp = UsersActivity.isHandUp(meeting, meeting.mUserManager.getSelfUserId());
                boolean isHost = meeting.IamTheHost();
                boolean isMyMeet = meeting.isMyMeeting();
                N2MDialog.toolMoreDialog(this, isHost, isMyMeet, isShowVideoInfo, showSmallView, showHandsUp, isHandsUp, 0, new N2MDialog.MoreCallBack() {
                    @Override
                    public boolean OnMoreCallBack(N2MDialog.MoreFunction function, boolean isShow) {
                        if (function == N2MDialog.MoreFunction.SHOW_INFO) {
                            // Showing video info also turns on room statistics and the network
                            // view's info display.
                            meeting.setShowVideoInfo(isShow);
                            netWorkStateUtils.setShowShowInfo(isShow);
                            meeting.room.enableStats(isShow);
                        } else if (function == N2MDialog.MoreFunction.SHOW_SMALL_VIEW) {
                            N2MSetting.getInstance().setShowSmallView(isShow);
                            showOrHintSmallView(isShow);
                        } else if (function == N2MDialog.MoreFunction.ALL_HANDS_DOWN) {
                            meeting.allHandsDown(); // 全部手放下
                        } else if (function == N2MDialog.MoreFunction.HANDS_UP) {
                            meeting.handUpByMySelf(); // 手动 开启 举手
                        } else if (function == N2MDialog.MoreFunction.HANDS_DOWN) {
                            meeting.handDownByMySelf(); // 手动 关闭 举手
                        } else if (function == N2MDialog.MoreFunction.IS_LOCK) { // 锁定房间
                            // Lock state is shown locally, saved to settings and published as room
                            // app data. The server request runs on a new thread and is sent only
                            // for the user's own meeting.
                            ivRoomLock.setVisibility(isShow ? View.VISIBLE : View.GONE);
                            N2MSetting.getInstance().setIsRoomLock(isShow);
                            meeting.room.updateAppData(AppDataUtil.MEETING_LOCK, String.valueOf(isShow));
                            new Thread(new Runnable() {//锁定房间的后台请求在子线程中执行
                                @Override
                                public void run() {
                                    if (isMyMeet) {
                                        HttpsUtil.setRoomLock(N2MSetting.getInstance().getKeySessionId(), roomId, isShow);
                                    }
                                }
                            }).start();
                        }
                        return false;
                    }
                });
                break;
            case R.id.ll_chat:
                //聊天室
                Intent intent = new Intent(TVMeetingActivity.this, ChatActivity.class);
                intent.putExtra("receiveUserId", "");
                startActivity(intent);
                break;
            case R.id.tv_leave:
                onLeaveOrCloseMeet();
                break;
            case R.id.ll_switch_mode:
                // Under host control, mode switching is refused entirely.
                if (isHostControl) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.host_control_switch_mode_tip);
                    return;
                }
                // The index flips on every press. The fragment is replaced only when there is at
                // least one participant.
                if (fragmentIndex == SPEAKER_FRAGMENT_INDEX) {
                    fragmentIndex = GALLERY_FRAGMENT_INDEX;
                } else {
                    fragmentIndex = SPEAKER_FRAGMENT_INDEX;
                }
                if (meeting.mUserManager.getParticipantsCount() > 0) {
                    changeFragmentData(fragmentIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏智能模式的小屏的主持人，共享，本地视频
     */
    private void showOrHintSmallView(boolean isShow) {
        // Showing redraws through meeting.updateView, then adds every view of t3VideoViewList to
        // rlSmallViews and makes llTopT3views visible. Nothing happens when that list is null or
        // empty. Hiding removes all small views and hides that row.
        if (speakerTVFragment != null) {
            if (isShow) {
                if (speakerTVFragment.t3VideoViewList != null && speakerTVFragment.t3VideoViewList.size() > 0) {
                    meeting.updateView();
                    for (int i = 0; i < speakerTVFragment.t3VideoViewList.size(); i++) {
                        speakerTVFragment.rlSmallViews.addView(speakerTVFragment.t3VideoViewList.get(i));
                        speakerTVFragment.llTopT3views.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (speakerTVFragment != null && speakerTVFragment.rlSmallViews != null) {
                    speakerTVFragment.rlSmallViews.removeAllViews();
                    speakerTVFragment.llTopT3views.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 处理遥控器按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key still goes on to super.onKeyDown, so even the keys handled here are not
        // consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                isShowTools = !isShowTools;
                showOrHideTools();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only on devices that N2MApplication flags. The music stream level curr is
                // compared with getMaxValuem: when curr * 15 is at most that value the speaker is
                // muted, otherwise it is unmuted and the voice-call stream is set to curr.
                // Example: curr 2 with a limit of 30 gives 30 <= 30, so the speaker is muted.
                if (N2MApplication.isXiaomiTV()) {
                    int curr = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if ((curr * 15) <= N2MApplication.getMaxValuem()) {
                        if (!meeting.mAudio.ismuteSpeaker()) {
                            meeting.mAudio.muteSpeaker();
                        }
                    } else {
                        if (meeting.mAudio.ismuteSpeaker()) {
                            meeting.mAudio.unmuteSpeaker();
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curr, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Arrow keys act only while the toolbars are hidden. When a gallery pager exists,
                // focus moves to it. Otherwise, pressing left while the first small view has focus
                // asks Meeting to show the small views on the left.
                if (!isShowTools) {
                    if (galleryTVFragment != null && galleryTVFragment.viewPager != null) {
                        if (!galleryTVFragment.viewPager.hasFocus()) {
                            galleryTVFragment.viewPager.requestFocus();
                        }
                    } else {
                        if (speakerTVFragment.t3VideoViewList.get(0).hasFocus()) {
                            meeting.showTVHintLeftSmallView();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isShowTools) {
                    if (galleryTVFragment != null && galleryTVFragment.viewPager != null) {
                        if (!galleryTVFragment.viewPager.hasFocus()) {
                            galleryTVFragment.viewPager.requestFocus();
                        }
                    } else {
                        // The last small view is at SPEAKER_TV_MODE_SMALLVIEW_COUNT - 1. Pressing
                        // right while it has focus asks Meeting to show the views on the right.
                        if (speakerTVFragment.t3VideoViewList.get(Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT - 1).hasFocus()) {
                            meeting.showTVHintRightSmallView();
                        }
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 本地设备发布音频视频回调
     */
    @Override
    public void onPublishLocalResult(boolean isPublishedLocalAudio) {
        // The icons follow the actually published state rather than the intent extras, because
        // initToolState may have skipped opening due to host control or room bans.
        isOpenMic = meeting.mAudio.isOpenMicrophone();
        isOpenCamera = meeting.mVideo.ispublishedLocalCamera();
        ivMicrophone.setBackgroundResource(isOpenMic ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
        ivCamera.setBackgroundResource(isOpenCamera ? R.drawable.img_open_camera : R.drawable.img_close_camera);
        // Caches the room's current host and focus-video user in settings.
        N2MSetting.getInstance().setLastHost(meeting.room.getAppData(AppDataUtil.MEETING_HOST));
        N2MSetting.getInstance().setLastFocusVideoUserId(meeting.room.getAppData(AppDataUtil.MEETING_FOCUS_VIDEO));
        // The owner reclaims host one second later through mHandler message 1000.
        if (meeting.isMyMeeting()) {
            mHandler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same leave/close confirmation as the leave button.
        onLeaveOrCloseMeet();
    }

    /**
     * 显示或隐藏工具条
     */
    public void showOrHideTools() {
        // When hiding, focus moves into the content so the arrow keys keep working. In speaker
        // mode it goes to the first small view, if that row is visible; otherwise it goes to the
        // gallery pager.
        if (isShowTools) {
            rlTopTool.setVisibility(View.VISIBLE);
            llBottomTool.setVisibility(View.VISIBLE);
            llSwitchMode.requestFocus();
        } else {
            rlTopTool.setVisibility(View.GONE);
            llBottomTool.setVisibility(View.GONE);
            if (fragmentIndex == SPEAKER_FRAGMENT_INDEX) {
                if (speakerTVFragment != null && speakerTVFragment.llTopT3views.getVisibility() == View.VISIBLE) {
                    speakerTVFragment.t3VideoViewList.get(0).requestFocus();
                }
            } else {
                if (galleryTVFragment != null && galleryTVFragment.viewPager != null) {
                    galleryTVFragment.viewPager.requestFocus();
                }
            }
        }
    }

    private void onLeaveOrCloseMeet() {
        // Without a room, only the plain leave dialog is offered.
        if (meeting.room == null) {
            showLeaveDialog();
            return;
        }
        String keyUserId = N2MSetting.getInstance().getKeyUserId();
        // Host status comes from the room's MEETING_HOST app data, not from meeting ownership.
        // Only the host is offered the choice to close the meeting.
        if (keyUserId.equals(meeting.room.getAppData(AppDataUtil.MEETING_HOST))) {
            showLeaveAndCloseRoom();
        } else {
            showLeaveDialog();
        }
    }

    private void showLeaveDialog() {//如果当前的用户不是主持人的情况下执行这个方法
        N2MDialog.selectDialogCancelable(this, getResources().getString(R.string.exit_tip),
                "", new N2MDialog.MCallBack() {
                    @Override
                    public boolean OnCallBackBoolean(Boolean isSure) {
                        if (isSure) { // 确定退出
                            if (mTimerUtils != null) {
                                mTimerUtils.clearTimer();
                            }
                            // leaveOrClose(true) is the leave path; the host's close path passes
                            // false.
                            meeting.leaveOrClose(true);
                            // Resets the start screen's shared device_status field before this
                            // screen finishes.
                            STBStartActivity.device_status = 0;
                            finish();
                        }
                        return false;
                    }
                });
    }


    private void showLeaveAndCloseRoom() {//如果当前用户是主持人的情况下执行这个方法
        // The host dialog returns "closeMeet" or "leaveMeet". Closing asks for a second
        // confirmation and leaving does not. Both stop the timer and audio level monitoring before
        // calling leaveOrClose, and any other string does nothing.
        N2MDialog.LeaveAndCloseRoom(this, new N2MDialog.SCallBack() {
            @Override
            public boolean OnCallBackStr(String messageStr) {
                String message;
                // 关闭房间
                switch (messageStr) {
                    case "closeMeet":
                        message = getResources().getString(R.string.close_meet_tip);
                        N2MDialog.selectDialogCancelable(TVMeetingActivity.this, getResources().getString(R.string.close_meet),
                                message, new N2MDialog.MCallBack() {
                                    @Override
                                    public boolean OnCallBackBoolean(Boolean isSure) {
                                        if (isSure) { // 确定退出
                                            if (mTimerUtils != null) {
                                                mTimerUtils.clearTimer();
                                            }
                                            if (meeting.mAudio.ismonitorAudioLevel()) {
                                                meeting.mAudio.unmonitorAudioLevel();
                                            }
                                            meeting.leaveOrClose(false);
                                            STBStartActivity.device_status = 0;
                                            finish();
                                        }
                                        return false;
                                    }
                                });
                        break;
                    // 离开房间
                    case "leaveMeet"://当前的用户是主持人，选择离开房间，
                        if (mTimerUtils != null) {
                            mTimerUtils.clearTimer();
                        }
                        if (meeting.mAudio.ismonitorAudioLevel()) {
                            // 停止监听音量
                            meeting.mAudio.unmonitorAudioLevel();
                        }
                        meeting.leaveOrClose(true);
                        STBStartActivity.device_status = 0;
                        finish();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 更新用户状态
     */
    @Override
    public void setToolsState(String pane, boolean isOpen) {
        // Meeting reports tool state by pane name, and unknown names are ignored.
        switch (pane) {
            case "Microphone": //麦克风 开关状态
                ivMicrophone.setBackgroundResource(isOpen ? R.drawable.img_open_microphone : R.drawable.img_close_microphone);
                break;
            case "Camera": //摄像头 开关状态
                ivCamera.setBackgroundResource(isOpen ? R.drawable.img_open_camera : R.drawable.img_close_camera);
                break;
            case "meeting_lock": //房间锁定状态
                ivRoomLock.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * 离开房间，UI显示
     */
    @Override
    public void leaveMeet(int leaveType) {
        // Resets device_status, stops audio level monitoring and leaves the room directly. A
        // leaveType of 804 restarts STBStartActivity as a new task that clears this one; any other
        // type just finishes.
        STBStartActivity.device_status = 0;
        if (meeting.mAudio.ismonitorAudioLevel()) {
            meeting.mAudio.unmonitorAudioLevel();
        }
        meeting.room.leave(0);
        if (leaveType == 804) {
            startActivity(new Intent(TVMeetingActivity.this, STBStartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            finish();
        }
    }

    /**
     * 房间连接状态改变
     */
    @Override
    public void OnConnectionStatus(Room.ConnectionStatus status) {
        // Connecting shows a reconnect wait dialog, with 40 * 1000 = 40000 passed as its duration,
        // unless one is already shown. Connected dismisses it and then either reclaims host after
        // 1000 ms for the user's own meeting or just redraws. connectFailed leaves the room and
        // finishes.
        if (Room.ConnectionStatus.connecting == status) {
            if (!LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.showWaitDialog(TVMeetingActivity.this, getResources().getString(R.string.reconnecting), (long) (40 * 1000));
            }
        } else if (Room.ConnectionStatus.connected == status) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_success);
            if (meeting.isMyMeeting()) {
                mHandler.sendEmptyMessageDelayed(1000, 1000);
            } else {
                meeting.updateView();
            }
        } else if (Room.ConnectionStatus.connectFailed == status) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_failed);
            meeting.room.leave(0);
            finish();
        }
    }


    private void RxBusMesHandlerInit() {
        // Subscribes to every RxBusMsgObj on the bus but acts only on Meeting_OnConnectionStatus
        // messages whose body is a Room.ConnectionStatus. Such messages get the same three
        // outcomes as OnConnectionStatus, and onDestroy disposes the subscription.
        disposable = RxBus.getInstance().toObservable(RxBusMsgObj.class).subscribe(new Consumer<RxBusMsgObj>() {
            @Override
            public void accept(RxBusMsgObj rxBusMsgObj) {
                switch (rxBusMsgObj.getMsgTag()) {
                    case Meeting_OnConnectionStatus:
                        Object msgObj = rxBusMsgObj.getMsgBody();
                        if (msgObj instanceof Room.ConnectionStatus) {
                            Room.ConnectionStatus status = (Room.ConnectionStatus) msgObj;
                            if (Room.ConnectionStatus.connecting == status) {
                                if (!LoadingDialogUtil.isShowWaitDialog()) {
                                    LoadingDialogUtil.showWaitDialog(TVMeetingActivity.this, getResources().getString(R.string.reconnecting), (long) (40 * 1000));
                                }
                            } else if (Room.ConnectionStatus.connected == status) {
                                if (LoadingDialogUtil.isShowWaitDialog()) {
                                    LoadingDialogUtil.dismissDialog();
                                }
                                SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_success);
                                if (meeting.isMyMeeting()) {
                                    mHandler.sendEmptyMessageDelayed(1000, 1000);
                                } else {
                                    meeting.updateView();
                                }
                            } else if (Room.ConnectionStatus.connectFailed == status) {
                                if (LoadingDialogUtil.isShowWaitDialog()) {
                                    LoadingDialogUtil.dismissDialog();
                                }
                                SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_failed);
                                meeting.room.leave(0);
                                finish();
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onPublicMessageEvent(String strSrc, String strMsg) {
        // The pre-increment saves the new total; for example, a count of 3 becomes 4 and the badge
        // shows 4.
        N2MSetting.getInstance().setMsgCount(++count);
        showCount();
    }

    @Override
    public void onPrivateMessageEvent(String strSrc, String strDst, String strMsg) {
        N2MSetting.getInstance().setMsgCount(++count);
        showCount();
    }

    @Override
    public void publishScreen() {
        // A screen share switches to speaker mode and rebuilds the fragments.
        fragmentIndex = SPEAKER_FRAGMENT_INDEX;
        changeFragmentData(fragmentIndex);
    }


    @Override
    public void onUserLeave(User user) { // IOnUserLeaveNotifyMeeting

    }

    @Override
    public void onHostUpdate(String hostId) { // MeetStatusListener

    }

    @Override
    public void showDrivingTools(String mode) {

    }

    // onSipInviteStatus   IOutgoingInviteStatusListener

    /**
     * 外部设备邀请状态回调
     *
     * @param outgoingAddress 外部设备地址
     * @param status          邀请状态
     */
    @Override
    public void onSipInviteStatus(String outgoingAddress, int status) {
        // Formats the address through StringUtils.roomIdInsert_ and shows it as the toolbar title.
        // A status of zero only updates the title, and any nonzero status also shows a long
        // failure toast.
        String roomId = StringUtils.roomIdInsert_(outgoingAddress);
        tvToolTitle.setText(roomId);
        if (status != 0) {
            Toast.makeText(this, "外部设备邀请失败，原因：设备地址错误或未接听", Toast.LENGTH_LONG).show();
        }
    }

}
