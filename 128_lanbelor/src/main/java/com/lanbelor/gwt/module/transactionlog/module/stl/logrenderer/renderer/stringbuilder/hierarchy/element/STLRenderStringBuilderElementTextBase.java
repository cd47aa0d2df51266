/*
 * Shared base for text elements rendered into a StringBuilder: it holds one line formatter for all
 * subclasses, and builds either from a parser element or from another render element's parser
 * element.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementBase;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementText;

public abstract class STLRenderStringBuilderElementTextBase<T extends STLParserElementText> extends STLRenderElementBase<T> implements STLRenderStringBuilderElementText
{

	/**
	 * Static, so every instance of every subclass uses the same formatter.
	 */
	protected static STLRenderStringBuilderElementBuilder stlRenderStringBuilderElementBuilder = new STLRenderStringBuilderElementBuilder();

	public STLRenderStringBuilderElementTextBase(long renderElementId, STLLogRenderer stlLogRenderer, T parserElement)
	{
		super(renderElementId, stlLogRenderer, parserElement);
	}
	public STLRenderStringBuilderElementTextBase(long renderElementId, STLLogRenderer stlLogRenderer, STLRenderElementText renderElement)
	{
		// Unchecked cast: the other element's parser element must really be a T, or a
		// ClassCastException appears later where a subclass reads it as its concrete type.
		super(renderElementId, stlLogRenderer, (T) renderElement.getParserElement());
	}

	/**
	 * Empty: hiding or showing changes nothing, since text is written only when render is called.
	 */
	@Override
	protected void changedVisibleState()
	{
	}
}
