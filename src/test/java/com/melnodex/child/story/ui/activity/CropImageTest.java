/*
 * Writes a 400×300 red PNG into the cache, opens the crop screen on it asking for a 200×100 image
 * saved to a path, then checks the drawn crop view and the saved result. It draws the view into a
 * bitmap and reads pixels at the centre and the corner. After OK, it decodes the file named by the
 * result intent.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop screen, opened by an explicit intent with an image's URI, as a caller of it would. Real pixels need
 * native graphics, a sandbox of its own: it needs no content server (AppRig's would take the port twice).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    @Test
    public void cropBoxOverTheImageAndSaveReturnsTheCroppedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the source pixels are exactly red.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File saved = new File(app.getCacheDir(), "crop.jpg");
        // The requested output size is 200 by 100, and save_path names the file.
        Intent open = new Intent(app, CropImageActivity.class).setData(Uri.fromFile(photo))
                .putExtra(CropImageActivity.KEY_OUTX, 200).putExtra(CropImageActivity.KEY_OUTY, 100)
                .putExtra("save_path", saved.getPath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, open).setup().get();
        // Lets the view lay out and load the image before it is drawn.
        AppRig.waitMain(100);

        View box = crop.findViewById(R.id.cropimg_imageview);
        Bitmap shown = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the view at its own size into a bitmap, so its pixels can be read.
        box.draw(new Canvas(shown));
        // The crop box lies over the centre, where the photo shows through undimmed.
        assertEquals(Color.RED, shown.getPixel(box.getWidth() / 2, box.getHeight() / 2));
        assertEquals(0x99000000, shown.getPixel(0, 0)); // the dimmed mask around the box

        crop.findViewById(R.id.cropimg_okbtn).performClick();
        // Saving finishes the screen, which may happen after a delay on the main looper.
        AppRig.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result intent's data is the saved file's URI, decoded here as a bitmap.
        Bitmap result = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
        assertEquals(200, result.getWidth());
        // The output is scaled to the requested 200 by 100.
        assertEquals(100, result.getHeight());
        int px = result.getPixel(100, 50);
        // Reads the centre pixel, (100, 50). JPEG is lossy, so near-red passes instead of an exact
        // value.
        assertTrue("the photo's red", Color.red(px) > 240 && Color.green(px) < 16 && Color.blue(px) < 16);
    }
}
