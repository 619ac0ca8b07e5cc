/*
 * Robolectric tests of the settings screens on a phone layout. They cover the settings tab of the
 * main screen, the advanced screen reached by tapping the avatar five times, and the screen opened
 * from the guide before login. Clicks are checked against N2MSetting's stored values and the
 * options pushed to AVDEngine. Other checks cover logout, a changed server address that the next
 * login uses, the 1080P codec lock, and switches that reach a created meeting. Engine options are
 * cleared before each test, and the camera type is put back after.
 */
package cn.velvanex.meeting.setting;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.velvanex.meeting.AppHost;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.ServerRule;
import cn.velvanex.meeting.main.CreateMeetActivity;
import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.start.GuideActivity;
import cn.velvanex.meeting.start.StartActivity;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final AppHost host = new AppHost();

    // 引擎的选项跨用例留存：每个用例从未设置开始
    @Before
    public void setUp() {
        // Passing null for every option makes each test's option assertions depend only on what
        // that test's clicks set.
        for (AVDEngine.Option o : AVDEngine.Option.values()) {
            AVDEngine.instance().setOption(o, null);
        }
    }

    @After
    public void tearDown() {
        // advancedSwitchesAreSavedOnLeavingAndSentToTheEngine switches the camera type to back,
        // and N2MSetting is a shared instance, so it is restored here for later tests.
        N2MSetting.getInstance().setCurrCameraType(true);
    }

    private Activity settingsTab() {
        // Logs in with the given account and then opens the settings tab; the main activity is
        // returned because the tab's views live in it.
        Activity main = ServerRule.loggedIn(host, "zhangwei@example.com", "zw123456");
        host.click(main.findViewById(R.id.ll_setting));
        return main;
    }

    private void click(Activity a, int id) {
        host.click(a.findViewById(id));
    }

    private void dialogClick(int id) {
        // Always the newest dialog, so the click goes to whatever the preceding click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        host.click(d.findViewById(id));
    }

    private String option(AVDEngine.Option o) {
        return AVDEngine.instance().getOption(o);
    }

    private void login(Activity guide, String email, String psd) {
        click(guide, R.id.tv_login);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_user_email)).setText(email);
        ((EditText) d.findViewById(R.id.et_user_psd)).setText(psd);
        host.click(d.findViewById(R.id.tv_login));
        // Runs 1000 after submitting so the login request and any resulting toast or screen change
        // finish before assertions.
        host.run(1000);
    }

    private void back() {
        host.top().onBackPressed();
        host.run(300);
    }

    private Activity tapAvatarFiveTimes(Activity a) {
        // Five clicks on iv_my_icon open HintSetActivity; the run of 300 returns the activity then
        // on top, which the tests use as the advanced screen.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.iv_my_icon).performClick();
        }
        return host.run(300);
    }

    private void choose(Activity a, int row, int radio) {
        // Opens the row's picker dialog, then clicks the radio button inside it.
        click(a, row);
        dialogClick(radio);
    }

    @Test
    public void settingsTabSwitchesAreKeptAndSentAndLogOutReturnsToGuide() {
        Activity main = settingsTab();
        String texts = host.texts();
        // Name and email share one line pair, and the version line reads 3.0.1.
        assertTrue(texts.contains("张伟\nzhangwei@example.com"));
        assertTrue(texts.contains("版本号：3.0.1"));
        assertTrue(texts.contains("SDK：stand-in \t0"));

        // Each of the eight switches is clicked exactly once, so every assertion below is the
        // opposite of its default: mic and camera on, time off, echo cancel "false", and so on.
        int[] ids = {R.id.iv_meet_set_mic, R.id.iv_meet_set_camera, R.id.iv_showtime, R.id.iv_meet_echo_cancel,
                R.id.iv_audioAutoGain, R.id.iv_HighPassFilter, R.id.iv_meet_cpuMonitor, R.id.iv_subtitles};
        for (int id : ids) {
            click(main, id);
        }
        N2MSetting s = N2MSetting.getInstance();
        assertTrue(s.getOpenMic());
        assertTrue(s.getOpenCamera());
        assertFalse(s.getShowTime());
        assertEquals("false", s.getEchoCancel());
        assertFalse(s.getAudioAutoGain());
        assertFalse(s.getHighPassFilter());
        assertTrue(s.getShowCpuMonitor());
        assertFalse(s.isShowMsg());
        // Audio switches reach the engine on click, with no leaving or saving step.
        assertEquals("false", option(AVDEngine.Option.eo_audio_aec_Enable));
        assertEquals("false", option(AVDEngine.Option.eo_audio_aec_DAEcho_Enable));
        assertEquals("false", option(AVDEngine.Option.eo_audio_autoGainControl_Enable));
        assertEquals("false", option(AVDEngine.Option.eo_audio_highpassFilter_Enable));

        click(main, R.id.tv_loginout);
        // Cancelling logout keeps the stored password; only tv_sure clears email, password and
        // session and returns to GuideActivity within 3000.
        dialogClick(R.id.tv_cancel);
        assertEquals("zw123456", s.getUserPsd());
        click(main, R.id.tv_loginout);
        dialogClick(R.id.tv_sure);
        assertTrue(host.runUntil(GuideActivity.class, 3000) instanceof GuideActivity);
        assertEquals("", s.getUserEmail());
        assertEquals("", s.getUserPsd());
        assertEquals("", s.getKeySessionId());
    }

    @Test
    public void advancedSettingsSetTheServerThatTheNextLoginUses() throws Exception {
        String dead = ServerRule.deadUrl();
        // Starting against an unreachable address makes the first login fail with the network
        // toast and stay on the guide screen.
        N2MSetting.getInstance().setBaseUrl(dead);
        host.start(StartActivity.class);
        Activity guide = host.runUntil(GuideActivity.class, 8000);
        login(guide, "zhangwei@example.com", "zw123456");
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof GuideActivity);

        click(guide, R.id.iv_set);
        Activity set = host.top();
        assertTrue(set instanceof SettingActivity);
        // Opened from the guide, before login, the settings screen has no logout entry.
        assertFalse(host.texts().contains("退出登录"));
        Activity hint = tapAvatarFiveTimes(set);
        assertTrue(hint instanceof HintSetActivity);
        EditText address = hint.findViewById(R.id.et_hint);
        assertEquals(dead, address.getText().toString());
        // The address is padded with spaces; after two backs (advanced screen, then settings) the
        // stored value equals server.url, so it is trimmed on save.
        address.setText(" " + server.url + " ");
        back();
        back();
        assertEquals(server.url, N2MSetting.getInstance().getBaseUrl());
        // The same login now reaches MainActivity, proving the next login uses the saved address.
        login(guide, "zhangwei@example.com", "zw123456");
        assertTrue(host.runUntil(MainActivity.class, 3000) instanceof MainActivity);
    }

    @Test
    public void settingsScreenRecreatedKeepsOneFragmentInHintMode() {
        // After recreate there is still one fragment, not one added per creation, and a screen
        // started with no login hides tv_loginout.
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().recreate().get();
        assertEquals(1, set.getSupportFragmentManager().getFragments().size());
        assertEquals(View.GONE, set.findViewById(R.id.tv_loginout).getVisibility());
    }

    @Test
    public void advancedSwitchesAreSavedOnLeavingAndSentToTheEngine() {
        // Started directly, with no login or meeting; the values are saved only when back leaves
        // the screen.
        Activity hint = host.start(HintSetActivity.class);
        int[] ids = {R.id.iv_audiooption_audio_aec, R.id.iv_audiooption_audio_aec_dae, R.id.iv_audiooption_audio_agc,
                R.id.iv_set_camera_type, R.id.iv_16_balign, R.id.iv_cpuMonitor};
        for (int id : ids) {
            click(hint, id);
        }
        // rb_two selects 1280×720, stored as resolution 1 and sent as getVideoResolutionOption(1);
        // rb_one selects H264 software encoding, sent as priority h264 with hardware encode false.
        choose(hint, R.id.rl_video_resolution, R.id.rb_two);
        choose(hint, R.id.rl_video_encoded, R.id.rb_one);
        ((EditText) hint.findViewById(R.id.et_aec_LowLatencyModeDelayEstimate)).setText("90");
        ((EditText) hint.findViewById(R.id.et_aec_AudioDelayOffset)).setText("5");
        assertTrue(host.texts().contains("1280×720\n视频编码\nH264软编码"));
        back();

        N2MSetting s = N2MSetting.getInstance();
        assertEquals("false", s.getEoAudioAec());
        assertEquals("true", s.getEoAudioAecDae());
        assertEquals("false", s.getEoAudioAgc());
        assertEquals(MVideo.CameraType.back, s.getCurrCameraType());
        assertEquals("false", s.getEoVideoResolution16balign());
        assertTrue(s.getShowCpuMonitor());
        assertEquals(1, s.getVideoResolution());
        assertEquals("false", option(AVDEngine.Option.eo_audio_aec_Enable));
        assertEquals("true", option(AVDEngine.Option.eo_audio_aec_DAEcho_Enable));
        assertEquals("false", option(AVDEngine.Option.eo_audio_autoGainControl_Enable));
        assertEquals("h264", option(AVDEngine.Option.eo_video_codec_priority));
        assertEquals("false", option(AVDEngine.Option.eo_video_codec_hw_encode));
        assertEquals(s.getVideoResolutionOption(1), option(AVDEngine.Option.eo_camera_capability_default));
        assertEquals("false", option(AVDEngine.Option.eo_video_resolution_16balign));
        assertEquals("90", option(AVDEngine.Option.eo_audio_aec_LowLatencyModeDelayEstimate));
        // The high-latency estimate was never edited, yet it is still sent as 160 along with the
        // edited 90 and 5.
        assertEquals("160", option(AVDEngine.Option.eo_audio_aec_HighLatencyModeDelayEstimate));
        assertEquals("5", option(AVDEngine.Option.eo_audio_aec_AudioDelayOffset));
    }

    @Test
    public void aChangedAddressStopsTheEngineAndDropsTheAudioToggles() throws Exception {
        Activity main = settingsTab();
        assertTrue(AVDEngine.instance().isWorking());
        Activity hint = tapAvatarFiveTimes(main);
        // The aec switch is clicked on the same visit that changes the address.
        click(hint, R.id.iv_audiooption_audio_aec);
        String dead = ServerRule.deadUrl();
        ((EditText) hint.findViewById(R.id.et_hint)).setText(dead);
        back();
        assertEquals(dead, N2MSetting.getInstance().getBaseUrl());
        // The clicked aec toggle is dropped: the stored value stays "true" while the new address
        // is saved and the engine stops working.
        assertEquals("true", N2MSetting.getInstance().getEoAudioAec());
        assertFalse(AVDEngine.instance().isWorking());
    }

    @Test
    public void resolution1080KeepsTheHardwareCodec() {
        // Hardware codec off is saved before login, so the engine starts with hw decode false.
        N2MSetting.getInstance().setVideoHwDecoded("false");
        N2MSetting.getInstance().setVideoHwEncode("false");
        Activity main = settingsTab();
        assertEquals("false", option(AVDEngine.Option.eo_video_codec_hw_decode));
        Activity hint = tapAvatarFiveTimes(main);
        // Choosing 1080P (rb_three) forces the hardware codec and shows a toast; afterwards the
        // encoding row opens no new dialog, as the same dialog is still the latest.
        choose(hint, R.id.rl_video_resolution, R.id.rb_three);
        assertEquals("1080P下强制硬件编解码，不能修改", ShadowToast.getTextOfLatestToast());
        Dialog chosen = ShadowDialog.getLatestDialog();
        click(hint, R.id.rl_video_encoded);
        assertTrue(chosen == ShadowDialog.getLatestDialog());
        back();
        // Opening the meeting tab after leaving the advanced screen pushes hw decode and encode
        // true to the engine.
        click(main, R.id.ll_meeting);
        assertEquals("true", option(AVDEngine.Option.eo_video_codec_hw_decode));
        assertEquals("true", option(AVDEngine.Option.eo_video_codec_hw_encode));
    }

    @Test
    public void onJoinSwitchesReachTheMeeting() {
        // Granting record audio and camera lets the meeting actually open the mic and publish the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        Activity main = settingsTab();
        // Mic and camera go from off to on, show time goes off and the CPU monitor on; the created
        // meeting must reflect all four.
        click(main, R.id.iv_meet_set_mic);
        click(main, R.id.iv_meet_set_camera);
        click(main, R.id.iv_showtime);
        click(main, R.id.iv_meet_cpuMonitor);
        click(main, R.id.ll_meeting);
        click(main, R.id.ll_create);
        click(host.top(), R.id.tv_create);
        Activity meet = host.runUntil(MeetingActivity.class, 5000);
        Meeting m = Meeting.getInstance();
        assertTrue(m.mAudio.isOpenMicrophone());
        assertTrue(m.mVideo.ispublishedLocalCamera());
        // Time display off leaves tv_time empty, while tv_CPU_MEM is shown.
        assertEquals("", ((android.widget.TextView) meet.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(meet.findViewById(R.id.tv_CPU_MEM).isShown());
        click(meet, R.id.tv_leave);
        // Leaving a created meeting returns to CreateMeetActivity, the screen it was created from.
        dialogClick(R.id.tv_leave);
        assertTrue(host.top() instanceof CreateMeetActivity);
    }
}
