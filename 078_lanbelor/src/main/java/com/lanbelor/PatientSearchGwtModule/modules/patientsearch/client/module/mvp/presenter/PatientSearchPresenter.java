/*
 * Declares the patient search presenter contract on top of the generic Presenter bound to
 * PatientSearchView. It offers two search entry points: one that takes only the patient data, and
 * one that also takes a search destination, a result limit and a list of table rows in sorted
 * order.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter;

import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientTableRow;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchView;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public interface PatientSearchPresenter extends Presenter<PatientSearchPresenter, PatientSearchView>
{
    public void findPatients(EhrPatientClientDto scapPatient);
    public void findPatients(EhrPatientClientDto scapPatient, PatientSearchDestination searchDest, int searchLimit, List<PatientTableRow> sortedTableRows);
}
