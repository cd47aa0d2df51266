/*
 * Builds a form for creating an EFA folder or changing consent on an existing one, and sends the
 * request to the EhrRS_EFA remote service. The form has two parts: a folder metadata part
 * (EFAFolderData) and a consent editor (EFAConsentEdit). The submit handler checks both parts,
 * gathers consent data and then takes one of two paths. If isFolderDataEditable is true, it
 * creates the folder with permissions; if false, it updates the permissions of the existing
 * folder. The chosen setEFAData overload sets that flag. When a BPPC document is given, its
 * current consent is loaded asynchronously into both parts. setUser and setPatientData must be
 * called before submitting, because the requests read user and patientDto.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.efa;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_EFA;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Also listens for language and authorization events, and passes language changes on to both child
 * parts.
 */
public class EFAInsertView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener
{
	private SpiritUserClientDto user = null;

	private Label labelReportInsert = null;
	private Grid gridMain = null;
	
	private EFAFolderData folderData = null;
	private EFAConsentEdit efaConsentEditView = null;
	
	/**
	 * True after setUser or setEFAData(purpose code, ...), which sets up the create-folder flow.
	 * False after setEFAData(folder, ...), which sets up the update-consent flow on an existing
	 * folder.
	 */
	private boolean isFolderDataEditable = true;
	
	private Button buttonSubmit = null;
	
	/**
	 * Set asynchronously once the content type list box has loaded its items. It stays null if the
	 * configured code is not among them, and createSubmission then puts null into the submission
	 * set.
	 */
	private IHEClassificationClientDto submissionContentTypeCode = null;

	/**
	 * Sent as the patient in every create, query and update request. clearData does not reset it.
	 */
	private EhrPatientClientDto patientDto = null;

	/**
	 * Set by the language callbacks and passed to every popup. Until the first callback, the
	 * popups receive null here and in language.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	public EFAInsertView(Configuration portalConfiguration, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception
	{
		super("5", true);
		
		setSize("1024px", "1px");
		setStyleName("bg_document_create bg_ltr");
		
		// Reads the configured content type code that identifies the submission set content type,
		// using a two-level section path plus a key.
		final String contentTypeCode = portalConfiguration.getStringValue(new String[] { "Document Insert", "Case Record" }, "Content Type Code");
		final SpiritValueSetListBox comboContentTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ContentTypeCodes);
		comboContentTypeCode.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
		{
			public void onInitializationFinished(Collection<SpiritListBoxItem> items)
			{
				// Runs only after the list box has finished loading, so this field may still be
				// null if the user submits very early.
				submissionContentTypeCode = (IHEClassificationClientDto) comboContentTypeCode.getObject(contentTypeCode);
				if (submissionContentTypeCode == null)
				{
					new SpiritMessagePopup(true).showError("Please configure Content Type Code! Configuration EllaLin - Client - Document Insert - Case Record select 'Content Type Code'");
				}
			}
		});
		// This list box is fixed to English. It is not updated in onLanguageChange.
		comboContentTypeCode.changeLanguage("en");

		// Row 2 is never filled, so it only adds space between the form and the submit row.
		Grid mainGrid = new Grid(4, 1);
		mainGrid.setCellSpacing(0);
		mainGrid.setCellPadding(0);
		mainGrid.setWidth("1024px");
		
		labelReportInsert = new Label("Dokument einbringen");
		labelReportInsert.setStyleName("label_title");

		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelReportInsert);
		
		folderData = new EFAFolderData(portalConfiguration);

		efaConsentEditView = new EFAConsentEdit(portalConfiguration, organisations);
		
		Grid submitButtonGrid = EhrConstants.createControlGrid(2);
		submitButtonGrid.getCellFormatter().setWidth(0, 1, "100");
		submitButtonGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT);
		buttonSubmit = new Button();
		buttonSubmit.setText("submit");
		buttonSubmit.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// check complete metadata
				if (!isCompleteMetadataAvailable()) return;

				EFAConsentData consentData = new EFAConsentData();
				consentData.setHealthRecordManagement(folderData.getHealthRecordManagement());
				consentData.setConsentDescription(efaConsentEditView.getConsentDescription());
				consentData.setStakeholder(efaConsentEditView.getStakeholder());
				
				// Editable folder data means a new folder is created. Otherwise only the consent
				// of the existing folder is updated.
				if (isFolderDataEditable)
				{
					SourceSubmissionClientDto submission = createSubmission();
					// There is no existing BPPC document, so the folder is created with the edited
					// consent data alone.
					if (efaConsentEditView.getBPPCDocument() == null)
					{
						submit(submission, consentData, null);
					}
					else
					{
						// The existing BPPC document is always sent. The edited consent fields are
						// added only if the user changed them; otherwise consentData is null and
						// submit leaves those request fields unset.
						if (efaConsentEditView.isMetadataModified())
						{
							submit(submission, consentData, efaConsentEditView.getBPPCDocument());
						}
						else
						{
							submit(submission, null, efaConsentEditView.getBPPCDocument());
						}
					}
				}
				else
				{
					// writeConsent returns without any message if the consent was not modified, so
					// this click can have no visible effect.
					writeConsent(consentData, folderData.getFolderMetadata().getCodeList(), efaConsentEditView.getBPPCDocument());
				}
			}
		});
		
		// Row 1 is left empty as a spacer between the folder part and the consent part.
		gridMain = new Grid(3, 1);
		gridMain.setWidget(0, 0, folderData);
		gridMain.setWidget(2, 0, efaConsentEditView);
		gridMain.setCellSpacing(0);
		gridMain.setCellPadding(0);

		submitButtonGrid.setWidget(0, 0, buttonSubmit);
		
		mainGrid.setWidget(0, 0, headerGrid);
		mainGrid.setWidget(1, 0, gridMain);
		mainGrid.setWidget(3, 0, submitButtonGrid);

		mainGrid.getCellFormatter().setHeight(0, 0, "30px");
		mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		setWidget(mainGrid);
	}
	
	/**
	 * Clears only the two child parts. user, patientDto and isFolderDataEditable keep their
	 * values.
	 */
	public void clearData()
	{
		folderData.clearData();
		efaConsentEditView.clearData();
	}
	
