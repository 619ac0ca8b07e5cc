// Stand-in for the meeting SDK's video module, not the real SDK: camera state per endpoint, no media.
package cn.priladex.avd;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MVideo extends Listened<MVideo.Listener> {
    public enum CameraType { front, back }

    public static class Camera extends VideoDevice {
        Camera(String id, Room owner) {
            super(id, owner);
        }
    }

    public interface Listener {
        void onCameraStatusNotify(Device.DeviceStatus status, String fromId);

        void onCameraDataNotify(int i, String s, String s1);

        void onPublishCameraNotify(Camera camera);

        void onUnpublishCameraNotify(Camera camera);

        void onSubscribeResult(int result, String deviceId);

        void onUnsubscribeResult(int result, String deviceId);

        void onPublishLocalResult(int result, String deviceId);

        void onUnpublishLocalResult(int result, String deviceId);
    }

    private final Room room;
    Camera cam;
    private CameraType type = CameraType.front;
    private final Set<String> subscribed = new HashSet<>();

    MVideo(Room room) {
        this.room = room;
    }

    public static MVideo getVideo(Room r) {
        return r == null ? null : r.video;
    }

    public static boolean isAutoRotation() {
        return true;
    }

    public List<Camera> getPublishedCameras() {
        return room.published(o -> o.video.cam, null);
    }

    public List<Camera> getSubscribedCameras() {
        return room.published(o -> o.video.cam, subscribed);
    }

    public List<Camera> getRemoteCameras(String userId) {
        List<Camera> l = new ArrayList<>();
        Room o = room.find(userId);
        if (o != null) {
            l.add(o.video.cam);
        }
        return l;
    }

    public int subscribeWithVideoQuality(final String deviceId, VideoOptions.VideoQuality q) {
        for (Camera c : getPublishedCameras()) {
            if (c.id.equals(deviceId)) {
                subscribed.add(deviceId);
                fire(l -> l.onSubscribeResult(0, deviceId));
                return 0;
            }
        }
        return Room.ERR_NOT_FOUND;
    }

    public int changeSubscribedVideoQuality(String deviceId, VideoOptions.VideoQuality q) {
        return 0;
    }

    public int unsubscribe(final String deviceId) {
        if (!subscribed.remove(deviceId)) {
            return Room.ERR_NOT_FOUND;
        }
        fire(l -> l.onUnsubscribeResult(0, deviceId));
        return 0;
    }

    public boolean isCameraSubscribed(String deviceId) {
        return subscribed.contains(deviceId);
    }

    /** True for this endpoint's camera and screen. */
    public boolean isSelfDevice(String deviceId) {
        return deviceId != null && (cam != null && deviceId.equals(cam.id)
                || room.screen.win != null && deviceId.equals(room.screen.win.id));
    }

    public String getOwnerId(String deviceId) {
        return room.users.getOwnerId(deviceId);
    }

    public int attachRender(String deviceId, VideoRenderer r) {
        if (r != null) {
            r.setVideoId(deviceId);
        }
        return 0;
    }

    public int detachRender(VideoRenderer r) {
        return 0;
    }

    public boolean ispublishedLocalCamera() {
        return cam != null && cam.isOn();
    }

    public int publishLocalCamera(CameraType t) {
        if (!room.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        if (t != null) {
            type = t;
        }
        final Camera c = cam;
        if (!c.isOn()) {
            c.status = Device.DeviceStatus.published;
            for (Room o : room.all()) {
                o.video.fire(l -> l.onPublishCameraNotify(c));
            }
            fire(l -> l.onPublishLocalResult(0, c.id));
            room.userUpdated();
        }
        return 0;
    }

    public int unpublishLocalCamera() {
        final Camera c = cam;
        if (unpublish(room.all())) {
            fire(l -> l.onUnpublishLocalResult(0, c.id));
            room.userUpdated();
        }
        return 0;
    }

    // Turns the camera off and tells the endpoints in to; false if it was off.
    private boolean unpublish(List<Room> to) {
        final Camera c = cam;
        if (!ispublishedLocalCamera()) {
            return false;
        }
        c.status = Device.DeviceStatus.ready;
        for (Room o : to) {
            o.video.fire(l -> l.onUnpublishCameraNotify(c));
        }
        return true;
    }

    public int switchToLocalCamera() {
        type = type == CameraType.front ? CameraType.back : CameraType.front;
        return 0;
    }

    public CameraType getCurrentCameraType() {
        return type;
    }

    public int setVideoBitrate(String deviceId, int minBps, int maxBps) {
        return 0;
    }

    public void sendScreenIntent(Intent data) {
    }

    /** The host asks the camera's owner to publish it. */
    public int remotecmdPublishCamera(Camera c) {
        if (c == null || !c.owner.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        final MVideo v = c.owner.video;
        Room.post(() -> v.publishLocalCamera(v.type));
        return 0;
    }

    public int remotecmdUnpublishCamera(String deviceId) {
        final Room o = room.deviceOwner(deviceId);
        if (o == null || !o.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        Room.post(() -> o.video.unpublishLocalCamera());
        return 0;
    }

    // On leave: the others see the camera go; subscriptions end.
    void drop() {
        unpublish(room.others());
        subscribed.clear();
    }
}
