/*
 * Immutable record of one vehicle checklist photo, tying a photo type and a submit status to a
 * file path. All three values come from the constructor and can only be read afterwards.
 */
package com.norritia.supervisor.DataObjects;

public class VehicleChecklistPhotoObject {
    private String photoType="";
    private String submitStatus="";
    private String photoFilePath="";
    public VehicleChecklistPhotoObject(String photoType, String submitStatus, String photoFilePath){
        this.photoType=photoType;
        this.submitStatus=submitStatus;
        this.photoFilePath=photoFilePath;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getSubmitStatus() {
        return submitStatus;
    }

    public String getPhotoFilePath() {
        return photoFilePath;
    }
}