	/**
	 * Resets the form to the create flow for the new user. The user is needed later by
	 * createSubmission.
	 */
	public void setUser(SpiritUserClientDto user)
	{
		clearData();
		isFolderDataEditable = true;
		this.user = user;
		folderData.setUser(user);
	}
	
	/**
	 * Sets up the create flow, with the folder purpose code filled in ahead of time.
	 */
	public void setEFAData(IHEClassificationClientDto efaPurposeCode, DocumentClientDto bppcDocument)
	{
		clearData();
		
		isFolderDataEditable = true;
		
		folderData.setPurposeCode(efaPurposeCode);
		efaConsentEditView.setBppcDocument(bppcDocument);
		
		if (bppcDocument != null) getConsentData(bppcDocument);
	}
	
	/**
	 * Sets up the update flow for an existing folder. Submit then calls writeConsent, using this
	 * folder's code list.
	 */
	public void setEFAData(FolderClientDto efaFolderMetadata, DocumentClientDto bppcDocument)
	{
		clearData();
		
		isFolderDataEditable = false;
		
		folderData.setFolderMetadata(efaFolderMetadata);
		efaConsentEditView.setBppcDocument(bppcDocument);
		
		if (bppcDocument != null) getConsentData(bppcDocument);
	}
	
	public void setPatientData(EhrPatientClientDto patientDto)
	{
		this.patientDto = patientDto;
	}
	
	public boolean hasPatientData()
	{
		return (patientDto != null);
	}
	
	public EhrPatientClientDto getPatientData()
	{
		return patientDto;
	}

