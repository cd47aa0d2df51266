/*
 * Renders a three-column GWT grid that compares two patient DTOs, a survivor and a donor, and can
 * also build a matching three-line CSV text. The constructor reads the config, sizes the grid to
 * zero rows and three columns, inserts a separate header row and builds the set of skipped value
 * indexes. createPatientComparison clears the grid, adds one row per displayable DTO value and
 * then one row per patient ID domain, and styles each row whose two values differ. Helper methods
 * resolve domains and PIDs for those rows. onLanguageChange stores the event for later comparisons
 * and re-translates existing cells from keys saved on each cell element as DOM properties.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientcompare;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.ui.widget.html.TableHead;
import com.lanbelor.gwt.gui.client.ui.widget.html.TableHeader;
import com.lanbelor.gwt.gui.client.ui.widget.html.TableRow;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Column 0 holds the attribute name, column 1 the survivor value and column 2 the donor value.
 * Rows live in the grid body while the header sits in its own head element, so growing or clearing
 * rows never touches the header.
 */
public class PatientCompareTable extends Grid implements LanguageListener {
    // ~ Instance fields ==============================================================================================
    protected LanguageEvent currentLanguage;
    protected ClientFactory clientFactory;
    /**
     * Domains used to turn a domain ID into a display name. The list object is created once and
     * only its contents are replaced, so a reference handed out by getAvailableDomains stays the
     * one used here.
     */
    protected List<Domain> availableDomains;

    /**
     * When set, a PID row whose domain ID equals this domain's domain() is repeated as an extra
     * "Ssn" row at the top of the body.
     */
    protected Domain domainSsn;
    /**
     * Indexes into the survivor DTO's value array that createPatientComparison skips; filled by
     * initPatientAttributesToSkip with fixed indexes plus any from the config.
     */
    protected HashSet<Integer> patientAttributesToSkip;

    protected TableHead tableHead;
    protected TableRow tableRow;

    protected TableHeader headerAttribute;
    protected TableHeader headerSurvivor;
    protected TableHeader headerDonor;

    /**
     * Result of the last comparison; null after clearTable, when export is disabled, or when the
     * comparison stopped early.
     */
    protected String csvPatientComparisonTable;
    protected boolean patientComparisonExportEnabled = true;
    /**
     * Names of JavaScript properties stored on cell elements: the raw DTO field name, the
     * translation key of the attribute text, and the translation key for the cell's "label"
     * attribute. onLanguageChange reads them back to re-translate cells.
     */
    protected String propertyFieldNameAttribute = "fieldNameAttribute";
    protected String propertyLanguageKeyAttribute = "langKeyAttribute";
    protected String propertyLanguageKeyLabel = "langKeyLabel";
    protected PatientCompareTableConfig patientCompareTableConfig;

    // ~ Constructors =================================================================================================
    public PatientCompareTable(ClientFactory clientFactory, PatientCompareTableConfig patientCompareTableConfig) {
        // A non-null client factory is required, because initPatientAttributesToSkip calls its
        // logger in every branch once a config is present.
        super();
        this.clientFactory = clientFactory;
        if (patientCompareTableConfig == null) {
            throw new IllegalArgumentException("Given PatientCompareTableConfig is NULL!");
        }
        this.patientCompareTableConfig = patientCompareTableConfig;
        this.availableDomains = new ArrayList<>();
        // The config's domains are copied into a new list, so clearing or refilling this list
        // through setAvailableDomains does not change the config's own list.
        if (patientCompareTableConfig.getAvailableDomains() != null && !patientCompareTableConfig.getAvailableDomains().isEmpty()) {
            this.availableDomains.addAll(patientCompareTableConfig.getAvailableDomains());
        }
        this.domainSsn = patientCompareTableConfig.getDomainSsn();
        this.patientComparisonExportEnabled = patientCompareTableConfig.isPatientComparisonExportEnabled();
        this.addStyleName("tablePatientMergeCompare");
        this.setBorderWidth(2);
        // Zero body rows and exactly three columns; createPatientComparison grows the row count
        // one at a time and reuses getColumnCount() for the width.
        this.resize(0, 3);
        // initPatientAttributesToSkip has to run after patientCompareTableConfig is assigned,
        // since it reads the extra indexes from it.
        this.initHeader();
        this.initPatientAttributesToSkip();
    }

