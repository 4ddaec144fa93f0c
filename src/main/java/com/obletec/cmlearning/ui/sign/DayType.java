/*
 * Enumerates the sign-in states of a calendar day cell, each tied to an int code from 0 to 4 that
 * getValue returns and valueOf(int) maps back.
 */
package com.obletec.cmlearning.ui.sign;

public enum  DayType {
    SIGNED(0), // 已签到
    UNSIGNED(1), // 未签到
    WAITING(2), // 待签到
    UNREACHABLE(3), // 未到日期
    DISABLED(4); // 不可用

    private int value = -1 ;
    private DayType(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    /**
     * Any code outside 0–4, such as -1 or 7, falls back to DISABLED.
     */
    public static DayType valueOf(int value){
        DayType type ;
        switch (value){
            case 0: type = SIGNED; break;
            case 1: type = UNSIGNED; break;
            case 2: type = WAITING; break;
            case 3: type = UNREACHABLE; break;
            case 4: type = DISABLED; break;
            default: type = DISABLED; break;
        }
        return type;
    }
}
