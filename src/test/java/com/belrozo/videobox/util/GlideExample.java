/*
 * Writes a red PNG into the activity's cache and starts two loads of it into separate views, then
 * turns the looper until both finish. It asserts nothing: the printed lines, with each drawable's
 * class, size and corner transparency, are its result.
 */
package com.belrozo.videobox.util;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrozo.videobox.util.zmurl.avatar.ZmAvatarStyle;
import com.belrozo.videobox.util.zmurl.avatar.ZmUrlInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaretia.io.quaretia.GalleryView;

/** The README's example: a PNG it makes, loaded as an image and as a round avatar. */
@RunWith(RobolectricTestRunner.class)
public class GlideExample {
    @Test
    public void loadImageAndRoundAvatar() throws Exception {
        // setup takes the activity through create, start and resume, so the views and Glide have a
        // live host.
        Activity activity = Robolectric.buildActivity(GalleryView.class).setup().get();
        File png = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored. The stream is closed before Glide
        // reads the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageView image = view(activity);
        ImageView avatar = view(activity);
        GlideImageUtil.loadImage(activity, image, png, null);
        // Scale 1 times size 32 gives a 32-pixel square avatar, by the sizing GlideImageUtilTest
        // asserts.
        GlideImageUtil.loadContactAvatar(activity, avatar, new ZmUrlInfo(png.getPath(),
                new ZmAvatarStyle(1f, 32, ZmAvatarStyle.SHAPE_CIRCLE, 0)), "me");
        // At most 300 rounds. Each advances the main looper 100 ms and sleeps 20 ms so Glide's
        // threads can post, and the loop stops once both views hold a BitmapDrawable.
        for (int i = 0; i < 300 && !(avatar.getDrawable() instanceof BitmapDrawable
                && image.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        print("loadImage", image.getDrawable());
        print("loadContactAvatar (circle)", avatar.getDrawable());
        // Glide's process-wide instance is dropped so its caches and threads do not outlive this
        // run.
        Glide.tearDown();
    }

    private static ImageView view(Activity activity) {
        ImageView view = new ImageView(activity);
        // Fixed 80x80 parameters give Glide a size to fit into without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        return view;
    }

    private static void print(String call, Drawable drawable) {
        String text = call + ": " + (drawable == null ? "nothing" : drawable.getClass().getSimpleName());
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            // Only the top-left and bottom-right pixels are checked; a circle mask leaves both at
            // alpha 0.
            text += " " + b.getWidth() + "x" + b.getHeight() + ", corners transparent: "
                    + (Color.alpha(b.getPixel(0, 0)) == 0 && Color.alpha(b.getPixel(b.getWidth() - 1, b.getHeight() - 1)) == 0);
        }
        System.out.println(text);
    }
}
