/*
 * Renders an ordinary text element as one indented line with no node marker and no log-level
 * prefix. It is built from a parser element or from another render element.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementText;

public class STLRenderStringBuilderElementTextImpl extends STLRenderStringBuilderElementTextBase<STLParserElementText>
{

	public STLRenderStringBuilderElementTextImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLParserElementText parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}

	/**
	 * Wraps the given element's parser element, so the same text can be rendered through the
	 * StringBuilder renderer.
	 */
	public STLRenderStringBuilderElementTextImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLRenderElementText renderElement)
	{
		super(renderElementId, stlLogRenderer, renderElement);
	}

	@Override
	public void render(StringBuilder sb)
	{
		STLParserElementText parserElement = getParserElement();
		stlRenderStringBuilderElementBuilder.addLine(sb, false, getDepth(), parserElement.getText(), null);
	}

}
