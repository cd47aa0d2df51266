/*
 * Defines the patient merge error codes: a base prefix and one dotted code for each of the three
 * plugin operations.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data;

import com.lanbelor.ehr.shared.exception.EhrBaseErrorCode;

public class EhrBaseErrorCodePatientMerge extends EhrBaseErrorCode
{
    /**
     * Each operation code is this prefix, a dot and a four-digit number.
     */
    public static final String BASE_CODE_PATIENT_MERGE = "0002";
    
    public static final String LOAD_CONFIG_FAILED = "0002.0001";
    
    public static final String QUERY_FOR_PATIENTS_FAILED = "0002.0002";
    
    public static final String MERGE_PATIENT_FAILED = "0002.0003";
}
