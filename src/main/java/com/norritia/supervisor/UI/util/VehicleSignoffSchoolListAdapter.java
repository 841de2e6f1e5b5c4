/*
 * Lists schools and, when one is tapped, fetches today's checklist audit for it before opening the
 * vehicle list screen. A tap records the chosen position and starts a worker thread behind a
 * progress dialog; the worker stores the server reply in a shared field. When the worker dismisses
 * the dialog, onDismiss runs on the UI thread and reads that field. onDismiss then either launches
 * the next screen with the returned vehicle data or shows a message. The dialog's dismissal is
 * therefore the hand-off point between the worker and the UI.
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
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorVehicleSignoffVehicleList;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleSignoffSchoolListAdapter extends BaseAdapter implements DialogInterface.OnDismissListener
{
	private Activity mActivity=null;
	/**
	 * Column [0] is the school sequence, which is sent to the server and passed on to the next
	 * screen. Column [2] is the school name.
	 */
	private String mStringSchoolData[][];
	/**
	 * This is written by the worker thread and read in onDismiss. postData sets it to null when
	 * the new request fails.
	 */
	JSONObject serverResponse;
    /**
     * Set on tap, then read by both the worker thread and onDismiss, so it must be set before the
     * request starts.
     */
    private int selectedPosition;

	public VehicleSignoffSchoolListAdapter(Activity activity,String[][] macStringSchoolData)
	{
		this.mStringSchoolData=macStringSchoolData;
		this.mActivity=activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View row = inflater.inflate(
				R.layout.content_veh_sign_off_school_list_row, null);

        final TextView t;
        t=(TextView) row.findViewById(R.id.textView_schoolName);
        Typeface face = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");
        t.setTypeface(face);
        t.setText(mStringSchoolData[position][2]);
        // Icons alternate by position: rows 0 and 2 get the blue school icon, and row 1 gets the
        // green one.
        if (position % 2 == 0) {
            t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.school_icon_blue, 0, 0, 0);
        } else {
            t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.school_icon_green, 0, 0, 0);
        }
        row.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
                selectedPosition=position;
                serverCallForVehicleDetails();
			}
		});
		return row;
	}
    private void serverCallForVehicleDetails() {
        // Formats the device's current time as yyyy-MM-dd, so the request always asks for today's
        // audit. It is computed before the thread starts and captured as a final value.
        final String currentDay=NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()),"yyyy-MM-dd");
        if (NorritiaServerConnector.isNetworkConnected(mActivity)) {
            // Registering this adapter as the dismiss listener is what makes onDismiss run after
            // the request.
            final ProgressDialog dia = ProgressDialog.show(mActivity,
                    "Loading...", "Please wait", true);
            dia.setOnDismissListener(this);
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> requestParams = new HashMap<String, String>();
                        requestParams.put("_action_code", "GET_CHECKLIST_AUDIT");
                        requestParams.put("check_date", currentDay);
                        requestParams.put("school_seq", mStringSchoolData[selectedPosition][0]);
                        serverResponse = NorritiaServerConnector.postData(requestParams, mActivity);
                    } catch (Exception e) {

                    } finally {
                        // Runs whether postData returned or threw. The dialog is only dismissed
                        // while it is showing and the activity is still alive. That dismissal is
                        // the only path into onDismiss.
                        if (dia != null && dia.isShowing()) {
                            if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                                dia.dismiss();
                            }
                        }
                    }
                }
            }.start();
        } else {
            // Without a network connection, no dialog or request is started; only the message is
            // shown.
            NorritiaUtils.getInstance().alertDialogForMessage(
                    mActivity, mActivity.
                            getResources().getString(
                                    R.string.no_internet_employee_checklist));
        }
    }
	@Override
	public int getCount()
	{
		return mStringSchoolData.length;
	}
	@Override
	public Object getItem(int arg0)
	{
		return null;
	}
	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // A null response from a failed request throws here, and the catch block shows
            // the retry message.
            if ((serverResponse.getString("ERROR_CODE")).equals("SUCCESS")) {
                JSONArray jArray = serverResponse.getJSONArray("data");
                // A successful reply with an empty data array shows the no-vehicle message instead
                // of opening the list.
                if (jArray.length()==0) {
                    NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.
                            getResources().getString(R.string.no_vehicle2));
                } else {
                    // Passes the school sequence under a resource-defined key, the name under a
                    // literal key, and the vehicle data as a JSON string.
                    Intent intent = new Intent(mActivity, NorritiaSupervisorVehicleSignoffVehicleList.class);
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_school_seq),
                            mStringSchoolData[selectedPosition][0]);
                    intent.putExtra("pass_school_name",
                            mStringSchoolData[selectedPosition][2]);
                    intent.putExtra(mActivity.getResources().getString(R.string.pass_json_array), jArray.toString());
                    mActivity.startActivity(intent);
                }
            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.
                        getResources().getString(R.string.sorry_try_later));
            }
        }catch (Exception e)
        {
            // This also covers a reply missing ERROR_CODE or data, because JSONObject throws
            // JSONException for an absent key.
            NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.
                    getResources().getString(R.string.sorry_try_later));
        }
    }
}
