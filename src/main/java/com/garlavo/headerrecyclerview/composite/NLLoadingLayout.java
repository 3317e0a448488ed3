package com.garlavo.headerrecyclerview.composite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.headerrecyclerview.R;
import com.garlavo.headerrecyclerview.util.ViewUtils;

/**
 * Shows either a progress container or a message container, cross-fading between them. The message
 * part is inflated from a ViewStub on first use. Pull-to-refresh and clicks on the message both go
 * to one listener.
 */
public class NLLoadingLayout extends NLSwipeRefreshLayout {

    /**
     * Kept across setLayout, so a replaced layout comes back in the same progress/message state.
     */
    private boolean messageShown;

    /**
     * The icon and message values are stored so anything set before the stub is inflated is
     * applied later in ensureInflated. A resource id above 0 wins over the drawable or text.
     */
    private Drawable iconDrawable;
    private int iconResource;
    private CharSequence messageText;
    private int messageResource;

    private boolean inflated;

    /**
     * The superclass only ever gets the forwarding listener from init. This field may be null, and
     * both callers check it.
     */
    private OnRefreshListener refreshListener;

    private View progressContainer;
    private View messageContainer;
    private View iconView;
    private TextView messageView;

    public NLLoadingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public NLLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // A clickable view consumes touches, so they don't fall through to views underneath.
        setClickable(true);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Falls back to the theme's loadingLayoutStyle. With attrs null (one-argument
        // constructor), only the theme style applies.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NLLoadingLayout, R.attr.loadingLayoutStyle, 0);
        // 0 means no layout is inflated.
        setLayout(array.getResourceId(R.styleable.NLLoadingLayout_android_layout, 0));
        setIcon(array.getResourceId(R.styleable.NLLoadingLayout_iconDrawable, 0));
        setMessage(array.getString(R.styleable.NLLoadingLayout_primaryMessage));
        array.recycle();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Remove the current children, inflate the given {@code layout}, if has, and reset the
     * progress/message state.
     *
     * @param layoutResId The layout resource, or <code>0</code> for none.
     */
    public void setLayout(final int layoutResId) {
        // The state is reset only if something was removed or inflated. Removing children with
        // layout 0 still resets, so cached references are refreshed.
        boolean refresh = false;
        final int childCount = getChildCount();
        if (childCount != 0) {
            refresh = true;
            removeAllViews();
        }

        if (layoutResId > 0) {
            refresh = true;
            LayoutInflater.from(getContext()).inflate(layoutResId, this);
        }
        if (refresh) resetLayout();
    }

    protected void resetLayout() {
        // The new layout may hold a fresh ViewStub, so inflation must be allowed again.
        inflated = false;
        progressContainer = findProgressContainer();
        // Forced so visibility is re-applied to the new views even though messageShown is
        // unchanged, without animation.
        transitionMessage(messageShown, false, true);
    }

    /**
     * Transition to the message view, with simple cross-fading animation.
     *
     * @param shown The message view is displayed or not.
     */
    public void setMessageShown(final boolean shown) {
        setMessageShown(shown, true);
    }

    /**
     * Transition to the message view, with optional cross-fading animation.
     *
     * @param shown     The message view is displayed or not.
     * @param animation {@code True} if wish to using cross-fade animation.
     */
    public void setMessageShown(final boolean shown, final boolean animation) {
        transitionMessage(shown, animation, false);
    }

    /**
     * Set drawable resource id use by {@link android.widget.ImageView} or background resource{@link View}.
     */
    public void setIcon(final int drawableId) {
        // This is null until the message stub is inflated. In that case the value is only stored.
        final View iconView = this.iconView;
        iconDrawable = null;
        iconResource = drawableId;
        applyIcon(iconView, null, drawableId);
    }

    /**
     * Set drawable use by {@link android.widget.ImageView} or background resource{@link View}.
     */
    public void setIcon(final Drawable drawable) {
        final View iconView = this.iconView;
        iconDrawable = drawable;
        iconResource = 0;
        applyIcon(iconView, drawable, 0);
    }

    /**
     * Set the string resource id
     */
    public void setMessage(final int stringId) {
        final TextView messageView = this.messageView;
        messageText = null;
        messageResource = stringId;
        applyMessage(messageView, null, stringId);
    }

    /**
     * Set the message text.
     */
    public void setMessage(final CharSequence text) {
        final TextView messageView = this.messageView;
        messageText = text;
        messageResource = 0;
        applyMessage(messageView, text, 0);
    }

