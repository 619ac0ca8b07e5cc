/*
 * Runs the speaker-mode page, which holds a large video view, a small video view layered over it
 * and a whiteboard view, all wired to the shared Meeting. When the page is built, the whiteboard
 * is attached, and if the meeting is already in speaker mode, switchSpeakerMode binds streams to
 * this fragment. A visible hint posts a task that drops every video subscription except the
 * speaker-mode ones, and it cancels any pending detach. toShowSmallT3 shifts the small view and
 * whiteboard margins, and focus changes swap the small view's border drawable.
 */
package cn.velvanex.meeting.meeting.modelPhone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.DensityUtil;
import cn.velvanex.meeting.view.T3VideoView;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.WhiteboardView;

public class SpeakerModeFragment extends Fragment implements View.OnFocusChangeListener {
    private static final String TAG = "SpeakerModeFragment";
    public T3VideoView T3ViewBig;
    public T3VideoView T3ViewSmall;
    public WhiteboardView whiteboardView;
    public boolean isReady = false;
    private static boolean isInited = false;
    private int[] test = new int[]{};
    private Meeting meeting;
    private Handler mHandler;
    private View view;
    /**
     * Stored on attach; nothing in this class reads it.
     */
    private Activity activity;

    public SpeakerModeFragment() {
        Tlog.d(TAG, "SpeakerModeFragment");
    }

    @SuppressLint("ValidFragment")
    public SpeakerModeFragment(Meeting meeting, Handler mHandler) {
        this.meeting = meeting;
        this.mHandler = mHandler;
        Tlog.d(TAG, "SpeakerModeFragment2");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.speaker_mode_fragment, container, false);
        Tlog.d(TAG, "SpeakerModeFragment.onCreateView");
        T3ViewBig = (T3VideoView) view.findViewById(R.id.vv_big);
        T3ViewBig.setName("big");
        T3ViewSmall = (T3VideoView) view.findViewById(R.id.vv_small);
        // Draws the small view's surface above the other surfaces of the window, so the big view
        // beneath it does not cover it.
        T3ViewSmall.setZOrderOnTop(true);
        T3ViewSmall.setBackgroundResource(R.drawable.glview_stroke_white);
        // Read once at view creation, so changing the setting affects only views built afterwards.
        T3ViewSmall.setVisibility(N2MSetting.getInstance().getShowSpeakModelSelfVideo()
                ? View.VISIBLE
                : View.GONE);

        whiteboardView = (WhiteboardView) view.findViewById(R.id.whiteboardView);
        // meeting is set only by the two-argument constructor; without it, neither the whiteboard
        // nor the streams are wired.
        if (meeting != null) {
            meeting.attachWhiteboardView(whiteboardView);
            if(meeting.selectMode == Meeting.SelectMode.SpeakerMode)
                meeting.switchSpeakerMode(this);
        }

        T3ViewSmall.setOnFocusChangeListener(this);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isReady = true;
            // A zero delay still runs on a later pass of the handler's loop, after this callback
            // returns. There is no hidden branch, so isReady stays true and nothing is cancelled
            // when the page is hidden.
            mHandler.postDelayed(unsub_thread, 0);
            mHandler.removeCallbacks(detach_thread);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root's children are cleared only when the root is a RelativeLayout; the two video
        // views are disposed after that regardless.
        if(view instanceof RelativeLayout)
        ((RelativeLayout) view).removeAllViews();
        Tlog.d(TAG, "SpeakerModeFragment.onDestroyView");
        T3ViewBig.dispose();
        T3ViewSmall.dispose();
    }


    Runnable unsub_thread = new Runnable() {
        @Override
        public void run() {
            // Rechecked at run time, because the mode or the room may have changed since the task
            // was posted.
            if (meeting.selectMode == Meeting.SelectMode.SpeakerMode && meeting.room != null)
                meeting.unSubExceptSpeakerModeVideo();
        }
    };

    Runnable detach_thread = new Runnable() {
        @Override
        public void run() {
            detachThisView();
        }
    };

    public void detachThisView() {
        meeting.myDetachRender(T3ViewBig);
        meeting.myDetachRender(T3ViewSmall);
    }


    /**
     * Example: shown, the small view sits 10dp from the right and 70dp from the bottom, and the
     * whiteboard gets a 50dp bottom margin. Hidden, the small view moves to 10dp and 10dp, and the
     * whiteboard margin drops to 0. Only the small view's params are set back; the whiteboard's
     * params object is changed in place.
     */
    public void toShowSmallT3(boolean isShow) {
        RelativeLayout.LayoutParams RL1 = (RelativeLayout.LayoutParams) T3ViewSmall.getLayoutParams();
        if (isShow) {
            RL1.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 10f), DensityUtil.dip2px(N2MApplication.getContextObject(), 70f));
            RelativeLayout.LayoutParams wBRL1 = (RelativeLayout.LayoutParams) whiteboardView.getLayoutParams();
            wBRL1.setMargins(0, 0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 50f));
        } else {
            RL1.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 10f), DensityUtil.dip2px(N2MApplication.getContextObject(), 10f));
            RelativeLayout.LayoutParams wBRL1 = (RelativeLayout.LayoutParams) whiteboardView.getLayoutParams();
            wBRL1.setMargins(0, 0, 0, 0);
        }
        T3ViewSmall.setLayoutParams(RL1);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            T3ViewSmall.setBackgroundResource(R.drawable.focus_stroke);
        else
            T3ViewSmall.setBackgroundResource(R.drawable.bg_null);
    }

}
