package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.fileuploader.SpiritMaterialFileUploader;
import com.lanbelor.gwt.material.textarea.SpiritMaterialTextArea;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.resources.ResourcesConsultationView;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.base.UploadResponse;
import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * The {@link ConsultationDetails} Form. This class contains the functionality to build and send 
 * a new Consultation.
 */
public class ConsultationDetails 
	extends Composite
	implements ConsultationFileListener, LanguageListener
{
	/**
	 * the default view ui binder
	 */
	interface ConsultationViewUiBinder 
		extends UiBinder<IsWidget, ConsultationDetails> {}
	/**
	 * Define view as ui binder
	 */
	private static ConsultationViewUiBinder uiBinder = GWT.create(ConsultationViewUiBinder.class);
	/**
	 * The resources
	 */
	@UiField(provided = true) ResourcesConsultationView resources = null;
	/**
	 * The root panel
	 */
	@UiField MaterialPanel rootPanel = null;
	/**
	 * TextArea for the questions
	 */
	@UiField SpiritMaterialTextArea questionary = null;
	/**
	 * Header label for section patient status
	 */
	@UiField MaterialLabel patientStatusHeader = null;
	/**
	 * TextArea to describe the current patient status
	 */
	@UiField SpiritMaterialTextArea patientStatus = null;
	/**
	 * TextArea to describe the current patient consciousness
	 */
	@UiField SpiritMaterialTextArea patientConsciousness = null;
	/**
	 * TextArea to describe the current patient vital parameters
	 */
	@UiField SpiritMaterialTextArea patientVitalParameter = null;
	/**
	 * TextArea to describe the current patient neurologic status
	 */
	@UiField SpiritMaterialTextArea patientNeurologicProblems = null;
	/**
	 * TextArea to describe the current patient lab result
	 */
	@UiField SpiritMaterialTextArea patientLabResult = null;
	/**
	 * The Collapsible to bundle the document upload 
	 */
	@UiField MaterialCollapsibleItem collapsibleItem = null;
	/**
	 * Collapsible link to enable the document upload
	 */
	@UiField MaterialLink collapsibleLink = null;
	/**
	 * The {@link SpiritMaterialFileUploader} to upload documents
	 */
	@UiField SpiritMaterialFileUploader fileUpload = null;
	/**
	 * Button to trigger the file upload
	 */
	@UiField MaterialButton fileUploadButton = null;
	/**
	 * {@link MaterialCollapsibleBody} to display the uploaded files
	 */
	@UiField MaterialCollapsibleBody fileUploadCollapsibleBody = null;
	/**
	 * Show mandatory field hint
	 */
	@UiField MaterialLabel mandatory = null;
	/**
	 * Button to cancel creating a consultation 
	 */
	@UiField MaterialButton cancel = null;
	/**
	 * Button to go one step back
	 */
	@UiField MaterialButton previous = null;
	/**
	 * Button to continue to the next step
	 */
	@UiField MaterialButton next = null;
	/**
	 * The {@link ConsultationViewListener} informs the parent view that this view 
	 * has to be closed now.
	 */
	private ConsultationViewListener viewListener = null;
	/**
	 * The {@link ConsultationStepListener} informs the parent view that we want to switch
	 * the view now.
	 */
	private ConsultationStepListener stepListener = null;
	/**
	 * This counter contains the number of the currently uploaded files
	 */
	private int fileCounter = 0;
	/**
	 * The {@link LanguageEvent} we receive
	 */
	private LanguageEvent languageEvent = null;
	/**
	 * The {@link SpiritGwtLogger} for write a log on client side
	 */
	protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();
	/**
	 * The default constructor
	 */
	public ConsultationDetails()
	{
		// Deferred binding creates the resource bundle, so this behaves like the resources
		// constructor with the default styles.
		this((ResourcesConsultationView) GWT.create(ResourcesConsultationView.class));
	}
	
	/**
	 * The constructor
	 * 
	 * @param resources the assigned resources
	 */
	public ConsultationDetails(final ResourcesConsultationView resources)
	{
		// Assign the resources
		this.resources = resources;
		// Ensure the injection of this stylesheet
		this.resources.gss().ensureInjected();
		// Initialize the widget and bind all user interface elements
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// question
		questionary.asValueBoxBase().getElement().setAttribute("style",
				"padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
		// patient status
		patientStatus.asValueBoxBase().getElement().setAttribute("style",
				"padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
		// patient consciousness
		patientConsciousness.asValueBoxBase().getElement().setAttribute("style",
				"padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
		// patient vitalparameter
		patientVitalParameter.asValueBoxBase().getElement().setAttribute("style",
				"padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
		// patient neurologic problems
		patientNeurologicProblems.asValueBoxBase().getElement().setAttribute("style", 
				"padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
		// patient lab result
		patientLabResult.asValueBoxBase().getElement().setAttribute("style", 
				"padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
		// Set the FileUploads preview to false. The uploaded files will be shown in the fileUploadCollapsibleBody
		fileUpload.setPreview(false);
		// Set the upload url
		fileUpload.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadFile");
		// Set the method to post
		fileUpload.setMethod(FileMethod.POST);
		// Set max file size to 100MB
		fileUpload.setMaxFileSize(100);
		// Set max files to 1
		fileUpload.setMaxFiles(1);
		// Set the accepted files as PDF
		fileUpload.setAcceptedFiles("application/pdf");
		// Fire event the file was successfully uploaded
		fileUpload.addCompleteHandler(new CompleteEvent.CompleteHandler<UploadFile>() {
			/*
			 * (non-Javadoc)
			 * @see gwt.material.design.addins.client.fileuploader.events.CompleteEvent.CompleteHandler#onComplete(gwt.material.design.addins.client.fileuploader.events.CompleteEvent)
			 */
			public void onComplete(CompleteEvent<UploadFile> event) 
			{
				//Reset the FileUploader
				fileUpload.reset();
				// Recognize the file in the body
				final UploadResponse response = event.getResponse();
				// The response code can be null.
				final String code = String.valueOf(response.getCode());

				// Appending "" turns a null code into "null", so a missing code is treated as a
				// failed upload instead of throwing. Only the exact text "200" counts as success.
				if ((code + "").equals("200")) 
				{
					// The counter counts only successful uploads; the uploader above is reset in
					// every case.
					fileCounter++;
					// Show legend of the collapsible link
					if(languageEvent == null)
					{
						// Before any LanguageEvent arrives, the German default text is used, for
						// example "Zusätzliche Dokumente (1)" after the first upload.
						collapsibleLink.setText("Zusätzliche Dokumente " + "(" + fileCounter + ")");
					}
					else
					{
						// With a language set, the translated text gets the count appended, for
						// example " (2)" after two uploads.
						collapsibleLink.setText(
								languageEvent.getLanguageProperties().getString("consultation.create.additional.documents") + 
								" (" + fileCounter + ")");
						
					}
					
					// Create a new file upload viewer
					fileUploadCollapsibleBody.add(new ConsultationFile(ConsultationDetails.this).setFile(event));
					// Expand the collapsible to show the uploaded files
					collapsibleItem.expand();
				}	
			}
		});
		// Add tooltip to upload button
		fileUploadButton.setTooltip("Dokument auswählen");
	}//<<<< The constructor
	
	/**
	 * Add a {@link ConsultationViewListener}
	 * @param listener
	 */
	public void addConsultationViewListener(final ConsultationViewListener listener)
	{
		// Only one view listener is kept, and a later call replaces the earlier one.
		this.viewListener = listener;
	}
	
	/**
	 * Add a {@link ConsultationStepListener}
	 * @param stepListener
	 */
	public void addConsultationStepListener(final ConsultationStepListener stepListener)
	{
		// Only one step listener is kept, and a later call replaces the earlier one.
		this.stepListener = stepListener;
	}
	
	/**
	 * Reset all consultation relevants panels
	 */
	public void reset()
	{
		// Reset the textareas
		questionary.setText("");
		// All six text areas are emptied so that getData sends empty strings for them afterwards.
		patientStatus.setText("");
		patientConsciousness.setText("");
		patientVitalParameter.setText("");
		patientNeurologicProblems.setText("");
		patientLabResult.setText("");
		// Clear the fileUpload Body
		fileUploadCollapsibleBody.clear();
		// Reset the FileUploader
		fileUpload.reset();
		// Reset the file counter
		fileCounter = 0;
		// The counter is now 0, so the link reads "... (0)" in either language.
		if(languageEvent == null)
		{
			collapsibleLink.setText("Zusätzliche Dokumente " + "(" + fileCounter + ")");
		}
		else
		{
			collapsibleLink.setText(
				languageEvent.getLanguageProperties().getString("consultation.create.additional.documents") + 
				" (" + fileCounter + ")");
		}
	}
	
	/**
	 * Transfer the content of the textareas and the uploaded files into the {@link XdwConsultationSubmitRequest}
	 * @return {@link XdwConsultationSubmitRequest}
	 */
	public XdwConsultationSubmitRequest getData(XdwConsultationSubmitRequest request)
	{
		// Only the debug log is written here; the form itself is not checked.
		logger.debug("ConsultationDetails.getData");
		XdwConsultationSubmitRequest requestToFill = request;
		// A null request gets a new instance. Otherwise the passed request is filled in place, and
		// that same instance is returned.
		if(requestToFill == null)
		{
			requestToFill = new XdwConsultationSubmitRequest();
		}
		
		// Transfer commit texts
		requestToFill.setQuestionary(questionary.getText());
		requestToFill.setPatientStatus(patientStatus.getText());
		requestToFill.setPatientConsciousness(patientConsciousness.getText());
		requestToFill.setPatientVitalParameter(patientVitalParameter.getText());
		requestToFill.setPatientNeurologicProblems(patientNeurologicProblems.getText());
		requestToFill.setPatientLabResult(patientLabResult.getText());
		
		// Transfer all files
		List<DocumentClientDto> additionalDocuments = new ArrayList<>();
		// The uploaded files live as child widgets of the collapsible body, not in a separate
		// list.
		List<Widget> widgets = fileUploadCollapsibleBody.getChildrenList();
		if(widgets != null)
		{
			for(final Widget widget : widgets)
			{
				// Other children of the body are skipped, so only ConsultationFile entries become
				// documents.
				if(widget instanceof ConsultationFile)
				{
					// A file whose upload response had no fileID still gets a document here, with
					// a null loader URI.
					additionalDocuments.add(((ConsultationFile)widget).getDocument());
				}
			}
		}
		// The additional documents are replaced, not merged. With no uploaded files the list is
		// empty, not null.
		requestToFill.setAdditionalDocuments(additionalDocuments);
		return requestToFill;
	}
	
	/**
	 * The click event on the cancel button
	 * 
	 * @param e
	 */
	@UiHandler("cancel")
	void onCancel(ClickEvent e)
	{
		// Inform the parent view to close the current consultation view.
		viewListener.onConsultationClose();
	}
	
	/**
	 * The click event on the previous button
	 * 
	 * @param e
	 */
	@UiHandler("previous")
	void onPrevious(ClickEvent e)
	{
		// A step listener must be registered before this button is used, since it is called
		// without a null check.
		stepListener.onPrevious();
	}
	
	/**
	 * click the next button
	 * 
	 * @param e
	 */
	@UiHandler("next")
	void onNext(ClickEvent e)
	{
		// A step listener must be registered before this button is used, since it is called
		// without a null check.
		stepListener.onNext();
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.ConsultationFileListener#onRemove()
	 */
	@Override
	public void onRemove() 
	{
		// ConsultationFile removes itself from the body before calling this, so only the counter
		// and the label are updated here.
		fileUpload.reset();
		fileCounter--;
		
		if(languageEvent == null)
		{
			collapsibleLink.setText("Zusätzliche Dokumente " + "(" + fileCounter + ")");
		}
		else
		{
			collapsibleLink.setText(
				languageEvent.getLanguageProperties().getString("consultation.create.additional.documents") + 
				" (" + fileCounter + ")");
		}
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) 
	{
		// The event is stored so that later counter label updates use the translated text instead
		// of the German default.
		this.languageEvent = languageEvent;
		
		questionary.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.questionary"));
		patientStatusHeader.setText(languageEvent.getLanguageProperties().getString("consultation.create.header.patient.status"));
		patientStatus.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.patient.status"));
		patientConsciousness.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.patient.consciousness"));
		patientVitalParameter.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.patient.vital.parameter"));
		patientNeurologicProblems.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.patient.neurologic.problems"));
		patientLabResult.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.patient.lab.result"));
		// This sets the text without the " (n)" count; the count comes back on the next upload,
		// removal or reset.
		collapsibleLink.setText(languageEvent.getLanguageProperties().getString("consultation.create.additional.documents"));
		mandatory.setText(languageEvent.getLanguageProperties().getString("general.info.text.required.fields"));
		previous.setText(languageEvent.getLanguageProperties().getString("general.back"));
		cancel.setText(languageEvent.getLanguageProperties().getString("general.cancel"));
		next.setText(languageEvent.getLanguageProperties().getString("general.continue"));
	}
	
	 /**
	 * Control the visibility of the cancel button. This button is hidden, if teleconsultation mode is active.
	 * 
	 * @param deepLinkParameters
	 */
	public void deepLink(final Map<String, ArrayList<String>> deepLinkParameters)
	{
		/* if teleconsultation mode is active, hide the 'cancel' button */
		if(deepLinkParameters != null && deepLinkParameters.get("mode") != null && !deepLinkParameters.get("mode").isEmpty() &&
			deepLinkParameters.get("mode").get(0).equals("teleconsultation"))
		{
			// Only the first "mode" value is checked. HIDDEN keeps the button's space in the
			// layout, so the other buttons do not move.
			cancel.setVisibility(Style.Visibility.HIDDEN);
		}
		else
		{
			// Any other mode, a missing "mode" entry or a null map makes the button visible again.
			cancel.setVisibility(Style.Visibility.VISIBLE);
		}
	}
}//<<<< The class
