/*
 * Records playback progress for one on-demand program: seek position, duration, the program object
 * and the program's id as a separate string. A fixed serialVersionUID keeps stored instances
 * readable as long as the fields stay compatible.
 */
package com.garlavo.etn.bean;

import com.garlavo.services.bean.NLSProgram;

import java.io.Serializable;

public class OndemandHistory implements Serializable
{
    private static final long serialVersionUID = -3540467435619793690L;

    private int seekPostion;

    private NLSProgram program;

    private int duration;

    private String program_id;

    public int getSeekPostion()
    {
        return seekPostion;
    }

    public void setSeekPostion(int seekPostion)
    {
        this.seekPostion = seekPostion;
    }

    public NLSProgram getProgram()
    {
        return program;
    }

    public String getProgram_id()
    {
        return program_id;
    }

    public void setProgram_id(String program_id)
    {
        this.program_id = program_id;
    }

    public void setProgram(NLSProgram program)
    {
        this.program = program;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * This record's program_id is compared, ignoring case, with the id of the other record's
     * program object. A non-OndemandHistory argument, or one whose program is null, is never
     * equal.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        if (o instanceof OndemandHistory)
        {
            OndemandHistory other = (OndemandHistory) o;
            NLSProgram program = other.getProgram();
            if (program != null)
            {
                isEqual = program_id.equalsIgnoreCase(program.getId());
            }
        }
        return isEqual;
    }
}
