/*
 * Shows an employee's details from the launching intent's extras and lets the user capture four
 * fingerprint images through a USB scanner, then request registration. The scan button opens the
 * scanner and a capture dialog, and an FPScanNewUserHelper is handed myHandler and usb_host_ctx so
 * device and image events come back on the UI thread. Each "Next" press stops the scan, puts the
 * current frame into the next thumbnail, stores its encoded bytes in one of four static arrays,
 * and restarts scanning until four are held. Frame buffers, counters and several views are static
 * and shared across instances; InitFingerPictureParameters must run before any frame is shown.
 */
package com.norritia.supervisor.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.UI.util.FPScanNewUserHelper;
import com.norritia.supervisor.UI.util.GenericAlertDialog;
import com.norritia.supervisor.UI.util.GenericProgressDialog;
import com.norritia.supervisor.UI.util.MyBitmapFileHelper;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaSynchListener;
import com.garvilia.UsbDeviceDataExchangeImpl;

import java.util.HashMap;

public class Registration_Activity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener, NorritiaSynchListener {

	/**
	 * Static so the static onRegistrationSuccess can reach it; it points at the views of the most
	 * recently created instance.
	 */
	public static TextView empRegStatusTextView;
	public static boolean mStop;
	public static Button scanFingerprintButton;
	private ImageView fingerImageFirst;
	private ImageView fingerImageSecond;
	private ImageView fingerImageThird;
	private ImageView fingerImageFourth;
	public static final int MESSAGE_SHOW_MSG = 1;
	public static final int MESSAGE_SHOW_IMAGE = 3;
	public static final int MESSAGE_ERROR = 4;

	private static LinearLayout fingerPrintImageLayout;
	private static LinearLayout leftRightFpHearderLayout;

	private static LinearLayout submitButton;

	// instance of class to implement fp  scan functionality
	private FPScanNewUserHelper mFPScan = null;

	// data for employee registration
	private TextView mobileNoEditText = null;
	private TextView empNameTextView = null;
	private TextView empSiteTextView = null;
	private TextView empTypeTextView = null;

	private String emp_id = null;
	private String mobile = null;
	private String name = null;
	private String site = null;
	private String emp_type = null;
	private String regn_status = null;

	public static boolean mFrame = true;
	public static boolean mUsbHostMode = true;
	private CheckBox mCheckUsbHostMode;
	private UsbDeviceDataExchangeImpl usb_host_ctx = null;
	/**
	 * Which thumbnail was filled last: -1 before the first capture, then 0 to 3 as "Next" fills
	 * each slot in turn.
	 */
	private static int count_fingerPrint = -1;
	/**
	 * How many encoded prints are stored, 0 to 4; at 4 scanning stops and Done and Submit are
	 * shown.
	 */
	private static int countTemp = 0;
	Bundle b = null;

	// scanned fingerprint image state
	public static Object mSyncObjNew = new Object();
	/**
	 * mImageFP holds one raw grey frame of mImageWidth * mImageHeight bytes; the four numbered
	 * arrays hold each capture as MyBitmapFileHelper encodes it.
	 */
	public static byte[] mImageFP, byteArrayFingerPrint1, byteArrayFingerPrint2,byteArrayFingerPrint3,byteArrayFingerPrint4;
	public static int mImageWidth = 0;
	public static int mImageHeight = 0;
	private static ImageView imageViewScanFP;
	/**
	 * Rendering buffers for ShowBitmap, built by InitFingerPictureParameters; until it runs they
	 * stay null.
	 */
	private static int[] mPixels = null;
	private static Bitmap mBitmapFP = null;
	private static Canvas mCanvas = null;
	private static Paint mPaint = null;

