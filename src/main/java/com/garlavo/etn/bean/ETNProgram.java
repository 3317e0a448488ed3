/*
 * Adapts the program bean to the BaseProgram display contract. Title and description pass straight
 * through, and the image URL comes from ProgramUtils. The display date is built from either the
 * broadcast start time or the release date. The class also turns the GMT begin and end strings
 * into Date objects for callers that need times rather than labels.
 */
package com.garlavo.etn.bean;

import android.text.TextUtils;

import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.services.bean.NLSProgram;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ETNProgram extends NLSProgram implements BaseProgram
{
    @Override
    public String getDate()
    {
        String showDate="";
        // Any live state other than Integer.MIN_VALUE selects the broadcast start time. Otherwise
        // the release date is used, and with neither the result stays an empty string.
        if (getLiveState()!=Integer.MIN_VALUE)
        {
            String date = getBeginDateTimeGMT();
            Date mDate = DateManager.DateUtils.parse(date, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
            showDate=DateManager.DateUtils.format(mDate, "MMM.d");
        }
        else
        {
            if (!TextUtils.isEmpty(getReleaseDate()))
            {
                String date = getReleaseDate();
                // The release date is read as GMT-4, while begin and end times are read as GMT+0,
                // so the same text yields instants four hours apart.
                Date mDate = DateManager.DateUtils.parse(date, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT-4"), Locale.getDefault());
                showDate=DateManager.DateUtils.format(mDate, "MMM.d");
            }
        }
        return showDate;
    }

    @Override
    public String getTitle()
    {
        return getName();
    }

    @Override
    public String getDes()
    {
        return getDescription();
    }

    @Override
    public String getImageUrl()
    {
        return ProgramUtils.getProgramImageUrl(this);
    }


    private String getImageName()
    {
        String extImg=getImage();
        if (!TextUtils.isEmpty(extImg))
        {
            extImg=extImg.substring(0,extImg.length()-7);
        }
        return extImg;
    }

    public Date getStartDate()
    {
        Date date = DateManager.DateUtils.parse(getBeginDateTimeGMT(), "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
        return date;
    }

    public Date getEndDate()
    {
        Date date = DateManager.DateUtils.parse(getEndDateTimeGMT(), "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
        // When parse yields null, the current moment is used instead, so getEndDate never returns
        // null; getStartDate has no such fallback.
        if (date == null)
        {
            date = new Date();
        }
        return date;
    }
}
