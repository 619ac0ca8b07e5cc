/*
 * Shows one participant's video by wrapping an inflated SurfaceViewRenderer in a VideoRenderer,
 * with name, sign and info labels and a placeholder background shown when there is no video.
 * setVideoByDeviceId picks between the surface and the placeholder, going by whether the renderer
 * ends up holding a non-empty video id. Touches go to a GestureDetector for double taps and to a
 * drag state machine that turns finger travel into offsets, as fractions of the screen size, for
 * the renderer. When moving is enabled, touches also go to a ScaleGestureDetector that applies a
 * clamped zoom while two pointers are down. Taps and double taps reach callers through the two
 * callback interfaces. After dispose, glView is null, so setVisibility and setVideoByDeviceId
 * leave the surface alone.
 */
package cn.priladex.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priladex.avd.MVideo;
import cn.priladex.avd.RolePrivilege;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.User;
import cn.priladex.avd.VideoRenderer;
import cn.priladex.meeting.N2MApplication;
import cn.priladex.meeting.R;
import cn.priladex.meeting.meeting.modelPhone.MeetingActivity;
import cn.priladex.meeting.setting.N2MSetting;
import cn.priladex.meeting.util.DensityUtil;
import cn.priladex.meeting.util.StringUtils;

import tee3.webrtc.RendererCommon;
import tee3.webrtc.SurfaceViewRenderer;

public class T3VideoView extends FrameLayout {
	private static final String TAG = "T3VideoView";
    public SurfaceViewRenderer glView;
    public LinearLayout llVovideoBg;
    public TextView tvUserName;
    public TextView tvViewSign;
    private TextView tvVideoInfo;
	/**
	 * Only decides whether touch events reach the scale detector; drag offsets are applied whether
	 * or not it is set.
	 */
	private boolean isCanMove=false;
	/**
	 * Recorded by setNameViewRighit; true once the labels have been moved to the right edge.
	 */
	public boolean isRight=false;
	private User user;
	private String name="";

	private GestureDetectorCallBack gestureDetectorCallBack;
	private TouchViewCallBack touchViewCallBack;
	float scale = 0;
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Created once in init and kept for the view's life; hasVideo and getVideoId read its current
	 * id directly.
	 */
	private VideoRenderer mRenderer;

	public T3VideoView(Context context) {
        this(context, null);
    }

