/*
 * Keeps a row of dots in step with a view pager's fragments and, as the pager's page-change
 * listener, highlights the dot for the selected page. Selecting a page can also switch the meeting
 * between driving and speaker mode, based on the host-control setting and the base page count.
 * addView and removeView grow or shrink the dots at the end. Callers must keep the dots matched to
 * the fragment list, because onPageSelected uses fragment indexes to pick dots.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.meeting.modelPhone.DrivingModeFragment;
import cn.velvanex.meeting.meeting.modelPhone.SpeakerModeFragment;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页指示条
 * */
public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {

    private int selectedDot = R.drawable.white_spot;  //选中
    private int unselectedDot = R.drawable.black_spot;  //未选中

    private Context context;
    private LinearLayout dotLayout; //小圆点容器
    private int size;  //显示页的个数
    private List<ImageView> dotViewLists = new ArrayList<ImageView>();  //小圆点view
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Meeting meeting;
    private boolean isTV = false;   // 是否为TV
    private boolean isHostControl = false;  // 是否由主持人控制
    private int phoneMeetBasepageNum =2;    //手机基本页面数
    public int nowPage = 0;  //当前页
    private NoScrollViewPager viewPager;

	/**
	 * Clears earlier dots from the container, then builds one 7 dp dot with 5 dp side margins for
	 * each fragment. The fragment list is kept by reference, so later changes to it alter
	 * fragments.size() in onPageSelected. On TV, or when the pager is not a NoScrollViewPager,
	 * viewPager stays null.
	 */
	public ViewPagerIndicator(Context context, LinearLayout dotLayout,
			List<Fragment> fragments, Meeting meeting, ViewPager viewPager) {
        this.dotViewLists.clear();
        dotLayout.removeAllViews();
	    this.context = context;
        this.dotLayout = dotLayout;
        this.size = fragments.size();   // 屏幕个数
        this.fragments = fragments;
        this.meeting = meeting;
		isTV = N2MSetting.getInstance().getIsTV();
		if (!isTV) {
			if (viewPager instanceof NoScrollViewPager)
				this.viewPager = (NoScrollViewPager) viewPager;
		}
		isHostControl = N2MSetting.getInstance().getHostControl();
		phoneMeetBasepageNum = N2MSetting.getInstance().getBasepageNum();

        //添加小圆点
        for (int i = 0; i < size; i++) {
            ImageView im = new ImageView(context);   //创建小圆点
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  //小圆点布局
            layoutParams.leftMargin = DensityUtil.dip2px(context, 5);
            layoutParams.rightMargin = DensityUtil.dip2px(context, 5);
            layoutParams.height = DensityUtil.dip2px(context, 7);
            layoutParams.width = DensityUtil.dip2px(context, 7);
            im.setBackgroundResource(i == 0 ? selectedDot : unselectedDot);   // the pager starts on page 0
            dotLayout.addView(im, layoutParams);  //添加小圆点
            dotViewLists.add(im);  //小圆点
        }
	}

    /**
     * 添加view
     * */
    public void addView() {
        ImageView im = new ImageView(context);   //创建小圆点
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  //小圆点布局
        layoutParams.leftMargin = DensityUtil.dip2px(context, 5);
        layoutParams.rightMargin = DensityUtil.dip2px(context, 5);
        layoutParams.height = DensityUtil.dip2px(context, 7);
        layoutParams.width = DensityUtil.dip2px(context, 7);
        im.setBackgroundResource(unselectedDot);   //要显示的灰色
        dotLayout.addView(im, layoutParams);  //添加小圆点
        dotViewLists.add(im);  //小圆点
    }

    /**
     * 移除最后一个view
     * */
    public void removeView() {
        // Removes the last dot from both the container and the list so their indexes stay aligned.
        // With no dots left, the index is -1 and the call throws.
        dotLayout.removeViewAt(dotViewLists.size() - 1);
        dotViewLists.remove(dotViewLists.size()-1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Holds the index of the first page currently shown. While swiping from page 1 to page 2,
        // it stays 1 until page 2 has fully settled.
        nowPage = position;
    }

    @Override
    public void onPageSelected(int position) {
        if (meeting==null){
            return;
        }
            for (int i = 0; i < fragments.size(); i++) {
                // The modulo maps the position onto the fragment count: with 3 fragments, position
                // 4 selects dot 1.
                if (position%fragments.size() == i) {
                    dotViewLists.get(i).setBackgroundResource(selectedDot);  //选中图片显示
                } else {
                    dotViewLists.get(i).setBackgroundResource(unselectedDot);  //未选中
                }

            }
            if(isHostControl){
                // Under host control, only the speaker page triggers a switch, and only once its
                // fragment is ready. The speaker page is the base page count minus 1, for example
                // 1 when the count is 2. The cast requires that page to hold a
                // SpeakerModeFragment.
                if(position==phoneMeetBasepageNum-1&&((SpeakerModeFragment)fragments.get(position)).isReady){ //滑到发言页时切换到发言状态
                    meeting.switchSpeakerMode((SpeakerModeFragment) fragments.get(position));
                }
            }
            else{
                // Without host control, page 0 switches to driving mode and must hold a
                // DrivingModeFragment. The speaker page is checked with instanceof before its
                // ready flag is read.
                if(position==0){
                    meeting.switchDrivingMode((DrivingModeFragment)fragments.get(0));
                }else if(position==phoneMeetBasepageNum-1&& (fragments.get(position) instanceof SpeakerModeFragment)&&((SpeakerModeFragment)fragments.get(position)).isReady ){
                    meeting.switchSpeakerMode((SpeakerModeFragment)fragments.get(position));
                }
            }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