    /**
     * Find the {@value com.garlavo.headerrecyclerview.R.id#loading_layout_progress_container}
     */
    private View findProgressContainer() {
        return findViewById(R.id.loading_layout_progress_container);
    }

    /**
     * Find the {@value com.garlavo.headerrecyclerview.R.id#loading_layout_message_stub}
     */
    private ViewStub findMessageStub() {
        return (ViewStub) findViewById(R.id.loading_layout_message_stub);
    }

    /**
     * Find the {@value com.garlavo.headerrecyclerview.R.id#loading_layout_message_container}
     */
    private View findMessageContainer() {
        return findViewById(R.id.loading_layout_message_container);
    }

    /**
     * Find the {@value com.garlavo.headerrecyclerview.R.id#loading_layout_icon}
     */
    private View findIconView() {
        return findViewById(R.id.loading_layout_icon);
    }

    /**
     * Find the {@value com.garlavo.headerrecyclerview.R.id#loading_layout_message}
     */
    private TextView findMessageView() {
        return (TextView) findViewById(R.id.loading_layout_message);
    }

    /**
     * Perform cross-fading animation between two view elements.
     *
     * @param shown     Underlying message or progress is shown.
     * @param animation Enable cross-fade animation or not.
     * @param force     Force to animation or not.
     */
    private void transitionMessage(final boolean shown, final boolean animation, final boolean force) {
        // Inflation happens only when the message is shown. Hiding it never inflates the stub, and
        // crossFade ignores the null container.
        if (shown) ensureInflated(); // Make sure the message view is inflated.
        if (force || messageShown != shown) { // State changed or forced, perform the transition
            this.messageShown = shown;
            if (messageShown)
                ViewUtils.crossFade(messageContainer, progressContainer, animation);
            else
                ViewUtils.crossFade(progressContainer, messageContainer, animation);
        }
    }

    /**
     * Inflate the message sub-layout and the cache view references to sub-views.
     */
    private void ensureInflated() {
        if (!inflated) {
            ViewStub messageStub = findMessageStub();
            // After the first inflate, the stub is gone from the hierarchy. Later calls then skip
            // inflation and only re-read the views.
            if (messageStub != null) {
                messageStub.inflate();
            }
            messageContainer = findMessageContainer();
            iconView = findIconView();
            messageView = findMessageView();
            // Tapping the message triggers the same refresh as the swipe gesture.
            ViewUtils.setViewClickListener(messageContainer, refreshClickListener);
            applyIcon(iconView, iconDrawable, iconResource);
            applyMessage(messageView, messageText, messageResource);
        }
    }

    /**
     * Apply icon resource for drawable or background resource.
     *
     * @param iconView          icon view need to be set resource.
     * @param iconDrawable      drawable item.
     * @param iconResource      resource of icon resource.
     */
    private static void applyIcon(final View iconView, final Drawable iconDrawable, final int iconResource) {
        if (iconView != null) { // icon view not null.
            // An ImageView takes the icon as its image. Any other view gets it as its background.
            if(iconView instanceof ImageView){ // image view, use setImageDrawable/Resource to set the icon resource
                if (iconResource > 0) ((ImageView) iconView).setImageResource(iconResource);
                else ((ImageView) iconView).setImageDrawable(iconDrawable);
            }else{ // not image view, set as background drawable/resource.
                // A resource id above 0 wins. Otherwise the drawable is used, and a null drawable
                // clears the icon.
                if (iconResource > 0) iconView.setBackgroundResource(iconResource);
                else iconView.setBackgroundDrawable(iconDrawable);
            }
        }
    }

    /**
     * Apply message text or string resource.
     *
     * @param messageView       message view need to be set resource.
     * @param messageText       message texts.
     * @param messageResource   resource of message string resource.
     */
    private static void applyMessage(final TextView messageView, final CharSequence messageText, final int messageResource) {
        if (messageView != null) { // text view not null
            // A resource id above 0 wins. Otherwise the text is used, and a null text clears the
            // message.
            if (messageResource > 0) messageView.setText(messageResource);
            else messageView.setText(messageText);
        }
    }

    /**
     * {@link android.view.View.OnClickListener} attached to the message container.
     */
    private final View.OnClickListener refreshClickListener = new OnClickListener() {
        // Field initializers run before the constructor body, so this listener already exists when
        // init and ensureInflated use it.
        @Override
        public void onClick(View v) {
            if (refreshListener != null) refreshListener.onRefresh();
        }
    };

}
