package com.garlavo.etn.presenter;

import com.garlavo.services.bean.NLSProgram;

import java.util.List;

/**
 * View contract for a program screen: the program itself and its related programs.
 */
public interface ProgramView extends LoadingErrorView
{
    void showRelatedPrograms(List<NLSProgram> programs);
    void showProgram(NLSProgram program);
}
