package com.lanbelor.gwt.material.fileuploader;

import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResult;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.client.constants.IconType;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploader for plain File objects from a file input. Each File is both the upload item and the
 * file sent.
 */
public class SpiritMaterialSimpleFileUploader extends SpiritMaterialFileUploaderBase<File> {
    protected SpiritMaterialFileSelector fileSelector;

    /**
     * Constructor with url.
     *
     * @param url
     */
    public SpiritMaterialSimpleFileUploader(String url) {
        this();
        setUrl(url);
    }

    /**
     * Constructor with url and choice of method.
     *
     * @param url
     * @param method
     */
    public SpiritMaterialSimpleFileUploader(String url, FileMethod method) {
        this();
        setUrl(url);
        setMethod(method);
    }

    /**
     * Constructor with url, choice of method,
     * and a limit on max allowed file size.
     *
     * @param url
     * @param method
     * @param maxFileSize
     */
    public SpiritMaterialSimpleFileUploader(String url, FileMethod method, int maxFileSize) {
        this(url, method);
        setMaxFileSize(maxFileSize);
    }

    /**
     * The selector is assigned before setMaxFiles because the override below reads it. The default
     * of 100 files enables multiple selection.
     */
    public SpiritMaterialSimpleFileUploader() {
        // Create file selector
        fileSelector = new SpiritMaterialFileSelector(this);

        // Add file selector
        this.add(fileSelector);

        // Change file selector icon to cloud upload icon
        fileSelector.getButtonFilePicker().setIconType(IconType.CLOUD_UPLOAD);

        // Init file selector handlers
        initFileSelectorHandlers();

        // Setup max files
        setMaxFiles(100);
    }

    protected void initFileSelectorHandlers() {
        // Fired when files are chosen
        fileSelector.addFilesSelectedHandler(new FilesSelectedEvent.FilesSelectedHandler<File>() {
            @Override
            public void onFilesSelected(FilesSelectedEvent<File> event) {
                List<File> files = event.getTarget();

                // If files is not null or empty
                if (files != null && !files.isEmpty()) {

                    // Create new promises array
                    final List<Promise<UploadResult<File>>> promises = new ArrayList<>(files.size());

                    // Loop through each file
                    for (File currentFile : files) {
                        // Handle upload promises
                        handleUploadPromises(promises, currentFile, currentFile);
                    }

                    // Process upload promises
                    processUploadPromises(promises);
                }
            }
        });
    }

    public SpiritMaterialFileSelector getFileSelector() {
        return fileSelector;
    }

    @Override
    protected boolean isAcceptedFileType(File file) {
        return fileSelector.isAcceptedFileType(file);
    }

    public String getName() {
        return fileSelector.getName();
    }

    public void setName(String text) {
        fileSelector.setName(text);
    }

    public String getDescription() {
        return fileSelector.getDescription();
    }

    public void setDescription(String text) {
        fileSelector.setDescription(text);
    }

    public String getAcceptedFileTypes() {
        return fileSelector.getAcceptedFileTypes();
    }

    public void setAcceptedFileTypes(String acceptedFileTypes) {
        fileSelector.setAcceptedFileTypes(acceptedFileTypes);
    }

    @Override
    public void setMaxFiles(int maxFiles) {
        super.setMaxFiles(maxFiles);

        // Multiple selection is on only for limits above one. For example, 2 allows multiple
        // files, while 1 or 0 gives a single-file input.
        if (maxFiles > 1) {
            // Enable multiple files in file input
            this.fileSelector.setMultiple(true);
        }
        else {
            // Disable multiple files in file input
            this.fileSelector.setMultiple(false);
        }
    }
}
