/*
 * Extends the marker seek bar with a position label in its popup. When the popup view is set, a
 * ViewStub in the popup content is inflated, and a TextView with a configurable id is looked up in
 * the result. Each applied seek state's subtitle is stored, so a label found later starts with the
 * latest text.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonPositionSeekBar extends CommonMarkerSeekBar {

    private int positionViewId;
    private View positionContentView;
    private TextView positionTextView;
    private CharSequence pendingText;

    public CommonPositionSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes the default id is used. An id of 0 from the attribute disables the
        // label.
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPositionSeekBar, 0, 0);
            this.positionViewId = typedArray.getResourceId(R.styleable.M_CommonPositionSeekBar_m_popupPositionId, R.id.m_popup_position);
            typedArray.recycle();
        } else {
            this.positionViewId = R.id.m_popup_position;
        }
    }

    @Override
    protected void setPopupView(View view) {
        super.setPopupView(view);

        if (getPopupContent() != null) {
            // After inflate the ViewStub is no longer in the content, so a later call on the same
            // content finds no stub and inflates nothing.
            ViewStub positionView = (ViewStub) getPopupContent().findViewById(R.id.m_popup_position_viewstub);
            if (positionView != null) {
                setPositionContentView(positionView.inflate());
            }
        }
    }

    protected void setPositionContentView(View view) {
        // Setting the same view again does nothing. A new view drops the old label and shows the
        // stored text at once.
        if (this.positionContentView != view) {
            this.positionTextView = null;
            this.positionContentView = view;
            if (positionViewId != 0 && positionContentView != null) {
                positionTextView = (TextView) positionContentView.findViewById(positionViewId);
                if (positionTextView != null) {
                    positionTextView.setText(pendingText);
                }
            }
        }
    }

    protected View getPositionContentView() {
        return positionContentView;
    }

    @Override
    protected void onSeekStateApplied(VideoController.PlaybackState seekState) {
        CharSequence text = seekState.subtitle;
        // The text is stored even when no label exists or the label is hidden, so it can be
        // applied when the label appears.
        pendingText = text;
        if (positionTextView != null
                && positionTextView.getVisibility() == View.VISIBLE) {
            positionTextView.setText(text);
        }
        super.onSeekStateApplied(seekState);
    }
}
