// Stand-in for the meeting SDK's chat module, not the real SDK: messages go to the room's other endpoints.
package cn.priladex.avd;

public class MChat extends Listened<MChat.Listener> {
    public static class Message {
        private final String fromId, fromName, message;

        Message(String fromId, String fromName, String message) {
            this.fromId = fromId;
            this.fromName = fromName;
            this.message = message;
        }

        public String getFromId() {
            return fromId;
        }

        public String getFromName() {
            return fromName;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface Listener {
        void onPublicMessage(Message m);

        void onPrivateMessage(Message m);
    }

    private final Room room;

    MChat(Room room) {
        this.room = room;
    }

    public static MChat getChat(Room r) {
        return r == null ? null : r.chat;
    }

    /** To everyone else in the room. */
    public int sendPublicMessage(String text) {
        if (!room.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        final Message m = new Message(room.selfId(), room.self.getUserName(), text);
        for (Room o : room.others()) {
            o.chat.fire(l -> l.onPublicMessage(m));
        }
        return 0;
    }

    /** To one user of the room. */
    public int sendPrivateMessage(String text, String toUserId) {
        Room o = room.find(toUserId);
        if (o == null || o == room || !room.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        final Message m = new Message(room.selfId(), room.self.getUserName(), text);
        o.chat.fire(l -> l.onPrivateMessage(m));
        return 0;
    }
}
