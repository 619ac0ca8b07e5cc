/*
 * Shows the app's home screen: a title, two bottom tabs and a container that swaps between a
 * meeting fragment and a settings fragment. onCreate wires the views and shows an upgrade toast
 * when the version model in the starting Intent reports a newer build. It also starts a repeating
 * timer that logs in again with the stored email and password to renew the session id and token,
 * and it requests app permissions once. The timer and the permission subscription are released in
 * onDestroy. The timer is also released before the process is killed by a second back press within
 * three seconds.
 */
package cn.velvanex.meeting.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.beans.VersionModel;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.setting.SettingFragment;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.RequestPermissions;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.SToast;

import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {


    //主持、加入会议页面
    private JoinOrCreateMeetFragment joinAndMeetFragment;
    /**
     * Both fragments are created once in initFragment, and switchFragment passes the same
     * instances to every replace.
     */
    private SettingFragment settingFragment;

    //顶部标题和底部按钮
    private TextView tvTitle;
    private LinearLayout llMeeting;
    private ImageView ivMainMeet;
    private TextView tvMainMeet;
    private LinearLayout llSetting;
    private ImageView ivMainSet;
    private TextView tvMainSet;
    /**
     * Holds the time in milliseconds of the last back press that showed the exit tip. Because it
     * starts at 0, the first press always shows the tip.
     */
    private long touchTime = 0;

    //Token过期定时器
    private Timer tokenObtainTimer;
    private TokenObtainTask tokenObtainTask;

    //应用权限
    private boolean isInited;
    private Disposable disposable;
    private RequestPermissions permissions;
    /**
     * Guards permissionsInit so the permission request and its subscription are created at most
     * once per activity instance.
     */
    private boolean isRequestedPermissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        Intent intent = getIntent();
        // This is null when the starting Intent carries no version model, and updateApk then
        // returns early.
        VersionModel versionModel = (VersionModel) intent.getSerializableExtra("versionModel");

        initView();
        updateApk(versionModel, MainActivity.this);
        tokenObtainTimerInit();
        permissionsInit();
    }

    /**
     * 应用权限初始化
     */
    private void permissionsInit() {
        if (!isRequestedPermissions) {
            isRequestedPermissions = true;
            permissions = new RequestPermissions(MainActivity.this);
            disposable = permissions.requestPermissions();
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        llMeeting = findViewById(R.id.ll_meeting);
        ivMainMeet = findViewById(R.id.iv_main_meet);
        tvMainMeet = findViewById(R.id.tv_main_meet);
        llSetting = findViewById(R.id.ll_setting);
        ivMainSet = findViewById(R.id.iv_main_set);
        tvMainSet = findViewById(R.id.tv_main_set);


        llMeeting.setOnClickListener(this);
        llSetting.setOnClickListener(this);

        initFragment();
    }

    /**
     * 升级提醒
     *
     * @param mVersionModel 版本信息
     * @param activity 上下文
     */
    private void updateApk(VersionModel mVersionModel, final Context activity) {
        String manufacturer = StringUtils.getDeviceManufacture();
        // Devices whose manufacturer string, upper-cased, is HUAWEI or XIAOMI never see the
        // upgrade tip.
        if ("HUAWEI".equals(manufacturer.toUpperCase()) || "XIAOMI".equals(manufacturer.toUpperCase())) {
            return;
        }
        if (mVersionModel == null) {
            return;
        }

        // 版本比较判定：请求是否成功-版本号是否为空-版本对比-是否已跳过该版本
        if (mVersionModel.getRet() != 0) {
            return;
        }

        /**
         * 版本对比逻辑
         * v3.0.1 --> 301
         * v3.3.3 --> 333
         * 下载号和版本号比较时根据上述规则进行转换比较，若获取的远程应用版本大于应用本地应用版本，判定为需要更新，否则跳过
         */

        //获取本地应用版本
        int localVersionCode = N2MApplication.getAppVersionCode();
        //获取最新版本号
        String lastVersionCode = mVersionModel.getLast_version();

        if (StringUtils.isEmpty(lastVersionCode)) {
            return;
        }
        //去掉版本号中的 "v" 和 "."
        String lastVersion = lastVersionCode.replace("v", "");
        lastVersion = lastVersion.replace(".", "");
        // Removing every 'v' and '.' turns v3.0.1 into "301" and then 301, which is compared with
        // the local version code. Any other non-digit character left in the string makes parseInt
        // throw NumberFormatException.
        int lastVersionCodeInt = Integer.parseInt(lastVersion);

        if (lastVersionCodeInt <= localVersionCode) {
            return;
        } else {
            // When a version has been skipped, the stored last version is normalised the same way.
            // A remote code not above it, for example 301 against a skipped v3.0.1, shows nothing.
            if (N2MSetting.getInstance().getIsSkipVersion()) {
                if (lastVersionCodeInt <= Integer.parseInt(N2MSetting.getInstance().getLastVersion().replace("v", "").replace(".", ""))) {
                    return;
                }
            }
        }

        // Both the must-upgrade flag and the need-upgrade flag lead to the same toast.
        if (mVersionModel.isMust_upgrade() || mVersionModel.isNeed_upgrade()) {
            //toast 实现版本更新
            char[] c = lastVersion.toCharArray();

            lastVersion = "";
            //各位数字之间以 "." 分隔
            for (int i = 0; i < c.length; i++) {
                lastVersion = lastVersion + c[i];
                if (i >= c.length - 1) break;
                lastVersion = lastVersion + ".";
            }
            Toast toast = Toast.makeText(activity, "已检测到最新版本V" + lastVersion + "，请前往官网扫码下载！", Toast.LENGTH_LONG);
            // The toast is placed 400 pixels above the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 400);
            toast.show();
        }

    }

    /**
     * 下载
     *
     * @param url 地址
     */

    private void downloadApk(String url) {
        HttpsUtil.download(url, this);
    }

    /**
     * 显示会议布局
     */
    private void initFragment() {
        tvTitle.setText(R.string.meeting_str);
        ivMainMeet.setBackgroundResource(R.drawable.img_main_meet_select);
        tvMainMeet.setTextColor(getResources().getColor(R.color.auxiliaryColorBlue));

        ivMainSet.setBackgroundResource(R.drawable.img_main_set_noselect);
        tvMainSet.setTextColor(getResources().getColor(R.color.auxiliaryColorGray));

        joinAndMeetFragment = new JoinOrCreateMeetFragment();
        // Only the meeting fragment is attached at start; the settings fragment waits until the
        // second tab is chosen.
        settingFragment = new SettingFragment(false);

        getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, joinAndMeetFragment).commit();
    }

    /**
     * 切换页面
     */
    private void switchFragment(int fragmentIndex) {
        // An index other than 0 or 1 leaves the labels unchanged and commits an empty transaction.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        switch (fragmentIndex) {
            case 0:
                tvTitle.setText(R.string.meeting_str);
                ivMainMeet.setBackgroundResource(R.drawable.img_main_meet_select);
                tvMainMeet.setTextColor(getResources().getColor(R.color.auxiliaryColorBlue));

                ivMainSet.setBackgroundResource(R.drawable.img_main_set_noselect);
                tvMainSet.setTextColor(getResources().getColor(R.color.auxiliaryColorGray));
                beginTransaction.replace(R.id.ll_fragment, joinAndMeetFragment);
                break;
            case 1:
                tvTitle.setText(R.string.setting_str);
                ivMainSet.setBackgroundResource(R.drawable.img_main_set_select);
                tvMainSet.setTextColor(getResources().getColor(R.color.auxiliaryColorBlue));

                ivMainMeet.setBackgroundResource(R.drawable.img_main_meet_noselect);
                tvMainMeet.setTextColor(getResources().getColor(R.color.auxiliaryColorGray));
                beginTransaction.replace(R.id.ll_fragment, settingFragment);
                break;
        }
        beginTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_meeting:
                switchFragment(0);
                break;
            case R.id.ll_setting:
                switchFragment(1);
                break;
        }
    }

    /**
     * 点击返回键，进行双次退出判定
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled, and it is consumed by returning true.
        // Other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            //当当前点击事件和上次点击点击事件时间大于3s时，提示信息；否则退出程序
            if ((currentTime - touchTime) >= 3000) {
                SToast.shortToast(this, R.string.KEYCODE_BACK);
                touchTime = currentTime;
            } else {
                // The timer is stopped before killProcess, because the process ends at once and
                // onDestroy may not be reached on this path.
                tokenObtainTimerRelease();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 释放定时器和权限请求的订阅
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tokenObtainTimerRelease may already have run on the back-key path. Cancelling a Timer or
        // TimerTask a second time has no further effect.
        tokenObtainTimerRelease();

        // disposable stays null if permissionsInit never made a request.
        if (null != disposable) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * 定时重新登录以刷新SessionId和Token
     */
    public void tokenObtainTimerInit() {
        tokenObtainTimer = new Timer();
        tokenObtainTask = new TokenObtainTask();
        // The first run comes after REFRESH_TIME, and later runs are spaced REFRESH_TIME apart.
        // They run on the Timer's own background thread, so the task can make blocking login
        // requests.
        tokenObtainTimer.schedule(tokenObtainTask, Constants.REFRESH_TIME, Constants.REFRESH_TIME);
    }

    public void tokenObtainTimerRelease() {
        // Both fields are null until tokenObtainTimerInit has run, which onCreate does before any
        // release can happen.
        tokenObtainTask.cancel();
        tokenObtainTimer.cancel();
    }

    private class TokenObtainTask extends TimerTask {
        @Override
        public void run() {
            LoginReturnModel loginTokenReturn = HttpsUtil.login(N2MSetting.getInstance().getUserEmail(), N2MSetting.getInstance().getUserPsd());
            // On a null result or a non-zero ret nothing is stored, and the next attempt waits for
            // the following period.
            if (loginTokenReturn != null && loginTokenReturn.getRet() == 0) {
                //存储SessionId和Token
                N2MSetting.setLoginReturnModel(loginTokenReturn);
                // The refresh runs only after the new login model has been stored in N2MSetting.
                HttpsUtil.refreshSessionIdAndToken();
            }
        }
    }

}
