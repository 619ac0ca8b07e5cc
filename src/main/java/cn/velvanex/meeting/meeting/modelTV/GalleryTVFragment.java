/*
 * Shows the TV gallery as a ViewPager of GalleryTVItemFragment pages, one for each page that
 * meeting.getTVGalleryPages reports for the per-page user limit taken from the room parameters.
 * The pager adapter and the ViewPagerIndicator are both given the same fragments list, so
 * addItemView and removeItemView change that list first and then notify the adapter and move the
 * pager. Setup runs in onActivityCreated, after the view is inflated, and addItemView does nothing
 * until it has run. Hiding or showing this fragment is passed on to whichever page the indicator
 * reports as current.
 */
package cn.velvanex.meeting.meeting.modelTV;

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

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class GalleryTVFragment extends Fragment {
    private Activity activity;
    public ViewPager viewPager;
    private View view;
    public List<Fragment> fragments = new ArrayList<>();
    private LinearLayout llIndicator;

    private ViewPagerIndicator viewPagerIndicator;
    private ChildFragmentAdapter modeAdapter;
    /**
     * The default of 9 is replaced in initView by the room's single-screen gallery limit before
     * any page is built, so every page gets that same limit.
     */
    private int MaxUserGallery = 9;
    private Meeting meeting;
    private Handler mHandler;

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
        initView();
    }

    private void initView() {
        MaxUserGallery = N2MApplication.getInstance().getRoomParams().getSinglescreen_maxuser_gallery();
        llIndicator = view.findViewById(R.id.ll_indicator);
        // The meeting computes the page count from that limit; a count of zero or less builds no
        // pages and the pager starts empty.
        int galTVPageSize = meeting.getTVGalleryPages(true, MaxUserGallery);

        if (galTVPageSize > 0) {
            for (int i = 0; i < galTVPageSize; i++) {
                GalleryTVItemFragment gallertyFragment = new GalleryTVItemFragment(i, meeting, MaxUserGallery, mHandler);
                fragments.add(gallertyFragment);
            }
        }

        modeAdapter = new ChildFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager = view.findViewById(R.id.viewpager);
        // Only one page on each side of the current one is kept by the pager, so pages further
        // away may have their views torn down.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(modeAdapter);
        viewPagerIndicator = new ViewPagerIndicator(activity, llIndicator, fragments, meeting, viewPager);
        // The indicator receives page changes, and onHiddenChanged reads its nowPage to pick the
        // page to notify.
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        viewPager.setCurrentItem(0);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // For a GalleryTVItemFragment, a false hint schedules its delayed detach and a true hint
        // switches it in and schedules its delayed unsubscribe.
        if (hidden) {
            if (fragments != null && fragments.size() > 0 && viewPagerIndicator != null) {
                fragments.get(viewPagerIndicator.nowPage).setUserVisibleHint(false);
            }
        } else {
            if (fragments != null && fragments.size() > 0 && viewPagerIndicator != null) {
                fragments.get(viewPagerIndicator.nowPage).setUserVisibleHint(true);
            }
        }
    }

    public void addItemView(int page) {
        if(viewPagerIndicator != null) {
            // A new page takes the next index, so with 3 pages it gets index 3, matching its place
            // at the end of the list.
            GalleryTVItemFragment gallertyFragment = new GalleryTVItemFragment(fragments.size(), meeting, MaxUserGallery, mHandler);
            fragments.add(gallertyFragment);
            viewPagerIndicator.addView();
            N2MSetting.getInstance().setPagerPosition( 0) ;
            modeAdapter.notifyDataSetChanged();
            // The pager moves to the caller's page only after the adapter has been told about the
            // longer list.
            viewPager.setCurrentItem(page);
        }
		
    }

    public void removeItemView(int page) {
        //清空所有页面中的视频视图
        for (int i = 0; i < fragments.size(); i++) {
            // The cast holds because every entry this class adds to the list is a
            // GalleryTVItemFragment.
            GalleryTVItemFragment gallertyFragment = (GalleryTVItemFragment) fragments.get(i);
            if (gallertyFragment != null && gallertyFragment.rlViews != null) {
                gallertyFragment.rlViews.removeAllViews();
            }
        }
        if(fragments.size() > 0) {
            // The last page is the one removed, whatever page is passed; the video views of all
            // pages were already cleared above.
            fragments.remove(fragments.size() - 1);
            viewPagerIndicator.removeView();
            // If the page now falls past the end it moves back one: with 3 pages and page 2, two
            // remain, 2 <= 2, so the pager goes to page 1.
            page = fragments.size() <= page ? --page : page;
            N2MSetting.getInstance().setPagerPosition( 1) ;
            modeAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
