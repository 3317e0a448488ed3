// Stand-in for android.support.v7.app.MediaRouteControllerDialogFragment of the mediarouter-v7
// support library (not served): names the selected route and offers to stop casting, which
// selects the default route again.
package android.support.v7.app;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

public class MediaRouteControllerDialogFragment extends DialogFragment {

    public MediaRouteControllerDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(router.getSelectedRoute().getName())
                .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.selectRoute(router.getDefaultRoute());
                    }
                })
                .create();
    }
}
