package com.lanbelor.gwt.material.fileuploader;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base.FsFileContainer;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResult;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FileSystemDirectoryPickerOptions;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileHandle;
import com.lanbelor.gwt.javascript.client.api.FileSystemOpenFilePickerOptions;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;
import com.lanbelor.gwt.material.filepreview.SpiritMaterialFsFilePreview;

import gwt.material.design.addins.client.fileuploader.constants.FileMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploader that picks files through the file system picker. Each upload item is an FsFileContainer
 * that pairs the picked handle with its resolved File.
 */
public class SpiritMaterialFsFileUploader extends SpiritMaterialFileUploaderBase<FsFileContainer> {
    protected SpiritMaterialFsFileSelector fileSelector;
    protected SpiritMaterialFsFilePreview filePreview;

    /**
     * Constructor with url.
     *
     * @param url
     */
    public SpiritMaterialFsFileUploader(String url) {
        this();
        setUrl(url);
    }

    /**
     * Constructor with url and choice of method.
     *
     * @param url
     * @param method
     */
    public SpiritMaterialFsFileUploader(String url, FileMethod method) {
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
    public SpiritMaterialFsFileUploader(String url, FileMethod method, int maxFileSize) {
        this(url, method);
        setMaxFileSize(maxFileSize);
    }


    /**
     * The other constructors chain here, so the selector exists before setUrl, setMethod or
     * setMaxFileSize run. The upload limit defaults to 100 files.
     */
    public SpiritMaterialFsFileUploader() {
        // Add styles
        this.addStyleName("fs-fileuploader");

        // Create fs file selector
        fileSelector = new SpiritMaterialFsFileSelector(this);

        // Add file selector to fileuploader
        this.add(fileSelector);

        // Init file selector handlers
        initFileSelectorHandlers();

        // Setup max files
        setMaxFiles(100);
    }

    /**
     * Builds the preview only once; later calls keep the existing instance. Its labels are set
     * from the current language so a preview created late still matches it.
     */
    protected void initFilePreview() {
        if (filePreview == null) {
            // Create file preview
            filePreview = new SpiritMaterialFsFilePreview();

            // Set action handler
            filePreview.setActionHandlerOnConfirm(new ActionHandler<List<FileSystemFileHandle>>() {
                @Override
                public void onAction(List<FileSystemFileHandle> fileHandles) {
                    // Confirming in the preview sends the handles down the same upload path as a
                    // direct selection.
                    handleSelectedFiles(fileHandles);
                }
            });

            // Setup the file preview language labels
            languageChangeFilePreview(language);
        }
    }

    protected void initFileSelectorHandlers() {
        // Fired when files are chosen
        fileSelector.addFilesSelectedHandler(new FilesSelectedEvent.FilesSelectedHandler<FileSystemFileHandle>() {
            @Override
            public void onFilesSelected(FilesSelectedEvent<FileSystemFileHandle> event) {
                // The event target is the list of handles the user picked.
                List<FileSystemFileHandle> fileHandles = event.getTarget();

                // Handles wait in the preview only when previews are enabled and one exists;
                // otherwise they upload at once.
                if (isShowFilePreview() && filePreview != null) {
                    filePreview.setFileHandles(fileHandles);
                }
                else {
                    handleSelectedFiles(fileHandles);
                }
            }
        });
    }

    /**
     * Turns each handle into its File, then queues every upload once all of them have resolved. A
     * null or empty list does nothing.
     */
    protected void handleSelectedFiles(List<FileSystemFileHandle> fileHandles) {
        // If files are not null and not empty
        if (fileHandles != null && !fileHandles.isEmpty()) {

            // Create promises array for file containers
            final List<Promise<FsFileContainer>> promisesFileContainers = new ArrayList<Promise<FsFileContainer>>(0);

            for (FileSystemFileHandle fileHandle : fileHandles) {

                // Create new promises file container
                Promise<FsFileContainer> promiseFileContainer = new Promise<FsFileContainer>((resolve, reject) -> {
                    // The container promise resolves only from inside getFile's callbacks, so each
                    // container already holds its File, or none when the handle cannot be read.
                    fileHandle.getFile().then(resolvedFile -> {

                        // Create new fs file container
                        FsFileContainer fileContainer = new FsFileContainer(fileHandle, resolvedFile);

                        // Resolve
                        resolve.resolve(fileContainer);
                        // The then callback must return a value; null means nothing is chained.
                        return null;
                    }, error -> {
                        // A handle that cannot be read is reported as an upload error; its container
                        // holds no File, so the rest of the batch still uploads.
                        FsFileContainer fileContainer = new FsFileContainer(fileHandle, null);
                        handleUploadError(fileContainer, createErrorUploadResponse(String.valueOf(error)));
                        resolve.resolve(fileContainer);
                        return null;
                    });
                });

                // Add promises file container to array
                promisesFileContainers.add(promiseFileContainer);
            }

            // Process file containers
            if (promisesFileContainers != null && !promisesFileContainers.isEmpty()) {

                // Resolve file containers as a javascript array of objects
                Promise.all((Promise[]) promisesFileContainers.toArray()).then(result -> {

                    // Convert the object to fs file containers
                    FsFileContainer[] fileContainers  = (FsFileContainer[]) result;

                    // If array is not null and has elements
                    if (fileContainers != null && fileContainers.length > 0) {

                        // Create upload promises array
                        final List<Promise<UploadResult<FsFileContainer>>> promises = new ArrayList<>(0);

                        // Loop through each file container
                        for (FsFileContainer currentFileContainer : fileContainers) {

                            // Get current file
                            File currentFile = currentFileContainer.getFile();

                            // Handle upload promises
                            if (currentFile != null) {
                                handleUploadPromises(promises, currentFileContainer, currentFile);
                            }
                        }

                        // Process upload promises
                        processUploadPromises(promises);
                    }

                    return null;
                });
            }
        }
    }

    public SpiritMaterialFsFilePreview getFilePreview() {
        return filePreview;
    }

    public SpiritMaterialFsFileSelector getFileSelector() {
        return fileSelector;
    }

    public FileSystemOpenFilePickerOptions getFilePickerOptions() {
        return fileSelector.getFilePickerOptions();
    }

    public void setFilePickerOptions(FileSystemOpenFilePickerOptions filePickerOptions) {
        fileSelector.setFilePickerOptions(filePickerOptions);
    }

    public FileSystemDirectoryPickerOptions getDirectoryPickerOptions() {
        return fileSelector.getDirectoryPickerOptions();
    }

    public void setDirectoryPickerOptions(FileSystemDirectoryPickerOptions directoryPickerOptions) {
        fileSelector.setDirectoryPickerOptions(directoryPickerOptions);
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

    protected void languageChangeFilePreview(LanguageEvent languageEvent) {
        if (languageEvent != null && filePreview != null) {
            filePreview.updateLabels(languageEvent.getLanguageProperties());
        }
    }

    /**
     * Whether the fs file selector is supported.
     */
    public static boolean isSupported() {
        return SpiritMaterialFsFileSelector.isSupported();
    }

    /**
     * Which types are accepted is decided by the selector.
     */
    @Override
    protected boolean isAcceptedFileType(File file) {
        return fileSelector.isAcceptedFileType(file);
    }

    @Override
    public void setShowFilePreview(boolean showFilePreview) {
        // Calls super first so isShowFilePreview already reports the new value.
        super.setShowFilePreview(showFilePreview);

        if (showFilePreview) {
            initFilePreview();
        }
        else {
            // Turning previews off drops the instance. Turning them on again builds a new one with
            // fresh labels.
            this.filePreview = null;
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // Base labels change first. Preview labels change only when a preview exists.
        super.onLanguageChange(languageEvent);

        languageChangeFilePreview(languageEvent);
    }
}
