/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

/**
 * Validates a value of the transaction (element "ValueValidator"): attribute "attribute" names where
 * the value is read (e.g. a terser path), attribute "value" is the regular expression a valid value
 * matches as a whole; a missing value is not valid.
 */
public class ValueValidator extends CI {

	private static final long serialVersionUID = 1L;

	public String attribute() {
		return getAttrVal("attribute");
	}

	/**
	 * Whether the value is valid; when not and throwError is set, it throws instead.
	 */
	public boolean validate(String value, STL stl, boolean throwError) throws SException {
		String regex = getAttrVal("value");
		boolean valid = value != null && regex != null && value.matches(regex);
		stl.debug("ValueValidator " + buildCfgHierarchyInfo() + ": '" + value + "' " + (valid ? "matches" : "does not match") + " '" + regex + "'");
		if (!valid && throwError)
			throw new SException(SExceptionInfo.GenericProcessingException, "value '" + value + "' does not match '" + regex + "'", buildCfgHierarchyInfo());
		return valid;
	}

	/**
	 * Validates the value the validator's resolver (a value resolver child) reads from the object;
	 * without a resolver, the object's text.
	 */
	public boolean validate(Object obj, STL stl, boolean throwError) throws SException {
		return validate(resolveValue(obj, stl), stl, throwError);
	}

	/**
	 * The value the resolver child reads from the object, else the object's text.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected String resolveValue(Object obj, STL stl) throws SException {
		for (com.lanbelor.codesystem.model.COB c : getChilds())
			if (c instanceof com.lanbelor.susi.core.resolver.ValueResolverBase)
				return ((com.lanbelor.susi.core.resolver.ValueResolverBase) c).resolveValue(null, obj, stl);
		return obj != null ? obj.toString() : null;
	}
}
