/*
 * Toolbar of back, forward, refresh, stop and open-externally buttons with a bottom progress bar;
 * each button forwards its click to a WebViewCallback. Every constructor inflates
 * comp_webview_controller into this view, and onFinishInflate then binds the children. That must
 * happen before setupColorAndCallback or setWebViewState, which use them. setupColorAndCallback
 * tints every icon so enabled buttons use the accent colour and disabled ones grey, and
 * setWebViewState turns page state into the buttons' enabled and visible states.
 */
package com.garlavo.android.nlwidgetkit.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlavo.android.nlwidgetkit.R;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.android.nlwidgetkit.util.DrawableTinter;

public class NLWebViewController extends LinearLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView stopButton;
    private ImageView externalButton;
    private NLProgressBar loadingBar;

    private WebViewCallback callback;

    /**
     * Receiver for the toolbar's buttons, with one method per button; NLWebView implements it.
     */
    public interface WebViewCallback {

        void goBack();

        void goForward();

        void reload();

        void stopLoading();

        void openInBrowser();
    }

    public NLWebViewController(Context context) {
        super(context);
        inflateLayout();
    }

    public NLWebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public NLWebViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLWebViewController(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.comp_webview_controller, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children already exist here because the constructor inflated them into this view.
        backButton = (ImageView) findViewById(R.id.nl_webview_back_btn);
        backButton.setOnClickListener(this);

        forwardButton = (ImageView) findViewById(R.id.nl_webview_forward_btn);
        forwardButton.setOnClickListener(this);

        refreshButton = (ImageView) findViewById(R.id.nl_webview_refresh_btn);
        refreshButton.setOnClickListener(this);

        stopButton = (ImageView) findViewById(R.id.nl_webview_stop_btn);
        stopButton.setOnClickListener(this);

        externalButton = (ImageView) findViewById(R.id.nl_webview_external_browser_btn);
        externalButton.setOnClickListener(this);

        loadingBar = (NLProgressBar) findViewById(R.id.nl_webview_browser_loading_bottom);
    }

    public void setupColorAndCallback(int controllerActiveColor, final WebViewCallback callback) {
        // Clicks before this call are ignored, because onClick returns while callback is null.
        this.callback = callback;

        loadingBar.setColor(controllerActiveColor);
        backButton.setImageDrawable(createTintedIcon(R.drawable.icon_webview_back, controllerActiveColor));
        forwardButton.setImageDrawable(createTintedIcon(R.drawable.icon_webview_forward, controllerActiveColor));
        refreshButton.setImageDrawable(createTintedIcon(R.drawable.icon_webview_refresh, controllerActiveColor));
        stopButton.setImageDrawable(createTintedIcon(R.drawable.icon_webview_stop, controllerActiveColor));
        externalButton.setImageDrawable(createTintedIcon(R.drawable.icon_webview_external, controllerActiveColor));
    }

    public void setWebViewState(boolean isLoading, boolean canGoBack, boolean canGoForward) {
        // INVISIBLE keeps the bar's space in the layout while idle, whereas the refresh button is
        // GONE during loading.
        loadingBar.setVisibility(isLoading ? VISIBLE : INVISIBLE);
        // For example, loading with history behind gives a visible bar, enabled stop and back
        // buttons, and a hidden refresh button. Once loading finishes, refresh returns and stop is
        // disabled.
        stopButton.setEnabled(isLoading);
        refreshButton.setVisibility(isLoading ? GONE : VISIBLE);
        refreshButton.setEnabled(!isLoading);
        backButton.setEnabled(canGoBack);
        forwardButton.setEnabled(canGoForward);
    }

    private ColorStateList createColorStateList(int colorControlActivated) {
        // ColorStateList uses the first entry whose states match, so the disabled entry, listed
        // first, wins over the others. Disabled and inactive buttons get color_grey, and active
        // ones get the accent.
        int[][] states = {DrawableTinter.DISABLED_STATES, DrawableTinter.INACTIVE_STATES, DrawableTinter.ACTIVE_STATES};
        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.color_grey),
                ContextCompat.getColor(getContext(), R.color.color_grey),
                colorControlActivated
        };
        return new ColorStateList(states, colors);
    }

    private Drawable createTintedIcon(int drawableResId, int colorControlActivated) {
        // A fresh ColorStateList is built for every icon.
        return DrawableTinter.tint(ContextCompat.getDrawable(getContext(), drawableResId), createColorStateList(colorControlActivated));
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        int id = v.getId();
        // Ids are matched against the five button ids; a click on any other view does nothing.
        if (id == R.id.nl_webview_back_btn) {
            callback.goBack();
        } else if (id == R.id.nl_webview_forward_btn) {
            callback.goForward();
        } else if (id == R.id.nl_webview_refresh_btn) {
            callback.reload();
        } else if (id == R.id.nl_webview_stop_btn) {
            callback.stopLoading();
        } else if (id == R.id.nl_webview_external_browser_btn) {
            callback.openInBrowser();
        }
    }
}
