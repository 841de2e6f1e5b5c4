/*
 * Displays the settlement photos kept in the shared AppCommon instance, and removes one on the
 * server before taking it out of the local lists. A row's bitmap and server sequence come from two
 * AppCommon lists at the same position, and the count comes from the bitmap list alone, so both
 * lists must stay in step. deleteImage sends the request on its own thread, saves the JSON reply
 * in jsonResponse and then dismisses a progress dialog. That dismissal runs a listener on the UI
 * thread, which removes the entry from both lists and redraws on SUCCESS, and shows an alert
 * otherwise.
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

public class RecievedSettlementImageAdapter extends BaseAdapter {

    private Context context = null;
    private Typeface typeface_normal = null;
    /**
     * Set by the background request and read by the dismiss listener; every delete this adapter
     * starts shares this single field.
     */
    JSONObject jsonResponse = null;

    public RecievedSettlementImageAdapter(Context context) {
        this.context = context;
        // Created once here and reused for the remove label of every row.
        this.typeface_normal = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
    }


    @Override
    public int getCount() {
        // The count comes from the bitmap list, so the sequence list must reach at least this size
        // for every row's tap to find its sequence.
        return AppCommon.getTheInstance(context).getSettlementImageList().size();
    }

    @Override
    public Object getItem(int i) {
        // Rows have no item object; data is taken straight from AppCommon by index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The passed-in view is never reused, because a new row is inflated for each position.
        view = LayoutInflater.from(context).inflate(R.layout.row_photo_report_accident, null, false);
        ((ImageView) view.findViewById(R.id.imageView_photo_row_report_accident)).setImageBitmap(AppCommon.getTheInstance(context).getSettlementImageList().get(position));
        TextView textView_remove = (TextView) view.findViewById(R.id.remove_photo_row_report_accident);
        textView_remove.setTypeface(typeface_normal);
        textView_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sequence is read at tap time for the position the row was built with.
                deleteImage(position, AppCommon.getTheInstance(context).getSettlementImageSeqList().get(position));
            }
        });
        return view;
    }

    /**
     * Needs an Activity context, since it casts context to Activity for alerts and for the
     * liveness check before dismissal.
     */
    private void deleteImage(final int position, final String imageSeq) {
        if (NorritiaServerConnector.isNetworkConnected(context)) {
            // The user cannot cancel this dialog, so only the worker thread's dismiss ends the
            // wait and runs the listener.
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // The sequence string is removed by value and the bitmap at position
                            // by index. For sequences [p, q, r] with position 2, "r" and the third
                            // bitmap are dropped, and both lists shrink to two entries.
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

                        // The dialog is dismissed only if the Activity is neither finishing nor
                        // destroyed; otherwise the listener is skipped and the image stays listed.
                        if (progressDialog != null && progressDialog.isShowing() && context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            // With no network, only the no-internet alert is shown.
            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, context.getString(R.string.no_internet_employee_checklist));
        }
    }
}
