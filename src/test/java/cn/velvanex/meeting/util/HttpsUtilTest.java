/*
 * Calls HttpsUtil directly against the ServerRule server and checks the ret codes it returns. 0
 * means success, and the tests pin the error codes for a wrong login password, a wrong room
 * password, a non-owner, a dead or unknown session, a keep-link account without a device, and an
 * unknown room. HttpsUtil.isConnectServerFail is a static flag for network failures, and
 * server-side errors leave it false. Every call here returns synchronously except download, which
 * the tests poll for.
 */
package cn.velvanex.meeting.util;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.InvitedMeetingBean;
import cn.velvanex.meeting.beans.KeepLinkBean;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.beans.VersionModel;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.md5.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpsUtilTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // The flag is static, so it would otherwise carry over from an earlier test such as
        // serverNotRunning.
        HttpsUtil.isConnectServerFail = false;
    }

    /**
     * Storing the result in N2MSetting is what later calls rely on: refreshSessionIdAndToken and
     * getInvitedList read the session from there.
     */
    private static LoginReturnModel loginZhang() {
        LoginReturnModel m = HttpsUtil.login("zhangwei@example.com", "zw123456");
        N2MSetting.setLoginReturnModel(m);
        return m;
    }

    @Test
    public void loginAndSessionRefresh() {
        LoginReturnModel m = loginZhang();
        assertEquals(0, m.getRet());
        assertEquals("10001", m.getUser_id());
        assertEquals("8001000001", m.getRoom_id());
        // This account has no linked device, while the other one returns device 20001. The 10006
        // keep-link case below uses that difference.
        assertNull(m.getDevice_info());
        assertEquals("20001", HttpsUtil.login("lina@example.com", "ln123456").getDevice_info().getId());
        assertEquals(10001, HttpsUtil.login("zhangwei@example.com", "wrong1").getRet());

        // 续期换新 session 并存入设置，旧的作废
        LoginReturnModel r = HttpsUtil.refreshSessionIdAndToken();
        assertEquals(0, r.getRet());
        // A refresh replaces the session and room token in settings. Putting the old session back
        // then gets 10004, which shows the old one is no longer accepted.
        assertNotEquals(m.getSession_id(), N2MSetting.getInstance().getKeySessionId());
        assertEquals(r.getRoom_token(), N2MSetting.getInstance().getKeyRoomToken());
        N2MSetting.getInstance().setKeySessionId(m.getSession_id());
        assertEquals(10004, HttpsUtil.refreshSessionIdAndToken().getRet());

        // A lifetime of 0 makes the new session expire at once. The refresh is refused with 10004
        // and leaves the stored session unchanged. The flag stays false because the server did
        // answer.
        server.store().setSessionLifetime(0);
        loginZhang();
        String expired = N2MSetting.getInstance().getKeySessionId();
        assertEquals(10004, HttpsUtil.refreshSessionIdAndToken().getRet());
        assertEquals(expired, N2MSetting.getInstance().getKeySessionId());
        assertFalse(HttpsUtil.isConnectServerFail);
    }

    @Test
    public void roomsTokensAndPasswords() {
        GetRoomParamsModel.DataBean own = HttpsUtil.getRoomParams("8001000001").getData();
        assertTrue(own.isIs_have_password());
        assertEquals("1280*720", own.getResolution());
        GetRoomParamsModel.DataBean lina = HttpsUtil.getRoomParams("8001000002").getData();
        assertFalse(lina.isIs_have_password());
        assertEquals("640*480", lina.getResolution());
        // "999" names no room, so room params and guest tokens both get 10502.
        assertEquals(10502, HttpsUtil.getRoomParams("999").getRet());

        LoginReturnModel guest = HttpsUtil.getRoomToken("8001000002", "访客");
        assertEquals("访客", guest.getName());
        assertEquals("8001000002", guest.getRoom_id());
        assertEquals(10502, HttpsUtil.getRoomToken("999", "访客").getRet());

        // The room password is sent as the MD5 hex of the plain text, with the same MD5 helper
        // that UtilTextTest checks.
        assertEquals(0, HttpsUtil.validateRoomPass("8001000001", MD5.getStringMD5("1234")).getRet());
        assertEquals(10002, HttpsUtil.validateRoomPass("8001000001", MD5.getStringMD5("4321")).getRet());
    }

    @Test
    public void roomLockNeedsOwnerSession() {
        String session = loginZhang().getSession_id();
        assertEquals(0, HttpsUtil.setRoomLock(session, "8001000001", true).getRet());
        assertTrue(HttpsUtil.getRoomParams("8001000001").getData().isIs_lock());
        // Locking works on the caller's own room and shows up in getRoomParams. Another user's
        // room gets 10003, and an unknown session gets 10004.
        assertEquals(10003, HttpsUtil.setRoomLock(session, "8001000002", true).getRet());
        assertEquals(10004, HttpsUtil.setRoomLock("gone", "8001000001", false).getRet());
    }

    @Test
    public void invitedListVersionAndKeepLink() {
        loginZhang();
        InvitedMeetingBean invited = HttpsUtil.getInvitedList();
        assertEquals(2, invited.getData().getRoom_list().size());
        assertEquals("项目周会", invited.getData().getRoom_list().get(0).getTopic());

        VersionModel v = HttpsUtil.getVersion("android_tv");
        assertEquals("v3.0.2", v.getLast_version());
        assertTrue(v.isNeed_upgrade());
        assertFalse(v.isMust_upgrade());
        assertTrue(v.getApk_download_uri().endsWith("/download/android_tv.apk"));

        // 排队的邀请在下一次轮询确认前一直送达
        server.store().queueInvite("20001", "8001000001");
        KeepLinkBean k = HttpsUtil.getKeepLink("lina@example.com", "", 0, 1, 0);
        assertEquals("8001000001", k.getMsg_info().getRoom_id());
        assertEquals("invite", k.getMsg_info().getMsg_type());
        // A poll with different counters no longer carries the message.
        assertNull(HttpsUtil.getKeepLink("lina@example.com", "", 1, 2, 1).getMsg_info());
        // The account with no device info gets 10006 from keep-link.
        assertEquals(10006, HttpsUtil.getKeepLink("zhangwei@example.com", "", 0, 1, 0).getRet());
    }

    @Test
    public void downloadSavesApkAndStartsInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(N2MApplication.getTee3DownloadDir(), "android.apk");
        apk.delete();
        // download saves the file under getTee3DownloadDir, named as the last part of the URI,
        // then starts an ACTION_VIEW intent with the package-archive MIME type. Both are checked
        // below after up to 5 s of real-time polling.
        HttpsUtil.download(HttpsUtil.getVersion("android").getApk_download_uri(), app);
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);

        // A file the server does not serve: the download sets the failure flag and no installer
        // intent is started.
        HttpsUtil.download(N2MSetting.getInstance().getBaseUrl() + "/download/ios.apk", app);
        for (int i = 0; i < 100 && !HttpsUtil.isConnectServerFail; i++) {
            Thread.sleep(50);
        }
        assertTrue(HttpsUtil.isConnectServerFail);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serverNotRunning() {
        server.server.stop();
        assertNull(HttpsUtil.login("zhangwei@example.com", "zw123456"));
        assertTrue(HttpsUtil.isConnectServerFail);
        // Reset between the calls, so the assertion that follows shows getVersion also sets the
        // flag on its own.
        HttpsUtil.isConnectServerFail = false;
        assertNull(HttpsUtil.getVersion("android"));
        assertTrue(HttpsUtil.isConnectServerFail);
    }
}
