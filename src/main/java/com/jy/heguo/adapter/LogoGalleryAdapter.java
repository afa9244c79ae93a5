/*
 * Feeds an endless image gallery: the reported count is effectively unbounded, and each virtual
 * position is folded back onto a real item by modulo. One ImageView per real item is cached in
 * imgArr and returned every time that item wraps around, instead of using convertView. Images are
 * fetched through the shared ImageLoader from each map's "url" value, sized to the width and
 * height given at construction.
 */
package com.jy.heguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jy.heguo.R;
import com.jy.heguo.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LogoGalleryAdapter extends BaseAdapter {
	private Context context;
	private int width, height;
	/**
	 * Sized once in the constructor to the item count, so items added to dataList later get no
	 * slot.
	 */
	ImageView[] imgArr = null;
	private int count = 0;
	public ImageLoader imageLoader;

	public LogoGalleryAdapter(Context c,
			ArrayList<HashMap<String, String>> dataList, int width, int height) {
		this.context = c;
		this.dataList = dataList;
		this.count = dataList == null ? 0 : dataList.size();
		this.imgArr = new ImageView[this.count];
		this.width = width;
		this.height = height;
		this.imageLoader = ImageLoader.getInstance(c.getApplicationContext());
	}

	/**
	 * Field initializers run before the constructor body, so this null is replaced by the
	 * constructor's assignment, not the other way round.
	 */
	ArrayList<HashMap<String, String>> dataList = null;
	public HashMap<String, String> itemVisiableMap = new HashMap<String, String>();

	@Override
	public int getCount() {
		// Makes the gallery scroll as if infinite; getView maps the huge virtual positions back to
		// real ones.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Expects a real index; passing a virtual gallery position past the list size throws from
		// ArrayList.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// An empty or null list would make the modulo below divide by zero, so count is clamped to
		// 1.
		if (this.count <= 0) {
			this.count = 1;
		}

		// endless gallery: map the virtual position onto the real items
		position = position % this.count;

		ImageView image = null;
		// With no data, imgArr has length zero and a blank ImageView with no size or image is
		// returned.
		if (this.imgArr.length <= 0) {
			image = new ImageView(this.context);

		} else {
			// The cache is indexed by the reduced position, e.g. count 3 and position 7 give 7 % 3
			// = 1, so slot 1 is reused.
			image = imgArr[position];
			if (image == null) {
				image = new ImageView(this.context);
				// Layout params must exist before getLayoutParams() can be resized. The next two
				// lines replace MATCH_PARENT.
				image.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				image.getLayoutParams().width = width;
				image.getLayoutParams().height = height;
				image.setScaleType(ImageView.ScaleType.FIT_XY);

			}

			String url = dataList.get(position).get("url");
			// Called on every getView, so a cached view is re-requested each time it wraps into
			// view.
			imageLoader.DisplayImage(url, image, R.drawable.temp_placeholder);

		}
		return image;
	}
}
