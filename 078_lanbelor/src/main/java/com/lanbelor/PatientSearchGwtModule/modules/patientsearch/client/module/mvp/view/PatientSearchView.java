/*
 * Declares what a patient search presenter can ask of its view: fill the patient table with rows,
 * clear it, enable or disable input, and expand the search parameter area.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view;

import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientTableRow;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter.PatientSearchPresenter;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.mvp.view.View;

import java.util.List;

public interface PatientSearchView extends View<PatientSearchPresenter> {

	/**
	 * Besides the rows, this form hands the view a search destination and a maximum result set
	 * size along with the data.
	 */
	void initPatientTable(List<PatientTableRow> list, PatientSearchDestination destination, int aMaxResultSetSize);

	void initPatientTable(List<PatientTableRow> list);
	
	void reset();

    void setEnabled(boolean enabled);
    void expandSearchParameter();
}
