package com.lanbelor.gwt.ehr.gui.client.report.search;

import java.util.List;

/**
 * 
 * <h1>Verschiedene Möglichkeiten der Ergebnisweiterverarbeitung</h1>
 * Das Interface nimmt die Liste der Dokumente eines Suchergebnisses auf.
 *
 */
public interface ReportSearchResultListener {
	
	/**
	 * 
	 * @param documents
	 */
	public void onResult(List<ReportListDocumentEntry> documents);
}
