/*
 * Meeting wraps one conference room of the avd SDK in a single shared instance and turns the SDK's
 * room, video, audio, user, chat, screen and whiteboard events into view updates and UI callbacks.
 * initRoom obtains the room and its modules, reads room parameters and calls initData, which
 * registers this object as the listener; leaveOrClose and onRelease tear it down again. The
 * switch*Mode methods bind T3VideoView fields from a fragment and set selectMode; updateView then
 * dispatches on selectMode to the matching show method. Each show method picks a user per view and
 * calls setViewByUser, which subscribes to that user's camera, attaches its render and records the
 * pairing in attachMap. Lecturer choice from audio levels, host-controlled layouts read from room
 * AppData, hand-raise data messages and chat history are all kept in this object's fields, so
 * initRoom must succeed before any view method runs.
 */
package cn.velvanex.meeting.meeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.HCLayoutController;
import cn.velvanex.meeting.beans.HandsDownBean;
import cn.velvanex.meeting.beans.RxBusMsgObj;
import cn.velvanex.meeting.meeting.chats.MyMessages;
import cn.velvanex.meeting.meeting.modelPhone.DrivingModeFragment;
import cn.velvanex.meeting.meeting.modelPhone.GalleryModeFragment;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.meeting.modelPhone.SpeakerModeFragment;
import cn.velvanex.meeting.meeting.modelTV.GalleryTVItemFragment;
import cn.velvanex.meeting.meeting.modelTV.SpeakerTVFragment;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.util.Base64Utils;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.DateUtils;
import cn.velvanex.meeting.util.GsonUtil;
import cn.velvanex.meeting.util.RxBus;
import cn.velvanex.meeting.util.ScreenDimension;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.SToast;
import cn.velvanex.meeting.view.T3VideoView;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Device;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.MChat;
import cn.priladex.avd.MScreen;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.MWhiteboard;
import cn.priladex.avd.NetworkStats;
import cn.priladex.avd.RolePrivilege;
import cn.priladex.avd.Room;
import cn.priladex.avd.RoomInfo;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.User;
import cn.priladex.avd.VideoDevice;
import cn.priladex.avd.VideoOptions;
import cn.priladex.avd.WhiteboardView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives every callback of the room's modules, plus the whiteboard view's touch and
 * toolbar callbacks, which are re-posted on RxBus.
 */
public class Meeting implements MVideo.Listener, MAudio.Listener, MUserManager.Listener, Room.Listener, MChat.Listener, MWhiteboard.Listener, WhiteboardView.IOnTouchEventListener, WhiteboardView.IDrawToolbarListener {

    private String audioCodecType;

    /**
     * Read only once, in the private constructor. It chooses the TV page-count formula in
     * changedGalleryPages and hides the TV top strip in showBigView.
     */
    private boolean isTV = false;
    /**
     * videoView1 to videoView3 are the three phone gallery tiles next to videoViewMine.
     * switchGalleryMode binds them, and showSpeakerModeView detaches them when it finds all four
     * bound.
     */
    private T3VideoView videoView1;
    private T3VideoView videoView2;
    private T3VideoView videoView3;
    /**
     * On the phone this list is rebuilt from videoView1..3 each time showGalleryModeView runs.
     * switchTVSpeakerMode points it at the fragment's own list object, not at a copy.
     * switchTVGalleryMode clears and refills it with tile 0 as the self tile.
     */
    private List<T3VideoView> galleryVideoViews = new ArrayList<>();
    /**
     * The TV speaker-mode strip of small views. Tile j shows position startSmallViewCount + j of a
     * list that has self at index 0 followed by the participants.
     */
    private List<T3VideoView> speakerVideoViews = new ArrayList<>();

    /**
     * Read by updateView to pick the show method, and by the subscribe, attach and detach helpers
     * to pick a video quality. It is set by each switch and show method and by the
     * meeting_layout_controller AppData key.
     */
    public SelectMode selectMode = SelectMode.SpeakerMode;

    /**
     * Runs the once-per-second stats loop run_showVideoInfo, which initData starts and onRelease
     * removes.
     */
    private Handler mHandler = new Handler();
    /**
     * While false, the stats loop keeps rescheduling itself but does not query or update any view.
     */
    private boolean isShowInfo = false;

    private String roomId = "";
    private PublishLocalResult publishLocalResult;
    /**
     * Maps each view to the device id attached to it. myAttachRender adds entries and the detach
     * helpers remove them. myDetachRender(String) scans it to find every view showing a device; a
     * ConcurrentHashMap lets it remove entries while iterating.
     */
    private Map<T3VideoView, String> attachMap = new ConcurrentHashMap<>();
    /**
     * While true, switchShowBigSmall refuses to swap, TV strip clicks are refused and bigView gets
     * no sign. userLeaveEvent sets it false when screenUserId leaves.
     */
    public boolean hasScreen = false;
    /**
     * Chat history for the UI. Each incoming message takes its name and time display flags from
     * the entries already here, so messages must be appended in arrival order.
     */
    public List<MyMessages> messages = new ArrayList<>();
    /**
     * Set in initRoom from a flag test on the room type. It enables the host-controlled TV layouts
     * in switchTVSpeakerMode and sets the phone page offset to 1.
     */
    private boolean isHostControl;
    /**
     * The three quality fields stay null until initRoom maps the room-parameter strings. Thumbnail
     * is used for subscriptions and small views in speaker modes, center when a camera is attached
     * to bigView, and gallery for all gallery modes.
     */
    private VideoOptions.VideoQuality videoquality_thumbnail; //小窗口
    private VideoOptions.VideoQuality videoquality_center; //中间窗口
    private VideoOptions.VideoQuality videoquality_gallery;
    private SpeakerModeFragment speakerModeFragment;
    /**
     * showBigView and showTVSmallView dereference this on the TV path, so switchTVSpeakerMode must
     * have stored it before any TV refresh.
     */
    public SpeakerTVFragment speakerTVFragment;
    /**
     * showBigView and showSmallView read the mixer flag from this, so it must be non-null, which
     * only a successful initRoom ensures.
     */
    private GetRoomParamsModel.DataBean roomParamsModel;
    /**
     * Tiles per TV gallery page including the self tile, so each page holds MaxUserGallery - 1
     * others; with the default 9 that is 8. It must be at least 2, because getTVGalleryPages
     * divides by MaxUserGallery - 1.
     */
    private int MaxUserGallery = 9;
    /**
     * Containers to which TV views without a parent are added when a layout needs them.
     */
    private RelativeLayout rlSamllViews, rlGalleryViews;
    /**
     * Screen size in pixels used by every tile layout. The phone gallery reads it from
     * ScreenDimension and the TV modes copy it from their fragment.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * Added to pageId when addOrRemoveGalleryFragment tells the UI which page to keep. It is 1
     * under host control and 2 otherwise, so phone gallery page 0 maps to UI page 2 without host
     * control.
     */
    private int phoneMeetBasepageNum = 2;
    private boolean is_lock = false;
    /**
     * When false, mySubscribeVideo skips cameras and myAttachRender renders only the name and
     * frame for other users. Screens are still subscribed.
     */
    private boolean canSubVideo = true;

