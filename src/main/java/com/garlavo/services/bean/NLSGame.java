/*
 * Read-only game record. It carries identifiers, schedule strings, league and team data, access
 * and blackout state, and related program lists. The raw gameState int is exposed only as a
 * GameState enum through a switch. Integer constants with the same numbers are kept alongside the
 * enum for code that still compares ints. Fields are filled only by reflection or deserialization.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class NLSGame implements Serializable {
    private static final long serialVersionUID = 3733277704825112025L;

    /**
     * Same numbers as the GameState enum values. Keep the two sets, and the switch in
     * getGameState, in step when adding a state.
     */
    public static final int GAMESTATE_UNAVAILABLE = -1;
    public static final int GAMESTATE_UPCOMING = 0;
    public static final int GAMESTATE_LIVE = 1;
    public static final int GAMESTATE_DVR = 2;
    public static final int GAMESTATE_ARCHIVE = 3;
    public static final int GAMESTATE_PENDING = 4;

    private String id;
    private String extId;
    /**
     * Dates and times are kept as raw strings. No parsing or time-zone handling happens here.
     */
    private String date;
    private String dateTimeGMT;
    private String logo;
    private String sportId;
    private String leagueId;
    private String leagueName;
    private String season;
    /**
     * Plain boolean, unrelated to the GAMESTATE_ constants.
     */
    private boolean isGame;
    private NLSTeam awayTeam;
    private NLSTeam homeTeam;
    /**
     * Count as supplied by the source. Nothing checks it against the size of highlight or related.
     */
    private int availablePrograms;
    private String statsId;
    /**
     * Structured blackout object. It is held separately from blackoutStations below and never
     * derived from it.
     */
    private NLSBlackoutInfo blackout;
    private boolean noAccess;
    private String endDateTimeGMT;
    private String sportName;
    private String result;
    private String name;
    private String location;
    private String round;
    /**
     * Raw state number, read only through getGameState. When the source omits it, it keeps Java's
     * default 0, which maps to UPCOMING, not UNAVAILABLE.
     */
    private int gameState;

    private String seoName;
    private String multiCameras;
    /**
     * Raw number with no mapping in this class, unlike gameState.
     */
    private int gameType;
    private String notes;
    private String blackoutStations;
    /**
     * Kept as strings, so callers must interpret tbd and free themselves.
     */
    private String tbd;
    private String free;
    /**
     * Lists are null when absent, not empty.
     */
    private List<NLSProgram> highlight;
    private List<NLSProgram> related;
    private boolean sportHomeFirst;
    private String extraTeams;
    private String sportGender;
    private String week;
    private String gamePack;
    private List<NLSProgramPurchase> gamePurchases;
    private List<NLSBundlePurchase> bundlePurchases;
    private List<NLSDownload> downloads;
    private List<String> accessSkus;

    /**
     * Each constant stores its number for getValue. Turning a number back into a constant is done
     * only by the switch in getGameState, so adding a constant also needs a new case there.
     */
    public enum GameState {
        UNAVAILABLE(-1),
        UPCOMING(0),
        LIVE(1),
        LIVE_DVR(2),
        ARCHIVE(3),
        PENDING(4);

        private int value;

        GameState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String getId() {
        return this.id;
    }

    public String getExtId() {
        return this.extId;
    }

    public String getDate() {
        return this.date;
    }

    public String getDateTimeGMT() {
        return this.dateTimeGMT;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getSportId() {
        return this.sportId;
    }

    public String getLeagueId() {
        return this.leagueId;
    }

    public String getLeagueName() {
        return this.leagueName;
    }

    public String getSeason() {
        return this.season;
    }

    public boolean isGame() {
        return this.isGame;
    }

    public NLSTeam getAwayTeam() {
        return this.awayTeam;
    }

    public NLSTeam getHomeTeam() {
        return this.homeTeam;
    }

    public int getAvailablePrograms() {
        return this.availablePrograms;
    }

    /**
     * Maps 0 to 4 onto their constants. Every other number, including -1, 5 or any negative, falls
     * to the default and becomes UNAVAILABLE. For example, gameState 2 gives LIVE_DVR.
     */
    public GameState getGameState() {
        switch (gameState) {
            case 0:
                return GameState.UPCOMING;
            case 1:
                return GameState.LIVE;
            case 2:
                return GameState.LIVE_DVR;
            case 3:
                return GameState.ARCHIVE;
            case 4:
                return GameState.PENDING;
            default:
                return GameState.UNAVAILABLE;
        }
    }

    public String getStatsId() {
        return this.statsId;
    }

    public NLSBlackoutInfo getBlackout() {
        return this.blackout;
    }

    public boolean isNoAccess() {
        return this.noAccess;
    }

    public String getSeoName() {
        return this.seoName;
    }

    public String getEndDateTimeGMT() {
        return this.endDateTimeGMT;
    }

    public String getSportName() {
        return this.sportName;
    }

    public String getResult() {
        return this.result;
    }

    public String getName() {
        return this.name;
    }

    public String getLocation() {
        return this.location;
    }

    public String getRound() {
        return this.round;
    }

    public String getMultiCameras() {
        return this.multiCameras;
    }

    public int getGameType() {
        return this.gameType;
    }

    public String getNotes() {
        return this.notes;
    }

    public String getBlackoutStations() {
        return this.blackoutStations;
    }

    public String getTbd() {
        return this.tbd;
    }

    public String getFree() {
        return this.free;
    }

    public List<NLSProgram> getHighlight() {
        return this.highlight;
    }

    public List<NLSProgram> getRelated() {
        return this.related;
    }

    public boolean isSportHomeFirst() {
        return this.sportHomeFirst;
    }

    public String getExtraTeams() {
        return this.extraTeams;
    }

    public String getSportGender() {
        return this.sportGender;
    }

    public String getWeek() {
        return this.week;
    }

    public String getGamePack() {
        return this.gamePack;
    }

    public List<NLSProgramPurchase> getGamePurchases() {
        return this.gamePurchases;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return bundlePurchases;
    }

    public List<NLSDownload> getDownloads() {
        return this.downloads;
    }

    public List<String> getAccessSkus() {
        return this.accessSkus;
    }

}
