/*
 * Wraps Android runtime permission checks for one Activity. Each check method returns whether the
 * permission is already granted; when it is not, it either requests it directly (mode 1) or first
 * shows a message or dialog (mode 2). Requests are made through the wrapped activity, so the
 * framework delivers the results to that activity. This class's onRequestPermissionsResult acts
 * only when that activity passes them on, and then stores the device id after phone-state
 * permission is granted. The dialog's OK button re-runs the camera or storage check in mode 1,
 * chaining the explanation to the request.
 */
package com.norritia.supervisor.UI.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

public class CheckPermissions extends AppCompatActivity {


    private Activity mActivity = null;
    private GenericAlertDialog genericAlertDialog = null;
    private  GenericSharedPreferencesStorage sharedPreferencesStorage = null;


    /**
     * Request codes. The dialog's switch matches the literal values 111, 888 and 999, so these
     * constants and those cases must change together.
     */
    final private int REQUEST_ACCESS_FINE_LOCATION = 111;
    final private int REQUEST_READ_PHONE_STATE = 777;
    final private int REQUEST_WRITE_STORAGE = 999;
    final private int REQUEST_CAMERA = 888;



    public CheckPermissions(Activity activity){

        this.mActivity = activity;
        sharedPreferencesStorage = GenericSharedPreferencesStorage.getInstance(mActivity);
        genericAlertDialog = GenericAlertDialog.getInstance(mActivity);
    }

    public void checkAccessFineLocationPermission() {

        // Requests both location permissions only when neither one is granted; if either is
        // already held, nothing happens. Nothing is returned, so callers cannot tell the outcome.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
        }

    }


    /**
     * The int argument chooses what to do when the permission is missing: 1 requests it, 2 only
     * shows a message, and any other value does nothing. All three paths return false.
     */
    public boolean checkReadPhoneStatePermission(int context){

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if(context == 1) {
                //Request the permission directly
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);

            } else if(context == 2){
                //Tell the user the permission is needed
                genericAlertDialog.alertDialogForMessage("Dear user you need to grant permission for Phone state and try again.", 112);
            }
            // false means not yet granted, even when a request has just been started; the answer
            // arrives later through onRequestPermissionsResult.
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the phone-state check, except that mode 2 shows a dialog whose OK button
     * then starts the request.
     */
    public boolean checkWriteExternalStoragePermission(int context){

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if(context == 1) {
                //Request the permission directly
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);

            } else if(context == 2){
                //Tell the user the permission is needed, then request it
                alertDialogForPermissions("Dear user you need to grant permission for Write External Storage and try again.", REQUEST_WRITE_STORAGE);
            }
            return false;
        }
        return true;
    }

    public boolean checkCameraPermission(int context){

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if(context == 1) {
                //Request the permission directly
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);

            } else if(context == 2){
                //Tell the user the permission is needed, then request it
                alertDialogForPermissions("Dear user you need to grant permission for Camera and try again.", REQUEST_CAMERA);
            }
            return false;
        }
        return true;
    }


    /**
     * Only the phone-state branch does anything. grantResults is length-checked before its first
     * entry is read.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION:


                break;
            case REQUEST_READ_PHONE_STATE:

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){

                    TelephonyManager phoneManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

                    // Reading the device id needs READ_PHONE_STATE, which this branch has just
                    // seen granted.
                    String IMEI = phoneManager.getDeviceId();

                    sharedPreferencesStorage.setIMEI(IMEI);

                }

                break;

            case REQUEST_WRITE_STORAGE:

                break;

            case REQUEST_CAMERA:

                break;
        }
    }


    /**
     * The int argument is a request code. OK with 888 or 999 re-runs the matching check in mode 1,
     * which issues the request; any other code only closes the dialog. The dialog is cancelable,
     * so pressing back dismisses it without requesting anything.
     */
    public void alertDialogForPermissions(String message, final int context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        alertDialogBuilder.setMessage(message);

        //When true, a back button will cancel the dialog
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        switch (context){

                            case 111:

                                break;

                            case 888:

                                checkCameraPermission(1);

                                break;

                            case 999:

                                checkWriteExternalStoragePermission(1);

                                break;
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }
}
