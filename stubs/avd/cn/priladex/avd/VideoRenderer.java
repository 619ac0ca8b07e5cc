// Stand-in for the meeting SDK's video renderer, not the real SDK: keeps the bound video id, shows nothing.
package cn.priladex.avd;

import tee3.webrtc.RendererCommon;
import tee3.webrtc.TextureViewRenderer;

public class VideoRenderer {
    public interface FirstFrameCallback {
        void onFirstFrameArrived(VideoRenderer r);
    }

    private String videoId;

    public VideoRenderer(TextureViewRenderer v) {
    }

    public void setScalingType(RendererCommon.ScalingType t) {
    }

    public void setAutoRotation(boolean b) {
    }

    // No frames ever arrive.
    public void setFirstFrameCallback(FirstFrameCallback cb) {
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String id) {
        videoId = id;
    }

    public void fillBlack() {
    }

    public int setOffset(float x, float y) {
        return 0;
    }

    public void setScale(float s) {
    }

    public void dispose() {
        videoId = null;
    }
}
