/*
 * Serializable value holder for one mark on a seek bar: its position, a shape type, and its
 * colour, image and size. Each of these can be given directly or as a resource ID.
 */
package com.garlavo.media.control.assist;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A bean class for SeekBar mark.
 */
public class SeekBarMark implements Serializable {
    /**
     * The shapes a mark can be drawn as.
     */
    public static enum MarkType {
        CIRCLE, RECTANGLE, TRIANGLE, IMAGE
    }

    /**
     * Starts at -1 until a position is assigned.
     */
    private long position = -1;
    private MarkType type;
    /**
     * Starts at -1, alongside colorResId as the alternative source of colour.
     */
    private int color = -1;
    private int colorResId;
    private int imageResId;
    private Drawable image;
    /**
     * Appears in toString alongside the other image sources.
     */
    private String remoteImageUrl;
    private int width;
    /**
     * Dimension resource that can supply the width instead of a pixel value.
     */
    private int widthDimenResId;
    private int height;
    /**
     * Dimension resource that can supply the height instead of a pixel value.
     */
    private int heightDimenResId;

    public long getPosition() {
        return position;
    }

    public MarkType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public Drawable getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getWidthDimenResId() {
        return widthDimenResId;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightDimenResId() {
        return heightDimenResId;
    }

    @Override
    public String toString() {
        return "NLSeekBarMark{" +
                "position=" + position +
                ", type=" + type +
                ", color=" + color +
                ", colorResId=" + colorResId +
                ", imageResId=" + imageResId +
                ", image=" + image +
                ", remoteImageUrl='" + remoteImageUrl + '\'' +
                ", width=" + width +
                ", widthDimenResId=" + widthDimenResId +
                ", height=" + height +
                ", heightDimenResId=" + heightDimenResId +
                '}';
    }
}
