/*
 * Starts DICOM study moves for an archive plugin and reports how far they have got, either through
 * an IHE RAD-69 imaging retrieve over XCA or through an HTTP GET to a WADO endpoint chosen by the
 * called AET. dcmMove picks the called AET from the study's series and sends the request down one
 * of the two paths by its subtype. The WADO path records each move as a properties file named
 * after study and move destination under dicomMove, in a pending, success, failed or gone
 * subdirectory. dcmMoveStatus reads those files or polls the feedback service, and
 * writeFeedbackData moves the record between directories as the reported status changes. A
 * feedback id links each start call to its later status polls.
 */
package com.lanbelor.ehr.base.plugin.archive.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.archive.ArchiveEBPCfg;
import com.lanbelor.ehr.base.plugin.archive.config.AetEndpoints;
import com.lanbelor.ehr.base.plugin.archive.data.ConsultationMoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.ImageMoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.base.plugin.archive.data.Rad69ScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.Rad69ScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.Rad69StatusRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.io.XdsConsumerRequest;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * Plugin handler bound to ArchiveEBPCfg; getCfg() and getSession() come from the base handler and
 * are read on every call rather than cached.
 */
public class DcmScuHandler extends EhrBasePluginHandler<ArchiveEBPCfg> {

	/**
	 * Used both as the handler name returned to the base class and as the prefix of every log line
	 * written here.
	 */
	public static final String HANDLER_NAME = "DcmScuHandler";
	/**
	 * Name under which the move operation is registered with the exec wrapper below.
	 */
	public static final String HANDLE_DCM_MOVE = "dcmMove";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Adapter that lets the base exec machinery run _dcmMove; both overloads forward to it, and
	 * the one without a connection context passes null.
	 */
	private SHandlerExecRspRq<MoveScuRsp, MoveScuRq> _dcmMoveExec = new SHandlerExecRspRq<MoveScuRsp, MoveScuRq>(this, HANDLE_DCM_MOVE) {

		@Override
		protected MoveScuRsp exec(MoveScuRq rq, STLSoap t) throws Exception {
			return DcmScuHandler.this._dcmMove(rq, null, t);
		}

		@Override
		protected MoveScuRsp exec(MoveScuRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return DcmScuHandler.this._dcmMove(rq, connectionContext, t);
		}
	};

	/**
	 * Public entry for starting a move; it goes through execBase of the exec object rather than
	 * calling _dcmMove directly.
	 */
	public MoveScuRsp dcmMove(MoveScuRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return _dcmMoveExec.execBase(rq, connectionContext, t);
	}

	/**
	 * Fills in uids and called AET from the study, gathers a description and date for the
	 * response, then sends RAD-69 requests to rad69Import and all other requests to wadoImport.
	 */
	private MoveScuRsp _dcmMove(MoveScuRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		log.info(HANDLER_NAME + " -> " + "############ " + HANDLE_DCM_MOVE + " ############" + " rq: " + request);

		ArchiveEBPCfg config = getCfg();

		/* Find CalledAET */
		XdsIClientDto study = request.getStudy();
		String studyDescription = "";
		// Defaults used when the study has no KOS info: an empty description and the current time, the latter also when
		// its KOS has no study date.
		Date studyDate = new Date();
		// When the request carries no study, its uids and called AET are left exactly as the
		// caller set them.
		if(study != null) {
			if (study.getKosInfo() != null) {
				studyDescription = study.getKosInfo().getStudyDescription();
				if (study.getKosInfo().getStudyDateTime() != null) {
					studyDate = study.getKosInfo().getStudyDateTime();
				}
			}
			
			// StudyInstanceUID
			ArrayList<String> studyInstanceUID = new ArrayList<>();
			// Only the first study of the client DTO is used, and the request's uids are replaced
			// by a one-element list with its UID; an empty study list throws here.
			studyInstanceUID.add(study.getStudies().get(0).getStudyInstanceUID());
			request.setUids(studyInstanceUID);

			List<String> aetList = new ArrayList<>();
			String longtimeArchiveAET = null;
			List<XdsISeriesClientDto> serieList = study.getStudies().get(0).getSeries();
			if (serieList != null) {
				for (XdsISeriesClientDto series : serieList) {
					String seriesAET = series.getRetrieveAET();
					// Probes config attributes noebdaAET1, noebdaAET2, … until the first missing
					// index and marks a series whose retrieve AET equals any of them; if several
					// series match, the last one wins. Example: noebdaAET1=A, noebdaAET2=B, no
					// noebdaAET3, series AETs [X, B] gives longtimeArchiveAET=B and aetList=[X,
					// B].
					for(int noebdaAETCounter = 1; getCfg().getAttrVal("noebdaAET" + noebdaAETCounter) != null; noebdaAETCounter++ ) {
						if(getCfg().getAttrVal("noebdaAET" + noebdaAETCounter).equals(seriesAET)) {
							longtimeArchiveAET = seriesAET;
						}
					}
					// Duplicates are dropped, so ten series on the same AET count as one; a null
					// retrieve AET is kept as an entry of its own.
					if (!aetList.contains(seriesAET)) {
						aetList.add(seriesAET);
					}
				}
			}
			/* check for more than one SeriesAET, which is currently not allowed! */
			if (aetList.isEmpty() || longtimeArchiveAET != null) {
				// A matched configured AET overrides any number of distinct series AETs, so the
				// example above ends with called AET B. With no series at all and no match, the
				// request is rejected.
				if(longtimeArchiveAET == null) {
					throw new EhrException(new EhrExceptionCode("IllegalArgumentException", "IllegalArgumentException"),  "Given KeyObject contains more than one SeriesAET! " + aetList);					
				}
				request.setCalledAet(longtimeArchiveAET);
			} else if (aetList.size() != 1) {
				// Two or more distinct series AETs with none of them configured are rejected.
				throw new EhrException(new EhrExceptionCode("IllegalArgumentException", "IllegalArgumentException"),  "Given KeyObject contains more than one SeriesAET! " + aetList);
			} else {
				// Exactly one distinct AET becomes the called AET, even if it is null; wadoImport
				// rejects that case later.
				request.setCalledAet(aetList.get(0));
			}
		}
		
		// RAD-69 requests skip the calling-AET override. For consultation and image moves a
		// non-empty configured calling AET replaces the request's own, otherwise the request value
		// is kept.
		if (request instanceof Rad69ScuRq) {
			// ELGA RAD69 import
			return rad69Import((Rad69ScuRq) request, studyDescription, studyDate, log);
		} else {
			if(request instanceof ConsultationMoveScuRq) {
				if(config.getConsultationMoveCallingAet() != null && !config.getConsultationMoveCallingAet().isEmpty()) {
					request.setCallingAet(config.getConsultationMoveCallingAet());
				}
			} else if(request instanceof ImageMoveScuRq) {
				if(config.getImageMoveCallingAet() != null && !config.getImageMoveCallingAet().isEmpty()) {
					request.setCallingAet(config.getImageMoveCallingAet());
				}
			}

			// WADO import
			return wadoImport(request, studyDescription, studyDate, log);
		}
	}


