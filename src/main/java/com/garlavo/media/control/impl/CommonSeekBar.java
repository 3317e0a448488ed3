/*
 * Seek bar that shows a floating PopupWindow over the thumb while dragging and reports drag phases
 * to a SeekStateChangeListener. Its constructors install an internal change listener that
 * refreshes the popup, sends seek state codes and forwards every event to the listener a caller
 * sets through setOnSeekBarChangeListener. Playback updates arrive through onStateChanged, which
 * sets the drag flag, enabled state and progress, then calls onSeekStateApplied for subclasses.
 * refreshPopup decides in one place: it repositions the popup while shouldShowPopup holds and
 * dismisses it otherwise, and it runs on layout, configuration, visibility and progress changes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Seek bar that shows a popup above the current progress while dragging.
 * <pre>
 * &lt;declare-styleable name="M_CommonSeekBar"&gt;
 * &lt;attr name="m_popupContentLayout" /&gt;
 * &lt;/declare-styleable&gt;
 * </pre>
 */
public class CommonSeekBar extends AppCompatSeekBar implements
        VideoController.PlaybackStateListener, VideoController.SeekController {

    /**
     * Shared by every instance; updatePopupPosition refills it and location on each call before
     * reading them.
     */
    private static final Rect windowFrame = new Rect();

    private static final int[] location = new int[2];
    /**
     * Measure spec that lets the popup content take its natural size in both directions.
     */
    private static final int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * Layout id last inflated by setPopupContent(int); it is 0 when the content came from a view
     * or was cleared, so that id inflates again afterwards.
     */
    private int popupLayoutRes;
    private View popupContent;
    private PopupWindow popupWindow;
    private Drawable thumb;
    private boolean dragging;
    private SeekStateChangeListener seekStateListener;

    /**
     * Layout id read from m_popupContentLayout, applied in onFinishInflate once the popup window
     * exists.
     */
    private int popupContentLayoutId;

    /**
     * Listener set by callers; the internal seekBarListener stays installed on the widget and
     * forwards each event to this one.
     */
    private SeekBar.OnSeekBarChangeListener userSeekBarListener;

    public CommonSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // Goes through super because this class overrides setOnSeekBarChangeListener to only store
        // the caller's listener.
        super.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The popup window is created here and setPopupView needs it, so popup content can only be
        // set after inflation.
        popupWindow = createPopupWindow(getContext());
        if (popupContentLayoutId != 0) {
            setPopupContent(popupContentLayoutId);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekBar, 0, 0);
            popupContentLayoutId = a.getResourceId(R.styleable.M_CommonSeekBar_m_popupContentLayout, 0);
            a.recycle();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            refreshPopup();
            if (fromUser) {
                // Code 2 is sent only for user-driven changes, so progress set from playback state
                // does not report a seek.
                notifySeekState(2);
            }
            if (userSeekBarListener != null) {
                userSeekBarListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifySeekState(1);
            if (userSeekBarListener != null) {
                userSeekBarListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clears the drag flag, so refreshPopup calls from here on dismiss the popup.
            setDragging(false);
            notifySeekState(0);
            if (userSeekBarListener != null) {
                userSeekBarListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        this.userSeekBarListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            refreshPopup();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshPopup();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        refreshPopup();
    }

    @Override
    public float getPercent() {
        // Fraction of the bar filled, e.g. progress 250 of max 1000 gives 0.25.
        return (float) getProgress() / getMax();
    }

    @Override
    public long getSeekPosition() {
        // Always -1 here.
        return -1;
    }

    @Override
    public void setOnSeekStateChangeListener(final SeekStateChangeListener l) {
        seekStateListener = l;
    }

    @Override
    public void onStateChanged(final VideoController.PlaybackState state) {
        final boolean prepared = state.isPrepared;
        // The drag flag follows isCompleted from the state, and shouldShowPopup depends on that
        // flag.
        setDragging(state.isCompleted);
        setEnabled(prepared);
        if (prepared) {
            // When prepared, progress is max scaled by playbackSpeed, e.g. max 1000 and 0.4 give
            // 400; otherwise the bar is full while buffering and empty in any other case.
            setProgress((int) (getMax() * state.playbackSpeed));
        } else {
            setProgress(state.isBuffering ? getMax() : 0);
        }
        onSeekStateApplied(state);
    }

    /**
     * Hook run after each applied state; the base version only refreshes the popup.
     */
    protected void onSeekStateApplied(VideoController.PlaybackState state) {
        refreshPopup();
    }

    public boolean shouldShowPopup() {
        // Needs the drag flag, content and the view shown on screen; if any one is missing,
        // refreshPopup dismisses the popup.
        return isDragging() && popupContent != null && isShown();
    }

    public void setPopupContent(final int res) {
        // The same id does nothing; a new id is inflated without a parent, and 0 clears the
        // content.
        if (popupLayoutRes != res) {
            popupLayoutRes = res;
            if (res != 0) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                setPopupView(inflater.inflate(res, null));
            } else {
                setPopupView((View) null);
            }
        }
    }

    public void setPopupContent(final View view) {
        if (popupContent != view) {
            // Resets the stored id so a later setPopupContent(int) with the previous id inflates
            // again.
            popupLayoutRes = 0;
            setPopupView(view);
        }
    }

    public View getPopupContent() {
        return popupContent;
    }

    protected void setPopupView(final View view) {
        popupContent = view;
        popupWindow.setContentView(popupContent);
    }

    protected PopupWindow createPopupWindow(final Context context) {
        final PopupWindow window;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setFocusable(false);
        return window;
    }

    protected void updatePopupPosition() {
        getLocationOnScreen(location);
        getWindowVisibleDisplayFrame(windowFrame);
        // Screen x of the thumb: the bar's left edge on screen plus getProgressX.
        final int x = location[0] + getProgressX();
        final View contentView = popupContent;
        // Measured on every update so the offsets reflect content that changed since the last
        // show.
        contentView.measure(unspecifiedSpec, unspecifiedSpec);
        final int offsetX;
        // Popup opens towards the side of the window with more room.
        if (x > (windowFrame.left + windowFrame.right) / 2) {
            VideoController.setChecked(contentView, false);
            offsetX = -(contentView.getMeasuredWidth() + getOffsetX());
        } else {
            VideoController.setChecked(contentView, true);
            offsetX = getOffsetX();
        }
        // The negative height lifts the popup so its bottom meets the bar's top; the laid-out
        // height is used when known, the measured one before the first layout.
        final int offsetY = -(popupContent.getHeight() <= 0 ? popupContent.getMeasuredHeight() : popupContent.getHeight());
        final int screenX = x + offsetX;
        final int screenY = location[1] + offsetY;
        // A visible popup is moved in place with update; showAtLocation opens it the first time.
        if (popupWindow.isShowing()) {
            popupWindow.update(screenX, screenY, popupWindow.getWidth(), popupWindow.getHeight());
        } else {
            popupWindow.showAtLocation(CommonSeekBar.this, Gravity.TOP | Gravity.LEFT, screenX, screenY);
        }
    }

    protected int getOffsetX() {
        return (int) (-popupContent.getMeasuredWidth() / 2f);
    }

    protected void refreshPopup() {
        if (shouldShowPopup()) {
            updatePopupPosition();
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private int getProgressX() {
        return getAvailableLeft() + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        // Track width is the view width plus the thumb offset on both sides, minus padding and
        // thumb width; e.g. width 400, thumb offset 10, padding 16 each and a 20 px thumb give
        // 368, so 50% lands at 16 + 184 = 200.
        int availableWidth = getWidth() + getThumbOffset() * 2;
        availableWidth -= getPaddingLeft() + getPaddingRight();
        if (thumb != null) {
            availableWidth -= thumb.getIntrinsicWidth();
        }
        return availableWidth;
    }

    private void notifySeekState(int state) {
        if (seekStateListener != null) {
            seekStateListener.onSeekStateChanged(this, state);
        }
    }

    protected boolean isDragging() {
        return dragging;
    }

    protected void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
