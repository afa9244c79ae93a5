/*
 * Screen for composing a forum post: text that may carry one blue-highlighted topic and blue
 * @-mentions of friends, an optional address, and a grid of at most nine image slots. onCreate
 * injects the views, seeds a preset topic from the intent and wires the listeners; the topic list
 * is then fetched page by page on worker threads, and each page is appended on the main thread by
 * handler. A picked image is compressed into its grid slot, an upload token is fetched, and the
 * file is uploaded; the returned key is kept per slot in imgKeys. toSave captures the text, and
 * toSubmit posts it from a worker thread after preOperateContent turns topic and friend names into
 * markup; success finishes the screen.
 */
package com.jy.heguo.activity.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.FriendBean;
import com.jy.heguo.bean.TopicItemBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.base.BaseApplication;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.jy.heguo.common.views.PictureActionSheet;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForumAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * what code for a loaded topic page; msg.obj carries the parsed list.
	 */
	protected static final int HANDLER_CONN_SUCCESS_TOPIC = 201;

	@ViewInject(R.id.gridView)
	GridView gridView;
	@ViewInject(R.id.contact)
	ImageView contact;
	@ViewInject(R.id.address)
	ImageView address;
	@ViewInject(R.id.topic)
	ImageView topic;
	@ViewInject(R.id.photo)
	ImageView photo;
	@ViewInject(R.id.picture)
	ImageView picture;
	@ViewInject(R.id.content_et)
	EditText contentEt;
	@ViewInject(R.id.showLv)
	ListView showLv;
	@ViewInject(R.id.topTitle)
	TextView topTitle;
	@ViewInject(R.id.showAddress)
	TextView showAddress;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int SHOW_ADDRESS = 200;

	private static final int SHOW_CONTACT = 203;
	private PictureActionSheet popWindow;

	/**
	 * Grid adapter over imgs; while fewer than nine entries exist, the last entry is the add-image
	 * placeholder.
	 */
	private LIBBaseAdapter<Bitmap> addImgadapter;
	private LIBBaseAdapter<TopicItemBean> topicAdapter;
	/**
	 * True from the start of a submit until it succeeds or fails.
	 */
	private boolean loading = false;
	/**
	 * 1-based page sent as "index"; totalPage comes from "totalPageCount" and bounds the load-more
	 * listener.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	private String presetTopicID;
	private String presetTopicName;
	/**
	 * Holds at most one topic, because both toPreTopic and the list click add only when it is
	 * empty; toSubmit sends themeID only when the size is exactly 1.
	 */
	private ArrayList<TopicItemBean> selectTopics = new ArrayList<TopicItemBean>();
	/**
	 * Backing list shared with topicAdapter: cleared on refresh or topic tap, and appended once
	 * per page by handler.
	 */
	final ArrayList<TopicItemBean> topicNameBeans = new ArrayList<TopicItemBean>();
	private ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
	/**
	 * Grid slot that the next picked image replaces, set by a grid tap or by the photo and picture
	 * buttons.
	 */
	protected int currentClick;
	/**
	 * Grid slot to upload key from the upload response; the values are joined with ";" into the
	 * "images" parameter.
	 */
	private HashMap<Integer, String> imgKeys = new HashMap<Integer, String>();

	// 选择联系人
	protected ArrayList<FriendBean> selectFriends = new ArrayList<FriendBean>();

	/**
	 * Runs on the main thread, so topicNameBeans and the views are changed there; every message
	 * first hides progress and stops both swipe indicators.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setRefreshing(false);
			swipe.setLoading(false);
			switch (msg.what) {

			case HANDLER_CONN_SUCCESS_TOPIC:
				// The Gson result may be null when "data" is missing, hence the guard before
				// addAll.
				ArrayList<TopicItemBean> topicBeans = (ArrayList<TopicItemBean>) msg.obj;
				if (topicBeans != null) {
					topicNameBeans.addAll(topicBeans);
				}
				if (topicAdapter != null) {
					topicAdapter.notifyDataSetChanged();
				}
				break;

			// what 1 comes from toSubmit after a successful response.
			case 1:
				ToastUtils.showNormalToast(activity, "发布成功", true);
				loading = false;
				finish();
				break;

			}

		};

	};

	private String contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_forum);
		ViewUtils.inject(this);
		// swipe is looked up by hand rather than injected, and must be set before initView
		// registers its refresh and load listeners.
		swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
		// Must follow ViewUtils.inject, because it appends to contentEt.
		toPreTopic();

		initView();
	}

	private void toPreTopic() {
		presetTopicID = getIntent().getStringExtra("topicID");
		presetTopicName = getIntent().getStringExtra("topicName");
		// Both extras must be present; a non-numeric topicID makes Integer.parseInt throw here.
		if (!TextUtils.isEmpty(presetTopicID)
				&& !TextUtils.isEmpty(presetTopicName)
				&& selectTopics.size() == 0) {// 带入预选的话题
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the name from turning
			// blue.
			SpannableString span = new SpannableString(presetTopicName);
			span.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.normal_blue)), 0, presetTopicName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentEt.append(span);
			TopicItemBean bean = new TopicItemBean();
			bean.setID(Integer.parseInt(presetTopicID));
			bean.setTheme_Name(presetTopicName);
			selectTopics.add(bean);
		}

	}

	private void initView() {
		popWindow = new PictureActionSheet(activity, false, 100.0F, 100.0F);
		popWindow.setResultImageSetListener(new ResultImageSetListener());
		address.setOnClickListener(this);
		contact.setOnClickListener(this);
		topic.setOnClickListener(this);
		photo.setOnClickListener(this);
		picture.setOnClickListener(this);
		showAddress.setVisibility(View.GONE);
		// The key listener deletes a whole topic or mention on backspace, and the click listener
		// moves the cursor out of one.
		contentEt.setOnKeyListener(new ContentEtKeyListener());
		contentEt.setOnClickListener(this);

		addImages();

		topicAdapter = new LIBBaseAdapter<TopicItemBean>(topicNameBeans) {

			@Override
			public int getLayoutId(TopicItemBean data, int itemViewType,
					int position) {
				return R.layout.cell_style_22;
			}

			@Override
			public void convert(ViewHolder holder, TopicItemBean data,
					int itemViewType, int position) {
				TextView textView = holder.getView(R.id.txt_title);
				textView.setTextColor(getResources().getColor(
						R.color.normal_blue));
				// Reads topicNameBeans by position, the same list the adapter was built on.
				textView.setText(topicNameBeans.get(position).getTheme_Name());
			}

		};
		showLv.setAdapter(topicAdapter);

		showLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is dropped when the text is empty or no longer contains the chosen
				// topic's name, so a deleted topic can be replaced; e.g. if "Food" was erased,
				// tapping "Travel" appends Travel.
				if (TextUtils.isEmpty(contentEt.getText().toString())
						|| (selectTopics.size() > 0 && !contentEt.getText()
								.toString()
								.contains(
										selectTopics.get(0).getTheme_Name()))) {
					selectTopics.clear();
				}
				if (selectTopics.size() == 0) {
					String topicName = topicNameBeans.get(position)
							.getTheme_Name();
					SpannableString span = new SpannableString(topicName);
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.normal_blue)), 0, topicName
									.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentEt.append(span);
					selectTopics.add(topicNameBeans.get(position));
				} else {
					ToastUtils.showNormalToast(activity, "您已选择话题", true);
				}

			}
		});

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resets to page 1 and empties the list before reloading, so pages are not
				// appended twice.
				currentPage = 1;
				topicNameBeans.clear();
				if (topicAdapter != null) {
					topicAdapter.notifyDataSetChanged();
				}
				toLoadTopic();
			}
		});
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {

			@Override
			public void load() {
				// Example: with totalPage 3, pages 1 and 2 load the next page, while at page 3
				// only the load indicator is stopped.
				if (currentPage < totalPage) {
					currentPage++;
					toLoadTopic();
				} else if (currentPage >= totalPage) {
					swipe.setLoading(false);
				}

			}
		});

	}

	/**
	 * 添加图片
	 */
	private void addImages() {
		// Starts the grid with a single placeholder, the tappable add slot.
		imgs.clear();
		addBitmap();
		addImgadapter = new LIBBaseAdapter<Bitmap>(imgs) {

			@Override
			public int getLayoutId(Bitmap data, int itemViewType, int position) {
				return R.layout.cell_img;
			}

			@Override
			public void convert(ViewHolder holder, Bitmap data,
					int itemViewType, int position) {
				ImageView img = holder.getView(R.id.img);
				if (imgs.get(position) != null) {
					img.setImageBitmap(imgs.get(position));
				}
			}
		};

		gridView.setAdapter(addImgadapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked image will replace the tapped slot, whether it is the placeholder or
				// an existing image.
				currentClick = position;
				popWindow.show(activity, view);
			}
		});
	}

	/**
	 * 添加bitmap
	 */
	private void addBitmap() {
		// Trace: after eight images the list is [8 bitmaps, placeholder], size 9; filling slot 8
		// makes it nine bitmaps, and no placeholder is added.
		if (imgs.size() < 9) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.add_image);
			imgs.add(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button except topic hides the topic list; address and contact open pickers whose
		// results return through onActivityResult.
		if (v == address) {
			showLv.setVisibility(View.GONE);
			hideSoftInputView();
			Intent intent = new Intent(activity, ForumShowAddressActivity.class);
			startActivityForResult(intent, SHOW_ADDRESS);

		} else if (v == contact) {
			showLv.setVisibility(View.GONE);
			hideSoftInputView();
			Intent intent = new Intent(activity, ForumShowContactActivity.class);
			startActivityForResult(intent, SHOW_CONTACT);

		} else if (v == topic) {
			hideSoftInputView();
			showLv.setVisibility(View.VISIBLE);
			// Each tap on the topic button reloads from page 1.
			currentPage = 1;
			topicNameBeans.clear();
			toLoadTopic();
		} else if (v == photo) {
			showLv.setVisibility(View.GONE);
			hideSoftInputView();
			// Targets the last slot, which is the placeholder whenever fewer than nine images are
			// set.
			currentClick = imgs.size() - 1;
			popWindow.showCamera();

		} else if (v == picture) {
			showLv.setVisibility(View.GONE);
			hideSoftInputView();
			currentClick = imgs.size() - 1;
			popWindow.showAlbum();

		} else if (v == contentEt) {
			operateSection();

		}
	}

	/**
	 * 判断光标的位置 如果在话题范围内应该让其在这个范围结束后
	 */
	private void operateSection() {
		// For each selected topic, the name is searched from the previous match; a non-zero cursor
		// inside or at the edge of it jumps to its end. Example: in "hi Food" with the cursor at
		// 5, Food spans 3 to 7, so the cursor moves to 7.
		int currentPos = contentEt.getSelectionStart();
		int index = 0;
		for (int i = 0; i < selectTopics.size(); i++) {
			index = contentEt.getText().toString()
					.indexOf(selectTopics.get(i).getTheme_Name(), index);
			if (index != -1) {
				if (currentPos != 0 && currentPos >= index
						&& currentPos <= (selectTopics.get(i).getTheme_Name()
								.length() + index)) {
					contentEt.setSelection(selectTopics.get(i).getTheme_Name()
							.length()
							+ index);
				}
			}
		}

		// Re-read because the topic loop may have moved the cursor.
		int currentPos2 = contentEt.getSelectionStart();
		int index2 = 0;
		for (int i = 0; i < selectFriends.size(); i++) {
			index2 = contentEt.getText().toString()
					.indexOf(selectFriends.get(i).getNickName(), index2);
			if (index2 != -1) {
				if (currentPos2 != 0 && currentPos2 >= index2
						&& currentPos2 <= (selectFriends.get(i).getNickName()
								.length() + index2)) {
					contentEt.setSelection(selectFriends.get(i).getNickName()
							.length()
							+ index2);
				}
			}
		}
	}

	/**
	 * 加载话题
	 */
	private void toLoadTopic() {
		// When logged out, the login screen opens instead of a load.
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
						// Ten topics per page.
						params.put("index", currentPage);
						params.put("pageCount", 10);

						// 获取对象
						JSONObject rootJson = (JSONObject) HttpUtils
								.postCommon(
										getString(R.string.URL_queryTheme),
										params, activity).get("json");
						// Written from the worker thread and read later by the load-more listener.
						String data = rootJson.optString("data");
						totalPage = rootJson.optInt("totalPageCount");
						ArrayList<TopicItemBean> topicItemBeans = getGson()
								.fromJson(data,
										new TypeToken<ArrayList<TopicItemBean>>() {
										}.getType());

						// Posted to handler so that the list and adapter change only on the main
						// thread.
						handler.obtainMessage(HANDLER_CONN_SUCCESS_TOPIC,
								topicItemBeans).sendToTarget();
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}

				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These three codes route to popWindow's camera, album and cropper handlers; only the
		// album and cropper handlers need the result intent.
		if (requestCode == 3001) {
			popWindow.onActivityResultWithCamera();
		} else if (requestCode == 3002) {
			if (data != null) {
				popWindow.onActivityResultWithAlbuma(data);
			}
		} else if (requestCode == 3003) {
			if (data != null) {
				popWindow.onActivityResultWithCropper(data);
			}
		}

		else if (requestCode == SHOW_ADDRESS) {// 处理地址
			if (data != null) {
				// An empty address clears and hides the label, so toSubmit then sends "".
				String value = data.getStringExtra("address");
				if (!TextUtils.isEmpty(value)) {
					showAddress.setVisibility(View.VISIBLE);
					showAddress.setText(value);
				} else {
					showAddress.setText("");
					showAddress.setVisibility(View.GONE);
				}

			}

		} else if (requestCode == SHOW_CONTACT) {// 处理联系人
			if (data != null) {
				FriendBean friendBean = data.getParcelableExtra("contact");
				// The bean itself is renamed, e.g. "Tom" becomes "@Tom", so later searches and
				// markup use "@Tom".
				friendBean.setNickName("@" + friendBean.getNickName());
				String contactName = friendBean.getNickName();
				SpannableString span = new SpannableString(contactName);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.normal_blue)), 0, contactName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentEt.append(span);
				// indexOf returns the first occurrence, which is an earlier mention of the same
				// name if one exists.
				friendBean.setSelectIndex(contentEt.getText().toString()
						.indexOf(contactName));
				selectFriends.add(friendBean);
			}

		}

	}

	/**
	 * Only non-empty content is submitted. contentText is captured on the UI thread before the
	 * worker thread reads it in preOperateContent.
	 */
	public void toSave(View view) {
		if (checkParams()) {
			contentText = contentEt.getText().toString();
			toSubmit();
		}
	}

	private String preOperateContent() {

		StringBuilder sb = new StringBuilder(contentText);
		for (int i = 0; i < selectTopics.size(); i++) {
			int index = sb.indexOf(selectTopics.get(i).getTheme_Name());
			String replaceString = "#[heguo]"
					+ selectTopics.get(i).getTheme_Name() + "[heguo]"
					+ selectTopics.get(i).getID() + "#";
			// A topic name the user has edited away stays plain text.
			if (index >= 0) {
				sb.replace(index, index
						+ selectTopics.get(i).getTheme_Name().length(),
						replaceString);
			}
		}
		int minusIndex = 0;
		for (int i = 0; i < selectFriends.size(); i++) {
			// Each search starts after the markup already put in, so a friend mentioned twice
			// marks the second mention, not the name inside the first markup.
			int index = sb.indexOf(selectFriends.get(i).getNickName(),
					minusIndex);
			if (index >= 0) {
				String replaceString = "@[heguo]"
						+ selectFriends.get(i).getNickName() + "[heguo]"
						+ selectFriends.get(i).getBe_Attention_M_ID() + "@";
				sb.replace(index,
						index + selectFriends.get(i).getNickName().length(),
						replaceString);
				// Example: @Tom found at 3 gives a 21-character replacement, so the next search
				// starts at 24.
				minusIndex = index + replaceString.length();
			}

		}

		return sb.toString();
	}

	/**
	 * 提交数据
	 */
	private void toSubmit() {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			// Raised before the worker starts, and cleared on failure or by the success message.
			loading = true;
			showProgress();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("userID", UserManager
								.getMemberId(activity) + "");
						// With no cached location, all four location fields are sent as empty
						// strings.
						if (BaseApplication.cAddress != null) {
							hashMap.put("province",
									BaseApplication.cAddress.province);
							hashMap.put("city", BaseApplication.cAddress.city);
							hashMap.put("area",
									BaseApplication.cAddress.district);
							hashMap.put("road", BaseApplication.cAddress.street);
						} else {
							hashMap.put("province", "");
							hashMap.put("city", "");
							hashMap.put("area", "");
							hashMap.put("road", "");
						}
						// The address comes from the visible label, which onActivityResult fills
						// or clears.
						if (TextUtils.isEmpty(showAddress.getText())) {
							hashMap.put("address", "");
						} else {
							hashMap.put("address", showAddress.getText());
						}

						if (selectTopics.size() == 1) {
							hashMap.put("themeID", selectTopics.get(0).getID());
						} else {
							hashMap.put("themeID", "");
						}
						// Example: friends with IDs 9 and 12 give "9;12".
						StringBuilder sFriends = new StringBuilder();
						if (selectFriends.size() > 0) {
							for (int i = 0; i < selectFriends.size(); i++) {
								if (sFriends.length() == 0) {
									sFriends.append(selectFriends.get(i)
											.getBe_Attention_M_ID() + "");
								} else {
									sFriends.append(";"
											+ selectFriends.get(i)
													.getBe_Attention_M_ID());

								}
							}
							hashMap.put("friends", sFriends.toString());
						} else {
							hashMap.put("friends", "");
						}

						// Built on the worker thread from contentText, which toSave set on the UI
						// thread.
						hashMap.put("content", preOperateContent());
						StringBuilder sb = new StringBuilder();
						// Keys are joined in HashMap iteration order, not in grid order.
						for (Map.Entry<Integer, String> entry : imgKeys.entrySet()) {
							if (sb.length() == 0) {
								sb.append(entry.getValue());
							} else {
								sb.append(";" + entry.getValue());
							}

						}
						hashMap.put("images", sb.toString());
						// 获取对象
						HashMap<String, Object> resultMap = HttpUtils.postCommon(
								getString(R.string.URL_addPosts), hashMap,
								activity);

						if (isSuccessResponseCommon(resultMap)) {
							JSONObject rootJson = (JSONObject) resultMap
									.get("json");
							handler.obtainMessage(1, rootJson).sendToTarget();
						} else {
							loading = false;
						}

					} catch (Exception e) {
						LogUtils.e("heguo", e);
						loading = false;
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}

	}

	private boolean checkParams() {
		return !TextUtils.isEmpty(contentEt.getText());
	}

	/**
	 * Receives picked image paths from popWindow and drives compression, token fetch and upload;
	 * imagePath keeps the latest pick for the upload step.
	 */
	private class ResultImageSetListener implements PictureActionSheet.IResultImageSetListener {
		private static final int HANDLER_UPLOAD_IMG = 100;
		private String imagePath;

		@Override
		public void setImage(Bitmap bitmap) {
		}

		@Override
		public void toImageCropper(String imagePath) {
			// Compresses the photo with factor 4 and rotates it by the degree read from the file.
			// It then saves the result over the same path, so the uploaded file is the compressed,
			// rotated one. The bitmap replaces slot currentClick, a placeholder is appended if
			// that slot was the last one and there is room, and an upload token is requested.
			if (!TextUtils.isEmpty(imagePath)) {
				this.imagePath = imagePath;
				int degree = getBitmapDegree(imagePath);

				ImageUtils imgUtils = new ImageUtils();
				Bitmap bitmap = imgUtils.compressPhoto(imagePath, 4);
				if (bitmap != null) {
					bitmap = rotateBitmapByDegree(bitmap, degree);
					imgUtils.saveBitmap(bitmap, imagePath);
					imgs.set(currentClick, bitmap);
					// Only a pick into the last slot (the placeholder) needs a new one.
					if (currentClick == imgs.size() - 1) {
						addBitmap();
					}
					addImgadapter.notifyDataSetChanged();
					toLoadToken();
				}
			}
		}

		/**
		 * Runs on the main thread once the token arrives and starts the upload of imagePath;
		 * progress is hidden when the upload completes.
		 */
		Handler uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_UPLOAD_IMG:
					JSONObject rootJson = (JSONObject) msg.obj;
					if (rootJson != null) {
						// A missing "Uptoken" yields "".
						String uptoken = JSONObjectUtils.optString(rootJson,
								"Uptoken", "");

						HttpUtils.sendUploadPost(imagePath, uptoken,
								new UpCompletionHandler() {

									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
										hideProgress();
										// 上传失败时没有返回内容
										if (response != null) {
											// The key is stored under currentClick as it stands
											// when the upload completes.
											imgKeys.put(currentClick,
													response.optString("key"));
										}
									}
								});

					}
					break;

				}
			}
		};

		/**
		 * Fetches the upload token on a worker thread and hands the response to uploadHandler.
		 */
		private void toLoadToken() {
			showProgress();
			new Thread() {

				@Override
				public void run() {
					try {
						{
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("Bucket", "homeadmin");
							JSONObject rootJson = (JSONObject) HttpUtils.post(
									"Qiniu/PostUptoken", params,
									activity).get("json");
							uploadHandler.obtainMessage(HANDLER_UPLOAD_IMG,
									rootJson).sendToTarget();
						}
					} catch (Exception e) {
						baseHandler.sendEmptyMessage(201);
					}

				}
			}.start();

		}

	}

	class ContentEtKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down is handled, so one press deletes once.
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {

				int currentPos = contentEt.getSelectionStart();

				int index = 0;
				for (int i = 0; i < selectTopics.size(); i++) {
					index = contentEt
							.getText()
							.toString()
							.indexOf(
									selectTopics.get(i).getTheme_Name(),
									index);
					if (index != -1) {
						if (currentPos != 0 && currentPos >= index
								&& currentPos <= (selectTopics.get(i)
										.getTheme_Name().length() + index)) {
							// 光标在话题范围内时整体删除话题
							Editable editable = contentEt.getText().delete(
									index,
									index
											+ selectTopics.get(i)
													.getTheme_Name().length());
							contentEt.setText(editable);
							selectTopics.remove(i);
							contentEt.setSelection(index);
							return true;
						}
					} else {
						index = index
								+ selectTopics.get(i).getTheme_Name().length();
					}
				}

				// Re-read after the topic loop, which returns early whenever it deletes something.
				int currentPos1 = contentEt.getSelectionStart();
				int index2 = 0;
				for (int i = 0; i < selectFriends.size(); i++) {
					index2 = contentEt.getText().toString()
							.indexOf(selectFriends.get(i).getNickName(), index2);
					if (index2 != -1) {
						if (currentPos1 != 0 && currentPos1 >= index2
								&& currentPos1 <= (selectFriends.get(i)
										.getNickName().length() + index2)) {
							// 光标在联系人范围内时整体删除联系人
							Editable editable = contentEt.getText().delete(
									index2,
									index2
											+ selectFriends.get(i)
													.getNickName().length());
							contentEt.setText(editable);
							selectFriends.remove(i);
							contentEt.setSelection(index2);
							return true;
						}
					} else {
						index2 = index2
								+ selectFriends.get(i).getNickName().length();
					}
				}
			}
			// Any other key, or a cursor outside every name, falls through to ordinary editing.
			return false;
		}
	}

}
