package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FormPanel.SubmitCompleteEvent;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcMoveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsg;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionListener;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionPopup;
import com.lanbelor.gwt.ehr.gui.client.security.dsg.DigitalSignatureListener;
import com.lanbelor.gwt.ehr.gui.client.security.dsg.DigitalSignaturePopup;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Main view class for document and folder insert.
 * 
 * Implements {@link LanguageChangeListener} to receive language updates.
 */
public class ReportInsertView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener
{
	/** folder type code - passed into the constructor; when set, its value is used as the title **/
	private IHEClassificationClientDto folderTypeCode = null;
	
	/** component that takes care of mirroring components to RTL and LTR direction **/
	private SpiritLayoutMirror mirror = null;
	
	/** object with document metadata **/
	private DocumentData document_data = null;
	
	/** object with document content upload **/
	private DocumentUpload document_upload = null;
	
	/** object with folder metadata **/
	private FolderData folder_data = null;
	
	/** object with submission set data **/
	private SubmissionData submission_data = null;
	
	/** text label for UI **/
	private Label labelReportInsert = null;
	
	/** layout grid for submit button and signature/encryption checkboxes **/
	private Grid submitButtonGrid = null;
	
	/** text label for UI - sign checkbox **/
	private Label labelSign = null;
	
	/** check box for digital signature **/
	private CheckBox checkboxSign = null;
	
	/** text label for UI - crypt checkbox **/
	private Label labelCrypt = null;
	
	/** check box for digital encryption **/
	private CheckBox checkboxCrypt = null;
	
	/** submit button to send document metadata and content to server **/
	private Button button_submit = null;
	
	/** report submission listener that notifies the listener that the report has been saved to server **/
	private ReportSubmissionListener reportListener = null;
	
	/** current patient object **/
	private EhrPatientClientDto patient_dto = null;
	
	/** index on list where patient object is located - this is important in order to know on which position in a list a patient object needs to be replaced byt the new one **/
	private int list_index = 0;
	
	/** row index - this is important in order to know which row in a grid needs to be updated - this is usualy index of a patient in a grid **/
	private int row_index = 0;
	
	/** parent document - if document has been dragged on another document we pass here that document - like append/replace from drag and drop **/
	private DocumentClientDto parentDocument = null;
	
	/**
	 * relation used when a document is added to another document (APND, RPLC, XFRM, XFRM_RPLC);
	 * the Lifecycle callback also sets it to name the operation passed on with the patient update
	 */
	private String relation = null;
	
	/** parent folder - if document has been dragged on another folder we pass here that folder **/
	private FolderClientDto existingFolder = null;
	
	/** flag indicating that document is going to EFA **/
	private boolean isEFASubmission = false;
	
	/** container for submission set data and folder data **/
	private Grid submissionFolderGrid = null;
	
	/** container for document data and submission/folder data **/
	private Grid contentGrid = null;
	
	/** object that has been dragged - reset to its start position if linking fails **/
	private SpiritDragObject drag_source = null; 
	
	/** current selected language code **/
	private String selectedLanguageCode = null;
	
	/** current selected language direction **/
	private Direction direction = null;
	
	/** current language object **/
	private LanguageProperties language = null;
	
	/**
	 * constants used in this class to know what to do inside asynchronous calls to server
	 */
	public static final String APND = "APND"; 
	public static final String RPLC = "RPLC";
	public static final String XFRM = "XFRM";
	public static final String XFRM_RPLC = "XFRM_RPLC";
	
	/**
	 * Constructor creates main view sections and set ups their configuration.
	 */
	public ReportInsertView(
			Configuration portalConfiguration,
			SpiritOrganisationClientDto[] organisations,
			SpiritUserClientDto[] users,
			IHEClassificationClientDto folderTypeCode
			) throws Exception
	{
		super("5", true);
		
		setSize("1024px", "1");
		
		setStyleName("bg_document_create bg_ltr");
		
		// set folder type code to filed so we do not lose it
		this.folderTypeCode = folderTypeCode;
		
		// create common component that takes care of mirroring
		mirror = new SpiritLayoutMirror(Direction.LTR);
		
		// create grid for main layout - has one column and six rows
		Grid grid_main = new Grid(6,1);
		grid_main.setCellSpacing(0);
		grid_main.setCellPadding(0);
		// This width matches setSize above and the content columns below: 500 + 24 + 500 = 1024.
		grid_main.setWidth("1024");
		
		// create external label (title)
		labelReportInsert = new Label("Dokument einbringen");
		labelReportInsert.setStyleName("label_title");
		
		// create header grid
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelReportInsert);
		
		// create metadata section for document insert
		document_data = new DocumentData(portalConfiguration, organisations, users);
		
		// create metadata section for submission set insert
		submission_data = new SubmissionData(portalConfiguration, organisations, users);
		
		// get efa typecode
		String efaTypeCode = portalConfiguration.getStringValue(new String[] {"Document Search", "General"}, "EFA TypeCode");
		
		// create folder section where we can create metadata or use existing folder
		folder_data = new FolderData(folderTypeCode, efaTypeCode);
		
		// add submission data to document data
		document_data.setSubmissionSetDataProvider(submission_data);
		
