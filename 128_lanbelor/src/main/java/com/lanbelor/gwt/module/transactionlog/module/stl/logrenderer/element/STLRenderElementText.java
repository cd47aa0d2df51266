/*
 * Combines a rendered element with the filtered-out flag, adding no members.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element;

public interface STLRenderElementText extends STLRenderElement, STLRenderElementFilterable  {

}
