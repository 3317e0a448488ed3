/*
 * Forwards each runAction call straight to the view's performAction.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BasePresenter;

public class ActionPresenter extends BasePresenter<ActionView>
{
    public void runAction() {

        view.performAction();

    }
}
