/*
 * Lets a supervisor file a leave request for one employee at one site, working from the intent
 * extras that open the screen. onCreate shows the privilege, sick and loss-of-pay balances, checks
 * that a site and employee id arrived, and only then calls initUI, which wires the date pickers
 * and spinners and asks NorritiaDBManager for the leave types. Results come back through
 * handleResponse and handleError, matched on the message strings "getLeaveTypes" and
 * "submitNewLeaveRequest". The leave-type spinner fills from the first result, validateInputs
 * sends the second request, and a "SUCCESS" reply closes the screen.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Acts as its own click listener and its own NorritiaSynchListener, and passes itself to each
 * NorritiaDBManager it creates.
 */
public class ApplyLeaveActivity extends AppCompatActivity implements NorritiaSynchListener, View.OnClickListener {

    /**
     * Start as empty strings, but onCreate replaces them with getString results, which are null
     * for missing keys; the check before initUI tests both ids for null and blank.
     */
    private String strSiteId = "", strSiteName = "", strEmployeeIdSelected = "";
    private TextView fromDateTv, toDateTv;
    private Spinner leaveTypeSpinner, leaveDayTypeFromSpinner, leaveDayTypeToSpinner;
    /**
     * Parallel to leaveNameArrList: index i holds the code sent to the server, and the name list
     * holds the text shown at the same spinner position. Index 0 is the "-1" placeholder.
     */
    private ArrayList<String> leaveTypeArrList = new ArrayList<>();
    private ArrayList<String> leaveNameArrList = new ArrayList<>();
    private NorritiaDBManager dbManager = null;

    /**
     * Static, so every instance of the screen shares it; index 0 "Select" is treated as Full Day
     * when the request is built.
     */
    private static ArrayList<String> leaveTypeDayList = new ArrayList<>();
    private EditText reasonEditText, vaccationContactNumEdt, vacationAddressEdt;
    /**
     * Kept after onCreate because populateLeaveTypeOnSpinner compares it to the text "0", so "0.0"
     * does not count as zero there.
     */
    private String available_privilege_leave = "";

    static
    {
        leaveTypeDayList.add("Select");
        leaveTypeDayList.add("Full Day");
        leaveTypeDayList.add("Half Day");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave);
        // Registered before any view or extra is touched, so failures in the rest of onCreate
        // reach the reporter.
        NorritiaCrashReporter reporter = new NorritiaCrashReporter(this);
        reporter.registerCrashHandler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView schoolLogoIv = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        schoolLogoIv.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        dbManager = new NorritiaDBManager(this);

        TextView schoolNameTv = (TextView) findViewById(R.id.textView_schoolName);
        TextView employeeNameTv = (TextView) findViewById(R.id.textView_employeeName);
        TextView employeeIdTv = (TextView) findViewById(R.id.textView_employeeId);

        // Every extra is read with getString, so an absent key yields null; the display methods
        // show that raw value and catch the parse failure.
        if(getIntent().getExtras() != null)
        {
            strSiteId = getIntent().getExtras().getString("site_id");
            strSiteName = getIntent().getExtras().getString("site_name");
            strEmployeeIdSelected = getIntent().getExtras().getString("selected_emp_id");
            String strEmployeeSelected = getIntent().getExtras().getString("selected_emp_name");
            String strEmployeeIdOriginal = getIntent().getExtras().getString("selected_emp_id_org");
            available_privilege_leave = getIntent().getExtras().getString("available_privilege");
            String available_sick = getIntent().getExtras().getString("available_sick");
            String availed_privilege = getIntent().getExtras().getString("availed_privilege");
            String availed_sick = getIntent().getExtras().getString("availed_sick");

            // Order matters: displayLop runs last and overwrites the availed views and the LOP
            // view that the two calls before it have just set.
            displayPrivilegeLeavesOnView(available_privilege_leave, availed_privilege);
            displaySickLeavesOnView(available_sick, availed_sick);
            displayLop(available_privilege_leave, available_sick, availed_privilege, availed_sick);

            schoolNameTv.setText(strSiteName);
            schoolNameTv.setText(strSiteName);
            employeeNameTv.setText(strEmployeeSelected);
            employeeIdTv.setText("(" + strEmployeeIdOriginal + ")");

            // The balances are already on screen at this point; without both ids the screen only
            // shows the error dialog and never loads leave types.
            if(strSiteId != null && strSiteId.trim().length() > 0 && strEmployeeIdSelected != null && strEmployeeIdSelected.trim().length() > 0)
            {
                initUI();
            }
            else
                closeActivity(getString(R.string.sorry_try_later));

        }
        else
            closeActivity(getString(R.string.sorry_try_later));

