/*
 * Shows the members of the meeting room whose id arrives in the "roomId" intent extra, and lets
 * the host, or a member acting on themselves, run member actions from a dialog. onCreate resolves
 * the SDK Room and MUserManager and builds the adapter over the users list. initUserList rebuilds
 * the full ordered snapshot in sortedUsers, then add2users pages it into users twenty at a time,
 * and the list's onLoad callback asks for each further page. Meeting listener callbacks, the RxBus
 * subscription and the delayed mHandler message all lead back to initUserList and
 * initHostBottomTool. Listeners are registered in onResume only once the adapter exists, and the
 * flag set in onResume and onPause decides whether RxBus connection messages are handled.
 */
package cn.velvanex.meeting.meeting.users;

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

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.RxBusMsgObj;
import cn.velvanex.meeting.main.JoinMeetActivity;
import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.chats.ChatActivity;
import cn.velvanex.meeting.meeting.invitation.InvitationUtil;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.STBStartActivity;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.RxBus;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.LoadListView;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议中，成员列表的界面，以及成员操作的相关接口回调的处理
 */
public class UsersActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Meeting.MeetUserListListener, Meeting.MeetStatusListener,
        LoadListView.ILoadListener {
    private static final String TAG = "UsersActivity";
    private LoadListView lvUsers;
    private TextView tvAllHandsDown, tvInvitation, tvTitle, tvChat;
    private TextView tvMuteAudio, tvNotMuteAudio;
    private TextView tv_forbidden_camera;

    /**
     * users is handed to the adapter in onCreate, and the code refills it with clear and add
     * rather than reassigning it; audioActives is only passed to the adapter at construction,
     * because later levels arrive through setAudioActives.
     */
    private UsersAdapter usersAdapter;
    private List<User> users = new ArrayList<>();
    private Map<String, Integer> audioActives = new HashMap<String, Integer>();
    // 当前要查看成员列表的房间号
    private String roomId;

    /**
     * User-agent strings of participants that initUserList leaves out of the list; a member whose
     * agent equals any of the three is skipped.
     */
    public static String USER_AGENT_AVD_MEDIA_MIXER = "avd_media_mixer";
    public static String USER_AGENT_AVD_MEDIA_MIXER_ADMIN = "avd_media_mixer_admin";
    public static String USER_AGENT_AVD_THROWING_SCREEN_ANONYM = "avd_throwing_screen_anonym";

    // 房间对象，保存会议信息，成员状态
    private Room room;
    // mUserManager对象，用以进行SDK的成员管理相关操作
    private MUserManager mUserManager;

    private Meeting meeting;
    private boolean isUsersActivityWorkOnTop;   // true：当前 UsersActivity 在最上端展示，此时处理 Meeting_OnConnectionStatus 消息

    private Disposable disposable;

    /**
     * Seeded from the saved setting in initView, flipped on each tap of tv_forbidden_camera, then
     * saved locally and written to the room app data.
     */
    private boolean isForbiddenCamera = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_layout);
        roomId = getIntent().getStringExtra("roomId");
        // meeting must be assigned before initView, which calls meeting.IamTheHost.
        meeting = Meeting.getInstance();
        // 初始化房间对象和成员管理对象
        initMUsers();
        initView();
        // When Room.obtain gave null, no adapter, item listener or RxBus subscription is set up,
        // and onResume checks usersAdapter for the same reason.
        if(mUserManager != null && room != null){
            // 创建成员列表的适配器
            usersAdapter = new UsersAdapter(this, users, room, audioActives);

            lvUsers.setAdapter(usersAdapter);
            // 初始化成员列表
            initUserList();
            // The count comes from sortedUsers, so it covers every listed member and not only the
            // first page held in users.
            tvTitle.setText(getResources().getString(R.string.tool_users) + "(" + sortedUsers.size() + ")");
            // 设置成员列表的点击事件
            lvUsers.setOnItemClickListener(this);
            // 初始化底部工具栏的显示状态
            initHostBottomTool();
            // 注册RxBus消息
            RxBusMesHandlerInit();
        }
    }

    /**
     * 初始化View
     */
    private void initView(){
        lvUsers = findViewById(R.id.lv_users);
        tvInvitation = findViewById(R.id.tv_invitation);
        tvTitle = findViewById(R.id.tv_title);
        tvChat = findViewById(R.id.tv_chat);
        tvMuteAudio = findViewById(R.id.tv_mute_audio);
        tvNotMuteAudio = findViewById(R.id.tv_not_mute_audio);
        tvAllHandsDown = findViewById(R.id.tv_all_hands_down);
        tv_forbidden_camera = findViewById(R.id.tv_forbidden_camera);

        tvChat.setOnClickListener(this);
        tvInvitation.setOnClickListener(this);
        tvMuteAudio.setOnClickListener(this);
        tvNotMuteAudio.setOnClickListener(this);
        tvAllHandsDown.setOnClickListener(this);
        tv_forbidden_camera.setOnClickListener(this);
        lvUsers.setInterface(this);

        // The invite button is hidden on TV devices and below API 19.
        if(N2MSetting.getInstance().getIsTV() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            tvInvitation.setVisibility(View.GONE);
        }

        isForbiddenCamera = N2MSetting.getInstance().getLastForbiddenCameraAll();
        // When the camera ban is on, the button carries the not_forbiddenCamera_all label, and
        // when off, the forbiddenCamera_all label.
        tv_forbidden_camera.setText(isForbiddenCamera ? R.string.not_forbiddenCamera_all : R.string.forbiddenCamera_all);
        if(meeting.IamTheHost()){
            tvAllHandsDown.setVisibility(View.VISIBLE);
            tv_forbidden_camera.setVisibility(View.VISIBLE);
        }else{
            tvAllHandsDown.setVisibility(View.GONE);
            tv_forbidden_camera.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化room对象监听
     */
    private void initMUsers(){
        // 根据当前会议的房间号，从SDK中获取当前房间对象信息
        room = Room.obtain(roomId);
        if (room == null) {
            Log.e(TAG, "joinConference room is null. RoomId=" + roomId);
            return;
        }
        // 从SDK中获取当前人员管理对象实例
        mUserManager = MUserManager.getUserManager(room);
    }

    /**
     * 初始化主持人的成员管理栏
     */
    private void initHostBottomTool(){
        // Shows or hides all four host-only controls; it runs again after host changes so the bar
        // follows the current role.
        if(meeting.IamTheHost()){
            tvMuteAudio.setVisibility(View.VISIBLE);
            tvNotMuteAudio.setVisibility(View.VISIBLE);
            tvAllHandsDown.setVisibility(View.VISIBLE);
            tv_forbidden_camera.setVisibility(View.VISIBLE);
        }else{
            tvMuteAudio.setVisibility(View.GONE);
            tvNotMuteAudio.setVisibility(View.GONE);
            tvAllHandsDown.setVisibility(View.GONE);
            tv_forbidden_camera.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_chat:
                if (!N2MApplication.getInstance().getRoomParams().isIs_have_chat()){
                    SToast.longToast(this, "当前会控模式下，该功能不可用，请联系管理员修改！");
                    return;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("receiveUserId", "");
                startActivity(intent);
                break;
            case R.id.tv_mute_audio:
                // 全体静音
                SToast.shortToast(this, R.string.mute_all);
                // Mute-all is shared as room app data with the string "true", and the local
                // setting remembers the last choice.
                room.updateAppData(AppDataUtil.MEETING_MUTE_AUDIO_All, "true");
                N2MSetting.getInstance().setLastMuteAudioAll(true);
                break;
            case R.id.tv_invitation:
                if (!N2MApplication.getInstance().getRoomParams().isIs_have_inviting()) {
                    SToast.longToast(this, "当前会控模式下，该功能不可用，请联系管理员修改！");
                    return;
                }
                InvitationUtil.showInviteDialog(this, roomId, N2MSetting.getInstance().getKeyUserName());
                break;
            case R.id.tv_not_mute_audio:
                // 取消全体静音
                SToast.shortToast(this, R.string.not_mute_all);
                room.updateAppData(AppDataUtil.MEETING_MUTE_AUDIO_All, "false");
                N2MSetting.getInstance().setLastMuteAudioAll(false);
                break;
            case R.id.tv_all_hands_down:
                // 全体放下举起的手
                meeting.allHandsDown();
                break;
            case R.id.tv_forbidden_camera:
                // The flag is flipped before it is stored and broadcast, so both carry the new
                // state; the toast names the new state while the button shows the opposite label.
                isForbiddenCamera = !isForbiddenCamera;
                N2MSetting.getInstance().setLastForbiddenCameraAll(isForbiddenCamera);
                room.updateAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL, isForbiddenCamera ? "true" : "false");
                tv_forbidden_camera.setText(isForbiddenCamera ? R.string.not_forbiddenCamera_all : R.string.forbiddenCamera_all);
                SToast.shortToast(this, isForbiddenCamera ? R.string.forbiddenCamera_all : R.string.not_forbiddenCamera_all);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = users.get(position);
        // Compared against the SDK's own self id to tell whether the tapped member is the current
        // user.
        boolean isMine = user.getUserId().equals(mUserManager.getSelfUserId());
        // A host gets the action dialog for any member; anyone else gets it only for themselves
        // and otherwise opens a private chat, if chat is allowed.
        if(meeting.IamTheHost()){
            // 如果是主持人
            userDialogShow(user);
        }else{
            // 不是主持人
            if(isMine){
                // 如果是自己
                userDialogShow(user);
            }else{
                // 如果不是自己
                if (!N2MApplication.getInstance().getRoomParams().isIs_have_chat()) {
                // 提前拦截：当前会控模式下聊天不可用
                SToast.longToast(this, "当前会控模式下，<聊天>功能不可用，请联系管理员修改！");
                return;
            }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("receiveUserId", users.get(position).getUserId());
                startActivity(intent);
            }
        }
    }

    /**
     * 成员操作的弹出框
     */
    private void userDialogShow(User user) {

        // The hand-up state is read from the member's user data when the dialog opens, so its
        // options match that moment.
        boolean isHandup = isHandUp(meeting, user.getUserId());
        N2MDialog.userItemDialog(this, user, roomId, isHandup,
                new N2MDialog.UserCallBack() {
                    @Override
                    public boolean OnUserCallBack(N2MDialog.UserFunction function) {
                        // The bar is hidden at once because passing the host role leaves this user
                        // without host controls; the list is then rebuilt.
                        if (function == N2MDialog.UserFunction.CHANGE_HOST) {
                            // 改变主持人，切换
                            tvMuteAudio.setVisibility(View.GONE);
                            tvNotMuteAudio.setVisibility(View.GONE);
                            tvAllHandsDown.setVisibility(View.GONE);
                            tv_forbidden_camera.setVisibility(View.GONE);
                            // 刷新用户列表
                            initUserList();
                        } else if (function == N2MDialog.UserFunction.UPDATE_USER_NAME) {
                            // 改名
                            N2MDialog.updateUserNameDialog(UsersActivity.this, user, new N2MDialog.SCallBack() {
                                @Override
                                public boolean OnCallBackStr(String newName) {
                                    // Empty names are ignored; after a rename request the list is
                                    // rebuilt.
                                    if (StringUtils.isNotEmpty(newName)) {
                                        mUserManager.updateUserName(user.getUserId(), newName);
                                        initUserList();
                                    }
                                    return false;
                                }
                            });
                        } else if (function == N2MDialog.UserFunction.CHAT) {
                            // 聊天
                            if (!N2MApplication.getInstance().getRoomParams().isIs_have_chat()){
                                SToast.longToast(UsersActivity.this, "当前会控模式下，<聊天>功能不可用，请联系管理员修改！");
                                return false;
                            }
                            Intent intent = new Intent(UsersActivity.this, ChatActivity.class);
                            intent.putExtra("receiveUserId", user.getUserId());
                            startActivity(intent);
                        } else if (function == N2MDialog.UserFunction.HANDS_DOWN_BY_HOST) {
                            // 主持人放下该成员的手
                            meeting.handDownByHost(user.getUserId());
                        } else if (function == N2MDialog.UserFunction.HANDS_DOWN) {
                            // 放下手
                            meeting.handDownByMySelf();
                        }else if (function == N2MDialog.UserFunction.HANDS_UP){
                            // 举起手
                            meeting.handUpByMySelf();
                        }
                        // Every path through this callback returns false, including the early
                        // return in the chat branch.
                        return false;
                    }
                });
    }

    /**
     * 初始化成员列表
     */
    private void initUserList(){
        // 初始化用户列表时的部分属性数据
        users.clear();
        // users was just cleared so paging restarts from the first page; onLineUsers gathers the
        // members that pass the agent filter.
        List<User> onLineUsers = new ArrayList<>();
        // 从SDK中获取当前房间内所有成员的总人数
        int count = mUserManager.getParticipantsCount();
        // 从SDK中获取所有成员信息，这里的是在线成员对象集合
        List<User> aRoomUser = mUserManager.getParticipants(0, count);
        // All participants are fetched in one request, from offset 0 for the full count, and null
        // entries are skipped.
        int every_pager = aRoomUser.size();
        for (int i = 0; i < every_pager; i++) {
            if (aRoomUser.get(i) != null) {
                String userAgent = aRoomUser.get(i).getUserAgent();
                if(!(userAgent.equals(USER_AGENT_AVD_MEDIA_MIXER) || userAgent.equals(USER_AGENT_AVD_MEDIA_MIXER_ADMIN) || userAgent.equals(USER_AGENT_AVD_THROWING_SCREEN_ANONYM))){
                    onLineUsers.add(aRoomUser.get(i));
                }
            }
        }
        // index must be reset before add2users so the first page starts at element 0.
        index = 0;
        sortedUsers.clear();
        // 将得到的在线成员进行排序，举手的成员排在前面
        sortedUsers.addAll(sortUsers(onLineUsers));
        // 添加自己到列表中
        sortedUsers.add(0, mUserManager.getSelfUser());
        // For a member who is not host, the last known host is moved to index 1, right after self
        // at index 0. Example: [self, A(hand up), host, B] becomes [self, A, B] after removal and
        // [self, host, A, B] after the insert.
        if(!meeting.IamTheHost()){
            sortedUsers.remove(mUserManager.getUser(N2MSetting.getInstance().getLastHost()));
            // If the removal left the list empty, the host goes to index 0; otherwise it is
            // inserted only when it exists and has a non-empty id.
            if(sortedUsers.size() == 0){
                sortedUsers.add(0, mUserManager.getUser(N2MSetting.getInstance().getLastHost()));
            }else{
                User user = mUserManager.getUser(N2MSetting.getInstance().getLastHost());
                if(user != null && !StringUtils.isEmpty(user.getUserId())){
                    sortedUsers.add(1, user);
                }
            }
        }

        add2users();

        tvTitle.setText(getResources().getString(R.string.tool_users) + "(" + sortedUsers.size() + ")");
    }

    // 每次向列表追加一页（20个）成员
    private void add2users(){
        // With nothing to show, neither index nor the adapter is touched.
        if(sortedUsers == null || sortedUsers.size() == 0){
            return;
        }
        // Page index covers positions index*20 to index*20+19. With 45 members the calls add 0–19,
        // 20–39, then 40–44; a fourth call adds nothing but still advances index and notifies.
        for(int i = index*20; i < (index+1)*20; i++){
            if(i < sortedUsers.size()) {
                users.add(sortedUsers.get(i));
            }
        }
        index++;
        usersAdapter.notifyDataSetChanged();
    }

    /**
     * sortedUsers holds the whole filtered and ordered list, and index is the number of the next
     * page add2users will append.
     */
    List<User> sortedUsers = new ArrayList<>();
    int index = 0;

    /**
     * 对成员列表进行排序
     */
    public List<User> sortUsers(List<User> userList) {
        // 使用Collections.sort方法排序，
        Collections.sort(userList, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                // 根据扩展字段handup的值是否为空，判断该成员当前是否举起了手
                boolean isUser1Handup = isHandUp(meeting, user1.getUserId());
                boolean isUser2Handup = isHandUp(meeting, user2.getUserId());
                if (isUser1Handup && !isUser2Handup) {  // 举手的成员排在前面
                    return -1;
                } else if (!isUser1Handup && isUser2Handup) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // The list is sorted in place and the same object is returned.
        return userList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the room the list was never set up, so no listener is registered.
        if (meeting != null && meeting.mAudio != null && usersAdapter != null) {
            // 设置用户列表数据和会议状态接口监听
            meeting.setMeetUserListListener(this);
            // Listeners are set again on every resume, pointing meeting callbacks at this screen.
            meeting.setMeetStatusListener(this);

            // On TV the screen is forced to landscape unless it already is.
            if (N2MSetting.getInstance().getIsTV() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // 非主持人开启音频检测
            if (!meeting.IamTheHost()) {
                // A member who is not host starts audio-level monitoring here, and onPause stops
                // it; for the host this screen leaves monitoring alone.
                if (!meeting.mAudio.ismonitorAudioLevel()) {
                    meeting.mAudio.monitorAudioLevel();
                }
            }
        }
        // Set even when the list was never set up, so RxBus connection messages are handled only
        // while this screen is in front.
        isUsersActivityWorkOnTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike onResume, this does not check usersAdapter.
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
        // The reconnect wait dialog and the RxBus subscription are closed with the screen.
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onUserListUpdate() {
        Log.i(TAG, "onUserListUpdate: 用户列表更新1");
        initUserList();
    }

    @Override
    public void onHostUpdate(String newHostUserId) {
        initUserList();
        // 重新初始化底部工具栏
        initHostBottomTool();
    }

    @Override
    public void onShowUserAudioLevel(Map<String, Integer> audios) {
        // Audio levels replace the adapter's map and only redraw rows, without rebuilding the
        // member list.
        usersAdapter.setAudioActives(audios);
        usersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCameraOpenCloseNotify() {
        initUserList();
    }

    @Override
    public void onMicrophoneOpenCloseNotify() {
        initUserList();
    }

    @Override
    public void leaveMeet(int reason) {
        // The meeting is left first, whatever the reason.
        meeting.leaveOrClose(true);
        // Reason 804 clears the task and starts fresh at the TV start screen or the main screen;
        // any other reason returns to JoinMeetActivity, reusing an existing one through CLEAR_TOP
        // and SINGLE_TOP, and finishes this screen.
        if (reason == 804) {
            if (N2MSetting.getInstance().getIsTV()){
                startActivity(new Intent(UsersActivity.this, STBStartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }else {
                startActivity(new Intent(UsersActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        } else {
            Intent intent = new Intent(this, JoinMeetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void OnConnectionStatus(Room.ConnectionStatus connectionStatus) {
        // While reconnecting, a wait dialog with a 40000 ms timeout is shown unless one is already
        // up.
        if(Room.ConnectionStatus.connecting == connectionStatus){
            // 重连中
            if (!LoadingDialogUtil.isShowWaitDialog())
                LoadingDialogUtil.showWaitDialog(this, getResources().getString(R.string.reconnecting), 40000L);
        }else if(Room.ConnectionStatus.connected == connectionStatus){
            // 连接成功
            if (LoadingDialogUtil.isShowWaitDialog())
                LoadingDialogUtil.dismissDialog();
            SToast.shortToast(this, R.string.reconnect_success);
            // After reconnecting to the user's own meeting, message 1000 is posted for one second
            // later, and mHandler then takes back the host role.
            if(meeting.isMyMeeting()){
                mHandler.sendEmptyMessageDelayed(1000, 1000);
            }
        }else if(Room.ConnectionStatus.connectFailed == connectionStatus){
            // 连接失败，重回 加入会议 界面
            if (LoadingDialogUtil.isShowWaitDialog())
                LoadingDialogUtil.dismissDialog();
            SToast.shortToast(this, R.string.reconnect_failed);
            meeting.leaveOrClose(true);
            Intent intent = new Intent(this, JoinMeetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 接收者注册，在这里处理各消息
     */
    private void RxBusMesHandlerInit() {
        // The subscription is kept in disposable so onDestroy can dispose it; connection messages
        // get the same handling as OnConnectionStatus.
        disposable = RxBus.getInstance().toObservable(RxBusMsgObj.class).subscribe(new Consumer<RxBusMsgObj>() {
            @Override
            public void accept(RxBusMsgObj receiveObj) throws Exception {
                switch (receiveObj.getMsgTag()) {
                    case Meeting_OnConnectionStatus: {  // 连接状态
                        // Checked at delivery time, so messages that arrive while another screen
                        // is in front are dropped.
                        if (!isUsersActivityWorkOnTop){
                            // 当前不在最上层时，不响应该消息
                            return;
                        }
                        Object object = receiveObj.getMsgBody();
                        // Bodies of any other type are ignored.
                        if (object instanceof Room.ConnectionStatus) {
                            Room.ConnectionStatus connectionStatus = (Room.ConnectionStatus) object;
                            if(Room.ConnectionStatus.connecting == connectionStatus){
                                // 重连中
                                if (!LoadingDialogUtil.isShowWaitDialog())
                                    LoadingDialogUtil.showWaitDialog(UsersActivity.this, getResources().getString(R.string.reconnecting), 40000L);
                            }else if(Room.ConnectionStatus.connected == connectionStatus){
                                // 连接成功
                                if (LoadingDialogUtil.isShowWaitDialog())
                                    LoadingDialogUtil.dismissDialog();
                                SToast.shortToast(UsersActivity.this, R.string.reconnect_success);
                                if(meeting.isMyMeeting()){
                                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                                }
                            }else if(Room.ConnectionStatus.connectFailed == connectionStatus){
                                // 连接失败，重回 加入会议 界面
                                if (LoadingDialogUtil.isShowWaitDialog())
                                    LoadingDialogUtil.dismissDialog();
                                SToast.shortToast(UsersActivity.this, R.string.reconnect_failed);
                                meeting.leaveOrClose(true);
                                Intent intent = new Intent(UsersActivity.this, JoinMeetActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }break;
                    // Rebuilds the list and the host bar whenever another component posts this
                    // tag.
                    case UserActivity_updateUserListView: {  // 更新当前页面数据显示
                        initUserList();
                        // 重新初始化底部工具栏
                        initHostBottomTool();
                    }break;
                }
            }
        });
    }

    /**
     * 判断某个成员是否举起了手
     * @param meeting 当前会议
     * @param userId 成员ID
     */
    public static boolean isHandUp(Meeting meeting, String userId) {

        // Stays false when meeting, its user manager or the user is missing, or when user data is
        // not JSON or lacks "handup", since getString throws JSONException for a missing key.
        // {"handup":"1"} gives true, {"handup":""} gives false. The meeting's user manager is
        // used, not this screen's.
        boolean isHandup = false;

        if (meeting != null && meeting.mUserManager != null){
            User user = meeting.mUserManager.getUser(userId);
            if (user == null) {
                return false;
            }
            String userDataStr = user.getUserData();
            try {
                JSONObject userDataJson = new JSONObject(userDataStr);
                String handupJson = userDataJson.getString("handup");
                isHandup = StringUtils.isNotEmpty(handupJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isHandup;
    }

    /**
     * Created with the screen, on the thread that builds it; only message 1000 is handled.
     */
    private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000) {
            // 重连成功后，自己的会议则重新设置自己为主持人
            Log.i(TAG, "onUserListUpdate: 用户列表更新2");
            // Writes the user's own key id as host to the room app data and the local last-host
            // setting, restarts audio monitoring if stopped, and tells meeting to refresh its
            // view.
            meeting.room.updateAppData(AppDataUtil.MEETING_HOST,
                    N2MSetting.getInstance().getKeyUserId());
            N2MSetting.getInstance().setLastHost(N2MSetting.getInstance().getKeyUserId());
            if (!meeting.mAudio.ismonitorAudioLevel()) {
                meeting.mAudio.monitorAudioLevel();
            }
            SToast.shortToast(UsersActivity.this, R.string.tip_you_host);
            meeting.updateView();
        }
    }

};

    @Override
    public void onLoad() {
        add2users();
        lvUsers.loadComplete();
    }
}
