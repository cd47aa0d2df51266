/*
 * Places an XdmDirectView in the top cell of a grid inside a bordered panel and otherwise only
 * delegates to it. Patient clearing, history tokens and both language callbacks are passed through
 * unchanged. onUpload unpacks an XdmUploadRsp into the four values the inner view takes: directory
 * ID, encryption flag, encryption method and signature method. The inner view is created in the
 * constructor, so every delegating method needs the constructor to have completed, and any
 * exception from creating that view propagates to the caller.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.dataimport.xdm.XdmDirectView;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class XdmDirectImportView extends SpiritBorderPanel implements LanguageChangeListener {

    private XdmDirectView xdmImport = null;

    public XdmDirectImportView(BasicConfiguration basicConfiguration, Configuration portalConfiguration,
        PatientDataLabelCreator patientDataLabelCreator, List<EhrPIDClientDto> hcPids,
        SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
        super("5", true);
        // The panel is 1054 wide, while the grid inside it is 1024 wide.
        setSize("1054", "1");
        setStyleName("bg_xdm_import bg_ltr");

        // Only row 0 receives a widget; the other four rows stay empty.
        Grid gridImportMain = new Grid(5, 1);
        gridImportMain.setCellSpacing(0);
        gridImportMain.setCellPadding(0);
        gridImportMain.setSize("1024", "1");

        this.xdmImport = new XdmDirectView(basicConfiguration, portalConfiguration, patientDataLabelCreator, hcPids,
            organisations, users);
        gridImportMain.setWidget(0, 0, xdmImport);
        // Top alignment keeps the import view at the top of its cell when the cell is taller than
        // the view.
        gridImportMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);


        // This second setSize replaces the earlier height of 1 with 400 and keeps the width at
        // 1024.
        gridImportMain.setSize("1024", "400");

        setWidget(gridImportMain);

    }

    /**
     * The patient selection has changed.
     */
    public void clearData() {
        // Called when the patient selection changes; the inner view does the clearing.
        this.xdmImport.clearData();
    }

    public void history(final String his) {
        this.xdmImport.history(his);
    }

    public void onUpload(XdmUploadRsp xdmResponse) {
        // The response object is not passed on. Its fields are read here in the order the inner
        // view's onUpload parameters expect.
        this.xdmImport.onUpload(xdmResponse.getDirectoryID(), xdmResponse.isEncrypted(), xdmResponse.getEncryptionMethod(),
            xdmResponse.getSignatureMethod());

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String,
     * com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
        // Language changes reach the inner view only through this panel, which must itself be
        // registered as a listener.
        this.xdmImport.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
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
    }
}
