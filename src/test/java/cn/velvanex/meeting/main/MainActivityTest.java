/*
 * Checks MainActivity's switching between the meeting and settings tabs, its timer task that
 * renews the session, and its exit on a second back press. It also checks that the timer stops
 * when the activity is recreated. Both tests reach the private tokenObtainTask field by
 * reflection. One runs the task at once instead of waiting for the timer; the other checks that
 * the task was cancelled.
 */
package cn.velvanex.meeting.main;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimerTask;

import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.setting.SettingFragment;
import cn.velvanex.meeting.util.HttpsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Sends only the key-down event, and the tests rely on that alone counting as a back press.
     */
    private static void back(FragmentActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // 会议、设置两页切换；过期的 session 由定时任务重新登录续上；连按两次返回退出
    @Test
    public void tabsSessionRefreshAndBackTwice() throws Exception {
        // A lifetime of 0 makes the session from this login expire at once, so the timer task
        // below has something to renew.
        server.store().setSessionLifetime(0);
        AppHost host = new AppHost();
        FragmentActivity main = (FragmentActivity) ServerRule.loggedIn(host, "zhangwei@example.com", "zw123456");
        TextView title = (TextView) main.findViewById(R.id.tv_title);

        host.click(main.findViewById(R.id.ll_setting));
        assertEquals("设置", title.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof SettingFragment);
        assertEquals("zhangwei@example.com", ((TextView) main.findViewById(R.id.tv_my_email)).getText().toString());
        host.click(main.findViewById(R.id.ll_meeting));
        assertEquals("会议", title.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof JoinOrCreateMeetFragment);

        String expired = N2MSetting.getInstance().getKeySessionId();
        // Sessions made from here on live 60 s, long enough for the refresh call below to return
        // 0.
        server.store().setSessionLifetime(60000);
        Field task = MainActivity.class.getDeclaredField("tokenObtainTask");
        task.setAccessible(true);
        ((TimerTask) task.get(main)).run();
        assertFalse(expired.equals(N2MSetting.getInstance().getKeySessionId()));
        assertEquals(0, HttpsUtil.refreshSessionIdAndToken().getRet());

        back(main);
        host.run(300);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press only warns; the second, with no time passing in between, kills the
        // process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        back(main);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // 页面重建（如旋转屏幕）时旧页面的定时重新登录停止
    @Test
    public void recreateStopsTokenTimer() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Field task = MainActivity.class.getDeclaredField("tokenObtainTask");
        task.setAccessible(true);
        TimerTask old = (TimerTask) task.get(c.get());
        c.recreate();
        // TimerTask.cancel returns false when the task is already cancelled, so false shows that
        // the old activity stopped it while being recreated.
        assertFalse(old.cancel());
    }
}
