package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.media.control.impl.CommonVideoController;

/**
 * A video controller with a cast button: the NLCommonCastControlBar with id m_cast_panel in its
 * layout is wired to the cast manager, and hidden while casting is not available.
 */
public class CastCommonVideoController extends CommonVideoController {
    public CastCommonVideoController(Context context) {
        super(context);
    }

    public CastCommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastCommonVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCastManager(NLCastManager castManager) {
        final View view = findViewById(R.id.m_cast_panel);
        if (view instanceof NLCommonCastControlBar) {
            if (castManager != null && castManager.isAvailable()) {
                castManager.initCastButton((NLCommonCastControlBar) view);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
