/*
 * Declares what a presenter can ask of the menu view: it wires one click handler and reads or
 * writes two name fields as plain strings.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter.DocumentSearchMenuParentPresenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * View definition for DocumentSearchMenuParent.
 *
 */
public interface DocumentSearchMenuParentView extends View<DocumentSearchMenuParentPresenter> {

	/**
	 * Registers the handler run when the generate-name button is clicked.
	 */
	void setButtonGenerateNameClickHandler(ClickHandler handler);

	void setFamilyName(String familyName);

	/**
	 * Returns the family name currently held by the view, for the presenter to read back.
	 */
	String getFamilyName();

	void setGivenName(String givenName);

	String getGivenName();

}
