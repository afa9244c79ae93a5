/*
 * Shows a form for posting a community activity: a category grid with one selectable cell and a
 * second grid of picture cells. addImages resets the picture list, seeds it with one placeholder
 * bitmap, then binds it through a generic adapter. That adapter draws each bitmap into the cell
 * layout.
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
import com.jy.heguo.activity.community.Adapter.AdapterCommunityAdd;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyGridView;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;

/**
 * @ClassName: CommunityDynamicActivity  
 * @Description: 社团活动
 */
public class CommunityDynamicActivity extends BaseActivity{
	
	GridView gridView ;
	MyGridView gridView1;
	String[] text = new String[]{"聚会","讲座","旅游","篮球","读书","义工","K歌","其他"};
	AdapterCommunityAdd adapter;
	private LIBBaseAdapter<Bitmap> addImgadapter;
	private ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_dynamic);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView1 = (MyGridView) findViewById(R.id.community_add_gridview);
		adapter = new AdapterCommunityAdd(this, text);
		gridView1.setAdapter(adapter);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter.setSelection(position);
					adapter.notifyDataSetChanged();
				}
		});
		addImages();
	}

	 /**
	  * 动态添加内容
	  * @Title: addBitmap 
	  * @Description: 添加“添加图片”占位图，最多9张
	  */
	private void addBitmap() {
		// Caps the list at nine entries; at nine or more the call adds nothing.
		if (imgs.size() < 9) {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.add_image);
			imgs.add(bitmap);
		}
	}
	 /**
	  * 多图
	  * @Title: addImages 
	  */
	private void addImages() {
		// Clearing first means a repeat call starts again from a single placeholder instead of
		// adding to earlier pictures.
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
				// convert reads from imgs by position rather than from its data argument. It
				// relies on the adapter being built from this same list.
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
