package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/** creates request for redirection of a XDW consultation
 */
public class XdwConsultationRedirectRequest extends XdsSrcBaseRq {
	/**
	 * All fields start null and nothing here validates them. Only the patient constructor fills
	 * one of them, the XDW document.
	 */
	private static final long serialVersionUID = -7111383123826231818L;

	private String lpidORcpid						= null;	// LPID or CPID of the patient
	private String episodeId						= null; // used to attach meta data to the correct episode
	private DocumentClientDto xdw					= null; // XDW document of the consultation

	private String recipientOrganizationID			= null; // recipient is the hospital receiving this specific consultation
	private String recipientOrganizationCGMID		= null; // CGM OID of the recipient organization
	private String recipientOrganizationName		= null; // name of the recipient organization
	private String recipientOrganizationNameShortcut= null; // short name of the recipient organization
	private String recipientDepartmentID			= null; // equals specific department ID in recipient's hospital
	private String recipientDepartmentName			= null; // equals specific department name in recipient's hospital
	private String recipientDepartmentCGM 			= null; // CGM short OID of the recipient's department
	private String recipientDepartmentCGMID 		= null; // CGM OID of the recipient's department
	private String recipientDirectImportClientID	= null; // ID of the client used for the import
	
	private String moveAET							= null;	  // AET of the move target
	
	/**
	 * Leaves the XDW document null; set it with setXdwDocument before use.
	 */
	public XdwConsultationRedirectRequest() {
		super();
	}
	
	/**
	 * Needs a patient whose content holds at least one document, and that document must be a
	 * DocumentClientDto. A null patient, content or document list throws NullPointerException, an
	 * empty list throws IndexOutOfBoundsException, and another element type throws
	 * ClassCastException.
	 */
	public XdwConsultationRedirectRequest(EhrPatientClientDto selectedPatient) {				
		super(selectedPatient);
		// the first document of the selected patient is the XDW
		setXdwDocument((DocumentClientDto) selectedPatient.getPatientContent().getDocuments().get(0));
	}
	
	/**
	 * @param lpidORcpid
	 */
	public void setLPIDorCPID(String lpidORcpid) {
		// One field holds either identifier, and nothing records which kind was stored.
		this.lpidORcpid = lpidORcpid;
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
	 * The XDW is reached through getXdwDocument here, but through getXdw on the submit request.
	 */
	public DocumentClientDto getXdwDocument() {
		return xdw;
	}
	public void setXdwDocument(DocumentClientDto xdw) {
		this.xdw = xdw;
	}						
	
	
	public String getRecipientOrganizationID() {
		return recipientOrganizationID;
	}
	public void setRecipientOrganizationID(String recipientOrganizationID) {
		this.recipientOrganizationID = recipientOrganizationID;
	}
	
	public void setRecipientOrganizationCGMID(String recipientOrganizationCGMID) {
		this.recipientOrganizationCGMID = recipientOrganizationCGMID;
	}
	public String getRecipientOrganizationCGMID() {
		return recipientOrganizationCGMID;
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
	
	public String getRecipientDepartmentName() {
		return recipientDepartmentName;
	}
	public void setRecipientDepartmentName(String recipientDepartmentName) {
		this.recipientDepartmentName = recipientDepartmentName;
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
	
	public String getRecipientDirectImportClientID() {
		return recipientDirectImportClientID;
	}
	public void setRecipientDirectImportClientID(String recipientDirectImportClientID) {
		this.recipientDirectImportClientID = recipientDirectImportClientID;
	}
	
	
	public String getMoveAET() {
		return moveAET;
	}
	public void setMoveAET(String moveAET) {
		this.moveAET = moveAET;
	}
	
	public String toString() {
		// Prints only the base request text. The patient identifier, episode, recipient and move
		// target fields never appear in the output.
		StringBuffer sb = toStringBaseRequest(getClass());
				
		return sb.toString();		
	}
	
}
