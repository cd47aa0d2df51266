/*
 * Builds a confirmation dialog with header and description labels above a footer holding the no
 * and yes buttons. Every text is a language key, and onLanguageChange resolves it against the last
 * LanguageEvent received. Each key setter replays that stored event, so a new key shows at once
 * when a language is known. Events arrive as a LanguageProvideEvent answering this modal's
 * LanguageRequestEvent, or as any LanguageChangeEvent on the bus. Both handlers are registered in
 * the constructor, removed in onUnload, and registered again with a new request in onLoad.
 */
package com.lanbelor.gwt.material.modal;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialDialog;
import gwt.material.design.client.ui.MaterialDialogContent;
import gwt.material.design.client.ui.MaterialDialogFooter;

/**
 * Modal (a MaterialDialog) that asks the user a yes/no question. Its texts are language keys ("general.yes" and
 * "general.no" unless set), translated with the language of the event bus. Both buttons close the
 * modal, then run their click handler.
 */
public class SpiritMaterialConfirmationModal extends MaterialDialog implements LanguageListener {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * This key is optional: while it is null, the header label keeps whatever text it has.
	 */
	protected String languageKeyLabelHeader;
	/**
	 * This key is needed on every language event, because onLanguageChange looks it up
	 * unconditionally.
	 */
	protected String languageKeyDescription;
	protected String languageKeyButtonYes = "general.yes";
	protected String languageKeyButtonNo = "general.no";

	protected MaterialLabel labelHeader = new MaterialLabel();
	protected MaterialLabel labelDescription = new MaterialLabel();
	protected MaterialButton buttonYes = new MaterialButton();
	protected MaterialButton buttonNo = new MaterialButton();

	protected ClickHandler clickHandlerYes;
	protected ClickHandler clickHandlerNo;
	/**
	 * Holds the last non-null event, which the key setters replay. It is null until the first
	 * event arrives, so setters called before then only store their key.
	 */
	protected LanguageEvent language;
	private HandlerRegistration languageProvideRegistration;
	/**
	 * This field is null exactly while no handlers are registered, so onLoad and onUnload test it
	 * alone for both registrations.
	 */
	private HandlerRegistration languageChangeRegistration;

	public SpiritMaterialConfirmationModal(String languageKeyDescription) {
		super();
		this.languageKeyDescription = languageKeyDescription;

		MaterialDialogContent content = new MaterialDialogContent();
		content.add(labelHeader);
		content.add(labelDescription);
		add(content);
		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.add(buttonNo);
		footer.add(buttonYes);
		add(footer);

		// The modal closes before the caller's handler runs, so that handler sees it already
		// closed.
		buttonYes.addClickHandler(event -> {
			close();
			if (clickHandlerYes != null) {
				clickHandlerYes.onClick(event);
			}
		});
		buttonNo.addClickHandler(event -> {
			close();
			if (clickHandlerNo != null) {
				clickHandlerNo.onClick(event);
			}
		});

		registerLanguageHandlers();
		// The request is fired only after registration, so a synchronous reply already finds the
		// provide handler.
		clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
	}

	private void registerLanguageHandlers() {
		// Provide events are handled only when their source is this modal, so answers meant for
		// other widgets are ignored.
		languageProvideRegistration = clientFactory.getEventBus().addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				onLanguageChange(event);
			}
		});
		languageChangeRegistration = clientFactory.getEventBus().addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				SpiritMaterialConfirmationModal.this.onLanguageChange(event);
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// This branch runs only after onUnload has removed the handlers, when the widget is
		// attached again.
		if (languageChangeRegistration == null) {
			registerLanguageHandlers();
			clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
		}
	}

	@Override
	protected void onUnload() {
		if (languageChangeRegistration != null) {
			languageProvideRegistration.removeHandler();
			languageChangeRegistration.removeHandler();
			languageProvideRegistration = null;
			languageChangeRegistration = null;
		}
		super.onUnload();
	}

	public void setClickHandlerYes(ClickHandler clickHandlerYes) {
		this.clickHandlerYes = clickHandlerYes;
	}

	public void setClickHandlerNo(ClickHandler clickHandlerNo) {
		this.clickHandlerNo = clickHandlerNo;
	}

	public void setLanguageKeyLabelHeader(String languageKeyLabelHeader) {
		this.languageKeyLabelHeader = languageKeyLabelHeader;
		// Translates at once with the stored event. With none stored yet, the call returns and the
		// key waits for the first event.
		onLanguageChange(language);
	}

	public void setLanguageKeyButtonYes(String languageKeyButtonYes) {
		this.languageKeyButtonYes = languageKeyButtonYes;
		onLanguageChange(language);
	}

	public void setLanguageKeyButtonNo(String languageKeyButtonNo) {
		this.languageKeyButtonNo = languageKeyButtonNo;
		onLanguageChange(language);
	}

	/**
	 * A null event keeps the texts.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		this.language = languageEvent;
		if (languageKeyLabelHeader != null) {
			labelHeader.setText(languageEvent.getLanguageProperties().getString(languageKeyLabelHeader));
		}
		labelDescription.setText(languageEvent.getLanguageProperties().getString(languageKeyDescription));
		buttonYes.setText(languageEvent.getLanguageProperties().getString(languageKeyButtonYes));
		buttonNo.setText(languageEvent.getLanguageProperties().getString(languageKeyButtonNo));
	}
}
