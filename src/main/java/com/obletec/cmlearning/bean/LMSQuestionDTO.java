/*
 * Holds one exam question: its stem, analysis, correct answers and the choices in metas, with type
 * telling how it is presented. The four is- methods each compare type with one literal, so at most
 * one of them is true.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 试题: type is "single_choice", "choice" (multiple), "uncertain_choice" or "determine"
 */
public class LMSQuestionDTO implements Serializable {

    private String type;
    private String stem;
    private String analysis;
    private ArrayList<String> answer;
    private LMSMetasDTO metas;

    public String getType() {
        return type;
    }

    public String getStem() {
        return stem;
    }

    public String getAnalysis() {
        return analysis;
    }

    public ArrayList<String> getAnswer() {
        return answer;
    }

    public LMSMetasDTO getMetas() {
        return metas;
    }

    /**
     * The literal is the receiver, so a null type gives false here and in the other checks; an
     * unknown type makes all four false.
     */
    public boolean isSingleChoice() {
        return "single_choice".equals(type);
    }

    public boolean isMultipleChoice() {
        return "choice".equals(type);
    }

    public boolean isUncertainChoice() {
        return "uncertain_choice".equals(type);
    }

    public boolean isDetermine() {
        return "determine".equals(type);
    }
}
