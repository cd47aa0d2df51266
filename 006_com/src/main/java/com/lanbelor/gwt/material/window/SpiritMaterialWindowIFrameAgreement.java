package com.lanbelor.gwt.material.window;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;

import gwt.material.design.client.ui.MaterialButton;

/**
 * Iframe window that shows an agreement (e.g. a consent text) and asks the user for it; the
 * texts come from the given language. Yes runs its handler and closes the window, no runs its
 * handler; the print button (shown when enabled) prints the agreement.
 */
public class SpiritMaterialWindowIFrameAgreement extends SpiritMaterialWindowIFrame {

	protected LanguageEvent language;

	protected MaterialButton buttonNo = new MaterialButton();

	protected MaterialButton buttonYes = new MaterialButton();

	protected MaterialButton buttonPrint = new MaterialButton();

	protected ActionHandlerSimple handlerOnNo = null;

	protected ActionHandlerSimple handlerOnYes = null;

	public SpiritMaterialWindowIFrameAgreement(LanguageEvent language) {
		super();
		this.language = language;
		init();
	}

	/**
	 * Puts the buttons (no, print, yes) into the footer and labels them; called by the constructor.
	 */
	protected void init() {
		buttonNo.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (handlerOnNo != null) {
					handlerOnNo.onAction();
				}
			}
		});
		buttonYes.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onButtonYes(event);
			}
		});
		buttonPrint.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				print(iframe.getElement());
			}
		});
		buttonPrint.setVisible(false);
		getFooter().add(buttonNo);
		getFooter().add(buttonPrint);
		getFooter().add(buttonYes);
		onLanguageChange(language);
	}

	/**
	 * Runs the yes handler and closes the window.
	 */
	protected void onButtonYes(ClickEvent event) {
		if (handlerOnYes != null) {
			handlerOnYes.onAction();
		}
		close();
	}

	private static native void print(Element iframe) /*-{
		iframe.contentWindow.focus();
		iframe.contentWindow.print();
	}-*/;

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

	/**
	 * The handler of the "yes" button.
	 */
	public void setHandlerOnYes(ActionHandlerSimple handlerOnYes) {
		this.handlerOnYes = handlerOnYes;
	}

	/**
	 * Whether the print button is shown.
	 */
	public void setEnabledPrint(boolean enabledPrint) {
		buttonPrint.setVisible(enabledPrint);
	}

	/**
	 * Loads the agreement at the address into the frame.
	 */
	public void setFrameUrl(String url) {
		setUrl(url);
	}

	/**
	 * Labels the buttons in the new language; a null event keeps the texts.
	 */
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		this.language = languageEvent;
		buttonNo.setText(languageEvent.getLanguageProperties().getString("general.no"));
		buttonYes.setText(languageEvent.getLanguageProperties().getString("general.yes"));
		buttonPrint.setText(languageEvent.getLanguageProperties().getString("general.print"));
	}
}
