/*
 * Tests chat inside a meeting from both ends. An InMeeting peer sends through MChat, and the test
 * reads the unread counter, the tip bar and the chat rows. It also checks what the peer receives
 * when the app's send button is used. The last test applies the MyMessages display rules directly
 * to a hand-built history.
 */
package cn.velvanex.meeting.meeting;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.priladex.avd.MChat;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.chats.ChatActivity;
import cn.velvanex.meeting.meeting.chats.MyMessages;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest extends InMeeting {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Renders row i through the adapter with no view to reuse. The sender prefix appears only when
     * the row shows its name, so a follow-up from the same sender reads as bare text.
     */
    private String line(int i) {
        ListView lv = view(R.id.lv_chat);
        View v = lv.getAdapter().getView(i, null, lv);
        TextView name = v.findViewById(R.id.tv_name);
        return (name.getVisibility() == View.VISIBLE ? name.getText() + ": " : "") + ((TextView) v.findViewById(R.id.tv_content)).getText();
    }

    private void send(String t) {
        ((EditText) view(R.id.et_msg)).setText(t);
        press(R.id.btn_send);
    }

    private String last(List<String> l) {
        return l.get(l.size() - 1);
    }

    @Test
    public void publicAndPrivateMessagesWithUnreadCount() {
        join();
        Peer p = peer("u2", "乙");
        MChat chat = MChat.getChat(p.room);
        chat.sendPublicMessage("大家好");
        host.run(300);
        assertEquals("1", text(R.id.tv_msg_count));
        assertEquals(View.VISIBLE, view(R.id.ll_msg_tip).getVisibility());
        press(R.id.ll_msg_tip);
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals("发送给：所有人", text(R.id.tv_title));
        // Opening the chat resets the saved unread count to 0.
        assertEquals(0, N2MSetting.getInstance().getMsgCount());
        assertEquals("乙: 大家好", line(0));
        send("你好");
        assertEquals("张伟: 你好", last(p.got));
        assertEquals("我: 你好", line(1));
        send("在吗");
        // A second own message in a row shows no name.
        assertEquals("在吗", line(2));
        chat.sendPublicMessage("收到");
        host.run(300);
        assertEquals("乙: 收到", line(3));
        host.top().onBackPressed();
        host.run(300);
        assertEquals(View.GONE, view(R.id.tv_msg_count).getVisibility());

        // A private message to 10001 makes the chat open addressed to its sender rather than to
        // everyone.
        chat.sendPrivateMessage("悄悄话", "10001");
        host.run(300);
        assertEquals(View.VISIBLE, view(R.id.tv_private).getVisibility());
        press(R.id.ll_msg_tip);
        assertEquals("发送给：乙", text(R.id.tv_title));
        send("好的");
        assertEquals("张伟 私聊: 好的", last(p.got));
    }

    @Test
    public void drivingModeHidesTipButCountsUpTo99Plus() {
        join();
        Peer p = peer("u2", "乙");
        // Page 0 is the driving page: there the tip bar stays hidden while the count still grows.
        MeetingActivity.viewPager.setCurrentItem(0);
        host.run(300);
        for (int i = 0; i < 100; i++) {
            MChat.getChat(p.room).sendPublicMessage("消息" + i);
        }
        host.run(300);
        assertEquals(View.GONE, view(R.id.ll_msg_tip).getVisibility());
        // With 100 messages the count is capped at 99+.
        assertEquals("99+", text(R.id.tv_msg_count));
    }

    /**
     * Builds a message the way a chat list would: the name and time flags come from the history so
     * far. A message that hides its time carries the last shown time forward, so the gap is always
     * measured from the last time shown.
     */
    private static MyMessages msg(boolean received, String from, String time, List<MyMessages> h) {
        MyMessages m = new MyMessages(true, received, from, from, "", time);
        m.setShowName(MyMessages.isShowName(h, m));
        m.setShowTime(MyMessages.isShowTime(h, m));
        m.setLastTimeStr(m.isTimeShown() ? time : h.get(h.size() - 1).getLastTimeStr());
        h.add(m);
        return m;
    }

    @Test
    public void nameShowsOnNewSenderAndTimeAfterFiveMinutes() {
        List<MyMessages> h = new ArrayList<>();
        // The first message at 10:00 shows both. The same sender at 10:04 shows neither. A sent
        // message at 10:05:00, exactly 5 min after the shown time, shows its name but not the
        // time. A new sender at 10:05:01 shows both.
        MyMessages m = msg(true, "u2", "2024-05-01 10:00:00", h);
        assertTrue(m.isNameShown() && m.isTimeShown());
        m = msg(true, "u2", "2024-05-01 10:04:00", h);
        assertFalse(m.isNameShown() || m.isTimeShown());
        m = msg(false, "u2", "2024-05-01 10:05:00", h);
        assertTrue(m.isNameShown());
        assertFalse(m.isTimeShown());
        m = msg(true, "u3", "2024-05-01 10:05:01", h);
        assertTrue(m.isNameShown() && m.isTimeShown());
    }
}
