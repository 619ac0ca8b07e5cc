// Stand-in for the meeting SDK's whiteboard view, not the real SDK: draws nothing; holds the tool bar.
package cn.priladex.avd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class WhiteboardView extends FrameLayout {
    public interface IOnTouchEventListener {
        void onStartZoomOperation();

        void onStopZoomOperation();

        void onSingleClick();
    }

    public interface IDrawToolbarListener {
        void isDrawToolbarVisibleNotify(boolean visible);
    }

    /** The tool bar: a button that shows or hides the drawing tools. */
    public static class ToolView extends LinearLayout {
        public final CompoundButton rb_draw_tool;
        public final LinearLayout ll_draw_tool;

        ToolView(Context c) {
            super(c);
            rb_draw_tool = new CheckBox(c);
            ll_draw_tool = new LinearLayout(c);
            ll_draw_tool.setVisibility(GONE);
            addView(rb_draw_tool);
            addView(ll_draw_tool);
        }
    }

    public final ToolView toolView;
    MWhiteboard board;

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolView = new ToolView(context);
        addView(toolView);
        toolView.rb_draw_tool.setOnCheckedChangeListener((b, on) -> {
            toolView.ll_draw_tool.setVisibility(on ? VISIBLE : GONE);
            if (board != null && board.drawListener != null) {
                board.drawListener.isDrawToolbarVisibleNotify(on);
            }
        });
    }

    public void setWhiteboardColor(int argb) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && board != null && board.touchListener != null) {
            board.touchListener.onSingleClick();
        }
        return true;
    }
}
