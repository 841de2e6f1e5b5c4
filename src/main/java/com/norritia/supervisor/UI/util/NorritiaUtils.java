package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;
import com.norritia.supervisor.util.EmployeeListener;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class is composed of some static methods used by other activities.
 */

public class NorritiaUtils {

	private SharedPreferences pref;
	private static final String KEY_VALUE = "key_value";
	/**
	 * Size keys for scaleImage and loadImage, mapping to a maximum edge of 800, 500, 300 or 90
	 * pixels.
	 */
	public static final int FIXED_MAX_800 = 0,
			FIXED_MAX_500 = 1,
			FIXED_MAX_300 = 2,
			FIXED_MAX_90 = 3;

	private static NorritiaUtils theInstance;

	/**
	 * Lazy singleton with no locking; meant for use from the UI thread.
	 */
	public static NorritiaUtils getInstance(){

		if(theInstance == null){
			theInstance = new NorritiaUtils();
		}
		return theInstance;
	}

	private NorritiaUtils(){}



	public void addWelcomeMessage(Activity mContext){

		// The activity must implement NorritiaSynchListener or the cast throws.
		NorritiaDBManager dbManager = new NorritiaDBManager(((NorritiaSynchListener) mContext));
		String strFirstName = dbManager.getProperty("first_name");
		String strLastName  = dbManager.getProperty("last_name");
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy EEEE");
		Date date = new Date();
		String strWelcomeMessage = dateFormat.format(date);
		TextView textViewWelcome = (TextView) mContext.findViewById(R.id.id_welcome_text);
		textViewWelcome.setText(Html.fromHtml("Welcome " +strFirstName+" "+strLastName+ "!<br>" + strWelcomeMessage));

		// A missing font leaves the default typeface in place instead of failing.
		try {
			Typeface tfTimesTenLTStdRoman = Typeface.
					createFromAsset(mContext.getAssets(),
					"fonts/TimesTenLTStd-Roman.otf");
			textViewWelcome.setTypeface(tfTimesTenLTStdRoman);
		}
		catch(Exception e){

		}
	}

