/*
 * Lets the user edit the server base URL, video and log settings, audio processing switches,
 * camera type and display flags, reading every initial value from N2MSetting in onCreate. The
 * resolution, encoding and log-level rows open N2MDialog dialogs that call back with the label to
 * show. Four switches persist to N2MSetting as soon as they are tapped. The AEC, DAE and AGC
 * switches and the three AEC text fields are only written in onPause. onPause then either stores a
 * changed server address and shuts down a running AVDEngine, or, when the address is unchanged,
 * pushes the stored audio and video options into AVDEngine.
 */
package cn.velvanex.meeting.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.util.AdaptTVUtil;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MVideo;

/**
 * 此界面服务器地址设置，视频画质设置，日志等级设置,是否16倍视频对齐
 */
public class HintSetActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener{

    private ImageView iv16Balign;
    private ImageView ivCpuMonitor;

    private LinearLayout ll16Balign;
    private LinearLayout llCpuMonitor;

    /**
     * The 16-alignment and CPU monitor states start from N2MSetting and are saved back to it on
     * every tap.
     */
    private boolean is16Balign;
    private boolean isShowCpuMonitor;
    private EditText etLowLatencyModeDelayEstimate;
    private EditText etHighLatencyModeDelayEstimate;
    private EditText etAudioDelayOffset;

    private TextView tvTitle;
    private RelativeLayout rlVideoResolution;
    private RelativeLayout rlLogLevel;
    private RelativeLayout rlVideoEncoded;
    private TextView tvVideoResolution;
    private TextView tvLogLevel;
    private EditText etHint;
    private TextView tvVideoEncoded;
    private ImageView ivAudiooptionAudioAec;
    private ImageView ivAudiooptionAudioAecDae;
    private ImageView ivAudiooptionAudioAgc;
    private ImageView ivSetCameraType;
    private ImageView ivShowSpeakModelSelfVideo;

    /**
     * The AEC, DAE and AGC states live only in these fields until onPause writes them. isFront and
     * showSpeakModelSelfVideo are saved on every tap.
     */
    private boolean isAudioAec, isAudioAecDae, isAudioAgc, isFront,showSpeakModelSelfVideo;

    /**
     * Trimmed server address captured in onPause and compared with the stored base URL to choose
     * which branch runs.
     */
    private String hintServer = "";
    private LinearLayout llAudiooptionAudioAec;
    private LinearLayout llAudiooptionAudioAecDae;
    private LinearLayout llAudiooptionAudioAgc;
    private LinearLayout llSetCameraType;
    private LinearLayout llShowSpeakModelSelfVideo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hint_set_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("设置服务器地址");
        etHint = (EditText) findViewById(R.id.et_hint);
        etHint.setText(N2MSetting.getInstance().getBaseUrl());

        rlVideoResolution = (RelativeLayout) findViewById(R.id.rl_video_resolution);
        tvVideoResolution = (TextView) findViewById(R.id.tv_video_resolution);
        rlLogLevel = (RelativeLayout) findViewById(R.id.rl_log_level);
        tvLogLevel = (TextView) findViewById(R.id.tv_log_level);

        ivAudiooptionAudioAec = (ImageView) findViewById(R.id.iv_audiooption_audio_aec);
        llAudiooptionAudioAec = (LinearLayout) findViewById(R.id.ll_audiooption_audio_aec);
        ivAudiooptionAudioAecDae = (ImageView) findViewById(R.id.iv_audiooption_audio_aec_dae);
        llAudiooptionAudioAecDae = (LinearLayout) findViewById(R.id.ll_audiooption_audio_aec_dae);
        ivAudiooptionAudioAgc = (ImageView) findViewById(R.id.iv_audiooption_audio_agc);
        llAudiooptionAudioAgc = (LinearLayout) findViewById(R.id.ll_audiooption_audio_agc);
        rlVideoEncoded = (RelativeLayout) findViewById(R.id.rl_video_encoded);
        tvVideoEncoded = (TextView) findViewById(R.id.tv_video_encoded);
        ivSetCameraType = (ImageView) findViewById(R.id.iv_set_camera_type);
        llSetCameraType = (LinearLayout) findViewById(R.id.ll_set_camera_type);
        ivShowSpeakModelSelfVideo = (ImageView) findViewById(R.id.iv_showSpeakModelSelfVideo);
        llShowSpeakModelSelfVideo = (LinearLayout) findViewById(R.id.ll_showSpeakModelSelfVideo);
        iv16Balign = (ImageView) findViewById(R.id.iv_16_balign);
        ll16Balign = (LinearLayout) findViewById(R.id.ll_16_balign);
        ivCpuMonitor = (ImageView) findViewById(R.id.iv_cpuMonitor);
        llCpuMonitor = (LinearLayout) findViewById(R.id.ll_cpuMonitor);

