/*
 * Immutable description of one substitute: name, id, type and org id, set once in the constructor
 * and read back through getters. The empty-string defaults are always replaced by the constructor
 * arguments.
 */
package com.norritia.supervisor.DataObjects;

public class SubstituteData
{
    private String substituteName="";
    private String substituteId="";
    private String substituteType="";
    private String substituteIDOrg="";
    /**
     * Arguments are taken in the order name, id, type, org id, so the name comes before the id.
     */
    public SubstituteData(String substituteName, String substituteId,String substituteType,String substituteIDOrg)
    {
        this.substituteName = substituteName;
        this.substituteId = substituteId;
        this.substituteType = substituteType;
        this.substituteIDOrg = substituteIDOrg;
    }

    public String getSubstituteIDOrg() {
        return substituteIDOrg;
    }

    public String getSubstituteName() {
        return substituteName;
    }

    public String getSubstituteId() {
        return substituteId;
    }

    public String getSubstituteType() {
        return substituteType;
    }
}
