/*
 * Lists the FIR photos from the shared AppCommon instance, each with a remove label, and removes a
 * photo first on the server and then from the local lists. Bitmaps and their server sequences sit
 * in two AppCommon lists that are read at the same index, so the two lists have to stay aligned. A
 * tap posts the delete from a new thread and keeps the JSON reply in a field. Closing the progress
 * dialog then triggers a UI-thread listener, which checks that reply and either drops the entry
 * from both lists and redraws, or shows an alert.
 */
package com.norritia.supervisor.NorritiaReportAccident.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecievedFirImageAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Shared between the worker thread that fills it and the dismiss listener that reads it. Only
     * the latest stored reply is visible to the listener.
     */
    JSONObject jsonResponse = null;
    private Typeface typeface_normal = null;

    public RecievedFirImageAdapter(Context context) {
        this.context = context;
        // Every row's remove label uses this one typeface, created when the adapter is built.
        this.typeface_normal = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
    }

    @Override
    public int getCount() {
        // Only the bitmap list sets the row count, so the sequence list must hold an entry for
        // every position below this size.
        return AppCommon.getTheInstance(context).getFirImagesList().size();
    }

    @Override
    public Object getItem(int i) {
        // Nothing is returned per item; the row data is fetched from AppCommon by index instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call rather than reusing the passed-in view.
        view = LayoutInflater.from(context).inflate(R.layout.row_photo_report_accident, null, false);
        ((ImageView) view.findViewById(R.id.imageView_photo_row_report_accident)).setImageBitmap(AppCommon.getTheInstance(context).getFirImagesList().get(position));
        TextView textView_remove = (TextView) view.findViewById(R.id.remove_photo_row_report_accident);
        textView_remove.setTypeface(typeface_normal);
        textView_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is captured when the row was built, and the sequence is looked up only
                // when the label is tapped.
                deleteImage(position, AppCommon.getTheInstance(context).getFirImageSeqList().get(position));
            }
        });
        return view;
    }

    /*
       POST
       1. _action_code=REMOVE_ACCIDENT_IMAGE
       2. image_seq=Seq
        */
    private void deleteImage(final int position, final String imageSeq) {

        // Both the error alerts and the dismiss guard cast context to Activity, so this adapter
        // needs an Activity context.
        if (NorritiaServerConnector.isNetworkConnected(context)) {
            // The dialog cannot be cancelled by the user, so the dismiss listener fires only when
            // the worker thread closes it.
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        // postData returns null on any failure, which falls to the error alert.
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // Removal is by string value for the sequence and by index for the
                            // bitmap. Taking position 0 of sequences [x, y] removes "x" and the
                            // first bitmap together.
                            AppCommon.getTheInstance(context).getFirImageSeqList().remove(imageSeq);
                            AppCommon.getTheInstance(context).getFirImagesList().remove(position);
                            notifyDataSetChanged();
                        } else {
                            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Unable to remove this image! Please try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> requestParams = new HashMap<>();
                        requestParams.put("image_seq", imageSeq);
                        requestParams.put("_action_code", "REMOVE_ACCIDENT_IMAGE");
                        jsonResponse = NorritiaServerConnector.postData(requestParams, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        // If the Activity is finishing or destroyed, the dialog is left open, so
                        // the listener does not run and the lists keep the photo.
                        if (progressDialog != null && progressDialog.isShowing() && context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            // When offline, the user gets the no-internet message and nothing is posted.
            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, context.getString(R.string.no_internet_employee_checklist));
        }
    }
}