	/**
	 * Builds the submission from the current user and the folder metadata. The first uid of the
	 * user becomes the author person, and the OID of the login organisation becomes the only
	 * author institution. The submission set name and description are copied from the folder
	 * metadata. This fails if setUser has not been called.
	 */
	private SourceSubmissionClientDto createSubmission()
	{
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();

		SubmissionSetClientDto ss = new SubmissionSetClientDto();
		ArrayList<String> institutions = new ArrayList<String>();
		institutions.add(user.getLoginOrganisation().getOid());
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(user.getUid()[0]);
		author.setInstitution(institutions);
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto>();
		authors.add(author);
		
		ss.setAuthor(authors);
		ss.setIntendedRecipient(efaConsentEditView.getRecipients());
		ss.setName(folderData.getFolderMetadata().getName());
		ss.setDescription(folderData.getFolderMetadata().getDescription());
		ss.setContentTypeCode(submissionContentTypeCode);

		submission.setSubmissionSet(ss);
		submission.setFolder(folderData.getFolderMetadata());
		
		return submission;
	}
	
	/**
	 * Checks the folder part first, so if both parts are incomplete only the folder warning
	 * appears.
	 */
	private boolean isCompleteMetadataAvailable()
	{
		if (!folderData.isFolderMetadataComplete())
		{
			new SpiritMessagePopup(true).showWarning("report.create.folder.data.incomplete", null, language, direction);
			return false;
		}

		if (!efaConsentEditView.isConsentComplete())
		{
			new SpiritMessagePopup(true).showWarning("report.create.efa.consent.data.incomplete", null, language, direction);
			return false;
		}

		return true;
	}
	
	/**
	 * Builds an EFACreateRq. The consent fields are filled only when consentData is not null. The
	 * BPPC document may be null, and it is set as given.
	 */
	private void submit(SourceSubmissionClientDto submission, EFAConsentData consentData, DocumentClientDto bppcDocument)
	{
		if (submission == null) return;
		
		EFACreateRq request = new EFACreateRq();
		
		request.setPatient(getPatientData());
		request.setSrcSubmission(submission);
		
		if (consentData != null)
		{
			request.setHealthRecordManagement(consentData.getHealthRecordManagement());
			request.setConsent(consentData.getConsentDescription());
			request.setStakeholderList(consentData.getStakeholder());
		}

		request.setEFAPatientConsent(bppcDocument);
		
		// The ProvideAndRegister constructor disables the submit button while this request is
		// being built. Its failure and success handlers turn the button back on.
		EhrRS_EFA.Util.getInstance().createEFAFolderWithPermission(request, new EhrRpcWrapper(request, new EhrPortalCallback(new ProvideAndRegister(), "Specific EFA Folder is already created.")));
	}
	
	class ProvideAndRegister implements AsyncCallback<EFACreateRsp>
	{
		public ProvideAndRegister()
		{
			EFAInsertView.this.buttonSubmit.setEnabled(false);
		}
		
		public void onFailure(Throwable caught)
		{
			// The check ignores case, so a server message containing this phrase in any
			// capitalisation is shown as the localized "folder already exists" error.
			if ((caught.getMessage() != null) && (caught.getMessage().toLowerCase().contains("specific efa folder is already created.")))
			{
				new SpiritMessagePopup(true).showError("report.create.folder.efa.exist", null, language, direction);
			}
			else
			{
				new EhrPortalCallback(this).showErrorMessage(caught);
			}
			
			EFAInsertView.this.buttonSubmit.setEnabled(true);
		}

		public void onSuccess(EFACreateRsp result)
		{
			// Re-selects the current patient with the refresh flag set, so the rest of the portal
			// shows the new folder.
			PortalMainPanel.getInstance().setSelectedPatient(PortalMainPanel.getInstance().getSelectedPatient(), -1, -1, true, null);
			
			// The popup shows the first success detail from the response. If there is no detail,
			// it falls back to this text.
			String detail = "No detail information";
			if (result.getResponseDetail() != null)
			{
				List<String> details = result.getResponseDetail().getListSuccess();
				if (details != null && details.size() != 0)
					detail = details.get(0);
			}

			new SpiritMessagePopup(true).showInfo("report.create.folder.efa.success", detail, language, direction);
			EFAInsertView.this.buttonSubmit.setEnabled(true);
			// Clears the form after success. isFolderDataEditable stays as it was, so the next
			// submit uses the same flow.
			clearData();
		}
	}
	
