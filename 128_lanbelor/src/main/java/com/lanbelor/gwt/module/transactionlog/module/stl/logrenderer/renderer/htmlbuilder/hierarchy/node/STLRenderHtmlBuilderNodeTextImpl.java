/*
 * Renders a plain text tree node as one row through a generated UiRenderer template. render fills
 * the template with the row index, the escaped node text and empty log level text. It adds the
 * cell and node text CSS classes, the depth indent and the state image from the shared node style.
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
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public class STLRenderHtmlBuilderNodeTextImpl extends STLRenderHtmlBuilderNodeTextBase<STLParserNodeText> {
    /**
     * Created once by GWT deferred binding and shared by all instances.
     */
    private static STLRenderNodeTextImplUiRenderer renderer =
            GWT.create(STLRenderNodeTextImplUiRenderer.class);

    public STLRenderHtmlBuilderNodeTextImpl(long renderElementId,
            STLLogRenderer stlLogRenderer, STLParserNodeText parserElement) {
        super(renderElementId, stlLogRenderer, parserElement);
    }

    @Override
    public int render(int index, SafeHtmlBuilder sb) {
        STLParserNodeText parserElement = getParserElement();
        String styleIndent =
                stlRenderHtmlBuilderNodeStyle.getStyleDepthIndent(this);
        ImageResource imageTreeNodeState = stlRenderHtmlBuilderNodeStyle
                .getImageTreeNodeState(this);

        // For index 12, for example, the template gets the escaped text "12"; the two class names
        // are joined with one space into a single class value.
        renderer.render(sb, SafeHtmlUtils.fromString(Integer.toString(index)),
                SafeHtmlUtils.fromString(parserElement.getText()),
                SafeHtmlUtils.fromString(""),
                SafeHtmlUtils.fromString(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule()
                                                 .stlCellTreeElementTextCell() + " " + ResourceCssTransactionlogModule
                        .ACCESS.cssTransactionlogModule().stlRenderCellNodeText()),
                SafeStylesUtils.fromTrustedString(styleIndent), imageTreeNodeState);

        // The index is returned unchanged, as in the other node renderers.
        return index;
    }

    interface STLRenderNodeTextImplUiRenderer extends UiRenderer {

        void render(SafeHtmlBuilder sb, SafeHtml index, SafeHtml text, SafeHtml logLevelText,
                    SafeHtml cssClasses, SafeStyles indent, ImageResource treeNodeImage);
    }
}
