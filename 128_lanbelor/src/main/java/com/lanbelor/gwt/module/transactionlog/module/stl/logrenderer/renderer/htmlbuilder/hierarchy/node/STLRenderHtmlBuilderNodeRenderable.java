/*
 * Joins the HTML builder element contract and the text render node contract into one type, adding
 * no members of its own.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementRenderable;

public interface STLRenderHtmlBuilderNodeRenderable extends STLRenderHtmlBuilderElementRenderable, STLRenderNodeText {


}
