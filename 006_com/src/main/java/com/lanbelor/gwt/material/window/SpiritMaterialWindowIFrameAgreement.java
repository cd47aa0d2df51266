package com.lanbelor.gwt.material.window;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;

import gwt.material.design.client.ui.MaterialButton;

/**
 * Iframe window that shows an agreement (e.g. a consent text) and asks the user for it; the
 * texts come from the given language.
 */
public class SpiritMaterialWindowIFrameAgreement extends SpiritMaterialWindowIFrame {

	protected LanguageEvent language;

	protected MaterialButton buttonNo = new MaterialButton();

	protected ActionHandlerSimple handlerOnNo = null;

	public SpiritMaterialWindowIFrameAgreement(LanguageEvent language) {
		super();
		this.language = language;
		buttonNo.setText(language.getLanguageProperties().getString("general.no"));
		buttonNo.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (handlerOnNo != null) {
					handlerOnNo.onAction();
				}
			}
		});
		getFooter().add(buttonNo);
	}

	/**
	 * Sets the title to the text of the language key.
	 */
	public void setLanguageKeyTitle(String languageKeyTitle) {
		setTitle(language.getLanguageProperties().getString(languageKeyTitle));
	}

	/**
	 * The handler of the "no" button.
	 */
	public void setHandlerOnNo(ActionHandlerSimple handlerOnNo) {
		this.handlerOnNo = handlerOnNo;
	}
}
