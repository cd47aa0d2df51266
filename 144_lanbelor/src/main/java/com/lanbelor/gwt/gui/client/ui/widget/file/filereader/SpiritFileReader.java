/*
 * Wraps a browser file input in a composite widget that reads the first chosen file into a data
 * URL and can preview it as an image. Choosing files fires the input's change handler, which
 * clears prior state, checks the first file's size and MIME type against the configured limits,
 * and only then starts an asynchronous native FileReader read. Validation and read failures go to
 * one optional error handler. Successful reads of recognised image types update the preview and
 * pass the original change event on to the registered change handlers. The fields fileToRead and
 * dataUrl are shared by the handler, the read callbacks and reset, so a newer selection or
 * clearSelection causes any pending read result to be discarded.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.filereader;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GWT wrapper of MDN JavaScript FileReader.
 */
public class SpiritFileReader extends Composite implements HasName, HasChangeHandlers, HasEnabled, HasText, Focusable  {

    /**
     * Name of the HTML attribute that limits which files the browser's picker offers;
     * setAcceptedFileTypes sets or removes it.
     */
    protected static final String ATTRIBUTE_ACCEPT = "accept";

    /**
     * MIME types treated as images for preview and for firing change handlers; matching is exact
     * and case-sensitive, so "image/gif" or "IMAGE/PNG" count as non-images.
     */
    protected static final List<String> IMAGE_TYPES = new ArrayList<String>(Arrays.asList(
            "image/png",
            "image/jpeg",
            "image/jpg",
            "image/svg+xml"));

    protected FlowPanel panelRoot;
    protected FileUpload fileUpload;

    protected Image imagePreview;

    /**
     * Data URL from the last finished read of the current file; null after reset and until a read
     * succeeds.
     */
    protected String dataUrl;
    /**
     * First file of the current selection; the read callbacks compare against it to drop results
     * that belong to an older selection.
     */
    protected FileJso fileToRead;


    /**
     * Upper size limit in bytes; zero or any negative value turns the size check off.
     */
    protected int maxFileSizeBytes = 0;
    /**
     * Allowed MIME types; an empty or null list allows any file whose type is non-empty.
     */
    protected List<String> allowedMimeTypes = new ArrayList<String>(0);

    /**
     * Kept here rather than registered on the FileUpload, so these listeners run only after a
     * successful image read, not on the raw input change.
     */
    protected List<ChangeHandler> changeHandlers = new ArrayList<ChangeHandler>(0);

    protected Label labelRoot;
    protected Span spanText;
    protected boolean showImagePreview = true;
    /**
     * Optional; while null, validation and read failures are reported to no one.
     */
    protected SpiritFileReaderErrorHandler errorHandler;


    /**
     * Default Constructor
     */
    public SpiritFileReader() {
        init();
    }


