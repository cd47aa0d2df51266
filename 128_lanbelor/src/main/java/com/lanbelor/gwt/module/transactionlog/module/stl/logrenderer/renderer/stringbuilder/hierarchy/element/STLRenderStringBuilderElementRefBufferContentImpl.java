/*
 * Renders referenced buffer content as one plain indented line by passing the parser element's
 * text to the shared line formatter at this element's depth, with no node marker.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public class STLRenderStringBuilderElementRefBufferContentImpl extends STLRenderStringBuilderElementTextBase<STLParserElementRefBufferContent>
{

	public STLRenderStringBuilderElementRefBufferContentImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLParserElementRefBufferContent parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}

	@Override
	public void render(StringBuilder sb)
	{
		STLParserElementRefBufferContent parserElement = getParserElement();
		// A null log level makes addLine append the text without any level prefix.
		stlRenderStringBuilderElementBuilder.addLine(sb, false, getDepth(), parserElement.getText(), null);
	}

}
