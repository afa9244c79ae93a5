package com.jy.heguo.activity.home.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.bean.SearchBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.TextViewDel;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Search screen: results for the text in searchContent, sorted by the chosen tab and paged 10 rows
 * at a time. Refresh and load-more are driven by the swipe layout.
 */
public class ShopSearchActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.search)
    ImageView search;
    @ViewInject(R.id.common)
    TextView common;
    @ViewInject(R.id.sell)
    TextView sell;
    @ViewInject(R.id.price)
    TextView price;
    @ViewInject(R.id.assess)
    TextView assess;
    @ViewInject(R.id.search_content)
    EditText searchContent;
    @ViewInject(R.id.listview)
    ListView listview;
    private LIBBaseAdapter<SearchBean> libBaseAdapter;
    private ArrayList<SearchBean> list = new ArrayList<>();
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * Created on the UI thread, so handleMessage runs there and may touch views and the adapter's
     * list. Every message first clears the progress and both swipe indicators. Only what == 1
     * carries data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    // Pages are appended. Callers that start a new query must clear list first.
                    // A missing "data" parses to null and adds nothing.
                    ArrayList<SearchBean> beans = (ArrayList<SearchBean>) msg.obj;
                    if (beans != null) {
                        list.addAll(beans);
                    }
                    if (libBaseAdapter != null) {
                        libBaseAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    /**
     * Sort mode sent as "status": "0" common, "1" sell, "2" price, "3" assess, set by the matching
     * tab in onClick.
     */
    private String state = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
        initView();

    }

    /**
     * With empty search text, only a toast is shown and no request or progress starts; an empty
     * message still lets handler end a refresh or load indicator. Otherwise the network call runs
     * on a worker thread and the parsed page is posted back to handler.
     */
    private void loadData(final String status) {
        if (TextUtils.isEmpty(searchContent.getText().toString())) {
            ToastUtils.showNormalToast(activity, "搜索内容为空",
                    true);
            handler.sendEmptyMessage(0);
        } else {
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("index", currentPage);
                        // Page size is fixed at 10. "index" is the 1-based page number.
                        hashMap.put("pageCount", 10);
                        hashMap.put("productName", searchContent.getText().toString());
                        hashMap.put("status", status);

                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryGoodsByName), hashMap, ShopSearchActivity.this);
                        if (isSuccessResponseCommon(resultMap)) {

                            JSONObject rootJson = (JSONObject) resultMap.get("json");
                            String data = rootJson.optString("data");
                            // Read on the worker thread and later compared in the load listener. A
                            // missing field gives 0, which stops further paging.
                            totalPage = rootJson.optInt("totalPageCount");
                            ArrayList<SearchBean> results = getGson().fromJson(data, new TypeToken<ArrayList<SearchBean>>() {
                            }.getType());
                            handler.obtainMessage(1, results).sendToTarget();
                        } else {
                            // A refusal ends the progress too, so the screen can search again.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        // Any exception in the request or parsing goes to the base handler as 201
                        // instead of to handler.
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    private void initView() {

        search.setOnClickListener(this);
        common.setOnClickListener(this);
        sell.setOnClickListener(this);
        price.setOnClickListener(this);
        assess.setOnClickListener(this);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and empties the list before the request, so stale
                // rows are not shown while it loads. While a page is still loading it does nothing,
                // so that page is not appended to the new list.
                if (isShowProgress) {
                    return;
                }
                currentPage = 1;
                list.clear();
                if (libBaseAdapter != null) {
                    libBaseAdapter.notifyDataSetChanged();
                }
                loadData(state);
            }
        });
        swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
            @Override
            public void load() {
                // Example: totalPage 3, currentPage 3 gives no request, only the loading indicator
                // is turned off. While a page is still loading, no second one is asked for.
                if (currentPage < totalPage && !isShowProgress) {
                    currentPage++;
                    loadData(state);
                } else if (currentPage >= totalPage) {
                    swipe.setLoading(false);
                }
            }
        });

        libBaseAdapter = new LIBBaseAdapter<SearchBean>(list) {
            @Override
            public int getLayoutId(SearchBean data, int itemViewType, int position) {
                return R.layout.cell_search;
            }

            @Override
            public void convert(ViewHolder holder, SearchBean data, int itemViewType, int position) {
                ImageView item_goodsImg = (ImageView) holder.getView(R.id.item_goodsImg);
                TextView name = (TextView) holder.getView(R.id.name);
                // This local shadows the activity's assess tab and shows the sale count.
                TextView assess = (TextView) holder.getView(R.id.assess);
                TextViewDel oldPrice = (TextViewDel) holder.getView(R.id.oldPrice);
                TextView newPrice = (TextView) holder.getView(R.id.newPrice);
                if (!TextUtils.isEmpty(data.getImage())) {
                    ImageLoaderUtils.DisplayImageDefault80(data.getImage(), item_goodsImg);
                }
                name.setText(data.getProductName());
                assess.setText(data.getSaleCount() + "");
                // Both prices get the same suffix after the number.
                oldPrice.setText(data.getStandardPrice() + "果币");
                newPrice.setText(data.getPosPrice() + "果币");
            }

        };
        listview.setAdapter(libBaseAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopSearchActivity.this, GoodsDetailActivity.class);
                // The detail screen receives the id as a String extra under "id".
                intent.putExtra("id", list.get(position).getId() + "");
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Each button resets to page 1 and clears results, since a new query or sort replaces the
        // list rather than appending to it. The search button keeps the current sort. While a page
        // is still loading a tap does nothing, so that page is not appended to the new results.
        if (isShowProgress) {
            return;
        }
        if (v == search) {
            list.clear();
            currentPage = 1;
            loadData(state);
        } else if (v == common) {
            list.clear();
            state = "0";
            currentPage = 1;
            loadData(state);
        } else if (v == sell) {
            list.clear();
            state = "1";
            currentPage = 1;
            loadData(state);
        } else if (v == price) {
            list.clear();
            currentPage = 1;
            state = "2";
            loadData(state);
        } else if (v == assess) {
            list.clear();
            currentPage = 1;
            state = "3";
            loadData(state);
        }
        // The cleared rows leave the list at once, even when no request follows.
        if (libBaseAdapter != null) {
            libBaseAdapter.notifyDataSetChanged();
        }
    }
}
