/*
 * Renders a tree node whose content is fetched on demand, and starts that fetch when the node is
 * first opened. Opening a node that has no render children and no pending load marks it as loading
 * and asks the shared STLLogRenderer for a reference update. The node is opened only if the parser
 * node then has children. Closing, and repeated opens, go straight to the inherited open logic.
 * The loading flag feeds the state image through STLRenderHtmlBuilderNodeRefStyle, both in the
 * rendered HTML and in later image updates.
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
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeRef;

@SuppressWarnings("CheckReturnValue")
public class STLRenderHtmlBuilderNodeRef<T> extends STLRenderHtmlBuilderNodeTextBase<STLParserNodeRef<T>> implements
        STLRenderNodeRef {

    /**
     * GWT deferred binding generates this from the nested UiRenderer interface; because the field
     * is static, every instance shares it.
     */
    private static STLRenderHtmlBuilderNodeRefBufferImplUiRenderer renderer =
            GWT.create(STLRenderHtmlBuilderNodeRefBufferImplUiRenderer.class);
    /**
     * Style shared by all reference nodes; unlike the inherited node style, it reports the loading
     * image while isLoading is true.
     */
    protected static STLRenderHtmlBuilderNodeRefStyle stlRenderHtmlBuilderNodeRefStyle =
            new STLRenderHtmlBuilderNodeRefStyle();

    protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

    /**
     * True from the moment a reference update is requested until its callback reports success or
     * failure; it blocks a second request and selects the loading image.
     */
    protected boolean isLoading = false;

    public STLRenderHtmlBuilderNodeRef(long renderElementId, STLLogRenderer stlLogRenderer,
                                       STLParserNodeRef<T> parserElement) {
        super(renderElementId, stlLogRenderer, parserElement);
        // Makes sure the CSS module is injected before its class names are written into rendered
        // HTML; calling it again after injection has no further effect.
        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    public int render(int index, SafeHtmlBuilder sb) {
        // The parser element is read as a text log node to get its text and log level, so the
        // referenced parser node must also be of that type or the cast fails at run time.
        STLParserNodeTextLog parserElement = (STLParserNodeTextLog) getParserElement();
        // The indent comes from the shared base node style, while the state image below comes from
        // the reference style, so a loading node is drawn with the loading image.
        String styleIndent =
                STLRenderHtmlBuilderNodeTextBase.stlRenderHtmlBuilderNodeStyle
                        .getStyleDepthIndent(this);
        LogLevel logLevel = logLevelManager.getLogLevel(parserElement.getLogLevel());
        ImageResource imageTreeNodeState = stlRenderHtmlBuilderNodeRefStyle
                .getImageTreeNodeState(this);

        // Fills the template in the order of its render signature: index as text, escaped node
        // text, level name, three space-separated CSS classes, trusted indent style, image class,
        // then the level and state images; index 4, for example, becomes the escaped string "4".
        renderer.render(sb, SafeHtmlUtils.fromString(Integer.toString(index)),
                SafeHtmlUtils.fromString(parserElement.getText()),
                SafeHtmlUtils.fromString(logLevel.getString()),
                SafeHtmlUtils.fromString(
                        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule()
                                .stlCellTreeElementTextCell() + " "
                                + ResourceCssTransactionlogModule.ACCESS
                                .cssTransactionlogModule().stlRenderCellNodeText() + " "
                                + ResourceCssTransactionlogModule.ACCESS
                                .cssTransactionlogModule()
                                .stlRenderCellNodeTextRefBufferContent()), SafeStylesUtils
                        .fromTrustedString(styleIndent), SafeHtmlUtils
                        .fromString(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule()
                                .stlRenderCellNodeImage()), logLevel.getImageResource(),
                imageTreeNodeState);

        // The index is returned unchanged.
        return index;
    }

    @Override
    public void setOpen(boolean isOpen) {
        // Only opening can trigger a load; closing goes straight to the inherited setOpen.
        if(isOpen) {
            SpiritGwtApplicationAccess.get().log()
                    .debug("RenderNode children: " + getRenderChildren().size());
            SpiritGwtApplicationAccess.get().log()
                    .debug("RenderNode loading state: " + isLoading());

            // The referenced content is requested on the first open; the node opens once it has arrived
            if (!hasRenderChildren() && !isLoading()) {
                SpiritGwtApplicationAccess.get().log().debug(
                        "Informing Parser for Content with Id: " + ((STLParserNodeRef) getParserElement()).getReferenceId());

                SpiritGwtApplicationAccess.get().log().debug("RenderNode goes into loading state");
                // Set before the request so that an open during the wait sees isLoading and skips
                // a second request; the change also swaps in the loading image.
                setLoading(true);
                SpiritGwtApplicationAccess.get().log().debug("RenderNode updateTreeNodeStateImage");
                updateTreeNodeStateImage();

                SpiritGwtApplicationAccess.get().log().debug(
                        "ParserNode has children: " + ((STLParserNodeRef) getParserElement()).getChildren().size());
                SpiritGwtApplicationAccess.get().log().debug(
                        "Requesting update of PaserNode for Content with Id: " + ((STLParserNodeRef) getParserElement()).getReferenceId());

                // The node is not opened here; opening is left to the callback once the update
                // succeeds.
                stlLogRenderer.requestReferenceUpdate(((STLParserNodeRef)getParserElement()), new STLLogRenderer.ReferenceUpdateFinishedCallback() {
                    @Override
                    public void onUpdateFinished() {
                        SpiritGwtApplicationAccess.get().log().debug("requestReferenceUpdate-onUpdateSuccess");
                        SpiritGwtApplicationAccess.get().log().debug("RenderNode leaves the loading state");
                        SpiritGwtApplicationAccess.get().log().debug(
                                "ParserNode has children: " + ((STLParserNodeRef) getParserElement()).getChildren().size());
                        // Cleared before opening so that the loading image is gone when the open
                        // state is applied.
                        STLRenderHtmlBuilderNodeRef.this.setLoading(false);
                        // If the update produced no parser children, the node stays closed and
                        // only its loading flag and image change.
                        if (((STLParserNodeRef) getParserElement()).hasChildren()) {
                            // The qualified super call reaches the inherited setOpen; calling
                            // setOpen here would rerun this override's load check. isOpen is true
                            // on this path.
                            STLRenderHtmlBuilderNodeRef.super.setOpen(isOpen);
                        }
                    }

                    @Override
                    public void onUpdateFailed(Throwable throwable) {
                        SpiritGwtApplicationAccess.get().log().error("requestReferenceUpdate-onUpdateFailed", throwable);
                        SpiritGwtApplicationAccess.get().log().debug("RenderNode leaves the loading state");
                        // Loading is cleared without opening, so a later open with still no render
                        // children sends a new request.
                        STLRenderHtmlBuilderNodeRef.this.setLoading(false);
                    }
                });

            } else {
                // Reached when children already exist or a load is still pending; in the pending
                // case the inherited open runs without waiting for the content.
                SpiritGwtApplicationAccess.get().log()
                        .debug("RenderNode has already children or is still in a loading state");

                super.setOpen(isOpen);
            }
        } else {
            super.setOpen(isOpen);
        }
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The guard avoids touching the DOM image when the value does not change.
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            updateTreeNodeStateImage();
        }
    }

    /**
     * Overrides the base lookup so that updateTreeNodeStateImage in the base class picks the
     * loading and not-loaded images of the reference style.
     */
    @Override
    protected ImageResource getImageTreeNodeState() {
        return stlRenderHtmlBuilderNodeRefStyle.getImageTreeNodeState(this);
    }

    /**
     * UiRenderer binds these render parameters to the template by name, so renaming one requires
     * the same change in the template.
     */
    interface STLRenderHtmlBuilderNodeRefBufferImplUiRenderer extends UiRenderer {

        void render(SafeHtmlBuilder sb, SafeHtml index, SafeHtml text, SafeHtml logLevelText,
                    SafeHtml cssClasses, SafeStyles indent, SafeHtml imageClass, ImageResource logLevelImage, ImageResource treeNodeImage);
    }

}
