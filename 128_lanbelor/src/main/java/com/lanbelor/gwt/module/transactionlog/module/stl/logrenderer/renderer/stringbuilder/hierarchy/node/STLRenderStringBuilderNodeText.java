/*
 * Lets a render node, one with an open state, write itself into a StringBuilder like any text
 * element.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element.STLRenderStringBuilderElementText;

public interface STLRenderStringBuilderNodeText extends STLRenderStringBuilderElementText, STLRenderNodeText
{

}
