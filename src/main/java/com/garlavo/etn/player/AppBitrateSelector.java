/*
 * Turns the player's raw bitrate list into a menu of grouped entries and reports the chosen range
 * to a BitrateChangeListener. loadBitrates rebuilds aliasRangeMap and bitrateRanges together. The
 * menu holds a leading Auto entry, one entry per distinct kbps alias, and an optional
 * minimum-display entry from ShareDataManager. The alias field is the current selection. It is set
 * from outside through setBitrateAlias or by a row click, and it decides which row is selected
 * after each load. An entry whose cap is "min" makes ShareDataManager show the audio panel, and
 * any other entry hides it.
 */
package com.garlavo.etn.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.bean.BitrateDisplay;
import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonListSelector;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppBitrateSelector extends CommonListSelector implements VideoController.BitrateController {

	private String alias;

	private int currentBitrateId;

	private CharSequence autoTitle;

	private CharSequence autoSuffix;

	private CharSequence bitrateSuffix;

	public AppBitrateSelector(Context context) {
		super(context);
		initDefaults(context, null);
	}

	public AppBitrateSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults(context, attrs);

	}

	private void initDefaults(Context context, AttributeSet attrs) {
		autoTitle = "Auto";
		autoSuffix = null;
		bitrateSuffix = "kbps";
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Index 1 overrides the Auto title, index 0 the Auto suffix and index 2 the kbps
			// suffix. Unset attributes keep the defaults from initDefaults.
			TypedArray options = context.obtainStyledAttributes(attrs, R.styleable.M_CommonBitrateSelector, 0, 0);
			CharSequence autoTitle = options.getText(1);
			if (autoTitle != null) {
				this.autoTitle = autoTitle;
			}
			CharSequence autoSuffix = options.getText(0);
			if (autoSuffix != null) {
				this.autoSuffix = autoSuffix;
			}
			CharSequence suffix = options.getText(2);
			if (suffix != null) {
				this.bitrateSuffix = suffix;
			}
			// The TypedArray must be recycled once it has been read.
			options.recycle();
		}
	}
	@Override
	public void refresh() {
		// Passing a null list empties the menu: bitrateRanges becomes null and the map is cleared,
		// so no range is reported.
		loadBitrates((List) null, currentBitrateId);
	}

	public void setBitrateAlias(String alias) {
		this.alias = alias;
	}

	public String getCurrentAlias() {
		return alias;
	}

	@Override
	public void loadBitrates(List<DataType.IdBitrate> orgBitrates, int currentBitrateId) {
		// The map is rebuilt from scratch on every load, so stale aliases never survive.
		aliasRangeMap.clear();
		List<BitrateRange> aliases = null;
		if (orgBitrates != null && orgBitrates.size() > 0) {
			BitrateRange autoRange =
					new BitrateRange(-1, -1, "BandwidthAutoKey",
							ConfigurationManager.ConfigurationAccess.LocalizationLookup
									.getLocalizedValue("BandwidthAutoKey"),null);
			aliasRangeMap.put("BandwidthAutoKey",autoRange);
			aliases = new ArrayList<BitrateRange>(orgBitrates.size());
			aliases.add(autoRange);
			if (orgBitrates.size() > 1) {
				// The loop walks from the last index down to 1. Index 0 never gets a kbps entry
				// and only feeds the minimum-display entry. A list with a single bitrate yields
				// just the Auto row.
				for (int i = orgBitrates.size()-1; i >= 1; i--) {
					DataType.IdBitrate bitrate = orgBitrates.get(i);
					String realAlias = buildAlias(bitrate);
					if(!TextUtils.isEmpty(realAlias)){
						if (!aliasRangeMap.containsKey(realAlias)) {
							// A new range starts with min 1 and max set to this bitrate. Later
							// bitrates with the same alias can only raise max. For example,
							// 1500000 and then 1500500 both map to "1500kbps", and max ends at
							// 1500500.
							BitrateRange range = new BitrateRange(1, bitrate.bitrate, realAlias,
									getAliasTitle(realAlias),null);
							aliasRangeMap.put(realAlias, range);
							aliases.add(range);
						}else{
							BitrateRange range = aliasRangeMap.get(realAlias);
							if(bitrate.bitrate<range.minBitrate){
								range.minBitrate = bitrate.bitrate;
							}else if(bitrate.bitrate>range.maxBitrate){
								range.maxBitrate = bitrate.bitrate;
							}
						}
					}
				}
                BitrateDisplay bitrateDisplay = ShareDataManager.getDefault().getMinDisplayBitrate();
                if (bitrateDisplay != null) {
                    BitrateRange minDisplayRange = new BitrateRange(1, orgBitrates.get(0).bitrate, bitrateDisplay.getTitle(),
                            ConfigurationManager.ConfigurationAccess.LocalizationLookup
                                    .getLocalizedValue(bitrateDisplay.getTitle()),bitrateDisplay.getCap());
                    aliasRangeMap.put(bitrateDisplay.getTitle(), minDisplayRange);
                    aliases.add(minDisplayRange);
                }
			}
		}
		boolean changed = false;
		// A non-empty load always builds a new list, so it always counts as a change. A null load
		// counts as one when the old list was non-null, and a non-empty alias forces one either
		// way.
		if(bitrateRanges!=aliases){
			changed = true;
			bitrateRanges = aliases;
		}
		if (!TextUtils.isEmpty(alias)){
			changed = true;
		}
		if(changed){
			setSelection(indexOfAlias(alias));
			refreshSelector();
			// The map lookup is case-sensitive, while indexOfAlias ignores case. An alias that
			// differs only in case selects its row but reports nothing.
			BitrateRange range = aliasRangeMap.get(alias);
			if(range!=null){
                if ("min".equalsIgnoreCase(range.cap)) {
                    ShareDataManager.getDefault().displayAudioPanel(true);
                } else {
                    ShareDataManager.getDefault().displayAudioPanel(false);
                }

				if (bitrateChangeListener != null) {
					// Max is sent in thousands and min as it is. The range (1, 1500500) gives (1,
					// 1500), and Auto's (-1, -1) gives (-1, 0) through integer division.
					bitrateChangeListener.onBandwidthChanged(range.minBitrate,range.maxBitrate / 1000);
				}
			}
		}
	}

	/**
	 * Returns the first case-insensitive match. It returns 0, the Auto row, when nothing matches,
	 * when the list is empty, or when the alias is null.
	 */
	protected int indexOfAlias(String alias) {
		if (bitrateRanges != null && bitrateRanges.size() > 0) {
			int position = 0;
			for (BitrateRange range : bitrateRanges) {
				if (range.alias.equalsIgnoreCase(alias)) {
					return position;
				}
				position++;
			}
		}
		return 0;
	}

	private String buildAlias(DataType.IdBitrate idBitrate) {
		String str = "";
		if (idBitrate != null) {
			// Integer division truncates, so 1500999 with suffix "kbps" becomes "1500kbps".
			// Bitrates within the same thousand therefore share one entry.
			str = "" + idBitrate.bitrate / 1000 + bitrateSuffix;
		}
		return str;
	}

	private String getAliasTitle(String alias) {
		String str = "";
		str = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue(alias);
		return str;
	}

	private HashMap<String, BitrateRange> aliasRangeMap = new HashMap<String, AppBitrateSelector.BitrateRange>();
	private List<BitrateRange> bitrateRanges;

	@Override
	public void setBitrate(int bitrate) {
	}

	public void setBitrateDisplayMode(int mode, boolean refresh) {
	}

	private BitrateChangeListener bitrateChangeListener;

	@Override
	public void setOnBitrateChangeListener(BitrateChangeListener l) {
		bitrateChangeListener = l;
	}

	private BitrateFilter bitrateFilter;

	@Override
	public void setBitrateFilter(BitrateFilter filter) {
		bitrateFilter = filter;
	}

	@Override
	protected int getCount() {
		return bitrateRanges != null ? bitrateRanges.size() : 0;
	}

	@Override
	protected CharSequence getTitle(int position) {
		BitrateRange range = getRange(position);
		return range != null ? range.title : "";
	}

	@Override
	protected CharSequence getDescription(int position) {
		return null;
	}

	@Override
	protected void onItemClicked(int position) {
		super.onItemClicked(position);
		setSelection(position);
		refreshSelector();
		if(bitrateChangeListener!=null){
			BitrateRange range = getRange(position);
			if(range!=null){
				this.alias = range.alias;

                if ("min".equalsIgnoreCase(range.cap)) {
                    ShareDataManager.getDefault().displayAudioPanel(true);
                } else {
                    ShareDataManager.getDefault().displayAudioPanel(false);
                }

				bitrateChangeListener.onBandwidthChanged(range.minBitrate,range.maxBitrate / 1000);
			}
		}
	}

	protected BitrateRange getRange(int position) {
		// There is no bounds check, so position must lie in 0 to getCount()-1.
		return bitrateRanges != null ? bitrateRanges.get(position) : null;
	}

	/**
	 * Fields are public and mutable because loadBitrates widens a range in place when another
	 * bitrate shares its alias.
	 */
	private class BitrateRange {

        public BitrateRange(int minBitrate, int maxBitrate, String alias, String title, String cap) {
			this.minBitrate = minBitrate;
			this.maxBitrate = maxBitrate;
			this.alias = alias;
			this.title = title;
            this.cap = cap;
		}

		public int minBitrate;

		public int maxBitrate;

		public String alias;

		public String title;

        public String cap;
	}

}
