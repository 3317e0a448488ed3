// Stand-in for android.support.v7.app.MediaRouteChooserDialogFragment of the mediarouter-v7
// support library (not served): lists the routes the selector finds; picking one selects it.
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;

    public MediaRouteChooserDialogFragment() {
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // A null selector becomes EMPTY in this stub, unlike the support library, which throws
        // IllegalArgumentException.
        this.selector = selector == null ? MediaRouteSelector.EMPTY : selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getActivity());
        router.isRouteAvailable(selector, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                routes.add(route);
            }
        }
        String[] names = new String[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        // A plain AlertDialog listing route names replaces the library's MediaRouteChooserDialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Cast to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routes.get(which).select();
                        dismiss();
                    }
                })
                .create();
    }
}
