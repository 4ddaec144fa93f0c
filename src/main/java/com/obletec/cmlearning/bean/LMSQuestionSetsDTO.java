/*
 * Groups the questions of one set of an exam paper as a list, read through its one getter.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 试卷的题组
 */
public class LMSQuestionSetsDTO implements Serializable {

    private ArrayList<LMSQuestionDTO> questions;

    public ArrayList<LMSQuestionDTO> getQuestions() {
        return questions;
    }
}
