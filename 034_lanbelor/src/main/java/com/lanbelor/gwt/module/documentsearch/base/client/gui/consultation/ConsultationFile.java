package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.resources.ResourcesConsultationView;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.base.UploadResponse;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;

/**
 * 
 * The {@link ConsultationFile} shows a file uploaded for a consultation
 * and allows to remove it again.
 */
public class ConsultationFile 
	extends Composite
{
	/**
	 * the default view ui binder
	 */
	interface ConsultationViewUiBinder 
		extends UiBinder<IsWidget, ConsultationFile> {}
	/**
	 * Define view as ui binder
	 */
	private static ConsultationViewUiBinder uiBinder = GWT.create(ConsultationViewUiBinder.class);
	/**
	 * The resources
	 */
	@UiField(provided = true) ResourcesConsultationView resources = null;
	/**
	 * The label to describe the file creation date
	 */
	@UiField MaterialLabel fileCreationDate = null;
	/**
	 * The label to describe the file name
	 */
	@UiField MaterialLabel fileName = null;
	/**
	 * The label to describe the file size
	 */
	@UiField MaterialLabel fileSize = null;
	/**
	 * The file delete button
	 */
	@UiField MaterialIcon fileDelete = null;
	/**
	 * Notifiy parent that this file has to be removed
	 */
	private ConsultationFileListener listener = null;
	/**
	 * The attached file
	 */
	private DocumentClientDto document = null;
	
	/**
	 * The constructor
	 * 
	 * @param listener the listener notified when this file is removed
	 */
	public ConsultationFile(final ConsultationFileListener listener)
	{
		// The chained constructor must run first, so the listener is assigned afterwards. The
		// resources constructor on its own leaves the listener null.
		this((ResourcesConsultationView)GWT.create(ResourcesConsultationView.class));
		// Initialize the listener
		this.listener = listener;
	}
	
	/**
	 * The constructor
	 * 
	 * @param resources the assigned resources
	 */
	public ConsultationFile(final ResourcesConsultationView resources)
	{
		// Assign the resources
		this.resources = resources;
		// Ensure the injection of this stylesheet
		this.resources.gss().ensureInjected();
		// Initialize the widget and bind all user interface elements
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// Add clickhandler on removeButton
		fileDelete.addClickHandler(new ClickHandler() {
			/*
			 * (non-Javadoc)
			 * @see com.google.gwt.event.dom.client.ClickHandler#onClick(com.google.gwt.event.dom.client.ClickEvent)
			 */
			@Override
			public void onClick(ClickEvent event) 
			{
				// The widget leaves the body before the listener runs, so a getData call triggered
				// by onRemove no longer sees this file.
				removeFromParent();
				listener.onRemove();
			}
		});
	}
	
	/**
	 * Set the current selected file
	 * @param event
	 */
	public ConsultationFile setFile(CompleteEvent<UploadFile> event)
	{
		((UploadFile) event.getTarget()).getFileSize();
		// Catch the result
		UploadResponse response = event.getResponse();
		// The body is searched only for the fileID value, in parseAttributeValue.
		String body = response.getBody();
		/*
		 * Set creation date
		 */
		DateTimeFormat dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm");
		
		/*
		 * Create a new document
		 */
		document = new DocumentClientDto();
		document.setMimeType(((UploadFile) event.getTarget()).getType());
		document.setName(((UploadFile) event.getTarget()).getName());
		// This is null when the response body has no fileID.
		document.setLoaderUri(parseAttributeValue(body, "fileID"));
		// The last-modified time is shown as day.month.year hours:minutes on a 24-hour clock.
		document.setCreationTime(dateFormater.format(((UploadFile) event.getTarget()).getLastModified()));
		
	    // Round the value double
		double d = Math.pow(10, 2);
		// This rounds to two decimals: 1.23456 becomes 123.456, rounds to 123, and divided by 100
		// gives 1.23.
		double fileSizeDouble = Math.round(((UploadFile) event.getTarget()).getFileSize() * d) / d;
	    
		// Set the file data
		setFile(document.getCreationTime(), ((UploadFile) event.getTarget()).getName(), fileSizeDouble + " MB");
	    
		// Returning this lets the caller add the filled widget in one expression.
		return this;
	}
	
	/**
	 * Get the specific attribute value from the respond
	 * 
	 * @param result the respond
	 * @param attribute the attribute
	 * @return the value of the attribute
	 */
	private String parseAttributeValue(String result, String attribute)
	{
		String versionedFileId = null;
		// A body without the attribute name gives null instead of throwing.
		if (result.indexOf(attribute) == -1) 
		{
			return null;
		}
		// The 2 skips the two characters after the name. For a body containing fileID="v1", this
		// leaves v1" and the next line cuts at the quote, giving v1.
		String firstPart = result.substring(result.indexOf(attribute) + attribute.length() + 2);
		// If no closing quote follows, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		versionedFileId = firstPart.substring(0, firstPart.indexOf("\""));
		return versionedFileId;
	}
	
	/**
	 * Set the current selected file in the UI
	 * 
	 * @param creationDate
	 * @param fileName
	 * @param fileSize
	 */
	public void setFile(final String creationDate, final String fileName, final String fileSize)
	{
		// The texts are shown as given; the caller formats the date and adds the " MB" suffix.
		this.fileCreationDate.setText(creationDate);
		this.fileName.setText(fileName);
		this.fileSize.setText(fileSize);
	}
	
	/**
	 * Get the attached file
	 * @return the document
	 */
	public DocumentClientDto getDocument()
	{
		return document;
	}
}//<<<< the class
