/*
 * Maps each constant to a fixed string code, read back through getValue; the code is set once and
 * never changes.
 */
package com.cmcc.migupaysdk.payutil;

public enum SunEnum {

    ONE("100N"),TWO("100E"),THREE("200N"),FOUR("200E"),FIVE("201N"),SIX("201E"),SEVEN("202N"),EIGHT("202E"),
    NINE("203N"),TEN("203E"),ELEVEN("101");

    private final String value;

    private SunEnum(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
