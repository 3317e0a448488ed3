/*
 * Builds a dim layer that covers the whole window, added to the activity's decor view, holding a
 * message and a close button; tapping close removes the layer from its parent. show is the only
 * way to build one, because the constructor is private.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A one-time overlay over the activity that points out the cast button: the explaining text at the
 * target and a close button placed by the given layout params.
 */
public class CastShowcaseView extends RelativeLayout {
    /**
     * ARGB black at alpha 0xCC, about 80% opaque.
     */
    private static final int S_BACKGROUND_COLOR = 0xCC000000;

    private CastShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(S_BACKGROUND_COLOR);
        // Being clickable makes the layer consume taps on the dim area, so they do not reach the
        // views beneath it.
        setClickable(true);
    }

    public static void show(Activity activity, MenuItemTarget target, String explainMessage, String close,
            RelativeLayout.LayoutParams lp) {
        final CastShowcaseView showcase = new CastShowcaseView(activity);

        final TextView message = new TextView(activity);
        message.setText(explainMessage);
        message.setTextColor(0xFFFFFFFF);
        final RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message's top-left corner goes at the target's centre in window coordinates; without
        // a target or a target view, the message is centred.
        final Point point = target == null ? null : target.getPoint();
        if (point != null) {
            messageParams.leftMargin = point.x;
            messageParams.topMargin = point.y;
        } else {
            messageParams.addRule(CENTER_IN_PARENT);
        }
        showcase.addView(message, messageParams);

        final Button closeButton = new Button(activity);
        // A null close label falls back to the platform's OK string.
        closeButton.setText(close != null ? close : activity.getString(android.R.string.ok));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) showcase.getParent()).removeView(showcase);
            }
        });
        // Without caller params, the button sits in the bottom-right corner.
        RelativeLayout.LayoutParams buttonParams = lp;
        if (buttonParams == null) {
            buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonParams.addRule(ALIGN_PARENT_BOTTOM);
            buttonParams.addRule(ALIGN_PARENT_RIGHT);
        }
        showcase.addView(closeButton, buttonParams);

        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcase,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
