/*
 * Switches an inline player layout between docked in a place-holder view and floating, driven by
 * app bar offset changes and list scroll events. Each position handler returns early when the
 * layout or place holder is null, and acts only when the layout is active and not full screen. It
 * can also leave full screen, and it passes holder attach and detach events to a
 * PlayerInlineLayout.
 */
package com.garlavo.etn.player;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.garlavo.android.nlwidgetkit.inlinelayout.NLInlineLayout;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineScrollListener;

public class PlayerInlineListener implements InlineScrollListener, InlineHolderListener {

    private NLInlineLayout inlineLayout;
    private View placeHolder;

    public PlayerInlineListener(NLInlineLayout inlineLayout)
    {
        // With no place holder, every scroll and offset handler returns at once; only
        // exitFullScreen and the holder forwarding still act.
        this(inlineLayout, null);
    }

    public PlayerInlineListener(NLInlineLayout inlineLayout, View placeHolder)
    {
        this.inlineLayout = inlineLayout;
        this.placeHolder = placeHolder;
    }

    public boolean exitFullScreen()
    {
        // Returns true only when full screen was actually left, so the caller knows whether the
        // call changed anything.
        boolean result = false;
        if(inlineLayout != null && inlineLayout.isFullScreen())
        {
            inlineLayout.setFullScreen(false);
            result = true;
        }

        return result;
    }

    // Floats the player once the app bar is fully collapsed and docks it back into the place holder otherwise.
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        if(inlineLayout == null || placeHolder == null)
        {
            return;
        }

        // AppBarLayout reports offset as zero or negative while collapsing, hence Math.abs. With
        // range 300: offset -300 gives 300 >= 300, so the layout floats; a floating layout at
        // offset -120 gives 120 < 300, so it docks again.
        int dividingOffset = appBarLayout.getTotalScrollRange();
        if(inlineLayout.isActive() && !inlineLayout.isFullScreen())
        {
            if(inlineLayout.isFloating())
            {
                if(Math.abs(offset) < dividingOffset)
                {
                    inlineLayout.attachTo(placeHolder);
                }
            }
            else
            {
                if(Math.abs(offset) >= dividingOffset)
                {
                    inlineLayout.startFloating();
                }
                else
                {
                    // A docked layout that is not fully collapsed is repositioned to keep tracking
                    // the place holder as the bar moves.
                    inlineLayout.updatePosition();
                }
            }
        }
    }

    @Override
    public void onScrollStarted()
    {

    }

    @Override
    public void onScrolledOut()
    {
        if(inlineLayout == null || placeHolder == null)
        {
            return;
        }

        // Floating starts as soon as the list scrolls the place holder out, whatever the app bar
        // offset is.
        if(inlineLayout.isActive() && !inlineLayout.isFullScreen())
        {
            inlineLayout.startFloating();
        }
    }

    @Override
    public void onScrolledIn()
    {
        if(inlineLayout == null || placeHolder == null)
        {
            return;
        }

        if(inlineLayout.isActive() && !inlineLayout.isFullScreen())
        {
            inlineLayout.attachTo(placeHolder);
        }
    }

    @Override
    public void onScrollStopped()
    {

    }

    @Override
    public void onScrollChanged()
    {
        if(inlineLayout == null || placeHolder == null)
        {
            return;
        }

        // Only a docked layout follows the scroll; a floating layout stays where it is.
        if(inlineLayout.isActive() && !inlineLayout.isFullScreen() && !inlineLayout.isFloating())
        {
            inlineLayout.updatePosition();
        }
    }

    @Override
    public void onHolderAttached(InlineHolder holder)
    {
        // Holder events are dropped for any NLInlineLayout that is not a PlayerInlineLayout.
        if(inlineLayout instanceof PlayerInlineLayout)
        {
            ((PlayerInlineLayout) inlineLayout).onHolderAttached(holder);
        }
    }

    @Override
    public void onHolderDetached(InlineHolder holder)
    {
        if(inlineLayout instanceof PlayerInlineLayout)
        {
            ((PlayerInlineLayout) inlineLayout).onHolderDetached(holder);
        }
    }

}
