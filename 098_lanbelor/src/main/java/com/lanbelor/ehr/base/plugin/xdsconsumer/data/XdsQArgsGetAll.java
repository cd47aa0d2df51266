/*
 * Holds the filters for a query that fetches everything for a patient: status arrays for
 * documents, submissions, folders and associations, format and confidentiality code lists, object
 * types and availability. It extends XdsQArgs. Document status and availability are overridden
 * here, and their setters also pass each value up to the base. Every other field lives only in
 * this class. All fields start null, and toStringDetail prints each one through the inherited
 * helpers strgArrayToStrg and iheALToStrg.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class XdsQArgsGetAll extends XdsQArgs {
    private static final long serialVersionUID = 609154783654259898L;
    
    /**
     * Shadows the base class's document status, so the two copies must be written together, as
     * setDocumentStatus does.
     */
    private String[] _documentStatus = null;
    private ArrayList<IHEClassificationClientDto> _formatCodes = null;
    private ArrayList<IHEClassificationClientDto> _confidentialityCodes = null;
    private String[] _submissionStatus = null;
    private String[] _folderStatus = null;
    private String[] _documentObjectType = null;
    private String[] _availability = null;
    private String[] _assocStatus = null;
    
    public XdsQArgsGetAll() {
        super();
    }
    
    public String[] getSubmissionStatus() {
        return _submissionStatus;
    }
    
    /**
     * Stores the caller's array reference without copying, so later changes to that array show up
     * here; the other setters behave the same way.
     */
    public void setSubmissionStatus(String[] submissionStatus) {
        this._submissionStatus = submissionStatus;
    }
    
    public String[] getFolderStatus() {
        return _folderStatus;
    }
    
    public void setFolderStatus(String[] folderStatus) {
        this._folderStatus = folderStatus;
    }
    
    /**
     * These override XdsQArgs, so calls made through an XdsQArgs reference read and write the
     * fields of this class; the setters write the base copies too, which the base toString prints.
     */
    @Override
    public String[] getDocumentStatus() {
        return _documentStatus;
    }
    
    @Override
    public void setDocumentStatus(String[] documentStatus) {
        this._documentStatus = documentStatus;
        // Without this call the base copy would keep its old value, and base code reading its own
        // field would disagree with getDocumentStatus.
        super.setDocumentStatus(documentStatus);
    }
    
    public ArrayList<IHEClassificationClientDto> getFormatCodes() {
        return _formatCodes;
    }
    
    public void setFormatCodes(ArrayList<IHEClassificationClientDto> formatCodes) {
        this._formatCodes = formatCodes;
    }
    
    public ArrayList<IHEClassificationClientDto> getConfidentialityCodes() {
        return _confidentialityCodes;
    }
    
    public void setConfidentialityCodes(ArrayList<IHEClassificationClientDto> confidentialityCodes) {
        this._confidentialityCodes = confidentialityCodes;
    }
    
    public void setDocumentObjectType(String[] objectType) {
        this._documentObjectType = objectType;
    }
    
    public String[] getDocumentObjectType() {
        return _documentObjectType;
    }
    
    @Override
    public void setAvailability(String[] availability) {
        this._availability = availability;
        // Keeps the base copy of availability equal to this class's field, in the same way as
        // setDocumentStatus.
        super.setAvailability(availability);
    }
    
    @Override
    public String[] getAvailability(){
        return this._availability;
    }
    
    /**
     * The association status exists only in this class, with no base copy to update.
     */
    public void setAssocStatus(String[] assocStatus){
        this._assocStatus = assocStatus;
    }
    
    public String[] getAssocStatus (){
        return this._assocStatus;
    }
    
    @Override
    public String toStringDetail() {
        StringBuffer sb = new StringBuffer();
        sb.append(" *** XdsQArgsGetAll ***\n");
        sb.append(" documentStatus= " + strgArrayToStrg(_documentStatus) + "\n");
        sb.append(" submissionStatus= " + strgArrayToStrg(_submissionStatus) + "\n");
        sb.append(" folderStatus= " + strgArrayToStrg(_folderStatus) + "\n");
        
        sb.append(" formatCodes= " + iheALToStrg(_formatCodes) + "\n");
        sb.append(" confidentialityCodes= " + iheALToStrg(_confidentialityCodes) + "\n");
        sb.append(" documentObjectType= " + strgArrayToStrg(_documentObjectType) + "\n");
        sb.append(" availability= " + strgArrayToStrg(_availability) + "\n");
        sb.append(" assocStatus= " + strgArrayToStrg(_assocStatus) + "\n");
        
        return sb.toString();
    }
}
