/*
 * Presents the settlement photos from the shared AppCommon instance as grid cells, each with a
 * remove label that deletes the photo on the server and then locally. Cells pair a bitmap with a
 * server sequence by reading two AppCommon lists at one index, which depends on the two lists
 * keeping the same order and length. A remove tap posts from a background thread, which writes the
 * reply into jsonResponse and closes a progress dialog. The dialog's dismiss listener then
 * inspects the reply on the UI thread, prunes both lists and notifies the grid when the code is
 * SUCCESS, and otherwise shows an alert.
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

public class SettlementGridAdapter extends BaseAdapter {

    private Context context = null;
    private Typeface typeface_normal = null;
    /**
     * The worker thread assigns this and the dismiss listener reads it. Concurrent deletes from
     * this adapter all write the same field.
     */
    JSONObject jsonResponse = null;

    public SettlementGridAdapter(Context context) {
        this.context = context;
        // Created once, then set on the remove label of each cell.
        this.typeface_normal = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
    }

    @Override
    public int getCount() {
        // The grid size tracks the bitmap list, and the sequence list is read at the same indexes,
        // so it must be at least this long.
        return AppCommon.getTheInstance(context).getSettlementImageList().size();
    }

    @Override
    public Object getItem(int i) {
        // No item objects are provided; cells read AppCommon by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each call inflates a new cell and ignores the view passed in.
        view = LayoutInflater.from(context).inflate(R.layout.row_photo_report_accident, null, false);
        ((ImageView) view.findViewById(R.id.imageView_photo_row_report_accident)).setImageBitmap(AppCommon.getTheInstance(context).getSettlementImageList().get(position));
        TextView textView_remove = (TextView) view.findViewById(R.id.remove_photo_row_report_accident);
        textView_remove.setTypeface(typeface_normal);

        textView_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the cell is built, and the matching sequence is fetched
                // when the label is tapped.
                deleteImage(position, AppCommon.getTheInstance(context).getSettlementImageSeqList().get(position));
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

        // context is cast to Activity in the alert paths and the dismiss guard, so it must be an
        // Activity.
        if (NorritiaServerConnector.isNetworkConnected(context)) {
            // This overload creates an indeterminate, non-cancellable dialog, so its dismissal
            // comes only from the worker thread.
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // The sequence is dropped by value and the bitmap by position.
                            // Deleting position 1 of sequences [m, n] removes "n" and the second
                            // bitmap, so both lists are left with one entry.
                            AppCommon.getTheInstance(context).getSettlementImageSeqList().remove(imageSeq);
                            AppCommon.getTheInstance(context).getSettlementImageList().remove(position);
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

                        // The dialog is dismissed only while the Activity is alive. Otherwise the
                        // listener does not fire and the photo remains in both lists.
                        if (progressDialog != null && progressDialog.isShowing() && context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            // When offline, the user gets the no-internet message and no request is sent.
            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, context.getString(R.string.no_internet_employee_checklist));
        }
    }
}
