/*
 * Drives the two image screens through Robolectric against the replacement server. The first test
 * opens the web image screen with a title, a link and an image URL on that server, waits for the
 * image to load, and checks that a tap starts a view intent for the link. The second writes a red
 * photo to a temporary file, confirms the crop, and checks that the file was rewritten in place.
 */
package com.jy.heguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The two image screens: a remote image with its title, and the crop of a local photo. */
@RunWith(RobolectricTestRunner.class)
public class CommonImageActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    @Test
    public void theWebImageScreenShowsTheImageAndTitleAndOpensTheLinkOnTap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, CommonWebImageActivity.class)
                .putExtra("title", "新生季")
                .putExtra("url", "https://example.com/event")
                .putExtra("img", app.getString(R.string.server_url) + "files/seed-banner-blue.png");
        // setup runs create, start, postCreate, resume and visible, so the views are filled before
        // the checks.
        CommonWebImageActivity screen = Robolectric.buildActivity(CommonWebImageActivity.class, open).setup().get();
        assertEquals("新生季", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        final ImageView img = (ImageView) screen.findViewById(R.id.showImg);
        // The image loads on a background thread, so the test waits instead of checking right
        // away.
        TestSupport.waitUntil(() -> img.getDrawable() != null);
        img.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/event", view.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void theCropScreenSavesARoundedSquareOverTheGivenFile() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonImageActivity.class)
                .putExtra("imagePath", photo.getPath());
        final CommonImageActivity screen = Robolectric.buildActivity(CommonImageActivity.class, open).setup().get();
        // toConfirm is called directly with a null view, and the test then waits until the screen
        // finishes.
        screen.toConfirm(null);
        TestSupport.waitUntil(screen::isFinishing);

        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isSuccess", false));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // A 300 by 200 photo becomes a square as wide as its shorter side, so 200 by 200.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The corner pixel lies outside the rounded square and is fully transparent, while the
        // centre at (100, 100) keeps the source red.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
        assertEquals(Color.RED, saved.getPixel(100, 100));
    }
}
