/*
 * Shows the logged-in user's reply, @-mention and like notifications as a paged list that grows on
 * pull-up and starts over on pull-down. toLoadData fetches one page of ten on a background thread
 * for the current page number. The main-thread handler then appends the parsed beans to the shared
 * list and redraws the adapter. currentPage and totalPage are shared by the refresh, load-more and
 * fetch code and decide whether another page is requested. Tapping a row's post text opens that
 * post's detail screen.
 */
package com.jy.heguo.activity.home.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.forum.ForumDetailActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.ReplytBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.jy.heguo.jwf.weiget.comment.RichTextOperateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.showLv)
	ListView showLv;

	private LIBBaseAdapter<ReplytBean> adapter;

	/**
	 * 1-based page index sent as "index"; refresh resets it to 1, and load-more raises it by one
	 * before fetching.
	 */
	private int currentPage = 1;// 起始时当前页
	/**
	 * Replaced by totalPageCount from each successful response; load-more asks for a new page only
	 * while currentPage is below it.
	 */
	private int totalPage = 1;// 起始时总页数
	/**
	 * Backs the adapter and is changed only on the main thread, by the refresh listener and the
	 * handler.
	 */
	ArrayList<ReplytBean> list = new ArrayList<ReplytBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_swipe);
		ViewUtils.inject(this);
		swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
		initView();
		toLoadData();
	}

	private void initView() {
		title.setText("回复、@和赞");
		showLv.setDividerHeight(UnitUtils.getInstance(activity).dip2px(5));
		adapter = new LIBBaseAdapter<ReplytBean>(list) {
			@Override
			public int getLayoutId(ReplytBean data, int itemViewType,
					int position) {
				return R.layout.cell_community_reply;
			}

			@Override
			public void convert(ViewHolder holder, final ReplytBean data,
					int itemViewType, int position) {
				RoundImageView img_user = holder.getView(R.id.img_user);
				TextView name = holder.getView(R.id.name);
				TextView school = holder.getView(R.id.school);
				TextView time = holder.getView(R.id.time);
				TextView content = holder.getView(R.id.content);
				TextView link = holder.getView(R.id.link);
				ImageView at = holder.getView(R.id.at);
				ImageView praise = holder.getView(R.id.praise);
				ImageView reply = holder.getView(R.id.reply);
				img_user.setRectAdius(UnitUtils.getInstance(activity).dip2px(
						45));
				ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(),
						img_user);
				name.setText(data.getNickName());
				school.setText(data.getSchoolName());
				time.setText(DateUtils.formatDateToForum(data.getCreate_Time()));
				// Msg_Type picks the row kind: "1" is a comment on the user's post and shows its
				// text, "2" is an @ in a comment, and "3" is a like; each branch shows just the
				// matching icon.
				if (data.getMsg_Type().equals("1")) {
					reply.setVisibility(View.VISIBLE);
					at.setVisibility(View.GONE);
					praise.setVisibility(View.GONE);
					// Rows are recycled, so the text is cleared before appending; otherwise the
					// previous row's text would stay in front.
					content.setText("");
					content.append("评论了你的新鲜事：");
					content.append(RichTextOperateUtils.handler(content,
							data.getComment_Content(), activity));
				} else if (data.getMsg_Type().equals("2")) {
					reply.setVisibility(View.GONE);
					at.setVisibility(View.VISIBLE);
					praise.setVisibility(View.GONE);
					content.setText("在评论里 @ 了你。");

				} else if (data.getMsg_Type().equals("3")) {
					reply.setVisibility(View.GONE);
					at.setVisibility(View.GONE);
					praise.setVisibility(View.VISIBLE);
					content.setText("赞了你的新鲜事。");
				}
				// A null nickname becomes the text "null" rather than throwing.
				link.setText(UserManager.getNickName(activity) + ":"
						+ RichTextOperateUtils.handler(link,
								data.getPost_content(), activity));

				link.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								ForumDetailActivity.class);
						// FP_ID is converted with String.valueOf and passed as a String under
						// "postsID".
						intent.putExtra("postsID", String.valueOf(data.getFP_ID()));
						startActivity(intent);

					}
				});
			}

		};
		showLv.setAdapter(adapter);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Starts over from page 1; the list is emptied and the adapter notified before the
				// request, so stale rows vanish at once.
				currentPage = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				toLoadData();
			}
		});

		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {

			@Override
			public void load() {
				// Example: with totalPage 3, two pulls fetch pages 2 and 3; at currentPage 3 the
				// indicator is only stopped and no request is made.
				if (currentPage < totalPage) {
					currentPage++;
					toLoadData();
				} else if (currentPage >= totalPage) {
					swipe.setLoading(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	private void toLoadData() {
		// Without a login, the login screen is opened and no request is made.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			// Both swipe indicators are stopped here and showProgress runs while the request is in
			// flight; the handler calls hideProgress when the page arrives.
			swipe.setRefreshing(false);
			swipe.setLoading(false);
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID",
								UserManager.getMemberId(activity));
						params.put("index", currentPage);
						params.put("pageCount", 10);
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryCommentReply),
										params, activity);
						if (isSuccessResponseCommon(resultMap)) {
							JSONObject rootJson = (JSONObject) resultMap
									.get("json");
							String data = rootJson.optString("data");
							// optInt gives 0 when totalPageCount is absent, which then blocks
							// every further load-more request.
							totalPage = rootJson.optInt("totalPageCount");
							ArrayList<ReplytBean> replyBeans = getGson()
									.fromJson(
											data,
											new TypeToken<ArrayList<ReplytBean>>() {
											}.getType());
							// The beans go through the handler so that the list and adapter are
							// touched only on the main thread.
							handler.obtainMessage(1, replyBeans)
									.sendToTarget();
						}
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						// Any failure in the request or the parsing is logged and reported to
						// baseHandler with code 201.
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				ArrayList<ReplytBean> beans = (ArrayList<ReplytBean>) msg.obj;
				if (beans != null) {
					// Pages are appended, not replaced, so the list holds every page loaded since
					// the last refresh; a null result adds nothing.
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

}
