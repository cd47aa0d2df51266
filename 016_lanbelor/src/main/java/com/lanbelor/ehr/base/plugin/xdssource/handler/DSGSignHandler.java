/*
 * Uploads a signing certificate into the session data store, then uses it to sign XDS documents. A
 * client first calls uploadSignatureCertificate, which stores the whole upload request and returns
 * only its store ID. A later sign request must carry that ID. sign takes each document's metadata
 * from the request or queries it through the XDS consumer plugin, retrieves the document bytes,
 * and reads the key store back from the data store. It then builds a XAdES signature over the
 * document hash and submits it through the XDS source connector. Each signed document adds one
 * success entry to the response.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.connector.XDSSource_Connector;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.lanbelor.license.values.Component;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.checksum.SHA;
import com.lanbelor.security.signature.xml.dsg.DSGSigner;
import com.lanbelor.security.signature.xml.dsg.SignableObject;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;

/**
 * Each public entry point hands its request to an SHandlerExecRspRq field. Both exec overloads of
 * that field forward to the same private worker; the overload without a connection context passes
 * null.
 */
public class DSGSignHandler extends EhrBasePluginHandler<XdsSourceEBPCfg>
{
    public static final String HANDLER_NAME = "DSGSignHandler";

    @Override
    protected String getHandlerName()
    {
        return HANDLER_NAME;
    }

    @Override
    protected Component getLicenseProfile()
    {
        return Component.DSG;
    }

