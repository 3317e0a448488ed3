package com.garlavo.etn.ui.activity.base;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.garlavo.engine.ui.activity.CommonActivity;

/**
 * Activity that finishes itself after launching. If it is asked to finish while it is
 * stopped, finishing is deferred until the activity is restarted.
 */

public class TBaseLaunchActivity extends CommonActivity {

    //flag of this activity is stopped
    private boolean stopped;
    //flag of this activity is finished as soon as onRestart called.
    private boolean pendingLaunch;


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        if(pendingLaunch) {
            pendingLaunch = false;
            finishActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }


    public void finishOnStart(boolean launchOnActivityStarted) {
        if(launchOnActivityStarted) {
            if (stopped) {
                pendingLaunch = true;
            } else {
                finishActivity();
            }
        } else {
            finishActivity();
        }


    }

    protected void finishActivity() {
        finish();
    }
}
