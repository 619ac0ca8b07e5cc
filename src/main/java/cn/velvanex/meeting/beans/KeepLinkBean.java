/*
 * Answer bean for HttpsUtil.getKeepLink. msg_info is null whenever the answer has no msg_info key,
 * so check it before reading room_id or msg_type.
 */
package cn.velvanex.meeting.beans;

/**
 * Answer of the TV device keep-link poll; msg_info holds the message queued for the device, if any.
 */
public class KeepLinkBean extends BaseBean {

    private MsgInfoBean msg_info;

    public MsgInfoBean getMsg_info() {
        return msg_info;
    }

    public static class MsgInfoBean {
        private String room_id;
        private String msg_type;

        public String getRoom_id() {
            return room_id;
        }

        public String getMsg_type() {
            return msg_type;
        }
    }
}
