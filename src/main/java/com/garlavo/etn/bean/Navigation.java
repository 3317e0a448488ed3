package com.garlavo.etn.bean;

import java.io.Serializable;

/**
 * One entry of the home response's navigation list.
 */
public class Navigation implements Serializable
{
    private String name;

    public String getName()
    {
        return name;
    }
}
