/*
 * Hosts a channel player that can sit inline over a list item or float as a movable mini player.
 * onFinishInflate builds the ChannelPlayerView around the inflated video view. Most public methods
 * use it without a null check, so the layout must be inflated before they are called. playProgram
 * starts playback and binds a list holder, and the holder attach/detach callbacks then move or
 * detach the layout as the list scrolls. Fullscreen turns dragging off. Otherwise the frame can be
 * dragged only while floating.
 */
package com.garlavo.etn.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.nlwidgetkit.inlinelayout.NLInlineLayout;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.etn.R;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaPlayer;
import com.garlavo.media.control.impl.CommonVideoView;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.PublishPointRequest;

public class PlayerInlineLayout extends NLInlineLayout {

    private ChannelPlayerView playerController;
    private ImageView closeButton;
    public PlayerInlineLayout(Context context) {
        super(context);
    }

    public PlayerInlineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerInlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerInlineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected int getMovableFrameLayoutId() {
        return R.id.movable_layout;
    }

    private void initViews()  {
        CommonVideoView mVideo =
                (CommonVideoView) findViewById(R.id.ct_common_video_view);
        playerController = new ChannelPlayerView(mVideo, getContext());
        playerController.setOnFullScreenChangedListener(new MediaPlayer.FullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                // Fullscreen always disables dragging. Leaving fullscreen restores dragging only
                // if the layout is floating.
                if (movableFrameLayout != null) {
                    if (isFullScreen) {
                        movableFrameLayout.setMovable(!isFullScreen);
                    } else {
                        movableFrameLayout.setMovable(isFloating());
                    }
                }
            }
        });

        // The close button is dereferenced at once, so the layout must contain it.
        closeButton = (ImageView) findViewById(R.id.mini_floating_layout_close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setFragment(final Fragment fragment) {
        playerController.attachFragment(fragment);
        // A play request coming from this player's own controls dismisses the inline layout.
        playerController.setPlayCallback(new ChannelPlayerView.VideoPlayCallback() {
            @Override
            public void onRequestReady(PublishPointRequest lastPublishPointRequest, DataSource lastVideoRequest) {
            }

            @Override
            public void onPlayRequested() {
                PlayerInlineLayout.this.dismiss();
            }
        });
    }

    public void playProgram(final NLSProgram nlsProgram, InlineHolder holder) {
        // Playback starts before the holder is bound, so the player is already loading when the
        // layout is anchored.
        playerController.playNlsProgram(nlsProgram, 0);
        bindHolder(holder);
    }

    @Override
    public boolean isFullScreen() {
        return playerController.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        playerController.setFullScreen(fullScreen);
        if (fullScreen) {
            // This applies the same rule as the fullscreen listener, but movableFrameLayout is not
            // null-checked here.
            movableFrameLayout.setMovable(!fullScreen);
        } else {
            movableFrameLayout.setMovable(isFloating());
        }
    }

    @Override
    public void onHolderAttached(InlineHolder holder) {
        // Only the bound holder re-anchors the player and restores its gestures. Other holders
        // scrolling into view are ignored.
        if (isBoundHolder(holder)) {
            attachTo(holder.getAnchorView());
            playerController.enableGestures();
        }
    }

    @Override
    public void onHolderDetached(InlineHolder holder) {
        // Detaching the bound holder also disables gestures so the detached player takes no touch
        // input. A floating player stays.
        if (isBoundHolder(holder) && !isFloating()) {
            detach();
            playerController.disableGestures();
        }
    }

    public void releasePlayer() {
        if (playerController != null) {
            playerController.releaseMedia();
        }
        // The layout is dismissed even when no controller exists.
        this.dismiss();
    }

    public void pausePlayer() {
        playerController.pauseMedia();
    }

    public void resumePlayer() {
        playerController.resumePlayback();
    }

    public void bindViewPager(ViewPager viewPager) {
        if(viewPager!=null){
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Repositions on every scroll step so the inline player tracks its anchor
                    // while pages slide.
                    updatePosition();
                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting page index 1 while the player is shown inline dismisses it and
                    // stops playback. A floating player and other pages are left alone.
                    if (isShowing() && !isFloating() && position == 1) {
                        PlayerInlineLayout.this.dismiss();
                        playerController.pauseMedia();
                        playerController.pauseAndStop();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    public boolean isPlaying(){
        // Reports whether media is opened, not whether it is currently playing.
        return playerController !=null && playerController.isMediaOpened();
    }

    public void resetPlayer(){
        if (playerController != null) {
            // Unlike releasePlayer, this destroys the controller without dismissing the layout.
            playerController.destroy();
        }
    }

    public void setWatchBtnImageView(String purchaseTypeId) {
        if (playerController != null) {
            playerController.updateWatchIcon(purchaseTypeId);
        }
    }
}
