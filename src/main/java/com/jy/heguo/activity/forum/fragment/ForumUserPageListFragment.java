/*
 * Shows one member's forum page as a paged list: their posts when type is 0, otherwise the members
 * they follow (type 1) or their fans (type 2). onCreateView hides the search bar and add button,
 * then initView builds both adapters and attaches the one matching type, and toLoadData fetches
 * the current page on a background thread. Replies come back as Message objects to handler, which
 * appends them to postList or list and refreshes the adapter; pull-to-refresh resets to page one
 * and load-more advances while pages remain. Praise taps record the tapped post in
 * currentClickItem and send a request whose reply updates that post's state and count. setType and
 * setUserId must be called before the view is created, because the adapter choice and the first
 * request read them then.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.forum.ForumDetailActivity;
import com.jy.heguo.activity.forum.ForumUserHomeActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.ForumItemBean;
import com.jy.heguo.bean.UserInfoBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.jy.heguo.jwf.weiget.comment.RichTextOperateUtils;
import com.jy.heguo.jwf.weiget.photoseek.ImagePagerActivity;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <dl>
 * <dt>ForumUserPageListFragment.java</dt>
 * <dd>Description: 校园圈用户主页列表片段</dd>
 * </dl>
 * 
 */
public class ForumUserPageListFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Adapter for follow or fans rows over list; attached to the ListView only when type is not 0.
	 */
	private LIBBaseAdapter<UserInfoBean> userAdapter;
	private ImageView add_forum;
	private ListView listView;
	private LinearLayout search_ll;
	private int type; // 0,1,2 表示帖子，关注，粉丝
	/**
	 * Rows for the follow or fans list; posts are kept in postList.
	 */
	protected ArrayList<UserInfoBean> list = new ArrayList<>();
	/**
	 * Member whose page is shown; sent as "mid" in both kinds of list request.
	 */
	private String userId;
	/**
	 * 1-based page sent as "index"; refreshData sets it back to 1 and only the load listener
	 * advances it.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the last successful reply's "totalPageCount"; starting at 1 means load-more
	 * does nothing until a reply reports more pages.
	 */
	private int totalPage = 1;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView();
		View view = inflater.inflate(R.layout.fragment_forum_list, null);
		listView = (ListView) view.findViewById(R.id.listView);
		search_ll = (LinearLayout) view.findViewById(R.id.search_ll);
		add_forum = (ImageView) view.findViewById(R.id.add_forum);
		search_ll.setVisibility(View.GONE);
		add_forum.setVisibility(View.GONE);
		// swipe must be assigned before initView, which attaches the refresh and load listeners to
		// it.
		swipe = (LoadRefreshLayout) view.findViewById(R.id.swipe);
		initView();
		// Fetches page currentPage, which is 1 on first creation, for the current type.
		toLoadData();
		return view;
	}

	/**
	 * Runs the request off the main thread and hands the parsed rows to handler; each page asks
	 * for 10 rows ("pageCount"), and the page sent is whatever currentPage holds when the thread
	 * runs.
	 */
	private void toLoadData() {
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if(type!=0){
					//关注或粉丝
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("mid", userId);
					// A logged-out viewer sends an empty "id"; otherwise the viewer's member id is
					// sent alongside "mid".
					if(UserManager.isNotLogined(activity)){
						params.put("id","");
					}else{
						params.put("id", UserManager.getMemberId(activity)+"");
					}
					params.put("index", currentPage);
					params.put("pageCount", 10);
					HashMap<String, Object> resultMap = null;
					// Type 1 asks for followed members; any other nonzero type asks for fans.
					if (type == 1) {
						resultMap = HttpUtils.postCommon(
								getString(R.string.URL_queryAttentionOtherList),
								params, activity);
					} else {
						resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryFansList),
										params, activity);
					}
					// Only a successful response posts a message; otherwise the run ends without
					// one.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject jsonRoot = (JSONObject) resultMap
								.get("json");
						String data = jsonRoot.optString("data");
						totalPage = jsonRoot.optInt("totalPageCount");
						ArrayList<UserInfoBean> userInfoBeans = getGson()
								.fromJson(
										data,
										new TypeToken<ArrayList<UserInfoBean>>() {
										}.getType());
						// Message code 1 goes to the user-list case of handler, which appends
						// these rows to list.
						handler.obtainMessage(1, userInfoBeans).sendToTarget();
					}
					}else{
						//获取帖子
						
						HashMap<String, Object> params = new HashMap<String, Object>();
						
						// Here a negative member id, rather than the login check, selects the
						// empty "id".
						if(UserManager.getMemberId(activity)<0){
							params.put("id", "");//我的
						}else{
							params.put("id",UserManager.getMemberId(activity)+"");//我的
						}
						params.put("mid",userId);
						params.put("index", currentPage);
						params.put("pageCount", 10);
						
						HashMap<String, Object> resultMap = HttpUtils.postCommon(
								getString(R.string.URL_queryPostsById), params,activity);

						if (isSuccessResponseCommon(resultMap)) {
							JSONObject jsonRoot = (JSONObject) resultMap.get("json");
							String data = jsonRoot.optString("data");
							totalPage = jsonRoot.optInt("totalPageCount");
							ArrayList<ForumItemBean> userForumBeans = getGson().fromJson(data, new TypeToken<ArrayList<ForumItemBean>>(){}.getType());
							// Goes to the posts case of handler, which appends to postList.
							handler.obtainMessage(HANDLER_CONN_SUCCESS_ITEMS, userForumBeans).sendToTarget();
						}
						
						
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					// This 201 is sent to baseHandler, not handler, so it is not taken for a page
					// of posts.
					baseHandler.sendEmptyMessage(201);
				}

			}
		}).start();
	}

	/**
	 * Codes for handler: 201 carries a page of posts and 202 the praise reply, while a page of
	 * users uses the literal 1.
	 */
	protected static final int HANDLER_CONN_SUCCESS_ITEMS=201;
