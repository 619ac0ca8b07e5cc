/*
 * Runs the welcome screen that users reach when not logged in: a three-page swipeable image guide
 * with a row of dots showing the current page, plus buttons to log in, join a meeting or open
 * settings. On creation it builds the page and dot views, wires all listeners to this activity,
 * shows an upgrade hint from the version info StartActivity passed in, and requests permissions.
 * Login goes from the dialog callback, which stores the credentials in fields, to loginTask on a
 * worker thread, which calls the server, saves the session, prepares the AVD engine and opens
 * MainActivity.
 */
package cn.velvanex.meeting.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.beans.VersionModel;
import cn.velvanex.meeting.main.JoinMeetActivity;
import cn.velvanex.meeting.main.MainActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.setting.SettingActivity;
import cn.velvanex.meeting.util.AdaptTVUtil;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.DensityUtil;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.RequestPermissions;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "GuideActivity";

    /**
     * Time of the last Back press that showed the exit hint; 0 means the first press always shows
     * the hint rather than exiting.
     */
    private long touchTime = 0;

    private TextView tvLogin;
    private TextView tvJoin;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private ImageView ivSet;
    private LinearLayout llSet;

    private RequestPermissions permissions; //权限
    /**
     * Held so onDestroy can dispose the permission request if it is still running.
     */
    private Disposable disposable;

    /**
     * Drawables for the guide pages in display order; its length sets both the page count and the
     * dot count.
     */
    private int[] guideImgIds = new int[]{R.drawable.guide01,
            R.drawable.guide02, R.drawable.guide03};

    /**
     * Page views built in onCreate, one per entry of guideImgIds, handed to GuidePagerAdapter.
     */
    private List<View> guideViews = new ArrayList<>();
    /**
     * Dot indicators with the same indices as guideViews, so onPageSelected can highlight dot i
     * for page i.
     */
    private List<ImageView> dotViewLists = new ArrayList<>();

    /**
     * Set by the login dialog callback on the UI thread and read by loginTask on the worker
     * thread.
     */
    private String userEmailStr;
    private String userPsdStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.guide_layout);

        // May be null, for example when StartActivity's version request had not finished;
        // updateApk then returns without a hint.
        VersionModel versionModel = (VersionModel)getIntent().getSerializableExtra("versionModel");

        // Each guide image fills its page with FIT_XY scaling, so it is stretched rather than
        // cropped.
        for (int i = 0; i < guideImgIds.length; i++) {
            ImageView guideImageView = new ImageView(this);
            guideImageView.setImageResource(guideImgIds[i]);
            guideImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            guideImageView.setScaleType(ScaleType.FIT_XY);
            guideViews.add(guideImageView);
        }

        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvJoin = (TextView) findViewById(R.id.tv_join);
        dotLayout = (LinearLayout) findViewById(R.id.ll_indicator);
        ivSet = (ImageView) findViewById(R.id.iv_set);
        llSet = (LinearLayout) findViewById(R.id.ll_set);

        tvLogin.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
        ivSet.setOnClickListener(this);

        // Focus changes on the settings icon draw a stroke around its container, used for
        // remote-control navigation.
        ivSet.setOnFocusChangeListener(this);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(guideViews);
        viewPager = (ViewPager) findViewById(R.id.contentPager);
        viewPager.setAdapter(pagerAdapter);

        // Must run after guideViews is filled, because it creates one dot per page view.
        drawPoint();

        // Registered after the dots exist, since onPageSelected indexes dotViewLists.
        viewPager.setOnPageChangeListener(this);

        //更新组件
        updateApk(versionModel, GuideActivity.this);

        // Runs after the update hint is queued, so the toast and the permission prompts may appear
        // together.
        permissionsInit();
    }
    //权限
    private void permissionsInit() {
        permissions = new RequestPermissions(this);

        // The returned Disposable is kept so onDestroy can cancel the request.
        disposable = permissions.requestPermissions();


    }

    /**
     * Shows a long toast when the server reports a newer version. It returns early for two
     * manufacturers listed by name, for a null or failed version response (ret not 0), for an
     * empty last_version, when the server version is not above the installed version code, or when
     * the user chose to skip a version at least as new. Versions become integers by removing every
     * "v" and "." character, so "v1.2.3" becomes 123 and is compared with the app's version code
     * as a plain number.
     */
    private void updateApk(VersionModel versionModel, final Context context) {

        //华为和小米不提示更新
        if (("HUAWEI".equals(StringUtils.getDeviceManufacture().toUpperCase()) ||
                "XIAOMI".equals(StringUtils.getDeviceManufacture().toUpperCase()))) {
            return;
        }

        if (versionModel == null || versionModel.getRet() != 0) {
            return;
        }

        int versionCode = N2MApplication.getAppVersionCode();

        String lastVersionStr = versionModel.getLast_version();
        if (StringUtils.isEmpty(lastVersionStr)) {
            return;
        }
        // After these two replaces, "v2.0.5" is "205"; lastVersionStr keeps this digit-only form
        // for the toast text below.
        lastVersionStr = lastVersionStr.replace("v", "");
        lastVersionStr = lastVersionStr.replace(".", "");
        int lastVersionCode = Integer.parseInt(lastVersionStr);

        // Example: server "v1.2.3" gives 123; with an installed version code of 123 or more the
        // method stops here.
        if (lastVersionCode <= versionCode) {
            return ;
        }

        // 之前跳过该版本，不再提示升级
        if (N2MSetting.getInstance().getIsSkipVersion() && lastVersionCode
                <= Integer.parseInt(N2MSetting.getInstance().getLastVersion().replace("v", "").replace(".", ""))) {
            // The stored skipped version is normalized the same way, so skipping "v1.3.0" (130)
            // also hides the hint for 123 but not for 131.
            return ;
        }

        // Either the mandatory or the optional upgrade flag is enough to show the hint; nothing
        // else differs between them here.
        if (versionModel.isMust_upgrade() || versionModel.isNeed_upgrade()) {
            char[] chars = lastVersionStr.toCharArray();
            String dottedLastVersionStr = "";
            // 每位数字之间插入"."
            for (int i = 0; i < chars.length; i++) {
                dottedLastVersionStr += chars[i];
                // Stops before appending a dot after the last digit.
                if (i >= chars.length - 1) {
                    break;
                }
                dottedLastVersionStr = dottedLastVersionStr + ".";
            }
            Toast toast = Toast.makeText(context, "已检测到最新版本V" + dottedLastVersionStr +
                    "，请前往官网扫码下载！", Toast.LENGTH_LONG);
            // Placed at the bottom, raised 400 pixels so it clears the login and join buttons
            // area.
            toast.setGravity(Gravity.BOTTOM, 0, 400);
            toast.show();

        }
    }

    /**
     * 下载apk到本地
     */
    private void downloadApk(String url) {
        HttpsUtil.download(url, GuideActivity.this);
    }

    /**
     * Creates one 7dp square dot, with 5dp margins on each side, per guide page and adds it to
     * dotLayout. The first dot starts highlighted to match the ViewPager's initial page 0.
     */
    private void drawPoint() {
        for (int i = 0; i < guideViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // dip2px converts dp to pixels for the current screen density so the dots keep the
            // same physical size on every device.
            pointParams.leftMargin = DensityUtil.dip2px(GuideActivity.this, 5);
            pointParams.rightMargin = DensityUtil.dip2px(GuideActivity.this, 5);
            pointParams.height = DensityUtil.dip2px(GuideActivity.this, 7);
            pointParams.width = DensityUtil.dip2px(GuideActivity.this, 7);
            dotLayout.addView(imageView, pointParams);

            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.point1);
            } else {
                imageView.setBackgroundResource(R.drawable.point2);
            }
            // Added in page order so the index matches the page index used in onPageSelected.
            dotViewLists.add(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // The callback runs when the user confirms the dialog; credentials are copied into
                // fields because loginTask reads them from another thread.
                N2MDialog.loginDialog(GuideActivity.this, new N2MDialog.LoginCallBack() {
                    @Override
                    public boolean OnCallBackLoginStr(String userEmailStr, String userPsdStr) {
                        GuideActivity.this.userEmailStr = userEmailStr;
                        GuideActivity.this.userPsdStr = userPsdStr;
                        // Guard against stacking a second wait dialog if the user confirms again
                        // while a login is still running.
                        if (!LoadingDialogUtil.isShowWaitDialog()) {
                            LoadingDialogUtil.showWaitDialog(GuideActivity.this, "", 8000);
                        }
                        // The network login must not block the UI thread, so it runs on a new
                        // thread each time.
                        new Thread(loginTask).start();
                        return false;
                    }
                });
                break;
            case R.id.tv_join:
                startActivity(new Intent(GuideActivity.this, JoinMeetActivity.class));
                break;
            case R.id.iv_set:
                startActivity(new Intent(GuideActivity.this, SettingActivity.class));
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the settings icon registers this listener, but the id check keeps other views from
        // toggling the llSet border.
        if (v.getId() == R.id.iv_set) {

            AdaptTVUtil.setFocusBgStroke(llSet, hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pressed twice within 3000 ms exits. Example: a press at t=10000 shows the hint and
        // records the time; a press at t=11500 is 1500 ms later and kills the process, while one
        // at t=14000 shows the hint again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - touchTime) >= 3000) {
                    SToast.shortToast(GuideActivity.this, R.string.KEYCODE_BACK);
                    touchTime = currentTime;
                } else {
                    // Ends the whole process, not just this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                // Consumes Back so the activity is never simply finished by the default handling.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the permission request if it is still pending so it does not outlive the
        // activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Highlights exactly one dot and clears all others, so no stale highlight remains after
        // fast swipes.
        for (int i = 0; i < guideViews.size(); i++) {
            // The modulo keeps the dot index inside the page count; with three pages, position 4
            // would map to dot 1.
            if (position % guideViews.size() == i) {
                dotViewLists.get(i).setBackgroundResource(R.drawable.point1);
            } else {
                dotViewLists.get(i).setBackgroundResource(R.drawable.point2);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Runs on a worker thread started from the login dialog and uses the credentials saved by the
     * callback. UI feedback is posted with runOnUiThread, because toasts need the UI thread.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            //登陆，获取session id, token
            LoginReturnModel loginReturnModel = HttpsUtil.login(userEmailStr, userPsdStr);
            // The wait dialog is closed whatever the result, before success or error handling.
            if (LoadingDialogUtil.isShowWaitDialog()) {
                LoadingDialogUtil.dismissDialog();
            }
            if (loginReturnModel != null) {

                // The session id is stored whenever the server answered, even when ret reports a
                // failure.
                N2MSetting.getInstance().setKeySessionId(loginReturnModel.getSession_id());

                // ret 0 means success: the login model and credentials are saved so the next
                // launch can log in automatically from StartActivity.
                if (loginReturnModel.getRet() == 0) {
                    N2MSetting.setLoginReturnModel(loginReturnModel);
                    N2MSetting.getInstance().setUserEmail(userEmailStr);
                    N2MSetting.getInstance().setUserPsd(userPsdStr);

                    // When the engine is not running it is initialized and the flag records that
                    // no initialized engine existed before. When it is running, it is only
                    // reinitialized if the token is older than Constants.TOKEN_TIME since it was
                    // last fetched.
                    if (!AVDEngine.instance().isWorking()) {
                        N2MSetting.getInstance().setIsInitAVDEngine(false);
                        ((N2MApplication)getApplication()).initAVDEngine(GuideActivity.this);
                    } else {
                        N2MSetting.getInstance().setIsInitAVDEngine(true);
                        if (System.currentTimeMillis() - N2MSetting.getInstance().getLastGetTokenTime() > Constants.TOKEN_TIME) {
                            ((N2MApplication)getApplication()).reInitAVDEngine(GuideActivity.this);
                        }
                    }

                    // The application context is used so the intent does not depend on this
                    // activity; finish() removes the guide from the back stack after login.
                    Intent intent = new Intent(N2MApplication.getContextObject(), MainActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    // A non-zero ret is shown as an unknown-user message and logged with its code.
                    GuideActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SToast.shortToast(N2MApplication.getContextObject(), R.string.no_such_user);
                        }
                    });
                    Log.e(TAG, "Login, failed. ret=" + loginReturnModel.getRet());
                }
            } else {
                GuideActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SToast.shortToast(N2MApplication.getContextObject(), R.string.net_error);
                    }
                });
            }

        }
    };

}
