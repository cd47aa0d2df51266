/*
 * Drives the patient-merge screen on the client. A search panel feeds a result table, and each row
 * can be picked as survivor or donor; each pick fills its own slot. A compare button then builds a
 * side-by-side comparison, which can be exported as CSV when the config allows it. The presenter
 * registers search and merge callbacks and reads the search parameters and the chosen pair back
 * through getters, so the view runs neither the search nor the merge itself. Slot changes go
 * through setPatientSurvivor, setPatientDonor or swapPatientsToMerge, which end in
 * patientChanged() so the comparison is reset and the merge button is enabled only while both
 * slots are filled.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.file.client.ClientSideDownload;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientmerge.PatientMergeModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientcompare.PatientCompareTable;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientcompare.PatientCompareTableConfig;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetable.PatientMergeTable;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow.PatientMergeTableRow;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow.PatientMergeTableRowConfig;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter.PatientMergePresenter;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.resources.ResourcesPatientMergeView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.patient.search.PatientSearchParameterPanel;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the survivor and donor DTOs alongside the rows displayed for them. The setters and the
 * swap keep each DTO and its row in step, so a change to one field needs the matching change to
 * its partner.
 */
public class PatientMergeViewImpl extends ViewBase<PatientMergePresenter, ResourcesPatientMergeView> implements PatientMergeView {

    // Handler for new actions
    protected ActionHandler<EhrPatientClientDto> handlerOnSetAsSurvivor = new ActionHandler<EhrPatientClientDto>() {
        @Override
        public void onAction(EhrPatientClientDto patient) {
            setPatientSurvivor(patient);
        }
    };
    /**
     * Counterpart for donor actions; it routes through setPatientDonor and its checks.
     */
    protected ActionHandler<EhrPatientClientDto> handlerOnSetAsDonor = new ActionHandler<EhrPatientClientDto>() {
        @Override
        public void onAction(EhrPatientClientDto patient) {
            setPatientDonor(patient);
        }
    };

    private static PatientMergeViewImplUiBinder uiBinder = GWT.create(PatientMergeViewImplUiBinder.class);

    @UiField
    protected ResourcesPatientMergeView resources = null;

    @UiField
    protected MaterialPanel viewPanel = null;
    @UiField
    protected MaterialButton buttonMerge = null;
    /**
     * Created in initTable rather than by the template. It is moved in and out of
     * contentCollapsiblePatientData by attachTablePatientData and dettachTablePatientData,
     * depending on whether results exist.
     */
    protected PatientMergeTable tablePatientData = null;
    /**
     * Row shown in the donor slot. It is null whenever patientDonor is null and is swapped
     * together with it by swapPatientsToMerge.
     */
    protected PatientMergeTableRow patientDonorTableRow = null;
    protected PatientMergeTableRow patientSurvivorTableRow = null;

    @UiField
    protected MaterialRow contentCollapsiblePatientData = null;
    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeaderPatientSearch;

    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeaderPatientData;
    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeaderPatientCompare;

    /**
     * Provided fields must be constructed before createAndBindUi, which is why initLabels runs
     * before binding. The template then places these instances instead of creating its own.
     */
    @UiField(provided = true)
    protected MaterialLabel labelNoDataPatientData = null;
    @UiField(provided = true)
    protected MaterialLabel labelNoDataPatientSurvivor = null;
    @UiField(provided = true)
    protected MaterialLabel labelNoDataPatientDonor = null;
    @UiField(provided = true)
    protected MaterialLabel labelNoDataPatientComparison = null;

    @UiField
    protected SpiritMaterialIconButton buttonComparePatients;
    @UiField
    protected SpiritMaterialIconButton buttonSwapPatients;
    @UiField
    protected SpiritMaterialIconButton buttonClearPatients;

    @UiField
    protected SpiritMaterialIconButton buttonClearPatientSurvivor;
    @UiField
    protected SpiritMaterialIconButton buttonClearPatientDonor;
    
    @UiField
    protected MaterialRow contentCollapsiblePatientSurvivor = null;
    @UiField
    protected MaterialRow contentCollapsiblePatientDonor = null;
    @UiField
    protected MaterialRow contentCollapsiblePatientComparison = null;
    
    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeaderPatientDonor;
    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeaderPatientSurvivor;

