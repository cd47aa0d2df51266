/*
 * Tree node that shows its text in a bold Label. initAdditional creates the label and
 * populateContentPanelAdditional places it in the content panel. The constructor and setText both
 * reject null text.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeText;

public class STLGuiTreeNodeText extends STLGuiTreeNode implements STLGuiTreeText {
    protected Label labelText;

    public STLGuiTreeNodeText(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Given Text to set for the STLGuiTreeNodeText is NULL!");
        }

        // This needs initAdditional to have already created labelText.
        labelText.setText(text);
    }

    protected void initAdditional() {
        // The placeholder text is replaced with the constructor's text.
        labelText = new Label("NodeHasNoText");

        getLabel().getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
    }

    protected void populateContentPanelAdditional() {
        addToContentPanel(labelText);
    }

    public Label getLabel() {
        return labelText;
    }

    public String getText() {
        return labelText.getText();
    }

    public void setText(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Given Text to set for the STLGuiTreeNodeText is NULL!");
        }

        labelText.setText(text);
    }

    /**
     * An empty hook; STLGuiTreeNodeRefContext overrides it to pick its background color.
     */
    public void added() {
    }
}
