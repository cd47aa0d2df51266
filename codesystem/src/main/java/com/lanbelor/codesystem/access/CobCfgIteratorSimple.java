package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.model.COBIteratorFilter;

/**
 * A CobCfgIterator declared with its type parameter inferred from the declaration
 * (new CobCfgIteratorSimple&lt;&gt;(...)).
 */
public class CobCfgIteratorSimple<T> extends CobCfgIterator<T> {

	public CobCfgIteratorSimple(COBIteratorFilter filter, Class<?> cobClass, Class<T> valueClass, boolean mandatory, String description) {
		super(filter, cobClass, valueClass, mandatory, description);
	}
}
