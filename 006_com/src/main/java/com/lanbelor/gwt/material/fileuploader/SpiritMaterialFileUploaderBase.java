/*
 * Provides the shared client-side logic of a file upload widget. It shows an upload preview list,
 * checks each chosen file against type, count and size limits, uploads it through the FileUpload
 * helper, and reports outcomes as GWT events that carry the caller's T object. A subclass calls
 * handleUploadPromises once per file, which shows an item, records the file in uploadFiles and
 * appends a promise from createUploadPromise. It then passes that list to processUploadPromises,
 * which fires one completion event once every promise settles. uploadFiles is the shared count
 * behind the limit checks and the header text, and the item remove and preview clear handlers keep
 * it in step.
 */
package com.lanbelor.gwt.material.fileuploader;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.FileMethod;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.FileUpload;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.HasFileUploadHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadComplete;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResponse;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResult;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadCompleteEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadErrorEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadMaxFilesExceededEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadMaxFilesReachedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadSuccessEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.MaterialDesignBase;
import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.Display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This widget is used to upload files.
 *
 * There is a default progress bar, which will be displayed while uploading.
 *
 * @param <T> the user object that contains all necessary information to process the upload, besides
 *            the file itself. This will be returned with every response.
 */
public abstract class SpiritMaterialFileUploaderBase<T> extends MaterialWidget implements LanguageListener, HasFileUploadHandlers<T> {

    /**
     * Holds the URL, HTTP method and maximum size in MB, to which the getters and setters below
     * delegate; it also performs the size check, the readable size formatting and the upload
     * request itself.
     */
    protected FileUpload fileUpload = new FileUpload();

    /**
     * Last language received through onLanguageChange; it stays null until then, so every lookup
     * returns its default text.
     */
    protected LanguageEvent language;

    protected SpiritMaterialUploadPreview uploadPreview = new SpiritMaterialUploadPreview();

    /**
     * When false, onLoad hides the preview list and createAndShowUploadItem does not show it.
     */
    protected boolean preview = true;
    /**
     * Upper bound on tracked files; with the default of 1, a second file is rejected until the
     * first is removed or the preview is cleared.
     */
    protected int maxFiles = 1;
    /**
     * Files accepted so far, whose size drives the limit checks and the header count; entries are
     * added in prepareItemHandling and removed only by item removal or preview clear, not when an
     * upload finishes.
     */
    protected List<File> uploadFiles = new ArrayList<>(0);

    protected boolean showFilePreview = false;

    static {
        // Runs once when the class is loaded, so the minified stylesheet is injected a single time
        // for all instances.
        MaterialDesignBase.injectCss(SpiritMaterialFileUploaderClientBundle.INSTANCE.fileUploaderCss());
    }

    /**
     * Default constructor of the {@link SpiritMaterialFileUploaderBase}.
     */
    public SpiritMaterialFileUploaderBase() {
        // Roots the widget in a new div element carrying the s-fileuploader style class.
        super(Document.get().createDivElement(), "s-fileuploader");

        add(uploadPreview);
        // Clearing the preview empties the tracked files so the limit checks accept new files
        // again, then refreshes the header count.
        uploadPreview.setHandlerOnClear(new ActionHandlerSimple() {
            @Override
            public void onAction() {
                uploadFiles.clear();
                updateUploadPreviewHeader();
            }
        });
    }

    protected String getTextViaLanguage(String key, String defaultText) {
        return getTextViaLanguage(language, key, defaultText);
    }

    protected String getTextViaLanguage(String key, String defaultText, String[] args) {
        return getTextViaLanguage(language, key, defaultText, args);
    }

    /**
     * Returns defaultText when no language is set, the key is null or empty, or the language has
     * no properties; otherwise the properties decide, falling back to defaultText for a missing
     * key.
     */
    protected String getTextViaLanguage(LanguageEvent language, String key, String defaultText) {
        if (language != null && key != null && !key.isEmpty()) {
            LanguageProperties languageProperties = language.getLanguageProperties();
            if (languageProperties != null) {
                return languageProperties.getStringOrDefault(key, defaultText);
            }
        }

        return defaultText;
    }

