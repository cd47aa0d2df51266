/*
 * Renders one reference-buffer content element as an HTML row through a UiBinder template. The row
 * gets its index, escaped text, a module CSS class, a depth-based left margin and a nested panel.
 * The panel is rebuilt on each render from a second template that holds a fixed not-found message.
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
import com.google.gwt.uibinder.client.UiTemplate;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public class STLRenderHtmlBuilderElementRefBufferContentImpl extends STLRenderHtmlBuilderElementTextBase<STLParserElementRefBufferContent>
{
    private static STLRenderElementRefBufferContentImplUiRenderer renderer = GWT.create( STLRenderElementRefBufferContentImplUiRenderer.class );
    private static ErrorCodeDescriptionPanelUiRenderer rendererErrorCodeDescriptionPanel = GWT.create(ErrorCodeDescriptionPanelUiRenderer.class);
    private static ErrorCodeDescriptionPanelNotFoundUiRenderer rendererErrorCodeDescriptionPanelNotFound = GWT.create(ErrorCodeDescriptionPanelNotFoundUiRenderer.class);

    public STLRenderHtmlBuilderElementRefBufferContentImpl( long renderElementId, STLLogRenderer stlLogRenderer, STLParserElementRefBufferContent parserElement )
    {
        super( renderElementId, stlLogRenderer, parserElement );
        // Injects the module stylesheet so the class name passed in render has rules in the page;
        // repeat calls of ensureInjected have no further effect.
        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    public int render( int index, SafeHtmlBuilder sb )
    {
        STLParserElementRefBufferContent parserElement = getParserElement();
        // For example, depth 2 gives "margin-left: 40px;".
        String styleIndent = stlRenderHtmlBuilderElementStyle.getStyleDepthIndent( this );
        SafeHtmlBuilder sbErrorCodeDescriptionPanel = new SafeHtmlBuilder();
        // The panel always holds the not-found message; fromSafeConstant marks the literal as HTML
        // without escaping it.
        rendererErrorCodeDescriptionPanelNotFound.render(sbErrorCodeDescriptionPanel, SafeHtmlUtils.fromSafeConstant("No ErrorCodeDescription available"));
        SafeHtml errorCodeDescriptionPanelSafeHtml = sbErrorCodeDescriptionPanel.toSafeHtml();
        
        // Log text is escaped by fromString, while the locally built indent string goes through
        // fromTrustedString without checks.
        renderer.render( sb, 
                SafeHtmlUtils.fromString( Integer.toString( index ) ), 
                SafeHtmlUtils.fromString( parserElement.getText() ), 
                SafeHtmlUtils.fromString(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().stlRenderCellElementRefBufferContent() ),
                SafeStylesUtils.fromTrustedString(styleIndent),
                errorCodeDescriptionPanelSafeHtml);

        // Returns the index it was given, unchanged.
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

    interface STLRenderElementRefBufferContentImplUiRenderer extends UiRenderer
    {
        /**
         * UiRenderer matches each argument by name to a ui:with field in the template, so renaming
         * a parameter needs the same change in the template.
         */
        void render( SafeHtmlBuilder sb, SafeHtml index, SafeHtml text, SafeHtml cssClass, SafeStyles indentStyle, SafeHtml errorCodeDescriptionPanel );
    }
    
    @UiTemplate("ErrorCodeDescriptionPanel.ui.xml")
    interface ErrorCodeDescriptionPanelUiRenderer extends UiRenderer
    {
        void render(SafeHtmlBuilder sb, SafeHtml message);
    } 
    
    @UiTemplate("ErrorCodeDescriptionPanelNotFound.ui.xml")
    interface ErrorCodeDescriptionPanelNotFoundUiRenderer extends UiRenderer
    {
        void render(SafeHtmlBuilder sb, SafeHtml message);
    } 
}
