/*
 * Response carrying a single source submission back to the caller on top of EhrResponseBase.
 * toString adds the submission's own text after the base response text.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

public class CdaMetadataAppendRsp extends EhrResponseBase {

	private static final long serialVersionUID = 5563756962534046665L;
	/**
	 * Null until a constructor or setSrcSubmission supplies it, in which case toString prints
	 * SrcSubmission :null.
	 */
	private SourceSubmissionClientDto objSrcSubmission = null;
	
	public CdaMetadataAppendRsp() {
		super();
	}
	
	public CdaMetadataAppendRsp(SourceSubmissionClientDto objSrcSubmission) {
		super();
		this.objSrcSubmission = objSrcSubmission;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("SrcSubmission :"		+ objSrcSubmission);		
		return sb.toString();
	}

	public SourceSubmissionClientDto getSrcSubmission() {
		return objSrcSubmission;
	}

	public void setSrcSubmission(SourceSubmissionClientDto objSrcSubmission) {
		this.objSrcSubmission = objSrcSubmission;
	}
}
