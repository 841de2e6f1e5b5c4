/*
 * Holds an ImageView and an image path, plus optional profile, scaling and context settings that
 * can be set after construction.
 */
package com.norritia.supervisor.UI.util;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoaderObj {

	private ImageView imgView = null;
	private String imagePath = null;
	/**
	 * False until setProfile(true) is called.
	 */
	private boolean setProfile = false;
	/**
	 * -1 until setScaling is called.
	 */
	private int scaling = -1;	
	/**
	 * Stays null unless setContext is called; the constructor does not take a context.
	 */
	private Context context = null;
	
	public ImageLoaderObj(ImageView imgView, String imagePath) {
			this.imgView = imgView;
			this.imagePath = imagePath;
	}

	public ImageView getImgView() {
		return imgView;
	}


	public String getImagePath() {
		return imagePath;
	}



	public boolean isSetProfile() {
		return setProfile;
	}

	public void setProfile(boolean isProfile) {
		this.setProfile = isProfile;
	}

	public int getScaling() {
		return scaling;
	}

	public void setScaling(int scaling) {
		this.scaling = scaling;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
