/*
 * Shows a consultation submit request as a read-only summary in three collapsible sections:
 * request, details and additional documents. setData clears the form with reset, fills the value
 * labels and read-only text areas, sizes each text area to its line count, and opens or closes the
 * details and documents sections depending on whether they hold data. The cancel button reports to
 * the view listener, while previous and save report to the step listener, so both must be
 * registered before any button is clicked. onLanguageChange sets every caption, and deepLink and
 * hideButtonAfterDeeplinkSave switch button visibility when the view is opened through a deep
 * link.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.textarea.SpiritMaterialTextArea;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.resources.ResourcesConsultationView;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsultationOverview extends Composite implements ConsultationFileListener, LanguageListener {
	//---UI Binder---
	private static ConsultationViewUiBinder uiBinder = GWT.create(ConsultationViewUiBinder.class);
	
	//---Interfaces---
	interface ConsultationViewUiBinder extends UiBinder<IsWidget, ConsultationOverview>{}
	
	//---Member Variables---
	@UiField(provided = true) ResourcesConsultationView resources = null;
	@UiField MaterialPanel rootPanel = null;

	@UiField MaterialLink linkRequest = null;
	@UiField MaterialCollapsibleItem collapsibleRequestItem = null;
	@UiField MaterialLabel labelRecipientOrganization = null;
	@UiField MaterialLabel recipientOrganization = null;
	@UiField MaterialLabel labelRecipientDepartment = null;
	@UiField MaterialLabel recipientDepartment = null;
	@UiField MaterialLabel labelReason = null;
	@UiField SpiritMaterialTextArea reason = null;
	@UiField MaterialLabel labelContactName = null;
	@UiField MaterialLabel contactName = null;
	@UiField MaterialLabel labelSenderTelephoneNumber = null;
	@UiField MaterialLabel senderTelephoneNumber = null;
	@UiField MaterialLabel labelSenderName = null;
	@UiField MaterialLabel senderName = null;

	@UiField MaterialLink linkDetails = null;
	@UiField MaterialCollapsibleItem collapsibleDetailsItem = null;
	@UiField MaterialLabel labelQuestionary = null;
	@UiField SpiritMaterialTextArea questionary = null;
	@UiField MaterialLabel labelPatientStatus = null;
	@UiField SpiritMaterialTextArea patientStatus = null;
	@UiField MaterialLabel labelPatientConsciousness = null;
	@UiField SpiritMaterialTextArea patientConsciousness = null;
	@UiField MaterialLabel labelPatientVitalParameter = null;
	@UiField SpiritMaterialTextArea patientVitalParameter = null;
	@UiField MaterialLabel labelPatientNeurologicProblems = null;
	@UiField SpiritMaterialTextArea patientNeurologicProblems = null;
	@UiField MaterialLabel labelPatientLabResult = null;
	@UiField SpiritMaterialTextArea patientLabResult = null;
	
	@UiField MaterialLink linkAdditionalDocuments = null;
	@UiField MaterialCollapsibleItem collapsibleDocumentItem = null;
	@UiField MaterialCollapsibleBody fileUploadCollapsibleBody = null;
	
	@UiField MaterialButton cancel = null;
	@UiField MaterialButton previous = null;
	@UiField MaterialButton save = null;
	
	private ConsultationViewListener viewListener = null;
	private ConsultationStepListener stepListener = null;
	private LanguageEvent languageEvent = null;
	
	//---Constructor---
	public ConsultationOverview() {
		// Creates the resource bundle through GWT deferred binding and hands it to the other
		// constructor, which the template reads as a provided field.
		this(GWT.<ResourcesConsultationView> create(ResourcesConsultationView.class));
	}
	
	public ConsultationOverview(ResourcesConsultationView resources) {
		this.resources = resources;
		// Injects the bundle's stylesheet so the styles used by the template apply; repeated calls
		// from further instances do not inject it again.
		this.resources.gss().ensureInjected();
		// Fills every @UiField from the template, so the setReadOnly calls below must follow this
		// line or they would hit null fields.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		// The summary only displays values, so every text area is locked against editing.
		reason.setReadOnly(true);
		questionary.setReadOnly(true);
		patientStatus.setReadOnly(true);
		patientConsciousness.setReadOnly(true);
		patientVitalParameter.setReadOnly(true);
		patientNeurologicProblems.setReadOnly(true);
		patientLabResult.setReadOnly(true);
	}
	
	//---Public Member Functions---
	public void addConsultationViewListener(ConsultationViewListener listener) {
		// Holds a single listener; a later call replaces the earlier one instead of adding a
		// second.
		this.viewListener = listener;
	}
	
	public void addConsultationStepListener(ConsultationStepListener stepListener) {
		this.stepListener = stepListener;
	}
	
	/**
	 * Clears only the value labels, text areas and document list; captions, section open or closed
	 * state and the inline text-area heights stay as they were.
	 */
	public void reset() {
		recipientOrganization.setText("");
		recipientDepartment.setText("");
		reason.setText("");
		contactName.setText("");
		senderTelephoneNumber.setText("");
		senderName.setText("");
		questionary.setText("");
		patientStatus.setText("");
		patientConsciousness.setText("");
		patientVitalParameter.setText("");
		patientNeurologicProblems.setText("");
		patientLabResult.setText("");
		// Removes the document labels added by setData, which would otherwise pile up when setData
		// runs again.
		fileUploadCollapsibleBody.clear();
	}
	
	/**
	 * Affects only the three buttons; the displayed fields are read-only anyway.
	 */
	public void setEnabled(boolean enabled) {
		cancel.setEnabled(enabled);
		previous.setEnabled(enabled);
		save.setEnabled(enabled);
	}

	/**
	 * The request must not be null. Empty or null text fields show "-" through getText, and reset
	 * runs first so no data from an earlier request remains.
	 */
	public void setData(XdwConsultationSubmitRequest request){
		reset();
		recipientOrganization.setText(getText(request.getRecipientOrganizationName()));
		recipientDepartment.setText(getText(request.getRecipientDepartmentName()));
		reason.setText(getText(request.getReason()));
		// Replaces the whole style attribute of the inner text area with padding, font size and a
		// height that matches the line count of the reason.
		reason.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getReason()));
		contactName.setText(getText(request.getContactName()));
		senderTelephoneNumber.setText(getText(request.getSenderTelephoneNumber()));
		senderName.setText(getText(request.getSenderName()));

		// Opens the details section as soon as any one of the six detail fields holds text, and
		// closes it otherwise.
		if(hasDetailData(request)) {
			collapsibleDetailsItem.expand();
		}
		else {
			collapsibleDetailsItem.collapse();
		}
		
		questionary.setText(getText(request.getQuestionary()));
		questionary.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getQuestionary()));
		
		patientStatus.setText(getText(request.getPatientStatus()));
		patientStatus.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getPatientStatus()));
		
		patientConsciousness.setText(getText(request.getPatientConsciousness()));
		patientConsciousness.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getPatientConsciousness()));
		
		patientVitalParameter.setText(getText(request.getPatientVitalParameter()));
		patientVitalParameter.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getPatientVitalParameter()));
		
		patientNeurologicProblems.setText(getText(request.getPatientNeurologicProblems()));
		patientNeurologicProblems.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getPatientNeurologicProblems()));
		
		patientLabResult.setText(getText(request.getPatientLabResult()));
		patientLabResult.asValueBoxBase().getElement().setAttribute("style",  getTextAreaHeight(request.getPatientLabResult()));

		List<DocumentClientDto> documents = request.getAdditionalDocuments();
		
		// A null or empty document list closes the section and adds no labels.
		if(documents != null && !documents.isEmpty()) {
			collapsibleDocumentItem.expand();
			for (DocumentClientDto document : documents) {
				// Each label shows the creation time and the name, joined by one space through
				// plain string concatenation.
				MaterialLabel fileLabel = new MaterialLabel(document.getCreationTime() + " " + document.getName());
				fileLabel.setPadding(5);
				fileUploadCollapsibleBody.add(fileLabel);
			}
		}
		else {
			collapsibleDocumentItem.collapse();
		}
		
	}
	
	/**
	 * The height is 1.13rem per line. For example, "a\nb" splits into 2 lines, giving "height:
	 * 2.26rem". Trailing empty lines are dropped by split, so "a\n\n" counts as 1 line. Text made
	 * only of line breaks gives 0 lines and "0.0rem", so only min-height 20px keeps it visible.
	 * Null or empty text gets the fixed one-line height.
	 */
	private String getTextAreaHeight(String text) {
		if(text == null || text.isEmpty())
			return "padding: 0px 0px 0px 0px !important; min-height: 20px; height: 1.13rem !important; font-size:13px !important;";
		String[] lines = text.split("\\r?\\n");
		return "padding: 0px 0px 0px 0px !important; min-height: 20px; height: " + (lines.length * 1.13) + "rem !important; font-size:13px !important;";
	}
	
	/**
	 * Replaces null or empty text with "-" so an empty field is still visibly marked.
	 */
	private String getText(String text) {
		if(text != null && !text.isEmpty())
			return text;
		return "-";
	}
	
	/**
	 * Each check can only turn the result to true and never back to false, so the method returns
	 * true if any detail field has text.
	 */
	private boolean hasDetailData(XdwConsultationSubmitRequest request) {
		boolean hasDetailData = hasValue(request.getQuestionary());
		hasDetailData = hasValue(request.getPatientStatus()) ? true : hasDetailData;
		hasDetailData = hasValue(request.getPatientConsciousness()) ? true : hasDetailData;
		hasDetailData = hasValue(request.getPatientVitalParameter()) ? true : hasDetailData;
		hasDetailData = hasValue(request.getPatientNeurologicProblems()) ? true : hasDetailData;
		hasDetailData = hasValue(request.getPatientLabResult()) ? true : hasDetailData;
		return hasDetailData;
	}
	
	/**
	 * Only null and the empty string count as no value; text made only of whitespace counts as a
	 * value.
	 */
	private boolean hasValue(String value) {
		if(value != null && !value.isEmpty())
			return true;
		return false;
	}
	
	//---Event Handling---
	@UiHandler("cancel") void onCancel(ClickEvent e) {
		// viewListener starts as null, so addConsultationViewListener has to be called before this
		// button is clicked.
		this.viewListener.onConsultationClose();
	}
	
	@UiHandler("previous") void onPrevious(ClickEvent e) {
		// Forwards to the step listener, which addConsultationStepListener must have set first.
		this.stepListener.onPrevious();
	}
	
	@UiHandler("save") void onSave(ClickEvent e) {
		this.stepListener.onSave();
	}

	@Override
	public void onRemove() {
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		this.languageEvent = languageEvent;
		
		// Every caption is looked up by key in the current language's properties, and a colon is
		// appended to each field label but not to the section links or the buttons.
		linkRequest.setText(languageEvent.getLanguageProperties().getString("consultation.create.request"));
		
		labelRecipientOrganization.setText(languageEvent.getLanguageProperties().getString("general.recipient") + ":");
		labelRecipientDepartment.setText(languageEvent.getLanguageProperties().getString("general.department") + ":");
		labelReason.setText(languageEvent.getLanguageProperties().getString("consultation.info.reason") + ":");
		
		labelContactName.setText(languageEvent.getLanguageProperties().getString("consultation.create.contact") + ":");
		labelSenderTelephoneNumber.setText(languageEvent.getLanguageProperties().getString("consultation.create.contact") + ":");
		labelSenderName.setText(languageEvent.getLanguageProperties().getString("consultation.create.sender") + ":");

		linkDetails.setText(languageEvent.getLanguageProperties().getString("general.detail"));
		
		labelQuestionary.setText(languageEvent.getLanguageProperties().getString("consultation.create.questionary") + ":");
		labelPatientStatus.setText(languageEvent.getLanguageProperties().getString("consultation.create.patient.status") + ":");
		labelPatientConsciousness.setText(languageEvent.getLanguageProperties().getString("consultation.create.patient.consciousness") + ":");
		labelPatientVitalParameter.setText(languageEvent.getLanguageProperties().getString("consultation.create.patient.vital.parameter") + ":");
		labelPatientNeurologicProblems.setText(languageEvent.getLanguageProperties().getString("consultation.create.patient.neurologic.problems") + ":");
		labelPatientLabResult.setText(languageEvent.getLanguageProperties().getString("consultation.create.patient.lab.result") + ":");
		
		linkAdditionalDocuments.setText(languageEvent.getLanguageProperties().getString("consultation.create.additional.documents"));
		
		// Button captions are set here as well, so they follow each language change together with
		// the labels.
		previous.setText(languageEvent.getLanguageProperties().getString("general.back"));
		cancel.setText(languageEvent.getLanguageProperties().getString("general.cancel"));
		save.setText(languageEvent.getLanguageProperties().getString("general.send"));
	}

	/**
	 * Only the first value of the "mode" parameter is checked. If it is "teleconsultation", the
	 * cancel button is hidden. A null map, a missing or empty mode, or any other value shows the
	 * button again.
	 */
	public void deepLink(Map<String, ArrayList<String>> deepLinkParameters) {
		if(deepLinkParameters != null && deepLinkParameters.get("mode") != null && !deepLinkParameters.get("mode").isEmpty()) {
			if(deepLinkParameters.get("mode").get(0).equals("teleconsultation")) {
				// Visibility HIDDEN keeps the button's space in the layout, so the other buttons
				// do not shift.
				cancel.setVisibility(Style.Visibility.HIDDEN);
				return;
			}
		}
		cancel.setVisibility(Style.Visibility.VISIBLE);
	}
	
	/**
	 * Hides the previous and save buttons after a save made through a deep link. Nothing in this
	 * class makes them visible again, and deepLink changes only the cancel button.
	 */
	public void hideButtonAfterDeeplinkSave() {
		previous.setVisibility(Style.Visibility.HIDDEN);
		save.setVisibility(Style.Visibility.HIDDEN);
	}
}
