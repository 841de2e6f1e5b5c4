/*
 * Grid adapter over the accident photo bitmaps held in AppCommon, paired with a list of image seq
 * strings at the same positions. Each cell shows one bitmap and a remove label. Tapping remove
 * posts REMOVE_ACCIDENT_IMAGE with that position's seq on a background thread. When the thread
 * dismisses the progress dialog, the dismiss listener drops the entry from both lists and redraws,
 * but only on SUCCESS. The context is cast to Activity for alerts and lifecycle checks, so it must
 * be one.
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

public class AccidentImagesGridAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Shared by every delete this adapter starts: written by the worker thread and read by that
	 * delete's dismiss listener.
	 */
	JSONObject jsonResponse = null;

	private final Typeface typeface_normal;

	public AccidentImagesGridAdapter(Context _context) {
		context = _context;
		typeface_normal = Typeface.createFromAsset(_context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

	}

	@Override
	public int getCount() {
		// The count follows the bitmap list, but the remove click indexes the seq list at the same
		// position, so both lists must stay the same length and order.
		return AppCommon.getTheInstance(context).getAccidentImagesList().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read by position straight from AppCommon, so no item object or stable id is
		// exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// The recycled view is ignored, and a fresh row is inflated on every call.
		View root = LayoutInflater.from(context).inflate(R.layout.row_photo_report_accident, null, false);

		ImageView imageView = (ImageView)root.findViewById(R.id.imageView_photo_row_report_accident);
		imageView.setImageBitmap(AppCommon.getTheInstance(context).getAccidentImagesList().get(position));

		TextView textView_remove = (TextView) root.findViewById(R.id.remove_photo_row_report_accident);
		textView_remove.setTypeface(typeface_normal);

		textView_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The position is captured when the row is built; notifyDataSetChanged after a
				// removal rebuilds the rows, so the positions are refreshed.
				deleteImage(position, AppCommon.getTheInstance(context).getAccidentImageSeqList().get(position));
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
							// The seq is removed by value and the bitmap by index, e.g. with seqs
							// [a,b,c], deleting position 1 removes "b" and bitmap 1, leaving both
							// lists at two entries.
							AppCommon.getTheInstance(context).getAccidentImageSeqList().remove(imageSeq);
							AppCommon.getTheInstance(context).getAccidentImagesList().remove(position);
							notifyDataSetChanged();
						}else{
							// Casts the context, so the adapter must have been built with an
							// Activity.
							NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Unable to remove this image! Please try again");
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

						// The dismiss listener reads this field once the finally block below
						// closes the dialog.
						jsonResponse = NorritiaServerConnector.postData(parameters, context);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Dismisses only while the hosting Activity is alive; otherwise the
						// listener never runs and both lists stay unchanged.
						if (mProgressDialog != null && mProgressDialog.isShowing() && context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
							mProgressDialog.dismiss();
						}
					}
				}
			};

			thread.start();
		} else {
			// When offline, no request is sent and the image stays in both lists.
			NorritiaUtils.getInstance().alertDialogForMessage((Activity)context, context.getString(R.string.no_internet_employee_checklist));
		}
	}
}