	/**
	 * Saves the direction, updates the own labels, and then passes the change on to both child
	 * parts.
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		this.direction = direction;
		changeLanguage(mainLanguageProperties);
		
		folderData.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		efaConsentEditView.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * Works the same as onLanguageChange, but for the first language delivery after startup.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		this.direction = direction;
		changeLanguage(mainLanguageProperties);
		
		folderData.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		efaConsentEditView.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * Keeps the language properties so that later popups use the current localized texts.
	 */
	private void changeLanguage(LanguageProperties language)
	{
		this.language = language;
	
		labelReportInsert.setText(language.getString("efa.title"));
		buttonSubmit.setText(language.getString("report.create.document.submit"));
	}
	
	/**
	 * The whole panel is shown only if the "DocumentInsert" permission allows it.
	 */
	public void onAuthorizationLoad(Authorization authorization)
	{
		setVisible(authorization.get("DocumentInsert"));
	}
	
	/**
	 * Calls onLoad on the consent editor first, then asks the server for the permissions stored
	 * for this BPPC document. RetrieveEFAConsent fills both parts when the answer arrives.
	 */
	private void getConsentData(DocumentClientDto bppcDocument)
	{
		efaConsentEditView.onLoad();
		
		EFAQueryRq request = new EFAQueryRq();

		request.setPatient(getPatientData());
		request.setEFAPatientConsent(bppcDocument);
		
		EhrRS_EFA.Util.getInstance().queryEFAFolderPermission(request, new EhrRpcWrapper(request, new EhrPortalCallback(new RetrieveEFAConsent())));
	}
	
	class RetrieveEFAConsent implements AsyncCallback<EFAQueryRsp>
	{
		public RetrieveEFAConsent()
		{
		}
		
		/**
		 * If the query fails, the consent editor is cleared. The folder part keeps what setEFAData
		 * put into it.
		 */
		public void onFailure(Throwable caught)
		{
			efaConsentEditView.clearData();
		}

		public void onSuccess(EFAQueryRsp result)
		{
			// Clears the editor first so that no old stakeholders remain before the loaded consent
			// is applied.
			efaConsentEditView.clearData();
			folderData.setHealthRecordManagement(result.getHealthRecordManagement());
			efaConsentEditView.setConsentData(result.getConsent(), result.getStakeholderList());
		}
	}
	
	/**
	 * Sends an EFAUpdateRq with the edited consent, the code list of the folder and the existing
	 * BPPC document. It does nothing if the consent editor reports no changes.
	 */
	public void writeConsent(EFAConsentData consentData, List<IHEClassificationClientDto> folderClassCodeList, DocumentClientDto bppcDocument)
	{
		if (!efaConsentEditView.isMetadataModified()) return;
		
		EFAUpdateRq request = new EFAUpdateRq();

		request.setPatient(getPatientData());
		request.setHealthRecordManagement(consentData.getHealthRecordManagement());
		request.setConsent(consentData.getConsentDescription());
		request.setStakeholderList(consentData.getStakeholder());
		request.setFolderCodeList(folderClassCodeList);
		request.setEFAPatientConsent(bppcDocument);
		
		EhrRS_EFA.Util.getInstance().updateEFAFolderPermission(request, new EhrRpcWrapper(request, new EhrPortalCallback(new UpdateEFAConsent())));
	}
	
	class UpdateEFAConsent implements AsyncCallback<EFAUpdateRsp>
	{
		public UpdateEFAConsent()
		{
		}
		
		/**
		 * This handler takes no action, so the form and the BPPC document stay as they were.
		 */
		public void onFailure(Throwable caught)
		{
		}

		public void onSuccess(EFAUpdateRsp result)
		{
			PortalMainPanel.getInstance().setSelectedPatient(PortalMainPanel.getInstance().getSelectedPatient(), -1, -1, true, null);
			new SpiritMessagePopup(true).showInfo("report.update.folder.efa.success", language, direction);
			// Replaces the BPPC document held by the editor with the one the server returns, so
			// later updates refer to the updated consent document.
			efaConsentEditView.setBppcDocument(result.getUpdatedConsentDocument());
		}
	}
}
