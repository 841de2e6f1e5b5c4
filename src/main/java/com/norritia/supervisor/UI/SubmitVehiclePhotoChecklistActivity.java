/*
 * Shows a screen where the user captures a vehicle photo with the camera or picks one from the
 * gallery, previews it, and uploads it to the server for one vehicle and one photo side. onCreate
 * reads the vehicle sequence and photo type from the intent extras, and onActivityResult stores
 * the chosen image in mBitmapPhoto. Save runs submitVehPhoto, which shows a progress dialog and
 * starts a worker thread that posts a multipart request. Once that thread stores serverResponse,
 * it dismisses the dialog, and onDismiss either finishes the activity or shows a retry message.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
 * Lets the user take or pick a vehicle photo and upload it to the server
 */

public class SubmitVehiclePhotoChecklistActivity extends AppCompatActivity implements NorritiaSynchListener, View.OnClickListener, DialogInterface.OnDismissListener
{
    private  NorritiaDBManager db= null;
    private ProgressDialog progressDialog;
    private ImageView vehPhotoImgView= null;
    /**
     * The one image being previewed and uploaded; null means no photo yet, which save, back and
     * remove all check.
     */
    private Bitmap mBitmapPhoto= null;
    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell a camera
     * result from a gallery result.
     */
    private final static int OPEN_CAMERA_VEH_PHOTO_REQ_CODE = 0;
    private final static int OPEN_GALLERY_PHOTO_REQ_CODE = 1;
    /**
     * Key of the stored property holding the logged-in employee id, sent as "reported_by".
     */
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    /**
     * Written by the upload thread and read in onDismiss; it is assigned before the dialog is
     * dismissed, so onDismiss sees the latest reply.
     */
    private JSONObject serverResponse;
    /**
     * Both come from intent extras in onCreate and are sent trimmed as "type" and "vehicle_seq".
     */
    private String photo_type="";
    private String veh_seq="";


