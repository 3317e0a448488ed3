package com.garlavo.android.nlwidgetkit.customrecyclerview.layoutmanager;

/**
 * A layout manager whose scrolling can be switched on and off per axis.
 */
public interface DirectionLockable {

    void setHorizontalScrollEnabled(boolean enabled);

    void setVerticalScrollEnabled(boolean enabled);
}
