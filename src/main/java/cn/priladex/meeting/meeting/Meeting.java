/*
 * Runs one live conference session on top of the media engine's Room and its video, audio, screen,
 * user, chat and whiteboard modules. A lazily created singleton is prepared by initRoom, which
 * registers this object as listener on each module and then decides which user or shared screen
 * each T3VideoView tile shows. The UI hands over its tiles through the switch*Mode methods, which
 * set selectMode. From then on, engine events that can change who should be visible end in
 * updateView, which reruns the show routine for the current mode. Rendering goes through
 * myAttachRender and the detach helpers, which keep attachMap, each tile's device id,
 * subscriptions and the stream quality of each slot in step. Host features (lecturer by audio
 * level, focus video, layout controller, mute and camera bans, hand raising) travel as room app
 * data, user data and Base64 JSON data messages; initRoom must run first, and leaveOrClose or
 * onRelease ends the session and nulls the module handles.
 */
package cn.priladex.meeting.meeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.GetRoomParamsModel;
import cn.priladex.meeting.beans.HCLayoutController;
import cn.priladex.meeting.beans.HandsDownBean;
import cn.priladex.meeting.beans.RxBusMsgObj;
import cn.priladex.meeting.meeting.chats.MyMessages;
import cn.priladex.meeting.meeting.modelPhone.DrivingModeFragment;
import cn.priladex.meeting.meeting.modelPhone.GalleryModeFragment;
import cn.priladex.meeting.meeting.modelPhone.MeetingActivity;
import cn.priladex.meeting.meeting.modelPhone.SpeakerModeFragment;
import cn.priladex.meeting.meeting.modelTV.GalleryTVItemFragment;
import cn.priladex.meeting.meeting.modelTV.SpeakerTVFragment;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.AppDataUtil;
import cn.priladex.meeting.util.Base64Utils;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.util.DateUtils;
import cn.priladex.meeting.util.GsonUtil;
import cn.priladex.meeting.util.RxBus;
import cn.priladex.meeting.util.ScreenDimension;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.view.SToast;
import cn.priladex.meeting.view.T3VideoView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself so that initData can register this single object with
 * every module; whiteboard touch and toolbar callbacks also arrive here and are relayed to the UI
 * over RxBus rather than through the Meet* listener interfaces.
 */
