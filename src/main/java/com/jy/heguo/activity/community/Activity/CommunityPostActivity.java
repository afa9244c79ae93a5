/*
 * Shows a grid of bitmaps for composing a post. onCreate finds the grid and calls addImages, which
 * empties imgs, appends the add-image picture through addBitmap, and attaches an adapter built
 * over that same list, so the grid starts with one cell. Cell taps are received but do nothing.
 */
package com.jy.heguo.activity.community.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;

public class CommunityPostActivity extends BaseActivity {

	// GridView
	private LIBBaseAdapter<Bitmap> addImgadapter;

	GridView gridView;
	private ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_post);

		gridView = (GridView) findViewById(R.id.gridView);
		addImages();

	}

	/**
	 * 发布的内容添加添加照片的图片
	 */
	private void addBitmap() {
		// Caps the grid at nine cells: with 0 to 8 entries the add picture is appended, and at 9
		// nothing is added.
		if (imgs.size() < 9) {
			// 添加照片按钮
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.add_image);
			imgs.add(bitmap);
		}
	}

	private void addImages() {
		imgs.clear();
		addBitmap();
		addImgadapter = new LIBBaseAdapter<Bitmap>(imgs) {
			@Override
			public int getLayoutId(Bitmap data, int itemViewType, int position) {
				// Every cell uses the same layout, whatever its data or type.
				return R.layout.cell_img;
			}

			@Override
			public void convert(ViewHolder holder, Bitmap data,
					int itemViewType, int position) {
				ImageView img = holder.getView(R.id.img);
				// Reads imgs by position rather than using the data argument; a null entry leaves
				// the ImageView unchanged.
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
			}
		});
	}
}
