/*
 * Keeps the meeting client's settings and session values in one place. Almost every accessor reads
 * or writes one SharedPreferences key through SharePreferenceDataUtil, using the context from
 * N2MApplication.getContextObject(), and each getter supplies its own default when the key is
 * absent. Three groups do more than that: the video helpers turn a stored resolution code and the
 * room frame rate into a capture option string and bitrate bounds; the room ID helpers keep an
 * ordered list in a separate "ingoreList" preferences file; and the camera and speaker-mode fields
 * live only in memory on the shared instance. setLoginReturnModel copies a login response into the
 * stored session keys.
 */
package cn.velvanex.meeting.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.SharePreferenceDataUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.priladex.avd.MVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach the settings through getInstance(), so the in-memory fields near the end are
 * shared by every caller in the process.
 */
public class N2MSetting {

    /**
     * Stays null until the first getInstance() call. After that, every call returns the same
     * object.
     */
    private static N2MSetting instance = null;

    /**
     * Creates the instance on first use and returns the cached one afterwards. Persisted values do
     * not depend on which instance is used, because they live in preferences; the camera and
     * speaker-mode fields do.
     */
    public static N2MSetting getInstance() {
        if (instance == null) {
            instance = new N2MSetting();
        }
        return instance;
    }

    /**
     * These strings are the actual preference key names. Renaming one makes the matching getter
     * stop seeing values saved under the old name and fall back to its default.
     */
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_ROOM_TOKEN = "room_token";
    private static final String KEY_ROOM_SERVER = "room_server";
    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_ROOM_PSD = "room_password";
    private static final String KEY_ROOM_PSd_MD5 = "room_password_md5";

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_NAME = "device_name";

    private static final String USER_EMAIL = "user_email";
    private static final String USER_PSD = "user_psd";
    private static final String SET_OPEN_MIC = "set_open_mic";
    private static final String SET_OPEN_CAMERA = "set_open_camera";
    private static final String SET_SHOW_TIME = "set_show_time";
    private static final String SET_ECHO_CANCEL = "set_echo_cancel";
    private static final String SET_SHOW_CPU_MONITOR = "set_show_CpuMonitor";
    private static final String EO_AUDIO_AEC = "eo_audio_aec";
    private static final String EO_AUDIO_AEC_DAE = "eo_audio_aec_DAE";
    private static final String EO_AUDIO_AGC = "eo_audio_agc";
    private static final String EO_VIDEO_RESOLUTION_16BALIGN = "eo_video_resolution_16balign";
    private static final String EO_AUDIO_AEC_LowLatencyModeDelayEstimate = "eo_audio_aec_LowLatencyModeDelayEstimate";
    private static final String EO_AUDIO_AEC_HighLatencyModeDelayEstimate = "eo_audio_aec_HighLatencyModeDelayEstimate";
    private static final String EO_AUDIO_AEC_AudioDelayOffset = "eo_audio_aec_AudioDelayOffset";
    private static final String IS_TV = "is_TV";

    private static final String last_version = "last_version";
    private static final String is_skip_version = "is_skip_version";

    private static final String LAST_HOST = "LAST_HOST";
    private static final String LAST_GET_TOKEN_TIME = "LAST_GET_TOKEN_TIME";
    private static final String VIDEO_CODE_PRIORITY = "VIDEO_CODE_PRIORITY";
    private static final String VIDEO_HW_ENCODE = "VIDEO_HW_ENCODE";
    private static final String VIDEO_HW_DECODED = "VIDEO_HW_DECODED";

    private static final String SHOW_SMALL_VIEW = "SHOW_SMALL_VIEW";
    private static final String LAST_FOCUS_VIDEO_USER_ID = "LAST_FOCUS_VIDEO_USER_ID";
    private static final String LAST_FORBIDDEN_CAMERA_All = "LAST_FORBIDDEN_CAMERA_All";
    private static final String LAST_MUTE_AUDIO_All = "LAST_MUTE_AUDIO_All";

    private static final String MSG_COUNT = "MSG_COUNT";
    private static final String PAGER_POSITION = "PAGER_POSITION";

    private static final String IS_HOST_CONTROL = "IS_HOST_CONTROL";
    private static final String IS_ROOM_LOCK = "IS_ROOM_LOCK";
    private static final String IS_ROOM_PSD = "IS_ROOM_PSD";
    private static final String LOG_LEVEL = "log_level";
    private static final String INVITED_MEETING_IS_MINE = "INVITED_MEETING_IS_MINE";

