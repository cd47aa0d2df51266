/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping of a value resolver (element "ValueMapping", a child of the resolver): attribute
 * "mappingResource" is the key of the mapping element (e.g. a SchemeSet), found up the configuration
 * from the resolver; each of that element's children maps its key to its value. A value the mapping
 * does not know fails.
 */
public class ValueMapping extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * The mapping element, null when it is not found.
	 */
	public CodeObject mappingResource() {
		return new SusiCOBFilter(getParent()).resolveHierarchical(getAttrVal("mappingResource"));
	}

	/**
	 * The values mapped (the value of the mapping's child with the value as key).
	 */
	public List<String> map(List<String> values, STL stl) throws SException {
		CodeObject mapping = mappingResource();
		if (mapping == null)
			throw new SException(SExceptionInfo.ValueUnknownToMappingResource, "no mapping resource '" + getAttrVal("mappingResource") + "'", buildCfgHierarchyInfo());
		List<String> mapped = new ArrayList<String>();
		for (String v : values) {
			CodeItem entry;
			try {
				entry = mapping.getCI(v);
			} catch (CodeSystemException e) {
				entry = null;
			}
			if (entry == null)
				throw new SException(SExceptionInfo.ValueUnknownToMappingResource, "'" + v + "' unknown to " + mapping.buildCfgHierarchyInfo(), buildCfgHierarchyInfo());
			stl.trace("mapped '" + v + "' to '" + entry.getValue() + "' by " + mapping.buildCfgHierarchyInfo());
			mapped.add(entry.getValue());
		}
		return mapped;
	}
}
