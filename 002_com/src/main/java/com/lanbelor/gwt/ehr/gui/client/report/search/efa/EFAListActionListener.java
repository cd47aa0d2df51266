/*
 * Extends the report list listener with callbacks for selecting an EFA folder entry or partition
 * entry, each given the related document.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public interface EFAListActionListener extends ReportListActionListener {

	public void onEFAFolderDetailSelection(EFAListFolderEntry folderEntry, DocumentClientDto document);
	
	public void onEFAPartitionDetailSelection(EFAListPartitionEntry partitionEntry, DocumentClientDto documentRelatesTo);
	
}