    /**
     * getString hands back the key itself when it has no entry, so that result is treated as
     * missing. For example, with no entry for file.upload.total, a non-blank default such as
     * "Uploaded files 2" is returned, but with a blank or null default the key text is returned.
     * Without arguments this behaves like the three-argument form.
     */
    protected String getTextViaLanguage(LanguageEvent language, String key, String defaultText, String[] args) {

        if (language != null && key != null && !key.isEmpty()) {

            LanguageProperties languageProperties = language.getLanguageProperties();
            if (languageProperties != null) {

                if (args != null && args.length > 0) {
                    
                    String text = languageProperties.getString(key, args);
                    if (key.equals(text) && defaultText != null && !defaultText.trim().isEmpty()) {
                        return defaultText;
                    } else {
                        return text;
                    }
                } else {
                    return languageProperties.getStringOrDefault(key, defaultText);
                }
            }
        }

        return defaultText;
    }

    /**
     * The readable size in parentheses and the limit with an MB suffix, for example a limit of 5
     * giving "5MB", are passed as the two format arguments; a null file yields "0MB" without
     * parentheses.
     */
    protected String getErrorTextFileTooBig(File file) {

        String fileSize;
        if (file != null) {
            fileSize = "(" + fileUpload.convertToReadableSize(file.size) + ")";
        } else {
            fileSize = "0MB";
        }

        String maxFileSize = fileUpload.getMaxFileSize()+ "MB";
        String defaultText = "File is too big. File size: " + fileSize + ". Max file size: " + maxFileSize;
        return getTextViaLanguage("file.upload.to.big", defaultText, new String[] {fileSize, maxFileSize});
    }

    /**
     * Sets the {@link SpiritMaterialUploadCollectionItem} to finished, fires the
     * {@link UploadSuccessEvent} event.
     *
     * @param item the item which was uploading successfully
     * @param fileOrFileHandle file object itself
     * @param response server response
     */
    protected void handleUploadSuccess(SpiritMaterialUploadCollectionItem item, T fileOrFileHandle,
                                       UploadResponse response) {
        // Progress is set to complete before listeners run, so handlers already see the finished
        // item.
        item.getProgress().setPercent(100);
        UploadSuccessEvent.fire(this, fileOrFileHandle, response);
    }

    /**
     * Fires the {@link UploadErrorEvent} event without updating any upload item.
     *
     * @param fileOrFileHandle file object itself
     * @param response server response
     */
    protected void handleUploadError(T fileOrFileHandle, UploadResponse response) {
        // No item is passed, so any item message is left to the caller, as in the failure path of
        // createUploadPromise.
        handleUploadError(null, fileOrFileHandle, response);
    }

    /**
     * Sets the {@link SpiritMaterialUploadCollectionItem} to error, fires the
     * {@link UploadErrorEvent} event.
     *
     * @param item the item for which an error occurred
     * @param fileOrFileHandle file object itself
     * @param response server response
     */
    protected void handleUploadError(SpiritMaterialUploadCollectionItem item, T fileOrFileHandle,
                                     UploadResponse response) {

        if (item != null) {
            // The response body becomes the item's message, which is why the error responses built
            // in this class put the display text in the body.
            item.getErrorMessage().setText(response.getBody());
        }
        UploadErrorEvent.fire(this, fileOrFileHandle, response);
    }

    /**
     * Keeps the server's status code and message but replaces the body with a localized text for
     * that code, which handleUploadError then shows on the item.
     */
    protected UploadResponse createErrorUploadResponse(UploadResponse uploadResponse) {
        return new UploadResponse(uploadResponse.getCode(), uploadResponse.getMessage(),
                getErrorTextForStatusCode(uploadResponse.getCode()));
    }

