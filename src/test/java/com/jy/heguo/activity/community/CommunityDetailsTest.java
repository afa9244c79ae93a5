/*
 * Checks one community's screens under Robolectric. The helpers take the next started intent,
 * build the details screen, and reach header views through the list, since the header is a
 * ListView header. Tests cover where the header and bottom buttons lead, the join form's round
 * trip by result code, setting the header image from the album or the camera, refusals when
 * storage is missing or the file is a gif, and the starting tiles of the post and activity
 * screens.
 */
package com.jy.heguo.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Activity.CommunityApplyJoinInActivity;
import com.jy.heguo.activity.community.Activity.CommunityDetailsActivity;
import com.jy.heguo.activity.community.Activity.CommunityDynamicActivity;
import com.jy.heguo.activity.community.Activity.CommunityManageActivity;
import com.jy.heguo.activity.community.Activity.CommunityMemberListActivity;
import com.jy.heguo.activity.community.Activity.CommunityPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** One community's page: its header, list, the screens it opens, joining, and the community image. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailsTest {

    /**
     * Robolectric returns null when nothing was started, and pickFromAlbum relies on that when
     * storage is missing.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    private static CommunityDetailsActivity details() {
        return Robolectric.buildActivity(CommunityDetailsActivity.class).setup().get();
    }

    /** The header's views are in the list, not in the activity's own layout. */
    private static View header(CommunityDetailsActivity details, int id) {
        // findViewById on the ListView searches its children, the header view included.
        return ((ListView) details.findViewById(R.id.details_list_content)).findViewById(id);
    }

    @Test
    public void theHeaderAndListOpenTheirScreens() {
        CommunityDetailsActivity details = details();
        ListView list = details.findViewById(R.id.details_list_content);
        // One header plus three items gives a count of 4. Position 2 is therefore the second item,
        // because position 0 is the header.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1 + 3, list.getCount());
        assertEquals("社团活动二", list.getItemAtPosition(2));

        header(details, R.id.hearder_details_share).performClick();
        // Sharing opens the system chooser rather than a screen of the app.
        assertEquals(Intent.ACTION_CHOOSER, next(details).getAction());
        header(details, R.id.tv_activity).performClick();
        // The activity tab only shows a toast.
        assertEquals("活动", ShadowToast.getTextOfLatestToast());
        header(details, R.id.tv_member).performClick();
        assertEquals(CommunityMemberListActivity.class.getName(), started(details));
        details.findViewById(R.id.details_post).performClick();
        assertEquals(CommunityPostActivity.class.getName(), started(details));
        details.findViewById(R.id.details_activity).performClick();
        assertEquals(CommunityDynamicActivity.class.getName(), started(details));
        details.findViewById(R.id.details_manage).performClick();
        assertEquals(CommunityManageActivity.class.getName(), started(details));
    }

    @Test
    public void theJoinFormReturnsTheNameAndSwapsTheBar() {
        CommunityDetailsActivity details = details();
        details.findViewById(R.id.tv_apply_join).performClick();
        Intent toForm = next(details);
        assertEquals(CommunityApplyJoinInActivity.class.getName(), toForm.getComponent().getClassName());

        CommunityApplyJoinInActivity form = Robolectric.buildActivity(CommunityApplyJoinInActivity.class, toForm)
                .setup().get();
        ((EditText) form.findViewById(R.id.edit_member_name)).setText(" 李四 ");
        // The name carries spaces on both sides, and the radio picks a gender before submitting.
        form.findViewById(R.id.man_radio).performClick();
        form.findViewById(R.id.btn_submit_apply).performClick();
        assertTrue(form.isFinishing());
        // The form returns code 200, not RESULT_OK, and the details screen reacts to 200.
        assertEquals(200, shadowOf(form).getResultCode());

        // The form's result is handed back as if it had returned. The toast shows the trimmed name
        // with a fixed suffix, and the join bar swaps for the other bar.
        shadowOf(details).receiveResult(toForm, 200, shadowOf(form).getResultIntent());
        assertEquals("李四返回的", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details.findViewById(R.id.linear_default).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_change).getVisibility());
    }

    @Test
    public void leavingTheJoinFormByBackKeepsTheBar() {
        CommunityDetailsActivity details = details();
        details.findViewById(R.id.tv_apply_join).performClick();
        Intent toForm = next(details);
        CommunityApplyJoinInActivity form = Robolectric.buildActivity(CommunityApplyJoinInActivity.class, toForm)
                .setup().get();
        form.findViewById(R.id.ib_back).performClick();
        assertTrue(form.isFinishing());
        // A cancelled result with null data leaves the join bar as it was.
        shadowOf(details).receiveResult(toForm, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_default).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.linear_change).getVisibility());
    }

    /**
     * Tapping the header image opens a popup; its album button starts the picker. The intent is
     * returned, or null when none was started.
     */
    private static Intent pickFromAlbum(CommunityDetailsActivity details) {
        header(details, R.id.hearder_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_album).performClick();
        return next(details);
    }

    @Test
    public void anAlbumPictureBecomesTheCommunityImage() throws Exception {
        // Storage is set to mounted so the picker is allowed to start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = File.createTempFile("community", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The widths 40, 60 and 50 tell the three pictures apart once they are decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CommunityDetailsActivity details = details();
        Intent album = pickFromAlbum(details);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());

        // A file Uri comes back as the result, and the header's background becomes the decoded
        // bitmap, 40 pixels wide.
        shadowOf(details).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        BitmapDrawable image = (BitmapDrawable) header(details, R.id.hearder_image).getBackground();
        assertEquals(40, image.getBitmap().getWidth());

        File camera = File.createTempFile("community", ".JPG"); // as many cameras name them
        try (FileOutputStream out = new FileOutputStream(camera)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(details).receiveResult(pickFromAlbum(details), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(camera)));
        image = (BitmapDrawable) header(details, R.id.hearder_image).getBackground();
        // The upper-case extension is accepted as well.
        assertEquals(60, image.getBitmap().getWidth());
    }

    @Test
    public void aCameraPictureBecomesTheCommunityImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityDetailsActivity details = details();
        header(details, R.id.hearder_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_camera).performClick();
        Intent camera = next(details);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera intent names its output Uri. The test writes a JPEG at that path, as a camera
        // would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the image is read from the output path the activity
        // chose.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        BitmapDrawable image = (BitmapDrawable) header(details, R.id.hearder_image).getBackground();
        assertEquals(50, image.getBitmap().getWidth());
    }

    @Test
    public void withoutStorageOrWithAnotherFormatNoPictureIsTaken() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CommunityDetailsActivity details = details();
        // With storage unmounted, no picker is started and a toast reports that there is no SD
        // card.
        assertNull(pickFromAlbum(details));
        assertEquals("没有sd卡", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent album = pickFromAlbum(details);
        File gif = File.createTempFile("community", ".gif");
        // An empty .gif is refused by its extension with a toast that only jpg and png are
        // allowed.
        shadowOf(details).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals("只能上传jpg和png格式的图片", ShadowToast.getTextOfLatestToast());
        // The header keeps its earlier background.
        assertTrue(!(header(details, R.id.hearder_image).getBackground() instanceof BitmapDrawable));
    }

    @Test
    public void postAndActivityScreensStartWithOneAddImageTile() {
        CommunityPostActivity post = Robolectric.buildActivity(CommunityPostActivity.class).setup().get();
        GridView postImages = post.findViewById(R.id.gridView);
        // Idling the main looper lets posted work run before the grid is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, postImages.getCount());
        // The single tile is the add-image tile, and it has a drawable.
        assertTrue(((ImageView) postImages.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);

        CommunityDynamicActivity dynamic = Robolectric.buildActivity(CommunityDynamicActivity.class).setup().get();
        GridView labels = dynamic.findViewById(R.id.community_add_gridview);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping label 6 shows that label's name in a toast.
        labels.performItemClick(labels.getChildAt(6), 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("K歌", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((GridView) dynamic.findViewById(R.id.gridView)).getCount());
    }
}
