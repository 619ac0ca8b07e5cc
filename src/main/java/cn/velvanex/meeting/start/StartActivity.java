/*
 * Runs the splash screen: it shows a fading logo, fetches the latest version info in the
 * background and after 3 seconds either logs in with saved credentials or opens the guide. Handler
 * message 101 goes to GuideActivity and 102 starts loginTask; both later paths pass the fetched
 * versionModel on. A successful auto-login initializes the AVD engine, refreshes the session and
 * token and opens MainActivity; any failure falls back to the guide.
 */
package cn.velvanex.meeting.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.beans.VersionModel;
import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.SToast;

public class StartActivity extends Activity {
    private static final String TAG = "StartActivity";

    /**
     * Written by getVersionTask on its own thread and read when the handler or loginTask forwards
     * it; volatile makes that write visible to them. It is still null if the request has not
     * finished within the 3 second delay.
     */
    private volatile VersionModel versionModel = null;
    private long touchTime = 0;

    /**
     * Handler created on the UI thread, so delayed messages are handled there. 101 opens the
     * guide, 102 starts the background login.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 101:
                    Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                    intent.putExtra("versionModel", versionModel);
                    startActivity(intent);
                    finish();
                    break;

                // The login is started on a new thread because it makes a network request.
                case 102:
                    //用户登录
                    new Thread(loginTask).start();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);

        //初始化会议室参数
        N2MApplication.getInstance().initRoomParams();

        // Stored credentials decide which message is sent: both non-empty means auto-login,
        // otherwise the guide.
        userEmailStr = N2MSetting.getInstance().getUserEmail();
        userPsdStr = N2MSetting.getInstance().getUserPsd();

        //全屏，隐藏信息栏
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        // Started before the delayed message so the version request has the 3 second splash time
        // to complete.
        new Thread(getVersionTask).start();

        if (StringUtils.isNotEmpty(userEmailStr) && StringUtils.isNotEmpty(userPsdStr)) {
            //3秒后开始登录
            mHandler.sendEmptyMessageDelayed(102, 3000);
        } else {
            //3秒后，进入引导Activity
            mHandler.sendEmptyMessageDelayed(101, 3000);
        }

        // Marks this launch as a non-TV start for code that reads the setting.
        N2MSetting.getInstance().setIsTV(false);

        //使用渐变动画
        doAlpha();
    }

    /**
     * 渐变动画
     */
    private void doAlpha() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.start_activity_logo_alpha);
        findViewById(R.id.iv_logo).startAnimation(alphaAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis();
                // Same double-press exit as the guide screen: a second Back within 3000 ms kills
                // the process, otherwise a hint is shown and the time recorded.
                if ((currentTime - touchTime) >= 3000) {
                    SToast.shortToast(StartActivity.this, R.string.KEYCODE_BACK);
                    touchTime = currentTime;
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    String userEmailStr = "";
    String userPsdStr = "";
    /**
     * Runs on a worker thread after message 102. Every path finishes this activity and opens
     * either MainActivity on ret 0 or GuideActivity on a failed or missing response, so the user
     * never stays on the splash screen.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            //登陆，获取session id, token
            LoginReturnModel loginReturnModel = HttpsUtil.login(userEmailStr, userPsdStr);

            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }

            if (loginReturnModel != null) {

                // The session id is saved whenever the server replied, before ret is checked.
                N2MSetting.getInstance().setKeySessionId(loginReturnModel.getSession_id());

                if (loginReturnModel.getRet() == 0) {
                    N2MSetting.setLoginReturnModel(loginReturnModel);

                    N2MSetting.getInstance().setUserEmail(userEmailStr);
                    N2MSetting.getInstance().setUserPsd(userPsdStr);

                    //初始化sdk
                    N2MApplication.getInstance().initAVDEngine();

                    // Called right after engine initialization, in that order, on the same worker
                    // thread.
                    HttpsUtil.refreshSessionIdAndToken();

                    Intent intent = new Intent(N2MApplication.getContextObject(), MainActivity.class);
                    intent.putExtra("versionModel", versionModel);
                    startActivity(intent);
                    finish();

                } else {

                    // A non-zero ret is logged with its code, then handled like a network failure
                    // by opening the guide.
                    Log.e(TAG, "Login, failed. ret=" + loginReturnModel.getRet());

                    //未登录成功，则进入引导界面。否则进主界面
                    Intent intent = new Intent(N2MApplication.getContextObject(), GuideActivity.class);
                    intent.putExtra("versionModel", versionModel);
                    startActivity(intent);
                    finish();
                }
            } else {

                //未登录成功，则进入引导界面。否则进主界面
                Intent intent = new Intent(N2MApplication.getContextObject(), GuideActivity.class);
                intent.putExtra("versionModel", versionModel);
                startActivity(intent);
                finish();

            }
        }
    };

    Runnable getVersionTask = new Runnable() {
        @Override
        public void run() {
            // Only sets the field; nothing waits for it, so a slow response is simply missed by
            // the 3 second transition.
            versionModel = HttpsUtil.getVersion("android");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen posts its own delayed start, so this one's is dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the shared server-failure flag whenever the splash screen stops, so the next
        // screen starts without an old failure state.
        if (HttpsUtil.isConnectServerFail) {
            HttpsUtil.isConnectServerFail = false;
        }
    }
}
