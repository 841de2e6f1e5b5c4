/*
 * Bundles an ImageView, an image path string, a ProgressBar and a TextView into one object; each
 * is set once by the constructor and read only through a getter, with no setters.
 */
package com.norritia.supervisor.NorritiaAddDocument;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DocImageLoader {

    private ImageView imageView = null;
    private ProgressBar progressBar = null;
    private String imagePath = null;
    private TextView downloadingTextView = null;

    /**
     * No argument is checked, so any of them may be null.
     */
    public DocImageLoader(ImageView imageView, String imagePath, ProgressBar progressBar, TextView downloadingTextView) {
        this.imageView = imageView;
        this.imagePath = imagePath;
        this.progressBar = progressBar;
        this.downloadingTextView = downloadingTextView;
    }


    public TextView getDownloadingTextView() {
        return downloadingTextView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getImagePath() {
        return imagePath;
    }
}
