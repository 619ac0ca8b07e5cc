/*
 * Opens the join-meeting screen, possibly from a link whose URI carries room_id and pwd query
 * parameters. The room id goes into the shared N2MSetting instance. A password in the link tells
 * the join fragment not to ask for one. That fragment is built once, on first creation, and shown
 * in the layout's container through changeFragmentData.
 */
package cn.velvanex.meeting.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JoinMeetActivity extends FragmentActivity {
    private static final String TAG = "JoinMeetActivity";

    private List<Fragment> fragments = new ArrayList<>();
    private String room_id = "";
    /**
     * Stays true unless the link supplies a non-empty pwd.
     */
    private boolean needShowRoomPsdDialog = true;
    private String InvitaRoomPsdMd5 = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join_meet_layout);

        Intent intent = getIntent();

        Uri uri = intent.getData();

        if (uri != null) {
            room_id = uri.getQueryParameter("room_id");
            N2MSetting.getInstance().setKeyRoomId(room_id);
            InvitaRoomPsdMd5 = uri.getQueryParameter("pwd");
            if (StringUtils.isNotEmpty(InvitaRoomPsdMd5)) {
                needShowRoomPsdDialog = false;
            }

        }

        // After a recreation the fragment manager has already restored the join fragment.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        JoinMeetFragment joinMeetFragment = JoinMeetFragment.newInstance(needShowRoomPsdDialog, InvitaRoomPsdMd5);


        // The join fragment is the only entry, so index 0 is the only valid position.
        fragments.add(0, joinMeetFragment);
        changeFragmentData(0);
    }


    /**
     * The position must index fragments. The chosen fragment is added if it is not attached yet,
     * then shown while every other attached fragment is hidden.
     */
    public void changeFragmentData(int m_position) {
        // Empties the whole back stack before switching fragments.
        while (getSupportFragmentManager().popBackStackImmediate()) {
            getSupportFragmentManager().popBackStack();
        }

        Fragment f = fragments.get(m_position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!f.isAdded()) {
            transaction.add(R.id.ll_fragment, f);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment frag = fragments.get(i);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (m_position == i) {
                if (frag.isAdded()) {
                    ft.show(frag);
                }
            } else {
                if (frag.isAdded()) {
                    ft.hide(frag);
                }
            }
            // Each show or hide goes in its own transaction. A fragment not yet attached gets an
            // empty commit.
            ft.commit();
        }
        // The add is committed last. On the first call the fragment becomes visible through this
        // add, not through a show.
        transaction.commit();
    }
}
