/*
 * Shows one goods category as a paged grid under a banner image, fetching pages from the server
 * for the category id held in type. onCreateView wires the refresh and load-more listeners and the
 * adapter, then requests page 1. Each request runs on a worker thread and posts the parsed goods
 * to handler, which appends them to list and redraws the grid on the main thread. list, banner,
 * currentPage and totalPage are shared by the listeners, the worker thread and handler, and
 * isShowProgress keeps a second page from being requested while one is loading.
 */
package com.jy.heguo.activity.home.shop.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.bean.PhotosBean;
import com.jy.heguo.bean.ShopMainGoodsBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoodsCaregoryFragment extends BaseFragment {


    @ViewInject(R.id.category_banner)
    ImageView categoryBanner;
    @ViewInject(R.id.category_gv)
    GridView categoryGv;
    private LIBBaseAdapter<ShopMainGoodsBean> adapter;
    /**
     * Backs the adapter directly, so new rows appear only after notifyDataSetChanged; pages are
     * appended here and only a refresh clears it.
     */
    final ArrayList<ShopMainGoodsBean> list = new ArrayList<>();
    /**
     * Replaced by the worker thread on each successful response and read by handler, which shows
     * only its first photo.
     */
    protected ArrayList<PhotosBean> banner;
    /**
     * Page index starting at 1, sent as "index"; it goes up by one per load-more and back to 1 on
     * refresh.
     */
    private int currentPage = 1;
    /**
     * Taken from "totalPageCount"; a missing value parses to 0, which stops load-more after the
     * first page.
     */
    private int totalPage = 1;
    /**
     * Sent as "id" in every request. The first request goes out from onCreateView, so setType must
     * be called before the view is created, or 0 is sent.
     */
    private int type;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the progress, refresh and load indicators before its payload is
            // handled.
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    // The banner is set again from the latest response each time a page arrives;
                    // an empty address leaves the current image in place.
                    if (banner != null && banner.size() > 0) {
                        PhotosBean photoBean = banner.get(0);
                        if (!TextUtils.isEmpty(photoBean.getImageAddress())) {
                            ImageLoaderUtils.DisplayImageDefault80(photoBean.getImageAddress(), categoryBanner);
                        }
                    }

                    // A missing "data1" parses to null and adds nothing.
                    ArrayList<ShopMainGoodsBean> beans = (ArrayList<ShopMainGoodsBean>) msg.obj;
                    if (beans != null) {
                        list.addAll(beans);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView();

        View view = inflater.inflate(R.layout.fragment_category_goods, null);
        ViewUtils.inject(this, view);
        swipe = (LoadRefreshLayout) view.findViewById(R.id.swipe);
        initData();
        loadData();


        return view;
    }

    private void loadData() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("id", type);
                    hashMap.put("index", currentPage);
                    hashMap.put("pageCount", "15");
                    HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryGoodsType), hashMap, getActivity());
                    if (isSuccessResponseCommon(resultMap)) {

                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        // Goods come from "data1" and the banner photos from "data" of the same
                        // response.
                        String data = rootJson.optString("data1");

                        String photo = rootJson.optString("data");
                        totalPage = rootJson.optInt("totalPageCount");

                        banner = getGson().fromJson(photo, new TypeToken<ArrayList<PhotosBean>>() {
                        }.getType());

                        ArrayList<ShopMainGoodsBean> goods = getGson().fromJson(data, new TypeToken<ArrayList<ShopMainGoodsBean>>() {
                        }.getType());
                        handler.obtainMessage(1, goods).sendToTarget();
                    }
                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }).start();
    }

    private void initData() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and clears the grid before requesting; while a page
                // is loading it does nothing, so that page is not appended to the refreshed list.
                if (!isShowProgress) {
                    currentPage = 1;
                    list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadData();
                }
            }
        });
        swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
            @Override
            public void load() {
                // Example: totalPage 4, currentPage 4 sends nothing and only turns the loading
                // indicator off. If a page is still loading, nothing happens here and that page's
                // message turns the indicator off.
                if (currentPage < totalPage && !isShowProgress) {
                    currentPage++;
                    loadData();
                } else if (currentPage >= totalPage) {
                    swipe.setLoading(false);
                }
            }
        });
        adapter = new LIBBaseAdapter<ShopMainGoodsBean>(list) {
            @Override
            public int getLayoutId(ShopMainGoodsBean data, int itemViewType, int position) {

                return R.layout.cell_caregory_grid_item;
            }

            @Override
            public void convert(ViewHolder holder, ShopMainGoodsBean data, int itemViewType, int position) {
                holder.setText(R.id.item_tv, data.getProductName());
                ImageView itemIv = (ImageView) holder.getView(R.id.item_iv);
                if (!TextUtils.isEmpty(data.getImage())) {
                    ImageLoaderUtils.DisplayImageDefault80(data.getImage(), itemIv);
                }
            }
        };
        // Color 0 is fully transparent, so grid cells show no pressed highlight.
        categoryGv.setSelector(new ColorDrawable(0));
        categoryGv.setAdapter(adapter);

        categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                // The goods id is passed as a string extra named "id"; position indexes list,
                // which the grid shows in order.
                intent.putExtra("id",list.get(position).getId()+"");
                startActivity(intent);
            }
        });

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
