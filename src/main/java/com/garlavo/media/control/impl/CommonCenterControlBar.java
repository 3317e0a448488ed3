/*
 * Keeps one chosen view of a layout centered in the bar's visible area by scrolling the bar. The
 * bar accepts exactly one direct child, which must be a CenterLayout. That layout watches its own
 * children: the first one added with LayoutParams gravity equal to Gravity.CENTER becomes the
 * target. After every layout pass or target change it scrolls its parent so the target's midpoint
 * lines up with the parent's midpoint, or centers the whole layout when there is no target.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CommonCenterControlBar extends CommonControlBar {

    public CommonCenterControlBar(Context context) {
        super(context);
    }

    public CommonCenterControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        validateChild(child);
        super.addView(child, index, params);
    }

    /**
     * Throws on a second child, or on any child that is not a CenterLayout.
     */
    private void validateChild(View child) throws IllegalStateException {
        if (getChildCount() > 0) {
            throw new IllegalStateException("Only supports one direct child");
        }
        if (!(child instanceof CommonCenterControlBar.CenterLayout)) {
            throw new IllegalStateException("Child must be CenterLayout.");
        }
    }

    public static class CenterLayout extends LinearLayout {

        private View target;
        /**
         * Listener set from outside; it gets each event before the target logic runs.
         */
        private ViewGroup.OnHierarchyChangeListener delegateListener;

        private ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (delegateListener != null) {
                    delegateListener.onChildViewAdded(parent, child);
                }
                // Only the first matching child becomes the target, and gravity must equal
                // Gravity.CENTER exactly, so CENTER_HORIZONTAL alone does not count.
                if (target == null) {
                    ViewGroup.LayoutParams clp = child.getLayoutParams();
                    if (clp instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) clp;
                        if (llp.gravity == Gravity.CENTER) {
                            setTarget(child);
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (delegateListener != null) {
                    delegateListener.onChildViewRemoved(parent, child);
                }
                // Removing the target centers the whole layout again; another centered child is
                // picked up only when it is added after this.
                if (target == child) {
                    setTarget(null);
                }
            }
        };

        public CenterLayout(Context context) {
            super(context);
            installHierarchyListener(context);
        }

        public CenterLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            installHierarchyListener(context);
        }

        /**
         * Calls super directly because the override below only stores a delegate.
         */
        private void installHierarchyListener(Context context) {
            // The internal listener stays installed; outside listeners are called from it.
            super.setOnHierarchyChangeListener(hierarchyListener);
        }

        @Override
        public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
            delegateListener = listener;
        }

        /**
         * Child positions are final only after layout, so centering is redone on each pass.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            recenter();
        }

        public void setTarget(View view) {
            if (target != view) {
                target = view;
                recenter();
            }
        }

        /**
         * The scroll offset is (start + end - parent size) / 2 along the orientation. Example:
         * layout left 0, target left 300 and width 100, parent width 200 give start 300, end 400
         * and scrollX 250, so the parent shows 250 to 450 with the target's middle at 350. Without
         * a View parent nothing happens.
         */
        private void recenter() {
            final ViewParent parent = getParent();
            if (parent instanceof View) {
                final View root = (View) parent;
                View target = this.target;
                if (getOrientation() == HORIZONTAL) {
                    int start;
                    int end;
                    if (target != null) {
                        start = getLeft() + target.getLeft();
                        end = start + target.getWidth();
                    } else {
                        start = getLeft();
                        end = getRight();
                    }
                    root.scrollTo((start + end - root.getWidth()) / 2, 0);
                } else {
                    int start;
                    int end;
                    if (target != null) {
                        start = getTop() + target.getTop();
                        end = start + target.getHeight();
                    } else {
                        start = getTop();
                        end = getBottom();
                    }
                    root.scrollTo(0, (start + end - root.getHeight()) / 2);
                }
            }
        }
    }
}