	/**
	 * Builds one DicomSet per instance over every study and series and sends them in a single
	 * imaging-document retrieve. It returns at once with progress 0; the outcome is fetched later
	 * by getRad69Feedback using the orderid sent here.
	 */
	private MoveScuRsp rad69Import(Rad69ScuRq request, String studyDescription, Date studyDate, STLSoap log) throws Exception {

		WSE wse = getCfg().getRAD69ImportWSE();
		// Without a configured RAD-69 import WSE nothing is sent.
		if (wse == null) {
			throw new Exception("No configured WSE for RAD69 found!");
		}

		// Assertions are fetched for the configured WSE before it is wrapped, so they belong to
		// the base URL and not to the per-destination URL.
		Element[] tokens = getSession().getUsr().getAssertionsForWSE(wse, log);

		// The move destination becomes a path segment: base URL U and moveDst D give U/D.
		wse = new WSEWrapped(wse, wse.url() + "/" + request.getMoveDst());

		// orderid header (current time in millis) is later used to query the feedback
		String fbId = "" + System.currentTimeMillis();

		// The orderid header goes onto the wrapped WSE's connection properties; the same value is
		// returned as fbId so a later status request can ask the feedback service for it.
		WSEConnectPropertyImpl httpHeaderValue = new WSEConnectPropertyImpl();
		httpHeaderValue.setValue(fbId);
		wse.connectionProperties().connectProperties().put("orderid", httpHeaderValue);
		
		XcaEndpoint endpoint = new XcaEndpoint(wse, tokens, request.getHomeCommunityID());

		// Declared outside the loops on purpose: an instance whose first frame has no location
		// reuses the last non-empty location seen earlier. Only when no earlier instance had one
		// does the import fail.
		String retrieveLocationUID = null;
		
		// The same configured transfer syntaxes are sent with every DicomSet.
		String[] ts = getCfg().getTransferSyntax();

		List<DicomSet> dicomSetList = new ArrayList<>();
		List<XdsIStudyClientDto> studies = request.getStudy().getStudies();
		if (studies != null) {
			for (XdsIStudyClientDto study : studies) {
				String studyInstanceUID = study.getStudyInstanceUID();
				List<XdsISeriesClientDto> series = study.getSeries();

				if (series != null) {
					for (XdsISeriesClientDto serie : series) {
						String seriesInstanceUID = serie.getSeriesInstanceUID();
						List<XdsIInstanceClientDto> instances = serie.getInstances();
						if (instances != null) {
							for (XdsIInstanceClientDto instance : instances) {
								String sopInstanceUID = instance.getSOPInstanceUID();
								String repository = null;
								
								// Only the first frame of an instance is looked at for its
								// retrieve location.
								if(instance.getFrames() != null && !instance.getFrames().isEmpty()) {
									repository = instance.getFrames().get(0).getRetrieveLocationUID();
								}
								
								if (repository != null && !repository.isEmpty()) {
									retrieveLocationUID = repository;
								}
								if (retrieveLocationUID == null) {
									throw new Exception("This KOS has no retrieveLocationUID!");
								}

								dicomSetList.add(new DicomSet(retrieveLocationUID, studyInstanceUID, seriesInstanceUID, sopInstanceUID, ts, request.getHomeCommunityID()));
							}
						}
					}
				}				
			}
		}

		XdsConsumerRequest consumerRequest = new XdsConsumerRequest();
		// The retrieve result is not read here; progress comes only from the feedback service.
		consumerRequest.retrieveImagingDocument(dicomSetList.toArray(new DicomSet[0]), endpoint, null, log);

		// The study field is the first uid, which _dcmMove set from the first study; when the
		// request had no study, the caller's uids must be non-empty or get(0) throws.
		Rad69ScuRsp response = new Rad69ScuRsp(0, request.getUids().get(0), request.getCalledAet(), request.getMoveDst(), fbId, null);
		response.setStudyDescription(studyDescription);
		response.setStudyDate(studyDate);
		return response;
	}

	
	/**
	 * Checks the AETs and uids, asks the WADO endpoint for the called AET to start a WADO_MOVE,
	 * records the move as pending on disk, writes the start audit and returns progress 0 with the
	 * endpoint's fbId.
	 */
	private MoveScuRsp wadoImport(MoveScuRq request, String studyDescription, Date studyDate, STLSoap log) throws EhrException {
		ArchiveEBPCfg config = getCfg();
		String moveUid = config.getMoveUid();

		String calledAet = request.getCalledAet();
		if(calledAet == null || calledAet.isEmpty()) {
			throw new EhrException(new EhrExceptionCode("IllegalArgumentException", "IllegalArgumentException"),  "Given request does not contain a calledAET!");
		}
		
		String callingAet = request.getCallingAet();
		if(callingAet == null || callingAet.isEmpty()) {
			throw new EhrException(new EhrExceptionCode("IllegalArgumentException", "IllegalArgumentException"),  "Given request does not contain a callingAET!");
		}

		log.info(HANDLER_NAME + "." + HANDLE_DCM_MOVE + ":" + "\n" + "qrLevel: " + request.getQrLevel() + "\n" + "called: " + calledAet + "\n" + "calling: " + callingAet + "\n" + "moveDst: " + request.getMoveDst() + "\n" + "moveUid: " + moveUid);

		if (log.shouldLog().debug()) {
			log.debug(HANDLER_NAME + "." + HANDLE_DCM_MOVE + ": " + "uuids: " + request.getUids());
		}

		boolean useFetchToLocal = config.isUseFetchToLocal();

		// Checked before joining so that the trailing comma can always be cut below.
		ArrayList<String> uidsFromRequest = request.getUids();
		if (uidsFromRequest == null || uidsFromRequest.isEmpty()) {
			throw new EhrException(new EhrExceptionCode("IllegalArgumentException", "IllegalArgumentException"), "Given request does not contain any Uids!");
		}

		// Joins the uids with commas: ["1.2", "1.3"] builds "1.2,1.3," and the substring gives
		// "1.2,1.3".
		String uids = "";
		for (int i = 0; i < request.getUids().size(); i++) {
			uids = uids + request.getUids().get(i) + ",";
		}
		uids = uids.substring(0, uids.length() - 1);

		// getWADOEndpoint itself throws a CONFIG EhrException for every missing-endpoint case
		// before this point.
		WSEImpl foundAetEndpoint = getWADOEndpoint(calledAet);

		if(foundAetEndpoint == null) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No AetEndpoint for CalledAet '" + calledAet + "' found in config!");			
		}

