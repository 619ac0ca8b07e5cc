/*
 * Builds the TV speaker layout: the big, small and screen video views come from the inflated
 * layout, and two further sets of T3VideoView objects are created, a row of small views and a
 * gallery set, before the fragment is passed to meeting.switchTVSpeakerMode. onCreateView records
 * the screen size and onActivityCreated then builds the views, an order initView relies on because
 * the small views' sizes are computed from mScreenWidth. Whether the small row is shown is read
 * from settings once, in the constructor. onDestroyView disposes the views and onDestroy detaches
 * the big view's render.
 */
package cn.velvanex.meeting.meeting.modelTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.view.T3VideoView;
import cn.priladex.avd.Tlog;

import java.util.ArrayList;
import java.util.List;

public class SpeakerTVFragment extends Fragment {
    private static final String TAG = "SpeakerTVFragment";
    private Activity activity;
    private View view;
    public List<T3VideoView> t3VideoViewList = new ArrayList<>();
    public List<T3VideoView> t3GalleryVideoViewList = new ArrayList<>();
    public T3VideoView T3ViewBig;
    public T3VideoView T3ViewSmall;
    public T3VideoView T3ViewScreen;
    public ImageView ivArrowLeft, ivArrowRight;
    public RelativeLayout rlSmallViews;
    public RelativeLayout rlGalleryViews;
    public LinearLayout llTopT3views;
    public int mScreenWidth, mScreenHeight;
    /**
     * Read once from N2MSetting in the meeting constructor; an instance made by the empty
     * constructor keeps the default false, so its small views are built but never added to the
     * layout.
     */
    private boolean showSmallVideo;
    private Meeting meeting;

    public SpeakerTVFragment() {
        Tlog.d(TAG, "SpeakerTVFragment");
    }

    @SuppressLint("ValidFragment")
    public SpeakerTVFragment(Meeting meeting) {
        this.meeting = meeting;
        showSmallVideo = N2MSetting.getInstance().getShowSmallView();
        Tlog.d(TAG, "SpeakerTVFragment2");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.speaker_tv_fragment, container, false);

        // Uses the activity saved in onAttach, which the framework calls before onCreateView.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // All disposal is skipped when t3VideoViewList is empty, including the big, small, screen
        // and gallery views.
        if (t3VideoViewList != null && !t3VideoViewList.isEmpty()) {
            Tlog.d(TAG, "SpeakerTVFragment.onDestroyView nor:" + t3VideoViewList.size() + " gal:" + t3GalleryVideoViewList.size());

            if (T3ViewBig != null) {
                T3ViewBig.dispose();
            }
            if (T3ViewSmall != null) {
                T3ViewSmall.dispose();
            }
            if (T3ViewScreen != null) {
                T3ViewScreen.dispose();
            }
       
            for (int i = 0; i < t3VideoViewList.size(); i++) {
                t3VideoViewList.get(i).dispose();
            }
            t3VideoViewList.clear();

            for (int i = 0; i < t3GalleryVideoViewList.size(); i++) {
                t3GalleryVideoViewList.get(i).dispose();
            }
            t3GalleryVideoViewList.clear();
        }
       
    }

    private void initView() {
        llTopT3views = view.findViewById(R.id.ll_top_t3views);

        rlSmallViews = view.findViewById(R.id.rl_small_views);
        rlGalleryViews = view.findViewById(R.id.rl_gallery_views);
        ivArrowLeft = view.findViewById(R.id.iv_arrow_left);
        ivArrowRight = view.findViewById(R.id.iv_arrow_right);
        T3ViewBig = view.findViewById(R.id.vv_big);
        T3ViewSmall = view.findViewById(R.id.vv_small);
        T3ViewScreen = view.findViewById(R.id.vv_screen);

        T3ViewSmall.setZOrderOnTop(true);

        // Small views are created in index order, and each index sets that view's own left offset
        // in addT3View.
        for (int i = 0; i < Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT; i++) {
            addT3View(rlSmallViews, i);
        }


        // Gallery views get no layout parameters and are not added to any layout here; they are
        // only kept in t3GalleryVideoViewList.
        for (int i = 0; i < Constants.GALLERY_FC_MODE_SMALLVIEW_COUNT; i++) {
            addGalleryT3View();
        }

        // Called last, once both lists are filled, so the meeting receives the complete set of
        // views.
        meeting.switchTVSpeakerMode(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void addT3View(RelativeLayout rlSmallViews, int i) {
        T3VideoView t3VideoView = new T3VideoView(activity);
        t3VideoView.setZOrderOnTop(true);
        t3VideoView.setFocusable(true);
        // Each small view is one (count + 3)th of the screen width at 16:9; for example, a 1920 px
        // screen and a count of 5 give 1920 / 8 = 240 px wide and 9 * 240 / 16 = 135 px high.
        int iNextWidth = mScreenWidth / (Constants.SPEAKER_TV_MODE_SMALLVIEW_COUNT + 3);
        int iNextHeight = 9 * iNextWidth / 16;
        // The MATCH_PARENT and WRAP_CONTENT values are overwritten by the computed width and
        // height just below.
        RelativeLayout.LayoutParams rvsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rvsLp.width = iNextWidth;
        rvsLp.height = iNextHeight;
        // The left margin puts view i directly after view i - 1, so with 240 px views the third
        // one (i = 2) starts at 480 px.
        rvsLp.setMargins(i * iNextWidth, 0, 0, 0);
        t3VideoView.setLayoutParams(rvsLp);
        if (showSmallVideo) {
            rlSmallViews.addView(t3VideoView);
        }
        // The view joins the list even when it is not shown, so after initView the list holds one
        // view per index either way.
        t3VideoViewList.add(t3VideoView);
    }

    private void addGalleryT3View() {
        T3VideoView t3VideoView = new T3VideoView(activity);
        t3VideoView.setZOrderOnTop(true);
        t3VideoView.setBackgroundResource(R.drawable.glview_stroke_white);
        t3GalleryVideoViewList.add(t3VideoView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView does not detach the big view's render, so it is detached here when the
        // fragment itself is destroyed; the null checks skip this when the meeting or the view was
        // never set.
        if (meeting != null && T3ViewBig != null) {
            meeting.myDetachRender(T3ViewBig);
        }
    }
}
