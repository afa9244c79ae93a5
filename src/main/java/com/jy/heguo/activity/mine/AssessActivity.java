/*
 * Lets a logged-in user rate and review a product from an order, using four star bars, a text
 * field and up to three photos. The product id, order number and product image URL come from the
 * launching Intent. A photo is picked through PictureActionSheet, then compressed, rotated and
 * saved back over its file, and shown in the grid. It is then uploaded with a token fetched from
 * the server, and the returned key is kept in imgKeys by grid position. toSave posts the ratings,
 * text and image keys on a worker thread, and handler shows a toast and closes the screen on
 * success.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.jy.heguo.common.views.PictureActionSheet;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AssessActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.goodsImg)
    ImageView goodsImg;
    @ViewInject(R.id.stars_desc)
    RatingBar starsDesc;
    @ViewInject(R.id.stars_dispatch)
    RatingBar starsDispatch;
    @ViewInject(R.id.stars_logis)
    RatingBar starsLogis;
    @ViewInject(R.id.stars_serv)
    RatingBar starsServ;
    @ViewInject(R.id.img_grid)
    GridView imgGrid;
    @ViewInject(R.id.assess_content)
    EditText assessContent;
    @ViewInject(R.id.best_assess)
    RadioButton bestAssess;
    @ViewInject(R.id.middle_assess)
    RadioButton middleAssess;
    @ViewInject(R.id.worse_assess)
    RadioButton worseAssess;

    /**
     * Backing list of the photo grid, shared with the adapter: the chosen photos, followed by at
     * most one "add image" placeholder, never more than three cells in all.
     */
    private ArrayList<Bitmap> imgs = new ArrayList<>();
    /**
     * URL of the product image from the Intent, shown only in goodsImg.
     */
    private String img;
    private PictureActionSheet popWindow;
    /**
     * Grid position last tapped; it decides which cell the next picked photo replaces and under
     * which index its upload key is stored.
     */
    private int currentClick;
    private LIBBaseAdapter<Bitmap> adapter;

    private String productId;
    private String orderNumber;
    /**
     * Runs on the main thread; what 1 comes from toSave's worker after a successful post, and any
     * other code only hides the progress view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case 1:
                    ToastUtils.showNormalToast(activity, "评论成功", true);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        productId = getIntent().getStringExtra("productId");
        orderNumber = getIntent().getStringExtra("orderNumber");
        img = getIntent().getStringExtra("img");
        popWindow = new PictureActionSheet(activity, false, 100, 100);//剪切图片大小
        popWindow.setResultImageSetListener(new ResultImageSetListener());
        ImageLoaderUtils.DisplayImageDefault80(img,
                goodsImg);
        addImages();
        bestAssess.setOnClickListener(this);
        middleAssess.setOnClickListener(this);
        worseAssess.setOnClickListener(this);
    }

    /**
     * Only a logged-in user posts; otherwise LoginActivity is opened and nothing is sent. After
     * checkParams passes, the request runs on a worker thread, and an exception goes to
     * baseHandler as 201.
     */
    public void toSave(View view) {
        if (UserManager.isNotLogined(activity)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else if (checkParams()) {
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("userID", UserManager.getMemberId(activity) + "");
                        hashMap.put("productID", productId);
                        hashMap.put("orderNumber", orderNumber);
                        // Ratings are sent as float strings, e.g. a rating of 4 becomes "4.0".
                        hashMap.put("productEstimate", starsDesc.getRating() + "");
                        hashMap.put("sellerEstimate", starsServ.getRating() + "");
                        hashMap.put("logisticsEestimate", starsLogis.getRating() + "");
                        hashMap.put("deliveryEstimate", starsDispatch.getRating() + "");
                        hashMap.put("estimateContent", assessContent.getText());
                        // All three image fields are always sent, and slots without a key are sent
                        // as empty strings; e.g. two stored keys give image1 = key 0, image2 = key
                        // 1, image3 = "".
                        if (imgKeys != null && imgKeys.size() == 3) {
                            hashMap.put("image1", imgKeys.get(0));
                            hashMap.put("image2", imgKeys.get(1));
                            hashMap.put("image3", imgKeys.get(2));
                        } else if (imgKeys != null && imgKeys.size() == 2) {
                            hashMap.put("image1", imgKeys.get(0));
                            hashMap.put("image2", imgKeys.get(1));
                            hashMap.put("image3", "");
                        } else if (imgKeys != null && imgKeys.size() == 1) {
                            hashMap.put("image1", imgKeys.get(0));
                            hashMap.put("image2", "");
                            hashMap.put("image3", "");
                        } else {
                            hashMap.put("image1", "");
                            hashMap.put("image2", "");
                            hashMap.put("image3", "");
                        }
                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addEstimate),
                                hashMap, activity);
                        if (isSuccessResponseCommon(resultMap)) {
                            handler.obtainMessage(1, "").sendToTarget();
                        }
                    } catch (Exception e) {
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    /**
     * The stars check fails only when all four bars are zero, so one rated bar is enough; e.g.
     * starsServ = 2 with the others at 0 passes on to the text check, which rejects empty text.
     */
    private boolean checkParams() {
        boolean b = false;
        if (starsDesc.getRating() == 0.0f && starsDispatch.getRating() == 0.0f && starsLogis.getRating() == 0.0f && starsServ.getRating() == 0.0f) {
            ToastUtils.showNormalToast(activity, "您还没有评星哦", true);
        } else if (TextUtils.isEmpty(assessContent.getText())) {
            ToastUtils.showNormalToast(activity, "评价内容不能为空", true);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Resets the grid to a single placeholder and binds an adapter over the same imgs list, so
     * later set/add calls show after notifyDataSetChanged.
     */
    private void addImages() {
        imgs.clear();
        addBitmap();
        adapter = new LIBBaseAdapter<Bitmap>(imgs) {
            @Override
            public int getLayoutId(Bitmap item, int itemViewType, int position) {
                return R.layout.cell_img;
            }

            @Override
            public void convert(ViewHolder holder, Bitmap item, int itemViewType, final int position) {
                ImageView img = holder.getView(R.id.img);
                // Null cells keep whatever image the recycled view already had.
                if (imgs.get(position) != null) {
                    img.setImageBitmap(imgs.get(position));
                }
            }
        };
        imgGrid.setAdapter(adapter);
        // Tapping any cell, placeholder or photo, records its position and opens the picture sheet
        // anchored at that cell.
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentClick = position;
                popWindow.show(activity, view);
            }
        });
    }

    // Appends the "add image" placeholder while fewer than three slots exist
    private void addBitmap() {
        if (imgs.size() < 3) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.add_image);
            imgs.add(bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == bestAssess) {
            makeStars(5.0f);
        } else if (view == middleAssess) {
            makeStars(3.0f);
        } else if (view == worseAssess) {
            makeStars(1.0f);
        }
    }

    private void makeStars(float i) {
        starsDesc.setRating(i);
        starsDispatch.setRating(i);
        starsLogis.setRating(i);
        starsServ.setRating(i);
    }

    /**
     * Upload keys by grid position; toSave reads positions 0 to 2, choosing how many by the map's
     * size.
     */
    private HashMap<Integer, String> imgKeys = new HashMap<>();

    /**
     * Receives results from the picture sheet; only toImageCropper acts, and setImage does
     * nothing.
     */
    private class ResultImageSetListener implements PictureActionSheet.IResultImageSetListener {

        @Override
        public void setImage(Bitmap bitmap) {

        }

        @Override
        public void toImageCropper(String path) {
            // Kept for uploadHandler, which runs later once the token has arrived.
            imagePath = path;
            int degree = getBitmapDegree(path);
            ImageUtils imgUtils = new ImageUtils();
            // When compression returns null, the grid is left unchanged and no upload starts.
            Bitmap imgBm = imgUtils.compressPhoto(path, 2);
            if (imgBm != null) {
                // The degree read from the original file is applied after compression.
                Bitmap compressBm = rotateBitmapByDegree(imgBm, degree);
                // Saved over the same path, so the file that is uploaded is the compressed,
                // rotated one.
                imgUtils.saveBitmap(compressBm, path);
                imgs.set(currentClick, compressBm);
                // Adds a new placeholder after the last cell (the placeholder) is filled; a replaced
                // photo adds none. Because addBitmap stops at three cells, no more than three photos
                // can be attached.
                if (currentClick == imgs.size() - 1) {
                    addBitmap();
                }
                adapter.notifyDataSetChanged();
                // Each accepted photo starts its own token request and upload.
                toLoadToken();
            }
        }

        private String imagePath;
        private static final int HANDLER_UPLOAD_IMG = 100;

        /**
         * Created during initView on the main thread; reads "Uptoken" from the token reply,
         * defaulting to "" when absent, and uploads the file at imagePath with it.
         */
        Handler uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case HANDLER_UPLOAD_IMG:
                        String Uptoken = JSONObjectUtils.optString((JSONObject) msg.obj, "Uptoken", "");
                        HttpUtils.sendUploadPost(imagePath, Uptoken, new UpCompletionHandler() {
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Ends the progress view that toLoadToken showed, whether or not
                                // the upload succeeded.
                                hideProgress();
                                // The key is stored under the cell index that is current when the
                                // upload finishes. A failed upload has no response and stores none.
                                if (response != null) {
                                    imgKeys.put(currentClick, response.optString("key"));
                                }
                            }
                        });

                        break;
                }
            }
        };

        /**
         * Shows progress, asks the server for an upload token for the "homeadmin" bucket on a
         * worker thread, and hands the reply JSON to uploadHandler; an exception goes to
         * baseHandler as 201.
         */
        private void toLoadToken() {
            showProgress();
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("Bucket", "homeadmin");

                        HashMap<String, Object> resultMap = HttpUtils
                                .post("Qiniu/PostUptoken", params, activity);
                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        uploadHandler.obtainMessage(HANDLER_UPLOAD_IMG, rootJson)
                                .sendToTarget();

                    } catch (Exception e) {
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }.start();
        }
    }


    /**
     * Forwards three request codes to the picture sheet: 3001 to its camera handler without data,
     * and 3002 (album) and 3003 (cropper) only when data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    }
}
