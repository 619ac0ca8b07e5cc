/*
 * Date helpers: formatting the current time, formatting Unix seconds with any pattern, and naming
 * the weekday of a yyyy.MM.dd string such as PinnedSectionBean's day keys. Each call makes its own
 * SimpleDateFormat in the default time zone and locale.
 */
package cn.velvanex.meeting.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Indexed by DAY_OF_WEEK minus 1; Calendar numbers Sunday 1 to Saturday 7, so Sunday is first.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 当前日期时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getTodayDateTime() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    /**
     * 按pattern格式化Unix时间（秒）
     */
    public static String getTimehhmm(String seconds, String pattern) {
        // Seconds times 1000 for Date; a non-numeric string throws NumberFormatException.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * yyyy.MM.dd 日期是星期几
     */
    public static String getWeek(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy.MM.dd").parse(date));
        } catch (ParseException e) {
            // An unparsable date gives an empty string instead of an error.
            return "";
        }
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
