/*
 * Serves a document that was stored earlier in the session's data store, after the "Act" parameter
 * has been checked. The entry named by the "dataStoreId" parameter is read from the session area
 * and handed to an anonymous retrieve listener. The listener takes the stored object's request,
 * response and document bytes and picks a mime type. It runs LoadDocServletExecuter.transform on a
 * RetrieveData holder, then sets the holder's content type on the loader data and copies its
 * stream to the output. Errors reach the caller as EhrException, with non-EhrException failures
 * wrapped under PLUGIN_SERVEXEC.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.PreRetrieveStoreObj;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class LoadPreLoadedDocServletExecuter implements
		EhrBasePluginServletExecuter {

	/**
	 * Value the "Act" parameter must have; any other value, null included, is rejected with
	 * ACTION_MISSMATCH.
	 */
	public final static String PRELOADDOC_ACTION = "loadPreLoadedDoc";

	/**
	 * Name of the request parameter carrying the store ID of the entry to read.
	 */
	public final static String PRELOADDOC_DSID = "dataStoreId";

	@Override
	public void executeServletRequest(LoaderData loaderData,
			EhrSessionBase session, final STLSoap t) throws Exception {
		// The connection context is passed as null; the four-argument variant does not use it.
		executeServletRequest(loaderData, session, null, t);
	}

	@Override
	public void executeServletRequest(final LoaderData loaderData,
			final EhrSessionBase session,
			EhrBasePluginConnectionContext connectionContext, final STLSoap t)
			throws Exception {

		String action = loaderData.getParameter("Act");
		// The constant is the receiver, so a missing "Act" parameter fails the check instead of
		// throwing NullPointerException.
		if (!PRELOADDOC_ACTION.equals(action)) {
			t.error("LoadPreLoadedDocServletExecuter.executeServletRequest: found ACTION= "
					+ action + "expected ACTION= " + PRELOADDOC_ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,
					"ACTION_MISSMATCH");
		}
		_loadDoc(loaderData, session, t);
	}

	private void _loadDoc(final LoaderData ld, EhrSessionBase session,
			final STLSoap t) throws EhrException {
		String dsId = ld.getParameter(PRELOADDOC_DSID);
		// The data store plugin is looked up by its creator's plugin name, and the read is scoped
		// to this session's area.
		DataStoreEBPAccess dataStore = ((DataStoreEBPAccess) session
				.getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME));
		SDSReadRq readRq = new SDSReadRq();
		readRq.setDataStoreArea(dataStore.getSessionArea());
		readRq.setStoreID(dsId);

		// The stored entry arrives in objIfNoStream rather than as stream data; the stream
		// argument is only closed.
		SDSRetrieveListener retrL = new SDSRetrieveListener() {

			@Override
			public void readData(InputStream in, Object objIfNoStream)
					throws Exception {
				// The cast assumes the entry was stored as a PreRetrieveStoreObj; any other type
				// throws ClassCastException out of the listener.
				PreRetrieveStoreObj storeObj = (PreRetrieveStoreObj) objIfNoStream;
				if (storeObj != null) {
					EhrXdsRetrReq rq = storeObj.getRq();
					EhrXdsRetrRsp rsp = storeObj.getRsp();

					t.addContent(STLLevel.TRACE,
							new STLContentObjToString(storeObj,
									"PreRetrieveStoreObj"));
					// The stored bytes are wrapped in an in-memory stream so transform can consume
					// them like a retrieved document.
					InputStream docStream = new ByteArrayInputStream(storeObj
							.getDocBytes());
					// fall back to the response's mime type if the request has none
					String mimeType = rq.getRequestData().getMimeType();
					if (mimeType == null || mimeType.length() == 0) {
						mimeType = rsp.getMimeType();
					}

					IHEClassificationClientDto classCodeDto = rq
							.getRequestData().getClassCode();
					// The class code is passed as its node representation, or null when the
					// request has none.
					String classCode = (classCodeDto != null ? classCodeDto
							.getNodeRepresentation() : null);

					RetrieveData data = new RetrieveData(mimeType, docStream);
					// Fields are read back from data after this call, so whatever content type and
					// stream transform leaves there are what gets sent.
					LoadDocServletExecuter.transform(data, classCode, null,
							null, null, session, t);

					t.debug("LoadPreLoadedDocServletExecuter._loadDoc: setting ContentType= "
							+ data.contentType);
					// The content type is set before the body is copied to the output.
					ld.onSetContentType(data.contentType);
					FileSystemUtil.copyInOut(data.docStream, ld.getOutStream());
				} else {
					throw new Exception("StoreObj is null");
				}
				// The stream is closed only after a successful copy; the null-entry path throws
				// before reaching this.
				if (in != null)
					in.close();
			}
		};

		try {
			dataStore.readData(readRq, retrL, t);
		} catch (Exception e) {
			e.printStackTrace();
			t.error("LoadPreLoadedDocServletExecuter._loadDoc: loading document failed: "
					+ e);
			// An EhrException is rethrown unchanged to keep its code; anything else becomes the
			// generic LOAD_PRELOADED_DOC_FAILED, with the cause kept only in the log.
			if (e instanceof EhrException)
				throw (EhrException) e;
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,
					"LOAD_PRELOADED_DOC_FAILED");
		}

	}
}
