/*
 * Builds a navigation menu with four links under a heading. Three of them create a treatment
 * contact of a fixed type for the patient selected in the portal main panel, and one opens the
 * treatment overview. A create click looks up the selected patient and asks for confirmation in a
 * question popup. On confirmation it sends one of three add-contact RPCs, chosen by the type
 * string, and on success it shows an info popup and selects the patient again. Language callbacks
 * store the current language properties and direction, which every popup here reuses, and relabel
 * all links.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientTreatmentMenu extends NaviMenu implements LanguageChangeListener {
	
	/**
	 * Heading label handed to init; its placeholder text is replaced once a language callback
	 * calls changeLanguage.
	 */
	private SpiritLinkLabel menuPatientTreatment = null;	
	
	private SpiritLinkLabel labelPatientTreatmentAmbulant = null;
	private SpiritLinkLabel labelPatientTreatmentAdmission = null;
	private SpiritLinkLabel labelPatientTreatmentDischarge = null;
	private SpiritLinkLabel labelPatientTreatmentOverview = null;


	/**
	 * Both stay null until onLanguageChange or onLanguageInitialRecieve runs, and are passed as
	 * they are to every popup shown from this menu.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	/**
	 * Contact type identifiers; createPatientContact compares the chosen type with AMBULANT,
	 * ADMISSION and DISCHARGE to pick which RPC to send.
	 */
	public final static String AMBULANT = "urn:elga:trtypes:AmbulanterKontakt";
	public final static String DELEGATION = "urn:elga:trtypes:Delegation";
	public final static String ADMISSION = "urn:elga:trtypes:Aufnahme";
	public final static String DISCHARGE = "urn:elga:trtypes:Entlassung";
	
	public PatientTreatmentMenu(final NaviMainPanel naviMain) {
		menuPatientTreatment = new SpiritLinkLabel("Kontaktbestätigung");
		init(menuPatientTreatment);
		
		labelPatientTreatmentAmbulant = new SpiritLinkLabel("PatientTreatmentAmbulant");
		labelPatientTreatmentAmbulant.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				// The label below is highlighted even when no patient is selected and
				// createPatientTreatment returns after its warning.
				createPatientTreatment(AMBULANT, "message.patient.treatment.create.ambulant");
				// The menu selection is cleared before the style is added, so whatever
				// removeSelection clears does not include this label's new highlight.
				naviMain.removeSelection();
				labelPatientTreatmentAmbulant.addStyleName("hyperlinkSelected");
			}});
		
		labelPatientTreatmentAdmission = new SpiritLinkLabel("PatientTreatmentAdmission");
		labelPatientTreatmentAdmission.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				createPatientTreatment(ADMISSION, "message.patient.treatment.create.admission");
				naviMain.removeSelection();
				labelPatientTreatmentAdmission.addStyleName("hyperlinkSelected");
			}});
		
		labelPatientTreatmentDischarge = new SpiritLinkLabel("PatientTreatmentDischarge");
		labelPatientTreatmentDischarge.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				createPatientTreatment(DISCHARGE, "message.patient.treatment.create.discharge");
				naviMain.removeSelection();
				labelPatientTreatmentDischarge.addStyleName("hyperlinkSelected");
			}});
		
		labelPatientTreatmentOverview = new SpiritLinkLabel("PatientTreatmentOverview");
		labelPatientTreatmentOverview.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				((PortalMainPanel)(PortalMainPanel.getInstance())).showPatientTreatment();

				naviMain.removeSelection();
				labelPatientTreatmentOverview.addStyleName("hyperlinkSelected");
			}});
		
		addSpiritLinkLabel(labelPatientTreatmentAmbulant);
		addSpiritLinkLabel(labelPatientTreatmentAdmission);
		addSpiritLinkLabel(labelPatientTreatmentDischarge);
		addSpiritLinkLabel(labelPatientTreatmentOverview);
	}
	
	/**
	 * typeQuestion is a message key for the confirmation text, and the patient's given and family
	 * names are passed as its two arguments. When no patient is selected, only the warning from
	 * getSelectedPatient is shown.
	 */
	private void createPatientTreatment(final String type, String typeQuestion) {
		
		final EhrPatientClientDto patient = getSelectedPatient();
		
		if (patient == null) {
			return;
		}
		
		final SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
		sqp.addPopupListener(new SpiritPopupListener(){
			@Override
			public boolean onAction(int action) {
				// Only action code 1 sends a request and returns true; any other code returns
				// false and sends nothing.
				if (action == 1) {
					createPatientContact(type, patient);
					return true;
				}
				return false;
			}});
		sqp.show(typeQuestion, new String[]{patient.getGivenName(), patient.getFamilyName()}, language, direction);
	}
	
	/**
	 * Returns the main panel's selected patient, or null after showing a select-patient warning,
	 * so callers only need a null check.
	 */
	private EhrPatientClientDto getSelectedPatient() {
		EhrPatientClientDto patient = ((PortalMainPanel)(PortalMainPanel.getInstance())).getSelectedPatient();
		if (patient == null) {
			final SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
			spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
			
			return null;			
		}
		else {
			return patient;
		}
	}
	
	//Shows a confirmation and re-selects the patient after a contact was successfully created
	public class PatientContactCreation implements AsyncCallback<TrsClientAddContactRsp> {
		
		/**
		 * The patient captured when the request was sent is the one selected again on success,
		 * whatever the main panel holds by then.
		 */
		private EhrPatientClientDto patient = null;
		
		public PatientContactCreation(EhrPatientClientDto patient) {
			this.patient = patient;
		}

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(TrsClientAddContactRsp result) {
			final SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
			spiritMessagePopup.showInfo("message.patient.treatment.successful.created", null, language, direction);
			
			if (patient != null) {
				((PortalMainPanel)(PortalMainPanel.getInstance())).setSelectedPatient(patient, -1, -1);
			}
		}
	}
	
	/**
	 * Builds a request holding the patient and sends it through the RPC that matches type; the
	 * result reaches PatientContactCreation through EhrPortalCallback and EhrRpcWrapper. A type
	 * matching none of the three constants sends no request.
	 */
	private void createPatientContact(String type, EhrPatientClientDto patient) {
		// RPC
		TrsClientAddContactRq request = new TrsClientAddContactRq();
		request.setPatient(patient);
	
		if (type.equals(AMBULANT)) {
			EhrRS_TrsClient.Util.getInstance().addContactAmbulant(request, new EhrRpcWrapper(request, (new EhrPortalCallback(new PatientContactCreation(patient)))));
		}
		else if (type.equals(ADMISSION)) {
			EhrRS_TrsClient.Util.getInstance().addContactAdmission(request, new EhrRpcWrapper(request, (new EhrPortalCallback(new PatientContactCreation(patient)))));
		}
		else if (type.equals(DISCHARGE)) {
			EhrRS_TrsClient.Util.getInstance().addContactDischarge(request, new EhrRpcWrapper(request, (new EhrPortalCallback(new PatientContactCreation(patient)))));
		}	
	}

	@Override
	public void onLanguageChange(String languageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(direction, languageProperties);
	}

	@Override
	public void onLanguageInitialRecieve(String languageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(direction, languageProperties);
	}
	
	
	/**
	 * Direction and language are stored before relabelling, so later popups use the new settings;
	 * language must not be null, because getString is called on it directly.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;

		menuPatientTreatment.setText(language.getString("navi.link.patient.treatment"));
		labelPatientTreatmentAmbulant.setText(language.getString("navi.link.patient.treatment.ambulant"));
		labelPatientTreatmentAdmission.setText(language.getString("navi.link.patient.treatment.admission"));
		labelPatientTreatmentDischarge.setText(language.getString("navi.link.patient.treatment.discharge"));
		labelPatientTreatmentOverview.setText(language.getString("navi.link.patient.treatment.overview"));
	}
}
