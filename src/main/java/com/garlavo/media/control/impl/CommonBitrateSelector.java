/*
 * Lists bitrates in a selector built on CommonListSelector, with row 0 as an automatic choice
 * ahead of one row per bitrate. loadBitrates first reshapes the list by display mode, either
 * reversing it or keeping the highest bitrate per resolution labelled by its height. It then
 * applies the BitrateFilter into a new list, stores that list with the current id and reselects
 * the matching row. Titles show an alias, or the bitrate in thousands with a suffix. A click
 * selects the row and sends its bitrate, or DEFAULT_BITRATE for row 0, to the
 * BitrateChangeListener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateController {

    /**
     * Sorts ascending by bitrate with null entries first; it compares the values rather than
     * subtracting them, which avoids int overflow on extreme values.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_ORDER = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            int l = lhs == null ? Integer.MIN_VALUE : lhs.bitrate;
            int r = rhs == null ? Integer.MIN_VALUE : rhs.bitrate;
            return l < r ? -1 : (l == r ? 0 : 1);
        }
    };

    /**
     * Any other displayMode value makes applyDisplayMode group the bitrates by resolution.
     */
    public static final int ORIGINAL_MODE = 0;

    private List<DataType.IdBitrate> bitrates;

    private BitrateChangeListener changeListener;

    private CharSequence autoTitle;

    private CharSequence autoSuffix;

    private CharSequence suffix;

    private int selectedId;

    private BitrateFilter filter;

    private int displayMode = ORIGINAL_MODE;

    private boolean reverse = false;

    public CommonBitrateSelector(Context context) {
        super(context);
        init(context, (AttributeSet)null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        autoTitle = "Auto";
        autoSuffix = null;
        // These defaults are kept when the matching attributes are absent.
        suffix = "kbps";
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonBitrateSelector, 0, 0);
            CharSequence autoTitle = a.getText(R.styleable.M_CommonBitrateSelector_m_autoTitle);
            if(autoTitle != null){
                this.autoTitle = LocalizedStrings.getString(getContext(), "nl.player.selectorbitrateauto");
            }
            CharSequence autoSuffix = a.getText(R.styleable.M_CommonBitrateSelector_m_autoSuffix);
            if(autoSuffix != null){
                this.autoSuffix = autoSuffix;
            }
            CharSequence suffix = a.getText(R.styleable.M_CommonBitrateSelector_m_suffix);
            if(suffix != null){
                this.suffix = LocalizedStrings.getString(getContext(), "nl.player.selectorbitratesuffix");
            }
            a.recycle();
        }
    }

    @Override
    public void refresh() {
        loadBitrates(null, selectedId);
    }

    @Override
    public void loadBitrates(List<DataType.IdBitrate> bitrates, int current) {
        // apply display mode
        bitrates = applyDisplayMode(bitrates);

        // A new list is built even when there is no filter, so a non-null input is stored as a new
        // list rather than as the caller's object.
        ArrayList<DataType.IdBitrate> filtered = null;
        if(bitrates != null){
            filtered = new ArrayList<DataType.IdBitrate>(bitrates.size());
            if(filter != null){
                for(DataType.IdBitrate b : bitrates){
                    if(filter.accept(b)){
                        filtered.add(b);
                    }
                }
            }else{
                filtered.addAll(bitrates);
            }
        }

        boolean changed = false;
        // Because filtered is a fresh list whenever an input list was given, this reference check
        // marks a change every such time.
        if(this.bitrates != filtered){
            changed = true;
            this.bitrates = filtered;
        }

        if(selectedId != current){
            changed = true;
            selectedId = current;
        }

        if(changed){
            // setBitrate turns the id into a row through indexOfBitrateId and redraws.
            setBitrate(current);
        }
    }

    @Override
    public void setBitrate(int id) {
        setSelection(indexOfBitrateId(id));
        refreshSelector();
    }

    @Override
    public void setOnBitrateChangeListener(BitrateChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void setBitrateFilter(BitrateFilter filter) {
        this.filter = filter;
    }

    public void setBitrateDisplayMode(int mode, boolean reverse){
        this.displayMode = mode;
        this.reverse = reverse;
    }

    @Override
    protected int getCount() {
        // One extra row holds the auto entry; with no list there are no rows at all, not even
        // auto.
        return bitrates != null ? bitrates.size() + 1 : 0;
    }

    @Override
    protected CharSequence getTitle(int pos) {
        CharSequence text;
        if(isAutoPosition(pos)){
            text = autoTitle;
        }else{
            DataType.IdBitrate b = getBitrate(pos);
            // Without an alias the bitrate is shown in thousands, e.g. 2500000 becomes "2500", and
            // getDescription adds the suffix.
            text = TextUtils.isEmpty(b.alias) ? String.valueOf(b.bitrate / 1000) : b.alias;
        }

        return text;
    }

    @Override
    protected CharSequence getDescription(int pos) {
        CharSequence text;
        if(isAutoPosition(pos)){
            text = autoSuffix;
        }else{
            DataType.IdBitrate b = getBitrate(pos);
            // A row with an alias gets an empty description instead of the suffix.
            text = TextUtils.isEmpty(b.alias) ? suffix : "";
        }
        return text;
    }

    @Override
    protected void onItemClicked(int pos) {
        super.onItemClicked(pos);
        setSelection(pos);
        refreshSelector();
        if(changeListener != null) {
            // Row 0 yields DEFAULT_BITRATE, so choosing auto is reported to the listener too.
            DataType.IdBitrate bitrate = getBitrate(pos);
            if(bitrate != null) {
                changeListener.onBitrateChanged(bitrate);
            }
        }
    }

    protected int indexOfBitrateId(int bitrateId) {
        // The position is incremented before the match test, so the entry at list index 0 maps to
        // row 1, after the auto row. An id of -1, or no list, gives row 0 (auto). With no match
        // the result is the list size, which is the last row.
        int position = 0;
        if (bitrateId != -1 && bitrates != null) {
            for (DataType.IdBitrate bitrate : bitrates) {
                position++;
                if (bitrate.id == bitrateId) {
                    break;
                }
            }
        }
        return position;
    }

    protected DataType.IdBitrate getBitrate(int pos){
        // Row 0 maps to DEFAULT_BITRATE; every other row maps to the list entry at pos - 1.
        return bitrates == null ? null : pos == 0 ? DEFAULT_BITRATE : bitrates.get(pos - 1);
    }

    protected List<DataType.IdBitrate> applyDisplayMode(List<DataType.IdBitrate> bitrates){
        if (bitrates == null)
        {
            bitrates = null;
        }
        else
        {
            if (displayMode == CommonBitrateSelector.ORIGINAL_MODE)
            {
                if (reverse)
                {
                    // Collections.reverse works in place, so the caller's list is reversed too.
                    Collections.reverse(bitrates);
                }
            }
            else
            {
                // For 1280x720 at 2000000 and 3000000 plus 1920x1080 at 5000000, the result is
                // [720P/3000000, 1080P/5000000] in ascending order.
                HashMap<String, DataType.IdBitrate> map = new HashMap<String, DataType.IdBitrate>(bitrates.size() + 4);

                // keep only the highest bitrate for each resolution
                for (DataType.IdBitrate b : bitrates)
                {
                    // The alias is overwritten on the caller's own entry objects, e.g. "1280x720"
                    // gives "720P".
                    b.alias = resolutionToLabel(b.resolution);
                    DataType.IdBitrate orgB = map.get(b.resolution);
                    if (orgB == null)
                    {
                        map.put(b.resolution, b);
                    }
                    else
                    {
                        // When two bitrates are equal, the entry seen first is kept.
                        if (orgB.bitrate < b.bitrate)
                        {
                            map.put(b.resolution, b);
                        }
                    }
                }

                ArrayList<DataType.IdBitrate> al = new ArrayList<DataType.IdBitrate>(map.values());
                // HashMap order is unspecified, so the surviving entries are sorted ascending by
                // bitrate before the optional reverse.
                Collections.sort(al, BITRATE_ORDER);

                if (reverse)
                {
                    Collections.reverse(al);
                }
                bitrates = al;
            }
        }

        return bitrates;
    }


    private String resolutionToLabel(String resolution)
    {
        // An "x" separator is required; null, empty or separator-less text gives no label.
        if (TextUtils.isEmpty(resolution) || !resolution.contains("x"))
        {
            return null;
        }
        String[] temp = resolution.split("x");
        try
        {
            // Heights above 1080 become "UHD": "3840x2160" yields "UHD", while "1920x1080" yields
            // "1080P".
            if (Integer.parseInt(temp[1]) > 1080)
                return "UHD";
        }
        catch (NumberFormatException e)
        {
            // not a number: fall through to the raw height label
        }
        // A non-numeric height is used as it stands, so "axb" gives "bP".
        return temp[1] + "P";
    }

    protected static boolean isAutoPosition(int pos){
        return pos == 0;
    }
}
