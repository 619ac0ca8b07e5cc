/*
 * Drives the app's join and create screens end to end through AppHost, logging in with saved
 * accounts. A test counts as in a room only when a peer joining the same room through Room.peer
 * sees the expected user id. The helpers login, join, password, leave, sms and copiedLink wrap tap
 * sequences the tests repeat, and assertInRoom waits for MeetingActivity and then asks seen. Some
 * tests point the server setting at ServerRule.deadUrl to force a network failure, then restore
 * server.url before retrying. tearDown closes any meeting still open, because Meeting is a single
 * shared instance.
 */
package cn.velvanex.meeting.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.priladex.avd.MUserManager;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;
import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.beans.PinnedSectionBean;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.GuideActivity;
import cn.velvanex.meeting.start.StartActivity;
import cn.velvanex.meeting.util.HttpsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join by id, start one's own meeting and invite, the invited-meetings list. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    /**
     * The tail the invitation link must end with after the room id when the owner's room has a
     * password; it is compared as text only.
     */
    private static final String PWD_1234 = "&pwd=81dc9bdb52d04dc20036dbd8313ed055";

    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Meeting is reached through getInstance. Without this, a room left open by a failed
        // assertion would still be joined when the next test starts.
        Meeting.getInstance().leaveOrClose(true);
    }

    @Test
    public void joinByIdWithAccount() {
        Activity a = login("zhangwei@example.com", "zw123456");
        host.click(a.findViewById(R.id.ll_join));
        a = host.top();
        EditText roomId = a.findViewById(R.id.et_roomid);
        // The field starts with the account's own room, the id the create screen shows as
        // 800-100-0001.
        assertEquals("8001000001", roomId.getText().toString());
        roomId.setText("8001000002");
        // the engine's token has run out: the app logs in again, restarts the engine and joins
        N2MSetting.getInstance().setLastGetTokenTime(0);
        host.click(a.findViewById(R.id.tv_join));
        // 10001 is the id the peer sees for this account in every test that logs in with it.
        assertInRoom("8001000002", "10001");
        // invited to 8001000002, not its owner
        assertFalse(Meeting.getInstance().isMyMeeting());
        assertFalse(Meeting.getInstance().IamTheHost());
        leave();

        // Cleared so that the history list, not the field, supplies the id below.
        roomId.setText("");
        host.click(a.findViewById(R.id.iv_more_roomid));
        ListView ids = host.screen().findViewById(R.id.lv_room_id_list);
        // After one join the id history holds exactly that room, and picking row 0 puts it back
        // into the field.
        assertEquals(1, ids.getCount());
        ids.performItemClick(null, 0, 0);
        assertEquals("8001000002", roomId.getText().toString());
    }

    @Test
    public void startOwnMeetingAndInvite() {
        Activity a = login("zhangwei@example.com", "zw123456");
        host.click(a.findViewById(R.id.ll_create));
        a = host.top();
        // The create screen groups the id as 3-3-4 digits, while the id used to join the room has
        // no dashes.
        assertEquals("800-100-0001", ((TextView) a.findViewById(R.id.tv_meet_id)).getText().toString());
        // Both invitation channels must carry the same join link for the room.
        assertTrue(sms(a).contains("/j?id=8001000001"));
        assertTrue(copiedLink(a).contains("/j?id=8001000001"));
        host.click(a.findViewById(R.id.tv_create));
        assertInRoom("8001000001", "10001");
        leave();
    }

    /** With the engine's token run out, starting one's own meeting logs in again and joins. */
    @Test
    public void startOwnMeetingWithExpiredToken() throws Exception {
        Activity a = login("zhangwei@example.com", "zw123456");
        host.click(a.findViewById(R.id.ll_create));
        a = host.top();
        N2MSetting.getInstance().setLastGetTokenTime(0);
        // the login finds no server
        N2MSetting.getInstance().setBaseUrl(ServerRule.deadUrl());
        host.click(a.findViewById(R.id.tv_create));
        // The failed re-login ends in a toast instead of opening the meeting screen. The second
        // tap, after the URL is restored, must succeed with no other reset.
        assertEquals(a.getString(R.string.net_error_join_meet), ShadowToast.getTextOfLatestToast());
        N2MSetting.getInstance().setBaseUrl(server.url);
        host.click(a.findViewById(R.id.tv_create));
        assertInRoom("8001000001", "10001");
        leave();
    }

    /** The join screen recreated (after a rotation) shows one join form. */
    @Test
    public void joinScreenRecreated() {
        // setup runs create through resume; recreate destroys and rebuilds the activity the way a
        // configuration change does, restoring saved fragments.
        Activity a = Robolectric.buildActivity(JoinMeetActivity.class).setup().recreate().get();
        // A count of two would mean the rebuilt activity added its join form on top of the
        // restored one.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_fragment)).getChildCount());
    }

    @Test
    public void invitedListAndJoinFromDetail() throws Exception {
        Activity a = login("lina@example.com", "ln123456");
        host.click(a.findViewById(R.id.ll_my_meeting));
        // The invited list loads from the server, so 500 ms of looper time pass before it is read.
        a = host.run(500);
        ListView list = a.findViewById(R.id.lv_invited_list);
        assertEquals(4, list.getCount());
        // Rows 0 and 2 carry type 1; rows 1 and 3 are the two meetings opened further down.
        assertEquals(1, ((PinnedSectionBean) list.getItemAtPosition(0)).getType());
        assertEquals(1, ((PinnedSectionBean) list.getItemAtPosition(2)).getType());
        String texts = host.texts();
        assertTrue(texts.contains("项目周会\n"));
        assertTrue(texts.contains("技术评审\n" + a.getString(R.string.my_create_meeting_str) + "\n"));
        assertTrue(texts.contains("会议ID:8001000001"));
        // a refresh changes the list's rows on the main thread only
        Object row = list.getItemAtPosition(1);
        a.findViewById(R.id.iv_refresh).performClick();
        // A real sleep lets the refresh's background work finish without running the main looper,
        // so the old row must still be there. Only host.run delivers the new rows.
        Thread.sleep(1000);
        assertSame(row, list.getItemAtPosition(1));
        host.run(300);
        assertNotSame(row, list.getItemAtPosition(1));
        assertEquals(4, list.getCount());

        // Row 3 is lina's own meeting, so its button reads start_meeting and she joins 8001000002
        // as 10002.
        list.performItemClick(null, 3, 3);
        a = host.run(300);
        assertEquals(a.getString(R.string.start_meeting), ((TextView) a.findViewById(R.id.tv_join)).getText().toString());
        host.click(a.findViewById(R.id.tv_join));
        assertInRoom("8001000002", "10002");
        leave();
        // Finishing the detail screen returns to the list, whose rows are clicked next.
        a.finish();
        host.run(300);

        // an invitee joins a meeting with a room password from its detail screen
        list.performItemClick(null, 1, 1);
        a = host.run(300);
        assertTrue(host.texts().contains("项目周会\n"));
        assertTrue(host.texts().contains("1小时30分钟\n"));
        host.click(a.findViewById(R.id.tv_join));
        // the password check finds no server
        N2MSetting.getInstance().setBaseUrl(ServerRule.deadUrl());
        // The dead URL is set after the join tap and before the password is sent, so only the
        // password check fails, with net_error.
        password("1234");
        assertEquals(a.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        N2MSetting.getInstance().setBaseUrl(server.url);
        host.click(a.findViewById(R.id.tv_join));
        password("1234");
        assertInRoom("8001000001", "10002");
        leave();
    }

    /** A guest is turned away for an empty or unknown id, a locked room and a wrong password, then let in. */
    @Test
    public void guestRefusedThenLetIn() {
        // Locks 8001000002 on the server with its owner's session before the app starts, so the
        // guest meets the lock.
        HttpsUtil.setRoomLock(HttpsUtil.login("lina@example.com", "ln123456").getSession_id(), "8001000002", true);
        host.start(StartActivity.class);
        // With no account saved, the start screen moves on to the guide by itself; up to 8 s are
        // allowed.
        Activity guide = host.runUntil(GuideActivity.class, 8000);
        host.click(guide.findViewById(R.id.tv_join));
        Activity a = host.top();
        ((EditText) a.findViewById(R.id.et_username)).setText("访客");

        // '--' is refused as an empty id. This fits with dashes being dropped from the id, as
        // 800-100-0001 below joins room 8001000001.
        join(a, "--", null);
        assertEquals(a.getString(R.string.meet_id_null), ShadowToast.getTextOfLatestToast());
        join(a, "9999999999", null);
        assertEquals(a.getString(R.string.meetid_error), ShadowToast.getTextOfLatestToast());
        join(a, "8001000002", null);
        assertEquals(a.getString(R.string.tip_room_lock), ShadowToast.getTextOfLatestToast());
        join(a, "8001000001", "4321");
        assertEquals(a.getString(R.string.meet_psd_err), ShadowToast.getTextOfLatestToast());
        // An unknown id, a locked room and a wrong password each give their own toast, and the
        // join screen stays on top.
        assertTrue(host.top() instanceof JoinMeetActivity);

        join(a, "800-100-0001", "1234");
        // The guest is seen in the room under an id the app assigns, which starts with guest-.
        String guestId = N2MSetting.getInstance().getKeyUserId();
        assertTrue(guestId.startsWith("guest-"));
        assertInRoom("8001000001", guestId);
        leave();

        // a login after the meeting does not take the user back into it
        a.finish();
        host.click(guide.findViewById(R.id.tv_login));
        View dialog = host.screen();
        ((EditText) dialog.findViewById(R.id.et_user_email)).setText("lina@example.com");
        ((EditText) dialog.findViewById(R.id.et_user_psd)).setText("ln123456");
        host.click(dialog.findViewById(R.id.tv_login));
        // The login leads to MainActivity within 3 s. The extra second gives any automatic rejoin
        // time to happen before the peer looks.
        assertTrue(host.runUntil(MainActivity.class, 3000) instanceof MainActivity);
        host.run(1000);
        assertFalse(seen("8001000001", "10002"));
    }

    /** After a meeting the engine is restarted: each screen then joins its own room. */
    @Test
    public void joinsAfterAnEarlierMeeting() {
        Activity main = login("zhangwei@example.com", "zw123456");
        host.click(main.findViewById(R.id.ll_join));
        Activity a = host.top();
        // Joining by id first and then creating checks that the second meeting opens the own room
        // and not the one just left.
        join(a, "8001000002", null);
        assertInRoom("8001000002", "10001");
        leave();
        a.finish();
        host.run(300);

        host.click(main.findViewById(R.id.ll_create));
        a = host.top();
        host.click(a.findViewById(R.id.tv_create));
        assertInRoom("8001000001", "10001");
        leave();
        // the owner's room password goes into the invitation as MD5
        assertTrue(link(sms(a)).endsWith("/j?id=8001000001" + PWD_1234));
        assertTrue(link(copiedLink(a)).endsWith("/j?id=8001000001" + PWD_1234));
    }

    private Activity login(String email, String password) {
        // ServerRule.loggedIn saves the account and returns the screen reached; every caller here
        // needs the main screen.
        Activity a = ServerRule.loggedIn(host, email, password);
        assertTrue(a instanceof MainActivity);
        return a;
    }

    /** Types the id on the join screen and taps join; answers the password dialog if given. */
    private void join(Activity a, String roomId, String password) {
        ((EditText) a.findViewById(R.id.et_roomid)).setText(roomId);
        host.click(a.findViewById(R.id.tv_join));
        // Without a password there is no dialog to answer, so it only runs the looper for 700 ms
        // for the join and any toast.
        if (password != null) {
            password(password);
        } else {
            host.run(700);
        }
    }

    /** Answers the room password dialog once it shows. */
    private void password(String password) {
        View dialog = host.screen();
        // Polls up to 30 times at 100 ms, about 3 s, until the shown screen holds the password
        // field.
        for (int i = 0; i < 30 && dialog.findViewById(R.id.et_meet_pwd) == null; i++) {
            host.run(100);
            dialog = host.screen();
        }
        ((EditText) dialog.findViewById(R.id.et_meet_pwd)).setText(password);
        host.click(dialog.findViewById(R.id.tv_sure));
        // Gives the check and the join 700 ms before the caller reads toasts or the top screen.
        host.run(700);
    }

    /** The meeting screen is open on roomId and another participant of the room sees userId. */
    private void assertInRoom(String roomId, String userId) {
        // Waits up to 3 s for the meeting screen; its roomId extra must be the form without
        // dashes.
        Activity a = host.runUntil(MeetingActivity.class, 3000);
        assertTrue(a instanceof MeetingActivity);
        assertEquals(roomId, a.getIntent().getStringExtra("roomId"));
        assertTrue(seen(roomId, userId));
    }

    /** Whether another participant joining roomId sees userId there. */
    private boolean seen(String roomId, String userId) {
        // The peer joins as user peer and leaves right afterwards, so it never lingers for later
        // checks; 100 ms lets the room's user list arrive.
        Room peer = Room.peer(roomId);
        peer.join(new User("peer", "乙", ""), "", null);
        host.run(100);
        boolean seen = MUserManager.getUserManager(peer).hasUser(userId);
        peer.leave(0);
        return seen;
    }

    /** Leaves as MeetingActivity's leave dialog does. */
    private void leave() {
        // Passes the same true as tearDown; the top screen is then finished by hand and the looper
        // run, so it is gone before the next step.
        Meeting.getInstance().leaveOrClose(true);
        host.top().finish();
        host.run(300);
    }

    private String sms(Activity a) {
        host.click(a.findViewById(R.id.tv_invitation));
        host.screen().findViewById(R.id.ll_send_msg).performClick();
        // getNextStartedActivity takes the oldest recorded start off the queue, so each call reads
        // a fresh intent.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        return sms.getStringExtra("sms_body");
    }

    /** The link in the invitation text, as a messaging app finds it: from http up to the next space. */
    private static String link(String text) {
        return text.substring(text.indexOf("http")).split("\\s")[0];
    }

    private String copiedLink(Activity a) {
        host.click(a.findViewById(R.id.tv_invitation));
        host.click(host.screen().findViewById(R.id.ll_send_url));
        // Reads the link that the ll_send_url tap put on the clipboard.
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }
}
