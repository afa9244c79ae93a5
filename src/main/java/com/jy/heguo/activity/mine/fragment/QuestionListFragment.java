/*
 * Shows the logged-in user's consultation messages as a paged, pull-to-refresh list. It follows
 * the same flow as the coupon list. A worker thread posts the user id, page index and page size 10
 * to the message URL. Parsed pages go through handler into the list shared with the adapter.
 * Refresh resets to page 1 and clears the list, and load-more advances while currentPage is below
 * totalPage. Each row shows an avatar, the modify time, the question and the answer.
 */
package com.jy.heguo.activity.mine.fragment;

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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.QuestionBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QuestionListFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Assigned inside convert on every bind, not when the view is created.
     */
    private ImageLoader imageLoader;
    private ListView view;
    private int totalPage = 1;
    /**
     * 1-based page sent as "index", rolled back by one when a page after the first fails.
     */
    private int currentPage = 1;
    private LIBBaseAdapter<QuestionBean> adapter;
    private ArrayList<QuestionBean> list = new ArrayList<>();




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView();
        View root = inflater.inflate(R.layout.cell_refresh,null);
        view = (ListView) root.findViewById(R.id.listview);
        swipe = (LoadRefreshLayout) root.findViewById(R.id.swipe);
        view.setSelector(new ColorDrawable(0));
        // The request starts before initView creates the adapter. When handler is bound to the
        // thread running onCreateView, its result is handled only after this method returns, by
        // which time the adapter exists.
        loadData();
        initView();
        return root;
    }

    private void initView() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData();
            }
        });

        swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
            @Override
            public void load() {

                // Worked example: with totalPage 2, the first load gesture fetches page 2 and the
                // next one only stops the loading indicator.
                if (currentPage < totalPage) {
                    currentPage++;
                    loadData();
                } else if (currentPage >= totalPage) {
                    swipe.setLoading(false);
                }
            }
        });
         // Built over the same list that handler appends to and the refresh listener clears.
         adapter = new LIBBaseAdapter<QuestionBean>(list) {
            @Override
            public void convert(ViewHolder holder, QuestionBean data, int itemViewType, int position) {
                RoundImageView headImg = holder.getView(R.id.head_img);
                TextView time = holder.getView(R.id.time);
                TextView question = holder.getView(R.id.question);
                TextView resultContent = holder.getView(R.id.resultContent);
               // Corner radius of 45 dp, converted to pixels for the current screen density.
               headImg.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
                imageLoader = ImageLoader.getInstance(getActivity());
                // A row with no head photo falls back to the logged-in user's own photo.
                if (!TextUtils.isEmpty(data.getHeadPhoto())){
                    imageLoader.DisplayImage(data.getHeadPhoto(),headImg);
                }else {
                    imageLoader.DisplayImage(UserManager.getHeadPhoto(activity),headImg);
                }
                time.setText(data.getModifyTime());
                question.setText(data.getQuestionContent());
                resultContent.setText(data.getAnswerContent());
            }

            @Override
            public int getLayoutId(QuestionBean data, int itemViewType, int position) {
                return R.layout.cell_consult;
            }
        };
        view.setAdapter(adapter);
    }

    private void loadData() {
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
                        // The member id is sent as a String here, by concatenating it with "".
                        hashMap.put("userID", UserManager.getMemberId(getActivity())+"");
                        hashMap.put("index", currentPage);
                        hashMap.put("pageCount",10);
                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryMessage), hashMap, getActivity());
                        if (isSuccessResponseCommon(resultMap)) {
                            JSONObject rootJson = (JSONObject) resultMap.get("json");
                            String data = rootJson.optString("data");
                            // A missing totalPageCount reads as 0, which stops further load-more
                            // requests.
                            totalPage = rootJson.optInt("totalPageCount");
                            ArrayList<QuestionBean> questionBeans = getGson().fromJson(data, new TypeToken<ArrayList<QuestionBean>>() {
                            }.getType());
                            // what = 1 carries the parsed page, which may be null, to the
                            // main-thread handler.
                            handler.obtainMessage(1, questionBeans).sendToTarget();
                        } else {
                            // A failed load-more is undone, so the next one asks for the same page.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            baseHandler.sendEmptyMessage(202);
                        }
                    } catch (Exception e) {
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        // Code 201 marks an exception and 202 a rejected response; both go to
                        // baseHandler rather than handler.
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Any message on this handler clears progress and both swipe indicators before the
            // rows are updated.
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    ArrayList<QuestionBean> beans = (ArrayList<QuestionBean>) msg.obj;
                    // Gson returns null when "data" is missing or empty; no rows are added then.
                    if (beans != null) {
                        list.addAll(beans);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    break;

                default:
                    break;
            }

        }
    };
    @Override
    public void onClick(View v) {

    }
}
