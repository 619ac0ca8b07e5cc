/*
 * Hosts the main screen, whose two bottom tabs swap a meeting fragment and a settings fragment
 * into one container. onCreate wires the views and checks a VersionModel from the launching intent
 * to offer or force an upgrade. It also starts a repeating timer that logs in again to refresh
 * session credentials, and requests runtime permissions once. The timer and the permission
 * subscription are the long-lived state released in onDestroy. The timer is also cancelled before
 * a double back press kills the process.
 */
package cn.priladex.meeting.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.beans.LoginReturnModel;
import cn.priladex.meeting.beans.VersionModel;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.setting.SettingFragment;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.util.HttpsUtil;
import cn.priladex.meeting.util.RequestPermissions;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.view.N2MDialog;
import cn.priladex.meeting.view.SToast;

import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面类，底部状态栏
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private SettingFragment settingFragment;
    private JoinOrCreateMeetFragment joinAndMeetFragment;
    //底部按钮及标题控件
    private TextView tvTitle;
    private ImageView ivMainMeet;
    private TextView tvMainMeet;
    private ImageView ivMainSet;
    private TextView tvMainSet;
    private LinearLayout llMeeting;
    private LinearLayout llSetting;
    private boolean isInited;
    private Disposable disposable;
    private RequestPermissions permissions;
    /**
     * Guards permissionsInit so the request runs at most once per activity instance.
     */
    private boolean isRequestedPermissions;
    private Timer tokenObtainTimer;
    private TokenObtainTask tokenObtainTask;
    /**
     * Time of the last back press in ms. Starting at 0 means the first press always shows the exit
     * hint.
     */
    private long touchTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Null when the intent carries no version data; updateApk then returns at once.
        VersionModel version = (VersionModel) getIntent().getSerializableExtra("versionModel");
        initView();
        // initView must run before updateApk, because a forced upgrade disables and greys the tab
        // views that initView looks up.
        updateApk(version, this);
        tokenObtainTimerInit();
        permissionsInit();
    }

    private void permissionsInit() {
        //动态申请权限
        if (!isRequestedPermissions) {
            isRequestedPermissions = true;
            permissions = new RequestPermissions(this);
            // The returned Disposable is kept so onDestroy can end the permission request stream.
            disposable = permissions.requestPermissions();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        llMeeting = findViewById(R.id.ll_meeting);
        ivMainMeet = findViewById(R.id.iv_main_meet);
        tvMainMeet = findViewById(R.id.tv_main_meet);
        llSetting = findViewById(R.id.ll_setting);
        ivMainSet = findViewById(R.id.iv_main_set);
        tvMainSet = findViewById(R.id.tv_main_set);
        //添加点击事件
        llMeeting.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        //初始化按钮界面
        initFragment();
    }


    private void updateApk(VersionModel versionModel, Context context) {
        if (versionModel == null) {
            return;
        }
        if (versionModel.getRet() != 0) {
            return;
        }
        //获取当前App的版本号
        int myAppVersionCode = N2MApplication.getAppVersionCode();
        //最新版本号
        String newVersionCode = versionModel.getLast_version();
        if (StringUtils.isEmpty(newVersionCode)) {
            return;
        }
        // Version strings become integers by removing every "v" and ".", e.g. "v1.2.3" gives 123.
        // Any other non-digit character makes parseInt throw.
        newVersionCode = newVersionCode.replace("v", "");
        newVersionCode = newVersionCode.replace(".", "");
        int newAppVersionCode = Integer.parseInt(newVersionCode);
        // No dialog appears when the server's number is not greater than this app's version code.
        if (newAppVersionCode <= myAppVersionCode) {  //则不更新
            return;
        }
        //判断是否跳过该版本
        if (N2MSetting.getInstance().getIsSkipVersion()) {
            //跳过的版本string
            String skipVersionCode = N2MSetting.getInstance().getLastVersion();
            // The skipped version gets the same stripping, e.g. "v1.2.4" gives 124. A newest
            // version of 124 or lower stays skipped, while 125 prompts again.
            skipVersionCode = skipVersionCode.replace("v", "");
            skipVersionCode = skipVersionCode.replace(".", "");
            int skipAppVersionCode = Integer.parseInt(skipVersionCode);
            //如果最新版本号小于等于将要跳过的版本跳过
            if (newAppVersionCode <= skipAppVersionCode) {
                return;
            }
        }

        final String apk_download_uri = versionModel.getApk_download_uri();
        //若果是强制更新,则弹出dialog 不能取消
        if (versionModel.isMust_upgrade()) {
            //设置不能点击
            llMeeting.setClickable(false);
            llSetting.setClickable(false);
            llMeeting.setBackgroundResource(R.drawable.bg_grey);
            llSetting.setBackgroundResource(R.drawable.bg_grey);
            // A forced upgrade disables and greys both tabs before showing its dialog. The
            // callback starts the download only on confirmation.
            N2MDialog.MustUpgradeDialog(context, versionModel.getLast_version(), new N2MDialog.MCallBack() {
                @Override
                public boolean OnCallBackBoolean(Boolean isSure) {
                    if (isSure) {
                        downloadApk(apk_download_uri);
                    }
                    return false;
                }
            });
        } else if (versionModel.isNeed_upgrade()) {
            //非强制更新，可以选择取消
            N2MDialog.NeedUpgradeDialog(context, versionModel.getLast_version(), new N2MDialog.MCallBack() {
                // Optional upgrade: declining does nothing further, and only a true answer starts
                // the download.
                @Override
                public boolean OnCallBackBoolean(Boolean isUpgrade) {
                    if (isUpgrade) {
                        downloadApk(apk_download_uri);
                    }
                    return false;
                }
            });

        }
    }

    /**
     * 下载新版本的apk
     *
     * @param apk_download_uri apk的下载地址
     */
    private void downloadApk(String apk_download_uri) {
        HttpsUtil.download(apk_download_uri, this);
    }

    /**
     * 初始化按钮的界面改变
     */
    private void initFragment() {
        tvTitle.setText(R.string.meeting_str);
        ivMainMeet.setBackgroundResource(R.drawable.img_main_meet_select);
        tvMainMeet.setTextColor(getResources().getColor(R.color.auxiliaryColorBlue));
        ivMainSet.setBackgroundResource(R.drawable.img_main_set_noselect);
        tvMainSet.setTextColor(getResources().getColor(R.color.auxiliaryColorGray));
        //实例化Fragment
        joinAndMeetFragment = new JoinOrCreateMeetFragment();
        // Both fragments are created once and reused by switchFragment. Because it replaces the
        // container's content, only one fragment is attached at a time.
        settingFragment = new SettingFragment(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, joinAndMeetFragment).commit();
    }

    /**
     * 切换底部按钮时，改变按钮的样式以及跳转 Fragment
     *
     * @param flag switch key
     */
    private void switchFragment(int flag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 0 selects the meeting tab and 1 the settings tab. Any other value commits an empty
        // transaction and changes nothing.
        switch (flag) {
            case 0:
                tvTitle.setText(R.string.meeting_str);
                ivMainMeet.setBackgroundResource(R.drawable.img_main_meet_select);
                tvMainMeet.setTextColor(getResources().getColor(R.color.auxiliaryColorBlue));
                ivMainSet.setBackgroundResource(R.drawable.img_main_set_noselect);
                tvMainSet.setTextColor(getResources().getColor(R.color.auxiliaryColorGray));
                fragmentTransaction.replace(R.id.ll_fragment, joinAndMeetFragment);
                break;
            case 1:
                tvTitle.setText(R.string.setting_str);
                ivMainSet.setBackgroundResource(R.drawable.img_main_set_select);
                tvMainSet.setTextColor(getResources().getColor(R.color.auxiliaryColorBlue));
                ivMainMeet.setBackgroundResource(R.drawable.img_main_meet_noselect);
                tvMainMeet.setTextColor(getResources().getColor(R.color.auxiliaryColorGray));
                fragmentTransaction.replace(R.id.ll_fragment, settingFragment);
                break;
            default:
                break;
        }
        //最后别忘加这句话
        fragmentTransaction.commit();
    }

    @Override
    /*点击事件*/
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_meeting:
                switchFragment(0);
                break;
            case R.id.ll_setting:
                switchFragment(1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听手机的返回键
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // A press at least 3000 ms after the last one only shows the hint and records the
            // time. A press sooner cancels the token timer and kills the whole process. E.g.
            // presses at t and t+2000 exit, while t and t+3500 show the hint again.
            if ((currentTime - touchTime) >= 3000) {
                SToast.shortToast(this, R.string.KEYCODE_BACK);
                touchTime = currentTime;
            } else {
                tokenObtainTimerRelease();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Back is consumed in both branches, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the Timer thread, which would otherwise keep running the login
        // task after the activity is destroyed.
        tokenObtainTimerRelease();
        if (disposable != null) {
            if (!disposable.isDisposed()) disposable.dispose();
        }
    }

    public void tokenObtainTimerInit() {
        tokenObtainTimer = new Timer();
        tokenObtainTask = new TokenObtainTask();
        // The first run comes after REFRESH_TIME ms, then one every REFRESH_TIME ms, on the
        // Timer's own background thread.
        tokenObtainTimer.schedule(tokenObtainTask, Constants.REFRESH_TIME, Constants.REFRESH_TIME);
    }

    public void tokenObtainTimerRelease() {
        // tokenObtainTimerInit must have run first, since both fields stay null until then.
        tokenObtainTask.cancel();
        tokenObtainTimer.cancel();
    }

    //定时重新登录，刷新 sessionId 和 token
    private class TokenObtainTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so the login request stays off the UI thread. It reuses
            // the stored email and password.
            LoginReturnModel loginReturnModel = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(), N2MSetting.getInstance().getUserPsd());
            // Only a non-null result with ret 0 replaces the stored login model and refreshes
            // session id and token. A failed login keeps the old values until the next tick.
            if (null != loginReturnModel && loginReturnModel.getRet() == 0) {
                N2MSetting.setLoginReturnModel(loginReturnModel);
                HttpsUtil.refreshSessionIdAndToken();
            }
        }
    }
}
