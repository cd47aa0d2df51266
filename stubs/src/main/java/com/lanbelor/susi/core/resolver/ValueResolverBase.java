/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.model.CP;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * A configured value of a handler (element "ValueResolver"): this base gives its attribute "value";
 * its subclasses read the value out of the transaction or out of the object given. A "mandatory"
 * resolver that finds no value fails.
 *
 * @param <T> the object the values may be read from
 */
public class ValueResolverBase<T> extends CP {

	private static final long serialVersionUID = 1L;

	/**
	 * All values: here the attribute "value" (none when it is not set).
	 */
	protected List<String> resolve(SusiTransactionData data, T obj, STL stl) throws SException {
		List<String> values = new ArrayList<String>();
		String value = getAttrVal("value");
		if (value != null) values.add(value);
		return values;
	}

	/**
	 * All values the resolver finds.
	 */
	public List<String> resolveValueList(SusiTransactionData data, T obj, STL stl) throws SException {
		List<String> values = resolve(data, obj, stl);
		if (mappingResource() != null) values = mappingResource().map(values, stl);
		stl.trace("resolved " + buildCfgHierarchyInfo() + " -> " + values);
		if (values.isEmpty() && getAttrValBool("mandatory", false)) {
			throw new SException(SExceptionInfo.UnexpectedError, "mandatory value not found", buildCfgHierarchyInfo());
		}
		return values;
	}

	/**
	 * The first value the resolver finds, else null.
	 */
	/**
	 * Whether a value must be found (attribute "mandatory").
	 */
	public boolean isMandatory() {
		return getAttrValBool("mandatory", false);
	}

	public String resolveValue(SusiTransactionData data, T obj, STL stl) throws SException {
		List<String> values = resolveValueList(data, obj, stl);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * The value as the resolver's mapping maps it; the value itself when the resolver has no mapping.
	 */
	public String mapValue(String value, STL stl) throws SException {
		if (value == null || mappingResource() == null) return value;
		List<String> values = new ArrayList<String>();
		values.add(value);
		return mappingResource().map(values, stl).get(0);
	}

	/**
	 * The mapping the resolved values go through (the ValueMapping child), null when there is none.
	 */
	public ValueMapping mappingResource() {
		for (com.lanbelor.codesystem.model.COB c : getChilds()) if (c instanceof ValueMapping) return (ValueMapping) c;
		return null;
	}
}