    /**
     * To create this view first of all we have set toolbar view,font style, setting click listener
      * to relevant views and accepting vehicle sequence/photo type from intent
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_vehicle_photo_checklist);
        // Registers the crash handler before any view setup, so failures later in onCreate are
        // also covered.
        new NorritiaCrashReporter(this).registerCrashHandler();


        Toolbar theSupervisorToolbar = (Toolbar) findViewById( R.id.toolbar_without_name );
        theSupervisorToolbar.setTitle("");
        theSupervisorToolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView image= (ImageView) findViewById(R.id.toolbar_without_name_logo);
        image.setImageResource(R.drawable.logo_black_text);


        setSupportActionBar(theSupervisorToolbar);
        // Shows the up arrow; its press reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Typeface theTypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
        NorritiaUtils.getInstance().addWelcomeMessage(this);
        db= new NorritiaDBManager(this);

        TextView theTextViewHeading = (TextView) findViewById(R.id.textView_photoHeading);
        theTextViewHeading.setTypeface(theTypeFace);

        TextView theTextView1 = (TextView) findViewById(R.id.textView_cameraText1);
        theTextView1.setTypeface(theTypeFace);
        TextView theTextView2 = (TextView) findViewById(R.id.textView_browseText1);
        theTextView2.setTypeface(theTypeFace);
        TextView theTextView3 = (TextView) findViewById(R.id.textView_rotateVehPhoto);
        theTextView3.setTypeface(theTypeFace);
        TextView theTextView4 = (TextView) findViewById(R.id.textView_removeVehPhoto);
        theTextView4.setTypeface(theTypeFace);
        TextView theTextView5 = (TextView) findViewById(R.id.textView_save);
        theTextView5.setTypeface(theTypeFace);
        TextView theTextView6 = (TextView) findViewById(R.id.textView_heading_vehicle_photo_submit);
        theTextView6.setTypeface(theTypeFace);


        LinearLayout theLinearLayoutCamera = (LinearLayout) findViewById(R.id.linearLayout_vehPhotoCam);
        LinearLayout theLinearLayoutBrowse = (LinearLayout) findViewById(R.id.linearLayout_vehPhotoBrowse);
        RelativeLayout theRelativeLayoutSave = (RelativeLayout) findViewById(R.id.relativeLayout_save);
        vehPhotoImgView = (ImageView) findViewById(R.id.imageView_VehPhoto);

        theLinearLayoutCamera.setOnClickListener(this);
        theLinearLayoutBrowse.setOnClickListener(this);
        theRelativeLayoutSave.setOnClickListener(this);

        try {
            // If the extras are missing, the exception is caught below and the heading keeps its
            // layout text.
            veh_seq =getIntent().getExtras().getString("veh_seq");
            photo_type =getIntent().getExtras().getString("photo_type");
            // Chooses the heading from the photo type, for example "RSIDE" gives veh_right_photo;
            // an unlisted type leaves the heading unchanged.
            if (photo_type.equals("FRONT"))
            {
                theTextView6.setText(R.string.veh_front_photo);
            }
            else if (photo_type.equals("BACK"))
            {
                theTextView6.setText(R.string.veh_back_photo);

            }
            else if (photo_type.equals("RSIDE"))
            {
                theTextView6.setText(R.string.veh_right_photo);

            }
            else if (photo_type.equals("LSIDE"))
            {
                theTextView6.setText(R.string.veh_left_photo);
            }
            else if (photo_type.equals("INTERIOR"))
            {
                theTextView6.setText(R.string.veh_interior_photo);
            }
           }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Responsible for implementation of onclick to all views
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.linearLayout_vehPhotoBrowse:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, OPEN_GALLERY_PHOTO_REQ_CODE);

                break;

            case R.id.linearLayout_vehPhotoCam:
                // Each check returns false when its permission is not held, and the click then
                // ends without opening the camera, so the user must tap again.
                CheckPermissions permissionsObj = new CheckPermissions(this);
                if (!permissionsObj.checkWriteExternalStoragePermission(2)) {
                    return;
                }
                if (!permissionsObj.checkCameraPermission(2)) {
                    return;
                }
                Intent iCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(iCam, OPEN_CAMERA_VEH_PHOTO_REQ_CODE);

                break;

            case R.id.relativeLayout_save:

                // Saving needs a photo; without one the user gets a prompt instead of an upload.
                if (mBitmapPhoto!= null)
                {
                    submitVehPhoto();
                }
                else
                {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,"Please take vehicle photo!");
                }
                break;

            case R.id.textView_rotateVehPhoto:
                if(mBitmapPhoto!=null)
                {
                    // Replaces the stored bitmap with a copy turned by 90 degrees, so the turn is
                    // kept in what gets uploaded.
                    mBitmapPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapPhoto, 90);
                    vehPhotoImgView.setImageBitmap(mBitmapPhoto);
                }

                break;

            case R.id.textView_removeVehPhoto:
                if(mBitmapPhoto!=null)
                {
                    mBitmapPhoto= null;
                    // Clears the stored photo and restores the placeholder, so save and back act
                    // as if no photo had been taken.
                    vehPhotoImgView.setImageResource(R.drawable.default_image);
                }
                break;

            default:
        }

    }

    /**
     * Checks whether user is connected with Network or not, if yes then it calls processThread() otherwise it show alert dialog
     */
    private void submitVehPhoto()
    {
    	// Checks the network first, so the progress dialog and upload thread start only when a
    	// connection exists.
    	if (NorritiaServerConnector.isNetworkConnected(this))
        {
	        progressDialog = ProgressDialog.show(this, "Saving...",
	                "Please wait", true);
	        // Registering the dismiss listener is what hands control to onDismiss once the upload
	        // thread closes the dialog.
	        progressDialog.setOnDismissListener(this);
	        processThread();
		}
		else
        {
			NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
		}
    }

    /**
     * This method uploads vehicle image to server
     */
    private void processThread()
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    HashMap<String, String> theHashMap = new HashMap<>();

                    theHashMap.put("_action_code", "UPLOAD_VEHICLE_PHOTO");
                    theHashMap.put("reported_by", db.getProperty(EMP_ID_LOGEDIN));
                    theHashMap.put("type", photo_type.trim());
                    theHashMap.put("vehicle_seq", veh_seq.trim());

