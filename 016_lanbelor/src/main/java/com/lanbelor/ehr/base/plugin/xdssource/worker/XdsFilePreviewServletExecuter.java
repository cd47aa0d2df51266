/*
 * Streams a file from the XdsSrcUploadedFiles folder back to the client, rendering it first when
 * the MIME type calls for it. executeServletRequest checks the "Act" parameter and calls preview.
 * preview dispatches on mimeType: a missing or unrecognised type copies the raw bytes, XML types
 * go through the CDA transform plugin, and DICOM types are turned into a JPEG icon. getFile and
 * getCDA both resolve fileID inside that folder. Any exception from preview is caught and replaced
 * by a fixed text message in the response.
 */
package com.lanbelor.ehr.base.plugin.xdssource.worker;

import com.lanbelor.dcmutils.icon.IconCreator;
import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPAccess;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPCreator;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class XdsFilePreviewServletExecuter implements EhrBasePluginServletExecuter
{

  /**
   * Value the "Act" parameter must carry for this executer to run.
   */
  public static final String ACTION_FILE_PREVIEW = "filePreview";

  public void executeServletRequest(LoaderData in, EhrSessionBase sessionContext, STLSoap t) throws Exception
  {
    executeServletRequest(in, sessionContext, null, t);
  }

  public void executeServletRequest(LoaderData in, EhrSessionBase sessionContext, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    String action = in.getParameter("Act");
    if (!ACTION_FILE_PREVIEW.equals(action))
    {
      t.error("XdsFilePreviewServletExecuter.executeServletRequest: found ACTION= "+action +"expected ACTION= "
          + ACTION_FILE_PREVIEW);

      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    }

    try
    {
      // Errors from preview never reach the caller. If part of the file was already written, the
      // message is appended after those bytes.
      preview((HttpLoaderData) in, sessionContext, connectionContext, t);
    }
    catch(Exception e)
    {
      // display an error message in the preview pane instead to download the file
      e.printStackTrace();
      ((HttpLoaderData) in).getRsp().getOutputStream().write(("Unbekanntes Dateiformat. Das Dokument kann f\u00fcr die Vorschau nicht angezeigt werden.").getBytes());
    }
  }

  /**
   * A missing fileID is rejected. With no mimeType the bytes are copied without setting a content
   * type, and with an ordinary type that type is set exactly as given.
   */
  public void preview(HttpLoaderData loaderData, EhrSessionBase sessionContext, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    String fileID = loaderData.getParameter("fileID");
    String mimeType = loaderData.getParameter("mimeType");
    if (fileID == null || fileID.length() == 0) throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No fileID provided!");
    if (mimeType == null || mimeType.length() == 0)
    {
      InputStream is = getFile(fileID);
      try
      {
        FileSystemUtil.copyInOut(is, loaderData.getOutStream());
      }
      finally
      {
        is.close();
      }
    }
    else
    {
      // Any type containing "xml" goes to the CDA renderer, for example "application/hl7-v3+xml";
      // the contains checks are case-sensitive, but the named comparisons are not. XML is tested
      // before DICOM, so a type containing both words is rendered as CDA.
      if (mimeType.equalsIgnoreCase("text/xml") || mimeType.equalsIgnoreCase("application/xml") || mimeType.contains("xml"))
        previewCDA(loaderData, fileID, sessionContext, t);
      else if (mimeType.equalsIgnoreCase("application/dicom") || mimeType.contains("dicom"))
        previewDicom(loaderData, fileID, sessionContext, t);
      else
      {
        loaderData.onSetContentType(mimeType);
        InputStream is = getFile(fileID);
        try
        {
          FileSystemUtil.copyInOut(is, loaderData.getOutStream());
        }
        finally
        {
          is.close();
        }
      }
    }
  }

  private void previewCDA(HttpLoaderData loaderData, String fileID, EhrSessionBase sessionContext, STLSoap t) throws Exception
  {
    // The whole CDA file is loaded into memory and sent with null class and type codes. The
    // content type and bytes are then written exactly as the renderer returns them.
    CdaTransformEBPAccess cdaTransform = (CdaTransformEBPAccess) sessionContext.getPluginAccess(CdaTransformEBPCreator.PLUGIN_NAME);

    CdaRenderRq rq = new CdaRenderRq();
    rq.setCda(getCDA(fileID));
    rq.setClassCode(null);
    rq.setTypeCode(null);

    CdaRenderRsp rsp= cdaTransform.renderCda(rq, t);

    loaderData.onSetContentType(rsp.getMimeType());
    FileSystemUtil.copyInOut(new ByteArrayInputStream(rsp.getTransformedCda()), loaderData.getOutStream());
  }

  private void previewDicom(HttpLoaderData loaderData, String fileID, EhrSessionBase sessionContext, STLSoap t) throws Exception
  {
    InputStream fin = getFile(fileID);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();

    try
    {
      IconCreator iconCreator = new IconCreator();
      // The icon is rendered into a memory buffer first, so the JPEG content type is set only
      // after rendering succeeds. A failure becomes a DOCUMENT_FORMAT_TRANSFORMATION exception.
      iconCreator.createIcon(fin, bout, 100000, 100000, 1, false);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new EhrException(new EhrExceptionCode("DOCUMENT_FORMAT_TRANSFORMATION", "DOCUMENT_FORMAT_TRANSFORMATION"), e);
    }
    finally
    { 
      fin.close();
      bout.close();
    }

    loaderData.onSetContentType("image/jpeg");
    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the icon after
    // the finally block.
    FileSystemUtil.copyInOut(new ByteArrayInputStream(bout.toByteArray()), loaderData.getOutStream());
    fin.close();
    bout.close();
  }

  private InputStream getFile(String fileID) throws Exception
  {
    // The folder is resolved against the current working directory of the process.
    File dir = new File(new File("XdsSrcUploadedFiles").getAbsolutePath());
    // With fileID "../x" the canonical path leaves the folder and the prefix check fails. The
    // appended separator also rejects a sibling folder whose name merely starts with the same
    // text.
    File file = new File(dir, fileID);
    // the requested file must lie inside the upload folder
    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Invalid fileID provided!");
    return new FileInputStream(file);
  }

  /**
   * Reads the whole file into a byte array in 65536-byte chunks, after the same folder check as
   * getFile.
   */
  private byte[] getCDA(String fileID) throws Exception
  {
    File dir = new File(new File("XdsSrcUploadedFiles").getAbsolutePath());
    File file = new File(dir, fileID);
    // the requested file must lie inside the upload folder
    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Invalid fileID provided!");
    FileInputStream in = new FileInputStream(file);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte buffer[] = new byte[65536];
    int bytes = 0;
    while ((bytes = in.read(buffer)) != -1) baos.write(buffer, 0, bytes);
    in.close();
    return baos.toByteArray();
  }
}
