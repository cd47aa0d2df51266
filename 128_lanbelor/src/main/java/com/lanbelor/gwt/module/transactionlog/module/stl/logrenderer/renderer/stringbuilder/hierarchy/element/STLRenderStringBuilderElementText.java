/*
 * Contract for render elements that write their own text into a StringBuilder supplied by the
 * caller.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;

public interface STLRenderStringBuilderElementText extends STLRenderElement
{

	public void render(StringBuilder sb);

}
