/*
 * Shows one scheduled meeting, passed in the intent as a serialized MyMeetingBean under
 * "meetingBean". It shows start time, topic, room id and duration, and relabels the button as
 * start when the stored user owns the meeting. A tap fetches room parameters on a worker thread
 * and stores them in the application. The owner then creates the meeting and marks it as theirs,
 * while anyone else joins it through JoinOrCreateMeetingUtil.
 */
package cn.velvanex.meeting.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.InvitedMeetingBean;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.DateUtils;
import cn.velvanex.meeting.util.HttpsUtil;

public class InvitedMeetingInfoActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tv_start_time;
    private TextView tv_topic;
    private TextView tv_room_id;
    private TextView tv_room_time;
    private TextView tv_join;
    private InvitedMeetingBean.MyMeetingBean meetingBean;
    public String roomId;
    private String ownerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invited_info_layout);
        tvTitle = findViewById(R.id.tv_title);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_topic = findViewById(R.id.tv_topic);
        tv_room_id = findViewById(R.id.tv_room_id);
        tv_room_time = findViewById(R.id.tv_room_time);
        tv_join = findViewById(R.id.tv_join);
        tv_join.setOnClickListener(this);

        // The extra must be present, since the room and owner ids are read from it at once.
        meetingBean = (InvitedMeetingBean.MyMeetingBean) getIntent().getSerializableExtra("meetingBean");
        roomId = meetingBean.getRoom_id();
        ownerId = meetingBean.getOwner_id();
        tvTitle.setText(R.string.meeting_info);
        tv_join.setText(R.string.join_meet_str);

        if(ownerId.equals(N2MSetting.getInstance().getKeyUserId())){
            tv_join.setText(R.string.start_meeting);
        }

        tv_start_time.setText(DateUtils.getTimehhmm(meetingBean.getStart_time(), "yyyy.MM.dd HH:mm"));
        tv_topic.setText(meetingBean.getTopic());
        tv_room_id.setText(meetingBean.getRoom_id());

        // Start and end are parsed as longs and their difference is treated as seconds. For
        // example, 5400 gives hou 1 and min 30, shown as 1小时30分钟; exactly 3600 shows only 1小时. A
        // gap under 60 leaves the text empty.
        long timeDur = Long.valueOf(meetingBean.getEnd_time())-Long.valueOf(meetingBean.getStart_time());
        long hou = timeDur/3600;
        long min = timeDur%3600/60;
        String timeStr = "";
        if(hou>0)
            timeStr = timeStr+hou+"小时";
        if(min>0)
            timeStr = timeStr+min+"分钟";

        tv_room_time.setText(timeStr);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_join:

                // Each tap starts its own thread, so repeated taps each fetch and each launch a
                // meeting.
                new Thread(getRoomParamsRunnable).start();


                break;
        }
    }

    Runnable getRoomParamsRunnable = new Runnable() {
        @Override
        public void run() {
            GetRoomParamsModel grp = HttpsUtil.getRoomParams(roomId);
            N2MApplication.getInstance().setRoomParams(grp == null?null :grp.getData());
            // The owner check is repeated against the stored user id at the moment of the tap.
            if(ownerId.equals(N2MSetting.getInstance().getKeyUserId())){
                JoinOrCreateMeetingUtil.creatMeeting(InvitedMeetingInfoActivity.this,roomId);
                N2MSetting.getInstance().setInvitedMeetingIsMine(true);
            }else{
                JoinOrCreateMeetingUtil.joinMeeting(InvitedMeetingInfoActivity.this,roomId);
            }
        }
    };
}
