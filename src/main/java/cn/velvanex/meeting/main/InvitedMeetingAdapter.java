/*
 * Adapts a flat list that mixes date headers (type 1) with meeting rows (any other type) for a
 * ListView. getView inflates a new view on each call and picks its layout from the item's type. A
 * header shows 今天 for today's date, otherwise the date plus its weekday. A meeting row shows
 * topic, room id and start time, with a mark when the current user owns it. The list is held by
 * reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package cn.velvanex.meeting.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.InvitedMeetingBean;
import cn.velvanex.meeting.beans.PinnedSectionBean;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvitedMeetingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with the caller's list, which is shared, not
     * copied.
     */
    private List<PinnedSectionBean> allRecords = new ArrayList<>();

    public InvitedMeetingAdapter(Context context,List<PinnedSectionBean> allRecords) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allRecords = allRecords;
    }

    @Override
    public int getCount() {
        return allRecords.size();
    }

    /**
     * Lets a caller tell headers (1) from meetings without casting getItem.
     */
    public  int getType(int position) {
        return allRecords.get(position).getType();
    }

    @Override
    public Object getItem(int position) {
        return allRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record, when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PinnedSectionBean pinnedSectionBean = allRecords.get(position);
        int type = pinnedSectionBean.getType();
        ViewHolder holder = null;
        YViewHolder Yholder = null;
        // The holder is built fresh for the chosen layout so the fill step below matches the view
        // just inflated.
        if (type == 1) {// 时间标记
            Yholder = new YViewHolder();
            convertView = inflater.inflate(R.layout.invited_meeting_list_title_layout, parent,
                    false);
            Yholder.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(Yholder);
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.invited_meeting_list_item_layout, parent,
                    false);
            holder.tv_start_time = convertView.findViewById(R.id.tv_start_time);
            holder.tv_topic = convertView.findViewById(R.id.tv_topic);
            holder.tv_room_id = convertView.findViewById(R.id.tv_room_id);
            holder.tv_is_my_meeting = convertView.findViewById(R.id.tv_is_my_meeting);

            convertView.setTag(holder);
        }
        if(type == 1){
            Date date = new Date();
            // Header keys are compared with today's date in yyyy.MM.dd, so a key must use that
            // exact pattern to match. For example, a key equal to today's date shows 今天 and any
            // other key shows the date and its weekday.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String todayStr = simpleDateFormat.format(date);
            String title;
            if(todayStr.equals(pinnedSectionBean.getKey())){
                title = "今天";
            }else{
                title = pinnedSectionBean.getKey()+"  "+ DateUtils.getWeek(pinnedSectionBean.getKey());
            }
            Yholder.tv_title.setText(title);
        }else{
            InvitedMeetingBean.MyMeetingBean myMeetingBean = pinnedSectionBean.getDetail();
            holder.tv_topic.setText(myMeetingBean.getTopic());
            holder.tv_room_id.setText("会议ID:"+myMeetingBean.getRoom_id());
            // start_time is handed to DateUtils with the HH:mm pattern, so only the time of day
            // shows under the date header.
            holder.tv_start_time.setText(DateUtils.getTimehhmm(myMeetingBean.getStart_time(), "HH:mm"));
            // Rows the current user owns get the label, and every other row gets empty text.
            if(N2MSetting.getInstance().getKeyUserId().equals(myMeetingBean.getOwner_id())){
                //是我的会议
                holder.tv_is_my_meeting.setText(R.string.my_create_meeting_str);
            }else{
                holder.tv_is_my_meeting.setText("");
            }
        }
        return convertView;
    }

    /**
     * Views of a meeting row.
     */
    private final class ViewHolder {
        private TextView tv_start_time;
        private TextView tv_topic;
        private TextView tv_room_id;
        private TextView tv_is_my_meeting;
    }

    /**
     * View of a date header row.
     */
    private final class YViewHolder {
        private TextView tv_title;
    }

}
