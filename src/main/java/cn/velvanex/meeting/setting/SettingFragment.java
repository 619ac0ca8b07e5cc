/*
 * A settings screen fragment that reads every option from the N2MSetting singleton into local
 * flags and switch images when its view is built. Each tap flips a flag, redraws its switch and
 * writes the new value back to N2MSetting. The echo-cancel, auto-gain and high-pass-filter
 * switches also push the new value to the AVDEngine singleton at once. The video decode choice
 * works differently: it is snapshotted when the fragment is shown and compared again when it is
 * paused or hidden, and only a changed value is pushed to the engine. Focus changes draw an
 * outline on each switch's row for remote-control navigation.
 */
package cn.velvanex.meeting.setting;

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

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.start.GuideActivity;
import cn.velvanex.meeting.util.AdaptTVUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.CharAvatarView;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;

/**
 * Acts as its own click and focus listener, so onClick and onFocusChange tell the views apart by
 * their resource ids.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    public    View      view;
    private   Activity  activity;
    private   CharAvatarView  ivMyIcon;
    private TextView tvMyName , tvMyEmail, tvVersionName, tvSDKVersion,tvVideoDecode;
    private TextView tvLoginout;
    private ImageView     ivMeetSetMic, ivMeetSetCamera , ivShowTime , ivEchoCanel , ivAudioAutoGain , ivHighPassFilter , ivCpuMonitor ,ivSubtitles;
    private LinearLayout  llMyIcon , llMeetSetMic , llMeetSetCamera  ,llShowTime ,llEchoCanel, llAudioAutoGain, llHighPassFilter ,llCpuMonitor;
    private RelativeLayout rlVideoDecode;
    /**
     * These flags mirror N2MSetting and are overwritten in initView, so these initial values only
     * hold until the view is created.
     */
    private boolean isOpenMic = true, isOpenCamera = true, isShowTime = false, isEchoCancel=false, isEnableAudioAutoGain=false , isEnableHighPassFilter = false , isShowCpuMonitor = false,isShowMsg = true;
    /**
     * Hardware-decode setting as it was when the fragment last came to the front, kept as the
     * string N2MSetting returns; it is compared with the current setting to decide whether the
     * engine needs updating.
     */
    private String lastVideoDecode = "";
    /**
     * When true, the email is blanked and the logout entry is hidden.
     */
    private boolean isHint = false;
    /**
     * Only assigned in onPause, so it stays 0 until the fragment has been paused once.
     */
    int videoResolution = 0;
    /**
     * Counts taps on the avatar; reset to 0 on pause and on hide.
     */
    int num =0;
    public SettingFragment(){}

    /**
     * Lint's non-default-constructor warning is suppressed here; a fragment the framework
     * recreates goes through the no-argument constructor, so isHint is false in that case.
     */
    @SuppressLint("ValidFragment")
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
     * Must run after view has been inflated, since every lookup goes through view.findViewById.
     */
    private void initView() {
        ivMyIcon = view.findViewById(R.id.iv_my_icon);
        llMyIcon = view.findViewById(R.id.ll_my_icon);
        tvMyName = view.findViewById(R.id.tv_my_name);
        tvMyEmail = view.findViewById(R.id.tv_my_email);
        ivMeetSetMic = view.findViewById(R.id.iv_meet_set_mic);
        llMeetSetMic = view.findViewById(R.id.ll_meet_set_mic);
        ivMeetSetCamera = view.findViewById(R.id.iv_meet_set_camera);
        llMeetSetCamera = view.findViewById(R.id.ll_meet_set_camera);

        ivShowTime = view.findViewById(R.id.iv_showtime);
        llShowTime = view.findViewById(R.id.ll_showtime);

        ivEchoCanel = view.findViewById(R.id.iv_meet_echo_cancel);
        llEchoCanel = view.findViewById(R.id.ll_meet_echo_cancel);

        ivAudioAutoGain = view.findViewById(R.id.iv_audioAutoGain);
        llAudioAutoGain = view.findViewById(R.id.ll_audioAutoGain);

        ivHighPassFilter = view.findViewById(R.id.iv_HighPassFilter);
        llHighPassFilter = view.findViewById(R.id.ll_HighPassFilter);

        ivCpuMonitor = view.findViewById(R.id.iv_meet_cpuMonitor);
        llCpuMonitor = view.findViewById(R.id.ll_meet_cpuMonitor);
        tvVersionName = view.findViewById(R.id.tv_version_name);
        tvSDKVersion = view.findViewById(R.id.tv_sdk_version);
        rlVideoDecode = view.findViewById(R.id.rl_video_decode);
        tvVideoDecode = view.findViewById(R.id.tv_video_decode);
        tvLoginout = view.findViewById(R.id.tv_loginout);
        ivSubtitles = view.findViewById(R.id.iv_subtitles);


        // Eleven views get click handling, including the decode row, logout text and subtitle
        // switch.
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

        // Only eight views get focus outlines; the subtitle switch, decode row and logout text are
        // not registered here.
        ivMeetSetMic.setOnFocusChangeListener(this);
        ivMeetSetCamera.setOnFocusChangeListener(this);
        ivShowTime.setOnFocusChangeListener(this);
        ivEchoCanel.setOnFocusChangeListener(this);
        ivAudioAutoGain.setOnFocusChangeListener(this);
        ivHighPassFilter.setOnFocusChangeListener(this);
        ivCpuMonitor.setOnFocusChangeListener(this);
        ivMyIcon.setOnFocusChangeListener(this);
        //开启或关闭麦克风
        isOpenMic = N2MSetting.getInstance().getOpenMic();
        setSwitchImg(ivMeetSetMic,isOpenMic);
        //开启或关闭摄像头
        isOpenCamera = N2MSetting.getInstance().getOpenCamera();
        setSwitchImg(ivMeetSetCamera,isOpenCamera);
        //开启或关闭时间显示
        isShowTime = N2MSetting.getInstance().getShowTime();
        setSwitchImg(ivShowTime,isShowTime);
        //开启或关闭回音消除
        isEchoCancel = N2MSetting.getInstance().getEchoCancel().equals("true");
        setSwitchImg(ivEchoCanel,isEchoCancel);
        //开启或关闭音频自动增益
        isEnableAudioAutoGain = N2MSetting.getInstance().getAudioAutoGain();
        setSwitchImg(ivAudioAutoGain,isEnableAudioAutoGain);
        // enableHighPassFilter 启用高通滤波功能
        isEnableHighPassFilter = N2MSetting.getInstance().getHighPassFilter();
        setSwitchImg(ivHighPassFilter, isEnableHighPassFilter);
        //是否显示Cpu Monitor调试面板
        isShowCpuMonitor = N2MSetting.getInstance().getShowCpuMonitor();
        setSwitchImg(ivCpuMonitor,isShowCpuMonitor);

        //SDK 显示消息
        isShowMsg = N2MSetting.getInstance().isShowMsg();
        setSwitchImg(ivSubtitles,isShowMsg);
        //个人信息显示
        String name = N2MSetting.getInstance().getKeyUserName();
        // An empty stored user name falls back to "android" for both the avatar letters and the
        // name label.
        if (StringUtils.isEmpty(name)){
            name = "android";
        }

        ivMyIcon.setText(name);
        tvMyName.setText(name);

        if (isHint) {
            tvMyEmail.setText("");
            tvLoginout.setVisibility(View.GONE);
        } else {
            tvMyEmail.setText(N2MSetting.getInstance().getUserEmail());
        }
        //获取版本号
        tvVersionName.setText("版本号：" + N2MApplication.getAppVersionName());
        //获取SDK版本
        String version = AVDEngine.instance().getVersion();
        // Replaces the "os:android build:" part of the engine's version string with a tab before
        // it is shown.
        version = version.replace("os:android build:", "\t");
        tvSDKVersion.setText("SDK：" + version);
    }

    /**
     * 根据状态设置切换按钮图片
     *
     * @param imag   切换按钮
     * @param isOpen 是否为开启状态
     */
    private void setSwitchImg(ImageView imag, boolean isOpen) {
        // The switch state is drawn as a background drawable, not as the image source.
        if (isOpen) {
            imag.setBackgroundResource(R.drawable.switch_open);
        } else {
            imag.setBackgroundResource(R.drawable.switch_close);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking the snapshot on every resume makes onPause compare only against changes made
        // during this visit.
        lastVideoDecode = N2MSetting.getInstance().getVideoHwDecoded();
        // Picks a string resource id, so setText(int) resolves the label from resources.
        tvVideoDecode.setText(lastVideoDecode.equals("true") ? R.string.hw_video_decode : R.string.sw_video_decode);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen resets the avatar tap count, so the five taps must happen in one
        // visit.
        num =0 ;
        videoResolution = N2MSetting.getInstance().getVideoResolution();
        // Engine options are changed here only while the engine reports that it is working.
        if( AVDEngine.instance().isWorking() ){
            // 该分辨率下强制使用硬件编解码
            if( videoResolution == 2){
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode,"true");
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode,"true");
            }else {
                // Otherwise only the decode option is sent, and only if the setting differs from
                // the snapshot; for example "false" at resume and "true" now sends "true".
                if(!lastVideoDecode.equals(N2MSetting.getInstance().getVideoHwDecoded())) {
                    AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());
                }
            }
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding mirrors onPause but does not check isWorking or the resolution before comparing
        // the decode setting.
        if (hidden) {//不在最前端显示 相当于调用了onPause();
            num =0 ;
            if(!lastVideoDecode.equals(N2MSetting.getInstance().getVideoHwDecoded())) {
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());
            }
        } else {//在最前端显示 相当于调用了onResume();
            // Showing again mirrors onResume: it takes a new snapshot and refreshes the label.
            lastVideoDecode = N2MSetting.getInstance().getVideoHwDecoded();
            tvVideoDecode.setText(lastVideoDecode.equals("true") ? R.string.hw_video_decode : R.string.sw_video_decode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_meet_set_mic:
                // Each switch case follows the same order: flip the flag, redraw the switch, then
                // persist it, so the image always matches what is stored.
                isOpenMic = !isOpenMic;
                setSwitchImg(ivMeetSetMic, isOpenMic);

                N2MSetting.getInstance().setOpenMic(isOpenMic);   //记录用户设置的开启或关闭麦克风状态
                break;
            case R.id.iv_meet_set_camera:
                isOpenCamera = !isOpenCamera;
                setSwitchImg(ivMeetSetCamera, isOpenCamera);


                N2MSetting.getInstance().setOpenCamera(isOpenCamera);   //记录用户设置的开启或关闭摄像头状态

                break;
            case R.id.iv_showtime:
                isShowTime = !isShowTime;
                setSwitchImg(ivShowTime, isShowTime);

                N2MSetting.getInstance().setShowTime(isShowTime);

                break;
            case R.id.iv_meet_echo_cancel:
                isEchoCancel = !isEchoCancel;
                setSwitchImg(ivEchoCanel, isEchoCancel);

                // The value is saved first and then read back from N2MSetting, so both AEC engine
                // options get the same "true" or "false" string that was stored.
                N2MSetting.getInstance().setEchoCancel(isEchoCancel ? "true" : "false");

                AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_Enable, N2MSetting.getInstance().getEchoCancel());
                AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_DAEcho_Enable, N2MSetting.getInstance().getEchoCancel());
                break;
            case R.id.iv_audioAutoGain:
                isEnableAudioAutoGain = !isEnableAudioAutoGain;
                setSwitchImg(ivAudioAutoGain, isEnableAudioAutoGain);

                N2MSetting.getInstance().enableAudioAutoGain(isEnableAudioAutoGain);
                // Auto gain and the high-pass filter reach the engine right away as "true"/"false"
                // strings, not just at pause time.
                AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_autoGainControl_Enable, isEnableAudioAutoGain ? "true" : "false");

                break;
            case R.id.iv_HighPassFilter:
                isEnableHighPassFilter = !isEnableHighPassFilter;
                setSwitchImg(ivHighPassFilter, isEnableHighPassFilter);

                N2MSetting.getInstance().enableHighPassFilter(isEnableHighPassFilter);
                AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_highpassFilter_Enable, isEnableHighPassFilter ? "true" : "false");
                break;
            case R.id.iv_meet_cpuMonitor:
                isShowCpuMonitor = !isShowCpuMonitor;
                setSwitchImg(ivCpuMonitor, isShowCpuMonitor);

                N2MSetting.getInstance().setShowCpuMonitor(isShowCpuMonitor);
                break;

            case R.id.iv_subtitles:
                isShowMsg = !isShowMsg;
                setSwitchImg(ivSubtitles, isShowMsg);

                N2MSetting.getInstance().setShowMsg(isShowMsg);
                break;
            case R.id.iv_my_icon:
                // The fifth tap and each later one opens HintSetActivity; opening it pauses this
                // fragment, and onPause resets num, so five more taps are needed after coming
                // back.
                num++;
                if (num>=5){

                    Intent hintIntent = new Intent(activity,HintSetActivity.class);
                    startActivity(hintIntent);
                }

                break;
            case R.id.rl_video_decode:
                // This uses videoResolution as it stood at the last onPause, so before any pause
                // it is 0 and the dialog opens.
                if( videoResolution == 2){
                    SToast.shortToast(activity,activity.getResources().getString(R.string.tip_Err_Select_videoResolution));
                }else {
                    // The callback only updates the label; the engine sees a new decode choice
                    // when onPause or onHiddenChanged compares the setting with lastVideoDecode.
                    N2MDialog.VideoDecodedDialog(activity, new N2MDialog.SCallBack() {
                        @Override
                        public boolean OnCallBackStr(String decodeLabel) {
                            tvVideoDecode.setText(decodeLabel);
                            return false;
                        }
                    });
                }
                break;
            case R.id.tv_loginout:
                // The confirmation callback logs out through Meeting.loginOut before any
                // navigation happens.
                N2MDialog.selectDialogCancelable(activity, N2MApplication.getContextObject().getResources().getString(R.string.login_out), "", new N2MDialog.MCallBack() {
                    @Override
                    public boolean OnCallBackBoolean(Boolean aBoolean) {
                        //退出登录
                        Meeting.loginOut();
                        //更换UI
                        Intent intent = new Intent(activity, GuideActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an existing GuideActivity in the task is
                        // brought to the front, the activities above it are removed, and it gets
                        // the intent instead of being recreated.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //清空全部已开页面
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        // The host activity is finished as well, so Back cannot return to the
                        // logged-in screens.
                        activity.finish();
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each focused switch outlines its enclosing row layout, not the image itself; ids without
        // a case, such as the subtitle switch, get no outline.
        switch (v.getId()) {
            case R.id.iv_my_icon:
                AdaptTVUtil.setFocusBgStroke(llMyIcon,hasFocus);
                break;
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
        }
    }

}