    /**
     * Set by the presenter. Both are checked for null at call time, so a search or a confirmed
     * merge before registration does nothing.
     */
    protected ActionHandlerSimple handlerOnSearch = null;
    protected ActionHandlerSimple handlerOnMerge = null;

    /**
     * The current pair; getPatientSurvivor and getPatientDonor hand these to the presenter for the
     * merge.
     */
    protected EhrPatientClientDto patientSurvivor = null;
    protected EhrPatientClientDto patientDonor = null;

    /**
     * Built on the first merge click and reused afterwards.
     */
    protected SpiritMaterialWindowConfirmation dialogAskForMerge = null;

    protected List<Integer> patientAttributesToSkip = null;

    /**
     * Toast texts stay empty until onLanguageChange loads them, so a toast fired before that shows
     * empty text.
     */
    protected String notificationPatientsAreTheSame = "";
    protected String notificationSurvivorSet = "";
    protected String notificationDonorSet = "";
    protected String notificationSurvivorAlreadySet = "";
    protected String notificationDonorAlreadySet = "";
    protected String notificationSurvivorAndDonorNotSet = "";
    protected String notificationSurvivorNotSet = "";
    protected String notificationDonorNotSet = "";

    /**
     * Passed to every PatientMergeTableRow, so it must be filled before any row is created.
     */
    protected PatientMergeTableRowConfig patientMergeTableRowConfig;

    /**
     * Provided because it needs constructor arguments from the module config;
     * initPatientSearchParameterPanel must therefore run before binding.
     */
    @UiField(provided = true)
    protected PatientSearchParameterPanel panelPatientSearchParameter;

    protected PatientCompareTable patientCompareTable;
    
    /**
     * Copied from the module config in initTableComparison. When false, the export button below
     * stays null, which is why every use of it checks for null.
     */
    protected boolean patientComparisonExportEnabled = false;
    
    protected SpiritMaterialIconButton buttonExportPatientComparisonAsCsv; 

    public PatientMergeViewImpl(ModuleContext<PatientMergePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        super(GWT.create(ResourcesPatientMergeView.class), moduleContext);
    }

    /**
     * Order matters here. Styles are injected first, then the provided widgets are constructed,
     * then the template is bound, and only after that are bound fields such as the buttons and
     * collapsible headers touched. Moving initButtons or initTableComparison above createAndBindUi
     * would reach null fields. The callback is given true on every path; no failure is reported
     * through it.
     */
    protected void initializeInternal(AsyncCallback<Boolean> callback) {
        this.resources = (ResourcesPatientMergeView) super.resources;
        this.resources.gss().ensureInjected();

        // The patient-detail flag is set on this config before rows exist, because every row
        // receives this same config object.
        this.patientMergeTableRowConfig = new PatientMergeTableRowConfig();

        // Patient detail is available if the patient detail module is available
        this.patientMergeTableRowConfig.setPatientDetailAvailable(
                this.module.getModuleManager().isModuleAvailable(ModuleResource.MODULE_PATIENT_DETAIL.getName()));

        this.initLabels();

        this.initPatientSearchParameterPanel();

        // Binds the template; the resulting widget becomes this view's root.
        this.initWidget(uiBinder.createAndBindUi(this).asWidget());

        this.initButtons();
        this.initTable();
        this.initPatientSurvivorDonor();
        this.initTableComparison();

        callback.onSuccess(true);
    }

    @Override
    protected PatientMergeModuleConfig getModuleClientConfig() {
        // Narrows the inherited config to this module's type; a config of any other type would
        // throw ClassCastException here.
        return ((PatientMergeModuleConfig) super.getModuleClientConfig());
    }

