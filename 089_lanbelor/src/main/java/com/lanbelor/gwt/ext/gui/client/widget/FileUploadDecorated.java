/*
 * Builds a one-line file-upload control. A native file input sits inside a multipart POST form,
 * and a text field showing the chosen file name is laid out with image buttons for browse,
 * optional submit and optional download. Picking a file triggers the inner FileUpload subclass,
 * which copies the name into the text field and, in auto-submit mode, submits the form; otherwise
 * the upload button submits it. The form's handlers warn on an empty name, show the server reply
 * in an info box and pass both events to every registered FileUploadListener. onLoad places the
 * field and buttons from the file input's rendered width.
 */
package com.lanbelor.gwt.ext.gui.client.widget;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.form.TextField;
import com.lanbelor.gwt.ext.gui.client.listener.FileUploadListener;

import java.util.ArrayList;
import java.util.List;

public class FileUploadDecorated extends AbsolutePanel {
	private FormPanel uploadForm = null;
	private FileUploadDecorated instance = null;
	private FileUpload fileUpload = null;
	private TextField fileField = null;
	private Button browse = null;
	private Button upload = null;
	private Button download = null;
	/**
	 * Listeners are called in registration order from both form handlers.
	 */
	private List<FileUploadListener> file_upload_listener = new ArrayList<FileUploadListener>();
	/**
	 * Pixel width assumed for each button when onLoad computes positions.
	 */
	private static final int BUTTON_WIDTH = 35;
	
