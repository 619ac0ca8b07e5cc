/*
 * Shows the speaker-mode layout: a large video view, a small self-video view drawn over it, and a
 * whiteboard, all handed to the shared Meeting object. The fragment is built with a Meeting and a
 * Handler. onCreateView wires the views into the meeting and, when speaker mode is already the
 * selected mode, switches the meeting to this fragment. Becoming visible posts a task that drops
 * video subscriptions outside speaker mode and cancels any pending detach of the renderers.
 * onDestroyView disposes both video views, so they are usable only between view creation and view
 * destruction.
 */
package cn.priladex.meeting.meeting.modelPhone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.priladex.avd.Tlog;
import cn.priladex.avd.VideoRenderer;
import cn.priladex.avd.WhiteboardView;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.meeting.Meeting;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.DensityUtil;
import cn.priladex.meeting.view.T3VideoView;

public class SpeakerModeFragment extends Fragment implements View.OnFocusChangeListener {

    private static final String TAG = "SpeakerModeFragment";
    private static boolean isInited = false;
    public T3VideoView T3ViewBig;
    public T3VideoView T3ViewSmall;
    private View view;
    public boolean isReady = false;
    private Meeting meeting;
    private Activity activity;
    private int[] test = {};
    private Handler mHandler;
    public WhiteboardView whiteboardView;

    public SpeakerModeFragment() {
        Tlog.d(TAG, "SpeakerModeFragment");
    }

    /**
     * Only this constructor sets meeting and mHandler; onCreateView and setUserVisibleHint
     * dereference both, so they depend on this constructor having been used.
     */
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

        // When the big view's renderer reports blocked frames, the video currently shown there is
        // unsubscribed by its id through the meeting, with false passed as the first flag.
        T3ViewBig.getRender().setFrameBlockedCallback(new VideoRenderer.FrameBlockedCallback() {
            @Override
            public void blockedCallback() {
                Tlog.w("ttt", "重新订阅视频");
                meeting.myUnSubscribeVideo(false, T3ViewBig.getVideoId());
            }
        });

        T3ViewSmall = (T3VideoView) view.findViewById(R.id.vv_small);
        // setZOrderOnTop places the small view's surface above the big view, so the
        // picture-in-picture stays visible over the full-size video.
        T3ViewSmall.setZOrderOnTop(true);
        T3ViewSmall.setBackgroundResource(R.drawable.glview_stroke_white);

        // Whether the self view shows at all comes from the saved setting; GONE also takes it out
        // of the layout, not just hides it.
        T3ViewSmall.setVisibility(N2MSetting.getInstance().getShowSpeakModelSelfVideo() ? View.VISIBLE : View.GONE);
        whiteboardView = (WhiteboardView) view.findViewById(R.id.whiteboardView);
        // The whiteboard is attached on every view creation, but the meeting is switched to this
        // fragment only when speaker mode is selected, so inflating it under another mode leaves
        // the meeting's current layout alone.
        meeting.attachWhiteboardView(whiteboardView);
        if (meeting.selectMode == Meeting.SelectMode.SpeakerMode) {
            meeting.switchSpeakerMode(this);
        }
        // Focus changes on the small view swap its border in onFocusChange below.
        T3ViewSmall.setOnFocusChangeListener(this);
        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isReady is only ever set true in this class. Posting with delay 0 runs unsub_thread on
        // the handler's next turn rather than inline, and removing detach_thread cancels a detach
        // scheduled earlier on the same handler.
        if (isVisibleToUser) {
            isReady = true;
            mHandler.postDelayed(unsub_thread, 0);
            mHandler.removeCallbacks(detach_thread);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Children are removed from the root first, then both video views are disposed.
        if (view instanceof RelativeLayout) {  //当然也可以是ViewGroup
            ((RelativeLayout) view).removeAllViews();
        }
        Tlog.d(TAG, "SpeakerModeFragment.onDestroyView");

        // The fields still point at the disposed views afterward, so T3ViewBig and T3ViewSmall are
        // valid only until the next onCreateView replaces them.
        T3ViewBig.dispose();
        T3ViewSmall.dispose();
    }


    /**
     * Runs later on mHandler, so it checks both the selected mode and a non-null room at run time;
     * if the mode changed or no room exists by then, nothing is unsubscribed.
     */
    Runnable unsub_thread = new Runnable() {
        @Override
        public void run() {
            if (meeting.selectMode == Meeting.SelectMode.SpeakerMode && meeting.room != null) {
                //取消演讲者模式以外的视频订阅
                meeting.unSubExceptSpeakerModeVideo();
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
     * Detaches the renderers of both video views through the meeting; the views themselves stay in
     * the layout.
     */
    public void detachThisView() {
        meeting.myDetachRender(T3ViewBig);
        meeting.myDetachRender(T3ViewSmall);

    }

    /**
     * 调节小图的显示位置
     *
     * @param visible
     */
    public void toShowSmallT3(boolean visible) {
        // With visible true the small view gets a 10dp right and 70dp bottom margin and the
        // whiteboard a 50dp bottom margin; with false the small view gets 10dp and 10dp and the
        // whiteboard none. Only the small view's params are reapplied with setLayoutParams; the
        // whiteboard's params are changed in place.
        RelativeLayout.LayoutParams t3LP = (RelativeLayout.LayoutParams) T3ViewSmall.getLayoutParams();
        if (visible) {
            t3LP.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 10), DensityUtil.dip2px(N2MApplication.getContextObject(), 70));//4个参数按顺序分别是左上右下

            RelativeLayout.LayoutParams myPicLocationParams = (RelativeLayout.LayoutParams) whiteboardView.getLayoutParams();
            myPicLocationParams.setMargins(0, 0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 50));

        } else {
            t3LP.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 10), DensityUtil.dip2px(N2MApplication.getContextObject(), 10));//4个参数按顺序分别是左上右下

            RelativeLayout.LayoutParams myPicLocationParams = (RelativeLayout.LayoutParams) whiteboardView.getLayoutParams();
            myPicLocationParams.setMargins(0, 0, 0, 0);

        }
        T3ViewSmall.setLayoutParams(t3LP);
    }

    /**
     * Gaining focus shows the focus border; losing it switches to bg_null, not back to the white
     * stroke set in onCreateView.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            T3ViewSmall.setBackgroundResource(R.drawable.focus_stroke);
        }else {
            T3ViewSmall.setBackgroundResource(R.drawable.bg_null);
        }
    }
}
