/*
 * Renders a log text node as one indented line: the "[+] " node marker, then its padded log-level
 * prefix, then the text.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;

public class STLRenderStringBuilderNodeTextLogImpl extends STLRenderStringBuilderNodeTextBase<STLParserNodeTextLog>
{

	public STLRenderStringBuilderNodeTextLogImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLParserNodeTextLog parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}

	public STLRenderStringBuilderNodeTextLogImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLRenderNodeText renderElement)
	{
		super(renderElementId, stlLogRenderer, renderElement);
	}

	@Override
	public void render(StringBuilder sb)
	{
		STLParserNodeTextLog parserElement = getParserElement();
		// Output order is indentation, marker, then level prefix, so depth 0 gives "[+] [", the
		// level label, "]: ", padding and the text.
		stlRenderStringBuilderElementBuilder.addLine(sb, true, getDepth(), parserElement.getText(), parserElement.getLogLevel());
	}

}
