/*
 * Binds a program list where the first row can be a hero card and the rest are plain rows.
 * getItemViewType picks a layout resource per position, and bindItem runs the same checks in the
 * same order. At position 0 it tries a live or DVR program, then an upcoming one with a countdown,
 * then an archive program marked by a live state of Integer.MIN_VALUE; anything else binds as a
 * regular row. Each bound image is tagged with its program and position and wired to the shared
 * click listener, and the archive hero can trigger a one-time auto play callback.
 */
package com.garlavo.etn.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.LiveEventsManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.bean.BaseProgram;
import com.garlavo.etn.bean.ETNProgram;
import com.garlavo.etn.helper.DateTimeUtils;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.ui.adapter.base.BaseItemAdapter;
import com.garlavo.etn.ui.adapter.base.ViewHolder;
import com.garlavo.etn.ui.widget.FixedImageView;
import com.garlavo.services.bean.NLSProgram;

import java.util.Date;
import java.util.List;

public class ProgramAdapter extends BaseItemAdapter<NLSProgram> {

    private View.OnClickListener clickListener;
    /**
     * Called at most once per adapter, from the archive hero branch of bindItem, while
     * autoPlayPending is still true.
     */
    private ProgramAdapter.ArchiveAutoPlayListener archiveAutoPlay;
    private int imageWidth = 600;
    /**
     * Cleared the first time the auto play callback fires. While archiveAutoPlay is null it stays
     * true, so a later bind can still fire it.
     */
    private boolean autoPlayPending = true;

    public ProgramAdapter(Context context, List<NLSProgram> data) {
        // Three layouts are registered so that getItemViewType can return any of them as the view
        // type.
        super(context, data, R.layout.item_program, R.layout.item_program_upcoming, R.layout.item_program_live);
    }

