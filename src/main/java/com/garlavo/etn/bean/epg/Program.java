/*
 * Models one guide entry that can be passed through an Android Parcel and answers timing questions
 * from its fields. su is parsed as a GMT timestamp to give the start, and d is added to it in
 * minutes to give the end. The live, future, expired and afternoon checks, the display strings and
 * the alarm id are all derived from that start date on each call, with nothing cached.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.garlavo.etn.bean.epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.helper.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Program implements Parcelable {
    private String sl;
    private int d;
    private String e;
    private String t;
    private String su;
    private String ed;
    private String image;
    private String img;
    private String seriesId;
    private String channelId;
    private String seoName;
    private String channelName;
    private String regionChannelAbbr;
    private boolean mc;
    private String progId;
    private String tmsId;
    private String rootId;

    public boolean isLive() {
        Date now = new Date();
        return isLive(now);
    }

    /**
     * Both bounds are strict, so the exact start or end moment is not live. With d = 30 and a
     * start ten minutes ago, the end is twenty minutes ahead and the result is true. A null start
     * gives false.
     */
    public boolean isLive(Date now) {
        return getStartDate() != null && getStartDate().before(now) && getEndDate().after(now);
    }

    /**
     * Requires su to parse to a date, since the result of getStartDate is used directly.
     */
    public boolean isFuture(Date now) {
        return getStartDate().after(now);
    }

    public boolean isFuture() {
        Date now = new Date();
        return isFuture(now);
    }

    /**
     * The start must lie more than 72 hours before the given time, whatever d is. A program that
     * started 73 hours ago is expired; one that started 71 hours ago is not.
     */
    public boolean isExpired(Date now) {
        Date nowMinus72H = DateTimeUtils.addHours(now, -72);
        return getStartDate().before(nowMinus72H);
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Only the start time is formatted, as a 12-hour clock with an AM/PM marker, in the default
     * time zone and the ShareDataManager locale, then uppercased.
     */
    public String getDurationDesc() {
        StringBuffer sb = new StringBuffer();
        sb.append(DateManager.DateUtils.format(getStartDate(), "hh:mm a", TimeZone
                        .getDefault(), ShareDataManager.getDefault()
                        .getLocale()));
        return sb.toString().toUpperCase();
    }

    /**
     * Same as getDurationDesc but prefixed with the abbreviated month and day, which uppercasing
     * turns to capitals too.
     */
    public String getDurationDescWithDate() {
        StringBuffer sb = new StringBuffer();

        sb.append(DateManager.DateUtils.format(getStartDate(), "MMM dd,hh:mm a",
                TimeZone.getDefault(), ShareDataManager.getDefault().getLocale()));
        return sb.toString().toUpperCase();
    }

    /**
     * Hashes the text of seoName followed by su, so the same program at the same start gets the
     * same id; a null field joins as the text null.
     */
    public int getAlermId() {
        int id = 0;
        String tag = seoName + su;
        id = tag.hashCode();
        return id;
    }

    /**
     * Parsed on every call with a millisecond pattern in GMT, so su must follow that shape; all
     * other date methods build on this result.
     */
    public Date getStartDate() {
        Date date = DateManager.DateUtils.parse(su,
                "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT+0"),
                Locale.getDefault());
        return date;
    }

    /**
     * d is taken as minutes after the start.
     */
    public Date getEndDate() {
        return DateTimeUtils.addMinutes(getStartDate(), d);
    }

    /**
     * Formats the end as month-day with a fixed Spanish locale, not the ShareDataManager locale.
     */
    public String getEndDateS() {
        String sdf = DateManager.DateUtils
                .format(getEndDate(), "MM-dd", new Locale("es", "ES"));
        return sdf;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getDateTitle() {
        String sdf = DateManager.DateUtils.format(getStartDate(), "MMM dd, yyyy",
                new Locale("es", "ES"));
        return sdf;
    }

    /**
     * Takes the first 16 characters of sl and turns every T into a space. A null sl, or one
     * shorter than 16 characters, throws inside the try and yields an empty string.
     */
    public String getEpgShowTime() {
        String epgShowTime = "";
        try {
            String time = sl.substring(0, 16);
            epgShowTime = time.replaceAll("T", " ");
        } catch (Exception e) {
            epgShowTime = "";
        }
        return epgShowTime;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public int getD() {
        return d;
    }

    public void setD(int d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getSu() {
        return this.su;
    }

    public void setSu(String su) {
        this.su = su;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public boolean isMc() {
        return mc;
    }

    public void setMc(boolean mc) {
        this.mc = mc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    public Program() {
    }

    /**
     * Reads the hour of the start in the zone named by the configuration key timezone; TimeZone
     * falls back to GMT for an unknown id. Answers true from 12:00 through 23:59 on any day.
     */
    public boolean isTodayAfternoon() {
        TimeZone tz = TimeZone.getTimeZone(ConfigurationManager.ConfigurationAccess.resolveKey("timezone"));
        Calendar calendar = Calendar.getInstance(tz);
        Date startTime = getStartDate();
        calendar.setTime(startTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 12;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRegionChannelAbbr() {
        return regionChannelAbbr;
    }

    public void setRegionChannelAbbr(String regionChannelAbbr) {
        this.regionChannelAbbr = regionChannelAbbr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back in the same order.
     * mc travels as one byte, 1 for true and 0 for false. A new field must go at the same position
     * in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sl);
        dest.writeInt(this.d);
        dest.writeString(this.e);
        dest.writeString(this.t);
        dest.writeString(this.su);
        dest.writeString(this.ed);
        dest.writeString(this.image);
        dest.writeString(this.img);
        dest.writeString(this.seriesId);
        dest.writeString(this.channelId);
        dest.writeString(this.seoName);
        dest.writeString(this.channelName);
        dest.writeString(this.regionChannelAbbr);
        dest.writeByte(this.mc ? (byte) 1 : (byte) 0);
        dest.writeString(this.progId);
        dest.writeString(this.tmsId);
        dest.writeString(this.rootId);
    }

    protected Program(Parcel in) {
        this.sl = in.readString();
        this.d = in.readInt();
        this.e = in.readString();
        this.t = in.readString();
        this.su = in.readString();
        this.ed = in.readString();
        this.image = in.readString();
        this.img = in.readString();
        this.seriesId = in.readString();
        this.channelId = in.readString();
        this.seoName = in.readString();
        this.channelName = in.readString();
        this.regionChannelAbbr = in.readString();
        this.mc = in.readByte() != 0;
        this.progId = in.readString();
        this.tmsId = in.readString();
        this.rootId = in.readString();
    }

    /**
     * Parcelable needs this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
