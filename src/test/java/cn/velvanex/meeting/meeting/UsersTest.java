/*
 * Robolectric tests of the participants list opened from inside a meeting, with join, peer, press,
 * tap, view and host inherited from InMeeting. Each test joins first, adds peers whose Peer.got
 * records what that peer receives, and opens the list with ll_users. It then reads rows straight
 * from the adapter and asserts the row order and signs, which buttons the host sees, and the
 * messages those buttons send. Picking a row either opens an action panel (host) or goes straight
 * to chat (non-host).
 */
package cn.velvanex.meeting.meeting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cn.priladex.avd.MChat;
import cn.priladex.avd.MUserManager;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.chats.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsersTest extends InMeeting {

    /**
     * Builds the row from the adapter with no recycled view, so each call reflects the adapter's
     * current data even if the ListView has not laid that row out.
     */
    private View row(int i) {
        ListView lv = view(R.id.lv_users);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Text of the TextView with the given id inside row i; the cast throws if that id is not a
     * TextView.
     */
    private String row(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void pick(int i) {
        ListView lv = view(R.id.lv_users);
        // Passes i as both position and row id, then lets the host run 300 so the assertions that
        // follow see what the click started.
        lv.performItemClick(row(i), i, i);
        host.run(300);
    }

    @Test
    public void hostManagesTheOtherUserAndChatsWithOne() {
        // Self is row 0, signed as host and me; another user's row has an empty sign.
        join();
        Peer p = peer("u2", "乙");
        press(R.id.ll_users);
        assertEquals("参会者(2)", text(R.id.tv_title));
        assertEquals("张伟", row(0, R.id.tv_username));
        assertEquals("(主持人，我)", row(0, R.id.tv_user_sign));
        assertEquals("乙", row(1, R.id.tv_username));
        assertEquals("", row(1, R.id.tv_user_sign));

        press(R.id.tv_mute_audio);
        press(R.id.tv_not_mute_audio);
        press(R.id.tv_forbidden_camera);
        press(R.id.tv_all_hands_down);
        // p.got keeps press order: mute all, unmute all, forbid camera all as app-data updates,
        // then all hands down as a public command 101 from 10001 with empty content.
        assertEquals(Arrays.asList("meeting_muteAudioAll=true", "meeting_muteAudioAll=false",
                "meeting_forbiddenCameraAll=true", "public {\"cmd\":101,\"fromUserId\":\"10001\",\"content\":{}}"), p.got);
        // After forbidding cameras the same button shows the cancel label, so one view toggles
        // both ways.
        assertEquals("取消全体禁视", text(R.id.tv_forbidden_camera));

        peer("u3", "丙");
        assertEquals("参会者(3)", text(R.id.tv_title));
        // Row 1 is u2 because self stays at row 0; a host pick opens the action panel and tv_chat
        // opens the chat addressed to that user.
        pick(1);
        tap(R.id.tv_chat);
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals("u2", host.top().getIntent().getStringExtra("receiveUserId"));

        // 关掉聊天回到参会者页时来的消息，回到会议页仍计为未读
        host.top().onBackPressed();
        // The first back closes the chat into the participants list. The message arrives while
        // that list is on top, and the second back returns to the meeting page, whose badge must
        // count it.
        host.run(300);
        MChat.getChat(p.room).sendPublicMessage("在吗");
        host.run(300);
        host.top().onBackPressed();
        host.run(300);
        assertEquals("1", text(R.id.tv_msg_count));
    }

    @Test
    public void raisedHandsComeFirstAndHostLowersOne() {
        join();
        peer("u2", "乙");
        Peer p = peer("u3", "丙");
        // u3 raises its hand before the list opens, so the initial order already places it.
        MUserManager.getUserManager(p.room).updateSelfUserData("{\"handup\":true}");
        host.run(300);
        press(R.id.ll_users);
        // 丙 joined after 乙 yet sits at row 1, just after self, because a raised hand sorts ahead;
        // 乙 drops to row 2 with its hand icon GONE.
        assertEquals("丙", row(1, R.id.tv_username));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_hand_up).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.iv_hand_up).getVisibility());
        pick(1);
        tap(R.id.tv_hand_up);
        // Lowering the hand is a private command 100 from 10001 naming u3, and it must be the last
        // thing u3 received.
        assertEquals("private {\"cmd\":100,\"fromUserId\":\"10001\",\"content\":{\"userId\":\"u3\"}}",
                p.got.get(p.got.size() - 1));
    }

    @Test
    public void nonHostLosesHostToolsAndChatsOnPick() {
        join();
        peer("u3", "丙");
        Peer p = peer("u2", "乙");
        press(R.id.ll_users);
        // Host passes to u2 while the list is already open, so the list must react to the app-data
        // change, not only to being opened.
        p.room.updateAppData("meeting_host", "u2");
        host.run(300);
        for (int id : new int[]{R.id.tv_mute_audio, R.id.tv_not_mute_audio, R.id.tv_all_hands_down, R.id.tv_forbidden_camera}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // Self loses the host sign, and 乙 now comes right after self even though 丙 joined first,
        // so the host row ranks ahead of other users.
        assertEquals("(我)", row(0, R.id.tv_user_sign));
        assertEquals("乙", row(1, R.id.tv_username));
        assertEquals("(主持人)", row(1, R.id.tv_user_sign));
        // Row 2 is 丙 (u3); without host rights a pick opens the chat directly, with no tap on
        // tv_chat.
        pick(2);
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals("u3", host.top().getIntent().getStringExtra("receiveUserId"));
    }
}
