package com.lanbelor.ehr.base.plugin.forms.xds;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XdsRetrieve {
	
	/**
	 * Not written by retrieveDocument; each call keeps its result in a local holder, so calls on
	 * one instance do not share it.
	 */
	private byte[] objRetrievedDocument = null;

	/**
	 * Retrieves the given document through the XDS consumer plugin.
	 * 
	 * @param objEhrSession
	 * @param objDocument
	 * @param connectionContext
	 * @param stlSoap
	 * @return the document content, or null if reading it failed
	 * @throws Exception
	 */
	public byte[] retrieveDocument( EhrSessionBase objEhrSession, final DocumentClientDto objDocument, EhrBasePluginConnectionContext connectionContext
			                          , STLSoap stlSoap ) 
		throws Exception {
		
		// The cast throws ClassCastException if the access registered under this name is of
		// another type.
		XdsConsumerEBPAccess xdsPlugAccess = (XdsConsumerEBPAccess)
                  objEhrSession.getPluginAccess("XdsConsumerEBP");
		
		// handling type 2 (XDSI) is rejected for CDA documents
		if ( objDocument.getDocHandlingType().intValue() == 2 ) {
			throw new Exception("XDSI is a not handled type for CDA documents.");
		} // end if
		
		// holder for the content read by the listener during this call
		final byte[][] objResult = new byte[1][];

		// define XDS retrieve listener
		class XdsRetrieveListener implements EhrXdsRetrieveListener {
			@Override
			public void loadDocument(InputStream docStream) {

				try {
					// read the document into memory
					ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
					// On any read failure the content is set to null and the exception is only
					// printed, so the caller gets null instead of an exception.
					FileSystemUtil.copyInOut(docStream, objOutStream);
					objResult[0] = objOutStream.toByteArray();

				} catch (Exception e) {
					objResult[0] = null;
					e.printStackTrace();
				} // end try/catch
			} // end loadDocument

			/**
			 * Image streams are ignored; only document content is kept.
			 */
			@Override
			public void loadImage(InputStream imageStream, String mimeType) {
			}
		} // end class XdsRetrieveListener

		EhrXdsRetrieveListener objXdsRetrieveListener = new XdsRetrieveListener();

		EhrXdsRetrReq rq = new EhrXdsRetrReq( objDocument );
		rq.setPurposeOfTransaction( new PurposeOfTransaction(PoTType.LoadDocument) );

		// Results arrive through the listener during this call; if loadDocument is never invoked,
		// the result stays null.
		xdsPlugAccess.retrieveDocument(rq, objXdsRetrieveListener, connectionContext, stlSoap);

		return objResult[0];
		
	} // end retrieveDocument

} // end class XdsRetrieve.java
