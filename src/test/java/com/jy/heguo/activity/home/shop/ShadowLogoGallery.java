package com.jy.heguo.activity.home.shop;

import android.view.KeyEvent;

import com.jy.heguo.common.views.LogoGallery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * The banners' auto-scroll key makes Gallery fling, and under Robolectric's paused looper the fling
 * reposts itself at the same instant for ever: here the key moves to the next banner at once.
 */
@Implements(LogoGallery.class)
public class ShadowLogoGallery extends ShadowAbsSpinner {

    @RealObject
    private LogoGallery gallery;

    @Implementation
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        gallery.setSelection(gallery.getSelectedItemPosition() + 1);
        return true;
    }
}
