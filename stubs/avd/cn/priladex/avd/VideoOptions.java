// Stand-in for the meeting SDK's video options, not the real SDK.
package cn.priladex.avd;

public class VideoOptions {
    public enum VideoQuality { quality_low, quality_normal, quality_high }
}