	public FileUploadDecorated(int width, boolean auto_submit, String uploadServiceUrl, final String downloadServiceUrl) {
		super();
		
		this.setHeight("22px");
		
		fileUpload = new MyFileUpload(auto_submit);
		fileUpload.setName("uploadFormElement");
		fileUpload.setStyleName("spirit-FileUploadDecoration");
		// Routes browser events on the input element to the widget's onBrowserEvent, where the
		// change event is handled.
		DOM.setEventListener(fileUpload.getElement(), fileUpload);
		
		fileField = new TextField();
		fileField.setStyleName("spirit-TextFieldDecoration");
		this.add(fileField);
		
		browse = new Button();
		browse.setCls("browse-btn");
		browse.setTooltip("browse");
		this.add(browse);
		
		// Without auto-submit, a selection only fills the field, so an explicit submit button is
		// needed.
		if (!auto_submit) {
			upload = new Button();
			upload.setCls("upload-btn");
			upload.setTooltip("submit");
			upload.addListener(new ButtonListenerAdapter() {
				public void onClick(Button button, EventObject e) {
					uploadForm.submit();
				}
			});
			this.add(upload);
		}
		
		if (downloadServiceUrl != null) {
			download = new Button();
			download.setCls("download-btn");
			download.setTooltip("download");
			download.addListener(new ButtonListenerAdapter() {
				public void onClick(Button button, EventObject e) {
					if (fileField.getText().length() == 0) {
						MessageBoxWarning.show("Empty File! Download could not start.");
					} else {
						// Sends only the base name. For example, "C:\docs\a b.txt" becomes "a
						// b.txt", which is encoded to "a%20b.txt" in the file query parameter; the
						// base name is also used as the window name.
						Window.open(downloadServiceUrl + "?file=" + URL.encodePathSegment(getFilename()),  getFilename(), null);
					}
				}
			});
			this.add(download);
		}
		
		uploadForm = new FormPanel();
		// Multipart encoding is required for the browser to post the file contents rather than
		// just the name.
		uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
		uploadForm.setMethod(FormPanel.METHOD_POST);
		uploadForm.setAction(uploadServiceUrl);
		uploadForm.addSubmitHandler(new FormPanel.SubmitHandler() {
			@Override
	        public void onSubmit(FormPanel.SubmitEvent event) {
				if (fileField.getText().length() == 0) {
					MessageBoxWarning.show("Please choose a file before pressing upload!");
					// Listeners below are still called after the cancel.
					event.cancel();
				}
				for (FileUploadListener listener : file_upload_listener) {
					listener.onSubmit(event);
				}
	        }
	    });
		uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				MessageBoxInfo.show(event.getResults());
				for (FileUploadListener listener : file_upload_listener) {
					listener.onSubmitComplete(event);
				}
			}
		});
		// The input must sit inside the form for its file to be posted, under the name
		// "uploadFormElement".
		uploadForm.add(fileUpload);
		this.add(uploadForm);
		
		instance = this;
	}
	
	public TextField getFileField() {
		return fileField;
	}
	
	public void addFileUploadListener(FileUploadListener listener) {
		file_upload_listener.add(listener);
	}
	
	public void removeFileUploadListener(FileUploadListener listener) {
		file_upload_listener.remove(listener);
	}
	
	/**
	 * The upload and download buttons exist only for some constructor arguments, hence the null
	 * checks here and in disable.
	 */
	public void enable() {
		fileField.enable();
		browse.enable();
		if (upload != null) {
			upload.enable();
		}
		if (download != null) {
			download.enable();
		}
		fileUpload.setEnabled(true);
	}
	
	public void disable() {
		fileField.disable();
		browse.disable();
		if (upload != null) {
			upload.disable();
		}
		if (download != null) {
			download.disable();
		}
		fileUpload.setEnabled(false);
	}
	
	public void setFilename(String filename) {
		fileField.setValue(filename);
	}
	
	/**
	 * Keeps the text after the last '/', or else after the last '\'. For example, "/tmp/x.txt"
	 * gives "x.txt" and "C:\a\b.txt" gives "b.txt". '/' is checked first, so "C:\dir/f" gives "f",
	 * and a value with neither separator is returned whole.
	 */
	public String getFilename() {
		if (fileField.getValueAsString().lastIndexOf("/") != -1) {
			return fileField.getValueAsString().substring(fileField.getValueAsString().lastIndexOf("/") + 1, fileField.getValueAsString().length());
		} else if (fileField.getValueAsString().lastIndexOf("\\") != -1) {
			return fileField.getValueAsString().substring(fileField.getValueAsString().lastIndexOf("\\") + 1, fileField.getValueAsString().length());
		} else {
			return fileField.getValueAsString();
		}
	}

	/**
	 * JSNI method returning the browser's navigator.appName.
	 */
	private static native String getBrowserName() /*-{
		return navigator.appName;
	}-*/;
	
	/**
	 * File input that reports selection changes to the enclosing widget.
	 */
	private class MyFileUpload extends FileUpload {
		private boolean isAutoSubmit = false;
		
		public MyFileUpload(boolean isAutoSubmit) {
			super();
			sinkEvents(Event.ONCHANGE);
			this.isAutoSubmit = isAutoSubmit;
		}
		
		protected void onLoad() {
			super.onLoad();
			// Sinks ONCHANGE again each time the widget is attached, in addition to the sinking in
			// the constructor.
			sinkEvents(Event.ONCHANGE);
		}
		
		// Mirrors the chosen file name into the text field and submits if auto-submit is on
		public void onBrowserEvent(Event event) {
			// getFilename here resolves to the inherited FileUpload method, so it returns the
			// input's value and not the outer base-name method.
			fileField.setValue(getFilename());
			if (isAutoSubmit) {
				uploadForm.submit();
			}
	    }
	}

	@Override
	public void onLoad() {
		// Requires attachment, since offset widths are 0 before rendering. For example, an input
		// width of 200 puts browse at 165 with a 163px field, upload at 202 and download at 239,
		// or at 202 when there is no upload button.
		int xPos = fileUpload.getOffsetWidth() - BUTTON_WIDTH;
		fileField.setWidth(xPos - 2 + "px");
		
		this.setWidgetPosition(fileField, 0, 0);
		this.setWidgetPosition(browse, xPos, 0);
		int nextPos = fileUpload.getOffsetWidth() + 2;
		if (upload != null) {
			this.setWidgetPosition(upload, nextPos, 0);
			nextPos += BUTTON_WIDTH + 2;
		}
		if (download != null) {
			this.setWidgetPosition(download, nextPos, 0);
		}
	}
}
