/*
 * Checks the phone meeting screen both from inside and from a peer: video views, microphone and
 * camera buttons, pages, host controls, sharing and leaving. Each test starts with InMeeting.join,
 * adds a peer and drives the app through press and tap. It then reads the app's views and the
 * peer's copy of user 10001. Room parameters set on the server before join decide which controls
 * appear.
 */
package cn.velvanex.meeting.meeting;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import cn.priladex.avd.MScreen;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.MWhiteboard;
import cn.priladex.avd.User;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.modelPhone.FragmentAdapter;
import cn.velvanex.meeting.meeting.modelPhone.GalleryModeFragment;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.Base64Utils;
import cn.velvanex.meeting.util.ForegroundCallbacks;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.NetWorkStateUtils;
import cn.velvanex.meeting.view.T3VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeetingScreenTest extends InMeeting {

    private String name(int id) {
        return ((T3VideoView) view(id)).tvUserName.getText().toString();
    }

    private void page(int i) {
        // viewPager is static on MeetingActivity, so this reaches the current screen's pager; 300
        // ms lets the page change settle.
        MeetingActivity.viewPager.setCurrentItem(i);
        host.run(300);
    }

    @Test
    public void meetingScreenShowsAndReachesTheOtherUser() {
        join();
        Peer p = peer("u2", "乙");
        MVideo.getVideo(p.room).publishLocalCamera(MVideo.CameraType.front);
        host.run(300);
        T3VideoView big = view(R.id.vv_big);
        // The big view shows the peer's camera, and its video id combines user id and source.
        assertEquals("u2_camera", big.getVideoId());
        assertEquals("乙", name(R.id.vv_big));

        User me = MUserManager.getUserManager(p.room).getUser("10001");
        // The own microphone and camera start off, and camera switching is hidden while the camera
        // is off.
        assertEquals(R.drawable.img_close_microphone, shadowOf(view(R.id.iv_microphone).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.img_close_camera, shadowOf(view(R.id.iv_camera).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.iv_switch_camera).getVisibility());
        press(R.id.ll_microphone);
        press(R.id.ll_camera);
        // Checked through the peer's copy of user 10001, so the change must have reached the room.
        assertTrue(me.getStatus().isAudioOn());
        assertTrue(me.getStatus().isVideoOn());
        press(R.id.iv_switch_camera);
        assertEquals(MVideo.CameraType.back, Meeting.getInstance().mVideo.getCurrentCameraType());
        press(R.id.iv_speaker);
        assertFalse(Meeting.getInstance().mAudio.isHandFree());

        page(2);
        // Page 2 is the gallery, where the own tile is marked as host and self.
        assertEquals(Meeting.SelectMode.GalleryMode, Meeting.getInstance().selectMode);
        assertEquals("张伟(主持人，我)", name(R.id.t3_videoview_mine));
        assertEquals("乙", name(R.id.t3_videoview_1));
        page(0);
        assertEquals("驾车模式", ((TextView) view(R.id.tv_tooltitle)).getText().toString());
        // Page 0 turns the microphone off, and moving to page 1 turns both audio and video back
        // on, as the peer sees.
        assertFalse(me.getStatus().isAudioOn());
        page(1);
        assertTrue(me.getStatus().isAudioOn());
        assertTrue(me.getStatus().isVideoOn());

        press(R.id.tv_leave);
        // Closing ends the meeting for everyone, so the peer records a leave with reason 810.
        tap(R.id.tv_close);
        tap(R.id.tv_sure);
        assertTrue(p.got.contains("leave 810"));
        assertNull(Meeting.getInstance().room);
        assertFalse(host.top() instanceof MeetingActivity);
        // the closed screen no longer hears phone calls
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
        // nor starts the background service when the app goes to the background later
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains services started earlier, so the check below sees only what the stop triggers.
        while (app.getNextStartedService() != null) {
        }
        // Simulates the app going to the background, with the screen under the meeting now on top.
        ForegroundCallbacks.get().onActivityStopped(host.top());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void galleryPageStaysWhenScreenIsRecreated() {
        join();
        Peer p = peer("u2", "乙");
        MVideo.getVideo(p.room).publishLocalCamera(MVideo.CameraType.front);
        page(2);
        host.recreate();
        // The page and gallery mode survive the rebuild, and the gallery fragment held by the
        // adapter shows the peer in its first slot.
        assertEquals(2, MeetingActivity.viewPager.getCurrentItem());
        assertEquals(Meeting.SelectMode.GalleryMode, Meeting.getInstance().selectMode);
        GalleryModeFragment g = (GalleryModeFragment) ((FragmentAdapter) MeetingActivity.viewPager.getAdapter()).getItem(2);
        assertEquals("乙", g.videoView1.tvUserName.getText().toString());
    }

    @Test
    public void ownerLocksRoomThenLeavesWithoutClosing() {
        join();
        Peer p = peer("u2", "乙");
        press(R.id.ll_more);
        tap(R.id.tv_is_lock);
        host.run(500);
        // The lock reaches the server's room parameters, and the peer receives meeting_lock=true
        // as app data.
        assertTrue(HttpsUtil.getRoomParams(ROOM).getData().isIs_lock());
        assertEquals(View.VISIBLE, view(R.id.iv_room_lock).getVisibility());
        assertTrue(p.got.contains("meeting_lock=true"));

        press(R.id.ll_more);
        // The menu now offers unlocking in place of locking.
        assertTrue(host.texts().contains("解锁会议"));
        tap(R.id.tv_is_lock);
        host.run(500);
        assertFalse(HttpsUtil.getRoomParams(ROOM).getData().isIs_lock());
        assertEquals(View.GONE, view(R.id.iv_room_lock).getVisibility());

        press(R.id.tv_leave);
        // The owner's leave option leaves without closing. The peer's manager then counts no
        // participants, and no reason-810 leave arrives.
        tap(R.id.tv_leave);
        assertNull(Meeting.getInstance().room);
        assertEquals(0, MUserManager.getUserManager(p.room).getParticipantsCount());
        assertFalse(p.got.contains("leave 810"));
    }

    @Test
    public void sharedBoardAndScreenShowOnSpeakerPage() {
        // Set before join so that the speaker page has the small self view used at the end.
        N2MSetting.getInstance().showSpeakModelSelfVideo(true);
        join();
        Peer p = peer("u2", "乙");
        MWhiteboard board = MWhiteboard.getWhiteboard(p.room);
        board.createLocalWhiteboard("乙", "", 0);
        host.run(300);
        assertEquals(View.VISIBLE, view(R.id.whiteboardView).getVisibility());
        // A shown board hides the top tool bar, and closing the board brings the bar back.
        assertEquals(View.GONE, view(R.id.rl_top_tool).getVisibility());
        board.closeLocalBoard();
        host.run(300);
        assertEquals(View.GONE, view(R.id.whiteboardView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_top_tool).getVisibility());

        press(R.id.ll_share);
        // The share menu toggles the app's own board, and the peer's whiteboard reports whether a
        // board is shared.
        tap(R.id.tv_whiteboard);
        assertEquals(View.VISIBLE, view(R.id.whiteboardView).getVisibility());
        assertTrue(board.hasWhiteboardShared());
        press(R.id.ll_share);
        tap(R.id.tv_whiteboard);
        assertFalse(board.hasWhiteboardShared());

        MScreen.getScreen(p.room).publishedScreens(MScreen.ScreenResolution.SCREEN_720P, 20, true);
        host.run(300);
        // A screen share takes over the big view, labelled with the sharer's name plus 的屏幕;
        // stopping it brings the camera back.
        assertEquals("u2_screen", ((T3VideoView) view(R.id.vv_big)).getVideoId());
        assertEquals("乙的屏幕", name(R.id.vv_big));
        MScreen.getScreen(p.room).unpublishedScreens();
        host.run(300);
        assertEquals("乙", name(R.id.vv_big));
        // with the share over, a tap on the small view swaps the two views again
        T3VideoView small = view(R.id.vv_small);
        // A down and an up at the same spot count as a tap, after which the small view holds the
        // peer.
        small.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        small.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("乙", small.getUser().getUserName());
    }

    @Test
    public void hostControlRoomSharesBoardOnSpeakerPage() {
        server.store().setRoomParam(ROOM, "room_type", 10);
        join();
        peer("u2", "乙");
        // With room_type 10 the pager has two pages, and sharing the board jumps to page 0.
        assertEquals(2, MeetingActivity.viewPager.getAdapter().getCount());
        press(R.id.ll_share);
        tap(R.id.tv_whiteboard);
        assertEquals(0, MeetingActivity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.whiteboardView).getVisibility());
    }

    @Test
    public void raisedHandAndVideoInfoShowForHost() {
        // network_status true makes the network icon show.
        server.store().setRoomParam(ROOM, "network_status", true);
        join();
        Peer p = peer("u2", "乙");
        // The hand-up flag in the peer's user data shows its name in the raised-hand row, and
        // clearing the data hides the row.
        MUserManager.getUserManager(p.room).updateSelfUserData("{\"handup\":true}");
        host.run(300);
        assertEquals(View.VISIBLE, view(R.id.ll_hand_up_user).getVisibility());
        assertEquals("乙", ((TextView) view(R.id.tv_hand_up_user)).getText().toString());
        MUserManager.getUserManager(p.room).updateSelfUserData("{}");
        host.run(300);
        assertEquals(View.GONE, view(R.id.ll_hand_up_user).getVisibility());

        assertEquals(View.VISIBLE, view(R.id.iv_network_state).getVisibility());
        press(R.id.ll_more);
        tap(R.id.tv_video_info);
        // 1.1 s lets the info refresh at least once; both rates read 0 in this run.
        host.run(1100);
        assertEquals("  0↑ 0↓", ((TextView) view(R.id.tv_network)).getText().toString());
        assertTrue(Meeting.getInstance().isShowVideoInfo());
    }

    @Test
    public void nonHostObeysMuteAllRaisesHandAndCanOnlyLeave() {
        join();
        Peer p = peer("u2", "乙");
        press(R.id.ll_microphone);
        press(R.id.ll_camera);
        // The peer makes itself host and sets mute-all and camera-off-all through app data, and
        // the app obeys.
        p.room.updateAppData("meeting_host", "u2");
        p.room.updateAppData("meeting_muteAudioAll", "true");
        p.room.updateAppData("meeting_forbiddenCameraAll", "true");
        host.run(300);
        assertFalse(Meeting.getInstance().IamTheHost());
        User me = MUserManager.getUserManager(p.room).getUser("10001");
        assertFalse(me.getStatus().isAudioOn());
        assertFalse(me.getStatus().isVideoOn());
        // While these bans hold, the buttons cannot turn audio or video back on.
        press(R.id.ll_microphone);
        press(R.id.ll_camera);
        assertFalse(me.getStatus().isAudioOn());
        assertFalse(me.getStatus().isVideoOn());
        press(R.id.ll_more);
        tap(R.id.tv_hand_up);
        assertEquals("{\"handup\":true}", me.getUserData());
        // A public command from the peer, Base64 encoded like other public data, clears the raised
        // hand.
        byte[] down = Base64Utils.encode("{\"cmd\":101}".getBytes()).getBytes();
        p.room.sendPublicData(down, down.length);
        host.run(300);
        assertEquals("{}", me.getUserData());

        press(R.id.tv_leave);
        // A non-host's leave only asks for confirmation, with no close option, and confirming
        // leaves without a reason-810 leave.
        assertTrue(host.texts().startsWith("确定离开会议吗？"));
        tap(R.id.tv_sure);
        assertNull(Meeting.getInstance().room);
        assertEquals(0, MUserManager.getUserManager(p.room).getParticipantsCount());
        assertFalse(p.got.contains("leave 810"));
    }

    @Test
    public void networkLevelFollowsLossBands() {
        // Losses 0, 6, 12, 18 and 24 give levels 5 down to 1, one level per step.
        NetWorkStateUtils u = new NetWorkStateUtils(null, null, null);
        int[] loss = {0, 6, 12, 18, 24};
        for (int i = 0; i < loss.length; i++) {
            assertEquals(5 - i, u.getLevel(loss[i]));
        }
    }
}
