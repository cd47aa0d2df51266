/*
 * Gathers every input for submitting an XDW consultation: the patient identifier and episode, the
 * source submission, who sends it and who receives it, free-text clinical details, and the
 * document and folder objects to be sent. Both constructors stamp initializationDate with the
 * current time, and since no setter exists that stamp stays fixed. The patient constructor passes
 * the patient to the base request and stores the source submission, while the no-argument one
 * leaves the source submission null until setSourceSubmission is called. Every other field starts
 * null and is a plain get/set pair with no checks, so readers must expect null for anything not
 * set.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

import java.util.Date;
import java.util.List;

/** creates request for submit of a XDW consultation
 */
public class XdwConsultationSubmitRequest extends XdsSrcBaseRq {
	/**
	 * Same value as the other consultation request classes here; changing it makes previously
	 * serialized instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = -7111383123826231818L;
	
	/**
	 * Read and written through getLPIDorCPID and setLPIDorCPID, whose names differ from the
	 * field's.
	 */
	private String 		lpidORcpid					= null;	// LPID or CPID of the patient
	private String 		episodeId					= null; // used to attach meta data to the correct episode
	/**
	 * Set only by the constructors, to the moment the object is built, so it reflects object
	 * creation and not any later step.
	 */
	private Date 		initializationDate			= null; // Creation date timestamp of event

	/**
	 * Left null by the no-argument constructor; toString prints it whatever its value.
	 */
	private SourceSubmissionClientDto sourceSubmission	= null;					
	private String 		requestingOrganizationID	= null; // ID of the requesting hospital
	private String 		requestingOrganizationCGMID	= null; // CGM OID of the requesting hospital
	private String 		requestingOrganizationName	= null; // name of the requesting hospital
	private String 		requestingDepartmentID		= null; // ID of the hospital department sending the request
	private String 		requestingDepartmentCGMID	= null; // CGM OID of the hospital department sending the request
	private String 		requestingDepartmentName	= null; // name of the hospital department sending the request
	private String 		requestingUser				= null; // ID or name of current user who is sending the document
	
	/**
	 * Recipient organization and department values are set one by one with no cross-check, so ID,
	 * name and short name can disagree if callers set them from different sources.
	 */
	private String 		recipientOrganizationID		= null; // ID of the recipient organization
	private String 		recipientOrganizationName	= null; // name of the recipient organization
	private String 		recipientOrganizationNameShortcut	= null; // short name of the recipient organization
	private String 		recipientOrganizationCGMID	= null; // CGM OID of the recipient organization
	private String 		recipientDepartmentID		= null; // ID of the recipient department
	private String 		recipientDepartmentCGM		= null; // CGM short OID of the recipient department
	private String 		recipientDepartmentCGMID	= null; // CGM OID of the recipient department
	private String 		recipientDepartmentName		= null; // name of the recipient department
	private String 		recipientDirectImportClientID= null; // ID of the client used for the import
	private String 		moveAET						= null;	  // AET of the move target
	
	/**
	 * Free text with no length or format rule enforced in this class.
	 */
	private String 		reason						= null;
		
	private String 		contactName					= null;
	private String 		senderName					= null;
	private String 		senderTelephoneNumber		= null;
					
	/**
	 * The questionary and patient condition fields are all plain strings; any structure inside
	 * them is up to the code that fills and reads them.
	 */
	private String		questionary					= null;		
	private String		patientStatus				= null;	
	private String		patientConsciousness		= null;
	private String		patientVitalParameter		= null;
	private String		patientNeurologicProblems	= null;
	private String		patientLabResult			= null;
 
	// Several additional documents that can be included 
	private List<DocumentClientDto>	 		additionalDocuments	= null;
	
	/**
	 * Kept separate from kosData; setting one does not touch the other, so both must be set when
	 * both are needed.
	 */
	private DocumentClientDto	kosDocument					= null; 
	private XdsIClientDto					kosData						= null;
	
	/**
	 * Independent of accompData and accompLetter; none of the three is derived from another.
	 */
	private DocumentClientDto accompanyingLetterMetadata	= null;
	
	/**
	 * The folder and the XDW document are stored apart and not linked by this class.
	 */
	private FolderClientDto		xdwFolder				= null;
	private DocumentClientDto	xdw						= null;
	
	private DocumentClientDto	accompData				= null;
	private DocumentClientDto	accompLetter			= null;
	
	/**
	 * Fills only the timestamp here; sourceSubmission stays null.
	 */
	public XdwConsultationSubmitRequest() {
		super();
		initializationDate = new Date(); 
	}    
		
	
	/**
	 * Hands the patient to the base request, then stamps the time and keeps the given submission;
	 * a null submission is stored as is.
	 */
	public XdwConsultationSubmitRequest(EhrPatientClientDto patient, SourceSubmissionClientDto sourceSubmission) {				
		super(patient);
		this.initializationDate = new Date();
		this.sourceSubmission = sourceSubmission;
	}
	
