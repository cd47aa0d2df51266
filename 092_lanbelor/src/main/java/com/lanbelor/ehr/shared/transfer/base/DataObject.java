package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/***
 * An entry of the data map of a TransferObjBase.
 */
public class DataObject implements Serializable
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = 8468396016447421733L;
}
