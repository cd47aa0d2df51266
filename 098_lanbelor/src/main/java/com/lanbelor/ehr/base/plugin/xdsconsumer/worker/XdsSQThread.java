/*
 * Runs one patient-content query on its own thread and hands the result to a caller that blocks
 * until the query finishes or a time limit runs out. The constructor chosen sets the query kind:
 * an XDS stored query for one PatientId, the same query for a list of patient IDs, or a CMPD query
 * that brings its own document validator and loader-URI builder. run() calls the matching query
 * method, stores the PatientContentClientDto or any exception in fields, and always releases the
 * shared lock. getThreadedSQResult() waits on that lock and then reads those fields. Callers
 * should start the thread, call getThreadedSQResult(), and then check getThreadedExc() and
 * getPartialErrors().
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.common.LockObject;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.plugin.cmpd.connector.CMPDConsConnector;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsQueryImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrXdsPartErrorException;
import com.lanbelor.generalpurpose.utils.url.UrlTool;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.stored.CmpdStoredQuery;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.util.DateFormater;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The XdsSQThread is a Thread that executes a StoredQuery to a Community
 */
public class XdsSQThread extends Thread {

    /**
     * Each constructor sets only one of _storedQ and _cmpdQuery, and _queryPatContent tries
     * _cmpdQuery first.
     */
    private XdsQualifiedQuery _storedQ             = null;
    private CmpdStoredQuery   _cmpdQuery           = null;

    /**
     * Only the single-PatientId stored-query path passes this on; the list and CMPD constructors
     * leave it null.
     */
    private XdsQueryImpl      _xdsQImpl            = null;
    private XdsAuditParameter _ap;
    private STLSoap           _t;
    /**
     * The worker writes this in run() and the caller reads it in getThreadedSQResult() after the
     * lock is released; it stays null if the query throws before returning.
     */
    private PatientContentClientDto _patContent = null;
    
    /**
     * The single-ID and CMPD constructors set this, and run() uses it whenever xdsPatientIDs is
     * null.
     */
    private PatientId         _xdsPatId            = null;
    /**
     * When this is non-null, run() takes the list-based query path.
     */
    private List<String> xdsPatientIDs = null;
    /**
     * Holds either the exception the worker caught or a timeout set by getThreadedSQResult. It is
     * never thrown; callers read it with getThreadedExc().
     */
    private Exception         _threadedExc         = null;
    /**
     * Filled only when the single-ID stored query reports partial errors; otherwise it stays null
     * rather than empty.
     */
    private ArrayList<XdsQPartialError> _partialErrors = null;

    /**
     * Shared by the worker, which releases it in run(), and the caller, which blocks on it in
     * getThreadedSQResult().
     */
    private LockObject _lock = null;
    
    /**
     * Passed to the connectors along with the query; the CMPD constructor supplies its own inline
     * implementation.
     */
    private EhrXdsDocValidatorI _docValidator = null; 
    
    /**
     * Declared as XdsQArgs, so the CMPD constructor can store a CmpdQArgs here and
     * _queryPatContent casts it back.
     */
    private XdsQArgs _qArgs                 = null;    
    
            
    /**
     * Builds a thread for a stored query against a single patient ID; the query runs only once
     * start() invokes run().
     */
    public XdsSQThread( XdsQualifiedQuery storedQ, 
    					PatientId        xdsPatId,
    		            XdsQueryImpl    xdsQImpl,
    					XdsQArgs        qArgs, 
    		            XdsAuditParameter ap,
    		            EhrXdsDocValidatorI docValidator,
                        STLSoap t
                        ) throws Exception {
        super();
        _storedQ = storedQ;        
        _xdsPatId = xdsPatId;
        _xdsQImpl = xdsQImpl;
        _ap = ap;
        _t = t;
        _docValidator = docValidator;    
        
        // The wait limit is 5*60*1000 = 300000 ms, and the lock name combines the class name with
        // the patient ID.
        _lock = new LockObject("XdsSQThread_" + _xdsPatId, (5*60)*1000 );  // max 5mins wait
        _qArgs = qArgs;        
    }

    /**
     * Builds a thread for one stored query over several patient IDs. No XdsQueryImpl is taken and
     * _xdsPatId stays null, which getXdsPatId then returns.
     */
    public XdsSQThread( XdsQualifiedQuery storedQ, 
    					List<String>	 xdsPatientIDs,
    		            XdsQArgs        qArgs, 
    		            XdsAuditParameter ap,
    		            EhrXdsDocValidatorI docValidator,
                        STLSoap t
                        ) throws Exception {
        super();
        _storedQ        = storedQ;        
        this.xdsPatientIDs   = xdsPatientIDs;
        _ap = ap;
        _t = t;
        _docValidator = docValidator;    
        
        _lock = new LockObject("XdsSQThread_" + _xdsPatId, (5*60)*1000 );  // max 5mins wait
        _qArgs = qArgs;        
    }

