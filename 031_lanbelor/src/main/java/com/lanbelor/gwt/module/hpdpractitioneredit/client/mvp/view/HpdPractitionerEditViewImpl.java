/*
 * Builds a GWT edit form for a FHIR Practitioner from the module configuration, filling one panel
 * with collapsible blocks for configured directory attributes, linked resources and practitioner
 * parameters. setPresenter must run first: it loads the resource models and edit configuration,
 * starts the global data loads and builds an empty form through reset. Existing practitioners
 * arrive through setPractitioner; with directory binding the directory is queried, and differing
 * name, prefix, suffix or mail values are sent to the presenter as an update. A create event on
 * the event bus prefills a new practitioner and links it to an organization found by name. Save
 * and delete collect values and linked resources from the blocks and hand them to the presenter,
 * while the view also caches value lists and bundles for blocks that register as data consumers.
 */
package com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowErrorException;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.ADEditData;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.ADEditDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditData;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlockField;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditGlobalDataProvider;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdPractitionerEditModuleConfig;
import com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.presenter.HpdPractitionerEditPresenter;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerADCreateEvent;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerADCreateEventHandler;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.edit.CollapsibleADDataBlock;
import com.lanbelor.hpdadministrator.common.client.gui.edit.CollapsibleDataBlock;
import com.lanbelor.hpdadministrator.common.client.gui.edit.CollapsibleResourceBlock;
import com.lanbelor.hpdadministrator.common.client.gui.edit.EditResourceListParameter;
import com.lanbelor.hpdadministrator.common.client.gui.edit.EditValueListParameter;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataConsumer;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation for the PractitionerEdit view.
 */
public class HpdPractitionerEditViewImpl extends Composite implements HpdPractitionerEditView, GlobalDataProvider {

    /** presenter */
    protected HpdPractitionerEditPresenter presenter = null;
    /** edit all FHIR parameter for a FHIR practitioner here */
    @UiField
    public MaterialPanel editParameter = null;
    /**
     * Resets the form to a new, empty practitioner; initPractitionerEdit removes it from its
     * parent whenever directory blocks are configured.
     */
    @UiField
    MaterialButton clearButton = null;
    /**
     * Shown only when an existing practitioner is being edited, as decided by isNewObject at the
     * end of initPractitionerEdit.
     */
    @UiField
    MaterialButton deleteButton = null;
    /**
     * Visibility follows directory binding: hidden by reset when binding is on, shown on a create
     * event or when a directory id is present, hidden again when the directory lookup fails or
     * finds nothing; it gets the "red" style after a failed validation.
     */
    @UiField
    MaterialButton saveButton = null;

    /**
     * Last language event received, kept so initPractitionerEdit can reapply captions to freshly
     * built blocks; while it is null a rebuild leaves captions untouched.
     */
    private LanguageEvent languageEvent = null;
    /** organization bundle model */
    private CodeItem organizationBundleModel = null;
    /** organization model */
    private CodeItem organizationModel = null;
    /** practitioner model */
    private CodeItem practitionerModel = null;
    /** data configuration for hpd interface */
    private HpdEditData editHpdConfiguration = null;
    /** configuration for parameter from active directory */
    private ADEditData editADConfiguration = null;
    /** data provider */
    private HpdEditGlobalDataProvider dataProvider = null;
    /**
     * Practitioner currently shown; replaced by every initPractitionerEdit, filled by the blocks
     * on save, passed to the presenter on save and delete, and returned to data providers through
     * getFhirResource.
     */
    private FhirObjectWrapper practitionerFhirObject = null;
    /**
     * True after reset and after a create event, false after setPractitioner; it selects add
     * versus update on save and hides or shows the delete button.
     */
    private boolean isNewObject = true;
    /**
     * Set to true in initPresenter when directory edit data is configured; no code in this class
     * sets it back to false.
     */
    private boolean isActiveDirectoryBinding = false;

    /** ui binder for user interface */
    private static HpdPractitionerEditViewImplUiBinder uiBinder = GWT.create(HpdPractitionerEditViewImplUiBinder.class);

    /**
     * ui binder class
     */
    interface HpdPractitionerEditViewImplUiBinder extends UiBinder<IsWidget, HpdPractitionerEditViewImpl> {
    }

