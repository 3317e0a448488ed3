/*
 * Image view that keeps a width:height ratio when its parent fixes only one dimension, and draws
 * an optional icon centred over the image. The ratio defaults to 16:9 and can come from the first
 * attribute of the FixedRatioLayout styleable or from either setRatio method; onMeasure then
 * derives the free side from the fixed one. The setShowLock methods pick a lock or play bitmap,
 * optionally halved in size, and invalidate the view so onDraw paints the icon on top.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.garlavo.etn.R;

public class FixedImageView extends AppCompatImageView {

    private float ratioWidth;
    private float ratioHeight;
    private Bitmap overlayBitmap;
    private Paint paint;
    private boolean showLock;

    public FixedImageView(Context context) {
        super(context);
        init(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Ratio is valid if width and height are both greater than 0.
     */
    private static final boolean isValidRatio(final float width, final float height) {
        return (width > 0 && height > 0);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The 16:9 default is set before attributes are read, so a value given in XML replaces it.
        this.ratioWidth = 16f;
        this.ratioHeight = 9f;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);
            // A missing value leaves 16:9 in place. A malformed string throws from setRatio while
            // the view is being constructed.
            if(array.hasValue(0)) {
                setRatio(array.getString(0));
            }
            array.recycle();
        }
    }

    /**
     * Shows the lock icon when locked and the play icon otherwise; the small flag halves either
     * icon.
     */
    public void setShowLock(boolean isShowLock, boolean isShowSmall) {
        this.showLock = isShowLock;
        if (isShowLock) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_ic_lock);
            if (isShowSmall) {
                overlayBitmap = scaleBitmap(overlayBitmap);
            }
        } else {
            showPlayIcon(isShowSmall);
        }
        invalidate();
    }

    /**
     * Changes the overlay only when locked, choosing the play or lock icon. When not locked, the
     * previous bitmap stays and is redrawn.
     */
    public void setShowLock(boolean isShowLock, boolean isShowPlayIcon, boolean isShowSmall) {
        this.showLock = isShowLock;
        if (isShowLock){
            if (isShowPlayIcon) {
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_play);
            }else {
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_ic_lock);
            }
            if (isShowSmall) {
                overlayBitmap = scaleBitmap(overlayBitmap);
            }
        }
        invalidate();
    }

    private void showPlayIcon(boolean small) {
        overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_play);
        if (small) {
        overlayBitmap = scaleBitmap(overlayBitmap);
        }
    }

    /**
     * Halves each side with filtering, so a 96x96 bitmap becomes 48x48. Every call decodes a fresh
     * bitmap and returns a new scaled copy.
     */
    private Bitmap scaleBitmap(Bitmap old) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        return Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), matrix, true);
    }

    /**
     * It suppose to support something like:<br>
     * 16:9, 14.5:9.2, 4:3 etc... <br>
     * your can set your prefer format as width ratio : height ratio
     *
     * @param ratio Ratio string.
     * @throws IllegalArgumentException If ratio string is illegal.
     */
    public void setRatio(final String ratio) throws IllegalArgumentException {
        if (ratio != null) {
            final String r = ratio.trim();
            if (r.length() != 0) {
                // "16:9" splits into "16" and "9", while "4" or "1:2:3" throws. Each part is
                // trimmed, so " 4 : 3 " is accepted.
                final String[] rs = r.split(":");
                if (rs.length != 2) {
                    throw new IllegalArgumentException("Illegal ratio string: " + r);
                }
                try {
                    this.setRatio(Float.parseFloat(rs[0].trim()), Float.parseFloat(rs[1].trim()));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Illegal ratio string: " + r, e);
                }
                return;
            }
        }
        // A null or blank string sets 0:0, which turns off ratio measuring if a valid ratio was
        // set.
        this.setRatio(0f, 0f);
    }

    /**
     * Set ratio.
     *
     * @param width The width ratio.
     * @param height The height ratio.
     */
    public void setRatio(final float width, final float height) {
        // Negative values are clamped to 0.
        final float w = Math.max(width, 0f);
        final float h = Math.max(height, 0f);
        if (this.ratioWidth != w || this.ratioHeight != h) {
            // A change is applied only if the new or the current ratio is valid, so going from one
            // invalid ratio to another is ignored and requests no layout. requestLayout makes
            // onMeasure use the new ratio.
            if (isValidRatio(w, h)
                    || isValidRatio(this.ratioWidth, this.ratioHeight)) {
                this.ratioWidth = w;
                this.ratioHeight = h;
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        float ratioWidth = this.ratioWidth;
        float ratioHeight = this.ratioHeight;
        if (isValidRatio(ratioWidth, ratioHeight)) {
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Width exact, height free: height = width × h / w, so 320 wide at 16:9 gives 180.
            // Under AT_MOST the result is capped at the parent's size, so a 150 limit gives 150
            // and the ratio is not kept.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                int height = (int)(MeasureSpec.getSize(widthMeasureSpec) * ratioHeight / ratioWidth);
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                int width = (int)(MeasureSpec.getSize(heightMeasureSpec) * ratioWidth / ratioHeight);
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayBitmap != null) {
            // Centred using the measured size: a 320 wide view with a 48 wide icon draws it at x =
            // 136. Integer division can move odd sizes by one pixel.
            canvas.drawBitmap(overlayBitmap, getMeasuredWidth()/2 - overlayBitmap.getWidth()/2, getMeasuredHeight()/2 - overlayBitmap.getHeight()/2, paint);
        }
    }
}
