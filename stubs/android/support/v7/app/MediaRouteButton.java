// Stand-in for android.support.v7.app.MediaRouteButton of the mediarouter-v7 support library (not
// served): a plain button that shows the route chooser, or the route controller while a route
// other than the default one is selected. Its colour tells the two states apart.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private static final int COLOR_DISCONNECTED = 0xFF9E9E9E;
    private static final int COLOR_CONNECTED = 0xFF1E88E5;

    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();
    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh();
        }
    };

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setClickable(true);
        setContentDescription("Cast");
        refresh();
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // A null selector becomes EMPTY here, unlike the support library, which throws
        // IllegalArgumentException.
        this.selector = selector == null ? MediaRouteSelector.EMPTY : selector;
        if (isAttachedToWindow()) {
            MediaRouter.getInstance(getContext()).addCallback(this.selector, routerCallback);
        }
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory must not be null");
        }
        dialogFactory = factory;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaRouter.getInstance(getContext()).addCallback(selector, routerCallback);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        MediaRouter.getInstance(getContext()).removeCallback(routerCallback);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    /**
     * The chooser while the default route is selected, otherwise the controller.
     */
    public boolean showDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Without a FragmentActivity this stub returns false, whereas the support library
            // throws IllegalStateException.
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        MediaRouter.RouteInfo route = MediaRouter.getInstance(getContext()).getSelectedRoute();
        // Unlike the support library, this stub does not check whether a chooser or controller
        // dialog is already showing before it shows another.
        if (route.isDefault() || !route.matchesSelector(selector)) {
            MediaRouteChooserDialogFragment chooser = dialogFactory.onCreateChooserDialogFragment();
            chooser.setRouteSelector(selector);
            chooser.show(fm, "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        } else {
            dialogFactory.onCreateControllerDialogFragment()
                    .show(fm, "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        }
        return true;
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void refresh() {
        boolean connected = !MediaRouter.getInstance(getContext()).getSelectedRoute().isDefault();
        // The state shows only as a background colour, where the library's button draws a Cast
        // icon.
        setBackgroundColor(connected ? COLOR_CONNECTED : COLOR_DISCONNECTED);
    }
}
