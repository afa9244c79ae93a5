/*
 * Shows one focusable popup centred over a parent view at 80% of the screen width, and later
 * dismisses it. The popup is held in a static field, so dismiss() acts on the window made by the
 * latest showPopup() call. Before showing, the content view is measured. getViewAbsoluteLocation
 * turns a view's on-screen position and measured size into a Rect.
 */
package com.jy.heguo.jwf.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowUtils {
    /**
     * Each showPopup call overwrites this with a new window, so dismiss only reaches the latest
     * one.
     */
    private static PopupWindow popupWindow;
    /**
     * 展示弹出dialog
     * @param context 上下文
     * @param view 弹出窗口的父视图
     * @param viewDialog 弹出窗口的内容
     */
    public static void showPopup(Context context,View view, final View viewDialog) {
        popupWindow = new PopupWindow(context);
        //获取屏幕尺寸
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen gives (int) 864.0 = 864 pixels.
        popupWindow.setWidth((int) (dm.widthPixels * 0.8) );//宽度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高度
        popupWindow.setFocusable(true); //获得焦点
        popupWindow.setContentView(viewDialog);  //加载布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   //软键盘弹出时调整布局
        popupWindow.setBackgroundDrawable(null);    //背景为空
        if (!popupWindow.isShowing()) {
            calcPopupXY(viewDialog,view);
            popupWindow.showAtLocation(view, Gravity.CENTER,0, 0);
        }
    }

    /**
     *
     * 详细操作
     * @param viewDialog 弹出窗口的内容
     */
    public static void operateView(View viewDialog) {

    }

    public static void dismiss(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private static int[] calcPopupXY(final View popupView, final View anchorView) {
        // An UNSPECIFIED spec lets the view report its natural size; measuring first fills the
        // measured width and height read below.
        int unspecified = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //测量原始尺寸
        popupView.measure(unspecified, unspecified);
        //这样拿到pop的原始的高
        int popupHeight = popupView.getMeasuredHeight();
        Rect anchorRect = getViewAbsoluteLocation(anchorView);
        Rect popupRect  = getViewAbsoluteLocation(popupView);
        int offset_x= anchorRect.left;
        int offset_y= popupRect.top-popupHeight;
        return new int[] {offset_x,offset_y};
    }

    /**
     * 获得View绝对位置
     * @param v 目标View
     * @return View在屏幕上的区域,v为null时返回空区域
     */
    public static Rect getViewAbsoluteLocation(View v) {
        if (v == null) {
            return new Rect();
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Uses the measured size rather than the laid-out size, so a view that was never measured
        // gives a zero-size Rect at its screen position.
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        return rect;
    }
}
