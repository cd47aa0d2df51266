/*
 * A render element that holds children, grouped as all children, node children and filterable
 * children, and can be opened or closed.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementFilterable;

import java.util.List;

public interface STLRenderNodeText extends STLRenderElement{

	void setOpen( boolean open );
	boolean isOpen( );
	
	/**
	 * Each group has a direct form and an All form that reaches descendants too.
	 */
	List<STLRenderElement> getRenderChildren( );
	List<STLRenderElement> getRenderChildrenAll( );
	boolean hasRenderChildren( );
	
	List<STLRenderNodeText> getRenderChildrenNode( );
	List<STLRenderNodeText> getRenderChildrenNodeAll( );
	boolean hasRenderChildrenNode( );
	
	List<STLRenderElementFilterable> getRenderChildrenFilterable( );
	List<STLRenderElementFilterable> getRenderChildrenFilterableAll( );
	boolean hasRenderChildrenFilterable( );
	
	void addRenderChild( STLRenderElement renderElement );
}
