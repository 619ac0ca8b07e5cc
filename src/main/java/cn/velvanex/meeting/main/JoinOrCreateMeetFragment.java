/*
 * Offers three entry choices and opens CreateMeetActivity, JoinMeetActivity or
 * InvitedMeetingListActivity when the matching tile is tapped; no other state is kept.
 */
package cn.velvanex.meeting.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velvanex.meeting.R;

public class JoinOrCreateMeetFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    public View view;


    private LinearLayout llCreate;
    private LinearLayout llJoin;
    private LinearLayout llMyMeeting;


    public JoinOrCreateMeetFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.join_or_create_meet_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, which by now has assigned the
        // inflated view that initView reads.
        initView();
    }

    private void initView() {
        llCreate = view.findViewById(R.id.ll_create);
        llJoin = view.findViewById(R.id.ll_join);
        llMyMeeting = view.findViewById(R.id.ll_my_meeting);
        llCreate.setOnClickListener(this);
        llJoin.setOnClickListener(this);
        llMyMeeting.setOnClickListener(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Intent context for the three launch targets.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Tile ids map one to one to activities; taps on any other view do nothing.
        switch (v.getId()) {
            case R.id.ll_create:
                startActivity(new Intent(activity, CreateMeetActivity.class));
                break;
            case R.id.ll_join:
                startActivity(new Intent(activity, JoinMeetActivity.class));
                break;
            case R.id.ll_my_meeting:
                startActivity(new Intent(activity, InvitedMeetingListActivity.class));
                break;
        }
    }
}
