package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A league group of a game schedule.
 */
public class NLSLeagueGroup implements Serializable {
}
