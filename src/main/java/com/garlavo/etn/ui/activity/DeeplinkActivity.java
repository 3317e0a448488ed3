package com.garlavo.etn.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.etn.ui.activity.base.AppBaseActivity;

/**
 * Opens a push's deep link: hands the link to MainActivity, which parses it, and closes.
 */
public class DeeplinkActivity extends AppBaseActivity {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(getIntent().getData());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
