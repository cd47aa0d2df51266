/*
 * Decrypts DEN-encrypted documents that an earlier pre-retrieve left in the session data store,
 * stores the plain result as a new entry and returns a response that points at it. The report and
 * DICOM uploads both read a PreRetrieveStoreObj by store ID through a listener and pass its bytes
 * through decrypt. The report path stores a PreRetrieveStoreObj and returns a loader URI. The
 * DICOM path maps the bytes to an XdsIClientDto and stores an XdsIRetrieveStoreObj.
 * _retrieveXdsIDecryptedData later reads that object back by store ID. The listeners hand results
 * over through instance fields that every call on the same handler instance shares.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrDcmMapper;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.license.values.Component;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;
import com.lanbelor.security.cryptographie.den.NOContentInfoException;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.util.encoders.Hex;

public class DENDecryptHandler extends EhrBasePluginHandler<XdsConsumerEBPCfg>
{
  /**
   * Name returned by getHandlerName.
   */
  public static final String HANDLER_NAME = "DENDecryptHandler";

  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }

  /**
   * Declares DEN as this handler's license component.
   */
  protected Component getLicenseProfile()
  {
    return Component.DEN;
  }

  /**
   * Only the request and null reach execBase. The connection context and soap passed to this
   * method are not forwarded.
   */
  public EhrXdsRetrRsp
      uploadReportDecryptCertificate(
          XdsDecryptRequest request,
          EhrBasePluginConnectionContext connectionContext,
          STLSoap soap) throws EhrException
  {
    return uploadReportDecryptCertificate.execBase(request, null);
  }

  /**
   * Both exec overloads call the same worker and turn any exception into an EhrException. Its code
   * carries the full and simple class names; for example, an IOException becomes
   * ("java.io.IOException", "IOException"). An EhrException thrown by the worker is caught too and
   * wrapped again.
   */
  private SHandlerExecRspUsrObj<EhrXdsRetrRsp, XdsDecryptRequest>
      uploadReportDecryptCertificate =
        new SHandlerExecRspUsrObj<EhrXdsRetrRsp, XdsDecryptRequest>(this, "uploadReportDecryptCertificate")
        {
          @Override
          protected EhrXdsRetrRsp exec(
              XdsDecryptRequest request,
              STLSoap soap) throws EhrException
          {
            try {
              return _uploadReportDecryptCertificate(request, null, soap);
            } catch (Exception e)
            {
              e.printStackTrace();
              throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
          }

          @Override
          protected EhrXdsRetrRsp exec(
              XdsDecryptRequest request,
              EhrBasePluginConnectionContext connectionContext,
              STLSoap soap) throws EhrException
          {
            try {
              return _uploadReportDecryptCertificate(request, connectionContext, soap);
            } catch (Exception e)
            {
              e.printStackTrace();
              throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
          }
        };

  /**
   * These three fields are written by the listener callbacks during dataStore.readData and read
   * once it returns. They keep their values after the call ends.
   */
  private EhrXdsRetrReq preRetrieveRequest = null;
  private EhrXdsRetrRsp preRetrieveResponse = null;
  private DecryptedDocument plainData = null;

  /**
   * Reads the encrypted pre-retrieve entry, decrypts it, stores request, response and plain bytes
   * as a new entry, and returns the updated response.
   */
  private EhrXdsRetrRsp _uploadReportDecryptCertificate(
      XdsDecryptRequest request,
      EhrBasePluginConnectionContext connectionContext,
      STLSoap soap) throws Exception
  {
    // Logs the request to the transaction log. The soap object is dereferenced here, so a null
    // soap fails at this line.
    soap.addContent(STLLevel.INFO, new STLContentObjToString(request, "uploadReportDecryptCertificate: XdsDecryptRequest"));

    // The session area ties the read and the later store to the caller's session.
    final DataStoreEBPAccess dataStore = (DataStoreEBPAccess) getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
    SDSReadRq readRq = new SDSReadRq();
    readRq.setDataStoreArea(dataStore.getSessionArea());
    readRq.setStoreID(request.getStoreID());
    // The stored object arrives as objIfNoStream and must be a PreRetrieveStoreObj, or the cast
    // throws. Its request, response and encrypted bytes are copied into the fields.
    SDSRetrieveListener retrL = new SDSRetrieveListener()
    {
      public void readData(InputStream in, Object objIfNoStream) throws Exception
      {
        PreRetrieveStoreObj storeObj = (PreRetrieveStoreObj) objIfNoStream;
        preRetrieveRequest = storeObj.getRq();
        preRetrieveResponse = storeObj.getRsp();
        
        InputStream encodedStream = new ByteArrayInputStream(storeObj.getDocBytes());
        // Decryption runs inside the callback, using the request captured from the enclosing
        // method.
        plainData = decrypt(request, encodedStream);
        if (in != null)
          in.close();
      }

    };
    // The lines below rely on readData having called the listener. If it did not, the fields hold
    // null or values left by an earlier call.
    dataStore.readData(readRq, retrL, soap);

    // Store decrypted Result
    preRetrieveResponse.setMimeType(plainData.getMimeType());
    // The response read from the store is reused. Before this line it received the decrypted
    // document's Content-Type, which may be null.
    PreRetrieveStoreObj storeObj = new PreRetrieveStoreObj(preRetrieveRequest, preRetrieveResponse, plainData.getDocument());
    SDSMemBehavior behav = new SDSFsBehavior(
        new int[] { 2, 1 },
        1);

    SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), storeObj, behav, null);
    SDSStoreRsp storeRsp = dataStore.storeData(storeRq, soap);
    // The new entry's ID replaces the response's store ID, so the ID of the encrypted entry is not
    // returned.
    String dsID = storeRsp.getStoreID();
    preRetrieveResponse.setStoreID(dsID);
    soap.info("XdsQueryHandler.uploadReportDecryptCertificate: storeID= " + dsID);

    // The decrypted entry's ID is appended as is; an ID "abc" gives
    // "LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=abc".
    String loaderUri = "LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=" + dsID;
    preRetrieveResponse.setPreRetrDocLoadUri(loaderUri);

    return preRetrieveResponse;
  }

  /**
   * Performs the DEN decrypt pipeline: optional outer check, decryption, inner CMS check, then
   * MIME unwrap.
   */
  private DecryptedDocument decrypt(XdsDecryptRequest request, InputStream in) throws
          IOException,
          MessagingException,
          DENException,
          KeyStoreException,
          NoSuchAlgorithmException,
          CertificateException,
          ConfigurationException,
          CodeSystemException,
          EhrException
  {
    // Fails early with IOException when there is no input stream.
    if (in == null)
    {
      throw new IOException("Document cannot be decrypted. Document InputStream is null!");
    }

    InputStream certificateStream = request.getCertificateInputStream();
    String certificatePassword = request.getCertificatePassword();
    String certificateAlias = request.getCertificateAlias();
    String certificateType = request.getCertificateType();
    String signatureType = request.getSignatureType();
    // Config flag passed to each verifySignature call, both outer and inner.
    boolean signatureValidate = getCfg().isValidateEncryptionSignature();
    
    // The whole document is held in memory.
    byte[] sourceData = getBytes(in);
    DENEncryption encrypter = new DENEncryption();
    byte[] decryptedData = null;

    // An outer check runs only for "DIGEST" or "JKS SIGN", matched case-insensitively. Its result
    // replaces sourceData and is what gets decrypted. A null or other signature type skips this
    // step.
    if (signatureType != null)
    {
      if (signatureType.equalsIgnoreCase("DIGEST"))
      {
        sourceData = encrypter.verifyDigest(sourceData);
      }
      else if (signatureType.equalsIgnoreCase("JKS SIGN"))
      {
        sourceData = encrypter.verifySignature(sourceData, signatureValidate);
      }
    }

    // A null certificateType throws NullPointerException here. A type other than the three handled
    // leaves decryptedData null when it reaches the CMS check.
    if (certificateType.equalsIgnoreCase("PASSWORD"))
    {
      if (certificatePassword == null)
      {
        throw new DENException("Provided decryption type is PASSWORD but no password is provided!");
      }
      decryptedData = encrypter.decrypt(certificatePassword, sourceData);
    }
    else if (certificateType.equalsIgnoreCase("SYMMETRIC"))
    {
      if (certificateStream == null)
      {
        throw new DENException("InputStream for Symetric Key is null!");
      }
      // The key stream is read as hex text and decoded to raw bytes; the text "0a1b" gives the two
      // bytes 0x0a and 0x1b.
      byte[] symetricKey = getBytes(certificateStream);
      decryptedData = encrypter.decrypt(Hex.decode(symetricKey), sourceData);
    }
    else if (certificateType.equalsIgnoreCase("JKS CRYPT"))
    {
      if (certificateStream == null)
      {
        throw new DENException("InputStream for Crypt Certificate is null!");
      }
      if (certificatePassword == null)
      {
        throw new DENException("No password is provided to read the Crypt Certificate!");
      }
      CertificateReader reader = new CertificateReader();
      // The keystore is opened with the request password. The same password is passed again to
      // decrypt for the key.
      KeyStore ks = reader.readUnknownCertificate(certificateStream, certificatePassword.toCharArray());
      // When no alias is given, the loop keeps the last alias seen, and exactly one must exist.
      // One alias means it is used; zero or several throw.
      if (certificateAlias == null || certificateAlias.length() == 0)
      {
        Enumeration<String> e = ks.aliases();
        int counter = 0;
        while (e.hasMoreElements())
        {
          certificateAlias = e.nextElement();
          counter++;
        }
        if (counter != 1)
        {
          throw new DENException("Certificate contains more than 1 Alias but no Alias is provided!");
        }
      }
      decryptedData = encrypter.decrypt(sourceData, ks, certificateAlias, certificatePassword);
    }

    // A decrypted payload may itself be CMS signed or digested data and is then unwrapped once
    // more. An UNKNOWN type, which includes the error cases of getDenSignature, passes through
    // unchanged.
    DENEncryption.CMS_DATA_TYPE signature = getDenSignature(decryptedData);
    if (signature.equals(DENEncryption.CMS_DATA_TYPE.SIGNED_DATA))
    {
      decryptedData = encrypter.verifySignature(decryptedData, signatureValidate);
    }
    else if (signature.equals(DENEncryption.CMS_DATA_TYPE.DIGESTED_DATA))
    {
      decryptedData = encrypter.verifyDigest(decryptedData);
    }

    // Data is decrypted and signatures are verified. The Document is a MimeBodyPart which have to be
    // unwrapped
    MimeBodyPart message = new MimeBodyPart(new ByteArrayInputStream(decryptedData));
    // getHeader with a null delimiter returns the first Content-Type value, or null if none
    // exists.
    String mimeType = message.getHeader("Content-Type", null);

    // The content stream removes any Content-Transfer-Encoding, so these bytes are transfer-decoded.
    // An empty body is rejected below.
    decryptedData = getBytes(message.getInputStream());

    if (decryptedData.length == 0)
    {
      throw new IOException("Document cannot be decrypted. " +
              "It seams to be the Document is not wrapped into a MimeBody!");
    }

    // The result pairs the MIME type, which may be null, with the transfer-decoded body bytes.
    return new DecryptedDocument(mimeType, decryptedData);
  }
  
  /**
   * Returns UNKNOWN instead of failing when checkData throws DENException or
   * NOContentInfoException, so such data is treated as neither signed nor digested. IOException is
   * printed and rethrown.
   */
  private DENEncryption.CMS_DATA_TYPE getDenSignature(byte[] docBytes) throws IOException
  {
    DENEncryption enc = new DENEncryption();
    DENEncryption.CMS_DATA_TYPE signature =
      DENEncryption.CMS_DATA_TYPE.UNKNOWN;

    try {
      signature = enc.checkData(docBytes);
      System.out.println("signature " + signature);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    catch (DENException e)
    {
       System.out.println(e.getMessage());
    }
    catch (NOContentInfoException e)
    {
      System.out.println(e.getMessage());
    }

    return signature;
  }

  /**
   * Copies the stream in 64 KiB chunks until read returns -1. The stream is not closed, and an
   * empty stream gives an empty array.
   */
  private byte[] getBytes(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[65536];
    int bytes = 0;
    while ((bytes = in.read(buffer)) != -1)
    {
      out.write(buffer, 0, bytes);
    }
    return out.toByteArray();
  }

  /**
   * Same delegation as uploadReportDecryptCertificate: the connection context and soap passed in
   * are not forwarded.
   */
  public EhrXdsIRetrRsp
      uploadDicomDecryptCertificate(
          XdsDecryptRequest request,
          EhrBasePluginConnectionContext connectionContext,
          STLSoap soap) throws EhrException
  {
    return uploadDicomDecryptCertificate.execBase(request, null);
  }

  /**
   * Wraps the DICOM worker and converts exceptions in the same way as the report wrapper.
   */
  private SHandlerExecRspUsrObj<EhrXdsIRetrRsp, XdsDecryptRequest>
      uploadDicomDecryptCertificate =
        new SHandlerExecRspUsrObj<EhrXdsIRetrRsp, XdsDecryptRequest>(this, "uploadDicomDecryptCertificate")
        {
          @Override
          protected EhrXdsIRetrRsp exec(
              XdsDecryptRequest request,
              STLSoap soap) throws EhrException
          {
            try {
              return _uploadDicomDecryptCertificate(request, null, soap);
            } catch (Exception e)
            {
              e.printStackTrace();
              throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
          }

          @Override
          protected EhrXdsIRetrRsp exec(
              XdsDecryptRequest request,
              EhrBasePluginConnectionContext connectionContext, 
              STLSoap soap) throws EhrException
          {
            try {
              return _uploadDicomDecryptCertificate(request, connectionContext, soap);
            } catch (Exception e)
            {
              e.printStackTrace();
              throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
          }
        };

  /**
   * Same read-and-decrypt steps as the report path, except the listener keeps only the stored
   * request. preRetrieveResponse is not updated here.
   */
  private EhrXdsIRetrRsp _uploadDicomDecryptCertificate(
      XdsDecryptRequest request,
      EhrBasePluginConnectionContext connectionContext,
      STLSoap soap) throws Exception
  {
    soap.addContent(STLLevel.INFO,
        new STLContentObjToString(request, "uploadDicomDecryptCertificate: XdsDecryptRequest"));

    final DataStoreEBPAccess dataStore = (DataStoreEBPAccess) getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
    SDSReadRq readRq = new SDSReadRq();
    readRq.setDataStoreArea(dataStore.getSessionArea());
    readRq.setStoreID(request.getStoreID());
    SDSRetrieveListener retrL = new SDSRetrieveListener()
    {
      public void readData(InputStream in, Object objIfNoStream) throws Exception
      {
        PreRetrieveStoreObj storeObj = (PreRetrieveStoreObj) objIfNoStream;
        preRetrieveRequest = storeObj.getRq();
        InputStream encodedStream = new ByteArrayInputStream(storeObj.getDocBytes());
        plainData = decrypt(request, encodedStream);
        if (in != null)
          in.close();
      }

    };
    dataStore.readData(readRq, retrL, soap);

    XdsConsumerEBPCfg xdsConsCfg = getCfg();

    XdsIClientDto eye = null;
    // The plain bytes are read as a KOS object together with the original request data. The mapper
    // builds the DTO that goes into the response.
    eye = new EhrDcmMapper(xdsConsCfg, null)
        .mapKosToDto(preRetrieveRequest.getRequestData(),
        new ByteArrayInputStream(plainData.getDocument()),
        soap);
    

    // Store decrypted Result
    EhrXdsIRetrRsp response = new EhrXdsIRetrRsp();
    // A new response is built instead of reusing the stored one. It is saved as an
    // XdsIRetrieveStoreObj, which is the type _retrieveXdsIDecryptedData casts to.
    response.setResponseData(eye);
    XdsIRetrieveStoreObj storeObj = new XdsIRetrieveStoreObj(preRetrieveRequest, response, plainData.getDocument());

    SDSMemBehavior behav = new SDSFsBehavior(
        new int[] { 2, 1 },
        1);
    
    SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), storeObj, behav, null);
    SDSStoreRsp storeRsp = dataStore.storeData(storeRq, soap);
    String dsID = storeRsp.getStoreID();
    // This store ID is the one a later EhrXdsIDecryptedRetrReq passes to
    // _retrieveXdsIDecryptedData.
    response.setStoreID(dsID);
    soap.info("DENDecryptHandler.uploadDicomDecryptCertificate: storeID= " + dsID);

    return response;
  }

  /**
   * Forwards only the request and null to execBase, like the upload entry points.
   */
  public EhrXdsIRetrRsp
      retrieveXdsIDecryptedData(
          EhrXdsIDecryptedRetrReq request,
          EhrBasePluginConnectionContext connectionContext,
          STLSoap soap) throws EhrException
  {
    return retrieveXdsIDecryptedData.execBase(request, null);
  }

  /**
   * Wraps the read-back worker with the same exception conversion as the upload wrappers.
   */
  private SHandlerExecRspUsrObj<EhrXdsIRetrRsp, EhrXdsIDecryptedRetrReq>
      retrieveXdsIDecryptedData =
        new SHandlerExecRspUsrObj<EhrXdsIRetrRsp, EhrXdsIDecryptedRetrReq>(this, "retrieveXdsIDecryptedData")
        {
          @Override
          protected EhrXdsIRetrRsp exec(
              EhrXdsIDecryptedRetrReq request,
              STLSoap soap) throws EhrException
          {
            try {
              return _retrieveXdsIDecryptedData(request, null, soap);
            } catch (Exception e)
            {
              e.printStackTrace();
              throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
          }

          @Override
          protected EhrXdsIRetrRsp exec(
              EhrXdsIDecryptedRetrReq request,
              EhrBasePluginConnectionContext connectionContext,
              STLSoap soap) throws EhrException
          {
            try {
              return _retrieveXdsIDecryptedData(request, connectionContext, soap);
            } catch (Exception e)
            {
              e.printStackTrace();
              throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
          }
        };

  /**
   * Written by the read-back listener and returned after readData.
   */
  private EhrXdsIRetrRsp xdsIRetrieveResponse = null;

  /**
   * Performs no decryption: returns the response stored by the DICOM upload. An ID that points at
   * a report-path PreRetrieveStoreObj fails the cast in the listener.
   */
  private EhrXdsIRetrRsp _retrieveXdsIDecryptedData(
      EhrXdsIDecryptedRetrReq request,
      EhrBasePluginConnectionContext connectionContext,
      STLSoap soap) throws Exception
  {
    final DataStoreEBPAccess dataStore = (DataStoreEBPAccess) getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
    SDSReadRq readRq = new SDSReadRq();
    readRq.setDataStoreArea(dataStore.getSessionArea());
    readRq.setStoreID(request.getStoreID());
    SDSRetrieveListener retrL = new SDSRetrieveListener()
    {
      public void readData(InputStream in, Object objIfNoStream) throws Exception
      {
        XdsIRetrieveStoreObj storeObj = (XdsIRetrieveStoreObj) objIfNoStream;
        xdsIRetrieveResponse = storeObj.getRsp();
      }

    };
    // A read failure is printed and rethrown, so no earlier value of the field is returned.
    try
    {

      dataStore.readData(readRq, retrL, soap);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }

    // If readData returns without calling the listener, this is null or the response from an
    // earlier call on this instance.
    return xdsIRetrieveResponse;
  }

  /**
   * Holds the Content-Type header (possibly null) and the body bytes from decrypt. The array is
   * returned as stored, not copied.
   */
  private class DecryptedDocument
  {
    private String  mimeType = null;
    private byte[]  document = null;

    public DecryptedDocument(String mimeType, byte[] document)
    {
      this.mimeType = mimeType;
      this.document = document;
    }

    public String getMimeType()
    {
      return mimeType;
    }

    public byte[] getDocument()
    {
      return document;
    }
  }

}
