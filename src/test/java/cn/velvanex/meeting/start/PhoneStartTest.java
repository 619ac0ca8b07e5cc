/*
 * Robolectric tests of the phone start flow. The splash screen (StartActivity) either logs in with
 * the account saved in N2MSetting or falls through to GuideActivity, where the user can page the
 * intro and log in through a dialog. Each test talks to the server from ServerRule. AppHost starts
 * activities and advances the main looper in simulated milliseconds. The N2MSetting singleton
 * carries the saved account, the user id and the skipped-version state: tests write it before
 * starting the splash and read it afterwards.
 */
package cn.velvanex.meeting.start;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.setting.N2MSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {
    /**
     * The toast expected whenever the server reports a newer version. The version in it matches
     * the "v3.0.2" that the server returns in HttpsUtilTest.
     */
    private static final String UPDATE = "已检测到最新版本V3.0.2，请前往官网扫码下载！";
    /**
     * JUnit applies this rule around every test method. Its server answers the app's HTTP calls,
     * which is what the assertions on ids and error toasts rely on.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh host with no leftover
     * activity stack.
     */
    private final AppHost host = new AppHost();

    /**
     * Precondition: the top activity has a tv_login view that opens the login dialog.
     * getLatestDialog then returns that dialog, and its own tv_login, a different view from the
     * activity's, submits the form.
     */
    private void login(String email, String password) {
        host.click(host.top().findViewById(R.id.tv_login));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_user_email)).setText(email);
        ((EditText) d.findViewById(R.id.et_user_psd)).setText(password);
        host.click(d.findViewById(R.id.tv_login));
    }

    // 有保存的账号：启动页自动登录进主界面的会议页，带上版本提示
    @Test
    public void savedAccountLogsInFromSplash() {
        Activity main = ServerRule.loggedIn(host, "zhangwei@example.com", "zw123456");
        assertTrue(main instanceof MainActivity);
        assertEquals("会议", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // The server's user id for this account, the same "10001" that HttpsUtilTest gets from
        // login.
        assertEquals("10001", N2MSetting.getInstance().getKeyUserId());
        assertTrue(ShadowToast.showedToast(UPDATE));
    }

    @Test
    public void savedAccountRejectedLeadsToGuide() {
        // The saved password differs from the one the server accepts, so the splash login is
        // refused and the splash must fall back to the guide within 8000 simulated ms.
        N2MSetting.getInstance().setUserEmail("zhangwei@example.com");
        N2MSetting.getInstance().setUserPsd("old12345");
        host.start(StartActivity.class);
        assertTrue(host.runUntil(GuideActivity.class, 8000) instanceof GuideActivity);
    }

    @Test
    public void splashRecreatedOpensTheGuideOnce() {
        // Built directly rather than through host, so started activities stay queued as intents on
        // ShadowApplication instead of being launched. recreate() leaves a destroyed first
        // instance and a live second one.
        Robolectric.buildActivity(StartActivity.class).setup().recreate();
        // Four seconds of looper time is enough for the splash's delayed navigation to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(GuideActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity pops the queue, so a null here shows the recreated splash started
        // the guide exactly once, not once per instance.
        assertNull(app.getNextStartedActivity());
    }

    // 没有账号：引导页翻页后登录
    @Test
    public void guidePagesAndLogin() {
        host.start(StartActivity.class);
        Activity guide = host.runUntil(GuideActivity.class, 8000);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll_indicator);
        // One indicator dot per pager page.
        assertEquals(3, dots.getChildCount());
        ((ViewPager) guide.findViewById(R.id.contentPager)).setCurrentItem(2);
        // Lets the page-change handling run before the dot backgrounds are checked. The selected
        // dot (index 2) should use point1 and the others point2.
        host.run(300);
        assertEquals(R.drawable.point1, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.point2, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        login("zhangwei@example.com", "zw123456");
        assertTrue(host.runUntil(MainActivity.class, 5000) instanceof MainActivity);
    }

    @Test
    public void loginErrorsStayOnGuide() {
        host.start(GuideActivity.class);
        login("zhangwei@example.com", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that the next login() call opens, and then finds, a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
        login("zhangwei@example.com", "wrong123");
        host.run(1000);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof GuideActivity);
        // After a refused login the password field in settings is left empty rather than holding
        // the wrong password.
        assertEquals("", N2MSetting.getInstance().getUserPsd());
    }

    // 服务器有新版本：引导页提示（主界面见上）；跳过的版本不再提示
    @Test
    public void updateNotice() {
        host.start(StartActivity.class);
        host.runUntil(GuideActivity.class, 8000);
        assertTrue(ShadowToast.showedToast(UPDATE));

        // Clears the toast record, so the check below only sees toasts from the second splash run.
        ShadowToast.reset();
        N2MSetting.getInstance().setIsSkipVersion(true);
        // The lowercase spelling is exactly the server's last_version string. With skipping on,
        // the matching version gives no toast.
        N2MSetting.getInstance().setLastVersion("v3.0.2");
        host.start(StartActivity.class);
        host.runUntil(GuideActivity.class, 8000);
        assertFalse(ShadowToast.showedToast(UPDATE));
    }
}
