/*
 * Holds a date string together with the list of programs for it, exposed through plain getters and
 * setters.
 */
package com.garlavo.etn.bean.epg;

import java.util.List;

public class Channels {
	private String date;
	private List<Program> programs;

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return this.date;
	}

	public void setPrograms(List<Program> programs) {
		this.programs = programs;
	}

	public List<Program> getProgram() {
		return this.programs;
	}

}
