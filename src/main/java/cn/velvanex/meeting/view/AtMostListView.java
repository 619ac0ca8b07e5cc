/*
 * A ListView that measures itself as tall as all its rows, for placement inside a dialog or a
 * scrolling parent.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开的列表，用在对话框里。
 */
public class AtMostListView extends ListView {

    public AtMostListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AT_MOST and a huge limit, ListView measures every row and takes their total height.
        // The shift by 2 keeps the size clear of the two top bits, where MeasureSpec stores the
        // mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
