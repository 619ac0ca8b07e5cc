/*
 * Shows the meeting's chat history and sends new messages, either to everyone or to one member.
 * The history lives in Meeting.messages, which is shared with the meeting screen. ChatAdapter
 * reads that list directly, and send appends this device's own messages to it. The
 * MeetChatListener callbacks do not add anything themselves; they only refresh the view from that
 * list. onResume registers this screen as the listener and clears the unread count, so opening the
 * screen marks everything read.
 */
package cn.velvanex.meeting.meeting.chats;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.DateUtils;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.N2MDialog;

/**
 * 会议中的聊天界面：receiveUserId 为空时发给所有人，否则私聊该成员
 */
public class ChatActivity extends FragmentActivity implements Meeting.MeetChatListener {
    private Meeting meeting;
    /**
     * Null or empty means public chat; it is read once from the Intent extra in onCreate and both
     * the title and send test it the same way.
     */
    private String receiveUserId;
    private EditText etMsg;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        meeting = Meeting.getInstance();
        receiveUserId = getIntent().getStringExtra("receiveUserId");
        TextView tvTitle = findViewById(R.id.tv_title);
        // The title names the receiver through Meeting's user manager, or uses the everyone string
        // when public.
        tvTitle.setText(getString(R.string.chat_to, StringUtils.isEmpty(receiveUserId)
                ? getString(R.string.send2all) : meeting.mUserManager.getUserName(receiveUserId)));
        etMsg = findViewById(R.id.et_msg);
        adapter = new ChatAdapter();
        ListView lvChat = findViewById(R.id.lv_chat);
        lvChat.setAdapter(adapter);
        lvChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes Meeting.messages directly, matching what ChatAdapter shows at
                // that row.
                final String text = meeting.messages.get(position).getText();
                N2MDialog.copyMsgDialog(ChatActivity.this, new N2MDialog.MCallBack() {
                    @Override
                    public boolean OnCallBackBoolean(Boolean result) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The text-only ClipboardManager.setText replaces whatever the clipboard
                        // held before.
                        clipboardManager.setText(text);
                        return false;
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so after returning from another screen this activity gets
        // the chat callbacks again.
        meeting.setMeetChatListener(this);
        // Every message is visible now, so the unread count restarts at 0.
        N2MSetting.getInstance().setMsgCount(0);
        // Refreshes because Meeting.messages may have grown while another screen was in front.
        adapter.notifyDataSetChanged();
        // On TV the screen is held in landscape, and the request is made only when that
        // orientation is not already set.
        if (N2MSetting.getInstance().getIsTV() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void send() {
        // Trimmed first, so a message of only spaces is never sent and sent text has no leading or
        // trailing whitespace.
        String text = etMsg.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        // This is the same emptiness test as the title uses, so the label and the actual target
        // always agree.
        boolean isPublic = StringUtils.isEmpty(receiveUserId);
        if (isPublic) {
            meeting.mChat.sendPublicMessage(text);
        } else {
            meeting.mChat.sendPrivateMessage(text, receiveUserId);
        }
        // 自己发出的消息，与 Meeting.onPublicMessage 同样的显示规则
        List<MyMessages> messages = meeting.messages;
        // This builds the own message. isReceived false puts it on the right, fromId is empty, and
        // the name is the local "mine" string. The time comes from the device clock in
        // DateUtils.DATE_TIME, the pattern MyMessages.isShowTime parses.
        MyMessages myMessages = new MyMessages(isPublic, false, "", getString(R.string.chat_mine_str), text, DateUtils.getTodayDateTime());
        // Computed before the add, because isShowName and isShowTime compare with the last element
        // of messages; after the add they would compare the message with itself.
        myMessages.setShowName(MyMessages.isShowName(messages, myMessages));
        // When the time shows, this message becomes the new reference for the 5-minute gap;
        // otherwise it carries the previous reference forward. Example: a time shown at 10:00,
        // then messages at 10:03 and 10:06. 10:03 is 3 minutes after 10:00, so it is hidden and
        // keeps 10:00. 10:06 is 6 minutes after 10:00, so it shows.
        if (MyMessages.isShowTime(messages, myMessages)) {
            myMessages.setLastTimeStr(myMessages.getDateTimeStr());
            myMessages.setShowTime(true);
        } else {
            // This branch runs only when messages is non-empty, because isShowTime returns true
            // for an empty list.
            myMessages.setLastTimeStr(messages.get(messages.size() - 1).getLastTimeStr());
        }
        messages.add(myMessages);
        // The box is cleared only after a send; an empty attempt returned earlier and left the box
        // untouched.
        etMsg.setText("");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrivateMessageEvent(String formId, String formName, String message) {
        onMessage();
    }

    @Override
    public void onPublicMessageEvent(String formName, String message) {
        onMessage();
    }

    // 聊天页关闭后，会议页回来重新注册前，新消息仍计入未读
    private void onMessage() {
        // While the screen is active the message is seen at once, so nothing is counted as unread.
        if (isFinishing()) {
            N2MSetting.getInstance().setMsgCount(N2MSetting.getInstance().getMsgCount() + 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps no data of its own; every call reads Meeting.messages, so calling notifyDataSetChanged
     * after any change to that list is both enough and required.
     */
    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return meeting.messages.size();
        }

        @Override
        public Object getItem(int position) {
            return meeting.messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text and visibility below is set on each call; this
            // keeps a reused row from keeping the previous message's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item, parent, false);
            }
            MyMessages m = meeting.messages.get(position);
            TextView tvTime = convertView.findViewById(R.id.tv_time);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            tvTime.setText(m.getDateTimeStr());
            tvTime.setVisibility(m.isTimeShown() ? View.VISIBLE : View.GONE);
            tvName.setText(m.getFromName());
            tvName.setVisibility(m.isNameShown() ? View.VISIBLE : View.GONE);
            // The private marker shows only for non-public messages; after it, received messages
            // are aligned left and own ones right.
            convertView.findViewById(R.id.tv_private).setVisibility(m.isPublic() ? View.GONE : View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(m.getText());
            ((LinearLayout) convertView.findViewById(R.id.ll_msg)).setGravity(m.isReceived() ? Gravity.LEFT : Gravity.RIGHT);
            return convertView;
        }
    }
}
