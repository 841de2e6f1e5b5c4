/*
 * Builds one list row per document parameter for an employee and lets the user either photograph a
 * document or view one already submitted. The constructor picks the parameter table by employee
 * type, and each row shows the parameter name from column 1. The camera control checks permissions
 * and creates a timestamped file exposed through FileProvider. It records the parameter id and
 * target uri in static fields, then starts capture with request code 111. The submitted label
 * looks up the stored path and validity for the row's id and opens a dialog that loads the image
 * asynchronously.
 */
package com.norritia.supervisor.NorritiaAddDocument;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddDocmentListViewAdapter extends BaseAdapter {

    private Activity mActivity = null;
    /**
     * Each row holds the parameter id in column 0 and its display name in column 1.
     */
    private String[][] param_list = null;
    private TextView submittedTextView = null;
    private Typeface typeface_normal = null;
    /**
     * Public static, so every new adapter overwrites these values and they can be read without an
     * adapter reference.
     */
    public static String emp_type;
    public static String document_param_id;
    public static Uri cameraImageUri;
    public static String emp_id;
    private LinearLayout cameraLayout;
    private AlertDialog mAlertDialog = null;

    public AddDocmentListViewAdapter(Activity activity, String emp_type_in, String emp_id_in) {
        this.mActivity = activity;
        emp_type = emp_type_in;
        emp_id = emp_id_in;
        // Only "DRIVER" and "LADY_CARE" select a table; any other type leaves param_list null.
        if (emp_type.equals("DRIVER"))
            param_list = AppCommon.getTheInstance(mActivity).getDriver_document_params();
        else if (emp_type.equals("LADY_CARE"))
            param_list = AppCommon.getTheInstance(mActivity).getLcc_document_params();
    }

    @Override
    public int getCount() {
        // One row per parameter in the selected table.
        return param_list.length;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int pos, View arg1, ViewGroup arg2) {
        // A new row is inflated on every call and the recycled view in arg1 is ignored, so no
        // state carries over from a previous position.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.row_add_doc_params, null);
        // Any exception is printed, and the row is still returned in whatever state it reached.
        try {
            typeface_normal = Typeface.createFromAsset(mActivity.getAssets(),
                    "fonts/TimesTenLTStd-Roman.otf");
            TextView paramText = (TextView) mView.findViewById(R.id.param_name_add_doc);
            paramText.setText(param_list[pos][1]);
            paramText.setTypeface(typeface_normal);
            submittedTextView = (TextView) mView.findViewById(R.id.submitted_text_row_add_doc);
            submittedTextView.setTypeface(typeface_normal);
            submittedTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String[][] emp_doc_path_list = AppCommon.getTheInstance(mActivity).getEmp_doc_path_list();
                    String imagePath = null;
                    String valid_till = "";
                    // Entries hold id, image path and valid-till date in columns 0, 1 and 2; the
                    // loop has no break, so when several entries share an id the last one wins.
                    if (emp_doc_path_list != null && emp_doc_path_list.length > 0) {
                        for (int i = 0; i < emp_doc_path_list.length; i++) {
                            if (emp_doc_path_list[i][0].equals(param_list[pos][0])) {
                                imagePath = emp_doc_path_list[i][1];
                                valid_till = emp_doc_path_list[i][2];
                            }
                        }
                    }
                    if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                        showImageDialog(imagePath, valid_till);
                    } else
                        NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "Document image not found!");
                }
            });


            TextView cameraText = (TextView) mView.findViewById(R.id.textView_cameraText1);
            cameraText.setTypeface(typeface_normal);
            cameraLayout = (LinearLayout) mView.findViewById(R.id.linearLayout_camera_row_add_doc);
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Set before the permission checks, so it keeps this row's id even when the
                    // checks return early and the user must tap again.
                    document_param_id = param_list[pos][0];
                    CheckPermissions checkPermissions = new CheckPermissions(mActivity);
                    if (!checkPermissions.checkWriteExternalStoragePermission(2))
                        return;      // Requesting WRITE_EXTERNAL_STORAGE_PERMISSION
                    if (!checkPermissions.checkCameraPermission(2))
                        return;         // Requesting CAMERA_PERMISSION
                    // The capture is aborted before any file path is made when either permission
                    // check returns false.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Stored before capture starts, because with EXTRA_OUTPUT the camera writes to
                    // this uri and the result intent need not carry it.
                    cameraImageUri = getOutputMediaFileUri();
                    if (cameraImageUri == null) {
                        NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "Unable to create image file!");
                        return;
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    // Request code 111 identifies this capture when the activity receives the
                    // result.
                    mActivity.startActivityForResult(intent, 111);
                }
            });
            // A parameter whose id appears in the status list for this employee type counts as
            // submitted: the camera control is hidden and the submitted label shown. The size
            // check only skips the lookup on an empty list.
            if (emp_type.equals("DRIVER") && AppCommon.getTheInstance(mActivity).getDriver_docs_status_list().size() > 0) {
                if (AppCommon.getTheInstance(mActivity).getDriver_docs_status_list().contains(param_list[pos][0])) {
                    submittedTextView.setVisibility(View.VISIBLE);
                    cameraLayout.setVisibility(View.GONE);

                }
            } else if (emp_type.equals("LADY_CARE") && AppCommon.getTheInstance(mActivity).getLcc_docs_status_list().size() > 0) {
                if (AppCommon.getTheInstance(mActivity).getLcc_docs_status_list().contains(param_list[pos][0])) {
                    cameraLayout.setVisibility(View.GONE);
                    submittedTextView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /* Create a file Uri for saving an image */
    private Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        if (mediaFile == null)
            return null;
        // The authority is the package name plus a fixed suffix and must match a FileProvider
        // declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".com.norritia.supervisor.util.GenericFileProvider", mediaFile);
    }

    /*
     * Create a File for saving an image
     */
    private File getOutputMediaFile() {
        try {
            // A failed mkdirs returns null, which the caller turns into the "Unable to create
            // image file!" message.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "BTEmployeeApp");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            // The pattern yields a 15-character stamp (8 date digits, an underscore, 6 time
            // digits), so two captures within the same second map to the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile;
            // Only the path is built here; the file itself is created by whatever writes to the
            // uri.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".png");
            return mediaFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private void showImageDialog(String url, String valid_till) {
        View docView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_for_document_image, null);
        ImageView imageView = (ImageView) docView.findViewById(R.id.doc_image_view_dialog);
        ProgressBar progressBar = (ProgressBar) docView.findViewById(R.id.doc_dialog_progress_bar);
        TextView textView = (TextView) docView.findViewById(R.id.download_doc_text);
        textView.setTypeface(typeface_normal);
        TextView textView_valid_till = (TextView) docView.findViewById(R.id.doc_validity_text);
        // The validity line appears only when the date is non-blank after trimming.
        if (valid_till != null && valid_till.trim().length() > 0)
            textView_valid_till.setVisibility(View.VISIBLE);
        else
            textView_valid_till.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        DocImageLoader docImageLoader = new DocImageLoader(imageView, url, progressBar, textView);
        // The loader bundles the target view, url, progress bar and text view for the background
        // task. The dialog is shown right away, while the image is still loading.
        new ImageAsyncTask(mActivity).execute(docImageLoader);
        // Set even when the view is hidden: the string resource followed by the raw date.
        textView_valid_till.setText(mActivity.getString(R.string.valid_till) + valid_till);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses through the field, which holds the dialog most recently created by
                // this method.
                mAlertDialog.dismiss();
            }
        });
        builder.setView(docView);
        // Reassigned on each call, replacing any earlier dialog reference.
        mAlertDialog = builder.create();


        mAlertDialog.show();
    }
}