    /**
     * Stores the event in the inherited field, then re-applies all visible texts and reloads the
     * toast strings in the new language. Child widgets that hold their own texts (result table,
     * search panel, comparison table) receive the event too. tablePatientData is used without a
     * null check, so this relies on initializeInternal having run first.
     */
    public void onLanguageChange(LanguageEvent languageEvent) {
        this.languageEvent = languageEvent;
        LanguageProperties language = languageEvent.getLanguageProperties();

        this.labelNoDataPatientSurvivor.setText(language.getString("general.no.patient"));
        this.labelNoDataPatientDonor.setText(language.getString("general.no.patient"));
        this.labelNoDataPatientData.setText(language.getString("general.no.patient.found"));
        this.labelNoDataPatientComparison.setText(language.getString("general.no.data"));

        this.collapsibleHeaderPatientSurvivor.setText(language.getString("general.patient.survivor"));
        this.collapsibleHeaderPatientDonor.setText(language.getString("general.patient.donor"));
        this.collapsibleHeaderPatientData.setText(language.getString("ModulePatientMerge.module.patient.result.headerText"));
        this.collapsibleHeaderPatientSearch.setText(language.getString("ModulePatientMerge.module.patient.search.headerText"));
        this.collapsibleHeaderPatientCompare.setText(language.getString("ModulePatientMerge.module.patient.comparison.headerText"));
        this.buttonMerge.setText(language.getString("ModulePatientMerge.module.button.merge"));

        this.tablePatientData.onLanguageChange(languageEvent);

        // The export button exists only when export is enabled in the config.
        if (buttonExportPatientComparisonAsCsv != null) {
            this.buttonExportPatientComparisonAsCsv.setText(language.getString("ModulePatientMerge.module.text.export.patient.comparison"));        
            this.buttonExportPatientComparisonAsCsv.setTitle(language.getString("ModulePatientMerge.module.text.export.patient.comparison"));      
        }
        
        this.buttonClearPatientDonor.setText(language.getString("ModulePatientMerge.module.tooltip.clear.patient.single"));
        this.buttonClearPatientDonor.setTooltip(language.getString("ModulePatientMerge.module.tooltip.clear.patient.single"));
        this.buttonClearPatientSurvivor.setText(language.getString("ModulePatientMerge.module.tooltip.clear.patient.single"));
        this.buttonClearPatientSurvivor.setTooltip(language.getString("ModulePatientMerge.module.tooltip.clear.patient.single"));
        this.buttonClearPatients.setText(language.getString("ModulePatientMerge.module.tooltip.clear.patient.both"));
        this.buttonClearPatients.setTooltip(language.getString("ModulePatientMerge.module.tooltip.clear.patient.both"));
        this.buttonComparePatients.setText(language.getString("ModulePatientMerge.module.tooltip.compare.patients"));
        this.buttonComparePatients.setTooltip(language.getString("ModulePatientMerge.module.tooltip.compare.patients"));
        this.buttonSwapPatients.setText(language.getString("ModulePatientMerge.module.tooltip.swap.patients"));
        this.buttonSwapPatients.setTooltip(language.getString("ModulePatientMerge.module.tooltip.swap.patients"));

        this.notificationSurvivorSet = language.getString("ModulePatientMerge.module.notification.survivor.set");
        this.notificationDonorSet = language.getString("ModulePatientMerge.module.notification.donor.set");
        this.notificationSurvivorAlreadySet = language.getString("ModulePatientMerge.module.notification.survivor.already.set");
        this.notificationDonorAlreadySet = language.getString("ModulePatientMerge.module.notification.donor.already.set");
        this.notificationPatientsAreTheSame = language.getString("ModulePatientMerge.module.notification.same.patients");
        this.notificationSurvivorAndDonorNotSet = language.getString("ModulePatientMerge.module.notification.survivor.and.donor.not.set");
        this.notificationSurvivorNotSet = language.getString("ModulePatientMerge.module.notification.survivor.not.set");
        this.notificationDonorNotSet = language.getString("ModulePatientMerge.module.notification.donor.not.set");

        this.panelPatientSearchParameter.onLanguageChange(languageEvent);

        // Add table comparison fields labels
        if (this.patientCompareTable != null) {
            this.patientCompareTable.onLanguageChange(languageEvent);
        }
    }

    @Override
    public void showLoading() {
        // MaterialLoader.progress toggles a page-level progress indicator, not one tied to this
        // view.
        MaterialLoader.progress(true);
    }

    @Override
    public void hideLoading() {
        MaterialLoader.progress(false);
    }

    @Override
    public void showNoResult() {
        // Removing the table and adding the label is undone by attachTablePatientData, which
        // removes the label again when results arrive.
        this.dettachTablePatientData();
        this.contentCollapsiblePatientData.add(this.labelNoDataPatientData);
    }

    @Override
    public EhrPatientClientDto getPatientSurvivor() {
        return this.patientSurvivor;
    }

    @Override
    public EhrPatientClientDto getPatientDonor() {
        return this.patientDonor;
    }
    
