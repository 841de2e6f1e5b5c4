/*
 * Keeps several lists of app data in one shared instance, created the first time getTheInstance is
 * called, so every screen works with the same lists. Each getter makes and stores an empty list
 * when its field is null, so getters never return null. Each getter returns the stored list
 * itself, so changes made by a caller show up for every other caller. A setter replaces the stored
 * reference, and setting null makes the next get create a new empty list.
 */
package com.norritia.supervisor.UI.util;

import com.norritia.supervisor.DataObjects.AbsentReasonObj;
import com.norritia.supervisor.DataObjects.CheckListQuestionsObj;
import com.norritia.supervisor.DataObjects.ChecklistResponseReasonObj;
import com.norritia.supervisor.DataObjects.HolidaysListObj;
import com.norritia.supervisor.DataObjects.ResignationReasonObj;

import java.util.ArrayList;

/**
 * To hold data in application for later use
 */
public class AppDataStructure
{

    /**
     * Created on the first getTheInstance call and then returned by every later call.
     */
    private static AppDataStructure theInstance= null;

    /**
     * Holds Employee Checklist questions
     */
    private ArrayList<CheckListQuestionsObj> checkListQuesList= null;

    /**
     * Holds response reasons of employee checklist
     */
    private ArrayList<ChecklistResponseReasonObj> checklistResponseReasonList= null;

    /**
     * Holds data of reasons for absent employee
     */
    private ArrayList<AbsentReasonObj> absentReasonList= null;

    /**
     * Holds list of holidays
     */
    private ArrayList<HolidaysListObj> holidaysListObjs= null ;

    /**
     * Holds the list of resignation reasons
     */
    private ArrayList<ResignationReasonObj> resignationReasonObjArrayList= null;



    /**
     * Private so that getTheInstance is the only way to get an instance.
     */
    private AppDataStructure()
    {

    }

    /**
     * Lazy creation with no locking: the first call creates the instance and later calls return
     * it.
     */
    public static AppDataStructure getTheInstance()
    {
        if(theInstance==null)
        {
            theInstance = new AppDataStructure();
        }
        return theInstance;
    }

    /**
     * For example, before any set the first call stores and returns a new empty list, and later
     * calls return that same list.
     */
    public ArrayList<ChecklistResponseReasonObj> getChecklistResponseReasonList() {
        if(checklistResponseReasonList==null)
        {
            checklistResponseReasonList = new ArrayList<>();
        }
        return checklistResponseReasonList;
    }

    /**
     * Stores the given list as is; null resets it, so the next get returns a new empty list.
     */
    public void setChecklistResponseReasonList(ArrayList<ChecklistResponseReasonObj> checklistResponseReasonList) {
        this.checklistResponseReasonList = checklistResponseReasonList;
    }

    /**
     * Same lazy-empty rule as the other getters: never null, and the returned list is the shared
     * one.
     */
    public ArrayList<CheckListQuestionsObj> getCheckListQuesList() {

        if(checkListQuesList==null)
        {
            checkListQuesList = new ArrayList<>();
        }
        return checkListQuesList;
    }

    /**
     * Later gets return exactly this reference until it is set again.
     */
    public void setCheckListQuesList(ArrayList<CheckListQuestionsObj> checkListQuesList) {
        this.checkListQuesList = checkListQuesList;
    }

    /**
     * Returns the holiday list, creating an empty one on first use.
     */
    public ArrayList<HolidaysListObj> getHolidaysListObjs() {
        if(holidaysListObjs==null)
        {
            holidaysListObjs = new ArrayList<>();
        }

        return holidaysListObjs;
    }

    /**
     * Replaces the holiday list reference that later gets return.
     */
    public void setHolidaysListObjs(ArrayList<HolidaysListObj> holidaysListObjs) {
        this.holidaysListObjs = holidaysListObjs;
    }

    /**
     * Returns the absent-reason list, creating an empty one if none has been stored.
     */
    public ArrayList<AbsentReasonObj> getAbsentReasonList() {
        if(absentReasonList ==null)
        {
            absentReasonList = new ArrayList<>();
        }
        return absentReasonList;
    }

    /**
     * Stores the given list; null resets it to a new empty list on the next get.
     */
    public void setAbsentReasonList(ArrayList<AbsentReasonObj> absentReasonList)
    {
        this.absentReasonList = absentReasonList;
    }


    /**
     * Returns the resignation-reason list, created empty on first access.
     */
    public ArrayList<ResignationReasonObj> getResignationReasonObjArrayList() {
        if(resignationReasonObjArrayList==null)
        {
            resignationReasonObjArrayList= new ArrayList<>();
        }
        return resignationReasonObjArrayList;
    }

    /**
     * Replaces the stored resignation-reason list; callers holding the old list no longer see
     * updates.
     */
    public void setResignationReasonObjArrayList(ArrayList<ResignationReasonObj> resignationReasonObjArrayList) {
        this.resignationReasonObjArrayList = resignationReasonObjArrayList;
    }
}
