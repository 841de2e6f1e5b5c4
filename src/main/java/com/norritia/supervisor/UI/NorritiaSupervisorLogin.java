/*
 * Drives the supervisor sign-in screen. It checks the entered user name and password, then posts a
 * login request on a background thread. On success it registers the device once, stores the
 * profile locally and opens the home screen with an access flag for each feature. Each background
 * task ends by setting action and dismissing a progress dialog; onDismiss, the dialog's listener,
 * reads action to choose the next step, so the dialog is the hand-off from worker thread to UI.
 * serverResponse keeps the login reply across the optional device registration, and the local
 * property store decides whether registration is still needed.
 */
package com.norritia.supervisor.UI;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity
 */

public class NorritiaSupervisorLogin extends AppCompatActivity implements
        View.OnClickListener, DialogInterface.OnDismissListener, NorritiaSynchListener {

    /**
     * The constants from here to KEY_VALUE are used both as local property names and as extra keys
     * for the home screen. Their values must match what NorritiaSupervisorHome reads.
     */
    private static final String USER_ID_LOGEDIN = "user_id_logedin";
    private static final String USER_PASSWORD = "user_password";
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMPLOYEE_DESIGNATION = "emp_designation";
    private static final String ATTENDANCE_ACTION = "attendance_action";
    private static final String FUEL_ACTION = "fuel_action";
    private static final String CHECKLIST_ACTION = "checklist_action";
    private static final String EMP_CHECKLIST_ACTION = "emp_checklist_action";
    private static final String INCIDENT_REPORT_ACTION = "incident_report_action";
    private static final String VEH_SIGN_OFF_ACTION = "veh_sign_off_action";
    private static final String ACCIDENT_REPORT_ACTION = "accident_report_action";
    private static final String ADD_DOCUMENT_ACTION = "add_document_action";
    private static final String DRIVER_REG_ACTION = "driver_reg_action";
    private static final String EMP_ROSTER_ACTION = "emp_roster_action";
    private static final String LEAVE_TRACKER_ACTION = "leave_tracker_action";
    private static final String STORE_ATTENDANCE = "store_attendance_action";
    private static final String KEY_VALUE = "key_value";
    private static final String FIRST_TIME_LAUNCH = "first_time_launch";
    /**
     * Each task shows a new dialog here. Its dismissal is what drives onDismiss, and onDestroy
     * releases whichever one is current.
     */
    private ProgressDialog progressDialog = null;
    private NorritiaDBManager db;
    /**
     * Reply to the last login post. Device registration keeps its reply in a local variable, so
     * this still holds the login data when set_login_data_to_local runs after registering.
     */
    private JSONObject serverResponse = null;
    private String employee_id = new String();
    private String userName, pwd;
    /**
     * Names the background task that finished last. onDismiss treats REGISTER_DEVICE specially and
     * treats anything else, including this empty start value, as a login result.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The property store is opened first because onDismiss and set_login_data_to_local read
        // the device key from it.
        db = new NorritiaDBManager(this);
        setContentView(R.layout.norritia_supervisor_login);
        //clearing bundled access values from the home screen
        NorritiaSupervisorHome.accessBundle = null;
        ImageView submitLayout = (ImageView) findViewById(R.id.loginSubmitLayout);

        TextView text_login_text = (TextView) findViewById(R.id.textView_loginText);

        // One typeface is loaded from assets and shared by the title, both input fields and the
        // link.
        Typeface tyWin = Typeface.createFromAsset( getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

        text_login_text.setTypeface(tyWin);

        TextView txvPwd = (TextView) findViewById( R.id.loginPasswordEditText);
        txvPwd.setTypeface(tyWin);
        TextView txvUsr = (TextView) findViewById(R.id.loginUserNameEditText);
        txvUsr.setTypeface(tyWin);
        TextView forgot_password_link = (TextView) findViewById(R.id.forgot_password_link);
        forgot_password_link.setTypeface(tyWin);

        // Both views route to onClick, which tells them apart by view id.
        submitLayout.setOnClickListener(this);
        forgot_password_link.setOnClickListener(this);
        //runtime permission request for application
        permissionRequestForTheApplication();
    }

    /**
     * On API 23 and above, asks in one request for whichever of the five permissions are not yet
     * granted. Below 23 they are granted at install, so nothing is asked. Example: with only
     * camera and fine location missing, the array holds those two and is sent with request code 1.
     */
    private void permissionRequestForTheApplication()
    {
        //Permission requests
        if (Build.VERSION.SDK_INT >= 23)
        {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // When every permission is already granted, no request is made.
            if (permissionList.size() > 0)
            {
                String[] permissions = new String[permissionList.size()];
                for (int s = 0; s < permissionList.size(); s++)
                {
                    permissions[s] = permissionList.get(s);
                }
                requestPermissions(permissions, 1);
            }
        }
    }

    /**
     * This function handles the clicks of the Login Submit Button and the forgot password link
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_password_link: {
                startActivity(new Intent(NorritiaSupervisorLogin.this,
                        NorritiaSupervisorForgotPwd.class));
            }
            break;
            case R.id.loginSubmitLayout: {

                // Clears the credentials held by the connector before a new attempt. They are set
                // again only when the server answers SUCCESS.
                NorritiaServerConnector.setUserIdPwd(null, null);
                EditText userName = (EditText) findViewById(R.id.loginUserNameEditText);
                EditText password = (EditText) findViewById(R.id.loginPasswordEditText);
                // Both values are trimmed, so a field holding only spaces counts as empty and
                // fails the check below.
                this.userName = userName.getText().toString().trim();
                this.pwd = password.getText().toString().trim();

                if (this.userName.contentEquals("") || this.pwd.contentEquals("")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorLogin.this, getResources().getString(R.string.usr_psd_error));
                    return;
                }
                // Checked before the dialog is shown, so an offline tap shows only the message and
                // starts no thread.
                if (!NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorLogin.this)) {

                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorLogin.this, getResources().getString(R.string.internet_error));
                    return;
                }
                progressDialog = ProgressDialog.show(this, "Login..", "Please wait", true);
                // The listener must be attached before processThread starts, since the worker
                // dismisses this dialog when done and that dismissal triggers onDismiss.
                progressDialog.setOnDismissListener(this);

                processThread();
            }
        }
    }

    /**
     * Posts the LOGIN_EMPLOYEE request off the UI thread. The finally block runs whether or not
     * the post throws, so action is set and the dialog dismissed either way, and onDismiss reports
     * a null response as a general error. If the dialog is no longer showing or the activity is
     * finishing, nothing is dismissed and the result is not acted on.
     */
    private void processThread() {
        new Thread() {
            public void run() {
                try {
                    HashMap<String, String> table = new HashMap<String, String>();
                    table.put("_action_code", "LOGIN_EMPLOYEE");
                    table.put("user_id", userName);
                    table.put("password", pwd);
                    serverResponse = NorritiaServerConnector.postData(table, NorritiaSupervisorLogin.this);
                } catch (Exception e) {
                } finally {
                    action = "LOGIN_EMPLOYEE";
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * Reads the device id, posts REGISTER_DEVICE and stores the returned key under KEY_VALUE, so
     * later logins skip this step. It reuses the dismiss hand-off with action set to
     * REGISTER_DEVICE, after which onDismiss goes straight to set_login_data_to_local.
     */
    private void register_device() {
        progressDialog = ProgressDialog.show(this, "Registering Device..", "Please wait", true);
        progressDialog.setOnDismissListener(this);

        new Thread() {
            public void run() {
                try {

                    TelephonyManager telephonyManager = (TelephonyManager) NorritiaSupervisorLogin.this.getSystemService(Context.TELEPHONY_SERVICE);
                    // Returning here still runs the finally block. The dialog is dismissed, and
                    // set_login_data_to_local then finds no key and opens nothing.
                    if (ActivityCompat.checkSelfPermission(NorritiaSupervisorLogin.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    String iemiCode = telephonyManager.getDeviceId();
                    HashMap<String, String> table = new HashMap<>();
                    table.put("_action_code", "REGISTER_DEVICE");
                    table.put("imei", iemiCode);
                    // A reply without a data object, or data without the key, throws into the
                    // catch below and leaves no key stored.
                    JSONObject data = NorritiaServerConnector.postData(table, NorritiaSupervisorLogin.this).getJSONObject("data");
                    String key = data.getString(KEY_VALUE);
                    db.setProperty(KEY_VALUE, key);
                } catch (Exception e) {
                    // Toasts must be shown on the UI thread, so the message is posted there from
                    // the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NorritiaSupervisorLogin.this, "Registration failed. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    action = "REGISTER_DEVICE";
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs when either progress dialog closes and picks the next step from action. For a login
     * reply, ERROR_CODE decides the outcome. SUCCESS hands the credentials to the connector and
     * then either registers the device or finishes login. INVALID_APP_VERSION shows the update
     * dialog, and any other code is reported as bad credentials. A reply lacking ERROR_CODE throws
     * JSONException and shows the general error.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        String status;
        try {
            if (action.equals("REGISTER_DEVICE")) {

                set_login_data_to_local();
            } else {
                if (serverResponse == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorLogin.this, getResources().getString(R.string.some_error));
                    return;
                }
                status = serverResponse.getString("ERROR_CODE");
                if (status.equals("SUCCESS")) {
                    NorritiaServerConnector.setUserIdPwd(userName, pwd);
                    // A null key means this device has not been registered yet. Once registration
                    // stores one, later logins go directly to set_login_data_to_local.
                    if (db.getProperty(KEY_VALUE) == null) {
                        register_device();
                    } else {
                        set_login_data_to_local();
                    }
                } else if (status.equals("INVALID_APP_VERSION")) {

                    NorritiaUtils.getInstance().alertDialogForAppUpdate(
                            NorritiaSupervisorLogin.this, getResources().getString(R.string.invalid_version));

                } else {
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorLogin.this, getResources().getString(R.string.invalid_credential));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorLogin.this, getResources().getString(R.string.some_error));
        }
    }

    /**
     * Copies the profile fields of the login reply into the local store, then builds the home
     * screen intent. Nothing happens when no device key is stored, as after a failed registration.
     * Any missing field throws into the catch, which shows a toast and stays on this screen.
     */
    private void set_login_data_to_local()
    {
        try {
            String key = db.getProperty(KEY_VALUE);
            if (key != null) {
                JSONObject data = serverResponse.getJSONObject("data");
                db.setProperty(FIRST_NAME, data.getString(FIRST_NAME));
                db.setProperty(LAST_NAME, data.getString(LAST_NAME));
                // The reply's emp_id and designation fields are stored under this class's own
                // property names.
                db.setProperty(EMP_ID_LOGEDIN, data.getString("emp_id"));
                db.setProperty(USER_ID_LOGEDIN, userName);
                db.setProperty(EMPLOYEE_DESIGNATION, data.getString("designation"));

                JSONArray app_access = data.getJSONArray("app_access");

                Intent homeIntent = new Intent(NorritiaSupervisorLogin.this,
                        NorritiaSupervisorHome.class);

                // Every feature starts as DENIED, so any feature the server leaves out of
                // app_access stays denied on the home screen.
                homeIntent.putExtra(FUEL_ACTION, "DENIED");
                homeIntent.putExtra(ATTENDANCE_ACTION, "DENIED");
                homeIntent.putExtra(CHECKLIST_ACTION, "DENIED");
                homeIntent.putExtra(EMP_CHECKLIST_ACTION, "DENIED");
                homeIntent.putExtra(INCIDENT_REPORT_ACTION, "DENIED");
                homeIntent.putExtra(VEH_SIGN_OFF_ACTION, "DENIED");
                homeIntent.putExtra(DRIVER_REG_ACTION, "DENIED");
                homeIntent.putExtra(ACCIDENT_REPORT_ACTION, "DENIED");
                homeIntent.putExtra(ADD_DOCUMENT_ACTION, "DENIED");
                homeIntent.putExtra(EMP_ROSTER_ACTION, "DENIED");
                homeIntent.putExtra(LEAVE_TRACKER_ACTION, "DENIED");
                homeIntent.putExtra(STORE_ATTENDANCE,"DENIED");
                // Server action names do not always match the extra names, so each one is mapped
                // explicitly: EMPCHECKLIST_ACTION sets EMP_CHECKLIST_ACTION, INCDNTRPT_ACTION sets
                // INCIDENT_REPORT_ACTION, DRIVER_REGN sets DRIVER_REG_ACTION, and so on. Only a
                // trimmed status of exactly GRANT grants; any other value denies. Unknown actions
                // are ignored, and when an action repeats, the later entry wins. Example:
                // FUEL_ACTION with GRANT followed by FUEL_ACTION with DENY leaves FUEL_ACTION
                // denied.
                for (int i = 0; i < app_access.length(); i++) {
                    JSONObject obj = app_access.getJSONObject(i);
                    // A missing action or status key throws JSONException, which the outer catch
                    // turns into the failure toast.
                    String s = obj.getString("action").trim();

                    switch (s) {
                        case "FUEL_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(FUEL_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(FUEL_ACTION, "DENIED");
                        }
                        break;
                        case "ATTENDANCE_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(ATTENDANCE_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(ATTENDANCE_ACTION, "DENIED");
                        }
                        break;
                        case "CHECKLIST_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(CHECKLIST_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(CHECKLIST_ACTION, "DENIED");
                        }
                        break;
                        case "EMPCHECKLIST_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(EMP_CHECKLIST_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(EMP_CHECKLIST_ACTION, "DENIED");
                        }
                        break;
                        case "INCDNTRPT_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(INCIDENT_REPORT_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(INCIDENT_REPORT_ACTION, "DENIED");
                        }
                        break;
                        case "VEH_SIGNOFF_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(VEH_SIGN_OFF_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(VEH_SIGN_OFF_ACTION, "DENIED");

                        }
                        break;
                        case "DRIVER_REGN": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(DRIVER_REG_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(DRIVER_REG_ACTION, "DENIED");
                        }
                        break;
                        case "ACCIDENT_RPT_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(ACCIDENT_REPORT_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(ACCIDENT_REPORT_ACTION, "DENIED");
                        }
                        break;
                        case "ADD_DOCS_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(ADD_DOCUMENT_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(ADD_DOCUMENT_ACTION, "DENIED");
                        }
                        break;
                        case "EMP_ROSTER_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(EMP_ROSTER_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(EMP_ROSTER_ACTION, "DENIED");
                        }
                        break;
                        case "LEAVE_TRACKER_ACTION": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(LEAVE_TRACKER_ACTION, "GRANT");
                            else
                                homeIntent.putExtra(LEAVE_TRACKER_ACTION, "DENIED");
                        }
                        break;
                        case "STORE_ATTENDANCE": {
                            if (obj.getString("status").trim().equals("GRANT"))
                                homeIntent.putExtra(STORE_ATTENDANCE, "GRANT");
                            else
                                homeIntent.putExtra(STORE_ATTENDANCE, "DENIED");
                        }
                        break;
                        default:
                            break;

                    }

                }
                // The login screen is finished before the home screen starts, so Back from the
                // home screen does not return here.
                finish();
                startActivity(homeIntent);
            }
        } catch (Exception e) {
            Toast.makeText(NorritiaSupervisorLogin.this, "Login failed. Please try again.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Method to handle background errors.
     */
    @Override
    public void handleError(String errorCode, String errorMessage) {

        // Only the some_error code shows a message; other codes are ignored here.
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorLogin.this, getString(R.string.some_error));
        }

    }
    @Override
    public void handleResponse(Object text, String action) {
        // Not using for Login Activity
    }

    @Override
    protected void onDestroy() {
        // Releases whichever progress dialog is current before the activity is torn down.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
