/*
 * Builds a dialog window whose body holds a context panel (an icon plus a widget) and whose footer
 * holds fixed-width buttons, with texts translated once a language event arrives over the client
 * factory's event bus. bind() registers for a language reply, requests one and listens for later
 * language changes. onLanguageChange stores that event, which the title, header, text and
 * error-mapping lookups then read, and it replaces the default button labels. Registrations are
 * dropped on unload and made again on the next load. addStacktrace builds a hidden, toggled
 * details panel from version, user, browser, patient and error data, mirrored into two text
 * buffers for the clipboard and a mailto link.
 */
package com.lanbelor.gwt.material.window;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.user.UserProvideEvent;
import com.lanbelor.gwt.events.user.UserProvideEventHandler;
import com.lanbelor.gwt.events.user.UserRequestEvent;
import com.lanbelor.gwt.logger.client.SpiritGwtLoggerBase;
import com.lanbelor.gwt.material.user.VersionInfoProvideEvent;
import com.lanbelor.gwt.material.user.VersionInfoProvideEventHandler;
import com.lanbelor.gwt.material.user.VersionInfoRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.FlexJustifyContent;
import gwt.material.design.client.constants.IconPosition;
import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.Date;
import java.util.List;

/** 
 * Material window with a context panel and a footer for buttons.
 */
public class SpiritContextWindow extends SpiritMaterialWindowWithFooter implements LanguageListener {
	
	/**
	 * Client factory from GWT deferred binding; supplies the event bus used for every language,
	 * version, user and patient request in this window.
	 */
	protected ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
	
	private ContextPanel contextPanel = null;
	/**
	 * Button that focusWindow focuses; set by addButton when isFocusedOnOpen is true, so the last
	 * such button added wins.
	 */
	private MaterialButton focusButton = null;
	/**
	 * German defaults used until a language event arrives; onLanguageChange overwrites all twelve
	 * labels together from the "general.*" keys.
	 */
	private String buttonTextYes = "Ja";
	private String buttonTextNo = "Nein";
	private String buttonTextAdd = "Hinzufügen";
	private String buttonTextApply = "Übernehmen";
	private String buttonTextClose = "Schließen";
	private String buttonTextCancel = "Abbrechen";
	private String buttonTextSave = "Speichern";
	private String buttonTextDelete = "Löschen";
	private String buttonTextChange = "Ändern";
	private String buttonTextSend = "Senden";
	private String buttonTextProceed = "Fortfahren";
	private String buttonTextReadAll = "Alle gelesen";
	private TextArea copyArea = null;
	private TextArea mailArea = null;
	
	/**
	 * Stays null until a language provide or change event arrives; every lookup method checks it
	 * and falls back to the raw text or to null.
	 */
	protected LanguageEvent languageEvent = null;
	/**
	 * Passed to the module-aware getString calls for the title, headers, texts and error mappings;
	 * the button labels are looked up without it.
	 */
	private String moduleID = null;
	/**
	 * Both registrations are non-null exactly while bound; onLoad and onUnload use
	 * languageChangeRegistration as the bound flag.
	 */
	private HandlerRegistration languageProvideRegistration = null;
	private HandlerRegistration languageChangeRegistration = null;
	
	
	/**
	 * Same as the full constructor with a null moduleID.
	 */
	public SpiritContextWindow(IconType titleIconType, String titleText, IconType contextIconType, Widget contextWidget) {
		this(titleIconType, titleText, contextIconType, contextWidget, null);
	}
	
	
	/**
	 * Order matters: bind() runs before the title is set, so if the language reply arrives while
	 * bind() fires its request, languageEvent is already set and titleText is looked up as a key.
	 */
	public SpiritContextWindow(IconType titleIconType, String titleText, IconType contextIconType, Widget contextWidget, String moduleID) {
		super();
		
		this.moduleID = moduleID;
		
		contextPanel = new ContextPanel(contextIconType, contextWidget);
		getBody().add(contextPanel);
		
		bind();
		
		if ( titleIconType != null ) {
			// The title icon goes to toolbar index 0, ahead of the title, and shows the default
			// cursor so it does not look clickable.
			MaterialIcon mi = new MaterialIcon(titleIconType);
			mi.setMarginRight(5);
			mi.getElement().getStyle().setCursor(com.google.gwt.dom.client.Style.Cursor.DEFAULT);
	    	this.getToolbar().insert(mi, 0);
		}
		
		if ( titleText != null ) {
			// With a language event, titleText is a property key resolved for moduleID; without
			// one it is shown as given.
			if ( languageEvent != null ) {
				this.setTitle(languageEvent.getLanguageProperties().getString(titleText, moduleID));
			}
			else {
				this.setTitle(titleText);
			}
		}
	}
	
	
	/**
	 * Called from the constructor and again from onLoad after an unload; each call both
	 * re-registers handlers and asks for the current language.
	 */
	protected void bind() {
		// Bound to this window as source, so only replies addressed to this window's request reach
		// it.
		languageProvideRegistration = clientFactory.getEventBus().addHandlerToSource(LanguageProvideEvent.TYPE, SpiritContextWindow.this, new LanguageProvideEventHandler() {			
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				onLanguageChange(event);
			}
		});
		
