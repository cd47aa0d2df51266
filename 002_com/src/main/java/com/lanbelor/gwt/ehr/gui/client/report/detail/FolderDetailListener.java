/*
 * Callback interface for reporting a folder's modified metadata together with its submission set.
 */
package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

public interface FolderDetailListener
{		
	public void onFolderMeatadatModification(FolderClientDto folderClientDto, SubmissionSetClientDto submissionClientDto);
}
