/*
 * Chooses the tree state image of a text render node from its render children and open state: the
 * open or closed image when it has render children, the no-children image otherwise. The image
 * fields are protected instance fields, so subclasses such as the reference style can replace
 * them.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node;

import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.transactionlog.module.resources.images.ResourceImagesTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementStyle;

public class STLRenderHtmlBuilderNodeStyle extends STLRenderHtmlBuilderElementStyle {

    protected ImageResource imageResourceTreeOpen = ResourceImagesTransactionlogModule.ACCESS.treeOpen();
    protected ImageResource imageResourceTreeClosed = ResourceImagesTransactionlogModule.ACCESS.treeClosed();
    protected ImageResource imageResourceTreeNoChildren = ResourceImagesTransactionlogModule.ACCESS.treeNoChildren();

    public ImageResource getImageTreeNodeState(STLRenderNodeText renderNode) {
        ImageResource imageTreeNodeState;

        // The open state is consulted only when render children exist; an open node without them
        // still gets the no-children image.
        if (renderNode.hasRenderChildren()) {
            if (renderNode.isOpen()) {
                imageTreeNodeState = imageResourceTreeOpen;
            } else {
                imageTreeNodeState = imageResourceTreeClosed;
            }
        } else {
            imageTreeNodeState = imageResourceTreeNoChildren;
        }

        return imageTreeNodeState;
    }
}
