// Small stand-in for android-viewbadger (com.readystatesoftware.viewbadger), written for this
// project. It holds only the members the app calls.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge drawn over a target view. The target is moved into a FrameLayout that takes
 * its place (same index and layout params; the target keeps its width and height inside), and
 * the badge is added on top of it, hidden until show().
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_RIGHT = 2;

    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        setBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void show() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (badgePosition == POSITION_TOP_RIGHT) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
