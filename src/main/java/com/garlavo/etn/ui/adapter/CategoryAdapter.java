/*
 * Binds NLSCategory items into rows that show a name, a description and an image. initHolder sets
 * bold typefaces and attaches the shared click listener to the item view. bindItem then tags that
 * view with its category under R.id.tag_item, so the one listener can tell which category was
 * clicked. Images load through the overridable loadCategoryImage, which subclasses replace to
 * change the placeholder.
 */
package com.garlavo.etn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.ui.adapter.base.BaseItemAdapter;
import com.garlavo.etn.ui.adapter.base.ViewHolder;
import com.garlavo.services.bean.NLSCategory;

import java.util.List;

public class CategoryAdapter extends BaseItemAdapter<NLSCategory> {

    /**
     * Shared by every row. initHolder reads it when a holder is set up, so setClickListener must
     * run before holders are created for the listener to be attached.
     */
    private View.OnClickListener clickListener;

    public CategoryAdapter(Context context, List<NLSCategory> data) {
        super(context, data, R.layout.item_category);
    }

    public CategoryAdapter(Context context, List<NLSCategory> data, int layoutid) {
        super(context, data, layoutid);
    }

    @Override
    public void initHolder(ViewHolder holder) {
        super.initHolder(holder);
        holder.setTypeface(R.id.tv_category_des, TypefaceManager.NLTypeface.getDefaultBold()).setTypeface(R.id.tv_category_name, TypefaceManager.NLTypeface.getDefaultBold());
        holder.getItemView().setOnClickListener(clickListener);
    }

    @Override
    public void bindItem(ViewHolder holder, NLSCategory category) {
        holder.getItemView().setTag(R.id.tag_item, category);
        holder.setText(R.id.tv_category_des, category.getDescription()).setText(R.id.tv_category_name, category.getName());
        ImageView ivCategory = (ImageView) holder.getView(R.id.iv_category);
        loadCategoryImage(category, ivCategory);
    }

    protected void loadCategoryImage(NLSCategory category, ImageView ivCategory) {
        String url = ProgramUtils.getCategoryImageUrl(category);
        Glide.with(context).load(url).placeholder(R.drawable.default_img_v_phone).into(ivCategory);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
