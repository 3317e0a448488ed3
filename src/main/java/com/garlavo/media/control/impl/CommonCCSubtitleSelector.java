/*
 * Merges closed captions and subtitle streams into one list selector whose rows are Off, then CC
 * when captions are available, then one row per subtitle stream. Player callbacks each update the
 * cached state first, then rebuild the rows with refreshSelection, which maps selectedItem back to
 * a row position, and only then call refreshSelector. A click goes the other way: it records the
 * picked row and tells the caption and subtitle listeners, switching the other source off so both
 * are never reported on together. selectedItem is shared by both paths and is matched to rows by
 * type and stream id, not by identity.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType.IdLanguage;

import java.util.ArrayList;
import java.util.List;

public class CommonCCSubtitleSelector extends CommonListSelector
        implements
            VideoController.ClosedCaptionControl, VideoController.SubtitleController {

    /**
     * Whether a CC row is offered; it also decides whether a CC selection maps to position 1 or
     * falls back to 0.
     */
    private boolean ccAvailable;
    /**
     * Last list from loadSubtitles, or null after refresh; stream rows and their labels are
     * rebuilt from it.
     */
    private List<IdLanguage> streams;

    private List<SubtitleItem> items = new ArrayList<>();
    /**
     * Off and CC rows are reused on every rebuild; getResources works here because field
     * initializers run after the View constructor returns.
     */
    private final SubtitleItem offItem = SubtitleItem.createOffItem(getResources());
    private final SubtitleItem ccItem = SubtitleItem.createCcItem(getResources());

    /**
     * The choice to highlight; it outlives the rows, so updateSelection finds its position again
     * after each rebuild.
     */
    private SubtitleItem selectedItem;

    private VideoController.ClosedCaptionControl.ClosedCaptionChangeListener ccListener;
    private VideoController.SubtitleController.SubtitleChangeListener subtitleListener;

    public CommonCCSubtitleSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonCCSubtitleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected int getCount() {
        return items.size();
    }

    @Override
    protected CharSequence getTitle(int position) {
        SubtitleItem item = items.get(position);
        return item != null ? item.title : null;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    /**
     * Clears caption availability and the stream list, so only the Off row remains and a CC or
     * stream choice falls back to Off.
     */
    @Override
    public void refresh() {
        applyCcState(false, 0);
        applySubtitleState(null, 0);
        refreshSelection();
        refreshSelector();
    }

    @Override
    public void enableClosedCaption(int channel) {
        applyCcState(true, channel);
        refreshSelection();
        refreshSelector();
    }

    @Override
    public void disableClosedCaption(int channel) {
        // Keeps the current availability and applies only the channel; channel 0 moves a CC
        // selection to Off.
        applyCcState(ccAvailable, channel);
        refreshSelection();
        refreshSelector();
    }

    @Override
    public void setOnClosedCaptionChangeListener(VideoController.ClosedCaptionControl.ClosedCaptionChangeListener listener) {
        ccListener = listener;
    }

    @Override
    public void loadSubtitles(List<IdLanguage> streams, int currentId) {
        applySubtitleState(streams, currentId);
        refreshSelection();
        refreshSelector();
    }

    @Override
    public void setOnSubtitleChangeListener(VideoController.SubtitleController.SubtitleChangeListener listener) {
        subtitleListener = listener;
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        SubtitleItem item = items.get(position);
        if (item != null) {
            selectedItem = item;
            if (item.type == SubtitleItem.TYPE_OFF) {
                notifyCcOff();
                notifySubtitlesOff();
            } else if (item.type == SubtitleItem.TYPE_CC) {
                notifySubtitlesOff();
                ccListener.onClosedCaptionChanged(1); // activate CC1.
            } else if (item.type == SubtitleItem.TYPE_STREAM) {
                notifyCcOff();
                // The id comes from a row built from the current list, so the listener gets the
                // original IdLanguage object.
                subtitleListener.onSubtitleChanged(findStreamById(item.streamId));
            }
            // The clicked position is already known, so it is set directly instead of going
            // through updateSelection.
            setSelection(position);
            refreshSelector();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Starts as Off; this item has no title, but only its type is read when the selection is
        // mapped to a row.
        selectedItem = new SubtitleItem(SubtitleItem.TYPE_OFF, null);
    }

    /**
     * A positive channel selects CC even when hasCC is false; a channel of 0 or below only demotes
     * a current CC selection to Off and leaves a stream selection alone.
     */
    private void applyCcState(boolean hasCC, int channel) {
        ccAvailable = hasCC;
        if (channel > 0) {
            selectedItem = ccItem;
        } else if (selectedItem != null && selectedItem.type == SubtitleItem.TYPE_CC) {
            selectedItem = offItem;
        }
    }

    /**
     * A non-negative id selects the matching stream, and an id with no match leaves the selection
     * unchanged. A negative id only demotes a current stream selection to Off, so a CC selection
     * survives a stream reload.
     */
    private void applySubtitleState(List<IdLanguage> subtitles, int id) {
        streams = subtitles;
        if (id >= 0) {
            IdLanguage item = findStreamById(id);
            if (item != null) {
                selectedItem = SubtitleItem.createStreamItem(item, streamLabel(item, streams.indexOf(item)));
            }
        } else if (selectedItem != null && selectedItem.type == SubtitleItem.TYPE_STREAM) {
            selectedItem = offItem;
        }
    }

    private IdLanguage findStreamById(int id) {
        if (streams != null && !streams.isEmpty()) {
            for (IdLanguage stream : streams) {
                if (stream.id == id) {
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * The label falls back from name to language to a one-based track number, so a stream at index
     * 2 with neither gets Track 3.
     */
    private String streamLabel(IdLanguage stream, int position) {
        String title = stream.name;
        if (TextUtils.isEmpty(title)) {
            title = stream.language;
        }
        if (TextUtils.isEmpty(title)) {
            title = String.format("Track %s", position + 1);
        }
        return title;
    }

    /**
     * Row order is fixed: Off at 0, CC at 1 when available, then streams in list order. The new
     * list replaces the old one whole before the selection is mapped onto it.
     */
    private List<SubtitleItem> refreshSelection() {
        List<SubtitleItem> newItems = new ArrayList<>();
        // Off.
        newItems.add(offItem);
        // Closed Caption.
        if (ccAvailable) {
            newItems.add(ccItem);
        }
        // SubtitleStreams.
        if (streams != null && !streams.isEmpty()) {
            SubtitleItem sub;
            for (IdLanguage s : streams) {
                sub = new SubtitleItem(SubtitleItem.TYPE_STREAM,
                        streamLabel(s, streams.indexOf(s)));
                sub.streamId = s.id;
                newItems.add(sub);
            }
        }
        items = newItems;
        updateSelection();
        return newItems;
    }

    /**
     * Off maps to 0, CC to 1 when offered and otherwise 0, and a stream is found by id. With CC
     * offered and streams of ids 7 and 9, a selected id 9 gives position 3; an id no longer in the
     * list falls back to 0.
     */
    private void updateSelection() {
        int selectedPos = 0;
        if (selectedItem != null) {
            if (selectedItem.type == SubtitleItem.TYPE_OFF) {
                selectedPos = 0;
            } else if (selectedItem.type == SubtitleItem.TYPE_CC) {
                selectedPos = ccAvailable ? 1 : 0;
            } else if (selectedItem.type == SubtitleItem.TYPE_STREAM) {
                for (SubtitleItem subtitle : items) {
                    if (subtitle.type == SubtitleItem.TYPE_STREAM
                            && subtitle.streamId == selectedItem.streamId) {
                        selectedPos = items.indexOf(subtitle);
                        break;
                    }
                }
            }
        }
        setSelection(selectedPos);
    }

    private void notifyCcOff() {
        ccListener.onClosedCaptionChanged(0);
    }

    /**
     * Subtitles off is reported as an IdLanguage with id 0, built from the localized off text.
     */
    private void notifySubtitlesOff() {
        String off = LocalizedStrings.getString(getContext(), "nl.player.subtitlesoff");
        subtitleListener.onSubtitleChanged(new IdLanguage(0, off, off));
    }

    /**
     * One row of the list: type picks Off, CC or stream, streamId is read only for stream rows,
     * and title is what getTitle shows.
     */
    private static class SubtitleItem {
        static final int TYPE_OFF = 0;
        static final int TYPE_CC = 1;
        static final int TYPE_STREAM = 2;

        int type;
        int streamId;
        String title;

        private SubtitleItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        static SubtitleItem createOffItem(Resources resources) {
            return new SubtitleItem(
                    TYPE_OFF, LocalizedStrings.getString(resources, "nl.player.subtitlesoff"));
        }

        static SubtitleItem createCcItem(Resources resources) {
            return new SubtitleItem(
                    TYPE_CC, LocalizedStrings.getString(resources, "nl.player.closedcaptionname"));
        }

        static SubtitleItem createStreamItem(IdLanguage idLanguage, String name) {
            SubtitleItem temp =  new SubtitleItem(TYPE_STREAM, name);
            temp.streamId = idLanguage.id;
            return temp;
        }
    }
}
