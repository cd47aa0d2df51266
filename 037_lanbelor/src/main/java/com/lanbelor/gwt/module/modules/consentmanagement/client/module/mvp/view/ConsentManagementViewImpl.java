/*
 * Builds the GWT consent management screen, where a patient or a health care provider views, adds,
 * removes and saves consent use cases for one patient. Module configuration read in
 * initializeInternal decides which add-use-case and add-provider windows are created, which
 * actions the two overview panels (standard and custom use cases) allow, and whether an EVDS
 * checkbox appears. Data enters through setPatient and setPatientConsents, is edited in the panels
 * and windows, and leaves through getPatientConsents and the save and reload handlers the
 * presenter registers. Adding a consent may first fetch an agreement document from the consent
 * service and show it in a reused iframe window, with callbacks chained so the next step runs only
 * after the user answers. Handlers read the inherited languageEvent field when they run, so texts
 * follow the most recent language passed to onLanguageChange.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.progress.SpiritMaterialLoader;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.document.UtilityDocument;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCaseOverviewPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCasePanelSettings;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.patient.PatientStatus;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConfirmationConsentUseCase;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentCustomUseCase;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentCustomUseCaseSimple;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentHcp;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentHcpBase;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentHcpType2;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCaseBase;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCaseHcp;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCasePatient;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowPatientAgreementWithCheckbox;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.resources.ResourcesConsentManagementView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The second type argument is the resource bundle type that initializeInternal casts
 * super.resources back to.
 */
