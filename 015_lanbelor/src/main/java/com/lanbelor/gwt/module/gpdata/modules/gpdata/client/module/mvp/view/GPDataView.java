package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView extends View<GPDataPresenter>
{
	/**
	 * Sets the patient to retrieve the GP data for
	 * 
	 * @param patient	The patient
	 */
	public void setPatient(EhrPatientClientDto patient);
	
	/**
	 * Loads the GP data based on the selected options
	 */
	public void search();
	
	/**
	 * Resets the view
	 */
	public void reset();
	
	/**
	 * Selects the default section if configured
	 */
	public void selectDefaultSection();
}
