package com.garlavo.headerrecyclerview.composite;

import android.view.View;

/**
 * A part of a screen built around a root view, with the view that shows its content.
 */
public interface Composite
{
    View getRootView();

    /**
     * May be null when the root holds no content view.
     */
    View getContentView();
}
