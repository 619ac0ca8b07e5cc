/*
 * Draws one dot per pager page in a LinearLayout and, as the pager's page-change listener,
 * highlights the dot for the selected page and tells the Meeting which layout to switch to. The
 * constructor clears the dot layout and builds dots from the fragment list, reading the TV flag,
 * host control and base page count from N2MSetting once. addView and removeView change only the
 * dots; the fragment list and size stay as they are. On selection, TV hands the fragment to
 * gallery mode, while phones map page 0 to driving mode, unless host control is on, and page
 * phoneMeetBasepageNum - 1 to speaker mode once that fragment is ready.
 */
package cn.priladex.meeting.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.priladex.meeting.R;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.meeting.modelPhone.DrivingModeFragment;
import cn.priladex.meeting.meeting.modelPhone.SpeakerModeFragment;
import cn.priladex.meeting.meeting.modelTV.GalleryTVItemFragment;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 管理滑动的组建
 */
public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {
    /**
     * Drawable resources for the current page's dot and for the other pages' dots.
     */
    private int selectedDot = R.drawable.white_spot;
    private int unselectedDot = R.drawable.black_spot;
    private LinearLayout dotLayout;
    private List<ImageView> dotViewLists = new ArrayList<>();
    private Context context;
    /**
     * Fragment count at construction; addView and removeView do not update it.
     */
    private int size;
    private List<Fragment> fragments = new ArrayList<>();
    private Meeting meeting;
    private boolean isTV = false;
    private boolean isHostControl = false;
    /**
     * Set only on phones and only when the pager passed in is a NoScrollViewPager; null otherwise.
     */
    private NoScrollViewPager viewPager;

    /**
     * Only a default; the constructor replaces it with the value from N2MSetting.
     */
    private int phoneMeetBasepageNum = 2;  // 手机默认有俩个页面：基础页面 + 主持得演讲布局

    /**
     * Updated on every scroll callback to the position of the leftmost visible page.
     */
    public int nowPage = 0;

    public ViewPagerIndicator(Context context, LinearLayout dotLayout, List<Fragment> fragments, Meeting meeting, ViewPager viewPager) {
        // Clears the list and the layout first, so that a reused layout does not keep dots from an
        // earlier indicator.
        dotViewLists.clear();
        dotLayout.removeAllViews();
        this.context = context;
        this.dotLayout = dotLayout;
        this.size = fragments.size();
        this.fragments = fragments;
        this.meeting = meeting;
        isTV = N2MSetting.getInstance().getIsTV();

        if (!isTV) {
            if (viewPager instanceof NoScrollViewPager) {
                this.viewPager = (NoScrollViewPager) viewPager;
            }
        }

        isHostControl = N2MSetting.getInstance().getHostControl();
        phoneMeetBasepageNum = N2MSetting.getInstance().getBasepageNum();
        // Each dot is 7dp square with 5dp side margins; only the first dot starts as selected.
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
            params.leftMargin = DensityUtil.dip2px(context, 5);
            params.rightMargin = DensityUtil.dip2px(context, 5);
            params.height = DensityUtil.dip2px(context,7);
            params.width = DensityUtil.dip2px(context, 7);
            imageView.setBackgroundResource(i == 0 ? selectedDot : unselectedDot);
            dotLayout.addView(imageView, params);
            dotViewLists.add(imageView);
        }
    }

    /**
     * Appends an unselected dot; onPageSelected recolours only the first fragments.size() dots, so
     * extra dots stay unselected.
     */
    public void addView() {
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
        params.leftMargin = DensityUtil.dip2px(context, 5);
        params.rightMargin = DensityUtil.dip2px(context, 5);
        params.height = DensityUtil.dip2px(context, 7);
        params.width = DensityUtil.dip2px(context, 7);
        imageView.setBackgroundResource(unselectedDot);
        dotLayout.addView(imageView, params);
        dotViewLists.add(imageView);
    }

    /**
     * Removes the last dot from both the layout and the list, which need at least one dot; with
     * none, the index is -1.
     */
    public void removeView() {
        dotLayout.removeViewAt(dotViewLists.size() - 1);
        dotViewLists.remove(dotViewLists.size() - 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        nowPage = position;
    }

    @Override
    public void onPageSelected(int position) {
        // With no meeting, neither the dots nor the layout mode change.
        if (meeting != null) {
            for (int i = 0; i < fragments.size(); i++) {
                // With three fragments, position 1 selects dot 1 and deselects dots 0 and 2.
                if (position % fragments.size() == i) {
                    dotViewLists.get(i).setBackgroundResource(selectedDot);
                } else {
                    dotViewLists.get(i).setBackgroundResource(unselectedDot);
                }
            }
            // On TV, every page is cast to a gallery fragment and passed on with its position.
            if (isTV) {
                //电视
                meeting.switchTVGalleryMode(position, (GalleryTVItemFragment) fragments.get(position));
            } else {
                //手机
                if (isHostControl) {
                    // Under host control, only the speaker page switches mode; page 0 does not
                    // trigger driving mode. With a base page count of 2, this is position 1.
                    if (position == phoneMeetBasepageNum - 1) {
                        // If the speaker fragment is not ready yet, the switch is skipped, and
                        // this listener does not try it again.
                        if (((SpeakerModeFragment) fragments.get(position)).isReady) {
                            meeting.switchSpeakerMode((SpeakerModeFragment) fragments.get(position));
                        }
                    }
                } else {
                    // Without host control, page 0 is always cast to the driving-mode fragment.
                    if (position == 0) {
                        meeting.switchDrivingMode((DrivingModeFragment) fragments.get(0));
                    } else if (position == phoneMeetBasepageNum - 1) {
                        if (((SpeakerModeFragment) fragments.get(position)).isReady) {
                            meeting.switchSpeakerMode((SpeakerModeFragment) fragments.get(position));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
