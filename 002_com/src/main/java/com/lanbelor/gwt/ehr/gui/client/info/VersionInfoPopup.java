/*
 * Shows a popup with product, version, build and producer details plus collapsible license text. A
 * single instance is built on first request; its constructor lays out the widgets and starts two
 * asynchronous server calls, one for version data and one for license text. When each call
 * succeeds, its inner callback fills the matching labels or grid, so values may appear after the
 * popup is already visible. Each show call sets the title and replaces the English captions with
 * text from the given language properties.
 */
package com.lanbelor.gwt.ehr.gui.client.info;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.rpc.LicenseRequestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.VersionRequestService;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

public class VersionInfoPopup extends SpiritBasePopup
{
    /**
     * Created lazily by getInstance and kept for the page's lifetime, so both server requests run
     * only once.
     */
    private static VersionInfoPopup instance = null;

    /**
     * Stays null until the version request succeeds; then it holds the version, build and date
     * strings in that order.
     */
    private String[] versionInformation = null;

    private Label                   labelProductName      = null;
    private Label                   labelProductNameData  = null;
    private Label                   labelVersion          = null;
    private Label                   labelVersionData      = null;
    private Label                   labelBuild            = null;
    private Label                   labelBuildData        = null;
    private Label                   labelBuildDate        = null;
    private Label                   labelBuildDateData    = null;
    private Label                   labelProducer         = null;
    private Label                   labelProducerCompany  = null;
    private Label                   labelProducerStreet   = null;
    private Label                   labelProducerZip      = null;
    private Label                   labelProducerWeb      = null;
    private SpiritCollabsibleLabel  licenseLabel          = null;
    private Grid                    licenseGrid           = null;
    private Button                  close                 = null;
    
    /**
     * The language code only takes effect on the first call, when it selects the license text;
     * later calls return the same popup whatever code they pass.
     */
    public static VersionInfoPopup getInstance(String languageCode)
    {
        if(instance == null)
            instance = new VersionInfoPopup(languageCode) ;
        return instance;
    } 
    
    public void show(LanguageProperties language, HasDirection.Direction rightToLeft)
    {
        show(language.getString("info.title"), null, null, null, language, rightToLeft);
        // Captions are relabeled after the base show, on every call, so switching language between
        // openings updates them; the data labels and the producer lines keep their text.
        changeLanguage(language);
    }
    
    private VersionInfoPopup(String languageCode)
    {
        super(true);
        initInterface();
        
        // The result fills labels created in initInterface, so that method must run before either
        // request is sent.
        VersionRequestService.Util.getInstance().requestVersion(new LoggingCallback<String[]>(new VersionRequest()));
        LicenseRequestService.Util.getInstance().getLicenseInformation(languageCode, new LicenseRequest()) ;
    }
    
    private class VersionRequest implements AsyncCallback<String[]>
    {
        public void onFailure(Throwable caught)
        { 
        }

        public void onSuccess(String[] versionInformation)
        {
            // A null result leaves the data labels empty and the field null; a failure does the
            // same, as onFailure is empty.
            if(versionInformation == null)
                return;
            
            VersionInfoPopup.this.versionInformation = versionInformation;
            
            // Expects at least three entries: index 0 version, 1 build number, 2 build date.
            labelVersionData.setText(versionInformation[0]);
            labelBuildData.setText(versionInformation[1]);
            labelBuildDateData.setText(versionInformation[2]);
        }
    }
    
    private class LicenseRequest implements AsyncCallback<String>
    {
        public void onFailure(Throwable caught)
        { 
        }

        public void onSuccess(String licensedProfiles)
        {
            // Existing license widgets are removed first, so a null result leaves the grid empty
            // rather than stale.
            licenseGrid.clear();
            if(licensedProfiles == null)
                return ;
            
            // The grid is created with zero rows and columns, so it must be resized before a cell
            // can be filled.
            licenseGrid.resize(1, 1) ;
            // The license text is inserted as HTML markup, not as plain text.
            licenseGrid.setWidget(0, 0, new HTML(licensedProfiles)); 
        }
    }
 
    /**
     * Returns null until the version request has succeeded.
     */
    public String[] getVersionInformation()
    {
        return versionInformation;
    }
    
