/*
 * Describes one rendered entry of the log tree: its render id, the parser element it shows, an
 * optional parent node, its nesting depth and the DOM element that displays it, plus visibility
 * through HasVisibility.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.HasVisibility;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;

public interface STLRenderElement extends HasVisibility {
	long getRenderId( );
	boolean hasRenderParent( );
	STLRenderNodeText getRenderParent( );
	void setRenderParent( STLRenderNodeText renderParent );
	STLParserElementText getParserElement( );
	
	int getDepth( );
	void setDepth( int depth );
	
	void setDomElement( Element elemnet );
	Element getDomElement( );
}