public class ConsentManagementViewImpl extends ViewBase<ConsentManagementPresenter, ResourcesConsentManagementView>
                                       implements ConsentManagementView {
    
    private static ConsentManagementViewImplUiBinder uiBinder = GWT.create(ConsentManagementViewImplUiBinder.class);
    
    /**
     * Binds the template's root widget to this view as owner; the root comes back as IsWidget and
     * is unwrapped with asWidget before initWidget.
     */
    interface ConsentManagementViewImplUiBinder extends UiBinder<IsWidget, ConsentManagementViewImpl> { }
    
    /**
     * Set by setPatient; it is sent with every agreement request and is the patient whose
     * documents are searched before a stored custom use case is removed.
     */
    protected EhrPatientClientDto currentPatient = null;
    
    @UiField
    protected ResourcesConsentManagementView resources = null;
    
    /**
     * Its concrete class is chosen from hcpAddWindowType during initialization, and the same
     * instance serves every consent panel, which is handed to it each time it opens.
     */
    protected WindowConsentHcpBase windowConsentHcp;
    /**
     * Marked provided, so it must be assigned before createAndBindUi runs; the binder places this
     * instance into the template instead of constructing one.
     */
    @UiField(provided = true)
    protected WindowConsentUseCaseBase windowConsentUseCase = null;
    /**
     * Edit window for existing custom use cases; this one and the add window below exist only in
     * patient mode, otherwise they stay null and every use of them is guarded.
     */
    protected WindowConsentCustomUseCaseSimple windowConsentCustomUseCase = null;
    protected WindowConsentCustomUseCase windowConsentCustomUseCaseAdd = null;
    
    @UiField
    protected MaterialPanel panel = null;
    
    @UiField
    protected MaterialButton buttonSave = null;
    @UiField
    protected MaterialButton buttonReload = null;
    
    @UiField
    protected MaterialRow panelPatientStatus = null;
    
    @UiField
    protected PatientStatus patientStatusGen = null;
    @UiField
    protected PatientStatus patientStatusAok = null;
    
    /**
     * Receives a localized text only when it is not null.
     */
    MaterialLink linkTabItemConsentCustomUseCase = null;
    
    // Window to get the confirmation prior saving
    protected SpiritMaterialWindowConfirmation windowSaveConfirmation = null;
    protected WindowConfirmationConsentUseCase windowAddConsentUseCaseConfirmation = null;
    
    // Handler
    protected ActionHandler<List<PatientConsentClientDto>> handlerOnSave = null;
    /**
     * Set through setHandlerOnReload; while it is null the reload button only drops its focus.
     */
    protected ActionHandlerSimple handlerOnReload = null;
    
    /**
     * Installed on both overview panels, so standard and custom use cases share one provider
     * window.
     */
    protected ActionHandler<ConsentPanel> handlerOpenAddHcpWindow = null;
    protected ActionHandler<ConsentPanel> handlerRemoveConsentPanel = null;
    
    /**
     * Called by the use case window with the consents chosen there; patient mode and provider mode
     * follow different confirmation paths.
     */
    protected ActionHandler<List<PatientConsentClientDto>> handlerOnAddConsentUseCase = null;
    protected ActionHandler<PatientConsentClientDto> handlerOnAddConsentCustomUseCase = null;
    protected ActionHandler<PatientConsentClientDto> handlerOnUpdateConsentCustomUseCase = null;
    protected ActionHandler<ConsentPanel> handlerOpenEditConsentCustomUseCaseWindow = null;
    /**
     * Receives a name and a callback that gets true when a custom use case with that name,
     * ignoring case, already exists.
     */
    protected ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> handlerOnCheckConsentCustomUseCaseName = null;
    
    // Client configuration params
    protected boolean isPatient = false;
    /**
     * These defaults apply when the module has no client configuration; isCloseWindowAfterAdd is
     * the only flag that starts true.
     */
    protected boolean isShowPatientStatus = false;
    protected boolean showConsentUseCaseLogo = false;
    protected boolean showPatientAgreementPrintButton = false;
    protected boolean isCloseWindowAfterAdd = true;
    protected boolean showHcpLogo = false;
    
    // Patient agreement window
    protected SpiritMaterialWindowIFrameAgreement windowPatientAgreement = null;
    /**
     * Both agreement windows are built on first use and then reused; the plain one serves both use
     * case and provider agreements.
     */
    protected WindowPatientAgreementWithCheckbox windowPatientAgreementWithCheckbox = null;
    
    // Panels to display the use cases and the hcp
    @UiField(provided = true)
    protected ConsentUseCaseOverviewPanel panelConsentUseCases;
    /**
     * Only marks the position in the template; it is removed once the custom panel has been
     * inserted in its place.
     */
    @UiField
    protected MaterialPanel placeHolderPanelConsentCustomUseCases;
    
    /**
     * Built in code rather than by the binder and inserted where
     * placeHolderPanelConsentCustomUseCases stands in the template.
     */
    protected ConsentUseCaseOverviewPanel panelConsentCustomUseCases = null;
    
    /**
     * Both name rules reach the custom use case panels only when set: a non-empty pattern, or a
     * length above zero.
     */
    protected String regexCustomUseCaseName = null;
    protected int customUseCaseNameMaxLength = 0;
    protected SpiritMaterialWindowInfo windowConsentCustomUseCaseDeletionInfo = null;
    
    /**
     * Passed unchanged to the document search that checks whether a custom use case is still
     * referenced.
     */
    protected String xdsConsumer = null;
    
    @UiField
    protected MaterialPanel placeHolderCheckBoxEvds;
    /**
     * Created only in provider mode; for patients it stays null, which makes isSubmitEvds return
     * false and lockEvdsSubmitState do nothing.
     */
    protected MaterialCheckBox checkBoxEvds;
    /**
     * While true, enableActionButtons keeps the checkbox disabled and isSubmitEvds reports false,
     * whatever the checkbox shows.
     */
    protected boolean isEvdsLocked = false;
    
    /**
     * Keys whose use cases the standard panel must not offer for deletion; they reach the panel
     * through its settings object.
     */
    protected List<String> disallowConsentUseCaseDeleteForKey = null;
    
    // Handling of use cases which need an agreement
    protected List<String> requiresConsentUseCaseAgreementForKey = null;
    /**
     * Both agreement key lists are forwarded to the use case window when configured, and also back
     * consentUseCaseRequiresAgreement and consentUseCaseRequiresAgreementWithEVDS.
     */
    protected List<String> requiresConsentUseCaseAgreementWithEVDSForKey = null;
    
    /**
     * When true, adding a single consent that names at least one provider first needs the patient
     * to accept a provider agreement.
     */
    protected boolean requiresHcpAgreement = false;
    
    /**
     * Selects the provider window class: "2" gives WindowConsentHcpType2, any other value or null
     * gives WindowConsentHcp.
     */
    protected String hcpAddWindowType = null;
    
    /**
     * Constructor.
     * 
     * @param moduleContext
     */
    public ConsentManagementViewImpl(ModuleContext<ConsentManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        // The bundle is created here and handed to the base class; initializeInternal later reads
        // it back from super.resources.
        super((ResourcesConsentManagementView)GWT.create(ResourcesConsentManagementView.class), moduleContext);
    }
    
    /**
     * Builds every widget and handler in a fixed order: configuration, the two provided fields,
     * the template binding, widgets that replace placeholders, then the handlers and their wiring.
     * The callback is called once, with true, at the very end; no step reports failure through it.
     */
    protected void initializeInternal(AsyncCallback<Boolean> callback) {
        // Copies the bundle given to the base constructor into this class's field, cast to the
        // module's bundle type.
        resources = (ResourcesConsentManagementView)super.resources;
        
        // Ensure loading css
        resources.gss().ensureInjected();
        
        ConsentManagementModuleConfig config = getModuleClientConfig();
        // Without a client configuration every flag keeps its field default, so the view starts in
        // provider mode with no agreement rules and no key lists.
        if (module.getModuleClientConfig() != null) {
            isShowPatientStatus = config.isShowPatientStatus();
            isPatient = config.isPatient();
            showConsentUseCaseLogo = config.isShowConsentUseCaseLogo();
            showPatientAgreementPrintButton =  config.isShowPatientAgreementPrintButton();
            isCloseWindowAfterAdd = config.isCloseWindowAfterAdd();
            
            regexCustomUseCaseName = config.getCustomUseCaseNameRegex();
            showHcpLogo = config.isShowHcpLogo();
            customUseCaseNameMaxLength = config.getCustomUseCaseNameMaxLength();
            
            xdsConsumer = config.getXdsConsumer();
            
            disallowConsentUseCaseDeleteForKey = config.getDisallowConsentUseCaseDeleteForKey();
            
            requiresConsentUseCaseAgreementForKey = config.getRequiresConsentUseCaseAgreementForKey();
            requiresConsentUseCaseAgreementWithEVDSForKey = config.getRequiresConsentUseCaseAgreementWithEVDSForKey();
            
            requiresHcpAgreement = config.isRequiresHcpAgreement();
            
            hcpAddWindowType = config.getHcpAddWindowType();
        }
        
        // At first we need to create the window for the consentusecase
        // this will be placed into the panel later
        if (isPatient) {
            // Patient mode gets the patient window, which also receives the provider logo flag;
            // provider mode gets the provider window with only the use case logo flag.
            windowConsentUseCase = new WindowConsentUseCasePatient(showConsentUseCaseLogo, showHcpLogo);
        }
        else {
            windowConsentUseCase = new WindowConsentUseCaseHcp(showConsentUseCaseLogo);
        }
        
        // Each key list is set only when configured, so the window keeps its own default
        // otherwise.
        if (requiresConsentUseCaseAgreementForKey != null) {
            windowConsentUseCase.setRequiresConsentUseCaseAgreementForKey(requiresConsentUseCaseAgreementForKey);
        }
        if (requiresConsentUseCaseAgreementWithEVDSForKey != null) {
            windowConsentUseCase.setRequiresConsentUseCaseAgreementWithEVDSForKey(requiresConsentUseCaseAgreementWithEVDSForKey);
        }
        
        // Settings for the standard panel: patients may also edit custom use cases and add
        // providers, while providers may only add, delete and open use cases and delete providers.
        ConsentUseCasePanelSettings consentUseCasePanelSettings = new ConsentUseCasePanelSettings();
        consentUseCasePanelSettings.setShowHcpLogo(showHcpLogo);
        
        // Keys are appended to the list the settings object already holds rather than replacing
        // it.
        if (disallowConsentUseCaseDeleteForKey != null && !disallowConsentUseCaseDeleteForKey.isEmpty()) {
            consentUseCasePanelSettings.getDisallowConsentUseCaseDeleteForKey().addAll(disallowConsentUseCaseDeleteForKey);
        }

        if (isPatient) {
            consentUseCasePanelSettings.setAllowConsentCustomUseCaseEdit(true);
            consentUseCasePanelSettings.setAllowConsentUseCaseAdd(true);
            consentUseCasePanelSettings.setAllowConsentUseCaseDelete(true);
            consentUseCasePanelSettings.setAllowConsentUseCaseOpenDescription(true);
            consentUseCasePanelSettings.setAllowHealthCareProviderAdd(true);
            consentUseCasePanelSettings.setAllowHealthCareProviderDelete(true);
        }
        else {
            consentUseCasePanelSettings.setAllowConsentUseCaseAdd(true);
            consentUseCasePanelSettings.setAllowConsentUseCaseDelete(true);
            consentUseCasePanelSettings.setAllowConsentUseCaseOpenDescription(true);
            consentUseCasePanelSettings.setAllowHealthCareProviderDelete(true);
        }
        // Must exist before the binding below because the field is marked provided.
        panelConsentUseCases = new ConsentUseCaseOverviewPanel(consentUseCasePanelSettings);
        
        // Binding fills the remaining @UiField members, so every step after this may use the
        // buttons, the status widgets and the placeholders.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        // Hidden by style rather than removed, so the status widgets below still exist and can
        // still be updated.
        if (!isShowPatientStatus) {
            panelPatientStatus.getElement().getStyle().setDisplay(Style.Display.NONE);
        }
        
        // Both status widgets start as unknown; setPatientConsents and clearPatientStatus change
        // them later.
        patientStatusAok.setName("AOK-Versicherter");
        patientStatusAok.setStatus(GetPatientConsentRsp.Status.UNKOWN);
        
        patientStatusGen.setName("GeN-Teilnehmer");
        patientStatusGen.setStatus(GetPatientConsentRsp.Status.UNKOWN);
        
        // Example: "2" yields the type 2 window, while "1", "3" or a missing setting all end with
        // WindowConsentHcp.
        if (hcpAddWindowType != null) {
            switch (hcpAddWindowType) {
                case "2":
                    windowConsentHcp = new WindowConsentHcpType2(showHcpLogo);
                    break;
                case "1":
                default:
                    windowConsentHcp = new WindowConsentHcp(showHcpLogo);
            }
            
        } else {
            windowConsentHcp = new WindowConsentHcp(showHcpLogo);
        }
        // Applied after the choice so either window class receives the agreement flag.
        windowConsentHcp.setRequiresHcpAgreement(requiresHcpAgreement);
        
        
        // Settings for the custom panel; in provider mode no allow flag is set here, so that panel
        // keeps whatever ConsentUseCasePanelSettings holds by default.
        ConsentUseCasePanelSettings consentCustomUseCasePanelSettings = new ConsentUseCasePanelSettings();
        consentCustomUseCasePanelSettings.setShowHcpLogo(showHcpLogo);
        
        if (isPatient) {
            consentCustomUseCasePanelSettings.setAllowConsentCustomUseCaseEdit(true);
            consentCustomUseCasePanelSettings.setAllowConsentUseCaseAdd(true);
            consentCustomUseCasePanelSettings.setAllowConsentUseCaseDelete(true);
            consentCustomUseCasePanelSettings.setAllowHealthCareProviderAdd(true);
            consentCustomUseCasePanelSettings.setAllowHealthCareProviderDelete(true);
            
            // Separate windows edit and add custom use cases, and both receive the same name rules
            // below.
            windowConsentCustomUseCase = new WindowConsentCustomUseCaseSimple();
            
            windowConsentCustomUseCaseAdd = new WindowConsentCustomUseCase(showHcpLogo);
            
            // Set validation for the name of the custom use case
            if ((regexCustomUseCaseName != null) && (!regexCustomUseCaseName.isEmpty())) {
                windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().setRegexName(regexCustomUseCaseName);
                windowConsentCustomUseCase.getConsentCustomUseCasePanel().setRegexName(regexCustomUseCaseName);
            }
            // Example: with a configured maximum of 0 the panels keep their own limit; with 40
            // both add and edit panels receive 40.
            if (customUseCaseNameMaxLength > 0) {
                windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().setConsentUseCaseNameMaxLength(customUseCaseNameMaxLength);
                windowConsentCustomUseCase.getConsentCustomUseCasePanel().setConsentUseCaseNameMaxLength(customUseCaseNameMaxLength);
            }
            
            // Opened by removeConsentPanel when a custom use case is still referenced by
            // documents; only patient mode creates it.
            windowConsentCustomUseCaseDeletionInfo = new SpiritMaterialWindowInfo("Info", "Cannot delete custom use case");
        }
        
        // Create the panel for the custom use cases
        panelConsentCustomUseCases = new ConsentUseCaseOverviewPanel(consentCustomUseCasePanelSettings);
        
        // Insert the panel at the position of the placeholder and remove the placeholder
        MaterialWidget parent = (MaterialWidget) placeHolderPanelConsentCustomUseCases.getParent();
        // The panel goes in at the placeholder's index, pushing the placeholder one slot down, and
        // the placeholder is then removed; for a placeholder at index 2 the panel ends at index 2
        // and the slot at 3 disappears.
        parent.insert(panelConsentCustomUseCases, parent.getWidgetIndex(placeHolderPanelConsentCustomUseCases));
        placeHolderPanelConsentCustomUseCases.removeFromParent();
        
        if (panelConsentCustomUseCases != null) {
            panelConsentCustomUseCases.setTextHeader("ModuleConsentManagement.custom.use.cases");
        }
        
        // Provider mode only: the EVDS checkbox is inserted at its placeholder's index with inline
        // pixel margins.
        if (!isPatient) {
            checkBoxEvds = new MaterialCheckBox();
            checkBoxEvds.getElement().getStyle().setMarginLeft(20, Style.Unit.PX);
            checkBoxEvds.getElement().getStyle().setMarginRight(20, Style.Unit.PX);
            checkBoxEvds.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);
            
            MaterialWidget parentPlaceHolderCheckBoxEvds = (MaterialWidget) placeHolderCheckBoxEvds.getParent();
            parentPlaceHolderCheckBoxEvds.insert(checkBoxEvds, parentPlaceHolderCheckBoxEvds.getWidgetIndex(placeHolderCheckBoxEvds));
        }
        
        // Removed in both modes, so in patient mode nothing is left where the checkbox would
        // stand.
        placeHolderCheckBoxEvds.removeFromParent();
        
        buttonSave.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Passes the languageEvent field as it is at click time, so the current language
                // is used.
                askForSave(languageEvent);
                
            }
        });
        
        buttonReload.addClickHandler(new ClickHandler(){

            @Override
            public void onClick(ClickEvent event) {
                // Focus is dropped whether or not a reload handler is set.
                if (handlerOnReload != null) {
                    handlerOnReload.onAction();
                }
                
                // Remove the focus so the button reload does not stay focused
                buttonReload.setFocus(false);
            }
            
        });
        
        // Prepare the handlers
        handlerOpenAddHcpWindow = new ActionHandler<ConsentPanel>() {

            @Override
            public void onAction(ConsentPanel consentPanel) {
                // The title joins the localized prefix, a space and the use case name of the panel
                // that asked.
                windowConsentHcp.setTitle(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.available.hcps.for") + " " + consentPanel.getConsentUseCaseName());
                windowConsentHcp.resetWidgets();
                
                windowConsentHcp.setConsentPanel(consentPanel);
                
                GetHealthCareProvidersRq request = new GetHealthCareProvidersRq();
                // Custom use cases send a null use case id, so the provider request is not tied to
                // one use case; standard ones send their own id.
                if (consentPanel.getConsentUseCase().isCustom()) {
                    request.setConsentUseCaseid(null);
                }
                else {
                    request.setConsentUseCaseid(consentPanel.getConsentUseCaseId());
                }
                
                // The window opens before the request is sent and shows a loading state until one
                // of the callbacks below clears it.
                windowConsentHcp.open();
                windowConsentHcp.setIsLoading(true);
                EhrRS_ConsentManagement.Util.getInstance().getHealthCareProviders(request, new EhrPortalCallback<GetHealthCareProvidersRsp>(new AsyncCallback<GetHealthCareProvidersRsp>() {

                    @Override
                    public void onSuccess(GetHealthCareProvidersRsp result) {
                        windowConsentHcp.setIsLoading(false);
                        
                        // A null response, a null list and an empty list all become an empty list,
                        // so updateHcpList always runs with a non-null list.
                        if ((result != null) && (result.getHealthCareProviders() != null) && (!result.getHealthCareProviders().isEmpty())) {
                            windowConsentHcp.setAvailableHealthCareProviders(result.getHealthCareProviders());
                        }
                        else {
                            windowConsentHcp.setAvailableHealthCareProviders(Collections.emptyList());
                        }
                        
                        windowConsentHcp.updateHcpList();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed request leads to the same empty list as an empty response; no
                        // error is shown from here.
                        windowConsentHcp.setIsLoading(false);
                        windowConsentHcp.setAvailableHealthCareProviders(Collections.emptyList());
                        windowConsentHcp.updateHcpList();
                    }
                }));
                
            }
        };
        
        handlerRemoveConsentPanel = new ActionHandler<ConsentPanel>() {

            @Override
            public void onAction(ConsentPanel consentPanel) {
                removeConsentPanel(consentPanel);
            }
        };
        
        // Opens the use case window and loads the use cases the patient may subscribe to, using
        // the SUBSCRIBABLE query context.
        ClickHandler clickHandlerAddConsentUseCase = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                windowConsentUseCase.resetWidgets();
                windowConsentUseCase.getConsentUseCasePanel().setIsLoading(true);
                
                GetConsentUseCasesRq request = new GetConsentUseCasesRq();
                request.setQueryContext(ConsentUseCaseQueryContext.SUBSCRIBABLE);
                
                EhrRS_ConsentManagement.Util.getInstance().getConsentUseCases(request, new EhrPortalCallback<GetConsentUseCasesRsp>(new AsyncCallback<GetConsentUseCasesRsp>() {

                    @Override
                    public void onSuccess(GetConsentUseCasesRsp result) {
                        windowConsentUseCase.getConsentUseCasePanel().setIsLoading(false);
                        
                        if ((result != null) && (result.getConsentUseCases() != null) && (!result.getConsentUseCases().isEmpty())) {
                            windowConsentUseCase.getConsentUseCasePanel().setAvailableConsentUseCases(result.getConsentUseCases());
                        }
                        else {
                            // When none are returned, null is passed; both branches and the
                            // failure path then hand the panel the use cases already shown, taken
                            // from both overview panels.
                            windowConsentUseCase.getConsentUseCasePanel().setAvailableConsentUseCases(null);
                        }
                        
                        windowConsentUseCase.getConsentUseCasePanel().setCurrentConsentUseCases(getCurrentConsentUseCases());
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        windowConsentUseCase.getConsentUseCasePanel().setIsLoading(false);
                        windowConsentUseCase.getConsentUseCasePanel().setAvailableConsentUseCases(null);
                        windowConsentUseCase.getConsentUseCasePanel().setCurrentConsentUseCases(getCurrentConsentUseCases());
                    }

                    
                }));
                
                // Opened right after the request is sent, so the loading state is visible while
                // the reply is pending.
                windowConsentUseCase.open();
                // Keeps the click from bubbling up to widgets that enclose the add control.
                event.stopPropagation();
            }
        };
        
        panelConsentUseCases.setClickHandlerAddConsentUseCase(clickHandlerAddConsentUseCase);
        
        // Custom use case add and edit exist only in patient mode; in provider mode the custom
        // panel gets no add click handler and its edit handler is passed as null.
        if (isPatient) {
            ClickHandler clickHandlerAddConsentCustomUseCase = new ClickHandler() {
    
                @Override
                public void onClick(ClickEvent event) {
                    // Clears data and widgets of the reused add window before every opening, so
                    // nothing from the previous custom use case remains.
                    if ((windowConsentCustomUseCaseAdd != null) && (windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel() != null)) {
                        windowConsentCustomUseCaseAdd.clearData();
                        windowConsentCustomUseCaseAdd.resetWidgets();
                        windowConsentCustomUseCaseAdd.setTitle(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.add.custom.use.cases"));
                        windowConsentCustomUseCaseAdd.open();
                    }
    
                    event.stopPropagation();
                }
            };
            
            handlerOpenEditConsentCustomUseCaseWindow = new ActionHandler<ConsentPanel>() {
    
                @Override
                public void onAction(ConsentPanel consentPanel) {
                    // The edit panel is cleared and then filled from the panel being edited, and
                    // the title is set to the edit text on each opening.
                    if (windowConsentCustomUseCase != null) {
                        if (windowConsentCustomUseCase.getConsentCustomUseCasePanel() != null) {
                            windowConsentCustomUseCase.getConsentCustomUseCasePanel().clearData();
                            windowConsentCustomUseCase.getConsentCustomUseCasePanel().preparePanel(consentPanel);
                        }
                        windowConsentCustomUseCase.setTitle(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.edit.custom.use.case"));
                        windowConsentCustomUseCase.open();
                    }
                }
            };
            
            if (panelConsentCustomUseCases != null) {
                panelConsentCustomUseCases.setClickHandlerAddConsentUseCase(clickHandlerAddConsentCustomUseCase);
            }
        }
        
        handlerOnAddConsentUseCase = new ActionHandler<List<PatientConsentClientDto>>() {

            @Override
            public void onAction(List<PatientConsentClientDto> listPatientConsentToAdd) {
                // Patient mode: a single consent may need a provider agreement, while any other
                // number of consents is added at once without any agreement.
                if (isPatient) {
                    // If it is only one consent use case & the setting requires an hcp agreement
                    // open the agreement window for the hcp
                    if ((listPatientConsentToAdd != null) && (listPatientConsentToAdd.size() == 1)) {
                        PatientConsentClientDto patientConsentToAdd = listPatientConsentToAdd.get(0);
                        
                        // The agreement is asked only when the setting is on and the consent names
                        // at least one provider; the window's actions stay disabled until the
                        // answer arrives, so a second add cannot start meanwhile.
                        if ((requiresHcpAgreement) && (patientConsentToAdd.getHealthCareProvider() != null) && (!patientConsentToAdd.getHealthCareProvider().isEmpty())) {
                            windowConsentUseCase.setActionsEnabled(false);
                            
                            askForAddHealthCareProvider(languageEvent, patientConsentToAdd, false, new AsyncCallback<Boolean>() {

                                @Override
                                public void onFailure(Throwable throwable) {
                                    windowConsentUseCase.setActionsEnabled(true);
                                }

                                @Override
                                public void onSuccess(Boolean decision) {
                                    windowConsentUseCase.setActionsEnabled(true);
                                    
                                    // Only a Yes adds the consent; a No, or a failure, only
                                    // re-enables the window's actions and leaves its state as it
                                    // was.
                                    if (decision) {
                                        addConsentUseCase(patientConsentToAdd);
                                        windowConsentUseCase.resetWidgets();
        
                                        if (isCloseWindowAfterAdd) {
                                            windowConsentUseCase.clearData();
                                            windowConsentUseCase.close();
                                        }
                                        else {
                                            // When the window stays open, focus returns to its add
                                            // button for the next choice.
                                            windowConsentUseCase.getButtonAddConsentUseCase().setFocus(true);
                                        }
                                    }
                                }
                            });
                        } else {
                            // No agreement needed: the consent is added at once; when the window
                            // stays open its focus is not moved.
                            addConsentUseCase(patientConsentToAdd);
                            windowConsentUseCase.resetWidgets();
            
                            if (isCloseWindowAfterAdd) {
                                windowConsentUseCase.clearData();
                                windowConsentUseCase.close();
                            }
                        }
                    }
                    else {
                        // Covers every list size other than one; e.g. three chosen consents are
                        // added one after another, each with its own toast, then the window closes
                        // if configured, without resetting or clearing its widgets.
                        for (PatientConsentClientDto currentPatientConsent : listPatientConsentToAdd) {
                            addConsentUseCase(currentPatientConsent);
                        }
                        
                        if (isCloseWindowAfterAdd) {
                            windowConsentUseCase.close();
                        }
                    }
                }
                else {
                    // Provider mode: every consent needs the patient agreement document, and
                    // consents are added by the agreement window's Yes handler, not here.
                    windowConsentUseCase.setActionsEnabled(false);
                    
                    askForAddConsentUseCases(languageEvent, listPatientConsentToAdd, new AsyncCallback<Boolean>() {
                        
                        @Override
                        public void onFailure(Throwable throwable) {
                            windowConsentUseCase.setActionsEnabled(true);
                        }

                        @Override
                        public void onSuccess(Boolean decision) {
                            // The overall answer is not read; the widgets reset whether the user
                            // accepted any agreement or not.
                            windowConsentUseCase.setActionsEnabled(true);
                            windowConsentUseCase.resetWidgets();
            
                            if (isCloseWindowAfterAdd) {
                                windowConsentUseCase.clearData();
                                windowConsentUseCase.close();
                            }
                            else {
                                windowConsentUseCase.getButtonAddConsentUseCase().setFocus(true);
                            }
                        }
                    });
                }
            }
            
        };
        windowConsentUseCase.setHandlerOnAddConsentUseCase(handlerOnAddConsentUseCase);
        
        // Same flow as the single-consent patient path, but for the add window of custom use
        // cases.
        handlerOnAddConsentCustomUseCase = new ActionHandler<PatientConsentClientDto>() {

            @Override
            public void onAction(PatientConsentClientDto patientConsentToAdd) {
                // The consent is read without a null check, so the add panel must pass a non-null
                // consent.
                if ((requiresHcpAgreement) && (patientConsentToAdd.getHealthCareProvider() != null) && (!patientConsentToAdd.getHealthCareProvider().isEmpty())) {
                    windowConsentCustomUseCaseAdd.setActionsEnabled(false);
                    
                    askForAddHealthCareProvider(languageEvent, patientConsentToAdd, false, new AsyncCallback<Boolean>() {

                        @Override
                        public void onFailure(Throwable throwable) {
                            windowConsentCustomUseCaseAdd.setActionsEnabled(true);
                        }

                        @Override
                        public void onSuccess(Boolean decision) {
                            windowConsentCustomUseCaseAdd.setActionsEnabled(true);
                            
                            if (decision) {
                                // A Yes adds the custom use case to the custom panel through
                                // addConsentPanel; a No or a failure only re-enables the actions.
                                addConsentCustomUseCase(patientConsentToAdd);
                                windowConsentCustomUseCaseAdd.resetWidgets();
                                
                                if (isCloseWindowAfterAdd) {
                                    windowConsentCustomUseCaseAdd.clearData();
                                    windowConsentCustomUseCaseAdd.close();
                                }
                                else {
                                    windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().focusPanel();
                                }
                            }
                        }
                    });
                }
                else {
                    addConsentCustomUseCase(patientConsentToAdd);
                    
                    if ((windowConsentCustomUseCaseAdd != null) && (windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel() != null)) {
                        windowConsentCustomUseCaseAdd.resetWidgets();
                        
                        if (isCloseWindowAfterAdd) {
                            windowConsentCustomUseCaseAdd.clearData();
                            windowConsentCustomUseCaseAdd.close();
                        }
                        else {
                            windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().focusPanel();
                        }
                    }
                }
                
            }
            
        };
        
        handlerOnUpdateConsentCustomUseCase = new ActionHandler<PatientConsentClientDto>() {

            @Override
            public void onAction(PatientConsentClientDto actionObject) {
                // The edited consent is not read here; the handler only closes the edit window,
                // and only when isCloseWindowAfterAdd is set.
                if (isCloseWindowAfterAdd) {
                    windowConsentCustomUseCase.close();
                }
                
            }
            
        };
        
        handlerOnCheckConsentCustomUseCaseName = new ActionHandlerTwoTypes<String, AsyncCallback<Boolean>>() {

            @Override
            public void onAction(String customUseCaseNameToCheck, AsyncCallback<Boolean> callback) {
                // A null or empty name, or a missing callback, returns without calling back, so a
                // caller waiting on the callback gets no answer.
                if ((customUseCaseNameToCheck == null) || (customUseCaseNameToCheck.isEmpty()) || (callback == null)) {
                    return;
                }
                
                boolean alreadyExistent = false;
                
                // Only custom use case names are compared, not standard ones. Example: with panels
                // named "Physio" and "Dental", checking "physio" gives true and "Ortho" gives
                // false.
                for (ConsentPanel currentPanelConsentCustomUseCase : panelConsentCustomUseCases.getConsentPanels()) {
                    if (currentPanelConsentCustomUseCase.getConsentUseCase().getName().equalsIgnoreCase(customUseCaseNameToCheck)) {
                        alreadyExistent = true;
                        break;
                    }
                }
                
                callback.onSuccess(alreadyExistent);
            }
        };
        
        // The add window gets the add and name-check handlers, the edit window the update and
        // name-check handlers; both guards skip provider mode, where these windows are null.
        if ((windowConsentCustomUseCaseAdd != null) && (windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel() != null)) {
            windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().setHandlerOnAddConsentCustomUseCase(handlerOnAddConsentCustomUseCase);
            windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().setHandlerOnCheckCustomUseCaseName(handlerOnCheckConsentCustomUseCaseName);
        }
        
        if ((windowConsentCustomUseCase != null) && (windowConsentCustomUseCase.getConsentCustomUseCasePanel() != null)) {
            windowConsentCustomUseCase.getConsentCustomUseCasePanel().setHandlerOnUpdateConsentCustomUseCase(handlerOnUpdateConsentCustomUseCase);
            windowConsentCustomUseCase.getConsentCustomUseCasePanel().setHandlerOnCheckCustomUseCaseName(handlerOnCheckConsentCustomUseCaseName);
        }
        
        // Both panels share the add-provider and remove handlers; only the custom panel receives
        // the edit handler.
        panelConsentUseCases.setHandlerOpenAddHcpWindow(handlerOpenAddHcpWindow);
        panelConsentUseCases.setHandlerRemoveConsentPanel(handlerRemoveConsentPanel);
        
        if (panelConsentCustomUseCases != null) {
            panelConsentCustomUseCases.setHandlerOpenAddHcpWindow(handlerOpenAddHcpWindow);
            panelConsentCustomUseCases.setHandlerRemoveConsentPanel(handlerRemoveConsentPanel);
            panelConsentCustomUseCases.setHandlerOpenEditConsentCustomUseCaseWindow(handlerOpenEditConsentCustomUseCaseWindow);
        }
        
        // Applies texts to everything built above, using the language already held in the
        // inherited field.
        onLanguageChange(languageEvent);
        
        if ((windowConsentCustomUseCase != null) && (windowConsentCustomUseCase.getConsentCustomUseCasePanel() != null)) {
            // Runs after the handlers are wired, and only in patient mode, where the edit window
            // exists.
            windowConsentCustomUseCase.getConsentCustomUseCasePanel().setPresenter(presenter);
        }
        
        // Reports success to the caller only after every widget and handler is in place.
        callback.onSuccess(true);
    }
    
    @Override
    protected ConsentManagementModuleConfig getModuleClientConfig() {
        // Narrows the base configuration to the consent module's type; initializeInternal reads
        // all its settings through this cast.
        return (ConsentManagementModuleConfig)super.getModuleClientConfig();
    }
    
    public void onLanguageChange(LanguageEvent languageEvent) {
        // Stored first because the handlers and windows read this field later, not the argument.
        this.languageEvent = languageEvent;
        
        buttonSave.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.save.consent"));
        buttonReload.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.reload.consent"));
        
        // Each window and panel is updated only when it exists; the agreement windows, built later
        // on demand, receive the language in their constructor instead.
        if (windowConsentUseCase != null) {
            windowConsentUseCase.onLanguageChange(languageEvent);
        }
        
        if (windowConsentCustomUseCase != null) {
            windowConsentCustomUseCase.onLanguageChange(languageEvent);
        }
        
        if (windowConsentCustomUseCaseAdd != null) {
            windowConsentCustomUseCaseAdd.onLanguageChange(languageEvent);
        }
        
        if (windowPatientAgreement != null) {
            windowPatientAgreement.onLanguageChange(languageEvent);
        }
        
        if (windowPatientAgreementWithCheckbox != null) {
            windowPatientAgreementWithCheckbox.onLanguageChange(languageEvent);
        }
        
        if (windowConsentCustomUseCaseDeletionInfo != null) {
            windowConsentCustomUseCaseDeletionInfo.onLanguageChange(languageEvent);
        }
        
        panelConsentUseCases.onLanguageChange(languageEvent);
        
        if (panelConsentCustomUseCases != null) {
            panelConsentCustomUseCases.onLanguageChange(languageEvent);
        }
        
        if (windowConsentHcp != null) {
            windowConsentHcp.onLanguageChange(languageEvent);
        }
        
        if (linkTabItemConsentCustomUseCase != null) {
            linkTabItemConsentCustomUseCase.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom"));
        }
        
        if (checkBoxEvds != null) {
            checkBoxEvds.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.signed.evds"));
        }
    }

    @Override
    public void setPatientConsents(EhrPatientClientDto patient, List<PatientConsentClientDto> patientConsents, GetPatientConsentRsp.Status statusGen, GetPatientConsentRsp.Status statusAokInsuree) {
        // clearData empties both panels and resets both statuses to unknown before the new data
        // arrives, so nothing from the previous patient remains.
        clearData();
        
        patientStatusGen.setStatus(statusGen);
        patientStatusAok.setStatus(statusAokInsuree);
        
        // Each consent goes to the custom or the standard panel by its use case flag;
        // patientConsents must not be null.
        for (PatientConsentClientDto currentPatienConsent : patientConsents) {
            addConsentPanel(currentPatienConsent);
        }
        
        if (windowConsentCustomUseCase != null) {
            // Document querying is switched on for both custom use case panels each time consents
            // are loaded.
            windowConsentCustomUseCase.getConsentCustomUseCasePanel().setQueryDocuments(true);
        }
        
        if (windowConsentCustomUseCaseAdd != null) {
            windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().setQueryDocuments(true);
        }
        
    }
    
    @Override
    public void setHandlerOnSave(ActionHandler<List<PatientConsentClientDto>> handlerOnSave) {
        this.handlerOnSave = handlerOnSave;
        
    }
    
    @Override
    public void setHandlerOnReload(ActionHandlerSimple handlerOnReload) {
        this.handlerOnReload = handlerOnReload;
        
    }

    @Override
    public void clearData() {
        // Clears the standard panel, then the custom panel, then resets both status widgets to
        // unknown.
        panelConsentUseCases.clearData();

        if (panelConsentCustomUseCases != null) {
            panelConsentCustomUseCases.clearData();
        }
        
        clearPatientStatus();
        
    }
    
    protected void clearPatientStatus() {
        patientStatusAok.setStatus(GetPatientConsentRsp.Status.UNKOWN);
        patientStatusGen.setStatus(GetPatientConsentRsp.Status.UNKOWN);
    }
    
    @Override
    public void notifyNoPatientSelected() {
        MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
    }
    
    @Override
    public List<PatientConsentClientDto> getPatientConsents() {
        // A new DTO is built from every panel, standard panels first, then custom ones; e.g. two
        // standard and one custom panel give a list of three in that order.
        List<PatientConsentClientDto> newPatientConsents = new ArrayList<PatientConsentClientDto>(0);
        
        for (ConsentPanel currentConsentPanel : panelConsentUseCases.getConsentPanels()) {
            newPatientConsents.add(currentConsentPanel.createPatientConsent());
        }
        
        if (panelConsentCustomUseCases != null) {
            for (ConsentPanel currentConsentPanel : panelConsentCustomUseCases.getConsentPanels()) {
                newPatientConsents.add(currentConsentPanel.createPatientConsent());
            }
        }
        
        return newPatientConsents;
    }
    
    /**
     * Same order as getPatientConsents, but returns the use cases themselves; the use case window
     * receives this list as the use cases already present.
     */
    protected List<ConsentUseCase> getCurrentConsentUseCases() {
        List<ConsentUseCase> consentUseCases = new ArrayList<ConsentUseCase>(0);
        
        for (ConsentPanel currenConsentPanel : panelConsentUseCases.getConsentPanels()) {
            consentUseCases.add(currenConsentPanel.getConsentUseCase());
        }
        
        if (panelConsentCustomUseCases != null) {
            for (ConsentPanel currenConsentCustomPanel : panelConsentCustomUseCases.getConsentPanels()) {
                consentUseCases.add(currenConsentCustomPanel.getConsentUseCase());
            }
        }
        
        return consentUseCases;
    }
    
    protected void addConsentPanel(PatientConsentClientDto patientConsent) {
        // Routes by the use case's custom flag, so both the consent and its use case must be
        // non-null.
        if (patientConsent.getConsentUseCase().isCustom()) {
            if (panelConsentCustomUseCases != null)  {
                panelConsentCustomUseCases.addConsentPanel(patientConsent);
            }
        }
        else {
            panelConsentUseCases.addConsentPanel(patientConsent);
        }
    }
    
    protected void removeConsentPanel(final ConsentPanel consentPanel) {
        // Three cases: standard use cases are removed at once; custom ones still marked NEW are
        // removed at once; other custom ones are removed only if no document of the patient
        // carries them as event code.
        if (consentPanel.getConsentUseCase().isCustom()) {
            if (panelConsentCustomUseCases != null) {
                if (consentPanel.getPatientConsent().getConsentUseCaseStatus() == PatientConsentClientDto.ConsentUseCaseStatus.NEW) {
                    GWT.log("New use case -> just remove it.");
                    
                    panelConsentCustomUseCases.removeConsentPanel(consentPanel);
                    
                    MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom.use.case.removed"));
                }
                else {
                    // Shows the loader and disables all actions until the document search answers;
                    // both callbacks undo this first.
                    SpiritMaterialLoader.progress(true);
                    enableActionButtons(false);
        
                    // Search the documents of the patient which carry the use case as event code
                    UtilityDocument.searchWithEventCode(currentPatient,
                                                        createEventCodeFromPatientConsent(consentPanel.getPatientConsent()),
                                                        xdsConsumer,
                                                        new EhrPortalCallback<EhrXdsQRsp>(new AsyncCallback<EhrXdsQRsp>() {
        
                        @Override
                        public void onSuccess(EhrXdsQRsp result) {
                            SpiritMaterialLoader.progress(false);
                            enableActionButtons(true);
                            
                            // A null reply leaves the panel in place without any message.
                            if (result == null) {
                                return;
                            }
                            
                            ArrayList<DocumentClientDto> documents = result.getResponseData().getDocuments();
        
                            // No documents means the custom use case can go; otherwise the info
                            // window names it and explains why it stays.
                            if ((documents == null) || (documents.isEmpty())) {
                                panelConsentCustomUseCases.removeConsentPanel(consentPanel);
        
                                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom.use.case.removed"));
                            }
                            else {
                                int numberOfDocuments = documents.size();
                                
                                String consentUseCaseName = consentPanel.getConsentUseCase().getName();
                                
                                GWT.log("The use case '" + consentUseCaseName + "' is still connected to " + numberOfDocuments + " documents. It cannot be removed.");
                                
                                windowConsentCustomUseCaseDeletionInfo.setTitle(consentUseCaseName);
                                            
                                // Example: one document picks the singular message with the name
                                // only; three documents pick the plural message with the name and
                                // "3".
                                if (numberOfDocuments == 1) {
                                    windowConsentCustomUseCaseDeletionInfo.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.remove.custom.use.case.error.document.still.assigned", new String[]{consentUseCaseName}));
                                }
                                else {
                                    windowConsentCustomUseCaseDeletionInfo.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.remove.custom.use.case.error.documents.still.assigned", new String[]{consentUseCaseName, String.valueOf(numberOfDocuments)}));
                                }
                                
                                windowConsentCustomUseCaseDeletionInfo.open();
                            }
                        }
        
                        @Override
                        public void onFailure(Throwable caught) {
                            SpiritMaterialLoader.progress(false);
                            enableActionButtons(true);
                            
                            // A failed search keeps the panel and only logs; no message is shown
                            // from here.
                            GWT.log("Something went wrong. Wasn't able to remove this use case.");
                        }
        
                    }));
                }
            }
        }
        else {
            // Standard use cases are removed without any document check.
            panelConsentUseCases.removeConsentPanel(consentPanel);
            
            MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.use.case.removed"));
        }
    }
    
    /**
     * Maps the use case into an IHE classification used as event code: its id becomes the node
     * representation, its code system the only schema entry, and its name the value. A null
     * consent gives an empty classification.
     */
    protected IHEClassificationClientDto createEventCodeFromPatientConsent(PatientConsentClientDto useCase) {
        IHEClassificationClientDto eventCode = new IHEClassificationClientDto();

        if (useCase == null) {
            return eventCode;
        }

        String eventCodeCode = useCase.getConsentUseCase().getId();
        String eventCodeDisplay = useCase.getConsentUseCase().getName();
        String eventCodeCodingScheme = useCase.getConsentUseCase().getCodeSystem();

        IHEClassificationClientDto iheEventCode = new IHEClassificationClientDto();
        iheEventCode.setNodeRepresentation(eventCodeCode);
        iheEventCode.setSchema(new String[]{ eventCodeCodingScheme });
        iheEventCode.setValue(eventCodeDisplay);
        eventCode = iheEventCode;

        return eventCode;
    }
    
    @Override
    public void setIsLoading(boolean isLoading) {
        // Switches the global loader, both panels and the action buttons together; loading true
        // disables the buttons and false enables them.
        SpiritMaterialLoader.progress(isLoading);
        
        panelConsentUseCases.setIsLoading(isLoading);
        
        if (panelConsentCustomUseCases != null) {
            panelConsentCustomUseCases.setIsLoading(isLoading);
        }
        
        if (isLoading) {
            enableActionButtons(false);
        }
        else {
            enableActionButtons(true);
        }
    }
    
    @Override
    public void showDialogUpdatePatientConsentSuccessful() {
        MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.save.consent.successful"));
        
    }

    @Override
    public void showDialogUpdatePatientConsentFailed() {
        MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.save.consent.failed"));
        
    }
    
    public void askForSave(LanguageEvent languageEvent) {
        // The confirmation window is built once and reused, while its Yes handler is replaced on
        // every call.
        if (windowSaveConfirmation == null) {
            windowSaveConfirmation = new SpiritMaterialWindowConfirmation(null, "ModuleConsentManagement.save.consent.confirmation.description", null, null);
        }
        
        windowSaveConfirmation.setHandlerOnYes(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                if (handlerOnSave != null) {
                    // The save handler receives null, not the edited list; getPatientConsents is
                    // where the list comes from.
                    handlerOnSave.onAction(null);
                }
            }
        });
        
        windowSaveConfirmation.open();
    }
    
    /**
     * Only the first consent of the list is used for the request and the agreement window, so the
     * list must hold at least one entry. Without an agreement URL nothing is shown and nothing is
     * added.
     */
    public void askForAddConsentUseCase(final LanguageEvent language, final List<PatientConsentClientDto> listPatientConsent) {
        GetPatientAgreementToPrintRq request = new GetPatientAgreementToPrintRq();
        
        request.setPatient(currentPatient);
        request.setConsentUseCase(listPatientConsent.get(0).getConsentUseCase());
        request.setAgreementType(GetPatientAgreementToPrintRq.AgreementType.USE_CASE);
        request.setLanguageCode(language.getLanguageCode());
        
        SpiritMaterialLoader.progress(true);
        
        EhrRS_ConsentManagement.Util.getInstance().getPatientAgreementToPrint(request, new EhrPortalCallback<GetPatientAgreementToPrintRsp>(new AsyncCallback<GetPatientAgreementToPrintRsp>() {

            @Override
            public void onSuccess(GetPatientAgreementToPrintRsp result) {
                SpiritMaterialLoader.progress(false);
                
                if ((result != null) && (result.getUrl() != null) && (!result.getUrl().isEmpty())) {
                    openWindowPatientAgreement(language, result.getUrl(), listPatientConsent.get(0));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                SpiritMaterialLoader.progress(false);
            }
        }));
    }
    
    /**
     * A null or empty list returns at once without calling the callback. Otherwise the consents
     * are handled one after another through doNextAddConsentUseCase, and the callback gets only
     * the final answer.
     */
    public void askForAddConsentUseCases(final LanguageEvent language, final List<PatientConsentClientDto> listPatientConsent, final AsyncCallback<Boolean> callback) {
        if ((listPatientConsent == null) || (listPatientConsent.isEmpty())) {
            return;
        }
        
        Iterator<PatientConsentClientDto> iterator = listPatientConsent.iterator();
        
        doNextAddConsentUseCase(iterator, new AsyncCallback<Boolean>() {
            
            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
                
            }
            
            @Override
            public void onSuccess(Boolean decision) {
                callback.onSuccess(decision);
                
            }
            
        });
        
    }
    
    /**
     * Fetches the USE_CASE agreement for one consent. With a URL, the checkbox or the plain window
     * asks the user and its answer reaches the callback; without a URL the callback gets false; a
     * failed request is forwarded as a failure.
     */
    public void askForAddConsentUseCase(final LanguageEvent language, final PatientConsentClientDto patientConsentToAdd, final boolean withExtraCheck, final AsyncCallback<Boolean> callback) {
        GetPatientAgreementToPrintRq request = new GetPatientAgreementToPrintRq();
        
        request.setPatient(currentPatient);
        request.setConsentUseCase(patientConsentToAdd.getConsentUseCase());
        request.setAgreementType(GetPatientAgreementToPrintRq.AgreementType.USE_CASE);
        request.setLanguageCode(language.getLanguageCode());
        
        SpiritMaterialLoader.progress(true);
        
        EhrRS_ConsentManagement.Util.getInstance().getPatientAgreementToPrint(request, new EhrPortalCallback<GetPatientAgreementToPrintRsp>(new AsyncCallback<GetPatientAgreementToPrintRsp>() {

            @Override
            public void onSuccess(GetPatientAgreementToPrintRsp result) {
                SpiritMaterialLoader.progress(false);
                
                if ((result != null) && (result.getUrl() != null) && (!result.getUrl().isEmpty())) {
                    if (withExtraCheck) {
                        // withExtraCheck picks the window that also shows the use case name as
                        // agreement topic.
                        openWindowPatientAgreementWithCheckbox(language, result.getUrl(), patientConsentToAdd, callback);
                    }
                    else {
                        openWindowPatientAgreement(language, result.getUrl(), patientConsentToAdd, callback);
                    }
                }
                else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                SpiritMaterialLoader.progress(false);
                callback.onFailure(throwable);
            }
        }));
    }
    
    /**
     * Requests the agreement of type HEALTH_CARE_PROVIDER for the providers attached to the
     * consent. The request gets its own copy of the provider list. The decision reaches the
     * callback through openWindowPatientAgreementForHcp; without an agreement URL it gets false.
     */
    public void askForAddHealthCareProvider(final LanguageEvent language, final PatientConsentClientDto patientConsentToAdd, final boolean withExtraCheck, final AsyncCallback<Boolean> callback) {
        GetPatientAgreementToPrintRq request = new GetPatientAgreementToPrintRq();
        
        request.setPatient(currentPatient);
        request.setConsentUseCase(patientConsentToAdd.getConsentUseCase());

        if (patientConsentToAdd.getHealthCareProvider() != null) {
            request.setHealthCareProviders(new ArrayList<HealthCareProvider>(patientConsentToAdd.getHealthCareProvider()));
        }
        
        request.setAgreementType(GetPatientAgreementToPrintRq.AgreementType.HEALTH_CARE_PROVIDER);
        request.setLanguageCode(language.getLanguageCode());
        
        SpiritMaterialLoader.progress(true);
        
        EhrRS_ConsentManagement.Util.getInstance().getPatientAgreementToPrint(request, new EhrPortalCallback<GetPatientAgreementToPrintRsp>(new AsyncCallback<GetPatientAgreementToPrintRsp>() {
            
            @Override
            public void onSuccess(GetPatientAgreementToPrintRsp result) {
                SpiritMaterialLoader.progress(false);
                
                if ((result != null) && (result.getUrl() != null) && (!result.getUrl().isEmpty())) {
                    // Unlike the use case variants, accepting here adds nothing; the caller adds
                    // the consent when the callback gets true.
                    openWindowPatientAgreementForHcp(language, result.getUrl(), patientConsentToAdd, callback);
                }
                else {
                    callback.onSuccess(false);
                }
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                SpiritMaterialLoader.progress(false);
                callback.onFailure(throwable);
            }
        }));
    }
    
    /**
     * Disables the window's close and add buttons while the agreement is pending. Either outcome
     * re-enables them and closes the window when configured; the decision itself is not read.
     */
    public void askForAddConsentUseCase(PatientConsentClientDto patientConsentToAdd, boolean withExtraCheck) {
        windowConsentUseCase.getButtonCloseWindow().setEnabled(false);
        windowConsentUseCase.getButtonAddConsentUseCase().setEnabled(false);
        
        askForAddConsentUseCase(languageEvent, patientConsentToAdd, withExtraCheck, new AsyncCallback<Boolean>() {
            
            @Override
            public void onFailure(Throwable throwable) {
                windowConsentUseCase.getButtonCloseWindow().setEnabled(true);
                windowConsentUseCase.getButtonAddConsentUseCase().setEnabled(true);
                
                if (isCloseWindowAfterAdd) {
                    windowConsentUseCase.close();
                }
            }
            
            @Override
            public void onSuccess(Boolean decision) {
                windowConsentUseCase.getButtonCloseWindow().setEnabled(true);
                windowConsentUseCase.getButtonAddConsentUseCase().setEnabled(true);
                
                if (isCloseWindowAfterAdd) {
                    windowConsentUseCase.close();
                }
            }
        });
    }
    
    /**
     * Shorthand that always uses the plain agreement window.
     */
    public void askForAddConsentUseCase(final LanguageEvent language, final PatientConsentClientDto patientConsentToAdd, final AsyncCallback<Boolean> callback) {
        askForAddConsentUseCase(language, patientConsentToAdd, false, callback);
    }
    
    /**
     * Handles consents strictly in sequence: the next one starts only when the previous callback
     * answers. A Yes or a No both move on, while a failure stops the chain and is reported.
     * Example: for A, B, C with No on B, A is added, B is skipped, C is asked, then true is
     * reported.
     */
    protected void doNextAddConsentUseCase(final Iterator<PatientConsentClientDto> iteratorSteps, final AsyncCallback<Boolean> callbackFinished) {
        if (iteratorSteps.hasNext()) {
            PatientConsentClientDto nextStep = iteratorSteps.next();
            
            GWT.log("Execute step: " + nextStep.getConsentUseCase().getName());
            
            executeAddConsentUseCase(nextStep, new AsyncCallback<Boolean>() {

                @Override
                public void onFailure(Throwable caught) {
                    callbackFinished.onFailure(caught);
                }

                @Override
                public void onSuccess(Boolean result) {
                    doNextAddConsentUseCase(iteratorSteps, callbackFinished);
                }
            });
        }
        else {
            callbackFinished.onSuccess(true);
        }
    }
    
    /**
     * Wraps one step so its outcome passes straight to the chain.
     */
    protected void executeAddConsentUseCase(PatientConsentClientDto actionStep, final AsyncCallback<Boolean> callback) {
        askForAddConsentUseCase(languageEvent, actionStep, new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }

            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(result);
            }
            
        });
    }
    
    /**
     * Adds the panel, shows a toast and gives the use case window the updated set of use cases now
     * shown.
     */
    protected void addConsentUseCase(PatientConsentClientDto patientConsent) {
        addConsentPanel(patientConsent);
        
        MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.use.case.added"));
        
        windowConsentUseCase.resetWidgets(false);
        windowConsentUseCase.getConsentUseCasePanel().setCurrentConsentUseCases(getCurrentConsentUseCases());
    }
    
    /**
     * Unlike addConsentUseCase, the use case window is not refreshed.
     */
    protected void addConsentCustomUseCase(PatientConsentClientDto patientConsent) {
        addConsentPanel(patientConsent);
        
        MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom.use.case.added"));
        
    }
    
    /**
     * Shares windowPatientAgreement with the other two open methods; it is built once with the
     * language and print setting of the first call. Here only the Yes handler and URL are set, so
     * the title and No handler stay as the last opening left them.
     */
    public void openWindowPatientAgreement(LanguageEvent language, String url, final PatientConsentClientDto patientConsent) {
        if (windowPatientAgreement == null) {
            windowPatientAgreement = new SpiritMaterialWindowIFrameAgreement(language);
            windowPatientAgreement.setEnabledPrint(showPatientAgreementPrintButton);
        }
        
        windowPatientAgreement.setHandlerOnYes(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                addConsentUseCase(patientConsent);
            }
        });
        
        windowPatientAgreement.setFrameUrl(url);
        
        windowPatientAgreement.open();
    }
    
    public void openWindowPatientAgreement(LanguageEvent language, String url, final PatientConsentClientDto patientConsent, final AsyncCallback<Boolean> callback) {
        if (windowPatientAgreement == null) {
            windowPatientAgreement = new SpiritMaterialWindowIFrameAgreement(language);
            windowPatientAgreement.setEnabledPrint(showPatientAgreementPrintButton);
        }
        
        windowPatientAgreement.setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.case.confirmation.title"));
        
        // Both handlers are replaced on each opening, so the answer reaches only this call's
        // callback.
        windowPatientAgreement.setHandlerOnNo(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                if (callback != null) {
                    callback.onSuccess(false);
                }
            }
        });
        
        windowPatientAgreement.setHandlerOnYes(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                addConsentUseCase(patientConsent);
                
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
        
        windowPatientAgreement.setFrameUrl(url);
        
        windowPatientAgreement.open();
    }
    
    public void openWindowPatientAgreementWithCheckbox(LanguageEvent language, String url, final PatientConsentClientDto patientConsent, final AsyncCallback<Boolean> callback) {
        if (windowPatientAgreementWithCheckbox == null) {
            windowPatientAgreementWithCheckbox = new WindowPatientAgreementWithCheckbox(language);
            windowPatientAgreementWithCheckbox.setEnabledPrint(showPatientAgreementPrintButton);
        }
        
        windowPatientAgreementWithCheckbox.setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.case.confirmation.title"));
        
        // The use case name is shown as agreement topic before the window opens.
        windowPatientAgreementWithCheckbox.setAgreementTopic(patientConsent.getConsentUseCase().getName());
        
        windowPatientAgreementWithCheckbox.setHandlerOnNo(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                if (callback != null) {
                    callback.onSuccess(false);
                }
            }
        });
        
        windowPatientAgreementWithCheckbox.setHandlerOnYes(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                addConsentUseCase(patientConsent);
                
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
        
        windowPatientAgreementWithCheckbox.setFrameUrl(url);
        
        windowPatientAgreementWithCheckbox.open();
    }
    
    /**
     * Reuses the shared agreement window with the provider title; Yes only reports true and leaves
     * adding to the caller.
     */
    public void openWindowPatientAgreementForHcp(LanguageEvent language, String url, PatientConsentClientDto patientConsent, final AsyncCallback<Boolean> callback) {
        if (windowPatientAgreement == null) {
            windowPatientAgreement = new SpiritMaterialWindowIFrameAgreement(language);
            windowPatientAgreement.setEnabledPrint(showPatientAgreementPrintButton);
        }
        
        windowPatientAgreement.setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.add.hcp.confirmation.title"));
        
        windowPatientAgreement.setHandlerOnNo(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                if (callback != null) {
                    callback.onSuccess(false);
                }
            }
        });
        
        windowPatientAgreement.setHandlerOnYes(new ActionHandlerSimple() {
            
            @Override
            public void onAction() {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
        
        windowPatientAgreement.setFrameUrl(url);
        
        windowPatientAgreement.open();
    }
    
    protected void enablePanelConsentUseCases(boolean enable) {
        if (panelConsentUseCases != null) {
            panelConsentUseCases.setEnabled(enable);
        }
    }
    
    protected void enablePanelConsentCustomUseCases(boolean enable) {
        if (panelConsentCustomUseCases != null) {
            panelConsentCustomUseCases.setEnabled(enable);
        }
    }
    
    @Override
    public void enableActionButtons(boolean enable) {
        // Save, reload, the checkbox and both panels switch together; the checkbox stays disabled
        // while the EVDS state is locked, even when enable is true.
        buttonSave.setEnabled(enable);
        buttonReload.setEnabled(enable);
        
        if (checkBoxEvds != null) {
            checkBoxEvds.setEnabled(enable && !isEvdsLocked);
        }
        
        enablePanelConsentUseCases(enable);
        enablePanelConsentCustomUseCases(enable);
    }

    @Override
    public void setPatient(EhrPatientClientDto patient) {
        // The patient is kept for agreement requests and document searches, and handed to each
        // window that exists; windows missing in provider mode are skipped.
        currentPatient = patient;
        
        if (windowConsentUseCase != null) {
            windowConsentUseCase.setCurrentPatient(patient);
        }
        
        if ((windowConsentCustomUseCase != null) && (windowConsentCustomUseCase.getConsentCustomUseCasePanel() != null)) {
            windowConsentCustomUseCase.getConsentCustomUseCasePanel().setPatient(patient);
        }
        
        if ((windowConsentCustomUseCaseAdd != null) && (windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel() != null)) {
            windowConsentCustomUseCaseAdd.getConsentCustomUseCasePanel().setPatient(patient);
        }
        
        if (windowConsentHcp != null) {
            windowConsentHcp.setPatient(patient);
        }
    }
    
    @Override
    public void setCurrentHealthCareProvider(HealthCareProvider currentHealthCareProvider) {
        // Only the standard use case window receives the provider.
        windowConsentUseCase.setCurrentHealthCareProvider(currentHealthCareProvider);
    }
    
    @Override
    public boolean isSubmitEvds() {
        if (checkBoxEvds != null) {
            // True only when the checkbox exists, is ticked and is not locked.
            return ((checkBoxEvds.getValue()) && (!isEvdsLocked));
        }
        else {
            return false;
        }
    }

    @Override
    public void lockEvdsSubmitState(boolean lock, boolean value) {
        // Lock flag and value are applied only when the checkbox exists; the value is set without
        // firing a change event.
        GWT.log("ConsentManagementViewImpl-lockEvdsSubmitState: lock: " + lock + " ; value: " + value);

        if (checkBoxEvds != null) {
            isEvdsLocked = lock;
            checkBoxEvds.setValue(value, false);

            checkBoxEvds.setEnabled(!lock);
        }
    }
    
    /**
     * True when the key is in the configured list of use cases that need an agreement.
     */
    protected boolean consentUseCaseRequiresAgreement(String keyToCheck) {
        return checkListForString(requiresConsentUseCaseAgreementForKey, keyToCheck);
    }
    
    protected boolean consentUseCaseRequiresAgreementWithEVDS(String keyToCheck) {
        return checkListForString(requiresConsentUseCaseAgreementWithEVDSForKey, keyToCheck);
    }
    
    /**
     * A null or empty list gives false; otherwise List.contains compares with equals, so the match
     * is exact and case sensitive.
     */
    protected boolean checkListForString(List<String> listToCheck, String stringToCheck) {
        boolean containsString = false;
        
        if ((listToCheck != null) && (!listToCheck.isEmpty())) {
            if (listToCheck.contains(stringToCheck)) {
                containsString = true;
            }
        }
        
        return containsString;
    }
}
