/*
 * Builds one row per checklist photo type, labelled with its caption and showing its submit
 * status, and acts on a tap by status. No statuses are held here: each draw and each tap reads the
 * current list from the AppCommon singleton and matches entries by photo type id, so a redraw
 * after the singleton changes shows new statuses. A submitted photo opens a dialog that loads the
 * image through ImageAsyncTask, and an unsubmitted one starts SubmitVehiclePhotoChecklistActivity
 * with the photo type and vehicle sequence.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaAddDocument.DocImageLoader;
import com.norritia.supervisor.NorritiaAddDocument.ImageAsyncTask;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.DataObjects.VehicleChecklistPhotoObject;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.SubmitVehiclePhotoChecklistActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//-----Class for the vehicle photo parameter adapter-----//
public class VehicleChecklistPhotoAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Photo type ids, one per row, matched against the status list. paramTypeNameList holds the
     * captions at the same indexes and must be at least as long.
     */
    private ArrayList<String> paramTypeIdList = null;
    private ArrayList<String> paramTypeNameList = null;
    private String veh_seq = "";
    /**
     * The most recently built image dialog, kept so its Close button can dismiss it. Each new
     * dialog replaces it.
     */
    private AlertDialog mAlertDialog = null;

    //------Constructor of the class-----//
    public VehicleChecklistPhotoAdapter(String veh_seq, Context mContext, ArrayList<String> paramTypeIdList, ArrayList<String> paramTypeNameList) {
        this.mContext = mContext;
        this.paramTypeIdList = paramTypeIdList;
        this.paramTypeNameList = paramTypeNameList;
        this.veh_seq = veh_seq;
    }


    @Override
    public int getCount() {
        return paramTypeIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated per call without reusing convertView, so the status text and image
        // visibility start from the layout defaults each time.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.row_checklist_photo, null);
        TextView textViewParamTypeName = (TextView) rowView.findViewById(R.id.param_photo_heading_checklist);
        TextView textViewParamStatus = (TextView) rowView.findViewById(R.id.text_view_param_photo_status_checklist);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.img_view_param_photo_checklist);
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface font_two = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
        textViewParamTypeName.setTypeface(font);
        textViewParamStatus.setTypeface(font_two);
        textViewParamTypeName.setText(paramTypeNameList.get(position));

        ArrayList<VehicleChecklistPhotoObject> vehPhotoStatusList = AppCommon.getTheInstance(mContext).getVehPhotoStatusList();
        // Until the activity's fetch fills the singleton, the list is null or empty and rows keep
        // the default status from the layout.
        if (vehPhotoStatusList != null && vehPhotoStatusList.size() > 0) {
            for (VehicleChecklistPhotoObject vehicleChecklistPhotoObject : vehPhotoStatusList) {
                // Only the first entry for this type counts. A submit value other than yes or no
                // changes nothing here but still ends the search.
                if (vehicleChecklistPhotoObject.getPhotoType().equals(paramTypeIdList.get(position))) {
                    if (vehicleChecklistPhotoObject.getSubmitStatus().equals("yes")) {
                        textViewParamStatus.setText("Photo Submitted");
                        imgView.setVisibility(View.VISIBLE);
                    } else if (vehicleChecklistPhotoObject.getSubmitStatus().equals("no")) {
                        textViewParamStatus.setText("Upload Photo");
                        imgView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like getView, the tap looks up status by photo type id; when the list is not
                // loaded or has no match, the tap does nothing.
                VehicleChecklistPhotoObject photoObject = null;
                ArrayList<VehicleChecklistPhotoObject> statusList = AppCommon.getTheInstance(mContext).getVehPhotoStatusList();
                if (statusList != null) {
                    for (VehicleChecklistPhotoObject statusObject : statusList) {
                        if (statusObject.getPhotoType().equals(paramTypeIdList.get(position))) {
                            photoObject = statusObject;
                            break;
                        }
                    }
                }
                // A submitted photo with an empty file path shows a not-found message instead of
                // the dialog, and that path casts the context to Activity.
                if (photoObject != null && photoObject.getSubmitStatus().equals("yes")) {
                    //---show image of vehicle---//
                    if(!photoObject.getPhotoFilePath().equals(""))
                        showImageDialog(photoObject.getPhotoFilePath());
                    else
                        NorritiaUtils.getInstance().alertDialogForMessage((Activity) mContext, "Vehicle image not found!");
                } else if (photoObject != null && photoObject.getSubmitStatus().equals("no")) {
                    // Sends the photo type and vehicle sequence as the extras the submit screen
                    // receives.
                    Intent intent = new Intent(mContext, SubmitVehiclePhotoChecklistActivity.class);
                    intent.putExtra("photo_type", photoObject.getPhotoType());
                    intent.putExtra("veh_seq", veh_seq);
                    mContext.startActivity(intent);
                }
            }
        });
        return rowView;
    }

    /** Create a File for saving an image */
    private File getOutputMediaFile(){
        // Builds, but does not create, a timestamped PNG path in a BTEmployeeApp folder under
        // external storage, making the folder if needed. Returns null when the folder cannot be
        // made or any step throws.
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "BTEmployeeApp");

            // Create the storage directory if it does not exist
            if (! mediaStorageDir.exists()){
                if (! mediaStorageDir.mkdirs()){
                    return null;
                }
            }
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile;
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_"+ timeStamp + ".png");

            return mediaFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //-----Function to show image in a dialog----//
    private void showImageDialog(String filePath) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.dialog_for_veh_photo_checklist, null);

        ImageView img_docImg = (ImageView) promptsView.findViewById(R.id.doc_image_view_dialog);
        ProgressBar progressBar=(ProgressBar)promptsView.findViewById(R.id.doc_dialog_progress_bar);
        TextView textViewDownloadDoc=(TextView)promptsView.findViewById(R.id.download_doc_text);
        // The progress bar is shown before loading starts, and the loader receives it along with
        // the image and text views.
        progressBar.setVisibility(View.VISIBLE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCancelable(true);
        DocImageLoader docImg=new DocImageLoader(img_docImg,filePath,progressBar,textViewDownloadDoc);
        ImageAsyncTask asyncTask=new ImageAsyncTask(mContext);
        // Loading starts before the dialog is built. The target views already exist in the
        // inflated layout, so the task can fill them whenever it finishes.
        asyncTask.execute(docImg);

        alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses through the field, which by the time the button can be pressed holds
                // the dialog created below.
                mAlertDialog.dismiss();
            }
        });
        alertDialogBuilder.setView(promptsView);

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }
}
