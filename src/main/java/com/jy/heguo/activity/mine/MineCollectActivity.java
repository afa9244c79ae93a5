/*
 * Shows the signed-in user's collected items in one of four categories, chosen with radio buttons,
 * and pages them in from the server on background threads. toLoadData posts each page to handler
 * as message 1, tagged with the current reloadCount. The handler appends the page to dataList,
 * builds the category's adapter on a first page, and shows or hides the load-more footer. A tab
 * switch, a pull-down refresh or a successful delete goes through toReloadData, which clears the
 * list, resets the page and bumps reloadCount so that late pages are dropped. A long press asks
 * for confirmation, then sends a delete request whose success reloads the list.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.experience.ExperienceDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeParttimeDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeSchoolDetailActivity;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.adapter.ExperienceMainListAdapter;
import com.jy.heguo.adapter.PracticeParttimeListAdapter;
import com.jy.heguo.adapter.PracticeSchoolListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.jy.heguo.common.views.ConfirmDialog;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏  Activity
 *
 */
public class MineCollectActivity extends BaseActivity {

    /**
     * Category codes held in categoryIndex; they pick the request URL, the JSON keys, the adapter,
     * the delete id key and the detail screen, and the "index" intent extra is read as one of
     * these values.
     */
    private static final int CATEGORY_EXPERIENCE = 1;

    private static final int CATEGORY_PRACTICE = 2;

    private static final int CATEGORY_COMPETITION = 3;

    private static final int CATEGORY_SHOP = 4;

    /**
     * Message code that either delete request posts on success; the handler answers it by
     * reloading the current category.
     */
    private static final int HANDLER_CONN_CANCEL_SUCCESS = 100;

    /**
     * Pull-to-refresh wrapper; listView is the ListView inside it.
     */
    private PullToRefreshListView collectPL;

    /**
     * Load-more footer, attached only while more data remains; clicking it requests the next page.
     */
    private FooterView footerView;

    //ListView控件
    private ListView listView;

    //适配器
    private BaseAdapter adapter;

    //记录请求页码
    private int pageIndex = 0;

    /**
     * TotalCount from the last non-shop response, compared with dataList's size to decide whether
     * the footer stays.
     */
    private int totalDataCount;

    /**
     * Rows of all pages loaded so far for the current category; each adapter is built over this
     * same list, so appending and calling notifyDataSetChanged updates the view.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

    /**
     * totalPageCount from the last shop response, compared with pageIndex + 1 to decide whether
     * the footer stays.
     */
    private int totalPage = 1;

    private int categoryIndex;

    /**
     * dataList index of the row last long-pressed, read when the user confirms the delete.
     */
    private int curLongPos = 0;

    /**
     * Counts the reloads; a page requested before the latest reload is dropped.
     */
    private int reloadCount;

