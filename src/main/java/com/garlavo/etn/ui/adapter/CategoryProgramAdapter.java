/*
 * Shows a category's programs with the item_program_shows layout, reusing SimpleProgramAdapter's
 * binding but loading covers with the horizontal placeholder.
 */
package com.garlavo.etn.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlavo.etn.R;
import com.garlavo.etn.ui.adapter.base.ViewHolder;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

public class CategoryProgramAdapter extends SimpleProgramAdapter {

    private NLSCategory category;

    public CategoryProgramAdapter(Context context, List<NLSProgram> data,NLSCategory category) {
        super(context, data, R.layout.item_program_shows);
        this.category = category;
    }

    @Override
    public void loadImage(ImageView ivProgram,String coverUrl) {
        Glide.with(context).load(coverUrl).placeholder(R.drawable.default_img_h_phone).into(ivProgram);
    }

    @Override
    public void bindItem(ViewHolder holder, NLSProgram program) {
        // After the base binding, tv_des is written again with the description only when a
        // category was passed; with a null category the base text stays.
        super.bindItem(holder, program);
        if(category != null){
            holder.setText(R.id.tv_des, program.getDescription());
        }
    }
}
