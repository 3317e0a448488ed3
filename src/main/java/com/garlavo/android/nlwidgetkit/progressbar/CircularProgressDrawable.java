/*
 * Draws an indeterminate circular spinner: one arc whose two ends chase each other around a ring
 * while the whole canvas slowly turns. ProgressRing holds the arc's paint, its geometry, and its
 * trim and rotation values as fractions of a full turn. The outer drawable drives those values
 * from the animation clock. Each draw works out the elapsed fraction of a 1333 ms segment, moves
 * the ring to match, rotates the canvas and paints the arc, then rolls over to the next segment
 * when the fraction reaches 1. While running, each draw calls invalidateSelf so frames keep coming
 * until stop resets the ring.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

public class CircularProgressDrawable extends Drawable implements Animatable
{
    /**
     * Reference size that the ring geometry is designed against.
     */
    private static final float PROGRESS_DRAWABLE_INTRINSIC_SIZE = 48.0f;

    /**
     * How long it takes the progress drawable to swipe across the indeterminate
     * progress bar, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 1333;

    /**
     * Divisor of the overall sweep rotation.
     */
    private static final float PROGRESS_TOTAL_WIDTH_FACTOR = 5.0f;

    /**
     * Number of segments the rotation cycles through before repeating.
     */
    private static final int SEGMENT_COUNT = 5;

    /**
     * The single arc being drawn; this drawable feeds it bounds, color, filter and per-frame
     * trims.
     */
    private final ProgressRing ring;
    /**
     * Extra canvas rotation in degrees, applied around the bounds centre on top of the ring's own
     * rotation; it grows by 144 degrees per segment.
     */
    private float sweepRotation;

    /**
     * Animation-clock time at which the current segment began; -1 means not yet taken, so the
     * first frame drawn after start() becomes time zero.
     */
    private long startTime;
    /**
     * Which segment is playing, 0 to 4; it scales sweepRotation.
     */
    private int segmentIndex;
    private boolean running;
    /**
     * Kept on a 0 to 256 scale (setAlpha maps 255 to 256), so multiplying by it and shifting right
     * by 8 leaves a color's own alpha unchanged at full opacity.
     */
    private int alpha = 256;
    /**
     * Color as set by the caller; its alpha is combined with alpha before it reaches the paint.
     */
    private int color;

    public CircularProgressDrawable()
    {
        this.ring = new ProgressRing();
        applyColor();
    }

    /**
     * Sets the drawable's color.
     *
     * @param color color that will be displayed
     */
    public void setColor(int color)
    {
        if (this.color != color)
        {
            this.color = color;
            applyColor();
        }
    }

    /**
     * Sets the alpha and the color on the ring.
     */
    private void applyColor()
    {
        // Scales the color's own alpha by the drawable alpha: with color alpha 0x42 (66) and
        // setAlpha(128), stored as 129, this gives 66 * 129 >> 8 = 33.
        final int alpha = ((this.color >>> 24) * this.alpha) >> 8;
        // Shifting left then unsigned right by 8 clears the top byte, keeping only RGB, and the
        // scaled alpha is put back in that byte.
        final int color = (this.color << 8) >>> 8 | alpha << 24;
        // Redraws only when the final paint color actually changes.
        if (color != ring.getColor())
        {
            ring.setColor(color);
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // Ring size and stroke follow the new bounds; draw relies on this having run once bounds
        // are set.
        this.ring.updateGeometry(bounds);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Fraction of the current segment in 0..1, or 0 when stopped.
        float normalizedTime = getElapsedFraction();
        advanceRing(normalizedTime);
        // Save and restore keep the rotation from leaking into whatever is drawn on the canvas
        // afterwards.
        int saveCount = canvas.save();
        Rect bounds = getBounds();
        canvas.rotate(this.sweepRotation, bounds.exactCenterX(), bounds.exactCenterY());
        this.ring.draw(canvas);
        canvas.restoreToCount(saveCount);
        // getElapsedFraction clamps at 1, so a late frame still ends the segment at its exact
        // final state before rolling over.
        if (normalizedTime >= 1.0f)
        {
            moveToNextSegment();
        }
        if (this.running)
        {
            // Asking for another frame from inside draw keeps the animation going without a
            // separate timer; after stop() the frames end.
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Maps 0..255 onto 0..256: 255 becomes 256 and 128 becomes 129, while values up to 127
        // stay as they are.
        alpha += (alpha >> 7);
        if (this.alpha != alpha)
        {
            this.alpha = alpha;
            applyColor();
        }
    }

    @Override
    public int getAlpha()
    {
        // Reports the paint color's alpha, which is the color's own alpha scaled by the drawable
        // alpha, not the value passed to setAlpha.
        return (this.ring.getColor() >>> 24);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        this.ring.setColorFilter(colorFilter);
    }

    @Override
    public ColorFilter getColorFilter()
    {
        return this.ring.getColorFilter();
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning()
    {
        return this.running;
    }

    @Override
    public void start()
    {
        // Calling start() while already running leaves the current segment and its timing
        // untouched.
        if (!this.running)
        {
            this.running = true;
            resetStartTime();
            invalidateSelf();
        }
    }

    @Override
    public void stop()
    {
        // With the ring cleared, the next draw, at fraction 0, paints a zero-length arc.
        this.running = false;
        this.sweepRotation = 0.0f;
        this.ring.reset();
        invalidateSelf();
    }

    private float getElapsedFraction()
    {
        float fraction = 0.0f;
        if (this.running)
        {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (this.startTime == -1)
            {
                this.startTime = currentTime;
            }
            // Clamped to 0..1: a clock earlier than startTime gives 0, and anything past 1333 ms
            // gives 1.
            fraction = Math.max(Math.min((currentTime - this.startTime) / (float) ANIMATION_DURATION, 1.0f), 0.0f);
        }
        return fraction;
    }

    private void resetStartTime()
    {
        this.startTime = -1;
        this.segmentIndex = 0;
    }

    private void advanceRing(float normalizedTime)
    {
        ProgressRing ring = this.ring;
        float startingRotation = ring.getStartRotation();
        float startingTrimStart = ring.getStartTrimStart();
        float startingTrimEnd = ring.getStartTrimEnd();

        // The ring itself turns a quarter turn per segment, starting from where the last segment
        // left it.
        ring.setRotation(startingRotation + (0.25f * normalizedTime));
        // The leading end travels 0.8 minus the stroke angle, slightly less than the trailing
        // end's 0.8.
        float strokeAngle = 0.8f - ring.getStrokeAngle();

        LeadingInterpolator leading = LeadingInterpolator.instance;
        TrailingInterpolator trailing = TrailingInterpolator.instance;
        // The trailing end waits through the first half, while the leading end covers its distance
        // in that half. From rest, at fraction 0.5 the arc spans about 0.8 turn (288 degrees); at
        // 1 the ends are again only the stroke angle apart.
        ring.setTrimStart(startingTrimStart + (0.8f * trailing.getInterpolation(normalizedTime)));
        ring.setTrimEnd(startingTrimEnd + (strokeAngle * leading.getInterpolation(normalizedTime)));
        // That is 720 * (index + fraction) / 5, or 144 degrees per segment, so five segments add
        // 720 degrees and wrapping the index back to 0 lands on the same angle.
        this.sweepRotation = (720.0f * (this.segmentIndex + normalizedTime)) / PROGRESS_TOTAL_WIDTH_FACTOR;
    }

    private void moveToNextSegment()
    {
        ProgressRing ring = this.ring;
        // Collapses the arc onto its leading end, so the next segment grows it from there.
        ring.setTrimStart(ring.getTrimEnd());
        // The end state becomes the base that advanceRing adds to during the next segment.
        ring.saveStartingState();
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.segmentIndex = (this.segmentIndex + 1) % SEGMENT_COUNT;
    }

    /**
     * Eases over the first half of a segment: input is doubled and capped at 1, so 0.25 gives 0.5
     * and anything from 0.5 on gives 1.
     */
    private static class LeadingInterpolator extends AccelerateDecelerateInterpolator
    {
        public static final LeadingInterpolator instance = new LeadingInterpolator();

        @Override
        public float getInterpolation(float input)
        {
            return super.getInterpolation(Math.min(1.0f, 2.0f * input));
        }
    }

    /**
     * Stays at 0 until input 0.5, then eases (input - 0.5) * 2, so 0.75 gives 0.5 and 1 gives 1.
     */
    private static class TrailingInterpolator extends AccelerateDecelerateInterpolator
    {
        public static final TrailingInterpolator instance = new TrailingInterpolator();

        @Override
        public float getInterpolation(float input)
        {
            return super.getInterpolation(Math.max(0.0f, (input - 0.5f) * 2.0f));
        }
    }

    /**
     * Trims and rotation are fractions of a full turn, turned into degrees only in draw; the start
     * fields hold their values at the beginning of the current segment.
     */
    private static class ProgressRing
    {
        /**
         * Inner radius of the ring at the reference size.
         */
        private static final float INNER_RADIUS = 18.0f;

        /**
         * Stroke width of the ring at the reference size.
         */
        private static final float STROKE_WIDTH = 4.0f;

        /**
         * Paint used to draw the arc.
         */
        private final Paint paint;

        /**
         * Oval that the arc is drawn in, centred within the drawable bounds.
         */
        private final RectF bounds;

        private float rotation;

        private float trimStart;

        private float trimEnd;

        private float strokeAngle;

        private float startRotation;

        private float startTrimStart;

        private float startTrimEnd;

        public ProgressRing()
        {
            this.paint = new Paint();
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            this.bounds = new RectF();
        }

        public void draw(Canvas canvas)
        {
            // Rotation is added to both ends, so it turns the arc without changing its length.
            float start = (this.trimStart + this.rotation) * 360;
            float end = (this.trimEnd + this.rotation) * 360;
            float sweep = end - start;
            canvas.drawArc(this.bounds, start, sweep, false, this.paint);
        }

        public void updateGeometry(final Rect outerBounds)
        {
            int width = outerBounds.width();
            int height = outerBounds.height();
            // The smaller side sets the scale, which keeps the ring circular in non-square bounds.
            float size = Math.min(width, height);
            if (size > 0)
            {
                // Both sizes scale linearly from the 48 px reference: at size 48 the stroke is 4
                // and innerRadius is 36, and at 96 they are 8 and 72.
                float strokeWidth = STROKE_WIDTH * size / PROGRESS_DRAWABLE_INTRINSIC_SIZE;
                float innerRadius = INNER_RADIUS * size / PROGRESS_DRAWABLE_INTRINSIC_SIZE * 2.0f;
                // Insets that centre a square innerRadius wide; for 48x48 bounds each side moves
                // in by (48 - 36) / 2 = 6.
                float horizontalDiff = (width - innerRadius) / 2.0f;
                float verticalDiff = (height - innerRadius) / 2.0f;
                // For size 48, 4 / (π * 36) ≈ 0.0354, which Math.toRadians turns into about
                // 0.00062.
                this.strokeAngle = (float) Math.toRadians(strokeWidth / (Math.PI * innerRadius));
                this.paint.setStrokeWidth(strokeWidth);
                this.bounds.set(outerBounds.left + horizontalDiff, outerBounds.top + verticalDiff, outerBounds.right - horizontalDiff, outerBounds.bottom - verticalDiff);
            }
            else
            {
                this.strokeAngle = 0.0f;
                this.paint.setStrokeWidth(0.0f);
                this.bounds.setEmpty();
            }
        }

        public void setColor(int color)
        {
            this.paint.setColor(color);
        }

        public int getColor()
        {
            return this.paint.getColor();
        }

        public void setColorFilter(ColorFilter colorFilter)
        {
            this.paint.setColorFilter(colorFilter);
        }

        public ColorFilter getColorFilter()
        {
            return this.paint.getColorFilter();
        }

        public void setRotation(float rotation)
        {
            this.rotation = rotation;
        }

        public void setTrimStart(float trimStart)
        {
            this.trimStart = trimStart;
        }

        public void setTrimEnd(float trimEnd)
        {
            this.trimEnd = trimEnd;
        }

        public float getTrimEnd()
        {
            return this.trimEnd;
        }

        public float getStrokeAngle()
        {
            return this.strokeAngle;
        }

        public float getStartRotation()
        {
            return this.startRotation;
        }

        public float getStartTrimStart()
        {
            return this.startTrimStart;
        }

        public float getStartTrimEnd()
        {
            return this.startTrimEnd;
        }

        public void saveStartingState()
        {
            this.startRotation = this.rotation;
            this.startTrimStart = this.trimStart;
            this.startTrimEnd = this.trimEnd;
        }

        /**
         * Clears live and saved values alike; geometry, stroke angle and color are kept.
         */
        public void reset()
        {
            this.rotation = 0.0f;
            this.startRotation = 0.0f;
            this.trimStart = 0.0f;
            this.startTrimStart = 0.0f;
            this.trimEnd = 0.0f;
            this.startTrimEnd = 0.0f;
        }
    }
}
