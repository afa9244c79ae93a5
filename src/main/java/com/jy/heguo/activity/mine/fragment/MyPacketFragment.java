/*
 * Shows the logged-in user's coupons as a paged, pull-to-refresh list. loadData posts the user id,
 * a 1-based page index and a page size of 10 to the coupon URL on a worker thread. It hands each
 * parsed page to handler, which appends it to list and refreshes the adapter built over that same
 * list. Refresh resets currentPage and empties list. Load-more advances currentPage only while it
 * is below totalPage, the value the last successful response reported. The layout of each row is
 * whatever int was stored through setAdapterShowId.
 */
package com.jy.heguo.activity.mine.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.PacketBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyPacketFragment extends BaseFragment {


    /**
     * The ListView found inside the inflated cell_refresh layout; the adapter is attached to it in
     * initData.
     */
    private ListView view;
    /**
     * Row layout id returned by getLayoutId for every row; it stays 0 until setAdapterShowId is
     * called.
     */
    private int adapterShowId;
    private LIBBaseAdapter<PacketBean> libBaseAdapter;
    /**
     * Shared backing list: the adapter reads it, handler appends to it and the refresh listener
     * clears it, all on the main thread.
     */
    private ArrayList<PacketBean> list = new ArrayList<>();
    /**
     * 1-based page index sent as "index"; it is moved forward by load-more and rolled back when a
     * later page fails.
     */
    protected int currentPage = 1;
    /**
     * Page count from the last successful response; starting at 1 means load-more does nothing
     * until a response arrives.
     */
    private int totalPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView();
        View rootView = inflater.inflate(R.layout.cell_refresh,null);
        view = (ListView) rootView.findViewById(R.id.listview);
        swipe = (LoadRefreshLayout) rootView.findViewById(R.id.swipe);
        // setDividerHeight takes pixels, so the gap between rows is 20 px whatever the screen
        // density.
        view.setDividerHeight(20);
        // A ColorDrawable of 0 is fully transparent, so pressed rows show no highlight.
        view.setSelector(new ColorDrawable(0));
        // swipe has to be assigned first, since initData registers its refresh and load listeners
        // on it.
        initData();
        loadData();

        return rootView;

    }

    private void loadData() {
        // When no user is logged in, the login screen opens and no request or progress indicator
        // starts.
        if (UserManager.isNotLogined(activity)){
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else{
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("userID", UserManager.getMemberId(activity));
                        hashMap.put("index", currentPage);
                        hashMap.put("pageCount",10);
                        // postCommon runs synchronously on this worker thread, which is why the
                        // result is passed back through a Handler instead of touching views here.
                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryCouponUse), hashMap, activity);
                        if (isSuccessResponseCommon(resultMap)) {
                            JSONObject rootJson = (JSONObject) resultMap.get("json");
                            String data = rootJson.optString("data");
                            // optInt yields 0 when the key is absent; load-more then stops,
                            // because currentPage (at least 1) is never below 0.
                            totalPage = rootJson.optInt("totalPageCount");
                            ArrayList<PacketBean> packetBeans = getGson().fromJson(data, new TypeToken<ArrayList<PacketBean>>() {
                            }.getType());
                            // what = 1 is the only case handler acts on; the parsed page travels
                            // as msg.obj.
                            handler.obtainMessage(1, packetBeans).sendToTarget();

                        } else {
                            // A failed load-more is undone, so the next one asks for the same page.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            baseHandler.sendEmptyMessage(202);
                        }
                    } catch (Exception e) {
                        // The exception is logged under the "heguo" tag before the page index is
                        // rolled back.
                        LogUtils.e("heguo", e);
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler delivers to the Looper of the thread that constructs the fragment,
     * so list and views are only changed on that thread. Failures go to baseHandler and never
     * reach here.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each result message ends the progress dialog and both swipe indicators, whether or
            // not rows were returned.
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    ArrayList<PacketBean> beans = (ArrayList<PacketBean>) msg.obj;
                    // Pages are appended, so a refresh has to clear list before asking for page 1
                    // again.
                    // Gson returns null when "data" is missing or empty; no rows are added then.
                    if (beans != null) {
                        list.addAll(beans);
                    }
                    if (libBaseAdapter != null) {
                        libBaseAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Wires refresh and load-more to loadData and builds the adapter over list. It must run after
     * swipe and view are found.
     */
    private void initData() {

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                list.clear();
                if (libBaseAdapter != null) {
                    libBaseAdapter.notifyDataSetChanged();
                }
                loadData();
            }
        });

        swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
            @Override
            public void load() {

                // Worked example: with totalPage 3, two load gestures request pages 2 and 3. A
                // third gesture only clears the loading indicator.
                if (currentPage < totalPage) {
                    currentPage++;
                    loadData();
                } else if (currentPage >= totalPage) {
                    swipe.setLoading(false);
                }
            }
        });
        // The adapter holds the same list instance, so addAll and clear on list become visible
        // after notifyDataSetChanged.
        libBaseAdapter = new LIBBaseAdapter<PacketBean>(list) {
            @Override
            public int getLayoutId(PacketBean data, int itemViewType, int position) {
                // Every row uses the single layout set through setAdapterShowId, whatever its data
                // or position.
                return getAdapterShowId();
            }

            @Override
            public void convert(ViewHolder holder, PacketBean data, int itemViewType, int position) {
                TextView view = holder.getView(R.id.name);
                TextView userTime = holder.getView(R.id.userTime);
                ImageView couponBg = holder.getView(R.id.coupon_bg);
                TextView couponText = holder.getView(R.id.coupon_text);
                ImageView couponUsed = holder.getView(R.id.coupon_used);
                ImageView couponOvertime = holder.getView(R.id.coupon_overtime);
                // The expiry time is shown after a fixed Chinese label plus two spaces.
                userTime.setText("截止时间  "+data.getCouponExpiryTime());
                // Status 0 shows the red background with no overlay. Status 2 (expired) shows the grey
                // background with the overtime overlay, status 1 the grey background with the used overlay.
                if (data.getStatus() ==0){
                    couponBg.setImageResource(R.drawable.coupon_red_bg);
                    couponText.setText("果币 "+data.getCouponType()+"优惠券");
                    couponOvertime.setVisibility(View.GONE);
                    couponUsed.setVisibility(View.GONE);
                } else if (data.getStatus() == 2){
                   couponBg.setImageResource(R.drawable.coupon_grey_bg);
                    couponText.setText("果币 "+data.getCouponType()+"优惠券");
                    couponOvertime.setVisibility(View.VISIBLE);
                    couponUsed.setVisibility(View.GONE);
                }else if (data.getStatus() == 1){
                    couponBg.setImageResource(R.drawable.coupon_grey_bg);
                    couponText.setText("果币 "+data.getCouponType()+"优惠券");
                    couponOvertime.setVisibility(View.GONE);
                    couponUsed.setVisibility(View.VISIBLE);
                }

            }

        };
        view.setAdapter(libBaseAdapter);

    }

    public int getAdapterShowId() {
        return adapterShowId;
    }

    public void setAdapterShowId(int adapterShowId) {
        this.adapterShowId = adapterShowId;
    }
}
