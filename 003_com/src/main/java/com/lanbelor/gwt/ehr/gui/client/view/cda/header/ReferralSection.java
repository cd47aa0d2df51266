/*
 * Builds the referral part of a document header form: a referral number, a referral date, linked
 * combo boxes for category, organization and user, and a clinical speciality combo.
 * setSectionEntries fills the widgets from a MedicalPerson and an InFulfillmentOf.
 * getReferringPhysician() and getReferralNumber() build those objects back from the widgets, and
 * the former is checked by validateEntry. The index-returning overloads find the matching entries
 * in existing participant and in-fulfillment lists. The title status is recomputed when the user
 * selection or the date changes, and label texts start as language keys until a language arrives.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.AsOrganizationPartOf;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.DateTimeMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.ConfigReader;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.SComboMultiSelector;
import com.lanbelor.gwt.valueset.client.SComboSelectorItem;
import com.lanbelor.gwt.valueset.client.SValueSetCombo;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a single referral rather than a list of entries: getEntry, addEntry, editEntry and
 * removeEntry each throw, and data moves through setSectionEntries and the getReferringPhysician
 * and getReferralNumber methods.
 */
public class ReferralSection extends HeaderBase implements SpiritPushListener {
    /**
     * Prefix shared by the label keys in init and by the lookups in changeLanguage, so both must
     * stay in step; for example "section.referral." plus "user" gives the key
     * "section.referral.user".
     */
    private static String strLabelPrefix = "section.referral.";
    /**
     * Appended to the date, organization and user labels, which are the three labels that
     * validateEntry marks with header6_invalid when their check fails.
     */
    private static String strRequiredFlag = " *";

    private Label lblReferralNumber;
    private TextBox tbxReferralNumber;
    private Label lblReferralDate;
    private DateBox datReferralDate;
    private Label lblCategory;
    private SValueSetCombo cbxCategory;
    private Label lblOrganization;
    private SValueSetCombo cbxOrganization;
    private Label lblUser;
    private SValueSetCombo cbxUser;
    private Label lblClinicalSpeciality;
    private SValueSetComboConceptDescriptor cbxClinicalSpeciality;
    /**
     * Shows the message text built by validateEntry; of its checks, only a failing date check adds
     * text here.
     */
    private HTML htmlValidation;

    private Button btnClear;

    /**
     * Read from configuration in init. It becomes the root of the identifier built by
     * getReferralNumber(), and it is the root that getReferralNumber(list) searches for, so both
     * directions use the same value.
     */
    private String strReferralOID;

    /**
     * init builds every widget and handler first, so they all exist before initSectionStatus from
     * the base class runs.
     */
    public ReferralSection(boolean bolRequiredSection) throws Exception {
        super("section.referral", bolRequiredSection);

        this.init();
        this.initSectionStatus();

    }

