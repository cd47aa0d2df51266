/*
 * Implements a node of the rendered log tree that keeps its direct children in three parallel
 * lists: all children, those that are nodes, and those that can be filtered. addRenderChild keeps
 * the lists consistent and links the child back to this node, and the getters return the live
 * lists. The All methods walk the tree recursively to collect descendants, each in its own order.
 * Opening and closing follow the change-only hook pattern used for visibility, calling
 * changedOpenState.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementBase;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementFilterable;

import java.util.ArrayList;
import java.util.List;

public abstract class STLRenderNodeTextBase<T extends STLParserElementText> extends STLRenderElementBase<T> implements STLRenderNodeText {
	/**
	 * Nodes start closed, so the first setOpen(true) triggers changedOpenState.
	 */
	protected boolean isOpen = false;
	
	protected List<STLRenderElement> renderChildren = new ArrayList<STLRenderElement>();
	protected List<STLRenderNodeText> renderChildrenNode = new ArrayList<STLRenderNodeText>();
	protected List<STLRenderElementFilterable> renderChildrenFilterable = new ArrayList<STLRenderElementFilterable>();
	
	public STLRenderNodeTextBase(long renderElementId, STLLogRenderer stlLogRenderer, T parserElement) {
		super(renderElementId, stlLogRenderer, parserElement);
	}

	@Override
	public void setOpen( boolean isOpen )
	{
		if( this.isOpen != isOpen )
		{
			this.isOpen = isOpen;
			changedOpenState();
		}
	}

	@Override
	public boolean isOpen( )
	{
		return this.isOpen;
	}
	
	@Override
	public boolean hasRenderChildren() {
		if( renderChildren.size() > 0 )
		{
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasRenderChildrenFilterable() {
		if( renderChildrenFilterable.size() > 0 )
		{
			return true;
		}
		return false;
	}
	
	@Override
	public List<STLRenderElement> getRenderChildren( )
	{
		// Returns the live list, so changes made through it are not mirrored into the node and
		// filterable lists and set no parent.
		return renderChildren;
	}
	
	@Override
	public List<STLRenderElement> getRenderChildrenAll(  )
	{
		// Depth-first pre-order: each child is followed directly by all its descendants. Example:
		// children A, a node holding a1, and B give A, a1, B.
		List<STLRenderElement> foundElements = new ArrayList<STLRenderElement>();
		for(STLRenderElement currentElement : getRenderChildren( )) {
			foundElements.add(currentElement);

			if( currentElement instanceof STLRenderNodeText )
			{
				STLRenderNodeText node = (STLRenderNodeText) currentElement;
				if( node.hasRenderChildren() )
				{
					foundElements.addAll( node.getRenderChildrenAll() );
				}
			}
		}
		return foundElements;
	}
	
	@Override
	public List<STLRenderNodeText> getRenderChildrenNode( )
	{
		return renderChildrenNode;
	}

	@Override
	public List<STLRenderNodeText> getRenderChildrenNodeAll(  )
	{
		// Same pre-order walk as getRenderChildrenAll, but it descends only through node children,
		// so leaf entries never appear.
		List<STLRenderNodeText> foundElements = new ArrayList<STLRenderNodeText>();
		for(STLRenderNodeText currentElement : getRenderChildrenNode( )) {
			foundElements.add(currentElement);

			if( currentElement.hasRenderChildrenNode() )
			{
				foundElements.addAll( currentElement.getRenderChildrenNodeAll() );
			}
		}
		return foundElements;
	}
	
	@Override
	public boolean hasRenderChildrenNode(  )
	{
		if( renderChildrenNode.size() > 0 )
		{
			return true;
		}
		return false;
	}
	
	@Override
	public List<STLRenderElementFilterable> getRenderChildrenFilterable( )
	{
		return renderChildrenFilterable;
	}

	@Override
	public List<STLRenderElementFilterable> getRenderChildrenFilterableAll(  )
	{
		// Not in tree order: this node's own filterable children come first, then each child
		// node's filterable descendants in turn. Example: filterable children x and y with child
		// node N holding z give x, y, z, even if N sits between x and y.
		List<STLRenderElementFilterable> foundElements = new ArrayList<STLRenderElementFilterable>();
		for(STLRenderElementFilterable currentElement : getRenderChildrenFilterable( )) {
			foundElements.add(currentElement);
		}
		for(STLRenderNodeText currentNode : getRenderChildrenNode(  )){
			foundElements.addAll( currentNode.getRenderChildrenFilterableAll(  ) );
		}
		
		return foundElements;
	}
	
	@Override
	public void addRenderChild(STLRenderElement renderElement) {
		renderChildren.add( renderElement );
		// The two checks are independent, so an element that is both a node and filterable goes
		// into both extra lists.
		if( renderElement instanceof STLRenderNodeText )
		{
			renderChildrenNode.add( (STLRenderNodeText) renderElement );
		}
		if( renderElement instanceof STLRenderElementFilterable )
		{
			renderChildrenFilterable.add( (STLRenderElementFilterable) renderElement );
		}
		// Overwrites any earlier parent without removing the child from that parent's lists.
		renderElement.setRenderParent(this);
	}
	
	/**
	 * Runs after isOpen already holds the new value, and only when it changed.
	 */
	protected abstract void changedOpenState( );
}