    protected void init() {

        panelRoot = new FlowPanel();
        fileUpload = new FileUpload();
        // The label's for attribute needs the input's id, so an id is generated when the
        // FileUpload element has none or only whitespace.
        String fileUploadId = fileUpload.getElement().getId();
        if(fileUploadId==null || fileUploadId.trim().isEmpty()){
            fileUploadId=DOM.createUniqueId();
            fileUpload.getElement().setId(fileUploadId);
        }
        panelRoot.add(fileUpload);

        labelRoot = new Label();
        labelRoot.setFor(fileUploadId);
        panelRoot.add(labelRoot);
        spanText = new Span();
        labelRoot.add(spanText);

        imagePreview = new Image();
        panelRoot.add(imagePreview);

        initWidget(panelRoot);

        fileUpload.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(final ChangeEvent changeEvent) {
                // Clears the previous file, data URL and preview first, so a stale preview never
                // survives a new selection, even when the new file then fails validation.
                reset();

                // The input's files property is a FileList; it is read as a JsArray of FileJso so
                // that each entry exposes its name, size and type.
                JsArray<FileJso> files = (JsArray<FileJso>) fileUpload.getElement().getPropertyJSO("files");
                if (files != null && files.length() > 0) {

                    // Only the first file is read; the loop below just logs every selected file.
                    // If the first entry is null, nothing further happens and no error is
                    // reported.
                    if(files.get(0)!=null){
                        fileToRead = files.get(0);

                        for (int i = 0; i < files.length(); i++) {
                            FileJso currentFile = files.get(i);
                            GWT.log("currentFile-name: " + currentFile.getName());
                            GWT.log("currentFile-size: " + currentFile.getSize());
                            GWT.log("currentFile-type: " + currentFile.getType());
                        }


                        String fileToReadName = fileToRead.getName();
                        if(showImagePreview){
                            imagePreview.setAltText((fileToReadName!=null && !fileToReadName.isEmpty())?fileToReadName:"");
                        }

                        // The size check runs first, and because of && the type check is skipped
                        // when it fails, so each selection reports at most one validation error.
                        // Example: with maxFileSizeBytes at 1048576, a 2000000-byte file yields
                        // only MAX_FILE_SIZE_EXCEEDED.
                        if(hasAllowedSize(fileToRead) && hasAllowedMimeType(fileToRead)){
                            // Captured so the callbacks can tell whether this read is still
                            // current; reset or a newer selection changes fileToRead, and the late
                            // result is then ignored.
                            final FileJso fileBeingRead = fileToRead;
                            readImageFileSingle(fileToRead, new AsyncCallback<String>() {
                                @Override
                                public void onSuccess(String imageDataUrl) {
                                    if (fileToRead != fileBeingRead) {
                                        return;
                                    }
                                    // dataUrl is stored for every allowed file, but the preview
                                    // and the change handlers follow only for image types.
                                    dataUrl = imageDataUrl;
                                    if (isImage(fileToRead)) {
                                        if(showImagePreview){
                                            imagePreview.setUrl(imageDataUrl);
                                        }
                                        if (changeHandlers != null && !changeHandlers.isEmpty()) {
                                            for (ChangeHandler currentChangeHandler : changeHandlers) {
                                                // Handlers receive the original input ChangeEvent
                                                // captured by the outer handler, not a new event.
                                                currentChangeHandler.onChange(changeEvent);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    if (fileToRead != fileBeingRead) {
                                        return;
                                    }
                                    // Reached when the native reader reports a read error.
                                    GWT.log("Error");

                                    failedToReadFile(SpiritFileReaderError.GENERAL);
                                }
                            });
                        }
                    }

                }else{

                    // Reached when the files property is null or has length zero.
                    failedToReadFile(SpiritFileReaderError.NO_FILE_SELECTED);
                }


            }
        });
    }

    public int getMaxFileSizeBytes() {
        return maxFileSizeBytes;
    }

    /**
     * Read only when a file is selected, so a new limit applies from the next selection onward.
     */
    public void setMaxFileSizeBytes(int maxFileSizeBytes) {
        this.maxFileSizeBytes = maxFileSizeBytes;
    }

    /**
     * Returns the list the widget itself holds, so changes made to it affect later type checks.
     */
    public List<String> getAllowedMimeTypes() {
        return allowedMimeTypes;
    }

    /**
     * Stored as given; null is accepted and treated like an empty list, which allows every
     * non-empty type.
     */
    public void setAllowedMimeTypes(List<String> allowedMimeTypes) {
        this.allowedMimeTypes = allowedMimeTypes;
    }



    @Override
    public boolean isEnabled(){
        return fileUpload.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled){
        fileUpload.setEnabled(enabled);
    }

    @Override
    public HandlerRegistration addChangeHandler(final ChangeHandler handler) {
        HandlerRegistration handlerRegistration = null;
        // A handler equal to one already registered is not added again and gets a null
        // registration, so callers must check for null before calling removeHandler.
        if(!changeHandlers.contains(handler)){
            changeHandlers.add(handler);

            handlerRegistration = new HandlerRegistration(){
                public void removeHandler() {
                    changeHandlers.remove(handler);
                }
            };
        }

        return handlerRegistration;
    }

    @Override
    public void setName(String name){
        fileUpload.setName(name);
    }

    @Override
    public String getName(){
        return fileUpload.getName();
    }

    public String getDataUrl() {
        return dataUrl;
    }


    /**
     * True only for a non-null file whose non-empty type is listed in IMAGE_TYPES.
     */
    protected boolean isImage(FileJso fileToCheck){
        if(fileToCheck != null && fileToCheck.getType()!=null && !fileToCheck.getType().isEmpty()){
            return IMAGE_TYPES.contains(fileToCheck.getType());
        }

        return false;
    }

    /**
     * Reports MAX_FILE_SIZE_EXCEEDED itself when the check fails, so callers act only on the
     * returned flag.
     */
    protected boolean hasAllowedSize(FileJso fileToCheck){

        boolean isAllowed = false;

        if(fileToCheck != null){
            if(maxFileSizeBytes > 0){
                // The limit is inclusive: with a limit of 500, a 500-byte file passes and a
                // 501-byte file fails.
                isAllowed = fileToCheck.getSize() <= maxFileSizeBytes;
            }else{

                isAllowed = true;
            }
        }

        if(!isAllowed){

            failedToReadFile(SpiritFileReaderError.MAX_FILE_SIZE_EXCEEDED);
        }

        return isAllowed;
    }

    /**
     * Reports its own error: FILE_TYPE_UNKNOWN when the browser supplies an empty type,
     * FILE_TYPE_NOT_ALLOWED when the type is not listed; a null file returns false with no error.
     */
    protected boolean hasAllowedMimeType(FileJso fileToCheck){

        boolean isAllowed = false;

        if(fileToCheck != null){

            if(fileToCheck.getType()!=null && !fileToCheck.getType().isEmpty()){

                if(allowedMimeTypes != null && !allowedMimeTypes.isEmpty()){

                    isAllowed = allowedMimeTypes.contains(fileToCheck.getType());
                }else{

                    isAllowed = true;
                }

                if(!isAllowed){

                    failedToReadFile(SpiritFileReaderError.FILE_TYPE_NOT_ALLOWED);
                }
            }else{

                failedToReadFile(SpiritFileReaderError.FILE_TYPE_UNKNOWN);
            }
        }

        return isAllowed;
    }


    /**
     * Clears the widget state and the preview but leaves the input's chosen file in place. Because
     * fileToRead becomes null, a read still in progress has its result ignored.
     */
    public void reset(){

        dataUrl = null;
        fileToRead = null;
        imagePreview.getElement().setAttribute("src", "");
        imagePreview.setAltText("");
    }

    protected void failedToReadFile(SpiritFileReaderError error){
        if(errorHandler != null){
            errorHandler.onError(error);
        }
    }

    /**
     * Checked when a file is selected, so changing it does not alter a preview already on screen.
     */
    public boolean isShowImagePreview() {
        return showImagePreview;
    }

    /**
     * @param showImagePreview <code>true</code> will render the image preview.
     */
    public void setShowImagePreview(boolean showImagePreview) {
        this.showImagePreview = showImagePreview;
    }

    public FileUpload getFileUpload() {
        return fileUpload;
    }



    /**
     * Reads every non-empty entry of an array-like list of files; each finished read calls the
     * same callback's onSuccess with its own data URL, so one callback may receive several results
     * in completion order.
     */
    protected native static void readImageFile(JavaScriptObject fileObject, AsyncCallback<String> callback) /*-{
            var readers = [];
            for(var i=0; i < fileObject.length; i++) {
                if (fileObject[i]) {
                    readers[i] = new FileReader();
                    readers[i].onload = (function (index) {
                        return function (frOnloadEvent) {
                            console.log("readers[index].onload called for index: " + index);

                            callback.@com.google.gwt.user.client.rpc.AsyncCallback::onSuccess(Ljava/lang/Object;) (frOnloadEvent.target.result);
                        }
                    })(i);

                    console.log("before readAsDataURL call for index "+i+": " + fileObject[i]+". result: " + fileObject[i].result + ".");
                    readers[i].readAsDataURL(fileObject[i]);
                    console.log("after readAsDataURL call for index "+i+". result: " + fileObject[i].result + ".");
                }
            }
        }-*/;


    /**
     * Calls onSuccess when the read finishes and onFailure when the read fails.
     */
    protected native static void readImageFileSingle(JavaScriptObject fileObject, AsyncCallback<String> callback) /*-{
        var reader = new FileReader();
        reader.onload = (function () {
            return function (frOnloadEvent) {
                callback.@com.google.gwt.user.client.rpc.AsyncCallback::onSuccess(Ljava/lang/Object;) (frOnloadEvent.target.result);
            }
        })();
        reader.onerror = function () {
            callback.@com.google.gwt.user.client.rpc.AsyncCallback::onFailure(Ljava/lang/Throwable;)(@java.lang.RuntimeException::new(Ljava/lang/String;)("File read failed"));
        };

        reader.readAsDataURL(fileObject);
    }-*/;


    /**
     * Clears the file upload element/control value.
     */
    public void clearSelection(){
        // Clears the input's value and then resets directly, without going through the change
        // handler, so no error or change notification results.
        fileUpload.getElement().setPropertyString("value", null);
        reset();
    }

    /**
     * A FlowPanel rendered as a label element, so child widgets such as the caption span sit
     * inside it, and clicks on them reach the input named by setFor.
     */
    public static class Label extends FlowPanel implements HasText {
        protected String text;


        public Label() {
            super("label");
        }

        public Label(String text) {
            this();

            if(text!=null && !text.isEmpty()){
                setText(text);
            }
        }


        /**
         * A null or empty id removes the attribute, which unbinds the label from any input.
         */
        public void setFor(String elementId) {
            if(elementId!=null && !elementId.isEmpty()){
                getElement().setAttribute("for", elementId);
            }else{
                getElement().removeAttribute("for");
            }
        }

        /**
         * Returns the cached text, which is null until setText is called; the DOM is never read
         * back.
         */
        public String getText(){
            return text;
        }
        public void setText(String text){
            this.text=text;

            // setInnerText replaces all of the element's content, so calling this on a label that
            // holds children, such as spanText, removes them from the DOM.
            getElement().setInnerText(text);
        }
    }

    /**
     * Same pattern as Label but as a span element; the root widget uses one as the caption inside
     * the label.
     */
    public static class Span extends FlowPanel implements HasText {
        protected String text;

        public Span() {
            super("span");
        }

        public Span(String text) {
            this();

            if(text!=null && !text.isEmpty()){
                setText(text);
            }
        }

        public String getText(){
            return text;
        }
        public void setText(String text){
            this.text=text;

            getElement().setInnerText(text);
        }
    }

    /*
    HasText Implementation Methods
    */
    @Override
    public String getText() {
        // The widget's text is the caption inside the label, not the input's value or a file name.
        return spanText.getText();
    }

    @Override
    public void setText(String text) {
        spanText.setText(text);
    }

    /*
    Focusable Implementation Methods
    */
    @Override
    public int getTabIndex() {
        // Tab order, access key and focus all delegate to the file input, the only focusable
        // element in the widget.
        return fileUpload.getTabIndex();
    }

    @Override
    public void setAccessKey(char key) {
        fileUpload.setAccessKey(key);
    }

    @Override
    public void setFocus(boolean focused) {
        fileUpload.setFocus(focused);
    }

    @Override
    public void setTabIndex(int index) {
        fileUpload.setTabIndex(index);
    }



    public SpiritFileReaderErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Replaces any earlier handler, so only one error handler is active at a time.
     */
    public void setErrorHandler(SpiritFileReaderErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Validation errors arrive synchronously during the change handler; GENERAL arrives later,
     * from the asynchronous read callback.
     */
    public static interface SpiritFileReaderErrorHandler{

        void onError(SpiritFileReaderError error);
    }

    /**
     * GENERAL comes only from a failed native read; NO_FILE_SELECTED comes from an empty
     * selection; the other three come from the size and type checks.
     */
    public static enum SpiritFileReaderError{
        GENERAL,
        NO_FILE_SELECTED,
        MAX_FILE_SIZE_EXCEEDED,
        FILE_TYPE_NOT_ALLOWED,
        FILE_TYPE_UNKNOWN
    }

    /**
     * Sets the HTML acceptable file types for the {@link #fileUpload} input control.
     *
     * @param fileTypes Acceptable file types
     */
    public void setAcceptedFileTypes(String fileTypes){
        // Null or whitespace-only input removes the attribute, so the picker offers all files.
        // This filters only the browser dialog; allowedMimeTypes still decides whether a file is
        // read.
        if(fileTypes!=null && !fileTypes.trim().isEmpty()){
            fileUpload.getElement().setAttribute(ATTRIBUTE_ACCEPT, fileTypes);
        }else{
            fileUpload.getElement().removeAttribute(ATTRIBUTE_ACCEPT);
        }
    }
}
