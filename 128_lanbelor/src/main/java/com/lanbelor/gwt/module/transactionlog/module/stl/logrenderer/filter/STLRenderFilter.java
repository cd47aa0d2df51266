/*
 * A filter returns true from filterOut when the given element should be hidden.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter;

import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementFilterable;

public interface STLRenderFilter {
	boolean filterOut( STLRenderElementFilterable renderElement );	
}
