/*
 * Binds programs into simple rows with a title, a description, an optional date and an image with
 * a lock overlay, using the layout ids the caller passes. initHolder sets bold typefaces and
 * attaches the shared click listener to the item view. bindItem tags that view with its program so
 * the listener can find it. Subclasses change the placeholder by overriding loadImage, and
 * showSmall is passed to the lock overlay.
 */
package com.garlavo.etn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.bean.BaseProgram;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.ui.adapter.base.BaseItemAdapter;
import com.garlavo.etn.ui.adapter.base.ViewHolder;
import com.garlavo.etn.ui.widget.FixedImageView;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

public class SimpleProgramAdapter extends BaseItemAdapter<NLSProgram> {

    private View.OnClickListener clickListener;
    /**
     * Passed as the second flag to FixedImageView.setShowLock; only the second constructor sets
     * it.
     */
    private boolean showSmall = false;

    public SimpleProgramAdapter(Context context, List<NLSProgram> data, int... res) {
        super(context, data, res);
    }

    public SimpleProgramAdapter(Context context, List<NLSProgram> data, boolean isShowSmall, int... res) {
        super(context, data, res);
        showSmall = isShowSmall;
    }

    @Override
    public void initHolder(ViewHolder holder) {
        super.initHolder(holder);
        holder.setTypeface(R.id.tv_date, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_des, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_live_now, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_detail, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_title, TypefaceManager.NLTypeface.getDefaultBold());
        // Read once per holder, so the listener must be set before holders are initialised to be
        // attached.
        if (clickListener != null) {
            holder.getItemView().setOnClickListener(clickListener);
        }
    }

    @Override
    public void bindItem(ViewHolder holder, NLSProgram program) {
        // The tag lets the shared item view listener recover which program was clicked.
        holder.getItemView().setTag(R.id.tag_item, program);

        ImageView ivProgram = (ImageView) holder.getView(R.id.iv_program);
        // Only BaseProgram items carry a date to show.
        if (program instanceof BaseProgram) {
            holder.setText(R.id.tv_date, ((BaseProgram) program).getDate());
        }
        holder.setText(R.id.tv_des, program.getDescription());
        holder.setText(R.id.tv_title, program.getName());

        String url = ProgramUtils.getProgramImageUrl(program);
        if (ivProgram != null) {
            // The lock shows when the access check reports no access for the program's purchase
            // type id.
            if (ivProgram instanceof FixedImageView) {
                ((FixedImageView) ivProgram).setShowLock(AccessManager.NLAccess.isNoAccess(program.getPurchaseTypeId()),showSmall);
            }
            loadImage(ivProgram,url);
        }
    }

    public void loadImage(ImageView ivProgram,String coverUrl) {
        Glide.with(context).load(coverUrl).placeholder(R.drawable.default_img_dl_phone).into(ivProgram);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
