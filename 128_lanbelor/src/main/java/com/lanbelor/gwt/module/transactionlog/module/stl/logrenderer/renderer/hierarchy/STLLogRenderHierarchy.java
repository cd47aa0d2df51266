/*
 * Declares the contract for a hierarchy of render elements that is built once from a parser's
 * element tree or copied from an existing render map, then queried by parser element id or
 * element. It also returns fixed named nodes (root, metadata, stored contents, log) and accepts
 * node-reference updates.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;

import java.util.LinkedHashMap;
import java.util.List;

public interface STLLogRenderHierarchy<C extends STLRenderElement> {

	void create();
	
	void createFrom(LinkedHashMap<Long, STLRenderElement> srcHierarchy);

	boolean isFinished();

	LinkedHashMap<Long, C> getHierarchy();	
	List<C> getHierarchyAsList();
	
	STLViewDtoParser getStlViewDtoParser();

	STLRenderElement getRenderElement(long parserElementId);
	
	STLRenderElement getRenderElement(STLParserElementText parserElement);
	
	STLRenderNodeText getRenderNode(long parserElementId);

	STLRenderNodeText getRenderNode(STLParserElementText parserElement);
	
	STLRenderNodeText getRootElement();
	
	STLRenderNodeText getMetadataElement();

	STLRenderNodeText getStoredContentsElement();

	STLRenderNodeText getLogElement();

	void updateNodeReference(STLParserNodeRef<?> parserNodeReference);

}
