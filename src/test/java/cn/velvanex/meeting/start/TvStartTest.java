/*
 * Robolectric tests of the TV start screen (STBStartActivity) in a 960x540 landscape
 * configuration. They cover logging in through STBLoginActivity, changing the server address in
 * HintSetActivity, joining a room with remote-control keys, and the update dialog with its skip
 * option. startTv drives the screen until its startup requests have settled and is reused by the
 * other tests. tearDown finishes every activity and leaves any joined meeting, so the keep-link
 * timers and the Meeting singleton do not leak into the next test.
 */
package cn.velvanex.meeting.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.modelTV.TVMeetingActivity;
import cn.velvanex.meeting.setting.HintSetActivity;
import cn.velvanex.meeting.setting.N2MSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvStartTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // 关掉各页面，停下它们的长连接定时器
        while (host.top() != null) {
            host.top().finish();
            host.run(50);
        }
        // room is only set after a meeting has been joined, as in joinByIdWithRemote, so only then
        // is there a meeting to leave.
        if (Meeting.getInstance().room != null) {
            Meeting.getInstance().leaveOrClose(true);
        }
    }

    /** Starts the TV screen; runs until its version request is answered and a saved TV account has logged in. */
    public static Activity startTv(AppHost host) {
        // Loops in 100 ms steps for at most 80 steps, that is 8 simulated seconds. It stops once
        // the private versionModel field is set and there is either no saved password or a stored
        // device id. Example: with no saved account it stops as soon as the version reply arrives.
        // If the field is renamed, the lookup fails and the test ends with IllegalStateException.
        Activity tv = host.start(STBStartActivity.class);
        N2MSetting s = N2MSetting.getInstance();
        try {
            Field version = STBStartActivity.class.getDeclaredField("versionModel");
            version.setAccessible(true);
            for (int i = 0; i < 80 && (version.get(tv) == null || !s.getUserPsd().isEmpty() && s.getKeyDeviceId().isEmpty()); i++) {
                host.run(100);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Extra time for the dialog the screen shows after the version reply, which the tests then
        // read with getLatestDialog.
        host.run(200);
        return tv;
    }

    /**
     * Cancels the latest dialog, after startTv this is the update prompt, so later clicks reach
     * the screen underneath.
     */
    private void closeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        host.click(d.findViewById(R.id.tv_cancel));
    }

    private Activity openLogin(Activity tv) {
        host.click(tv.findViewById(R.id.iv_set));
        // Assumes the activity opened by iv_set is now on top.
        return host.top();
    }

    /**
     * Always logs in with the same account, the one that has a linked device. The 1000 ms run lets
     * the server reply before the caller checks toasts or screens.
     */
    private void login(Activity login, String password) {
        ((EditText) login.findViewById(R.id.et_user_email)).setText("lina@example.com");
        ((EditText) login.findViewById(R.id.et_user_psd)).setText(password);
        host.click(login.findViewById(R.id.tv_login));
        host.run(1000);
    }

    // 地址不通：从登录页进高级设置改地址，再登录绑定了设备的账号，设备长连接显示已连接
    @Test
    public void loginLinksDevice() throws Exception {
        // A base URL that nothing answers, so the address has to be corrected in advanced settings
        // before any login can succeed.
        N2MSetting.getInstance().setBaseUrl(ServerRule.deadUrl());
        Activity tv = host.start(STBStartActivity.class);
        Activity login = openLogin(tv);
        host.click(login.findViewById(R.id.iv_hint_set));
        assertTrue(host.top() instanceof HintSetActivity);
        ((EditText) host.top().findViewById(R.id.et_hint)).setText(server.url);
        // The test relies on leaving HintSetActivity with back, plus the 300 ms run, to apply the
        // typed server address.
        host.top().onBackPressed();
        host.run(300);
        login(login, "ln123456");
        // After a successful login the login screen has closed and the TV screen is back on top.
        assertTrue(host.top() instanceof STBStartActivity);
        // Gives the device keep-link time to report the link before the state icon and device name
        // are checked.
        host.run(2500);
        View state = tv.findViewById(R.id.iv_device_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(R.drawable.img_device_link, shadowOf(state.getBackground()).getCreatedFromResId());
        assertEquals("会议室电视", ((TextView) tv.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void loginErrors() {
        Activity tv = startTv(host);
        closeDialog();
        Activity login = openLogin(tv);
        // Five characters fail the local length check before any request is sent. The
        // six-character wrong password that follows reaches the server and is refused there.
        login(login, "12345");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        login(login, "ln654321");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof STBLoginActivity);
    }

    // 遥控器输入会议号，焦点移到加入按钮按确定，以访客入会
    @Test
    public void joinByIdWithRemote() {
        Activity tv = startTv(host);
        closeDialog();
        ((EditText) tv.findViewById(R.id.et_roomid)).setText("8001000002");
        ((EditText) tv.findViewById(R.id.et_username)).setText("访客");
        View join = tv.findViewById(R.id.tv_join);
        // The join button takes focus, so the DPAD_CENTER down and up pair sent to the activity
        // acts on it as a remote's OK key would.
        join.requestFocus();
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Activity meeting = host.runUntil(TVMeetingActivity.class, 5000);
        assertTrue(meeting instanceof TVMeetingActivity);
        // The dialed room id reaches the meeting screen as the "roomId" extra.
        assertEquals("8001000002", meeting.getIntent().getStringExtra("roomId"));
    }

    // 有新版本：提示升级，确认后下载 apk 并交给安装器
    @Test
    public void updatePromptDownloadsApk() throws Exception {
        startTv(host);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本v3.0.2，是否立即升级？", ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        File apk = new File(N2MApplication.getTee3DownloadDir(), "android_tv.apk");
        // Deleting any old file first means the length check below proves a fresh download.
        apk.delete();
        d.findViewById(R.id.tv_sure).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent install = null;
        // The download finishes outside the simulated clock, so this waits in real time: up to 100
        // × 50 ms, about 5 s, polling for the installer intent.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void skippedVersionIsNotPromptedAgain() {
        startTv(host);
        Dialog d = ShadowDialog.getLatestDialog();
        // Skipping records this version. The second startTv then shows no new dialog, so the
        // latest dialog is still the same object.
        host.click(d.findViewById(R.id.tv_skip));
        startTv(host);
        assertTrue(ShadowDialog.getLatestDialog() == d);
    }
}