    // ~ Methods ======================================================================================================
    protected void initHeader() {
        // Builds one head row with three header cells. Their English texts are replaced by
        // onLanguageChange, which is why the three cell references are kept in fields.
        tableHead = new TableHead();
        tableRow = new TableRow();
        tableRow.addStyleName("themeColorBBackground");
        tableRow.addStyleName("tablePatientMergeCompareRowHeader");
        tableHead.add(tableRow);

        headerAttribute = new TableHeader();
        headerAttribute.getElement().setInnerText("Attribute");
        tableRow.add(headerAttribute);

        headerSurvivor = new TableHeader();
        headerSurvivor.getElement().setInnerText("Survivor");
        tableRow.add(headerSurvivor);

        headerDonor = new TableHeader();
        headerDonor.getElement().setInnerText("Donor");
        tableRow.add(headerDonor);

        // Inserted as the first child of the table element, so it comes before the body rows that
        // Grid manages.
        DOM.insertChild(getElement(), tableHead.getElement(), 0);
    }

    /**
     * The set starts with six fixed indexes and then adds the config's indexes. Duplicates
     * collapse because it is a set, and config entries can only add skips, never remove the fixed
     * ones.
     */
    protected void initPatientAttributesToSkip() {
        // Indexes of DTO attributes that are never shown in the comparison
        patientAttributesToSkip = new HashSet<>();
        patientAttributesToSkip.add(35);
        patientAttributesToSkip.add(55);
        patientAttributesToSkip.add(59);
        patientAttributesToSkip.add(60);
        patientAttributesToSkip.add(68);
        patientAttributesToSkip.add(69);

        // The constructor already rejects a null config, so this check only matters for other
        // callers of this method.
        if (patientCompareTableConfig != null) {
            Integer[] toSkipFromConfig = patientCompareTableConfig.getPatientAttributesToSkip();
            if (toSkipFromConfig != null && toSkipFromConfig.length > 0) {
                clientFactory.getLogger().debug("PatientCompareTable-initPatientAttributesToSkip: patientAttributesToSkip from cfg available -> do add");
                for (Integer current: toSkipFromConfig) {
                    clientFactory.getLogger().debug("PatientCompareTable-initPatientAttributesToSkip-add: " + current);
                    this.patientAttributesToSkip.add(current);
                }
            } else {
                clientFactory.getLogger().debug("PatientCompareTable-initPatientAttributesToSkip: patientAttributesToSkip from cfg not available -> do nothing");
            }
        }
    }

    /**
     * resizeRows(0) drops every body row but keeps the three columns and the separate header. The
     * CSV is reset at the same time, so an export never outlives the table it was built from.
     */
    public void clearTable() {
        this.resizeRows(0);
        this.csvPatientComparisonTable = null;
    }

