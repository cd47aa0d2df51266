/*
 * Retrieves one object of a DICOM imaging document set through the XdsConsumerEBP plugin. It
 * writes either the raw image or a JPEG icon rendered from it. Request parameters fill an
 * XdsIFrameClientDto: a retrieve location UID is preferred over the called AET, study, series and
 * instance UIDs are set, and patient and home community IDs are added when present. Sizes default
 * to 2000 by 2000 and the frame to 0. The plugin config's DICOM JPEG flag decides the path inside
 * the listener's loadImage. Either the stream passes through with its mime type, or it is buffered
 * in memory and rendered by IconCreator at the requested rows, columns and frame.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dcmutils.icon.IconCreator;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Servlet Executer for XdsI-Retrieve Requests (for Imaging Document Consumer).
 *
 */
public class LoadXdsiServletExecuter implements EhrBasePluginServletExecuter
{
  /**
   * Value the "Act" parameter must have for this executer to run.
   */
  public final static String XDSI_ACTION = "loadXdsi";

  /**
   * Parameter carrying the WADO-style parameter string for the frame DTO.
   */
  public final static String XDSI_PARAMETERS = "xdsiParams";
  public final static String XDSI_REQTYPE = "requestType";
  public final static String XDSI_REQTYPE_WADO = "XDSI";
  public final static String XDSI_CONTTYPE = "contentType";
  public final static String XDSI_CONTTYPE_JPG = "image/jpeg";
  public final static String XDSI_CONTTYPE_DICOM = "application/dicom";
  public final static String XDSI_PATIENT_ID = "patientID";
  public final static String XDSI_STYUID = "studyUID";
  public final static String XDSI_SERUID = "seriesUID";
  public final static String XDSI_INSTUID = "objectUID";
  public final static String XDSI_FRAMENR = "frameNumber";
  /**
   * Parameter naming the XDS consumer to use, copied onto the request as given.
   */
  public final static String XDSI_USEDXDSCONS = "usedXdsCons";
  public final static String XDSI_HOME_COMMUNITY = "homeCommunityID";
  /**
   * Parameter whose value, when non-empty, is used instead of the called AET.
   */
  public final static String XDSI_RETRIEVE_LOCATION = "retrieveLocationUID";
  public final static String XDSI_ROWS = "rows";
  public final static String XDSI_COLUMNS = "columns";

