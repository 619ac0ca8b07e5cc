/*
 * Shared answer bean for HttpsUtil.login, getRoomToken and refreshSessionIdAndToken. Gson fills
 * only the keys each answer actually carries and leaves the rest null. refreshSessionIdAndToken
 * copies session_id and room_token into N2MSetting, but only when ret is 0.
 */
package cn.velvanex.meeting.beans;

import java.util.List;

/**
 * Answer of login, guest room token and session refresh. device_info is set only for an account
 * with a bound TV device.
 */
public class LoginReturnModel extends BaseBean {

    /**
     * Null rather than empty when the answer has no room_servers key.
     */
    private List<String> room_servers;
    private String room_token;
    private String room_id;
    private String name;
    private String user_id;
    private String room_password;
    private String session_id;
    /**
     * Null whenever device_info is absent, so test it before calling getId or getName.
     */
    private DeviceInfoBean device_info;

    public List<String> getRoom_servers() {
        return room_servers;
    }

    public String getRoom_token() {
        return room_token;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getName() {
        return name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRoom_password() {
        return room_password;
    }

    public String getSession_id() {
        return session_id;
    }

    public DeviceInfoBean getDevice_info() {
        return device_info;
    }

    public static class DeviceInfoBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
