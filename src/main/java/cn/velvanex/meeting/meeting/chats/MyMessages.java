/*
 * One chat entry plus the display flags worked out when it is appended. The static isShowName and
 * isShowTime compare a new message with the last entry of the history before it is added. The
 * caller then stores the results with setShowName, setShowTime and setLastTimeStr. lastTimeStr
 * carries the most recent shown timestamp forward through every message, so isShowTime needs only
 * the last element.
 */
package cn.velvanex.meeting.meeting.chats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import cn.priladex.avd.MChat;
import cn.velvanex.meeting.util.DateUtils;

/**
 * 聊天记录中的一条消息
 */
public class MyMessages {
    /**
     * 5 minutes is 300000 ms; the gap must exceed it, so a gap of exactly 5 minutes hides the
     * time.
     */
    private static final long SHOW_TIME_GAP = 5 * 60 * 1000; //超过5分钟再显示时间

    private boolean isPublic;
    private boolean isReceived; //false：自己发出的
    private String fromId, fromName, text;
    private String dateTimeStr; //yyyy-MM-dd HH:mm:ss
    private String lastTimeStr; //上一次显示的时间
    private boolean showName, showTime;

    public MyMessages(boolean isPublic, boolean isReceived, MChat.Message message, String dateTimeStr) {
        // Copies the sender id, name and text out of the chat SDK message, so the object keeps no
        // reference to it.
        this(isPublic, isReceived, message.getFromId(), message.getFromName(), message.getMessage(), dateTimeStr);
    }

    public MyMessages(boolean isPublic, boolean isReceived, String fromId, String fromName, String text, String dateTimeStr) {
        this.isPublic = isPublic;
        this.isReceived = isReceived;
        this.fromId = fromId;
        this.fromName = fromName;
        this.text = text;
        this.dateTimeStr = dateTimeStr;
    }

    //第一条，或与上一条的发送者不同
    public static boolean isShowName(List<MyMessages> history, MyMessages m) {
        if (history.isEmpty()) {
            return true;
        }
        MyMessages last = history.get(history.size() - 1);
        // Own messages from ChatActivity all have an empty fromId, so a run of own messages shows
        // the name once. Comparing isReceived first makes a switch between sides always show the
        // name. The last message's fromId must not be null.
        return last.isReceived != m.isReceived || !last.fromId.equals(m.fromId);
    }

    //第一条必须为true，否则距上次显示的时间超过5分钟
    public static boolean isShowTime(List<MyMessages> history, MyMessages m) {
        if (history.isEmpty()) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DATE_TIME);
        try {
            // Subtracts the last message's lastTimeStr, which is the most recent time that was
            // shown, not the previous message's own time.
            return format.parse(m.dateTimeStr).getTime()
                    - format.parse(history.get(history.size() - 1).lastTimeStr).getTime() > SHOW_TIME_GAP;
        } catch (ParseException e) {
            // An unparsable time shows the stamp, so bad input errs toward showing it.
            return true;
        }
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public String getFromName() {
        return fromName;
    }

    public String getText() {
        return text;
    }

    public String getDateTimeStr() {
        return dateTimeStr;
    }

    public String getLastTimeStr() {
        return lastTimeStr;
    }

    public void setLastTimeStr(String lastTimeStr) {
        this.lastTimeStr = lastTimeStr;
    }

    public boolean isNameShown() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public boolean isTimeShown() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
