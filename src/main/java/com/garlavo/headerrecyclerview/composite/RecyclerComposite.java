/*
 * Holds the RecyclerView found inside a root view together with the adapter meant for it. An
 * adapter set before the view is bound is applied when bindRecyclerView runs. clearRecyclerView
 * drops only the view and keeps the adapter field, so a later rebind applies the same adapter
 * again. Header attachment works only when the found view is a HeaderRecyclerView.
 */
package com.garlavo.headerrecyclerview.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlavo.headerrecyclerview.R;

public class RecyclerComposite extends ViewBaseComposite implements RecyclerCompositeContract
{
    /**
     * Kept apart from recyclerView so it survives clearRecyclerView and can be applied on the next
     * bind.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    public RecyclerComposite(View root)
    {
        super(root);
    }

    @Override
    protected void bindRecyclerView(View view)
    {
        super.bindRecyclerView(view);
        this.recyclerView = findRecyclerView(view);
        // Applies any adapter that was set while no RecyclerView was bound.
        applyAdapter(adapter);
    }

    @Override
    protected void clearRecyclerView()
    {
        super.clearRecyclerView();
        this.recyclerView = null;
    }

    @Override
    protected View findContentView(View root)
    {
        View contentView = super.findContentView(root);
        // With no content view from the base lookup, the RecyclerView itself becomes the content
        // view.
        if (contentView == null) contentView = findRecyclerView(root);
        return contentView;
    }

    protected RecyclerView findRecyclerView(View root)
    {
        // The child with id R.id.list is checked first, then the root itself. A root that is a
        // RecyclerView without that id is returned as is, and null comes back when neither
        // matches.
        View view = root.findViewById(R.id.list);
        if (view instanceof RecyclerView)
        {
            return (RecyclerView) view;
        }
        if (root instanceof RecyclerView)
        {
            return (RecyclerView) root;
        }
        return null;
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        applyAdapter(adapter);
    }

    @Override
    public View attachHeader(View header) throws IllegalStateException
    {
        // A null recyclerView also fails instanceof, so calling this before binding throws as
        // well.
        if (!(recyclerView instanceof HeaderRecyclerView))
        {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }
        return ((HeaderRecyclerView) recyclerView).addHeader(header);
    }


    private void applyAdapter(RecyclerView.Adapter adapter)
    {
        // The adapter is stored even when no view is bound yet, so it can be applied later in
        // bindRecyclerView.
        this.adapter = adapter;
        if (recyclerView != null)
        {
            recyclerView.setAdapter(adapter);
        }
    }
}
