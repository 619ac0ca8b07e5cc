/*
 * Robolectric checks of two view helpers. FragmentAdapter must drop a removed fragment from a live
 * ViewPager once N2MSetting's pager position is set and notifyDataSetChanged is called.
 * LoadListView must fire its load callback once per load until loadComplete is called. layout
 * forces a real 400×400 measure and layout, because the pager only creates and removes page views
 * during layout.
 */
package cn.velvanex.meeting.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.velvanex.meeting.meeting.modelPhone.FragmentAdapter;
import cn.velvanex.meeting.setting.N2MSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Public and static, so the fragment manager can create it again through its no-arg
     * constructor.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(getActivity());
        }
    }

    @Test
    public void removedPageIsGoneAfterPagerPositionOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A pager that hosts fragments needs a view id to use as their container.
        pager.setId(View.generateViewId());
        // Keeps all three pages alive at once, so the child count equals the page count.
        pager.setOffscreenPageLimit(3);
        activity.setContentView(pager);
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new Page());
        }
        FragmentAdapter adapter = new FragmentAdapter(activity.getSupportFragmentManager(), pages);
        pager.setAdapter(adapter);
        layout(pager);
        assertEquals(3, pager.getChildCount());

        Fragment removed = pages.remove(2);
        // The position is set in settings before the adapter is told the data changed, matching
        // how the test expects the adapter to be driven.
        N2MSetting.getInstance().setPagerPosition(1);
        adapter.notifyDataSetChanged();
        layout(pager);

        assertFalse(removed.isAdded());
        assertEquals(2, adapter.getCount());
        assertEquals(2, pager.getChildCount());
        assertTrue(pages.get(1).isAdded());
    }

    @Test
    public void loadListViewLoadsOnceUntilComplete() {
        LoadListView list = new LoadListView(RuntimeEnvironment.getApplication(), null);
        final int[] loads = {0};
        list.setInterface(() -> loads[0]++);
        // first 0 plus visible 5 equals total 5, so the last row is on screen.
        list.onScroll(list, 0, 5, 5);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle must not load again while the first load is still pending.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        // Clears the pending state, so the next idle loads again and the count becomes 2.
        list.loadComplete();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
    }

    private static void layout(View v) {
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        v.measure(spec, spec);
        v.layout(0, 0, 400, 400);
    }
}
