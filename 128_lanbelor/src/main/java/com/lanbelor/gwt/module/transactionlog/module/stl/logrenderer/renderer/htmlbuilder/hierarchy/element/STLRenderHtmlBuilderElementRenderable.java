/*
 * Contract for hierarchy elements that append themselves as HTML to a shared SafeHtmlBuilder and
 * are told of browser events on their row.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;

public interface STLRenderHtmlBuilderElementRenderable extends STLRenderElement
{
    /**
     * The implementations shown append one row and return index unchanged.
     */
    int render( final int index, SafeHtmlBuilder sb );

    void onBrowserEvent( final int index, Element parent, NativeEvent event, STLLogRenderer stlLogRenderer );
}
