/*
 * Shows one product's detail screen and lets the user collect it, claim a coupon, add it to the
 * cart or go straight to ordering. On create, a worker thread posts the product id from the intent
 * and the member id to the detail URL. It fills the two image lists and sends the parsed bean to
 * `handler`, which builds the banner gallery and binds prices, text and tabs on the main thread. A
 * full-screen dialog, built once and reused, loads the SKU list and sets `paramsId` and the
 * quantity; add-to-cart and buy-now need both through `checkParams`. The banner advances every
 * three seconds while resumed, and each resume refreshes the cart badge.
 */
package com.jy.heguo.activity.home.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.activity.cart.CartActivity;
import com.jy.heguo.activity.cart.SubmitOrderActivity;
import com.jy.heguo.activity.home.experience.ExperienceDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeParttimeDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeSchoolDetailActivity;
import com.jy.heguo.activity.home.shop.fragment.GoodsInfoFragment;
import com.jy.heguo.activity.home.shop.fragment.ShowAssessFragment;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.adapter.LogoGalleryAdapter;
import com.jy.heguo.bean.GoodsParamsBean;
import com.jy.heguo.bean.ShopMainGoodsBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.jy.heguo.common.views.LogoGallery;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.utils.PopupWindowUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.TextViewDel;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker threads never touch views: they post results to `handler` under message codes 1 and
 * 2001–2005, or report failures to `baseHandler` with 201.
 */
