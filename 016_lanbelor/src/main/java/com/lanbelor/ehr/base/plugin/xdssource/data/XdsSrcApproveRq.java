/*
 * Approval request for a folder, a document or an association, with no fields of its own. Each of
 * the three constructors passes the patient, the target object and the update submission set
 * straight to the XdsSrcUpdateRq constructor with the matching parameter type. The overload the
 * caller picks therefore decides which base constructor receives the target.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * EHR WS Request to approve a folder, document or association
 * 
 */
public class XdsSrcApproveRq extends XdsSrcUpdateRq
{
    private static final long serialVersionUID = -2393983646229850426L;

    public XdsSrcApproveRq()
    {
        super();
    }

    public XdsSrcApproveRq(EhrPatientClientDto patient, FolderClientDto folder, SubmissionSetClientDto updateSubmission)
    {
        super(patient, folder, updateSubmission);
    }

    public XdsSrcApproveRq(EhrPatientClientDto patient, DocumentClientDto document, SubmissionSetClientDto updateSubmission)
    {
        super(patient, document, updateSubmission);
    }

    public XdsSrcApproveRq(EhrPatientClientDto patient, AssociationClientDto association, SubmissionSetClientDto updateSubmission)
    {
        super(patient, association, updateSubmission);
    }

}
