package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/***
 * The purpose a request is made for (PoTType), carried by EhrRequestBase.
 */
public class PurposeOfTransaction implements Serializable
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = -6031424577617236474L;

	private PoTType _type = null;

	/***
	 * Default constructor (serialization).
	 */
	public PurposeOfTransaction() {
	}

	public PurposeOfTransaction(PoTType type) {
		this._type = type;
	}

	@Override
	public String toString() {
		return "PurposeOfTransaction=" + _type;
	}
}
