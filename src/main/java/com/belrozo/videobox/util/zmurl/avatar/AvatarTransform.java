/*
 * Scales a bitmap to a square with a centre crop and draws it through a circle, rounded-square or
 * plain-square mask into a pooled ARGB_8888 bitmap. Glide calls transform with the source bitmap
 * and its target size. equals, hashCode and updateDiskCacheKey all use the same three fields, so
 * two transforms with equal settings produce the same memory and disk cache keys.
 */
package com.belrozo.videobox.util.zmurl.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales an avatar to size x size (centre crop) and masks it to a circle or to a square
 * with rounded corners; outside the shape the bitmap is transparent.
 */
public class AvatarTransform extends BitmapTransformation {
    private static final String ID = "com.belrozo.videobox.util.zmurl.avatar.AvatarTransform";
    /**
     * These UTF-8 bytes of ID go first into the disk cache key, so keys from this transformation
     * differ from other transformations whose field bytes happen to match.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * One of ZmAvatarStyle's shape constants; any other value gives an unmasked square.
     */
    private final int shape;
    /**
     * Corner radius in output pixels; it is used only for the rounded square.
     */
    private final float cornerRadius;
    /**
     * Output side in pixels; zero or less means the smaller of Glide's target width and height is
     * used.
     */
    private final int size;

    public AvatarTransform(int shape, float cornerRadius, int size) {
        this.shape = shape;
        this.cornerRadius = cornerRadius;
        this.size = size;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        // E.g. size 0 with an 80x120 target gives side 80, while size 64 gives 64 whatever the
        // target.
        int side = size > 0 ? size : Math.min(outWidth, outHeight);
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // centre crop: scale so that the shorter edge fills the square, then centre
        float scale = Math.max((float) side / width, (float) side / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The offsets centre the scaled image. A 200x100 source into side 100 gives scale max(0.5,
        // 1.0) = 1.0, an x offset of (100 - 200) / 2 = -50 and a y offset of 0, so 50 px are cut
        // from each side.
        matrix.postTranslate((side - width * scale) / 2f, (side - height * scale) / 2f);

        // Because scale uses the larger ratio, the scaled image covers the whole square; the local
        // matrix maps source pixels into the square's coordinates.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        // pool.get hands a bitmap cleared to transparent
        Bitmap result = pool.get(side, side, Bitmap.Config.ARGB_8888);
        // Pixels outside the circle or rounded square stay transparent, so the result must report
        // alpha or those corners may be treated as opaque.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        if (shape == ZmAvatarStyle.SHAPE_CIRCLE) {
            float radius = side / 2f;
            // The radius is half the side, so the circle touches all four edges; side 80 gives
            // centre (40, 40) and radius 40.
            canvas.drawCircle(radius, radius, radius, paint);
        } else if (shape == ZmAvatarStyle.SHAPE_ROUNDED_SQUARE) {
            canvas.drawRoundRect(new RectF(0, 0, side, side), cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRect(0, 0, side, side, paint);
        }
        // Detaches the canvas from the result before the bitmap is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AvatarTransform)) {
            return false;
        }
        AvatarTransform other = (AvatarTransform) o;
        return shape == other.shape
                && Float.compare(cornerRadius, other.cornerRadius) == 0
                && size == other.size;
    }

    @Override
    public int hashCode() {
        int result = ID.hashCode();
        result = 31 * result + shape;
        // floatToIntBits agrees with Float.compare in equals: both tell 0.0 from -0.0 and treat
        // every NaN as one value, so equal transforms hash alike.
        result = 31 * result + Float.floatToIntBits(cornerRadius);
        result = 31 * result + size;
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Twelve bytes: the int shape, the float radius and the int size, four bytes each, written
        // big-endian in field order.
        messageDigest.update(ByteBuffer.allocate(12)
                .putInt(shape).putFloat(cornerRadius).putInt(size).array());
    }
}
