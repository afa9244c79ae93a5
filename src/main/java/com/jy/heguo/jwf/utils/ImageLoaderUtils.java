package com.jy.heguo.jwf.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageLoader封装更方便调用
 */

public class ImageLoaderUtils {
    /**
     * 控制图片大小的适配尺寸
     * @param url  图片呢全路径
     * @param image 显示图片的控件
     * @param per  显示比例
     */
    public static void DisplayImage(String url, ImageView image, String per) {
        // per goes between "!" and "p", so per "50" appends "?imageMogr/v2/thumbnail/!50p" to the
        // url.
        url += "?imageMogr/v2/thumbnail/!" + per + "p";
        ImageLoader.getInstance().displayImage(url, image);
    }
    /**
     *
     * 按80%比例显示图片
     * @param url  图片呢全路径
     * @param image 显示图片的控件
     */
    public static void DisplayImageDefault80(String url, ImageView image) {
        url += "?imageMogr/v2/thumbnail/!80p";
        ImageLoader.getInstance().displayImage(url, image);
    }
    /**
     * 按15%比例显示图片
     * @param url  图片呢全路径
     * @param image 显示图片的控件
     */
    public static void DisplayImageDefault15(String url, ImageView image) {
        url += "?imageMogr/v2/thumbnail/!15p";
        ImageLoader.getInstance().displayImage(url, image);
    }
}