    /**
     * Replaces whatever the comparison area holds with the no-data label, leaving the export
     * button and comparison table untouched.
     */
    public void showNoDataPatientComparison() {
        this.contentCollapsiblePatientComparison.clear();
        this.contentCollapsiblePatientComparison.add(this.labelNoDataPatientComparison);
    }

    @Override
    public void clearData() {
        this.setPatientSurvivor(null);
        this.setPatientDonor(null);
        this.setPatientData(null);
    }

    @Override
    public void setPatientData(List<EhrPatientClientDto> patientData) {
        clientFactory.getLogger().debug("SetPatientData");
        clientFactory.getLogger().debug("Populating PatientMergeDataTable");

        // Each DTO becomes a row wired to the survivor and donor handlers; a null or empty list
        // ends in showNoResult inside updatePatientDataTable.
        List<PatientMergeTableRow> patientDataList = createPatientMergeTableRow(patientData);
        updatePatientDataTable(patientDataList);

    }

    @Override
    public void setOnSearch(ActionHandlerSimple handlerOnSearch) {
        this.handlerOnSearch = handlerOnSearch;
    }

    @Override
    public void setOnMerge(ActionHandlerSimple handlerOnMerge) {
        this.handlerOnMerge = handlerOnMerge;
    }

    @Override
    public EhrPatientClientDto getSearchParameter() {
        // Reads the current form values on demand, which is how the presenter obtains the search
        // input.
        return this.panelPatientSearchParameter.getPatientSearchParameter();
    }

    @Override
    public List<PatientSearchDestination> getSelectedPdqDestinations() {
        return this.panelPatientSearchParameter.getSelectedPdqDestinations();
    }

    protected void initPatientSearchParameterPanel() {
        PatientMergeModuleConfig config = this.getModuleClientConfig();
        this.panelPatientSearchParameter = new PatientSearchParameterPanel(config.getPatientSearchStandardParameter(),
                config.getPatientSearchDestinations(), false);
        // The panel passes the parameters and destinations, but they are ignored here and only the
        // presenter's no-argument handler is invoked. The getters above expose the same values.
        this.panelPatientSearchParameter.setHandlerOnSearch(new ActionHandlerTwoTypes<EhrPatientClientDto, List<PatientSearchDestination>>() {
            @Override
            public void onAction(EhrPatientClientDto ehrPatientSearchPdqParameter, List<PatientSearchDestination> pdqGroupdIds) {
                if (PatientMergeViewImpl.this.handlerOnSearch != null) {
                    PatientMergeViewImpl.this.handlerOnSearch.onAction();
                }
            }
        });
    }

    protected void initLabels() {
        // Placeholder text shown until onLanguageChange sets the localized strings.
        String textNoResult = "No data";
        TextAlign labelTextAlign = TextAlign.CENTER;

        this.labelNoDataPatientData = new MaterialLabel(textNoResult);
        this.labelNoDataPatientData.setTextAlign(labelTextAlign);

        this.labelNoDataPatientDonor = new MaterialLabel(textNoResult);
        this.labelNoDataPatientDonor.setTextAlign(labelTextAlign);

        this.labelNoDataPatientSurvivor = new MaterialLabel(textNoResult);
        this.labelNoDataPatientSurvivor.setTextAlign(labelTextAlign);
        
        this.labelNoDataPatientComparison = new MaterialLabel(textNoResult);
        this.labelNoDataPatientComparison.setTextAlign(labelTextAlign);
    }