    /**
     * is used only as response, no more than the DataStorage UID is needed
     *
     * @param rq
     * @param connectionContext
     * @param t
     * @return
     * @throws EhrException
     */
    public XdsCertificateUploadRsp uploadSignatureCertificate( XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws EhrException
	{
		// Runs through the base executor; the cast holds because both exec overloads of the field
		// below return an XdsCertificateUploadRsp.
		return (XdsCertificateUploadRsp)uploadSignatureCertificate.execBase( rq, connectionContext, t );
	}

	/**
	 * Executor for certificate uploads, bound to this handler under the operation name
	 * "uploadSignatureCertificate".
	 */
	private SHandlerExecRspRq<XdsCertificateUploadRsp, XdsCertificateUploadRq> uploadSignatureCertificate = new SHandlerExecRspRq<XdsCertificateUploadRsp, XdsCertificateUploadRq>( this, "uploadSignatureCertificate" )
	{

		@Override
		protected XdsCertificateUploadRsp exec( XdsCertificateUploadRq rq, STLSoap t ) throws Exception
		{
			return _uploadSignatureCertificate( rq, null, t );
		}

		@Override
		protected XdsCertificateUploadRsp exec( XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
		{
			return _uploadSignatureCertificate( rq, connectionContext, t );
		}

	};

	private XdsCertificateUploadRsp _uploadSignatureCertificate( XdsCertificateUploadRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
	{
		XdsCertificateUploadRsp rsp = null;
		rsp = storeCertificateUpload( request, t );
		return rsp;
	}

	private XdsCertificateUploadRsp storeCertificateUpload( XdsCertificateUploadRq request, STLSoap t ) throws EhrException
	{
		t.info( "DENEncryptHandler.storeCertificateUpload:\n" + request );

		// The data store plugin is looked up from the session on every call.
		// retrieveCertificateUpload reads from the same getSessionArea(), so the upload and the
		// sign request must run where that area resolves to the same store.
		DataStoreEBPAccess dataStore = (DataStoreEBPAccess)getSession().getPluginAccess( DataStoreEBPCreator.PLUGIN_NAME );

		// Wraps the request so retrieveCertificateUpload can recover it through getRq(); the
		// certificate stream, alias, password and event code all travel inside it.
		CertificateUploadStoreObj storeObj = new CertificateUploadStoreObj( request,null );

		// The variable is declared as the memory behavior but holds the file-system variant, so
		// the data store receives an SDSFsBehavior.
		SDSMemBehavior behav = new SDSFsBehavior( new int[] { 2, 1 }, 1 );
		SDSStoreRq storeRq = new SDSStoreRq( dataStore.getSessionArea(), storeObj, behav, null );
		SDSStoreRsp storeRsp = dataStore.storeData( storeRq, t );

		// The store ID is the only value returned to the client. It must come back as the sign
		// request's store ID, or signing fails in retrieveCertificateUpload.
		String dsID = storeRsp.getStoreID();
		XdsCertificateUploadRsp rsp = new XdsCertificateUploadRsp( dsID );
		return rsp;
	}

    public XdsSrcSubmitRsp sign( XdsSrcSignRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws EhrException
	{
		// Same dispatch as the upload: the base executor calls one of the exec overloads below,
		// and both lead to _sign.
		return (XdsSrcSubmitRsp)sign.execBase( rq, connectionContext, t );
	}

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSignRq> sign = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSignRq>( this, "sign" )
	{
		@Override
		protected XdsSrcSubmitRsp exec( XdsSrcSignRq rq, STLSoap t ) throws Exception
		{
			return _sign( rq, null, t );
		}

		@Override
		protected XdsSrcSubmitRsp exec( XdsSrcSignRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
		{
			return _sign( rq, connectionContext, t );
		}
	};

	/**
	 * Resolves complete metadata for every requested document, then retrieves, signs and submits
	 * each one in turn. The response is built up with one success entry per document.
	 */
	private XdsSrcSubmitRsp _sign( XdsSrcSignRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
	{
		t.info( "XdsSrcHandler.sign:\n" + rq );

		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp( rq.getPatient() );

		XdsSrcSubmitRsp signResponse;
		List<DocumentClientDto> toSign = rq.getDocuments();
		List<DocumentClientDto> metadatas = new ArrayList<DocumentClientDto>();
		// A null or empty document list is rejected before any plugin call.
		if( toSign == null || (toSign != null && toSign.size() == 0) ){ throw new Exception( "No document given to sign!" ); }
		// Only the first document decides the path. If it has a repository unique ID, the whole
		// list is used as given. Otherwise every document is queried by UUID, even ones that carry
		// a repository ID.
		if( toSign.get( 0 ).getRepositoryUniqueId() != null ){
			//document list is complete with all attributes to sign
			metadatas = toSign;
		}else{
			//need to query documentMetaData information to sign the document
			for( DocumentClientDto document : rq.getDocuments() ){
				// The UUID must be non-empty and start with "urn:uuid". A bare UUID, or an empty
				// one, fails the whole request at that document.
				if( document.getUUID() == null || document.getUUID().length() == 0 || !document.getUUID().startsWith( "urn:uuid" ) ){ throw new Exception( "Cannot query document without UUID!" ); }
				metadatas.add( queryMetadata( rq.getPatient(), document, connectionContext, t ) );
			}
		}
		// Documents are handled strictly in sequence. An exception on one document stops the loop,
		// so signatures already submitted for earlier documents stay submitted.
		for( DocumentClientDto metadata : metadatas ){
			//need to retrieve the document content to sign the document
			byte[] document = retrieveDocument( metadata, connectionContext, t );
			signDocument( metadata, document, rq, t );
			// createResponse yields exactly one empty success string. Copying its first entry adds
			// one entry per signed document, so three documents give three empty entries.
			signResponse = createResponse( rq.getPatient() );
			rsp.getResponseDetail().getListSuccess().add( signResponse.getResponseDetail().getListSuccess().get( 0 ) );
		}
		return rsp;
	}

	/**
	 * to retrieve all metaData to the uuid to be signed.
	 *
	 * @param patient
	 * @param metadata
	 * @param connectionContext
	 * @param t
	 * @return
	 * @throws Exception
	 */
	private DocumentClientDto queryMetadata( EhrPatientClientDto patient, DocumentClientDto metadata, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
	{
		// The query uses the local home community ID and asks for a single UUID through the
		// patient's PID.
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess)getSession().getPluginAccess( "XdsConsumerEBP" );
		String homeCommunityID = EhrBaseCodeSystemTool.getLocalHomeCommunityId();
		XdsQArgsDocumentByUid arguments = new XdsQArgsDocumentByUid();
		arguments.setUuids( new String[] { metadata.getUUID() } );
		arguments.setHomeCommunityID( homeCommunityID );
		EhrXdsQArgsReq request = new EhrXdsQArgsReq( patient.getPid(), arguments );
		EhrXdsQRsp response = consumer.queryPatientContent( request, connectionContext, t );
		// A null response, null response data or an empty document list all end in the same
		// exception, naming the UUID.
		if( response == null ){ throw new Exception( "Query for " + metadata.getUUID() + " returns no document!" ); }
		if( response.getResponseData() == null ){ throw new Exception( "Query for " + metadata.getUUID() + " returns no document!" ); }
		if( response.getResponseData().getDocuments() == null || (response.getResponseData().getDocuments() != null && response.getResponseData().getDocuments().size() == 0) ){
			throw new Exception( "Query for " + metadata.getUUID() + " returns no document!" );
		}
		// Only the first returned document is used; it must be a DocumentClientDto for the cast to
		// succeed.
		return (DocumentClientDto)response.getResponseData().getDocuments().get( 0 );
	}

	/**
	 * to retrieve the raw bytes of the document.
	 *
	 * @param metadata
	 * @param connectionContext
	 * @param t
	 * @return
	 * @throws Exception
	 */
	private byte[] retrieveDocument( DocumentClientDto metadata, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
	{
		// Final so the anonymous listener can write into it. Both the image and the document
		// callbacks append to this one buffer, so if both fire their bytes are concatenated.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess)getSession().getPluginAccess( "XdsConsumerEBP" );
		EhrXdsRetrReq request = new EhrXdsRetrReq( metadata );
		consumer.retrieveDocument( request,
				new EhrXdsRetrieveListener()
				{
					@Override
					public void loadImage( InputStream imageStream, String mimeType ) throws Exception
					{
						getBytes( imageStream, baos );
					}

					@Override
					public void loadDocument( InputStream docStream ) throws Exception
					{
						getBytes( docStream, baos );
					}
				},
				connectionContext,
				t );
		// Only bytes the listener delivered before consumer.retrieveDocument returned are in this
		// array, and they are what gets hashed.
		return baos.toByteArray();
	}

	private void getBytes( InputStream in, ByteArrayOutputStream out ) throws Exception
	{
		// Copies in 64 KiB chunks until read returns -1; the input stream is left open for the
		// caller.
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while( (bytes = in.read( buffer )) != -1 ){
			out.write( buffer, 0, bytes );
		}
	}

	private void signDocument( DocumentClientDto metadata, byte[] documentRawFormat, XdsSrcSignRq rq, STLSoap log ) throws Exception
	{
		// The certificate upload is read from the data store again for every document, using the
		// store ID from the sign request.
		XdsCertificateUploadRq request = retrieveCertificateUpload( rq.getStoreID(), log );
		// The upload's event code is mandatory. It is resolved in the signature event code set,
		// using the session user's locale language.
		if( request.getEventCode() == null || request.getEventCode().length() == 0 ){ throw new Exception( "Sign event code cannot be null!" ); }
		Code eventCode = EhrBaseCodeSystemTool.getCode( CodeSystemDef.XdsCodes, SchemeSetDefinition.SignatureEventCodes, getSession().getUsr().getLocale().getLanguage(), request.getEventCode() );
		CertificateReader reader = new CertificateReader();
		// The same password opens the key store here and the private key entry below.
		KeyStore ks = reader.readUnknownCertificate( request.getCertificateInputStream(), request.getCertificatePassword().toCharArray() );
		String certificateAlias = request.getCertificateAlias();
		// Without an alias, the key store must hold exactly one. The loop counts the aliases and
		// leaves the last one in certificateAlias; any count other than 1 throws.
		if( certificateAlias == null || certificateAlias.length() == 0 ){
			Enumeration<String> e = ks.aliases();
			int counter = 0;
			while( e.hasMoreElements() ){
				certificateAlias = e.nextElement();
				counter++;
			}
			if( counter != 1 ){ throw new Exception( "Crypt Certificate contains more than 1 Alias but no Alias is provided!" ); }
		}
		PrivateKey key = (PrivateKey)ks.getKey( certificateAlias, request.getCertificatePassword().toCharArray() );
		// A null key, for example from an alias that names only a certificate entry, stops signing
		// before any endpoint is contacted.
		if( key == null ){ throw new Exception( "No Private Key found to sign the document!" ); }
		//**************************************************************
		//Search XDS Connector
		//
		//**************************************************************
		XdsSource xdsSource = getCfg().getXdsSourceForHomeComOrName( rq.getXdsSource(), null, log );
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4ProvideAndRegister( getSession().getUsr(), log );
		//**************************************************************
		//check Metadata information about the document
		//**************************************************************
		String mimetype = metadata.getMimeType();
		// The signer gets the key store, the resolved alias and the upload password; the private
		// key read above only serves as a presence check.
		DSGSigner dsg = new DSGSigner( ks, certificateAlias, request.getCertificatePassword() );
		//**************************************************************
		//Build SignableObject
		//**************************************************************
		SignableObject so = new SignableObject();

		// Only an exact "text/xml" MIME type marks the object as XML with a canonicalization
		// transform. Every other type, including "application/xml", is hashed as plain bytes
		// without a transform.
		if( mimetype.equals( "text/xml" ) ){
			//all other formats not covered here!
			//if XML transform XML into C14N with Comments
			so.isXml = true;
			so.transformAlgorithm = new String[] { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" };
		}
		SHA checksum = new SHA();
		// The hash is taken over the raw retrieved bytes, so the signature covers exactly what the
		// repository returned.
		byte[] checksumSha1 = checksum.encode( (byte[])documentRawFormat, null );
		so.documentHash = checksumSha1;

		// The document unique ID must parse as a URI. It is used both for the signed object and as
		// the signature's reference, and a malformed value throws URISyntaxException.
		so.documentUniqueID = new URI( metadata.getUniqueId() );
		SignableObject[] objects = { so };
		Document xades = dsg.doXaDESSignature( objects, new URI( metadata.getUniqueId() ) );
		XdsAuditParameter auditParameter = null;
		// Audit parameters are built only when IHE audit writing is configured; otherwise the
		// connector receives null.
		if( getCfg().isIHEAuditWrite() ){
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter( getSession().getUsr(), metadata.getPatientId() );
		}
		// The XAdES DOM is serialized without indentation in UTF-8, and these bytes are submitted
		// as the signature.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		format.setIndenting( false );
		XmlSerializer ser = new XmlSerializer( "UTF-8" );
		ser.serialize( xades, baos, format );
		byte[] signature = baos.toByteArray();
		XDSSource_Connector.submitSignature( metadata, eventCode, signature, endpoint, xdsSource, auditParameter, log );
	}

	/**
	 * just to build a success message to the client. the message has no more character information.
	 *
	 * @param pat
	 * @return
	 */
	private XdsSrcSubmitRsp createResponse( EhrPatientClientDto pat )
	{
		// One success entry, without text.
		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp( pat );
		EhrResponseDetail detail = new EhrResponseDetail();
		ArrayList<String> l = new ArrayList<String>();
		l.add( "" );
		detail.setListSuccess( l );
		rsp.setResponseDetail( detail );
		return rsp;
	}

	private XdsCertificateUploadRq retrieveCertificateUpload( String storeID, STLSoap t ) throws Exception
	{
		// A null store ID means no upload can be found, so signing stops before the data store is
		// touched.
		if( storeID == null ){ throw new Exception( "Found no StoreID to retrieve Certificate Data. Document cannot be signed or encrypted!" ); }
		DataStoreEBPAccess dataStore = (DataStoreEBPAccess)getSession().getPluginAccess( DataStoreEBPCreator.PLUGIN_NAME );
		SDSReadRq readRq = new SDSReadRq();
		readRq.setDataStoreArea( dataStore.getSessionArea() );
		readRq.setStoreID( storeID );
		// The one-element array lets the anonymous listener hand back its result. It stays null if
		// readData never calls readData on the listener.
		final XdsCertificateUploadRq[] holder = new XdsCertificateUploadRq[1];
		SDSRetrieveListener retrL = new SDSRetrieveListener()
		{
			@Override
			public void readData( InputStream in, Object objIfNoStream ) throws Exception
			{
				// The stored item arrives as an object rather than a stream, matching the object
				// stored by storeCertificateUpload; any other stored type fails the cast.
				CertificateUploadStoreObj storeObj = (CertificateUploadStoreObj)objIfNoStream;
				holder[0] = storeObj.getRq();
			}
		};
		dataStore.readData( readRq, retrL, t );
		XdsCertificateUploadRq certificateUpload = holder[0];
		if( certificateUpload == null ){ throw new Exception( "Certificate retrieve from StoreID " + storeID + " failed, XdsCertificateUploadRequest is null!" ); }
		t.info( "XdsSrcHandler.retrieveCertificateUpload:\n" + certificateUpload );
		return certificateUpload;
	}

}
