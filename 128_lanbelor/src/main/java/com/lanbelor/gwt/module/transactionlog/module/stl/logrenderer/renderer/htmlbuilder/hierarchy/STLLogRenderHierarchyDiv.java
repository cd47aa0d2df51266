/*
 * Builds a hierarchy of HTML-builder render objects that mirrors parsed transaction-log nodes and
 * elements. The base class drives the walk and calls the overrides here. Each parser-typed
 * override wraps its input in the matching render class, using a fresh id from getNextId() and the
 * first entry of stlLogRenderers. It then registers the object through addNode or addElement with
 * the given depth and parent. Overloads that take render-side text objects add nothing, and
 * updateNodeReferenceImpl later appends a parser reference's children under the render node
 * already made for it.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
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
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementRefBufferContentImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementRenderable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementTextLogImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeRefBufferImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeRenderable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeTextLogImpl;

import java.util.LinkedHashMap;

/**
 * Binds the base hierarchy's node and element type parameters to the HTML-builder renderable
 * types, so every item added here implements one of those two interfaces.
 */
public class STLLogRenderHierarchyDiv extends STLLogRenderHierarchyBase<STLRenderHtmlBuilderNodeRenderable, STLRenderHtmlBuilderElementRenderable>
{
    /**
     * Takes no renderer, yet every add method reads stlLogRenderers.get(0), so the base class must
     * hold at least one renderer before those methods run or that call fails.
     */
    public STLLogRenderHierarchyDiv( STLViewDtoParser stlViewDtoParser )
    {
        super( stlViewDtoParser );
    }

    public STLLogRenderHierarchyDiv( STLViewDtoParser stlViewDtoParser, STLLogRenderer stlLogRenderer )
    {
        super( stlViewDtoParser, stlLogRenderer );
    }

    /**
     * Returns the live map keyed by render id rather than a copy; being a LinkedHashMap, it
     * iterates in the order items were added.
     */
    @Override
    public LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> getHierarchy()
    {
        return hierarchy;
    }

    /**
     * Creates the top node at depth 0 with no parent from the root parser log node.
     */
    @Override
    protected STLRenderHtmlBuilderNodeRenderable createRootElement( STLParserNodeTextLog parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderNodeRenderable newElement = new STLRenderHtmlBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
        // The root starts expanded, while the other add methods leave the open state untouched.
        newElement.setOpen( true );
        
        // Add the node to the hierarchy
        return addNode( 0, null, newElement );
    }

    /**
     * Render-side input produces no root here and this overload returns null.
     */
    @Override
    protected STLRenderHtmlBuilderNodeRenderable createRootElement( STLRenderNodeText renderElement )
    {
        return null;
    }

    /**
     * Wraps a plain text parser element as a text cell and attaches it under parent at the given
     * depth; elements are leaves, so nothing is returned.
     */
    @Override
    protected void addElementText( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserElementText parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderElementRenderable newElement = new STLRenderHtmlBuilderElementTextImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
        
        // Add the node to the hierarchy
        addElement( depth, parent, newElement );
    }

    /**
     * Same as the plain text case, but the log-text wrapper also draws a coloured border and the
     * level name taken from the element's log level.
     */
    @Override
    protected void addElementTextLog( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserElementTextLog parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderElementRenderable newElement = new STLRenderHtmlBuilderElementTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
        
        // Add the node to the hierarchy
        addElement( depth, parent, newElement );
    }

    /**
     * Wraps a reference-buffer content element, whose row shows the text plus a fixed
     * error-code-description panel.
     */
    @Override
    protected void addElementRefBufferContent( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserElementRefBufferContent parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderElementRenderable newElement = new STLRenderHtmlBuilderElementRefBufferContentImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
        
        // Add the node to the hierarchy
        addElement( depth, parent, newElement );
    }

    /**
     * The render-element overloads of all three element adders are empty, so render-side elements
     * add nothing to this hierarchy.
     */
    @Override
    protected void addElementText( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderElementText renderElement )
    {
    }

    @Override
    protected void addElementTextLog( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderElementText renderElement )
    {
    }

