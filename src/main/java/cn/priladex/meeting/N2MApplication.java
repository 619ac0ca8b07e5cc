/*
 * Application subclass that prepares process-wide state and reacts to the AVD engine's callbacks.
 * onCreate stores the singleton and application context, sets the engine's dump and log file
 * paths, starts crash reporting, deletes log files more than seven calendar days old, and records
 * the maximum music volume. When initialization succeeds, onInitResult applies audio and video
 * options from N2MSetting, then room parameters (which can override codec and resolution), then a
 * system-info JSON, and may start joining a meeting. Room parameters live in a static field shared
 * by setRoomParams, getRoomParams and setOptionByRoomParams; a built-in default set is parsed
 * whenever one is needed and none exists.
 */
package cn.priladex.meeting;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.RoomInfo;
import cn.priladex.meeting.beans.GetRoomParamsModel;
import cn.priladex.meeting.main.JoinMeetFragment;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.start.STBStartActivity;
import cn.priladex.meeting.util.CommentUtils;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.util.GsonUtil;
import cn.priladex.meeting.util.LoadingDialogUtil;
import cn.priladex.meeting.util.StringUtils;
import cn.priladex.meeting.view.SToast;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tee3.webrtc.Logging;

public class N2MApplication extends Application implements AVDEngine.Listener {
    private static final String TAG = "N2MApplication";
    /**
     * Set in onCreate, then replaced by whatever context initAVDEngine(Context) or reInitAVDEngine
     * receives. getNetworkType, the version getters and getAppProcessName all read it.
     */
    private static Context context;
    private static boolean isXiaomiTV;
    /**
     * Maximum STREAM_MUSIC volume index, read from AudioManager in volumeInit.
     */
    private static int maxValuem;
    /**
     * Filled by GetFiles and scanned by the age check in onCreate; the shown code never removes
     * entries from it.
     */
    private ArrayList<File> listLogFile = new ArrayList<>();
    private static N2MApplication n2MApplication;

