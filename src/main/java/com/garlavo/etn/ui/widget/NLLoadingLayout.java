/*
 * A swipe-refresh container that shows either a progress view or a message view with an icon, a
 * primary text and a secondary text, inflated from a layout named in style attributes. The message
 * part sits in a ViewStub and is inflated on first need. Icon and text values set before that are
 * kept in fields and applied once the views are found. Swipe refreshes and taps on the message
 * container both reach the single listener given to setOnRefreshListener. crossFadeContent
 * switches between the two parts, while setLoading and setLoadingState set visibility directly.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.engine.ui.view.ViewUtils;
import com.garlavo.etn.R;
import com.garlavo.headerrecyclerview.composite.NLSwipeRefreshLayout;

/**
 * 加载布局
 * */
public class NLLoadingLayout extends NLSwipeRefreshLayout {
    private boolean loading;
    private View progressContainer;
    private View messageContainer;

    private boolean viewsInflated;
    private boolean showingMessage;

    private int iconResId;

    private Drawable iconDrawable;

    private int primaryMessageResId;
    private CharSequence primaryMessageText;


    private int secondaryMessageResId;
    private CharSequence secondaryMessageText;

    private View iconView;
    private TextView primaryMessageView;
    private TextView secondaryMessageView;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * A tap on the message container acts as a retry and triggers the same refresh listener as a
     * swipe.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    };

    public NLLoadingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public NLLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are applied first, so the layout is inflated and the initial values are set
        // before the refresh listener is wired.
        applyAttributes(context, attrs);
        setClickable(true);
        // The superclass gets a forwarding listener, because the override below only stores the
        // caller's listener. Later calls to setOnRefreshListener therefore still take effect.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    //读取设置属性
    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indexes 0 to 3 are the layout, icon, primary message and secondary message, with
        // loadingLayoutStyle as the default style. The layout is set first so the views exist when
        // the values are applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NLLoadingLayout, R.attr.loadingLayoutStyle, 0);
        //布局文件
        setLayout(a.getResourceId(0, 0));
        // Message views
        //图标
        setIcon(a.getResourceId(1, 0));
        //提示text
        setPrimaryMessage(a.getString(2));
        setSecondaryMessage(a.getString(3));
        a.recycle();
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    //清除布局，赋值布局
    public void setLayout(int layoutResId) {
        // Replaces all children. Nothing happens when there were no children and the id is 0.
        boolean changed = false;

        if (getChildCount() != 0) {
            changed = true;
            removeAllViews();
        }

        if (layoutResId > 0) {
            changed = true;
            LayoutInflater.from(getContext()).inflate(layoutResId, this);
        }

        if (changed) {
            refreshLoadingState();
        }
    }

    /**
     * Finds the progress container in the new layout and forces the message side to show without
     * animation. Forcing is needed because showingMessage may already be true.
     */
    protected void refreshLoadingState() {
        progressContainer = findProgressContainer();
        crossFadeContent(true, false, true);
    }

    /**
     * Sets the visibility of the message view.
     * * @param showMessageView True if showing the message view, false for the content.
     * */
    public void setMessageShown(boolean showMessageView) {
        setMessageShown(showMessageView, true);
    }

    /**
     * Does nothing unless the requested side differs from the one shown.
     */
    public void setMessageShown(boolean showMessageView, boolean animate) {
        crossFadeContent(showMessageView, animate, false);
    }
    //=================set 数据=======================
    /**
     * Sets the resource-ID of the icon.
     * @param iconResId The resource-ID of the icon drawable.
     */
    public void setIcon(int iconResId) {
        // The value is stored so inflateMessageViews can apply it later. A resource id and a
        // drawable exclude each other, so setting one clears the other.
        View icon = iconView;
        iconDrawable = null;
        this.iconResId = iconResId;

        // Before the message views are inflated, iconView is null and the value is only stored.
        setImageOrBackground(icon, null, iconResId);
    }

    public void setIcon(Drawable icon) {
        View view = iconView;
        iconDrawable = icon;
        iconResId = 0;

        setImageOrBackground(view, icon, 0);
    }

    public void setPrimaryMessage(int messageResId) {
        // Like the icon, the text is stored for later. A resource id and a CharSequence clear each
        // other.
        TextView message = primaryMessageView;

        primaryMessageText = null;
        primaryMessageResId = messageResId;
        setTextOrResource(message, null, messageResId);
    }

    public void setPrimaryMessage(CharSequence message) {
        TextView text = primaryMessageView;

        primaryMessageText = message;
        primaryMessageResId = 0;

        setTextOrResource(text, message, 0);
    }

    public void setSecondaryMessage(int messageResId) {
        TextView message = secondaryMessageView;

        secondaryMessageText = null;
        secondaryMessageResId = messageResId;

        setTextOrResource(message, null, messageResId);
    }

    public void setSecondaryMessage(CharSequence message) {
        TextView text = secondaryMessageView;

        secondaryMessageText = message;
        secondaryMessageResId = 0;

        setTextOrResource(text, message, 0);
    }


    //================查找view===================
    @SuppressWarnings("ConstantConditions")
    private View findProgressContainer() {
        return findViewById(R.id.loading_layout_progress_container);
    }

    @SuppressWarnings("ConstantConditions")
    private ViewStub findMessageStub() {
        return (ViewStub) findViewById(R.id.loading_layout_message_stub);
    }

    @SuppressWarnings("ConstantConditions")
    private View findMessageContainer() {
        return findViewById(R.id.loading_layout_message_container);
    }

    @SuppressWarnings("ConstantConditions")
    private View findIcon() {
        return findViewById(R.id.loading_layout_icon);
    }

    @SuppressWarnings("ConstantConditions")
    private TextView findPrimaryMessage() {
        return (TextView) findViewById(R.id.loading_layout_primary_message);
    }

    @SuppressWarnings("ConstantConditions")
    private TextView findSecondaryMessage() {
        return (TextView) findViewById(R.id.loading_layout_secondary_message);
    }

    private void crossFadeContent(boolean showMessage,
                                  boolean animate,
                                  boolean force) {
        // The message views are inflated before cross-fading, so messageContainer is found before
        // it is used.
        if (showMessage) {
            inflateMessageViews();
        }

        // The cross-fade runs only when the side changes or when force is true.
        if (force || showingMessage != showMessage) {
            showingMessage = showMessage;
            if (showMessage) {
                ViewUtils.crossFade(messageContainer, progressContainer, animate);
            } else {
                ViewUtils.crossFade(progressContainer, messageContainer, animate);
            }
        }
    }

    private void inflateMessageViews() {
        if (!viewsInflated) {

            // Inflate the stub
            ViewStub stub = findMessageStub();
            // After its first inflation a ViewStub is no longer in the hierarchy, so the lookup
            // then returns null and is skipped.
            if (stub != null) {
                stub.inflate();
            }

            // Find the message container
            messageContainer = findMessageContainer();

            // Cache the views
            iconView = findIcon();
            primaryMessageView = findPrimaryMessage();
            secondaryMessageView = findSecondaryMessage();

            // Setup retry
            ViewUtils.setClickListener(messageContainer, retryClickListener);

            // Applies the values stored before inflation to the newly found views.
            setImageOrBackground(iconView, iconDrawable, iconResId);
            setTextOrResource(primaryMessageView, primaryMessageText, primaryMessageResId);
            setTextOrResource(secondaryMessageView, secondaryMessageText, secondaryMessageResId);
        }
    }

    /**
     * A positive resource id takes precedence over the drawable. An ImageView gets it as its
     * image, and any other view gets it as its background.
     */
    private static void setImageOrBackground(View view, Drawable d, int id) {
        if (view != null) {
            if (view instanceof ImageView) {
                if (id > 0) {
                    ((ImageView) view).setImageResource(id);
                } else {
                    ((ImageView) view).setImageDrawable(d);
                }
            } else {
                if (id > 0) {
                    view.setBackgroundResource(id);
                } else {
                    view.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void setTextOrResource(TextView textView,
                                   CharSequence text,
                                   int resourceId) {
        if (textView != null) {
            // Setting any text switches to the message state: the progress container is hidden and
            // the message container shown.
            setLoadingState(false);
            if (resourceId > 0) {
                textView.setText(resourceId);
            } else {
                textView.setText(text);
            }
        }
    }


    //显示控制
    public void setLoading(boolean loading) {
        // true shows the whole layout with the progress part; false hides the entire layout.
        this.loading = loading;
        setLoadingState(this.loading);
        setVisibility(this.loading ? VISIBLE : GONE);
    }

    //loading 和 提示文字显示 状态管理
    public void setLoadingState(boolean isLoading) {
        // Both containers must already have been found, since their visibility is set without null
        // checks.
        if (isLoading) {
            progressContainer.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
        }else {
            progressContainer.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

}
