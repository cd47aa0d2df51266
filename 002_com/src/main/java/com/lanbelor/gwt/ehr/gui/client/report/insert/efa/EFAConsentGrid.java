/*
 * Builds an editable consent table in a three-row outer grid: header labels, a nested grid holding
 * one EFAConsent row widget per stakeholder, and an add button. Rows come from setStakeholder,
 * from a blank template, or from a copy of the last row. getStakeholder, getRecipients and
 * isConsentComplete read them back by walking column 0 of gridConsent and casting each widget.
 * Each row fills its person and role lists through asynchronous user-management calls and drops
 * replies for an organization that is no longer selected. The outer grid keeps the latest language
 * settings so that rows created later can be localized, and the row handlers set the shared
 * isMetadataModified flag.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.efa;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.OrganisationalRolesClientDto;
import com.melvitro.cldtouser.PolicyModuleRolesClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Grid of EFA consents, one row per stakeholder.
 */

public class EFAConsentGrid extends Grid implements LanguageChangeListener {

    /**
     * Handed unchanged to every row, where it becomes the organization list box items, after a
     * leading blank entry.
     */
    private SpiritOrganisationClientDto[] organizations = null;

    /**
     * Set to true by the change handlers of any row's organization, person and role lists and by a
     * row's remove button. Only clearData resets it; adding or loading rows leaves it unchanged.
     */
    private boolean isMetadataModified = false;

    /**
     * Its five columns line up with columns 0 to 4 of each row: date, organization, person, role
     * and the recipient checkbox under the info heading. clearData hides it, and so does removing
     * the last row; addNewConsent shows it again, and setStakeholder leaves its visibility
     * unchanged.
     */
    private Grid gridConsentHeader = null;
    private Label labelOrganization = null;
    private Label labelValidUntil = null;
    private Label labelPerson = null;
    private Label labelRole = null;
    private Label labelInfo = null;

    /**
     * Has one column, and cell 0 of each row must hold an EFAConsent, because every reader casts
     * that widget without checking its type.
     */
    private Grid gridConsent = null;

    private Button buttonAddConsent = null;

    /**
     * Number of days ahead used for the default valid-until date of each new row. The constructor
     * replaces this 28 with the configured value.
     */
    private int accessValidity = 28; //in days

