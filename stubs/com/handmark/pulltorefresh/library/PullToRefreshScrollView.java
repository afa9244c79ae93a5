// Small stand-in for the handmark Android-PullToRefresh library (com.handmark.pulltorefresh.library),
// written for this project. It holds only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** Pull-to-refresh around a ScrollView; the child given in XML is put inside the ScrollView. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    private ScrollView scrollView;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        scrollView = new ScrollView(context);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        return scrollView.getScrollY() == 0;
    }
}
