/*
 * Keeps all of CategoryAdapter's binding and only swaps in the horizontal placeholder while the
 * category image URL loads; the caller always supplies the row layout.
 */
package com.garlavo.etn.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlavo.etn.R;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.services.bean.NLSCategory;

import java.util.List;

public class CategoryHorizontalAdapter extends CategoryAdapter {

    public CategoryHorizontalAdapter(Context context,List<NLSCategory> data,int layoutid) {
        super(context,data,layoutid);
    }

    @Override
    protected void loadCategoryImage(NLSCategory category, ImageView ivCategory) {
        String url = ProgramUtils.getCategoryImageUrl(category);
        Glide.with(context).load(url).placeholder(R.drawable.default_img_h_phone).into(ivCategory);
    }
}