    /**
     * Stores whether the meeting the user was invited to belongs to them, and logs the value under
     * the tag "sfcs".
     */
    public void setInvitedMeetingIsMine(boolean isMine) {
        Log.i("sfcs","setInvitedMeetingIsMine:" + isMine);
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), INVITED_MEETING_IS_MINE, isMine);
    }
    /**
     * Returns false when nothing has been stored yet, and logs every read under the same tag as
     * the setter.
     */
    public boolean getInvitedMeetingIsMine() {
        boolean isMine = SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), INVITED_MEETING_IS_MINE, false);
        Log.i("sfcs","getInvitedMeetingIsMine:" + isMine);

        return isMine;
    }
    private static final String SHOW_MSG = "show_message";
    /**
     * Toggles showing messages. The getter below treats an unset key as true, so messages show
     * until this is called with false.
     */
    public void setShowMsg(boolean is) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SHOW_MSG, is);
    }

    public boolean isShowMsg() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SHOW_MSG, true);
    }
    private static final String PHONE_MEET_BASE_PAGE_NUM = "phoneMeetBasepageNum";
    /**
     * Stores the phone meeting base page number. The getter returns 2 when it has never been set.
     */
    public void setBasepageNum(int num) {
        SharePreferenceDataUtil.setSharedIntData(N2MApplication.getContextObject(), PHONE_MEET_BASE_PAGE_NUM, num);
    }

    public int getBasepageNum() {
        return SharePreferenceDataUtil.getSharedIntData(N2MApplication.getContextObject(), PHONE_MEET_BASE_PAGE_NUM, 2);
    }

    public void setHostControl(boolean is) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_HOST_CONTROL, is);
    }

    /**
     * Uses the two-argument read, so the value for a missing key comes from
     * SharePreferenceDataUtil rather than from this class. The same holds for every getter here
     * that passes no default.
     */
    public boolean getHostControl() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_HOST_CONTROL);
    }

    public void setIsRoomLock(boolean is) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_ROOM_LOCK, is);
    }

    public boolean IsRoomLock() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_ROOM_LOCK);
    }

    public void setIsRoomPsd(boolean is) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_ROOM_PSD, is);
    }

    public boolean IsRoomPsd() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_ROOM_PSD);
    }

    public void setShowSmallView(boolean showSmallView) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SHOW_SMALL_VIEW, showSmallView);
    }

    public boolean getShowSmallView() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SHOW_SMALL_VIEW, true);
    }

    /**
     * Turns the boolean into the text "true" or "false" because the key holds a string. The getter
     * hands that string back unchanged.
     */
    public void setEoVideoResolution16balign(boolean is) {
        String value = "false";
        if(is){
            value = "true";
        }
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_VIDEO_RESOLUTION_16BALIGN, value);
    }

    /**
     * Returns the string form, with "true" when the key is missing. Callers that need a boolean
     * must parse it.
     */
    public String getEoVideoResolution16balign() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_VIDEO_RESOLUTION_16BALIGN, "true");
    }

    /**
     * Stores the pager position as an int. The getter passes no default of its own.
     */
    public void setPagerPosition(int pagerPosition) {
        SharePreferenceDataUtil.setSharedIntData(N2MApplication.getContextObject(), PAGER_POSITION, pagerPosition);
    }

    public int getPagerPosition() {
        return SharePreferenceDataUtil.getSharedIntData(N2MApplication.getContextObject(), PAGER_POSITION);
    }

    /**
     * Stores a message count as an int. This class never increments it; the caller passes the full
     * new value.
     */
    public void setMsgCount(int msgCount) {
        SharePreferenceDataUtil.setSharedIntData(N2MApplication.getContextObject(), MSG_COUNT, msgCount);
    }

    public int getMsgCount() {
        return SharePreferenceDataUtil.getSharedIntData(N2MApplication.getContextObject(), MSG_COUNT);
    }

    /**
     * Records whether the AVD engine has been initialised. The key constant is declared further
     * down, which is fine because it is a static final field of the same class.
     */
    public void setIsInitAVDEngine(boolean isInitAVDEngine) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_INITAVD_Engine, isInitAVDEngine);
    }

    public boolean getIsInitAVDEngine() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_INITAVD_Engine);
    }

    private static final String IS_INITAVD_Engine = "IS_INITAVD_Engine";

    /**
     * Remembers the last mute-all-audio state so it can be read back after leaving the screen or
     * restarting.
     */
    public void setLastMuteAudioAll(boolean lastMuteAudioAll) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), LAST_MUTE_AUDIO_All, lastMuteAudioAll);
    }

    public boolean getLastMuteAudioAll() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), LAST_MUTE_AUDIO_All);
    }

    public void setLastForbiddenCameraAll(boolean lastForbiddenCameraAll) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), LAST_FORBIDDEN_CAMERA_All, lastForbiddenCameraAll);
    }

    public boolean getLastForbiddenCameraAll() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), LAST_FORBIDDEN_CAMERA_All);
    }

    /**
     * Stores the user ID of the video that last had focus, as a plain string.
     */
    public void setLastFocusVideoUserId(String userId) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), LAST_FOCUS_VIDEO_USER_ID, userId);
    }

    public String getLastFocusVideoUserId() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), LAST_FOCUS_VIDEO_USER_ID);
    }

    /**
     * Sets the room server address. The getter falls back to Constants.BASE_URL while nothing is
     * stored.
     */
    public void setKeyRoomServer(String roomServer) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_SERVER, roomServer);
    }

    public String getKeyRoomServer() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_SERVER, Constants.BASE_URL);
    }

    /**
     * Stores the room token. setLoginReturnModel also writes it from a login response.
     */
    public void setKeyRoomToken(String roomToken) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_TOKEN, roomToken);
    }

    public String getKeyRoomToken() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_TOKEN);
    }

    public void setKeyRoomId(String roomID) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_ID, roomID);
    }

    public String getKeyRoomId() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_ID);
    }

    /**
     * Stores the session ID. setLoginReturnModel fills it from the login response.
     */
    public void setKeySessionId(String sessionId) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_SESSION_ID, sessionId);
    }

    public String getKeySessionId() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_SESSION_ID);
    }

    /**
     * Stores the room password as given. The MD5 variant below uses its own key and is never
     * derived from this value here.
     */
    public void setKEY_ROOM_PSd(String room_psd) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_PSD, room_psd);
    }

    public String getKEY_ROOM_PSd() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_PSD);
    }

    /**
     * Stores whatever string the caller passes under the MD5 key. No hashing happens in this
     * method.
     */
    public void setKEY_ROOM_PSd_MD5(String room_psd) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_PSd_MD5, room_psd);
    }

    public String getKEY_ROOM_PSd_MD5() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_ROOM_PSd_MD5);
    }

    public void setKeyUserName(String displayName) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_USER_NAME, displayName);
    }

    /**
     * Returns the stored display name. When that is empty, it falls back to the device brand from
     * StringUtils, so callers get a name even before login.
     */
    public String getKeyUserName() {
        String value = SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_USER_NAME);
        // The fallback is only returned, never saved. A later setKeyUserName still takes effect,
        // and the brand is looked up again on each read while the name stays empty.
        if(StringUtils.isEmpty(value)){
            value = StringUtils.getDeviceBrand();
        }
        return value;
    }

    public void setKeyUserId(String id) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_USER_ID, id);
    }

    public String getKeyUserId() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_USER_ID);
    }

    public void setKeyDeviceName(String deviceName) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_DEVICE_NAME, deviceName);
    }

    public String getKeyDeviceName() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_DEVICE_NAME);
    }

    /**
     * Stores the device ID string under its own key. It is separate from the user ID.
     */
    public void setKeyDeviceId(String ID) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), KEY_DEVICE_ID, ID);
    }

    public String getKeyDeviceId() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), KEY_DEVICE_ID);
    }

    public void setUserEmail(String email) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), USER_EMAIL, email);
    }

    public String getUserEmail() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), USER_EMAIL);
    }

    /**
     * Stores the account password string under its own key, exactly as passed.
     */
    public void setUserPsd(String psd) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), USER_PSD, psd);
    }

    public String getUserPsd() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), USER_PSD);
    }

    /**
     * Stores whether the microphone should be opened. The getter treats an unset key as false.
     */
    public void setOpenMic(boolean openMic) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SET_OPEN_MIC, openMic);
    }

    public boolean getOpenMic() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SET_OPEN_MIC, false);
    }

    /**
     * The camera flag follows the same rule as the mic flag: it reads as false until explicitly
     * set.
     */
    public void setOpenCamera(boolean openCamera) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SET_OPEN_CAMERA, openCamera);
    }

    public boolean getOpenCamera() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SET_OPEN_CAMERA, false);
    }


    public void setShowTime(boolean showTime) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SET_SHOW_TIME, showTime);
    }

    /**
     * Shows the time by default. Only an explicit false hides it.
     */
    public boolean getShowTime() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SET_SHOW_TIME, true);
    }

    /**
     * Echo cancellation is stored as a string rather than a boolean, with "true" as the default on
     * read.
     */
    public void setEchoCancel(String echoCancel) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), SET_ECHO_CANCEL, echoCancel);
    }

    public String getEchoCancel() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), SET_ECHO_CANCEL, "true");
    }


    public void setShowCpuMonitor(boolean showCpuMonitor) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SET_SHOW_CPU_MONITOR, showCpuMonitor);
    }

    public boolean getShowCpuMonitor() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SET_SHOW_CPU_MONITOR, false);
    }

    /**
     * The AEC, AGC and AEC-DAE switches are string-valued. AEC and AGC default to "true"; the DAE
     * getter passes no default.
     */
    public void setEoAudioAec(String echoCancel) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC, echoCancel);
    }

    public String getEoAudioAec() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC, "true");
    }

    public void setEoAudioAecDae(String echoCancel) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_DAE, echoCancel);
    }

    public String getEoAudioAecDae() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_DAE);
    }

    public void setEoAudioAgc(String value) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AGC, value);
    }

    public String getEoAudioAgc() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AGC, "true");
    }

    /**
     * The latency delay estimates and the delay offset are kept as strings. Their getters default
     * to "80", "160" and "0" respectively, and this class does no numeric parsing.
     */
    public void setEO_AUDIO_AEC_LowLatencyModeDelayEstimate(String vaule) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_LowLatencyModeDelayEstimate, vaule);
    }

    public String getEO_AUDIO_AEC_LowLatencyModeDelayEstimate() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_LowLatencyModeDelayEstimate, "80");
    }


    public void setEO_AUDIO_AEC_HighLatencyModeDelayEstimate(String vaule) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_HighLatencyModeDelayEstimate, vaule);
    }

    public String getEO_AUDIO_AEC_HighLatencyModeDelayEstimate() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_HighLatencyModeDelayEstimate, "160");
    }

    public void setEO_AUDIO_AEC_AudioDelayOffset(String vaule) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_AudioDelayOffset, vaule);
    }

    public String getEO_AUDIO_AEC_AudioDelayOffset() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), EO_AUDIO_AEC_AudioDelayOffset, "0");
    }


    /**
     * Stores whether the device is treated as a TV, with no default supplied on read.
     */
    public void setIsTV(boolean isTV) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_TV, isTV);
    }

    public boolean getIsTV() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_TV);
    }

    /**
     * Holds the resolution code read by getVideoResolutionOption() and the bitrate helpers. Those
     * helpers recognise only 1 and 2 and treat every other value as the lowest tier.
     */
    private static final String VIDEO_RESOLUTION = "videoResolution";

    /**
     * Writing a new code here changes what the no-argument option builder and both bitrate getters
     * return on their next call.
     */
    public void setVideoResolution(int value) {
        SharePreferenceDataUtil.setSharedIntData(N2MApplication.getContextObject(), VIDEO_RESOLUTION, value);
    }

    public int getVideoResolution() {
        return SharePreferenceDataUtil.getSharedIntData(N2MApplication.getContextObject(), VIDEO_RESOLUTION);
    }

    /**
     * Stores the log level as an int. The getter returns 1 when it is unset.
     */
    public void setLogLevel(int level) {
        SharePreferenceDataUtil.setSharedIntData(N2MApplication.getContextObject(), LOG_LEVEL, level);
    }

    public int getLogLevel() {
        return SharePreferenceDataUtil.getSharedIntData(N2MApplication.getContextObject(), LOG_LEVEL, 1);
    }

    public void setLastVersion(String lastVersion) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), last_version, lastVersion);
    }

    public String getLastVersion() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), last_version);
    }

    /**
     * Pairs with last_version to remember whether the user chose to skip that version. The flag is
     * stored separately, so changing the version does not reset it.
     */
    public void setIsSkipVersion(boolean isSkipVersion) {
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), is_skip_version, isSkipVersion);
    }

    public boolean getIsSkipVersion() {
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), is_skip_version);
    }

    private static final String BASE_URL = "BASE_URL";
    public void setBaseUrl(String baseUrl) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), BASE_URL, baseUrl);
    }

    /**
     * Reads the configurable base URL and falls back to Constants.BASE_URL. It uses a different
     * key from the room server but the same fallback.
     */
    public String getBaseUrl() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), BASE_URL, Constants.BASE_URL);
    }

    public void setLastHost(String lastHost) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), LAST_HOST, lastHost);
    }

    public String getLastHost() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), LAST_HOST);
    }

    /**
     * Stores the time at which the token was last fetched, as a long.
     */
    public void setLastGetTokenTime(long currentTime) {
        SharePreferenceDataUtil.setSharedlongData(N2MApplication.getContextObject(), LAST_GET_TOKEN_TIME, currentTime);
    }

    public long getLastGetTokenTime() {
        // The current time is captured first so it can serve as the default. A device that never
        // stored a fetch time therefore reads back "now", not zero.
        long currentTime = System.currentTimeMillis();
        return SharePreferenceDataUtil.getSharedlongData(N2MApplication.getContextObject(), LAST_GET_TOKEN_TIME, currentTime);
    }

    public void setVideoCodePriority(String videoCodePriority) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), VIDEO_CODE_PRIORITY, videoCodePriority);
    }

    /**
     * Defaults to "h264" when no codec priority has been stored.
     */
    public String getVideoCodePriority() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), VIDEO_CODE_PRIORITY, "h264");
    }

    public void setVideoHwEncode(String videoHwEncode) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), VIDEO_HW_ENCODE, videoHwEncode);
    }

    /**
     * The hardware encode and decode switches are strings and default to "true".
     */
    public String getVideoHwEncode() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), VIDEO_HW_ENCODE, "true");
    }

    public void setVideoHwDecoded(String videoHwDecoded) {
        SharePreferenceDataUtil.setSharedStringData(N2MApplication.getContextObject(), VIDEO_HW_DECODED, videoHwDecoded);
    }

    public String getVideoHwDecoded() {
        return SharePreferenceDataUtil.getSharedStringData(N2MApplication.getContextObject(), VIDEO_HW_DECODED, "true");
    }

    private static final String IS_OPEN_AUDIO_AUTO_GAIN = "IS_OPEN_AUDIO_AUTO_GAIN";
    /**
     * Stores the audio auto-gain switch as a real boolean; it reads true until turned off. The
     * string-valued AGC key above is separate, so the two can disagree.
     */
    public void enableAudioAutoGain(boolean isOpen){
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_OPEN_AUDIO_AUTO_GAIN, isOpen);
    }

    public boolean getAudioAutoGain(){
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_OPEN_AUDIO_AUTO_GAIN, true);
    }

    private static final String IS_OPEN_HIGH_PASS_FILTER = "IS_OPEN_HIGH_PASS_FILTER";
    /**
     * Stores the high-pass filter switch as a boolean; it reads true until disabled.
     */
    public void enableHighPassFilter(boolean isOpen){
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), IS_OPEN_HIGH_PASS_FILTER, isOpen);
    }

    public boolean getHighPassFilter(){
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), IS_OPEN_HIGH_PASS_FILTER, true);
    }

    private static final String SHOW_SPEAK_MODEL_SELF_VIDEO = "SHOW_SPEAK_MODEL_SELF_VIDEO";
    /**
     * Controls whether speaker mode shows the user's own video. It reads false until enabled.
     */
    public void showSpeakModelSelfVideo(boolean isOpen){
        SharePreferenceDataUtil.setSharedBooleanData(N2MApplication.getContextObject(), SHOW_SPEAK_MODEL_SELF_VIDEO, isOpen);
    }

    public boolean getShowSpeakModelSelfVideo(){
        return SharePreferenceDataUtil.getSharedBooleanData(N2MApplication.getContextObject(), SHOW_SPEAK_MODEL_SELF_VIDEO, false);
    }

    /**
     * Builds a JSON-style capture option from the stored resolution code and a frame rate. Worked
     * example: with code 1 and no room params, the result is
     * {"width":1280,"height":720,"maxFPS":20}.
     */
    public String getVideoResolutionOption() {
        int resolution = getVideoResolution();
        // 20 fps is used only when N2MApplication has no room parameters. Otherwise the room's
        // frame rate replaces it.
        int fps = 20;
        if (N2MApplication.getInstance().getRoomParams() != null)
            fps = N2MApplication.getInstance().getRoomParams().getFrame_rate();
        // 640x480 is the starting value and stays in place for any code other than 1 or 2,
        // including 0 and negative numbers.
        String option = "{\"width\":640,\"height\":480,\"maxFPS\":" + fps + "}";
        if (1 == resolution) {
            option = "{\"width\":1280,\"height\":720,\"maxFPS\":" + fps + "}";
        } else if (2 == resolution) {
            option = "{\"width\":1920,\"height\":1080,\"maxFPS\":" + fps + "}";
        }
        // Writes the chosen code into the static Constants.SetResolution as a side effect, so
        // other readers of that field see the last resolution requested here.
        Constants.SetResolution = resolution;
        return option;
    }

    /**
     * Same mapping as above, but with the resolution code supplied by the caller instead of read
     * from preferences. It updates Constants.SetResolution with that code as well.
     */
    public String getVideoResolutionOption(int resolution) {
        int fps = 20;
        if (N2MApplication.getInstance().getRoomParams() != null)
            fps = N2MApplication.getInstance().getRoomParams().getFrame_rate();
        String option = "{\"width\":640,\"height\":480,\"maxFPS\":" + fps + "}";
        if (1 == resolution) {
            option = "{\"width\":1280,\"height\":720,\"maxFPS\":" + fps + "}";
        } else if (2 == resolution) {
            option = "{\"width\":1920,\"height\":1080,\"maxFPS\":" + fps + "}";
        }

        Constants.SetResolution = resolution;
        return option;
    }

    /**
     * The caller's fps is used only while room parameters are absent. When they exist, the room
     * frame rate overwrites the argument: passing 30 with a room rate of 15 gives maxFPS 15.
     */
    public String getVideoResolutionOption(int resolution, int fps) {
        if (N2MApplication.getInstance().getRoomParams() != null)
            fps = N2MApplication.getInstance().getRoomParams().getFrame_rate();
        String option = "{\"width\":640,\"height\":480,\"maxFPS\":" + fps + "}";
        if (1 == resolution) {
            option = "{\"width\":1280,\"height\":720,\"maxFPS\":" + fps + "}";
        } else if (2 == resolution) {
            option = "{\"width\":1920,\"height\":1080,\"maxFPS\":" + fps + "}";
        }
        Constants.SetResolution = resolution;
        return option;
    }

    /**
     * Minimum bitrate in bits per second for the stored code: 1 gives 1,000,000, 2 gives
     * 2,000,000, and anything else gives 500,000.
     */
    public int getVideoBitrateMin() {
        int resolution = getVideoResolution();
        // Reads preferences on each call, so the value follows the latest setVideoResolution.
        if (1 == resolution) {
            return 1 * 1000 * 1000;
        } else if (2 == resolution) {
            return 2 * 1000 * 1000;
        } else {
            return 500 * 1000;
        }
    }

    /**
     * Maximum bitrate for the same codes: 1,500,000 for code 1, 4,000,000 for code 2, and 800,000
     * otherwise. Each tier's maximum stays above its minimum.
     */
    public int getVideoBitrateMax() {
        int resolution = getVideoResolution();
        if (1 == resolution) {
            return 1500 * 1000;
        } else if (2 == resolution) {
            return 4 * 1000 * 1000;
        } else {
            return 800 * 1000;
        }
    }

    /**
     * 记录房间ID
     */
    public boolean addRoomId2List(Context context, String RoomID) {
        // Keeps the room IDs in the "ingoreList" file as a count under Status_size plus one entry
        // per index under Status_0, Status_1 and so on.
        List<String> RoomIdList = new ArrayList<String>();
        RoomIdList.clear();
        // Starts from the saved list, so the new ID is appended after the existing ones and their
        // order is kept.
        RoomIdList.addAll(getRoomIdList(context));

        // Skips IDs already present, compared with String.equals. Adding the same room twice
        // leaves the list and its size unchanged, though everything is still rewritten.
        if (!RoomIdList.contains(RoomID)) {
            RoomIdList.add(RoomID);
        }

        SharedPreferences sp = context.getSharedPreferences(
                "ingoreList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The size is written before the entries. Both go out together in the single commit below,
        // so readers never see the new count without the entries.
        editor.putInt("Status_size", RoomIdList.size());

        // Rewrites every index from 0 up, not just the new one. This keeps Status_i contiguous
        // with Status_size.
        for (int i = 0; i < RoomIdList.size(); i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, RoomIdList.get(i));
        }
        // Writes synchronously and returns whether it succeeded. A false result means neither the
        // new ID nor the new count was saved.
        return editor.commit();
    }

    /**
     * 获取房间ID列表
     */
    public List<String> getRoomIdList(Context context) {
        // Reads from the same "ingoreList" file that addRoomId2List writes. It returns a new,
        // modifiable list on each call.
        SharedPreferences sp = context.getSharedPreferences("ingoreList",
                Context.MODE_PRIVATE);

        List<String> RoomIdList = new ArrayList<String>();
        RoomIdList.clear();
        // A missing count reads as 0, so a device that never saved a room gets an empty list
        // rather than null.
        int size = sp.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            // An index within the count but without a stored string is added as null. Callers may
            // therefore see null elements.
            RoomIdList.add(sp.getString("Status_" + i, null));
        }
        return RoomIdList;
    }

    /**
     * Empties the room ID list by writing a count of zero. Afterwards getRoomIdList reads no
     * entries and returns an empty list.
     */
    public void clearRoomIdList(Context context) {
        List<String> RoomIdList = new ArrayList<String>();
        RoomIdList.clear();

        SharedPreferences sp = context.getSharedPreferences(
                "ingoreList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The count is what getRoomIdList trusts, so setting it to 0 is enough to make the list
        // read back empty.
        editor.putInt("Status_size", RoomIdList.size());

        for (int i = 0; i < RoomIdList.size(); i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, RoomIdList.get(i));
        }
        // Commits synchronously but ignores the result, so the caller cannot tell whether the
        // clear was saved.
        editor.commit();
    }

    /**
     * Held only in memory on the singleton and never written to preferences. Each new process
     * starts with the front camera.
     */
    MVideo.CameraType currCameraType = MVideo.CameraType.front;

    public MVideo.CameraType getCurrCameraType() {
        return currCameraType;
    }

    /**
     * Maps the boolean to a camera type: true selects front and false selects back.
     */
    public void setCurrCameraType(boolean frontCamera) {
        if (frontCamera) {
            this.currCameraType = MVideo.CameraType.front;
        } else {
            this.currCameraType = MVideo.CameraType.back;
        }
    }

    /**
     * Sets the camera type directly, so values other than front and back can also be stored here.
     */
    public void setCurrCameraType(MVideo.CameraType currCameraType) {
        this.currCameraType = currCameraType;
    }

    /**
     * These speaker-mode flags are plain fields, not preferences. They start as false and are lost
     * when the process ends.
     */
    boolean speakerModeCamera;
    boolean speakerModeMic;

    public void setSpeakerModeCamera(boolean speakerModeCamera) {
        this.speakerModeCamera = speakerModeCamera;
    }

    public boolean getSpeakerModeCamera() {
        return this.speakerModeCamera;
    }

    public void setSpeakerModeMic(boolean speakerModeMic) {
        this.speakerModeMic = speakerModeMic;
    }

    public boolean getSpeakerModeMic() {
        return this.speakerModeMic;
    }

    /**
     * Copies the session fields of a login response into preferences through the singleton. Each
     * field overwrites its earlier value, including with an empty or null value from the response.
     */
    public static void setLoginReturnModel(LoginReturnModel loginReturnModel) {
        loginReturnModel.getRoom_servers();
        N2MSetting.getInstance().setKeyRoomToken(loginReturnModel.getRoom_token());
        N2MSetting.getInstance().setKeyRoomId(loginReturnModel.getRoom_id());
        // Storing the login name here means getKeyUserName falls back to the device brand only
        // when this name is empty.
        N2MSetting.getInstance().setKeyUserName(loginReturnModel.getName());
        N2MSetting.getInstance().setKeyUserId(loginReturnModel.getUser_id());
        // Stores the room password in the plain key. The MD5 key keeps whatever value it held
        // before.
        N2MSetting.getInstance().setKEY_ROOM_PSd(loginReturnModel.getRoom_password());
        N2MSetting.getInstance().setKeySessionId(loginReturnModel.getSession_id());
    }
}
