/*
 * Wraps a ListView in a vertical LinearLayout and shows or hides a header at the top by changing
 * its top padding: minus the header height hides it, and zero shows it fully. The inner list's
 * touch handler moves through the states DONE, PULL and RELEASE while dragging. On release from
 * RELEASE it enters REFRESHING and calls the listener once. Only onRefreshComplete returns it to
 * DONE, and drags are ignored until then.
 */
package com.jy.heguo.common.views.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;

/**
 * 下拉刷新列表。内部ListView带一个下拉提示的头部（占位置0，条目位置需减1），
 * 列表在顶部时下拉超过头部高度后松手即触发刷新，刷新结束后调用onRefreshComplete收起头部。
 */
public class PullToRefreshListView extends LinearLayout {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与头部展开距离之比 */
	private static final int RATIO = 2;

	private ListView listView;
	private View headerView;
	private TextView headerTxt;
	private int headerHeight;
	private int state = STATE_DONE;
	private PullToRefreshBase.OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		headerView = inflate(context, R.layout.common_pull_header, null);
		headerTxt = (TextView) headerView.findViewById(R.id.txt_pull_state);
		// The header is measured without constraints before it is attached, so its natural height
		// is known and can be used to hide it with negative padding.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderPadding(-headerHeight);

		listView = new RefreshListView(context);
		// Passing isSelectable false keeps taps on the header from firing item clicks.
		listView.addHeaderView(headerView, null, false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public ListView getRefreshableView() {
		return listView;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		setHeaderPadding(-headerHeight);
		headerTxt.setText("下拉刷新");
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}

	private class RefreshListView extends ListView {

		private boolean tracking;
		private float startY;

		RefreshListView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only if the first visible item is the header, i.e. the list is
				// at the top; a scroll that reaches the top mid-gesture starts tracking there with
				// a new start point.
				tracking = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking && state != STATE_REFRESHING) {
					// The drag is halved; e.g. with a 60px header, a 150px drag gives distance 75,
					// padding 15 and RELEASE, while a 100px drag gives 50, padding -10 and PULL.
					int distance = (int) (ev.getY() - startY) / RATIO;
					if (distance > 0) {
						setHeaderPadding(distance - headerHeight);
						if (distance >= headerHeight) {
							state = STATE_RELEASE;
							headerTxt.setText("松开刷新");
						} else {
							state = STATE_PULL;
							headerTxt.setText("下拉刷新");
						}
					} else if (state != STATE_DONE) {
						state = STATE_DONE;
						setHeaderPadding(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				// Releasing past the threshold keeps the header fully open and calls onRefresh on
				// the UI thread; a short pull only collapses the header.
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					setHeaderPadding(0);
					headerTxt.setText("正在刷新...");
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else if (state == STATE_PULL) {
					state = STATE_DONE;
					setHeaderPadding(-headerHeight);
				}
				break;
			default:
				break;
			}
			// The event is also passed to ListView, so normal scrolling and item clicks go on
			// during the pull.
			return super.onTouchEvent(ev);
		}
	}
}
