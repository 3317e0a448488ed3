/*
 * Installs itself as the hierarchy listener on every ViewGroup added below a container it is
 * attached to, so views added or removed at any depth are reported through onChildAdded and
 * onChildRemoved. When a subtree is added or removed, its existing descendants are reported as
 * well. The caller must attach it to the top container; that container's existing children are not
 * reported. AdapterViews receive the listener, but their children are not walked.
 */
package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class RecursiveHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public final void onChildViewAdded(View parent, View child) {
        this.onChildAdded(child);
        // The child is reported before its descendants, giving pre-order on addition.
        this.setListenerRecursively(child, this);
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // Descendants are detached and reported before the child itself, giving post-order on
        // removal.
        this.setListenerRecursively(child, null);
        this.onChildRemoved(child);
    }

    private void setListenerRecursively(View view, ViewGroup.OnHierarchyChangeListener listener) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            parent.setOnHierarchyChangeListener(listener);

            // AdapterView children are skipped; they are still reported through the listener set
            // on the AdapterView when they are added.
            if (!(view instanceof AdapterView)) {
                int c = parent.getChildCount();
                for (int i = 0; i < c; ++i) {
                    View child = parent.getChildAt(i);
                    if (listener != null) {
                        this.onChildViewAdded(parent, child);
                    } else {
                        this.onChildViewRemoved(parent, child);
                    }
                }
            }
        }
    }

    public abstract void onChildAdded(View child);

    public abstract void onChildRemoved(View child);

}
