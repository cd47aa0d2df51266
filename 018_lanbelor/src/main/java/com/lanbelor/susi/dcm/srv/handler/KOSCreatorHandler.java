/*
 * Turns study info files into Key Object Selection (KOS) documents in an XDS repository. The files
 * in a directory are read oldest first. For each file that is ready and old enough, the code looks
 * up any earlier KOS for the study in an XDS registry, runs an image-level DICOM C-FIND to collect
 * the study's instances, builds a KOS dataset from the results and submits it, marking it as a
 * replacement when exactly one earlier KOS exists. classLoaded must run before execute: it fills
 * the configuration fields that execute and every helper read. A processed file is moved to
 * success or failed, and every checked file is set back to a consistent state.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.dicom.kos.KeyObjectCreator;
import com.lanbelor.dicom.kos.KeyObjectParser;
import com.lanbelor.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.dicom.kos.dataobject.KeyObjectLoadData;
import com.lanbelor.dicom.kos.dataobject.LoadableImage;
import com.lanbelor.dicom.kos.dataobject.SelectedDataset;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.dcm.client.FindListener;
import com.lanbelor.susi.dcm.client.FindScu;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.susi.dcm.srv.util.STLContentDcmDataset;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.net.Association;
import org.dcm4che.net.Dimse;

/**
 * Handler driven by the daemon framework; one instance keeps the configuration loaded in
 * classLoaded and reuses it across all its execute runs.
 */
@SuppressWarnings("serial")
public class KOSCreatorHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance>
{
	
	/**
	 * Transfer syntax UID used both for the file meta information of the created KOS and for
	 * encoding it to bytes, so the dump file and the submitted document share one encoding.
	 */
	private final static String TSX_EVR_LE = "1.2.840.10008.1.2.1";

	/**
	 * Source ID put on each submission set; classLoaded fails when the attribute is missing.
	 */
	private String xdsSourceId;
	
	/**
	 * Attribute names looked up on configured code items to get the code value and coding scheme
	 * of each XDS classification.
	 */
	private final static String CI_ATTR_CODE = "code";
	private final static String CI_ATTR_SCHEME = "codingScheme";
	
	/**
	 * Directory scanned for info files, and the parent of the kosDumps folder; the default is
	 * "StudyInfo".
	 */
	private String studyInfoStoreDir;
	/**
	 * Age threshold given to InfoFileUtil.durationExceeded; the default "PT3H" is an ISO 8601
	 * duration of three hours.
	 */
	private String infoFileAge;
	/**
	 * Passed to InfoFileUtil.getInstance for each file.
	 */
	private boolean addHRInfo;
	
// ########################## TXN specific properties
	
	private boolean skipKOSQuery = false;
	/**
	 * When true, each created KOS is also written to a file under studyInfoStoreDir/kosDumps.
	 */
	private boolean dumpCreatedKOS = false;
	
	/**
	 * Web service endpoint queried for earlier KOS documents.
	 */
	private WSE kosQueryWSE;
	
	/**
	 * Query-side codes read with getCI; any of class, type or format may be null, and queryKOS
	 * then sends no filter for it.
	 */
	private CodeItem ciKosQueryMetadata;
	private CodeItem ciQueryClassCode;
	private CodeItem ciQueryTypeCode;
	private CodeItem ciQueryFormatCode;
	
	/**
	 * Chooses how a KOS is matched to a study: by eventCode inside the registry query or, when
	 * eventCode is absent, by a custom slot compared after the query.
	 */
	private CodeItem ciStyInstanceUIDMetadata;
	private CodeItem ciEventCode;
	/**
	 * Read only when eventCode is not configured, so it stays null whenever eventCode is present.
	 */
	private CodeItem ciCustomSlot;
	
	/**
	 * Default DICOM endpoint for the C-FIND; an info file can name another one through its DCME
	 * key.
	 */
	private DcmEndpointImpl dcme;
	
	/**
	 * Calling AE title set by determineCallingAET; findStudy overwrites it for a single C-FIND and
	 * then restores it.
	 */
	protected String callingAet = null; 
	
	// configured DICOM tags which are added to the C-FIND request dataset
	private CodeItem kosCreatorDcmTags = null;
	
// ########################## /TXN specific properties
	
// ########################## KOS submission

	private WSE kosSubmitWSE;
	
	/**
	 * Submit-side codes, all read with getCINotNull, so the metadata builders can call them
	 * without null checks.
	 */
	private CodeItem ciKosSubmitMetadata;
	private CodeItem ciSubmitClassCode;
	private CodeItem ciSubmitTypeCode;
	private CodeItem ciSubmitFormatCode;
	private CodeItem ciSubmitConfidentialityCode;
	private CodeItem ciSubmitEventCode;
	private CodeItem ciSubmitPracticeSettingCode;
	private CodeItem ciSubmitHealthcareFacilityCode;
	private CodeItem ciSubmitContentTypeCode;
	
	/**
	 * Looked up in createDocumentMetadata to get the display text of the local domain for the
	 * author institution.
	 */
	private Domains domains;
	
// ########################## /KOS submission

