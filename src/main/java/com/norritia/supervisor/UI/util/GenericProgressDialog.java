/*
 * Shows a spinning progress dialog, runs one server request flow on a background thread, and
 * reports the result when that dialog closes. showProcessDialog must run before processThreaded,
 * because the thread dismisses progDialog and onDismiss uses genericAlertDialog. The worker thread
 * leaves its outcome in serverResponse and mAction, then dismisses the dialog. onDismiss reads
 * those two fields to show a success or failure message. For fingerprint registration, up to four
 * images upload in a chain, each only after the previous reply says SUCCESS and each carrying the
 * fp_seq returned by the one before.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.Registration_Activity;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONObject;

public class GenericProgressDialog extends ProgressDialog implements DialogInterface.OnDismissListener{

	private static final String TAG = "generic_progress_dialog";
	
	/**
	 * Overwritten on every getInstance call, so it always holds the latest caller's context; the
	 * worker thread casts it to Activity, so it must be one.
	 */
	private static Context mContext = null;
	/**
	 * Created once with the first context and reused afterwards, even though mContext changes on
	 * later calls.
	 */
	private static GenericProgressDialog theInstance = null;
	private GenericAlertDialog genericAlertDialog = null;
	
	/**
	 * A separate dialog created by the static show call, not this instance; its dismissal is what
	 * triggers onDismiss here.
	 */
	private ProgressDialog progDialog = null;
	/**
	 * Written on the worker thread and read in onDismiss; null means no usable reply.
	 */
	private JSONObject serverResponse = null;
	private String mAction = "";
	
	public GenericProgressDialog(Context context) {
		super(context);
	}

	public static GenericProgressDialog getInstance(Context context) {

		mContext = context;
		
		if (theInstance == null) {
			theInstance = new GenericProgressDialog(mContext);
		}

		return theInstance;
	}

	public void showProcessDialog(GenericAlertDialog gad, String processTitle, String processDesc) {
		genericAlertDialog = gad;
		// The static ProgressDialog.show creates and displays a new indeterminate dialog on every
		// call.
		progDialog = show(mContext, processTitle, processDesc, true);
		progDialog.setTitle(processTitle);
		progDialog.setOnDismissListener(this);
	}
	

	
	/**
	 * Runs the request named by action, sending data as the request fields; the map is changed in
	 * place during fingerprint uploads.
	 */
	public void processThreaded(final String action, final HashMap<String, String> data) {

		new Thread() {
			public void run() {
				try {
					// Cleared first so an unknown action or a failure before any reply leaves
					// null, which onDismiss reports as failure.
					serverResponse = null;
					mAction = action;
					
					if(mAction.equals("REGISTER_FINGERPRINT")) {
						
						//================ Uploading Fingerprint 1 ==========================
						NorritiaServerConnector.URL_PATH_TYPE="DRIVER_REG";
						// First of four uploads; URL_PATH_TYPE is a shared static that is set
						// before each request.
						serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(data, "fp_file", Registration_Activity
								.byteArrayFingerPrint1, "fingerprint_sample1.png", "image/png");

						if (serverResponse != null) {
							if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
								// Requests after the first one carry this action code instead of
								// the caller's.
								data.put("_action_code", "UPLOAD_FINGERPRINT");
								
								JSONObject inSubObj = serverResponse.getJSONObject("data");
								
								String fpSeq= inSubObj.getString("fp_seq");
								
								// Each step replaces fp_seq with the value from the latest reply,
								// so upload n+1 is tied to the reply to upload n.
								data.put("fp_seq", fpSeq);
								
							//================ Uploading Fingerprint 2 ==========================
								
								NorritiaServerConnector.URL_PATH_TYPE="DRIVER_REG";
								serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(data, "fp_file", Registration_Activity
										.byteArrayFingerPrint2, "fingerprint_sample2.png", "image/png");

								if (serverResponse != null) {
									if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
										JSONObject inSubObjFirst = serverResponse.getJSONObject("data");
										
										String fpSeqFirst= inSubObjFirst.getString("fp_seq");
										
										data.put("fp_seq", fpSeqFirst);
										
										//================ Uploading Fingerprint 3 ==========================
										
										NorritiaServerConnector.URL_PATH_TYPE="DRIVER_REG";
										serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(data, "fp_file", Registration_Activity
												.byteArrayFingerPrint3, "fingerprint_sample3.png", "image/png");

										if (serverResponse != null) {
											if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
												JSONObject inSubObjSecond = serverResponse.getJSONObject("data");
												
												String fpSeqSecond= inSubObjSecond.getString("fp_seq");
												
												data.put("fp_seq", fpSeqSecond);
												
												//================ Uploading Fingerprint 4 ==========================
												
												NorritiaServerConnector.URL_PATH_TYPE="DRIVER_REG";
												// The fourth reply is not checked here; onDismiss
												// checks its ERROR_CODE. If an earlier step fails,
												// serverResponse keeps that step's non-SUCCESS
												// reply, so onDismiss shows the failure message.
												serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(data, "fp_file", Registration_Activity
														.byteArrayFingerPrint4, "fingerprint_sample4.png", "image/png");
											}
										}
									}
								}
							}
						}
					} else if (mAction.equals("GET_EMPLOYEE_LIST")) {
						NorritiaServerConnector.URL_PATH_TYPE="DRIVER_REG";
						serverResponse = NorritiaServerConnector.postData(data
								, mContext);
					}
				} catch (Exception e) {
					// Any exception, such as a missing JSON key or a network error, is reported as
					// failure.
					serverResponse = null;
					e.printStackTrace();
				} finally {
					// The dialog is dismissed only while it is showing and the Activity is alive.
					// Otherwise onDismiss is not triggered from here and no result message
					// appears.
					if (progDialog != null && progDialog.isShowing() && mContext != null &&  !((Activity) mContext).isDestroyed() && !((Activity) mContext).isFinishing()) {
						progDialog.dismiss();
					}
				}

			}

		}.start();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		try {
			
			// Success depends only on the last stored reply, which for fingerprints is the final
			// upload reached.
			if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
				
				switch (mAction) {
					// A successful employee list fetch shows no message.
					case "GET_EMPLOYEE_LIST": {
						
					}
					break;
					case "REGISTER_FINGERPRINT": {
						genericAlertDialog.alertDialogForMessage("Successfully Registered", 111);
						// Runs after the success alert has been requested.
						Registration_Activity.onRegistrationSuccess();
					}
					break;
				}
				
			} else {
				// Shown for a null reply or any ERROR_CODE other than SUCCESS, whatever the
				// action.
				genericAlertDialog.alertDialogForMessage(mContext.getString(R.string.sorry_try_later), 111);
			}
		} catch(Exception e) {
			// A reply without ERROR_CODE throws here and is only logged, so no message is shown.
			e.printStackTrace();
	   }
		
	}
	
	
	
}
