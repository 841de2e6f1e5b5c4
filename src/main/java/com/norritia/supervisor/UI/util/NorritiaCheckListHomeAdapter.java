/*
 * Builds one list row per vehicle for a checklist screen, and opens NorritiaSupervisorQuestion
 * when a row is tapped. Each row is a String array whose columns depend on the mode. When the
 * selected date equals today, rows hold live data with upper-case status codes and the driver name
 * in column 5. Otherwise rows hold history data with lower-case status codes and the driver name
 * in column 3. Live rows launch the question screen at once with extras taken from the row.
 * History rows first fetch the checklist on a worker thread, and onDismiss then launches the
 * screen in VIEW mode or shows an alert, using serverResponse and selectedPosition.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorQuestion;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides Vehicle List to Checklist
 */
public class NorritiaCheckListHomeAdapter extends BaseAdapter implements DialogInterface.OnDismissListener
{
    private Context context = null;
    /**
     * Row data indexed [row][column]. Column 0 is the vehicle id, column 1 the registration shown
     * in the row and column 2 the status code. The remaining columns differ between live and
     * history rows, as read in getView and onDismiss.
     */
    private String mStringVehicleNo[][] = null;
    private String selectedDate_yyyyMMdd;
    /**
     * Computed once in the constructor, so its comparison with selectedDate_yyyyMMdd decides live
     * versus history for the adapter's whole lifetime. Both dates must use the same yyyy-MM-dd
     * format for the string comparison to match.
     */
    private String todaysDate_yyyyMMdd;
    private ArrayList<String> mArrayListPreviousCheckList = null;
    private String mStringSchoolId = null;
    private NorritiaDBManager db;
    /**
     * Written by the worker thread in serverCallForChecklistData and read by onDismiss after the
     * progress dialog closes. It holds only the latest response.
     */
    private JSONObject serverResponse;
    /**
     * Row tapped in history mode. It is set before the fetch starts, so the request and onDismiss
     * read the same row.
     */
    private int selectedPosition;

    public NorritiaCheckListHomeAdapter(Context context, String[][] mStringVehicleNo, ArrayList<String> mArrayListPreviousCheckList, String mStringSchoolId, String selectedDate_yyyyMMdd)
    {
        this.context = context;
        this.mStringVehicleNo = mStringVehicleNo;
        this.mArrayListPreviousCheckList = mArrayListPreviousCheckList;
        this.mStringSchoolId = mStringSchoolId;
        this.selectedDate_yyyyMMdd = selectedDate_yyyyMMdd;

        NorritiaUtils mNorritiaUtils = NorritiaUtils.getInstance();
        // The current time in milliseconds is turned into a yyyy-MM-dd string so it can be
        // compared as text with the selected date.
        this.todaysDate_yyyyMMdd = mNorritiaUtils.getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
    }

    @Override
    public int getCount()
    {
        // One row per outer array entry.
        return mStringVehicleNo.length;
    }

    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is never reused. Each row's
        // listener, colour and underline therefore start from the layout defaults instead of a
        // recycled row's state.
        convertView = mInflater.inflate(R.layout.content_norritia_checklist_home_row, null);

        // Get face for font
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface face2 = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");


        // Get fields from view
        TextView textView_vehicleNo = (TextView) convertView.findViewById(R.id.textView_vehicleNo);
        final TextView textView_status = (TextView) convertView.findViewById(R.id.textView_status);
        final TextView textView_driverName = (TextView) convertView.findViewById(R.id.textView_driverName);
        final ImageView imageView_arrow = (ImageView) convertView.findViewById(R.id.imageView12);

        // Set Font
        textView_vehicleNo.setTypeface(face);
        textView_status.setTypeface(face);
        textView_driverName.setTypeface(face2);


        // Set value
        textView_vehicleNo.setText(mStringVehicleNo[position][1]);




        // Set Status on View