    @Override
    protected void addElementRefBufferContent( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderElementText renderElement )
    {
    }

    /**
     * Wraps a parser text node, registers it through addNode and returns addNode's result to the
     * caller.
     */
    @Override
    protected STLRenderHtmlBuilderNodeRenderable addNodeText( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserNodeText parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderNodeRenderable newElement = new STLRenderHtmlBuilderNodeTextImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );

        // Add the node to the hierarchy.
        return addNode( depth, parent, newElement );
    }

    /**
     * Log-node counterpart of addNodeText, using the log-node render class.
     */
    @Override
    protected STLRenderHtmlBuilderNodeRenderable addNodeTextLog( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserNodeTextLog parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderNodeRenderable newElement = new STLRenderHtmlBuilderNodeTextLogImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );

        // Add the node to the hierarchy.
        return addNode( depth, parent, newElement );
    }

    /**
     * Keeps the reference's type argument R on the render wrapper; children of such a reference
     * may be attached later through updateNodeReferenceImpl.
     */
    @Override
    protected <R> STLRenderHtmlBuilderNodeRenderable addNodeRef( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserNodeRef<R> parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderNodeRenderable newElement = new STLRenderHtmlBuilderNodeRef<R>( getNextId(), stlLogRenderers.get( 0 ), parserElement );

        // Add the node to the hierarchy.
        return addNode( depth, parent, newElement );
    }

    /**
     * Buffer-reference counterpart of the other node adders.
     */
    @Override
    protected STLRenderHtmlBuilderNodeRenderable addNodeRefBuffer( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLParserNodeRefBuffer parserElement )
    {
        // Create the new Element
        STLRenderHtmlBuilderNodeRenderable newElement = new STLRenderHtmlBuilderNodeRefBufferImpl( getNextId(), stlLogRenderers.get( 0 ), parserElement );
        
        // Add the node to the hierarchy.
        return addNode( depth, parent, newElement );
    }

    /**
     * Each render-node overload of the four node adders returns null and registers nothing.
     */
    @Override
    protected STLRenderHtmlBuilderNodeRenderable addNodeText( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderNodeText renderElement )
    {
        return null;
    }

    @Override
    protected STLRenderHtmlBuilderNodeRenderable addNodeTextLog( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderNodeText renderElement )
    {
        return null;
    }

    @Override
    protected <R> STLRenderHtmlBuilderNodeRenderable addNodeRef( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderNodeText renderElement )
    {
        return null;
    }

    @Override
    protected STLRenderHtmlBuilderNodeRenderable addNodeRefBuffer( int depth, STLRenderHtmlBuilderNodeRenderable parent, STLRenderNodeText renderElement )
    {
        return null;
    }

    /**
     * Returns true after attaching the reference's current children to its earlier render node, or
     * false with the hierarchy unchanged when no such node is found.
     */
    @Override
    public boolean updateNodeReferenceImpl( STLParserNodeRef<?> parserNodeReference )
    {
        SpiritGwtApplicationAccess.get().log().debug( getClass().getSimpleName() + "-updateNodeReference: STLParserNode" + parserNodeReference.getId() );

        // Two lookups: the parser id maps to a render id, which then maps to the hierarchy item.
        // The cast throws ClassCastException if the mapped item is not a node.
        STLRenderHtmlBuilderNodeRenderable node = (STLRenderHtmlBuilderNodeRenderable) hierarchy.get( parserElementToRendereElementMapping.get( parserNodeReference.getId() ) );
        if ( node != null )
        {
            for ( STLParserElement currentChildElement : parserNodeReference.getChildren() )
            {
                // The debug message casts every child to STLParserElementText, so a child of any
                // other type throws here before it is created.
                SpiritGwtApplicationAccess.get().log().debug( getClass().getSimpleName() + "-updateNodeReference: Adding STLParserElement " + ((STLParserElementText) currentChildElement).getId() );
                // Children go in at the node's own depth with the node as parent. Nothing checks
                // for children already present, so a second call for the same reference adds them
                // again.
                create( node.getDepth(), node, currentChildElement );
            }

            return true;
        }
        else
        {
            return false;
        }
    }
}
