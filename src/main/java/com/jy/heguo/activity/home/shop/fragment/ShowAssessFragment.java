/*
 * Shows the reviews for one product in a list that is built in code rather than inflated.
 * onCreateView creates the list, initData attaches an adapter and a footer, and loadData then
 * fetches reviews on a worker thread. The worker parses the response's "data" array into
 * AssessBean objects with Gson and passes them to handler on the fragment's thread, which refills
 * the shared list and refreshes the adapter. The host must call setProductId before the view is
 * created, since the worker reads it then. The host must also call setAdapterShowId to supply the
 * row layout, which is read each time a row is bound.
 */
package com.jy.heguo.activity.home.shop.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.bean.AssessBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 展示评价
 */
public class ShowAssessFragment extends BaseFragment {
  private MyListView view;
  /**
   * Backing list handed to libBaseAdapter; it is changed only inside handler, so the adapter sees
   * it change on one thread.
   */
  private ArrayList<AssessBean> list = new ArrayList<AssessBean>();
  /**
   * Bound to the looper of the thread that constructs the fragment; message 1 carries the parsed
   * list from loadData's worker thread.
   */
  Handler handler = new Handler() {
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
      // Clears the progress shown by loadData whatever the message code is.
      hideProgress();
      switch (msg.what) {
        case 1:
          // The one page of results replaces what the list holds, which a view made again (and
          // so loaded again) has kept. A missing "data" parses to null and leaves it empty.
          ArrayList<AssessBean> temp = (ArrayList<AssessBean>) msg.obj;
          list.clear();
          if (temp != null) {
            list.addAll(temp);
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
  private String productId;
  private LIBBaseAdapter<AssessBean> libBaseAdapter;
  /**
   * Layout resource used for every review row; it stays 0 if setAdapterShowId is never called.
   */
  private int adapterShowId;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView();
    view = new MyListView(getActivity());
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    view.setLayoutParams(params);
    // A transparent selector removes the pressed highlight from rows.
    view.setSelector(new ColorDrawable(0));
    // initData must run first because it adds the footer and adapter to the list view, so the
    // reply from loadData has an adapter to notify.
    initData();
    loadData();
    return view;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  private void loadData() {
    showProgress();
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          HashMap<String, Object> hashMap = new HashMap<String, Object>();
          // productId is read on the worker thread, so its value at that moment is what is sent.
          hashMap.put("productID", productId);
          // Only page 1 is requested, with a page size of 100, so at most one page of reviews is
          // fetched.
          hashMap.put("index", "1");
          hashMap.put("pageCount", "100");
          HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryEstimate), hashMap, activity);
          if (isSuccessResponseCommon(resultMap)) {
            JSONObject root = (JSONObject) resultMap.get("json");
            String data = root.optString("data");
            @SuppressWarnings("unchecked")
            ArrayList<AssessBean> assessBeans = getGson().fromJson(data, new TypeToken<ArrayList<AssessBean>>() {
            }.getType());
            handler.obtainMessage(1, assessBeans).sendToTarget();
          }
        } catch (Exception e) {
          LogUtils.e("heguo", e);
          // Request and parsing failures are logged and reported through the base class handler
          // with code 201.
          baseHandler.sendEmptyMessage(201);
        }

      }
    }).start();
  }

  private LIBBaseAdapter<String> imageAdapter;

  private void initData() {
    // getLayoutId returns adapterShowId for every row, so all reviews share the one layout chosen
    // by the host.
    libBaseAdapter = new LIBBaseAdapter<AssessBean>(list) {
      @Override
      public int getLayoutId(AssessBean data, int itemViewType, int position) {
        return getAdapterShowId();
      }

      @Override
      public void convert(ViewHolder holder, AssessBean data, int itemViewType, int position) {
        GridView gridView = (GridView) holder.getView(R.id.gridIv);
        TextView neckname = (TextView) holder.getView(R.id.neckname);
        TextView schoolName = (TextView) holder.getView(R.id.schoolName);
        TextView date = (TextView) holder.getView(R.id.date);
        TextView commitContent = (TextView) holder.getView(R.id.commitContent);
        RoundImageView item_goodsImg = (RoundImageView) holder.getView(R.id.item_goodsImg);
        RatingBar stars = (RatingBar) holder.getView(R.id.stars);
        // Corner radius of 45dp, converted to pixels for this screen.
        item_goodsImg.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
        neckname.setText(data.getNickName());
        schoolName.setText(data.getName());
        date.setText(data.getModifyTime());
        commitContent.setText(data.getEstimateContent());
        // No image load is started when the head-photo path is null or empty.
        if (!TextUtils.isEmpty(data.getHeadPhoto())) {
          ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(), item_goodsImg);
        }
        stars.setRating(data.getTotalEstimate());

        gridView.setSelector(new ColorDrawable(0));
        // Collects up to three non-empty image paths in order; for example, if only image1 and
        // image3 are set, the grid gets two cells.
        ArrayList<String> listImage = new ArrayList<String>();
        if(!TextUtils.isEmpty(data.getImage1())){
          listImage.add(data.getImage1());
        }
        if (!TextUtils.isEmpty(data.getImage2())) {
          listImage.add(data.getImage2());
        }
        if (!TextUtils.isEmpty(data.getImage3())) {
          listImage.add(data.getImage3());
        }
        // A new grid adapter is built on each bind, and each cell loads one path into
        // cell_shop_detail_assess_iv.
        imageAdapter = new LIBBaseAdapter<String>(listImage) {
          @Override
          public int getLayoutId(String data, int itemViewType, int position) {
            return R.layout.cell_shop_detail_assess_iv;
          }

          @Override
          public void convert(ViewHolder holder, String data, int itemViewType, int position) {
            ImageView imageIv = (ImageView) holder.getView(R.id.info_iv);
            ImageLoaderUtils.DisplayImageDefault80(data, imageIv);
          }
        };
        gridView.setAdapter(imageAdapter);
      }
    };
    // A blank 50dp footer adds space below the last review.
    View viewTemp = new View(activity);
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UnitUtils.getInstance(activity).dip2px(50));
    viewTemp.setLayoutParams(params);
    // Added before setAdapter, which older ListView versions require for footer views.
    view.addFooterView(viewTemp);
    view.setAdapter(libBaseAdapter);
  }

  public int getAdapterShowId() {
    return adapterShowId;
  }

  public void setAdapterShowId(int adapterShowId) {
    this.adapterShowId = adapterShowId;
  }

}
