/*
 * Renders a log text element as one HTML row. It looks up the element's log level, then fills a
 * UiBinder template with the index, escaped text, the level's name and a cell CSS class. It also
 * passes an inline style that combines the depth margin with a left border in the level's colour.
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
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public class STLRenderHtmlBuilderElementTextLogImpl extends STLRenderHtmlBuilderElementTextBase<STLParserElementTextLog>
{
    private static STLRenderElementTextLogImplUiRenderer renderer = GWT.create( STLRenderElementTextLogImplUiRenderer.class );
    /**
     * Taken from STLLogLevelManager.get() when each instance is built, and used to turn the
     * parser's level into a LogLevel.
     */
    protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

    public STLRenderHtmlBuilderElementTextLogImpl( long renderElementId, STLLogRenderer stlLogRenderer, STLParserElementTextLog parserElement )
    {
        super( renderElementId, stlLogRenderer, parserElement );
        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    public int render( int index, SafeHtmlBuilder sb )
    {
        STLParserElementTextLog parserElement = getParserElement();
        String styleIndent = stlRenderHtmlBuilderElementStyle.getStyleDepthIndent( this );
        
        // The returned LogLevel supplies both the border colour and the displayed level name.
        LogLevel logLevel = logLevelManager.getLogLevel( parserElement.getLogLevel() );
        
        String styleLogColor = stlRenderHtmlBuilderElementStyle.getStyleLogColor( logLevel );
        
        // The indent comes first, so at depth 1 with level colour c the style starts "margin-left:
        // 20px;border-color:c;padding-left: 3px;".
        String style = styleIndent + styleLogColor;
        
        // The combined style goes through fromTrustedString without checks, unlike the text and
        // level name, which fromString escapes.
        renderer.render( sb, 
                SafeHtmlUtils.fromString( Integer.toString( index ) ), 
                SafeHtmlUtils.fromString( parserElement.getText() ),
                SafeHtmlUtils.fromString( logLevel.getString() ),
                SafeHtmlUtils.fromString(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().stlCellTreeElementTextCell() ), 
                SafeStylesUtils.fromTrustedString(style) );

        // Returns the index it was given.
        return index;
    }

    /**
     * This row handles no browser events.
     */
    @Override
    public void onBrowserEvent( int index, Element parent, NativeEvent event, STLLogRenderer stlLogRenderer )
    {

    }

    // =============================
    // UI Binder
    // =============================

    interface STLRenderElementTextLogImplUiRenderer extends UiRenderer
    {
        /**
         * Same signature as the plain text renderer; here levelName receives the level's string.
         */
        void render( SafeHtmlBuilder sb, SafeHtml id, SafeHtml text, SafeHtml levelName, SafeHtml cssClass, SafeStyles indentStyle );
    }
}
