/*
 * Holds the host console's layout choice. It has only getters and no constructor, so its values
 * are set by reflection when the JSON is parsed, and nothing here checks that type or
 * smallVideoLocation fall within the documented values.
 */
package cn.velvanex.meeting.beans;

import java.util.List;

/**
 * Layout set by the host console in the room data "meeting_layout_controller": type 0 speaker,
 * 1 gallery; showUserIds fills the views in order; smallVideoLocation 0 hidden, 1-4 the corners.
 */
public class HCLayoutController {

    private int type;
    /**
     * Null, not empty, when the JSON has no showUserIds key, so check it before iterating.
     */
    private List<String> showUserIds;
    private String screenSmallViewUserId;
    private int galleryModel;
    private int smallVideoLocation;

    public int getType() {
        return type;
    }

    public List<String> getShowUserIds() {
        return showUserIds;
    }

    public String getScreenSmallViewUserId() {
        return screenSmallViewUserId;
    }

    public int getGalleryModel() {
        return galleryModel;
    }

    public int getSmallVideoLocation() {
        return smallVideoLocation;
    }
}
