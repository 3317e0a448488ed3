/*
 * Presenter for a SimpleView that adds no behavior; onCreate only defers to BasePresenter.
 */
package com.garlavo.etn.presenter;

import android.os.Bundle;

import com.garlavo.etn.presenter2.BasePresenter;

public class SimplePresenter extends BasePresenter<SimpleView>
{
    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args)
    {
        super.onCreate(savedInstanceState, args);
    }
}
