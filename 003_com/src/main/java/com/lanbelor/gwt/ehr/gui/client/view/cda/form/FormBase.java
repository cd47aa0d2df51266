/*
 * Abstract GWT panel that lays out a clinical document form, fills it from prepopulation data,
 * validates it, and sends it to the server either to submit it or to archive it. init builds the
 * widgets from the per-form configuration found by getFormID, adds the enabled header sections,
 * lets the subclass add body sections through initSections and addSection, and wires the Submit,
 * Save and Cancel buttons. Submit and Save both first ask the CDA service to build a document from
 * the header getters and getSectionList. The returned bytes are kept in byteDocument and then
 * passed to the forms service's submit or archive call. The three buttons are disabled while this
 * two-step chain runs, and are re-enabled on each failure path, by resetForm, or after archiving.
 * Language events relabel the title and buttons and are forwarded to every section.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.cda.base.data.CdaType;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.ActiveProblemsSection;
import com.lanbelor.cda.base.data.section.AcuityAssessmentSection;
import com.lanbelor.cda.base.data.section.AllergiesSection;
import com.lanbelor.cda.base.data.section.AssessmentsSection;
import com.lanbelor.cda.base.data.section.CancerDiagnosisSection;
import com.lanbelor.cda.base.data.section.CodedAdvanceDirectivesSection;
import com.lanbelor.cda.base.data.section.CodedResultsSection;
import com.lanbelor.cda.base.data.section.CodedSocialHistorySection;
import com.lanbelor.cda.base.data.section.CodedVitalSignsSection;
import com.lanbelor.cda.base.data.section.DiagnosticResultsSection;
import com.lanbelor.cda.base.data.section.EDDispositionSection;
import com.lanbelor.cda.base.data.section.ImmunizationRecommendationsSection;
import com.lanbelor.cda.base.data.section.ImmunizationsSection;
import com.lanbelor.cda.base.data.section.IntravenousFluidsAdministeredSection;
import com.lanbelor.cda.base.data.section.PayersSection;
import com.lanbelor.cda.base.data.section.PhysicalExaminationWithSubSection;
import com.lanbelor.cda.base.data.section.PregnancyHistorySection;
import com.lanbelor.cda.base.data.section.ResolvedProblemsSection;
import com.lanbelor.cda.base.data.section.TransportModeSection;
import com.lanbelor.cda.base.data.section.base.EntrySection;
import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.base.SectionWithSubSection;
import com.lanbelor.cda.base.data.section.diagnosis.DischargeDiagnosisSection;
import com.lanbelor.cda.base.data.section.diagnosis.EDDiagnosisSection;
import com.lanbelor.cda.base.data.section.diagnosis.EncounterResultsSection;
import com.lanbelor.cda.base.data.section.diagnosis.HospitalAdmissionDiagnosisSection;
import com.lanbelor.cda.base.data.section.diagnosis.ReferralDiagnosisSection;
import com.lanbelor.cda.base.data.section.level2.AbdomenSection;
import com.lanbelor.cda.base.data.section.level2.AdvanceDirectivesSection;
import com.lanbelor.cda.base.data.section.level2.AgeSection;
import com.lanbelor.cda.base.data.section.level2.AssessmentPlanSection;
import com.lanbelor.cda.base.data.section.level2.BMISection;
import com.lanbelor.cda.base.data.section.level2.BreastSection;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.ChestWallSection;
import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.DischargeDietSection;
import com.lanbelor.cda.base.data.section.level2.EDConsultationsSection;
import com.lanbelor.cda.base.data.section.level2.EarsNoseMouthThroatSection;
import com.lanbelor.cda.base.data.section.level2.EarsSection;
import com.lanbelor.cda.base.data.section.level2.EndocrineSystemSection;
import com.lanbelor.cda.base.data.section.level2.ExtremitiesSection;
import com.lanbelor.cda.base.data.section.level2.EyesSection;
import com.lanbelor.cda.base.data.section.level2.FamilyMedicalHistorySection;
import com.lanbelor.cda.base.data.section.level2.FunctionalStatusSection;
import com.lanbelor.cda.base.data.section.level2.GeneralAppearanceSection;
import com.lanbelor.cda.base.data.section.level2.GenitaliaSection;
import com.lanbelor.cda.base.data.section.level2.HeadSection;
import com.lanbelor.cda.base.data.section.level2.HeartSection;
import com.lanbelor.cda.base.data.section.level2.HospitalCourseSection;
import com.lanbelor.cda.base.data.section.level2.HospitalStudiesSummarySection;
import com.lanbelor.cda.base.data.section.level2.IntegumentarySystemSection;
import com.lanbelor.cda.base.data.section.level2.LymphaticSystemSection;
import com.lanbelor.cda.base.data.section.level2.MouthThroatTeethSection;
import com.lanbelor.cda.base.data.section.level2.MusculoskeletalSystemSection;
import com.lanbelor.cda.base.data.section.level2.NeckSection;
import com.lanbelor.cda.base.data.section.level2.NeurologicSystemSection;
import com.lanbelor.cda.base.data.section.level2.NoseSection;
import com.lanbelor.cda.base.data.section.level2.PhysicalExaminationSection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.ProgressNoteSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForReferralSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.cda.base.data.section.level2.RectumSection;
import com.lanbelor.cda.base.data.section.level2.ReferralSourceSection;
import com.lanbelor.cda.base.data.section.level2.RespiratorySystemSection;
import com.lanbelor.cda.base.data.section.level2.ResultsSection;
import com.lanbelor.cda.base.data.section.level2.SocialHistorySection;
import com.lanbelor.cda.base.data.section.level2.SurgeriesListSection;
import com.lanbelor.cda.base.data.section.level2.SystemsReviewSection;
import com.lanbelor.cda.base.data.section.level2.ThoraxLungsSection;
import com.lanbelor.cda.base.data.section.level2.VesselsSection;
import com.lanbelor.cda.base.data.section.level2.VisibleImplantedMedicalDevicesSection;
import com.lanbelor.cda.base.data.section.level2.VitalSignsSection;
import com.lanbelor.cda.base.data.section.medication.AdmissionMedicationHistorySection;
import com.lanbelor.cda.base.data.section.medication.DispensationSection;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsAdministeredSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.base.data.section.medication.PharmaceuticalAdviceSection;
import com.lanbelor.cda.base.data.section.medication.PrescriptionSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresInterventionsSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresSection;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRsp;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SolvoVikSet;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_Forms;
import com.lanbelor.gwt.ehr.gui.client.rpc.EhrFormsCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.ConfigReader;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.AuthorSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.DocumentationOfSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.EncounterSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.HeaderBase;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.InFulfillmentOfSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.ParticipantSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.RecipientSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.ReferralSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PatientSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.SectionBase;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply getFormID, whose value serves three roles: it must name a CdaType constant, it
 * is the key for the form's configuration, and it is the language key for the title. They also
 * supply initSections, which should register body sections through addSection so that those
 * sections take part in prepopulation, validation, reset, relabelling and document creation.
 */