		// create document upload section
		document_upload = new DocumentUpload();
		// The upload section reads document and submission set metadata through these two
		// providers, which are both created above.
		document_upload.setDocumentDataProvider(document_data);
		document_upload.setSubmissionSetDataProvider(submission_data);
		
		// create submit button grid
		// there are three elements inside one row:
		// signature / encryption / submit button
		submitButtonGrid = EhrConstants.createControlGrid(3);
		// Only the sign and crypt cells get a fixed width and left alignment. The button cell
		// keeps what createControlGrid gave it.
		submitButtonGrid.getCellFormatter().setWidth(0, 0, "100");
		submitButtonGrid.getCellFormatter().setWidth(0, 1, "100");
		
		submitButtonGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		submitButtonGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		// create sign
		labelSign = new Label("sign");
		labelSign.setStyleName("label_normal");
		checkboxSign = new CheckBox();
		
		// create grid
		Grid signGrid = new Grid(1, 2); 
		signGrid.setWidget(0, 0, labelSign);
		signGrid.setWidget(0, 1, checkboxSign);
		
		// create crypt
		labelCrypt = new Label("crypt");
		labelCrypt.setStyleName("label_normal");
		checkboxCrypt = new CheckBox();
		
		// create grid
		Grid cryptGrid = new Grid(1, 2); 
		cryptGrid.setWidget(0, 0, labelCrypt);
		cryptGrid.setWidget(0, 1, checkboxCrypt);
		
		// prepare submit button
		button_submit = new Button();
		button_submit.setText("submit");
		
		/*
		 * submit button handler withc controlls flow how we are going to save document metadata and content to server
		 */
		button_submit.addClickHandler(new ClickHandler()
		{
			// Signing comes first. uploadSignatureCertifcate opens the crypt upload itself when
			// crypt is also checked, so the chain is sign upload, then crypt upload, then submit.
			// The signature id is passed along each step. Cancelling either popup ends the chain
			// without submitting.
			@Override
			public void onClick(ClickEvent event) 
			{
				// first we check if document should be signed
				// if the value is true, we first ask user to add certificate
				// if not, we ask for encryption certificate
				if(checkboxSign.getValue() == true)
				{
					uploadSignatureCertifcate();
				}
				else if(checkboxCrypt.getValue() == true)
				{
					// No signature in this path, so the signature id passed on is null.
					uploadEncryptCertificate(null);
				}
				else
				{
					// create submission data from all created data - for sign or crypt we add additional parameters - signature id and encryption id
					SourceSubmissionClientDto submission = createSubmission();
					// and finally submit data if data is complete
					submit(submission, null, null);
				}
			}
		});
		
		// create grid for submission set and folder data
		submissionFolderGrid = new Grid(3,1);
		// Row 1 stays empty as a gap between the submission set and folder sections.
		submissionFolderGrid.setWidget(0, 0, submission_data);
		submissionFolderGrid.setWidget(2, 0, folder_data);
		submissionFolderGrid.setCellSpacing(0);
		submissionFolderGrid.setCellPadding(0);
		
		// create grid for content - there are three columns - document / space / submission and folder
		contentGrid = new Grid(2,3); 
		contentGrid.setCellSpacing(0);
		contentGrid.setCellPadding(0);
		// Column 1 is an empty 24-pixel gap between the two sections; row 1 holds nothing.
		contentGrid.setWidget(0, 0, document_data); 
		contentGrid.setWidget(0, 2, submissionFolderGrid); 
		contentGrid.getCellFormatter().setWidth(0, 0, "500");
		contentGrid.getCellFormatter().setWidth(0, 1, "24");
		contentGrid.getCellFormatter().setWidth(0, 2, "500");
		
		contentGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		contentGrid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
		
		// add place where are digital signature and digital encryption located - and we also need to add submit button to grid
		submitButtonGrid.setWidget(0, 0, signGrid); 
		submitButtonGrid.setWidget(0, 1, cryptGrid); 
		submitButtonGrid.setWidget(0, 2, button_submit); 
		
		submitButtonGrid.getCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
		submitButtonGrid.getCellFormatter().setAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
		
		// finally set all parts to main grid
		grid_main.setWidget(0,0,headerGrid);
		// Of the six rows only 0, 1, 3 and 5 hold widgets. Rows 2 and 4 stay empty between the
		// sections.
		grid_main.setWidget(1,0,contentGrid);
		grid_main.setWidget(3,0,document_upload);
		grid_main.setWidget(5,0,submitButtonGrid);
		
