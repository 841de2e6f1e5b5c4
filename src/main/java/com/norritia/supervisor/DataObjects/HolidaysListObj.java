/*
 * Mutable record pairing a holiday's sequence with its school's sequence and the holiday date, all
 * stored as strings. Every field starts as null, so each getter returns null until its setter
 * runs. The date is kept unparsed, in whatever form the caller supplies.
 */
package com.norritia.supervisor.DataObjects;

public class HolidaysListObj {

    private String holiday_seq=null;
    private String school_seq=null;
    private String date_holiday=null;

    public String getHoliday_seq() {
        return this.holiday_seq;
    }

    public void setHoliday_seq(String holiday_seq) {
        this.holiday_seq = holiday_seq;
    }

    public String getSchool_seq() {
        return this.school_seq;
    }

    public void setSchool_seq(String school_seq) {
        this.school_seq = school_seq;
    }

    public String getDate_holiday() {
        return this.date_holiday;
    }

    public void setDate_holiday(String date_holiday) {
        this.date_holiday = date_holiday;
    }
}
