/*
 * Game schedule result: a list of games with paging, plus the league-group, season, day, week and
 * month fields that place the schedule. The neighbouring dates and months are also held.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSLeagueGroup;
import com.garlavo.services.bean.NLSPaging;

import java.util.List;

public class NLSGameScheduleResponse extends Response {

    private List<NLSGame> games;

    private NLSPaging paging;
    /**
     * All date, month, week and day values are kept as the strings received, with no parsing or
     * validation here, so their format is whatever the reply carried.
     */
    private String leagueGroupId;
    private String season;
    private String previousMonth;
    private String month;
    private String nextMonth;
    private String startDate;
    private String endDate;
    private String day;

    /**
     * A list of league groups, separate from the single selected leagueGroupId string.
     */
    private List<NLSLeagueGroup> leagueGroups;
    private String week;
    /**
     * The previous/next date pair sits alongside the previous/next month pair; each is read
     * independently, and none is derived from startDate or endDate.
     */
    private String previousDate;
    private String nextDate;

    public String getPreviousDate() {
        return previousDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public NLSPaging getPaging() {
        return paging;
    }

    public List<NLSGame> getGames() {
        return games;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDay() {
        return day;
    }

    public String getLeagueGroupId() {
        return leagueGroupId;
    }

    public String getPreviousMonth() {
        return previousMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public List<NLSLeagueGroup> getLeagueGroups() {
        return leagueGroups;
    }

    public String getWeek() {
        return week;
    }

    public String getSeason() {
        return season;
    }

}
