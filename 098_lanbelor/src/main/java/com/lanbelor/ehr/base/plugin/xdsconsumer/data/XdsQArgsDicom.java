/*
 * Holds DICOM-study query criteria: event codes, accession number, referring physician, study
 * instance UID, study ID and document object types. It also keeps its own copies of document
 * status and availability. Its setters for those two write both the local field and the base
 * field, so the local copy feeds this class's getters and toStringDetail, and the base copy feeds
 * the shared lines of toString. As a result, a full toString shows status and availability twice.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class XdsQArgsDicom extends XdsQArgs {
	private static final long serialVersionUID = 7738391653181484335L;
	
	/**
	 * Hides the base class's private field of the same name. The overridden getter here reads
	 * this field, and the setter writes both copies. The base toString line reads the base copy,
	 * while toStringDetail reads this one.
	 */
	private String[] _documentStatus = null;
	
	private ArrayList<IHEClassificationClientDto> _eventCodes = null;
	private String accessionNumber = null;
	private String referringPhysician = null;
	private String studyInstanceUID = null;
	private String studyId = null;
	private String[] _documentObjectType = null;
	
	/**
	 * Hides the base class's private availability field in the same way as _documentStatus, and
	 * its setter keeps the two in step.
	 */
	private String[] _availability = null;
	
	
	
	public XdsQArgsDicom() {
	}
	
	
	/**
	 * @return eventCodes in IHE ClassificationClient form
	 **/
	public ArrayList<IHEClassificationClientDto> getEventCodes() {
		return _eventCodes;
	}
	
	
	/**
	 * @param eventCodes in IHE ClassificationClient form
	 **/
	public void setEventCodes(ArrayList<IHEClassificationClientDto> eventCodes) {
		_eventCodes = eventCodes;
	}
	
	
	public String getAccessionNumber() {
		return accessionNumber;
	}
	
	
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}
	
	
	public String getReferringPhysician() {
		return referringPhysician;
	}
	
	
	public void setReferringPhysician(String referringPhysician) {
		this.referringPhysician = referringPhysician;
	}
	
	
	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}
	
	
	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}
	
	
	public String getStudyId() {
		return studyId;
	}
	
	
	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}
	
	
	/**
	 * Reads only the local copy. The base getter is overridden, so callers see this value whatever
	 * the reference type is.
	 */
	public String[] getDocumentStatus() {
		return _documentStatus;
	}

	
	/**
	 * Writes the local field first and then the base one, so both dump paths print the same array.
	 */
	public void setDocumentStatus(String[] documentStatus) {
		_documentStatus = documentStatus;
		super.setDocumentStatus(documentStatus);
	}
	
	
	public void setDocumentObjectType(String[] objectType) {
		_documentObjectType = objectType;
	}
	
	
	public String[] getDocumentObjectType() {
		return _documentObjectType;
	}
	
	
	/**
	 * Mirrors setDocumentStatus: writes the local field and then the base field.
	 */
	public void setAvailability(String[] availability) {
		_availability = availability;
		super.setAvailability(availability);
	}
	
	
	public String[] getAvailability() {
		return _availability;
	}
	
	
	/**
	 * The status and availability lines printed here come from the local fields, and the base
	 * toString adds them again from its own copies.
	 */
	public String toStringDetail() {
		StringBuffer strb = new StringBuffer();
		strb.append(" *** XdsQArgsDicom ***\n");
		strb.append(" documentStatus= " + strgArrayToStrg(_documentStatus) +"\n");
		strb.append(" eventCodes= " + iheALToStrg(_eventCodes) +"\n");
		strb.append(" accessionNumber= " + accessionNumber +"\n");
		strb.append(" referringPhysician= " + referringPhysician +"\n");
		strb.append(" studyInstanceUID= " + studyInstanceUID +"\n");
		strb.append(" studyId= " + studyId +"\n");
		strb.append(" documentObjectType= " + strgArrayToStrg(_documentObjectType) +"\n");
		strb.append(" availability= " + strgArrayToStrg(_availability) +"\n");
		
		return strb.toString();
	}
	
}
