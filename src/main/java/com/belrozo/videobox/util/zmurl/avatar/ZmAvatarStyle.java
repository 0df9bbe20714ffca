package com.belrozo.videobox.util.zmurl.avatar;

/**
 * How an avatar is drawn: its shape, its size in pixels, a scale applied to that size
 * and, for a rounded square, the corner radius in pixels.
 */
public class ZmAvatarStyle {
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUNDED_SQUARE = 2;

    private final float scale;
    private final int size;
    private final int shape;
    private final float cornerRadius;

    public ZmAvatarStyle(float scale, int size, int shape, float cornerRadius) {
        this.scale = scale;
        this.size = size;
        this.shape = shape;
        this.cornerRadius = cornerRadius;
    }

    public boolean hasStyle() {
        return (shape == SHAPE_CIRCLE || shape == SHAPE_ROUNDED_SQUARE) && size > 0;
    }

    public float getScale() {
        return scale;
    }

    public int getSize() {
        return size;
    }

    public int getShape() {
        return shape;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
