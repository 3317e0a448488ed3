/*
 * Puts a target view into full screen by stretching it and each ancestor below a root to fill
 * their parents, hiding their siblings, hiding system UI or setting the window fullscreen flag,
 * and changing the requested orientation. Every change is recorded in a FullScreenToken, and
 * exitFullScreen reverses the changes from that record. Having a token means full screen.
 * fullScreenActive also requires system UI support and drives the onEnterFullScreen and
 * onExitFullScreen hooks. System UI visibility reports drive the shown and hidden hooks. If the
 * bars are hidden within a second of appearing, a handler message reapplies the layout flags.
 * Hosts forward window focus and controls visibility changes through the public callbacks.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.LinkedList;

public class FullScreenController {

    private final View root;
    private final View target;
    /**
     * Starts from platform support and can be switched off by setFullScreenEnabled; when false,
     * entering full screen uses the window FLAG_FULLSCREEN instead of system UI flags.
     */
    private boolean systemUiSupported;
    private boolean fullScreenSupported;
    /**
     * Read only when fullScreenSupported is true: the value 3 selects sensor landscape, and any
     * other value selects portrait.
     */
    private int fullScreenOrientation;
    /**
     * Orientation requested on entry when fullScreenSupported is false; the initial UNSPECIFIED
     * makes applyScreenOrientation leave the activity's orientation alone.
     */
    private int orientation;
    private boolean fullScreenActive;
    /**
     * Non-null exactly while full screen; isFullScreen tests only this.
     */
    private FullScreenToken token;
    private boolean systemUiVisible;
    /**
     * Animation-clock time of the last hidden-to-shown transition, used to measure how long the
     * bars stayed visible.
     */
    private long systemUiShownTime;
    private Handler handler;

    public FullScreenController(View target) throws NullPointerException {
        this(target, null);
    }

    /**
     * root is the ancestor where sibling hiding stops; null means the target's root view, looked
     * up at entry time.
     */
    public FullScreenController(View target, View root) throws NullPointerException {
        if (target == null) {
            throw new NullPointerException("Target cannot be null.");
        }
        this.target = target;
        this.root = root;
        this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        this.systemUiSupported = SystemUiCompat.isSupported();

        // System reports pass fromSystem true, so they can fire the shown and hidden hooks and
        // schedule the re-hide.
        SystemUiCompat.setOnVisibilityChangeListener(target, new SystemUiCompat.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                onSystemUiVisibilityChanged(visibility, true);
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Tests isFullScreen rather than isFullScreenActive; the systemUiSupported check keeps
        // this to cases where system UI flags were used.
        if (systemUiSupported && isFullScreen() && hasFocus) {
            setSystemUiFlags(SystemUiCompat.FULLSCREEN_LAYOUT_FLAGS);
        }

        // Unlike the listener path, this fires a shown or hidden hook on every call, even without
        // a change or outside full screen, and it does not update systemUiVisible.
        int visibility = SystemUiCompat.getSystemUiVisibility(this.target);
        boolean visible = SystemUiCompat.isDefaultVisibility(visibility);
        if (visible) {
            onSystemUiShown();
        } else {
            onSystemUiHidden();
        }
    }

    public void setFullScreen(boolean fullScreen) {
        // Repeating the current state does nothing, so the layout work and hooks run once per
        // transition.
        if (fullScreen == isFullScreen()) return;
        if (fullScreen) {
            this.enterFullScreen();
        } else {
            this.exitFullScreen();
        }
        // Hooks fire only when system UI is supported; with it off, a token can exist while
        // fullScreenActive stays false.
        this.updateFullScreenState(this.systemUiSupported, fullScreen);
    }

    public void setFullScreenSupported(boolean supported) {
        this.fullScreenSupported = supported;
    }

    public void setFullScreenOrientation(int orientation) {
        this.fullScreenOrientation = orientation;
    }

    public void applyOrientation(int deviceOrientation) {
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.applyScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
        } else {
            this.applyScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, false);
        }
    }

    public void setDefaultOrientation(int orientation) {
        this.orientation = orientation;
    }


    public void setFullScreenEnabled(boolean enabled) {
        // Enabling is refused when the platform lacks system UI support.
        enabled = enabled && SystemUiCompat.isSupported();
        this.systemUiSupported = enabled;
        // Toggling this while already in full screen fires the enter or exit hook without touching
        // the layout.
        this.updateFullScreenState(enabled, this.isFullScreen());
        if (enabled) {
            // fromSystem false only refreshes systemUiVisible and systemUiShownTime; no hooks fire
            // and no re-hide is scheduled.
            this.onSystemUiVisibilityChanged(SystemUiCompat.getSystemUiVisibility(this.target), false);
        }
    }

    /**
     * Visible controls get FULLSCREEN_FLAGS and hidden controls get FULLSCREEN_LAYOUT_FLAGS;
     * nothing happens unless full screen is active.
     */
    public void onControlsVisibilityChanged(boolean visible) {
        if (this.isFullScreenActive()) {
            if (visible) {
                this.setSystemUiFlags(SystemUiCompat.FULLSCREEN_FLAGS);
            } else {
                this.setSystemUiFlags(SystemUiCompat.FULLSCREEN_LAYOUT_FLAGS);
            }
        }
    }

    public boolean isFullScreen() {
        return this.token != null;
    }

    public boolean isFullScreenActive() {
        return this.fullScreenActive;
    }

    /**
     * Subclass hooks; the four are empty here, and the enter and exit hooks run only on changes to
     * fullScreenActive.
     */
    protected void onEnterFullScreen() {

    }

    protected void onExitFullScreen() {

    }

    protected void onSystemUiShown() {

    }

    protected void onSystemUiHidden() {

    }

    private void enterFullScreen() {
        if (this.isFullScreen()) {
            return;
        }
        if (this.token != null) {
            this.token.restore();
        } else {
            this.token = new FullScreenToken();
        }
        // Must run after the token exists, because it stores the previous system UI flags and
        // requested orientation in the token.
        this.applyFullScreenFlags(true);

        this.hideSiblingsAndLayout(this.target, this.root != null ? this.root : this.target.getRootView(), false);
    }

    /**
     * For the given view, forces MATCH_PARENT size and zero margins, and turns off
     * fitsSystemWindows, recording originals in a SavedLayout added to the token. It then sets
     * each visible or invisible sibling to GONE and remembers which list it came from, and
     * recurses to the parent. Recursion stops when the parent is root or not a ViewGroup. Example
     * with root R > A > target T: T is stretched and its siblings in A hidden; then A is stretched
     * and laid out, but A's siblings in R stay visible.
     */
    private void hideSiblingsAndLayout(View view, View root, boolean saveLayout) {
        if (view == null) return;

        FullScreenToken token = this.token;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            SavedLayout layout = this.saveSizeParams(view, lp, null);
            layout = saveMarginParams(view, lp, layout);
            // Only ancestors have their padding zeroed; the target keeps its own padding.
            if (saveLayout) {
                layout = savePadding(view, layout);
            }
            boolean fitsWindow = SystemUiCompat.getFitsSystemWindows(view);
            if (fitsWindow) {
                if (layout == null) {
                    layout = new SavedLayout(view);
                }
                // true records that fitsSystemWindows was on, so exit turns it back on; null means
                // this view's setting was not touched.
                layout.forceLayout = true;
                SystemUiCompat.setFitsSystemWindows(view, false);
            }
            if (layout != null) {
                if (token.savedLayouts == null) {
                    token.savedLayouts = new LinkedList<SavedLayout>();
                }
                token.savedLayouts.add(layout);
            }
        }

        ViewParent parent = view.getParent();
        // Reaching root or a non-ViewGroup parent ends the walk; requestLayout lets the changed
        // parameters take effect.
        if (parent == root || !(parent instanceof ViewGroup)) {
            view.requestLayout();
            return;
        }

        ViewGroup viewGroup = (ViewGroup) parent;
        int c = viewGroup.getChildCount();
        for (int i = 0; i < c; ++i) {
            View child = viewGroup.getChildAt(i);
            // Checked before skipping the view itself, so a FullScreenObserver anywhere in the
            // chain or among siblings is registered and told true at once.
            if (child instanceof FullScreenObserver) {
                this.registerObserver(token, (FullScreenObserver) child);
            }

            if (child == view) {
                continue;
            }

            // Children already GONE are neither changed nor recorded, so exit leaves them GONE.
            switch (child.getVisibility()) {
                case View.VISIBLE:
                    child.setVisibility(View.GONE);
                    if (token.hiddenViews == null) {
                        token.hiddenViews = new LinkedList<View>();
                    }
                    token.hiddenViews.add(child);
                    break;

                case View.INVISIBLE:
                    child.setVisibility(View.GONE);
                    if (token.invisibleViews == null) {
                        token.invisibleViews = new LinkedList<View>();
                    }
                    token.invisibleViews.add(child);
                    break;
            }
        }

        // Ancestors pass true so their padding is also saved and zeroed.
        this.hideSiblingsAndLayout(viewGroup, root, true);
    }

    private void exitFullScreen() {
        if (!this.isFullScreen()) return;
        FullScreenToken token = this.token;
        if (token == null) return;

        // Flags and orientation are restored first, while the token still holds the saved values.
        this.applyFullScreenFlags(false);

        if (token.savedLayouts != null) {
            for (SavedLayout layout : token.savedLayouts) {
                // fitsSystemWindows is restored only on views where it was switched off.
                if (layout.forceLayout != null) {
                    SystemUiCompat.setFitsSystemWindows(layout.view, layout.forceLayout);
                }

                // Restoring padding is correct for every saved view: SavedLayout's constructor
                // reads the padding before savePadding zeroes it, and the target's padding is
                // never changed.
                layout.view.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom);

                ViewGroup.LayoutParams lp = layout.view.getLayoutParams();
                if (lp != null) {
                    // Unrecorded sizes default to MATCH_PARENT and unrecorded margins to 0, which
                    // are the values the save methods left in place.
                    lp.width = layout.width;
                    lp.height = layout.height;
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                        mlp.topMargin = layout.marginTop;
                        mlp.leftMargin = layout.marginLeft;
                        mlp.rightMargin = layout.marginRight;
                        mlp.bottomMargin = layout.marginBottom;
                    }
                }
            }
        }

        // Siblings go back to their previous state: VISIBLE for those in hiddenViews and INVISIBLE
        // for those in invisibleViews.
        if (token.hiddenViews != null) {
            for (View view : token.hiddenViews) {
                view.setVisibility(View.VISIBLE);
            }
        }

        if (token.invisibleViews != null) {
            for (View view : token.invisibleViews) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        // Each observer is told false before the token's lists are cleared.
        this.unregisterObservers(token);

        token.restore();
        this.token = null;
    }

    /**
     * apply true saves the current system UI flags and requested orientation into the token and
     * applies full-screen flags and orientation; false restores both from the token.
     */
    private void applyFullScreenFlags(boolean apply) {
        Activity activity = this.getActivity();
        if (apply) {
            if (this.systemUiSupported) {
                // Saved so exit can restore the exact previous visibility rather than a default.
                this.token.systemUiFlags = SystemUiCompat.getSystemUiVisibility(this.target);
                this.setSystemUiFlags(SystemUiCompat.FULLSCREEN_LAYOUT_FLAGS);
            } else if (activity != null) {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Chooses the entry orientation: sensor landscape or portrait when fullScreenSupported
            // is true, otherwise the default orientation. Passing true records the previous
            // requested orientation in the token.
            this.applyScreenOrientation(
                    this.fullScreenSupported ? (
                            this.fullScreenOrientation == 3 ?
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            : this.orientation,
                    apply);
        } else {
            // null means the window-flag path was used on entry, so exit clears FLAG_FULLSCREEN;
            // restoration follows what was saved at entry even if systemUiSupported changed since.
            Integer systemUiFlags = this.token.systemUiFlags;
            if (systemUiFlags != null) {
                this.setSystemUiFlags(systemUiFlags);
            } else if (activity != null) {
                activity.getWindow().setFlags(
                        0,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (activity != null) {
                // Set only when entry applied an orientation other than UNSPECIFIED with an
                // activity present; otherwise the orientation is left as it is.
                Integer requestedOrientation = this.token.requestedOrientation;
                if (requestedOrientation != null && requestedOrientation != activity.getRequestedOrientation()) {
                    activity.setRequestedOrientation(requestedOrientation);
                }
            }
        }
    }

    /**
     * UNSPECIFIED means no change. applyOrientation passes false, so it never writes to the token,
     * which may be null outside full screen.
     */
    private void applyScreenOrientation(int orientation, boolean fromFullScreen) {
        Activity activity = this.getActivity();
        if (activity != null && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            int currOrientation = activity.getRequestedOrientation();
            if (fromFullScreen) {
                // Recorded even when the orientation does not change, so exit compares against the
                // true previous value.
                this.token.requestedOrientation = currOrientation;
            }
            if (currOrientation != orientation) {
                activity.setRequestedOrientation(orientation);
            }
        }
    }

    private void registerObserver(FullScreenToken token, FullScreenObserver observer) {
        if (token.observers == null) {
            token.observers = new LinkedList<FullScreenObserver>();
        }
        token.observers.add(observer);
        observer.onFullScreenChanged(true);
    }

    private void unregisterObservers(FullScreenToken token) {
        if (token.observers != null) {
            for (FullScreenObserver observer : token.observers) {
                observer.onFullScreenChanged(false);
            }
            token.observers.clear();
        }
    }

    /**
     * Full screen counts as active only when system UI is supported and a token exists; the hooks
     * fire only on changes to that combined state.
     */
    private void updateFullScreenState(boolean systemUiSupported, boolean full) {
        boolean active = systemUiSupported && full;

        if (this.fullScreenActive != active) {
            this.fullScreenActive = active;
            if (active) {
                this.onEnterFullScreen();
            } else {
                this.onExitFullScreen();
            }
        }
    }

    /**
     * Any pending delayed re-hide is cancelled so it cannot override flags set explicitly here.
     */
    private void setSystemUiFlags(int flags) {
        if (this.handler != null) {
            this.handler.removeMessages(00001);
        }
        SystemUiCompat.setSystemUiVisibility(this.target, flags);
    }

    /**
     * Acts only on real transitions of systemUiVisible; repeated reports of the same state are
     * ignored.
     */
    private void onSystemUiVisibilityChanged(int visibility, boolean fromSystem) {
        boolean visible = SystemUiCompat.isDefaultVisibility(visibility);
        if (this.systemUiVisible != visible) {
            this.systemUiVisible = visible;
            if (visible) {
                this.systemUiShownTime = AnimationUtils.currentAnimationTimeMillis();
            }

            if (this.handler != null) {
                this.handler.removeMessages(00001);
            }
            // The re-hide and the hooks apply only to system reports while full screen is active.
            if (fromSystem && this.isFullScreenActive()) {
                if (!visible) {
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    // Example: bars shown at 10,000 ms and hidden at 10,300 ms give delta 300, so
                    // the flags are reapplied after 700 ms; a hide at 11,500 ms schedules nothing.
                    long delta = now - this.systemUiShownTime;
                    // Hidden again shortly after being shown: re-apply the fullscreen flags after the remaining time.
                    if (delta < 1000) {
                        if (this.handler == null) {
                            this.handler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 00001) {
                                        setSystemUiFlags(SystemUiCompat.FULLSCREEN_LAYOUT_FLAGS);
                                        return true;
                                    }

                                    return false;
                                }
                            });
                        }
                        this.handler.sendEmptyMessageDelayed(00001, Math.max(1000 - delta, 0));
                    }
                }

                if (visible) {
                    this.onSystemUiShown();
                } else {
                    this.onSystemUiHidden();
                }
            }
        }
    }

    /**
     * Records and forces both dimensions when either differs from MATCH_PARENT; width MATCH_PARENT
     * with height 200 saves (MATCH_PARENT, 200).
     */
    private SavedLayout saveSizeParams(View view, ViewGroup.LayoutParams lp, SavedLayout layout) {
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT ||
                lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (layout == null) {
                layout = new SavedLayout(view);
            }
            layout.width = lp.width;
            layout.height = lp.height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return layout;
    }

    /**
     * Margins are recorded and zeroed only when at least one is nonzero and the params support
     * margins.
     */
    private static SavedLayout saveMarginParams(View view, ViewGroup.LayoutParams layoutParams, SavedLayout layout) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
            if (mlp.topMargin != 0 || mlp.leftMargin != 0 || mlp.rightMargin != 0 || mlp.bottomMargin != 0) {
                if (layout == null) {
                    layout = new SavedLayout(view);
                }
                layout.marginTop = mlp.topMargin;
                layout.marginLeft = mlp.leftMargin;
                layout.marginRight = mlp.rightMargin;
                layout.marginBottom = mlp.bottomMargin;
                mlp.topMargin = 0;
                mlp.leftMargin = 0;
                mlp.rightMargin = 0;
                mlp.bottomMargin = 0;
            }
        }
        return layout;
    }

    /**
     * Padding is recorded and zeroed only when at least one side is nonzero; a layout created here
     * reads the padding before it is cleared.
     */
    private static SavedLayout savePadding(View view, SavedLayout layout) {
        int t = view.getPaddingTop();
        int l = view.getPaddingLeft();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        if (t != 0 || l != 0 || r != 0 || b != 0) {
            if (layout == null) {
                layout = new SavedLayout(view);
            }
            layout.paddingTop = t;
            layout.paddingLeft = l;
            layout.paddingRight = r;
            layout.paddingBottom = b;
            view.setPadding(0, 0, 0, 0);
        }
        return layout;
    }

    /**
     * Returns null unless the target's context is itself an Activity; then window flags and
     * orientation changes are skipped.
     */
    private Activity getActivity() {
        if (this.target != null) {
            Context context = this.target.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    /**
     * Original size, margins, padding and fitsSystemWindows state of one stretched view;
     * exitFullScreen restores every field.
     */
    private static class SavedLayout {
        public final View view;
        public int width;
        public int height;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        /**
         * null means fitsSystemWindows was not changed; true means it was on and was switched off.
         */
        public Boolean forceLayout;

        /**
         * Defaults match what the save methods leave unrecorded: MATCH_PARENT size and zero
         * margins. Padding starts as the view's current padding.
         */
        public SavedLayout(View view) {
            this.view = view;
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.paddingLeft = view.getPaddingLeft();
            this.paddingTop = view.getPaddingTop();
            this.paddingRight = view.getPaddingRight();
            this.paddingBottom = view.getPaddingBottom();
        }
    }

    /**
     * Record of every change made on entry; lists are created lazily, and null means nothing of
     * that kind was changed.
     */
    private static final class FullScreenToken {
        private LinkedList<View> hiddenViews;
        private LinkedList<View> invisibleViews;
        private LinkedList<FullScreenObserver> observers;
        private LinkedList<SavedLayout> savedLayouts;
        private Integer requestedOrientation;
        private Integer systemUiFlags;

        /**
         * Drops the recorded lists and orientation but keeps systemUiFlags.
         */
        private void restore() {
            this.requestedOrientation = null;
            this.savedLayouts = null;
            this.hiddenViews = null;
            this.invisibleViews = null;
            this.observers = null;
        }
    }

    /**
     * Implemented by views in the hidden chain or among their siblings; they get true when
     * registered on entry and false on exit.
     */
    public interface FullScreenObserver {
        void onFullScreenChanged(boolean fullScreen);
    }

}
