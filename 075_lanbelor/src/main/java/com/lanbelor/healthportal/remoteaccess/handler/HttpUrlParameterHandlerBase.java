/*
 * Gives the URL parameter handlers one shared rule for which code item attribute names to skip.
 * The static list is filled once at class initialisation with the name of every COBAttribute
 * constant, and ignoreCodeItemAttribute checks names against it.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpUrlParameterHandlerBase<A extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<A> {
	
	protected static final List<String> ATTRIBUTES_TO_IGNORE = new ArrayList<String>(0);
	
	static {
		for(COBAttribute currentCobAttribute:COBAttribute.values()) {
			ATTRIBUTES_TO_IGNORE.add(currentCobAttribute.name());
		}
	}
	
	
	  /**
	   * Returns true for a null name, an empty name or a COBAttribute name; the comparison is
	   * exact and case-sensitive, so every other name is treated as a parameter.
	   */
	  protected boolean ignoreCodeItemAttribute(String attributeName) {
	        boolean ignore = false;

	        if ((null == attributeName) || attributeName.isEmpty()) {
	            ignore = true;
	        } else {
	            if (ATTRIBUTES_TO_IGNORE.contains(attributeName)) {
	                ignore = true;
	            }
	        }

	        return ignore;
	    } // ignoreCodeItemAttribute	

	
	
}