    protected UploadResponse createErrorUploadResponse(String errorText) {
        // Used for errors found on the client and for transport failures; code 0 falls into the
        // generic branch of getErrorTextForStatusCode.
        return new UploadResponse(0, "error", errorText);
    }

    /**
     * Returns the default error text for the passed status code. This can be used to display
     * default error messages.
     *
     * @param statusCode used to specify the error text
     */
    protected String getErrorTextForStatusCode(int statusCode) {

        // 401, 404 and 500 get specific default texts, and any other code, including 0, gets the
        // generic one. The 404, 500 and generic texts share the key file.upload.problem, so once
        // it is translated they all show the same message.
        String errorText;
        if (statusCode == 401) {
            errorText = getTextViaLanguage(null,"Unauthorized. Your session may have expired. Log in and try again.");
        } else if (statusCode == 404) {
            errorText = getTextViaLanguage("file.upload.problem", "The endpoint has not been found.");
        } else if (statusCode == 500) {
            errorText = getTextViaLanguage("file.upload.problem", "The server was not able to process your file.");
        } else {
            errorText = getTextViaLanguage("file.upload.problem", "There was a problem uploading your file.");
        }

        return errorText;
    }

    /**
     * Every file passed to handleUploadPromises gets an item here, even one rejected afterwards,
     * so rejections appear in the list with a message. The item starts at zero progress, and the
     * preview is shown first when enabled.
     */
    protected SpiritMaterialUploadCollectionItem createAndShowUploadItem(String name, int size) {

        // Create upload item
        SpiritMaterialUploadCollectionItem item = new SpiritMaterialUploadCollectionItem();
        item.getName().setText(name);
        item.getSize().setText(fileUpload.convertToReadableSize(size));
        item.getProgress().setPercent(0);

        // Make sure preview is shown
        if (isPreview()) {
            this.uploadPreview.show();
        }

        // Add upload item to list
        uploadPreview.getUploadCollection().add(item);
        return item;
    }

    protected FileMethod convertFileMethodFromMaterial(gwt.material.design.addins.client.fileuploader.constants.FileMethod fileMethod) {

        // Any constant other than POST or PUT maps to POST.
        switch (fileMethod) {
            case POST:
                return FileMethod.POST;

            case PUT:
                return FileMethod.PUT;

            default:
                return FileMethod.POST;
        }
    }

    protected gwt.material.design.addins.client.fileuploader.constants.FileMethod convertFileMethodToMaterial(FileMethod fileMethodFromBase) {

        // Any constant other than POST or PUT maps to the Material POST constant.
        switch (fileMethodFromBase) {
            case POST:
                return gwt.material.design.addins.client.fileuploader.constants.FileMethod.POST;

            case PUT:
                return gwt.material.design.addins.client.fileuploader.constants.FileMethod.PUT;

            default:
                return gwt.material.design.addins.client.fileuploader.constants.FileMethod.POST;
        }
    }

    /**
     * Tracks an accepted file and refreshes the header. The remove handler drops that same file
     * object and refreshes again, which frees a slot for the limit checks.
     */
    protected void prepareItemHandling(SpiritMaterialUploadCollectionItem item, File file) {

        // Size will be computed after item is added
        uploadFiles.add(file);
        updateUploadPreviewHeader();

        // Remove item from list when remove action is fired
        item.setHandlerOnRemove(new ActionHandler<File>() {
            @Override
            public void onAction(File actionObject) {
                uploadFiles.remove(file);
                updateUploadPreviewHeader();
            }
        });
    }

    protected UploadResult<T> handleUploadErrorAndCreateUploadResult(
            SpiritMaterialUploadCollectionItem item, T data, String errorText) {
        // Wraps a client-side error text via createErrorUploadResponse, then reports it like a
        // server error.
        return handleUploadErrorAndCreateUploadResult(item, data, createErrorUploadResponse(errorText));
    }

    protected UploadResult<T> handleUploadErrorAndCreateUploadResult(
            SpiritMaterialUploadCollectionItem item, T data, UploadResponse response) {

        handleUploadError(item, data, response);
        return new UploadResult<>(data, response);
    }

