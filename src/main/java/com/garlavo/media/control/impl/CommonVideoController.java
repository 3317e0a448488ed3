/*
 * Implements the on-screen controls for a video player as a view group that finds and wires its
 * own children as they are attached. When a child view arrives, the hierarchy scanner registers it
 * under each callback interface it implements (control bars, selectors, seek providers and
 * observers, debug renders, thumbnail configurators, mark views) and parses its tags into click
 * functions, text bindings and flag rules. Player callbacks from the VideoController base call
 * refreshComponents, which rebuilds a bitmask of state flags, reapplies the
 * visible/checked/enabled rules whose flags changed, and then formats the shared PlaybackState and
 * pushes it to every observer. Touch events go through a TouchGestureController whose callbacks
 * turn taps, pinches and scrolls into pause/resume, fullscreen, seek, volume and brightness
 * changes. Control-bar auto-hiding runs through a Handler message that is posted and cancelled as
 * touches start and end.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.Connection;
import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.control.MediaLogger;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.AdInfo;
import com.garlavo.media.control.assist.BrightnessManager;
import com.garlavo.media.control.assist.FlagSet;
import com.garlavo.media.control.assist.PeriodicTask;
import com.garlavo.media.control.assist.RecursiveHierarchyListener;
import com.garlavo.media.control.assist.SeekBarMark;
import com.garlavo.media.control.assist.TagConfiguration;
import com.garlavo.media.control.assist.TagParser;
import com.garlavo.media.control.assist.TimeoutAction;
import com.garlavo.media.control.assist.TouchGestureController;
import com.garlavo.media.control.assist.VolumeController;
import com.garlavo.media.control.impl.thumbnail.MetadataProvider;
import com.garlavo.media.control.utils.NetworkUtils;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Per-instance state lives in fields; only FLAGS, the flag constants and the gesture constants are
 * static, so every controller in the process uses one flag numbering and one set of flag names.
 */
public class CommonVideoController extends VideoController {
    /**
     * log tag.
     */
    public static final String TAG = "CommonVideoController";

    /**
     * Shared registry for the state bits kept in mCurrentFlags; each filter tag is turned into a
     * FlagSet.FlagMatcher built from this set, so the names passed to register are the ones that
     * visible, checked and enabled rules can refer to.
     */
    protected static final FlagSet FLAGS = new FlagSet();

    /**
     * Set on every onUpdateFlags pass, so it is 0 only before the first refresh; its change on
     * that first pass makes onRefreshComponents treat every bit as changed, and onChildAdded
     * checks it before applying rules to a newly attached view.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.nextFlag();
    /**
     * FLAG_TRUE is always set and FLAG_FALSE always cleared by onUpdateFlags, which lets a rule be
     * constant, for example a view whose visibility rule names only false stays hidden.
     */
    protected static final int FLAG_TRUE = FLAGS.register("true");
    protected static final int FLAG_FALSE = FLAGS.register("false");

    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.register("debug");
    protected static final int FLAG_IN_IDLE_STATE = FLAGS.register("idle");
    protected static final int FLAG_IN_LOADING_STATE = FLAGS.register("loading");
    protected static final int FLAG_IN_ERROR_STATE = FLAGS.register("error");
    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.register("playback");
    protected static final int FLAG_IS_PLAYING = FLAGS.register("playing");
    protected static final int FLAG_IS_BUFFERING = FLAGS.register("buffering");
    protected static final int FLAG_IS_COMPLETED = FLAGS.register("completed");
    protected static final int FLAG_IS_LIVE = FLAGS.register("live");
    protected static final int FLAG_IS_MBR = FLAGS.register("multi_bitrate");
    protected static final int FLAG_IS_CC_DETECTED = FLAGS.register("has_cc");
    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.register("multi_audio");
    protected static final int FLAG_IS_FULLSCREEN = FLAGS.register("full");
    protected static final int FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS = FLAGS.register("support_full");
    protected static final int FLAG_IS_LANDSCAPE = FLAGS.register("land");
    protected static final int FLAG_IS_EXPANDED = FLAGS.register("expanded");
    protected static final int FLAG_IS_CONNECTION_ENABLED = FLAGS.register("connection");
    protected static final int FLAG_IN_AD_PLAYING_STATE = FLAGS.register("ad_stitching");
    protected static final int FLAG_IS_SUBTITLES_DETECTED = FLAGS.register("has_subtitles");
    protected static final int FLAG_IS_ASPECT_RATIO_FILL = FLAGS.register("aspect_ratio_fill");
    protected static final int FLAG_IS_16_9_SCREEN = FLAGS.register("16_9_screen");
    protected static final int FLAG_IS_SUPPORT_VERTICAL_FULLSCREEN = FLAGS.register("support_vertical_fullscreen");

    /**
     * Milliseconds before shown control bars hide themselves; it can be replaced through the
     * m_hideControlBarsDelay attribute.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000;

    /**
     * gesture type.
     */
    public static final int GESTURE_NONE = 0;
    /**
     * Gesture bits combined with OR into mSupportedGestures; GESTURE_ALL (255) sets these five
     * bits and the three above them, so it enables every gesture defined here.
     */
    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1 << 0;
    public static final int GESTURE_PINCH_FULL_SCREEN = 1 << 1;
    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 1 << 2;
    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 1 << 3;
    public static final int GESTURE_SCROLL_VERTICAL_BRIGHTNESS = 1 << 4;
    public static final int GESTURE_ALL = 255;

    /**
     * Ten seconds, in milliseconds, moved per rewind or forward request unless the
     * m_fastForwardRewindOffset attribute or setFastForwardRewindOffset replaces it.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = (int) (10 * 1000);
    /**
     * Message codes for mHandler: one hides the control bars after the delay, the other runs a
     * refresh that was posted rather than run directly.
     */
    private static final int MSG_HIDE_CONTROL_BAR = 1;
    private static final int MSG_REFRESH_COMPONENTS = 2;

    /**
     * Rebuilt from zero in onRefreshComponents; between refreshes getFlags reads the last computed
     * set, so a state change is visible to rules only after the next refresh.
     */
    private int mCurrentFlags;

    /**
     * whether the screen is wider than 16:9.
     */
    private boolean mNoStandardScreen = false;

    /**
     * the latest value for {@link #setKeepControlBarsWhenMediaConnectionEnabled(boolean)}.
     */
    private boolean mKeepControlBarsWhenMediaConnectionEnabled;

    /**
     * the latest value for {@link #setKeepControlBar(boolean)}.
     */
    private boolean mRequestedKeepControlBar;

    /**
     * whether the controller bars are currently kept shown.
     */
    private boolean mComputedKeepControlBar;

    /**
     * whether the user is selecting something in a {@link Selector}.
     */
    private boolean mSelecting;

    /**
     * whether the controller bars should be hidden later.
     * <p>this is used internally and has nothing to do with the value of {@link #mRequestedKeepControlBar} or
     * {@link #mComputedKeepControlBar}.</p>
     */
    private boolean mHideControlBarLater;

    /**
     * whether the controller bars are being showed.
     */
    protected boolean mShowingControlBar;

    /**
     * the time interval in millisecond to request the controller bars to be hidden.
     * <p>if set to 0 or negative number, the controller bars will not be hidden until it gets hid by user operations.</p>
     */
    private int mHideControlBarsDelay;

    /**
     * the time interval in millisecond to update the position of media.
     */
    private int mUpdatePositionInterval;

    /**
     * the time offset in milliseconds for fast forward and fast rewind.
     */
    private int mFastForwardRewindOffset;

    /**
     * supported gestures.
     *
     * @see #GESTURE_ALL
     * @see #GESTURE_DOUBLE_CLICK_PAUSE
     * @see #GESTURE_SCROLL_HORIZONTAL_SEEK
     * @see #GESTURE_SCROLL_VERTICAL_BRIGHTNESS
     * @see #GESTURE_SCROLL_VERTICAL_VOLUME
     * @see #setSupportedGestures(int)
     * @see #addSupportedGestures(int)
     * @see #removeSupportedGestures(int)
     */
    private int mSupportedGestures;

    /**
     * current media time values.
     */
    private final PlaybackState mSeekState = new PlaybackState();

    /**
     * Receivers of mSeekState; each one gets the current state as soon as it is added and again on
     * every notifySeekStateChanged.
     */
    private final ArrayList<PlaybackStateListener> mSeekStateObservers = new ArrayList<PlaybackStateListener>();

