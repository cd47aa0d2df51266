/*
 * Contract the presenter uses to drive the GP data view: show data for a given patient, or clear
 * what is shown.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView
	extends View<GPDataPresenter>
{
	void search(EhrPatientClientDto patientClientDto);

	void reset();
}