protected static final int HANDLER_CONN_SUCCESS_PRAISE=202;
	private void initView() {
		
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
			@Override
			public void load() {
				// With totalPage 3, successive pulls load pages 2 and 3; once currentPage is 3 a
				// pull only stops the loading indicator.
				if (currentPage < totalPage) {
					// 如果小于总页数,则加载数据
					currentPage++;
					toLoadData();
				}
				// 否则停止加载
				else if (currentPage >= totalPage) {
					swipe.setLoading(false);
				}
			}
		});
		// Post rows over postList; attached only when type is 0.
		adapter = new LIBBaseAdapter<ForumItemBean>(postList) {

			@Override
			public int getLayoutId(ForumItemBean data, int itemViewType,
					int position) {
				return R.layout.cell_forum_item;
			}

			@Override
			public void convert(ViewHolder holder, final ForumItemBean data,
					int itemViewType, final int position) {
				RoundImageView imgUser = holder
						.getView(R.id.img_user);
				MyGridView forumGv = holder
						.getView(R.id.forumGv);
				LinearLayout showDetail_rl = holder
						.getView(R.id.showDetail_rl);
				CheckBox praise = holder
						.getView(R.id.praise);
				
				TextView name = holder
						.getView(R.id.name);
				TextView school = holder
						.getView(R.id.school);
				TextView content = holder
						.getView(R.id.content);
				TextView comment = holder
						.getView(R.id.comment);
				TextView time = holder
						.getView(R.id.time);
				TextView address = holder
						.getView(R.id.address);
				imgUser.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				// Rows are recycled, so the checked state is set in both branches rather than left
				// from an earlier post; the address visibility below follows the same rule.
				if (data.getIsPraise()==1) {
					praise.setChecked(true);
				}else {
					praise.setChecked(false);
				}
				imgUser.setRectAdius(UnitUtils.getInstance(getActivity())
						.dip2px(45));
				ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(), imgUser);
				name.setText(data.getNickName());
				school.setText(data.getSchoolName());
				time.setText(DateUtils.formatDateToForum(data.getCreateTime()));
				if(TextUtils.isEmpty(data.getAddress())){
					address.setVisibility(View.GONE);
				}else{
					address.setVisibility(View.VISIBLE);
					address.setText(data.getAddress());
				}
				comment.setText(data.getCommentNum()+"");
				content.setText(RichTextOperateUtils.handler(content,
						data.getPost_Content(), activity));
				// Collects every image path of the post so the pager can page through all of them,
				// starting from the tapped one.
				final ArrayList<String> arrayList = new ArrayList<>();
				for (int i = 0; i < data.getImageList().size(); i++) {
					arrayList.add(data.getImageList().get(i).getImg_Path());
				}
				// A new grid adapter is built each time a row binds, over that post's own image
				// list.
				LIBBaseAdapter<ForumItemBean.ImageListEntity> adapterGrid = new LIBBaseAdapter<ForumItemBean.ImageListEntity>(
						data.getImageList()) {

					@Override
					public int getLayoutId(
							com.jy.heguo.bean.ForumItemBean.ImageListEntity data,
							int itemViewType, int position) {
						return R.layout.cell_img1;
					}

					@Override
					public void convert(ViewHolder holder,
							com.jy.heguo.bean.ForumItemBean.ImageListEntity data,
							int itemViewType, final int position) {

						ImageView img = holder.getView(R.id.img);
						ImageLoaderUtils
								.DisplayImageDefault15(data.getImg_Path(), img);
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", arrayList);
								// position is the tapped image's index within this post, so the
								// third thumbnail opens the pager at 2.
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
					}

				};
				
				forumGv.setAdapter(adapterGrid);
				showDetail_rl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,ForumDetailActivity.class);
						intent.putExtra("postsID", data.getID()+"");
						startActivity(intent);
					}
				});
				
				praise.setText(data.getPraiseNum()+"");
				praise.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// While a praise request is pending, further taps are ignored, so
						// currentClickItem is not replaced before the reply arrives.
						if(!loading){
							currentClickItem=data;
							toPraise();
						}
					}
				});
				
			}
		};
		// Contact rows for follows or fans, drawn from list.
		userAdapter = new LIBBaseAdapter<UserInfoBean>(list) {

			@Override
			public int getLayoutId(UserInfoBean data, int itemViewType,
					int position) {
				return R.layout.cell_forum_contact;
			}

			@Override
			public void convert(ViewHolder holder,
					final UserInfoBean data, int itemViewType,
					int position) {
				RoundImageView imgIcon = holder
						.getView(R.id.img_icon);
				TextView name = holder.getView(R.id.name);
				LinearLayout root = holder
						.getView(R.id.root);
				
				imgIcon.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
				ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(), imgIcon);
				name.setText(data.getNickName());
				root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,ForumUserHomeActivity.class);
						intent.putExtra("id", data.getMember_ID()+"");
						startActivity(intent);
						// Finishing the current activity after opening another member's home means
						// Back does not return to this page.
						activity.finish();
					}
				});
			}
		};
		// Posts are separated by 5dp dividers, contact rows by 1dp.
		if (type == 0) {
			listView.setDividerHeight(UnitUtils.getInstance(activity).dip2px(5));
			listView.setAdapter(adapter);
		} else {
			listView.setDividerHeight(UnitUtils.getInstance(activity).dip2px(1));
			listView.setAdapter(userAdapter);
		}

	}

	/**
	 * Empties the list for the current type and notifies its adapter at once, so the view is empty
	 * until page 1 comes back; without the clear, page 1 would be appended after the old rows.
	 */
	protected void refreshData() {
		 currentPage = 1;
		if(type!=0){
			list.clear();
			if(userAdapter!=null){
				userAdapter.notifyDataSetChanged();
			}
		}else {
			postList.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		toLoadData();
	}

	private LIBBaseAdapter<ForumItemBean> adapter;
	ArrayList<ForumItemBean> postList = new ArrayList<>();
	
	/**
	 * A logged-out tap opens LoginActivity and sends nothing.
	 */
	private void toPraise() {
		if(UserManager.isNotLogined(activity)){
			//登录
			Intent intent = new Intent(activity,LoginActivity.class);
			startActivity(intent);
		}else{
			loading=true;
			showProgress();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<>();
						// Sends the viewer as "userID" and the tapped post as "postsID"; the
						// reply's "data" integer is passed to handler as the new praise flag.
						params.put("userID", UserManager.getMemberId(activity)+"");
						params.put("postsID", currentClickItem.getID()+"");
						HashMap<String, Object> resultMap = HttpUtils.postCommon(
								getString(R.string.URL_addPostsPraise), params,activity);
						JSONObject jsonRoot = (JSONObject) resultMap.get("json");
						int data = jsonRoot.optInt("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE, data).sendToTarget();
						
					} catch (Exception e) {
						// loading is cleared here too, so taps work again after a failed request.
						loading=false;
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}
	/**
	 * True from the start of a praise request until its reply or failure; blocks overlapping
	 * praise taps.
	 */
	private boolean loading=false;
	/**
	 * Post the pending praise reply applies to; set on tap, read by the worker thread and by
	 * handler.
	 */
	private ForumItemBean currentClickItem;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment; every
	 * message first hides the progress and stops both swipe indicators.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<UserInfoBean> beans = (ArrayList<UserInfoBean>) msg.obj;
				if (beans != null) {
					list.addAll(beans);
				}
				// Code 1 is only sent when type is not 0, so the user adapter is the one normally
				// refreshed here.
				if (type == 0) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					if (userAdapter != null) {
						userAdapter.notifyDataSetChanged();
					}
				}
				break;
			case HANDLER_CONN_SUCCESS_PRAISE:
				loading=false;
				int flag = (Integer) msg.obj;
				int praiseNum = currentClickItem.getPraiseNum();
				// A reply of 1 means the post is now praised; any other value is treated as
				// unpraised. The count then drops by one but never goes below zero, so 3 becomes 2
				// and 0 stays 0. The tapped post is updated even if a refresh has replaced the list.
				if(flag==1){
					currentClickItem.setIsPraise(1);
					currentClickItem.setPraiseNum(praiseNum+1);
				}else{
					int num = praiseNum-1;
					if(num<=0){
						num=0;
					}
					currentClickItem.setPraiseNum(num);
					currentClickItem.setIsPraise(0);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_ITEMS:
				@SuppressWarnings("unchecked")
				ArrayList<ForumItemBean> beans1 = (ArrayList<ForumItemBean>) msg.obj;
				if (beans1 != null) {
					// A new page is appended after earlier ones; refreshData clears the list
					// before page 1 is fetched again.
					postList.addAll(beans1);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;
			
			}
		};
	};
	public int getType() {
		return type;
	}

	/**
	 * Read when the view is created; changing it afterwards does not switch the attached adapter.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