        if (selectedDate_yyyyMMdd.equals(todaysDate_yyyyMMdd)) // Display Live data
        {

            // Set Driver Name
            try
            {
                String vehicleNo = mStringVehicleNo[position][0];
                String driverName = mStringVehicleNo[position][5];
                // Both "-" and an empty string mean no driver, and a name such as Sam is shown as
                // "(Sam)". A row too short to have column 5 throws into the catch, which clears
                // the label.
                if (!driverName.equals("-") && !driverName.equals(""))
                {
                    driverName = "(" + driverName + ")";
                    textView_driverName.setText(driverName);
                } else
                {
                    textView_driverName.setText("");
                }
            } catch (Exception ex)
            {
                textView_driverName.setText("");
            }

            // Set Status on the view
            if (mStringVehicleNo[position][2].equals("NOT_CHECKED"))
            {
                // Live codes are upper-case. An unrecognised code sets no text, so the status
                // keeps its inflated text.
                textView_status.setText(context.getResources().getString(R.string.vehicle_checklist_status_not_checked));
            }

            else if (mStringVehicleNo[position][2].equals("PART_CHECKED"))
            {
                textView_status.setText(context.getResources().getString(R.string.vehicle_checklist_status_partially_checked));
            }
            else if (mStringVehicleNo[position][2].equals("CHECKED"))
            {
                textView_status.setText(context.getResources().getString(R.string.vehicle_checklist_status_checked));
            }
            else if (mStringVehicleNo[position][2].equals("SUBMITTED"))
            {
                textView_status.setText(context.getResources().getString(R.string.vehicle_checklist_status_submitted));
            }
        }
        else // Display History data
        {

            // History codes are lower-case: only "notchecked" is shown as not checked, and any
            // other value counts as submitted. Exceptions here are swallowed, leaving the status
            // or driver label as inflated.
            try
            {
                // Set status on the view
                if (mStringVehicleNo[position][2].equals("notchecked"))
                {
                    textView_status.setText(context.getResources().getString(R.string.vehicle_checklist_status_not_checked));
                }

                else
                {
                    textView_status.setText(context.getResources().getString(R.string.vehicle_checklist_status_submitted));
                }


                // Set Driver Name
                if (!mStringVehicleNo[position][3].equals("-") && !mStringVehicleNo[position][3].equals(""))
                {
                    String driverName = "(" + mStringVehicleNo[position][3] + ")";
                    textView_driverName.setText(driverName);
                } else
                {
                    textView_driverName.setText("");
                }
            }

            catch (Exception ex)
            {

            }
        }




        // Colour, underline and arrow are chosen by comparing the displayed text with the
        // localized strings, not the raw codes. Partially checked matches no branch, so it keeps
        // the layout's colour and arrow visibility.
        if (textView_status.getText().toString().equals(context.getResources().getString(R.string.vehicle_checklist_status_submitted)))
        {
            textView_status.setTextColor(Color.parseColor("#039988"));
            imageView_arrow.setVisibility(View.GONE);
        }

        else if (textView_status.getText().toString().equals(context.getResources().getString(R.string.vehicle_checklist_status_checked)))
        {
            textView_status.setTextColor(Color.parseColor("#000000"));
            imageView_arrow.setVisibility(View.VISIBLE);
        }

