/*
 * Checks GlideImageUtil under Robolectric. Each test gets a host activity and a 60x30 red PNG,
 * starts loads, and then turns the main looper until Glide's results land. Placeholder, error and
 * fallback art are recognised by a GradientDrawable's colour, and finished loads by a
 * BitmapDrawable's size. A small contacts provider serves the PNG as a contact photo, and a
 * CustomTarget subclass collects GIF results.
 */
package com.belrozo.videobox.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.util.zmurl.avatar.ZmAvatarStyle;
import com.belrozo.videobox.util.zmurl.avatar.ZmUrlInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaretia.io.quaretia.GalleryView;
import us.zoom.videomeetings.R;

@RunWith(RobolectricTestRunner.class)
public class GlideImageUtilTest {
    /**
     * The expected GradientDrawable colours of the default placeholder, the error art and the
     * avatar fallback, as colour() reads them.
     */
    private static final int PLACEHOLDER = 0xFFEEEEEE, ERROR = 0xFFFFEBEE, NO_AVATAR = 0xFFE3F2FD;
    private FragmentActivity activity;
    private File png;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GalleryView.class).setup().get();
        png = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @After
    public void tearDown() {
        // Glide's singleton outlives each test, so it is torn down to keep one test's cached loads
        // from reaching the next.
        Glide.tearDown();
    }

    @Test
    public void loadsLocalImageOverPlaceholder() throws Exception {
        ImageView image = view(), custom = view(), avatar = view();
        GlideImageUtil.loadImage(activity, image, png, null);
        GlideImageUtil.loadImageWithPlaceholder(activity, custom, png, R.drawable.rounded_corners_279a5e, null);
        GlideImageUtil.loadAvatarImage(activity, avatar, png, "me", null);
        // The placeholders are already set by the load calls themselves, before any looper turn.
        assertEquals(PLACEHOLDER, colour(image));
        assertEquals(0xFF279A5E, colour(custom));
        assertEquals(NO_AVATAR, colour(avatar));
        // A fresh request from getRequestManager has placeholder id 0, so the avatar's placeholder
        // belongs to its own request, not to the shared manager.
        assertEquals(0, GlideImageUtil.getRequestManager(activity).load(png).getPlaceholderId()); // not the avatar's
        pump(image, custom, avatar);
        for (ImageView v : new ImageView[] {image, custom, avatar}) {
            // Worked example: the scale is min(80/60, 80/30) = 4/3, so 60x30 becomes 80x40.
            assertEquals(80, bitmap(v).getWidth()); // fitCenter of 60x30 into 80x80
            assertEquals(40, bitmap(v).getHeight());
        }
    }

    @Test
    public void unreadableSourceGivesErrorArt() throws Exception {
        ImageView image = view(), avatar = view();
        File missing = new File(activity.getCacheDir(), "missing.png");
        // The load fails; the plain image then shows error art, while the avatar keeps its
        // fallback colour.
        GlideImageUtil.loadImage(activity, image, missing, null);
        GlideImageUtil.loadAvatarImage(activity, avatar, missing, "me", null);
        pump(image, avatar);
        assertEquals(ERROR, colour(image));
        assertEquals(NO_AVATAR, colour(avatar));
    }

    @Test
    public void contactAvatarTakesItsStyle() throws Exception {
        // Set before the provider is registered; query serves whatever this static holds at call
        // time.
        Contacts.photo = Files.readAllBytes(png.toPath());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ImageView round = view(), contact = view();
        // Worked example: scale 0.5 times size 64 gives a 32-pixel square with a circle mask.
        GlideImageUtil.loadContactAvatar(activity, round, new ZmUrlInfo(png.getPath(),
                new ZmAvatarStyle(0.5f, 64, ZmAvatarStyle.SHAPE_CIRCLE, 0)), "me");
        // With a null style and a contacts URI, the photo is read through the provider and fitted
        // plainly.
        GlideImageUtil.loadContactAvatar(activity, contact,
                new ZmUrlInfo("content://com.android.contacts/contacts/7", null), "7");
        assertEquals(NO_AVATAR, colour(round));
        pump(round, contact);
        Bitmap masked = bitmap(round);
        assertEquals(32, masked.getWidth()); // AvatarTransform: scale x size, square
        assertEquals(32, masked.getHeight());
        // Only the top-left pixel is checked; alpha 0 there shows that the circle was cut.
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(80, bitmap(contact).getWidth()); // no style: fitted as it is
        assertEquals(40, bitmap(contact).getHeight());
    }

    @Test
    public void loadsGifIntoTarget() throws Exception {
        File gif = gif();
        Got byUri = new Got(), byString = new Got();
        GlideImageUtil.loadGifFromUri(activity, byUri, Uri.fromFile(gif), null);
        GlideImageUtil.loadGifFromString(activity, byString, gif.getPath(), null);
        // Up to 500 idle rounds, ending once both targets hold a GifDrawable.
        for (int i = 0; i < 500 && (byUri.gif == null || byString.gif == null); i++) {
            idle();
        }
        for (Got got : new Got[] {byUri, byString}) {
            // The width comes from Got's 8x8 request, not from the file's own frame size.
            assertEquals(8, got.gif.getFirstFrame().getWidth()); // fitCenter to the target's 8x8
            assertEquals(1, got.gif.getFrameCount());
        }
    }

    @Test
    public void downloadFileReturnsSourceBytes() throws Exception {
        // A one-slot array lets the worker hand its result back to the test thread.
        final File[] file = new File[1];
        // downloadFile runs on its own thread so that this thread can keep turning the main looper
        // while the worker is alive.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    file[0] = GlideImageUtil.downloadFile(activity, png.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        for (int i = 0; i < 500 && thread.isAlive(); i++) {
            idle();
        }
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(file[0].toPath()));
    }

    @Test
    public void clearsImageAndTarget() throws Exception {
        ImageView image = view();
        Got target = new Got();
        GlideImageUtil.loadImage(activity, image, png, null);
        GlideImageUtil.loadGifFromString(activity, target, gif().getPath(), null);
        pump(image);
        for (int i = 0; i < 500 && target.gif == null; i++) {
            idle();
        }
        // clearImage puts the default placeholder back, and clearTarget reaches Got through
        // onLoadCleared.
        GlideImageUtil.clearImage(activity, image);
        GlideImageUtil.clearTarget(activity, target);
        assertEquals(PLACEHOLDER, colour(image));
        assertTrue(target.cleared);
    }

    @Test
    public void handsGlidesRequestManagers() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once; Glide.with throws for a fragment with no host.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        assertSame(Glide.with(activity), GlideImageUtil.getRequestManager(activity));
        assertSame(Glide.with(fragment), GlideImageUtil.getFragmentRequestManager(fragment));
        assertNotSame(Glide.with(activity), GlideImageUtil.getFragmentRequestManager(fragment));
    }

    /** Glide's results come from its threads through the main looper. */
    private static void idle() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Idles until each view's drawable (the placeholder) has been replaced. */
    private static void pump(ImageView... views) throws InterruptedException {
        // Before idling, the drawables are the placeholders, so a changed reference marks a load
        // as done.
        Drawable[] before = new Drawable[views.length];
        for (int i = 0; i < views.length; i++) {
            before[i] = views[i].getDrawable();
        }
        // i only moves forward, so views are counted in order: a later view that changed early is
        // passed only once those before it have changed. The 500 rounds cap the wait.
        for (int n = 0, i = 0; n < 500 && i < views.length; n++) {
            idle();
            while (i < views.length && views[i].getDrawable() != before[i]) {
                i++;
            }
        }
    }

    private ImageView view() {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        return view;
    }

    private static int colour(ImageView view) {
        // Throws ClassCastException once a bitmap has replaced the art, so it fits only
        // placeholder, error or fallback drawables.
        return ((GradientDrawable) view.getDrawable()).getColor().getDefaultColor();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A 2x2 GIF89a, one red frame. */
    private File gif() throws Exception {
        File gif = new File(activity.getCacheDir(), "dot.gif");
        Files.write(gif.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x80, 0, 0,
                (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 2, (byte) 0x84, 0x51, 0, 0x3B});
        return gif;
    }

    /**
     * A target of fixed 8x8 size that records the delivered GIF and whether its load was cleared.
     */
    static class Got extends CustomTarget<GifDrawable> {
        volatile GifDrawable gif;
        boolean cleared;

        Got() {
            super(8, 8);
        }

        @Override
        public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
            gif = resource;
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            cleared = true;
        }
    }

    /** The contacts provider: a contact's photo, as ContactsContract.Contacts.openContactPhotoInputStream reads it. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider; every contact
         * gets the same bytes.
         */
        static byte[] photo;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // uri, columns and selection are ignored: every query yields one row whose Photo.PHOTO
            // column holds the bytes.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
            cursor.addRow(new Object[] {photo});
            return cursor;
        }

        /**
         * Writes and type lookups play no part in the photo read; they return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
