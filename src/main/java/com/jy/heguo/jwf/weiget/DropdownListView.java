/*
 * Watches move events for a downward drag longer than the system touch slop, measured from the
 * last ACTION_DOWN, while the list is at its top, and then calls the header listener. The
 * refreshing flag blocks further calls until onRefreshCompleteHeader clears it, so the caller must
 * call that after each load or the listener never fires again. Every event is still passed on to
 * ListView.
 */
package com.jy.heguo.jwf.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that asks for older rows: pulling down while its first row is fully shown calls
 * OnRefreshListenerHeader.onRefresh(), once until onRefreshCompleteHeader().
 */
public class DropdownListView extends ListView {

    public interface OnRefreshListenerHeader {
        void onRefresh();
    }

    private final int touchSlop;
    private OnRefreshListenerHeader onRefreshListenerHeader;
    private boolean refreshing;
    private float downY;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
        onRefreshListenerHeader = listener;
    }

    public void onRefreshCompleteHeader() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (ev.getY() - downY > touchSlop && isAtTop() && !refreshing && onRefreshListenerHeader != null) {
                refreshing = true;
                onRefreshListenerHeader.onRefresh();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as at the top; otherwise the first row must be position 0 with its
        // top not above the top padding, so a partly scrolled first row does not trigger.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }
}