    /**
     * The promise is always resolved and never rejected: success, server error, transport failure
     * and oversize file each produce an UploadResult for the data. This keeps Promise.all in
     * processUploadPromises from stopping early on a single failure. The size check runs first, so
     * a file over the limit is never sent.
     */
    protected Promise<UploadResult<T>> createUploadPromise(T data, File file, SpiritMaterialUploadCollectionItem item) {

        Promise<UploadResult<T>> promise = new Promise<>((resolved, rejected) -> {

            if (fileUpload.checkFileSize(file)) {
                fileUpload.uploadFile(file, new AsyncCallback<UploadResponse>() {

                    @Override
                    public void onSuccess(UploadResponse response) {

                        // Success
                        UploadResult<T> uploadResult;
                        // Only 2xx codes count as success: 204 succeeds, while 302 or 404 goes to
                        // the error branch with the body replaced.
                        if (200 <= response.getCode() && response.getCode() < 300) {
                            handleUploadSuccess(item, data, response);
                            uploadResult = new UploadResult<>(data, response);
                        }

                        // Error
                        else {
                            UploadResponse errorUploadResponse = createErrorUploadResponse(response);
                            handleUploadError(item, data, errorUploadResponse);
                            uploadResult = new UploadResult<>(data, errorUploadResponse);
                        }

                        resolved.resolve(uploadResult);
                    }

                    @Override
                    public void onFailure(Throwable caught) {

                        GWT.log("Upload failed!", caught);

                        // The item shows the generic text for code 0, while the event and result
                        // carry the exception message as body; that is why handleUploadError is
                        // called here without the item.
                        UploadResponse response = createErrorUploadResponse(caught.getMessage());
                        item.getErrorMessage().setText(getErrorTextForStatusCode(0));
                        handleUploadError(data, response);
                        resolved.resolve(new UploadResult<>(data, response));
                    }
                });

            } else {

                // The too-big text becomes both the item's message and the body of the result.
                UploadResponse response = createErrorUploadResponse(getErrorTextFileTooBig(file));
                handleUploadError(item, data, response);
                resolved.resolve(new UploadResult<>(data, response));
            }
        });

        return promise;
    }

    /**
     * Call once per selected file, appending to the caller's list; a null list does nothing. The
     * type is checked first, then free capacity, and only when both pass is the file tracked and
     * its upload promise added. A rejected file keeps its item with a message but adds no promise,
     * so it is absent from the completion event.
     */
    protected void handleUploadPromises(List<Promise<UploadResult<T>>> promisesUploadResult, T data, File file) {

        if (promisesUploadResult != null) {

            // Prepare and show the upload item
            SpiritMaterialUploadCollectionItem item = createAndShowUploadItem(file.name, file.size);
            if (isAcceptedFileType(file)) {

                // Make sure there is still the capacity to add items
                if (checkLessThanMaximumFiles()) {

                    // Item was added successfully
                    prepareItemHandling(item, file);

                    // Fire the event for reaching the max files
                    if (checkMaximumFilesReached()) {
                        // Checked after the file is added: with maxFiles 3, the third accepted
                        // file makes the count 3, which equals the limit, so the event fires.
                        UploadMaxFilesReachedEvent.fire(this, data);
                    }

                    promisesUploadResult.add(createUploadPromise(data, file, item));

                } else {

                    // For example, with maxFiles 1 and one tracked file, 1 < 1 fails, so this
                    // message is shown and nothing is uploaded.
                    item.getErrorMessage().setText(getTextViaLanguage("file.upload.maximum.reached",
                            "You can't upload any more files"));
                    UploadMaxFilesExceededEvent.fire(this, data);
                }
            } else {
                item.getErrorMessage().setText(getTextViaLanguage("file.upload.invalid.file.type",
                        "You can't upload files of this type"));
            }
        }
    } // END handleUploadPromises

