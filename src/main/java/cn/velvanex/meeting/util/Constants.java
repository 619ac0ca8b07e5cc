/*
 * Shared settings for the app. Durations are in milliseconds: TOKEN_TIME is 2 h, which is 7200000,
 * and REFRESH_TIME is 30 min, which is 1800000. The last two fields are mutable statics that are
 * written at run time.
 */
package cn.velvanex.meeting.util;

/**
 * 常量
 */
public class Constants {
    public static final String BASE_URL = "http://127.0.0.1:8090";//默认服务器地址
    public static final long TOKEN_TIME = 2 * 60 * 60 * 1000L;//token有效时长
    public static final long REFRESH_TIME = 30 * 60 * 1000L;//刷新session和token的周期
    public static final int INPUT_MAX_LENGTH = 20;//名字最大长度（中文算2）
    public static final long AUTO_UNSUB = 3000L;//延时取消订阅
    public static final long AUTO_DETACH = 3000L;//延时解绑视频
    public static final int SPEAKER_TV_MODE_SMALLVIEW_COUNT = 5;//TV主讲模式小视频个数
    public static final int GALLERY_FC_MODE_SMALLVIEW_COUNT = 25;//TV主持人控制画廊视频个数
    public static int RoomParamsResolution = -1;//房间参数强制的分辨率
    public static int SetResolution = 0;//设置的分辨率
}
