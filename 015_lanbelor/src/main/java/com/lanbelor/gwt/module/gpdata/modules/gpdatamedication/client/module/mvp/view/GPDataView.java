package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * 
 * The SPIRIT view interface for the GPData widget.
 * 
 */

public interface GPDataView extends View<GPDataPresenter> {
    
    /**
     * Sets the selected patient and executes the search.
     * @param patient The selected patient. Can be null.
     */
    
    public void search(EhrPatientClientDto patient);
    
    /**
     * Resets the view to the state before the search.
     */
    
    public void reset();

}
