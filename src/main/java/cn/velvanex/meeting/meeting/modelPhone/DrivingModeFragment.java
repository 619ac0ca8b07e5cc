/*
 * Runs the driving-mode page, which has one large talk button and a status line, and it toggles
 * the local microphone through the shared Meeting object. A click passes two gates before the
 * microphone is flipped: the host-control setting, then the last mute-all setting. After the
 * click, both views are restyled to match the new state. While the page is visible, a delayed task
 * on the caller's handler drops video subscriptions, the screen share and the local camera,
 * provided the meeting is still in driving mode and has a room. The margins of the two views
 * switch between two sets whenever the screen's height-to-width relation changes.
 */
package cn.velvanex.meeting.meeting.modelPhone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.Constants;
import cn.velvanex.meeting.util.DensityUtil;
import cn.velvanex.meeting.view.SToast;

public class DrivingModeFragment extends Fragment implements View.OnClickListener {
    /**
     * Stored in onAttach and used by onCreateView to reach WindowManager, so view creation depends
     * on attachment having happened first.
     */
    private Context context;

    /**
     * Local copy of the microphone state: onClick reloads it from meeting.mAudio before toggling,
     * so it is only as current as the last click.
     */
    public boolean isOpenMic = false;
    public TextView tvMicrophone;
    public TextView tvTipMicrophone;
    /**
     * Mirrors the visibility hint: true while this page is the visible one.
     */
    public boolean isInDrivingMode = false;
    private Meeting meeting;
    private Handler mHandler;

    private boolean isHostControl;

    public DrivingModeFragment() {
    }

    /**
     * The host-control flag is read once here, so a change to that setting is not seen by an
     * existing instance.
     */
    @SuppressLint("ValidFragment")
    public DrivingModeFragment(Meeting meeting, Handler mHandler) {
        this.meeting = meeting;
        this.mHandler = mHandler;

        isHostControl = N2MSetting.getInstance().getHostControl();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driving_mode_fragment, container, false);
        tvMicrophone = (TextView) view.findViewById(R.id.tv_microphone);
        tvTipMicrophone = (TextView) view.findViewById(R.id.tv_tip_microphone);
        tvMicrophone.setOnClickListener(this);

        // These are pixel sizes, while onConfigurationChanged passes dp values; initConfiguration
        // only compares height with width, so the units never mix.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        initConfiguration(height, width);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_microphone) {
            // With host control on, anyone for whom isMyMeeting is false cannot touch the
            // microphone at all.
            if(isHostControl && !meeting.isMyMeeting()){
                SToast.shortToast(context, R.string.host_control_tip);
                return;
            }

            isOpenMic = meeting.mAudio.isOpenMicrophone();

            // After a mute-all, a non-host may still close the microphone but not open it: the
            // toast and early return happen only when the microphone is currently closed.
            if (!meeting.IamTheHost() && N2MSetting.getInstance().getLastMuteAudioAll()) {
                if (!isOpenMic) {
                    SToast.shortToast(
                            N2MApplication.getContextObject(),
                            R.string.tip_mute_all);
                    return;
                }
            }

            // The flag is flipped to the expected new state rather than re-read after
            // openCloseLocalMicrophone, and initView draws from it.
            isOpenMic = !isOpenMic;
            meeting.openCloseLocalMicrophone();
            initView();
        }
    }

    /**
     * The two states swap the same pair of colours: open shows the tip in the driving colour and
     * white text on the open drawable, while closed reverses both.
     */
    public void initView() {
        if (isOpenMic) {
            tvTipMicrophone.setText(R.string.tip_open_microphone);
            tvTipMicrophone.setTextColor(getResources().getColor(R.color.drivingMainColor));
            tvMicrophone.setText(R.string.tip_stop_talk);
            tvMicrophone.setBackgroundResource(R.drawable.driving_mic_open);
            tvMicrophone.setTextColor(getResources().getColor(R.color.White));
        } else {
            tvTipMicrophone.setText(R.string.tip_close_microphone);
            tvTipMicrophone.setTextColor(getResources().getColor(R.color.White));
            tvMicrophone.setText(R.string.tip_talk);
            tvMicrophone.setBackgroundResource(R.drawable.driving_mic_close);
            tvMicrophone.setTextColor(getResources().getColor(R.color.drivingMainColor));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts the Constants.AUTO_UNSUB countdown, and becoming hidden cancels
        // it, so swiping away before it fires keeps every subscription.
        if (isVisibleToUser) {
            isInDrivingMode = true;
            mHandler.postDelayed(unsub_thread, Constants.AUTO_UNSUB);
        } else {
            isInDrivingMode = false;
            mHandler.removeCallbacks(unsub_thread);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initConfiguration(newConfig.screenHeightDp, newConfig.screenWidthDp);
    }

    /**
     * Example: a 1080x1920 portrait screen has height > width, which gives the button a 100dp
     * bottom margin and the tip a 200dp top margin. Landscape, or a square screen, uses 50dp for
     * both.
     */
    private void initConfiguration(int height, int width){
        RelativeLayout.LayoutParams RL1 = (RelativeLayout.LayoutParams) tvMicrophone.getLayoutParams();
        RelativeLayout.LayoutParams RL2 = (RelativeLayout.LayoutParams) tvTipMicrophone.getLayoutParams();
        if (height <= width) {
            RL1.setMargins(0, 0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 50f));
            RL2.setMargins(0, DensityUtil.dip2px(N2MApplication.getContextObject(), 50f), 0, 0);

        } else {
            RL1.setMargins(0, 0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 100f));
            RL2.setMargins(0, DensityUtil.dip2px(N2MApplication.getContextObject(), 200f), 0, 0);
        }
        tvMicrophone.setLayoutParams(RL1);
        tvTipMicrophone.setLayoutParams(RL2);
    }

    /**
     * Mode and room are checked again when the task fires, because the user may have changed mode
     * or left during the delay.
     */
    Runnable unsub_thread = new Runnable() {
        @Override
        public void run() {
            if (meeting.selectMode == Meeting.SelectMode.DrivingMode && meeting.room != null) {
                meeting.unSubAllVideo();
                meeting.unSubScreen();
                meeting.mVideo.unpublishLocalCamera();
            }
        }
    };

}