	/**
	 * Adds only the source submission to the base request text, so the sender, recipient and
	 * document fields never appear in the output.
	 */
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());
		
		// String concatenation turns a null sourceSubmission into the text null instead of
		// throwing.
		sb.append("SourceSubmission: " + this.sourceSubmission+"\n");
		
        return sb.toString();
    }
	
	/**
	 * @param value
	 */
	public void setLPIDorCPID(String value) {
		// Overwrites the identifier with no check on which of the two kinds it is.
		this.lpidORcpid = value;
	}
	
	/**
	 * @return lpid or cpid
	 */
	public String getLPIDorCPID() {
		return lpidORcpid;
	}
	
	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	
	/**
	 * Returns the stored Date itself, and Date is mutable, so changing the returned object changes
	 * this request's timestamp.
	 */
	public Date getInitializationDate() {
		return initializationDate;
	}

	public SourceSubmissionClientDto getSourceSubmission() {
		return sourceSubmission;
	}

	/**
	 * Replaces any submission given to the constructor.
	 */
	public void setSourceSubmission(SourceSubmissionClientDto sourceSubmission) {
		this.sourceSubmission = sourceSubmission;
	}

	/**
	 * The requesting organization and department fields, like the recipient ones, are set
	 * separately and nothing here keeps them consistent.
	 */
	public String getRequestingOrganizationID() {
		return requestingOrganizationID;
	}
	public void setRequestingOrganizationID(String requestingOrganizationID) {
		this.requestingOrganizationID = requestingOrganizationID;
	}
	
	public String getRequestingOrganizationCGMID() {
		return requestingOrganizationCGMID;
	}
	public void setRequestingOrganizationCGMID(String requestingOrganizationCGMID) {
		this.requestingOrganizationCGMID = requestingOrganizationCGMID;
	}
	
	public String getRequestingOrganizationName() {
		return requestingOrganizationName;
	}
	public void setRequestingOrganizationName(String requestingOrganizationName) {
		this.requestingOrganizationName = requestingOrganizationName;
	}
	
	public String getRequestingDepartmentID() {
		return requestingDepartmentID;
	}
	public void setRequestingDepartmentID(String requestingDepartmentID) {
		this.requestingDepartmentID = requestingDepartmentID;
	}
	
	public String getRequestingDepartmentCGMID() {
		return requestingDepartmentCGMID;
	}
	public void setRequestingDepartmentCGMID(String requestingDepartmentCGMID) {
		this.requestingDepartmentCGMID = requestingDepartmentCGMID;
	}
	
	public String getRequestingDepartmentName() {
		return requestingDepartmentName;
	}
	public void setRequestingDepartmentName(String requestingDepartmentName) {
		this.requestingDepartmentName = requestingDepartmentName;
	}
	
	public String getRequestingUser() {
		return requestingUser;
	}
	/**
	 * Accepts any string, including null or empty.
	 */
	public void setRequestingUser(String requestingUser) {
		this.requestingUser = requestingUser;
	}
	
	
	
	public String getRecipientOrganizationCGMID() {
		return recipientOrganizationCGMID;
	}
	public void setRecipientOrganizationCGMID(String recipientOrganizationCGMID) {
		this.recipientOrganizationCGMID = recipientOrganizationCGMID;
	}
	
	public String getRecipientOrganizationID() {
		return recipientOrganizationID;
	}
	public void setRecipientOrganizationID(String recipientOrganizationID) {
		this.recipientOrganizationID = recipientOrganizationID;
	}
	
	public String getRecipientOrganizationName() {
		return recipientOrganizationName;
	}
	public void setRecipientOrganizationName(String recipientOrganizationName) {
		this.recipientOrganizationName = recipientOrganizationName;
	}
	
	public String getRecipientOrganizationNameShortcut() {
		return recipientOrganizationNameShortcut;
	}
	public void setRecipientOrganizationNameShortcut(String recipientOrganizationNameShortcut) {
		this.recipientOrganizationNameShortcut = recipientOrganizationNameShortcut;
	}
	
	public String getRecipientDepartmentID() {
		return recipientDepartmentID;
	}
	public void setRecipientDepartmentID(String recipientDepartmentID) {
		this.recipientDepartmentID = recipientDepartmentID;
	}
	
	public String getRecipientDepartmentCGM() {
		return recipientDepartmentCGM;
	}
	public void setRecipientDepartmentCGM(String recipientDepartmentCGM) {
		this.recipientDepartmentCGM = recipientDepartmentCGM;
	}
		
	public String getRecipientDepartmentCGMID() {
		return recipientDepartmentCGMID;
	}
	public void setRecipientDepartmentCGMID(String recipientDepartmentCGMID) {
		this.recipientDepartmentCGMID = recipientDepartmentCGMID;
	}
	
	public String getRecipientDepartmentName() {
		return recipientDepartmentName;
	}
	public void setRecipientDepartmentName(String recipientDepartmentName) {
		this.recipientDepartmentName = recipientDepartmentName;
	}
	
	public String getRecipientDirectImportClientID() {
		return recipientDirectImportClientID;
	}
	public void setRecipientDirectImportClientID(String recipientDirectImportClientID) {
		this.recipientDirectImportClientID = recipientDirectImportClientID;
	}
	
	
	/**
	 * Stored only; this class does not use it in toString or elsewhere.
	 */
	public String getMoveAET() {
		return moveAET;
	}
	public void setMoveAET(String moveAET) {
		this.moveAET = moveAET;
	}
	
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public String getSenderTelephoneNumber() {
		return senderTelephoneNumber;
	}
	public void setSenderTelephoneNumber(String senderTelephoneNumber) {
		this.senderTelephoneNumber = senderTelephoneNumber;
	}
	
	
	public String getQuestionary() {
		return questionary;
	}
	public void setQuestionary(String questionary) {
		this.questionary = questionary;
	}
	
	/**
	 * Each of these clinical getters returns exactly what its setter stored, or null.
	 */
	public String getPatientStatus() {
		return patientStatus;
	}
	public void setPatientStatus(String patientStatus) {
		this.patientStatus = patientStatus;
	}
	
	public String getPatientConsciousness() {
		return patientConsciousness;
	}
	public void setPatientConsciousness(String patientConsciousness) {
		this.patientConsciousness = patientConsciousness;
	}
	
	public String getPatientVitalParameter() {
		return patientVitalParameter;
	}
	public void setPatientVitalParameter(String patientVitalParameter) {
		this.patientVitalParameter = patientVitalParameter;
	}
	
	public String getPatientNeurologicProblems() {
		return patientNeurologicProblems;
	}
	public void setPatientNeurologicProblems(String patientNeurologicProblems) {
		this.patientNeurologicProblems = patientNeurologicProblems;
	}
	
	public String getPatientLabResult() {
		return patientLabResult;
	}
	public void setPatientLabResult(String patientLabResult) {
		this.patientLabResult = patientLabResult;
	}
	
		
	/**
	 * Returns the stored list or null when none was set, not an empty list, so callers must check
	 * for null before iterating.
	 */
	public List<DocumentClientDto> getAdditionalDocuments() {
		return additionalDocuments;
	}
	public void setAdditionalDocuments(List<DocumentClientDto> additionalDocuments) {
		// Keeps the caller's list itself, so later edits to it show through the getter.
		this.additionalDocuments = additionalDocuments;
	}
	
	public DocumentClientDto getKosDocument() {
		return kosDocument;
	}
	public void setKosDocument(DocumentClientDto kosDocument) {
		this.kosDocument = kosDocument;
	}
	
	public XdsIClientDto getKosData() {
		return kosData;
	}
	public void setKosData(XdsIClientDto kosData) {
		this.kosData = kosData;
	}
	
	public DocumentClientDto getAccompanyingLetterMetadata() {
		return accompanyingLetterMetadata;
	}
	public void setAccompanyingLetterMetadata(DocumentClientDto accompanyingLetterMetadata) {
		this.accompanyingLetterMetadata = accompanyingLetterMetadata;
	}
	
	/**
	 * Returns null until setXdwFolder is called; neither constructor fills it.
	 */
	public FolderClientDto getXdwFolder() {
		return xdwFolder;
	}
	public void setXdwFolder(FolderClientDto xdwFolder) {
		this.xdwFolder = xdwFolder;
	}
			
	/**
	 * Returns the XDW document set through setXdw, or null when none was set.
	 */
	public DocumentClientDto getXdw() {
		return xdw;
	}
	public void setXdw(DocumentClientDto xdw) {
		this.xdw = xdw;
	}
	
			
	/**
	 * Returns null until setAccompData is called.
	 */
	public DocumentClientDto getAccompData() {
		return accompData;
	}
	public void setAccompData(DocumentClientDto accompData) {
		this.accompData = accompData;
	}
		
			
	public DocumentClientDto getAccompLetter() {
		return accompLetter;
	}
	/**
	 * Like the other setters, takes the value as given with no check.
	 */
	public void setAccompLetter(DocumentClientDto accompLetter) {
		this.accompLetter = accompLetter;
	}

	
}