    /**
     * Cached by changeLanguage so that rows created afterwards get the same localization as the
     * existing ones.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    /**
     * The configuration lookup runs before any widget is built, so an exception from it leaves the
     * component unconstructed.
     */
    public EFAConsentGrid(Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations) throws Exception {
        super(3, 1);

        this.organizations = organizations;

        accessValidity = portalConfiguration.getIntValue(new String[]{"Document Insert", "Case Record"},
                "AccessValidity");

        gridConsentHeader = new Grid(1, 5);
        gridConsentHeader.setCellSpacing(1);
        gridConsentHeader.setCellPadding(2);

        // These texts are shown only until changeLanguage replaces them with localized strings.
        labelOrganization = new Label("Organization");
        labelOrganization.setStyleName("label_normal_bold");

        labelValidUntil = new Label("ValidUntil");
        labelValidUntil.setStyleName("label_normal_bold");

        labelPerson = new Label("Person");
        labelPerson.setStyleName("label_normal_bold");

        labelRole = new Label("Role");
        labelRole.setStyleName("label_normal_bold");

        labelInfo = new Label("Info");
        labelInfo.setStyleName("label_normal_bold");

        // Starts with zero rows; later code adds rows one at a time by resizing by one row.
        gridConsent = new Grid();
        gridConsent.setCellPadding(0);
        gridConsent.setCellSpacing(0);

        buttonAddConsent = new Button("+ add consent");
        buttonAddConsent.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                addNewConsent();
            }
        });

        gridConsentHeader.setWidget(0, 0, labelValidUntil);
        gridConsentHeader.setWidget(0, 1, labelOrganization);
        gridConsentHeader.setWidget(0, 2, labelPerson);
        gridConsentHeader.setWidget(0, 3, labelRole);
        gridConsentHeader.setWidget(0, 4, labelInfo);
        // Each of the first four widths matches the 200px width given to the row widget below it,
        // which keeps the columns aligned.
        gridConsentHeader.getCellFormatter().setWidth(0, 0, "200px");
        gridConsentHeader.getCellFormatter().setWidth(0, 1, "200px");
        gridConsentHeader.getCellFormatter().setWidth(0, 2, "200px");
        gridConsentHeader.getCellFormatter().setWidth(0, 3, "200px");

        // Outer layout, top to bottom: header, rows, add button.
        setWidget(0, 0, gridConsentHeader);
        setWidget(1, 0, gridConsent);
        setWidget(2, 0, buttonAddConsent);
    }

    /**
     * Appends one row. With two existing rows, for example, it reads row 1's stakeholder, builds a
     * row from that data, grows the grid to three rows and places the new row at index 2.
     * Localization uses the cached language, so a language must have been received before this
     * runs.
     */
    private void addNewConsent() {

        // Shown again because clearData or removing the last row may have hidden it.
        gridConsentHeader.setVisible(true);

        int rows = gridConsent.getRowCount();

        EFAConsent efaConsent = null;
        if(rows == 0) {
            efaConsent = new EFAConsent(organizations);
            //localization
            efaConsent.onLanguageChange(null, direction, language);
        }
        else {
            //clone last row in grid
            efaConsent = (EFAConsent) gridConsent.getWidget(rows - 1, 0);
            // getStakeholder builds a new EFAPermission on each call, so the resets below change
            // only this copy and not the previous row.
            EFAPermission stakeholder = efaConsent.getStakeholder();

            //reset user info
            stakeholder.getPerson().setPerson(null);
            // The person and validity are dropped so the new row starts without them. The
            // organization and role stay in the copy and are preselected in the new row.
            stakeholder.setValidityTo(null);
            //the remaining information is taken over from the previous record
            efaConsent = new EFAConsent(stakeholder, organizations);
            //localization
            efaConsent.onLanguageChange(null, direction, language);
        }

        //add the row in the grid
        gridConsent.resize(rows + 1, 1);
        // The grid is resized first so that index rows exists when the widget is set.
        gridConsent.setWidget(rows, 0, efaConsent);
    }

    /**
     * Returns the component to an empty, unmodified state.
     */
    public void clearData() {
        gridConsentHeader.setVisible(false);

        isMetadataModified = false;
        //remove all rows
        gridConsent.clear();
        // clear() removes only the widgets. resize(0, 0) also removes the rows, so getRowCount
        // returns 0 for every loop that walks the grid later.
        gridConsent.resize(0, 0);
    }

    public boolean isMetadataModified() {
        return isMetadataModified;
    }

    /**
     * Appends one row per stakeholder and keeps any existing rows, so callers replace the content
     * by calling clearData first. It does not set isMetadataModified. Each row starts its own
     * asynchronous lookups while it is being built.
     */
    public void setStakeholder(List<EFAPermission> stakeholders) {

        for(EFAPermission stakeholder : stakeholders) {
            EFAConsent efaConsent = new EFAConsent(stakeholder, organizations);
            //localization
            efaConsent.onLanguageChange(null, direction, language);

            int rows = gridConsent.getRowCount();

            //add the row in the grid
            gridConsent.resize(rows + 1, 1);
            gridConsent.setWidget(rows, 0, efaConsent);
        }
    }

    /**
     * Returns the stakeholders in row order, each one built fresh from that row's current widget
     * values.
     */
    public List<EFAPermission> getStakeholder() {
        List<EFAPermission> stakeholders = new ArrayList<EFAPermission>();

        int rows = gridConsent.getRowCount();
        EFAConsent consent = null;
        for(int i = 0; i < rows; i++) {
            consent = (EFAConsent) gridConsent.getWidget(i, 0);
            stakeholders.add(consent.getStakeholder());
        }

        return stakeholders;
    }

    /**
     * Collects recipient entries only from rows whose recipient checkbox is ticked; an empty grid
     * gives an empty list.
     */
    public ArrayList<IntendedRecipientClientDto> getRecipients() {
        ArrayList<IntendedRecipientClientDto> recipients = new ArrayList<IntendedRecipientClientDto>();

        int rows = gridConsent.getRowCount();
        EFAConsent consent = null;
        for(int i = 0; i < rows; i++) {
            consent = (EFAConsent) gridConsent.getWidget(i, 0);

            if(consent.isRecipient()) {
                recipients.add(consent.getIntendedRecipientClientDto());
            }
        }

        return recipients;
    }

    /**
     * Returns true for an empty grid.
     */
    public boolean isConsentComplete() {
        boolean isConsentComplete = true;

        int rows = gridConsent.getRowCount();
        EFAConsent consent = null;
        for(int i = 0; i < rows; i++) {
            consent = (EFAConsent) gridConsent.getWidget(i, 0);
            // The row check is the left operand, so it runs for every row even after an earlier
            // row has failed, and each row gets its validation borders. If the order were swapped,
            // the && would short-circuit and skip marking the remaining rows.
            isConsentComplete = consent.isConsentComplete() && isConsentComplete;
        }

        return isConsentComplete;
    }

    //******** LanguageChangeListener methods

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
                                         LanguageProperties languageProperties) {
        changeLanguage(selectedLanguageCode, direction, languageProperties);
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        changeLanguage(selectedLanguageCode, direction, languageProperties);
    }

    /**
     * Stores the direction and properties for rows created later, relabels the header and add
     * button, and passes the same values on to each existing row.
     */
    private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        this.direction = direction;
        this.language = languageProperties;

        labelOrganization.setText(languageProperties.getString("efa.consent.organization"));
        labelValidUntil.setText(languageProperties.getString("efa.consent.valid.until"));
        labelPerson.setText(languageProperties.getString("efa.consent.person"));
        labelRole.setText(languageProperties.getString("efa.consent.role"));
        labelInfo.setText(languageProperties.getString("efa.consent.info"));
        buttonAddConsent.setText(languageProperties.getString("efa.consent.add"));

        EFAConsent consent = null;
        int rows = gridConsent.getRowCount();
        for(int i = 0; i < rows; i++) {
            consent = (EFAConsent) gridConsent.getWidget(i, 0);
            consent.onLanguageChange(selectedLanguageCode, direction, languageProperties);
        }
    }

    ///////////////////////////////////////EFAConsent///////////////////////////////////////////////

    class EFAConsent extends Grid implements LanguageChangeListener {

        /**
         * Each list box item carries an object: a SpiritOrganisationClientDto for organizations, a
         * SpiritUserClientDto for persons and the role String for roles. The leading blank entry
         * carries null, which the code treats as "nothing selected".
         */
        private SpiritSortableListBox listBoxOrganization = null;
        private DateBox dateBoxValidUntil = null;
        private SpiritSortableListBox listBoxPerson = null;
        private SpiritSortableListBox listBoxRole = null;
        private CheckBox checkBoxRecipient = null;
        private Button buttonRemove = null;

        /**
         * Builds a blank row and then restores saved values. It selects the first institution OID,
         * loads the users of that organization, and re-selects the saved person and role once the
         * reply arrives. If no institution matches, the selected organization is null and the
         * lookup returns at once, which leaves person and role empty.
         */
        public EFAConsent(EFAPermission stakeholder, SpiritOrganisationClientDto[] organizations) {
            this(organizations);

            AuthorMetadataClientDto person = stakeholder.getPerson();

            if(person.getInstitution() != null && person.getInstitution().size() != 0) {
                listBoxOrganization.setSelectedValue(person.getInstitution().get(0), true);            }

            SpiritOrganisationClientDto organization = (SpiritOrganisationClientDto) listBoxOrganization.getSelectedObject();

            getUsersRelatedToOrganization(organization, person.getPerson(), person.getRole());

            // Replaces the default date set by the delegated constructor with the stored validity,
            // converted from UTC to client time.
            dateBoxValidUntil.setValue(EhrDateTimeFormater.convertUTCtoClientTime(stakeholder.getValidityTo()));

        }

        /**
         * Builds the six-column row with default values and no server calls; only the organization
         * list is filled at this point.
         */
        public EFAConsent(SpiritOrganisationClientDto[] organizations) {
            super(1, 6);

            List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
            items.add(new SpiritListBoxItem("", "", null));
            for(SpiritOrganisationClientDto organization : organizations) {
                items.add(new SpiritListBoxItem(
                        organization.getOrganisationName(),
                        organization.getOid(),
                        organization));
            }

            listBoxOrganization = new SpiritSortableListBox();
            listBoxOrganization.initListBox(items);
            // Picking the blank organization empties the person and role lists. Any other choice
            // reloads both lists for that organization without preselecting anything.
            listBoxOrganization.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    isMetadataModified = true;

                    SpiritOrganisationClientDto organization = (SpiritOrganisationClientDto) listBoxOrganization.getSelectedObject();

                    if(organization == null) {
                        listBoxPerson.clear();
                        listBoxRole.clear();
                        return;
                    }

                    getUsersRelatedToOrganization(organization, null, null);
                    requestOrganisationRoles(organization, null);
                }
            });

            // accessValidity * 24 * 60 * 60 is computed as an int and only then multiplied by the
            // long 1000L. For 28 days this gives 2,419,200 seconds, which becomes 2,419,200,000 ms
            // added to the current time.
            long acessUntil = System.currentTimeMillis() + accessValidity * 24 * 60 * 60 * 1000L;
            Date accessUntilDate = new Date(acessUntil);
            // The time of day is set to local midnight, so the default date shows 00:00:00 in the
            // pattern below.
            accessUntilDate.setHours(0);
            accessUntilDate.setMinutes(0);
            accessUntilDate.setSeconds(0);
            DatePicker datePicker = new DatePicker();
            datePicker.setVisibleYearCount(100);
            datePicker.setYearAndMonthDropdownVisible(true);
            datePicker.setYearArrowsVisible(true);
            dateBoxValidUntil = new DateBox(datePicker, accessUntilDate,
                    new DateBox.DefaultFormat(DateTimeFormat.getFormat("yyyy.MM.dd HH:mm:ss")));


            listBoxPerson = new SpiritSortableListBox();
            // When a real person is picked, the roles list is rebuilt from that user's own
            // organisational roles. Picking the blank entry returns early and keeps the current
            // role list.
            listBoxPerson.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    isMetadataModified = true;

                    SpiritUserClientDto user = (SpiritUserClientDto) listBoxPerson.getSelectedObject();
                    if(user == null) {
                        return;
                    }

                    requestUserRoles(null);
                }
            });

            listBoxRole = new SpiritSortableListBox();
            listBoxRole.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    isMetadataModified = true;
                }
            });

            checkBoxRecipient = new CheckBox();

            buttonRemove = new Button("remove");
            // Removes this row by finding the grid row whose widget equals this EFAConsent, marks
            // the data as modified, and hides the header once no rows are left.
            buttonRemove.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    for(int i = 0; i < gridConsent.getRowCount(); i++) {
                        Widget w = gridConsent.getWidget(i, 0);
                        if(w != null && w.equals(EFAConsent.this)) {
                            gridConsent.removeRow(i);
                        }
                    }

                    isMetadataModified = true;

                    if(gridConsent.getRowCount() == 0) {
                        gridConsentHeader.setVisible(false);
                    }
                }
            });

            // The column order here must match the header grid so that labels and inputs line up.
            setWidget(0, 0, dateBoxValidUntil);
            setWidget(0, 1, listBoxOrganization);
            setWidget(0, 2, listBoxPerson);
            setWidget(0, 3, listBoxRole);
            setWidget(0, 4, checkBoxRecipient);
            setWidget(0, 5, buttonRemove);

            listBoxOrganization.setWidth("200px");
            dateBoxValidUntil.setWidth("200px");
            listBoxPerson.setWidth("200px");
            listBoxRole.setWidth("200px");
        }

        /**
         * Queries the users of an organization and fills the person list. On success it either
         * re-selects selectedPerson and loads that user's roles, or, when no person is given,
         * loads the organization roles. A null organization sends no request, and a failure leaves
         * both lists as they were.
         */
        private void getUsersRelatedToOrganization(final SpiritOrganisationClientDto organization, final String selectedPerson, final List<String> selectedRoles) {
            if(organization == null) {
                return;
            }

            // The request is described by a user DTO whose login organisation is the chosen
            // organization and whose login application is "SpiritEHR".
            SpiritUserClientDto userOrganization = new SpiritUserClientDto();
            userOrganization.setLoginOrganisation(organization);
            userOrganization.setLoginApplication("SpiritEHR");

            UserRq request = new UserRq(userOrganization);
            request.setReturnAttributes( new String[] {"cn", "sn", "givenName", "displayName", "title", "uid", "employeeType", "businessCategory", "o"} );
            EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(request,
                    new EhrPortalCallback<UserMultiRsp>(
                        new AsyncCallback<UserMultiRsp>() {
                            @Override
                            public void onFailure(Throwable caught) {
                            }

                            @Override
                            public void onSuccess(UserMultiRsp result) {
                                // A reply for an organization no longer selected is dropped.
                                if(organization != listBoxOrganization.getSelectedObject()) {
                                    return;
                                }
                                SpiritUserClientDto[] users = result.getUsers();
                                // When the reply has no users, the person list keeps its old
                                // items, but the selection steps below still run.
                                if(users != null) {
                                    List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
                                    items.add(new SpiritListBoxItem("", "", null));
                                    for(SpiritUserClientDto user : users) {
                                        // The item value is the user's first uid, which
                                        // getStakeholder saves as the person. A stored person can
                                        // therefore be re-selected by that same value.
                                        items.add(new SpiritListBoxItem(user.getStringFormat(), user.getUid()[0], user));
                                    }
                                    listBoxPerson.initListBox(items);
                                }

                                // The saved person is selected first because requestUserRoles
                                // reads the selected user from the list.
                                if(selectedPerson != null) {
                                    listBoxPerson.setSelectedValue(selectedPerson, true);
                                    requestUserRoles(selectedRoles);
                                }
                                else {
                                    requestOrganisationRoles(organization, selectedRoles);
                                }
                            }
                        })
                    );
        }

        /**
         * Sends the same user query as getUsersRelatedToOrganization but builds the role list from
         * each returned user's login role. The label, value and object of each item are all that
         * role string.
         */
        private void requestOrganisationRoles(final SpiritOrganisationClientDto organization, final List<String> selectedRoles) {
            SpiritUserClientDto userOrganization = new SpiritUserClientDto();
            userOrganization.setLoginOrganisation(organization);
            userOrganization.setLoginApplication("SpiritEHR");

            UserRq request = new UserRq(userOrganization);
            request.setReturnAttributes( new String[] {"cn", "sn", "givenName", "displayName", "title", "uid", "employeeType", "businessCategory", "o"} );
            EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(request,
                    new EhrPortalCallback<UserMultiRsp>(
                        new AsyncCallback<UserMultiRsp>() {
                            @Override
                            public void onFailure(Throwable caught) {
                            }

                            @Override
                            public void onSuccess(UserMultiRsp result) {
                                // Drops replies for an organization that is no longer selected, as
                                // in the user lookup.
                                if(organization != listBoxOrganization.getSelectedObject()) {
                                    return;
                                }
                                SpiritUserClientDto[] users = result.getUsers();
                                if(users != null) {
                                    List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
                                    items.add(new SpiritListBoxItem("", "", null));
                                    for(SpiritUserClientDto user : users) {
                                        items.add(new SpiritListBoxItem(user.getLoginRole(), user.getLoginRole(), user.getLoginRole()));
                                    }
                                    listBoxRole.initListBox(items);
                                }

                                // Only the first saved role is used, because getStakeholder stores
                                // at most one role per row.
                                if(selectedRoles != null && !selectedRoles.isEmpty()) {
                                    listBoxRole.setSelectedValue(selectedRoles.get(0), true);
                                }
                            }
                        })
                    );
        }

        /**
         * Builds the role list locally, without a server call, from the selected user's
         * organisational roles. It uses only the entry whose organisation DN equals the selected
         * organization's DN and the module named "SpiritEHR" in any letter case. If no user is
         * selected or nothing matches, the role list stays unchanged.
         */
        private void requestUserRoles(List<String> selectedRoles) {
            SpiritOrganisationClientDto organization = (SpiritOrganisationClientDto) listBoxOrganization.getSelectedObject();
            SpiritUserClientDto user = (SpiritUserClientDto) listBoxPerson.getSelectedObject();

            if(user != null) {
                List<OrganisationalRolesClientDto> organisationalRoles = user.getOrganisationalRoles();

                if(organisationalRoles != null) {
                    for(OrganisationalRolesClientDto organisationalRole : organisationalRoles) {
                        if(organisationalRole.getOrganisationDN() != null &&
                                organisationalRole.getOrganisationDN()
                                    .equals(organization.getOrganisationDN())) {

                            List<PolicyModuleRolesClientDto> moduleRoles = organisationalRole.getModuleRoles();

                            if(moduleRoles != null) {
                                for(PolicyModuleRolesClientDto moduleRole : moduleRoles) {
                                    if(moduleRole.getModule().equalsIgnoreCase("SpiritEHR")) {
                                        String[] roles = moduleRole.getRoles();

                                        List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
                                        items.add(new SpiritListBoxItem("", "", null));
                                        for(String role : roles) {
                                            items.add(new SpiritListBoxItem(role, role, role));
                                        }
                                        listBoxRole.initListBox(items);

                                        //preselect the role if the user has only one
                                        if(items.size() == 2) {
                                            listBoxRole.setSelectedValue(items.get(1).getValue());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A saved role is applied last, so it overrides the single-role preselection above.
            if(selectedRoles != null && !selectedRoles.isEmpty()) {
                listBoxRole.setSelectedValue(selectedRoles.get(0), true);
            }
        }

        /**
         * A row passes when it has an organization and a date, and also a role whenever a person
         * is selected. A row with no person needs no role.
         */
        public boolean isConsentComplete() {
            boolean isComplete = true;

            if(listBoxOrganization.getSelectedValue() == null) {
                // addStyleName keeps the widget's other style names. clearValidationBorder removes
                // only this one, and only when the whole row passes.
                listBoxOrganization.addStyleName("validationFailedBorder");
                isComplete = false;
            }

            if(dateBoxValidUntil.getValue() == null) {
                dateBoxValidUntil.addStyleName("validationFailedBorder");
                isComplete = false;
            }

            if(listBoxPerson.getSelectedValue() != null && listBoxRole.getSelectedValue() == null) {
                listBoxRole.addStyleName("validationFailedBorder");
                isComplete = false;
            }

            if(isComplete) {
                clearValidationBorder();
            }
            return isComplete;
        }

        private void clearValidationBorder() {
            listBoxOrganization.removeStyleName("validationFailedBorder");
            dateBoxValidUntil.removeStyleName("validationFailedBorder");
            listBoxRole.removeStyleName("validationFailedBorder");
        }

        public boolean isRecipient() {
            return checkBoxRecipient.getValue();
        }

        /**
         * Builds new DTOs from the current widget values on each call: the organization OID as the
         * only institution (or none), the person's first uid if one is chosen, the selected role
         * if any, the date converted to UTC, and the recipient flag.
         */
        public EFAPermission getStakeholder() {

            AuthorMetadataClientDto person = new AuthorMetadataClientDto();

            ArrayList<String> institutions = new ArrayList<String>();
            if(listBoxOrganization.getSelectedObject() != null) {
                institutions.add(((SpiritOrganisationClientDto) listBoxOrganization.getSelectedObject()).getOid());
            }
            person.setInstitution(institutions);

            if(listBoxPerson.getSelectedObject() != null) {
                person.setPerson(((SpiritUserClientDto) listBoxPerson.getSelectedObject()).getUid()[0]);
            }


            ArrayList<String> roles = new ArrayList<String>();
            if(listBoxRole.getSelectedObject() != null) {
                roles.add((String) listBoxRole.getSelectedObject());
            }
            person.setRole(roles);

            return new EFAPermission(person,
                    EhrDateTimeFormater.convertClientTimeToUTC(dateBoxValidUntil.getValue()),
                    checkBoxRecipient.getValue());
        }

        /**
         * Callers use this only for rows marked as recipient. It expects an organization to be
         * selected; the person is set only when one is chosen.
         */
        public IntendedRecipientClientDto getIntendedRecipientClientDto() {
            IntendedRecipientClientDto recipient = new IntendedRecipientClientDto();

            recipient.setOrganisation(((SpiritOrganisationClientDto) listBoxOrganization.getSelectedObject()).getXONFormat());
            if(listBoxPerson.getSelectedObject() != null) {
                recipient.setPerson(((SpiritUserClientDto) listBoxPerson.getSelectedObject()).getXCNFormat());
            }

            return recipient;
        }

        //******** LanguageChangeListener methods

        @Override
        public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
                                                 LanguageProperties languageProperties) {
            // Both language callbacks update only the remove button. The outer grid passes a null
            // language code when it localizes a newly created row.
            buttonRemove.setText(languageProperties.getString("efa.consent.remove"));
        }

        @Override
        public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
                                         LanguageProperties languageProperties) {
            buttonRemove.setText(languageProperties.getString("efa.consent.remove"));
        }
    }
}
