/*
 * Searches forum posts by the text in the search box and shows the matching posts in a list, with
 * a horizontal strip of matching users above it. The search button and pull-to-refresh both go
 * through refreshData, which resets to page 1 and empties both lists before toLoadData fetches a
 * page on a worker thread. Pulling up for more moves currentPage on while it is below totalPage.
 * The worker hands its results to the handler, which appends them on the main thread. Tapping a
 * post's praise box sets currentClickItem and calls toPraise, whose reply the handler applies to
 * that post.
 */
package com.jy.heguo.activity.forum;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.ForumItemBean;
import com.jy.heguo.bean.ShowUserBean;
import com.jy.heguo.common.base.BaseActivity;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 涂鸦墙搜索
 */
public class ForumSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code for a praise reply; the handler reads its obj as the server's data int, where 1
	 * means the post is now praised and any other value means it is not.
	 */
	protected static final int HANDLER_CONN_SUCCESS_PRAISE = 201;
	/**
	 * Page to request next, starting at 1; refreshData resets it and the load listener increments
	 * it.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the last reply's totalPageCount. With totalPage 3, two pull-ups fetch pages
	 * 2 and 3, and later pulls only stop the loading spinner.
	 */
	private int totalPage = 1;
	/**
	 * True while a praise request is in flight. Praise taps are ignored until the handler or the
	 * worker's catch clears it.
	 */
	protected boolean loading = false;
	/**
	 * Users matching the search, shown by userAdapter; appended by handler case 2 and emptied by
	 * refreshData.
	 */
	protected ArrayList<ShowUserBean> showUserBeans = new ArrayList<ShowUserBean>();
	/**
	 * Runs on the main thread; every message first hides the progress and stops both swipe
	 * spinners, whatever its code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			// A page of search results. The posts are appended, so refreshData must empty the list
			// before page 1 is fetched.
			case 1:
				ArrayList<ForumItemBean> beans = (ArrayList<ForumItemBean>) msg.obj;
				if (beans != null) {
					list.addAll(beans);
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
				if (userAdapter != null) {
					userAdapter.notifyDataSetChanged();
				}
				break;
			// The matching users of a page, sent just before it. They are appended and their
			// adapter told here, on the main thread, so the strip never sees a changed list
			// before it is notified.
			case 2:
				ArrayList<ShowUserBean> users = (ArrayList<ShowUserBean>) msg.obj;
				if (users != null) {
					showUserBeans.addAll(users);
				}
				if (userAdapter != null) {
					userAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_PRAISE:
				loading = false;
				int flag = (Integer) msg.obj;
				// currentClickItem is the post tapped when toPraise started, even if a refresh or a
				// new search has replaced the list since. The loading flag keeps another tap from
				// changing it before this reply arrives.
				int temp = currentClickItem.getPraiseNum();
				if (flag == 1) {
					currentClickItem.setPraiseNum(temp + 1);
					currentClickItem.setIsPraise(1);
				} else {
					temp -= 1;
					// Keeps a count that was already 0 from going to -1 when a praise is removed.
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
			}

		};
	};
	@ViewInject(R.id.forum_search_lv)
	ListView searchLv;

	/**
	 * Adapter of the post list, built in initView over list.
	 */
	private LIBBaseAdapter<ForumItemBean> libBaseAdapter;

	private ForumItemBean currentClickItem;

	@ViewInject(R.id.search)
	TextView search;

	@ViewInject(R.id.search_et)
	EditText search_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_search);
		ViewUtils.inject(this);
		swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
		initView();
	}

	/**
	 * Posts shown by libBaseAdapter, which is given this same list, so appends and clears show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<ForumItemBean> list = new ArrayList<ForumItemBean>();
	private MyAdapter userAdapter;

	@ViewInject(R.id.id_recyclerview)
	RecyclerView recyclerView;

	/**
	 * Fetches currentPage of results for the current search text on a new thread, ten per page,
	 * and posts them to the handler. On any exception it logs and sends 201 to baseHandler
	 * instead.
	 */
	private void toLoadData() {
		swipe.setLoading(false);
		swipe.setRefreshing(false);
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("index", currentPage);
					hashMap.put("status", "0");
					// Read when the request is built, so a later page uses whatever text is in the
					// box at that time.
					hashMap.put("content", search_et.getText().toString());
					// A negative member id is sent as an empty userID rather than as the number.
					if (UserManager.getMemberId(activity) < 0) {
						hashMap.put("userID", "");
					} else {
						hashMap.put("userID",
								UserManager.getMemberId(activity) + "");
					}
					hashMap.put("pageCount", 10);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(
							getString(R.string.URL_queryPostsByName), hashMap,
							activity);
					// The reply's "data" holds the posts, "data1" the users and totalPageCount the
					// number of pages.
					JSONObject rootJson = (JSONObject) resultMap.get("json");
					String data = rootJson.optString("data");
					String data1 = rootJson.optString("data1");
					totalPage = rootJson.optInt("totalPageCount");
					ArrayList<ForumItemBean> forumItemBeans = getGson()
							.fromJson(
									data,
									new TypeToken<ArrayList<ForumItemBean>>() {
									}.getType());
					ArrayList<ShowUserBean> tempshowUserBeans = getGson()
							.fromJson(
									data1,
									new TypeToken<ArrayList<ShowUserBean>>() {
									}.getType());
					// The matching users go to the main thread just before the posts, which appends
					// them there.
					handler.obtainMessage(2, tempshowUserBeans).sendToTarget();
					handler.obtainMessage(1, forumItemBeans).sendToTarget();
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	/**
	 * Called once from onCreate, after view injection, so every injected field is set by then.
	 * Wires the search button, the user strip, the post list and the refresh and load listeners.
	 */
	private void initView() {
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refreshData();
			}
		});
		userAdapter = new MyAdapter();
		LinearLayoutManager llManager = new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(llManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Converts 10 dp to pixels for the spacing on each side of a user cell.
		recyclerView.addItemDecoration(new SpaceItemDecoration(UnitUtils
				.getInstance(activity).dip2px(10)));
		recyclerView.setAdapter(userAdapter);
		libBaseAdapter = new LIBBaseAdapter<ForumItemBean>(list) {
			@Override
			public int getLayoutId(ForumItemBean data, int itemViewType,
					int position) {
				return R.layout.cell_forum_item;
			}

			// Binds one post cell. Cells are reused, so every field and listener is set on each
			// call, including the praise checkbox from isPraise and the address row's visibility.
			@Override
			public void convert(ViewHolder holder, final ForumItemBean data,
					int itemViewType, final int position) {
				RoundImageView imgUser = holder
						.getView(R.id.img_user);
				MyGridView forumGv = holder
						.getView(R.id.forumGv);
				LinearLayout showDetail_rl = holder
						.getView(R.id.showDetail_rl);
				CheckBox praise = holder.getView(R.id.praise);
				TextView name = holder.getView(R.id.name);
				TextView school = holder.getView(R.id.school);
				TextView content = holder.getView(R.id.content);
				TextView comment = holder.getView(R.id.comment);
				TextView time = holder.getView(R.id.time);
				TextView address = holder.getView(R.id.address);
				imgUser.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toUserPage(data.getCreateUser() + "");
					}
				});

				if (data.getIsPraise() == 1) {
					praise.setChecked(true);
				} else {
					praise.setChecked(false);
				}
				imgUser.setRectAdius(UnitUtils.getInstance(activity).dip2px(
						45));
				ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(),
						imgUser);
				name.setText(data.getNickName());
				school.setText(data.getSchoolName());
				time.setText(DateUtils.formatDateToForum(data.getCreateTime()));
				if (TextUtils.isEmpty(data.getAddress())) {
					address.setVisibility(View.GONE);
				} else {
					address.setVisibility(View.VISIBLE);
					address.setText(data.getAddress());
				}
				comment.setText(data.getCommentNum() + "");
				content.setText(RichTextOperateUtils.handler(content,
						data.getPost_Content(), activity));
				// Full image paths for the pager, while the grid below shows thumbnails. The
				// tapped cell's position picks the image the pager opens at.
				final ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < data.getImageList().size(); i++) {
					arrayList.add(data.getImageList().get(i).getImg_Path());
				}
				// A new grid adapter over the post's image list is made each time the cell is
				// bound.
				LIBBaseAdapter<ForumItemBean.ImageListEntity> adapterGrid = new LIBBaseAdapter<ForumItemBean.ImageListEntity>(
						data.getImageList()) {

					@Override
					public int getLayoutId(ForumItemBean.ImageListEntity data,
							int itemViewType, int position) {
						return R.layout.cell_img1;
					}

					@Override
					public void convert(ViewHolder holder,
							final ForumItemBean.ImageListEntity data, int itemViewType,
							final int position) {
						ImageView img = holder.getView(R.id.img);
						String url = data.getImg_Path()
								+ "?imageMogr/v2/thumbnail/!15p";
						ImageLoaderUtils.DisplayImageDefault80(url,
								img);
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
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

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity,
								ForumDetailActivity.class);
						intent.putExtra("postsID", data.getID() + "");
						startActivity(intent);
					}
				});
				praise.setText(data.getPraiseNum() + "");
				// Only one praise runs at a time; a tap while loading is true does nothing.
				praise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!loading) {
							currentClickItem = data;
							toPraise();
						}
					}
				});
			}

		};
		searchLv.setAdapter(libBaseAdapter);

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshData();
			}
		});

		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {

			@Override
			public void load() {
				// Load-more only fetches while pages remain; otherwise it just stops the spinner.
				if (currentPage < totalPage) {
					currentPage++;
					toLoadData();
				} else if (currentPage >= totalPage) {
					swipe.setLoading(false);
				}
			}
		});
	}

	/**
	 * Toggles the praise on currentClickItem. A logged-out user is sent to LoginActivity and
	 * loading stays false. On success the server's data value goes to the handler; on failure
	 * loading is cleared here and baseHandler gets 201.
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
						params.put("userID", UserManager.getMemberId(activity)
								+ "");
						params.put("postsID", currentClickItem.getID() + "");
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_addPostsPraise),
										params, activity);
						JSONObject jsonObject = (JSONObject) resultMap
								.get("json");
						int data = jsonObject.optInt("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE,
								data).sendToTarget();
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
	 * Starts a new search from page 1. Both lists are cleared and their adapters notified before
	 * the fetch, since the handler only appends.
	 */
	protected void refreshData() {
		currentPage = 1;
		list.clear();
		showUserBeans.clear();
		if (libBaseAdapter != null) {
			libBaseAdapter.notifyDataSetChanged();
		}
		if (userAdapter != null) {
			userAdapter.notifyDataSetChanged();
		}
		toLoadData();
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Adapter of the horizontal user strip, backed by showUserBeans.
	 */
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.cell_forum_header, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// One horizontal cell per matching user, taken from the same list the handler appends
			// to.
			final ShowUserBean bean = showUserBeans.get(position);
			holder.tv.setText(bean.getNickName());
			holder.img.setRectAdius(UnitUtils
					.getInstance(activity).dip2px(45));
			ImageLoaderUtils.DisplayImageDefault80(bean.getHeadPhoto(),
					holder.img);
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					toUserPage(bean.getMemberId() + "");
				}
			});

		}

		@Override
		public int getItemCount() {
			// An empty or null list gives zero cells.
			return showUserBeans == null ? 0 : showUserBeans.size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder {

			TextView tv;
			RoundImageView img;

			public MyViewHolder(View view) {
				super(view);
				tv = (TextView) view.findViewById(R.id.item_tv);
				img = (RoundImageView) view.findViewById(R.id.img_user);
			}
		}
	}

	// 设置item间距
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			outRect.right = space;
			outRect.left = space;
		}
	}
}
