/*
 * Answer to HttpsUtil.getInvitedList. data wraps room_list, which PinnedSectionBean.getData later
 * sorts and groups by day.
 */
package cn.velvanex.meeting.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Scheduled meetings the account owns or is invited to. Times are Unix seconds as strings.
 */
public class InvitedMeetingBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * When the answer has no room_list key the empty list stays, so callers can loop without a
         * null check.
         */
        private List<MyMeetingBean> room_list = new ArrayList<>();

        public List<MyMeetingBean> getRoom_list() {
            return room_list;
        }
    }

    /**
     * Serializable on its own, so one meeting can travel in a Bundle without the list around it.
     */
    public static class MyMeetingBean implements Serializable {
        private String room_id;
        private String owner_id;
        private String topic;
        /**
         * Read with Long.valueOf when sorting and grouping, so a missing or non-numeric value
         * throws NumberFormatException there.
         */
        private String start_time;
        private String end_time;

        public String getRoom_id() {
            return room_id;
        }

        public String getOwner_id() {
            return owner_id;
        }

        public String getTopic() {
            return topic;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