    /**
     * 
     * The content of the Patient contained in the XDS or CMPD Stored Query... 
     * 
     * @return the patient content containing the content of the StoredQ or CMPDQ.
     * @throws Exception if waiting for the result fails
     */
    public PatientContentClientDto getThreadedSQResult() throws Exception {
        // A finished run (content or exception already recorded) returns at once. When only an
        // exception was recorded this returns null, so callers must check getThreadedExc().
        if (this._patContent != null || this._threadedExc != null) {
            _t.debug("XdsSQThread.getThreadedSQResult: PatientContent != null before lockAndWait ??? return PatientContent ...");
            return this._patContent;
        }
        
        _t.debug("XdsSQThread.getThreadedSQResult: lockAndWait start ...");
        long start = System.currentTimeMillis();
        // Blocks until run() releases the lock in its finally block or the 300000 ms limit passes.
        _lock.lockAndWait();
        _t.debug("XdsSQThread.getThreadedSQResult: lockAndWait end ... lock.isAutoReleased()= " + _lock.isAutoReleased() + ", after " + (System.currentTimeMillis()-start) + " ms.");

        // No content together with an auto-released lock counts as a timeout. The EhrException is
        // stored, not thrown, and null is returned; a normal release after a failure leaves
        // run()'s exception in place.
        if (this._patContent == null && _lock.isAutoReleased()) {
            _threadedExc = new EhrException(EhrExceptionCode.XDSCONS, "XDSSQ_TIMEOUT");
        }
        return this._patContent;
    }
    
