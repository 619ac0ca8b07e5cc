// Stand-in for the meeting SDK's engine, not the real SDK: no media, no network; results come on the main looper.
package cn.priladex.avd;

import android.content.Context;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AVDEngine {
    public enum Option {
        eo_audio_aec_Enable, eo_audio_aec_DAEcho_Enable, eo_camera_mode_frontback, eo_audio_autoGainControl_Enable,
        eo_audio_highpassFilter_Enable, eo_video_resolution_16balign, eo_video_renderusecapture,
        eo_audio_aec_LowLatencyModeDelayEstimate, eo_audio_aec_HighLatencyModeDelayEstimate,
        eo_audio_aec_AudioDelayOffset, eo_video_codec_hw_encode, eo_video_codec_hw_decode,
        eo_camera_capability_default, eo_video_codec_priority
    }

    public interface Listener {
        void onInitResult(int result);

        void onUninitResult(int result);

        void onGetRoomResult(int result, RoomInfo room);

        void onFindRoomsResult(int result, List<RoomInfo> rooms);

        void onScheduleRoomResult(int result, String body);

        void onCallOutgoingDeviceResult(int result, String body);

        void onCancelRoomResult(int result, String body);
    }

    private static final AVDEngine engine = new AVDEngine();
    private volatile boolean working;
    private volatile Listener listener;
    private final Map<Option, String> options = new EnumMap<>(Option.class);

    public static AVDEngine instance() {
        return engine;
    }

    public int init(Context ctx, final Listener l, String serverUrl, String token) {
        listener = l;
        working = true;
        Room.post(() -> {
            if (l != null) {
                l.onInitResult(0);
            }
        });
        return 0;
    }

    public int uninit() {
        working = false;
        final Listener l = listener;
        Room.post(() -> {
            if (l != null) {
                l.onUninitResult(0);
            }
        });
        return 0;
    }

    public boolean isWorking() {
        return working;
    }

    public int setOption(Option o, String value) {
        options.put(o, value);
        return 0;
    }

    /** The last value set for the option, for tests. */
    public String getOption(Option o) {
        return options.get(o);
    }

    public int setDumpFile(String path) {
        return 0;
    }

    public int setLogParams(String flags, String logPath) {
        return 0;
    }

    public String getVersion() {
        return "stand-in os:android build:0";
    }

    public static void setSystemInfo(String json) {
    }
}