    /**
     * The three configuration values are read first because the organization and category combos
     * and the referral root depend on them.
     */
    private void init() throws Exception {
        // read config
        boolean bolShowCodeAndText = ConfigReader
                .getInstance(MainForm.getInstance().getConfiguration())
                .getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration,
                ConstConfiguration.BOL_ReferralSection_Organization_ShowCode);
        boolean bolOrgCategoryShowCodeAndText = ConfigReader
                .getInstance(MainForm.getInstance().getConfiguration())
                .getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration,
                ConstConfiguration.BOL_ReferralSection_OrganizationCategory_ShowCode);
        strReferralOID = ConfigReader
                .getInstance(MainForm.getInstance().getConfiguration())
                .getConfiguration().getStringValue(ConstConfiguration.PARENTS_BodyConfiguration, ConstConfiguration.STR_ReferralSection_ReferralOID);
        MainForm.getInstance().logger.fine("ReferralSection: ReferralOID="
                + strReferralOID);

        // The label text is the raw key until changeLanguage replaces it with the looked-up
        // string.
        lblReferralNumber = new Label(strLabelPrefix + "referralNr");
        tbxReferralNumber = ComponentUtilities
                .createTextBox(strLabelPrefix + "referralNr");

        lblReferralDate = new Label(strLabelPrefix + "referralDate"
                + strRequiredFlag);
        datReferralDate = new DateBox();
        // Applies the shared date format; validateEntry later checks the raw text of this box
        // through the same DateTimeMapper.
        DateTimeMapper.getInstance().setDateTimeFormat(datReferralDate);

        lblCategory = new Label(strLabelPrefix + "category");
        cbxCategory = FormsComboBoxUtilities.getInstance()
                .createCategoryCombobox(bolOrgCategoryShowCodeAndText, false);

        lblOrganization = new Label(strLabelPrefix + "organization"
                + strRequiredFlag);
        cbxOrganization = FormsComboBoxUtilities.getInstance()
                .createOrganizationCombobox(bolShowCodeAndText, true);

        lblUser = new Label(strLabelPrefix + "user" + strRequiredFlag);
        // The user combo gets two selection listeners: this one copies the user's business
        // category into the speciality combo, and the one registered further down updates the
        // title status.
        cbxUser = FormsComboBoxUtilities.getInstance().createUserCombobox(true);
        ((ValueSetDataProvider<ConceptDescriptor>) cbxUser.getDataProvider())
                .addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
                    @Override
                    public void selectionChanged(
                            ValueSetDataProvider<ConceptDescriptor> dp,
                            Code newSelected, Code oldSelected,
                            String newDisplay, boolean changedExternal) {
                        try {
                            // A null selection, such as after clearSelection, leaves the clinical
                            // speciality as it is.
                            if (newSelected != null) {
                                // The cast expects user combo items to be UserCodeItem; any
                                // exception from it or from the DTO is caught below and shown in a
                                // popup.
                                UserCodeItem objUserCodeItem = (UserCodeItem) newSelected;
                                SpiritUserClientDto objUser = objUserCodeItem
                                        .getDto();
                                String[] objBusinessCateogoryArray = objUser
                                        .getBusinessCategory();
                                // Only the first business category is used: for the array
                                // {"A","B"} the speciality is set to "A", while a null or empty
                                // array keeps the current speciality.
                                if (objBusinessCateogoryArray != null
                                        && objBusinessCateogoryArray.length > 0) {
                                    cbxClinicalSpeciality
                                            .setSelected(objBusinessCateogoryArray[0]);
                                }
                            }
                        } catch (Exception e) {
                            // Errors are printed and shown in an error popup instead of leaving
                            // the listener, so the combo keeps working after a failure.
                            e.printStackTrace();
                            new SpiritMessagePopup(true)
                                    .showError(
                                            "Error in component '"
                                                    + ReferralSection.this.getClass()
                                                            .toString() + "'!",
                                            SpiritMessagePopup
                                                    .convertStackTraceToString(e));
                        }
                    }
                });

        lblClinicalSpeciality = new Label(strLabelPrefix + "clinicalSpeciality");
        cbxClinicalSpeciality = FormsComboBoxUtilities.getInstance()
                .createClinicalSpecialityCombobox(false);

        // filter Organizations for 'displayable' flag
        Map<String, String> objAttrFilter = new HashMap<String, String>();
        // Only organizations with the attribute displayable equal to the string "true" are offered
        // in the organization combo.
        objAttrFilter.put("displayable", "true");
        ((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization
                .getDataProvider()).setAttributeFilter(objAttrFilter);

        // register dependencies
        SComboMultiSelector objMultiComboSelector = new SComboMultiSelector(
                true);
        // category selected ==> load organizations with this category and
        // reset/load user
        SComboSelectorItem categorySelector = new SComboSelectorItem(
                cbxCategory, new ArrayList<>(), null, false);
        categorySelector.childs().add(cbxOrganization);
        categorySelector.childs().add(cbxUser);
        objMultiComboSelector.add(categorySelector);
        // organization selected ==> load user
        SComboSelectorItem orgSelector = new SComboSelectorItem(cbxOrganization,
                new ArrayList<>(), null, false);
        // The organization item is given cbxCategory as a filter source with the strings "key" and
        // "categories"; the user item below gets cbxOrganization with "key" and "organizations" in
        // the same way.
        orgSelector.addFilter(cbxCategory, "key", "categories");
        orgSelector.childs().add(cbxUser);
        objMultiComboSelector.add(orgSelector);
        // user selected
        SComboSelectorItem userSelector = new SComboSelectorItem(cbxUser, null,
                new ArrayList<>(), false);
        userSelector.addFilter(cbxOrganization, "key", "organizations");
        // Besides the filter, the user item also lists the organization combo in dependsOn.
        userSelector.dependsOn().add(cbxOrganization);
        objMultiComboSelector.add(userSelector);
        // init selectors
        objMultiComboSelector.toggleState(null);

        // The section counts as complete only when a user is selected and a date is set. The same
        // rule is repeated in the user listener below, so a change to either field updates the
        // title.
        datReferralDate.addValueChangeHandler(new ValueChangeHandler<Date>() {
            @Override
            public void onValueChange(ValueChangeEvent<Date> event) {
                try {
                    if (cbxUser.selected() != null
                            && datReferralDate.getValue() != null) {
                        pnlTitle.onStatusChange(EnumSectionStatus.complete);
                    } else {
                        // Without both values the status falls back to required or optional
                        // according to isRequiredSection; for example, a user chosen with the date
                        // cleared gives required in a required section.
                        if (isRequiredSection()) {
                            pnlTitle.onStatusChange(EnumSectionStatus.required);
                        } else {
                            pnlTitle.onStatusChange(EnumSectionStatus.optional);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true)
                            .showError(
                                    "Error in component '"
                                            + ReferralSection.this.getClass().toString() + "'!",
                                    SpiritMessagePopup
                                            .convertStackTraceToString(e));
                }
            }
        });
        ((ValueSetDataProvider<ConceptDescriptor>) cbxUser.getDataProvider())
                .addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
                    @Override
                    public void selectionChanged(
                            ValueSetDataProvider<ConceptDescriptor> dp,
                            Code newSelected, Code oldSelected,
                            String newDisplay, boolean changedExternal) {
                        try {
                            // Uses the newly selected code from the event together with the
                            // current date value, mirroring the date handler above.
                            if (newSelected != null
                                    && datReferralDate.getValue() != null) {
                                pnlTitle.onStatusChange(EnumSectionStatus.complete);
                            } else {
                                if (isRequiredSection()) {
                                    pnlTitle.onStatusChange(EnumSectionStatus.required);
                                } else {
                                    pnlTitle.onStatusChange(EnumSectionStatus.optional);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new SpiritMessagePopup(true)
                                    .showError(
                                            "Error in component '"
                                                    + ReferralSection.this.getClass()
                                                            .toString() + "'!",
                                            SpiritMessagePopup
                                                    .convertStackTraceToString(e));
                        }
                    }
                });

        htmlValidation = new HTML();
        htmlValidation.setStyleName("section-Validation");

        btnClear = ComponentUtilities.createButton("button.clear");
        // The clear button runs clearComponents; any exception is printed and reported in a popup
        // rather than thrown from the click handler.
        btnClear.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                try {
                    clearComponents();
                } catch (Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true)
                            .showError(
                                    "Error clearing component '"
                                            + ReferralSection.this.getClass().toString() + "'!",
                                    SpiritMessagePopup
                                            .convertStackTraceToString(e));
                }
            }
        });

        // Panels für die Buttons erzeugen
        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.add(btnClear);

        // init GUI
        pnlSection.addLeft(lblReferralNumber, tbxReferralNumber);
        pnlSection.addRight(lblReferralDate, datReferralDate);
        pnlSection.addLeft(lblCategory, cbxCategory);
        pnlSection.addRight(lblOrganization, cbxOrganization);
        pnlSection.addLeft(lblUser, cbxUser);
        pnlSection.addRight(lblClinicalSpeciality, cbxClinicalSpeciality);
        pnlSection.addLeft(htmlValidation);
        pnlSection.addRight(pnlButtonPanel);
    }

    /**
     * Fills the widgets from existing data. The title status is changed only if at least one
     * argument carried data.
     */
    public void setSectionEntries(MedicalPerson objMedicalPerson,
            InFulfillmentOf objInFulfillmentOf) throws Exception {
        boolean bolchangeSectionStatus = false;

        // Everything below except the referral number depends on the person; a MedicalPerson whose
        // person is null still sets the flag but changes no widgets.
        if (objMedicalPerson != null) {
            bolchangeSectionStatus = true;
            IPerson objPerson = objMedicalPerson.getPerson();
            if (objPerson != null) {
                IOrganization objOrganization = objPerson
                        .getLoginOrganisation();
                if (objOrganization != null) {

                    // Takes the first business category of the login organization, or null when
                    // the array is null or empty; only a non-null value selects a category.
                    String strBusinessCategory = objOrganization
                            .getBusinessCategory() != null
                            && objOrganization.getBusinessCategory().length > 0 ? objOrganization
                            .getBusinessCategory()[0] : null;
                    if (strBusinessCategory != null) {
                        ((ValueSetDataProvider<ConceptDescriptor>) cbxCategory
                                .getDataProvider())
                                .setSelected(strBusinessCategory);
                    }
                    ((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization
                            .getDataProvider())
                            .setSelected(objOrganization.getOid());
                }
                // The first uid of the person selects the user; a null or empty uid array leaves
                // the user combo unchanged.
                String strUid = objPerson.getUid() != null
                        && objPerson.getUid().length > 0 ? objPerson.getUid()[0]
                        : null;
                if (strUid != null) {
                    ((ValueSetDataProvider<ConceptDescriptor>) cbxUser
                            .getDataProvider()).setSelected(strUid);
                }
                if (objMedicalPerson.getOrganizationPart() != null) {
                    cbxClinicalSpeciality.setSelectedCustom(objMedicalPerson
                            .getOrganizationPart().getCode());
                }
                // The date is set only inside the person check, so a MedicalPerson without a
                // person leaves the current date in place.
                datReferralDate.setValue(objMedicalPerson.getEffectiveTime());
            }
        }

        // Only the first order id is read. A null id or a null extension writes an empty referral
        // number; for example, the list [null] gives "".
        if (objInFulfillmentOf != null
                && objInFulfillmentOf.getOrderIdList() != null
                && !objInFulfillmentOf.getOrderIdList().isEmpty()) {
            bolchangeSectionStatus = true;

            Identifier objId = objInFulfillmentOf.getOrderIdList().get(0);
            String strReferralNumber = objId != null
                    && objId.getExtension() != null ? objId.getExtension() : "";
            tbxReferralNumber.setText(strReferralNumber);

        }

        // changeSectionStatus comes from the base class and runs only when one of the two
        // arguments supplied data.
        if (bolchangeSectionStatus)
            changeSectionStatus();
    }

    @Override
    protected MedicalPerson getEntry() throws Exception {
        throw new Exception("'getEntry' is not supported..");
    }

    @Override
    protected boolean validateEntry(Object object) throws Exception {
        // Checks a built MedicalPerson for a user uid, a login organization with an OID and a
        // valid date. Each failing check marks its label with header6_invalid and each passing one
        // removes the marker. A null argument returns true without touching any label or the
        // message area.
        MedicalPerson objMedicalPerson = (MedicalPerson) object;

        boolean bolIsValid = true;
        String strValidationResult = "";

        if (objMedicalPerson == null)
            return bolIsValid;

        // Required user
        if (objMedicalPerson.getPerson() != null
                && objMedicalPerson.getPerson().getUid() != null
                && objMedicalPerson.getPerson().getUid().length > 0) {
            this.lblUser.removeStyleName("header6_invalid");
        } else {
            this.lblUser.addStyleName("header6_invalid");
            bolIsValid = false;
        }

        // Required organization
        if (objMedicalPerson.getPerson() != null
                && objMedicalPerson.getPerson().getLoginOrganisation() != null
                && objMedicalPerson.getPerson().getLoginOrganisation().getOid() != null) {
            lblOrganization.removeStyleName("header6_invalid");
        } else {
            lblOrganization.addStyleName("header6_invalid");
            bolIsValid = false;
        }

        // Required valid refer date
        if (objMedicalPerson.getEffectiveTime() != null
                && DateTimeMapper.getInstance().validateDate(
                        datReferralDate.getTextBox().getText(), true)) {
            this.lblReferralDate.removeStyleName("header6_invalid");
        } else {
            this.lblReferralDate.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* "
                    + MainForm
                            .getInstance()
                            .getLanguageProperties()
                            .getString("message.invalid.date") + "<br/>";
            bolIsValid = false;
        }

        // The message area is overwritten on every non-null call, so an earlier date message
        // disappears once the date passes, while user and organization failures show only through
        // their label styles.
        htmlValidation.setHTML(strValidationResult);

        return bolIsValid;
    }

    /**
     * Removes the invalid marker from the three required labels without changing the message area.
     */
    private void clearStyles() throws Exception {
        this.lblUser.removeStyleName("header6_invalid");
        this.lblOrganization.removeStyleName("header6_invalid");
        this.lblReferralDate.removeStyleName("header6_invalid");
    }

    @Override
    protected void addEntry(Object object, boolean bolIsUpdate)
            throws Exception {
        throw new Exception("'addEntry' is not supported..");
    }

    @Override
    protected boolean editEntry(String strId) throws Exception {
        throw new Exception("'editEntry' is not supported..");
    }

    @Override
    protected boolean removeEntry(String strId) throws Exception {
        throw new Exception("'removeEntry' is not supported..");
    }

    /**
     * Returns the index of the first participant with class code "PROV", type code "REF" and a
     * template id whose root equals the literal below, otherwise -1. A list whose second entry
     * matches returns 1; a null or empty list returns -1.
     */
    public int getReferringPhysician(
            ArrayList<MedicalPerson> objParticipantList) throws Exception {
        if (objParticipantList != null && !objParticipantList.isEmpty()) {
            for (int i = 0; i < objParticipantList.size(); i++) {
                MedicalPerson objPerson = objParticipantList.get(i);
                if (objPerson.getClassCode() != null
                        && objPerson.getClassCode().equals("PROV")
                        && objPerson.getTypeCode() != null
                        && objPerson.getTypeCode().equals("REF")
                        && objPerson.getTemplateIdList() != null) {
                    for (Identifier objTemplateId : objPerson
                            .getTemplateIdList()) {
                        if (objTemplateId.getRoot().equals(
                                "1.3.6.1.4.1.19376.1.3.3.1.6"))
                            return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * returns the selected referring physician as MedicalPerson-Objekt
     */
    public MedicalPerson getReferringPhysician() throws Exception {
        // A result is built only when both an organization and a user are selected; otherwise null
        // is returned without calling validateEntry.
        MedicalPerson objMedicalPerson = null;
        Code objCategory = (Code) ((ValueSetDataProvider<ConceptDescriptor>) cbxCategory
                .getDataProvider()).selected();
        Code objOrganizationCode = (Code) ((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization
                .getDataProvider()).selected();
        if (objOrganizationCode != null) {
            OrgCodeItem objOrgCodeItem = (OrgCodeItem) objOrganizationCode;
            SpiritOrganisationClientDto objOrganization = objOrgCodeItem
                    .getDto();
            // The category is optional; when one is selected, its code replaces the organization's
            // business categories as a one-element array.
            if (objCategory != null) {
                objOrganization.setBusinessCategory(new String[] { objCategory
                        .getCode() });
            }
            Code objUserCode = (Code) ((ValueSetDataProvider<ConceptDescriptor>) cbxUser
                    .getDataProvider()).selected();
            if (objUserCode != null) {
                UserCodeItem objUserCodeItem = (UserCodeItem) objUserCode;
                SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());
                // A copy of the user DTO from the combo item carries the organization, so the
                // item's user is left as it is.
                objUser.setLoginOrganisation(objOrganization);

                objMedicalPerson = new MedicalPerson();
                // The template id, type code and class code set here are the values that
                // getReferringPhysician(list) searches for, so a built object matches that lookup.
                objMedicalPerson.getTemplateIdList().add(
                        new Identifier("1.3.6.1.4.1.19376.1.3.3.1.6"));
                objMedicalPerson.setTypeCode("REF");
                objMedicalPerson.setClassCode("PROV");
                objMedicalPerson.setPerson(objUser);

                // The selected speciality may be null and is passed into AsOrganizationPartOf as
                // it is.
                ConceptDescriptor objClinicalSpeciality = (ConceptDescriptor) cbxClinicalSpeciality
                        .selectedCustom();
                objMedicalPerson
                        .setOrganizationPart(new AsOrganizationPartOf(
                                objClinicalSpeciality));

                Date datReferralDate = this.datReferralDate.getValue();
                objMedicalPerson.setEffectiveTime(datReferralDate);
            }
        }
        // validateEntry also updates the label styles and the message area, and an invalid object
        // gives null; for example, a selected user whose copied DTO has no uid.
        if (objMedicalPerson != null && validateEntry(objMedicalPerson)) {
            return objMedicalPerson;
        }
        return null;
    }

    /**
     * Returns the index of the first entry with any order id whose root equals strReferralOID,
     * otherwise -1. For [an entry without order ids, an entry whose root matches] the result is 1;
     * ids with a null root are skipped.
     */
    public int getReferralNumber(ArrayList<InFulfillmentOf> objInFulfillmentOfList)
            throws Exception {
        if (objInFulfillmentOfList != null && !objInFulfillmentOfList.isEmpty()) {
            for (int i = 0; i < objInFulfillmentOfList.size(); i++) {
                InFulfillmentOf objInFulfillmentOf = objInFulfillmentOfList
                        .get(i);
                if (objInFulfillmentOf.getOrderIdList() != null) {

                    for (Identifier objOrderId : objInFulfillmentOf
                            .getOrderIdList()) {
                        if (objOrderId.getRoot() != null
                                && objOrderId.getRoot()
                                        .equals(strReferralOID))
                            return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * returns the referral number as InFulfillmentOf-Objekt
     */
    public InFulfillmentOf getReferralNumber() throws Exception {
        InFulfillmentOf objInFulfillmentOf = null;

        // The text is trimmed first, so "  " produces no object and " 42 " produces an order id
        // with extension "42" under the configured root.
        String strExtension = tbxReferralNumber.getText().trim();
        if (strExtension != null && !strExtension.equals("")) {
            objInFulfillmentOf = new InFulfillmentOf();
            Identifier objId = new Identifier();
            objId.setRoot(strReferralOID);
            objId.setExtension(strExtension);
            objInFulfillmentOf.getOrderIdList().add(objId);
        }
        return objInFulfillmentOf;
    }

    @Override
    public void clearComponents() throws Exception {
        this.tbxReferralNumber.setText("");
        ((ValueSetDataProvider<ConceptDescriptor>) this.cbxCategory
                .getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>) this.cbxOrganization
                .getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>) this.cbxUser
                .getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>) this.cbxClinicalSpeciality
                .getDataProvider()).clearSelection();
        this.datReferralDate.setValue(null);
        this.btnClear.setEnabled(true);

        this.htmlValidation.setHTML("");

        this.changeSectionStatus();
        this.clearStyles();
    }

    @Override
    public void reset() throws Exception {
        // A reset is handled the same way as pressing the clear button.
        this.clearComponents();
    }

    /**
     * Dispatches push-button actions by their action string: "edit" clears the section before
     * calling editEntry, and any action other than "remove" or "edit" throws an exception naming
     * the action.
     */
    public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
        String strButtonAction = objPushButton.getAction();
        if (strButtonAction.equals("remove")) {
            this.removeEntry(objPushButton.getId());
        } else if (strButtonAction.equals("edit")) {
            this.clearComponents();
            this.editEntry(objPushButton.getId());
        } else {
            throw new Exception("Button action '" + strButtonAction
                    + "' is not supported.");
        }
    }

    /**
     * Any selected context item shows an error popup naming this class; nothing else happens.
     */
    public void onStatusContextSelect(String strItemValue) {
        new SpiritMessagePopup(true).showError("ContextMenu not supported for section '"
                + this.getClass().toString() + "'.");
    }

    @Override
    public boolean hasContent() {
        Code objOrganizationCode = (Code) ((ValueSetDataProvider<ConceptDescriptor>) this.cbxOrganization
                .getDataProvider()).selected();
        if (objOrganizationCode != null)
            return true;
        Code objUserCode = (Code) ((ValueSetDataProvider<ConceptDescriptor>) this.cbxUser
                .getDataProvider()).selected();
        if (objUserCode != null)
            return true;

        String strReferralNr = this.tbxReferralNumber.getText().trim();
        if (strReferralNr != null && !strReferralNr.equals(""))
            return true;

        Date objReferralDate = this.datReferralDate.getValue();
        if (objReferralDate != null)
            return true;

        Code objCategory = (Code) ((ValueSetDataProvider<ConceptDescriptor>) this.cbxCategory
                .getDataProvider()).selected();
        if (objCategory != null)
            return true;

        try {
            ConceptDescriptor objClinicalSpeciality = (ConceptDescriptor) this.cbxClinicalSpeciality
                    .selectedCustom();
            // A speciality counts only if hasValue is true; an exception while reading it is
            // printed and treated as no content, so false is returned.
            if (objClinicalSpeciality != null
                    && objClinicalSpeciality.hasValue())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The initial language updates only the section's own labels and button through
     * changeLanguage.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage,
            HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        this.changeLanguage(objLanguageProperties);
    }

    @Override
    public void onLanguageChange(String strSelectedLanguage,
            HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        // change language of the section itself
        this.changeLanguage(objLanguageProperties);
        // change language of all component wrapper objects created from class
        // 'SValueSetCombo'.
        this.cbxCategory.changeLanguage(strSelectedLanguage,
                objLanguageProperties.getInternalMap(),
                this.lblCategory.getText());
        this.cbxClinicalSpeciality.changeLanguage(strSelectedLanguage,
                objLanguageProperties.getInternalMap(),
                this.lblClinicalSpeciality.getText());
        this.cbxOrganization.changeLanguage(strSelectedLanguage,
                objLanguageProperties.getInternalMap(),
                this.lblOrganization.getText());
        this.cbxUser.changeLanguage(strSelectedLanguage,
                objLanguageProperties.getInternalMap(), this.lblUser.getText());
    }

    /**
     * get the specific language properties from the language properties file and change it.
     * 
     * @param objLanguageProperties the language properties object.
     */
    @Override
    protected void changeLanguage(LanguageProperties objLanguageProperties) {
        // The base class updates its own texts before the labels of this section are set.
        super.changeLanguage(objLanguageProperties);

        // Each key is the prefix plus the same field name used in init; the date, organization and
        // user labels get the required flag appended again after translation.
        this.lblReferralNumber.setText(objLanguageProperties
                .getString(strLabelPrefix + "referralNr"));
        this.lblReferralDate.setText(objLanguageProperties
                .getString(strLabelPrefix + "referralDate")
                + strRequiredFlag);
        this.lblCategory.setText(objLanguageProperties
                .getString(strLabelPrefix + "category"));
        this.lblOrganization.setText(objLanguageProperties
                .getString(strLabelPrefix + "organization")
                + strRequiredFlag);
        this.lblUser.setText(objLanguageProperties
                .getString(strLabelPrefix + "user")
                + strRequiredFlag);
        this.lblClinicalSpeciality
                .setText(objLanguageProperties
                        .getString(strLabelPrefix + "clinicalSpeciality"));
        this.btnClear.setText(objLanguageProperties
                .getString("button.clear"));
    }


}
