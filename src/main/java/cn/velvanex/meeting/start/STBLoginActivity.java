/*
 * Provides a login screen that also edits the hardware video decode and encode settings held in
 * N2MSetting. initView restores the saved account and codec choices into the form; every radio
 * change is written straight to settings by onCheckedChanged, and onPause pushes the decode and
 * encode flags to the AVD engine if it is running. Tapping login checks the input on the UI
 * thread, then loginTask calls login() on a worker thread, which saves the returned account and
 * device info and closes the screen on success.
 */
package cn.velvanex.meeting.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.setting.HintSetActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;

import tee3.webrtc.MediaCodecVideoEncoder;

public class STBLoginActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText etUserEmail;
    private EditText etUserPsd;
    private TextView tvLogin;
    private ImageView ivBack;
    private ImageView ivHintSet;

    /**
     * Decode choices: one is software ("false"), two is hardware ("true"). Encode choices pair a
     * codec with a hardware flag: one h264 software, two h264 hardware, three h265 software, four
     * h265 hardware.
     */
    private RadioGroup rgDecodeSelect;
    private RadioButton rbDecodeOne;
    private RadioButton rbDecodeTwo;
    private RadioGroup rgEncodeSelect;
    private RadioButton rbEncodeOne;
    private RadioButton rbEncodeTwo;
    private RadioButton rbEncodeThree;
    private RadioButton rbEncodeFour;

    /**
     * Read from the form on the UI thread in onClick and used by login() on the worker thread.
     */
    private String userEmailStr;
    private String userPsdStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb_login_layout);

        initView();
    }

    /**
     * Applying the options here means codec changes made on this screen reach a running engine as
     * soon as the user leaves it, without a restart.
     */
    @Override
    public void onPause() {
        super.onPause();

        //引擎运行时，重新设置硬件解码和编码选项
        if (AVDEngine.instance().isWorking()) {
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, N2MSetting.getInstance().getVideoHwEncode());
        }
    }

    /**
     * Binds the views, registers listeners, then restores the saved state. Listeners are set
     * before the check() calls, so restoring a radio button also runs onCheckedChanged and writes
     * the same values back to settings.
     */
    private void initView() {

        etUserEmail = (EditText) findViewById(R.id.et_user_email);
        etUserPsd = (EditText) findViewById(R.id.et_user_psd);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivHintSet = (ImageView) findViewById(R.id.iv_hint_set);

        rgDecodeSelect = (RadioGroup) findViewById(R.id.rg_decoded_select);
        rbDecodeOne = (RadioButton) findViewById(R.id.rb_decoded_one);
        rbDecodeTwo = (RadioButton) findViewById(R.id.rb_decoded_two);

        rgEncodeSelect = (RadioGroup) findViewById(R.id.rg_encoded_select);
        rbEncodeOne = (RadioButton) findViewById(R.id.rb_encoded_one);
        rbEncodeTwo = (RadioButton) findViewById(R.id.rb_encoded_two);
        rbEncodeThree = (RadioButton) findViewById(R.id.rb_encoded_three);
        rbEncodeFour = (RadioButton) findViewById(R.id.rb_encoded_four);

        tvLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivHintSet.setOnClickListener(this);
        rgDecodeSelect.setOnCheckedChangeListener(this);
        rgEncodeSelect.setOnCheckedChangeListener(this);

        //设置用户名,解码方式，编码方式
        etUserEmail.setText(N2MSetting.getInstance().getUserEmail());

        // Only the exact strings "false" and "true" select a button; any other stored value leaves
        // the decode group with nothing checked.
        String videoHwDecoded = N2MSetting.getInstance().getVideoHwDecoded();
        if (videoHwDecoded.equals("false")) {
            rgDecodeSelect.check(R.id.rb_decoded_one);
        } else if (videoHwDecoded.equals("true")) {
            rgDecodeSelect.check(R.id.rb_decoded_two);
        }

        //设备支持H264硬编码时才显示硬编码选项
        if (MediaCodecVideoEncoder.isH264HwSupported()) {
            // The h264 hardware option is offered only when MediaCodecVideoEncoder reports a
            // hardware H.264 encoder.
            rbEncodeTwo.setVisibility(View.VISIBLE);
        } else {
            rbEncodeTwo.setVisibility(View.GONE);
            // Resetting the flag here, before the encode setting is read below, means a saved
            // "true" on an unsupported device restores as option one instead of the hidden option
            // two.
            N2MSetting.getInstance().setVideoHwEncode("false");
        }

        //隐藏H265硬编码选项
        rbEncodeFour.setVisibility(View.GONE);

        // The codec name is compared ignoring case and the hardware flag exactly; for example
        // "H264" with "false" checks option one, while an unknown codec checks nothing.
        String keyVideoCodePriority = N2MSetting.getInstance().getVideoCodePriority();
        String videoHwEncode = N2MSetting.getInstance().getVideoHwEncode();
        if (keyVideoCodePriority.equalsIgnoreCase("h264")) {
            if (videoHwEncode.equals("false")) {
                rgEncodeSelect.check(R.id.rb_encoded_one);
            } else if (videoHwEncode.equals("true")) {
                rgEncodeSelect.check(R.id.rb_encoded_two);
            }
        } else if (keyVideoCodePriority.equalsIgnoreCase("h265")) {
            if (videoHwEncode.equals("false")) {
                rgEncodeSelect.check(R.id.rb_encoded_three);
            } else if (videoHwEncode.equals("true")) {
                rgEncodeSelect.check(R.id.rb_encoded_four);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_hint_set:
                startActivity(new Intent(STBLoginActivity.this, HintSetActivity.class));
                break;

            case R.id.tv_login:
                // Both fields are trimmed, so an input of only spaces counts as empty and leading
                // or trailing spaces never reach the server.
                userEmailStr = etUserEmail.getText().toString().trim();
                userPsdStr = etUserPsd.getText().toString().trim();

                // Checks run in order and stop at the first failure, each with its own toast:
                // empty account, empty password, then password shorter than 6 characters.
                if (StringUtils.isEmpty(userEmailStr)) {
                    SToast.shortToast(STBLoginActivity.this, R.string.user_account_null);
                    return ;
                }

                // The account is saved before the password checks, so it is kept even when the
                // password is then rejected.
                N2MSetting.getInstance().setUserEmail(userEmailStr);

                if (StringUtils.isEmpty(userPsdStr)) {
                    SToast.shortToast(STBLoginActivity.this, R.string.user_psd_null);
                    return ;
                }

                if (userPsdStr.length() < 6) {
                    SToast.shortToast(STBLoginActivity.this, R.string.user_psd_min);
                    return ;
                }

                // A new thread per tap; the network call cannot run on the UI thread.
                new Thread(loginTask).start();
                break;
        }
    }


    /**
     * Wrapper that lets login() run on a worker thread.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            STBLoginActivity.this.login();
        }
    };

    /**
     * Runs on the worker thread. A null result is reported as a network error, a non-zero ret as
     * an unknown user; both toasts are posted to the UI thread. On ret 0 it saves the login model,
     * credentials and device identity, then finishes so the caller's screen returns.
     */
    private void login() {

        //登陆，获取session id, token
        LoginReturnModel loginReturnModel = HttpsUtil.login(userEmailStr, userPsdStr);

        // Dismisses a shared wait dialog if one is showing, before handling the result.
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }

        if (loginReturnModel != null) {

            if (loginReturnModel.getRet() == 0) {
                N2MSetting.setLoginReturnModel(loginReturnModel);

                N2MSetting.getInstance().setUserEmail(userEmailStr);
                N2MSetting.getInstance().setUserPsd(userPsdStr);

                // A device id is stored only when device info exists and its id is non-empty,
                // prefixed with "device-id-"; id 42 becomes "device-id-42". Otherwise id and name
                // are cleared so values from an earlier account do not remain.
                if (loginReturnModel.getDevice_info() != null && StringUtils.isNotEmpty(loginReturnModel.getDevice_info().getId())) {
                    N2MSetting.getInstance().setKeyDeviceId("device-id-" + loginReturnModel.getDevice_info().getId());
                    N2MSetting.getInstance().setKeyDeviceName(loginReturnModel.getDevice_info().getName());
                } else {
                    N2MSetting.getInstance().setKeyDeviceId("");
                    N2MSetting.getInstance().setKeyDeviceName("");
                }
                // No next screen is started here; this activity closes and returns to whatever
                // opened it.
                finish();

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SToast.shortToast(STBLoginActivity.this, R.string.no_such_user);
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SToast.shortToast(STBLoginActivity.this, R.string.net_error);
                }
            });
        }
    }


    /**
     * Every selection is saved at once, so leaving the screen without logging in still keeps the
     * new codec choice.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_decoded_one:
                N2MSetting.getInstance().setVideoHwDecoded("false");
                break;
            case R.id.rb_decoded_two:
                N2MSetting.getInstance().setVideoHwDecoded("true");
                break;
            // Each encode option sets both the codec and the hardware flag, keeping the two
            // settings consistent.
            case R.id.rb_encoded_one:
                N2MSetting.getInstance().setVideoCodePriority("h264");
                N2MSetting.getInstance().setVideoHwEncode("false");
                break;
            case R.id.rb_encoded_two:
                N2MSetting.getInstance().setVideoCodePriority("h264");
                N2MSetting.getInstance().setVideoHwEncode("true");
                break;
            case R.id.rb_encoded_three:
                N2MSetting.getInstance().setVideoCodePriority("h265");
                N2MSetting.getInstance().setVideoHwEncode("false");
                break;
            case R.id.rb_encoded_four:
                N2MSetting.getInstance().setVideoCodePriority("h265");
                N2MSetting.getInstance().setVideoHwEncode("true");
                break;
        }
    }
}