	private GenericAlertDialog genericAlertDialog=null;
	private GenericProgressDialog genericProgressDialogInstance=null;


	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage can touch views directly.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// scanner device access granted
				case 255:
					// On access being granted, the context is checked before scanning starts; the
					// host-mode checkbox is locked while a scan runs.
					if (usb_host_ctx.ValidateContext()) {
						if (StartScan())
							 mCheckUsbHostMode.setEnabled(false);
					} else
						Toast.makeText(Registration_Activity.this, "Can't open scanner device",Toast.LENGTH_SHORT).show();
					break;
				// scanner device access denied
				case 256:
					Toast.makeText(Registration_Activity.this, "User deny scanner device", Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_SHOW_MSG:
					String m_Str = (String) msg.obj;
					break;
				case MESSAGE_SHOW_IMAGE:
					ShowBitmap();
					break;
				case MESSAGE_ERROR:
					// An error from the scan unlocks the host-mode checkbox again.
					mCheckUsbHostMode.setEnabled(true);
					break;
				default:
					break;
			}
		}
	};

	@Override@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_registration);
		// Installed before other setup so failures later in onCreate are also reported.
		new NorritiaCrashReporter(this).registerCrashHandler();

		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView toolbar_without_name_logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
		toolbar_without_name_logo.setImageResource(R.drawable.logo_black_text);


		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//add welcome message
		NorritiaUtils.getInstance().addWelcomeMessage(this);

		//check location and phone state permissions
		CheckPermissions checkPermissions = new CheckPermissions(this);
		checkPermissions.checkAccessFineLocationPermission();
		checkPermissions.checkReadPhoneStatePermission(1);

		genericAlertDialog=GenericAlertDialog.getInstance(this);
		genericProgressDialogInstance=GenericProgressDialog.getInstance(this);

		// Views must be found before onResume fills them and before any scan result tries to show
		// a frame.
		initViews();

		// The intent must carry extras, or b is null and the reads below fail; missing keys just
		// give null, which onResume shows as "-".
		b = getIntent().getExtras();
		emp_id = b.getString("id");
		name = b.getString("name");
		mobile = b.getString("mobile");
		emp_type = b.getString("emp_type");
		site = b.getString("site");
		regn_status = b.getString("registation_status");

		// Both flags are static and may keep values set by an earlier instance, so they are reset
		// here.
		mFrame = true;
		mUsbHostMode = true;
		// Built with myHandler so scanner permission results come back as messages 255 and 256.
		usb_host_ctx = new UsbDeviceDataExchangeImpl(this,myHandler);

	}

	private void initViews() {

		empNameTextView = (TextView) findViewById(R.id.textview_name_register_activity);
		mobileNoEditText = (TextView) findViewById(R.id.textview_mobile_number_register_activity);
		empTypeTextView = (TextView) findViewById(R.id.textview_emp_type_register_activity);
		empSiteTextView = (TextView) findViewById(R.id.textview_site_register_activity);


		leftRightFpHearderLayout=(LinearLayout)findViewById(R.id.left_right_fingerPrint_header_RegistrationActivity);
		empRegStatusTextView = (TextView) findViewById(R.id.textview_register_status_register_activity);
		fingerPrintImageLayout=(LinearLayout)findViewById(R.id.fingerPrintImageLayout_RegistrationActivity);
		submitButton = (LinearLayout) findViewById(R.id.registerButton_RegistrationActivity);
		// Hidden until four prints have been captured in the dialog.
		submitButton.setVisibility(View.INVISIBLE);
		submitButton.setOnClickListener(this);

		scanFingerprintButton = (Button)findViewById(R.id.scanfingerPrintButton_RegistrationActivity);
		scanFingerprintButton.setOnClickListener(this);

		fingerImageFirst = (ImageView) findViewById(R.id.imageView_Finger_1);
		fingerImageSecond = (ImageView) findViewById(R.id.imageView_Finger_2);
		fingerImageThird = (ImageView) findViewById(R.id.imageView_Finger_3);
		fingerImageFourth = (ImageView) findViewById(R.id.imageView_Finger_4);

		mCheckUsbHostMode = (CheckBox)findViewById(R.id.cbUsbHostModeNewUse);
		// Not clickable and invisible, so mUsbHostMode keeps the true set in onCreate unless
		// something else changes it.
		mCheckUsbHostMode.setClickable(false);
		mCheckUsbHostMode.setVisibility(View.INVISIBLE);

	}

	/**
	 * Needs initViews to have run on some instance, since every view here is a static reference
	 * set there.
	 */
	public static void onRegistrationSuccess(){
		empRegStatusTextView.setText("YES");
		fingerPrintImageLayout.setVisibility(View.GONE);
		scanFingerprintButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		leftRightFpHearderLayout.setVisibility(View.GONE);

	}




	@Override
	protected void onResume() {
		super.onResume();

		// Each field shows "-" when null or only whitespace.
		if (name != null && !name.trim().equals("")) {
			empNameTextView.setText(name);
		} else {
			empNameTextView.setText("-");
		}
		if (mobile != null && !mobile.trim().equals("")) {
			mobileNoEditText.setText(mobile);
		} else {
			mobileNoEditText.setText("-");
		}
		if (site != null && !site.trim().equals("")) {
			empSiteTextView.setText(site);
		} else {
			empSiteTextView.setText("-");
		}
		if (emp_type != null && !emp_type.trim().equals("")) {
			empTypeTextView.setText(emp_type);
		} else {
			empTypeTextView.setText("-");
		}
		if (regn_status != null && !regn_status.trim().equals("")) {
			empRegStatusTextView.setText(regn_status);
		} else {
			empRegStatusTextView.setText("-");
		}
		// With no status the layout stays as initViews left it: scanning allowed, submit hidden.
		if (regn_status == null) {
			return;
		}
		if (regn_status.trim().equals("NO")) {
			submitButton.setVisibility(View.INVISIBLE);


		} else if (regn_status.trim().equals("YES")) {
			submitButton.setVisibility(View.INVISIBLE);
			scanFingerprintButton.setVisibility(View.GONE);
			leftRightFpHearderLayout.setVisibility(View.GONE);
			findViewById(R.id.fingerPrintImageLayout_RegistrationActivity).setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.registerButton_RegistrationActivity:

				uploadFingerPrint();

				break;

			case R.id.scanfingerPrintButton_RegistrationActivity:


				// The image area is shown before scanning so thumbnails filled from the dialog are
				// visible.
				findViewById(R.id.fingerPrintImageLayout_RegistrationActivity).setVisibility(View.VISIBLE);

				this.startScanner();
				customDialogForNewUserFP_Scan();
				break;

		}

	}

	public void startScanner() {

		// Any running helper is stopped first so two scans never share the frame buffers.
		if (mFPScan != null) {
			mStop = true;
			mFPScan.stop();
		}

		// mStop is static; it is raised while the old helper stops, then cleared for the new scan.
		mStop = false;

		if (mUsbHostMode) {
			// The device is closed and reopened each time so every scan starts on a fresh
			// connection.
			usb_host_ctx.CloseDevice();

			if (usb_host_ctx.OpenDevice(0, true)) {
				if (StartScan())
					 mCheckUsbHostMode.setEnabled(false);
			} else if (!usb_host_ctx.IsPendingOpen()) {
				genericAlertDialog.alertDialogForMessage("Can not start scan operation. Can't open scanner device",111);

			}
		} else {
			if (StartScan())
				 mCheckUsbHostMode.setEnabled(false);
		}

	}

	private boolean StartScan() {
		// A new helper is made per scan because startScanner and stopScanner drop the old one;
		// this always returns true, so callers always lock the checkbox.
		mFPScan = new FPScanNewUserHelper(usb_host_ctx, myHandler);
		mFPScan.start();

		return true;
	}

	public void stopScanner() {
		mStop = true;

		if (mFPScan != null) {
			mFPScan.stop();
			// Clearing the reference keeps a later startScanner from stopping the same helper
			// twice.
			mFPScan = null;
		}

		mCheckUsbHostMode.setEnabled(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId())
		{

			case R.id.cbFrameNewUser:
				if( buttonView.isChecked() )
					mFrame = true;
				else
					mFrame = false;
				break;

			case R.id.cbUsbHostModeNewUse:
				if( buttonView.isChecked() )
					mUsbHostMode = true;
				else
					mUsbHostMode = false;
				break;
		}

	}

	/**
	 * Sizes all frame buffers from the scanner's width and height, e.g. 320 by 480 gives 153600
	 * bytes in mImageFP and as many ints in mPixels; saturation 0 makes the paint draw in grey.
	 */
	public static void InitFingerPictureParameters(int w, int h) {
		mImageWidth = w;
		mImageHeight = h;

		mImageFP = new byte[mImageWidth * mImageHeight];
		mPixels = new int[mImageWidth * mImageHeight];

		mBitmapFP = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmapFP);

		mPaint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
	}

	/**
	 * Each raw byte becomes one pixel with equal red, green and blue, then the whole array is
	 * drawn into mBitmapFP and shown in the dialog image.
	 */
	private static void ShowBitmap() {
		for (int i = 0; i < mImageWidth * mImageHeight; i++) {
			mPixels[i] = Color.rgb(mImageFP[i] & 0xff, mImageFP[i] & 0xff, mImageFP[i] & 0xff);
		}
		mCanvas.drawBitmap(mPixels, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight, false, mPaint);
		imageViewScanFP.setImageBitmap(mBitmapFP);

		// Waiters on mSyncObjNew are woken only after mImageFP has been copied into the bitmap, so
		// a waiter may reuse the buffer from that point.
		synchronized (mSyncObjNew) {
			mSyncObjNew.notifyAll();
		}
	}

	private void uploadFingerPrint() {

		// The progress dialog opens before the request so the user sees activity while it runs on
		// another thread.
		genericProgressDialogInstance.showProcessDialog(genericAlertDialog,"Please wait..","");

		HashMap<String, String> params = new HashMap<>();
		params.put("emp_id", emp_id);
		params.put("_action_code", "REGISTER_FINGERPRINT");
		genericProgressDialogInstance.processThreaded("REGISTER_FINGERPRINT", params);

	}



	@Override
	protected void onStop() {

		// Captures and counters are cleared so coming back starts again at the first finger.
		byteArrayFingerPrint1 = null;
		byteArrayFingerPrint2 = null;
		byteArrayFingerPrint3 = null;
		byteArrayFingerPrint4 = null;
		countTemp=0;
		count_fingerPrint = -1;

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The scan is stopped before the device is closed so the helper is not reading from a
		// closed device.
		mStop = true;

		if (mFPScan != null) {
			mFPScan.stop();
			mFPScan = null;
		}

		usb_host_ctx.CloseDevice();
		usb_host_ctx.Destroy();
		usb_host_ctx = null;
	}

	public void onBackPressed() {

		// Runs the finish override so the dialog reference is dropped before the normal back
		// handling.
		finish();
		super.onBackPressed();
	}

	public void finish() {



		// Drops the reference so the alert dialog no longer holds on to this activity.
		genericAlertDialog=null;


		super.finish();
	}

	@SuppressWarnings("deprecation")
	public void customDialogForNewUserFP_Scan() {

		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Scan");
		builder.setCancelable(false);

		View view = layout_inflater.inflate(R.layout.scan_fp_imageview_for_dialog, null);
		// Stored in the static field so ShowBitmap draws each new frame into this dialog.
		imageViewScanFP = (ImageView) view.findViewById(R.id.imageview_fp_scan);
		final TextView textViewScanThumb = (TextView) view.findViewById(R.id.textView_scan_thumb);
		final TextView textViewFpRemaining=(TextView)view.findViewById(R.id.fp_remaining_textView_dialog);

		builder.setView(view);
		// Buttons get null listeners here and real ones in onShow, because AlertDialog closes on
		// any button click unless the button's own listener is replaced, and the buttons exist
		// only once the dialog is shown.
		builder.setPositiveButton("Done", null);
		builder.setNeutralButton("Cancel", null);
		builder.setNegativeButton("Next", null);

		final AlertDialog myAlert = builder.create();
		myAlert.setOnDismissListener(this);
		myAlert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				final Button doneButton = myAlert.getButton(AlertDialog.BUTTON_POSITIVE);
				final Button stopButton = myAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
				final Button cancelButton = myAlert.getButton(AlertDialog.BUTTON_NEUTRAL);
				// Done stays hidden until all four prints are stored.
				doneButton.setVisibility(View.INVISIBLE);


				stopButton.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {

						stopScanner();

						// The current frame goes into the next thumbnail; e.g. on the third press
						// the value goes from 1 to 2, the third image is filled and "1 Remaining"
						// is shown.
						switch (Registration_Activity.count_fingerPrint) {

							case -1:
								fingerImageFirst.setImageBitmap(mBitmapFP);
								count_fingerPrint = 0;
								textViewFpRemaining.setText("3 Remaining");
								break;
							case 0:
								fingerImageSecond.setImageBitmap(mBitmapFP);
								count_fingerPrint = 1;
								textViewFpRemaining.setText("2 Remaining");
								textViewScanThumb.setText("Scan Right Hand Thumb");
								textViewScanThumb.setTextColor(Color.parseColor("#169f04"));
								break;
							case 1:
								fingerImageThird.setImageBitmap(mBitmapFP);
								count_fingerPrint= 2;
								textViewFpRemaining.setText("1 Remaining");
								break;
							case 2:
								fingerImageFourth.setImageBitmap(mBitmapFP);
								count_fingerPrint = 3;
								textViewFpRemaining.setText("Click Done");
								break;
							default:
								break;

						}

						MyBitmapFileHelper fileHelper = new MyBitmapFileHelper(mImageWidth, mImageHeight,mImageFP);

						// In step with the thumbnail switch, the frame is encoded and stored; the
						// fourth press sets countTemp to 4.
						switch (countTemp)
						{

						   case 0:

							byteArrayFingerPrint1 = fileHelper.toBytes();
							countTemp=1;
							break;

						   case 1:
							byteArrayFingerPrint2 = fileHelper.toBytes();
							countTemp=2;
							break;

						   case 2:
							byteArrayFingerPrint3 = fileHelper.toBytes();
							countTemp=3;
							break;

						   case 3:
							byteArrayFingerPrint4 = fileHelper.toBytes();
							countTemp=4;
							break;

						   default :
							break;
						}

						// After four captures Next and Cancel are hidden so no extra frame can be
						// stored; otherwise scanning restarts for the next finger.
						if(countTemp==4){

							stopButton.setVisibility(View.INVISIBLE);
							cancelButton.setVisibility(View.INVISIBLE);
							 doneButton.setVisibility(View.VISIBLE);

							submitButton.setVisibility(View.VISIBLE);

						}
						else{
							startScanner();
						}

					}
				});

				doneButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Submit is also made visible here, whatever the capture count.
						myAlert.dismiss();	
						submitButton.setVisibility(View.VISIBLE);
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						stopScanner();
						myAlert.dismiss();
					}
				});

			}
		});

		myAlert.show();
		
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		countTemp = 0;

		count_fingerPrint = -1;	

	}


	public boolean onOptionsItemSelected (MenuItem item){

		// The toolbar's up arrow acts like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleResponse(Object response, String action) {

	}

	@Override
	public void handleError(String error, String action) {

		// Only the "some_error" code gets a message; any other error string is ignored.
		if(error.equals("some_error")){
			NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.some_error));

		}

	}

}
