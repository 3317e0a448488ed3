/*
 * Read-only display contract for a program; ETNProgram implements it from NLSProgram data.
 */
package com.garlavo.etn.bean;

public interface BaseProgram
{
    String getDate();

    String getTitle();

    String getDes();

    String getImageUrl();

    boolean isLive();

}
