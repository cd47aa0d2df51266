/*
 * Answers commands that the embedded 3D viewer page sends through the inherited FrameCommunicator
 * handling. "open.documentlist" shows the current search result in a popup list, "close.viewer"
 * steps back in browser history, and "submit.screenshot" sends image URLs to the configured
 * screenshot server by RPC and replies to the page with success or failure. setViewer3DFrame must
 * be called first, so that the frame is registered and documents with handling type 2 can be
 * loaded into the 3D viewer. Direction and language from the language callbacks are stored and
 * passed to each popup the class shows.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.communication.FrameCommunicator;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportList;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListenerAdapter;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.advanced.AdvancedSearchView;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.ReportViewer;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritResizablePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

public class Viewer3DFrameCommunicator extends FrameCommunicator implements LanguageChangeListener {
  /**
   * A null or empty value is reported at construction and again on each screenshot submit, which
   * is then refused.
   */
  private String screenshotServer = null;
  private ReportList popupReportList = null;
  private AdvancedSearchView reportSearchView = null;
  /**
   * Null until setViewer3DFrame; it must be set before a document of handling type 2 is viewed
   * from the popup list.
   */
  private Viewer3DFrame xdsi3DViewer = null;
  /**
   * Both stay null until the first language callback and are handed to every popup shown here.
   */
  private HasDirection.Direction direction = null;
  private LanguageProperties language = null;
  
  public Viewer3DFrameCommunicator(final Configuration portalConfiguration, AdvancedSearchView reportSearchView) throws Exception {
    try {
      screenshotServer = portalConfiguration.getStringValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D screenshot server");
      // A missing setting only shows an info popup; construction goes on and the submit path
      // checks again.
      if ((screenshotServer == null) || (screenshotServer.length() == 0)) {
        new SpiritMessagePopup(true).showInfo("Please configure your screenshot server. Configuration/Client/Document Display/Dicom [Dicom 3D] 'Dicom 3D screenshot server'");
      }
    } catch (ConfigurationException e) {
      e.printStackTrace();
      new SpiritMessagePopup(true).showInfo("Please configure your screenshot server. Configuration/Client/Document Display/Dicom [Dicom 3D] 'Dicom 3D screenshot server'");
    }
    this.reportSearchView = reportSearchView;
    // Drag and drop is turned off for the popup list; the same layout is later passed to
    // ReportViewer.load.
    ReportListEntryLayout layout = new ReportListEntryLayout(null, portalConfiguration);
    layout.setIsDragAndDropEnabled(false);
    popupReportList = new ReportList(layout);
    popupReportList.setReportListActionListener(new ReportListActionListenerAdapter() {
      @Override public void onReportView(DocumentClientDto documentDto) {
        // Handling type 2 is shown in the 3D frame; any other type opens a new ReportViewer in a
        // resizable popup titled with the document's class code.
        if (documentDto.getDocHandlingType().intValue() == 2) {
          xdsi3DViewer.loadImage(documentDto);
        } else {
          ReportViewer popupViewer = new ReportViewer(portalConfiguration, false);
          Frame frame = popupViewer.getFrame();
          frame.setSize("100%", "100%");
          SpiritResizablePopup srp = new SpiritResizablePopup(false);
          srp.addContent(frame);
          srp.setSize("380px", "500px");
          srp.show(documentDto.getClassCode().getValue(), language, direction);
          popupViewer.load(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), layout, null, null);
        }
      }
    });
    // Hides the header, filter, compare and export controls so the popup list only lists
    // documents.
    popupReportList.setDocumentHeaderVisible(false);
    popupReportList.setDocumentFilterVisible(false);
    popupReportList.setDocumentCompareVisible(false);
    popupReportList.setDocumentExportVisible(false);
  }
  
  public void setViewer3DFrame(Viewer3DFrame xdsi3DViewer) {
    this.xdsi3DViewer = xdsi3DViewer;
    // Registers the 3D iframe with the inherited communication code, which the command replies
    // below need.
    setFrame(xdsi3DViewer.getFrame());
  }
  
  /**
   * Commands are matched case-insensitively; an unknown command is ignored and gets no reply.
   */
  @Override public void processCommand(String cmd, JSONNumber id, JSONObject paylod) {
    if (cmd.equalsIgnoreCase("open.documentlist")) {
      onOpenDocumentList();
    } else if (cmd.equalsIgnoreCase("close.viewer")) {
      History.back();
    } else if (cmd.equalsIgnoreCase("submit.screenshot")) {
      // A missing key or a value of the wrong JSON type becomes null, for example "images": "x"
      // makes isArray() return null.
      JSONString documentUniqueId = paylod.containsKey("documentUniqueId") ? paylod.get("documentUniqueId").isString() : null;
      JSONArray images = paylod.containsKey("images") ? paylod.get("images").isArray() : null;
      // An incomplete payload returns at once, and no response is sent back to the frame.
      if ((documentUniqueId == null) || (images == null) || (images.size() == 0)) {
        // Incomplete payload - nothing to submit
        return;
      }
      List<String> imageURLs = new ArrayList<String>();
      for (int i = 0; i < images.size(); i++) {
        // Non-string entries are skipped, so ["a", 5, "b"] yields two URLs; if every entry is
        // skipped, an empty list is still submitted.
        JSONString image = images.get(i).isString();
        if (image != null) {
          imageURLs.add(image.stringValue());
        }
      }
      // Checked here because the constructor only warns, and the page is told of the failure.
      if ((screenshotServer == null) || (screenshotServer.length() == 0)) {
        new SpiritMessagePopup(true).showInfo("Please configure your screenshot server. Configuration/Client/Document Display/Dicom [Dicom 3D] 'Dicom 3D screenshot server'");
        sendFailureResponse(cmd, id);
        return;
      }
      // The request names the selected patient, the target document, the server and the image
      // URLs; Submit3dScreenshot replies using the original cmd and id.
      EhrTrigger3DScreenshotRq screenshotTrigger = new EhrTrigger3DScreenshotRq(PortalMainPanel.getInstance().getSelectedPatient(), documentUniqueId.stringValue(), screenshotServer, imageURLs);
      EhrRS_XdsSource.Util.getInstance().submit3DScreenshot(screenshotTrigger, new EhrRpcWrapper(screenshotTrigger, new EhrPortalCallback(new Submit3dScreenshot(cmd, id))));
    }
  }
  
  private void onOpenDocumentList() {
    // The list is refilled from the current search result on every open. The popup height follows
    // the list's offset height, which it has once the popup shows it.
    popupReportList.onXdsResult(reportSearchView.getResult().getPatientContent(), null);
    // A new popup is built for each open, while the same list widget is reused.
    SpiritResizablePopup srp = new SpiritResizablePopup(false);
    srp.addContent(popupReportList);
    srp.show("report.list", language, direction);
    // The width is fixed and the height is taken from the list after show has laid it out.
    srp.setSize("1024px", (popupReportList.getOffsetHeight() + "px"));
  }
  
  /**
   * Keeps the command name and id of the request, so the reply to the frame matches the command it
   * answers.
   */
  class Submit3dScreenshot implements AsyncCallback<EhrTrigger3DScreenshotRsp> {
    private String cmd = null;
    private JSONNumber id = null;
    
    public Submit3dScreenshot(String cmd, JSONNumber id) {
      this.cmd = cmd;
      this.id = id;
    }
    
    @Override public void onFailure(Throwable caught) {
      sendFailureResponse(cmd, id);
    }

    @Override public void onSuccess(EhrTrigger3DScreenshotRsp result) {
      sendSuccessResponse(cmd, id);
      new SpiritMessagePopup(true).showInfo("report.create.document.success", null, language, direction);
      PortalMainPanel.getInstance().setSelectedPatient(PortalMainPanel.getInstance().getSelectedPatient(), -1, -1, true, null);
    }
  }
  
  /**
   * The initial and the later language callbacks are handled the same way: store the values and
   * forward them to the popup list.
   */
  @Override public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
    this.direction = direction;
    this.language = language;
    popupReportList.onLanguageChange(selectedLanguageCode, direction, language);
  }
  
  @Override public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
    this.direction = direction;
    this.language = language;
    popupReportList.onLanguageChange(selectedLanguageCode, direction, language);
  }
}
