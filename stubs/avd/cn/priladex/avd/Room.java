// Stand-in for the meeting SDK's room, not the real SDK: rooms live in this process, no network.
// Each Room is one endpoint (one user) in a room id; endpoints joined to the same id see each other.
package cn.priladex.avd;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class Room extends Listened<Room.Listener> {
    public enum ConnectionStatus { connecting, connected, connectFailed }

    public enum Option { ro_audio_option_codec, ro_media_use_dtls, ro_room_rejoin_times }

    public interface JoinResultListener {
        void onJoinResult(int result);
    }

    public interface Listener extends JoinResultListener {
        void onLeaveIndication(int reason, String fromId);

        void onPublicData(byte[] data, int len, String fromId);

        void onPrivateData(byte[] data, int len, String fromId);

        void onAppDataNotify(String key, String value);

        void onConnectionStatus(ConnectionStatus status);

        void onRoomStatusNotify(RoomInfo.RoomStatus status);

        void onOutgoingInviteStatusNotify(int code, String number, String name, int status, String reason);
    }

    interface Call<L> {
        void on(L l);
    }

    static final int ERR_NOT_FOUND = 404;

    private static final Map<String, Room> rooms = new HashMap<>();
    private static final Map<String, List<Room>> joined = new HashMap<>();
    private static final Map<String, Map<String, String>> appData = new HashMap<>();

    final String roomId;
    User self;
    private boolean stats;
    final MVideo video = new MVideo(this);
    final MAudio audio = new MAudio(this);
    final MScreen screen = new MScreen(this);
    final MUserManager users = new MUserManager(this);
    final MChat chat = new MChat(this);
    final MWhiteboard board = new MWhiteboard(this);

    private Room(String roomId) {
        this.roomId = roomId;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized Room obtain(String roomId) {
        if (roomId == null || roomId.isEmpty()) {
            return null;
        }
        Room r = rooms.get(roomId);
        if (r == null) {
            r = new Room(roomId);
            rooms.put(roomId, r);
        }
        return r;
    }

    /**
     * A further endpoint of roomId that obtain does not hand out: a second user in this process (for tests).
     * Use it like the app's room: join, leave, updateAppData, MChat/MVideo/MAudio.getX(peer)... Callbacks run on
     * the main looper.
     */
    public static Room peer(String roomId) {
        return new Room(roomId);
    }

    public static void destoryRoom(Room r) {
        if (r == null) {
            return;
        }
        r.leave(0);
        synchronized (Room.class) {
            if (rooms.get(r.roomId) == r) {
                rooms.remove(r.roomId);
            }
        }
    }

    public void join(final User user, String password, final JoinResultListener l) {
        post(() -> {
            leave(0);
            self = user;
            user.room = this;
            video.cam = new MVideo.Camera(user.getUserId() + "_camera", this);
            screen.win = new MScreen.ScreenWindow(user.getUserId() + "_screen", this);
            for (Room o : others()) {
                o.users.fire(x -> x.onUserJoinNotify(user));
            }
            List<Room> endpoints = joined.get(roomId);
            if (endpoints == null) {
                endpoints = new ArrayList<>();
                joined.put(roomId, endpoints);
            }
            endpoints.add(this);
            if (l != null) {
                l.onJoinResult(0);
            }
        });
    }

    public void leave(int reason) {
        if (!isJoined()) {
            return;
        }
        video.drop();
        screen.drop();
        board.drop();
        audio.drop();
        List<Room> l = joined.get(roomId);
        l.remove(this);
        if (l.isEmpty()) {
            joined.remove(roomId);
            appData.remove(roomId);
        }
        final User u = self;
        for (Room o : l) {
            o.users.fire(x -> x.onUserLeaveNotify(u));
        }
    }

    /** Ends the meeting for everyone: the others get onLeaveIndication(810). */
    public void close() {
        for (Room o : others()) {
            expel(o, 810);
        }
    }

    public void kickoutUser(int reason, String userId) {
        Room o = find(userId);
        if (o != null && o != this) {
            expel(o, reason);
        }
    }

    private void expel(final Room o, final int reason) {
        final String from = selfId();
        o.leave(reason);
        o.fire(x -> x.onLeaveIndication(reason, from));
    }

    public int setOption(Option o, String value) {
        return 0;
    }

    public String getAppData(String key) {
        Map<String, String> m = appData.get(roomId);
        String v = m == null ? null : m.get(key);
        return v == null ? "" : v;
    }

    public void updateAppData(final String key, final String value) {
        Map<String, String> m = appData.get(roomId);
        if (m == null) {
            m = new HashMap<>();
            appData.put(roomId, m);
        }
        m.put(key, value);
        for (Room o : all()) {
            o.fire(x -> x.onAppDataNotify(key, value));
        }
    }

    public void enableStats(boolean on) {
        stats = on;
    }

    /** No media flows, so a known device's rates are all 0. */
    public NetworkStats.MediaStats getMediaStats(String deviceId) {
        return stats && deviceOwner(deviceId) != null ? new NetworkStats.MediaStats() : null;
    }

    public NetworkStats.RoomStats getRoomStats() {
        return stats && isJoined() ? new NetworkStats.RoomStats() : null;
    }

    public void sendPublicData(byte[] data, final int len) {
        final byte[] d = data == null ? null : data.clone();
        final String from = selfId();
        for (Room o : others()) {
            o.fire(x -> x.onPublicData(d, len, from));
        }
    }

    public void sendPrivateData(byte[] data, final int len, String toUserId) {
        final byte[] d = data == null ? null : data.clone();
        final String from = selfId();
        Room o = find(toUserId);
        if (o != null && o != this) {
            o.fire(x -> x.onPrivateData(d, len, from));
        }
    }

    // The endpoints joined to this room id (this one too when joined).
    List<Room> all() {
        List<Room> l = joined.get(roomId);
        return l == null ? new ArrayList<Room>() : new ArrayList<>(l);
    }

    List<Room> others() {
        List<Room> l = all();
        l.remove(this);
        return l;
    }

    boolean isJoined() {
        return all().contains(this);
    }

    String selfId() {
        return self == null ? "" : self.getUserId();
    }

    Room find(String userId) {
        for (Room o : all()) {
            if (o.selfId().equals(userId)) {
                return o;
            }
        }
        return null;
    }

    Room deviceOwner(String deviceId) {
        List<Room> l = all();
        l.add(this);
        for (Room o : l) {
            if (o.video.isSelfDevice(deviceId)) {
                return o;
            }
        }
        return null;
    }

    // The joined endpoints' devices that are on; with ids, only those in it.
    <D extends Device> List<D> published(Function<Room, D> f, Set<String> ids) {
        List<D> l = new ArrayList<>();
        for (Room o : all()) {
            D d = f.apply(o);
            if (d.isOn() && (ids == null || ids.contains(d.id))) {
                l.add(d);
            }
        }
        return l;
    }

    User ownerOf(String deviceId) {
        Room o = deviceOwner(deviceId);
        return o == null ? null : o.self;
    }

    void userUpdated() {
        final User u = self;
        for (Room o : others()) {
            o.users.fire(x -> x.onUserUpdateNotify(u));
        }
    }
}
