/*
 * Maps XDS folders onto FHIR List resources and back: each write method copies one folder
 * attribute into the List, and the matching read method pulls it out again. Identifiers are kept
 * apart by system. The entry UUID is OFFICIAL, the logical id is SECONDARY and the unique id is
 * USUAL, so the same identifier list can be searched per system. Query parameter names and ebXML
 * slot names are also translated here into List search paths and FHIR setters, for use by the
 * query and update code in subclasses.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFhirDefinition;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.ListResource;

public class ListResourceDefinition extends BaseFhirDefinition<ListResource>{
    /**
     * Each group of constants pairs an identifier system URN with the search paths for its type
     * code and value, so queries can filter on one kind of folder identifier.
     */
    public final static String FolderLIDSystem = "urn:ihe:iti:xds:2017:follid";
    public final static String FolderLIDFieldName = "identifier.value";
    public final static String FolderLIDSystemFieldName = "identifier.type.coding.code";
	
	
    public final static String FolderIDSystem = "urn:ihe:iti:xds:2017:folid";
    public final static String FolderIDSystemFieldName = "identifier.type.coding.code";
    public final static String FolderIDFieldName = "identifier.value";

	
    public final static String FolderUniqueIDSystem = "urn:ihe:iti:xds:2017:foluid";
    public final static String FolderUniqueIDSystemFieldName = "identifier.type.coding.code";
    public final static String FolderUniqueIDFieldName = "identifier.value";

    
    

    
    
	
	
	@Override
	protected String _getResourceName() {
		return "List";
	}

	@Override
	protected String _getElementNameByQueryParameterName(String qname) {
		
        // Both ends of the last-update time range map to the same date element, so the caller must
        // supply the comparison direction; any unknown name is returned unchanged.
        if (qname.equals("$XDSFolderLastUpdateTimeFrom"))
        	return ListResource.SP_DATE;            
        if (qname.equals("$XDSFolderLastUpdateTimeTo"))
            return ListResource.SP_DATE;
        if (qname.equals("$XDSFolderStatus"))
            return ListResource.SP_STATUS;
        if (qname.equals("$XDSFolderPatientId"))
            return "subject.reference";
        if (qname.equals("$XDSFolderCodeList"))
            return "code.coding";
        if (qname.equals("$XDSFolderEntryUUID"))
            return "identifier.value";
        if (qname.equals("$XDSFolderUniqueId"))
            return "identifier.value";
        if (qname.equals("$XDSFolderFullText"))
            return "_text";       
        return qname;	
	
	}
	
	@Override
	public Method getModifyMethodForSlotName(String slotName) throws Exception{
		// Only "lastUpdateTime" has a FHIR counterpart; the returned setter is invoked
		// reflectively with (ListResource, String), so its signature must stay exactly that.
		if ("lastUpdateTime".equals(slotName)){
			Method m = this.getClass().getMethod("setFhirLastUpdateTime", new Class[] { ListResource.class, String.class});
			return m;
		}
		else 
			return null;
	}

	
    public void setFhirStatus(ListResource folder, String code) {
        // The code is a full ebXML status string, for example ending in "Approved", as passed by
        // the approve and deprecate paths in the wrapper.
        ListResource.ListStatus status = getFhirCodeForObjectStatus(code);
        folder.setStatus(status);
    }

    public ListResource.ListStatus getFhirCodeForObjectStatus(String code) {
        if (code.endsWith("Approved"))
            return ListResource.ListStatus.CURRENT;
        else
        // every other status is mapped to CURRENT as well
            return ListResource.ListStatus.CURRENT;
    }

    
	@Override
	protected List<Identifier> _getIdentifier(ListResource listr) {
		return listr.getIdentifier();
	}

	@Override
	protected String _getUUIDSystem() {
		return ListResourceDefinition.FolderIDSystem;
	}

	@Override
	protected String _getLIDSystem() {
		return ListResourceDefinition.FolderLIDSystem;
	}	
	
    
    public void writeFhirUUID(ListResource listr, String id) throws Exception{
    	listr.addIdentifier(fac.createIdentifier(id, _getUUIDSystem(), Identifier.IdentifierUse.OFFICIAL));
    }
    

    public void writeFhirLID(ListResource listr, String lid) throws Exception{
    	// Besides the SECONDARY identifier, the logical id becomes the resource id with version 1,
    	// so a stored folder is addressed by its LID.
    	listr.addIdentifier(fac.createIdentifier(lid, _getLIDSystem(), Identifier.IdentifierUse.SECONDARY));
    	listr.setIdElement(BaseResource2JSONObject.createID(listr.getResourceType(), lid, 1));
    }
	    
    public String readFhirUniqueID(ListResource listr) {
    	String id = _readValueForSystem(listr,ListResourceDefinition.FolderUniqueIDSystem);
    	return id;
    }
		

    public void writeFhirUniqueID(XdsFolder folder, ListResource listr) throws Exception {
        // An OID gets a "urn:oid:" prefix unless it already starts with "urn:". Single-character
        // values are left as they are. For example "1.2.3" becomes "urn:oid:1.2.3".
        String id = (String) XdsFolder.T_UniqueID.getXValue(folder).value();
        if ((id != null) && (id.length() > 1) && (!id.startsWith("urn:"))){
            id = "urn:oid:" + id;
        }
        String idDomain = null;
        // Text after the first caret becomes the identifier domain while the value keeps the whole
        // string, e.g. "1.2.3^dom" gives value "urn:oid:1.2.3^dom" and domain "dom".
        if ((id != null) && (id.indexOf("^") != -1)){
        	idDomain = id.substring(id.indexOf("^") + 1);
        }
    	listr.getIdentifier().add(fac.createIdentifier(id, idDomain,ListResourceDefinition.FolderUniqueIDSystem, Identifier.IdentifierUse.USUAL));
    }

    
    
    public String readFhirPatId(ListResource listr) {
        return listr.getSubject().getReference();
    }

    public void writeFhirPatId(XdsFolder folder, ListResource listr) throws Exception {
    	// The patient id is stored as a relative reference, so "123" becomes "Patient/123";
    	// readFhirPatId returns that reference string, prefix included.
    	listr.getSubject().setReference("Patient/" + (String) XdsFolder.T_PatId.getXValue(folder).value());
    }
    
    
    
    public List<XdsValueClassification> readFhirCodeList(ListResource listr) throws Exception{
        return fac.readFhirCodeableConcept(listr.getCode());
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void writeFhirCodeList(XdsFolder folder, ListResource listr) throws Exception{
    	
        XdsValueClassificationList classifL = XdsFolder.T_CodeList.getXValue(folder);
        if (classifL != null){
        	// Codings from every classification are appended into one CodeableConcept, so the
        	// grouping per classification is not kept in the List.
        	for(XdsValueClassification classif : (ArrayList<XdsValueClassification>) (ArrayList) classifL.value()){
        		listr.getCode().getCoding().addAll(fac.createFhirCodeableConcept(classif).getCoding());
        	}        	
        }
    }
    
    

    
    public Date readFhirLastUpdateTime(ListResource listr) throws Exception{
		return DateTimeUtil.readTimeStamp(listr.getDateElement());
	}
    
    
    /**
     * Target of the reflective slot update. It parses the slot's string date and stores it as the
     * List date, keeping the FHIR date in step with the ebXML slot.
     */
    public void setFhirLastUpdateTime(ListResource listr, String date){
		try {
			listr.setDateElement(DateTimeUtil.createTimeStamp(DateTimeUtil.createDate(date)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
    public void writeFhirLastUpdateTime(XdsFolder folder, ListResource listr) throws Exception {
    	listr.setDateElement(DateTimeUtil.createTimeStamp((Date) XdsFolder.T_LastUpdateTime.getXValue(folder).value()));
    }

    private String _getStatusForCode(ListResource.ListStatus code) {
    	// Any status other than CURRENT, including RETIRED and null, reads back as "Deprecated",
    	// which is the string the wrapper's isDeprecated compares against.
    	if (code == ListResource.ListStatus.CURRENT)
			return "Approved";
		else
			return "Deprecated";
    }
    
    
	public String readFhirFolderStatus(ListResource listr){
		return _getStatusForCode(listr.getStatus());
    }
	
    public void writeFhirFolderStatus(XdsFolder folder, ListResource listr) throws SException {
        // Deprecated folders are stored as RETIRED and all others as CURRENT, which round-trips
        // through _getStatusForCode.
        if (folder.isDeprecated()) {
        	listr.setStatus(ListResource.ListStatus.RETIRED);
        } else
        	listr.setStatus(ListResource.ListStatus.CURRENT);
    }
    
    
    public String readFhirDescription(ListResource listr) throws Exception{
        // Only the first note is read back, and writeFhirDescription adds one note per call, so
        // repeated writes keep the earliest text as the description.
        return listr.getNote().isEmpty() ? null : listr.getNote().get(0).getText();
    }

    public void writeFhirDescription(XdsFolder folder, ListResource listr) throws Exception {
    	listr.addNote().setText((String) XdsFolder.T_Description.getXValue(folder).value());
    }
    
    
    public String readFhirName(ListResource listr) throws Exception{
        return listr.getTitle();
    }

    public void writeFhirName(XdsFolder folder, ListResource listr) throws Exception {
        listr.setTitle((String) XdsFolder.T_Name.getXValue(folder).value());
    }

    public void handleIHElimitations(
    		List<BaseFHIRResource<?>> sameUniqueIDL,ListResource listr, PersistanceEngine fetcher, STL log) throws Exception{
        // The unique id is read before the check only so the error message can name it.
        String uniqueID = readFhirUniqueID(listr);
    	// Any other stored resource with the same unique id rejects this folder; a null or empty
    	// list lets it pass.
    	if ((sameUniqueIDL != null) && (sameUniqueIDL.size() > 0))
            throw new Exception("Folder Resource with UniqueID (" + uniqueID + ") already stored !");



    }
    
}