        etLowLatencyModeDelayEstimate = (EditText) findViewById(R.id.et_aec_LowLatencyModeDelayEstimate);
        etHighLatencyModeDelayEstimate = (EditText) findViewById(R.id.et_aec_HighLatencyModeDelayEstimate);
        etAudioDelayOffset = (EditText) findViewById(R.id.et_aec_AudioDelayOffset);

        // Clicks go to the three RelativeLayout rows and the switch images. The focus listener
        // sits on the switch images so onFocusChange can outline their parent LinearLayouts.
        rlVideoResolution.setOnClickListener(this);
        rlLogLevel.setOnClickListener(this);

        ivAudiooptionAudioAec.setOnClickListener(this);
        ivAudiooptionAudioAecDae.setOnClickListener(this);
        ivAudiooptionAudioAgc.setOnClickListener(this);
        rlVideoEncoded.setOnClickListener(this);

        ivSetCameraType.setOnClickListener(this);
        ivShowSpeakModelSelfVideo.setOnClickListener(this);
        iv16Balign.setOnClickListener(this);
        ivCpuMonitor.setOnClickListener(this);

        ivAudiooptionAudioAec.setOnFocusChangeListener(this);
        ivAudiooptionAudioAecDae.setOnFocusChangeListener(this);
        ivAudiooptionAudioAgc.setOnFocusChangeListener(this);
        ivSetCameraType.setOnFocusChangeListener(this);
        ivShowSpeakModelSelfVideo.setOnFocusChangeListener(this);
        iv16Balign.setOnFocusChangeListener(this);
        ivCpuMonitor.setOnFocusChangeListener(this);

        //默认视频质量
        int videoResolution = N2MSetting.getInstance().getVideoResolution();
        // 0 shows the 640 label and 1 the 720 label. Any other value, including 2, falls to the
        // 1080 label.
        if (videoResolution == 0) {
            tvVideoResolution.setText(R.string.videoresolution_640);
        } else if (1 == videoResolution) {
            tvVideoResolution.setText(R.string.videoresolution_720);
        } else {
            tvVideoResolution.setText(R.string.videoresolution_1080);
        }

        String encoded = "";
        String isHardEncoded = N2MSetting.getInstance().getVideoHwEncode();
        String currEncoded = N2MSetting.getInstance().getVideoCodePriority();
        // The label is the codec priority text followed by 硬 when getVideoHwEncode returns exactly
        // "true", and by 软 for any other string.
        if(isHardEncoded.equals("true")){
            encoded = "硬";
        }else {
            encoded = "软";
        }
        tvVideoEncoded.setText(currEncoded+encoded);

        //默认日志等级
        int logLevel = N2MSetting.getInstance().getLogLevel();
        // 0 maps to verbose and 1 to info; every other value maps to warning.
        if (logLevel == 0) {
            tvLogLevel.setText(R.string.loglevel_verbose);
        } else if (1 == logLevel) {
            tvLogLevel.setText(R.string.loglevel_info);
        } else {
            tvLogLevel.setText(R.string.loglevel_warning);
        }


        //音频AEC
        isAudioAec = N2MSetting.getInstance().getEoAudioAec().equals("true");
        // These flags are stored as strings, and only an exact "true" counts as on. The same rule
        // applies to DAE, AGC and 16-alignment below.
        setSwitchImg(ivAudiooptionAudioAec, isAudioAec);
        // AEC DAE
        isAudioAecDae = N2MSetting.getInstance().getEoAudioAecDae().equals("true");
        setSwitchImg(ivAudiooptionAudioAecDae, isAudioAecDae);
        // Audio AGC
        isAudioAgc = N2MSetting.getInstance().getEoAudioAgc().equals("true");
        setSwitchImg(ivAudiooptionAudioAgc, isAudioAgc);

        //摄像头类型
        isFront = N2MSetting.getInstance().getCurrCameraType() == MVideo.CameraType.front ? true : false;
        // Compared against MVideo.CameraType.front, so any other camera type shows the switch as
        // off.
        setSwitchImg(ivSetCameraType, isFront);

