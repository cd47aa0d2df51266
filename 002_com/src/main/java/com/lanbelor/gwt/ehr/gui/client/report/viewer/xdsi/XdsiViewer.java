/*
 * Shows the images of a retrieved XDS-I imaging document in a portal panel: a study and series
 * navigation column, one large frame view, a strip of thumbnails and a small info grid. load sends
 * a retrieval request. Its XdsiLoad callback either opens a certificate upload popup for encrypted
 * results, whose completion starts a second retrieval through XdsiDecryptedLoad, or hands the data
 * straight to setXdsi. setXdsi fills the navigation and opens the first series through
 * initImageNavigation, which builds thumbnails, shows the first instance and prepares the external
 * DICOM viewer form from the selected studies. With a preview listener set, setXdsi only reports a
 * thumbnail URL and builds nothing, while instances, showImageNumber and the info labels are
 * shared state rewritten whenever a series or image is shown.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.navi.NaviViewerPanel;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.PreviewListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionListener;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionPopup;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel that owns every widget of the viewer and reacts to language changes; the widgets are
 * created once in the constructor and reused, while their contents are replaced on each load.
 */
public class XdsiViewer
        extends SpiritBorderPanel
        implements LanguageChangeListener,
                   AuthorizationListener
{
    /**
     * Tracks the layout direction last applied so mirror only flips the widget tree when the
     * direction really changes; starts as left-to-right.
     */
    private SpiritLayoutMirror mirror = null;
    
    /**
     * Patient id taken from the key object info of the last loaded data; reused by the 3D renderer
     * request.
     */
    private String patientID = null;
    
    /**
     * Unique id of the document passed to load, sent along with the 3D renderer request.
     */
    private String documentUniqueId = null;
    
    /**
     * One row per loaded study, each holding an XdsiStudyNavigation; getSelectedStudies scans
     * these rows, so only such widgets belong here.
     */
    private Grid navigation = null;
    
    private Grid imageView = null;
    
    private Grid imageNavigation = null;
    
    private XdsiFrameNavigation xdsiFrameNavigation = null;
    
    private ScrollPanel imageScrollNavigation = null;
    
    private Grid imageInfo = null;
    
    /**
     * Instances of the series last opened by initImageNavigation, sorted in place.
     */
    private List<XdsIInstanceClientDto> instances = null;
    
    private Label labelInfoSeriesNr  = null;
    private Label labelInfoImageNr   = null;
    private Label labelInfoSeriesImageNr = null; 
    
    private Label labelXdsiHeader = null;
    
    private Label labelInfoStudy  = null;    
    private Label labelInfoSeries = null; 
    
    /**
     * Instance number of the image in the large view, or -1 after a series is opened and before
     * any image is shown; onMouseOut uses it to choose which label to restore.
     */
    private int showImageNumber = -1;
    
    /**
     * Form that hands the selected studies to the external DICOM viewer; it is placed in the
     * layout only when the DICOM viewer is enabled, but initViewer fills it either way.
     */
    private ViewerDisplayFormPanel viewer = null;
    
    /**
     * Whether the 3D button may be shown; initViewer adds or removes the button according to the
     * current selection.
     */
    private boolean is3DActive = false;
    private Button _3D = null;
    private String _3Dcontrol = null;
    
    /**
     * Direction and language from the last language callback, kept because the decryption popup is
     * opened later with them; both are null until the first callback.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language  = null;
    
    private EhrCallbackListener ehrCallbackListener = null;
    /**
     * When set, setXdsi works in preview mode and only reports a thumbnail URL.
     */
    private PreviewListener     previewListener     = null;
    
    /**
     * Thumbnail strip of the current series, kept so it can be removed from the scroll panel
     * before a new strip replaces it.
     */
    private Grid images;
    
    public XdsiViewer( Configuration portalConfiguration )
    {
        super( "5", true );
        
        mirror = new SpiritLayoutMirror( HasDirection.Direction.LTR );
        
        // Defaults used when no configuration is passed; if reading throws, the values read before
        // the failure stay and the rest keep these defaults.
        boolean isDicomActive = false;
        String viewerURL = "../SpiritGwtViewer";
        String hangingProtocol = "Allgemein";
        _3Dcontrol = "http://renderer.example:8080/renderer/rendering/control";
        
        try
        {
            if (portalConfiguration!=null)
            {
                isDicomActive = portalConfiguration.getBooleanValue(new String[]{"Document Display","Dicom"},"Dicom Viewer active");
                viewerURL = portalConfiguration.getStringValue(new String[]{"Document Display","Dicom"},"Dicom Viewer URL");
                hangingProtocol = portalConfiguration.getStringValue(new String[]{"Document Display","Dicom"},"Hanging Protocol");
                is3DActive = portalConfiguration.getBooleanValue(new String[]{"Document Display","Dicom"},"Dicom 3D active");
                _3Dcontrol = portalConfiguration.getStringValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D control URL");
            }
        }
        catch (ConfigurationException e)
        {
            e.printStackTrace();
        }
        
        labelInfoSeriesNr   = new Label("Image Nr:");
        labelInfoStudy      = new Label("Study:");
        labelInfoSeries     = new Label("Series:");
        
        // Two rows: the title grid on top, the whole viewer below.
        Grid mainGrid = new Grid( 2, 1 );
        mainGrid.setWidth("1024px");
        mainGrid.setCellPadding(0);
        mainGrid.setCellSpacing(0);
        mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        mainGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        
        labelXdsiHeader  = new Label("Web Image Viewer");
        labelXdsiHeader.setStyleName("label_title");
        
        Grid headerGrid = EhrConstants.createTitleGrid(); 
        headerGrid.resize( 1, 2 );
        headerGrid.setWidget( 0, 0, labelXdsiHeader);
        
        // Starts empty; setXdsi grows it one row per study.
        navigation = new Grid( 0 ,0 );
        navigation.setSize("377px", "");
        
        // Fixed-size backdrop that centers the large image whatever size it loads at.
        Grid imageBackground = new Grid( 1 ,1 );
        imageBackground.setSize("647px", "542px");
        imageBackground.setStyleName("title_bg_1 bg_title");
        imageBackground.setCellPadding(0);
        imageBackground.setCellSpacing(0);
        imageBackground.getCellFormatter().setAlignment(0,0, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
        imageView = new Grid(1, 1);
        imageView.setCellPadding(0);
        imageView.setCellSpacing(0);
        imageBackground.setWidget(0,0, imageView);
        
        // Controls under the large image: column 0 holds frame navigation, column 1 the DICOM
        // viewer form, column 2 the 3D button.
        imageNavigation = new Grid(1, 3);
        imageNavigation.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        imageNavigation.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
        imageNavigation.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
        
        // Hidden until an instance with more than one frame is shown; its only active callback
        // swaps the large image to the chosen frame.
        xdsiFrameNavigation = new XdsiFrameNavigation();
        xdsiFrameNavigation.setVisible(false);
        xdsiFrameNavigation.setXdsiNavigationListener(new XdsiNavigationListener(){

            @Override
            public void onSelection()
            {
            }

            @Override
            public void onSeriesSelection(String patientID, XdsISeriesClientDto serie, String seriesDescription)
            {
            }

            @Override
            public void onFrameSelection(XdsIInstanceClientDto instance, XdsIFrameClientDto frame)
            {
                showImage(instance, frame);
            }
            
        });
        
        viewer = new ViewerDisplayFormPanel(NaviViewerPanel.getInstance().getIFrame(), viewerURL);
        
        _3D = new Button("3D");
        _3D.addClickHandler(
            new ClickHandler(){
                public void onClick(ClickEvent event)
                {
                    // The current time in milliseconds is the session key shared by the 3D viewer
                    // panel and the renderer request, so both receive the same string; the panel
                    // is opened before the parameters are posted.
                    String session = System.currentTimeMillis()+"";
                    
                    PortalMainPanel.getInstance().showXdsI3DViewer(session);
                    post3DParameter(session,_3Dcontrol);
                }
            }
        );
        
        imageNavigation.setWidget(0, 0, xdsiFrameNavigation);
        
        // The viewer form and the 3D button are placed only when configuration enables them.
        if (isDicomActive)
        {
            imageNavigation.setWidget(0, 1, viewer);
        }
        
        if (is3DActive)
        {
            imageNavigation.setWidget(0, 2, _3D);
        }
            
        imageInfo = new Grid( 3, 2 );
        imageInfo.getCellFormatter().setWidth(0, 0, "60px");
        imageScrollNavigation = new ScrollPanel();
        imageScrollNavigation.setSize("647px", "100%");
        
        // Row 1 holds navigation and the large image, row 2 the image controls, row 3 a separator
        // line, row 4 the info grid and thumbnail strip; row 0 is a 20px spacer.
        Grid view = new Grid( 5, 2 );
        view.setCellPadding(0);
        view.setCellSpacing(0);
        view.getCellFormatter().setHeight(0, 0, "20px");
        view.getCellFormatter().setHeight(3, 0, "40px");
        view.setWidget(1, 0, navigation);
        view.setWidget(1, 1, imageBackground);
        view.setWidget(2, 1, imageNavigation);
        view.setWidget(4, 0, imageInfo);
        view.setWidget(4, 1, imageScrollNavigation);
        view.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        view.getCellFormatter().setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_TOP);
        view.getCellFormatter().setHorizontalAlignment(2, 1, HasHorizontalAlignment.ALIGN_CENTER);
        
        view.getCellFormatter().setStyleName(3, 0, "line_seperator");
        view.getCellFormatter().setStyleName(3, 1, "line_seperator");
        
        mainGrid.setWidget( 0, 0, headerGrid );
        mainGrid.setWidget( 1, 0, view );
        
        setWidget( mainGrid );
    }
    
    /**
     * Starts an asynchronous retrieval whose result arrives in XdsiLoad; its constructor clears
     * the view at once, before the request is sent. ehrCallbackListener is passed only on this
     * first request.
     */
    public void load(DocumentClientDto document, PurposeOfTransaction purposeOfTransaction)
    {
        documentUniqueId = document.getUniqueId();
        
        EhrXdsRetrReq request = new EhrXdsRetrReq(document);
        request.setPurposeOfTransaction(purposeOfTransaction);
        
        EhrRS_XdsConsumer.Util.getInstance().retrieveXdsIData(request, new EhrRpcWrapper(
            request,
            new EhrPortalCallback(
                new XdsiLoad(),
                ehrCallbackListener
            )
        ));
    }
    
    /**
     * Callback for the first retrieval. The constructor empties navigation, large image and info
     * and hides the controls, so a failed or empty result leaves a blank view; onFailure does
     * nothing further.
     */
    private class XdsiLoad
        implements AsyncCallback<EhrXdsIRetrRsp>
    {
        public XdsiLoad()
        {
            navigation.clear();
            imageView.clear();
            imageNavigation.setVisible(false);
            imageScrollNavigation.setVisible(false);
            imageInfo.clear();
        }
        
        @Override
        public void onFailure(Throwable caught)
        {
        }

        @Override
        public void onSuccess(EhrXdsIRetrRsp result)
        {
            // Encrypted data is not shown here; the user uploads a certificate and the decrypted
            // data comes back through XdsiDecryptedLoad.
            if (result.isEncrypted())
            {
                DigitalEncryptionPopup dep = new DigitalEncryptionPopup(
                    true,
                    GWT.getModuleBaseURL() + "LoaderServlet",
                    "xdsDicomDecryptCertificateUpload",
                    result.getStoreID(),
                    null
                );
                dep.addCertificateUploadListener(new DigitalEncryptionListener()
                {
                    @Override
                    public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
                    {
                        // extract the decrypted store id from the upload response
                        String result = event.getResults();
                        // Turns "&amp;" in the returned markup into "&" before the id is located.
                        result = result.replaceAll("amp;","");
                        // Offset 4 skips the three characters of "id=" and one more character
                        // after them; the id then runs up to the next semicolon. If "id=" is
                        // absent, indexOf gives -1 and the cut starts at index 3.
                        result = result.substring(result.indexOf("id=")+4,result.length());
                        String id = result.substring(0,result.indexOf(";")); 
                        
                        // Second retrieval, keyed by the decrypted store id.
                        EhrXdsIDecryptedRetrReq request = new EhrXdsIDecryptedRetrReq(id);
                        EhrRS_XdsConsumer.Util.getInstance().retrieveXdsIDecryptedData(request, new EhrRpcWrapper(
                            request,
                            new EhrPortalCallback(
                                new XdsiDecryptedLoad()
                            )
                        ));
                    }
    
                    @Override
                    public void onSubmitCancel()
                    {
                    }
                });
                // Uses the language and direction saved by the last language callback.
                dep.show(
                    "decryption",
                    "den.decrypt.private.certificate",
                    language,
                    direction
                );
                // Puts the popup into decryption with the methods reported for the stored data.
                dep.decryptMode(
                    result.getEncryptionMethod(),
                    result.getSignatureMethod()
                ); 
            }
            else
            {
                XdsIClientDto xdsi = result.getResponseData();
                // Controls stay hidden when setXdsi returns false: no studies, or preview mode.
                if (!setXdsi(xdsi)) return;
                
                imageNavigation.setVisible(true);
                imageScrollNavigation.setVisible(true);
                imageInfo.setVisible(true);
            }
        }
    }
    
    /**
     * Callback for the decrypted retrieval; shows the data the same way as the unencrypted branch
     * of XdsiLoad.
     */
    private class XdsiDecryptedLoad
        implements AsyncCallback<EhrXdsIRetrRsp>
    {
        public XdsiDecryptedLoad()
        {
        }
        
        @Override
        public void onFailure(Throwable caught)
        {
        }

        @Override
        public void onSuccess(EhrXdsIRetrRsp result)
        {
            XdsIClientDto xdsi = result.getResponseData();
            if (!setXdsi(xdsi)) return;
                
            imageNavigation.setVisible(true);
            imageScrollNavigation.setVisible(true);
            imageInfo.setVisible(true);
        }
    }
   
    /**
     * Turns the retrieved data into navigation and returns true only after that navigation is
     * built. Studies are added in order, and the first study with at least one series also opens
     * that series. Returns false when there are no studies, and always false in preview mode.
     */
    private boolean setXdsi(XdsIClientDto xdsi)
    {
        boolean show_first_serie = true;
        
        // Hidden during the rebuild; initImageNavigation shows it again.
        imageInfo.setVisible(false);
        patientID = xdsi.getKosInfo().getPatientID();
        
        // Drops the rows of any earlier load so studies start again at row 0.
        navigation.resize(0,0);

        List<XdsIStudyClientDto> studies = xdsi.getStudies();
        
        if (studies==null || studies.size()==0)
        {
            if (previewListener!=null) previewListener.onImagePreviewURL(null);
            return false;
        }
        
        // Preview mode uses only the first series of the first study and adds nothing to the
        // navigation.
        if (previewListener!=null)
        {
            XdsIStudyClientDto study = studies.get(0);
            
            List<XdsISeriesClientDto> series = study.getSeries();
            if (series==null || series.size()==0)
            {
                previewListener.onImagePreviewURL(null);
                return false;
            }
            
            List<XdsIInstanceClientDto> instances = series.get(0).getInstances();
            if (instances==null || instances.size()==0)
            {
                previewListener.onImagePreviewURL(null);
                return false;
            }
            
            // Same ordering as initImageNavigation, so the preview comes from the order the
            // thumbnail strip would show.
            DtoSorter sorter = new DtoSorter(3, false);
            Collections.sort(instances, sorter);
            
            List<XdsIFrameClientDto> frames = null;
            
            // With several instances the middle one is taken: 5 instances give index 2, and 4 give
            // index 2 as well.
            if (instances.size()==1)
            {
                frames = instances.get(0).getFrames();
            }
            else
            {
                frames = instances.get(instances.size()/2).getFrames();
            }
            
            if (frames==null  || frames.size()==0)
            {
                previewListener.onImagePreviewURL(null);
                return false;
            }
            
            // Frames are sorted and the first one becomes the preview, rendered at 60 by 60.
            sorter = new DtoSorter(0, false);
            Collections.sort(frames, sorter);
            
            previewListener.onImagePreviewURL(
                GWT.getModuleBaseURL() + frames.get(0).getLoaderUriCompleteCustom(60, 60, true)
            );
            
            // false keeps callers from showing the controls.
            return false;
        }
        
        for (XdsIStudyClientDto study:studies)
        {
            // Each study goes into a new last row: with 2 rows present the grid grows to 3 and the
            // widget lands in row 2.
            int rows = navigation.getRowCount();
            navigation.resize(rows+1, 1);
            
            XdsiStudyNavigation studyNavigation = new XdsiStudyNavigation(patientID, study);
            // A selection change in a study rebuilds the viewer form from all selected studies;
            // choosing a series opens it in the strip.
            studyNavigation.setXdsiNavigationListener(new XdsiNavigationListener(){

                @Override
                public void onSelection()
                {
                    initViewer(patientID);
                }

                @Override
                public void onSeriesSelection(String patientID, XdsISeriesClientDto serie, String seriesDescription)
                {
                    initImageNavigation(patientID, serie, seriesDescription);
                }

                @Override
                public void onFrameSelection(XdsIInstanceClientDto instance, XdsIFrameClientDto frame)
                {
                }
                
            });
            // Placed before the first series is opened, because initImageNavigation ends in
            // initViewer, which scans these rows for selected studies.
            navigation.setWidget(rows, 0, studyNavigation);
            
            // Only the first study with a non-empty series list opens a series; later studies are
            // only listed.
            if (show_first_serie)
            {
                List<XdsISeriesClientDto> series = study.getSeries();
                if (series.size()>0)
                {
                    XdsISeriesClientDto serie = series.get(0);
                    // An empty or missing description falls back to a fixed label.
                    if (serie.getSeriesDescription()!=null && serie.getSeriesDescription().length()!=0)
                    {
                        initImageNavigation(patientID, series.get(0), serie.getSeriesDescription());
                    }
                    else
                    {
                        initImageNavigation(patientID, series.get(0), "Serie 1");
                    }
                    show_first_serie = false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Opens a series: fills the info grid, sorts its instances, rebuilds the thumbnail strip,
     * shows the first instance in the large view and refreshes the viewer form. Expects the series
     * to have a non-null instance list.
     */
    private void initImageNavigation(String patientID, XdsISeriesClientDto serie, String seriesDescription)
    {
        // Marks that no image of this series is shown yet; the showImage call below sets a number
        // when an instance exists.
        showImageNumber = -1;
        
        imageInfo.setVisible(true);
        imageInfo.setWidget(0, 0, labelInfoStudy);
        labelInfoStudy.setStyleName("label_normal_bold");
        Label labelInfoStudyDescription = new Label(serie.getStudy().getStudyDescription());
        imageInfo.setWidget(0, 1, labelInfoStudyDescription);
        labelInfoStudyDescription.setStyleName("label_normal");
        
        imageInfo.setWidget(1, 0, labelInfoSeries);
        Grid gridInfoSeries = new Grid(1,2);
        gridInfoSeries.setCellPadding(0);
        gridInfoSeries.setCellSpacing(0);
        labelInfoSeries.setStyleName("label_normal_bold");
        Label labelInfoSeriesDescription = null;
        // A null description falls back to the series' own; setXdsi always passes a non-null one.
        if (seriesDescription!=null)
        {
            labelInfoSeriesDescription = new Label(seriesDescription);
        }
        else
        {
            labelInfoSeriesDescription = new Label(serie.getSeriesDescription());
        }
        labelInfoSeriesDescription.setStyleName("label_normal");
        // Shows the instance count in brackets, for example ", (12)" for twelve instances.
        Label seriesInfoImageNr = new Label(", (" + serie.getInstances().size() + ")");
        seriesInfoImageNr.setStyleName("label_normal");
        gridInfoSeries.setWidget(0, 0, labelInfoSeriesDescription);
        gridInfoSeries.setWidget(0, 1, seriesInfoImageNr);
        imageInfo.setWidget(1, 1, gridInfoSeries);
        
        imageInfo.setWidget(2, 0, labelInfoSeriesNr);
        imageInfo.getCellFormatter().setWidth(2, 0, "100px");
        labelInfoSeriesNr.setStyleName("label_normal_bold");
        // Placeholder for the image number cell while no image is chosen.
        labelInfoImageNr = new Label("- ");
        imageInfo.setWidget(2, 1, labelInfoImageNr);
        labelInfoImageNr.setStyleName("label_normal");
        
        instances = serie.getInstances();
        DtoSorter sorter = new DtoSorter(3, false);
        Collections.sort(instances, sorter);
            
        // Only the previous strip is removed; the new one is added at the end of the method.
        if (images!=null) imageScrollNavigation.remove(images);
        
        images = new Grid(1, instances.size());
        // Each thumbnail cell is 72px wide, so 10 instances give a 720px strip for the scroll
        // panel to scroll.
        images.setWidth(instances.size()*72+"px");
        images.setHeight("72px");
        images.setCellPadding(0);
        images.setCellSpacing(0);
        images.setStyleName("title_bg_1 bg_title");
        
        if (instances.size() > 0)
        {
            // The large view opens on the first instance in sorted order.
            showImage(instances.get(0));
        }
        
        int instanceIndexCounter = 0;
        for (final XdsIInstanceClientDto instance:instances)
        {
            // Final copy of the column so each handler styles its own cell.
            final int indexCounter = instanceIndexCounter;
            images.getCellFormatter().setHeight(0, indexCounter, "72");
            images.getCellFormatter().setWidth(0, indexCounter, "72");
            images.getCellFormatter().setAlignment(0, indexCounter, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
            // Every cell starts with the progress style; a load removes it, while an error removes
            // the thumbnail and marks the cell incomplete instead.
            images.getCellFormatter().setStyleName(0, indexCounter, "progress");

            final NavigationImage image = new NavigationImage(patientID, instance);
            image.addLoadHandler(
                new LoadHandler(){
                    public void onLoad(LoadEvent event) {
                        images.getCellFormatter().removeStyleName(0, indexCounter, "progress");
                        images.getCellFormatter().removeStyleName(0, indexCounter, "report-incomplete");
                    }
                }
            );
            image.addErrorHandler(
                new ErrorHandler(){
                    public void onError(ErrorEvent event) {
                        images.remove(image);
                        images.getCellFormatter().removeStyleName(0, indexCounter, "progress");
                        images.getCellFormatter().setStyleName(0, indexCounter, "report-incomplete");
                    }
                }
            );
          
            images.setWidget(0, indexCounter, image);
            
            instanceIndexCounter++;
        }
        
        // Rebuilt after the strip so the viewer form matches the current selection.
        initViewer(patientID);
        
        imageScrollNavigation.add(images);
    }
    
    /**
     * Sorts the instance's frames in place, shows frame navigation only when there are two or
     * more, and puts the first frame in the large view. Needs at least one frame.
     */
    private void showImage(XdsIInstanceClientDto instance)
    {
        List<XdsIFrameClientDto> frames = instance.getFrames();
        DtoSorter sorter = new DtoSorter(0, false);
        Collections.sort(frames, sorter);
        
        if (frames.size()>1)
        {
            xdsiFrameNavigation.initFrameNavigation(instance,frames);
            xdsiFrameNavigation.setVisible(true);
        }
        else
        {
            xdsiFrameNavigation.setVisible(false);
        }
        
        showImage(instance, frames.get(0));
    }
    
    /**
     * Refreshes the external viewer form from the selected studies. With no selection, or no frame
     * that gives both a WADO URL and an AET, the form is reset and the 3D button removed.
     * Otherwise the form gets the WADO URL with a "wado:" prefix, the patient and the study data,
     * and the button returns if enabled.
     */
    private void initViewer(String patientID)
    {
        List<XdsiStudyNavigation> studies = getSelectedStudies();
        
        if (studies==null || studies.size()==0)
        {
            viewer.reset();
            imageNavigation.remove(_3D);
            return;
        }
        
        JSONObject jsonData = new JSONObject();
        String[] wadoUrlAET = createJsonData(studies, jsonData);
        
        if (wadoUrlAET==null)
        {
            viewer.reset();
            imageNavigation.remove(_3D);
            return;
        }
        
        viewer.initForm("wado:" + wadoUrlAET[0], patientID, jsonData);
        
        if (is3DActive) imageNavigation.setWidget(0, 2, _3D);
    }
    
    /**
     * Collects, in row order, the study widgets in navigation whose isSelected is true; cells
     * holding anything else are skipped. Never returns null, but may return an empty list.
     */
    private List<XdsiStudyNavigation> getSelectedStudies()
    {
        List<XdsiStudyNavigation> studies = new ArrayList<XdsiStudyNavigation>(); 
        
        int studyNavigationCount = navigation.getRowCount();
        
        for (int i=0; i<studyNavigationCount; i++)
        {
            Widget w1 = navigation.getWidget(i,0);
            if (!(w1 instanceof XdsiStudyNavigation)) continue;
                
            XdsiStudyNavigation studyNavigation = (XdsiStudyNavigation)w1;
            
            if (studyNavigation.isSelected()) studies.add(studyNavigation);
        }
        
        return studies;
    }
    
    /**
     * Fills jsonData with study instance UIDs, each mapped to an object of series instance UIDs,
     * each mapped to an array of SOP instance UIDs, for the selected series of each study. Returns
     * the WADO URL and retrieve AET, in that order, of the first frame found that has both, or
     * null when none does.
     */
    private String[] createJsonData(List<XdsiStudyNavigation> studies, JSONObject jsonData)
    {
        String[] wadoUrlAET = null;
        
        for (XdsiStudyNavigation study:studies)
        {
            JSONObject jsonStudy = new JSONObject();

            List<XdsISeriesClientDto> selectedSeries = study.getSelectedSeries();

            for (XdsISeriesClientDto serie:selectedSeries)
            {
                // The index restarts for each series, so each array is filled from position 0.
                int arrayIndex = 0;
                JSONArray sopInstanceArray = new JSONArray();

                List<XdsIInstanceClientDto> instances = serie.getInstances();
                // A series without instances gets no key at all.
                if (instances==null) continue;

                for (XdsIInstanceClientDto instance:instances)
                {
                    // Each instance's UID is added before the frame checks, so the continue
                    // statements below only skip the URL lookup, never the UID.
                    sopInstanceArray.set(arrayIndex++,new JSONString(instance.getSOPInstanceUID()));

                    // Only the first usable frame counts; once it is found, later instances are
                    // not checked for frames.
                    if (wadoUrlAET==null)
                    {
                        List<XdsIFrameClientDto> frames = instance.getFrames();
                        
                        if (frames==null || frames.size()==0) continue;
                    
                        String wadoUrl = frames.get(0).getWadoUrl();
                        String wadoAet = frames.get(0).getRetrieveAET();
                        
                        if (wadoUrl==null || wadoAet==null) continue;
                        
                        wadoUrlAET = new String[2];
                        wadoUrlAET[0] = wadoUrl;
                        wadoUrlAET[1] = wadoAet;
                    }
                }
            
                jsonStudy.put(serie.getSeriesInstanceUID(),sopInstanceArray);
            }

            jsonData.put(study.getStudy().getStudyInstanceUID(),jsonStudy);
        }
        
        return wadoUrlAET;
    }

    /**
     * Shows one frame in the large view at 512 by 512 and records its instance number for the info
     * grid. Clicking opens a 1024 by 1024 rendering in a new browser window. The progress style
     * stays until the image loads; on error the view is emptied and marked incomplete.
     */
    private void showImage(final XdsIInstanceClientDto instance, final XdsIFrameClientDto frame)
    {
        imageView.setStyleName("progress");
        imageView.getCellFormatter().setAlignment(0,0, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
        Image image = new Image(GWT.getModuleBaseURL() + frame.getLoaderUriCompleteCustom(512, 512, true));
        image.addClickHandler(
            new ClickHandler(){
                public void onClick(ClickEvent event) {
                    String url = GWT.getModuleBaseURL() + frame.getLoaderUriCompleteCustom(1024, 1024, true);
                    Window.open(url,"_blank","");
                }
            }
        );
        image.addLoadHandler(
            new LoadHandler(){
                public void onLoad(LoadEvent event) {
                    imageView.removeStyleName("progress");
                    imageView.removeStyleName("report-incomplete");
                }
            }
        );
        image.addErrorHandler(
            new ErrorHandler(){
                public void onError(ErrorEvent event) {
                    imageView.clear();
                    imageView.removeStyleName("progress");
                    imageView.setStyleName("report-incomplete");
                }
            }
        );
        image.setStyleName("xdsi_pointer");
        imageView.setWidget(0, 0, image);
        
        showImageNumber = instance.getInstNr();
        imageInfo.setWidget(2, 0, labelInfoSeriesNr);
        labelInfoSeriesNr.setStyleName("label_normal_bold");
        // A new label each time; onMouseOut puts this one back after a hover.
        labelInfoSeriesImageNr = new Label("" + showImageNumber);
        imageInfo.setWidget(2, 1, labelInfoSeriesImageNr);
        labelInfoSeriesImageNr.setStyleName("label_normal");
    }
    
    /**
     * Thumbnail of one instance that shows its first frame. Clicking opens the instance in the
     * large view; hovering enlarges it and shows its instance number in the info grid. Needs the
     * instance to have at least one frame.
     */
    private class NavigationImage
        extends Image
        implements ClickHandler,
                   MouseOverHandler,
                   MouseOutHandler
    {
        private String patientID = null;
        private XdsIInstanceClientDto instance = null;
        
        public NavigationImage(String patientID, XdsIInstanceClientDto instance)
        {
            super();
            
            // Shown at 60 from a 64-pixel rendering; hover enlarges it to 68.
            setSize("60","60");
            addClickHandler(this);
            addMouseOverHandler(this);
            addMouseOutHandler(this);
            setStyleName("xdsi_pointer");
          
            this.patientID = patientID;
            this.instance  = instance;
            
            XdsIFrameClientDto firstFrame = instance.getFrames().get(0);
            String url = GWT.getModuleBaseURL() + firstFrame.getLoaderUriCompleteCustom(64, 64, true);
            setUrl("");
            setUrl(url);
        }
        
        @Override
        public void onClick(ClickEvent event)
        {
            showImage(instance);
        }

        /**
         * Restores the info cell: the "- " placeholder if no image is shown yet, otherwise the
         * label of the shown image.
         */
        @Override
        public void onMouseOut(MouseOutEvent event)
        {
            setSize("60","60");
        
            imageInfo.setWidget(2, 0, labelInfoSeriesNr);
            labelInfoSeriesNr.setStyleName("label_normal_bold");
            if (showImageNumber==-1)
            {
                imageInfo.setWidget(2, 1, labelInfoImageNr);
            }
            else
            {
                imageInfo.setWidget(2, 1, labelInfoSeriesImageNr);
            }
            labelInfoSeriesImageNr.setStyleName("label_normal");
        }

        /**
         * Replaces the image number with this instance's number until the mouse leaves.
         */
        @Override
        public void onMouseOver(MouseOverEvent event)
        {
            setSize("68","68");
            
            imageInfo.setWidget(2, 0, labelInfoSeriesNr);
            labelInfoSeriesNr.setStyleName("label_normal_bold");
            Label labelInfoSeriesInstNr = new Label("" + instance.getInstNr());
            labelInfoSeriesInstNr.setStyleName("label_normal");
            imageInfo.setWidget(2, 1, labelInfoSeriesInstNr);
        }
    }
    
    /**
     * Sends the selected studies to the 3D renderer under the given session. Returns without a
     * request when the control URL is null or empty, nothing is selected, or no frame gives a WADO
     * URL and an AET.
     */
    private void post3DParameter(String session, String controlURL)
    {
        if (controlURL==null || controlURL.length()==0) return;
        
        List<XdsiStudyNavigation> studies = getSelectedStudies();
        
        if (studies==null || studies.size()==0) return;
        
        JSONObject jsonData = new JSONObject();
        String[] wadoUrlAET = createJsonData(studies, jsonData);
        
        if (wadoUrlAET==null) return;
        
        // Argument order: session, patient, document id, two empty fields, study JSON, AET, WADO
        // URL, control URL.
        EhrTrigger3DReq req = new EhrTrigger3DReq(
            session,
            patientID,
            documentUniqueId,
            null,
            null,
            jsonData.toString(),
            wadoUrlAET[1],
            wadoUrlAET[0],
            controlURL
        );
        
        EhrRS_XdsConsumer.Util.getInstance().trigger3DRenderer(req, new EhrRpcWrapper(
            req,
            new EhrPortalCallback(
                new Xdsi3DLoad()
            )
        ));
    }
    
    /**
     * Callback for the renderer trigger; the response is not used.
     */
    private class Xdsi3DLoad
        implements AsyncCallback<EhrTrigger3DRsp>
    {
        public Xdsi3DLoad()
        {
        }
        
        @Override
        public void onFailure(Throwable caught)
        {
        }

        @Override
        public void onSuccess(EhrTrigger3DRsp result)
        {
        }
    }

    /**
     * Saves direction and language for later popups, relabels, mirrors the layout if the direction
     * changed, then forwards the change to the viewer form.
     */
    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
    {
        this.direction = direction;
        this.language  = language;
        
        changeLanguage(language);
        
        mirror(direction);
        
        viewer.onLanguageChange(selectedLanguageCode, direction, language);
    }

    /**
     * Same handling for the first language delivery.
     */
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
    {
        this.direction = direction;
        this.language  = language;
        
        changeLanguage(language);
        
        mirror(direction);
        
        viewer.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
    }
    
    /**
     * Relabels only the header and the three fixed info labels; the "3D" caption and the
     * description labels keep their text.
     */
    private void changeLanguage(LanguageProperties language)
    {
        labelXdsiHeader.setText(language.getString("xdsi.header"));
        labelInfoSeriesNr.setText(language.getString("xdsi.info.series.number"));
        labelInfoStudy.setText(language.getString("xdsi.info.study"));
        labelInfoSeries.setText(language.getString("xdsi.info.series"));
    }
    
    /**
     * Mirrors the whole panel only when the direction differs from the one last applied, so
     * repeated callbacks with the same direction do not flip it back.
     */
    private void mirror(HasDirection.Direction direction)
    {
        if(!mirror.getDirection().equals(direction))
        {
            mirror.setDirection(direction);
            mirror.mirror(this);
        }
    }

    @Override
    public void onAuthorizationLoad(Authorization authorization)
    {
    }
    
    /**
     * Passed only to the first retrieval's callback, so set it before load.
     */
    public void setEhrCallbackListener(EhrCallbackListener ehrCallbackListener)
    {
        this.ehrCallbackListener = ehrCallbackListener;
    }
    
    /**
     * Set it before load to switch to preview mode; it affects results handled after it is set.
     */
    public void setPreviewListener(PreviewListener previewListener)
    {
        this.previewListener = previewListener;
    }
}
