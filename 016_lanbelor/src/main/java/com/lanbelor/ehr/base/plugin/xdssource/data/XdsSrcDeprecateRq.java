package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * Adds no fields or behaviour to XdsSrcUpdateRq. Only its type tells a deprecation apart from a
 * plain update.
 */
public class XdsSrcDeprecateRq extends XdsSrcUpdateRq {

	private static final long serialVersionUID = -5754956960724808392L;

	
	public XdsSrcDeprecateRq() {}
	
	/** Constructor.
	 * @param patient to be used
	 * @param folder to be deprecated
	 * @param updateSubmission used to describe the changes
	 */
	public XdsSrcDeprecateRq(EhrPatientClientDto patient, FolderClientDto folder, SubmissionSetClientDto updateSubmission) {
		// Each constructor sets exactly one of folder, document or association. The other two stay
		// null.
		super(patient, folder, updateSubmission);
	}
	
	/** Constructor.
	 * @param patient to be used
	 * @param document to be deprecated
	 * @param updateSubmission used to describe the changes
	 */
	public XdsSrcDeprecateRq(EhrPatientClientDto patient, DocumentClientDto document, SubmissionSetClientDto updateSubmission) {
		super(patient, document, updateSubmission);
	}
	
	/** Constructor.
	 * @param patient to be used
	 * @param association to be deprecated
	 * @param updateSubmission used to describe the changes
	 */
	public XdsSrcDeprecateRq(EhrPatientClientDto patient, AssociationClientDto association, SubmissionSetClientDto updateSubmission) {
		super(patient, association, updateSubmission);
	}

}