    /**
     * Call after all files have gone through handleUploadPromises; a null or empty list fires
     * nothing. Once every promise resolves, the results are collected in list order into a single
     * UploadCompleteEvent.
     */
    protected void processUploadPromises(List<Promise<UploadResult<T>>> promises) {

        if (promises != null && !promises.isEmpty()) {

            Promise.all((Promise[]) promises.toArray())
                    .then(given -> {

                        UploadResult<T>[] results = (UploadResult<T>[]) given;
                        ArrayList<UploadResult<T>> uploadResults = new ArrayList<>(0);
                        if (results != null) {
                            uploadResults.addAll(Arrays.asList(results));
                        }
                        UploadCompleteEvent.fire(this, new UploadComplete<>(uploadResults));

                        return null;
                    })
                    .catchException(error -> {

                        // Only logs; no completion event is fired on this path.
                        GWT.log("Failed to process the upload results", new Exception(error.toString()));
                        return null;
                    });
        }
    } // END processUploadPromises

    /**
     * Updates the upload preview header
     */
    protected void updateUploadPreviewHeader() {
        // Writes the current count into the header, for example "Uploaded files 2" by default, or
        // the file.upload.total translation with argument "2".
        this.uploadPreview.getUploadHeader().getLabel()
                .setText(getTextViaLanguage("file.upload.total", "Uploaded files " + uploadFiles.size(),
                new String[] {Integer.toString(uploadFiles.size())}));
    }

    /**
     * Shows the upload preview dialog.
     */
    public void showPreview() {
        this.uploadPreview.show();
    }

    /**
     * Hides the upload preview dialog. Keep in mind this dialog is shown by default with every upload.
     */
    public void hidePreview() {
        this.uploadPreview.hide();
    }

    /**
     * Returns true when the uploader should display the default preview.
     */
    @SuppressWarnings("unused")
    public boolean isPreview() {
        return preview;
    }

    /**
     * Sets that the uploader should display the default preview.
     */
    @SuppressWarnings("unused")
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Sets the maximum number of uploaded files.
     */
    @SuppressWarnings("unused")
    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    /**
     * Gets the maximum number of uploaded files.
     */
    @SuppressWarnings("unused")
    public int getMaxFiles() {
        return maxFiles;
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // The flag is read when the widget is attached; a later setPreview only changes whether
        // createAndShowUploadItem shows the list.
        if (!isPreview()) {
            uploadPreview.setDisplay(Display.NONE);
        }
    }

    @SuppressWarnings("unused")
    public String getUrl() {
        return fileUpload.getUrl();
    }

    @SuppressWarnings("unused")
    public void setUrl(String url) {
        fileUpload.setUrl(url);
    }

    @SuppressWarnings("unused")
    public gwt.material.design.addins.client.fileuploader.constants.FileMethod getMethod() {
        return convertFileMethodToMaterial(fileUpload.getMethod());
    }

    @SuppressWarnings("unused")
    public void setMethod(gwt.material.design.addins.client.fileuploader.constants.FileMethod fileMethod) {
        fileUpload.setMethod(convertFileMethodFromMaterial(fileMethod));
    }

    @SuppressWarnings("unused")
    public int getMaxFileSize() {
        return fileUpload.getMaxFileSize();
    }

    @SuppressWarnings("unused")
    public void setMaxFileSize(int maxFileSize) {
        fileUpload.setMaxFileSize(maxFileSize);
    }

    @SuppressWarnings("unused")
    public SpiritMaterialUploadPreview getUploadPreview() {
        return uploadPreview;
    }

    /**
     * Returns the current number of files in the upload list.
     */
    protected int getNumberOfUploads() {
        return uploadFiles.size();
    }

    /**
     * Returns true when the maximum number of files to be uploaded has been reached. This will
     * disallow adding any new files to upload until one has been removed.
     */
    protected boolean checkMaximumFilesReached() {
        // Uses equality, so it is true exactly at the limit; handleUploadPromises adds a file only
        // while the count is below it.
        return getNumberOfUploads() == getMaxFiles();
    }

