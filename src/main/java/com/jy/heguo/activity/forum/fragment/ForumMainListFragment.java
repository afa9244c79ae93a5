/*
 * Shows a paged forum list in a fragment: posts, or topics when type is 2. Users can page,
 * refresh, search topics, like posts and open other screens. Each load runs HttpUtils.postCommon
 * on a new thread, parses the "data" array with Gson, stores "totalPageCount" in totalPage and
 * posts the parsed list to handler, which appends it to list or listTopic and refreshes the
 * adapter. addData picks the request from searchState, type and filterMap; refreshData restarts at
 * page 1 with an empty list; the load-more listener advances currentPage while it is below
 * totalPage. type must be set before the view is created, because initView chooses the adapter
 * from it once.
 */
package com.jy.heguo.activity.forum.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.forum.ForumAddActivity;
import com.jy.heguo.activity.forum.ForumDetailActivity;
import com.jy.heguo.activity.forum.ForumSearchActivity;
import com.jy.heguo.activity.forum.ForumTopicDetailActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.ForumItemBean;
import com.jy.heguo.bean.ForumItemBean.ImageListEntity;
import com.jy.heguo.bean.TopicItemBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout.OnLoadListener;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.jy.heguo.jwf.weiget.comment.RichTextOperateUtils;
import com.jy.heguo.jwf.weiget.photoseek.ImagePagerActivity;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ForumMainListFragment extends BaseFragment implements OnClickListener {

	private ListView listView;
	/**
	 * The 1-based page to request, sent as "index". refreshData and the topic search button reset
	 * it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the latest response. It starts at 1, so load-more does nothing until a
	 * response has arrived.
	 */
	private int totalPage = 1;
	private LIBBaseAdapter<ForumItemBean> adapter;
	private LIBBaseAdapter<TopicItemBean> adapterTopic;
	/**
	 * Only the grid adapter of the most recently bound post row is kept here, because convert
	 * replaces it on every bind.
	 */
	private LIBBaseAdapter<ImageListEntity> adapterGrid;
	private ArrayList<ForumItemBean> list = new ArrayList<ForumItemBean>();
	private ArrayList<TopicItemBean> listTopic = new ArrayList<TopicItemBean>();
	private TextView search;
	private EditText searchEt;
	private ImageView searchIv;
	/**
	 * Set by the topic search button. While it is true, addData, and so load-more and topic
	 * refresh, runs toSearch instead of the normal loaders.
	 */
	private boolean searchState = false;
	private ImageView addForum;
	private ImageLoader imageLoader;
	/**
	 * 2 shows topics. Any other value shows posts and is also sent to the server as "status".
	 */
	private int type;
	protected boolean loading = false; // 是否正在点赞
	/**
	 * Message code for the praise reply; obj carries the server's integer "data".
	 */
	protected static final int HANDLER_CONN_SUCCESS_PRAISE = 202;// 点赞成功
	private ForumItemBean currentClickItem;	// 当前点击的item
	/**
	 * Optional post filter set from outside. When it has entries, post loads go through toFilter,
	 * which also writes userID, index and pageCount into this same map.
	 */
	private HashMap<String, Object> filterMap;
	/**
	 * Message code for a page of topics from toLoadTopic or toSearch. Failures send the same
	 * number, but to baseHandler, not to handler.
	 */
	protected static final int HANDLER_CONN_SUCCESS_TOPIC = 201;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView();
		View view = inflater.inflate(R.layout.fragment_forum_list, null);
		listView = (ListView) view.findViewById(R.id.listView);
		search = (TextView) view.findViewById(R.id.search); // 搜索
		searchEt = (EditText) view.findViewById(R.id.searchEt); // 搜索
		searchIv = (ImageView) view.findViewById(R.id.searchIv); // 搜索
		addForum = (ImageView) view.findViewById(R.id.add_forum); // 添加
		swipe = (LoadRefreshLayout) view.findViewById(R.id.swipe); // 下拉刷新
		imageLoader = ImageLoader.getInstance();
		// initView must run before addData so the adapters and listeners exist before any reply
		// reaches handler.
		initView();
		addData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public HashMap<String, Object> getFilterMap() {
		return filterMap;
	}

	public void setFilterMap(HashMap<String, Object> filterMap) {
		this.filterMap = filterMap;
	}

	/**
	 * Routes a load for the current page: topic search first, then the topic list when type is 2,
	 * otherwise filtered or plain posts. It also switches the header between the topic search box
	 * and the post search button.
	 */
	private void addData() {
		if (searchState) {
			toSearch();
		} else {
			if (type == 2) { // 展示话题列表
				searchEt.setVisibility(View.VISIBLE);
				searchIv.setVisibility(View.VISIBLE);
				search.setVisibility(View.GONE);
				toLoadTopic();
			} else { // 展示帖子列表
				searchEt.setVisibility(View.GONE);
				searchIv.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				if (filterMap != null && filterMap.size() > 0) {
					toFilter();
				} else {
					toLoadData();
				}
			}
		}
	}

	private void toFilter() {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty userID is sent unless the member id is above 0.
					if (UserManager.getMemberId(activity) > 0) {
						filterMap.put("userID", UserManager.getMemberId(activity)+"");
					} else {
						filterMap.put("userID", "");
					}
					// Paging keys are overwritten in the shared map on each call, so the next
					// filtered load keeps the caller's conditions with the new page.
					filterMap.put("index", currentPage);
					filterMap.put("pageCount", 10);
					HashMap<String,Object> resultMap = HttpUtils.postCommon(
							getString(R.string.URL_queryPostsByCondition), filterMap, activity);
					
					// The response is not checked here. A null "json" entry makes optString throw,
					// and the catch reports to baseHandler.
					JSONObject rootJson = (JSONObject) resultMap.get("json");
					String data = rootJson.optString("data"); // 字符串
					totalPage = rootJson.optInt("totalPageCount"); // 数量
					ArrayList<ForumItemBean> forumItemBeans = getGson().fromJson(
							data, new TypeToken<ArrayList<ForumItemBean>>() {}.getType());
					// Code 1 tells handler to append these posts to list.
					handler.obtainMessage(1, forumItemBeans).sendToTarget();
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}

		}).start();
	}

	private void initView() {
		search.setOnClickListener(this);
		searchIv.setOnClickListener(this);
		addForum.setOnClickListener(this);

		adapter = new LIBBaseAdapter<ForumItemBean>(list) {

			@Override
			public int getLayoutId(final ForumItemBean data, int itemViewType,final int position) {
				return R.layout.cell_forum_item;
			}
			@Override
			public void convert(final ViewHolder holder, final ForumItemBean data,
					int itemViewType, final int position) {
				RoundImageView imgUser = holder.getView(R.id.img_user);
				MyGridView forumGv = holder.getView(R.id.forumGv);
				LinearLayout showDetail_rl = holder.getView(R.id.showDetail_rl);
				CheckBox praise = holder.getView(R.id.praise);

				TextView name = holder.getView(R.id.name);
				TextView school = holder.getView(R.id.school);
				TextView content = holder.getView(R.id.content);
				TextView comment = holder.getView(R.id.comment);
				TextView time = holder.getView(R.id.time);
				TextView address = holder.getView(R.id.address);
				forumGv.setTag(position);
				imgUser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toUserPage(data.getCreateUser()+"");
					}
				});
				// 是否已点赞
				if (data.getIsPraise() == 1) {
					// Both branches set the box, because a reused row would otherwise keep the
					// previous post's liked state.
					praise.setChecked(true);
				} else {
					praise.setChecked(false);
				}
				imgUser.setRectAdius(UnitUtils.getInstance(getActivity()).dip2px(45));
				imageLoader.displayImage(data.getHeadPhoto(), imgUser);
				name.setText(data.getNickName());
				school.setText(data.getSchoolName());
				time.setText(DateUtils.formatDateToForum(data.getCreateTime()));
				// A null or empty address hides the address view rather than showing a blank line.
				if (TextUtils.isEmpty(data.getAddress())) {
					address.setVisibility(View.GONE);
				} else {
					address.setVisibility(View.VISIBLE);
					address.setText(data.getAddress());
				}
				comment.setText(data.getCommentNum()+"");
				content.setText(RichTextOperateUtils.handler(content,
						data.getPost_Content(), activity));
				// Full image paths for the pager, in grid order, so a tapped cell's position
				// indexes the same image.
				final ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < data.getImageList().size(); i++) {
					arrayList.add(data.getImageList().get(i).getImg_Path());
				}
				// 填充grid
				adapterGrid = new LIBBaseAdapter<ImageListEntity>(data.getImageList()) {

							@Override
							public int getLayoutId(
									ImageListEntity image,
									int itemViewType,
									int position) {
								return R.layout.cell_img1;
							}

							@Override
							public void convert(
									ViewHolder holder,
									final ImageListEntity image,
									int itemViewType,
									final int position) {
								ImageView img = holder.getView(R.id.img);
								// Grid cells load the path with a query suffix added, while the
								// pager gets the plain paths from arrayList.
								String url = image.getImg_Path()+"?imageMogr/v2/thumbnail/!15p";
								imageLoader.displayImage(url, img);
								img.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(activity, ImagePagerActivity.class);
										intent.putExtra("image_urls",arrayList);
										// position here is the cell's index in this post's grid;
										// it shadows the row position.
										intent.putExtra("image_index", position);
										startActivity(intent);
									}
								});
							}
						};
				// Each bind builds a new adapter over this post's images, so a reused grid never
				// shows another post's pictures.
				forumGv.setAdapter(adapterGrid);
				showDetail_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ForumDetailActivity.class);
						intent.putExtra("postsID", data.getID() + "");
						startActivity(intent);
					}
				});
				// Shows the stored praise count; the praise reply changes the bean and redraws
				// through notifyDataSetChanged.
				praise.setText(data.getPraiseNum()+ "");
				praise.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// loading lets only one praise request run at a time. The clicked post is
						// recorded before the request, because the reply handler uses
						// currentClickItem to find the post to update.
						if (!loading) {
							currentClickItem = data;
							toPraise();
						}
					}
				});
			}
		};
		adapterTopic = new LIBBaseAdapter<TopicItemBean>(listTopic) {

			@Override
			public int getLayoutId(TopicItemBean data, int itemViewType,
					int position) {
				return R.layout.cell_forum_topic_item;
			}

			@Override
			public void convert(ViewHolder holder, final TopicItemBean data, int itemViewType,
					int position) {
				RoundImageView img_user = holder.getView(R.id.img_user);
				TextView title = holder.getView(R.id.title);
				LinearLayout rootTopic = holder.getView(R.id.rootTopic);
				TextView content = holder.getView(R.id.content);

				title.setText(data.getTheme_Name());
				content.setText(data.getTheme_Describe());
				img_user.setRectAdius(UnitUtils.getInstance(activity).dip2px(5));
				// Topic images get their own query suffix on the image path.
				imageLoader.displayImage(data.getTheme_Img() + "?imageMogr/v2/thumbnail/!80p", img_user);
				rootTopic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ForumTopicDetailActivity.class);
						intent.putExtra("id", data.getID() + "");
						startActivity(intent);
					}
				});
			}
		};

		// The adapter is chosen only here, so a later setType does not switch the list.
		if (type == 2) { // 话题
			listView.setDividerHeight(UnitUtils.getInstance(activity).dip2px(4));
			listView.setAdapter(adapterTopic);
		} else { // 帖子
			listView.setDividerHeight(UnitUtils.getInstance(activity).dip2px(1));
			listView.setAdapter(adapter);
		}
		if (type != 2) {
			addForum.setVisibility(View.VISIBLE);
		} else { // 话题
			addForum.setVisibility(View.GONE);
		}

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshData();
					}
				});

		swipe.setOnLoadListener(new OnLoadListener() {
					@Override
					public void load() {
						// With currentPage 2 and totalPage 3, a pull loads page 3 and appends it.
						// At 3 of 3 it only stops the loading indicator.
						if (currentPage < totalPage) {
							currentPage++;
							addData();
						} else if (currentPage >= totalPage) {
							swipe.setLoading(false);
						}
					}
				});
	}


	/**
	 * The list is cleared and notified before page 1 is requested, so the new page is not appended
	 * after stale rows.
	 */
	protected void refreshData() {
		currentPage = 1;
		if (type == 2) { // 话题
			listTopic.clear();
			if (adapterTopic != null) {
				adapterTopic.notifyDataSetChanged();
			}
			// Topics go through addData, so an active topic search is repeated with the current
			// search text.
			addData();
		} else { // 帖子
			list.clear();
			if (adapterGrid!=null) {
				adapterGrid.notifyDataSetChanged();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Posts bypass addData and skip the header visibility changes made there.
			if (filterMap!=null && filterMap.size()>0) {
				toFilter();
			}else {
				toLoadData();
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A user who is not logged in is sent to login and loading stays false, so a later tap can try
	 * again.
	 */
	private void toPraise() {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			// loading is cleared either in the catch below or when handler receives the praise
			// reply.
			loading = true;
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager.getMemberId(activity)+ "");
						// currentClickItem is read on the worker thread; the click handler set it
						// just before calling this.
						params.put("postsID", currentClickItem.getID() + "");
						HashMap<String,Object> resultMap = HttpUtils.postCommon(
								getString(R.string.URL_addPostsPraise),
								params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// optInt gives 0 if "data" is absent. The handler treats 1 as liked and
						// any other value as unliked.
						int data = rootJson.optInt("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE, data).sendToTarget();
					} catch (Exception e) {
						loading=false;
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}
	@Override
	public void onClick(View v) {
		if (v == search) { // 筛选
			Intent intent = new Intent(activity,
					ForumSearchActivity.class);
			startActivity(intent);
		} else if (v == addForum) { // 发帖
			Intent intent = new Intent(activity,
					ForumAddActivity.class);
			startActivity(intent);
		} else if (v == searchIv) { // 话题筛选
			// Starts a fresh topic search: it clears the shown topics, resets to page 1 and sets
			// searchState, so later loads page through search results.
			listTopic.clear();
			if (adapterTopic!=null) {
				adapterTopic.notifyDataSetChanged();
			}
			currentPage = 1;
			searchState = true;
			toSearch();
		}
	}

	// 按内容搜索话题
	private void toSearch() {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The search text is read and trimmed on the worker thread when the request
					// starts; an empty text is still sent.
					params.put("content", searchEt.getText().toString().trim());
					params.put("index", currentPage);
					params.put("pageCount", 10);
					HashMap<String,Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryThemeByName), params, activity);
					
					JSONObject rootJson = (JSONObject) resultMap.get("json");
					String data = rootJson.optString("data"); // 字符串
					// The search result's page count bounds load-more while searching.
					totalPage = rootJson.optInt("totalPageCount"); // 数量
					ArrayList<TopicItemBean> topicItemBeans = getGson().fromJson(
									data,
									new TypeToken<ArrayList<TopicItemBean>>() {
									}.getType());
					handler.obtainMessage(HANDLER_CONN_SUCCESS_TOPIC, topicItemBeans).sendToTarget();
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	// 加载列表中帖子集合
	public void toLoadData() {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Only a negative member id counts as logged out here; any other id, 0
					// included, is sent as text.
					if (UserManager.getMemberId(activity) < 0) { // 未登录
						params.put("userID", "");
					} else {
						params.put("userID", UserManager.getMemberId(activity)+ "");
					}
					// type also serves as the status filter for posts.
					params.put("status", type);
					params.put("index", currentPage);
					params.put("pageCount", 10);
					HashMap<String,Object> resultMap = HttpUtils.postCommon(
							getString(R.string.URL_queryPosts), params, activity);
					
					// A response is parsed only if it passes isSuccessResponseCommon; otherwise
					// this thread posts no message.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						String data = rootJson.optString("data"); // 字符串
						totalPage = rootJson.optInt("totalPageCount"); // 数量
						ArrayList<ForumItemBean> forumItemBeans = getGson().fromJson(   data,  
								   new TypeToken<ArrayList<ForumItemBean>>() {}.getType());
						handler.obtainMessage(1, forumItemBeans).sendToTarget();
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	/**
	 * Loads one page of all topics, with no user id or filter.
	 */
	private void toLoadTopic() {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("index", currentPage);
					params.put("pageCount", 10);
					HashMap<String,Object> resultMap  = HttpUtils.postCommon(
							getString(R.string.URL_queryTheme), params, activity);
					
					JSONObject rootJson = (JSONObject) resultMap.get("json");
					// 字符串
					String data = rootJson.optString("data"); 
					// 数量
					totalPage = rootJson.optInt("totalPageCount"); 
					ArrayList<TopicItemBean> topicItemBeans = getGson()
							.fromJson(data, new TypeToken<ArrayList<TopicItemBean>>() {}.getType());
					handler.obtainMessage(HANDLER_CONN_SUCCESS_TOPIC, topicItemBeans).sendToTarget();
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that creates the
	 * fragment, so list and adapter changes run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first clears the progress and both swipe indicators, whichever request
			// it answers.
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			case 1: // 请求成功
				@SuppressWarnings("unchecked")
				ArrayList<ForumItemBean> beans = (ArrayList<ForumItemBean>) msg.obj;
				// Pages are appended, so a refresh depends on refreshData having cleared list
				// first.
				if (beans!=null) {
					list.addAll(beans); // 添加到列表中
				}
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				if (adapterGrid!=null) {
					adapterGrid.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_TOPIC: // 话题
				@SuppressWarnings("unchecked")
				ArrayList<TopicItemBean> topicBeans = (ArrayList<TopicItemBean>) msg.obj;
				if (topicBeans!=null) {
					listTopic.addAll(topicBeans);
				}
				if(adapterTopic!=null){
					adapterTopic.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_PRAISE: // 点赞
				loading=false;
				// Unboxes the Integer posted by toPraise.
				int flag = (Integer) msg.obj;
				// The tapped post is updated even if a refresh has replaced the list since.
				int temp = currentClickItem.getPraiseNum();
				// With a count of 5, reply 1 gives 6 and liked. Any other reply gives 4 and
				// unliked, and a count of 0 stays 0 instead of going to -1.
				if (flag==1) {
					currentClickItem.setIsPraise(1);
					currentClickItem.setPraiseNum(temp+1);
				} else {
					int num = temp-1;
					if (num<=0) {
						num=0;
					}
					currentClickItem.setPraiseNum(num);
					currentClickItem.setIsPraise(0);
				}
				// Only the post adapter is notified; the praise box redraws from the bean's new
				// values when its row is bound again.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

}