		// Fired after the provide handler is registered, so a reply delivered during this call is
		// not missed.
		clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(SpiritContextWindow.this));
		
		// Registered on the whole bus, not on this source, so any language change in the
		// application reaches this window.
		languageChangeRegistration = clientFactory.getEventBus().addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {			
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				SpiritContextWindow.this.onLanguageChange(event);
			}
		});
	}
	
	
	/**
	 * The constructor already binds, so the first attach finds the registration set and does
	 * nothing; only a re-attach after onUnload binds again and re-requests the language.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		if ( languageChangeRegistration == null ) {
			bind();
		}
	}
	
	
	/**
	 * Removes both handlers and nulls them so a later onLoad re-binds; the check runs before
	 * super.onUnload().
	 */
	@Override
	protected void onUnload() {
		if ( languageChangeRegistration != null ) {
			languageProvideRegistration.removeHandler();
			languageChangeRegistration.removeHandler();
			languageProvideRegistration = null;
			languageChangeRegistration = null;
		}
		super.onUnload();
	}


	/**
	 * Appends below whatever the context panel already holds, including headers and text added by
	 * the methods below.
	 */
	public void addContext(Widget widget) {
		contextPanel.add(widget);
	}
	
	
	/**
	 * Gives direct access to the context panel's column for callers that need to lay out content
	 * themselves.
	 */
	public MaterialColumn getContext() {
		return contextPanel.get();
	}
	
	
	/**
	 * The label is read at call time, so a button added before the language arrives keeps its
	 * German default; onLanguageChange does not relabel existing buttons.
	 */
	public MaterialButton addButtonYes(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextYes, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonNo(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextNo, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonAdd(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextAdd, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonApply(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextApply, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonClose(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextClose, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonCancel(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextCancel, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonSave(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextSave, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonDelete(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextDelete, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonChange(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextChange, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonSend(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextSend, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonProceed(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextProceed, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	public MaterialButton addButtonReadAll(ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		return createButton(buttonTextReadAll, clickHandler, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	/**
	 * The caller's click handler is added before addButton attaches the closing handler, so it is
	 * registered first; a null handler is simply skipped.
	 */
	public MaterialButton createButton(String label, ClickHandler clickHandler, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		MaterialButton button = new MaterialButton(label);
		if ( clickHandler != null ) button.addClickHandler(clickHandler);
		return addButton(button, isFocusedOnOpen, isClosedOnClick);
	}
	
	
	/**
	 * Null input returns null without touching the footer. Every footer button gets a fixed 200px
	 * width.
	 */
	public MaterialButton addButton(MaterialButton button, boolean isFocusedOnOpen, boolean isClosedOnClick) {
		if ( button == null ) return null;
		button.setWidth("200px");
		getFooter().add(button);
		
		// Only the most recent button passed with isFocusedOnOpen true is remembered; earlier ones
		// lose the focus role.
		if ( isFocusedOnOpen ) focusButton = button;
		
		// Adds a separate handler that closes the window, so a button can both run the caller's
		// handler and close.
		if ( isClosedOnClick ) {
			button.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					close();
				}
			});
		}
		
		return button;
	}
	
	
	public MaterialLabel addHeader(String text) {
		return addHeader(text, null);
	}
	
	
	/**
	 * The text is a property key when a language event is present, with args filled in for
	 * moduleID; otherwise it is shown as given. A null text throws at the replace below.
	 */
	public MaterialLabel addHeader(String text, String[] args) {
		if ( languageEvent != null ) {
			text = languageEvent.getLanguageProperties().getString(text, args, moduleID);
		}
		
		// Strips the "|h15|" marker, which addText leaves on parts it routes here; for example
		// "|h15|Summary" becomes "Summary".
		text = text.replace("|h15|", "");
		
		MaterialLabel label = new MaterialLabel(text);
		label.setFontSize("1.5em");
		label.setFontWeight(Style.FontWeight.BOLD);
		contextPanel.add(label);
		return label;
	}
	
	
	public MaterialLabel addSubHeader(String text) {
		return addSubHeader(text, null);
	}
	
	
	/**
	 * Same lookup as addHeader, but at 1.2em and stripping the "|h12|" marker.
	 */
	public MaterialLabel addSubHeader(String text, String[] args) {
		if ( languageEvent != null ) {
			text = languageEvent.getLanguageProperties().getString(text, args, moduleID);
		}
		
		text = text.replace("|h12|", "");
		
		MaterialLabel label = new MaterialLabel(text);
		label.setFontSize("1.2em");
		label.setFontWeight(Style.FontWeight.BOLD);
		contextPanel.add(label);
		return label;
	}
	
	
	public MaterialLabel addText(String text) {
		return addText(text, null);
	}
	
	
	/** 
	 * Splits the text at |br| markers; parts starting with |h15| or |h12| become headers.
	 * Returns the label of the last part.
	 */
	public MaterialLabel addText(String text, String[] args) {
		// The whole text is translated once here, before it is split, so the markers may come from
		// the translated property value.
		if ( languageEvent != null ) {
			text = languageEvent.getLanguageProperties().getString(text, args, moduleID);
		}
		
		MaterialLabel label = null;
		
		// The marker is split out as a regex with escaped pipes. For example
		// "Title|br||h15|Head|br|body" gives "Title", "|h15|Head" and "body": a bold text label, a
		// header and a bold text label. The method returns the "body" label. Java's split drops
		// trailing empty parts.
		for ( String textPart: text.split("\\|br\\|") ) {
			if ( textPart.startsWith("|h15|") ) {
				label = addHeader(textPart);
			}
			else if ( textPart.startsWith("|h12|") ) {
				label = addSubHeader(textPart);
			}
			else {
				// getText only builds the label, so it is added to the panel here.
				label = getText(textPart);
				contextPanel.add(label);	
			}
		}
		
		return label;
	}
	
	
	/**
	 * Builds a bold 1.0em label without attaching it anywhere; addText is the caller here that
	 * attaches it.
	 */
	public MaterialLabel getText(String text) {
		MaterialLabel label = new MaterialLabel(text);
		label.setFontSize("1.0em");
		label.setFontWeight(Style.FontWeight.BOLD);
		return label;
	}
	
	
	/** 
	 * Adds a collapsible details panel with portal, user, system, patient and error data,
	 * which can be copied to the clipboard or sent by mail.
	 */
	public void addStacktrace(Throwable throwable) {
		// A null throwable adds nothing, not even the Details link.
		if ( throwable == null ) {
			return;
		}
		
		// Hidden 1px buffer with newline-separated text; it is attached only for the moment of
		// copying.
		final TextArea copyArea = new TextArea();
	    copyArea.setSize("1px", "1px");
	    copyArea.setVisible(false);
		
		// Mail buffer using literal "%0D%0A" markers instead of newlines, because mailto splits on
		// those markers before encoding each segment.
		final TextArea mailArea = new TextArea();
		
		// Collapsed by default; the Details link toggles it.
		final Div panelStackTrace = new Div();
		panelStackTrace.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionPanelStackTrace());
		panelStackTrace.setPadding(20);
		panelStackTrace.setVisible(false);
		
		ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
		// The handler appends a "Portaldaten" section to the panel and both buffers. If the reply
		// is delivered during the fire below, this section comes first; a later reply appends
		// after whatever is already there.
		clientFactory.getEventBus().addHandlerToSource(VersionInfoProvideEvent.TYPE, SpiritContextWindow.this, new VersionInfoProvideEventHandler() {			
			@Override
			public void onVersionInfoProvide(VersionInfoProvideEvent event) {
				// Skips the section when the event or its version array is null; the array must
				// then hold at least four entries, because indexes 0, 2 and 3 are read.
				if ( event != null && event.getVersionInfo() != null ) {
					final MaterialLabel labelData = new MaterialLabel("Portaldaten");
					labelData.setFontSize("1.2em");
					labelData.setFontWeight(Style.FontWeight.BOLD);
				    copyArea.setText(copyArea.getText() + "\nPortaldaten");
				    mailArea.setText(mailArea.getText() + "%0D%0APortaldaten");
					
					final MaterialLabel labelProduct = new MaterialLabel();
					labelProduct.setFontSize("1.2em");
					labelProduct.setText("Produkt: " + event.getVersionInfo()[3]);
					labelProduct.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
					copyArea.setText(copyArea.getText() + "\nProdukt: " + event.getVersionInfo()[3]);
					mailArea.setText(mailArea.getText() + "%0D%0AProdukt: " + event.getVersionInfo()[3]);
					
					final MaterialLabel labelVersion = new MaterialLabel();
					labelVersion.setFontSize("1.2em");
					labelVersion.setText("Version: " + event.getVersionInfo()[0]);
					labelVersion.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
					copyArea.setText(copyArea.getText() + "\nVersion: " + event.getVersionInfo()[0]);
					mailArea.setText(mailArea.getText() + "%0D%0AVersion: " + event.getVersionInfo()[0]);
					
					final MaterialLabel labelBuildDate = new MaterialLabel();
					labelBuildDate.setFontSize("1.2em");
					labelBuildDate.setText("Datum: " + event.getVersionInfo()[2]);
					labelBuildDate.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
					copyArea.setText(copyArea.getText() + "\nDatum: " + event.getVersionInfo()[2]);
					mailArea.setText(mailArea.getText() + "%0D%0ADatum: " + event.getVersionInfo()[2]);
					
					panelStackTrace.add(labelData);
					panelStackTrace.add(labelProduct);
					panelStackTrace.add(labelVersion);
					panelStackTrace.add(labelBuildDate);
				}
			}
		});
		
		// Fired only after the handler above is registered on this source, so a reply during the
		// call is caught.
		clientFactory.getEventBus().fireEvent(new VersionInfoRequestEvent(SpiritContextWindow.this));
		
		// Same pattern as the version section: register on this window as source, then request.
		clientFactory.getEventBus().addHandlerToSource(UserProvideEvent.TYPE, SpiritContextWindow.this, new UserProvideEventHandler() {
			@Override
			public void onUserProvide(UserProvideEvent event) {
				clientFactory.getLogger().debug("SpiritContextWindow::onUserProvide");
				
				if ( event != null ) {
					final MaterialLabel labelData = new MaterialLabel("Benutzerdaten");
					labelData.setFontSize("1.2em");
					labelData.setFontWeight(Style.FontWeight.BOLD);
				    copyArea.setText(copyArea.getText() + "\n\nBenutzerdaten");
				    mailArea.setText(mailArea.getText() + "%0D%0A%0D%0ABenutzerdaten");
					
					final MaterialLabel labelOrganisation = new MaterialLabel();
					labelOrganisation.setFontSize("1.2em");
					// Only the event is null-checked; getUser(), its login organisation and the
					// uid array are dereferenced directly, so they must be present.
					labelOrganisation.setText("Organisation: " + event.getUser().getLoginOrganisation().getOrganisationName());
					labelOrganisation.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
					copyArea.setText(copyArea.getText() + "\nOrganisation: " + event.getUser().getLoginOrganisation().getOrganisationName());
				    mailArea.setText(mailArea.getText() + "%0D%0AOrganisation: " + event.getUser().getLoginOrganisation().getOrganisationName());
					
					final MaterialLabel labelUser = new MaterialLabel();
					labelUser.setFontSize("1.2em");
					// Only the first uid entry is shown.
					labelUser.setText("Benutzer: " + event.getUser().getUid()[0]);
					labelUser.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
					copyArea.setText(copyArea.getText() + "\nBenutzer: " + event.getUser().getUid()[0]);
				    mailArea.setText(mailArea.getText() + "%0D%0ABenutzer: " + event.getUser().getUid()[0]);
					
					final MaterialLabel labelRole = new MaterialLabel();
					labelRole.setFontSize("1.2em");
					labelRole.setText("Rolle: " + event.getUser().getLoginRole());
					labelRole.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
					copyArea.setText(copyArea.getText() + "\nRolle: " + event.getUser().getLoginRole());
				    mailArea.setText(mailArea.getText() + "%0D%0ARolle: " + event.getUser().getLoginRole());
					
					panelStackTrace.add(labelData);
					panelStackTrace.add(labelOrganisation);
					panelStackTrace.add(labelUser);
					panelStackTrace.add(labelRole);
				}
			}	
		});
		
		clientFactory.getEventBus().fireEvent(new UserRequestEvent(SpiritContextWindow.this));
		
		// Added synchronously, so it follows whichever provider sections were already delivered.
		MaterialLabel labelData = new MaterialLabel("Betriebssytem");
		labelData.setFontSize("1.2em");
		labelData.setFontWeight(Style.FontWeight.BOLD);
		panelStackTrace.add(labelData);
		copyArea.setText(copyArea.getText() + "\n\nBetriebssytem");
		mailArea.setText(mailArea.getText() + "%0D%0A%0D%0ABetriebssytem");
			
		// Splits the browser detection result on commas and reads indexes 0, 1, 2, 5 and 6, so it
		// needs at least seven fields. Indexes 3 and 4 are not used.
		String[] args = BrowserDetection.detectOSData().toString().split(",");	
		
		final MaterialLabel labelScreen = new MaterialLabel();
		labelScreen.setFontSize("1.2em");
		labelScreen.setText("Auflösung: " + args[0]);
		panelStackTrace.add(labelScreen);
		copyArea.setText(copyArea.getText() + "\nAuflösung: " + args[0]);
		mailArea.setText(mailArea.getText() + "%0D%0AAuflösung: " + args[0]);
		
		final MaterialLabel labelBrowser = new MaterialLabel();
		labelBrowser.setFontSize("1.2em");
		labelBrowser.setText("Browser: " + args[1] + " " + args[2]);
		panelStackTrace.add(labelBrowser);
		copyArea.setText(copyArea.getText() + "\nBrowser: " + args[1] + " " + args[2]);
		mailArea.setText(mailArea.getText() + "%0D%0ABrowser: " + args[1] + " " + args[2]);
		
		final MaterialLabel labelOS = new MaterialLabel();
		labelOS.setFontSize("1.2em");
		labelOS.setText("OS: " + args[5] + " " + args[6]);
		panelStackTrace.add(labelOS);
		copyArea.setText(copyArea.getText() + "\nOS: " + args[5] + " " + args[6]);
		mailArea.setText(mailArea.getText() + "%0D%0AOS: " + args[5] + " " + args[6]);
		
		// Patient data is optional: no section appears unless both the event and its patient are
		// non-null.
		clientFactory.getEventBus().addHandlerToSource(PatientProvideEvent.TYPE, SpiritContextWindow.this, new PatientProvideEventHandler() {
			@Override
			public void onPatientProvide(PatientProvideEvent event) {
				clientFactory.getLogger().debug("SpiritContextWindow::onPatientProvide");
				
				if ( event != null && event.getPatient() != null ) {
					final MaterialLabel labelData = new MaterialLabel("Patientendaten");
					labelData.setFontSize("1.2em");
					labelData.setFontWeight(Style.FontWeight.BOLD);
					panelStackTrace.add(labelData);
					copyArea.setText(copyArea.getText() + "\n\nPatientendaten");
					mailArea.setText(mailArea.getText() + "%0D%0A%0D%0APatientendaten");
					
					// A null pid list still leaves the "Patientendaten" heading with no entries
					// below it.
					List<EhrPIDClientDto> pids = event.getPatient().getPid();
					if ( pids != null ) {
						for ( EhrPIDClientDto pid: pids ) {
							String id = pid.getPatientID();
							String domain = "";
							// A pid without a domain is shown with an empty domain string rather
							// than being skipped.
							if ( pid.getDomain() != null ) {
								domain = pid.getDomain().getAuthUniversalID();
							}
							
							final MaterialLabel labelPatientID = new MaterialLabel();
							labelPatientID.setFontSize("1.2em");
							labelPatientID.setText("ID: " + id + "  Domain: " + domain);
							labelPatientID.addStyleName(SpiritMaterialWindowBase.resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
							panelStackTrace.add(labelPatientID);
							copyArea.setText(copyArea.getText() + "\nID: " + id + "  Domain: " + domain);
							mailArea.setText(mailArea.getText() + "%0D%0AID: " + id + "  Domain: " + domain);
						}
					}
				}
			}
		});

		// Fired after the handler is registered, like the version and user requests.
		clientFactory.getEventBus().fireEvent(new PatientRequestEvent(SpiritContextWindow.this));
		
		labelData = new MaterialLabel("Fehlermeldung");
		labelData.setFontSize("1.2em");
		labelData.setFontWeight(Style.FontWeight.BOLD);
		panelStackTrace.add(labelData);
		copyArea.setText(copyArea.getText() + "\n\nFehlermeldung");
		mailArea.setText(mailArea.getText() + "%0D%0A%0D%0AFehlermeldung");
		
		// A single Date instance, so the label and both buffers show the same timestamp.
		Date now = new Date();
		
		MaterialLabel labelDate = new MaterialLabel();
		labelDate.setFontSize("1.0em");
		labelDate.setText(now.toString());
		labelDate.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
		panelStackTrace.add(labelDate);
		copyArea.setText(copyArea.getText() + "\n" + now.toString());
		mailArea.setText(mailArea.getText() + "%0D%0A" + now.toString());
		
		// A mapped message, when one exists, replaces the raw exception text completely.
		String errorMappingText = getErrorMappingText(throwable);
		if ( errorMappingText != null ) {
			MaterialLabel labelStackTrace = new MaterialLabel();
			labelStackTrace.setFontSize("1.0em");
			labelStackTrace.setText(errorMappingText);
			labelStackTrace.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
			panelStackTrace.add(labelStackTrace);
			copyArea.setText(copyArea.getText() + "\n" + errorMappingText);
			mailArea.setText(mailArea.getText() + "%0D%0A" + errorMappingText);
		}
		else {
			// throwable.toString() is split on LF or CRLF so each line gets its own label and
			// buffer line.
			String[] exceptionParts = throwable.toString().split("\\r?\\n");
			for ( String exceptionPart: exceptionParts ) {
				MaterialLabel labelStackTrace = new MaterialLabel();
				labelStackTrace.setFontSize("1.0em");
				labelStackTrace.setText(exceptionPart);
				labelStackTrace.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionLabelStackTrace());
				panelStackTrace.add(labelStackTrace);
				copyArea.setText(copyArea.getText() + "\n" + exceptionPart);
				mailArea.setText(mailArea.getText() + "%0D%0A" + exceptionPart);
			}
		}
		
		// Holds the Details link; it is added to the body above the details panel at the end.
		final Div buttonPanel = new Div();
		buttonPanel.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionPanelButtonMore()); 
		
		final MaterialLink buttonMore = new MaterialLink();
		if ( languageEvent != null ) {
			// The link text comes from the "general.detail" key without moduleID, or from the
			// default "Details".
			buttonMore.setText(languageEvent.getLanguageProperties().getString("general.detail"));
		}
		else {
			buttonMore.setText("Details");
		}
		buttonMore.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionButtonMore());
		buttonMore.setIconType(IconType.ARROW_DROP_DOWN);
		buttonMore.setIconSize(IconSize.TINY);
		buttonMore.setIconPosition(IconPosition.NONE);
		buttonMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Toggles from the current visibility and swaps the arrow icon to match: up when
				// open, down when closed.
				boolean visibility = !panelStackTrace.isVisible();
				panelStackTrace.setVisible(visibility);
				if ( visibility ) {
					buttonMore.setIconType(IconType.ARROW_DROP_UP);
				}
				else {
					buttonMore.setIconType(IconType.ARROW_DROP_DOWN);
				}
			}
		});
		buttonPanel.add(buttonMore);
		
		// Flex row that spreads the copy and mail links apart inside the details panel.
		final Div stacktraceAction = new Div();
		stacktraceAction.setFlexJustifyContent(FlexJustifyContent.SPACE_AROUND);
		stacktraceAction.setDisplay(Display.FLEX);
		stacktraceAction.setPadding(10);
		
		final MaterialLink buttonCopy = new MaterialLink();
		buttonCopy.setText("in Zwischeablage kopieren");
		buttonCopy.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionButtonMore());
		buttonCopy.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// the text area has to be attached and visible for the selection to be copied
				buttonCopy.add(copyArea);
				copyArea.setVisible(true);
				copyArea.setFocus(true);
				copyArea.selectAll();
				// Runs while the area is attached, visible, focused and fully selected; it is then
				// hidden and detached again, so the layout stays unchanged.
				copyToClipboard(copyArea);
				copyArea.setFocus(false);
				copyArea.setVisible(false);
				buttonCopy.remove(copyArea);
				
				// The toast stays for 2000 ms.
				MaterialToast.fireToast("Fehlermeldung in die Zwischenablage kopiert", 2000);
			}
		});
		
		final MaterialLink buttonSend = new MaterialLink();
		buttonSend.setText("per Mail senden");
		buttonSend.addStyleName(resources.gss().spiritMaterialWindowErrorExceptionButtonMore());
		buttonSend.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Sends the mail buffer with its "%0D%0A" markers, which mailto turns into encoded
				// line breaks.
				mailto("support@helpdesk.example", "Fehlermeldung", mailArea.getText());
			}
		});
		
		stacktraceAction.add(buttonCopy);
		stacktraceAction.add(buttonSend);
		panelStackTrace.add(stacktraceAction);
		
		// Adding the link before the panel places Details directly above the content it expands.
		getBody().add(buttonPanel);
		getBody().add(panelStackTrace);
	}
	
	
	/**
	 * A null throwable gives null; otherwise the message and the full stack trace string are both
	 * searched by the overload below.
	 */
	public String getErrorMappingText(Throwable caught) {	    
		if ( caught != null ) {
			return getErrorMappingText(caught.getMessage(), SpiritGwtLoggerBase.stackTraceToString(caught));
		}
		else {
			return null;
		}		
	}
	
	
	/** 
	 * Returns the translated text of the first mapping key, taken from the error, warning,
	 * info and access mapping lists, that occurs in the message or the stack trace.
	 */
	public String getErrorMappingText(String caughtMessage, String stacktraceString) {	    
		// Without a language event there are no mapping lists, so no mapping is possible.
		if ( languageEvent == null ) {
			return null;
		}
		
		// Four lists, checked in this order: error, then warning, then info, then access. The
		// first key found in any list wins, and the lists after it are never checked.
		String errorMappings = languageEvent.getLanguageProperties().getString("general.error.mapping");
		String warningMappings = languageEvent.getLanguageProperties().getString("general.warning.mapping");
		String infoMappings = languageEvent.getLanguageProperties().getString("general.info.mapping");
		String accessMappings = languageEvent.getLanguageProperties().getString("general.access.mapping");
		
		if ( errorMappings != null ) {
			// Splitting on both braces turns "{KeyA}{KeyB}" into "", "KeyA", "", "KeyB"; the empty
			// parts are skipped below. Each remaining part is both the search string and the
			// property key for the translated text.
			String[] errorMapping = errorMappings.split("[\\{\\}]");
			for ( int i = 0; i < errorMapping.length; i++ ) {
				if ( errorMapping[i].length() == 0 ) continue;
				
				// A null message only disables the message check, but stacktraceString must be
				// non-null or contains throws.
				if ( (caughtMessage != null && caughtMessage.contains(errorMapping[i])) ||
					 (stacktraceString.contains(errorMapping[i])) ) {
					return languageEvent.getLanguageProperties().getString(errorMapping[i], moduleID);
				}
			}
		}
		
		// Reached only when no error key matched; the matching rules are the same as above.
		if ( warningMappings != null ) {
			String[] warningMapping = warningMappings.split("[\\{\\}]");
			for ( int i = 0; i < warningMapping.length; i++ ) {
				if ( warningMapping[i].length() == 0 ) continue;
				
				if ( (caughtMessage != null && caughtMessage.contains(warningMapping[i])) ||
					 (stacktraceString.contains(warningMapping[i])) ) {
					return languageEvent.getLanguageProperties().getString(warningMapping[i], moduleID);
				}
			}
		}
		
		// Reached only when neither error nor warning keys matched.
		if ( infoMappings != null ) {
			String[] infoMapping = infoMappings.split("[\\{\\}]");
			for ( int i = 0; i < infoMapping.length; i++ ) {
				if ( infoMapping[i].length() == 0 ) continue;
				
				if ( (caughtMessage != null && caughtMessage.contains(infoMapping[i])) ||
					 (stacktraceString.contains(infoMapping[i])) ) {
					return languageEvent.getLanguageProperties().getString(infoMapping[i], moduleID);
				}
			}
		}
		
		// Last list checked; if nothing matches here, null is returned and the caller shows the
		// raw exception lines.
		if ( accessMappings != null ) {
			String[] accessMapping = accessMappings.split("[\\{\\}]");
			for ( int i = 0; i < accessMapping.length; i++ ) {
				if ( accessMapping[i].length() == 0 ) continue;
				
				if ( (caughtMessage != null && caughtMessage.contains(accessMapping[i])) ||
					 (stacktraceString.contains(accessMapping[i])) ) {
					return languageEvent.getLanguageProperties().getString(accessMapping[i], moduleID);
				}
			}
		}
		
		return null;
	}
	
	
	@Override
	protected void focusWindow() {
		if ( focusButton != null ) {
			focusButton.setFocus(true);
		}
	}
	
	
	@Override
	protected void onCloseWithKeyEsc() {
		super.onCloseWithKeyEsc();
		close();
	}
	
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if ( languageEvent == null ) {
			return;
		}
		
		this.languageEvent = languageEvent;
		// The event is stored before the context panel is updated, so later lookups in this window
		// use the new language.
		contextPanel.onLanguageChange(languageEvent);
		
		// Only the stored labels change; buttons already in the footer keep the text they were
		// created with.
		buttonTextYes = languageEvent.getLanguageProperties().getString("general.yes");
		buttonTextNo = languageEvent.getLanguageProperties().getString("general.no");
		buttonTextAdd = languageEvent.getLanguageProperties().getString("general.add");
		buttonTextApply = languageEvent.getLanguageProperties().getString("general.apply");
		buttonTextClose = languageEvent.getLanguageProperties().getString("general.close");
		buttonTextCancel = languageEvent.getLanguageProperties().getString("general.cancel");
		buttonTextSave = languageEvent.getLanguageProperties().getString("general.save");
		buttonTextDelete = languageEvent.getLanguageProperties().getString("general.delete");
		buttonTextChange = languageEvent.getLanguageProperties().getString("general.change");
		buttonTextSend = languageEvent.getLanguageProperties().getString("general.send");
		buttonTextProceed = languageEvent.getLanguageProperties().getString("general.proceed");
		buttonTextReadAll = languageEvent.getLanguageProperties().getString("general.read.all");
	}
	
	
	/**
	 * Copies whatever the document currently has selected, not the argument itself, so the caller
	 * must select the text area's contents first.
	 */
	public static native void copyToClipboard(TextArea textArea)
	/*-{
	      $doc.execCommand('copy');
	}-*/; 
	
	/**
	 * Each line segment between "%0D%0A" markers is passed through encodeURIComponent and the
	 * markers are rejoined. For example "%0D%0AVersion: 1" gives "%0D%0AVersion%3A%201". The
	 * address and subject are inserted without encoding.
	 */
	private native void mailto(String address, String subject, String body)
	/*-{
	      $wnd.location.href = 'mailto:' + address + '?subject=' + subject + '&body=' + body.split('%0D%0A').map(encodeURIComponent).join('%0D%0A');
	}-*/;
}
