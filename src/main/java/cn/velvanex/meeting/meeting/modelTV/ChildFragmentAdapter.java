/*
 * Reuses FragmentAdapter unchanged for the TV gallery; the caller passes the hosting fragment's
 * child FragmentManager, so the nested pages follow that fragment's lifecycle.
 */
package cn.velvanex.meeting.meeting.modelTV;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.velvanex.meeting.meeting.modelPhone.FragmentAdapter;

import java.util.List;

/**
 * The gallery's pages on the child fragment manager; the same paging rules as the phone's FragmentAdapter.
 */
public class ChildFragmentAdapter extends FragmentAdapter {

    public ChildFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
