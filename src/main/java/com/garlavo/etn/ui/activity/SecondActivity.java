/*
 * Hosts whatever fragment the last launch call stored, inside R.id.second_content_frame. The order
 * matters: launch must set the static fields before starting the activity, because
 * onCreateActivity reads pageFragment while it is creating the activity. Both the home button and
 * back clear the static fields, so the static fields no longer reference the fragment after the
 * page is left.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.garlavo.etn.R;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;

/**
 * Host that shows one fragment under a toolbar with a title. The fragment comes from the static field
 * set by launch; the title is also carried in the intent so it survives recreation.
 */
public class SecondActivity extends AppBaseActivity {
    public Toolbar toolbar;
    private static String pageTitle;
    private static Fragment pageFragment;
    private static final String EXTRA_PAGE_TITLE = "page_title";


    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.activity_second_page);
        // When pageFragment is null, showFragment commits nothing and the content frame stays
        // empty.
        showFragment(pageFragment);
        getIntent().getExtras();
        setupToolbar();
    }

    public void showFragment(Fragment fragment) {

        if (null != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes any fragment already in the frame before adding the new one.
            fragmentTransaction.replace(R.id.second_content_frame, fragment);
            fragmentTransaction.commit();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the intent extra, so it is null when the activity was started
        // without launch.
        toolbar.setTitle(getIntent().getStringExtra(EXTRA_PAGE_TITLE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().getHeight();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears the static hand-off before finishing, matching onBackPressed.
                pageFragment = null;
                pageTitle = null;
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // The fragment is handed over through a static field before the activity starts; the title
    // goes in the intent.
    public static void launch(Context from, Fragment fragment, String TitleStr) {
        pageTitle = TitleStr;
        pageFragment = fragment;
        // The static fields are set even when from is null, although no activity is started then.
        if (from != null) {
            Intent intent = new Intent(from, SecondActivity.class);
            intent.putExtra(EXTRA_PAGE_TITLE, TitleStr);
            // With CLEAR_TOP, an existing SecondActivity in the task and everything above it are
            // cleared. The page is then started again, so onCreateActivity picks up the new
            // fragment.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            from.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        pageFragment = null;
        pageTitle = null;
        super.onBackPressed();
    }

}