    /**
     * Reacts to a seek provider: state 0 ends the drag and seeks, passing the provider's own seek
     * position; states 1 and 2 only move the dragged percentage shown; other values are ignored.
     */
    private final SeekController.SeekStateChangeListener mOnSeekStateChangeListener = new SeekController.SeekStateChangeListener() {
        @Override
        public void onSeekStateChanged(SeekController provider, int state) {
            float percent = provider.getPercent();
            switch (state) {
                case 0:
                    finishSeekGroupDragging(percent, provider.getSeekPosition());
                    break;
                case 1:
                case 2:
                    trackSeekGroupDragging(provider, percent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * the control bars which are shown and hidden together.
     */
    private final ArrayList<Showable> mControlBars = new ArrayList<Showable>();

    /**
     * whether the controller supports fullscreen controls (button, gesture and etc.)<br />
     * the layout of fullscreen-controls is different from the non-fullscreen-controls'.
     */
    private boolean mSupportFullscreenControls;

    /**
     * whether the vertical fullscreen is supported.
     */
    private boolean mSupportVerticalFullscreen;

    /**
     * whether the video fills the screen by default in vertical fullscreen.
     */
    private boolean mVerticalFullscreenDefaultFill;

    /**
     * the filter applied to the bitrate selectors.
     */
    private BitrateController.BitrateFilter mBitrateFilter;

    /**
     * the debug renders.
     */
    private final ArrayList<DebugInformationListener> mDebugRenders = new ArrayList<DebugInformationListener>();

    /**
     * the debug timer.
     */
    private final PeriodicTask mDebugTimer = new PeriodicTask() {
        // Runs while the debug view is enabled, debug mode is on and at least one render is
        // registered; it pushes the same text to each render and asks for the next call in 1000
        // ms, and returns -1 as soon as any of the three conditions fails.
        @Override
        protected long nextInterval() {
            if (!canUpdateDebugRenders()) {
                return -1L;
            }

            String text = getDebugInformation();
            for (DebugInformationListener renderer : mDebugRenders) {
                renderer.setDebugInformation(text);
            }

            return 1000L;
        }
    };

    /**
     * Metadata source handed to the thumbnail configurators; it is created once, from the video
     * view bound at that moment, the first time thumbnails are loaded.
     */
    private SubtitleCCConfigurator.MetaDataProvider mThumbInfoListener;

    /**
     * the interface to build time strings used to update time UI.
     *
     * @see TimeFormatter
     */
    private TimeFormatter mMediaTimeFormat;

    /**
     * whether should render debug information
     */
    private boolean mDebugViewEnabled = false;

    /**
     * decides the behaviour when the back button is pressed.
     */
    private OnBackPressedListener mOnBackPressedListener;

    /**
     * decides the behaviour when the retry button is clicked.
     */
    private OnRetryListener mOnRetryListener;

    /**
     * forwards the touches on the video view to the gesture detector.
     */
    private final OnTouchListener mOnTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lets touches on the bound video view drive the same gesture detector as touches on
            // the controller itself.
            return mMediaGestureDetector.onTouchAlternate(v, event);
        }
    };

    /**
     * handles gestures across the controller itself and the video view.
     */
    private TouchGestureController mMediaGestureDetector;

    /**
     * shows the volume while scrolling vertically.
     */
    private CommonGesturePopupLayout mGestureVolumePopWindow;

    /**
     * shows the brightness while scrolling vertically.
     */
    private CommonGesturePopupLayout mGestureBrightnessPopWindow;

    /**
     * shows the seek position while scrolling horizontally.
     */
    private CommonGesturePopupLayout mGestureFastSeekPopWindow;

    /**
     * handles details of {@link TouchGestureController.GestureListener}.
     */
    private final TouchGestureController.GestureListener mOnMediaGestureListener = new TouchGestureController.GestureListener() {
        /**
         * helps to manipulate scrolling offset.
         */
        private final TouchGestureController.ScrollOffsetTracker scrollHelper = new TouchGestureController.ScrollOffsetTracker();

        // Only has an effect when setDebugViewEnabled(true) was called; each call flips debug
        // mode, which in turn starts the debug timer through onDebugModeChanged.
        @Override
        public void onAutoHide() {
            if (mDebugViewEnabled) {
                switchDebugMode(!isInDebugMode());
            }
        }

        // A single tap flips the control bars between shown and hidden, and the tap is always
        // reported as handled.
        @Override
        public boolean canHandleSingleTap() {
            if (mShowingControlBar) {
                hideControlBar();
            } else {
                showControlBar();
            }
            return true;
        }

        // A double tap toggles pause and resume only in playback state and then shows the bars
        // with auto-hide; outside playback it is still consumed but does nothing.
        @Override
        public boolean canHandleDoubleTap() {
            if (isInPlaybackState()) {
                togglePauseResume();

                showControlBar();
            }
            return true;
        }

        // Spreading the fingers enters fullscreen and pinching them together leaves it.
        @Override
        public boolean onPinchZoom(boolean shrink) {
            setFullScreen(!shrink);
            return true;
        }

        // Gives an app listener the first chance to consume the scroll; only when it declines and
        // horizontal seek is enabled does the gesture move the seek preview, and it needs a
        // positive width because the step is divided by it.
        @Override
        public void onHorizontalScroll(int area, int distanceX, int distanceY) {
            if (!isInPlaybackState()) {
                return;
            }

            HorizontalScrollListener listener = getOnHorizontallyScrollListener();
            if (listener != null && listener.onHorizontalScroll(area, distanceX, distanceY)) {
                return;
            }

            // allow user to swipe on the video view for FF/FR.
            if ((mSupportedGestures & CommonVideoController.GESTURE_SCROLL_HORIZONTAL_SEEK) == 0) {
                return;
            }

            final int w = getWidth();
            // to avoid /0 in exceptional cases.
            if (w <= 0) {
                return;
            }

            // The step depends on distanceY over the view width: with a 1000 px wide view and
            // distanceY of 200, VOD moves 0.1 × 200 / 1000 = 0.02 of the range, live moves 0.5 ×
            // 200 / 1000 = 0.1. The start value is mSeekState.playbackSpeed, which updateSeekState
            // keeps as the current seek-bar fraction.
            final DataType.SeekRange range = getSeekRange();
            final float currentPercent = mSeekState.playbackSpeed;
            // live streams move faster than VOD for the same scroll distance.
            final float offsetPercent = (isLive() ? 0.5f : 0.1f) * distanceY / w;
            final long currentPosition = getCurrentPosition() - (range != null ? range.beginTime : 0);

            // The helper turns the start fraction plus step into the tracked fraction; multiplying
            // it by getDuration gives the position shown in the popup next to the current position
            // measured from the range start.
            scrollHelper.start(distanceX, currentPercent, offsetPercent);

            final long scrollPosition = (long) (scrollHelper.getCurrentValue() * getDuration());
            mGestureFastSeekPopWindow.showPosition(CommonVideoController.this, scrollPosition, currentPosition, isLive());
            trackSeekGroupDragging(null, scrollHelper.getCurrentValue());

            // Avoid of auto-hide Controller bar when user is dragging.
            showControlBar(false, true);
        }

        // Commits the seek only if the helper was still tracking, then stops it and closes the
        // popup; nothing happens here when horizontal seek is not an enabled gesture.
        @Override
        public void onHorizontalScrollEnd(int area) {
            if ((mSupportedGestures & CommonVideoController.GESTURE_SCROLL_HORIZONTAL_SEEK) != 0) {
                if (scrollHelper.isTracking()) {
                    finishSeekGroupDragging(scrollHelper.getCurrentValue());
                }
                scrollHelper.stop();
                mGestureFastSeekPopWindow.dismiss();
            }
        }

        // Requires a positive height because the step is divided by it; the sign is flipped so
        // that a distanceY of -100 on a 500 px view raises the value by 0.2.
        @Override
        public void onVerticalScroll(int area, int distanceX, int distanceY) {
            final int h = CommonVideoController.this.getHeight();
            // to avoid /0 in exceptional cases.
            if (h <= 0) {
                return;
            }

            boolean volumeSupported = (mSupportedGestures & CommonVideoController.GESTURE_SCROLL_VERTICAL_VOLUME) != 0;
            boolean brightnessSupported = (mSupportedGestures & CommonVideoController.GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0;
            // with both gestures enabled, area 1 adjusts the volume and area 3 the brightness.
            if (brightnessSupported && !(volumeSupported && area == 1)) {
                // With both gestures enabled, areas other than 1 and 3 do nothing; with only
                // brightness enabled every area adjusts brightness, and with only volume every
                // area reaches the volume branch below.
                if (volumeSupported && area != 3) {
                    return;
                }

                // Reads the current brightness fraction, applies the scroll step through the
                // helper and writes the result back through the manager before showing it in the
                // popup.
                BrightnessManager manager = BrightnessManager.getInstance();
                float currentPercent = manager.getBrightness();
                float offsetPercent = -distanceY * 1.0f / h;
                scrollHelper.start(-distanceX, currentPercent, offsetPercent);

                manager.setBrightness(getContext(), scrollHelper.getCurrentValue());
                mGestureBrightnessPopWindow.showProgress(CommonVideoController.this, scrollHelper.getCurrentValue());
            } else {
                VolumeController manager = VolumeController.getInstance();
                float currentPercent = manager.getVolumeRatio();
                float offsetPercent = -distanceY * 1.0f / h;
                scrollHelper.start(-distanceX, currentPercent, offsetPercent);

                manager.setVolumeRatio(scrollHelper.getCurrentValue(), false);
                mGestureVolumePopWindow.showProgress(CommonVideoController.this, scrollHelper.getCurrentValue());
            }
        }

        // Ends either vertical gesture: stops tracking and closes both popups, since only one of
        // them was shown.
        @Override
        public void onVerticalScrollEnd(int area) {
            scrollHelper.stop();
            mGestureVolumePopWindow.dismiss();
            mGestureBrightnessPopWindow.dismiss();
        }
    };

    /**
     * contains the thumbnail selectors.
     */
    private final ArrayList<SubtitleCCConfigurator> mThumbSelectors = new ArrayList<SubtitleCCConfigurator>();

    /**
     * horizontal marker list
     */
    private final ArrayList<MarkCallback> mMarkView = new ArrayList<MarkCallback>();

    /**
     * contains the instances of {@link Selector}.
     */
    private final ArrayList<Selector> mSelectors = new ArrayList<Selector>();

    /**
     * Opening or closing a selector changes mSelecting, and setKeepControlBar is replayed with the
     * last requested value so the bars stay up while a selector is open without losing the
     * caller's own keep request.
     */
    private final Selector.SelectorChangeListener mOnSelectorChangeListener = new Selector.SelectorChangeListener() {
        @Override
        public void onSelectorShown(Selector selector) {
            mSelecting = true;
            setKeepControlBar(mRequestedKeepControlBar);
        }

        @Override
        public void onSelectorHidden(Selector selector) {
            mSelecting = false;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    };

    /**
     * Forwards a user's bitrate pick or bandwidth range from a bitrate selector to the player.
     */
    private final BitrateController.BitrateChangeListener mOnBitrateChangeListener = new BitrateController.BitrateChangeListener() {
        @Override
        public void onBitrateChanged(DataType.IdBitrate bitrate) {
            switchBitrate(bitrate);
        }

        @Override
        public void onBandwidthChanged(int min, int max) {
            setBandwidthRange(min, max);
        }
    };

    /**
     * Forwards the closed-caption channel, audio stream or subtitle a selector chose to the
     * matching player switch; these listeners are attached in addSelector and cleared in
     * removeSelector.
     */
    private final ClosedCaptionControl.ClosedCaptionChangeListener mOnClosedCaptionChangeListener = new ClosedCaptionControl.ClosedCaptionChangeListener() {
        @Override
        public void onClosedCaptionChanged(int channel) {
            switchClosedCaption(channel);
        }
    };

    private final AudioStreamController.AudioStreamChangeListener mOnAudioStreamChangeListener = new AudioStreamController.AudioStreamChangeListener() {
        @Override
        public void onAudioStreamChanged(DataType.IdLanguage stream) {
            switchAudioStream(stream);
        }
    };

    private final SubtitleController.SubtitleChangeListener mOnSubtitleChangeListener = new SubtitleController.SubtitleChangeListener() {
        @Override
        public void onSubtitleChanged(DataType.IdLanguage stream) {
            switchSubtitle(stream);
        }
    };

    /**
     * Collects repeated rewind and forward requests into one seek: onStart records the position
     * relative to the seek range, each onUpdate moves it by the offset, and onEnd seeks once. It
     * works only in playback state with a range longer than zero; otherwise hasRange stays false
     * and the updates are ignored.
     */
    private final TimeoutAction mFRMultiClickDetector = new TimeoutAction() {
        private boolean hasRange;
        private long startPosition;
        private long rangeDuration;

        @Override
        protected void onStart() {
            boolean started = false;
            if (isInPlaybackState()) {
                DataType.SeekRange range = getSeekRange();
                if (range != null) {
                    long duration = range.endTime - range.beginTime;
                    if (duration > 0L) {
                        started = true;
                        startPosition = getCurrentPosition() - range.beginTime;
                        rangeDuration = duration;
                    }
                }
            }
            hasRange = started;
        }

        // Clamps the accumulated position to the range: starting at 5000 ms in a 60000 ms range,
        // two forwards of 10000 give 25000 and a preview of 25000 / 60000 ≈ 0.417, while one
        // rewind of 10000 stops at 0.
        @Override
        protected void onUpdate(int offset) {
            if (hasRange) {
                startPosition = Math.min(Math.max(startPosition + offset, 0L), rangeDuration);
                float percentage = startPosition / (float) rangeDuration;
                trackSeekGroupDragging(null, percentage);
            }
        }

        // onCancel runs first so that hasRange is false before the seek, and a later onUpdate
        // without a new onStart changes nothing.
        @Override
        protected void onEnd() {
            if (hasRange) {
                onCancel();
                float percentage = startPosition / (float) rangeDuration;
                finishSeekGroupDragging(percentage);
            }
        }

        @Override
        protected void onCancel() {
            hasRange = false;
        }
    };

    /**
     * One shared listener for views bound with bindOnClickListener; it calls onClickBoundView,
     * which does nothing here.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };

    /**
     * handles media status updating & UI updating.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        // Created on the thread that builds the view, so hiding and posted refreshes run on that
        // thread; unknown message codes are left unhandled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROL_BAR:
                    hideControlBar();
                    return true;
                case MSG_REFRESH_COMPONENTS:
                    refreshComponents();
                    return true;
            }

            return false;
        }
    });

    /**
     * the listener set by {@link #setOnHierarchyChangeListener(OnHierarchyChangeListener)}.
     */
    private OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

    /**
     * a listener which is used to observe view-hierarchy, child-view will be found out and initialized when
     * added, removed from / into the hierarchy.
     */
    private OnHierarchyChangeListener mOnHierarchyChangeListener = new OnHierarchyChangeListener() {
        // The scanner always sees the change first; a listener set through
        // setOnHierarchyChangeListener is only told afterwards, since that override stores it here
        // instead of replacing this listener.
        @Override
        public void onChildViewAdded(View parent, View child) {
            mHierarchyScanner.onChildViewAdded(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            mHierarchyScanner.onChildViewRemoved(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
            }
        }
    };

    /**
     * listens to changes in view-hierarchy and do initialization automatically.
     */
    private final RecursiveHierarchyListener mHierarchyScanner = new RecursiveHierarchyListener() {
        // A view implementing several interfaces is registered under each of them. Once the first
        // refresh has set FLAG_INITIALIZED, a late view gets all its rules applied against the
        // current flags (a change mask of -1); before that, the full pass of the first refresh
        // covers it.
        @Override
        public void onChildAdded(View view) {
            if (view instanceof Showable) {
                addControlBar((Showable) view);
            }

            if (view instanceof Selector) {
                addSelector((Selector) view);
            }

            if (view instanceof PlaybackStateListener) {
                addSeekStateObserver((PlaybackStateListener) view);
            }

            if (view instanceof SeekController) {
                addSeekStateProvider((SeekController) view);
            }

            if (view instanceof DebugInformationListener) {
                addDebugRender((DebugInformationListener) view);
            }

            if (view instanceof SubtitleCCConfigurator) {
                addThumbnailSelector((SubtitleCCConfigurator) view);
            }

            if (view instanceof MarkCallback) {
                addMarkView((MarkCallback) view);
            }

            // apply the built-in tag first, then the tag declared on the view itself.
            String tag = getBuiltInTag(view.getId());
            TagParser.parseTagAssignments(view, tag, mTagsCallback);

            tag = TagParser.getTagValue(view, mViewTagsLabel);
            TagParser.parseTagAssignments(view, tag, mTagsCallback);

            // FlagMatcher rules are only known after both tag sources are parsed, so this step
            // must come after the two parseTagAssignments calls.
            if (getFlags(FLAG_INITIALIZED)) {
                TagProperties p = getTagProperties(view);
                if (p != null) {
                    p.applyFlags(view, mCurrentFlags, -1);
                }
            }
        }

        // Undoes every registration of onChildAdded and also drops the view's text bindings and
        // tag rules, so a removed view is no longer updated by commits or refreshes.
        @Override
        public void onChildRemoved(View view) {
            if (view instanceof Showable) {
                removeControlBar((Showable) view);
            }

            if (view instanceof Selector) {
                removeSelector((Selector) view);
            }

            if (view instanceof PlaybackStateListener) {
                removeSeekStateObserver((PlaybackStateListener) view);
            }

            if (view instanceof SeekController) {
                removeSeekStateProvider((SeekController) view);
            }

            if (view instanceof DebugInformationListener) {
                removeDebugRender((DebugInformationListener) view);
            }

            if (view instanceof SubtitleCCConfigurator) {
                removeThumbnailSelector((SubtitleCCConfigurator) view);
            }

            if (view instanceof MarkCallback) {
                removeMarkView((MarkCallback) view);
            }

            // anyway
            unbindText(view);
            removeTagProperties(view);
        }
    };

    /**
     * receives the parsed view-tags of the controller's children.
     *
     * @see #initStyleable(Context, AttributeSet)
     * @see com.garlavo.media.control.assist.TagConfiguration
     */
    private final TagParser.TagCallback mTagsCallback = new TagParser.TagCallback() {
        // Only onclick and text are recognised; onclick names a method called by reflection on
        // this controller, text names a key filled in by TextsEditor commits. Other keys are
        // ignored.
        @Override
        public void onValueTag(View t, String key, String value) {
            if ("onclick".equals(key)) {
                bindClickFunction(t, value);
            } else if ("text".equals(key)) {
                bindText(t, value);
            }
        }

        // Each rule key keeps only its last matcher, so because the built-in tag is parsed before
        // the view's own tag, a rule declared on the view replaces a built-in rule of the same
        // kind.
        @Override
        public void onFilterTag(View t, String key, TagParser.TagFilter value) {
            if ("visible".equals(key)) {
                getTagProperties(t).visibleRule = new FlagSet.FlagMatcher(FLAGS, value);
            } else if ("checked".equals(key)) {
                getTagProperties(t).checkedRule = new FlagSet.FlagMatcher(FLAGS, value);
            } else if ("enabled".equals(key)) {
                getTagProperties(t).enabledRule = new FlagSet.FlagMatcher(FLAGS, value);
            }
        }

        // Parse problems are logged only when logging is enabled and never stop the view from
        // being added.
        @Override
        public void onParseError(String type, String value, String tag) {
            if (MediaLogger.isLoggingEnabled()) {
                MediaLogger.error(TAG, String.format("Failed to parse %s '%s' in tag '%s'", type, value, tag));
            }
        }
    };

    /**
     * the built-in tags in the form of (view id, tag) for the controller.
     */
    private SparseArray<String> mBuiltInTags = new SparseArray<String>();

    /**
     * the views bound to each text key.<br/>
     * All related views are updated when {@link TextsEditor#commit()} is called.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<String, Set<View>>();

    /**
     * the tag configuration: weakly held views (key) with their {@link TagProperties} (value).
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<View, TagProperties>();

    /**
     * the editor for {@link #mTexts}, created on first use.
     */
    private TextsEditor mTextsEditor;

    /**
     * the label to parse view-tag.
     */
    private String mViewTagsLabel;

    /**
     * decides the behaviour when the action from ad stitching is clicked
     */
    private OnAdStitchingClickListener mOnAdStitchingClickListener = new OnAdStitchingClickListener() {

        // Opens the ad's URL with an ACTION_VIEW intent from the view's context; a null ad or
        // empty URL does nothing.
        @Override
        public void onAdClick(AdInfo adInfo) {
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getUrl())) {
                Uri uri = Uri.parse(adInfo.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * When false, clicks on the ad area itself are ignored while the explicit see-more action
     * still works.
     */
    private boolean mAdStitchingFullScreenClickable = true;

    /**
     * Each constructor hands over to initialize, with null attributes when inflated from code.
     */
    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Defaults are assigned before initStyleable so XML attributes override them; the gesture
     * detector must exist before setSupportedGestures, which calls into it.
     */
    @SuppressLint("InflateParams")
    private void initialize(Context context, AttributeSet attrs) {
        VolumeController.init(context);
        BrightnessManager.init(context, false);

        mSupportFullscreenControls = true;
        mKeepControlBarsWhenMediaConnectionEnabled = true;
        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = 500;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;
        mSupportedGestures = GESTURE_ALL;

        // The gesture mask read here is applied to the detector below, after the detector is
        // created.
        initStyleable(context, attrs);

        // the volume and fast seek popups share one strategy instance.
        CommonGesturePopupLayout.CheckableGestureStrategy strategy = new CommonGesturePopupLayout.CheckableGestureStrategy();

        // The volume and brightness popups are separate views so each gesture shows its own
        // progress.
        mGestureVolumePopWindow = (CommonGesturePopupLayout) CommonPopupLayout.inflate2(context, R.layout.m_gesture_popup_volume);
        mGestureVolumePopWindow.setGestureStrategy(strategy);
        mGestureBrightnessPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.inflate2(context, R.layout.m_gesture_popup_brightness);
        mGestureFastSeekPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.inflate2(context, R.layout.m_gesture_popup_fast_seek);
        mGestureFastSeekPopWindow.setGestureStrategy(strategy);

        mMediaGestureDetector = new TouchGestureController(context);
        mMediaGestureDetector.setListener(mOnMediaGestureListener);
        setSupportedGestures(mSupportedGestures);

        // Calls the super method because this class overrides setOnHierarchyChangeListener to keep
        // an app listener aside; the scanner must stay the listener the view group actually calls.
        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);

        checkAspectRatio(context);
    }

    /**
     * With null attributes every default is kept. The tag configuration is loaded only when a
     * resource id is given, in cache mode 1, or 2 when m_cacheTagsConfig is true, and the typed
     * array is recycled at the end.
     */
    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonVideoController, 0, 0);

            mHideControlBarsDelay = a.getInt(R.styleable.M_CommonVideoController_m_hideControlBarsDelay, mHideControlBarsDelay);
            mUpdatePositionInterval = a.getInt(R.styleable.M_CommonVideoController_m_updatePositionInterval, mUpdatePositionInterval);
            mFastForwardRewindOffset = a.getInt(R.styleable.M_CommonVideoController_m_fastForwardRewindOffset, mFastForwardRewindOffset);
            mSupportedGestures = a.getInt(R.styleable.M_CommonVideoController_m_supportedGestures, mSupportedGestures);

            // parse view-tags config
            int configId = a.getResourceId(R.styleable.M_CommonVideoController_m_tagsConfig, -1);
            // A missing m_tagsConfig attribute comes back as -1, so no tags are loaded and the
            // built-in tag map stays empty.
            if (configId != -1) {
                int cacheMode = 1;
                if (a.getBoolean(R.styleable.M_CommonVideoController_m_cacheTagsConfig, false)) {
                    cacheMode = 2;
                }

                initTags(context, configId, cacheMode);
            }

            a.recycle();
        }
    }

    /**
     * If loading returns null the label stays null and the built-in tags stay as they were, so
     * only built-in tags added from code can apply.
     */
    private void initTags(final Context context, final int config, final int cacheMode) {
        TagConfiguration tags = TagConfiguration.load(context, config, cacheMode);
        if (tags != null) {
            mViewTagsLabel = tags.getLabel();
            mBuiltInTags = tags.getTags();
        }
    }

    /**
     * The ratio is always the long side over the short side, so orientation does not matter:
     * 1920×1080 gives about 1.778, which is not above 1.78 and counts as standard, while 2340×1080
     * gives about 2.17 and sets mNoStandardScreen.
     */
    private void checkAspectRatio(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float aspectRatio = width < height ? (float) height / width : (float) width / height;
        if (aspectRatio > 1.78f) {
            mNoStandardScreen = true;
        } else {
            mNoStandardScreen = false;
        }
    }

    /**
     * Runs after XML children exist; the first refreshComponents here sets FLAG_INITIALIZED and
     * applies every rule collected during inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupControllerBackground();
        setupLocalization();
        refreshComponents();
    }

    /**
     * Fills the fixed message views with localized strings by id; a missing view or one that is
     * not a TextView is skipped.
     */
    private void setupLocalization() {
        findAndSetText(R.id.m_loading_text, "nl.player.loading");
        findAndSetText(R.id.m_message_text, "nl.player.message");
        findAndSetText(R.id.m_error_text, "nl.player.error");
        findAndSetText(R.id.m_connection_text, "nl.player.connection");

        findAndSetText(R.id.m_loading_text, "nl.player.loading");
        // ad-stitching
        findAndSetText(R.id.m_advertisement_stop, "nl.player.advertisementstop");
        findAndSetText(R.id.m_ad_see_more, "nl.player.visitadvertiser");
    }

    /**
     * findViewById searches the whole subtree, so the target may be any descendant.
     */
    private void findAndSetText(int id, String key) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(LocalizedStrings.getString(getContext(), key));
        }
    }

    /**
     * inflates the logo stub when the app provides an m_logo drawable, otherwise the progress stub.
     */
    private void setupControllerBackground() {
        // Resources are looked up by name in the app's package, and getIdentifier returns 0 when a
        // name is absent, so an app without an m_logo drawable gets the progress placeholder and
        // one with it gets the logo stub.
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();

        int logoViewId = res.getIdentifier("m_background_panel_logo_stub", "id", packageName);
        int placeholderViewId = res.getIdentifier("m_background_panel_progress_stub", "id", packageName);
        int logoId = res.getIdentifier("m_logo", "drawable", packageName);
        ViewStub logoView = null;
        ViewStub placeholderView = null;
        if (logoViewId > 0) {
            logoView = (ViewStub) findViewById(logoViewId);
        }
        if (placeholderViewId > 0) {
            placeholderView = (ViewStub) findViewById(R.id.m_background_panel_progress_stub);
        }

        if (logoId == 0) {
            if (placeholderView != null) {
                placeholderView.inflate();
            }
        } else if (logoView != null) {
            logoView.inflate();
            ImageView imageLogo = (ImageView) findViewById(R.id.m_logo);
            imageLogo.setImageResource(logoId);
        }
    }

    /**
     * Runs the refresh now and drops any posted one, since a queued refresh after this would only
     * repeat it.
     */
    public void refreshComponents() {
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    /**
     * Removing the pending message first means any number of posts before the handler runs produce
     * one refresh.
     */
    public void postRefreshComponents() {
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        mHandler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    /**
     * The player switch runs first; a null bitrate is still passed to the player but leaves the
     * selectors unchanged.
     */
    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        super.switchBitrate(bitrate);

        // keep the bitrate selectors in sync with the switched bitrate.
        if (bitrate != null) {
            for (Selector selector : mSelectors) {
                if (selector instanceof BitrateController) {
                    BitrateController bitrateSelector = (BitrateController) selector;
                    bitrateSelector.setBitrate(bitrate.id);
                }
            }
        }
    }

    /**
     * Searches the activity's decor view; a null activity yields null.
     */
    public static CommonVideoController find(Activity root) {
        View rootView = root != null ? root.getWindow().getDecorView() : null;
        return find(rootView);
    }

    /**
     * Depth-first in child order, returning the root itself if it is a controller and otherwise
     * the first controller found; returns null when none exists or the root is null.
     */
    public static CommonVideoController find(View root) {
        if (root != null) {
            CommonVideoController result;
            if (root instanceof CommonVideoController) {
                result = (CommonVideoController) root;
                return result;
            }

            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                final int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = group.getChildAt(i);
                    result = find(child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * set a filter to all bitrate selectors.
     *
     * @param filter the filter for the bitrates.
     */
    public void setBitrateFilter(BitrateController.BitrateFilter filter) {
        // Applies the filter to the bitrate selectors registered now and keeps it in
        // mBitrateFilter.
        mBitrateFilter = filter;

        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateController) {
                BitrateController bitrateSelector = (BitrateController) selector;
                bitrateSelector.setBitrateFilter(mBitrateFilter);
            }
        }
    }

    /**
     * Refreshes only on an actual change; the value also decides whether back() leaves fullscreen
     * or finishes the activity.
     */
    public void setSupportFullScreenControls(boolean supported) {
        if (mSupportFullscreenControls != supported) {
            this.mSupportFullscreenControls = supported;
            refreshComponents();
        }
    }

    /**
     * The keep state depends on this value, so it is recomputed with the last requested keep
     * value.
     */
    public void setKeepControlBarsWhenMediaConnectionEnabled(boolean keep) {
        if (mKeepControlBarsWhenMediaConnectionEnabled != keep) {
            mKeepControlBarsWhenMediaConnectionEnabled = keep;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    }

    /**
     * @param offset the time offset for fast forward and fast rewind in milliseconds.
     *               The offset must be greater than 0.
     */
    public void setFastForwardRewindOffset(int offset) {
        // A zero or negative step is rejected with IllegalArgumentException and the old offset is
        // kept.
        if (offset <= 0) {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
        mFastForwardRewindOffset = offset;
    }

    /**
     * Set supported gestures
     *
     * @see com.garlavo.media.control.impl.CommonVideoController#GESTURE_ALL
     * @see com.garlavo.media.control.impl.CommonVideoController#GESTURE_DOUBLE_CLICK_PAUSE
     * @see com.garlavo.media.control.impl.CommonVideoController#GESTURE_PINCH_FULL_SCREEN
     * @see com.garlavo.media.control.impl.CommonVideoController#GESTURE_SCROLL_HORIZONTAL_SEEK
     * @see com.garlavo.media.control.impl.CommonVideoController#GESTURE_SCROLL_VERTICAL_BRIGHTNESS
     * @see com.garlavo.media.control.impl.CommonVideoController#GESTURE_SCROLL_VERTICAL_VOLUME
     */
    public void setSupportedGestures(final int features) {
        // Horizontal scrolling stays enabled in the detector whenever vertical fullscreen is
        // supported, even without the seek bit, and vertical scrolling is enabled if either the
        // volume or the brightness bit is set.
        mSupportedGestures = features;

        final TouchGestureController detector = mMediaGestureDetector;
        detector.setTapEnabled((features & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        detector.setPinchEnabled((features & GESTURE_PINCH_FULL_SCREEN) != 0);
        detector.setHorizontalScrollEnabled(mSupportVerticalFullscreen || (features & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        detector.setVerticalScrollEnabled((features & GESTURE_SCROLL_VERTICAL_VOLUME) != 0
                || (features & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);
    }

    /**
     * @see #setSupportedGestures(int)
     * @see #removeSupportedGestures(int)
     */
    public void addSupportedGestures(final int target) {
        // Adds bits with OR; removing uses AND NOT, so GESTURE_ALL minus GESTURE_PINCH_FULL_SCREEN
        // gives 255 & ~2 = 253.
        setSupportedGestures(mSupportedGestures | target);
    }

    /**
     * @see #setSupportedGestures(int)
     * @see #addSupportedGestures(int)
     */
    public void removeSupportedGestures(final int features) {
        setSupportedGestures(mSupportedGestures & ~features);
    }

    /**
     * set the implementation to build time strings used in UI.
     *
     * @see TimeFormatter
     */
    public void setTimeFormat(TimeFormatter format) throws NullPointerException {
        // Null is rejected; getTimeFormat creates a DefaultTimeFormatter on first use when none
        // was set.
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }

        mMediaTimeFormat = format;
    }

    public TimeFormatter getTimeFormat() {
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new DefaultTimeFormatter(getContext());
        }

        return mMediaTimeFormat;
    }

    /**
     * State 2 is what onUpdateFlags reads as loading and state 1 as idle, so these calls drive the
     * loading and idle flags after the state-change refresh.
     */
    public void showLoading() {
        setControllerState(2);
    }

    public void showLoading(CharSequence text) {
        // The text is committed before the state change so the bound views already show it when
        // the loading rules make them visible.
        editTexts().setLoadingText(text).commit();
        showLoading();
    }

    public void showMessage() {
        setControllerState(1);
    }

    public void showMessage(CharSequence text) {
        editTexts().setMessageText(text).commit();
        showMessage();
    }

    public void setDebugViewEnabled(boolean enabled) {
        mDebugViewEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children do, so gestures are tracked even when
        // a child button consumes the touch.
        mMediaGestureDetector.handleTouchState(this, event);

        // keep the controller bars shown while touched, and hide them later when the touch ends.
        if (mShowingControlBar) {
            // While the bars are shown, a press or move cancels the pending hide and a release or
            // cancel schedules it again, so bars stay up as long as a finger is down.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setHideControlBarLater(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setHideControlBarLater(true);
                    break;
            }
        }

        super.dispatchTouchEvent(event);

        // Always reports the event as handled so the controller keeps receiving the rest of the
        // gesture whatever the children return.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child consumed reach the gesture detector here.
        return mMediaGestureDetector.onTouch(this, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onBindVideoView(VideoView videoView) {
        // The vertical fullscreen settings may have been set while no video view was bound, so
        // they are applied again to the new view.
        super.onBindVideoView(videoView);

        // handle touch event like a touch event is dispatched to the controller itself.
        videoView.setOnTouchListener(mOnTouchListener);
        // set existing state to the newcomer
        setSupportVerticalFullscreen(mSupportVerticalFullscreen);
        setVerticalFullscreenDefaultFill(mVerticalFullscreenDefaultFill);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onUnbindVideoView() {
        // The touch listener is removed before the base class releases the view, while mVideoView
        // still points at it.
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
        }

        super.onUnbindVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This and the other player callbacks that follow each run refreshComponents so flags and
        // rules follow the new player state right away.
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();

        refreshComponents();
    }

    @Override
    protected void onSeek(long seekPosition) {
        super.onSeek(seekPosition);

        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();

        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();

        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();

        refreshComponents();
    }

    @Override
    protected void onReset(boolean openingMedia) {
        super.onReset(openingMedia);

        // A reset refreshes every selector and clears the thumbnail configurators so data from the
        // previous media is not shown.
        for (Selector selector : mSelectors) {
            selector.refresh();
        }

        for (SubtitleCCConfigurator selector : mThumbSelectors) {
            selector.onClear();
        }
    }

    @Override
    protected void onPositionUpdate(long position) {
        // Position ticks only redraw time values; flags and rules are not recomputed on each tick.
        updateSeekState(position);
    }

    @Override
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultBitrate) {
        super.onBitrateLoaded(bitrates, defaultBitrate);

        // Each loaded list goes only to the selectors of the matching type; the refresh is posted
        // so several loads in a row cause one refresh.
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateController) {
                BitrateController bitrateSelector = (BitrateController) selector;
                bitrateSelector.loadBitrates(bitrates, defaultBitrate);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int defaultAudioStream) {
        super.onAudioStreamLoaded(audioStreams, defaultAudioStream);

        for (Selector selector : mSelectors) {
            if (selector instanceof AudioStreamController) {
                AudioStreamController audioStreamSelector = (AudioStreamController) selector;
                audioStreamSelector.loadAudioStreams(audioStreams, defaultAudioStream);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onSubtitleLoaded(List<DataType.IdLanguage> subtitle, int defaultSubtitle) {
        super.onSubtitleLoaded(subtitle, defaultSubtitle);

        for (Selector selector : mSelectors) {
            if (selector instanceof SubtitleController) {
                SubtitleController subtitleSelector = (SubtitleController) selector;
                subtitleSelector.loadSubtitles(subtitle, defaultSubtitle);
            }
        }

        postRefreshComponents();
    }


    public void addThumbnailSelector(SubtitleCCConfigurator selector) {
        if (selector != null) {
            mThumbSelectors.add(selector);
        }
    }

    public void removeThumbnailSelector(SubtitleCCConfigurator selector) {
        if (selector != null) {
            selector.onClear();
            mThumbSelectors.remove(selector);
        }
    }

    @Override
    protected void onThumbnailLoaded(List<DataType.IdThumbnail> thumbnails) {
        super.onThumbnailLoaded(thumbnails);

        // The metadata provider is kept for later loads, so it stays tied to the video view bound
        // the first time.
        if (mThumbInfoListener == null) {
            mThumbInfoListener = new MetadataProvider(mVideoView);
        }

        for (SubtitleCCConfigurator selector : mThumbSelectors) {
            // Every configurator gets the same list, a base URL built from the current request's
            // URI, and the shared metadata provider.
            selector.loadThumbnails(thumbnails, NetworkUtils.buildBaseUrl(getMediaRequest().getUri()), mThumbInfoListener);
        }

        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionDetected(int ccChannel) {
        super.onClosedCaptionDetected(ccChannel);

        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionControl) {
                ClosedCaptionControl closedCaptionSelector = (ClosedCaptionControl) selector;
                // On detection the channel is passed to enableClosedCaption of every
                // closed-caption selector, and on a switch to disableClosedCaption; only detection
                // posts a refresh.
                closedCaptionSelector.enableClosedCaption(ccChannel);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionSwitched(int ccChannel) {
        super.onClosedCaptionSwitched(ccChannel);

        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionControl) {
                ClosedCaptionControl closedCaptionSelector = (ClosedCaptionControl) selector;
                closedCaptionSelector.disableClosedCaption(ccChannel);
            }
        }
    }

    @Override
    protected void onDebugModeChanged(boolean newDebugMode) {
        super.onDebugModeChanged(newDebugMode);

        // Turning debug mode on starts the timer if renders exist; turning it off needs no call
        // because the next tick sees canUpdateDebugRenders false.
        refreshComponents();

        if (newDebugMode) {
            startUpdateDebugRenders();
        }
    }

    @Override
    protected void onBufferStateChanged(boolean isBuffering) {
        super.onBufferStateChanged(isBuffering);

        refreshComponents();
    }

    @Override
    protected void onConnectionChanged(Connection type, boolean enabled) {
        super.onConnectionChanged(type, enabled);

        // Whether the bars are kept can depend on the connection being enabled, so the keep state
        // is recomputed before refreshing.
        setKeepControlBar(mRequestedKeepControlBar);
        refreshComponents();
    }

    @Override
    protected void onConnectionStatusUpdated() {
        super.onConnectionStatusUpdated();

        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean full) {
        super.onFullScreenChanged(full);

        refreshComponents();
    }

    private ControllerVisibilityHelper mFullScreenSystemUiControlBar;

    @Override
    protected void onFullScreenSystemUiEnabled() {
        super.onFullScreenSystemUiEnabled();

        // The system UI helper is created and added as a control bar only once; later calls just
        // mark it supported again, and disabling marks it unsupported without removing it.
        ControllerVisibilityHelper bar = mFullScreenSystemUiControlBar;
        if (bar == null) {
            bar = new ControllerVisibilityHelper(this);
            bar.setSupported(true);
            addControlBar(bar);

            mFullScreenSystemUiControlBar = bar;
        } else {
            bar.setSupported(true);
        }
    }

    @Override
    protected void onFullScreenSystemUiDisabled() {
        super.onFullScreenSystemUiDisabled();

        if (mFullScreenSystemUiControlBar != null) {
            mFullScreenSystemUiControlBar.setSupported(false);
        }
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);

        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);

        refreshComponents();
    }

    @Override
    protected void onAdStitchingStart(AdInfo adInfo) {
        super.onAdStitchingStart(adInfo);
        // The refresh is posted while the bars are hidden at once; showControlBar also refuses to
        // show them while an ad is playing.
        postRefreshComponents();
        hideControlBar();
    }

    @Override
    protected void onAdStitchingEnd() {
        super.onAdStitchingEnd();
        postRefreshComponents();
    }

    /**
     * Called for views bound through bindOnClickListener; it does nothing here and is meant for
     * overriding.
     */
    protected void onClickBoundView(View v) {

    }

    protected void onRefreshComponents() {
        // Flags are cleared and rebuilt by onUpdateFlags, then compared with the previous set. If
        // only the playing bit differs, changes holds that one bit and only rules whose check
        // against it passes are reapplied.
        int oldFlags = mCurrentFlags;
        int newFlags = mCurrentFlags = 0;

        onUpdateFlags();
        newFlags = mCurrentFlags;

        // first time init
        int changes = newFlags ^ oldFlags;
        // On the first refresh FLAG_INITIALIZED goes from 0 to 1, so changes becomes -1 and every
        // rule of every view is applied once.
        if ((FLAG_INITIALIZED & changes) != 0) {
            changes = -1;
        }

        // With no changed bits the rule pass is skipped, including the closed-caption hiding
        // below.
        if (changes != 0) {
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {
                View target = entry.getKey();
                TagProperties properties = entry.getValue();
                properties.applyFlags(target, newFlags, changes);

                // hide the closed caption buttons when the video stream contains subtitles.
                if (target.getId() == R.id.m_closed_caption && hasSubtitles()) {
                    target.setVisibility(View.GONE);
                }
            }
        }

        // update time UI immediately when any function is operated.
        PlaybackState seekState = mSeekState;
        // The seek state reuses its fields: isOpen gets the playback flag, isPlaying gets the
        // completed flag and isBuffering gets the live flag, and updateSeekState reads them back
        // with those meanings before the time UI is redrawn.
        seekState.isOpen = getFlags(FLAG_IN_PLAYBACK_STATE);
        seekState.isPlaying = getFlags(FLAG_IS_COMPLETED);
        seekState.isBuffering = getFlags(FLAG_IS_LIVE);
        updateSeekState(getCurrentPosition());
    }

    public void addControlBar(Showable controlBar) {
        if (controlBar != null) {
            // A new bar is brought to the current shown or hidden state at once; the same bar
            // added twice is stored twice.
            mControlBars.add(controlBar);

            if (!mShowingControlBar) {
                controlBar.hide(true);
            } else {
                controlBar.show(true);
            }
        }
    }

    public void removeControlBar(Showable controlBar) {
        if (controlBar != null) {
            mControlBars.remove(controlBar);
        }
    }

    public List<Showable> getControlBars() {
        // Returns the live list, so changes made through it affect which bars show and hide.
        return mControlBars;
    }

    public void setKeepControlBar(boolean keep) {
        mRequestedKeepControlBar = keep;

        // AND binds before OR, so the bars are kept if the caller asked, a selector is open, or
        // both the connection option and an enabled media connection hold.
        boolean newKeep = keep || mSelecting || mKeepControlBarsWhenMediaConnectionEnabled && isMediaConnectionEnabled();
        mComputedKeepControlBar = newKeep;

        if (newKeep) {
            showControlBar(false, true);
        } else if (mShowingControlBar) {
            setHideControlBarLater(true);
        }
    }

    public void showControlBar() {
        showControlBar(true, true);
    }

    protected void showControlBar(boolean requestAutoHide, boolean animateShowing) {
        // The hide timer is set before the early return, so calling this while the bars are
        // already shown still re-arms or cancels auto-hide.
        setHideControlBarLater(requestAutoHide);

        // While an ad is playing nothing is shown, and an already shown set is left as it is.
        if (mShowingControlBar || isAdStitchingPlaying()) {
            return;
        }

        showFromVideoView();

        // if there is no showable controller bar, don't show it.
        boolean has = false;
        for (Showable bar : mControlBars) {
            if (bar.isShowable()) {
                has = true;
                break;
            }
        }
        // The bars are shown only if at least one reports itself showable, but then every
        // registered bar gets show, showable or not.
        if (has) {
            mShowingControlBar = true;
            for (Showable bar : mControlBars) {
                bar.show(animateShowing);
            }
        }
    }

    public void hideControlBar() {
        hideControlBar(true);
    }

    protected void hideControlBar(boolean animateHiding) {
        setHideControlBarLater(false);

        // Kept bars ignore hide requests, but the pending auto-hide is still cancelled above.
        if (!mShowingControlBar || mComputedKeepControlBar) {
            return;
        }

        mShowingControlBar = false;
        for (Showable bar : mControlBars) {
            bar.hide(animateHiding);
        }
    }

    protected boolean canHideController() {
        // True only when no direct child is VISIBLE; invisible and gone children both count as
        // hidden.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return false;
            }
        }

        return true;
    }

    protected void setHideControlBarLater(boolean later) {
        // Acts only when the value changes, so repeating true keeps the message already queued
        // with its original due time. A delay of 0 or less never queues a hide.
        if (mHideControlBarLater != later) {
            mHideControlBarLater = later;

            mHandler.removeMessages(MSG_HIDE_CONTROL_BAR);

            if (later && mHideControlBarsDelay > 0) {
                Message msg = mHandler.obtainMessage(MSG_HIDE_CONTROL_BAR);
                mHandler.sendMessageDelayed(msg, mHideControlBarsDelay);
            }
        }
    }

    public void addSeekStateObserver(PlaybackStateListener observer) {
        if (observer != null) {
            // The observer gets the current state before it joins the list, so it never starts
            // blank.
            observer.onStateChanged(mSeekState);

            mSeekStateObservers.add(observer);
        }
    }

    public void removeSeekStateObserver(PlaybackStateListener observer) {
        if (observer != null) {
            mSeekStateObservers.remove(observer);
        }
    }

    public void addSeekStateProvider(SeekController provider) {
        if (provider != null) {
            // A provider has one listener slot; removing a provider sets that slot to null.
            provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    public void removeSeekStateProvider(SeekController provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(null);
        }
    }

    public void notifySeekStateChanged() {
        PlaybackState state = mSeekState;
        // Every observer gets the same mutable PlaybackState, so it must read values during the
        // call rather than keep the object as a snapshot.
        for (PlaybackStateListener observer : mSeekStateObservers) {
            observer.onStateChanged(state);
        }
    }

    public PlaybackState getSeekState() {
        return mSeekState;
    }

    public void updateSeekState(long currentPosition) {
        // A position of -1 means there is no usable position and leaves the state unchanged
        // without notifying anyone.
        if (currentPosition == -1L) {
            return;
        }

        TimeFormatter format = getTimeFormat();
        PlaybackState s = mSeekState;

        // Before playback, every text field shows the formatter's default text.
        if (!s.isOpen) {
            CharSequence text = format.getDefaultText();
            s.title = text;
            s.subtitle = text;
            s.timeText = text;

            notifySeekStateChanged();
        } else {
            // The range start and end go into seekPosition and duration and their difference into
            // bytesLoaded; a null range gives 0 for all three, which falls into the zero-length
            // branch below.
            final DataType.SeekRange range = getSeekRange();
            final boolean isLive = s.isBuffering;
            final long beginTime = s.seekPosition = range != null ? range.beginTime : 0L;
            final long endTime = s.duration = range != null ? range.endTime : 0L;
            final long duration = s.bytesLoaded = endTime - beginTime;

            // For VOD with range 0–100000 and position 25000, the offset is 25000 and the fraction
            // 0.25. For live with range 1000000–1060000 and position 1045000, the offset is -15000
            // and the fraction 1 − 15000/60000 = 0.75.
            if (duration > 0) {
                s.isPrepared = true;

                // format total
                s.title = format.formatPosition(duration, isLive);

                final long mediaPosition;
                final long mediaOffset;
                final float mediaPercent;
                if (!s.isPlaying) {
                    mediaPosition = currentPosition;
                    if (isLive) {
                        mediaOffset = mediaPosition - endTime;
                        mediaPercent = 1.0f + mediaOffset / (float) duration;
                    } else {
                        mediaOffset = mediaPosition - beginTime;
                        mediaPercent = mediaOffset / (float) duration;
                    }
                } else {
                    // When the completed condition held by isPlaying is true, the position is
                    // pinned to the range end and the fraction to 1, with offset 0 for live and
                    // the full length for VOD.
                    mediaPosition = endTime;
                    if (isLive) {
                        mediaOffset = 0L;
                    } else {
                        mediaOffset = duration;
                    }
                    mediaPercent = 1.0f;
                }

                // format current state
                CharSequence timeText = format.formatDuration(mediaOffset, isLive);
                s.startTime = mediaPosition;
                s.bufferedPosition = mediaOffset;
                s.timeText = timeText;

                long position = mediaPosition;
                long offset = mediaOffset;
                CharSequence positionText = timeText;

                // while dragging, show the dragged position instead of the media position.
                if (s.isCompleted) {
                    // While dragging, as isCompleted marks, the stored fraction decides what is
                    // shown: 0.5 of a 60000 ms range gives 30000, shown as -30000 for live, with
                    // position begin + 30000.
                    final long absOffset = (long) (duration * s.playbackSpeed);
                    offset = isLive ? absOffset - duration : absOffset;
                    position = beginTime + absOffset;
                    positionText = format.formatDuration(offset, isLive);
                } else {
                    // Outside a drag the stored fraction follows the media, and the horizontal
                    // scroll gesture starts from it.
                    s.playbackSpeed = mediaPercent;
                }

                s.currentPosition = position;
                s.endTime = offset;
                s.subtitle = positionText;

                // notify state changed
                notifySeekStateChanged();
            } else {
                // With a zero-length range, time is counted from the range start; it is shown only
                // when extra feature 1 is available, otherwise the default text is used.
                final long remainTime = currentPosition - beginTime;
                s.isPrepared = false;
                s.startTime = currentPosition;
                s.currentPosition = currentPosition;
                s.bufferedPosition = remainTime;
                s.endTime = remainTime;
                s.volume = 1.0f;
                s.playbackSpeed = 1.0f;

                s.title = format.formatPosition(duration, isLive);
                CharSequence text = checkExtraFeatures(1)
                        ? format.formatDuration(remainTime, false)
                        : format.getDefaultText();
                s.timeText = text;
                s.subtitle = text;

                // notify state changed
                notifySeekStateChanged();
            }
        }
    }

    public void trackSeekGroupDragging(final SeekController seeker, final float percentage) {
        // Marks a drag in progress so updateSeekState shows this fraction instead of the media
        // position; the seeker may be null for gesture and rewind/forward drags.
        final PlaybackState s = mSeekState;
        s.playbackSpeed = percentage;
        s.isCompleted = true;
        s.seeker = seeker;
        updateSeekState(getCurrentPosition());
    }

    public void finishSeekGroupDragging(float percentage) {
        // -1 makes the private overload compute the target from the fraction.
        finishSeekGroupDragging(percentage, -1);
    }

    private void finishSeekGroupDragging(float percentage, long seekPosition) {
        PlaybackState s = mSeekState;
        s.playbackSpeed = percentage;
        s.isCompleted = false;
        s.seeker = null;

        DataType.SeekRange range = getSeekRange();
        if (range != null) {
            final long beginTime = range.beginTime;
            final long duration = range.endTime - beginTime;
            if (duration > 0) {
                // A non-negative provider position is used as it is; otherwise the target is the
                // start plus length × fraction, so 0.25 of range 0–60000 seeks to 15000. With a
                // null range there is neither a seek nor a redraw.
                seekTo(seekPosition < 0
                        ? beginTime + (long) (duration * percentage)
                        : seekPosition);
            }
            updateSeekState(getCurrentPosition());
        }
    }

    public void addMarkView(MarkCallback view) {
        // Mark views are stored without a null check, so a null entry would fail in the mark
        // methods below.
        mMarkView.add(view);
    }

    public void removeMarkView(MarkCallback view) {
        mMarkView.remove(view);
    }

    public void addSelector(Selector selector) {
        if (selector != null) {
            // A selector implementing several selector types gets each matching listener, so its
            // choices reach the player.
            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
            if (selector instanceof BitrateController) {
                ((BitrateController) selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }
            if (selector instanceof ClosedCaptionControl) {
                ((ClosedCaptionControl) selector).setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
            }
            if (selector instanceof AudioStreamController) {
                ((AudioStreamController) selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }
            if (selector instanceof SubtitleController) {
                ((SubtitleController) selector).setOnSubtitleChangeListener(mOnSubtitleChangeListener);
            }

            mSelectors.add(selector);
        }
    }

    public void removeSelector(Selector selector) {
        if (selector != null) {
            selector.setOnSelectorChangeListener(null);
            if (selector instanceof BitrateController) {
                ((BitrateController) selector).setOnBitrateChangeListener(null);
            }
            if (selector instanceof ClosedCaptionControl) {
                ((ClosedCaptionControl) selector).setOnClosedCaptionChangeListener(null);
            }
            if (selector instanceof AudioStreamController) {
                ((AudioStreamController) selector).setOnAudioStreamChangeListener(null);
            }
            if (selector instanceof SubtitleController) {
                ((SubtitleController) selector).setOnSubtitleChangeListener(null);
            }
            mSelectors.remove(selector);
        }
    }

    public void addDebugRender(DebugInformationListener render) {
        if (render != null) {
            mDebugRenders.add(render);
            // A new render can start the debug timer if debug mode is already on.
            startUpdateDebugRenders();
        }
    }

    public void removeDebugRender(DebugInformationListener render) {
        if (render != null) {
            mDebugRenders.remove(render);
        }
    }

    private void startUpdateDebugRenders() {
        if (canUpdateDebugRenders() && !mDebugTimer.isRunning()) {
            mDebugTimer.start();
        }
    }

    private boolean canUpdateDebugRenders() {
        // All three must hold; the timer stops at its next tick once any of them fails.
        return mDebugViewEnabled && isInDebugMode() && !mDebugRenders.isEmpty();
    }

    public void togglePauseResume() {
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    public void toggleAspectRatio() {
        // Mode 1 is fill and 0 is the other mode; the refresh updates the aspect-ratio flag for
        // rules.
        setAspectRatioMode(isAspectRatioFill() ? 0 : 1);

        refreshComponents();
    }

    public void toggleVerticalAspectRatio() {
        toggleAspectRatio();
    }

    public boolean isAspectRatioFill() {
        return getAspectRatioMode() == 1;
    }

    public void setSupportVerticalFullscreen(boolean enabled) {
        mSupportVerticalFullscreen = enabled;
        // Horizontal scroll stays enabled while either vertical fullscreen or the seek gesture is
        // on.
        mMediaGestureDetector.setHorizontalScrollEnabled(enabled
                || (mSupportedGestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);

        // Without a bound video view the value is only stored, and onBindVideoView applies it
        // later.
        if (mVideoView != null) {
            mVideoView.setHorizontalScrollSupported(enabled);
            refreshComponents();
        }
    }

    public void setVerticalFullscreenDefaultFill(boolean enabled) {
        mVerticalFullscreenDefaultFill = enabled;

        // Like vertical fullscreen support, the value is stored when unbound and applied on bind.
        if (mVideoView != null) {
            mVideoView.setFillScreen(enabled);
        }
    }

    public boolean isSupportVerticalFullscreen() {
        return mSupportVerticalFullscreen;
    }

    public boolean isThumbnailsAvailable() {
        return mVideoView != null && mVideoView.hasThumbnails();
    }

    public OnBackPressedListener getOnBackPressedListener() {
        return mOnBackPressedListener;
    }

    /**
     * set the callback to handle back-button-clicking on the Controller.
     * <p/>
     * Calling {@link #back()} will call {@link OnBackPressedListener#onBackPressed()}
     * when the listener is not null, ignore otherwise.
     *
     * @param listener The callback
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    public boolean back() {
        // A listener returning true ends handling here; otherwise the fullscreen controls setting
        // decides between leaving fullscreen and finishing the activity.
        if (mOnBackPressedListener != null && mOnBackPressedListener.onBackPressed()) {
            return true;
        }

        // with fullscreen controls, back leaves fullscreen.
        if (mSupportFullscreenControls) {
            if (isFullScreen()) {
                setFullScreen(false);
                return true;
            } else {
                return false;
            }
        }

        // otherwise back closes the hosting activity.
        final Context context = getContext();
        // When the context is an Activity, back finishes it and reports the press as handled.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
            return true;
        }

        return false;
    }

    public void retry() {
        // Playback resumes unless a retry listener is set and reports that it handled the retry.
        if (mOnRetryListener == null || !mOnRetryListener.onRetry(this)) {
            resumeMedia();
        }
    }

    public void rewind() {
        // Rewind and forward feed the same multi-click detector with opposite signs, so mixed
        // presses add up to one seek.
        mFRMultiClickDetector.trigger(-mFastForwardRewindOffset);
    }

    public void forward() {
        mFRMultiClickDetector.trigger(mFastForwardRewindOffset);
    }

    public void onClickAdStitching() {
        if (mAdStitchingFullScreenClickable) {
            onClickAdStitchingSeeMore();
        }
    }

    public void onClickAdStitchingSeeMore() {
        if (mOnAdStitchingClickListener != null && isAdStitchingPlaying()) {
            if (mAdStitching != null) {
                // The tracking URL is fetched on a new thread so the network call does not block
                // the view's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.fetchUrlContent(AdInfo.AdInfoFactory.getTrackUrl(mAdStitching));
                    }

                }).start();
            }
            // The listener receives the ad info from the base class; the default listener opens
            // its URL.
            mOnAdStitchingClickListener.onAdClick(mAdStitching);
        }
    }

    /**
     * bind the click listener onto the view.
     *
     * @param view the view to receive click event.
     */
    protected final void bindOnClickListener(View view) {
        if (view != null) {
            // Clicks then reach onClickBoundView through the shared listener.
            view.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * add built-in tag for the view with the given id.
     *
     * @param id    the id of the view.
     * @param value the value of the tag.
     */
    protected final void addBuiltInTag(int id, String value) {
        // Built-in tags are read in onChildAdded, so a tag added after its view is attached has no
        // effect on that view.
        SparseArray<String> tags = mBuiltInTags;
        if (tags == null) {
            tags = new SparseArray<String>();
            mBuiltInTags = tags;
        }

        tags.put(id, value);
    }

    /**
     * get built-in tag for the view with the given id.
     *
     * @param id the id of the view.
     * @return the value of the built-in tag.
     */
    protected final String getBuiltInTag(int id) {
        SparseArray<String> tags = mBuiltInTags;
        // Views without an id never get a built-in tag.
        return id == View.NO_ID || tags == null ? null : tags.get(id);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Stores the listener so the internal hierarchy listener can call it after the scanner.
        mOnHierarchyChangeListener_Stub = listener;
    }

    /**
     * get the editor of the currently-available {@link #mTexts}.
     *
     * @return the {@link TextsEditor} which operates on the text configuration of the views.
     * @see #createTextsEditor()
     */
    public TextsEditor editTexts() {
        // There is one editor per controller, and each call reopens it for editing and returns
        // that same instance.
        TextsEditor editor = mTextsEditor;
        if (editor == null) {
            editor = createTextsEditor();
            mTextsEditor = editor;
        }

        return editor.startEditing();
    }

    /**
     * create the {@link TextsEditor} which operates on {@link #mTexts}.
     *
     * @return a instance of {@link TextsEditor}.
     * @see #editTexts()
     */
    protected TextsEditor createTextsEditor() {
        // Override point for a subclass that needs its own editor.
        return new TextsEditor();
    }

    /**
     * bind text property to the view and update the property on-fly.
     *
     * @param view     the view to receive the text property.
     * @param property Expression which is the name of the text property.
     */
    protected void bindText(View view, String property) {
        // The key is trimmed, and a null or blank key binds nothing.
        property = property != null ? property.trim() : null;
        if (property == null || property.length() == 0) {
            return;
        }

        Map<String, Set<View>> texts = mTexts;
        Set<View> views = texts.get(property);
        if (views == null) {
            views = new HashSet<View>();
            texts.put(property, views);
        }
        // Text already committed for this key is applied at once, so a view bound later still
        // shows the current value.
        views.add(view);

        // apply the text already set for this key, if any.
        TextsEditor editor = mTextsEditor;
        if (editor != null) {
            CharSequence text = editor.getText(property);
            if (text != null) {
                setText(view, text);
            }
        }
    }

    protected void unbindText(View view) {
        if (view != null) {
            String key = null;
            Map<String, Set<View>> texts = mTexts;
            // Removes the view from every key's set, then deletes from the map the last key found
            // whose set became empty by this removal.
            for (Map.Entry<String, Set<View>> entry : texts.entrySet()) {
                Set<View> views = entry.getValue();
                if (views.remove(view) && views.isEmpty()) {
                    key = entry.getKey();
                }
            }
            if (key != null) {
                texts.remove(key);
            }
        }
    }

    /**
     * bind click function onto the view.
     *
     * @param view     the view to receive click event.
     * @param function the function to be executed.
     */
    protected void bindClickFunction(View view, String function) {
        // The function name is resolved by reflection only when the view is clicked, so an unknown
        // name fails at click time and is only logged.
        if (view != null) {
            // e.g.: resumeMedia
            view.setOnClickListener(new FunctionClickListener(this, function));
        }
    }

    /**
     * @see MarkCallback#setMarkList(List)
     */
    public void setSeekBarMarkList(List<SeekBarMark> list) {
        // This and the mark methods that follow do nothing when no mark view is registered and
        // otherwise pass the call to each one.
        if (mMarkView.isEmpty()) {
            return;
        }

        for (MarkCallback view : mMarkView) {
            view.setMarkList(list);
        }
    }

    /**
     * @see MarkCallback#addMark(SeekBarMark)
     */
    public void addMark(SeekBarMark mark) {
        if (mMarkView.isEmpty()) {
            return;
        }

        for (MarkCallback view : mMarkView) {
            view.addMark(mark);
        }
    }

    /**
     * @see MarkCallback#removeMark(SeekBarMark)
     */
    public void removeMark(SeekBarMark mark) {
        if (mMarkView.isEmpty()) {
            return;
        }

        for (MarkCallback view : mMarkView) {
            view.removeMark(mark);
        }
    }

    public void clearSeekBarMarks() {
        if (mMarkView.isEmpty()) {
            return;
        }

        for (MarkCallback view : mMarkView) {
            view.clearMarks();
        }
    }

    public void setSeekBarMarkFactory(CommonMarkerSeekBar.MarkFactory factory) {
        if (mMarkView.isEmpty()) {
            return;
        }

        for (MarkCallback view : mMarkView) {
            view.setMarkFactory(factory);
        }
    }

    /**
     * set or unset the specified state flag(s).
     *
     * @param which the flags which are being set or unset.
     * @param value set or unset <tt>which</tt>.
     */
    protected void setFlags(int which, boolean value) {
        // Sets or clears all bits of which at once.
        mCurrentFlags = value
                // set flags
                ? mCurrentFlags | which
                // unset flags
                : mCurrentFlags & ~which;
    }

    protected boolean getFlags(int which) {
        // True when any bit of which is set, not only when all are.
        return (mCurrentFlags & which) != 0;
    }

    /**
     * update all the basic-flags' status
     */
    protected void onUpdateFlags() {
        // Controller state values 1, 2, 4 and 8 map to idle, loading, error and playback. An
        // override that skips this method leaves FLAG_INITIALIZED unset, so late-added views get
        // no rule pass in onChildAdded.
        int state = getControllerState();
        boolean isDebug = isInDebugMode();
        boolean isIdle = state == 1;
        boolean isLoading = state == 2;
        boolean isError = state == 4;
        boolean isPlayback = state == 8;
        boolean isPlaying = isPlaying();
        boolean isBuffering = isBuffering();
        boolean isCompleted = isCompleted();
        boolean isLive = isLive();
        boolean isMbr = isMbr();
        boolean isCC = hasClosedCaption();
        boolean isMultiAudio = isMultiAudioStreams();
        boolean isFullScreen = isFullScreen();
        boolean isSupportFullscreenControls = mSupportFullscreenControls;
        boolean isLandscape = isLandscape();
        // Expanded is true only when both fullscreen and landscape hold.
        boolean isExpanded = isFullScreen && isLandscape;
        boolean isConnectionEnabled = isMediaConnectionEnabled();
        boolean isInAdPlaying = isAdStitchingPlaying();
        boolean hasSubtitles = hasSubtitles();
        boolean isAspectRatioFill = isAspectRatioFill();

        // Every flag is written on each call, because onRefreshComponents cleared mCurrentFlags
        // just before.
        setFlags(FLAG_INITIALIZED, true);

        setFlags(FLAG_TRUE, true);
        setFlags(FLAG_FALSE, false);

        setFlags(FLAG_IN_DEBUG_MODE, isDebug);
        setFlags(FLAG_IN_IDLE_STATE, isIdle);
        setFlags(FLAG_IN_LOADING_STATE, isLoading);
        setFlags(FLAG_IN_ERROR_STATE, isError);
        setFlags(FLAG_IN_PLAYBACK_STATE, isPlayback);

        setFlags(FLAG_IS_PLAYING, isPlaying);
        setFlags(FLAG_IS_BUFFERING, isBuffering);
        setFlags(FLAG_IS_COMPLETED, isCompleted);
        setFlags(FLAG_IS_LIVE, isLive);
        setFlags(FLAG_IS_MBR, isMbr);
        setFlags(FLAG_IS_CC_DETECTED, isCC);
        setFlags(FLAG_IS_MULTI_AUDIO, isMultiAudio);

        setFlags(FLAG_IS_FULLSCREEN, isFullScreen);
        setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, isSupportFullscreenControls);
        setFlags(FLAG_IS_LANDSCAPE, isLandscape);
        setFlags(FLAG_IS_EXPANDED, isExpanded);

        setFlags(FLAG_IS_CONNECTION_ENABLED, isConnectionEnabled);
        setFlags(FLAG_IN_AD_PLAYING_STATE, isInAdPlaying);
        setFlags(FLAG_IS_SUBTITLES_DETECTED, hasSubtitles);
        setFlags(FLAG_IS_ASPECT_RATIO_FILL, isAspectRatioFill);
        // Set on screens with a long/short ratio up to 1.78.
        setFlags(FLAG_IS_16_9_SCREEN, !mNoStandardScreen);
        setFlags(FLAG_IS_SUPPORT_VERTICAL_FULLSCREEN, isSupportVerticalFullscreen());
    }

    private boolean hasSubtitles() {
        // A null or empty subtitle list counts as no subtitles.
        return getSubtitles() != null && !getSubtitles().isEmpty();
    }

    /**
     * get the {@link TagProperties} for the view, creating them if needed.
     *
     * @param view the view which is the key of the properties-collection.
     * @return the relative properties.
     */
    private TagProperties getTagProperties(View view) {
        // Filter tags use this form, so the first rule for a view creates its properties.
        return getTagProperties(view, true);
    }

    /**
     * get the specific {@link TagProperties} for the view.
     *
     * @param view   the view which is the key of the properties-collection.
     * @param create whether should create if the properties do not exist or not.
     * @return the relative properties.
     */
    private TagProperties getTagProperties(View view, boolean create) {
        // With create false a view without rules returns null; the map's weak keys let a view with
        // rules be released elsewhere.
        TagProperties p = mTagProperties.get(view);
        if (create && p == null) {
            p = new TagProperties();
            mTagProperties.put(view, p);
        }

        return p;
    }


    private void removeTagProperties(View view) {
        // Drops all three rules for the view.
        mTagProperties.remove(view);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        // Setting null restores plain resume on retry.
        mOnRetryListener = listener;
    }

    public void setAdStitchingFullScreenClickable(boolean clickable) {
        mAdStitchingFullScreenClickable = clickable;

    }

    public void setOnAdStitchingClickListener(OnAdStitchingClickListener listener) {
        mOnAdStitchingClickListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when clicking retry button.
     */
    public interface OnRetryListener {
        /**
         * Return true to stop retry() from calling resumeMedia.
         */
        boolean onRetry(CommonVideoController controller);
    }

    /**
     * a listener decides the behaviour when the back button is pressed.
     */
    public interface OnBackPressedListener {
        /**
         * Interface definition for a callback to be invoked when click back button.
         *
         * @return Whether it handles the back-button-pressed or not.
         */
        boolean onBackPressed();
    }

    public interface OnAdStitchingClickListener {
        /**
         * Replacing the listener with null makes see-more clicks do nothing.
         */
        void onAdClick(AdInfo adInfo);
    }

    /**
     * build the text configuration for specific key.
     *
     * @see TextsEditor#startEditing()
     * @see TextsEditor#commit()
     */
    public class TextsEditor {
        /**
         * Holds every committed text, so later bindText calls can apply the current value.
         */
        private final Map<String, CharSequence> texts = new HashMap<String, CharSequence>();
        /**
         * Only keys changed since the last commit are pushed to views.
         */
        private final Set<String> changedKeys = new HashSet<String>();
        private boolean editing = false;

        protected TextsEditor() {

        }

        /**
         * Must be called before setText; commit ends the editing session.
         */
        public TextsEditor startEditing() {
            editing = true;
            return this;
        }

        public void commit() {
            editing = false;

            // update changed keys only.
            Set<String> changedKeys = this.changedKeys;
            // Each changed key updates all views bound to it; a key with no bound views only keeps
            // its text for later bindings.
            if (!changedKeys.isEmpty()) {
                Map<String, CharSequence> texts = this.texts;
                Map<String, Set<View>> configs = mTexts;
                for (String key : changedKeys) {
                    CharSequence text = texts.get(key);
                    if (text != null) {
                        Set<View> views = configs.get(key);
                        if (views != null) {
                            for (View view : views) {
                                CommonVideoController.setText(view, text);
                            }
                        }
                    }
                }

                // clear the keys and prepare for the next editing.
                changedKeys.clear();
            }
        }

        public TextsEditor setText(String key, CharSequence text) {
            // Calling setText outside a session throws IllegalStateException.
            if (!editing) {
                throw new IllegalStateException("Please call edit() first.");
            }

            key = key != null ? key.trim() : null;
            if (key == null || key.length() == 0) {
                return this;
            }

            // Null becomes an empty string so the views are cleared.
            if (text == null) {
                text = "";
            }
            // A change is detected by reference: the same instance set twice is not pushed again,
            // while an equal but different string is.
            CharSequence oldText = texts.put(key, text);
            if (oldText != text) {
                changedKeys.add(key);
            }

            return this;
        }

        public CharSequence getText(String key) {
            return texts.get(key);
        }


        public TextsEditor setLoadingText(CharSequence text) {
            // These keys are the ones a text tag must name for its views to receive the loading,
            // message and connection texts.
            return setText("${loadingText}", text);
        }

        public TextsEditor setMessageText(CharSequence text) {
            return setText("${messageText}", text);
        }

        public TextsEditor setConnectionText(CharSequence text) {
            return setText("${connectionText}", text);
        }
    }

    /**
     * Holds up to three rules per view; a rule left null means that property is never touched by
     * flag changes.
     */
    private static class TagProperties {
        FlagSet.FlagMatcher visibleRule;
        FlagSet.FlagMatcher checkedRule;
        FlagSet.FlagMatcher enabledRule;

        /**
         * A rule is reapplied only when its intersects check against the changed bits passes; a
         * mask of -1 reapplies every rule present.
         */
        void applyFlags(View target, int newFlags, int changedFlags) {
            if (visibleRule != null && visibleRule.intersects(changedFlags)) {
                setVisible(target, visibleRule.matches(newFlags));
            }
            if (checkedRule != null && checkedRule.intersects(changedFlags)) {
                setChecked(target, checkedRule.matches(newFlags));
            }
            if (enabledRule != null && enabledRule.intersects(changedFlags)) {
                setEnabled(target, enabledRule.matches(newFlags));
            }
        }
    }

    /**
     * Runs a public no-argument method on the target, found by name through reflection each time
     * the view is clicked.
     */
    public static class FunctionClickListener implements OnClickListener {
        private final Object target;
        private final String function;

        public FunctionClickListener(Object target, String function) {
            this.target = target;
            this.function = function;
        }

        @Override
        public void onClick(View v) {
            final Object target = this.target;
            // Arguments in the tag are dropped, so only methods without parameters can be called.
            final String function = stripArguments(this.function);
            try {
                final Class<?> type = target.getClass();
                // getMethod finds only public methods, including inherited ones.
                Method m = type.getMethod(function);
                m.invoke(target);
            } catch (Exception e) {
                // Any failure, such as a missing method or an exception thrown by it, is logged
                // when logging is enabled and otherwise ignored.
                if (MediaLogger.isLoggingEnabled()) {
                    MediaLogger.error(TAG, "Failed to execute function: " + function);
                }
            }
        }

        private static String stripArguments(String function) {
            // drops everything from the last '(' on, e.g. "resumeMedia()" -> "resumeMedia".
            int idx = function.lastIndexOf('(');
            if (idx != -1) {
                // Surrounding spaces are also trimmed, so " resumeMedia( ) " becomes resumeMedia.
                function = function.substring(0, idx);
            }

            return function.trim();
        }
    }
}
