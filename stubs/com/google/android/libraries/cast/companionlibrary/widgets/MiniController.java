// Stand-in for com.google.android.libraries.cast.companionlibrary.widgets.MiniController of the
// Cast Companion Library (not served): a bar that opens the cast controller screen when tapped.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class MiniController extends LinearLayout {
    private OnMiniControllerChangedListener listener;

    public MiniController(Context context) {
        this(context, null);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    try {
                        listener.onTargetActivityInvoked(getContext());
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        // This stub hides the bar when the listener throws, where the library's
                        // MiniController instead reports the failure to its listener through
                        // onFailed.
                        setVisibility(GONE);
                    }
                }
            }
        });
    }

    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        this.listener = listener;
    }

    public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public interface OnMiniControllerChangedListener {
        void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException, NoConnectionException;
    }
}
