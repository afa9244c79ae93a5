/*
 * Community detail screen: a list whose header holds a web page, the community image, a share
 * entry and activity and member entries. Buttons outside the list lead to posts, management and
 * applying to join. onClick routes each view id to a new screen, a toast, the share call or an
 * image picker. Joining is started for a result; result code 200 with a name swaps the default bar
 * for the changed one. Camera and album results go back to the current DigitalWindow, so a
 * header-image tap has to come before them.
 */
package com.jy.heguo.activity.community.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Adapter.AdapterCommunityDatails;
import com.jy.heguo.activity.community.view.DigitalWindow;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CommunityDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	WebView webView;
	LinearLayout hearder_image;
	LinearLayout hearder_details_share;
	AdapterCommunityDatails adapter;
	ListView detailslistcontent;
	ImageView details_post;
	ImageView details_activity;
	private TextView tv_activity;
	private TextView tv_member;
	private DigitalWindow popWindow;
	@ViewInject(R.id.linear_change)
	private LinearLayout linear_change;
	@ViewInject(R.id.linear_default)
	private LinearLayout linear_default;
	private TextView tv_apply_join;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_details);
		// Injects linear_change and linear_default, which onActivityResult toggles. It must run
		// after setContentView.
		ViewUtils.inject(this);
		detailslistcontent = (ListView) findViewById(R.id.details_list_content);
		details_post = (ImageView) findViewById(R.id.details_post);
		details_activity = (ImageView) findViewById(R.id.details_activity);
		tv_apply_join = (TextView) findViewById(R.id.tv_apply_join);
		tv_apply_join.setOnClickListener(this);
		details_post.setOnClickListener(this);
		details_activity.setOnClickListener(this);
		findViewById(R.id.details_manage).setOnClickListener(this);
		// Inflated without a parent because addHeaderView attaches it to the list. Its child views
		// must be looked up on this view, not on the activity.
		View view = (LayoutInflater.from(this)).inflate(R.layout.hearder_details, null);
		hearder_image = (LinearLayout) view.findViewById(R.id.hearder_image);
		hearder_details_share = (LinearLayout) view.findViewById(R.id.hearder_details_share);
		hearder_image.setOnClickListener(this);
		hearder_details_share.setOnClickListener(this);
		tv_activity = (TextView) view.findViewById(R.id.tv_activity);
		tv_member = (TextView) view.findViewById(R.id.tv_member);
		tv_activity.setOnClickListener(this);
		tv_member.setOnClickListener(this);
		webView = (WebView) view.findViewById(R.id.details_community_web);
		// The header is added before setAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		detailslistcontent.addHeaderView(view);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.loadUrl("http://www.baidu.com/");
		//设置不用系统浏览器打开,直接显示在当前Webview
		webView.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url)   { 
		        view.loadUrl(url);  
		        return true;  
		    }  
		}); 
		adapter = new AdapterCommunityDatails(this);
		detailslistcontent.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_post://动态
			Intent intent = new Intent(CommunityDetailsActivity.this, CommunityPostActivity.class);
			startActivity(intent);
			break;
		// Java matches the later cases wherever default sits, so default catches only ids not
		// listed, such as details_activity.
		default://活动
			Intent intent1 = new Intent(CommunityDetailsActivity.this, CommunityDynamicActivity.class);
			startActivity(intent1);
			break;
		case R.id.details_manage:
			startActivity(new Intent(CommunityDetailsActivity.this, CommunityManageActivity.class));
			break;
		case R.id.hearder_image:
			// A new window replaces the previous one on each tap, and the listener below belongs
			// to that new window.
			popWindow = new DigitalWindow(activity, false, 100.0F, 100.0F);
			popWindow.setResultImageSetListener(new DigitalWindow.IResultImageSetListener() {
				@Override
				public void setImage(Bitmap bitmap) {
				}

				@Override
				public void toImageCropper(String filePath) {
					// The chosen picture becomes the community image.
					hearder_image.setBackgroundDrawable(new BitmapDrawable(getResources(), new ImageUtils().compressPhoto(filePath)));
				}
			});
			popWindow.show(activity, v);
			break;
		case R.id.hearder_details_share:
			showUMShare();
			break;
		case R.id.tv_activity:
			Toast.makeText(CommunityDetailsActivity.this, "活动", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_member://成员
			Intent intent2 = new Intent(CommunityDetailsActivity.this, CommunityMemberListActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_apply_join:
			Intent intent3 = new Intent(CommunityDetailsActivity.this,CommunityApplyJoinInActivity.class);
			// onActivityResult matches request code 100 to read the returned name.
			startActivityForResult(intent3, 100);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera (3001) and album (3002) results go back to the DigitalWindow that asked for them.
		if (requestCode == 3001 && resultCode == RESULT_OK) {
			popWindow.onActivityResultWithCamera();
		} else if (requestCode == 3002) {
			popWindow.onActivityResultWithAlbuma(data);
		}
		// Both codes must match: 100 from the join request and 200 from the join screen's submit.
		// A cancelled join leaves the layout as it is.
		if (requestCode == 100 && resultCode == 200) {
			String memberName = data.getStringExtra("success");
			Toast.makeText(CommunityDetailsActivity.this, memberName+"返回的", Toast.LENGTH_SHORT).show();
			// An empty name still counts as joined, since only null is checked.
			if (memberName!=null) {
				linear_default.setVisibility(View.GONE);
				linear_change.setVisibility(View.VISIBLE);
			}
		}
	}
	

}
