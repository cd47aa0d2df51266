package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

/**
 * EHR WS Request to get the Document to correct.
 * 
 */
public class XdsSrcApRpReq extends XdsSrcSubmitReq
{
    private static final long serialVersionUID = 3609121032971429252L;

    /**
     * The existing document this request refers to, read and written through getOldDocument and
     * setOldDocument.
     */
    private DocumentClientDto parentDocument           = null;
    /**
     * Default false. The patient data of the parent document is used only when this is set to
     * true.
     */
    private boolean isParentPatietDataUsed              = false;

    public XdsSrcApRpReq()
    {
        super();
    }

    /**
     * The purpose of transaction is left as the superclass sets it.
     */
    public XdsSrcApRpReq(EhrPatientClientDto  patient, DocumentClientDto oldDocument, SourceSubmissionClientDto srcSubmission)
    {
        super(patient, srcSubmission);
        this.parentDocument   = oldDocument;
    }
    
    public XdsSrcApRpReq(EhrPatientClientDto patient, DocumentClientDto oldDocument, SourceSubmissionClientDto   srcSubmission, PurposeOfTransaction poT)
    {
        // The purpose is set after the superclass constructor has stored the patient and
        // submission. The parent document is assigned last.
        super(patient, srcSubmission);
        setPurposeOfTransaction(poT);
        this.parentDocument   = oldDocument;
    }

    @Override
    public String toString()
    {
        // Prints the base request part and the parent document only. The patient data flag is not
        // printed.
        @SuppressWarnings("unchecked")
        StringBuffer sb = super.toStringBaseRequest(this.getClass());
        sb.append("oldDoc :" + parentDocument + "\n");
        return sb.toString();
    }
    
    public void setOldDocument(DocumentClientDto oldDocument)
    {
        this.parentDocument     = oldDocument;
    }
    
    public DocumentClientDto getOldDocument()
    {
        return parentDocument;
    }
    
    
    /**
     * Once the parent Document is set, the parent Patient data will be used as the default
     * Patient data for the replace document.<br><br>
     * 
     * Default: false.<br><br>
     *
     * @param isParentPatietDataUsed If set {@code true} the Patient informations from the
     * parent document are used as default.
     * 
     * @return Returns the current object for further operations on it.
     */
    public XdsSrcApRpReq  setIsParentPatientDataUsed(boolean isParentPatietDataUsed  )
    {
        this.isParentPatietDataUsed  = isParentPatietDataUsed;
        return this;
    }
    
    /**
     * Once the parent Document is set, the parent Patient data will be used as the default
     * Patient data for the replace document.<br><br>
     * 
     * Default: false.
     *
     * @return Returns {@code true} If the patient data is taken from the parent document.
     * Otherwise {@code false}.
     */
    public boolean isParentPatientDataUsed()
    {
        return isParentPatietDataUsed;
    }
}