public class GoodsDetailActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * These fields are null until `ViewUtils.inject(this)` runs in `onCreate`, so no code may
	 * touch them before that call.
	 */
	@ViewInject(R.id.scrollView) ScrollView scrollView;
	@ViewInject(R.id.toTop) ImageView toTop;
	@ViewInject(R.id.newPrice) TextView newPrice;
	@ViewInject(R.id.oldPrice) TextViewDel oldPrice;
	@ViewInject(R.id.content) TextView content;
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.deliver_fee) TextView deliverFee ;
	@ViewInject(R.id.sales_num) TextView salesNum ;
	@ViewInject(R.id.advice) TextView advice;
	@ViewInject(R.id.goods_params) LinearLayout goodsParams ;
	@ViewInject(R.id.goods_params_tv) TextView goodsParamsTv;
	@ViewInject(R.id.buyNow)TextView buyNow;
	@ViewInject(R.id.add_cart) TextView addCart;
	@ViewInject(R.id.cart) ImageView cart;
	@ViewInject(R.id.collect)  CheckBox collect;
	@ViewInject(R.id.goodsInfo)RadioButton goodsInfo;
	@ViewInject(R.id.goodsAssess)RadioButton goodsAssess;
	@ViewInject(R.id.afterSale)RadioButton afterSale;
	@ViewInject(R.id.depart_area) TextView departArea;
	@ViewInject(R.id.getCoupon) TextView getCoupon;
	@ViewInject(R.id.selectParamsState) TextView selectParamsState;
	
	LogoGallery gallery_logo;
	private LogoGalleryAdapter logoAdapter;
	private LogoImageSize logoImageSize;
	RadioGroup rg_indicate;
	/**
	 * The delay in milliseconds between automatic banner steps, used both by the first post in
	 * `onResume` and by each repost in `runnable`.
	 */
	private static final int GALLERY_AUTO_SCROLL_INTERVAL = 3000;
	/**
	 * Each entry is a map holding only key "url". `toLoadData` appends to it on the worker thread;
	 * its size then sets the indicator count and the modulo used when a banner is selected.
	 */
	private ArrayList<HashMap<String, String>> logoImgList = new ArrayList<HashMap<String,String>>();
	/**
	 * Detail photo URLs from the "data2" array of the detail response; the info tab passes this
	 * same list to `GoodsInfoFragment`.
	 */
	private ArrayList<String> goodsImg = new ArrayList<String>();
	private String id;
	private FragmentManager fm ;
	private BadgeView badge;
	/**
	 * Blocks a second add-to-cart while one request runs. `toAddCart` sets it before starting its
	 * thread; the success message or a failed or throwing request clears it.
	 */
	private boolean loading = false;
	/**
	 * Filled from the detail response; the after-sale tab shows it as the only image in its list.
	 */
	protected String customerServicePath = "";
	/**
	 * Set when the detail request comes back unsuccessful. After that, the advice button does
	 * nothing, SKU parameters are not requested and the collect checkbox is forced back to
	 * unchecked.
	 */
	protected boolean noLoadParams = false;
	
	private boolean isNeedAutoRun = true;
	/**
	 * Each run simulates a right D-pad key on the gallery to move one item forward, then reposts
	 * itself. This loop runs until `onPause` removes it from `handler`.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isNeedAutoRun) {
                gallery_logo.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                handler.postDelayed(this, GALLERY_AUTO_SCROLL_INTERVAL);
            }
        }
    };

	/**
	 * Main-thread sink for worker results. Every message first hides the progress indicator and
	 * rebuilds the gallery adapter and indicators from `logoImgList`, then branches on `msg.what`.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideProgress();
			initLogoGalleryData(gallery_logo, rg_indicate, logoImgList);
			isNeedAutoRun = true;
	    	switch (msg.what) {
			case 1:
				ShopMainGoodsBean bean = (ShopMainGoodsBean) msg.obj;
				loadView(bean);
				break;

			case HANDLER_CONN_SUCCESS_COLLECT:
				// Result code from `collectGoods`: 1 shows the newly-collected toast and 0 shows
				// the already-collected toast; any other code shows nothing.
				int result1 = (Integer) msg.obj;
				if(1 == result1){
					ToastUtils.showNormalToast(GoodsDetailActivity.this, "收藏成功" , true);
				}else if(0 == result1){
					ToastUtils.showNormalToast(GoodsDetailActivity.this, "已收藏" , true);
				}
				break;
			case HANDLER_CONN_SUCCESS_RECEIVE:
				String temp = (String) msg.obj;
				ToastUtils.showNormalToast(GoodsDetailActivity.this, temp, true);
				PopupWindowUtils.dismiss();
				break;
			case HANDLER_CONN_SUCCESS_CART:
				// The toast uses fixed text, not the server "msg" carried in `msg.obj`; clearing
				// `loading` here lets the next add-to-cart go through.
				showBadge();
				loading = false;
				ToastUtils.showNormalToast(GoodsDetailActivity.this, "成功加入购物车" , true);
				break;
			case HANDLER_CONN_SUCCESS_PARAMS:
				// `paramsGridList` was cleared when the dialog opened, so appending refills it.
				// Notifying both adapters redraws the outer row and the SKU grid inside it.
				ArrayList<GoodsParamsBean> tempParams = (ArrayList<GoodsParamsBean>) msg.obj;
				if (tempParams != null) {
					paramsGridList.addAll(tempParams);
				}
				if (paramsAdapter != null) {
					paramsAdapter.notifyDataSetChanged();
				}
				if (gridParamsAdapter != null) {
					gridParamsAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_BADGE:
				int r = (Integer) msg.obj;
				if (r == 0) {
					hideBadge();
				} else if (1 == r) {
					showBadge();
				}
				break;
			default:
				break;
			}
	    }
	};
	/**
	 * The SKU last chosen in the grid; `setParamsTv` copies its name and prices onto the main
	 * screen.
	 */
	private GoodsParamsBean selectParamsBean;
	protected static final int HANDLER_CONN_SUCCESS_COLLECT = 2001;
	protected boolean collectFlag = false;
	protected static final int HANDLER_CONN_SUCCESS_RECEIVE = 2002;
	protected static final int HANDLER_CONN_SUCCESS_CART = 2003;
	protected static final int HANDLER_CONN_SUCCESS_PARAMS = 2004;
	/**
	 * `number` is the quantity string sent to the server and is re-read from the dialog's count
	 * view before each use; `num` is the counter behind the plus and minus buttons.
	 */
	private String number = "1";
	private int num = 1;
	/**
	 * Id of the chosen SKU; an empty value means no SKU is chosen, and `checkParams` then fails.
	 */
	private String paramsId;
	private ArrayList<GoodsParamsBean> paramsGridList = new ArrayList<GoodsParamsBean>();
	/**
	 * Maps a grid position to its checked state and survives rebinding, so the choice is kept when
	 * the grid redraws; a position with no entry falls back to the first item checked.
	 */
	private HashMap<Integer, Boolean> checkedHashMap = new HashMap<Integer, Boolean>();
	protected static final int HANDLER_CONN_SUCCESS_BADGE  = 2005;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		ViewUtils.inject(this);
		// The banner fills the screen width at a 1080:720 ratio; for example, a 720 px wide screen
		// gives 720 × 720 / 1080 = 480 px height.
		logoImageSize = new LogoImageSize(activity, 1080, 720);
		// The dialog is built before any click can arrive, because `onClick` writes to its count
		// view; `initViews` must run before `toLoadData` because it reads the "id" extra that the
		// request sends.
		initOperationDialog();
		initViews();
		toLoadData();
	}
	
	private void initViews() {
		id = getIntent().getStringExtra("id");
		fm = getSupportFragmentManager();
		
		initGallery();
		viewClick();
		
	}

	private void viewClick() {
		toTop.setOnClickListener(this);
		advice.setOnClickListener(this);
		goodsParams.setOnClickListener(this);
		buyNow.setOnClickListener(this);
		addCart.setOnClickListener(this);
		cart.setOnClickListener(this);
		collect.setOnClickListener(this);
		getCoupon.setOnClickListener(this);
		// While the detail load has failed, this unchecks the box. An already-collected product is
		// forced back to checked, so it can't be unchecked. Only a change to checked on an
		// uncollected product sends the collect request.
		collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (noLoadParams) {
					collect.setChecked(false);
				}else {
					if (collectFlag) {
						collect.setChecked(true);
					}
					if (!collectFlag && collect.isChecked()) {
						collectGoods();
					}
				}
			}
		});
	}

	private void initGallery() {
		gallery_logo = (LogoGallery)findViewById(R.id.gallery_logo);
    	// The gallery is sized to the computed banner width and height before any adapter is set.
    	gallery_logo.getLayoutParams().width = logoImageSize.width;
        gallery_logo.getLayoutParams().height = logoImageSize.height;
        // The listener returns false, so every touch still reaches the gallery's own scrolling.
        gallery_logo.setOnTouchListener(new AuctionGalleryOnTouchListener());
        
        rg_indicate = (RadioGroup)findViewById(R.id.rg_indicate);
	}
	/**
	 * The badge is created once, anchored to the cart icon with text "1", and later calls only
	 * show it again.
	 */
	private void showBadge(){
		if (badge == null) {
			badge = new BadgeView(this, findViewById(R.id.cart));
	        badge.setText("1");
	        badge.setWidth(UnitUtils.getInstance(this).dip2px(5));
	        badge.setHeight(UnitUtils.getInstance(this).dip2px(5));
	        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		}
        badge.show();
	}
	
	private void hideBadge(){
		if (badge != null) {
			badge.hide();
		}
	}
	
	/**
	 * Reads four fields from the detail response: "data1" (the product bean as JSON text),
	 * "customerServicePath", "data" (banner URLs) and "data2" (detail photo URLs). Any exception,
	 * including a missing array, goes to `baseHandler` as 201.
	 */
	private void toLoadData(){
		showProgress();
        new Thread() {
            public void run() {
                try{
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("userID", "" + UserManager.getMemberId(activity));
                    hashMap.put("productID", id);
                    HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryDetail), hashMap, GoodsDetailActivity.this);
                    if (isSuccessResponseCommon(resultMap)) {
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						String data = rootJson.optString("data1");
						customerServicePath = rootJson.optString("customerServicePath");
						JSONArray imgs = rootJson.getJSONArray("data");
						JSONArray goodsPhotos = rootJson.getJSONArray("data2");
						// Both lists are filled before the message is sent, so the handler and the
						// info tab see the complete lists.
						for (int i = 0; i < goodsPhotos.length(); i++) {
							goodsImg.add((String) goodsPhotos.get(i));
						}
						for (int i = 0; i < imgs.length(); i++) {
							HashMap<String, String> temp  = new HashMap<String, String>();
							temp.put("url", (String) imgs.get(i));
							logoImgList.add(temp);
						}
						ShopMainGoodsBean bean = getGson().fromJson(data, new TypeToken<ShopMainGoodsBean>() {}.getType());
                        handler.obtainMessage(1, bean).sendToTarget();
					}else{
						noLoadParams = true;
					}
                }catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
                }
            };
        }.start();
	}

    /**
     * Builds a new adapter on each call. The indicator strip is hidden for zero or one image. It
     * is emptied and then refilled with one radio button per image, so repeated handler messages
     * don't pile up buttons.
     */
    private void initLogoGalleryData(LogoGallery gallery, RadioGroup rg, ArrayList<HashMap<String, String>> dataList) {
        logoAdapter = new LogoGalleryAdapter(activity, dataList, logoImageSize.width, logoImageSize.height);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setAdapter(logoAdapter);
        
        gallery.setOnItemSelectedListener(new LogoGalleryOnItemSelectedListener());
        
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)activity.getResources().getDimension(R.dimen.gallery_indicate_width);
        params.height = (int)activity.getResources().getDimension(R.dimen.gallery_indicate_height);
        params.leftMargin = (int)activity.getResources().getDimension(R.dimen.gallery_indicate_left_margin);
        int dataListLen = dataList.size();
        if(dataListLen <= 1){
        	rg.setVisibility(View.GONE);
        }else{
        	rg.setVisibility(View.VISIBLE);
        }
        rg.removeAllViews();
        // Counting from 1 to the list size adds exactly one indicator per image, e.g. three
        // buttons for three banners.
        for (int i = 1; i <= dataListLen; i++) {
            RadioButton rb = (RadioButton) activity.getLayoutInflater().inflate(R.layout.gallery_indicate_normal, null);
            rb.setLayoutParams(params);
            rg.addView(rb);
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        new CartBadgeTask().execute();
        handler.postDelayed(runnable, GALLERY_AUTO_SCROLL_INTERVAL);
        
        
        scrollView.smoothScrollTo(0, 0);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }
	
	@Override
	public void onClick(View v) {
		if (v == toTop) {
			scrollView.scrollTo(0, 0);
		} else if (v == advice) {
			if (!noLoadParams) {
				Intent intent = new Intent(this,MessageActivity.class);
				intent.putExtra("productId", id);
				startActivity(intent);
			}
		}else if (v == goodsParams) {
			// Opening the dialog resets the SKU list (refilled by `showDialog`), the quantity back
			// to 1 and the chosen SKU id. `checkedHashMap` is kept, so the grid re-checks its last
			// position when it is redrawn.
			paramsGridList.clear();
			number = "1";
			num = 1;
			params_number.setText(number);
			paramsId = "";
			showDialog();
		}else if (v == cart) {
			Intent intent = new Intent(this,CartActivity.class);
			startActivity(intent);
		} else if (v == paramsaddCart) {
			// The dialog closes and its choice is copied to the main screen before the check, so a
			// missing SKU simply closes it without adding anything.
			dialog.dismiss();
			setParamsTv();
			if (checkParams()) {
				if (!loading) {
					toAddCart();
				}
			}
		} else if(v == addCart){
			// If a cart request is still running (`loading` true), this falls to the else branch
			// and reopens the dialog instead of sending again.
			if (checkParams() && !loading) {
				toAddCart();
			}else{
				goodsParams.performClick();
			}
		} else if (v == buyNow) {
			if (checkParams()) {
				// The order screen gets the product id, the quantity text, the SKU id and status
				// "0".
				Intent intent = new Intent(this,SubmitOrderActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("num", number);
				intent.putExtra("productSkus", paramsId);
				intent.putExtra("status", "0");
				startActivity(intent);
			}else{
				goodsParams.performClick();
			}
		}else if (v == paramsBuyNow) {
			dialog.dismiss();
			setParamsTv();
			if (checkParams()) {
				Intent intent = new Intent(this,SubmitOrderActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("num", number);
				intent.putExtra("productSkus", paramsId);
				intent.putExtra("status", "0");
				startActivity(intent);
			}
		}else if (v == canelView) {
			dialog.dismiss();
			setParamsTv();
		} else if (v != collect && v == getCoupon) {
			View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_show_coupon, null);
			PopupWindowUtils.showPopup(this, scrollView ,viewDialog);
			Button receive = (Button)viewDialog.findViewById(R.id.receive);
			receive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UserManager.isNotLogined(activity)){
						Intent intent = new Intent(activity,LoginActivity.class);
						startActivity(intent);
					}else{
						toReceive();
					}
				}
			});
		}
	}
	
	/**
	 * Copies the dialog's quantity and the chosen SKU's name and prices to the main screen;
	 * without a chosen SKU, only `number` is updated.
	 */
	private void setParamsTv(){
		number = params_number.getText().toString();
		if (selectParamsBean != null) {
			goodsParamsTv.setText(selectParamsBean.getSkuName() + "    " + number + "件");
			newPrice.setText(selectParamsBean.getPosPrice() + "果币 ");
			oldPrice.setText("原价" +selectParamsBean.getStandardPrice());
			selectParamsState.setText("已选");
		}
	}
	
	/**
	 * Also refreshes `number` from the dialog. It is true only when a SKU id is set; the quantity
	 * text is always set by the reset or the plus/minus buttons.
	 */
	private boolean checkParams() {
		number = params_number.getText().toString();
		return !TextUtils.isEmpty(paramsId) && !TextUtils.isEmpty(number);
	}

	/**
	 * Setting the checkbox here fires its listener. With `collectFlag` already true, it stays
	 * checked and no collect request is sent.
	 */
	protected void loadView(ShopMainGoodsBean bean) {
		newPrice.setText(bean.getPosPrice() + "果币 ");
		oldPrice.setText("原价 " +bean.getStandardPrice());
		title.setText(bean.getProductName());
		
		content.setText(bean.getProductDescription());
		departArea.setText(bean.getAddress());
		deliverFee.setText("运费：" + bean.getDeliverFee() + "果币");
		goodsAssess.setText("商品评价(" + bean.getEstiNum() + ")");
		salesNum.setText("月销 " + bean.getSaleCount() +"件");
		if (bean.getIsCollect() == 1) {
			collectFlag = true;
		}else{
			collectFlag = false;
		}
		if (collectFlag) {
			collect.setChecked(true);
		}
		// The three tab listeners each swap what `detail_fl` shows. They react only to the tab
		// becoming checked, not to it being cleared.
		goodsInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (goodsInfo.isChecked()) {   
					GoodsInfoFragment fragment = new GoodsInfoFragment();
					fragment.setAdapterShowId(R.layout.cell_shop_detail_info);
					fragment.setList(goodsImg);
					fm.beginTransaction().replace(R.id.detail_fl, fragment).commitAllowingStateLoss();
	            }
			}
		});
		goodsAssess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (goodsAssess.isChecked()) {   
					ShowAssessFragment fragment = new ShowAssessFragment();
					fragment.setAdapterShowId(R.layout.cell_commit);
					fragment.setProductId(id);
					fm.beginTransaction().replace(R.id.detail_fl, fragment).commit();
	            }
			}
		});
		// The after-sale tab reuses the image-list fragment with a one-item list holding the
		// customer service image path.
		afterSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (afterSale.isChecked()) {   
					GoodsInfoFragment fragment = new GoodsInfoFragment();
					fragment.setAdapterShowId(R.layout.cell_shop_detail_info);
					ArrayList<String> imgList = new ArrayList<String>();
					imgList.add(customerServicePath);
					fragment.setList(imgList);
					fm.beginTransaction().replace(R.id.detail_fl, fragment).commit();
	            }
			}
		});
		// If the info tab is already checked, `setChecked(true)` doesn't fire its listener, so the
		// replace below makes sure the first tab's content is shown.
		goodsInfo.setChecked(true);
		GoodsInfoFragment fragment = new GoodsInfoFragment();
		fragment.setAdapterShowId(R.layout.cell_shop_detail_info);
		fragment.setList(goodsImg);
		fm.beginTransaction().replace(R.id.detail_fl, fragment).commitAllowingStateLoss();
	}
	/**
	 * Requires login. It sends user, product, quantity and SKU id; only a successful response with
	 * a JSON body posts the cart message.
	 */
	private void toAddCart(){
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}else {
			showProgress();
			loading = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager.getMemberId(activity) + "");
						params.put("productID", id);
						params.put("goodsNumber", number);
						params.put("productSku", paramsId);
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addShopping), params, GoodsDetailActivity.this);
						if (isSuccessResponseCommon(resultMap)) {
							JSONObject json = (JSONObject) resultMap.get("json");
							if (json != null) {
								String result = JSONObjectUtils.optString(json, "msg", "未知异常");
								handler.obtainMessage(HANDLER_CONN_SUCCESS_CART, result).sendToTarget();
							}
						}else {
							loading = false;
						}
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
	 * Requires login. Any response that has a JSON body posts its "msg" text (or the default) to
	 * the handler, which shows it as a toast and dismisses the coupon popup.
	 */
	protected void toReceive() {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}else {
			showProgress();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager.getMemberId(activity) + "");
						params.put("productID", id);
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addCouponUse), params, GoodsDetailActivity.this);
						JSONObject json = (JSONObject) resultMap.get("json");
						if (json != null) {
							String result = JSONObjectUtils.optString(json, "msg", "未知异常");
							handler.obtainMessage(HANDLER_CONN_SUCCESS_RECEIVE, result).sendToTarget();
						}
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	/**
	 * An unsuccessful response still goes on when its "result" is 0, which the handler shows as
	 * already collected; any other failing code returns silently. `collectFlag` is set before
	 * posting, so the checkbox stays checked from then on.
	 */
	private void collectGoods() {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}else {
			showProgress();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager.getMemberId(activity) + "");
						params.put("productID", id);
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addCollect), params, GoodsDetailActivity.this);
						if (!isSuccessResponseCommon(resultMap)) {
							int resultCode = JSONObjectUtils.optInt((JSONObject) resultMap.get("json"), "result", -1001);
							if (resultCode != 0){
								return ;
							}
						}
						
						JSONObject json = (JSONObject) resultMap.get("json");
						if (json != null) {
							collectFlag = true;
							int result = JSONObjectUtils.optInt(json, "result", -1001);
							handler.obtainMessage(HANDLER_CONN_SUCCESS_COLLECT,result ).sendToTarget();
						}
					} catch (JSONException e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}
	
	
	private Dialog dialog;
	private ListView paramsLv ;
	private View dialogView;
	private ImageView paramsGoodsImg;
	private TextView paramsNewPrice;
	private TextView paramsGoodsId;
	private TextView paramsBuyNow;
	private View canelView;
	private LIBBaseAdapter<String> paramsAdapter;

	private TextView paramsaddCart;
	private ImageView add;
	private ImageView sub;
	private TextView params_number;
	private LIBBaseAdapter<GoodsParamsBean> gridParamsAdapter;
	/**
	 * Inflates the dialog layout once; `showDialog` reuses this view each time. The minus button
	 * stops at 1 (from 1, a press leaves 1), and the plus button has no upper limit here.
	 */
	private void initOperationDialog() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_cart_params, null);
		dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		
		canelView = dialogView.findViewById(R.id.canelView);
		paramsBuyNow = (TextView) dialogView.findViewById(R.id.buyNow);
		paramsaddCart = (TextView) dialogView.findViewById(R.id.add_cart);
		paramsLv = (MyListView) dialogView.findViewById(R.id.params_lv);
		paramsGoodsImg = (ImageView) dialogView.findViewById(R.id.goodsImg);
		paramsNewPrice = (TextView) dialogView.findViewById(R.id.newPrice);
		paramsGoodsId = (TextView) dialogView.findViewById(R.id.goodsId);
		params_number = (TextView) dialogView.findViewById(R.id.number);
		add = (ImageView) dialogView.findViewById(R.id.add);
		sub = (ImageView) dialogView.findViewById(R.id.sub);
		
		initParams(paramsLv);
		
		canelView.setOnClickListener(this);
		paramsBuyNow.setOnClickListener(this);
		paramsaddCart.setOnClickListener(this);
		
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num++;
				params_number.setText(num + "");
			}
		});
		
		sub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num--;
				if (num <= 1) {
					num = 1;
				}
				params_number.setText(num + "");
			}
		});
	}
	
	/**
	 * Runs only with a product id and a successful detail load. It parses the "data" string as a
	 * list of SKU beans and hands it to the handler for `paramsGridList`.
	 */
	private void toLoadParamsData() {
		if (!TextUtils.isEmpty(id)) {
			if (!noLoadParams) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("productID", id);
							HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryParams), params, GoodsDetailActivity.this);
							if (isSuccessResponseCommon(resultMap)) {
								JSONObject json = (JSONObject) resultMap.get("json");
								String data = json.getString("data");
								ArrayList<GoodsParamsBean> tempBeans = getGson().fromJson(data, new TypeToken<ArrayList<GoodsParamsBean>>() {
								}.getType());
								handler.obtainMessage(HANDLER_CONN_SUCCESS_PARAMS, tempBeans).sendToTarget();
							}
						} catch (JSONException e) {
							LogUtils.e("heguo", e);
							baseHandler.sendEmptyMessage(201);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * The outer list holds a single empty-string row, so it draws exactly one row with a grid of
	 * SKUs. Each bind of that row makes a new grid adapter over the shared `paramsGridList`.
	 */
	private void initParams(ListView listView) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("");
		paramsAdapter = new LIBBaseAdapter<String>(list) {
			@Override
			public int getLayoutId(String data, int itemViewType, int position) {
				return R.layout.cell_params_detail;
			}

			@Override
			public void convert(ViewHolder holder, String data, int itemViewType, int position) {
				TextView view = (TextView) holder.getView(R.id.name);
				MyGridView paramsDetail = (MyGridView) holder.getView(R.id.params_detail);
				gridParamsAdapter = new LIBBaseAdapter<GoodsParamsBean>(paramsGridList) {

					@Override
					public int getLayoutId(GoodsParamsBean data, int itemViewType, int position) {
						return R.layout.cell_goods_params_grid_item;
					}

					@Override
					public void convert(ViewHolder holder, GoodsParamsBean data, int itemViewType, int position) {
						final RadioButton cb = (RadioButton) holder.getView(R.id.grid_item);
						cb.setText(data.getSkuName());
						
						// Radio-style choice across the grid: checking one item marks it true in
						// checkedHashMap and all others false, then records it as the chosen SKU.
						// Unchecking (the rebind clearing the previous choice) changes nothing.
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (!isChecked) {
									return;
								}
								// Example: with three SKUs, tapping position 1 leaves the map as
								// {0:false, 1:true, 2:false} and makes that SKU the chosen one;
								// redrawing then re-checks from the map.
								for (int i = 0; i < paramsGridList.size(); i++) {
									if (cb.isChecked() && (i == position)) {
										checkedHashMap.put(i, true);
										changeParamsData(data);
									}else{
										checkedHashMap.put(i, false);
									}
								}
								notifyDataSetChanged();
							}

						});
						
						// The listener is attached before `setChecked`, so binding itself can
						// select a SKU. With an empty map, position 0 is checked and its listener
						// fills `paramsId` with the first SKU.
						if (checkedHashMap.containsKey(position)) {
							cb.setChecked(checkedHashMap.get(position));
						}else if (position == 0) {
							cb.setChecked(true);
						}else {
							cb.setChecked(false);
						}
					}
				};
				paramsDetail.setAdapter(gridParamsAdapter);
			}

		};
		listView.setAdapter(paramsAdapter);
	}
	
	/**
	 * Updates the dialog's picture, price and SKU number, and records the bean and its id as the
	 * current choice.
	 */
	private void changeParamsData(GoodsParamsBean data) {
		ImageLoaderUtils.DisplayImageDefault80(data.getPicture(), paramsGoodsImg);
		paramsNewPrice.setText(data.getPosPrice() + "果币");
		paramsGoodsId.setText("商品编号：" + data.getSkuNumber());
		this.selectParamsBean = data;
		paramsId = data.getId() + "";
	}
	
	/**
	 * Starts the SKU request before showing the dialog; the handler refreshes the grid when it
	 * arrives. Because the dialog can't be cancelled by back or by touching outside, it closes
	 * only through the cancel view or its two buttons.
	 */
	private void showDialog() {
		toLoadParamsData();
		dialog.setContentView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.operatPopMenu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = getWindowManager().getDefaultDisplay().getWidth();
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.MATCH_PARENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// If the dialog is still open when the screen handles back, its current choice is copied
		// to the main screen first.
		if (dialog.isShowing()) {
			setParamsTv();
		}
		super.onBackPressed();
	}
	
    /**
     * Asks for the first cart page with one item. Result 1 shows the badge and 0 hides it; a
     * missing JSON body counts as 0.
     */
    class CartBadgeTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("userID", "" + UserManager.getMemberId(activity));
				hashMap.put("index", "1");
				hashMap.put("pageCount", "1");
				JSONObject json = (JSONObject) HttpUtils.postCommon(getString(R.string.URL_queryShopping), hashMap, activity).get("json");
				return json == null ? 0 : JSONObjectUtils.optInt(json, "result", -1001);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				hideBadge();
			} else if (1 == result) {
				showBadge();
			}
		}
    	
    }
    
    /**
     * Checks the indicator at position modulo image count; with three images and position 7,
     * indicator 1 is checked.
     */
    private class LogoGalleryOnItemSelectedListener implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ((RadioButton) rg_indicate.getChildAt(position % logoImgList.size())).setChecked(true);
            
            // Only positions within one of the current one are kept; at position 5, entries 4, 5
            // and 6 stay. The other positions are dropped from the adapter's map and their images
            // are removed from the memory cache, keyed by the SHA-1 of each URL.
            ArrayList<String> urlList = new ArrayList<String>();
            ArrayList<Integer> posList = new ArrayList<Integer>();
            
            //根据当前选中的position，取消其他正在加载的item
            for (String key : logoAdapter.itemVisiableMap.keySet()) {
                int pos = Integer.parseInt(key);
                        
                if (pos < position - 1 || pos > position + 1) {
                    posList.add(pos);
                    urlList.add(logoAdapter.itemVisiableMap.get(key));
                }
            }
            for (Integer pos : posList) {
                logoAdapter.itemVisiableMap.remove(String.valueOf(pos));
            }
            ImageLoader imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
            for (String url : urlList) {
                imageLoader.memoryCache.clearCacheByKey(Sha1Util.SHA1(url));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }
    }
    
  private class AuctionGalleryOnTouchListener implements OnTouchListener {
      
      @Override
      public boolean onTouch(View v, MotionEvent event) {
          return false;
      }
  }
    
    /**
     * Width is the display width; height keeps the ratio h / w against that width.
     */
    private class LogoImageSize {
        public int width;
        public int height;
        
        public LogoImageSize(Activity act, float w, float h) {
            width = UnitUtils.getDisplayWidth(act);
            height = (int) (width * h / w);
        }
    }
    
    /**
     * Ignores fast double clicks. Type ids "1", "2" and "3" parse the item's "Context" as an
     * integer id for the matching detail screen, and "6" opens the common web screen; any other
     * type does nothing.
     */
    private class LogoGalleryOnItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!CommonUtils.isFastDoubleClick()) {
                int posTemp = position % logoImgList.size(); 
                HashMap<String, String> item = logoImgList.get(posTemp);
                String typeId = item.get("ImageTypeId");
                String context = item.get("Context");
                String title = item.get("Title");
                if ("1".equals(typeId)) {
                    Intent intent = new Intent(activity, PracticeSchoolDetailActivity.class);
                    intent.putExtra("elcheeId", Integer.parseInt(context));
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else if ("2".equals(typeId)) {
                    Intent intent = new Intent(activity, PracticeParttimeDetailActivity.class);
                    intent.putExtra("parttimeId", Integer.parseInt(context));
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else if ("3".equals(typeId)) {
                    Intent intent = new Intent(activity, ExperienceDetailActivity.class);
                    intent.putExtra("experienceId", Integer.parseInt(context));
                    intent.putExtra("title", title);
                    activity.startActivity(intent);
                } else if ("6".equals(typeId)) {//跳转到外部链接
                	Intent intent = new Intent(activity, CommonWebActivity.class);
        			intent.putExtra("title", "百度");
        			intent.putExtra("url", "");
        			startActivity(intent);
                }
            }
        }
        
    }
    
}
