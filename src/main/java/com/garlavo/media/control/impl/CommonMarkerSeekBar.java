/*
 * Seek bar that draws a list of marks over its track and then draws the thumb again on top of
 * them. On every draw each mark is turned into a MarkDrawer by a MarkFactory, a MarkerPainter
 * unless one is set. The factory is reset whenever the list changes. The latest playback state
 * from onStateChanged is kept so the getters can read it.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.MarkerPainter;
import com.garlavo.media.control.assist.SeekBarMark;

import java.util.ArrayList;
import java.util.List;

public class CommonMarkerSeekBar extends CommonSeekBar implements MarkCallback {

    private List<SeekBarMark> marks;

    private VideoController.PlaybackState seekState;

    private MarkFactory markFactory;

    private Drawable customThumb;

    public CommonMarkerSeekBar(Context context) {
        super(context);
        initStyle(context, null, 0);
    }

    public CommonMarkerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);
        initStyle(context, attrs, 0);
    }

    public CommonMarkerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs, defStyleAttr);
    }

    protected void initStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        // Subclasses may override this to read their style attributes.
    }

    /**
     * Marks are drawn after the superclass draws the track and thumb, and the thumb is drawn last
     * so it stays above the marks.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMarks(canvas);
        drawCustomThumb(canvas);
    }

    /**
     * The drawable is also kept in a field because getThumb is only available from API 16.
     */
    @Override
    public void setThumb(Drawable thumb) {
        customThumb = thumb;
        super.setThumb(thumb);
    }

    public Drawable getMyThumb() {
        return Build.VERSION.SDK_INT >= 16 ? super.getThumb() : customThumb;
    }

    void drawCustomThumb(Canvas canvas) {
        if (marks != null && !marks.isEmpty()) {
            Drawable thumb = getMyThumb();
            if (thumb != null) {
                int count = canvas.save();
                // Uses the same offset the seek bar applies to its thumb, so the bounds set by the
                // superclass land in the same place.
                canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
                thumb.draw(canvas);
                canvas.restoreToCount(count);
            }
        }
    }

    protected void drawMarks(Canvas canvas) {
        if (marks != null && !marks.isEmpty()) {
            int count = canvas.save();
            // Drawers work from the origin of the padded content area, not the view's edge.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            for (int i = 0; i < marks.size(); i++) {
                // A drawer is requested for each mark on every draw, and a null drawer skips that
                // mark.
                MarkDrawer drawer = getMarkFactory().createDrawer(marks.get(i));
                if (drawer != null) {
                    drawer.draw(canvas);
                }
            }
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void onStateChanged(VideoController.PlaybackState state) {
        seekState = state;
        super.onStateChanged(state);
    }

    public long getCurrentPosition() {
        // Both getters return 0 until the first onStateChanged.
        return seekState == null ? 0 : seekState.currentPosition;
    }

    public long getDuration() {
        return seekState == null ? 0 : seekState.bytesLoaded;
    }

    public VideoController.PlaybackState getSeekState() {
        return seekState;
    }

    @Override
    public void setMarkList(List<SeekBarMark> markList) {
        marks = markList;
        // Every change to the list resets the factory and requests a layout so the marks are
        // redrawn from the new list.
        getMarkFactory().reset();
        requestLayout();
    }

    @Override
    public void clearMarks() {
        if (marks != null) {
            // Clears the list object itself, which is the caller's list when it came from
            // setMarkList.
            marks.clear();
            marks = null;
            getMarkFactory().reset();
            requestLayout();
        }
    }

    @Override
    public void addMark(SeekBarMark mark) {
        if (mark != null) {
            if (marks == null) {
                marks = new ArrayList<SeekBarMark>();
            }
            // A mark already present by equals is not added again, but the factory is still reset.
            if (!marks.contains(mark)) {
                marks.add(mark);
            }
            getMarkFactory().reset();
            requestLayout();
        }
    }

    @Override
    public void removeMark(SeekBarMark mark) {
        if (marks != null && mark != null && marks.contains(mark)) {
            marks.remove(mark);
            getMarkFactory().reset();
            requestLayout();
        }
    }

    public MarkFactory getMarkFactory() {
        if (markFactory == null) {
            // Created lazily on first use; setMarkFactory replaces it without calling reset.
            markFactory = new MarkerPainter(this);
        }
        return markFactory;
    }

    @Override
    public void setMarkFactory(MarkFactory factory) {
        markFactory = factory;
    }

    public interface MarkFactory {
        MarkDrawer createDrawer(SeekBarMark mark);

        void reset();
    }

    public interface MarkDrawer {
        void draw(Canvas canvas);
    }
}