        try {
            // Failures here are only logged, so they cannot stop the screen from opening.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Serves both fatal paths (missing extras, failed leave-type load) and the success path after
     * a submit.
     */
    private void closeActivity(String message)
    {
        NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this,
                message);
    }

    /**
     * Runs only from onCreate once both ids have passed the check; the leave-type spinner stays
     * empty until handleResponse receives "getLeaveTypes".
     */
    private void initUI()
    {
        fromDateTv = (TextView) findViewById(R.id.textview_from_date_leave);
        toDateTv = (TextView) findViewById(R.id.textview_to_date_leave);
        fromDateTv.setOnClickListener(this);
        toDateTv.setOnClickListener(this);
        leaveTypeSpinner = (Spinner) findViewById(R.id.spinner_select_leave_type);

        leaveDayTypeFromSpinner = (Spinner) findViewById(R.id.spinner_leave_type_from_date);
        leaveDayTypeToSpinner = (Spinner) findViewById(R.id.spinner_leave_type_to_date);
        reasonEditText = (EditText) findViewById(R.id.edit_text_reason_for_leave);
        vaccationContactNumEdt = (EditText) findViewById(R.id.edit_text_vaccation_contact_number);
        vacationAddressEdt = (EditText) findViewById(R.id.edit_text_vaccation_address);

        RelativeLayout applyLeaveRl = (RelativeLayout) findViewById(R.id.relativeLayout_apply);
        applyLeaveRl.setOnClickListener(this);

        // One adapter instance backs both day-type spinners, since they offer the same three
        // choices.
        ArrayAdapter<String> leaveDayTypeSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, leaveTypeDayList);
        leaveDayTypeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_1);
        leaveDayTypeFromSpinner.setAdapter(leaveDayTypeSpinnerAdapter);
        leaveDayTypeToSpinner.setAdapter(leaveDayTypeSpinnerAdapter);

        if(dbManager != null)
            dbManager.getLeaveTypes();
        else
        {
            dbManager = new NorritiaDBManager(this);
            dbManager.getLeaveTypes();
        }
    }

    /**
     * Shows the raw strings first, so if either value is null or not numeric, the catch leaves
     * them visible. With available 12 and availed 4.5 the balance reads "7.5"; with 12 and 4 it
     * reads "8", because whole values are cast to int to drop the ".0".
     */
    private void displayPrivilegeLeavesOnView(String available_privilege, String availed_privilege)
    {
        TextView privilege_tv = (TextView) findViewById(R.id.textView_privilege_leave);
        TextView privilege_availed_tv = (TextView) findViewById(R.id.textView_privilege_availed_leave);

        privilege_tv.setText(available_privilege);
        privilege_availed_tv.setText(availed_privilege);

        try
        {
            double available_priv = Double.parseDouble(available_privilege);
            double availed_priv = Double.parseDouble(availed_privilege);

            // A zero allowance also zeroes the availed view, and displayLop skips privilege LOP in
            // that case.
            if(available_priv == 0)
            {
                privilege_tv.setText("0");
                privilege_availed_tv.setText("0");
            }
            else if(available_priv > availed_priv)
            {
                double leavesLeft = (available_priv - availed_priv);

                if(((int) leavesLeft) == leavesLeft)
                    privilege_tv.setText(String.valueOf((int) leavesLeft));
                else
                    privilege_tv.setText(String.valueOf((leavesLeft)));
            }
            else if(available_priv < availed_priv)
            {
                privilege_tv.setText("0");
            }
            else if(available_priv == availed_priv)
            {
                privilege_tv.setText("0");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the privilege method, but with no special case for a zero allowance: available
     * 0 and availed 2 falls into the less-than branch and shows "0". It also sets the LOP view to
     * "0" before displayLop fills it.
     */
    private void displaySickLeavesOnView(String available_sick, String availed_sick)
    {
        TextView sick_tv = (TextView) findViewById(R.id.textView_sick_leave);
        TextView sick_availed_tv = (TextView) findViewById(R.id.textView_sick_leave_availed);
        TextView lop_tv = (TextView) findViewById(R.id.textView_lop_leave);

        sick_tv.setText(available_sick);
        sick_availed_tv.setText(availed_sick);
        lop_tv.setText("0");

        try
        {
            double available_sck = Double.parseDouble(available_sick);
            double availed_sck = Double.parseDouble(availed_sick);

            if(available_sck > availed_sck)
            {
                double sickleavesLeft = (available_sck - availed_sck);
                if(((int) sickleavesLeft) == sickleavesLeft)
                    sick_tv.setText(String.valueOf((int) sickleavesLeft));
                else
                    sick_tv.setText(String.valueOf(sickleavesLeft));
            }
            else if(available_sck < availed_sck)
            {
                sick_tv.setText("0");
            }
            else if(available_sck == availed_sck)
            {
                sick_tv.setText("0");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the leave taken beyond each allowance and caps each availed view at its allowance.
     * Privilege 10 available and 13 availed gives 3 LOP and shows 10 availed; sick 5 and 7 adds 2
     * more, so LOP reads 5 and sick availed reads 5.
     */
    private void displayLop(String available_priv, String available_sck, String availed_priv, String availed_sck)
    {
        TextView lop_tv = (TextView) findViewById(R.id.textView_lop_leave);
        TextView sick_availed_tv = (TextView) findViewById(R.id.textView_sick_leave_availed);
        TextView privilege_availed_tv = (TextView) findViewById(R.id.textView_privilege_availed_leave);

        lop_tv.setText("0");

        try
        {
            double lop_leave = 0, available_priv_value = Double.parseDouble(available_priv),
                    available_sick_value = Double.parseDouble(available_sck), availed_priv_value = Double.parseDouble(availed_priv),
                    availed_sick_value = Double.parseDouble(availed_sck);

            // Privilege overflow counts only when the allowance is nonzero; sick overflow below
            // has no such check.
            if(available_priv_value != 0 && available_priv_value < availed_priv_value)
            {
                lop_leave = lop_leave + (availed_priv_value - available_priv_value);

                // lop_leave holds only the privilege overflow at this point, so this equals the
                // privilege allowance.
                double remainingLeaves = (availed_priv_value - lop_leave);
                if(((int) remainingLeaves) == remainingLeaves)
                    privilege_availed_tv.setText(String.valueOf((int) remainingLeaves));
                else
                    privilege_availed_tv.setText(String.valueOf(remainingLeaves));
            }
            if(available_sick_value < availed_sick_value)
            {
                double sickLop = (availed_sick_value - available_sick_value);
                lop_leave = lop_leave + sickLop;

                // Subtracts sickLop rather than the running total, so the privilege overflow does
                // not reduce the sick figure.
                double remainingLeaves = (availed_sick_value - sickLop);
                if(((int) remainingLeaves) == remainingLeaves)
                    sick_availed_tv.setText(String.valueOf((int) remainingLeaves));
                else
                    sick_availed_tv.setText(String.valueOf(remainingLeaves));
            }

            // Whole totals are shown without a decimal part, as in the other display methods.
            if(((int) lop_leave) == lop_leave)
                lop_tv.setText(String.valueOf((int) lop_leave));
            else
                lop_tv.setText(String.valueOf(lop_leave));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId())
        {
            case R.id.textview_from_date_leave:
                showDatePicker(false);
                break;
            case R.id.textview_to_date_leave:
                // The To picker opens only after a From date has been picked; the order of the two
                // dates is checked later in validateInputs.
                if(fromDateTv.getText().toString().trim().length() > 0)
                    showDatePicker(true);
                else
                    NorritiaUtils.getInstance().alertDialogForMessage(this, "Please select 'From Date' first");
                break;
            case R.id.relativeLayout_apply:
                validateInputs();
                break;
        }
    }

    /**
     * Shows the first problem it finds, in this order: leave type, From date, To date, date order,
     * reason, contact number, address. Only when none remain does it build the request; any
     * exception, such as a date that fails to parse, is printed and nothing is sent.
     */
    private void validateInputs()
    {
        try
        {
            String message = "";

            // Compares against the display text of index 0 of leaveNameArrList, the placeholder
            // that populateLeaveTypeOnSpinner adds.
            if(leaveTypeSpinner.getSelectedItem() == null || leaveTypeSpinner.getSelectedItem().toString().trim().equals("Select leave type"))
                message = "Please select leave type!";
            else if(fromDateTv.getText().toString().trim().length() < 1)
                message = "Please select From date!";
            else if(fromDateTv.getText().toString().trim().length() > 0 && toDateTv.getText().toString().trim().length() < 1)
                message = "Please select To date!";
            else if(toDateTv.getText().toString().trim().length() > 0)
            {
                String fromDate = fromDateTv.getText().toString().trim(),
                        toDate = toDateTv.getText().toString().trim();

                // Parses with the same "MMM dd, yyyy" pattern the date picker writes, so the two
                // millisecond strings compare as longs.
                String mFromDate = NorritiaUtils.getInstance().getMillisecsFromDate(fromDate, "MMM dd, yyyy");
                String mToDate = NorritiaUtils.getInstance().getMillisecsFromDate(toDate, "MMM dd, yyyy");

                // Equal dates pass, so a one-day leave is valid.
                if(Long.parseLong(mFromDate) > Long.parseLong(mToDate))
                    message = "To date selected can't be smaller than From date selected!";
            }

            // Dialog messages take priority; the field checks below only run when no date or type
            // problem was found, and each marks just one field.
            if(message != null && message.length() > 1)
                NorritiaUtils.getInstance().alertDialogForMessage(this, message);
            else if(reasonEditText.getText().toString().trim().length() < 1)
            {
                reasonEditText.requestFocus();
                reasonEditText.setError("Enter reason for leave!");
            }
            else if(vaccationContactNumEdt.getText().toString().trim().length() < 10)
            {
                vaccationContactNumEdt.requestFocus();
                vaccationContactNumEdt.setError("Enter vacation contact number!");
            }
            else if(vacationAddressEdt.getText().toString().trim().length() < 1)
            {
                vacationAddressEdt.requestFocus();
                vacationAddressEdt.setError("Enter vacation address!");
            }
            else
            {
                String strLeaveType, strFromDate, strToDate = "-", strFromLT, strToLT, strReason, strCnt, strAdd;

                // Uses the spinner position to index the parallel code list, so this sends the
                // code, not the displayed name.
                strLeaveType = leaveTypeArrList.get(leaveTypeSpinner.getSelectedItemPosition());

                strFromDate = NorritiaUtils.getInstance().
                        changeDateFormat(fromDateTv.getText().toString().trim(), "MMM dd, yyyy",
                                "yyyy-MM-dd");

                // Validation has already required a To date, and a picked date is longer than one
                // character, so the "-" default is replaced here.
                if(toDateTv.getText().toString().trim().length() > 1)
                    strToDate = NorritiaUtils.getInstance().
                            changeDateFormat(toDateTv.getText().toString().trim(), "MMM dd, yyyy",
                                    "yyyy-MM-dd");

                // "Select", or any other text, falls through to Full Day, so the server always
                // receives either Full Day or Half Day.
                if(leaveDayTypeFromSpinner.getSelectedItem().toString().equals("Full Day"))
                {
                    strFromLT = "Full Day";
                }
                else if(leaveDayTypeFromSpinner.getSelectedItem().toString().equals("Half Day"))
                {
                    strFromLT = "Half Day";
                }
                else
                {
                    strFromLT = "Full Day";
                }

                if(leaveDayTypeToSpinner.getSelectedItem().toString().equals("Full Day"))
                {
                    strToLT = "Full Day";
                }
                else if(leaveDayTypeToSpinner.getSelectedItem().toString().equals("Half Day"))
                {
                    strToLT = "Half Day";
                }
                else
                {
                    strToLT = "Full Day";
                }

                strReason = reasonEditText.getText().toString().trim();
                strCnt = vaccationContactNumEdt.getText().toString().trim();
                strAdd = vacationAddressEdt.getText().toString().trim();

                // The reply arrives in handleResponse or handleError with the message
                // "submitNewLeaveRequest".
                dbManager = new NorritiaDBManager(this);

                dbManager.submitNewLeaveRequest(strEmployeeIdSelected, strLeaveType, strFromDate,
                        strToDate, strFromLT, strToLT, strReason, strCnt, strAdd);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The same method serves both date fields; isToDate decides which view the chosen date goes
     * into.
     */
    private void showDatePicker(boolean isToDate)
    {
        try
        {
            // Starts at today and gives the dialog its initial date; the listener then sets the
            // picked date on this same calendar.
            final Calendar myCalendar = new GregorianCalendar();

            DatePickerDialog.OnDateSetListener datePickerDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Goes through milliseconds into "MMM dd, yyyy", the format that
                    // validateInputs and changeDateFormat later parse back.
                    String strSelectedDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(
                            myCalendar.getTimeInMillis()), "MMM dd, yyyy");

                    if(!isToDate)
                        fromDateTv.setText(strSelectedDate);
                    else
                        toDateTv.setText(strSelectedDate);
                }
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(ApplyLeaveActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog, datePickerDateSetListener,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));


            int year = myCalendar.get(Calendar.YEAR);

            // Selectable range: start of last year to end of next year
            String minDate = "01-01-" + (year - 1), maxDate = "31-12-" + (year+1);
            // For a current year N, this allows 01-01-(N-1) through 31-12-(N+1) on both pickers;
            // the To picker gets no lower bound from the From date.
            long lMinDate = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(minDate, "dd-MM-yyyy")),
                    lMaxDate = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(maxDate, "dd-MM-yyyy"));

            datePickerDialog.getDatePicker().setMinDate(lMinDate);
            datePickerDialog.getDatePicker().setMaxDate(lMaxDate);
            datePickerDialog.show();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(Object data, String message) {

        // Sends each reply to its handler based on the name of the request; data is cast to the
        // type that request returns.
        if(message.equals("getLeaveTypes"))
        {
            populateLeaveTypeOnSpinner((String[][]) data);
        }
        else if(message.equals("submitNewLeaveRequest"))
        {
            String result = (String) data;
            // Any result other than "SUCCESS" keeps the screen open, so the user can retry with
            // the same inputs.
            if(result.equals("SUCCESS"))
                closeActivity("Leave request submitted successfully");
            else
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Some error occurred while submitting leave request!\nPlease try again.");
        }
    }

    /**
     * Expects rows of at least two columns: a code in column 0 and a display name in column 1.
     * Rows whose code is "CASUAL" are always left out, and "PAID" is also left out when the
     * privilege balance text is "0". With rows CASUAL, PAID and SICK and a balance of "0", the
     * codes become "-1" and "SICK". Null or empty data closes the screen.
     */
    private void populateLeaveTypeOnSpinner(String[][] _data)
    {
        if(_data != null && _data.length > 0)
        {
            // Fresh lists, so a second load replaces the entries instead of adding to them.
            leaveNameArrList = new ArrayList<>();
            leaveTypeArrList = new ArrayList<>();

            leaveNameArrList.add("Select leave type");
            leaveTypeArrList.add("-1");

            if(available_privilege_leave.equals("0"))
            {
                for(int i = 0; i < _data.length; i++)
                {
                    if(!_data[i][0].equals("CASUAL") && !_data[i][0].equals("PAID"))
                    {
                        leaveTypeArrList.add(_data[i][0]);
                        leaveNameArrList.add(_data[i][1]);
                    }
                }
            }
            else
            {
                for(int i = 0; i < _data.length; i++)
                {
                    if(!_data[i][0].equals("CASUAL"))
                    {
                        leaveTypeArrList.add(_data[i][0]);
                        leaveNameArrList.add(_data[i][1]);
                    }
                }
            }

            ArrayAdapter<String> tagSpinnerAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, leaveNameArrList);
            tagSpinnerAdapter
                    .setDropDownViewResource(android.R.layout.simple_list_item_1);
            leaveTypeSpinner.setAdapter(tagSpinnerAdapter);
        }
        else
            closeActivity(getString(R.string.some_error));
    }

    @Override
    public void handleError(String data, String message) {

        // One dialog per error: a failed leave-type load closes the screen; otherwise the generic
        // codes, then the submit codes, are reported.
        if(message.equals("getLeaveTypes"))
        {
            // Without leave types the form cannot be used, so either error closes the screen; only
            // the dialog text differs.
            closeActivity(data.equals("no_internet") ? getString(R.string.no_internet_employee_checklist) : getString(R.string.some_error));
        }
        else if(data.equals("some_error"))
            NorritiaUtils.getInstance().alertDialogForMessage(this, "Some error occurred while submitting leave request!\nPlease try again.");
        else if(data.equals("no_internet"))
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.no_internet_employee_checklist));
        else if(message.equals("submitNewLeaveRequest"))
        {
            // Other data values for a submit show no dialog.
            if(data.equals("MISSING_INPUT"))
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Some error occurred while submitting leave request!\nPlease try again.");
            else if(data.equals("OVERLAPPING_LEAVE"))
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Leave already exist in the selected date range.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home acts like the back button; the call to super still runs afterwards
                // because the switch falls through to it.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
