package com.jy.heguo.common.entity;

import android.widget.ImageView;

/**
 * 全局共享的界面状态
 */
public class AppConfig {

    /** 主界面消息标签上的红点 */
    public static ImageView redPoint;
}
