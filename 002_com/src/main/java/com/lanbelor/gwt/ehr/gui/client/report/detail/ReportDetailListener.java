/*
 * Callback interface for reporting a document's modified metadata together with its submission
 * set.
 */
package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

public interface ReportDetailListener
{		
	public void onDocumentMeatadatModification(DocumentClientDto documentClientDto, SubmissionSetClientDto submissionClientDto);
}
