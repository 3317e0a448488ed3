/*
 * Shows a popup that reports what a gesture changes, either as a fraction on a progress bar or as
 * a pair of formatted times. The child views are looked up in onFinishInflate by ids read from XML
 * attributes, and any update whose view was not found is skipped. showProgress and showPosition
 * write the new values first and show the popup only when it is hidden, so they can be called on
 * every step of a gesture. An optional GestureStrategy receives the Checkable view with each
 * update and sets its checked state.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * 一个弹出布局View,它可以显示手势操作的状态.
 * <br><br>
 * 布局中的可检查的View(Checkable), ProgressBar, 以及滚动位置和当前位置的TextView通过属性指定.
 * <br><br>
 * 我们通过{@link #showProgress(View, float)}或者{@link #showPosition(View, long, long, boolean)}来显示相关的手势.
 * <br>
 * 可以通过{@link #setGestureStrategy(GestureStrategy)}来定义可检查的View的状态.
 */
public class CommonGesturePopupLayout extends CommonPopupLayout {

    private TextView currentPositionView;

    private TextView scrollPositionView;

    private ProgressBar seekBar;

    private Checkable checkable;

    private VideoController.TimeFormatter formatter;

    private GestureStrategy gestureStrategy;

    /**
     * Resource ids come from readAttributes and are -1 when the attribute is absent or no
     * attributes were given.
     */
    private int checkableParentId;

    private int seekBarId;

    private int scrollPositionId;

    private int currentPositionId;

    public CommonGesturePopupLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CommonGesturePopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Children exist only after inflation finishes, so the lookups wait until now; an id of -1
     * finds no view and leaves that field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (ProgressBar) findViewById(seekBarId);
        scrollPositionView = (TextView) findViewById(scrollPositionId);
        currentPositionView = (TextView) findViewById(currentPositionId);
        checkable = (Checkable) findViewById(checkableParentId);
    }

    /**
     * 设置手势策略.
     *
     * @param strategy gesture strategy.
     * @see GestureStrategy
     */
    public void setGestureStrategy(GestureStrategy strategy) {
        gestureStrategy = strategy;
    }

    /**
     * 显示的手势类型将调整数据的量. 如音量, 比率数据.
     *
     * @param parent   a view use to hook and order the gesture popup layout.
     * @param progress the progress of the data need to show.
     */
    public void showProgress(View parent, float progress) {
        setProgress(progress);
        if (!isShowing()) {
            show(parent);
        }
    }

    /**
     * 显示的手势类型将调整位置的数据. 如播放的位置， 跳过时间.
     *
     * @param parent          a view use to hook and order the gesture popup layout.
     * @param scrollPosition  the scroll position.
     * @param currentPosition the current position.
     * @param isLive          whether the content is live.
     */
    public void showPosition(View parent, long scrollPosition, long currentPosition, boolean isLive) {
        updatePosition(scrollPosition, currentPosition, isLive);
        if (!isShowing()) {
            show(parent);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // A DefaultTimeFormatter is created on every path, so updatePosition never needs a null
        // check on formatter.
        formatter = new DefaultTimeFormatter(context);
        if (attrs == null) {
            checkableParentId = -1;
            seekBarId = -1;
            scrollPositionId = -1;
            currentPositionId = -1;
        } else {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout, 0, 0);
            checkableParentId = array.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCheckableParentId, -1);
            seekBarId = array.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureSeekBarId, -1);
            scrollPositionId = array.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureScrollPositionId, -1);
            currentPositionId = array.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCurrentPositionId, -1);
            array.recycle();
        }
    }

    private void setProgress(float progress) {
        // Progress is a fraction of the bar's maximum: with max 100, 0.37 shows 37 and passes 37
        // to the strategy; without a seek bar the fraction is only truncated, so 0.37 passes 0.
        int percent = (int) progress;
        if (seekBar != null) {
            percent = (int) (seekBar.getMax() * progress);
            seekBar.setProgress(percent);
        }
        if (gestureStrategy != null) {
            gestureStrategy.applyProgress(checkable, percent);
        }
    }

    private void updatePosition(long scrollPosition, long curPosition, boolean isLive) {
        if (gestureStrategy != null) {
            // The strategy gets the raw values before the live adjustment below, and checkable may
            // be null when no view matched its id.
            gestureStrategy.applyPosition(checkable, scrollPosition, curPosition);
        }
        if (scrollPositionView != null) {
            // For live content the offset is negated before formatting, so a scroll of 5000 is
            // passed as -5000 together with isLive.
            long scrollValue = isLive ? -scrollPosition : scrollPosition;
            scrollPositionView.setText(formatter.formatDuration(scrollValue, isLive));
        }
        if (currentPositionView != null) {
            // Live content shows 0 as its current position instead of curPosition.
            long currentValue = isLive ? 0 : curPosition;
            currentPositionView.setText(formatter.formatDuration(currentValue, false));
        }
    }

    /**
     * 自定义手势.
     */
    public interface GestureStrategy {
        /**
         * 手势进度.
         *
         * @param parent   parent view.
         * @param progress 进度值.
         */
        void applyProgress(Checkable parent, int progress);

        /**
         * 手势位置.
         *
         * @param parent          parent view.
         * @param scrollPosition  滚动值.
         * @param currentPosition 当前位置值.
         */
        void applyPosition(Checkable parent, long scrollPosition, long currentPosition);
    }

    /**
     * Checked手势策略.
     */
    public static class CheckableGestureStrategy implements GestureStrategy {

        @Override
        public void applyProgress(Checkable parent, int progress) {
            // Checked for any positive progress, so 0, such as a muted volume, leaves it
            // unchecked.
            parent.setChecked(progress > 0);
        }

        @Override
        public void applyPosition(Checkable parent, long scrollPosition, long currentPosition) {
            // Checked when the target is at or after the current position, e.g. 30000 against
            // 20000; a backward seek unchecks it.
            parent.setChecked(scrollPosition >= currentPosition);
        }
    }
}
