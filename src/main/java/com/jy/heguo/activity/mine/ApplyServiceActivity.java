/*
 * Lets a user ask to exchange or return an ordered product, with a reason and up to three photos.
 * The product, order number and SKU come from the launching Intent, and the radio group sets
 * currentType. Tapping a photo slot records its name in currentView and opens PictureActionSheet.
 * Its camera, album and crop results come back through onActivityResult into
 * ResultImageSetListener. That listener compresses and rotates the picture, shows it in the chosen
 * slot, then fetches an upload token and uploads the file. The returned key is stored in imgKeys
 * under the slot name. Submit validates the form and posts every field with the stored keys, and
 * the screen closes once the server reports success.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.jy.heguo.common.views.PictureActionSheet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyServiceActivity extends BaseActivity implements View.OnClickListener {

  @ViewInject(R.id.rlytou_title)
  RelativeLayout rlytouTitle;

  // 申请类型
  protected int currentType;// 0换货，1退货

  // 订单号
  protected String orderNumber;
  @ViewInject(R.id.root)
  LinearLayout root;
  @ViewInject(R.id.photo1)
  ImageView photo1;
  @ViewInject(R.id.photo2)
  ImageView photo2;
  @ViewInject(R.id.photo3)
  ImageView photo3;
  @ViewInject(R.id.submit)
  Button submit;

  /**
   * One picker serves all three photo slots; it is created once in initView.
   */
  private PictureActionSheet popWindow;
  /**
   * Name of the slot last tapped ("photo1", "photo2" or "photo3"); it picks the ImageView for the
   * picture and the imgKeys entry for its upload key.
   */
  private String currentView;
  @ViewInject(R.id.reason)
  EditText reason;
  @ViewInject(R.id.radioGroup)
  RadioGroup radioGroup;

  // 申请类型
  @ViewInject(R.id.barter)
  RadioButton barter;
  @ViewInject(R.id.cancel)
  RadioButton returnGoods;

  // 商品id
  private String productId;
  protected String productSkuID;

  /**
   * Maps slot name to upload key; a slot has no entry until its upload completes with a response.
   */
  private HashMap<String, String> imgKeys = new HashMap<String, String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_refund);
    // Must follow setContentView so the annotated fields find their views, and must precede
    // initView, which uses them.
    ViewUtils.inject(this);
    initView();
  }

  private void initView() {
    productId = getIntent().getStringExtra("productId");
    orderNumber = getIntent().getStringExtra("orderNumber");
    productSkuID = getIntent().getStringExtra("productSkuID");
    submit.setOnClickListener(this);
    popWindow = new PictureActionSheet(activity, false, 100f, 100f);
    // The listener receives each picked and cropped image path.
    popWindow.setResultImageSetListener(new ResultImageSetListener());
    photo1.setOnClickListener(this);
    photo2.setOnClickListener(this);
    photo3.setOnClickListener(this);

    // 设置类型监听，换货-0，退货-1
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkId) {
        if (checkId == barter.getId()) {
          currentType = 0;
        } else if (checkId == returnGoods.getId()) {
          currentType = 1;
        }

      }
    });
  }

  @Override
  public void onClick(View v) {
    // Views are compared by identity to tell which slot or button was tapped.
    if (v == photo1) {
      currentView = "photo1";
      popWindow.show(ApplyServiceActivity.this, root);
    } else if (v == photo2) {
      currentView = "photo2";
      popWindow.show(ApplyServiceActivity.this, root);
    } else if (v == photo3) {
      currentView = "photo3";
      popWindow.show(ApplyServiceActivity.this, root);
    } else if (v == submit) {
      loadData();
    }

  }

  private void loadData() {
    // When validation fails, only a toast is shown and no request is sent.
    if (checkParams()) {
      showProgress();
      new Thread(new Runnable() {

        @Override
        public void run() {
          try {
            // 参数：订单号orderNumber、productSkuID、userID用户、image1,image2,image3照片、content原因
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Concatenating with "" turns the member id into a string.
            hashMap.put("userID", UserManager.getMemberId(activity) + "");
            hashMap.put("productID", productId);
            hashMap.put("orderNumber", orderNumber);
            hashMap.put("productSkuID", productSkuID);
            hashMap.put("type", currentType + "");
            hashMap.put("content", reason.getText());
            if (imgKeys != null) {
              // A slot with no upload key is sent as an empty string; for example, if only photo2
              // was uploaded, image1 and image3 go as "" and image2 carries its key.
              hashMap.put("image1", TextUtils.isEmpty(imgKeys.get("photo1")) ? "" : imgKeys.get("photo1"));
              hashMap.put("image2", TextUtils.isEmpty(imgKeys.get("photo2")) ? "" : imgKeys.get("photo2"));
              hashMap.put("image3", TextUtils.isEmpty(imgKeys.get("photo3")) ? "" : imgKeys.get("photo3"));
            } else {
              hashMap.put("image1", "");
              hashMap.put("image2", "");
              hashMap.put("image3", "");
            }
            HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addReturnOrder), hashMap, ApplyServiceActivity.this);
            if (isSuccessResponseCommon(resultMap)) {
              JSONObject root = (JSONObject) resultMap.get("json");
              String data = root.optString("data");
              // The response data is passed to handler, which only uses message code 1 to close
              // the screen.
              handler.obtainMessage(1, data).sendToTarget();
            }
          } catch (Exception e) {
            // Any exception is reported through the base class handler with code 201.
            baseHandler.sendEmptyMessage(201);
          }
        }
      }).start();
    }
  }

  private boolean checkParams() {
    boolean flag = false;
    // Checks run in order (type, then reason, then product id), so only the first problem found is
    // shown. An unchecked group would otherwise leave currentType at its default 0.
    if (!barter.isChecked() && !returnGoods.isChecked()) {
      ToastUtils.showNormalToast(this, "请选择申请类型", true);
    } else if (TextUtils.isEmpty(reason.getText())) {
      ToastUtils.showNormalToast(this, "原因不能为空", true);
    } else if (TextUtils.isEmpty(productId)) {
      ToastUtils.showNormalToast(this, "订单获取异常", true);
    } else {
      flag = true;
    }
    return flag;
  }

  /**
   * Handles only code 1; any other code just hides the progress.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      hideProgress();
      switch (msg.what) {
        case 1:
          ApplyServiceActivity.this.finish();
          break;
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3001) { // 拍照返回结果
      popWindow.onActivityResultWithCamera();
    } else if (requestCode == 3002) {
      // 直接选择图片返回结果
      if (data != null) {
        popWindow.onActivityResultWithAlbuma(data);
      }
    } else if (requestCode == 3003) { // 图片剪切返回结果
      if (data != null)
        popWindow.onActivityResultWithCropper(data);
    }
  }

  /**
   * Gets the processed picture from the sheet; setImage is empty, so all the work happens in
   * toImageCropper.
   */
  private class ResultImageSetListener implements PictureActionSheet.IResultImageSetListener {

    /**
     * Kept so uploadHandler can upload the same file once the token arrives.
     */
    private String imagePath;

    @Override
    public void setImage(Bitmap bitmap) {

    }

    @Override
    public void toImageCropper(String imagePath) {
      this.imagePath = imagePath;

      // The orientation is read from the original file before compression. The bitmap is rotated
      // by that degree and saved over the same path, so the displayed and uploaded file is the
      // rotated, compressed one.
      int degree = getBitmapDegree(imagePath);
      ImageUtils imgUtils = new ImageUtils();
      Bitmap bitmap = imgUtils.compressPhoto(imagePath, 2);
      // If compression yields no bitmap, nothing is shown and no upload starts.
      if (bitmap != null) {
        bitmap = rotateBitmapByDegree(bitmap, degree);
        imgUtils.saveBitmap(bitmap, imagePath);
        if ("photo1".equals(currentView)) {
          photo1.setImageBitmap(bitmap);
        } else if ("photo2".equals(currentView)) {
          photo2.setImageBitmap(bitmap);
        } else if ("photo3".equals(currentView)) {
          photo3.setImageBitmap(bitmap);
        }
        // Each picked picture starts its own token request and upload right away.
        toLoadToken();
      }
    }

    private void toLoadToken() {
      showProgress();
      new Thread() {

        @Override
        public void run() {
          try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Bucket", "homeadmin");
            // The token is requested for the "homeadmin" bucket with HttpUtils.post rather than
            // postCommon, and the JSON is passed on without a success check.
            HashMap<String, Object> resultMap = HttpUtils.post("Qiniu/PostUptoken", params, activity);
            JSONObject rootJson = (JSONObject) resultMap.get("json");
            // The token response is handed to uploadHandler on the UI thread, which starts the Qiniu
            // upload.
            uploadHandler.obtainMessage(HANDLER_UPLOAD_IMG, rootJson).sendToTarget();
          } catch (Exception e) {
            baseHandler.sendEmptyMessage(201);
          }
        }

      }.start();
    }

    private final static int HANDLER_UPLOAD_IMG = 100;

    /**
     * Bound to the looper of the thread that creates the listener (initView's thread), so the
     * upload is started from there.
     */
    private Handler uploadHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case HANDLER_UPLOAD_IMG:
            JSONObject rootJson = (JSONObject) msg.obj;
            // If "Uptoken" is missing, an empty token is used.
            String uptoken = JSONObjectUtils.optString(rootJson, "Uptoken", "");// 获取七牛签名

            HttpUtils.sendUploadPost(imagePath, uptoken, new UpCompletionHandler() {
              @Override
              public void complete(String key, ResponseInfo info, JSONObject response) {
                // The progress is hidden when the upload finishes, whether or not it succeeded.
                hideProgress();
                // 上传失败时没有返回内容
                if (response != null) {
                  // The key is filed under currentView as it stands when the upload completes.
                  imgKeys.put(currentView, response.optString("key"));
                }
              }
            });
            break;
        }
      }

    };

  }
}