        //演讲者模式显示本地视频
        showSpeakModelSelfVideo = N2MSetting.getInstance().getShowSpeakModelSelfVideo();
        setSwitchImg(ivShowSpeakModelSelfVideo, showSpeakModelSelfVideo);

        //分辨率16对齐
        is16Balign = N2MSetting.getInstance().getEoVideoResolution16balign().equals("true");
        setSwitchImg(iv16Balign, is16Balign);

        //显示CPU监控
        isShowCpuMonitor = N2MSetting.getInstance().getShowCpuMonitor();
        setSwitchImg(ivCpuMonitor, isShowCpuMonitor);

        //AEC参数
        etLowLatencyModeDelayEstimate.setText(N2MSetting.getInstance().getEO_AUDIO_AEC_LowLatencyModeDelayEstimate());
        etHighLatencyModeDelayEstimate.setText(N2MSetting.getInstance().getEO_AUDIO_AEC_HighLatencyModeDelayEstimate());
        etAudioDelayOffset.setText(N2MSetting.getInstance().getEO_AUDIO_AEC_AudioDelayOffset());

    }


    /**
     * 根据开关状态，设置开关图片
     *
     * @param swtichView
     * @param isOpen
     */
    private void setSwitchImg(ImageView swtichView, boolean isOpen) {
        // Each switch image shows its state through its background drawable, not its image source.
        if (isOpen) {
            swtichView.setBackgroundResource(R.drawable.switch_open);
        } else {
            swtichView.setBackgroundResource(R.drawable.switch_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_video_resolution:
                // The dialog passes back the chosen label. The stored resolution is then read
                // again, and a warning toast appears when it is 2. This callback, like the other
                // two dialog callbacks, returns false.
                N2MDialog.videoResolutionDialog(this, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String str) {
                        tvVideoResolution.setText(str);
                        int videoResolution = N2MSetting.getInstance().getVideoResolution();
                        if(videoResolution == 2){
                            SToast.shortToast(HintSetActivity.this,getResources().getString(R.string.tip_Err_Select_videoResolution));
                        }
                        return false;
                    }
                });
                break;
            case R.id.rl_video_encoded:
                // Encoding cannot be changed while the stored resolution is 2. The same warning
                // toast is shown and the dialog never opens.
                int videoResolution = N2MSetting.getInstance().getVideoResolution();
                if(videoResolution == 2){
                    SToast.shortToast(HintSetActivity.this,getResources().getString(R.string.tip_Err_Select_videoResolution));
                    return;
                }
                N2MDialog.VideoEncodedDialog(this, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String str) {
                        tvVideoEncoded.setText(str);
                        return false;
                    }
                });
                break;
            case R.id.rl_log_level:
                N2MDialog.logLevelDialog(this, new N2MDialog.SCallBack() {
                    @Override
                    public boolean OnCallBackStr(String str) {
                        tvLogLevel.setText(str);
                        return false;
                    }
                });
                break;
            case R.id.iv_audiooption_audio_aec:
                // AEC, DAE and AGC only change the field and image here. Their values reach
                // N2MSetting and AVDEngine in onPause.
                isAudioAec = !isAudioAec;
                setSwitchImg(ivAudiooptionAudioAec, isAudioAec);
                break;
            case R.id.iv_audiooption_audio_aec_dae:
                isAudioAecDae = !isAudioAecDae;
                setSwitchImg(ivAudiooptionAudioAecDae, isAudioAecDae);
                break;
            case R.id.iv_audiooption_audio_agc:
                isAudioAgc = !isAudioAgc;
                setSwitchImg(ivAudiooptionAudioAgc, isAudioAgc);
                break;

            case R.id.iv_set_camera_type:
                // Saved immediately, unlike the audio switches, so the new camera type is stored
                // even when the server-address branch in onPause runs.
                isFront = !isFront;
                N2MSetting.getInstance().setCurrCameraType(isFront);
                setSwitchImg(ivSetCameraType, isFront);
                break;
            case R.id.iv_showSpeakModelSelfVideo:
                showSpeakModelSelfVideo = !showSpeakModelSelfVideo;
                N2MSetting.getInstance().showSpeakModelSelfVideo(showSpeakModelSelfVideo);
                setSwitchImg(ivShowSpeakModelSelfVideo, showSpeakModelSelfVideo);
                break;
            case R.id.iv_16_balign:
                is16Balign = !is16Balign;
                N2MSetting.getInstance().setEoVideoResolution16balign(is16Balign);
                setSwitchImg(iv16Balign, is16Balign);
                break;
            case R.id.iv_cpuMonitor:
                isShowCpuMonitor = !isShowCpuMonitor;
                N2MSetting.getInstance().setShowCpuMonitor(isShowCpuMonitor);
                setSwitchImg(ivCpuMonitor, isShowCpuMonitor);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each switch image's focus toggles a stroke on its surrounding LinearLayout. Ids not
        // listed here are ignored.
        switch (v.getId()){
            case R.id.iv_audiooption_audio_aec:
                AdaptTVUtil.setFocusBgStroke(llAudiooptionAudioAec,hasFocus);
                break;
            case R.id.iv_audiooption_audio_aec_dae:
                AdaptTVUtil.setFocusBgStroke(llAudiooptionAudioAecDae,hasFocus);
                break;
            case R.id.iv_audiooption_audio_agc:
                AdaptTVUtil.setFocusBgStroke(llAudiooptionAudioAgc,hasFocus);
                break;
            case R.id.iv_set_camera_type:
                AdaptTVUtil.setFocusBgStroke(llSetCameraType,hasFocus);
                break;
            case R.id.iv_showSpeakModelSelfVideo:
                AdaptTVUtil.setFocusBgStroke(llShowSpeakModelSelfVideo,hasFocus);
                break;
            case R.id.iv_16_balign:
                AdaptTVUtil.setFocusBgStroke(ll16Balign,hasFocus);
                break;
            case R.id.iv_cpuMonitor:
                AdaptTVUtil.setFocusBgStroke(llCpuMonitor,hasFocus);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Trimmed, so an address typed with surrounding spaces compares equal to the same stored
        // address without them.
        hintServer = etHint.getText().toString().trim();

        // The three AEC text fields are saved before the branch, so they persist either way. They
        // are stored as trimmed text, with no numeric check here.
        N2MSetting.getInstance().setEO_AUDIO_AEC_LowLatencyModeDelayEstimate(etLowLatencyModeDelayEstimate.getText().toString().trim());
        N2MSetting.getInstance().setEO_AUDIO_AEC_HighLatencyModeDelayEstimate(etHighLatencyModeDelayEstimate.getText().toString().trim());
        N2MSetting.getInstance().setEO_AUDIO_AEC_AudioDelayOffset(etAudioDelayOffset.getText().toString().trim());

        // A changed address is saved, and the engine is uninitialised if it is working. In this
        // branch the AEC, DAE and AGC switch states are written neither to N2MSetting nor to the
        // engine.
        if (!hintServer.equals(N2MSetting.getInstance().getBaseUrl())) {
            N2MSetting.getInstance().setBaseUrl(hintServer);
            if (AVDEngine.instance().isWorking()) {
                AVDEngine.instance().uninit();
            }
        } else {
            // Each audio flag is turned back into its "true"/"false" string, applied to the engine
            // and then stored, so the settings and the engine hold the same value.
            String sAudioAec = isAudioAec ? "true" : "false";
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_Enable, sAudioAec);
            N2MSetting.getInstance().setEoAudioAec(sAudioAec);

            String sAudioAecDae = isAudioAecDae ? "true" : "false";
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_DAEcho_Enable, sAudioAecDae);
            N2MSetting.getInstance().setEoAudioAecDae(sAudioAecDae);


            String sAudioAgc = isAudioAgc ? "true" : "false";
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_autoGainControl_Enable, sAudioAgc);
            N2MSetting.getInstance().setEoAudioAgc(sAudioAgc);

            // The video options have no fields on this screen. They are read from N2MSetting and
            // handed to the engine as stored.
            String codePriority = N2MSetting.getInstance().getVideoCodePriority();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, codePriority);
            String videoHwEncode = N2MSetting.getInstance().getVideoHwEncode();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, videoHwEncode);
            String videoQuality = N2MSetting.getInstance().getVideoResolutionOption();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_capability_default, videoQuality);
            //分辨率16对齐
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_resolution_16balign, N2MSetting.getInstance().getEoVideoResolution16balign());

            // The AEC parameters go to the engine as the strings just saved above, trimmed but not
            // otherwise checked.
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_LowLatencyModeDelayEstimate, N2MSetting.getInstance().getEO_AUDIO_AEC_LowLatencyModeDelayEstimate());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_HighLatencyModeDelayEstimate, N2MSetting.getInstance().getEO_AUDIO_AEC_HighLatencyModeDelayEstimate());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_AudioDelayOffset, N2MSetting.getInstance().getEO_AUDIO_AEC_AudioDelayOffset());
        }

    }

}
