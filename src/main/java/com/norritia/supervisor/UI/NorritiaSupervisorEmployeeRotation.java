/*
 * Lets a supervisor pair up vehicles of the same staff type for one site and attendance date, swap
 * their employees, and then save the swaps locally or submit the day's attendance. Loading is a
 * chain of database calls whose results come back through handleResponse. The day's employees
 * become the static presentList, saved rotations go into the static employeeRotation, and the
 * site's vehicles then drive the building of rows: one read-only row per rotation plus one
 * editable row at the end. Each editable row fills its vehicle dropdowns from presentList minus
 * assignedVehicles, so adding or removing a rotation must keep employeeRotation, assignedVehicles
 * and the rows in step. Save and submit first write only rotations whose from-vehicle is not yet
 * in existingRotaionFromVehList. For "SCHOOL" sites both are gated on a server time before 13:00,
 * and submit continues through server upload and resigned-employee deactivation before closing the
 * screen.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.DataObjects.RotationData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaSpinnerDropdown;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save and submit buttons, and as the sync listener whose
 * handleResponse and handleError receive the results of the database and server operations started
 * here.
 */
public class NorritiaSupervisorEmployeeRotation extends AppCompatActivity implements View.OnClickListener, NorritiaSynchListener {

    private String mStringSchoolName;
    private NorritiaDBManager db = null;
    private String siteType = "";
    /**
     * Only assignedVehicles is created here; the two dropdown lists are rebuilt by
     * get_vehicleListForDropdown and the from-spinner listener. assignedVehicles holds
     * registration numbers already used in a rotation, one entry per use, so they are left out of
     * new dropdowns.
     */
    private ArrayList<String> fromVehicleList, toVehicleList, assignedVehicles = new ArrayList<String>();
    /**
     * Each map goes from a dropdown label (a vehicle registration) to the person on that vehicle:
     * the employee sequence when present, or the substitute name when absent with a substitute.
     * The placeholder label maps to an empty value.
     */
    private HashMap<String, String> fromVehicleDropdownValue, toVehicleDropDownValue;
    /**
     * Static, so it is shared by every instance of this screen and replaced on each
     * arrange_rotationData call; all lookup helpers search it in list order and return the first
     * match.
     */
    private static ArrayList<EmployeeData> presentList;
    private ProgressDialog progressDialog = null;
    /**
     * Raw rows from the database callbacks. employeeList is also what submit sends to the server,
     * and allVehicleList must be loaded before any dropdown is built.
     */
    private String[][] employeeList = null, allVehicleList = null, existingRotationData = null;
    /**
     * Names picked in the current editable row; the rotate handler reads them and resets them to
     * null after each added rotation.
     */
    private String stringEmpNameFrom, empNameTo;
    /**
     * From-vehicle registrations already stored in the local database for this date. Save and
     * submit skip any rotation whose from-vehicle is listed here, and removing a rotation drops
     * its entry so it can be stored again.
     */
    private ArrayList<String> existingRotaionFromVehList = new ArrayList<String>();
    private String attendance_date = "", mStringSchoolId;
    /**
     * Written by the server-time worker thread and read by the progress dialog's dismiss listener.
     */
    private JSONObject jsonResponse = null;

    /**
     * Static list of every rotation shown, both loaded and newly added; rows find their entry by
     * matching both vehicle registrations.
     */
    private static ArrayList<RotationData> employeeRotation;

    /**
     * Sets up the toolbar and header, then starts the load chain. The rows are built only after
     * the chained callbacks complete, so the screen starts with no rotation rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_employee_rotation);

        new NorritiaCrashReporter(this).registerCrashHandler();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);

        ((ImageView) findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);

        //Show back arrow on action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Show welcome message
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        //Get object of DB
        db = new NorritiaDBManager(NorritiaSupervisorEmployeeRotation.this);

        //get the site id
        mStringSchoolId = getIntent().getExtras().getString("school_id");
        // The intent must carry school_id, school_name, site_type and attendance_date, the last as
        // yyyy-MM-dd, since later date parsing uses that pattern.
        mStringSchoolName = getIntent().getExtras().getString("school_name");
        siteType = getIntent().getExtras().getString("site_type");
        attendance_date = getIntent().getExtras().getString("attendance_date");

        // Needs db, mStringSchoolId and attendance_date already set, since it formats the date and
        // runs the holiday check.
        set_fontStyle();

        // First of three chained loads: its result leads to arrange_rotationData, which requests
        // saved rotations; that result requests the site's vehicles, and that result builds the
        // rows.
        db.getEmployeesForAttendance(mStringSchoolId, attendance_date);

        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    /**
     * Turns employeeList rows into EmployeeData objects in presentList and resets
     * employeeRotation, then requests the saved rotations for the date. Each row needs at least 14
     * columns: 0 sequence, 1 name, 2 type, 3 vehicle sequence, 4 vehicle number, 5 to
     * setEmployeeDoj, 6 attendance, 7 reason, 8 substitute name, 9 to 11 resignation type, remark
     * and leave type, and 13 to setEmpIDOrg.
     */
    private void arrange_rotationData ()
    {
        // Intermediate table with the attendance fields moved to fixed slots: 2 attendance, 3
        // substitute, 4 reason, and 7 to 9 resignation type, remark and leave type. Slots 1, 5 and
        // 6 are filled but not read below.
        String[][] attendanceRecord = new String[employeeList.length][10];

        //Copy the attendance fields of each employee
        for (int count = 0; count < employeeList.length; count++) {
            attendanceRecord[count][0] = employeeList[count][0];//emp id
            attendanceRecord[count][1] = "";
            attendanceRecord[count][2] = employeeList[count][6];
            attendanceRecord[count][3] = employeeList[count][8];

            attendanceRecord[count][4] = employeeList[count][7];
            attendanceRecord[count][5] = mStringSchoolName;
            attendanceRecord[count][6] = employeeList[count][6];
            attendanceRecord[count][7] = employeeList[count][9];
            attendanceRecord[count][8] = employeeList[count][10];
            attendanceRecord[count][9] = employeeList[count][11];
        }

        // Both lists start empty here, before showPreviousRotationData adds saved rotations, so
        // the load chain must run in this order. An empty employeeList leaves presentList empty,
        // and every dropdown then holds only the placeholder.
        presentList = new ArrayList<>();
        employeeRotation = new ArrayList<>();

        for (int count = 0; count < employeeList.length; count++){
            for (int dayCount = 0; dayCount < attendanceRecord.length; dayCount++) {
                // Both tables have one row per employee in the same order, so the match is
                // normally at the same index. With a duplicate sequence, every copy takes the
                // attendance of the first row with that sequence.
                if (attendanceRecord[dayCount][0].equals(employeeList[count][0])) {
                    EmployeeData employeeData = new EmployeeData();
                    employeeData.setEmployeeSeq(employeeList[count][0]);employeeData.setEmployeeName(employeeList[count][1]);
                    employeeData.setEmployeeType(employeeList[count][2]);
                    employeeData.setSchoolSeq(mStringSchoolId);
                    employeeData.setVehicleSeq(employeeList[count][3]);
                    employeeData.setEmployeeDoj(employeeList[count][5]);
                    employeeData.setVehicleNumber(employeeList[count][4]);
                    employeeData.setEmpIDOrg(employeeList[count][13]);


                    employeeData.setAttendance(attendanceRecord[dayCount][2]);
                    employeeData.setSubstituteName(attendanceRecord[dayCount][3]);
                    employeeData.setReason(attendanceRecord[dayCount][4]);
                    //set after resignation
                    employeeData.setResignationType(attendanceRecord[dayCount][7]);
                    employeeData.setResignationRemark(attendanceRecord[dayCount][8]);
                    //set leave type
                    employeeData.setLeaveType(attendanceRecord[dayCount][9]);


                    presentList.add(employeeData);
                    // Stops at the first match so each employee is added once.
                    break;
                }
            }
        }
        //get the rotation list

        db.getRotationData(attendance_date, mStringSchoolId);
    }

