/*
 * Empty view contract paired with SimplePresenter, adding nothing to BaseView.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface SimpleView extends BaseView
{
}
