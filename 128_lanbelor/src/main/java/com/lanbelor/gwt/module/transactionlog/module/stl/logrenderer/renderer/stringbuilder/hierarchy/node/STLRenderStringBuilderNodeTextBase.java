/*
 * Shared base for node renderers that write into a StringBuilder: it keeps one static line
 * formatter for all subclasses, ignores open and visible state changes, and can rebuild a node
 * from another render node while keeping its open state.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeTextBase;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element.STLRenderStringBuilderElementBuilder;

public abstract class STLRenderStringBuilderNodeTextBase<T extends STLParserElementText> extends STLRenderNodeTextBase<T> implements STLRenderStringBuilderNodeText
{
	protected static STLRenderStringBuilderElementBuilder stlRenderStringBuilderElementBuilder = new STLRenderStringBuilderElementBuilder();

	/**
	 * Empty: changing the open state writes nothing, and the subclasses' render methods never read
	 * the open flag.
	 */
	@Override
	protected void changedOpenState()
	{
	}

	@Override
	protected void changedVisibleState()
	{
	}

	public STLRenderStringBuilderNodeTextBase(long renderElementId, STLLogRenderer stlLogRenderer, T parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}
	public STLRenderStringBuilderNodeTextBase(long renderElementId, STLLogRenderer stlLogRenderer, STLRenderNodeText renderElement)
	{
		super(renderElementId, stlLogRenderer, (T) renderElement.getParserElement());
		// Copies the source node's open flag so that switching renderers keeps an expanded node
		// expanded.
		setOpen(renderElement.isOpen());
	}
}
