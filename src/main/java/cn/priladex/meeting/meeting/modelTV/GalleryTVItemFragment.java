/*
 * One page of the TV gallery: builds MaxUserGallery video views and lets the meeting place videos
 * for its pageIndex while the page is visible. setUserVisibleHint drives the work through the
 * shared handler: showing the page switches the meeting to it and schedules unsubscribing other
 * pages' videos, hiding it schedules detaching this page's renderers, and each direction cancels
 * the other's pending task. onDestroyView disposes and clears the video views and drops the root,
 * so the next onCreateView inflates and builds them again.
 */
package cn.priladex.meeting.meeting.modelTV;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.priladex.avd.Tlog;
import cn.priladex.meeting.R;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.util.Constants;
import cn.priladex.meeting.view.T3VideoView;

import java.util.ArrayList;
import java.util.List;

public class GalleryTVItemFragment extends Fragment {
    private static final String TAG = "GalleryTVItemFragment";
    public RelativeLayout rlViews;
    private int pageIndex = 0;
    /**
     * Filled by addT3View in onCreateView; this class never adds the views to rlViews itself.
     */
    public List<T3VideoView> t3VideoViewList = new ArrayList<T3VideoView>();
    /**
     * Set by setUserVisibleHint; lets onCreateView switch the meeting to this page when it became
     * visible before its view existed.
     */
    public boolean isReady = false;

    private View view;
    private Meeting meeting;
    public int MaxUserGallery;
    public LinearLayout llGalleryMode;
    public int mScreenWidth;
    public int mScreenHeight;

    private Context context;
    private Handler mHandler;

    public GalleryTVItemFragment() {
        Tlog.d(TAG, "GalleryTVItemFragment");
    }

    @SuppressLint("ValidFragment")
    public GalleryTVItemFragment(int pageIndex, Meeting meeting, int MaxUserGallery, Handler mHandler) {
        this.pageIndex = pageIndex;
        this.meeting = meeting;
        this.MaxUserGallery = MaxUserGallery;
        this.mHandler = mHandler;

        Tlog.d(TAG, "GalleryTVItemFragment2");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Log.i(TAG, "onAttach context");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated on the first pass and again after onDestroyView. A reused view
        // is removed from its old parent first, since a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.gallery_tv_item_fragment, container, false);

            // context comes from onAttach, which runs before onCreateView.
            WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            // Screen size in pixels, taken at each inflation.
            mScreenWidth = wm.getDefaultDisplay().getWidth();
            mScreenHeight = wm.getDefaultDisplay().getHeight();


            rlViews = (RelativeLayout) view.findViewById(R.id.rl_views);
            llGalleryMode = (LinearLayout) view.findViewById(R.id.ll_gallery_mode);
            // Example: MaxUserGallery 9 creates nine views, one per user slot on the page.
            for (int i = 0; i < MaxUserGallery; i++) {
                addT3View();
            }

            // Covers setUserVisibleHint(true) arriving before the view existed, when llGalleryMode
            // was still null and the switch was skipped there.
            if (isReady) {
                meeting.switchTVGalleryMode(pageIndex, this);
            }
        }

        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each video view is disposed and the list emptied, so the next onCreateView starts from
        // an empty list instead of appending to disposed views.
        if (t3VideoViewList != null && !t3VideoViewList.isEmpty()) {
            Tlog.d(TAG, "GalleryTVItemFragment.onDestroyView nor:" + t3VideoViewList.size());

            for (int i = 0; i < t3VideoViewList.size(); i++) {
                t3VideoViewList.get(i).dispose();
            }

            t3VideoViewList.clear();

        }
        // Clearing view makes the next onCreateView inflate again, matching the now-empty view
        // list.
        view = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    private void addT3View() {
        // Same z-order and white stroke border as the small view in speaker mode.
        T3VideoView T3ViewSmall = new T3VideoView(context);
        T3ViewSmall.setZOrderOnTop(true);
        T3ViewSmall.setBackgroundResource(R.drawable.glview_stroke_white);
        t3VideoViewList.add(T3ViewSmall);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page restored through the empty constructor has no handler or meeting.
        if (mHandler == null) {
            return;
        }
        if (isVisibleToUser) {
            isReady = true;
            // AUTO_UNSUB and AUTO_DETACH delay the work, so a quick swipe away and back cancels a
            // pending unsubscribe or detach before it runs.
            mHandler.postDelayed(unsub_thread, Constants.AUTO_UNSUB);
            // A null llGalleryMode means the view is not built yet; onCreateView then does the
            // switch because isReady is now true.
            if (llGalleryMode != null) {
                meeting.switchTVGalleryMode(pageIndex, this);
                llGalleryMode.setVisibility(View.VISIBLE);
            }
            mHandler.removeCallbacks(detach_thread);
        } else {
            if (llGalleryMode != null) {
                llGalleryMode.setVisibility(View.GONE);
            }

            //分离视图
            mHandler.postDelayed(detach_thread, Constants.AUTO_DETACH);
            mHandler.removeCallbacks(unsub_thread);

            isReady = false;
        }
    }

    Runnable unsub_thread = new Runnable() {
        @Override
        public void run() {
            if (meeting.selectMode == Meeting.SelectMode.TVGalleryMode && meeting.room != null) {
                //取消当前画廊页以外的视频订阅
                meeting.unSubExceptNowGalleryModeVideo();
            }
        }
    };
    Runnable detach_thread = new Runnable() {
        @Override
        public void run() {
            detachThisView();
        }
    };


    /**
     * Hides each video view and detaches its renderer through the meeting; the views stay in the
     * list for when the page is shown again.
     */
    public void detachThisView() {
        if ((t3VideoViewList == null || t3VideoViewList.isEmpty())) {
            return;
        }
        //释放视频
        for (int i = 0; i < t3VideoViewList.size(); i++) {
            t3VideoViewList.get(i).setVisibility(View.GONE);
            meeting.myDetachRender(t3VideoViewList.get(i));
        }

    }
}
