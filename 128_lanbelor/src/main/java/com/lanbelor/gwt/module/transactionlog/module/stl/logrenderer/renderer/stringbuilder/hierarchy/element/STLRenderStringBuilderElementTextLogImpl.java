/*
 * Renders a log text element as one indented line with a bracketed log-level label, padding to the
 * longest label and then the text. No node marker is added.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementText;

public class STLRenderStringBuilderElementTextLogImpl extends STLRenderStringBuilderElementTextBase<STLParserElementTextLog>
{

	public STLRenderStringBuilderElementTextLogImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLParserElementTextLog parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}

	public STLRenderStringBuilderElementTextLogImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLRenderElementText renderElement)
	{
		super(renderElementId, stlLogRenderer, renderElement);
	}

	@Override
	public void render(StringBuilder sb)
	{
		STLParserElementTextLog parserElement = getParserElement();
		// addLine asks the log level manager for this level's label and for the longest label's
		// length to size the padding.
		stlRenderStringBuilderElementBuilder.addLine(sb, false, getDepth(), parserElement.getText(), parserElement.getLogLevel());
	}

}
