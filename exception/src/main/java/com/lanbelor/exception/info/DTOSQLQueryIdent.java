package com.lanbelor.exception.info;

/**
 * Names one SQL query of the DTO layer, so settings (such as SQL hints) can be looked up by its code.
 */
public enum DTOSQLQueryIdent {
	SQL_KBS_GET_CONTACT_WITH_PK,
	SQL_KBS_GET_DELEGATED_CONTACTS_WITH_PK,
	SQL_KBS_GET_LAST_CONTACT_FOR_STATE,
	SQL_KBS_LIST_CONTACT_FOR_PATIENTS;

	public String getCode() {
		return name();
	}
}
