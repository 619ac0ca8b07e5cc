/*
 * Base for meeting tests. join() logs 张伟 in and opens his room through the app's own buttons.
 * peer() adds a second Room on the same room id, which records every event it receives as a
 * string. Tests drive the app with press on the top activity and tap on the latest dialog.
 * tearDown makes the peers leave first and then the app's meeting, so no room or member survives
 * into the next test.
 */
package cn.velvanex.meeting.meeting;

import android.Manifest;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.priladex.avd.MChat;
import cn.priladex.avd.Room;
import cn.priladex.avd.RoomInfo;
import cn.priladex.avd.User;
import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.util.Base64Utils;

import static org.robolectric.Shadows.shadowOf;

/** 张伟 (user 10001) in his own room, joined as a user does it; other users join through Room.peer. */
public abstract class InMeeting {
    /**
     * The room the create screen opens for this account.
     */
    static final String ROOM = "8001000001";
    @Rule
    public final ServerRule server = new ServerRule();
    final AppHost host = new AppHost();
    final List<Peer> peers = new ArrayList<>();
    /**
     * Set by join and null until then.
     */
    MeetingActivity a;

    @Before
    public void setUp() {
        // Granted up front so that opening the meeting does not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        for (Peer p : peers) {
            p.room.leave(0);
        }
        // Checked because a test may already have left, which sets room to null.
        if (Meeting.getInstance().room != null) {
            Meeting.getInstance().leaveOrClose(true);
        }
        // Lets the leave callbacks run before the next test.
        host.run(50);
    }

    /** Saved login, main screen, 主持会议, 开始会议. */
    void join() {
        host.click(ServerRule.loggedIn(host, "zhangwei@example.com", "zw123456").findViewById(R.id.ll_create));
        press(R.id.tv_create);
        a = (MeetingActivity) host.runUntil(MeetingActivity.class, 5000);
        // 1.2 s lets the meeting screen settle before tests read it.
        host.run(1200);
    }

    Peer peer(String id, String name) {
        Peer p = new Peer();
        // The listeners go on before join, so the peer records everything from its own arrival
        // onward.
        p.room.setListener(p);
        MChat.getChat(p.room).setListener(p);
        p.room.join(new User(id, name, ""), "", null);
        peers.add(p);
        // 300 ms lets the app see the new member before the caller checks the screen.
        host.run(300);
        return p;
    }

    <T extends View> T view(int id) {
        return host.top().findViewById(id);
    }

    void press(int id) {
        host.click(view(id));
    }

    /** Clicks a view of the shown dialog. */
    void tap(int id) {
        // Uses the latest dialog rather than the top activity, because the menus and confirmations
        // tapped here are dialogs.
        host.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** A second user in the room: records what reaches it. */
    static class Peer implements Room.Listener, MChat.Listener {
        final Room room = Room.peer(ROOM);
        /**
         * Entries look like "leave 810", "public <text>", "meeting_lock=true" or "张伟: 你好", and
         * tests match them as exact strings.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void onLeaveIndication(int reason, String fromId) {
            got.add("leave " + reason);
        }

        @Override
        public void onPublicData(byte[] data, int len, String fromId) {
            // The payload is Base64 text, decoded before it is recorded.
            got.add("public " + new String(Base64Utils.decode(new String(data))));
        }

        @Override
        public void onPrivateData(byte[] data, int len, String fromId) {
            got.add("private " + new String(Base64Utils.decode(new String(data))));
        }

        @Override
        public void onAppDataNotify(String key, String value) {
            got.add(key + "=" + value);
        }

        @Override
        public void onPublicMessage(MChat.Message m) {
            got.add(m.getFromName() + ": " + m.getMessage());
        }

        @Override
        public void onPrivateMessage(MChat.Message m) {
            got.add(m.getFromName() + " 私聊: " + m.getMessage());
        }

        @Override
        public void onConnectionStatus(Room.ConnectionStatus status) {
        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus status) {
        }

        @Override
        public void onOutgoingInviteStatusNotify(int code, String number, String name, int status, String reason) {
        }

        @Override
        public void onJoinResult(int result) {
        }
    }
}
