/*
 * One page of the TV gallery: it creates MaxUserGallery T3VideoView objects in t3VideoViewList and
 * hands itself, with its page index, to meeting.switchTVGalleryMode. The views are only collected
 * in the list here; this class does not add them to rlViews. Visibility hints from the pager or
 * from GalleryTVFragment drive delayed work on the shared Handler: being shown schedules an
 * unsubscribe of other gallery video, and being hidden schedules detaching this page's renders.
 * onDestroyView disposes the views, so the next onCreateView creates fresh ones.
 */
package cn.velvanex.meeting.meeting.modelTV;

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

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.view.T3VideoView;
import cn.priladex.avd.Tlog;

import java.util.ArrayList;
import java.util.List;

public class GalleryTVItemFragment extends Fragment {
    /**
     * Zero-based position of this page in the gallery pager, passed to the meeting when the page
     * is switched in.
     */
    private int pageIndex = 0;

    private static final String TAG = "GalleryTVItemFragment";
    private View view;
    public RelativeLayout rlViews;
    public LinearLayout llGalleryMode;
    private Meeting meeting;
    public int MaxUserGallery;
    /**
     * Filled in onCreateView with MaxUserGallery views and emptied in onDestroyView;
     * detachThisView and the meeting read it.
     */
    public List<T3VideoView> t3VideoViewList = new ArrayList<>();
    public int mScreenWidth, mScreenHeight;
    public boolean isReady = false;//页面当前是否可见
    private Context context;
    private Handler mHandler;

    public GalleryTVItemFragment() {
        Tlog.d(TAG, "GalleryTVItemFragment");
    }

    @SuppressLint("ValidFragment")
    public GalleryTVItemFragment(int position, Meeting meeting, int MaxUserGallery, Handler mHandler) {
        this.pageIndex = position;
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
        // The view and its video views are built on the first pass and again after onDestroyView.
        if (view == null) {
            view = inflater.inflate(R.layout.gallery_tv_item_fragment, container, false);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The screen size is kept in public fields for other code to read; nothing in this
            // class uses it.
            mScreenWidth = wm.getDefaultDisplay().getWidth();
            mScreenHeight = wm.getDefaultDisplay().getHeight();

            rlViews = view.findViewById(R.id.rl_views);
            llGalleryMode = view.findViewById(R.id.ll_gallery_mode);

            for (int i = 0; i < MaxUserGallery; i++) {
                addT3View();
            }
            // A visibility hint that arrives before the view exists cannot switch the mode,
            // because llGalleryMode is still null then, so isReady remembers the hint and the
            // switch happens here once the views are built.
            if (isReady) {
                meeting.switchTVGalleryMode(pageIndex, GalleryTVItemFragment.this);
            }
        }
        // The view is taken out of any parent it still has before it is returned, so the container
        // can attach it without an already-has-a-parent error.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * This empties the list and drops the view, so onCreateView builds both again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (t3VideoViewList != null && !t3VideoViewList.isEmpty()) {
            Tlog.d(TAG, "GalleryTVItemFragment.onDestroyView nor:" + t3VideoViewList.size());


            // Each view is disposed before the list is cleared; after that, detachThisView finds
            // nothing left to detach.
            for (int i = 0; i < t3VideoViewList.size(); i++) {
                t3VideoViewList.get(i).dispose();
            }

            t3VideoViewList.clear();
        }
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
        T3VideoView t3VideoView = new T3VideoView(context);
        // Each view draws on top with a white stroke background, and is only collected in the
        // list, not added to any layout.
        t3VideoView.setZOrderOnTop(true);
        t3VideoView.setBackgroundResource(R.drawable.glview_stroke_white);
        t3VideoViewList.add(t3VideoView);
       
    }

    /**
     * Only the four-argument constructor sets mHandler and meeting; a page restored through the
     * empty constructor has neither and ignores visibility. Each transition
     * schedules one task and cancels the other. removeCallbacks drops every pending post of that
     * runnable, including repeats.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mHandler == null) {
            return;
        }
        if (isVisibleToUser) {
            isReady = true;
            mHandler.postDelayed(unsub_thread, Constants.AUTO_UNSUB);
            if (llGalleryMode != null) {
                meeting.switchTVGalleryMode(pageIndex, GalleryTVItemFragment.this);
                llGalleryMode.setVisibility(View.VISIBLE);
            }
            // Cancelling the pending detach means that a page shown again within AUTO_DETACH of
            // being hidden keeps its renders attached.
            mHandler.removeCallbacks(detach_thread);
        } else {
            if (llGalleryMode != null) {
                llGalleryMode.setVisibility(View.GONE);
            }
            // Hiding removes the mode layout at once but defers the detach by AUTO_DETACH, and
            // cancels any unsubscribe still waiting.
            mHandler.postDelayed(detach_thread, Constants.AUTO_DETACH);
            mHandler.removeCallbacks(unsub_thread);
            isReady = false;
        }
    }

    Runnable detach_thread = new Runnable() {
        @Override
        public void run() {
            detachThisView();
        }
    };

    /**
     * Hides each video view and detaches it from the meeting's rendering; the views stay in the
     * list for the next switchTVGalleryMode.
     */
    public void detachThisView() {
        if (t3VideoViewList != null && !t3VideoViewList.isEmpty()) {
            for (int i = 0; i < t3VideoViewList.size(); i++) {
                t3VideoViewList.get(i).setVisibility(View.GONE);
                meeting.myDetachRender(t3VideoViewList.get(i));
            }
        }
       
    }

    Runnable unsub_thread = new Runnable() {
        @Override
        public void run() {
            // The unsubscribe runs only if the meeting is still in TV gallery mode and has a room
            // when the delay ends; otherwise the task does nothing.
            if (meeting.selectMode == Meeting.SelectMode.TVGalleryMode) {
                if (meeting.room != null) {
                    meeting.unSubExceptNowGalleryModeVideo();
                }
            }

        }
    };
}
