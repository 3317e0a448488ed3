/*
 * An inline video layout for a landing page that plays a stream in a player pinned to an anchor
 * view inside a scroll view; the player can also float or go full screen. onFinishInflate wires
 * the player controller, and play opens a stream on it. bindScrollView hooks scroll events so the
 * player position stays in sync and a listener learns whether the scroll has passed the anchor's
 * bottom. The touch overrides split gestures over the docked player between the player and the
 * scroll view. Full-screen state is read from the controller, and the movable frame is locked
 * while full screen.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.garlavo.android.nlwidgetkit.inlinelayout.NLInlineLayout;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.player.APPVideoController;
import com.garlavo.etn.player.ChannelPlayerView;
import com.garlavo.etn.tracking.MediaParamsFactory;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaPlayer;
import com.garlavo.media.control.impl.CommonVideoView;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.bean.NLSProgram;

public class LandingPageInlineLayout extends NLInlineLayout {

    private CompatScrollView scrollView;
    /**
     * Set in bindScrollView; until then it is 0.
     */
    private int touchSlop;

    private InlineHolder currentHolder;
    /**
     * Identifies the holder the player belongs to. Holders are matched by this content id, not by
     * reference.
     */
    private String contentId;
    private CompatScrollView.ScrollViewListener scrollListener;
    private NLSProgram program;

    /**
     * Computed lazily on window focus and used by the scroll listener as its threshold. While it
     * is 0, any positive scroll counts as past the anchor.
     */
    private int anchorBottom; // the bottom pixel position for the anchor view

    private APPVideoController videoController;
    private CommonVideoView videoView;
    private Context context;

    /**
     * Touch-down point and drag flag, kept across onInterceptTouchEvent calls of one gesture.
     */
    float touchDownY = 0;
    float touchDownX = 0;
    boolean isDragging = false;

    private PlayListener playListener;

    public  LandingPageInlineLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LandingPageInlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LandingPageInlineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public LandingPageInlineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both views must exist in the inflated layout. The controller's gesture set is switched
        // again below when full screen changes.
        videoView = (CommonVideoView)findViewById(R.id.ct_common_video_view);
        videoController = (APPVideoController)findViewById(R.id.ct_channel_video_controller);
        videoController.setSupportedGestures(2);
        // Entering full screen locks the movable frame; leaving it restores movability only when
        // the player is floating.
        videoController.setOnFullScreenChangedListener(new MediaPlayer.FullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean bFull) {
                if (bFull) {
                    movableFrameLayout.setMovable(false);
                    videoController.setSupportedGestures(12);
                } else {
                    movableFrameLayout.setMovable(isFloating());
                    videoController.setSupportedGestures(0);
                }
            }
        });
        videoController.setPlayerCallback(new APPVideoController.PlayerCallback() {

            @Override
            public void onRewind() {

            }

            @Override
            public void onForward() {

            }

            @Override
            public void onPositionUpdate2(final long position) {
            }

            @Override
            public void onClosedCaptionSwitch(final int timedTextIndex) {

            }

            @Override
            public void onPreparing2() {
            }

            // A playback error hides the whole layout and releases the media.
            @Override
            public void onError2() {
                setVisibility(GONE);
                releasePlayer();
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            // When playback completes, the registered PlayListener is told, if one is set.
            @Override
            public void onCompletion2() {
                if(playListener != null){
                    playListener.onPlay();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // When focus returns outside full screen, the position is resynced. The anchor bottom is
        // computed once, while it is still non-positive, as the anchor's y plus its measured
        // height; for example, y 300 and height 200 give 500.
        if (hasWindowFocus && !isFullScreen()) {
            updatePosition();
            if (anchorBottom <= 0 && currentHolder != null) {
                View anchor = currentHolder.getAnchorView();
                anchorBottom = (int)(anchor.getMeasuredHeight() + anchor.getY());
            }
        }
    }

    /**
     * Stores the program, attaches QoS media analytics only when the "nl.service.qos" feature is
     * enabled, then opens the stream on the controller.
     */
    public void play(PublishPointRequest publishPointRequest, String playUrl, NLSProgram program) {

        this.program = program;

        if (ConfigurationManager.ConfigurationAccess.isFeatureEnabled("nl.service.qos")) {
            videoController.setMediaAnalytics(NLTracking.getInstance()
                    .getMediaAnalytics(MediaParamsFactory.createMediaParams(publishPointRequest, program, ChannelPlayerView.PlayType.LIVE)));
        }

        DataSource mediaRequest = new DataSource(playUrl);
        videoController.setNLSProgram(program);
        videoController.openMedia(mediaRequest);
        // On non-phone devices, rotating does not force full screen, and explicit full screen uses
        // sensor landscape without system-UI handling. These settings are applied after openMedia.
        if (!DeviceManager.getDefault().isPhone()) {
            videoController.setFullScreenOnLandscape(false);
            videoController.setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            videoController.setFullScreenSystemUiSupported(false);
        }
    }

    /**
     * Full screen is left before the media is released, so the layout is not left in the
     * full-screen state.
     */
    public void releasePlayer() {
        if (videoController != null) {
            if (videoController.isFullScreen()) {
                videoController.setFullScreen(false);
            }
            videoController.releaseMedia();
        }
    }

    public void pausePlayer() {
        if (videoController != null) {
            videoController.pauseMedia();
        }
    }

    public void resumePlayer() {
        if (videoController != null) {
            videoController.resumeMedia();
        }
    }

    /**
     * These two rely on onFinishInflate having set the controller.
     */
    public void disableFullScreenOnLandscape() {
        videoController.setFullScreenOnLandscape(false);
    }

    public void enableFullScreenOnLandscape() {
        videoController.setFullScreenOnLandscape(true);
    }

    public void setCurrentHolder(InlineHolder holder) {
        // bindContent runs before the holder is stored; it records the content id and attaches the
        // player to the holder's anchor, if the holder has one.
        bindContent(holder);
        this.currentHolder = holder;
    }

    public void bindContent(InlineHolder holder) {
        if (holder != null) {
            contentId = holder.getContentId();
            if (holder.getAnchorView() != null) {
                attachTo(holder.getAnchorView());
            }
        }
    }

    /**
     * Clearing the content id stops any holder with a non-null content id from matching
     * isCurrentHolder.
     */
    @Override
    public void reset() {
        super.reset();
        contentId = null;
    }

    public boolean isCurrentHolder(InlineHolder holder) {
        return holder != null &&
                TextUtils.equals(holder.getContentId(), contentId);
    }

    /**
     * Re-attaches only when the holder shows the same content, for example when a recycled holder
     * scrolls back into view.
     */
    public void showHolderContent(InlineHolder holder) {
        if (isCurrentHolder(holder)) {
            attachTo(holder.getAnchorView());
        }
    }

    /**
     * A floating player stays on screen when its holder hides; only a docked one is detached.
     */
    public void onHolderHidden(InlineHolder holder) {
        if (isCurrentHolder(holder) && !isFloating()) {
            detach();
        }
    }

    /**
     * The scroll view must be a CompatScrollView, because it is cast. The touch slop used by
     * onInterceptTouchEvent is cached here.
     */
    public void bindScrollView(ScrollView scrollView, final InlineHolderListener listener) {
        if (scrollView != null) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            this.scrollView = (CompatScrollView) scrollView;
            ((CompatScrollView) scrollView).setScrollViewListener(new CompatScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(CompatScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // Scroll events are ignored while full screen.
                    if (videoController.isFullScreen()) {
                        return;
                    }
                    // The listener is told on every scroll event, not only on crossings. The
                    // instanceof check also skips a null holder.
                    updatePosition();    // sync position

                    // scrolled past the anchor bottom
                    if (y > anchorBottom) {
                        if (currentHolder instanceof InlineHolder && listener != null) {
                            listener.onHolderDetached(currentHolder);
                        }
                    } else {
                        if (currentHolder instanceof InlineHolder && listener != null) {
                            listener.onHolderAttached(currentHolder);
                        }
                    }

                    // The external listener set through setOnScrollListener runs after this
                    // layout's own handling.
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(scrollView, x, y, oldx, oldy);
                    }

                }
            });
        }
    }

    public void setOnScrollListener(CompatScrollView.ScrollViewListener onScrollChangeListener) {
        this.scrollListener = onScrollChangeListener;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = true;
        // Special handling applies only while the player is docked inline, showing, and the touch
        // lies within the movable frame's vertical span. Elsewhere the superclass decides.
        if(scrollView != null && !isFloating() && !isFullScreen()) {
            if(!isShowing()) {
                ret = super.onInterceptTouchEvent(event);
            } else if (event.getY() < movableFrameLayout.getY()
                    || event.getY() > movableFrameLayout.getY() + movableFrameLayout.getHeight()) {
                ret = super.onInterceptTouchEvent(event);
            } else {
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    // The down event is passed straight to the scroll view so it records the
                    // gesture start, while the player still receives it.
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        touchDownX = event.getX();

                        if (scrollView != null) {
                            scrollView.onTouchEvent(event);
                        }
                        ret = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        ret = false;
                        break;
                    case MotionEvent.ACTION_MOVE: {

                        // Once dragging, ret stays true, so the rest of the gesture is intercepted
                        // and onTouchEvent hands it to the scroll view.
                        if (isDragging) {
                            break;
                        }

                        final float y = event.getY();
                        final float x = event.getX();
                        final float yDiff = Math.abs(y - touchDownY);
                        final float xDiff = Math.abs(x - touchDownX);
                        // Intercepts a mainly vertical move beyond the slop. For example, down at
                        // (50,100), move to (53,115) with slop 8: yDiff 15 is greater than xDiff 3
                        // and greater than 8, so dragging starts.
                        if (yDiff > xDiff && Math.abs(yDiff) > touchSlop) {
                            isDragging = true;
                            break;
                        }
                        ret = false;
                        break;
                    }
                    // Any other action goes to the player.
                    default:
                        ret = false;
                }
            }
        } else {
            ret = super.onInterceptTouchEvent(event);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Intercepted events inside the docked player's span go to the scroll view, so the list
        // scrolls under the player.
        if (isShowing() && scrollView != null && !isFloating() && !isFullScreen()) {
            if (event.getY() < movableFrameLayout.getY()
                    || event.getY() > movableFrameLayout.getY() + movableFrameLayout.getHeight()) {
                return super.onTouchEvent(event);
            } else {
                return scrollView.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected int getMovableFrameLayoutId() {
        return R.id.movable_layout;
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        // The controller is switched first; then the frame is locked for full screen or set to
        // movable only when floating.
        if (videoController != null) {
            videoController.setFullScreen(isFullScreen);
        }

        if (isFullScreen) {
            movableFrameLayout.setMovable(!isFullScreen);
        } else {
            movableFrameLayout.setMovable(isFloating());
        }
    }


    /**
     * Relies on onFinishInflate having set the controller.
     */
    @Override
    public boolean isFullScreen() {
        return videoController.isFullScreen();
    }

    public void setPlayListener(PlayListener playListener){
        this.playListener = playListener;
    }

    /**
     * Called when playback completes.
     */
    public interface PlayListener{
        void onPlay();
    }
}
