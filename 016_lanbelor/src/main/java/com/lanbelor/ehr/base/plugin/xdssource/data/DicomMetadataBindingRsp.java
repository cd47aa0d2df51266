/*
 * Response wrapping one source submission object. The no-argument constructor leaves it null, and
 * either the second constructor or the setter can supply it.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

/**
 *
 * Document Metadata Binding response
 *
 **/

public class DicomMetadataBindingRsp extends EhrResponseBase
{
    /** serialVersionUID */
    private static final long serialVersionUID = -5280158343817049919L;
    
    private SourceSubmissionClientDto objSrcSubmission;

    public DicomMetadataBindingRsp()
    {
        super();
        objSrcSubmission = null;
    }
    
    public DicomMetadataBindingRsp(SourceSubmissionClientDto objSrcSubmission)
    {
        super();
        this.objSrcSubmission = objSrcSubmission;
    }
    
    @Override
    public String toString()
    {
        @SuppressWarnings("unchecked")
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // The submission is appended right after the base text with no separator of its own, and
        // string concatenation prints null when none is set.
        sb.append("SrcSubmission :"+objSrcSubmission);
        return sb.toString();
    }

    public SourceSubmissionClientDto getSrcSubmission()
    {
        return objSrcSubmission;
    }

    public void setSrcSubmission(SourceSubmissionClientDto objSrcSubmission)
    {
        this.objSrcSubmission = objSrcSubmission;
    }
}