public abstract class FormBase extends FlowPanel implements LanguageChangeListener {

    /**
     * True from construction until the last step of init. resetForm uses it to choose between a
     * full init and a per-section reset, so an init that throws part way leaves it true and the
     * next reset builds the form again.
     */
    protected boolean bolInitForm;
    /**
     * Serialized document returned by createCDA. It is held only between that response and the
     * submit or archive call that sends it. init and resetForm set it back to null, and submit and
     * archive throw while it is null.
     */
    protected byte[] byteDocument = null;
    
    /**
     * Id taken from the prepopulation response and sent as the id of the document to create. It
     * stays null for a form started without prepopulation data and is cleared by every reset.
     */
    private Identifier objDocumentId;
    /**
     * Related-document list from the prepopulation response, passed unchanged into both creation
     * requests. It is null until doPrepopulation finds data and again after resetForm.
     */
    private ArrayList<RelatedDocument> objRelatedDocumentList;
    /**
     * Copied from the form configuration in init; getDataEnterer reads it to decide whether the
     * current user is sent as data enterer.
     */
    private boolean bolAddDataEnterer;
    /**
     * Present only when MainForm runs as a window. Otherwise it is null, and getPatient falls back
     * to the patient held by MainForm.
     */
    private PatientSection objPatientSection;
    private AuthorSection objAuthorSection;
    private RecipientSection objRecipientSection;
    private ParticipantSection objParticipantSection;
    private InFulfillmentOfSection objInFulfillmentOfSection;
    private DocumentationOfSection objDocumentationOfSection;
    /**
     * Unlike the other header sections, this one is created on every init and is only hidden when
     * the configuration disables it. doPrepopulation, validateForm and getEncounter therefore
     * always find an instance.
     */
    private EncounterSection objEncounterSection;
    /**
     * Never assigned in this class and protected so a subclass can set it. Every use here
     * null-checks it, and when it is set it claims the referring physician and the referral number
     * out of the participant and fulfilment lists.
     */
    protected ReferralSection objReferralSection;
    private Label lblFormTitle;
    private Button btnSubmit;
    private Button btnSave;
    private Button btnCancel;
    /**
     * Body sections in the order addSection received them. That order drives prepopulation,
     * validation, reset, relabelling and the order of sections in the created document.
     */
    protected ArrayList<SectionBase> objSectionList;
    /**
     * Optional observer. When it is set, it is told of a cancel, and after a successful submit it
     * is notified instead of the success popup being shown.
     */
    private FormSubmissionListener objFormListener = null;
    

    /**
     * Called by init after the header sections are added and after objSectionList is created, so
     * sections added here appear below the headers and can be registered with addSection.
     */
    protected abstract void initSections() throws Exception;
    public abstract String getFormID();

    /**
     * Builds no widgets, so init, or resetForm (which runs init while bolInitForm is true), has to
     * run before the buttons, title or sections are touched.
     */
    public FormBase() throws Exception {
        super();

        bolInitForm = true;
    }
    
    public FormSubmissionListener getFormSubmissionListener() {
        return objFormListener;
    }

    public void setFormSubmissionListener(FormSubmissionListener aFormSubmissionListener) {
        objFormListener = aFormSubmissionListener;
    }
    
    public void init() throws Exception {
        // Configuration for this form, looked up by form id. It supplies the data-enterer flag,
        // every header section switch and the archive-button switch read below.
        final SolvoVikSet objFormSet = ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getFormSet(getFormID());
        
        this.setStyleName("form");
        
        // A fresh list on each init, so sections registered by a previous initSections call are
        // not carried into the new list.
        objSectionList = new ArrayList<SectionBase>();
        byteDocument = null;
        objDocumentId = null;
        
        // Shows the raw form id until a language event replaces it with the translated title
        // through changeLanguage.
        lblFormTitle = new Label(getFormID());
        lblFormTitle.setStyleName("title");
        add(lblFormTitle);
        
        bolAddDataEnterer = objFormSet.isAddDataEnterer();

        // The patient panel is shown only in window mode; in other modes the patient comes from
        // MainForm when the document is built.
        if (MainForm.getInstance().isWindow()) {
            objPatientSection = new PatientSection();
            add(objPatientSection);
        } else {
            objPatientSection = null;
        }
        
        if (objFormSet.isEnableAuthorSection()) {
            // Only the author section is constructed with true; the remaining header sections
            // below are constructed with false.
            objAuthorSection = new AuthorSection(true);
            addHeaderSection(objAuthorSection);
        }
        
        if (objFormSet.isEnableRecipientSection()) {
            objRecipientSection = new RecipientSection(false);
            addHeaderSection(objRecipientSection);
        }
        
        // Created before the configuration check so the field is never null; a disabled encounter
        // section is hidden rather than omitted, and it is never added to the panel.
        objEncounterSection = new EncounterSection(false);
        if (objFormSet.isEnableEncounterSection()) {
            addHeaderSection(objEncounterSection);
        } else {
            objEncounterSection.setVisible(false);
        }
        
        if (objFormSet.isEnableParticipantSection()) {
            objParticipantSection = new ParticipantSection(false);
            addHeaderSection(objParticipantSection);
        }
        
        if (objFormSet.isEnableInFulfillmentOfSection()) {
            objInFulfillmentOfSection = new InFulfillmentOfSection(false);
            addHeaderSection(objInFulfillmentOfSection);
        }
        
        if (objFormSet.isEnableDocumentationOfSection()) {
            objDocumentationOfSection = new DocumentationOfSection(false);
            addHeaderSection(objDocumentationOfSection);
        }
        
        // Runs the subclass hook at this point so body sections follow the header sections in the
        // panel and appear before the button row.
        initSections();
        
        btnSubmit = ComponentUtilities.createButton("button.submit");
        // Validates the whole form, then disables all three buttons before starting the
        // asynchronous creation chain, so a second click cannot start a parallel request. The
        // buttons stay disabled until a callback or resetForm turns them back on.
        btnSubmit.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                try {
                    if (validateForm()) {
                        btnSubmit.setEnabled(false);
                        btnSave.setEnabled(false);
                        btnCancel.setEnabled(false);
                        submitForm();
                    } else {
                        // Invalid input only shows a warning; nothing was disabled, so the buttons
                        // stay usable for a correction.
                        new SpiritMessagePopup(true).showWarning("message.invalid.form.input", null, MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    }
                } catch (Exception e) {
                    // Errors thrown synchronously land here, including from validation or from
                    // submitForm itself, for example Enum.valueOf rejecting a form id that names
                    // no CdaType constant.
                    MainForm.getInstance().logger.info("Error occured when try to validate form. " + e.getMessage());
                    new SpiritMessagePopup(true).showError("message.error", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    // The chain never started, so no callback will re-enable the buttons; they are
                    // re-enabled here.
                    btnSubmit.setEnabled(true);
                    btnSave.setEnabled(true);
                    btnCancel.setEnabled(true);
                }
            }
        });
        
