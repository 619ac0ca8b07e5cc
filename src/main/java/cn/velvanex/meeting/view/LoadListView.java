/*
 * A paged list that asks its listener for more data when the user stops scrolling with the last
 * row in view. A loading footer shows during the load, and the isLoading flag blocks further
 * requests until loadComplete is called.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.velvanex.meeting.R;

/**
 * 分页加载列表：停在最后一行时显示加载脚并调用一次 onLoad，loadComplete 后才会再次加载。
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface ILoadListener {
        void onLoad();
    }

    private ILoadListener listener;
    private View loadView;
    private boolean isLoading;
    /**
     * Written by onScroll and read when scrolling stops. Both counts include the footer row.
     */
    private int lastVisible, total;

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.load_list_footer, this, false);
        loadView = footer.findViewById(R.id.ll_load_more);
        // 加载脚不可点击，position 始终对应数据行
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setInterface(ILoadListener listener) {
        this.listener = listener;
    }

    public void loadComplete() {
        isLoading = false;
        // loadComplete must be called after each onLoad, even when the load fails, or no further
        // load is ever requested.
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisible = firstVisibleItem + visibleItemCount;
        total = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisible equals total only when the footer, the last row, is in view. Loading fires
        // only once scrolling has come to rest, not during a fling. Example: rows 10 to 19 visible
        // with 20 items gives 10 + 10 = 20, so it loads.
        if (scrollState == SCROLL_STATE_IDLE && lastVisible == total && !isLoading && listener != null) {
            isLoading = true;
            loadView.setVisibility(View.VISIBLE);
            listener.onLoad();
        }
    }
}
