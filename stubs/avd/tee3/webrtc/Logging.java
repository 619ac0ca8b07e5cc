// Stand-in for the meeting SDK's media log, not the real SDK: writes to android.util.Log.
package tee3.webrtc;

import android.util.Log;

public class Logging {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
