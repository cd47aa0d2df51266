/*
 * Serves XDS document-sharing operations: stored queries for a patient, document retrieve and
 * pre-retrieve into the session data store, imaging manifest mapping and WADO image fetches, calls
 * that drive external viewers, progress of large attachment downloads and conversion of TIFF pages
 * to PNG. Each operation is an executor field whose two exec overloads forward to one private
 * method; callers reach it through a getter, or through a public wrapper that calls execBase. A
 * query runs from _prepQueryAndExecute, which resolves and groups the patient's PIDs by domain, to
 * _startSQThreads, which starts concurrent XdsSQThread instances, and then to _handleSQResults,
 * which merges their content and classifies each outcome. Every document fetch goes through
 * _retrieveDoc(rq, t), which for the XCF query implementation reads the bytes that
 * _handleSQResults cached earlier under 'XCFCache_' plus the document unique ID. The session's
 * data store and the handler configuration are the state these paths share.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSTimerClean;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pixconsumer.SpiritInt_PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.WADO;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XcaConsumerImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsQueryImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolderByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrDcmMapper;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.XdsSQThread;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.tool.EhrBaseTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrXdsPartErrorException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.url.UrlTool;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.license.values.Component;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;
import com.lanbelor.security.cryptographie.den.NOContentInfoException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.util.DateFormater;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;

/**
 * Handler for EBP XdsQuery requests
 */
public class XdsQueryHandler extends EhrBasePluginHandler<XdsConsumerEBPCfg> {

