/*
 * Shows the participant list of one meeting room and gives the host room-wide controls (mute all,
 * unmute all, all hands down, camera ban) plus chat and invitation entries. onCreate resolves the
 * Room from the "roomId" extra, builds the list and subscribes to RxBus; onResume registers this
 * activity as the Meeting singleton's user-list and status listener. Each later event (users,
 * host, camera, microphone, bus message) rebuilds the list through initUserList, which filters and
 * orders every participant into sortedUsers; add2users then pages them into users in blocks of 20.
 */
package cn.priladex.meeting.meeting.users;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.priladex.avd.MUserManager;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.RxBusMsgObj;
import cn.priladex.meeting.main.JoinMeetActivity;
import cn.priladex.meeting.main.MainActivity;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.meeting.chats.ChatActivity;
import cn.priladex.meeting.meeting.invitation.InvitationUtil;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.start.STBStartActivity;
import cn.priladex.meeting.util.AppDataUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.RxBus;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.view.LoadListView;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles button clicks, row clicks, Meeting user-list and status callbacks, and the
 * LoadListView request for more rows.
 */
public class UsersActivity extends FragmentActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, Meeting.MeetUserListListener, Meeting.MeetStatusListener, LoadListView.ILoadListener {

    private static final String TAG = "UsersActivity";
    private TextView tvInvitation,tvTitle, tvChat,tvMuteAudio,tvNotMuteAudio,tvAllHandsDown,tv_forbidden_camera; // 邀请参会及标题聊天
    private LoadListView lvUsers; // 用户列表

