/*
 * Mutable holder for one day cell of a calendar: its year, month and day numbers plus a DayType.
 * Year and month have setters only here; day and type can be read back.
 */
package com.obletec.cmlearning.ui.sign;

/**
 * A day cell of the sign-in calendar: its date and whether it is signed, today, to come or
 * outside the month.
 */
public class SignCalendarInfo {
    private int year;
    private int month;
    private int day;
    private DayType dayType;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public DayType getDayType() {
        return dayType;
    }

    public void setDayType(DayType dayType) {
        this.dayType = dayType;
    }
}
