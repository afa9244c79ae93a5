package com.jy.heguo.jwf.weiget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A SwipeRefreshLayout (pull down to refresh) that also asks for more data: when its list is
 * scrolled so that the last row shows, it calls OnLoadListener.load() unless it is loading
 * already. It counts as loading from then until setLoading(false).
 */
public class LoadRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void load();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;
    private int lastFirstVisibleItem;

    public LoadRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AbsListView listView = findListView(this);
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
    }

    private static AbsListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView listView = findListView((ViewGroup) child);
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState != SCROLL_STATE_IDLE) {
            loadIfAtBottom(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Layout passes also report here; only a scroll by the user or a move down the list counts.
        boolean movedDown = firstVisibleItem > lastFirstVisibleItem;
        lastFirstVisibleItem = firstVisibleItem;
        if (scrollState != SCROLL_STATE_IDLE || movedDown) {
            loadIfAtBottom(view);
        }
    }

    private void loadIfAtBottom(AbsListView view) {
        int count = view.getCount();
        if (onLoadListener != null && !loading && count > 0 && view.getLastVisiblePosition() == count - 1) {
            setLoading(true);
            onLoadListener.load();
        }
    }
}
