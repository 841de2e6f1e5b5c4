/*
 * Fetches one accident-report image off the UI thread, decodes it, and then on the UI thread
 * appends the bitmap and its file name to the FIR, ACCIDENT or SETTLEMENT lists kept by AppCommon.
 * It then tells the listener which list to refresh. doInBackground stores the request in
 * imageLoaderObject, which getFileName and onPostExecute read later, so one task instance serves
 * one image. The local file under the rpt_acc_image folder is rewritten as JPEG and then deleted,
 * so only the in-memory bitmap remains.
 */
package com.norritia.supervisor.NorritiaReportAccident.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.norritia.supervisor.NorritiaReportAccident.DataObjects.ImageLoaderObject;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLoaderAsyncTask extends AsyncTask<ImageLoaderObject, Void, Bitmap> {

    private ImageLoaderObject imageLoaderObject = null;
    private Context context = null;
    private ImageDataSetChangedListener listener = null;

    public ImageLoaderAsyncTask(Context context, ImageDataSetChangedListener listener){
        this.context  = context;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(ImageLoaderObject... loaderObjects) {
        // Only the first argument is used. The request is kept in a field because getFileName and
        // onPostExecute need it after this method.
        imageLoaderObject = loaderObjects[0];
        String filePath = downloadImage(imageLoaderObject.getImagePath());
        // A null path from the download makes the task return null, which onPostExecute treats as
        // nothing to add.
        if(filePath != null){
            Bitmap photo = NorritiaUtils.getInstance().loadProfileImage(filePath, 100, null);
            // getFileName builds the same path it gave to the download, so the write below
            // replaces that file.
            String path = getFileName();
            File file = new File(path);
            if(file.exists())
                file.delete();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // JPEG quality 50 out of 100. Only the bytes on disk are compressed; the returned
                // bitmap keeps its decoded pixels.
                photo.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The file is removed once written, so no copy stays on external storage.
            if(file.exists())
                file.delete();
            return photo;
        }
        else return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means the download or decoding failed, so nothing is added and the
        // listener is not called.
        if(bitmap == null)
            return;

        // The bitmap and file name are appended together, so each image list and its matching
        // sequence list grow in step at the same index. An unrecognised type adds nothing and
        // skips the refresh.
        if(imageLoaderObject.getImageType().equals("FIR")){
            AppCommon.getTheInstance(context).getFirImagesList().add(bitmap);
            AppCommon.getTheInstance(context).getFirImageSeqList().add(imageLoaderObject.getFileName());
            listener.refreshAdapter("FIR");
        }
        else if(imageLoaderObject.getImageType().equals("ACCIDENT")){
            AppCommon.getTheInstance(context).getAccidentImagesList().add(bitmap);
            AppCommon.getTheInstance(context).getAccidentImageSeqList().add(imageLoaderObject.getFileName());
            listener.refreshAdapter("ACCIDENT");
        }
        else if(imageLoaderObject.getImageType().equals("SETTLEMENT")){
            AppCommon.getTheInstance(context).getSettlementImageList().add(bitmap);
            AppCommon.getTheInstance(context).getSettlementImageSeqList().add(imageLoaderObject.getFileName());
            listener.refreshAdapter("SETTLEMENT");
        }
    }

    private String getFileName(){
        try{

            // The rpt_acc_image folder is created on first use. Any exception while building the
            // path makes this method return null.
            File file = new File(Environment.getExternalStorageDirectory(), "rpt_acc_image" );
            String path = file.getPath();
            if(!file.exists())
                file.mkdirs();
            // For example, the file name "12" gives <external storage>/rpt_acc_image/12.jpeg.
            String fileName = imageLoaderObject.getFileName() + ".jpeg";
            path = path + "/"+fileName;
            return path;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }


    private String downloadImage(String url){
        // The URL is trimmed of surrounding whitespace before it is passed on together with the
        // target path.
        String filePath = NorritiaServerConnector.getBitmapFromURL(url.trim(), getFileName());
        return filePath;
    }


}
