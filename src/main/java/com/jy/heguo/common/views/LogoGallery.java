/*
 * A Gallery whose onKeyDown accepts a null event, so code can page it by calling onKeyDown with a
 * direction key code and no event.
 */
package com.jy.heguo.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * 首页轮播图；自动轮播以 onKeyDown(KEYCODE_DPAD_RIGHT, null) 翻到下一张
 */
@SuppressWarnings("deprecation")
public class LogoGallery extends Gallery {

	public LogoGallery(Context context) {
		super(context);
	}

	public LogoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event == null) {
			// A new ACTION_DOWN event is built so that the superclass receives a non-null event.
			event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		}
		return super.onKeyDown(keyCode, event);
	}
}
