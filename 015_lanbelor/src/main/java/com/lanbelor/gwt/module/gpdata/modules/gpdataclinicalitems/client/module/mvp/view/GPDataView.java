/*
 * Declares the calls a presenter makes on the GP data view: show data for a given patient, or
 * clear what the view shows.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView extends View<GPDataPresenter> 
{
	/**
	 * Search function.
	 */
	public void search(EhrPatientClientDto ehrPatient);
	
	/**
	 * Reset function.
	 */
	public void reset();
}
