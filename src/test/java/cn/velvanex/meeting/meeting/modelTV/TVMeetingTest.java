/*
 * Robolectric tests of the TV meeting screen on a landscape mdpi display, driven by remote key
 * events sent through the window. Tests log in through the TV start screen, join a room by id or
 * by invite, and add other participants as Room peers. They then move focus with MENU and D-pad
 * keys and check the focused view id, the fragment shown in ll_fragment, the meeting state and the
 * toasts. ServerRule supplies the server and its invite queue. Every Room in peers and the start
 * activity are torn down after each test so no participant carries over.
 */
package cn.velvanex.meeting.meeting.modelTV;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;

import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.chats.ChatActivity;
import cn.velvanex.meeting.meeting.users.UsersActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.TvStartTest;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.view.T3VideoView;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.MChat;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TVMeetingTest {
    /**
     * Room id typed into the TV start screen by most tests; peers join the same id so they meet
     * the TV.
     */
    private static final String OWN_ROOM = "8001000002";
    @Rule
    public final ServerRule server = new ServerRule();
    private final AppHost host = new AppHost();
    /**
     * Every peer Room is recorded here so tearDown can make it leave even when an assertion fails
     * midway.
     */
    private final List<Room> peers = new ArrayList<>();
    /**
     * Set only by startTv; stays null in tests that build activities directly, which is why
     * tearDown checks it.
     */
    private Activity start;

    @Before
    public void setUp() {
        // A TV driven by a remote is not in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Saved credentials that the TV start screen logs in with, so startTv reaches the join
        // screen without a login dialog.
        N2MSetting.getInstance().setUserEmail("lina@example.com");
        N2MSetting.getInstance().setUserPsd("ln123456");
    }

    @After
    public void tearDown() {
        // Leaves each peer, then finishes the start activity, then runs the host so those
        // departures are processed before the next test.
        for (Room p : peers) {
            p.leave(0);
        }
        if (start != null) {
            start.finish();
        }
        host.run(100);
    }

    /** The TV start with the saved account logged in and the update prompt put aside. */
    private Activity startTv() {
        // Dismissing the latest dialog with tv_cancel only works if the update prompt is the
        // newest dialog when start returns.
        start = TvStartTest.startTv(host);
        dialogClick(R.id.tv_cancel);
        return start;
    }

    private TVMeetingActivity join(String roomId) {
        ((EditText) start.findViewById(R.id.et_roomid)).setText(roomId);
        host.click(start.findViewById(R.id.tv_join));
        return (TVMeetingActivity) host.runUntil(TVMeetingActivity.class, 8000);
    }

    private Room peer(String roomId, String id, String name) {
        // A separate client joining roomId as User(id, name), with a run of 300 so the TV sees the
        // join before the caller continues.
        Room p = Room.peer(roomId);
        p.join(new User(id, name, ""), "", null);
        peers.add(p);
        host.run(300);
        return p;
    }

    /** A remote key, delivered through the window as the system does, so focus moves. */
    private void key(int code) {
        Activity a = host.top();
        View decor = a.getWindow().getDecorView();
        // Without window focus the view root does not give the key to the focused view, so focus
        // is granted through the shadow first.
        if (!a.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
        }
        // Both DOWN and UP are sent because Android views fire a click for DPAD_CENTER on the up
        // event; a lone DOWN would move nothing and click nothing.
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        host.run(200);
    }

    private void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    private int focused() {
        // Throws NullPointerException if nothing in the top window has focus, which fails the test
        // at that point.
        return host.top().getWindow().getDecorView().findFocus().getId();
    }

    /** rl_small_views when a small view of the speaker strip has focus, else the focused view's id. */
    private int smallViewsOrFocused() {
        View v = host.top().getWindow().getDecorView().findFocus();
        // Any child of rl_small_views counts as the strip, so assertions do not depend on which
        // speaker view holds focus.
        return ((View) v.getParent()).getId() == R.id.rl_small_views ? R.id.rl_small_views : v.getId();
    }

    private void dialogClick(int id) {
        // Clicks in whichever dialog Robolectric saw last, so the dialog being answered must be
        // the newest one.
        host.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    private void back() {
        host.top().onBackPressed();
        host.run(300);
    }

    private void leave(TVMeetingActivity tv) {
        host.click(tv.findViewById(R.id.tv_leave));
        dialogClick(R.id.tv_leave);
    }

    /**
     * A USB device with one configuration holding a single audio-class interface with no
     * endpoints; name is the device path and product the label shown in the picker. Its serial
     * reader always answers "1".
     */
    private static UsbDevice usbAudio(String name, String product) {
        UsbConfiguration c = new UsbConfiguration(1, "", 0, 0);
        UsbInterface audio = new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_AUDIO, 0, 0);
        audio.setEndpoints(new Parcelable[0]);
        c.setInterfaces(new Parcelable[]{audio});
        return new UsbDevice.Builder(name, 1, 2, 0, 0, 0, "", product, "1.0", new UsbConfiguration[]{c}, "1",
                true, true, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String pkg) {
                        return "1";
                    }
                });
    }

    private Fragment shown(TVMeetingActivity tv) {
        // The fragment in ll_fragment tells which layout is active: SpeakerTVFragment or
        // GalleryTVFragment.
        return tv.getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
    }

    /** With no room there is no audio or video: the screen builds no views and must still resume. */
    @Test
    public void aMeetingScreenWithoutARoomResumes() {
        // There is no assertion: setup() drives create, start and resume, and the test fails only
        // if one of them throws.
        Robolectric.buildActivity(TVMeetingActivity.class).setup();
    }

    /** The pager detaches a gallery page two pages away and attaches it again on the way back. */
    @Test
    public void aGalleryPageBuildsItsViewsAgainAndARestoredPageIgnoresVisibility() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Page 0 with four video views; commitNow makes each add, detach and attach run at once,
        // so the size check sees the re-attached page.
        GalleryTVItemFragment page = new GalleryTVItemFragment(0, Meeting.getInstance(), 4, new Handler(Looper.getMainLooper()));
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        a.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // Exactly 4 after re-attachment: building the views again replaces the list rather than
        // adding to the first build's views.
        assertEquals(4, page.t3VideoViewList.size());
        // as the system makes it again after the activity was recreated
        new GalleryTVItemFragment().setUserVisibleHint(true);
    }

    @Test
    public void tvJoinsByIdAndTheRemoteMovesThroughLayoutsAndLeaves() {
        startTv();
        TVMeetingActivity tv = join(OWN_ROOM);
        // The joined room id is shown on the TV screen.
        assertTrue(host.texts().contains(OWN_ROOM));
        assertTrue(shown(tv) instanceof SpeakerTVFragment);
        Room p = peer(OWN_ROOM, "u2", "乙");
        // The peer sees the TV as user 10002, the id later used to confirm the TV left.
        assertTrue(MUserManager.getUserManager(p).hasUser("10002"));
        // A published peer camera gives the strip a T3VideoView that the first MENU can focus.
        MVideo.getVideo(p).publishLocalCamera(MVideo.CameraType.front);
        host.run(300);

        // The first MENU focuses a video view and the second reaches ll_switch_mode; DPAD_CENTER
        // there switches layout and sets meeting.selectMode to match.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(host.top().getWindow().getDecorView().findFocus() instanceof T3VideoView);
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(R.id.ll_switch_mode, focused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(tv) instanceof GalleryTVFragment);
        assertEquals(Meeting.SelectMode.TVGalleryMode, tv.meeting.selectMode);
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(R.id.viewpager, focused());
        // From the viewpager, MENU goes back to the switch button, so CENTER returns to the
        // speaker layout.
        key(KeyEvent.KEYCODE_MENU);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(tv) instanceof SpeakerTVFragment);
        assertEquals(Meeting.SelectMode.TVSpeakerMode, tv.meeting.selectMode);

        // Five RIGHT moves from ll_switch_mode pass mic, camera, participants and chat to reach
        // ll_more.
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertEquals(R.id.ll_more, focused());
        // UP from the toolbar enters the speaker strip and UP again reaches tv_leave; DOWN from
        // leave returns to the strip, not the toolbar.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.rl_small_views, smallViewsOrFocused());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.tv_leave, focused());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.rl_small_views, smallViewsOrFocused());
        key(KeyEvent.KEYCODE_DPAD_UP);
        // CENTER on tv_leave opens the leave dialog; confirming returns to the start screen, and
        // the peer no longer lists 10002.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        dialogClick(R.id.tv_leave);
        assertSame(start, host.top());
        assertFalse(MUserManager.getUserManager(p).hasUser("10002"));
    }

    @Test
    public void remoteToolsOpenMicCameraParticipantsAndChat() {
        startTv();
        TVMeetingActivity tv = join(OWN_ROOM);
        Room p = peer(OWN_ROOM, "u2", "乙");
        MChat.getChat(p).sendPublicMessage("你好");
        host.run(300);
        TextView badge = (TextView) tv.findViewById(R.id.tv_msg_count);
        // A public message from the peer sets the unread badge to 1 before the chat is opened.
        assertEquals("1", badge.getText().toString());
        // Mic and camera icons start closed, as the saved settings keep them off on join.
        assertEquals(R.drawable.img_close_microphone, shadowOf(tv.findViewById(R.id.iv_microphone).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.img_close_camera, shadowOf(tv.findViewById(R.id.iv_camera).getBackground()).getCreatedFromResId());
        // Two MENU presses land on ll_switch_mode, so the toolbar order is switch, mic, camera,
        // participants, chat: one RIGHT is the mic, three the participants, four the chat.
        keys(KeyEvent.KEYCODE_MENU, 2);
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.meeting.mAudio.isOpenMicrophone());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.meeting.mVideo.ispublishedLocalCamera());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof UsersActivity);
        assertTrue(host.texts().contains("乙"));
        // Coming back from the participants list keeps focus on its button, so one more RIGHT
        // reaches chat.
        back();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof ChatActivity);
        assertTrue(host.texts().contains("你好"));
        back();
        assertSame(tv, host.top());
        // Opening the chat counts the message as read, so the badge is hidden rather than showing
        // 0.
        assertEquals(View.GONE, badge.getVisibility());
        leave(tv);
    }

    @Test
    public void anInviteJoinsTheDeviceAsANonHostHeldByTheRoomsMuteAll() {
        startTv();
        // The owner sits in another room and sets host, mute-all and camera-forbid before the
        // invite, so the TV joins into a room that is already locked.
        Room owner = peer("8001000001", "10001", "张伟");
        owner.updateAppData(AppDataUtil.MEETING_HOST, "10001");
        owner.updateAppData(AppDataUtil.MEETING_MUTE_AUDIO_All, "true");
        owner.updateAppData(AppDataUtil.MEETING_FORBIDDEN_CAMERA_ALL, "true");
        // The queued invite for 20001 makes the TV join 8001000001 with no key press; the wait is
        // up to 8000.
        server.store().queueInvite("20001", "8001000001");
        TVMeetingActivity tv = (TVMeetingActivity) host.runUntil(TVMeetingActivity.class, 8000);
        // An invited TV uses the id device-id-20001, not the logged-in account's id.
        assertEquals("device-id-20001", tv.meeting.mUserManager.getSelfUserId());
        assertTrue(host.texts().contains("8001000001"));

        keys(KeyEvent.KEYCODE_MENU, 2);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The mic attempt is refused with a toast naming the host's mute-all, and the camera
        // attempt with one naming the video ban; both stay off.
        assertEquals("主持人已设置全体静音，无法打开麦克风", ShadowToast.getTextOfLatestToast());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("主持人已禁止全体视频", ShadowToast.getTextOfLatestToast());
        assertFalse(tv.meeting.mAudio.isOpenMicrophone());
        assertFalse(tv.meeting.mVideo.ispublishedLocalCamera());

        // The BACK key asks for confirmation instead of leaving; tv_sure leaves and returns to the
        // start screen, after which the owner no longer lists the device.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.texts().contains("确定离开会议吗？"));
        dialogClick(R.id.tv_sure);
        assertSame(start, host.top());
        assertFalse(MUserManager.getUserManager(owner).hasUser("device-id-20001"));
    }

    @Test
    public void remoteScrollsTheSpeakerStripPastItsFiveViews() {
        startTv();
        TVMeetingActivity tv = join(OWN_ROOM);
        // Five peers plus self make six views, more than the five the strip shows at once, so 用户5
        // starts off screen.
        for (int i = 1; i <= 5; i++) {
            peer(OWN_ROOM, "u" + i, "用户" + i);
        }
        assertFalse(host.texts().contains("用户5"));
        // One MENU focuses the strip; five RIGHT moves scroll it until 用户5 is shown, and five LEFT
        // moves scroll it back out.
        key(KeyEvent.KEYCODE_MENU);
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertTrue(host.texts().contains("用户5"));
        keys(KeyEvent.KEYCODE_DPAD_LEFT, 5);
        assertFalse(host.texts().contains("用户5"));
        key(KeyEvent.KEYCODE_MENU);
        leave(tv);
    }

    @Test
    public void theChosenUsbAudioIsTheOneTheMeetingUses() {
        UsbManager um = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Both devices are added with permission granted, so both appear in the picker.
        shadowOf(um).addOrUpdateUsbDevice(usbAudio("/dev/bus/usb/001/002", "音箱甲"), true);
        shadowOf(um).addOrUpdateUsbDevice(usbAudio("/dev/bus/usb/001/003", "音箱乙"), true);
        startTv();
        // ll_usb is shown only because USB audio devices are present at start.
        assertTrue(start.findViewById(R.id.ll_usb).isShown());
        // saved as off, so the switches show off
        assertEquals(R.drawable.stb_switch_close, shadowOf(start.findViewById(R.id.iv_meet_set_mic).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.stb_switch_close, shadowOf(start.findViewById(R.id.iv_meet_set_camera).getBackground()).getCreatedFromResId());
        host.click(start.findViewById(R.id.iv_usb_speaker));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_room_id_list);
        assertEquals(2, list.getCount());
        // The item object at position 1 is the one the meeting must use: MAudio holds that same
        // instance both after the pick and after joining.
        Object chosen = list.getItemAtPosition(1);
        shadowOf(list).performItemClick(1);
        assertSame(chosen, MAudio.getAudioUsbDevice());
        TVMeetingActivity tv = join(OWN_ROOM);
        assertSame(chosen, MAudio.getAudioUsbDevice());
        // Picking a USB speaker leaves the saved mic and camera settings off in the meeting.
        assertFalse(tv.meeting.mAudio.isOpenMicrophone());
        assertFalse(tv.meeting.mVideo.ispublishedLocalCamera());
        leave(tv);
    }

    @Test
    public void cpuMonitorAndTimeSettingsReachTheTvScreen() {
        // Both settings are written before the start screen and meeting exist, so the TV screen
        // reads them when it is built.
        N2MSetting.getInstance().setShowCpuMonitor(true);
        N2MSetting.getInstance().setShowTime(false);
        startTv();
        TVMeetingActivity tv = join(OWN_ROOM);
        assertTrue(tv.findViewById(R.id.tv_CPU_MEM).isShown());
        // With show time off the time view stays empty rather than hidden.
        assertEquals("", ((TextView) tv.findViewById(R.id.tv_time)).getText().toString());
        leave(tv);
    }
}
