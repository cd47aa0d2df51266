package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.soap.STLSoap;

/**
 * EHR handler for Document Encryption Service. The DENEncryptHandler stores
 * uploaded certificate files into the data-store.
 * 
 *
 */
public class DENEncryptHandler extends EhrBasePluginHandler<XdsSourceEBPCfg> {

	public static final String HANDLER_NAME = "DENEncryptHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile() {
		return Component.DEN;
	}

	/**
	 * Upload a certificate file and store it in the Data-Store.
	 * 
	 * @param rq The request to process
	 * @param connectionContext The connection context to use
	 * @param t The transaction to use
	 * 
	 * @return The response
	 * 
	 * @throws EhrException
	 */
	public XdsCertificateUploadRsp uploadEncryptCertificate(XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// execBase returns a general result, so it is cast back to the certificate response. Both
		// exec paths below produce that type.
		return (XdsCertificateUploadRsp) uploadEncryptCertificate.execBase(rq, connectionContext, t);
	}

	
	/** Executes {@link #_uploadEncryptCertificate(XdsCertificateUploadRq, EhrBasePluginConnectionContext, STLSoap)} */
	private SHandlerExecRspRq<XdsCertificateUploadRsp,XdsCertificateUploadRq>  uploadEncryptCertificate = new SHandlerExecRspRq<XdsCertificateUploadRsp, XdsCertificateUploadRq>(this, "uploadEncryptCertificate") {
		// This path has no connection context, so null is passed through. storeCertificateUpload
		// does not read that argument.
		@Override protected XdsCertificateUploadRsp exec(XdsCertificateUploadRq rq, STLSoap t) throws Exception {
			return _uploadEncryptCertificate(rq, null, t);
		}
		@Override protected XdsCertificateUploadRsp exec(XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _uploadEncryptCertificate(rq, connectionContext, t);
		} 
	};

	/**
	 * Internal upload of the uploaded certificate file. Stores the file in the data store.
	 * 
	 * @param rq The request
	 * @param connectionContext The connection context to use
	 * @param t The transaction to use
	 * @return The response
	 * @throws Exception
	 */
	private XdsCertificateUploadRsp _uploadEncryptCertificate(XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		return storeCertificateUpload(rq, connectionContext, t);
	}

	/**
	 * Store the upload file (certificate) in the data-store.
	 * The returned response carries the storeID by which the stored object can be referenced.
	 * 
	 * @param request The request
	 * @param connectionContext The connection context to use
	 * @param t The transaction to use
	 * @return Returns a successful response with the key of the stored file
	 * @throws EhrException
	 */
	private XdsCertificateUploadRsp storeCertificateUpload(XdsCertificateUploadRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// The whole request is written to the transaction log through its toString.
		t.info("DENEncryptHandler.storeCertificateUpload:" + "\n" + request);

        // This assumes the plugin registered under the data-store name implements
        // DataStoreEBPAccess. Any other implementation causes a ClassCastException here.
        DataStoreEBPAccess dataStore = (DataStoreEBPAccess)getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);

		// create the store object
		CertificateUploadStoreObj storeObj = new CertificateUploadStoreObj(request, null);
		
		// Policy: store in the file system
		SDSMemBehavior behav = new SDSFsBehavior(new int[] {2, 1}, 1);
		// The object is stored in the session area with its response still null, so only the
		// request is persisted. The last argument is passed as null.
		SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), storeObj, behav, null);
		SDSStoreRsp storeRsp = dataStore.storeData(storeRq, t);
		
		// read the store-id to use it as reference key
		String dsID = storeRsp.getStoreID();
		
		// The response carries only the store id. Callers must keep this id to reference the
		// stored certificate later.
		return new XdsCertificateUploadRsp(dsID);  
	} 
}
