package com.lanbelor.gwt.material.window;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.google.web.bindery.event.shared.HandlerRegistration;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

/**
 * Window that asks the user a yes/no question. Its texts are language keys (title and buttons may be
 * null: no title, "general.yes", "general.no"), translated with the language of the event bus (else of the
 * LanguageManager). Yes
 * closes the window and runs the yes handlers, no closes it and runs the no handler.
 */
public class SpiritMaterialWindowConfirmation extends SpiritMaterialWindowWithFooter implements LanguageListener {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected String langkeyTitle;
	protected String languageKeyDescription;
	protected String langkeyQuestion;
	protected String langkeyButtonYes;
	protected String langkeyButtonNo;

	protected MaterialPanel body;
	protected MaterialLabel labelDescription = new MaterialLabel();
	protected MaterialLabel labelQuestion = new MaterialLabel();
	protected MaterialButton buttonYes;
	protected MaterialButton buttonNo;

	protected ClickHandler clickHandlerButtonYes;
	protected ActionHandlerSimple handlerOnYes;
	protected ActionHandlerSimple handlerOnNo;
	protected LanguageEvent language;
	private HandlerRegistration languageProvideRegistration;
	private HandlerRegistration languageChangeRegistration;

	/**
	 * A confirmation without title, with the "general.yes" and "general.no" buttons.
	 */
	public SpiritMaterialWindowConfirmation(String languageKeyDescription) {
		this(null, languageKeyDescription);
	}

	/**
	 * A confirmation with the "general.yes" and "general.no" buttons.
	 */
	public SpiritMaterialWindowConfirmation(String langkeyTitle, String languageKeyDescription) {
		this(langkeyTitle, languageKeyDescription, null, null);
	}

	public SpiritMaterialWindowConfirmation(String langkeyTitle, String languageKeyDescription, String langkeyButtonYes, String langkeyButtonNo) {
		this(langkeyTitle, languageKeyDescription, null, langkeyButtonYes, langkeyButtonNo);
	}

	/**
	 * A confirmation whose question (may be null: none) stands below the description.
	 */
	public SpiritMaterialWindowConfirmation(String langkeyTitle, String languageKeyDescription, String langkeyQuestion, String langkeyButtonYes, String langkeyButtonNo) {
		super();
		this.langkeyTitle = langkeyTitle;
		this.languageKeyDescription = languageKeyDescription;
		this.langkeyQuestion = langkeyQuestion;
		this.langkeyButtonYes = langkeyButtonYes != null ? langkeyButtonYes : "general.yes";
		this.langkeyButtonNo = langkeyButtonNo != null ? langkeyButtonNo : "general.no";

		body = getBody();
		initLabels();
		initButtons();

		registerLanguageHandlers();
		clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
		// an application without language provider (e.g. the registration pages): the language its manager loaded
		if (language == null) {
			onLanguageChange(LanguageManager.getInstance().getLanguageAsEvent());
		}
	}

	private void registerLanguageHandlers() {
		languageProvideRegistration = clientFactory.getEventBus().addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				onLanguageChange(event);
			}
		});
		languageChangeRegistration = clientFactory.getEventBus().addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				SpiritMaterialWindowConfirmation.this.onLanguageChange(event);
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		if (languageChangeRegistration == null) {
			registerLanguageHandlers();
			clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
		}
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		if (languageChangeRegistration != null) {
			languageProvideRegistration.removeHandler();
			languageChangeRegistration.removeHandler();
			languageProvideRegistration = null;
			languageChangeRegistration = null;
		}
	}

	/**
	 * Adds the description label to the body; called by the constructor.
	 */
	protected void initLabels() {
		body.add(labelDescription);
		if (langkeyQuestion != null) {
			body.add(labelQuestion);
		}
	}

	/**
	 * Creates the buttons and puts them into the footer (no, then yes); called by the constructor.
	 */
	protected void initButtons() {
		createButtonYes();
		createButtonNo();
		footer.add(buttonNo);
		footer.add(buttonYes);
	}

	protected MaterialButton createButtonYes() {
		buttonYes = new MaterialButton();
		buttonYes.addClickHandler(event -> onButtonYes(event));
		return buttonYes;
	}

	protected MaterialButton createButtonNo() {
		buttonNo = new MaterialButton();
		buttonNo.addClickHandler(event -> onButtonNo(event));
		return buttonNo;
	}

	/**
	 * Closes the window and runs the yes handlers.
	 */
	protected void onButtonYes(ClickEvent event) {
		close();
		if (clickHandlerButtonYes != null) {
			clickHandlerButtonYes.onClick(event);
		}
		if (handlerOnYes != null) {
			handlerOnYes.onAction();
		}
	}

	/**
	 * Closes the window and runs the no handler.
	 */
	protected void onButtonNo(ClickEvent event) {
		close();
		if (handlerOnNo != null) {
			handlerOnNo.onAction();
		}
	}

	public void setButtonYesTextLanguageKey(String langkeyButtonYes) {
		this.langkeyButtonYes = langkeyButtonYes;
		if (language != null) {
			buttonYes.setText(language.getLanguageProperties().getString(langkeyButtonYes));
		}
	}

	public void setButtonNoTextLanguageKey(String langkeyButtonNo) {
		this.langkeyButtonNo = langkeyButtonNo;
		if (language != null) {
			buttonNo.setText(language.getLanguageProperties().getString(langkeyButtonNo));
		}
	}

	public void setClickHandlerButtonYes(ClickHandler clickHandlerButtonYes) {
		this.clickHandlerButtonYes = clickHandlerButtonYes;
	}

	public void setHandlerOnYes(ActionHandlerSimple handlerOnYes) {
		this.handlerOnYes = handlerOnYes;
	}

	public void setHandlerOnNo(ActionHandlerSimple handlerOnNo) {
		this.handlerOnNo = handlerOnNo;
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
		if (langkeyTitle != null) {
			setTitle(languageEvent.getLanguageProperties().getString(langkeyTitle));
		}
		labelDescription.setText(languageEvent.getLanguageProperties().getString(languageKeyDescription));
		if (langkeyQuestion != null) {
			labelQuestion.setText(languageEvent.getLanguageProperties().getString(langkeyQuestion));
		}
		buttonYes.setText(languageEvent.getLanguageProperties().getString(langkeyButtonYes));
		buttonNo.setText(languageEvent.getLanguageProperties().getString(langkeyButtonNo));
	}
}
