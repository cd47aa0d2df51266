/*
 * Declares the two calls a presenter makes on this module's view: search loads data for a patient,
 * and reset clears the display.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

//---------------------------------------
// GWT-View GPDataView
//--------------------------------------- 
//<-- TAG:CODE-GENERATOR:CONSTRUCT 
public interface GPDataView extends View<GPDataPresenter> {
    
	/**
	 * A null patient, or one without a matching NHS identifier, leads to a reset instead of a
	 * load.
	 */
	public void search(EhrPatientClientDto patient);
	
	public void reset();

}