public class Meeting implements MVideo.Listener, MAudio.Listener,
        MUserManager.Listener, Room.Listener, MChat.Listener,
        MWhiteboard.Listener, WhiteboardView.IOnTouchEventListener, WhiteboardView.IDrawToolbarListener {

    private static final String TAG = "Meeting";

    private static Meeting INSTANCE = null;

    /**
     * Starts as the application context and is replaced by the context passed to initRoom; it is
     * used for toasts, string resources and reading the screen size in switchGalleryMode.
     */
    private Context context = N2MApplication.getContextObject();

    /**
     * Read once in the private constructor and not refreshed by initRoom; it chooses TV or phone
     * page counting in changedGalleryPages and addOrRemoveGalleryFragment, the sign rules for the
     * small view, and the TV strip handling when showBigView finds no participants.
     */
    private boolean isTV = false;

    /**
     * Engine module handles obtained from the room in initRoom; paramsInit and onRelease set them
     * back to null, so code outside this class has to check them for null between sessions.
     */
    public MVideo mVideo;
    public MAudio mAudio;
    public MScreen mScreen;
    public MWhiteboard mWhiteboard;
    public Room room;
    public MUserManager mUserManager;
    public MChat mChat;

    public User user;

    //view
    private T3VideoView smallView, bigView;
    /**
     * Phone gallery tiles: videoViewMine shows the local user and videoView1 to videoView3 show
     * the remote users of the current page, while bigView and smallView above form the
     * speaker-mode pair.
     */
    private T3VideoView videoViewMine, videoView1, videoView2, videoView3;
    /**
     * Remote gallery tiles in display order; on phones showGalleryModeView refills it with
     * videoView1 to videoView3, in TV modes it is replaced by or filled from the fragment's list,
     * where index 0 is the local user's tile. The stats poller and setShowVideoInfo walk it.
     */
    private List<T3VideoView> galleryVideoViews = new ArrayList<>();
    /**
     * Strip of small tiles in the TV speaker layout, taken from SpeakerTVFragment; in the
     * host-controlled speaker layout tile i-1 receives showUserIds entry i.
     */
    private List<T3VideoView> speakerVideoViews = new ArrayList<>();
    public SpeakerTVFragment speakerTVFragment;
    //listener
    private MeetListener meetListener;
    private MeetUserListListener meetUserListListener;
    private MeetStatusListener meetStatusListener;
    private MeetChatListener meetChatListener;

    /**
     * Current layout: DrivingMode, SpeakerMode and GalleryMode on phones, TVSpeakerMode and
     * TVGalleryMode on TV, and the HC modes when the host's layout controller drives the TV.
     * updateView, subscription quality, detach quality and page numbering all branch on it.
     */
    public enum SelectMode {DrivingMode, SpeakerMode, GalleryMode
        , TVSpeakerMode, TVGalleryMode, HCSpeakerMode, HCGalleryMode}

    private IOutgoingInviteStatusListener sipNotiy;
    private HandStatusListener handStatusListener;
    //视图种类
    public SelectMode selectMode = SelectMode.SpeakerMode;
    /**
     * Handler bound to the looper of the thread that builds the singleton or calls initRoom;
     * run_showVideoInfo reschedules itself through whatever handler this field holds at each tick.
     */
    private Handler mHandler = new Handler();
    /**
     * Whether the stats overlays are shown; written by setShowVideoInfo and read on every tick of
     * run_showVideoInfo.
     */
    private boolean isShowInfo = false;
    /**
     * Outcome of the last initRoom; setJoinRoomListener reports it synchronously instead of
     * waiting for a network event.
     */
    private boolean isJoinRoomSuccess;
    //roomID
    private String roomId = "";
    //已连接的设备
    private Map<T3VideoView, String> attachMap = new ConcurrentHashMap<>();
    /**
     * Blocks swapping the speaker pair and TV selection and suppresses the big-view sign while
     * true; userLeaveEvent clears it when the user stored in screenUserId leaves, and paramsInit
     * resets it.
     */
    public boolean hasScreen = false;
    //在线留言集合
    public List<MyMessages> messages = new ArrayList<>();
    //视图质量
    private VideoOptions.VideoQuality videoquality_thumbnail, videoquality_center, videoquality_gallery;
    private SpeakerModeFragment speakerModeFragment;
    //房间参数
    private GetRoomParamsModel.DataBean roomParamsModel;
    /**
     * Codec name from the room parameters kept for reference; initRoom sets the engine's audio
     * codec option to opus independently of it.
     */
    private String audioCodecType;
    //画廊最大数
    private int MaxUserGallery = 9;
    //手机端分页基数
    private int phoneMeetBasepageNum = 2;
    //房间是否锁定
    private boolean is_lock = false;
    /**
     * When false, remote cameras are neither subscribed nor rendered: mySubscribeVideo returns
     * early for cameras and myAttachRender passes an empty device id for everyone but the local
     * user, so those tiles show only name and mic state.
     */
    private boolean canSubVideo = true;
    /**
     * User pinned to the big view by a click or double tap; showBigView ranks it after the host's
     * focus user and before the lecturer. It is cleared when that user leaves, when a screen takes
     * the big view, or when the pinned video is double tapped or its TV sign clicked.
     */
    private String selectUserId = "";
    /**
     * Copy of the host's focus-video user id, refreshed from N2MSetting at the start of each
     * speaker refresh; it outranks any local selection.
     */
    private String focusViewUserId = "";
    /**
     * Current speaker chosen by audio level and mirrored in room app data under MEETING_LECTURER;
     * the host writes it in changeLecturer and clients pick it up in onAppDataNotify, so it stays
     * "" until one of those or initData sets it.
     */
    private String lastLecturer = "";
    private String screenUserId = "";
    /**
     * True after switchShowBigSmall has swapped the pair; the refresh paths then pass the small
     * view to showBigView and the big view to showSmallView, so the swap survives later calls to
     * updateView.
     */
    private boolean isSpeakerModeSwitchView = false;
    /**
     * Scratch holders for the exchange in switchShowBigSmall; their values are only meaningful
     * during that call.
     */
    private User bigViewUser = null;
    private User smallViewUser = null;
    /**
     * Zero-based gallery page currently shown, set by switchGalleryMode or switchTVGalleryMode and
     * used both as the offset into the participant list and in the page index reported to the UI.
     */
    int pageId = 0;
    /**
     * Baseline that changedGalleryPages compares with the fresh page count to report how many
     * gallery pages appeared or vanished.
     */
    int lastPageNum = 0;//上次画廊进入时的页码
    private int mScreenWidth;//平板屏幕宽
    private int mScreenHeight;//平板屏幕高
    /**
     * Device id of the screen subscribed in onPublishScreenNotify; while it is non-empty a tap on
     * the small view toggles the toolbars instead of swapping the pair.
     */
    private String screenId = null;
    /**
     * Set when entering driving mode so that the next initSpeakerModeView restores the saved
     * microphone and camera state exactly once.
     */
    boolean needReset = false;
    /**
     * Index of the first user shown in the TV small strip; the arrow methods move it by one, and
     * the user list it indexes has the local user prepended at index 0.
     */
    int startSmallViewCount = 0;
    private int type = 0;
    /**
     * Ordered user ids from the host's layout controller: in the HC speaker layout entry 0 goes to
     * the big view and entry i to strip tile i-1, in the HC gallery layout entry i goes to tile i,
     * and an empty string blanks its tile.
     */
    private List<String> showUserIds = new ArrayList<>();
    /**
     * Also from the layout controller: screenSmallViewUserId is shown in the small view over a
     * shared screen, galleryModel minus one is the remote count passed to the grid layout, and
     * smallVideoLocation selects the corner in HCScreenSmallViewLayout.
     */
    private String screenSmallViewUserId = "";
    private int galleryModel = 2;
    private int smallVideoLocation = 4;
    /**
     * True when the room type carries flag 8; TV layouts then follow the host's layout controller
     * and the phone page index for the first gallery page becomes 1 instead of 2.
     */
    private boolean isHostControl;
    //记录视频窗口信息状态
    private Runnable run_showVideoInfo = new Runnable() {
        @Override
        public void run() {
            if (mHandler == null)
                return;
            // While overlays are hidden the loop keeps ticking once a second without reading
            // stats, so switching them on takes effect at the next tick.
            if (!isShowInfo) {
                mHandler.postDelayed(this, 1000);
                return;
            }

            if (bigView != null)
                getVideoInfo(bigView);

            if (videoViewMine != null)
                getVideoInfo(videoViewMine);

            // Gallery tiles are polled only when they hold video; the big view and the local
            // gallery tile are polled whenever they exist and get an empty string when no stats
            // are found.
            for (T3VideoView v : galleryVideoViews) {
                if (v.hasVideo() && v != null) {
                    getVideoInfo(v);
                }
            }

            // Reschedules itself; onRelease stops the loop with removeCallbacks.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Resets session state to defaults before a new room is obtained, so tiles, listeners,
     * subscriptions and messages of an earlier meeting are not reused; because the listener fields
     * are cleared here, UI listeners must be registered after initRoom.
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
        // A new Handler binds to the calling thread's looper, so initRoom has to be called on a
        // thread that has one, normally the main thread.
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
     * Lazily creates the single instance through the holder class; JVM class initialisation makes
     * that first creation thread-safe without explicit locking.
     */
    public static Meeting getInstance() {
        return Builder.INSTANCE;
    }

    private static class Builder {
        private static final Meeting INSTANCE = new Meeting();
    }

    private Meeting() {
        isTV = N2MSetting.getInstance().getIsTV();
    }

    /**
     * Replaces any previous listener and always returns true; paramsInit clears it again.
     */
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

    public void setHandStatusListener(Meeting.HandStatusListener handStatusListener) {
        this.handStatusListener = handStatusListener;
    }

    /**
     * Callbacks into the meeting screen; the toolbar keys passed to setToolsState here are
     * "Microphone", "Camera" and "meeting_lock", and changedGalleryPages passes the page-count
     * change together with the page index to stay on.
     */
    public interface MeetListener {
        void publishScreen();

        void setToolsState(String tool, boolean isOpen);

        void showDrivingTools(String speakerMode);

        void changedGalleryPages(int sum, int currPageId);

        void dbClickView(String deviceId);
    }

    /**
     * Participant-list notifications; onShowUserAudioLevel receives the engine's active-stream map
     * with the local input level added under the self user id.
     */
    public interface MeetUserListListener {
        void onUserListUpdate();

        void onCameraOpenCloseNotify();

        void onMicrophoneOpenCloseNotify();

        void onShowUserAudioLevel(Map<String, Integer> activeStreams);
    }

    /**
     * leaveMeet receives the error code from onLeaveIndication; onHostUpdate receives the new host
     * id from room app data.
     */
    public interface MeetStatusListener {
        void leaveMeet(int reason);

        void OnConnectionStatus(Room.ConnectionStatus connStatus);

        void onHostUpdate(String newHost);
    }

    public interface MeetChatListener {
        void onPublicMessageEvent(String fromName, String message);

        void onPrivateMessageEvent(String fromId, String fromName, String message);
    }

    /**
     * Hand raise and lower events decoded from user data in onUserDataNotify.
     */
    public interface HandStatusListener {
        void onUserHandUpEvent(String userId);

        void onUserHandDownEvent(String userId);
    }

    public interface IOutgoingInviteStatusListener {
        void onSipInviteStatus(String callId, int status);
    }

    /**
     * Resets state, obtains the room and its modules, applies room parameters and registers
     * listeners. It returns this even on failure; callers read the outcome with
     * setJoinRoomListener. When the room, video or audio module is missing, isJoinRoomSuccess
     * stays false and initData never runs, so no engine listener is attached.
     */
    public Meeting initRoom(String roomId, Context context) {
        this.context = context;
        paramsInit();
        this.roomId = roomId;
        room = Room.obtain(roomId);
        Log.i(TAG, "initRoom: " + roomId + room);

        // Room.obtain failed, so none of the modules are fetched.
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
        // The room owner records itself as host in room app data and in settings before any host
        // check reads that state.
        if (isMyMeeting()) {
            room.updateAppData(AppDataUtil.MEETING_HOST, user.getUserId());
            N2MSetting.getInstance().setLastHost(user.getUserId());
        }
        if (mVideo == null || mAudio == null) {
            if (mVideo == null)
                Tlog.e(TAG, "mVideo == null");
            if (mAudio == null)
                Tlog.e(TAG, "mAudio == null");

            isJoinRoomSuccess = false;
            return this;
        }
        // On TV mWhiteboard stays null; initData and attachWhiteboardView check the TV flag or
        // null before touching it.
        if (!N2MApplication.getInstance().isTV())
            mWhiteboard = MWhiteboard.getWhiteboard(room).showToolbar(true);//显示工具条
        mChat = MChat.getChat(room);
        room.enableStats(true);

        // Starts one subscription right away: the first published screen when this client is not
        // publishing a screen itself, otherwise the first published camera at low quality, which
        // later layout calls raise as needed.
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getPublishedScreens();
        List<MVideo.Camera> cameras = mVideo.getPublishedCameras();
        if (ScreenWindows != null && ScreenWindows.size() > 0 && !mScreen.hasScreenPublished())
            mScreen.subscribe(ScreenWindows.get(0).getId());
        else if (cameras != null && cameras.size() > 0)
            mVideo.subscribeWithVideoQuality(cameras.get(0).getId(), VideoOptions.VideoQuality.quality_low);
        // Room parameters come from the application object and must be loaded before initRoom;
        // mixer mode, quality names, gallery size, room type flags and lock or password state
        // below all come from it.
        roomParamsModel = N2MApplication.getInstance().getRoomParams();
        Log.i(TAG, "initRoom: 当前为混频模式" + roomParamsModel.isIs_auto_avc_mode());
        audioCodecType = roomParamsModel.getAudio_codec();
        room.setOption(Room.Option.ro_audio_option_codec, "opus");
        // Each quality name goes through setVideoQualityByRoomParams; an unrecognised name leaves
        // the field at the null that paramsInit set.
        videoquality_thumbnail = setVideoQualityByRoomParams(videoquality_thumbnail, roomParamsModel.getVideoquality_thumbnail());
        videoquality_center = setVideoQualityByRoomParams(videoquality_center, roomParamsModel.getVideoquality_center());
        videoquality_gallery = setVideoQualityByRoomParams(videoquality_gallery, roomParamsModel.getVideoquality_gallery());
        // Tiles per TV gallery page including the local tile, so each page holds MaxUserGallery
        // minus one remote users.
        MaxUserGallery = roomParamsModel.getSinglescreen_maxuser_gallery();

        isHostControl = RolePrivilege.hasFlag(roomParamsModel.getRoom_type(), 8);
        N2MSetting.getInstance().setHostControl(isHostControl);

        // Index of the first phone gallery page: host-controlled rooms show speaker at 0 and
        // gallery from 1, others show driving at 0, speaker at 1 and gallery from 2;
        // addOrRemoveGalleryFragment adds pageId to it.
        if (isHostControl)
            phoneMeetBasepageNum = 1;
        else
            phoneMeetBasepageNum = 2;

        is_lock = roomParamsModel.isIs_lock();
        boolean is_have_password = roomParamsModel.isIs_have_password();
        N2MSetting.getInstance().setIsRoomPsd(is_have_password);
        N2MSetting.getInstance().setIsRoomLock(is_lock);
        N2MSetting.getInstance().setKEY_ROOM_PSd(roomParamsModel.getRoom_password());
        initData();
        isJoinRoomSuccess = true;
        Tlog.d(TAG, "Meeting.initRoom(" + roomId + ")");
        return this;
    }

    /**
     * Binds a WhiteboardView with a black surround and a white board; a no-op on TV. Touch and
     * toolbar visibility events then arrive at the zoom callbacks, onSingleClick and
     * isDrawToolbarVisibleNotify.
     */
    public void attachWhiteboardView(WhiteboardView wv) {
        if (mWhiteboard != null) {
            wv.setBackgroundColor(Color.BLACK);
            wv.setWhiteboardColor(Color.WHITE);
            mWhiteboard.onAttachView(wv);

            mWhiteboard.setOnTouchEventListener(this);
            mWhiteboard.setOnDrawToolVisibleListener(this);
        }
    }

    /**
     * Registers this object with each module and builds an inline screen listener; it relies on
     * initRoom having checked that the modules are present. It also loads the lecturer already
     * stored in the room and starts the stats poller with no delay.
     */
    public void initData() {
        room.setListener(this);
        mVideo.setListener(this);
        mAudio.setListener(this);
        mUserManager.setListener(this);
        mChat.setListener(this);
        if (!N2MApplication.getInstance().isTV())
            mWhiteboard.setListener(this);
        mScreen.setListener(new MScreen.Listener() {
            @Override
            public void onPublishScreenNotify(MScreen.ScreenWindow screanWindow) {
                // Screens owned by this client are ignored so the local user never subscribes to
                // its own screen.
                if (mUserManager.getSelfUserId().equals(mVideo.getOwnerId(screanWindow.getId())))
                    return;
                SToast.shortToast(context, mScreen.getOwnerName(screanWindow.getId()) + context.getResources().getString(R.string.tip_screen1));
                // A zero result stores screenId and attaches the screen to the big view at once;
                // in gallery modes the UI is also asked through publishScreen to bring it forward.
                int ret = mScreen.subscribe(screanWindow.getId());
                if (ret == 0) {
                    screenId = screanWindow.getId();
                    Tlog.i(TAG, "onScreenPublishNotify: ret= " + ret + ", id=" + screanWindow.getId());
                    myAttachRender(bigView, screenId, mUserManager.getUser(mVideo.getOwnerId(screanWindow.getId())));
                    if (selectMode == SelectMode.SpeakerMode || selectMode == SelectMode.TVSpeakerMode) {
                    } else if (selectMode == SelectMode.GalleryMode || selectMode == SelectMode.TVGalleryMode) {
                        SToast.shortToast(context, mScreen.getOwnerName(screanWindow.getId()) + context.getResources().getString(R.string.tip_screen2));
                        meetListener.publishScreen();
                    } else if (selectMode == SelectMode.DrivingMode) {
                        SToast.shortToast(context, mScreen.getOwnerName(screanWindow.getId()) + context.getResources().getString(R.string.tip_screen1));
                    }
                } else
                    SToast.shortToast(context, mScreen.getOwnerName(screanWindow.getId()) + "订阅失败");
            }

            @Override
            public void onScreenDataNotify(int dataType, String data, String fromId) {
                Log.i(TAG, "onScreenDataNotify: " + data + "fromid" + fromId);
            }

            @Override
            public void onScreenStatusNotify(Device.DeviceStatus status, String fromId) {
                Log.i(TAG, "onScreenStatusNotify: " + status + "fromid" + fromId);
            }

            @Override
            public void onUnpublishScreenNotify(MScreen.ScreenWindow screanWindow) {
                // Drops the screen and gives the big view back to a user; the swap flag decides
                // which tile of the pair gets the big-view rules.
                mScreen.unsubscribe(screanWindow.getId());
                screenId = null;

                myDetachRender(bigView);

                List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
                if (isSpeakerModeSwitchView) {
                    showBigView(smallView, users);
                    showSmallView(bigView, users);
                } else {
                    showBigView(bigView, users);
                    showSmallView(smallView, users);
                }
            }

            @Override
            public void onSubscribeResult(int ret, String deviceId) {
                Log.i(TAG, "onScreenSubscribeResult result:" + ret + " deviceId:" + deviceId);
                if (ret != 0)
                    Toast.makeText(context, "订阅屏幕失败：" + ret, Toast.LENGTH_LONG).show();
            }

            // A successful unsubscription releases every tile still mapped to the device and
            // refreshes the layout; a failed one changes nothing.
            @Override
            public void onUnsubscribeResult(int result, String deviceId) {
                if (result != 0)
                    return;
                myDetachRender(deviceId);
                updateView();
            }
        });
        // Loads the lecturer already recorded in the room so the first layout pass can rank that
        // user.
        lastLecturer = room.getAppData(AppDataUtil.MEETING_LECTURER);
        mHandler.postDelayed(run_showVideoInfo, 0);
    }

    /**
     * Returns true if a whiteboard is shared and its draw toolbar is visible.
     */
    public boolean isNoScroll2Whiteboard() {
        Log.w(TAG, "Meeting.isNoScroll2Whiteboard() -> mWhiteboard.hasWhiteboardShared()=" +
                mWhiteboard.hasWhiteboardShared() + ", mWhiteboard.isDrawToolVisible()=" + mWhiteboard.isDrawToolVisible());
        return mWhiteboard.hasWhiteboardShared() && mWhiteboard.isDrawToolVisible();
    }

    //显示纯音频
    public void switchDrivingMode(final DrivingModeFragment drivingModeFragment) {
        // Audio-only layout: stores the microphone and camera state, closes the microphone and
        // marks the fragment's mic off; the camera is left as it is until initSpeakerModeView
        // applies the stored state.
        selectMode = SelectMode.DrivingMode;
        initDrivingModeView();
        drivingModeFragment.isOpenMic = false;
        drivingModeFragment.initView();
    }

    /**
     * The flags saved here are what initSpeakerModeView reads back when needReset is set.
     */
    private void initDrivingModeView() {
        needReset = true;
        N2MSetting.getInstance().setSpeakerModeMic(mAudio.isOpenMicrophone());
        N2MSetting.getInstance().setSpeakerModeCamera(mVideo.ispublishedLocalCamera());
        mAudio.closeMicrophone();
        meetListener.showDrivingTools("DrivingMode");
        isSpeakerModeSwitchView = false;
    }

    /**
     * Unsubscribes each subscribed camera; own cameras are skipped inside myUnSubscribeVideo, and
     * tiles are released later when onUnsubscribeResult reports success.
     */
    public void unSubAllVideo() {
        //全部取消订阅
        if (mScreen == null || mVideo == null)
            return;
        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
        if (cameras != null && cameras.size() > 0) {
            for (int i = 0; i < cameras.size(); i++) {
                myUnSubscribeVideo(false, cameras.get(i).getId());
            }
        }
    }

    /**
     * Same as unSubAllVideo but for subscribed screens.
     */
    public void unSubScreen() {
        if (mScreen == null || mVideo == null)
            return;
        //取消屏幕订阅
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getSubscribedScreens();
        if (ScreenWindows != null && ScreenWindows.size() > 0) {
            for (int i = 0; i < ScreenWindows.size(); i++) {
                myUnSubscribeVideo(true, ScreenWindows.get(i).getId());
            }
        }
    }

    //显示大小窗口模式
    public void switchSpeakerMode(final SpeakerModeFragment speakerModeFragment) {
        // Takes over the fragment's big and small views, restores devices after driving mode,
        // fills the pair through showSpeakerModeView, installs tap and double-tap handlers and
        // resets the swap flag.
        this.speakerModeFragment = speakerModeFragment;
        selectMode = SelectMode.SpeakerMode;
        speakerModeFragment.toShowSmallT3(MeetingActivity.isShowTools);
        bigView = speakerModeFragment.T3ViewBig;
        smallView = speakerModeFragment.T3ViewSmall;
        initSpeakerModeView();
        showSpeakerModeView();
        setTouchView(bigView);
        setTouchView(smallView);
        //设置双击功能
        setDoubleTap(bigView);
        setDoubleTap(smallView);
        isSpeakerModeSwitchView = false;
    }

    /**
     * Runs only after driving mode: reopens the microphone if it was open before and publishes or
     * unpublishes the camera to match the stored state, then clears needReset. A null module
     * returns early and leaves needReset set, so the restore is attempted again on the next call.
     */
    private void initSpeakerModeView() {
        if (needReset) {
            boolean speakerModeMic = N2MSetting.getInstance().getSpeakerModeMic();
            boolean speakerModeCamera = N2MSetting.getInstance().getSpeakerModeCamera();
            if (mAudio == null)
                return;
            if (speakerModeMic && !mAudio.isOpenMicrophone()) {
                meetListener.setToolsState("Microphone", true);
                mAudio.openMicrophone();
            }
            if (mVideo == null)
                return;
            if (speakerModeCamera) {
                mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
                meetListener.setToolsState("Camera", true);
            } else {
                mVideo.unpublishLocalCamera();
                meetListener.setToolsState("Camera", false);
            }
            meetListener.showDrivingTools("SpeakerMode");
            needReset = false;
        }
    }

    /**
     * 默认显示规则:
     * 显示已发布屏幕
     * 有焦点用户显示焦点用户
     * 有发言人显示发言人
     * 大窗口分配最近加入的人(排除自己)
     * 小窗口分配自己
     * 只有我在房间里，大小窗口全部分配自己
     * <p>
     * 选择规则:
     * 选中某个用户,把某个用户永久选中到大窗口显示,直到取消选中
     */
    public void showSpeakerModeView() {
        selectMode = SelectMode.SpeakerMode;
        focusViewUserId = N2MSetting.getInstance().getLastFocusVideoUserId();
        // The views and modules are missing before switchSpeakerMode or after release.
        if (smallView == null || bigView == null || mScreen == null || mUserManager == null)
            return;

        String bigDeviceId = bigView.getVideoId();
        String smallDeviceId = smallView.getVideoId();
        // Nothing to redo when both tiles already show a device and the big view's device id
        // equals the focus id.
        if (!TextUtils.isEmpty(bigDeviceId) && !TextUtils.isEmpty(smallDeviceId)
                && focusViewUserId.equals(bigDeviceId))
            return;
        // Coming from the phone gallery: its four tiles stop rendering and lose their device ids
        // before the speaker pair is filled.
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
        bigView.setVideoViewCanMove(false);

        List<MScreen.ScreenWindow> screenWindowList = mScreen.getPublishedScreens();
        List<User> userList = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());

        // Another participant's screen takes the big view unless this client is publishing a
        // screen itself; selection and swap are reset so nothing can displace it.
        if (screenWindowList != null && screenWindowList.size() > 0
                && !mScreen.hasScreenPublished()) {
            selectUserId = "";
            isSpeakerModeSwitchView = false;
            Device deivce = screenWindowList.get(0);
            ScreenShowVideo(deivce);
            Log.i(TAG, "ScreenShowVideo: " + deivce.getId());
        } else {
            String bigDeivceId = bigView.getVideoId();
            // When the big view shows a device owned by the local user while others are present,
            // it is detached first so showBigView can place a remote user there.
            if (!TextUtils.isEmpty(bigDeivceId)
                    && mUserManager.getOwnerId(bigDeivceId).equals(mUserManager.getSelfUserId())
                    && userList.size() > 0) {
                myDetachRender(bigView);
            }
            if (isSpeakerModeSwitchView) {
                showBigView(smallView, userList);
                showSmallView(bigView, userList);
            } else {
                showBigView(bigView, userList);
                showSmallView(smallView, userList);
            }
        }
        // Reapplies the overlay flag to the freshly filled tiles.
        setShowVideoInfo(isShowInfo);
    }

    /**
     * Puts the screen into the big view and fills the small view by the order focus user, selected
     * user, lecturer, then self. An unsubscribed screen is only subscribed here; an already
     * subscribed one is attached directly.
     */
    private void ScreenShowVideo(Device device) {
        if (hasDeviceIdAndUser(focusViewUserId)) {
            selectUserId = "";
            setViewByUser(mUserManager.getUser(focusViewUserId), smallView);
        } else if (StringUtils.isNotEmpty(selectUserId) && hasDeviceIdAndUser(selectUserId)) {
            setViewByUser(mUserManager.getUser(selectUserId), smallView);
        } else if (hasDeviceIdAndUser(lastLecturer)) {
            setViewByUser(mUserManager.getUser(lastLecturer), smallView);
        } else {
            setViewByUser(mUserManager.getSelfUser(), smallView);
        }
        if (!mScreen.isScreenSubscribed(device.getId())) {
            Log.i(TAG, "ScreenShowVideo:2 sub " + device.getId());
            mySubscribeVideo(device);
        } else {
            Log.i(TAG, "ScreenShowVideo:3 att" + device.getId());
            myAttachRender(bigView, device.getId(), mUserManager.getUser(mUserManager.getOwnerId(device.getId())));
        }
    }

    /**
     * Picks the occupant of a big tile: an already shown subscribed screen is kept; with no
     * participants the local user is shown; in mixer rooms the mixer user is shown; otherwise the
     * focus user, the selected user, a lecturer other than self, the current device if still a
     * published camera, the first participant with a published camera, and finally the first
     * participant. Example: no focus or selection, lecturer is self, participants A without camera
     * and B with one, and an empty tile gives B.
     */
    private void showBigView(T3VideoView t3view, List<User> userList) {
        String deviceId = t3view.getVideoId();
        List<MScreen.ScreenWindow> screenWindowList = mScreen.getSubscribedScreens();
        if (screenWindowList.size() > 0 && !mScreen.hasScreenPublished()) {
            String currScreenId = screenWindowList.get(0).getId();
            deviceId = !TextUtils.isEmpty(deviceId) ? deviceId : "";
            currScreenId = currScreenId != null ? currScreenId : "";
            if (!TextUtils.isEmpty(deviceId) && deviceId.equals(currScreenId))
                return;
        }
        if (userList == null || userList.size() == 0) {
            setViewByUser(mUserManager.getSelfUser(), t3view);
            if (isTV) {
                speakerTVFragment.llTopT3views.setVisibility(View.GONE);
            }
        } else {
            // Mixed-stream rooms show the participant whose user agent is avd_media_mixer; if
            // several match, the last one in the list wins.
            if (roomParamsModel.isIs_auto_avc_mode()) {
                Log.i(TAG, "当前为混频模式1: " + userList.size());
                for (User sUser : userList) {
                    if (sUser.getUserAgent().equals("avd_media_mixer")) {
                        Log.i(TAG, "当前为混频模式2: " + sUser.getUserName() + sUser.getUserAgent());
                        setViewByUser(sUser, t3view);
                    }
                }
            } else {
                if (hasDeviceIdAndUser(focusViewUserId)) {
                    Log.i(TAG, "当前为混频模式focusViewUserId1" + "焦点视频: " + userList.size());
                    selectUserId = "";
                    setViewByUser(mUserManager.getUser(focusViewUserId), t3view);
                } else if (StringUtils.isNotEmpty(selectUserId) && hasDeviceIdAndUser(selectUserId)) {
                    Log.i(TAG, "当前为混频模式focusViewUserId2:" + "锁定视频 " + userList.size());
                    setViewByUser(mUserManager.getUser(selectUserId), t3view);
                } else if (hasDeviceIdAndUser(lastLecturer) && !lastLecturer.equals(mUserManager.getSelfUserId())) {
                    Log.i(TAG, "当前为混频模式focusViewUserId3:" + "语音激励 " + userList.size());
                    setViewByUser(mUserManager.getUser(lastLecturer), t3view);
                } else {
                    if (userList.size() > 0) {
                        // Keeps whatever published camera the tile already shows, so the big view
                        // does not jump between participants on each refresh.
                        if (!TextUtils.isEmpty(deviceId)) {
                            List<MVideo.Camera> cameras = mVideo.getPublishedCameras();
                            for (MVideo.Camera camera : cameras) {
                                if (deviceId.equals(camera.getId()))
                                    return;
                            }
                        }
                        for (User user : userList)
                            //如果发视频则显示用户声画
                            if (getVideoByUserId(user.getUserId()) != null) {
                                setViewByUser(user, t3view);
                                return;
                            }
                        setViewByUser(userList.get(0), t3view);
                    }

                }
            }
        }
    }

    /**
     * 处理小窗口显示
     */
    private void showSmallView(T3VideoView t3view, List<User> userList) {
        // The small tile carries the local user, except in mixer rooms or while the small view is
        // hidden; the list itself is only checked for null.
        if (roomParamsModel.isIs_auto_avc_mode())
            return;
        if (userList == null || smallView.getVisibility() != View.VISIBLE)
            return;
        setViewByUser(mUserManager.getSelfUser(), t3view);
    }

    /**
     * 大小窗口互换显示
     */
    public void switchShowBigSmall() {
        // Swaps occupants only when both tiles hold a user and hasScreen is false; flipping
        // isSpeakerModeSwitchView makes later refreshes keep the swap, and setViewByUser moves
        // each user's camera to the other tile.
        bigViewUser = bigView.getUser();
        smallViewUser = smallView.getUser();
        if (bigViewUser != null && smallViewUser != null && !hasScreen) {
            isSpeakerModeSwitchView = !isSpeakerModeSwitchView;
            User um = bigViewUser;
            bigViewUser = smallViewUser;
            smallViewUser = um;

            setViewByUser(smallViewUser, smallView);
            setViewByUser(bigViewUser, bigView);
        }
    }

    /**
     * Gathers subscribed screens and cameras, removes the devices shown in the big and small views
     * and unsubscribes the rest, so only the speaker pair keeps streams.
     */
    public void unSubExceptSpeakerModeVideo() {
        if (mScreen == null || mVideo == null)
            return;
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getSubscribedScreens();
        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
        List<Device> mDevices = new LinkedList<>();
        if (ScreenWindows != null && ScreenWindows.size() > 0) {
            mDevices.addAll(ScreenWindows);
        }
        if (cameras != null && cameras.size() > 0) {
            mDevices.addAll(cameras);
        }

        if (mDevices == null || mDevices.size() == 0)
            return;

        if (StringUtils.isNotEmpty(bigView.getVideoId())) {
            for (int i = 0; i < mDevices.size(); i++) {
                if (bigView.getVideoId().equals(mDevices.get(i).getId())) {
                    mDevices.remove(i);
                }
            }
        }

        if (StringUtils.isNotEmpty(smallView.getVideoId())) {
            for (int i = 0; i < mDevices.size(); i++) {
                if (smallView.getVideoId().equals(mDevices.get(i).getId())) {
                    mDevices.remove(i);
                }
            }
        }
        for (int i = 0; i < mDevices.size(); i++) {
            myUnSubscribeVideo(false, mDevices.get(i).getId());
        }
    }

    //切换为画廊模式
    public void switchGalleryMode(int pageId, final GalleryModeFragment galleryModeFragment, boolean isSwitch) {
        // Acts only when isSwitch is true: records the page, takes the fragment's four tiles,
        // reads the screen size used by the split layouts, fills the tiles, then installs tap and
        // double-tap handlers.
        if (isSwitch) {
            selectMode = SelectMode.GalleryMode;
            this.pageId = pageId;
            videoViewMine = galleryModeFragment.videoViewMine;
            videoView1 = galleryModeFragment.videoView1;
            videoView2 = galleryModeFragment.videoView2;
            videoView3 = galleryModeFragment.videoView3;
            mScreenWidth = ScreenDimension.getScreenWidthPx(context);
            mScreenHeight = ScreenDimension.getScreenHeightPx(context);
            showGalleryModeView();
            setShowVideoInfo(isShowInfo);
            setTouchView(videoViewMine);
            setTouchView(videoView1);
            setTouchView(videoView2);
            setTouchView(videoView3);
            //设置双击功能
            setDoubleTap(videoViewMine);
            setDoubleTap(videoView1);
            setDoubleTap(videoView2);
            setDoubleTap(videoView3);
        }
    }

    /**
     * Rebuilds galleryVideoViews from the three phone tiles on each refresh, shows the local user
     * in videoViewMine and hands the participant list to initGalleryModeView.
     */
    private void showGalleryModeView() {
        selectMode = SelectMode.GalleryMode;
        if (null == mUserManager)
            return;
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        User selfUser = mUserManager.getSelfUser();

        setViewByUser(selfUser, videoViewMine);
        galleryVideoViews.clear();

        galleryVideoViews.add(videoView1);
        galleryVideoViews.add(videoView2);
        galleryVideoViews.add(videoView3);
        initGalleryModeView(users);
        setShowVideoInfo(isShowInfo);
    }

    /**
     * Each phone page holds three remote users. A full page, at least (pageId+1)*3 participants,
     * uses the 2x2 grid; otherwise the remaining users plus the local tile share a strip. Example:
     * pageId 1 with 5 participants gives 5-3+1 = 3 tiles, participants 3 and 4 go to videoView1
     * and videoView2, and videoView3 is blanked.
     */
    private void initGalleryModeView(List<User> userList) {
        videoViewMine.setVisibility(View.VISIBLE);
        int i = 0;//初始化视图需要分配的，0开始
        if (userList.size() >= (pageId + 1) * 3) {
            //设置4个图的布局
            videoView1.setNameViewRighit(true);
            videoView3.setNameViewRighit(true);
            setView_SplitScreen4();
            //开始位置从查询被分配人的集合中获取
            int fromPage = pageId * 3;
            //结束位置在被分配人的集合
            int toPage = (pageId + 1) * 3;
            for (int j = fromPage; j < toPage; j++, i++) {
                galleryVideoViews.get(i).setVisibility(View.VISIBLE);
                setViewByUser(userList.get(j), galleryVideoViews.get(i));
            }
        } else {
            //设置N个图的布局
            setView_SplitScreen2or3(userList.size() - pageId * 3 + 1);
            //开始获取的位置
            int startPosition = pageId * 3;
            for (int j = startPosition; j < userList.size(); j++, i++) {
                galleryVideoViews.get(i).setVisibility(View.VISIBLE);
                setViewByUser(userList.get(j), galleryVideoViews.get(i));
            }
        }
        // Remote tiles left without a user are blanked and their overlays hidden.
        if (i < 3) {
            for (int j = i; j < galleryVideoViews.size(); j++) {
                cleanThisView(galleryVideoViews.get(j));
                galleryVideoViews.get(j).showVideoInfo(false);
            }
        }
    }

    /**
     * Reapplies the same grid choice as initGalleryModeView without touching occupants;
     * mScreenWidth and mScreenHeight must already hold the new size, for example through the
     * setters below.
     */
    public void initViewConfigurationChanged() {
        List<User> userList = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        if (userList.size() >= (pageId + 1) * 3) {
            //设置4个图的布局
            setView_SplitScreen4();
        } else {
            //设置N个图的布局
            setView_SplitScreen2or3(userList.size() - pageId * 3 + 1);
        }
    }

    /**
     * Lays out the local tile and the three remote tiles in a strip, stacked in portrait and side
     * by side in landscape, each taking 1/pagenums of the long side. Example: 1080x1920 portrait
     * with pagenums 3 gives 1080x640 tiles at top offsets 0, 640 and 1280. A count of zero returns
     * before dividing.
     */
    private void setView_SplitScreen2or3(int pagenums) {
        if (pagenums == 0)
            return;
        List<T3VideoView> videoViews = new ArrayList<>();
        videoViews.clear();
        videoViews.add(0, videoViewMine);
        videoViews.addAll(galleryVideoViews);
        int index = 0;
        if (mScreenHeight > mScreenWidth) {
            int t3ViewWidth = mScreenWidth;
            int t3ViewHeight = mScreenHeight / pagenums;
            for (T3VideoView t3VideoView : videoViews) {
                t3VideoView.setNameViewRighit(false);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t3VideoView.getLayoutParams();
                params.width = t3ViewWidth;
                params.height = t3ViewHeight;
                params.setMargins(0, index * t3ViewHeight, 0, 0);
                t3VideoView.setLayoutParams(params);
                index++;
            }
        } else {
            int t3ViewHeight = mScreenHeight;
            int t3ViewWidth = mScreenWidth / pagenums;
            for (T3VideoView t3VideoView : videoViews) {
                t3VideoView.setNameViewRighit(false);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t3VideoView.getLayoutParams();
                params.width = t3ViewWidth;
                params.height = t3ViewHeight;
                params.setMargins(index * t3ViewWidth, 0, 0, 0);
                t3VideoView.setLayoutParams(params);
                index++;
            }
        }
    }

    /**
     * 2x2 grid in list order: local tile top left, videoView1 top right, videoView2 bottom left,
     * videoView3 bottom right; on 1920x1080 each tile is 960x540 and the last sits at (960, 540).
     */
    private void setView_SplitScreen4() {
        int t3ViewWidth = mScreenWidth / 2;
        int t3ViewHeight = mScreenHeight / 2;
        List<T3VideoView> videoViews = new ArrayList<>();
        videoViews.clear();
        videoViews.add(0, videoViewMine);
        videoViews.addAll(galleryVideoViews);
        int index = 0;
        for (T3VideoView t3VideoView : videoViews) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t3VideoView.getLayoutParams();
            params.width = t3ViewWidth;
            params.height = t3ViewHeight;
            params.setMargins(index == 1 || index == 3 ? t3ViewWidth : 0, index == 2 || index == 3 ? t3ViewHeight : 0, 0, 0);
            t3VideoView.setLayoutParams(params);
            index++;
        }
    }

    //返回画廊模式下显示页数
    public int getGalleryPages(boolean change) {
        // Ceiling of participants over three: 7 participants give 2+1 = 3 pages, 6 give 2, and no
        // user manager gives 0. With change set the result also becomes the baseline for
        // changedGalleryPages.
        int MyMeetingBasePageNum;
        if (mUserManager != null) {
            int pages = mUserManager.getParticipantsCount();
            if (pages % 3 == 0)
                MyMeetingBasePageNum = pages / 3;
            else
                MyMeetingBasePageNum = pages / 3 + 1;
            if (change) {
                lastPageNum = MyMeetingBasePageNum;
            }
        } else {
            MyMeetingBasePageNum = 0;
        }
        return MyMeetingBasePageNum;
    }

    //取消非当前页其余人订阅
    public void unSubExceptNowGalleryModeVideo() {
        // Unsubscribes the subscribed screens and the subscribed cameras not shown in a remote
        // tile of the current page; the local camera is skipped inside myUnSubscribeVideo.
        if (mScreen == null || mVideo == null)
            return;
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getSubscribedScreens();
        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();

        if (ScreenWindows != null && ScreenWindows.size() > 0) {
            for (int i = 0; i < ScreenWindows.size(); i++) {
                myUnSubscribeVideo(true, ScreenWindows.get(i).getId());
            }
        }

        for (int n = 0; n < galleryVideoViews.size(); n++) {
            if (!StringUtils.isNotEmpty(galleryVideoViews.get(n).getVideoId()))
                continue;
            if (cameras != null && cameras.size() > 0) {
                for (int i = 0; i < cameras.size(); i++) {
                    if (galleryVideoViews.get(n).getVideoId().equals(cameras.get(i).getId())) {
                        cameras.remove(i);
                    }
                }
            }
        }

        if (cameras != null && cameras.size() > 0) {
            for (int i = 0; i < cameras.size(); i++) {
                myUnSubscribeVideo(false, cameras.get(i).getId());
            }
        }
    }

    /**
     * Containers supplied by the TV fragments; tiles are added to them only when they have no
     * parent, and paramsInit clears both references.
     */
    private RelativeLayout rlSamllViews;
    private RelativeLayout rlGalleryViews;

    /**
     * TV 演讲者模式
     *
     * @param speakerTVFragment
     */
    public void switchTVSpeakerMode(SpeakerTVFragment speakerTVFragment) {
        // Takes over the TV fragment's tiles, containers and size and wires clicks on the small
        // strip. With host control and a stored device id the room's layout controller decides:
        // type 0 gives the host speaker layout, type 1 the host gallery layout, and no controller
        // the normal TV speaker layout; without host control the normal layout is used.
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
        if (isHostControl && StringUtils.isNotEmpty(N2MSetting.getInstance().getKeyDeviceId())) {
            HCLayoutController layoutController = getLayoutController(room, "");
            if (layoutController == null) {
                showTVSpeakerView();
            } else {
                if (layoutController.getType() == 0) {
                    showHCSpeakerView();
                } else if (layoutController.getType() == 1) {
                    showHCGalleryView();
                }
            }
        } else {
            showTVSpeakerView();
        }
    }

    /**
     * 控制显示
     *
     * @param room
     */
    public static HCLayoutController getLayoutController(Room room, String roomLayout) {
        // An empty roomLayout means the current value is read from room app data; the JSON is
        // parsed into HCLayoutController, and null is returned when no layout is stored.
        HCLayoutController layoutController = null;
        if (StringUtils.isEmpty(roomLayout)) {
            roomLayout = room.getAppData(AppDataUtil.MEETING_LAYOUT_CONTROLLER);
        }
        if (StringUtils.isNotEmpty(roomLayout)) {
            layoutController = (HCLayoutController) GsonUtil.parseJsonWithGson(roomLayout, HCLayoutController.class);
        }
        return layoutController;
    }

    /**
     * Clicking a strip tile pins its user to the big view; the id is stored before the check, but
     * no refresh runs while a screen is shown or a focus user is set, and a toast explains why.
     */
    public void setTouchTVSpeakerSmallView(final T3VideoView t3VideoView) {
        t3VideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUserId = t3VideoView.getUserIdByT3View();
                if (hasScreen || StringUtils.isNotEmpty(focusViewUserId)) {
                    SToast.shortToast(context, R.string.cannot_select_tip);
                } else {
                    updateView();
                }
            }
        });
    }

    //显示演讲者模式
    public void showTVSpeakerView() {
        // Unlike the phone path, any published screen, including one this client publishes, takes
        // the big view here; otherwise the strip is refreshed first and showBigView picks the big
        // occupant.
        speakerTVFragment.llTopT3views.setVisibility(View.VISIBLE);
        selectMode = SelectMode.TVSpeakerMode;
        focusViewUserId = N2MSetting.getInstance().getLastFocusVideoUserId();
        if (bigView == null || mScreen == null || mUserManager == null)
            return;
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getPublishedScreens();
        List<User> userList = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        if (ScreenWindows.size() > 0) {
            selectUserId = "";
            isSpeakerModeSwitchView = false;
            MScreen.ScreenWindow ScreenWindow = ScreenWindows.get(0);
            TVScreenShowVideo(ScreenWindow);
        } else {
            showTVSmallView();
            showBigView(bigView, userList);
        }
        setShowVideoInfo(isShowInfo);
    }

    /**
     * Refreshes the strip, then subscribes the screen or attaches it to the big view if already
     * subscribed.
     */
    private void TVScreenShowVideo(Device device) {
        showTVSmallView();
        if (!mScreen.isScreenSubscribed(device.getId()))
            mySubscribeVideo(device);
        else
            myAttachRender(bigView, device.getId(), mUserManager.getUser(mUserManager.getOwnerId(device.getId())));
    }

    /**
     * 显示底部视频小窗口
     */
    private void showTVSmallView() {
        // Does nothing when the strip is turned off in settings. With a strip of N tiles: more
        // than N users shows users startSmallViewCount to startSmallViewCount+N-1, a single user
        // (the local one) hides every tile, and otherwise all users fill from the left, the rest
        // are hidden and the offset returns to 0.
        if (!N2MSetting.getInstance().getShowSmallView()) {
            return;
        }
        speakerVideoViews = speakerTVFragment.t3VideoViewList;
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        users.add(0, mUserManager.getSelfUser());
        if (users.size() > Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT) {
            int videoView_i = 0;
            for (int i = startSmallViewCount; i < Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount; i++) {
                // The window is refilled only when it fits entirely inside the list; otherwise the
                // tiles keep their previous occupants.
                if (users.size() >= Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount) {
                    speakerVideoViews.get(videoView_i).setVisibility(View.VISIBLE);
                    setViewByUser(users.get(i), speakerVideoViews.get(videoView_i));
                    videoView_i++;
                }
            }
        } else if (users.size() == 1) {
            for (int j = 0; j < Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT; j++) {
                cleanThisView(speakerVideoViews.get(j));
                speakerVideoViews.get(j).showVideoInfo(false);
                speakerVideoViews.get(j).setVisibility(View.GONE);
            }
        } else {
            startSmallViewCount = 0;
            int j = 0;
            for (; j < users.size(); j++) {
                setViewByUser(users.get(j), speakerVideoViews.get(j));
                speakerVideoViews.get(j).setVisibility(View.VISIBLE);
            }
            for (int k = j; k < Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT; k++) {
                cleanThisView(speakerVideoViews.get(k));
                speakerVideoViews.get(k).showVideoInfo(false);
                speakerVideoViews.get(k).setVisibility(View.GONE);
            }
        }
        if (N2MSetting.getInstance().getShowSmallView()) {
            showOrHintArrow(users);
        } else {
            speakerTVFragment.ivArrowLeft.setVisibility(View.GONE);
            speakerTVFragment.ivArrowRight.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the strip window one user left, drops subscriptions no longer on screen and refills;
     * it stops at offset 0.
     */
    public void showTVHintLeftSmallView() {
        if (startSmallViewCount > 0) {
            --startSmallViewCount;
            unsubTVHintSmallView();
            showTVSmallView();
        }
    }

    /**
     * Moves one user right only while someone lies beyond the window; with the local user
     * prepended, an N-tile strip at offset 0 needs more than N users.
     */
    public void showTVHintRightSmallView() {
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        users.add(0, mUserManager.getSelfUser());
        if (users.size() > Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + startSmallViewCount) {
            ++startSmallViewCount;
            unsubTVHintSmallView();
            showTVSmallView();
        }
    }

    //演讲者模式下，取消非小视窗的视频，并设置大小窗口其余视频质量
    private void unsubTVHintSmallView() {
        // Keeps subscriptions for cameras shown in strip tiles and in the big view and
        // unsubscribes the other subscribed cameras, but only while the big view has a device id.
        if (mVideo == null)
            return;
        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
        for (int n = 0; n < speakerVideoViews.size(); n++) {
            if (!StringUtils.isNotEmpty(speakerVideoViews.get(n).getVideoId()))
                continue;
            if (cameras != null && cameras.size() > 0) {
                for (int i = 0; i < cameras.size(); i++) {
                    if (speakerVideoViews.get(n).getVideoId().equals(cameras.get(i).getId())) {
                        cameras.remove(i);
                    }
                }
            }
        }

        if (cameras != null && cameras.size() > 0) {
            for (int i = 0; i < cameras.size(); i++) {
                if (bigView != null && StringUtils.isNotEmpty(bigView.getVideoId()) && !(cameras.get(i).getId().equals(bigView.getVideoId()))) {
                    myUnSubscribeVideo(false, cameras.get(i).getId());
                }
            }
        }
    }

    /**
     * The left arrow is hidden at offset 0 and the right arrow once the last tile shows the last
     * user; for a strip of N tiles, N+2 users at offset 2 show only the left arrow. INVISIBLE
     * keeps the arrows' space in the layout.
     */
    private void showOrHintArrow(List<User> users) {
        if (users.size() > Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT) {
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
            speakerTVFragment.ivArrowLeft.setVisibility(View.INVISIBLE);
            speakerTVFragment.ivArrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the TV page fragment's tiles into galleryVideoViews; showTVGalleryView then uses the
     * first one as videoViewMine.
     */
    public void switchTVGalleryMode(int pageId, final GalleryTVItemFragment galleryModeTVItemFragment) {
        this.pageId = pageId;
        selectMode = SelectMode.TVGalleryMode;
        galleryVideoViews.clear();
        galleryVideoViews.addAll(galleryModeTVItemFragment.t3VideoViewList);
        rlGalleryViews = galleryModeTVItemFragment.rlViews;
        mScreenWidth = galleryModeTVItemFragment.mScreenWidth;
        mScreenHeight = galleryModeTVItemFragment.mScreenHeight;
        showTVGalleryView();
    }

    private void showTVGalleryView() {
        setShowVideoInfo(isShowInfo);
        selectMode = SelectMode.TVGalleryMode;
        if (null == mUserManager)
            return;
        List<User> users = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());

        videoViewMine = galleryVideoViews.get(0);
        videoViewMine.setVisibility(View.VISIBLE);

        setViewByUser(mUserManager.getSelfUser(), videoViewMine);
        initTVGalleryModeView(users);
        setShowVideoInfo(isShowInfo);
    }

    /**
     * Tile 0 is the local user and tiles from 1 hold MaxUserGallery-1 remote users per page.
     * Example with MaxUserGallery 9: page 1 with 11 participants is not full (11 < 16), so the
     * grid is sized for 11-8 = 3 users, participants 8 to 10 fill tiles 1 to 3 and later tiles are
     * blanked.
     */
    private void initTVGalleryModeView(List<User> userList) {
        int GalleryT3View_i = 1;//0已经分配，小于MaxUserGallery
        if (userList.size() >= (pageId + 1) * (MaxUserGallery - 1)) {
            galleryVideoViewsLayout(MaxUserGallery - 1);
            //开始位置从查询被分配人的集合中获取
            int fromPage = pageId * (MaxUserGallery - 1);
            //结束位置在被分配人的集合
            int toPage = (pageId + 1) * (MaxUserGallery - 1);
            for (int j = fromPage; j < toPage; j++, GalleryT3View_i++) {
                galleryVideoViews.get(GalleryT3View_i).setVisibility(View.VISIBLE);
                setViewByUser(userList.get(j), galleryVideoViews.get(GalleryT3View_i));
            }
        } else {
            galleryVideoViewsLayout(userList.size() - pageId * (MaxUserGallery - 1));
            //开始获取的位置
            int startPosition = pageId * (MaxUserGallery - 1);
            for (int j = startPosition; j < userList.size(); j++, GalleryT3View_i++) {
                galleryVideoViews.get(GalleryT3View_i).setVisibility(View.VISIBLE);
                setViewByUser(userList.get(j), galleryVideoViews.get(GalleryT3View_i));
            }
        }
        if (GalleryT3View_i < MaxUserGallery) {
            for (int i = GalleryT3View_i; i < galleryVideoViews.size(); i++) {
                cleanThisView(galleryVideoViews.get(i));
                galleryVideoViews.get(i).showVideoInfo(false);
            }
        }
    }

    /**
     * Maps the remote count to a grid that also fits the local tile: 1 or 2 form a row or column
     * of count+1, 3 a 2x2 grid, 4 or 5 3x2 in landscape or 2x3 in portrait, 6 to 8 3x3, 9 to 11
     * 4x3 or 3x4, 12 to 15 4x4, 16 to 19 five columns by the default four rows, larger counts 5x5,
     * and 0 a single cell. Example: 2 users on a landscape screen give 3 columns by 1 row.
     */
    private void galleryVideoViewsLayout(int userCount) {
        int rows = 4;//default 4
        int columns = 2;//default 2
        switch (userCount) {
            case 1:
            case 2:
                if (mScreenWidth > mScreenHeight) {
                    columns = 1 + userCount;
                    rows = 1;
                } else {
                    columns = 1;
                    rows = 1 + userCount;
                }
                break;
            case 0:
                columns = 1;
                rows = 1;
                break;
            case 3:
                rows = 2;
                break;
            case 4:
            case 5:
                if (mScreenWidth > mScreenHeight) {
                    columns = 3;
                    rows = 2;
                } else
                    rows = 3;
                break;
            case 6:
            case 7:
            case 8:
                columns = 3;
                rows = 3;
                break;
            case 9:
            case 10:
            case 11:
                if (mScreenWidth > mScreenHeight) {
                    columns = 4;
                    rows = 3;
                } else
                    columns = 3;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                columns = 4;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                columns = 5;
                int i = mScreenWidth > mScreenHeight ? 4 : 5;
                break;
            default:
                columns = 5;
                rows = 5;
                break;
        }
        galleryVideoViewsInitLayout(columns, rows);
    }

    /**
     * Places tiles row by row in equal cells: on 1920x1080 a 3x3 grid gives 640x360 cells and the
     * tile at row 1, column 2 gets margins (1280, 360). galleryVideoViews must hold at least
     * columns*rows tiles, and tiles past the grid are released and blanked. A 1x1 grid returns
     * before moving or trimming anything.
     */
    private void galleryVideoViewsInitLayout(int columns, int rows) {
        if (columns == 1 && rows == 1) {
            //1v1 galleryMode
            return;
        } else {
            //一格的宽，高
            int T3ViewWidth = mScreenWidth / columns;
            int T3ViewHeight = mScreenHeight / rows;
            int i = 0;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++, i++) {
                    T3VideoView _t3 = galleryVideoViews.get(i);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.width = T3ViewWidth;
                    params.height = T3ViewHeight;
                    params.setMargins(c * T3ViewWidth, r * T3ViewHeight, 0, 0);
                    _t3.setLayoutParams(params);
                    _t3.setZOrderOnTop(true);
                    if (_t3.getParent() == null) {
                        rlGalleryViews.addView(_t3);
                    }
                }
            }
        }
        for (int i = columns * rows; i < galleryVideoViews.size(); i++) {
            myDetachRender(galleryVideoViews.get(i));
            cleanThisView(galleryVideoViews.get(i));
        }
    }

    /**
     * Ceiling of participants over MaxUserGallery-1: with 9 tiles, 17 participants give 2+1 = 3
     * pages and 16 give 2; no participants give 0. With change set the result becomes the page
     * baseline.
     */
    public int getTVGalleryPages(boolean change, int MaxUserGallery) {
        int MyMeetingBasePageNum;
        int pages = mUserManager.getParticipantsCount();
        if (pages > 0) {
            if (pages % (MaxUserGallery - 1) == 0)
                MyMeetingBasePageNum = pages / (MaxUserGallery - 1);
            else
                MyMeetingBasePageNum = pages / (MaxUserGallery - 1) + 1;
        } else {
            MyMeetingBasePageNum = 0;
        }
        if (change)
            lastPageNum = MyMeetingBasePageNum;
        return MyMeetingBasePageNum;
    }

    /**
     * 控制显示
     *
     * @param layoutController
     */
    private void initHCLayoutController(HCLayoutController layoutController) {
        // Copies the host's layout settings into the fields read by the HC layouts and the
        // small-view corner.
        type = 0;
        showUserIds = layoutController.getShowUserIds();
        screenSmallViewUserId = layoutController.getScreenSmallViewUserId();
        galleryModel = layoutController.getGalleryModel();
        smallVideoLocation = layoutController.getSmallVideoLocation();
    }

    /**
     * Unlike myDetachRender, this also unsubscribes each tile's stream before blanking it.
     */
    private void detachGalleryVideoViews() {
        if (galleryVideoViews != null && galleryVideoViews.size() > 0) {
            for (int i = 0; i < galleryVideoViews.size(); i++) {
                HcDetachRenderAnUnsub(galleryVideoViews.get(i));
                cleanThisView(galleryVideoViews.get(i));
            }
        }
    }

    /**
     * Same release for the TV strip tiles.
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
     * 演讲者模式，显示主持人的布局
     */
    private void showHCSpeakerView() {//大窗口显示主屏，小窗口显示小屏
        // Host speaker layout: releases gallery tiles, rereads the layout from room app data, then
        // either shows a published screen with the configured small view, or puts showUserIds
        // entry 0 in the big view and entry i in strip tile i-1. Without a user list it stops
        // after the release.
        speakerTVFragment.ivArrowLeft.setVisibility(View.GONE);
        speakerTVFragment.ivArrowRight.setVisibility(View.GONE);
        selectMode = SelectMode.HCSpeakerMode;
        detachGalleryVideoViews();
        HCLayoutController layoutController = getLayoutController(room, "");
        initHCLayoutController(layoutController);
        if (showUserIds == null || showUserIds.size() <= 0 || bigView == null || mScreen == null || mUserManager == null)
            return;
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getPublishedScreens();
        int publishedSize = ScreenWindows.size();
        if (publishedSize > 0) {
            detachSpeakerVideoViews();
            HCScreenShowVideo(ScreenWindows.get(0));
        } else {
            User user = mUserManager.getUser(showUserIds.get(0));
            HcDetachRenderAnUnsub(smallView);
            cleanThisView(smallView);
            // Strip tiles are filled by position, so the list may hold at most one entry more than
            // the strip; an empty id blanks its tile and an id not present in the room leaves the
            // tile unchanged.
            if (showUserIds != null && showUserIds.size() > 1) {
                for (int i = 1; i < showUserIds.size(); i++) {
                    if (StringUtils.isEmpty(showUserIds.get(i))) {
                        HcDetachRenderAnUnsub(speakerVideoViews.get(i - 1));
                        cleanThisView(speakerVideoViews.get(i - 1));
                    }
                    if (!mUserManager.hasUser(showUserIds.get(i)))
                        continue;
                    speakerVideoViews.get(i - 1).setVisibility(View.VISIBLE);
                    setViewByUser(mUserManager.getUser(showUserIds.get(i)), speakerVideoViews.get(i - 1));
                }
            }
            // Tiles removed from the strip container, as the host gallery layout does when a
            // screen is shown, are added back here.
            for (int i = 0; i < speakerVideoViews.size(); i++) {
                if (speakerVideoViews.get(i).getParent() == null)
                    rlSamllViews.addView(speakerVideoViews.get(i));
            }
            setViewByUser(user, bigView);
        }
        setShowVideoInfo(isShowInfo);
    }

    /**
     * Shows the screen in the big view, the configured user in the small view, and then positions
     * the small view.
     */
    private void HCScreenShowVideo(Device device) {
        if (!mScreen.isScreenSubscribed(device.getId()))
            mySubscribeVideo(device);
        else
            myAttachRender(bigView, device.getId(), mUserManager.getUser(mUserManager.getOwnerId(device.getId())));

        setViewByUser(mUserManager.getUser(screenSmallViewUserId), smallView);

        HCScreenSmallViewLayout(smallVideoLocation);
    }

    /**
     * The overlay is a third of the screen width at 16:9: on 1920x1080 that is 640x360, and
     * location 4 puts it at (1280, 720), the bottom-right corner. Location 0 releases and blanks
     * it, and any other value keeps the previous margins.
     */
    private void HCScreenSmallViewLayout(int smallVideoLocation) {
        int width = mScreenWidth / 3;
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams smallViewParam = (RelativeLayout.LayoutParams) smallView.getLayoutParams();
        smallViewParam.width = width;
        smallViewParam.height = height;
        switch (smallVideoLocation) {
            case 0:
                HcDetachRenderAnUnsub(smallView);
                cleanThisView(smallView);
                break;
            case 1://左上
                smallViewParam.setMargins(0, 0, 0, 0);
                break;
            case 2://右上
                smallViewParam.setMargins(mScreenWidth - width, 0, 0, 0);
                break;
            case 3://左下
                smallViewParam.setMargins(0, mScreenHeight - height, 0, 0);
                break;
            case 4://右下
                smallViewParam.setMargins(mScreenWidth - width, mScreenHeight - height, 0, 0);
                break;
        }
        smallView.setLayoutParams(smallViewParam);
    }

    /**
     * 显示画廊模式
     */
    private void showHCGalleryView() {//每一个画框显示一个人的视频
        // Host gallery layout: a published screen takes over as in the speaker layout with strip
        // and gallery cleared; otherwise big and small views are released and galleryModel-1 is
        // passed as the remote count, e.g. galleryModel 4 gives 3 and a 2x2 grid, before
        // showUserIds fill the tiles.
        speakerTVFragment.ivArrowLeft.setVisibility(View.GONE);
        speakerTVFragment.ivArrowRight.setVisibility(View.GONE);
        selectMode = SelectMode.HCGalleryMode;
        HCLayoutController layoutController = getLayoutController(room, "");
        initHCLayoutController(layoutController);
        if (showUserIds != null && showUserIds.size() > 0 && mUserManager != null) {
            detachSpeakerVideoViews();
            List<MScreen.ScreenWindow> ScreenWindows = mScreen.getPublishedScreens();
            if (ScreenWindows.size() > 0) {
                if (rlSamllViews != null)
                    rlSamllViews.removeAllViews();
                detachGalleryVideoViews();
                HCScreenShowVideo(ScreenWindows.get(0));
            } else {
                if (bigView != null) {
                    HcDetachRenderAnUnsub(bigView);
                    cleanThisView(bigView);
                }
                if (smallView != null) {
                    HcDetachRenderAnUnsub(smallView);
                    cleanThisView(smallView);
                }
                galleryVideoViewsLayout(galleryModel - 1);
                showHCGalleryVideoView();
            }
            setShowVideoInfo(isShowInfo);
        }
    }

    /**
     * Entry i goes to tile i, so here the first listed user lands on tile 0 rather than on a
     * reserved local tile; empty ids blank a tile and unknown users are skipped.
     */
    private void showHCGalleryVideoView() {
        for (int i = 0; i < showUserIds.size(); i++) {
            if (StringUtils.isEmpty(showUserIds.get(i))) {
                HcDetachRenderAnUnsub(galleryVideoViews.get(i));
                cleanThisView(galleryVideoViews.get(i));
            }
            if (!mUserManager.hasUser(showUserIds.get(i)))
                continue;
            setViewByUser(mUserManager.getUser(showUserIds.get(i)), galleryVideoViews.get(i));
        }
    }

    /**
     * Central refresh used by most engine callbacks: reruns the show routine for selectMode;
     * driving mode has no video tiles to refresh.
     */
    public void updateView() {
        if (selectMode == SelectMode.DrivingMode) {
        } else if (selectMode == SelectMode.SpeakerMode) {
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

    /**
     * A tap on the small view swaps the pair unless a screen id is held; elsewhere a tap first
     * dismisses a visible message tip and otherwise shows or hides the toolbars.
     */
    private void setTouchView(T3VideoView view) {
        view.setTouchViewCallBack(new T3VideoView.TouchViewCallBack() {
            @Override
            public boolean onTouchViewEvent(boolean isFling) {
                if (view == smallView && StringUtils.isEmpty(screenId)) {
                    switchShowBigSmall();
                } else {
                    if (MeetingActivity.llMsgTip != null && MeetingActivity.llMsgTip.getVisibility() == View.VISIBLE) {
                        MeetingActivity.llMsgTip.setVisibility(View.GONE);
                    } else {//显示隐藏工具栏
                        MeetingActivity.showOrHideTools();
                    }
                }
                return false;
            }
        });
    }

    /**
     * True for a non-empty id the user manager knows; callers pass user ids for focus, selection
     * and lecturer, so a departed user falls through to the next rule.
     */
    private boolean hasDeviceIdAndUser(String deviceId) {
        return StringUtils.isNotEmpty(deviceId) && mUserManager.hasUser(deviceId);
    }

    /**
     * 设置双击视频的功能
     */
    private void setDoubleTap(final T3VideoView view) {
        // Double tapping the big view while it shows the pinned user unpins it and refreshes;
        // double tapping another tile, other than the small view or the local gallery tile, stores
        // its user as the selection and reports it to the listener without refreshing here.
        view.setGestureDetectorCallBack(new T3VideoView.GestureDetectorCallBack() {
            @Override
            public boolean OnGestureDetectorCallBack(boolean isDouble) {
                if (view != null) {
                    //双击解除视频焦点功能
                    if (view == bigView) {
                        if (StringUtils.isNotEmpty(selectUserId) && StringUtils.isNotEmpty(bigView.getUserIdByT3View())
                                && bigView.getUserIdByT3View().equals(selectUserId)) {
                            cleanThisView(bigView);
                            selectUserId = "";
                            showSpeakerModeView();
                        }
                    } else if (view != smallView && view != videoViewMine) {
                        selectUserId = view.getUserIdByT3View();
                        if (selectUserId != null && meetListener != null)
                            meetListener.dbClickView(selectUserId);
                    }
                }
                return false;
            }
        });
    }

    //获取改变的页数
    public int changedGalleryPages() {
        // Returns the change in page count since the last call and moves the baseline by it; e.g.
        // baseline 2 with 7 phone participants (3 pages) returns 1, and an immediate second call
        // returns 0.
        int changedPages;
        if (isTV) {
            changedPages = getTVGalleryPages(false, MaxUserGallery) - lastPageNum;
        } else {
            changedPages = getGalleryPages(false) - lastPageNum;
        }
        lastPageNum += changedPages;
        return changedPages;
    }

    /**
     * Returns the first published camera whose owner is the user, or null when that user publishes
     * none.
     */
    private VideoDevice getVideoByUserId(String userId) {
        if (userId == null)
            return null;
        List<MVideo.Camera> cameras = mVideo.getPublishedCameras();
        if (cameras == null || cameras.size() == 0)
            return null;
        for (MVideo.Camera camera : cameras)
            if (userId.equals(mVideo.getOwnerId(camera.getId())))
                return camera;
        return null;
    }

    /**
     * Assigns a user to a tile: a null user or empty id releases and blanks it; a remote user's
     * camera is subscribed; if the tile already shows that camera nothing more happens; otherwise
     * the camera, or an empty device id for a user without one, is attached so the name and mic
     * state still appear.
     */
    public void setViewByUser(User aModel, T3VideoView t3view) {
        String deviceId = "";
        if (aModel == null || StringUtils.isEmpty(aModel.getUserId())) {
            HcDetachRenderAnUnsub(t3view);
            cleanThisView(t3view);
            return;
        }
        VideoDevice camera = getVideoByUserId(aModel.getUserId());
        if (camera != null) {
            deviceId = camera.getId();
            if (!aModel.getUserId().equals(mUserManager.getSelfUserId())) {
                mySubscribeVideo(camera);
            }
        }
        deviceId = !TextUtils.isEmpty(deviceId) ? deviceId : "";
        String currDeviceId = t3view.getVideoId() != null ? t3view.getVideoId() : "";
        if (!TextUtils.isEmpty(deviceId) && deviceId.equals(currDeviceId)) return;
        myAttachRender(t3view, deviceId, aModel);
    }

    /**
     * Refreshes the overlay after a render change; the device id decides whether the label marks a
     * screen.
     */
    private void setT3ViewBg(String deviceId, T3VideoView t3view, User model) {
        if (model == null || StringUtils.isEmpty(model.getUserId()))
            return;
        boolean isScreen = false;
        isScreen = deviceId != null ? isScreenByDeviceId(deviceId) : false;
        setT3ViewMicIamgeView(t3view, model);
        setT3ViewUserName(t3view, model, isScreen);
        t3view.setUser(model);
        t3view.setVideoByDeviceId(deviceId);
        setT3ViewSign(isTV, t3view, model);
    }

    /**
     * T3View 设置麦克风关闭图标
     *
     * @param t3ViewCustom
     * @param model
     */
    private void setT3ViewMicIamgeView(T3VideoView t3ViewCustom, User model) {
        // The mic-off icon is drawn at 32x32 px, on the right of the name for tiles marked isRight
        // and on the left otherwise.
        if (model.getStatus().isAudioOn()) {
            t3ViewCustom.tvUserName.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable img_on = t3ViewCustom.getResources().getDrawable(R.drawable.img_t3view_mic);
            img_on.setBounds(0, 0, 32, 32);
            if (t3ViewCustom.isRight) {//位于右边
                t3ViewCustom.tvUserName.setCompoundDrawables(null, null, img_on, null);
            } else {
                t3ViewCustom.tvUserName.setCompoundDrawables(img_on, null, null, null);
            }

        }
    }

    /**
     * T3View设置视频窗口Name
     *
     * @param t3ViewCustom
     * @param model
     * @param isScreen
     */
    private void setT3ViewUserName(T3VideoView t3ViewCustom, final User model, boolean isScreen) {
        // The host is whoever room app data names under MEETING_HOST, and self is compared with
        // the stored user id; a screen label and a host or self suffix are appended, and the mixer
        // participant gets an empty label.
        boolean IamTheHost = model.getUserId().equals(room.getAppData(AppDataUtil.MEETING_HOST));
        boolean IamTheSelf = N2MSetting.getInstance().getKeyUserId().equals(model.getUserId());

        t3ViewCustom.tvUserName.setVisibility(View.VISIBLE);
        String userName = model.getUserName();
        userName = isScreen ? userName + "的屏幕" : userName;

        if (IamTheHost && IamTheSelf) {
            userName = userName + "(主持人，我)";
        } else if (IamTheHost) {
            userName = userName + "(主持人)";
        } else if (IamTheSelf) {
            userName = userName + "(我)";
        } else {
            userName += "";
        }
        userName = model.getUserAgent().equals("avd_media_mixer") ? "" : userName;

        t3ViewCustom.tvUserName.setText(userName);
    }

    /**
     * T3View设置视频窗口标识
     *
     * @param isTv
     * @param t3ViewCustom
     * @param model
     */
    private void setT3ViewSign(boolean isTv, T3VideoView t3ViewCustom, final User model) {
        // Resets sign and border, then: on phones the small view hides its name and gets its own
        // stroke; the big view gets no border and the focus sign if a focus user is set, else the
        // select sign, and none while hasScreen; other tiles get a green border for the lecturer
        // and the same focus-before-select sign.
        t3ViewCustom.setBackgroundResource(R.drawable.focus_bg_stroke_wihte);
        t3ViewCustom.tvViewSign.setText("");
        t3ViewCustom.tvViewSign.setVisibility(View.GONE);
        if (!isTv && t3ViewCustom == smallView) {
            t3ViewCustom.tvUserName.setVisibility(View.GONE);
            t3ViewCustom.setBackgroundResource(R.drawable.glview_stroke_white);
        } else if (t3ViewCustom == bigView) {
            if (hasScreen) {
                t3ViewCustom.tvViewSign.setText("");
            } else if (StringUtils.isNotEmpty(N2MSetting.getInstance().getLastFocusVideoUserId())) {
                setFocusVideoSign(t3ViewCustom, model);
            } else if (StringUtils.isNotEmpty(selectUserId)) {
                setSelectVideoSign(isTv, t3ViewCustom, model);
            }
            t3ViewCustom.setBackgroundResource(R.drawable.bg_null);
        } else {
            if (StringUtils.isNotEmpty(lastLecturer) && lastLecturer.equals(model.getUserId())) {
                t3ViewCustom.setBackgroundResource(R.drawable.focus_bg_stroke_green);
            }

            if (StringUtils.isNotEmpty(N2MSetting.getInstance().getLastFocusVideoUserId())) {
                setFocusVideoSign(t3ViewCustom, model);
            } else if (StringUtils.isNotEmpty(selectUserId)) {
                setSelectVideoSign(isTv, t3ViewCustom, model);
            }
        }
    }

    /**
     * T3View设置视频焦点窗口标识
     *
     * @param t3ViewCustom
     * @param model
     */
    private void setFocusVideoSign(T3VideoView t3ViewCustom, final User model) {
        // Marks only the tile that shows the focus user.
        if (N2MSetting.getInstance().getLastFocusVideoUserId().equals(model.getUserId())) {
            t3ViewCustom.tvViewSign.setText(R.string.focus_video);
            t3ViewCustom.tvViewSign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * T3View设置视频选中标识
     *
     * @param t3ViewCustom
     * @param model
     */
    private void setSelectVideoSign(boolean isTv, T3VideoView t3ViewCustom, final User model) {
        // Marks only the selected user's tile; on TV the big view's sign becomes focusable and
        // clicking it clears the selection and refreshes.
        if (selectUserId.equals(model.getUserId())) {
            t3ViewCustom.tvViewSign.setText(R.string.select_video);
            t3ViewCustom.tvViewSign.setVisibility(View.VISIBLE);
            if (t3ViewCustom == bigView) {
                if (isTv) {
                    t3ViewCustom.tvViewSign.setFocusable(true);
                    t3ViewCustom.tvViewSign.setText(R.string.cancel_select_video_tv);
                    t3ViewCustom.tvViewSign.setBackgroundResource(R.drawable.focus_bg_null);
                    t3ViewCustom.tvViewSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectUserId = "";
                            updateView();
                        }
                    });
                } else {
                    t3ViewCustom.tvViewSign.setFocusable(false);
                    t3ViewCustom.tvViewSign.setText(R.string.cancel_select_video);
                }
            }
        }
    }

    /**
     * Takes effect at the next subscription or attach; existing subscriptions are left alone.
     */
    public void setCanSubVideo(boolean ability) {
        canSubVideo = ability;
    }

    /**
     * Subscribes when not yet subscribed: own devices are skipped, screens are subscribed
     * regardless of canSubVideo, cameras only with canSubVideo and at thumbnail quality in
     * speaker-like modes or gallery quality in gallery-like modes. myAttach raises quality when
     * the camera lands in the big view. A non-zero result is shown as a toast and logged.
     */
    private void mySubscribeVideo(Device aDevice) {
        if (aDevice == null)
            return;
        if (mVideo.isSelfDevice(aDevice.getId()))
            return;
        if (aDevice instanceof MScreen.ScreenWindow) {
            if (!mScreen.isScreenSubscribed(aDevice.getId()))
                mScreen.subscribe(aDevice.getId());
        } else {
            if (!canSubVideo)
                return;
            if (!mVideo.isCameraSubscribed(aDevice.getId())) {
                int ret = -1;
                if (selectMode == SelectMode.SpeakerMode || selectMode == SelectMode.TVSpeakerMode
                        || selectMode == SelectMode.HCSpeakerMode) {
                    ret = mVideo.subscribeWithVideoQuality(aDevice.getId(), videoquality_thumbnail);
                } else if (selectMode == SelectMode.GalleryMode || selectMode == SelectMode.TVGalleryMode
                        || selectMode == SelectMode.HCGalleryMode) {
                    ret = mVideo.subscribeWithVideoQuality(aDevice.getId(), videoquality_gallery);
                }
                if (ret != 0) {
                    Toast.makeText(context, "订阅异常：" + ret, Toast.LENGTH_LONG).show();
                    Tlog.w(TAG, "subscribeWithVideoQuality, error = " + ret);
                }
            }
        }
    }

    /**
     * Only subscribed screens count, so an unsubscribed screen id is treated like a camera by the
     * callers.
     */
    private boolean isScreenByDeviceId(String deviceId) {
        if (mScreen == null)
            return false;
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getSubscribedScreens();
        if (ScreenWindows == null || ScreenWindows.size() <= 0)
            return false;
        for (int j = 0; j < ScreenWindows.size(); j++) {
            if (ScreenWindows.get(j).getId().equals(deviceId))
                return true;
        }
        return false;
    }

    /**
     * Attaches and labels a tile and records it in attachMap when a device id is present; the
     * small view is only touched when the setting for showing oneself in speaker mode is on.
     */
    private void myAttachRender(T3VideoView t3View, String deviceId, User model) {
        if (t3View == null)
            return;
        if (t3View != smallView || N2MSetting.getInstance().getShowSpeakModelSelfVideo()) {
            //只有publish权限，不能显示其他的用户
            if (!canSubVideo && !model.getUserId().equals(mUserManager.getSelfUserId()))
                deviceId = "";

            myAttach(deviceId, t3View);

            setT3ViewBg(deviceId, t3View, model);

            if (!TextUtils.isEmpty(deviceId) && !hasAttachThisView(t3View)) {
                attachMap.put(t3View, deviceId);
            }
        }
    }

    /**
     * Skips work when the tile already renders the same device; otherwise detaches the old render,
     * attaches the new one and, for cameras, sets quality by slot: center quality in the big view,
     * thumbnail in speaker-like modes, gallery in gallery-like modes. Screens keep their quality.
     */
    public void myAttach(String deviceId, T3VideoView t3View) {
        if (t3View.hasVideo()) {
            if (t3View.getVideoId() != null && t3View.getVideoId().equals(deviceId))
                return;

            mVideo.detachRender(t3View.getRender());
        }
        if (isScreenByDeviceId(deviceId)) {
            mVideo.attachRender(deviceId, t3View.getRender());
        } else {
            mVideo.attachRender(deviceId, t3View.getRender());

            if (bigView != null && t3View == bigView) {
                mVideo.changeSubscribedVideoQuality(deviceId, videoquality_center);
            } else if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode
                    || selectMode == SelectMode.HCSpeakerMode) {
                mVideo.changeSubscribedVideoQuality(deviceId, videoquality_thumbnail);
            } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode
                    || selectMode == SelectMode.HCGalleryMode) {
                mVideo.changeSubscribedVideoQuality(deviceId, videoquality_gallery);
            }
        }
    }

    /**
     * Detaches a tile, returns a camera leaving the big view to the small-slot quality of the
     * phone or TV modes, blacks out the render and forgets the mapping; tiles without video are
     * left alone.
     */
    public void myDetach(String deviceId, T3VideoView t3View) {
        if (t3View == null || t3View.getRender() == null || !t3View.hasVideo()) {
            return;
        }
        if (isScreenByDeviceId(deviceId)) {
            mVideo.detachRender(t3View.getRender());
            t3View.getRender().setVideoId(null);
        } else {
            mVideo.detachRender(t3View.getRender());

            if (bigView != null && bigView == t3View) {
                if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode) {
                    mVideo.changeSubscribedVideoQuality(deviceId, videoquality_thumbnail);
                } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode) {
                    mVideo.changeSubscribedVideoQuality(deviceId, videoquality_gallery);
                }
            }
        }
        t3View.getRender().fillBlack();
        t3View.getRender().setVideoId(null);
        attachMap.remove(t3View);
    }

    /**
     * Checks the subscription first so repeated calls for the same id do nothing; own devices are
     * not unsubscribed here.
     */
    public void myUnSubscribeVideo(boolean isScreen, String deviceId) {
        if (mVideo.isSelfDevice(deviceId))
            return;
        if (isScreen) {
            if (mScreen.isScreenSubscribed(deviceId))
                mScreen.unsubscribe(deviceId);
        } else {
            if (mVideo.isCameraSubscribed(deviceId))
                mVideo.unsubscribe(deviceId);
        }

    }

    //指定取消某个设备的连接
    private void myDetachRender(String deviceId) {
        // Releases each tile mapped to the device, as after onUnsubscribeResult; the
        // ConcurrentHashMap iterator tolerates removals made inside the loop. Each tile is blacked
        // out and relabelled with the owner but no device, and a camera leaving the big view drops
        // to the mode's small-slot quality.
        boolean isScreen = isScreenByDeviceId(deviceId);
        Set<Map.Entry<T3VideoView, String>> set = attachMap.entrySet();
        for (Map.Entry<T3VideoView, String> entry : set) {
            if (entry.getValue().equals(deviceId)) {
                if (isScreen) {
                    mVideo.detachRender(entry.getKey().getRender());
                } else {
                    mVideo.detachRender(entry.getKey().getRender());

                    if (bigView != null && bigView == entry.getKey()) {
                        if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode
                                || selectMode == SelectMode.HCSpeakerMode) {
                            mVideo.changeSubscribedVideoQuality(entry.getKey().getVideoId(), videoquality_thumbnail);
                        } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode
                                || selectMode == SelectMode.HCGalleryMode) {
                            mVideo.changeSubscribedVideoQuality(entry.getKey().getVideoId(), videoquality_gallery);
                        }
                    }
                }
                //移除绑定的设备和View
                attachMap.remove(entry.getKey());
                entry.getKey().getRender().fillBlack();
                entry.getKey().getRender().setVideoId(null);
                setT3ViewBg("", entry.getKey(), mUserManager.getUser(mUserManager.getOwnerId(deviceId)));
            }
        }
    }

    //取消指定窗口的连接
    public void myDetachRender(T3VideoView t3View) {
        // Detaches a single tile and forgets its mapping without unsubscribing or blacking out the
        // render.
        if (t3View == null || t3View.getRender() == null || !t3View.hasVideo()) {
            return;
        }
        mVideo.detachRender(t3View.getRender());

        if (bigView != null && bigView == t3View) {
            if (selectMode == SelectMode.TVSpeakerMode || selectMode == SelectMode.SpeakerMode) {
                mVideo.changeSubscribedVideoQuality(t3View.getVideoId(), videoquality_thumbnail);
            } else if (selectMode == SelectMode.TVGalleryMode || selectMode == SelectMode.GalleryMode) {
                mVideo.changeSubscribedVideoQuality(t3View.getVideoId(), videoquality_gallery);
            }
        }
        attachMap.remove(t3View);
    }

    //取消订阅并关闭
    public void HcDetachRenderAnUnsub(T3VideoView t3View) {
        // Detaches and also unsubscribes: a screen in the big view is unsubscribed from the screen
        // module, anything else from the video module; then the mapping is dropped and the render
        // blacked out.
        if (t3View == null || t3View.getRender() == null || !t3View.hasVideo())
            return;
        if (bigView != null && bigView == t3View && isScreenByDeviceId(t3View.getVideoId())) {
            mVideo.detachRender(t3View.getRender());
            if (StringUtils.isNotEmpty(t3View.getVideoId()))
                mScreen.unsubscribe(t3View.getVideoId());
        } else {
            mVideo.detachRender(t3View.getRender());
            if (StringUtils.isNotEmpty(t3View.getVideoId()))
                mVideo.unsubscribe(t3View.getVideoId());
        }
        attachMap.remove(t3View);
        t3View.getRender().fillBlack();
    }

    //隐藏视图内容，清除背景和视频信息
    private void cleanThisView(T3VideoView t3View) {
        // The big view is never blanked here, so it keeps its last frame and label; other tiles
        // lose picture, name, no-video background, sign and stats text.
        if (t3View == bigView)
            return;
        t3View.glView.setVisibility(View.GONE);
        t3View.tvUserName.setVisibility(View.GONE);
        t3View.llVovideoBg.setVisibility(View.GONE);
        t3View.tvViewSign.setVisibility(View.GONE);
        t3View.setBackgroundResource(R.drawable.bg_null);
        t3View.updateVideoInfo("");
    }

    public boolean isShowVideoInfo() {
        return isShowInfo;
    }

    /**
     * Builds the overlay from the room's media stats: own devices show sent bitrate, others
     * received, divided by 1000. Example: 1500000 received bps at 30 fps and 1280x720 gives
     * "1500Kbps\t30fps\n1280x720". Zero values show "--" and missing stats clear the text.
     */
    private void getVideoInfo(T3VideoView t3View) {
        if (room == null)
            return;
        NetworkStats.MediaStats videoStats = room.getMediaStats(t3View.getVideoId());
        if (videoStats != null) {
            int sendBps = videoStats.getBps_sent() / 1000;
            int fps = videoStats.getFrame_rate();
            int w = videoStats.getFrame_width();
            int h = videoStats.getFrame_height();
            int recvBps = videoStats.getBps_received() / 1000;

            String sendBpsStr = sendBps > 0 ? sendBps + "" : "--";
            String fpsStr = fps > 0 ? fps + "" : "--";
            String wStr = w > 0 ? w + "" : "--";
            String hStr = h > 0 ? h + "" : "--";
            String recvBpsStr = recvBps > 0 ? recvBps + "" : "--";

            boolean isMine = mVideo.isSelfDevice(t3View.getVideoId());
            String result = isMine ? sendBpsStr + "Kbps\t" + fpsStr + "fps\n" + wStr + "x" + hStr
                    : recvBpsStr + "Kbps\t" + fpsStr + "fps\n" + wStr + "x" + hStr;
            t3View.updateVideoInfo(result);

        } else {

            t3View.updateVideoInfo("");
        }
    }

    /**
     * Sets the flag the poller reads and shows or hides overlays on the big view, the local
     * gallery tile and the remote gallery tiles; the small view and TV strip are not covered.
     */
    public void setShowVideoInfo(boolean isInfo) {
        isShowInfo = isInfo;
        if (bigView != null) {
            bigView.showVideoInfo(isShowInfo);
        }
        if (videoViewMine != null) {
            videoViewMine.showVideoInfo(isShowInfo);
        }
        if (galleryVideoViews != null && galleryVideoViews.size() > 0) {
            for (T3VideoView v : galleryVideoViews) {
                v.showVideoInfo(isShowInfo);
            }
        }
    }

    /**
     * Toggles the microphone and returns the new state: false after closing, true only when
     * opening returns 0.
     */
    public boolean openCloseLocalMicrophone() {
        if (mAudio.isOpenMicrophone()) {
            mAudio.closeMicrophone();
            return false;
        } else {
            boolean ret = mAudio.openMicrophone() == 0;
            return ret;
        }
    }

    //设置扬声器，耳机
    public boolean setSpeaker() {
        // Flips hands-free output and returns the new hands-free state; returns true when no audio
        // module exists.
        if (mAudio == null)
            return true;
        boolean isSpeaker = !mAudio.isHandFree();
        mAudio.setHandFree(isSpeaker);
        return isSpeaker;
    }

    /**
     * Toggles the local camera using the stored camera type; returns false after unpublishing and
     * true only when publishing returns 0.
     */
    public boolean openCloseLocalCamera() {
        if (mVideo == null)
            return false;
        if (mVideo.ispublishedLocalCamera()) {
            mVideo.unpublishLocalCamera();
            return false;
        } else {
            int ret = mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
            return ret == 0;
        }
    }

    public interface PublishLocalResult {
        //        发布本地视频结果
        void onPublishLocalResult(boolean ret);
    }

    /**
     * The callback set here receives the result in onPublishLocalResult.
     */
    public void setPublishLocalResult(PublishLocalResult publishLocalResult) {
        this.publishLocalResult = publishLocalResult;
    }

    private PublishLocalResult publishLocalResult;

    //切换摄像头
    public void switchCamera() {
        // Switches front and back camera only when a published camera belongs to this client, then
        // stores the new type so a later publish uses it.
        List<MVideo.Camera> mCameras = mVideo.getPublishedCameras();
        for (int i = 0; i < mCameras.size(); i++) {
            //如果是自己的，则切换前后置摄像头
            if (mVideo.isSelfDevice(mCameras.get(i).getId())) {
                mVideo.switchToLocalCamera();
                N2MSetting.getInstance().setCurrCameraType(mVideo.getCurrentCameraType());
            }
        }
    }

    //判断是否是主持人
    public boolean IamTheHost() {
        // Compares the self id with the host last stored in settings, which onAppDataNotify and
        // initRoom keep current.
        if (mUserManager == null)
            return false;
        if (StringUtils.isEmpty(mUserManager.getSelfUserId()))
            return false;
        return mUserManager.getSelfUserId().equals(N2MSetting.getInstance().getLastHost());
    }

    //判断是不是自己的会议室
    public boolean isMyMeeting() {
        // Counts as logged in when a password is stored; the room is ours if it equals the stored
        // room id or the invite flag marks it as ours.
        boolean IamLogin = StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd());
        String myMeetingId = N2MSetting.getInstance().getKeyRoomId();
        if (IamLogin) {
            if (roomId.equals(myMeetingId))
                return true;
            else {
                if (N2MSetting.getInstance().getInvitedMeetingIsMine())
                    return true;
            }
        }
        return false;
    }

    /**
     * Same test without the invite flag, for callers that only have a room id and no session.
     */
    public static boolean isMyMeeting(String roomId) {
        boolean IamLogin = StringUtils.isNotEmpty(N2MSetting.getInstance().getUserPsd());
        String myMeetingId = N2MSetting.getInstance().getKeyRoomId();
        if (IamLogin) {
            if (roomId.equals(myMeetingId))
                return true;
        }
        return false;
    }

    /**
     * True when the tile is mapped to exactly this device.
     */
    private boolean hasAttachThisViewAndDevice(T3VideoView t3View, String deviceId) {
        return hasAttachThisView(t3View) && deviceId.equals(attachMap.get(t3View));
    }

    /**
     * Linear search of the mapped device ids.
     */
    private boolean hasAttachThisDevice(String deviceId) {
        if (attachMap == null || attachMap.size() == 0)
            return false;
        Set<Map.Entry<T3VideoView, String>> set = attachMap.entrySet();
        for (Map.Entry<T3VideoView, String> entry : set) {
            if (entry.getValue().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    //判断当前view是否已经attch某个设备
    private boolean hasAttachThisView(T3VideoView aView) {
        // Linear search of the mapped tiles by reference.
        if (attachMap == null || attachMap.size() == 0)
            return false;
        Set<Map.Entry<T3VideoView, String>> set = attachMap.entrySet();
        for (Map.Entry<T3VideoView, String> entry : set) {
            if (entry.getKey() == aView) {
                return true;
            }
        }
        return false;
    }

    //---------------------------------------MVideoListener-------------------------------------//
    @Override
    public void onJoinResult(int result) {

    }

    @Override
    public void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus) {

    }

    /**
     * Own camera only updates the toolbar; a remote camera refreshes the list and the layout, and
     * the layout pass subscribes it through setViewByUser when its owner is assigned a tile.
     */
    @Override
    public void onPublishCameraNotify(MVideo.Camera aCamera) {
        Log.i(TAG, "onPublishCameraNotify: fromId=" + aCamera.getId());
        if (mVideo.isSelfDevice(aCamera.getId()) && meetListener != null) {
            meetListener.setToolsState("Camera", true);
        } else {
            if (meetUserListListener != null) {
                meetUserListListener.onCameraOpenCloseNotify();
            }
            updateView();
        }
    }

    /**
     * Remote camera withdrawn: it is unsubscribed now, and its tiles are released when
     * onUnsubscribeResult reports success.
     */
    @Override
    public void onUnpublishCameraNotify(MVideo.Camera aCamera) {
        if (mVideo.isSelfDevice(aCamera.getId()) && meetListener != null) {
            meetListener.setToolsState("Camera", false);
        } else {
            if (meetUserListListener != null) {
                meetUserListListener.onCameraOpenCloseNotify();
            }
            myUnSubscribeVideo(false, aCamera.getId());
        }
    }

    @Override
    public void onCameraStatusNotify(Device.DeviceStatus deviceStatus, String fromId) {

    }

    @Override
    public void onCameraDataNotify(int i, String s, String s1) {

    }

    /**
     * A successful subscription triggers a refresh so the new stream is attached to its tile.
     */
    @Override
    public void onSubscribeResult(int ret, String fromId) {
        Log.i(TAG, "onSubscribeResult result: fromId=" + fromId + ret + "user:" + mUserManager.getOwnerName(fromId));
        if (ret != 0)
            return;
        updateView();
    }

    @Override
    public void onUnsubscribeResult(int ret, String fromId) {
        Log.i(TAG, "onUnsubscribeResult:result:" + ret + " fromId=" + fromId + "user" + mUserManager.getOwnerName(fromId));
        if (ret != 0)
            return;
        myDetachRender(fromId);
        updateView();
    }

    /**
     * On success sets the bitrate range: room bandwidths multiplied by 1000 when the resolution
     * setting follows the room, otherwise the bitrates stored in settings; then reports and
     * refreshes so the own camera appears.
     */
    @Override
    public void onPublishLocalResult(int result, String fromId) {
        if (result != 0) {
            Tlog.w(TAG, "publishLocalCam failure!");
            if (publishLocalResult != null) {
                publishLocalResult.onPublishLocalResult(false);
            }
        } else {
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
    }

    /**
     * Tiles still showing the withdrawn own camera are released.
     */
    @Override
    public void onUnpublishLocalResult(int i, String fromId) {
        myDetachRender(fromId);
    }

    /**
     * Time of the last check in has3second; lecturerStartTime holds the start of the current
     * 3-second window.
     */
    long lecturerCurrentTime;
    private long lecturerStartTime = 0;

    /**
     * Rate limit for lecturer changes: true at most once per 3000 ms, restarting the window when
     * it returns true; the first call returns true because lecturerStartTime starts at 0.
     */
    private boolean has3second() {
        lecturerCurrentTime = System.currentTimeMillis();
        if (lecturerCurrentTime - lecturerStartTime >= 3000) {
            lecturerStartTime = lecturerCurrentTime;
            return true;
        }
        return false;
    }

    /**
     * Returns the key with the highest level; ties keep the first key met in the map's iteration
     * order, an empty map gives null, and a level of 0 can still win because the start value is
     * -1.
     */
    public static String getMaxLevel(Map<String, Integer> maps) {
        String keyIfMax = null;//最大level的key
        int maxLevel = -1;//最大level的值
        for (Map.Entry<String, Integer> o : maps.entrySet()) {
            /**
             * 当有新equel大的进来就不替换，保持数据全局唯一
             */
            if (o.getValue() > maxLevel) {
                if ((keyIfMax = o.getKey()) != null)
                    maxLevel = o.getValue();
            }
        }
        return keyIfMax;
    }

    /**
     * Host-only voice activation limited by has3second. The loudest known user becomes lecturer
     * when none is set, when the current one is absent from the map, when the current level is
     * exactly 3, or when it is below 3 and the newcomer leads by at least 3; a current level above
     * 3 keeps it. Example: current at 2 and loudest at 4 keeps it, loudest at 5 switches.
     */
    private void selectLecturer(Map<String, Integer> datas) {
        //判断是否有主持人
        if (StringUtils.isEmpty(N2MSetting.getInstance().getLastHost()))
            return;
        //判断自己是否主持人
        if (!IamTheHost())
            return;
        //判断间隔时间大于3秒才能切换
        if (!has3second())
            return;

        String keyIfMax = getMaxLevel(datas);

        if (StringUtils.isEmpty(keyIfMax))
            return;
        if (!mUserManager.hasUser(keyIfMax))
            return;


        //最大的值
        int maxLevel = datas.get(keyIfMax);

        // A top level of 0 means nobody is speaking.
        if (maxLevel == 0)
            return;
        //第一次直接设置发言人
        if (StringUtils.isEmpty(lastLecturer)) {
            changeLecturer(keyIfMax);
            return;
        }
        //已经是上一次发言人
        if (keyIfMax.equals(lastLecturer))
            return;
        //上一次发言人没有发言
        if (!datas.containsKey(lastLecturer)) {
            changeLecturer(keyIfMax);
            return;
        }

        int lastLevel = datas.get(lastLecturer);

        if (lastLevel > 3)
            return;

        if (lastLevel < 3) {//上一次发言数很少
            if (maxLevel - lastLevel < 3)//没有明显超过上一次的发言
                return;
        }

        changeLecturer(keyIfMax);
    }

    /**
     * Publishes the lecturer in room app data so other clients follow through onAppDataNotify, and
     * refreshes locally at once.
     */
    private void changeLecturer(String keyIfMax) {
        room.updateAppData(AppDataUtil.MEETING_LECTURER, keyIfMax);
        lastLecturer = keyIfMax;
        updateView();
    }

    //---------------------------------------MAudioListener-------------------------------------//
    @Override
    public void onAudioLevelMonitorNotify(MAudio.AudioInfo aInfo) {
        // Adds the local input level under the self id to the engine's map before passing it to
        // the list and the lecturer logic, so the host can select itself.
        int selfLevel = aInfo.getInputLevel();
        Map<String, Integer> datas = aInfo.getActiveStreams();
        if (mUserManager == null)
            return;
        datas.put(mUserManager.getSelfUserId(), selfLevel);
        if (meetUserListListener != null) {
            meetUserListListener.onShowUserAudioLevel(datas);
        }
        //按音量选择发言人
        selectLecturer(datas);
    }

    @Override
    public void onMicrophoneStatusNotify(Device.DeviceStatus deviceStatus, String ID) {
        // When the lecturer's microphone reports ready, the host clears the lecturer in the room
        // so a new speaker can be chosen.
        if (IamTheHost() && ID.equals(lastLecturer) && deviceStatus == Device.DeviceStatus.ready) {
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
        // Only a successful result updates listeners and toolbar, calls openMicrophone and
        // refreshes so mic icons update.
        if (meetListener == null || mAudio == null || result != 0)
            return;
        if (meetUserListListener != null) {
            meetUserListListener.onMicrophoneOpenCloseNotify();
        }
        meetListener.setToolsState("Microphone", true);
        mAudio.openMicrophone();
        updateView();
    }

    @Override
    public void onCloseMicrophoneResult(int result) {
        if (meetListener == null || mAudio == null || result != 0)
            return;
        if (meetUserListListener != null) {
            meetUserListListener.onMicrophoneOpenCloseNotify();
        }
        meetListener.setToolsState("Microphone", false);
        mAudio.closeMicrophone();
        updateView();
    }

    /**
     * Tells the UI how many gallery pages to add or remove and which page to stay on. TV passes
     * pageId; phones translate the mode: with host control speaker is 0 and gallery pageId+1,
     * otherwise driving 0, speaker 1 and gallery pageId+2. Example: a room without host control on
     * gallery page 1 stays at index 3.
     */
    private void addOrRemoveGalleryFragment() {
        int changePages = changedGalleryPages();
        if (changePages == 0)
            return;
        if (meetListener == null)
            return;
        if (isTV) {
            meetListener.changedGalleryPages(changePages, pageId);
        } else {
            int currPageId = 0;
            if (isHostControl) {
                if (selectMode == SelectMode.SpeakerMode)
                    currPageId = 0;
                else if (selectMode == SelectMode.GalleryMode)
                    currPageId = pageId + phoneMeetBasepageNum;
            } else {
                if (selectMode == SelectMode.DrivingMode)
                    currPageId = 0;
                else if (selectMode == SelectMode.SpeakerMode)
                    currPageId = 1;
                else if (selectMode == SelectMode.GalleryMode)
                    currPageId = pageId + phoneMeetBasepageNum;
            }
            meetListener.changedGalleryPages(changePages, currPageId);
        }
    }

    //删除人员做的处理
    private void userLeaveEvent(User user) {
        // Clears state pointing at the leaving user: screen flag, selection, focus and lecturer,
        // the last two also cleared in room data when this client is host, so the next refresh
        // does not rank a missing user.
        if (StringUtils.isNotEmpty(screenUserId) && screenUserId.equals(user.getUserId())) {
            hasScreen = false;
        }

        if (StringUtils.isNotEmpty(selectUserId)
                && user.getUserId().equals(selectUserId)) {
            selectUserId = "";
        }

        String lastFocusVideoUserId = N2MSetting.getInstance().getLastFocusVideoUserId();
        if (StringUtils.isNotEmpty(lastFocusVideoUserId)
                && lastFocusVideoUserId.equals(user.getUserId())) {
            N2MSetting.getInstance().setLastFocusVideoUserId("");
            if (IamTheHost()) {
                room.updateAppData(AppDataUtil.MEETING_FOCUS_VIDEO, "");
            }
        }
        if (StringUtils.isNotEmpty(lastLecturer) && (lastLecturer.equals(user.getUserId()))) {
            lastLecturer = "";
            if (IamTheHost()) {
                room.updateAppData(AppDataUtil.MEETING_LECTURER, "");
            }
        }
    }

    //---------------------------------------MUserListener-------------------------------------//
    @Override
    public void onUserJoinNotify(User aUser) {
        // Page count is reconciled before the refresh, so the UI can add a page before the new
        // user is placed.
        if (N2MApplication.getInstance().getRoomParams().isIs_show_text()) {
            SToast.shortToast(context, aUser.getUserName() + context.getResources().getString(R.string.tip_user_join));
        }
        addOrRemoveGalleryFragment();
        updateView();
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    private IOnUserLeaveNotifyMeeting userLeaveNotify;

    public interface IOnUserLeaveNotifyMeeting {
        void onUserLeave(User aUser);
    }

    /**
     * The callback set here runs first in onUserLeaveNotify, before page reconciliation and state
     * cleanup.
     */
    public Meeting setOnUserLeaveNotify(IOnUserLeaveNotifyMeeting listener) {
        userLeaveNotify = listener;
        return this;
    }

    /**
     * Order: external callback, page reconciliation, clearing references to the user, then layout
     * refresh and list update.
     */
    @Override
    public void onUserLeaveNotify(User aUser) {
        if (N2MApplication.getInstance().getRoomParams().isIs_show_text()) {
            SToast.shortToast(context, aUser.getUserName() + context.getResources().getString(R.string.tip_user_leave));
        }
        if (userLeaveNotify != null) {
            userLeaveNotify.onUserLeave(aUser);
        }
        addOrRemoveGalleryFragment();

        userLeaveEvent(aUser);
        updateView();
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    @Override
    public void onUserLeaveNotify(int reason, User user) {

    }

    @Override
    public void onUserStatusNotify(int status, String fromId) {

    }

    @Override
    public void onUserDataNotify(String userData, String id) {
        // Hand state comes from user data JSON: a non-empty handup value means raised.
        // handUpByMySelf sends {"handup":true}, which getString returns as "true", while
        // handDownByMySelf sends {}, whose missing key throws JSONException and counts as lowered.
        // Nothing happens without a hand listener.
        if (handStatusListener != null) {
            boolean isHandUp = false;
            try {
                JSONObject customData = new JSONObject(userData);
                isHandUp = StringUtils.isNotEmpty(customData.getString("handup"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isHandUp) {
                handStatusListener.onUserHandUpEvent(id);
            } else {
                handStatusListener.onUserHandDownEvent(id);
            }

            if (meetUserListListener != null) {
                meetUserListListener.onUserListUpdate();
            }
        }
    }

    @Override
    public void onUserUpdateNotify(User aUser) {
        updateView();
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }

    }
//---------------------------------------MRoomListener-------------------------------------//

    private VideoOptions.VideoQuality setVideoQualityByRoomParams(VideoOptions.VideoQuality videoquality, String param) {
        // "low", "mid" and "high" map to quality_low, quality_normal and quality_high; any other
        // string returns the argument unchanged.
        switch (param) {
            case "low":
                videoquality = VideoOptions.VideoQuality.quality_low;
                break;
            case "mid":
                videoquality = VideoOptions.VideoQuality.quality_normal;
                break;
            case "high":
                videoquality = VideoOptions.VideoQuality.quality_high;
                break;
        }
        return videoquality;
    }

    @Override
    public void onLeaveIndication(int errorCode, String fromId) {
        // Each listed code shows its own string resource before leaving; any other code shows the
        // kick-off message and also leaves. Without a status listener the indication is dropped.
        if (meetStatusListener == null)
            return;
        Log.i(TAG, "onLeaveIndication reason:" + errorCode);
        if (808 == errorCode) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Kickoff));//被主持人T出房间
            meetStatusListener.leaveMeet(errorCode);
        } else if (804 == errorCode) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_User_DuplicateJoin));//您已经加入了房间
            meetStatusListener.leaveMeet(errorCode);
        } else if (809 == errorCode) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_Room_OutofLicense));//房间已达创建上限
            meetStatusListener.leaveMeet(errorCode);
        } else if (810 == errorCode) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_Room_closed));//房间被关闭
            meetStatusListener.leaveMeet(errorCode);
        } else if (807 == errorCode) {
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Err_User_DataConnection_Failed));
            meetStatusListener.leaveMeet(errorCode);
        } else {//其他异常直接返回
            SToast.shortToast(context, context.getResources().getString(R.string.tip_Kickoff));//被主持人T出房间
            meetStatusListener.leaveMeet(errorCode);
        }
    }

    @Override
    public void onConnectionStatus(Room.ConnectionStatus connectionStatus) {
        Log.i(TAG, "onConnectionStatus,status=" + connectionStatus);
        if (meetStatusListener != null) {
            meetStatusListener.OnConnectionStatus(connectionStatus);
        }
        Log.i(TAG, "Meeting -> onConnectionStatus()");
    }

    @Override
    public void onOutgoingInviteStatusNotify(int code, String number, String name, int status, String reason) {
        // Forwards the dialled number as the call id together with the status; a listener must
        // have been set through setSipInviteNotify.
        Log.i(TAG, "onOutgoingInviteStatusNotify: " + code + number + name + status + reason);
        sipNotiy.onSipInviteStatus(number, status);
    }

    //---------------------------------------MChatListener-------------------------------------//
    @Override
    public void onPublicMessage(MChat.Message message) {
        // Appends to the shared message list with grouping flags: the name is shown when
        // MyMessages.isShowName says so, and when no time is shown the previous message's time
        // label is carried over so grouping continues.
        if (messages == null)
            messages = new ArrayList<>();
        final MyMessages myMessages = new MyMessages(true, true, message, DateUtils.getTodayDateTime());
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
        if (meetChatListener == null)
            return;
        meetChatListener.onPublicMessageEvent(message.getFromName(), message.getMessage());
    }

    @Override
    public void onPrivateMessage(MChat.Message message) {
        // Same grouping as public messages, built with false as the first constructor argument
        // instead of true.
        if (this.messages == null)
            messages = new ArrayList<>();
        final MyMessages myMessages = new MyMessages(false, true, message, DateUtils.getTodayDateTime());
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
        if (meetChatListener == null)
            return;
        meetChatListener.onPrivateMessageEvent(message.getFromId(), message.getFromName(), message.getMessage());
    }

    @Override
    public void onCreateBoardNotify(MWhiteboard.Whiteboard whiteboard) {
        Log.i(TAG, "meeting -> onCreateBoardNotify()");
    }

    @Override
    public void onRemoveBoardNotify(String id) {
        Log.i(TAG, "onRemoveBoardNotify:" + id);
    }

    @Override
    public void onUpdateBoardNotify(MWhiteboard.Whiteboard whiteboard) {
        Log.i(TAG, "onUpdateBoardNotify:" + whiteboard.toString());
    }

    /**
     * Sharing a board is reported to the UI as board creation.
     */
    @Override
    public void onShareBoardNotify(MWhiteboard.Whiteboard local) {
        Log.i(TAG, "meeting -> onShareBoardNotify:" + local.toString());
        if (whiteboardCreateOrCloseListener != null) {
            whiteboardCreateOrCloseListener.onCreateWhiteboard();
        }
    }

    @Override
    public void onCloseBoardNotify(String id) {
        Log.i(TAG, "meeting -> onCloseBoardNotify()");
        if (whiteboardCreateOrCloseListener != null) {
            whiteboardCreateOrCloseListener.onCloseWhiteboard();
        }
    }

    //--------------------------------------MWhiteboard.Listener--------------------------------------------

    @Override
    public void onStartZoomOperation() {
        Log.i(TAG, "Meeting -> onStartZoomOperation()");
        // Whiteboard gestures are relayed as RxBus messages tagged for the meeting UI.
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_onStartZoomOperation));
    }

    @Override
    public void onStopZoomOperation() {
        Log.i(TAG, "Meeting -> onStopZoomOperation()");
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_onStopZoomOperation));
    }

    @Override
    public void onSingleClick() {
        Log.i(TAG, "meeting -> onSingleClick() -> singleClickEvent");
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_onSingleClick));
    }

    @Override
    public void isDrawToolbarVisibleNotify(boolean isVisible) {
        Log.i(TAG, "meeting -> isDrawToolbarVisible() -> isVisible");
        // Toolbar visibility is posted with the flag under the setNoScrollViewPager tag.
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_Whiteboard_setNoScrollViewPager, isVisible));
    }

    @Override
    public void onPrivateData(byte[] bytes, int len, String fromId) {
        // Data messages are Base64 text of JSON, the reverse of str2Base64byte; command 100 is the
        // targeted hand-down sent by handDownByHost and is applied only when its content names
        // this user.
        if (bytes != null && len > 0) {
            byte[] chatValue = Base64Utils.decode(new String(bytes));//收到的需要解码

            HandsDownBean handsDownBean = (HandsDownBean) GsonUtil.parseJsonWithGson(new String(chatValue), HandsDownBean.class);
            if (handsDownBean.getCmd() == 100) {
                if (mUserManager.getSelfUserId().equals(handsDownBean.getContent().getUserId())) {
                    handDownByMySelf();
                }
            }
        }
    }

    @Override
    public void onPublicData(byte[] bytes, int len, String fromId) {
        // Command 101, broadcast by allHandsDown, lowers this user's hand.
        if (bytes != null && len > 0) {
            byte[] chatValue = Base64Utils.decode(new String(bytes));//收到的需要解码

            HandsDownBean handsDownBean = (HandsDownBean) GsonUtil.parseJsonWithGson(new String(chatValue), HandsDownBean.class);
            if (handsDownBean.getCmd() == 101) {
                handDownByMySelf();
            }
        }
    }

    @Override
    public void onAppDataNotify(String key, String value) {
        // Reacts to room app data keys; the host, mute, camera, focus and lecturer cases compare
        // with the last value seen, so repeated notifications of the same value do nothing.
        if (mUserManager == null || mAudio == null) return;
        switch (key) {
            case "meeting_host":
                // A new host: if it is this user, audio level monitoring starts, which feeds
                // lecturer selection, and its own hand is lowered.
                if (!N2MSetting.getInstance().getLastHost().equals(value)) {
                    if (value.equals(N2MSetting.getInstance().getKeyUserId())) {
                        if (mAudio != null) {
                            mAudio.monitorAudioLevel();
                            SToast.shortToast(context, R.string.tip_you_host);
                        }
                        handDownByMySelf();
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
                // Acts only when the new value differs from the stored state: (!last) == isTrue,
                // e.g. stored false and "true" gives true == true and mutes.
                if (!N2MSetting.getInstance().getLastMuteAudioAll() == value.equals("true")) {
                    if (value.equals("true")) {
                        mAudio.closeMicrophone();

                        if (meetListener != null) {
                            meetListener.setToolsState("Microphone", false);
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
                // Same change test as the mute case, applied to the camera ban.
                if (!N2MSetting.getInstance().getLastForbiddenCameraAll() == value.equals("true")) {
                    if (value.equals("true")) {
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
                // The focus user is stored in settings, where the speaker refreshes read it.
                if (!N2MSetting.getInstance().getLastFocusVideoUserId().equals(value)) {
                    if (StringUtils.isNotEmpty(value)) {
                        SToast.shortToast(context, mUserManager.getUser(value).getUserName()
                                + context.getResources().getString(R.string.tip_focus_video));
                    }
                    N2MSetting.getInstance().setLastFocusVideoUserId(value);
                    updateView();
                }
                break;
            case "meeting_lecturer":
                if (!lastLecturer.equals(value)) {
                    lastLecturer = value;
                    updateView();
                }
                break;
            case "meeting_layout_controller":
                // Host layout change: TV speaker or an HC mode switches to the HC mode of the
                // requested type, other modes only refresh; a device without a stored device id
                // ignores it.
                HCLayoutController layoutController = getLayoutController(room, value);
                if (layoutController == null)
                    return;
                if (StringUtils.isEmpty(N2MSetting.getInstance().getKeyDeviceId()))
                    return;
                if (selectMode == SelectMode.TVSpeakerMode) {
                    if (layoutController.getType() == 1) {
                        selectMode = SelectMode.HCGalleryMode;
                    } else if (layoutController.getType() == 0) {
                        selectMode = SelectMode.HCSpeakerMode;
                    }
                } else if (selectMode == SelectMode.HCSpeakerMode) {
                    if (layoutController.getType() == 1) {
                        selectMode = SelectMode.HCGalleryMode;
                    }
                } else if (selectMode == SelectMode.HCGalleryMode) {
                    if (layoutController.getType() == 0) {
                        selectMode = SelectMode.HCSpeakerMode;
                    }
                }
                updateView();
                break;
            case "meeting_lock":
                if (meetListener != null) {
                    if (StringUtils.isNotEmpty(value) && value.equals("true")) {
                        meetListener.setToolsState("meeting_lock", true);
                    } else
                        meetListener.setToolsState("meeting_lock", false);
                }
                break;
        }
    }

    public Meeting setSipInviteNotify(IOutgoingInviteStatusListener listener) {
        sipNotiy = listener;
        return this;
    }

    private IWhiteboardNotifyListener whiteboardCreateOrCloseListener;

    public Meeting setWhiteboardNotifyListener(IWhiteboardNotifyListener listener) {
        whiteboardCreateOrCloseListener = listener;
        return this;
    }

    public interface IWhiteboardNotifyListener {
        void onCreateWhiteboard();

        void onCloseWhiteboard();
    }

    /**
     * Reports the outcome of the preceding initRoom immediately on the calling thread; it does not
     * wait for any network join event.
     */
    public Meeting setJoinRoomListener(@NonNull IJoinRoomListener listener) {
        if (isJoinRoomSuccess) {
            listener.onSuccess(this);
        } else {
            listener.onError(this);
        }
        return this;
    }

    public interface IJoinRoomListener {
        void onSuccess(Meeting meeting);

        void onError(Meeting meeting);
    }

    /**
     * Creates a local board labelled with the stored user name on an opaque white background; on
     * TV mWhiteboard is null.
     */
    public void createWhiteBoard() {
        String userName = N2MSetting.getInstance().getKeyUserName();
        mWhiteboard.createLocalWhiteboard(userName, "", Color.argb(255, 255, 255, 255));
    }

    public void closeWhiteboard() {
        mWhiteboard.closeLocalBoard();
    }

    /**
     * With isEnd the room is destroyed directly, otherwise closed first; then the own camera is
     * unpublished, published cameras and screens are unsubscribed and the session released. The
     * module handles must still be set when it is called.
     */
    public void leaveOrClose(boolean isEnd) {
        if (room == null)
            return;
        if (isEnd) {
            Log.i(TAG, "leaveOrClose: " + roomId + room);
            Room.destoryRoom(room);
        } else {
            room.close();
            Room.destoryRoom(room);
        }
        if (mVideo.ispublishedLocalCamera())
            mVideo.unpublishLocalCamera();
        List<MVideo.Camera> mCameras = mVideo.getPublishedCameras();
        if (mCameras != null && mCameras.size() > 0) {
            for (MVideo.Camera s : mCameras)
                mVideo.unsubscribe(s.getId());
        }
        List<MScreen.ScreenWindow> ScreenWindows = mScreen.getPublishedScreens();
        if (ScreenWindows != null && ScreenWindows.size() > 0) {
            for (MScreen.ScreenWindow s : ScreenWindows)
                mScreen.unsubscribe(s.getId());
        }
        onRelease();
    }

    /**
     * Stops the stats poller, disposes the whiteboard, detaches listeners from video, screen, user
     * and audio, uninitialises the engine and nulls the handles; initRoom is needed before any
     * further use.
     */
    public void onRelease() {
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
     * Clears the stored credentials and room identifiers, which makes isMyMeeting return false
     * afterwards.
     */
    public static void loginOut() {
        N2MSetting.getInstance().setUserPsd("");
        N2MSetting.getInstance().setUserEmail("");
        N2MSetting.getInstance().setKeyUserName("");
        N2MSetting.getInstance().setKeyRoomToken("");
        N2MSetting.getInstance().setKeyRoomId("");
        N2MSetting.getInstance().setKeySessionId("");
        N2MSetting.getInstance().setKEY_ROOM_PSd("");
    }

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


    /**
     * 把字符串进行编码并转为byte[]
     *
     * @param senddata
     * @return
     */
    private byte[] str2Base64byte(String senddata) {
        // Base64-encodes the JSON bytes and returns the encoded text's bytes, matching the
        // decoding in onPrivateData and onPublicData.
        String chatValue = Base64Utils.encode(senddata.getBytes());
        return chatValue.getBytes();
    }

    /**
     * Broadcasts command 101 with empty content; receivers lower their own hands in onPublicData.
     */
    public void allHandsDown() {
        if (room == null)
            return;
        HandsDownBean handsDownBean = new HandsDownBean();
        handsDownBean.setCmd(101);
        handsDownBean.setFromUserId(mUserManager.getSelfUserId());
        handsDownBean.setContent(new HandsDownBean.MyContent());
        byte[] bytes = str2Base64byte(GsonUtil.toJson(handsDownBean));
        room.sendPublicData(bytes, bytes.length);
    }

    /**
     * Sends command 100 naming the user privately to that user, whose onPrivateData checks the id
     * and lowers the hand.
     */
    public void handDownByHost(String userId) {
        if (room == null)
            return;
        HandsDownBean handsDownBean = new HandsDownBean();
        handsDownBean.setCmd(100);
        handsDownBean.setFromUserId(mUserManager.getSelfUserId());
        HandsDownBean.MyContent myContent = new HandsDownBean.MyContent();
        myContent.setUserId(userId);
        handsDownBean.setContent(myContent);

        byte[] bytes = str2Base64byte(GsonUtil.toJson(handsDownBean));
        room.sendPrivateData(bytes, bytes.length, userId);
    }

    public void handUpByMySelf() {
        // Publishes user data that other clients read in onUserDataNotify as a raised hand.
        mUserManager.updateSelfUserData("{\"handup\":true}");

        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }

    public void handDownByMySelf() {
        // Empty user data is read as a lowered hand; also called on becoming host and on hand-down
        // commands.
        mUserManager.updateSelfUserData("{}");
        if (meetUserListListener != null) {
            meetUserListListener.onUserListUpdate();
        }
    }
}