	public void alertDialogForAppUpdate(final Context mContext,
										String strContent){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(strContent);
		alertDialogBuilder.setPositiveButton("Update",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateAppUtil.openAppInPlayStore(mContext);
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void alertDialogForMessage(final Activity mContext,
									  String strMessage){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(strMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If this is null, then alert dialog cannot be dismissed.
						if(dialog != null)
							dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		// The dialog is not shown for a finishing or destroyed activity, since showing it then
		// would fail.
		if(!mContext.isFinishing() && !mContext.isDestroyed()) {
			alertDialog.show();
		}
	}

	public void alertDialogForMessage(final Activity mContext,
									  String strMessage, final AlertResponseListener listener){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(strMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If this is null, then alert dialog cannot be dismissed.
						if(dialog != null)
						dialog.cancel();
						// The listener is told after the dialog is cancelled.
						if(listener != null)
							listener.onAction("OK");
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		if(!mContext.isFinishing() && !mContext.isDestroyed()) {
			alertDialog.show();
		}
	}

	public void alertDialogForMessageCloseTheActivity(final Activity mContext,
													  String strMessage){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(strMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null) {
							dialog.cancel();
							mContext.finish();
						}
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		if(!mContext.isFinishing() && !mContext.isDestroyed()) {
			alertDialog.show();
		}
	}

	/**
	 * Dismisses a dialog that is still showing when its activity is destroyed, without running its
	 * dismiss listener, so its window does not leak.
	 */
	public void releaseDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
	}

	/**
	 * Returns null when timeStamp is null or not a number, or when formatting fails. Names of days
	 * and months are in English whatever the device locale, as the screens compare them.
	 */
	public String getDateFromTimeStamp(String timeStamp, String format) {
		String date = null;
		try {
			long mapTimestamp = Long.parseLong(timeStamp);
			date = new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(mapTimestamp));
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * Returns null when the date does not match the pattern. Names are read in English, as
	 * getDateFromTimeStamp writes them.
	 */
	public String getMillisecsFromDate(String date, String format) {
		String millisecs = null;
		try {
			SimpleDateFormat displayFormat = new SimpleDateFormat(format, Locale.ENGLISH);
			millisecs = String.valueOf(displayFormat.parse(date).getTime());
		} catch (Exception e) {

		}
		return millisecs;
	}

	/**
	 * Null at either step gives null; getDateFromTimeStamp turns a null millisecond string into
	 * null.
	 */
	public String changeDateFormat(String date,  String from_format, String to_format) {
		try {
			String millisecs = getMillisecsFromDate(date, from_format);
			return getDateFromTimeStamp(millisecs, to_format);
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Goes through the float's decimal string so 2.675f with 2 places gives 2.68 instead of
	 * rounding its binary value.
	 */
	public static float roundFloatValue(float value, int places) {
		BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
		bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.floatValue();
	}

	public String generateIndentNumber(Activity mContext, String strPrefix, int numItems){

		NorritiaDBManager dbManager = new NorritiaDBManager(((NorritiaSynchListener) mContext));
		long timeStamp = System.currentTimeMillis();
		String strDate = NorritiaUtils.getInstance()
				.getDateFromTimeStamp(String.valueOf(timeStamp), "yyyyMMdd");
		// MI-T1-20160118-3 where MI is the prefix
		String strKey = strPrefix+ "-" + dbManager.getProperty(KEY_VALUE)+"-"+strDate+"-"+numItems;
		return strKey;

	}

	/**
	 * Rotate an image by the given degrees
	 * @param src Image to be rotated
	 * @param degree Rotation in degrees
     * @return The rotated image
     */
	public Bitmap rotateImage(Bitmap src, int degree) {

		// create new matrix object 
		Matrix matrix = new Matrix();
		// setup rotation degree 
		matrix.postRotate(degree);

		// return new bitmap rotated using matrix 
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Scale the image, preserving the aspect ratio
	 * @param bitmap Image to be scaled
	 * @param key Specify FIXED_MAX_90, FIXED_MAX_300, FIXED_MAX_500 and FIXED_MAX_800.
	 * @param context Application context
     * @return The scaled image
     */
	public static Bitmap scaleImage(Bitmap bitmap, int key, Context context){
		
		// res stays -1 for an unknown key, which gives negative sizes and makes createScaledBitmap
		// throw.
		int w, h, res = -1;
		
		w = bitmap.getWidth();
		h = bitmap.getHeight();

		if(key == NorritiaUtils.FIXED_MAX_300){
			res = 300; // 300 pixels is the max 
		} else 
		if(key == NorritiaUtils.FIXED_MAX_500){
			res = 500; // 500 pixels is the max
		} else 
		if(key == NorritiaUtils.FIXED_MAX_800){
			res = 800; // 800 pixels is the max
		} else 
		if(key == NorritiaUtils.FIXED_MAX_90){
			res = 90;
		}
		
		// The longer edge becomes res; for example 1600x1200 with FIXED_MAX_800 gives 800x600.
		if(w > h){
			h *= (float)(res)/(float)(w);
			w = res;
		} else {
			w *= (float)(res)/(float)(h);
			h = res;
		}
		return  Bitmap.createScaledBitmap(bitmap, w, h, true);
	}


	/**
	 * Load the bitmap encoded image, and scale it to the specified size
	 * @param imageUri Uri of the image
	 * @param size Specify FIXED_MAX_300, FIXED_MAX_500 and FIXED_MAX_800.
	 * @param context Application context
     * @return The scaled image, or null if it could not be loaded
     */
	public static Bitmap loadImage(Uri imageUri, int size, Context context) {

		try {

			InputStream in = context.getContentResolver().openInputStream(imageUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int widthOrig = options.outWidth;
			int heightOrig = options.outHeight;

			int res = -1;

			if(size == NorritiaUtils.FIXED_MAX_300){
				res = 300; // 300 pixels is the max
			} else
			if(size == NorritiaUtils.FIXED_MAX_500){
				res = 500; // 500 pixels is the max
			} else
			if(size == NorritiaUtils.FIXED_MAX_800){
				res = 800; // 800 pixels is the max
			}

			// The factor is taken from the longer edge; for a square image the height branch is
			// used.
			float scaleByWidth = widthOrig > heightOrig ? (float)(res)/(float)(widthOrig) : (float)(res)/(float)heightOrig ;


			int widthResized = widthOrig>heightOrig?res:(int)(widthOrig*scaleByWidth);
			int heightResized = widthOrig>heightOrig?(int)(heightOrig*scaleByWidth):res;

			// The sample size is computed for the target size.
			int ratio = calculateInSampleSize(options, widthResized, heightResized);

			BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
			scaleOptions.inSampleSize = ratio;
			in = context.getContentResolver().openInputStream(imageUri);
			// The image is decoded again from a fresh stream because the bounds-only pass already
			// consumed the first one.
			Bitmap outMapSecond = BitmapFactory.decodeStream(in, null, scaleOptions);
			in.close();
			outMapSecond = Bitmap.createScaledBitmap(outMapSecond, widthResized, heightResized, true);

			return outMapSecond;

		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Load an image file scaled to the given width, cropped to a square if it ends up taller than wide
	 * @param path Path of the image file
	 * @param width Target width in pixels
     * @param type Not used
     * @return The scaled image, or null if the file is missing or the width is not positive
     */
	public static Bitmap loadProfileImage(String path, int width, String type){

		File imgFile = new  File(path);

		if(!imgFile.exists()){
			return null;
		}

		if(width <=0){
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int widthOrig = options.outWidth;
		// Height follows the width ratio; for example a 1000x1500 file at width 300 gives 300x450,
		// which is then cropped to 300x300.
		float scaleByWidth = ((float)(width)/(float)(widthOrig));

		int widthResized = width;
		int heightResized = (int)(options.outHeight*scaleByWidth);


		int ratio = calculateInSampleSize(options, widthResized, heightResized);

		BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
		scaleOptions.inSampleSize = ratio;

		Bitmap decoedBmp = BitmapFactory.decodeFile(path, scaleOptions);
		decoedBmp = Bitmap.createScaledBitmap(decoedBmp, widthResized, heightResized, true);

		if(heightResized > width)
			return Bitmap.createBitmap(decoedBmp, 0, 0, width, width);
		else
			return decoedBmp;
	}

	/**
	 * An auxiliary method for loading bitmap images
	 * @param reqWidth Required width
	 * @param reqHeight Required height
     * @return The largest power of two sample size keeping both halves above the required size
     */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Doubles the sample size while both halved edges stay above the target; for example
		// 4000x3000 to 800x600 gives 2, since 1000 is not above 600.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}


	/**
	 * Show a dialog listing duplicate employees in a list view.
	 * @param activity Activity showing the dialog
	 * @param jsonArray Duplicate employees
	 * @param listener Notified when the user chooses to proceed
     */
	public void dialogExistingEmployees(final Activity activity, JSONArray jsonArray, final EmployeeListener listener){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// Tapping outside or back closes it without notifying the listener.
		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setTitle("Duplicate found");
		LayoutInflater layoutInflater
				= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.dialog_layout, null);

		ListView listViewAdditional = (ListView)popupView.findViewById(R.id.listView);
		ExistingEmpAdapter existingEmpAdapter = new ExistingEmpAdapter(activity, jsonArray);

		listViewAdditional.setAdapter(existingEmpAdapter);

		alertDialogBuilder.setView(popupView);
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if(listener != null){
							listener.onProceed("YES");
						}
						// If this is null, then alert dialog cannot be dismissed.
						if(dialog != null)
							dialog.cancel();
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// If this is null, then alert dialog cannot be dismissed.
						if(dialog != null)
							dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		if(!activity.isFinishing() && !activity.isDestroyed()) {
			alertDialog.show();
		}
	}

	/**
	 * Rows show name with id, last site and dates; a row with a missing field shows "--" in every
	 * column.
	 */
	private class ExistingEmpAdapter extends BaseAdapter {

		private Context context;
		private JSONArray jsonArray;

		public ExistingEmpAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {

			try{
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				return jsonObject;
			}catch (Exception e){
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_existing_employee, null);

			TextView textViewEmpName = (TextView)convertView.findViewById(R.id.textViewEmpName);
			TextView textViewSite = (TextView)convertView.findViewById(R.id.textViewSite);
			TextView textViewFromDate = (TextView)convertView.findViewById(R.id.textViewFromDate);
			TextView textViewToDate = (TextView)convertView.findViewById(R.id.textViewToDate);

			try{
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				textViewEmpName.setText(jsonObject.getString("EMP_NAME")+ " ("+jsonObject.getString("EMP_ID")+")");
				textViewSite.setText(jsonObject.getString("LAST_SITE"));
				textViewFromDate.setText(jsonObject.getString("FROM_DATE"));
				textViewToDate.setText(jsonObject.getString("TO_DATE"));
			}catch (Exception e){
				textViewEmpName.setText("--");
				textViewSite.setText("--");
				textViewFromDate.setText("--");
				textViewToDate.setText("--");
			}
			return convertView;
		}
	}


	public interface AlertResponseListener{
		void onAction(String strResponse);
	}
}