	@Override
	public void classLoaded() throws CodeSystemException
	{
		// The parent class sets up its state before any handler attribute or filter is read.
		super.classLoaded();

		// Each attribute falls back to the second argument when it is not configured.
		studyInfoStoreDir = handler().getAttrVal("studyInfoStoreDir", "StudyInfo");
		infoFileAge = handler().getAttrVal("infoFileAge", "PT3H");
		addHRInfo = handler().getAttrValBool("addHRInfo", false);
		skipKOSQuery = handler().getAttrValBool("skipKOSQuery", false);
		dumpCreatedKOS = handler().getAttrValBool("dumpCreatedKOS", false);
		
		xdsSourceId = handler().getAttrValNotNull("xdsSourceId");
		
// ########################## init TXN specific properties		
		kosQueryWSE = (WSE) handler().filter().findObject(new COBIteratorFilterGroup(new COBIteratorFilter[] {new COBIteratorFilterClass(WSE.class), new COBIteratorFilterIndexed("kosQueryWSE")}), true, true);
		
		kosSubmitWSE = (WSE) handler().filter().findObject(
				new COBIteratorFilterGroup(new COBIteratorFilter[] {	new COBIteratorFilterClass(WSE.class), 
																		new COBIteratorFilterIndexed("kosSubmitWSE") }), 
				true, 
				true);
		
		// A failed lookup is rethrown with a message naming the required item key and where it was
		// expected in the configuration.
		try
		{
			ciKosQueryMetadata = (CodeItem) handler().filter().findObject(new COBIteratorFilterIndexed("KOSQueryMetadata"), true, true);
		}
		catch(CodeSystemException cse)
		{
			throw new CodeSystemException("<Item key=\"KOSQueryMetadata\"> required on '" + handler().buildCfgHierarchyInfo() + "'", cse);
		}
		
		// getCI can give null for each of these three, and queryKOS checks for that.
		ciQueryClassCode = ciKosQueryMetadata.getCI("classCode");
		ciQueryTypeCode = ciKosQueryMetadata.getCI("typeCode");
		ciQueryFormatCode = ciKosQueryMetadata.getCI("formatCode");
		
		try
		{
			ciStyInstanceUIDMetadata = (CodeItem) handler().filter().findObject(new COBIteratorFilterIndexed("StyInstanceUIDMetadata"), true, true);
		}
		catch(CodeSystemException cse)
		{
			throw new CodeSystemException("<Item key=\"StyInstanceUIDMetadata\"> required on '" + handler().buildCfgHierarchyInfo() + "'", cse);
		}
		
		// When both eventCode and customSlot are configured, eventCode wins and customSlot is
		// never read.
		ciEventCode = ciStyInstanceUIDMetadata.getCI("eventCode");
		if (ciEventCode == null)
		{
			ciCustomSlot = ciStyInstanceUIDMetadata.getCI("customSlot");
			if (ciCustomSlot == null)
			{
				throw new CodeSystemException("either eventCode or customSlot must be configured '" + ciStyInstanceUIDMetadata.buildCfgHierarchyInfo() + "'");
			}
		}
		
		this.dcme = (DcmEndpointImpl) handler().filter().findObject(new COBIteratorFilterClass(DcmEndpointImpl.class), true, true);
		
		// Loading fails if neither the endpoint nor the handler supplies a calling AE title.
		determineCallingAET(dcme);
		
		try
		{
			kosCreatorDcmTags = (CodeItem) handler().filter().findObject(new COBIteratorFilterIndexed("KOSCreatorDcmTags"), true, true);
		}
		catch(CodeSystemException cse)
		{
			throw new CodeSystemException("<Item key=\"KOSCreatorDcmTags\"> required on '" + handler().buildCfgHierarchyInfo() + "'", cse);
		}
// ########################## /init TXN specific protperties
		
// ########################## init KOS submission properties	
		
		try
		{
			ciKosSubmitMetadata = (CodeItem) handler().filter().findObject(new COBIteratorFilterIndexed("KOSSubmitMetadata"), true, true);
		}
		catch(CodeSystemException cse)
		{
			throw new CodeSystemException("<Item key=\"KOSSubmitMetadata\"> required on '" + handler().buildCfgHierarchyInfo() + "'", cse);
		}
		
		// Unlike the query codes, every submit code is required, so a missing one stops loading
		// instead of failing later at submit time.
		ciSubmitClassCode = ciKosSubmitMetadata.getCINotNull("classCode");
		ciSubmitTypeCode = ciKosSubmitMetadata.getCINotNull("typeCode");
		ciSubmitFormatCode = ciKosSubmitMetadata.getCINotNull("formatCode");
		ciSubmitConfidentialityCode = ciKosSubmitMetadata.getCINotNull("confidentialityCode");
		ciSubmitEventCode = ciKosSubmitMetadata.getCINotNull("eventCode");
		ciSubmitHealthcareFacilityCode = ciKosSubmitMetadata.getCINotNull("healthcareFacilityCode");
		ciSubmitPracticeSettingCode = ciKosSubmitMetadata.getCINotNull("practiceSettingCode");
		ciSubmitContentTypeCode = ciKosSubmitMetadata.getCINotNull("contentTypeCode");
		
		// The resolved domains map each info file's query PID domain to the institution used for
		// the author.
		domains = handler().filter().resolveDomains("Domains");
		
// ########################## /init KOS submission properties	
		
	}
	
	
	/**
	 * Takes the endpoint's AE title first and falls back to the handler's callingAET attribute. It
	 * writes the callingAet field as a side effect, so a caller that must keep the previous value
	 * has to restore it.
	 */
	private void determineCallingAET(DcmEndpointImpl dcme) throws CodeSystemException
	{
		callingAet = dcme.getCallingAET();
		if (callingAet == null)
		{
			callingAet = handler().getAttrVal("callingAET", null);
		}
		
		if (callingAet == null)
		{
			throw new CodeSystemException("either attribtue 'callingAET' has to be configured on DCME or handler '" + handler().buildCfgHierarchyInfo() + "'");
		}
	}


