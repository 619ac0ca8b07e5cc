/*
 * Turns a flat list of scheduled meetings into the rows of a sectioned list. getData copies the
 * meetings, sorts them by start time, then walks them once. It inserts a header row whenever the
 * local calendar day changes, so each header is followed by that day's meetings. Header rows have
 * a null detail, and both kinds of row carry the day string as key.
 */
package cn.velvanex.meeting.beans;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A row of the scheduled meetings list: a day header (type 1, key yyyy.MM.dd) or a meeting (type 0).
 */
public class PinnedSectionBean {

    private static final int ITEM = 0;
    private static final int SECTION = 1;

    private int type;
    private String key;
    private InvitedMeetingBean.MyMeetingBean detail;

    public PinnedSectionBean(int type, String key, InvitedMeetingBean.MyMeetingBean detail) {
        this.type = type;
        this.key = key;
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public InvitedMeetingBean.MyMeetingBean getDetail() {
        return detail;
    }

    /**
     * 按开始日期分组，每天一个标题，按开始时间排序
     */
    public static List<PinnedSectionBean> getData(List<InvitedMeetingBean.MyMeetingBean> meetings) {
        // Sorts a copy, so the caller's list keeps its order; an empty input gives an empty
        // result.
        List<InvitedMeetingBean.MyMeetingBean> sorted = new ArrayList<>(meetings);
        Collections.sort(sorted, new Comparator<InvitedMeetingBean.MyMeetingBean>() {
            @Override
            public int compare(InvitedMeetingBean.MyMeetingBean a, InvitedMeetingBean.MyMeetingBean b) {
                // start_time is a decimal string of seconds; a null or non-numeric value throws
                // NumberFormatException out of getData.
                return Long.valueOf(a.getStart_time()).compareTo(Long.valueOf(b.getStart_time()));
            }
        });
        // Formats in the device's default time zone, so a meeting near midnight can fall on
        // different days on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        List<PinnedSectionBean> list = new ArrayList<>();
        String lastDay = null;
        for (InvitedMeetingBean.MyMeetingBean meeting : sorted) {
            // Seconds times 1000 gives the milliseconds Date expects, for example 1700000000
            // becomes 1700000000000.
            String day = format.format(new Date(Long.valueOf(meeting.getStart_time()) * 1000));
            // Equal days are adjacent because the list is sorted, so each day gets exactly one
            // header; lastDay starts null, so the first meeting always gets one.
            if (!day.equals(lastDay)) {
                list.add(new PinnedSectionBean(SECTION, day, null));
                lastDay = day;
            }
            list.add(new PinnedSectionBean(ITEM, day, meeting));
        }
        return list;
    }
}
