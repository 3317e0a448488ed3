/*
 * View contract with a single action that ActionPresenter triggers on request.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface ActionView extends BaseView
{
    void performAction();
}
