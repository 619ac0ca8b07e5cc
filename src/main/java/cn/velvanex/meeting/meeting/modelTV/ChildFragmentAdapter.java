package cn.velvanex.meeting.meeting.modelTV;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.velvanex.meeting.setting.N2MSetting;

import java.util.List;

/**
 * Pages are the caller's live list. After a page is removed (pager position 1) every page is
 * rebuilt; after one is added (0) the existing pages stay.
 */
public class ChildFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ChildFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // 按实例区分页面，删除后再加入的新页面不会复用旧的 Fragment
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return N2MSetting.getInstance().getPagerPosition() == 1 ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