    /**
     * n2MApplication is assigned in onCreate; the object built here serves only callers that run
     * before the system has started the application.
     */
    public static N2MApplication getInstance() {
        // Creates an instance only if onCreate has not yet stored the real one.
        if (n2MApplication == null) {
            n2MApplication = new N2MApplication();
        }
        return n2MApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        n2MApplication = this;
        context = getApplicationContext();
        CommentUtils.getComment(context);
        // Runs before the engine is initialized, so the dump and log paths are already set on the
        // AVDEngine singleton when init is called.
        setLogParams();
        // 初始化Bugly
        CrashReport.initCrashReport(context);
        // getTee3LogDir already creates the log directory, so isExist mainly gathers every file
        // under it, recursively, into listLogFile.
        isExist(getTee3LogDir());
        if (listLogFile != null && listLogFile.size() > 0) {
            Date endTime = new Date();
            for (int i = 0; i < listLogFile.size(); i++) {
                File file = listLogFile.get(i);
                // A null entry ends the whole scan rather than skipping one file.
                if (file == null) {
                    break;
                }
                // 创建一个Date对象，获取文件最后编辑时间
                Date beginTime = new Date(file.lastModified());
                int n = 0;
                try {
                    // 相差七天以上，删除这个文件
                    n = daysBetween(beginTime, endTime);
                    if (n > 7) {
                        file.delete();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        volumeInit();
    }

    public static Context getContext() { return context; }

    /**
     * Chooses the "android_tv" or "android" endpoint in setJoinInfo.
     */
    private boolean isTV = false;

    public void setIsTV(boolean isTV) {
        this.isTV = isTV;
    }

    public boolean isTV() {
        return isTV;
    }
    private void volumeInit() {
        // The comparison is exact and case-sensitive after trimming, so a brand of "xiaomi" does
        // not set the flag.
        if (Build.BRAND.trim().equals("Xiaomi")) {
            isXiaomiTV = true;
        }
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxValuem = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean isXiaomiTV() {
        return isXiaomiTV;
    }

    public static int getMaxValuem() {
        return maxValuem;
    }
    //判断文件是否存在
    public void isExist(String sPath) {
        File file = new File(sPath);
        //判断文件夹是否存在,如果不存在则创建文件夹
        if (!file.exists()) {
            file.mkdir();
            GetFiles(sPath, true);
        }else {
            GetFiles(sPath, true);
        }
    }
    //读取所有log文件
    public void GetFiles(String Path, boolean IsIterative) {
        File[] files = new File(Path).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isFile()) {
                    listLogFile.add(f);
                    if (!IsIterative) {
                        break;
                    }
                }
                //判断是否文件夹
                else if (f.isDirectory() && f.getPath().indexOf("/.") == -1) {
                    //转为递归形式，由于是递归，所以当文件夹的中文件夹，也走的是这个方法
                    GetFiles(f.getPath(), IsIterative);
                }
            }
        }
    }
    //计算两个日期之间相差的天数
    public static int daysBetween(Date startTime, Date endTime) throws ParseException {
        // Formatting to "yyyy-MM-dd" and parsing back drops the time of day in the default time
        // zone. The millisecond difference is then divided by one day, and the integer division
        // truncates. Across a daylight-saving change that removes an hour, 7 calendar days measure
        // one hour short and count as 6.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //先把日期格式化为字符串，再解析回日期
        Date beginTime = (Date) sdf.parse(sdf.format(startTime));
        Date overTime = (Date) sdf.parse(sdf.format(endTime));
        Calendar cal = Calendar.getInstance();

        cal.setTime(beginTime);
        long time1 = cal.getTimeInMillis();
        cal.setTime(overTime);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * The dump file goes under getTee3Dir and the log file under getTee3LogDir, both named with
     * the start time, e.g. "avd_meeting20240101_120000.log". A stored level of 1 gives "debug
     * info"; any level other than 0, 1 or 2 leaves "debug " with nothing after it.
     */
    public void setLogParams() {
        String logDir = getTee3Dir();
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dumpFile = logDir + "avd_meeting" + formatter.format(new Date()) + ".dump";
        AVDEngine.instance().setDumpFile(dumpFile);

        String logFile = getTee3LogDir() + "avd_meeting" + formatter.format(new Date()) + ".log";
        String level = "debug ";
        int logLevel = N2MSetting.getInstance().getLogLevel();
        Log.i(TAG, "setLogParams: level=" + logLevel);
        if(0 == logLevel) {
            level += "verbose";
        }
        if (1 == logLevel) {
            level += "info";
        }
        if (2 == logLevel) {
            level += "warning";
        }
        AVDEngine.instance().setLogParams(level, logFile);
    }

    public static Context getContextObject() {
        return context;
    }

    /**
     * Also overwrites the static context and stamps the token time before the engine is
     * initialized with the application context and this object as its listener. A nonzero return
     * is only logged.
     */
    public void initAVDEngine(Context context) {
        this.context = context;
        N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
        int ret = AVDEngine.instance().init(this.getApplicationContext(), this, N2MSetting.getInstance().getBaseUrl(),
                N2MSetting.getInstance().getKeyRoomToken());
        if (ret != 0) {
            Log.e(TAG, "onCreateWhiteboard, init AVDEngine failed. ret=" + ret);
        }
    }

    /**
     * Uses the static context as it stands, which is null if onCreate has not run.
     */
    public void initAVDEngine() {
        N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
        int ret = AVDEngine.instance().init(context, this, N2MSetting.getInstance().getBaseUrl(),
                N2MSetting.getInstance().getKeyRoomToken());
        if (ret != 0) {
            Log.e(TAG, "onCreateWhiteboard, init AVDEngine failed. ret=" + ret);
        }
    }

    /**
     * Uninitializes before initializing again, and ignores the result of the new init.
     */
    public void reInitAVDEngine(Context context) {
        this.context = context;
        Log.i(this.getClass().getName(), "reInitAVDEngine");
        N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
        AVDEngine.instance().uninit();
        AVDEngine.instance().init(this.getApplicationContext(), this, N2MSetting.getInstance().getBaseUrl(),
                N2MSetting.getInstance().getKeyRoomToken());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AVDEngine.instance().uninit();
        Log.i(TAG, "onTerminate, after uninit AVDEngine ");
    }

    /**
     * logPath is always empty at the check, so the base is always the system data directory, e.g.
     * "/data/cn.priladex.avd_meeting/". "/sdcard/" is returned only when that folder cannot be
     * created.
     */
    public static String getTee3Dir() {
        String logPath = "";

        if (logPath.isEmpty()) {
            logPath = Environment.getDataDirectory().getPath();
        }
        String dir = logPath + "/cn.priladex.avd_meeting/";
        if (isFolderExists(dir)) {
            return dir;
        }

        return "/sdcard/";
    }

    /**
     * Same pattern on external storage, with "/sdcard/logs/" as the fallback when mkdirs fails.
     */
    public static String getTee3LogDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.priladex.avd_meeting" + File.separator + "logs/";
        if (isFolderExists(dir)) {
            return dir;
        }

        return "/sdcard/logs/";
    }

    public static String getTee3DownloadDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.priladex.avd_meeting" + File.separator + "download/";
        if (isFolderExists(dir)) {
            return dir;
        }

        return "/sdcard/download/";
    }

    /**
     * Returns true when the path already exists, even as a regular file, or when mkdirs creates it
     * with all missing parents.
     */
    static boolean isFolderExists(String strFolder)
    {
        File file = new File(strFolder);

        if (!file.exists())
        {
            if (file.mkdirs())
            {
                return true;
            } else
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onInitResult(int ret) {
        Log.i(TAG, "onInitResult result:" + ret);
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }
        if (ret == 0) {
            String audioEchoCancel = N2MSetting.getInstance().getEchoCancel();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_Enable, audioEchoCancel);
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_DAEcho_Enable, audioEchoCancel);

            Boolean audioAutoGain = N2MSetting.getInstance().getAudioAutoGain();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_autoGainControl_Enable, audioAutoGain.booleanValue() ? "true" : "false");
            Boolean highPassFilter = N2MSetting.getInstance().getHighPassFilter();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_highpassFilter_Enable, highPassFilter.booleanValue() ?  "true" : "false");
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_resolution_16balign,
                    N2MSetting.getInstance().getEoVideoResolution16balign());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_renderusecapture, "false");
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_LowLatencyModeDelayEstimate, N2MSetting.getInstance().getEO_AUDIO_AEC_LowLatencyModeDelayEstimate());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_HighLatencyModeDelayEstimate, N2MSetting.getInstance().getEO_AUDIO_AEC_HighLatencyModeDelayEstimate());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_AudioDelayOffset, N2MSetting.getInstance().getEO_AUDIO_AEC_AudioDelayOffset());
            setOptionByRoomParams();
            setJoinInfo();
            // A meeting is joined here only while the stored init flag is false. The TV path goes
            // through STBStartActivity and the phone path through JoinMeetFragment.
            if (!N2MSetting.getInstance().getIsInitAVDEngine()) {
                if (N2MSetting.getInstance().getIsTV()) {
                    STBStartActivity.joinMeeting(N2MApplication.getContextObject(), false);
                } else {
                    JoinMeetFragment.joinMeeting(N2MApplication.getContextObject());
                }
            }
        }

        // Only code 1014 gets a toast; any other failure is just logged above.
        if (ret == 1014)
            SToast.shortToast(context, "初始化引擎失败(" + ret + ")！");

    }
    /**
     * Builds the JSON by string concatenation. For example, model "X", SDK 25, release "7.1.1" on
     * Wi-Fi and not TV gives {"os":"X:25_7.1.1" ,"net":"WIFI","endpoint":"android"}.
     */
    public void setJoinInfo(){
        String net = getNetworkType();
        String os = Build.MODEL + ":" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
        String endpoint = isTV ? "android_tv" : "android";
        String systeminfo = "{\"os\":\"" + os + "\" ,\"net\":\"" + net + "\",\"endpoint\":\"" + endpoint +"\"}";
        AVDEngine.setSystemInfo(systeminfo);
    }
    /**
     * With no active network the result stays "NONE", and so does any active type other than Wi-Fi
     * or mobile. Roaming on LTE, EVDO_0 or CDMA, and any unlisted mobile subtype, give "NO
     * DISPLAY".
     */
    public String getNetworkType() {
        String strNetworkType = "NONE";
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int netType = networkInfo.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                switch(netType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if(telephonyManager.isNetworkRoaming()){
                            strNetworkType = "NO DISPLAY";
                        }else{
                            strNetworkType = "4G";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        if(telephonyManager.isNetworkRoaming()){
                            strNetworkType = "NO DISPLAY";
                        }else{
                            strNetworkType = "3G";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        if(telephonyManager.isNetworkRoaming()){
                            strNetworkType = "NO DISPLAY";
                        }else{
                            strNetworkType = "2G";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        strNetworkType = "2G";
                        break;
                    default:
                        strNetworkType = "NO DISPLAY";
                        break;
                }
            }
        }
        return strNetworkType;
    }
    /**
     * With no stored parameters, the defaults are loaded but only the local hardware codec flags
     * are applied on this call. With parameters present, a forced resolution string is mapped to
     * an index: "640*480" gives 0, "1280*720" gives 1 and "1920*1080" gives 2. An empty or unknown
     * string falls back to 0 without updating Constants.RoomParamsResolution.
     */
    public void setOptionByRoomParams() {
        int resolutionIndex;
        if (roomParams == null) {
            initRoomParams();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, N2MSetting.getInstance().getVideoHwEncode());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());
            Logging.w(TAG, "userLocalParams");
        } else {
            N2MSetting.getInstance().setKEY_ROOM_PSd(roomParams.getRoom_password());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, N2MSetting.getInstance().getVideoHwEncode());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());
            if (roomParams.isForce_used()) {
                Logging.w(TAG, "force use service roomParams, resolution=" + roomParams.getResolution());
                if (StringUtils.isNotEmpty(roomParams.getResolution())) {
                    switch (roomParams.getResolution()) {
                        case "1280*720":
                            resolutionIndex = 1;
                            Constants.RoomParamsResolution = 1;
                            break;
                        case "640*480":
                            resolutionIndex = 0;
                            Constants.RoomParamsResolution = 0;
                            break;
                        case "1920*1080":
                            resolutionIndex = 2;
                            Constants.RoomParamsResolution = 2;
                            break;
                        default:
                            resolutionIndex = 0;
                    }
                }else {
                    resolutionIndex = 0;
                }
                AVDEngine.instance().setOption(
                         AVDEngine.Option.eo_camera_capability_default,
                        N2MSetting.getInstance().getVideoResolutionOption(resolutionIndex,roomParams.getFrame_rate()));

            } else {
                Logging.w(TAG, "do not force use service roomParams, resolution=" + N2MSetting.getInstance().getVideoResolutionOption());
                AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_capability_default,  N2MSetting.getInstance().getVideoResolutionOption());
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority,  N2MSetting.getInstance().getVideoCodePriority());
            }
            // Prefixing with "" turns a null codec into the string "null", which matches no case
            // and leaves earlier settings unchanged. "vp8" also forces hardware encode and decode
            // off, both in the engine and in the saved settings.
            switch("" + roomParams.getVideo_codec()) {
                case "h264":
                    AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, "h264");
                    N2MSetting.getInstance().setVideoCodePriority("h264");
                    break;
                case "vp8":
                    AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, "vp8");
                    AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, "false");
                    AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, "false");
                    N2MSetting.getInstance().setVideoCodePriority("vp8");
                    N2MSetting.getInstance().setVideoHwEncode("false");
                    N2MSetting.getInstance().setVideoHwDecoded("false");
                    break;
            }
        }
    }

    @Override
    public void onUninitResult(int ret) {

    }

    @Override
    public void onGetRoomResult(int result, RoomInfo info) {

    }

    @Override
    public void onScheduleRoomResult(int result, String ROOMID) {

    }

    @Override
    public void onFindRoomsResult(int result, List<RoomInfo> info) {

    }

    @Override
    public void onCancelRoomResult(int result, String ROOMID) {

    }

    @Override
    public void onCallOutgoingDeviceResult(int result, String ROOMID) {

    }
    /**
     * Returns "" when the name is null or empty, and also when the package lookup throws.
     */
    public static String getAppVersionName() {
        String versionName = "";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pinfo.versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static int getAppVersionCode() {
        int versionCode = 0;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                0
            );

            versionCode = pinfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionCode;
    }

    // 获取当前进程名
    public static String getAppProcessName() {
        // Scans the running processes for the one whose pid equals this process's pid. Returns ""
        // if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }


    /**
     * Static, so every instance, including one made by getInstance before onCreate, shares the
     * same parameters.
     */
    private static GetRoomParamsModel.DataBean roomParams;

    public void initRoomParams() {
        // Built-in defaults used when the server has supplied nothing. With force_used true,
        // resolution "1280*720", frame_rate 25 and video_codec "h264", a later
        // setOptionByRoomParams picks resolution index 1 and h264 priority.
        String defaultRoomParams = "{\"is_white_board\":true,\"is_host_audio_on\":true,\"have_miniprogram_liver\":false,\"is_user_white_board_on\":true,\"audio_codec\":\"isac\",\"video_codec\":\"h264\",\"singlescreen_maxuser_gallery\":16,\"is_user_invite_device_on\":false,\"force_use_site_params\":false,\"is_show_text\":false,\"videoquality_thumbnail\":\"low\",\"is_remote_control_on\":false,\"is_host_phone_call_on\":true,\"network_status\":false,\"is_host_video_on\":true,\"packet_loss_ratio\":20,\"only_host_phone_call\":true,\"is_auto_avc_mode\":false,\"is_lock\":false,\"loss_scale\":60,\"is_have_chat\":true,\"is_user_video_on\":true,\"is_speeding\":false,\"sampling_count\":5,\"force_use_client\":false,\"room_password\":\"\",\"is_user_audio_on\":true,\"is_user_have_liver\":false,\"videoquality_center\":\"high\",\"is_host_desktop_share_on\":true,\"min_bandwidth\":1200,\"avc_setting\":\"\",\"is_auto_record\":false,\"is_cloud_record\":true,\"is_control\":false,\"record_kind\":\"1\",\"is_have_inviting\":true,\"is_user_desktop_share_on\":true,\"have_dicom\":false,\"is_miniprogram_on\":false,\"resolution\":\"1280*720\",\"is_have_password\":false,\"signal_level\":3,\"have_liver\":false,\"force_used\":true,\"room_type\":2,\"is_host_white_board_on\":true,\"is_meeting_code_on\":true,\"only_host_invite_device\":true,\"network_data\":{},\"max_bandwidth\":2000,\"sampling_time\":3,\"frame_rate\":25,\"only_host_desktop_share\":false,\"is_user_phone_call_on\":false,\"videoquality_gallery\":\"mid\",\"is_host_have_liver\":true,\"is_host_invite_device_on\":true}";
        roomParams = GsonUtil.parseJsonWithGson(defaultRoomParams, GetRoomParamsModel.DataBean.class);
    }





    /**
     * A non-null argument replaces the stored parameters and applies them. A null argument with
     * parameters already stored returns without reapplying anything. With none stored, the
     * defaults are loaded and applied.
     */
    public void setRoomParams(GetRoomParamsModel.DataBean tmpRoomParams) {
        if (tmpRoomParams != null) {
            roomParams = tmpRoomParams;
        }else {
            if (roomParams != null)
                return;
            initRoomParams();
        }
        setOptionByRoomParams();
    }

    public GetRoomParamsModel.DataBean getRoomParams() {
        // Lazily falls back to the defaults, so the result is never null unless parsing the
        // default JSON yields null.
        if (roomParams == null) {
            initRoomParams();
        }
        return roomParams;
    }

    private boolean isCompanyExpired = false;

    public boolean isCompanyExpired() {
        return isCompanyExpired;
    }

    public void setCompanyExpired(boolean isCompanyExpired) {
        this.isCompanyExpired = isCompanyExpired;
    }

}
