/*
 * Shows one forum post, fetched by the ID passed in the launching Intent, with its author, text,
 * image grid, a strip of avatars of users who praised it, and a list of comments with nested
 * replies. Every network call runs on a new background thread and reports back through the handler
 * field, which updates the shared lists and views on the main thread. A load fills the post, the
 * praise list and the comment list from one request. Praising the post or a comment changes the
 * local count and state from the server's result. Sending a comment or reply clears the comments
 * and reloads the whole page, and onSend routes the text by commentType, which is set by whichever
 * button opened the input widget.
 */
package com.jy.heguo.activity.forum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.CommentBean;
import com.jy.heguo.bean.CommentBean.ReplyCommentEntity;
import com.jy.heguo.bean.ForumItemBean;
import com.jy.heguo.bean.PraiseGroupBean;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.jy.heguo.jwf.weiget.comment.CommentInputWidget;
import com.jy.heguo.jwf.weiget.comment.RichTextOperateUtils;
import com.jy.heguo.jwf.weiget.comment.SendMsgActivity;
import com.jy.heguo.jwf.weiget.photoseek.ImagePagerActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Extends SendMsgActivity; activity, showProgress, hideProgress, baseHandler, getGson and the
 * onSend callback used here come from that superclass.
 */
@SuppressLint("HandlerLeak")
public class ForumDetailActivity extends SendMsgActivity implements OnClickListener {
	/**
	 * Message codes for the handler; 202 is used both for new comments and for replies, since both
	 * end in a full reload.
	 */
	protected static final int	HANDLER_CONN_SUCCESS_PRAISE			= 201;
	protected static final int	HANDLER_CONN_SUCCESS_COMMENT		= 202;
	protected static final int	HANDLER_CONN_SUCCESS_PRAISE_REPLY	= 203;
	/**
	 * Guards the praise buttons: it is set before a praise request starts and cleared by the
	 * handler or the catch block, so only one praise request, for the post or any comment, runs at
	 * a time.
	 */
	private boolean				loading								= false;
	protected String			postsID;
	/**
	 * The post being praised; it is set on click so the handler updates the count on that same
	 * object when the result arrives.
	 */
	protected ForumItemBean		currentClickItem;
	/**
	 * Comments parsed by the worker thread in toLoadData reach the handler through this field
	 * rather than through the message, which carries only the post.
	 */
	private ArrayList<CommentBean>	commentBeansTemp;

	@ViewInject(R.id.rootLL)
	LinearLayout			rootLL;
	@ViewInject(R.id.scrollView)
	ScrollView				scrollView;
	@ViewInject(R.id.rg)
	RadioGroup				rg;
	@ViewInject(R.id.commit_rb)
	RadioButton				commit_rb;
	@ViewInject(R.id.commitInput)
	CommentInputWidget		commitInput;
	// 标题
	@ViewInject(R.id.img_user)
	RoundImageView			imgUser;
	@ViewInject(R.id.name)
	TextView					name;
	@ViewInject(R.id.school)
	TextView					school;
	@ViewInject(R.id.time)
	TextView					time;
	@ViewInject(R.id.address)
	TextView					address;

