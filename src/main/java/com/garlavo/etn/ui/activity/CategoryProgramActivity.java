/*
 * Builds the category screen after the base creation has set up the toolbar: the title comes from
 * the serialized "category" extra, and the fragment receives the whole extras bundle so it can
 * read the same category itself.
 */
package com.garlavo.etn.ui.activity;

import android.os.Bundle;

import com.garlavo.etn.R;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;
import com.garlavo.etn.ui.fragment.CategoryProgramFragment;
import com.garlavo.services.bean.NLSCategory;

/**
 * A category's page: hosts CategoryProgramFragment with the intent's "category" extra, titled
 * with the category's name.
 */
public class CategoryProgramActivity extends AppBaseActivity {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_second_page);
        NLSCategory category = (NLSCategory) getIntent().getSerializableExtra("category");
        // The title is skipped when the layout yields no toolbar or the intent carries no
        // category, but the fragment is still added.
        if (toolbar != null && category != null) {
            toolbar.setTitle(category.getName());
        }
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // replacing it would throw away its restored state.
        if (savedInstanceState == null) {
            CategoryProgramFragment fragment = new CategoryProgramFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.second_content_frame, fragment).commit();
        }
    }
}