    /**
     * Resets every per-room field, so the singleton can host another room. Fields not listed keep
     * their old values into the next room. These include context, isTV, selectUserId,
     * focusViewUserId, lastLecturer, pageId, lastPageNum, startSmallViewCount, needReset, the
     * host-control layout fields, and the leave, whiteboard and SIP listeners.
     */
    private void paramsInit() {
        mVideo = null;
        mAudio = null;
        mScreen = null;
        screenId = null;
        mWhiteboard = null;
        room = null;
        mUserManager = null;
        mChat = null;
        user = null;
        smallView = null;
        bigView = null;
        videoViewMine = null;
        videoView1 = null;
        videoView2 = null;
        videoView3 = null;
        galleryVideoViews = new ArrayList<>();
        speakerVideoViews = new ArrayList<>();
        meetListener = null;
        meetUserListListener = null;
        meetStatusListener = null;
        meetChatListener = null;
        handStatusListener = null;
        selectMode = SelectMode.SpeakerMode;
        mHandler = new Handler();
        isShowInfo = false;
        roomId = "";
        attachMap = new ConcurrentHashMap<>();
        hasScreen = false;
        videoquality_thumbnail = null;
        videoquality_center = null;
        videoquality_gallery = null;
        messages = new ArrayList<>();
        speakerModeFragment = null;
        speakerTVFragment = null;
        roomParamsModel = null;
        MaxUserGallery = 9;
        rlSamllViews = null;
        rlGalleryViews = null;
        mScreenWidth = 0;
        mScreenHeight = 0;
        isHostControl = false;
        phoneMeetBasepageNum = 2;
        is_lock = false;
        canSubVideo = true;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Builder {
        private static final Meeting INSTANCE = new Meeting();
    }

    public static Meeting getInstance() {
        return Builder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to get the object. isTV is read here and nowhere
     * else.
     */
    private Meeting() {
        isTV = N2MSetting.getInstance().getIsTV();
    }

    /**
     * The SDK module handles stay null until initRoom fills them and become null again in
     * paramsInit and onRelease. Code outside this class must check them before use.
     */
    public MVideo mVideo;
    public MAudio mAudio;
    public Room room;
    public MUserManager mUserManager;
    public MChat mChat;
    public User user;
    public MWhiteboard mWhiteboard;
    public MScreen mScreen;
    /**
     * bigView and smallView are the speaker-mode pair bound by switchSpeakerMode or
     * switchTVSpeakerMode. videoViewMine is the self tile of the gallery.
     */
    private T3VideoView smallView, bigView, videoViewMine;
    private MeetListener meetListener;
    private MeetUserListListener meetUserListListener;
    private MeetStatusListener meetStatusListener;
    private MeetChatListener meetChatListener;
    private HandStatusListener handStatusListener;
    private IOnUserLeaveNotifyMeeting userLeaveNotify;
    private IWhiteboardNotifyListener whiteboardCreateOrCloseListener;
    /**
     * Starts as the application context and is replaced by the context passed to initRoom. It is
     * used for toasts and string resources.
     */
    private Context context = N2MApplication.getContextObject();

    /**
     * The UI side of the meeting. setToolsState receives the keys "Microphone", "Camera" and
     * "meeting_lock" from this class, and changedGalleryPages receives a page delta and the page
     * index to keep.
     */
    public interface MeetListener {
        void setToolsState(String item, boolean state); //设置底部图片、文字等

        void changedGalleryPages(int changeNum, int pagePosition); //页面刷新

        void showDrivingTools(String mode);

        void dbClickView(String selectUserId);

        void publishScreen();  //横幅提示有人开启屏幕共享，可点击订阅
    }

    /**
     * Notified when the user list, microphones or cameras change, and with every audio-level map,
     * including this client's own level.
     */
    public interface MeetUserListListener {
        void onUserListUpdate(); ///更新用户列表

        void onMicrophoneOpenCloseNotify(); //监听麦克风打开关闭

        void onCameraOpenCloseNotify(); //监听摄像机打开关闭

        void onShowUserAudioLevel(Map<String, Integer> levels); //音量值
    }

    /**
     * leaveMeet receives the reason code from onLeaveIndication, and onHostUpdate receives the new
     * host id from AppData.
     */
    public interface MeetStatusListener {
        void leaveMeet(int reason);

        void OnConnectionStatus(Room.ConnectionStatus status); //连接状态

        void onHostUpdate(String userId);
    }

    public interface MeetChatListener {
        void onPrivateMessageEvent(String formId, String formName, String message); //私聊消息

        void onPublicMessageEvent(String formName, String message); //公聊消息
    }

    /**
     * Driven by onUserDataNotify, which decides up or down from the sender's user data JSON.
     */
    public interface HandStatusListener {
        void onUserHandUpEvent(String userId);//举手

        void onUserHandDownEvent(String userId);//放下
    }

    //user离开
    public interface IOnUserLeaveNotifyMeeting {
        void onUserLeave(User user);
    }

    /**
     * Returns this so the call can be chained after initRoom.
     */
    public Meeting setOnUserLeaveNotify(IOnUserLeaveNotifyMeeting userLeaveNotify) {
        this.userLeaveNotify = userLeaveNotify;
        return this;
    }

    public Meeting setWhiteboardNotifyListener(IWhiteboardNotifyListener whiteboardNotifyListener) {
        this.whiteboardCreateOrCloseListener = whiteboardNotifyListener;
        return this;
    }

    /**
     * 加入房间
     *
     * @param listener
     * @return
     */
    public Meeting setJoinRoomListener(@NonNull IJoinRoomListener listener) {
        // Reports the result of the last initRoom at once and does not wait, so call it after
        // initRoom, as in getInstance().initRoom(id, ctx).setJoinRoomListener(l).
        if (isJoinRoomSuccess) {
            listener.onSuccess(this);
        } else {
            listener.onError(this);
        }
        return this;
    }

    /**
     * Not cleared by paramsInit, but every return path of initRoom assigns it.
     */
    private boolean isJoinRoomSuccess;

    public interface IJoinRoomListener//加入房间监听
    {
        void onSuccess(Meeting meeting);

        void onError(Meeting meeting);
    }

    public interface IWhiteboardNotifyListener//白板
    {
        void onCreateWhiteboard();

        void onCloseWhiteboard();
    }

    //分享本地屏幕监听
    public interface PublishLocalResult {
        public void onPublishLocalResult(boolean isSucess);
    }

    //普通监听
    public boolean setListener(MeetListener meetListener) {
        this.meetListener = meetListener;
        return true;
    }

    public boolean setMeetUserListListener(MeetUserListListener meetUserListListener) {
        this.meetUserListListener = meetUserListListener;
        return true;
    }

    public void setMeetStatusListener(MeetStatusListener meetStatusListener) {
        this.meetStatusListener = meetStatusListener;
    }

    public void setMeetChatListener(MeetChatListener meetChatListener) {
        this.meetChatListener = meetChatListener;
    }

    public void setHandStatusListener(HandStatusListener handStatusListener) {
        this.handStatusListener = handStatusListener;
    }


    /**
     * 初始化room
     *
     * @param roomId
     */
    public Meeting initRoom(String roomId, Context context) {
        // The context is stored before paramsInit, which leaves context untouched.
        this.context = context;
        // paramsInit runs first so the views, listeners and subscriptions state of a previous room
        // do not carry over. roomId is assigned after it because paramsInit sets roomId to "".
        paramsInit();
        this.roomId = roomId;
        this.room = Room.obtain(this.roomId);
        Log.i(TAG, "initRoom: " + roomId + this.room);
        // When Room.obtain gives nothing, no module is fetched and the join is reported as failed.
        if (room == null) {
            Tlog.e(TAG, "room.obtain() == null,roomId:" + roomId);
            isJoinRoomSuccess = false;
            return this;
        }
        mVideo = MVideo.getVideo(room);
        mUserManager = MUserManager.getUserManager(room);
        user = mUserManager.getSelfUser();
        mScreen = MScreen.getScreen(room);
        mAudio = MAudio.getAudio(room);

        // isMyMeeting compares this.roomId, so it must run after roomId is set. When it is true,
        // this client writes itself as host into room AppData and settings, and IamTheHost then
        // returns true.
        if (isMyMeeting()) {
            room.updateAppData(AppDataUtil.MEETING_HOST, user.getUserId());
            N2MSetting.getInstance().setLastHost(user.getUserId());
        }
        // Setup continues only when both the video and the audio module exist; otherwise each
        // missing one is logged and the join fails.
        if (mVideo != null && mAudio != null) {
            // The whiteboard is created only off TV. initData repeats the same test before setting
            // the whiteboard listener, so the two tests must stay in step.
            if (!N2MApplication.getInstance().isTV()) {
                mWhiteboard = MWhiteboard.getWhiteboard(room).showToolbar(true);
            }
            mChat = MChat.getChat(room);
            room.enableStats(true);
            //有用户在分享的渲染处理
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getPublishedScreens();
            List<MVideo.Camera> cameras = mVideo.getPublishedCameras();
            // Pre-subscription on join: if someone has published a screen and this client
            // publishes none, the first screen is subscribed. Otherwise the first published camera
            // is subscribed at low quality.
            if (screenCaptures != null && screenCaptures.size() > 0 && !mScreen.hasScreenPublished()) {
                mScreen.subscribe(screenCaptures.get(0).getId());
            } else if (cameras != null && cameras.size() > 0) {
                mVideo.subscribeWithVideoQuality(cameras.get(0).getId(), VideoOptions.VideoQuality.quality_low);
            }
            roomParamsModel = N2MApplication.getInstance().getRoomParams();
            Log.i(TAG, "initRoom: 当前为混频模式" + roomParamsModel.isIs_auto_avc_mode());

            audioCodecType = roomParamsModel.getAudio_codec();

            room.setOption(Room.Option.ro_audio_option_codec, "opus");

            // Each quality was set to null by paramsInit, and setVideoQualityByRoomParams keeps
            // the passed value for unknown strings, so an unknown string leaves that quality null.
            videoquality_thumbnail = setVideoQualityByRoomParams(videoquality_thumbnail, roomParamsModel.getVideoquality_thumbnail());
            videoquality_center = setVideoQualityByRoomParams(videoquality_center, roomParamsModel.getVideoquality_center());
            videoquality_gallery = setVideoQualityByRoomParams(videoquality_gallery, roomParamsModel.getVideoquality_gallery());

            MaxUserGallery = roomParamsModel.getSinglescreen_maxuser_gallery();

            isHostControl = RolePrivilege.hasFlag(roomParamsModel.getRoom_type(), 8);
            N2MSetting.getInstance().setHostControl(isHostControl);
            // Example: a host-controlled room gets offset 1, so phone gallery page 0 is reported
            // as UI page 1.
            if (isHostControl) {
                phoneMeetBasepageNum = 1;
            } else {
                phoneMeetBasepageNum = 2;
            }
            // Lock, password flag and password are copied into N2MSetting so other screens can
            // read them.
            is_lock = roomParamsModel.isIs_lock();
            boolean is_have_password = roomParamsModel.isIs_have_password();
            N2MSetting.getInstance().setIsRoomPsd(is_have_password);
            N2MSetting.getInstance().setIsRoomLock(is_lock);
            N2MSetting.getInstance().setKEY_ROOM_PSd(roomParamsModel.getRoom_password());
            // Listeners are registered only after every field is filled, so the first SDK
            // callbacks see a complete state. The success flag is set last.
            initData();
            isJoinRoomSuccess = true;
            Tlog.d(TAG, "Meeting.initRoom(" + roomId + ")");
            return this;
        }
        if (mVideo == null) {
            Tlog.e(TAG, "mVideo == null");
        }
        if (mAudio == null) {
            Tlog.e(TAG, "mAudio == null");
        }
        isJoinRoomSuccess = false;
        return this;
    }

    /**
     * 外部开始创建whiteboardView时调用
     *
     * @param whiteboardView
     */
    public void attachWhiteboardView(WhiteboardView whiteboardView) {
        // Works only once mWhiteboard exists, that is after a successful initRoom off TV. Touch
        // and toolbar events then reach this object, which re-posts them on RxBus.
        if (mWhiteboard != null) {
            whiteboardView.setBackgroundColor(Color.BLACK);
            whiteboardView.setWhiteboardColor(Color.WHITE);
            mWhiteboard.onAttachView(whiteboardView);
            mWhiteboard.setOnTouchEventListener(this);
            mWhiteboard.setOnDrawToolVisibleListener(this);
        }
    }

    private static final String TAG = "Meeting";

    /**
     * 初始化视频、分享监听等
     */
    public void initData() {
        // Every module except the screen reports to this object. The whiteboard listener is
        // skipped on TV because mWhiteboard is never created there.
        room.setListener(this);
        mVideo.setListener(this);
        mAudio.setListener(this);
        mUserManager.setListener(this);
        mChat.setListener(this);
        if (!N2MApplication.getInstance().isTV()) {
            mWhiteboard.setListener(this);
        }
        mScreen.setListener(new MScreen.Listener() {
            @Override
            public void onScreenStatusNotify(Device.DeviceStatus deviceStatus, String fromId) {
                Log.i(TAG, "onScreenStatusNotify: " + deviceStatus + "fromid" + fromId);
            }

            @Override
            public void onScreenDataNotify(int i, String s, String fromId) {
                Log.i(TAG, "onScreenDataNotify: " + s + "fromid" + fromId);
            }

            @Override
            public void onPublishScreenNotify(MScreen.ScreenWindow screenWindow) {
                // A screen owned by this client is ignored; the owner comes from mVideo.getOwnerId
                // on the screen's id.
                if (mUserManager.getSelfUserId().equals(mVideo.getOwnerId(screenWindow.getId()))) {
                    return;
                }
                SToast.shortToast(context, mScreen.getOwnerName(screenWindow.getId()) + context.getResources().getString(R.string.tip_screen1));
                // A return of 0 means the subscribe call was accepted. screenId is then recorded
                // and the screen is attached to bigView at once. Speaker modes need nothing more;
                // gallery modes also call meetListener.publishScreen, so setListener must have
                // been called.
                int ret = mScreen.subscribe(screenWindow.getId());
                if (ret == 0) {
                    screenId = screenWindow.getId();
                    Tlog.i(TAG, "onScreenPublishNotify: ret= " + ret + ", id=" + screenWindow.getId());
                    myAttachRender(bigView, screenId, mUserManager.getUser(mVideo.getOwnerId(screenWindow.getId())));
                    if (selectMode == SelectMode.SpeakerMode || selectMode == SelectMode.TVSpeakerMode) {

                    } else if (selectMode == SelectMode.GalleryMode || selectMode == SelectMode.TVGalleryMode) {
                        SToast.shortToast(context, mScreen.getOwnerName(screenWindow.getId()) + context.getResources().getString(R.string.tip_screen2));
                        meetListener.publishScreen();
                    } else if (selectMode == SelectMode.DrivingMode) {
                        SToast.shortToast(context, mScreen.getOwnerName(screenWindow.getId()) + context.getResources().getString(R.string.tip_screen1));
                    }
                } else {
                    SToast.shortToast(context, mScreen.getOwnerName(screenWindow.getId()) + "订阅失败");
                }
            }

            @Override
            public void onUnpublishScreenNotify(MScreen.ScreenWindow screenWindow) {
                // The screen is unsubscribed, screenId is cleared and bigView is detached. The
                // speaker pair is then refilled in the order set by isSpeakerModeSwitchView, so a
                // swapped layout survives.
                mScreen.unsubscribe(screenWindow.getId());
                screenId = null;
                myDetachRender(bigView);
                List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());                //共享屏幕
                if (isSpeakerModeSwitchView) {
                    showBigView(smallView, users);
                    showSmallView(bigView, users);
                } else {
                    showBigView(bigView, users);
                    showSmallView(smallView, users);
                }
            }

            @Override
            public void onSubscribeResult(int result, String fromId) {
                Log.i(TAG, "onScreenSubscribeResult result:" + result + " deviceId:" + fromId);
                if (result != 0) {
                    Toast.makeText(context, "订阅屏幕失败：" + result, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnsubscribeResult(int result, String fromId) {
                // A failed unsubscribe leaves the render in place. Success detaches every view
                // showing that screen and then refreshes.
                if (result != 0) {  // 如果退取失败，不从list中移除

                } else {
                    myDetachRender(fromId);
                    updateView();
                }
            }
        });
        // The current lecturer is read from room AppData, so a client joining late shows the same
        // lecturer as the others.
        lastLecturer = room.getAppData(AppDataUtil.MEETING_LECTURER);
        // Delay 0 starts the stats loop at once; it then reschedules itself every 1000 ms.
        mHandler.postDelayed(run_showVideoInfo, 0);
    }

    /***
     * 在白板界面时禁止主屏滑动
     * @return
     */
    public boolean isNoScroll2Whiteboard() {
        // True only when a whiteboard is shared and its drawing toolbar is visible. It needs a
        // non-null mWhiteboard, which is only the case off TV after initRoom.
        Log.w(TAG, "Meeting.isNoScroll2Whiteboard() -> mWhiteboard.hasWhiteboardShared()="
                + mWhiteboard.hasWhiteboardShared() + ", mWhiteboard.isDrawToolVisible()=" + mWhiteboard.isDrawToolVisible());
        return mWhiteboard.hasWhiteboardShared() && mWhiteboard.isDrawToolVisible();
    }

    /**
     * 切换到驾车模式
     */
    public void switchDrivingMode(DrivingModeFragment fragment) {
        // selectMode is set first, so updateView renders nothing while driving.
        // initDrivingModeView then saves and mutes the microphone before the fragment is told the
        // mic is off.
        selectMode = SelectMode.DrivingMode;
        initDrivingModeView();
        fragment.isOpenMic = false;
        fragment.initView();

    }

    private void initDrivingModeView() {
        // needReset tells initSpeakerModeView to restore the saved microphone and camera state
        // when leaving driving mode.
        needReset = true;

        // Without audio, both saved states become false. Otherwise the current mic and
        // camera-publish states are saved and only the microphone is closed; the camera keeps
        // publishing.
        if (mAudio == null) {
            N2MSetting.getInstance().setSpeakerModeMic(false);
            N2MSetting.getInstance().setSpeakerModeCamera(false);
        } else {
            N2MSetting.getInstance().setSpeakerModeMic(mAudio.isOpenMicrophone());
            N2MSetting.getInstance().setSpeakerModeCamera(mVideo.ispublishedLocalCamera());
            mAudio.closeMicrophone();
        }
        // meetListener must be set; it is called without a null check.
        meetListener.showDrivingTools("DrivingMode");
        isSpeakerModeSwitchView = false;
    }

    /**
     * Unsubscribes each subscribed camera; myUnSubscribeVideo skips this client's own devices.
     * Renders are not detached here: onUnsubscribeResult detaches them when the SDK reports
     * success.
     */
    public void unSubAllVideo() {

        if (mScreen == null || mVideo == null) {

        }else {
            //取消订阅摄像头
            List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
            if (cameras != null && cameras.size() > 0) {
                for (int i = 0; i < cameras.size(); i++) {
                    myUnSubscribeVideo(false, cameras.get(i).getId());
                }
            }
        }
    }
    /**
     * Same as unSubAllVideo for subscribed screens. The screen listener's onUnsubscribeResult then
     * detaches and refreshes.
     */
    public void unSubScreen() {
        if (mScreen == null || mVideo == null) {

        }else {
            //取消订阅屏幕
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getSubscribedScreens();
            if (screenCaptures != null && screenCaptures.size() > 0) {
                for (int i = 0; i < screenCaptures.size(); i++) {
                    myUnSubscribeVideo(true, screenCaptures.get(i).getId());
                }
            }

        }
    }


    //普通模式切换到演讲者模式
    public void switchSpeakerMode(SpeakerModeFragment fragment) {
        // Steps in order: store the fragment and mode, show or hide the small view with the
        // toolbar, bind the pair, restore state from driving mode, render, then attach tap and
        // double-tap handlers to both views.
        speakerModeFragment = fragment;
        selectMode = SelectMode.SpeakerMode;

        fragment.toShowSmallT3(MeetingActivity.isShowTools);

        bigView = fragment.T3ViewBig;
        smallView = fragment.T3ViewSmall;
        initSpeakerModeView();
        showSpeakerModeView(); //靠这里更换画面
        setTouchView(bigView);
        setTouchView(smallView);
        setDoubleTap(bigView);
        setDoubleTap(smallView);
        // The swap flag is cleared only after rendering, so this render still used the previous
        // swap order.
        isSpeakerModeSwitchView = false;
    }

    boolean needReset = false;

    //返回到演讲者模式
    private void initSpeakerModeView() {
        // Does nothing unless driving mode left state to restore.
        if (!needReset) {

        } else {

            boolean speakMicIsOpen = N2MSetting.getInstance().getSpeakerModeMic();
            boolean speakCameraIsOpen = N2MSetting.getInstance().getSpeakerModeCamera();
            // When audio or video is missing it returns without clearing needReset, so the restore
            // is tried again on the next switch to speaker mode.
            if (mAudio == null) {
                return;
            }
            // The mic is reopened only if it was on before driving and is closed now. The camera
            // is then published or unpublished to match the saved state.
            if (speakMicIsOpen && !mAudio.isOpenMicrophone()) {  //初始化驾车模式处理

                meetListener.setToolsState("Microphone", true);
                mAudio.openMicrophone();
            }
            if (mVideo == null) {
                return;
            }
            if (speakCameraIsOpen) {
                //打开摄像头
                mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
                meetListener.setToolsState("Camera", true);
            } else {
                //关闭摄像头
                mVideo.unpublishLocalCamera();
                meetListener.setToolsState("Camera", false);
            }
            meetListener.showDrivingTools("SpeakerMode");
            needReset = false;//驾车模式处理完毕
        }
    }

    /**
     * Set by a phone double tap or a TV strip click. It is cleared when a focus video takes over,
     * when that user leaves, or by a second double tap on bigView.
     */
    private String selectUserId = "";//首先是空  选中用户ID 下次如果选中是相同的ID就是取消选中
    /**
     * Reloaded from N2MSetting at the start of each speaker refresh; it has the highest priority
     * for bigView.
     */
    private String focusViewUserId = "";
    /**
     * Holds "" when there is no lecturer. It is set by selectLecturer and by the meeting_lecturer
     * AppData key.
     */
    private String lastLecturer = "";
    /**
     * userLeaveEvent compares it with the leaving user to clear hasScreen.
     */
    private String screenUserId = "";//视频在共享时可以选择用户视频，但是本地的不可以被选择


    /**
     * 刷新当前演讲者模式画面处理
     */
    public void showSpeakerModeView() {
        // Refreshes the phone speaker pair. Nothing happens until both views and the screen and
        // user modules exist.
        selectMode = SelectMode.SpeakerMode;
        focusViewUserId = N2MSetting.getInstance().getLastFocusVideoUserId();
        if (smallView == null || bigView == null || mScreen == null || mUserManager == null) {

        } else {
            //判断焦点视频用户
            String bigViewId = bigView.getVideoId();
            String smallViewId = smallView.getVideoId();
            // Returns early when both views already have video and focusViewUserId equals
            // bigView's video id.
            if (!TextUtils.isEmpty(bigViewId) && !TextUtils.isEmpty(smallViewId)) {
                if (focusViewUserId.equals(bigViewId)) {
                    return;
                }
            }
            // Gallery tiles are detached and emptied only if all four are bound, which frees their
            // renders on the way out of gallery mode.
            if (videoViewMine != null && videoView1 != null && videoView2 != null && videoView3 != null) {
                myDetachRender(videoViewMine);
                myDetachRender(videoView1);
                myDetachRender(videoView2);
                myDetachRender(videoView3);
                videoViewMine.setVideoByDeviceId(null);
                videoView1.setVideoByDeviceId(null);
                videoView2.setVideoByDeviceId(null);
                videoView3.setVideoByDeviceId(null);
            }
            bigView.setVisibility(View.VISIBLE);
            bigView.setVideoViewCanMove(false); //大窗口是不能移动的
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getPublishedScreens();
            List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
            //如果有人共享
            if (screenCaptures == null || screenCaptures.size() <= 0 || mScreen.hasScreenPublished()) {
                //如果大视频不为空，用户是自己

                String videoId = bigView.getVideoId();
                if (!TextUtils.isEmpty(videoId)) {
                    // If bigView shows this client's own video while others are present, it is
                    // detached so another user can take bigView.
                    if (mUserManager.getOwnerId(videoId).equals(mUserManager.getSelfUserId())) {//如果用户是自己
                        //当前只有自己，要移除自己
                        if (users.size() > 0) {
                            myDetachRender(bigView);  //视频回收
                        }
                    }
                }
                // When swapped, smallView receives the big-view choice and bigView receives the
                // self video.
                if (isSpeakerModeSwitchView) {
                    showBigView(smallView, users);
                    showSmallView(bigView, users);
                } else {
                    showBigView(bigView, users);
                    showSmallView(smallView, users);
                }
            } else {
                //显示屏幕
                selectUserId = "";
                isSpeakerModeSwitchView = false;
                MScreen.ScreenWindow screenWindow = screenCaptures.get(0);
                ScreenShowVideo(screenWindow);
                Log.i(TAG, "ScreenShowVideo: " + screenWindow.getId());
            }
            // Views may have been rebound, so the stats overlay flag is applied again.
            setShowVideoInfo(isShowInfo);
        }
    }

    private void ScreenShowVideo(MScreen.ScreenWindow screenWindow) {
        // Small-view priority while a screen is shown: focus user, then selected user, then
        // lecturer, then self.
        if (hasDeviceIdAndUser(focusViewUserId)) {
            selectUserId = "";//清空选择视频
            setViewByUser(mUserManager.getUser(focusViewUserId), smallView);
        } else if (StringUtils.isNotEmpty(selectUserId) && hasDeviceIdAndUser(selectUserId)) {
            setViewByUser(mUserManager.getUser(selectUserId), smallView);
        } else if (hasDeviceIdAndUser(lastLecturer)) {
            setViewByUser(mUserManager.getUser(lastLecturer), smallView);
        } else {
            setViewByUser(mUserManager.getSelfUser(), smallView);
        }

        // An unsubscribed screen is only subscribed here; a later refresh finds it subscribed and
        // takes the attach branch.
        if (!mScreen.isScreenSubscribed(screenWindow.getId())) {
            Log.i(TAG, "ScreenShowVideo:2 sub " + screenWindow.getId());
            mySubscribeVideo(screenWindow);
        } else {
            Log.i(TAG, "ScreenShowVideo:3 att" + screenWindow.getId());
            myAttachRender(bigView, screenWindow.getId(), mUserManager.getUser(mUserManager.getOwnerId(screenWindow.getId())));
        }
    }

    /**
     * 显示大视频
     *
     * @param view 是大视频还是小视频
     * @param users
     */
    private void showBigView(T3VideoView view, List<User> users) {

        // Chooses the main user for a view. It returns if the view already shows the subscribed
        // remote screen, and shows self when nobody else is present; on TV the top strip is then
        // hidden.
        String videoId = view.getVideoId();
        List<MScreen.ScreenWindow> screenCaptures = mScreen.getSubscribedScreens();//订阅屏幕
        //如果订阅了他人的屏幕，且当前窗口已在显示该屏幕，则不处理
        if (screenCaptures.size() > 0 && !mScreen.hasScreenPublished()) {
            String id = screenCaptures.get(0).getId();
            if (!TextUtils.isEmpty(videoId)) {
                if (videoId.equals(id == null ? "" : id)) {
                    return;
                }
            }
        }
        //混频模式是只能显示一个视频的
        if (users == null || users.size() == 0) {
            //没有别人就显示自己的视频
            setViewByUser(mUserManager.getSelfUser(), view); //加载自己的视频
            if (isTV) {
                speakerTVFragment.llTopT3views.setVisibility(View.GONE);
            }
        } else {
            // Mixer mode shows only participants whose agent is "avd_media_mixer"; if several
            // match, the last one in the loop ends up in the view.
            if (roomParamsModel.isIs_auto_avc_mode()) {
                Log.i(TAG, "当前为混频模式1: " + users.size());
                for (User use : users) {
                    if (use.getUserAgent().equals("avd_media_mixer")) {
                        Log.i(TAG, "当前为混频模式2: " + use.getUserName() + use.getUserAgent());
                        setViewByUser(use, view);
                    }
                }

            } else {

                // Otherwise the order is: focus user, selected user, lecturer unless it is this
                // client, keep the current video if it is still a published camera, first user
                // with a published camera, then the first user.
                if (hasDeviceIdAndUser(focusViewUserId)) {
                    Log.i(TAG, "当前为混频模式focusViewUserId1焦点视频: " + users.size());
                    selectUserId = "";//清空选择视频
                    setViewByUser(mUserManager.getUser(focusViewUserId), view); //优先级最高
                } else if (StringUtils.isNotEmpty(selectUserId) && hasDeviceIdAndUser(selectUserId)) {
                    Log.i(TAG, "当前为混频模式focusViewUserId2:锁定视频 " + users.size());
                    setViewByUser(mUserManager.getUser(selectUserId), view);
                } else if (hasDeviceIdAndUser(lastLecturer)
                        && !lastLecturer.equals(mUserManager.getSelfUserId())) {
                    Log.i(TAG, "当前为混频模式focusViewUserId3:语音激励 " + users.size());
                    setViewByUser(mUserManager.getUser(lastLecturer), view);
                } else {
                    if (users.size() > 0) {
                        if (!TextUtils.isEmpty(videoId)) {
                            List<MVideo.Camera> pubs = mVideo.getPublishedCameras();
                            for (MVideo.Camera cameras : pubs) {
                                if (videoId.equals(cameras.getId())) {
                                    return; //已经存在，则不处理
                                }
                            }
                        }
                        // Example: users A without a camera and B with one, and no focus,
                        // selection or lecturer: B is chosen. If neither has a camera, A is.
                        for (User u : users) {
                            VideoDevice videoDevice = getVideoByUserId(u.getUserId());
                            if (videoDevice != null) {  //优先显示已经打开摄像头的用户
                                setViewByUser(u, view);
                                return;
                            }
                        }
                        setViewByUser(users.get(0), view);
                    }
                }
            }

        }
    }


    /**
     * 显示小视频
     *
     * @param view  是大视频还是小视频
     * @param users
     */
    private void showSmallView(T3VideoView view, List<User> users) {
        // Mixer mode never shows self. Otherwise self goes into the given view, but the visibility
        // test is on smallView, so in swapped order bigView gets self only while smallView is
        // visible.
        if (roomParamsModel.isIs_auto_avc_mode()) {//混频模式不显示自己的视频
            return;
        } else { //没有分享才显示自己
            if (users != null && smallView.getVisibility() == View.VISIBLE) {
                setViewByUser(mUserManager.getSelfUser(), view); //显示自己的视频

            }
        }
    }

    private User bigViewUser, smallViewUser;
    /**
     * True after the user swapped the pair. The show methods then pass bigView and smallView in
     * reverse order.
     */
    private boolean isSpeakerModeSwitchView = false;

    /**
     * 切换显示大小窗口
     */
    public void switchShowBigSmall() {
        // Swaps only when both views show a user and no screen is shared. It flips the flag, then
        // gives each view the other's user; setViewByUser skips a view that already shows that
        // video.
        bigViewUser = bigView.getUser();
        smallViewUser = smallView.getUser();
        if (bigViewUser != null && smallViewUser != null && !hasScreen) {
            isSpeakerModeSwitchView = !isSpeakerModeSwitchView;
            User temp = bigViewUser;
            bigViewUser = smallViewUser;
            smallViewUser = temp;
            setViewByUser(smallViewUser, smallView);
            setViewByUser(bigViewUser, bigView);
        }
    }

    /**
     * 演讲者模式退出取消订阅
     */
    public void unSubExceptSpeakerModeVideo() {

        // Unsubscribes every subscribed screen and camera except the ones rendered in bigView or
        // smallView, so leaving speaker mode keeps only those two streams.
        if (mScreen == null || mVideo == null) {

        } else {
            //取消订阅屏幕
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getSubscribedScreens();
            List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
            List<Device> subscribedDevices = new LinkedList<>();
            if (screenCaptures != null && screenCaptures.size() > 0) {
                subscribedDevices.addAll(screenCaptures);
            }
            if (cameras != null && cameras.size() > 0) {
                subscribedDevices.addAll(cameras);
            }
            if (subscribedDevices.size() == 0) {
                return;
            }
            if (StringUtils.isNotEmpty(bigView.getVideoId())) {
                for (int i = 0; i < subscribedDevices.size(); i++) {
                    if (bigView.getVideoId().equals(subscribedDevices.get(i).getId())) {
                        subscribedDevices.remove(i);
                    }
                }
            }
            if (StringUtils.isNotEmpty(smallView.getVideoId())) {
                for (int i = 0; i < subscribedDevices.size(); i++) {
                    if (smallView.getVideoId().equals(subscribedDevices.get(i).getId())) {
                        subscribedDevices.remove(i);
                    }
                }
            }
            for (int i = 0; i < subscribedDevices.size(); i++) {
                myUnSubscribeVideo(false, subscribedDevices.get(i).getId());
            }
        }
    }


    /**
     * Zero-based gallery page. The phone shows 3 others per page and TV shows MaxUserGallery - 1.
     */
    int pageId = 0;//当前展示的画廊页
    /**
     * The page count last reported to the UI; changedGalleryPages returns the difference from it.
     */
    int lastPageNum = 0; //老的画廊模式页数
    /**
     * Set when a remote screen is subscribed in onPublishScreenNotify and cleared on unpublish.
     * While it is set, tapping smallView does not swap.
     */
    private String screenId = null;

    //切换到画廊模式
    public void switchGalleryMode(int pageId, GalleryModeFragment fragment, boolean refresh) {
        // Does nothing unless refresh is true. The screen size is read again each time, so a
        // rotation is picked up before the layout runs.
        if (refresh) {
            selectMode = SelectMode.GalleryMode;//画廊模式
            this.pageId = pageId;
            videoViewMine = fragment.videoViewMine;
            videoView1 = fragment.videoView1;
            videoView2 = fragment.videoView2;
            videoView3 = fragment.videoView3;
            mScreenWidth = ScreenDimension.getScreenWidthPx(context);
            mScreenHeight = ScreenDimension.getScreenHeightPx(context);
            showGalleryModeView();
            setShowVideoInfo(isShowInfo);
            setTouchView(videoViewMine);
            setTouchView(videoView1);
            setTouchView(videoView2);
            setTouchView(videoView3);
            setDoubleTap(videoViewMine);
            setDoubleTap(videoView1);
            setDoubleTap(videoView2);
            setDoubleTap(videoView3);
        }
    }

    //画廊模式刷新处理，自动判断刷新页面展示
    private void showGalleryModeView() {
        // Self always goes into videoViewMine; the other participants fill videoView1..3 three per
        // page.
        selectMode = SelectMode.GalleryMode;
        if (mUserManager == null) {
            return;
        }
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        setViewByUser(mUserManager.getSelfUser(), videoViewMine);
        galleryVideoViews.clear();
        galleryVideoViews.add(videoView1);
        galleryVideoViews.add(videoView2);
        galleryVideoViews.add(videoView3);
        initGalleryModeView(users);
        setShowVideoInfo(isShowInfo);
    }

    private void initGalleryModeView(List<User> users) {
        //画廊模式写大小的处理
        int i = 0;
        //显示自己
        videoViewMine.setVisibility(View.VISIBLE);
        // A full page uses the 2x2 grid; a partial page splits the screen into (others left + 1)
        // tiles. Example with 5 others: page 0 shows users 0 to 2 in the grid, page 1 splits in 3
        // with users 3 and 4.
        if (users.size() >= 3 * (pageId + 1)) {
            videoView1.setNameViewRighit(true);
            videoView3.setNameViewRighit(true);
            setView_SplitScreen4();
            for (int j = pageId * 3; j < 3 * (pageId + 1); j++) {
                galleryVideoViews.get(i).setVisibility(View.VISIBLE);
                setViewByUser(users.get(j), galleryVideoViews.get(i));
                i++;
            }
        } else {
            setView_SplitScreen2or3(users.size() - pageId * 3 + 1);
            for (int j = pageId * 3; j < users.size(); j++) {
                galleryVideoViews.get(i).setVisibility(View.VISIBLE);
                setViewByUser(users.get(j), galleryVideoViews.get(i));
                i++;
            }
        }
        // Tiles left without a user are emptied and their stats overlay hidden.
        if (i < 3) {
            for (; i < galleryVideoViews.size(); i++) {
                cleanThisView(galleryVideoViews.get(i));
                galleryVideoViews.get(i).showVideoInfo(false);
            }
        }
    }


    /**
     * Recomputes only the layout, with the same rule as initGalleryModeView. It uses the stored
     * screen size, so call the setters first after a rotation.
     */
    public void initViewConfigurationChanged() {
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        if (users.size() >= 3 * (pageId + 1)) {
            setView_SplitScreen4();
        } else {
            setView_SplitScreen2or3(users.size() - pageId * 3 + 1);
        }
    }

    /**
     * data counts tiles including self. Portrait stacks them, landscape places them side by side;
     * 0 returns early to avoid dividing by zero. Example 1080x1920 with data 3: tiles of 1080x640
     * at top margins 0, 640 and 1280; the fourth view lands at 1920, below the screen.
     */
    private void setView_SplitScreen2or3(int data) {
        if (data == 0) {
            return;
        }
        List<T3VideoView> views = new ArrayList<>();
        views.clear();
        views.add(0, videoViewMine);
        views.addAll(galleryVideoViews);
        int index = 0;
        int height = mScreenHeight;
        int width = mScreenWidth;
        if (height > width) {
            int tileHeight = height / data;
            for (T3VideoView t3View : views) {
                t3View.setNameViewRighit(false);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t3View.getLayoutParams();
                params.width = width;
                params.height = tileHeight;
                params.setMargins(0, index * tileHeight, 0, 0);
                t3View.setLayoutParams(params);
                index++;
            }

        } else {
            int tileWidth = width / data;
            for (T3VideoView t3View : views) {
                t3View.setNameViewRighit(false);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t3View.getLayoutParams();
                params.width = tileWidth;
                params.height = height;
                params.setMargins(index * tileWidth, 0, 0, 0);
                t3View.setLayoutParams(params);
                index++;
            }
        }
    }

    /**
     * 2x2 grid: index 0 (self) top-left, 1 top-right, 2 bottom-left, 3 bottom-right. Example
     * 1080x1920: tiles 540x960, the last one at margins (540, 960).
     */
    private void setView_SplitScreen4() {
        int tileWidth = mScreenWidth / 2;
        int tileHeight = mScreenHeight / 2;
        List<T3VideoView> views = new ArrayList<>();
        views.clear();
        views.add(0, videoViewMine);
        views.addAll(galleryVideoViews);
        int index = 0;
        for (T3VideoView t3View : views) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t3View.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            params.setMargins(index == 1 || index == 3 ? tileWidth : 0, index == 2 || index == 3 ? tileHeight : 0, 0, 0);
            t3View.setLayoutParams(params);
            index++;
        }
    }

    /**
     * 获取画廊模式页数
     *
     * @return
     */
    public int getGalleryPages(boolean refresh) {
        // Page count is the participant count divided by 3, rounded up: 7 gives 3 and 0 gives 0.
        // Only when refresh is true does it become the new lastPageNum.
        int pages = 0;
        if (mUserManager != null) {
            int total = mUserManager.getParticipantsCount();
            if (total % 3 == 0) {
                pages = total / 3;
            } else {
                pages = total / 3 + 1;
            }
            if (refresh) {
                this.lastPageNum = pages;
            }
        }
        return pages;
    }

    /**
     * 退订分享的屏幕和订阅其它用户的摄像头,除去画廊3个string即可
     */
    public void unSubExceptNowGalleryModeVideo() {
        // Unsubscribes every subscribed screen and each camera not rendered in the gallery tiles.
        // The self tile needs no entry because this client's own devices are never unsubscribed.
        if (mScreen == null || mVideo == null) {

        } else {
            //取消订阅屏幕
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getSubscribedScreens();
            List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
            if (screenCaptures != null && screenCaptures.size() > 0) {
                for (int i = 0; i < screenCaptures.size(); i++) {
                    myUnSubscribeVideo(true, screenCaptures.get(i).getId());
                }
            }
            for (int i = 0; i < galleryVideoViews.size(); i++) {
                if (StringUtils.isNotEmpty(galleryVideoViews.get(i).getVideoId())) {
                    if (cameras != null && cameras.size() > 0) {
                        for (int j = 0; j < cameras.size(); j++) {
                            if (galleryVideoViews.get(i).getVideoId().equals(cameras.get(j).getId())) {
                                cameras.remove(j);
                            }
                        }
                    }
                }
            }
            //取消订阅摄像头
            if (cameras != null && cameras.size() > 0) {
                for (int i = 0; i < cameras.size(); i++) {
                    myUnSubscribeVideo(false, cameras.get(i).getId());
                }
            }
        }
    }

    //切换到TV演讲者模式
    public void switchTVSpeakerMode(SpeakerTVFragment speakerTVFragment) {
        // Binds the fragment's views and size and adds click handlers to the strip. The
        // host-controlled path needs a bound device id and a layout controller in AppData: type 0
        // shows HC speaker, type 1 HC gallery, and any other type returns without rendering.
        // Otherwise the plain TV speaker view is shown.
        this.speakerTVFragment = speakerTVFragment;
        speakerVideoViews = speakerTVFragment.t3VideoViewList;
        galleryVideoViews = speakerTVFragment.t3GalleryVideoViewList;
        rlSamllViews = speakerTVFragment.rlSmallViews;
        rlGalleryViews = speakerTVFragment.rlGalleryViews;
        mScreenHeight = speakerTVFragment.mScreenHeight;
        mScreenWidth = speakerTVFragment.mScreenWidth;
        bigView = speakerTVFragment.T3ViewBig;
        bigView.setVisibility(View.VISIBLE);
        smallView = speakerTVFragment.T3ViewSmall;
        for (int i = 0; i < speakerVideoViews.size(); i++) {
            setTouchTVSpeakerSmallView(speakerVideoViews.get(i));
        }
        if (isHostControl) { //主持人控制模式
            if (StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceId())) { //必须绑定设备码
                HCLayoutController hcBean = getLayoutController(room, "");
                if (hcBean != null) {
                    if (hcBean.getType() == 0) {
                        showHCSpeakerView();
                    } else if (hcBean.getType() == 1) {
                        showHCGalleryView();
                    }
                    return;
                }
            }
        }
        showTVSpeakerView();
    }

    public static HCLayoutController getLayoutController(Room room, String json) {
        // With an empty json argument the controller is read from room AppData, and room must then
        // be non-null. Returns null when both are empty.
        if (StringUtils.isEmpty(json)) {
            json = room.getAppData(AppDataUtil.MEETING_LAYOUT_CONTROLLER);
        }
        HCLayoutController hcBean = null;
        if (StringUtils.isNotEmpty(json)) {
            hcBean = GsonUtil.parseJsonWithGson(json, HCLayoutController.class);
        }
        return hcBean;
    }

    public void setTouchTVSpeakerSmallView(final T3VideoView videoView) {
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectUserId is written before the check, so a refused click still changes it. A
                // click is refused while a screen is shared or a focus video is set.
                selectUserId = videoView.getUserIdByT3View();
                if (!hasScreen && !StringUtils.isNotEmpty(focusViewUserId)) {
                    updateView();
                } else {
                    SToast.shortToast(context, R.string.cannot_select_tip);
                }

            }
        });
    }

    //显示Tv模式下的演讲者
    public void showTVSpeakerView() {
        // TV speaker refresh. Unlike the phone path, a screen published by this client also sends
        // the view to the screen branch.
        speakerTVFragment.llTopT3views.setVisibility(View.VISIBLE);
        selectMode = SelectMode.TVSpeakerMode;
        focusViewUserId = N2MSetting.getInstance().getLastFocusVideoUserId();
        if (bigView == null || mScreen == null || mUserManager == null) {

        } else {

            List<MScreen.ScreenWindow> screenCaptures = mScreen.getPublishedScreens();
            List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
            if (screenCaptures.size() > 0) {
                selectUserId = "";
                isSpeakerModeSwitchView = false;
                MScreen.ScreenWindow screenWindow = screenCaptures.get(0);
                TVScreenShowVideo(screenWindow);
            } else {
                showTVSmallView();
                showBigView(bigView, users);
            }
            setShowVideoInfo(isShowInfo);
        }

    }


    private void TVScreenShowVideo(MScreen.ScreenWindow screenWindow) {
        // The strip is refreshed first and the screen then goes to bigView; smallView is not
        // touched.
        showTVSmallView();
        if (!mScreen.isScreenSubscribed(screenWindow.getId())) {
            mySubscribeVideo(screenWindow);
        } else {
            myAttachRender(bigView, screenWindow.getId(), mUserManager.getUser(mUserManager.getOwnerId(screenWindow.getId())));
        }
    }

    /**
     * Index of the first strip tile in the self-plus-participants list. The arrows move it, and
     * the third branch of showTVSmallView resets it to 0.
     */
    int startSmallViewCount = 0;

    /**
     * 可显示的小窗口
     */
    private void showTVSmallView() {
        // When the small-view setting is off nothing changes.
        if (N2MSetting.getInstance().getShowSmallView()) {

        } else {
            return;
        }
        speakerVideoViews = speakerTVFragment.t3VideoViewList;

        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());

        // Self is put at index 0, so the strip always starts with this client.
        users.add(0, mUserManager.getSelfUser());
        // More people than tiles: the window of SPEAKER_TV_MODE_SMALLVIEW_COUNT entries starting
        // at startSmallViewCount is shown. Only self: every tile is hidden. Otherwise the window
        // is reset to 0, each person gets a tile and the rest are hidden.
        if (users.size() > Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT) {
            int j = 0;
            for (int i = startSmallViewCount; i < (Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount); i++) {
                if (users.size() >= Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount) {
                    speakerVideoViews.get(j).setVisibility(View.VISIBLE);
                    setViewByUser(users.get(i), speakerVideoViews.get(j));
                    j++;
                }
            }
        } else if (users.size() == 1) {
            for (int i = 0; i < Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT; i++) {
                cleanThisView(speakerVideoViews.get(i));
                speakerVideoViews.get(i).showVideoInfo(false);
                speakerVideoViews.get(i).setVisibility(View.GONE);
            }
        } else {
            startSmallViewCount = 0;
            for (int i = 0; i < users.size(); i++) {
                setViewByUser(users.get(i), speakerVideoViews.get(i));
                speakerVideoViews.get(i).setVisibility(View.VISIBLE);
            }
            for (int m = users.size(); m < Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT; m++) {
                cleanThisView(speakerVideoViews.get(m));
                speakerVideoViews.get(m).showVideoInfo(false);
                speakerVideoViews.get(m).setVisibility(View.GONE);
            }
        }
        if (N2MSetting.getInstance().getShowSmallView()) {
            showOrHintArrow(users);
        } else {
            speakerTVFragment.ivArrowLeft.setVisibility(View.GONE);
            speakerTVFragment.ivArrowRight.setVisibility(View.GONE);
        }
    }

    //点击向左箭头
    public void showTVHintLeftSmallView() {
        //向左边移动
        if (startSmallViewCount > 0) {
            startSmallViewCount--;
            unsubTVHintSmallView();
            showTVSmallView();
        }
    }

    /**
     * 点击向右箭头
     */
    public void showTVHintRightSmallView() {
        //向右边移动
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        users.add(0, mUserManager.getSelfUser());
        // Moves right only while someone remains past the last tile. Example with 4 tiles and 6
        // people: start 0 and 1 can move on, start 2 stops because 6 is not greater than 6.
        if (users.size() > Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount) {
            startSmallViewCount++;
            unsubTVHintSmallView();
            showTVSmallView();
        }
    }

    private void unsubTVHintSmallView() {
        // Cameras still shown in a strip tile are kept. The others are unsubscribed except
        // bigView's camera, and only while bigView has a video id; with an empty bigView nothing
        // is unsubscribed.
        if (mVideo == null) {
            return;
        }
        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
        for (int i = 0; i < speakerVideoViews.size(); i++) {
            if (StringUtils.isNotEmpty(speakerVideoViews.get(i).getVideoId())) {
                if (cameras != null && cameras.size() > 0) {
                    for (int j = 0; j < cameras.size(); j++) {
                        if (speakerVideoViews.get(i).getVideoId().equals(cameras.get(j).getId())) {
                            cameras.remove(j);
                        }
                    }
                }
            }

        }
        //取消订阅摄像头
        if (cameras != null && cameras.size() > 0) {
            for (int i = 0; i < cameras.size(); i++) {
                if (bigView != null) {
                    if (StringUtils.isNotEmpty(bigView.getVideoId())) {
                        boolean eq = cameras.get(i).getId().equals(bigView.getVideoId());
                        if (!eq) {
                            myUnSubscribeVideo(false, cameras.get(i).getId());
                        }
                    }
                }

            }
        }
    }


    /**
     * 是否显示左右2个箭头
     *
     * @param users
     */
    private void showOrHintArrow(List<User> users) {
        // INVISIBLE keeps the arrows' space in the layout. The left arrow hides at start 0 and the
        // right arrow hides when the last tile shows the last person; example: 4 tiles, 6 people,
        // start 2.
        if (users.size() > Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT) {
            //显示箭头
            if (startSmallViewCount == 0) {
                speakerTVFragment.ivArrowLeft.setVisibility(View.INVISIBLE);
                speakerTVFragment.ivArrowRight.setVisibility(View.VISIBLE);
            } else {
                speakerTVFragment.ivArrowLeft.setVisibility(View.VISIBLE);
                if (users.size() == Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount) {
                    speakerTVFragment.ivArrowRight.setVisibility(View.INVISIBLE);
                } else {
                    speakerTVFragment.ivArrowRight.setVisibility(View.VISIBLE);
                }
            }
        } else {
            //隐藏箭头
            speakerTVFragment.ivArrowLeft.setVisibility(View.INVISIBLE);
            speakerTVFragment.ivArrowRight.setVisibility(View.INVISIBLE);
        }
    }

    //画廊模式切换
    public void switchTVGalleryMode(int pageId, GalleryTVItemFragment fragment) {
        // Copies the fragment's tiles into galleryVideoViews, and tile 0 becomes videoViewMine in
        // showTVGalleryView.
        this.pageId = pageId;
        selectMode = SelectMode.TVGalleryMode;
        galleryVideoViews.clear();
        galleryVideoViews.addAll(fragment.t3VideoViewList);
        rlGalleryViews = fragment.rlViews;
        mScreenWidth = fragment.mScreenWidth;
        mScreenHeight = fragment.mScreenHeight;
        showTVGalleryView();
    }

    private void showTVGalleryView() {
        setShowVideoInfo(isShowInfo);
        selectMode = SelectMode.TVGalleryMode;
        if (mUserManager == null) {
            return;
        }
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        videoViewMine = galleryVideoViews.get(0);
        videoViewMine.setVisibility(View.VISIBLE);
        setViewByUser(mUserManager.getSelfUser(), videoViewMine);
        initTVGalleryModeView(users);
        setShowVideoInfo(isShowInfo);
    }


    private void initTVGalleryModeView(List<User> users) {
        // Tiles start at k = 1 because tile 0 holds self. Example MaxUserGallery 9 with 10 others:
        // page 0 lays out 8 and fills tiles 1 to 8; page 1 lays out 2 and puts users 8 and 9 in
        // tiles 1 and 2.
        int othersPerPage = MaxUserGallery - 1;//第一个窗口显示自己
        int k = 1;
        if (users.size() >= (othersPerPage) * (pageId + 1)) {
            galleryVideoViewsLayout(othersPerPage);
            for (int i = pageId * (othersPerPage); i < (othersPerPage) * (pageId + 1); i++, k++) {
                galleryVideoViews.get(k).setVisibility(View.VISIBLE);
                setViewByUser(users.get(i), galleryVideoViews.get(k));
            }
        } else {
            galleryVideoViewsLayout(users.size() - pageId * othersPerPage);
            for (int i = pageId * othersPerPage; i < users.size(); i++, k++) {
                galleryVideoViews.get(k).setVisibility(View.VISIBLE);
                setViewByUser(users.get(i), galleryVideoViews.get(k));
            }
        }

        // Remaining tiles are emptied and their stats overlay hidden.
        if (k < MaxUserGallery) {
            for (; k < galleryVideoViews.size(); k++) {
                cleanThisView(galleryVideoViews.get(k));
                galleryVideoViews.get(k).showVideoInfo(false);
            }
        }

    }

    /**
     * 画廊模式动态布局处理
     *
     * @param size
     */
    private void galleryVideoViewsLayout(int size) {
        // size counts the others, and the grid holds size + 1 tiles. row is the number of tiles
        // across (width is divided by it) and columns the number of lines. Example: size 4 in
        // landscape gives 3 across and 2 down.
        int width = mScreenWidth;
        int height = mScreenHeight;
        int row, columns;
        switch (size) {
            // For size 0 a 1x1 grid is chosen, and galleryVideoViewsInitLayout leaves the current
            // layout as it is.
            case 0:
                row = 1;
                columns = 1;
                break;
            case 1:
            case 2:
                if (width > height) {
                    row = size + 1;
                    columns = 1;
                } else {
                    row = 1;
                    columns = size + 1;
                }
                break;
            case 3:
                row = 2;
                columns = 2;
                break;
            case 4:
            case 5:
                if (width > height) {
                    row = 3;
                    columns = 2;
                } else {
                    row = 2;
                    columns = 3;
                }
                break;
            case 6:
            case 7:
            case 8:
                row = 3;
                columns = 3;
                break;
            case 9:
            case 10:
            case 11:
                if (width > height) {
                    row = 4;
                    columns = 3;
                } else {
                    row = 3;
                    columns = 4;
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                row = 4;
                columns = 4;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                width = mScreenWidth;
                height = mScreenHeight;
                row = 5;
                columns = 4;
                break;
            default:
                row = 5;
                columns = 5;
                break;

        }
        galleryVideoViewsInitLayout(row, columns);
    }

    /**
     * 画廊模式视频容器初始化布局
     */
    private void galleryVideoViewsInitLayout(int row, int columns) {
        // galleryVideoViews must hold at least row * columns views. Example 1920x1080 with 3
        // across and 2 down: tiles of 640x540, and tile 4 sits at (640, 540). Views past the grid
        // are detached and emptied.
        if (row == 1 && columns == 1) {
            return;
        }
        int tileWidth = mScreenWidth;
        tileWidth = tileWidth / row;
        int tileHeight = mScreenHeight;
        tileHeight = tileHeight / columns;
        int index = 0;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < row; j++) {
                T3VideoView t3View = galleryVideoViews.get(index);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.width = tileWidth;
                params.height = tileHeight;
                params.setMargins(j * tileWidth, i * tileHeight, 0, 0);
                t3View.setLayoutParams(params);
                t3View.setZOrderOnTop(true);
                // A tile without a parent is added to the gallery container so its layout params
                // take effect.
                if (t3View.getParent() == null) {
                    rlGalleryViews.addView(t3View);
                }
                index++;
            }
        }
        for (int i = row * columns; i < galleryVideoViews.size(); i++) {
            myDetachRender(galleryVideoViews.get(i));
            cleanThisView(galleryVideoViews.get(i));
        }

    }

    /**
     * The parameter hides the field of the same name. Example: 10 participants with 9 tiles give 8
     * per page, so 2 pages; 0 participants give 0.
     */
    public int getTVGalleryPages(boolean refresh, int MaxUserGallery) {
        int pages = 0;

        int total = mUserManager.getParticipantsCount();
        if (total > 0) {
            int othersPerPage = MaxUserGallery - 1;
            if (total % othersPerPage == 0) {
                pages = total / othersPerPage;
            } else {
                pages = (total / othersPerPage) + 1;
            }
        }

        if (refresh) {
            this.lastPageNum = pages;
        }
        return pages;
    }

    /**
     * Host-controlled layout state, copied from the AppData controller by initHCLayoutController.
     * The defaults are 2 gallery tiles and small-view location 4.
     */
    private int type = 0;
    private List<String> showUserIds = new ArrayList<>();
    private String screenSmallViewUserId = "";
    private int galleryModel = 2;
    private int smallVideoLocation = 4;

    /**
     * hcBean must be non-null; getLayoutController returns null when AppData has no controller.
     */
    private void initHCLayoutController(HCLayoutController hcBean) {
        type = 0;
        showUserIds = hcBean.getShowUserIds();
        screenSmallViewUserId = hcBean.getScreenSmallViewUserId();
        galleryModel = hcBean.getGalleryModel();
        smallVideoLocation = hcBean.getSmallVideoLocation();
    }


    /**
     * 回收所有用于画廊模式的东西
     */
    private void detachGalleryVideoViews() {
        // Unlike cleanThisView alone, each tile is also detached and unsubscribed.
        if (galleryVideoViews != null && galleryVideoViews.size() > 0) {
            for (int i = 0; i < galleryVideoViews.size(); i++) {
                HcDetachRenderAnUnsub(galleryVideoViews.get(i));
                cleanThisView(galleryVideoViews.get(i));
            }
        }
    }

    /**
     * 回收所有用于演讲者模式的东西
     */
    private void detachSpeakerVideoViews() {
        if (speakerVideoViews != null && speakerVideoViews.size() > 0) {
            for (int i = 0; i < speakerVideoViews.size(); i++) {
                HcDetachRenderAnUnsub(speakerVideoViews.get(i));
                cleanThisView(speakerVideoViews.get(i));
            }
        }
    }

    /**
     * 主持人控制模式显示演讲者模式
     */
    private void showHCSpeakerView() {
        // HC speaker: showUserIds[0] goes to bigView and entries 1 onward go to strip tiles 0
        // onward. With a shared screen the strip is cleared and the screen takes bigView. Example
        // ["a", "", "c"]: a is big, tile 0 is emptied and tile 1 shows c.
        speakerTVFragment.ivArrowLeft.setVisibility(View.GONE);
        speakerTVFragment.ivArrowRight.setVisibility(View.GONE);
        //清除画廊模式下的View视频
        selectMode = SelectMode.HCSpeakerMode;
        //需要清除所有关于画廊模式下方的东西
        detachGalleryVideoViews();
        HCLayoutController hcBean = getLayoutController(room, "");
        initHCLayoutController(hcBean);
        if (showUserIds == null || showUserIds.size() <= 0) {
            //没有需要显示的用户
            return;
        }

        if (bigView == null || mScreen == null || mUserManager == null) {

        } else {
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getPublishedScreens();
            if (screenCaptures.size() > 0) {
                detachSpeakerVideoViews();
                MScreen.ScreenWindow screenWindow = screenCaptures.get(0);
                HCScreenShowVideo(screenWindow);
            } else {
                User bigViewUser = mUserManager.getUser(showUserIds.get(0));
                //开始处理小视频
                //只有一个用户，大视频不变，小视频去掉
                HcDetachRenderAnUnsub(smallView);
                cleanThisView(smallView);
                if (showUserIds != null) {
                    if (showUserIds.size() > 1) {
                        //开始展示小视频,需要把全部小视频分离
                        for (int i = 1; i < showUserIds.size(); i++) {
                            if (StringUtils.isEmpty(showUserIds.get(i))) {
                                //传过来的是空
                                HcDetachRenderAnUnsub(speakerVideoViews.get(i - 1));
                                cleanThisView(speakerVideoViews.get(i - 1));
                            }
                            if (mUserManager.hasUser(showUserIds.get(i))) {
                                speakerVideoViews.get(i - 1).setVisibility(View.VISIBLE);
                                setViewByUser(mUserManager.getUser(showUserIds.get(i)), speakerVideoViews.get(i - 1));
                            }
                        }
                    }
                }
                // Strip views that were taken out of the layout are added back to their container.
                for (int i = 0; i < speakerVideoViews.size(); i++) {
                    if (speakerVideoViews.get(i).getParent() == null) {
                        rlSamllViews.addView(speakerVideoViews.get(i));
                    }
                }

                setViewByUser(bigViewUser, bigView);
            }
            setShowVideoInfo(isShowInfo);
        }
    }

    private void HCScreenShowVideo(MScreen.ScreenWindow screenWindow) {
        // Screen to bigView; smallView gets the user named by the controller and is placed by
        // smallVideoLocation.
        if (!mScreen.isScreenSubscribed(screenWindow.getId())) {
            mySubscribeVideo(screenWindow);
        } else {
            myAttachRender(bigView, screenWindow.getId(), mUserManager.getUser(mUserManager.getOwnerId(screenWindow.getId())));
        }
        //屏幕小窗口展示需要根据userID进行一次情况，大窗口展示屏幕
        setViewByUser(mUserManager.getUser(screenSmallViewUserId), smallView);
        HCScreenSmallViewLayout(smallVideoLocation);
    }

    /**
     * 主持人模式如果有共享，小窗口布局
     *
     * @param smallVideoLocation
     */
    private void HCScreenSmallViewLayout(int smallVideoLocation) {
        // The small view is a third of the screen width at 16:9. Example width 1920 and height
        // 1080: 640x360, and location 4 puts it at (1280, 720). Location 0 empties it but still
        // resizes it; unknown values keep the old margins.
        int width = mScreenWidth / 3;
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallView.getLayoutParams();
        params.width = width;
        params.height = height;
        switch (smallVideoLocation) {
            case 0:
                //不显示
                HcDetachRenderAnUnsub(smallView);
                cleanThisView(smallView);
                break;
            case 1:
                //左上角
                params.setMargins(0, 0, 0, 0);
                break;
            case 2:
                //右上
                params.setMargins(mScreenWidth - width, 0, 0, 0);
                break;
            case 3:
                //左下
                params.setMargins(0, mScreenHeight - height, 0, 0);
                break;
            case 4:
                //右下角
                params.setMargins(mScreenWidth - width, mScreenHeight - height, 0, 0);
                break;
            default:
                break;
        }
        smallView.setLayoutParams(params);
    }

    private void showHCGalleryView() {
        // HC gallery: galleryModel is the tile count, so the layout is asked for galleryModel - 1
        // others. Example galleryModel 4 gives a 2x2 grid. Unlike the plain TV gallery, tile 0 is
        // not kept for self.
        speakerTVFragment.ivArrowLeft.setVisibility(View.GONE);
        speakerTVFragment.ivArrowRight.setVisibility(View.GONE);
        selectMode = SelectMode.HCGalleryMode;
        HCLayoutController hcBean = getLayoutController(room, "");
        initHCLayoutController(hcBean);

        if (showUserIds == null || showUserIds.size() <= 0 || mUserManager == null) {

        } else {
            detachSpeakerVideoViews();
            List<MScreen.ScreenWindow> screenCaptures = mScreen.getPublishedScreens();
            if (screenCaptures.size() > 0) {
                // With a shared screen, the small views and gallery tiles are cleared and the
                // screen is shown instead.
                if (rlSamllViews != null) {
                    rlSamllViews.removeAllViews();
                }
                detachGalleryVideoViews();
                MScreen.ScreenWindow screenWindow = screenCaptures.get(0);
                HCScreenShowVideo(screenWindow);
            } else {
                //如果画廊模式没有屏幕也没有用户，就只是空
                if (bigView != null) {
                    HcDetachRenderAnUnsub(bigView);
                    cleanThisView(bigView);
                }
                if (smallView != null) {
                    HcDetachRenderAnUnsub(smallView);
                    cleanThisView(smallView);
                }

                galleryVideoViewsLayout(galleryModel - 1); //有布局了
                showHCGalleryVideoView();
            }
            setShowVideoInfo(isShowInfo);
        }

    }

    private void showHCGalleryVideoView() {
        // showUserIds[i] goes to tile i, and an empty entry empties that tile, so
        // galleryVideoViews must hold at least showUserIds.size() tiles.
        for (int i = 0; i < showUserIds.size(); i++) {
            if (StringUtils.isEmpty(showUserIds.get(i))) {
                HcDetachRenderAnUnsub(galleryVideoViews.get(i));
                cleanThisView(galleryVideoViews.get(i));
            }
            if (mUserManager.hasUser(showUserIds.get(i))) {
                setViewByUser(mUserManager.getUser(showUserIds.get(i)), galleryVideoViews.get(i));
            }
        }

    }

    /**
     * Central refresh called by most SDK callbacks. Each branch rebuilds from the current SDK
     * state, and setViewByUser leaves views that already show the wanted video alone. In driving
     * mode nothing is rendered.
     */
    public void updateView() {
        //若当前为驾车模式则不操作
        if (selectMode == SelectMode.DrivingMode) {

        } else if (selectMode == SelectMode.SpeakerMode) {//添加模式之间转换
            showSpeakerModeView();
        } else if (selectMode == SelectMode.GalleryMode) {
            showGalleryModeView();
        } else if (selectMode == SelectMode.TVSpeakerMode) {
            showTVSpeakerView();

        } else if (selectMode == SelectMode.TVGalleryMode) {
            showTVGalleryView();

        } else if (selectMode == SelectMode.HCSpeakerMode) {
            showHCSpeakerView();

        } else if (selectMode == SelectMode.HCGalleryMode) {
            showHCGalleryView();

        }

    }

    private void setTouchView(final T3VideoView videoView) {

        videoView.setTouchViewCallBack(new T3VideoView.TouchViewCallBack() {
            @Override
            public boolean onTouchViewEvent(boolean isTouch) {

                return onTouchView(videoView, isTouch);
            }
        });

    }

    private boolean onTouchView(T3VideoView videoView, boolean isTouch) {

        // A tap on smallView swaps the pair when no remote screen is subscribed. Otherwise it
        // hides the message tip if one is visible, or else toggles the toolbar. It always returns
        // false.
        if (videoView == smallView && StringUtils.isEmpty(screenId)) {
            switchShowBigSmall();
        } else if (MeetingActivity.llMsgTip != null && MeetingActivity.llMsgTip.getVisibility() == View.VISIBLE) {
            MeetingActivity.llMsgTip.setVisibility(View.GONE);
        } else {
            MeetingActivity.showOrHideTools();
        }
        return false;
    }


    /**
     * True only for a non-empty id that the user manager knows; devices are not checked.
     */
    private boolean hasDeviceIdAndUser(String focusViewUserId) {
        if (StringUtils.isNotEmpty(focusViewUserId)) {
            if (mUserManager.hasUser(focusViewUserId)) {
                return true;
            }
        }
        return false;
    }


    private void setDoubleTap(final T3VideoView videoView) {

        videoView.setGestureDetectorCallBack(new T3VideoView.GestureDetectorCallBack() {
            @Override
            public boolean OnGestureDetectorCallBack(boolean isDoubleTap) {
                if (videoView == null) {

                } else {
                    // A double tap on bigView clears the selection when bigView shows the selected
                    // user. smallView and videoViewMine ignore it, and any other tile selects its
                    // user and reports it through dbClickView.
                    if (videoView == bigView) {
                        if (StringUtils.isNotEmpty(selectUserId) && StringUtils.isNotEmpty(bigView.getUserIdByT3View()) && bigView.getUserIdByT3View().equals(selectUserId)) {

                            cleanThisView(bigView);
                            selectUserId = "";//清空当前的用户ID
                            showSpeakerModeView();

                        }
                    } else if (videoView == smallView || videoView == videoViewMine) { //取消后会进入共享屏幕，来改变渲染

                    } else {

                        //双击的时候找到双击的用户
                        selectUserId = videoView.getUserIdByT3View();
                        if (selectUserId != null && meetListener != null) {
                            meetListener.dbClickView(selectUserId);

                        }
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * 切换画廊模式的时候改变GalleryFragment个数
     */
    public int changedGalleryPages() {
        // Returns the new page count minus lastPageNum and stores the new count. Example: 8
        // participants on the phone give 3 pages; with 2 pages reported before it returns 1.
        int changeNum = 0;
        int newPageNum;
        if (isTV) {
            newPageNum = getTVGalleryPages(false, MaxUserGallery);
            changeNum = newPageNum - lastPageNum;
        } else {
            newPageNum = getGalleryPages(false);
            changeNum = newPageNum - lastPageNum;
        }
        lastPageNum += changeNum;
        return changeNum;
    }

    /**
     * Returns the first published camera whose owner is userId, or null when there is none.
     */
    private VideoDevice getVideoByUserId(String userId) {
        if (userId == null) {
            return null;
        }
        List<MVideo.Camera> pubs = mVideo.getPublishedCameras();
        if (pubs == null || pubs.size() == 0) {
            return null;
        }
        for (MVideo.Camera d : pubs) {
            if (userId.equals(mVideo.getOwnerId(d.getId()))) {
                return d;
            }
        }
        return null;
    }

    /**
     * 设置视频窗口
     *
     * @param user
     * @param view //设置的视频窗口
     */

    public void setViewByUser(User user, T3VideoView view) {

        // A missing user empties the view and also unsubscribes its stream.
        if (user == null || StringUtils.isEmpty(user.getUserId())) {
            //原来有人，现在没人
            HcDetachRenderAnUnsub(view);
            cleanThisView(view);
            return;
        }

        VideoDevice videoDevice = getVideoByUserId(user.getUserId());
        String viewId = "";
        if (videoDevice != null) {
            viewId = videoDevice.getId();
            // Only remote cameras are subscribed. If the view already shows that camera nothing
            // more happens. Otherwise the view is attached, with an empty id when the user has no
            // camera, so the name and frame still update.
            if (!user.getUserId().equals(mUserManager.getSelfUserId())) {
                mySubscribeVideo(videoDevice);
            }
        }
        if (!TextUtils.isEmpty(viewId)) {
            String id = view.getVideoId();
            if (viewId.equals(id == null ? "" : id)) {
                return;//视频相同不刷新
            }
        }
        myAttachRender(view, viewId, user);
    }

    private void setT3ViewBg(String VideoId, T3VideoView view, User user) {
        // Steps in order: mic icon, name, user and video id, then the sign. setT3ViewSign comes
        // last because it may hide the name for the phone small view.
        if (user == null || StringUtils.isEmpty(user.getUserId())) {

            return;
        }
        //判断是不是屏幕共享
        boolean isScreen = false;
        if (VideoId != null) {
            isScreen = isScreenByDeviceId(VideoId);
        }
        //显示是否闭麦
        setT3ViewMicIamgeView(view, user);
        setT3ViewUserName(view, user, isScreen);
        view.setUser(user);
        view.setVideoByDeviceId(VideoId); //将视频名称设置给视频
        //再次确认View的样式的变化
        setT3ViewSign(isTV, view, user);
    }

    private void setT3ViewMicIamgeView(T3VideoView view, User user) {
        if (user.getStatus().isAudioOn()) {
            //没有捏麦
            view.tvUserName.setCompoundDrawables(null, null, null, null);
        } else {
            //捏麦
            Drawable drawable = view.getResources().getDrawable(R.drawable.img_t3view_mic);
            // The mute icon is 32x32 pixels and sits on the side that matches view.isRight.
            drawable.setBounds(0, 0, 32, 32);
            if (view.isRight) {
                view.tvUserName.setCompoundDrawables(null, null, drawable, null);
            } else {
                view.tvUserName.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private void setT3ViewUserName(T3VideoView view, User user, boolean isScreen) {

        // The mixer participant shows no name.
        boolean isHost = user.getUserId().equals(room.getAppData(AppDataUtil.MEETING_HOST));
        boolean isSelf = N2MSetting.getInstance().getKeyUserId().equals(user.getUserId());
        view.tvUserName.setVisibility(View.VISIBLE);
        String nickname = user.getUserName();
        if (isScreen) {
            nickname += "的屏幕";
        }
        String userNameStr = nickname;
        if (isHost && isSelf) {
            userNameStr += "(主持人，我)";
        } else if (isHost) {
            userNameStr += "(主持人)";
        } else if (isSelf) {
            userNameStr += "(我)";
        } else {
            userNameStr = "" + nickname;
        }
        userNameStr = user.getUserAgent().equals("avd_media_mixer") ? "" : userNameStr;
        view.tvUserName.setText(userNameStr);
    }

    private void setT3ViewSign(boolean isTV, T3VideoView view, User user) { //最后显示的状态
        // The sign and background are reset first. The phone smallView gets a white frame and no
        // name. bigView shows no sign during a screen share, otherwise the focus sign, otherwise
        // the selection sign. Other views get a green frame for the lecturer.
        view.setBackgroundResource(R.drawable.focus_bg_stroke_wihte);
        view.tvViewSign.setText("");
        view.tvViewSign.setVisibility(View.GONE);//在没有选中和没有标识的情况下默认都是隐藏的
        if (!isTV && view == smallView) {
            view.tvUserName.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.glview_stroke_white);//小窗口加白色边
            return;
        }
        if (view == bigView) {
            if (hasScreen) {
                view.tvViewSign.setText("");
            } else if (StringUtils.isNotEmpty(N2MSetting.getInstance().getLastFocusVideoUserId())) { //当有焦点视频的时候
                setFocusVideoSign(view, user);

            } else if (StringUtils.isNotEmpty(selectUserId)) {
                setSelectVideoSign(isTV, view, user);

            }
            view.setBackgroundResource(R.drawable.bg_null);
            return;
        }
        if (StringUtils.isNotEmpty(lastLecturer) && lastLecturer.equals(user.getUserId())) {
            view.setBackgroundResource(R.drawable.focus_bg_stroke_green);
        }
        if (StringUtils.isNotEmpty(N2MSetting.getInstance().getLastFocusVideoUserId())) { //当有焦点视频的时候
            setFocusVideoSign(view, user);

        } else if (StringUtils.isNotEmpty(selectUserId)) {
            setSelectVideoSign(isTV, view, user);
        }
    }

    /**
     * The sign is shown only on the view of the focus user.
     */
    private void setFocusVideoSign(T3VideoView view, User user) {
        if (N2MSetting.getInstance().getLastFocusVideoUserId().equals(user.getUserId())) {

            view.tvViewSign.setText(R.string.focus_video);
            view.tvViewSign.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectVideoSign(boolean isTV, T3VideoView view, User user) {
        //===============选中少数的时候处理=============
        if (selectUserId.equals(user.getUserId())) {
            view.tvViewSign.setText(R.string.select_video);
            view.tvViewSign.setVisibility(View.VISIBLE);
            // On TV the bigView sign becomes a focusable button that clears the selection. On the
            // phone only the text changes, and a double tap clears the selection.
            if (view == bigView) {

                if (isTV) {
                    view.tvViewSign.setFocusable(true);
                    view.tvViewSign.setText(R.string.cancel_select_video_tv);
                    view.tvViewSign.setBackgroundResource(R.drawable.focus_bg_null);
                    view.tvViewSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectUserId = "";
                            updateView();
                        }
                    });
                } else {
                    view.tvViewSign.setFocusable(false);
                    view.tvViewSign.setText(R.string.cancel_select_video);
                }
            }
        }
    }

    /**
     * Affects later subscribe and attach calls only; streams already rendered stay until the next
     * refresh.
     */
    public void setCanSubVideo(boolean canSubVideo) {
        this.canSubVideo = canSubVideo;
    }

    /**
     * 订阅其他用户的视频
     *
     * @param d 已订阅的设备
     */
    private void mySubscribeVideo(Device d) {
        // Null devices, this client's devices and streams already subscribed are skipped. Screens
        // are subscribed even when canSubVideo is false.
        if (d == null) {
            return;
        }
        if (mVideo.isSelfDevice(d.getId())) {
            //不必订阅本地的视频
            return;
        }
        if (d instanceof MScreen.ScreenWindow) {
            if (!mScreen.isScreenSubscribed(d.getId())) {
                mScreen.subscribe(d.getId());
            }
        } else if (canSubVideo) {
            if (!mVideo.isCameraSubscribed(d.getId())) {
                int ret = -1;
                // The quality follows the mode group. In driving mode no subscribe runs and ret
                // stays -1, which is reported through the same toast as a failure.
                if (selectMode == SelectMode.SpeakerMode || selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.HCSpeakerMode) {
                    //小视频
                    ret = mVideo.subscribeWithVideoQuality(d.getId(), videoquality_thumbnail);
                } else if (selectMode == SelectMode.GalleryMode || selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.HCGalleryMode) {
                    //小视频 画廊模式
                    ret = mVideo.subscribeWithVideoQuality(d.getId(), videoquality_gallery);  //画廊模式
                }
                if (ret != 0) {
                    Toast.makeText(context, "订阅异常：" + ret, Toast.LENGTH_LONG).show();
                    Tlog.w(TAG, "subscribeWithVideoQuality, error = " + ret);
                }
            }
        }
    }

    /**
     * Only subscribed screens count, so this client's own published screen returns false.
     */
    private boolean isScreenByDeviceId(String deviceId) {
        if (mScreen == null) {
            return false;
        }
        List<MScreen.ScreenWindow> screenCaptures = mScreen.getSubscribedScreens();
        if (screenCaptures == null || screenCaptures.size() <= 0) {
            return false;
        }
        for (int i = 0; i < screenCaptures.size(); i++) {
            String idd = screenCaptures.get(i).getId();
            if (idd.equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    //渲染视频
    private void myAttachRender(T3VideoView view, String deviceId, User user) {
        if (view == null) {
            return;
        }
        // When the self-video setting is off, smallView is skipped entirely, including its name
        // and frame.
        if (view == smallView && !N2MSetting.getInstance().getShowSpeakModelSelfVideo()) {
            return;
        }
        // Without video permission, another user's view gets an empty device id and shows only
        // name and frame.
        if (!canSubVideo && !user.getUserId().equals(mUserManager.getSelfUserId())) {
            deviceId = "";
        }
        myAttach(deviceId, view);
        setT3ViewBg(deviceId, view, user);
        if (!TextUtils.isEmpty(deviceId)) {
            // An existing map entry is not overwritten, so it keeps the device id stored when it
            // was made.
            if (!hasAttachThisView(view)) {
                attachMap.put(view, deviceId);
            }
        }

    }

    public void myAttach(String deviceId, T3VideoView view) {

        // If the view already shows deviceId nothing changes; if it shows another video that
        // render is detached first.
        if (!view.hasVideo()) {

        } else {

            if (view.getVideoId() != null && view.getVideoId().equals(deviceId)) {
                return;
            }
            mVideo.detachRender(view.getRender());
        }
        if (isScreenByDeviceId(deviceId)) {
            mVideo.attachRender(deviceId, view.getRender());
        } else {
            mVideo.attachRender(deviceId, view.getRender());
            // For cameras the subscription quality follows the place: center on bigView, thumbnail
            // in speaker modes, gallery in gallery modes. Screens keep their quality.
            if (bigView != null && view == bigView) {
                mVideo.changeSubscribedVideoQuality(deviceId, videoquality_center);
            } else {
                if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode || selectMode == SelectMode.HCSpeakerMode) {
                    //小视频
                    mVideo.changeSubscribedVideoQuality(deviceId, videoquality_thumbnail);
                } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode || selectMode == SelectMode.HCGalleryMode) {
                    //小视频 画廊模式
                    mVideo.changeSubscribedVideoQuality(deviceId, videoquality_gallery);  //画廊模式
                }
            }
        }
    }


    /**
     * 回收渲染
     *
     * @param view
     */
    public void myDetach(String deviceId, T3VideoView view) {

        // Views without a render or video are ignored.
        if (view == null || view.getRender() == null || !view.hasVideo()) {


        } else {
            if (isScreenByDeviceId(deviceId)) {
                mVideo.detachRender(view.getRender());
                view.getRender().setVideoId(null);
            } else {
                mVideo.detachRender(view.getRender());
                // A camera leaving bigView drops to the thumbnail or gallery quality of the plain
                // speaker and gallery modes. The render is then blackened, its id cleared and the
                // map entry removed.
                if (bigView != null && bigView == view) {
                    if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode) {
                        mVideo.changeSubscribedVideoQuality(deviceId, videoquality_thumbnail);
                    } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode) {
                        mVideo.changeSubscribedVideoQuality(deviceId, videoquality_gallery);
                    }
                }
            }

            view.getRender().fillBlack();
            view.getRender().setVideoId(null);
            attachMap.remove(view);
        }
    }

    /**
     * 取订阅某个用户的视频
     *
     * @param deviceId
     */
    public void myUnSubscribeVideo(boolean isScreenCapture, String deviceId) {
        // This client's devices are never unsubscribed, and a stream is unsubscribed only if it is
        // subscribed. The flag picks the screen or camera module. Renders are detached later, in
        // the unsubscribe result callback.
        if (mVideo.isSelfDevice(deviceId)) {

        } else {
            if (isScreenCapture) {
                if (mScreen.isScreenSubscribed(deviceId)) {
                    mScreen.unsubscribe(deviceId);
                }
            } else {
                if (mVideo.isCameraSubscribed(deviceId)) {
                    mVideo.unsubscribe(deviceId);
                }
            }
        }
    }

    /**
     * Detaches every view that attachMap says shows deviceId. The bigView quality is changed while
     * the view still holds its video id, before it is cleared.
     */
    private void myDetachRender(String deviceId) {
        boolean isScreen = isScreenByDeviceId(deviceId);
        for (Map.Entry<T3VideoView, String> entry : attachMap.entrySet()) {
            if (entry.getValue().equals(deviceId)) {
                if (isScreen) {
                    mVideo.detachRender(entry.getKey().getRender());
                } else {
                    mVideo.detachRender(entry.getKey().getRender());
                    if (bigView != null && bigView == entry.getKey()) {
                        if (selectMode == SelectMode.TVSpeakerMode || (selectMode == SelectMode.SpeakerMode) || selectMode == SelectMode.HCSpeakerMode) {
                            //小视频
                            mVideo.changeSubscribedVideoQuality(entry.getKey().getVideoId(), videoquality_thumbnail);
                        } else if (selectMode == SelectMode.TVGalleryMode || (selectMode == SelectMode.GalleryMode) || selectMode == SelectMode.HCGalleryMode) {
                            //小视频 画廊模式
                            mVideo.changeSubscribedVideoQuality(entry.getKey().getVideoId(), videoquality_gallery);  //画廊模式
                        }
                    }
                }
                attachMap.remove(entry.getKey());
                entry.getKey().getRender().fillBlack();
                entry.getKey().getRender().setVideoId(null);


                // The view keeps its user name and frame but loses its video id.
                setT3ViewBg("", entry.getKey(), mUserManager.getUser(mUserManager.getOwnerId(deviceId)));

            }
        }
    }

    /**
     * Unlike the String overload, this one neither blackens the render nor clears its video id.
     */
    public void myDetachRender(T3VideoView view) {

        if (view == null || view.getRender() == null || !view.hasVideo()) {


        } else {
            mVideo.detachRender(view.getRender());
            if (bigView != null && bigView == view) {
                if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode) {
                    //小视频
                    mVideo.changeSubscribedVideoQuality(view.getVideoId(), videoquality_thumbnail);
                } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode) {
                    //小视频 画廊模式
                    mVideo.changeSubscribedVideoQuality(view.getVideoId(), videoquality_gallery);  //画廊模式
                }
            }
            attachMap.remove(view);
        }
    }

    //切换模式時取消订阅
    public void HcDetachRenderAnUnsub(T3VideoView view) {

        // Detaches and also unsubscribes. A screen on bigView is unsubscribed through the screen
        // module; every other view uses the video module. The render is blackened but its video id
        // is kept.
        if (view == null || view.getRender() == null || !view.hasVideo()) {


        } else {
            if (bigView != null && bigView == view) {
                if (isScreenByDeviceId(view.getVideoId())) {
                    mVideo.detachRender(view.getRender());
                    //解绑渲染
                    if (StringUtils.isNotEmpty(view.getVideoId())) {
                        mScreen.unsubscribe(view.getVideoId());
                    }
                } else {
                    mVideo.detachRender(view.getRender());
                    if (StringUtils.isNotEmpty(view.getVideoId())) {
                        mVideo.unsubscribe(view.getVideoId());
                    }
                }
            } else {
                mVideo.detachRender(view.getRender());
                //解绑渲染
                if (StringUtils.isNotEmpty(view.getVideoId())) {
                    mVideo.unsubscribe(view.getVideoId());
                }
            }

            attachMap.remove(view);

            view.getRender().fillBlack();
        }
    }


    private void cleanThisView(T3VideoView view) {
        // bigView is never emptied here. The render is not detached either, so callers pair this
        // with a detach helper.
        if (view == bigView) return;

        if (view.glView != null) {
            view.glView.setVisibility(View.GONE);
        }
        view.tvUserName.setVisibility(View.GONE);
        view.llVovideoBg.setVisibility(View.GONE); //此处隐藏没问题
        view.tvViewSign.setVisibility(View.GONE);
        view.setBackgroundResource(R.drawable.bg_null);
        view.updateVideoInfo("");
    }

    public boolean isShowVideoInfo() {
        return isShowInfo;
    }

    private Runnable run_showVideoInfo = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 1000 ms until onRelease removes it. Only bigView,
            // videoViewMine and gallery tiles with video are polled.
            if (mHandler == null) {
                return;
            }
            if (!isShowInfo) {
                mHandler.postDelayed(this, 1000);
                return;
            }
            if (bigView != null) {
                getVideoInfo(bigView);
            }
            if (videoViewMine != null) {
                getVideoInfo(videoViewMine);
            }
            for (T3VideoView view : galleryVideoViews) {
                if (view.hasVideo()) {
                    if (view != null) {
                        getVideoInfo(view);
                    }
                }

            }
            mHandler.postDelayed(this, 1000);
        }
    };

    private void getVideoInfo(T3VideoView view) {
        if (room == null) {
            return;
        }
        // Bit rates are shown in whole kbps, so 512345 bps becomes 512. Values of zero or less
        // show as "--". Self shows the sent rate and others the received rate, for example
        // "512Kbps\t15fps\n640x480".
        NetworkStats.MediaStats mediaStats = room.getMediaStats(view.getVideoId());
        if (mediaStats != null) {
            int bps_sent = mediaStats.getBps_sent() / 1000;
            int frameRate = mediaStats.getFrame_rate();
            int frame_width = mediaStats.getFrame_width();
            int frame_height = mediaStats.getFrame_height();
            int bps_received = mediaStats.getBps_received() / 1000;

            String bpsSent = "--";
            if (bps_sent > 0) {
                bpsSent = "" + bps_sent;
            }
            String frameRateStr = "--";
            if (frameRate > 0) {
                frameRateStr = "" + frameRate;
            }
            String frameWidth = "--";
            if (frame_width > 0) {
                frameWidth = "" + frame_width;
            }
            String frameHeight = "--";
            if (frame_height > 0) {
                frameHeight = "" + frame_height;
            }
            String bpsReceived = "--";
            if (bps_received > 0) {
                bpsReceived = "" + bps_received;
            }

            boolean isSelf = mVideo.isSelfDevice(view.getVideoId());
            String msg = isSelf
                    ? bpsSent + "Kbps\t" + frameRateStr + "fps\n" + frameWidth + "x" + frameHeight
                    : bpsReceived + "Kbps\t" + frameRateStr + "fps\n" + frameWidth + "x" + frameHeight;
            view.updateVideoInfo(msg);
        } else {
            view.updateVideoInfo("");
        }
    }

    //显示视频信息-调用这里 各个模式切换时都需要重新赋值
    public void setShowVideoInfo(boolean isShowInfo) {
        // Stores the flag and applies it to bigView, videoViewMine and the gallery tiles;
        // smallView and the TV strip are not covered.
        this.isShowInfo = isShowInfo;
        if (bigView != null) {
            bigView.showVideoInfo(isShowInfo);
        }
        if (videoViewMine != null) {
            videoViewMine.showVideoInfo(isShowInfo);
        }
        if (galleryVideoViews != null && galleryVideoViews.size() > 0) {
            for (T3VideoView view : galleryVideoViews) {
                view.showVideoInfo(isShowInfo);
            }
        }
    }


    /**
     * 开关本地麦克风
     *
     * @return
     */
    public boolean openCloseLocalMicrophone() {
        // Returns true only when opening returns 0. Closing returns false. The toolbar is updated
        // later by the open and close result callbacks.
        boolean sucess = false;
        if (mAudio.isOpenMicrophone()) {
            mAudio.closeMicrophone();
        } else {
            sucess = (0 == mAudio.openMicrophone());
        }
        return sucess;
    }

    /**
     * 调用系统扬声器
     */

    public boolean setSpeaker() {
        // Toggles hands-free and returns the new state, or true when there is no audio module.
        boolean isSpeakerOpen = true;
        if (mAudio == null) {

        } else {
            boolean isHandFree = !mAudio.isHandFree();
            mAudio.setHandFree(isHandFree);
            isSpeakerOpen = isHandFree;
        }
        return isSpeakerOpen;
    }

    /**
     * 开、关本地摄像头，并处理UI显示
     */
    public boolean openCloseLocalCamera() {
        // Returns true only when publishing returns 0; unpublishing and a missing video module
        // give false. The camera type comes from settings.
        if (mVideo == null) {
            return false;
        } else {
            boolean isOpen = false;
            if (mVideo.ispublishedLocalCamera()) {
                mVideo.unpublishLocalCamera();
            } else {
                int ret = mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
                if (ret == 0) {
                    isOpen = true;
                }
            }
            return isOpen;
        }
    }

    public void setPublishLocalResult(PublishLocalResult publishLocalResult) {
        this.publishLocalResult = publishLocalResult;
    }

    /**
     * 切换前后摄像头
     */
    public void switchCamera() {
        //切换前后摄像头
        List<MVideo.Camera> publishedCameras = mVideo.getPublishedCameras();
        // Switches only if this client publishes a camera, and stores the new type so later
        // publishes use it.
        for (int i = 0; i < publishedCameras.size(); i++) {
            String fromId = publishedCameras.get(i).getId();
            if (mVideo.isSelfDevice(fromId)) {
                mVideo.switchToLocalCamera();
                N2MSetting.getInstance().setCurrCameraType(mVideo.getCurrentCameraType());
            }
        }
    }


    /**
     * 我是否是主持人
     *
     * @return
     */
    public boolean IamTheHost() {
        // Compares the own id with the last host in settings, which initRoom writes for one's own
        // meeting and the meeting_host AppData key writes otherwise.
        if (mUserManager == null) {
            return false;
        }
        if (StringUtils.isEmpty(mUserManager.getSelfUserId())) {
            return false;
        }
        if (mUserManager.getSelfUserId().equals(N2MSetting.getInstance().getLastHost())) {
            return true;
        }
        return false;
    }

    /**
     * 判断这个会议是否是自己的会议
     *return
     */
    public boolean isMyMeeting() {
        //用户加入会议时，先检测他是否已经登录；如果已登录，且会议ID等于自己的ID，则认为他是主人
        String userPassword = N2MSetting.getInstance().getUserPsd();
        String roomid = N2MSetting.getInstance().getKeyRoomId();
        // A stored password counts as logged in. The meeting is one's own if the room id equals
        // the stored one or the invited meeting is flagged as one's own; after loginOut this is
        // always false.
        if (StringUtils.isNotEmpty(userPassword)) {  //是否登录
            if (roomId.equals(roomid)) { //如果加入房间初始化不成功也是错误的
                return true;
            } else {
                if (N2MSetting.getInstance().getInvitedMeetingIsMine()) { //是否为自己的被邀请会议
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same owner test for a given room id, without the invited-meeting case. roomId must not be null.
     */
    public static boolean isMyMeeting(String roomId) {
        String userPassword = N2MSetting.getInstance().getUserPsd();
        String roomid = N2MSetting.getInstance().getKeyRoomId();
        if (StringUtils.isNotEmpty(userPassword)) {  //是否登录
            if (roomId.equals(roomid)) { //如果加入房间初始化不成功也是错误的
                return true;
            } else {

                return false;
            }
        }
        return false;
    }


    /**
     * The attach checks scan attachMap linearly; views are compared by identity.
     */
    private boolean hasAttachThisViewAndDevice(T3VideoView view, String deviceid) { //是否已经绑定本设备
        if (hasAttachThisView(view) && deviceid.equals(attachMap.get(view))) {
            return true;
        }
        return false;
    }

    private boolean hasAttachThisDevice(String deviceid) { //设备有否绑定
        if (attachMap == null || attachMap.size() == 0) {
            return false;
        }
        for (Map.Entry<T3VideoView, String> entry : attachMap.entrySet()) {
            if (entry.getValue().equals(deviceid)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasAttachThisView(T3VideoView view) { //View是否已渲染
        if (attachMap == null || attachMap.size() == 0) {
            return false;
        }
        for (Map.Entry<T3VideoView, String> entry : attachMap.entrySet()) {
            if (entry.getKey() == view) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onCameraDataNotify(int i, String s, String s1) {

    }

    @Override
    public void onPublishCameraNotify(MVideo.Camera camera) {//开启摄像头
        Log.i(TAG, "onPublishCameraNotify: fromId=" + camera.getId());
        if (mVideo == null) {
            return;
        }
        // Own camera: only the toolbar changes, and the view is not refreshed. A remote camera
        // updates the user list and refreshes, and the refresh subscribes to it.
        if (mVideo.isSelfDevice(camera.getId()) && meetListener != null) {
            meetListener.setToolsState("Camera", true); //摄像头
            return;
        }
        if (meetUserListListener != null){
            meetUserListListener.onCameraOpenCloseNotify();
        }

        updateView();
    }

    @Override
    public void onUnpublishCameraNotify(MVideo.Camera camera) {//关闭摄像头
        if (mVideo == null) {
            return;
        }
        // A remote camera going away is unsubscribed; the views are detached when the unsubscribe
        // result arrives.
        if (mVideo.isSelfDevice(camera.getId()) && meetListener != null) {
            meetListener.setToolsState("Camera", false); //摄像头
            return;
        }
        if (meetUserListListener != null){
            meetUserListListener.onCameraOpenCloseNotify();
        }
        myUnSubscribeVideo(false, camera.getId());
    }

    @Override
    public void onSubscribeResult(int result, String fromId) {//订阅成功
        Log.i(TAG, "onSubscribeResult result: fromId=" + fromId + result + "user:" + mUserManager.getOwnerName(fromId));
        // Failed subscriptions are ignored. Success refreshes, and the refresh attaches the new
        // stream.
        if (result != 0) {
            //否则显示失败

        } else {
            updateView();
        }
    }

    @Override
    public void onUnsubscribeResult(int result, String fromId) {//退订成功
        Log.i(TAG, "onUnsubscribeResult:result:" + result + " fromId=" + fromId + "user" + mUserManager.getOwnerName(fromId));
        // A failed unsubscribe leaves the render in place; success detaches every view showing the
        // stream, then refreshes.
        if (result != 0) {
        } else {
            myDetachRender(fromId);
            updateView();
        }
    }


    @Override
    public void onPublishLocalResult(int result, String fromId) {//共享开启成功
        // Failure tells the publish listener false, and result 1020 publishes the local camera
        // again.
        if (result != 0) {
            Tlog.w(TAG, "publishLocalCam failure!");
            if (publishLocalResult != null) {
                publishLocalResult.onPublishLocalResult(false);
            }
            if (result == 1020) {
                //重新打开摄像头
                mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
            }
            return;
        }
        // Room-parameter bandwidths are multiplied by 1000, so 200 becomes 200000. The settings
        // values are passed unchanged.
        if (Constants.RoomParamsResolution == Constants.SetResolution) {

            mVideo.setVideoBitrate(fromId, roomParamsModel.getMin_bandwidth() * 1000, roomParamsModel.getMax_bandwidth() * 1000);
        } else {
            mVideo.setVideoBitrate(fromId, N2MSetting.getInstance().getVideoBitrateMin(), N2MSetting.getInstance().getVideoBitrateMax());
        }
        if (publishLocalResult != null) {
            publishLocalResult.onPublishLocalResult(true);
        }
        updateView();
    }

    @Override
    public void onUnpublishLocalResult(int result, String fromId) {
        myDetachRender(fromId);
    }

    private long lecturerStartTime = 0;
    long lecturerCurrentTime = 0;

    /**
     * Rate limit: returns true at most once per 3000 ms and starts a new window each time. The
     * first call passes because the start time is 0.
     */
    private boolean has3second() {
        lecturerCurrentTime = System.currentTimeMillis();
        if (lecturerCurrentTime - lecturerStartTime >= 3000) {
            lecturerStartTime = lecturerCurrentTime;
            return true;
        }
        return false;
    }

    public static String getMaxLevel(Map<String, Integer> map) {

        // Returns the key with the highest value, keeping the first on ties, or null for an empty
        // map. A null key does not raise the threshold.
        int maxNumer = -1;
        String maxKey = null;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {

            if (entry.getValue() > maxNumer) {
                maxKey = entry.getKey();
                if (maxKey != null) { //防止出现存在最大key为空的情况
                    maxNumer = entry.getValue();
                }
            }
        }

        return maxKey;
    }

    //锁定发言者功能
    private void selectLecturer(Map<String, Integer> actList) {
        // Lecturer choice runs only on the host, at most every 3 s, and only for a present user
        // whose level is above 0.
        if (StringUtils.isEmpty(N2MSetting.getInstance().getLastHost())) {
            //如果主持人不存在。。不处理
            return;
        }
        if (IamTheHost() == false) {
            return;
        }
        if (has3second() == false) {
            return;
        }
        //找出音量级别最高的
        String maxLevelId = getMaxLevel(actList);
        if (StringUtils.isEmpty(maxLevelId)) {
            return;
        }
        if (!mUserManager.hasUser(maxLevelId)) {
            return;
        }
        int maxLevel = actList.get(maxLevelId); //value value="getInputLevel"是音频级别
        if (maxLevel == 0) {
            return;
        }
        //如果当前讲演者从没有赋过值（初始化为空=""），则设置该值
        if (StringUtils.isEmpty(lastLecturer)) {
            //从没有讲演者，不管音量大小赋值
            changeLecturer(maxLevelId);
            return;
        }
        // Switching rules: no lecturer yet, or the lecturer is absent from the map, switches at
        // once. Old level above 3 keeps it. Old level below 3 needs a lead of 3 or more: 2 against
        // 6 switches, 2 against 4 does not. Old level exactly 3 switches to any louder user.
        if (maxLevelId.equals(lastLecturer)) { //语音激励用户没有变化
            return;
        }
        //老的讲演者被踢出
        if (actList.containsKey(lastLecturer) == false) { //个音量级别map中不存在
            changeLecturer(maxLevelId);
            return;
        }

        int lastlevel = actList.get(lastLecturer);
        if (lastlevel > 3) { //老的讲演者音量依然很大，不切换了
            return;
        }
        if (lastlevel < 3) {
            if ((maxLevel - lastlevel) < 3) {
                return;
            }
        }
        changeLecturer(maxLevelId);//老的音量不大，新的音量大则切换
    }

    /**
     * Written to AppData so other clients follow through meeting_lecturer; the local value and
     * view change at once.
     */
    private void changeLecturer(String maxLevelId) {

        room.updateAppData(AppDataUtil.MEETING_LECTURER, maxLevelId);
        lastLecturer = maxLevelId;
        updateView();
    }

    @Override
    public void onAudioData(String s, long l, int i, int i1, byte[] bytes, int i3) {

    }

    @Override
    public void onAudioLevelMonitorNotify(MAudio.AudioInfo audioInfo) {
        //音频监视
        int inputLevel = audioInfo.getInputLevel();
        Map<String, Integer> actList;
        actList = audioInfo.getActiveStreams();
        if (mUserManager == null) {
            return;
        }
        actList.put(mUserManager.getSelfUserId(), inputLevel);//更新自己的音量级别
        if (meetUserListListener != null) {
            meetUserListListener.onShowUserAudioLevel(actList);
        }
        //跟据音量级别找出谁是演讲者
        selectLecturer(actList);
    }

    @Override
    public void onMediaPlayNotify(String s, String s1, String s2, int i) {

    }

    @Override
    public void onMediaPlayProgressNotify(int i) {

    }

    @Override
    public void onMicrophoneStatusNotify(Device.DeviceStatus deviceStatus, String userId) {//
        // When the host sees the lecturer's microphone report ready, the lecturer is cleared in
        // AppData and locally.
        if (IamTheHost() && userId.equals(lastLecturer) && deviceStatus == Device.DeviceStatus.ready) {
            room.updateAppData(AppDataUtil.MEETING_LECTURER, "");
            lastLecturer = "";
            updateView();
        }
        if (meetUserListListener != null) {
            meetUserListListener.onMicrophoneOpenCloseNotify();
        }
    }

    @Override
    public void onOpenMicrophoneResult(int result) {
        // Ignored until setListener has been called. Success updates the lists and toolbar, calls
        // openMicrophone and refreshes.
        if (meetListener == null) {
            return;
        }
        if (mAudio != null && result == 0) {
            if (meetUserListListener != null) {
                meetUserListListener.onMicrophoneOpenCloseNotify();
            }
            meetListener.setToolsState("Microphone", true);
            mAudio.openMicrophone();
            updateView();
        }
    }

    @Override
    public void onCloseMicrophoneResult(int result) {
        if (meetListener == null) {
            return;
        }
        if (mAudio != null && result == 0) {
            if (meetUserListListener != null) {
                meetUserListListener.onMicrophoneOpenCloseNotify();
            }
            meetListener.setToolsState("Microphone", false);
            mAudio.closeMicrophone();
            updateView();
        }
    }

    /**
     * ====添加或者移除画廊模式=====================
     */
    private void addOrRemoveGalleryFragment() {
        // Reports the page delta and the UI page to keep. TV keeps pageId. On the phone, host
        // control keeps pageId + 1 in gallery and 0 otherwise; without it speaker maps to 1,
        // driving to 0 and gallery to pageId + 2.
        int changeNum = changedGalleryPages();
        if (changeNum != 0) {
            if (meetListener == null) {
                return;
            }
            if (isTV) {
                meetListener.changedGalleryPages(changeNum, pageId);
            } else {
                int toPageNum = 0;
                if (isHostControl) {
                    if (selectMode == SelectMode.GalleryMode) {
                        toPageNum = pageId + phoneMeetBasepageNum;
                    }
                } else {
                    if (selectMode == SelectMode.SpeakerMode) {
                        toPageNum = 1;
                    } else if (selectMode == SelectMode.DrivingMode) {
                    } else if (selectMode == SelectMode.GalleryMode) {
                        toPageNum = pageId + phoneMeetBasepageNum;
                    }
                }
                meetListener.changedGalleryPages(changeNum, toPageNum);
            }
        }
    }

    @Override
    public void onUserStatusNotify(int status, String fromId) {

    }

    @Override
    public void onUserJoinNotify(User user) {

        // The page count is reported before the refresh so the UI pages exist when the views are
        // rebound.
        if (N2MApplication.getInstance().getRoomParams().isIs_show_text()) {
            SToast.shortToast(context, user.getUserName() + context.getResources().getString(R.string.tip_user_join));
        }

        addOrRemoveGalleryFragment();
        updateView();
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    private void userLeaveEvent(User user) {
        // Clears every state that points at the leaving user. When the focus user or lecturer
        // leaves, the host also clears the AppData key so other clients follow.
        if (StringUtils.isNotEmpty(screenUserId)) {
            if (screenUserId.equals(user.getUserId())) {
                hasScreen = false;
            }
        }
        if (StringUtils.isNotEmpty(selectUserId)) {
            if (user.getUserId().equals(selectUserId)) {
                selectUserId = "";
            }
        }
        String lastUser = N2MSetting.getInstance().getLastFocusVideoUserId();
        if (StringUtils.isNotEmpty(lastUser)) {
            if (lastUser.equals(user.getUserId())) { //设置为空，更新AppData
                N2MSetting.getInstance().setLastFocusVideoUserId("");
                if (IamTheHost()) {
                    room.updateAppData(AppDataUtil.MEETING_FOCUS_VIDEO, "");
                } else {

                }
            }
        }
        if (StringUtils.isNotEmpty(lastLecturer)) {
            if (lastLecturer.equals(user.getUserId())) { //设置为空，更新AppData
                lastLecturer = "";
                if (IamTheHost()) {
                    room.updateAppData(AppDataUtil.MEETING_LECTURER, "");
                } else {
                }
            }
        }
    }

    @Override
    public void onUserLeaveNotify(int reason, User user) {

    }

    @Override
    public void onUserLeaveNotify(User user) {
        // State is cleared before the refresh so the leaving user cannot be chosen again.
        if (N2MApplication.getInstance().getRoomParams().isIs_show_text()) {
            SToast.shortToast(context, user.getUserName() + context.getResources().getString(R.string.tip_user_leave));
        }
        if (userLeaveNotify != null) {
            userLeaveNotify.onUserLeave(user);
        }
        addOrRemoveGalleryFragment();
        userLeaveEvent(user);
        updateView();
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    @Override
    public void onUserUpdateNotify(User user) {

        updateView();
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    @Override
    public void onUserDataNotify(String userData, String fromId) {
        // Ignored without a hand listener. Any non-empty "handup" value means up; a missing key
        // throws JSONException and counts as down. {"handup":true} from handUpByMySelf reads as up
        // and "{}" from handDownByMySelf as down.
        if (handStatusListener != null) {
            JSONObject jsonObject = null;
            boolean hand_up = false;
            try {
                jsonObject = new JSONObject(userData);
                String upOrDown = jsonObject.getString("handup");
                hand_up = StringUtils.isNotEmpty(upOrDown);
            } catch (JSONException e) {
                e.printStackTrace();
                hand_up = false;
            }
            if (hand_up) {
                //举手
                handStatusListener.onUserHandUpEvent(fromId);
            } else {
                handStatusListener.onUserHandDownEvent(fromId);
            }
            if (meetUserListListener != null) {
                meetUserListListener.onUserListUpdate();
            }
        }

    }

    /**
     * "low", "mid" and "high" map to the three qualities; any other string keeps the passed value.
     * quility must be non-null because the switch reads it.
     */
    private VideoOptions.VideoQuality setVideoQualityByRoomParams(VideoOptions.VideoQuality videoQuality, String quility) {
        VideoOptions.VideoQuality nowQuility = videoQuality;
        switch (quility) {
            case "low":
                nowQuility = VideoOptions.VideoQuality.quality_low;
                break;
            case "mid":
                nowQuility = VideoOptions.VideoQuality.quality_normal;
                break;
            case "high":
                nowQuility = VideoOptions.VideoQuality.quality_high;
                break;
            default:
                break;

        }

        return nowQuility;
    }

    /**
     * Room.Listener
     *
     * @param status
     */
    @Override
    public void onRoomStatusNotify(RoomInfo.RoomStatus status) {
    }

    @Override
    public void onJoinResult(int result) {

    }

    @Override
    public void onLeaveIndication(int reson, String fromId) {
        // Ignored without a status listener. Each listed reason code shows its own message, any
        // other code reuses the first one, and every case calls leaveMeet with the code.
        if (meetStatusListener == null) {
            return;
        }
        Log.i(TAG, "onLeaveIndication reason:" + reson);
        if (808 == reson) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Kickoff));
            meetStatusListener.leaveMeet(reson);

        } else if (804 == reson) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_User_DuplicateJoin));
            meetStatusListener.leaveMeet(reson);

        } else if (809 == reson) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_Room_OutofLicense));
            meetStatusListener.leaveMeet(reson);

        } else if (810 == reson) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_Room_closed));
            meetStatusListener.leaveMeet(reson);

        } else if (807 == reson) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_User_DataConnection_Failed));
            meetStatusListener.leaveMeet(reson);

        } else {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Kickoff));
            meetStatusListener.leaveMeet(reson);

        }


    }


    @Override
    public void onPublicData(byte[] data, int len, String fromId) {
        // The payload is Base64 text of a HandsDownBean JSON, as built by str2Base64byte. Command
        // 101, sent by allHandsDown, lowers the own hand.
        if (data != null && len > 0) {
            //base64解析
            String str = new String(data);

            byte[] dst = Base64Utils.decode(str);

            //json解析
            HandsDownBean handDownBean = GsonUtil.parseJsonWithGson(new String(dst), HandsDownBean.class);

            if (handDownBean.getCmd() == 101) { //全体放下举手

                handDownByMySelf();//放下自己的举手
            }

        }
    }

    @Override
    public void onPrivateData(byte[] data, int len, String fromId) {
        // Command 100, sent by handDownByHost, lowers the hand only when the named user is this
        // client.
        if (data != null && len > 0) {

            String str = new String(data);

            //Base64解析
            byte[] dst = Base64Utils.decode(str);

            //json解析
            HandsDownBean handDownBean = GsonUtil.parseJsonWithGson(new String(dst), HandsDownBean.class);

            if (handDownBean.getCmd() == 100) { //单人放下举手
                //放下
                if (mUserManager.getSelfUserId().equals(handDownBean.getContent().getUserId())) {
                    handDownByMySelf();
                }
            }
        }
    }

    /**
     * 房间AppData变化通知
     *
     * @param key
     * @param value
     */
    @Override
    public void onAppDataNotify(String key, String value) {
        // Nothing is handled until the user manager and audio exist. The value is not always a
        // user id; it may be "true"/"false" or a layout JSON.
        if (mUserManager != null && mAudio != null) {
            switch (key) {
                case "meeting_host":
                    //发送主持人
                    if (N2MSetting.getInstance().getLastHost().equals(value)) {

                    } else {
                        if (value.equals(N2MSetting.getInstance().getKeyUserId())) {
                            if (mAudio != null) {
                                mAudio.monitorAudioLevel();
                                SToast.shortToast(context, R.string.tip_you_host);
                            }
                            handDownByMySelf(); //放下自己的举手

                        } else {
                            SToast.shortToast(context, mUserManager.getUserName(value) + context.getResources().getString(R.string.tip_other_host));
                        }
                        N2MSetting.getInstance().setLastHost(value);
                        if (meetStatusListener != null) {
                            meetStatusListener.onHostUpdate(value);
                        }
                        updateView();
                    }
                    break;
                case "meeting_muteAudioAll":
                    //如果此时主持人开启了静音所有，提示

                    if (N2MSetting.getInstance().getLastMuteAudioAll() == value.equals("true")) {
                    } else {
                        if (value.equals("true")) {
                            //如果是打开静音所有
                            mAudio.closeMicrophone();
                            if (meetListener != null) {
                                meetListener.setToolsState("Microphone", false); //麦克风
                                SToast.shortToast(context, R.string.mute_all);
                            }
                            N2MSetting.getInstance().setLastMuteAudioAll(true);
                        } else {
                            SToast.shortToast(context, R.string.not_mute_all);
                            N2MSetting.getInstance().setLastMuteAudioAll(false);
                        }
                    }
                    break;
                case "meeting_forbiddenCameraAll":
                    //禁止所有摄像头的问题
                    if (N2MSetting.getInstance().getLastForbiddenCameraAll() == value.equals("true")) {
                    } else {
                        if (value.equals("true")) {
                            //如果是禁止所有摄像头
                            mVideo.unpublishLocalCamera();
                            if (meetListener != null) {
                                meetListener.setToolsState("Camera", false);
                                SToast.shortToast(context, R.string.tip_forbiddenCamera_all);
                            }
                            N2MSetting.getInstance().setLastForbiddenCameraAll(true);
                        } else {
                            SToast.shortToast(context, R.string.tip_not_forbiddenCamera_all);
                            N2MSetting.getInstance().setLastForbiddenCameraAll(false);
                        }
                    }
                    break;
                case "meeting_focusVideo":
                    //焦点视频发生变化，当前为空为主持人，取消焦点视频
                    String lastId = N2MSetting.getInstance().getLastFocusVideoUserId();
                    String currId = value;
                    // A new focus user is stored in settings and rendered; the toast appears only
                    // when a user was set, not when cleared.
                    if (!lastId.equals(currId)) {
                        if (StringUtils.isNotEmpty(currId)) {
                            SToast.shortToast(context, mUserManager.getUser(value).getUserName() + context.getResources().getString(R.string.tip_focus_video));
                        }
                        N2MSetting.getInstance().setLastFocusVideoUserId(currId);
                        updateView();
                    }
                    break;
                case "meeting_lecturer":
                    if (!lastLecturer.equals(value)) { //更换主讲人才反应
                        lastLecturer = value;
                        updateView();
                    }
                    break;
                case "meeting_layout_controller": {
                    // The value itself is the layout JSON. Without a bound device id it is
                    // ignored. TV speaker and the two HC modes switch by type; other modes only
                    // refresh.
                    HCLayoutController hcBean = getLayoutController(room, value);
                    if (hcBean == null) {
                        return;
                    }
                    if (StringUtils.isEmpty(N2MSetting.getInstance().getKeyDeviceId())) {
                        return;
                    }
                    //最大的作用就是切换模式
                    if (selectMode == SelectMode.TVSpeakerMode) {//当前整TV的演讲者模式
                        if (hcBean.getType() == 1) { //转为TV的画廊模式
                            selectMode = SelectMode.HCGalleryMode;
                        } else if (hcBean.getType() == 0) {
                            //转为主持人演讲者模式
                            selectMode = SelectMode.HCSpeakerMode;
                        }
                    } else if (selectMode == SelectMode.HCSpeakerMode) {
                        if (hcBean.getType() == 1) { //转为TV的画廊模式
                            selectMode = SelectMode.HCGalleryMode;
                        }
                    } else if (selectMode == SelectMode.HCGalleryMode) {
                        if (hcBean.getType() == 0) {//转为主持人演讲者模式
                            selectMode = SelectMode.HCSpeakerMode;
                        }
                    }
                    updateView();
                }
                break;
                case "meeting_lock":
                    // Only the toolbar lock state changes; the literal "true" locks.
                    if (meetListener != null) {
                        if (StringUtils.isNotEmpty(value) && value.equals("true")) {
                            meetListener.setToolsState("meeting_lock", true);

                        } else {
                            meetListener.setToolsState("meeting_lock", false);

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConnectionStatus(Room.ConnectionStatus status) {
        Log.i(TAG, "onConnectionStatus,status=" + status);
        if (meetStatusListener != null) {
            meetStatusListener.OnConnectionStatus(status);
        }
        Log.i(TAG, "Meeting -> onConnectionStatus()");

    }

    @Override
    public void onCameraStatusNotify(Device.DeviceStatus status, String fromId) {
    }

    /**
     * SIP相关方法
     */
    private IOutgoingInviteStatusListener sipNotiy;

    @Override
    public void onOutgoingInviteStatusNotify(int code, String number, String name, int status, String reason) {
        Log.i(TAG, "onOutgoingInviteStatusNotify: " + code + number + name + status + reason);
        sipNotiy.onSipInviteStatus(number, status);
    }

    public interface IOutgoingInviteStatusListener {
        void onSipInviteStatus(String number, int status);
    }

    public Meeting setSipInviteNotify(IOutgoingInviteStatusListener sipNotiy) {
        this.sipNotiy = sipNotiy;
        return this;
    }

    /**
     * 聊天
     *
     * @param message
     */

    @Override
    public void onPublicMessage(MChat.Message message) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // The name and time flags are computed against the history before the message is added. A
        // hidden time carries the previous lastTimeStr forward, so grouping compares with the
        // first shown time of the run.
        MyMessages myMessages = new MyMessages(true, true, message, DateUtils.getTodayDateTime());

        if (MyMessages.isShowName(messages, myMessages)) {
            myMessages.setShowName(true);
        } else {
            myMessages.setShowName(false);
        }
        if (MyMessages.isShowTime(messages, myMessages)) {
            myMessages.setLastTimeStr(myMessages.getDateTimeStr()); //上一条时间还没有被缓存
            myMessages.setShowTime(true);
        } else {
            //上一条时间已经被缓存
            myMessages.setLastTimeStr(messages.get(messages.size() - 1).getLastTimeStr());
            myMessages.setShowTime(false);
        }
        messages.add(myMessages);
        if (meetChatListener == null) {
            return;
        }
        meetChatListener.onPublicMessageEvent(message.getFromName(), message.getMessage());
    }

    @Override
    public void onPrivateMessage(MChat.Message message) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // Same as onPublicMessage, with the first constructor flag false for a private message.
        MyMessages myMessages = new MyMessages(false, true, message, DateUtils.getTodayDateTime());
        if (MyMessages.isShowName(messages, myMessages)) {
            myMessages.setShowName(true);
        } else {
            myMessages.setShowName(false);
        }
        if (MyMessages.isShowTime(messages, myMessages)) {
            myMessages.setLastTimeStr(myMessages.getDateTimeStr());
            myMessages.setShowTime(true);
        } else {
            myMessages.setLastTimeStr(messages.get(messages.size() - 1).getLastTimeStr());
            myMessages.setShowTime(false);
        }
        messages.add(myMessages);
        if (meetChatListener == null) {
            return;
        }
        meetChatListener.onPrivateMessageEvent(message.getFromId(), message.getFromName(), message.getMessage());

    }

    /**
     * 白板
     *
     * @param whiteboard
     */

    @Override
    public void onCreateBoardNotify(MWhiteboard.Whiteboard whiteboard) {
        Log.i(TAG, "meeting -> onCreateBoardNotify()");
    }

    @Override
    public void onRemoveBoardNotify(String boardId) {
        Log.i(TAG, "onRemoveBoardNotify:" + boardId);
    }

    @Override
    public void onUpdateBoardNotify(MWhiteboard.Whiteboard whiteboard) {
        Log.i(TAG, "onUpdateBoardNotify:" + whiteboard.toString());
    }

    @Override
    public void onShareBoardNotify(MWhiteboard.Whiteboard whiteboard) { //创建
        Log.i(TAG, "meeting -> onShareBoardNotify:" + whiteboard.toString());
        if (whiteboardCreateOrCloseListener != null) {
            whiteboardCreateOrCloseListener.onCreateWhiteboard();
        }
    }

    @Override
    public void onCloseBoardNotify(String boardId) {
        Log.i(TAG, "meeting -> onCloseBoardNotify()");
        if (whiteboardCreateOrCloseListener != null) {
            whiteboardCreateOrCloseListener.onCloseWhiteboard();
        }
    }

    @Override
    public void onStartZoomOperation() {
        Log.i(TAG, "Meeting -> onStartZoomOperation()");
        // The zoom, single-click and toolbar events are re-posted on RxBus under their own tags;
        // toolbar visibility also carries the boolean.
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_onStartZoomOperation));
    }

    @Override
    public void onStopZoomOperation() {
        Log.i(TAG, "Meeting -> onStopZoomOperation()");
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_onStopZoomOperation));
    }

    /**
     * 单击监听只用于设置相关的事件
     */
    @Override
    public void onSingleClick() {
        Log.i(TAG, "meeting -> onSingleClick() -> singleClickEvent");
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_onSingleClick));
    }

    /**
     * 画图工具条画笔工具栏是否显示，true：显示
     */
    @Override
    public void isDrawToolbarVisibleNotify(boolean traceVisible) {
        Log.i(TAG, "meeting -> isDrawToolbarVisible() -> isVisible");
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_setNoScrollViewPager, traceVisible));
    }

    /**
     * 自由-创建白板
     */
    public void createWhiteBoard() {
        String userName = N2MSetting.getInstance().getKeyUserName();
        // The board is named after the stored user name and has a fully opaque white background.
        mWhiteboard.createLocalWhiteboard(userName, "", Color.argb(0xff, 0xff, 0xff, 0xff));
    }

    /**
     * 关闭白板
     */
    public void closeWhiteboard() {
        mWhiteboard.closeLocalBoard();
    }

    /**
     * 离开或结束会议
     */
    public void leaveOrClose(boolean isLeave) {
        // Leave only destroys the room; close closes it first. Camera publishing and subscriptions
        // are then released and onRelease runs, so the modules must still be set.
        if (room == null) {
            return;
        }
        if (isLeave) {
            Log.i(TAG, "leaveOrClose: " + roomId + room);
            Room.destoryRoom(room);//离开房间

        } else {
            room.close();      //关闭房间
            Room.destoryRoom(room);
        }
        if (mVideo.ispublishedLocalCamera()) {
            mVideo.unpublishLocalCamera();
        }
        List<MVideo.Camera> cameras = mVideo.getPublishedCameras();
        if (cameras != null && cameras.size() > 0) {
            for (MVideo.Camera d : cameras) {
                mVideo.unsubscribe(d.getId());
            }
        }
        List<MScreen.ScreenWindow> screenCaptures = mScreen.getPublishedScreens();
        if (screenCaptures != null && screenCaptures.size() > 0) {
            for (MScreen.ScreenWindow d : screenCaptures) {
                mScreen.unsubscribe(d.getId());
            }
        }
        onRelease();
    }

    /**
     * 不用的资源最好能主动释放
     */
    public void onRelease() {
        // Stops the stats loop, disposes the whiteboard, unregisters the module listeners and
        // shuts the engine down. A second call finds the modules null.
        mHandler.removeCallbacks(run_showVideoInfo);
        if (mWhiteboard != null) {
            mWhiteboard.dispose();
            mWhiteboard = null;
        }
        mVideo.setListener(null);
        mScreen.setListener(null);
        mUserManager.setListener(null);
        mAudio.setListener(null);
        AVDEngine.instance().uninit();
        mVideo = null;
        mScreen = null;
        mUserManager = null;
        mAudio = null;
        room = null;
        Tlog.i(TAG, "Meeting -> onRelease()");
    }

    /**
     * 登出
     */
    public static void loginOut() {
        // Clearing the password makes isMyMeeting false for every room.
        N2MSetting.getInstance().setUserPsd("");//根据是否登陆来判断是否自己的会议
        N2MSetting.getInstance().setUserEmail("");
        N2MSetting.getInstance().setKeyUserName("");
        N2MSetting.getInstance().setKeyRoomToken("");
        N2MSetting.getInstance().setKeyRoomId("");
        N2MSetting.getInstance().setKeySessionId("");
        N2MSetting.getInstance().setKEY_ROOM_PSd("");
    }

    /**
     * The screen-size accessors let callers update the size before initViewConfigurationChanged.
     */
    public int getmScreenWidth() {
        return mScreenWidth;
    }

    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public int getmScreenHeight() {
        return mScreenHeight;
    }

    public void setmScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    //Base64编码数据
    private byte[] str2Base64byte(String message) {
        // Uses the platform default charset; onPublicData and onPrivateData decode the same
        // format.
        String base64String = Base64Utils.encode(message.getBytes());
        return base64String.getBytes();
    }

    //举手放下：全体
    public void allHandsDown() {
        if (room == null) {
            return;
        }
        // Command 101 goes to everyone as public data, with empty content.
        HandsDownBean bean = new HandsDownBean();
        bean.setCmd(101);//全体
        bean.setFromUserId(mUserManager.getSelfUserId());
        HandsDownBean.MyContent info = new HandsDownBean.MyContent();
        bean.setContent(info);
        byte[] base64Data = str2Base64byte(GsonUtil.toJson(bean));
        //发送公有数据
        room.sendPublicData(base64Data, base64Data.length);
    }

    //对某人进行举手放下
    public void handDownByHost(String fromId) {
        if (room == null) {
            return;
        }

        // Command 100 goes only to fromId, with the content naming that same user, which the
        // receiver compares with itself.
        HandsDownBean bean = new HandsDownBean();
        bean.setCmd(100);//单人
        bean.setFromUserId(mUserManager.getSelfUserId());
        HandsDownBean.MyContent info = new HandsDownBean.MyContent();
        info.setUserId(fromId);
        bean.setContent(info);
        byte[] base64Data = str2Base64byte(GsonUtil.toJson(bean));
        //发送私有数据
        room.sendPrivateData(base64Data, base64Data.length, fromId);
    }

    //自我主动举手
    public void handUpByMySelf() {
        // Other clients receive this through onUserDataNotify and read it as a raised hand.
        mUserManager.updateSelfUserData("{\"handup\":true}"); //主动举手信息

        //回调
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    //放下自己的举手
    public void handDownByMySelf() {
        // An empty object has no "handup" key, so receivers read it as lowered.
        mUserManager.updateSelfUserData("{}"); //主动放下信息
        //回调
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    /**
     * The HC modes are used only on the host-controlled TV path, and DrivingMode makes updateView
     * render nothing.
     */
    public enum SelectMode {
        DrivingMode,
        SpeakerMode,
        GalleryMode,
        TVSpeakerMode,
        TVGalleryMode,
        HCSpeakerMode,
        HCGalleryMode
    }
}
