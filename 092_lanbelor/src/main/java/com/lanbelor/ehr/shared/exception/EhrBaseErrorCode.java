package com.lanbelor.ehr.shared.exception;

/***
 * The base of the error-code classes of the ehr base plug-ins: each subclass holds its plug-in's codes as
 * constants, a four-digit base code, a dot and a four-digit sequence (e.g. "0002.0003"), which a response
 * carries in its details (UtilEhrResponseDetail.addError).
 */
public class EhrBaseErrorCode
{
}
