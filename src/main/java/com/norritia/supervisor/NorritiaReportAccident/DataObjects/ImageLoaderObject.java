/*
 * Holds an image's path, file name and type string, set once in the constructor; AppCommon keeps
 * lists of these for the accident, FIR and settlement image groups.
 */
package com.norritia.supervisor.NorritiaReportAccident.DataObjects;

public class ImageLoaderObject {
	
	private String imagePath = null;
	private String fileName = null;
	private String imageType = null;
	
	public ImageLoaderObject(String imagePath, String fileName, String imageType){
		this.imagePath = imagePath;
		this.fileName = fileName;
		this.imageType = imageType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getImageType() {
		return imageType;
	}

}
