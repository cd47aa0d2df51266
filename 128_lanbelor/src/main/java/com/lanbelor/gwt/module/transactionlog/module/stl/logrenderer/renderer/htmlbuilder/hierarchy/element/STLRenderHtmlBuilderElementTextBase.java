/*
 * Shared base for text-like HTML-builder elements. It holds one style helper for all of them and
 * maps the base class's filtered-out and visible state changes onto the CSS display of the row's
 * DOM element.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element;

import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementTextBase;

public abstract class STLRenderHtmlBuilderElementTextBase<T extends STLParserElementText> extends STLRenderElementTextBase<T> implements STLRenderHtmlBuilderElementRenderable
{
    protected static STLRenderHtmlBuilderElementStyle stlRenderHtmlBuilderElementStyle = new STLRenderHtmlBuilderElementStyle();

    public STLRenderHtmlBuilderElementTextBase( long renderElementId, STLLogRenderer stlLogRenderer, T parserElement )
    {
        super( renderElementId, stlLogRenderer, parserElement );
    }

    @Override
    protected void changedFilteredOutState()
    {
        // A filtered-out element is hidden; this handler looks only at filteredOut and not at
        // visible.
        setDomElementVisibility( !filteredOut );
    }

    @Override
    protected void changedVisibleState()
    {
        updateDomElementVisibility();
    }

    protected void updateDomElementVisibility()
    {
        setDomElementVisibility( visible );
    }

    protected void setDomElementVisibility( boolean visible )
    {
        // While no DOM element is set, state changes leave the page untouched. Showing an element
        // clears display so the stylesheet's value applies again.
        if ( element != null )
        {
            if ( visible )
            {
                element.getStyle().clearDisplay();
            }
            else
            {
                element.getStyle().setDisplay( Style.Display.NONE );
            }
        }
    }
}
