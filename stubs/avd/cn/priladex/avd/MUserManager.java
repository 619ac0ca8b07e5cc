// Stand-in for the meeting SDK's user module, not the real SDK: the users joined to the room in this process.
package cn.priladex.avd;

import java.util.ArrayList;
import java.util.List;

public class MUserManager extends Listened<MUserManager.Listener> {
    public interface Listener {
        void onUserJoinNotify(User user);

        void onUserLeaveNotify(User user);

        void onUserLeaveNotify(int reason, User user);

        void onUserUpdateNotify(User user);

        void onUserStatusNotify(int status, String fromId);

        void onUserDataNotify(String userData, String fromId);
    }

    private final Room room;

    MUserManager(Room room) {
        this.room = room;
    }

    public static MUserManager getUserManager(Room r) {
        return r == null ? null : r.users;
    }

    public User getSelfUser() {
        return room.self;
    }

    public String getSelfUserId() {
        return room.selfId();
    }

    /** The other users (not self), from begin, at most count of them. */
    public List<User> getParticipants(int begin, int count) {
        List<User> l = new ArrayList<>();
        for (Room o : room.others()) {
            l.add(o.self);
        }
        int from = Math.max(0, Math.min(begin, l.size()));
        int to = Math.max(from, Math.min(l.size(), begin + count));
        return new ArrayList<>(l.subList(from, to));
    }

    public int getParticipantsCount() {
        return room.others().size();
    }

    public User getUser(String userId) {
        if (room.self != null && room.selfId().equals(userId)) {
            return room.self;
        }
        Room o = room.find(userId);
        return o == null ? null : o.self;
    }

    public boolean hasUser(String userId) {
        return getUser(userId) != null;
    }

    public String getOwnerId(String deviceId) {
        User u = room.ownerOf(deviceId);
        return u == null ? "" : u.getUserId();
    }

    public String getOwnerName(String deviceId) {
        User u = room.ownerOf(deviceId);
        return u == null ? "" : u.getUserName();
    }

    public String getUserName(String userId) {
        User u = getUser(userId);
        return u == null ? "" : u.getUserName();
    }

    /** Sets the own user data; the others get onUserDataNotify. */
    public int updateSelfUserData(final String json) {
        if (room.self == null) {
            return Room.ERR_NOT_FOUND;
        }
        room.self.userData = json;
        final String id = room.selfId();
        for (Room o : room.others()) {
            o.users.fire(l -> l.onUserDataNotify(json, id));
        }
        return 0;
    }

    public int updateUserName(String userId, String newName) {
        final User u = getUser(userId);
        if (u == null) {
            return Room.ERR_NOT_FOUND;
        }
        u.userName = newName;
        for (Room o : room.all()) {
            o.users.fire(l -> l.onUserUpdateNotify(u));
        }
        return 0;
    }
}
