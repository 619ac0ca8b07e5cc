/*
 * Runs a meeting screen for a TV remote: onCreate joins the room through the Meeting singleton,
 * then builds the views and applies the starting microphone and camera state. It also shows either
 * the speaker or the gallery fragment in ll_fragment. Meeting callbacks, RxBus connection events
 * and key presses then update toolbar icons, swap fragments or leave the room. Room-wide flags
 * such as host, mute-all, camera ban, lock and unread message count are kept in the N2MSetting
 * singleton, which the click guards read back. Listeners are registered on every onResume, and
 * onDestroy cancels the timers, the subscription, the pending host message and the sampler.
 */
package cn.priladex.meeting.meeting.modelTV;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.RxBusMsgObj;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.meeting.chats.ChatActivity;
import cn.priladex.meeting.meeting.users.UsersActivity;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.start.STBStartActivity;
import cn.priladex.meeting.util.AppDataUtil;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.util.CpuMonitor;
import cn.priladex.meeting.util.HttpsUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.NetWorkStateUtils;
import cn.priladex.meeting.util.RxBus;
import cn.priladex.meeting.util.Sampler;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.util.TimerUtils;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TVMeetingActivity extends FragmentActivity implements
        View.OnClickListener, Meeting.MeetListener, Meeting.MeetStatusListener,
        Meeting.MeetChatListener, Meeting.IOnUserLeaveNotifyMeeting,
        Sampler.CPU_MEM_Info_Notify, Meeting.PublishLocalResult,
        Meeting.IOutgoingInviteStatusListener {
    private static final String TAG = "TVMeetingActivity";
    /**
     * Shared Meeting instance returned by initRoom; most methods here read room, mAudio, mVideo
     * and mUserManager from it.
     */
    public Meeting meeting;
    private ImageView ivMicrophone, ivCamera,
            ivSwitchMode, ivRoomLock, ivRoomPsd;
    private TextView tvLeave, tvToolTitle, tvTime, tvNetwork, tvMsgCount, cpuMem;
    private LinearLayout llBottomTool, llMicrophone, llCamera,
            llUsers, llChat, llMore, llSwitchMode;
    private RelativeLayout rlTopTool;
    /**
     * True while the top and bottom toolbars are visible; MENU toggles it, and the DPAD handlers
     * only move focus into the video area while it is false.
     */
    public boolean isShowTools = true;
    /**
     * Starting microphone and camera wishes taken from the launch intent; onPublishLocalResult
     * later overwrites them with the real published state.
     */
    private boolean isOpenMic, isOpenCamera;
    /**
     * Room-wide mute-all and camera-ban flags, read from room app data in initToolState; they stay
     * false when the room has no value.
     */
    private boolean isMuteAudioAll = false, isForbiddenCamera = false;
    private String roomId;
    private SpeakerTVFragment speakerTVFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private GalleryTVFragment galleryTVFragment;
    /**
     * Positions of the two fragments in fragments and the values fragmentIndex switches between.
     */
    private static int SPEAKER_FRAGMENT_INDEX = 0, GALLERY_FRAGMENT_INDEX = 1;
    /**
     * Set in onPause so that the next onResume asks the meeting to redraw its views once.
     */
    private boolean isRefresh = false;
    private boolean is_lock = false, is_psd = false;
    /**
     * Unread chat count; chat events raise it, but showCount replaces it with the stored count
     * from N2MSetting.
     */
    public int count = 0;
    private CpuMonitor cpuMonitor;
    private TimerUtils mTimerUtils;
    private NetWorkStateUtils netWorkStateUtils;
    private Disposable disposable;
    private boolean isOutGoingDevice;
    /**
     * When host control is on, only the host (or the owner of the meeting, at join time) may
     * change the microphone or camera, and nobody may switch layout.
     */
    private boolean isHostControl;
    private AudioManager audioManager;
    /**
     * Fragment currently meant to be shown; it starts on the speaker layout.
     */
    private int fragmentIndex = SPEAKER_FRAGMENT_INDEX;

    /**
     * Handles message 1000, which is posted with a one-second delay when this user owns the
     * meeting. It claims the host role by writing this user's id into the room's host app data and
     * caching it as the last host. It then starts audio level monitoring if that is not already
     * running, tells the user, and redraws the layout. It is also handed to GalleryTVFragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                meeting.room.updateAppData(AppDataUtil.MEETING_HOST, N2MSetting
                        .getInstance().getKeyUserId());
                N2MSetting.getInstance().setLastHost(
                        N2MSetting.getInstance().getKeyUserId());
                if (!meeting.mAudio.ismonitorAudioLevel())
                    meeting.mAudio.monitorAudioLevel();
                SToast.shortToast(TVMeetingActivity.this, R.string.tip_you_host);
                Log.w("qqq", "onAppDataNotify() -> meeting_layout_controller");
                meeting.updateView();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the launch extras, joins the room and registers a join listener; a failed join
        // closes the activity. The setup steps below run in a fixed order: the views must exist
        // before showTime and initToolState touch them, and fragments must exist before
        // changeFragmentData picks one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adapt_tv_layout);
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        isOpenMic = intent.getBooleanExtra("isOpenMic", true);
        isOpenCamera = intent.getBooleanExtra("isOpenCamera", true);
        isOutGoingDevice = intent.getBooleanExtra("isOutGoingDevice", false);
        // Host control is read once here and is not refreshed while the activity lives.
        isHostControl = N2MSetting.getInstance().getHostControl();
        meeting = Meeting.getInstance()
                .initRoom(roomId, this)
                .setJoinRoomListener(new Meeting.IJoinRoomListener() {
                    @Override
                    public void onSuccess(Meeting meeting) {
                        // The SIP invite listener is only attached after a successful join, so
                        // onSipInviteStatus cannot fire before that.
                        meeting.setSipInviteNotify(TVMeetingActivity.this);
                    }

                    @Override
                    public void onError(Meeting meeting) {
                        TVMeetingActivity.this.finish();
                    }
                });
        meeting.setPublishLocalResult(this);
        // Without audio or video objects, no views, fragments or RxBus subscription are set up, so
        // later methods that use them would find null fields.
        if (meeting == null || meeting.mAudio == null || meeting.mVideo == null)
            return;
        initView();
        showTime();
        initToolState();
        initFragment();
        changeFragmentData(fragmentIndex);
        RxBusMesHandlerInit();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The CPU and memory overlay is shown only when the setting asks for it; otherwise the
        // text view is removed from the layout.
        if (N2MSetting.getInstance().getShowCpuMonitor())
            initCpuMonitor();
        else cpuMem.setVisibility(View.GONE);
    }

    /**
     * Starts the Sampler, which reports through update(). CpuMonitor is only created when the
     * device supports it, which is why update() has a fallback.
     */
    private void initCpuMonitor() {
        cpuMem.setVisibility(View.VISIBLE);
        Sampler.getInstance().init(this, 100);
        Sampler.getInstance().start();
        Sampler.setNotify(this);
        if (CpuMonitor.isSupported())
            cpuMonitor = new CpuMonitor(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // CPU sampling follows visibility: it resumes here and pauses in onStop, so no readings
        // are taken while the screen is hidden.
        if (cpuMonitor != null) cpuMonitor.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cpuMonitor != null) cpuMonitor.pause();
    }

    @Override
    public void update(String combine, String pss) {
        // cpuMonitor stays null where CpuMonitor is not supported
        String cpuInfo = cpuMonitor == null ? " - " : " All(cur/ave): " + cpuMonitor.getCpuUsageCurrent() + "/"
                + cpuMonitor.getCpuUsageAverage() + " - ";
        // The text is passed to handler rather than set here, so cpuMem is changed only in
        // handleMessage on the handler's looper. The result looks like combine followed by "
        // All(cur/ave): 12/9 - " followed by pss.
        Message msg = Message.obtain();
        msg.obj = combine + cpuInfo + pss;
        handler.sendMessage(msg);
    }

    /**
     * The clock is created only when the time display is enabled, but the network state label is
     * always started. onDestroy clears both, and it checks each for null.
     */
    private void showTime() {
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

        // Focus starts on the layout-switch button so the remote has a target at once.
        llSwitchMode.requestFocus();
        // Under host control the toolbars start hidden, and isShowTools is set false to match, so
        // the first MENU press shows them.
        if (isHostControl) {
            ivSwitchMode.setBackgroundResource(isHostControl ? R.drawable.img_no_switch_mode :
                    R.drawable.img_switch_mode);
            rlTopTool.setVisibility(View.GONE);
            llBottomTool.setVisibility(View.GONE);
            isShowTools = false;
        }
    }

    /**
     * Sets the title and the lock and password icons, then decides whether to turn on the local
     * microphone and camera. Example: isOpenMic true, host control off, mute-all "true" and the
     * meeting not ours gives no microphone. The same case on our own meeting opens it.
     */
    private void initToolState() {
        tvLeave.setText(R.string.leaveRoomStr);
        is_lock = N2MSetting.getInstance().IsRoomLock();
        is_psd = N2MSetting.getInstance().IsRoomPsd();
        ivRoomPsd.setVisibility(is_psd ? View.VISIBLE : View.GONE);
        ivRoomLock.setVisibility(is_lock ? View.VISIBLE : View.GONE);
        tvToolTitle.setText(roomId);
        if (meeting == null || meeting.room == null) return;
        String isMute = meeting.room.getAppData(AppDataUtil.MEETING_MUTE_AUDIO_All);
        // Only the exact string "true" turns the flag on; any other non-empty value turns it off,
        // and an empty value keeps the default false.
        if (StringUtils.isNotEmpty(isMute))
            isMuteAudioAll = isMute.equals("true");
        String isForbidden = meeting.room.getAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL);
        if (StringUtils.isNotEmpty(isForbidden))
            isForbiddenCamera = isForbidden.equals("true");
        if (isOpenMic) {
            // Under host control a non-owner only gets a tip, and the device stays off whatever
            // the launch extras asked for.
            if (isHostControl && !meeting.isMyMeeting()) {
                SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
            } else if (!isMuteAudioAll || meeting.isMyMeeting())
                meeting.mAudio.openMicrophone();
        }
        if (isOpenCamera) {
            if (isHostControl && !meeting.isMyMeeting()) {
                SToast.shortToast(this, R.string.host_control_tip);
            } else if (!isForbiddenCamera || meeting.isMyMeeting())
                meeting.mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
        }
        // The flags are saved so that onClick can enforce mute-all and camera ban without reading
        // room data again.
        N2MSetting.getInstance().setLastMuteAudioAll(isMuteAudioAll);
        N2MSetting.getInstance().setLastForbiddenCameraAll(isForbiddenCamera);
    }

    /**
     * Creates a new pair of fragments and inserts them at indices 0 and 1. Earlier entries shift
     * to higher indices, so fragments.get(0) and get(1) always return the newest pair, and the two
     * fields point to those same instances.
     */
    private void initFragment() {
        speakerTVFragment = new SpeakerTVFragment(meeting);
        fragments.add(SPEAKER_FRAGMENT_INDEX, speakerTVFragment);
        galleryTVFragment = new GalleryTVFragment(meeting, mHandler);
        fragments.add(GALLERY_FRAGMENT_INDEX, galleryTVFragment);
    }

    /**
     * Pops the whole back stack, makes new fragments and replaces ll_fragment with the one at
     * index. Because new instances are built each time, any state held by the old fragments is
     * lost when switching.
     */
    public void changeFragmentData(int index) {
        // popBackStackImmediate returns false once the stack is empty, which ends the loop.
        while (getSupportFragmentManager().popBackStackImmediate()) {
            getSupportFragmentManager().popBackStack();
        }
        initFragment();
        Fragment meetingFragment = fragments.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_fragment, meetingFragment);
        transaction.commit();
    }

    /**
     * Shows the stored unread count as a badge. For example, 42 shows "42" at size 11, 150 shows
     * "99+" at size 8, and 0 or below hides the badge.
     */
    private void showCount() {
        count = N2MSetting.getInstance().getMsgCount();
        if (count > 0) {
            tvMsgCount.setVisibility(View.VISIBLE);
            if (count <= 99) {
                tvMsgCount.setText(count + "");
                tvMsgCount.setTextSize(11);
            } else if (count > 99) {
                tvMsgCount.setText("99+");
                tvMsgCount.setTextSize(8);
            }
        } else tvMsgCount.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRefresh = true;
    }

    @Override
    protected void onResume() {
        // Nothing is registered when joining did not produce a meeting.
        if (meeting == null) return;
        super.onResume();
        if (meeting != null) {
            // The three listeners are set on every resume, so this activity is registered again
            // after returning from the users or chat screen.
            meeting.setListener(this);
            meeting.setMeetStatusListener(this);
            meeting.setMeetChatListener(this);
            if (isRefresh) {
                Log.w("qqq", "meeting -> onResume()");
                meeting.updateView();
                isRefresh = false;
            }
            showCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored unread count is reset so the next meeting starts with no badge.
        N2MSetting.getInstance().setMsgCount(0);
        if (LoadingDialogUtil.isShowWaitDialog())
            LoadingDialogUtil.dismissDialog();
        if (netWorkStateUtils != null) netWorkStateUtils.clearNetWorkState();
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        if (mTimerUtils != null)
            mTimerUtils.clearTimer();
        // Drops any pending host-claim message so it cannot run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // The notify target is cleared before stopping, so a late sample cannot call update() on
        // this activity.
        Sampler.setNotify(null);
        Sampler.getInstance().stop();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_microphone:
                // Under host control only the current host may toggle the microphone.
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
                    return;
                }
                // Despite its name, isMute is true when the microphone is open. With mute-all
                // recorded, a non-host is therefore only blocked from opening a closed microphone;
                // closing an open one is still allowed.
                boolean isMute = meeting.mAudio.isOpenMicrophone();
                if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastMuteAudioAll()
                        && !isMute) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.tip_mute_all);
                    return;
                }
                // The icon follows the return value of the toggle, not the value read above.
                boolean ispublishedLocalMicr = meeting.openCloseLocalMicrophone();
                ivMicrophone.setBackgroundResource(ispublishedLocalMicr ?
                        R.drawable.img_open_microphone : R.drawable.img_close_microphone);
                break;
            case R.id.ll_users:
                // Opens the participant list for this room.
                intent = new Intent(this, UsersActivity.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
                break;
            case R.id.ll_chat:
                intent = new Intent(this, ChatActivity.class);
                // An empty receiver id is passed to the chat screen.
                intent.putExtra("receiveUserId", "");
                startActivity(intent);
                break;
            case R.id.ll_camera:
                if (isHostControl && !meeting.IamTheHost()) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.host_control_tip);
                    return;
                }
                // As with the microphone, this holds whether the camera is published, so the
                // camera ban only stops a non-host from turning the camera on.
                boolean iscolsedLocalCamera = meeting.mVideo.ispublishedLocalCamera();
                if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastForbiddenCameraAll()
                        && !iscolsedLocalCamera) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.tip_forbiddenCamera_all);
                    return;
                }
                boolean ispublishedLocalCamera = meeting.openCloseLocalCamera();
                ivCamera.setBackgroundResource(ispublishedLocalCamera ?
                        R.drawable.img_open_camera : R.drawable.img_close_camera);
                break;

            case R.id.ll_more:
                // Collects the current state used to draw the More dialog, including the room
                // lock, speaker mode, host role, ownership and whether this user's hand is raised.
                // The callback then applies whichever option was chosen.
                boolean isShowInfo = meeting.isShowVideoInfo();
                boolean isOpen = N2MSetting.getInstance().getShowSmallView();
                // This value is true whenever the meeting is not in TV speaker mode.
                boolean isLock = meeting == null || meeting.selectMode != Meeting.SelectMode.TVSpeakerMode;
                boolean iamHost = meeting.IamTheHost();
                boolean isMyMeeting = meeting.isMyMeeting();
                boolean IsMyHandUp = UsersActivity.isHandUp(meeting, meeting.mUserManager.getSelfUserId());
                N2MDialog.toolMoreDialog(this, iamHost, isMyMeeting, isShowInfo, isOpen,
                        isLock, IsMyHandUp, 0,
                        new N2MDialog.MoreCallBack() {
                            @Override
                            public boolean OnMoreCallBack(N2MDialog.MoreFunction function, boolean isSelect) {
                                if (function == N2MDialog.MoreFunction.SHOW_INFO) {
                                    meeting.setShowVideoInfo(isSelect);
                                    // Video stats are switched in three places together: the
                                    // meeting's flag, the network label and the room's statistics
                                    // collection.
                                    netWorkStateUtils.setShowShowInfo(isSelect);
                                    meeting.room.enableStats(isSelect);
                                } else if (function == N2MDialog.MoreFunction.SHOW_SMALL_VIEW) {
                                    N2MSetting.getInstance().setShowSmallView(isSelect);
                                    showOrHintSmallView(isSelect);
                                } else if (function == N2MDialog.MoreFunction.ALL_HANDS_DOWN) {
                                    meeting.allHandsDown();
                                } else if (function == N2MDialog.MoreFunction.HANDS_UP) {
                                    meeting.handUpByMySelf();
                                } else if (function == N2MDialog.MoreFunction.HANDS_DOWN) {
                                    meeting.handDownByMySelf();
                                } else if (function == N2MDialog.MoreFunction.IS_LOCK) {
                                    // A lock change updates the icon, the local setting and the
                                    // room app data here. The server call runs on a new thread and
                                    // only when this user owns the meeting.
                                    ivRoomLock.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                                    N2MSetting.getInstance().setIsRoomLock(isSelect);
                                    meeting.room.updateAppData(AppDataUtil.MEETING_LOCK, String.valueOf(isSelect));
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isMyMeeting)
                                                HttpsUtil.setRoomLock(
                                                        N2MSetting.getInstance().getKeySessionId(),
                                                        roomId, isSelect);
                                        }
                                    }).start();
                                }
                                return false;
                            }
                        });
                break;
            case R.id.tv_leave:
                onLeaveOrCloseMeet();
                break;

            case R.id.ll_switch_mode:
                // Under host control the layout is fixed, and every user only gets a tip.
                if (isHostControl) {
                    SToast.shortToast(TVMeetingActivity.this, R.string.host_control_switch_mode_tip);
                    return;
                }
                // The index flips between 0 and 1 on every press, but the fragment is only rebuilt
                // when the meeting has at least one other participant. With zero participants,
                // fragmentIndex still changes while the screen keeps the old layout.
                if (fragmentIndex == SPEAKER_FRAGMENT_INDEX)
                    fragmentIndex = GALLERY_FRAGMENT_INDEX;
                else fragmentIndex = SPEAKER_FRAGMENT_INDEX;
                if (meeting.mUserManager.getParticipantsCount() > 0)
                    changeFragmentData(fragmentIndex);
                break;
        }
    }

    /**
     * Shows or clears the small video views across the top of the speaker layout. Showing first
     * redraws the meeting, then adds each view from t3VideoViewList to rlSmallViews and makes the
     * strip visible. Hiding removes every view from rlSmallViews and hides the strip.
     */
    private void showOrHintSmallView(boolean isSelect) {
        if (speakerTVFragment != null) {
            if (isSelect) {
                if (speakerTVFragment.t3VideoViewList != null &&
                        speakerTVFragment.t3VideoViewList.size() > 0) {
                    Log.w("qqq", "meeting() -> meeting_layout_controller");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys are only handled on the device that N2MApplication's TV check
                // matches. The current music volume times 15 is compared against getMaxValuem().
                // For example, a volume of 2 gives 30: if that is not above the maximum, the
                // speaker is muted. Otherwise the speaker is unmuted and the voice-call stream is
                // set to the same volume.
                if (N2MApplication.isXiaomiTV()) {
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (volume * 15 <= N2MApplication.getMaxValuem()) {
                        if (!meeting.mAudio.ismuteSpeaker())
                            meeting.mAudio.muteSpeaker();
                    } else {
                        if (meeting.mAudio.ismuteSpeaker())
                            meeting.mAudio.unmuteSpeaker();
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                volume, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // MENU toggles the toolbars and moves focus to match.
                isShowTools = !isShowTools;
                showOrHideTools();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right only act while the toolbars are hidden. Without a gallery pager,
                // pressing left on the first small speaker view asks the meeting for the left
                // small-view hint; a pager that already has focus is left alone, and otherwise the
                // pager is given focus.
                if (!isShowTools) {
                    if (galleryTVFragment == null || galleryTVFragment.viewPager == null) {
                        if (speakerTVFragment.t3VideoViewList.get(0).hasFocus()) {
                            meeting.showTVHintLeftSmallView();
                        }
                        break;
                    } else if (galleryTVFragment.viewPager.hasFocus()) {
                        break;
                    }
                    galleryTVFragment.viewPager.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isShowTools) {
                    if (galleryTVFragment == null || galleryTVFragment.viewPager == null) {
                        // The right edge is the last small view, at
                        // SPEAKER_TV_MODE_SMALLVIEW_COUNT - 1, matching how index 0 is used for
                        // the left edge.
                        if (speakerTVFragment.t3VideoViewList.get(Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT - 1).hasFocus()) {
                            meeting.showTVHintRightSmallView();
                        }
                        break;
                    } else if (galleryTVFragment.viewPager.hasFocus()) {
                        break;
                    }
                    galleryTVFragment.viewPager.requestFocus();
                }
                break;
        }
        // Every key is still passed to the default handler, so BACK reaches onBackPressed and the
        // volume keys keep their normal behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPublishLocalResult(boolean isPublish) {
        // The isPublish argument is not used; the icons are redrawn from the real microphone and
        // camera state instead.
        isOpenMic = meeting.mAudio.isOpenMicrophone();
        isOpenCamera = meeting.mVideo.ispublishedLocalCamera();
        ivMicrophone.setBackgroundResource(isOpenMic ?
                R.drawable.img_open_microphone : R.drawable.img_close_microphone);
        ivCamera.setBackgroundResource(isOpenCamera ?
                R.drawable.img_open_camera : R.drawable.img_close_camera);
        // The host and focused-video ids from the room are cached so other checks can read them
        // from N2MSetting.
        N2MSetting.getInstance().setLastHost(meeting.room
                .getAppData(AppDataUtil.MEETING_HOST));
        N2MSetting.getInstance().setLastFocusVideoUserId(meeting.room
                .getAppData(AppDataUtil.MEETING_FOCUS_VIDEO));
        // As owner, the host role is claimed one second later through mHandler message 1000.
        if (meeting.isMyMeeting())
            mHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public void onBackPressed() {
        // BACK goes through the same leave flow as the leave button, so the activity does not
        // close without a choice.
        onLeaveOrCloseMeet();
    }

    /**
     * Applies isShowTools, which the caller has already set. Showing the toolbars moves focus to
     * the switch button. Hiding them moves focus into the video area: the first small view in
     * speaker mode, when the small-view strip is visible, or the gallery pager otherwise.
     */
    public void showOrHideTools() {
        if (isShowTools) {
            rlTopTool.setVisibility(View.VISIBLE);
            llBottomTool.setVisibility(View.VISIBLE);
            llSwitchMode.requestFocus();
        } else {
            rlTopTool.setVisibility(View.GONE);
            llBottomTool.setVisibility(View.GONE);
            if (fragmentIndex == SPEAKER_FRAGMENT_INDEX) {
                if (speakerTVFragment != null
                        && speakerTVFragment.llTopT3views.getVisibility() == View.VISIBLE)
                    speakerTVFragment.t3VideoViewList.get(0).requestFocus();
            } else {
                if (galleryTVFragment != null && galleryTVFragment.viewPager != null)
                    galleryTVFragment.viewPager.requestFocus();
            }
        }
    }

    /**
     * With no room, a plain leave dialog is shown. If the room's host app data equals this user's
     * id, the user may also close the meeting; everyone else can only leave.
     */
    private void onLeaveOrCloseMeet() {
        if (meeting.room == null) {
            showLeaveDialog();
            return;
        }
        if (meeting.room.getAppData(AppDataUtil.MEETING_HOST)
                .equals(N2MSetting.getInstance().getKeyUserId())) {
            showLeaveAndCloseRoom();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * On confirmation it stops the clock, leaves with leaveOrClose(true), resets the start
     * screen's device status to 0 and finishes. Cancelling changes nothing.
     */
    private void showLeaveDialog() {
        N2MDialog.selectDialogCancelable(this, getResources().getString(R.string.exit_tip),
                "", new N2MDialog.MCallBack() {
                    @Override
                    public boolean OnCallBackBoolean(Boolean isOK) {
                        if (isOK) {
                            if (mTimerUtils != null)
                                mTimerUtils.clearTimer();
                            meeting.leaveOrClose(true);
                            STBStartActivity.device_status = 0;
                            finish();
                        }
                        return false;
                    }
                });
    }

    /**
     * "leaveMeet" leaves at once with leaveOrClose(true). "closeMeet" first asks for a second
     * confirmation and then calls leaveOrClose(false). Both paths stop audio level monitoring,
     * which only the host started through message 1000. Any other type string is ignored.
     */
    private void showLeaveAndCloseRoom() {
        N2MDialog.LeaveAndCloseRoom(this, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String type) {
                        switch (type) {
                            case "leaveMeet":
                                if (mTimerUtils != null)
                                    mTimerUtils.clearTimer();
                                if (meeting.mAudio.ismonitorAudioLevel())
                                    meeting.mAudio.unmonitorAudioLevel();
                                meeting.leaveOrClose(true);
                                STBStartActivity.device_status = 0;
                                finish();
                                break;
                            case "closeMeet":
                                N2MDialog.selectDialogCancelable(
                                        TVMeetingActivity.this,
                                        getResources().getString(R.string.close_meet),
                                        getResources().getString(R.string.close_meet_tip),
                                        new N2MDialog.MCallBack() {
                                            @Override
                                            public boolean OnCallBackBoolean(Boolean isOK) {
                                                if (isOK) {
                                                    if (mTimerUtils != null)
                                                        mTimerUtils.clearTimer();
                                                    if (meeting.mAudio.ismonitorAudioLevel())
                                                        meeting.mAudio.unmonitorAudioLevel();
                                                    meeting.leaveOrClose(false);
                                                    STBStartActivity.device_status = 0;
                                                    finish();
                                                }
                                                return false;
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void setToolsState(String type, boolean isopen) {
        switch (type) {
            case "Microphone":
                ivMicrophone.setBackgroundResource(isopen ?
                        R.drawable.img_open_microphone : R.drawable.img_close_microphone);
                break;
            case "Camera":
                ivCamera.setBackgroundResource(isopen ?
                        R.drawable.img_open_camera : R.drawable.img_close_camera);
                break;
            case "meeting_lock":
                ivRoomLock.setVisibility(isopen ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void showDrivingTools(String mode) {
    }

    @Override
    public void leaveMeet(int reason) {
        STBStartActivity.device_status = 0;
        if (meeting.mAudio.ismonitorAudioLevel())
            meeting.mAudio.unmonitorAudioLevel();
        meeting.room.leave(0);
        if (reason == 804)
            startActivity(new Intent(this, STBStartActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        else finish();
    }

    @Override
    public void OnConnectionStatus(Room.ConnectionStatus connectionStatus) {
        if (Room.ConnectionStatus.connecting == connectionStatus) {
            if (!LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.showWaitDialog(this,
                        getResources().getString(R.string.reconnecting), 40000);
            }
        } else if (Room.ConnectionStatus.connected == connectionStatus) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_success);
            if (meeting.isMyMeeting())
                mHandler.sendEmptyMessageDelayed(1000, 1000);
            else {
                Log.w("qqq", "meeting() -> meeting_layout_controller");
                meeting.updateView();
            }
        } else if (Room.ConnectionStatus.connectFailed == connectionStatus) {
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_failed);
            meeting.room.leave(0);
            finish();
        }
    }

    /**
     * Created on the thread that builds the activity, so the CPU text set in handleMessage changes
     * cpuMem on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cpuMem.setText((String) msg.obj);
        }
    };

    /**
     * Listens on the app-wide RxBus for connection status messages and handles them the same way
     * as OnConnectionStatus. Messages with other tags, or bodies that are not a ConnectionStatus,
     * are ignored. The subscription is disposed in onDestroy.
     */
    private void RxBusMesHandlerInit() {
        disposable = RxBus.getInstance()
                .toObservable(RxBusMsgObj.class)
                .subscribe(new Consumer<RxBusMsgObj>() {
                    @Override
                    public void accept(RxBusMsgObj rxBusMsgObj) {
                        switch (rxBusMsgObj.getMsgTag()) {
                            case Meeting_OnConnectionStatus:
                                Object obj = rxBusMsgObj.getMsgBody();
                                if (obj instanceof Room.ConnectionStatus) {
                                    Room.ConnectionStatus connectionStatus = (Room.ConnectionStatus) obj;
                                    //断网时显示等待条
                                    if (Room.ConnectionStatus.connecting == connectionStatus) {
                                        if (!LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.showWaitDialog(TVMeetingActivity.this,
                                                    getResources().getString(R.string.reconnecting), 40000);
                                        }
                                    } else if (Room.ConnectionStatus.connected == connectionStatus) {
                                        if (LoadingDialogUtil.isShowWaitDialog()) {
                                            LoadingDialogUtil.dismissDialog();
                                        }
                                        SToast.shortToast(TVMeetingActivity.this, R.string.reconnect_success);
                                        if (meeting.isMyMeeting())
                                            mHandler.sendEmptyMessageDelayed(1000, 1000);
                                        else {
                                            Log.w("qqq", "onAppDataNotify() -> meeting_layout_controller");
                                            meeting.updateView();
                                        }
                                    } else if (Room.ConnectionStatus.connectFailed == connectionStatus) {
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
    public void onPublicMessageEvent(String userId, String msg) {
        // Only the in-memory count is raised; the badge is redrawn from the stored count in
        // showCount on the next resume.
        count++;
    }

    @Override
    public void onPrivateMessageEvent(String sender, String receiver, String msg) {
        count++;
    }

    @Override
    public void publishScreen() {
        // Screen sharing always returns to the speaker layout, which is rebuilt even if it is
        // already showing.
        fragmentIndex = SPEAKER_FRAGMENT_INDEX;
        changeFragmentData(fragmentIndex);
    }

    @Override
    public void changedGalleryPages(int Added, int userSize) {
        if (galleryTVFragment != null) {
            if (Added == 1) {
                // The pager position is saved before the page change, as 0 when adding and 1 when
                // removing, for the gallery to read.
                N2MSetting.getInstance().setPagerPosition(0);
                galleryTVFragment.addItemView(userSize);
            } else if (Added == -1) {
                N2MSetting.getInstance().setPagerPosition(1);
                if (galleryTVFragment.fragments != null
                        && galleryTVFragment.fragments.size() == 1) {
                    if (speakerTVFragment != null) {
                        fragmentIndex = SPEAKER_FRAGMENT_INDEX;
                        changeFragmentData(fragmentIndex);
                    }
                } else {
                    galleryTVFragment.removeItemView(userSize);
                }
            }
        }
    }

    @Override
    public void dbClickView(String userId) {
    }

    @Override
    public void onUserLeave(User user) {
    }

    @Override
    public void onHostUpdate(String userId) {
    }

    @Override
    public void onSipInviteStatus(String deviceId, int result) {
        // The title bar changes from the room id to the invited device id, formatted by
        // roomIdInsert_. Any non-zero result shows a long toast saying the invite failed.
        String title = StringUtils.roomIdInsert_(deviceId);
        tvToolTitle.setText(title);
        if (result != 0)
            Toast.makeText(this, "外部设备邀请失败，原因：设备地址错误或未接听", Toast.LENGTH_LONG).show();
    }
}
