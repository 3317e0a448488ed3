/*
 * Marker view contract that adds nothing to BaseView.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface AuxiliaryView extends BaseView
{
}
