package com.norritia.supervisor.NorritiaEmployeeRoster;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.norritia.supervisor.NorritiaReportAccident.Utils.ExpendableGridView;
import com.norritia.supervisor.UI.util.CalendarAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;

import java.util.ArrayList;

/**
 * Shows the month of the server's current date as a dialog grid of CalendarAdapter cells; only
 * the roster dates passed in are clickable.
 */
public class RosterCalendar {

	private static RosterCalendar theInstance = null;

	/** Today's server date, yyyy-MM-dd; CalendarAdapter highlights it and hands it to the listener. */
	public static String currentDate = null;

	private AlertDialog calendarDialog = null;

	private RosterCalendar() {
	}

	public static RosterCalendar getTheInstance() {
		if (theInstance == null) {
			theInstance = new RosterCalendar();
		}
		return theInstance;
	}

	public void showCalendar(Activity activity, CalendarDateSelectedListener listener,
							 ArrayList<DateObject> dates, String currentDate, String empId) {
		RosterCalendar.currentDate = currentDate;
		String[] parts = currentDate.split("-");
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]) - 1;

		// Expanded, so all 49 cells are laid out at once and none is recycled.
		ExpendableGridView gridView = new ExpendableGridView(activity);
		gridView.setNumColumns(7);
		gridView.setExpanded(true);
		gridView.setAdapter(new CalendarAdapter(activity, month, year, empId, "", listener, dates));

		dismissCalendarDialog();
		calendarDialog = new AlertDialog.Builder(activity)
				.setTitle(NorritiaUtils.getInstance().changeDateFormat(currentDate, "yyyy-MM-dd", "MMMM yyyy"))
				.setView(gridView)
				.setNegativeButton("Close", null)
				.create();
		calendarDialog.show();
	}

	public void dismissCalendarDialog() {
		if (calendarDialog != null && calendarDialog.isShowing()) {
			calendarDialog.dismiss();
		}
		calendarDialog = null;
	}
}
