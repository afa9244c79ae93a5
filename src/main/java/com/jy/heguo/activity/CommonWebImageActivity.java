/*
 * Shows a titled image whose tap opens a link. The title, link and image address come from the
 * "title", "url" and "img" intent extras. The image is loaded through the Universal Image Loader
 * singleton, not through the imageLoader field. Tapping hands the url to whatever app handles
 * ACTION_VIEW for it.
 */
package com.jy.heguo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.lidroid.xutils.util.LogUtils;

public class CommonWebImageActivity extends BaseActivity {
    private ImageLoader imageLoader;
    private String img;
    private ImageView showImg;
    private String title;
    private TextView titleTxt;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_url_img_activity);
        this.imageLoader = ImageLoader.getInstance(this);
        Intent it = getIntent();
        this.title = it.getStringExtra("title");
        this.url = it.getStringExtra("url");
        this.img = it.getStringExtra("img");
        initViews();
    }

    private void initViews() {
        this.titleTxt = (TextView) findViewById(R.id.txt_title);
        this.titleTxt.setText(this.title);
        this.showImg = (ImageView) findViewById(R.id.showImg);
        // Loading is asynchronous, so the view stays empty until the image at img arrives.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.img, this.showImg);
        this.showImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty url, the tap does nothing.
                if (!TextUtils.isEmpty(CommonWebImageActivity.this.url)) {
                    try {
                        Uri uri = Uri.parse(CommonWebImageActivity.this.url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        CommonWebImageActivity.this.startActivity(it);
                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                    }
                }
            }
        });
    }

    public void toShowMenu(View v) {
    }
}
