/*
 * Holds the data for one playback request in a mutable, serializable bean. It covers the program
 * identity, display text, timing, the home and away teams for games, access tokens, access flags
 * and EPG show details. Callers fill it through the setters and read it back through the getters.
 * Apart from those accessors, the only derived value is isLive, which is the inverse of the DVR
 * flag, and toString, which formats a subset of the fields for logging.
 */
package com.garlavo.etn.bean;

import java.io.Serializable;

public class VideoResuest implements Serializable {
    /**
     * The fixed serialVersionUID keeps older serialized instances readable after fields are added.
     * Fields missing from an old stream come back at their Java defaults: null, false or 0.
     */
    private static final long serialVersionUID = 8256567662848911147L;
    /**
     * This is the initial value of type. A request whose type is never set reports "video", not
     * null.
     */
    private static final String S_PUBLISHPOINT_TYPE_PROGRAM = "video";
    private String pid;
    /**
     * Set to false explicitly. The other boolean fields rely on the Java default of false.
     */
    private boolean cc608 = false;
    private String name;
    private String description;
    private String image;
    private String gs;
    private int gt;
    private String cam;
    private String data;
    /**
     * Starts as the "video" constant. setType can replace it with any value, including null.
     */
    private String type = S_PUBLISHPOINT_TYPE_PROGRAM;
    private long st;
    private long duration;
    private String url;
    private boolean isGame;
    private String homeTeamAbbr; //主队缩写
    private String homeTeamName;
    private String homeTeamCity;
    private String awayTeamAbbr; //客队缩写
    private String awayTeamName;
    private String awayTeamCity;
    private String token;
    private String gameId;
    private String ft;
    private int freetrial;
    /**
     * This is the only boolean that defaults to true. A new request is full screen unless
     * setFullScreen(false) is called.
     */
    private boolean isFullScreen = true;
    /**
     * This is the single source for both isDvr and isLive, so the two can never both be true or
     * both be false.
     */
    private boolean isDvr;
    private boolean isFree;
    private String programType;
    private String programCode;
    private String mMvpdToken;
    private String mMvpdResId;


    /**
     * The accessor names keep the field's m prefix as written, so bean-style lookups must use
     * mMvpdToken and mMvpdResId.
     */
    public String getmMvpdToken() {
        return mMvpdToken;
    }

    public void setmMvpdToken(String mMvpdToken) {
        this.mMvpdToken = mMvpdToken;
    }

    public String getmMvpdResId() {
        return mMvpdResId;
    }

    public void setmMvpdResId(String mMvpdResId) {
        this.mMvpdResId = mMvpdResId;
    }


    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    /**
     * No separate live field exists, so this is always the negation of isDvr. A fresh instance is
     * live, and setDvr(true) makes it not live.
     */
    public boolean isLive() {
        return !isDvr();
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public boolean isDvr() {
        return isDvr;
    }

    public void setDvr(boolean dvr) {
        isDvr = dvr;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isCc608() {
        return cc608;
    }

    public void setCc608(boolean cc608) {
        this.cc608 = cc608;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGs() {
        return gs;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public int getGt() {
        return gt;
    }

    public void setGt(int gt) {
        this.gt = gt;
    }

    public String getCam() {
        return cam;
    }

    public void setCam(String cam) {
        this.cam = cam;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean game) {
        isGame = game;
    }

    public String getHomeTeamAbbr() {
        return homeTeamAbbr;
    }

    public void setHomeTeamAbbr(String homeTeamAbbr) {
        this.homeTeamAbbr = homeTeamAbbr;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public String getAwayTeamAbbr() {
        return awayTeamAbbr;
    }

    public void setAwayTeamAbbr(String awayTeamAbbr) {
        this.awayTeamAbbr = awayTeamAbbr;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public int getFreetrial() {
        return freetrial;
    }

    public void setFreetrial(int freetrial) {
        this.freetrial = freetrial;
    }

    public String getAwayTeamCity() {
        return awayTeamCity;
    }

    public void setAwayTeamCity(String awayTeamCity) {
        this.awayTeamCity = awayTeamCity;
    }

    public String getHomeTeamCity() {
        return homeTeamCity;
    }

    public void setHomeTeamCity(String homeTeamCity) {
        this.homeTeamCity = homeTeamCity;
    }

    @Override
    public String toString() {
        // Only pid through duration, plus isDvr, are formatted here. Team, token, URL, access-flag
        // and EPG fields do not appear in log output.
        return "VideoResuest [pid=" + pid + ", cc608=" + cc608 + ", name=" + name + ", description=" + description + ", image=" + image + ", gs=" + gs + ", gt=" + gt + ", cam=" + cam + ", data=" + data + ", type=" + type + ", st=" + st + ", duration=" + duration + ", isDvr=" + isDvr + "]";
    }

    //EPG
    private String contentId;
    /**
     * The EPG fields are declared after toString. They take part in serialization like every other
     * non-static field.
     */
    private String epgShowName;
    private String epgShowTime;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getEpgShowName() {
        return epgShowName;
    }

    public void setEpgShowName(String epgShowName) {
        this.epgShowName = epgShowName;
    }

    public String getEpgShowTime() {
        return epgShowTime;
    }

    public void setEpgShowTime(String epgShowTime) {
        this.epgShowTime = epgShowTime;
    }
}
