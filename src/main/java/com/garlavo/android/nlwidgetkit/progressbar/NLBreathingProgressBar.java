/*
 * Adds a pulsing scale effect on top of the circular progress bar. The animator is built and
 * started in the onInitialized hook, which runs inside the parent constructor. It shrinks the
 * whole view to 65% and back, repeating without end. Detaching cancels it, and the cancel listener
 * then restores full scale. Attaching starts it again if it is not already started.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NLBreathingProgressBar extends NLProgressBar
{
    // Assigned from onInitialized() during the super constructor, so it must have no initializer.
    private ObjectAnimator mBreathingAnimator;
    public NLBreathingProgressBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NLBreathingProgressBar(final Context context)
    {
        super(context);
    }

    public NLBreathingProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitialized()
    {
        super.onInitialized();
        final PropertyValuesHolder sxHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.65f);
        final PropertyValuesHolder syHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.65f);
        // Animates scaleX and scaleY together through the View property objects, so both axes
        // always stay equal.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, sxHolder, syHolder);
        // 600 ms per direction with REVERSE repeat makes one full shrink-and-grow take 1200 ms.
        objectAnimator.setDuration(600);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // Cancel leaves the view at whatever scale it had reached, so both axes are put
                // back to 1 here.
                setScaleX(1.0f);
                setScaleY(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        // Started during construction, so a first onAttachedToWindow finds it already started and
        // leaves it alone.
        objectAnimator.start();
        mBreathingAnimator = objectAnimator;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // isStarted keeps an animator that is already pulsing from being restarted.
        if (mBreathingAnimator != null && !mBreathingAnimator.isStarted())
        {
            mBreathingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (mBreathingAnimator != null)
        {
            // Stops the endless repeat once the view leaves the window and fires the scale reset
            // in the listener.
            mBreathingAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
