/*
 * Plays the preroll video ads of an ad context in a black FrameLayout, with an optional countdown
 * in seconds. After a successful request, the preroll slots with a non-zero duration are queued
 * and played one at a time, and each slot-ended event starts the next. When the queue empties, the
 * request fails or an error arrives, release stops playback and removes the listeners and the
 * countdown. It also sets finished, so any later listener call returns at once. Progress is
 * reported through the overridable onAdEvent.
 */
package com.garlavo.etn.freewheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class FWVideoAdView extends FrameLayout {

	/**
	 * Total seconds of all queued prerolls, summed in getAdVideoDuration and reset by release.
	 */
	private double adDuration = 0;
	private double elapsedTime = 0;
	private boolean countdownActive = false;
	/**
	 * Set by release; every listener checks it first and does nothing once it is true.
	 */
	private boolean finished = false;
	/**
	 * Number of prerolls queued by playPrerolls; together with the shrinking queue it gives the
	 * current index.
	 */
	private int adCount = 0;
	
	protected IAdManager adManager = null;
	protected IAdContext adContext = null;
	protected IConstants constants = null;
	/**
	 * Slots still to play. Each slot is removed from the head when it starts, so the list never
	 * holds currentSlot.
	 */
	private List<ISlot> prerollSlots;
	private ISlot currentSlot;
	private VideoAdParams videoAdParams;
	
	private TextView countdownView;
    /**
     * When true, the impression listener hides the countdown instead of starting it.
     */
    private boolean hideCountdown = false;
	
    Handler handler = new Handler();
	/**
	 * Reposts itself every 500 ms while countdownActive is true. release clears that flag, which
	 * ends the loop on its next run.
	 */
	Runnable countdownTask = new Runnable() {

    	@Override
    	public void run() {
    		if (countdownActive) {
    			updateCountdown();
    			handler.postDelayed(this, 500);
    		}
    	}
    };

	IEventListener requestCompleteListener = new IEventListener()
	{
	    // A successful request plays the prerolls; any other result reports FAILS and releases.
	    public void run(IEvent e) {
			if (finished) {
				return;
			}
	    	String eType = e.getType();
	    	String eSuccess = e.getData().get(constants.INFO_KEY_SUCCESS()).toString();

	    	if (constants != null)
	    	{
	    		if (constants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess))
	    		{
	    			Log.d("FWView", "Request completed successfully");
	    			playPrerolls();
	    		} else {
	    			Log.d("FWView", "Request failed. Playing main content.");
	    			onAdEvent(AdEvent.FAILS);
	    			release();
	    		}
	    	}
	    }
	};

	IEventListener slotEndedListener = new IEventListener() {
		public void run(IEvent e) {
			if (finished) {
				return;
			}
			String completedSlotID = (String) e.getData().get(constants.INFO_KEY_CUSTOM_ID());
			ISlot completedSlot = adContext.getSlotByCustomId(completedSlotID);
			Log.d("FWView", "Completed playing slot: " + completedSlotID);
			// Only the end of a preroll slot advances the queue.
			if(completedSlot.getTimePositionClass() == constants.TIME_POSITION_CLASS_PREROLL()) {
				playNextPreroll();
			}
		}
	};

	/**
	 * Each ad impression reports PREPARED and then shows or hides the countdown.
	 */
	IEventListener impressionListener = new IEventListener() {
		public void run(IEvent e) {
			if(!finished){
				System.out.println("start playing");
				onAdEvent(AdEvent.PREPARED);
				if(hideCountdown){
					countdownView.setVisibility(GONE);
				}else{
					showCountdown();
					startCountdown();
				}
			}
		}
	};
	
	IEventListener clickListener = new IEventListener() {
		public void run(IEvent e) {
			if(!finished){
				System.out.println("clicked");
			}
		}
	};
	
	IEventListener errorListener = new IEventListener() {
		public void run(IEvent e) {
			if(!finished){
				System.out.println("error");
				release();
			}
		}
	};
	
	public FWVideoAdView(Context context) {
       super(context);
       videoAdParams = AdParamsParser.parseVideoAdParams(context, null);
       countdownView = new TextView(context);
       setBackgroundColor(Color.BLACK);
    }
	
	public FWVideoAdView(Context context, AttributeSet attrs) {
       super(context, attrs);
       videoAdParams = AdParamsParser.parseVideoAdParams(context, attrs);
       // The countdown TextView takes the same attributes, so XML text attributes set on this view
       // also apply to it.
       countdownView = new TextView(context, attrs);
       setBackgroundColor(Color.BLACK);
    }
	
	public FWVideoAdView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       videoAdParams = AdParamsParser.parseVideoAdParams(context, attrs);
       countdownView = new TextView(context, attrs, defStyle);
   	  	setBackgroundColor(Color.BLACK);
    }

    private void showCountdown() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = 30;

        countdownView.setGravity(Gravity.LEFT);
        countdownView.setVisibility(GONE);
        countdownView.setBackgroundColor(Color.TRANSPARENT);
        countdownView.setVisibility(VISIBLE);
        countdownView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        countdownView.setText(String.valueOf((int)adDuration));

        try {
            // Removed first when it is already a child, because addView rejects a view that has a
            // parent; this lets a later impression add it again.
            if (countdownView.getParent() == this) {
                removeView(countdownView);
            }
            // Any error from addView is caught and ignored, which leaves the countdown off screen.
            this.addView(countdownView, lp);
        } catch (Throwable e) {

        }
    }

	public void setVideoAdParams(VideoAdParams vap){
		videoAdParams = vap;
	}

	public VideoAdParams getVideoAdParams(){
		return videoAdParams;
	}

	/**
	 * Adds each queued slot's duration to adDuration. Example: slots of 15.0 and 30.5 seconds give
	 * 45.5, which showCountdown displays as "45".
	 */
	private void getAdVideoDuration() {
		for(ISlot islot:prerollSlots) {
			islot.getTimePosition();
			adDuration += islot.getTotalDuration();
		}
	}
	
	private void startCountdown() {
		countdownActive = true;
		handler.postDelayed(countdownTask, 500);
	}
	
	private void playPrerolls() {
		Log.d("FWView", "Playing preroll slots");
		List<ISlot> tempFWVideoSlots = adContext.getSlotsByTimePositionClass(constants.TIME_POSITION_CLASS_PREROLL());
		// With no prerolls, release runs directly and no FAILS event is sent.
		if (tempFWVideoSlots == null || tempFWVideoSlots.isEmpty()) {
			release();
			return;
		}
		prerollSlots = new ArrayList<ISlot>();
		for(ISlot slot:tempFWVideoSlots){
			// Null slots and slots whose total duration is 0 are dropped, so adCount and the
			// countdown cover only playable ads.
			if(slot != null && slot.getTotalDuration() != 0){
				prerollSlots.add(slot);
			}
		}
		adCount = prerollSlots.size();
		// Listeners are attached before the first slot plays, so its events reach them.
		adContext.addEventListener(constants.EVENT_SLOT_ENDED(), slotEndedListener);
		adContext.addEventListener(constants.EVENT_AD_IMPRESSION(), impressionListener);
		adContext.addEventListener(constants.EVENT_AD_CLICK(), clickListener);
		adContext.addEventListener(constants.ERROR_INVALID_SLOT(), errorListener);
		
		getAdVideoDuration();
		playNextPreroll();
	}

	public int getAdCount(){
		return adCount;
	}

	public int getAdCurrentIndex(){
		if(prerollSlots == null){
			return -1;
		}
		// Example: with 3 slots queued and the first one started, 2 remain, giving 3 - 2 - 1 = 0.
		// Before any slot starts, 3 remain, giving -1.
		int index = adCount -prerollSlots.size() - 1;
		return index < 0 ? -1 : index;
	}

	public double getAdCurrentPosition(){
		// Playhead seconds times 1000, so 2.5 s returns 2500.0; returns -1 when no slot is
		// current.
		return currentSlot == null ? -1 : (currentSlot.getPlayheadTime() * 1000d);
	}
	
	/**
	 * Public so a caller can skip ahead. A null queue, as before playPrerolls or after release,
	 * reports FAILS and releases.
	 */
	public void playNextPreroll() {

		if (prerollSlots == null) {
			onAdEvent(AdEvent.FAILS);
			release();
			return;
		}

		if (!prerollSlots.isEmpty()) {
			currentSlot = prerollSlots.remove(0);
			Log.d("FWView", "Playing preroll slot: " + currentSlot.getCustomId());
			currentSlot.play();
		} else {
			Log.d("FWView", "Finished all prerolls. Starting main content.");
			onAdEvent(AdEvent.COMPLETED);
			release();
		}
	}

	public IAdContext getAdContext(){
		return adContext;
	}

	protected void onAdEvent(AdEvent adEvent) {

	}

	/**
	 * Can run more than once because each step checks for null first. Listeners are removed and
	 * references dropped only when the context, constants and manager are all set. Always ends by
	 * reporting COMPLETED.
	 */
	protected void release() {
		
		if(countdownView != null){
			removeView(countdownView);
		}
		
		if (currentSlot != null){
			currentSlot.stop();
			currentSlot = null;
		}
		if (prerollSlots != null) {
			prerollSlots.clear();
			prerollSlots = null;
		}
		
		countdownActive = false;
		finished = true;
		adDuration = 0;
		elapsedTime = 0;
		
		if (adContext != null && constants != null && adManager != null) {
			
			adContext.removeEventListener(constants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);
			adContext.removeEventListener(constants.EVENT_SLOT_ENDED(), slotEndedListener);
			adContext.removeEventListener(constants.EVENT_AD_IMPRESSION(), impressionListener);
			adContext.removeEventListener(constants.ERROR_INVALID_SLOT(), errorListener);
			adContext.removeEventListener(constants.EVENT_AD_CLICK(), clickListener);
			
			adContext = null;
			constants = null;
			adManager = null;
		}
		
		onAdEvent(AdEvent.COMPLETED);
	}

	private void updateCountdown() {
		if (currentSlot != null && prerollSlots != null) {
			// Remaining seconds are the rest of the current slot plus every queued slot. Example:
			// a current slot of 30 with playhead 12.4 and one queued 15-second slot gives 32.6,
			// shown as "32".
			double restTime = currentSlot.getTotalDuration() - currentSlot.getPlayheadTime();
			for(int i = 0; i < prerollSlots.size(); i++){
				ISlot item = prerollSlots.get(i);
				restTime += item.getTotalDuration();
			}
			countdownView.setText(String.valueOf((int)restTime));
		}
	}
}
