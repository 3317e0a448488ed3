/*
 * Shows WebViewFragment without a toolbar, with flags 2 and 1 set in BrowserOptions. It reads only
 * the title extra, passed to setTitle, and the URL extra.
 */
package com.garlavo.etn.ui.activity;

import android.os.Bundle;

import com.garlavo.etn.R;
import com.garlavo.etn.bean.browser.BrowserOptions;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;
import com.garlavo.etn.ui.fragment.WebViewFragment;

public class WebViewNoToolbarActivity extends AppBaseActivity
{
    private BrowserOptions.InternalBrowserOptions browserOptions;

    @Override
    public void onCreateContent(Bundle savedInstanceState)
    {
        super.onCreateContent(savedInstanceState);

        setContentView(R.layout.activity_webview_no_toolbar);

        browserOptions = new BrowserOptions.InternalBrowserOptions();
        browserOptions.setFlags(2);
        browserOptions.addFlags(1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("actionbar_title"))
                setTitle((String) bundle.get("actionbar_title"));

            if (bundle.containsKey("web_url"))
                browserOptions.setLink(bundle.getString("web_url"));
        }

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, so none is added twice.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_page, WebViewFragment.newInstance(browserOptions, bundle)).commit();
    }
}
