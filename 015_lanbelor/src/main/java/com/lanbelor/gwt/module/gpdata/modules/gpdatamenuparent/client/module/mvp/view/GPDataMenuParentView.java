/*
 * Declares what the GPDataMenuParent presenter can ask of its view: attach a handler to the
 * generate-name button, and read or write a family name and a given name as plain strings.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter.GPDataMenuParentPresenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * MVP view for the GPDataMenuParent module
 * 
 * 
 */
public interface GPDataMenuParentView extends View<GPDataMenuParentPresenter> {
	
	public void setButtonGenerateNameClickHandler(ClickHandler clickHandler);
	
	public void setFamilyName(String familyName);
	public String getFamilyName();
	
	public void setGivenName(String givenName);
	public String getGivenName();
	
}
