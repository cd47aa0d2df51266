/*
 * Builds a hierarchy of render elements by walking either the parser's element tree (create) or an
 * existing render hierarchy (createFrom), dispatching each element by its parser-element type to
 * abstract add methods that subclasses implement. Subclasses make the render objects and pass them
 * to addNode or addElement, which record the depth, store the object under its render id, map the
 * parser id to that render id and attach it to its parent. The isFinished flag makes both build
 * methods run once until reset. Reference updates go to the subclass, and registered renderers are
 * told only when it reports a change.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBuffer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class STLLogRenderHierarchyBase<T extends STLRenderNodeText, C extends STLRenderElement> implements STLLogRenderHierarchy<C> {

	protected STLViewDtoParser stlViewDtoParser = null;
	
	/**
	 * Keyed by render id; insertion order follows the walk, so a node added through addNode comes
	 * before the children recursed into after it.
	 */
	protected LinkedHashMap<Long, C> hierarchy = new LinkedHashMap<Long, C>();
	/**
	 * Parser element id to render id; a second put for the same parser id overwrites the first, so
	 * lookups find only the latest render element.
	 */
	protected LinkedHashMap<Long, Long> parserElementToRendereElementMapping = new LinkedHashMap<Long, Long>();
	
	/**
	 * Snapshot of hierarchy values taken at the end of a build; later addNode or addElement calls
	 * do not appear here until the next build.
	 */
	protected List<C> hierarchyList = new ArrayList<>();
	
	protected T rootElement = null;
	protected STLParserNodeText rootElementParser = null;
	
	protected boolean isFinished = false;
	
	/**
	 * Source for getNextId; starts at 0 and is set back to 0 by reset.
	 */
	protected long renderIdCounter = 0;
	
	protected List<STLLogRenderer> stlLogRenderers = new ArrayList<>();
	
	public STLLogRenderHierarchyBase(STLViewDtoParser stlViewDtoParser) {
		this.stlViewDtoParser = stlViewDtoParser;
		// The parser is dereferenced here, so a null parser fails with a NullPointerException.
		stlViewDtoParser.addLogHierarchy(this);
	}
	
	public STLLogRenderHierarchyBase(STLViewDtoParser stlViewDtoParser, STLLogRenderer stlLogRenderer) {
		this.stlViewDtoParser = stlViewDtoParser;
		stlViewDtoParser.addLogHierarchy(this);
		stlLogRenderers.add(stlLogRenderer);
	}
	
	@Override
	public STLViewDtoParser getStlViewDtoParser() {
		return stlViewDtoParser;
	}
	
	@Override
	public boolean isFinished() {
		return isFinished;
	}
	
	@Override
	public void create() {
		// A second call without reset does nothing, so the hierarchy is never built twice on top
		// of itself.
		if( ! isFinished ) {
			
			long start = System.currentTimeMillis();
	
			rootElement = createRootElement(stlViewDtoParser.getRootElement());
	
			for( STLParserElement currentElement : stlViewDtoParser.getRootElement().getChildren() ) {
				// Passing depth 0 makes direct children of the root get depth 1 after the
				// increment in create, and grandchildren depth 2.
				create(0, rootElement, currentElement );
			}
	
			hierarchyList = new ArrayList<C>(hierarchy.values());
			long end = System.currentTimeMillis() - start;
			SpiritGwtApplicationAccess.get().log().debug("Hierarchy-Duration (ms): " + end );
	
			isFinished = true;
		}
	}
	
	@Override
	public LinkedHashMap<Long, C> getHierarchy() {
		return hierarchy;
	}
	
	@Override
	public List<C> getHierarchyAsList() {
		return hierarchyList;
	}
	
	@Override
	public STLRenderElement getRenderElement(long parserElementId) {
		SpiritGwtApplicationAccess.get().log().debug("getRenderElement: looking for parserElementId: " + parserElementId);
		// An unknown parser id gives a null render id, and get(null) on the map yields null, so
		// the method returns null rather than throwing.
		return hierarchy.get( parserElementToRendereElementMapping.get(parserElementId ) );
	}
	
	@Override
	public STLRenderElement getRenderElement(STLParserElementText parserElement) {
		SpiritGwtApplicationAccess.get().log().debug("getRenderElement: looking for parserElement: " + parserElement.getText());		
		return getRenderElement(parserElement.getId());
	}
	
	@Override
	public STLRenderNodeText getRenderNode(long parserElementId) {
		STLRenderElement foundRenderElement = getRenderElement(parserElementId);
		// instanceof is false for null, so an unknown id also takes the warning path and returns
		// null.
		if(foundRenderElement instanceof STLRenderNodeText) {
			SpiritGwtApplicationAccess.get().log().debug("getRenderNode found!");
			return (STLRenderNodeText) foundRenderElement;
		}
		SpiritGwtApplicationAccess.get().log().warn("getRenderNode not found!");
		return null;
	}
	
	@Override
	public STLRenderNodeText getRenderNode(STLParserElementText parserElement) {
		SpiritGwtApplicationAccess.get().log().debug("getRenderNode: looking for parserElement: " + parserElement.getText());		
		return getRenderNode(parserElement.getId());
	}
	
	
	/**
	 * Clears the maps, the id counter and the flag; hierarchyList, rootElement and the registered
	 * renderers stay until the next build replaces the first two.
	 */
	public void reset() {
		hierarchy.clear();
		parserElementToRendereElementMapping.clear();
		renderIdCounter = 0;
		isFinished = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void createFrom(LinkedHashMap<Long, STLRenderElement> fromHierarchy) {

		if( ! isFinished ) {
			
			long start = System.currentTimeMillis();
	
			// Takes the first inserted value of the source map as its root, so the map must be
			// non-empty (otherwise NoSuchElementException) and that value must be an
			// STLRenderNodeText.
			STLRenderNodeText hierarchyRoot = (STLRenderNodeText) fromHierarchy.values().iterator().next();
			rootElement = createRootElement(hierarchyRoot);
	
			for( STLRenderElement currentElement : hierarchyRoot.getRenderChildren() ) {
				create(0, rootElement, currentElement );
			}
	
			// Replaces the existing list, as create() does.
			hierarchyList = new ArrayList<C>(hierarchy.values());
			long end = System.currentTimeMillis() - start;
			SpiritGwtApplicationAccess.get().log().debug("Hierarchy-Duration (ms): " + end );
	
			isFinished = true;
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void create(int depth, T parent, STLRenderElement currentElement ) {
		
		
		// Each level increments its own copy of depth, so siblings share one depth and each child
		// is one deeper than its parent.
		depth++;
		
		STLParserElement currentParserElement = currentElement.getParserElement();
		
		// Dispatch uses the wrapped parser element, not the render element's class; checks run in
		// order, so an element matching several types takes the first branch.
		if (currentParserElement instanceof STLParserNode) {
			STLRenderNodeText currentNode = (STLRenderNodeText) currentElement;
			
			STLParserNode currentParserNode = (STLParserNode) currentParserElement;
			
			
			if (currentParserNode instanceof STLParserNodeRefBuffer) {
				// The returned node becomes the parent for the loop below; if the parser node
				// matches no branch, its children attach to the outer parent instead.
				parent = addNodeRefBuffer(depth, parent, currentNode);
			} else if (currentParserNode instanceof STLParserNodeRef) {
				parent = addNodeRef(depth, parent, currentNode);
			} else if (currentParserNode instanceof STLParserNodeTextLog) {
				parent = addNodeTextLog(depth, parent, currentNode);
			} else if (currentParserNode instanceof STLParserNodeText) {
				parent = addNodeText(depth, parent, currentNode);
			}
			
			// Recursing over the source node's render children copies its structure into this
			// hierarchy.
			for( STLRenderElement currentChildElement : currentNode.getRenderChildren() ) {
				create(depth, parent, currentChildElement );
			}
		}
		else if (currentParserElement instanceof STLParserElementRefBufferContent) {
			// Non-node elements are leaves and add no children; an element matching none of the
			// types is skipped silently.
			addElementRefBufferContent(depth, parent, (STLRenderElementText) currentElement );
		} else if (currentParserElement instanceof STLParserElementTextLog) {
			addElementTextLog(depth, parent, (STLRenderElementText) currentElement );
		} else  if (currentParserElement instanceof STLParserElementText) {
			addElementText(depth, parent, (STLRenderElementText) currentElement );
		}
	}
	
	
	
	public void addLogRenderer( STLLogRenderer logRenderer ) {
		// Duplicates by equals are ignored so each renderer is told once per update; the
		// two-argument constructor adds its renderer without this check.
		if( ! stlLogRenderers.contains(logRenderer)) {
			stlLogRenderers.add( logRenderer );
		}
	}
	
	
	/**
	 * Post-increment: the first call returns 0, the next 1, and so on.
	 */
	public long getNextId() {
		return renderIdCounter++;
	}

	@Override
	public STLRenderNodeText getRootElement() {
		// Resolved through the parser root's id, so before a build or after reset the mapping is
		// empty and this returns null.
		return getRenderNode(stlViewDtoParser.getRootElement());
	}

	@Override
	public STLRenderNodeText getMetadataElement() {
		return getRenderNode(stlViewDtoParser.getMetadataElement());
	}

	@Override
	public STLRenderNodeText getStoredContentsElement() {
		return getRenderNode(stlViewDtoParser.getStoredContentsElement());
	}	

	@Override
	public STLRenderNodeText getLogElement() {
		return getRenderNode(stlViewDtoParser.getLogElement());
	}	
	
	
	protected void create(int depth, T parent, STLParserElement currentElement ) {
		
		depth++;
		
		// Pattern matching binds currentNode so its children can be read below without another
		// cast.
		if (currentElement instanceof STLParserNode currentNode) {

			if (currentNode instanceof STLParserNodeRefBuffer) {
				// The returned node becomes the parent of this node's parser children; no match
				// keeps the outer parent.
				parent = addNodeRefBuffer(depth, parent, (STLParserNodeRefBuffer) currentNode);
			} else if (currentNode instanceof STLParserNodeRef) {
				parent = addNodeRef(depth, parent, (STLParserNodeRef<?>) currentNode);
			} else if (currentNode instanceof STLParserNodeTextLog) {
				parent = addNodeTextLog(depth, parent, (STLParserNodeTextLog) currentNode);
			} else if (currentNode instanceof STLParserNodeText) {
				parent = addNodeText(depth, parent, (STLParserNodeText) currentNode);
			}
			
			for( STLParserElement currentChildElement : currentNode.getChildren() ) {
				create(depth, parent, currentChildElement );
			}
		}
		else if (currentElement instanceof STLParserElementRefBufferContent) {
			addElementRefBufferContent(depth, parent, (STLParserElementRefBufferContent) currentElement );
		} else if (currentElement instanceof STLParserElementTextLog) {
			addElementTextLog(depth, parent, (STLParserElementTextLog) currentElement );
		} else  if (currentElement instanceof STLParserElementText) {
			addElementText(depth, parent, (STLParserElementText) currentElement );
		}
	}
	
	@Override
	public void updateNodeReference(STLParserNodeRef<?> parserNodeReference) {
		
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-updateNodeReference: ");
		
		// Renderers are notified only when the subclass reports a change, so no-op updates cause
		// no re-rendering.
		boolean updated = updateNodeReferenceImpl( parserNodeReference );
		
		if( updated ) {
			
			SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-updateNodeReference: Node has been updated");
			
			// Renderers are informed in registration order.
			for( STLLogRenderer currentLogRenderer : stlLogRenderers ) {
				SpiritGwtApplicationAccess.get().log().debug("updateNodeReference-Informing STLLogRenderer: " + currentLogRenderer.getStlViewDtoParser().getId());
				currentLogRenderer.updateNodeReference( parserNodeReference );
			}	
		} else {
			SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-updateNodeReference: Node has NOT been updated");
		}
	}

	
	/**
	 * @param parserNodeReference
	 * @return true if Node has been updated
	 */
	protected abstract boolean updateNodeReferenceImpl(STLParserNodeRef<?> parserNodeReference); 
	
	/**
	 * Parser-tree hooks used by create(); each node hook returns the node that becomes the parent
	 * of that parser node's children.
	 */
	protected abstract T createRootElement(STLParserNodeTextLog parserRootElement);
	
	protected abstract void addElementText(int depth, T parent, STLParserElementText parserElement);
	
	protected abstract void addElementTextLog(int depth, T parent, STLParserElementTextLog parserElement);
	
	protected abstract void addElementRefBufferContent(int depth, T parent, STLParserElementRefBufferContent parserElement);
	
	protected abstract T addNodeText(int depth, T parent, STLParserNodeText parserNode);
	
	protected abstract T addNodeTextLog(int depth, T parent, STLParserNodeTextLog parserNode);

	protected abstract <R>  T addNodeRef(int depth, T parent, STLParserNodeRef<R> parserNode);

	protected abstract T addNodeRefBuffer(int depth, T parent, STLParserNodeRefBuffer parserNode);

	protected void addElement(int depth, T parent, C newElement) {
		// The render id must already be set, since it is the key; an element with an existing
		// render id replaces the earlier entry. The parent is dereferenced, so it must not be null
		// here.
		newElement.setDepth(depth);
		hierarchy.put(newElement.getRenderId(), newElement);
		parserElementToRendereElementMapping.put(newElement.getParserElement().getId(), newElement.getRenderId());
		parent.addRenderChild(newElement);
	}
	
	@SuppressWarnings("unchecked")
	protected T addNode(int depth, T parent, T newElement) {
		newElement.setDepth(depth);
		// Unchecked cast to C; generics are erased, so no type check happens at this point.
		hierarchy.put(newElement.getRenderId(), (C) newElement);
		parserElementToRendereElementMapping.put(newElement.getParserElement().getId(), newElement.getRenderId());
		if(parent != null) {
			parent.addRenderChild(newElement);
		}
		return newElement;
	}
	
	/**
	 * Render-element hooks mirroring the parser ones, used by the create overload that copies an
	 * existing hierarchy.
	 */
	protected abstract T createRootElement(STLRenderNodeText renderRootElement);
	
	protected abstract void addElementText(int depth, T parent, STLRenderElementText renderElement);
	
	protected abstract void addElementTextLog(int depth, T parent, STLRenderElementText renderElement);
	
	protected abstract void addElementRefBufferContent(int depth, T parent, STLRenderElementText renderElement);
	
	protected abstract T addNodeText(int depth, T parent, STLRenderNodeText renderNode);
	
	protected abstract T addNodeTextLog(int depth, T parent, STLRenderNodeText renderNode);

	protected abstract <R>  T addNodeRef(int depth, T parent, STLRenderNodeText renderNode);

	protected abstract T addNodeRefBuffer(int depth, T parent, STLRenderNodeText renderNode);

}
