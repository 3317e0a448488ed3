/*
 * Collects ad-tracking URIs carried in hex-encoded playlist tags and fires them as ID3 cues in the
 * stream report ad playback progress. onUnknownTag turns each tag batch into DoubleClickCMD
 * records queued in mCMDs by sequence index. onID3DataStream parses plist cues (start, keep with
 * quartile progress, stop, postStop), and findNeedPostUri picks the matching queued record,
 * collects each stage's URIs once and trims older records. The URIs go to a handler on a
 * background HandlerThread that requests them over HTTP, so start() must run first or they are
 * dropped. updatePosition ends the ad click view when no stop cue arrives in time; mCMDs and the
 * position fields are guarded by synchronized(this).
 */
package com.garlavo.media.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DoubleClickManager implements NeuPlayer.OnDoubleClickManagerListener
{
	private static String TAG = "DoubleClickManager";
		
	/**
	 * Decoded tags are matched with startsWith; the TRACK prefix cannot match a TRACK2 tag because
	 * the colon follows "TRACK" directly, so the branch order between them does not matter.
	 */
	private static String EXT_X_CST_TRACK = "#EXT-X-CST-TRACK:";
	private static String EXT_X_CST_TRACK2 = "#EXT-X-CST-TRACK2:";
	private static String EXT_X_CST_AD_ID = "#EXT-X-CST-AD-ID:";
	private static String EXT_X_CST_AD_SLOT_START = "#EXT-X-CST-AD-SLOT-START";
	private static String EXT_X_CST_AD_SLOT_END = "#EXT-X-CST-AD-SLOT-END";		

	/**
	 * Keys are matched against the lower-cased payload, but the value after the key is cut from
	 * the original text, so URI case is kept.
	 */
	private static String CMD_IMPRESSION = "impression=";
	private static String CMD_CREATIVEVIEW = "creativeview=";
	private static String CMD_START = "start=";
	private static String CMD_FIRSTQUARTILE = "firstquartile=";
	private static String CMD_MIDPOINT = "midpoint=";
	private static String CMD_THIRDQUARTILE = "thirdquartile=";
	private static String CMD_COMPLETE = "complete=";
	private static String CMD_SLOTIMPRESSION = "slotimpression=";
	private static String CMD_DEFAULTIMPRESSION = "defaultimpression=";
	private static String CMD_DEFAULTCLICK = "defaultclick=";
	private static String CMD_TRACKCLICK = "trackclick=";
	private static String CMD_SLOTEND = "slotend=";
	
	/**
	 * Holds the impression list last posted; findNeedPostUri compares against it by reference, not
	 * by content.
	 */
	private List<String> preImpression = new ArrayList<String>();
	
	/**
	 * Arrival-ordered queue of pending commands; media commands are expected in rising
	 * sequenceIndex, with no-media entries interleaved between them.
	 */
	private Vector<DataType.DoubleClickCMD> mCMDs = new Vector<DataType.DoubleClickCMD>();
	
	/**
	 * Null before start() and after stop(); every sender checks it, so URIs produced while it is
	 * null are silently discarded.
	 */
	private Handler superHandler = null;
	private HandlerThread DoubleClickThread = null;
	
	private OnADClickListener ADClickListener = null;
	/**
	 * Positions are scaled by 1000 before being compared with durations, and 20 * 1000000 is
	 * logged as 20 seconds, so positions are milliseconds and durations microseconds; -1 means no
	 * ad is being timed.
	 */
	private long playerPosition = -1;
	private long ADStartPosition = -1;
	private long ADEstimateDuration = -1;
    
	/**
	 * onADClickStart receives the first defaultclick URI and the first trackclick URI, the latter
	 * being an empty string when the command had none.
	 */
	public static interface OnADClickListener{
		void onADClickStart(final String htmlurl, final String trackurl);
		void onADClickEnd();
	}
		
	public DoubleClickManager()
	{
		
	}
	
	public void setOnADClickListener(final OnADClickListener listener)
	{
		ADClickListener = listener;
	}
		
	/**
	 * Times the active ad: once the elapsed time passes the estimated duration plus five seconds
	 * without a stop cue, the ad state is cleared and onADClickEnd fires. Example: start 10000 ms,
	 * duration 20000000 µs; at position 35000 the delta is 25000 * 1000 = 25000000, which reaches
	 * 20000000 + 5000000 and ends the ad.
	 */
	public void updatePosition(final long position)
	{
		boolean needSendClickEndMessage = false;
		
		synchronized(this){	
			playerPosition = position;
			// A start position of 0 is treated the same as no active ad.
			if(ADStartPosition <= 0)
				return;
		
			if(ADEstimateDuration <= 0){
				String errorMessage = "DoubleClickManager::updatePosition ADEstimateDuration == " + ADEstimateDuration + "reset to 20 seconds";
				// Applies the same 20-second fallback that onID3DataStream uses for an invalid
				// duration.
				ADEstimateDuration = 20 * 1000000;
				NLog.log(TAG, 4, errorMessage);
			}
			
			long delta = (playerPosition - ADStartPosition) * 1000;
			
			if(delta >= ADEstimateDuration + 5 * 1000000){
				NLog.log(TAG, 4, "DoubleClickManager::updatePosition DoubleClick didn't receive ID3 Stop tag, maybe lost it");
				needSendClickEndMessage = true;			
				ADStartPosition = -1;
				ADEstimateDuration = -1;
			}
			
			if(needSendClickEndMessage == false)
				return;
		}//end of synchronized(this)
				
		// Called outside the lock so listener code never runs while this object's monitor is held.
		if(ADClickListener != null)
			ADClickListener.onADClickEnd();
	}
	
	/**
	 * Does nothing while a thread already exists; the handler is bound to that thread's looper, so
	 * postUrl runs off the caller's thread and requests go out one at a time in send order.
	 */
	public void start()
	{		
		if(DoubleClickThread == null){	
			DoubleClickThread = new HandlerThread("DoubleClick");
			DoubleClickThread.start();
			
			if(superHandler == null){
				superHandler = new Handler(DoubleClickThread.getLooper()){
					@Override
					public void handleMessage(Message msg){
							super.handleMessage(msg);
							
							// Messages without a "uri" entry are ignored.
							String uri = msg.getData().getString("uri");
							if(uri != null)
								postUrl(uri);
						}
				};
			}
		}
	}
	
	/**
	 * Quitting the looper drops any URIs still queued; preImpression and the listener are kept
	 * across a stop/start cycle.
	 */
	public void stop()
	{
		if(DoubleClickThread != null){	
			DoubleClickThread.quit();
			DoubleClickThread = null;
		}
		
		superHandler = null;
		mCMDs.clear();
		playerPosition = -1;
		ADStartPosition = -1;
		ADEstimateDuration = -1;
	}
	
	/**
	 * Requests the URI and only logs the outcome; the cast means a non-HTTP URI throws, and that,
	 * like any network error, is caught and logged.
	 */
	private void postUrl(final String uri){
		NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager URI = " + uri);
		try {
			URL u1 = new URL(uri);
            
			URLConnection conn = u1.openConnection();
			
			final HttpURLConnection httpConn = (HttpURLConnection) conn;
			try {
            if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
            	InputStream in = httpConn.getInputStream();
				// The body is drained and its text discarded; only the status code matters.
				convertStreamToString(in); 
				NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,HTTP Request successed");
			}
            else{
            	NLog.log(4, "ET_DOUBLE_CLICK @DoubleClickManager,HTTP Request failed, Response code is " +httpConn.getResponseCode());
            }
			} finally {
				// Runs on both success and failure paths so the connection is released once the
				// status is known.
				httpConn.disconnect();
			}
		} catch (Exception e) {
			NLog.exception(e);
			e.printStackTrace();
		}	
	}
	
	/**
	 * Reads line by line with the platform default charset, appending "\n" after each line; an
	 * IOException mid-read returns whatever was read so far. The stream is always closed here.
	 */
	private String convertStreamToString(java.io.InputStream is)
    {
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");
        }
        catch (java.io.IOException e)
        {
           e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (java.io.IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
	
	/**
	 * Each entry in tags.tags is a hex string decoded to text before matching. TRACK lines fill a
	 * media command, TRACK2 lines fill a separate no-media command, and slot markers set flags.
	 * Both commands carry the batch's sequenceIndex.
	 */
	@Override
	public void onUnknownTag(DataType.UnKnownTag tags)
	{	
		boolean SlotEnd = false;
		boolean SlotStart = false;
		boolean findCommandHasMedia = false;
		boolean findCommandHasNoMedia = false;
		DataType.DoubleClickCMD CommandWithNoMedia = new DataType.DoubleClickCMD();
		DataType.DoubleClickCMD doubleClickCMD = new DataType.DoubleClickCMD();
		
		NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager onUnknownTag");		

		CommandWithNoMedia.sequenceIndex = tags.sequenceIndex;
		doubleClickCMD.sequenceIndex = tags.sequenceIndex;
		
		Iterator<String> iter = tags.tags.iterator();
		
		while(iter.hasNext()){
			String tagHex = iter.next();		
			byte[] byteArrayHex = Util.fromHexString(tagHex);
			String tag = Util.byteArray2String(byteArrayHex, byteArrayHex.length);
			
			// Any TRACK line, even with an unrecognised key, marks the batch as having a media
			// command.
			if(tag.startsWith(EXT_X_CST_TRACK)){
				doubleClickCMD.thisCommandHasNoMedia = false;
				findCommandHasMedia = true;
				String code = tag.substring(EXT_X_CST_TRACK.length());
				String newCode = code.trim();
				String newCodeLowerCase = newCode.toLowerCase();
				if(newCodeLowerCase.startsWith(CMD_START)){
					String cmd = newCode.substring(CMD_START.length());
					String newCmd = cmd.trim();
					doubleClickCMD.start.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_FIRSTQUARTILE)){
					String cmd = newCode.substring(CMD_FIRSTQUARTILE.length());
					String newCmd = cmd.trim();
					doubleClickCMD.firstQuartile.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_MIDPOINT)){
					String cmd = newCode.substring(CMD_MIDPOINT.length());
					String newCmd = cmd.trim();
					doubleClickCMD.midpoint.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_THIRDQUARTILE)){
					String cmd = newCode.substring(CMD_THIRDQUARTILE.length());
					String newCmd = cmd.trim();
					doubleClickCMD.thirdQuartile.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_COMPLETE)){
					String cmd = newCode.substring(CMD_COMPLETE.length());
					String newCmd = cmd.trim();
					doubleClickCMD.complete.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_IMPRESSION)){
					String cmd = newCode.substring(CMD_IMPRESSION.length());
					String newCmd = cmd.trim();
					doubleClickCMD.impression.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_CREATIVEVIEW)){
					String cmd = newCode.substring(CMD_CREATIVEVIEW.length());
					String newCmd = cmd.trim();
					doubleClickCMD.creativeView.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_SLOTIMPRESSION)){
					String cmd = newCode.substring(CMD_SLOTIMPRESSION.length());
					String newCmd = cmd.trim();
					doubleClickCMD.slotimpression.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_SLOTEND)){
					String cmd = newCode.substring(CMD_SLOTEND.length());
					String newCmd = cmd.trim();
					doubleClickCMD.slotend.add(newCmd);					
				}
				else if(newCodeLowerCase.startsWith(CMD_DEFAULTIMPRESSION)){
					String cmd = newCode.substring(CMD_DEFAULTIMPRESSION.length());
					String newCmd = cmd.trim();
					doubleClickCMD.defaultImpression.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_DEFAULTCLICK)){
					String cmd = newCode.substring(CMD_DEFAULTCLICK.length());
					String newCmd = cmd.trim();
					doubleClickCMD.defaultclick.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_TRACKCLICK)){
					String cmd = newCode.substring(CMD_TRACKCLICK.length());
					String newCmd = cmd.trim();
					doubleClickCMD.tracktclick.add(newCmd);
				}
				else {
					NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" +tag); 
				}
			}
			else if(tag.startsWith(EXT_X_CST_TRACK2)){
				findCommandHasNoMedia = true;
				String code = tag.substring(EXT_X_CST_TRACK2.length());
				String newCode = code.trim();
				String newCodeLowerCase = newCode.toLowerCase();
				CommandWithNoMedia.thisCommandHasNoMedia = true;
				if(newCodeLowerCase.startsWith(CMD_SLOTIMPRESSION)){
					String cmd = newCode.substring(CMD_SLOTIMPRESSION.length());
					String newCmd = cmd.trim();
					CommandWithNoMedia.slotimpression.add(newCmd);
				}
				else if(newCodeLowerCase.startsWith(CMD_SLOTEND)){
					String cmd = newCode.substring(CMD_SLOTEND.length());
					String newCmd = cmd.trim();
					CommandWithNoMedia.slotend.add(newCmd);
				}
				else {
					NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" +tag); 
				}
			}
			else if(tag.startsWith(EXT_X_CST_AD_ID)){
				String code = tag.substring(EXT_X_CST_AD_ID.length());
				String newCode = code.trim();
				doubleClickCMD.adID = newCode;
			}
			else if(tag.startsWith(EXT_X_CST_AD_SLOT_START)){
				SlotStart = true;
			}
			else if(tag.startsWith(EXT_X_CST_AD_SLOT_END)){
				SlotEnd = true;
			}
			else {
				NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" +tag); 
			}
		}	
		
		// With nothing queued there is no ad for these URIs to follow, so they fire at once;
		// otherwise they wait in the queue and fire around the neighbouring ad's start or stop.
		if(findCommandHasNoMedia){
			boolean commandisEmpty;
			synchronized(this){
				commandisEmpty = mCMDs.isEmpty();
			}
			if(commandisEmpty){
				//there is no media stream, post the uri now!
				Vector<String> uriList = new Vector<String>();
				
				List<String> slotimpression = CommandWithNoMedia.slotimpression;
				for(int i=0; i<slotimpression.size(); ++i){					
					uriList.add(slotimpression.get(i));
				}
				
				List<String> slotend = CommandWithNoMedia.slotend;
				for(int i=0; i<slotend.size(); ++i){					
					uriList.add(slotend.get(i));
				}
				
				for(int i=0; i<uriList.size(); ++i){
					String  uri = uriList.get(i);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("uri", uri);
					msg.setData(bundle);					
					if(superHandler != null)
						superHandler.sendMessage(msg);
				}
			}
			else{
				synchronized(this){
					mCMDs.add(CommandWithNoMedia);
				}
			}
		}
		// The slot markers decide whether this command's slot impression and slot end URIs fire at
		// start and stop.
		if(findCommandHasMedia){
			doubleClickCMD.sendslotimpression = SlotStart;
			doubleClickCMD.sendslotend = SlotEnd;
			synchronized(this){
				// Once the queue holds more than 20 entries it is emptied and the new command is
				// discarded too.
				if(mCMDs.size() > 20) {
					NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager too many post uris,drop them");
					mCMDs.clear();
				}
				else
				{
					boolean isInList = false;
					// A media command whose sequenceIndex is already queued as a media command is
					// skipped, so a repeated batch for the same segment adds nothing.
					for(int i=0; i<mCMDs.size();++i){
						if(mCMDs.get(i).sequenceIndex == doubleClickCMD.sequenceIndex 
								&& mCMDs.get(i).thisCommandHasNoMedia == doubleClickCMD.thisCommandHasNoMedia)
							isInList = true;
					}
					if(isInList == false)
						mCMDs.add(doubleClickCMD);
				}
			}
		}
		else if(SlotEnd){
			synchronized(this){
				if(!mCMDs.isEmpty())
					mCMDs.lastElement().sendslotend = true;
			}
		}	
	}
	
	/**
	 * Decodes the first length bytes as UTF-8 plist text and scans its cues; the first start, stop
	 * or keep cue sets the stage (0 start, 1 to 3 quartiles, 4 complete) and ends the scan. The
	 * stage and sequence are then mapped to URIs by findNeedPostUri.
	 */
	@Override
	public void onID3DataStream(byte[] data, int length, long sequence)
	{
		NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager onID3DataStream");
		
		if(data == null || data.length <= 0)
			return;
		
		try {
			String dataString = new String(data, 0, length, "UTF-8");
			String dataStr = PListUtil.filterPListData(dataString);
			if (dataStr.isEmpty())
				return;
			
			Array array = PListUtil.findPlist(PListUtil.parse(dataStr));
			
			long index = sequence;
			long adID = -1;
			int process = -1;
			
			if (array != null) {				
				for (int i=0, count = array.size(); i < count; i++) {
					// Every array element is cast to Dict; a cue without a usable cueType stops
					// the scan.
					Dict item = (Dict) array.get(i);
					Map<String, PListObject> metadataArray = item.getConfigMap();
					
					PListObject pListObject = metadataArray.get("cueType"); 
					if(null == pListObject){
						NLog.log(4, "ET_DOUBLE_CLICK @DoubleClickManager,cueType is null");
						break;
					}					
					String cueType = ((com.longevitysoft.android.xml.plist.domain.String)pListObject).getValue();
					if(null == cueType){
						NLog.log(4, "ET_DOUBLE_CLICK @DoubleClickManager,PListObject.getValue() is null");
						break;
					}

					// postStop clears the click view right away but does not stop the scan or fire
					// any URIs.
					if(!cueType.isEmpty() && "postStop".equalsIgnoreCase(cueType)){
						NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 postStop");
						if(ADClickListener != null)
							ADClickListener.onADClickEnd();
					}
					if(!cueType.isEmpty() && "start".equalsIgnoreCase(cueType)){
						NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 Start");
						int duration = intValueOf(metadataArray.get("duration"));
						if(duration <= 0){
							String errorMessage = "DoubleClickManager::onID3DataStream, invalid duration == " + duration;
							errorMessage += "reset to 20seconds";
							NLog.log(TAG, 4, errorMessage);
							duration = 20 * 1000000;
						}
						
						synchronized(this){
							// Records where the ad began so updatePosition can end it if no stop
							// cue arrives.
							ADStartPosition = playerPosition;
							ADEstimateDuration = duration;
						}


						process = 0;
						break;
					}
					if(!cueType.isEmpty() && "stop".equalsIgnoreCase(cueType)){
						NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 Stop");
						process = 4;
						break;
					}		
					// Progress is (duration - timeLeft) / duration. Example: duration 30, timeLeft
					// 14 gives 16/30 = 0.53, stage 2 (midpoint). Below 0.25 no stage is set, and
					// any keep cue ends the scan; missing values read as 0.
					if(!cueType.isEmpty() && "keep".equalsIgnoreCase(cueType)){
						int timeLeft = intValueOf(metadataArray.get("timeLeft"));
						int duration = intValueOf(metadataArray.get("duration"));
						if(duration != 0){
						double percent = (double)(duration-timeLeft)/duration;
						if(percent >=0.25 && percent < 0.5){
							NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 1/4");
							process = 1;
							break;
						}
						if(percent >=0.5 && percent < 0.75){
							NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 1/2");
							process = 2;
							break;
						}
						if(percent >=0.75 && percent < 1.0){
							NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 3/4");
							process = 3;
							break;
						}
						}
						break;
					}	
				}
			}
		
			// Nothing is fired without a sequence or a recognised stage.
			if(index == -1 || process == -1)
				return;
		
			
			Vector<String> uriList = findNeedPostUri(index, adID, process);
			for(int i=0; i<uriList.size(); ++i){
				String  uri = uriList.get(i);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("uri", uri);
				msg.setData(bundle);					
				if(superHandler != null)
					superHandler.sendMessage(msg);
			}
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * Returns 0 for null or any non-integer plist value.
	 */
	private static int intValueOf(final PListObject object)
	{
		if(object instanceof com.longevitysoft.android.xml.plist.domain.Integer)
			return ((com.longevitysoft.android.xml.plist.domain.Integer)object).getValue();
		return 0;
	}
	
	/**
	 * Finds the last media command whose sequenceIndex is at most index, skipping no-media
	 * entries. Example: media indices 3, 5, 8 with index 6 select the one at 5. Each stage fires
	 * once per command through its flag, so repeated cues post nothing new.
	 */
	private Vector<String> findNeedPostUri(final long index, final long adID, final int process)
	{
		Vector<String> postUris = new Vector<String>();
		
		int needUriIndex = -1;
		boolean needSendADStart = false;
		boolean needSendADEnd = false;
		String ADStartUri = "";
		String ADStartTrackUri = "";

		synchronized(this){		
			int i;
			for( i=0;i<mCMDs.size(); ++i){
				if(mCMDs.get(i).thisCommandHasNoMedia)
					continue;
				if(mCMDs.get(i).sequenceIndex > index)
					break;
				else
					needUriIndex = i;
			}
			
			if(needUriIndex != -1){
				switch(process){
			
					// Stop posts the completion URIs, the slot end URIs if flagged, then any
					// unsent no-media entries directly after the command, up to the next media
					// command.
					case 4:
					{//complete
						if(process < 4)
							break;
						else if(!mCMDs.get(needUriIndex).isCompleteSend)
						{
							needSendADEnd = true;
							List<String> complete = mCMDs.get(needUriIndex).complete;
							for(i=0; i<complete.size(); ++i){
								postUris.add(complete.get(i));
							}
							if(mCMDs.get(needUriIndex).sendslotend){
								List<String> slotend = mCMDs.get(needUriIndex).slotend;
								for(i=0; i<slotend.size(); ++i){					
									postUris.add(slotend.get(i));
								}
							}
							
							//CommandWithNoMedia
							for(i=needUriIndex+1; i<mCMDs.size(); ++i){
								if(!mCMDs.get(i).thisCommandHasNoMedia)
									break;

								if(!mCMDs.get(i).alreadySendthisCommandHasNoMedia){
									List<String> slotimpression = mCMDs.get(i).slotimpression;
									for(int j=0; j<slotimpression.size(); ++j){					
										postUris.add(slotimpression.get(j));
									}
									
									List<String> slotend = mCMDs.get(i).slotend;
									for(int j=0; j<slotend.size(); ++j){					
										postUris.add(slotend.get(j));
									}
									
									mCMDs.get(i).alreadySendthisCommandHasNoMedia = true;
								}
							}
							mCMDs.get(needUriIndex).isCompleteSend = true;
						}
						break;
					}
					// Each quartile stage posts only its own list; earlier quartiles that were
					// never seen are not back-filled.
					case 3:
					{//thirdQuartile
						if(process < 3)
							break;
						else if(!mCMDs.get(needUriIndex).isThirdQSend)
						{
							List<String> thirdQuartile = mCMDs.get(needUriIndex).thirdQuartile;
							for(i=0; i<thirdQuartile.size(); ++i){					
								postUris.add(thirdQuartile.get(i));;
							}
							mCMDs.get(needUriIndex).isThirdQSend = true;							
						}
						break;
					}
					case 2:
					{//midpoint
						if(process < 2)
							break;
						else if(!mCMDs.get(needUriIndex).isMidPointSend)
						{
							List<String> midpoint = mCMDs.get(needUriIndex).midpoint;
							for(i=0; i<midpoint.size(); ++i){					
								postUris.add(midpoint.get(i));;
							}
							mCMDs.get(needUriIndex).isMidPointSend = true;
						}
						break;
					}
					case 1:
					{//firstquartile
						if(process < 1)
							break;
						else if(!mCMDs.get(needUriIndex).isFirstQuartileSend)
						{
							List<String> firstQuartile = mCMDs.get(needUriIndex).firstQuartile;
							for(i=0; i<firstQuartile.size(); ++i){					
								postUris.add(firstQuartile.get(i));;
							}
							mCMDs.get(needUriIndex).isFirstQuartileSend = true;
						}
						break;
					}
					// Start first flushes unsent no-media entries queued before the command, then
					// posts impression, slot impression, default impression, creative view and
					// start URIs in that order.
					case 0:
					{//start
						if(process < 0)
							break;
						else if(!mCMDs.get(needUriIndex).isStartSend)
						{
							//CommandWithNoMedia
							for(int k=0; k<needUriIndex; ++k){
								if(!mCMDs.get(k).thisCommandHasNoMedia)
									continue;
								
								if(!mCMDs.get(k).alreadySendthisCommandHasNoMedia){
									List<String> slotimpression1 = mCMDs.get(k).slotimpression;
									for(int i1=0; i1<slotimpression1.size(); ++i1){					
										postUris.add(slotimpression1.get(i1));
									}
									
									List<String> slotend1 = mCMDs.get(k).slotend;
									for(int i1=0; i1<slotend1.size(); ++i1){					
										postUris.add(slotend1.get(i1));
									}
									
									mCMDs.get(k).alreadySendthisCommandHasNoMedia = true;
								}
							}					
							
							//Click
							List<String> defaultclick = mCMDs.get(needUriIndex).defaultclick;
							List<String> trackclick = mCMDs.get(needUriIndex).tracktclick;
							if(!defaultclick.isEmpty()){
								ADStartUri = defaultclick.get(0); //we just send 1st element
								needSendADStart = true;
							}
							if(!trackclick.isEmpty()){
								ADStartTrackUri = trackclick.get(0); //we just send 1st element
							}
							
							//impression, sent only when the list differs from the last one sent
							List<String> impression = mCMDs.get(needUriIndex).impression;
							// The reference check keeps a given command's impression list from
							// posting twice; another command with equal URIs still posts.
							if(impression != preImpression)
							{
								for(i=0; i<impression.size(); ++i){					
									postUris.add(impression.get(i));
								}
								preImpression = impression;
							}
							
							//slotimpression
							if(mCMDs.get(needUriIndex).sendslotimpression){
								List<String> slotimpression = mCMDs.get(needUriIndex).slotimpression;
								for(i=0; i<slotimpression.size(); ++i){					
									postUris.add(slotimpression.get(i));;
								}
							}
							
							//defaultImpression
							List<String> defaultImpression = mCMDs.get(needUriIndex).defaultImpression;
							for(i=0; i<defaultImpression.size(); ++i){					
								postUris.add(defaultImpression.get(i));
							}
							//creativeView
							List<String> createview = mCMDs.get(needUriIndex).creativeView;
							for(i=0; i<createview.size(); ++i){					
								postUris.add(createview.get(i));
							}
							//start
							List<String> start = mCMDs.get(needUriIndex).start;
							for(i=0; i<start.size(); ++i){					
								postUris.add(start.get(i));
							}
							mCMDs.get(needUriIndex).isStartSend = true;
						}
					}
				}
				
				//remove old elements
				for(int k=needUriIndex; k>0;--k){
					if(!mCMDs.isEmpty())
						mCMDs.remove(0);
				}
			}
		}//end of   synchronized(this)
		
		
		
		// Listener calls happen after the lock is released.
		if(needSendADStart && (ADClickListener != null)) // inform app to display ad click view
			ADClickListener.onADClickStart(ADStartUri, ADStartTrackUri);
		
		// Clearing the start position stops updatePosition from ending the ad a second time; this
		// reset only happens when a listener is set.
		if(needSendADEnd && (ADClickListener != null)){ // inform app to clear ad click view
			synchronized(this){
				ADStartPosition = -1;
				ADEstimateDuration = -1;
			}
			ADClickListener.onADClickEnd();
		}
		
		// The caller sends each returned URI to the background handler.
		return postUris;
	}
}
