/*
 * RelativeLayout that finds a seek bar and two text views among its children by ids from XML and
 * drives them from playback state. onFinishInflate resolves the ids through the setters, and
 * onStateChanged then writes title, subtitle or time text into the labels and scales the bar's
 * progress. Drag events from a plain seek bar become seek state codes for the
 * SeekStateChangeListener, while widgets that implement the controller interfaces themselves are
 * left out.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Groups a seek bar with duration and position labels found by id among its children.
 * <pre>
 * &lt;declare-styleable name="M_CommonSeekGroup"&gt;
 * &lt;attr name="m_seekBarId" /&gt;
 * &lt;attr name="m_positionId" /&gt;
 * &lt;attr name="m_durationId" /&gt;
 * &lt;/declare-styleable&gt;
 * </pre>
 */
public class CommonSeekGroup extends RelativeLayout implements VideoController.PlaybackStateListener, VideoController.SeekController {

    /**
     * When true the position label always shows subtitle; when false, completed states show
     * timeText instead.
     */
    private boolean useSeekPosition;

    private int seekBarId;
    private int positionId;
    private int durationId;

    private SeekBar seekBar;
    private TextView positionView;
    private TextView durationView;
    private SeekStateChangeListener seekStateListener;

    public CommonSeekGroup(Context context) {
        super(context);
        init(context, null);
    }

    public CommonSeekGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        useSeekPosition = true;
        // NO_ID marks an id with no attribute, and onFinishInflate then skips that child.
        seekBarId = View.NO_ID;
        positionId = View.NO_ID;
        durationId = View.NO_ID;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekGroup, 0, 0);
            seekBarId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_seekBarId, seekBarId);
            durationId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_durationId, durationId);
            positionId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_positionId, positionId);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (seekBarId != View.NO_ID) {
            // A child missing from the layout yields null, which each setter accepts; a child of
            // another type fails the cast.
            setSeekBar((SeekBar) findViewById(seekBarId));
        }
        if (durationId != View.NO_ID) {
            setDuration((TextView) findViewById(durationId));
        }
        if (positionId != View.NO_ID) {
            setPosition((TextView) findViewById(positionId));
        }
    }

    @Override
    public float getPercent() {
        final SeekBar seekBar = this.seekBar;
        if (seekBar != null) {
            // Progress over max; with no bar the percent is 0.
            return (float) seekBar.getProgress() / seekBar.getMax();
        } else {
            return 0f;
        }
    }

    @Override
    public long getSeekPosition() {
        // Always -1 here.
        return -1;
    }

    @Override
    public void setOnSeekStateChangeListener(final SeekStateChangeListener l) {
        seekStateListener = l;
    }

    @Override
    public void onStateChanged(final VideoController.PlaybackState state) {
        final boolean prepared = state.isPrepared;
        TextView textView;
        textView = durationView;
        if (textView != null) {
            textView.setEnabled(prepared);
            textView.setText(state.title);
        }
        textView = positionView;
        if (textView != null) {
            textView.setEnabled(prepared);
            // Subtitle is shown unless useSeekPosition is off and the state is completed.
            if (useSeekPosition || !state.isCompleted) {
                textView.setText(state.subtitle);
            } else {
                textView.setText(state.timeText);
            }
        }
        final SeekBar seekBar = this.seekBar;
        if (seekBar != null) {
            seekBar.setEnabled(prepared);
            if (prepared) {
                // Same mapping as CommonSeekBar: max scaled by playbackSpeed when prepared, full
                // while buffering, empty otherwise.
                seekBar.setProgress((int) (seekBar.getMax() * state.playbackSpeed));
            } else {
                seekBar.setProgress(state.isBuffering ? seekBar.getMax() : 0);
            }
        }
    }

    public void setUseSeekPosition(boolean useSeekPosition) {
        this.useSeekPosition = useSeekPosition;
    }

    public void setSeekBar(final SeekBar seekBar) {
        if (this.seekBar != seekBar) {
            if (this.seekBar != null) {
                // Detaches the group's listener from the old bar before switching.
                this.seekBar.setOnSeekBarChangeListener(null);
            }
            // A bar that is a SeekController has its own setOnSeekStateChangeListener, so only
            // other bars get the group's listener.
            if (seekBar != null && !(seekBar instanceof VideoController.SeekController)) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            // A bar that implements PlaybackStateListener is not kept, so onStateChanged does not
            // update it; CommonSeekBar implements both interfaces and is neither listened to nor
            // stored.
            this.seekBar = seekBar instanceof VideoController.PlaybackStateListener ? null : seekBar;
        }
    }

    public void setDuration(final TextView textView) {
        // Same rule as for the seek bar: a label that is a PlaybackStateListener is not kept.
        this.durationView = textView instanceof VideoController.PlaybackStateListener ? null : textView;
    }

    public void setPosition(final TextView textView) {
        this.positionView = textView instanceof VideoController.PlaybackStateListener ? null : textView;
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Code 2 for user drags only; 1 and 0 mark touch start and stop below.
                notifySeekState(2);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifySeekState(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifySeekState(0);
        }
    };

    private void notifySeekState(int state) {
        if (seekStateListener != null) {
            seekStateListener.onSeekStateChanged(this, state);
        }
    }
}