		// Destination URL and start AET go into the first audit parameter map before the HTTP
		// call, so the failure audit in the catch carries them too.
		if(request.getA2R2AuditGroup() != null) {
			request.getA2R2AuditGroup().getA2R2Parameter().get(0).put("ADM_destination", foundAetEndpoint.url());
			request.getA2R2AuditGroup().getA2R2Parameter().get(0).put("ADM_study_startaet", calledAet);
		}		

		// All move parameters travel as query values on the endpoint URL, with the uids as the
		// comma-joined string.
		String wadoURL = foundAetEndpoint.url() + "?requestType=WADO_MOVE&useFetchToLocal=" + useFetchToLocal + "&qrLevel=" + request.getQrLevel() + "&calledAet=" + calledAet + "&callingAet=" + callingAet + "&moveDst=" + request.getMoveDst() + "&moveUid=" + moveUid + "&uuids=" + uids + "&feedback=true";

		log.info(HANDLER_NAME + "." + HANDLE_DCM_MOVE + ": " + "with WADO from URL: " + wadoURL);

		try {
			WSEWrapped wseToUse = new WSEWrapped(foundAetEndpoint, wadoURL);

			// The body is read in full before the status is checked; HttpURLConnection also throws
			// from getInputStream on error codes, so both routes end in the catch below.
			HttpURLConnection uc = new SusiHttpClient(wseToUse, log, HANDLER_NAME, null, true).connect(SusiHttpClient.HttpMethod.GET);
			uc.setDoInput(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileSystemUtil.copyInOut(uc.getInputStream(), out);

			if (uc.getResponseCode() != 200) {
				throw new Exception("HTTP status: " + uc.getResponseCode() + " / " + uc.getResponseMessage());
			}

			String httpResponse = new String(out.toByteArray());
			JSONObject obj = new JSONObject(httpResponse);

			// The endpoint's fbId is the key for all later feedback polls of this move.
			String fbId = obj.getString("fbId");

			// Store moveData into pending dir.
			File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
			File dicomMoveDir = new File(consultationDir, "dicomMove");
			if (!dicomMoveDir.exists()) {
				dicomMoveDir.mkdirs();
			}
			File dicomMovePendingDir = new File(dicomMoveDir, "pending");
			if (!dicomMovePendingDir.exists()) {
				dicomMovePendingDir.mkdirs();
			}
			File dicomMoveSuccessDir = new File(dicomMoveDir, "success");
			if (!dicomMoveSuccessDir.exists()) {
				dicomMoveSuccessDir.mkdirs();
			}
			File dicomMoveFailedDir = new File(dicomMoveDir, "failed");
			if (!dicomMoveFailedDir.exists()) {
				dicomMoveFailedDir.mkdirs();
			}

			// Files are named "<uids>-<moveDst>.properties" in each directory, for example
			// "1.2-PACS1.properties". moveDataFile throws IOException for names that leave the
			// directory, which the outer catch turns into a failure.
			File moveDataFile = moveDataFile(dicomMovePendingDir, uids + "-" + request.getMoveDst());
			File moveDataSuccessFile = moveDataFile(dicomMoveSuccessDir, uids + "-" + request.getMoveDst());
			File moveDataFailedFile = moveDataFile(dicomMoveFailedDir, uids + "-" + request.getMoveDst());
			// Progress starts at 0 and jsonResponse keeps the raw start response, so a status read
			// from this file before any poll reports 0.
			Properties movedata = new Properties();
			movedata.setProperty("fbId", fbId);
			movedata.setProperty("study", uids);
			movedata.setProperty("calledAET", calledAet);
			movedata.setProperty("callingAET", callingAet);
			movedata.setProperty("moveAET", request.getMoveDst());
			movedata.setProperty("progress", "0");
			movedata.setProperty("jsonResponse", httpResponse);

			FileOutputStream fos = null;
			try {
				// The pending file is written and any success or failed file for the same study
				// and destination is deleted, so a repeated move reads as pending. A write failure
				// is only printed and the move is still reported as started.
				fos = new FileOutputStream(moveDataFile);
				movedata.store(fos, null);

				moveDataSuccessFile.delete();
				moveDataFailedFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (request.getA2R2AuditGroup() != null) {
				LocalDate ld = LocalDate.now();
				Double minutesPerDay = new Double(1440);
				// Weekday as a fraction: ISO day number (Monday = 1) plus minutes past midnight
				// over 1440. Wednesday 18:00 gives 3 + 1080/1440 = 3.75.
				Double weekday = new Double(ld.getDayOfWeek().getValue()) + ((LocalTime.now().getHour() * 60 + LocalTime.now().getMinute()) / minutesPerDay);
				request.getA2R2AuditGroup().getA2R2Parameter().get(0).put("ADM_document_start_wochentag", "" + weekday);
				// Start time in UTC with a literal Z suffix and milliseconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				request.getA2R2AuditGroup().getA2R2Parameter().get(0).put("ADM_zeitpunkt_start", sdf.format(new Date()));

				// A null exception marks the successful start audit; the catch below passes the
				// failure instead.
				writeA2R2Audit(request.getA2R2AuditGroup(), null, log);
			}

			// The study field holds the joined uids string, matching the file names written above.
			MoveScuRsp response = new MoveScuRsp(0, uids, calledAet, request.getMoveDst(), fbId, httpResponse);
			response.setStudyDescription(studyDescription);
			response.setStudyDate(studyDate);
			return response;
		} catch (Exception e) {
			writeA2R2Audit(request.getA2R2AuditGroup(), e, log);
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem commmunicating with the Endpoint");
		}
	}

	/**
	 * Looks up the endpoint by exact map key equal to the called AET; a missing endpoint map, an
	 * empty one or an absent key each throw a CONFIG EhrException.
	 */
	private WSEImpl getWADOEndpoint(String calledAet) throws EhrException {
		ArchiveEBPCfg config = getCfg();
		// WADOEndpoint find for CalledAET
		AetEndpoints aetEndpoints = config.getAetEndpoints();
		if (aetEndpoints == null) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No AetEndpoints configured!");
		}

		Map<String, WSEImpl> endpoints = aetEndpoints.getEndpoints();
		if (endpoints == null || endpoints.isEmpty()) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No AetEndpoints configured!");
		}