        else if (textView_status.getText().toString().equals(context.getResources().getString(R.string.vehicle_checklist_status_not_checked)))
        {
            textView_status.setTextColor(Color.parseColor("#94075C"));
            // To set UNDERLINED
            textView_status.setPaintFlags(textView_status.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            imageView_arrow.setVisibility(View.GONE);
        }

        // Captured as final so the click listener picks its action from the text this row showed
        // when it was built.
        final String status = textView_status.getText().toString(); // Used to detect which operation needs to be loaded

        // Recognise row click here
        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Important for Edit and View checklist
                if (selectedDate_yyyyMMdd.equals(todaysDate_yyyyMMdd)) // Display Live data
                {
                    // Not checked, checked and partially checked all open the questions in EDIT
                    // mode, and submitted opens them in VIEW mode. Each branch passes driver_name
                    // from column 5, lady_care from column 7 and last_updated from column 3. Any
                    // other status does nothing on tap.
                    if (status.equals(context.getResources().getString(R.string.vehicle_checklist_status_not_checked)))
                    {
                        Intent supervisorIntent = new Intent(context, NorritiaSupervisorQuestion.class);
                        supervisorIntent.putExtra("vehicle_id", mStringVehicleNo[position][0]);
                        supervisorIntent.putExtra("vehicle_reg", mStringVehicleNo[position][1]);
                        supervisorIntent.putExtra("school_id", mStringSchoolId);
                        supervisorIntent.putExtra("selected_date", selectedDate_yyyyMMdd);
                        supervisorIntent.putExtra("driver_name", mStringVehicleNo[position][5]);
                        supervisorIntent.putExtra("lady_care", mStringVehicleNo[position][7]);
                        supervisorIntent.putExtra("last_updated", mStringVehicleNo[position][3]);
                        supervisorIntent.putExtra("OPEN_MODE", "EDIT");
                        context.startActivity(supervisorIntent);
                    } else if (status.equals(context.getResources().getString(R.string.vehicle_checklist_status_submitted)))
                    {
                        Intent supervisorIntent = new Intent(context, NorritiaSupervisorQuestion.class);
                        supervisorIntent.putExtra("vehicle_id", mStringVehicleNo[position][0]);
                        supervisorIntent.putExtra("vehicle_reg", mStringVehicleNo[position][1]);
                        supervisorIntent.putExtra("school_id", mStringSchoolId);
                        supervisorIntent.putExtra("selected_date", selectedDate_yyyyMMdd);
                        supervisorIntent.putExtra("driver_name", mStringVehicleNo[position][5]);
                        supervisorIntent.putExtra("lady_care", mStringVehicleNo[position][7]);
                        supervisorIntent.putExtra("last_updated", mStringVehicleNo[position][3]);
                        supervisorIntent.putExtra("OPEN_MODE", "VIEW");
                        context.startActivity(supervisorIntent);
                    } else if (status.equals(context.getResources().getString(R.string.vehicle_checklist_status_checked)) || status.equals(context.getResources().getString(R.string.vehicle_checklist_status_partially_checked)))
                    {
                        Intent supervisorIntent = new Intent(context, NorritiaSupervisorQuestion.class);
                        supervisorIntent.putExtra("vehicle_id", mStringVehicleNo[position][0]);
                        supervisorIntent.putExtra("vehicle_reg", mStringVehicleNo[position][1]);
                        supervisorIntent.putExtra("school_id", mStringSchoolId);
                        supervisorIntent.putExtra("selected_date", selectedDate_yyyyMMdd);
                        supervisorIntent.putExtra("driver_name", mStringVehicleNo[position][5]);
                        supervisorIntent.putExtra("lady_care", mStringVehicleNo[position][7]);
                        supervisorIntent.putExtra("last_updated", mStringVehicleNo[position][3]);
                        supervisorIntent.putExtra("OPEN_MODE", "EDIT");
                        context.startActivity(supervisorIntent);
                    }
                }
                else {
                    // History rows carry no checklist locally, so the tap records the row and
                    // fetches its data. The question screen opens later, from onDismiss.
                    selectedPosition = position;
                    serverCallForChecklistData();
                }

            }
        });


        return convertView;

    }

    // Server call to fetch Checklist data
    private void serverCallForChecklistData() {

        // Without a network connection, no dialog or thread is started and an alert is shown
        // instead. The (Activity) casts require the context to be an Activity.
        if(NorritiaServerConnector.isNetworkConnected(context)) {
            final ProgressDialog progressDialog = ProgressDialog.show(context, "Loading...", "Please wait", true);
            // The adapter itself is the dismiss listener, which is how the fetched response
            // reaches onDismiss once the worker closes the dialog.
            progressDialog.setOnDismissListener(this);
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> postPairs = new HashMap<String, String>();
                        postPairs.put("_action_code", "GET_VECHICLE_CHECKLIST");
                        // Column 0 of the tapped history row is sent as vehicle_seq, together with
                        // the selected date.
                        postPairs.put("vehicle_seq", mStringVehicleNo[selectedPosition][0]);
                        postPairs.put("check_date", selectedDate_yyyyMMdd);
                        // postData returns null when the call fails, so a failed call never
                        // reuses an earlier response.
                        serverResponse = NorritiaServerConnector.postData(postPairs, context);
                    } catch (Exception ex) {
                    } finally {
                        // When the activity is finishing or destroyed, the dialog is not
                        // dismissed, so onDismiss never runs and no screen is launched. Otherwise
                        // Android posts a dismiss from this worker thread to the dialog's own
                        // thread, so onDismiss runs on the UI thread.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing())
                                progressDialog.dismiss();
                        }
                    }

                }
            };
            mThread.start();
        }
        else {
            NorritiaUtils utils = NorritiaUtils.getInstance();
            utils.alertDialogForMessage((Activity)context, context.getResources().getString (R.string.no_internet_employee_checklist));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // A null response or a missing ERROR_CODE or data key throws into the catch, which
            // shows the same try-later alert as a non-SUCCESS code.
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                JSONArray data = serverResponse.getJSONArray("data");
                // History rows carry driver_name in column 3 and lady_care in column 4, unlike
                // live rows. The fetched checklist travels as JSON text in pass_json_array, and
                // this path opens the screen in VIEW mode.
                Intent supervisorIntent = new Intent(context, NorritiaSupervisorQuestion.class);
                supervisorIntent.putExtra("vehicle_id", mStringVehicleNo[selectedPosition][0]);
                supervisorIntent.putExtra("vehicle_reg", mStringVehicleNo[selectedPosition][1]);
                supervisorIntent.putExtra("school_id", mStringSchoolId);
                supervisorIntent.putExtra("pass_json_array", data.toString());
                supervisorIntent.putExtra("selected_date", selectedDate_yyyyMMdd);
                supervisorIntent.putExtra("driver_name", mStringVehicleNo[selectedPosition][3]);
                supervisorIntent.putExtra("lady_care", mStringVehicleNo[selectedPosition][4]);
                supervisorIntent.putExtra("OPEN_MODE", "VIEW");
                context.startActivity(supervisorIntent);

            } else {
                NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, context.getResources().getString(R.string.sorry_try_later));
            }
        } catch (Exception ex) {
            NorritiaUtils utils = NorritiaUtils.getInstance();
            utils.alertDialogForMessage((Activity) context, context.getResources().getString(R.string.sorry_try_later));
        }
    }
}
