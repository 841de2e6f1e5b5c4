/*
 * Process-wide singleton holding the state that accident-report screens share. This covers
 * captured bitmaps and their sequence strings for the accident, FIR and settlement groups, image
 * loader lists, vehicle and site arrays, and earlier reports. It also holds employee and document
 * data, accident causes and vehicle checklist photo data. Most list getters create an empty list
 * on first use so callers can add to it directly, while the array getters and the image loader
 * list getters return null until set. resetAll and resetImagesData drop chosen subsets, so the
 * next lazy getter call yields a fresh empty list.
 */
package com.norritia.supervisor.NorritiaReportAccident.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.norritia.supervisor.NorritiaReportAccident.DataObjects.ImageLoaderObject;
import com.norritia.supervisor.NorritiaReportAccident.DataObjects.PreviousReportsDetailsObject;
import com.norritia.supervisor.DataObjects.VehicleChecklistPhotoObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AppCommon {
	
	/**
	 * Created on the first getTheInstance call and kept for the life of the process.
	 */
	private static AppCommon theInstance = null;
	
	/**
	 * Each image group keeps its bitmaps and its sequence strings in separate lists; both reset
	 * methods clear the two together.
	 */
	private ArrayList<Bitmap> accidentImagesList = null;
	private ArrayList<Bitmap> firImagesList = null;
	private ArrayList<Bitmap> settlementImageList = null;
	
	private ArrayList<String> accidentImageSeqList = null;
	private ArrayList<String> firImageSeqList = null;
	private ArrayList<String> settlementImageSeqList = null;
	
	private String[][] siteArray = null;
	private String[][] vehicleList = null;
	
	private ArrayList<PreviousReportsDetailsObject> reportsDetailsList = null;
	
	private ArrayList<ImageLoaderObject> accidentImageLoaderObjList = null;
	private ArrayList<ImageLoaderObject> firImageLoaderObjList = null;
	private ArrayList<ImageLoaderObject> settlementImageLoaderObjList = null;
	
	private String[][] employee_details = null;
	private String[][] driver_document_params = null;
	private String[][] lcc_document_params= null;
	
	private String[][] emp_doc_path_list = null;
	
	private ArrayList<String> driver_docs_status_list = null;
	private ArrayList<String> lcc_docs_status_list = null;
	
	private ArrayList<String> accidentCauseList = null;
	
	private ArrayList<String> veh_checklist_photo_caption_list = null;
	private ArrayList<String> veh_checklist_photo_type_list = null;
	
	/**
	 * The context argument is ignored; every caller gets the same instance whatever context it
	 * passes.
	 */
	public static AppCommon getTheInstance(Context context){
		if(theInstance == null){
			theInstance = new AppCommon();
		}
		return theInstance;
	}
	/**
	 * Created eagerly in the constructor. The getter still checks for null because the setter may
	 * store null.
	 */
	private ArrayList<VehicleChecklistPhotoObject> vehPhotoStatusList = null;
	
	private AppCommon(){
		vehPhotoStatusList = new ArrayList<VehicleChecklistPhotoObject>();
	}
	
	public ArrayList<VehicleChecklistPhotoObject> getVehPhotoStatusList() {
		if (vehPhotoStatusList == null) {
			vehPhotoStatusList = new ArrayList<VehicleChecklistPhotoObject>();
		}
		return vehPhotoStatusList;
	}
	
	
	/**
	 * Each setter stores the caller's own reference, so later changes the caller makes to that
	 * list or array show up here too.
	 */
	public void setVehPhotoStatusList(ArrayList<VehicleChecklistPhotoObject> vehPhotoStatusList) {
		this.vehPhotoStatusList = vehPhotoStatusList;
	}
	
	public ArrayList<String> getVeh_checklist_photo_caption_list() {
		if (veh_checklist_photo_caption_list == null) {
			veh_checklist_photo_caption_list = new ArrayList<String>();
		}
		return veh_checklist_photo_caption_list;
	}

	public void setVeh_checklist_photo_caption_list(
			ArrayList<String> veh_checklist_photo_caption_list) {
		this.veh_checklist_photo_caption_list = veh_checklist_photo_caption_list;
	}

	public ArrayList<String> getVeh_checklist_photo_type_list() {
		if (veh_checklist_photo_type_list == null) {
			veh_checklist_photo_type_list = new ArrayList<String>();
		}
		return veh_checklist_photo_type_list;
	}

	public void setVeh_checklist_photo_type_list(
			ArrayList<String> veh_checklist_photo_type_list) {
		this.veh_checklist_photo_type_list = veh_checklist_photo_type_list;
	}
	
	/**
	 * Unlike the list getters, the array getters never create a value and return null until a
	 * setter has run.
	 */
	public String[][] getEmp_doc_path_list() {
		return emp_doc_path_list;
	}

	public void setEmp_doc_path_list(String[][] emp_doc_path_list) {
		this.emp_doc_path_list = emp_doc_path_list;
	}
	
	public ArrayList<String> getAccidentCauseList() {
		if(accidentCauseList == null)
			accidentCauseList = new ArrayList<String>();
		return accidentCauseList;
	}

	public void setAccidentCauseList(ArrayList<String> accidentCauseList) {
		this.accidentCauseList = accidentCauseList;
	}

	public ArrayList<String> getDriver_docs_status_list() {
		if(driver_docs_status_list == null)
			driver_docs_status_list = new ArrayList<String>();
		return driver_docs_status_list;
	}
	public void setDriver_docs_status_list(
			ArrayList<String> driver_docs_status_list) {
		this.driver_docs_status_list = driver_docs_status_list;
	}
	public ArrayList<String> getLcc_docs_status_list() {
		if(lcc_docs_status_list == null)
			lcc_docs_status_list = new ArrayList<String>();
		return lcc_docs_status_list;
	}
	public void setLcc_docs_status_list(ArrayList<String> lcc_docs_status_list) {
		this.lcc_docs_status_list = lcc_docs_status_list;
	}
	public String[][] getDriver_document_params() {
		return driver_document_params;
	}
	public void setDriver_document_params(String[][] driver_document_params) {
		this.driver_document_params = driver_document_params;
	}
	public String[][] getLcc_document_params() {
		return lcc_document_params;
	}
	public void setLcc_document_params(String[][] lcc_document_params) {
		this.lcc_document_params = lcc_document_params;
	}
	public String[][] getEmployee_details() {
		return employee_details;
	}
	public void setEmployee_details(String[][] employee_details) {
		this.employee_details = employee_details;
	}
	public ArrayList<String> getAccidentImageSeqList() {
		if(accidentImageSeqList == null){
			accidentImageSeqList = new ArrayList<String>();
		}
		return accidentImageSeqList;
	}
	public void setAccidentImageSeqList(ArrayList<String> accidentImageSeqList) {
		this.accidentImageSeqList = accidentImageSeqList;
	}
	public ArrayList<String> getFirImageSeqList() {
		if(firImageSeqList == null){
			firImageSeqList = new ArrayList<String>();
		}
		return firImageSeqList;
	}
	public void setFirImageSeqList(ArrayList<String> firImageSeqList) {
		this.firImageSeqList = firImageSeqList;
	}
	public ArrayList<String> getSettlementImageSeqList() {
		if(settlementImageSeqList == null){
			settlementImageSeqList = new ArrayList<String>();
		}
		return settlementImageSeqList;
	}
	public void setSettlementImageSeqList(
			ArrayList<String> settlementImageSeqList) {
		this.settlementImageSeqList = settlementImageSeqList;
	}
	/**
	 * The image loader lists are not created lazily; each returns null until set.
	 */
	public ArrayList<ImageLoaderObject> getFirImageLoaderObjList() {
		return firImageLoaderObjList;
	}
	public void setFirImageLoaderObjList(
			ArrayList<ImageLoaderObject> firImageLoaderObjList) {
		this.firImageLoaderObjList = firImageLoaderObjList;
	}
	public ArrayList<ImageLoaderObject> getSettlementImageLoaderObjList() {
		return settlementImageLoaderObjList;
	}
	public void setSettlementImageLoaderObjList(
			ArrayList<ImageLoaderObject> settlementImageLoaderObjList) {
		this.settlementImageLoaderObjList = settlementImageLoaderObjList;
	}
	public ArrayList<ImageLoaderObject> getAccidentImageLoaderObjList() {
		return accidentImageLoaderObjList;
	}
	public void setAccidentImageLoaderObjList(
			ArrayList<ImageLoaderObject> accidentImageLoaderObjList) {
		this.accidentImageLoaderObjList = accidentImageLoaderObjList;
	}
	public ArrayList<PreviousReportsDetailsObject> getReportsDetailsList() {
		if(reportsDetailsList == null)
			reportsDetailsList = new ArrayList<PreviousReportsDetailsObject>();
		return reportsDetailsList;
	}
	public void setReportsDetailsList(
			ArrayList<PreviousReportsDetailsObject> reportsDetailsList) {
		this.reportsDetailsList = reportsDetailsList;
	}
	public String[][] getVehicleList() {
		return vehicleList;
	}
	public void setVehicleList(String[][] vehicleList) {
		this.vehicleList = vehicleList;
	}
	public String[][] getSiteArray() {
		return siteArray;
	}
	public void setSiteArray(String[][] siteArray) {
		this.siteArray = siteArray;
	}
	public ArrayList<Bitmap> getAccidentImagesList() {
		if(accidentImagesList == null)
			accidentImagesList = new ArrayList<Bitmap>();
		return accidentImagesList;
	}
	public void setAccidentImagesList(ArrayList<Bitmap> accidentImagesList) {
		this.accidentImagesList = accidentImagesList;
	}
	public ArrayList<Bitmap> getFirImagesList() {
		if(firImagesList == null)
			firImagesList = new ArrayList<Bitmap>();
		return firImagesList;
	}
	public void setFirImagesList(ArrayList<Bitmap> firImagesList) {
		this.firImagesList = firImagesList;
	}
	public ArrayList<Bitmap> getSettlementImageList() {
		if(settlementImageList == null)
			settlementImageList = new ArrayList<Bitmap>();
		return settlementImageList;
	}
	public void setSettlementImageList(ArrayList<Bitmap> settlementImageList) {
		this.settlementImageList = settlementImageList;
	}
	
	// Clears the cached images, vehicle and site data, and reports
	public void resetAll(){
		// The bitmap lists are set to null rather than cleared, so any list a caller still holds
		// keeps its contents while the getters start new empty lists.
		accidentImagesList = null;
		firImagesList = null;
		settlementImageList = null;
		
		// The chained assignment nulls both the vehicle array and the site array.
		vehicleList = siteArray = null;
		
		reportsDetailsList = null;
		// Of the three image loader lists, only the accident one is dropped. The FIR and
		// settlement loader lists, employee and document data, accident causes and checklist photo
		// data are all kept.
		accidentImageLoaderObjList = null;
		
		accidentImageSeqList = null;
		firImageSeqList = null;
		settlementImageSeqList = null;
	}
	
	/**
	 * Drops only the bitmaps and their sequence strings for the three groups. Loader lists,
	 * vehicles, sites and reports stay as they are.
	 */
	public void resetImagesData(){
		accidentImagesList = null;
		firImagesList = null;
		settlementImageList = null;
		
		accidentImageSeqList = null;
		firImageSeqList = null;
		settlementImageSeqList = null;
	}
	
	/**
	 * Builds today's date as year-month-day with two-digit month and day, using the device's
	 * default time zone. Locale.ENGLISH affects only calendar locale rules, not the zone.
	 */
	public String getTodaysDate(){
		final Calendar c = Calendar.getInstance(Locale.ENGLISH);
		
		String year = String.valueOf(c.get(Calendar.YEAR));
		
		// Calendar months count from 0, so the index is shifted by one. For example, index 2
		// becomes month 3 and is padded to "03".
		int month_int = c.get(Calendar.MONTH) + 1;
		String month = String.valueOf(month_int);
		if(Integer.parseInt(month) < 10){
			if(month.length() < 2){
				month = "0" + month;
			}
		}
		
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		// A day of 5 becomes "05"; the year is used as returned, without padding.
		if(Integer.parseInt(day) < 10){
			if(day.length() < 2){
				day = "0" + day;
			}
		}
		
		String todays_date = year+"-"+month+"-"+day;
		
		return todays_date;
	}
	
	
	
}
