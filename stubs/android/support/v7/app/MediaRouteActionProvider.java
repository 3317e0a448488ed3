// Stand-in for android.support.v7.app.MediaRouteActionProvider of the mediarouter-v7 support
// library (not served): the action view of a cast menu item, a MediaRouteButton.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;
import android.view.ViewGroup;

public class MediaRouteActionProvider extends ActionProvider {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();
    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // A null selector becomes EMPTY in this stub, unlike the support library, which throws
        // IllegalArgumentException.
        this.selector = selector == null ? MediaRouteSelector.EMPTY : selector;
        if (button != null) {
            button.setRouteSelector(this.selector);
        }
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
        if (button != null) {
            button.setDialogFactory(factory);
        }
    }

    public MediaRouteButton getMediaRouteButton() {
        return button;
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        button = onCreateMediaRouteButton();
        button.setRouteSelector(selector);
        button.setDialogFactory(dialogFactory);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return button != null && button.showDialog();
    }
}
