/*
 * A JUnit rule that starts a MeetingServer on a free port before each test and points N2MSetting's
 * base URL at it, then stops it after the test. It also provides an address that refuses
 * connections and a shortcut that starts the app already logged in.
 */
package cn.velvanex.meeting;

import android.app.Activity;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;

import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.server.MeetingServer;
import cn.velvanex.meeting.server.ServerStore;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.StartActivity;

/** Starts the account-server stand-in on a free port for each test, points the app at it, stops it after. */
public class ServerRule extends ExternalResource {
    public final MeetingServer server = new MeetingServer();
    public String url;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port. The value that start returns becomes the URL's
        // port.
        url = "http://127.0.0.1:" + server.start(0);
        N2MSetting.getInstance().setBaseUrl(url);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ServerStore store() {
        return server.store();
    }

    /** An address where nothing listens. */
    public static String deadUrl() throws IOException {
        // The socket is closed on return, so the port is very likely free and nothing listens
        // there, which lets tests see how the app handles a failed connection.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** The account saved as by an earlier login: the app starts into the main screen. */
    public static Activity loggedIn(AppHost host, String email, String password) {
        // The saved email and password must be set before StartActivity is created, so that
        // start-up finds them and goes to MainActivity. Returns whatever is on top after 8 seconds
        // if MainActivity never appears.
        N2MSetting.getInstance().setUserEmail(email);
        N2MSetting.getInstance().setUserPsd(password);
        host.start(StartActivity.class);
        return host.runUntil(MainActivity.class, 8000);
    }
}