    /**
     * Builds the table in two passes: first the DTO attribute values, then the PIDs grouped by
     * domain ID. Each row appends exactly one field to each of three CSV builders (header,
     * survivor, donor), which keeps the three CSV lines column-aligned. If either patient is null,
     * or no DtoInfo can be found, the method ends with an empty table and a null CSV.
     */
    public void createPatientComparison(EhrPatientClientDto patientSurvivor, EhrPatientClientDto patientDonor) {
        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-start");
        this.clearTable();
        if (patientSurvivor != null && patientDonor != null) {
            clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-dtoValues = patientSurvivor.getValues()");
            // currentLanguage is set only by onLanguageChange. Translations are read from it once
            // per call, and the English literals apply only while no event has arrived.
            String attributeTranslated = currentLanguage != null ? currentLanguage.getLanguageProperties().getString("general.attribute") : "Attribute";
            String survivorTranslated = currentLanguage != null ? currentLanguage.getLanguageProperties().getString("general.patient.survivor") : "Survivor";
            String donorTranslated = currentLanguage != null ? currentLanguage.getLanguageProperties().getString("general.patient.donor") : "Donor";
            StringBuilder stringBuilderHeader = new StringBuilder();
            // The first CSV field of each line labels that line: the untranslated "Patient" for
            // the header line, and the translated survivor and donor labels for the other two.
            stringBuilderHeader.append("Patient");

            StringBuilder stringBuilderSurvivor = new StringBuilder();
            stringBuilderSurvivor.append(survivorTranslated);

            StringBuilder stringBuilderDonor = new StringBuilder();
            stringBuilderDonor.append(donorTranslated);

            String csvNoValue = "-";
            // Value indexes come from the survivor, and the donor is read with the same index i.
            // Both DTOs are therefore expected to share the survivor's field layout, and field
            // names come from the survivor's DtoInfo at that index.
            Object[] dtoValues = patientSurvivor.getValues();
            DtoInfo dtoInfo = null;
            // A failing lookup is only logged. dtoInfo then stays null and the next check ends the
            // comparison without any rows.
            try {
                clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-dtoInfo = DtoGroupInfoFac.getInfoFac");
                dtoInfo = DtoGroupInfoFac.getInfoFac(patientSurvivor.getDtoGroupIndex()).getDtoInfo(patientSurvivor.getDtoDictIndex());
            } catch (Exception e) {
                GWT.log("Error during comparison", e);
            }
            if (dtoInfo == null) {
                clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-dtoInfo: No DtoInfo available -> no comparison possible");
                return;
            }
            for (int i = 0; i < dtoValues.length; i++) {
                clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-Object currentValueSurvivor = patientSurvivor.getValue(i)");
                // The skip check comes before any value is read, so a skipped index never adds a
                // row or a CSV field.
                if (this.patientAttributesToSkip.contains(i)) {
                    continue;
                }
                Object currentValueSurvivor = patientSurvivor.getValue(i);
                Object currentValueDonor = patientDonor.getValue(i);
                clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-value-survivor: " + patientSurvivor.getValue(i));
                clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-value-donor: " + patientDonor.getValue(i));
                // A row is dropped only when both sides are null, or both are strings that are
                // blank after trimming. A null survivor with a blank donor string still gets a
                // row, and because Objects.equals(null, "") is false it is styled as different.
                if (currentValueSurvivor == null && currentValueDonor == null) {
                    clientFactory.getLogger().debug(
                            "PatientCompareTable-createPatientComparison-values: Value of survivor and donor are both null -> no comparison possible");
                    continue;
                } else if (currentValueSurvivor instanceof String && currentValueDonor instanceof String) {
                    String currentValueSurvivorString = (String) currentValueSurvivor;
                    String currentValueDonorString = (String) currentValueDonor;
                    if (currentValueSurvivorString.trim().isEmpty() && currentValueDonorString.trim().isEmpty()) {
                        clientFactory.getLogger().debug(
                                "PatientCompareTable-createPatientComparison-values: Value of survivor and donor are both empty -> no comparison possible");
                        continue;
                    }
                }
                // Resize the display table - add attribute row
                this.resize((this.getRowCount() + 1), this.getColumnCount());
                // The grid has just grown by one row and the new row is the last one. For example,
                // growing from 4 to 5 rows gives rowIndex 4.
                int rowIndex = this.getRowCount() - 1;
                String fieldName = dtoInfo.getFields()[i].getName();
                clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-Add a row for the attribute '" + fieldName + "'");
                // Create and set the attribute display text
                String langKeyAttribute = this.createLanguageKeyAttribute(fieldName);
                // The translation key is "general.patient.dto.field." plus the field name. Without
                // a language event, or when that key has no translation, the raw field name is
                // shown.
                String fieldNameTranslated = currentLanguage != null ? currentLanguage.getLanguageProperties().getStringOrDefault(langKeyAttribute, fieldName)
                        : fieldName;
                this.setText(rowIndex, 0, fieldNameTranslated);
                // The "label" attribute carries the translated column heading for the cell. The
                // three properties let onLanguageChange later re-translate both the text and that
                // label.
                this.getCellFormatter().getElement(rowIndex, 0).setAttribute("label", attributeTranslated);
                this.getCellFormatter().getElement(rowIndex, 0).setPropertyString(this.propertyFieldNameAttribute, fieldName);
                this.getCellFormatter().getElement(rowIndex, 0).setPropertyString(this.propertyLanguageKeyAttribute, langKeyAttribute);
                this.getCellFormatter().getElement(rowIndex, 0).setPropertyString(this.propertyLanguageKeyLabel, "general.attribute");
                this.appendToCsvStringBuilder(fieldNameTranslated, stringBuilderHeader);
                // Set the survivor value - if not null
                if (currentValueSurvivor != null) {
                    this.setText(rowIndex, 1, currentValueSurvivor.toString());
                    this.getCellFormatter().getElement(rowIndex, 1).setAttribute("label", survivorTranslated);
                    this.getCellFormatter().getElement(rowIndex, 1).setPropertyString(this.propertyLanguageKeyLabel, "general.patient.survivor");
                    this.appendToCsvStringBuilder(currentValueSurvivor.toString(), stringBuilderSurvivor);
                } else {
                    // A null side leaves its cell empty and stores no label key, but it still adds
                    // the "-" placeholder so the three CSV lines keep equal field counts.
                    this.appendToCsvStringBuilder(csvNoValue, stringBuilderSurvivor);
                }
                // Set the donor value - if not null
                if (currentValueDonor != null) {
                    this.setText(rowIndex, 2, currentValueDonor.toString());
                    this.getCellFormatter().getElement(rowIndex, 2).setAttribute("label", donorTranslated);
                    this.getCellFormatter().getElement(rowIndex, 2).setPropertyString(this.propertyLanguageKeyLabel, "general.patient.donor");
                    this.appendToCsvStringBuilder(currentValueDonor.toString(), stringBuilderDonor);
                } else {
                    this.appendToCsvStringBuilder(csvNoValue, stringBuilderDonor);
                }
                // ... and style the whole row
                if (!Objects.equals(currentValueSurvivor, currentValueDonor)) // if NOT equals
                    this.getRowFormatter().addStyleName(rowIndex, "tablePatientMergeCompareRowDifferent");
            }
            // Domain
            clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-Domains");
            // The domain IDs are the union of both patients' valid PIDs. The union is built in a
            // HashSet, so the order of the PID rows is not guaranteed.
            List<String> domainIdsToDisplay = this.getDomainIdsFromPatients(patientSurvivor, patientDonor);
            // Excluded IDs are removed through the iterator so the list can change during the
            // loop. An ID that matches a do-not-exclude pattern is kept even if an exclude pattern
            // also matches it.
            if (patientCompareTableConfig != null) {
                String[] excludeDomainIds = this.patientCompareTableConfig.getDomainIdsExclude();
                if (excludeDomainIds != null && excludeDomainIds.length > 0) {
                    clientFactory.getLogger().debug("PatientCompareTable-excludeDomainIds: excludes are available -> start");
                    Iterator<String> iterator = domainIdsToDisplay.iterator();
                    while (iterator.hasNext()) {
                        String currentDomainId = iterator.next();
                        clientFactory.getLogger().debug("PatientCompareTable-excludeDomainIds-currentDomainId: " + currentDomainId);
                        if (this.excludeDomainId(currentDomainId, excludeDomainIds, this.patientCompareTableConfig.getDomainIdsToNotExclude())) {
                            clientFactory.getLogger().debug("PatientCompareTable-excludeDomainIds: remove");
                            iterator.remove();
                        } else {
                            clientFactory.getLogger().debug("PatientCompareTable-excludeDomainIds: retain");
                        }
                    }
                } else {
                    clientFactory.getLogger().debug("PatientCompareTable-excludeDomainIds: no excludes available -> do nothing");
                }
            }
            for (String currentDomainId : domainIdsToDisplay) {
                GWT.log("PatientCompareTable-currentDomainId: " + currentDomainId);
                // Resize the display table - add pid row
                this.resize((this.getRowCount() + 1), this.getColumnCount());
                int rowIndexPid = this.getRowCount() - 1;
                String domainDisplayName = currentDomainId;
                // Without a matching Domain the raw domain ID is shown. With a match the text is
                // display() followed by the ID in parentheses, for example "Main (1.2.3)".
                if (this.availableDomains != null && !this.availableDomains.isEmpty()) {
                    Domain currentDomain = null;
                    try {
                        currentDomain = getDomainById(this.availableDomains, currentDomainId);
                    } catch (Exception e) {
                        clientFactory.getLogger().error(e.getMessage(), e);
                    }
                    if (currentDomain != null) {
                        domainDisplayName = currentDomain.display() + " (" + currentDomain.domain() + ")";
                    }
                }
                // PID rows store no attribute language key, so onLanguageChange refreshes only
                // their labels and leaves the domain name text as it is.
                this.setText(rowIndexPid, 0, domainDisplayName); // attribute
                this.getCellFormatter().getElement(rowIndexPid, 0).setAttribute("label", attributeTranslated);
                this.getCellFormatter().getElement(rowIndexPid, 0).setPropertyString(this.propertyLanguageKeyLabel, "general.attribute");
                this.appendToCsvStringBuilder(domainDisplayName, stringBuilderHeader);
                // Each side gets its first PID whose domain ID equals the current one. A side
                // without one shows an empty cell and "-" in the CSV.
                EhrPIDClientDto pidDtoPatientSurvivor = getPidOfDomain(patientSurvivor, currentDomainId);
                EhrPIDClientDto pidDtoPatientDonor = getPidOfDomain(patientDonor, currentDomainId);
                String pidSurvivor = null;
                String pidDonor = null;
                // Set the survivor pid value
                if (pidDtoPatientSurvivor != null) {
                    pidSurvivor = pidDtoPatientSurvivor.getPatientID();
                    this.setText(rowIndexPid, 1, pidSurvivor);
                    this.getCellFormatter().getElement(rowIndexPid, 1).setAttribute("label", survivorTranslated);
                    this.getCellFormatter().getElement(rowIndexPid, 1).setPropertyString(this.propertyLanguageKeyLabel, "general.patient.survivor");
                    this.appendToCsvStringBuilder(pidSurvivor, stringBuilderSurvivor);
                } else {
                    this.appendToCsvStringBuilder(csvNoValue, stringBuilderSurvivor);
                }
                // Set the donor pid value
                if (pidDtoPatientDonor != null) {
                    pidDonor = pidDtoPatientDonor.getPatientID();
                    this.setText(rowIndexPid, 2, pidDonor);
                    this.getCellFormatter().getElement(rowIndexPid, 2).setAttribute("label", donorTranslated);
                    this.getCellFormatter().getElement(rowIndexPid, 2).setPropertyString(this.propertyLanguageKeyLabel, "general.patient.donor");
                    this.appendToCsvStringBuilder(pidDonor, stringBuilderDonor);
                } else {
                    this.appendToCsvStringBuilder(csvNoValue, stringBuilderDonor);
                }
                // ... and style the whole row
                boolean pidIsEquals = Objects.equals(pidSurvivor, pidDonor);
                if (!pidIsEquals) {
                    this.getRowFormatter().addStyleName(rowIndexPid, "tablePatientMergeCompareRowDifferent");
                }
                // For the SSN domain, a second row with the same PIDs is inserted at body index 0,
                // which pushes every existing row down by one. Its CSV fields are still appended
                // at the end of each line, after this domain's PID column, so the CSV column order
                // differs from the table's row order.
                if (this.domainSsn != null) {
                    clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-Ssn");
                    if (Objects.equals(currentDomainId, this.domainSsn.domain())) {
                        int ssnRowIndex = 0;
                        this.insertRow(ssnRowIndex);
                        // attribute
                        String langKeyAttribute = "ModulePatientMerge.module.patient.attribute.Ssn";
                        String ssnTranslated = currentLanguage != null ? currentLanguage.getLanguageProperties().getString(langKeyAttribute) : "Ssn";
                        this.setText(ssnRowIndex, 0, ssnTranslated);
                        this.getCellFormatter().getElement(ssnRowIndex, 0).setPropertyString(this.propertyLanguageKeyAttribute, langKeyAttribute);
                        this.getCellFormatter().getElement(ssnRowIndex, 0).setAttribute("label", attributeTranslated);
                        this.getCellFormatter().getElement(ssnRowIndex, 0).setPropertyString(this.propertyLanguageKeyLabel, "general.attribute");
                        this.appendToCsvStringBuilder(ssnTranslated, stringBuilderHeader);
                        // pid of survivor
                        if (pidDtoPatientSurvivor != null) {
                            pidSurvivor = pidDtoPatientSurvivor.getPatientID();
                            this.setText(ssnRowIndex, 1, pidSurvivor);
                            this.getCellFormatter().getElement(ssnRowIndex, 1).setAttribute("label", survivorTranslated);
                            this.getCellFormatter().getElement(ssnRowIndex, 1).setPropertyString(this.propertyLanguageKeyLabel, "general.patient.survivor");
                            this.appendToCsvStringBuilder(pidSurvivor, stringBuilderSurvivor);
                        } else {
                            this.appendToCsvStringBuilder(csvNoValue, stringBuilderSurvivor);
                        }
                        // pid of donor
                        if (pidDtoPatientDonor != null) {
                            pidDonor = pidDtoPatientDonor.getPatientID();
                            this.setText(ssnRowIndex, 2, pidDonor);
                            this.getCellFormatter().getElement(ssnRowIndex, 2).setAttribute("label", donorTranslated);
                            this.getCellFormatter().getElement(ssnRowIndex, 2).setPropertyString(this.propertyLanguageKeyLabel, "general.patient.donor");
                            this.appendToCsvStringBuilder(pidDonor, stringBuilderDonor);
                        } else {
                            this.appendToCsvStringBuilder(csvNoValue, stringBuilderDonor);
                        }
                        if (!pidIsEquals) { // if NOT equal
                            this.getRowFormatter().addStyleName(ssnRowIndex, "tablePatientMergeCompareRowDifferent");
                        }
                    }
                }
            }

            // The CSV is three lines joined by "\n" with no trailing newline. For example: header
            // "Patient,name", survivor "Survivor,\"Doe, John\"", donor "Donor,-". When export is
            // off the builders kept only their first field and nothing is stored.
            if (patientComparisonExportEnabled) {
                StringBuilder stringBuilderTableCompare = new StringBuilder();
                stringBuilderTableCompare.append(stringBuilderHeader.toString());
                stringBuilderTableCompare.append("\n");
                stringBuilderTableCompare.append(stringBuilderSurvivor.toString());
                stringBuilderTableCompare.append("\n");
                stringBuilderTableCompare.append(stringBuilderDonor.toString());
                this.csvPatientComparisonTable = stringBuilderTableCompare.toString();
            }
        }
        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-end");
    }

