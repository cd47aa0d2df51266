/*
 * Renders a text node as one indented line that starts with the "[+] " node marker and has no
 * log-level prefix.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;

public class STLRenderStringBuilderNodeTextImpl extends STLRenderStringBuilderNodeTextBase<STLParserNodeText>
{

	public STLRenderStringBuilderNodeTextImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLParserNodeText parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}

	public STLRenderStringBuilderNodeTextImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLRenderNodeText renderElement)
	{
		super(renderElementId, stlLogRenderer, renderElement);
	}

	@Override
	public void render(StringBuilder sb)
	{
		STLParserNodeText parserElement = getParserElement();
		// The marker is printed whether the node is open or closed; e.g. depth 1 gives ten spaces,
		// then "[+] ", then the text.
		stlRenderStringBuilderElementBuilder.addLine(sb, true, getDepth(), parserElement.getText(), null);
	}

}
