/*
 * Lists the meetings scheduled for the user, grouped under date headers. A worker thread fetches
 * the list with HttpsUtil.getInvitedList at start and on each refresh tap, then posts the outcome
 * to the UI thread. A non-empty reply whose first entry has a start time refills both lists, with
 * the sections built by PinnedSectionBean.getData, and redraws. An empty or incomplete reply
 * clears the list and shows a no-meetings toast. A null reply clears it and shows a network error
 * toast. Tapping a meeting row opens InvitedMeetingInfoActivity with that meeting.
 */
package cn.velvanex.meeting.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.InvitedMeetingBean;
import cn.velvanex.meeting.beans.PinnedSectionBean;
import cn.velvanex.meeting.util.HttpsUtil;
import cn.velvanex.meeting.view.SToast;

import java.util.ArrayList;
import java.util.List;

public class InvitedMeetingListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tvTitle;
    private ImageView iv_refresh;
    private ListView lvInvitedList;
    private InvitedMeetingAdapter adapter;
    /**
     * Raw meetings kept next to the sectioned list that is built from them.
     */
    private List<InvitedMeetingBean.MyMeetingBean> InvitedMeetingList = new ArrayList<>();
    private List<PinnedSectionBean> pinnedSectionBeanList = new ArrayList<>();
    /**
     * Last reply, written by the worker thread.
     */
    private InvitedMeetingBean invitedMeetingBean;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invited_list_layout);
        tvTitle = findViewById(R.id.tv_title);
        iv_refresh = findViewById(R.id.iv_refresh);
        lvInvitedList = findViewById(R.id.lv_invited_list);
        tvTitle.setText(R.string.my_meeting_str);
        iv_refresh.setVisibility(View.VISIBLE);
        iv_refresh.setOnClickListener(this);
        // Refresh runs on a worker thread, and results reach the adapter's lists only through
        // runOnUiThread. The adapter shares pinnedSectionBeanList by reference.
        new Thread(getInvitedMeetingLstTask).start();
        // The thread starts before the adapter exists; runOnUiThread called from a worker posts
        // its work, so it runs only after onCreate returns and the adapter is set.
        adapter = new InvitedMeetingAdapter(this, pinnedSectionBeanList);
        lvInvitedList.setAdapter(adapter);
        lvInvitedList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_refresh:
                new Thread(getInvitedMeetingLstTask).start();
                break;
        }
    }
    Runnable getInvitedMeetingLstTask = new Runnable() {
        @Override
        public void run() {
            invitedMeetingBean = HttpsUtil.getInvitedList();
            if(invitedMeetingBean!=null){
                // Only the first entry's start_time is checked; the rest are passed to the
                // sectioning step as they are.
                if(invitedMeetingBean.getData()!=null && invitedMeetingBean.getData().getRoom_list()!=null && invitedMeetingBean.getData().getRoom_list().size()!=0
                        && invitedMeetingBean.getData().getRoom_list().get(0).getStart_time()!=null){

                    if(invitedMeetingBean.getData().getRoom_list()!=null && invitedMeetingBean.getData().getRoom_list().size()>0){
                        final List<InvitedMeetingBean.MyMeetingBean> roomList = invitedMeetingBean.getData().getRoom_list();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InvitedMeetingList.clear();
                                InvitedMeetingList.addAll(roomList);
                                // Clearing and refilling together on the UI thread means the
                                // adapter never draws a half-built list.
                                pinnedSectionBeanList.clear();
                                pinnedSectionBeanList.addAll(PinnedSectionBean.getData(InvitedMeetingList));
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SToast.shortToast(InvitedMeetingListActivity.this,"暂无已安排会议");
                            }
                        });
                    }
                }else{
                    // An empty list or a first entry without start_time still clears the old rows,
                    // so stale meetings disappear.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InvitedMeetingList.clear();
                            pinnedSectionBeanList.clear();
                            adapter.notifyDataSetChanged();
                            SToast.shortToast(InvitedMeetingListActivity.this,"暂无已安排会议");

                        }
                    });
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InvitedMeetingList.clear();
                        pinnedSectionBeanList.clear();
                        adapter.notifyDataSetChanged();
                        SToast.shortToast(InvitedMeetingListActivity.this,"连接失败，请检查您的网络并重试！");
                    }
                });
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes pinnedSectionBeanList directly because the adapter holds that same
        // list.
        PinnedSectionBean pinnedSectionBean = pinnedSectionBeanList.get(position);
        // Header rows and rows without detail do nothing when tapped.
        if(pinnedSectionBean.getType()==0 && pinnedSectionBean.getDetail()!=null){
            Intent intent = new Intent(InvitedMeetingListActivity.this,InvitedMeetingInfoActivity.class);
            // The bean travels as a Serializable extra, and InvitedMeetingInfoActivity reads it
            // back under the same key.
            intent.putExtra("meetingBean",pinnedSectionBean.getDetail());
            startActivity(intent);
        }
    }
}