    /**
     * The constructor of class HpdPractitionerEditViewImpl for real interface.
     */
    public HpdPractitionerEditViewImpl() {
        // Creates the widgets from the UiBinder template and injects the @UiField panel and
        // buttons, which every other method touches.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        // The event bus comes from the client factory; the registration handle is discarded, so
        // this class never removes the handler.
        EventBus eventBus = ((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();
        eventBus.addHandler(PractitionerADCreateEvent.TYPE, new PractitionerADCreateEventHandler() {
            @Override
            public void onPractitionerADCreate(PractitionerADCreateEvent event) {
                // A directory create event starts a new practitioner: isNewObject makes save add
                // rather than update and keeps delete hidden, and save is shown even with
                // directory binding.
                isNewObject = true;
                saveButton.setVisible(true);
                try {
                    // Built from practitionerModel, which stays null until initPresenter has
                    // loaded a matching configuration.
                    FhirObjectWrapper practitioner = new FhirObjectWrapper((String) null, practitionerModel);
                    // The directory id and department go into the identifier slices selected by
                    // their configured names.
                    practitioner.getXPathSelect("identifierActiveDirectoryID").setValueXPath("/value@value",
                            event.getActiveDirectoryId());
                    practitioner.getXPathSelect("identifierDepartment").setValueXPath("/value@value",
                            event.getDepartment());
                    // Prefix and suffix come from extension attributes 10 and 11 of the event's
                    // attribute map and are set only when non-empty, unlike family, given and
                    // mail, which are set as received.
                    String prefix = (String)event.getAttributeMap().get("extensionAttribute10");
                    if (prefix != null && !prefix.isEmpty()) {
                        practitioner.setValue("prefix", prefix);
                    }
                    String suffix = (String)event.getAttributeMap().get("extensionAttribute11");
                    if (suffix != null && !suffix.isEmpty()) {
                        practitioner.setValue("suffix", suffix);
                    }
                    practitioner.setValue("family", event.getSurname());
                    practitioner.setValue("given", event.getName());
                    practitioner.setValueXPath("Practitioner/telecom/value@value", event.getMail());

                    // Organization search by the event's organization name, asking only for the
                    // name and id elements.
                    HpdSearchRequest request = new HpdSearchRequest("Organization");
                    request.addParameter("name", new HpdStringValue(event.getOrganization()));
                    request.setElements("name,id");
                    EhrRS_HpdConsumer.Util.getInstance().search(request,
                            new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
                                @Override
                                public void onSuccess(HpdBundleResponse response) {
                                    try {
                                        if (response != null) {
                                            FhirObjectWrapper bundleObject = new FhirObjectWrapper(response.getBundle(),
                                                    organizationBundleModel);
                                            // Only exactly one match links the organization; for
                                            // example a total of 0 or 2, or a null response, falls
                                            // through to building the form without an organization
                                            // id.
                                            int total = new Integer(bundleObject.getValue("total"));
                                            if (total == 1) {
                                                List<FhirObjectWrapper> entryObjects = bundleObject.get("entry");
                                                // The first entry's Organization resource supplies
                                                // the id that initPractitionerEdit writes into a new
                                                // PractitionerRole as its organization reference.
                                                FhirObjectWrapper organization = entryObjects.get(0).get("Organization").get(0);
                                                organization.setDataModel(organizationModel);
                                                String organizationID = organization.getId();
                                                initPractitionerEdit(practitioner, organizationID, event.getAttributeMap());
                                                return;
                                            }
                                        }
                                        initPractitionerEdit(practitioner, null, event.getAttributeMap());
                                    } catch (Exception e) {
                                        GWT.log("", e);
                                        // When reading the bundle or the first build throws, the
                                        // form is built again without an organization id; a second
                                        // failure is only logged.
                                        try {
                                            initPractitionerEdit(practitioner, null, event.getAttributeMap());
                                        } catch (Exception ex) {
                                            GWT.log("", ex);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    // A failed search is logged and the form is still built, just
                                    // without an organization link.
                                    GWT.log("", e);
                                    try {
                                        // The event's attribute map is still passed, so
                                        // directory blocks keep the event's attributes when
                                        // the search fails.
                                        initPractitionerEdit(practitioner, null, event.getAttributeMap());
                                    } catch (Exception ex) {
                                        GWT.log("", ex);
                                    }
                                }
                            }));
                } catch (Exception e) {
                    // An exception while prefilling the practitioner happens before the search is
                    // sent, so only the log records it and the panel keeps its previous content.
                    GWT.log("", e);
                }
            }
        });
    }

    /**
     * This Method is getting called by the presenter.
     * It is essential for creating the screen content.
     *
     * @param presenter The presenter.
     */
    @Override
    public void setPresenter(HpdPractitionerEditPresenter presenter) {
        // Exceptions are only logged; the presenter field may already be set even when loading the
        // configuration failed partway.
        try {
            initPresenter(presenter);
        } catch (Exception e) {
            GWT.log("HpdPractitionerEditViewImpl.setPresenter", e);
        }
    }

    @Override
    public HpdPractitionerEditPresenter getPresenter() {
        return presenter;
    }

    /**
     * The widget is built in the constructor, so there is nothing left to build here.
     */
    @Override
    public void initialize(AsyncCallback<Boolean> callback) {
        // Reports success at once without doing any work.
        callback.onSuccess(true);
    }

    private void initPresenter(HpdPractitionerEditPresenter presenter) throws Exception {
        // Stored first because initPractitionerEdit, reached through reset, reads the module
        // configuration from the presenter.
        this.presenter = presenter;

        // get the edit data module configuration
        SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
        // Only an HpdPractitionerEditModuleConfig is used; any other or a null configuration
        // leaves the models null and skips reset, so the panel stays empty.
        if (config != null && config instanceof HpdPractitionerEditModuleConfig) {
            // Models are looked up by resource name; they are later used to wrap search bundles,
            // organizations and practitioners.
            organizationBundleModel = config.getCI("OrganizationBundle");
            organizationModel = config.getCI("Organization");
            practitionerModel = config.getCI("Practitioner");

            editHpdConfiguration = ((HpdPractitionerEditModuleConfig)config).getHpdEditData();
            editADConfiguration = ((HpdPractitionerEditModuleConfig)config).getADEditData();
            // The HPD edit data is dereferenced without a check, so the configuration must supply
            // it.
            dataProvider = editHpdConfiguration.getHpdEditGlobalDataProviders();
            
            // initialize global data providers
            initGlobalDataProvider();

            if (editADConfiguration != null) {
                isActiveDirectoryBinding = true;
            }

            // Builds the empty form and sets save visibility from the binding flag just decided.
            reset();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPractitioner(FhirObjectWrapper practitioner) throws Exception {
        // Cleared before the form is built so initPractitionerEdit shows the delete button.
        isNewObject = false;

        // With directory binding the form is built only after the directory lookup, or at once
        // when the practitioner has no directory id.
        if (isActiveDirectoryBinding) {
            requestActiveDirectoryUser(practitioner);
        } else {
            initPractitionerEdit(practitioner);
        }
    }

    /**
     * @param practitioner
     * @throws Exception
     */
    private void requestActiveDirectoryUser(final FhirObjectWrapper practitioner) throws Exception {
        // The directory id is read from the identifier slice that the create event fills.
        String activeDirectoryId = practitioner.getXPathSelect("identifierActiveDirectoryID").getValueXPath(
                "/value@value");
        if (activeDirectoryId != null && !activeDirectoryId.isEmpty()) {
            // Save stays visible only while the directory answers; a failed lookup or a missing id
            // hides it.
            saveButton.setVisible(true);

            DirectoryRequest searchRequest = new DirectoryRequest(activeDirectoryId);
            // The lookup result is compared with the stored practitioner in
            // compareActiveDirectoryData.
            EhrRS_HpdConsumer.Util.getInstance().searchDirectory(searchRequest,
                    new EhrPortalCallback<DirectoryResponse>(new AsyncCallback<DirectoryResponse>() {
                        @Override
                        public void onSuccess(DirectoryResponse response) {
                            try {
                                // Exceptions during the comparison are only logged.
                                compareActiveDirectoryData(practitioner, response);
                            } catch (Exception e) {
                                GWT.log("", e);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            try {
                                // On failure save is hidden and the form is built from the stored
                                // data without directory attributes.
                                saveButton.setVisible(false);
                                initPractitionerEdit(practitioner);
                            } catch (Exception ex) {
                                GWT.log("", ex);
                            }
                        }
                    }));
        } else {
            // Without a directory id the form is built from stored data and cannot be saved from
            // this view.
            initPractitionerEdit(practitioner);
            saveButton.setVisible(false);
        }
    }

    /**
     * @param practitionerOriginal
     * @param response
     * @throws Exception 
     */
    private void compareActiveDirectoryData(FhirObjectWrapper practitionerOriginal, DirectoryResponse response) throws Exception {
        // A non-empty directory id means the user was found; the form is built with the directory
        // attributes and no organization id before any comparison.
        if (response.getDirectoryId() != null && !response.getDirectoryId().isEmpty()) {
            initPractitionerEdit(practitionerOriginal, null, response.getAttributeMap());

            boolean hasChanged = false;
            // An empty attribute map skips the comparison entirely, so no update is sent even if
            // names differ.
            if (!response.getAttributeMap().isEmpty()) {
                // For a stored prefix a missing attribute counts as ""; for example stored "Dr."
                // with no attribute compares against "" and marks a change, while a stored null
                // only changes when the attribute is non-empty.
                String prefix = (String)response.getAttributeMap().get("extensionAttribute10");
                if (practitionerOriginal.getValue("prefix") != null) {
                    if (prefix == null) {
                        prefix = "";
                    }
                    // The trailing or keeps any earlier change once it has been found.
                    hasChanged = !practitionerOriginal.getValue("prefix").equals(prefix) || hasChanged;
                } else if (prefix != null && !prefix.isEmpty()) {
                    hasChanged = true;
                }
                String suffix = (String)response.getAttributeMap().get("extensionAttribute11");
                if (practitionerOriginal.getValue("suffix") != null) {
                    if (suffix == null) {
                        suffix = "";
                    }
                    hasChanged = !practitionerOriginal.getValue("suffix").equals(suffix) || hasChanged;
                } else if (suffix != null && !suffix.isEmpty()) {
                    hasChanged = true;
                }
                // Family, given and mail are not turned from null into "", so a stored value
                // compared with a null directory value, for example "Lee" against null, counts as
                // a change.
                String family = response.getSurname();
                if (practitionerOriginal.getValue("family") != null) {
                    hasChanged = !practitionerOriginal.getValue("family").equals(family) || hasChanged;
                } else if (family != null && !family.isEmpty()) {
                    hasChanged = true;
                }
                String given = response.getName();
                if (practitionerOriginal.getValue("given") != null) {
                    hasChanged = !practitionerOriginal.getValue("given").equals(given) || hasChanged;
                } else if (given != null && !given.isEmpty()) {
                    hasChanged = true;
                }
                // Mail is compared with the practitioner's telecom value read through XPath.
                String practitionerTelecomValue = practitionerOriginal.getValueXPath("Practitioner/telecom/value@value");
                String mail = response.getMail();
                if (practitionerTelecomValue != null) {
                    hasChanged = !practitionerTelecomValue.equals(mail) || hasChanged;
                } else if (mail != null && !mail.isEmpty()) {
                    hasChanged = true;
                }

                // On any difference a new practitioner is built with the same id; it carries only
                // the identifiers, name parts and mail, and other stored fields are not copied
                // into it.
                if (hasChanged) {
                    FhirObjectWrapper practitioner = new FhirObjectWrapper((String) null, practitionerModel);
                    practitioner.setValue("id", practitionerOriginal.getId());
                    practitioner.getXPathSelect("identifierActiveDirectoryID").setValueXPath("/value@value",
                            response.getDirectoryId());
                    practitioner.getXPathSelect("identifierDepartment").setValueXPath("/value@value",
                            practitionerOriginal.getXPathSelect("identifierDepartment").getValueXPath("/value@value"));
                    // Prefix and suffix here may be the "" used for comparison or null when the
                    // attribute was absent.
                    practitioner.setValue("prefix", prefix);
                    practitioner.setValue("suffix", suffix);
                    practitioner.setValue("family", family);
                    practitioner.setValue("given", given);
                    practitioner.setValueXPath("Practitioner/telecom/value@value", mail);

                    // The update is sent with no linked resources; the form keeps showing the
                    // stored practitioner, not the directory values.
                    presenter.updatePractitioner(practitioner, practitionerOriginal.getId(), null);
                }
            }
        } else {
            // The statuses notFound, notProcessed and error each open a dialog; any other status
            // opens none.
            if (response.getStatus().equals("notFound")) {
                new SpiritMaterialWindowInfo("Benutzer nicht gefunden",
                        "Dieser Benutzer konnte am ActiveDirectory nicht mehr gefunden werden.").open();
            } else if (response.getStatus().equals("notProcessed")) {
                new SpiritMaterialWindowInfo("Keine Suche ausgelöst",
                        "Es wurde keine Benutzersuche am ActiveDirectory ausgelöst.").open();
            } else if (response.getStatus().equals("error")) {
                new SpiritMaterialWindowErrorException("Fehler", 
                        IconType.ERROR, "Bei der Beutzersuche ist ein Fehler passiert. Bitte wenden Sie sich an den Administrator.").open();
            }
            // Whatever the status, save is hidden and the form falls back to the stored data.
            saveButton.setVisible(false);
            initPractitionerEdit(practitionerOriginal);
        }
    }

    /**
     *
     * @param practitioner
     * @throws Exception
     */
    private void initPractitionerEdit(FhirObjectWrapper practitioner) throws Exception {
        // No organization id and no attributes, so directory blocks receive a null map.
        initPractitionerEdit(practitioner, null, null);
    }

    /**
     *
     * @param practitioner
     * @param practitionerRoleOrganizationID
     * @param attributeMap
     * @throws Exception
     */
    private void initPractitionerEdit(FhirObjectWrapper practitioner, String practitionerRoleOrganizationID, HashMap<String, String> attributeMap) throws Exception {
        // Every call rebuilds the whole form; earlier blocks and any values typed into them are
        // dropped.
        editParameter.clear();

        // Stored before the blocks are built because blocks and data providers read it back
        // through getFhirResource.
        this.practitionerFhirObject = practitioner;

        // process AD configured parameter fields first
        if (editADConfiguration != null) {
            List<ADEditDataBlock> editADBlocks = editADConfiguration.getADEditDataBlocks();
            if (editADBlocks != null) {
                // Directory blocks are added first so they appear above the HPD blocks.
                clearButton.removeFromParent();
                for (ADEditDataBlock editADBlock : editADBlocks) {
                    // Each directory block gets the attribute map, which is null when none was
                    // passed.
                    CollapsibleADDataBlock dataBlock = new CollapsibleADDataBlock(editADBlock, attributeMap);
                    editParameter.add(dataBlock);
                }
            }
        }

        // get edit data configuration
        List<HpdEditDataBlock> editBlocks = editHpdConfiguration.getHpdEditDataBlocks();

        // loop through the edit data configuration
        for (Object object : editBlocks) {
            // Entries that are not HpdEditDataBlock instances are skipped; the others become a
            // resource block, a parameter block or a plain block, in that order of checks.
            HpdEditDataBlock editBlock = null;
            if (object instanceof HpdEditDataBlock) {
                editBlock = (HpdEditDataBlock) object;

                // A resource block needs a model for its resource name; a missing model throws and
                // ends the rebuild with only the blocks added so far.
                if (editBlock.getResource() != null && editBlock.getResource().length() != 0) {
                    String resource = editBlock.getResource();
                    CodeItem resourceModel = null;
                    SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
                    if (config != null && config instanceof HpdPractitionerEditModuleConfig) {
                        resourceModel = config.getCI(resource);
                    }
                    if (resourceModel == null) {
                        throw new Exception("No model found for resorce " + resource + "!");
                    }
                    // Empty template resource for a practitioner that has no id yet.
                    FhirObjectWrapper newResource = new FhirObjectWrapper((String) null, resourceModel);

                    // if Practitioner Role and reference to previous organization assigned, set value automatically
                    if (newResource.getObjectType().equals("PractitionerRole") && practitionerRoleOrganizationID != null) {
                        // For example an organization id "123" becomes the reference
                        // "Organization/123".
                        newResource.setValueXPath("//PractitionerRole/organization/reference/@value", "Organization/" + practitionerRoleOrganizationID);
                    }

                    List<FhirObjectWrapper> newResources = new ArrayList<>();
                    newResources.add(newResource);

                    CollapsibleResourceBlock dataBlock = null;
                    // A practitioner with a non-blank id gets a block that loads its linked
                    // resources through the configuration with an empty include map; otherwise the
                    // block starts with the single template, so the organization prefill only
                    // takes effect for new practitioners.
                    if (practitioner.getValue("id") != null && practitioner.getValue("id").trim().length() != 0) {
                        // get resources
                        HashMap<String, String> includeResourceMap = new HashMap<>();

                        dataBlock = new CollapsibleResourceBlock(editBlock, practitioner, includeResourceMap, config, this);
                    } else {
                        dataBlock = new CollapsibleResourceBlock(editBlock, resourceModel, newResources, this);
                    }
                    editParameter.add(dataBlock);
                } else if (editBlock.getParameter() != null && editBlock.getParameter().length() != 0) {
                    // Parameter blocks edit the sub-objects found under the configured parameter
                    // name.
                    List<FhirObjectWrapper> subFhirObjects = practitioner.get(editBlock.getParameter());

                    CollapsibleDataBlock dataBlock = new CollapsibleDataBlock(editBlock, practitioner, subFhirObjects, this);
                    editParameter.add(dataBlock);
                } else {
                    // Plain blocks read their fields directly from the practitioner.
                    CollapsibleDataBlock dataBlock = new CollapsibleDataBlock(editBlock, this);
                    dataBlock.setValue(practitioner);
                    editParameter.add(dataBlock);
                }
            }
        }

        // set language
        onLanguageChange(languageEvent);

        // Delete is offered only for a practitioner that already exists.
        if (isNewObject) {
            deleteButton.setVisible(false);
        } else {
            deleteButton.setVisible(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Starts a new empty practitioner; save is visible only without directory binding, so
        // bound practitioners are created through the create event.
        try {
            isNewObject = true;
            saveButton.setVisible(!isActiveDirectoryBinding);
            initPractitionerEdit(new FhirObjectWrapper((String) null, practitionerModel));
        } catch (Exception e) {
            GWT.log("HpdPractitionerEditViewImpl.reset", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        // Only the two HPD block types are switched; blocks of other types keep their state.
        int standardParameterCount = editParameter.getWidgetCount();
        for (int i = 0; i < standardParameterCount; i++) {
            Widget w = editParameter.getWidget(i);
            if (w instanceof CollapsibleDataBlock) {
                ((CollapsibleDataBlock)w).setEnabled(isEnabled);
            } else if (w instanceof CollapsibleResourceBlock) {
                ((CollapsibleResourceBlock)w).setEnabled(isEnabled);
            }
        }
        // The three buttons follow the same flag.
        clearButton.setEnabled(isEnabled);
        deleteButton.setEnabled(isEnabled);
        saveButton.setEnabled(isEnabled);
    }

    /**
     * @param callback
     */
    @UiHandler("clearButton")
    void onButtonClearFilter(ClickEvent callback) {
        // Clearing is the same as reset.
        reset();
    }

    /**
     * @param callback
     */
    @UiHandler("deleteButton")
    void onButtonDelete(ClickEvent callback) {
        // Collects the linked resources of every resource block for the current practitioner; the
        // list stays null when no block returns one.
        int standardParameterCount = editParameter.getWidgetCount();

        List<FhirObjectWrapper> referencedResources = null;
        for (int i = 0; i < standardParameterCount; i++) {
            Widget w = editParameter.getWidget(i);
            if (w instanceof CollapsibleResourceBlock) {
                // A block that throws is logged and skipped, and the delete still goes to the
                // presenter.
                try {
                    List<FhirObjectWrapper> resources = ((CollapsibleResourceBlock)w).getResources(practitionerFhirObject);
                    if (resources != null) {
                        if (referencedResources == null) {
                            referencedResources = new ArrayList<>();
                        }
                        referencedResources.addAll(resources);
                    }
                } catch (Exception e) {
                    GWT.log("onButtonDelete", e);
                }
            }
        }

        presenter.deletePractitioner(practitionerFhirObject, referencedResources);
    }

    /**
     * @param callback
     */
    @UiHandler("saveButton")
    void onButtonSave(ClickEvent callback) {
        // First pass: each block writes its values into the objects and reports validity; valid is
        // on the right of the and, so every block is still called after one fails.
        boolean valid = true;
        int standardParameterCount = editParameter.getWidgetCount();
        for (int i = 0; i < standardParameterCount; i++) {
            Widget w = editParameter.getWidget(i);
            if (w instanceof CollapsibleDataBlock) {
                try {
                    valid = ((CollapsibleDataBlock)w).getValue(true) && valid;
                } catch (Exception e) {
                    GWT.log("onButtonSave", e);
                    valid = false;
                }
            } else if (w instanceof CollapsibleResourceBlock) {
                try {
                    valid = ((CollapsibleResourceBlock)w).getValue() && valid;
                } catch (Exception e) {
                    GWT.log("onButtonSave", e);
                    valid = false;
                }
            }
        }

        // Second pass: the first resource block's list is taken whole and later blocks add only
        // resources flagged as updated; for example A returning a1, a2 and B returning b1 updated
        // and b2 gives a1, a2, b1.
        List<FhirObjectWrapper> referencedResources = null;
        for (int i = 0; i < standardParameterCount; i++) {
            Widget w = editParameter.getWidget(i);
            if (w instanceof CollapsibleResourceBlock) {
                try {
                    if (referencedResources == null) {
                        // If the first block returns null, the next block's full list is taken
                        // instead; later additions go into the list object returned by that block.
                        referencedResources = ((CollapsibleResourceBlock)w).getResources(practitionerFhirObject);
                    } else {
                        List<FhirObjectWrapper> resources = ((CollapsibleResourceBlock)w).getResources(practitionerFhirObject);
                        if (resources != null) {
                            for (FhirObjectWrapper resource : resources) {
                                if (resource.isUpdated()) {
                                    referencedResources.add(resource);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    GWT.log("onButtonSave", e);
                    valid = false;
                }
            }
        }

        // Valid input clears the red style and adds a new practitioner or updates an existing one.
        if (valid) {
            saveButton.removeStyleName("red");
            if (isNewObject) {
                presenter.addPractitioner(practitionerFhirObject, referencedResources);
            } else {
                String id = null;
                try {
                    // If reading the id throws, id stays null and the update is still sent.
                    id = practitionerFhirObject.getValue("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The practitioner itself is sent only when flagged as updated; otherwise null is
                // passed with its id and the linked resources.
                presenter.updatePractitioner(practitionerFhirObject.isUpdated() ? practitionerFhirObject : null, id,
                        referencedResources);
            }
        } else {
            // Invalid input marks the save button red and sends nothing.
            saveButton.addStyleName("red");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // A null event is ignored and not stored, so the previous event stays in effect.
        if (languageEvent == null) {
            return;
        }
        this.languageEvent = languageEvent;

        // pass language event to child widgets if they implement the language listener
        int standardParameterCount = editParameter.getWidgetCount();
        for (int i = 0; i < standardParameterCount; i++) {
            Widget w = editParameter.getWidget(i);
            // Only children that implement LanguageListener receive the event.
            if (w instanceof LanguageListener) {
                ((LanguageListener)w).onLanguageChange(languageEvent);
            }
        }

        // language button captions
        clearButton.setText(languageEvent.getLanguageProperties().getString("practitioner.edit.new"));
        // Captions come from language property keys.
        deleteButton.setText(languageEvent.getLanguageProperties().getString("general.delete"));
        saveButton.setText(languageEvent.getLanguageProperties().getString("general.save"));
    }

    /**
     * Maps a global data provider name to its loaded data: a List of codes for value lists or a
     * bundle String for resource lists.
     */
    HashMap<String, Object> dataProviderMap = new HashMap<>();
    /**
     * Maps a provider name to consumers waiting for its data; it is not cleared here and consumers
     * stay listed after being served, so later data for the same name reaches them again.
     */
    HashMap<String, List<GlobalDataConsumer>> dataConsumerMap = new HashMap<>();

    @Override
    public void initGlobalDataProvider() {
        // The cache is emptied first; with no provider configuration it stays empty and consumers
        // are queued.
        dataProviderMap.clear();
        
        if (dataProvider == null) {
            return;
        }

        // An exception on one field ends the loop, so later fields are not loaded.
        try {
            List<HpdEditDataBlockField> dataFields = dataProvider.getHpdEditDataBlockFields();
            if (dataFields != null) {
                // Language event with code "de" and no properties or direction, passed to each
                // helper parameter's onLanguageChange.
                LanguageEvent le = new LanguageEvent() {
                    @Override
                    public LanguageProperties getLanguageProperties() {
                        return null;
                    }
                    @Override
                    public String getLanguageCode() {
                        return "de";
                    }
                    @Override
                    public HasDirection.Direction getDirection() {
                        return null;
                    }
                };
                
                for (HpdEditDataBlockField field : dataFields) {
                    // VALUELIST and CODINGVALUELIST fields differ only in the flag passed to
                    // EditValueListParameter; RESOURCELIST fields use a bundle, and any other type
                    // is ignored.
                    if (field.getParameterType().equals("VALUELIST")) {
                        // Each field gets its own provider that stores the codes under the field's
                        // provider name and pushes them to queued consumers; its
                        // registerDataConsumer does nothing.
                        GlobalDataProvider gdp = new GlobalDataProvider() {
                            @Override
                            public void registerDataConsumer(GlobalDataConsumer dataConsumer, String dataType) { }
                            @Override
                            public void onDataProvide(List<Code> codes) {
                                try {
                                    dataProviderMap.put(field.getGlobalDataProvider(), codes);
                                    if (dataConsumerMap != null) {
                                        List<GlobalDataConsumer> consumerList = dataConsumerMap.get(field.getGlobalDataProvider());
                                        if (consumerList != null) {
                                            for (GlobalDataConsumer dataConsumer : consumerList) {
                                                dataConsumer.onDataProvide(codes);
                                            }
                                        }
                                    }
                                } catch (CodeSystemException e) {
                                    GWT.log("", e);
                                }
                            }
                            @Override
                            public void onDataProvide(String dataBundle) {}
                            @Override
                            public FhirObjectWrapper getFhirResource() {
                                // Reads the field when called, so it returns whichever
                                // practitioner is shown at that moment.
                                return practitionerFhirObject;
                            }
                        };
                        // The helper widgets are never added to the panel; their results reach
                        // this view only through the anonymous provider.
                        EditValueListParameter valueListParameter = new EditValueListParameter(null, field, false, gdp);
                        valueListParameter.onLanguageChange(le);
                    } else if (field.getParameterType().equals("CODINGVALUELIST")) {
                        GlobalDataProvider gdp = new GlobalDataProvider() {
                            @Override
                            public void registerDataConsumer(GlobalDataConsumer dataConsumer, String dataType) { }
                            @Override
                            public void onDataProvide(List<Code> codes) {
                                try {
                                    dataProviderMap.put(field.getGlobalDataProvider(), codes);
                                    if (dataConsumerMap != null) {
                                        List<GlobalDataConsumer> consumerList = dataConsumerMap.get(field.getGlobalDataProvider());
                                        if (consumerList != null) {
                                            for (GlobalDataConsumer dataConsumer : consumerList) {
                                                dataConsumer.onDataProvide(codes);
                                            }
                                        }
                                    }
                                } catch (CodeSystemException e) {
                                    GWT.log("", e);
                                }
                            }
                            @Override
                            public void onDataProvide(String dataBundle) {}
                            @Override
                            public FhirObjectWrapper getFhirResource() {
                                return practitionerFhirObject;
                            }
                        };
                        EditValueListParameter valueListParameter = new EditValueListParameter(null, field, true, gdp);
                        valueListParameter.onLanguageChange(le);
                    } else if (field.getParameterType().equals("RESOURCELIST")) {
                        // Resource lists store the bundle String instead of codes.
                        GlobalDataProvider gdp = new GlobalDataProvider() {
                            @Override
                            public void registerDataConsumer(GlobalDataConsumer dataConsumer, String dataType) { }
                            @Override
                            public void onDataProvide(List<Code> codes) {}
                            @Override
                            public void onDataProvide(String dataBundle) {
                                try {
                                    dataProviderMap.put(field.getGlobalDataProvider(), dataBundle);
                                    if (dataConsumerMap != null) {
                                        List<GlobalDataConsumer> consumerList = dataConsumerMap.get(field.getGlobalDataProvider());
                                        if (consumerList != null) {
                                            for (GlobalDataConsumer dataConsumer : consumerList) {
                                                dataConsumer.onDataProvide(dataBundle);
                                            }
                                        }
                                    }
                                } catch (CodeSystemException e) {
                                    GWT.log("", e);
                                }
                            }
                            @Override
                            public FhirObjectWrapper getFhirResource() {
                                return practitionerFhirObject;
                            }
                        };
                        EditResourceListParameter resourceListParameter = new EditResourceListParameter(null, field, gdp);
                        resourceListParameter.onLanguageChange(le);
                    }
                }
            }
        } catch (Exception e) {
            GWT.log("", e);
        }
    }

    @Override
    public void registerDataConsumer(GlobalDataConsumer dataConsumer, String dataType) throws CodeSystemException {
        // Cached data is delivered at once, as a String or a List, and the consumer is not queued.
        if (dataProviderMap != null) {
            Object data = dataProviderMap.get(dataType);
            if (data != null) {
                if (data instanceof String) {
                    dataConsumer.onDataProvide((String)data);
                } else if (data instanceof List) {
                    dataConsumer.onDataProvide((List)data);
                }
            } else {
                // Without cached data the consumer is queued under the data type until the
                // matching provider delivers.
                List<GlobalDataConsumer> consumerList = dataConsumerMap.get(dataType);
                if(consumerList == null) {
                    consumerList = new ArrayList<GlobalDataConsumer>();
                }
                consumerList.add(dataConsumer);
                dataConsumerMap.put(dataType, consumerList);
            }
        } else {
            List<GlobalDataConsumer> consumerList = dataConsumerMap.get(dataType);
            if(consumerList == null) {
                consumerList = new ArrayList<GlobalDataConsumer>();
            }
            consumerList.add(dataConsumer);
            dataConsumerMap.put(dataType, consumerList);
        }
    }

    /**
     * Data pushed to the view itself is ignored; it only passes data between providers and
     * consumers.
     */
    @Override
    public void onDataProvide(String dataBundle) {
    }

    @Override
    public void onDataProvide(List<Code> codes) {
    }

    @Override
    public FhirObjectWrapper getFhirResource() {
        // Returns the practitioner currently shown, which is null until the first form build.
        return practitionerFhirObject;
    }
}
