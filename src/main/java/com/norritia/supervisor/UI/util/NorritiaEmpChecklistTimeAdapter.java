/*
 * Shows one list row for each check time of one employee's checklist on one date, and opens the
 * result screen for the row that is tapped. A tap shows a progress dialog and starts a background
 * thread that posts a request for that row's response sequence. The thread stores the JSON reply
 * in the shared serverResponse field and then dismisses the dialog. The dismiss listener reads
 * that field and builds the result Intent from the employee fields and the first record of the
 * reply, so the dialog's dismissal is the hand-off point between the thread and the UI.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpCheckListResult;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NorritiaEmpChecklistTimeAdapter extends BaseAdapter {
	
	private Activity mActivity 					= null;
	/**
	 * Each row is a string array: column 0 holds the response sequence sent to the server and
	 * passed on, column 2 the displayed time, and column 4 the checked-by value given to the
	 * result screen.
	 */
	private String[][] mStringCheckTimeList 	= null;
	private String mStringEmployeeId 			= null;
	private String mStringCheckDate_yyyyMMdd 	= null;
	private String mStringEmployeeName			= null;
	private String mStringEmployeeType			= null;
	private String mStringVehicleNo				= null;
	private String mStringChecklistName			= null;
	private String mStringChecklistType			= null;
	/**
	 * Written by the request thread and read by the dismiss listener; one field is shared by every
	 * row, so it holds the reply to the latest request that completed.
	 */
	private JSONObject serverResponse 			= null;
	
	public NorritiaEmpChecklistTimeAdapter(Activity _activity, String[][] _stringCheckTimeList,
			String _stringEmployeeId, String _stringCheckDate_yyyyMMdd, String _stringEmployeeName,
			String _stringEmployeeType, String _stringVehicleNo, String _stringChecklistName,
			String _stringChecklistType) {
		this.mActivity 					= _activity;
		this.mStringCheckTimeList 		= _stringCheckTimeList;
		this.mStringEmployeeId 			= _stringEmployeeId;
		this.mStringCheckDate_yyyyMMdd	= _stringCheckDate_yyyyMMdd;
		this.mStringEmployeeName		= _stringEmployeeName;
		this.mStringEmployeeType		= _stringEmployeeType;
		this.mStringVehicleNo			= _stringVehicleNo;
		this.mStringChecklistName		= _stringChecklistName;
		this.mStringChecklistType		= _stringChecklistType;
	}

	@Override
	public int getCount() {
		// The row count is the length of the outer table, so a null table throws here.
		return mStringCheckTimeList.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed only by position; no item object or stable id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so the incoming convertView is never reused, and
		// the typeface below is also loaded from assets each time.
		convertView 			= inflater.inflate(R.layout.content_norritia_emp_checklist_time_row, null);
        TextView textViewtime 	= (TextView) convertView.findViewById(R.id.textView_time);
        TextView textViewStatus = (TextView) convertView.findViewById(R.id.textView_inspectionAt);
        Typeface fontType = Typeface.createFromAsset(mActivity.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
        textViewStatus.setTypeface(fontType);
        textViewtime.setTypeface(fontType);
        // For a row such as {"7", x, "09:30", y, "Lead"} the row shows "09:30", and a tap requests
        // response_seq "7".
        textViewtime.setText(mStringCheckTimeList[position][2]);
        
        convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					final ProgressDialog pDialog = ProgressDialog.show(mActivity, "Searching...", "Please wait", true);
					// The result screen is opened once the background request has finished and the dialog is gone
					pDialog.setOnDismissListener(new OnDismissListener() {
				        @Override
				        public void onDismiss(DialogInterface arg0) {
				            try {
				            	// Null means no request has yet stored a reply, for example when
				            	// the first request threw before its assignment.
				            	if( serverResponse == null ) {
				            		NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity,
				            				mActivity.getResources().getString(R.string.some_error));
				            		return;
				            	}
				            	String errorCode = serverResponse.getString("ERROR_CODE");
				            	// Any other error code leaves the dialog closed without opening a
				            	// screen or showing a message.
				            	if( errorCode.equals("SUCCESS") ) {
				            		JSONArray jarray = serverResponse.getJSONArray("data");
				            		
				            		// Only the first record of "data" is used; an empty array
				            		// throws a JSONException, which is handled below.
				            		JSONObject jObject = jarray.getJSONObject(0);
				            		
				            		Intent checkInIntent = new Intent(mActivity, NorritiaSupervisorEmpCheckListResult.class);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_employee_id), mStringEmployeeId);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_check_date), mStringCheckDate_yyyyMMdd);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_empl_name), mStringEmployeeName);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_veh_no), mStringVehicleNo);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_empl_type), mStringEmployeeType);
				            		// The position is final, so the listener uses the row that was
				            		// tapped, not a later one.
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_response_seq),
				            				mStringCheckTimeList[position][0]);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_name), mStringChecklistName);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_type), mStringChecklistType);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_response), jObject.getString("response"));
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_check_time), jObject.getString("response_date"));
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_comments), jObject.getString("comments"));
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_checked_by), mStringCheckTimeList[position][4]);
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_driver_image), jObject.getString("image_path"));
				            		checkInIntent.putExtra(mActivity.getResources().getString(R.string.pass_report_image), jObject.getString("report_path"));
				            		
				            		mActivity.startActivity(checkInIntent);
				            	}
				            } catch( JSONException j ) {
				            	
				            	// A missing key in the reply, or an array with no records, ends
				            	// here and shows the same error message as a null reply.
				            	NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity,
				            			mActivity.getResources().getString(R.string.some_error));
				            }
				        }
				    });
					new Thread() {
				        public void run() {
				            try{
				            	HashMap<String, String> postData = new HashMap<String, String>();
				            	// The action code selects the server operation; the other three
				            	// fields identify the employee, the date and the single check.
				            	postData.put("_action_code", "GET_CHECKLIST_ITEM_EMP");
				            	postData.put("emp_id", mStringEmployeeId);
				            	postData.put("check_date", mStringCheckDate_yyyyMMdd);
				            	postData.put("response_seq",
				            			mStringCheckTimeList[position][0]);
				            	// On success the reply is stored before the finally block
				            	// dismisses the dialog, so the listener sees it.
				            	serverResponse = NorritiaServerConnector.postData(postData,mActivity);
				            }catch(Exception e){
								// The dialog is dismissed only while the activity is alive; if it
								// is finishing or destroyed, the dialog stays up and the listener
								// never runs.
								if(pDialog!=null&&pDialog.isShowing()&&mActivity!=null&&!mActivity.isDestroyed()&&!(mActivity.isFinishing())){
									 pDialog.dismiss();
								 }		
							}finally{
								 // This runs after success as well as failure, so it is the normal
								 // dismissal; Dialog.dismiss called off the main thread is posted
								 // to the dialog's handler, so the listener runs on the UI thread.
								 if(pDialog!=null&&pDialog.isShowing()&&mActivity!=null&&!mActivity.isDestroyed()&&!(mActivity.isFinishing())){
									 pDialog.dismiss();
								 }						 
							}			   
				        }
				    }.start();
				}catch(Exception e){}
			}
		});
		
        return convertView;
	}
	
}
