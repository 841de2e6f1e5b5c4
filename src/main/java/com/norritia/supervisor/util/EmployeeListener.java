package com.norritia.supervisor.util;

/**
 * Told the user's answer when a list of possibly duplicate employees was shown
 * (NorritiaUtils.dialogExistingEmployees): "YES" means go on and save.
 */
public interface EmployeeListener {

    void onProceed(String yes_no);
}
