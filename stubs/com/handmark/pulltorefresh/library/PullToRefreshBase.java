// Small stand-in for the handmark Android-PullToRefresh library (com.handmark.pulltorefresh.library),
// written for this project. It holds only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header line and a refreshable view. Children given in XML go into
 * the refreshable view. Pulling down while the refreshable view is at its top, and releasing
 * after a pull of at least 60dp, calls the OnRefreshListener and shows the header until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int touchSlop;
    private final float pullDistance;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        header = new TextView(context);
        header.setText("正在刷新…");
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setVisibility(View.GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            return false;
        case MotionEvent.ACTION_MOVE:
            return !refreshing && isReadyForPull() && event.getY() - downY > touchSlop;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            return true;
        case MotionEvent.ACTION_UP:
            if (!refreshing && event.getY() - downY >= pullDistance) {
                refreshing = true;
                header.setVisibility(View.VISIBLE);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
            }
            return true;
        default:
            return true;
        }
    }
}
