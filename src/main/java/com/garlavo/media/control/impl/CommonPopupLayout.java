/*
 * Shows this layout as the content of a PopupWindow it creates itself, placed next to an anchor
 * view or inside the padded visible screen area. showAt runs computeTargetRect, then measurePopup,
 * then computePlacement, which fills two per-axis candidate slots, measures the content if needed,
 * and swaps to the fallback slot when the content does not fit. The results are kept in the
 * current* fields, which showAt reads to update the showing popup or to show it again. Orientation
 * changes can refresh or dismiss a showing popup. The dismiss listener fires only for dismissals
 * that showAt does not start itself.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlavo.media.R;

import java.lang.ref.WeakReference;

public class CommonPopupLayout extends FrameLayout {

    /**
     * Rectangle the popup is placed around, in screen coordinates: the anchor view's bounds in
     * mode 0, or screenBounds in mode 2. Each layout pass rewrites it.
     */
    private final Rect target = new Rect();
    /**
     * computeTargetRect handles only these two values; any other value leaves target as it was.
     */
    private int targetMode = 0; // 0 anchor, 2 screen
    /**
     * Insets applied to the visible window frame to give screenBounds, which limits the room
     * available on each side.
     */
    private final Rect screenPadding = new Rect();
    private DismissListener dismissListener;
    private int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int maximalWidth = 0;
    private int maximalHeight = 0;
    private int offsetX;
    private int offsetY;
    /**
     * Packs an edge in bits 0x30 (read by getAlignEdge) and a mode in bits 0x3 (read by
     * getAlignMode).
     */
    private int horizontalAlign = 0;
    private int verticalAlign = 0;
    /**
     * 1 places the popup toward the left or top of the anchor and 2 toward the right or bottom; 0
     * picks the side with more room.
     */
    private int horizontalPreferredDirection = 2;
    private int verticalPreferredDirection = 2;
    private int maximalListItems = 0;
    private int updateBackgroundLevel;
    /**
     * 1 repositions a showing popup after an orientation change and 2 dismisses it; any other
     * value does nothing.
     */
    private int adjustConfigChanges = 0;
    private boolean modal;
    /**
     * Starts at 0, so the first applyConfiguration with a defined orientation reports a change.
     */
    private int orientation;
    private ConfigChangeListener configListener;
    private final int[] anchorLocation = new int[2];
    private final Rect windowFrame = new Rect();
    private final Rect screenBounds = new Rect();
    /**
     * True only while showAt dismisses the popup in order to show it again, so the dismiss
     * listener is not called for that.
     */
    private boolean dismissing;
    /**
     * Weak reference, so the popup does not keep the anchor alive; getCurrentParent returns null
     * once it is cleared or collected.
     */
    private WeakReference<View> anchorRef;
    /**
     * Placement that is actually used. Its per-axis fields are swapped with secondarySlot when the
     * content does not fit on the primary side.
     */
    private final Slot primarySlot = new Slot();
    private final Slot secondarySlot = new Slot();
    /**
     * Set by the gravity step for align mode 3; the final position is then shifted back by half
     * the content size.
     */
    private boolean centerX;
    private boolean centerY;
    /**
     * True when this axis may flip to secondarySlot; measureContent narrows it and
     * swapPlacementIfNeeded acts on it.
     */
    private boolean horizontalFit;
    private boolean verticalFit;
    /**
     * Outputs of the last layout pass, read by showAt and by the public getters.
     */
    private int currentWidth;
    private int currentHeight;
    private int currentX;
    private int currentY;
    private int currentGravity;
    /**
     * Size used for the fit test and for centering: either the requested size or, for
     * WRAP_CONTENT, the measured size.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Reset from the preferred directions on each pass; a 0 is replaced once it has been resolved.
     */
    private int horizontalDirectionCache;
    private int verticalDirectionCache;
    /**
     * Transparent drawable, created on first need, that stands in for a missing background in
     * modal mode; getPopupBackground hides it.
     */
    private Drawable modalBackground;
    private final PopupWindow popup;
    private PositionListener positionListener;
    private final int defaultAnimationStyle;
    private final Drawable defaultBackground;

    /**
     * The root of the inflated layout must be a T; the unchecked cast fails with
     * ClassCastException otherwise. No parent is passed, so the root's layout params are not
     * resolved against one.
     */
    public static <T extends CommonPopupLayout> T inflate2(Context context, int resId) {
        return (T) LayoutInflater.from(context).inflate(resId, null);
    }

    public CommonPopupLayout(Context context) {
        this(context, null);
    }

    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The popup must exist and its default style and background must be captured before init,
        // because readAttributes may change both through setters that go to the popup.
        PopupWindow popup = createPopup(context);
        this.defaultAnimationStyle = popup.getAnimationStyle();
        this.defaultBackground = popup.getBackground();
        this.popup = popup;
        init(context, attrs);
    }

    private static PopupWindow createPopup(Context context) {
        return new PopupWindow(context);
    }

    private void init(Context context, AttributeSet attrs) {
        PopupWindow popup = this.popup;
        // The layout itself becomes the popup content, so measure() and getMeasuredWidth() in
        // measureContent refer to what the popup shows.
        popup.setContentView(this);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Skips the internal dismiss that showAt makes before showing the popup again with
                // a different gravity or anchor.
                if (!dismissing) {
                    notifyDismissed();
                }
            }
        });
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, such as from the one-argument constructor, the field defaults stay
        // in place.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPopupLayout, 0, 0);
            // setModal runs first, so the background resolved later by setPopupBackground follows
            // the modal state set here.
            setModal(typedArray.getBoolean(R.styleable.M_CommonPopupLayout_m_modal, this.modal));
            setHorizontalScreenPadding(typedArray.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_horizontalScreenPadding, 0));
            setVerticalScreenPadding(typedArray.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_verticalScreenPadding, 0));

            // Each attribute falls back to the current field value, so an absent attribute leaves
            // the default; setters still clamp or mask the value.
            setOffsetX(typedArray.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_offsetX, this.offsetX));
            setOffsetY(typedArray.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_offsetY, this.offsetY));
            setPopupWidth(typedArray.getLayoutDimension(R.styleable.M_CommonPopupLayout_m_popupWidth, this.popupWidth));
            setPopupHeight(typedArray.getLayoutDimension(R.styleable.M_CommonPopupLayout_m_popupHeight, this.popupHeight));
            setMaximalWidth(typedArray.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_maxWidth, this.maximalWidth));
            setMaximalHeight(typedArray.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_maxHeight, this.maximalHeight));
            setHorizontalAlign(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_horizontalAlign, this.horizontalAlign));
            setVerticalAlign(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_verticalAlign, this.verticalAlign));
            setHorizontalPreferredDirection(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_horizontalPreferredDirection, this.horizontalPreferredDirection));
            setVerticalPreferredDirection(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_verticalPreferredDirection, this.verticalPreferredDirection));
            setMaximalListItems(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_maxListItems, this.maximalListItems));

            Drawable popupBackground = typedArray.getDrawable(R.styleable.M_CommonPopupLayout_m_popupBackground);
            if (popupBackground != null) {
                setPopupBackground(popupBackground);
            }
            // -1 marks the attribute as absent, so the popup's own animation style is kept.
            int popupAnimationStyle = typedArray.getResourceId(R.styleable.M_CommonPopupLayout_m_popupAnimationStyle, -1);
            if (popupAnimationStyle != -1) {
                setPopupAnimationStyle(popupAnimationStyle);
            }

            setUpdateBackgroundLevel(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_updateBackgroundLevel, this.updateBackgroundLevel));
            setAdjustConfigChanges(typedArray.getInt(R.styleable.M_CommonPopupLayout_m_adjustConfigChanges, this.adjustConfigChanges));
            typedArray.recycle();
        }
    }

    protected void notifyDismissed() {
        // Clearing the anchor makes refreshPosition return false until the next show.
        anchorRef = null;
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change counts as a change here, and only a showing popup is
        // adjusted.
        if (applyConfiguration(newConfig, true) && isShowing()) {
            switch (adjustConfigChanges) {
                case 1: {
                    refresh();
                    break;
                }
                case 2: {
                    dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when the orientation differs from the stored one. The listener receives
     * broadcast=true from onConfigurationChanged and false from showAt.
     */
    private boolean applyConfiguration(Configuration config, boolean broadcast) {
        boolean changed = false;
        if (orientation != config.orientation) {
            orientation = config.orientation;
            changed = true;
        }
        if (changed && this.configListener != null) {
            this.configListener.onConfigChanged(config, broadcast);
        }
        return changed;
    }

    public void show(View parent) {
        showAt(parent, false);
    }

    public void showAt(View parent, boolean replace) {
        // Records the current orientation before showing, so a later onConfigurationChanged reacts
        // only to a real rotation.
        applyConfiguration(getResources().getConfiguration(), false);
        // Captured before layoutPopup overwrites currentGravity, so it holds the previous pass's
        // gravity for the in-place update test.
        int gravity = currentGravity;
        layoutPopup(parent);

        int newX = currentX;
        int newY = currentY;
        int newWidth = currentWidth;
        int newHeight = currentHeight;
        int newGravity = currentGravity;
        if (positionListener != null) {
            positionListener.onPositionChanged(newX, newY, newGravity);
        }

        PopupWindow popup = this.popup;
        Drawable background = popup.getBackground();
        if (background != null) {
            background.setLevel(computeBackgroundLevel(newGravity));
        }

        if (popup.isShowing()) {
            WeakReference<View> last = anchorRef;
            // PopupWindow.update takes no gravity argument, so an in-place update is possible only
            // when the gravity and the anchor are unchanged; otherwise the popup is shown again.
            if (newGravity == gravity
                    && last != null && last.get() == parent) {
                popup.update(newX, newY, newWidth, newHeight, replace);
                return;
            }
            // try/finally resets the flag even if dismiss throws, so later real dismissals still
            // notify the listener.
            dismissing = true;
            try {
                popup.dismiss();
            } finally {
                dismissing = false;
            }
        }

        anchorRef = new WeakReference<>(parent);
        // Sizes are set before showAtLocation so that the new show uses them.
        popup.setWidth(newWidth);
        popup.setHeight(newHeight);
        popup.showAtLocation(parent, newGravity, newX, newY);
    }

    public boolean refresh() {
        return refreshPosition(false);
    }

    /**
     * Returns false when the popup is not showing or the anchor reference is gone; otherwise it
     * shows the popup again against the same anchor.
     */
    public boolean refreshPosition(boolean replace) {
        if (isShowing()) {
            View parent = getCurrentParent();
            if (parent != null) {
                showAt(parent, replace);
                return true;
            }
        }
        return false;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public View getCurrentParent() {
        WeakReference<View> reference = anchorRef;
        return reference != null ? reference.get() : null;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public int getCurrentGravity() {
        return currentGravity;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public final PopupWindow getPopup() {
        return popup;
    }

    /**
     * Only direct children are searched, and the first ListView wins; a nested list is not found.
     */
    public ListView getList() {
        int c = getChildCount();
        for (int i = 0; i < c; i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
        }
        return null;
    }

    public void setListAdapter(ListAdapter adapter) {
        ListView list = getList();
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        ListView list = getList();
        return list != null ? list.getAdapter() : null;
    }

    /**
     * A modal popup is focusable. A missing background is replaced by the transparent
     * modalBackground, and turning modal off drops that placeholder again.
     */
    public CommonPopupLayout setModal(boolean modal) {
        if (this.modal != modal) {
            this.modal = modal;
            PopupWindow popup = this.popup;
            popup.setFocusable(modal);
            Drawable last = popup.getBackground();
            Drawable curr = resolveBackground(modal, last);
            if (curr != last) {
                popup.setBackgroundDrawable(curr);
            }
        }
        return this;
    }

    public CommonPopupLayout useScreenTarget() {
        this.targetMode = 2;
        return this;
    }

    public int getTargetMode() {
        return targetMode;
    }

    /**
     * Returns the live rectangle, which every layout pass overwrites.
     */
    public Rect getTarget() {
        return target;
    }

    public CommonPopupLayout setHorizontalScreenPadding(int horizontal) {
        this.screenPadding.left = horizontal;
        this.screenPadding.right = horizontal;
        return this;
    }

    public CommonPopupLayout setVerticalScreenPadding(int vertical) {
        this.screenPadding.top = vertical;
        this.screenPadding.bottom = vertical;
        return this;
    }

    public Rect getScreenPadding() {
        return screenPadding;
    }

    public CommonPopupLayout setOffsetX(int offset) {
        this.offsetX = offset;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public CommonPopupLayout setOffsetY(int offset) {
        this.offsetY = offset;
        return this;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public CommonPopupLayout setPopupWidth(int width) {
        this.popupWidth = width;
        return this;
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public CommonPopupLayout setPopupHeight(int height) {
        this.popupHeight = height;
        return this;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    public CommonPopupLayout setMaximalWidth(int width) {
        // Negative values become 0, and 0 means no cap.
        this.maximalWidth = Math.max(width, 0);
        return this;
    }

    public int getMaximalWidth() {
        return maximalWidth;
    }

    public CommonPopupLayout setMaximalHeight(int height) {
        this.maximalHeight = Math.max(height, 0);
        return this;
    }

    public int getMaximalHeight() {
        return maximalHeight;
    }

    public CommonPopupLayout setHorizontalAlign(int align) {
        // Masking keeps the edge bits and the mode bits; for example, 0x31 gives edge 48 (middle)
        // and mode 1 (start).
        this.horizontalAlign = align & 0x33;
        return this;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public CommonPopupLayout setVerticalAlign(int align) {
        this.verticalAlign = align & 0x33;
        return this;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public CommonPopupLayout setHorizontalPreferredDirection(int direction) {
        this.horizontalPreferredDirection = direction;
        return this;
    }

    public int getHorizontalPreferredDirection() {
        return horizontalPreferredDirection;
    }

    public CommonPopupLayout setVerticalPreferredDirection(int direction) {
        this.verticalPreferredDirection = direction;
        return this;
    }

    public int getVerticalPreferredDirection() {
        return verticalPreferredDirection;
    }

    public CommonPopupLayout setMaximalListItems(int count) {
        this.maximalListItems = Math.max(count, 0);
        return this;
    }

    public int getMaximalListItems() {
        return maximalListItems;
    }

    public CommonPopupLayout setPopupBackground(Drawable background) {
        // In modal mode a null background becomes the transparent placeholder; otherwise a passed
        // placeholder is turned into null.
        this.popup.setBackgroundDrawable(resolveBackground(this.modal, background));
        return this;
    }

    public Drawable getPopupBackground() {
        Drawable background = popup.getBackground();
        // The placeholder was not chosen by the caller, so it is reported as no background.
        if (background == modalBackground) {
            background = null;
        }
        return background;
    }

    public Drawable getDefaultPopupBackground() {
        return defaultBackground;
    }

    private Drawable resolveBackground(boolean modal, Drawable background) {
        if (modal) {
            if (background == null) {
                background = modalBackground;
                if (background == null) {
                    background = new ColorDrawable(Color.TRANSPARENT);
                    modalBackground = background;
                }
            }
        } else {
            if (background == modalBackground) {
                background = null;
            }
        }
        return background;
    }

    public CommonPopupLayout setPopupAnimationStyle(int style) {
        this.popup.setAnimationStyle(style);
        return this;
    }

    public int getPopupAnimationStyle() {
        return popup.getAnimationStyle();
    }

    public int getDefaultPopupAnimationStyle() {
        return defaultAnimationStyle;
    }

    public CommonPopupLayout setUpdateBackgroundLevel(int update) {
        // Only bit 1 (horizontal test) and bit 2 (vertical test) are kept.
        this.updateBackgroundLevel = update & 0x3;
        return this;
    }

    public int getUpdateBackgroundLevel() {
        return updateBackgroundLevel;
    }

    /**
     * The horizontal test compares the horizontal gravity bits with Gravity.RIGHT and the vertical
     * test the vertical bits with Gravity.BOTTOM. With both update bits set, the horizontal result
     * is shifted to value 2 and
     * the vertical adds 1, so the level is 0..3. With one update bit it is 0 or 1.
     */
    public int computeBackgroundLevel(int gravity) {
        // Example: update 3 with gravity LEFT|BOTTOM gives 0, shifted to 0, then |1 gives level 1;
        // RIGHT|BOTTOM gives 3.
        int update = this.updateBackgroundLevel;
        int level = 0;
        if ((update & 1) != 0 && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            level |= 1;
        }
        if ((update & 2) != 0) {
            level <<= 1;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                level |= 1;
            }
        }
        return level;
    }

    public CommonPopupLayout setAdjustConfigChanges(int adjust) {
        this.adjustConfigChanges = adjust;
        return this;
    }

    public int getAdjustConfigChanges() {
        return adjustConfigChanges;
    }

    /**
     * The target rectangle and screen bounds must be computed first, since measurePopup and every
     * placement step read them.
     */
    private void layoutPopup(View parent) {
        computeTargetRect(parent);
        measurePopup();
    }

    /**
     * windowFrame is the visible part of the window. For example, a frame of 0..1080 with
     * horizontal padding 16 gives screenBounds 16..1064.
     */
    private void computeTargetRect(View parent) {
        parent.getWindowVisibleDisplayFrame(windowFrame);
        screenBounds.left = windowFrame.left + screenPadding.left;
        screenBounds.top = windowFrame.top + screenPadding.top;
        screenBounds.right = windowFrame.right - screenPadding.right;
        screenBounds.bottom = windowFrame.bottom - screenPadding.bottom;
        switch (targetMode) {
            case 0: {
                // Anchor mode uses the parent's on-screen position and its current size, so the
                // parent should already be laid out.
                parent.getLocationOnScreen(anchorLocation);
                final int x = anchorLocation[0];
                final int y = anchorLocation[1];
                final int w = parent.getWidth();
                final int h = parent.getHeight();
                target.set(x, y, x + w, y + h);
                break;
            }
            case 2: {
                target.set(screenBounds);
                break;
            }
        }
    }

    /**
     * MATCH_PARENT becomes the target size. WRAP_CONTENT is -2, so Math.min keeps it and the cap
     * only limits explicit or matched sizes; for example, MATCH_PARENT with a 900 px target and a
     * 600 cap gives 600.
     */
    private void measurePopup() {
        currentWidth = popupWidth;
        if (currentWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            currentWidth = target.width();
        }
        if (maximalWidth > 0) {
            currentWidth = Math.min(currentWidth, maximalWidth);
        }
        currentHeight = popupHeight;
        if (currentHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            currentHeight = target.height();
        }
        if (maximalHeight > 0) {
            currentHeight = Math.min(currentHeight, maximalHeight);
        }
        computePlacement();
    }

    private void computePlacement() {
        centerX = false;
        centerY = false;
        horizontalFit = false;
        verticalFit = false;
        // A preferred direction of 0 is resolved from the room around the target during this pass
        // and cached only until the next pass.
        horizontalDirectionCache = horizontalPreferredDirection;
        verticalDirectionCache = verticalPreferredDirection;

        // The order is required: the edge step sets the slot directions that the gravity step
        // reads, the room calculation needs the gravities, and the swap needs the measured content
        // size.
        computeHorizontalPlacement();
        computeVerticalPlacement();
        computeHorizontalGravity();
        computeVerticalGravity();
        measureContent();
        swapPlacementIfNeeded();

        currentGravity = primarySlot.horizontalGravity | primarySlot.verticalGravity;
        // Offsets are subtracted before mirroring, so a positive offset moves the popup left or up
        // under either gravity.
        currentX = primarySlot.anchorX - offsetX;
        currentY = primarySlot.anchorY - offsetY;

        if (primarySlot.horizontalGravity == Gravity.RIGHT) {
            // Under RIGHT or BOTTOM gravity the popup offset counts from the frame's far edge. For
            // example, with a right edge of 1080, an anchor at 800 and offsetX 0, x = 280, which
            // keeps the popup's right edge at 800.
            currentX = windowFrame.right - currentX;
        }
        if (primarySlot.verticalGravity == Gravity.BOTTOM) {
            currentY = windowFrame.bottom - currentY;
        }

        if (centerX) {
            // For example, a middle anchor at 540 with a content width of 300 gives x = 390.
            currentX -= (contentWidth / 2);
        }
        if (centerY) {
            currentY -= (contentHeight / 2);
        }
    }

    // Anchor edge: 0 auto, 16 start edge, 32 end edge, 48 middle; directions are 1 or 2.
    private void computeHorizontalPlacement() {
        // In auto mode the primary slot takes the target edge on the preferred side and the
        // secondary slot the opposite edge. Flipping is enabled only for a target with nonzero
        // width. For the other edges both slots share one anchor and differ only in direction.
        switch (getAlignEdge(horizontalAlign)) {
            case 0: {
                horizontalFit = target.width() != 0;
                if (resolveHorizontalDirection() == 1) {
                    primarySlot.anchorX = target.left;
                    secondarySlot.anchorX = target.right;
                    primarySlot.horizontalDirection = 1;
                    secondarySlot.horizontalDirection = 2;
                } else {
                    primarySlot.anchorX = target.right;
                    secondarySlot.anchorX = target.left;
                    primarySlot.horizontalDirection = 2;
                    secondarySlot.horizontalDirection = 1;
                }
                break;
            }
            case 16: {
                primarySlot.anchorX = target.left;
                secondarySlot.anchorX = target.left;
                primarySlot.horizontalDirection = 1;
                secondarySlot.horizontalDirection = 2;
                break;
            }
            case 32: {
                primarySlot.anchorX = target.right;
                secondarySlot.anchorX = target.right;
                primarySlot.horizontalDirection = 2;
                secondarySlot.horizontalDirection = 1;
                break;
            }
            case 48: {
                final int mid = (target.left + target.right) / 2;
                primarySlot.anchorX = mid;
                secondarySlot.anchorX = mid;
                if (resolveHorizontalDirection() == 1) {
                    primarySlot.horizontalDirection = 1;
                    secondarySlot.horizontalDirection = 2;
                } else {
                    primarySlot.horizontalDirection = 2;
                    secondarySlot.horizontalDirection = 1;
                }
                break;
            }
        }
    }

    private void computeVerticalPlacement() {
        // Same as the horizontal case with top and bottom: direction 1 puts the popup above the
        // anchor and 2 below it.
        switch (getAlignEdge(verticalAlign)) {
            case 0: {
                verticalFit = target.height() != 0;
                if (resolveVerticalDirection() == 1) {
                    primarySlot.anchorY = target.top;
                    secondarySlot.anchorY = target.bottom;
                    primarySlot.verticalDirection = 1;
                    secondarySlot.verticalDirection = 2;
                } else {
                    primarySlot.anchorY = target.bottom;
                    secondarySlot.anchorY = target.top;
                    primarySlot.verticalDirection = 2;
                    secondarySlot.verticalDirection = 1;
                }
                break;
            }
            case 16: {
                primarySlot.anchorY = target.top;
                secondarySlot.anchorY = target.top;
                primarySlot.verticalDirection = 1;
                secondarySlot.verticalDirection = 2;
                break;
            }
            case 32: {
                primarySlot.anchorY = target.bottom;
                secondarySlot.anchorY = target.bottom;
                primarySlot.verticalDirection = 2;
                secondarySlot.verticalDirection = 1;
                break;
            }
            case 48: {
                final int mid = (target.top + target.bottom) / 2;
                primarySlot.anchorY = mid;
                secondarySlot.anchorY = mid;
                if (resolveVerticalDirection() == 1) {
                    primarySlot.verticalDirection = 1;
                    secondarySlot.verticalDirection = 2;
                } else {
                    primarySlot.verticalDirection = 2;
                    secondarySlot.verticalDirection = 1;
                }
                break;
            }
        }
    }

    // Align mode: 0 auto, 1 start, 2 end, 3 centered.
    private void computeHorizontalGravity() {
        // In auto mode the gravity is opposite to the direction, so the popup's near edge touches
        // the anchor; this mode always allows flipping. Fixed modes give both slots the same
        // gravity, so a swap changes only the anchor. Centered uses LEFT plus a half-width shift.
        switch (getAlignMode(horizontalAlign)) {
            case 0: {
                horizontalFit = true;
                if (primarySlot.horizontalDirection == 1) {
                    primarySlot.horizontalGravity = Gravity.RIGHT;
                    secondarySlot.horizontalGravity = Gravity.LEFT;
                } else {
                    primarySlot.horizontalGravity = Gravity.LEFT;
                    secondarySlot.horizontalGravity = Gravity.RIGHT;
                }
                break;
            }
            case 1: {
                primarySlot.horizontalGravity = Gravity.LEFT;
                secondarySlot.horizontalGravity = Gravity.LEFT;
                break;
            }
            case 2: {
                primarySlot.horizontalGravity = Gravity.RIGHT;
                secondarySlot.horizontalGravity = Gravity.RIGHT;
                break;
            }
            case 3: {
                centerX = true;
                primarySlot.horizontalGravity = Gravity.LEFT;
                secondarySlot.horizontalGravity = Gravity.LEFT;
                break;
            }
        }
    }

    private void computeVerticalGravity() {
        // Mirrors the horizontal gravity step: auto mode puts the popup above (BOTTOM) or below
        // (TOP) the anchor and always allows a vertical flip.
        switch (getAlignMode(verticalAlign)) {
            case 0: {
                verticalFit = true;
                if (primarySlot.verticalDirection == 1) {
                    primarySlot.verticalGravity = Gravity.BOTTOM;
                    secondarySlot.verticalGravity = Gravity.TOP;
                } else {
                    primarySlot.verticalGravity = Gravity.TOP;
                    secondarySlot.verticalGravity = Gravity.BOTTOM;
                }
                break;
            }
            case 1: {
                primarySlot.verticalGravity = Gravity.TOP;
                secondarySlot.verticalGravity = Gravity.TOP;
                break;
            }
            case 2: {
                primarySlot.verticalGravity = Gravity.BOTTOM;
                secondarySlot.verticalGravity = Gravity.BOTTOM;
                break;
            }
            case 3: {
                centerY = true;
                primarySlot.verticalGravity = Gravity.TOP;
                secondarySlot.verticalGravity = Gravity.TOP;
                break;
            }
        }
    }

    /**
     * Measuring is needed for centering or for a possible flip, since both depend on the real
     * content size.
     */
    private void measureContent() {
        boolean measure = centerX || centerY;
        contentWidth = currentWidth;
        contentHeight = currentHeight;

        computeHorizontalAvailable(primarySlot);
        computeVerticalAvailable(primarySlot);

        int maxAvailableWidth = primarySlot.horizontalAvailable;
        int maxAvailableHeight = primarySlot.verticalAvailable;

        // A flip stays possible only when the cap cannot already keep the content within the
        // primary room and the secondary side has more room. For example, primary 300, secondary
        // 700 and no cap allow a flip and measuring against 700.
        if (horizontalFit) {
            horizontalFit = maximalWidth <= 0 || maximalWidth > maxAvailableWidth;
            if (horizontalFit) {
                computeHorizontalAvailable(secondarySlot);
                horizontalFit = maxAvailableWidth < secondarySlot.horizontalAvailable;
                if (horizontalFit) {
                    measure = true;
                    maxAvailableWidth = secondarySlot.horizontalAvailable;
                }
            }
        }

        if (verticalFit) {
            verticalFit = maximalHeight <= 0 || maximalHeight > maxAvailableHeight;
            if (verticalFit) {
                computeVerticalAvailable(secondarySlot);
                verticalFit = maxAvailableHeight < secondarySlot.verticalAvailable;
                if (verticalFit) {
                    measure = true;
                    maxAvailableHeight = secondarySlot.verticalAvailable;
                }
            }
        }

        // A centered axis gets twice the room, because the content extends to both sides of the
        // anchor. Sizes that are not WRAP_CONTENT are measured exactly.
        if (measure && (currentWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                || currentHeight == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            measure(
                    toMeasureSpec(currentWidth, centerX ? maxAvailableWidth * 2 : maxAvailableWidth),
                    toMeasureSpec(currentHeight, centerY ? maxAvailableHeight * 2 : maxAvailableHeight)
            );
            if (currentWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                contentWidth = getMeasuredWidth();
            }
            if (currentHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                contentHeight = getMeasuredHeight();
            }
        }
    }

    private void swapPlacementIfNeeded() {
        // Each axis is swapped on its own, only when flipping is allowed and the content is larger
        // than the primary room. For example, a content height of 500 with 300 below and 700 above
        // moves the popup above the anchor.
        if (horizontalFit && primarySlot.horizontalAvailable < contentWidth) {
            final int target = primarySlot.anchorX;
            final int gravity = primarySlot.horizontalGravity;
            final int available = primarySlot.horizontalAvailable;
            final int direction = primarySlot.horizontalDirection;

            primarySlot.anchorX = secondarySlot.anchorX;
            primarySlot.horizontalGravity = secondarySlot.horizontalGravity;
            primarySlot.horizontalAvailable = secondarySlot.horizontalAvailable;
            primarySlot.horizontalDirection = secondarySlot.horizontalDirection;

            secondarySlot.anchorX = target;
            secondarySlot.horizontalGravity = gravity;
            secondarySlot.horizontalAvailable = available;
            secondarySlot.horizontalDirection = direction;
        }
        if (verticalFit && primarySlot.verticalAvailable < contentHeight) {
            final int target = primarySlot.anchorY;
            final int gravity = primarySlot.verticalGravity;
            final int available = primarySlot.verticalAvailable;
            final int direction = primarySlot.verticalDirection;

            primarySlot.anchorY = secondarySlot.anchorY;
            primarySlot.verticalGravity = secondarySlot.verticalGravity;
            primarySlot.verticalAvailable = secondarySlot.verticalAvailable;
            primarySlot.verticalDirection = secondarySlot.verticalDirection;

            secondarySlot.anchorY = target;
            secondarySlot.verticalGravity = gravity;
            secondarySlot.verticalAvailable = available;
            secondarySlot.verticalDirection = direction;
        }
    }

    private void computeHorizontalAvailable(Slot pos) {
        // LEFT or TOP gravity means the popup extends right or down from the anchor, so the room
        // is measured to the far bound; otherwise it is measured back to the near bound.
        if (pos.horizontalGravity == Gravity.LEFT) {
            pos.horizontalAvailable = screenBounds.right - pos.anchorX;
        } else {
            pos.horizontalAvailable = pos.anchorX - screenBounds.left;
        }
    }

    private void computeVerticalAvailable(Slot pos) {
        if (pos.verticalGravity == Gravity.TOP) {
            pos.verticalAvailable = screenBounds.bottom - pos.anchorY;
        } else {
            pos.verticalAvailable = pos.anchorY - screenBounds.top;
        }
    }

    /**
     * Resolves 0 to the side with more room outside the target: 1 when the room on the left is
     * strictly larger, 2 on a tie.
     */
    private int resolveHorizontalDirection() {
        int direction = horizontalDirectionCache;
        if (direction == 0) {
            final int ds = target.left - screenBounds.left;
            final int de = screenBounds.right - target.right;
            direction = ds > de ? 1 : 2;
            horizontalDirectionCache = direction;
        }
        return direction;
    }

    private int resolveVerticalDirection() {
        int direction = verticalDirectionCache;
        if (direction == 0) {
            final int ds = target.top - screenBounds.top;
            final int de = screenBounds.bottom - target.bottom;
            direction = ds > de ? 1 : 2;
            verticalDirectionCache = direction;
        }
        return direction;
    }

    /**
     * WRAP_CONTENT becomes AT_MOST the available room; any other size is measured EXACTLY.
     */
    private int toMeasureSpec(int size, int max) {
        int mode = View.MeasureSpec.EXACTLY;
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            size = max;
            mode = View.MeasureSpec.AT_MOST;
        }
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * For example, align 0x12 gives mode 2 (end) and, through getAlignEdge, edge 16.
     */
    public static int getAlignMode(int align) {
        return align & 3;
    }

    public static int getAlignEdge(int align) {
        return align & 0x30;
    }

    /**
     * Called when the popup is dismissed, except for the dismiss that showAt makes before showing
     * again.
     */
    public interface DismissListener {

        void onDismissed(CommonPopupLayout popup);
    }

    public interface ConfigChangeListener {

        void onConfigChanged(Configuration configuration, boolean broadcast);
    }

    /**
     * Called from showAt before the popup is shown or updated, with the PopupWindow offsets and
     * the gravity they are relative to.
     */
    public interface PositionListener {

        void onPositionChanged(int x, int y, int gravity);
    }

    /**
     * One candidate placement per axis: the anchor coordinate, the gravity it is measured with,
     * the room on that side and the direction away from the target.
     */
    private static class Slot {

        int anchorX;
        int anchorY;

        int horizontalGravity;
        int verticalGravity;

        int horizontalAvailable;
        int verticalAvailable;

        int horizontalDirection;
        int verticalDirection;
    }
}
