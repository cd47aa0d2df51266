package com.lanbelor.gwt.material.fileuploader;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base.FileSelectorBase;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;

import gwt.material.design.client.constants.IconType;

/**
 * File selector that shows a name and a description label above a picker button. The drop zone
 * widget is handed to FileSelectorBase.
 */
public class SpiritMaterialFileSelector
    extends FileSelectorBase
{
    /**
     * Variable that contains the panel of the labels.
     */
    protected FlowPanel panelLabel;

    /**
     * Variable that contains the label name.
     */
    protected Label labelName;

    /**
     * Variable that contains the label description.
     */
    protected Label labelDescription;

    /**
     * Variable that contains the panel of the buttons.
     */
    protected FlowPanel panelButtons;

    /**
     * Variable that contains a file picker button.
     */
    protected SpiritMaterialIconButton buttonFilePicker;

    /**
     * Constructor.
     *
     * @param asDropZone to set.
     */
    public SpiritMaterialFileSelector(Widget asDropZone) {
        // The base constructor must run first. The labels and buttons are then added into the base
        // widget.
        super(asDropZone);
        addStyleName("s-file-selector");

        panelLabel = new FlowPanel();
        panelLabel.addStyleName("panel-labels");
        add(panelLabel);

        labelName = new Label();
        panelLabel.add(labelName);

        labelDescription = new Label();
        panelLabel.add(labelDescription);

        panelButtons = new FlowPanel();
        panelButtons.addStyleName("panel-action");
        add(panelButtons);

        buttonFilePicker = new SpiritMaterialIconButton(IconType.CLOUD_UPLOAD, SpiritMaterialIconButton.IconButtonType.TRANSPARENT);
        // This text is fixed and is not affected by setName or setDescription. Use
        // getButtonFilePicker to change it.
        buttonFilePicker.setText("Upload Files");
        panelButtons.add(buttonFilePicker);

        buttonFilePicker.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                showFilePicker();
            }
        });
    }

    /**
     * Method to get the label name.
     *
     * @return to return.
     */
    public String getName() {
        return labelName.getText();
    }

    /**
     * Method to set the label name.
     *
     * @param text to set.
     */
    public void setName(String text) {
        labelName.setText(text);
    }

    /**
     * Method to get the description
     *
     * @return to return.
     */
    public String getDescription() {
        return labelDescription.getText();
    }

    /**
     * Method to set the description.
     *
     * @param text to set.
     */
    public void setDescription(String text) {
        labelDescription.setText(text);
    }

    /**
     * Method to get the button file picker.
     *
     * @return to return.
     */
    public SpiritMaterialIconButton getButtonFilePicker() {
        return buttonFilePicker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the picker button in step with the selector, so it cannot be clicked while the
        // selector is disabled.
        buttonFilePicker.setEnabled(enabled);
    }

    /**
     * Method to know if the selector is enabled.
     *
     * @return to return.
     */
    public boolean isEnabled() {
        // Returns the inherited enabled field, not the button's own state.
        return enabled;
    }
}
