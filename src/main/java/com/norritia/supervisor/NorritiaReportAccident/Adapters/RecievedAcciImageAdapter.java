/*
 * Shows the accident photos held by the shared AppCommon instance as rows with a remove label, and
 * deletes a photo on the server before it is dropped locally. Each row takes a bitmap and its
 * server sequence from two parallel AppCommon lists at the same index, so both lists must stay the
 * same length and in the same order. Tapping remove calls deleteImage, which posts the request on
 * a worker thread, stores the reply in jsonResponse and then closes a progress dialog. The
 * dialog's dismiss listener reads that reply on the UI thread and, only on a SUCCESS code, removes
 * the entry from both lists and refreshes the rows.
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

public class RecievedAcciImageAdapter extends BaseAdapter {

    private Context context = null;
    private final Typeface typeface_normal;
    /**
     * Written by the worker thread in deleteImage and read by the dismiss listener. One field
     * serves every delete this adapter starts, so the listener sees whichever reply was stored
     * last.
     */
    JSONObject jsonResponse = null;

    public RecievedAcciImageAdapter(Context context) {
        this.context = context;
        // The font is loaded once per adapter and applied to the remove label of every row.
        this.typeface_normal = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
    }

    @Override
    public int getCount() {
        // The row count follows the bitmap list only; the sequence list is read with the same
        // positions, so it needs at least as many entries.
        return AppCommon.getTheInstance(context).getAccidentImagesList().size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed as items; getView and the click handler read AppCommon directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every call replaces the passed-in view with a newly inflated row.
        view = LayoutInflater.from(context).inflate(R.layout.row_photo_report_accident, null, false);
        ((ImageView) view.findViewById(R.id.imageView_photo_row_report_accident)).setImageBitmap(AppCommon.getTheInstance(context).getAccidentImagesList().get(position));
        TextView textView_remove = (TextView) view.findViewById(R.id.remove_photo_row_report_accident);
        textView_remove.setTypeface(typeface_normal);

        textView_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the row is built, so the sequence sent is whatever sits
                // at that index when the tap happens.
                deleteImage(position, AppCommon.getTheInstance(context).getAccidentImageSeqList().get(position));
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

        // context must be an Activity, because both alert branches and the dismiss guard cast it.
        if (NorritiaServerConnector.isNetworkConnected(context)) {
            // The four-argument show gives an indeterminate dialog that the user cannot cancel, so
            // it stays up until the worker thread closes it.
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // The sequence is removed by value (its first equal string) and the
                            // bitmap by index. For example, with sequences [a, b, c] and position
                            // 1, "b" and the second bitmap go, which leaves both lists two long
                            // and still aligned.
                            AppCommon.getTheInstance(context).getAccidentImageSeqList().remove(imageSeq);
                            AppCommon.getTheInstance(context).getAccidentImagesList().remove(position);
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

                        // The dialog is closed only while the Activity is alive. If the Activity
                        // is finishing or destroyed, the listener never runs and the image stays
                        // in both lists.
                        if (progressDialog != null && progressDialog.isShowing() && context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            // Without a network no request is sent and the lists are left as they are.
            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, context.getString(R.string.no_internet_employee_checklist));
        }
    }
}
