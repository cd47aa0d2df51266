/*
 * Holds one replacement rule, an XPath plus a map from old to new values, filled either from
 * configuration children or through the constructor and setters.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

import java.util.Map;
import java.util.stream.Collectors;

public class ValueReplace extends CP {

	private static final long serialVersionUID = -5635302188504987316L;
	
	private String path = null;
	private Map<String, String> oldNewValueMapping = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.path = getAttrValNotNull("path");
		// Collectors.toMap throws on duplicate keys, so two ValueReplaceMapping children with the
		// same old value make initialisation fail, as does a null new value.
		this.oldNewValueMapping = getChilds().stream().filter(x -> x instanceof ValueReplaceMapping).map(x -> (ValueReplaceMapping) x)
				.collect(Collectors.toMap(ValueReplaceMapping::getOldValue, ValueReplaceMapping::getNewValue));
	}
	
	/**
	 * Leaves path and mapping null until afterInitCS or the setters fill them.
	 */
	public ValueReplace() {}
	
	public ValueReplace(String path, Map<String, String> oldNewValueMapping) {
		this.path = path;
		this.oldNewValueMapping = oldNewValueMapping;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public Map<String, String> getOldNewValueMapping() {
		return oldNewValueMapping;
	}

	public void setOldNewValueMapping(Map<String, String> oldNewValueMapping) {
		this.oldNewValueMapping = oldNewValueMapping;
	}

}