    /**
     * Adds each saved rotation to employeeRotation and marks its vehicles as used, then requests
     * the site's vehicles, whose callback builds the rows. Null or empty data adds nothing but
     * still continues the chain.
     */
    private void showPreviousRotationData()
    {
        if (null != existingRotationData && existingRotationData.length > 0)
        {
            //Load the saved rotations
            for(int i = 0; i < existingRotationData.length; i++) {
                // Columns map to the constructor in the same argument order the rotate button
                // uses. 2 and 4 are the from-employee value and name, 0 and 6 the from-vehicle
                // sequence and registration, and 3 and 5 the to-employee value and name. 1 and 7
                // are the to-vehicle sequence and registration, 8 is the type, and 9 and 10 are
                // the two bracketed ids.
                RotationData rotation = new RotationData(existingRotationData[i][2], existingRotationData[i][4], existingRotationData[i][0], existingRotationData[i][6], existingRotationData[i][3], existingRotationData[i][5], existingRotationData[i][1], existingRotationData[i][7], existingRotationData[i][8], existingRotationData[i][9], existingRotationData[i][10]);
                employeeRotation.add(rotation);
                // Both registrations go into assignedVehicles so neither appears in a new row's
                // dropdowns.
                assignedVehicles.add(existingRotationData[i][6]);
                assignedVehicles.add(existingRotationData[i][7]);
                // Marks this from-vehicle as already stored, so save and submit do not insert the
                // rotation again.
                existingRotaionFromVehList.add(existingRotationData[i][6]);
            }
        }

        db.getAllVehicleForSchool(mStringSchoolId);
    }

