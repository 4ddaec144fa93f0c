/*
 * Wraps one list of templates. getData returns the field itself, which is null until filled.
 */
package com.obletec.cmlearning.ui.template;

import java.util.ArrayList;

import yjm.com.templatelib.bean.Template;

/**
 * A discover page's answer: its templates in order.
 */
public class TemplateSet {
    private ArrayList<Template> data;

    public ArrayList<Template> getData() {
        return data;
    }
}
