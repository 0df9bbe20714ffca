/*
 * Wraps the Glide library in static helpers that load images into ImageViews or custom Glide
 * targets, download source files, and clear or hand out request managers. Each loading or
 * downloading method first asks ZmImageUtils.canLoadImage about the given context and returns
 * without starting a request when it says no. It then builds RequestOptions (placeholder and error
 * drawables, fitCenter, DATA disk caching) and passes them to a RequestManager from Glide.with.
 * Avatar loaders use a no-avatar image for both states and take an optional key as the cache
 * signature. A static initializer replaces the process-wide java.net.Authenticator with one that
 * supplies no credentials.
 */
package com.belrozo.videobox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.zmurl.avatar.AvatarTransform;
import com.belrozo.videobox.util.zmurl.avatar.ZmAvatarStyle;
import com.belrozo.videobox.util.zmurl.avatar.ZmUrlInfo;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.concurrent.ExecutionException;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmImageUtils;
import us.zoom.videomeetings.R;

/**
 * <p>
 * This class is an encapsulation of the glide image-loading library.
 */
public class GlideImageUtil {
    /**
     * Tag for the debug log written when setting the disk cache strategy on an avatar request
     * throws.
     */
    private static final String LOG_TAG = "ZMGlideUtil";

    static {
        // Runs once when the class is initialized, so the authenticator is in place before any
        // request from this class starts.
        installAuthenticator();
    }

