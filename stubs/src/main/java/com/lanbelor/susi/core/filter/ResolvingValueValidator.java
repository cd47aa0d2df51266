/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import java.util.Objects;

/**
 * A validator that reads its value from an object with its resolver child (element
 * "ResolvingValueValidator"); two objects compare equal when the values read from them are equal.
 */
public class ResolvingValueValidator extends ValueValidator {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the resolver reads the same value from both objects.
	 */
	public boolean compare(Object obj1, Object obj2, STL stl) throws SException {
		String value1 = resolveValue(obj1, stl);
		String value2 = resolveValue(obj2, stl);
		stl.debug("ResolvingValueValidator " + buildCfgHierarchyInfo() + ": '" + value1 + "' / '" + value2 + "'");
		return Objects.equals(value1, value2);
	}
}
