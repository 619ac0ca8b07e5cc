/*
 * Manages one gallery-mode page with four video views (the user's own plus three others), and asks
 * the shared Meeting to bind streams to them by page id through switchGalleryMode. Binding happens
 * in onCreateView or in setUserVisibleHint, and isReady tells the call whether this page is the
 * visible one. Becoming visible schedules a task that drops every subscription except the current
 * gallery page, and it also cancels any pending detach. Becoming hidden does the reverse: it
 * schedules detaching the renders of all four views and cancels the unsubscribe. The views are
 * disposed with the fragment's view.
 */
package cn.velvanex.meeting.meeting.modelPhone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.view.T3VideoView;
import cn.priladex.avd.Tlog;

public class GalleryModeFragment extends Fragment {
    private static final String TAG = "GalleryModeFragment";
    public T3VideoView videoViewMine;
    public T3VideoView videoView1;
    public T3VideoView videoView2;
    public T3VideoView videoView3;
    /**
     * True only between a visible hint and the next hidden hint.
     */
    public boolean isReady = false;
    /**
     * Page index handed to switchGalleryMode; it stays 0 for an instance built with the empty
     * constructor.
     */
    private int galleryModePageId = 0;
    private Meeting meeting;
    private Handler mHandler;
    private Context context;

    private View view;

    public GalleryModeFragment() {
        Tlog.d(TAG, "GalleryModeFragment");
    }

    @SuppressLint("ValidFragment")
    public GalleryModeFragment(int galleryModePageId, Meeting meeting, Handler mHandler) {
        this.meeting = meeting;
        this.galleryModePageId = galleryModePageId;
        this.mHandler = mHandler;
        Tlog.d(TAG, "GalleryModeFragment2");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gallery_mode_fragment, container, false);
        Tlog.d(TAG, "GalleryModeFragment.onCreateView");
        videoViewMine = (T3VideoView) view.findViewById(R.id.t3_videoview_mine);
        videoView1 = (T3VideoView) view.findViewById(R.id.t3_videoview_1);
        videoView2 = (T3VideoView) view.findViewById(R.id.t3_videoview_2);
        videoView3 = (T3VideoView) view.findViewById(R.id.t3_videoview_3);

        // Binding here happens while gallery mode is active, or when the page was shown before
        // its view existed. isReady is whatever setUserVisibleHint last set, so false unless the
        // page was already shown.
        if (isReady || Meeting.getInstance().selectMode == Meeting.SelectMode.GalleryMode)
            Meeting.getInstance().switchGalleryMode(galleryModePageId, this, isReady);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // isReady must be set before switchGalleryMode so that the call sees the page as
            // ready. A page shown before its view exists (the pager restoring its page after the
            // screen is re-created) is switched by onCreateView instead.
            isReady = true;
            if (view != null)
                meeting.switchGalleryMode(galleryModePageId, this, isReady);
            mHandler.postDelayed(unsub_thread, Constants.AUTO_UNSUB);
            // Cancelling the detach means a quick hide-then-show does not strip renders from the
            // page that is now visible.
            mHandler.removeCallbacks(detach_thread);
        } else {
            // Detaching waits Constants.AUTO_DETACH, so a brief swipe away keeps the renders
            // attached; the unsubscribe task is cancelled because this page no longer drives
            // subscriptions.
            mHandler.postDelayed(detach_thread, Constants.AUTO_DETACH);
            mHandler.removeCallbacks(unsub_thread);
            isReady = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Tlog.d(TAG, "GalleryModeFragment.onDestroyView");
        // Each of the four views is disposed once its hierarchy is torn down; a later onCreateView
        // finds fresh views.
        videoViewMine.dispose();
        videoView1.dispose();
        videoView2.dispose();
        videoView3.dispose();
    }

    Runnable unsub_thread = new Runnable() {
        @Override
        public void run() {
            // Mode and room are rechecked at fire time, because the mode may have changed during
            // the AUTO_UNSUB delay.
            if (meeting.selectMode == Meeting.SelectMode.GalleryMode && meeting.room != null) {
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
     * Each view is handed to myDetachRender in turn; it is called from the delayed task and is
     * also public.
     */
    public void detachThisView() {
        meeting.myDetachRender(videoViewMine);
        meeting.myDetachRender(videoView1);
        meeting.myDetachRender(videoView2);
        meeting.myDetachRender(videoView3);
    }

}
