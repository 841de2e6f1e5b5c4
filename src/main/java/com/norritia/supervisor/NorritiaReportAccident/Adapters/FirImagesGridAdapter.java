/*
 * Grid adapter for the FIR photo bitmaps kept in AppCommon, alongside a list of server seq strings
 * stored at matching positions. Every cell inflates a new row with the bitmap and a remove label.
 * Tapping remove sends that position's seq with the REMOVE_ACCIDENT_IMAGE action from a worker
 * thread. Once the worker dismisses the progress dialog, the dismiss listener updates both lists
 * and redraws only when ERROR_CODE is SUCCESS. The context is cast to Activity throughout.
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

public class FirImagesGridAdapter extends BaseAdapter {

	private Context context = null;
	private Typeface typeface_normal = null;
	/**
	 * Handoff field between the delete worker thread and the dismiss listener; all deletes from
	 * this adapter share it.
	 */
	JSONObject jsonResponse = null;

	public FirImagesGridAdapter(Context _context) {
		context = _context;
		typeface_normal = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

	}

	@Override
	public int getCount() {
		// The size comes from the bitmap list, while the remove click reads the seq list by the
		// same index, so the two lists must stay aligned.
		return AppCommon.getTheInstance(context).getFirImagesList().size();
	}

	@Override
	public Object getItem(int i) {
		// Cells pull their bitmap from AppCommon by position, so items and ids are not used.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// No view recycling: each call inflates a new row and ignores the passed-in view.
		View root = LayoutInflater.from(context).inflate(R.layout.row_photo_report_accident, null, false);

		ImageView imageView = (ImageView)root.findViewById(R.id.imageView_photo_row_report_accident);
		imageView.setImageBitmap(AppCommon.getTheInstance(context).getFirImagesList().get(position));

		TextView textView_remove = (TextView) root.findViewById(R.id.remove_photo_row_report_accident);
		textView_remove.setTypeface(typeface_normal);

		textView_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The seq is looked up at click time, using the position fixed when this row was
				// built.
				deleteImage(position, AppCommon.getTheInstance(context).getFirImageSeqList().get(position));
			}
		});
		return root;
	}

	private void deleteImage(final int position, final String imageSeq){
		if (NorritiaServerConnector.isNetworkConnected(context)) {

			final ProgressDialog mProgressDialog = ProgressDialog.show(context, null, "Please wait!", true);
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					try {
						if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
							// Removes the seq by value and the bitmap by position, e.g. seqs [x,y]
							// with position 0 removes "x" and bitmap 0, leaving one entry in each
							// list.
							AppCommon.getTheInstance(context).getFirImageSeqList().remove(imageSeq);
							AppCommon.getTheInstance(context).getFirImagesList().remove(position);
							notifyDataSetChanged();
						}else{
							// Needs the context to be an Activity, since it is cast here for the
							// alert.
							NorritiaUtils.getInstance().alertDialogForMessage((Activity)context, "Unable to remove this image! Please try again");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters.put("image_seq", imageSeq);
						parameters.put("_action_code", "REMOVE_ACCIDENT_IMAGE");

						// The request uses the same action code as accident photos; only the
						// image_seq value tells the two apart.
						jsonResponse = NorritiaServerConnector.postData(parameters, context);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// If the Activity is finishing or destroyed, the dialog stays open, so the
						// listener and the list update never run.
						if (mProgressDialog != null && mProgressDialog.isShowing() && context != null && !((Activity)context).isDestroyed() && !((Activity)context).isFinishing()) {
							mProgressDialog.dismiss();
						}
					}
				}
			};

			thread.start();
		} else {
			// An offline tap shows only this alert and leaves both lists unchanged.
			NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, context.getString(R.string.no_internet_employee_checklist));
		}
	}
}
