package com.garlavo.etn.ui.adapter.base;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.etn.R;
import com.garlavo.services.bean.NLSProgram;

/**
 * Holder of one adapter row. The setters skip ids that the row's layout does not have, so one
 * initHolder can serve the several layouts of an adapter. As an InlineHolder it docks the inline
 * player over the row's video cover (the whole row without one), for the program bound to it.
 */
public class ViewHolder extends RecyclerView.ViewHolder implements InlineHolder {

    private final SparseArray<View> views = new SparseArray<>();
    Object item;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        View view = getView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewHolder setTypeface(int id, Typeface typeface) {
        View view = getView(id);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Clears what a previous bind left on a recycled view: its tags and its selected state.
     */
    public void resetView(View view) {
        if (view != null) {
            view.setTag(R.id.tag_item, null);
            view.setTag(R.id.tag_holder, null);
            view.setSelected(false);
        }
    }

    @Override
    public String getContentId() {
        if (item instanceof NLSProgram) {
            return ((NLSProgram) item).getId();
        }
        return item != null ? String.valueOf(item) : null;
    }

    @Override
    public View getAnchorView() {
        View cover = getView(R.id.fragment_channel_video_cover);
        return cover != null ? cover : itemView;
    }
}
