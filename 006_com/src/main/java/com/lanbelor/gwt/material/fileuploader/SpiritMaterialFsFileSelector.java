/*
 * Builds the visible part of a file selector on top of FsFileSelectorBase, which receives the
 * widget to use as drop zone. A label panel shows a name and a description, and an action panel
 * holds a file picker button, an upload icon and a folder picker button. Clicking a button hands
 * over to the base class's file or directory picker handling, and setEnabled passes the state on
 * to both buttons.
 */
package com.lanbelor.gwt.material.fileuploader;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base.FsFileSelectorBase;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;

public class SpiritMaterialFsFileSelector extends FsFileSelectorBase {

    protected FlowPanel panelLabel;
    protected Label labelName;
    protected Label labelDescription;

    protected MaterialIcon iconUpload;

    protected FlowPanel panelButtons;
    protected SpiritMaterialIconButton buttonShowFilePicker;
    protected SpiritMaterialIconButton buttonShowDirectoryPicker;

    public SpiritMaterialFsFileSelector(Widget asDropZone) {
        // The drop zone widget is handed to the base class before any child is created.
        super(asDropZone);
        addStyleName("fs-file-selector");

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

        // The buttons and icon come from protected factory methods, so a subclass can change their
        // look while this constructor keeps their order: file button, icon, folder button.
        buttonShowFilePicker = createButtonFilePicker();
        panelButtons.add(buttonShowFilePicker);

        iconUpload = createIconUpload();
        panelButtons.add(iconUpload);

        buttonShowDirectoryPicker = createButtonFolderPicker();
        panelButtons.add(buttonShowDirectoryPicker);
    }

    protected SpiritMaterialIconButton createButtonFilePicker() {

        SpiritMaterialIconButton button = new SpiritMaterialIconButton(IconType.INSERT_DRIVE_FILE, SpiritMaterialIconButton.IconButtonType.FILLED);
        button.setText("Upload Files");
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Opening the picker and handling the chosen files are left to the base class; the
                // folder button calls the directory variant.
                showAndHandleFilePicker();
            }
        });

        return button;
    }

    protected SpiritMaterialIconButton createButtonFolderPicker() {

        SpiritMaterialIconButton button = new SpiritMaterialIconButton(IconType.FOLDER, SpiritMaterialIconButton.IconButtonType.FILLED);
        button.setText("Upload Files from folder");
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                showAndHandleDirectoryPicker();
            }
        });

        return button;
    }

    protected MaterialIcon createIconUpload() {

        MaterialIcon icon = new MaterialIcon(IconType.CLOUD_UPLOAD);
        // Removes any inline cursor style from the icon element, so its cursor comes from the
        // stylesheets only.
        icon.getElement().getStyle().clearCursor();
        return icon;
    }

    public String getName() {
        // Empty until setName is called, since the label is created without text.
        return labelName.getText();
    }

    public void setName(String text) {
        this.labelName.setText(text);
    }

    public String getDescription() {
        return labelDescription.getText();
    }

    public void setDescription(String text) {
        this.labelDescription.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base class applies the state first, then both picker buttons follow it; the icon and
        // the labels are left unchanged.
        super.setEnabled(enabled);

        buttonShowFilePicker.setEnabled(enabled);
        buttonShowDirectoryPicker.setEnabled(enabled);
    }
}
