// Stand-in for android.support.v7.media.MediaRouter of the mediarouter-v7 support library (not
// served) with the Cast route provider of Google Play services: the routes are this device's own
// (the default route) and the one simulated Cast receiver (SimulatedReceiver), which discovery
// publishes for selectors asking for Cast routes. Callbacks run on the main thread.
package android.support.v7.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.SimulatedReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";

    private static MediaRouter sInstance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private final List<RouteInfo> routes = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
        SimulatedReceiver.powerOn();
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", CATEGORY_LIVE_VIDEO);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        // One router per application (a new application is a new process).
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new MediaRouter(appContext);
        }
        return sInstance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    /**
     * Registers the callback and runs discovery for its selector: routes found are announced to
     * it with onRouteAdded.
     */
    public void addCallback(final MediaRouteSelector selector, final Callback callback, int flags) {
        // The flags argument is ignored in this stub; the support library uses it, for example to
        // request active scanning.
        callbacks.put(callback, selector);
        discover(selector);
        for (final RouteInfo route : new ArrayList<>(routes)) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks.containsKey(callback)) {
                            callback.onRouteAdded(MediaRouter.this, route);
                        }
                    }
                });
            }
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * The flags argument is ignored here, unlike in the support library.
     */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        discover(selector);
        for (RouteInfo route : routes) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public void selectRoute(RouteInfo route) {
        // A null route is ignored here, whereas the support library throws
        // IllegalArgumentException.
        if (route == null || route == selectedRoute) {
            return;
        }
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        // Every registered callback is told synchronously, whatever its selector. The support
        // library filters events by each callback's selector and delivers them through its
        // handler.
        for (Callback callback : new ArrayList<>(callbacks.keySet())) {
            callback.onRouteUnselected(this, old);
        }
        for (Callback callback : new ArrayList<>(callbacks.keySet())) {
            callback.onRouteSelected(this, route);
        }
    }

    /**
     * The Cast provider answers a selector asking for Cast routes with the receiver's route.
     */
    private void discover(MediaRouteSelector selector) {
        if (selector == null) {
            return;
        }
        for (String category : selector.getControlCategories()) {
            if (category.startsWith(SimulatedReceiver.CATEGORY_CAST)) {
                CastDevice device = SimulatedReceiver.getInstance().getDevice();
                for (RouteInfo route : routes) {
                    if (route.getId().equals(device.getDeviceId())) {
                        return;
                    }
                }
                routes.add(new RouteInfo(this, device.getDeviceId(), device.getFriendlyName(), SimulatedReceiver.CATEGORY_CAST));
                return;
            }
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String id;
        private final String name;
        private final String category;

        RouteInfo(MediaRouter router, String id, String name, String category) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        /**
         * A Cast route supports every receiver application's category.
         */
        public boolean matchesSelector(MediaRouteSelector selector) {
            if (selector == null) {
                return false;
            }
            for (String wanted : selector.getControlCategories()) {
                if (wanted.equals(category) || wanted.startsWith(category + "/")) {
                    return true;
                }
            }
            return false;
        }

        public void select() {
            router.selectRoute(this);
        }

        @Override
        public String toString() {
            return "RouteInfo{" + id + ", " + name + "}";
        }
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
