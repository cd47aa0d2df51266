/*
 * Contract for widgets that report uploads of items of type T. There is one registration method
 * per upload event, and each returns a HandlerRegistration that detaches the listener. Extending
 * HasHandlers lets event classes fire through an implementer's fireEvent, as FileUploader does
 * with itself as the source.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadCompleteEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadErrorEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadMaxFilesExceededEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadMaxFilesReachedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadSuccessEvent;

public interface HasFileUploadHandlers<T> extends HasHandlers {


    HandlerRegistration addUploadSuccessHandler(final UploadSuccessEvent.UploadSuccessHandler<T> handler);

    HandlerRegistration addUploadErrorHandler(final UploadErrorEvent.UploadErrorHandler<T> handler);

    HandlerRegistration addUploadCompleteHandler(final UploadCompleteEvent.UploadCompleteHandler<T> handler);

    HandlerRegistration addMaxFilesReachedHandler(final UploadMaxFilesReachedEvent.UploadMaxFilesReachedHandler<T> handler);

    HandlerRegistration addMaxFilesExceededHandler(final UploadMaxFilesExceededEvent.UploadMaxFilesExceededHandler<T> handler);

}
