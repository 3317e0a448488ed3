package com.garlavo.android.nlwidgetkit.inlinelayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;

/**
 * An overlay that shows its movable frame (the player) either docked over an anchor view, which it
 * follows while the page scrolls, or floating as a small window the user can drag. Subclasses name
 * the frame and own the full-screen state.
 */
public abstract class NLInlineLayout extends FrameLayout {

    protected MovableFrameLayout movableFrameLayout;

    private View anchorView;
    /**
     * Content id of the bound holder, kept apart from the holder, which a list may rebind to other
     * content.
     */
    private String boundContentId;
    private boolean active;
    private boolean floating;
    private final int[] location = new int[2];

    public NLInlineLayout(Context context) {
        super(context);
    }

    public NLInlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLInlineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLInlineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The frame stays hidden until it is attached to an anchor or floats.
        movableFrameLayout = (MovableFrameLayout) findViewById(getMovableFrameLayoutId());
        movableFrameLayout.setVisibility(INVISIBLE);
    }

    /**
     * Id of the MovableFrameLayout child that holds the player.
     */
    protected abstract int getMovableFrameLayoutId();

    public abstract boolean isFullScreen();

    public abstract void setFullScreen(boolean fullScreen);

    /**
     * Docks the frame over anchor, at the anchor's size, and shows it.
     */
    public void attachTo(View anchor) {
        anchorView = anchor;
        active = true;
        floating = false;
        movableFrameLayout.setMovable(false);
        movableFrameLayout.setVisibility(VISIBLE);
        updatePosition();
    }

    /**
     * Lays the docked frame over its anchor again, e.g. after the anchor moved. A floating frame
     * keeps its own place.
     */
    public void updatePosition() {
        if (anchorView == null || floating) {
            return;
        }
        anchorView.getLocationInWindow(location);
        int anchorX = location[0];
        int anchorY = location[1];
        getLocationInWindow(location);
        placeFrame(anchorX - location[0], anchorY - location[1], anchorView.getWidth(), anchorView.getHeight());
    }

    /**
     * Floats the frame at half this layout's width in the bottom right corner, keeping the
     * anchor's aspect ratio (16:9 without one), and lets the user drag it.
     */
    public void startFloating() {
        int width = getWidth() / 2;
        int height = anchorView != null && anchorView.getWidth() > 0
                ? width * anchorView.getHeight() / anchorView.getWidth() : width * 9 / 16;
        floating = true;
        active = true;
        placeFrame(getWidth() - width, getHeight() - height, width, height);
        movableFrameLayout.setMovable(true);
        movableFrameLayout.setVisibility(VISIBLE);
    }

    /**
     * Hides the frame and leaves its anchor. The layout stays active and keeps its holder, so the
     * holder coming back or floating shows it again.
     */
    public void detach() {
        anchorView = null;
        movableFrameLayout.setVisibility(INVISIBLE);
    }

    /**
     * Hides the frame and resets the layout.
     */
    public void dismiss() {
        movableFrameLayout.setVisibility(INVISIBLE);
        reset();
    }

    /**
     * Forgets the anchor, the holder and the floating state; the layout is no longer active.
     */
    public void reset() {
        anchorView = null;
        boundContentId = null;
        active = false;
        floating = false;
        movableFrameLayout.setMovable(false);
    }

    public boolean isShowing() {
        return movableFrameLayout != null && movableFrameLayout.getVisibility() == VISIBLE;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFloating() {
        return floating;
    }

    /**
     * Binds the player to holder and docks it over the holder's anchor.
     */
    public void bindHolder(InlineHolder holder) {
        boundContentId = holder != null ? holder.getContentId() : null;
        if (holder != null && holder.getAnchorView() != null) {
            attachTo(holder.getAnchorView());
        }
    }

    /**
     * Holders match by content id, so a recycled holder showing the same content matches too.
     */
    public boolean isBoundHolder(InlineHolder holder) {
        return holder != null && boundContentId != null
                && TextUtils.equals(holder.getContentId(), boundContentId);
    }

    public void onHolderAttached(InlineHolder holder) {
        if (isBoundHolder(holder)) {
            attachTo(holder.getAnchorView());
        }
    }

    public void onHolderDetached(InlineHolder holder) {
        if (isBoundHolder(holder) && !floating) {
            detach();
        }
    }

    /**
     * Reports the InlineHolder view holders of recyclerView to listener as they are attached and
     * detached, and keeps the docked frame over its anchor while the list scrolls.
     */
    public void bindRecyclerView(final RecyclerView recyclerView, final InlineHolderListener listener) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof InlineHolder && listener != null) {
                    listener.onHolderAttached((InlineHolder) holder);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof InlineHolder && listener != null) {
                    listener.onHolderDetached((InlineHolder) holder);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                updatePosition();
            }
        });
    }

    private void placeFrame(int x, int y, int width, int height) {
        ViewGroup.LayoutParams params = movableFrameLayout.getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            movableFrameLayout.setLayoutParams(params);
        }
        movableFrameLayout.setX(x);
        movableFrameLayout.setY(y);
    }
}
