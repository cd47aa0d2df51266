package com.lanbelor.gwt.material.filepreview;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.util.UtilLanguage;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Window with a description, a gallery and a confirm button. Confirming passes the selected files
 * to the handler and closes the window.
 */
public class SpiritMaterialFilePreview extends MaterialWidget {

    /** MaterialWindow to hold the filePreview **/
    protected SpiritMaterialFilePreviewWindow window;

    /** The gallery to preview the selected files **/
    protected SpiritMaterialFileGallery fileGallery;

    /** Button to confirm the selection of the files to be uploaded **/
    protected MaterialButton buttonConfirm;

    /** Label that holds the description for the component **/
    protected Label labelDescription;

    /** Handler called with the selected files on confirm **/
    ActionHandler<List<File>> actionHandlerOnConfirm;

    public SpiritMaterialFilePreview() {
        FilePreviewClientBundle.INSTANCE.filePreviewGss().ensureInjected();

        // Window
        window = new SpiritMaterialFilePreviewWindow();
        window.addStyleName("file-preview");
        // Closing the window, including after confirm, empties the gallery, so the next setFiles
        // starts from no items.
        window.addCloseHandler(new CloseHandler<Boolean>() {
            @Override
            public void onClose(CloseEvent<Boolean> event) {
                fileGallery.clearFileGalleryItems();
            }
        });

        // Footer
        buttonConfirm = new MaterialButton("Confirm");
        window.getFooter().add(buttonConfirm);
        buttonConfirm.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                List<File> slectedFiles;
                List<SpiritMaterialFileGalleryItem> selectedFilePreviews = fileGallery.getSelectedItems();
                // An empty selection is passed to the handler as null, not as an empty list.
                if (selectedFilePreviews.isEmpty()) {
                    slectedFiles = null;
                } else {
                    slectedFiles = new ArrayList<>(selectedFilePreviews.size());
                    for (SpiritMaterialFileGalleryItem currentPreview : selectedFilePreviews) {
                        slectedFiles.add(currentPreview.getFile());
                    }
                }
                // The handler runs before the window closes, while the gallery still holds the
                // items.
                if (actionHandlerOnConfirm != null) {
                    actionHandlerOnConfirm.onAction(slectedFiles);
                }
                window.close();
            }
        });

        // Body
        labelDescription = new Label();
        labelDescription.addStyleName("description");
        window.getBody().add(labelDescription);

        // Gallery
        fileGallery = new SpiritMaterialFileGallery();
        window.getBody().add(fileGallery);

        // Updates language
        updateLabels(null);
    }

    /**
     * Adds gallery items including thumbnails for the passed in files.
     * Will also display the preview window
     *
     * @param files
     */
    public void setFiles(List<File> files) {
        // A null or empty list adds nothing and leaves the window closed. Otherwise the files are
        // appended, one deferred command each, so the window opens first and thumbnails appear
        // afterwards in list order.
        if (files != null && !files.isEmpty()) {
            for (File currentFile : files) {
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        fileGallery.addFileGalleryItem(currentFile);
                    }
                });
            }
            window.open();
        }
    }

    /**
     * Clears/removes all previews from the gallery
     */
    public void clearFilePreviews() {
        fileGallery.clearFileGalleryItems();
    }

    /**
     * Sets the handler called on confirm
     * @param actionHandlerOnConfirm the handler to set to confirm button
     */
    public void setActionHandlerOnConfirm(ActionHandler<List<File>> actionHandlerOnConfirm) {
        this.actionHandlerOnConfirm = actionHandlerOnConfirm;
    }

    // <editor-fold defaultstate="collapsed" desc="GETTER">
    /**
     * @return the window
     */
    public SpiritMaterialFilePreviewWindow getWindow() {
        return window;
    }

    /**
     * @return the fileGallery
     */
    public SpiritMaterialFileGallery getFileGallery() {
        return fileGallery;
    }

    /**
     * @return the buttonConfirm
     */
    public MaterialButton getButtonConfirm() {
        return buttonConfirm;
    }

    /**
     * @return the labelDescription
     */
    public Label getLabelDescription() {
        return labelDescription;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LANGUAGE">
    public void updateLabels(LanguageProperties languageProperties) {
        // Also passes the language to the gallery, so its buttons and items match the window
        // texts.
        window.setTitle(UtilLanguage.getTextViaLanguage(languageProperties, "file.preview.title", "File Preview"));
        buttonConfirm.setText(UtilLanguage.getTextViaLanguage(languageProperties, "file.preview.confirm", "Confirm"));
        labelDescription.setText(UtilLanguage.getTextViaLanguage(languageProperties, "file.preview.description", "Select the files you want to upload"));

        fileGallery.updateLabels(languageProperties);
    }
    // </editor-fold>
}
