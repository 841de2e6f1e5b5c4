/*
 * Carries every field of one earlier accident report as strings. It is filled once through a
 * 21-argument constructor and read through getters only. ViewReportsListAdapter shows its vehicle
 * registration and reporting time. It also hands the whole object to the edit screen as a
 * Serializable intent extra.
 */
package com.norritia.supervisor.NorritiaReportAccident.DataObjects;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * fields changes it.
 */
public class PreviousReportsDetailsObject implements Serializable {
	
	private String vehRegNum = null;
	private String vehicle_seq = null;
	private String driver_name = null;
	private String driver_id =null;
	/**
	 * Times are kept as the strings supplied; nothing here parses or checks their format.
	 */
	private String accidentTime = null;
	private String reportingTime = null;
	private String reported_by_id = null;
	private String reported_by_name = null;
	private String accidentLocation = null;
	private String causeForAccident = null;
	private String remarks = null;
	private String accident_seq= null;
	private String third_party_name = null;
	/**
	 * Held apart from causeForAccident; each comes from its own constructor argument.
	 */
	private String cause = null;
	/**
	 * These "-" defaults never survive, because the only constructor assigns every field. A null
	 * argument stores null, not "-".
	 */
	private String acci_rep_to = "-";
	private String emergency_team = "-";
	private String any_injury = "-";
	private String injury_serious = "-";
	private String taken_hospital = "-";
	private String hospital_name = "-";
	private String settlement_by_parties = "-";
	
	/**
	 * All 21 parameters are Strings, so passing two of them in swapped positions still compiles
	 * and silently stores them in the wrong fields.
	 */
	public PreviousReportsDetailsObject(String vehRegNum, String vehicle_seq, String driver_name, String driver_id, String accidentTime, String reportingTime, String reported_by_id, String reported_by_name, 
			String accidentLocation, String causeForAccident, String remarks, String accident_seq, String third_party_name, String cause , 
			String acci_rep_to, String emergency_team, String any_injury, String injury_serious, String taken_hospital, String hospital_name, String settlement_by_parties){
		this.vehRegNum = vehRegNum;
		this.vehicle_seq = vehicle_seq;
		this.driver_name = driver_name;
		this.driver_id = driver_id;
		this.accidentTime = accidentTime;
		this.reportingTime = reportingTime;
		this.reported_by_id = reported_by_id;
		this.reported_by_name = reported_by_name;
		this.accidentLocation = accidentLocation;
		this.causeForAccident = causeForAccident;
		this.remarks = remarks;
		this.accident_seq = accident_seq;
		this.third_party_name = third_party_name;
		this.cause = cause;
		this.acci_rep_to = acci_rep_to;
		this.emergency_team = emergency_team;
		this.any_injury = any_injury;
		this.injury_serious = injury_serious;
		this.taken_hospital = taken_hospital;
		this.hospital_name = hospital_name;
		this.settlement_by_parties = settlement_by_parties;
		
	}

	public String getVehRegNum() {
		return vehRegNum;
	}

	public String getVehicle_seq() {
		return vehicle_seq;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public String getAccidentTime() {
		return accidentTime;
	}

	public String getReportingTime() {
		return reportingTime;
	}

	public String getReported_by_id() {
		return reported_by_id;
	}

	public String getReported_by_name() {
		return reported_by_name;
	}

	public String getAccidentLocation() {
		return accidentLocation;
	}

	public String getCauseForAccident() {
		return causeForAccident;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAccident_seq() {
		return accident_seq;
	}

	public String getThird_party_name() {
		return third_party_name;
	}

	public String getCause() {
		return cause;
	}

	public String getAcci_rep_to() {
		return acci_rep_to;
	}

	public String getEmergency_team() {
		return emergency_team;
	}

	public String getAny_injury() {
		return any_injury;
	}

	public String getInjury_serious() {
		return injury_serious;
	}

	public String getTaken_hospital() {
		return taken_hospital;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getSettlement_by_parties() {
		return settlement_by_parties;
	}

}
