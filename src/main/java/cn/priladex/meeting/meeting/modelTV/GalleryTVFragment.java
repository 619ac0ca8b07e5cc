/*
 * Hosts the TV gallery: a ViewPager whose pages are GalleryTVItemFragment instances, each showing
 * up to a configured number of users, plus a page indicator. The page count comes from the meeting
 * when the activity is created, and addItemView and removeItemView later grow or shrink it. The
 * fragments list is shared by the adapter and the indicator, so a page is added to or removed from
 * it before notifyDataSetChanged runs. Hiding or showing this fragment forwards the visibility to
 * the current page, which then subscribes or detaches its videos.
 */
package cn.priladex.meeting.meeting.modelTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class GalleryTVFragment extends Fragment {

    private Meeting meeting;
    private View view;
    private Activity activity;
    public ViewPager viewPager;
    private LinearLayout llIndicator;
    private ViewPagerIndicator viewPagerIndicator;
    private ChildFragmentAdapter modeAdapter;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private Handler mHandler;

    /**
     * Default per-page user count, replaced in initView by the room parameter.
     */
    private int MaxUserGallery = 9;


    public GalleryTVFragment() {
    }

    @SuppressLint("ValidFragment")
    public GalleryTVFragment(Meeting meeting, Handler mHandler) {
        this.meeting = meeting;
        this.mHandler = mHandler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        this.activity = activity;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gallery_tv_fragment, container, false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pages are built once the activity exists, because the per-page limit and the page count
        // come from the application's room parameters and the meeting.
        initView();

    }


    private void initView() {
        MaxUserGallery = N2MApplication.getInstance().getRoomParams().getSinglescreen_maxuser_gallery();

        llIndicator = (LinearLayout) view.findViewById(R.id.ll_indicator);


        // A total of zero leaves the list empty, so the pager starts with no pages.
        int total = meeting.getTVGalleryPages(true, MaxUserGallery);

        if (total > 0) {
            for (int i = 0; i < total; i++) {
                GalleryTVItemFragment fragment = new GalleryTVItemFragment(i, meeting, MaxUserGallery, mHandler);
                fragments.add(fragment);
            }
        }

        modeAdapter = new ChildFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(modeAdapter);

        // The indicator also serves as the page-change listener and holds the list and the pager,
        // so it is built after the adapter is set.
        viewPagerIndicator = new ViewPagerIndicator(activity, llIndicator, fragments, meeting, viewPager);// 设置滑动监听
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        viewPager.setCurrentItem(0);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // nowPage from the indicator picks the current page; the guard skips the call before
            // initView has run or when no pages exist.
            if (fragments != null && fragments.size() > 0 && viewPagerIndicator != null) {
                fragments.get(viewPagerIndicator.nowPage).setUserVisibleHint(false);
            }

        } else {
            if (fragments != null && fragments.size() > 0 && viewPagerIndicator != null) {
                fragments.get(viewPagerIndicator.nowPage).setUserVisibleHint(true);
            }

        }
    }

    public void addItemView(int nowPage) {
        if (viewPagerIndicator != null) {
            // The new page's index is the current list size, so page indices stay 0 to size-1 in
            // order; after the change the pager moves to the caller's page.
            GalleryTVItemFragment fragment = new GalleryTVItemFragment(fragments.size(), meeting, MaxUserGallery, mHandler);
            fragments.add(fragment);
            viewPagerIndicator.addView();
            N2MSetting.getInstance().setPagerPosition(0);
            modeAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(nowPage);
        }
    }

    public void removeItemView(int nowPage) {
        // Every page's layout is emptied of its video views, then the last page is dropped,
        // whatever nowPage is.
        for (int i = 0; i < fragments.size(); i++) {
            GalleryTVItemFragment fragment = (GalleryTVItemFragment) fragments.get(i);
            if (fragment != null && fragment.rlViews != null) {
                fragment.rlViews.removeAllViews();
            }
        }

        if (fragments.size() > 0) {
            fragments.remove(fragments.size() - 1);
            viewPagerIndicator.removeView();
            // If the requested page no longer exists it steps back one: with 3 pages and nowPage
            // 2, removal leaves 2 pages, 2 > 2 fails, and the pager goes to page 1.
            nowPage = fragments.size() > nowPage ? nowPage : nowPage - 1;

            N2MSetting.getInstance().setPagerPosition(1);
            modeAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(nowPage);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
