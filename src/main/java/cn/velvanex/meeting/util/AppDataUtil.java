/*
 * Keeping these keys as constants lets writers of room data and the Meeting switch share one
 * spelling; a value changed here stops matching data written under the old key.
 */
package cn.velvanex.meeting.util;

/**
 * 房间AppData的key，值与Meeting.onAppDataNotify中的case一致
 */
public class AppDataUtil {
    public static final String MEETING_HOST = "meeting_host";//主持人id
    public static final String MEETING_LECTURER = "meeting_lecturer";//主讲人id
    public static final String MEETING_FOCUS_VIDEO = "meeting_focusVideo";//焦点视频用户id
    public static final String MEETING_MUTE_AUDIO_All = "meeting_muteAudioAll";//全体静音
    public static final String MEETING_FORBIDDEN_CAMERA_ALL = "meeting_forbiddenCameraAll";//全体关闭摄像头
    public static final String MEETING_LAYOUT_CONTROLLER = "meeting_layout_controller";//布局控制
    public static final String MEETING_LOCK = "meeting_lock";//会议锁定
}