    private void initInterface()
    {
        init("2");
        final Grid main = new Grid(3, 1);
        // Four rows by four columns: the left pair holds product, version, build and date captions
        // with their values; the right pair holds the producer caption in row 0 and the producer's
        // address lines down column 3.
        Grid gridInfo = new Grid(4, 4);
        gridInfo.setWidth("600px");
        gridInfo.setCellPadding(0);
        gridInfo.setCellSpacing(3);
        gridInfo.getCellFormatter().setWidth(0, 0, "100");
        gridInfo.getCellFormatter().setWidth(0, 1, "200");
        gridInfo.getCellFormatter().setWidth(0, 2, "100");
        gridInfo.getCellFormatter().setWidth(0, 3, "200");

        // These English captions are placeholders until show calls changeLanguage.
        labelProductName = getLabelText("Productname:");
        labelProductNameData = getLabelValue("Spirit EHR");
        labelVersion = getLabelText("Version:");
        labelVersionData = getLabelValue("");
        labelBuild = getLabelText("Build:");
        labelBuildData = getLabelValue("");
        labelBuildDate = getLabelText("Date:");
        labelBuildDateData = getLabelValue("");
        labelProducer = getLabelText("Producer:");
        labelProducerCompany = getLabelValue("Example Vendor GmbH");
        labelProducerStreet = getLabelValue("Example Street 1");
        labelProducerZip = getLabelValue("Austria - 0000 Exampletown");
        labelProducerWeb = new SpiritLinkLabel("www.vendor.example");
        labelProducerWeb.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Opens the producer's website in a new browser window.
                Window.open("http://www.vendor.example", "_blank", null) ;
            }
        });
            

        gridInfo.setWidget(0, 0, labelProductName);
        gridInfo.setWidget(0, 1, labelProductNameData);
        gridInfo.setWidget(1, 0, labelVersion);
        gridInfo.setWidget(1, 1, labelVersionData);
        gridInfo.setWidget(2, 0, labelBuild);
        gridInfo.setWidget(2, 1, labelBuildData);
        gridInfo.setWidget(3, 0, labelBuildDate);
        gridInfo.setWidget(3, 1, labelBuildDateData);
        gridInfo.setWidget(0, 2, labelProducer);
        gridInfo.setWidget(0, 3, labelProducerCompany);
        gridInfo.setWidget(1, 3, labelProducerStreet);
        gridInfo.setWidget(2, 3, labelProducerZip);
        gridInfo.setWidget(3, 3, labelProducerWeb);

        gridInfo.getCellFormatter().setHeight(0, 0, "20");
        gridInfo.getCellFormatter().setHeight(1, 0, "20");
        gridInfo.getCellFormatter().setHeight(2, 0, "20");
        gridInfo.getCellFormatter().setHeight(3, 0, "20");
        
        // Clicking the label toggles the license grid, which starts hidden.
        licenseLabel = new SpiritCollabsibleLabel("License Information")
        {
            @Override
            public void onClick(ClickEvent event)
            {
                licenseGrid.setVisible(!licenseGrid.isVisible()) ;
            }
        };
        licenseGrid = new Grid(0, 0);
        licenseGrid.setCellPadding(0);
        licenseGrid.setCellSpacing(3);
        licenseGrid.setVisible(false);
        
        close = new Button("Close");
        close.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                hide();
            }
        });

        main.setWidget(0, 0, gridInfo);
        main.setWidget(1, 0, licenseLabel);
        main.setWidget(2, 0, licenseGrid);
        
        // The popup content goes into row 2 of the base popup's main grid, and the close button
        // into the base button grid.
        getMainGrid().setWidget(2, 0, main);
        getButtonGrid().setWidget(0, 0, close);
    }
    
    private Label getLabelText(String text)
    {
        Label label = new Label(text) ;
        label.setStyleName("label_normal_bold");
        return label;
    }
    
    private Label getLabelValue(String text)
    {
        Label label = new Label(text);
        label.setStyleName("label_normal");
        return label;
    }

    /**
     * Only the caption labels, the license heading and the close button are localized.
     */
    private void changeLanguage(LanguageProperties language)
    {
        labelProductName.setText(language.getString("info.product.name"));
        labelVersion.setText(language.getString("info.version"));
        labelBuild.setText(language.getString("info.build"));
        labelBuildDate.setText(language.getString("info.build.date"));
        labelProducer.setText(language.getString("info.producer"));
        licenseLabel.setText(language.getString("license.information"));
        close.setText(language.getString("message.popup.close"));
    }
}
