/*
 * Carries the answer choices of one question as a list of strings, read through its one getter.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 试题的选项
 */
public class LMSMetasDTO implements Serializable {

    private ArrayList<String> choices;

    public ArrayList<String> getChoices() {
        return choices;
    }
}
