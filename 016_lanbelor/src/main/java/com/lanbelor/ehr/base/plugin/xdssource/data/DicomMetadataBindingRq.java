/*
 * Request carrying the ID of an uploaded file, for the web-service call that derives a submission
 * from DICOM data.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * EHR WS Request to get submission from DICOM
 *
 */
public class DicomMetadataBindingRq extends EhrRequestBase
{
    private static final long serialVersionUID = 6059538045336456817L;
    
    /** ID of the uploaded file */
    private String     uploadFileID     = null;
    
    public DicomMetadataBindingRq()
    {
        super();
    }
    
    public void setUploadFileID(String uploadFileID)
    {
        this.uploadFileID = uploadFileID;
    }
    
    public String getUploadFileID()
    {
        return uploadFileID;
    }
    
    @Override
    public String toString()
    {
        @SuppressWarnings("unchecked")
        StringBuffer sb = super.toStringBaseRequest(this.getClass());
        return sb.toString();
    }
    
}
