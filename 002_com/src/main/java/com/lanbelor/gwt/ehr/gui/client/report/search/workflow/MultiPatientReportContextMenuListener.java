/*
 * Context-selection listener with an extra callback that receives the patient record linked to a
 * menu item.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.workflow;

import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextSelectionListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface MultiPatientReportContextMenuListener extends SpiritContextSelectionListener {
	public void beforeContextItemSelect(EhrPatientClientDto patientDto);
}
