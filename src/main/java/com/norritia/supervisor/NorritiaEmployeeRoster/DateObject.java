package com.norritia.supervisor.NorritiaEmployeeRoster;

/**
 * One roster date of the calendar month, "yyyy-MM-dd"; the second value is not used.
 */
public class DateObject {

	private String date = null;

	public DateObject(String date, String second) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}
}
