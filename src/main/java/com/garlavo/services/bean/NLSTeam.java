package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A team of a game.
 */
public class NLSTeam implements Serializable {
}