    /**
     * Rebuilds the container from employeeRotation: one read-only row per rotation with a working
     * remove button, then one editable row at the bottom. With no rotations it also asks whether
     * any rotation is needed.
     */
    private void arrange_rotationUI()
    {
        LinearLayout linearLayout_attachForm = (LinearLayout)findViewById(R.id.linearLayout_attachForm);

        try
        {
            // Clears rows from an earlier build so rotations are not shown twice.
            linearLayout_attachForm.removeAllViews();
        }
        catch (Exception e){}

        // The editable row is appended after the loop in both branches, so it always stays the
        // last child; the remove handlers rely on that.
        if(employeeRotation.size() > 0)
        {
            for (RotationData rotation : employeeRotation) {
                LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = vi.inflate(R.layout.content_norritia_employee_rotation_row, null);
                set_fontStyleForDynamicView(v);

                Button button_rotate = (Button) v.findViewById(R.id.button_rotate);
                // Saved rows only display the pair, so the rotate button, dropdowns and type radio
                // buttons are hidden and the stored type is shown as text.
                button_rotate.setVisibility(View.GONE);
                Button button_remove = (Button) v.findViewById(R.id.button_remove);

                //Fill in the values for this entry
                TextView textView_fromEmp = (TextView) v.findViewById(R.id.textView_fromEmp);
                TextView textView_toEmp = (TextView) v.findViewById(R.id.textView_toEmp);

                TextView textView_afterFrom = (TextView) v.findViewById(R.id.textView_afterFrom);
                TextView textView_afterTo = (TextView) v.findViewById(R.id.textView_afterTo);
                TextView textView_fromVehView = (TextView) v.findViewById(R.id.textView_fromVehView);
                TextView textView_toVehView = (TextView) v.findViewById(R.id.textView_toVehView);

                LinearLayout linearLayout_vehDropdown = (LinearLayout)v.findViewById(R.id.linearLayout_vehDropdown);
                linearLayout_vehDropdown.setVisibility(View.GONE);
                RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.radioGroup);
                radioGroup.setVisibility(View.GONE);
                TextView textView_empTypeText = (TextView)v.findViewById(R.id.textView_empTypeText);
                textView_empTypeText.setText(rotation.getEmployeeType());

                textView_fromVehView.setText(rotation.getFromVehicleReg());
                textView_toVehView.setText(rotation.getToVehicleReg());

                textView_fromEmp.setText(rotation.getFromEmployeeName() + "\n(" + rotation.getFromEmpIdOrg() + ")");
                textView_toEmp.setText(rotation.getToEmployeeName() + "\n(" + rotation.getToEmpIdOrg() + ")");

                // The after columns swap the names: the from-vehicle is shown with the to-employee
                // and the other way round. Each label reads the name, then the bracketed id.
                textView_afterFrom.setText(rotation.getToEmployeeName() + "\n(" + rotation.getToEmpIdOrg() + ")");
                textView_afterTo.setText(rotation.getFromEmployeeName() + "\n(" + rotation.getFromEmpIdOrg() + ")");

                //Assign functionality to remove button
                button_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Removal is allowed only with a network connection; without one, the row
                        // and lists are left unchanged.
                        if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorEmployeeRotation.this)) {

                            String stringFromVeh = textView_fromVehView.getText().toString(), stringToVeh = textView_toVehView.getText().toString();
                            //Remove rotation data from DB
                            for (int i = 0; i < employeeRotation.size(); i++) {
                                // A rotation is identified by its from and to registrations, read
                                // back from this row's text views; only the first match is
                                // removed, from the database and from the list.
                                if (employeeRotation.get(i).getFromVehicleReg().equals(stringFromVeh) && employeeRotation.get(i).getToVehicleReg().equals(stringToVeh)) {
                                    db.removeRotation(employeeRotation.get(i).getFromEmployeeId(), employeeRotation.get(i).getToEmployeeId());
                                    break;
                                }
                            }
                            //Remove assigned vehicle and show in the list
                            assignedVehicles.remove(stringFromVeh);
                            // ArrayList.remove(Object) drops only the first occurrence, so each
                            // registration is freed once. Dropping the from-vehicle from
                            // existingRotaionFromVehList next lets a new rotation from it be
                            // inserted by the next save.
                            assignedVehicles.remove(stringToVeh);

                            //Remove from existing rotation list
                            existingRotaionFromVehList.remove(stringFromVeh);

                            for (int i = 0; i < employeeRotation.size(); i++) {
                                if (employeeRotation.get(i).getFromVehicleReg().equals(stringFromVeh) && employeeRotation.get(i).getToVehicleReg().equals(stringToVeh)) {
                                    employeeRotation.remove(i);
                                    break;
                                }
                            }

                            LinearLayout linearLayout_attachForm = (LinearLayout) findViewById(R.id.linearLayout_attachForm);
                            linearLayout_attachForm.removeView(v);
                            //remove last row which is empty add another empty row
                            try {
                                // After the saved row is removed, the last child (the editable
                                // row) is replaced by a fresh one. Its dropdowns are then rebuilt
                                // from the reduced assignedVehicles and offer the freed vehicles
                                // again. Any exception in this swap is ignored.
                                linearLayout_attachForm.removeViewAt(linearLayout_attachForm.getChildCount() - 1);
                                linearLayout_attachForm.addView(empty_rotationForm());
                            } catch (Exception e) {
                            }
                        } else {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.incident_internet_error));
                        }
                    }
                });

                // Rows are added in employeeRotation order.
                linearLayout_attachForm.addView(v);
            }
        }
        else
            rotationConfirmationPopup();

        //Add the empty row for rotation
        linearLayout_attachForm.addView(empty_rotationForm());

    }

    /**
     * Non-cancelable YES/NO dialog shown when no rotation exists. YES just closes it so rotations
     * can be added; NO closes it and points to the submit button.
     */
    private void rotationConfirmationPopup()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder.setMessage(getResources().getString(R.string.rotation_confirmation));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // Only "SCHOOL" sites get the first hint text; every other site type gets
                        // the second.
                        if (siteType.equals("SCHOOL")) {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.use_submit_button));
                        } else {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.use_submit_button2));
                        }
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Builds the editable row at the bottom of the list: from and to spinners, a Driver or Lady
     * Care radio choice and a rotate button. On rotate the row turns into a read-only row with its
     * own remove button, and a new editable row is appended. The spinner and radio handlers
     * rebuild the shared fromVehicleList, fromVehicleDropdownValue, toVehicleList and
     * toVehicleDropDownValue fields, so only the newest editable row should read them.
     */
    private View empty_rotationForm()
    {
        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.content_norritia_employee_rotation_row, null);
        set_fontStyleForDynamicView(v);

        Spinner spinner_from = (Spinner) v.findViewById(R.id.spinner_from);
        Spinner spinner_to = (Spinner) v.findViewById(R.id.spinner_to);
        Button button_rotate = (Button) v.findViewById(R.id.button_rotate);
        Button button_remove = (Button) v.findViewById(R.id.button_remove);
        LinearLayout linearLayout_rotateText = (LinearLayout)v.findViewById(R.id.linearLayout_rotateText);
        // Until rotate is pressed, the after-rotation text, the remove button, the vehicle view
        // and the type text stay hidden.
        linearLayout_rotateText.setVisibility(View.GONE);
        button_remove.setVisibility(View.GONE);

        final TextView textView_fromEmp = (TextView) v.findViewById(R.id.textView_fromEmp);
        final TextView textView_toEmp = (TextView) v.findViewById(R.id.textView_toEmp);
        textView_fromEmp.setText("");
        textView_toEmp.setText("");

        final TextView textView23 = (TextView) v.findViewById(R.id.textView23);
        // INVISIBLE keeps the space of this text, so the layout does not shift when
        // check_vehicleSelected shows it.
        textView23.setVisibility(View.INVISIBLE);
        final TextView textView_afterFrom = (TextView) v.findViewById(R.id.textView_afterFrom);
        final TextView textView_afterTo = (TextView) v.findViewById(R.id.textView_afterTo);
        LinearLayout linearLayout_viewVeh = (LinearLayout)v.findViewById(R.id.linearLayout_viewVeh);
        linearLayout_viewVeh.setVisibility(View.GONE);
        final TextView textView_fromVehView = (TextView)v.findViewById(R.id.textView_fromVehView);
        final TextView textView_toVehView = (TextView)v.findViewById(R.id.textView_toVehView);
        final LinearLayout linearLayout_vehDropdown = (LinearLayout)v.findViewById(R.id.linearLayout_vehDropdown);
        final RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.radioGroup);
        final TextView textView_empTypeText = (TextView)v.findViewById(R.id.textView_empTypeText);
        textView_empTypeText.setVisibility(View.GONE);

        final RadioButton radioButton_driver = (RadioButton) v.findViewById(R.id.radioButton_driver);
        final RadioButton radioButton_lc = (RadioButton) v.findViewById(R.id.radioButton_lc);
        // Driver is the default, so the first dropdown lists drivers' vehicles; the radio handlers
        // below switch the list.
        radioButton_driver.setChecked(true);


        // Must run before the adapter is made, since the adapter takes the fromVehicleList this
        // call builds.
        get_vehicleListForDropdown("Driver");

        //Set from vehicles
        final NorritiaSpinnerDropdown vehicleAdapter = new NorritiaSpinnerDropdown(this, R.layout.dropdown_element, fromVehicleList);
        spinner_from.setAdapter(vehicleAdapter);// Set the custom adapter to the spinner

        // On each from-selection, the to list is rebuilt from the current from list minus the
        // chosen vehicle and the placeholder. Example: with from entries [placeholder, A, B, C]
        // and B chosen, the to list is [placeholder, A, C], each mapped to the same person as in
        // the from map. Choosing the placeholder keeps A, B and C. Errors inside are ignored.
        spinner_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //Set the to list depending on selected from vehicle
                    toVehicleList = new ArrayList<>();
                    toVehicleDropDownValue = new HashMap<>();
                    toVehicleList.add(getResources().getString(R.string.select_vehicle));
                    toVehicleDropDownValue.put(getResources().getString(R.string.select_vehicle), "");
                    for (int i = 0; i < fromVehicleList.size(); i++) {
                        //If not from vehicle itself and not the default
                        if (!fromVehicleList.get(i).equals(fromVehicleList.get(position)) && !fromVehicleList.get(i).equals(getResources().getString(R.string.select_vehicle))) {
                            toVehicleList.add(fromVehicleList.get(i));
                            toVehicleDropDownValue.put(fromVehicleList.get(i), fromVehicleDropdownValue.get(fromVehicleList.get(i)));
                        }
                    }

                    NorritiaSpinnerDropdown vehicleAdapter2 = new NorritiaSpinnerDropdown(NorritiaSupervisorEmployeeRotation.this, R.layout.dropdown_element, toVehicleList);
                    spinner_to.setAdapter(vehicleAdapter2);

                    // The new to adapter drops the earlier to choice, so its label is cleared too.
                    textView_toEmp.setText("");

                    //Get employee name
                    stringEmpNameFrom = getEmployeeName(fromVehicleDropdownValue.get(fromVehicleList.get(position)));
                    // getEmployeeName looks up by employee sequence, so for a vehicle mapped to a
                    // substitute name it usually finds nothing and the label is cleared.
                    String stringIdOrg = getEmployeeIdOrg(fromVehicleDropdownValue.get(fromVehicleList.get(position)));

                    if (null != stringEmpNameFrom)
                        textView_fromEmp.setText(stringEmpNameFrom + "\n(" + stringIdOrg + ")");
                    else
                        textView_fromEmp.setText("");

                    // Shows the employee labels only once both spinners hold real vehicles.
                    check_vehicleSelected(spinner_from, spinner_to, textView23, textView_fromEmp, textView_toEmp);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The to value is looked up the same way as the from value; a null name clears
                    // the label.
                    empNameTo = getEmployeeName(toVehicleDropDownValue.get(toVehicleList.get(position)));
                    String stringIdOrg = getEmployeeIdOrg(toVehicleDropDownValue.get(toVehicleList.get(position)));

                    if (null != empNameTo)
                        textView_toEmp.setText(empNameTo + "\n(" + stringIdOrg + ")");
                    else
                        textView_toEmp.setText("");

                    check_vehicleSelected(spinner_from, spinner_to, textView23, textView_fromEmp, textView_toEmp);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Adds the chosen pair to employeeRotation, marks both vehicles as used, switches this row
        // to its read-only form and appends a fresh editable row. Both spinners must be past the
        // placeholder; otherwise an error message is shown and nothing changes.
        button_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItem returns an item here because each adapter holds at least the
                // placeholder.
                String fromVeh = spinner_from.getSelectedItem().toString().trim(),
                        toVeh = spinner_to.getSelectedItem().toString().trim();

                if (!fromVeh.equals(getResources().getString(R.string.select_vehicle)) && !toVeh.equals(getResources().getString(R.string.select_vehicle))) {
                    try {
                        //Add the rotation to the list
                        RotationData rotation = new RotationData(fromVehicleDropdownValue.get(fromVeh), stringEmpNameFrom, getVehSeq(fromVeh), fromVeh, toVehicleDropDownValue.get(toVeh), empNameTo, getVehSeq(toVeh), toVeh, getEmployeeTypeFromVeh(fromVeh), getEmployeeIdOrg(fromVehicleDropdownValue.get(fromVeh)), getEmployeeIdOrg(toVehicleDropDownValue.get(toVeh)));
                        // The stored type comes from getEmployeeTypeFromVeh, the first present
                        // employee on the from-vehicle, not from the radio choice.
                        employeeRotation.add(rotation);

                        //Before going next to next row, set to default
                        stringEmpNameFrom = null;
                        // Reset so the next row does not reuse these names.
                        empNameTo = null;

                        //Mark both vehicles as assigned
                        assignedVehicles.add(fromVeh);
                        // Both must be added before the new editable row is built at the end of
                        // this handler; otherwise its dropdowns would still offer both vehicles.
                        assignedVehicles.add(toVeh);

                        linearLayout_rotateText.setVisibility(View.VISIBLE);
                        button_rotate.setVisibility(View.GONE);
                        button_remove.setVisibility(View.VISIBLE);

                        // The after columns copy the swapped labels, as in the read-only rows
                        // built from saved data.
                        textView_afterFrom.setText(textView_toEmp.getText().toString());
                        textView_afterTo.setText(textView_fromEmp.getText().toString());


                        linearLayout_viewVeh.setVisibility(View.VISIBLE);
                        textView_fromVehView.setText(fromVeh);
                        textView_toVehView.setText(toVeh);


                        linearLayout_vehDropdown.setVisibility(View.GONE);
                        radioGroup.setVisibility(View.GONE);
                        textView_empTypeText.setVisibility(View.VISIBLE);
                        int selectedId = radioGroup.getCheckedRadioButtonId();

                        // The shown type follows the radio choice, so a vehicle listed through a
                        // "Lady Child Care" employee is labelled "Lady Care" here.
                        if (selectedId == R.id.radioButton_driver) {
                            textView_empTypeText.setText("Driver");
                        }
                        else if (selectedId == R.id.radioButton_lc) {
                            textView_empTypeText.setText("Lady Care");
                        }

                        ((LinearLayout) findViewById(R.id.linearLayout_attachForm)).addView(empty_rotationForm());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.vehicle_selection_error));
                }
            }
        });

        // Works only after rotate has turned this row read-only, and behaves like the remove
        // button of the rows built from saved data.
        button_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorEmployeeRotation.this)) {

                    // The registrations are read from this row's text views, which rotate filled.
                    String stringFromVeh = textView_fromVehView.getText().toString(), stringToVeh = textView_toVehView.getText().toString();

                    //Remove rotation data from DB
                    for (int i = 0; i < employeeRotation.size(); i++) {
                        if (employeeRotation.get(i).getFromVehicleReg().equals(stringFromVeh) && employeeRotation.get(i).getToVehicleReg().equals(stringToVeh)) {
                            db.removeRotation(employeeRotation.get(i).getFromEmployeeId(), employeeRotation.get(i).getToEmployeeId());
                            break;
                        }
                    }

                    //Remove assigned vehicle and show in the list
                    assignedVehicles.remove(stringFromVeh);
                    assignedVehicles.remove(stringToVeh);

                    //Remove from existing rotation list
                    existingRotaionFromVehList.remove(stringFromVeh);

                    //Remove from employeeRotation
                    for (int i = 0; i < employeeRotation.size(); i++) {
                        if (employeeRotation.get(i).getFromVehicleReg().equals(stringFromVeh) && employeeRotation.get(i).getToVehicleReg().equals(stringToVeh)) {
                            employeeRotation.remove(i);
                            break;
                        }
                    }

                    LinearLayout linearLayout_attachForm = (LinearLayout) findViewById(R.id.linearLayout_attachForm);
                    linearLayout_attachForm.removeView(v);
                    //remove last row which is empty add another empty row
                    try {
                        // Replaces the last child, the current editable row, so its dropdowns
                        // include the freed vehicles; exceptions are ignored.
                        linearLayout_attachForm.removeViewAt(linearLayout_attachForm.getChildCount() - 1);
                        linearLayout_attachForm.addView(empty_rotationForm());
                    } catch (Exception e) {
                    }
                } else {
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.incident_internet_error));
                }
            }
        });

        // Switching type rebuilds the shared from list for that type and gives the from spinner a
        // new adapter; the to list is rebuilt only through the from-selection listener.
        radioButton_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                get_vehicleListForDropdown("Driver");

                NorritiaSpinnerDropdown vehicleAdapter = new NorritiaSpinnerDropdown(NorritiaSupervisorEmployeeRotation.this, R.layout.dropdown_element, fromVehicleList);
                spinner_from.setAdapter(vehicleAdapter);// Set the custom adapter to the spinner
            }
        });

        // "Lady Care" also matches employees typed "Lady Child Care" in
        // get_vehicleListForDropdown.
        radioButton_lc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                get_vehicleListForDropdown("Lady Care");

                NorritiaSpinnerDropdown vehicleAdapter = new NorritiaSpinnerDropdown(NorritiaSupervisorEmployeeRotation.this, R.layout.dropdown_element, fromVehicleList);
                spinner_from.setAdapter(vehicleAdapter);// Set the custom adapter to the spinner
            }
        });


        // The returned view is not yet attached; the caller adds it to the container.
        return v;
    }

    /**
     * Shows the link text and both employee labels only when both spinners hold a real vehicle,
     * and hides them otherwise.
     */
    public void check_vehicleSelected(Spinner spinner_from, Spinner spinner_to, TextView textView23, TextView textView_fromEmp, TextView textView_toEmp)
    {
        String valueFrom = spinner_from.getSelectedItem().toString(), valueTo = spinner_to.getSelectedItem().toString();

        if (!valueFrom.equals(getResources().getString(R.string.select_vehicle)) && !valueTo.equals(getResources().getString(R.string.select_vehicle))) {
            textView23.setVisibility(View.VISIBLE);
            textView_fromEmp.setVisibility(View.VISIBLE);
            textView_toEmp.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the text's space, while GONE removes the labels from the layout.
            textView23.setVisibility(View.INVISIBLE);
            textView_fromEmp.setVisibility(View.GONE);
            textView_toEmp.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds fromVehicleList and fromVehicleDropdownValue for one type, starting with the
     * placeholder. Left out are employees whose vehicle sequence matches no column 0 of
     * allVehicleList, whose vehicle number is already assigned, who are of another type, or who
     * are neither present nor absent with a substitute. Needs presentList and allVehicleList
     * loaded. Example: a present driver on A and an absent driver on B with a substitute give
     * [placeholder, A, B], with A mapped to the sequence and B to the substitute name.
     */
    private void get_vehicleListForDropdown(String empType)
    {
        fromVehicleList = new ArrayList<>();
        fromVehicleDropdownValue = new HashMap<>();
        fromVehicleList.add(getResources().getString(R.string.select_vehicle));
        fromVehicleDropdownValue.put(getResources().getString(R.string.select_vehicle), "");

        //Go through the present list
        for (int i = 0; i < presentList.size(); i++) {
            //Check if the concerned vehicle is in list
            for (int veh = 0; veh < allVehicleList.length; veh++) {
                // continue skips vehicle rows until the employee's vehicle is found; each break
                // below ends only the inner loop, so the scan moves on to the next employee.
                if (!allVehicleList[veh][0].equals(presentList.get(i).getVehicleSeq()))
                    continue;

                //Check if this vehicle is already assigned
                if (assignedVehicles.contains(presentList.get(i).getVehicleNumber()))
                    break;

                //Add vehicles depending on the employee type selection
                if (empType.equals("Lady Care") && (presentList.get(i).getEmployeeType().equals(empType) || presentList.get(i).getEmployeeType().equals("Lady Child Care")) || empType.equals("Driver") && presentList.get(i).getEmployeeType().equals(empType)) {
                    // The type test above groups as (Lady Care and type Lady Care or Lady Child
                    // Care) or (Driver and type Driver). "P" lists the vehicle under the employee,
                    // "A" lists it only with a non-empty substitute name, and other attendance
                    // values leave it out.
                    if (presentList.get(i).getAttendance().equals("P")) {
                        fromVehicleList.add(presentList.get(i).getVehicleNumber());
                        // A vehicle number held by two listed employees of this type appears twice
                        // in the list, and the map keeps the later person.
                        fromVehicleDropdownValue.put(presentList.get(i).getVehicleNumber(), presentList.get(i).getEmployeeSeq());
                    } else if (presentList.get(i).getAttendance().equals("A") && presentList.get(i).getSubstituteName().length() > 0) {
                        //If there is a substitute
                        fromVehicleList.add(presentList.get(i).getVehicleNumber());
                        fromVehicleDropdownValue.put(presentList.get(i).getVehicleNumber(), presentList.get(i).getSubstituteName());
                    }
                }

                // Each employee is matched with at most one vehicle row.
                break;
            }
        }
    }

    /**
     * Returns the bracketed id of the first present employee with this sequence, or "" when none
     * matches, so labels and records get an empty value rather than null.
     */
    private String getEmployeeIdOrg(String employeeId)
    {
        for(EmployeeData emp : presentList)
        {
            if(emp.getEmployeeSeq().equals(employeeId))
            {
                return emp.getEmpIDOrg();
            }
        }
        return "";
    }

    /**
     * Finds the first present employee, in presentList order, whose vehicle number equals vehNum;
     * returns null when no one is on that vehicle. Employees with a null vehicle number are
     * skipped.
     */
    private String getEmployeeTypeFromVeh(String vehNum)
    {
        for(EmployeeData emp : presentList)
        {
            if(emp.getVehicleNumber() != null && emp.getVehicleNumber().equals(vehNum))
            {
                return emp.getEmployeeType();
            }
        }
        return null;
    }

    /**
     * Same search as getEmployeeTypeFromVeh, but returns the vehicle sequence; the rotate button
     * stores it with each registration.
     */
    private String getVehSeq(String vehNum)
    {
        for(EmployeeData emp : presentList)
        {
            if(emp.getVehicleNumber() != null && emp.getVehicleNumber().equals(vehNum))
            {
                return emp.getVehicleSeq();
            }
        }
        return null;
    }

    /**
     * Null when no present employee has this sequence, which the spinner listeners use to clear
     * the employee label.
     */
    private String getEmployeeName(String employeeId)
    {
        for(EmployeeData emp : presentList)
        {
            if(emp.getEmployeeSeq().equals(employeeId))
            {
                return emp.getEmployeeName();
            }
        }
        return null;
    }

    /**
     * Applies the bold font to the fixed header and buttons, and fills the date heading, the
     * day-kind label and the site name.
     */
    private void set_fontStyle()
    {
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

        TextView textView_attendance_for_day = (TextView) findViewById(R.id.attendance_for_day_textView);
        TextView textView_attendance_working_day = (TextView) findViewById(R.id.attendance_working_day_textView);
        TextView textView_schoolName = (TextView)findViewById(R.id.textView_schoolName);
        TextView textView_heading = (TextView)findViewById(R.id.textView_heading);
        TextView textView_website = (TextView)findViewById(R.id.loginWebsiteTextView);

        Button button_save = (Button)findViewById(R.id.button_save);
        Button button_submit = (Button)findViewById(R.id.button_submit);

        textView_attendance_for_day.setTypeface(myCustomFont);
        textView_attendance_working_day.setTypeface(myCustomFont);
        textView_schoolName.setTypeface(myCustomFont);
        textView_heading.setTypeface(myCustomFont);
        textView_website.setTypeface(myCustomFont);

        button_save.setTypeface(myCustomFont);
        button_submit.setTypeface(myCustomFont);

        //Set attendance date
        String attendanceDateFullForm = NorritiaUtils.getInstance().getDateFromTimeStamp(NorritiaUtils.getInstance().getMillisecsFromDate(attendance_date, "yyyy-MM-dd"), "MMMM dd,yyyy EEEE");
        // The yyyy-MM-dd date goes through milliseconds to the pattern "MMMM dd,yyyy EEEE" (full
        // month, day, year, full weekday) before being placed into the heading string.
        textView_attendance_for_day.setText(getResources().getString(R.string.add_new_emp_heading_one, attendanceDateFullForm));

        //Set working day or holiday
        String attendanceDateTryingToSubmit = NorritiaUtils.getInstance().getDateFromTimeStamp(NorritiaUtils.getInstance().getMillisecsFromDate(attendance_date, "yyyy-MM-dd"), "yyyy-MM-dd");
        // Day label: a short weekday of "Sat" or "Sun" means weekly off; otherwise a holiday count
        // above zero for the site and date means holiday; otherwise working day.
        // checkAttendanceFullyMarked repeats the same test.
        String weekDay = NorritiaUtils.getInstance().getDateFromTimeStamp(NorritiaUtils.getInstance().getMillisecsFromDate(attendance_date, "yyyy-MM-dd"), "EE");
        weekDay = (weekDay.equals("Sat") || weekDay.equals("Sun")) ? getResources().getString(R.string.what_day_weekly_off) : (db.checkHoliday(mStringSchoolId, attendanceDateTryingToSubmit) > 0) ? getResources().getString(R.string.what_day_holiday) : getResources().getString(R.string.what_day_working_day);
        textView_attendance_working_day.setText(weekDay);

        textView_schoolName.setText(mStringSchoolName);
    }

    /**
     * Applies the bold font to labels, radios and buttons, and the regular font to vehicle numbers
     * and employee names, in one inflated row. Both fonts are loaded from assets on every call, so
     * once per row.
     */
    private void set_fontStyleForDynamicView(View v)
    {
        RadioButton radioButton_driver = (RadioButton) v.findViewById(R.id.radioButton_driver);
        RadioButton radioButton_lc = (RadioButton) v.findViewById(R.id.radioButton_lc);
        TextView textView_empTypeText = (TextView)v.findViewById(R.id.textView_empTypeText);

        TextView textView18 = (TextView) v.findViewById(R.id.textView18);
        TextView textView19 = (TextView) v.findViewById(R.id.textView19);

        TextView textView_fromVehView = (TextView) v.findViewById(R.id.textView_fromVehView);
        TextView textView_toVehView = (TextView) v.findViewById(R.id.textView_toVehView);

        TextView textView23 = (TextView) v.findViewById(R.id.textView23);

        TextView textView_fromEmp = (TextView) v.findViewById(R.id.textView_fromEmp);
        TextView textView_toEmp = (TextView) v.findViewById(R.id.textView_toEmp);

        TextView textView24 = (TextView) v.findViewById(R.id.textView24);

        TextView textView_afterFrom = (TextView) v.findViewById(R.id.textView_afterFrom);
        TextView textView_afterTo = (TextView) v.findViewById(R.id.textView_afterTo);

        Button button_rotate = (Button) v.findViewById(R.id.button_rotate);
        Button button_remove = (Button) v.findViewById(R.id.button_remove);

        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface myCustomFont2 = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        radioButton_driver.setTypeface(myCustomFont);
        radioButton_lc.setTypeface(myCustomFont);
        textView_empTypeText.setTypeface(myCustomFont);

        textView18.setTypeface(myCustomFont);
        textView19.setTypeface(myCustomFont);

        textView_fromVehView.setTypeface(myCustomFont2);
        textView_toVehView.setTypeface(myCustomFont2);

        textView23.setTypeface(myCustomFont);

        textView_fromEmp.setTypeface(myCustomFont2);
        textView_toEmp.setTypeface(myCustomFont2);

        textView24.setTypeface(myCustomFont);

        textView_afterFrom.setTypeface(myCustomFont2);
        textView_afterTo.setTypeface(myCustomFont2);

        button_rotate.setTypeface(myCustomFont);
        button_remove.setTypeface(myCustomFont);
    }

    /**
     * Treats the toolbar back arrow like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For "SCHOOL" sites, save and submit go through the server-time check; "CORP" sites run them
     * at once; any other site type does nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.button_save:
                if(siteType.equals("SCHOOL")) {
                    getServer_ts("SAVE");
                }
                else if(siteType.equals("CORP")){
                    buttonSaveOperation();
                }

                break;
            case R.id.button_submit:
                if(siteType.equals("SCHOOL")) {
                    getServer_ts("SUBMIT");
                }
                else if(siteType.equals("CORP")){
                    buttonSubmitOperation();
                }

                break;
        }
    }

    /**
     * Fetches the server time on a worker thread behind a progress dialog and decides in the
     * dialog's dismiss listener. If the server hour is 13 or later the action is refused;
     * otherwise action "SAVE" or "SUBMIT" runs. Example: 12:59:30 gives hour 12 and proceeds,
     * while 13:00:00 gives 13 and is refused. A failed response or a parse error shows the
     * try-later message.
     */
    private void getServer_ts(final String action) {
        //Check if there is network
        if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorEmployeeRotation.this)) {
            // This is a local dialog; the worker thread and the dismiss listener use it, not the
            // progressDialog field.
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // jsonResponse is a field. postData sets it to null when the request
                        // fails.
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // Expects a "data" object whose "time" is yyyy-MM-dd HH:mm:ss; the
                            // hour is then read with pattern "H", 0 to 23.
                            JSONObject data = jsonResponse.getJSONObject("data");
                            String time = data.getString("time");
                            //Hour of the server time
                            String dateTime = NorritiaUtils.getInstance().getMillisecsFromDate(time, "yyyy-MM-dd HH:mm:ss");
                            String hour = NorritiaUtils.getInstance().getDateFromTimeStamp(dateTime, "H");
                            try {
                                int timeT = Integer.parseInt(hour);
                                if (timeT >= 13) {
                                    //Cant save the attendance after 1PM
                                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.attendance_cant_submit));
                                } else {
                                    if (action.equals("SAVE")) {
                                        buttonSaveOperation();
                                    } else if (action.equals("SUBMIT")) {
                                        buttonSubmitOperation();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.sorry_try_later));
                            }
                        } else {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.sorry_try_later));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.sorry_try_later));
                    }
                }
            });

            // Start lengthy operation in a background thread
            new Thread() {
                public void run() {

                    try {
                        HashMap<String, String> hashMap = new HashMap<>();

                        hashMap.put("_action_code", "GET_SERVER_TIME");

                        // The network call stays off the main thread, and its result is handed
                        // over through the jsonResponse field.
                        jsonResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorEmployeeRotation.this);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismissing here fires the dismiss listener, which does the UI work. If
                        // the activity is finishing or destroyed, the dialog is not dismissed and
                        // no action runs.
                        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    //Saving rotation data to the local DB, as soon as save button is clicked
    private void buttonSaveOperation()
    {
        //Insert rotation data into the local db
        ArrayList<RotationData> tempRotationData = new ArrayList<>();
        //If there are rotations then only insert
        String vehNo = "";
        // Only rotations whose from-vehicle is not already stored are inserted, and each is
        // recorded as stored at once. Example: with a loaded rotation from A and a new one from B
        // to C, the first save inserts only B to C, and a second save inserts nothing.
        for (int i = 0; i < employeeRotation.size(); i++) {
            vehNo = employeeRotation.get(i).getFromVehicleReg().trim();
            if (!existingRotaionFromVehList.contains(vehNo)) {
                existingRotaionFromVehList.add(vehNo);
                tempRotationData.add(employeeRotation.get(i));
            }
        }

        // Skips the database call when nothing new was found.
        if (!tempRotationData.isEmpty()) {
            db.insert_employeeRotationData(tempRotationData, mStringSchoolId, attendance_date);
        }

        // Static flag on the working-day attendance screen, set even when nothing was inserted.
        NorritiaSupervisorWorkingDayAttendance.IS_EMP_ADDED = true;

        // Only "CORP" gets the corporate warning text; all other site types get the default one.
        if (siteType.equals("CORP")) {
            //Show msg
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.submit_attendance_warning_corp));
        } else {
            //Show msg
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.submit_attendance_warning));
        }
    }

    /**
     * Stores new rotations exactly as buttonSaveOperation does, then asks for confirmation before
     * sending attendance; the prompt text depends on whether attendance is fully marked.
     */
    private void buttonSubmitOperation()
    {
        //Insert rotation data into the local db
        ArrayList<RotationData> tempRotationData = new ArrayList<>();
        //If there are rotations then only insert
        String vehNo = "";
        for (int i = 0; i < employeeRotation.size(); i++) {
            vehNo = employeeRotation.get(i).getFromVehicleReg().trim();
            if (!existingRotaionFromVehList.contains(vehNo)) {
                existingRotaionFromVehList.add(vehNo);
                tempRotationData.add(employeeRotation.get(i));
            }
        }

        if (!tempRotationData.isEmpty()) {
            db.insert_employeeRotationData(tempRotationData, mStringSchoolId, attendance_date);
        }

        NorritiaSupervisorWorkingDayAttendance.IS_EMP_ADDED = true;

        //If partial data and submit, show a popup
        if (!checkAttendanceFullyMarked()) {
            // Unmarked attendance does not block submission; it only changes the confirmation
            // message.
            submit_popup(getResources().getString(R.string.attendance_not_marked_submit));
        } else {
            submit_popup(getResources().getString(R.string.submit_confirmation));
        }
    }

    /**
     * Non-cancelable YES/NO dialog. YES sends employeeList for the site and date to the server
     * when a network is available, and the result continues in handleResponse under
     * "saveAttendanceToServer".
     */
    private void submit_popup(String msg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        //Send the attendance to the server
                        if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorEmployeeRotation.this)) {
                            db.saveAttendanceToServer(employeeList, mStringSchoolId, attendance_date);
                        } else {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getResources().getString(R.string.attend_internet_error));
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Returns true at once for weekly-off and holiday dates. On a working day it returns false as
     * soon as one present employee has an empty attendance string; a null attendance counts as
     * marked. Example: attendances "P", "", "A" give false, while "P", null, "A" give true.
     */
    private boolean checkAttendanceFullyMarked()
    {
        // The date is parsed once into milliseconds and reused for both the weekday and the
        // normalized date passed to the holiday check.
        long dateTemp = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(attendance_date, "yyyy-MM-dd"));
        String weekDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(dateTemp), "EE");
        String attendanceDateTryingToSubmit = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(dateTemp), "yyyy-MM-dd");
        weekDay = (weekDay.equals("Sat") || weekDay.equals("Sun")) ? getResources().getString(R.string.what_day_weekly_off) : (db.checkHoliday(mStringSchoolId, attendanceDateTryingToSubmit) > 0) ? getResources().getString(R.string.what_day_holiday) : getResources().getString(R.string.what_day_working_day);
        if(!weekDay.equals(getResources().getString(R.string.what_day_working_day)))
            return true;

        //Will return true if fully marked
        boolean status = true;
        for (EmployeeData anEmployeeList : presentList) {
            if(anEmployeeList.getAttendance() != null && anEmployeeList.getAttendance().length() < 1)
            {
                status = false;
                break;
            }
        }
        return status;
    }

    /**
     * Same 13:00 cutoff as getServer_ts, but using the device clock; an unparsable hour leaves the
     * result true. Example: 12:59 gives hour 12 and true, while 13:00 gives false.
     */
    private boolean checkTimeBefore1PM()
    {
        //Current date
        long todayDate = System.currentTimeMillis();

        //Allow only if the current hour is less than 13
        String hour = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(todayDate), "H");
        //Check time
        boolean status = true;

        try {
            int time = Integer.parseInt(hour);
            if (time >= 13) {
                //Cant save the attendance after 1PM
                status = false;
            }
        } catch (Exception ex) {
        }

        return status;
    }

    //Finish the activity if save is done successfully
    public void doneSynch(boolean status)
    {
        NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");

        // Non-cancelable, so the user must press OK, which closes this screen and the working-day
        // attendance screen held in that class's static activity field.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.attendance_submitted));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        NorritiaSupervisorWorkingDayAttendance.activity.finish();
                        NorritiaSupervisorEmployeeRotation.this.finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Dispatches on operation name. Load chain: "getEmployeesForAttendance" goes to
     * arrange_rotationData, "getRotationData" to showPreviousRotationData, and
     * "getAllVehicleForSchool" to arrange_rotationUI. Submit chain: "saveAttendanceToServer"
     * starts "submitAttendanceForToday", whose result leads to doneSynch. Other names are ignored.
     */
    @Override
    public void handleResponse(Object responseData, String operation) {

        if(operation.equals("getEmployeesForAttendance"))
        {
            this.employeeList = (String[][]) responseData;
            arrange_rotationData();
        }
        else if(operation.equals("getAllVehicleForSchool"))
        {
            this.allVehicleList = (String[][]) responseData;
            arrange_rotationUI();
        }
        else if(operation.equals("getRotationData"))
        {
            this.existingRotationData = (String[][]) responseData;
            showPreviousRotationData();
        }
        else if(operation.equals("saveAttendanceToServer"))
        {
            // The server upload succeeded, so the local daily submission follows for the same
            // employeeList and date.
            db.submitAttendanceForToday(employeeList, attendance_date);
        }
        else if(operation.equals("submitAttendanceForToday")) {
            // The attendance date is normalized through milliseconds back to yyyy-MM-dd before the
            // resignation lookups.
            String tCurrentDate = NorritiaUtils.getInstance().getMillisecsFromDate(attendance_date, "yyyy-MM-dd");
            String currentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(tCurrentDate, "yyyy-MM-dd");
            //Deactivate employees resigned on this date
            if(db.checkIfResignationEmpExists(mStringSchoolId, currentDate))
            {
                // Reached only when resigned employees exist for this site and date. The logged-in
                // employee id, read from the stored "emp_id_logedin" property, goes with them to
                // the deactivation call.
                String[][] data = db.getResignedEmployee(mStringSchoolId, currentDate);
                if(data != null && data.length > 0)
                {
                    String employeeId = db.getProperty("emp_id_logedin");
                    db.checkAndDeactivateEmployee(mStringSchoolId, employeeId, data, currentDate);
                }
            }

            // Runs whether or not anyone was deactivated.
            doneSynch(true);
        }
    }

    /**
     * A "some_error" value wins over the operation; otherwise each known operation gets its
     * message. A failed load stops the chain, since the next step is started only from
     * handleResponse, and unknown operations show nothing.
     */
    @Override
    public void handleError(String errorData, String operation) {

        if (errorData.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.some_error));
        } else if (operation.equals("getEmployeesForAttendance")) {
            //DB issue while retreiving the details
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.sorry_try_later));
        }
        else  if(operation.equals("getAllVehicleForSchool"))
        {
            //DB issue while retreiving the details
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.sorry_try_later));
        }
        else if(operation.equals("getRotationData"))
        {
            //DB issue while retreiving the details
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.sorry_try_later));
        }
        else if (operation.equals("saveAttendanceToServer")) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, getString(R.string.sorry_try_later));
        }
        else if(operation.equals("submitAttendanceForToday")){
            //Problem in submitting attendance to server, tell user to try later to submit again
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorEmployeeRotation.this, "Some error in submitting attendance to server!\nPlease try again later");
        }
    }
}
