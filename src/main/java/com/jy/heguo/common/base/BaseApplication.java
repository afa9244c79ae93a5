/*
 * Application start-up: initializes the image loader with default settings and starts a location
 * client. Its listener keeps the latest address and nearby points in static fields that pages
 * read. The class also holds activityStack, which the page base classes fill and empty, and
 * currentTab, which carries a pending tab switch to the main screen.
 */
package com.jy.heguo.common.base;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.Poi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化图片加载与定位，保存全局状态。
 */
public class BaseApplication extends Application {

    /** 待切换的主界面标签，-1表示没有 */
    public static int currentTab = -1;

    /** 最近一次定位得到的地址，未定位时为null */
    public static Address cAddress;

    /** 最近一次定位得到的周边地点，内容随定位更新（列表对象不变） */
    public static List<Poi> cPoiLists = new ArrayList<Poi>();

    /** 已创建、未销毁的Activity，按打开顺序排列（BaseActivity与BaseFragmentActivity维护） */
    static final List<Activity> activityStack = new ArrayList<Activity>();

    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                cAddress = location.getAddress();
                // Clears and refills the same list object, so anyone holding cPoiLists sees the
                // new points; a location without a POI list leaves it empty.
                cPoiLists.clear();
                if (location.getPoiList() != null) {
                    cPoiLists.addAll(location.getPoiList());
                }
            }
        });
        locationClient.start();
    }
}
