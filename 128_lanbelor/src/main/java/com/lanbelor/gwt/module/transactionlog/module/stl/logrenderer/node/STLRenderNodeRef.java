/*
 * A text node with a loading flag that callers set and read.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node;

public interface STLRenderNodeRef extends STLRenderNodeText{
	
	boolean isLoading( );
	void setLoading( boolean loading );
}
