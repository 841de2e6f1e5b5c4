/*
 * Backs a list of reported incidents: each row of the two-dimensional string array becomes a row
 * view that shows the incident's title and time, with a remove area and a details button. Both
 * actions post the row's incident sequence to NorritiaServerConnector on a background thread while
 * a progress dialog is showing. The shared serverResponse field carries the reply to the code that
 * runs once the dialog is dismissed. Details opens NorritiaSupervisorViewIncident with the
 * returned data and the school name. Deletion sets NorritiaSupervisorReportIncident.isDeleted and
 * leaves the follow-up to the activity's own dismiss listener.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorReportIncident;
import com.norritia.supervisor.UI.NorritiaSupervisorViewIncident;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An adapter for the report incident list view
 */

public class NorritiaReportIncidentAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Each row holds at least three strings: index 0 is the incident sequence sent to the server,
     * 1 is the title and 2 is the time shown in the row.
     */
    private String[][] mStringIncidentData;
    /**
     * Written by the worker threads of both viewDetails and delete_incident and read by the
     * dismiss listener in viewDetails; it holds the latest reply of either request.
     */
    private JSONObject serverResponse;
    /**
     * Passed on unchanged to NorritiaSupervisorViewIncident.
     */
    private String mStringSchoolName;

    public NorritiaReportIncidentAdapter(Activity activity, String[][] stringIncidentData,
                                           String stringSchoolName) {

        this.mActivity = activity;
        this.mStringIncidentData = stringIncidentData;
        this.mStringSchoolName = stringSchoolName;

    }

    @Override
    public int getCount() {
        // One row per incident; an empty array gives an empty list.
        return mStringIncidentData.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own listeners bound to its position.
        convertView = inflater.inflate(R.layout.content_norritia_report_incident_row, null);

        TextView textViewReportTitle = (TextView) convertView.findViewById(R.id.textView_reportTitle);
        TextView textViewReportTimeHeading = (TextView) convertView.findViewById(R.id.textView_reportTimeHeading);
        TextView textViewReportTime = (TextView) convertView.findViewById(R.id.textView_reportTime);
        ImageView imageViewRemove = (ImageView) convertView.findViewById(R.id.imageView_remove);
        Button buttonViewDetails = (Button) convertView.findViewById(R.id.button_viewDetails);
        LinearLayout linearLayoutRemove = (LinearLayout) convertView.findViewById(R.id.linearLayout_remove);

        // The font is read from the assets on every call to getView.
        Typeface tfTimesNewRomanMTStdBold = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");
        textViewReportTitle.setTypeface(tfTimesNewRomanMTStdBold);
        textViewReportTime.setTypeface(tfTimesNewRomanMTStdBold);
        textViewReportTimeHeading.setTypeface(tfTimesNewRomanMTStdBold);
        buttonViewDetails.setTypeface(tfTimesNewRomanMTStdBold);

        textViewReportTitle.setText(mStringIncidentData[position][1]);
        textViewReportTime.setText(mStringIncidentData[position][2]);

        // position is final, so each listener keeps the row it was created for.
        linearLayoutRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_confirmation(position);
            }
        });
        buttonViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetails(position);
            }
        });

        return convertView;
    }

    private void viewDetails(final int position) {

        // The dialog is indeterminate; its dismissal, not the end of the thread, drives what
        // happens next.
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "Searching...", "Please wait", true);
        // Runs on the main thread after the worker dismisses the dialog. If the post threw,
        // serverResponse is still the empty object set before the call, or null if postData
        // returned null. Either way the read below throws, and the catch shows the retry message.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Any ERROR_CODE other than SUCCESS shows the same message as a failed
                    // request.
                    if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                        JSONArray jsonArrayIncidentDetails = serverResponse.getJSONArray("data");
                        Intent intent = new Intent(mActivity, NorritiaSupervisorViewIncident.class);
                        // Both extras use string resources as keys; the array goes across as its
                        // JSON text.
                        intent.putExtra(mActivity.getResources().
                                getString(R.string.home_page_emp_checklist_school_name), mStringSchoolName);
                        intent.putExtra(mActivity.getResources().getString(R.string.pass_json_array),
                                jsonArrayIncidentDetails.toString());
                        mActivity.startActivity(intent);

                    } else {
                        NorritiaUtils.getInstance().alertDialogForMessage(mActivity,
                                mActivity.getResources().getString(R.string.sorry_try_later));
                    }

                } catch (Exception e) {
                    NorritiaUtils.getInstance().alertDialogForMessage(mActivity,
                            mActivity.getResources().getString(R.string.sorry_try_later));
                }
            }
        });

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    HashMap<String, String> hashMapRegister = new HashMap<>();
                    hashMapRegister.put("_action_code", "GET_INCIDENT_DETAILS");
                    hashMapRegister.put("incident_seq", mStringIncidentData[position][0]);
                    // Reset first, so a failed post leaves an empty object rather than the reply
                    // to an earlier request.
                    serverResponse = new JSONObject();
                    serverResponse = NorritiaServerConnector.postData(hashMapRegister, mActivity);

                } catch (Exception e) {
                    // The dialog is dismissed in the finally block
                }
                finally {
                    // Dismissal is skipped when the activity is destroyed or finishing; the
                    // dismiss listener then never runs and nothing further is shown.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            if(!mActivity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            }

        };
        thread.start();
    }

    private void delete_confirmation(final int position) {

        // Not cancelable, so the user has to pick Yes or No.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity);
        builder.setMessage(mActivity.getResources().getString(R.string.incident_delete_confirmation));
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The deletion starts before the confirmation closes.
                        delete_incident(position);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();

    }

    private void delete_incident(final int position) {

        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "Deleting...", "Please wait", true);
        // The activity itself must implement DialogInterface.OnDismissListener, or this cast
        // throws ClassCastException; that listener, not this adapter, reacts after the deletion.
        progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) mActivity);

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    HashMap<String, String> hashMapRegister = new HashMap<>();
                    hashMapRegister.put("_action_code", "DELETE_INCIDENT");
                    hashMapRegister.put("incident_seq", mStringIncidentData[position][0]);
                    serverResponse = new JSONObject();
                    serverResponse = NorritiaServerConnector.postData(hashMapRegister, mActivity);

                    // A missing ERROR_CODE or a null reply throws and lands in the catch, which
                    // shows the same error as a non-SUCCESS code.
                    if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                        // Set on the worker thread before the finally block dismisses the dialog,
                        // so the flag is already true when the activity's dismiss listener runs.
                        NorritiaSupervisorReportIncident.isDeleted = true;

                    } else {
                        // Dialogs are shown on the main thread, hence runOnUiThread; the progress
                        // dialog may be dismissed before this alert appears.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                NorritiaUtils.getInstance().alertDialogForMessage(mActivity,
                                        mActivity.getResources().getString(R.string.incident_delete_error));
                            }
                        });

                    }

                } catch (Exception e) {
                    // The dialog is dismissed in the finally block
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NorritiaUtils.getInstance().alertDialogForMessage(mActivity,
                                    mActivity.getResources().getString(R.string.incident_delete_error));
                        }
                    });
                }
                finally {
                    // This is the same guard as in viewDetails; when it skips the dismissal, the
                    // activity's listener does not run.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            if(!mActivity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            }

        };
        thread.start();
    }

}
