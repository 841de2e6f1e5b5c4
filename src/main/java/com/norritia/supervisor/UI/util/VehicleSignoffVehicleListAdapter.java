/*
 * Lists a school's vehicles for a chosen date, showing whether each was checked and, when present,
 * who audited it and when. Tapping a checked vehicle fetches its checklist on a worker thread
 * behind a progress dialog, storing the reply in a shared field. The worker then dismisses the
 * dialog, and onDismiss reads that reply on the UI thread. On success, onDismiss opens the
 * question screen with the checklist JSON and the vehicle's audit fields. The tapped position is
 * stored first so both the worker and onDismiss read the same vehicle.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorVehicleSignOffQuestion;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleSignoffVehicleListAdapter extends BaseAdapter  implements DialogInterface.OnDismissListener{

    private Activity mActivity=null;
    /**
     * Columns used are [0] vehicle sequence, [1] registration, [2] status, [3] audit time or "-",
     * [4] audit remark, [5] auditor and [6], which is compared with "-".
     */
    private String[][] mStringVehicleData;
    private String mStringSchoolSeq;
    /**
     * Sent as check_date and forwarded to the question screen unchanged.
     */
    private String mStringSelectedDate_yyyyMMdd;
    private JSONObject serverResponse;
    /**
     * Written on tap, then read by the worker thread and by onDismiss.
     */
    private int selectedPosition;
    private String schoolName="";

    public VehicleSignoffVehicleListAdapter(Activity activity, String[][] macStringVehicleData,
                                            String macStringSchoolName, String macStringSchoolSeq, String macSelectedDate_yyyyMMdd)
    {
        this.mStringVehicleData=macStringVehicleData;
        this.mActivity=activity;
        this.mStringSchoolSeq=macStringSchoolSeq;
        this.mStringSelectedDate_yyyyMMdd=macSelectedDate_yyyyMMdd;
		this.schoolName =macStringSchoolName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View row = inflater.inflate(
                R.layout.content_veh_sign_off_vehicle_list_row, null);

        TextView vehicleNumber = (TextView) row.findViewById(R.id.textView_vehicleNum);
        TextView status = (TextView) row.findViewById(R.id.textView_status);
        TextView auditDetails = (TextView) row.findViewById(R.id.textView_auditDetails);
        TextView auditOn = (TextView) row.findViewById(R.id.textView_auditOn);
        LinearLayout auditData = (LinearLayout) row.findViewById(R.id.linearLayout_auditData);

        Typeface face = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface face2 = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesTenLTStd-Roman.otf");
        vehicleNumber.setTypeface(face);
        status.setTypeface(face);
        auditDetails.setTypeface(face);
        auditOn.setTypeface(face);

        vehicleNumber.setText(mStringVehicleData[position][1]);
        // Only the exact value "notchecked" counts as unchecked; any other status is shown as
        // checked in blue.
        if (mStringVehicleData[position][2].equals("notchecked")) {
            status.setText("Not Checked");
            status.setTextColor(Color.parseColor("#e70808"));
        } else {
            status.setText("Checked");
            status.setTextColor(Color.parseColor("#0f5db6"));
        }
        // The audit block is hidden only when both [6] and [3] are "-". If either holds a value,
        // the block is shown.
        if (mStringVehicleData[position][6].equals("-")&&mStringVehicleData[position][3].equals("-")) {
            auditData.setVisibility(View.GONE);
            auditDetails.setText("");
            auditOn.setText("");
        } else {
            auditData.setVisibility(View.VISIBLE);
            // Keeps only the time of day in 12-hour form; for example, a stored time of 14:05:09
            // becomes 02:05:09 PM.
            String s = NorritiaUtils.getInstance().changeDateFormat(mStringVehicleData[position][3], "yyyy-MM-dd HH:mm:ss", "hh:mm:ss a");
            auditDetails.setText(mActivity.getResources().getString(R.string.audit_data, mStringVehicleData[position][5]));
            auditOn.setText(mActivity.getResources().getString(R.string.audit_on_data, s));
        }
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps on unchecked vehicles do nothing, because there is no checklist to fetch
                // for them.
                if(!mStringVehicleData[position][2].equals("notchecked")){
                    selectedPosition=position;
                    serverCallForChecklistData();
                }
            }
        });
        return row;
    }

    private void serverCallForChecklistData() {
        if (NorritiaServerConnector.isNetworkConnected(mActivity)) {
            final ProgressDialog dia = ProgressDialog.show(mActivity,
                    "Loading...", "Please wait", true);
            // Makes onDismiss the continuation that runs once the worker closes the dialog.
            dia.setOnDismissListener(this);
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> requestParams = new HashMap<String, String>();
                        // The request names the vehicle by its sequence and the date already
                        // chosen for this list.
                        requestParams.put("_action_code", "GET_VECHICLE_CHECKLIST");
                        requestParams.put("vehicle_seq", mStringVehicleData[selectedPosition][0]);
                        requestParams.put("check_date", mStringSelectedDate_yyyyMMdd);
                        // This field is shared with the UI thread. postData returns null when the
                        // request fails, and onDismiss shows the retry message.
                        serverResponse = NorritiaServerConnector.postData(requestParams, mActivity);
                    } catch (Exception e) {

                    } finally {
                        // Dismisses the dialog after success or failure, but only while it is
                        // showing and the activity is alive. Dismissing it triggers onDismiss.
                        if (dia != null && dia.isShowing()) {
                            if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                                dia.dismiss();
                            }
                        }
                    }
                }
            }.start();
        } else {
            // Without a network connection, the user only sees this message and no request is
            // made.
            NorritiaUtils.getInstance().alertDialogForMessage(
                    mActivity, mActivity.
                            getResources().getString(
                                    R.string.no_internet_employee_checklist));
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // A missing ERROR_CODE or data key throws JSONException and falls to the retry
            // message. Unlike the school list, an empty data array still opens the question
            // screen.
            if ((serverResponse.getString("ERROR_CODE")).equals("SUCCESS")) {
                JSONArray jbArray = serverResponse.getJSONArray("data");
                // Forwards the vehicle sequence and registration, the school sequence and name,
                // the date, the checklist JSON, and the vehicle's audit time, auditor and remark.
                Intent intent=new Intent(mActivity, NorritiaSupervisorVehicleSignOffQuestion.class);
                intent.putExtra("vehicle_id", mStringVehicleData[selectedPosition][0]);
                intent.putExtra("vehicle_reg", mStringVehicleData[selectedPosition][1]);
                intent.putExtra("school_id", mStringSchoolSeq);
                intent.putExtra("selected_date", mStringSelectedDate_yyyyMMdd);
                intent.putExtra("pass_json_data",jbArray.toString());
                intent.putExtra("audit_on", mStringVehicleData[selectedPosition][3]);
                intent.putExtra("audit_by", mStringVehicleData[selectedPosition][5]);
                intent.putExtra("audit_remark", mStringVehicleData[selectedPosition][4]);
                intent.putExtra("selected_school_name", schoolName);
                mActivity.startActivity(intent);
            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.
                        getResources().getString(R.string.sorry_try_later));
            }
        }catch (Exception e)
        {
            NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.
                    getResources().getString(R.string.sorry_try_later));
        }
    }

    @Override
    public int getCount() {
        // The row count is the number of vehicle rows; getItem and getItemId are not used to
        // identify rows.
        return mStringVehicleData.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
