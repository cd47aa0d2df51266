/*
 * Serves three viewer requests by turning each into a call on a plugin obtained from the session:
 * patient content queries and document retrieval go to the XDS consumer plugin, and document
 * deletion goes to the XDS source plugin. Each operation is exposed as an SHandlerExecRspRq object
 * with two exec overloads; the one without a connection context passes null downstream. Patient
 * ids are checked against PatientContentQueryData.PATIENT_ID_PATTERN and parsed into PID objects
 * by the same helper that deletion uses. One valid id is queried inline, while several ids are
 * queried in parallel runnables, each with its own log, and the results are merged into a map
 * keyed by the original id string.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQGetAllRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.XdsViewerModuleEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class XdsViewerModuleHandler extends EhrBasePluginHandler<XdsViewerModuleEBPCfg> {
	/** Handler name */
	public static final String HANDLER_NAME = "XdsViewerModuleHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	private static final String HANDLE_QUERY_PATIENT_CONTENT = "queryPatientContent";

	/**
	 * The name constant is passed to the executor together with this handler, and both overloads
	 * delegate to _queryPatientContent, so any change to query behaviour belongs there.
	 */
	private SHandlerExecRspRq<XdsViewerModuleQueryPatientContentRsp, XdsViewerModuleQueryPatientContentRq> _queryPatientContentExec = new SHandlerExecRspRq<XdsViewerModuleQueryPatientContentRsp, XdsViewerModuleQueryPatientContentRq>(this, HANDLE_QUERY_PATIENT_CONTENT) {
		@Override
		protected XdsViewerModuleQueryPatientContentRsp exec(XdsViewerModuleQueryPatientContentRq rq, STLSoap t) throws Exception {
			return _queryPatientContent(rq, null, t);
		}
		
		@Override
		protected XdsViewerModuleQueryPatientContentRsp exec(XdsViewerModuleQueryPatientContentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _queryPatientContent(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<XdsViewerModuleQueryPatientContentRsp, XdsViewerModuleQueryPatientContentRq> getQueryPatientContentExec() {
		return _queryPatientContentExec;
	}

	/**
	 * Returns a response wrapping a map from each queried patient id string to its content. An
	 * absent or empty id list yields an empty map, not an error. A null consumer response, or one
	 * without data, also leaves the map empty.
	 */
	private XdsViewerModuleQueryPatientContentRsp _queryPatientContent(XdsViewerModuleQueryPatientContentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// With this flag fixed at true, one malformed id aborts the whole call with an exception
		// before any query is sent, so the valid ids in the same request are not queried either.
		final boolean errorOnInvalidPatientIds = true;

		HashMap<String, PatientContentClientDto> patientContents = new HashMap<String, PatientContentClientDto>();

		if(rq.getXdsPatientIds() != null && !rq.getXdsPatientIds().isEmpty()) {
			// LinkedHashSet drops duplicate ids but keeps request order, so a request holding
			// "a^^^&d&t" twice becomes one id and takes the single-query path below.
			LinkedHashSet<String> patientIdsToQuery = new LinkedHashSet<String>();

			//Check validity of patient ids and add valid ids to patientIdsToQuery
			LinkedHashSet<String> invalidPatientIds = new LinkedHashSet<String>();
			for(String currentPatientId : rq.getXdsPatientIds()) {
				// String.matches needs the whole id to fit the pattern: "123^^^&1.2.3&ISO" passes,
				// while "123" or "123^^^&1.2.3" (no domain type) fails.
				if(currentPatientId.matches(PatientContentQueryData.PATIENT_ID_PATTERN)) {
					patientIdsToQuery.add(currentPatientId);
				}
				else {
					if(errorOnInvalidPatientIds) {
						invalidPatientIds.add(currentPatientId);
					}
				}
			}

			//If the errorOnInvalidPatientIds is true and there are invalid patient ids, report them in an exception
			if(errorOnInvalidPatientIds && !invalidPatientIds.isEmpty()) {
				StringBuilder stringBuilderInvalidPids = new StringBuilder();
				if(invalidPatientIds.size() == 1) {
					stringBuilderInvalidPids.append("The patient content query has been skipped, because the following patient id is invalid: ");
				}
				else {
					stringBuilderInvalidPids.append("The patient content query has been skipped, because the following patient ids are invalid: ");
				}
				// The set's toString lists the ids in brackets in first-seen order, e.g. "[abc,
				// xyz]".
				stringBuilderInvalidPids.append(invalidPatientIds);
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, stringBuilderInvalidPids.toString());
			}

			//At least one valid patient id remains
			if(!patientIdsToQuery.isEmpty()) {
				StringBuilder stringBuilderRemainingPatientIds = new StringBuilder();
				stringBuilderRemainingPatientIds.append("XdsViewerModuleHandler-queryPatientContent-Remaining valid patient ids to query after filtering: ");
				stringBuilderRemainingPatientIds.append("\n");
				stringBuilderRemainingPatientIds.append(patientIdsToQuery);

				t.info(stringBuilderRemainingPatientIds.toString());

				//A single query must be executed
				if(patientIdsToQuery.size() == 1) {
					t.info("XdsViewerModuleHandler-queryPatientContent-Just one PID -> single query");

					//Parse the patient id into a PID
					PatientContentQueryData patientContentQueryData = new PatientContentQueryData(rq.getXdsPatientIds().get(0), rq.getXdsConsumer());
					// The first request element is used here. Every id has passed validation by
					// now, so a set of size one means every request entry equals that id. The PID
					// is null only for a null or empty id, which the pattern has already rejected.
					if(patientContentQueryData.getPid() != null) {
						//Get the xds consumer ebp and create the query request
						XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
						// The request carries a one-element PID list. The consumer plugin is
						// looked up by the name "XdsConsumerEBP" on each call rather than being
						// kept in a field.
						EhrXdsQGetAllRq getAllRequest = new EhrXdsQGetAllRq();
						ArrayList<EhrPIDClientDto> pidsForRequest = new ArrayList<EhrPIDClientDto>(1);
						pidsForRequest.add(patientContentQueryData.getPid());
						getAllRequest.setRequestData(pidsForRequest);

						//Use the proposed xds consumer from the xds viewer module request if not empty
						if(patientContentQueryData.getXdsConsumer() != null && !patientContentQueryData.getXdsConsumer().isEmpty()) {
							// When the request names no consumer, the consumer field of the query
							// request is left untouched.
							getAllRequest.setXdsConsumer(patientContentQueryData.getXdsConsumer());
						}

						t.info("XdsViewerModuleHandler-queryPatientContent-Perform query with following request: " + getAllRequest);
						EhrXdsQRsp getAllResponse = xdsConsumerEbp.queryPatientContent(getAllRequest, connectionContext, t);
						if(getAllResponse != null && getAllResponse.getResponseData() != null) {
							// The key is the full id string from the request, e.g.
							// "123^^^&1.2.3&ISO", not the parsed patient number, so callers look
							// results up with the ids they sent.
							patientContents.put(patientContentQueryData.getPatientId(), getAllResponse.getResponseData());
						}
					}
					else {
						t.info("XdsViewerModuleHandler-queryPatientContent-PID is invalid -> Skip patient content query");
					}
				}

				//A threading query must be executed
				else if(patientIdsToQuery.size() > 1) {
					t.info("XdsViewerModuleHandler-queryPatientContent-More than one PID in the request -> threaded query");
					// The threaded helper returns only successful results, so failed ids are
					// simply absent from the merged map.
					patientContents.putAll(queryPatientContentThreaded(patientIdsToQuery, rq.getXdsConsumer(), connectionContext, t));
				}
			}
			else {
				t.info("XdsViewerModuleHandler-queryPatientContent-No valid patient ids remain after filtering -> skip patient content query");
			}
		}
		else {
			t.info("XdsViewerModuleHandler-queryPatientContent-No patient ids in the request -> skip patient content query");
		}

		XdsViewerModuleQueryPatientContentRsp rsp = new XdsViewerModuleQueryPatientContentRsp(patientContents);

		return rsp;
	}

	/**
	 * Runs one consumer query per id in a MultiRunnableContainer and merges the successful results
	 * into a new map keyed by id string. It waits for all runnables through waitForAll before
	 * reading any result. A failed query is logged at notice level and left out, while a failure
	 * of the wait itself becomes an EhrException. A null or empty collection returns an empty map
	 * without creating a container.
	 */
	private HashMap<String, PatientContentClientDto> queryPatientContentThreaded(final Collection<String> patientIds, final String xdsConsumer, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {
		t.info("XdsViewerModuleHandler-queryPatientContent-queryPatientContentThreaded");
		HashMap<String, PatientContentClientDto> patientContents = new HashMap<String, PatientContentClientDto>();
		if(patientIds != null && !patientIds.isEmpty()) {
			//Number of allowed simultaneous queries
			final int xdsConsumerThreadMax = 4;

			//Run the queries using multi threading
			MultiRunnableContainer<PatientContentQueryData, EhrXdsQRsp> threadContainer = new MultiRunnableContainer<PatientContentQueryData, EhrXdsQRsp>("QueryPatientContent", xdsConsumerThreadMax, t);

			//Create a runnable for each parseable patient id
			t.info("XdsViewerModuleHandler-queryPatientContent-queryPatientContentThreaded-Create Runnables for " + patientIds.size() + " PIDs");
			for(String currentPatientIdToQuery : patientIds) {
				//Parse the patient id into a PID
				PatientContentQueryData patientContentQueryData = new PatientContentQueryData(currentPatientIdToQuery, xdsConsumer);
				// Ids that parse to no PID (null or empty) get no runnable and therefore no map
				// entry.
				if(patientContentQueryData.getPid() != null) {
					final String threadName = patientContentQueryData.getPatientId();
					// Each runnable gets its own log named after the patient id, so its messages
					// stay apart from the other threads' output.
					final STL stlThread = t.stlForThread("QueryPatientContent", threadName);

					t.info("XdsViewerModuleHandler-queryPatientContent-queryPatientContentThreaded-Create and add Runnable for " + patientContentQueryData);
					// The PatientContentQueryData passed here is the runnable's request object.
					// exec receives it back as its parameter, and the collection loop reads the
					// same object through getRq() to find the map key.
					threadContainer.add(new BaseMultiRunnable<PatientContentQueryData, EhrXdsQRsp>(threadName, patientContentQueryData, (STLGenUtils) stlThread) {
						@Override
						public EhrXdsQRsp exec(PatientContentQueryData patientContentQueryData) throws Throwable {
							// The finally block commits the per-thread log whether the query
							// returns or throws, so a failing query still leaves its log entries.
							try {
								stlThread.info("XdsViewerModuleHandler-queryPatientContent-queryPatientContentThreaded-Runnable start");

								//Create the query request
								EhrXdsQGetAllRq getAllRequest = new EhrXdsQGetAllRq();
								ArrayList<EhrPIDClientDto> pidsForRequest = new ArrayList<EhrPIDClientDto>();
								pidsForRequest.add(patientContentQueryData.getPid());
								getAllRequest.setRequestData(pidsForRequest);

								//Use the proposed xds consumer from the xds viewer module request if not empty
								if(xdsConsumer != null && !xdsConsumer.isEmpty()) {
									getAllRequest.setXdsConsumer(xdsConsumer);
								}

								XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
								// The returned response becomes the runnable's result. If this
								// throws, the loop after waitForAll reports whatever error the
								// runnable recorded, using the thread name.
								EhrXdsQRsp getAllResponse = xdsConsumerEbp.queryPatientContent(getAllRequest, connectionContext, t);

								return getAllResponse;
							}
							finally {
								stlThread.commit();
							}
						}
					});
				}
			}

			//Wait for all threads to finish
			try {
				// This must finish before the container is iterated, because results and errors
				// are only read afterwards.
				threadContainer.waitForAll();
			}
			catch(Throwable e) {
				// The original throwable's message is not carried into this exception, so the
				// cause shows up only as this fixed text.
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Unable to perform threaded processing");
			}

			//Compose the results, failed queries are only logged
			for(Iterator<BaseMultiRunnable<PatientContentQueryData, EhrXdsQRsp>> iterator = threadContainer.iterator(); iterator.hasNext(); ) {
				BaseMultiRunnable<PatientContentQueryData, EhrXdsQRsp> currentThread = iterator.next();

				// An error takes precedence: a runnable with an error adds nothing, even if it
				// also holds a response. A response with null data is skipped without a log entry.
				if(currentThread.getError() != null) {
					t.notice("PatientContentQuery - " + currentThread.getThName() + " failed with error - " + currentThread.getError().getMessage());
				}
				else if(currentThread.getRsp() != null && currentThread.getRsp().getResponseData() != null) {
					//Add the query result
					patientContents.put(currentThread.getRq().getPatientId(), currentThread.getRsp().getResponseData());
				}
			}
		}

		return patientContents;
	}

	private static final String HANDLE_RETRIEVE_DOCUMENT = "retrieveDocument";

	private SHandlerExecRspRq<XdsViewerModuleRetrieveDocumentRsp, XdsViewerModuleRetrieveDocumentRq> _retrieveDocumentExec = new SHandlerExecRspRq<XdsViewerModuleRetrieveDocumentRsp, XdsViewerModuleRetrieveDocumentRq>(this, HANDLE_RETRIEVE_DOCUMENT) {
		@Override
		protected XdsViewerModuleRetrieveDocumentRsp exec(XdsViewerModuleRetrieveDocumentRq rq, STLSoap t) throws Exception {
			return _retrieveDocument(rq, null, t);
		}
		
		@Override
		protected XdsViewerModuleRetrieveDocumentRsp exec(XdsViewerModuleRetrieveDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _retrieveDocument(rq, connectionContext, t);
		}
	};

	/**
	 * Returns the same executor instance on every call, built once when the handler was
	 * constructed.
	 */
	public SHandlerExecRspRq<XdsViewerModuleRetrieveDocumentRsp, XdsViewerModuleRetrieveDocumentRq> getRetrieveDocumentExec() {
		return _retrieveDocumentExec;
	}

	/**
	 * Returns a response holding the document bytes plus the metadata from the consumer's retrieve
	 * response. A null document in the request returns an empty response without contacting the
	 * consumer plugin.
	 */
	private XdsViewerModuleRetrieveDocumentRsp _retrieveDocument(XdsViewerModuleRetrieveDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		XdsViewerModuleRetrieveDocumentRsp rsp = new XdsViewerModuleRetrieveDocumentRsp();

		DocumentClientDto documentToRetrieve = rq.getDocument();

		if(documentToRetrieve != null) {
			//Get the xds consumer ebp and create the retrieve request
			XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
			EhrXdsRetrReq xdsRetrieveRequest = new EhrXdsRetrReq(documentToRetrieve);

			//Listener to copy the retrieved document into the output stream
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// A one-element array lets the anonymous listener record a copy failure in a variable
			// that the enclosing method reads after the retrieve call.
			final IOException[] copyError = new IOException[1];
			EhrXdsRetrieveListener retrieveListener = new EhrXdsRetrieveListener() {
				@Override
				public void loadDocument(InputStream docStream) throws Exception {
					try {
						// The whole document is buffered in memory, so the response carries it as
						// one byte array.
						FileSystemUtil.copyInOut(docStream, outputStream);
					}
					catch(IOException e) {
						t.error("XdsViewerModuleHandler - retrieveDocument: ERROR DURING READ/WRITE");
						e.printStackTrace();
						copyError[0] = e;
						// The exception is rethrown so the consumer plugin also sees the failure.
						// The recorded copy is checked after the call in case that call does not
						// pass the exception on.
						throw e;
					}
				}

				//Needs to be implemented but is not used
				@Override
				public void loadImage(InputStream imageStream, String mimeType) throws Exception { }
			};

			//Call the retrieve method of the XdsConsumer EBP
			EhrXdsRetrRsp xdsRetrieveResponse = xdsConsumerEbp.retrieveDocument(xdsRetrieveRequest, retrieveListener, connectionContext, t);
			if(copyError[0] != null) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Unable to read the retrieved document: " + copyError[0].getMessage());
			}

			// The listener has filled the buffer by the time retrieveDocument returns. If
			// loadDocument was never called, the document is an empty byte array. A failed
			// copy makes the call fail.
			rsp.setDocument(outputStream.toByteArray());
			// Metadata is copied field by field from the consumer response, so a new field on
			// either type needs a matching line here.
			rsp.setDocumentUniqueId(xdsRetrieveResponse.getDocumentUniqueId());
			rsp.setEncrypted(xdsRetrieveResponse.isEncrypted());
			rsp.setEncryptionMethod(xdsRetrieveResponse.getEncryptionMethod());
			rsp.setFilename(xdsRetrieveResponse.getFileName());
			rsp.setHomeCommunityId(xdsRetrieveResponse.getHomeCommunityId());
			rsp.setMimeType(xdsRetrieveResponse.getMimeType());
			rsp.setNewDocumentUniqueId(xdsRetrieveResponse.getNewDocumentUniqueId());
			rsp.setNewRepositoryUniqueId(xdsRetrieveResponse.getNewRepositoryUniqueId());
			rsp.setRepositoryUniqueId(xdsRetrieveResponse.getRepositoryUniqueId());
			rsp.setSignatureMethod(xdsRetrieveResponse.getSignatureMethod());
			rsp.setStoreID(xdsRetrieveResponse.getStoreID());
		}

		return rsp;
	}

	private static final String HANDLE_DELETE_DOCUMENT = "deleteDocument";

	private SHandlerExecRspRq<XdsViewerModuleDeleteDocumentRsp, XdsViewerModuleDeleteDocumentRq> _deleteDocumentExec = new SHandlerExecRspRq<XdsViewerModuleDeleteDocumentRsp, XdsViewerModuleDeleteDocumentRq>(this, HANDLE_DELETE_DOCUMENT) {
		@Override
		protected XdsViewerModuleDeleteDocumentRsp exec(XdsViewerModuleDeleteDocumentRq rq, STLSoap t) throws Exception {
			return _deleteDocument(rq, null, t);
		}
		
		@Override
		protected XdsViewerModuleDeleteDocumentRsp exec(XdsViewerModuleDeleteDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _deleteDocument(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<XdsViewerModuleDeleteDocumentRsp, XdsViewerModuleDeleteDocumentRq> getDeleteDocumentExec() {
		return _deleteDocumentExec;
	}

	/**
	 * Builds an XDS source delete request from the document, the remove flag and a synthetic
	 * patient, and hands it to the XDS source plugin. The response is returned empty whatever the
	 * outcome, and a null document skips the plugin call entirely. Failures reach the caller only
	 * as exceptions from the plugin call.
	 */
	private XdsViewerModuleDeleteDocumentRsp _deleteDocument(XdsViewerModuleDeleteDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		XdsViewerModuleDeleteDocumentRsp rsp = new XdsViewerModuleDeleteDocumentRsp();

		DocumentClientDto documentToDelete = rq.getDocument();
		if(documentToDelete != null) {
			//Get the xds source ebp and create the delete request
			XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
			XdsSrcDeleteRq deleteRequest = new XdsSrcDeleteRq();

			//Add document
			deleteRequest.setDocument(documentToDelete);

			//Set remove flag
			deleteRequest.setRemoveDocuments(rq.isRemoveDocuments());

			//Add required some values for the patient, so that the method in XDS Source EBP can be called
			EhrPIDClientDto xdsPid = PatientContentQueryData.parseSourcePatientId(rq.getXdsPatientId());
			// The XDS PID is parsed as in queries: "123^^^&1.2.3&ISO" yields id "123" in domain
			// "1.2.3" of type "ISO", while an id that does not match becomes a PID with no domain.
			// A null or empty id adds no XDS PID, and the list then holds only the local PID added
			// below.
			EhrPatientClientDto patient = new EhrPatientClientDto();
			ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
			if(xdsPid != null) {
				//Classify the PID as an XDS PID
				xdsPid.setFlagLocalXDS();

				pids.add(xdsPid);
			}

			//Add a local PID with fake values, so that the local pi in XDS Source EBP can be used
			EhrPIDClientDto localPid = new EhrPIDClientDto();
			localPid.setPatientID("FakeLocalPi");
			localPid.setFlagLocalPI();
			EhrDomainClientDto localPidDomain = new EhrDomainClientDto();
			localPidDomain.setAuthUniversalID("FakeLocalDomain");
			localPidDomain.setAuthUniversalIDType("ISO");
			localPid.setDomain(localPidDomain);
			pids.add(localPid);

			// These values are passed as they stand. The PID list always holds the local PID, with
			// the XDS PID first when one was parsed.
			patient.setSubsetPatIdBehavior(2);
			patient.setAllowRemoteSubmit(false);
			patient.setPid(pids);

			deleteRequest.setPatient(patient);

			//Call the delete method of the XdsSource EBP
			xdsSourceEbp.delete(deleteRequest, connectionContext, t);
		}

		return rsp;
	}

	/*
	 * Inner classes
	 */

	protected static class PatientContentQueryData {
		/**
		 * Bundles one patient id string with its parsed PID and the optional consumer name, and
		 * serves as each runnable's request object in the threaded query. pid is null exactly when
		 * the id was null or empty.
		 */
		protected String patientId;
		protected EhrPIDClientDto pid;
		protected String xdsConsumer;

		/** Expected format of the patient id is "<Patient Id>^^^&<Domain Id>&<Domain Type>" */
		public static String PATIENT_ID_PATTERN = ".+\\^\\^\\^&.+&.+";

		/**
		 * The PID is parsed once here. setPatientId does not parse again, so a later id change
		 * leaves pid describing the old id.
		 */
		public PatientContentQueryData(String patientId, String xdsConsumer) {
			this.patientId = patientId;
			this.xdsConsumer = xdsConsumer;

			//Parse the given patient Id and set it to the pid
			pid = parseSourcePatientId(patientId);
		}

		/**
		 * Parse the sourcePatientId into a pid with patient id and, if the pattern matches, domain id and domain type.
		 * If the pattern does not match, the whole sourcePatientId is used as patient id.
		 * null is returned if the sourcePatientId is null or empty
		 */
		public static EhrPIDClientDto parseSourcePatientId(String sourcePatientId) {
			if(sourcePatientId != null && !sourcePatientId.isEmpty()) {
				EhrPIDClientDto pid = new EhrPIDClientDto();

				String patientId = null;
				String domainId = null;
				String domainType = null;

				if(sourcePatientId.matches(PATIENT_ID_PATTERN)) {
					//Parse the patient id into "Patient Id", "Domain Id" and "Domain Type"
					String[] split = sourcePatientId.split("&");
					// Splitting "123^^^&1.2.3&ISO" on "&" gives ["123^^^", "1.2.3", "ISO"]. The
					// patient id is the text before "^^^" in the first part.
					String tempPatientId = split[0];
					patientId = tempPatientId.substring(0, tempPatientId.indexOf("^^^"));
					domainId = split[1];
					// With more than three parts, e.g. "a^^^&d&t&x", this check fails, so the
					// domain type stays null while the domain id is still "d".
					if(split.length == 3) {
						domainType = split[2];
					}
				}
				else {
					// Any input that does not match, such as "123", becomes the patient id
					// unchanged, and the PID gets no domain.
					patientId = sourcePatientId;
				}

				pid.setPatientID(patientId);

				// A domain is attached only when the pattern matched; the domain type may still be
				// null, as shown above.
				if(domainId != null) {
					EhrDomainClientDto domain = new EhrDomainClientDto();
					domain.setAuthUniversalID(domainId);
					domain.setAuthUniversalIDType(domainType);
					pid.setDomain(domain);
				}

				return pid;
			}

			return null;
		}

		public String getPatientId() {
			return patientId;
		}

		public void setPatientId(String patientId) {
			this.patientId = patientId;
		}

		public EhrPIDClientDto getPid() {
			return pid;
		}

		public void setPid(EhrPIDClientDto pid) {
			this.pid = pid;
		}

		public String getXdsConsumer() {
			return xdsConsumer;
		}

		public void setXdsConsumer(String xdsConsumer) {
			this.xdsConsumer = xdsConsumer;
		}

		@Override
		public String toString() {
			// Used in log messages. A leading newline and one line per field make the data read as
			// a block inside the surrounding log text.
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("\n");
			stringBuilder.append("PatientId: ");
			stringBuilder.append(patientId);
			stringBuilder.append("\n");

			stringBuilder.append("XdsConsumer: ");
			stringBuilder.append(xdsConsumer);
			stringBuilder.append("\n");

			stringBuilder.append("Pid: ");
			stringBuilder.append(pid);
			stringBuilder.append("\n");

			return stringBuilder.toString();
		}
	}
}
