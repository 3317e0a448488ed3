/*
 * Keeps the list of live programs in memory, refreshes it on a repeating timer by requesting one
 * category's programs, and picks a live, upcoming or free program from that list on request.
 * onCreate builds the timer, whose task calls getLivePrograms, and the listener list, so every
 * other method that touches them must run after it. setLiveEvents replaces the list and starts the
 * timer when a refresh interval is configured, and each successful response replaces the list
 * again and notifies the listeners. onStop and onResume pause and restart the timer. The selection
 * methods compare program start dates with the current time, widened by an intro start time read
 * from configuration in seconds.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ProgramRequester;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.bean.ETNProgram;
import com.garlavo.etn.helper.RepeatingTimer;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.services.request.CategoryProgramsRequest;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.response.NLSCategoryProgramsResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveEventsManager extends BaseSettingsManager {

    // 保存所有直播节目
    private List<NLSProgram> mLiveEvents;

    /**
     * Created in onCreate; its task calls getLivePrograms on every tick.
     */
    private RepeatingTimer timerUtils;
    /**
     * Created on the first getLivePrograms call and reused for every later refresh.
     */
    private ProgramRequester videosDAO;
    /**
     * Notified in registration order after each successful refresh; null entries are skipped.
     */
    private ArrayList<OnLiveEventRefreshListener> onLiveEventRefreshListeners;

    // 5分钟刷新一次直播节目数据
    private int internal = 300 * 1000;

    public interface OnLiveEventRefreshListener
    {
        void onLiveEventRefresh(List<NLSProgram> livePrograms);
    }

    /**
     * Static shortcut that reads the list through the registered instance.
     */
    public static final class NLLiveEvents {
        public static List<NLSProgram> getLiveEvents() {
            return getDefault().getLiveEvents();
        }
    }

    /**
     * Returns whatever the registry holds under this key, cast to this class.
     */
    public static LiveEventsManager getDefault() {
        return (LiveEventsManager) ApplicationManager.ManagerRegistry
                .getManager("lib.manager.liveEvents");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // The timer and the listener list exist only after this runs, so setLiveEvents, onResume,
        // startRefrsh and addOnLiveEventRefreshListener need onCreate first.
        timerUtils = new RepeatingTimer();
        timerUtils.setTask(new RepeatingTimer.ScheduledTask() {
            @Override
            public void schedule() {
                getLivePrograms();
            }
        });
        onLiveEventRefreshListeners = new ArrayList<OnLiveEventRefreshListener>();
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);
    }

    /**
     * Returns the stored reference itself, which is null until setLiveEvents or a refresh response
     * sets it.
     */
    public List<NLSProgram> getLiveEvents() {
        return mLiveEvents;
    }

    /**
     * The list is replaced before the interval is read, so the timer starts with data already in
     * place.
     */
    public void setLiveEvents(List<NLSProgram> nlsLiveEvents) {
        mLiveEvents = nlsLiveEvents;

        // get the refresh interval from configuration.
        String intervalStr = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.service.interval", "liveEvent");
        // The configured value is in seconds, so "120" gives 120000 ms. If it does not parse, the
        // previous value stays, which is 300000 ms at first. If it is empty, the timer is not
        // started here.
        if (!TextUtils.isEmpty(intervalStr)) {
            try {
                internal = Integer.parseInt(intervalStr) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // set time interval
            timerUtils.startWithInterval(internal);
        }
    }

    /**
     * Returns true when there is no live or upcoming event to show.
     */
    public boolean checkIsNeedToShow() {
        // The checks short-circuit from left to right, so getLiveOrUpComingProgram only runs on a
        // non-empty list.
        return mLiveEvents == null || mLiveEvents.size() == 0 || getLiveOrUpComingProgram() == null;
    }

    /**
     * Returns the first program in liveEvents that is live or upcoming within 24 hours
     * (plus the intro state start time).
     */
    public NLSProgram getLiveOrUpComingProgram() {
        // Read once before the loop and already in milliseconds.
        long introStateSTime = getIntroStateSTime();

        if (mLiveEvents != null) {
            long currentTime = new Date().getTime();
            // The first match in list order wins, and each program is tested for live before
            // upcoming, so the server's ordering decides which program is shown.
            for (NLSProgram program : mLiveEvents) {
                // 1) the program's live state is unset, or the program is live.
                if (program.getLiveState() == Integer.MIN_VALUE ||
                        checkIsLive(program)) {
                    return program;
                }
                // 2) the program is upcoming.
                Date startDate = ((ETNProgram) program).getStartDate();
                if (startDate != null) {
                    // mss is positive when the start lies ahead. With an intro time of 600 s, the
                    // limit is 86400000 + 600000 = 87000000 ms, so an upcoming program starting in
                    // 24 h 5 min (86700000 ms) qualifies.
                    long mss = startDate.getTime() - currentTime;
                    // check is upComing
                    if (program.isUpcoming() && mss <= TimeUnit.HOURS.toMillis(24) + introStateSTime) {
                        return program;
                    }
                }
            }
        }
        return null;
    }

    /**
     * check if this program is a live program or time to start.
     */
    public Boolean checkIsLive(NLSProgram program) {
        // A null program yields false. The live and DVR flags are checked before any time
        // arithmetic.
        if (program != null) {
            if (program.isLive() || program.isDVR()) {
                return true;
            }
            Date startDate = ((ETNProgram) program).getStartDate();
            if (startDate == null) {
                return false;
            }
            long startTime = startDate.getTime();
            long currentTime = new Date().getTime();
            long mss = startTime - currentTime;
            // True once the start is no further ahead than the intro time, and for any start in
            // the past. With an intro time of 300 s, a start 240000 ms away returns true and a
            // start 400000 ms away returns false.
            if (mss <= getIntroStateSTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the intro state start time set in configuration, in milliseconds.
     */
    private long getIntroStateSTime() {
        // Read fresh from configuration on every call. An empty or unparsable value leaves 0, so
        // only programs already started pass the time checks.
        String st = ConfigurationManager.ConfigurationAccess.getStringForKey(
                "nl.app.settings", "introStateStartTime");
        long time = 0;
        if (!TextUtils.isEmpty(st)) {
            try {
                time = Long.parseLong(st);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The configured seconds are converted to milliseconds here.
        return time * 1000;
    }

    public NLSProgram getFreeLiveProgram() {
        NLSProgram match = null;
        // This method reads the same setting but keeps it in seconds, and converts it in the
        // comparison below.
        long introStateSTime = 0;
        String startTimeStr = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "introStateStartTime");
        if (!TextUtils.isEmpty(startTimeStr)) {
            try {
                introStateSTime = Long.parseLong(startTimeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (mLiveEvents != null) {
            for (NLSProgram program : mLiveEvents) {

                Date startDate = ((ETNProgram) program).getStartDate();
                if (startDate != null) {
                    // Elapsed time since the start, so its sign is the reverse of mss in
                    // getLiveOrUpComingProgram.
                    long mss = new Date().getTime() - startDate.getTime();

                    // With an intro time of 120 s, a start 90 s ahead gives mss = -90000, which is
                    // at least -120000, so dvr is true.
                    boolean dvr = (mss >= -introStateSTime * 1000);

                    // first free program that is live, DVR or within the intro state start time
                    if ((program.isLive() || program.isDVR() || dvr) && !program.isNoAccess()
                            && (program.getPurchaseTypeId() == null || "".equalsIgnoreCase(program.getPurchaseTypeId()))) {
                        match = program;
                        break;
                    }
                }
            }
        }

        // Falls back to the first free VOD program when no free live program is found.
        match = (match == null) ? getFreeVodProgram() : match;
        return match;
    }

    /**
     * Returns the first free program whose live state is unset (Integer.MIN_VALUE).
     */
    public NLSProgram getFreeVodProgram() {
        NLSProgram nlsLiveEvent = null;
        if (mLiveEvents != null) {
            for (NLSProgram program : mLiveEvents) {
                // A live state of Integer.MIN_VALUE is the unset value that marks a program as VOD
                // here.
                if (program.getLiveState() == Integer.MIN_VALUE &&
                        !program.isNoAccess()
                        && (program.getPurchaseTypeId() == null || "".equalsIgnoreCase(program.getPurchaseTypeId()))) {
                    nlsLiveEvent = program;
                    break;
                }
            }
        }
        return nlsLiveEvent;
    }

    /**
     * load the live-program data service
     */
    public void getLivePrograms() {
        // Uses this default category name unless configuration supplies "liveSEOName".
        String liveEventsSEOName = "live-events";
        String liveSEOName = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "liveSEOName");
        if (!TextUtils.isEmpty(liveSEOName)) {
            liveEventsSEOName = liveSEOName;
        }

        CategoryProgramsRequest req = new CategoryProgramsRequest(liveEventsSEOName);
        if (videosDAO == null) {
            videosDAO = new ProgramRequester();
        }
        // The request is asynchronous, so this method returns before mLiveEvents changes.
        videosDAO.loadCategoryPrograms(req, new UVRequestListener<NLSCategoryProgramsResponse>() {
            @Override
            public void onResponse(NLSCategoryProgramsResponse response) {
                // The whole list is replaced, and the listeners get the same reference that the
                // manager now holds.
                mLiveEvents = response.getPrograms();
                for (OnLiveEventRefreshListener onLiveEventRefreshListener : onLiveEventRefreshListeners) {
                    if (onLiveEventRefreshListener != null) {
                        onLiveEventRefreshListener.onLiveEventRefresh(mLiveEvents);
                    }
                }
            }

            // On error the previous list stays and no listener is notified.
            @Override
            public void onError(VolleyError error, String localeErrorMsg) {

            }
        });
    }

    public void addOnLiveEventRefreshListener(OnLiveEventRefreshListener onLiveEventRefreshListener) {
        // Duplicates are allowed: a listener added twice is called twice per refresh, and each
        // remove call drops only one occurrence.
        this.onLiveEventRefreshListeners.add(onLiveEventRefreshListener);
    }

    public void removeOnLiveEventRefreshListener(OnLiveEventRefreshListener onLiveEventRefreshListener) {
        this.onLiveEventRefreshListeners.remove(onLiveEventRefreshListener);
    }

    public void onStop() {
        timerUtils.pause();
    }

    /**
     * The timer start flag depends only on whether a list has already been loaded.
     */
    public void onResume() {
        if (mLiveEvents != null) {
            timerUtils.start(true);
        } else {
            timerUtils.start(false);

        }
    }

    /**
     * Same start as onResume with data present.
     */
    public void startRefrsh() {
        timerUtils.start(true);
    }
}
