// Stand-in for the meeting SDK's renderer types, not the real SDK.
package tee3.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT }
}
