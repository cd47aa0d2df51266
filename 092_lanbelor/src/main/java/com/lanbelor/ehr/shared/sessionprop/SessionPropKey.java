package com.lanbelor.ehr.shared.sessionprop;

/***
 * Keys of the session properties that are read by key (the prefix names the type of the value).
 */
public enum SessionPropKey
{
	BOOL_useHL7v3Style
}