	@ViewInject(R.id.content)
	TextView					content;
	@ViewInject(R.id.forumGv)
	MyGridView				forumGv;
	@ViewInject(R.id.praise_img)
	LinearLayout			praiseImg;
	@ViewInject(R.id.praise_rb)
	CheckBox					praise_rb;	
	@ViewInject(R.id.praise)
	TextView					praise;
	@ViewInject(R.id.commentNum)
	TextView					commentNum;
	@ViewInject(R.id.comment_lv)
	MyListView				commentLv;
	private LIBBaseAdapter<CommentBean>						libBaseAdapter;
	/**
	 * Praisers shown in praiseImg; the order here is the order of the avatars, and after a
	 * successful praise the current user is put first.
	 */
	private ArrayList<PraiseGroupBean>							praiseGroupBeans		= new ArrayList<PraiseGroupBean>();
	/**
	 * Backing list of libBaseAdapter; case 1 of the handler appends to it, so it must be cleared
	 * before any reload.
	 */
	private ArrayList<CommentBean>								commentBeans			= new ArrayList<CommentBean>();
	/**
	 * The loaded post; it stays null until the first successful load, so toInitData, toPraise and
	 * toPostComment rely on a load having finished.
	 */
	protected ForumItemBean										data;
	/**
	 * Page index sent with each load; nothing here changes it, so every load asks for page 1 with
	 * 10 comments.
	 */
	private int													currentPage				= 1;
	/**
	 * Replaced each time a comment row is drawn, so it holds the reply adapter of the last row
	 * converted, and the handler refreshes only that one.
	 */
	private LIBBaseAdapter<CommentBean.ReplyCommentEntity>		toCommitAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_detail);
		ViewUtils.inject(this);
		// Must be read before toLoadData, which sends it as the postsID parameter.
		postsID = getIntent().getStringExtra("postsID");
		initView();
		toLoadData();
	}

	/**
	 * 加载数据
	 */
	private void toLoadData() {
		// Both the praise list and its avatar views are reset because the response is added with
		// addAll and addPraiseHeader appends views; without this a reload would show each praiser
		// twice.
		praiseGroupBeans.clear();
		praiseImg.removeAllViews();
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// A guest, whose member ID is below zero, is sent an empty userID so the
					// request still goes out.
					if (UserManager.getMemberId(activity) < 0) {
						params.put("userID", "");
					} else {
						params.put("userID", UserManager.getMemberId(activity));
					}
					params.put("postsID", postsID);
					params.put("index", currentPage);
					params.put("pageCount", 10);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryPostsDetail), params, activity);
					// A response that is not a success sends no message, so the page keeps
					// whatever it showed before.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// The response carries three payloads: "data" is the post, "data1" the
						// praise list and "data2" the current page of comments.
						String data = rootJson.optString("data");
						String data1 = rootJson.optString("data1");
						String data2 = rootJson.optString("data2");
						ForumItemBean forumItemBean = getGson().fromJson(data, new TypeToken<ForumItemBean>() {
						}.getType());
						ArrayList<PraiseGroupBean> tempPraiseGroupBeans = getGson().fromJson(data1, new TypeToken<ArrayList<PraiseGroupBean>>() {
						}.getType());
						commentBeansTemp = getGson().fromJson(data2, new TypeToken<ArrayList<CommentBean>>() {
						}.getType());
						// Gson returns null for an empty data1 string; that case is skipped and
						// the list stays empty.
						if (tempPraiseGroupBeans != null) {
							praiseGroupBeans.addAll(tempPraiseGroupBeans);
						}
						// Only the post travels in the message; the comments are read from
						// commentBeansTemp, and the praise list was already filled on this thread.
						handler.obtainMessage(1, forumItemBean).sendToTarget();
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					// 201 goes to baseHandler here, not to this class's
					// handler, so the praise code in handleMessage does not run on failure.
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scrolls back to the top on every resume, including the first one after onCreate.
		scrollView.smoothScrollTo(0, 0);
	}

	private void initView() {
		commit_rb.setOnClickListener(this);
		// Both listeners return false, so touches still reach the normal scroll and list handling;
		// their only effect is closing the comment input and bringing back the bottom bar.
		rootLL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCommit();
				return false;
			}
		});
		commentLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCommit();
				return false;
			}
		});
		initDataList();
	}

	/**
	 * Reverses what onClick and each row's comment button do: the RadioGroup bar returns, and the
	 * keyboard and the input widget are hidden.
	 */
	protected void hideCommit() {
		rg.setVisibility(View.VISIBLE);
		commitInput.hideSoftInputView();
		commitInput.setVisibility(View.GONE);
	}

	/**
	 * 加载数据项
	 */
	protected void toInitData() {
		// Called from the handler after each successful load; everything is read from the data
		// field, so it must be non-null, and so must its image list.
		imgUser.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
		ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(), imgUser);
		imgUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toUserPage(data.getCreateUser() + "");
			}
		});
		name.setText(data.getNickName());
		school.setText(data.getSchoolName());
		time.setText(DateUtils.formatDateToForum(data.getCreateTime()));
		if(TextUtils.isEmpty(data.getAddress())){
			address.setVisibility(View.GONE);
		}else{
			address.setText(data.getAddress());
			address.setVisibility(View.VISIBLE);
		}
		commentNum.setText("评论(" + data.getCommentNum() + ")");
		// A zero count leaves the button text as it was, so a post without praise shows the
		// layout's default text.
		if (data.getPraiseNum() != 0) {
			praise_rb.setText(data.getPraiseNum() + "");
		}
		if (data.getIsPraise() == 1) {
			praise_rb.setChecked(true);
		} else {
			praise_rb.setChecked(false);
		}
		// addPraiseHeader reads praiseImg's width at this point; if the strip has not been laid
		// out yet, its width is 0 and only the first avatar is added.
		preOperateDisplayContent(content, data.getPost_Content());
		addPraiseHeader();
		// Image URLs are copied into one list shared by the grid and by ImagePagerActivity, so a
		// tap at position 2 opens the pager at the third URL of the same list.
		final ArrayList<String> strArray = new ArrayList<String>();
		for(int i = 0; i < data.getImageList().size(); i ++){
			strArray.add(data.getImageList().get(i).getImg_Path());
		}
		LIBBaseAdapter<String> adapterGrid = new LIBBaseAdapter<String>(strArray) {
			@Override
			public int getLayoutId(String data, int itemViewType, int position) {
				return R.layout.cell_img1;
			}

			@Override
			public void convert(ViewHolder holder, final String data, int itemViewType, final int position) {
				ImageView img = holder.getView(R.id.img);
				ImageLoaderUtils.DisplayImageDefault15(data, img);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ImagePagerActivity.class);
						intent.putExtra("image_urls", strArray);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
			}
		};
		forumGv.setAdapter(adapterGrid);
		praise_rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores taps while any praise request is running; without this, two quick
				// toggles could each move the count.
				if (loading) {
					return;
				}
				// Inside this listener data is the activity's field, so the post praised is the
				// one loaded last.
				currentClickItem = data;
				toPraise();
			}
		});
	}


	/**
	 * 即时加载数据项
	 */
	private int	selectPraisePos;
	private void initDataList() {
		// Row view for each comment: an author header, a floor label such as "3 L", rich text
		// content, a praise toggle and a nested list of replies.
		libBaseAdapter = new LIBBaseAdapter<CommentBean>(commentBeans) {
			@Override
			public int getLayoutId(CommentBean data, int itemViewType, int position) {
				return R.layout.cell_forum_commit_item;
			}

			@Override
			public void convert(ViewHolder holder, final CommentBean data, int itemViewType, final int position) {
				LinearLayout view = holder.getView(R.id.toCommitLl);
				MyListView toCommit = holder.getView(R.id.toCommit);
				TextView comment = holder.getView(R.id.comment);
				RoundImageView img_user = holder.getView(R.id.img_user);
				TextView name = holder.getView(R.id.name);
				TextView school = holder.getView(R.id.school);
				TextView time = holder.getView(R.id.time);
				TextView floor = holder.getView(R.id.floor);
				TextView content = holder.getView(R.id.content);
				CheckBox praiseReply = holder.getView(R.id.praise);

				img_user.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
				ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(), img_user);
				name.setText(data.getNickName());
				school.setText(data.getSchoolName());
				time.setText(DateUtils.formatDateToForum(data.getCreateTime()));
				floor.setText(data.getFloor() + " L");
				img_user.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toUserPage(data.getMember_ID() + "");
					}
				});
				content.setText(RichTextOperateUtils.handler(content, data.getComment_Content(), activity));

				praiseReply.setText(data.getPraiseNum() + "");
				
				// The row's comment button opens the input in reply mode; onSend then posts the
				// reply against this comment through currentCommentItem.
				comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rg.setVisibility(View.GONE);
						commitInput.setVisibility(View.VISIBLE);
						commentType = 1;
						currentCommentItem = data;
					}
				});
				if (data.getIsPraise() == 1) {
					praiseReply.setChecked(true);
				} else {
					praiseReply.setChecked(false);
				}
				praiseReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (loading) {
							return;
						}
						// The row position is stored so the handler can find the same comment in
						// commentBeans; this holds only while the list stays unchanged until the
						// result arrives.
						selectPraisePos = position;
						toCommentPraise(data);
					}
				});
				// 回复列表
				toCommitAdapter = new LIBBaseAdapter<CommentBean.ReplyCommentEntity>( data.getReplyComment()) {
					@Override
					public int getLayoutId(ReplyCommentEntity data, int itemViewType, int position) {
						return R.layout.cell_tocommit;
					}

					@Override
					public void convert(ViewHolder holder, final ReplyCommentEntity data, int itemViewType, final int position) {
						TextView name = holder.getView(R.id.name);
						TextView content = holder.getView(R.id.content);
						name.setText(data.getNickName() + ":");
						preOperateDisplayContent(content, data.getComment_Content());
					}
				};
				// Each row sets a new adapter over that comment's reply list, and that adapter
				// also replaces toCommitAdapter.
				toCommit.setAdapter(toCommitAdapter);
			}
		};
		commentLv.setAdapter(libBaseAdapter);
	}

	/**
	 * 评论点赞
	 */
	private void toCommentPraise(final CommentBean data) {
		// A guest is sent to LoginActivity and no request is made, so loading stays false.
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
						params.put("userID", UserManager.getMemberId(activity) + "");
						params.put("postsCommentID", data.getID() + "");
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addPostsCommentPraise), params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// optInt gives 0 when "data" is missing, and the handler treats 0 like
						// "already praised", withdrawing the praise locally.
						int result = rootJson.optInt("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE_REPLY, result).sendToTarget();
					} catch (Exception e) {
						// Cleared here because the handler never receives a praise-reply code when
						// the request fails.
						loading = false;
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	/**
	 * 点赞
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
						params.put("userID", UserManager.getMemberId(activity) + "");
						// Uses the data field, so a praise can only follow a completed load.
						params.put("postsID", data.getID() + "");
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addPostsPraise), params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						int result = rootJson.optInt("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE, result).sendToTarget();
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
	 * 加载ICON
	 */
	public void loadPraiseIcons() {
		// 最后省略图标
		int single = UnitUtils.getInstance(activity).dip2px(25);
		// praiseImg's width in pixels, which is 0 before layout. Example: if 25dp is 50px and the
		// width is 200px, 7 praisers overflow because 200 < 7 × 50.
		int width = praiseImg.getWidth();
		if (width < praiseGroupBeans.size() * single) {
			// width / single is integer division, so the floor changes nothing: 200 / 50 gives 4,
			// and the omit icon is inserted at index 4, before the fifth avatar that
			// addPraiseHeader added.
			Double d = Math.floor(width / single);
			ImageView img1 = new ImageView(activity);
			img1.setImageDrawable(getResources().getDrawable(R.drawable.img_praise_omit));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtils.getInstance(activity).dip2px(20),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(UnitUtils.getInstance(activity).dip2px(5), 0, 0, 0);
			img1.setLayoutParams(params);
			praiseImg.addView(img1, d.intValue());
		}
	}

	/**
	 * 头部相片加载
	 */
	private void addPraiseHeader() {
		if (praiseGroupBeans ==null) {
			return;
		}
		// Nothing here reassigns the list, so count is simply 0 when nobody has praised and no
		// views are added.
		int count = praiseGroupBeans.size();

		// 加载头像图标
		int single = UnitUtils.getInstance(activity).dip2px(25);
		int width = praiseImg.getWidth();
		for (int i = 0; i < count; i++) {
			// Stops once avatar i would start past the width. Each avatar takes 20dp plus a 5dp
			// margin, which equals single; with a width of 200px and single of 50px, avatars 0 to
			// 4 are added and the loop breaks at i = 5.
			if (width < single * i) {
				break;
			}
			final PraiseGroupBean bean = praiseGroupBeans.get(i);
			RoundImageView img = new RoundImageView(activity);
			img.setScaleType(ScaleType.CENTER_CROP);
			img.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
			ImageLoaderUtils.DisplayImageDefault80(praiseGroupBeans.get(i).getHeadPhoto(), img);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtils.getInstance(activity).dip2px(20),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(UnitUtils.getInstance(activity).dip2px(5), 0, 0, 0);
			img.setLayoutParams(params);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toUserPage(bean.getMember_ID() + "");
				}
			});
			praiseImg.addView(img);
		}
		// Called after the loop so that the omit icon is inserted among the avatars already added
		// when praisers exceed the width.
		loadPraiseIcons();
	}

	@Override
	public void onClick(View v) {
		// The bottom bar's comment button opens the input for a top-level comment on the post.
		if (v == commit_rb) {
			rg.setVisibility(View.GONE);
			commitInput.setVisibility(View.VISIBLE);
			commentType = 0;
		} 
	}

	Handler	handler	= new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			// Every message first hides the progress shown before its request.
			hideProgress();
			switch (msg.what) {
			case 1:
				ForumItemBean beans = (ForumItemBean) msg.obj;
				// A null post keeps the old data. toInitData runs only once there is a post to read.
				if (beans != null) {
					ForumDetailActivity.this.data = beans;
				}
				// Appends rather than replaces, so any caller that reloads must clear commentBeans
				// first, as case 202 does.
				if (commentBeansTemp != null){
					commentBeans.addAll(commentBeansTemp);
				}
				if (ForumDetailActivity.this.data != null) {
					toInitData();
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
				if (toCommitAdapter != null) {
					toCommitAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_COMMENT:	//评论
				ToastUtils.showNormalToast(activity, "已评论", true);
				hideCommit();
				// 获取评论，整段更新
				commentBeans.clear();
				// The clear above is needed because case 1 appends; without it every comment would
				// be listed twice after the reload.
				toLoadData();
				break;
			case HANDLER_CONN_SUCCESS_PRAISE_REPLY:
				loading = false;
				int flags1 = (Integer) msg.obj;
				// Reads the comment at the position saved by the row's praise click.
				int praiseNum = commentBeans.get(selectPraisePos).getPraiseNum();
				// A server result of 1 means the praise was added; any other value means the user
				// had already praised and the praise was withdrawn.
				if (flags1 == 1) {  // 点赞成功
					commentBeans.get(selectPraisePos).setPraiseNum(praiseNum+1);
					commentBeans.get(selectPraisePos).setIsPraise(1);
				} else { // 已经点过赞了
					// Example: a count of 3 goes to 2; a count of 0 would go to -1 and is held at
					// 0.
					int temp = praiseNum - 1;
					if (temp <= 0) {
						temp = 0;
					}
					commentBeans.get(selectPraisePos).setPraiseNum(temp);
					commentBeans.get(selectPraisePos).setIsPraise(0);
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_PRAISE:	//点赞
				loading = false;
				int flags = (Integer) msg.obj;
				if (flags == 1) {
					RoundImageView img = new RoundImageView(activity);
					img.setScaleType(ScaleType.CENTER_CROP);
					img.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
					ImageLoaderUtils.DisplayImageDefault80(UserManager.getHeadPhoto(activity), img);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtils.getInstance(activity).dip2px(20),
							UnitUtils.getInstance(activity).dip2px(20));
					params.setMargins(UnitUtils.getInstance(activity).dip2px(5), 0, 0, 0);
					img.setLayoutParams(params);
					// The new avatar goes first, and the bean is stored at index 0 to match the
					// order that the rebuild below uses.
					praiseImg.addView(img, 0);
					int praise = currentClickItem.getPraiseNum() + 1;
					praise_rb.setText(praise + "");
					praise_rb.setChecked(true);
					
					currentClickItem.setPraiseNum(praise);
					// 记录到列表
					PraiseGroupBean bean = new PraiseGroupBean();
					bean.setMember_ID(UserManager.getMemberId(activity)+"");
					bean.setHeadPhoto(UserManager.getHeadPhoto(activity));
					praiseGroupBeans.add(0, bean);
				} else { // 已经点过赞了
					// Same clamp as for comments: a count of 1 becomes 0, and a count of 0 stays
					// 0.
					int praise = currentClickItem.getPraiseNum() - 1;
					if (praise <= 0) {
						praise = 0;
					}
					praise_rb.setText(praise + "");
					currentClickItem.setPraiseNum(praise);
					praise_rb.setChecked(false);
					// 移除
					for(int i = 0; i < praiseGroupBeans.size(); i++){
						// Only the first bean whose member ID string equals the user's ID is
						// removed.
						PraiseGroupBean bean = praiseGroupBeans.get(i);
						if(bean.getMember_ID().equals(UserManager.getMemberId(activity)+"")){
							praiseGroupBeans.remove(i);
							break;
						}
					}
				}
				// The strip is rebuilt from praiseGroupBeans, so the list, not the views added
				// above, decides what is shown.
				praiseImg.removeAllViews();
				addPraiseHeader();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 评论回复
	 */
	private int	commentType;
	/**
	 * The comment being replied to; it is set by a row's comment button and read on the worker
	 * thread in toReplyComment.
	 */
	private CommentBean	currentCommentItem;
	@Override
	public void onSend(String msg) {
		// Blank or whitespace-only input is dropped without a request.
		if (TextUtils.isEmpty(msg.trim())) {
			return;
		}
		// commentType is set to 0 by the bottom bar button and to 1 by a row's comment button; any
		// other value sends nothing.
		if(commentType == 0) {// 普通评论
			toPostComment(msg);
		} else if(commentType == 1) {
			toReplyComment(msg);
		}
	}

	/**
	 * 回复评论
	 */
	private void toReplyComment(final String msg) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager.getMemberId(activity) + "");
						// Uses the comment chosen when the input was opened; only the row button
						// sets currentCommentItem, so reply mode must have been entered that way.
						params.put("postsCommentID", currentCommentItem.getID() + "");
						params.put("comment", msg);
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addPostsCommentReply), params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// The reply response is not parsed further; the handler reloads the page
						// to show the new reply.
						String data = rootJson.optString("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_COMMENT, data).sendToTarget();
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();

		}
	}

	/**
	 * 评论
	 */
	private void toPostComment(final String msg) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager.getMemberId(activity) + "");
						// data here is the activity's loaded post; the local String data declared
						// below shadows it only after this line.
						params.put("postsID", data.getID() + "");
						params.put("comment", msg);
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addPostsComment), params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						String data = rootJson.optString("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_COMMENT, data).sendToTarget();
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();

		}
	}

}
