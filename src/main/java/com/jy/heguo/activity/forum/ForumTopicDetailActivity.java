/*
 * Shows one forum topic, chosen by the "id" extra, as a header (image, title, description, notice)
 * above a paged list of its posts. toLoadData fetches a page on a worker thread: the reply's
 * "data" fills showItem and "data1" fills the posts, and the main-thread handler then redraws the
 * header and appends the posts. The footer view loads the next page, and pull-down refresh
 * restarts from page 1. Praising goes from a tap that stores currentClickItem, to toPraise posting
 * it, to the handler adjusting that post's count locally. The loading flag, shared by these steps,
 * allows only one praise request at a time.
 */
package com.jy.heguo.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.ForumItemBean;
import com.jy.heguo.bean.TopicDetailContentBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.jy.heguo.jwf.weiget.comment.RichTextOperateUtils;
import com.jy.heguo.jwf.weiget.photoseek.ImagePagerActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ForumTopicDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tapping it opens the topic's title and description screen.
	 */
	@ViewInject(R.id.topic_ll)
	LinearLayout topicLl;
	@ViewInject(R.id.topic_lv)
	MyListView topic_lv;
	/**
	 * Hidden when the topic has no posts (result 0).
	 */
	@ViewInject(R.id.add_forum)
	ImageView addForum;// 发表到论坛
	/**
	 * Made visible when the server reports result 0.
	 */
	@ViewInject(R.id.empty)
	LinearLayout empty;// 没有数据

	@ViewInject(R.id.img_user)
	RoundImageView img_user;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.content)
	TextView content;
	@ViewInject(R.id.notice)
	TextView notice;
	@ViewInject(R.id.notice_part)
	LinearLayout notice_part;
	@ViewInject(R.id.pl_scroll)
	PullToRefreshScrollView pl_scroll;
	/**
	 * Topic id from the launching intent, sent as "themeID".
	 */
	private String id;
	/**
	 * Header data; it is replaced by each successful load and is null until the first one. onClick
	 * checks for that null.
	 */
	private TopicDetailContentBean showItem;

	/**
	 * Tapping it loads the next page; it is shown only while more pages exist.
	 */
	private FooterView footerView;
	private int currentPage = 1;
	private int totalPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_topic_detail);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		initView();
		toLoadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void toLoadData() {
		// Collapses the pull indicator as soon as a request starts rather than when its reply
		// arrives.
		pl_scroll.onRefreshComplete();
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Guests send an empty userID, so the topic can be browsed without login; only
					// praising requires it.
					if (UserManager.getMemberId(activity) > 0) {
						params.put("userID", UserManager.getMemberId(activity)
								+ "");
					} else {
						params.put("userID", "");
					}
					params.put("index", currentPage);
					params.put("themeID", id);
					params.put("pageCount", 10);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(
							getString(R.string.URL_queryThemeDetail), params,
							activity);
					JSONObject rootJson = (JSONObject) resultMap.get("json");
					// A missing "result" reads as -1001. 1 is success, 0 means no posts, and
					// anything else goes to baseHandler as 201.
					int resultCode = JSONObjectUtils.optInt(rootJson, "result",
							-1001);
					if (resultCode == 1) {
						String data1 = rootJson.optString("data1");
						String data = rootJson.optString("data");
						totalPage = rootJson.optInt("totalPageCount");
						ArrayList<ForumItemBean> forumItemBeans = getGson()
								.fromJson(
										data1,
										new TypeToken<ArrayList<ForumItemBean>>() {
										}.getType());
						showItem = getGson()
								.fromJson(
										data,
										new TypeToken<TopicDetailContentBean>() {
										}.getType());
						// showItem is assigned before posting, so initData in the handler sees
						// this reply's header.
						handler.obtainMessage(1, forumItemBeans).sendToTarget();
					} else if (resultCode == 0) {
						// 没有数据
						handler.obtainMessage(HANDLER_CONN_SUCCESS_EMPTY,
								resultCode).sendToTarget();
					} else {
						baseHandler.sendEmptyMessage(201);
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	private void initView() {
		topicLl.setOnClickListener(this);
		addForum.setOnClickListener(this);
		// Binds each post row from the shared list.
		libBaseAdapter = new LIBBaseAdapter<ForumItemBean>(list) {
			public int getLayoutId(ForumItemBean data, int itemViewType,
					int position) {
				return R.layout.cell_forum_item;
			}

			public void convert(final ViewHolder holder,
					final ForumItemBean data, int itemViewType,
					final int position) {
				RoundImageView imgUser = holder.getView(R.id.img_user);
				MyGridView forumGv = holder.getView(R.id.forumGv);
				LinearLayout showDetail_rl = holder
						.getView(R.id.showDetail_rl);
				CheckBox praise = holder.getView(R.id.praise);
				TextView name = holder.getView(R.id.name);
				TextView school = holder.getView(R.id.school);
				TextView content = holder.getView(R.id.content);
				TextView time = holder.getView(R.id.time);
				TextView address = holder.getView(R.id.address);
				TextView comment = holder.getView(R.id.comment);

				// The checkbox mirrors isPraise: 1 is checked, any other value unchecked.
				if (data.getIsPraise() == 1) {
					praise.setChecked(true);
				} else {
					praise.setChecked(false);
				}
				comment.setText(data.getCommentNum() + "");

				imgUser.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
				ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(),
						imgUser);
				imgUser.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the author's page, keyed by the creator id.
						toUserPage(data.getCreateUser() + "");
					}
				});
				name.setText(data.getNickName());
				school.setText(data.getSchoolName());
				time.setText(DateUtils.formatDateToForum(data.getCreateTime()));
				if (TextUtils.isEmpty(data.getAddress())) {
					address.setVisibility(View.GONE);
				} else {
					address.setVisibility(View.VISIBLE);
					address.setText(data.getAddress());
				}
				// Post text is rendered through RichTextOperateUtils rather than set as plain
				// text.
				content.setText(RichTextOperateUtils.handler(content,
						data.getPost_Content(), activity));

				// Image URLs in the same order as the grid, so a grid position is also the index
				// for the image pager.
				final ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < data.getImageList().size(); i++) {
					arrayList.add(data.getImageList().get(i).getImg_Path());
				}

				// A new grid adapter is built on every bind.
				LIBBaseAdapter<ForumItemBean.ImageListEntity> adapterGrid = new LIBBaseAdapter<ForumItemBean.ImageListEntity>(
						data.getImageList()) {
					@Override
					public int getLayoutId(ForumItemBean.ImageListEntity data2,
							int itemViewType, int position) {
						return R.layout.cell_img1;
					}

					@Override
					public void convert(ViewHolder holder,
							ForumItemBean.ImageListEntity data2, int itemViewType,
							final int position) {
						ImageView img = holder.getView(R.id.img);
						ImageLoaderUtils.DisplayImageDefault15(
								data2.getImg_Path(), img);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", arrayList);
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
					}

				};
				forumGv.setAdapter(adapterGrid);

				showDetail_rl.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								ForumDetailActivity.class);
						// Opens the full post, keyed by its ID.
						intent.putExtra("postsID", data.getID() + "");
						startActivity(intent);
					}
				});

				praise.setText(data.getPraiseNum() + "");
				praise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!loading) {
							// Records which post was tapped so the request and its reply update the
							// same post. The loading flag blocks a second tap from overwriting it
							// while a request is pending.
							currentClickItem = data;
							toPraise();
						}
					}
				});
			}
		};
		footerView = new FooterView(this);
		// With 3 pages and currentPage 2, a tap fetches page 3; on the last page the tap only
		// removes the footer.
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage < totalPage) {
					currentPage++;
					toLoadData();
				} else if (currentPage >= totalPage
						&& topic_lv.getFooterViewsCount() > 0) {
					topic_lv.removeFooterView(footerView);
				}
			}
		});
		// Adds the footer before setAdapter, which older ListView versions require for footers to
		// show.
		if (topic_lv.getFooterViewsCount() == 0) {
			topic_lv.addFooterView(footerView);
		}
		topic_lv.setAdapter(libBaseAdapter);
		// Pull-down reloads from page 1.
		pl_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData();
			}
		});
	}

	/**
	 * Clears and redraws before fetching, so stale posts disappear immediately; the reply restores
	 * the footer if more pages exist.
	 */
	private void refreshData() {
		currentPage = 1;
		list.clear();
		if (libBaseAdapter != null) {
			libBaseAdapter.notifyDataSetChanged();
		}
		toLoadData();
	}

	private ForumItemBean currentClickItem;// 当前点击项

	/**
	 * Not logged in opens the login screen without setting loading. Otherwise loading stays true
	 * until the praise reply reaches the handler, or until an exception resets it here.
	 */
	private void toPraise() {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			loading = true;
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager
								.getMemberId(activity) + "");
						// Uses the post saved at tap time.
						params.put("postsID", currentClickItem.getID()
								+ "");
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_addPostsPraise),
										params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// The handler treats 1 as "now praised" and any other value as "praise
						// removed".
						int data = rootJson.optInt("data");

						handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE, data)
								.sendToTarget();
					} catch (Exception e) {
						loading = false;
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	/**
	 * Every message hides the progress dialog first, whatever its code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				ArrayList<ForumItemBean> beans = (ArrayList<ForumItemBean>) msg.obj;
				// The header is redrawn on every page load, not only the first.
				initData();
				if (beans != null) {
					list.addAll(beans);
				}
				// The footer stays, or comes back after a refresh, while more pages exist and is
				// removed on the last page.
				if (currentPage < totalPage) {
					if (topic_lv.getFooterViewsCount() == 0) {
						topic_lv.addFooterView(footerView);
					}
				} else {
					topic_lv.removeFooterView(footerView);
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_PRAISE:
				loading = false;
				// Updates the count in place instead of reloading, on the tapped post even if a
				// refresh has replaced the list since. Un-praising never goes below 0: 0 - 1 becomes
				// 0.
				int temp = currentClickItem.getPraiseNum();
				int flag = (Integer) msg.obj;
				if (flag == 1) {
					currentClickItem.setPraiseNum(temp + 1);
					currentClickItem.setIsPraise(1);
				} else {
					temp = temp - 1;
					if (temp <= 0) {
						temp = 0;
					}
					currentClickItem.setPraiseNum(temp);
					currentClickItem.setIsPraise(0);
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
				break;
			// Only the empty-state view and the hidden add button change; the list keeps its
			// current rows.
			case HANDLER_CONN_SUCCESS_EMPTY:
				empty.setVisibility(View.VISIBLE);
				addForum.setVisibility(View.GONE);
				break;
			}
		};

	};

	/**
	 * Message codes for this activity's own handler. They share numbers with the codes sent to
	 * baseHandler, but the two handlers never receive each other's messages.
	 */
	protected static final int HANDLER_CONN_SUCCESS_PRAISE = 201;
	protected static final int HANDLER_CONN_SUCCESS_EMPTY = 202;
	/**
	 * Posts from every loaded page, in order; refresh clears it.
	 */
	protected ArrayList<ForumItemBean> list = new ArrayList<ForumItemBean>();
	/**
	 * True while a praise request is pending; taps are ignored meanwhile.
	 */
	protected boolean loading = false;
	private LIBBaseAdapter<ForumItemBean> libBaseAdapter;

	/**
	 * Needs showItem to be non-null, which holds because it is called only after a success reply.
	 */
	protected void initData() {
		// Topic image with a 5dp corner radius.
		img_user.setRectAdius(UnitUtils.getInstance(activity).dip2px(5));
		ImageLoaderUtils
				.DisplayImageDefault80(showItem.getTheme_Img(), img_user);
		title.setText(showItem.getTheme_Name());
		content.setText(showItem.getTheme_Describe());
		// The notice block is hidden when the notice is empty; otherwise the notice is rendered as
		// HTML.
		if (TextUtils.isEmpty(showItem.getNotice_Content())) {
			notice_part.setVisibility(View.GONE);
		} else {
			notice_part.setVisibility(View.VISIBLE);
			notice.setText(Html.fromHtml(showItem.getNotice_Content()));
		}

	}

	@Override
	public void onClick(View v) {
		// Both actions need showItem, so taps before the first successful load do nothing.
		if (v == topicLl && showItem != null) {
			Intent intent = new Intent(activity,
					ForumTopicTitleDescActivity.class);
			intent.putExtra("title", showItem.getTheme_Name());
			intent.putExtra("content", showItem.getTheme_Describe());
			startActivity(intent);
		} else if (v == addForum && showItem != null) {
			Intent intent = new Intent(activity, ForumAddActivity.class);
			// Passes the topic so the new post is filed under it.
			intent.putExtra("topicID", showItem.getID());
			intent.putExtra("topicName", showItem.getTheme_Name());
			startActivity(intent);
		}
	}
}
