/*
 * Lists one row per checklist item for an employee and check date, with a status icon and up to
 * two buttons. Which buttons show depends on whether the check date is today, the item's type and
 * an alcohol-failure flag. One button opens a save screen for the item. The other posts
 * GET_EMP_SUBMISSIONS_DAY on a worker thread, stores the reply in the shared serverResponse field
 * and dismisses a progress dialog; that dismissal runs onDismiss. onDismiss then branches on the
 * number of submissions: none shows a closing message, one triggers a second detail request and
 * opens a result screen, and several open a time-list screen with the raw array.
 */
package com.norritia.supervisor.UI.util;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpCheckListResult;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpCheckListTime;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpChecklistSave;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NorritiaDriverChecklistItemAdapter extends BaseAdapter implements OnDismissListener {

	private Activity mActivity = null ;
	/**
	 * Each row uses index 0 as the question sequence sent to the server, 1 as the shown name, 2 as
	 * the checklist type (compared with "ALCOMETER") and 3 as a status string.
	 */
	private String[][] mStringChecklist = null ;
	private String mStringEmployeeId = null ;
	private String mStringCheckDate_yyyyMMdd = null ;
	/**
	 * Compared with the check date by plain string equality, so the caller must pass the check
	 * date in the same yyyy-MM-dd text form.
	 */
	private String mStringCurrentDate_yyyyMMdd = null ;
	private String mStringEmployeeName = null ;
	private ProgressDialog progressDialog = null ;
	/**
	 * Written by the worker threads and read in onDismiss and in the nested dismiss listener.
	 */
	private JSONObject serverResponse = null ;
	private String mStringEmployeeType = null ;
	private String mStringVehicleNo = null ;
	/**
	 * Set on each add-new click so onDismiss can index mStringChecklist after the request returns.
	 */
	private int selectedPosition ;
	private String mStringSelectedChkLstName ;
	private String mStringSelectedChkLstType ;
	/**
	 * When true, rows other than ALCOMETER get no view-detail button, even for today.
	 */
	private boolean isAlcoFailed ;

	public NorritiaDriverChecklistItemAdapter(Activity pActivity, String[][] pStringChecklistItems, String pStringEmployeeId, String pStringCheckDate_yyyyMMdd, String pStringEmployeeName, String pStringEmployeeType, String pStringVehicleNo, boolean is_alco_failed) {

		mActivity = pActivity ;

		mStringChecklist = pStringChecklistItems ;

		this.mStringEmployeeId = pStringEmployeeId ;
		this.mStringCheckDate_yyyyMMdd = pStringCheckDate_yyyyMMdd ;

		this.mStringEmployeeName = pStringEmployeeName ;
		this.mStringEmployeeType = pStringEmployeeType ;
		this.mStringVehicleNo = pStringVehicleNo ;
		
		this.isAlcoFailed = is_alco_failed ;
		
		// Computed once, so an adapter kept past midnight still compares against the day it was
		// built.
		mStringCurrentDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd") ;

	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is ignored, so every call inflates and wires a fresh row.
		View rowView = inflater.inflate(R.layout.content_norritia_driver_checklist_item_row, null);

		// The font is loaded from assets again on every getView call.
		Typeface customFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

		TextView textViewChecklistItem = (TextView) rowView.findViewById(R.id.textView_checklistItem);
		ImageView imageViewCheckLstStatus = (ImageView) rowView.findViewById(R.id.imageView_status);
		// The variable buttonViewDetail is bound to the id button_addNew and buttonAddNew to
		// button_viewDetails; layout changes must follow the ids, not the variable names.
		Button buttonViewDetail = (Button) rowView.findViewById(R.id.button_addNew);
		Button buttonAddNew = (Button) rowView.findViewById(R.id.button_viewDetails);
		
		// Both buttons start hidden and are only made visible by the rules below.
		buttonViewDetail.setVisibility(View.GONE) ;
		buttonAddNew.setVisibility(View.GONE);
		
		textViewChecklistItem.setTypeface(customFont);
		buttonViewDetail.setTypeface(customFont);
		buttonAddNew.setTypeface(customFont);

		textViewChecklistItem.setText(mStringChecklist[position][1]);
		
		// Status "yes" shows a tick, "no" a cross, and any other value an exclamation icon.
		if (mStringChecklist[position][3].equals("yes")) {
			imageViewCheckLstStatus.setImageResource(R.drawable.ic_tick);
		} else if (mStringChecklist[position][3].equals("no")) {
			imageViewCheckLstStatus.setImageResource(R.drawable.ic_cross);
		} else {
			imageViewCheckLstStatus.setImageResource(R.drawable.excl);
		}

		// Only today's checks can be edited; for example, an ALCOMETER row with status "no" stays
		// hidden while one with "yes" or any other value shows, and other rows show only if
		// isAlcoFailed is false.
		if (mStringCheckDate_yyyyMMdd.equals(mStringCurrentDate_yyyyMMdd)) {
			
			if(mStringChecklist[position][2].equals("ALCOMETER")){
				
				if (!mStringChecklist[position][3].equals("no")) {
					buttonViewDetail.setVisibility(View.VISIBLE);
				}

			} else if (!isAlcoFailed) {
				
				buttonViewDetail.setVisibility(View.VISIBLE);
				
			}
			
		}
		
		// Add-new depends only on status, not on date, so past rows marked "yes" or "no" still get
		// it.
		if (mStringChecklist[position][3].equals("no") || mStringChecklist[position][3].equals("yes")) {
			buttonAddNew.setVisibility(View.VISIBLE);
		}

		buttonAddNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// position is final so the listener uses the row it was created for.
				loadAllTimes(position);

			}
		});

		buttonViewDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, NorritiaSupervisorEmpChecklistSave.class);
				intent.putExtra(mActivity.getResources().getString(R.string.pass_check_date), mStringCheckDate_yyyyMMdd);
				intent.putExtra(mActivity.getResources().getString(R.string.pass_employee_id), mStringEmployeeId);
				intent.putExtra(mActivity.getResources().getString(R.string.pass_empl_name), mStringEmployeeName);
				intent.putExtra(mActivity.getResources().getString(R.string.pass_empl_type), mStringEmployeeType);
				intent.putExtra(mActivity.getResources().getString(R.string.pass_veh_no), mStringVehicleNo);

				intent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_name), mStringChecklist[position][1]);
				intent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_type), mStringChecklist[position][2]);
				// Column 0 is passed as the question sequence for the save screen.
				intent.putExtra(mActivity.getResources().getString(R.string.pass_question_seq), mStringChecklist[position][0]);

				mActivity.startActivity(intent);

			}
		});

		return rowView;
	}

	public int getCount() {

		// One row per checklist entry; a null array would throw here.
		return mStringChecklist.length;

	}

	public Object getItem(int position) {

		// getItem returns null and getItemId returns 0 for every row, so callers cannot rely on
		// them.
		return null;

	}

	public long getItemId(int position) {

		return 0;
		
	}

	private void loadAllTimes(final int id_position) {
		this.selectedPosition = id_position ;

		// The dialog is indeterminate, and its dismissal is the signal that the request ended; see
		// onDismiss.
		progressDialog = ProgressDialog.show(mActivity, "Searching...", "Please wait", true);
		progressDialog.setOnDismissListener(this);

		// Name and type are copied now because the single-submission path reads these fields, not
		// the array.
		this.mStringSelectedChkLstName  = mStringChecklist[id_position][1];
		this.mStringSelectedChkLstType = mStringChecklist[id_position][2] ;

		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("_action_code", "GET_EMP_SUBMISSIONS_DAY");
					map.put("emp_id", mStringEmployeeId);
					map.put("check_date", mStringCheckDate_yyyyMMdd);
					map.put("question_seq", mStringChecklist[id_position][0]);

					serverResponse = NorritiaServerConnector.postData(map, mActivity);

				} catch (Exception e) {

					// the dialog is dismissed in finally; onDismiss handles the missing response

				} finally {

					// If the activity is finishing or destroyed, the dialog is left alone and
					// onDismiss is not triggered from here.
					if (progressDialog != null && progressDialog.isShowing()
							&& mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}

				}
			}
		}.start();

	}

	/**
	 * Runs when the submissions dialog closes and picks the next screen from the shared
	 * serverResponse.
	 */
	public void onDismiss(DialogInterface dialog) {

		try {
			// serverResponse is one field shared by every request from this adapter. postData sets
			// it to null when the request fails. If it is null, the
			// NullPointerException falls to the outer catch and shows the "try later" message.
			if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

				// Branches on the size of "data": 0 gives a message, 1 fetches details, 2 or more
				// opens the time list.
				final JSONArray myJsonArray = serverResponse.getJSONArray("data");

				if (myJsonArray.length() == 0) {

					NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity, mActivity.getResources().getString(R.string.no_checklist_details_available));

				} else if (myJsonArray.length() == 1) {

					// The single submission supplies response_seq for the detail request and
					// checked_by for the result screen.
					final JSONObject jobj = myJsonArray.getJSONObject(0);

					// This local dialog shadows the field and has its own listener, so its
					// dismissal does not re-enter this onDismiss.
					final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "Searching...", "Please wait", true);
					progressDialog.setOnDismissListener(new OnDismissListener() {

						public void onDismiss(DialogInterface dialog1) {

							try {
								// By the time this listener runs, serverResponse holds the
								// GET_CHECKLIST_ITEM_EMP reply, not the submission list this
								// method started with. If that reply's ERROR_CODE is not SUCCESS,
								// nothing is shown; a null reply shows some_error.
								if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

									// Only the first element of the detail "data" array is used.
									final JSONObject jobj1 = serverResponse.getJSONArray("data").getJSONObject(0);

									Intent myIntent = new Intent(mActivity, NorritiaSupervisorEmpCheckListResult.class);
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_employee_id), mStringEmployeeId);
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_check_date), mStringCheckDate_yyyyMMdd);
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_empl_name), mStringEmployeeName);
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_veh_no), mStringVehicleNo);
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_empl_type), mStringEmployeeType);

									// Values come from two replies: jobj (submission list) gives
									// response_seq and checked_by, jobj1 (details) gives the rest.
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_response_seq), jobj.getString("response_seq"));
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_name), mStringSelectedChkLstName);
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_type), mStringSelectedChkLstType);

									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_response), jobj1.getString("response"));
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_check_time), jobj1.getString("response_date"));
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_comments), jobj1.getString("comments"));
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_checked_by), jobj.getString("checked_by"));
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_driver_image), jobj1.getString("image_path"));
									myIntent.putExtra(mActivity.getResources().getString(R.string.pass_report_image), jobj1.getString("report_path"));

									mActivity.startActivity(myIntent);
								}
							} catch (Exception e) {
								// Any missing key in either object throws a JSONException and
								// lands here.
								NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity, mActivity.getResources().getString(R.string.some_error));
							}

						}
					});

					new Thread() {
						public void run() {
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("_action_code", "GET_CHECKLIST_ITEM_EMP");
								map.put("emp_id", mStringEmployeeId);
								map.put("check_date", mStringCheckDate_yyyyMMdd);
								map.put("response_seq", jobj.getString("response_seq"));

								serverResponse = NorritiaServerConnector.postData(map, mActivity);

							} catch (Exception e) {

								// An empty object makes the listener's getString("ERROR_CODE")
								// throw, which shows some_error.
								serverResponse = new JSONObject() ;
								// the dialog is dismissed in finally; its listener handles the missing response

							} finally {

								if (progressDialog != null && progressDialog.isShowing()
										&& mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
									progressDialog.dismiss();
								}

							}
						}
					}.start();

				} else {

					// With two or more submissions, the whole array is passed as text for the next
					// screen to list.
					Intent myIntent = new Intent(mActivity, NorritiaSupervisorEmpCheckListTime.class);
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_json_array), myJsonArray.toString());
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_check_date), mStringCheckDate_yyyyMMdd);
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_employee_id), mStringEmployeeId);
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_empl_name), mStringEmployeeName);
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_empl_type), mStringEmployeeType);
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_veh_no), mStringVehicleNo);
					// selectedPosition is the row clicked in loadAllTimes, so the name and type
					// match that row.
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_name), mStringChecklist[selectedPosition][1]);
					myIntent.putExtra(mActivity.getResources().getString(R.string.pass_checklist_type), mStringChecklist[selectedPosition][2]);

					mActivity.startActivity(myIntent);

				}
			} else {

				// Any ERROR_CODE other than SUCCESS shows the retry message.
				NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity, mActivity.getResources().getString(R.string.sorry_try_later));

			}
		} catch (Exception e) {

			// Also reached when the reply lacks ERROR_CODE or "data", or when serverResponse is
			// null.
			NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity, mActivity.getResources().getString(R.string.sorry_try_later));

		}
	}

}