		// add space for header
		grid_main.getCellFormatter().setHeight(0,0, "30px");
		grid_main.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		grid_main.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// and finally set grid as a composite - inside real composite
		setWidget(grid_main);
	}
	
	/**
	 * set report listener to know when report has been submitted
	 * 
	 * If a listener is set, the server is asked to create document unique ids, no success message is shown
	 * and the listener receives the unique ids of the submitted documents.
	 */
	public void setReportListener(ReportSubmissionListener reportListener)
	{
		// A listener changes what submit does: the request asks for document unique ids and the
		// success popup is skipped. Setting null brings the popup back.
		this.reportListener = reportListener;
	}
	
	/**
	 * upload digital signature certificate to server
	 */
	private void uploadSignatureCertifcate()
	{
		DigitalSignaturePopup dsg = new DigitalSignaturePopup(
				true, 
				GWT.getModuleBaseURL() + "LoaderServlet", 
				"xdsSignatureCertificateUpload");
		
		// listener that received submit complete witch server response
		dsg.addCertificateUploadListener(new DigitalSignatureListener()
		{
			@Override
			public void onSubmitComplete(SubmitCompleteEvent event) 
			{
				// get signature certificate id on server
				String result = event.getResults();
				// The id is the text after the first "id=" up to the next ";". Any "amp;" is
				// stripped first, so an escaped "&amp;" reads as "&". Example: "x&amp;id=42;y"
				// becomes "x&id=42;y", then "42;y", then "42". If no ";" follows, substring throws
				// StringIndexOutOfBoundsException. If "id=" is missing, indexOf gives -1 and the
				// cut starts at index 2.
				result = result.replaceAll("amp;", "");
				result = result.substring(result.indexOf("id=") + 3, result.length());
				String signatureID = result.substring(0, result.indexOf(";"));
				
				// if crypt also selected go and open encrypt upload 
				// here we pass word id to the next method so we do not lose it - we need it for submit
				if(checkboxCrypt.getValue() == true)
				{
					// The signature id is handed to the crypt upload so it survives until submit.
					uploadEncryptCertificate(signatureID);
				}
				else
				{
					// finally we also have signature certificate we can create data and submit it to server
					SourceSubmissionClientDto submission = createSubmission();
					submit(submission, signatureID, null);
				}
			}

			// Cancel leaves the form as it is and sends nothing.
			@Override
			public void onSubmitCancel() 
			{
				// do nothing if we cancle uploading
			}
		});
		
		dsg.show("signature", "dsg.sign.document", selectedLanguageCode, language, direction);
	}
	
	/**
	 * upload done encryption certificate
	 * 
	 * Note that signature certificate id can be null - if we do not sign document - in that cases we need null
	 */
	private void uploadEncryptCertificate(final String signatureID)
	{
		DigitalEncryptionPopup den = new DigitalEncryptionPopup(
				true, 
				GWT.getModuleBaseURL() + "LoaderServlet", 
				"xdsEncryptCertificateUpload", 
				null,
				null);
		
		// listener that received submit complete witch server response
		den.addCertificateUploadListener(new DigitalEncryptionListener()
		{
			@Override
			public void onSubmitComplete(SubmitCompleteEvent event) 
			{
				// get encryption certificate id on server
				String result = event.getResults();
				// Same parsing as for the signature id: the text between the first "id=" and the
				// next ";".
				result = result.replaceAll("amp;", "");
				result = result.substring(result.indexOf("id=") + 3, result.length());
				String encryptionID = result.substring(0, result.indexOf(";"));
				
				// finally we also have encryption certificate we can create data and submit it to server
				SourceSubmissionClientDto submission = createSubmission();
				// signatureID is null when signing was not checked.
				submit(submission, signatureID, encryptionID);
			}

			@Override
			public void onSubmitCancel() 
			{
				// do nothing if we cancle uploading
			}
		});
		
		den.show("encryption", "den.encrypt.public.certificate", language, direction);
	}
	
	/**
	 * clear all data from all sections - metadata and content
	 */ 
	public void clearData()
	{
		// clear all data in all sections
		document_data.clearData();
		document_upload.clearData();
		folder_data.clearData();
		submission_data.clearData();
	}
	
	/**
	 * add document to specific clinical situation
	 */
	public void addDocument()
	{
		// set values to folder data - allow user to create new folder
		folder_data.setVisible(true);
		
		// reset lifecycle of type of inserting document
		resetLifecycle();
	}
	
	/**
	 * add a new document related to a document which was already saved on server (append, replace, transform)
	 */
	public void addToDocument(DocumentClientDto document, String relation)
	{
		// hide folder data - no new folder is created
		folder_data.setVisible(false);
		
		// reset lifecycle of type of inserting document
		resetLifecycle();
		
		// remember document to which we add existing document and use existing submission set
		parentDocument = document;
		
		// in this case we remember relation (APND, REPLC...)
		this.relation = relation;
	}
	
	/**
	 * add document to specific clinical folder
	 * 
	 * Flag isEFASubmission indicates that document goes to EFA.
	 */
	public void addToFolder(FolderClientDto folder, boolean isEFASubmission)
	{
		// set values to folder data - allow user to use existing folder
		folder_data.setVisible(false);
		
		// reset lifecycle of type of inserting document
		resetLifecycle();
		
		// remember folder to which we add document
		existingFolder = folder;
		
		// remember if we insert document into a folder which is EFA
		this.isEFASubmission = isEFASubmission;
	}
	
	/**
	 * reset all parent data to null - when document is inserted ini some folder or document ether parent folder 
	 * or parent document are existing values.
	 */
	private void resetLifecycle()
	{
		// The parent document, relation, folder and EFA flag are reset. drag_source keeps its
		// value until it is set again.
		parentDocument = null;
		relation = null;
		existingFolder = null;
		isEFASubmission = false;
	}
	
	/**
	 * set current patient data to view
	 * 
	 * @param patient_dto
	 * @param list_index - position in list or replacement
	 * @param row_index - this is index in a grid
	 */
	public void setPatientData(EhrPatientClientDto patient_dto, int list_index, int row_index)
	{
		// list_index and row_index are handed back to PortalMainPanel.updatePatientData on
		// success. They mark where the returned patient replaces the old one.
		this.patient_dto = patient_dto;
		this.list_index = list_index;
		this.row_index = row_index;
	}
	
	/**
	 * Flag indicating that we have patient data
	 * 
	 * @return - true if we have patient data, otherwise false
	 */
	public boolean hasPatientData()
	{
		return (patient_dto == null ? false : true);
	}
	
	/**
	 * Get current patient data
	 * 
	 * @return - current patient data
	 */
	public EhrPatientClientDto getPatientData()
	{
		return patient_dto;
	}
	
	/**
	 * set user data from session to document and submission
	 */
	public void setUser(SpiritUserClientDto user)
	{
		document_data.setUser(user);
		submission_data.setUser(user);
	}
	
	
	/**
	 * create the submission from document, submission set and folder data
	 * 
	 * @return - the submission, or null if metadata is incomplete
	 */
	private SourceSubmissionClientDto createSubmission()
	{
		// check if all widgets are valid to make complete document and folder dto
		if(!isCompleteMetadataAvailable())
		{
			// Each failed check has already shown its warning popup. Callers pass the null on to
			// submit, which then sends nothing.
			return null;
		}
		
		// create submission dto to bind document and folder dto-s
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		
		// get documents
		List<SubmitDocument> documents = document_upload.getDocuments();
		
		// get submission set data
		SubmissionSetClientDto ss = submission_data.getSubmissionSetMetadata();
		
		// set to submission
		submission.setSubmissionSet(ss);
		
		// create array with documents
		ArrayList<DocumentClientDto> array = new ArrayList<DocumentClientDto>();

		// go around all documents an form documents
		for(SubmitDocument document : documents)
		{
			// get document and it's content
			DocumentClientDto dto = document.getDocumentMetadata(true); 
			
			// add dto to array
			array.add(dto);
		}
		
		// add list to submission
		submission.setDocuments(array);
		
		// and finaly set folder
		if(existingFolder == null)
		{
			// d we create folder metadata on client
			if(folder_data.isFolderCreationChecked() == true)
			{
				// if yes, get folder metadata
				submission.setFolder(folder_data.getFolderMetadata());
				
				// A newly created folder decides the EFA flag. With an existing folder, the flag
				// set by addToFolder stays. With no folder at all, the previous value stays.
				isEFASubmission = folder_data.isEFAFolder();
			}
		}
		else
		{
			// or do we have folder which already exists on server
			submission.setFolder(existingFolder);
		}
		
		// finally return submission which is already ste up
		return submission;
	}
	
	/**
	 * check if all data is complete before send to server 
	 */
	private boolean isCompleteMetadataAvailable()
	{
		// create flag that indicates if data is valid
		boolean valid = true; 
		
		// if submission set is not complete - mandatory filed like soure/content type is not filed
		if(submission_data.isSubmissionSetMetadataComplete() == false)
		{
			// Checks run in order: submission set, folder, documents. Only the first failing one
			// shows a warning. An empty document list passes.
			valid = false;
			new SpiritMessagePopup(true).showWarning("report.create.submission.data.incomplete", null, language, direction);
			return valid;
		}
		
		// if folder is not complete - mandatory filed like typecode is not filed
		if(folder_data.isFolderCreationChecked())
		{
			// Folder metadata is only checked when folder creation is checked. createSubmission
			// only reads it in that case as well.
			boolean isComplete = folder_data.isFolderMetadataComplete();
			
			if(isComplete == false)
			{
				valid = false;
				new SpiritMessagePopup(true).showWarning("report.create.folder.data.incomplete", null, language, direction);
				return valid;
			}
		}
		
		// get documents
		List<SubmitDocument> documents = document_upload.getDocuments();
		
		// go around all documents and form documents
		for(SubmitDocument document : documents)
		{
			// if document is not complete - mandatory fields like mime type or document content is not filed
			if(document.isDocumentMetadataComplete() == false)
			{
				valid = false;
				new SpiritMessagePopup(true).showWarning("report.create.document.data.incomplete", null, language, direction);
				return valid;
			}
		}
		
		return valid;
	}
	
	/**
	 * send data via asynchronous call to server
	 * 
	 * @param signatureID - working id on server that represents signature certificate (or null)
	 * @param encryptionID - working id on server that represents encryption certificate (or null)
	 */
	private void submit(SourceSubmissionClientDto submission, String signatureID, String encryptionID)
	{
		// if submission is null (incomplete metadata) we do nothing
		if(submission == null)
		{
			return;
		}
		
		// here we are solving a case where document is added from an existing document
		if(parentDocument != null && relation != null)
		{
			// create forward
			XdsSrcApRpReq request = new XdsSrcApRpReq();
			// Append, replace and transform need both a parent document and a relation. When
			// either is missing, the plain submit path below is used instead. For example,
			// linkDocumentToFolder sets only the parent. A relation that matches none of the four
			// constants sends no request at all.
			request.setPatient(patient_dto);
			request.setOldDocument(parentDocument);
			request.setSrcSubmission(submission);
			
			// now we need to check what kind of forward we are going to make
			if(relation.equals(APND))
			{
				// Creating the Lifecycle callback disables the submit button and sets relation to
				// "Lifecycle". This happens after relation has already been compared, so the
				// branch choice is not affected. The new name is what onSuccess later passes to
				// updatePatientData.
				EhrRS_XdsSource.Util.getInstance().append(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Lifecycle())));
			}
			else if(relation.equals(RPLC))
			{
				EhrRS_XdsSource.Util.getInstance().replace(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Lifecycle())));
			}
			else if(relation.equals(XFRM))
			{
				EhrRS_XdsSource.Util.getInstance().transform(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Lifecycle())));
			}
			else if(relation.equals(XFRM_RPLC))
			{
				EhrRS_XdsSource.Util.getInstance().transformAndReplace(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Lifecycle())));	
			}
		}
		else
		{
			// simple save a document from scratch
			// create submission
			XdsSrcSubmitReq request = new XdsSrcSubmitReq(patient_dto, submission);
			// if user asked us for sign document we send request that document needs to be signed
			request.setSigned(checkboxSign.getValue());
			// signatureID is null unless a signature certificate was uploaded. The signed flag
			// comes from the checkbox alone.
			request.setSignatureID(signatureID);
			
			// if user asked us for crypt document we send request that document has to be crypted
			request.setEncrypted(checkboxCrypt.getValue());
			// working id of the uploaded encryption certificate (or null)
			request.setEncryptionID(encryptionID);
			
			// if insert document to EFA we set flag so we can differ...
			request.setIsEFASubmission(isEFASubmission);
			
			// we need to set flag that indicates that server has to generate uniwue id
			if(reportListener != null)
			{
				// Unique ids are only requested when a listener will receive them;
				// XdsSource.onSuccess passes them on.
				request.setCreateDocumentUniqueID(true);
			}
			
			// call server with parameters for new document to be inserted 
			EhrRS_XdsSource.Util.getInstance().submit(request, new EhrRpcWrapper(request, new EhrPortalCallback(new ProvideAndRegister())));
		}
		
	}
	
	/**
	 * link documnt to folder
	 */
	public void linkDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder)
	{
		// set values to submission data folder data
		folder_data.setVisible(false);
		
		// reset lifecycle of type of inserting document
		resetLifecycle();

		// Kept so that LinkDocumentToFolder.onFailure can return the dragged object to its start
		// position.
		this.drag_source = drag_source;
		
		// remember folder to which we add document
		existingFolder = folder;
		
		// remember document
		parentDocument = document;
		
		// create submission dto to bind document and folder dto-s
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		
		// create array with document
		ArrayList<DocumentClientDto> array = new ArrayList<DocumentClientDto>();
		array.add(document);
		submission.setDocuments(array);
		
		// finally set folder
		submission.setFolder(folder);
		
		// get submission set form document
		SubmissionSetClientDto ss = document.getSubmissionSet();
		
		// remove unique id and uuid
		ss.setUniqueId(null);
		// Unique id, UUID and submission time are cleared. The set then goes out with the old
		// metadata but without the identity and time of the set it was read from.
		ss.setUUID(null);
		ss.setSubmissionTime(null);
		
		// set submission set to submission
		submission.setSubmissionSet(ss);
		
		// submit
		link(submission);
	}
	
	/**
	 * send move request to server to link document to folder
	 */
	private void link(SourceSubmissionClientDto submission)
	{
		// if submission is null we do nothing
		if(submission == null)
		{
			return;
		}
		
		// create submission dto to bind document and folder dto-s
		XdsSrcSubmitReq request = new XdsSrcSubmitReq(patient_dto, submission);
		
		// call server to add document to folder
		EhrRS_XdsSource.Util.getInstance().move(request, new EhrRpcWrapper(request, new EhrPortalCallback(new LinkDocumentToFolder())));
	}
	
	/**
	 * link document to another document - like append...
	 */
	public void linkDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation)
	{
		// Kept so that the failure handling can return the dragged object to its start position.
		this.drag_source = drag_source;
		
		// when we link document to document we need new submission set
		// get submission set form document
		SubmissionSetClientDto ss = source.getSubmissionSet();
				
		// remove unique id and uuid
		ss.setUniqueId(null);
		// Same clearing as in linkDocumentToFolder. The relation conversion below does not touch
		// the submission set.
		ss.setUUID(null);
		ss.setSubmissionTime(null);
		
		// conver relation
		if(relation.equals(APND))
		{
			// The local constant is replaced by the name the XdsSrcLinkRq enum gives. Any other
			// value reaches the request unchanged.
			relation = XdsSrcLinkRq.Relation.APND.toString();
		}
		else if(relation.equals(RPLC))
		{
			relation = XdsSrcLinkRq.Relation.RPLC.toString();
		}
		else if(relation.equals(XFRM))
		{
			relation = XdsSrcLinkRq.Relation.XFRM.toString();
		}
		else if(relation.equals(XFRM_RPLC))
		{
			relation = XdsSrcLinkRq.Relation.XFRM_RPLC.toString();
		}
		
		// create link request
		XdsSrcLinkRq request = new XdsSrcLinkRq(patient_dto, source, target, relation, ss);
				
		// call server to link document to document
		EhrRS_XdsSource.Util.getInstance().link(request, new EhrRpcWrapper(request, new EhrPortalCallback(new LinkDocumentToDocument())));
	}
	
	/**
	 * approve document
	 */
	public void approveDocument(DocumentClientDto document)
	{
		// when we approve document we need new submission set
		// get submission set form document
		SubmissionSetClientDto ss = document.getSubmissionSet();
						
		// remove unique id and uuid
		ss.setUniqueId(null);
		ss.setUUID(null);
		ss.setSubmissionTime(null);
		
		// create approve request
		XdsSrcApproveRq request = new XdsSrcApproveRq(patient_dto, document, ss);
				
		// call server to approve document
		EhrRS_XdsSource.Util.getInstance().approve(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Approve())));
	}
	
	/**
	 * deprecate document
	 */
	public void deprecateDocument(DocumentClientDto document)
	{
		// when we deprecate document we need new submission set
		// get submission set form document
		SubmissionSetClientDto ss = document.getSubmissionSet();
										
		// remove unique id and uuid
		ss.setUniqueId(null);
		ss.setUUID(null);
		ss.setSubmissionTime(null);
		
		// create deprecate request
		XdsSrcDeprecateRq request = new XdsSrcDeprecateRq(patient_dto, document, ss);
						
		// call server to deprecate document
		EhrRS_XdsSource.Util.getInstance().deprecate(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Deprecate())));
	}
	
	/**
	 * delete document
	 */
	public void deleteDocument(DocumentClientDto document)
	{
		// create delete request
		XdsSrcDeleteRq request = new XdsSrcDeleteRq(patient_dto, document);
										
		// call server to delete document
		EhrRS_XdsSource.Util.getInstance().delete(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Delete())));
	}
	
	/**
	 * approve folder
	 */
	public void approveFolder(FolderClientDto folder)
	{
		// when we approve folder we need new submission set
		// get submission set form folder
		SubmissionSetClientDto ss = folder.getSubmissionSet();
								
		// remove unique id and uuid
		ss.setUniqueId(null);
		ss.setUUID(null);
		ss.setSubmissionTime(null);
				
		// create approve request
		XdsSrcApproveRq request = new XdsSrcApproveRq(patient_dto, folder, ss);
						
		// call server to approve folder
		EhrRS_XdsSource.Util.getInstance().approve(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Approve())));
	}
	
	/**
	 * deprecate folder
	 */
	public void deprecateFolder(FolderClientDto folder)
	{
		// when we deprecate folder we need new submission set
		// get submission set form folder
		SubmissionSetClientDto ss = folder.getSubmissionSet();
										
		// remove unique id and uuid
		ss.setUniqueId(null);
		ss.setUUID(null);
		ss.setSubmissionTime(null);
				
		// create deprecate request
		XdsSrcDeprecateRq request = new XdsSrcDeprecateRq(patient_dto, folder, ss);
							
		// call server to deprecate folder
		EhrRS_XdsSource.Util.getInstance().deprecate(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Deprecate())));
	}
	
	/**
	 * delete folder
	 */
	public void deleteFolder(FolderClientDto folder)
	{
		// create delete request
		XdsSrcDeleteRq request = new XdsSrcDeleteRq(patient_dto, folder);
										
		// call server to delete folder
		EhrRS_XdsSource.Util.getInstance().delete(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Delete())));
	}
	
	/**
	 * deprecate association
	 */
	public void deprecateAssociation(AssociationClientDto association)
	{
		// when we deprecate association we need new submission set
		// get submission set from association
		SubmissionSetClientDto ss = association.getSubmissionSet();
										
		// remove unique id and uuid
		ss.setUniqueId(null);
		ss.setUUID(null);
		ss.setSubmissionTime(null);
				
		// create deprecate request
		XdsSrcDeprecateRq request = new XdsSrcDeprecateRq(patient_dto, association, ss);
							
		// call server to deprecate association
		EhrRS_XdsSource.Util.getInstance().deprecate(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Deprecate())));
	}
	
	/**
	 * unlink document from folder
	 */
	public void unlink(FolderClientDto folder, DocumentClientDto document)
	{
		// create unlink request
		XdsSrcUnlinkRq request = new XdsSrcUnlinkRq(patient_dto, folder, document);
		
		// call server to unlink document from folder
		EhrRS_XdsSource.Util.getInstance().unlink(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Unlink())));
	}
	
	/**
	 * move document to other patient
	 */
	public void moveDocumentToPatient(EhrPatientClientDto patient, DocumentClientDto document, boolean isSingleDocumentMove)
	{
		// create move request
		XdsSrcMoveRq request = new XdsSrcMoveRq(patient, document, isSingleDocumentMove);
		
		// call server to move document to patient
		EhrRS_XdsSource.Util.getInstance().moveDocumentToPatient(request, new EhrRpcWrapper(request, new EhrPortalCallback(new Update())));
	}
	
	/**
	 * get signed existing document
	 */
	public void sign(final DocumentClientDto document) 
	{
		// Signs an already stored document. The uploaded signature id goes straight into a sign
		// request for this single document, with no metadata check.
		DigitalSignaturePopup dsg = new DigitalSignaturePopup(
				true, 
				GWT.getModuleBaseURL() + "LoaderServlet", 
				"xdsSignatureCertificateUpload");
		
		// listener that received submit complete witch server response
		dsg.addCertificateUploadListener(new DigitalSignatureListener()
		{
			@Override
			public void onSubmitComplete(SubmitCompleteEvent event) 
			{
				// get signature certificate id on server
				String result = event.getResults();
				// Same id parsing as in uploadSignatureCertifcate.
				result = result.replaceAll("amp;", "");
				result = result.substring(result.indexOf("id=") + 3, result.length());
				String signatureID = result.substring(0, result.indexOf(";"));
				
				// finally we also have signature certificate we can create data and submit it to server
				List<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
				documents.add(document);

				// do server call
				XdsSrcSignRq signRequest = new XdsSrcSignRq(patient_dto, documents, signatureID);
				// Signing goes through the Dsg service rather than EhrRS_XdsSource. The XdsSign
				// callback still keeps the submit button disabled until the call returns.
				EhrRS_Dsg.Util.getInstance().sign(signRequest, new EhrRpcWrapper(signRequest, new EhrPortalCallback(new XdsSign())));
			}

			@Override
			public void onSubmitCancel() 
			{
				// do nothing if we cancle uploading
			}
		});
		
		dsg.show("signature", "dsg.sign.document", selectedLanguageCode, language, direction);
	}
	
	/**
	 * callback for provide and register of a new document
	 */
	class ProvideAndRegister extends XdsSource
	{
		/**
		 * Leaves relation unchanged, so updatePatientData gets whatever value was in place at
		 * submit.
		 */
		public ProvideAndRegister()
		{
			super();
		}
	}
	
	/**
	 * nested call to add document to folder
	 */
	class LinkDocumentToFolder extends XdsSource
	{
		public LinkDocumentToFolder()
		{
			super();
			// Callbacks outside the form flow name themselves through operation and leave the
			// outer relation field as it is. onSuccess hands that name to updatePatientData.
			operation = "LinkDocumentToFolder";
		}
		
		@Override
		public void onFailure(Throwable caught) 
		{
			// The base call re-enables the submit button before the drag object is moved back.
			super.onFailure(caught);
			
			if(drag_source != null)
			{
				drag_source.resetToStartPosition();
			}
		}
	}
	
	/**
	 * nested call to link document to another document
	 */
	class LinkDocumentToDocument extends LinkDocumentToFolder
	{
		/**
		 * Inherits the failure handling that resets the stored drag_source, when one is set.
		 */
		public LinkDocumentToDocument()
		{
			super();
			operation = "LinkDocumentToDocument";
		}
	}
	
	/**
	 * forwarding a document
	 */
	class Lifecycle extends XdsSource
	{
		public Lifecycle()
		{
			super();
			relation = "Lifecycle";
		}
	}
	
	/**
	 * document/folder update
	 */
	class Update extends XdsSource
	{
		public Update()
		{
			super();
			operation = "Update";
		}
	}
	
	/**
	 * aproving document or folder
	 */
	class Approve extends XdsSource
	{
		public Approve()
		{
			super();
			operation = "Approve";
		}
	}
	
	/**
	 * deprecating document or folder
	 */
	class Deprecate extends XdsSource
	{
		public Deprecate()
		{
			super();
			operation = "Deprecate";
		}
	}
	
	/**
	 * deleing document or folder
	 */
	class Delete extends XdsSource
	{
		public Delete()
		{
			// Like ProvideAndRegister, this leaves relation unchanged.
			super();
			operation = relation;
		}
	}
	
	/**
	 * unlinking document from folder
	 */
	class Unlink extends XdsSource
	{
		public Unlink()
		{
			super();
			operation = "Unlink";
		}
	}
	
	/**
	 * sign call
	 */
	public class XdsSign extends XdsSource
	{
		public XdsSign()
		{
			super();
			operation = "Sign";
		}
	}
	
	/**
	 * main asynchronous callback for XDS source calls
	 * 
	 * Disables the submit button while the call runs; on success updates patient data, informs the user
	 * or the report listener and clears the view.
	 */
	class XdsSource implements AsyncCallback<XdsSrcSubmitRsp>
	{
		/** name of an operation outside the form flow; null when the call ends the current lifecycle **/
		String operation = null;
		
		/**
		 * Every callback disables the submit button as soon as it is created, while the request is
		 * still being built. This includes approve, delete, link and sign calls. Only onFailure or
		 * onSuccess enable it again.
		 */
		public XdsSource()
		{
			// disable submit button
			button_submit.setEnabled(false);	
		}
		
		@Override
		public void onFailure(Throwable caught) 
		{
			// enable submit button
			button_submit.setEnabled(true);				
		}
		
		@Override
		public void onSuccess(XdsSrcSubmitRsp result) 
		{
			// update patient data if patient id has been changed
			if(result.getResponseData() != null)
			{
				// A non-null patient in the response replaces the one stored at list_index and
				// row_index.
				EhrPatientClientDto patient_with_xds_id = result.getResponseData();
				
				PortalMainPanel.getInstance().updatePatientData(patient_with_xds_id, list_index, row_index, true, (operation != null ? operation : relation));
			}
			
			// get detail information if there are any success messages
			String detail = "No detail information";
			
			// Important!!! - SOMETIMES WE DO NOT HAVE RESPONSE DETAILS
			if(result.getResponseDetail() != null)
			{
				// Only the first success detail is shown. With no detail list, or an empty one,
				// the default text stays.
				List<String> details = result.getResponseDetail().getListSuccess();
				
				if(details != null && details.size() != 0)
				{
					detail = details.get(0);
				}
			}
			
			// if we do not use listener - that means that we have to display message for user
			if(reportListener == null)
			{
				// inform successful done
				new SpiritMessagePopup(true).showInfo("report.create.document.success", detail, language, direction);
			}
			
			// enable submit button
			button_submit.setEnabled(true);				
			
			// reset lifecycle variable
			if(operation == null)
			{
				relation = null;
			}
			
			// clear all data
			document_data.clearData();
			// The form is cleared after every successful call, including approve, deprecate,
			// delete and link calls that never read it.
			submission_data.clearData();
			folder_data.clearData();
			document_upload.clearData();
			document_upload.setListControlVisible(false);
			
			// if we used listener now we need to use it to notify parent component that we have finished with inserting document
			if(reportListener != null && result.getDocumentUniqueIDs() != null && result.getDocumentUniqueIDs().size() != 0)
			{
				// The listener is only called when the response holds a non-empty list of unique
				// ids. With a listener set no popup is shown, so without ids the result is
				// reported neither way.
				reportListener.onReportSubmission(result.getDocumentUniqueIDs());
			}
		}
	}

	@Override
	/**
	 * method called when user changes current language
	 * 
	 * @param selectedLanguageCode - code to server to get different language flag
	 * @param direction - direction fslas LTR or RTL to mirror components
	 * @param languageProperties - all texts with specific keys
	 */
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties languageProperties)
	{
		// set received properties to process and send to listeners
		this.selectedLanguageCode = selectedLanguageCode;
		// Stored for popups opened later. Warnings, success messages and certificate dialogs read
		// these fields, which are null until the first language event arrives.
		this.direction = direction;
		this.language = languageProperties;
		
		// change text on components
		changeLanguage(languageProperties);
		
		// mirror direction
		mirror(direction);
		
		// send update to all components to mirror direction
		document_data.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		// The view's own texts and mirroring are handled first, then each section receives the
		// same event.
		submission_data.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		folder_data.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		document_upload.onLanguageChange(selectedLanguageCode, direction, languageProperties);
	}
	
	@Override
	/**
	 * At the beginning of application running default language needs to be set on all components
	 * 
	 * @param selectedLanguageCode - code to server to get different language flag
	 * @param direction - direction fslas LTR or RTL to mirror components
	 * @param languageProperties - all texts with specific keys
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties languageProperties)
	{
		// set received properties to process and send to listeners
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = languageProperties;
		
		// change text on components
		changeLanguage(languageProperties);
		
		// mirror direction
		mirror(direction);
		
		// send update to all components to mirror direction
		document_data.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
		submission_data.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
		folder_data.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
		document_upload.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
	}
	
	/**
	 * change text on components
	 * 
	 * @param language - the object with all properties for current language
	 */
	private void changeLanguage(LanguageProperties language)
	{ 
		// here we differ inserting any folder or a folder with a given type code
		if(folderTypeCode == null)
		{
			labelReportInsert.setText(language.getString("navi.report.insert"));
		}
		else
		{
			// A given folder type code replaces the translated title with its value, so this title
			// does not follow language changes.
			labelReportInsert.setText(folderTypeCode.getValue());
		}
		
		labelSign.setText(language.getString("dsg.sign")); 
		labelCrypt.setText(language.getString("den.encrypt")); 
		button_submit.setText(language.getString("report.create.document.submit"));
	}
	
	/**
	 * mirror components
	 * 
	 * @param newDirection - new direction - LTR or RTL
	 */
	private void mirror(Direction newDirection)
	{
		// mirror components if components is mirrored with different direction
		if(mirror.getDirection().equals(newDirection) == false)
		{
			// set direction to mirror
			mirror.setDirection(newDirection);
			
			// start mirroring
			mirror.mirror(this);
		}
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization) 
	{
		// The whole view is hidden without the DocumentInsert right.
		setVisible(authorization.get("DocumentInsert"));
		
		// remove digital signature component if user does not have right profile
		if(!authorization.get("Profile.DSG"))
		{
			// Removing the checkbox's parent drops the whole label-and-checkbox grid from the
			// cell. The checkbox object itself is still read when submit is clicked.
			submitButtonGrid.remove(checkboxSign.getParent());
		}
		
		// remove digital encryption component if user does not have right profile
		if(!authorization.get("Profile.DEN"))
		{
			submitButtonGrid.remove(checkboxCrypt.getParent());
		}
	}
}