    /**
     * Returns true when the maximum number of files to be uploaded was not reached yet. The user will
     * be allowed to add new ones.
     */
    protected boolean checkLessThanMaximumFiles() {
        return (getNumberOfUploads() < getMaxFiles());
    }

    /**
     * Returns true when the file is of an accepted file type, false otherwise.
     *
     * @param file which is to be checked
     */
    protected boolean isAcceptedFileType(File file) {
        // Accepts every file by default. An override that returns false makes handleUploadPromises
        // show an error on the item and neither track nor upload the file.
        return true;
    }

    /**
     * See {@link #setShowFilePreview(boolean)}.
     */
    @SuppressWarnings("unused")
    public boolean isShowFilePreview() {
        return showFilePreview;
    }

    /**
     * Sets if the uploader should display a preview of the file.
     *
     * @param showFilePreview true if the preview should be shown, false otherwise
     */
    @SuppressWarnings("unused")
    public void setShowFilePreview(boolean showFilePreview) {
        this.showFilePreview = showFilePreview;
    }


    public HandlerRegistration addUploadSuccessHandler(UploadSuccessEvent.UploadSuccessHandler<T> handler) {

        // The user handler is wrapped so it runs only while the widget is enabled; events fired
        // while disabled are dropped for it, and the returned registration removes the wrapper.
        return addHandler(new UploadSuccessEvent.UploadSuccessHandler<T>() {

            @Override
            public void onUploadSuccess(UploadSuccessEvent<T> event) {

                if (isEnabled()) {
                    handler.onUploadSuccess(event);
                }
            }
        }, UploadSuccessEvent.getType());
    }

    public HandlerRegistration addUploadErrorHandler(UploadErrorEvent.UploadErrorHandler<T> handler) {

        // Same enabled-only wrapping as addUploadSuccessHandler.
        return addHandler(new UploadErrorEvent.UploadErrorHandler<T>() {

            @Override
            public void onUploadError(UploadErrorEvent<T> event) {

                if (isEnabled()) {
                    handler.onUploadError(event);
                }
            }
        }, UploadErrorEvent.getType());
    }

    public HandlerRegistration addUploadCompleteHandler(UploadCompleteEvent.UploadCompleteHandler<T> handler) {

        // Same enabled-only wrapping; the event carries every result gathered by
        // processUploadPromises.
        return addHandler(new UploadCompleteEvent.UploadCompleteHandler<T>() {

            @Override
            public void onUploadComplete(UploadCompleteEvent<T> event) {

                if (isEnabled()) {
                    handler.onUploadComplete(event);
                }
            }
        }, UploadCompleteEvent.getType());
    }

    public HandlerRegistration addMaxFilesReachedHandler(UploadMaxFilesReachedEvent.UploadMaxFilesReachedHandler<T> handler) {

        // Same enabled-only wrapping as addUploadSuccessHandler.
        return addHandler(new UploadMaxFilesReachedEvent.UploadMaxFilesReachedHandler<T>() {

            @Override
            public void onMaxFilesReached(UploadMaxFilesReachedEvent<T> event) {

                if (isEnabled()) {
                    handler.onMaxFilesReached(event);
                }
            }
        }, UploadMaxFilesReachedEvent.getType());
    }

    public HandlerRegistration addMaxFilesExceededHandler(UploadMaxFilesExceededEvent.UploadMaxFilesExceededHandler<T> handler) {

        // Same enabled-only wrapping as addUploadSuccessHandler.
        return addHandler(new UploadMaxFilesExceededEvent.UploadMaxFilesExceededHandler<T>() {

            @Override
            public void onMaxFilesExceeded(UploadMaxFilesExceededEvent<T> event) {

                if (isEnabled()) {
                    handler.onMaxFilesExceeded(event);
                }
            }
        }, UploadMaxFilesExceededEvent.getType());
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // Stored for later lookups and the header is refreshed now, while messages already written
        // to items keep their earlier language.
        this.language = languageEvent;
        updateUploadPreviewHeader();
    }
}