	/**
	 * Processes every info file in one pass. Each per-file error is caught inside the loop and
	 * moves only that file to failed. Errors outside the per-file try, such as listing files or
	 * creating the InfoFileUtil, end the run and are rethrown as SException. Otherwise the handler
	 * returns CONTINUE.
	 */
	@Override
	public HandlerTerminationCondition execute(final DaemonTransactionInstance trans) throws SException
	{
		final STL stl = trans.stl();
		
		try
		{
			// Files are handled oldest first.
			File[] infoFiles = InfoFileUtil.oldestFirst(studyInfoStoreDir);
			
			stl.info("found '" + infoFiles.length + "' infoFiles to process");
			
			for(File file : infoFiles)
			{
				// This call lies outside the per-file try, so a failure here aborts the whole run
				// instead of only failing this file.
				InfoFileUtil infoFileUtil = InfoFileUtil.getInstance(file, studyInfoStoreDir, addHRInfo, stl);
				
				stl.info("checking infoFile: " + file.getName());
				
				try
				{
					// set file state first to processing:
					
					try
					{
						// A false result means the file is still being received; continue skips
						// it, and the finally block still resets its state.
						boolean readyForProcessing = infoFileUtil.setStateProcessing(stl);
						if (!readyForProcessing)
						{
							stl.info("infoFile currently in state '" + InfoFileUtil.State.receiving + "' --> processing again next time");
							continue;
						}
					}
					catch(Exception stateError)
					{
						// A state error skips the file without moving it to failed, so it is tried
						// again next run.
						stl.error("infoFile state error: " + stateError.getMessage(), stateError);
						continue;
					}
					
					// Parsing happens after the state change, so the file is read while marked as
					// processing.
					infoFileUtil.parseLocked(stl, InfoFileUtil.State.processing);
					
					String studyInstUID = infoFileUtil.getStudyInstanceUID();
					stl.debug("checking infoFile for studyInstanceUID: " + studyInstUID);

					// With the default PT3H, a file last updated two hours ago is not aged and is
					// left for a later run, while one updated four hours ago goes on.
					boolean agedFile = InfoFileUtil.durationExceeded(infoFileUtil.getLastUpdatedTime(), infoFileAge, stl);
					stl.debug("agedFile: " + agedFile);
					
					if (!agedFile)
					{
						stl.info("infoFile not old enough --> processing again next time");
						continue;
					}
					
					// Throwing here leads to the catch below, which moves the file to failed.
					if (!infoFileUtil.pixQFoundXdsIds())
					{
						stl.warn("No XdsIds available for KOS query --> processing FAILED!");
						throw new SException(SExceptionInfoDCM.PAT_HAS_NO_XDSID, "No XdsIds available for KOS query", handler().buildCfgHierarchyInfo());
					}
					
					stl.info("processing infoFile for studyInstanceUID: " + studyInstUID);
					
					XdsDoc prevKOSDoc = null;
					// locXdsPID starts as the first ID in CX form. When the query runs, the loop
					// overwrites it with each ID, so for IDs [A, B] the submission uses B; with
					// skipKOSQuery set it stays A.
					List<String> xdsIds = infoFileUtil.getXdsPIDs();
					String locXdsPID = InfoFileUtil.toXdsCX(xdsIds.get(0));
					if (!skipKOSQuery)
					{
						// run KOS query for all xdsIds, if no KOS was found for any xdsId --> KOS == null
						List<XdsDoc> kosDocs = new ArrayList<XdsDoc>();
						// queryKOS already throws when one ID has several matches; this loop
						// collects matches across all IDs, and two or more in total also fail.
						for(String xdsId : xdsIds)
						{
							xdsId = InfoFileUtil.toXdsCX(xdsId);
							
							stl.info("query for KOS with xdsPatId: " + xdsId);
							
							XdsDoc kosDoc = queryKOS(xdsId, studyInstUID, trans);
							if (kosDoc != null)
							{
								kosDocs.add(kosDoc);
							}
							locXdsPID = xdsId;
						}
						// No match submits a new KOS, and exactly one match makes prevKOSDoc the
						// document to replace.
						if (kosDocs.size() == 0)
						{
							stl.info("No prev. KOS found --> Submit new one"); 
						}
						else if (kosDocs.size() == 1)
						{
							prevKOSDoc = kosDocs.get(0);
							stl.info("Prev. KOS found --> replace with new one");
						}
						else if (kosDocs.size() > 1)
						{
							stl.error("found multiple KOS --> processing FAILED!");
							throw new SException(SExceptionInfoDCM.KOS_CREATOR_MULTIPLE_KOS_FOUND, "found multiple KOS for StudyInstanceUID '" + studyInstUID + "'", handler().buildCfgHierarchyInfo());
						}
					}
					
					// The image-level results become the instance list of the KOS, so an empty
					// study fails the file.
					List<Dataset> findResult = findStudy(infoFileUtil, studyInstUID, trans);
					stl.info("found '" + findResult.size() + "' images in study.");
					if (findResult.size() == 0)
					{
						stl.error("no images found for creating KOS --> processing FAILED!");
						throw new SException(SExceptionInfoDCM.KOS_CREATOR_FIND_RESULT_EMPTY, "no images found for creating KOS", handler().buildCfgHierarchyInfo());
					}
					
					// createKOS gives null only for an empty list, which was already rejected
					// above.
					Dataset kosDS = createKOS(findResult, trans); 
					if (kosDS == null)
					{
						stl.error("could not create KOS --> processing FAILED!");
						throw new SException(SExceptionInfoDCM.KOS_CREATOR_ERROR, "could not create KOS", handler().buildCfgHierarchyInfo());
					}
					
					DcmObjectFactory dof =  DcmObjectFactory.getInstance();
					// The file meta information must be set before writeFile, because both the
					// dump and datesetToByteA write in file format with this transfer syntax.
					kosDS.setFileMetaInfo(dof.newFileMetaInfo(kosDS, TSX_EVR_LE));
					
					if (dumpCreatedKOS)
					{
						// The dump is named by study UID, so a later run for the same study
						// overwrites the earlier dump.
						File dumpDir = new File(studyInfoStoreDir + File.separatorChar + "kosDumps");
						dumpDir.mkdirs();
						DcmEncodeParam dep = DcmEncodeParam.valueOf(kosDS.getFileMetaInfo().getTransferSyntaxUID());
						
						kosDS.writeFile(new File(dumpDir, studyInstUID + "_KOS.dcm"), dep);
					}
					
					// The local PID and its domain come from the info file; the XDS PID is the one
					// chosen above.
					submitKOS(prevKOSDoc, kosDS, infoFileUtil.getQueryPID(), infoFileUtil.getQueryPIDDomain(), locXdsPID, trans);
					stl.info("processing success for: " + infoFileUtil.getStudyInstanceUID());
					// The file reaches success only after submitKOS returned without an exception.
					infoFileUtil.moveSuccess();
				}
				catch(Exception e)
				{
					// Any failure moves the file to failed and is logged at WARN level without
					// being rethrown, so the loop goes on with the next file.
					processingFailed(e.getMessage(), infoFileUtil, stl);
					stl.addException(STLLevel.WARN, new STLException(e));
				}
				finally
				{
					// Runs on every path, including the continue statements above.
					infoFileUtil.setStateConsistent(stl);
				}
			}
			
		}
		catch(Exception e)
		{
			// Errors outside the per-file handling are wrapped as KOS_CREATOR_ERROR unless they
			// already are an SException.
			if (!(e instanceof SException))
			{
				e = new SException(SExceptionInfoDCM.KOS_CREATOR_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), (Throwable)e);
			}
			throw (SException)e;
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Logs the reason with the info file name, then moves the file to failed.
	 */
	private void processingFailed(String reason, InfoFileUtil infoFileUtil, STL stl)
	{
		stl.warn("processing failed for: " + infoFileUtil.getInfoFileName() + " Reason: " + reason);
		infoFileUtil.moveFailed();
	}

	/**
	 * Builds the document and submission set metadata, encodes the KOS, and sends one document to
	 * kosSubmitWSE with the transaction's security assertions. Errors that are not already an
	 * SException are wrapped as KOS_CREATOR_XDSSUBMIT_ERROR, and the log part opened here is
	 * closed in finally on every path.
	 */
	private void submitKOS(XdsDoc prevKOSDoc, Dataset kosDS, String localPatId, String localDomainId, String xdsPatId, DaemonTransactionInstance trans) throws Exception
	{
		
		STL stl = trans.stl();
		stl.startPart(this.getClass(), "submitKOS");
		try
		{
			DocumentMetadata dm = null;
			dm = createDocumentMetadata(kosDS, localDomainId, localPatId, xdsPatId);
		
			if (prevKOSDoc != null)
			{
				// The earlier entry's ID becomes the parent document ID, and the relationship
				// "RPLC" marks the new KOS as its replacement.
				XdsValueString prevDocUUID = (XdsValueString) prevKOSDoc.getValue(XdsDoc.T_ID);
				stl.info("prev. KOS found with UUID '" + prevDocUUID + "' --> REPLACE");
				
				dm.setParentDocumentID((String) prevDocUUID.value());
				dm.setParentDocumentRelationship("RPLC");
			}
			
			SubmissionSetMetadata ssm = createSubmissionSet(localPatId, xdsPatId, xdsSourceId);
			
			SourceDocument[] documents = new SourceDocument[1];
			
			// Relies on execute having set the file meta information on kosDS first.
			byte[] dsB = datesetToByteA(kosDS, TSX_EVR_LE);
					
			documents[0] = new SourceDocument(dsB, dm);
			
			stl.addContent(STLLevel.TRACE, new STLContentString(dm.toString(), "KOS - XDSDocumentMetadata"));
			stl.addContent(STLLevel.TRACE, new STLContentString(ssm.toString(), "KOS - XDSSubmissionSetMetadata"));
			MetadataCreator mc = new MetadataCreator(documents, ssm, null);
			mc.getSubmissionSetMetadata().setSourceID(xdsSourceId);
			XdsSourceRequest source = new XdsSourceRequest();
			// Security assertion elements are built for this endpoint and transaction on every
			// submission.
			XdsB12Endpoint endpoint = new XdsB12Endpoint(kosSubmitWSE, SusiSoapSecurityTransaction.assertionElements4WSE(kosSubmitWSE, trans));
			// The cast requires the transaction's STL to be an STLSoap; otherwise the
			// ClassCastException is wrapped by the catch below.
			source.request(mc.create(), documents, endpoint, (STLSoap)stl);
		}
		catch(Exception e)
		{
			if (!(e instanceof SException))
			{
				e = new SException(SExceptionInfoDCM.KOS_CREATOR_XDSSUBMIT_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
			throw (SException)e;
		}
		finally 
		{
			stl.stopActPart();
		}
	}

	/**
	 * Writes the dataset in DICOM file format, with the given transfer syntax, into memory and
	 * returns the bytes. The dataset must already carry file meta information. Closing a
	 * ByteArrayOutputStream has no effect, so the bytes stay readable afterwards.
	 */
	public byte[] datesetToByteA(Dataset ds, String transferSyntaxUID) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
			
		ds.writeFile(out, DcmEncodeParam.valueOf(transferSyntaxUID));
		out.close();
		
		return out.toByteArray();
	}
	


	/**
	 * Stamps the submission time with the current time, uses the XDS patient ID, and takes the
	 * content type code from the configured item.
	 */
	private SubmissionSetMetadata createSubmissionSet(String localPatientId,
			String xdsPatientId, String xdsSourceId) throws Exception
	{
		SubmissionSetMetadata ssm = new SubmissionSetMetadata();
		ssm.setSubmissionTime(Calendar.getInstance());
		ssm.setPatientID(xdsPatientId);
		ssm.setSourceID(localPatientId);
		ssm.setSourceID(xdsSourceId);
		ssm.setDescription("Automatic created KeyObjectSelection document");
		ssm.setName("ExampleVendor Submission");		
		ssm.setContentTypeCode(new IHEClassification(   ciSubmitContentTypeCode.getAttrValNotNull(CI_ATTR_CODE), 
				 										ciSubmitContentTypeCode.getDisplay(), 
				 										ciSubmitContentTypeCode.getAttrValNotNull(CI_ATTR_SCHEME)));
		
		return ssm;
	}

	/**
	 * Fills the document metadata from values in the KOS dataset and the configured submit codes.
	 * Optional dataset values are added only when they are non-null and non-empty.
	 */
	private DocumentMetadata createDocumentMetadata(Dataset dataset, String localDomainId, String localPID, String xdsPID) throws Exception
	{
		
		DocumentMetadata dm = new DocumentMetadata();
		dm.setMimeType(new MimeType("application/dicom", "application/dicom"));
		dm.setFormatCode(new IHEClassification( ciSubmitFormatCode.getAttrValNotNull(CI_ATTR_CODE), 
												ciSubmitFormatCode.getDisplay(), 
												ciSubmitFormatCode.getAttrValNotNull(CI_ATTR_SCHEME)));	
		dm.setLanguageCode("de-at");
		// creationTime (StudyDate / StudyTime)
		Date d = dataset.getDateTime(0x00080020, 0x00080030);
		// Falls back to the current time when the dataset has no study date and time.
		if (d == null)
		{
			dm.setCreationTime(Calendar.getInstance());
		}
		else
		{
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			dm.setCreationTime(c);
		}
		// patient ID
		dm.setPatientID(xdsPID);
		// author
		Domain localDom = domains.domain(localDomainId);
		String instDisplay = localDom.display();
		// For example, a domain with display "Radiology" and ID "1.2.3" gives
		// "Radiology^^^^^&1.2.3&ISO".
		String institution = instDisplay + "^^^^^&" + localDomainId + "&ISO";
		List<String> authorInstitution = new ArrayList<String>();
		authorInstitution.add(institution);
		List<AuthorMetadata> author = new ArrayList<AuthorMetadata>();
		author.add(new AuthorMetadata(authorInstitution, "ExampleVendor", null));
		dm.setAuthor(author);
		// name
		
		String modality = null;
		// The modality of the first loadable image in the parsed KOS is used; a parse failure is
		// only printed, and modality stays null.
		try
		{
			KeyObjectLoadData ld = new KeyObjectParser().parseKOSDataset(dataset);
			if (ld != null)
			{
				LoadableImage[] images = ld.getLoadableImage();
				if (images != null && images.length != 0)
				{
					modality = images[0].getModality();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The name rules work out as follows: modality "CT" and description "Thorax" give "CT -
		// Thorax", only the description gives "Thorax", only the modality gives "CT", and neither
		// keeps the default text.
		String name = "ExampleVendor KOS Document";
		String styDsc = dataset.getString(0x00081030);
		if ((styDsc != null) && (styDsc.length() != 0))
		{
			if ((modality != null) && (modality.length() != 0))
			{
				name = modality + " - " + styDsc;
			}
			else
			{
				name = styDsc;
			}

			dm.addCustomSlot("studyDescription", styDsc);
		}
		else
		{
			if ((modality != null) && (modality.length() != 0))
			{
				name = modality;
			}			
		}
		dm.setName(name); 
		// description
		dm.setDescription("ExampleVendor KOS Document");
		// source record target ID
		dm.setSourceRecordTargetID(localPID);
		// source record target info
		List<String> targetInfo = new ArrayList<String>();
		// Entries use the "field|value" form; PID-5 and PID-7 are added only when the dataset has
		// a name and birth date.
		targetInfo.add("PID-3|"+localPID);
		// name and birth date where the study has them (an image may leave them empty)
		String patName = dataset.getString(0x00100010);
		if ((patName != null) && (patName.length() != 0))
			targetInfo.add("PID-5|"+patName);
		String birthDate = dataset.getString(0x00100030);
		if ((birthDate != null) && (birthDate.length() != 0))
			targetInfo.add("PID-7|"+birthDate);
		dm.setSourceRecordTargetInfo(targetInfo);
		// class code
		dm.setClassCode(new IHEClassification(  ciSubmitClassCode.getAttrValNotNull(CI_ATTR_CODE), 
												ciSubmitClassCode.getDisplay(), 
												ciSubmitClassCode.getAttrValNotNull(CI_ATTR_SCHEME)));
		// confidentiality code
		dm.addConfidentialityCode(new IHEClassification(    ciSubmitConfidentialityCode.getAttrValNotNull(CI_ATTR_CODE), 
															ciSubmitConfidentialityCode.getDisplay(), 
															ciSubmitConfidentialityCode.getAttrValNotNull(CI_ATTR_SCHEME)));
		// event code
		List<IHEClassification> eventCodes = new ArrayList<IHEClassification>();
		// The accession number becomes an event code with fixed display and scheme, plus a custom
		// slot.
		if ((dataset.getString(0x00080050) != null) && (dataset.getString(0x00080050).length() != 0))
		{
			eventCodes.add(new IHEClassification(dataset.getString(0x00080050), "AccessionNumber", "DCM"));
			dm.addCustomSlot("accessionNumber", dataset.getString(0x00080050));
		}
		// The code value is the study UID itself; only the display and scheme come from
		// ciSubmitEventCode. queryKOS searches this same form when the query-side eventCode has
		// the same scheme.
		if ((dataset.getString(0x0020000D) != null) && (dataset.getString(0x0020000D).length() != 0))
		{
			eventCodes.add(new IHEClassification(   dataset.getString(0x0020000D), 
													ciSubmitEventCode.getDisplay(), 
													ciSubmitEventCode.getAttrValNotNull(CI_ATTR_SCHEME)));
			dm.addCustomSlot("studyInstanceUID", dataset.getString(0x0020000D));
		}
		// Each of these slots is added only when its dataset value is present and non-empty.
		if ((dataset.getString(0x00080090) != null) && (dataset.getString(0x00080090).length() != 0))
		{
			dm.addCustomSlot("referringPhysician", dataset.getString(0x00080090));
		}
		if ((dataset.getString(0x00200010) != null) && (dataset.getString(0x00200010).length() != 0))
		{
			dm.addCustomSlot("studyId", dataset.getString(0x00200010));
		}
		if ((dataset.getString(0x0008103E) != null) && (dataset.getString(0x0008103E).length() != 0))
		{
			dm.addCustomSlot("seriesDescription", dataset.getString(0x0008103E));
		}
		if ((dataset.getString(0x00201208) != null) && (dataset.getString(0x00201208).length() != 0))
		{
			dm.addCustomSlot("numberStudyRelatedInstances", dataset.getString(0x00201208));
		}
		// The list may be empty when the dataset has neither value.
		dm.setEventCode(eventCodes);
		// healthcare facility code
		dm.setHealthcareFacilityCode(new IHEClassification( ciSubmitHealthcareFacilityCode.getAttrValNotNull(CI_ATTR_CODE), 
				ciSubmitHealthcareFacilityCode.getDisplay(), 
				ciSubmitHealthcareFacilityCode.getAttrValNotNull(CI_ATTR_SCHEME)));
		// practice setting code
		dm.setPracticeSettingCode(new IHEClassification(    ciSubmitPracticeSettingCode.getAttrValNotNull(CI_ATTR_CODE), 
															ciSubmitPracticeSettingCode.getDisplay(), 
															ciSubmitPracticeSettingCode.getAttrValNotNull(CI_ATTR_SCHEME)));
		// type code
		dm.setTypeCode(new IHEClassification(   ciSubmitTypeCode.getAttrValNotNull(CI_ATTR_CODE), 
												ciSubmitTypeCode.getDisplay(), 
												ciSubmitTypeCode.getAttrValNotNull(CI_ATTR_SCHEME)));
		return dm;
	}
	
// ############################### TXN execution methods
	

	private List<Dataset> findStudy(InfoFileUtil infoFileUtil, String styUid, final DaemonTransactionInstance trans) throws SException
	{
		final STL stl = trans.stl();
		stl.startPart(this.getClass(), "findStudy");
		
		// The one-element array lets the anonymous listener change the flag, since captured locals
		// must be final.
		final Object lockObj = new Object();
		final boolean[] findDone = new boolean[] {false};
		
		final FindScu findScu = new FindScu("1.2.840.10008.5.1.4.1.2.2.1", null, null, stl);
		
		try
		{
			final List<Dataset> cFindResult = new ArrayList<Dataset>();
			
			FindListener findListener = new FindListener()
			{

				@Override
				public void warnErrorStatus(Association association, Dimse dimse)
				{
					Command command = dimse.getCommand();
					int status = command.getStatus();
					findScu.closeAssoc();
					stl.error("C-FIND failed with status: "+status+" --> release lock now");
					synchronized(lockObj)
					{
						findDone[0] = true;
						lockObj.notify();
					}
				}

				@Override
				public void pendingResult(Dataset ds)
				{
					cFindResult.add(ds);
				}

				@Override
				public void finished()
				{
					findScu.closeAssoc();
					trans.stl().trace("C-FIND finished --> release lock now");
					synchronized(lockObj)
					{
						findDone[0] = true;
						lockObj.notify();
					}
				}};
				findScu.setFindListener(findListener);
				
			// The patient ID used for DICOM comes from the info file, and the study UID restricts
			// the query.
			Dataset ds = createCFindRq(infoFileUtil.getQueryPID4Dcm(), styUid, stl);
			
			
			trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(ds, "C-FIND-RQ - Dataset"));

			// DCME to send the C-FIND to
			DcmEndpointImpl dcme2Use = dcme;
			// Kept because determineCallingAET overwrites the callingAet field.
			String defaultCallingAet = callingAet;
			String callingAet2Use = callingAet;
			
			// With no key the default endpoint is used. If the lookup fails, the error is logged
			// and the C-FIND goes to the default endpoint with the default AE title.
			String dcmeKey = infoFileUtil.getStoreDCMEKey();
			if(null != dcmeKey)
			{
				// use the DCME referenced in the infoFile

				stl.info("found dcmeKey '" + dcmeKey + "' in infoFile --> using this DCME for C-FIND");
				try
				{
					EndpointsImpl eps = (EndpointsImpl) handler().filter().resolveHierarchicalNN("Endpoints");
					dcme2Use = (DcmEndpointImpl)eps.filter().resource(dcmeKey);
					// The AET resolved here applies to this C-FIND only; the callingAet field is
					// restored afterwards for later files that use the default DCME.
					determineCallingAET(dcme2Use);
					callingAet2Use = callingAet;
				}
				catch(CodeSystemException e)
				{
					stl.error("Could not find DCME referenced in infoFile", e);
				}
				finally
				{
					// Restores the field even after a failed lookup, so later files again start
					// from the default AE title.
					callingAet = defaultCallingAet;
				}
			}
				
			stl.info("performing C-FIND to: "+dcme2Use+" with callingAET: "+callingAet2Use);
			
			findScu.openAssoc(dcme2Use, callingAet2Use, stl);
			findScu.doFind(ds);
			
			trans.stl().trace("wait on lock until C-FIND is finished ...");
			// The flag is checked under the lock in a loop, so a notify that arrives before wait
			// starts is not lost, and a spurious wakeup cannot end the wait early.
			synchronized (lockObj)
			{
				while (!findDone[0])
				{
					lockObj.wait();
				}
			}
			trans.stl().trace("lock is released --> C-FIND finished"); 
			
			return cFindResult;
		}
		catch(Exception e)
		{
			if (!(e instanceof SException))
			{
				e = new SException(SExceptionInfoDCM.C_FIND_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), (Throwable)e);
			}
			throw (SException)e;
		}
		finally
		{
			// Closes the association on every path, including exceptions from openAssoc or doFind.
			findScu.closeAssoc();
			stl.stopActPart();
		}
	}	


	/**
	 * Returns null for a null or empty list. Otherwise it wraps each C-FIND result in a
	 * SelectedDataset and builds the KOS with a fixed title code. When retrieveAET is configured,
	 * that title and retrieveLocation are written for every instance.
	 */
	private Dataset createKOS(List<Dataset> listDs, DaemonTransactionInstance trans)
	{
		STL stl = trans.stl();
		stl.startPart(this.getClass(), "createKOS");
		if (listDs == null || listDs.size() == 0)
		{
			stl.debug("creating KOS for '0' instances --> creation skipped");
			return null;
		}
		
		stl.debug("creating KOS for '" + listDs.size() + "' instances");
		try
		{
			String user = STLDevice.SpiritGateway+"/" + STLActor.KOSCreator;
			String desc = "automated KOS creation";

			String cfgRetrieveAET = handler().getAttrVal("retrieveAET", null);
			
			// An empty retrieveAET counts as unset; only a non-empty value overrides what the
			// C-FIND results carry.
			boolean overwriteRetrAET = cfgRetrieveAET!= null && cfgRetrieveAET.length() > 0;
			String retrLocation = handler().getAttrVal("retrieveLocation", null);
			
			SelectedDataset[] sdsA = new SelectedDataset[listDs.size()];
			if (overwriteRetrAET)
			{
				stl.info("got cfg'ed retrieveAET '" + cfgRetrieveAET + "' --> overwrite in KOS ");
				for(int i = 0; i < listDs.size(); i++)
				{
					sdsA[i] = new SelectedDataset(listDs.get(i), cfgRetrieveAET, retrLocation);
				}
			}
			else
			{
				for(int i = 0; i < listDs.size(); i++)
				{
					sdsA[i] = new SelectedDataset(listDs.get(i));
				}
			}
			
			// The document title code is "113000" "Of Interest" in scheme "DCM", version "1.0".
			KeyObjectInformation information = new KeyObjectInformation(new DicomCodeDefinition("DCM", "1.0", "113000", "Of Interest"), user, desc);
			KeyObjectCreationData data = new KeyObjectCreationData(information, sdsA);

			Dataset kos = new KeyObjectCreator().create(data);
			if (overwriteRetrAET)
			{
				// Also writes the configured title to the RetrieveAETitle tag (see createCFindRq)
				// at the top level of the KOS.
				kos.putXX(0x00080054, cfgRetrieveAET);
			}
			
			trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(kos, "KOS - Dataset"));
			
			return kos;
		}
		finally
		{
			stl.stopActPart();
		}
		
	}
	
	/**
	 * Queries the registry for approved entries of one XDS patient ID, filtered by whichever codes
	 * are configured. It returns null when nothing matches, the single match, or throws when more
	 * than one entry matches the study. Errors that are not an SException are wrapped as
	 * KOS_CREATOR_XDSQ_ERROR.
	 */
	private XdsDoc queryKOS(String xdsId, String studyInstUID, DaemonTransactionInstance trans) throws SException
	{
		STL stl = trans.stl();
		stl.startPart(this.getClass(), "queryKOS");
		stl.addPatID(xdsId);
		stl.addIndexIDs(studyInstUID);
		stl.info("performing XDSQuery with xdsId '" + xdsId + "' to find KOS for studyInstanceUID '" + studyInstUID + "'");
		
		// Built before the query so that both matching modes below can throw the same exception.
		SException mKOSFoundEx= new SException(SExceptionInfoDCM.KOS_CREATOR_MULTIPLE_KOS_FOUND, "found multiple KOS for xdsId '" + xdsId + "' and StudyInstanceUID '" + studyInstUID + "'", handler().buildCfgHierarchyInfo());
		
		try
		{
			XdsB12Endpoint endpoint = new XdsB12Endpoint(kosQueryWSE, SusiSoapSecurityTransaction.assertionElements4WSE(kosQueryWSE, trans));
			
			// Each filter holds one code combined with "or", and it is sent only when the matching
			// item is configured.
			CodeQueryParameter classCode = null;
			if (ciQueryClassCode != null)
			{
				classCode = new CodeQueryParameter(new CodeSchema[]{new CodeSchema(ciQueryClassCode.getAttrValNotNull(CI_ATTR_CODE), ciQueryClassCode.getAttrValNotNull(CI_ATTR_SCHEME))}, "or");
			}
			
			CodeQueryParameter typeCode = null; 
			if (ciQueryTypeCode != null)
			{
				typeCode = new CodeQueryParameter(new CodeSchema[]{new CodeSchema(ciQueryTypeCode.getAttrValNotNull(CI_ATTR_CODE), ciQueryTypeCode.getAttrValNotNull(CI_ATTR_SCHEME))}, "or");
			}

			CodeQueryParameter formatCode = null; 
			if (ciQueryFormatCode != null)
			{
				formatCode = new CodeQueryParameter(new CodeSchema[]{new CodeSchema(ciQueryFormatCode.getAttrValNotNull(CI_ATTR_CODE), ciQueryFormatCode.getAttrValNotNull(CI_ATTR_SCHEME))}, "or");
			}
			
			CodeQueryParameter eventCode = null; 
			if (ciEventCode != null)
			{
				// The code value is the study UID, so the registry itself returns only KOS entries
				// for this study.
				eventCode = new CodeQueryParameter(new CodeSchema[]{new CodeSchema(studyInstUID, ciEventCode.getAttrValNotNull(CI_ATTR_SCHEME))}, "or");
			}
			
			// Only entries with approved status are returned, so replaced or deprecated KOS
			// entries are not matched.
			String[] status = new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"};
	
			XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, (STLSoap)stl);
			
			SOAPMessage soap = query.getDocumentsForPatientUnparsed(null, new DocumentEntryPatientId(xdsId), classCode, typeCode, null, null, null, null, null, eventCode, null, null, formatCode, status, null, null, null);
			
			XdsQueryRspParser p = new XdsQueryRspParser(soap.getSOAPBody().getParentElement(), stl);
			// The response is checked before its documents are read.
			p.checkQueryRsp(trans.stl(), handler().buildCfgHierarchyInfo());
			
			XdsDocs docs = p.getDocs();
			XdsDoc kosDoc = null;
			
			if (docs == null || docs.size() == 0)
			{
				stl.info("no KOS found");
			}
			else
			{
				// query was already restricted by the StudyInstanceUID event code
				if (ciEventCode != null)
				{
					// The registry already filtered by study UID, so more than one result means
					// duplicates.
					if (docs.size() > 1)
					{
						throw mKOSFoundEx;
					}
					else
					{
						kosDoc = docs.get(0);
						logDocFound(kosDoc, stl);
					}
				}
				else
				{
					// match StudyUID against custom slot
					String slotName = ciCustomSlot.getAttrValNotNull("name");
					stl.debug("matching studyInstanceUID against customSlot '" + slotName + "'");
					for(XdsDoc doc : docs)
					{
						XdsValueString slotValue = (XdsValueString) doc.getValue(slotName);
						stl.debug("slotValue: " + slotValue);
						if ( slotValue != null && studyInstUID.equals(slotValue.value()) )
						{
							// match
							logDocFound(doc, stl);
							if (kosDoc != null)
							{
								throw mKOSFoundEx;
							}
							kosDoc = doc;
							
						}
					}
					if (kosDoc == null)
					{
						stl.info("no KOS found matching studyInstanceUID");
					}
				}
			}
			return kosDoc;
		}
		catch(Exception e)
		{
			if (!(e instanceof SException))
			{
				e = new SException(SExceptionInfoDCM.KOS_CREATOR_XDSQ_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), (Throwable)e);
			}
			throw (SException)e;
		}
		finally
		{
			stl.stopActPart();
		}
	}