    private static void installAuthenticator() {
        // Authenticator.setDefault is process wide and replaces whatever default was installed
        // before, so it affects every java.net connection, not only Glide's.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Returning null supplies no credentials, so a server that asks for authentication
                // gets none.
                return null;
            }
        });
    }

    /**
     * 加载图片
     */
    public static void loadImage(
            Context context,
            ImageView target,
            Object imageSrc, RequestListener<Bitmap> requestListener) {
        // Uses the shared default placeholder and download-error drawables.
        loadImageInternal(context,
                target,
                imageSrc,
                R.drawable.zm_image_placeholder,
                R.drawable.zm_image_download_error,
                requestListener);
    }

    /**
     * 加载图片
     */
    public static void loadImageWithPlaceholder(
            Context context,
            ImageView target,
            Object imageSrc,
            int placeholderId, RequestListener<Bitmap> requestListener) {
        // The caller chooses the placeholder; the error drawable stays the default one.
        loadImageInternal(context,
                target,
                imageSrc,
                placeholderId,
                R.drawable.zm_image_download_error,
                requestListener);
    }

    /**
     * 加载图片
     */
    private static void loadImageInternal(
            Context context,
            ImageView target,
            Object imageSrc,
            int placeholderId,
            int errorId, RequestListener<Bitmap> requestListener) {
        loadBitmap(context, target, imageSrc, placeholderId, errorId, requestListener);
    }

    /**
     * load bitmap
     */
    private static void loadBitmap(
            Context context,
            ImageView target,
            Object imageSrc,
            int placeholderId,
            int errorId,
            RequestListener<Bitmap> requestListener) {
        // On a false result no request is made: the ImageView keeps its current content and the
        // listener is never called.
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // A negative id skips the setting, so passing -1 shows no placeholder while loading.
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        // fitCenter scales the image to fit inside the target while keeping its aspect ratio.
        // dontAnimate shows the result without a transition. DATA caches the fetched source bytes
        // rather than the decoded result, so the same source can be decoded again at other sizes
        // without a new download.
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);
        // asBitmap must come before load so the result is decoded as a Bitmap, matching the
        // RequestListener<Bitmap>. into also replaces any earlier Glide request on the same
        // ImageView.
        requestManager.asBitmap().apply(requestOptions).listener(requestListener).load(imageSrc).into(target);
    }

    /**
     * 加载联系人、群图片
     */
    private static void loadAvatarBitmap(
            Context context,
            ImageView target,
            Object imageSrc,
            String key, RequestListener<Bitmap> requestListener) {
        // Same gate as the other loaders; with no request started, the listener is not called.
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // The no-avatar drawable serves as both the loading placeholder and the failure image.
        requestOptions.placeholder(R.drawable.zm_no_avatar)
                .error(R.drawable.zm_no_avatar)
                .fitCenter()
                .dontAnimate();
        // If this throws, the exception is logged at debug level and the request still goes ahead
        // without this setting.
        try {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        } catch (Exception e) {
            ZMLog.d(LOG_TAG, "avatar load: " + e.toString());
        }

        // use the key as the cache signature
        if (!TextUtils.isEmpty(key)) {
            // The key is mixed into Glide's cache key. Loading one source with key "a" and then
            // with key "b" creates two cache entries, so changing the key forces a fresh fetch. A
            // null or empty key keeps the default cache key.
            requestOptions.signature(new ObjectKey(key));
        }

        RequestManager requestManager =
                Glide.with(context);
        requestManager.asBitmap().apply(requestOptions).listener(requestListener).load(imageSrc).into(target);
    }

    /**
     * Loads a contact or group avatar described by a ZmUrlInfo and can reshape it with the info's
     * avatar style.
     */
    public static void loadContactAvatar(
            Context context,
            ImageView target,
            Object object,
            String key) {
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        // The object must be a ZmUrlInfo; any other type throws ClassCastException here.
        ZmUrlInfo zmUrlInfo = (ZmUrlInfo) object;
        // With a null or empty URL nothing is loaded, and the target keeps its current image
        // without even a placeholder.
        if (!TextUtils.isEmpty(zmUrlInfo.getUrl())) {
            RequestBuilder requestBuilder;
            // Contacts provider URIs are turned into a Uri so Glide resolves them through the
            // content resolver. Any other string is passed to Glide as a plain String model.
            if (zmUrlInfo.getUrl()
                    .contains("content://com.android.contacts/contacts/")) {
                // Binds the request to the ImageView's own context, while the canLoadImage gate
                // above checked the context that was passed in.
                requestBuilder =
                        Glide.with(target.getContext()).load(Uri.parse(zmUrlInfo.getUrl()));
            } else {
                requestBuilder =
                        Glide.with(target.getContext()).load(zmUrlInfo.getUrl());
            }

            requestBuilder.placeholder(R.drawable.zm_no_avatar)
                    .error(R.drawable.zm_no_avatar)
                    .fitCenter()
                    .dontAnimate();
            try {
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
            } catch (Exception e) {
                ZMLog.d(LOG_TAG, "avatar load: " + e.toString());
            }

            //加载图片mask
            ZmAvatarStyle zmAvatarStyle = zmUrlInfo.getAvatarStyle();
            // The mask transform is applied only when a style exists and reports hasStyle.
            if (zmAvatarStyle != null && zmAvatarStyle.hasStyle()) {
                // The float product is truncated: scale 1.5 and size 40 give 60, and scale 0.75
                // and size 45 give 33.
                int avatarSize = (int) (zmAvatarStyle.getScale() * zmAvatarStyle.getSize());
                requestBuilder.transform(new AvatarTransform(
                        zmAvatarStyle.getShape(),
                        zmAvatarStyle.getCornerRadius(),
                        avatarSize));

            }

            // use the key as the cache signature
            if (!TextUtils.isEmpty(key)) {
                // Same signature rule as in the other avatar loaders: a non-empty key gives its
                // own cache entry.
                requestBuilder.signature(new ObjectKey(key));
            }

            // Starts the request and replaces any previous Glide request on this ImageView.
            requestBuilder.into(target);
        }
    }

    /**
     * load drawable
     */
    private static <Y extends Target<Drawable>> void loadDrawableFromUri(
            Context context,
            Y target,
            Uri imageSrc, RequestListener<Drawable> requestListener) {
        // The placeholder and error ids are fixed here, unlike in the WithResources variant.
        int placeholderId = R.drawable.zm_image_placeholder;
        int errorId = R.drawable.zm_image_download_error;

        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        // Without asBitmap, Glide decodes to a Drawable, which matches the Target<Drawable> bound.
        // The generic Y lets callers pass custom targets as well as view targets.
        requestManager.load(imageSrc).apply(requestOptions).listener(requestListener).into(target);
    }

    private static <Y extends Target<Drawable>> void loadDrawableFromString(
            Context context,
            Y target,
            String imageSrc,
            RequestListener<Drawable> requestListener) {
        // Same as the Uri variant but takes a String model, which Glide treats as a URL, file path
        // or URI string.
        int placeholderId = R.drawable.zm_image_placeholder;
        int errorId = R.drawable.zm_image_download_error;

        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        requestManager.load(imageSrc).apply(requestOptions).listener(requestListener).into(target);
    }

    /**
     * load drawable
     */
    private static <Y extends Target<Drawable>> void loadDrawableFromUriWithResources(
            Context context,
            Y target,
            Uri imageSrc,
            int placeholderId,
            int errorId, RequestListener<Drawable> requestListener) {
        // Works like loadDrawableFromUri, but the caller supplies both drawable ids, and either
        // can be turned off with a negative value.
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        requestManager.load(imageSrc).apply(requestOptions).listener(requestListener).into(target);
    }

    /**
     * String-model counterpart of loadDrawableFromUriWithResources.
     */
    private static <Y extends Target<Drawable>> void loadDrawableFromStringWithResources(
            Context context,
            Y target,
            String imageSrc,
            int placeholderId,
            int errorId, RequestListener<Drawable> requestListener) {
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        requestManager.load(imageSrc).apply(requestOptions).listener(requestListener).into(target);
    }

    /**
     * 加载gif图片
     */
    public static <Y extends Target<GifDrawable>> void loadGifFromUri(Context context,
                                                                      Y target,
                                                                      Uri imageSrc,
                                                                      RequestListener<GifDrawable> requestListener) {

        // GIF requests set no placeholder or error drawable and omit dontAnimate, so the GIF plays
        // once loaded.
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        // asGif decodes only GIF data, and the listener and target are typed to GifDrawable.
        requestManager.asGif().load(imageSrc).apply(requestOptions).listener(requestListener).into(target);

    }

    public static <Y extends Target<GifDrawable>> void loadGifFromString(Context context,
                                                                         Y target,
                                                                         String imageSrc,
                                                                         RequestListener<GifDrawable> requestListener) {

        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        // Unlike the Uri variant, this one also returns without loading when PTApp has no
        // messenger instance.
        if (PTApp.getInstance().getZoomMessenger() == null) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        requestManager.asGif().load(imageSrc).apply(requestOptions).listener(requestListener).into(target);

    }


    /**
     * Blocking download of the source data, without decoding it into an image.
     */
    private static File downloadFileFromString(Context context,
                                               String imageSrc) throws ExecutionException, InterruptedException {
        if (!ZmImageUtils.canLoadImage(context)) {
            return null;
        }
        // submit starts the download on Glide's threads, and get blocks the caller until it
        // finishes. Glide rejects get on the main thread, so call this from a background thread.
        // Failures surface as ExecutionException.
        FutureTarget<File> fileFutureTarget
                = Glide.with(context).downloadOnly().load(imageSrc).submit();
        File file = fileFutureTarget.get();
        // Clearing releases the FutureTarget once the file is in hand. The File points into
        // Glide's disk cache, so it may be evicted later.
        Glide.with(context).clear(fileFutureTarget);
        return file;
    }

    /**
     * Same blocking download as downloadFileFromString, but accepts any model Glide can load, such
     * as a Uri, String or File. It returns null when canLoadImage says no.
     */
    public static File downloadFile(Context context,
                                    Object imageSrc) throws ExecutionException, InterruptedException {
        if (!ZmImageUtils.canLoadImage(context)) {
            return null;
        }

        FutureTarget<File> fileFutureTarget
                = Glide.with(context).downloadOnly().load(imageSrc).submit();
        File file = fileFutureTarget.get();
        Glide.with(context).clear(fileFutureTarget);
        return file;

    }

    /**
     * Cancels any pending load for the view and lets Glide release the resources it held for it.
     */
    public static void clearImage(Context context, ImageView target) {
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }
        Glide.with(context).clear(target);
    }

    /**
     * Same as clearImage for any target type, including custom targets passed to the generic
     * loaders.
     */
    public static void clearTarget(Context context, Target<?> target) {
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }
        Glide.with(context).clear(target);

    }

    /**
     * The returned manager follows the lifecycle of the context's host: it is paused and cleared
     * with an Activity context and lives as long as the app with the application context.
     */
    public static RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    /**
     * Requests from this manager are paused and cleared along with the Fragment's lifecycle.
     */
    public static RequestManager getFragmentRequestManager(Fragment fragment) {
        return Glide.with(fragment);
    }

    /**
     * Installs the same no-credential authenticator as the static initializer, replacing the
     * current process-wide default.
     */
    private static void resetAuthenticator() {
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return null;
            }
        });
    }

    /**
     * 加载联系人、群图片
     */
    public static void loadAvatarImage(
            Context context,
            ImageView target,
            Object imageSrc,
            String key, RequestListener<Bitmap> requestListener) {
        // Public form of the avatar bitmap load, with the same placeholder, error, caching and
        // key-signature rules.
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.zm_no_avatar)
                .error(R.drawable.zm_no_avatar)
                .fitCenter()
                .dontAnimate();
        try {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        } catch (Exception e) {
            ZMLog.d(LOG_TAG, "avatar load: " + e.toString());
        }

        // use the key as the cache signature
        if (!TextUtils.isEmpty(key)) {
            requestOptions.signature(new ObjectKey(key));
        }

        RequestManager requestManager =
                Glide.with(context);
        requestManager.asBitmap().apply(requestOptions).listener(requestListener).load(imageSrc).into(target);
    }

    /**
     * load drawable internal
     */
    private static <Y extends Target<Drawable>> void loadDrawableFromUriInternal(
            Context context,
            Y target,
            Uri imageSrc,
            int placeholderId,
            int errorId, RequestListener<Drawable> requestListener) {

        // Same behaviour as loadDrawableFromUriWithResources: negative ids skip the placeholder or
        // the error drawable.
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        requestManager.load(imageSrc).apply(requestOptions).listener(requestListener).into(target);
    }

    /**
     * String-model version of loadDrawableFromUriInternal, with the same rules for the ids.
     */
    private static <Y extends Target<Drawable>> void loadDrawableFromStringInternal(
            Context context,
            Y target,
            String imageSrc,
            int placeholderId,
            int errorId, RequestListener<Drawable> requestListener) {
        if (!ZmImageUtils.canLoadImage(context)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeholderId >= 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (errorId >= 0) {
            requestOptions.error(errorId);
        }
        requestOptions.fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        RequestManager requestManager =
                Glide.with(context);

        requestManager.load(imageSrc).apply(requestOptions).listener(requestListener).into(target);
    }
}