  /**
   * Returned by getHandlerName; each executor below is built with this handler and its own
   * operation name, kept in a private constant next to it.
   */
  public static final String HANDLER_NAME = "XdsQueryHandler";
  /**
   * name of the xds query operation
   */
  private final static String HANDLE_XDSQ = "queryXds";

  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }

  /**
   * Reports XDS_b as the license component of this handler; the value is fixed and does not depend
   * on the configured consumer.
   */
  @Override
  protected Component getLicenseProfile() {
    return Component.XDS_b;
  }

  /**
   * Executor for the queryXds operation. Both exec overloads end in _queryXds; the overload
   * without a connection context passes null, and _queryXds never reads that argument.
   */
  private SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq> _xdsQExec
          = new SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq>(this, HANDLE_XDSQ) {

    @Override
    protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, STLSoap t)
            throws Exception {
      return _queryXds(rq, null, t);
    }

    @Override
    protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
            throws Exception {
      return _queryXds(rq, connectionContext, t);
    }
  };

  /**
   * @return the xdsQExec
   */
  public SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq> getXdsQExec() {
    return this._xdsQExec;
  }

  /**
   * do the xds query via xds connector
   *
   * @param rq query arguments with the PIDs of the patient
   * @return PatientContent as Dto for client
   */
  private EhrXdsQRsp _queryXds(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
          throws Exception {
    // The result holder always comes back with non-null lists and patient content, because the
    // XdsSQResult constructor creates them, so the setters below never receive null, even when no
    // query ran and only a warning was recorded.
    XdsSQResult sqR = _prepQueryAndExecute(rq, t);
    EhrXdsQRsp rsp = new EhrXdsQRsp();
    rsp.setResponseData(sqR.pc);
    rsp.setPartialErros(sqR.partErrors);
    rsp.getResponseDetail().setListError(sqR.listErrors);
    rsp.getResponseDetail().setListWarning(sqR.listWarn);
    rsp.getResponseDetail().setListSuccess(sqR.listSuccess);
    return rsp;
  }

  /**
   * name of the retrieve document operation
   */
  private final static String HANDLE_RETRDOC = "retrieveDoc";


  /**
   * Executor for retrieveDoc whose extra user object is the listener that receives the document
   * bytes. _preRetrieveDoc also calls it through execBase with an in-memory listener, so changes
   * to _retrieveDoc below affect both the direct retrieve and the pre-retrieve.
   */
  private SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener> _xdsRetrExec =
          new SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener>(this, HANDLE_RETRDOC) {

            @Override
            protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, EhrXdsRetrieveListener l, STLSoap t)
                    throws Exception {
              return _retrieveDoc(rq, l, null, t);
            }

            @Override
            protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, EhrXdsRetrieveListener l, EhrBasePluginConnectionContext connectionContext, STLSoap t)
                    throws Exception {
              return _retrieveDoc(rq, l, connectionContext, t);
            }

          };

  /**
   * @return the xdsRetrExec
   */
  public SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener> getXdsRetrExec() {
    return this._xdsRetrExec;
  }

  /**
   * do the xds retrieve via xds connector
   *
   * @param rq retrieve request of the document to be loaded
   * @return metadata of the retrieved document; the document itself is passed to the retrieve listener
   */
  private EhrXdsRetrRsp _retrieveDoc(EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    // Copies the retrieved document's metadata into the response first and only then hands the
    // stream to the listener. The finally block closes the stream even when the retrieve or the
    // listener throws, so a listener must consume everything inside loadDocument and must not keep
    // the stream for later.
    InputStream docStream = null;
    DocumentResponse docRsp = null;
    EhrXdsRetrRsp rsp = new EhrXdsRetrRsp();
    try {
      XdsSQRetrieveResult retrResult = _retrieveDoc(rq, t);
      docRsp = retrResult.getDocResponse();
      docStream = docRsp.getDocumentStream();
      rsp.setDocumentUniqueId(docRsp.getDocumentUID());
      rsp.setMimeType(docRsp.getMimeType());
      rsp.setRepositoryUniqueId(docRsp.getRepositoryUID());
      rsp.setHomeCommunityId(docRsp.getHomeCommunityID());
      rsp.setNewDocumentUniqueId(docRsp.getNewDocumentUID());
      rsp.setNewRepositoryUniqueId(docRsp.getNewRepositoryUID());
      rsp.setPartialErros(retrResult.getPartErrors());
      // Called after all setters; if loadDocument throws, the exception leaves the method and the
      // filled response is never returned.
      retrieveListener.loadDocument(docStream);
    } finally {
      if (docStream != null) {
        docStream.close();
      }
    }
    return rsp;
  }

  /**
   * name of the pre-retrieve document operation
   */
  private final static String HANDLE_PRERETRDOC = "preRetrieveDoc";


  /**
   * Executor for preRetrieveDoc; both overloads delegate to _preRetrieveDoc, passing null for a
   * missing connection context, which that method does not read.
   */
  private SHandlerExecRspRq<EhrXdsRetrRsp, EhrXdsRetrReq> _xdsPreRetrExec =
          new SHandlerExecRspRq<EhrXdsRetrRsp, EhrXdsRetrReq>(this, HANDLE_PRERETRDOC) {

            @Override
            protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, STLSoap t)
                    throws Exception {
              return _preRetrieveDoc(rq, null, t);
            }

            @Override
            protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
                    throws Exception {
              return _preRetrieveDoc(rq, connectionContext, t);
            }

          };

  /**
   * @return the xdsPreRetrExec
   */
  public SHandlerExecRspRq<EhrXdsRetrRsp, EhrXdsRetrReq> getXdsPreRetrExec() {
    return this._xdsPreRetrExec;
  }

  /**
   * do the pre-retrieve document via xds connector to the data store
   * so that the user could get it then efficiently from the datastore and
   * not from the repository again.
   *
   * @param rq retrieve request of the document to be loaded
   * @return response with the loader URI of the stored document
   */
  private EhrXdsRetrRsp _preRetrieveDoc(EhrXdsRetrReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    // Follows one of two paths keyed on the document's MIME type. For the fitness-view type tested
    // next, nothing is retrieved and the response only carries a URL to the configured fitness
    // view. For every other type the whole document is retrieved into memory, checked for CMS
    // enveloped data and stored with its request and response in the session data store; the
    // response then gets the store ID, a loader URI with that ID and a suggested file name.
    DocumentClientDto document = rq.getRequestData();
    // Exact, case-sensitive comparison, unlike the extension checks further down, which ignore
    // case.
    if (document.getMimeType().equals("application/cdr-apple-hk")) {
      EhrXdsRetrRsp rsp = new EhrXdsRetrRsp();
      // A missing endpoint and a blank URL are both reported as configuration errors before any
      // reference ID is inspected.
      WSE cdrViewWse = this.getCfg().getFitnessViewUrl();
      if (cdrViewWse == null) {
        throw new Exception("No WSE for the fitness view endpoint configured");
      }
      String cdrViewUrl = cdrViewWse.url();
      if (cdrViewUrl == null || cdrViewUrl.trim().length() == 0) {
        throw new Exception("No URL for the fitness view endpoint configured");
      }
      // - related Apple Device ID as additional parameter, form found in ReferenceID slot
      List<String> refIDList = document.getReferenceIdList();
      String userID = null;
      // Scans all reference IDs; each one containing the device-ID marker overwrites userID, so
      // the last match wins. The ID is the text before the first '^': for example, 'u42^^^^marker'
      // yields 'u42'. A matching entry must contain '^', otherwise substring receives -1 and
      // throws.
      for (String refID : refIDList) {
        if (refID.indexOf("appleDeviceID") != -1) {
          userID = refID.substring(0, refID.indexOf("^"));
        }
      }
      // With no device ID the request fails. Otherwise the response carries only the configured
      // URL plus '?userid=' and the ID, the MIME type and the state ID, with no store ID and no
      // file name.
      if (userID == null) {
        throw new Exception("found 'application/cdr-apple-hk' format code but no user apple device ID found in metadata");
      }
      // - set the relaunch URI that will be called on the client's side after the pre-load is done
      rsp.setPreRetrDocLoadUri(cdrViewUrl + "?userid=" + userID);
      rsp.setMimeType(document.getMimeType());
      rsp.setStateID(rq.getStateID());
      return rsp;
    }
    // do normal retrieve of document, first load it into a ByteArrayOutputStream
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // Buffers the retrieved document in bos. Only loadDocument matters, because the retrieve path
    // in _retrieveDoc calls loadDocument and never loadImage; an IOException is printed and
    // rethrown so that the retrieve fails.
    EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {
      public void loadDocument(InputStream docStream) throws IOException {
        try {
          FileSystemUtil.copyInOut(docStream, bos);
        } catch (IOException e) {
          System.out.println("#ZZ# XdsQueryHandler._preRetrieveDoc: ERROR DURING READ/WRITE");
          e.printStackTrace();
          throw e;
        }
      }

      public void loadImage(InputStream wadoStream, String mimeType) {
        //do nothing here
      }
    };
    t.info("XdsQueryHandler._preRetrieveDoc: retrieving Document");
    // Runs the retrieve through the retrieveDoc executor with the buffering listener. bos is read
    // right after, which relies on loadDocument having run before execBase returns.
    EhrXdsRetrRsp rsp = this._xdsRetrExec.execBase(rq, retrLsnr, t);
    t.addContent(STLLevel.DEBUG, new STLContentObjToString(rsp, "EhrXdsRetrRsp"));
    byte[] docBytes = bos.toByteArray();
    t.info("XdsQueryHandler._preRetrieveDoc: docBytes.length= " + (docBytes != null ? docBytes.length : null));
    // Marked encrypted only when the bytes parse as CMS enveloped data. Any other CMS type, and
    // documents that are not CMS at all (getDenSignature then returns UNKNOWN), count as not
    // encrypted.
    rsp.setEncrypted(getDenSignature(docBytes, t) == DENEncryption.CMS_DATA_TYPE.ENVELOPED_DATA);
    PreRetrieveStoreObj storeObj = null;
    // The store object bundles the request, the response and the raw bytes, so a later load by
    // store ID has all three. The store ID, loader URI and file name are set on rsp only after
    // this object is built.
    storeObj = new PreRetrieveStoreObj(rq, rsp, docBytes);
    t.info("XdsQueryHandler._preRetrieveDoc: storing RetrReq+Retr.Document+RetrRsp in DataStore");
    t.addContent(STLLevel.TRACE, new STLContentObjToString(storeObj, "RetrieveRequest + RetrievedDocument"));
    //- do the storage
    DataStoreEBPAccess dataStore = (DataStoreEBPAccess) this.getSession().
            getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
    // Same data store behaviour values as in _retrieveXdsIData. The entry goes into the user's
    // session area, and because the request gives no ID, the data store assigns the store ID that
    // is read back below.
    SDSMemBehavior behav = new SDSFsBehavior(new int[]{2, 1}, 1);
    SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), storeObj, behav, null);
    SDSStoreRsp storeRsp = dataStore.storeData(storeRq, t);
    String dsID = storeRsp.getStoreID();
    rsp.setStoreID(dsID);
    t.info("XdsQueryHandler._preRetrieveDoc: storeID= " + dsID);
    //create the 'LoaderServlet' relaunch URI that will be called on the client's side
    //after the pre-load is done
    String loaderUri = "LoaderServlet?Act=loadPreLoadedDoc" + "&dataStoreId=" + dsID;
    // With a store ID of 'ds7' the URI becomes
    // 'LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=ds7'; it is relative, with no host part.
    rsp.setPreRetrDocLoadUri(loaderUri);
    //now define filename
    String filename = "";
    // The name is built from dot-separated parts: the creation date as dd-MM-yyyy, then the
    // document name or else its description, then each non-empty patient name, then an extension.
    // Without a creation time the name starts with a dot, for example '.Report.pdf'.
    if ((document.getCreationTime() != null) && (document.getCreationTime().length() != 0)) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
      Calendar calendar = DateFormater.parseDate(document.getCreationTime());
      filename = sdf.format(calendar.getTime());
    }
    // - use document name, otherwise the document description
    if ((document.getName()) != null && (document.getName().length() != 0)) {
      filename += "." + document.getName();
    } else if (document.getDescription() != null && (document.getDescription().length() != 0)) {
      filename += "." + document.getDescription();
    }
    // - use bracketed patient name in PID segment of source/userRecord/record/recordTarget
    if (document.getSourceRecordTargetInfo() != null) {
      List<String> pidSegments = document.getSourceRecordTargetInfo();
      for (String pid : pidSegments) {
        // Only entries starting with 'PID-5|' count. The prefix is removed, each '^' becomes a
        // space and the result is trimmed, so 'PID-5|A^B' adds '.A B'. Several such entries each
        // append a part, and an entry that is empty after trimming adds nothing.
        if (pid.startsWith("PID-5|")) {
          String patientName = pid.replace("PID-5|", "").replaceAll("\\^", " ").trim();
          if (patientName.length() != 0) {
            filename += "." + patientName;
          }
        }
      }
    }
    // - search document extension according to mime type
    if (document.getMimeType().equalsIgnoreCase("application/pdf")) {
      if (!filename.endsWith(".pdf")) {
        filename += ".pdf";
      }
    } else if (document.getMimeType().equalsIgnoreCase("application/dicom") || document.getMimeType().contains("dicom")) {
      if (!filename.endsWith(".dcm")) {
        filename += ".dcm";
      }
    } else if (document.getMimeType().equalsIgnoreCase("text/xml") || document.getMimeType().contains("xml")) {
      if (!filename.endsWith(".xml")) {
        filename += ".xml";
      }
    } else if (document.getMimeType().equalsIgnoreCase("text/plain") || document.getMimeType().equalsIgnoreCase("plain/text")) {
      if (!filename.endsWith(".txt")) {
        filename += ".txt";
      }
    } else if (document.getMimeType().equalsIgnoreCase("image/jpg") || document.getMimeType().equalsIgnoreCase("image/jpeg")) {
      if (!filename.endsWith(".jpg")) {
        filename += ".jpg";
      }
    } else if (document.getMimeType().equalsIgnoreCase("image/png")) {
      if (!filename.endsWith(".png")) {
        filename += ".png";
      }
    } else if (document.getMimeType().equalsIgnoreCase("image/tiff")) {
      if (!filename.endsWith(".tiff")) {
        filename += ".tiff";
      }
    } else if (document.getMimeType().contains("json")) {
      if (!filename.endsWith(".json")) {
        filename += ".json";
      }
    }
    // The extension comes from the first matching MIME branch, in this order: pdf, dicom, xml,
    // plain text, jpg/jpeg, png, tiff, json. dicom, xml and json also match as substrings, so
    // 'application/dicom+xml' gets '.dcm' and 'image/jpeg' gets '.jpg'. The extension is skipped
    // when the name already ends with it, and unknown types get none.
    rsp.setFileName(filename);
    return rsp;
  }

  /**
   * Classifies the bytes as a CMS content type. Parsing failures reported as DENException or
   * NOContentInfoException are logged as warnings and leave the result at UNKNOWN, so plain
   * documents pass; only an IOException reaches the caller.
   */
  private DENEncryption.CMS_DATA_TYPE getDenSignature(byte[] docBytes, STLSoap t) throws IOException {
    DENEncryption enc = new DENEncryption();
    DENEncryption.CMS_DATA_TYPE signature = DENEncryption.CMS_DATA_TYPE.UNKNOWN;
    try {
      signature = enc.checkData(docBytes);
      t.info("XdsQueryHandler.getDenSignature: " + signature.name());
    } catch (IOException e) {
      throw e;
    } catch (DENException e) {
      t.warn("XdsQueryHandler.getDenSignature: " + e.getMessage(), e);
    } catch (NOContentInfoException e) {
      t.warn("XdsQueryHandler.getDenSignature: " + e.getMessage(), e);
    }
    return signature;
  }

  /**
   * name of the XDS-I data retrieve operation
   */
  private final static String HANDLE_RETRXDSI = "retrieveXdsIData";

  /**
   * Executor for retrieveXdsIData; both overloads delegate to _retrieveXdsIData, which does not
   * read the connection context.
   */
  private SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsRetrReq> _xdsIRetrExec =
          new SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsRetrReq>(this, HANDLE_RETRXDSI) {

            @Override
            protected EhrXdsIRetrRsp exec(EhrXdsRetrReq rq, STLSoap t)
                    throws Exception {
              return _retrieveXdsIData(rq, null, t);
            }

            @Override
            protected EhrXdsIRetrRsp exec(EhrXdsRetrReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
                    throws Exception {
              return _retrieveXdsIData(rq, connectionContext, t);
            }

          };

  /**
   * @return the xdsIRetrExec
   */
  public SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsRetrReq> getXdsIRetrExec() {
    return this._xdsIRetrExec;
  }

  /**
   * do the RAD69/RAD75/RAD74 retrieve imaging document pre-sets calls
   * returns base information for the application (wado url, patId, observation...)
   * no WADO image / study data data are retrieved
   *
   * @param request
   * @param connectionContext
   * @param t
   * @return response with the mapped XDS-I data or the store ID of the encrypted document
   */
  private EhrXdsIRetrRsp _retrieveXdsIData(EhrXdsRetrReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    // Retrieves the imaging manifest into memory and branches on whether it is CMS enveloped data.
    // An encrypted manifest is only parked in the session data store, and the response carries its
    // store ID. Any other manifest is mapped into an XdsIClientDto together with repository and
    // community IDs and, when available, a SAML assertion for the image endpoint. No image or
    // study data is loaded here.
    EhrXdsIRetrRsp response = new EhrXdsIRetrRsp();

    InputStream in = null;
    try {
      XdsConsumerEBPCfg xdsConsCfg = this.getCfg();

      // Calls the private retrieve directly, without a listener or executor. The stream is read
      // completely into docBytes, so the bytes can be tested for encryption and then mapped from a
      // fresh in-memory stream; the finally block closes the stream on every exit.
      DocumentResponse dr = _retrieveDoc(request, t).getDocResponse();
      in = new BufferedInputStream(dr.getDocumentStream());
      byte[] docBytes = getBytes(in);
      response.setEncrypted(getDenSignature(docBytes, t) == DENEncryption.CMS_DATA_TYPE.ENVELOPED_DATA);

      //if ENCRYPTED - just store the request and the document in the data store
      if (response.isEncrypted()) {
        // Unlike the pre-retrieve, no response object goes into the store object and no loader URI
        // is set; the caller only gets the store ID.
        PreRetrieveStoreObj storeObj = new PreRetrieveStoreObj(request, null, docBytes);
        t.info("XdsQueryHandler._retrieveXdsIData: storing RetrieveRequest + RetrievedDocument in DataStore");
        t.addContent(STLLevel.TRACE, new STLContentObjToString(storeObj, "RetrieveRequest + RetrievedDocument"));
        //- do the storage
        DataStoreEBPAccess dataStore = (DataStoreEBPAccess) this.getSession().
                getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
        SDSMemBehavior behav = new SDSFsBehavior(new int[]{2, 1}, 1);
        SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), storeObj, behav, null);
        SDSStoreRsp storeRsp = dataStore.storeData(storeRq, t);
        String dsID = storeRsp.getStoreID();
        response.setStoreID(dsID);
        t.info("XdsQueryHandler._retrieveXdsIData: storeID= " + dsID);
      }
      //not ENCRYPTED - so retrieve the Xdsi data for the Eye
      else {
        //prepare the mapper
        EhrDcmMapper dicomMapper = null;
        // An XCA consumer supplies its own imaging retrieve endpoint, which the mapper receives
        // wrapped, with the endpoint URL prefixed by 'rad69:'. Any other consumer lets the mapper
        // work from the whole consumer configuration and the consumer name.
        XdsConsumer consumer =
                this.getCfg().getXdsConsumerForName(request.getXdsConsumer());
        if (consumer instanceof XcaConsumerImpl) {
          // The cast requires getRetrieveXdsiEP to return a WSEImpl; any other WSE type raises a
          // ClassCastException.
          WSE retrieveImaging = (WSEImpl) ((XcaConsumerImpl) consumer).
                  getRetrieveXdsiEP();

          dicomMapper =
                  new EhrDcmMapper(new WSEWrapped(retrieveImaging, "rad69:" + retrieveImaging.url()),
                          request.getXdsConsumer());
        } else {
          dicomMapper = new EhrDcmMapper(xdsConsCfg, request.getXdsConsumer());
        }

        // The repository ID is always copied from the request. The home community ID is copied
        // only when present; otherwise the field keeps its default.
        response.setRepositoryUID(request.getRequestData().getRepositoryUniqueId());
        if (request.getRequestData().getHomeCommunityId() != null)
          response.setHomeCommunityID(request.getRequestData().getHomeCommunityId());

        //start the mapping
        XdsIClientDto eye = dicomMapper.mapKosToDto(request.getRequestData(), new ByteArrayInputStream(docBytes), t);
        // The first SAML assertion that the user's container holds for the mapper's image retrieve
        // endpoint is passed on in base64. Without a container, or with no assertion for that
        // endpoint, the response carries none.
        if(getSession().getUsr().getSAMLAssertionContainer()!=null) {
          List<WrappedSAMLAssertion> assertions = getSession().getUsr().getSAMLAssertionContainer().assertions4WSE(dicomMapper.getImageRetrieveEndpoint(), t);
          if(assertions != null && assertions.size()!=0) {
            response.setBase64Assertion(assertions.get(0).assertionB64());
          }
        }
        //just set the data
        response.setResponseData(eye);
      }
    } finally {
      if (in != null)
        in.close();

    }

    return response;
  }

  /**
   * name of the WADO image retrieve operation
   */
  private final static String HANDLE_RETRWADO = "retrieveWadoImage";


  /**
   * Executor for retrieveWadoImage; both overloads call _retrieveWadoImage and drop the connection
   * context.
   */
  private SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener> _wadoRetrExec =
          new SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener>(this, HANDLE_RETRWADO) {

            @Override
            protected EhrXdsIRetrRsp exec(EhrXdsIRetrReq rq, EhrXdsRetrieveListener l, STLSoap t)
                    throws Exception {
              return _retrieveWadoImage(rq, l, t);
            }

            @Override
            protected EhrXdsIRetrRsp exec(EhrXdsIRetrReq rq, EhrXdsRetrieveListener l, EhrBasePluginConnectionContext connectionContext, STLSoap t)
                    throws Exception {
              return _retrieveWadoImage(rq, l, t);

            }

          };

  /**
   * @return the wadoRetrExec
   */
  public SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener> getWadoRetrExec() {
    return this._wadoRetrExec;
  }

  /**
   * retrieve the WADO image of the selected frame from the WADO endpoint configured
   * for its retrieve AET and pass it to the retrieve listener
   *
   * @param rq                request with parameter from kos mapping
   * @param retrieveListener
   * @param t
   * @return empty response
   */
  private EhrXdsIRetrRsp _retrieveWadoImage(EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener, STLSoap t) throws Exception {
    // Builds a WADO request URL from the endpoint configured for the frame's retrieve AET and the
    // parameters prepared by the manifest mapper. It fetches the image with one HTTP GET and hands
    // the bytes to the listener's loadImage. The returned response is empty; the image reaches the
    // caller only through the listener.
    long start = System.currentTimeMillis();

    XdsConsumerEBPCfg cfg = this.getCfg();
    XdsIFrameClientDto iFrame = rq.getRequestData();
    // - load
    String retrAET = iFrame.getRetrieveAET();
    t.debug("XdsQueryHandler._retrieveWadoImage: retrAET= " + retrAET);
    // Rows, columns and full-series-scan are optional on the frame, and a getter that throws
    // counts as not set. Unset rows and columns stay at -1, which keeps them out of the URL; an
    // unset scan flag becomes false.
    int rows = -1;
    try {
      rows = iFrame.getRowsIntValue();
    } catch (Exception e) {
      //not set
    }
    int cols = -1;
    try {
      cols = iFrame.getColumnsIntValue();
    } catch (Exception e) {
      //not set
    }
    boolean fsc;
    try {
      fsc = iFrame.isFullSeriesScanBooleanValue();
    } catch (Exception valueNotSet) {
      fsc = false;
    }
    //prepare wado lookup
    WADO wadoCfg = cfg.getWadoSettings();
    // Endpoints are looked up per retrieve AET; an AET without a configured endpoint fails the
    // request, naming the AET in the message.
    WSE aetWadoEndpoint = wadoCfg.getWadoEndpointForAET(retrAET);
    if (aetWadoEndpoint == null) {
      throw new Exception("No configured WSE found in XdsConsumerEBP/WADO/Endpoints for aet: " + retrAET);
    }
    String wadoBaseURL = aetWadoEndpoint.url();

    //cleanup configured URL
    if (wadoBaseURL.startsWith("wado:")) {
      // A configured URL may carry a 'wado:' prefix, so 'wado:BASE' becomes 'BASE'. replace
      // removes every occurrence of that text, not just the leading one.
      wadoBaseURL = wadoBaseURL.replace("wado:", "");
    }
    t.trace("XdsQueryHandler._retrieveWadoImage: wadoBaseURL= " + wadoBaseURL);
    // - add the wado parameter generated by the mapper
    String realWadoUrl = wadoBaseURL + "?"
            + UrlTool.unEscapeStr(iFrame.getWadoParameter());
    // - add additional parameter
    if (rows != -1) {
      realWadoUrl += "&" + "rows" + "=" + rows;
    }
    if (cols != -1) {
      realWadoUrl += "&" + "columns" + "=" + cols;
    }
    if (wadoCfg.usePrivateWadoOptions) {
      realWadoUrl += "&" + "fullSeriesScan" + "=" + fsc
              + "&" + "calledAet" + "=" + retrAET;
    }
    // Example: base B, mapper parameters 'requestType=WADO&studyUID=1.2' (after unescaping), rows
    // 512, columns 256, private options on, scan flag false and AET 'AET1' give
    // 'B?requestType=WADO&studyUID=1.2&rows=512&columns=256&fullSeriesScan=false&calledAet=AET1'.
    t.trace("XdsQueryHandler._retrieveWadoImage: realWadoUrl= " + realWadoUrl);

    // The configured endpoint is wrapped with the computed URL and passed to the HTTP client,
    // which returns the whole response body as one byte array.
    WSE wrappedWSE = new WSEWrapped(aetWadoEndpoint, realWadoUrl);
    SusiHttpClient urlClient = new SusiHttpClient(wrappedWSE, t, "wadoRetrieve", null, false);
    byte[] bees = urlClient.httpRq(SusiHttpClient.HttpMethod.GET);

    InputStream wadoStream = new ByteArrayInputStream(bees);
    try {
      // No MIME type is passed; the stream is closed once loadImage returns or throws.
      retrieveListener.loadImage(wadoStream, null);
    } finally {
      if (wadoStream != null) {
        wadoStream.close();
      }
    }
    t.trace("XdsQueryHandler._retrieveWadoImage: done in " + (System.currentTimeMillis() - start));

    EhrXdsIRetrRsp response = new EhrXdsIRetrRsp();

    return response;
  }

  /**
   * name of the trigger3D operation
   */
  private final static String HANDLE_Trigger3D = "trigger3D";

  /**
   * Executor for trigger3D; both overloads call _trigger3D and ignore the connection context.
   */
  private SHandlerExecRspRq<EhrTrigger3DRsp, EhrTrigger3DReq> trigger3D =
          new SHandlerExecRspRq<EhrTrigger3DRsp, EhrTrigger3DReq>(this, HANDLE_Trigger3D) {

            @Override
            protected EhrTrigger3DRsp exec(EhrTrigger3DReq rq, STLSoap t)
                    throws Exception {
              return _trigger3D(rq, t);
            }

            @Override
            protected EhrTrigger3DRsp exec(EhrTrigger3DReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
                    throws Exception {
              return _trigger3D(rq, t);
            }

          };

  /**
   * @return the trigger3D
   */
  public SHandlerExecRspRq<EhrTrigger3DRsp, EhrTrigger3DReq> getTrigger3D() {
    return this.trigger3D;
  }

  /**
   * trigger the DICOM viewer to load the selected series via WADO
   *
   * @return empty response
   */
  private EhrTrigger3DRsp _trigger3D(EhrTrigger3DReq rq, STLSoap t) throws Exception {
    // Asks the DICOM viewer to load one series. It sends a POST to the viewer URL with the session
    // ID in the query, passes the patient, study, series, WADO URL and retrieve AET as request
    // headers, and sends the instance list as the body. Any status other than 200 raises an
    // exception; a successful call returns an empty response.
    WADO wadoCfg = this.getCfg().getWadoSettings();
    // The query string carries a fixed load parameter and sId set to the request's session ID.
    String url = rq.getDicomViewerUrl() + "?load=spirit-wado&sId=" + rq.getSessionID();
    String wadoUrl = rq.getWadoURL();
    //check if an alternative URL is configured
    WSE wseAltWADO = wadoCfg.threeDAlternativeWadoURL;
    // A configured alternative WADO URL replaces the one from the request only when it is
    // non-blank; a configured endpoint with an empty URL keeps the request's value.
    if (wseAltWADO != null) {
      String alternativeWadoUrl = wseAltWADO.url();
      if (alternativeWadoUrl != null && alternativeWadoUrl.trim().length() > 0) {
        wadoUrl = alternativeWadoUrl;
      }
    }
    t.info("trigger3D called - rqURL :" + url);
    t.info("trigger3D called - wadoURL :" + wadoUrl);
    URL myURL = new URL(url);
    HttpURLConnection urlConn = (HttpURLConnection) myURL.openConnection();
    urlConn.addRequestProperty("patID", rq.getPatientID());
    urlConn.addRequestProperty("studyUID", rq.getStudyUID());
    urlConn.addRequestProperty("seriesUID", rq.getSeriesUID());
    urlConn.addRequestProperty("wadoURL", wadoUrl);
    urlConn.addRequestProperty("retrieveAET", rq.getRetrieveAET());
    urlConn.setDoOutput(true);
    urlConn.setDoInput(true);
    urlConn.setRequestMethod("POST");
    urlConn.setRequestProperty("Content-type", "multipart/form-data; boundary=-------------------123");
    urlConn.connect();
    OutputStream out = urlConn.getOutputStream();
    try {
      out.write(rq.getInstances().getBytes());
      // getResponseCode sends the written body and waits for the status, so it must come after the
      // write. The body is the instance string encoded with the platform default charset.
      int rspCode = urlConn.getResponseCode();
      {
        t.info("XdsQueryHandler trigger3D rspCode :" + rspCode);
        if (rspCode != HttpURLConnection.HTTP_OK) {
          throw new Exception("XdsQueryHandler trigger3D rspCode != 200, msg:" + urlConn.getResponseMessage());
        }
      }
    } finally {
      out.close();
    }
    return new EhrTrigger3DRsp();
  }

  //TRIGGER VISUAL COMPARE
  public EhrTriggerVisualCompareRsp triggerVisualCompare(EhrTriggerVisualCompareReq request,
          EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    // Runs the triggerVisualCompare executor with only the request and the log, and casts its
    // result to the compare response.
    return (EhrTriggerVisualCompareRsp) triggerVisualCompare.execBase(request, t);
  }

  /**
   * Executor for triggerVisualCompare. Any exception from _triggerVisualCompare is printed and
   * rethrown as an EhrException whose code carries the exception's full and simple class names,
   * for example 'java.io.IOException' and 'IOException'.
   */
  private SHandlerExecRspUsrObj<EhrTriggerVisualCompareRsp, EhrTriggerVisualCompareReq> triggerVisualCompare
          = new SHandlerExecRspUsrObj<EhrTriggerVisualCompareRsp, EhrTriggerVisualCompareReq>(this, "triggerVisualCompare") {
    @Override
    protected EhrTriggerVisualCompareRsp exec(EhrTriggerVisualCompareReq request, STLSoap t) throws EhrException {
      try {
        return _triggerVisualCompare(request, null, t);
      } catch (Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }

    @Override
    protected EhrTriggerVisualCompareRsp exec(EhrTriggerVisualCompareReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
      try {
        return _triggerVisualCompare(request, connectionContext, t);
      } catch (Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }
  };

  /**
   * Describes each document to compare as a JSON object, including the retrieve endpoint of its
   * XDS consumer. It wraps these objects, the AET discovery URL and one SAML assertion into a
   * single JSON object and POSTs it as UTF-8 to the visual control URL; a status other than 200
   * raises an exception.
   */
  private EhrTriggerVisualCompareRsp _triggerVisualCompare(EhrTriggerVisualCompareReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    XdsConsumerEBPCfg cfg = this.getCfg();

    String base64Assertion = null;
    //prepare the JSON description of the documents to compare
    List<DocumentClientDto> documents = request.getDocuments();
    List<JSONObject> jsonDocuments = new ArrayList<JSONObject>();
    for (DocumentClientDto document : documents) {
      XdsConsumer usedXdsConsumer = this.getCfg().getXdsConsumerForName(document.getUsedXdsCons());
      t.info("XdsQueryHandler.triggerVisualCompare: usedXdsConsumer: " + usedXdsConsumer.getKey());
      // The stored query is created only to learn the retrieve endpoint, and its security tokens,
      // for this document's repository; no query is executed here.
      XdsStoredQuery sQ = usedXdsConsumer.createSQ4Retrieve(this.getSession().getUsr(), document.getRepositoryUniqueId(), t);
      //pass on the first assertion found for a retrieve endpoint that uses security tokens
      if (sQ.getSoapEndpoint().getSecurityTokens() != null && sQ.getSoapEndpoint().getSecurityTokens().length != 0
              && base64Assertion == null) {
        // The assertion lookup runs only while none has been found, and only for endpoints that
        // use security tokens, so the first matching document supplies the single assertion sent
        // for all documents.
        if (getSession().getUsr().getSAMLAssertionContainer() != null) {
          List<WrappedSAMLAssertion> assertions = getSession().getUsr().getSAMLAssertionContainer().assertions4WSE(sQ.getSoapEndpoint().wse(), t);
          if (assertions != null && assertions.size() != 0) {
            base64Assertion = assertions.get(0).assertionB64();
          }
        }
      }
      JSONObject jsonDocument = new JSONObject();
      jsonDocument.put("title", document.getName());
      jsonDocument.put("description", document.getDescription());
      jsonDocument.put("date", document.getCreationTime());
      // Patient fields are added to every document object when the request has a patient and are
      // left out otherwise.
      if (request.getPatient() != null) {
        jsonDocument.put("patientFamilyName", request.getPatient().getFamilyName());
        jsonDocument.put("patientGivenName", request.getPatient().getGivenName());
        jsonDocument.put("patientDegree", request.getPatient().getDegree());
        jsonDocument.put("patientSex", request.getPatient().getSex());
      }
      jsonDocument.put("mimeType", document.getMimeType());
      jsonDocument.put("repositoryUniqueId", document.getRepositoryUniqueId());
      jsonDocument.put("homeCommunityId", document.getHomeCommunityId());
      jsonDocument.put("documentUniqueId", document.getUniqueId());
      jsonDocument.put("documentUUID", document.getUUID());
      jsonDocument.put("endpoint", sQ.getSoapEndpoint().getEndpoint());

      // - add json document to array
      jsonDocuments.add(jsonDocument);
    }

    // The AET discovery service URL must be configured, since its url() is read without a null
    // check; the assertion may stay null when no endpoint used security tokens.
    JSONObject visualCompare = new JSONObject();
    visualCompare.put("aetDiscoveryService", cfg.getWadoSettings().aetDiscoveryServiceUrl.url());
    visualCompare.put("assertion", base64Assertion);
    visualCompare.put("documents", new JSONArray(jsonDocuments));

    // For control URL C and session S the POST goes to 'C?load=xdsi&sId=S'.
    String url = request.getVisualControlURL() + "?load=xdsi&sId=" + request.getSessionID();
    t.info("triggerVisualCompare call rqURL :" + url);
    t.trace("triggerVisualCompare visualCompareJSON :\n" + visualCompare);

    URL myURL = new URL(url);
    HttpURLConnection urlConn = (HttpURLConnection) myURL.openConnection();
    urlConn.setDoOutput(true);
    urlConn.setDoInput(true);
    urlConn.setRequestMethod("POST");
    urlConn.setRequestProperty("Content-type", "multipart/form-data; boundary=-------------------123");
    urlConn.connect();
    OutputStream out = urlConn.getOutputStream();
    try {
      // The JSON is encoded explicitly as UTF-8. The following getResponseCode sends it and reads
      // the status.
      out.write(visualCompare.toString().getBytes("utf-8"));
      int rspCode = urlConn.getResponseCode();
      {
        t.info("XdsQueryHandler triggerVisualCompare rspCode :" + rspCode);
        if (rspCode != HttpURLConnection.HTTP_OK) {
          throw new Exception("XdsQueryHandler triggerVisualCompare rspCode != 200, msg:" + urlConn.getResponseMessage());
        }
      }
    } finally {
      out.close();
    }
    return new EhrTriggerVisualCompareRsp();
  }

  //STOP VISUAL COMPARE
  public EhrTriggerVisualCompareRsp stopVisualCompare(EhrTriggerVisualCompareReq request,
          EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    // Same pattern as triggerVisualCompare: the stopVisualCompare executor gets only the request
    // and the log.
    return (EhrTriggerVisualCompareRsp) stopVisualCompare.execBase(request, t);
  }

  /**
   * Executor for stopVisualCompare; exceptions are wrapped into EhrException exactly as for
   * triggerVisualCompare.
   */
  private SHandlerExecRspUsrObj<EhrTriggerVisualCompareRsp, EhrTriggerVisualCompareReq> stopVisualCompare
          = new SHandlerExecRspUsrObj<EhrTriggerVisualCompareRsp, EhrTriggerVisualCompareReq>(this, "stopVisualCompare") {
    @Override
    protected EhrTriggerVisualCompareRsp exec(EhrTriggerVisualCompareReq request, STLSoap t) throws EhrException {
      try {
        return _stopVisualCompare(request, t);
      } catch (Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }

    @Override
    protected EhrTriggerVisualCompareRsp exec(EhrTriggerVisualCompareReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
      try {
        return _stopVisualCompare(request, t);
      } catch (Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }
  };

  /**
   * Ends the viewer session with a GET that sets its session timeout to 0. For control URL C and
   * session S the request is 'C?sId=S&eId=setSessionTimeout&ePayload=0&eDest=sessioncontroler'; a
   * status other than 200 raises an exception.
   */
  private EhrTriggerVisualCompareRsp _stopVisualCompare(EhrTriggerVisualCompareReq request, STLSoap t) throws Exception {
    String stopURL = request.getVisualControlURL();
    String sessionId = request.getSessionID();

    String url = stopURL + "?sId=" + sessionId + "&eId=setSessionTimeout&ePayload=" + 0 + "&eDest=sessioncontroler";
    URL myURL = new URL(url);
    HttpURLConnection urlConn = (HttpURLConnection) myURL.openConnection();
    urlConn.setRequestMethod("GET");
    urlConn.connect();
    int rspCode = urlConn.getResponseCode();
    {
      t.info("XdsQueryHandler stopVisualCompare responseCode :" + rspCode);
      if (rspCode != HttpURLConnection.HTTP_OK) {
        throw new Exception("XdsQueryHandler stopVisualCompare responseCode != 200, msg:" + urlConn.getResponseMessage());
      }
    }
    return new EhrTriggerVisualCompareRsp();
  }

  /**
   * do the xds retrieve via Document Consumer
   *
   * @param rq retrieve request of the document to be loaded
   * @return retrieve result with the document response
   */
  private XdsSQRetrieveResult _retrieveDoc(EhrXdsRetrReq rq, STLSoap t) throws Exception {
    // Picks the retrieve route from the document's consumer key. 'cmpd' uses a repository of the
    // local home community, the XCF query implementation reads bytes cached in the data store, and
    // every other consumer builds a retrieve query from its configuration. startPart and the
    // stopActPart in finally bracket the log part on every exit, including the early return from
    // the cache and thrown exceptions.
    t.startPart(this.getClass(), "_retrieveDoc");
    try {
      DocumentClientDto doc = rq.getRequestData();
      String xdsPatId = doc.getPatientId();
      String repoUid = doc.getRepositoryUniqueId();
      t.addContent(STLLevel.DEBUG, new STLContentClientDto(doc, "Document to retrieve"));
      t.info("XdsQueryHandler._retrieveDoc: xdsPatId= " + xdsPatId);
      t.info("XdsQueryHandler._retrieveDoc: repoUid= " + repoUid);
      XdsStoredQuery sQ = null;

      //take care of pharmacy
      if (doc.getUsedXdsCons() != null
              && doc.getUsedXdsCons().equals("cmpd")) {
        //get home community
        Community homCom = EhrBaseCodeSystemTool.getLocalHomeCommunity();

        //get xds rep resource
        XdsRepositoryResource resource = homCom.repository(repoUid);
        // The repository is looked up in the local community by the document's repository unique
        // ID; a missing repository or retrieve endpoint fails with a message naming what to
        // register.
        if (resource == null) {
          throw new Exception("No XDSRepository (Pharmacy) found for " + repoUid + ", please register this XDSRepository in your community (Services.xml)");
        }

        //get retrieve doc WSE
        WSE retrieveEP = resource.getRetrieveDocumentEndpoint();
        if (retrieveEP == null) {
          throw new Exception("No WSE (retrieveDocument) found in XdsRepository configuration of community " + homCom.communityID() + ", please register this WSE in your community");
        }

        // The user's assertions for this endpoint become the security tokens of the endpoint used
        // by the qualified query.
        Element[] tokens = this.getSession().getUsr().getAssertionsForWSE(retrieveEP, t);
        XdsB12Endpoint soapEndpoint = new XdsB12Endpoint(retrieveEP, tokens);

        sQ = new XdsQualifiedQuery(soapEndpoint, t);
      }

      //take care of the configured xds consumer
      else {
        // The result of getXdsConsumerForName is used at once, so the document's consumer name
        // must resolve to a configured consumer.
        XdsConsumerEBPCfg cfg = this.getCfg();
        XdsConsumer usedXdsConsumer = cfg.getXdsConsumerForName(doc.getUsedXdsCons());
        t.info("XdsQueryHandler._retrieveDoc: usedXdsConsumer: " + usedXdsConsumer.getKey());
        XdsQueryImpl xdsQueryImpl = usedXdsConsumer.getQueryImpl();
        t.info("XdsQueryHandler._retrieveDoc: using xdsQueryImpl: " + xdsQueryImpl);

        // For XCF the repository is not contacted. The bytes must have been stored by
        // storeDocsInCache during the query under 'XCFCache_' plus the document unique ID; if the
        // entry or its object is missing, the retrieve fails.
        if (xdsQueryImpl == XdsQueryImpl.XCF) {
          t.info("XdsQueryHandler._retrieveDoc xdsQueryImpl == XCF - retrieve docs from data store with id :" + "XCFCache_" + doc.getUniqueId());
          DataStoreEBPAccess dataStore = DataStoreEBPCreator.getSDSPluginAccess(this.getSession());
          SDSReadRsp sdsRsp = dataStore.readData(new SDSReadRq(dataStore.getSessionArea(), "XCFCache_" + doc.getUniqueId()));

          if (sdsRsp != null && sdsRsp.getStoreObj() != null) {
            XdsSQRetrieveResult sqRetrResult = new XdsSQRetrieveResult();
            ByteArrayInputStream in = new ByteArrayInputStream((byte[]) sdsRsp.getStoreObj());
            // The response is rebuilt from the document's own metadata, not from a repository
            // answer, and the result carries no partial errors.
            sqRetrResult.setDocResponse(new DocumentResponse(doc.getHomeCommunityId(), doc.getRepositoryUniqueId(), doc.getUniqueId(), doc.getMimeType(), in));
            return sqRetrResult;
          } else {
            throw new Exception("'XCFCache_" + doc.getUniqueId() + "' not found in data store!");
          }
        } else {
          sQ = usedXdsConsumer.createSQ4Retrieve(this.getSession().getUsr(), repoUid, t);
          // The configured document size limit applies only to this route, not to the 'cmpd'
          // route.
          sQ.setDocumentSizeLimit(cfg.getDocumentSizeLimit());
        }
      }

      //audit write?
      XdsAuditParameter auditParameter = null;

      //should write IHE audit
      if (((XdsConsumerEBPCfg) this.getCfg()).isIHEAuditWrite()) {
        auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), xdsPatId);
      }

      //requires only additional info with the A2R2 context
      if (rq.getA2R2AuditGroup() != null) {
        // An A2R2 group creates a new audit parameter that replaces any created above. The group
        // records whether IHE audit writing is on and the patient ID.
        auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), xdsPatId);
        rq.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsConsumerEBPCfg) this.getCfg()).isIHEAuditWrite());
        rq.getA2R2AuditGroup().addParameter("ADM_patientid", xdsPatId);
        auditParameter.setA2R2AuditGroup(rq.getA2R2AuditGroup());
      }

      // auditParameter is null when IHE audit writing is off and no A2R2 group is present, so
      // loadFromREP then writes no audit.
      XdsSQRetrieveResult retrieveResult = XDSConsConnector.loadFromREP(sQ, auditParameter, doc, t);

      return retrieveResult;
    } finally {
      t.stopActPart();
    }
  }

  /**
   * prepare and execute the xds query
   *
   * @param rq query request with the PIDs of the patient and the query arguments
   * @return combined result of all executed queries
   */
  private XdsSQResult _prepQueryAndExecute(EhrXdsQArgsReq rq, STLSoap t) throws Exception {
    //request & query args
    ArrayList<EhrPIDClientDto> pixe = rq.getRequestData();
    // Query arguments may be null; in that case they are replaced below by an empty
    // XdsQArgsGetAll.
    XdsQArgs qArgs = rq.getQueryArguments();

    //local working domain
    Domain locWorkDom = ((XdsConsumerEBPCfg) this.getCfg()).getEhrDomains().getLocalWorkingDomain(this.getUserOrganisation());

    //log domain and destination of the local host system
    t.info("XdsQueryHandler._prepQueryAndExecute: locWorkDom= " + locWorkDom);

    //xds consumer impl for this query
    XdsConsumer usedXdsConsumer = this.getCfg().getXdsConsumerForName(rq.getXdsConsumer());
    // The consumer named in the request decides XDS versus XCA, the query implementation and the
    // XDS domain for every later step.
    t.info("XdsQueryHandler._prepQueryAndExecute: usedXdsConsumer: " + usedXdsConsumer.getKey());
    XdsQueryImpl queryImpl = usedXdsConsumer.getQueryImpl();
    t.info("XdsQueryHandler._prepQueryAndExecute: using xdsQueryImpl: " + queryImpl);

    //set the default documentObjectType from config if not set in xdsQArgs
    String[] defaultDocumentObjectType = this.getCfg().getDocumentObjectTypeForODDBehavior();

    // The configured default document object types are filled in only for XdsQArgsDocument and
    // XdsQArgsGetAll, and only when the request gave none or an empty array; other argument types
    // keep what they have.
    if (qArgs != null) {
      if (qArgs instanceof XdsQArgsDocument) {
        String[] objType = ((XdsQArgsDocument) qArgs).getDocumentObjectType();
        if (objType == null || objType.length == 0) {
          ((XdsQArgsDocument) qArgs).setDocumentObjectType(defaultDocumentObjectType);
          t.info("XdsQueryHandler._prepQueryAndExecute: documentObjectType not set -> setting as given in Cfg: " + EhrBaseTool.strgArryToString(defaultDocumentObjectType));
        }
      } else if (qArgs instanceof XdsQArgsGetAll) {
        String[] objType = ((XdsQArgsGetAll) qArgs).getDocumentObjectType();
        if (objType == null || objType.length == 0) {
          ((XdsQArgsGetAll) qArgs).setDocumentObjectType(defaultDocumentObjectType);
          t.info("XdsQueryHandler._prepQueryAndExecute: documentObjectType not set -> setting as given in Cfg: " + EhrBaseTool.strgArryToString(defaultDocumentObjectType));
        }
      }
    } else {
      t.info("XdsQueryHandler._prepQueryAndExecute: no qArgs given -> creating empty XdsQArgsGetAll and setting documentObjectType as given in Cfg: " + EhrBaseTool.strgArryToString(defaultDocumentObjectType));
      qArgs = new XdsQArgsGetAll();
      ((XdsQArgsGetAll) qArgs).setDocumentObjectType(defaultDocumentObjectType);
    }

    //list for found xds domains
    HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe = null;

    // A query by document or folder UID without PIDs skips the patient lookup and leaves
    // mapXdsPixe null, which _startSQThreads reads as one query without a patient ID. A by-UID
    // query that does carry PIDs takes the normal route and is narrowed to one PID below.
    if ((qArgs instanceof XdsQArgsDocumentByUid || qArgs instanceof XdsQArgsFolderByUid) && pixe == null) {
      //NOP - query by UID without PIDs
    } else {
      //check if XDS or XCA impl is called and if XCA initiating gateway is configured to not use PIXq lookup
      if (!usedXdsConsumer.isXca()) {
        // Plain XDS always runs the PIX lookup for the consumer's XDS domain.
        t.info("XdsQueryHandler._prepQueryAndExecute: XDS configured with PIXquery = " + this.getCfg().isForcePixQ());
        mapXdsPixe = _queryPixForXdsIds(pixe, usedXdsConsumer, t);

        // When PIX finds nothing, a patient with exactly one PID is queried with that PID under
        // the key 'undefined'. With zero or several PIDs no query runs, and the result holds only
        // a warning.
        if (mapXdsPixe == null || mapXdsPixe.size() == 0) {
          t.info("XdsQueryHandler._prepQueryAndExecute: No XdsPatId found");
          //if the patient has exactly one PID, try to use this one as XdsPatId for the query
          if (pixe.size() != 1) {
            t.info("XdsQueryHandler._prepQueryAndExecute: No XdsQuery performed");
            XdsSQResult sqR = new XdsSQResult();
            sqR.listWarn.add("No XdsPatId found -> no XdsQuery performed");
            return sqR;
          } else {
            t.info("XdsQueryHandler._prepQueryAndExecute: Patient contained only one PID try to use this for XDS query " + pixe.get(0));
            mapXdsPixe = new HashMap<String, ArrayList<EhrPIDClientDto>>();
            mapXdsPixe.put("undefined", pixe);
          }
        }
      } //XCA
      else {
        t.info("XdsQueryHandler._prepQueryAndExecute: XCA configured with PIXquery = " + this.getCfg().isForcePixQ());
        // XCA runs the PIX lookup only when forcePixQ is set. Otherwise, or when the lookup finds
        // nothing, the given PIDs are grouped by their assigning authority's universal ID.
        if (this.getCfg().isForcePixQ()) {
          mapXdsPixe = _queryPixForXdsIds(pixe, usedXdsConsumer, t);
        }
        if (mapXdsPixe == null || mapXdsPixe.size() == 0) {
          mapXdsPixe = new HashMap<String, ArrayList<EhrPIDClientDto>>();
          // Example: p1 and p3 with authority '1.2.3' and p2 without a domain give {'1.2.3': [p1,
          // p3], 'undefined': [p2]}; a null or empty universal ID also maps to 'undefined'.
          for (EhrPIDClientDto pid : pixe) {
            String domainID = null;
            if (pid.getDomain() != null) {
              domainID = pid.getDomain().getAuthUniversalID();
              if (domainID == null || domainID.isEmpty()) {
                domainID = "undefined";
              }
            } else {
              domainID = "undefined";
            }
            ArrayList<EhrPIDClientDto> pidList = mapXdsPixe.get(domainID);
            if (pidList == null) {
              pidList = new ArrayList<EhrPIDClientDto>();
            }
            pidList.add(pid);
            mapXdsPixe.put(domainID, pidList);
          }
        }
      }

      //cleanup list (as we need only one PID for the query by document UID)
      if (qArgs != null && qArgs instanceof XdsQArgsDocumentByUid) {
        // A by-UID query needs just one PID, so the first PID of the first map value is kept.
        // HashMap iteration order is unspecified, so with several domains the chosen PID is not
        // predictable. The new key is that PID's universal ID, or 'undefined' when it has no
        // domain.
        List<EhrPIDClientDto> anyDomainIDs = (List) mapXdsPixe.values().stream().findFirst().get();
        ArrayList<EhrPIDClientDto> onlyOnePID = new ArrayList<EhrPIDClientDto>();
        onlyOnePID.add(anyDomainIDs.get(0));
        mapXdsPixe = new HashMap<String, ArrayList<EhrPIDClientDto>>();
        mapXdsPixe.put(onlyOnePID.get(0).getDomain() != null ? onlyOnePID.get(0).getDomain().getAuthUniversalID() : "undefined", onlyOnePID);
      }
    }

    //start the threaded xDS query for each xds Domain
    ArrayList<XdsSQThread> listSQThrds = _startSQThreads(mapXdsPixe, usedXdsConsumer, locWorkDom, queryImpl, qArgs, t);

    //handle the results
    return _handleSQResults(listSQThrds, usedXdsConsumer, t);
  }

  /**
   * do the PIX query to get the XdsIds of the xds domain of the used xds consumer
   *
   * @param pixe list of Pids to get the XDS PatIds
   * @return found xds PIDs mapped by domain
   */
  private HashMap<String, ArrayList<EhrPIDClientDto>> _queryPixForXdsIds(ArrayList<EhrPIDClientDto> pixe, XdsConsumer xdsConsumer, STLSoap t) throws Exception {
    // Wraps the consumer's single XDS domain into a Domains set, so the PIX consumer plugin looks
    // only for patient IDs of that domain; forcePixQ is passed as the request's flag. The returned
    // map is keyed by domain.
    long start = System.currentTimeMillis();

    //check request update for PIX/PDS queries of the patient
    boolean perfPixQIfXdsPatIDFound = this.getCfg().isForcePixQ();
    t.info("XdsQueryHandler._queryPixForXdsIds: perfPixQIfXdsPatIDFound: " + perfPixQIfXdsPatIDFound);
    t.info("XdsQueryHandler._queryPixForXdsIds: looking only for PatId of xdsDomain from usedXdsConsumer");

    //do Connect Operation
    Domains xdsDomains = new DomainsImpl();
    xdsDomains.addDomain(xdsConsumer.getXdsDomain());
    HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe = null;
    EhrIntPixReq rq = new EhrIntPixReq(pixe, xdsDomains, perfPixQIfXdsPatIDFound);
    mapXdsPixe = ((SpiritInt_PixConsumerEBPAccess) this.getSession().
            getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME)).findXdsPatIDs(rq, t).getMapXdsPids();

    // mapXdsPixe.size() counts domains, not individual PIDs.
    t.info("XdsQueryHandler._queryPixForXdsIds: found " + mapXdsPixe.size() + " XdsPatIds in " + (System.currentTimeMillis() - start));
    t.trace("XdsQueryHandler._queryPixForXdsIds: mapXdsPixe= " + mapXdsPixe);

    return mapXdsPixe;
  }

  /**
   * start the different queries for this patient
   * - for XCA the PID of the xds domain of the consumer if found, otherwise any PID
   * - for XDS with onlyOneXdsQuery the PID of the xds domain of the consumer
   * - otherwise one query for each PID
   *
   * @param mapXdsPixe
   * @param usedXdsConsumer
   * @param locWorkDom
   * @param qryImpl
   * @param qArgs
   * @param t
   * @return
   * @throws Exception
   */
  private ArrayList<XdsSQThread> _startSQThreads(HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe, XdsConsumer usedXdsConsumer, Domain locWorkDom,
          XdsQueryImpl qryImpl, XdsQArgs qArgs, STLSoap t) throws Exception {
    //the result for the different queries
    ArrayList<XdsSQThread> listSQThrds = new ArrayList<XdsSQThread>();
    //get some needed properties for the different queries
    boolean isXca = usedXdsConsumer.isXca();
    // Decides how many query threads to start. A by-UID query with no PIDs gets a single thread
    // without a patient ID. When the configuration asks for ObjectRef-only document queries, all
    // XDS patient IDs are joined into one thread. XCA always gets one thread; plain XDS gets
    // either one thread for the consumer's domain PID or one thread per PID.
    Domain usedXdsDomain = usedXdsConsumer.getXdsDomain();

    //single query
    if ((qArgs instanceof XdsQArgsDocumentByUid || qArgs instanceof XdsQArgsFolderByUid) && mapXdsPixe == null) {
      XdsSQThread qTh = _startSQThread(null, usedXdsConsumer, locWorkDom, qryImpl, qArgs, t);
      listSQThrds.add(qTh);
    } else {
      //check if XDS 'ObjectRef only behaviour' is set in cfg: XdsConsumerEBPCfg.getAllObjectRef()
      if (qArgs instanceof XdsQArgsDocument && qArgs.isObjectRef() && this.getCfg().getAllObjectRef()) {
        //  - join all patient ids together for the query
        List<String> xdsPatientIDs = new ArrayList<String>();
        // Every PID of every domain is converted into an XDS patient ID string, and all of them go
        // into one query.
        Iterator<ArrayList<EhrPIDClientDto>> itDoms = mapXdsPixe.values().iterator();
        while (itDoms.hasNext()) {
          ArrayList<EhrPIDClientDto> domPixe = (ArrayList<EhrPIDClientDto>) itDoms.next();
          Iterator<EhrPIDClientDto> pidsOfDomain = domPixe.iterator();
          while (pidsOfDomain.hasNext()) {
            EhrPIDClientDto pid = pidsOfDomain.next();
            String xdsPatientID = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
            xdsPatientIDs.add(xdsPatientID);
          } //domain PIDs
        } //Domain IDs
        //  - start the single query thread
        XdsSQThread qTh = startQueryThread(xdsPatientIDs, usedXdsConsumer, locWorkDom, qArgs, t);
        listSQThrds.add(qTh);
      } else {
        // The key is the consumer's domain string, which must match the keys produced by the PIX
        // plugin or by the authority grouping; a miss returns null.
        List<EhrPIDClientDto> xdsDomainIDs = mapXdsPixe.get(usedXdsDomain.domain());
        //xca -> use the xds domain of the xds-ig pid
        if (isXca) {
          t.info("XdsQueryHandler._startSQThreads: XCA InitiatingGateway query");
          if (xdsDomainIDs != null) {
            t.info("XdsQueryHandler._startSQThreads: one PID with local XdsDomain found for XCA InitaitingGateway query");
            // Only the first PID of the consumer's domain is used, even if several were found.
            XdsSQThread qTh = _startSQThread(xdsDomainIDs.get(0), usedXdsConsumer, locWorkDom, qryImpl, qArgs, t);
            listSQThrds.add(qTh);
          } else { //in case of XCA: use another pid for query also if domain differs
            t.info("XdsQueryHandler._startSQThreads: PID with local XdsDomain NOT found! Use other PID for XCA InitaitingGateway query");
            // The first PID of some domain is used; with several domains the HashMap order decides
            // which.
            List<EhrPIDClientDto> anyDomainIDs = (List) mapXdsPixe.values().stream().findFirst().get(); //any PID
            XdsSQThread qTh = _startSQThread(anyDomainIDs.get(0), usedXdsConsumer, locWorkDom, qryImpl, qArgs, t);
            listSQThrds.add(qTh);
          }
        } //xds
        else {
          if (usedXdsConsumer.isOnlyOneXdsQuery()) { //only with local xds domain PID
            if (xdsDomainIDs == null) {
              // The size check counts domains. A single foreign domain still proceeds with its
              // first PID, while two or more domains without the consumer's domain abort the whole
              // query.
              if (mapXdsPixe.size() != 1) {
                t.error("XdsQueryHandler._startSQThreads: onlyOneXdsQuery but no PID with local XdsDomain found!");
                throw new Exception("XdsQueryHandler._startSQThreads: onlyOneXdsQuery but no PID with local XdsDomain found!");
              } else {
                List<EhrPIDClientDto> anyDomainIDs = (List) mapXdsPixe.values().stream().findFirst().get(); //any PID
                XdsSQThread qTh = _startSQThread(anyDomainIDs.get(0), usedXdsConsumer, locWorkDom, qryImpl, qArgs, t);
                listSQThrds.add(qTh);

              }
            } else {
              {
                t.info("XdsQueryHandler._startSQThreads: query with local XdsDomain PID");
                XdsSQThread qTh = _startSQThread(xdsDomainIDs.get(0), usedXdsConsumer, locWorkDom, qryImpl, qArgs, t);
                listSQThrds.add(qTh);
              }
            }
          } else { //all PIDs
            // One thread per PID across all domains; for example, two domains with two PIDs each
            // start four threads.
            t.info("XdsQueryHandler._startSQThreads: query with all PIDs!");
            //use all pat IDs
            Iterator<ArrayList<EhrPIDClientDto>> itDoms = mapXdsPixe.values().iterator();
            while (itDoms.hasNext()) {
              ArrayList<EhrPIDClientDto> domPixe = (ArrayList<EhrPIDClientDto>) itDoms.next();
              Iterator<EhrPIDClientDto> pidsOfDomain = domPixe.iterator();
              while (pidsOfDomain.hasNext()) {
                EhrPIDClientDto pid = pidsOfDomain.next();
                t.info("XdsQueryHandler._startSQThreads: query with " + pid.getPatientID());
                XdsSQThread qTh = _startSQThread(pid, usedXdsConsumer, locWorkDom, qryImpl, qArgs, t);
                listSQThrds.add(qTh);
              } //domain PIDs
            } //Domain IDs
          }
        }
      }
    }

    return listSQThrds;
  }

  /**
   * start a single query thread for all given xds patient IDs
   * (used for the configured ObjectRef behaviour)
   *
   * @param xdsPatientIDs
   * @param usedXdsConsumer
   * @param locWorkDom
   * @param queryArguments
   * @param stl
   * @throws Exception
   */
  private XdsSQThread startQueryThread(List<String> xdsPatientIDs, XdsConsumer usedXdsConsumer, Domain locWorkDom, XdsQArgs queryArguments,
          STLSoap stl) throws Exception {

    //-NEW SQ -create the stored query OBJ for this rq
    XdsQualifiedQuery sq = usedXdsConsumer.
            createSQ4Query(this.getSession().getUsr(), stl);
    // Custom query arguments become extra slots of the stored query, one per map entry.
    if (queryArguments.getCustomQueryArguments() != null) {
      Iterator<Map.Entry<String, String>> it = queryArguments.getCustomQueryArguments().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> customSlot = it.next();
        sq.addCustomQueryArgument(customSlot.getKey(), customSlot.getValue());
      }
    }

    //this will bring the SOAP endpoint to use
    SoapEndpoint sep = sq.getSoapEndpoint();
    //XCA stuff
    if (sep instanceof XcaEndpoint) {
      // The XCA check only adds logging; the endpoint itself comes from the consumer's
      // createSQ4Query.
      stl.debug("XdsQueryHandler.startQueryThread: XCA InitGW homeComunityID: " + ((XcaEndpoint) sep).getInitGwtHomeCommunityId());
    }
    stl.info("XdsQueryHandler.startQueryThread: usedSOAPEndpoint= " + sep.getEndpoint());

    //audit write?
    XdsAuditParameter auditParameter = null;

    //should write IHE audit
    if (((XdsConsumerEBPCfg) this.getCfg()).isIHEAuditWrite()) {
      // Audit parameters always name the first patient ID of the list, so xdsPatientIDs must not
      // be empty while IHE audit writing or an A2R2 group is active.
      auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), xdsPatientIDs.get(0));
    }

    //requires only additional info with the A2R2 context
    if (queryArguments.getA2R2AuditGroup() != null) {
      // An A2R2 group replaces any audit parameter created above and records the IHE audit setting
      // and the first patient ID.
      auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), xdsPatientIDs.get(0));
      queryArguments.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsConsumerEBPCfg) this.getCfg()).isIHEAuditWrite());
      queryArguments.getA2R2AuditGroup().addParameter("ADM_patientid", xdsPatientIDs.get(0));
      auditParameter.setA2R2AuditGroup(queryArguments.getA2R2AuditGroup());
    }

    //instantiate the document validator for this query
    EhrXdsDocValidator documentValidator = null;
    if (((XdsConsumerEBPCfg) this.getCfg()).isAllowForeignLifecycling()) {
      //do not check patientID of lifecycle doc
      documentValidator = new EhrXdsDocValidator(usedXdsConsumer.getXdsDomain(),
              null, usedXdsConsumer.getConsumerName(), this.getCfg().getAttestClassCodes(),
              usedXdsConsumer.getCommunityBehaviours(), this.getSession().getUsr(), stl);
    } else {
      // Without foreign lifecycling the validator also receives the local working domain from the
      // user's organisation.
      documentValidator = new EhrXdsDocValidator(usedXdsConsumer.getXdsDomain(),
              locWorkDom, usedXdsConsumer.getConsumerName(), this.getCfg().getAttestClassCodes(),
              usedXdsConsumer.getCommunityBehaviours(), this.getSession().getUsr(), stl);
    }

    // - do the query, retrieve & handling in thread
    XdsSQThread storedQThread = new XdsSQThread(sq, xdsPatientIDs, queryArguments, auditParameter, documentValidator, stl);
    // Threads run at maximum priority and are started here, so all queries of one request run
    // concurrently; _handleSQResults later reads their results in start order.
    storedQThread.setPriority(Thread.MAX_PRIORITY);
    storedQThread.start();
    return storedQThread;
  }

  /**
   * start the query thread for a single PID
   * (or for the query by UID if no PID is given)
   *
   * @param pid
   * @param usedXdsConsumer
   * @param locWorkDom
   * @param qArgs
   * @param log
   * @return
   * @throws Exception
   */
  private XdsSQThread _startSQThread(EhrPIDClientDto pid, XdsConsumer usedXdsConsumer, Domain locWorkDom,
          XdsQueryImpl qryImpl, XdsQArgs queryArguments, STLSoap log) throws Exception {
    String xdsPatId = "";
    //query by UID only
    if ((queryArguments instanceof XdsQArgsDocumentByUid || queryArguments instanceof XdsQArgsFolderByUid) && pid == null) {
      // For a by-UID query without a PID, the literal 'queryByUUID' is used as the patient ID; it
      // also appears in the log, the audit parameter and the result messages.
      xdsPatId = "queryByUUID";
    } else {
      // - get the corresponding xds pat ID!
      xdsPatId = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
    }
    log.info("XdsQueryHandler._startSQThread: create SQThread for xdsPatId= " + xdsPatId);

    //-NEW SQ -create the stored query OBJ for this rq
    XdsQualifiedQuery sq = null;
    // Each PID gets its own stored query object, so the custom arguments are copied into every one
    // of them.
    sq = usedXdsConsumer.createSQ4Query(this.getSession().getUsr(), log);
    if (queryArguments.getCustomQueryArguments() != null) {
      Iterator<Map.Entry<String, String>> it = queryArguments.getCustomQueryArguments().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> customSlot = it.next();
        sq.addCustomQueryArgument(customSlot.getKey(), customSlot.getValue());
      }
    }

    //this will bring the SOAP endpoint to use
    SoapEndpoint sep = sq.getSoapEndpoint();
    //XCA stuff
    if (sep instanceof XcaEndpoint) {
      log.debug("XdsQueryHandler._startSQThread: XCA InitGW homeComunityID: " + ((XcaEndpoint) sep).getInitGwtHomeCommunityId());
    }
    log.info("XdsQueryHandler._startSQThread: usedSOAPEndpoint= " + sep.getEndpoint());

    //audit write?
    XdsAuditParameter auditParameter = null;

    //should write IHE audit
    if (((XdsConsumerEBPCfg) this.getCfg()).isIHEAuditWrite()) {
      auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), xdsPatId);
    }

    //requires only additional info with the A2R2 context
    if (queryArguments.getA2R2AuditGroup() != null) {
      // As in startQueryThread, an A2R2 group replaces the IHE audit parameter; the group's
      // ADM_patientid is the XDS patient ID or 'queryByUUID'.
      auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), xdsPatId);
      queryArguments.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsConsumerEBPCfg) this.getCfg()).isIHEAuditWrite());
      queryArguments.getA2R2AuditGroup().addParameter("ADM_patientid", xdsPatId);
      auditParameter.setA2R2AuditGroup(queryArguments.getA2R2AuditGroup());
    }

    //instantiate the document validator for this query
    EhrXdsDocValidator documentValidator = null;
    if (((XdsConsumerEBPCfg) this.getCfg()).isAllowForeignLifecycling()) {
      //do not check patientID of lifecycle doc
      documentValidator = new EhrXdsDocValidator(usedXdsConsumer.getXdsDomain(),
              null, usedXdsConsumer.getConsumerName(), this.getCfg().getAttestClassCodes(),
              usedXdsConsumer.getCommunityBehaviours(), this.getSession().getUsr(), log);
    } else {
      documentValidator = new EhrXdsDocValidator(usedXdsConsumer.getXdsDomain(),
              locWorkDom, usedXdsConsumer.getConsumerName(), this.getCfg().getAttestClassCodes(),
              usedXdsConsumer.getCommunityBehaviours(), this.getSession().getUsr(), log);
    }

    // - do the query, retrieve & handling in thread
    XdsSQThread storedQThread = new XdsSQThread(sq, new DocumentEntryPatientId(xdsPatId), qryImpl, queryArguments, auditParameter, documentValidator, log);
    // Unlike startQueryThread, this thread gets the patient ID wrapped as a
    // DocumentEntryPatientId, together with the consumer's query implementation.
    storedQThread.setPriority(Thread.MAX_PRIORITY);
    storedQThread.start();
    return storedQThread;
  }

  /**
   * handle the xds query results and combine them in a PatContentDto
   *
   * @param listSQThrds list of SQ Threads
   * @return PatientContent Dto for Client
   */
  private XdsSQResult _handleSQResults(ArrayList<XdsSQThread> listSQThrds, XdsConsumer usedXdsConsumer, STLSoap t) throws Exception {
    // Reads each thread's result in start order and merges folders and documents into one patient
    // content. A thread with no content whose exception is not a partial error aborts the whole
    // call by rethrowing it, and everything merged so far is dropped. Otherwise each thread adds
    // one line: a warning when it has both content and an exception, an error when it has only an
    // exception, and a success otherwise.
    long start = System.currentTimeMillis();
    XdsConsumerEBPCfg cfg = this.getCfg();
    //xds query results
    PatientContentClientDto superPC = new PatientContentClientDto();
    XdsSQResult sqR = new XdsSQResult();
    // superPC replaces the empty content created by the XdsSQResult constructor, so superPC is
    // what the caller receives.
    sqR.pc = superPC;
    for (XdsSQThread sQThread : listSQThrds) {
      t.info("XdsQueryHandler._handleSQResults: for xdsPatId= " + sQThread.getXdsPatId());
      PatientContentClientDto pc = null;
      pc = sQThread.getThreadedSQResult();
      if (pc != null) {
        t.info("XdsQueryHandler._handleSQResults: found PatientContent for xdsPatId= " + sQThread.getXdsPatId());
        //  - folders
        ArrayList<FolderClientDto> folders = pc.getFolders();
        if (folders != null && folders.size() > 0) {
          t.debug("XdsQueryHandler._handleSQResults: found '" + folders.size() + "' Folders");
          Iterator<FolderClientDto> it = folders.iterator();
          while (it.hasNext()) {
            superPC.addFolder((FolderClientDto) it.next());
          }
        }
        //  - documents
        ArrayList<DocumentClientDto> docs = pc.getDocuments();
        if (docs != null && docs.size() > 0) {
          t.debug("XdsQueryHandler._handleSQResults: found '" + docs.size() + "' RootDocuments");
          Iterator<DocumentClientDto> it = docs.iterator();
          while (it.hasNext()) {
            superPC.addDocument(it.next());
          }
        }
      } else {
        t.info("XdsQueryHandler._handleSQResults: found no PatientContent for xdsPatId= " + sQThread.getXdsPatId());
        //rethrow the thread's exception unless it is a partial error, which is handled below
        Exception e = sQThread.getThreadedExc();
        if (e != null) {
          if (!(e instanceof EhrXdsPartErrorException)) {
            throw e;
          }
        }
      }
      // Example: content plus an exception with message 'timeout' from endpoint E for patient X
      // gives 'WARNING for PID: X, FROM: E, WITH ERRORtimeout', with no space after ERROR.
      if (sQThread.getThreadedExc() != null) {
        if (pc != null) {
          sqR.listWarn.add("WARNING for PID: " + sQThread.getXdsPatId() + ", FROM: "
                  + sQThread.getStoredQ().getSoapEndpoint().getEndpoint() + ", WITH ERROR" + sQThread.getThreadedExc().getMessage());
        } else {
          sqR.listErrors.add("ERROR for PID: " + sQThread.getXdsPatId() + ", FROM: "
                  + sQThread.getStoredQ().getSoapEndpoint().getEndpoint() + ", WITH ERROR" + sQThread.getThreadedExc().getMessage());
        }
        // Partial errors are collected only for threads that also reported an exception.
        if (sQThread.getPartialErrors() != null) {
          sqR.partErrors.addAll(sQThread.getPartialErrors());
        }
      } else {
        if (pc != null) {
          sqR.listSuccess.add("SUCCESS for PID: " + sQThread.getXdsPatId() + ", FROM: "
                  + sQThread.getStoredQ().getSoapEndpoint().getEndpoint() + " --> PatientContent found");
        } else {
          sqR.listSuccess.add("SUCCESS for PID: " + sQThread.getXdsPatId() + ", FROM: "
                  + sQThread.getStoredQ().getSoapEndpoint().getEndpoint() + " --> NO PatientContent found");
        }
      }
    } //for each SQ
    t.info("XdsQueryHandler._handleSQResults: done in " + (System.currentTimeMillis() - start));
    //log if patient content is empty
    if ((superPC.getFolders() == null || superPC.getFolders().size() == 0)
            && (superPC.getDocuments() == null || superPC.getDocuments().size() == 0)) {
      t.info("XdsQueryHandler._handleSQResults: found NO Documents and NO Folders in none of "
              + listSQThrds.size() + " PatientContent(s)");
    }

    //with xdsQueryImpl.XCF all found documents are stored directly in the XCF cache
    //and their binaries are not sent to the client
    t.info("XdsQueryHandler._handleSQResults: usedXdsConsumer: " + usedXdsConsumer.getKey());
    XdsQueryImpl xdsQueryImpl = usedXdsConsumer.getQueryImpl();
    t.info("XdsQueryHandler._handleSQResults: using xdsQueryImpl: " + xdsQueryImpl);

    // storeAllDocsInCache throws when any document lacks bytes, which fails the whole query after
    // all threads were handled.
    if (xdsQueryImpl == XdsQueryImpl.XCF) {
      t.info("XdsQueryHandler._handleSQResults xdsQueryImpl == XCF --> storeAllDocsInCache");
      storeAllDocsInCache(sqR.pc, t);
    }
    return sqR;
  }

  /**
   * Mutable holder for one query run. The constructor creates every field non-null;
   * _prepQueryAndExecute or _handleSQResults fills them before _queryXds copies them into the
   * response.
   */
  private class XdsSQResult {

    ArrayList<String> listSuccess;
    ArrayList<String> listErrors;
    ArrayList<String> listWarn;
    PatientContentClientDto pc;
    ArrayList<XdsQPartialError> partErrors;

    XdsSQResult() {
      this.listSuccess = new ArrayList<String>();
      this.listErrors = new ArrayList<String>();
      this.listWarn = new ArrayList<String>();
      this.pc = new PatientContentClientDto();
      partErrors = new ArrayList<XdsQPartialError>();
    }
  }

  /**
   * loop the provided PatientContentClientDto for documents and store their bytes in the Datastore
   *
   * @param pc containing folders or documents
   * @throws Exception
   */
  private void storeAllDocsInCache(PatientContentClientDto pc, STLSoap t) throws Exception {
    // Folder documents are stored first, then the root documents with no folder; each call also
    // walks child documents.
    ArrayList<FolderClientDto> fis = pc.getFolders();

    if (pc.getFolders() != null) {
      //folders contain documents?
      for (int j = 0; j < pc.getFolders().size(); j++) {
        storeDocsInCache(fis.get(j).getDocuments(), fis.get(j), t);
      }
    }
    //root documents
    storeDocsInCache(pc.getDocuments(), null, t);
  }

  /**
   * loop the provided ArrayList of DocumentClientDto and store their bytes (and those of their child documents) in the Datastore
   *
   * @param docItems
   * @param folder
   * @throws Exception
   */
  private void storeDocsInCache(ArrayList<DocumentClientDto> docItems, FolderClientDto folder, STLSoap t) throws Exception {
    //check if we got docs
    if (docItems == null) {
      // A null list means nothing to store; an empty list simply skips the loop.
      return;
    }

    for (int i = 0; i < docItems.size(); i++) {
      DocumentClientDto doc = docItems.get(i);

      // A document without bytes stops the caching with an exception; documents processed before
      // it stay cached and already have their bytes cleared.
      if (doc.getBytes() == null) {
        throw new Exception("Unable to store doc. byte[] of DocumentClientDto is NULL");
      }

      DataStoreEBPAccess dataStore = DataStoreEBPCreator.getSDSPluginAccess(this.getSession());
      // The key 'XCFCache_' plus the unique ID is the one _retrieveDoc reads on the XCF route, so
      // documents with the same unique ID share one key.
      SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea()
              , doc.getBytes(), new SDSFsBehavior(new int[]{2}, new SDSTimerClean(180)), "XCFCache_" + doc.getUniqueId(), true);
      dataStore.storeData(storeRq, t);

      t.debug("storeDocsInCache done for for document :" + doc.getUniqueId() + ", size :" + doc.getBytes().length);
      // After storing, the bytes are cleared on the DTO, so the patient content returned to the
      // client carries only metadata.
      doc.setBytes(null);

      // Child documents are stored recursively under the same folder.
      storeDocsInCache(doc.getChildDocuments(), folder, t);
    }

  }

  /**
   * @param in the InputStream to be copied
   * @return a Copy of the provided InputStream in a byte array
   * @throws IOException if ByteArrayOutputStream fails
   */
  private byte[] getBytes(InputStream in) throws IOException {
    // Reads until end of stream in chunks of 0x10000 bytes (64 KiB) and returns everything as one
    // array. The caller keeps ownership of the stream and closes it.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    final int DEFAULT_BUFFER_SIZE = 0x10000;
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

    int bytes = 0;
    while ((bytes = in.read(buffer)) != -1) {
      out.write(buffer, 0, bytes);
    }

    return out.toByteArray();
  }


    public EhrXdsBigAttachmentRsp getBigAttachment(EhrXdsBigAttachmentReq request,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // Runs the getBigAttachment executor with only the request and the log, and casts its
        // result to the attachment response.
        return (EhrXdsBigAttachmentRsp) getBigAttachment.execBase(request, t);
    }

    /**
     * Executor for getBigAttachment; exceptions are printed and wrapped into EhrException as in
     * triggerVisualCompare.
     */
    private SHandlerExecRspUsrObj<EhrXdsBigAttachmentRsp, EhrXdsBigAttachmentReq> getBigAttachment
        = new SHandlerExecRspUsrObj<EhrXdsBigAttachmentRsp, EhrXdsBigAttachmentReq>(this, "getBigAttachment") {
        @Override
        protected EhrXdsBigAttachmentRsp exec(EhrXdsBigAttachmentReq request, STLSoap t) throws EhrException {
            try {
                return _getBigAttachment(request, null, t);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
        }

        @Override
        protected EhrXdsBigAttachmentRsp exec(EhrXdsBigAttachmentReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
            try {
                return _getBigAttachment(request, connectionContext, t);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
        }
    };

    /**
     * Reports the progress of a large attachment from two files in a fixed directory under the
     * user's home: '<id>.mime' and '<id>'. The response holds a state and a percentage: 0 and 0
     * when neither file exists, 2 and 100 when the attachment has the requested size, and
     * otherwise 1 with a partial value. It only reads file sizes and never writes the files.
     */
    private EhrXdsBigAttachmentRsp _getBigAttachment(EhrXdsBigAttachmentReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {

        String path = System.getProperty("user.home") + File.separator + ".Acme-Health"
                + File.separator + "veryBigFiles";
        java.io.File bigDir = new java.io.File(path);
        // The directory is created on first use, so a call before any download returns 0 and 0.
        if (!bigDir.exists()) {
            bigDir.mkdirs();
        }
        java.io.File mime = new java.io.File(bigDir, request.getDocumentUniqueId() + ".mime");
        java.io.File attachment = new java.io.File(bigDir, request.getDocumentUniqueId());
        // The unique ID becomes a file name, so an ID that resolves outside the directory, such as
        // '../other', is rejected before any file is checked.
        if (!isInsideDir(bigDir, mime) || !isInsideDir(bigDir, attachment)) {
            throw new Exception("Invalid document unique ID: " + request.getDocumentUniqueId());
        }
        if (mime.exists()) {
            if (attachment.exists()) {
                long available = attachment.length();
                // Completion requires exactly the requested size; a file of any other length,
                // larger ones included, falls into the partial branch.
                if (available == request.getSize().longValue()) {
                    return new EhrXdsBigAttachmentRsp(2, 100);
                } else {
                    // When the .mime file is present, the attachment counts for the upper half:
                    // 600 of 1000 bytes gives 50 + 600/1000*100/2 = 80.
                    return new EhrXdsBigAttachmentRsp(1, 50 + (int) (new Double(available).doubleValue() /
                            new Double(request.getSize().longValue()).doubleValue() * 100d / 2));
                }
            } else {
                // Without the attachment, the .mime file's size is compared with the requested
                // size plus 3000 and gives the lower half: 1500 bytes against 1000 + 3000 gives
                // int(37.5) = 37, halved to 18.
                return new EhrXdsBigAttachmentRsp(1, ((int) (new Double(mime.length()).doubleValue() /
                        new Double(request.getSize().longValue() + 3000).doubleValue() * 100)) / 2);
            }
        } else {
            if (attachment.exists()) {
                long available = attachment.length();
                if (available == request.getSize().longValue()) {
                    return new EhrXdsBigAttachmentRsp(2, 100);
                } else {
                    // Without a .mime file the attachment alone counts: 250 of 1000 bytes gives
                    // 25.
                    return new EhrXdsBigAttachmentRsp(1, (int) (new Double(available).doubleValue() /
                            new Double(request.getSize().longValue()).doubleValue() * 100d));
                }
            } else {
                return new EhrXdsBigAttachmentRsp(0, 0);
            }
        }
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The base
     * gets a trailing separator before the prefix test, so a sibling such as '/h/bX/f' is not
     * inside '/h/b', and neither is the base directory itself.
     */
    private static boolean isInsideDir(File baseDir, File child) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = child.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public EhrXdsTiffResponse getTiffImages(EhrXdsTiffRequest request,
            EhrBasePluginConnectionContext connectionContext,
            STLSoap t) throws EhrException {
        // Runs the getTiffImages executor with only the request and the log, and casts its result
        // to the TIFF response.
        return (EhrXdsTiffResponse)getTiffImages.execBase(request, t);
    }

    /**
     * Executor for getTiffImages; any exception is printed and wrapped into EhrException, on top
     * of the wrapping _getTiffImages already does.
     */
    private SHandlerExecRspUsrObj<EhrXdsTiffResponse,EhrXdsTiffRequest> getTiffImages
        = new SHandlerExecRspUsrObj<EhrXdsTiffResponse, EhrXdsTiffRequest>(this, "getTiffImages"){

        @Override
        protected EhrXdsTiffResponse exec(EhrXdsTiffRequest request, STLSoap t) throws EhrException {
            try {
                return _getTiffImages(request, null, t);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
        }

        @Override
        protected EhrXdsTiffResponse exec(EhrXdsTiffRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
            try {
                return _getTiffImages(request, connectionContext, t);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
        }

    };

    /**
     * Retrieves the document by the same route as any retrieve and converts every TIFF page into
     * '<page>.png' in a directory named after the document unique ID. It returns the page count
     * with one loader URI per page; every failure is printed and rethrown as EhrException.
     */
    private EhrXdsTiffResponse _getTiffImages(EhrXdsTiffRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        try{

            XdsSQRetrieveResult result = _retrieveDoc(new EhrXdsRetrReq(request.getDocument()), t);

            String path = System.getProperty("user.home") + File.separator + ".Acme-Health"
                    + File.separator + "tiff";

            File tiffBaseDir = new File(path);
            File tiffDir = new File(tiffBaseDir, request.getDocument().getUniqueId());
            // Same containment check as in _getBigAttachment, here for the per-document directory.
            if (!isInsideDir(tiffBaseDir, tiffDir)) {
                throw new Exception("Invalid document unique ID: " + request.getDocument().getUniqueId());
            }
            if (!tiffDir.exists()){
                tiffDir.mkdirs();
            }

            // The reader comes straight from the TIFF service provider rather than an ImageIO
            // lookup, and the finally block disposes it on every exit.
            TIFFImageReaderSpi SPI = new TIFFImageReaderSpi();
            ImageReader imageReaderTiff = SPI.createReaderInstance();
            int pages;

            try(InputStream docStream = result.getDocResponse().getDocumentStream();
                ImageInputStream imageInputStream = ImageIO.createImageInputStream(docStream)){
                // ImageIO returns null when it cannot create an image input stream, and length()
                // returns -1 when the length is unknown, so only a missing or explicitly empty
                // stream fails here.
                if (imageInputStream != null && imageInputStream.length() != 0) {
                    imageReaderTiff.setInput(imageInputStream);
                    // Passing true lets the reader scan the whole stream to count the pages.
                    pages = imageReaderTiff.getNumImages(true);

                    List<String> loaderURIs = new ArrayList<>();

                    for (int i = 0; i < pages; i++){
                        BufferedImage bi = imageReaderTiff.read(i);
                        // Each page is written to its own PNG file, replacing any file of the same
                        // name; three pages give 0.png, 1.png and 2.png.
                        try (FileOutputStream fos = new FileOutputStream(new File(tiffDir, i + ".png"))) {
                            ImageIO.write(bi, "png", fos);
                        }
                        // The page file name is appended with '&', so the document's loader URI
                        // must already contain a query; 'L?x=1' becomes 'L?x=1&tiff=0.png' for the
                        // first page.
                        loaderURIs.add(request.getDocument().getLoaderUri() + "&tiff=" + i + ".png");
                    }

                    return new EhrXdsTiffResponse(pages, loaderURIs);
                }
                else throw new Exception("Could not read TIFF Image input stream!");
            } finally {
                imageReaderTiff.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        }
    }

}