	/**
	 * Reads the unique ID through T_UniqueID and logs it for a document that matched the study.
	 */
	private void logDocFound(XdsDoc doc, STL stl) throws SException
	{
		String docUniqueId = (String) XdsDoc.T_UniqueID.read(doc, true).value();
		stl.info("document with uniqueId '" + docUniqueId + "' matches StudyInstanceUID");
	}

	/**
	 * Builds the C-FIND request: first each configured tag as an empty attribute, then the fixed
	 * attributes. Because the fixed ones are put last, a configured tag with the same number gets
	 * the fixed value.
	 */
	private Dataset createCFindRq(String patId, String styUid, STL stl) throws SException
	{
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		
		for(CodeObject ci : kosCreatorDcmTags.iteratorChilds())
		{
			String tagDspl = ci.getDisplay();
			String tagIntStrg = ci.getValue();
			int tagInt = -1;
			try
			{
				 // Integer.decode accepts hex such as "0x00080020" or decimal; a non-numeric
				 // value, or a hex value above 0x7FFFFFFF, fails and becomes an UNHANDLED_TAG
				 // SException.
				 tagInt = Integer.decode(tagIntStrg);
				 // create emtpy attribute for tag
				 ds.putXX(tagInt);
			}
			catch(Exception no_int_tag)
			{
				throw new SException(SExceptionInfoDCM.UNHANDLED_TAG, handler().buildCfgHierarchyInfo(), no_int_tag);
			}
			stl.debug("add configured request tag: " + tagIntStrg +"/" + tagDspl);
		}
		
		// hardcode some standard attributes...
		ds.putXX(0x00080052, "IMAGE"); // QueryRetrieveLevel: IMAGE, or STUDY
		
		ds.putXX(0x00100020, patId); // PatientID
		ds.putXX(0x0020000D, styUid); // StudyInstanceUID
		// These are sent empty so each response carries the series, instance and retrieve AE
		// values the KOS references.
		ds.putXX(0x0020000E); // SeriesInstanceUID
		ds.putXX(0x00080018); // SOPInstanceUID
		ds.putXX(0x00080054); // RetrieveAETitle
		
		return ds;
	}
	
}
