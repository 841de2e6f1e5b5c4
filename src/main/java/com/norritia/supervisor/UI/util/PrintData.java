/*
 * Holds the fields of a fuel-filling record as strings and computes the total cost from the fuel
 * amount and the rate. Every field is null until its setter is called.
 */
package com.norritia.supervisor.UI.util;

import java.io.Serializable;

public class PrintData implements Serializable {

    private String mVehicleNumber = null;
    private String mSchoolName = null;
    private String mFillingStation = null;
    private String mFuelAmount = null;
    private String mFuelRate = null;
    private String mFuelStartingKm = null;
    private String mFillingTime = null;
    private String mIndentNumber = null;
    private String mDriverName = null;
    private String mUser = null;

    public void set_vehicleNumber(String vehicleNumber) {
        mVehicleNumber = vehicleNumber;
    }

    public void set_schoolName(String schoolName) {
        mSchoolName = schoolName;
    }

    public void set_fillingStation(String fillingStation) {
        mFillingStation = fillingStation;
    }

    public void set_fuelAmount(String fuelAmount) {
        mFuelAmount = fuelAmount;
    }

    public void set_fuelRate(String fuelRate) {
        mFuelRate = fuelRate;
    }

    public void set_fuelStartingKm(String fuelStartingKm) {
        mFuelStartingKm = fuelStartingKm;
    }

    public void set_fuelFillingTime(String fuelFillingTime) {
        mFillingTime = fuelFillingTime;
    }

    public void set_indentNumber(String indentNumber) {
        mIndentNumber = indentNumber;
    }

    public void set_driverName(String driverName) {
        mDriverName = driverName;
    }

    public void set_user(String user) { mUser = user;}

    public String get_vehicleNumber() {
        return mVehicleNumber;
    }

    public String getmSchoolName() {
        return mSchoolName;
    }

    public String getmFillingStation() {
        return mFillingStation;
    }

    public String getmFuelAmount() {
        return mFuelAmount;
    }

    public String getmFuelRate() {
        return mFuelRate;
    }

    public String getmFuelStartingKm() {
        return mFuelStartingKm;
    }

    public String getmFillingTime() {
        return mFillingTime;
    }

    public String getmIndentNumber() {
        return mIndentNumber;
    }

    public String getmDriverName() {
        return mDriverName;
    }

    public String getmUser() {
        return mUser;
    }

    /**
     * Parses the amount and the rate as floats and multiplies them. For example, amount "10" and
     * rate "95.5" give "955.00". A null or non-numeric value throws, and the method then returns
     * "0", with no decimals.
     */
    public String getTotalAmount() {
        try {
            float fuelAmount = Float.parseFloat(mFuelAmount);
            float fuelRate = Float.parseFloat(mFuelRate);
            float totalAmountFloat = fuelAmount * fuelRate;
            // Rounds to two decimals. String.format uses the default locale, so the decimal
            // separator can be a comma.
            String totalAmount = String.format("%.2f", totalAmountFloat);
            return totalAmount;
        } catch (Exception e) {
            return "0";
        }
    }

}
