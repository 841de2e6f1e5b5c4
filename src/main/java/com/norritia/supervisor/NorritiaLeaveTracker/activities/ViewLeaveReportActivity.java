/*
 * Shows one leave application together with the employee's privilege, sick and loss-of-pay
 * balances. onCreate reads four balance strings and a serialized LeaveDetailsObject under "object"
 * from the intent. The three display methods first write the raw strings, then parse them as
 * doubles and overwrite the views with derived numbers. A parse failure leaves the raw text in
 * place, or "0" for loss of pay. Missing extras, a missing object or any exception while filling
 * the views closes the screen through a message dialog. The NorritiaSynchListener callbacks are
 * empty because this screen makes no service calls.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaLeaveTracker.DataObjects.LeaveDetailsObject;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaSynchListener;

// This class is for displaying different details about the selected leave of an Employee
// Ex: Employee Name, Employee Id, Privilege Leave, Sick Leave, LOP, leave status and type.
public class ViewLeaveReportActivity extends AppCompatActivity implements NorritiaSynchListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_leave_report);
        //Registering Crash handler
        NorritiaCrashReporter norritiaCrashReporter = new NorritiaCrashReporter(this);
        norritiaCrashReporter.registerCrashHandler();

        //Toolbar setup.
        Toolbar myToolsbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        myToolsbar.setTitle("");
        myToolsbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ((ImageView)findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(myToolsbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        // The whole setup runs inside one try, so a failed cast or an exception inside initUI also
        // ends in the close dialog.
        try {
            // Getting data from previous intent
            if (getIntent().getExtras() != null) {
                String privilegeAvailable = getIntent().getExtras().getString("available_privilege");
                String sickAvailable = getIntent().getExtras().getString("available_sick");
                String privilegeAvailed = getIntent().getExtras().getString("availed_privilege");
                String sickAvailed = getIntent().getExtras().getString("availed_sick");
                displayPrivilegeLeavesOnView(privilegeAvailable, privilegeAvailed);
                displaySickLeavesOnView(sickAvailable, sickAvailed);
                // Must run after displayPrivilegeLeavesOnView and displaySickLeavesOnView. It can
                // overwrite the availed views they set, capping an overspent availed count at the
                // available total.
                displayLop(privilegeAvailable, sickAvailable, privilegeAvailed, sickAvailed);

                // initializing the text fields in display in screen
                LeaveDetailsObject currentLeave =(LeaveDetailsObject) getIntent().getExtras().getSerializable("object");
                if(currentLeave!=null){
                    initUI(currentLeave);
                }else {
                    closeActivity(getString(R.string.sorry_try_later));
                }
            } else {
                closeActivity(getString(R.string.sorry_try_later));
            }
        } catch (Exception ex) { // catching the exception if raised while executing this activity
            ex.printStackTrace();
            closeActivity(getString(R.string.sorry_try_later));
        }
    }

    private void closeActivity(String errorMsg){
        NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, errorMsg);
    }

    private void initUI(LeaveDetailsObject currentLeave) {
        ((TextView)findViewById(R.id.textView_employeeName)).setText(currentLeave.getEmpName());
        ((TextView)findViewById(R.id.textView_employeeId)).setText("("+currentLeave.getEmpId()+")");
        // The stored date is trimmed and converted from the yyyy-MM-dd form to the MMM dd, yyyy
        // form for display.
        String formattedDateRun = NorritiaUtils.getInstance().changeDateFormat(currentLeave.getAppliedOn().trim(), "yyyy-MM-dd", "MMM dd, yyyy");
        ((TextView)findViewById(R.id.text_view_applied_on_leave)).setText(formattedDateRun);
        ((TextView)findViewById(R.id.text_view_leave_duration)).setText(currentLeave.getLeaveDuration());
        ((TextView)findViewById(R.id.text_view_reason_leave_view)).setText(currentLeave.getReason());

        ((TextView)findViewById(R.id.text_view_vacation_number_leave_view)).setText(currentLeave.getVacationContactNum());

        ((TextView)findViewById(R.id.text_view_vacation_address_leave_view)).setText(currentLeave.getVacationAddress());

        TextView statusOnView = (TextView)findViewById(R.id.text_view_status_leave_view);
        // Known status codes map to words and colours. "CAN" keeps the layout's default colour,
        // and any other code is shown as received. A null status throws, which onCreate turns into
        // the close dialog.
        if(currentLeave.getLeaveStatus().equals("APR")){
            statusOnView.setText("Approved");
            statusOnView.setTextColor((getResources().getColor(R.color.pass_green)));

        }else if(currentLeave.getLeaveStatus().equals("PA")){
            statusOnView.setText("Pending Approval");
            statusOnView.setTextColor((getResources().getColor(R.color.inspection_date_blue)));

        }else if(currentLeave.getLeaveStatus().equals("RJT")){
            statusOnView.setText("Rejected");
            statusOnView.setTextColor((getResources().getColor(R.color.fail_red)));

        }
        else if(currentLeave.getLeaveStatus().equals("CAN")){
            statusOnView.setText("Canceled");
        }
        else{
            statusOnView.setText(currentLeave.getLeaveStatus());
        }
        TextView typeOnView = (TextView)findViewById(R.id.text_view_leave_type);
        // Known type codes map to readable names; any other code is shown as received.
        if(currentLeave.getLeaveType().equals("SICK")){
            typeOnView.setText("Sick Leave");

        }else if(currentLeave.getLeaveType().equals("PAID")){
            typeOnView.setText("Privilege Leave");

        }else if(currentLeave.getLeaveType().equals("ON_DUTY")) {
            typeOnView.setText("On Duty");

        }else {
            typeOnView.setText(currentLeave.getLeaveType());

        }
        ((TextView)findViewById(R.id.text_view_approver_leave_view)).setText(currentLeave.getApproverName());

    }

    /**
     * Turns the privilege view into the remaining balance, available minus availed. For example,
     * 12 and 4.5 give 7.5, and 12 and 4 give "8" instead of "8.0". An overspent or exactly used
     * balance shows 0.
     */
    private void displayPrivilegeLeavesOnView(String privilegeAvailable, String privilegeAvailed){
        TextView privilegeLeaveTxtView = (TextView) findViewById(R.id.textView_privilege_leave);
        TextView privilegeLeaveAvailedTxtView = (TextView) findViewById(R.id.textView_privilege_availed_leave);
        // Raw values are written first so they stay visible if parsing fails; a null or
        // non-numeric string throws inside the try and is only logged.
        privilegeLeaveTxtView.setText(privilegeAvailable);
        privilegeLeaveAvailedTxtView.setText(privilegeAvailed);

        try {
            double privilegeAvailaleInt = Double.parseDouble(privilegeAvailable);
            double privilegeAvailedInt = Double.parseDouble(privilegeAvailed);

            // when no privilege leave is available, both are shown as Zero
            if (privilegeAvailaleInt == 0) {
                privilegeLeaveTxtView.setText("0");
                privilegeLeaveAvailedTxtView.setText("0");

            } else {
                if ((privilegeAvailaleInt > privilegeAvailedInt)) {
                    double tempValue = privilegeAvailaleInt - privilegeAvailedInt;
                    int temp1Value = (int) tempValue;
                    if ((double) temp1Value == tempValue) {
                        privilegeLeaveTxtView.setText(String.valueOf(temp1Value));
                    } else {
                        privilegeLeaveTxtView.setText(String.valueOf(tempValue));
                    }
                } else if ((privilegeAvailaleInt < privilegeAvailedInt)) {
                    privilegeLeaveTxtView.setText("0");

                } else if (privilegeAvailaleInt == privilegeAvailedInt) {
                    privilegeLeaveTxtView.setText("0");

                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Works like the privilege calculation but has no zero-total case, so the availed view always
     * keeps its raw value here. For example, 5 and 7 show remaining 0 and availed 7 until
     * displayLop caps it.
     */
    private void displaySickLeavesOnView(String sickAvailable, String sickAvailed){
        TextView sickLeaveTextView =(TextView)  findViewById(R.id.textView_sick_leave);
        TextView sickLeaveAvailedTextView = (TextView)  findViewById(R.id.textView_sick_leave_availed);

        sickLeaveTextView.setText(sickAvailable);
        sickLeaveAvailedTextView.setText(sickAvailed);


        try {
            double sickAvailaleInt = Double.parseDouble(sickAvailable);
            double sickAvailedInt = Double.parseDouble(sickAvailed);

            if (sickAvailaleInt > sickAvailedInt) {
                double tempValue = sickAvailaleInt - sickAvailedInt;
                int temp1Value = (int) tempValue;
                if ((double) temp1Value == tempValue) {
                    sickLeaveTextView.setText(String.valueOf(temp1Value));
                } else {
                    sickLeaveTextView.setText(String.valueOf(tempValue));
                }
            } else if (sickAvailaleInt < sickAvailedInt) {
                sickLeaveTextView.setText("0");

            } else if (sickAvailaleInt == sickAvailedInt) {
                sickLeaveTextView.setText("0");

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Loss of pay is the amount of leave used beyond each total. For example, privilege 10 of
     * which 12 used, and sick 5 of which 7 used, give 2 + 2 = 4. Both availed views then show the
     * totals, 10 and 5.
     */
    private void displayLop(String privilegeAvailable, String sickAvailable, String privilegeAvailed, String sickAvailed){
        TextView lopLeaveTxtView = (TextView) findViewById(R.id.textView_lop_leave);
        TextView privilegeLeaveAvailedTxtView = (TextView) findViewById(R.id.textView_privilege_availed_leave);
        TextView sickLeaveAvailedTextView = (TextView)  findViewById(R.id.textView_sick_leave_availed);

        // Default when the values cannot be parsed
        lopLeaveTxtView.setText("0");

        try {
            // Converting to double values for making operations
            double privilegeAvailaleInt = Double.parseDouble(privilegeAvailable);
            double sickAvailaleInt = Double.parseDouble(sickAvailable);

            double privilegeAvailedInt =  Double.parseDouble(privilegeAvailed);
            double sickAvailedInt =  Double.parseDouble(sickAvailed);

            double lopLeaveInt = 0.0;

            // If Priviledge Leaves Avlbl != 0 && Priviledge Leaves Used > Priviledge Leaves Avlbl
            if ((privilegeAvailaleInt != 0) && (privilegeAvailedInt > privilegeAvailaleInt)) {
                double tempValue = privilegeAvailedInt - privilegeAvailaleInt;
                lopLeaveInt = lopLeaveInt + tempValue;

                // Used minus the excess equals the available total, so the availed view is capped
                // at what was granted.
                double tempAvailed = privilegeAvailedInt - tempValue;
                int tempAval = (int) tempAvailed;
                if (tempAval == tempAvailed) {
                    privilegeLeaveAvailedTxtView.setText(String.valueOf(tempAval));
                } else {
                    privilegeLeaveAvailedTxtView.setText(String.valueOf(tempAvailed));
                }
            }
            // Sick overuse has no zero-total exception: 0 available and 2 used adds 2 to loss of
            // pay and shows availed as 0.
            if ((sickAvailaleInt < sickAvailedInt)) {
                double tempValue = sickAvailedInt - sickAvailaleInt;
                lopLeaveInt = lopLeaveInt + tempValue;

                // to display sick leave in text view if the avlb!= used
                double tempAvailed = sickAvailedInt - tempValue;
                int tempAvailedSick = (int) tempAvailed;
                if (tempAvailedSick == tempAvailed) {
                    sickLeaveAvailedTextView.setText(String.valueOf(tempAvailedSick));
                } else {
                    sickLeaveAvailedTextView.setText(String.valueOf(tempAvailed));
                }
            }

            // Whole results are shown without a decimal part, such as "4" instead of "4.0".
            // Fractions such as 1.5 are kept.
            int lopLeaveIntTemp = (int)lopLeaveInt;
            if((double)lopLeaveIntTemp == lopLeaveInt){
                lopLeaveTxtView.setText(String.valueOf(lopLeaveIntTemp));
            }else{
                lopLeaveTxtView.setText(String.valueOf(lopLeaveInt));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button; the event is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResponse(Object result, String serviceType) {

    }

    @Override
    public void handleError(String errorType, String serviceType) {

    }
}
