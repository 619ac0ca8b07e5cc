// Stand-in for the meeting SDK's video device, not the real SDK.
package cn.priladex.avd;

public class VideoDevice extends Device {
    VideoDevice(String id, Room owner) {
        super(id, owner);
    }
}
