/*
 * Renders a text node that carries a log level as one row through a generated UiRenderer template.
 * The parser node's level is resolved through STLLogLevelManager into a LogLevel. Its display
 * string and image go into the row next to the escaped text, the depth indent and the state image
 * from the shared node style.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiRenderer;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public class STLRenderHtmlBuilderNodeTextLogImpl extends STLRenderHtmlBuilderNodeTextBase<STLParserNodeTextLog> {
    private static STLRenderNodeTextLogImplUiRenderer renderer =
            GWT.create(STLRenderNodeTextLogImplUiRenderer.class);

    /**
     * Looked up once per node, when the node is constructed.
     */
    protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

    public STLRenderHtmlBuilderNodeTextLogImpl(long renderElementId,
            STLLogRenderer stlLogRenderer, STLParserNodeTextLog parserElement) {
        super(renderElementId, stlLogRenderer, parserElement);
        // Injects the CSS module again after the base constructor did; the repeated call has no
        // further effect.
        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    public int render(int index, SafeHtmlBuilder sb) {
        STLParserNodeTextLog parserElement = getParserElement();
        String styleIndent =
                stlRenderHtmlBuilderNodeStyle.getStyleDepthIndent(this);
        // The LogLevel returned is used without a null check, so every level a parser node reports
        // must be known to the manager.
        LogLevel logLevel = logLevelManager.getLogLevel(parserElement.getLogLevel());
        ImageResource imageTreeNodeState = stlRenderHtmlBuilderNodeStyle
                .getImageTreeNodeState(this);

        // Two CSS classes are joined with a space; unlike the reference node, no third content
        // class is added and the image class is left empty.
        renderer.render(sb, SafeHtmlUtils.fromString(Integer.toString(index)),
                SafeHtmlUtils.fromString(parserElement.getText()),
                SafeHtmlUtils.fromString(logLevel.getString()),
                SafeHtmlUtils.fromString(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule()
                                                 .stlCellTreeElementTextCell() + " " + ResourceCssTransactionlogModule
                        .ACCESS.cssTransactionlogModule().stlRenderCellNodeText()),
                SafeStylesUtils.fromTrustedString(styleIndent), SafeHtmlUtils.fromString(""),
                logLevel.getImageResource(), imageTreeNodeState);

        // Returns the index unchanged.
        return index;
    }

    interface STLRenderNodeTextLogImplUiRenderer extends UiRenderer {

        void render(SafeHtmlBuilder sb, SafeHtml index, SafeHtml text, SafeHtml logLevelText,
                    SafeHtml cssClasses, SafeStyles indent, SafeHtml imageClass, ImageResource logLevelImage, ImageResource treeNodeImage);

    }

}
