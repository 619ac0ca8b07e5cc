/*
 * Carries one tagged message, made of a MsgTag naming the event and an optional body of any type.
 * The one-argument constructor leaves the body null, and a reader must cast it from Object to
 * whatever the tag implies.
 */
package cn.velvanex.meeting.beans;

public class RxBusMsgObj {

    /**
     * Events a message can name; the tag alone carries meaning when no body is given.
     */
    public enum MsgTag{
        Meeting_Whiteboard_onStartZoomOperation,
        Meeting_Whiteboard_onStopZoomOperation,
        Meeting_Whiteboard_onSingleClick,
        Meeting_Whiteboard_setNoScrollViewPager,
        Meeting_OnConnectionStatus,
        UserActivity_updateUserListView

    }

    private MsgTag msgTag;
    private Object msgBody;

    public RxBusMsgObj(MsgTag msgTag) {
        this.msgTag = msgTag;
    }

    public RxBusMsgObj(MsgTag msgTag, Object msgBody) {
        this.msgTag = msgTag;
        this.msgBody = msgBody;
    }

    public MsgTag getMsgTag() {
        return msgTag;
    }

    public void setMsgTag(MsgTag msgTag) {
        this.msgTag = msgTag;
    }

    public Object getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(Object msgBody) {
        this.msgBody = msgBody;
    }
}