        btnSave = ComponentUtilities.createButton("button.save");
        // Same validation and disabling as Submit, but the chain ends in archive, which leaves the
        // entered data in place.
        btnSave.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                try {
                    if (validateForm()) {
                        btnSubmit.setEnabled(false);
                        btnSave.setEnabled(false);
                        btnCancel.setEnabled(false);
                        archiveForm();
                    } else {
                        new SpiritMessagePopup(true).showWarning("message.invalid.form.input", null, MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    }
                } catch (Exception e) {
                    MainForm.getInstance().logger.info("Error occured when try to validate form. " + e.getMessage());
                    new SpiritMessagePopup(true).showError("message.error", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    btnSubmit.setEnabled(true);
                    btnSave.setEnabled(true);
                    btnCancel.setEnabled(true);
                }
            }
        });
        
        btnCancel = ComponentUtilities.createButton("button.cancel");
        // Notifies the listener first and then clears the form. A failure in either step shows the
        // reset-failed popup. The buttons are not disabled during a cancel.
        btnCancel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                try {
                    if (objFormListener != null) {
                        objFormListener.onFormSubmissionCancel();
                    }
                    
                    resetForm();
                } catch (Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("message.form.reset.failed", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                }
            }
        });
        
        // Button row placed after all sections. Submit and Cancel are always added; Save is added
        // only when archiving is enabled.
        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.setWidth("50%");
        pnlButtonPanel.add(btnSubmit);
        // btnSave is created and wired even when archiving is off, so the many setEnabled calls on
        // it never meet a null. It is just hidden and left out of the row.
        if (objFormSet.isEnableFormArchiveButton()) {
            pnlButtonPanel.add(btnSave);
        } else {
            btnSave.setVisible(false);
        }
        pnlButtonPanel.add(btnCancel);
        add(pnlButtonPanel);
        
        // Empty styled panel appended after the button row; it holds no widgets.
        FlowPanel pnlBlank = new FlowPanel();
        pnlBlank.setStyleName("bottom_blank");
        add(pnlBlank);
        
        // Marks construction as complete, so later resetForm calls reset sections instead of
        // rebuilding the form.
        bolInitForm = false;
    }
    
    /**
     * Copies MainForm's prepopulation response into the form. When there is no response nothing is
     * changed. Otherwise the document id and related documents are kept for the next creation
     * request, and each header section that exists and has data is filled, followed by the body
     * sections.
     */
    public void doPrepopulation() throws Exception {
        CdaRetrieveRsp objResult = MainForm.getInstance().getPrepopData();
        
        if (objResult != null) {
            if (objPatientSection != null) {
                // The patient is taken from MainForm rather than from the response, and only when
                // the patient panel exists.
                objPatientSection.setPatient(MainForm.getInstance().getPatient());
            }
            
            objDocumentId = objResult.getId();
            objRelatedDocumentList = objResult.getRelatedDocumentList();
            
            EncompassingEncounter objEncounter = objResult.getEncounter();
            if (objEncounter != null) {
                // No null check on the section is needed because init always creates the encounter
                // section.
                objEncounterSection.setSectionEntries(objEncounter);
            }
            
            if (objAuthorSection != null && objResult.getAuthorList() != null) {
                objAuthorSection.setSectionEntries(objResult.getAuthorList());
            }
            
            if (objRecipientSection != null && objResult.getInformationRecipientList() != null) {
                objRecipientSection.setSectionEntries(objResult.getInformationRecipientList());
            }
            
            // Must run before the participant and fulfilment sections are filled, because it
            // removes the referral entries from those lists. For example, participants [A, R, B]
            // with the referring physician at index 1 leave [A, B] for the participant section,
            // and R goes to the referral section.
            if (objReferralSection != null) {
                int intPhysicianPosition = objReferralSection.getReferringPhysician(objResult.getParticipantList());
                int intReferralNumberPosition = objReferralSection.getReferralNumber(objResult.getInFulfillmentOfList());
                
                MedicalPerson objReferralPhysician = null;
                InFulfillmentOf objReferralNumber = null;
                // A position of -1 means the lookup found no entry; only non-negative positions
                // are read and removed.
                if (intPhysicianPosition > -1) {
                    objReferralPhysician = objResult.getParticipantList().get(intPhysicianPosition);
                    // The removal changes the response object's own list, which is the one
                    // MainForm returned and the one handed to the participant section below.
                    objResult.getParticipantList().remove(intPhysicianPosition);
                }
                if (intReferralNumberPosition > -1) {
                    objReferralNumber = objResult.getInFulfillmentOfList().get(intReferralNumberPosition);
                    objResult.getInFulfillmentOfList().remove(intReferralNumberPosition);
                }
                
                // The referral section is filled only when at least one of the two entries was
                // found.
                if (objReferralPhysician != null || objReferralNumber != null) {
                    objReferralSection.setSectionEntries(objReferralPhysician, objReferralNumber);
                }
            }
                
            if (objParticipantSection != null && objResult.getParticipantList() != null) {
                objParticipantSection.setSectionEntries(objResult.getParticipantList());
            }
                
            if (objInFulfillmentOfSection != null && objResult.getInFulfillmentOfList() != null) {
                objInFulfillmentOfSection.setSectionEntries(objResult.getInFulfillmentOfList());
            }
            
            if (objDocumentationOfSection != null && objResult.getDocumentationOf() != null) {
                // The response carries a single documentation entry; it is wrapped in a
                // one-element list because the section takes a list.
                ArrayList<DocumentationOf> objDocumentationOfList = new ArrayList<DocumentationOf>();
                objDocumentationOfList.add(objResult.getDocumentationOf());
                
                objDocumentationOfSection.setSectionEntries(objDocumentationOfList);
            }
            
            // Body sections are filled only when the response holds at least one section. Each
            // form section then looks through the whole response list for entries of its own type.
            if (objResult.getSectionList()!= null && !objResult.getSectionList().isEmpty()) {
            	MainForm.getInstance().logger.info("doPrepopulation: Prepopulate sections=" + objResult.getSectionList().size());
            	for (SectionBase objFormSection : objSectionList) {
            		setSection(objFormSection, objResult.getSectionList());
            	}       
            }
            
            MainForm.getInstance().logger.info("doPrepopulation: Setting prepopulation was successful!");
        } 
    }

	/**
	 * Routes a form section to one of three type-specific matchers, based on the runtime type of
	 * the Section returned by instanceOf. Narrative text is tested first, then sections with
	 * sub-sections, then entry sections; a probe that fits none of these is skipped without a log
	 * entry.
	 */
	private void setSection(SectionBase objFormSection, ArrayList<Section> objSectionList) throws Exception {
		Section objSectionInstance = objFormSection.instanceOf();
		
		if (objSectionInstance instanceof NarrativeTextSection) {
			MainForm.getInstance().logger.info("FormBase: setSection: FormSection '" + objFormSection.getName() + "', instance='NarrativeTextSection'");
			setTextSection(objFormSection, objSectionList);
		} else if (objSectionInstance instanceof SectionWithSubSection) {
			MainForm.getInstance().logger.info("FormBase: setSection: FormSection '" + objFormSection.getName() + "', instance='SectionWithSubSection'");
			setSectionWithSubSection(objFormSection, objSectionList);
		} else if (objSectionInstance instanceof EntrySection) {
			MainForm.getInstance().logger.info("FormBase: setSection: FormSection '" + objFormSection.getName() + "', instance='EntrySection'");
			setEntrySection(objFormSection, objSectionList);
		} 
	}
	
	/**
	 * Only PhysicalExaminationWithSubSection is handled here; any other sub-section type receives
	 * no data.
	 */
	private void setSectionWithSubSection(SectionBase objFormSection, ArrayList<Section> objSectionList) throws Exception {
		Section objSectionInstance = objFormSection.instanceOf();
		
		if (objSectionInstance instanceof PhysicalExaminationWithSubSection) {
			// Every response entry of the matching type is passed to setSection in list order, so
			// a response with two such entries produces two calls.
			for (Section objSection : objSectionList) {
				if (objSection instanceof PhysicalExaminationWithSubSection) {
					objFormSection.setSection(objSection);
				}
			}
		} 		
	}
	
	/**
	 * Pairs each narrative section type with response entries of the same type. The branches are
	 * tested top to bottom and only the first one the probe matches runs, so if one listed type
	 * extends another, the earlier branch decides. Within that branch, every matching response
	 * entry is passed to setSection in list order.
	 */
	private void setTextSection(SectionBase objFormSection, ArrayList<Section> objSectionList) throws Exception {
		Section objSectionInstance = objFormSection.instanceOf();
		
		if (objSectionInstance instanceof AbdomenSection) {
			// Same pattern in every branch: scan the full response list and call setSection for
			// each entry of the branch's type.
			for (Section objSection : objSectionList) {
				if (objSection instanceof AbdomenSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AdvanceDirectivesSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof AdvanceDirectivesSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof BreastSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof BreastSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof CarePlanSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof CarePlanSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ChestWallSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ChestWallSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof DischargeDietSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof DischargeDietSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EarsNoseMouthThroatSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EarsNoseMouthThroatSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EarsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EarsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EndocrineSystemSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EndocrineSystemSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ExtremitiesSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ExtremitiesSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EyesSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EyesSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof FamilyMedicalHistorySection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof FamilyMedicalHistorySection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof FunctionalStatusSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof FunctionalStatusSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof GeneralAppearanceSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof GeneralAppearanceSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof GenitaliaSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof GenitaliaSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof HeadSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof HeadSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof HeartSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof HeartSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof HospitalCourseSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof HospitalCourseSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof HospitalStudiesSummarySection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof HospitalStudiesSummarySection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof IntegumentarySystemSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof IntegumentarySystemSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof LymphaticSystemSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof LymphaticSystemSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof MouthThroatTeethSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof MouthThroatTeethSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof MusculoskeletalSystemSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof MusculoskeletalSystemSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof NeckSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof NeckSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof NeurologicSystemSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof NeurologicSystemSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof NoseSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof NoseSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof PresentIllnessSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof PresentIllnessSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ProgressNoteSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ProgressNoteSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ReasonForReferralSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ReasonForReferralSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ReasonForVisitSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ReasonForVisitSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof RectumSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof RectumSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof RespiratorySystemSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof RespiratorySystemSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ResultsSection) {
			// ResultsSection is tested here, after many other types; moving a branch changes which
			// one a subtype probe hits first.
			for (Section objSection : objSectionList) {
				if (objSection instanceof ResultsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof SocialHistorySection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof SocialHistorySection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof SurgeriesListSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof SurgeriesListSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof SystemsReviewSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof SystemsReviewSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ThoraxLungsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ThoraxLungsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof VesselsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof VesselsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof VisibleImplantedMedicalDevicesSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof VisibleImplantedMedicalDevicesSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof VitalSignsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof VitalSignsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AssessmentPlanSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof AssessmentPlanSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ChiefComplaintSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ChiefComplaintSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EDConsultationsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EDConsultationsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof PhysicalExaminationSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof PhysicalExaminationSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ReferralSourceSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ReferralSourceSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof BMISection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof BMISection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AgeSection) {
			// A form section whose probe matches no branch in this chain receives nothing and
			// nothing is logged, unlike setEntrySection, which logs a warning.
			for (Section objSection : objSectionList) {
				if (objSection instanceof AgeSection) {
					objFormSection.setSection(objSection);
				}
			}
		} 
	}
    
    /**
     * Entry-section counterpart of setTextSection. It uses the same first-branch-wins type chain
     * and calls setSection for every matching response entry in list order; a probe that matches
     * no branch is reported in the log.
     */
    private void setEntrySection(SectionBase objFormSection, ArrayList<Section> objSectionList) throws Exception {
		Section objSectionInstance = objFormSection.instanceOf();
		
		if (objSectionInstance instanceof ActiveProblemsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ActiveProblemsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AcuityAssessmentSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof AcuityAssessmentSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AllergiesSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof AllergiesSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof CancerDiagnosisSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof CancerDiagnosisSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof CodedResultsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof CodedResultsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof CodedSocialHistorySection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof CodedSocialHistorySection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof CodedVitalSignsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof CodedVitalSignsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof DiagnosticResultsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof DiagnosticResultsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ImmunizationRecommendationsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ImmunizationRecommendationsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ImmunizationsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ImmunizationsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof PayersSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof PayersSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ProceduresInterventionsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ProceduresInterventionsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ProceduresSection) {
			// ProceduresSection is tested after ProceduresInterventionsSection, so a probe of
			// either type stops at the first of these two branches that its class satisfies.
			for (Section objSection : objSectionList) {
				if (objSection instanceof ProceduresSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ResolvedProblemsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ResolvedProblemsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof DischargeDiagnosisSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof DischargeDiagnosisSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof HospitalAdmissionDiagnosisSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof HospitalAdmissionDiagnosisSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof ReferralDiagnosisSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof ReferralDiagnosisSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EDDiagnosisSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EDDiagnosisSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AdmissionMedicationHistorySection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof AdmissionMedicationHistorySection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof HospitalDischargeMedicationsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof HospitalDischargeMedicationsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof MedicationsAdministeredSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof MedicationsAdministeredSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof MedicationsSection) {
			// MedicationsSection follows the admission, discharge and administered medication
			// branches; the order only matters if one of these types extends another.
			for (Section objSection : objSectionList) {
				if (objSection instanceof MedicationsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof DispensationSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof DispensationSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof PrescriptionSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof PrescriptionSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof PharmaceuticalAdviceSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof PharmaceuticalAdviceSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof PregnancyHistorySection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof PregnancyHistorySection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EDDispositionSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EDDispositionSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof IntravenousFluidsAdministeredSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof IntravenousFluidsAdministeredSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof TransportModeSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof TransportModeSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof AssessmentsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof AssessmentsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof CodedAdvanceDirectivesSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof CodedAdvanceDirectivesSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else if (objSectionInstance instanceof EncounterResultsSection) {
			for (Section objSection : objSectionList) {
				if (objSection instanceof EncounterResultsSection) {
					objFormSection.setSection(objSection);
				}
			}
		} else {
			// Only the entry-section chain logs an unmatched form section; the section simply
			// keeps its current content.
			MainForm.getInstance().logger.warning("setEntrySection: No mapping for section found.");
		}
	}

    /**
     * Null unless doPrepopulation found a response, and null again after each reset; creation
     * requests pass it on as is.
     */
    protected Identifier getDocumentId() throws Exception {
        return objDocumentId;
    }
    
    /**
     * Prefers the patient held by the patient panel in window mode, otherwise the patient held by
     * MainForm.
     */
    protected EhrPatientClientDto getPatient() throws Exception {
        if (objPatientSection != null) {
            return objPatientSection.getPatient();
        }
        return MainForm.getInstance().getPatient();
    }
    
    /**
     * Without an author section the author list is built from the current user, stamped with the
     * current time, and always holds exactly one entry.
     */
    private List<MedicalPerson> getAuthorList() throws Exception {
        if (objAuthorSection != null) {
            return objAuthorSection.getEntryList();
        }
        
        SpiritUserClientDto objUser = MainForm.getInstance().getUser();
        List<MedicalPerson> objAuthorList = new ArrayList<MedicalPerson>();
        objAuthorList.add(new MedicalPerson(new Date(), objUser));
        
        return objAuthorList;
    }
    
    /**
     * Builds a fresh entry for the current user, stamped with the current time, on each call when
     * the configuration asks for a data enterer; otherwise returns null.
     */
    private MedicalPerson getDataEnterer() throws Exception {
        if (bolAddDataEnterer) {
            return new MedicalPerson(new Date(), MainForm.getInstance().getUser());
        } else {
            return null;
        }
    }
    
    /**
     * Null, not an empty list, when the form has no recipient section.
     */
    private List<MedicalPerson> getRecipientList() throws Exception {
        if (objRecipientSection != null) {
            return objRecipientSection.getEntryList();
        }
        return null;
    }

    /**
     * Starts from the participant section's entries, or null when there is no such section, and
     * appends the referring physician from the referral section. This reverses the extraction in
     * doPrepopulation: [A, B] plus physician R becomes [A, B, R], so R ends up last rather than at
     * its original position.
     */
    private List<MedicalPerson> getParticipantList() throws Exception {
    	List<MedicalPerson> objMedicalPersonList = null;
    	
        if (objParticipantSection != null) {
            objMedicalPersonList = objParticipantSection.getEntryList();
        }
        
        if (objReferralSection != null) {
            MedicalPerson objReferringPhysician = objReferralSection.getReferringPhysician();
            
            if (objReferringPhysician != null) {
                // A list is created only when there is a physician to add, so the result stays
                // null when neither source has anything.
                if (objMedicalPersonList == null) {
                    objMedicalPersonList = new ArrayList<MedicalPerson>();
                }

                objMedicalPersonList.add(objReferringPhysician);
            }
        }
        
        return objMedicalPersonList;
    }

    /**
     * Mirrors getParticipantList for fulfilment entries. The section's list is used when present,
     * the referral number is appended at the end, and the result is null when both are absent.
     */
    private List<InFulfillmentOf> getInFulfillmentOf() throws Exception {
    	List<InFulfillmentOf> objInFulfillmentOfList = null;
					
        if (objInFulfillmentOfSection != null) {
            objInFulfillmentOfList = objInFulfillmentOfSection.getEntryList();
        }
        
        if (objReferralSection != null) {
            InFulfillmentOf objReferralNumber = objReferralSection.getReferralNumber();
            
            if (objReferralNumber != null) {
                if (objInFulfillmentOfList == null) {
                    objInFulfillmentOfList = new ArrayList<InFulfillmentOf>();
                }

                objInFulfillmentOfList.add(objReferralNumber);
            }
        }
    
        return objInFulfillmentOfList;
    }

    /**
     * Returns the first entry of the documentation section when it has any, ignoring further
     * entries. Otherwise it builds a default entry with the current user as the only performer,
     * and the entry and the performer share one timestamp taken here.
     */
    protected DocumentationOf getDocumentationOf() throws Exception {
        if (objDocumentationOfSection != null) {
            List<DocumentationOf> objDocumentationOfList = objDocumentationOfSection.getEntryList();
            if (objDocumentationOfList != null && !objDocumentationOfList.isEmpty()) {
                return objDocumentationOfList.get(0);
            }
        }
        
        Date objDate = new Date();
        ArrayList<MedicalPerson> objPerformerList = new ArrayList<MedicalPerson>();
        MedicalPerson objPerformer = new MedicalPerson(objDate, MainForm.getInstance().getUser(), "PRF");
        objPerformerList.add(objPerformer);
        
        // The codes in this default entry and in the performer above are fixed literals and do not
        // depend on the form.
        return new DocumentationOf("PCPR", objDate, objPerformerList);
    }
    
    /**
     * Returns the encounter section's current value; init always creates that section, hidden or
     * not.
     */
    private EncompassingEncounter getEncounter() throws Exception {
        if (objEncounterSection != null) {
            return objEncounterSection.getEntryList();
        }
        return null;
    }
    
    /**
     * Stays true until init has run to completion.
     */
    public boolean isInitForm() {
        return bolInitForm;
    }
    
    /**
     * Header sections are only added to the panel. They are not put in objSectionList, and the
     * fields above handle their validation, reset and relabelling.
     */
    protected void addHeaderSection(HeaderBase objSection) throws Exception {
        add(objSection);
    }
    
    /**
     * Registers a body section in objSectionList and adds it to the panel. A section added with
     * plain add would be shown but neither prepopulated, validated, reset, relabelled nor sent.
     */
    protected void addSection(SectionBase objSection) throws Exception {
        objSectionList.add(objSection);
        add(objSection);
    }
    
    /**
     * Builds a new list of each registered section's data in registration order, leaving out
     * sections whose getSection returns null. For example, three panels where the second yields
     * null give a two-element list.
     */
    protected ArrayList<Section> getSectionList() throws Exception {
        ArrayList<Section> objSectionList = new ArrayList<Section>();
        
        for (SectionBase objSectionPanel : this.objSectionList) {
            Section objSection = objSectionPanel.getSection();
            if(objSection != null) {
                objSectionList.add(objSection);
            }
        }
        
        return objSectionList;
    }
    
    /**
     * Every section is validated even after one fails, because the result is only lowered to false
     * and never used to stop early. The form is valid only if all present sections return true,
     * and an absent optional section counts as valid.
     */
    protected boolean validateForm() throws Exception {
        boolean bolIsValid = true;
        
        if (objPatientSection != null) {
            boolean bolIsValidSection = objPatientSection.validate();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        if (objAuthorSection != null) {
            boolean bolIsValidSection = objAuthorSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        if (objRecipientSection != null) {
            boolean bolIsValidSection = objRecipientSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        if (objParticipantSection != null) {
            boolean bolIsValidSection = objParticipantSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        if (objInFulfillmentOfSection != null) {
            boolean bolIsValidSection = objInFulfillmentOfSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        if (objDocumentationOfSection != null) {
            boolean bolIsValidSection = objDocumentationOfSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        // The encounter section is validated even when it is hidden because the configuration
        // disabled it.
        if (objEncounterSection != null) {
            boolean bolIsValidSection = objEncounterSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        if (objReferralSection != null) {
            boolean bolIsValidSection = objReferralSection.validateSection();
            if (!bolIsValidSection) {
                bolIsValid = bolIsValidSection;
            }
        }
        
        // objSectionList is null only before init has reached its list creation.
        if (objSectionList != null) {
            for (SectionBase objSection : objSectionList) {
                boolean bolIsValidSection = objSection.validateSection();
                if (!bolIsValidSection) {
                    bolIsValid = bolIsValidSection;
                }
            }
        }
        
        return bolIsValid;
    }
    
    /**
     * Before init has completed, this runs init, which builds the form. Afterwards it resets every
     * body section and header section that exists. Both paths then clear the stored document data
     * and re-enable the buttons.
     */
    public void resetForm() throws Exception {
        if (bolInitForm) {
            init();
        } else {
            if (objSectionList != null) {
                for (SectionBase objSection : objSectionList) {
                    objSection.reset();
                }
            }
            if (objPatientSection != null) {
                objPatientSection.reset();
            }
            if (objAuthorSection != null) {
                objAuthorSection.reset();
            }
            if (objRecipientSection != null) {
                objRecipientSection.reset();
            }
            if (objParticipantSection != null) {
                objParticipantSection.reset();
            }
            if (objInFulfillmentOfSection != null) {
                objInFulfillmentOfSection.reset();
            }
            if (objDocumentationOfSection != null) {
                objDocumentationOfSection.reset();
            }
            if (objEncounterSection != null) {
                objEncounterSection.reset();
            }
            if (objReferralSection != null) {
                objReferralSection.reset();
            }
        }
        
        // Cleared on both paths so the next creation request carries no id or related documents
        // from prepopulation, and submit or archive cannot resend an old document.
        byteDocument = null;
        objDocumentId = null;
        objRelatedDocumentList = null;
        // Re-enabling here is what releases the buttons after a successful submit or a cancel.
        btnSubmit.setEnabled(true);
        btnSave.setEnabled(true);
        btnCancel.setEnabled(true);
    }
    
    /**
     * Second step of the Submit chain: sends the document bytes created by submitForm to the forms
     * service together with the form id and patient. It throws when no document bytes are present,
     * which the caller in submitForm's callback catches.
     */
    protected void submit() throws Exception {
        if (byteDocument == null) {
            throw new Exception("Submit form request cannot be processed, no form given.");
        }

        SubmitFormRq request = new SubmitFormRq();
        request.setDocument(byteDocument);
        request.setFormID(getFormID());
        request.setPatient(getPatient());
        
        // The inner callback handles results, and the overridden showErrorMessage supplies the
        // failure popup with the submit-specific message key.
        EhrFormsCallback cb = new EhrFormsCallback(new AsyncCallback<SubmitFormRsp>() {
            @Override
            public void onFailure(Throwable caught) {
                // On failure the form content is kept and the buttons are re-enabled so the user
                // can retry.
                btnSubmit.setEnabled(true);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
            }

            @Override
            public void onSuccess(SubmitFormRsp result) {
                try {
                    // Scrolls both the main panel and the browser window to the top.
                    MainForm.getInstance().getMainPanel().scrollToTop();
                    Window.scrollTo(0, 0);

                    // The form is cleared before the listener or popup runs, which also re-enables
                    // the buttons and drops the document id and bytes.
                    resetForm();
                    
                    if (objFormListener != null) {
                        objFormListener.onFormSubmission();
                    } else {
                        // Only the first success detail string from the response is shown. A list
                        // ["a", "b"] shows "a", and a missing or empty list shows an empty detail.
                        StringBuffer objDetail = new StringBuffer();
                        if (result.getResponseDetail() != null) {
                            List<String> objDetailList = result.getResponseDetail().getListSuccess();
                            if (objDetailList != null && objDetailList.size() >= 1) {
                                objDetail = objDetail.append(objDetailList.get(0));
                            }
                        }
                        new SpiritMessagePopup(true).showInfo("message.submit.document.success", objDetail.toString(), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while resetting or notifying is reported here, and the form-list
                    // step below still runs.
                    new SpiritMessagePopup(true).showError("message.form.reset.failed", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                }
                
                //Show the form list after submitting
                try {
                	// Kept in its own try so that the prepopulation data is dropped and the form
                	// list shown even when the block above failed. Dropping the prepopulation data
                	// prevents a later form from prepopulating from the same response.
                	MainForm.getInstance().resetPrepopData();
                	MainForm.getInstance().showFormList();
                } catch (Throwable e) {
                	e.printStackTrace();
                	MainForm.getInstance().logger.severe("FormBase.submit.onSuccess" + e.getMessage());
                }
            }
        }, MainForm.getInstance().getEhrCallbackListener()) {
            @Override
            public void showErrorMessage(Throwable caught) {
                new SpiritMessagePopup(true).showError("message.submit.document.failed", SpiritMessagePopup.convertStackTraceToString(caught), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
            }
        };
        EhrRS_Forms.Util.getInstance().submitForm(request, cb);
    }
    
    /**
     * Second step of the Save chain. Besides the fields submit sends, the request carries the
     * archiver address supplied by MainForm. It throws when no document bytes are present.
     */
    protected void archive() throws Exception {
        if (byteDocument == null) {
            throw new Exception("Archive form request cannot be processed, no document given.");
        }

        ArchiveFormRq request = new ArchiveFormRq();
        request.setDocument(byteDocument);
        request.setFormArchiverURL(MainForm.getInstance().getFormArchiverURL());
        request.setFormID(getFormID());
        request.setPatient(getPatient());
        
        EhrFormsCallback cb = new EhrFormsCallback(new AsyncCallback<ArchiveFormRsp>() {
            @Override
            public void onFailure(Throwable caught) {
                btnSubmit.setEnabled(true);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
            }

            @Override
            public void onSuccess(ArchiveFormRsp result) {
                try {
                    StringBuffer objDetail = new StringBuffer();
                    if (result.getResponseDetail() != null) {
                        List<String> objDetailList = result.getResponseDetail().getListSuccess();
                        if (objDetailList != null && objDetailList.size() >= 1) {
                            objDetail = objDetail.append(objDetailList.get(0));
                        }
                    }
                    new SpiritMessagePopup(true).showInfo("message.archive.document.success", objDetail.toString(), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                } catch (Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("message.form.reset.failed", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                }

                // Archiving does not reset the form, so the buttons are re-enabled here
                // explicitly, after the popup and even when building it failed.
                btnSubmit.setEnabled(true);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
            }
        }, MainForm.getInstance().getEhrCallbackListener()) {
            @Override
            public void showErrorMessage(Throwable caught) {
                new SpiritMessagePopup(true).showError("message.archive.document.failed", SpiritMessagePopup.convertStackTraceToString(caught), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
            }
        };
        EhrRS_Forms.Util.getInstance().archiveForm(request, cb);
    }
    
    /**
     * First step of Save: collects the header data from the getters and the body sections into a
     * creation request and asks the CDA service to build the document. The callback stores the
     * result and calls archive. Unlike submitForm, no title is set.
     */
    protected void archiveForm() throws Exception {
        CdaCreationRq rq = new CdaCreationRq();
        // Enum.valueOf throws IllegalArgumentException when the form id names no CdaType constant;
        // the exception reaches the Save handler, which shows it and re-enables the buttons.
        rq.setCdaType(CdaType.valueOf(getFormID()).toString());
        rq.setId(getDocumentId());
        rq.setPatient(getPatient());
        rq.setAuthorList(getAuthorList());
        rq.setDataEnterer(getDataEnterer());
        rq.setInformationRecipientList(getRecipientList());
        rq.setParticipantList(getParticipantList());
        rq.setInFulfillmentOfList(getInFulfillmentOf());
        rq.setDocumentationOf(getDocumentationOf());
        // The related documents from prepopulation are passed on directly; after a reset this is
        // null.
        rq.setRelatedDocumentList(objRelatedDocumentList);
        rq.setEncounter(getEncounter());
        rq.setSectionList(getSectionList());
        
        EhrFormsCallback cb = new EhrFormsCallback(new AsyncCallback<CdaCreationRsp>() {
            @Override
            public void onFailure(Throwable caught) {
                btnSubmit.setEnabled(true);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
            }

            @Override
            public void onSuccess(CdaCreationRsp result) {
                try {
                    // The document bytes must be stored before archive runs, because archive reads
                    // them from the field and throws when they are missing.
                    byteDocument = result.getCda();
                    
                    archive();
                } catch (Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("message.create.document.failed", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    // Re-enables the buttons because archive did not start, so no later callback
                    // will do so.
                    btnSubmit.setEnabled(true);
                    btnSave.setEnabled(true);
                    btnCancel.setEnabled(true);
                }
            }
        }, MainForm.getInstance().getEhrCallbackListener()) {
            @Override
            public void showErrorMessage(Throwable caught) {
                new SpiritMessagePopup(true).showError("message.create.document.failed", SpiritMessagePopup.convertStackTraceToString(caught), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
            }
        };
        EhrRS_Cda.Util.getInstance().createCDA(rq, cb);
    }
    
    /**
     * First step of Submit. It builds the same creation request as archiveForm plus a title, then
     * the callback stores the created document and calls submit.
     */
    protected void submitForm() throws Exception {
        CdaCreationRq rq = new CdaCreationRq();
        rq.setCdaType(CdaType.valueOf(getFormID()).toString());
        rq.setId(getDocumentId());
        // The title is the form id translated with the current language properties, so it follows
        // the language in effect at submit time.
        rq.setTitle(MainForm.getInstance().getLanguageProperties().getString(getFormID()));
        rq.setPatient(getPatient());
        rq.setAuthorList(getAuthorList());
        rq.setDataEnterer(getDataEnterer());
        rq.setInformationRecipientList(getRecipientList());
        rq.setParticipantList(getParticipantList());
        rq.setInFulfillmentOfList(getInFulfillmentOf());
        rq.setDocumentationOf(getDocumentationOf());
        rq.setRelatedDocumentList(objRelatedDocumentList);
        rq.setEncounter(getEncounter());
        rq.setSectionList(getSectionList());
        
        EhrFormsCallback cb = new EhrFormsCallback(new AsyncCallback<CdaCreationRsp>() {
            @Override
            public void onFailure(Throwable caught) {
                btnSubmit.setEnabled(true);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
            }

            @Override
            public void onSuccess(CdaCreationRsp result) {
                try {
                    // Same ordering need as in archiveForm: submit reads byteDocument and throws
                    // if the response left it null.
                    byteDocument = result.getCda();

                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("message.create.document.failed", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
                    // submit did not start its request, so the buttons are re-enabled here.
                    btnSubmit.setEnabled(true);
                    btnSave.setEnabled(true);
                    btnCancel.setEnabled(true);
                }
            }
        }, MainForm.getInstance().getEhrCallbackListener()) {
            @Override
            public void showErrorMessage(Throwable caught) {
                new SpiritMessagePopup(true).showError("message.create.document.failed", SpiritMessagePopup.convertStackTraceToString(caught), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
            }
        };
        EhrRS_Cda.Util.getInstance().createCDA(rq, cb);
    }

    /**
     * Does exactly what onLanguageChange does: relabels the title and buttons, then forwards the
     * language to each existing header section and each registered body section. It needs init to
     * have run, since changeLanguage uses the title label and buttons.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        changeLanguage(objLanguageProperties);
        
        if (objPatientSection != null) {
            objPatientSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objAuthorSection != null) {
            objAuthorSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objRecipientSection != null) {
            objRecipientSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objParticipantSection != null) {
            objParticipantSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objInFulfillmentOfSection != null) {
            objInFulfillmentOfSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objDocumentationOfSection != null) {
            objDocumentationOfSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objEncounterSection != null) {
            objEncounterSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        // The referral section is only relabelled when a subclass has set it.
        if (objReferralSection != null) {
            objReferralSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objSectionList != null) {
            for (SectionBase objSection : objSectionList) {
                objSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
            }
        }
    }

    /**
     * Same sequence as the initial-language handler: the form's own labels change first, then each
     * section present in the form is told of the new language and direction.
     */
    @Override
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        changeLanguage(objLanguageProperties);
        
        if (objPatientSection != null) {
            objPatientSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objAuthorSection != null) {
            objAuthorSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objRecipientSection != null) {
            objRecipientSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objParticipantSection != null) {
            objParticipantSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objInFulfillmentOfSection != null) {
            objInFulfillmentOfSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objDocumentationOfSection != null) {
            objDocumentationOfSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objEncounterSection != null) {
            objEncounterSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objReferralSection != null) {
            objReferralSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        if (objSectionList != null) {
            for (SectionBase objSection : objSectionList) {
                objSection.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
            }
        }
    }
    
    /**
     * The title is looked up with the form id as key, and each button with the key it was created
     * with, so the labels follow the newly chosen language.
     */
    private void changeLanguage(LanguageProperties objLanguageProperties) {
        lblFormTitle.setText(objLanguageProperties.getString(getFormID()));
        
        btnSubmit.setText(objLanguageProperties.getString("button.submit"));
        btnSave.setText(objLanguageProperties.getString("button.save"));
        btnCancel.setText(objLanguageProperties.getString("button.cancel"));
    }
}
