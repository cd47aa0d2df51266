package com.lanbelor.gwt.material.filepreview;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.util.UtilLanguage;

import gwt.material.design.client.ui.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel of file items with select-all and deselect-all buttons above them. fileGalleryItems and
 * panelFileGalleryItems hold the same items in the same order.
 */
public class SpiritMaterialFileGallery extends FlowPanel {

    /** LanguageProperties **/
    LanguageProperties languageProperties;

    /** The loaded files with previews **/
    protected List<SpiritMaterialFileGalleryItem> fileGalleryItems = new ArrayList<>(0);

    /** Defines a panel to hold the items **/
    protected FlowPanel panelFileGalleryItems;

    /** Panel to hold functionality like select all for the preview **/
    protected FlowPanel panelAction;

    /** Button to select all the previews **/
    protected MaterialButton buttonSelectAll;

    /** Button to deselect all the previews **/
    protected MaterialButton buttonDeselectAll;

    /**
     * Creates an empty gallery
     */
    public SpiritMaterialFileGallery() {
        // A null list leaves the gallery empty.
        this(null);
    }

    /**
     * Sets the passed in files to the gallery
     * @param files 
     */
    public SpiritMaterialFileGallery(List<File> files) {
        FilePreviewClientBundle.INSTANCE.fileGalleryGss().ensureInjected();

        addStyleName("file-gallery");

        // Panel action
        panelAction = new FlowPanel();
        panelAction.addStyleName("panel-action");
        // Must run before updateLabels, because that method sets the text of the buttons created
        // here.
        initActionPanel();
        add(panelAction);

        // Items
        panelFileGalleryItems = new FlowPanel();
        panelFileGalleryItems.addStyleName("panel-file-gallery-items");
        add(panelFileGalleryItems);

        // Input of files for the gallery
        setFileGalleryItems(files);
        // Sets the button texts with no language properties. Later calls to updateLabels replace
        // them.
        updateLabels(null);
    }

    /**
     * Sets the passed in files as gallery items to the gallery
     * @param files
     */
    public void setFileGalleryItems(List<File> files) {
        // Replaces the items rather than appending to them. A null list leaves the gallery empty.
        clearFileGalleryItems();
        if (files != null) {
            for (File file : files) {
                addFileGalleryItem(file);
            }
        }
    }

    /**
     * Add a single file gallery item
     * @param file 
     */
    public void addFileGalleryItem(File file) {
        SpiritMaterialFileGalleryItem fileGalleryItem = new SpiritMaterialFileGalleryItem(file);
        // New items take the last language set by updateLabels, so items added later match the
        // existing ones.
        fileGalleryItem.updateLabels(languageProperties);
        fileGalleryItems.add(fileGalleryItem);
        panelFileGalleryItems.add(fileGalleryItem);
    }

    /**
     * Clears all the gallery items, resets selection etc. 
     */
    public void clearFileGalleryItems() {
        // The list and the panel are cleared together so they stay in step. Any selection is lost
        // with the items.
        fileGalleryItems.clear();
        panelFileGalleryItems.clear();
    }

    /**
     * Selects all gallery items
     */
    public void selectAll() {
        setSelected(true);
    }

    /**
     * Deselects all gallery items
     */
    public void deselectAll() {
        setSelected(false);
    }

    /**
     * Function for setting the selection for gallery items
     * @param selected 
     */
    protected void setSelected(boolean selected) {
        if (!fileGalleryItems.isEmpty()) {
            for (SpiritMaterialFileGalleryItem currentFileGalleryItem : fileGalleryItems) {
                currentFileGalleryItem.setSelected(selected);
            }
        }
    }


    /**
     * The button texts set here are replaced by updateLabels.
     */
    protected void initActionPanel() {
        // Select all
        buttonSelectAll = new MaterialButton("Select All");
        panelAction.add(buttonSelectAll);
        buttonSelectAll.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                selectAll();
            }
        });

        // Deselect all
        buttonDeselectAll = new MaterialButton("Deselect All");
        panelAction.add(buttonDeselectAll);
        buttonDeselectAll.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                deselectAll();
            }
        });
    }
    
    // <editor-fold defaultstate="collapsed" desc="GETTER">
    /**
     * @return the fileGalleryItems
     */
    public List<SpiritMaterialFileGalleryItem> getFileGalleryItems() {
        // Returns the field itself. Changing this list does not add widgets to the panel or remove
        // them.
        return fileGalleryItems;
    }

    /**
     * @return the selected fileGalleryItems
     */
    public List<SpiritMaterialFileGalleryItem> getSelectedItems() {
        // A new list in display order, empty when nothing is selected.
        List<SpiritMaterialFileGalleryItem> itemsToReturn = new ArrayList<>();
        for (SpiritMaterialFileGalleryItem currentItem : fileGalleryItems) {
            if (currentItem.isSelected()) {
                itemsToReturn.add(currentItem);
            }
        }
        return itemsToReturn;
    }

    public MaterialButton getButtonSelectAll() {
        return buttonSelectAll;
    }

    public MaterialButton getButtonDeselectAll() {
        return buttonDeselectAll;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LANGUAGE">
    public void updateLabels(LanguageProperties languageProperties) {
        // Stored so that items added later get the same language.
        this.languageProperties = languageProperties;

        buttonSelectAll.setText(UtilLanguage.getTextViaLanguage(languageProperties, "file.gallery.select.all", "Select all"));
        buttonDeselectAll.setText(UtilLanguage.getTextViaLanguage(languageProperties, "file.gallery.deselect.all", "Deselect all"));

        updateLablesFileGalleryItems(languageProperties);
    }

    protected void updateLablesFileGalleryItems(LanguageProperties languageProperties) {
        if (getFileGalleryItems() != null && !getFileGalleryItems().isEmpty()) {
            for (SpiritMaterialFileGalleryItem currentItem : getFileGalleryItems()) {
                currentItem.updateLabels(languageProperties);
            }
        }
    }
    // </editor-fold>
}
