/*
 * Declares what the document-submit menu parent view must offer its presenter. The presenter
 * attaches the generate-name click handler and reads or writes the family and given names through
 * paired setters and getters.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter.DocumentSubmitMenuParentPresenter;
import com.lanbelor.gwt.mvp.view.View;

/******************************************************************************
   DocumentSubmitMenuParentView defines the interface of a 
   DocumentSubmitMenuParentView.
 ******************************************************************************/

public interface DocumentSubmitMenuParentView extends View<DocumentSubmitMenuParentPresenter>
  {
    /**
     * Takes the handler for the generate-name button, so the presenter supplies the click
     * behaviour.
     */
    void setButtonGenerateNameClickHandler(ClickHandler clickHandler);
    
    void setFamilyName(String familyName);
    String getFamilyName();

    void setGivenName(String givenName);
    String getGivenName();
    
  }
