package com.garlavo.android.chromecast.ui.widget;

import android.graphics.Point;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

/**
 * The point on screen a showcase hint points at: the centre of a menu item's action view or of a
 * view.
 */
public class MenuItemTarget {
    private final MenuItem mMenuItem;
    private final View mView;

    public MenuItemTarget(MenuItem menuItem) {
        mMenuItem = menuItem;
        mView = null;
    }

    public MenuItemTarget(View view) {
        mMenuItem = null;
        mView = view;
    }

    public View getView() {
        return mView != null ? mView : MenuItemCompat.getActionView(mMenuItem);
    }

    /**
     * Null when there is no view to point at.
     */
    public Point getPoint() {
        final View view = getView();
        if (view == null) {
            return null;
        }
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
