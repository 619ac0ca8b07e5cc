/*
 * Application subclass that prepares the meeting engine and acts as its listener. On start it sets
 * the engine's dump and log files, starts crash reporting, prunes log files older than seven days
 * and reads the maximum music volume. The init methods start AVDEngine with the base URL and room
 * token from N2MSetting, passing this object as listener. onInitResult then applies audio and
 * video options, room parameters and system info, and starts the join from the screen that began
 * the init. The static context and room parameters are shared across calls: context is overwritten
 * by the init methods that take one, and room parameters fall back to embedded defaults when
 * unset.
 */
package cn.velvanex.meeting;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.main.CreateMeetActivity;
import cn.velvanex.meeting.main.InvitedMeetingInfoActivity;
import cn.velvanex.meeting.main.JoinMeetActivity;
import cn.velvanex.meeting.main.JoinMeetFragment;
import cn.velvanex.meeting.main.JoinOrCreateMeetingUtil;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.start.STBStartActivity;
import cn.velvanex.meeting.util.CommentUtils;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.GsonUtil;
import cn.velvanex.meeting.util.LoadingDialogUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.view.SToast;
import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.RoomInfo;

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
     * Starts as the application context in onCreate, but initAVDEngine(Context) and
     * reInitAVDEngine replace it with the caller's context, so later getContext, getContextObject
     * and the instanceof checks in onInitResult see that caller.
     */
    private static Context context;
    private static N2MApplication n2MApplication;
    /**
     * Set in volumeInit when Build.BRAND, trimmed, equals the brand string tested there; otherwise
     * stays false for the process.
     */
    private static boolean isXiaomiTV;
    /**
     * Highest index of the music stream volume, read once in volumeInit.
     */
    private static int maxValuem;
    /**
     * Filled by GetFiles during onCreate with every file found under the log directory, then used
     * for age-based deletion; nothing clears it.
     */
    private ArrayList<File> listLogFile = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; null until setRoomParams, getRoomParams or
     * setOptionByRoomParams fill it.
     */
    private static GetRoomParamsModel.DataBean roomParams;

    /**
     * Returns the instance stored by onCreate; if asked before onCreate ran, it builds and keeps a
     * new object that has not been through onCreate.
     */
    public static N2MApplication getInstance() {
        if (n2MApplication == null)
            n2MApplication = new N2MApplication();
        return n2MApplication;
    }

    public void onCreate() {
        super.onCreate();
        n2MApplication = this;
        context = getApplicationContext();

        CommentUtils.getComment(context);

        // Runs before crash reporting and log pruning, so the engine gets its log and dump file
        // paths at process start.
        setLogParams();

        CrashReport.initCrashReport(context);

        // 清理文件夹,删除大于7天的日志
        // 判断log文件夹是否存在,并且返回日志列表
        this.isExist(getTee3LogDir());
        // 如果大于7天,删除日志文件
        if (listLogFile != null && listLogFile.size() > 0) {
            Date endTime = new Date();
            for (int i = 0; i < listLogFile.size(); i++) {
                File file = listLogFile.get(i);
                // A null entry ends the scan, leaving any later entries in the list unchecked.
                if (file == null)
                    break;
                Date beginTime = new Date(file.lastModified());
                try {
                    // Calendar-day gap from last modification to now; only files more than seven
                    // days old are deleted, so a file from exactly seven days ago stays.
                    int deutDate = daysBetween(beginTime, endTime);
                    if (deutDate > 7) {
                        file.delete();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        volumeInit();
    }

    public static Context getContext() {
        return context;
    }

    private boolean isTV = false;

    public void setIsTV(boolean isTV) {
        this.isTV = isTV;
    }

    public boolean isTV() {
        return isTV;
    }

    private void volumeInit() {
        // Uses the brand reported by the system rather than the model, and trims it before the
        // exact, case-sensitive comparison.
        String manufacturer = Build.BRAND.trim();
        if (manufacturer.equals("Xiaomi"))
            isXiaomiTV = true;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxValuem = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean isXiaomiTV() {
        return isXiaomiTV;
    }

    public static int getMaxValuem() {
        return maxValuem;
    }

    /**
     * 判断该路径下日志是否存在
     */
    public void isExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            // With isIterative true, every file in every non-hidden subdirectory is gathered.
            GetFiles(path, true);
        } else {
            // Creates only the last path level; the parent must already exist for this to succeed.
            file.mkdir();
            GetFiles(path, true);
        }
    }

    /**
     * 收集该路径下的日志文件
     */
    public void GetFiles(String Path, boolean isIterative) { // 搜索目录，是否继续查找（false 时找到首个文件即停止）
        // listFiles gives null for a missing or unreadable path, which the next check treats the
        // same as an empty folder.
        File[] allFiles = new File(Path).listFiles();
        if (allFiles == null || allFiles.length <= 0)
            return;
        for (int i = 0; i < allFiles.length; i++) {
            File f = allFiles[i];
            if (f.isFile()) {
                // With isIterative false, the loop stops at the first file of a directory, but
                // subdirectories met before that file have already been searched.
                listLogFile.add(f);
                if (!isIterative)
                    break;
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1)
                GetFiles(f.getPath(), isIterative);
        }
    }

    /**
     * 两个日期相减得到的天数
     */
    public static int daysBetween(Date date1, Date date2) throws ParseException {
        // Formatting and parsing with a date-only pattern drops the time of day in the default
        // time zone, so both dates become local midnights.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date1 = sdf.parse(sdf.format(date1));
        date2 = sdf.parse(sdf.format(date2));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        // Whole days by integer division of the millisecond gap; a file modified late nine days
        // ago and the current time both truncate to midnight, giving 9 regardless of the hour.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * 设置日志路径、等级等信息
     */
    public void setLogParams() {
        // 设置dump路径
        String dumpPath = getTee3Dir();
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = df.format(new Date());
        // Each launch gets a new file named avd_meeting, then the launch time in yyyyMMdd_HHmmss,
        // then .dump, so older dumps are not overwritten.
        dumpPath += "avd_meeting" + strDate + ".dump";
        AVDEngine.instance().setDumpFile(dumpPath);

        // 设置log路径
        String logPath = getTee3LogDir();
        DateFormat ddf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String logDate = ddf.format(new Date());
        logPath += "avd_meeting" + logDate + ".log";
        // Level 0, 1 or 2 appends verbose, info or warning; for example level 1 yields "debug
        // stats append info". Any other level leaves the flags without a level word.
        int level = N2MSetting.getInstance().getLogLevel();
        Log.i(TAG, "setLogParams: level=" + level);
        String logFlags;
        logFlags = "debug stats append ";
        if (0 == level)
            logFlags = logFlags + "verbose";
        if (1 == level)
            logFlags = logFlags + "info";
        if (2 == level)
            logFlags = logFlags + "warning";
        AVDEngine.instance().setLogParams(logFlags, logPath);
    }

    /**
     * 获取全局context上下文
     */
    public static Context getContextObject() {
        return context;
    }

    public void initAVDEngine(Context context) {
        // Writes the static field through the instance, so every static getter afterwards returns
        // this caller's context until the next replacement.
        this.context = context;
        // The token time is stored before init, so it marks when this init attempt began and not
        // when it succeeded.
        N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
        // A zero return only means the request was accepted; the real outcome arrives later
        // through onInitResult on this listener.
        int ret = AVDEngine.instance().init(getApplicationContext(), this, N2MSetting.getInstance().getBaseUrl(), N2MSetting.getInstance().getKeyRoomToken());
        if (ret != 0) {
            Log.e(TAG, "onCreateWhiteboard, init AVDEngine failed. ret=" + ret);
        }
    }

    public void initAVDEngine() {
        N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
        // Uses whatever context the static field currently holds, which may be an activity set by
        // an earlier call rather than the application context.
        int ret = AVDEngine.instance().init(context, this, N2MSetting.getInstance().getBaseUrl(), N2MSetting.getInstance().getKeyRoomToken());
        if (ret != 0) {
            Log.e(TAG, "onCreateWhiteboard, init AVDEngine failed. ret=" + ret);
        }
    }

    public void reInitAVDEngine(Context context) {
        this.context = context;
        Log.i(getClass().getName(), "reInitAVDEngine");
        N2MSetting.getInstance().setLastGetTokenTime(System.currentTimeMillis());
        // The engine is uninitialized first so init starts from a fresh state; the return value of
        // init is not checked here, and failures show up only through onInitResult.
        AVDEngine.instance().uninit();
        int ret = AVDEngine.instance().init(getApplicationContext(), this, N2MSetting.getInstance().getBaseUrl(), N2MSetting.getInstance().getKeyRoomToken());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        AVDEngine.instance().uninit();
        Log.i(TAG, "onTerminate, after uninit AVDEngine ");
    }

    /**
     * 获取目录
     *
     * @return 目录
     */
    public static String getTee3Dir() {
        // Folder under the system data directory; if it cannot be made, dumps go to the fixed
        // /sdcard/ path instead.
        String dir = Environment.getDataDirectory().getPath() + "/cn.priladex.avd_meeting/";
        if (isFolderExists(dir))
            return dir;
        return "/sdcard/";
    }

    /**
     * 日志路径日志路径/sdcard/cn.priladex.avd_meeting/logs/
     *
     * @return 路径
     */
    public static String getTee3LogDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.priladex.avd_meeting" + File.separator + "logs/";
        if (isFolderExists(dir))
            return dir;
        // Fallback when the log folder under external storage is missing and cannot be created.
        return "/sdcard/logs/";
    }

    /**
     * 下载路径
     *
     * @return 路径/sdcard/cn.priladex.avd_meeting/download/
     */
    public static String getTee3DownloadDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.priladex.avd_meeting" + File.separator + "download/";
        if (isFolderExists(dir))
            return dir;
        return "/sdcard/download/";
    }

    /**
     * 判断文件夹是否存在
     *
     * @param strFolder 要判读的路径
     * @return 结果
     */
    static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        // A missing folder is created with all missing parents; the result is true when the folder
        // already exists or creation succeeded.
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else
                return false;
        }
        return true;
    }

    @Override
    public void onInitResult(int result) {
        Log.i(TAG, "onInitResult result:" + result);
        // The waiting dialog is closed for every result, success or failure.
        if (LoadingDialogUtil.isShowWaitDialog()) {
            LoadingDialogUtil.dismissDialog();
        }

        if (result == 0) {
            String eo_echo_cancel = N2MSetting.getInstance().getEchoCancel();
            // The same echo cancel setting string drives both the main echo cancellation option
            // and the DA echo option.
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_Enable, eo_echo_cancel);
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_DAEcho_Enable, eo_echo_cancel);
            AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_mode_frontback, "true");
            boolean audio_auto_gain = N2MSetting.getInstance().getAudioAutoGain();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_autoGainControl_Enable, audio_auto_gain ? "true" : "false");
            boolean audio_high_pass_filter = N2MSetting.getInstance().getHighPassFilter();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_highpassFilter_Enable, audio_high_pass_filter ? "true" : "false");
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_resolution_16balign, N2MSetting.getInstance().getEoVideoResolution16balign());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_renderusecapture, "false");
            //设置SDK AEC的一些参数
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_LowLatencyModeDelayEstimate, N2MSetting.getInstance().getEO_AUDIO_AEC_LowLatencyModeDelayEstimate());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_HighLatencyModeDelayEstimate, N2MSetting.getInstance().getEO_AUDIO_AEC_HighLatencyModeDelayEstimate());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_AudioDelayOffset, N2MSetting.getInstance().getEO_AUDIO_AEC_AudioDelayOffset());

            // Room parameters run after the general options, so their camera, codec and hardware
            // codec values override what was set above.
            setOptionByRoomParams();
            setJoinInfo();
            // Engine options and system info are set before the join starts. The join happens only
            // while the setting flag is false; the TV setting, else the screen that started the
            // engine, picks the entry point.
            if (!N2MSetting.getInstance().getIsInitAVDEngine()) {
                if (N2MSetting.getInstance().getIsTV())
                    STBStartActivity.joinMeeting(getContextObject(), false);
                else if (context instanceof CreateMeetActivity)
                    ((CreateMeetActivity) context).joinMeeting();
                else if (context instanceof InvitedMeetingInfoActivity)
                    JoinOrCreateMeetingUtil.joinRoom(context, ((InvitedMeetingInfoActivity) context).roomId, "");
                else if (context instanceof JoinMeetActivity)
                    JoinMeetFragment.joinMeeting(getContextObject());
            }
        }
        // Only this code shows a toast; other nonzero results are logged and leave the user with
        // the dialog closed.
        if (result == 1014) {
            SToast.shortToast(context, "初始化引擎失败(" + result + ")！");
        }
    }

    /**
     * Only the init result is handled; the remaining engine callbacks are accepted and ignored.
     */
    @Override
    public void onUninitResult(int result) {

    }

    @Override
    public void onGetRoomResult(int result, RoomInfo room) {

    }

    @Override
    public void onFindRoomsResult(int result, List<RoomInfo> rooms) {

    }

    @Override
    public void onScheduleRoomResult(int result, String body) {

    }

    @Override
    public void onCallOutgoingDeviceResult(int result, String body) {

    }

    @Override
    public void onCancelRoomResult(int result, String body) {

    }

    public void setJoinInfo() {
        String networkType = getNetworkType();
        String osStr = android.os.Build.MODEL + ":" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
        // Builds the JSON by concatenation, for example {"os":"X1:28_9"
        // ,"net":"WIFI","endpoint":"android"} for model X1 on SDK 28, release 9. The endpoint
        // follows this object's isTV field, not N2MSetting's TV flag.
        AVDEngine.setSystemInfo("{\"os\":\"" + osStr + "\" ,\"net\":\"" + networkType + "\",\"endpoint\":\"" + (isTV ? "android_tv" : "android") + "\"}");
    }

    // 查询当前手机网络类型
    public String getNetworkType() {
        String netType = "NONE";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is "NONE"; a connected type that is neither Wi-Fi nor
        // mobile also keeps "NONE".
        if (info == null)
            return netType;
        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = info.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE counts as 4G only when not roaming; unlisted mobile subtypes fall through to "NO
            // DISPLAY".
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !telephonyManager.isNetworkRoaming()) {
                netType = "4G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !telephonyManager.isNetworkRoaming()) {
                netType = "3G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !telephonyManager.isNetworkRoaming()) {
                netType = "2G";
            } else {
                netType = "NO DISPLAY";
            }
        }
        return netType;
    }

    public void setOptionByRoomParams() {
        // With no parameters yet, defaults are loaded but only the hardware codec options are
        // applied on this call; the defaults' resolution and codec take effect on the next call,
        // when roomParams is no longer null.
        if (roomParams == null) {
            initRoomParams();
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, N2MSetting.getInstance().getVideoHwEncode());
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());
            Logging.w(TAG, "userLocalParams");
            return;
        }
        // The room password from the parameters is saved into N2MSetting before any option is
        // applied.
        N2MSetting.getInstance().setKEY_ROOM_PSd(roomParams.getRoom_password());
        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, N2MSetting.getInstance().getVideoHwEncode());
        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, N2MSetting.getInstance().getVideoHwDecoded());

        if (roomParams.isForce_used()) {
            int resolution = 0;
            Logging.w(TAG, "force use service roomParams, resolution=" + roomParams.getResolution());
            if (StringUtils.isNotEmpty(roomParams.getResolution())) {
                // Maps "640*480", "1280*720" and "1920*1080" to 0, 1 and 2 and records the choice
                // in Constants; any other string keeps resolution 0 and leaves Constants
                // unchanged.
                switch (roomParams.getResolution()) {
                    case "640*480":
                        resolution = 0;
                        Constants.RoomParamsResolution = 0;
                        break;
                    case "1280*720":
                        resolution = 1;
                        Constants.RoomParamsResolution = 1;
                        break;
                    case "1920*1080":
                        resolution = 2;
                        Constants.RoomParamsResolution = 2;
                }
            }

            // The mapped resolution index and the server frame rate together choose the camera
            // capability, for example 1 and 25 for the defaults.
            AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_capability_default, N2MSetting.getInstance().getVideoResolutionOption(resolution, roomParams.getFrame_rate()));
        } else {
            Logging.w(TAG, "do not force use service roomParams, resolution=" + N2MSetting.getInstance().getVideoResolutionOption());
            // Without forced parameters, the locally saved resolution and codec priority are used.
            AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_capability_default, N2MSetting.getInstance().getVideoResolutionOption());
            //设置本地保存的视频编码优先级
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, N2MSetting.getInstance().getVideoCodePriority());
        }

        // Prefixing with an empty string turns a null codec into "null", which matches neither
        // case and leaves the codec options unchanged.
        switch ("" + roomParams.getVideo_codec()) {
            case "vp8":
                //vp8 时关闭硬件编解码
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, "vp8");
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, "false");
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, "false");
                // The vp8 choice and disabled hardware codecs are also saved to N2MSetting, so
                // they persist into later sessions.
                N2MSetting.getInstance().setVideoCodePriority("vp8");
                N2MSetting.getInstance().setVideoHwEncode("false");
                N2MSetting.getInstance().setVideoHwDecoded("false");
                break;
            case "h264":
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, "h264");
                N2MSetting.getInstance().setVideoCodePriority("h264");
                break;
        }
    }

    /**
     * 获取app软件版本号
     */
    public static String getAppVersionName() {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty version name is returned as an empty string, as is any failure to
            // read package info.
            if (verName != null && verName.length() > 0) {
                return verName;
            }
            return "";
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return verName;
    }

    /**
     * 获取app软件Code
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            // Returns 0 if package info cannot be read.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * 获取app进程名称，用于判断多进程
     */
    public static String getAppProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        // Compares each running process with this process id; if none matches, the empty name is
        // returned.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return processName;
    }

    public void initRoomParams() {
        String defaultRoomParams = "{\"is_white_board\":true,\"is_host_audio_on\":true,\"have_miniprogram_liver\":false,\"is_user_white_board_on\":true,\"audio_codec\":\"isac\",\"video_codec\":\"h264\",\"singlescreen_maxuser_gallery\":16,\"is_user_invite_device_on\":false,\"force_use_site_params\":false,\"is_show_text\":false,\"videoquality_thumbnail\":\"low\",\"is_remote_control_on\":false,\"is_host_phone_call_on\":true,\"network_status\":false,\"is_host_video_on\":true,\"packet_loss_ratio\":20,\"only_host_phone_call\":true,\"is_auto_avc_mode\":false,\"is_lock\":false,\"loss_scale\":60,\"is_have_chat\":true,\"is_user_video_on\":true,\"is_speeding\":false,\"sampling_count\":5,\"force_use_client\":false,\"room_password\":\"\",\"is_user_audio_on\":true,\"is_user_have_liver\":false,\"videoquality_center\":\"high\",\"is_host_desktop_share_on\":true,\"min_bandwidth\":1200,\"avc_setting\":\"\",\"is_auto_record\":false,\"is_cloud_record\":true,\"is_control\":false,\"record_kind\":\"1\",\"is_have_inviting\":true,\"is_user_desktop_share_on\":true,\"have_dicom\":false,\"is_miniprogram_on\":false,\"resolution\":\"1280*720\",\"is_have_password\":false,\"signal_level\":3,\"have_liver\":false,\"force_used\":true,\"room_type\":2,\"is_host_white_board_on\":true,\"is_meeting_code_on\":true,\"only_host_invite_device\":true,\"network_data\":{},\"max_bandwidth\":2000,\"sampling_time\":3,\"frame_rate\":25,\"only_host_desktop_share\":false,\"is_user_phone_call_on\":false,\"videoquality_gallery\":\"mid\",\"is_host_have_liver\":true,\"is_host_invite_device_on\":true}";
        //房间默认设置
        roomParams = GsonUtil.parseJsonWithGson(defaultRoomParams, GetRoomParamsModel.DataBean.class);
    }

    public void setRoomParams(GetRoomParamsModel.DataBean dataBean) {
        // A non-null bean always replaces the current parameters; null keeps existing ones and
        // loads defaults only when none exist.
        if (dataBean != null)
            this.roomParams = dataBean;
        else {
            if (this.roomParams != null)
                return;
            initRoomParams();
        }
        // By this point roomParams is non-null, so the full option path runs, not the
        // defaults-only early return.
        setOptionByRoomParams();
    }

    public GetRoomParamsModel.DataBean getRoomParams() {
        // Loads the defaults lazily so callers never receive null.
        if (roomParams == null)
            initRoomParams();
        return roomParams;
    }

    /**
     * 公司授权是否过期
     */
    private boolean isCompanyExpired = false;

    public boolean isCompanyExpired() {
        return isCompanyExpired;
    }

    public void setCompanyExpired(boolean isCompanyExpired) {
        this.isCompanyExpired = isCompanyExpired;
    }
}
