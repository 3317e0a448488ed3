/*
 * Receives the current and previous provider whenever queue items change.
 */
package com.garlavo.android.chromecast.a;

import com.garlavo.android.chromecast.provider.NLCastProvider;

public interface QueueChangeListener {

    public void onItemsChanged(NLCastProvider provider, NLCastProvider oldProvider);

}
