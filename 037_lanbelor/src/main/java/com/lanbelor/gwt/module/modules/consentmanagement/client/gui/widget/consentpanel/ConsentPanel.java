/*
 * Builds one collapsible consent panel for a single patient consent, showing its use case name,
 * short description and a table of authorized health care providers. The constructor binds the
 * template, swaps each placeholder panel for an icon button or drops it according to
 * ConsentUseCasePanelSettings, wires the table's change callback and loads the providers. Button
 * clicks either open lazily created windows owned by this panel or call ActionHandlers that the
 * owner sets afterwards. The current LanguageEvent is kept in a field and pushed to the table,
 * buttons and any windows already created, so later windows open with the latest language.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.UtilityConsentManagement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatatable.ConsentDataTable;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.resources.ConsentPanelResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCasePanelSettings;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCaseDescription;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

public class ConsentPanel extends Composite implements LanguageListener{
	
	interface ConsentPanelUiBinder extends UiBinder<Widget, ConsentPanel> {}
	private static ConsentPanelUiBinder uiBinder = GWT.create(ConsentPanelUiBinder.class);
	
	protected static ConsentPanelResources resources = GWT.create(ConsentPanelResources.class);
	
	/**
	 * Starts with the application's current language; onLanguageChange replaces it, and the remove
	 * and description windows read this field when they are built or opened.
	 */
	protected LanguageEvent language = SpiritGwtApplicationAccess.get().getLanguage();

	/**
	 * The consent passed to the constructor; its use case drives the header, description and
	 * button choices, while table edits are only reflected by createPatientConsent.
	 */
	protected PatientConsentClientDto patientConsent;

	/**
	 * Owner callbacks that receive this panel; each may stay null, in which case the matching
	 * click does nothing.
	 */
	protected ActionHandler<ConsentPanel> handlerOpenAddHcpWindow;
	protected ActionHandler<ConsentPanel> handlerRemoveConsentPanel;
	protected ActionHandler<ConsentPanel> handlerOpenEditConsentCustomUseCaseWindow;
	
	@UiField
	protected MaterialCollapsibleItem collapsibleItem;
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeaderConsentUseCase;
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeaderHealthCareProvider;
	@UiField(provided = true)
	protected ConsentDataTable consentDataTable;
	@UiField
	protected MaterialLabel labelShortDescription;
	@UiField
	protected MaterialLabel labelNoHcpsAuthorized;
	
	/**
	 * Each button stays null unless the settings allow it, and every later use checks for null
	 * first.
	 */
	protected MaterialButton buttonOpenConsentUseCaseDescription;
	@UiField
	protected MaterialPanel placeHolderButtonOpenConsentUseCaseDescription;
	protected MaterialButton buttonEditCustomConsent;
	@UiField
	protected MaterialPanel placeHolderButtonEditCustomConsent;
	protected MaterialButton buttonRemoveConsentPanel;
	@UiField
	protected MaterialPanel placeHolderButtonRemoveConsentPanel;
	protected MaterialButton buttonAddHealthCareProvider;
	@UiField
	protected MaterialPanel placeHolderButtonAddHealthCareProvider;
	
	protected SpiritMaterialWindowConfirmation windowRemoveUseCaseConfirmation;
	protected WindowConsentUseCaseDescription windowConsentUseCaseDescription;
	
	/**
	 * Settings shared with the data table, read once in the constructor to decide which buttons
	 * exist.
	 */
	protected ConsentUseCasePanelSettings consentUseCasePanelSettings;
	
	public ConsentPanel(PatientConsentClientDto patientConsentClientDto){
		this(patientConsentClientDto, new ConsentUseCasePanelSettings());
	}
	
	/**
	 * The data table must exist before createAndBindUi because its field is provided, and the
	 * styles are injected first so the generated class names apply when buttons are styled.
	 */
	public ConsentPanel(PatientConsentClientDto patientConsentClientDto, ConsentUseCasePanelSettings consentUseCasePanelSettings){
		this.consentUseCasePanelSettings = consentUseCasePanelSettings;
		resources.gss().ensureInjected();
		
		consentDataTable = new ConsentDataTable(consentUseCasePanelSettings);
		
		initWidget(uiBinder.createAndBindUi(this));
		
		this.patientConsent = patientConsentClientDto;
		
		if(consentUseCasePanelSettings.isAllowConsentUseCaseOpenDescription()){
			buttonOpenConsentUseCaseDescription = new SpiritMaterialIconButton(IconType.INFO_OUTLINE);
			buttonOpenConsentUseCaseDescription.addStyleName(resources.gss().buttonShowDescription());
			((MaterialWidget)placeHolderButtonOpenConsentUseCaseDescription.getParent()).insert(buttonOpenConsentUseCaseDescription, ((MaterialWidget)placeHolderButtonOpenConsentUseCaseDescription.getParent()).getWidgetIndex(placeHolderButtonOpenConsentUseCaseDescription));
			buttonOpenConsentUseCaseDescription.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					openWindowConsentUseCaseDescription(patientConsentClientDto.getConsentUseCase());
					// Stops the click from bubbling to ancestor elements, so enclosing widgets do
					// not also react to it.
					event.stopPropagation();
				}
			});
		}
		// Removed in every case, so a disallowed button leaves no empty panel behind; the same
		// pattern repeats for the other three buttons.
		placeHolderButtonOpenConsentUseCaseDescription.removeFromParent();
		
		// The add button needs both the setting and a subscribable use case.
		if(consentUseCasePanelSettings.isAllowHealthCareProviderAdd() && patientConsentClientDto.getConsentUseCase().isSubscribable()){
			buttonAddHealthCareProvider = new SpiritMaterialIconButton(IconType.ADD);
			((MaterialWidget)placeHolderButtonAddHealthCareProvider.getParent()).insert(buttonAddHealthCareProvider, ((MaterialWidget)placeHolderButtonAddHealthCareProvider.getParent()).getWidgetIndex(placeHolderButtonAddHealthCareProvider));
			buttonAddHealthCareProvider.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// When no handler is set, the click is neither handled nor stopped, so it
					// still bubbles up.
					if(handlerOpenAddHcpWindow != null){
						handlerOpenAddHcpWindow.onAction(ConsentPanel.this);
						event.stopPropagation();
					}
				}
			});
		}
		placeHolderButtonAddHealthCareProvider.removeFromParent();
		
		// The edit button appears only for custom use cases whose editing the settings allow.
		if(getConsentUseCase().isCustom() && consentUseCasePanelSettings.isAllowConsentCustomUseCaseEdit()){
			buttonEditCustomConsent = new SpiritMaterialIconButton(IconType.EDIT);
			((MaterialWidget)placeHolderButtonEditCustomConsent.getParent()).insert(buttonEditCustomConsent, ((MaterialWidget)placeHolderButtonEditCustomConsent.getParent()).getWidgetIndex(placeHolderButtonEditCustomConsent));
			buttonEditCustomConsent.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if(handlerOpenEditConsentCustomUseCaseWindow != null){
						handlerOpenEditConsentCustomUseCaseWindow.onAction(ConsentPanel.this);
						event.stopPropagation();
					}
				}
			});
		}
		placeHolderButtonEditCustomConsent.removeFromParent();
		
		String consentUseCaseKey = patientConsentClientDto.getConsentUseCase().getKey();
		// Deletion must be allowed in general and the use case key must not appear in the
		// settings' deny list; a key listed there gets no delete button even when deletion is
		// otherwise on.
		if(consentUseCasePanelSettings.isAllowConsentUseCaseDelete() && !consentUseCasePanelSettings.getDisallowConsentUseCaseDeleteForKey().contains(consentUseCaseKey)){
			buttonRemoveConsentPanel = new SpiritMaterialIconButton(IconType.DELETE);
			((MaterialWidget)placeHolderButtonRemoveConsentPanel.getParent()).insert(buttonRemoveConsentPanel, ((MaterialWidget)placeHolderButtonRemoveConsentPanel.getParent()).getWidgetIndex(placeHolderButtonRemoveConsentPanel));
			buttonRemoveConsentPanel.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Passes the language field as it is at click time, not the value from
					// construction.
					askForRemoveUseCase(language);
					event.stopPropagation();
				}
			});
		}
		placeHolderButtonRemoveConsentPanel.removeFromParent();

		collapsibleHeaderConsentUseCase.setText(patientConsentClientDto.getConsentUseCase().getName());
		
		setShortDescriptionText();
		
		// Registered before the first setTableDataList call, so any change notification raised
		// while loading reaches updatePanelStatus and sets the empty-list label.
		consentDataTable.setHandlerOnTableDataChange(new ActionHandler<List<HealthCareProvider>> (){
			@Override
			public void onAction(List<HealthCareProvider> actionObject) {
				updatePanelStatus();
			}
		});

		if(patientConsentClientDto != null && patientConsentClientDto.getHealthCareProvider() != null){
			// Sorts the DTO's own provider list in place with the shared comparator before it is
			// handed to the table.
			patientConsentClientDto.getHealthCareProvider().sort(UtilityConsentManagement.getComparatorHealthCareProvider());
		}
		setTableDataList(patientConsentClientDto.getHealthCareProvider());
		
		// Applies the texts once at the end, after all buttons exist, so every created button gets
		// its tooltip and label.
		onLanguageChange(language);
	}

	/**
	 * Refreshes only the header title from the stored consent; the short description and the
	 * remove window's title keep their earlier values.
	 */
	public void updateData(){
		collapsibleHeaderConsentUseCase.setText(patientConsent.getConsentUseCase().getName());
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		language = languageEvent;
		
		if(consentDataTable != null){
			consentDataTable.onLanguageChange(languageEvent);
		}
		
		if(buttonAddHealthCareProvider != null){
			buttonAddHealthCareProvider.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.hcp.add"));
			buttonAddHealthCareProvider.setText(language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.hcp.add"));
		}
		if(buttonOpenConsentUseCaseDescription != null){
			buttonOpenConsentUseCaseDescription.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.use.case.description"));					
			buttonOpenConsentUseCaseDescription.setText(language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.use.case.description"));					
		}
		if(buttonRemoveConsentPanel != null){
			buttonRemoveConsentPanel.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.use.case.remove"));					
			buttonRemoveConsentPanel.setText(language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.use.case.remove"));					
		}
		collapsibleHeaderHealthCareProvider.setText(language.getLanguageProperties().getString("ModuleConsentManagement.authorized.hcps"));		

		labelNoHcpsAuthorized.setText(language.getLanguageProperties().getString("ModuleConsentManagement.no.authorized.hcps"));		
		if(buttonEditCustomConsent != null){
			buttonEditCustomConsent.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.edit.use.case"));					
			buttonEditCustomConsent.setText(language.getLanguageProperties().getString("ModuleConsentManagement.edit.use.case"));					
		}
		if(windowRemoveUseCaseConfirmation != null){
			windowRemoveUseCaseConfirmation.onLanguageChange(language);
		}
		if(windowConsentUseCaseDescription != null){
			windowConsentUseCaseDescription.onLanguageChange(languageEvent);
		}
	}
	
	/**
	 * Hands the list to the table; the label showing that no providers are authorized is updated
	 * only through the table's change callback.
	 */
	public void setTableDataList(List<HealthCareProvider> healthCareProviders){
		consentDataTable.setDataList(healthCareProviders);
	}
	
	public ConsentDataTable getConsentDataTable(){
		return consentDataTable;
	}
	
	public void setHandlerOpenAddHcpWindow(ActionHandler<ConsentPanel> handlerOpenAddHcpWindow){
		this.handlerOpenAddHcpWindow = handlerOpenAddHcpWindow;
	}
	
	public void setHandlerRemoveConsentPanel(ActionHandler<ConsentPanel> handlerRemoveConsentPanel){
		this.handlerRemoveConsentPanel = handlerRemoveConsentPanel;
	}
	
	/**
	 * Returns the use case key, the same value the constructor checks against the delete deny
	 * list.
	 */
	public String getConsentUseCaseId() {
		return patientConsent.getConsentUseCase().getKey();
	}
	
	public String getConsentUseCaseName() {
		return patientConsent.getConsentUseCase().getName();
	}
	
	public ConsentUseCase getConsentUseCase(){
		return patientConsent.getConsentUseCase();
	}

	public ActionHandler<ConsentPanel> getHandlerOpenEditConsentCustomUseCaseWindow() {
		return handlerOpenEditConsentCustomUseCaseWindow;
	}
	
	public void setHandlerOpenEditConsentCustomUseCaseWindow(ActionHandler<ConsentPanel> handlerOpenEditConsentCustomUseCase) {
		this.handlerOpenEditConsentCustomUseCaseWindow = handlerOpenEditConsentCustomUseCase;
	}
	
	/**
	 * Builds a fresh DTO from the stored use case plus the table's current values, so it carries
	 * edits made in the table, unlike getPatientConsent, which returns the constructor's object.
	 */
	public PatientConsentClientDto createPatientConsent(){
		PatientConsentClientDto newPatientConsent =  new PatientConsentClientDto();
		newPatientConsent.setConsentUseCase(patientConsent.getConsentUseCase());
		newPatientConsent.getHealthCareProvider().addAll(consentDataTable.getConsentDataListValues());
		
		return newPatientConsent;
	}
	
	public PatientConsentClientDto getPatientConsent(){
		return patientConsent;
	}
	
	public void open() {
		collapsibleItem.expand();
	}
	
	public void close() {
		collapsibleItem.collapse();
	}
	
	/**
	 * Shows the no-providers label when the table or its list is null or the list is empty; one or
	 * more entries hide it.
	 */
	protected void updatePanelStatus(){
		if(consentDataTable != null && consentDataTable.getConsentDataList() != null && consentDataTable.getConsentDataList().size() > 0){
			showLabelNoHcpAuthorized(false);
		}else{
			showLabelNoHcpAuthorized(true);
		}
	}

	protected void showLabelNoHcpAuthorized(boolean showLabelNoHcpAuthorized){
		if(showLabelNoHcpAuthorized){
			// Clearing the inline display falls back to the stylesheet's value instead of forcing
			// a specific display type.
			labelNoHcpsAuthorized.getElement().getStyle().clearDisplay();
		}else{			
			labelNoHcpsAuthorized.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}
	
	protected void setShortDescriptionText(){
		// A null or empty short description hides the label entirely instead of showing blank
		// text.
		if(patientConsent.getConsentUseCase().getDescriptionShort() != null && !patientConsent.getConsentUseCase().getDescriptionShort().isEmpty()){
			labelShortDescription.getElement().getStyle().clearDisplay();
			labelShortDescription.setText(patientConsent.getConsentUseCase().getDescriptionShort());
		}else{			
			labelShortDescription.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}
	
	/**
	 * The confirmation window is built once and reused; its title is the use case name at first
	 * creation, and the message is passed as a language-property key.
	 */
	protected void askForRemoveUseCase(LanguageEvent language){
		if(windowRemoveUseCaseConfirmation == null){
			windowRemoveUseCaseConfirmation = new SpiritMaterialWindowConfirmation(patientConsent.getConsentUseCase().getName(), "ModuleConsentManagement.remove.use.case.confirmation.description", null, null);
			windowRemoveUseCaseConfirmation.setHandlerOnYes(new ActionHandlerSimple() {
				@Override
				public void onAction() {
					// Confirming only calls the owner's handler, which has to take this panel away
					// itself; with no handler set, confirming has no effect.
					if(handlerRemoveConsentPanel != null){
						handlerRemoveConsentPanel.onAction(ConsentPanel.this);
					}
				}
			});
		}
		
		windowRemoveUseCaseConfirmation.open();
	}
	
	/**
	 * The description window is created once and localized right away; later language changes
	 * reach it through onLanguageChange.
	 */
	protected void openWindowConsentUseCaseDescription(ConsentUseCase consentUseCase){
		if(windowConsentUseCaseDescription == null){
			windowConsentUseCaseDescription = new WindowConsentUseCaseDescription();
			windowConsentUseCaseDescription.onLanguageChange(language);
		}
		
		// A missing logo, or a null or empty logo URI, clears the image by passing null, so a logo
		// from a previously shown use case does not remain.
		if(consentUseCase != null && consentUseCase.getLogo() != null && consentUseCase.getLogo().getUri() != null && !consentUseCase.getLogo().getUri().isEmpty()){
			windowConsentUseCaseDescription.setImageConsentUseCaseLogo(consentUseCase.getLogo().getUri());
		}else{			
			windowConsentUseCaseDescription.setImageConsentUseCaseLogo(null);
		}
		windowConsentUseCaseDescription.setDescription(consentUseCase.getDescription());
		// The title joins the localized prefix, a space and the use case name, read from the
		// current language on every open.
		windowConsentUseCaseDescription.setTitle(language.getLanguageProperties().getString("general.description.of") + " " + consentUseCase.getName());
		windowConsentUseCaseDescription.open();
	}

	/**
	 * Toggles only the buttons that were actually created, plus the data table; the collapsible
	 * item can still be opened and closed.
	 */
	public void setEnabled(boolean enabled){
		if(buttonAddHealthCareProvider != null){
			buttonAddHealthCareProvider.setEnabled(enabled);
		}
		if(buttonEditCustomConsent != null){
			buttonEditCustomConsent.setEnabled(enabled);
		}
		if(buttonOpenConsentUseCaseDescription != null){
			buttonOpenConsentUseCaseDescription.setEnabled(enabled);
		}
		if(buttonRemoveConsentPanel != null){
			buttonRemoveConsentPanel.setEnabled(enabled);
		}

		if(consentDataTable != null){
			consentDataTable.setEnabled(enabled);
		}
	}
}