    /**
     * Receives the results of background requests on the thread that created the activity; every
     * message first ends the pull-refresh animation and hides the progress indicator.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            onRefreshComplete();
            hideProgress();

            switch (msg.what) {

                // A loaded page: arg1 holds the reloadCount taken when the request started, obj
                // holds the page's rows.
                case 1:

                    // A page asked for before a tab switch, refresh or cancel belongs to the old list.
                    if (msg.arg1 != reloadCount) {
                        break;
                    }

                    ArrayList<JSONObject> tempDataList = (ArrayList<JSONObject>) msg
                            .obj;

                    for (int i = 0; i < dataList.size(); i++) {
                        System.out.println(dataList.get(i));
                    }

                    // An empty dataList means this is the first page after a reload, and the
                    // category may have changed, so a new adapter matching categoryIndex is built
                    // and set.
                    if (dataList.size() == 0 && tempDataList != null) {
                        dataList.addAll(tempDataList);

                        if (categoryIndex == CATEGORY_SHOP) {
                            // Shop rows use an inline adapter with layout cell_collect, filling
                            // the image, the product description, the pos price and the standard
                            // price.
                            adapter = new LIBBaseAdapter<JSONObject>(dataList) {

                                @Override
                                public void convert(ViewHolder holder,
                                                    JSONObject data, int itemViewType, int position) {

                                    ImageView goodsImg = (ImageView) holder
                                            .getView(R.id.item_goodsImg);
                                    TextView title = (TextView) holder
                                            .getView(R.id.title);
                                    TextView newPrice = (TextView) holder
                                            .getView(R.id.newPrice);
                                    TextView oldPrice = (TextView) holder
                                            .getView(R.id.oldPrice);

                                    // An empty image key skips the image loader call for that row.
                                    if (!TextUtils.isEmpty(data
                                            .optString("image"))) {

                                        ImageLoader imageLoader = ImageLoader
                                                .getInstance(MineCollectActivity.this);

                                        imageLoader.DisplayImage(data
                                                .optString("image"), goodsImg);
                                    }

                                    title.setText(data
                                            .optString("productDescription"));
                                    newPrice.setText(data.optString("posPrice"));
                                    oldPrice.setText(data
                                            .optString("standardPrice"));

                                }

                                @Override
                                public int getLayoutId(JSONObject data,
                                                       int itemViewType, int position) {
                                    return R.layout.cell_collect;
                                }

                            };
                        } else if (categoryIndex == CATEGORY_EXPERIENCE) {
                            // Experience, competition and practice rows use their home-screen list
                            // adapters; competition pairs with the school adapter and practice
                            // with the part-time one, matching the detail screens opened on click.
                            adapter = new ExperienceMainListAdapter(dataList,
                                    activity);
                        } else if (categoryIndex == CATEGORY_COMPETITION) {
                            adapter = new PracticeSchoolListAdapter(dataList,
                                    activity);
                        } else if (categoryIndex == CATEGORY_PRACTICE) {
                            adapter = new PracticeParttimeListAdapter(dataList,
                                    activity);
                        }

                        listView.setAdapter(adapter);

                    } else {

                        // Later pages are appended to the same list the adapter already holds,
                        // then the adapter is notified.
                        for (JSONObject item : tempDataList) {
                            dataList.add(item);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    listView.setVisibility(View.VISIBLE);

                    // Status 1 is set after every page and replaced by 0 when nothing remains to
                    // load.
                    footerView.setStatus(1);

                    // Shop paging ends by page count, the other categories by item count. With
                    // TotalCount 25 and pages of 10, dataList holds 20 after the second page, so
                    // the footer stays; after the third it holds 25 and the footer is removed.
                    if (categoryIndex == CATEGORY_SHOP) {

                        if ((pageIndex + 1) < totalPage) {

                            // The count check keeps the footer from being added a second time on
                            // later pages.
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            }
                        } else {
                            footerView
                                    .setStatus(0);
                            listView.removeFooterView(footerView);
                        }
                    } else {

                        if (dataList.size() < totalDataCount) {

                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            }
                        } else {
                            footerView
                                    .setStatus(0);
                            listView.removeFooterView(footerView);
                        }
                    }

                    break;
                case HANDLER_CONN_CANCEL_SUCCESS:

                    toReloadData();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_collect_activity);

        // Checking the shop button here runs before initViews sets the group's listener, so it
        // fires no reload; toLoadData below makes the single first load.
        RadioButton shopRb = (RadioButton) findViewById(R.id.rb_item_4);

        // -1 means the extra is absent, which opens the experience category.
        int index = getIntent().getIntExtra("index", -1);
        if (-1 == index) {
            categoryIndex = CATEGORY_EXPERIENCE;
        } else {
            categoryIndex = index;
            if (categoryIndex == CATEGORY_SHOP) {
                shopRb.setChecked(true);
            }
        }

        initViews();

        toLoadData();
    }

    private void initViews() {

        RadioGroup categoryRG = (RadioGroup) findViewById(R.id.rg_category);
        categoryRG
                .setOnCheckedChangeListener(new CategoryOnCheckedChangeListener());

        collectPL = (PullToRefreshListView) findViewById(R.id.pl_collect);
        collectPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());

        footerView = new FooterView(this);
        footerView.setOnFooterViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toLoadMoreData();
            }
        });

        listView = collectPL.getRefreshableView();
        listView.setOnItemClickListener(new ListViewOnItemClickListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Subtracting one maps the list position to a dataList index, so position 1 reads
                // element 0; the item click listener uses the same mapping.
                curLongPos = arg2 - 1;
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, "您是否确定取消收藏？", true);
                confirmDialog.show();

                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {

                        // Each category reads its own id key, and a missing key gives 0; shop
                        // sends the row's "id" as the collect id, while tapping a shop row opens
                        // productID instead.
                        int objectId = 0;
                        JSONObject json = dataList.get(curLongPos);
                        if (categoryIndex == CATEGORY_SHOP) {
                            objectId = json.optInt("id", 0);
                            toCancelShop(objectId);
                        } else {
                            if (categoryIndex == CATEGORY_COMPETITION) {
                                objectId = json.optInt("ElcheeId", 0);
                            } else if (categoryIndex == CATEGORY_PRACTICE) {
                                objectId = json.optInt("InternshipId", 0);
                            } else if (categoryIndex == CATEGORY_EXPERIENCE) {
                                objectId = json.optInt("ProductExperienceId", 0);
                            }
                            toCancel(objectId);
                        }
                    }

                    @Override
                    public void doCancel() {

                    }
                });
                return true;
            }
        });
    }

    /**
     * Deletes one shop collection by posting collectID to URL_deleteCollect on a worker thread. A
     * failed response sends 202 to baseHandler and an exception sends 201; success posts
     * HANDLER_CONN_CANCEL_SUCCESS, which reloads the list.
     */
    private void toCancelShop(final int objectId) {
        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    /**
                     *  collectID:收藏id
                     */
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("collectID", objectId);

                    HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_deleteCollect), params, activity);

                    if (!isSuccessResponseCommon(resultMap)) {
                        baseHandler.sendEmptyMessage(202);
                        return;
                    }

                    handler.obtainMessage(HANDLER_CONN_CANCEL_SUCCESS,
                            dataList).sendToTarget();

                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }).start();
    }

    /**
     * Deletes one non-shop collection through Collection/PostDeleteCollection, sending the member
     * id, the object id and a type id: 1 for experience, 2 for competition, 3 for practice.
     * Failures reach baseHandler as 202 or 201; success triggers a reload.
     */
    private void toCancel(final int objectId) {

        showProgress();

        new Thread() {

            @Override
            public void run() {

                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("MemberId", UserManager
                            .getMemberId(activity));
                    params.put("ObjectId", objectId);

                    if (categoryIndex == CATEGORY_COMPETITION) {

                        params.put("ObjectTypeId", 2);

                    } else if (categoryIndex == CATEGORY_PRACTICE) {

                        params.put("ObjectTypeId", 3);

                    } else if (categoryIndex == CATEGORY_EXPERIENCE) {

                        params.put("ObjectTypeId", 1);
                    }

                    String urlTail = "Collection/PostDeleteCollection";

                    HashMap<String, Object> resultMap = HttpUtils.post(urlTail,
                            params, activity);

                    if (!isSuccessResponse(resultMap)) {
                        baseHandler.sendEmptyMessage(202);
                        return;
                    }

                    handler.obtainMessage(HANDLER_CONN_CANCEL_SUCCESS,
                            dataList).sendToTarget();

                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }.start();
    }

    /**
     * Loads the page at pageIndex for the current category, or opens LoginActivity without any
     * request when the user is not signed in.
     */
    private void toLoadData() {

        if (UserManager.isNotLogined(activity)) {

            // 判断用户是否登录，如果没有登录则跳转到登录页面
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);

        } else {

            showProgress();
            // reloadCount is copied on the calling thread before the worker starts, so the page's
            // message carries the generation in force when it was requested, and the handler can
            // drop it after any later reload.
            final int reload = reloadCount;

            new Thread() {

                @Override
                public void run() {

                    try {
                        ArrayList<JSONObject> temp;
                        JSONArray jsonArr;
                        if (categoryIndex == CATEGORY_SHOP) {

                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("userID", UserManager
                                    .getMemberId(activity));
                            // The shop request is 1-based: page pageIndex + 1.
                            params.put("index", pageIndex + 1);
                            // Both APIs are asked for pages of 10 rows.
                            params.put("pageCount", 10);

                            HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryCollect), params, MineCollectActivity.this);

                            if (!isSuccessResponseCommon(resultMap)) {
                                baseHandler.sendEmptyMessage(202);
                            }

                            // The parsed response body sits under the "json" key of the result
                            // map.
                            JSONObject rootJson = (JSONObject) resultMap.get("json");

                            totalPage = rootJson.optInt("totalPageCount",0);

                            temp = new ArrayList<JSONObject>();

                            jsonArr = rootJson.optJSONArray("data");

                        } else {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("MemberId", UserManager
                                    .getMemberId(activity));
                            // Non-shop requests send the zero-based pageIndex as it is.
                            params.put("PageIndex", pageIndex);
                            params.put("PageSize", 10);

                            // urlTail stays null when categoryIndex matches none of the three
                            // non-shop codes.
                            String urlTail = null;
                            if (categoryIndex == CATEGORY_EXPERIENCE) {
                                urlTail = "Collection/PostGetCollectionProductExperienceList";
                            } else if (categoryIndex == CATEGORY_COMPETITION) {
                                urlTail = "Collection/PostGetCollectionElcheeList";
                            } else if (categoryIndex == CATEGORY_PRACTICE) {
                                urlTail = "Collection/PostGetCollectionInternShipElcheeList";
                            }

                            HashMap<String, Object> resultMap = HttpUtils.post(urlTail, params, activity);

                            if (!isSuccessResponse(resultMap)) {
                                baseHandler.sendEmptyMessage(202);
                            }

                            JSONObject rootJson = (JSONObject) resultMap.get("json");

                            totalDataCount = rootJson.optInt("TotalCount", 0);

                            temp = new ArrayList<JSONObject>();

                            jsonArr = rootJson.optJSONArray("Items");
                        }

                        // A missing array yields an empty page, which still reaches the handler
                        // and updates the footer.
                        if (jsonArr != null) {

                            final int jsonArrLen = jsonArr.length();

                            for (int i = 0; i < jsonArrLen; i++) {
                                temp.add(jsonArr.getJSONObject(i));
                            }
                        }

                        // arg1 carries the reload snapshot that the handler compares with
                        // reloadCount.
                        handler.obtainMessage(1, reload, 0, temp).sendToTarget();

                    } catch (Exception e) {
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }.start();
        }
    }

    /**
     * The order matters: clearing dataList makes the next page take the handler's adapter-building
     * branch, resetting pageIndex restarts paging, and bumping reloadCount makes the handler
     * ignore pages requested before this point.
     */
    private void toReloadData() {

        dataList.clear();
        pageIndex = 0;
        reloadCount++;

        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }

        toLoadData();
    }

    /**
     * pageIndex moves forward before the request because the worker thread reads it when building
     * parameters; from 0 it becomes 1, sent as PageIndex 1 or shop index 2.
     */
    private void toLoadMoreData() {

        pageIndex++;

        toLoadData();
    }

    /**
     * collectPL is null until initViews assigns it, so the guard lets the handler call this at any
     * time.
     */
    @Override
    public void onRefreshComplete() {

        if (collectPL != null) {
            collectPL.onRefreshComplete();
        }
    }

    /**
     * Each handled button sets the matching category and reloads; a checked id with no case leaves
     * the category and the list as they are.
     */
    private class CategoryOnCheckedChangeListener implements
            RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.rb_item_0:
                    categoryIndex = CATEGORY_EXPERIENCE; // 体验
                    toReloadData();
                    break;
                case R.id.rb_item_2:
                    categoryIndex = CATEGORY_COMPETITION; // 校内赛
                    toReloadData();
                    break;
                case R.id.rb_item_3:
                    categoryIndex = CATEGORY_PRACTICE; // 兼职
                    toReloadData();
                    break;
                case R.id.rb_item_4:
                    categoryIndex = CATEGORY_SHOP; // 商店
                    toReloadData();
                    break;
            }
        }
    }

    /**
     * A pull-down refresh starts over from the first page of the current category.
     */
    private class PullToRefreshOnRefreshListener implements
            PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {

            // 下拉刷新时重新加载数据
            toReloadData();
        }

    }

    /**
     * Opens the detail screen for the tapped row; the id key and the extra name depend on the
     * category, and a missing key sends 0.
     */
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            final JSONObject json = dataList.get(arg2 - 1);

            if (categoryIndex == CATEGORY_COMPETITION) {

                final int elcheeId = json.optInt("ElcheeId", 0);

                Intent intent = new Intent(activity,
                        PracticeSchoolDetailActivity.class);
                intent.putExtra("elcheeId", elcheeId);
                startActivity(intent);

            } else if (categoryIndex == CATEGORY_PRACTICE) {

                final int parttimeId = json.optInt("InternshipId", 0);

                Intent intent = new Intent(activity,
                        PracticeParttimeDetailActivity.class);
                intent.putExtra("parttimeId", parttimeId);
                startActivity(intent);

            } else if (categoryIndex == CATEGORY_EXPERIENCE) {

                final int experienceId = json.optInt("ProductExperienceId", 0);

                Intent intent = new Intent(activity,
                        ExperienceDetailActivity.class);
                intent.putExtra("experienceId", experienceId);
                startActivity(intent);

            } else if (categoryIndex == CATEGORY_SHOP) {
                final int id = json.optInt("productID", 0);
                Intent intent =
                        new Intent(MineCollectActivity.this, GoodsDetailActivity.class);
                // The shop detail screen receives its id as a String, not an int.
                intent.putExtra("id", id + "");
                startActivity(intent);

            }
        }
    }
}
