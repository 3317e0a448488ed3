/*
 * Moves an NLInlineLayout between a placeholder view and a floating state as the page scrolls. App
 * bar offsets and scroll-in or scroll-out events decide whether the layout attaches to the
 * placeholder, floats or just repositions; none of these paths acts while the layout is inactive
 * or full screen. Holder events are forwarded only when the layout is a LandingPageInlineLayout.
 */
package com.garlavo.etn.support;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.garlavo.android.nlwidgetkit.inlinelayout.NLInlineLayout;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineScrollListener;
import com.garlavo.etn.ui.widget.LandingPageInlineLayout;

public class InlineLayoutController implements InlineScrollListener, InlineHolderListener {
    private NLInlineLayout inlineLayout;
    private View placeHolder;

    public InlineLayoutController(NLInlineLayout inlineLayout,View placeHolder){
        this.inlineLayout = inlineLayout;
        this.placeHolder = placeHolder;
    }

    /**
     * Returns true only when full screen was on and has just been turned off, so a caller can tell
     * whether the call changed anything.
     */
    public boolean dismissFullScreen(){
        if(inlineLayout != null && inlineLayout.isFullScreen()){
            inlineLayout.setFullScreen(false);
            return true;
        }
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if(inlineLayout != null && placeHolder != null) {
            // Threshold for floating: once the offset's magnitude reaches the app bar's full
            // scroll range the layout floats. Example: range 300, offset -300 floats a docked
            // layout; -120 repositions a docked one or re-attaches a floating one.
            int dividingOffset = appBarLayout.getTotalScrollRange();

            if (inlineLayout.isActive() && !inlineLayout.isFullScreen()) {

                if (inlineLayout.isFloating()) {
                    if (Math.abs(verticalOffset) < dividingOffset) {
                        inlineLayout.attachTo(placeHolder);
                    }
                } else {
                    if (Math.abs(verticalOffset) >= dividingOffset) {
                        inlineLayout.startFloating();
                    } else {
                        inlineLayout.updatePosition();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStarted() {

    }

    @Override
    public void onScrolledOut() {
        if(inlineLayout != null && placeHolder != null) {
            if (inlineLayout.isActive() && !inlineLayout.isFullScreen()) {
                inlineLayout.startFloating();
            }
        }
    }

    @Override
    public void onScrollChanged() {
        if(inlineLayout != null){
            // Unlike the other scroll callbacks this one does not require placeHolder, since it
            // never attaches to it.
            if(inlineLayout.isActive() && !inlineLayout.isFullScreen() && !inlineLayout.isFloating()){
                inlineLayout.updatePosition();
            }
        }
    }

    @Override
    public void onScrolledIn() {
        if(inlineLayout != null && placeHolder != null) {
            if (inlineLayout.isActive() && !inlineLayout.isFullScreen()) {
                inlineLayout.attachTo(placeHolder);
            }
        }
    }

    @Override
    public void onScrollStopped() {

    }

    @Override
    public void onHolderAttached(InlineHolder holder) {
        // The instanceof check also rejects a null inlineLayout, so no separate null test is
        // needed.
        if(inlineLayout instanceof LandingPageInlineLayout){
            ((LandingPageInlineLayout) inlineLayout).showHolderContent(holder);
        }
    }

    @Override
    public void onHolderDetached(InlineHolder holder) {
        if(inlineLayout instanceof LandingPageInlineLayout){
            ((LandingPageInlineLayout) inlineLayout).onHolderHidden(holder);
        }
    }
}
