/*
 * Exposes the screen's argument bundle, from which the purchase presenter reads the purchase type
 * and the settings flag.
 */
package com.garlavo.etn.presenter;

import android.os.Bundle;

import com.garlavo.etn.presenter2.BaseView;

public interface PurchaseView extends BaseView {
    Bundle getArguments2();
}
