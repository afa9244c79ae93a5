/*
 * Flows its children into rows. setAdapter builds one clickable view per adapter item. onMeasure
 * walks those views to find the total height, and onLayout walks them again with the same wrapping
 * rule to place them, so the two loops must stay in step for the placed rows to match the measured
 * height.
 */
package com.jy.heguo.jwf.weiget.tagCloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the adapter's tag views left to right, starting a new row when a tag does not fit.
 * Tapping a tag calls the TagItemClickListener with its position.
 */
public class TagCloudLayout extends ViewGroup {

    public interface TagItemClickListener {
        void itemClick(int position);
    }

    private final int spacing;
    private TagItemClickListener itemClickListener;

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 8dp in pixels, used both between the tags in a row and between rows; at density
        // 2 it is 16px.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(TagBaseAdapter adapter) {
        removeAllViews();
        // Views are built only here, from the adapter's current items, so a changed list shows
        // only after setAdapter is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(position);
                    }
                }
            });
            addView(tag);
        }
    }

    public void setItemClickListener(TagItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag may be at most as wide as the content area and as tall as it needs.
            child.measure(MeasureSpec.makeMeasureSpec(maxRight - getPaddingLeft(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A tag wraps only if it is not the first in its row, so a tag wider than the row
            // still gets a row of its own. With no padding, width 300, spacing 16 and tags 120,
            // 120 and 40, x goes 0, 136, 272, and 272 + 40 > 300 starts a new row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        // resolveSize caps the needed height at an AT_MOST limit and gives way to an EXACTLY one.
        // With no children, the needed height is just the vertical padding.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
