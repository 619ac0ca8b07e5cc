/*
 * Shows a settings screen that loads each switch state from the N2MSetting singleton, draws it as
 * an open or closed background, and on tap flips the cached flag, redraws it and saves it back,
 * pushing the audio options straight into AVDEngine. onAttach keeps the Activity used for dialogs,
 * toasts and navigation, and onCreateView inflates the layout before initView binds views and
 * reads saved values. The video decode choice works in two steps: a snapshot is taken whenever the
 * screen becomes visible (onResume or unhidden), and on onPause or hide it is compared with the
 * saved value so the engine is only told when it changed. Focus changes draw a stroke on the row
 * around the focused control, and five taps on the avatar open HintSetActivity.
 */
package cn.priladex.meeting.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priladex.avd.AVDEngine;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.start.GuideActivity;
import cn.priladex.meeting.util.AdaptTVUtil;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.view.CharAvatarView;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

/**
 * Lint's ValidFragment check is suppressed because of the constructor taking isHint; a fragment
 * the framework rebuilds itself goes through the empty constructor, so isHint is false in that
 * case.
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Root of the inflated layout; initView looks up every control through it, so it must be set
     * before initView runs.
     */
    public View view;

    private CharAvatarView ivMyIcon;

    private TextView tvMyName; //昵称

    private TextView tvMyEmail;//邮箱

    private ImageView ivMeetSetMic;

    private ImageView ivMeetSetCamera;

    private TextView tvVersionName;

    private TextView tvSDKVersion;

    private ImageView ivShowTime;

    private ImageView ivAudioAutoGain;//音频增益

    private ImageView ivHighPassFilter;//高通滤波器

    private RelativeLayout rlVideoDecode;

    private TextView tvVideoDecode;

    private ImageView ivEchoCanel;

    private ImageView ivCpuMonitor;

    private TextView tvLoginout;

    /**
     * Captured in onAttach and used as the context for toasts, dialogs and started activities, so
     * onClick depends on the fragment being attached.
     */
    private Activity activity;

    /**
     * These switch flags mirror N2MSetting; the defaults here are overwritten by initView, and
     * each click flips the flag before saving it.
     */
    private boolean isOpenMic = true;

    private boolean isOpenCamera = true;

    private boolean isShowTime = false;

    private boolean isEchoCancel = false;

    private boolean isEnableAudioAutoGain = false;//音频增益

    private boolean isEnableHighPassFilter = false;//高通滤波器

    private boolean isShowCpuMonitor = false;

    private boolean isShowMsg = true;
    
    /**
     * Decode setting as saved when the screen last became visible, "true" meaning hardware decode;
     * onPause and onHiddenChanged compare against it to detect a change made while visible.
     */
    private String lastVideoDecode= "";

    /**
     * When true, the email text is cleared and the logout button is hidden in initView.
     */
    private boolean isHint = false;

    private ImageView ivSubtitles;

    private LinearLayout llMyIcon;

    private LinearLayout llMeetSetMic;

    private LinearLayout llMeetSetCamera;

    private LinearLayout llShowTime;

    private LinearLayout llEchoCanel;

    private LinearLayout llAudioAutoGain;

    private LinearLayout llHighPassFilter;

    private LinearLayout llCpuMonitor;

    public SettingFragment() {

    }

    public SettingFragment(boolean isHint) {
        this.isHint = isHint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.setting_fragment, container, false);
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ivMyIcon = (CharAvatarView) view.findViewById(R.id.iv_my_icon);
        llMyIcon = (LinearLayout) view.findViewById(R.id.ll_my_icon);
        tvMyName = (TextView) view.findViewById(R.id.tv_my_name);
        tvMyEmail = (TextView) view.findViewById(R.id.tv_my_email);
        ivMeetSetMic = (ImageView) view.findViewById(R.id.iv_meet_set_mic);
        llMeetSetMic = (LinearLayout) view.findViewById(R.id.ll_meet_set_mic);
        ivMeetSetCamera = (ImageView) view.findViewById(R.id.iv_meet_set_camera);
        llMeetSetCamera = (LinearLayout) view.findViewById(R.id.ll_meet_set_camera);
        ivShowTime = (ImageView) view.findViewById(R.id.iv_showtime);
        llShowTime = (LinearLayout) view.findViewById(R.id.ll_showtime);
        ivEchoCanel = (ImageView) view.findViewById(R.id.iv_meet_echo_cancel);
        llEchoCanel = (LinearLayout) view.findViewById(R.id.ll_meet_echo_cancel);
        ivAudioAutoGain = (ImageView) view.findViewById(R.id.iv_audioAutoGain);
        llAudioAutoGain  = (LinearLayout) view.findViewById(R.id.ll_audioAutoGain);
        ivHighPassFilter = (ImageView) view.findViewById(R.id.iv_HighPassFilter);
        llHighPassFilter = (LinearLayout) view.findViewById(R.id.ll_HighPassFilter);
        ivCpuMonitor = (ImageView) view.findViewById(R.id.iv_meet_cpuMonitor);
        llCpuMonitor = (LinearLayout) view.findViewById(R.id.ll_meet_cpuMonitor);
        tvVersionName = (TextView) view.findViewById(R.id.tv_version_name);
        tvSDKVersion = (TextView) view.findViewById(R.id.tv_sdk_version);
        rlVideoDecode = (RelativeLayout) view.findViewById(R.id.rl_video_decode);
        tvVideoDecode = (TextView) view.findViewById(R.id.tv_video_decode);
        tvLoginout = (TextView) view.findViewById(R.id.tv_loginout);
        ivSubtitles = (ImageView) view.findViewById(R.id.iv_subtitles);
        // Every control here gets a click listener, but only the switch images and the avatar get
        // focus listeners, since only they have a surrounding row to highlight.
        ivMeetSetMic.setOnClickListener(this);
        ivMeetSetCamera.setOnClickListener(this);
        ivShowTime.setOnClickListener(this);
        ivEchoCanel.setOnClickListener(this);
        ivAudioAutoGain.setOnClickListener(this);
        ivHighPassFilter.setOnClickListener(this);
        ivCpuMonitor.setOnClickListener(this);
        ivMyIcon.setOnClickListener(this);
        rlVideoDecode.setOnClickListener(this);
        tvLoginout.setOnClickListener(this);
        ivSubtitles.setOnClickListener(this);
        ivMeetSetMic.setOnFocusChangeListener(this);
        ivMeetSetCamera.setOnFocusChangeListener(this);
        ivShowTime.setOnFocusChangeListener(this);
        ivEchoCanel.setOnFocusChangeListener(this);
        ivAudioAutoGain.setOnFocusChangeListener(this);
        ivHighPassFilter.setOnFocusChangeListener(this);
        ivCpuMonitor.setOnFocusChangeListener(this);
        ivMyIcon.setOnFocusChangeListener(this);

        // Each saved value is read once here and drawn immediately so the switch image matches the
        // stored state before the first click.
        isOpenMic = N2MSetting.getInstance().getOpenMic();
        setSwitchImg(ivMeetSetMic, isOpenMic);

        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        setSwitchImg(ivMeetSetCamera, isOpenCamera);

        isShowTime = N2MSetting.getInstance().getShowTime();
        setSwitchImg(ivShowTime, isShowTime);

        // Echo cancel is stored as a string, so only the exact text "true" turns it on; any other
        // value reads as off.
        isEchoCancel = N2MSetting.getInstance().getEchoCancel().equals("true");
        setSwitchImg(ivEchoCanel, isEchoCancel);

        isEnableAudioAutoGain = N2MSetting.getInstance().getAudioAutoGain();
        setSwitchImg(ivAudioAutoGain, isEnableAudioAutoGain);

        isEnableHighPassFilter = N2MSetting.getInstance().getHighPassFilter();
        setSwitchImg(ivHighPassFilter, isEnableHighPassFilter);

        isShowCpuMonitor = N2MSetting.getInstance().getShowCpuMonitor();
        setSwitchImg(ivCpuMonitor, isShowCpuMonitor);

        isShowMsg = N2MSetting.getInstance().isShowMsg();
        setSwitchImg(ivSubtitles, isShowMsg);

        String keyUserName = N2MSetting.getInstance().getKeyUserName();
        // An empty saved user name falls back to "android" so the avatar and the name label always
        // have text.
        if (StringUtils.isEmpty(keyUserName)) {
            keyUserName = "android";
        }
        ivMyIcon.setText(keyUserName);
        tvMyName.setText(keyUserName);

        if (isHint) {
            tvMyEmail.setText("");
            tvLoginout.setVisibility(View.GONE);
        } else {
            tvMyEmail.setText(N2MSetting.getInstance().getUserEmail());
        }
        tvVersionName.setText("版本号：" + N2MApplication.getAppVersionName());
        // Every "os:android build:" in the engine version is replaced by a tab, so "2.1 os:android
        // build:42" is shown as "SDK：2.1 \t42".
        String sdkVersion = AVDEngine.instance().getVersion().replace("os:android build:", "\t");
        tvSDKVersion.setText("SDK：" + sdkVersion);

    }

    /**
     * Selects the switch_open or switch_close drawable as the background, which is the only visual
     * state a switch has.
     */
    private void setSwitchImg(ImageView iv, boolean isOpen) {
        if (isOpen) {
            iv.setBackgroundResource(R.drawable.switch_open);
        } else {
            iv.setBackgroundResource(R.drawable.switch_close);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the label and the snapshot reflect the current saved decode
        // setting, including changes made while another screen was in front.
        lastVideoDecode = N2MSetting.getInstance().getVideoHwDecoded();
        tvVideoDecode.setText(lastVideoDecode.equals("true") ? R.string.hw_video_decode : R.string.sw_video_decode);
        
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the avatar tap counter means the five taps must all happen within one visible
        // period.
        num = 0;
        // This is the only place videoResolution is refreshed, so the decode-row check in onClick
        // uses the value read at the last pause, starting at 0.
        videoResolution = N2MSetting.getInstance().getVideoResolution();
        // Options are only pushed when the engine is working; otherwise the saved setting is left
        // for later use.
        if (AVDEngine.instance().isWorking()) {
            // Resolution 2 forces both hardware decode and hardware encode to "true" whatever the
            // user picked, which is why the decode row refuses changes in that case.
            if (videoResolution == 2) {
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, "true");
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, "true");
            } else {
                // Otherwise the decode option is set only when the saved value differs from the
                // snapshot, so a setting left unchanged does not touch the engine.
                if (!lastVideoDecode.equals(N2MSetting.getInstance().getVideoHwDecoded())) {
                    AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode,
                            N2MSetting.getInstance().getVideoHwDecoded());
                }
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Handles the fragment being hidden or shown by a transaction without a pause; on hide it
        // applies a changed decode setting like onPause but without the engine-working check or
        // the resolution 2 branch.
        if (hidden) {
            num = 0;
            if (!lastVideoDecode.equals(N2MSetting.getInstance().getVideoHwDecoded())) {
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode,
                        N2MSetting.getInstance().getVideoHwDecoded());
            }
        } else {
            // When shown again, takes a new snapshot and refreshes the label, matching what
            // onResume does.
            lastVideoDecode = N2MSetting.getInstance().getVideoHwDecoded();
            tvVideoDecode.setText(lastVideoDecode.equals("true") ? R.string.hw_video_decode : R.string.sw_video_decode);
        }
    }

    /**
     * Read from N2MSetting in onPause; the value 2 locks the decode choice in onClick.
     */
    int videoResolution = 0;
    /**
     * Counts avatar taps since the last pause or hide.
     */
    int num = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_meet_set_mic:
                isOpenMic = !isOpenMic;
                setSwitchImg(ivMeetSetMic, isOpenMic);
                N2MSetting.getInstance().setOpenMic(isOpenMic);
                break;
            case R.id.iv_meet_set_camera:
                isOpenCamera = !isOpenCamera;
                setSwitchImg(ivMeetSetCamera, isOpenCamera);
                N2MSetting.getInstance().setOpenCamera(isOpenCamera);
                break;
            case R.id.iv_showtime:
                isShowTime = !isShowTime;
                setSwitchImg(ivShowTime, isShowTime);
                N2MSetting.getInstance().setShowTime(isShowTime);
                break;
            case R.id.iv_meet_echo_cancel:
                isEchoCancel = !isEchoCancel;
                setSwitchImg(ivEchoCanel, isEchoCancel);
                // Echo cancel is saved as text and the same saved string is then passed to both
                // echo options, so the engine always gets the value just saved.
                N2MSetting.getInstance().setEchoCancel(isEchoCancel ? "true" : "false");

                AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_Enable,
                        N2MSetting.getInstance().getEchoCancel());
                AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_DAEcho_Enable,
                        N2MSetting.getInstance().getEchoCancel());
                break;

            case R.id.iv_audioAutoGain:
                isEnableAudioAutoGain = !isEnableAudioAutoGain;
                setSwitchImg(ivAudioAutoGain, isEnableAudioAutoGain);
                N2MSetting.getInstance().enableAudioAutoGain(isEnableAudioAutoGain);
                // Unlike the decode choice, auto gain takes effect right away through setOption,
                // as does the high-pass filter below.
                AVDEngine.instance().setOption(
                        AVDEngine.Option.eo_audio_autoGainControl_Enable,
                        isEnableAudioAutoGain ? "true" : "false");
                break;

            case R.id.iv_HighPassFilter:
                isEnableHighPassFilter = !isEnableHighPassFilter;
                setSwitchImg(ivHighPassFilter, isEnableHighPassFilter);
                N2MSetting.getInstance().enableHighPassFilter(isEnableHighPassFilter);
                AVDEngine.instance().setOption(
                        AVDEngine.Option.eo_audio_highpassFilter_Enable,
                        isEnableHighPassFilter ? "true" : "false");
                break;

            case R.id.iv_meet_cpuMonitor:
                isShowCpuMonitor = !isShowCpuMonitor;
                setSwitchImg(ivCpuMonitor, isShowCpuMonitor);
                // The CPU monitor switch is only saved; nothing is sent to the engine here.
                N2MSetting.getInstance().setShowCpuMonitor(isShowCpuMonitor);
                break;

            case R.id.rl_video_decode:
                // With resolution 2 the decode row only shows a toast and returns before the
                // dialog opens.
                if (videoResolution == 2) {
                    SToast.shortToast(activity, activity.getResources().getString(R.string.tip_Err_Select_videoResolution));
                    return;
                }
                // The callback only updates the label text; whether the choice reaches the engine
                // is decided later in onPause or onHiddenChanged by comparing the saved value with
                // the snapshot.
                N2MDialog.VideoDecodedDialog(activity, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String decodeLabel) {
                        tvVideoDecode.setText(decodeLabel);
                        return false;
                    }
                });
                break;
            case R.id.iv_my_icon:
                // For example, the fifth tap takes num from 4 to 5 and opens HintSetActivity; num
                // is not reset there, so a sixth tap opens it again until a pause or hide clears
                // the counter.
                num++;
                if (num >= 5) {
                    startActivity(new Intent(activity, HintSetActivity.class));
                }
                break;
            case R.id.iv_subtitles:
                isShowMsg = !isShowMsg;
                setSwitchImg(ivSubtitles, isShowMsg);
                N2MSetting.getInstance().setShowMsg(isShowMsg);
                break;
            case R.id.tv_loginout:
                // Confirmation dialog; its callback ignores the isCheck value and logs out
                // whenever it runs.
                N2MDialog.selectDialogCancelable(activity,
                        N2MApplication.getContextObject().getResources().getString(R.string.login_out), "",
                        new N2MDialog.MCallBack() {
                            @Override
                            public boolean OnCallBackBoolean(Boolean isCheck) {
                                Meeting.loginOut();
                                Intent itLoginout = new Intent(activity, GuideActivity.class);

                                // With these flags, if GuideActivity is already in the task, the
                                // activities above it are removed and the existing instance gets
                                // the intent instead of a new one being created; the current
                                // activity is then finished.
                                itLoginout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                itLoginout.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                activity.startActivity(itLoginout);
                                activity.finish();
                                return false;
                            }
                        });

                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Maps each focusable control to its surrounding row so the stroke is drawn on the whole
        // row; a view id without a case here is ignored.
        switch (v.getId()) {
            case R.id.iv_meet_set_mic:
                AdaptTVUtil.setFocusBgStroke(llMeetSetMic,hasFocus);
                break;
            case R.id.iv_meet_set_camera:
                AdaptTVUtil.setFocusBgStroke(llMeetSetCamera,hasFocus);
                break;
            case R.id.iv_showtime:
                AdaptTVUtil.setFocusBgStroke(llShowTime,hasFocus);
                break;
            case R.id.iv_meet_echo_cancel:
                AdaptTVUtil.setFocusBgStroke(llEchoCanel,hasFocus);
                break;
            case R.id.iv_audioAutoGain:
                AdaptTVUtil.setFocusBgStroke(llAudioAutoGain,hasFocus);
                break;
            case R.id.iv_HighPassFilter:
                AdaptTVUtil.setFocusBgStroke(llHighPassFilter,hasFocus);
                break;
            case R.id.iv_meet_cpuMonitor:
                AdaptTVUtil.setFocusBgStroke(llCpuMonitor,hasFocus);
                break;
            case R.id.iv_my_icon:
                AdaptTVUtil.setFocusBgStroke(llMyIcon,hasFocus);
                break;
        }
    }
}
