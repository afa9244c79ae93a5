/*
 * Shows the app's home screen: a banner gallery, a recommend list, a school list, an experience
 * list and a set of fixed forum and goods slots, all filled from one "HomePage/PostGeHomePageList"
 * response. toLoadData makes the request on a worker thread and passes the JSON to handler with
 * what 1; handleMessage then builds every section on the UI. Pull-to-refresh clears the rebuilt
 * containers and schoolArrayList, then reloads. The same handler runs the gallery auto-scroll
 * runnable between onResume and onPause, and it also takes praise results from toPraise, which it
 * matches to a school row through currentClickSchool.
 */
package com.jy.heguo.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.activity.CommonWebImageActivity;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.community.Activity.CommunityHomeActivity;
import com.jy.heguo.activity.forum.ForumTopicDetailActivity;
import com.jy.heguo.activity.home.experience.ExperienceDetailActivity;
import com.jy.heguo.activity.home.experience.ExperienceMainActivity;
import com.jy.heguo.activity.home.practice.PracticeMainFragmentActivity;
import com.jy.heguo.activity.home.practice.PracticeParttimeDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeSchoolDetailActivity;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.adapter.LogoGalleryAdapter;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.jy.heguo.common.views.LogoGallery;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

	private LayoutInflater inflater;
	private LinearLayout schoolLyout;
	private LinearLayout experienceLyout;
	private LinearLayout recommendLyout;
	private LinearLayout experienceRelyout;
	/**
	 * Holds the school JSON objects in the same order as the rows added to schoolLyout. Each row's
	 * default tag is its index here, so this list and schoolLyout must be cleared together, as the
	 * refresh listener does.
	 */
	ArrayList<JSONObject> schoolArrayList = new ArrayList<JSONObject>();

	private LinearLayout rlyout_topWall;
	private LinearLayout rlyout_giftDaily;

	private RelativeLayout reward_topic, hot, shetuan;

	private PullToRefreshScrollView plScroll;
	private TextView practiceRelyout;

	private LogoGallery logoGallery;
	private RadioGroup logoIndicateGroup;
	private LogoGalleryAdapter logoAdapter;
	/**
	 * Computed once in onCreateView from the screen width. It sizes both the gallery view and the
	 * images in each LogoGalleryAdapter.
	 */
	private LogoImageSize logoImageSize;

	private ImageView img1, img2;
	private TextView forum_title1, forum_title2;
	private TextView forum_desc1, forum_desc2;
	private LinearLayout forum_ll1, forum_ll2;

	private ImageView showImg;
	private RelativeLayout left;
	private TextView bigDesc, bigTilte;

	private ImageView showSmallImg1, showSmallImg2;
	private TextView smallDesc1, smallDesc2;
	private RelativeLayout goods1, goods2;

	/**
	 * Cached in onCreateView and used by the worker threads and all listeners for intents,
	 * resources and image loading.
	 */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView();

		this.inflater = inflater;
		View view = inflater.inflate(R.layout.home_fragment, null);

		img1 = (ImageView) view.findViewById(R.id.img1);
		forum_title1 = (TextView) view.findViewById(R.id.forum_title1);
		forum_desc1 = (TextView) view.findViewById(R.id.forum_desc1);
		forum_ll1 = (LinearLayout) view.findViewById(R.id.forum_ll1);

		img2 = (ImageView) view.findViewById(R.id.img2);
		forum_title2 = (TextView) view.findViewById(R.id.forum_title2);
		forum_desc2 = (TextView) view.findViewById(R.id.forum_desc2);
		forum_ll2 = (LinearLayout) view.findViewById(R.id.forum_ll2);

		showImg = (ImageView) view.findViewById(R.id.showImg);
		left = (RelativeLayout) view.findViewById(R.id.left);
		bigDesc = (TextView) view.findViewById(R.id.bigDesc);
		bigTilte = (TextView) view.findViewById(R.id.bigTilte);

		showSmallImg1 = (ImageView) view.findViewById(R.id.showSmallImg1);
		smallDesc1 = (TextView) view.findViewById(R.id.smallDesc1);
		goods1 = (RelativeLayout) view.findViewById(R.id.goods1);

		goods2 = (RelativeLayout) view.findViewById(R.id.goods2);
		showSmallImg2 = (ImageView) view.findViewById(R.id.showSmallImg2);
		smallDesc2 = (TextView) view.findViewById(R.id.smallDesc2);

		// Must be set before LogoImageSize and initViews run, because both read it.
		this.activity = this.getActivity();

		// logo shuffling
		logoImageSize = new LogoImageSize(this.activity, 720f, 305f);

		// views
		initViews(view);

		// load data from api
		toLoadData();

		return view;

	}

	/*
	 * 初始化视图组件的函数
	 */
	@SuppressWarnings("deprecation")
	private void initViews(View view) {

		logoGallery = (LogoGallery) view.findViewById(R.id.gallery_logo);
		// Sets the gallery to full screen width and the ratio height, overriding the sizes in the
		// layout file.
		logoGallery.getLayoutParams().width = logoImageSize.width;
		logoGallery.getLayoutParams().height = logoImageSize.height;
		logoGallery.setOnItemClickListener(new LogoGalleryOnItemClickListener());
		logoGallery.setOnTouchListener(new LogoGalleryOnTouchListener());
		logoIndicateGroup = (RadioGroup) view.findViewById(R.id.rg_indicate);

		rlyout_topWall = (LinearLayout) view.findViewById(R.id.rlyout_topWall);

		rlyout_giftDaily = (LinearLayout) view
				.findViewById(R.id.rlyout_giftDaily);

		plScroll = (PullToRefreshScrollView) view.findViewById(R.id.pl_scroll);
		// The scroll view is sized to the display height minus the declared layout height of
		// rg_temp_height. For example, a 1920 px display and a 150 px group give 1770 px. The
		// height is read from layout params, not measured, because nothing has been measured yet
		// while the view is being created.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) plScroll
				.getLayoutParams();
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_temp_height);
		int height = rg.getLayoutParams().height;
		params.height = UnitUtils.getDisplayHeight(activity) - height;
		plScroll.setLayoutParams(params);
		// Refresh removes only the rows that handleMessage appends (recommend, school and
		// experience) and empties schoolArrayList so that new school indices start again at 0. The
		// gallery and the fixed slots are overwritten in place by the next load.
		plScroll.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				schoolLyout.removeAllViews();
				schoolArrayList.clear();
				experienceLyout.removeAllViews();
				recommendLyout.removeAllViews();
				toLoadData();
			}
		});

		// These containers are looked up after the refresh listener is registered. That works
		// because the listener only runs on a later user gesture.
		schoolLyout = (LinearLayout) view.findViewById(R.id.lyout_school);
		experienceLyout = (LinearLayout) view
				.findViewById(R.id.lyout_experience);
		recommendLyout = (LinearLayout) view.findViewById(R.id.lyout_recommend);
		experienceRelyout = (LinearLayout) view
				.findViewById(R.id.rlyout_experience);
		experienceRelyout.setOnClickListener(new ExperienceOnClickListener());
		practiceRelyout = (TextView) view.findViewById(R.id.txt_practice);
		practiceRelyout.setOnClickListener(new PracticeOnClickListener());

		reward_topic = (RelativeLayout) view.findViewById(R.id.reward_topic);
		hot = (RelativeLayout) view.findViewById(R.id.hot);
		shetuan = (RelativeLayout) view.findViewById(R.id.shetuan);

		// 首页新奇内容
		reward_topic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainFragmentActivity) HomeFragment.this.getActivity())
						.toNoveltyActivity(2);
			}
		});
		// 热门

		hot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((MainFragmentActivity) HomeFragment.this.getActivity())
						.toNoveltyActivity(1);

			}
		});
		// 社团

		shetuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The club entry opens CommunityHomeActivity directly rather than going through
				// the host activity.
				Intent intent = new Intent(activity, CommunityHomeActivity.class);
				startActivity(intent);
			}
		});

		// The daily gift and top wall entries open ExperienceMainActivity with type "2" and "3".
		// The experience "more" entry uses type "1".
		rlyout_giftDaily.setOnClickListener(new DailyGiftOnClickListener());

		rlyout_topWall.setOnClickListener(new RedBlackListOnClickListener());

	}

	/*
	 * 轮播图的数据处理
	 */
	private void initLogoGalleryData(LogoGallery gallery, RadioGroup rg,
			ArrayList<HashMap<String, String>> dataList) {

		// A new adapter is built on each load from the parsed banner maps, at the size held in
		// logoImageSize.
		this.logoAdapter = new LogoGalleryAdapter(activity, dataList,
				this.logoImageSize.width, this.logoImageSize.height);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(this.logoAdapter);
		// The selection listener reduces positions modulo logoImgList.size(), so logoImgList must
		// already hold this data. handleMessage assigns it before calling here.
		gallery.setOnItemSelectedListener(new LogoGalleryOnItemSelectedListener());

		// indicate for gallery
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = (int) activity.getResources().getDimension(
				R.dimen.gallery_indicate_width);
		params.height = (int) activity.getResources().getDimension(
				R.dimen.gallery_indicate_height);
		params.leftMargin = (int) activity.getResources().getDimension(
				R.dimen.gallery_indicate_left_margin);

		// The indicator row is hidden when there are zero or one banners. With 4 banners it shows
		// 4 radio buttons, each sized from the gallery_indicate dimensions.
		int dataListLen = dataList.size();
		if (dataListLen <= 1) {
			rg.setVisibility(View.GONE);
		} else {
			rg.setVisibility(View.VISIBLE);
		}

		// Old indicators are removed first, so a reload does not add a second set.
		rg.removeAllViews();
		for (int i = 1; i <= dataListLen; i++) {
			RadioButton rb = (RadioButton) activity.getLayoutInflater()
					.inflate(R.layout.gallery_indicate_normal, null);
			rb.setLayoutParams(params);
			rg.addView(rb);
		}
	}

	/*
	 * load data from api
	 */
	private void toLoadData() {
		// The pull-to-refresh header is closed at once. The progress indicator shown here stays up
		// until handleMessage calls hideProgress.
		this.showProgress();
		plScroll.onRefreshComplete();
		// The HTTP post runs off the UI thread. Only the parsed JSON crosses back, through
		// handler, where all view work is done.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId",
							UserManager.getMemberId(getActivity()));
					HashMap<String, Object> resultMap = HttpUtils.post(
							"HomePage/PostGeHomePageList", params, activity);
					// Only a successful response is forwarded, as message what 1 with the root
					// JSON as obj.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(1, rootJson)
								.sendToTarget();// sendToTarget用于自己转发消息出去
					}
				} catch (Exception e) {
					// On an exception, an empty message with the praise code is sent through
					// baseHandler rather than through handler.
					baseHandler
							.sendEmptyMessage(HANDLER_CONN_SUCCESS_PRAISE);
				}
			}
		}.start();
	}

	/**
	 * Index of the school row whose praise link was tapped last. The praise case in handleMessage
	 * uses it to find that row's link button in schoolLyout.
	 */
	private int currentClickSchool;
	/**
	 * Message code for praise results. It differs from the code 1 used for page data.
	 */
	protected static final int HANDLER_CONN_SUCCESS_PRAISE = 0x0c9;

	/**
	 * 首页数据加载及点赞结果的回调处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				JSONObject rootJson = (JSONObject) msg.obj;
				// icon gallery
				JSONArray imgArr = rootJson.optJSONArray("HomePageModelList");
				// The banner list is replaced, not appended to, so repeated loads do not grow it.
				logoImgList = new ArrayList<HashMap<String, String>>();
				for (int i = 0, imgLen = imgArr.length(); i < imgLen; i++) {

					JSONObject imgObj = imgArr.optJSONObject(i);

					HashMap<String, String> item = new HashMap<String, String>();
					item.put("url", imgObj.optString("ImageUrl"));
					item.put("ImageTypeId", imgObj.optString("ImageTypeId"));
					item.put("Context", imgObj.optString("Context"));
					item.put("Title", imgObj.optString("Title"));
					item.put("webUrl", imgObj.optString("WebSite_Url"));
					item.put("img", imgObj.optString("Url_Image"));

					logoImgList.add(item);
				}
				initLogoGalleryData(logoGallery, logoIndicateGroup, logoImgList);

				// Keeps the auto-scroll runnable active. The runnable checks this flag before each
				// step.
				isNeedAutoRun = true;

				// recommend
				JSONArray recommendArr = rootJson
						.optJSONArray("RecommendListModelList");
				// Each recommend item becomes a cell_style_10 row, 94 dp tall, with 5 dp margins
				// on the left, top and right. The row is added to the container before its params
				// are set, and the params are then replaced.
				for (int i = 0, recommendLen = recommendArr.length(); i < recommendLen; i++) {

					JSONObject exObj = recommendArr.optJSONObject(i);

					// cell
					View view = inflater
							.inflate(R.layout.cell_style_10, null);
					recommendLyout.addView(view);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					UnitUtils unit = UnitUtils.getInstance(activity);
					params.height = unit.dip2px(94);
					params.setMargins(unit.dip2px(5), unit.dip2px(5),
							unit.dip2px(5), 0);
					view.setLayoutParams(params);
					// The default tag holds the RecommendId string, which
					// RecommendDetailOnClickListener appends to the page URL. tag_key_1 holds the
					// title for the next screen.
					view.setTag(exObj.optString("RecommendId", ""));
					view.setTag(R.id.tag_key_1, exObj.optString("Title", ""));

					// img icon
					ImageView img = (ImageView) view
							.findViewById(R.id.img_icon);
					ImageLoaderUtils.DisplayImageDefault80(
							exObj.optString("Image", ""), img);

					// texts
					TextView titleTxt = (TextView) view
							.findViewById(R.id.txt_title);
					titleTxt.setText(exObj.optString("Title", ""));

					TextView subTitleTxt = (TextView) view
							.findViewById(R.id.txt_sub_title);
					subTitleTxt.setText(exObj.optString("Summary", ""));
					TextView eventsTxt = (TextView) view
							.findViewById(R.id.btn_events);
					eventsTxt.setText(exObj.optString("ContentType", ""));

					TextView readTxt = (TextView) view
							.findViewById(R.id.txt_read);
					readTxt.setText(exObj.optString("ReadCount", ""));

					TextView zanTxt = (TextView) view.findViewById(R.id.txt_zan);
					zanTxt.setText(exObj.optString("PraiseCount", ""));

					view.setOnClickListener(new RecommendDetailOnClickListener());

				}

				// 母校感恩
				JSONArray experienceArr = rootJson
						.optJSONArray("ElcheeListModelList");
				// School rows use cell_style_11. The loop index i is both the row's position in
				// schoolLyout and its index in schoolArrayList, because both start empty after a
				// refresh.
				for (int i = 0, schoolLen = experienceArr.length(); i < schoolLen; i++) {

					JSONObject schoolObj = experienceArr.optJSONObject(i);

					schoolArrayList.add(schoolObj);

					// cell
					View view = inflater.inflate(R.layout.cell_style_11,
							null);
					schoolLyout.addView(view);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);

					UnitUtils unit = UnitUtils.getInstance(activity);

					params.setMargins(unit.dip2px(5), unit.dip2px(5),
							unit.dip2px(5), 0);
					view.setLayoutParams(params);
					// SchoolDetailOnClickListener casts this Integer tag back to find the row's
					// JSON object.
					view.setTag(i); // 在 schoolArrayList 中的序号
					view.setTag(R.id.tag_key_1, schoolObj
							.optString("Title", ""));

					// img icon
					ImageView img = (ImageView) view
							.findViewById(R.id.img_icon);
					ImageLoaderUtils.DisplayImageDefault80(
							schoolObj.optString("LoginUrl", ""), img);

					ImageView icon = (ImageView) view
							.findViewById(R.id.img_icon_small);
					ImageLoaderUtils.DisplayImageDefault80(
							schoolObj.optString("TitleIcon", ""), icon);

					// texts
					TextView titleTxt = (TextView) view
							.findViewById(R.id.txt_title);
					titleTxt.setText(schoolObj.optString("Title", ""));
					// A missing ElcheeId becomes the string "-1", which is sent as-is to toPraise.
					String ElcheeId = schoolObj.optInt("ElcheeId", -1) + "";
					final int position = i;
					final RadioButton link = (RadioButton) view
							.findViewById(R.id.link);
					link.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The row index is stored right after the request starts. The result
							// comes back later as a separate handler message, and the praise case
							// reads this index to update the right row.
							toPraise(ElcheeId);
							currentClickSchool = position;
						}
					});

					view.setOnClickListener(new SchoolDetailOnClickListener());

				}

				// 精选体验
				LayoutInflater inflater = LayoutInflater.from(activity);
				final JSONArray experience1Arr = rootJson
						.optJSONArray("ProductExperienceListModelList");
				// Experience rows store ProductExperienceId as a string tag. The id must be
				// numeric text, because ExperienceDetailOnClickListener parses it with
				// Integer.parseInt.
				for (int i = 0, experienceLen = experience1Arr.length(); i < experienceLen; i++) {

					JSONObject exObj = experience1Arr.optJSONObject(i);

					// cell
					View view = inflater.inflate(R.layout.cell_style_11,
							null);
					experienceLyout.addView(view);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					UnitUtils unit = UnitUtils.getInstance(activity);
					params.setMargins(unit.dip2px(5), unit.dip2px(5),
							unit.dip2px(5), 0);
					view.setLayoutParams(params);
					view.setTag(exObj.optString("ProductExperienceId", ""));
					view.setTag(R.id.tag_key_1, exObj
							.optString("Title", ""));

					// img icon
					ImageView img = (ImageView) view
							.findViewById(R.id.img_icon);
					ImageLoaderUtils.DisplayImageDefault80(
							exObj.optString("Image", ""), img);

					ImageView icon = (ImageView) view
							.findViewById(R.id.img_icon_small);
					ImageLoaderUtils.DisplayImageDefault80(
							exObj.optString("LogoUrl", ""), icon);

					// texts
					TextView titleTxt = (TextView) view
							.findViewById(R.id.txt_title);
					titleTxt.setText(exObj.optString("Title", ""));

					view.setOnClickListener(new ExperienceDetailOnClickListener());

					// 底部
					JSONArray sArr = rootJson
							.optJSONArray("HomePageModelList_Products");

					for (int j = 0, len = sArr.length(); j < len; j++) {
						JSONObject pObj = sArr.optJSONObject(j);
						final String WebSite_Url = pObj
								.optString("WebSite_Url", "");
						final String ImageUrl = pObj.optString("ImageUrl", "");
						final String Url_Image = pObj.optString("Url_Image", "");
						// ImageTypeId picks the target slot. 7 fills forum slot 2 and opens a
						// forum topic. 8 fills forum slot 1 and opens a school detail. 9 fills the
						// large image and opens the shop. 10 and 11 fill the two goods slots and
						// open goods detail. Any other value is ignored. In these slots
						// WebSite_Url is shown as the title and Url_Image as the description.
						int ImageTypeId = pObj.optInt("ImageTypeId", 0);
						final int Context = pObj.optInt("Context", 0);
						if (ImageTypeId == 7) {
							ImageLoaderUtils.DisplayImageDefault80(ImageUrl, img2);
							forum_title2.setText(WebSite_Url);
							forum_desc2.setText(Url_Image);

							forum_ll2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 帖子

									Intent intent = new Intent(activity,
											ForumTopicDetailActivity.class);
									// The forum topic id is passed as a string, built from
									// Context, which defaults to 0.
									intent.putExtra("id", Context + "");
									startActivity(intent);
								}
							});

						} else if (ImageTypeId == 8) {
							ImageLoaderUtils.DisplayImageDefault80(ImageUrl, img1);
							forum_title1.setText(WebSite_Url);
							forum_desc1.setText(Url_Image);
							forum_ll1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 校园大使
									Intent intent = new Intent(activity,
											PracticeSchoolDetailActivity.class);
									// Unlike the forum and goods slots, the school detail screen
									// receives Context as an int extra.
									intent.putExtra("elcheeId", Context);
									intent.putExtra("title", "校园大使");
									activity.startActivity(intent);
								}
							});
						} else if (ImageTypeId == 9) {
							ImageLoaderUtils.DisplayImageDefault80(ImageUrl,
									showImg);

							bigDesc.setText(Url_Image);
							left.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									((MainFragmentActivity) HomeFragment.this
											.getActivity()).toShopActivity();
								}
							});

						} else if (ImageTypeId == 10) {
							smallDesc1.setText(Url_Image);
							ImageLoaderUtils.DisplayImageDefault80(ImageUrl,
									showSmallImg1);

							goods1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											GoodsDetailActivity.class);
									intent.putExtra("id", Context + "");
									startActivity(intent);
								}
							});

						} else if (ImageTypeId == 11) {

							smallDesc2.setText(Url_Image);
							ImageLoaderUtils.DisplayImageDefault80(ImageUrl,
									showSmallImg2);

							goods2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											GoodsDetailActivity.class);
									intent.putExtra("id", Context + "");
									startActivity(intent);
								}
							});
						}

					}

				}

				break;
			case HANDLER_CONN_SUCCESS_PRAISE:// 赞
				// Reads ResultCode and data from the praise response. The link is checked only
				// when ResultCode is 1, and its text becomes the data value. For example,
				// {"ResultCode":1,"data":12} checks the link and shows "12".
				JSONObject json = (JSONObject) msg.obj;
				int ResultCode = json.optInt("ResultCode");
				int result = json.optInt("data");
				// Finds the row by position, which relies on schoolLyout children staying in the
				// same order as the indices given out in the school loop.
				RadioButton currentLink = (RadioButton) schoolLyout.getChildAt(
						currentClickSchool).findViewById(R.id.link);
				if (ResultCode == 1) {
					currentLink.setChecked(true);
				} else {
					currentLink.setChecked(false);
				}
				currentLink.setText(result + "");
				break;
			default:

			}
		}
	};

	/*
	 * 母校感恩的点击事件
	 */
	private class SchoolDetailOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the Integer index set when the school row was built.
			int index = (Integer) v.getTag();
			JSONObject schoolObj = schoolArrayList.get(index);
			int elcheeId = schoolObj.optInt("ElcheeId");
			String title = schoolObj.optString("Title", "");

			Intent intent = new Intent(activity,

			PracticeSchoolDetailActivity.class);
			intent.putExtra("elcheeId", elcheeId);
			intent.putExtra("title", title);

			activity.startActivity(intent);
		}
	}

	/*
	 * 校园生活的的点击事件
	 */
	private class RecommendDetailOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CommonWebActivity.class);
			intent.putExtra("title", (String) v.getTag(R.id.tag_key_1));
			// Builds the page address from the server_url string resource. For example,
			// RecommendId "12" gives a URL ending in "Pages/Recommend.html?id=12".
			intent.putExtra("url",
					getString(R.string.server_url) + "Pages/Recommend.html?id="
							+ v.getTag());
			activity.startActivity(intent);
		}
	}

	/*
	 * 体验改变自己的点击事件
	 */
	private class ExperienceDetailOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ExperienceDetailActivity.class);
			// Parses the ProductExperienceId string from the row tag into the int extra that
			// ExperienceDetailActivity receives.
			intent.putExtra("experienceId", Integer.parseInt((String) v.getTag()));
			intent.putExtra("title", (String) v.getTag(R.id.tag_key_1));
			activity.startActivity(intent);
		}
	}

	/*
	 * 实习锻炼更多事件监听器
	 */
	private class PracticeOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity,
					PracticeMainFragmentActivity.class);
			activity.startActivity(intent);
		}
	}

	/*
	 * 新奇内容事件监听器
	 */
	private class NoveltyOnClickListener implements OnClickListener {

		/**
		 * Calls toNoveltyActivity with no argument, unlike the listeners for the reward topic and
		 * hot entries, which pass 2 and 1.
		 */
		@Override
		public void onClick(View v) {
			((MainFragmentActivity) HomeFragment.this.getActivity())
					.toNoveltyActivity();
		}
	}

	/*
	 * 体验改变自己更多事件监听器
	 */
	private class ExperienceOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity,
					ExperienceMainActivity.class);
			// The type string is the only thing that tells the three ExperienceMainActivity entry
			// points apart.
			intent.putExtra("type", "1");
			activity.startActivity(intent);
		}
	}

	/*
	 * 体验改变自己更多事件监听器
	 */
	private class DailyGiftOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity,
					ExperienceMainActivity.class);
			intent.putExtra("type", "2");
			activity.startActivity(intent);
		}
	}

	/*
	 * 体验改变自己更多事件监听器
	 */
	private class RedBlackListOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity,
					ExperienceMainActivity.class);
			intent.putExtra("type", "3");
			activity.startActivity(intent);
		}
	}

	/*
	 * 点赞（点赞功能，api）
	 */
	private void toPraise(final String id) {
		// A user who is not logged in is sent to LoginActivity, and no request is made. The praise
		// link's state is then left unchanged.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgress();
			// Closes any open pull-to-refresh header while the progress indicator covers the
			// request.
			plScroll.onRefreshComplete();
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Sends the member id and the school id ("mid") to the URL held in the
						// URL_MastPage_Parse string resource. It uses postCommon and
						// isSuccessResponseCommon rather than the helpers used for the home page.
						params.put("member_id",
								UserManager.getMemberId(getActivity()));
						params.put("mid", id);
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getResources().getString(
												R.string.URL_MastPage_Parse),
										params, activity);
						if (isSuccessResponseCommon(resultMap)) {
							JSONObject rootJson = (JSONObject) resultMap
									.get("json");
							handler.obtainMessage(HANDLER_CONN_SUCCESS_PRAISE,
									rootJson).sendToTarget();// sendToTarget用于自己转发消息出去
						}
					} catch (Exception e) {
						baseHandler
								.sendEmptyMessage(HANDLER_CONN_SUCCESS_PRAISE);
					}
				}
			}.start();
		}
	}

	/**
	 * logo图片的大小 长宽比例为：720*305 所以可根据长宽求其中一个确定另外一个
	 */
	private class LogoImageSize {

		/**
		 * Pixel size of one banner: full screen width and the matching ratio height.
		 */
		public int width;
		public int height;

		public LogoImageSize(Activity activity, float designWidth,
				float designHeight) {
			this.width = UnitUtils.getDisplayWidth(activity);
			// For a 1080 px width this gives 1080 * 305 / 720 = 457.5, and the cast stores 457.
			this.height = (int) (width * designHeight / designWidth);// 用 float 避免整数相除被截断
		}
	}

	/**
	 * Delay in milliseconds before the first auto-scroll step in onResume, and between each later
	 * step.
	 */
	private static final int GALLERY_AUTO_SCROLL_INTERVAL = 3000;

	/**
	 * 拖动logo图片的时候调整切换的图片
	 */
	private class LogoGalleryOnItemSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int rgIndex, long id) {
			// Positions are reduced modulo the banner count to find the indicator. With 4 banners,
			// position 9 checks indicator 1. logoImgList must be non-null and non-empty when this
			// runs.
			RadioButton rb = (RadioButton) logoIndicateGroup
					.getChildAt(rgIndex % logoImgList.size());
			rb.setChecked(true);
			ArrayList<String> urlList = new ArrayList<String>();
			ArrayList<Integer> poslist = new ArrayList<Integer>();
			// itemVisiableMap keys are position strings, and its values are image URLs. Every
			// entry outside the selected position plus or minus one is collected. For example,
			// selecting 5 keeps positions 4, 5 and 6 and collects 2 or 8.
			for (String keypos : logoAdapter.itemVisiableMap.keySet()) {
				int pos = Integer.parseInt(keypos);
				if (!(pos >= rgIndex - 1 && pos <= rgIndex + 1)) {
					poslist.add(pos);
					urlList.add(logoAdapter.itemVisiableMap.get(keypos));
				}
			}

			// Removals happen after the loop, so the map is not changed while its keys are being
			// iterated.
			for (Integer pos : poslist) {
				logoAdapter.itemVisiableMap.remove(String.valueOf(pos));
			}

			ImageLoader imageLoader = ImageLoader.getInstance(activity
					.getApplicationContext());
			// Evicts each collected image from the memory cache by the SHA-1 of its URL, which
			// leaves only the images near the current banner in memory.
			for (String url : urlList) {
				imageLoader.memoryCache.clearCacheByKey(Sha1Util
						.SHA1(url));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/*
	 * 轮播图的的点击事件
	 */
	private class LogoGalleryOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Ignores a tap that comes too soon after the previous one, so one tap cannot open two
			// screens.
			if (!CommonUtils.isFastDoubleClick()) {
				int posTemp = pos % logoImgList.size();

				HashMap<String, String> item = logoImgList.get(posTemp);
				String typeId = item.get("ImageTypeId");
				String context = item.get("Context");
				String title = item.get("Title");
				String webUrl = item.get("webUrl");
				String img = item.get("img");

				// ImageTypeId decides the target. 1, 2 and 3 open school, part-time and experience
				// detail screens with Context parsed as an int. 4 does nothing. 5 needs a login
				// and opens a web page. 6 opens the web image screen. Any other value is ignored.
				if ("1".equals(typeId)) {
					Intent intent = new Intent(activity,
							PracticeSchoolDetailActivity.class);
					intent.putExtra("elcheeId", Integer.parseInt(context));
					intent.putExtra("title", title);
					startActivity(intent);
				} else if ("2".equals(typeId)) {
					Intent intent = new Intent(activity,
							PracticeParttimeDetailActivity.class);
					intent.putExtra("parttimeId", Integer.parseInt(context));
					intent.putExtra("title", title);
					startActivity(intent);
				} else if ("3".equals(typeId)) {
					Intent intent = new Intent(activity,
							ExperienceDetailActivity.class);
					intent.putExtra("experienceId", Integer.parseInt(context));
					intent.putExtra("title", title);
					activity.startActivity(intent);
				} else if ("4".equals(typeId)) {
				} else if ("5".equals(typeId)) {
					if (UserManager.isNotLogined(activity)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(activity,
								CommonWebActivity.class);
						intent.putExtra("title", img);
						// Adds the member id as a query parameter. For example, webUrl "…/a.html"
						// and member 7 give "…/a.html?id=7". The page title comes from the img
						// field.
						intent.putExtra("url", webUrl + "?id="
								+ UserManager.getMemberId(activity));
						startActivity(intent);
					}
				} else if ("6".equals(typeId)) {

					Intent intent = new Intent(activity,
							CommonWebImageActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", webUrl);
					intent.putExtra("img", img);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Checked by the runnable before each step. It is null until the first page load fills it, and
	 * the gallery listeners depend on it being filled.
	 */
	private boolean isNeedAutoRun = true;
	private ArrayList<HashMap<String, String>> logoImgList = null;
	/**
	 * Each step sends a D-pad right key to the gallery, which moves it forward one item. The
	 * runnable then reposts itself on handler, forming a chain that onPause cuts with
	 * removeCallbacks.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (isNeedAutoRun) {
				logoGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				handler.postDelayed(this, GALLERY_AUTO_SCROLL_INTERVAL);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Starts the auto-scroll chain each time the fragment resumes. onPause removes it, so the
		// chain does not keep running while the fragment is paused.
		handler.postDelayed(runnable, GALLERY_AUTO_SCROLL_INTERVAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	/**
	 * 轮播图触摸事件，不拦截
	 */
	private class LogoGalleryOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch for the gallery's own fling and item click
			// handling.
			return false;
		}
	}
}
