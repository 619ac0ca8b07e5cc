// Stand-in for the meeting SDK's screen-share module, not the real SDK: share state only, no capture.
package cn.priladex.avd;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MScreen extends Listened<MScreen.Listener> {
    public enum ScreenResolution { SCREEN_720P }

    public static class ScreenWindow extends VideoDevice {
        ScreenWindow(String id, Room owner) {
            super(id, owner);
        }
    }

    public interface Listener {
        void onScreenStatusNotify(Device.DeviceStatus status, String fromId);

        void onScreenDataNotify(int i, String s, String s1);

        void onPublishScreenNotify(ScreenWindow w);

        void onUnpublishScreenNotify(ScreenWindow w);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);
    }

    private final Room room;
    ScreenWindow win;
    private final Set<String> subscribed = new HashSet<>();

    MScreen(Room room) {
        this.room = room;
    }

    public static MScreen getScreen(Room r) {
        return r == null ? null : r.screen;
    }

    public List<ScreenWindow> getPublishedScreens() {
        return room.published(o -> o.screen.win, null);
    }

    public List<ScreenWindow> getSubscribedScreens() {
        return room.published(o -> o.screen.win, subscribed);
    }

    /** True while this endpoint shares its screen. */
    public boolean hasScreenPublished() {
        return win != null && win.isOn();
    }

    // The result also goes to the video listener, which redraws.
    public int subscribe(final String screenId) {
        for (ScreenWindow w : getPublishedScreens()) {
            if (w.id.equals(screenId)) {
                subscribed.add(screenId);
                fire(l -> l.onSubscribeResult(0, screenId));
                room.video.fire(l -> l.onSubscribeResult(0, screenId));
                return 0;
            }
        }
        return Room.ERR_NOT_FOUND;
    }

    public int unsubscribe(final String screenId) {
        if (!subscribed.remove(screenId)) {
            return Room.ERR_NOT_FOUND;
        }
        fire(l -> l.onUnsubscribeResult(0, screenId));
        return 0;
    }

    public boolean isScreenSubscribed(String screenId) {
        return subscribed.contains(screenId);
    }

    public String getOwnerName(String screenId) {
        return room.users.getOwnerName(screenId);
    }

    public int publishedScreens(ScreenResolution r, int fps, boolean b) {
        if (!room.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        final ScreenWindow w = win;
        if (!w.isOn()) {
            w.status = Device.DeviceStatus.published;
            for (Room o : room.others()) {
                o.screen.fire(l -> l.onPublishScreenNotify(w));
            }
        }
        return 0;
    }

    public int unpublishedScreens() {
        final ScreenWindow w = win;
        if (hasScreenPublished()) {
            w.status = Device.DeviceStatus.ready;
            for (Room o : room.others()) {
                o.screen.fire(l -> l.onUnpublishScreenNotify(w));
            }
        }
        return 0;
    }

    void drop() {
        unpublishedScreens();
        subscribed.clear();
    }
}
