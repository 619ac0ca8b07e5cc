/*
 * Wraps a texture-backed video renderer in an inflated overlay that shows a placeholder when no
 * video id is bound, along with name, sign and info labels. setVideoByDeviceId binds or clears the
 * renderer's video id and switches between the placeholder and the surface. dispose runs on
 * detach, releases the renderer and nulls glView, so the methods that touch glView check it first.
 * onTouchEvent passes every event to a double-tap detector, turns one-finger drags into offsets
 * scaled to the screen size, and reports short taps. It also forwards events to a pinch detector
 * that sets a clamped zoom, but only while moving is enabled.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.modelPhone.MeetingActivity;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.DensityUtil;
import cn.velvanex.meeting.util.StringUtils;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.RolePrivilege;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.User;
import cn.priladex.avd.VideoRenderer;

import tee3.webrtc.RendererCommon;
import tee3.webrtc.TextureViewRenderer;

public class T3VideoView extends FrameLayout {

	private final static String TAG = "T3VideoView";

	private VideoRenderer mRenderer;
	public TextureViewRenderer glView;
	public LinearLayout llVovideoBg;
	public TextView tvViewSign;
	public TextView tvUserName;
	private TextView tvVideoInfo;
	private User user;

	private boolean isCanMove = false;
	public boolean isRight = false;
	private GestureDetectorCallBack gestureDetectorCallBack;
	private TouchViewCallBack touchViewCallBack;
	private String name = "";

	public interface TouchViewCallBack {
		public boolean onTouchViewEvent(boolean isClick);
	}

	public interface GestureDetectorCallBack {
		public boolean OnGestureDetectorCallBack(boolean isDoubleClick);
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	protected void onDetachedFromWindow() {
		dispose();
		super.onDetachedFromWindow();
	}

	float scale = 0;
	float offsetX;
	float offsetY;
	int rawX = 0;
	int rawY = 0;
	/**
	 * Raw screen position of the last ACTION_DOWN. ACTION_MOVE never updates it, so every drag
	 * offset and the tap test at ACTION_UP are measured from where the finger first went down.
	 */
	int lastX = 0;
	int lastY = 0;
	/**
	 * Display size, read once in init. Drag deltas are divided by it, so a 108 px move on a 1080
	 * px wide display gives an x offset of 0.1.
	 */
	int width;
	int height;
	private long count;

	private float touchSlop = ViewConfiguration.getTouchSlop();

	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	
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

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.t3videoview, this, true);
		glView = (TextureViewRenderer) findViewById(R.id.gl_view);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		llVovideoBg = (LinearLayout) findViewById(R.id.ll_novideo_bg);
		tvViewSign = (TextView) findViewById(R.id.tv_sign);
		tvVideoInfo = (TextView) findViewById(R.id.tv_video_info);

		Tlog.d(TAG, "init context:" + context + " glView:" + glView);
		mRenderer = new VideoRenderer(glView);
		mRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		mRenderer.setAutoRotation(MVideo.isAutoRotation());
		mRenderer.setFirstFrameCallback(new VideoRenderer.FirstFrameCallback() {
			
			@Override
			public void onFirstFrameArrived(VideoRenderer render) {
			}
		});

		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Both detectors must exist before the first touch arrives, because onTouchEvent calls
		// gestureDetector without a null check.
		scaleGestureDetector = new ScaleGestureDetector(getContext(),
				new simpleScaleGestueListener());
		gestureDetector = new GestureDetector(new simpleGestureListener());
	}

	// 设置名字等标签是否靠右显示
	public void setNameViewRighit(boolean isRigit) {
		this.isRight = isRigit;
		// Only true changes the layout: each label gets 5 dp right and bottom margins and is
		// pinned to the parent's right edge. False only records the flag. The casts require all
		// three labels to sit inside a RelativeLayout.
		if (isRigit) {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) tvViewSign
					.getLayoutParams();
			lp.setMargins(0, 0,
					DensityUtil.dip2px(N2MApplication.getContextObject(), 5),
					DensityUtil.dip2px(N2MApplication.getContextObject(), 5));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvViewSign.setLayoutParams(lp);

			android.widget.RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) tvUserName
					.getLayoutParams();
			lp2.setMargins(0, 0,
					DensityUtil.dip2px(N2MApplication.getContextObject(), 5),
					DensityUtil.dip2px(N2MApplication.getContextObject(), 5));
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvUserName.setLayoutParams(lp2);

			android.widget.RelativeLayout.LayoutParams lp3 = (android.widget.RelativeLayout.LayoutParams) tvVideoInfo
					.getLayoutParams();
			lp3.setMargins(0, 0,
					DensityUtil.dip2px(N2MApplication.getContextObject(), 5),
					DensityUtil.dip2px(N2MApplication.getContextObject(), 5));
			lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvVideoInfo.setLayoutParams(lp3);
		}
	}

	public void showVideoInfo(boolean isShow) {
		if (isShow) {
			tvVideoInfo.setVisibility(VISIBLE);
		} else {
			tvVideoInfo.setVisibility(GONE);
		}
	}

	public void updateVideoInfo(String info) {
		tvVideoInfo.setText(info);
	}

	/**
	 * release view
	 */
	public void dispose() {
		// Releases the renderer but keeps its reference, so getVideoId and hasVideo still call
		// into it afterwards. Because glView is nulled, later visibility changes skip the surface.
		if (mRenderer != null) {
			mRenderer.dispose();
		}
		glView = null;
	}

	public boolean hasVideo() {
		return (StringUtils.isNotEmpty(mRenderer.getVideoId()));
	}

	public String getVideoId() {
		return (mRenderer.getVideoId());
	}

	public String getUserIdByT3View() {
		if (user != null) {
			return user.getUserId();
		} else {
			return "";
		}
	}

	public User getUser() {
		if (user != null) {
			return user;
		} else {
			return null;
		}
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * show video using the video id
	 */
	public void setVideoByDeviceId(String id) {
		// An empty id clears the binding: the placeholder is shown, the renderer is filled black
		// and given an empty id, and the surface is hidden.
		if (StringUtils.isEmpty(id)) {
			llVovideoBg.setVisibility(VISIBLE);
			mRenderer.fillBlack();
			mRenderer.setVideoId("");
			if (this.glView == null)
				return;
			this.glView.setVisibility(GONE);
			return;
		}

		mRenderer.setVideoId(id);
		// hasVideo reads the id back from the renderer, so the surface is shown only if the
		// renderer kept the id just set. Otherwise the placeholder is shown, as for an empty id.
		if (hasVideo()) {
			llVovideoBg.setVisibility(GONE);
			if (this.glView != null)
				this.glView.setVisibility(VISIBLE);
		} else {
			llVovideoBg.setVisibility(VISIBLE);
			mRenderer.fillBlack();
			if (this.glView != null)
				this.glView.setVisibility(GONE);
			mRenderer.fillBlack();
		}
	}

	/**
	 * get this surface render
	 * 
	 * @return VideoRenderer
	 */
	public VideoRenderer getRender() {
		return mRenderer;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (this.glView != null)
			this.glView.setVisibility(visibility);
	}

	/**
	 * @param canMove
	 *            是否可以改变视频大小，移动视频位置
	 */
	public void setVideoViewCanMove(Boolean canMove) {
		this.isCanMove = canMove;
	}

	/**
	 * 
	 * @param gestureDetectorCallBack
	 *            手势识别为双击时的回调
	 */
	public void setGestureDetectorCallBack(
			GestureDetectorCallBack gestureDetectorCallBack) {
		this.gestureDetectorCallBack = gestureDetectorCallBack;
	}

	/**
	 * 
	 * @param touchViewCallBack
	 *            点击视图时回调此方法
	 */
	public void setTouchViewCallBack(TouchViewCallBack touchViewCallBack) {
		this.touchViewCallBack = touchViewCallBack;
	}

	private int mode = 0;
	ScaleGestureDetector scaleGestureDetector = null;
	private GestureDetector gestureDetector = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The double-tap detector sees every event first, so double taps reach the callback
		// whether or not moving is enabled.
		gestureDetector.onTouchEvent(event);
		
		rawX = (int) event.getRawX();
		rawY = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			if (mode == MODE_DRAG) {
				lastX = rawX;
				lastY = rawY;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				offsetX = 0;
				offsetY = 0;

				// Each axis is checked against the slop separately. With an 8 px slop, a drag of
				// 40 px right and 5 px down sets only the x offset and leaves y at 0.
				if (Math.abs(rawX - lastX) >= touchSlop) {
					offsetX = (float) (rawX - lastX) / width;
					int flag = mRenderer.setOffset(offsetX, offsetY);
					// On phones, a horizontal drag past the slop in either direction re-enables
					// paging on the meeting activity's pager, when that pager exists.
					if (!N2MSetting.getInstance().getIsTV()) {
						if (offsetX > 0 && MeetingActivity.viewPager != null) {
							if (RolePrivilege.hasFlag(flag, 2)) {
								MeetingActivity.viewPager.setNoScroll(false);
							} else {
								MeetingActivity.viewPager.setNoScroll(false);
							}
						}
						if (offsetX < 0 && MeetingActivity.viewPager != null) {
							if (RolePrivilege.hasFlag(flag, 8)) {
								MeetingActivity.viewPager.setNoScroll(false);
							} else {
								MeetingActivity.viewPager.setNoScroll(false);
							}
						}
					}
				}
				if (Math.abs(rawY - lastY) >= touchSlop) {
					offsetY = (float) (rawY - lastY) / height;
					// The vertical call also passes the current offsetX, so a diagonal drag sets
					// both axes in this second call.
					mRenderer.setOffset(offsetX, offsetY);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			// A release within the slop of the down point on both axes counts as a click, and the
			// callback is told true.
			if (Math.abs(rawX - lastX) < touchSlop
					&& Math.abs(rawY - lastY) < touchSlop) {
				if (touchViewCallBack != null) {
					touchViewCallBack.onTouchViewEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		}
		// Pinch zoom runs only when moving is enabled. Otherwise the method returns true, so the
		// view keeps receiving the rest of the gesture, which the drag and tap handling depend on.
		if (isCanMove && scaleGestureDetector != null) {
			return scaleGestureDetector.onTouchEvent(event);
		} else {
			return true;
		}
	}

	public void setZOrderOnTop(boolean onTop) {
	}

	private class simpleScaleGestueListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * Acts only after a second pointer has gone down. Because onScale returns false, the
		 * detector keeps measuring from the span at the start of the gesture. Spreading the
		 * fingers from 200 px to 300 px apart gives 1.5. Pinching to 100 px gives 0.5, which is
		 * clamped up to 1, so the zoom stays between 1x and 2x.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mode == MODE_ZOOM) {
				float scaleFactor = detector.getScaleFactor();
				if (scaleFactor <= 1.0f) {
					scaleFactor = 1.0f;
				} else if (scaleFactor >= 2.0f) {
					scaleFactor = 2.0f;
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

	private class simpleGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap only notifies the callback, with true; it changes neither the zoom nor
			// the offset.
			if (gestureDetectorCallBack != null) {
				gestureDetectorCallBack.OnGestureDetectorCallBack(true);
			}
			return true;
		}
	}

}
