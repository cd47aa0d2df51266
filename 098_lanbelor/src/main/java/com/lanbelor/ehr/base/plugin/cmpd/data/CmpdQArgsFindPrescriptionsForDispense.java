/*
 * Marker subclass that makes queryCMPD run findPrescriptionsForDispense; no added fields.
 */
package com.lanbelor.ehr.base.plugin.cmpd.data;

public class CmpdQArgsFindPrescriptionsForDispense extends CmpdQArgs {
    /**
	 * seriel id
	 */
	private static final long serialVersionUID = 8966504430977058791L;
}
