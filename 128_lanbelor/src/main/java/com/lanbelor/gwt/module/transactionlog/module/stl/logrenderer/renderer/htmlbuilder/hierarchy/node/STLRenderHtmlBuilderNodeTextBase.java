/*
 * Holds the shared behaviour of HTML-built text tree nodes: keeping the already rendered DOM in
 * step with the open state, and handling browser events on a node's row. A click toggles the open
 * state through setOpen, which subclasses may override. Each change of open state shows or hides
 * the child panel next to the node's element and refreshes the state image in its first child.
 * Both DOM updates do nothing until the node has an element, and subclasses decide the image
 * through getImageTreeNodeState.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeTextBase;

public abstract class STLRenderHtmlBuilderNodeTextBase<T extends STLParserElementText> extends STLRenderNodeTextBase<T>
                                                                                       implements STLRenderNodeText,
                                                                                                  STLRenderHtmlBuilderNodeRenderable {

    /**
     * Shared by all subclasses; rendering code uses it for the depth indent and, except in
     * reference nodes, the state image.
     */
    protected static STLRenderHtmlBuilderNodeStyle stlRenderHtmlBuilderNodeStyle =
            new STLRenderHtmlBuilderNodeStyle();

    public STLRenderHtmlBuilderNodeTextBase(long renderElementId,
                                            STLLogRenderer stlLogRenderer, T parserElement) {
        super(renderElementId, stlLogRenderer, parserElement);
        ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    protected void changedVisibleState() {
    }

    @Override
    protected void changedOpenState() {
        updateChildPanelVisibility();
        updateTreeNodeStateImage();
    }

    /**
     * Changes only the src of the existing image, so the row is not rendered again.
     */
    protected void updateTreeNodeStateImage() {
        if (element != null) {
            // The first child of the rendered node is the tree state image
            ImageElement imageElement = ImageElement.as(element.getFirstChildElement());
            imageElement.setSrc(getImageTreeNodeState().getSafeUri().asString());
        }
    }

    /**
     * Extension point: a subclass that overrides this returns a different image, and
     * updateTreeNodeStateImage picks it up.
     */
    protected ImageResource getImageTreeNodeState() {
        return stlRenderHtmlBuilderNodeStyle.getImageTreeNodeState(this);
    }

    protected void updateChildPanelVisibility() {
        if (element != null) {
            // A node's children are expected in the element that directly follows the node's own
            // element.
            Element childPanel = element.getNextSiblingElement();
            if (childPanel != null) {

                SpiritGwtApplicationAccess.get().log().debug(
                        this.getClass().getSimpleName() + "-updateChildPanelVisibility-childPanel: " + childPanel.getNodeName());

                // Only a sibling marked with the "nodeChildren" attribute is treated as the child panel
                if (!childPanel.getAttribute("nodeChildren").isEmpty()) {
                    if (isOpen) {
                        // Clearing the inline display value lets the stylesheet decide again how
                        // the panel is shown.
                        childPanel.getStyle().clearDisplay();
                    } else {
                        childPanel.getStyle().setDisplay(Style.Display.NONE);
                    }
                }

            } else {
                SpiritGwtApplicationAccess.get().log().debug(
                        this.getClass().getSimpleName() + "-updateChildPanelVisibility-childPanel: " + "Has no child");

            }
        }

    }

    @Override
    public void onBrowserEvent(int index, Element parent, NativeEvent event,
                               STLLogRenderer stlLogRenderer) {
        EventTarget eventTarget = event.getEventTarget();
        Element elementTarget = Element.as(eventTarget);

        // Events whose target lies outside the given parent are ignored, as is any event type
        // other than the three below.
        if (parent.isOrHasChild(elementTarget)) {
            String eventType = event.getType();

            if ("click".equals(eventType)) {
                SpiritGwtApplicationAccess.get().log().debug(
                        this.getClass().getSimpleName() + "-onBrowserEvent-Click");

                // Goes through the overridable setOpen, so a reference node can start loading on
                // this click.
                setOpen(!isOpen);
            } else if ("mouseover".equals(eventType)) {
                // The highlight is added to and removed from the parent element, not the event
                // target.
                parent.addClassName(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().stlRenderCellNodeHighlighted());
            } else if ("mouseout".equals(eventType)) {
                parent.removeClassName(ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().stlRenderCellNodeHighlighted());
            }
        }
    }
}
