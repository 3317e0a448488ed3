/*
 * Callback for a holder of seek bar marks: sets the mark factory and adds, removes or clears
 * SeekBarMark entries.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.assist.SeekBarMark;

import java.util.List;

public interface MarkCallback {

    void setMarkFactory(CommonMarkerSeekBar.MarkFactory factory);

    void setMarkList(List<SeekBarMark> list);

    void addMark(SeekBarMark mark);

    void removeMark(SeekBarMark mark);

    void clearMarks();
}