    /**
     * Builds a thread for a CMPD query; consumerName is captured by the anonymous validator and
     * written into each document's loader URI.
     */
    public XdsSQThread( CmpdStoredQuery cmpdQuery, 
    					PatientId        xdsPatId,
    		            CmpdQArgs       qArgs, 
    		            String			consumerName,
    		            XdsAuditParameter ap,
                        com.lanbelor.translog.soap.STLSoap t
                        ) throws Exception {
        super();
        _cmpdQuery = cmpdQuery;        
        _xdsPatId = xdsPatId;
        _ap = ap;
        _t = t;
        
        _lock = new LockObject("XdsSQThread_" + _xdsPatId, (5*60)*1000 );  // max 5mins wait
        _qArgs = qArgs;        
        
        // Inline validator used only for CMPD results: documents get fixed flags and a
        // LoaderServlet URI, and folders are left unchanged.
        _docValidator = new EhrXdsDocValidatorI() {
			
			@Override
			public void flagDoc(DocumentClientDto dto) throws Exception {
				// Mark the document as VISIBLE and VIEWABLE ...
				dto.setFlagViewable();
				dto.setFlagVisible();
				// A new map replaces any flags the DTO already carried, so afterwards exactly
				// these three entries are set to true.
				dto.setDocumentFlags( new HashMap<String, Boolean>());
				dto.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_UNKNOWN.name(), true);
				dto.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), true);
				dto.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), true);
			}

			@Override
			public void flagFolder(FolderClientDto dto) throws Exception {
				
			}

			// Builds a relative LoaderServlet URL whose parameters describe the document for later
			// delivery. The URI, unique ID, MIME type, patient ID and consumer name are
			// URL-encoded, while the repository ID, home community ID, class code, type code and
			// size are appended unchanged.
			@Override
			public void createLoaderUri(DocumentClientDto dto) throws Exception {
				// Here a Loader URI is set
		        // The Loader Servlet will deliver the document by the attributes passed in this loaderUri
		        String loaderUri = "LoaderServlet?" +
		                           "Act=loadDoc" +
		                           "&docUri=" + UrlTool.encodeUrl(dto.getUri(), "UTF-8") +
		                           "&repUid=" + dto.getRepositoryUniqueId() +
		                           "&homeComId=" + dto.getHomeCommunityId() +
		                           "&uniqueId=" + UrlTool.encodeUrl(dto.getUniqueId(), "UTF-8")  +
		                           "&mimeType=" + UrlTool.encodeUrl(dto.getMimeType(), "UTF-8") +
		                           "&selfXca=" + dto.isSelfXcaBooleanValue() +
		                           "&xdsPatId=" + UrlTool.encodeUrl(dto.getPatientId(), "UTF-8") ;		                           
		        // The consumer is recorded on the DTO as well as in the URL, and only when a name
		        // was passed in.
		        if (consumerName != null) {
		        	dto.setUsedXdsCons(consumerName);
		        	loaderUri = loaderUri + "&usedXdsCons=" + UrlTool.encodeUrl(consumerName, "UTF-8") ;
		        }
		        
		        // Class and type codes use the node representation of their classification. Each
		        // is skipped when the classification or its node representation is null.
		        String classCode = null; 
		        IHEClassificationClientDto classCodeDto = dto.getClassCode();
		        classCode = classCodeDto!= null?classCodeDto.getNodeRepresentation():null;

		        if (classCode != null) {
		        	loaderUri = loaderUri + "&classCode=" + classCode;
		        }
		        
		        String typeCode = null; 
		        IHEClassificationClientDto typeCodeDto = dto.getTypeCode();
		        typeCode = typeCodeDto!= null?typeCodeDto.getNodeRepresentation():null;
		        		                           
		        if (typeCode != null) {
		        	loaderUri = loaderUri + "&typeCode=" + typeCode;
		        }
		        
		        if (dto.getSize() != null) {
		        	loaderUri = loaderUri + "&size=" + dto.getSize();
		        }
		        
		        // try to get a good file name ...
		        String filename = "";		        
		        
		        // Creation Time is number one ;-)
		        if ( dto.getCreationTime() != null && dto.getCreationTime().length() != 0) {
		        	// The creation time is reformatted as day-month-year joined by dashes and
		        	// forms the start of the file name.
		        	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		        	Calendar calendar =  DateFormater.parseDate(dto.getCreationTime()); 
		        	filename = sdf.format(calendar.getTime());
		        }
		        
		        // The name wins over the description, and either is used only when it is non-empty
		        // and free of '?' and '&'. Parts are joined with a dot, so with no creation time
		        // the file name begins with a dot, e.g. ".Report".
		        if ( dto.getName() != null && dto.getName().length() != 0 && 
		        	!dto.getName().contains("?") && !dto.getName().contains("&")) {
		        	filename = filename + "." + dto.getName();		        
		        } else if ( dto.getDescription() != null && dto.getDescription().length() != 0 && 
		        		   !dto.getDescription().contains("?") && !dto.getDescription().contains("&")) {
		        	filename = filename + "." + dto.getDescription();
		        }
		        
		        if ( dto.getSourceRecordTargetInfo() != null ) {
		        	List<String> pidSegments = dto.getSourceRecordTargetInfo();
		        	for (String pid : pidSegments) {
		        		// Each PID-5 entry adds its own part: "PID-5|A^B" becomes "A B" with the
		        		// carets turned into spaces, and blank results are skipped.
		        		if ( pid.startsWith("PID-5|") ) {
		        			// found PID-5 - Patient Name
		        			String patientName = pid.replace("PID-5|", "").replaceAll("\\^", " ").trim();
		        			if (patientName.length() != 0) {
		        				filename = filename + "." + patientName;
		        			}
		        		}
		        	}
		        }
		        
		        // An extension is added only if the name does not already end with it. The tests
		        // run in order, so a MIME type such as "application/dicom+xml" gets ".dcm" before
		        // the "xml" test is reached, and unlisted types get no extension.
		        if ( filename != null && dto.getMimeType() != null && dto.getMimeType().length() != 0 ) {
	        		// try to add a useful extension to the file...
		            if ( dto.getMimeType().equalsIgnoreCase("application/pdf")) {
		            	if (!filename.endsWith(".pdf")) {
		            		filename = filename + ".pdf";
		            	}
		            } else if (dto.getMimeType().equalsIgnoreCase("application/dicom") 
		            		|| dto.getMimeType().contains("dicom")) {
		            	if (!filename.endsWith(".dcm")) {
		            		filename = filename + ".dcm";
		            	}
		            } else if (dto.getMimeType().equalsIgnoreCase("text/xml") 
		            		|| dto.getMimeType().contains("xml")) {
		            	if (!filename.endsWith(".xml")) {
		            		filename = filename + ".xml";
		            	}
		            } else if (dto.getMimeType().equalsIgnoreCase("text/plain") || dto.getMimeType().equalsIgnoreCase("plain/text")) {
		            	if (!filename.endsWith(".txt")) {
		            		filename = filename + ".txt";
		            	}
		            } else if (dto.getMimeType().equalsIgnoreCase("image/jpg") 
		            		|| dto.getMimeType().equalsIgnoreCase("image/jpeg")) {
		            	if (!filename.endsWith(".jpg")) {
		            		filename = filename + ".jpg";
		            	}
		            } else if (dto.getMimeType().equalsIgnoreCase("image/png")) {
		            	if (!filename.endsWith(".png")) {
		            		filename = filename + ".png";
		            	}
		            } else if (dto.getMimeType().equalsIgnoreCase("image/tiff")) {
		            	if (!filename.endsWith(".tiff")) {
		            		filename = filename + ".tiff";
		            	}
		            } else if (dto.getMimeType().contains("json")) {
		            	if (!filename.endsWith(".json")) {
		            		filename = filename + ".json";
		            	}
		            } 
		        }
		        
		        // filename starts as "" and is only ever appended to, so this block always runs.
		        // With nothing collected, the path becomes "LoaderServlet/?".
		        if (filename != null) {
		        	// The encoded file name goes both into the path after LoaderServlet/ (spaces as
		        	// "%20") and into the fileName parameter.
		        	loaderUri = loaderUri.replace("LoaderServlet?", "LoaderServlet/" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20") + "?");
		        	loaderUri = loaderUri + "&fileName=" + URLEncoder.encode(filename, "UTF-8");
		        }
		        
		        dto.setLoaderUri( loaderUri );
				
			}
		};
    } 
    
    
    /**
     * Called by start(); it dispatches on whether a patient-ID list was given.
     */
    public void run() {    	
        try {
        	if (xdsPatientIDs == null) {
                this._queryPatContent();        		
        	} else {
        		this.queryPatientContent();
        	}
        } catch (Exception e) {
            // The exception is kept for the caller to read. This includes the partial-error
            // exception thrown after content was already stored.
            this._threadedExc = e;
            _t.error("XdsSQThread.run: _queryPatContent() had an ERROR: " + e.getMessage(), e);
        } finally {
        	long start = System.currentTimeMillis();
            // Releasing in finally wakes the waiting caller on success and failure alike, so it
            // never sits out the full time limit after the worker ends.
            this._lock.releaseLock();
            _t.debug("XdsSQThread.run: releaseLock after " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Single-ID path for both CMPD and stored queries; if neither query is set, nothing is queried
     * and _patContent stays null.
     */
    private void _queryPatContent() throws Exception {
    	long startAll = System.currentTimeMillis();
    	_t.info("XdsSQThread._queryPatContent: with xdsPatId= " + this._xdsPatId);
        if (_cmpdQuery != null) {            
            // The CMPD connector takes only the first argument value of the PatientId. The cast
            // relies on the CMPD constructor having stored a CmpdQArgs.
            this._patContent = CMPDConsConnector.queryCMPD(_cmpdQuery, _ap, _xdsPatId.getArgumentValues()[0], (CmpdQArgs) _qArgs, _docValidator, _t);
        } else if (_storedQ != null){            
            this._patContent = XDSConsConnector.queryXDS(_storedQ, _ap, _xdsPatId, _qArgs, _xdsQImpl, this._docValidator, _t);
            
            // Partial errors are read from the query object after the call. The content from
            // queryXDS is kept, and the mapped errors are exposed through getPartialErrors().
            List<PartialError> partE = _storedQ.getPartialSuccessErrorList();
            if (partE != null && partE.size() > 0) {
            	_t.warn("XdsSQThread._queryPatContent: found " + partE.size() + " PartialErrors from XCA ");
            	_partialErrors = EhrXdsConsMapper.mapPartialErrors(partE);            	
            	
            	// Thrown after _patContent is set, so the caller receives both the content and
            	// this exception, the latter via getThreadedExc().
            	throw new EhrXdsPartErrorException(EhrExceptionCode.XDSCONS, "XCA_PARTIAL_ERROR_FOUND");
            }
            
        }
        _t.info("XdsSQThread._queryPatContent: done in " + (System.currentTimeMillis()-startAll) + " ms.");        
    }

    
    /**
     * List path: calls the list overload of queryXDS without an XdsQueryImpl and does not check
     * for partial errors.
     */
    private void queryPatientContent() throws Exception {
    	long startAll = System.currentTimeMillis();
    	_t.info("XdsSQThread._queryPatContent: with xdsPatId= " + this.xdsPatientIDs);
        this._patContent = XDSConsConnector.queryXDS(_storedQ, _ap, xdsPatientIDs, _qArgs, this._docValidator, _t);        
        _t.info("XdsSQThread._queryPatContent: done in " + (System.currentTimeMillis()-startAll) + " ms.");
    }

	/**
	 * @return the storedQ
	 */
	public XdsQualifiedQuery getStoredQ() {
		return _storedQ;
	}

	/**
	 * @param storedQ the storedQ to set
	 */
	public void setStoredQ(XdsQualifiedQuery storedQ) {
		this._storedQ = storedQ;
	}

	/**
	 * @return the xdsPatId
	 */
	public PatientId getXdsPatId() {
		return _xdsPatId;
	}

	/**
	 * @param xdsPatId the xdsPatId to set
	 */
	public void setXdsPatId(PatientId xdsPatId) {
		this._xdsPatId = xdsPatId;
	}

	/**
	 * @return the threadedExc
	 */
	public Exception getThreadedExc() {
		return _threadedExc;
	}

	/**
	 * Returns null unless the single-ID stored query reported partial errors.
	 */
	public ArrayList<XdsQPartialError> getPartialErrors() {
		return this._partialErrors;
	}
}
