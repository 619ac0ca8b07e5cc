// Stand-in for the meeting SDK's user, not the real SDK.
package cn.priladex.avd;

public class User {
    private final String userId;
    String userName;
    String userData;
    Room room;

    public User(String userId, String userName, String userData) {
        this.userId = userId;
        this.userName = userName;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAgent() {
        return "android";
    }

    public String getUserData() {
        return userData == null ? "" : userData;
    }

    public Status getStatus() {
        return new Status();
    }

    /** The user's microphone and camera as they are now. */
    public class Status {
        public boolean isAudioOn() {
            return room != null && room.self == User.this && room.audio.isOpenMicrophone();
        }

        public boolean isVideoOn() {
            return room != null && room.self == User.this && room.video.ispublishedLocalCamera();
        }

        public boolean hasMicrophone() {
            return true;
        }

        public boolean hasCamera() {
            return true;
        }
    }
}
