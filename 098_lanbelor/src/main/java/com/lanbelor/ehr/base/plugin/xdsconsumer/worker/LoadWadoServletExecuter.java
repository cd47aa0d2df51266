/*
 * Streams a single WADO image to the caller. After the "Act" check, request parameters fill an
 * XdsIFrameClientDto with the WADO parameter string, optional rows, columns and full-series-scan
 * flag, and a mandatory called AET. The DTO is wrapped in an EhrXdsIRetrReq and passed to the
 * XdsConsumerEBP plugin's retrieveWadoImage together with a listener. Only the listener's
 * loadImage does work. It sets the content type to the received mime type, or to image/jpeg when
 * none is given, and copies the image stream to the loader output.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.io.IOException;
import java.io.InputStream;

public class LoadWadoServletExecuter implements EhrBasePluginServletExecuter
{
  /**
   * Value the "Act" parameter must have for this executer to run.
   */
  public final static String WADO_ACTION = "loadWado";

  /**
   * Parameter holding the WADO query string, passed unchanged to the frame DTO.
   */
  public final static String WADO_PARAMETERS = "wadoParams";
  public final static String WADO_REQTYPE = "requestType";
  public final static String WADO_REQTYPE_WADO = "WADO";
  public final static String WADO_CONTTYPE = "contentType";
  /**
   * Content type used when the retrieved image arrives without a mime type.
   */
  public final static String WADO_CONTTYPE_JPG = "image/jpeg";
  public final static String WADO_CONTTYPE_DICOM = "application/dicom";
  public final static String WADO_STYUID = "studyUID";
  public final static String WADO_SERUID = "seriesUID";
  public final static String WADO_INSTUID = "objectUID";
  public final static String WADO_FRAMENR = "frameNumber";
  /**
   * Parameter carrying the retrieve AET; a request without it is rejected.
   */
  public final static String WADO_RETRIEVE_AET = "calledAet";
  public final static String WADO_ROWS = "rows";
  public final static String WADO_COLUMNS = "columns";
  /**
   * Parameter for a flag parsed with Boolean.parseBoolean, so any value other than "true"
   * (ignoring case) yields false.
   */
  public final static String WADO_PRIVOPT_FULLSERIESSCAN = "fullSeriesScan";
  
  @Override
  public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, final STLSoap t) throws Exception
  {
    // Delegates with a null connection context, which is handed on to the plugin unchanged.
    executeServletRequest(loaderData, session, null, t);
  }

  @Override
  public void executeServletRequest(final LoaderData loaderData, final EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws Exception
  {
    String action = loaderData.getParameter("Act");
    if (!WADO_ACTION.equals(action))
    {
      t.error("LoadWadoServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+WADO_ACTION);
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,
          "ACTION_MISSMATCH");
    }
    _loadWadoImg(loaderData, session, connectionContext, t);
  }
  
  /**
   * Throws EhrException for a missing AET; the image itself is delivered through the listener
   * callback during the plugin call.
   */
  private void _loadWadoImg(final LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
  {
    String wadoParams = loaderData.getParameter(WADO_PARAMETERS);
    t.trace("LoadWadoServletExecuter._loadWadoImg: found in ParameterMap -> wadoParams= "+wadoParams);
    String rows = loaderData.getParameter(WADO_ROWS);
    String cols = loaderData.getParameter(WADO_COLUMNS);
    String fullSerScan = loaderData.getParameter(WADO_PRIVOPT_FULLSERIESSCAN);
    String retrAET = loaderData.getParameter(WADO_RETRIEVE_AET);
    
    XdsIFrameClientDto iFrame = new XdsIFrameClientDto();
    iFrame.setWadoParameter(wadoParams);
    // The blank check trims, but parseInt receives the untrimmed value, so rows must be plain
    // digits. For example "256" gives 256, while " 256" or "abc" throws NumberFormatException,
    // which escapes unwrapped.
    if ((rows != null) && (rows.trim().length() > 0))
      iFrame.setRows(Integer.parseInt(rows));
    if ((cols != null) && (cols.trim().length() > 0))
      iFrame.setColumns(Integer.parseInt(cols));
    // The flag is set only when a value is given; otherwise the DTO keeps its own default.
    if ((fullSerScan != null) && (fullSerScan.trim().length() > 0))
      iFrame.setFullSeriesScan(Boolean.parseBoolean(fullSerScan));
    // The AET check runs after the optional fields are applied but before any retrieval, so a
    // missing AET fails with XDSCONS NO_RETRIEVE_AET_FOUND without contacting the plugin.
    if ((retrAET != null) && (retrAET.trim().length() > 0))
      iFrame.setRetrieveAET(retrAET);
    else throw new EhrException(EhrExceptionCode.XDSCONS, "NO_RETRIEVE_AET_FOUND");
    
    final EhrXdsIRetrReq rq = new EhrXdsIRetrReq(iFrame);
    
    // Callback the plugin uses to deliver results; document deliveries are ignored and only image
    // deliveries are written.
    EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener()
      {
        @Override
        public void loadDocument(InputStream docStream)
        {
          // do NOT load document (only "Image" should be retrieved)
        }

        @Override
        public void loadImage(InputStream wadoStream, String mimeType)
        {
          t.trace("LoadWadoServletExecuter._loadWadoImg: EhrXdsRetrieveListener.loadWadoImage() is called -> copyInOut");          
          // A null or empty mime type falls back to image/jpeg; for example, an empty string
          // results in "image/jpeg" being sent.
          if ((mimeType != null) && !mimeType.isEmpty())
          {
            t.trace("LoadWadoServletExecuter.loadImagingDocumentSet: received ContentType "+mimeType);
            loaderData.onSetContentType(mimeType);
          }
          else
          {
            t.trace("LoadWadoServletExecuter.loadImagingDocumentSet: set ContentType to "+WADO_CONTTYPE_JPG);
            loaderData.onSetContentType(WADO_CONTTYPE_JPG);
          }
          // loadImage declares no checked exceptions, so an IOException from the copy is logged
          // and rethrown as RuntimeException, which leaves the listener unchecked.
          try
          {
            FileSystemUtil.copyInOut(wadoStream, loaderData.getOutStream());
          }
          catch (IOException e)
          {
            t.error("LoadWadoServletExecuter._loadWadoImg: ERROR writing to OutputStream",e);
            throw new RuntimeException("ERROR writing to OutputStream", e);
          }
        }
      };
    t.trace("LoadWadoServletExecuter._loadWadoImg: retrieving WadoImage via EhrXdsDocListener");
    // The plugin is found by the literal name "XdsConsumerEBP" and cast to its access interface.
    XdsConsumerEBPAccess plug = (XdsConsumerEBPAccess)session.getPluginAccess("XdsConsumerEBP");
    plug.retrieveWadoImage(rq, retrLsnr, connectionContext, t);
  }
}
