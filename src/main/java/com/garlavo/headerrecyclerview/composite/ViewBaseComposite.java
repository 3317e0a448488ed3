package com.garlavo.headerrecyclerview.composite;

import android.view.View;

import com.garlavo.headerrecyclerview.R;

/**
 * A Composite over a root view. The root is bound from the constructor through bindRecyclerView,
 * so subclasses find their views there, before their own constructors run.
 */
public class ViewBaseComposite implements Composite
{
    private final View rootView;
    private View contentView;

    public ViewBaseComposite(View root)
    {
        this.rootView = root;
        new ViewInitializer(root)
        {
            @Override
            protected void onViewReady(View view)
            {
                bindRecyclerView(view);
            }
        };
    }

    /**
     * Binds the views of root; the base finds the content view.
     */
    protected void bindRecyclerView(View view)
    {
        contentView = findContentView(view);
    }

    protected void clearRecyclerView()
    {
        contentView = null;
    }

    /**
     * The view with id content inside root, or null.
     */
    protected View findContentView(View root)
    {
        return root.findViewById(R.id.content);
    }

    @Override
    public View getRootView()
    {
        return rootView;
    }

    @Override
    public View getContentView()
    {
        return contentView;
    }
}
