/*
 * Downloads a bitmap off the main thread from the path in an ImageLoaderObj and optionally scales
 * it. It then sets the result on that object's image view, or sets a default drawable when no
 * bitmap came back. The object is kept in a field so it is available from doInBackground through
 * to onPostExecute.
 */
package com.norritia.supervisor.UI.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norritia.supervisor.R;
import com.norritia.supervisor.util.NorritiaServerConnector;

public class DownloadImagesTask extends AsyncTask<ImageLoaderObj, Void, Bitmap> {

    /**
     * класс данных обьект
     */
    private ImageLoaderObj dataObj = null;

    @Override
    protected Bitmap doInBackground(ImageLoaderObj... params) {

        // Kept because onPostExecute receives only the bitmap and still needs the image view.
        dataObj = params[0];

        return download_Image(params[0].getImagePath());
    }

    protected void onPostExecute(Bitmap result) {

        if (result != null){

            dataObj.getImgView().setImageBitmap(result);

        } else {

            //setting default Image ...
            dataObj.getImgView().setImageResource(R.drawable.default_image);

        }
    }

    private Bitmap download_Image(String imagePath){

        Bitmap bitmap = null;

        Bitmap scaledBitmap = null;

        bitmap = NorritiaServerConnector.getBitmapFromURL(imagePath);

        // A scaling value of -1 skips scaling. Otherwise the downloaded original is recycled after
        // scaling, and the scaled copy is returned when it is not null.
        if(dataObj.getScaling() != -1) {

            //Scaling image
            scaledBitmap = NorritiaUtils.scaleImage(bitmap, dataObj.getScaling(), dataObj.getContext());

            if (bitmap != null){

                bitmap.recycle();
            }
        }

        if(scaledBitmap != null){
            return scaledBitmap;
        } else {

            return bitmap;
        }

    }
}
