/*
 * Builds one row widget for a health care provider, showing an optional logo, the name, a contact
 * line and, when the panel settings allow it, a remove button. The UiBinder template is bound
 * first; the remove button and logo image are then created in code and put in place, and the
 * template placeholder for the button is always removed. Pressing remove opens a confirmation
 * window that is created once and reused, and confirming passes this row to handlerOnRemove.
 * Language changes update the button text and tooltip and the confirmation window.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatarow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatarow.resources.ConsentDataTableRowResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCasePanelSettings;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

public class ConsentDataTableRow extends Composite implements HasClickHandlers, LanguageListener {

	private static ConsentDataTableRowUiBinder uiBinder = GWT.create(ConsentDataTableRowUiBinder.class);

	interface ConsentDataTableRowUiBinder extends UiBinder<Widget, ConsentDataTableRow> {
	}

	/**
	 * Shared by every row and filled in the static block.
	 */
	protected static ConsentDataTableRowResources resources;

	protected ActionHandler<ConsentDataTableRow> handlerOnRemove;

	static {
		resources = GWT.create(ConsentDataTableRowResources.class);
	}

	protected HealthCareProvider data;

	@UiField
	MaterialPanel panelLogo;
	/**
	 * Not bound by the template; created only when the settings ask for a logo.
	 */
	MaterialImage imageLogo;

	@UiField
	MaterialLabel labelName;

	@UiField
	MaterialLabel labelContact;

	@UiField
	MaterialPanel placeHolderButtonRemove;

	/**
	 * Created only when deleting is allowed, so it stays null otherwise and each use checks for
	 * that.
	 */
	SpiritMaterialIconButton buttonRemove;

	protected SpiritMaterialWindowConfirmation windowRemoveHcpConfirmation;

	// Language
	private LanguageEvent language;

	/**
	 * Builds no widget; the row stays uninitialized until some other code sets it up.
	 */
	public ConsentDataTableRow() {
		// Nothing to do here!
	}

	public ConsentDataTableRow(HealthCareProvider data, LanguageEvent language) {
		// Uses freshly built default panel settings.
		this(data, language, new ConsentUseCasePanelSettings());
	}

	public ConsentDataTableRow(HealthCareProvider data, LanguageEvent language, ConsentUseCasePanelSettings consentUseCasePanelSettings) {

		this.language = language;

		ConsentDataTableRowResources.INSTANCE.gss().ensureInjected();

		// Must run before any UiField below is touched, since binding fills them.
		initWidget(uiBinder.createAndBindUi(this));

		this.data = data;

		// Init buttons
		if (consentUseCasePanelSettings.isAllowHealthCareProviderDelete()) {
			buttonRemove = new SpiritMaterialIconButton(IconType.DELETE);
			// Insert button in place of designed place holder
			MaterialWidget parent = (MaterialWidget) this.placeHolderButtonRemove.getParent();
			// Inserting at the placeholder's index puts the button exactly where the template
			// reserved room.
			parent.insert(buttonRemove, parent.getWidgetIndex(this.placeHolderButtonRemove));
			// Add handler when remove button is clicked
			buttonRemove.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					askForRemoveHcp(language);
				}
			});
		}

		// Remove place holder
		this.placeHolderButtonRemove.removeFromParent();

		// Logo
		if (consentUseCasePanelSettings.isShowHcpLogo()) {
			panelLogo.addStyleName(resources.gss().consentDataTableRowPanelLogo());
			imageLogo = new MaterialImage();
			imageLogo.addStyleName(resources.gss().consentDataTableRowLogo());
			panelLogo.add(imageLogo);

			// Check if HCP have a logo
			if (data.getLogo() == null || data.getLogo().getUri() == null || data.getLogo().getUri().isEmpty()) {
				// Use default logo
				imageLogo.setUrl(ConsentDataTableRowResources.INSTANCE.iconOrganisation().getSafeUri().asString());
			} else {
				// Use HCP logo
				imageLogo.setUrl(data.getLogo().getUri());
			}
		}

		labelName.setText(data.getName());
		labelContact.setText(getContactString(data));

		// Applies the language once now that the button, if any, exists.
		onLanguageChange(this.language);
	}

	public ActionHandler<ConsentDataTableRow> getHandlerOnRemove() {
		return handlerOnRemove;
	}

	public void setHandlerOnRemove(ActionHandler<ConsentDataTableRow> handlerOnRemove) {
		this.handlerOnRemove = handlerOnRemove;
	}

	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		// Listens to DOM clicks anywhere on the row widget.
		return addDomHandler(handler, ClickEvent.getType());
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {

		this.language = languageEvent;

		// Apply language properties
		if (buttonRemove != null) {
			buttonRemove.setTooltip(language.getLanguageProperties().getString("general.remove"));
			buttonRemove.setText(language.getLanguageProperties().getString("general.remove"));
		}

		if (windowRemoveHcpConfirmation != null) {
			windowRemoveHcpConfirmation.onLanguageChange(language);
		}

	}

	public HealthCareProvider getData() {
		return this.data;
	}

	/**
	 * Joins the non-empty parts, for example address "Main St 1" and phone "123" give "Main St 1,
	 * Tel: 123", a phone alone gives "Tel: 123", and neither gives an empty string.
	 */
	protected String getContactString(HealthCareProvider healthCareProvider) {

		// Check contact information
		boolean address = healthCareProvider.getAddress() != null && !healthCareProvider.getAddress().isEmpty();
		boolean phone = healthCareProvider.getPhone() != null && !healthCareProvider.getPhone().isEmpty();

		StringBuilder stringBuilderContact = new StringBuilder();
		if (address) {
			stringBuilderContact.append(healthCareProvider.getAddress());
		}

		if (phone) {
			if (address) {
				stringBuilderContact.append(", ");
			}
			stringBuilderContact.append("Tel: ");
			stringBuilderContact.append(healthCareProvider.getPhone());
		}

		return stringBuilderContact.toString();
	}

	protected void askForRemoveHcp(LanguageEvent language) {

		// Built on first use only, so later clicks reopen the same window and its handler.
		if (windowRemoveHcpConfirmation == null) {
			windowRemoveHcpConfirmation = new SpiritMaterialWindowConfirmation(data.getName(), "ModuleConsentManagement.remove.hcp.confirmation.description", null, null);
			// Add handler on yes button is clicked
			windowRemoveHcpConfirmation.setHandlerOnYes(new ActionHandlerSimple() {
				@Override
				public void onAction() {
					// Notify the remove handler about this row
					if (handlerOnRemove != null) {
						handlerOnRemove.onAction(ConsentDataTableRow.this);
					}
				}
			});
		}

		// Open windows
		windowRemoveHcpConfirmation.open();
	}

	/**
	 * Affects only the remove button; with no button it does nothing.
	 */
	public void setEnabled(boolean enabled) {
		if (buttonRemove != null) {
			buttonRemove.setEnabled(enabled);
		}
	}

}
