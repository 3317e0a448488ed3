/*
 * Lists audio streams in a selector built on CommonListSelector and reports the stream the user
 * picks. loadAudioStreams stores an optionally filtered list and the current stream id, and it
 * moves the selection and redraws only when either of them changed. Rows map one to one onto list
 * entries. Each row is titled by an optional format string, or else by the stream's name with the
 * language as fallback. A click selects the row and passes that stream to the
 * AudioStreamChangeListener.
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

import java.util.List;

public class CommonAudioStreamSelector extends CommonListSelector implements VideoController.AudioStreamController{

    private List<DataType.IdLanguage> streams;

    private AudioStreamChangeListener audioStreamListener;

    private int selectedId;

    private String titleFormat;

    private StreamFilter filter;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        init(context, (AttributeSet)null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        setEnabled(false);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonAudioStreamSelector, 0, 0);
            String format = a.getString(R.styleable.M_CommonAudioStreamSelector_m_titleFormat);
            if(format != null){
                titleFormat = LocalizedStrings.getString(getContext(), "nl.player.selectoraudiostreamtitleformat");
            }
            a.recycle();
        }
    }

    @Override
    public void refresh() {
        loadAudioStreams(null, selectedId);
    }

    @Override
    public void loadAudioStreams(List<DataType.IdLanguage> streams, int current) {
        // The filter runs before the change check, so a filter that returns a new list makes every
        // load count as a change.
        if(filter != null && streams != null){
            streams = filter.filterStreams(streams);
        }

        boolean changed = false;
        // Lists are compared by reference: passing the same list object with the same id does
        // nothing, even if its contents changed.
        if(this.streams != streams){
            changed = true;
            this.streams = streams;
        }

        if(selectedId != current){
            changed = true;
            selectedId = current;
        }

        if(changed){
            setSelection(indexOfStreamId(current));
            refreshSelector();
        }
    }

    public void setAudioStreamsFilter(StreamFilter filter){
        this.filter = filter;
    }

    @Override
    public void setOnAudioStreamChangeListener(AudioStreamChangeListener listener) {
       this.audioStreamListener = listener;
    }

    @Override
    protected int getCount() {
        return streams != null ? streams.size() : 0;
    }

    @Override
    protected CharSequence getTitle(int pos) {
        DataType.IdLanguage stream = getStream(pos);
        String text;
        if(titleFormat != null){
            // The format receives the stream id and then its name, e.g. "%d: %s" with id 2 and
            // name "English" gives "2: English".
            text = String.format(titleFormat, stream.id, stream.name);
        }else{
            text = stream.name;
            // With no format set, an empty name falls back to the stream's language field.
            if(TextUtils.isEmpty(text)) {
                text = stream.language;
            }
        }

        return text;
    }

    @Override
    protected CharSequence getDescription(int pos) {
        return null;
    }

    @Override
    protected void onItemClicked(int pos) {
        super.onItemClicked(pos);
        setSelection(pos);
        refreshSelector();
        // The listener is told only when a list is loaded and the clicked row maps to a stream.
        if(streams != null){
            DataType.IdLanguage stream = getStream(pos);
            if(stream != null && audioStreamListener != null) {
                audioStreamListener.onAudioStreamChanged(stream);
            }
        }
    }

    public void setTitleFormat(String format){
        this.titleFormat = format;
        refreshSelector();
    }

    protected DataType.IdLanguage getStream(int pos){
        return streams == null ? null : streams.get(pos);
    }

    /**
     * Counts the entries before the first one whose id matches; with no match the result equals
     * the list size, and with no list it is 0.
     */
    protected int indexOfStreamId(int streamId) {
        int position = 0;
        if (streams != null) {
            for (DataType.IdLanguage stream : streams) {
                if (stream.id == streamId) {
                    break;
                }
                position++;
            }
        }
        return position;
    }

    public interface StreamFilter{
        public List<DataType.IdLanguage> filterStreams(List<DataType.IdLanguage> org);
    }

}
