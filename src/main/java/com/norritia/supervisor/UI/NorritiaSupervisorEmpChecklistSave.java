/*
 * Records a single pass or fail answer to one checklist question for one employee and sends it to
 * the server. onCreate reads the employee, date, checklist and question details from the launching
 * intent, fills the header views, and routes every tappable view to onClick. The pass/fail toggles
 * store the choice through manageBtnClicks. The save button then validates and calls either
 * saveNonAlcometerReport, which posts the answer alone, or, for a confirmed ALCOMETER failure,
 * saveInspectionData, which uploads the driver photo and an optional report photo. Both save paths
 * run the network call on a new thread behind a ProgressDialog, then hand the outcome back through
 * static fields on NorritiaSupervisorDriverChecklistItem before finishing.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch handles every view registered at the
 * end of onCreate.
 */
public class NorritiaSupervisorEmpChecklistSave extends AppCompatActivity implements View.OnClickListener,
														DialogInterface.OnDismissListener, NorritiaSynchListener{

	private ImageView mImageViewFail, mImageViewPass;
	private TextView mTextViewPass, mTextViewFail;
	/**
	 * Copied from the launching intent's extras in onCreate, except mStringLoggedUser, which comes
	 * from the local database. The save methods send them as request parameters, so they must be
	 * set before any save runs.
	 */
	private String mStringEmployeeId = null, mStringCheckDate_yyyyMMdd = null, mStringEmployeeName = null,
			mStringEmployeeType = null, mStringVehicleNo = null, mStringChecklistName = null, mStringChecklistType = null,
			mStringQuestionSeq = null, mStringLoggedUser = null;
	private NorritiaDBManager db;
	private EditText mEditTextReading;
	/**
	 * Empty until a toggle is tapped, then PASS or FAIL. Save validation and onBackPressed both
	 * branch on this value.
	 */
	private String mStringSelectedValue;
	private ProgressDialog progressDialog = null;
	/**
	 * Written by the worker threads of both save paths and reset on the UI thread before a save
	 * starts. saveInspectionData reads ERROR_CODE and data.response_seq from it.
	 */
	private JSONObject serverResponse = null;
	private ImageView mImageViewDriverPhoto, mImageViewReportPhoto;
	/**
	 * Null means no image has been captured. The driver photo is required for a failed ALCOMETER
	 * save, while the report photo is optional. The rotate and remove actions replace or clear
	 * these references.
	 */
	private Bitmap mBitmapDriverPhoto = null, mBitmapReportPhoto = null;
	private LinearLayout mLinearLayoutAdditionalData, mLinearLayoutDriverPhoto;
	/**
	 * Key of the stored property holding the logged-in user's id. It is read once in onCreate and
	 * sent as reported_by.
	 */
	private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
	/**
	 * Request codes passed to startActivityForResult. onActivityResult matches them to decide
	 * which bitmap and image view the returned picture belongs to.
	 */
	private static final int OPEN_CAMERA_DRIVER_PHOTO_REQ_CODE = 0;
	private static final int OPEN_CAMERA_BLOOD_REPORT_REQ_CODE = 1;
	private static final int OPEN_GALLERY_BLOOD_REPORT_REQ_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_norritia_supervisor_emp_checklist_save);
		// Registered first, so the handler is in place before the rest of onCreate runs.
		new NorritiaCrashReporter(this).registerCrashHandler();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView imageViewLogo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
		imageViewLogo.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		NorritiaUtils.getInstance().addWelcomeMessage(this);

		TextView textViewChecklistDate = (TextView) findViewById(R.id.textView_checklistDate);
		TextView textViewEmployeeNameHeading = (TextView) findViewById(R.id.textView_employeeNameHeading);
		TextView textViewEmployeeName = (TextView) findViewById(R.id.textView_employeeName);
		TextView textViewVehicleNo = (TextView) findViewById(R.id.textView_vehicleNo);
		TextView textViewEmployeeTypeHeading = (TextView) findViewById(R.id.textView_employeeTypeHeading);
		TextView textViewEmployeeType = (TextView) findViewById(R.id.textView_employeeType);
		TextView textViewLastReportedDate = (TextView) findViewById(R.id.textView_lastReportedDate);
		TextView textViewReadingHeading = (TextView) findViewById(R.id.textView_readingHeading);
		TextView textViewPhotoHeading = (TextView) findViewById(R.id.textView_photoHeading);
		TextView textViewReportHeading = (TextView) findViewById(R.id.textView_reportHeading);
		TextView textViewCameraText1 = (TextView) findViewById(R.id.textView_cameraText1);
		TextView textViewCameraText2 = (TextView) findViewById(R.id.textView_cameraText2);
		TextView textViewBrowseText = (TextView) findViewById(R.id.textView_browseText);
		TextView textViewSave = (TextView) findViewById(R.id.textView_save);
		LinearLayout linearLayoutReading = (LinearLayout) findViewById(R.id.linearLayout_reading);
		LinearLayout linearLayoutPhoto = (LinearLayout) findViewById(R.id.linearLayout_photo);
		LinearLayout linearLayoutBlood = (LinearLayout) findViewById(R.id.linearLayout_blood);
		LinearLayout linearLayoutInspectedDate = (LinearLayout) findViewById(R.id.inspected_date_layout);
		mLinearLayoutDriverPhoto = (LinearLayout) findViewById(R.id.linearLayout_driverPhoto);
		LinearLayout linearLayoutReportCamera = (LinearLayout) findViewById(R.id.linearLayout_reportCamera);
		LinearLayout linearLayoutBrowseBloodReport = (LinearLayout) findViewById(R.id.linearLayout_browseBloodReport);
		mLinearLayoutAdditionalData = (LinearLayout) findViewById(R.id.linearLayout_additionalData);
		// The reading/photo section starts hidden. Only manageBtnClicks shows it, after FAIL is
		// chosen on an ALCOMETER checklist. This class never shows the inspected-date row.
		mLinearLayoutAdditionalData.setVisibility(View.GONE);
		linearLayoutInspectedDate.setVisibility(View.GONE);
		RelativeLayout relativeLayoutSave = (RelativeLayout) findViewById(R.id.relativeLayout_save);

		mImageViewDriverPhoto = (ImageView) findViewById(R.id.imageView_driverPhoto);
		mImageViewReportPhoto = (ImageView) findViewById(R.id.imageView_reportPhoto);
		TextView textViewRotateDriverPhoto = (TextView) findViewById(R.id.textView_rotateDriverPhoto);
		TextView textViewRotateReportPhoto = (TextView) findViewById(R.id.textView_rotateReportPhoto);
		TextView textViewRemoveReportPhoto = (TextView) findViewById(R.id.textView_removeReportPhoto);
		TextView textViewRemoveDriverPhoto = (TextView) findViewById(R.id.textView_removeDriverPhoto);
		TextView textViewChecklistName = (TextView) findViewById(R.id.textView_checklistName);

		mImageViewFail = (ImageView) findViewById(R.id.imageView_failBtn);
		mImageViewPass = (ImageView) findViewById(R.id.imageView_passBtn);
		mTextViewPass = (TextView) findViewById(R.id.textView_passBtn);
		mTextViewFail = (TextView) findViewById(R.id.textView_failBtn);

		mEditTextReading = (EditText) findViewById(R.id.editText_reading);

		db = new NorritiaDBManager(this);
		Typeface boldFont = Typeface.createFromAsset(getAssets() ,"fonts/TimesNewRomanMTStd-Bold.otf");
		Typeface romanFont = Typeface.createFromAsset(getAssets() ,"fonts/TimesTenLTStd-Roman.otf");
		textViewChecklistDate.setTypeface(boldFont);
		textViewEmployeeNameHeading.setTypeface(boldFont);
		textViewEmployeeName.setTypeface(romanFont);
		textViewVehicleNo.setTypeface(romanFont);
		textViewEmployeeTypeHeading.setTypeface(boldFont);
		textViewEmployeeType.setTypeface(romanFont);
		textViewLastReportedDate.setTypeface(boldFont);
		textViewChecklistName.setTypeface(boldFont);
		textViewReadingHeading.setTypeface(boldFont);
		mEditTextReading.setTypeface(boldFont);
		textViewPhotoHeading.setTypeface(boldFont);
		textViewReportHeading.setTypeface(boldFont);
		textViewCameraText1.setTypeface(boldFont);
		textViewCameraText2.setTypeface(boldFont);
		textViewBrowseText.setTypeface(boldFont);
		textViewSave.setTypeface(boldFont);

		// Every extra is looked up by a key stored as a string resource, so the caller must use
		// the same resources. getExtras() is expected to be non-null. mStringEmployeeType and
		// mStringChecklistType must be present, because equals is later called on them.
		mStringCheckDate_yyyyMMdd = getIntent().getExtras().getString(getResources().getString(R.string.pass_check_date));
		mStringEmployeeId = getIntent().getExtras().getString(getResources().getString(R.string.pass_employee_id));
		mStringEmployeeName = getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_name));
		mStringEmployeeType = getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_type));
		mStringVehicleNo = getIntent().getExtras().getString(getResources().getString(R.string.pass_veh_no));
		mStringChecklistName = getIntent().getExtras().getString(getResources().getString(R.string.pass_checklist_name));
		mStringChecklistType = getIntent().getExtras().getString(getResources().getString(R.string.pass_checklist_type));
		mStringQuestionSeq = getIntent().getExtras().getString(getResources().getString(R.string.pass_question_seq));

		mStringLoggedUser = db.getProperty(EMP_ID_LOGEDIN);

		// The check date arrives as yyyy-MM-dd and is reformatted twice: with the weekday name for
		// the heading, and without it for the last-reported line.
		String dateToSet = NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy EEEE");
		textViewChecklistDate.setText(getResources().getString(R.string.checklist_date, dateToSet));
		textViewEmployeeName.setText(mStringEmployeeName + " (" + mStringEmployeeId + ")");
		// The vehicle row is hidden when the extra is missing, empty, or the literal text "null".
		if(mStringVehicleNo != null && !mStringVehicleNo.equals("") && !mStringVehicleNo.equals("null"))
			textViewVehicleNo.setText(mStringVehicleNo);
		else {
			textViewVehicleNo.setText("");
			textViewVehicleNo.setVisibility(View.GONE);
		}
		// A site-supervisor type id is replaced by its display name; any other type is shown as
		// received.
		if(mStringEmployeeType.equals(getResources().getString(R.string.param_id_site_supervisor)))
			textViewEmployeeType.setText(getResources().getString(R.string.param_name_site_supervisor));
		else
			textViewEmployeeType.setText(mStringEmployeeType);
		dateToSet = NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy");
		textViewLastReportedDate.setText(getResources().getString(R.string.last_report_date, dateToSet));
		textViewChecklistName.setText(mStringChecklistName);

		// An empty string marks that no pass/fail choice has been made yet, which both save
		// validation and onBackPressed test for.
		mStringSelectedValue = "";

		mImageViewPass.setOnClickListener(this);
		mImageViewFail.setOnClickListener(this);
		relativeLayoutSave.setOnClickListener(this);
		mLinearLayoutDriverPhoto.setOnClickListener(this);
		linearLayoutReportCamera.setOnClickListener(this);
		linearLayoutBrowseBloodReport.setOnClickListener(this);
		textViewRotateDriverPhoto.setOnClickListener(this);
		textViewRotateReportPhoto.setOnClickListener(this);
		textViewRemoveReportPhoto.setOnClickListener(this);
		textViewRemoveDriverPhoto.setOnClickListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view. Only views registered in onCreate reach this
		// switch.
		switch (v.getId()){
			case R.id.imageView_failBtn:
				manageBtnClicks("FAIL");
				break;
			case R.id.imageView_passBtn:
				manageBtnClicks("PASS");
				break;
			case R.id.relativeLayout_save:
				// ALCOMETER rules: with no choice, a prompt is shown; PASS saves yes at once; FAIL
				// needs a non-empty reading and a driver photo before the confirmation dialog. For
				// example, FAIL with a reading typed but no photo stops at the
				// capture_driver_photo message.
				if(mStringChecklistType.equals("ALCOMETER")) {
					String alcoReading = mEditTextReading.getText().toString().trim();
					if (mStringSelectedValue.trim().equals("")) {
						NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.selecte_pass_fail));
					} else if (mStringSelectedValue.trim().equals("PASS")) saveNonAlcometerReport("yes");
					else if (mStringSelectedValue.trim().equals("FAIL")) {
						if (alcoReading.equals("")) {
							NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.enter_reading));
						} else if (mBitmapDriverPhoto == null) {
							NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.capture_driver_photo));
						} else {
							confirmationPopup();
						}
					}
				}
				else{
					// Other checklist types need only a choice. PASS is sent as yes and FAIL as
					// no, with no reading or photo.
					if (mStringSelectedValue.trim().equals("")) {
						NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.selecte_pass_fail));
					} else {
						// Clears any response left from an earlier attempt before the worker
						// thread writes a new one.
						serverResponse = new JSONObject();
						if (mStringSelectedValue.trim().equals("PASS")) saveNonAlcometerReport("yes");
						else saveNonAlcometerReport("no");
					}
				}
				break;
			case R.id.linearLayout_driverPhoto:
				// The storage and camera permission checks must both pass. If either returns
				// false, the click ends without opening the camera, so the camera opens only on a
				// later tap after both checks succeed.
				CheckPermissions permission = new CheckPermissions(this);
				if(!permission.checkWriteExternalStoragePermission(2))
					break;
				if(!permission.checkCameraPermission(2))
					break;
				// No output Uri is supplied, so the camera app returns only a small thumbnail
				// bitmap under the result's data extra, which onActivityResult reads.
				Intent driverPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(driverPhotoIntent, OPEN_CAMERA_DRIVER_PHOTO_REQ_CODE);
				break;
			case R.id.linearLayout_reportCamera:
				permission = new CheckPermissions(this);
				if(!permission.checkWriteExternalStoragePermission(2))
					break;
				if(!permission.checkCameraPermission(2))
					break;
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, OPEN_CAMERA_BLOOD_REPORT_REQ_CODE);
				break;
			case R.id.linearLayout_browseBloodReport:
				// Gallery selection is not gated by the permission checks. The chosen image comes
				// back as a content Uri.
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, OPEN_GALLERY_BLOOD_REPORT_REQ_CODE);
				break;
			case R.id.textView_rotateDriverPhoto:
				if(mBitmapDriverPhoto != null) {
					// Each tap rotates the current bitmap by 90 degrees and keeps the returned
					// bitmap, so the upload uses the orientation last shown.
					mBitmapDriverPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapDriverPhoto, 90);
					mImageViewDriverPhoto.setImageBitmap(mBitmapDriverPhoto);
				}
				break;
			case R.id.textView_rotateReportPhoto:
				if(mBitmapReportPhoto != null) {
					mBitmapReportPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapReportPhoto, 90);
					mImageViewReportPhoto.setImageBitmap(mBitmapReportPhoto);
				}
				break;
			case R.id.textView_removeReportPhoto:
				if(mBitmapReportPhoto != null) {
					mBitmapReportPhoto = null;
					mImageViewReportPhoto.setImageResource(R.drawable.default_image);
				}
				break;
			case R.id.textView_removeDriverPhoto:
				// Save validation checks this bitmap, so removing the driver photo blocks a failed
				// ALCOMETER save until a new photo is captured.
				if(mBitmapDriverPhoto != null) {
					mBitmapDriverPhoto = null;
					mImageViewDriverPhoto.setImageResource(R.drawable.default_image);
				}
				break;
		}
	}

	/**
	 * Shown only after an ALCOMETER failure passes validation. Yes clears the stored response and
	 * starts saveInspectionData; No only closes the dialog and keeps the entered data.
	 */
	private void confirmationPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message is filled with the employee type and name so the supervisor can see who the
		// failure is recorded against.
		builder.setMessage(getResources().getString(R.string.alcometer_submitting_confirmation, mStringEmployeeType, mStringEmployeeName));
		builder.setCancelable(true);
		builder.setPositiveButton(
				"Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						serverResponse = new JSONObject();
						saveInspectionData();
					}
				});

		builder.setNegativeButton(
				"No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the previous bitmap untouched, because the bitmap
		// is only replaced on RESULT_OK.
		if(requestCode == OPEN_CAMERA_DRIVER_PHOTO_REQ_CODE){
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				mBitmapDriverPhoto = (Bitmap) extras.get("data");
				mImageViewDriverPhoto.setImageBitmap(mBitmapDriverPhoto);
			}
		}
		else if(requestCode == OPEN_CAMERA_BLOOD_REPORT_REQ_CODE){
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				mBitmapReportPhoto = (Bitmap) extras.get("data");
				mImageViewReportPhoto.setImageBitmap(mBitmapReportPhoto);
			}
		}
		else if(requestCode == OPEN_GALLERY_BLOOD_REPORT_REQ_CODE){
			// A gallery pick replaces any camera report photo, since both fill mBitmapReportPhoto.
			// A null Uri is ignored.
			if(resultCode == RESULT_OK){
				Uri imageUri = data.getData();
				if(imageUri != null) {
					mBitmapReportPhoto = NorritiaUtils.loadImage(imageUri, 0, this);
					mImageViewReportPhoto.setImageBitmap(mBitmapReportPhoto);
				}
			}
		}
	}

	/**
	 * Posts one answer (response is yes or no) without images. Completion is signalled through the
	 * progress dialog: the worker dismisses it in finally, and the dismiss listener then publishes
	 * the result statics and finishes the activity when the server answered SUCCESS, provided the
	 * dialog was still showing and the activity alive. Any other outcome shows some_error and stays.
	 */
	private void saveNonAlcometerReport(final String response){
		ProgressDialog nonAlcoPopupDialog = ProgressDialog.show(this, "Saving Data...", "Please wait", true);
		nonAlcoPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(serverResponse == null || !serverResponse.optString("ERROR_CODE").equals("SUCCESS")){
					handleError("some_error", "");
					return;
				}
				try {
					// Results are handed over through static fields of
					// NorritiaSupervisorDriverChecklistItem rather than through an activity
					// result. Any exception here is swallowed, so finish() may not be reached.
					NorritiaSupervisorDriverChecklistItem.IS_DATA_SAVED = true;
					NorritiaSupervisorDriverChecklistItem.SUBMITTED_RESPONSE = response;
					NorritiaSupervisorDriverChecklistItem.SUBMITTED_QUESTION_SEQ = mStringQuestionSeq;
					NorritiaSupervisorDriverChecklistItem.SUBMITTED_MSG = getResources().getString(R.string.pass_save_msg);
					finish();
				} catch (Exception ignored) { }
			}
		});
		new Thread(){
			public void run(){
				try {
					HashMap<String, String> params = new HashMap<>();
					// SUBMIT_RESPONSE_NO_IMAGE is sent with empty comments. reported_by is the
					// logged-in user and reported_for is the employee being checked.
					params.put("_action_code", "SUBMIT_RESPONSE_NO_IMAGE");
					params.put("reported_by", mStringLoggedUser);
					params.put("question_seq", mStringQuestionSeq);
					params.put("response", response);
					params.put("comments", "");
					params.put("reported_for", mStringEmployeeId);
					serverResponse = NorritiaServerConnector.postData(params, NorritiaSupervisorEmpChecklistSave.this);
				}catch (Exception ignored){
					// the dialog is dismissed in finally
				} finally {
					// The dialog is dismissed only while it is showing and the activity is alive.
					// When that condition is false, the dismiss listener never runs, no result is
					// published and finish() is not called from here.
					if(nonAlcoPopupDialog != null && nonAlcoPopupDialog.isShowing() && !isDestroyed() && !isFinishing())
						nonAlcoPopupDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Stores the chosen value and updates both toggles' icons and label colours. Any value other
	 * than PASS or FAIL changes nothing.
	 */
	private void manageBtnClicks(String value){
		int verCode = Build.VERSION.SDK_INT;
		if(value.equals("PASS")){
			mStringSelectedValue = value;
			mImageViewPass.setImageResource(R.drawable.ic_tick);
			// API 23 and above read the colour resource through ContextCompat; older versions
			// parse a literal colour string instead.
			if(verCode >= 23)
				mTextViewPass.setTextColor(ContextCompat.getColor(this, R.color.pass_green));
			else
				mTextViewPass.setTextColor(Color.parseColor("#169f04"));
			mImageViewFail.setImageResource(R.drawable.ic_cross_grey);
			if(verCode >= 23)
				mTextViewFail.setTextColor(ContextCompat.getColor(this, R.color.pass_fail_grey));
			else
				mTextViewFail.setTextColor(Color.parseColor("#a1a1a1"));
			// PASS hides the reading/photo section but does not clear the reading or the captured
			// bitmaps; a PASS save simply does not send them.
			mLinearLayoutAdditionalData.setVisibility(View.GONE);
		}
		else if(value.equals("FAIL")){
			mStringSelectedValue = value;
			mImageViewFail.setImageResource(R.drawable.ic_cross);
			if(verCode >= 23)
				mTextViewFail.setTextColor(ContextCompat.getColor(this, R.color.fail_red));
			else
				mTextViewFail.setTextColor(Color.parseColor("#e70808"));
			mImageViewPass.setImageResource(R.drawable.ic_tick_grey);
			if(verCode >= 23)
				mTextViewPass.setTextColor(ContextCompat.getColor(this, R.color.pass_fail_grey));
			else
				mTextViewPass.setTextColor(Color.parseColor("#a1a1a1"));
			// The extra section is offered only for ALCOMETER failures, matching the extra checks
			// the save branch makes in onClick.
			if(mStringChecklistType.equals("ALCOMETER"))
				mLinearLayoutAdditionalData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uploads a failed alcometer result in up to two requests. The first sends the answer with the
	 * driver photo as a PNG multipart file. Then, if the server returns ERROR_CODE SUCCESS and a
	 * report photo exists, that photo is attached to the returned response_seq. Any other code
	 * shows some_error and the screen stays. The reading the user typed travels in the comments
	 * parameter.
	 */
	private void saveInspectionData(){
		// The EditText is read here on the UI thread, before the worker starts, and passed in as a
		// final local.
		final String alcoReading = mEditTextReading.getText().toString().trim();

		progressDialog = ProgressDialog.show(NorritiaSupervisorEmpChecklistSave.this, "Saving Data...", "Please wait", true);

		new Thread(){
			public void run(){
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("_action_code", "SUBMIT_RESPONSE_WITH_IMAGE");
					params.put("reported_by", mStringLoggedUser);
					params.put("question_seq", mStringQuestionSeq);
					// The response is always no here, because this path is reached only for FAIL.
					params.put("response", "no");
					params.put("comments", alcoReading);
					params.put("reported_for", mStringEmployeeId);
					params.put("img_typ", "IMAGE");


					serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(
							params, "INPUT_FILE", getByteArrayFromBitmap(mBitmapDriverPhoto),
							"driver_image.png", "image/png");
					// JSONObject.getString throws if ERROR_CODE is absent. That jumps to the
					// catch, skipping the result statics and finish(), and the activity stays open
					// with its data.
					if(serverResponse.getString("ERROR_CODE").equals("SUCCESS")){
						// response_seq links the second upload to the answer just created.
						// UPDATE_RESPONSE_IMAGE with img_typ REPORT adds the report photo to it.
						String response_seq = serverResponse.getJSONObject("data").getString("response_seq");
						if(mBitmapReportPhoto != null){
							serverResponse = new JSONObject();
							HashMap<String, String> reportImageParams = new HashMap<>();
							reportImageParams.put("_action_code", "UPDATE_RESPONSE_IMAGE");
							reportImageParams.put("response_seq", response_seq);
							reportImageParams.put("img_typ", "REPORT");
							reportImageParams.put("reported_by", mStringLoggedUser);
							serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(reportImageParams,
									"INPUT_FILE", getByteArrayFromBitmap(mBitmapReportPhoto), "blood_report.png", "image/png");
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								if(!isDestroyed() && !isFinishing()) handleError("some_error", "");
							}
						});
						return;
					}

					// Reached when the answer was stored and no request threw. The response is
					// recorded as no, and the message comes from alco_fail_save_msg.
					NorritiaSupervisorDriverChecklistItem.IS_DATA_SAVED = true;
					NorritiaSupervisorDriverChecklistItem.SUBMITTED_RESPONSE = "no";
					NorritiaSupervisorDriverChecklistItem.SUBMITTED_QUESTION_SEQ = mStringQuestionSeq;
					NorritiaSupervisorDriverChecklistItem.SUBMITTED_MSG = getResources().getString(R.string.alco_fail_save_msg);
					finish();
				} catch (Exception ignored) {
					// the dialog is dismissed in finally
				} finally{
					// After finish() above, isFinishing() returns true, so on the normal path this
					// dismiss is skipped and the dialog goes away with the activity. The dialog is
					// dismissed here only when an exception stopped the worker early.
					if(progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing())
						progressDialog.dismiss();
				}
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar back arrow goes through onBackPressed, so the unsaved-choice prompt also
		// applies to it.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * PNG is lossless, so the quality argument of 100 is ignored. Closing a ByteArrayOutputStream
	 * has no effect, so the IOException branch is not expected to run. A null bitmap would throw
	 * on compress, so callers pass only photos already checked for null.
	 */
	private byte[] getByteArrayFromBitmap(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public void onBackPressed() {
		// Once PASS or FAIL is chosen, leaving asks for confirmation: Yes finishes without sending
		// anything and No stays. With no choice made, back behaves normally.
		if(mStringSelectedValue.equals("PASS") || mStringSelectedValue.equals("FAIL")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.unsaved_data));
			builder.setCancelable(true);
			builder.setPositiveButton(
					"Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});

			builder.setNegativeButton(
					"No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert11 = builder.create();
			alert11.show();
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	public void handleError(String errorCode, String errorMsg) {
		// Only the some_error code shows a message; any other code is ignored.
		if(errorCode.equals("some_error")){
			NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
		}
	}

	@Override
	public void handleResponse(Object result, String calledFrom) { }

	@Override
	protected void onDestroy() {
		NorritiaUtils.getInstance().releaseDialog(progressDialog);
		super.onDestroy();
	}
}
