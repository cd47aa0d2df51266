/*
 * Builds the string-builder form of a log hierarchy by turning each parser or render object that
 * the base class hands over into a matching string-builder node or element. There are two parallel
 * sets of overrides: one takes parser objects and the other takes already-built render objects.
 * Every method wraps its input with a fresh id from getNextId and the first entry of
 * stlLogRenderers. It then attaches the result at the given depth under the given parent through
 * addNode or addElement. Nodes are returned so they can be passed back as parents, while leaf
 * elements return nothing.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBuffer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchyBase;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element.STLRenderStringBuilderElementRefBufferContentImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element.STLRenderStringBuilderElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element.STLRenderStringBuilderElementTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element.STLRenderStringBuilderElementTextLogImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node.STLRenderStringBuilderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node.STLRenderStringBuilderNodeTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node.STLRenderStringBuilderNodeTextLogImpl;

/**
 * The two type arguments fix what the base class builds: every node is an
 * STLRenderStringBuilderNodeText and every leaf an STLRenderStringBuilderElementText, which is why
 * all overrides return or add those types.
 */
public class STLLogRenderHierarchyText extends STLLogRenderHierarchyBase< STLRenderStringBuilderNodeText, STLRenderStringBuilderElementText > {

	/**
	 * Both arguments go straight to the base class; no state of this class is set here.
	 */
	public STLLogRenderHierarchyText( STLViewDtoParser stlViewDtoParser, STLLogRenderer stlLogRenderer ) {
		super( stlViewDtoParser, stlLogRenderer );
	}

	@Override
	protected STLRenderStringBuilderNodeText createRootElement( STLParserNodeTextLog parserElement ) {
		// Each wrapper in this class is bound to stlLogRenderers.get( 0 ), so that list must hold
		// at least one renderer before the first call. Further renderers in the list are not
		// consulted here.
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		// Only the parser-built root starts open; the render-side createRootElement adds its root
		// without calling setOpen.
		newElement.setOpen( true );
		return addNode( 0, null, newElement );
	}

	@Override
	protected void addElementText( int depth, STLRenderStringBuilderNodeText parent, STLParserElementText parserElement ) {
		// Plain text elements get the text implementation, log elements the log implementation and
		// ref-buffer content its own implementation, so on this side the wrapper class follows the
		// parser element type one to one.
		STLRenderStringBuilderElementText newElement = new STLRenderStringBuilderElementTextImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		addElement( depth, parent, newElement );
	}

	@Override
	protected void addElementTextLog( int depth, STLRenderStringBuilderNodeText parent, STLParserElementTextLog parserElement ) {
		STLRenderStringBuilderElementText newElement = new STLRenderStringBuilderElementTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		// Unlike the addNode calls, nothing is returned here, so an element is never handed back
		// to serve as a parent.
		addElement( depth, parent, newElement );
	}

	@Override
	protected void addElementRefBufferContent( int depth, STLRenderStringBuilderNodeText parent, STLParserElementRefBufferContent parserElement ) {
		STLRenderStringBuilderElementText newElement = new STLRenderStringBuilderElementRefBufferContentImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		addElement( depth, parent, newElement );
	}

	@Override
	protected STLRenderStringBuilderNodeText addNodeText( int depth, STLRenderStringBuilderNodeText parent, STLParserNodeText parserElement ) {
		// Only plain text nodes use the text node implementation; log, ref and ref-buffer nodes
		// below are all wrapped as log nodes.
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	protected STLRenderStringBuilderNodeText addNodeTextLog( int depth, STLRenderStringBuilderNodeText parent, STLParserNodeTextLog parserElement ) {
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	protected < R > STLRenderStringBuilderNodeText addNodeRef( int depth, STLRenderStringBuilderNodeText parent, STLParserNodeRef< R > parserElement ) {
		// The type argument of the reference does not affect the wrapper; any STLParserNodeRef
		// becomes a log node.
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	protected STLRenderStringBuilderNodeText addNodeRefBuffer( int depth, STLRenderStringBuilderNodeText parent, STLParserNodeRefBuffer parserElement ) {
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	public boolean updateNodeReferenceImpl( STLParserNodeRef< ? > parserNodeReference ) {
		// Returns false without changing the hierarchy, whatever reference is passed.
		return false;
	}

	@Override
	protected STLRenderStringBuilderNodeText createRootElement( STLRenderNodeText renderElement ) {
		// Same wrapping as the parser-side root, but the source is an existing render node rather
		// than parser output.
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		return addNode( 0, null, newElement );
	}

	@Override
	protected void addElementText( int depth, STLRenderStringBuilderNodeText parent, STLRenderElementText renderElement ) {
		STLRenderStringBuilderElementText newElement = new STLRenderStringBuilderElementTextImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		addElement( depth, parent, newElement );
	}

	@Override
	protected void addElementTextLog( int depth, STLRenderStringBuilderNodeText parent, STLRenderElementText renderElement ) {
		STLRenderStringBuilderElementText newElement = new STLRenderStringBuilderElementTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		addElement( depth, parent, newElement );
	}

	@Override
	protected void addElementRefBufferContent( int depth, STLRenderStringBuilderNodeText parent, STLRenderElementText renderElement ) {
		// Unlike the parser-side variant, ref-buffer content that comes from a render element is
		// wrapped in the plain text element implementation.
		STLRenderStringBuilderElementText newElement = new STLRenderStringBuilderElementTextImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		addElement( depth, parent, newElement );
	}

	@Override
	protected STLRenderStringBuilderNodeText addNodeText( int depth, STLRenderStringBuilderNodeText parent, STLRenderNodeText renderElement ) {
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	protected STLRenderStringBuilderNodeText addNodeTextLog( int depth, STLRenderStringBuilderNodeText parent, STLRenderNodeText renderElement ) {
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	protected < R > STLRenderStringBuilderNodeText addNodeRef( int depth, STLRenderStringBuilderNodeText parent, STLRenderNodeText renderElement ) {
		// R is not used here: render-side references are wrapped as log nodes, just like their
		// parser-side versions.
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		return addNode( depth, parent, newElement );
	}

	@Override
	protected STLRenderStringBuilderNodeText addNodeRefBuffer( int depth, STLRenderStringBuilderNodeText parent, STLRenderNodeText renderElement ) {
		// Ref-buffer nodes from render input keep the log node implementation, while their content
		// elements above fall back to plain text.
		STLRenderStringBuilderNodeText newElement = new STLRenderStringBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), renderElement );
		return addNode( depth, parent, newElement );
	}
}
