/*
 * Launches the whole app under Robolectric against the server that ServerRule runs, once as a
 * phone and once as a TV, and reports where it ends up. The rule starts before setUp, so any saved
 * account and the server apply to the same run. show() drives AppHost through the start, a timed
 * run, the PNG and the text dump, in that order.
 */
package cn.velvanex.meeting;

import android.app.Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.STBStartActivity;
import cn.velvanex.meeting.start.StartActivity;

/**
 * Runs the app with Robolectric as its host (README: "Start the app"): starts the account-server stand-in,
 * points the app's server setting at it, launches a start activity, lets the app run, then prints the screen it
 * reached with its texts and saves a PNG of it under target/. With -Demail=... -Dpassword=... the account is
 * saved first, as after an earlier login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // Only a non-empty email saves an account; the password then falls back to empty when
        // -Dpassword is absent.
        String email = System.getProperty("email", "");
        if (!email.isEmpty()) {
            N2MSetting.getInstance().setUserEmail(email);
            N2MSetting.getInstance().setUserPsd(System.getProperty("password", ""));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phone() throws Exception {
        show(StartActivity.class, "phone");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void tv() throws Exception {
        show(STBStartActivity.class, "tv");
    }

    private void show(Class<? extends Activity> start, String name) throws Exception {
        AppHost host = new AppHost();
        host.start(start);
        // -Dseconds sets the run time, 6 by default, so 6000 ms; the activity returned is the one
        // on top when the time runs out.
        Activity reached = host.run(Long.getLong("seconds", 6) * 1000);
        // Relative to the working directory, so the files are phone-start.png and tv-start.png.
        File png = new File("target/" + name + "-start.png");
        host.savePng(png);
        System.out.println("== Screen reached: " + reached.getClass().getName());
        System.out.print(host.texts());
        System.out.println("== Saved " + png.getAbsolutePath());
    }
}