    private MUserManager mUserManager; // 用户管理
    private UsersAdapter usersAdapter;// 用户列表适配器
    /**
     * Holds only the rows paged in so far, a prefix of sortedUsers; onItemClick indexes into this
     * list, not into sortedUsers.
     */
    private List<User> users = new ArrayList<>(); // 用户列表数据
    private String roomId; // 房间号
    private Room room;
    private Meeting meeting;// 会议单例
    /**
     * Handed to the adapter empty at creation; later speaker levels reach the adapter through
     * setAudioActives instead of through this map.
     */
    private Map<String, Integer> audioActives = new HashMap<>();// 说话人
    private Disposable disposable;
    /**
     * Set in onResume and cleared in onPause; connection-status bus events are ignored while it is
     * false.
     */
    private boolean isUsersActivityWorkOnTop; /*页面是否正在前台*/
    /**
     * These three agent strings mark entries that initUserList leaves out of the list, compared
     * with equals against each participant's user agent.
     */
    public static String USER_AGENT_AVD_MEDIA_MIXER = "avd_media_mixer";
    public static String USER_AGENT_AVD_MEDIA_MIXER_ADMIN = "avd_media_mixer_admin";
    public static String USER_AGENT_AVD_THROWING_SCREEN_ANONYM = "avd_throwing_screen_anonym";//虚拟设备

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_layout);
        roomId = getIntent().getStringExtra("roomId"); // 获取房间号
        meeting = Meeting.getInstance();

        // initMUsers must run before the block below: it sets room and mUserManager, and without
        // both the adapter, row listener, toolbar and bus subscription are never set up.
        initMUsers();
        initView(); // 初始化视图控件

        if(mUserManager != null && room != null){
            usersAdapter = new UsersAdapter(this, users, room, audioActives);//给适配器设置数据
            lvUsers.setAdapter(usersAdapter);
            initUserList();//初始化用户数据列表
            // The count is the size of the full ordered list, not the number of rows paged in so
            // far.
            tvTitle.setText(getResources().getString(R.string.tool_users) +"("+sortedUsers.size()+")");
            lvUsers.setOnItemClickListener(this);
            initHostBottomTool();
            RxBusMesHandlerInit();
        }
    }

    //初始化底部工具条
    private  void initHostBottomTool(){
        // Called again on every host change, so all four host buttons follow the current role.
        if(meeting.IamTheHost()) {
            tvMuteAudio.setVisibility(View.VISIBLE);
            tvNotMuteAudio.setVisibility(View.VISIBLE);
            tvAllHandsDown.setVisibility(View.VISIBLE);
            tv_forbidden_camera.setVisibility(View.VISIBLE);
        }else {
            tvMuteAudio.setVisibility(View.GONE);
            tvNotMuteAudio.setVisibility(View.GONE);
            tvAllHandsDown.setVisibility(View.GONE);
            tv_forbidden_camera.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图控件及列表适配器
     */
    private void initView(){
        lvUsers = (LoadListView) findViewById(R.id.lv_users);
        tvInvitation = (TextView) findViewById(R.id.tv_invitation);
        tvTitle = (TextView) findViewById(R.id.tv_title) ;
        tvChat = (TextView) findViewById(R.id.tv_chat);
        tvMuteAudio = (TextView) findViewById(R.id.tv_mute_audio);
        tvNotMuteAudio = (TextView) findViewById(R.id.tv_not_mute_audio);
        tvAllHandsDown = (TextView) findViewById(R.id.tv_all_hands_down);
        tv_forbidden_camera = (TextView) findViewById(R.id.tv_forbidden_camera);

        tvChat.setOnClickListener(this);
        tvInvitation.setOnClickListener(this);
        tvMuteAudio.setOnClickListener(this);
        tvNotMuteAudio.setOnClickListener(this);
        tvAllHandsDown.setOnClickListener(this);
        tv_forbidden_camera.setOnClickListener(this);
        lvUsers.setInterface(this);

        // The invitation button stays hidden on TV builds and below API 19 (KitKat), whatever the
        // room parameters allow.
        if (N2MSetting.getInstance().getIsTV() || Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT){
            tvInvitation.setVisibility(View.GONE);
        }

        // The label offers the opposite of the stored state: when the ban is on, the button offers
        // to lift it.
        isForbiddenCamera = N2MSetting.getInstance().getLastForbiddenCameraAll();
        if (isForbiddenCamera){
            tv_forbidden_camera.setText(R.string.not_forbiddenCamera_all);
        }else {
            tv_forbidden_camera.setText(R.string.forbiddenCamera_all);
        }
        // Only two of the host buttons are set here; the mute pair is set by initHostBottomTool,
        // which onCreate calls only when the room exists.
        if(meeting.IamTheHost()) {
            tvAllHandsDown.setVisibility(View.VISIBLE);
            tv_forbidden_camera.setVisibility(View.VISIBLE);
        }else {
            tvAllHandsDown.setVisibility(View.GONE);
            tv_forbidden_camera.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化多人管理
     */
    private void initMUsers(){
        room = Room.obtain(roomId);//如果不存在房间或房间id错误则为null
        if (room == null) {
            Log.e(TAG, "joinConference room is null. RoomId=" + roomId);
            return;
        }
        // mUserManager stays null when the room is null, and onCreate checks for that.
        mUserManager = MUserManager.getUserManager(room);//初始化用户管理
    }

    /**
     * 底部工具条点击事件
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_all_hands_down:
                meeting.allHandsDown();
                break;
            case R.id.tv_chat:// 公共聊天
                // Room parameters are read on each click, so a change to the allowed features
                // applies without reopening the screen.
                if (!N2MApplication.getInstance().getRoomParams().isIs_have_chat()) {
                    SToast.longToast(this, "当前会控模式下，该功能不可用，请联系管理员修改！");
                } else {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("receiveUserId", ""); // 空字符串表示公共聊天
                    startActivity(intent);
                }
                break;
            case R.id.tv_invitation:
                if(!N2MApplication.getInstance().getRoomParams().isIs_have_inviting()){
                    SToast.longToast(this,"当前会控模式下，该功能不可用，请联系管理员修改！");
                }else {
                    InvitationUtil.showInviteDialog(this, roomId, N2MSetting.getInstance().getKeyUserName());
                }
                break;
            case R.id.tv_mute_audio://全部禁音
                SToast.shortToast(this, R.string.mute_all);
                // The room-wide mute is broadcast as the string "true" in room app data, and the
                // same choice is saved in N2MSetting.
                room.updateAppData(AppDataUtil.MEETING_MUTE_AUDIO_All, "true");
                N2MSetting.getInstance().setLastMuteAudioAll(true);
                break;
            case R.id.tv_not_mute_audio:
                SToast.shortToast(this, R.string.not_mute_all);
                room.updateAppData(AppDataUtil.MEETING_MUTE_AUDIO_All, "false");
                N2MSetting.getInstance().setLastMuteAudioAll(false);
                break;
            case  R.id.tv_forbidden_camera:
                // Order is flip, save, broadcast, relabel. Example: starting at false, a tap sets
                // true, sends "true", the label becomes not_forbiddenCamera_all (the next action)
                // and the toast shows forbiddenCamera_all (the action just taken).
                isForbiddenCamera = !isForbiddenCamera;
                N2MSetting.getInstance().setLastForbiddenCameraAll(isForbiddenCamera);
                room.updateAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL, isForbiddenCamera?"true":"false");
                if (isForbiddenCamera){
                    tv_forbidden_camera.setText(R.string.not_forbiddenCamera_all);
                }else {
                    tv_forbidden_camera.setText(R.string.forbiddenCamera_all);
                }
                SToast.shortToast(this, !isForbiddenCamera?R.string.not_forbiddenCamera_all:R.string.forbiddenCamera_all);
                break;
        }
    }

    /**
     * Declared here but first given its real value from settings in initView.
     */
    private boolean isForbiddenCamera = false;

    /**
     * 列表子条目监听事件
     * @param parent 父视图
     * @param view 控件
     * @param position 子条目坐标
     * @param id 子条目ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the paged users list, so the row and the user it opens stay in step.
        User user = users.get(position); // 获取点击的用户信息
        boolean isSelf = user.getUserId().equals(mUserManager.getSelfUserId()); //判断是否是自己

        // A host gets the user dialog for any row, a non-host only for their own row; other rows
        // go straight to private chat when the room allows chat.
        if(meeting.IamTheHost()){
            userDialogShow(user);
        }else if(isSelf){ //点击自己
            userDialogShow(user);;
        }else { //点击别人，开始点对点聊天
            if (!N2MApplication.getInstance().getRoomParams().isIs_have_chat()) {
                SToast.longToast(this, "当前会控模式下，<聊天>功能不可用，请联系管理员修改！");
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("receiveUserId", users.get(position).getUserId());
                startActivity(intent);
            }
        }
    }

    //弹出参会人弹框
    private void userDialogShow(final User user){
        // Hand state is read once before the dialog opens, so the dialog shows the state at open
        // time.
        boolean isHandUp = isHandUp(meeting, user.getUserId());
        N2MDialog.userItemDialog(this, user, roomId, isHandUp, new N2MDialog.UserCallBack() {
            @Override
            public boolean OnUserCallBack(N2MDialog.UserFunction function) {
                // Every branch returns false to the dialog.
                if(function == N2MDialog.UserFunction.CHANGE_HOST){
                    // After handing over host, the host buttons are hidden at once rather than
                    // waiting for onHostUpdate, and the list is rebuilt so the non-host ordering
                    // applies.
                    tvMuteAudio.setVisibility(View.GONE);
                    tvNotMuteAudio.setVisibility(View.GONE);
                    tvAllHandsDown.setVisibility(View.GONE);
                    tv_forbidden_camera.setVisibility(View.GONE);
                    initUserList();
                }else if(function == N2MDialog.UserFunction.UPDATE_USER_NAME){
                    N2MDialog.updateUserNameDialog(UsersActivity.this, user, new N2MDialog.SCallBack() {
                        @Override
                        public boolean OnCallBackStr(String arg) {
                            // Null or empty names are ignored; otherwise the name is changed
                            // through the user manager and the list rebuilt to show it.
                            if(StringUtils.isNotEmpty(arg)){
                                mUserManager.updateUserName(user.getUserId(), arg);
                                initUserList();
                            }
                            return false;
                        }
                    });
                }else if(function == N2MDialog.UserFunction.CHAT){
                    if (!N2MApplication.getInstance().getRoomParams().isIs_have_chat()) {
                        SToast.longToast(UsersActivity.this, "当前会控模式下，<聊天>功能不可用，请联系管理员修改！");
                        return false;
                    } else {
                        Intent intent = new Intent(UsersActivity.this, ChatActivity.class);
                        intent.putExtra("receiveUserId", user.getUserId());
                        startActivity(intent);
                    }
                } else if(function == N2MDialog.UserFunction.HANDS_DOWN_BY_HOST){
                    // Lowering by host targets the clicked user's id; HANDS_DOWN and HANDS_UP
                    // below act on the local user only.
                    meeting.handDownByHost(user.getUserId());
                } else if(function == N2MDialog.UserFunction.HANDS_DOWN){
                    meeting.handDownByMySelf();
                } else if(function == N2MDialog.UserFunction.HANDS_UP){
                    meeting.handUpByMySelf();
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds from scratch on every call: clears the shown rows, reads all participants from 0 to
     * the current count, skips null entries and the three device agents, puts raised hands first,
     * then restarts paging.
     */
    private void initUserList(){
        users.clear();
        List<User> wbUsers = new ArrayList<>();
        List<User> participants = mUserManager.getParticipants(0, mUserManager.getParticipantsCount());
        int len = participants.size();
        for (int i=0;i<len;i++ ){
            if(participants.get(i) !=null){
                String userType = participants.get(i).getUserAgent(); //判断是否本地Local虚拟会议设备
                if(!userType.equals(USER_AGENT_AVD_MEDIA_MIXER)&& !userType.equals(USER_AGENT_AVD_MEDIA_MIXER_ADMIN) && !userType.equals(USER_AGENT_AVD_THROWING_SCREEN_ANONYM)){
                    wbUsers.add(participants.get(i));
                }
            }
        }
        // Paging restarts at page 0; without this a rebuild after scrolling would skip the first
        // pages.
        index = 0;

        sortedUsers.clear();
        sortedUsers.addAll(sortUsers(wbUsers));


        // The local user goes first whatever their hand state.
        sortedUsers.add(0, mUserManager.getSelfUser());
        if(!meeting.IamTheHost()){
            // remove(Object) drops the first entry equal to the last host. Example: filtered [A,
            // H, B(hand up)] sorts to [B, A, H], self is added giving [self, B, A, H], H is
            // removed and later put at index 1, giving [self, H, B, A].
            sortedUsers.remove(mUserManager.getUser(N2MSetting.getInstance().getLastHost()));
            // After self was added the list has at least one entry, so it is empty here only when
            // the removal took that entry out.
            if(sortedUsers.size()==0){
                sortedUsers.add(0, mUserManager.getUser(N2MSetting.getInstance().getLastHost()));
            }else {
                User user = mUserManager.getUser(N2MSetting.getInstance().getLastHost());
                // The host is put right after self only when it resolves to a user with a
                // non-empty id.
                if(user != null && !StringUtils.isEmpty(user.getUserId())){
                    sortedUsers.add(1, user);
                }
            }
        }

        add2users();//加入到前端展示
        tvTitle.setText(getResources().getString(R.string.tool_users) +"("+sortedUsers.size()+")");
    }

    /**
     * index is the next page number for add2users; sortedUsers is the full ordered list that pages
     * are copied from.
     */
    int index = 0;
    List<User> sortedUsers = new ArrayList<>();
    /**
     * Copies page index of 20 entries into users. Example: with 45 users, calls copy 0–19, 20–39,
     * then 40–44, and a fourth call copies nothing.
     */
    private void add2users(){
        if (sortedUsers==null || sortedUsers.size()==0){
            // An empty list returns here without touching users, index or the adapter.
            return;
        }
        for (int i = index*20;i<((index + 1)*20);i++){
            if(i < sortedUsers.size()){
                users.add(sortedUsers.get(i));
            }
        }
        // Incremented even when the page was empty, so calls past the end copy nothing.
        index ++;
        usersAdapter.notifyDataSetChanged();
    }
    /**
     * 1. 用户加入房间用户列表更新时被调用；
     * 2. 用户离开房间用户列表更新时被调用；
     * 3. 在线用户更新用户信息成功后，用户列表更新时被调用。
     */
    @Override
    public void onUserListUpdate() {
        Log.i(TAG, "onUserListUpdate: 用户列表更新1");
        initUserList();
    }

    //按举手状态排序，举手的人排在前面
    public  List<User> sortUsers(List<User> users) {
        // Sorts the given list in place and returns it. Collections.sort is stable, so users with
        // the same hand state keep participant order; isHandUp parses JSON on each comparison.
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                // 获取userData中的"handup"字段值，如果存在且不是空字符串，则该用户已举手
                boolean user1InBw = isHandUp(meeting, user1.getUserId());
                boolean user2InBw = isHandUp(meeting, user2.getUserId());

                // 根据用户是否举手，确定它们在排序结果中的位置
                if (user1InBw && !user2InBw) {
                    return -1; // user1在user2前面
                } else if (!user1InBw && user2InBw) {
                    return 1; // user1在user2后面
                }
                return 0; // 相等，不改变顺序
            }
        });
        return  users;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the room the list was never set up, so no listener is registered.
        if(meeting != null && meeting.mAudio != null && usersAdapter != null){
            meeting.setMeetUserListListener(this);
            meeting.setMeetStatusListener(this);
            // On TV builds the screen is forced to landscape on each resume when not already set.
            if(N2MSetting.getInstance().getIsTV() && getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Only a non-host starts audio-level monitoring here, and onPause stops it under the
            // same condition, so it runs only while this screen is in front.
            if (!meeting.IamTheHost() && !meeting.mAudio.ismonitorAudioLevel()) {
                meeting.mAudio.monitorAudioLevel();
            }
        }
        // Set even when setup was skipped, so bus connection events are still handled.
        isUsersActivityWorkOnTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (meeting != null && meeting.mAudio != null) {
            if (!meeting.IamTheHost() && meeting.mAudio.ismonitorAudioLevel()) {
                meeting.mAudio.unmonitorAudioLevel();
            }
        }
        isUsersActivityWorkOnTop = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The wait dialog is dismissed so it does not outlive the activity, and the bus
        // subscription is disposed so events stop reaching it.
        if (LoadingDialogUtil.isShowWaitDialog()){
            LoadingDialogUtil.dismissDialog();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /****************************会议监听*****************************/
    //主持人更新回调
    @Override
    public void onHostUpdate(String hostUserId) {
        initUserList();//初始化用户数据列表
        initHostBottomTool();//底部工具条
    }

    //说话人声音回调
    @Override
    public void onShowUserAudioLevel(Map<String, Integer> audioLevels) {
        // Replaces the adapter's speaker map and redraws all rows.
        usersAdapter.setAudioActives(audioLevels);
        usersAdapter.notifyDataSetChanged();
    }

    //摄像头开关回调
    @Override
    public void onCameraOpenCloseNotify() {
        initUserList();
    }

    //麦克风开关回调
    @Override
    public void onMicrophoneOpenCloseNotify() {
        initUserList();
    }

    //离开会议回调
    @Override
    public void leaveMeet(int code) {
        // The meeting is left before navigating. Code 804 clears the whole task and restarts at
        // the start screen (STBStartActivity on TV, else MainActivity); any other code returns to
        // JoinMeetActivity with CLEAR_TOP and SINGLE_TOP and finishes.
        meeting.leaveOrClose(true);
        if(code==804){
            if (N2MSetting.getInstance().getIsTV()) {
                startActivity(new Intent(UsersActivity.this, STBStartActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                startActivity(new Intent(UsersActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }else {
            Intent intent = new Intent(UsersActivity.this, JoinMeetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    //重连回调
    @Override
    public void OnConnectionStatus(Room.ConnectionStatus state) {
        if (Room.ConnectionStatus.connecting == state) {
            if (!LoadingDialogUtil.isShowWaitDialog()){
                // Shown only if not already visible, with 40 * 1000 = 40000 passed for time.
                LoadingDialogUtil.showWaitDialog(this, getResources().getString(R.string.reconnecting), 40* 1000);
            }
        } else if(Room.ConnectionStatus.connected == state){
            if (LoadingDialogUtil.isShowWaitDialog()){
                LoadingDialogUtil.dismissDialog();
            }
            SToast.shortToast(this, R.string.reconnect_success);
            // When the meeting is the local user's, message 1000 is posted with a 1000 ms delay;
            // mHandler then claims host again.
            if (meeting.isMyMeeting()){
                mHandler.sendEmptyMessageDelayed(1000,1000);
            }
        }else if(Room.ConnectionStatus.connectFailed == state){
            if (LoadingDialogUtil.isShowWaitDialog()){
                LoadingDialogUtil.dismissDialog();
            }
            // A failed reconnect leaves the meeting and returns to JoinMeetActivity, closing this
            // screen.
            SToast.shortToast(this, R.string.reconnect_failed);
            meeting.leaveOrClose(true);
            Intent intent = new Intent(UsersActivity.this, JoinMeetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Created during field setup on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs there; only what == 1000 is handled.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1000){
                // 重连成功后重新声明自己为主持人
                Log.i(TAG, "onUserListUpdate: 用户列表更新2");
                Room room = meeting.room;
                // Writes the local user id as the room's MEETING_HOST app data and saves it as
                // last host, so the next initUserList treats the local user as host.
                room.updateAppData(AppDataUtil.MEETING_HOST, N2MSetting.getInstance().getKeyUserId());
                N2MSetting.getInstance().setLastHost(N2MSetting.getInstance().getKeyUserId());
                if(!meeting.mAudio.ismonitorAudioLevel()){
                    meeting.mAudio.monitorAudioLevel();
                }
                SToast.shortToast(UsersActivity.this, R.string.tip_you_host);
                meeting.updateView();
            }
        }
    };

    /**
     * Example: userData {"handup":"1"} gives true; {"handup":""} gives false; {} or text that is
     * not JSON throws JSONException, which is caught, so false. A null meeting or unknown user
     * also gives false.
     */
    public static boolean isHandUp(Meeting meeting, String userId){
        if(meeting == null){
            return false;
        }
        // The user is looked up through the meeting's own user manager, not the activity's field,
        // so this static method works without an activity.
        User user = meeting.mUserManager.getUser(userId);
        if (user == null){
            return false;
        }
        String userData = user.getUserData();
        boolean isInBw = false;
        try {
            JSONObject jsonObject = new JSONObject(userData);
            // getString throws JSONException when the "handup" key is absent.
            String afk = jsonObject.getString("handup");
            if (StringUtils.isNotEmpty(afk)){
                isInBw = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isInBw;
    }
    /**
     * Mirrors OnConnectionStatus for connection events arriving through RxBus, but only acts while
     * this screen is in front, so a background instance shows no dialog and does not finish. The
     * subscription lives until onDestroy disposes it.
     */
    private void RxBusMesHandlerInit() {
        disposable = RxBus.getInstance()
                .toObservable(RxBusMsgObj.class)
                .subscribe(msg -> {
                    switch (msg.getMsgTag()){
                        case Meeting_OnConnectionStatus:
                            if (!isUsersActivityWorkOnTop){
                                return;
                            }
                            Object msgBody = msg.getMsgBody();
                            if (msgBody instanceof Room.ConnectionStatus){
                                Room.ConnectionStatus state = (Room.ConnectionStatus)msgBody;
                                if (Room.ConnectionStatus.connecting == state) {
                                    if (!LoadingDialogUtil.isShowWaitDialog()){
                                        LoadingDialogUtil.showWaitDialog(this, getResources().getString(R.string.reconnecting), 40* 1000);
                                    }
                                } else if(Room.ConnectionStatus.connected == state){
                                    if (LoadingDialogUtil.isShowWaitDialog()){
                                        LoadingDialogUtil.dismissDialog();
                                    }
                                    SToast.shortToast(this, R.string.reconnect_success);
                                    if (meeting.isMyMeeting()){
                                        mHandler.sendEmptyMessageDelayed(1000,1000);
                                    }
                                }else if(Room.ConnectionStatus.connectFailed == state){
                                    if (LoadingDialogUtil.isShowWaitDialog()){
                                        LoadingDialogUtil.dismissDialog();
                                    }
                                    SToast.shortToast(this, R.string.reconnect_failed);
                                    meeting.leaveOrClose(true);
                                    Intent intent = new Intent(UsersActivity.this, JoinMeetActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            break;
                        case UserActivity_updateUserListView:
                            // List-update messages rebuild the list and toolbar even when the
                            // screen is not in front.
                            initUserList();//初始化用户数据列表
                            initHostBottomTool();//底部工具条
                            break;
                    }
                });
    }

    @Override
    public void onLoad() {
        add2users();
        lvUsers.loadComplete();
    }
}