    @Override
    public void initHolder(final ViewHolder holder) {
        super.initHolder(holder);
        holder.setTypeface(R.id.tv_date, TypefaceManager.NLTypeface.getDefaultBold()).setTypeface(R.id.tv_des, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_live_now, TypefaceManager.NLTypeface.getDefaultBold()).setTypeface(R.id.tv_detail, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_title, TypefaceManager.NLTypeface.getDefaultBold()).setTypeface(R.id.tv_time_day, TypefaceManager.NLTypeface.getHudsonNYRegular())
                .setTypeface(R.id.tv_time_days, TypefaceManager.NLTypeface.getHudsonNYRegular()).setTypeface(R.id.tv_time_hour, TypefaceManager.NLTypeface.getHudsonNYRegular())
                .setTypeface(R.id.tv_time_hours, TypefaceManager.NLTypeface.getHudsonNYRegular()).setTypeface(R.id.tv_time_minute, TypefaceManager.NLTypeface.getHudsonNYRegular())
                .setTypeface(R.id.tv_time_minutes, TypefaceManager.NLTypeface.getHudsonNYRegular()).setTypeface(R.id.tv_time_day_hour, TypefaceManager.NLTypeface.getHudsonNYRegular())
                .setTypeface(R.id.tv_time_hour_minute, TypefaceManager.NLTypeface.getHudsonNYRegular()).setTypeface(R.id.tv_program_name, TypefaceManager.NLTypeface.getDefaultBold())
                .setTypeface(R.id.tv_program_time, TypefaceManager.NLTypeface.getDefaultBold());
        // initHolder reads clickListener when the holder is set up, so the watch button only gets
        // the listener if setClickListener ran first.
        if(clickListener != null) {
            holder.setOnClickListener(R.id.fragment_channel_watch, clickListener);
        }
        // Toggles the hero card's detail section, using the button's selected state as the open
        // flag.
        holder.setOnClickListener(R.id.tv_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the section is open, so this click closes it by hiding both the
                // date and the description.
                if (v.isSelected()) {
                    holder.getView(R.id.tv_live_date).setVisibility(View.GONE);
                    holder.getView(R.id.tv_live_des).setVisibility(View.GONE);
                } else {
                    // When the first item is an archive program, opening shows only the
                    // description and keeps the date hidden. It checks data.get(0) because the
                    // hero layouts are only used at position 0.
                    if (data != null && !data.isEmpty() && data.get(0).getLiveState() == Integer.MIN_VALUE) {
                        holder.getView(R.id.tv_live_date).setVisibility(View.GONE);
                        holder.getView(R.id.tv_live_des).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_live_date).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_live_des).setVisibility(View.VISIBLE);
                    }
                }
                // Flipped last, so the next click takes the other branch.
                v.setSelected(!v.isSelected());
            }
        });
    }

    @Override
    public void bindItem(ViewHolder holder, final NLSProgram program) {
        holder.resetView(holder.getView(R.id.fragment_channel_video_cover));
        // Live or DVR hero at position 0. The checks and their order match getItemViewType, so the
        // live layout is the one bound here.
        if(holder.getAdapterPosition() == 0 &&
                (LiveEventsManager.getDefault().checkIsLive(program) || program.isDVR())) {
            // The watch button carries the program and the holder so its click listener can act on
            // this row.
            holder.getView(R.id.fragment_channel_watch).setTag(R.id.tag_item,program);
            holder.getView(R.id.fragment_channel_watch).setTag(R.id.tag_holder,holder);
            holder.getView(R.id.tv_live_now).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_live_now,ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.live_now"));
            holder.setText(R.id.tv_detail,ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.detail"));
            holder.setText(R.id.tv_title,program.getName());
            holder.getView(R.id.tv_live_date).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_live_date, DateTimeUtils.formatLiveDate(program.getBeginDateTimeGMT()));
            holder.setText(R.id.tv_live_des,program.getDescription());

            FixedImageView ivSponsor = (FixedImageView) holder.getView(R.id.iv_sponsor);
            ProgramUtils.loadSponsorImage(ivSponsor, context);

            ImageView ivCover = (ImageView) holder.getView(R.id.fragment_channel_video_cover);
            // The cover URL is built from the nl.image.path.program template with the show image
            // name, the device image type and the _el size. Each hero branch builds the same URL.
            String coverUrl = ConfigurationManager.ConfigurationAccess.getUrl("nl.image.path.program",
                    ConfigurationManager.ConfigurationAccess.ParamsFactory.create("imgName", ShareDataManager.NLShareData.getShowImageName(program.getImage())).
                            putOverride("deviceType", DeviceManager.NLDevices.getImageUrlTpye()).putOverride("imgSize", "_el"));
            // The lock state is set before the image loads, and both steps run only when the
            // layout has a cover view.
            if(ivCover!=null) {
                setCoverLock(ivCover,program);
                loadImage(ivCover,coverUrl);
            }
            tagView(ivCover,program,holder);
            bindClickListener(ivCover);

        }else if(holder.getAdapterPosition() == 0 && program.isUpcoming()){
            setCountdown(program, holder);
            ImageView ivCover = (ImageView) holder.getView(R.id.fragment_channel_video_cover);
            String coverUrl = ConfigurationManager.ConfigurationAccess.getUrl("nl.image.path.program",
                    ConfigurationManager.ConfigurationAccess.ParamsFactory.create("imgName", ShareDataManager.NLShareData.getShowImageName(program.getImage())).
                            putOverride("deviceType", DeviceManager.NLDevices.getImageUrlTpye()).putOverride("imgSize", "_el"));
            if(ivCover!=null) {
                setCoverLock(ivCover,program);
                loadImage(ivCover,coverUrl);
            }
            tagView(ivCover,program,holder);
            bindClickListener(ivCover);
        }else if(holder.getAdapterPosition() == 0 &&
                program.getLiveState() == Integer.MIN_VALUE){
            holder.getView(R.id.fragment_channel_watch).setTag(R.id.tag_item,program);
            holder.getView(R.id.fragment_channel_watch).setTag(R.id.tag_holder,holder);
            holder.setText(R.id.tv_live_now,ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.live_now"));
            holder.getView(R.id.tv_live_now).setVisibility(View.GONE);
            holder.setText(R.id.tv_detail,ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.detail"));
            holder.setText(R.id.tv_title,program.getName());
            if(TextUtils.isEmpty(program.getReleaseDate())){
                holder.getView(R.id.tv_live_date).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.tv_live_date).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_live_date, DateTimeUtils.formatReleaseDate(program.getReleaseDate()));
            }
            holder.setText(R.id.tv_live_des,program.getDescription());

            FixedImageView ivSponsor = (FixedImageView) holder.getView(R.id.iv_sponsor);
            ProgramUtils.loadSponsorImage(ivSponsor, context);

            ImageView ivCover = (ImageView) holder.getView(R.id.fragment_channel_video_cover);
            String coverUrl = ConfigurationManager.ConfigurationAccess.getUrl("nl.image.path.program",
                    ConfigurationManager.ConfigurationAccess.ParamsFactory.create("imgName", ShareDataManager.NLShareData.getShowImageName(program.getImage())).
                            putOverride("deviceType", DeviceManager.NLDevices.getImageUrlTpye()).putOverride("imgSize", "_el"));
            if(ivCover!=null) {
                setCoverLock(ivCover,program);
                loadImage(ivCover,coverUrl);
            }
            // Fires the auto play callback with the watch button once per adapter, the first time
            // an archive hero binds while a listener is set.
            if(autoPlayPending && archiveAutoPlay!=null){
                autoPlayPending = false;
                archiveAutoPlay.onAutoPlay(holder.getView(R.id.fragment_channel_watch));
            }
            tagView(ivCover,program,holder);
            bindClickListener(ivCover);
        }else{
            final ImageView ivProgram = (ImageView) holder.getView(R.id.iv_program);
            // Only BaseProgram items carry a date, and the date line is hidden when that date is
            // empty.
            if (program instanceof BaseProgram) {
                BaseProgram p = (BaseProgram) program;
                if (TextUtils.isEmpty(p.getDate())) {
                    holder.getView(R.id.tv_date).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_date).setVisibility(View.VISIBLE);
                }
                holder.setText(R.id.tv_date, p.getDate());
            }
            holder.setText(R.id.tv_des, program.getName());
            // Here tv_title holds the formatted start time, not the name, and it is hidden for
            // archive programs.
            holder.setText(R.id.tv_title, DateTimeUtils.formatProgramDate(program.getBeginDateTimeGMT()));
            if (program.getLiveState() == Integer.MIN_VALUE) {
                holder.getView(R.id.tv_title).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.tv_title).setVisibility(View.VISIBLE);
            }
            final String url = ProgramUtils.getProgramImageUrl(program, true);

            if (ivProgram != null) {
                // Upcoming programs get no lock overlay. Others show it when the access check
                // reports no access for the purchase type.
                if (!program.isUpcoming() && ivProgram instanceof FixedImageView) {
                    ((FixedImageView) ivProgram).setShowLock(AccessManager.NLAccess.isNoAccess(program.getPurchaseTypeId()),false);
                }
                loadImage(ivProgram,url);
            }
            tagView(ivProgram,program,holder);
            bindClickListener(ivProgram);
        }
    }

    /**
     * Every image load in bindItem goes through here, so an override changes the placeholder for
     * all rows and heroes.
     */
    public void loadImage(ImageView ivProgram,String coverUrl) {
        Glide.with(context).load(coverUrl).placeholder(R.drawable.default_img_h_phone).into(ivProgram);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single layout the base view type is used; otherwise the layout resource id itself
        // is the view type.
        if(layoutIds.length == 1){
            return super.getItemViewType(position);
        }
        // Only position 0 can get the live or upcoming layout. Live, DVR and archive programs
        // share the live layout and are tested before upcoming, as in bindItem.
        return (position == 0 && (LiveEventsManager.getDefault().checkIsLive(data.get(position))
                || data.get(position).isDVR() || data.get(position).getLiveState() == Integer.MIN_VALUE))? R.layout.item_program_live :
                (position == 0 && data.get(position).isUpcoming())? R.layout.item_program_upcoming : R.layout.item_program;
    }

    /**
     * Splits the time left until the program's start date into days, hours and minutes, each
     * zero-padded to two digits. For 95,400,000 ms left: day = 1, hour = 9,000,000 / 3,600,000 = 2
     * and minute = 1,800,000 / 60,000 = 30, shown as 01, 02 and 30. A missing start date is
     * replaced by now, giving about zero for all three. The item must be an ETNProgram for the
     * cast to succeed.
     */
    private void setCountdown(NLSProgram item, ViewHolder holder) {
        Date endDate = ((ETNProgram)item).getStartDate();
        if(endDate==null)
            endDate = new Date();
        long diff = endDate.getTime() - new Date().getTime();
        int day = (int) (diff / (24 * 3600000));
        int hour = (int) (diff % (24*3600000)/3600000);
        int minute = (int) (diff % 3600000/(60000) );
        String dayTxt = String.format("%02d",day);
        String hourTxt = String.format("%02d",hour);
        String minuteTxt = String.format("%02d",minute);
        holder.setText(R.id.tv_time_day, dayTxt);
        holder.setText(R.id.tv_time_days, ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.days"));
        holder.setText(R.id.tv_time_hour, hourTxt);
        holder.setText(R.id.tv_time_hours, ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.hours"));
        holder.setText(R.id.tv_time_minute, minuteTxt);
        holder.setText(R.id.tv_time_minutes, ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.mins"));
        holder.setText(R.id.tv_program_name, item.getName());
        String time = DateTimeUtils.formatFullTime(item.getBeginDateTimeGMT());
        holder.setText(R.id.tv_program_time, time);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setArchiveAutoPlay(ProgramAdapter.ArchiveAutoPlayListener autoPlay){
        this.archiveAutoPlay = autoPlay;
    }

    public interface ArchiveAutoPlayListener{
        void onAutoPlay(View view);
    }

    /**
     * Acts only on FixedImageView covers, and a null program uses an empty purchase type id. It
     * passes true as the first flag and the inverse of the no-access check as the second.
     */
    public void setCoverLock(ImageView coverView, NLSProgram program){
        if(coverView instanceof FixedImageView){
            String id = "";
            if(program != null){
                id = program.getPurchaseTypeId();
            }
            ((FixedImageView)coverView).setShowLock(true,!AccessManager.NLAccess.isNoAccess(id),false);
        }
    }
    
    /**
     * Stores the program and adapter position on the view so the shared click listener can tell
     * which item and row were clicked. Nothing is tagged if any argument is null.
     */
    private void tagView(View view,NLSProgram program, ViewHolder holder){
        if(view != null && program != null && holder != null){
            view.setTag(R.id.tag_item,program);
            view.setTag(R.id.tag_position,holder.getAdapterPosition());
        }
    }
    
    
    /**
     * Does nothing when no listener is set yet, so a listener set after binding only reaches views
     * bound later. The wrapper reads the field at click time, so replacing the listener still
     * takes effect for views already wired.
     */
    private void bindClickListener(View view){
        if(clickListener == null || view == null){
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });
    }
}
