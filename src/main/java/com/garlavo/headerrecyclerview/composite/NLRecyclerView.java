/*
 * A RecyclerView subclass that adds no behaviour; each constructor passes its arguments straight
 * to RecyclerView.
 */
package com.garlavo.headerrecyclerview.composite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Base RecyclerView of the composites' lists.
 */
public class NLRecyclerView extends RecyclerView {

    public NLRecyclerView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form, so it lets the list be declared in XML.
     */
    public NLRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
