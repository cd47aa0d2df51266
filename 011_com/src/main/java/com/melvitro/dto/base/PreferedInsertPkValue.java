package com.melvitro.dto.base;

import java.io.Serializable;

/**
 * Simple helper that suggests the pk value to use at insert, either an
 * explicit value or a value of a dto, extended by idExtension
 */
public class PreferedInsertPkValue implements Serializable {
	private Object val = null;
	private DtoBase dtoSrc = null;
	private int srcValueIndex = 0;
	/**
	 * Appended as text, so the suggested key is always a String.
	 */
	private String idExtension = "";

	/** set me please a explicit value for the key */
	public PreferedInsertPkValue(Object val, String idExtension) {
		this.val = val;
		this.idExtension = idExtension;
	}

	/** set me please a value of a dto for the key */
	public PreferedInsertPkValue(DtoBase dtoSrc, int srcValueIndex, String idExtension) {
		this.dtoSrc = dtoSrc;
		this.srcValueIndex = srcValueIndex;
		this.idExtension = idExtension;
	}

	/**
	 * @return the suggested key: the explicit value or the dto value, each
	 *         followed by idExtension
	 */
	public Object getPkFor() {
		// here it does not matter for wich table or for wich pk we are asked...
		if (val == null)
			return dtoSrc.getDtoValue(srcValueIndex) + idExtension;
		else
			return val + idExtension;
	}// //end getPkFor
}