    public T3VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public T3VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The child views must be found before the renderer is built, because the renderer wraps
     * glView; screen width and height are read here only once, for use in drag normalisation.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.t3videoview, this, true);

        glView = (SurfaceViewRenderer) findViewById(R.id.gl_view);
        tvUserName = (TextView) findViewById(R.id.tv_username);
        llVovideoBg = (LinearLayout) findViewById(R.id.ll_novideo_bg);
        tvViewSign = (TextView) findViewById(R.id.tv_sign);
        tvVideoInfo = (TextView) findViewById(R.id.tv_video_info);
        Tlog.d(TAG, "init context:" + context + " glView:" + glView);
        mRenderer = new VideoRenderer(glView);
        // Fits the whole frame inside the view, keeping its aspect ratio, instead of cropping it.
        mRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mRenderer.setAutoRotation(MVideo.isAutoRotation());
        mRenderer.setFirstFrameCallback(new VideoRenderer.FirstFrameCallback() {
            @Override
            public void onFirstFrameArrived(VideoRenderer renderer) {
            }
        });
        WindowManager wm= (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width= wm.getDefaultDisplay().getWidth();
        height= wm.getDefaultDisplay().getHeight();
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new simpleScaleGestueListener());
        gestureDetector= new GestureDetector(new simpleGestureListener());
    }


    /**
     * Only a true argument changes anything: each label gets 5dp right and bottom margins and is
     * aligned to the parent's right, and false does not undo this; the casts require the labels'
     * parent in the layout to be a RelativeLayout.
     */
    public void setNameViewRighit(boolean isRight){
        this.isRight=isRight;
        if (isRight) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvViewSign.getLayoutParams();
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 5), DensityUtil.dip2px(N2MApplication.getContextObject(), 5));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvViewSign.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tvUserName.getLayoutParams();
            layoutParams1.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 5), DensityUtil.dip2px(N2MApplication.getContextObject(), 5));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvUserName.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tvVideoInfo.getLayoutParams();
            layoutParams2.setMargins(0, 0, DensityUtil.dip2px(N2MApplication.getContextObject(), 5), DensityUtil.dip2px(N2MApplication.getContextObject(), 5));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvVideoInfo.setLayoutParams(layoutParams2);
        }
    }

    public void showVideoInfo(boolean isShow) {
        if(isShow) {
            tvVideoInfo.setVisibility(VISIBLE);
        } else {
            tvVideoInfo.setVisibility(GONE);
        }
    }
    
    public void updateVideoInfo(String info) {
        tvVideoInfo.setText(info);
    }

    /**
     * Releases the renderer and drops the surface reference; later calls that use glView without
     * checking for null will fail.
     */
    public void dispose() {
        if(mRenderer != null) {
            mRenderer.dispose();
        }
        glView = null;
    }

    /**
     * True when the renderer currently holds a non-empty video id.
     */
    public boolean hasVideo() {
        return StringUtils.isNotEmpty(mRenderer.getVideoId());
    }
    
    public String getVideoId() {
        return mRenderer.getVideoId();
    }
    
    public String getUserIdByT3View() {
        if (user!=null) {
            return user.getUserId();
        }
        return "";
    }
    
    public User getUser() {
        if (user!=null) {
             return user;
        }
       return null;
    }
    
    public void setUser(User user) {
        this.user = user;
    }
    
	/**
	 * With an empty id, shows the placeholder, pushes a black frame and clears the renderer's id;
	 * otherwise it sets the id and then lets hasVideo, which reads the renderer, decide which of
	 * the two views is shown.
	 */
	public void setVideoByDeviceId(String deviceId) {
		if(StringUtils.isEmpty(deviceId)) {
			llVovideoBg.setVisibility(View.VISIBLE);
			// send a black frame
			mRenderer.fillBlack();
			mRenderer.setVideoId("");
            // glView is null after dispose; the placeholder and the renderer have already been
            // updated by this point.
            if (null == glView)
                return;
			glView.setVisibility(View.GONE);
			return;
		}
		mRenderer.setVideoId(deviceId);
		if(hasVideo()) {
			llVovideoBg.setVisibility(View.GONE);
                if (null != glView)
                    glView.setVisibility(View.VISIBLE);
		} else {
            llVovideoBg.setVisibility(View.VISIBLE);
			mRenderer.fillBlack();
                if (null != glView)
                    glView.setVisibility(View.GONE);
                mRenderer.fillBlack();
		}
	}

    /**
     * The media-overlay flag is always set to true, whatever onTop is.
     */
    public void setZOrderOnTop(boolean onTop) {
        glView.setZOrderOnTop(onTop);
        glView.setZOrderMediaOverlay(true);
    }

    public VideoRenderer getRender(){
		return mRenderer;
	}

    /**
     * Passes the visibility on to the surface, so that hiding this container also hides the video
     * surface.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (glView != null) {
            glView.setVisibility(visibility);
        }
    }

	public void setVideoViewCanMove(Boolean isCanMove){
		this.isCanMove=isCanMove;
	}
	
	public void setGestureDetectorCallBack(GestureDetectorCallBack gestureDetectorCallBack){
		this.gestureDetectorCallBack=gestureDetectorCallBack;
	}

	public void setTouchViewCallBack(TouchViewCallBack touchViewCallBack){
		this.touchViewCallBack=touchViewCallBack;
	}


	/**
	 * Drag distance as a fraction of screen width and height, measured from the ACTION_DOWN point.
	 */
	float offsetX, offsetY;
	/**
	 * lastX and lastY hold the touch-down position and are not moved on ACTION_MOVE, so each
	 * offset is the total travel since the finger went down; for example, 216 px right on a 1080
	 * px wide screen gives offsetX 0.2.
	 */
	int width,height,rawX=0,rawY=0,lastX=0,lastY=0;

	/**
	 * Minimum travel in pixels before an axis counts as dragged; ACTION_UP also uses it to tell a
	 * tap from a drag.
	 */
	private float touchSlop = ViewConfiguration.getTouchSlop();
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/**
	 * 0 means idle: no finger down, or an extra pointer has just been lifted.
	 */
	private int mode = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the double-tap detector first, whatever the drag or zoom mode.
		gestureDetector.onTouchEvent(event);
		rawX = (int) event.getRawX();
		rawY = (int) event.getRawY();
		// ACTION_MASK removes the pointer index, so that POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				if (mode == MODE_DRAG) {
					lastX = rawX;
					lastY = rawY;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					offsetX = 0;
					offsetY = 0;
					if (Math.abs(rawX - lastX) >= touchSlop) {
						offsetX = (float)(rawX - lastX) / width;
						// offsetY is still 0 here, so this call moves only horizontally; the
						// returned flags are tested below.
						int ret = mRenderer.setOffset(offsetX, offsetY);
						// On phones, a horizontal drag in either direction turns the meeting
						// pager's scrolling back on.
						if (!N2MSetting.getInstance().getIsTV()) {
							if (offsetX > 0) {
								if (MeetingActivity.viewPager != null) {
									if (RolePrivilege.hasFlag(ret, 2)) {
										MeetingActivity.viewPager.setNoScroll(false);
									} else {
										MeetingActivity.viewPager.setNoScroll(false);
									}
								}
							}
							if (offsetX < 0) {
								if (MeetingActivity.viewPager != null) {
									if (RolePrivilege.hasFlag(ret, 8)) {
										MeetingActivity.viewPager.setNoScroll(false);
									} else {
										MeetingActivity.viewPager.setNoScroll(false);
									}
								}
							}
						}
					}
					// Vertical travel sets the offset again with both axes, reusing this event's
					// offsetX if the horizontal branch ran.
					if (Math.abs(rawY - lastY) >= touchSlop) {
						offsetY = (float)(rawY - lastY) / height;
						mRenderer.setOffset(offsetX, offsetY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				mode = 0;
				// A release within the slop on both axes counts as a tap and is reported to the
				// touch callback.
				if (Math.abs(rawX - lastX) < touchSlop && Math.abs(rawY - lastY) < touchSlop) {
					if (touchViewCallBack != null) {
						touchViewCallBack.onTouchViewEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger switches from drag to zoom, so ACTION_MOVE stops changing
				// offsets.
				if (event.getPointerCount() >= 2) {
					mode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any extra finger ends both drag and zoom; the remaining finger does not
				// drag again until the next ACTION_DOWN.
				mode = 0;
				break;
		}
		// When moving is off, the event is consumed without reaching the scale detector.
		if (isCanMove) {
			return scaleGestureDetector != null ? scaleGestureDetector.onTouchEvent(event) : true;
		} else {
			return true;
		}
	}
	ScaleGestureDetector scaleGestureDetector = null;
	private GestureDetector gestureDetector = null;

	private class simpleScaleGestueListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is clamped to [1, 2] before it reaches the renderer, so 0.8 becomes 1,
			// 1.3 stays 1.3 and 2.5 becomes 2. Returning false tells the detector the event was
			// not handled, so its factor keeps building up from where the gesture started.
			if (mode == MODE_ZOOM) {
				float scaleFactor = detector.getScaleFactor();
				if (scaleFactor <= 1) {
					scaleFactor = 1;
				} else if (scaleFactor >= 2) {
					scaleFactor = 2;
				}
				mRenderer.setScale(scaleFactor);
			}
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private class simpleGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(gestureDetectorCallBack!=null){
				gestureDetectorCallBack.OnGestureDetectorCallBack(true);
			}
			return true;
		}
	}

	/**
	 * The boolean this returns is not used by the view.
	 */
	public interface GestureDetectorCallBack{
		public boolean OnGestureDetectorCallBack(boolean isDoubleTap);
	}

	public interface TouchViewCallBack{
		public boolean onTouchViewEvent(boolean isTouch);
	}
}
