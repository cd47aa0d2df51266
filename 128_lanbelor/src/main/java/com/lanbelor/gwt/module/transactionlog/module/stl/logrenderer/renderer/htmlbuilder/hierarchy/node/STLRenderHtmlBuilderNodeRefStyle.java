/*
 * Adds a loading state to the node style: a node whose isLoading is true gets the loading image
 * first, otherwise the inherited choice applies.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node;

import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.transactionlog.module.resources.images.ResourceImagesTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeRef;

public class STLRenderHtmlBuilderNodeRefStyle extends STLRenderHtmlBuilderNodeStyle {

    protected ImageResource imageResourceTreeLoading = ResourceImagesTransactionlogModule.ACCESS.treeLoading();

    public STLRenderHtmlBuilderNodeRefStyle() {
        // Runs after the superclass field initializers, so it replaces the no-children image for
        // this style only.
        imageResourceTreeNoChildren = ResourceImagesTransactionlogModule.ACCESS.treeNotLoaded();
    }

    public ImageResource getImageTreeNodeState(STLRenderNodeRef renderNode) {
        if (renderNode.isLoading()){
            return imageResourceTreeLoading;
        }

        return super.getImageTreeNodeState(renderNode);
    }
}
