/*
 * Verifies XML digital signatures (XAdES) for documents held in an XDS repository or in the
 * session's XCF cache. Each public entry point hands its request to a wrapper field whose exec
 * overloads call a private worker and turn any failure into an EhrException. The workers fetch the
 * signed document's bytes through retrieveDocument, which runs the two _retrieveDoc overloads, and
 * hash them into a SignableObject. Integrity checking then fetches and checks each signature
 * document. The unmodified check instead tests a given XAdES string against a supplied
 * certificate.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsQueryImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureVerification;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.license.values.Component;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.checksum.SHA;
import com.lanbelor.security.signature.xml.dsg.DSGSignatureResults;
import com.lanbelor.security.signature.xml.dsg.DSGSignatureValidatorBase;
import com.lanbelor.security.signature.xml.dsg.SignableObject;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;

public class DSGVerifyHandler extends EhrBasePluginHandler<XdsConsumerEBPCfg> {

  public static final String HANDLER_NAME = "DSGVerifyHandler";
  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }
  
  @Override
  protected Component getLicenseProfile() {
    return Component.DSG;
  }
  
  /**
   * Fetches the document, copies its metadata into the response and streams the content into the
   * listener; the finally block closes the stream even when the listener throws.
   */
  private EhrXdsRetrRsp _retrieveDoc(EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener, STLSoap t)
    throws Exception {
    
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
      // Partial errors from a cross-repository retrieve are passed on, so a caller can see a
      // response that has content but is incomplete.
      rsp.setPartialErros(retrResult.getPartErrors());
      
      retrieveListener.loadDocument(docStream);
    }
    finally {
      if(docStream != null) {
        docStream.close();
      }
    }
    return rsp;
  }
  
  /**
   * Returns the raw retrieve result. startPart is paired with stopActPart in the finally block so
   * the trace part is closed on every exit path.
   */
  private XdsSQRetrieveResult _retrieveDoc(EhrXdsRetrReq rq, STLSoap t)
    throws Exception {
    
    t.startPart(getClass(), "_retrieveDoc");
    try {
      DocumentClientDto doc = rq.getRequestData();
      t.addContent(STLLevel.DEBUG, new STLContentClientDto(doc, "Document to retrieve"));
      
      XdsConsumer usedXdsConsumer = getCfg().getXdsConsumerForName(rq.getXdsConsumer());
      t.info("DSGVerifyHandler._retrieveDoc: usedXdsConsumer: " + usedXdsConsumer.getKey());
      
      XdsQueryImpl xdsQueryImpl = usedXdsConsumer.getQueryImpl();
      t.info("DSGVerifyHandler._retrieveDoc: usedQueryImpl: " + xdsQueryImpl);
      
      // XCF consumers never contact a repository; the content must already be cached in the
      // session area under "XCFCache_" plus the document's unique id, stored as a byte array.
      if(xdsQueryImpl == XdsQueryImpl.XCF) {
        // XCF documents are read from the cached copy in the session data store
        t.info("DSGVerifyHandler._retrieveDoc: xdsQueryImpl == XCF --> retrieve docs from data store with id: XCFCache_" + doc.getUniqueId());
        
        DataStoreEBPAccess dataStore = DataStoreEBPCreator.getSDSPluginAccess(getSession());
        SDSReadRsp sdsRsp = dataStore.readData(new SDSReadRq(dataStore.getSessionArea(), "XCFCache_" + doc.getUniqueId()));
        
        if(sdsRsp != null && sdsRsp.getStoreObj() != null) {
          // The response metadata comes from the request DTO itself, since the cache holds only
          // the bytes.
          XdsSQRetrieveResult sqRetrResult = new XdsSQRetrieveResult();
          ByteArrayInputStream in = new ByteArrayInputStream((byte[])sdsRsp.getStoreObj());
          sqRetrResult.setDocResponse(new DocumentResponse(doc.getHomeCommunityId(), doc.getRepositoryUniqueId(), 
                                      doc.getUniqueId(), doc.getMimeType(), in));
          return sqRetrResult;
        }
        else {
          // A missing cache entry fails the retrieve, and the wrappers turn this into an
          // EhrException.
          throw new Exception("'XCFCache_" + doc.getUniqueId() + "' not found in data store!");
        }
      }
      else {
        String xdsPatId = doc.getPatientId();
        
        String repoUid = doc.getRepositoryUniqueId();
        
        t.info("DSGVerifyHandler._retrieveDoc: xdsPatId= " + xdsPatId);
        t.info("DSGVerifyHandler._retrieveDoc: repoUid= " + repoUid);
        
        // Builds a stored query aimed at the document's repository and audit parameters for the
        // session user and XDS patient id, then loads the document from the repository.
        XdsStoredQuery sQ = usedXdsConsumer.createSQ4Retrieve(getSession().getUsr(), repoUid, t);
        XdsAuditParameter ap = XdsConsumerAuditTool.createXdsAuditParameter(
          getSession().getUsr(), xdsPatId);
        return XDSConsConnector.loadFromREP(sQ, ap, doc, t);
      }
    }
    finally {
      t.stopActPart();
    }
  }

  
  /**
   * Hands the request to the wrapper's execBase with a null second argument; the given connection
   * context and trace are not passed on here.
   */
  public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity(EhrXdsSignatureIntegrityVerificationReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return verifySignatureIntegrity.execBase(request, null);
  }
  
  /**
   * Wrapper whose two exec overloads both delegate to _verifySignatureIntegrity. Any exception is
   * rethrown as an EhrException whose code holds the exception's full and simple class names, e.g.
   * java.net.URISyntaxException and URISyntaxException.
   */
  private SHandlerExecRspUsrObj<EhrXdsSignatureIntegrityVerificationRsp, EhrXdsSignatureIntegrityVerificationReq> verifySignatureIntegrity
    = new SHandlerExecRspUsrObj<EhrXdsSignatureIntegrityVerificationRsp, EhrXdsSignatureIntegrityVerificationReq>(this, "verifySignatureIntegrity"){
    
    @Override
    protected EhrXdsSignatureIntegrityVerificationRsp exec(EhrXdsSignatureIntegrityVerificationReq request, STLSoap t)
        throws EhrException {
      try {
        return _verifySignatureIntegrity(request, null, t);
      }
      catch(Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }
    
    @Override
    protected EhrXdsSignatureIntegrityVerificationRsp exec(EhrXdsSignatureIntegrityVerificationReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t)
        throws EhrException {
      try {
        return _verifySignatureIntegrity(request, connectionContext, t);
      }
      catch(Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }
    
  };
  
  
  
  /**
   * Builds one verification entry per signature document, in request order; an empty signature
   * list gives a response with no entries. Any failing signature aborts the whole request rather
   * than producing a negative entry.
   */
  private EhrXdsSignatureIntegrityVerificationRsp _verifySignatureIntegrity(EhrXdsSignatureIntegrityVerificationReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    
    t.info("XdsQueryHandler.verifySignatureIntegrity: " + request);
    
    DocumentClientDto document = request.getDocument();
    List<DocumentClientDto> signatures = request.getSignatures();
    
    // The signed document is fetched once and its hash reused for every signature.
    byte[] bdocument = retrieveDocument(document, t);
    SignableObject signableObject = createSignableObject(bdocument, document);
    
    List<EhrXdsSignatureVerification> verifications = new ArrayList<EhrXdsSignatureVerification>();
    
    for (DocumentClientDto signature : signatures) {
      byte[] bsignature = retrieveDocument(signature, t);
      Document xades = new XmlReader().read(bsignature);
      // The results supply the signer principals and certificates; only the first of each is used
      // below, so a signature without any certificate fails on get(0).
      DSGSignatureResults result = verifyIntegrity(xades, signableObject);
      
      LinkedList<X500Principal> ll = result.getSigningPrincipals();
      LinkedList<X509Certificate> x509 = result.getX509Certificates();
      
      // Checks the signature again against the first embedded certificate.
      validateSignature(xades, x509.get(0));
      
      // value of the first RDN of the signer's name
      String name = ll.get(0).getName(X500Principal.RFC1779);
      // Keeps the text after the first "=" and before the next comma, e.g. "CN=Signer A, O=Org,
      // C=DE" becomes "Signer A".
      name = name.substring(name.indexOf("=") + 1, name.length());
      name = name.indexOf(",") < 0 ? name : name.substring(0, name.indexOf(","));

      // The certificate's encoded form in Base64 lets the caller later send it back for the
      // unmodified check.
      String base64x509Certificate = Base64.getEncoder().encodeToString(x509.get(0).getEncoded());
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputFormat format = new OutputFormat();
      format.setIndenting(false);

      // The parsed signature is written back without indentation as UTF-8 and stored as a string
      // in the verification entry.
      new XmlSerializer("UTF-8").serialize(xades, baos, format);
      verifications.add(new EhrXdsSignatureVerification(document, signature, new String(baos.toByteArray(), StandardCharsets.UTF_8),
          result.getPurposeOfUse(), name, result.getSigningTime(), base64x509Certificate));
    }
    
    return new EhrXdsSignatureIntegrityVerificationRsp(verifications);
  }
  
  
  /**
   * Same pattern as verifySignatureIntegrity: execBase receives the request and a null second
   * argument.
   */
  public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified(EhrXdsSignatureUnmodifiedVerificationReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t)  throws EhrException {
    return verifySignatureUnmodified.execBase(request, null);
  }
  
  /**
   * Wrapper for the unmodified check, with the same delegation and exception wrapping as the
   * integrity wrapper.
   */
  private SHandlerExecRspUsrObj<EhrXdsSignatureUnmodifiedVerificationRsp, EhrXdsSignatureUnmodifiedVerificationReq> verifySignatureUnmodified
    = new SHandlerExecRspUsrObj<EhrXdsSignatureUnmodifiedVerificationRsp, EhrXdsSignatureUnmodifiedVerificationReq>(this, "verifySignatureUnmodified") {
    
    @Override
    protected EhrXdsSignatureUnmodifiedVerificationRsp exec(EhrXdsSignatureUnmodifiedVerificationReq request, STLSoap t)
        throws EhrException {
      try {
        return _verifySignatureUnmodified(request, null, t);
      }
      catch(Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
    }
    
    @Override
    protected EhrXdsSignatureUnmodifiedVerificationRsp exec(EhrXdsSignatureUnmodifiedVerificationReq request,
        EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
      try {
        return _verifySignatureUnmodified(request, connectionContext, t);
      }
      catch(Exception e) {
        e.printStackTrace();
        throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
      }
      
    }
    
  };
  
  /**
   * Checks that the XAdES string still matches the current document bytes under the given Base64
   * certificate. The validation result is discarded and the response is empty, so success means
   * returning without an exception.
   */
  private EhrXdsSignatureUnmodifiedVerificationRsp _verifySignatureUnmodified(EhrXdsSignatureUnmodifiedVerificationReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    t.addContent(STLLevel.INFO, new STLContentObjToString(request, "verifySignatureUnmodified Request"));
    
    DocumentClientDto document = request.getSignedDocument();
    String signature = request.getXades();
    
    byte[] bdocument = retrieveDocument(document, t);
    SignableObject signableObject = createSignableObject(bdocument, document);
    
    Document xades = new XmlReader().read(signature);
    
    byte[] certificate  = Base64.getDecoder().decode(request.getBase64x509Certificate());
    validateUnmodified(xades, signableObject, CertificateReader.readX509(new ByteArrayInputStream(certificate)));
    
    
    return new EhrXdsSignatureUnmodifiedVerificationRsp();
  }
  
  /**
   * Wraps the document for the validator: its hash from SHA.encode, its unique id as a URI, and
   * whether it is XML. The unique id must parse as a URI, else URISyntaxException, and the mime
   * type must not be null.
   */
  private SignableObject createSignableObject(byte[] bdocument,  DocumentClientDto document) throws URISyntaxException, NoSuchAlgorithmException {
    SignableObject signableObject = new SignableObject();
    
    SHA checksum = new SHA();
    byte[] checksumSha1 = checksum.encode(bdocument, null);

    signableObject.documentHash = checksumSha1;
    signableObject.documentUniqueID = new URI(document.getUniqueId());
    
    String mimetype = document.getMimeType();
    // Only the exact string "text/xml" counts as XML; "application/xml" or "text/xml;
    // charset=UTF-8" are treated as binary.
    if (mimetype.equals("text/xml")) {
      signableObject.isXml = true;
      // XML content gets the Canonical XML 1.0 with comments transform.
      signableObject.transformAlgorithm = new String[] { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" };
    } else {
      signableObject.isXml = false;
    }
    
    return signableObject;
  }
  
  /**
   * Collects the full content in memory through a listener that copies both image and document
   * streams into one buffer; the metadata response from _retrieveDoc is dropped.
   */
  private byte[] retrieveDocument(DocumentClientDto document, STLSoap t) throws Exception {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    _retrieveDoc(new EhrXdsRetrReq(document), new EhrXdsRetrieveListener(){

      @Override
      public void loadImage(InputStream imageStream, String mimeType) throws Exception {
        getBytes(imageStream, baos);
      }

      @Override
      public void loadDocument(InputStream docStream) throws Exception {
        getBytes(docStream, baos);
      }
    }, t);
    byte[] data = baos.toByteArray();
    baos.close();
    return data;
  }
  
  /**
   * Copies in 64 KiB chunks until read returns -1. It does not close the input stream; the
   * caller's finally block does that.
   */
  private void getBytes(InputStream in, ByteArrayOutputStream out) throws Exception {

    byte[] buffer = new byte[65536];
    
    int bytes = 0;
    while ((bytes = in.read(buffer)) != (-1)) {
      out.write(buffer, 0, bytes);
    }
  }
  
  /**
   * Runs the validator's simple verification on the signature alone; the signable object is not
   * passed to it.
   */
  private DSGSignatureResults verifyIntegrity(Document signature, SignableObject signableObject) throws Exception {
    DSGSignatureValidatorBase val = new DSGSignatureValidatorBase(signature);
    DSGSignatureResults res = val.verifySimple();
    return res;
  }
  
  /**
   * Verifies the signature against the given certificate; any failure shows up only as an
   * exception.
   */
  private void validateSignature(Document signature, X509Certificate certificate) throws Exception {
    DSGSignatureValidatorBase val = new DSGSignatureValidatorBase(signature);
    val.verifySimple(certificate);
    
    
  }
  
  /**
   * Checks the signature's references against the single signable object under the given
   * certificate.
   */
  private DSGSignatureResults validateUnmodified(Document signature, SignableObject signableObject, X509Certificate certificate) throws Exception {
    DSGSignatureValidatorBase val = new DSGSignatureValidatorBase(signature);
    
    DSGSignatureResults res = val.verifyDocuments(new SignableObject[] {signableObject}, certificate);
    return res;
  }
  
}
