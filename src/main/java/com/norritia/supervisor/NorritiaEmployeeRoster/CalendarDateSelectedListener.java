/*
 * Single-method callback delivering a chosen date as day, month, year and formatted strings.
 */
package com.norritia.supervisor.NorritiaEmployeeRoster;

public interface CalendarDateSelectedListener {
    void onDateSelectedListener(String dayOfMonth, String monthOfYear, String year, String formattedDate);
}
