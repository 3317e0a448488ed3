/*
 * A bar that shows and hides itself with optional animations while tracking two separate inputs,
 * whether it is supported and whether it is requested visible; both must hold for it to be
 * showable. show and hide record the wanted state in shown. pristine stays true until the first of
 * them runs, and until then changes to the two inputs do not touch the view. After that, a change
 * in showability shows the bar again if it is meant to be shown, or hides it at once.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonControlBar extends LinearLayout implements VideoController.Showable {

    private boolean supported;
    /**
     * True until the first show or hide call, so that first call acts even when shown already
     * matches.
     */
    private boolean pristine;
    private boolean shown;
    private boolean requestedVisible;
    /**
     * Animation flag of the last show call, reused when the bar becomes showable again.
     */
    private boolean animateOnShow;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Set while clearAnimationQuietly runs so an end callback raised by clearing does not hide the
     * bar.
     */
    private boolean clearingAnimation;

    public CommonControlBar(Context context) {
        super(context);
        init(context, null);
    }

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        pristine = true;
        supported = true;
        requestedVisible = true;
        readAttributes(context, attrs);
        // A clickable bar consumes touches that land on it.
        setClickable(true);
        setAnimationCacheEnabled(false);
        // pristine is true here, so this only stores the initial values.
        applyVisibilityState(supported, requestedVisible);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int resId;
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonControlBar, 0, 0);
            supported = typedArray.getBoolean(R.styleable.M_CommonControlBar_m_supported, supported);
            // Parse showAnimation, hideAnimation.
            resId = typedArray.getResourceId(R.styleable.M_CommonControlBar_m_showAnimation, -1);
            if (resId != -1) {
                setShowAnimation(resId);
            }
            resId = typedArray.getResourceId(R.styleable.M_CommonControlBar_m_hideAnimation, -1);
            if (resId != -1) {
                setHideAnimation(resId);
            }
            typedArray.recycle();
        }
    }

    @Override
    public boolean isShowable() {
        return supported && requestedVisible;
    }

    @Override
    public void setSupported(boolean supported) {
        // Only a real change is passed on, so an equal value never triggers a show or hide.
        if (this.supported != supported) {
            applyVisibilityState(supported, requestedVisible);
        }
    }

    @Override
    public void setRequestedVisible(boolean visible) {
        if (requestedVisible != visible) {
            applyVisibilityState(supported, visible);
        }
    }

    @Override
    public void show(boolean animation) {
        // Later show calls only update animateOnShow. When not showable, shown is still set so the
        // bar appears once it becomes showable.
        animateOnShow = animation;
        if (pristine || !shown) {
            pristine = false;
            shown = true;
            if (isShowable()) {
                showBar(animation);
            }
        }
    }

    @Override
    public void hide(boolean animation) {
        // The first hide ever never animates, so a bar hidden at startup disappears at once.
        boolean first = pristine;
        if (first || shown) {
            pristine = false;
            shown = false;
            hideBar(animation && !first);
        }
    }

    public void setShowAnimation(int animation) {
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), animation));
    }

    public void setShowAnimation(Animation animation) {
        showAnimation = animation;
    }

    public void setHideAnimation(int animation) {
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), animation));
    }

    public void setHideAnimation(Animation animation) {
        hideAnimation = animation;
        if (hideAnimation != null) {
            hideAnimation.setAnimationListener(hideAnimationListener);
        }
    }

    protected void showBar(boolean animation) {
        clearAnimationQuietly();
        setVisibility(View.VISIBLE);
        playAnimation(showAnimation, animation);
    }

    protected void hideBar(boolean animation) {
        clearAnimationQuietly();
        // When not showable, or when no hide animation started, the bar goes GONE at once;
        // otherwise the hide listener sets GONE when the animation ends.
        if (!isShowable() || !playAnimation(hideAnimation, animation)) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Example: a shown bar whose support is turned off hides without animation while shown stays
     * true, so turning support back on shows it again with animateOnShow.
     */
    protected void applyShowable(boolean showable) {
        if (showable) {
            if (shown) {
                showBar(animateOnShow);
            }
        } else {
            hideBar(false);
        }
    }

    private void applyVisibilityState(boolean supported, boolean visible) {
        boolean lastShowable = isShowable();
        this.supported = supported;
        requestedVisible = visible;
        boolean currShowable = isShowable();
        if (currShowable != lastShowable && !pristine) {
            applyShowable(currShowable);
        }
    }

    private boolean playAnimation(Animation current, boolean animation) {
        boolean started = false;
        if (animation && current != null) {
            // reset lets a reused Animation run again from its beginning.
            current.reset();
            startAnimation(current);
            started = true;
        }
        return started;
    }

    private void clearAnimationQuietly() {
        clearingAnimation = true;
        try {
            clearAnimation();
        } finally {
            clearingAnimation = false;
        }
    }

    private final Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // No op.
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // No op.
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Ignores an end caused by clearing, and keeps the bar visible if show was called
            // during the hide animation.
            if (!clearingAnimation) {
                if (!shown) {
                    setVisibility(View.GONE);
                }
            }
        }
    };
}
