/*
 * Builds the shop home screen: a banner gallery of photos, and a list whose two rows each hold a
 * goods grid, hot and recommended. onCreateView sizes the banner, wires the views and binds the
 * two-row list with empty grids, then toLoadData fetches one JSON response on a background thread
 * and fills photoData, hotGoods and recommendedGoods. The handler then rebuilds the banner and
 * indicator dots on the main thread and refreshes the list and grid adapters, which read those
 * shared lists directly. While resumed, a runnable posted on the same handler sends a right key
 * press to the banner every three seconds; taps lead to search, category, cart, goods detail or a
 * web page.
 */
package com.jy.heguo.activity.home.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.activity.cart.CartActivity;
import com.jy.heguo.adapter.LogoGalleryAdapter;
import com.jy.heguo.bean.PhotosBean;
import com.jy.heguo.bean.ShopMainGoodsBean;
import com.jy.heguo.bean.WrapShopMainGoodsBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.jy.heguo.common.views.LogoGallery;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.TextViewDel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ShopMainFragment extends BaseFragment implements OnClickListener {
	/**
	 * Delay in milliseconds between automatic banner steps, used for the first post in onResume
	 * and for each repost by the runnable.
	 */
	private static final int GALLERY_AUTO_SCROLL_INTERVAL = 3000;
	LogoGallery gallery_logo;
	RadioGroup rg_indicate;
	TextView shopSearch;
	ImageButton buyIB;
	private ImageView categoryIb;
	private ScrollView scrollView;
	private LIBBaseAdapter<WrapShopMainGoodsBean> rootAdapter;
	private GoodsAdapter1 adapter1;
	private GoodsAdapter2 adapter2;
	private MyListView rootListView;
	private LogoGalleryAdapter logoAdapter;
	/**
	 * Banner width and height in pixels, set once in onCreateView and read by initViews and by the
	 * gallery adapter.
	 */
	private LogoImageSize logoImageSize;
	/**
	 * Filled by the loader thread and null until the first load assigns it; the gallery listeners
	 * index it modulo its size.
	 */
	protected ArrayList<PhotosBean> photoData;
	protected ArrayList<ShopMainGoodsBean> hotGoods;
	protected ArrayList<ShopMainGoodsBean> recommendedGoods;

	/**
	 * Bound to the thread that creates the fragment. Every message hides the progress view,
	 * rebuilds the banner from photoData and re-enables auto scroll; only what 1 also refreshes
	 * the list and both grids. It also executes the auto-scroll runnable, which arrives as a
	 * posted callback rather than through handleMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			initLogoGalleryData(gallery_logo, rg_indicate, photoData);
			isNeedAutoRun = true;
			switch (msg.what) {

			case 1:
				if (rootAdapter != null) {
					rootAdapter.notifyDataSetChanged();
				}
				if (adapter1 != null){
					adapter1.notifyDataSetChanged();
				}
				if (adapter2 != null){
					adapter2.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView();
		View view = inflater.inflate(R.layout.shop_main_fragment, null);
		// Must come before initViews, which sizes the gallery from it. For a display 720 px wide
		// the 1080:480 ratio gives 720 * 480 / 1080 = 320 px high.
		logoImageSize = new LogoImageSize(activity, 1080, 480);
		initViews(view);
		// rootAdapter is already bound when the load starts; the grid adapters exist only once
		// their rows are first drawn, which is why the handler null-checks them.
		toLoadData();
		return view;
	}

	private void initViews(View view) {
		gallery_logo = (LogoGallery) view.findViewById(R.id.gallery_logo);
		gallery_logo.getLayoutParams().width = logoImageSize.width;
		gallery_logo.getLayoutParams().height = logoImageSize.height;
		gallery_logo.setOnItemClickListener(new LogoGalleryOnItemClickListener());
		// The listener returns false, so touches still reach the gallery's own scrolling.
		gallery_logo.setOnTouchListener(new AuctionGalleryOnTouchListener());

		rootListView = (MyListView) view.findViewById(R.id.main_lv);
		rg_indicate = (RadioGroup) view.findViewById(R.id.rg_indicate);
		buyIB = (ImageButton) view.findViewById(R.id.ib_buy);
		categoryIb = (ImageView) view.findViewById(R.id.category_ib);
		shopSearch = (TextView) view.findViewById(R.id.shop_search);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		rootListView.setDividerHeight(0);
		buyIB.setOnClickListener(this);
		shopSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShopSearchActivity.class);
				startActivity(intent);
			}
		});
		categoryIb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toCategory();
			}
		});
		initListViewData();
	}

	/**
	 * Creates the two section rows whose position decides which goods list each grid shows: index
	 * 0 hot, index 1 recommended. Reordering this list would swap the grids' contents and click
	 * targets.
	 */
	private void initListViewData() {
		ArrayList<WrapShopMainGoodsBean> list = new ArrayList<WrapShopMainGoodsBean>();
		WrapShopMainGoodsBean bean1 = new WrapShopMainGoodsBean();
		bean1.setName("热卖产品");
		WrapShopMainGoodsBean bean2 = new WrapShopMainGoodsBean();
		bean2.setName("推荐产品");
		list.add(bean1);
		list.add(bean2);

		rootAdapter = new LIBBaseAdapter<WrapShopMainGoodsBean>(list) {

			@Override
			public int getLayoutId(WrapShopMainGoodsBean data, int itemViewType, int position) {
				return R.layout.cell_shop_main_detail;
			}

			@Override
			public void convert(com.jy.heguo.jwf.weiget.ViewHolder holder, WrapShopMainGoodsBean data, int itemViewType, final int position) {
				TextView name = (TextView) holder.getView(R.id.detail_name);
				MyGridView grid = (MyGridView) holder.getView(R.id.detail_grid);
				// Row 0 shows hotGoods and row 1 shows recommendedGoods, matching the order the sections
				// were added in initListViewData. Each bind creates a fresh adapter and replaces
				// adapter1 or adapter2, so the handler notifies the adapter currently attached.
				if (position == 0) {
					name.setText(data.getName());
					grid.setSelector(new ColorDrawable(0));
					adapter1 = new GoodsAdapter1(activity);
					grid.setAdapter(adapter1);
					grid.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Grid positions index hotGoods directly, matching GoodsAdapter1's
							// getItem.
							showDetailGoods(hotGoods.get(position));
						}
					});
				}
				if (position == 1) {
					name.setText(data.getName());
					grid.setSelector(new ColorDrawable(0));
					adapter2 = new GoodsAdapter2(activity);
					grid.setAdapter(adapter2);
					grid.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							showDetailGoods(recommendedGoods.get(position));
						}
					});
				}
			}
		};
		rootListView.setAdapter(rootAdapter);
	}
	
	public void toCategory(){
		Intent intent = new Intent(getActivity(), GoodsCategoryActivity.class);
		startActivity(intent);
	}

	/**
	 * An id of -1 means no detail page and the tap is ignored; any other id goes to the detail
	 * screen as a decimal string extra.
	 */
	private void showDetailGoods(ShopMainGoodsBean b) {
		if(b.getId()!=-1){
			Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
			intent.putExtra("id", b.getId()+"");
			startActivity(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toLoadData() {
		showProgress();
		// Network access and JSON parsing run off the main thread. photoData, hotGoods and
		// recommendedGoods are all assigned before message 1 is sent, so the handler reads them on the
		// main thread. Any exception sends 201 to baseHandler instead.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// Requests page 1 with a page size of 4.
					hashMap.put("index", 1);
					hashMap.put("pageCount", 4);
					JSONObject rootJson = (JSONObject) HttpUtils.postCommon(getString(R.string.URL_queryIndex), hashMap,
							getActivity()).get("json");
					// optString yields an empty string for a missing key, and Gson returns null
					// for that input; the adapters' and the gallery's null checks cover that case.
					String data = rootJson.optString("data");
					photoData = getGson().fromJson(data,
							new TypeToken<ArrayList<PhotosBean>>() {
							}.getType());
					String data1 = rootJson.optString("data1");
					hotGoods = getGson().fromJson(data1, new TypeToken<ArrayList<ShopMainGoodsBean>>() {
					}.getType());
					String data2 = rootJson.optString("data2");
					recommendedGoods = getGson().fromJson(data2, new TypeToken<ArrayList<ShopMainGoodsBean>>() {
					}.getType());
					// Sent only after all three lists are assigned; the JSON object rides along as
					// obj but the handler does not read it.
					handler.obtainMessage(1, rootJson).sendToTarget();
				} catch (Exception e) {
					// Any failure, including a missing json entry or a parse error, goes to the
					// base handler with code 201; the local handler gets no message in that case.
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}

	/**
	 * Rebuilds the banner adapter and indicator dots from the photo list on each call; a null list
	 * leaves both untouched. Each URL is wrapped in a map under the key url, the form
	 * LogoGalleryAdapter receives here.
	 */
	private void initLogoGalleryData(LogoGallery gallery, RadioGroup rg, ArrayList<PhotosBean> _dataList) {
		if (_dataList != null) {
			ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < _dataList.size(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("url", _dataList.get(i).getImageAddress());
				temp.add(hashMap);
			}
			logoAdapter = new LogoGalleryAdapter(activity, temp, logoImageSize.width, logoImageSize.height);
			gallery.setVerticalFadingEdgeEnabled(false);
			gallery.setHorizontalFadingEdgeEnabled(false);
			gallery.setAdapter(logoAdapter);

			gallery.setOnItemSelectedListener(new LogoGalleryOnItemSelectedListener());
			RadioGroup.LayoutParams rg_p = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			// One layout params object, sized from dimension resources, is shared by every
			// indicator button.
			rg_p.width = (int) (activity.getResources().getDimension(R.dimen.gallery_indicate_width));
			rg_p.height = (int) (activity.getResources().getDimension(R.dimen.gallery_indicate_height));
			rg_p.leftMargin = (int) (activity.getResources().getDimension(R.dimen.gallery_indicate_left_margin));
			int dataListLen = _dataList.size();
			// With zero or one photo there is nothing to page through, so the dots are hidden.
			if (dataListLen <= 1) {
				rg.setVisibility(RadioGroup.GONE);
			} else {
				rg.setVisibility(RadioGroup.VISIBLE);
			}
			// Cleared first so repeated loads do not stack extra dots; one button per photo is
			// then added, so child i matches photo i, which the selection listener relies on.
			rg.removeAllViews();
			for (int i = 1; i <= dataListLen; i++) {
				RadioButton rb = (RadioButton) activity.getLayoutInflater().inflate(
						R.layout.gallery_indicate_normal, null);
				rb.setLayoutParams(rg_p);
				rg.addView(rb);
			}
		}
	}
	private class AuctionGalleryOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

	}
	 /**
	  * Gates the auto-scroll loop; the handler sets it true after each load.
	  */
	 private boolean isNeedAutoRun = true;
	    /**
	     * Each run sends a right d-pad key press to the banner and reposts itself after the
	     * interval, forming a loop that lasts until onPause removes it.
	     */
	    Runnable runnable = new Runnable() {
	        @Override
	        public void run() {
	          if(isNeedAutoRun){
	              gallery_logo.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	              handler.postDelayed(this, GALLERY_AUTO_SCROLL_INTERVAL);
	          }
	        }
	    };

	@Override
	public void onResume() {
		super.onResume();
		// Starts the auto-scroll loop; onPause removes the pending post, so each resume and pause
		// pair adds and removes one loop.
		handler.postDelayed(runnable, GALLERY_AUTO_SCROLL_INTERVAL);
		// Returns the page to the top each time the fragment resumes.
		scrollView.smoothScrollTo(0,0);
	}
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		// Only the cart button uses this listener; search and category have their own.
		if (v == buyIB) {
			Intent intent = new Intent(getActivity(), CartActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the target of the tapped banner photo, ignoring rapid repeat taps.
	 */
	private class LogoGalleryOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			if (!CommonUtils.isFastDoubleClick()) {
				// Reduces the gallery position to a photo index; with 4 photos a position of 9
				// maps to 9 % 4 = 1.
				int posTemp = pos % photoData.size();
				PhotosBean item = photoData.get(posTemp);
				String typeId = item.getConnectType(); //0:本地；1：外链
				String path = item.getConnectAddress();
				String title = item.getTitle();
				// Type 0 opens the goods detail screen with the connect address as the goods id,
				// and only when that address is not empty; type 1 opens the web screen with the
				// title, and with the address as url; any other type does nothing.
				if("0".equals(typeId)){
					if(!TextUtils.isEmpty(path)){
						Intent intent = new Intent(activity, GoodsDetailActivity.class);
						intent.putExtra("id", path);
						startActivity(intent);
					}
				}else if("1".equals(typeId)){
					Intent intent = new Intent(activity, CommonWebActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", path);
					startActivity(intent);
				}
			}
		}
	}

	private class LogoGalleryOnItemSelectedListener implements OnItemSelectedListener {
		/**
		 * Checks the indicator dot for the selected photo, at position modulo the photo count,
		 * then frees images far from the selection. Keys of itemVisiableMap are positions as
		 * strings mapped to image URLs; every key outside position-1 to position+1 is dropped from
		 * the map, and the SHA1 of its URL is cleared from the memory cache. With position 5, keys
		 * 4, 5 and 6 stay and a key 8 is evicted.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			((RadioButton) rg_indicate.getChildAt(position % photoData.size())).setChecked(true);

			// Evictions are gathered first and applied after the loop, so the map is not changed
			// while its key set is being iterated.
			ArrayList<String> urlList = new ArrayList<String>();
			ArrayList<Integer> posList = new ArrayList<Integer>();
			for (String key : logoAdapter.itemVisiableMap.keySet()) {
				// A key that is not a decimal integer would throw NumberFormatException here.
				int pos = Integer.parseInt(key);
				if ((pos >= position - 1) && (pos <= position + 1)) {
					continue;
				}
				posList.add(pos);
				urlList.add(logoAdapter.itemVisiableMap.get(key));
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

	/**
	 * Holds the full display width and a height that keeps the origin_w:origin_h aspect ratio,
	 * truncated to whole pixels.
	 */
	private class LogoImageSize {
		public int width;
		public int height;

		public LogoImageSize(Activity act, float origin_w, float origin_h) {
			this.width = UnitUtils.getDisplayWidth(act);
			this.height = (int) (width * origin_h / origin_w);
		}
	}

	/**
	 * Cached child views of one cell_shop_main cell, stored as the cell's tag and shared by both
	 * grid adapters.
	 */
	static class ViewHolder {
		ImageView goodsImg;
		TextView title;
		TextViewDel oldPrice;
		TextView newPrice;
		TextView salesNum;
		ImageView agio;
	}
	
	/**
	 * Grid adapter over the shared hotGoods field; it keeps no copy, so notifyDataSetChanged after
	 * a reload shows the new list.
	 */
	class GoodsAdapter1 extends BaseAdapter{
		Context context;
		public GoodsAdapter1(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// Returns 0 until the first load assigns hotGoods, so the grid can be bound before
			// data arrives.
			return hotGoods == null ? 0 : hotGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return hotGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a holder only for a new cell; recycled cells reuse the tag set
			// here.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_shop_main, null);
				holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_goodsImg);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.oldPrice = (TextViewDel) convertView.findViewById(R.id.oldPrice);
				holder.newPrice = (TextView) convertView.findViewById(R.id.newPrice);
				holder.salesNum = (TextView) convertView.findViewById(R.id.salesNum);
				holder.agio = (ImageView) convertView.findViewById(R.id.agio);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			final ShopMainGoodsBean bean = hotGoods.get(position);
			// The image loader is called only for a non-empty image address.
			if (!TextUtils.isEmpty(bean.getImage())) {
				ImageLoader.getInstance(context).DisplayImage(bean.getImage(), holder.goodsImg);
			}
			holder.title.setText(bean.getProductName());
			// Prices are truncated toward zero: a posPrice of 19.9 shows as 19 followed by the
			// currency suffix, and the standard price gets no suffix.
			holder.newPrice.setText(new Double(bean.getPosPrice()).intValue() + "果币");
			holder.oldPrice.setText(new Double(bean.getStandardPrice()).intValue() + "");
			holder.salesNum.setText("月销"+bean.getSaleCount()+"笔");
			// The new flag wins over the promotion flag; resource 0 clears the background so a
			// recycled cell does not keep a previous flag.
			if (bean.getIsNew() == 1) {
				holder.agio.setBackgroundResource(R.drawable.new_flag);
			}else if (bean.getIsPromotions() == 1){
				holder.agio.setBackgroundResource(R.drawable.hot_flag);
			}else{
				holder.agio.setBackgroundResource(0);
			}
			return convertView;
		}
	}
	
	/**
	 * Same binding as GoodsAdapter1, but over recommendedGoods, for the second section's grid.
	 */
	class GoodsAdapter2 extends BaseAdapter{
		Context context;
		public GoodsAdapter2(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// Returns 0 until the first load assigns recommendedGoods.
			return recommendedGoods == null ? 0 : recommendedGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendedGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_shop_main, null);
				holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_goodsImg);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.oldPrice = (TextViewDel) convertView.findViewById(R.id.oldPrice);
				holder.newPrice = (TextView) convertView.findViewById(R.id.newPrice);
				holder.salesNum = (TextView) convertView.findViewById(R.id.salesNum);
				holder.agio = (ImageView) convertView.findViewById(R.id.agio);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			// Position indexes recommendedGoods directly, the same index the grid click handler in
			// initListViewData uses.
			final ShopMainGoodsBean bean = recommendedGoods.get(position);
			if (!TextUtils.isEmpty(bean.getImage())) {
				ImageLoader.getInstance(context).DisplayImage(bean.getImage(), holder.goodsImg);
			}
			holder.title.setText(bean.getProductName());
			holder.newPrice.setText(new Double(bean.getPosPrice()).intValue() + "果币");
			holder.oldPrice.setText(new Double(bean.getStandardPrice()).intValue() + "");
			holder.salesNum.setText("月销"+bean.getSaleCount()+"笔");
			if (bean.getIsNew() == 1) {
				holder.agio.setBackgroundResource(R.drawable.new_flag);
			}else if (bean.getIsPromotions() == 1){
				holder.agio.setBackgroundResource(R.drawable.hot_flag);
			}else{
				holder.agio.setBackgroundResource(0);
			}
			return convertView;
		}
	}
}
