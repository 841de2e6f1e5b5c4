/*
 * Static holder for the current date formatted as full month name, two-digit day, four-digit year
 * and weekday name. currentDate stays null until setCurrentDate is called, and it changes only on
 * later calls to setCurrentDate.
 */
package com.norritia.supervisor.DataObjects;

import java.text.SimpleDateFormat;

public class GetDate
{
    public static String currentDate;
    static SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy, EEEE");
    public static String getCurrentDate()
    {
        return currentDate;
    }
    public static void setCurrentDate()
    {
        // The format uses the default locale and time zone of the device.
        currentDate = sdf.format(System.currentTimeMillis());
    }
}
