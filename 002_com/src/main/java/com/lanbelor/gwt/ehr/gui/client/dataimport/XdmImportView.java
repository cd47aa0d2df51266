/*
 * Builds the import panel from two portal settings under Document Display / Dicom: whether the
 * DICOM viewer is active, and its URL. If reading them throws a ConfigurationException, the
 * defaults stay: inactive, with the URL "../SpiritGwtViewer". The grid has one row for the upload
 * view and grows to two rows only when DICOM is active. In that case dicomImport gets the viewer
 * URL. Otherwise dicomImport stays null, which is why the language methods check it. Clearing,
 * history and authorization reach only the upload view.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.dataimport.dicom.DicomImportView;
import com.lanbelor.gwt.ehr.gui.client.dataimport.xdm.XdmUploadView;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * Panel that holds the XDM upload view in a grid cell, and below it the DICOM import where the DICOM viewer is
 * active. It passes on data, history, language and authorization calls.
 */
public class XdmImportView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

    /**
     * Holds the upload view in row 0 and, when DICOM is active, the DICOM form in row 1.
     */
    private Grid gridImportMain = null;

    private XdmUploadView xdmImport = null;
    /**
     * Null unless the DICOM Viewer active setting read true at construction.
     */
    private DicomImportView dicomImport = null;

    public XdmImportView(BasicConfiguration basicConfiguration, Configuration portalConfiguration,
        PatientDataLabelCreator patientDataLabelCreator, List<EhrPIDClientDto> hcPids,
        SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
        super("5", true);
        setStyleName("bg_xdm_import bg_ltr");

        // These defaults apply when the configuration cannot be read.
        boolean isDicomActive = false;
        String viewerURL = "../SpiritGwtViewer";
        try {
            isDicomActive =
                portalConfiguration.getBooleanValue(new String[] { "Document Display", "Dicom" }, "Dicom Viewer active");
            // The reads run in order, so if the boolean read succeeds and this one throws,
            // isDicomActive keeps the value it read and viewerURL stays at its default.
            viewerURL = portalConfiguration.getStringValue(new String[] { "Document Display", "Dicom" }, "Dicom Viewer URL");
        } catch (ConfigurationException e) {
            // The error is only printed and construction continues with the values reached so far.
            e.printStackTrace();
        }

        this.gridImportMain = new Grid(1, 1);
        this.gridImportMain.setCellSpacing(0);
        this.gridImportMain.setCellPadding(0);
        this.gridImportMain.setSize("1024px", "400px");

        this.xdmImport = new XdmUploadView(basicConfiguration, portalConfiguration, patientDataLabelCreator, hcPids, organisations, users);
        this.gridImportMain.setWidget(0, 0, this.xdmImport);
        this.gridImportMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);

        // With the DICOM viewer active, its import form stands below the upload view.
        if (isDicomActive) {
            this.dicomImport = new DicomImportView(portalConfiguration, viewerURL);
            // Adds row 1 below the upload view. It is skipped when DICOM is inactive, so that case
            // keeps a single row.
            this.gridImportMain.resize(2, 1);
            this.gridImportMain.setWidget(1, 0, this.dicomImport);
            this.gridImportMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        }

        setWidget(this.gridImportMain);
    }

    /**
     * The patient selection has changed.
     */
    public void clearData() {
        // Only the upload view is cleared; the DICOM form, if present, is left as is.
        this.xdmImport.clearData();
    }

    public void history(final String his) {
        this.xdmImport.history(his);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String,
     * com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
        this.xdmImport.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
        // The null check covers panels built with DICOM inactive, where no DICOM form exists.
        if (this.dicomImport != null) this.dicomImport.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String,
     * com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
        LanguageProperties mainLanguageProperties) {
        this.xdmImport.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
        // The same null check as onLanguageChange, for the first language delivery.
        if (this.dicomImport != null) this.dicomImport.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
    }

    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        // Authorization is forwarded only to the upload view; the DICOM form never receives it.
        this.xdmImport.onAuthorizationLoad(authorization);
    }
}
