/*
 * Renders a plain text element as one HTML row through a UiBinder template. The row is filled with
 * its index, escaped text, an empty level name, a cell CSS class and a depth-based left margin.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiRenderer;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public class STLRenderHtmlBuilderElementTextImpl extends STLRenderHtmlBuilderElementTextBase<STLParserElementText>
{
    /**
     * One generated renderer is shared by all instances; its template file name follows the owner
     * class by default.
     */
    private static STLRenderElementTextImplUiRenderer renderer = GWT.create( STLRenderElementTextImplUiRenderer.class );

    public STLRenderHtmlBuilderElementTextImpl( long renderElementId, STLLogRenderer stlLogRenderer, STLParserElementText parserElement )
    {
        super( renderElementId, stlLogRenderer, parserElement );
        // Makes sure the cell class used in render has its stylesheet in the page.
        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    public int render( final int index, SafeHtmlBuilder sb )
    {
        STLParserElementText parserElement = getParserElement();
        // For example, depth 1 gives "margin-left: 20px;".
        String styleIndent = stlRenderHtmlBuilderElementStyle.getStyleDepthIndent( this );
        
        // Plain text has no log level, so the level-name slot gets empty content; the log variant
        // has the same signature and fills that slot with the level name.
        renderer.render( sb, 
                SafeHtmlUtils.fromString( Integer.toString( index ) ), 
                SafeHtmlUtils.fromString( parserElement.getText() ), 
                SafeHtmlUtils.fromString( "" ), 
                SafeHtmlUtils.fromString(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().stlCellTreeElementTextCell() ),
                SafeStylesUtils.fromTrustedString(styleIndent) );

        // Returns the index it was given.
        return index;
    }

    /**
     * Empty, so this row reacts to no browser events.
     */
    @Override
    public void onBrowserEvent( int index, Element parent, NativeEvent event, STLLogRenderer stlLogRenderer )
    {
    }

    // =============================
    // UI Binder
    // =============================

    interface STLRenderElementTextImplUiRenderer extends UiRenderer
    {
        /**
         * Arguments are matched by name to the template's fields; the cell class goes in as
         * escaped text and the indent as a SafeStyles value.
         */
        void render( SafeHtmlBuilder sb, SafeHtml id, SafeHtml text, SafeHtml levelName, SafeHtml cssClass, SafeStyles indentStyle );
    }

}
