/*
 * Builds one row per employee for a driver checklist screen, showing the name with vehicle number,
 * the employee type and a result icon. Tapping a row stores its position and starts a worker
 * thread that posts GET_CHECKLIST_FOR_EMP for that employee and date, keeping the reply in
 * serverResponse. The worker then dismisses the progress dialog. onDismiss, registered as the
 * dialog's listener, reads serverResponse and selectedPosition and either opens
 * NorritiaSupervisorDriverChecklistItem with the checklist JSON or shows an alert.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorDriverChecklistItem;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorritiaDriverChecklistAdapter extends BaseAdapter implements DialogInterface.OnDismissListener
{
    private Activity mActivity = null;
    /**
     * Rows indexed [row][column]. Column 0 is the employee id, 1 the type, 2 the name, 3 the
     * vehicle number and 4 the result. Column 5 is the last inspection date, and column 6 is sent
     * as employee_id_org.
     */
    private String mStringEmployeeDetails[][] = null;
    private String mStringSelectedDate_yyyyMMdd = null;
    /**
     * Held in a field so the worker thread can check and dismiss the dialog that its tap opened.
     */
    private ProgressDialog progressDialog = null;
    private JSONObject serverResponse = null;
    private int selectedPosition;

    public NorritiaDriverChecklistAdapter(Activity mActivity, String[][] mStringEmployeeDetails, String mStringSelectedDate_yyyyMMdd)
    {
        this.mActivity = mActivity;
        this.mStringEmployeeDetails = mStringEmployeeDetails;
        this.mStringSelectedDate_yyyyMMdd = mStringSelectedDate_yyyyMMdd;
    }

    @Override
    public int getCount() {

        return mStringEmployeeDetails.length;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call without reusing convertView, so no state carries over
        // between rows.
        convertView = mInflater.inflate(R.layout.content_norritia_driver_checklist_row, null);

        // Get fields from view
        TextView textView_employeeName = (TextView) convertView.findViewById(R.id.textView_driverName);
        TextView textView_employeeType = (TextView) convertView.findViewById(R.id.textView_EmpType);
        TextView textView_last_inspection = (TextView) convertView.findViewById(R.id.textView_lastInspection);
        ImageView imageView_checklist_result = (ImageView) convertView.findViewById(R.id.imageView_result);

        // Last inspection date is hidden
        textView_last_inspection.setVisibility(View.GONE);


        // Font
        try
        {
            // If a font fails to load, the exception is swallowed and the row keeps the layout's
            // default typefaces.
            Typeface face = Typeface.createFromAsset(mActivity.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
            Typeface bold_face = Typeface.createFromAsset(mActivity.getAssets(), "fonts/TimesNewRomanMTExtraBold.ttf");
            Typeface roman = Typeface.createFromAsset(mActivity.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
            textView_employeeName.setTypeface(roman);
            textView_employeeType.setTypeface(roman);
            textView_last_inspection.setTypeface(face);
        }
        catch (Exception ex)
        {

        }

        // Set value to fields
        String veh_no="";

        // A null, empty or literal "null" vehicle number adds no suffix. Otherwise the name Sam
        // with vehicle V12 becomes "Sam  (V12)", with two spaces because the suffix already starts
        // with one.
        if (mStringEmployeeDetails[position][3] == null || mStringEmployeeDetails[position][3].equals("") || mStringEmployeeDetails[position][3].equals("null"))
            veh_no = "";
        else
            veh_no = " (" + mStringEmployeeDetails[position][3] + ")";

        textView_employeeName.setText(mStringEmployeeDetails[position][2] + " "+ veh_no);

        // Convert the type site_supervisor to site supervisor
        String employeeType = "";
        // Only the site supervisor id is mapped to a display name. Any other type is shown raw, in
        // parentheses.
        if (mStringEmployeeDetails[position][1].equals(mActivity.getResources().getString(R.string.param_id_site_supervisor)))
            employeeType = mActivity.getResources().getString(R.string.param_name_site_supervisor);
        else
            employeeType = mStringEmployeeDetails[position][1];

        textView_employeeType.setText("(" + employeeType + ")");

        // Set last inspection date
        String forDate = mStringEmployeeDetails[position][5];
        // The date is filled in even though the view is hidden, so showing it needs only a
        // visibility change. For the result icon below, values other than drunk, yes or no leave
        // the layout's default image.
        textView_last_inspection.setText(mActivity.getResources().getString(R.string.last_inspection_at, forDate));


        // Set Checklist result
        if(mStringEmployeeDetails[position][4].equals("drunk"))
        {
            // Set Drunk icon
            imageView_checklist_result.setImageResource(R.drawable.ic_cross);
        }
        else if(mStringEmployeeDetails[position][4].equals("yes"))
        {
            // Set fit icon
            imageView_checklist_result.setImageResource(R.drawable.ic_tick);
        }
        else if(mStringEmployeeDetails[position][4].equals("no"))
        {
            // Set unfit icon
            imageView_checklist_result.setImageResource(R.drawable.excl);

        }


        // when user clicks on any driver from the list
        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The captured row position is passed on, so the request and onDismiss refer to
                // the tapped row.
                loadInspectionQuestionData(position);

            }
        });



        return convertView;

    }



    // Server call to fetch inspection questions
    private void loadInspectionQuestionData(int position)
    {
        // Must be set before the thread starts, because onDismiss reads it later to fill the
        // intent.
        selectedPosition = position;
        progressDialog = ProgressDialog.show(mActivity, "Searching...", "Please wait", true);
        progressDialog.setOnDismissListener(this);
        Thread mThread = new Thread()
        {
            @Override
            public void run() {
                try
                {
                    HashMap<String, String> postPairs = new HashMap<String, String>();
                    postPairs.put("_action_code", "GET_CHECKLIST_FOR_EMP");
                    // The thread reads the captured position, which equals selectedPosition for
                    // this call.
                    postPairs.put("emp_id", mStringEmployeeDetails[position][0]);
                    postPairs.put("check_date", mStringSelectedDate_yyyyMMdd);
                    // postData returns null when the request fails, so onDismiss shows the error
                    // alert.
                    serverResponse = NorritiaServerConnector.postData(postPairs, mActivity);
                } catch (Exception ex) {
                }
                finally {
                    // When the activity is finishing or destroyed, the dialog is left open and
                    // onDismiss never runs, so nothing is launched. Otherwise Android delivers the
                    // dismissal, and so onDismiss, on the UI thread.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing())
                            progressDialog.dismiss();
                    }
                }
            }
        };
        mThread.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try
        {
            // A null response or missing keys throw into the catch, which shows the same message
            // as a non-SUCCESS code. An empty data array counts as success with nothing to show
            // and gets a plain alert instead.
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS"))
            {
                JSONArray data = serverResponse.getJSONArray("data");
                if (data.length() > 0){
                    // Open Question page here
                    Intent intent = new Intent(mActivity, NorritiaSupervisorDriverChecklistItem.class);
                    // Most extra keys come from string resources, so the receiving activity must
                    // read them through the same resources. employee_id_org is the one literal
                    // key.
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_json_array), data.toString());
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_employee_id), mStringEmployeeDetails[selectedPosition][0]);
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_check_date), mStringSelectedDate_yyyyMMdd);
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_empl_name), mStringEmployeeDetails[selectedPosition][2]);
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_veh_no), mStringEmployeeDetails[selectedPosition][3]);
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_empl_type), mStringEmployeeDetails[selectedPosition][1]);
                    intent.putExtra("employee_id_org", mStringEmployeeDetails[selectedPosition][6]);
                    // Launch Activity to show questions of a checklist
                    mActivity.startActivity(intent);
                }
                else
                {
                    NorritiaUtils mNorritiaUtils = NorritiaUtils.getInstance();
                    mNorritiaUtils.alertDialogForMessage(mActivity, mActivity.getResources().getString(R.string.no_check_list_item_found));
                }

            }
            else
            {
                NorritiaUtils mNorritiaUtils = NorritiaUtils.getInstance();
                mNorritiaUtils.alertDialogForMessageCloseTheActivity(mActivity, mActivity.getResources().getString((R.string.sorry_try_later)));
            }

        }
        catch (Exception ex)
        {
            NorritiaUtils mNorritiaUtils = NorritiaUtils.getInstance();
            mNorritiaUtils.alertDialogForMessageCloseTheActivity(mActivity, mActivity.getResources().getString((R.string.sorry_try_later)));
        }
    }

}
