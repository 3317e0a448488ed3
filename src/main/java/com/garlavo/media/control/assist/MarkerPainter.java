/*
 * Builds the drawers for seek bar marks. createDrawer picks a drawable by mark type, and
 * createMarker tints and sizes it. createMarker also works out where the mark sits along the bar
 * and returns a MarkerDrawable. The MarkerDrawable keeps that offset and paints the drawable there
 * when the bar draws.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonMarkerSeekBar;

/**
 * Create and paint markers on a {@link CommonMarkerSeekBar}.<br/>
 */
public class MarkerPainter implements CommonMarkerSeekBar.MarkFactory {

    private final CommonMarkerSeekBar seekBar;
    /**
     * Only used by reset, which cancels its pending loads when one has been set.
     */
    private ImageLoadManager      listener;

    public MarkerPainter(CommonMarkerSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void reset() {
        if (listener != null) {
            listener.cancelAll();
        }
    }

    @Override
    public CommonMarkerSeekBar.MarkDrawer createDrawer(SeekBarMark mark) {
        CommonMarkerSeekBar.MarkDrawer drawer = null;
        // A type with no case leaves drawer null, so callers must handle a null drawer.
        switch (mark.getType()) {
            case RECTANGLE:
                drawer = createRectangleMarker(seekBar, mark);
                break;
            case CIRCLE:
                drawer = createCircleMarker(seekBar, mark);
                break;
            case TRIANGLE:
                drawer = createTriangleMarker(seekBar, mark);
                break;
            case IMAGE:
                drawer = createImageMarker(seekBar, mark);
                break;
        }

        return drawer;
    }

    protected CommonMarkerSeekBar.MarkDrawer createTriangleMarker(CommonMarkerSeekBar seekBar, SeekBarMark mark) {
        return createMarker(seekBar, mark, seekBar.getContext().getResources().getDrawable(R.drawable.m_seekbar_mark_triangle));
    }

    protected CommonMarkerSeekBar.MarkDrawer createRectangleMarker(CommonMarkerSeekBar seekBar, SeekBarMark mark) {
        return createMarker(seekBar, mark, seekBar.getContext().getResources().getDrawable(R.drawable.m_seekbar_mark_ectangle));
    }

    protected CommonMarkerSeekBar.MarkDrawer createCircleMarker(CommonMarkerSeekBar seekBar, SeekBarMark mark) {
        return createMarker(seekBar, mark, seekBar.getContext().getResources().getDrawable(R.drawable.m_seekbar_mark_circle));
    }

    protected CommonMarkerSeekBar.MarkDrawer createImageMarker(CommonMarkerSeekBar seekBar, SeekBarMark mark) {
        // A drawable set on the mark takes precedence; otherwise the image resource id is loaded.
        return createMarker(seekBar, mark, mark.getImage() != null ? mark.getImage() :
                seekBar.getContext().getResources().getDrawable(mark.getImageResId()));
    }

    protected CommonMarkerSeekBar.MarkDrawer createMarker(CommonMarkerSeekBar seekBar, SeekBarMark mark, Drawable drawable) {
        // A color of -1 with a color resource id of 0 means no tint. An explicit color wins over
        // the resource.
        if (mark.getColor() != -1 || mark.getColorResId() != 0) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(mark.getColor() != -1 ? mark.getColor() : seekBar.getContext().getResources().getColor(mark.getColorResId()), PorterDuff.Mode.SRC_IN);
        }

        Context context = seekBar.getContext();

        // Each size is chosen in this order: an explicit pixel value, then a dimension resource,
        // then the drawable's intrinsic size.
        int width = drawable.getIntrinsicWidth();
        if (mark.getWidth() != 0) {
            width = mark.getWidth();
        } else if (mark.getWidthDimenResId() != 0) {
            width = context.getResources().getDimensionPixelOffset(mark.getWidthDimenResId());
        }

        int height = drawable.getIntrinsicHeight();
        if (mark.getHeight() != 0) {
            height = mark.getHeight();
        } else if (mark.getHeightDimenResId() != 0) {
            height = context.getResources().getDimensionPixelOffset(mark.getHeightDimenResId());
        }

        // The track width excludes the padding, so positions map onto the drawable area of the
        // bar.
        int markWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int markHeight = getMarkerHeight(seekBar);

        // With a seek state, place the mark within the state's range; else within the whole duration.
        VideoController.PlaybackState state = this.seekBar.getSeekState();
        int translateX;
        if (state != null && state.isBuffering) {
            // Mark position 40, seekPosition 20, duration 60, track width 400 and mark width 20
            // give (40-20)/(60-20)*400 - 10 = 190.
            translateX = (int) ((mark.getPosition() * 1f - state.seekPosition) / (state.duration - state.seekPosition) * markWidth - width / 2f);
        } else {
            // Position is scaled by 1000 against the bar's duration. Position 30, duration 60000,
            // track width 400 and mark width 20 give 30*1000/60000*400 - 10 = 190. Subtracting
            // half the width centres the mark on its point.
            translateX = (int) (mark.getPosition() * 1000f / seekBar.getDuration() * markWidth - width / 2f);
        }

        // Centres the mark vertically; a 40 px track and a 20 px mark give an offset of 10.
        int translateY = (int) ((markHeight - height) / 2f);

        return new MarkerDrawable(drawable, translateX, translateY, width, height);
    }

    private int getMarkerHeight(CommonMarkerSeekBar seekBar) {
        int markHeight = seekBar.getHeight() - seekBar.getPaddingTop() - seekBar.getPaddingBottom();
        // Before layout the bar's height can be zero, so the default seek bar height dimension
        // stands in.
        if (markHeight <= 0) {
            markHeight = seekBar.getResources().getDimensionPixelOffset(R.dimen.m_seek_bar_height);
        }
        return markHeight;
    }


    public static class MarkerDrawable implements CommonMarkerSeekBar.MarkDrawer {

        private final Drawable drawable;
        private final int translateX;
        private final int translateY;
        private final int width;
        private final int height;

        public MarkerDrawable(final Drawable drawable, int translateX, int translateY, int width, int height) {
            this.drawable = drawable;
            this.translateX = translateX;
            this.translateY = translateY;
            this.width = width;
            this.height = height;
        }

        @Override
        public void draw(final Canvas canvas) {
            // Bounds start at the origin and the canvas is translated instead; save and restore
            // keep that translation from affecting later drawing on the same canvas.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            canvas.save();
            canvas.translate(translateX, translateY);
            drawable.draw(canvas);
            canvas.restore();
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}