    protected void initButtons() {
        // Merge starts disabled; patientChanged() is the place in this class that re-enables it,
        // once both slots are filled.
        this.buttonMerge.setEnabled(false);
        this.buttonMerge.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                askForMerge();
            }
        });

        this.buttonComparePatients.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The comparison is built before the null checks, so createPatientComparison can
                // also receive a missing survivor or donor. The table is shown and export enabled
                // only when both are present.
                patientCompareTable.createPatientComparison(patientSurvivor, patientDonor);

                if ((patientSurvivor != null) && (patientDonor != null)) {
                    PatientMergeViewImpl.this.contentCollapsiblePatientComparison.clear();
                    PatientMergeViewImpl.this.contentCollapsiblePatientComparison.add(patientCompareTable);
                    // Enable export button, if available
                    if (buttonExportPatientComparisonAsCsv != null) {
                        buttonExportPatientComparisonAsCsv.setEnabled(true);
                    }
                } else if ((patientSurvivor == null) && (patientDonor == null)) {
                  MaterialToast.fireToast(notificationSurvivorAndDonorNotSet);
              } else if (patientSurvivor == null) {
                  MaterialToast.fireToast(notificationSurvivorNotSet);
              } else if (patientDonor == null) {
                  MaterialToast.fireToast(notificationDonorNotSet);
              }
            }
        });

        this.buttonSwapPatients.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                swapPatientsToMerge();
            }
        });

        this.buttonClearPatients.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Each slot is cleared through its setter. A slot that is already empty is left as
                // it is with no toast, since patientEquals treats null as unequal and
                // patientChanged(null, null) is false.
                setPatientSurvivor(null);
                setPatientDonor(null);
            }
        });

        this.buttonClearPatientSurvivor.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                setPatientSurvivor(null);
                // Stops the click from bubbling to enclosing widgets, so only this slot is
                // cleared.
                event.stopPropagation();
            }
        });

        this.buttonClearPatientDonor.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                setPatientDonor(null);
                event.stopPropagation();
            }
        });
    }

    protected void initTable() {
        this.tablePatientData = new PatientMergeTable();
        // Depends on the style sheet injected earlier in initializeInternal.
        this.tablePatientData.addStyleName(this.resources.gss().tablePatient());
    }

    protected void initTableComparison() {
        // Builds the comparison table's config from the module config. With no module config, the
        // table gets a default config and export stays off. This must run after binding because it
        // adds the export button to a bound header.
        PatientMergeModuleConfig moduleConfig = getModuleClientConfig();
        List<Domain> availableDomains = null;
        Domain domainSsnFromCfg = null;
        PatientCompareTableConfig patientCompareTableConfig = new PatientCompareTableConfig();

        if (moduleConfig != null) {
            Domains domainsFromCfg = moduleConfig.getDomains();

            // Init available domains
            if (domainsFromCfg != null) {
                try {
                    // Copies the configured domains into a new list. If listing throws, the error
                    // is logged and availableDomains stays null, which is what the comparison
                    // config then receives.
                    availableDomains = new ArrayList<Domain>(domainsFromCfg.list());
                } catch (Exception e) {
                    GWT.log("Error", e);
                }
            }

            // Init domain ids, which should not be excluded (domain ssn, domain local working domain)
            List<String> domainIdsToNotExclude = new ArrayList<String>(0);
            // The SSN domain id and the local working domain id are collected, each only when
            // configured, into the list later passed as domainIdsToNotExclude. With neither
            // configured, an empty array is passed.
            domainSsnFromCfg = moduleConfig.getDomainSsn();
            if (domainSsnFromCfg != null) {
                domainIdsToNotExclude.add(domainSsnFromCfg.domain());
            }

            Domain localWorkingDomain = moduleConfig.getDomainLocalWorkingDomain();
            if (localWorkingDomain != null) {
                domainIdsToNotExclude.add(localWorkingDomain.domain());
            }
            
            this.patientComparisonExportEnabled = moduleConfig.isPatientComparisonExportEnabled();

            patientCompareTableConfig.setAvailableDomains(availableDomains);
            patientCompareTableConfig.setDomainSsn(domainSsnFromCfg);
            patientCompareTableConfig.setDomainLocalWorkingDomain(localWorkingDomain);
            patientCompareTableConfig.setPatientComparisonExportEnabled(this.patientComparisonExportEnabled);
            patientCompareTableConfig.setPatientAttributesToSkip(moduleConfig.getPatientAttributesToSkip());
            patientCompareTableConfig.setDomainIdsExclude(moduleConfig.getDomainIdsExclude());
            // toArray(new String[0]) sizes the array to the list, for example two entries when
            // both domains are configured.
            patientCompareTableConfig.setDomainIdsToNotExclude(domainIdsToNotExclude.toArray(new String[0]));
        }

        this.patientCompareTable = new PatientCompareTable(this.clientFactory, patientCompareTableConfig);
        
        // Add export button if configured
        if (this.patientComparisonExportEnabled) {
            this.buttonExportPatientComparisonAsCsv = new SpiritMaterialIconButton(IconType.FILE_DOWNLOAD,
                    SpiritMaterialIconButton.IconButtonType.TRANSPARENT);
            // Disabled until a comparison with both patients is shown; clearPatientComparison
            // disables it again on every slot change.
            this.buttonExportPatientComparisonAsCsv.setEnabled(false);
            
            this.buttonExportPatientComparisonAsCsv.addClickHandler(new ClickHandler() {
                
                public void onClick(ClickEvent event) {
                    // Keeps the click from reaching the collapsible header the button is added to
                    // below.
                    event.stopPropagation();

                    // Export patient comparison table
                    String csvPatientComparisonTable = PatientMergeViewImpl.this.patientCompareTable.getComparisonAsCsv();

                    // A null or empty CSV means nothing is downloaded. The file name joins the
                    // survivor and donor names: family FamilyA, given GivenA versus family
                    // FamilyB, given GivenB gives FamilyA_GivenA_vs_FamilyB_GivenB.csv. Both DTOs
                    // are dereferenced here, relying on the button being enabled only while both
                    // are set.
                    if (csvPatientComparisonTable != null && !csvPatientComparisonTable.isEmpty()) {
                        StringBuilder stringBuilderFileName = new StringBuilder();
                        stringBuilderFileName.append(patientSurvivor.getFamilyName());
                        stringBuilderFileName.append("_");
                        stringBuilderFileName.append(patientSurvivor.getGivenName());
                        stringBuilderFileName.append("_vs_");
                        stringBuilderFileName.append(patientDonor.getFamilyName());
                        stringBuilderFileName.append("_");
                        stringBuilderFileName.append(patientDonor.getGivenName());
                        stringBuilderFileName.append(".csv");
                        
                        ClientSideDownload.download(csvPatientComparisonTable, stringBuilderFileName.toString(), "text/csv");
                        
                    }
                }
            });
            
            this.collapsibleHeaderPatientCompare.add(buttonExportPatientComparisonAsCsv);
            
        }
        
    }

    /**
     * Has no body but is still called during initialization, so a subclass can override it to
     * prepare the slots.
     */
    protected void initPatientSurvivorDonor() {
    }

    /**
     * A patient equal to the current survivor only raises the already-set toast, and one equal to
     * the donor raises the same-patients toast; in both cases nothing changes. Null never matches
     * either check, so passing null clears the slot. Only a real change rebuilds the slot and
     * calls patientChanged(), and the success toast fires only for a non-null patient.
     */
    protected void setPatientSurvivor(EhrPatientClientDto patient) {
        // Patient already set as survivor or the same as the donor
        if (this.patientEquals(patient, this.patientSurvivor)) {
            this.notifyPatientSurvivorAlreadySet();
            return;
        } else if (this.patientEquals(patient, this.patientDonor)) {
            this.notifyMergePatientsAreTheSame();
            return;
        }

        if (this.patientChanged(this.patientSurvivor, patient)) {
            this.patientSurvivor = patient;
            this.contentCollapsiblePatientSurvivor.clear();
            // The old row is dropped before a new one is built, so the row is null whenever the
            // survivor is null.
            this.patientSurvivorTableRow = null;
            if (patient == null) {
                this.contentCollapsiblePatientSurvivor.add(this.labelNoDataPatientSurvivor);
            } else {
                this.patientSurvivorTableRow = this.createPatientMergeTableRow(patient);
                this.contentCollapsiblePatientSurvivor.add(this.patientSurvivorTableRow);

                MaterialToast.fireToast(notificationSurvivorSet);
            }

            this.patientChanged();
        }
    }

    /**
     * Mirror of setPatientSurvivor for the donor slot, with the roles of the two checks swapped.
     */
    protected void setPatientDonor(EhrPatientClientDto patient) {
        // Patient already set as donor or the same as the survivor
        if (this.patientEquals(patient, this.patientDonor)) {
            this.notifyPatientDonorAlreadySet();
            return;
        } else if (this.patientEquals(patient, this.patientSurvivor)) {
            this.notifyMergePatientsAreTheSame();
            return;
        }

        if (this.patientChanged(this.patientDonor, patient)) {
            this.patientDonor = patient;
            this.contentCollapsiblePatientDonor.clear();
            this.patientDonorTableRow = null;
            if (patient == null) {
                this.contentCollapsiblePatientDonor.add(this.labelNoDataPatientDonor);
            } else {
                this.patientDonorTableRow = this.createPatientMergeTableRow(patient);
                this.contentCollapsiblePatientDonor.add(this.patientDonorTableRow);

                MaterialToast.fireToast(notificationDonorSet);
            }
            this.patientChanged();
        }
    }

    public void notifyMergePatientsAreTheSame() {
        MaterialToast.fireToast(notificationPatientsAreTheSame);
    }

    public void notifyPatientSurvivorAlreadySet() {
        MaterialToast.fireToast(notificationSurvivorAlreadySet);
    }

    public void notifyPatientDonorAlreadySet() {
        MaterialToast.fireToast(notificationDonorAlreadySet);
    }

    /**
     * Returns false whenever either side is null, so null is never reported as already set or as
     * the same patient; otherwise it defers to the DTO's equals.
     */
    protected boolean patientEquals(EhrPatientClientDto patientA, EhrPatientClientDto patientB) {
        if ((patientA == null) || (patientB == null)) {
            return false;
        }

        return Objects.equals(patientA, patientB);
    }

    /**
     * A predicate, unlike the no-argument patientChanged() that resets the comparison; it
     * delegates with triggerChangeEvent true.
     */
    protected boolean patientChanged(EhrPatientClientDto patientOld, EhrPatientClientDto patientNew) {
        return this.patientChanged(patientOld, patientNew, true);
    }

    /**
     * True when old is non-null and not equal to new, or when old is null and new is not. For
     * example, (A, null) gives true, (null, null) gives false and (A, A) gives false.
     */
    protected boolean patientChanged(EhrPatientClientDto patientOld, EhrPatientClientDto patientNew, boolean triggerChangeEvent) {
        // Is changed
        boolean patientHasChanged = false;

        // Filled -> Check for equality
        if (patientOld != null) {
            if (!patientOld.equals(patientNew)) {
                patientHasChanged = true;
            } else {
                patientHasChanged = false;
            }

            // Empty -> Check for another null
        } else if (patientNew == null) {
            patientHasChanged = false;

            // Empty -> Filled
        } else {
            patientHasChanged = true;
        }

        return patientHasChanged;
    }

    /**
     * Replaces the given slot's content with either the no-data label or a freshly built row.
     * Unlike the setters, it does not touch the stored DTOs, the stored rows or the merge button.
     */
    protected void setPatientToMerge(MaterialRow content, MaterialLabel labelNoResult, EhrPatientClientDto patient) {
        content.clear();
        if (patient == null) {
            content.add(labelNoResult);
        } else {
            content.add(this.createPatientMergeTableRow(patient));
        }
    }

    /**
     * Exchanges the stored rows along with the DTOs instead of rebuilding them. Reuse works
     * because every row calls the shared handlers, where the action pressed decides the target
     * slot, not the slot the row sits in. No duplicate checks or toasts apply here. Both contents
     * are cleared first so each row can be re-added to its new slot, and empty sides fall back to
     * the labels: swapping a filled survivor with an empty donor shows the label on the survivor
     * side.
     */
    protected void swapPatientsToMerge() {
        this.contentCollapsiblePatientSurvivor.clear();
        this.contentCollapsiblePatientDonor.clear();

        PatientMergeTableRow tempPatientTableRow = this.patientSurvivorTableRow;
        this.patientSurvivorTableRow = this.patientDonorTableRow;
        this.patientDonorTableRow = tempPatientTableRow;

        EhrPatientClientDto tempPatient = this.patientSurvivor;
        this.patientSurvivor = this.patientDonor;
        this.patientDonor = tempPatient;

        if (this.patientSurvivorTableRow != null) {
            this.contentCollapsiblePatientSurvivor.add(this.patientSurvivorTableRow);
        } else {
            this.contentCollapsiblePatientSurvivor.add(this.labelNoDataPatientSurvivor);
        }
        if (this.patientDonorTableRow != null) {
            this.contentCollapsiblePatientDonor.add(this.patientDonorTableRow);
        } else {
            this.contentCollapsiblePatientDonor.add(this.labelNoDataPatientDonor);
        }

        // Resets the comparison, which was built for the old order, and re-evaluates the merge
        // button.
        this.patientChanged();
    }

    /**
     * A null list yields an empty list, which updatePatientDataTable turns into the no-result
     * label.
     */
    protected List<PatientMergeTableRow> createPatientMergeTableRow(List<EhrPatientClientDto> patientData) {
        List<PatientMergeTableRow> patientDataTableRows = new ArrayList<PatientMergeTableRow>();
        if (patientData != null) {
            for (EhrPatientClientDto currentPatientata : patientData) {
                patientDataTableRows.add(this.createPatientMergeTableRow(currentPatientata));
            }
        }
        return patientDataTableRows;
    }

    /**
     * A null DTO is only logged and is still turned into a row. Both action handlers are attached
     * so the row can fill either slot.
     */
    protected PatientMergeTableRow createPatientMergeTableRow(EhrPatientClientDto patientData) {
        if (patientData == null) {
            clientFactory.getLogger().debug("patientData: NULL");
        }

        // Create new PatientMergeTableRow
        PatientMergeTableRow createdPatientMergeTableRow = new PatientMergeTableRow(patientData, this.clientFactory.getEventBus(), this.patientMergeTableRowConfig);

        // Add handlers for the actions available for the created row
        createdPatientMergeTableRow.setOnSetAsSurvivor(this.handlerOnSetAsSurvivor);
        createdPatientMergeTableRow.setOnSetAsDonor(this.handlerOnSetAsDonor);

        return createdPatientMergeTableRow;
    }

    /**
     * Replaces the table's backing list wholesale: rows and categories are cleared, the list is
     * emptied and refilled, then refresh redraws the table.
     */
    protected void updatePatientDataTable(List<PatientMergeTableRow> tableData) {
        // Check if data is set
        if ((tableData == null) || tableData.isEmpty()) {
            this.showNoResult();
        } else {
            this.attachTablePatientData();

            this.tablePatientData.clearRowsAndCategories(true);
            this.tablePatientData.getPatientMergeDataList().clear();
            this.tablePatientData.getPatientMergeDataList().addAll(tableData);

            this.tablePatientData.refresh();
        }
    }

    protected void dettachTablePatientData() {
        this.contentCollapsiblePatientData.remove(this.tablePatientData);
    }

    protected void attachTablePatientData() {
        this.contentCollapsiblePatientData.remove(this.labelNoDataPatientData);
        // getWidgetIndex returns -1 when the table is not a child yet, so repeated results do not
        // add it twice.
        if (this.contentCollapsiblePatientData.getWidgetIndex(this.tablePatientData) == -1) {
            this.contentCollapsiblePatientData.add(this.tablePatientData);
        }
    }
    
    /**
     * Also disables export, so a comparison built for an earlier pair cannot be downloaded after
     * the pair changes.
     */
    protected void clearPatientComparison() {
        this.patientCompareTable.clearTable();
        if (this.buttonExportPatientComparisonAsCsv != null) {
            this.buttonExportPatientComparisonAsCsv.setEnabled(false);
        }
        this.contentCollapsiblePatientComparison.clear();
        this.contentCollapsiblePatientComparison.add(this.labelNoDataPatientComparison);
    }
    
    /**
     * Called after every slot change. The merge button is enabled only when both survivor and
     * donor are non-null; one missing side disables it.
     */
    protected void patientChanged() {
        this.clearPatientComparison();
        if ((this.patientSurvivor != null) && (this.patientDonor != null)) {
            this.buttonMerge.setEnabled(true);
        } else {
            this.buttonMerge.setEnabled(false);
        }
    }

    /**
     * The yes-handler reads handlerOnMerge when it is clicked, not when the dialog is built, so a
     * handler registered later still applies. The merge itself is left to the presenter, which
     * reads the pair through the getters.
     */
    protected void askForMerge() {
        if (this.dialogAskForMerge == null) {
            this.dialogAskForMerge = new SpiritMaterialWindowConfirmation(null, "ModulePatientMerge.module.merge.dialog.description", null, null);
            this.dialogAskForMerge.setHandlerOnYes(new ActionHandlerSimple() {
                @Override
                public void onAction() {
                    if(handlerOnMerge != null){
                        handlerOnMerge.onAction();
                    }
                }
            });
        }

        this.dialogAskForMerge.open();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the search panel is toggled; the merge, compare and slot buttons keep their state.
        this.panelPatientSearchParameter.setEnabled(enabled);
    }

    /**
     * Binds the template to this view with an IsWidget root, hence the asWidget() call in
     * initializeInternal.
     */
    interface PatientMergeViewImplUiBinder extends UiBinder<IsWidget, PatientMergeViewImpl> {
    }
}
