/*
 * Shows WebViewFragment below a toolbar, configured from optional intent extras. The title goes to
 * the toolbar, while the URL, the FB JS interface flag and the subname go into BrowserOptions with
 * flag 2. Up navigation first pops the fragment back stack, and a close request finishes the
 * activity.
 */
package com.garlavo.etn.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.etn.R;
import com.garlavo.etn.bean.browser.BrowserOptions;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;
import com.garlavo.etn.ui.fragment.WebViewFragment;

public class WebViewActivity extends AppBaseActivity
{
    private BrowserOptions.InternalBrowserOptions browserOptions;

    @Override
    public void onCreateContent(Bundle savedInstanceState)
    {
        super.onCreateContent(savedInstanceState);

        setContentView(R.layout.activity_webview);

        browserOptions = new BrowserOptions.InternalBrowserOptions();
        browserOptions.setFlags(2);

        Bundle bundle = getIntent().getExtras();
        // Each extra is optional, and a missing key leaves that option unset; with no extras at
        // all, the fragment is still created and gets a null bundle.
        if (bundle != null)
        {
            if (bundle.containsKey("actionbar_title"))
                toolbar.setTitle((String) bundle.get("actionbar_title"));

            if (bundle.containsKey("web_url"))
                browserOptions.setLink(bundle.getString("web_url"));

            if (bundle.containsKey("fb_need_jsinterface"))
                browserOptions.setNeedFBJsInterface(bundle.getBoolean("fb_need_jsinterface"));

            if (bundle.containsKey("subname"))
                browserOptions.setSubName(bundle.getString("subname"));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace on every onCreateContent, including after recreation, so any fragment
        // already in the container is swapped out.
        fragmentTransaction.replace(R.id.fragment_page, WebViewFragment.newInstance(browserOptions, bundle));
        fragmentTransaction.commit();
    }

    @Override
    protected void onCloseRequested()
    {
        super.onCloseRequested();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Returns false after popping, so the activity stays open; only with an empty back stack
        // does it fall through to the default up navigation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
            return false;
        }
        else
        {
            return super.onSupportNavigateUp();
        }
    }
}
