package com.garlavo.engine.ui.status;

import android.util.SparseArray;

/**
 * Status dispatcher. Runs the pending actions when the resumed status is reached.
 */
public class StatusDispatcher {

    private SparseArray<Runnable> pendingActions;

    /**
     * 0 is the initial status and 3 the resumed status. Any other value is recorded but leaves
     * pending actions untouched.
     */
    private int status = 0;

    public void setStatus(int status) {
        // Setting the same status again is a no-op, so actions never run twice for one transition.
        if (this.status == status) {
            return;
        }
        this.status = status;
        switch (status) {
            default:
                return;
            case 0:
                // Initial status: pending actions are dropped below.
                break;
            case 3:
                // Resumed status: run the pending actions before dropping them.
                if (pendingActions != null) {
                    final SparseArray<Runnable> runOnResumedStatus = this.pendingActions;
                    final int size = runOnResumedStatus.size();
                    for (int i = 0; i < size; i++) {
                        // SparseArray iterates in ascending key order. An action that throws stops
                        // the rest and skips the clear below.
                        runOnResumedStatus.valueAt(i).run();
                    }
                }
                break;
        }
        if (pendingActions != null) {
            pendingActions.clear();
        }
    }

}
