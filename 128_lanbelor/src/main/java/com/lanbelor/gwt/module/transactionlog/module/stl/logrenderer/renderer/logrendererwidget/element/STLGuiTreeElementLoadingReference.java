/*
 * Placeholder label with the fixed text "Loading ...", which inherits the text label's filter and
 * visibility behaviour.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element;

public class STLGuiTreeElementLoadingReference extends STLGuiTreeElementText
{
    public STLGuiTreeElementLoadingReference()
    {
        super( "Loading ..." );
    }
}
