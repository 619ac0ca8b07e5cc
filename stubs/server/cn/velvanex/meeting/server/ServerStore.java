// Stand-in for the meeting platform's account server data: accounts, sessions, rooms, scheduled
// meetings, app versions and TV device messages, in memory, seeded from seed.json on the class path.
package cn.velvanex.meeting.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerStore {

    public static final int LOGIN_FAILED = 10001;
    public static final int WRONG_ROOM_PASSWORD = 10002;
    public static final int NOT_ROOM_OWNER = 10003;
    public static final int SESSION_EXPIRED = 10004;
    public static final int NO_SUCH_OS = 10005;
    public static final int NO_DEVICE = 10006;
    public static final int BAD_ROOM_ID = 10502;

    static class Device {
        String id;
        String name;
    }

    static class Account {
        String email;
        String password;
        String name;
        String user_id;
        String room_id;
        Device device;
    }

    static class Room {
        String room_id;
        String owner_id;
        String password;
        boolean lock;
        JsonObject params;
    }

    static class Meeting {
        String room_id;
        String topic;
        long start_in;
        long duration;
        List<String> invitees;
    }

    static class Seed {
        List<Account> accounts;
        List<Room> rooms;
        List<Meeting> meetings;
        Map<String, JsonObject> versions;
        JsonObject room_params;
    }

    static class Session {
        Account account;
        String token;
        long expires;
    }

    static class Msg {
        String roomId;
        String type;
        int sentSeq = -1;
    }

    private final Seed seed;
    private final long loadedSec = System.currentTimeMillis() / 1000;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Deque<Msg>> deviceMsgs = new HashMap<>();
    private long sessionLifetime = 60 * 60 * 1000L;

    public ServerStore() {
        seed = new Gson().fromJson(new InputStreamReader(
                ServerStore.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
    }

    /** Lifetime of sessions made from now on, in ms (0: they are expired at once). */
    public synchronized void setSessionLifetime(long ms) {
        sessionLifetime = ms;
    }

    /** Queues an invite to a room for a TV device (its id as in seed.json); keep-link delivers it. */
    public synchronized void queueInvite(String deviceId, String roomId) {
        Msg msg = new Msg();
        msg.roomId = roomId;
        msg.type = "invite";
        deviceMsgs.computeIfAbsent(deviceId, k -> new ArrayDeque<>()).add(msg);
    }

    /** Sets one of a room's parameters, as the platform's room settings do. */
    public synchronized void setRoomParam(String roomId, String key, Object value) {
        Room r = room(roomId);
        if (r.params == null) {
            r.params = new JsonObject();
        }
        r.params.add(key, new Gson().toJsonTree(value));
    }

    /** The answer to POST /api/{name} with body q; base is the server root. null: no such path. */
    synchronized JsonObject answer(String name, JsonObject q, String base) {
        switch (name) {
            case "login": {
                Account a = account(str(q, "email"));
                if (a == null || !md5(a.password).equalsIgnoreCase(str(q, "password"))) {
                    return ret(LOGIN_FAILED);
                }
                JsonObject r = newSession(a);
                r.addProperty("room_id", a.room_id);
                r.addProperty("name", a.name);
                r.addProperty("user_id", a.user_id);
                r.addProperty("room_password", room(a.room_id).password);
                r.add("room_servers", servers(base));
                if (a.device != null) {
                    r.add("device_info", new Gson().toJsonTree(a.device));
                }
                return r;
            }
            case "room_token": {
                Room room = room(str(q, "room_id"));
                if (room == null) {
                    return ret(BAD_ROOM_ID);
                }
                JsonObject r = ret(0);
                r.addProperty("room_token", UUID.randomUUID().toString());
                r.addProperty("room_id", room.room_id);
                r.addProperty("name", str(q, "name"));
                r.addProperty("user_id", "guest-" + UUID.randomUUID().toString().substring(0, 8));
                r.add("room_servers", servers(base));
                return r;
            }
            case "room_params": {
                Room room = room(str(q, "room_id"));
                if (room == null) {
                    return ret(BAD_ROOM_ID);
                }
                JsonObject data = seed.room_params.deepCopy();
                if (room.params != null) {
                    for (Map.Entry<String, JsonElement> e : room.params.entrySet()) {
                        data.add(e.getKey(), e.getValue());
                    }
                }
                data.addProperty("is_lock", room.lock);
                data.addProperty("is_have_password", !room.password.isEmpty());
                data.addProperty("room_password", room.password);
                JsonObject r = ret(0);
                r.add("data", data);
                return r;
            }
            case "validate_room_pass": {
                Room room = room(str(q, "room_id"));
                if (room == null) {
                    return ret(BAD_ROOM_ID);
                }
                boolean ok = room.password.isEmpty() || md5(room.password).equalsIgnoreCase(str(q, "password"));
                return ret(ok ? 0 : WRONG_ROOM_PASSWORD);
            }
            case "invited_list": {
                String userId = str(q, "user_id");
                JsonArray list = new JsonArray();
                for (Meeting m : seed.meetings) {
                    String owner = room(m.room_id).owner_id;
                    if (owner.equals(userId) || m.invitees.contains(userId)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("room_id", m.room_id);
                        o.addProperty("owner_id", owner);
                        o.addProperty("topic", m.topic);
                        o.addProperty("start_time", String.valueOf(loadedSec + m.start_in));
                        o.addProperty("end_time", String.valueOf(loadedSec + m.start_in + m.duration));
                        list.add(o);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("room_list", list);
                JsonObject r = ret(0);
                r.add("data", data);
                return r;
            }
            case "refresh_session": {
                Session s = liveSession(str(q, "session_id"));
                if (s == null) {
                    return ret(SESSION_EXPIRED);
                }
                sessions.values().remove(s);
                return newSession(s.account);
            }
            case "room_lock": {
                Session s = liveSession(str(q, "session_id"));
                Room room = room(str(q, "room_id"));
                if (s == null) {
                    return ret(SESSION_EXPIRED);
                }
                if (room == null) {
                    return ret(BAD_ROOM_ID);
                }
                if (!room.owner_id.equals(s.account.user_id)) {
                    return ret(NOT_ROOM_OWNER);
                }
                room.lock = q.get("lock").getAsBoolean();
                return ret(0);
            }
            case "version": {
                String os = str(q, "os");
                JsonObject v = seed.versions.get(os);
                if (v == null) {
                    return ret(NO_SUCH_OS);
                }
                JsonObject r = v.deepCopy();
                r.addProperty("ret", 0);
                r.addProperty("apk_download_uri", base + "/download/" + os + ".apk");
                return r;
            }
            case "keep_link": {
                Account a = account(str(q, "email"));
                if (a == null || a.device == null) {
                    return ret(NO_DEVICE);
                }
                JsonObject r = ret(0);
                Deque<Msg> msgs = deviceMsgs.get(a.device.id);
                if (msgs == null) {
                    return r;
                }
                // a message stays queued until a later poll acknowledges the poll that carried it
                Msg head = msgs.peek();
                if (head != null && head.sentSeq >= 0 && q.get("last_recv_seq_id").getAsInt() >= head.sentSeq) {
                    msgs.poll();
                    head = msgs.peek();
                }
                if (head != null) {
                    head.sentSeq = q.get("seq_id").getAsInt();
                    JsonObject info = new JsonObject();
                    info.addProperty("room_id", head.roomId);
                    info.addProperty("msg_type", head.type);
                    r.add("msg_info", info);
                }
                return r;
            }
        }
        return null;
    }

    /** Whether an app version is known for os ("android", "android_tv"). */
    synchronized boolean hasVersion(String os) {
        return seed.versions.containsKey(os);
    }

    private JsonObject newSession(Account a) {
        Session s = new Session();
        s.account = a;
        s.token = UUID.randomUUID().toString();
        s.expires = System.currentTimeMillis() + sessionLifetime;
        String id = UUID.randomUUID().toString();
        sessions.put(id, s);
        JsonObject r = ret(0);
        r.addProperty("session_id", id);
        r.addProperty("room_token", s.token);
        return r;
    }

    private Session liveSession(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s != null && System.currentTimeMillis() >= s.expires) {
            sessions.remove(id);
            return null;
        }
        return s;
    }

    private Account account(String email) {
        for (Account a : seed.accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Room room(String id) {
        for (Room r : seed.rooms) {
            if (r.room_id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static JsonArray servers(String base) {
        JsonArray a = new JsonArray();
        a.add(base);
        return a;
    }

    private static JsonObject ret(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("ret", code);
        return r;
    }

    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
