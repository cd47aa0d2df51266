package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

/**
 * The child configuration objects of a code object class that the filter selects, in their order.
 */
public class CobCfgIterator<T> extends COBCfgValueBase {

	private final COBIteratorFilter filter;
	private final Class<?> valueClass;

	public CobCfgIterator(COBIteratorFilter filter, Class<?> cobClass, Class<?> valueClass, boolean mandatory, String description) {
		super("filter=" + filter.getClass().getSimpleName(), cobClass, COBCfgValueResolver.COB_ONLY, null, mandatory, description);
		this.filter = filter;
		this.valueClass = valueClass;
	}

	/**
	 * The class of the objects iterated, as declared.
	 */
	public Class<?> valueClass() {
		return valueClass;
	}

	/**
	 * The selected children; a CodeSystemException when there are none and they are mandatory.
	 */
	public IteratorCOB<T> value(CodeObject cob) throws CodeSystemException {
		IteratorCOB<T> it = new IteratorCOBImpl<T>(filter, cob.getChilds());
		if (mandatory() && it.getList().isEmpty())
			throw new CodeSystemException("mandatory entries '" + description() + "' are missing at " + cob.buildCfgHierarchyInfo());
		return it;
	}
}
