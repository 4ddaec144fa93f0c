/*
 * Shared string codes for the three gender values, compared as text rather than as numbers.
 */
package com.obletec.cmlearning.bean;

public class Gender {
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";
    public static final String GENDER_SECRET = "-1";
}
