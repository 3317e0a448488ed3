/*
 * Composite that also exposes its RecyclerView, accepts an adapter and attaches header views,
 * throwing IllegalStateException when headers are unsupported.
 */
package com.garlavo.headerrecyclerview.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerCompositeContract extends Composite
{
    public RecyclerView getRecyclerView();

    public void setAdapter(RecyclerView.Adapter adapter);

    public View attachHeader(View header) throws IllegalStateException;

}
