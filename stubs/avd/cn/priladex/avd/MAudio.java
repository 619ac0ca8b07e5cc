// Stand-in for the meeting SDK's audio module, not the real SDK: microphone and speaker state, no sound.
package cn.priladex.avd;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MAudio extends Listened<MAudio.Listener> {
    public static class AudioInfo {
        private final int inputLevel;
        private final Map<String, Integer> streams;

        AudioInfo(int inputLevel, Map<String, Integer> streams) {
            this.inputLevel = inputLevel;
            this.streams = streams;
        }

        public int getInputLevel() {
            return inputLevel;
        }

        public Map<String, Integer> getActiveStreams() {
            return streams;
        }
    }

    public interface Listener {
        void onMicrophoneStatusNotify(Device.DeviceStatus status, String userId);

        void onAudioLevelMonitorNotify(AudioInfo info);

        void onOpenMicrophoneResult(int result);

        void onCloseMicrophoneResult(int result);

        void onAudioData(String s, long l, int i, int i1, byte[] bytes, int i3);

        void onMediaPlayNotify(String s, String s1, String s2, int i);

        void onMediaPlayProgressNotify(int i);
    }

    static UsbDevice usbDevice;
    private final Room room;
    private boolean open, handFree, monitor, muteMic, muteSpeaker;
    private Handler h;

    MAudio(Room room) {
        this.room = room;
    }

    public static MAudio getAudio(Room r) {
        return r == null ? null : r.audio;
    }

    /** The attached USB devices that have an audio interface. */
    public static Map<String, UsbDevice> getAudioUsbDeviceList(Context c) {
        Map<String, UsbDevice> m = new HashMap<>();
        UsbManager um = (UsbManager) c.getSystemService(Context.USB_SERVICE);
        if (um != null) {
            for (Map.Entry<String, UsbDevice> e : um.getDeviceList().entrySet()) {
                for (int i = 0; i < e.getValue().getInterfaceCount(); i++) {
                    if (e.getValue().getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                        m.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        return m;
    }

    /** null goes back to the built-in audio. */
    public static int openAudioUsbDevice(UsbDevice d) {
        usbDevice = d;
        return 0;
    }

    /** The USB device in use, null for the built-in audio; for tests. */
    public static UsbDevice getAudioUsbDevice() {
        return usbDevice;
    }

    public boolean isOpenMicrophone() {
        return open;
    }

    // No result callback for the app's own open or close.
    public int openMicrophone() {
        if (!room.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        if (!open) {
            open = true;
            micChanged();
        }
        return 0;
    }

    public int closeMicrophone() {
        if (open) {
            open = false;
            micChanged();
        }
        return 0;
    }

    private void micChanged() {
        final Device.DeviceStatus st = open ? Device.DeviceStatus.published : Device.DeviceStatus.ready;
        final String id = room.selfId();
        for (Room o : room.all()) {
            o.audio.fire(l -> l.onMicrophoneStatusNotify(st, id));
        }
        room.userUpdated();
    }

    public boolean isHandFree() {
        return handFree;
    }

    public int setHandFree(boolean on) {
        handFree = on;
        return 0;
    }

    /** Reports levels every second while on; with no sound every level is 0. */
    public int monitorAudioLevel() {
        if (!monitor) {
            monitor = true;
            if (h == null) {
                h = new Handler(Looper.getMainLooper());
            }
            h.post(tick);
        }
        return 0;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!monitor) {
                return;
            }
            if (listener != null) {
                Map<String, Integer> m = new HashMap<>();
                for (Room o : room.others()) {
                    if (o.audio.open) {
                        m.put(o.selfId(), 0);
                    }
                }
                listener.onAudioLevelMonitorNotify(new AudioInfo(0, m));
            }
            h.postDelayed(this, 1000);
        }
    };

    public int unmonitorAudioLevel() {
        monitor = false;
        if (h != null) {
            h.removeCallbacks(tick);
        }
        return 0;
    }

    public boolean ismonitorAudioLevel() {
        return monitor;
    }

    public int muteMicrophone() {
        muteMic = true;
        return 0;
    }

    public int unmuteMicrophone() {
        muteMic = false;
        return 0;
    }

    public boolean ismuteMicrophone() {
        return muteMic;
    }

    public int muteSpeaker() {
        muteSpeaker = true;
        return 0;
    }

    public int unmuteSpeaker() {
        muteSpeaker = false;
        return 0;
    }

    public boolean ismuteSpeaker() {
        return muteSpeaker;
    }

    /** The host asks a user to open the microphone: that user gets onOpenMicrophoneResult. */
    public int remotecmdOpenMicrophone(String userId) {
        Room o = room.find(userId);
        if (o == null) {
            return Room.ERR_NOT_FOUND;
        }
        o.audio.fire(l -> l.onOpenMicrophoneResult(0));
        return 0;
    }

    public int remotecmdCloseMicrophone(String userId) {
        Room o = room.find(userId);
        if (o == null) {
            return Room.ERR_NOT_FOUND;
        }
        o.audio.fire(l -> l.onCloseMicrophoneResult(0));
        return 0;
    }

    void drop() {
        open = false;
        unmonitorAudioLevel();
    }
}