  @Override
  public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, final STLSoap t) throws Exception
  {
    executeServletRequest(loaderData, session, null, t);
  }

  @Override
  public void executeServletRequest(final LoaderData loaderData, final EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws Exception
  {
    String action = loaderData.getParameter("Act");
    if (!XDSI_ACTION.equals(action)) {
      t.error("LoadXdsiServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+XDSI_ACTION);
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
    // The connection context is passed through unchanged to the plugin's retrieve call.
    loadImagingDocumentSet(loaderData, session, connectionContext, t);
  }

  private void loadImagingDocumentSet(final LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {
    String wadoParams = loaderData.getParameter(XDSI_PARAMETERS);
    t.trace("LoadXdsiServletExecuter.loadImagingDocumentSet: found in ParameterMap -> wadoParams= " + wadoParams);

    // Hole Icon-Parameter aus Request
    final int rows = (loaderData.getParameter(XDSI_ROWS) == null) ? 2000 : new Integer(loaderData.getParameter(XDSI_ROWS));
    final int cols = (loaderData.getParameter(XDSI_COLUMNS) == null) ? 2000 : new Integer(loaderData.getParameter(XDSI_COLUMNS));
    // The frame number is not put on the DTO; it is used only when IconCreator renders the icon.
    final int frame = (loaderData.getParameter(XDSI_FRAMENR) == null) ? 0 : new Integer(loaderData.getParameter(XDSI_FRAMENR));
    String patientID = loaderData.getParameter(XDSI_PATIENT_ID);
    String retrieveLocationUID = loaderData.getParameter(XDSI_RETRIEVE_LOCATION);
    String aet = loaderData.getParameter("calledAet");
    String homeCommunityID = loaderData.getParameter(XDSI_HOME_COMMUNITY);

    XdsIFrameClientDto iFrame = new XdsIFrameClientDto();
    iFrame.setWadoParameter(wadoParams);
    // Exactly one of the two targets is set. An empty or missing location UID selects the AET,
    // even when the AET itself is null.
    if (retrieveLocationUID == null || retrieveLocationUID.length() == 0) {
      t.info("No retrieveLocationUID found try to use AET " + aet);
      iFrame.setRetrieveAET(aet);
    } else {
      t.info("retrieveLocationUID: " + retrieveLocationUID);
      iFrame.setRetrieveLocationUID(retrieveLocationUID);
    }
    iFrame.setStudyUID(loaderData.getParameter(XDSI_STYUID));
    iFrame.setSeriesUID(loaderData.getParameter(XDSI_SERUID));
    iFrame.setInstanceUID(loaderData.getParameter(XDSI_INSTUID));

    // Rows are left unset only for an explicit "-1"; the captured value, -1 included, still
    // reaches IconCreator.
    if (rows != -1) {
      iFrame.setRows(rows);
    }
    if (cols != -1) {
      iFrame.setColumns(cols);
    }
    if (patientID != null && patientID.length() != 0) {
      iFrame.setPatientID(patientID);
    }
    if (homeCommunityID != null && homeCommunityID.length() != 0) {
      iFrame.setHomeCommunityID(homeCommunityID);
    }
    // DICOM JPEG generation from plugin config
    boolean dicomJpeg = true;
    try {
      EhrBasePlugin plugin = (EhrBasePlugin)session.getPluginAccess("XdsConsumerEBP");
      XdsConsumerEBPCfg config = (XdsConsumerEBPCfg)plugin.getCfg();
      dicomJpeg = config.isDicomJpegGeneration();
    } catch (CodeSystemException e) {
      e.printStackTrace();
    }
    // Copied into a final local so the anonymous listener can capture it.
    final boolean isDicomJpegGeneration = dicomJpeg;

    EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {
      @Override
      public void loadDocument(InputStream docStream) {
        // do NOT load document (only "Image" should be retrieved)
      }

      @Override
      public synchronized void loadImage(InputStream imageStream, String mimeType) {
        t.trace("LoadXdsiServletExecuter.loadImagingDocumentSet: EhrXdsRetrieveListener.loadImage() is called -> copyInOut");
        try {
          // Pass-through path: the received mime type is used, falling back to image/jpeg when it
          // is null or empty.
          if (!isDicomJpegGeneration) {
            if ((mimeType != null) && !mimeType.isEmpty()) {
              t.trace("LoadXdsiServletExecuter.loadImagingDocumentSet: received ContentType " + mimeType);
              loaderData.onSetContentType(mimeType);
            } else {
              t.trace("LoadXdsiServletExecuter.loadImagingDocumentSet: set ContentType to " + XDSI_CONTTYPE_JPG);
              loaderData.onSetContentType(XDSI_CONTTYPE_JPG);
            }
            FileSystemUtil.copyInOut(imageStream, loaderData.getOutStream());
          } else {
            // Icon path: the content type is always image/jpeg, whatever mime type was received.
            loaderData.onSetContentType(XDSI_CONTTYPE_JPG);
            // The whole image is read into memory in 64 KiB chunks before rendering, so memory use
            // grows with the image size.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedInputStream bis = new BufferedInputStream(imageStream);
            byte[] buffer = new byte[1024 * 64];
            int bytes = 0;
            while ((bytes = bis.read(buffer)) != -1) {
              baos.write(buffer, 0, bytes);
            }
            baos.close();
            bis.close();
            ByteArrayInputStream bin = new ByteArrayInputStream(baos.toByteArray());
            BufferedOutputStream bos = new BufferedOutputStream(loaderData.getOutStream());
            IconCreator creator = new IconCreator();
            // Renders at the requested size and frame. With no parameters given, this is 2000 by
            // 2000 at frame 0.
            creator.createIcon(bin, bos, rows, cols, frame);
            // The output is closed here on the icon path only; the pass-through path leaves it
            // open.
            loaderData.getOutStream().close();
          }
        } catch (Exception e) {
          t.error("EhrXdsRetrieveListener.loadImage: ERROR writing to OutputStream", e);
          throw new RuntimeException("ERROR writing to OutputStream", e);
        }
      }
    };
    t.trace("LoadXdsiServletExecuter.loadImagingDocumentSet: retrieving XdsiImage via EhrXdsRetrieveListener");
    EhrXdsIRetrReq request = new EhrXdsIRetrReq(iFrame);
    // The consumer name may be null when the parameter is absent; it is set as given.
    request.setXdsConsumer(loaderData.getParameter(XDSI_USEDXDSCONS));
    XdsConsumerEBPAccess plug = (XdsConsumerEBPAccess)session.getPluginAccess("XdsConsumerEBP");
    plug.retrieveImagingDocumentSet(request, retrLsnr, connectionContext, t);
  }
}
