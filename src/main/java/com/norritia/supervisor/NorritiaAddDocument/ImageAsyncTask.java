/*
 * Loads a bitmap from a DocImageLoader's path through NorritiaServerConnector off the UI thread,
 * then on the UI thread hides the loader's progress views and shows the image.
 */
package com.norritia.supervisor.NorritiaAddDocument;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.norritia.supervisor.util.NorritiaServerConnector;

public class ImageAsyncTask extends AsyncTask<DocImageLoader,Void,Bitmap>
{
    private Context context;
    private DocImageLoader docImageLoader=null;

    public ImageAsyncTask(Context context)
    {
        this.context=context;
    }

    @Override
    protected Bitmap doInBackground(DocImageLoader... imageLoaders)
    {
        // Only the first loader is used; it is kept in a field because onPostExecute receives only
        // the bitmap and needs the loader's views.
        this.docImageLoader=imageLoaders[0];
        return downloadImage(docImageLoader.getImagePath());
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        // Both progress views must be non-null for either to be hidden.
        if(docImageLoader.getProgressBar() !=null && docImageLoader.getDownloadingTextView() !=null)
        {
            docImageLoader.getProgressBar().setVisibility(View.GONE);
            docImageLoader.getDownloadingTextView().setVisibility(View.GONE);
        }

        // On a null bitmap the image view keeps its current visibility and image.
        if(result==null)
        {
            return;
        }
        docImageLoader.getImageView().setVisibility(View.VISIBLE);
        docImageLoader.getImageView().setImageBitmap(result);
    }


    private Bitmap downloadImage(String path)
    {
        // The path is trimmed first, so it must not be null.
        return NorritiaServerConnector.getBitmapFromURL(path.trim());
    }


}
