/*
 * Builds a Monday-first month grid for an adapter view. The constructor fills a 42-slot array of
 * day-number strings, shifted by the weekday of the 1st, and getView turns 49 positions into
 * TextViews: 7 weekday headers followed by 42 date cells. Each date is formatted as year-MM-dd. It
 * is compared with RosterCalendar.currentDate to pick the highlighted cell, and with the supplied
 * DateObject list to mark roster days in red and make only those clickable. A click rebuilds the
 * same string from the view id and the adapter's month and year, then forwards it to the listener.
 * Months are zero-based, as in Calendar.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaEmployeeRoster.CalendarDateSelectedListener;
import com.norritia.supervisor.NorritiaEmployeeRoster.DateObject;
import com.norritia.supervisor.NorritiaEmployeeRoster.RosterCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarAdapter extends BaseAdapter implements View.OnClickListener{

    /** год и месяц */
    public int month = -1,year = -1;
    /** контекст */
    private Context context = null;
    /** данные о днях месяца */
    private String calendar[] = new String[42];




    /**
     * Receives the selected date from onClick; when it is null, clicks do nothing.
     */
    private CalendarDateSelectedListener listener = null;

    /**
     * Dates in year-MM-dd form that have a roster, matched by exact string equality, so zero
     * padding must agree. It is iterated without a null check, so it must be non-null before
     * getView or onClick run.
     */
    private ArrayList<DateObject> dateObjectsList = null;

    /** Конструктор заполняет даты указанного месяца
     * @param context родительская активность */
    public CalendarAdapter( Activity context,
                            int month,
                            int year,
                            String patientId,
                            String status,
                            CalendarDateSelectedListener listener,
                            ArrayList<DateObject> dateObjectList) {

        this.context = context;

        this.month=month;
        this.year=year;
        this.listener = listener;
        this.dateObjectsList = dateObjectList;


        // Number of leading empty cells, that is how many days Monday comes before the 1st.
        // Example: if the 1st is a Wednesday, preDays is 2, so day 1 goes to slot 2, which is grid
        // position 9.
        int preDays=0;

        GregorianCalendar instance = new GregorianCalendar(year,month,1);

        int weekDay = instance.get(Calendar.DAY_OF_WEEK);

        switch (weekDay) {
            case Calendar.SUNDAY:
                preDays = 6;
                break;
            case Calendar.MONDAY:
                preDays = 0;
                break;
            case Calendar.TUESDAY:
                preDays = 1;
                break;
            case Calendar.WEDNESDAY:
                preDays = 2;
                break;
            case Calendar.THURSDAY:
                preDays = 3;
                break;
            case Calendar.FRIDAY:
                preDays = 4;
                break;
            case Calendar.SATURDAY:
                preDays = 5;
                break;
        }

        // An out-of-range month makes getDaysInMonth return -1, and the loop then fills nothing.
        // The highest index written is preDays plus days minus 1, at most 6+31-1 = 36, inside the
        // 42 slots.
        for(int currentDay = 1, j = preDays; currentDay<=getDaysInMonth(month, year); currentDay++, j++)
        {
            calendar[j] = Integer.toString(currentDay);
        }
    }

    /** получить число ячеек сетки
     * @return 7 заголовков дней недели и 42 ячейки дат */
    public int getCount() {
        // Always the same count whatever the month's length; unused trailing positions show empty
        // labels.
        return 49;
    }


    /** получить элемент
     * @return позиция элемента */
    public Object getItem(int position) {
        // Returns the boxed position itself; the cell text comes from getLabel instead.
        return position;
    }


    /** получить ID элемента
     * @return всегда 0 */
    public long getItemId(int position) {
        return 0;
    }


    /**  создание вида для каждой ячейки календаря
     * @return просмотр дат */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtDay;
        LinearLayout l;
        String day = getLabel(position);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

        // A recycled convertView keeps its layout but gets a fresh TextView, styled here, so no
        // text, id, colours or listener carry over from the position it was built for.
        if (convertView == null) {
            l = new LinearLayout(context);
            l.setOrientation(LinearLayout.VERTICAL);
        } else {
            l = (LinearLayout) convertView;
            l.removeAllViews();
        }
        // The day cell is built afresh for every position.
        {
            txtDay = new TextView(context);

            txtDay.setText(day);

            // Positions 0 to 6 are the bold weekday header row.
            if (position < 7) {
                txtDay.setBackgroundColor(Color.WHITE);
                txtDay.setTypeface(fontBold);
                txtDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

            } else if(day.length () > 0) {

                String day_string = null;

                // Pads the day to two digits, so "7" becomes "07" and the string can match
                // year-MM-dd entries.
                if(Integer.parseInt(day) < 10)
                {
                    day_string = "0"+day;

                } else {

                    day_string = day;

                }

                // getMonthValue maps the zero-based month to 1–12, then it is padded; month 2
                // becomes 3 and then "03".
                String month_string = Integer.toString(getMonthValue(month));

                if(getMonthValue(month) < 10)
                {
                    month_string = "0"+getMonthValue(month);
                } else {

                    month_string = Integer.toString(getMonthValue(month));
                }


                // For year Y, month 0 and day 5 this gives "Y-01-05".
                String full_date_string = year + "-" + month_string + "-"+day_string;

                // Only the cell equal to RosterCalendar.currentDate gets the light grey
                // background.
                if(full_date_string.equals(RosterCalendar.currentDate))
                {
                    txtDay.setBackgroundColor(Color.LTGRAY);
                    txtDay.setTextColor(Color.BLACK);
                }

                // The day number doubles as the view id, so onClick can recover the day from the
                // view alone; ids run from 1 to 31.
                txtDay.setId(Integer.parseInt(day));

                txtDay.setTypeface(font);

                txtDay.setTextColor(Color.BLACK);


                // Only roster dates get the click listener, so taps on other dates are ignored;
                // they are also shown in red bold.
                if(isRosterExists(full_date_string) == true){

                    txtDay.setOnClickListener(this);
                    txtDay.setTextColor(Color.RED);
                    txtDay.setTypeface(fontBold);

                }

            } else {
                // Padding cells before the 1st and after the last day are greyed out and not
                // clickable.
                txtDay.setTextColor(Color.LTGRAY);
                txtDay.setOnClickListener(null);
            }

            // Padding is given in pixels, while the text size is given in dip.
            txtDay.setPadding(0, 10, 0, 10);
            txtDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txtDay.setGravity(Gravity.CENTER);
            l.addView(txtDay);

        }

        return l;
    }

    /**
     * Linear scan with exact string equality; returns at the first match, and false for an empty
     * list.
     */
    private boolean isRosterExists(String date) {

        for(DateObject dateObject : dateObjectsList){

            if(dateObject.getDate().equals(date)){

                return  true;
            }
        }

        return  false;
    }

    /**
     * Rebuilds the year-MM-dd string from the clicked view's id, which is the day, and from the
     * adapter's month and year, padded the same way as in getView.
     */
    public void onClick(View v) {

        String mt = Integer.toString(v.getId());
        if(v.getId() < 10){

            mt = "0" + v.getId();
        }

        String mnt = Integer.toString(getMonthValue(month));
        if(getMonthValue(month) < 10){

            mnt = "0" + getMonthValue(month);
        }

        String full_date_string = year + "-" + mnt + "-"+mt;

        String day_value = getDayValue(year, month, v.getId());

        // The listener receives the padded day and month, the year, and
        // RosterCalendar.currentDate, but only when the rebuilt date is in the list.
        if(listener != null && isDateIsInList(year + "-" + mnt + "-"+mt)){
            listener.onDateSelectedListener(mt, mnt, String.valueOf(year), RosterCalendar.currentDate);
        }
    }

    /**
     * Same lookup as isRosterExists, except that the argument is trimmed before comparing.
     */
    private boolean isDateIsInList(String date) {

        for(DateObject dateObject : dateObjectsList){

            if(dateObject.getDate().equals(date.trim())){

                return  true;
            }
        }

        return  false;
    }

    /**  Подпись ячейки
     * @return день недели для первых семи ячеек, иначе число месяца или пустая строка */
    private String getLabel(int position) {

        // Positions 0 to 6 map to the Mo to Su headers; any position p from 7 up reads
        // calendar[p-7], so position 48 reads slot 41.
        String label;
        switch (position) {
            case 0: label = "Mo"; break;
            case 1: label = "Tu"; break;
            case 2: label = "We"; break;
            case 3: label = "Th"; break;
            case 4: label = "Fr"; break;
            case 5: label = "Sa"; break;
            case 6: label = "Su"; break;

            default:
                label = calendar[position-7];
                if(label == null) { label = "";}
                break;
        }

        return label;
    }

    /**
     * month is zero-based. February asks GregorianCalendar whether the given year is a leap year,
     * and any value outside 0–11 gives -1.
     */
    public int getDaysInMonth(int month, int year) {

        int daysInMonth;
        switch (month)
        {
            case 0:
                daysInMonth = 31;
                break;
            case 1:
                daysInMonth = (new GregorianCalendar()).isLeapYear(year) ? 29 : 28;
                break;
            case 2:
                daysInMonth = 31;
                break;
            case 3:
                daysInMonth = 30;
                break;
            case 4:
                daysInMonth = 31;
                break;
            case 5:
                daysInMonth = 30;
                break;
            case 6:
                daysInMonth = 31;
                break;
            case 7:
                daysInMonth = 31;
                break;
            case 8:
                daysInMonth = 30;
                break;
            case 9:
                daysInMonth = 31;
                break;
            case 10:
                daysInMonth = 30;
                break;
            case 11:
                daysInMonth = 31;
                break;
            default:
                daysInMonth = -1;
        }
        return daysInMonth;
    }

    /**
     * Weekday name for a date with a zero-based month. The capitalisation of the returned strings
     * differs between days, so a caller comparing them must match each one exactly.
     */
    public static String getDayValue(int year, int month, int day) {

        String label = "";

        Calendar calendar = new GregorianCalendar(year, month, day);

        switch (calendar.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY: label = "SUNDAY"; break;

            case Calendar.MONDAY: label = "Monday"; break;

            case Calendar.TUESDAY: label = "Tuesday"; break;

            case Calendar.WEDNESDAY: label = "WEDNESDAY"; break;

            case Calendar.THURSDAY: label = "THURSDAY"; break;

            case Calendar.FRIDAY: label = "FRIDAY"; break;

            case Calendar.SATURDAY: label = "SATURDAY"; break;

        }
        return label;
    }

    /**
     * Returns the two-digit, one-based month string for months 0–11, and null for any other value.
     */
    private String  getMonthNumber(int month){

        String mnt = null;
        switch (month)
        {
            case 0:
                mnt = "01";
                break;
            case 1:
                mnt = "02";
                break;
            case 2:
                mnt = "03";
                break;
            case 3:
                mnt = "04";
                break;
            case 4:
                mnt = "05";
                break;
            case 5:
                mnt ="06";
                break;
            case 6:
                mnt = "07";
                break;
            case 7:
                mnt = "08";
                break;
            case 8:
                mnt = "09";
                break;
            case 9:
                mnt = "10";
                break;
            case 10:
                mnt = "11";
                break;
            case 11:
                mnt = "12";
                break;

        }
        return mnt;
    }

    /**
     * Returns the one-based month 1–12 for a zero-based month, and -1 outside 0–11.
     */
    private int getMonthValue(int month){

        int mnt = -1;
        switch (month)
        {
            case 0:
                mnt = 1;
                break;
            case 1:
                mnt = 2;
                break;
            case 2:
                mnt = 3;
                break;
            case 3:
                mnt = 4;
                break;
            case 4:
                mnt = 5;
                break;
            case 5:
                mnt =6;
                break;
            case 6:
                mnt = 7;
                break;
            case 7:
                mnt = 8;
                break;
            case 8:
                mnt = 9;
                break;
            case 9:
                mnt = 10;
                break;
            case 10:
                mnt = 11;
                break;
            case 11:
                mnt = 12;
                break;
        }
        return mnt;
    }

}
