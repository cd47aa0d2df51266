/*
 * Holds the criteria for a document query: seven classification-code lists, author persons,
 * From/To bounds for creation, service start and service stop times, document object types,
 * institution and a reference ID list. Every field starts null and each setter stores the caller's
 * object as given. XdsQArgsDocumentReturnAll extends this class and appends its own lines after
 * this class's detail block.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XdsQArgsDocument extends XdsQArgs {
	private static final long serialVersionUID = 8027696607084984643L;
	
	/**
	 * A null list means the criterion is unset. When printed, each entry renders as
	 * value/nodeRepresentation/schema through iheALToStrg.
	 */
	private ArrayList<IHEClassificationClientDto> _typeCodes = null;
	private ArrayList<IHEClassificationClientDto> _formatCodes = null;
	private ArrayList<IHEClassificationClientDto> _confidentialityCodes = null;
	private ArrayList<IHEClassificationClientDto> _classCodes = null;
	private ArrayList<IHEClassificationClientDto> _practiceSettingCodes = null;
	private ArrayList<IHEClassificationClientDto> _healthcareFacilityTypeCodes = null;
	private ArrayList<IHEClassificationClientDto> _eventCodes = null;
	
	private String[] _authorPersons = null;
	/**
	 * The From and To bounds are set independently, and no setter compares them, so either bound
	 * may be set alone.
	 */
	private Date _creationDateFrom = null;
	private Date _creationDateTo = null;
	private Date _serviceStartDateFrom = null;
	private Date _serviceStartDateTo = null;
	private Date _serviceStopDateFrom = null;
	private Date _serviceStopDateTo = null;
	
	/**
	 * A single institution string, printed as is.
	 */
	private String institution = null;
	private String[] _documentObjectType = null;
	
	
	/**
	 * This list is not included in toStringDetail's output.
	 */
	private List<String> referenceIdList = null;
	
	
	
	public XdsQArgsDocument() {
	}
	
	
	/**
	 * @return classCodes in IHE ClassificationClient form
	 **/
	public ArrayList<IHEClassificationClientDto> getClassCodes() {
		return _classCodes;
	}
	
	
	/**
	 * @param classCodes in IHE ClassificationClient form
	 **/
	public void setClassCodes(ArrayList<IHEClassificationClientDto> classCodes) {
		_classCodes = classCodes;
	}
	
	
	/**
	 * @return typeCodes in IHE ClassificationClient form
	 **/
	public ArrayList<IHEClassificationClientDto> getTypeCodes() {
		return _typeCodes;
	}
	
	
	/**
	 * @param typeCodes in IHE ClassificationClient form
	 **/
	public void setTypeCodes(ArrayList<IHEClassificationClientDto> typeCodes) {
		_typeCodes = typeCodes;
	}
	
	
	/**
	 * @return practiceSettingCodes in IHE ClassificationClient form
	 */
	public ArrayList<IHEClassificationClientDto> getPracticeSettingCodes() {
		return _practiceSettingCodes;
	}

	/**
	 * @param practiceSettingCodes in IHE ClassificationClient form
	 */
	public void setPracticeSettingCodes(
			ArrayList<IHEClassificationClientDto> practiceSettingCodes) {
		_practiceSettingCodes = practiceSettingCodes;
	}

	
	/**
	 * @return healthcareFacilityTypeCodes in IHE ClassificationClient form
	 */
	public ArrayList<IHEClassificationClientDto> getHealthcareFacilityTypeCodes() {
		return _healthcareFacilityTypeCodes;
	}

	/**
	 * @param healthcareFacilityTypeCodes in IHE ClassificationClient form
	 */
	public void setHealthcareFacilityTypeCodes(
			ArrayList<IHEClassificationClientDto> healthcareFacilityTypeCodes) {
		_healthcareFacilityTypeCodes = healthcareFacilityTypeCodes;
	}

	
	/**
	 * @return eventCodes in IHE ClassificationClient form
	 */
	public ArrayList<IHEClassificationClientDto> getEventCodes() {
		return _eventCodes;
	}

	/**
	 * @param eventCodes in IHE ClassificationClient form
	 */
	public void setEventCodes(ArrayList<IHEClassificationClientDto> eventCodes) {
		_eventCodes = eventCodes;
	}

	
	public String[] getAuthorPersons() {
		return _authorPersons;
	}

	
	/**
	 * The array is stored by reference, and the dump joins it with ", ", so {"a","b"} prints "a,
	 * b".
	 */
	public void setAuthorPersons(String[] authorPersons) {
		_authorPersons = authorPersons;
	}

	
	public Date getCreationDateFrom() {
		return _creationDateFrom;
	}

	
	/**
	 * Date objects are mutable and stored by reference, so changes the caller makes after this
	 * call are visible here. The same holds for every date setter below.
	 */
	public void setCreationDateFrom(Date creationDateFrom) {
		_creationDateFrom = creationDateFrom;
	}

	
	public Date getCreationDateTo() {
		return _creationDateTo;
	}

	
	public void setCreationDateTo(Date creationDateTo) {
		_creationDateTo = creationDateTo;
	}

	
	public Date getServiceStartDateFrom() {
		return _serviceStartDateFrom;
	}

	
	public void setServiceStartDateFrom(Date serviceStartDateFrom) {
		_serviceStartDateFrom = serviceStartDateFrom;
	}

	
	public Date getServiceStartDateTo() {
		return _serviceStartDateTo;
	}

	
	public void setServiceStartDateTo(Date serviceStartDateTo) {
		_serviceStartDateTo = serviceStartDateTo;
	}

	
	public Date getServiceStopDateFrom() {
		return _serviceStopDateFrom;
	}

	
	public void setServiceStopDateFrom(Date serviceStopDateFrom) {
		_serviceStopDateFrom = serviceStopDateFrom;
	}

	
	public Date getServiceStopDateTo() {
		return _serviceStopDateTo;
	}

	
	public void setServiceStopDateTo(Date serviceStopDateTo) {
		_serviceStopDateTo = serviceStopDateTo;
	}
	
	
	public ArrayList<IHEClassificationClientDto> getFormatCodes() {
		return _formatCodes;
	}

	
	public void setFormatCodes(ArrayList<IHEClassificationClientDto> formatCodes) {
		_formatCodes = formatCodes;
	}

	
	public ArrayList<IHEClassificationClientDto> getConfidentialityCodes() {
		return _confidentialityCodes;
	}

	
	public void setConfidentialityCodes(
			ArrayList<IHEClassificationClientDto> confidentialityCodes) {
		_confidentialityCodes = confidentialityCodes;
	}
	
	
	public void setDocumentObjectType(String[] objectType) {
		_documentObjectType = objectType;
	}
	
	
	public String[] getDocumentObjectType() {
		return _documentObjectType;
	}
	
	
	public void setInstitution(String inst) {
		institution = inst;
	}
	
	
	public String getInstitution() {
		return institution;
	}
	
	
	/**
	 * The list is stored as given, with no copy.
	 */
	public void setReferenceIdList(List<String> l) {
		referenceIdList = l;
	}
	
	
	public List<String> getReferenceIdList() {
		return referenceIdList;
	}
	
	
	/**
	 * A null or empty code list prints "null", while a list holding only null entries prints an
	 * empty value. Dates print through Date.toString, or as "null".
	 */
	public String toStringDetail() {
		StringBuffer strb = new StringBuffer();
		strb.append(" *** XdsQArgsDocument ***\n");
		strb.append(" typeCodes= " + iheALToStrg(_typeCodes) +"\n");
		strb.append(" formatCodes= " + iheALToStrg(_formatCodes) +"\n");
		strb.append(" confidentialityCodes= " + iheALToStrg(_confidentialityCodes) +"\n");
		strb.append(" classCodes= " + iheALToStrg(_classCodes) +"\n");
		strb.append(" practiceSettingCodes= " + iheALToStrg(_practiceSettingCodes) +"\n");
		strb.append(" healthcareFacilityTypeCodes= " + iheALToStrg(_healthcareFacilityTypeCodes) +"\n");
		strb.append(" eventCodes= " + iheALToStrg(_eventCodes) +"\n");
		
		strb.append(" authorPersons= " + strgArrayToStrg(_authorPersons) +"\n");
		strb.append(" creationDateFrom= " + _creationDateFrom +"\n");
		strb.append(" creationDateTo= " + _creationDateTo +"\n");
		strb.append(" serviceStartDateFrom= " + _serviceStartDateFrom +"\n");
		strb.append(" serviceStartDateTo= " + _serviceStartDateTo +"\n");
		strb.append(" serviceStopDateFrom= " + _serviceStopDateFrom +"\n");
		strb.append(" serviceStopDateTo= " + _serviceStopDateTo +"\n");
		
		// A null or empty array prints "null" through strgArrayToStrg.
		strb.append(" documentObjectType= " + strgArrayToStrg(_documentObjectType) +"\n");
		strb.append(" institution= " + institution +"\n");
		return strb.toString();
	}
	
	
}
