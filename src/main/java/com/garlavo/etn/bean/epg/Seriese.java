/*
 * Pairs a series id with an SEO name and compares instances by both values, with a hash built from
 * the same two fields.
 */
package com.garlavo.etn.bean.epg;

import android.text.TextUtils;

import java.io.Serializable;

public class Seriese implements Serializable {
    private String serieseId;
    private String seoName;

    public Seriese(String serieseId, String seoName) {
        this.serieseId = serieseId;
        this.seoName = seoName;
    }

    public String getSerieseId() {
        return serieseId;
    }

    public void setSerieseId(String serieseId) {
        this.serieseId = serieseId;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Seriese) {
            String serieseId = ((Seriese) o).getSerieseId();
            String seoName = ((Seriese) o).getSeoName();
            if (!TextUtils.isEmpty(serieseId) && !TextUtils.isEmpty(seoName) && serieseId.equals(this.serieseId) && seoName.equals(this.seoName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(o);
        }

    }

    @Override
    public int hashCode() {
        int result = serieseId != null ? serieseId.hashCode() : 0;
        result = 31 * result + (seoName != null ? seoName.hashCode() : 0);
        return result;
    }
}
