package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * EHR Web Service Request to get a Summary PDF for selected uploaded documents
 * 
 */

public class PdfSummaryRq extends EhrRequestBase
{
    private static final long serialVersionUID = 7186117808445323376L;

    /**The uploaded Documents from which the summary should be created.*/
    private List<DocumentClientDto> uploadedDocuments = new ArrayList<DocumentClientDto>();
    
    /**
     * Default constructor.
     */
    public PdfSummaryRq()
    {
        super();
    }
    
    /**
     * The argument replaces the empty default list. Passing null means getUploadedDocuments
     * returns null instead of an empty list.
     */
    public PdfSummaryRq(List<DocumentClientDto> uploadedDocuments)
    {
        super();
        setUploadedDocuments(uploadedDocuments);
    }
    
    public void setUploadedDocuments(List<DocumentClientDto> uploadedDocuments)
    {
        // The list is stored as given, not copied.
        this.uploadedDocuments = uploadedDocuments;
    }
    
    public List<DocumentClientDto> getUploadedDocuments()
    {
        return this.uploadedDocuments;
    }
    
    /**
     * Returns the string representation of the object.
     * 
     * @return  String representation of the object.
     */
    @Override
    public String toString()
    {
        // The uploaded documents are not printed, only the base request part.
        @SuppressWarnings("unchecked")
        StringBuffer sb = super.toStringBaseRequest(this.getClass());
        return sb.toString();
    }
}
