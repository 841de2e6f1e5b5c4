/*
 * Shows a screen for assigning substitutes to absent employees who have a vehicle, for one site
 * and date, and then saves that day's attendance. onCreate reads the site and date extras and asks
 * the database manager for the employee rows. handleResponse receives the rows and splits them
 * into absent employees with a vehicle and present employees without one, and both lists go to the
 * list adapter. Saving runs from onClick. SCHOOL sites first fetch the server time on a worker
 * thread; then proceedAttendanceSubmission, saveAttendanceLocally and updateAttendance2 run. When
 * the update is reported back through handleResponse, the rotation screen opens and this one
 * finishes.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.DataObjects.SubstituteData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.SubstituteAssignmentAdapter;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database results and errors come back through handleResponse and handleError. Each carries the
 * operation name as a tag, and the screen chooses what to do by that tag.
 */
public class NorritiaSupervisorSubstituteAssignment extends AppCompatActivity implements View.OnClickListener,NorritiaSynchListener
{
    /**
     * Chooses the save path. "SCHOOL" checks server time first, "CORP" saves directly, and any
     * other value makes the save button do nothing.
     */
    private String siteType="";
    private NorritiaDBManager db=null;
    private String mStringSchoolId,mStringSchoolName;
    /**
     * Row layout used here: 0 employee seq, 1 name, 2 type, 3 vehicle seq, 4 vehicle registration
     * number (null when none), 5 date of joining, 6 attendance, 7 reason, 8 substitute, 9
     * resignation type, 10 resignation remark, 11 leave type, 13 org employee id.
     */
    private String employeeList[][]=null;
    /**
     * Holds the absent employees that have a vehicle registration number, built by
     * set_employeeAttendanceData and passed to the adapter. Saving reads the substitute names from
     * these entries. Because the field is static, all instances of this screen share one list.
     */
    public static ArrayList<EmployeeData> presentList=null;
    private ArrayList<EmployeeData> emplDataListForSaveAttendance=null;
    private String attendance_date="";
    /**
     * Filled by proceedAttendanceSubmission and read by saveAttendanceLocally, so it must be built
     * before the save runs.
     */
    ArrayList<String> substitutes;
    /**
     * Written by the worker thread in getServer_ts and read by the dismiss listener after the
     * progress dialog closes.
     */
    private JSONObject jsonResponse = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_substitute_assignment);
        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logoToolbar=(ImageView)findViewById(R.id.toolbar_without_name_logo);
        logoToolbar.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);
        db=new NorritiaDBManager(this);
        mStringSchoolId=getIntent().getExtras().getString("school_id");
        mStringSchoolName=getIntent().getExtras().getString("school_name");
        siteType=getIntent().getExtras().getString("site_type");
        attendance_date=getIntent().getExtras().getString("attendance_date");
        set_fontStyle();
        // handleResponse receives the rows under the tag getEmployeesForAttendance, stores them in
        // employeeList and builds the list. employeeList stays null until that happens.
        db.getEmployeesForAttendance(mStringSchoolId,attendance_date);

    }


    /**
     * Builds the two adapter lists. Each employee row is matched by employee seq against a copied
     * row of its attendance fields. An absent row ("A") with a registration number becomes an
     * EmployeeData in presentList. A non-absent row with no registration number becomes a
     * SubstituteData candidate. For example, attendance "A" with a number goes to presentList and
     * "P" with none goes to the candidates. "A" with none, or "P" with a number, goes to neither
     * list.
     */
    private void set_employeeAttendanceData()
    {
        // The copy repacks the columns: 0 is the seq, 2 and 6 the attendance, 3 the substitute, 4
        // the reason, 5 the school name, and 7 to 9 the resignation type, remark and leave type.
        // Column 1 is left empty.
        String temp_attendance[][] = new String[employeeList.length][11];
        for(int i=0;i<employeeList.length;i++)
        {
            temp_attendance[i][0]= employeeList[i][0]; // employee seq
            temp_attendance[i][1]="";
            temp_attendance[i][2]= employeeList[i][6]; // attendance
            temp_attendance[i][3]=employeeList[i][8];
            temp_attendance[i][4]=employeeList[i][7];
            temp_attendance[i][5]=mStringSchoolName; //school name
            temp_attendance[i][6]=employeeList[i][6]; //CUR ATTENDANCE
            temp_attendance[i][7]=employeeList[i][9]; //resignation type
            temp_attendance[i][8]=employeeList[i][10]; //RESIGNATION REMARK
            temp_attendance[i][9]=employeeList[i][11]; //leave type
        }
        ArrayList<SubstituteData> substituteList = new ArrayList<>();
        presentList = new ArrayList<>();
        for(int i=0;i<employeeList.length;i++)
        {
            String vehicle_no=employeeList[i][4];
            for (int j = 0; j < temp_attendance.length; j++)
            {
                // The first branch stops the inner loop after adding one entry. The candidate
                // branch does not stop, so every copied row with the same seq adds a candidate.
                if(temp_attendance[j][0].equals(employeeList[i][0]))
                {
                    if(temp_attendance[j][2].equals("A") && vehicle_no!=null )
                    {
                        EmployeeData empData = new EmployeeData();
                        empData.setEmployeeSeq(employeeList[i][0]);
                        empData.setEmployeeName(employeeList[i][1]);
                        empData.setEmployeeType(employeeList[i][2]);
                        empData.setSchoolSeq(employeeList[i][3]);
                        empData.setVehicleSeq(employeeList[i][4]);
                        empData.setEmployeeDoj(employeeList[i][5]);
                        empData.setVehicleNumber(vehicle_no);
                        empData.setEmpIDOrg(employeeList[i][13]);
                        empData.setAttendance(temp_attendance[j][2]);
                        empData.setSubstituteName(temp_attendance[j][3]);
                        empData.setReason(temp_attendance[j][4]);
                        empData.setResignationType(temp_attendance[j][7]);
                        empData.setResignationRemark(temp_attendance[j][8]);
                        empData.setLeaveType(temp_attendance[j][9]);
                        presentList.add(empData);
                        break;
                    }
                    else if(!temp_attendance[j][2].equals("A") && vehicle_no==null)
                    {
                        SubstituteData substituteData = new SubstituteData(employeeList[i][1],employeeList[i][0],employeeList[i][2],employeeList[i][13]);
                        substituteList.add(substituteData);
                    }
                }
            }

        }
        // The adapter receives both lists: rows that need a substitute, and the employees who can
        // be picked as substitutes.
        SubstituteAssignmentAdapter substituteAssignmentAdapter=new SubstituteAssignmentAdapter(this,presentList,substituteList);
        ListView listView=(ListView)findViewById(R.id.listView);
        listView.setAdapter(substituteAssignmentAdapter);
    }
    /**
     * Besides setting fonts, wires the save button and fills in the heading date and day-type
     * label. It needs attendance_date and mStringSchoolId, so onCreate calls it after reading the
     * extras.
     */
    private void set_fontStyle()
    {
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        TextView attendanceDayTV=(TextView)findViewById(R.id.attendance_for_day_textView);
        TextView attendanceWorkingTV=(TextView)findViewById(R.id.attendance_working_day_textView);
        TextView schoolTV=(TextView)findViewById(R.id.textView_schoolName);
        TextView headingTV=(TextView)findViewById(R.id.textView_heading);
        TextView loginWebsite=(TextView)findViewById(R.id.loginWebsiteTextView);
        Button buttonSave=(Button)findViewById(R.id.button_save);
        buttonSave.setOnClickListener(this);
        attendanceDayTV.setTypeface(type);
        attendanceWorkingTV.setTypeface(type);
        schoolTV.setTypeface(type);
        headingTV.setTypeface(type);
        buttonSave.setTypeface(type);
        loginWebsite.setTypeface(type);

        // The date is reformatted through milliseconds: the "yyyy-MM-dd" input is turned into a
        // timestamp and then printed as "MMMM dd,yyyy EEEE" for the heading.
        String date_millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(attendance_date, "yyyy-MM-dd");
        String date = NorritiaUtils.getInstance().getDateFromTimeStamp(date_millisecs, "MMMM dd,yyyy EEEE");
        attendanceDayTV.setText(getResources().getString(R.string.add_new_emp_heading_one,date));
        date = NorritiaUtils.getInstance().getDateFromTimeStamp(date_millisecs, "yyyy-MM-dd");
        String day=NorritiaUtils.getInstance().getDateFromTimeStamp(date_millisecs,"EE");
        // Precedence: a Sat or Sun label wins over a holiday. Only on other days does a
        // checkHoliday count above zero give the holiday label; otherwise the day is a working
        // day.
        String working_or_thing=(day.equals("Sat")||day.equals("Sun"))?getResources().getString(R.string.what_day_weekly_off):(db.checkHoliday(mStringSchoolId,date)>0)?getResources().getString(R.string.what_day_holiday):getResources().getString(R.string.what_day_working_day);
        attendanceWorkingTV.setText(working_or_thing);
        schoolTV.setText(mStringSchoolName);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Only the save button is handled. siteType decides whether the server-time check runs
        // first.
        if (v.getId()==R.id.button_save) {

            if (siteType.equals("SCHOOL"))
                getServer_ts();
            else if (siteType.equals("CORP"))
                proceedAttendanceSubmission();
        }
    }
    /**
     * Without a network connection, only a message is shown and nothing is saved.
     */
    private void getServer_ts()
    {
        if(NorritiaServerConnector.isNetworkConnected(this))
        {
            final ProgressDialog pd= ProgressDialog.show(NorritiaSupervisorSubstituteAssignment.this, null, "Please wait!", true);
            // The listener is registered before the thread starts. The dismiss in the thread's
            // finally block is what triggers the response check, which then runs in the listener.
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    try
                    {
                        // jsonResponse is a field. postData returns null on any failure, so a
                        // failed request leaves it null.
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS"))
                        {
                            String data = jsonResponse.getJSONObject("data").getString("time");
                            String date_millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(data, "yyyy-MM-dd HH:mm:ss");
                            // Extracts the hour in 24-hour form. "12:59:59" gives "12" and the
                            // save proceeds; "13:00:00" gives "13" and the save is refused.
                            String time = NorritiaUtils.getInstance().getDateFromTimeStamp(date_millisecs, "H");
                            try
                            {
                                // submissions are only accepted before 1 PM server time
                                if (Integer.parseInt(time)>=13)
                                {
                                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSubstituteAssignment.this, getResources().getString(R.string.attendance_cant_submit));
                                }
                                else
                                {
                                    proceedAttendanceSubmission();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSubstituteAssignment.this, getResources().getString(R.string.sorry_try_later));
                            }

                        }
                        else
                        {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSubstituteAssignment.this, getResources().getString(R.string.sorry_try_later));

                        }
                    }
                    catch (JSONException e)
                    {
                        // A malformed or missing ERROR_CODE, data or time field ends here and
                        // shows the user a try-later message.
                        e.printStackTrace();
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSubstituteAssignment.this, getResources().getString(R.string.sorry_try_later));
                    }
                }
            });

            Thread thread = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postDataMap = new HashMap<>();
                        postDataMap.put("_action_code", "GET_SERVER_TIME");
                        jsonResponse = NorritiaServerConnector.postData(postDataMap,NorritiaSupervisorSubstituteAssignment.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is dismissed only while the activity is still alive.
                        // Otherwise the listener never runs and nothing is submitted.
                        if (pd != null && pd.isShowing() && !isDestroyed() && !isFinishing())
                            pd.dismiss();
                    }
                }
            };
            thread.start();
        }
        else
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
    }
    /**
     * If any absent employee has no substitute, a YES/NO confirmation appears. YES saves anyway;
     * NO just closes the dialog and leaves the screen open for further edits.
     */
    private void proceedAttendanceSubmission()
    {
        // Collects substitute names in list order. Rows with an empty name are skipped, so
        // substitutes holds every chosen name.
        substitutes = new ArrayList<>();
        boolean no_substitute_assigned = false;
        for (int i = 0; i < presentList.size(); i++)
        {
            if ((presentList.get(i).getSubstituteName().equals("")))
            {
                no_substitute_assigned = true;
                continue;
            }
            else
                substitutes.add(presentList.get(i).getSubstituteName());
        }
        if (no_substitute_assigned)
        {
            AlertDialog.Builder Builder = new AlertDialog.Builder(this);
            Builder.setMessage(getResources().getString(R.string.no_substitute_assigned));
            Builder.setCancelable(false);
            Builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int id)
                {
                    dialogInterface.dismiss();
                    saveAttendanceLocally();
                }
            });
            Builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = Builder.create();
            alertDialog.show();
        } else
            saveAttendanceLocally();
    }

    /**
     * Merges the choices into employeeList in place, builds one EmployeeData per row and passes
     * them to updateAttendance2. Completion is reported through handleResponse under the tag
     * updateAttendance2.
     */
    private void saveAttendanceLocally()
    {
        for(int i=0;i<employeeList.length;i++)
        {
            String emp_id=employeeList[i][0];
            for(int j=0;j<presentList.size();j++)
            {
                // Copies the chosen substitute value into column 8 of the absent employee's row.
                if(emp_id.equals(presentList.get(j).getEmployeeSeq()))
                    employeeList[i][8]=presentList.get(j).getSubstituteName();
            }
        }
        // employees assigned as substitutes are marked present
        for (int i = 0; i < employeeList.length; i++)
        {
            for (int j = 0; j < substitutes.size(); j++)
            {
                // The substitute values are compared with column 0, so a row is marked present
                // only when a stored substitute value equals that employee's seq. The row's
                // reason, resignation and leave fields are cleared and its substitute is set to
                // "-".
                if (employeeList[i][0].equals(substitutes.get(j)))
                {
                    employeeList[i][6] = "P";
                    employeeList[i][7] = "";
                    employeeList[i][8] = "-";
                    employeeList[i][9] = "";
                    employeeList[i][10] = "";
                    employeeList[i][11] = "";
                }

            }

        }

        emplDataListForSaveAttendance=new ArrayList<>();
        for(int i=0;i<employeeList.length;i++)
        {
            // Column 3 goes to the vehicle seq, and the school seq comes from the current site id
            // rather than the row.
            EmployeeData emp=new EmployeeData();
            emp.setEmployeeSeq(employeeList[i][0]);
            emp.setEmployeeName(employeeList[i][1]);
            emp.setSchoolSeq(mStringSchoolId);
            emp.setEmployeeType(employeeList[i][2]);
            emp.setVehicleSeq(employeeList[i][3]);
            emp.setEmployeeDoj(employeeList[i][5]);
            emp.setAttendance(employeeList[i][6]);
            emp.setSubstituteName(employeeList[i][8]);
            emp.setReason(employeeList[i][7]);
            emp.setResignationType(employeeList[i][9]);
            emp.setResignationRemark(employeeList[i][10]);
            emp.setLeaveType(employeeList[i][11]);
            emplDataListForSaveAttendance.add(emp);
        }

        String date = attendance_date;
        String date_millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(date, "yyyy-MM-dd");
        String day = NorritiaUtils.getInstance().getDateFromTimeStamp(date_millisecs, "EE");
        // Uses the same weekly-off, holiday and working-day rule as the heading, and the label is
        // stored with the attendance.
        String working_or_thing = (day.equals("Sat") || day.equals("Sun")) ?
                getResources().getString(R.string.what_day_weekly_off) : (db.checkHoliday(mStringSchoolId, date) > 0) ? getResources().getString(R.string.what_day_holiday) : getResources().getString(R.string.what_day_working_day);

        db.updateAttendance2(emplDataListForSaveAttendance, attendance_date, mStringSchoolId, working_or_thing);

    }
    /**
     * Reads the device clock rather than the server time. If the hour fails to parse, the result
     * stays true. For example, hour "9" gives true and "13" gives false.
     */
    private boolean checkTimeBefore1PM()
    {
        long data = System.currentTimeMillis();
        String time = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(data), "H");
        boolean goodTime = true;
        try {
            if (Integer.parseInt(time) >= 13)
                goodTime = false;
        } catch (Exception e) {

        }
        return goodTime;
    }
    private void saveResignedEmpToSharedPref()
    {
        // Sets the flag on NorritiaSupervisorWorkingDayAttendance before opening the rotation
        // screen. finish() then removes this screen from the back stack.
        NorritiaSupervisorWorkingDayAttendance.IS_EMP_ADDED=true;
        // Passes the same four extras on, so the rotation screen works on the same site and date.
        Intent in = new Intent(this,NorritiaSupervisorEmployeeRotation.class);
        in.putExtra("school_id", mStringSchoolId);
        in.putExtra("school_name", mStringSchoolName);
        in.putExtra("site_type", siteType);
        in.putExtra("attendance_date", attendance_date);
        startActivity(in);
        finish();
    }

    @Override
    public void handleResponse(Object o, String s)
    {
        // The tags are checked with separate ifs; the first loads the rows and builds the list,
        // and the second follows a completed save.
        if (s.equals("getEmployeesForAttendance"))
        {
            // The cast requires the result for this tag to be a String[][] in the row layout
            // described on employeeList.
            employeeList = (String[][]) o;
            set_employeeAttendanceData();
        }
        if (s.equals("updateAttendance2"))
        {
            saveResignedEmpToSharedPref();
        }
    }


    @Override
    public void handleError(String type, String s1)
    {
        // The error type is checked first, so "some_error" shows the general message whatever the
        // tag. Tags other than the two listed show nothing.
        if(type.equals("some_error"))
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        else if(s1.equals("getEmployeesForAttendance"))
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.sorry_try_later));
        else if(s1.equals("updateAttendance2"))
            NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.sorry_try_later));
    }

}
