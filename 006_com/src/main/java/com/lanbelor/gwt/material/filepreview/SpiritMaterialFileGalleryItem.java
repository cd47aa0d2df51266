package com.lanbelor.gwt.material.filepreview;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.URL;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.util.UtilLanguage;
import com.lanbelor.gwt.material.filepreview.base.Loaded;

/**
 * One tile: a 300x300 container holding a scaled preview or a "no preview" label, then the file
 * name and a selection indicator. A click anywhere on the tile toggles selection.
 */
public class SpiritMaterialFileGalleryItem extends FlowPanel {

    //<editor-fold defaultstate="collapsed" desc="STYLE CONSTANTS">
    protected static final int MAX_HEIGHT = 300;
    protected static final int MAX_WIDTH = 300;
    //</editor-fold>

    /**
     * Image to be previewed
     */
    protected Image image;

    /**
     * Container to hold a single image itself
     */
    protected FlowPanel imageContainer;

    /**
     * Label to render the filename
     */
    protected Label labelFileName;

    /**
     * Indicator to display if the gallery item is selected or not
     */
    protected FlowPanel selectionIndicator;

    /**
     * Flag if the gallery item is selected
     */
    protected boolean selected;

    /**
     * The file itself
     */
    protected File file;

    /**
     * Render label if no preview is available, usually happens for non image files
     */
    protected Label labelNoPreviewAvailable;

    /**
     * file must not be null, because its name is read here before setPreview checks for null.
     */
    public SpiritMaterialFileGalleryItem(File file) {
        addStyleName("file-gallery-item");

        // Image container handling
        this.file = file;
        imageContainer = new FlowPanel();
        imageContainer.getElement().getStyle().setWidth(300, Style.Unit.PX);
        imageContainer.getElement().getStyle().setHeight(300, Style.Unit.PX);
        imageContainer.addStyleName("file-gallery-item-container");
        add(imageContainer);

        // File name handling
        labelFileName = new Label();
        labelFileName.setText(file.getName());
        add(labelFileName);

        // No file preview available handling
        labelNoPreviewAvailable = new Label("No preview available");

        // Selection indicator
        selectionIndicator = new FlowPanel();
        selectionIndicator.addStyleName("selection-indicator");
        add(selectionIndicator);

        // Event handling
        addDomHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                setSelected(!isSelected());
            }
        }, ClickEvent.getType());

        // Set the preview
        setPreview(file);
        updateLabels(null);
    }

    /**
     * Sets the preview of the passed in file, writes into the image container if
     * possible
     * @param file 
     */
    protected void setPreview(File file) {
        // Non-image files get the "no preview" label. A null file gets neither a preview nor the
        // label.
        if (file != null) {
            // Is the file an image?
            if (file.getType().startsWith("image/")) {
                // The object URL is revoked in loadImage once loading has finished.
                String objectUrl = URL.createObjectURL(file);
                loadImage(objectUrl);

            } else {
                addLabelNotAvailable();
            }
        }
    }

    /**
     * Loads the image via native javascript 
     * Reapplies callback to resizeImage
     * 
     * @param imageSrc 
     */
    protected void loadImage(String imageSrc) {
        // The callback runs after loading finishes, so the preview or the label appears after the
        // constructor returns.
        loadImageNative(imageSrc, imageElement -> {
            if (imageElement != null) {

                // The object URL is no longer needed, because the preview shows the data URL made
                // below.
                URL.revokeObjectURL(imageSrc);
                String dataUrl = resizeImage(imageElement, MAX_HEIGHT, MAX_WIDTH);

                // Create Image and add to container
                image = new Image();
                image.setUrl(dataUrl);
                imageContainer.add(image);
            } else {
                URL.revokeObjectURL(imageSrc);
                addLabelNotAvailable();
            }
        });
    }

    /**
     * Resizes the image via canvas api and outputs a base64 string that holds the
     * data url, e.g. "data:image/png..."
     * 
     * @param imageElement
     * @param maxHeight
     * @param maxWidth
     * @return 
     */
    protected String resizeImage(ImageElement imageElement, double maxHeight, double maxWidth) {

        // Target canvas size
        double imageWidth = Double.valueOf(imageElement.getWidth());
        double imageHeight = Double.valueOf(imageElement.getHeight());

        // Scale for width and height
        double scale = Math.min(maxWidth / imageWidth, maxHeight / imageHeight);

        Canvas canvas = Canvas.createIfSupported();

        double scaledImageWidth = Math.round(imageWidth * scale);
        double scaledImageHeight = Math.round(imageHeight * scale);

        canvas.getCanvasElement().setWidth((int)scaledImageWidth);
        canvas.getCanvasElement().setHeight((int)scaledImageHeight);

        // Draw the scaled image
        Context2d context = canvas.getContext2d();
        context.drawImage(imageElement, 0, 0, scaledImageWidth, scaledImageHeight);
        
        // The canvas default gives a PNG data URL.
        return canvas.toDataUrl();
    }

    /**
     * Calls back with the loaded element on success, or with null if loading fails.
     */
    public native static void loadImageNative(String imageSrc, Loaded<ImageElement> callback) /*-{
        var imageElement = new $wnd.Image;
        imageElement.onload = function () {
            callback.@com.lanbelor.gwt.material.filepreview.base.Loaded::data(*)(imageElement);
        };
        imageElement.onerror = function () {
            callback.@com.lanbelor.gwt.material.filepreview.base.Loaded::data(*)(null);
        };
        imageElement.src = imageSrc;
    }-*/;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The "selected" style class always follows the flag.
        this.selected = selected;
        if (selected) {
            addStyleName("selected");
        } else {
            removeStyleName("selected");
        }
    }

    public File getFile() {
        return file;
    }

    // <editor-fold defaultstate="collapsed" desc="HELPER UI">

    protected void addLabelNotAvailable() {
        imageContainer.add(labelNoPreviewAvailable);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LANGUAGE">
    public void updateLabels(LanguageProperties languageProperties) {
        labelNoPreviewAvailable.setText(UtilLanguage.getTextViaLanguage(languageProperties, "file.gallery.no.preview.available", "No preview available"));
    }
    // </editor-fold>
}