		WSEImpl foundAetEndpoint = endpoints.get(calledAet);
		if (foundAetEndpoint == null) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No AetEndpoints configured for AET: " + calledAet);
		}

		return foundAetEndpoint;
	}

	/**
	 * Public entry for status queries; the cast narrows the exec result to MoveScuRsp.
	 */
	public MoveScuRsp dcmMoveStatus(MoveStatusRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return (MoveScuRsp)dcmMoveStatusExec.execBase(request, connectionContext, log);
	}
	
	/**
	 * Built on an SExecPlanSessionNoRqValidation plan named "dcmMoveStatus", unlike _dcmMoveExec,
	 * which is built from the handler and name.
	 */
	private SHandlerExecRspRq<MoveScuRsp, MoveStatusRequest> dcmMoveStatusExec = new SHandlerExecRspRq<MoveScuRsp, MoveStatusRequest>(new SExecPlanSessionNoRqValidation(this, "dcmMoveStatus")) {

		@Override
		protected MoveScuRsp exec(MoveStatusRequest request, STLSoap log) throws Exception {
			return DcmScuHandler.this._dcmMoveStatus(request, null, log);
		}

		@Override
		protected MoveScuRsp exec(MoveStatusRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
			return DcmScuHandler.this._dcmMoveStatus(request, connectionContext, log);
		}
	};
	
	/**
	 * Chooses one of three modes by which of feedbackID, first uid and moveDst are set; any other
	 * mix returns an empty MoveScuRsp. Only the first uid is treated as the study.
	 */
	private MoveScuRsp _dcmMoveStatus(MoveStatusRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		String studyInstanceUID = null;
		if (request.getUids() != null && !request.getUids().isEmpty()) {
			studyInstanceUID = request.getUids().get(0);
		}

		// Ensure the moveData dirs exist.
		File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
		File dicomMoveDir = new File(consultationDir, "dicomMove");
		if (!dicomMoveDir.exists()) {
			dicomMoveDir.mkdirs();
		}
		File dicomMovePendingDir = new File(dicomMoveDir, "pending");
		if (!dicomMovePendingDir.exists()) {
			dicomMovePendingDir.mkdirs();
		}
		File dicomMoveSuccessDir = new File(dicomMoveDir, "success");
		if (!dicomMoveSuccessDir.exists()) {
			dicomMoveSuccessDir.mkdirs();
		}
		File dicomMoveFailedDir = new File(dicomMoveDir, "failed");
		if (!dicomMoveFailedDir.exists()) {
			dicomMoveFailedDir.mkdirs();
		}

		/*
		 * special case, no feedbackID, 
		 * studyInstanceUID and moveDst provided 
		 * - retrieve MoveScuRsp from moveData files
		 */ 		
		if(request.getFeedbackID() == null && studyInstanceUID != null && request.getMoveDst() != null) {
			// retrieve from moveData File
			File moveDataPendingFile;
			File moveDataSuccessFile;
			File moveDataFailedFile;
			try {
				// Names are built like those in wadoImport, so for a move started with several
				// uids the study must be the same comma-joined string. A name that leaves the
				// directory is reported as an invalid study or moveDst.
				moveDataPendingFile = moveDataFile(dicomMovePendingDir, studyInstanceUID + "-" + request.getMoveDst());
				moveDataSuccessFile = moveDataFile(dicomMoveSuccessDir, studyInstanceUID + "-" + request.getMoveDst());
				moveDataFailedFile = moveDataFile(dicomMoveFailedDir, studyInstanceUID + "-" + request.getMoveDst());
			} catch (IOException e) {
				throw new EhrException(new EhrExceptionCode("IllegalArgumentException", "IllegalArgumentException"), "Given request contains an invalid study or moveDst!");
			}
			// Pending is read before success and failed, and the first file that reads back wins.
			// A missing file or one whose progress is absent or not an integer gives null and the
			// search moves on; if all three fail the response is empty.
			File moveDataFile = moveDataPendingFile;

			// PENDING
			MoveScuRsp status = readStatusFile(moveDataFile);
			if(status != null) {
				return status;
			}

			// SUCCESS
			moveDataFile = moveDataSuccessFile;
			status = readStatusFile(moveDataFile);
			if(status != null) {
				return status;
			}
			
			// FAILED
			moveDataFile = moveDataFailedFile;
			status = readStatusFile(moveDataFile);
			if(status != null) {
				return status;
			}			

			// no status found for given uid/moveDst
			return new MoveScuRsp();
		}
		
		/*
		 * special case, no feedbackID, studyInstanceUID or moveDst provided 
		 * - retrieve status for all moveData from dicomMovePendingDir
		 */
		if(request.getFeedbackID() == null && studyInstanceUID == null && request.getMoveDst() == null) {
			// Listing mode: no feedback id, study or destination, so every pending file is
			// reported.
			File[] dicomMovePendingFiles = dicomMovePendingDir.listFiles();

			List<String> runningDicomMove = new ArrayList<String>();
			
			// An empty pending directory gives an empty list.
			if(dicomMovePendingFiles.length == 0) {
				// no more open moveData
				return new MoveScuRsp(runningDicomMove);
			}
	
			for (File dicomMovePendingFile : dicomMovePendingFiles) {
				// With status requesting each pending move is polled live; otherwise only the file
				// names are returned.
				if (request.isStatusRequesting()) {
					// get current movedata
					Properties movedata = new Properties();
	
					// A load failure is only printed; the properties then stay empty and the
					// request below is filled with nulls.
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(dicomMovePendingFile);
						movedata.load(fis);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
	
					// ...and request new status
					ArrayList<String> study = new ArrayList<>();
					// The same request object is reused and overwritten for each file, so nothing
					// from an earlier file carries over. The study stored in the file is the
					// comma-joined uids string.
					study.add(movedata.getProperty("study"));
					request.setUids(study);
	
					request.setFeedbackID(movedata.getProperty("fbId"));
					request.setCalledAet(movedata.getProperty("calledAET"));
					request.setMoveDst(movedata.getProperty("moveAET"));
	
					try {
						// For WADO moves the poll may also rewrite or move the file through
						// writeFeedbackData. Only moves below 100 percent are listed, as
						// "study-moveAet": 40 is listed, 100 is dropped.
						MoveScuRsp response = requestStatus(request, log);
						if (response.getProgress() < 100) {
							// add response to result
							runningDicomMove.add(response.getStudy() + "-" + response.getMoveAet());
						}
					} catch (FileNotFoundException e) {
						try {
							// A 404 from the WADO feedback service arrives as
							// FileNotFoundException, and the pending file is then moved to the
							// gone directory so it is no longer listed. Other errors are logged
							// and the file stays pending but is left out of this result.
							gone(dicomMovePendingFile);
						} catch (IOException e1) {
							e1.printStackTrace();
							log.error(e);
						}
					} catch (Exception e) {
						e.printStackTrace();
						log.error(e);
					}				
				} else {
					// only add pending studyIDs from file name to response
					String pendingFileName = dicomMovePendingFile.getName();
					pendingFileName = pendingFileName.replace(".properties", "");
					runningDicomMove.add(pendingFileName);
				}
			}
	
			return new MoveScuRsp(runningDicomMove);
		} 
		
		/*
		 * normal case - feedbackId, calledAet are set
		 * - request the current status from the endpoint
		 */ 
		if(request.getCalledAet() != null && request.getFeedbackID() != null) {
			// Normal mode needs the called AET and feedback id; any poll error is logged and
			// turned into an empty response rather than thrown.
			try {
				return requestStatus(request, log);
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e);
				return new MoveScuRsp();
			}
		}
		
		// INVALID CASES
		return new MoveScuRsp();
	}

	/**
	 * Refuses names whose canonical path lies outside dir: "../x" resolves above it and throws
	 * IOException. A name with a separator that stays inside, such as "a/b", is accepted.
	 */
	private static File moveDataFile(File dir, String name) throws IOException {
		File file = new File(dir, name + ".properties");
		String dirPath = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Invalid move data file name: " + name);
		}
		return file;
	}

	/**
	 * Copies the properties of a pending file into the gone directory under the same name, with
	 * the comment "gone", and deletes the pending file only after the copy is stored. If the copy
	 * fails the error is printed and the pending file stays.
	 */
	private void gone(File dicomMovePendingFile) throws IOException {
		File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
		File dicomMoveDir = new File(consultationDir, "dicomMove");
		
		if (!dicomMoveDir.exists()) {
			dicomMoveDir.mkdirs();
		}
		File dicomMoveGoneDir = new File(dicomMoveDir, "gone");
		if (!dicomMoveGoneDir.exists()) {
			dicomMoveGoneDir.mkdirs();
		}

		File moveDataGoneFile = new File(dicomMoveGoneDir, dicomMovePendingFile.getName());
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			Properties movedata = new Properties();
			fis = new FileInputStream(dicomMovePendingFile);
			movedata.load(fis);
			fis.close();			

			fos = new FileOutputStream(moveDataGoneFile);
			movedata.store(fos, "gone");
			fos.close();
			
			dicomMovePendingFile.delete();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}		
	}

	/**
	 * Returns null when the file is missing or cannot be turned into a response, so callers can
	 * try the next directory.
	 */
	private MoveScuRsp readStatusFile(File moveDataFile) {
		if (moveDataFile.exists()) {
			Properties movedata = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(moveDataFile);
				movedata.load(fis);
				// Progress must be an integer string; the percent values written by wadoImport and
				// writeFeedbackData meet that.
				return new MoveScuRsp(new Integer(movedata.getProperty("progress")), movedata.getProperty("study"), movedata.getProperty("calledAET"), movedata.getProperty("moveAET"), movedata.getProperty("fbId"), movedata.getProperty("jsonResponse"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * The request subtype decides the feedback source: Rad69StatusRequest polls the RAD-69
	 * feedback service, any other polls the WADO endpoint of the called AET.
	 */
	private MoveScuRsp requestStatus(MoveStatusRequest request, STLSoap log) throws Exception {
		/* Check for ELGA Import => RAD69 */
		if (request instanceof Rad69StatusRequest) {
			// ELGA RAD69 import
			return getRad69Feedback(request, log);
		} else {
			// WADO import
			return getWadoFeedback(request, log);
		}
	}
	
	/**
	 * Polls the RAD-69 feedback service by orderid and turns its counts into a status JSON with
	 * fbid, start and stop dates, progress, running, status, and for final states series plus
	 * optional failed and warning arrays.
	 */
	private Rad69ScuRsp getRad69Feedback(MoveStatusRequest request, STLSoap log) throws Exception {
		WSE rad69FeedbackWSE = getCfg().getRAD69FeedbackWSE();
		String feedbackURL = rad69FeedbackWSE.url() + "?orderid=" + request.getFeedbackID();

		log.info(HANDLER_NAME + "." + "getRad69Feedback: " + feedbackURL);
		try {

			WSEWrapped wsEndpoint = new WSEWrapped(rad69FeedbackWSE, feedbackURL);

			HttpURLConnection urlConnection = new SusiHttpClient(wsEndpoint, log, HANDLER_NAME, null, true).connect(SusiHttpClient.HttpMethod.GET);
			urlConnection.setDoInput(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileSystemUtil.copyInOut(urlConnection.getInputStream(), out);

			if (urlConnection.getResponseCode() != 200) {
				throw new Exception("HTTP status: " + urlConnection.getResponseCode() + " / " + urlConnection.getResponseMessage());
			}

			String httpResponse = new String(out.toByteArray());

			log.info(HANDLER_NAME + "." + "getRad69Feedback" + " status" + httpResponse);

			// Normalize the feedback JSON object
			JSONObject obj = new JSONObject(httpResponse);
			// All five fields are read from the feedback; requestId is later parsed as a number.
			String actStatus = obj.getString("actStatus");
			String requestId = obj.getString("requestId");
			int imagesImported = obj.getInt("imagesImported");
			int imagesMoved = obj.getInt("imagesMoved");
			int requestedImageCount = obj.getInt("requestedImageCount");

			// 100 unless the feedback says "In Progress".
			int progress = 100;
			
			// requestId is read as epoch milliseconds, matching the orderid rad69Import sends, so
			// startDate is when the import was requested.
			Date start = new Date(new Long(requestId));
			Date stop = new Date();
			// Dates are formatted in the JVM's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("fbid", requestId);
			jsonResponse.put("startDate", sdf.format(start));
			jsonResponse.put("stopDate", sdf.format(stop));
				
			// On "Success" both series are SUCCESS whatever the counts are, and JSON progress is
			// 1, a fraction, while the returned progress stays 100.
			if(actStatus.equals("Success")) {
				jsonResponse.put("progress", 1);
				jsonResponse.put("running", false);
				jsonResponse.put("status", "SUCCESS");
				
				JSONArray series = new JSONArray();
				jsonResponse.put("series", series);

				JSONObject serie1 = new JSONObject();
				serie1.put("description", "Bildimport aus ELGA");
				serie1.put("instances", imagesImported);
				serie1.put("modality", "-");
				serie1.put("status", "SUCCESS");

				JSONObject serie2 = new JSONObject();
				serie2.put("description", "Bildimport in das lokale PACS");
				serie2.put("instances", imagesMoved);
				serie2.put("modality", "-");
				serie2.put("status", "SUCCESS");
				
				series.put(serie1);
				series.put(serie2);
			} else if(actStatus.equals("In Progress")) {
				// Import and move each count for half. Imported 6, moved 4, requested 10 gives
				// total 5, dprogress 0.5, returned progress 50. A requested count of 0 makes the
				// double division infinite or NaN, which intValue turns into Integer.MAX_VALUE or
				// 0.
				double total = new Double(imagesImported + imagesMoved) / 2;
				double dprogress = total / requestedImageCount;
			 	progress = new Double(dprogress * 100).intValue();
				
				jsonResponse.put("progress", dprogress);
				jsonResponse.put("running", true);
				jsonResponse.put("status", "SUCCESS");
			} else {
				// Any other status is final. Import is graded against the requested count, move
				// against the imported count, and a zero count overrides either to FAILED.
				// Requested 10, imported 8, moved 8 gives import WARNING 0x001 and move SUCCESS
				// 0x000.
				String importCode = imagesImported < requestedImageCount ? "0x001" : "0x000";
				String importStatus = imagesImported < requestedImageCount ? "WARNING" : "SUCCESS";
				String importMeaning = "Successful transfer.";
				if (importCode.equals("0x001")) {
					importMeaning = "Not all images transfered.";
				}
				if (imagesImported == 0) {
					importCode = "0x030";
					importStatus = "FAILED";
					importMeaning = "No images transfered.";
				}

				// Imported 8 and moved 5 give 0x201 WARNING; moved 0 gives 0x230 FAILED even when
				// nothing was imported.
				String moveCode = imagesMoved < imagesImported ? "0x201" : "0x000";
				String moveStatus = imagesMoved < imagesImported ? "WARNING" : "SUCCESS";
				String moveMeaning = "Successful transfer.";
				if (moveCode.equals("0x201")) {
					moveMeaning = "Some images not accepted by receiving archive.";
				}
				if (imagesMoved == 0) {
					moveCode = "0x230";
					moveStatus = "FAILED";
					moveMeaning = "No images accepted by receiving archive.";
				}
				
				jsonResponse.put("progress", 1);
				jsonResponse.put("running", false);
				// FAILED outranks WARNING, which outranks SUCCESS, in the overall status.
				if (importStatus.equals("FAILED") || moveStatus.equals("FAILED")) {
					jsonResponse.put("status", "FAILED");
				} else if (importStatus.equals("WARNING") || moveStatus.equals("WARNING")) {
					jsonResponse.put("status", "WARNING");
				} else {
					jsonResponse.put("status", "SUCCESS");
				}

				JSONArray series = new JSONArray();
				jsonResponse.put("series", series);

				JSONObject serie1 = new JSONObject();
				// A non-success series description adds the expected count: the requested count
				// for the import, the imported count for the move.
				if (importStatus.equals("SUCCESS")) {
					serie1.put("description", "Bildimport aus ELGA");
				} else {
					serie1.put("description", "Bildimport aus ELGA (" + requestedImageCount + ")");
				}
				serie1.put("instances", imagesImported);
				serie1.put("modality", "-");
				serie1.put("status", importStatus);

				JSONObject serie2 = new JSONObject();
				if (moveStatus.equals("SUCCESS")) {
					serie2.put("description", "Bildimport in das lokale PACS");
				} else {
					serie2.put("description", "Bildimport in das lokale PACS (" + imagesImported + ")");
				}
				serie2.put("instances", imagesMoved);
				serie2.put("modality", "-");
				serie2.put("status", moveStatus);

				series.put(serie1);
				series.put(serie2);

				// Both arrays are created only when needed so the import and move entries can
				// share them.
				JSONArray failed = null;
				JSONArray warning = null;
				if (importStatus.equals("FAILED")) {
					failed = new JSONArray();
					jsonResponse.put("failed", failed);

					JSONObject failedObject = new JSONObject();
					failedObject.put("code", importCode);
					failedObject.put("meaning", importMeaning);
					failed.put(failedObject);
				} else if (importStatus.equals("WARNING")) {
					warning = new JSONArray();
					jsonResponse.put("warning", warning);

					JSONObject warningObject = new JSONObject();
					warningObject.put("code", importCode);
					warningObject.put("meaning", importMeaning);
					warning.put(warningObject);
				}

				/*
				 * If no image was imported from ELGA,
				 * move problems to the local PACS are not reported.
				 */
				if(imagesImported != 0) {
					if (moveStatus.equals("FAILED")) {
						if (failed == null) {
							failed = new JSONArray();
							jsonResponse.put("failed", failed);
						}

						JSONObject failedObject = new JSONObject();
						failedObject.put("code", moveCode);
						failedObject.put("meaning", moveMeaning);
						failed.put(failedObject);
					} else if (moveStatus.equals("WARNING")) {
						if (warning == null) {
							warning = new JSONArray();
							jsonResponse.put("warning", warning);
						}

						JSONObject warningObject = new JSONObject();
						warningObject.put("code", moveCode);
						warningObject.put("meaning", moveMeaning);
						warning.put(warningObject);
					}
				} 
			}

			// Only the first uid is reported as the study.
			String study = null;
			if (request.getUids() != null && !request.getUids().isEmpty()) {
				study = request.getUids().get(0);
			}

			// Progress is the percent value and requestId becomes the fbId. No move data file is
			// written on this path.
			return new Rad69ScuRsp(progress, study, request.getCalledAet(), request.getMoveDst(), requestId, jsonResponse.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem commmunicating with the Endpoint");
		}
	}
	
	/**
	 * Polls the WADO feedback service for one fbId, caches the result through writeFeedbackData
	 * and returns progress as a percent.
	 */
	private MoveScuRsp getWadoFeedback(MoveStatusRequest request, STLSoap log) throws Exception {
		WSEImpl wadoEndpoint = getWADOEndpoint(request.getCalledAet());

		// "fb" is appended directly to the endpoint URL: base U gives Ufb?fbId=<id>.
		String feedbackURL = wadoEndpoint.url() + "fb";
		String wadoURL = feedbackURL + "?fbId=" + request.getFeedbackID();

		log.info(HANDLER_NAME + "." + "getWadoFeedback: " + wadoURL);

		WSEWrapped wsEndpoint = new WSEWrapped(wadoEndpoint, wadoURL);

		HttpURLConnection urlConnection = new SusiHttpClient(wsEndpoint, log, HANDLER_NAME, null, true).connect(SusiHttpClient.HttpMethod.GET);
		urlConnection.setDoInput(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileSystemUtil.copyInOut(urlConnection.getInputStream(), out);

		if (urlConnection.getResponseCode() != 200) {
			// A 404 is raised as FileNotFoundException so that listing mode can retire the pending
			// file; HttpURLConnection already throws that type from getInputStream on a 404.
			if (urlConnection.getResponseCode() == 404) {
				throw new FileNotFoundException("No response for " + request.getFeedbackID());
			}
			throw new Exception("HTTP status: " + urlConnection.getResponseCode() + " / " + urlConnection.getResponseMessage());
		}

		String httpResponse = new String(out.toByteArray());

		log.info(HANDLER_NAME + "." + "getWadoFeedback" + " status" + httpResponse);

		JSONObject obj = new JSONObject(httpResponse);
		String fbId = obj.getString("fbId");

		// The service reports a fraction: 0.42 becomes 42 after intValue.
		Double progress = obj.getDouble("progress") * 100;
		
		// An absent or empty status means still running, which writeFeedbackData stores as
		// pending.
		String status = obj.optString("status");
		
		// Stored before returning, so the disk state follows each successful poll.
		writeFeedbackData(request, httpResponse, fbId, progress.intValue()+"", status);

		String study = null;
		if (request.getUids() != null && !request.getUids().isEmpty()) {
			study = request.getUids().get(0);
		}

		return new MoveScuRsp(progress.intValue(), study, request.getCalledAet(), request.getMoveDst(), fbId, httpResponse);
	}

	/**
	 * Only when the request asks for caching, and then it needs a non-empty uids list. Empty
	 * status rewrites the pending file; "error" or "failed" in any case goes to failed; any other
	 * value goes to success. In both final cases the pending file is deleted, and an older file in
	 * the other final directory is left as it is.
	 */
	private void writeFeedbackData(MoveStatusRequest request, String httpResponse, String fbId, String progress, String status) throws IOException {
		if(request.isFeedbackCached()) {
			Properties movedata = new Properties();
			movedata.setProperty("fbId", fbId);
			movedata.setProperty("study", request.getUids().get(0));
			movedata.setProperty("calledAET",request.getCalledAet());
			movedata.setProperty("moveAET", request.getMoveDst());
			movedata.setProperty("progress", progress);
			movedata.setProperty("jsonResponse", httpResponse);

			File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
			File dicomMoveDir = new File(consultationDir, "dicomMove");
			if (!dicomMoveDir.exists()) {
				dicomMoveDir.mkdirs();
			}
			File dicomMovePendingDir = new File(dicomMoveDir, "pending");
			if (!dicomMovePendingDir.exists()) {
				dicomMovePendingDir.mkdirs();
			}
			File dicomMoveSuccessDir = new File(dicomMoveDir, "success");
			if (!dicomMoveSuccessDir.exists()) {
				dicomMoveSuccessDir.mkdirs();
			}
			File dicomMoveFailedDir = new File(dicomMoveDir, "failed");
			if (!dicomMoveFailedDir.exists()) {
				dicomMoveFailedDir.mkdirs();
			}

			// An invalid study or destination name throws IOException to the caller before
			// anything is written.
			File moveDataPendingFile = moveDataFile(dicomMovePendingDir, request.getUids().get(0) + "-" + request.getMoveDst());
			File moveDataSuccessFile = moveDataFile(dicomMoveSuccessDir, request.getUids().get(0) + "-" + request.getMoveDst());
			File moveDataFailedFile = moveDataFile(dicomMoveFailedDir, request.getUids().get(0) + "-" + request.getMoveDst());

			FileOutputStream fos = null;
			try {
				// delete pending file
				// store appropriate file
				if(status == null || status.isEmpty()) {
					// Written under the same name as in wadoImport, so the pending record is
					// replaced with the latest progress and response.
					fos = new FileOutputStream(moveDataPendingFile);
					movedata.store(fos, "pending");
				} else {
					if(status.equalsIgnoreCase("error") || status.equalsIgnoreCase("failed")) {
						fos = new FileOutputStream(moveDataFailedFile);
						movedata.store(fos, "failed");
						moveDataPendingFile.delete();
					} else {
						fos = new FileOutputStream(moveDataSuccessFile);
						movedata.store(fos, "success");
						moveDataPendingFile.delete();
					}			
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					// A close failure is thrown to the caller, unlike the write failures above,
					// which are only printed.
					fos.close();
				}
			}
		}
	}
	
	/**
	 * Runs the final-status branch of the RAD-69 JSON builder on fixed sample counts and prints
	 * the result. With 10 requested and 0 imported and moved, status is FAILED and the failed
	 * array holds both the 0x030 and the 0x230 entries, because this copy adds move entries
	 * without checking the imported count.
	 */
	public static void main(String[] args) throws Exception {
		String actStatus = "error";
		String requestId = "" + new Date().getTime();
		int imagesImported = 0;
		int imagesMoved = 0;
		int requestedImageCount = 10;

			int progress = 100;
			
			Date start = new Date(new Long(requestId));
			Date stop = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("fbid", requestId);
			jsonResponse.put("startDate", sdf.format(start));
			jsonResponse.put("stopDate", sdf.format(stop));
				
			if(actStatus.equals("Success")) {
				jsonResponse.put("progress", 1);
				jsonResponse.put("running", false);
				jsonResponse.put("status", "SUCCESS");
				
				JSONArray series = new JSONArray();
				jsonResponse.put("series", series);

				JSONObject serie1 = new JSONObject();
				serie1.put("description", "Bildimport aus ELGA");
				serie1.put("instances", imagesImported);
				serie1.put("modality", "-");
				serie1.put("status", "SUCCESS");

				JSONObject serie2 = new JSONObject();
				serie2.put("description", "Bildimport in das lokale PACS");
				serie2.put("instances", imagesMoved);
				serie2.put("modality", "-");
				serie2.put("status", "SUCCESS");
				
				series.put(serie1);
				series.put(serie2);
			} else if(actStatus.equals("In Progress")) {
				double total = new Double(imagesImported + imagesMoved) / 2;
				double dprogress = total / requestedImageCount;
			 	progress = new Double(dprogress * 100).intValue();
				
				jsonResponse.put("progress", dprogress);
				jsonResponse.put("running", true);
				jsonResponse.put("status", "SUCCESS");
			} else {
				String importCode = imagesImported < requestedImageCount ? "0x001" : "0x000";
				String importStatus = imagesImported < requestedImageCount ? "WARNING" : "SUCCESS";
				String importMeaning = "Successful transfer.";
				if (importCode.equals("0x001")) {
					importMeaning = "Not all images transfered.";
				}
				if (imagesImported == 0) {
					importCode = "0x030";
					importStatus = "FAILED";
					importMeaning = "No images transfered.";
				}

				String moveCode = imagesMoved < imagesImported ? "0x201" : "0x000";
				String moveStatus = imagesMoved < imagesImported ? "WARNING" : "SUCCESS";
				String moveMeaning = "Successful transfer.";
				if (moveCode.equals("0x201")) {
					moveMeaning = "Some images not accepted by receiving archive.";
				}
				if (imagesMoved == 0) {
					moveCode = "0x230";
					moveStatus = "FAILED";
					moveMeaning = "No images accepted by receiving archive.";
				}
				
				jsonResponse.put("progress", 1);
				jsonResponse.put("running", false);
				if (importStatus.equals("FAILED") || moveStatus.equals("FAILED")) {
					jsonResponse.put("status", "FAILED");
				} else if (importStatus.equals("WARNING") || moveStatus.equals("WARNING")) {
					jsonResponse.put("status", "WARNING");
				} else {
					jsonResponse.put("status", "SUCCESS");
				}

				JSONArray series = new JSONArray();
				jsonResponse.put("series", series);

				JSONObject serie1 = new JSONObject();
				if (importStatus.equals("SUCCESS")) {
					serie1.put("description", "Bildimport aus ELGA");
				} else {
					serie1.put("description", "Bildimport aus ELGA (" + requestedImageCount + ")");
				}
				serie1.put("instances", imagesImported);
				serie1.put("modality", "-");
				serie1.put("status", importStatus);

				JSONObject serie2 = new JSONObject();
				if (moveStatus.equals("SUCCESS")) {
					serie2.put("description", "Bildimport in das lokale PACS");
				} else {
					serie2.put("description", "Bildimport in das lokale PACS (" + imagesImported + ")");
				}
				serie2.put("instances", imagesMoved);
				serie2.put("modality", "-");
				serie2.put("status", moveStatus);

				series.put(serie1);
				series.put(serie2);

				JSONArray failed = null;
				JSONArray warning = null;
				if (importStatus.equals("FAILED")) {
					failed = new JSONArray();
					jsonResponse.put("failed", failed);

					JSONObject failedObject = new JSONObject();
					failedObject.put("code", importCode);
					failedObject.put("meaning", importMeaning);
					failed.put(failedObject);
				} else if (importStatus.equals("WARNING")) {
					warning = new JSONArray();
					jsonResponse.put("warning", warning);

					JSONObject warningObject = new JSONObject();
					warningObject.put("code", importCode);
					warningObject.put("meaning", importMeaning);
					warning.put(warningObject);
				}

				if (moveStatus.equals("FAILED")) {
					if (failed == null) {
						failed = new JSONArray();
						jsonResponse.put("failed", failed);
					}

					JSONObject failedObject = new JSONObject();
					failedObject.put("code", moveCode);
					failedObject.put("meaning", moveMeaning);
					failed.put(failedObject);
				} else if (moveStatus.equals("WARNING")) {
					if (warning == null) {
						warning = new JSONArray();
						jsonResponse.put("warning", warning);
					}

					JSONObject warningObject = new JSONObject();
					warningObject.put("code", moveCode);
					warningObject.put("meaning", moveMeaning);
					warning.put(warningObject);
				}
			}

			System.out.println(jsonResponse.toString(5));
	}	
}