    /**
     * Returns the first domain whose domain() equals domainId, or null. A null list, or a null
     * domainId with a non-empty list, throws inside the try; the exception is only logged and the
     * result is still null.
     */
    protected Domain getDomainById(List<Domain> domains, String domainId) {
        Domain domainToReturn = null;
        try {
            for (Domain currentDomain : domains) {
                if (domainId.equals(currentDomain.domain())) {
                    domainToReturn = currentDomain;
                    break;
                }
            }
        } catch (Exception e) {
            GWT.log(e.getMessage());
        }
        return domainToReturn;
    }

    /**
     * Scans the patient's PIDs in list order and returns the first one that has a non-empty
     * patient ID and a non-empty domain ID equal to domainId. A null patient, a null or empty
     * list, or no match gives null. Because a matched domain ID is non-empty, a null domainId
     * never matches.
     */
    protected EhrPIDClientDto getPidOfDomain(EhrPatientClientDto patient, String domainId) {
        if (patient != null) {
            List<EhrPIDClientDto> pids = patient.getPid();
            if (pids != null && !pids.isEmpty()) {
                GWT.log("PID-size: " + pids.size());
                for (EhrPIDClientDto currentPid : pids) {
                    GWT.log("CurrentPid: " + (currentPid != null ? currentPid.getPatientID() : null));
                    if (currentPid != null && currentPid.getPatientID() != null && !currentPid.getPatientID().isEmpty()) {
                        EhrDomainClientDto currentDomain = currentPid.getDomain();
                        if (currentDomain != null) {
                            String currentDomainId = currentDomain.getAuthUniversalID();
                            GWT.log("DomainId: " + currentDomainId);
                            GWT.log("CompareTo: " + domainId);
                            if (currentDomainId != null && !currentDomainId.isEmpty()) {
                                if (currentDomainId.equals(domainId)) {
                                    GWT.log("FOUND");
                                    return currentPid;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the same PID when it has a non-empty patient ID, a domain and a non-empty domain ID,
     * otherwise null. These are the same checks getPidOfDomain applies, so every domain ID offered
     * as a row can be found again there.
     */
    protected EhrPIDClientDto getValidPidWithDomain(EhrPIDClientDto pid) {
        if (pid != null && pid.getPatientID() != null && !pid.getPatientID().isEmpty() && pid.getDomain() != null) {
            String domainId = pid.getDomain().getAuthUniversalID();
            if (domainId != null && !domainId.isEmpty()) {
                return pid;
            }
        }
        return null;
    }

    /**
     * Collects the domain IDs of valid PIDs in list order. Duplicates within one patient are kept
     * here and removed only by the set in getDomainIdsFromPatients.
     */
    protected List<String> getDomainIdsFromPatient(EhrPatientClientDto patient) {
        List<String> domainIds = new ArrayList<>();
        if (patient != null && patient.getPid() != null && !patient.getPid().isEmpty()) {
            for (EhrPIDClientDto currentPid : patient.getPid()) {
                EhrPIDClientDto pidValid = this.getValidPidWithDomain(currentPid);
                if (pidValid != null) {
                    String domainIdToAdd = pidValid.getDomain().getAuthUniversalID();
                    domainIds.add(domainIdToAdd);
                }
            }
        }
        return domainIds;
    }

    /**
     * A null patient contributes nothing, so the result can be empty, which gives no PID rows.
     */
    protected List<String> getDomainIdsFromPatients(EhrPatientClientDto patientA, EhrPatientClientDto patientB) {
        Set<String> domainIds = new HashSet<>();
        List<String> domainIdsPatientA = this.getDomainIdsFromPatient(patientA);
        List<String> domainIdsPatientB = this.getDomainIdsFromPatient(patientB);
        domainIds.addAll(domainIdsPatientA);
        domainIds.addAll(domainIdsPatientB);
        return new ArrayList<>(domainIds);
    }

    /**
     * Stores the event first so the next createPatientComparison uses it. If the event carries
     * properties, it re-translates the three headers and every existing body cell. Column-0 text
     * is rewritten only where an attribute key was stored, falling back to the stored field name
     * or else to the key itself. The "label" attribute is rewritten wherever a label key was
     * stored, and cells left empty for null values were given no keys.
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if (languageEvent != null) {
            this.currentLanguage = languageEvent;
            LanguageProperties languageProps = languageEvent.getLanguageProperties();
            if (languageProps != null) {
                this.headerAttribute.getElement().setInnerText(languageProps.getString("general.attribute"));
                this.headerSurvivor.getElement().setInnerText(languageProps.getString("general.patient.survivor"));
                this.headerDonor.getElement().setInnerText(languageProps.getString("general.patient.donor"));
                int numberRows = this.getRowCount();
                int numberCols = this.getColumnCount();
                for (int rowIndex = 0; rowIndex < numberRows; rowIndex++) {
                    for (int colIndex = 0; colIndex < numberCols; colIndex++) {
                        Element cell = this.getCellFormatter().getElement(rowIndex, colIndex);
                        if (cell != null) {
                            if (colIndex == 0) { // First col is attribute
                                String languageKeyAttribute = cell.getPropertyString(this.propertyLanguageKeyAttribute);
                                if (languageKeyAttribute != null && !languageKeyAttribute.isEmpty()) {
                                    String fieldNameAttribute = cell.getPropertyString(this.propertyFieldNameAttribute);
                                    String defaultValue = (fieldNameAttribute != null && !fieldNameAttribute.trim().isEmpty()) ? fieldNameAttribute : languageKeyAttribute;
                                    this.setText(rowIndex, 0, languageProps.getStringOrDefault(languageKeyAttribute, defaultValue));
                                }
                            }
                            String languageKeyLabel = cell.getPropertyString(this.propertyLanguageKeyLabel);
                            if (languageKeyLabel != null && !languageKeyLabel.isEmpty()) {
                                this.getCellFormatter().getElement(rowIndex, colIndex).setAttribute("label", languageProps.getString(languageKeyLabel));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one CSV field, preceded by a comma unless the builder is still empty. A field that
     * contains a comma, double quote, CR or LF is wrapped in quotes with inner quotes doubled, so
     * a"b becomes "a""b". A null value adds only the separator, giving an empty field. Nothing is
     * appended when export is disabled.
     */
    protected void appendToCsvStringBuilder(String value, StringBuilder stringBuilder) {
        if (this.patientComparisonExportEnabled && stringBuilder != null) {
            String csvSeparator = ",";
            if (stringBuilder.length() > 0) {
                stringBuilder.append(csvSeparator);
            }
            if (value != null) {
                if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
                    value = "\"" + value.replace("\"", "\"\"") + "\"";
                }
                stringBuilder.append(value);
            }
        }
    }

    /**
     * Returns the CSV of the last completed comparison; it is null in the same cases as the field.
     */
    public String getComparisonAsCsv() {
        return this.csvPatientComparisonTable;
    }

    public List<Domain> getAvailableDomains() {
        return availableDomains;
    }

    /**
     * Replaces the contents of the existing list rather than the reference. Null or empty input
     * leaves no domains, so later PID rows show raw domain IDs.
     */
    public void setAvailableDomains(List<Domain> availableDomains) {
        this.availableDomains.clear();
        if (availableDomains != null && !availableDomains.isEmpty()) {
            this.availableDomains.addAll(availableDomains);
        }
    }

    public Domain getDomainSsn() {
        return domainSsn;
    }

    /**
     * Takes effect only on the next createPatientComparison; rows already shown keep their SSN
     * row, or their lack of one.
     */
    public void setDomainSsn(Domain domainSsn) {
        this.domainSsn = domainSsn;
    }

    /**
     * The result is stored on the cell as a property, and onLanguageChange reads it back from
     * there rather than rebuilding it.
     */
    protected String createLanguageKeyAttribute(String fieldName) {
        return "general.patient.dto.field." + fieldName;
    }

    /**
     * Matches the ID against regular expressions with String.matches, so a pattern must match the
     * whole ID. Do-not-exclude patterns are checked first and any match returns false; otherwise
     * the first matching exclude pattern returns true. For example, id "1.2.3" with excludes
     * {"1\\..*"} and doNotExclude {"1\\.2\\..*"} gives false, and with doNotExclude empty it gives
     * true. A null or blank ID, or no excludes, returns false.
     */
    protected boolean excludeDomainId(String id, String[] excludes, String[] doNotExclude) {
        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId-id: " + id);
        boolean exclude = false;
        boolean ignore = false;
        if (id != null && !id.trim().isEmpty() && excludes != null && excludes.length > 0) {
            if (doNotExclude != null && doNotExclude.length > 0) {
                for (String current: doNotExclude) {
                    clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId-doNotExclude: " + current);
                    if (id.matches(current)) {
                        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId: does match");
                        ignore = true;
                        break;
                    } else {
                        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId: does not match");
                    }
                }
            }
            if (!ignore) {
                for (String current: excludes) {
                    clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId-Exclude: " + current);
                    if (id.matches(current)) {
                        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId: does match");
                        exclude = true;
                        break;
                    } else {
                        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId: does not match");
                    }
                }
            }
        }
        clientFactory.getLogger().debug("PatientCompareTable-createPatientComparison-excludeDomainId-exclude: " + exclude);
        return exclude;
    }
}