                    // The bitmap is sent as PNG bytes under part name "INPUT_FILE" with the other
                    // fields as form values.
                    serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(theHashMap, "INPUT_FILE", getByteArrayFromBitmap(mBitmapPhoto), "veh_image.png", "image/png");
                }
                catch (Exception exception)
                {
                    // a failed upload is reported in onDismiss
                }
                finally
                {
                    // Dismisses only while the dialog is still showing and the activity is alive,
                    // so onDismiss runs only for a live screen.
                    if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing())
                    {
                        progressDialog.dismiss();
                    }
                }
            }
        };
        thread.start();
    }
    /**
     * Called when the progress dialog is dismissed after the upload; finishes on success, otherwise shows an alert
     * @param dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        try
        {
            // Success needs a reply whose ERROR_CODE is "SUCCESS"; a null reply, another code or a
            // missing key leads to the retry message.
            if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS"))
            {
                finish();
            }
            else
            {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
        }
    }
    /**
     * Receives the image taken from camera or picked from gallery
     * @param reqCode
     * @param result
     * @param data
     */
    @Override
    protected void onActivityResult(int reqCode, int result, Intent data)
    {
        super.onActivityResult(reqCode, result, data);

        if (reqCode == OPEN_CAMERA_VEH_PHOTO_REQ_CODE)
        {
            // -1 is Activity.RESULT_OK; a cancelled capture or pick leaves the current photo
            // untouched.
            if (result == -1)
            {
                // The camera returns its image as a Bitmap in the "data" extra, because no output
                // file was requested.
                mBitmapPhoto = (Bitmap) data.getExtras().get("data");
                vehPhotoImgView.setImageBitmap(mBitmapPhoto);
            }
        }
        else if (reqCode == OPEN_GALLERY_PHOTO_REQ_CODE)
        {
            if (result == -1)
            {
                Uri fileUri = data.getData();
                // A gallery result without a URI is ignored, so the preview and stored photo stay
                // as they were.
                if (fileUri != null)
                {
                    mBitmapPhoto = NorritiaUtils.loadImage(fileUri, 0, this);
                    vehPhotoImgView.setImageBitmap(mBitmapPhoto);
                }
            }
        }


    }

    /**
     * Compresses the bitmap to PNG bytes
     * @param bitmap
     * @return byte array
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmap)
    {
        byte[] bitmapArray = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bitmapArray = bos.toByteArray();
            bos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null only when an IOException was caught.
        return bitmapArray;
    }

    /**
     * It overrides on back pressed control if any image exists and is not saved on server then it show message to user that unsaved data will be lost.
     */
    @Override
    public void onBackPressed()
    {
        // With no photo the normal back behaviour applies; otherwise the user must confirm
        // leaving, since the photo is lost.
        if(mBitmapPhoto==null)
        {
            super.onBackPressed();
        }
        else
        {
            AlertDialog.Builder theAlertDialogBuilder = new AlertDialog.Builder (this);
            theAlertDialogBuilder.setMessage(getResources().getString(R.string.unsaved_data));
            theAlertDialogBuilder.setCancelable(true);
            theAlertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Yes closes the dialog, then finishes the activity; No only closes
                            // the dialog.
                            dialog.cancel();
                            finish();
                        }
                    });
            theAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            AlertDialog theAlertDialog = theAlertDialogBuilder.create();
            theAlertDialog.show();
        }
    }

    /**
     * @param item
     * @return It implements the OptionItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar up arrow goes through the same unsaved-photo check as the hardware
                // back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

  /**
     *
     * @param obejct
     * @param caller_name
     * This method is used when server success
     */
    @Override
    public void handleResponse(Object obejct, String caller_name)
    {


    }

    /**
     * @param err_code
     * @param err_msg
     * Handles error in certain case
     */
    @Override
    public void handleError(String err_code, String err_msg)
    {
        // Only the "some_error" code shows an alert; any other code is ignored.
        if (err_code.equals("some_error"))
        {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }

    @Override
    protected void onDestroy() {
        // Passes progressDialog, which is still null if no upload was started, to releaseDialog
        // before the activity is torn down.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
