/*
 * Lets the user crop the image at the "imagePath" extra and writes the result back over that same
 * file. The image is compressed and shown in the crop view. On confirm, a background thread crops
 * it, rounds the corners, saves it as PNG, then posts "YES" or "NO" to the handler. The handler
 * runs on the main thread, hides the progress indicator, returns the outcome and finishes.
 */
package com.jy.heguo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.image.ImageHelper;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.jy.heguo.common.views.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

public class CommonImageActivity extends BaseActivity {
    private static final int HANDLER_CROPPER_SUCCESS = 200;
    private CropImageView cropImageView;
    private String imagePath;
    /**
     * Created during construction on the main thread, so messages sent from the crop thread are
     * handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CommonImageActivity.this.hideProgress();
            switch (msg.what) {
                case HANDLER_CROPPER_SUCCESS:
                    Intent it = new Intent();
                    // The result code is RESULT_OK even when saving failed, so callers must read
                    // the boolean isSuccess extra to tell the cases apart.
                    it.putExtra("isSuccess", "YES".equals(msg.obj));
                    CommonImageActivity.this.setResult(RESULT_OK, it);
                    CommonImageActivity.this.finish();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_activity);
        this.imagePath = getIntent().getStringExtra("imagePath");
        ImageUtils imgUtils = new ImageUtils();
        Bitmap bitmap = imgUtils.compressPhoto(this.imagePath);
        this.cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        this.cropImageView.setImageBitmap(bitmap);
    }

    public void toConfirm(View v) {
        toCropper();
    }

    private void toCropper() {
        showProgress();
        new Thread() {
            @Override
            public void run() {
                String result = "YES";
                Bitmap cropped = CommonImageActivity.this.cropImageView.getCroppedImage();
                // The radius is half the crop height, so a 200x200 crop with radius 100 becomes a
                // circle.
                Bitmap bp = ImageHelper.getRoundedCornerBitmap(cropped, cropped.getHeight() / 2);
                try {
                    File file = new File(CommonImageActivity.this.imagePath);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value of 90 has no effect on the output.
                        bp.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    result = "NO";
                }
                CommonImageActivity.this.handler.obtainMessage(HANDLER_CROPPER_SUCCESS, result).sendToTarget();
            }
        }.start();
    }
}
