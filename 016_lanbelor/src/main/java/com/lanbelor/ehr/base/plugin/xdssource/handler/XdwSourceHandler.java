/*
 * Runs a teleconsultation workflow over an XDS registry. It builds each request as three linked
 * documents (an accompanying-letter PDF, accompanying-data XML filled from a template, and a
 * workflow document that references both plus the DICOM study) and submits them into one folder.
 * It then moves that workflow through import, cancellation and redirection by replacing the
 * workflow document's task-status event code and submitting an updated version. Each public
 * operation passes through an SHandlerExecRspRq wrapper into a private method that calls the
 * session's archive, CDA, XDS source and XDS consumer plugins. A database row per consultation and
 * small properties files under the consultation config directory hold local state; the files map a
 * workflow document's unique ID to the accompanying-data ID that keys the row. Every state change
 * also assembles an A2R2 audit parameter set from the current user, the document's reference IDs
 * and its timestamps.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.rits.cloning.Cloner;
import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess;
import com.lanbelor.ehr.base.plugin.archive.data.ConsultationMoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaTemplateRq;
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionUserImpl;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQFolderRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolderContent;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.ehr.base.plugin.xdssource.util.ConsultationAccompanyingLetterPDFCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handler licensed against Component.XDW. Its XdsSourceEBPCfg configuration supplies the XDS
 * source lookup used on submit and the DBConnection, DBUser and DBPassword attributes read by
 * getDBConnection.
 */
public class XdwSourceHandler  extends EhrBasePluginHandler<XdsSourceEBPCfg> {

	public static final String HANDLER_NAME = "XdwSourceHandler";	
	/**
	 * Directory name passed to FileSystemUtil.createDirAndOrFile for generated PDF files. The file
	 * ID stored as a document's loaderUri names a file created in this directory.
	 */
	public static final String UPL_FILE_DIR = "XdsSrcUploadedFiles";
	
	/**
	 * Lazily loaded FacilityGDAIMapping scheme set, cached on this handler instance and never
	 * reloaded. importData and the three audit helpers load it when it is still null.
	 * workflowUpdate reads it without loading it, so an automatic import depends on importData
	 * having loaded it first.
	 */
	private SchemeSet facilityMapping = null;
	
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile() {
		return Component.XDW;
	}

	
// start submitConsultation	
	public XdsSrcSubmitRsp submitConsultation(XdwConsultationSubmitRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException{
		// Delegates to the submitConsultation wrapper below, whose exec overloads both end in
		// _submitConsultation.
		return (XdsSrcSubmitRsp)this.submitConsultation.execBase(rq, connectionContext, log);
	}
	
	/**
	 * Wrapper whose two exec overloads both call _submitConsultation. The overload without a
	 * connection context passes null, which is then handed unchanged to every plugin call
	 * downstream.
	 */
	private SHandlerExecRspRq<XdsSrcSubmitRsp,XdwConsultationSubmitRequest> submitConsultation = new SHandlerExecRspRq<XdsSrcSubmitRsp,XdwConsultationSubmitRequest>(this,"submitConsultation"){

		@Override
		protected XdsSrcSubmitRsp exec(XdwConsultationSubmitRequest rq, final STLSoap log)throws EhrException{
			return XdwSourceHandler.this._submitConsultation(rq, null, log);
		}
		
		@Override
		protected XdsSrcSubmitRsp exec(XdwConsultationSubmitRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws EhrException{
			return XdwSourceHandler.this._submitConsultation(rq, connectionContext, log);
		}
		
	};

	/**
	 * Submission path: move the study, resolve the patient and merge its identifiers, build the
	 * three documents, audit, submit, optionally import straight into the recipient's share, then
	 * record the consultation row. The request's source submission must hold at least three
	 * documents, used by position: index 0 becomes the accompanying data, index 1 the letter and
	 * index 2 the workflow document. Failures inside the try block come back as a response that
	 * carries the exception, not as a thrown exception.
	 */
	private XdsSrcSubmitRsp _submitConsultation(XdwConsultationSubmitRequest request , EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws EhrException{

		ArchiveEBPAccess archiveAccess = (ArchiveEBPAccess)getSession().getPluginAccess("ArchiveEBP");
		// The DICOM move runs before the try block, so a failing move propagates as an exception
		// rather than being folded into the response. Its result later supplies the study UID,
		// called AET, move AET, study description and study date for the workflow document, the
		// audit and the table row.
		MoveScuRsp dicomMoveResponse = archiveAccess.dcmMove(new ConsultationMoveScuRq(request.getKosData(), request.getMoveAET()), connectionContext, log);

		
		Connection dbConnection = null;
		try{
			
			
			//LPID/CPID beschaffen
			log.addContent(STLLevel.DEBUG, new STLContentClientDto(request.getPatient(), "XdwSourceHandler.submitConsultation prepare patient for workflow"));
			// The XDS source is looked up by home community or name from the request.
			// XdsPatientCreator then resolves the request's patient against it, and the returned
			// patient may carry identifiers the request's patient lacks.
			XdsSource xdwSource = ((XdsSourceEBPCfg)getCfg()).getXdsSourceForHomeComOrName(request.getXdsSource(), null, log);
			XdsPatient xdwPatient = new XdsPatientCreator(getSession(), xdwSource, null).getXdsPatient(request.getPatient(), connectionContext, log);
			log.addContent(STLLevel.DEBUG, new STLContentClientDto(xdwPatient.getPatient(), "XdwSourceHandler.submitConsultation patient after possible PIX add"));
			
			//Patient aktualisieren...
			log.debug("XdwSourceHandler.submitConsultation merge patient to get one with all ID's");
			// The request's own PID list is modified in place, so the later submit, audit and
			// insertDB all see the merged list.
			List<EhrPIDClientDto> sourcePatientPIDs = request.getPatient().getPid();
			List<EhrPIDClientDto> pixUpdatedPatientPIDs = xdwPatient.getPatient().getPid();
			// A PID from the resolved patient is appended unless some existing PID matches it on
			// both patient ID and domain universal ID. For example, if the request has 123 in
			// domain A and the resolved patient has 123 in A and 987 in B, only 987 in B is
			// appended.
			for(EhrPIDClientDto pixUpdatedPatientPID : pixUpdatedPatientPIDs){
				boolean pidContained = false;
				for(EhrPIDClientDto sourcePatientPID : sourcePatientPIDs){
					// The inner expression is true when IDs or domains differ or are missing.
					// Comparing it to false counts as a match only when both patient IDs and both
					// domain universal IDs are non-null and equal, so a null on either side never
					// matches and the PID gets appended.
					if(
							(
									(
											(sourcePatientPID.getPatientID() == null) ||
											(pixUpdatedPatientPID.getPatientID() == null) ||
											(!sourcePatientPID.getPatientID().equals(pixUpdatedPatientPID.getPatientID()))
									) ||
									(
											(sourcePatientPID.getDomain() == null) ||
											(pixUpdatedPatientPID.getDomain() == null) ||
											(sourcePatientPID.getDomain().getAuthUniversalID() == null) ||
											(pixUpdatedPatientPID.getDomain().getAuthUniversalID() == null) ||
											(!sourcePatientPID.getDomain().getAuthUniversalID().equals(pixUpdatedPatientPID.getDomain().getAuthUniversalID()))
									)
							) == false
							){
						pidContained = true;
					}
				}
				if(pidContained == false){
					sourcePatientPIDs.add(pixUpdatedPatientPID);
				}
			}
			log.addContent(STLLevel.DEBUG, new STLContentClientDto(request.getPatient(), "XdwSourceHandler.submitConsultation patient after merge"));
			
			
			// The folder from the request gets a fresh OID and UUID and is flagged for creation,
			// so every submission opens a new folder. Its OID becomes the workflow instance ID
			// that all three documents reference.
			FolderClientDto xdwFolder = request.getSourceSubmission().getFolder();
			xdwFolder.setUniqueId(OIDFactory.getInstance().newOID());
			xdwFolder.setUUID("urn:uuid:" + UUID.randomUUID().toString());
			xdwFolder.setCreateFolder(true);
		
		
			
			// The build order matters. The letter comes first because the accompanying data embeds
			// its UUID and unique ID. The workflow document comes last because it embeds the
			// unique IDs of both.
			DocumentClientDto accompLetter = createAccompLetter(request, xdwFolder, request.getSourceSubmission().getDocuments().get(1), connectionContext, log);
			DocumentClientDto accompData = createAccompData(request, xdwFolder, request.getSourceSubmission().getDocuments().get(0), accompLetter, connectionContext, log);
			// The accompanying-data bytes are kept here so a direct import can write them to the
			// share without retrieving the document back from the registry.
			byte cgmXdwBytes[] = accompData.getBytes();
			DocumentClientDto xdw = createXDW(request, xdwFolder, request.getSourceSubmission().getDocuments().get(2), accompData, accompLetter, dicomMoveResponse, connectionContext, log);
			
			
			//audit
			A2R2AuditGroup a2r2AuditGroup = new A2R2AuditGroup();
			// A single CREATED audit set is built: patient from the resolved XDS patient, sender
			// from the logged-in user, addressee from the request's recipient fields, and study
			// from the move result. addA2R2Route must follow the sender and addressee calls
			// because it reads their kurzform and abteilung keys.
			A2R2AuditParameter auditParameter = new A2R2AuditParameter("A2R2-TELECONSULTATION-CREATED");
			auditParameter = addA2R2Patient(auditParameter, request.getLPIDorCPID(), xdwPatient, xdw);
			auditParameter = addA2R2Sender("ADM_sender", auditParameter);
			auditParameter = addA2R2Adressat(auditParameter, request);
			auditParameter = addA2R2Route(auditParameter);
			auditParameter = addA2R2Study(auditParameter, dicomMoveResponse);
			auditParameter = addA2R2Document(auditParameter, null, xdw);
			auditParameter = addA2R2Zeitpunkt(auditParameter, xdw);
			auditParameter = addGlobalA2R2AuditParameter(auditParameter, null);
			a2r2AuditGroup.addA2R2AuditParameter(auditParameter);
	
	
			
			// The submission carries the merged patient, the three-document source submission and
			// the audit group to the XDS source plugin.
			XdsSrcSubmitReq submitRequest = new XdsSrcSubmitReq();
			submitRequest.setXdsSource(request.getXdsSource());
			submitRequest.setPatient(request.getPatient());
			submitRequest.setSrcSubmission(request.getSourceSubmission());
			submitRequest.setA2R2AuditGroup(a2r2AuditGroup);
			// The submit runs before any database work. A failure here is returned in the
			// response, and no row or info file is written.
			XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess)getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
			XdsSrcSubmitRsp response = xdsSourceAccess.submit(submitRequest, connectionContext, log);
			
			// The connection is null when any connection attribute is missing from the
			// configuration. insertDB then returns without writing anything.
			dbConnection = getDBConnection();
			
			// With a direct-import client ID, the new consultation is exported at once into the
			// share directory configured for that client in the facility mapping.
			if(request.getRecipientDirectImportClientID() != null && !request.getRecipientDirectImportClientID().isEmpty()){
				//Direkt-Import
				XdwConsultationImportRequest importRequest = new XdwConsultationImportRequest();
				importRequest.setXdsSource(request.getXdsSource());
				importRequest.setXdsConsumer(request.getXdsConsumer());
				importRequest.setPatient(request.getPatient());
				importRequest.setEpisodeId(request.getEpisodeId());
				importRequest.setClientID(request.getRecipientDirectImportClientID());
				importRequest.setOrganizationalUnitName(request.getRecipientOrganizationName());
				importRequest.setOrganizationalUnitID(request.getRecipientOrganizationID());
				importRequest.setOrganizationalUnitCGM(request.getRecipientDepartmentCGM());
				// The organizational-unit fields come from the recipient department.
				// exportToFileSystem uses the unit to name the exported file and to overwrite the
				// taskStakeholders text.
				importRequest.setOrganizationalUnitCGMID(request.getRecipientDepartmentCGMID());
				
				try{
					// The submit response's document list is read by position: index 2 as the
					// workflow document and index 0 as the accompanying-data metadata. The
					// isAutomaticImport flag makes workflowUpdate record an autoImport author and
					// makes importData skip its own database update, because the row is inserted
					// here already as IMPORTED.
					if(response.getDocumentList() != null && !response.getDocumentList().isEmpty()){
						importData(importRequest, response.getDocumentList().get(2), response.getDocumentList().get(0), cgmXdwBytes, true, connectionContext, log);
						insertDB(dbConnection, "IMPORTED", request, request.getPatient(), xdw, accompData, accompLetter, dicomMoveResponse, log);
					}
				}catch(Exception e){
					//Import hat nicht funktioniert -> Konsultation trotzdem anlegen
					log.error(e);
					// A failed import still records the consultation as OPEN. That path also
					// writes the info file that later import, cancel and redirect calls use to
					// find the row.
					insertDB(dbConnection, "OPEN", request, request.getPatient(), xdw, accompData, accompLetter, dicomMoveResponse, log);
				}
			}else{
				// Without direct import the row starts as OPEN, with DST_ID_IMPORT_ORG_UNIT left
				// null by insertDB.
				insertDB(dbConnection, "OPEN", request, request.getPatient(), xdw, accompData, accompLetter, dicomMoveResponse, log);
			}
			

			// The response carries the request's patient, whose PID list now includes the merged
			// identifiers.
			response.setResponseData(request.getPatient());
			return response;
			
		}catch(Exception e){
			e.printStackTrace();
			log.error(e);
			// The error is logged and returned inside a fresh response. The finally block still
			// closes the database connection.
			XdsSrcSubmitRsp response = new XdsSrcSubmitRsp(request.getPatient());
			response.setException(e);
			return response;
		}finally{
			// The connection is opened only after a successful submit, so any earlier failure
			// reaches this point with it still null.
			if(dbConnection != null){
				try {
					dbConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Fills the letter's metadata and writes a fresh accompanying-letter PDF for the request into
	 * a new file, recording the file's ID as loaderUri. The folder must already have its final
	 * unique ID, since the letter references it as the workflow instance ID.
	 */
	private DocumentClientDto createAccompLetter(XdwConsultationSubmitRequest request, FolderClientDto xdwFolder, DocumentClientDto accompLetter, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		accompLetter.setUniqueId(OIDFactory.getInstance().newOID());
		accompLetter.setUUID("urn:uuid:" + UUID.randomUUID().toString());
		accompLetter.setCreationTime(DateFormater.formatDate(new Date()));
		// The reference string holds the folder OID before four carets and the reference type
		// after them. Audit and cleanup helpers later locate such references by their type text.
		accompLetter.getReferenceIdList().add(xdwFolder.getUniqueId() + "^^^^urn:ihe:iti:xdw:2013:workflowInstanceId");
		// The file ID is the application name, an underscore, a generated GUID and the suffix
		// ".ay". It names the file and doubles as the loaderUri through which the submit finds the
		// content.
		String fileID = EhrApplication.getApplicationName() + "_" + IDGenerator.generateGUID(new Object()) + ".ay";
		File f = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID);
		ConsultationAccompanyingLetterPDFCreator creator = new ConsultationAccompanyingLetterPDFCreator();
		// The PDF is rendered from the request's fields, so for a redirect it reflects the new
		// recipient set on the rebuilt request.
		creator.createPdf(request, new FileOutputStream(f));
		accompLetter.setLoaderUri(fileID);
		
		// zusätzliche Dokumente
		if (request.getAdditionalDocuments() != null && !request.getAdditionalDocuments().isEmpty()) {
			// With additional documents, the XDS source plugin builds a PDF summary from the new
			// letter followed by those documents. The letter's loaderUri is then switched to the
			// summary's, so the submitted letter contains all of them. A redirect uses this to
			// place a fresh letter in front of the old letter's remaining pages.
			XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
			List<DocumentClientDto> uploadedDocuments = new ArrayList<DocumentClientDto>();
			uploadedDocuments.add(accompLetter);
			uploadedDocuments.addAll(request.getAdditionalDocuments());
			PdfSummaryRq pdfRequest = new PdfSummaryRq(uploadedDocuments);
			PdfSummaryRsp pdfresponse = xdsSourceAccess.createPdfSummary(pdfRequest, connectionContext, log);
			
			accompLetter.setLoaderUri(pdfresponse.getDocumentMetadata().getLoaderUri());
		}
		return accompLetter;
	}

	
	/**
	 * Builds the accompanying-data XML from the consultationAccompanyingData.xml template via the
	 * CDA plugin and fills its ${...} placeholders from the request, the folder and the letter;
	 * the result becomes the document's bytes. Unlike the letter, this document keeps the UUID it
	 * already had, since only its unique ID and creation time are set here.
	 */
	private DocumentClientDto createAccompData(XdwConsultationSubmitRequest request, FolderClientDto xdwFolder, DocumentClientDto accompData, DocumentClientDto accompLetter, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		accompData.setUniqueId(OIDFactory.getInstance().newOID());
		accompData.setCreationTime(DateFormater.formatDate(new Date()));
		// This is the same workflow-instance reference as on the letter. The accompanying data's
		// reference list is also where insertDB and the audit look for an encounterId reference.
		accompData.getReferenceIdList().add(xdwFolder.getUniqueId() + "^^^^urn:ihe:iti:xdw:2013:workflowInstanceId");

	
		CdaEBPAccess cdaAccess = (CdaEBPAccess)getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		// The CDA call is made for the request's patient in the XDW context. Its metadata may
		// override the unique ID, and its string is the text the placeholders are replaced in.
		CdaCreationRsp cdaTemplateResponse = cdaAccess.createCDA(new CdaTemplateRq("consultationAccompanyingData.xml", request.getPatient(), CdaTemplateRq.CdaContext.XDW, true, true), connectionContext, log);
		String cgmXDW = cdaTemplateResponse.getCdaString();
		
		DocumentClientDto cdaTemplateMetadata = cdaTemplateResponse.getDocumentMetadata();
		
		// A unique ID supplied by the template metadata replaces the generated OID. Otherwise the
		// generated OID is written into the document.uniqueID placeholder.
		if(cdaTemplateMetadata != null && cdaTemplateMetadata.getUniqueId() != null)
			accompData.setUniqueId(cdaTemplateMetadata.getUniqueId());
		else
			cgmXDW = replaceValue(cgmXDW, "\\$\\{document.uniqueID\\}", accompData.getUniqueId(), "");
		
		
		// replaceValue treats the placeholder as a regular expression, hence the escaped $, { and
		// }. It writes an empty string for null or empty values, so a missing field leaves no
		// placeholder text behind.
		cgmXDW = replaceValue(cgmXDW, "\\$\\{document.submissionTime\\}", accompData.getCreationTime(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{folder.uniqueid\\}", xdwFolder.getUniqueId(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.target.organization\\}", request.getRecipientOrganizationName(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.target.department\\}", request.getRecipientDepartmentName(), "");
		
		// The contact line joins phone and sender name. Phone "555-100" and name "Ward 3" give
		// "555-100, Ward 3". Either one alone is used as is, and neither gives "".
		String infoContact = "";
		if(request.getSenderTelephoneNumber() != null && !request.getSenderTelephoneNumber().isEmpty())
			infoContact = request.getSenderTelephoneNumber();
		if(request.getSenderName() != null && !request.getSenderName().isEmpty()){
			if(infoContact.isEmpty())
				infoContact = request.getSenderName();
			else
				infoContact = infoContact + ", "+ request.getSenderName();
		}
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.source.infoContact\\}", infoContact, "");
		// The creation and modified times are both the document's creation time, re-formatted to
		// ISO 8601 with milliseconds and a literal Z.
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.creation.time\\}", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.modified.time\\}", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.target.aet\\}", request.getMoveAET(), "");
		// Only the first study of the KOS data is used, so the request must contain at least one
		// study.
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.studyUID\\}", request.getKosData().getStudies().get(0).getStudyInstanceUID(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.reason\\}", request.getReason(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.questionary\\}", request.getQuestionary(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.input.kos.uuid\\}", request.getKosDocument().getUUID(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.input.kos.uniqueId\\}", request.getKosDocument().getUniqueId(), "");
		// Two placeholder spellings receive the same study description, so a template using either
		// form is filled.
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.input.kos.stdy.description\\}", request.getKosData().getKosInfo().getStudyDescription(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.input.kos.study.description\\}", request.getKosData().getKosInfo().getStudyDescription(), "");
		// These are the UUID and unique ID that createAccompLetter set just before. Calling this
		// method ahead of createAccompLetter would write empty strings here.
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.input.accomp.uuid\\}", accompLetter.getUUID(), "");
		cgmXDW = replaceValue(cgmXDW, "\\$\\{xdw.request.input.accomp.uniqueId\\}", accompLetter.getUniqueId(), "");

		// String.getBytes() without an argument encodes with the platform default charset.
		accompData.setBytes(cgmXDW.getBytes());
		
		return accompData;
	}
	
	
// end submitConsultation
	
//start createConsultationXdw
	public XdsSrcSubmitRsp createConsultationXdw(XdwConsultationSubmitRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException{
		// Builds only the workflow document from parts already in the request, without submitting
		// anything.
		return (XdsSrcSubmitRsp)this.createConsultationXdw.execBase(rq, connectionContext, log);
	}
	
	/**
	 * Wrapper routing both exec overloads to _createConsultationXdw, with a null connection
	 * context in the overload that has none.
	 */
	private SHandlerExecRspRq<XdsSrcSubmitRsp,XdwConsultationSubmitRequest> createConsultationXdw = new SHandlerExecRspRq<XdsSrcSubmitRsp,XdwConsultationSubmitRequest>(this,"createConsultationXdw"){

		@Override
		protected XdsSrcSubmitRsp exec(XdwConsultationSubmitRequest rq, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._createConsultationXdw(rq, null, log);
		}
		
		@Override
		protected XdsSrcSubmitRsp exec(XdwConsultationSubmitRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._createConsultationXdw(rq, connectionContext, log);
		}
		
	};
	
	/**
	 * Passing null as the move result makes createXDW take the study UID from the KOS info and the
	 * called AET from the first series' retrieve AET. The request must supply the folder, workflow
	 * document, accompanying data and letter, because createXDW reads their IDs and the data's
	 * creation time.
	 */
	private XdsSrcSubmitRsp _createConsultationXdw(XdwConsultationSubmitRequest request , EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		DocumentClientDto iheXdw = createXDW(request, request.getXdwFolder(), request.getXdw(), request.getAccompData(), request.getAccompLetter(), null, connectionContext, log);
		// The response holds just the filled workflow document; nothing is stored in the database
		// or the registry.
		ArrayList<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
		documentList.add(iheXdw);
		
		XdsSrcSubmitRsp response = new XdsSrcSubmitRsp();
		response.setDocumentList(documentList);
		
		return response;

	}
//end createConsultationXdw
	
	private DocumentClientDto createXDW(XdwConsultationSubmitRequest request, FolderClientDto xdwFolder, DocumentClientDto xdw, DocumentClientDto accompData, DocumentClientDto accompLetter, MoveScuRsp dicomMoveResponse, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		// Fills the workflow document: a new OID and creation time, a default name and
		// description, reference IDs for facilities, study, AETs and workflow instance, and OPEN
		// plus CREATED event codes. It also adds the recipient to the first author's institutions
		// and builds the XML from the xdwTeleconsultation.xml template. The accompanying data and
		// the letter must already be complete, since their unique IDs and the data's creation time
		// are written into the XML.
		xdw.setUniqueId(OIDFactory.getInstance().newOID());
		xdw.setCreationTime(DateFormater.formatDate(new Date()));


		// "Anforderungsdokument" is used only when the incoming document has no name of its own.
		if(xdw.getName() == null || xdw.getName().isEmpty())
			xdw.setName("Anforderungsdokument");
		// Without a description, the reason text is flattened by appending a space after each
		// line. "line1\r\nline2" becomes "line1 line2 ", and a null reason gives "".
		if(xdw.getDescription() == null || xdw.getDescription().isEmpty()){
			String description = "";
			if(request.getReason() != null){
				String[] lines = request.getReason().split("\\r?\\n");
				if(lines != null){
					for(String line : lines){
						description = description + line + " ";
					}
				}
			}
			xdw.setDescription(description);
		}
		
		// The list is created here when null, because every branch below appends to it.
		if(xdw.getReferenceIdList() == null)
			xdw.setReferenceIdList(new ArrayList<String>());
		
		// A sendingFacility reference already on the document is kept. Otherwise one is built from
		// the requesting organisation ID or, failing that, from the logged-in user's organisation
		// OID. None is added when both are missing.
		boolean containsSendingFacility = false;
		for(String referenceID : xdw.getReferenceIdList()){
			if((referenceID != null) && (referenceID.contains("urn:ts-noebis:sendingFacility"))){
				containsSendingFacility = true;
			}
		}
		if(containsSendingFacility == false){
			if((request.getRequestingOrganizationID() != null) && !request.getRequestingOrganizationID().isEmpty()){
				xdw.getReferenceIdList().add(request.getRequestingOrganizationID() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");
			}else{
				//aktueller Benutzer - Organisation
				SpiritUserClientDto user = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
				if(user.getLoginOrganisation().getOid() != null){
					xdw.getReferenceIdList().add(user.getLoginOrganisation().getOid() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");
				}
			}
		}
		
		// The receiving facility is always appended, and the receiving department only when the
		// request has one. addA2R2Adressat reads both back by their type text, taking the value
		// before the first ^.
		xdw.getReferenceIdList().add(request.getRecipientOrganizationID() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:receivingFacility");
		if(request.getRecipientDepartmentID() != null)
			xdw.getReferenceIdList().add(request.getRecipientDepartmentID() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:receivingDepartment");
		// Values from the move result take precedence. Without a move result, as in
		// _createConsultationXdw, the study UID comes from the KOS info and the called AET from
		// the first series of the first study.
		if((dicomMoveResponse != null) && (dicomMoveResponse.getStudy() != null)){
			xdw.getReferenceIdList().add(dicomMoveResponse.getStudy() + "^^^^urn:ihe:iti:xds:2016:studyInstanceUid");
		}else{
			xdw.getReferenceIdList().add(request.getKosData().getKosInfo().getStudyInstanceUID() + "^^^^urn:ihe:iti:xds:2016:studyInstanceUid");
		}
		if((dicomMoveResponse != null) && (dicomMoveResponse.getCalledAet() != null)){
			xdw.getReferenceIdList().add(dicomMoveResponse.getCalledAet() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:calledAET");
		}else{
			xdw.getReferenceIdList().add(request.getKosData().getStudies().get(0).getSeries().get(0).getRetrieveAET() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:calledAET");
		}
		// The move AET always comes from the request. Together with the called AET it lets
		// addA2R2Study reconstruct the study route from the document alone.
		xdw.getReferenceIdList().add(request.getMoveAET() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:moveAET");
		xdw.getReferenceIdList().add(xdwFolder.getUniqueId() + "^^^^urn:ihe:iti:xdw:2013:workflowInstanceId");

		
		// The new event codes replace any list the document had. isModifieable treats the
		// taskStatus:created entry as still modifiable, and workflowUpdate and storno later
		// replace it with PROGRESS, READY or FAILED.
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
		eventCodes.add(createIHEClassificationClientDto("urn:ihe:iti:xdw:2011:eventCode:open", "OPEN", "1.3.6.1.4.1.19376.1.2.3"));
		eventCodes.add(createIHEClassificationClientDto("urn:ihe:iti:xdw:2011:taskStatus:created", "CREATED", "1.3.6.1.4.1.19376.1.2.3"));
        xdw.setEventCode(eventCodes);
        
        List<AuthorMetadataClientDto> authors = xdw.getAuthor();
        // The first author must exist. Its institution list gains the recipient as name, nine
        // carets and ID. When a redirect clones the document, clearMetadata removes a second
        // institution entry again if exactly two are present.
        authors.get(0).getInstitution().add(request.getRecipientOrganizationName() + "^^^^^^^^^" + request.getRecipientOrganizationID());
		
        
		CdaEBPAccess cdaAccess = (CdaEBPAccess)getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		// This is the same CDA call as for the accompanying data, with the workflow template. The
		// template's metadata can again supply the unique ID.
		CdaCreationRsp cdaTemplateResponse = cdaAccess.createCDA(new CdaTemplateRq("xdwTeleconsultation.xml", request.getPatient(), CdaTemplateRq.CdaContext.XDW, true, true), connectionContext, log);
		String iheXDW = cdaTemplateResponse.getCdaString();
		
		DocumentClientDto cdaTemplateMetadata = cdaTemplateResponse.getDocumentMetadata();
		
		if(cdaTemplateMetadata != null && cdaTemplateMetadata.getUniqueId() != null)
			xdw.setUniqueId(cdaTemplateMetadata.getUniqueId());
		else
			iheXDW = replaceValue(iheXDW, "\\$\\{document.uniqueID\\}", xdw.getUniqueId(), "");
		
		// This runs in both branches, so the placeholder receives whichever unique ID the document
		// ended up with. In the else branch the placeholder has already been replaced, and this
		// call finds nothing.
		iheXDW = replaceValue(iheXDW, "\\$\\{document.uniqueID\\}", xdw.getUniqueId(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{document.submissionTime\\}", accompData.getCreationTime(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{document.workflowInstanceId\\}", xdwFolder.getUniqueId(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.target.organization\\}", request.getRecipientOrganizationName(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.target.department\\}", request.getRecipientDepartmentName(), "");
		// The created time comes from the request's initialization date, while the completed time
		// reuses the accompanying data's creation time.
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.created.time\\}", DateFormater.formatDate(request.getInitializationDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.completed.time\\}", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.reason\\}", request.getReason(), "");


    	// Each non-empty clinical detail becomes one ht:comment element whose id is the field
    	// name. getDetailData finds them again by that id during a redirect. The time is the
    	// accompanying data's creation time and the author is the current user's string form.
    	String details = "";
		SpiritUserClientDto objUser = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
		if((request.getQuestionary() != null) && !request.getQuestionary().isEmpty())
			details = details + createDetails("questionary", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), objUser.getStringFormat(), request.getQuestionary());
		if((request.getPatientStatus() != null) && !request.getPatientStatus().isEmpty())
			details = details + createDetails("patientStatus", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), objUser.getStringFormat(), request.getPatientStatus());
		if((request.getPatientConsciousness() != null) && !request.getPatientConsciousness().isEmpty())
			details = details + createDetails("patientConsciousness", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), objUser.getStringFormat(), request.getPatientConsciousness());
		if((request.getPatientVitalParameter() != null) && !request.getPatientVitalParameter().isEmpty())
			details = details + createDetails("patientVitalParameter", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), objUser.getStringFormat(), request.getPatientVitalParameter());
		if((request.getPatientNeurologicProblems() != null) && !request.getPatientNeurologicProblems().isEmpty())
			details = details + createDetails("patientNeurologicProblems", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), objUser.getStringFormat(), request.getPatientNeurologicProblems());
		if((request.getPatientLabResult() != null) && !request.getPatientLabResult().isEmpty())
			details = details + createDetails("patientLabResult", DateFormater.formatDate(DateFormater.parseDate(accompData.getCreationTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), objUser.getStringFormat(), request.getPatientLabResult());
		// A plain replaceAll is used here because details is markup that must not be XML-escaped.
		// createDetails has already run escapeXML on each part, so any $ and \ in the text are
		// prepared for the replacement.
		iheXDW = iheXDW.replaceAll("\\$\\{xdw.request.details\\}", details);
		
		// These placeholders tie the workflow document to the KOS and to both output documents by
		// unique ID. The values must come from metadata that is already final, which holds because
		// this method runs after both builders.
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.input.kos.uniqueId\\}", request.getKosDocument().getUniqueId(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.input.kos.study.description\\}", request.getKosData().getKosInfo().getStudyDescription(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.output.accomp.data.uniqueId\\}", accompData.getUniqueId(), "");
		iheXDW = replaceValue(iheXDW, "\\$\\{xdw.request.output.accomp.letter.uniqueId\\}", accompLetter.getUniqueId(), "");


		// The bytes become the submitted content. As with the accompanying data, the platform
		// default charset is used.
		xdw.setBytes(iheXDW.getBytes());
		
		return xdw;
	}
	
	/**
	 * Convenience overload without a prefix; every replaceValue call in this class goes through
	 * it.
	 */
	private String replaceValue(String cdaString, String placeholder, String value, String noValue){
		return replaceValue(cdaString, placeholder, null, value, noValue);
	}
	/**
	 * Null or empty values become noValue, or "" when noValue is null. A non-empty value gets the
	 * prefix when one is given. The result is escaped for both XML and replaceAll, and every match
	 * of the placeholder pattern is replaced.
	 */
	private String replaceValue(String cdaString, String placeholder, String prefix, String value, String noValue){
		
		if((value == null) || value.isEmpty()){
			if(noValue != null)
				value = noValue;
			else
				value = "";
		}else{
			if(prefix != null)
				value = prefix + value;
		}
		
		// The placeholder argument is a regular expression, so callers must escape its
		// metacharacters, as every call here does for $, { and }.
		return cdaString.replaceAll(placeholder, escapeXML(value));
	}
	/**
	 * Escapes a value for use as a replaceAll replacement inside XML text; null becomes "".
	 */
	private String escapeXML(String value){
		if(value == null)
			value = "";
		
		// Dollar signs are escaped because replaceAll reads "$" in a replacement as a group
		// reference. Take "a$b<c": it becomes "a\$b<c", then "a\$b&lt;c" after XML escaping, and
		// replaceAll inserts "a$b&lt;c".
		value = value.replace("\\", "\\\\");
		// Backslashes were doubled on the line above, before this dollar escape, so the backslash
		// added here stays single. In the reverse order "$" would become "\\$", which replaceAll
		// reads as a literal backslash followed by a group reference.
		value = value.replace("$", "\\$");
			
		// escapeXml11 turns &, <, >, double quote and apostrophe into entities and leaves the
		// backslashes added above untouched, so replaceAll can still consume them.
		return StringEscapeUtils.escapeXml11(value);
	}
	
	
	/**
	 * Builds one ht:comment element. Every part is escaped first, so the result can be inserted
	 * through replaceAll as it is. addedTime and lastModifiedTime share the same time, and addedBy
	 * and lastModifiedBy share the same user.
	 */
	private String createDetails(String id, String time, String user, String text){
		id = escapeXML(id);
		time = escapeXML(time);
		user = escapeXML(user);
		text = escapeXML(text);
		return "<ht:comment><ht:id>"+id+"</ht:id><ht:addedTime>"+time+"</ht:addedTime><ht:addedBy>"+user+"</ht:addedBy><ht:lastModifiedTime>"+time+"</ht:lastModifiedTime><ht:lastModifiedBy>"+user+"</ht:lastModifiedBy><ht:text>"+ text + "</ht:text></ht:comment>";
	}
	
	
// start importConsultation
	public XdwConsultationImportResponse importConsultation(XdwConsultationImportRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException{
		// Public entry for manually importing one or more selected consultations.
		return (XdwConsultationImportResponse)this.importConsultation.execBase(rq, connectionContext, log);
	}
	
	/**
	 * Wrapper routing both exec overloads to _importConsultation.
	 */
	private SHandlerExecRspRq<XdwConsultationImportResponse,XdwConsultationImportRequest> importConsultation = new SHandlerExecRspRq<XdwConsultationImportResponse,XdwConsultationImportRequest>(this,"importConsultation"){

		@Override
		protected XdwConsultationImportResponse exec(XdwConsultationImportRequest rq, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._importConsultation(rq, null, log);
		}
		
		@Override
		protected XdwConsultationImportResponse exec(XdwConsultationImportRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._importConsultation(rq, connectionContext, log);
		}
		
	};

	/**
	 * For each selected patient, the first document of its patient content is taken as the
	 * workflow document. Only documents whose registry entry still has a CREATED task status are
	 * imported. A refused document sets the status to false when it was the only one and to null
	 * in a batch; otherwise the status stays as constructed.
	 */
	private XdwConsultationImportResponse _importConsultation(XdwConsultationImportRequest request, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		
		List<EhrPatientClientDto> selectedPatients = request.getData();
		// With no selection an empty response is returned and nothing is queried.
		if(selectedPatients == null)
		{
			return new XdwConsultationImportResponse();
		}
		
		XdwConsultationImportResponse response = new XdwConsultationImportResponse();
		
		for(EhrPatientClientDto patient : selectedPatients){
			DocumentClientDto xdwDocument = patient.getPatientContent().getDocuments().get(0);
			
			//check if modifieable
			if(isModifieable(false, request.getXdsConsumer(), xdwDocument.getUniqueId(), connectionContext, log)){
				request.setPatient(patient);
				// The request's patient is set to the current entry before each import, because
				// importData and workflowUpdate read it from the request. The same request object
				// is therefore reused and modified across the loop.
				importData(request, xdwDocument, connectionContext, log);
			}else{
				// A batch with several refusals and several successes still ends with status null.
				// The single-document case is the only one reported as false.
				if(selectedPatients.size() == 1)
					response.setStatus(false);
				else
					response.setStatus(null);
			}
		}
		
		return response;
	}
	
	/**
	 * Manual import: retrieves the workflow document, finds the accompanying data's unique ID in
	 * its part named AccompData, queries that document's metadata and retrieves its bytes. It then
	 * delegates with isAutomaticImport false.
	 */
	private XdwConsultationImportResponse importData(XdwConsultationImportRequest request, DocumentClientDto xdwDocument, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		
		byte[] xdw = retrieveDocument(request.getXdsConsumer(), xdwDocument, connectionContext, log);
		Document iheXdwXml = new XmlReader().read(xdw);
    	
    	// If the AccompData part is missing, the unique ID is null, queryDocument returns null,
    	// retrieveDocument returns null, and the delegate does nothing.
    	DocumentClientDto cgmXdwDto = queryDocument(request.getXdsConsumer(), getDocumentUniqueID(iheXdwXml, "AccompData"), connectionContext, log);
        byte[] cgmXdwBytes = retrieveDocument(request.getXdsConsumer(), cgmXdwDto, connectionContext, log);
    	
		return importData(request, xdwDocument, cgmXdwDto, cgmXdwBytes, false, connectionContext, log);
	}
	
	/**
	 * Shared import step for manual and automatic imports. It finds the facility mapping entry for
	 * the request's client ID, writes the accompanying data into that entry's share directory,
	 * advances the workflow to PROGRESS, and for manual imports marks the table row IMPORTED. Null
	 * or empty bytes make the whole call a no-op that returns an empty response.
	 */
	private XdwConsultationImportResponse importData(XdwConsultationImportRequest request, DocumentClientDto xdwDocument, DocumentClientDto cgmXdwDto, byte[] cgmXdwBytes, boolean isAutomaticImport, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		
    	if((cgmXdwBytes != null) && (cgmXdwBytes.length != 0)){
    		
    		// The first import on this handler loads the shared facility mapping. workflowUpdate
    		// relies on this for automatic imports.
    		if(facilityMapping == null){
    			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
    			facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
    		}

			List<CodeObject> facilityList = facilityMapping.getChilds();
			if(facilityList == null)
				throw new Exception("Facility mapping is empty!");

			CodeItem authentication = null;
			// Looks for the entry whose authentication item has a client_id equal to the request's
			// client ID. There is no break, so the last matching entry wins.
			for(CodeObject facilityItem : facilityList){
				if((facilityItem.getCI("authentication") != null) && facilityItem.getCI("authentication").getAttrVal("client_id").equals(request.getClientID())){
					authentication = facilityItem.getCI("authentication");
				}
			}
			
			if(authentication == null)
				throw new Exception("No authentication found in facility mapping for client_id: " + request.getClientID());
			
			// The consultation attribute is the absolute or relative path of the share directory
			// for that client. Without it the import fails before anything is written.
			if(authentication.getAttrVal("consultation") == null)
				throw new Exception("No authentication consultation/referencePointer attribute found in facility mapping for client_id: " + request.getClientID());
			
			File consultationShareDirectory = new File(authentication.getAttrVal("consultation"));
    		
    		// The export runs before the workflow update. A failed write therefore leaves the
    		// registry status at CREATED, and the document can be imported again.
    		exportToFileSystem(request, consultationShareDirectory, xdwDocument, cgmXdwDto, cgmXdwBytes, connectionContext, log);
    		
    		workflowUpdate(true, isAutomaticImport, request.getXdsConsumer(), request.getXdsSource(), request.getPatient(), xdwDocument, connectionContext, log);
    		
    		// Automatic imports skip this step because their caller inserts the row with state
    		// IMPORTED right afterwards.
    		if(!isAutomaticImport){
    			Connection dbConnection = null;
    			try{
    				// importDB goes through updateDB, which finds the row only via an info file.
    				// Such a file exists for rows that insertDB stored as OPEN, or in the
    				// migration directory.
    				dbConnection = getDBConnection(); 
    				importDB(dbConnection, xdwDocument, log);
    			}catch(Exception e){
    					throw e;
    			}finally{
    				if(dbConnection != null){
    					try {
    						dbConnection.close();
    					} catch (SQLException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    	}
    	
    	return new XdwConsultationImportResponse();
	}
	
	/**
	 * Writes the accompanying data as an XML file into the share directory, then writes a
	 * properties file under the consultation config's import directory that points at it. The file
	 * name is built from the workflow unique ID after its first ^ and from the organizational
	 * unit.
	 */
	private void exportToFileSystem(XdwConsultationImportRequest request, File consultationShareDirectory, DocumentClientDto xdwDocument, DocumentClientDto cgmXdwDto, byte[] cgmXdwBytes, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
    	
    	// - export to filesystem -
		String iheXdwUniqueID = xdwDocument.getUniqueId();
		log.debug("XdwSourceHandler exportToFileSystem xdw "+ iheXdwUniqueID);
		// The share directory is created when missing. mkdirs creates parent directories too.
		if(consultationShareDirectory.exists() == false)
			consultationShareDirectory.mkdirs();
		// The ID is taken from after the first ^: "1.2.3^4" gives "4". Without any ^, indexOf
		// returns -1, so the start index is 0 and the whole ID is kept.
		String uniqueID = iheXdwUniqueID.substring(iheXdwUniqueID.indexOf("^")+1, iheXdwUniqueID.length());
		String documentFileName = "XDW" + "_" + uniqueID + "_" + request.getOrganizationalUnitCGM() + "_" + null;
		// Every character other than letters, digits, dot, hyphen and underscore becomes #, so a
		// unit name "Dept A/1" appears as "Dept#A#1" in the file name.
		documentFileName = documentFileName.replaceAll("[^a-zA-Z0-9.\\-_]", "#");
		log.info("XDWSourceHandler.exportToFileSystem documentFileName " + documentFileName);
		// Content is first written to a .tmp file and renamed to .xml only after the stream is
		// closed, so a file under the .xml name is complete.
		File sharedFile = new File(consultationShareDirectory,documentFileName + ".xml");
		File sharedTmpFile = new File(consultationShareDirectory,documentFileName + ".tmp");

		// copy byte content to new file
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sharedTmpFile);
			// if taskStakeholders to displayname
			if((request.getOrganizationalUnitCGM() != null) && !request.getOrganizationalUnitCGM().isEmpty()){
				// With an organizational unit, the XML is parsed and the first taskStakeholders
				// element's text is replaced by the unit before serializing. Without one, the
				// bytes are written unchanged.
				String cgmUnit = request.getOrganizationalUnitCGM();
				Document cgmXdw = new XmlReader().read(cgmXdwBytes);
				// The lookup uses the plain tag name from the document element down, so only the
				// first taskStakeholders element anywhere in the tree is changed.
				NodeList nl = cgmXdw.getDocumentElement().getElementsByTagName("taskStakeholders");
				if((nl != null) && (nl.getLength() != 0)){
					((Element)nl.item(0)).setTextContent(cgmUnit);
				}
				new XmlSerializer().serialize(cgmXdw, fos);
			}else
				fos.write(cgmXdwBytes);
			log.debug("XdwSourceHandler exportToFileSystem export file "+ sharedFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
			// Write errors are logged and rethrown. That skips the rename and the import
			// properties file, and importData stops before the workflow update.
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// rename temporary file to final name
		sharedTmpFile.renameTo(sharedFile);
		
		
		// The properties file holds a single key, import, with the absolute path of the shared
		// file, and is named after the full workflow unique ID. Unlike the export itself, a
		// failure at this step is only logged.
		File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
		File importDir = new File(consultationDir, "import");
		if(importDir.exists() == false){
			importDir.mkdirs();
		}
		
		Properties importProperties = new Properties();
		importProperties.setProperty("import", sharedFile.getAbsolutePath());
		try{
			// getFileInDir rejects a unique ID that would resolve outside the import directory,
			// for example one containing a path separator.
			fos = new FileOutputStream(getFileInDir(importDir, iheXdwUniqueID+".properties"));
			importProperties.store(fos, null);
			log.debug("XdwSourceHandler exportToFileSystem create info file "+ importDir.getAbsolutePath() + "/" + iheXdwUniqueID+".properties");
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Scans elements whose qualified name is ht:part, so the XML must use exactly that prefix. For
     * the first part whose name attribute equals partName, it returns the text of the first
     * ht:identifier inside it. The callers use the names AccompData, AccompLetter and Dicom.
     */
    private String getDocumentUniqueID(Document xdwXML, String partName){
    	NodeList nl = xdwXML.getElementsByTagName("ht:part");
    	if(nl != null){
    		for(int i = 0; i < nl.getLength(); ++i){
    			if(((Element)nl.item(i)).getAttribute("name").equals(partName)){
    				NodeList nlUniqueiD = ((Element)nl.item(i)).getElementsByTagName("ht:identifier"); 
    				if(nlUniqueiD != null){
    					return nlUniqueiD.item(0).getFirstChild().getNodeValue();
    				}
    			}
    		}
    	}
    	
    	// No part with that name gives null, which queryDocument in turn answers with null.
    	return null;
    }
    
    /**
     * Asks the registry for the document's current metadata and scans its event codes. A
     * taskStatus:created code means modifiable, and with includeFailed a taskStatus:failed code
     * counts as well. Redirect passes true, so cancelled consultations can still be redirected;
     * import and cancel pass false.
     */
    private boolean isModifieable(boolean includeFailed, String xdsConsumer, String uniqueID, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
    	DocumentClientDto document = queryDocument(xdsConsumer, uniqueID, connectionContext, log);
    	ArrayList<IHEClassificationClientDto> eventCodes = document.getEventCode();
        // A document without event codes, or with only other statuses such as PROGRESS or READY,
        // is reported as not modifiable.
        if(eventCodes != null){
        	for(IHEClassificationClientDto eventCode : eventCodes){
        		if(eventCode.getNodeRepresentation().contains("urn:ihe:iti:xdw:2011:taskStatus:created"))
        			return true;
        		if(includeFailed && eventCode.getNodeRepresentation().contains("urn:ihe:iti:xdw:2011:taskStatus:failed"))
        			return true;
        	}
        }
        return false;
    }
    
    /**
     * Stored query by unique ID at metadata level "1". It returns the document only when exactly
     * one comes back, otherwise null, and also null for a null unique ID.
     */
    private DocumentClientDto queryDocument(String xdsConsumer, String uniqueID, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{

    	XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess)getSession().getPluginAccess("XdsConsumerEBP");
    	
        if(uniqueID == null)
        	return null;

        XdsQArgsDocumentByUid args = new XdsQArgsDocumentByUid();
        args.setMetadataLevel("1");
        args.setUniqueIds(new String[]{uniqueID});
        EhrXdsQArgsReq request = new EhrXdsQDocumentByUidReq();
        request.setXdsConsumer(xdsConsumer);
        request.setQueryArguments(args);
        PatientContentClientDto pc = consumer.queryPatientContent(request, connectionContext, log).getResponseData();
        if((pc != null) && (pc.getDocuments() != null) && (pc.getDocuments().size() == 1))
        	return pc.getDocuments().get(0);

        return null;
    }
    
    /**
     * Folder counterpart of queryDocument: queries folder content by unique ID and returns the
     * folder only when exactly one is in the response.
     */
    private FolderClientDto queryFolder(String xdsConsumer, String uniqueID, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{

    	XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess)getSession().getPluginAccess("XdsConsumerEBP");
    	
        if(uniqueID == null)
        	return null;

        XdsQArgsFolderContent args = new XdsQArgsFolderContent();
        args.setFolderUniqueID(uniqueID);
        EhrXdsQArgsReq request = new EhrXdsQFolderRq();
        request.setXdsConsumer(xdsConsumer);
        request.setQueryArguments(args);
        PatientContentClientDto pc = consumer.queryPatientContent(request, connectionContext, log).getResponseData();
        if((pc != null) && (pc.getFolders() != null) && (pc.getFolders().size() == 1))
        	return pc.getFolders().get(0);

        return null;
    }
    
    /**
     * The listener's image and document callbacks both append to the same buffer, so the result
     * holds whatever the consumer streams for this document. Null metadata gives null.
     */
    private byte[] retrieveDocument(String xdsConsumer, DocumentClientDto metadata, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{

    	if(metadata == null)
    		return null;
    	
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        EhrXdsRetrReq request = new EhrXdsRetrReq(metadata);
        request.setXdsConsumer(xdsConsumer);
        XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess)getSession().getPluginAccess("XdsConsumerEBP");
        consumer.retrieveDocument(request, new EhrXdsRetrieveListener() {
            public void loadImage(InputStream imageStream, String mimeType) throws Exception {
                XdwSourceHandler.this.getBytes(imageStream, baos);
            }
            public void loadDocument(InputStream docStream) throws Exception {
                XdwSourceHandler.this.getBytes(docStream, baos);
            }
        }, connectionContext, log);

        // An empty array comes back when the consumer calls neither callback.
        return baos.toByteArray();
    }
    
    /**
     * Copies the stream in 64 KiB chunks until read returns -1. Neither stream is closed here.
     */
    private void getBytes(InputStream in, OutputStream out) throws Exception{

        byte[] buffer = new byte[65536];
        int bytes = 0;

        while ((bytes = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytes);
        }

    }
    
    /**
     * Advances a workflow document to PROGRESS (file-based import) or READY and submits an updated
     * version. It re-queries the latest registry metadata so the update builds on the current
     * version and not on the caller's copy. The only call in this class passes isFileBasedImport
     * as true.
     */
    private void workflowUpdate(boolean isFileBasedImport, boolean isAutomaticImport, String xdsConsumer, String xdsSource, EhrPatientClientDto patient, DocumentClientDto documentItem, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{

    	//aktuelle Version des Documents beschaffen
    	DocumentClientDto latestDocument = queryDocument(xdsConsumer, documentItem.getUniqueId(), connectionContext, log);
    	// A document the registry no longer returns as exactly one match stops the update with an
    	// exception.
    	if(latestDocument == null)
    		throw new Exception("Can not get latest version of Document "+ documentItem.getUniqueId());
    	
    	// The submission set mirrors the document's authors, name, description, type code and
    	// patient ID.
    	SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
    	submissionSet.setAuthor(latestDocument.getAuthor());
    	submissionSet.setName(latestDocument.getName());
    	submissionSet.setDescription(latestDocument.getDescription());
    	submissionSet.setContentTypeCode(latestDocument.getTypeCode());
    	submissionSet.setPatientId(latestDocument.getPatientId());
    	SpiritUserClientDto objUser = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
    	
    	AuthorMetadataClientDto importAuthor = null;
    	// For automatic imports the author is "autoImport", with the facility mapping's display
    	// name and OID (separated by ten carets) for the receiving facility. If no receiving
    	// facility is mapped, the current user and login organisation are used instead, exactly as
    	// for manual imports.
    	if(isAutomaticImport){
    		List<String> referenceIdList = latestDocument.getReferenceIdList();
    		if(referenceIdList != null){
    			for(String referenceId : referenceIdList){
    				if(referenceId.contains("urn:ts-noebis:receivingFacility")){
    					String receivingFacility = referenceId.substring(0, referenceId.indexOf("^"));

    					// facilityMapping is read without the lazy load used elsewhere. It is
    					// non-null here because importData loads it before calling this method.
    					CodeItem facilityItem = facilityMapping.getCI(receivingFacility);
    					if(facilityItem != null){
    						importAuthor = new AuthorMetadataClientDto();
    						
    						importAuthor.setPerson("autoImport");
        				
    						importAuthor.setInstitution(new ArrayList<String>());
        				
    						importAuthor.getInstitution().add(facilityItem.getDisplay() + "^^^^^^^^^^" + receivingFacility);
    					}
    				}
    			}
    		}
    	}
    	if(importAuthor == null){
    		
    		importAuthor = new AuthorMetadataClientDto();
    		
    		importAuthor.setPerson(objUser.getXCNFormat());
    		
    		importAuthor.setInstitution(new ArrayList<String>());
    		
    		importAuthor.getInstitution().add(objUser.getLoginOrganisation().getXONFormat());
    	}
    	
    	// The role marks the progress step. Appending the author keeps all earlier authors, so
    	// each update adds one entry.
    	importAuthor.setRole(new ArrayList<String>());
    	importAuthor.getRole().add("urn:ihe:iti:xdw:2011:taskStatus:progress");

    	List<AuthorMetadataClientDto> authors = latestDocument.getAuthor();
    	authors.add(importAuthor);
    	
    	//alten Status löschen
    	String oldStatus = "";
    	// Only the first taskStatus event code is removed. The break is needed because removing
    	// inside a for-each loop would otherwise throw ConcurrentModificationException on the next
    	// iteration. oldStatus ends up as the removed code's value and goes to the audit.
    	ArrayList<IHEClassificationClientDto> eventCodes = latestDocument.getEventCode();
    	if(eventCodes != null){
	    	for(IHEClassificationClientDto eventCode : eventCodes){
	    		if(eventCode.getNodeRepresentation().contains("urn:ihe:iti:xdw:2011:taskStatus")){
	    			if(eventCode.getValue().equalsIgnoreCase("CREATED"))
	    				oldStatus = "Dokument erstellt";
	    			if(eventCode.getValue().equalsIgnoreCase("FAILED"))
	    				oldStatus = "Dokument storniert";
	    			oldStatus = eventCode.getValue();
	    			eventCodes.remove(eventCode);
	    			break;
	    		}
	    	}
    	}

    	// The service start time becomes now. For READY the stop time is set too, and
    	// addA2R2Zeitpunkt and addA2R2Zeitspanne derive the import time and the durations from
    	// these values.
    	latestDocument.setServiceStartTime(DateFormater.formatDate(new Date()));
    	
    	A2R2AuditGroup a2r2AuditGroup = new A2R2AuditGroup();
    	A2R2AuditParameter auditParameter = null; 
    	// The new status is appended to the list whose old taskStatus entry was just removed, so
    	// the document carries exactly one task status afterwards if it had exactly one before.
    	if(isFileBasedImport){
			eventCodes.add(createIHEClassificationClientDto("urn:ihe:iti:xdw:2011:taskStatus:progress", "PROGRESS", "1.3.6.1.4.1.19376.1.2.3"));
			auditParameter = new A2R2AuditParameter("A2R2-TELECONSULTATION-PROGRESS");
    	}else{
            latestDocument.setServiceStopTime(DateFormater.formatDate(new Date()));
            eventCodes.add(createIHEClassificationClientDto("urn:ihe:iti:xdw:2011:taskStatus:ready", "READY", "1.3.6.1.4.1.19376.1.2.3"));
            auditParameter = new A2R2AuditParameter("A2R2-TELECONSULTATION-READY");
    	}
        
        latestDocument.setEventCode(eventCodes);
        
        // For the audit, patient, original sender and addressee come from the document's metadata.
        // The importer comes from the facility mapping for automatic imports, or from the current
        // user under the ADM_importer prefix otherwise. The route is computed after sender and
        // addressee are set.
        auditParameter = addA2R2Patient(auditParameter, latestDocument);
        auditParameter = addA2R2Sender(auditParameter, latestDocument);
        auditParameter = addA2R2Adressat(auditParameter, latestDocument);
        if(isAutomaticImport)
        	auditParameter = addA2R2AutomaticImport(auditParameter, latestDocument);
        else
        	auditParameter = addA2R2Sender("ADM_importer", auditParameter);
        auditParameter = addA2R2Route(auditParameter);
        auditParameter = addA2R2Study(auditParameter, latestDocument);
        auditParameter = addA2R2Document(auditParameter, oldStatus, latestDocument);
        auditParameter = addA2R2Zeitpunkt(auditParameter, latestDocument);
        auditParameter = addA2R2Zeitspanne(auditParameter, latestDocument);
        auditParameter = addGlobalA2R2AuditParameter(auditParameter, null);
        a2r2AuditGroup.addA2R2AuditParameter(auditParameter);

        // The update request carries the patient passed in, the modified latest metadata and the
        // new submission set.
        XdsSrcUpdateRq updateRequest = new XdsSrcUpdateRq(patient, latestDocument, submissionSet); 
        updateRequest.setXdsSource(xdsSource);
        updateRequest.setA2R2AuditGroup(a2r2AuditGroup);
        
        // Exceptions from the update are rethrown unchanged, so importData's caller sees them
        // after the file has already been exported.
        try{
            XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess)getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
            xdsSourceAccess.update(updateRequest, connectionContext, log);
        }catch(Exception e){
        	throw e;
        }
   }
    
    /**
     * Builds an event code with a single coding scheme. Every call in this class passes the same
     * scheme value.
     */
    private IHEClassificationClientDto createIHEClassificationClientDto(String code, String value, String schema){
		IHEClassificationClientDto dto = new IHEClassificationClientDto();
		dto.setNodeRepresentation(code);
		dto.setValue(value);
		dto.setSchema(new String[]{schema});
		return dto;
	}
    
    /**
     * Passes an import request straight to the XDS source plugin's importInformationSystem.
     */
    private ISImportResponse exportReferencePointer(ISImportRequest request, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
    	XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess)getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
    	return xdsSourceAccess.importInformationSystem(request, connectionContext, log);
    }
	
// start stornoConsultation
	public XdwConsultationStornoResponse stornoConsultation(XdwConsultationStornoRequest request, EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException{
		// Public entry for cancelling one or more consultations.
		return (XdwConsultationStornoResponse)this.stornoConsultation.execBase(request, connectionContext, log);
	}
	
	/**
	 * Wrapper routing both exec overloads to _stornoConsultation.
	 */
	private SHandlerExecRspRq<XdwConsultationStornoResponse,XdwConsultationStornoRequest> stornoConsultation = new SHandlerExecRspRq<XdwConsultationStornoResponse,XdwConsultationStornoRequest>(this,"stornoConsultation"){

		@Override
		protected XdwConsultationStornoResponse exec(XdwConsultationStornoRequest request, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._stornoConsultation(request, null, log);
		}
		
		@Override
		protected XdwConsultationStornoResponse exec(XdwConsultationStornoRequest request, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._stornoConsultation(request, connectionContext, log);
		}
		
	};

	/**
	 * For each entry, the first document of its patient content is the workflow document. It is
	 * cancelled only when the registry still shows CREATED and the table row is not IMPORTED.
	 * Refusals set the status to false for a single entry and to null in a batch, and a null or
	 * empty list yields an empty response.
	 */
	private XdwConsultationStornoResponse _stornoConsultation(XdwConsultationStornoRequest request, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		List<EhrPatientClientDto> stornoDataList = request.getData();
		if(!(stornoDataList == null || stornoDataList.isEmpty())){
			XdwConsultationStornoResponse response = new XdwConsultationStornoResponse();
			
			Connection dbConnection = null;
	
	        // - workflow process cancel -
			
			try{
				// One connection serves all entries and is closed in the finally block. A null
				// connection makes the database checks permissive and the database updates no-ops.
				dbConnection = getDBConnection();
				for(EhrPatientClientDto stornoData : stornoDataList){
					DocumentClientDto iheXDW = stornoData.getPatientContent().getDocuments().get(0);
					
					//check if modifieable
					if(isModifieable(false, request.getXdsConsumer(), iheXDW.getUniqueId(), connectionContext, log) && isDBModifieable(false, dbConnection, iheXDW.getUniqueId(), log)){
						// The registry is updated first, then the row through stornoDB with no
						// accompanying-data ID. The row can therefore only be found through an
						// info file.
						storno(request.getXdsSource(), stornoData, iheXDW, connectionContext, log);
						stornoDB(dbConnection, iheXDW, null, log);
					}else{
						if(stornoDataList.size() == 1)
							response.setStatus(false);
						else
							response.setStatus(null);
					}
				}
			}catch(Exception e){
				throw e;
			}finally{
				if(dbConnection != null){
					try {
						dbConnection.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			return response;
		}else{
			return new XdwConsultationStornoResponse();
		}
	}
	
	/**
	 * Cancels using the metadata passed in rather than a fresh registry query. It copies the
	 * submission-set fields, swaps the first taskStatus code for FAILED, builds a FAILED audit and
	 * submits the update.
	 */
	private XdwConsultationStornoResponse storno(String xdsSource, EhrPatientClientDto patient, DocumentClientDto documentItem, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		
    	SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
    	submissionSet.setAuthor(documentItem.getAuthor());
    	submissionSet.setName(documentItem.getName());
    	submissionSet.setDescription(documentItem.getDescription());
    	submissionSet.setContentTypeCode(documentItem.getTypeCode());
    	submissionSet.setPatientId(documentItem.getPatientId());
    	
    	String oldStatus = "";
    	ArrayList<IHEClassificationClientDto> eventCodes = documentItem.getEventCode();
    	if(eventCodes != null){
	    	for(IHEClassificationClientDto eventCode : eventCodes){
	    		// The break after the removal avoids ConcurrentModificationException. oldStatus is
	    		// "Dokument erstellt" only when the removed code was CREATED, and addA2R2Document
	    		// reports it as the previous version for FAILED.
	    		if(eventCode.getNodeRepresentation().contains("urn:ihe:iti:xdw:2011:taskStatus")){
					if(eventCode.getValue().equalsIgnoreCase("CREATED"))
						oldStatus = "Dokument erstellt";
	    			eventCodes.remove(eventCode);
	    			break;
	    		}
	    	}
    	}
		// The document must have an event code list, because FAILED is added to it here.
		eventCodes.add(createIHEClassificationClientDto("urn:ihe:iti:xdw:2011:taskStatus:failed", "FAILED", "1.3.6.1.4.1.19376.1.2.3"));
    	
    	documentItem.setEventCode(eventCodes);
		
		A2R2AuditGroup a2r2AuditGroup = new A2R2AuditGroup();
		A2R2AuditParameter auditParameter = new A2R2AuditParameter("A2R2-TELECONSULTATION-FAILED");
		auditParameter = addA2R2Patient(auditParameter, documentItem);
		auditParameter = addA2R2Sender(auditParameter, documentItem);
		auditParameter = addA2R2Adressat(auditParameter, documentItem);
		// The canceller is recorded with the ADM_stornierer prefix from the current user.
		// addA2R2Zeitpunkt resets ADM_zeitpunkt_storno to "", so the cancellation time is put only
		// after that call.
		auditParameter = addA2R2Sender("ADM_stornierer", auditParameter);
		auditParameter = addA2R2Route(auditParameter);
		auditParameter = addA2R2Study(auditParameter, documentItem);
		auditParameter = addA2R2Document(auditParameter, oldStatus, documentItem);
		auditParameter = addA2R2Zeitpunkt(auditParameter, documentItem);
		
        // Calendar.getTime returns the current instant whatever the calendar's zone. The
        // formatter's UTC zone makes the text UTC with a literal Z.
        Date d = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		auditParameter.put("ADM_zeitpunkt_storno", sdf.format(d));
		
		// The durations are computed before the service times below are overwritten, so they use
		// the times the document had before the cancellation.
		auditParameter = addA2R2Zeitspanne(auditParameter, documentItem);
		auditParameter = addGlobalA2R2AuditParameter(auditParameter, null);
		a2r2AuditGroup.addA2R2AuditParameter(auditParameter);

        
        // Start and stop are both set to now, marking the cancelled workflow as ended in the
        // updated version.
        documentItem.setServiceStartTime(DateFormater.formatDate(new Date()));
        documentItem.setServiceStopTime(DateFormater.formatDate(new Date()));
        
        XdsSrcUpdateRq updateRequest = new XdsSrcUpdateRq(patient, documentItem, submissionSet); 
        updateRequest.setXdsSource(xdsSource);
        updateRequest.setA2R2AuditGroup(a2r2AuditGroup);
        
        try{
        	XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess)getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
        	xdsSourceAccess.update(updateRequest, connectionContext, log);
        }catch(Exception e){
        	throw e;
        }
        
        return new XdwConsultationStornoResponse();
	}
	
// start redirectConsultation	
	public XdwConsultationRedirectResponse redirectConsultation(XdwConsultationRedirectRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException{
		// Public entry for redirecting a consultation to another recipient.
		return (XdwConsultationRedirectResponse)this.redirectConsultation.execBase(rq, connectionContext, log);
	}
	
	/**
	 * Wrapper routing both exec overloads to _redirectConsultation.
	 */
	private SHandlerExecRspRq<XdwConsultationRedirectResponse,XdwConsultationRedirectRequest> redirectConsultation = new SHandlerExecRspRq<XdwConsultationRedirectResponse,XdwConsultationRedirectRequest>(this,"redirectConsultation"){

		@Override
		protected XdwConsultationRedirectResponse exec(XdwConsultationRedirectRequest rq, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._redirectConsultation(rq, null, log);
		}
		
		@Override
		protected XdwConsultationRedirectResponse exec(XdwConsultationRedirectRequest rq, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
			return XdwSourceHandler.this._redirectConsultation(rq, connectionContext, log);
		}
		
	};

	/**
	 * Re-creates the consultation for a new recipient inside the same folder and retires the old
	 * one. It builds a submit request with the current user as requester, clones the old
	 * documents, recovers the source patient ID from the table, moves the study, and rebuilds all
	 * three documents with the same builders. When the old workflow is still modifiable it
	 * submits, optionally imports, cancels the old row and deprecates the old documents. The
	 * submission carries two audit sets: REDIRECT for the old consultation and CREATED for the new
	 * one.
	 */
	private XdwConsultationRedirectResponse _redirectConsultation(XdwConsultationRedirectRequest request, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws Exception{
		A2R2AuditGroup a2r2AuditGroup = new A2R2AuditGroup();
		A2R2AuditParameter redirectAuditParameter = new A2R2AuditParameter("A2R2-TELECONSULTATION-REDIRECT");
		A2R2AuditParameter createdAuditParameter = new A2R2AuditParameter("A2R2-TELECONSULTATION-CREATED");
		
		// Only recipient and move fields are copied from the redirect request. Reason, contact,
		// sender, details and KOS data are read back from the old documents further down.
		XdwConsultationSubmitRequest xdwSubmitRequest = new XdwConsultationSubmitRequest();
		xdwSubmitRequest.setPatient(request.getPatient());
		xdwSubmitRequest.setRecipientOrganizationID(request.getRecipientOrganizationID());
		xdwSubmitRequest.setRecipientOrganizationCGMID(request.getRecipientOrganizationCGMID());
		xdwSubmitRequest.setRecipientOrganizationName(request.getRecipientOrganizationName());
		xdwSubmitRequest.setRecipientOrganizationNameShortcut(request.getRecipientOrganizationNameShortcut());
		xdwSubmitRequest.setRecipientDepartmentID(request.getRecipientDepartmentID());
		xdwSubmitRequest.setRecipientDepartmentName(request.getRecipientDepartmentName());
		xdwSubmitRequest.setRecipientDepartmentCGM(request.getRecipientDepartmentCGM());
		xdwSubmitRequest.setRecipientDepartmentCGMID(request.getRecipientDepartmentCGMID());
		xdwSubmitRequest.setRecipientDirectImportClientID(request.getRecipientDirectImportClientID());
		xdwSubmitRequest.setMoveAET(request.getMoveAET());

		//aktueller Benutzer
		SpiritUserClientDto objUser = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
		// The requester fields come from the logged-in user and organisation, so createXDW builds
		// the sendingFacility reference from the current user's organisation OID.
		xdwSubmitRequest.setRequestingUser(objUser.getStringFormat());
		xdwSubmitRequest.setRequestingOrganizationID(objUser.getLoginOrganisation().getOid());
		xdwSubmitRequest.setRequestingOrganizationCGMID(objUser.getLoginOrganisation().getCGMID());
		xdwSubmitRequest.setRequestingOrganizationName(objUser.getLoginOrganisation().getOrganisationName());
		xdwSubmitRequest.setRequestingDepartmentName(objUser.getDepartment());

		
		DocumentClientDto xdwDocument = request.getXdwDocument();

        // - workflow process storno -
		String oldStatus = "";
		// Only reads the status; the old document's event codes stay unchanged here. With several
		// taskStatus codes, the last CREATED or FAILED one decides.
		ArrayList<IHEClassificationClientDto> eventCodes = xdwDocument.getEventCode();
		if(eventCodes != null){
	    	for(IHEClassificationClientDto eventCode : eventCodes){
	    		if(eventCode.getNodeRepresentation().contains("urn:ihe:iti:xdw:2011:taskStatus")){
	    			if(eventCode.getValue().equalsIgnoreCase("CREATED"))
	    				oldStatus = "Dokument erstellt";
	    			if(eventCode.getValue().equalsIgnoreCase("FAILED"))
	    				oldStatus = "Dokument storniert";
	    		}
	    	}
		}
		redirectAuditParameter = addA2R2Patient(redirectAuditParameter, xdwDocument);
		redirectAuditParameter = addA2R2Sender(redirectAuditParameter, xdwDocument);
		redirectAuditParameter = addA2R2Adressat(redirectAuditParameter, xdwDocument);
		redirectAuditParameter = addA2R2Sender("ADM_umleiter", redirectAuditParameter);
		redirectAuditParameter = addA2R2Route(redirectAuditParameter);
		redirectAuditParameter = addA2R2Study(redirectAuditParameter, xdwDocument);
		redirectAuditParameter = addA2R2Document(redirectAuditParameter, oldStatus, xdwDocument);
		// Overrides the status texts that addA2R2Document derived from the event codes with the
		// redirect wording.
		redirectAuditParameter.put("ADM_document_status", "Dokument umgeleitet");
		redirectAuditParameter.put("ADM_document_versionneu", "Dokument umgeleitet");
		redirectAuditParameter = addA2R2Zeitpunkt(redirectAuditParameter, xdwDocument);
		
        Date d = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Put after addA2R2Zeitpunkt, which resets ADM_zeitpunkt_umleitung to "".
		redirectAuditParameter.put("ADM_zeitpunkt_umleitung", sdf.format(d));
		
		redirectAuditParameter = addA2R2Zeitspanne(redirectAuditParameter, xdwDocument);
		redirectAuditParameter = addGlobalA2R2AuditParameter(redirectAuditParameter, null);
		
		
		
		//clone document
		DocumentClientDto xdwDocumentClone = new Cloner().deepClone(xdwDocument);
		// Deep clones leave the original metadata objects intact for the deprecation at the end.
		// clearMetadata strips IDs, times, hashes and the recipient-specific references so the
		// builders can fill them for the new recipient.
		xdwDocumentClone = clearMetadata(xdwDocumentClone);
		
		// The old workflow XML is the source for the part identifiers, the reason, the sender and
		// the detail comments reused below.
		byte[] xdw = retrieveDocument(request.getXdsConsumer(), xdwDocument, connectionContext, log);
		Document iheXdwXml = new XmlReader().read(xdw);
		
		DocumentClientDto cgmXdwDocument = queryDocument(request.getXdsConsumer(), getDocumentUniqueID(iheXdwXml, "AccompData"), connectionContext, log);
		DocumentClientDto cgmXdwDocumentClone = new Cloner().deepClone(cgmXdwDocument);
		cgmXdwDocumentClone = clearMetadata(cgmXdwDocumentClone);
		byte[] cgmXdwBytes = retrieveDocument(request.getXdsConsumer(), cgmXdwDocument, connectionContext, log);
		// The old accompanying-data XML supplies the recordTarget identifiers and the
		// notificationRecipients text.
		Document cgmXdwXml = new XmlReader().read(cgmXdwBytes);
		
		
		log.debug("XdwSourceHandler.redirect prepare patient for redirect: " + request.getPatient());
		log.debug("XdwSourceHandler.redirect merge patient to get one with all ID's");
		
		Connection dbConnection = null;
		String sourcePID = null;
		try{
			dbConnection = getDBConnection();
			// The row is keyed by the old accompanying data's unique ID. readDB returns column 18
			// of the last matching row, which is SRC_PID's position in insertDB's column list.
			sourcePID = readDB(dbConnection, cgmXdwDocument.getUniqueId(), log);
		}catch(Exception e){
			throw e;
		}finally{
			if(dbConnection != null){
				try {
					dbConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		// The request's patient gets the source PID under the login organisation's source patient
		// ID domain. insertDB looks the patient up in that domain when it stores the new row.
		if(sourcePID != null && !sourcePID.isEmpty()){
			EhrPatientClientDto patient = request.getPatient();
			//add sourcePID
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(sourcePID);
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(objUser.getLoginOrganisation().getSourcePatientIDDomain());
			pid.setDomain(domain);
			patient.addPid(pid);
			
			//add NSS
			NodeList nl = cgmXdwXml.getElementsByTagName("recordTarget");
			// Identifiers under the first recordTarget whose root equals the fixed OID are added
			// as well, with that root as their domain. Empty extensions are skipped.
			if((nl != null) && (nl.getLength() != 0)){
				Element recordTarget = (Element)nl.item(0);
				nl = recordTarget.getElementsByTagName("id");
				if((nl != null)){
					for(int i = 0; i < nl.getLength(); ++i){
						Element id = (Element)nl.item(i);
						String root = id.getAttribute("root");
						if((root != null) && root.equals("1.2.40.0.10.1.4.3.1")){
							String extension = id.getAttribute("extension");
							if((extension != null) && !extension.isEmpty()){
								pid = new EhrPIDClientDto();
								pid.setPatientID(extension);
								domain = new EhrDomainClientDto();
								domain.setAuthUniversalID(root);
								pid.setDomain(domain);
								patient.addPid(pid);
							}
						}
					}
				}
			}
			log.debug("XdwSourceHandler.redirect patient after merge: " + request.getPatient());
			 
			
			
			//AccompLetter holen
			DocumentClientDto accompLetterDocument = queryDocument(request.getXdsConsumer(), getDocumentUniqueID(iheXdwXml, "AccompLetter"), connectionContext, log);
			DocumentClientDto accompLetterDocumentClone = new Cloner().deepClone(accompLetterDocument);
			accompLetterDocumentClone = clearMetadata(accompLetterDocumentClone);
			byte[] accompLetterBytes = retrieveDocument(request.getXdsConsumer(), accompLetterDocument, connectionContext, log);

			//accompLetter für CDA anpassen
			PDDocument pdfDocument = PDDocument.load(accompLetterBytes);
			// A letter with more than one page has its first page removed and the rest saved as a
			// new file under UPL_FILE_DIR. That file becomes the only additional document, so
			// createAccompLetter places a fresh letter in front of the remaining pages. A one-page
			// letter adds nothing.
			try{
			int pageNumber = pdfDocument.getNumberOfPages();
			if(pageNumber > 1){
				pdfDocument.removePage(0);
				FileOutputStream fout = null;
				String fileID = EhrApplication.getApplicationName() + "_" + IDGenerator.generateGUID(new Object()) + ".ay";
				try{
					fout = new FileOutputStream(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID));
					pdfDocument.save(fout);
				}finally{
					if(fout != null)
						fout.close();
				}
				// The additional document is a copy of the cleared letter metadata pointing at the
				// trimmed PDF through its loaderUri.
				DocumentClientDto additionalDocument = new Cloner().deepClone(accompLetterDocumentClone);
				additionalDocument.setLoaderUri(fileID);
				
				List<DocumentClientDto> additionalDocuments = new ArrayList<DocumentClientDto>();
				additionalDocuments.add(additionalDocument);
				
				xdwSubmitRequest.setAdditionalDocuments(additionalDocuments);
			}
			}finally{
				// Closed in a finally block so the loaded PDF is released even when saving fails.
				pdfDocument.close();
			}
			
			//KOS holen
			DocumentClientDto dicomDocument = queryDocument(request.getXdsConsumer(), getDocumentUniqueID(iheXdwXml, "Dicom"), connectionContext, log);
			// The KOS document comes from the part named Dicom. Its XDS-I data feeds a new DICOM
			// move to the redirect's move AET and supplies the study fields to the rebuilt
			// documents.
			XdsIClientDto dicomDto = retrieveXdsI(request.getXdsConsumer(), dicomDocument, connectionContext, log);
			
			xdwSubmitRequest.setKosDocument(dicomDocument);
			xdwSubmitRequest.setKosData(dicomDto);
			
			ArchiveEBPAccess archiveAccess = (ArchiveEBPAccess)getSession().getPluginAccess("ArchiveEBP");
			MoveScuRsp dicomMoveResponse = archiveAccess.dcmMove(new ConsultationMoveScuRq(dicomDto, request.getMoveAET()), connectionContext, log);
			
			
			
			// Folder zur workflowInstanceId des IHE-XDW abfragen
			String folderUniqueId = null;
			// The folder ID is the text before the first ^ of the workflowInstanceId reference,
			// the last one if there are several.
			// "1.2.3^^^^urn:ihe:iti:xdw:2013:workflowInstanceId" gives "1.2.3".
			List<String> referenceIdList = xdwDocument.getReferenceIdList();
			if(referenceIdList != null){
				for(String referenceId : referenceIdList){
					if(referenceId.contains("urn:ihe:iti:xdw:2013:workflowInstanceId")){
						folderUniqueId = referenceId.substring(0, referenceId.indexOf("^"));
					}
				}
			}
			if(folderUniqueId == null)
				throw new Exception("No workflowInstanceId available!");
			FolderClientDto xdwFolder = queryFolder(request.getXdsConsumer(), folderUniqueId, connectionContext, log);
			// The existing folder is reused rather than created, so the new documents join the
			// original workflow instance.
			xdwFolder.setCreateFolder(false);
			
			//xdwSubmitRequest reason - description
			NodeList description = iheXdwXml.getElementsByTagNameNS("http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803", "description");
			// The reason is the first human-task description element, matched by namespace, so any
			// prefix works here, unlike in getDocumentUniqueID.
			if((description != null) && (description.getLength() != 0))
				xdwSubmitRequest.setReason(((Element)description.item(0)).getTextContent());
			
			//xdwSubmitRequest contact - notificationRecipients
			NodeList notificationRecipients = cgmXdwXml.getElementsByTagName("notificationRecipients");
			// The contact name comes from the first notificationRecipients element in the old
			// accompanying data, matched by plain tag name.
			if((notificationRecipients != null) && (notificationRecipients.getLength() != 0))
				xdwSubmitRequest.setContactName(((Element)notificationRecipients.item(0)).getTextContent());
			
			//xdwSubmitRequest originator - createdBy
			NodeList createdBy = iheXdwXml.getElementsByTagNameNS("http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803", "createdBy");
			if((createdBy != null) && (createdBy.getLength() != 0))
				xdwSubmitRequest.setSenderName(((Element)createdBy.item(0)).getTextContent());
			
			
        	// getDetailData is the counterpart of createDetails. A missing comment gives null, and
        	// createXDW then leaves that detail out.
        	xdwSubmitRequest.setQuestionary(getDetailData(iheXdwXml, "questionary"));
        	xdwSubmitRequest.setPatientStatus(getDetailData(iheXdwXml, "patientStatus"));
        	xdwSubmitRequest.setPatientConsciousness(getDetailData(iheXdwXml, "patientConsciousness"));
        	xdwSubmitRequest.setPatientVitalParameter(getDetailData(iheXdwXml, "patientVitalParameter"));
        	xdwSubmitRequest.setPatientNeurologicProblems(getDetailData(iheXdwXml, "patientNeurologicProblems"));
        	xdwSubmitRequest.setPatientLabResult(getDetailData(iheXdwXml, "patientLabResult"));
			
			//accompLetter anpassen
			accompLetterDocumentClone = createAccompLetter(xdwSubmitRequest, xdwFolder, accompLetterDocumentClone, connectionContext, log);
			
			//clone xdw anpassen
			cgmXdwDocumentClone = createAccompData(xdwSubmitRequest, xdwFolder, cgmXdwDocumentClone, accompLetterDocumentClone, connectionContext, log);
			// The new accompanying-data bytes are kept for a direct import, as in
			// _submitConsultation.
			byte[] cgmXdwCloneBytes = cgmXdwDocumentClone.getBytes();
			// The build order is the same as in _submitConsultation: letter, then accompanying
			// data referencing it, then the workflow document referencing both. The folder keeps
			// its unique ID, so every reference points to the original workflow instance.
			xdwDocumentClone = createXDW(xdwSubmitRequest, xdwFolder, xdwDocumentClone, cgmXdwDocumentClone, accompLetterDocumentClone, dicomMoveResponse, connectionContext, log);
			
			
			//submit vorbereiten
			SourceSubmissionClientDto redirectSubmission = new SourceSubmissionClientDto();
			// Documents are added in the order letter, accompanying data, workflow document.
			redirectSubmission.setFolder(xdwFolder);
			redirectSubmission.addDocument(accompLetterDocumentClone);
			redirectSubmission.addDocument(cgmXdwDocumentClone);
			redirectSubmission.addDocument(xdwDocumentClone);
			
			
			// The folder's submission set is reused with unique ID, UUID and submission time
			// cleared so the submit assigns new ones. The same object is later passed to all three
			// deprecation requests.
			SubmissionSetClientDto submissionSet = xdwFolder.getSubmissionSet();
			
			submissionSet.setUniqueId(null);
			submissionSet.setUUID(null);
			submissionSet.setSubmissionTime(null);
			redirectSubmission.setSubmissionSet(submissionSet);
			
			
			createdAuditParameter = addA2R2Patient(createdAuditParameter, xdwDocumentClone);
			createdAuditParameter = addA2R2Sender("ADM_sender", createdAuditParameter);
			createdAuditParameter = addA2R2Adressat(createdAuditParameter, xdwSubmitRequest);
			createdAuditParameter = addA2R2Route(createdAuditParameter);
			createdAuditParameter = addA2R2Study(createdAuditParameter, dicomMoveResponse);
			createdAuditParameter = addA2R2Document(createdAuditParameter, null, xdwDocumentClone);
			createdAuditParameter = addA2R2Zeitpunkt(createdAuditParameter, xdwDocumentClone);
			createdAuditParameter = addA2R2Zeitspanne(createdAuditParameter, xdwDocumentClone);
			createdAuditParameter = addGlobalA2R2AuditParameter(createdAuditParameter, null);
			// Put after addA2R2Document, which would otherwise leave versionalt at "" for a
			// CREATED document.
			createdAuditParameter.put("ADM_document_versionalt", "Dokument umgeleitet");

			// The redirect set is added before the created set, and both travel with the single
			// submit.
			a2r2AuditGroup.addA2R2AuditParameter(redirectAuditParameter);
			a2r2AuditGroup.addA2R2AuditParameter(createdAuditParameter);

			XdsSrcSubmitReq redirectRequest = new XdsSrcSubmitReq();
			redirectRequest.setXdsSource(request.getXdsSource());
			redirectRequest.setXdsConsumer(request.getXdsConsumer());
			redirectRequest.setPatient(request.getPatient());
			redirectRequest.setSrcSubmission(redirectSubmission);
			redirectRequest.setA2R2AuditGroup(a2r2AuditGroup);
			
			XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess)getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
			
			try{
				// The old workflow must still be CREATED or FAILED in the registry, and its row
				// must not be IMPORTED; otherwise a response with false comes back and nothing is
				// submitted. After a successful submit the new row is stored, and the old row is
				// then marked CANCELLED, found through an info file or else through the old
				// accompanying data's unique ID.
				dbConnection = getDBConnection();
				//not imported?
				if(isModifieable(true, request.getXdsConsumer(), xdwDocument.getUniqueId(), connectionContext, log) && isDBModifieable(true, dbConnection, xdwDocument.getUniqueId(), log)){
					//submit
					XdsSrcSubmitRsp response = xdsSourceAccess.submit(redirectRequest, connectionContext, log);
					
					// Direct import works as in _submitConsultation and writes the new
					// accompanying-data bytes. If the import fails, the new consultation is still
					// recorded as OPEN.
					if(request.getRecipientDirectImportClientID() != null && !request.getRecipientDirectImportClientID().isEmpty()){
						//Direkt-Import
						XdwConsultationImportRequest importRequest = new XdwConsultationImportRequest();
						importRequest.setXdsSource(request.getXdsSource());
						importRequest.setXdsConsumer(request.getXdsConsumer());
						importRequest.setPatient(request.getPatient());
						importRequest.setEpisodeId(request.getEpisodeId());
						importRequest.setClientID(request.getRecipientDirectImportClientID());
						importRequest.setOrganizationalUnitName(request.getRecipientOrganizationName());
						importRequest.setOrganizationalUnitID(request.getRecipientOrganizationID());
						importRequest.setOrganizationalUnitCGM(request.getRecipientDepartmentCGM());
						importRequest.setOrganizationalUnitCGMID(request.getRecipientDepartmentCGMID());
						
						try{
							if(response.getDocumentList() != null && !response.getDocumentList().isEmpty()){
								// The workflow document is taken from index 2 of the submit
								// response, matching the position where it was added.
								importData(importRequest, response.getDocumentList().get(2), response.getDocumentList().get(0), cgmXdwCloneBytes, true, connectionContext, log);
								insertDB(dbConnection, "IMPORTED", xdwSubmitRequest, request.getPatient(), xdwDocumentClone, cgmXdwDocumentClone, accompLetterDocumentClone, dicomMoveResponse, log);
							}
						}catch(Exception e){
							//Import hat nicht funktioniert -> Konsultation trotzdem anlegen
							log.error(e);
							insertDB(dbConnection, "OPEN", xdwSubmitRequest, request.getPatient(), xdwDocumentClone, cgmXdwDocumentClone, accompLetterDocumentClone, dicomMoveResponse, log);
						}
					}else{
						insertDB(dbConnection, "OPEN", xdwSubmitRequest, request.getPatient(), xdwDocumentClone, cgmXdwDocumentClone, accompLetterDocumentClone, dicomMoveResponse, log);
					}
					//cancel old		
					stornoDB(dbConnection, xdwDocument, cgmXdwDocument.getUniqueId(), log);
				}else{
					// The connection is still closed by the finally block before this response
					// leaves the method.
					return new XdwConsultationRedirectResponse(false);
				}
			}catch(Exception e){
				throw e;
			}finally{
				if(dbConnection != null){
					try {
						dbConnection.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

        	// Reached only after a successful submit and row update. The three old documents are
        	// deprecated with the reused submission set and no patient.
        	XdsSrcDeprecateRq deprecateIheXdwRequest = new XdsSrcDeprecateRq(null, xdwDocument, submissionSet);
        	deprecateIheXdwRequest.setXdsSource(request.getXdsSource());
        	deprecateIheXdwRequest.setXdsConsumer(request.getXdsConsumer());
        	xdsSourceAccess.deprecate(deprecateIheXdwRequest, connectionContext, log);
			
        	XdsSrcDeprecateRq deprecateCgmXdwRequest = new XdsSrcDeprecateRq(null, cgmXdwDocument, submissionSet);
        	deprecateCgmXdwRequest.setXdsSource(request.getXdsSource());
        	deprecateCgmXdwRequest.setXdsConsumer(request.getXdsConsumer());
        	xdsSourceAccess.deprecate(deprecateCgmXdwRequest, connectionContext, log);
        	
        	XdsSrcDeprecateRq deprecateAccompLetterRequest = new XdsSrcDeprecateRq(null, accompLetterDocument, submissionSet);
        	deprecateAccompLetterRequest.setXdsSource(request.getXdsSource());
        	deprecateAccompLetterRequest.setXdsConsumer(request.getXdsConsumer());
        	xdsSourceAccess.deprecate(deprecateAccompLetterRequest, connectionContext, log);
        	
		}else{
			// A missing row or an empty SRC_PID stops the redirect before any DICOM move or
			// submit.
			throw new Exception("Get no sourcePID from the CGM-DB for "+ cgmXdwDocument.getUniqueId());
		}
		
		return new XdwConsultationRedirectResponse();
	}

	/**
	 * Retrieves the XDS-I data for a KOS document. A null document or a null response yields null.
	 */
	private XdsIClientDto retrieveXdsI(String xdsConsumer, DocumentClientDto dicomDocument, EhrBasePluginConnectionContext connectionContext, final STLSoap log)throws EhrException{

    	XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess)getSession().getPluginAccess("XdsConsumerEBP");
    	
    	if(dicomDocument == null){
    		return null;
    	}
        EhrXdsRetrReq request = new EhrXdsRetrReq(dicomDocument);
        request.setXdsConsumer(xdsConsumer);
        EhrXdsIRetrRsp response = consumer.retrieveXdsIData(request, connectionContext, log);
        
        if(response == null)
        	return null;
        
    	return response.getResponseData();
    }
	
	/**
	 * Prepares a cloned document for resubmission. It clears every identifier, time, size, hash,
	 * repository and status field so the submit assigns new ones, drops two custom slots, removes
	 * references and event codes tied to the old workflow, and trims the first author's
	 * institutions. The document is modified in place and also returned.
	 */
	private DocumentClientDto clearMetadata(DocumentClientDto document){

		document.setUniqueId(null);
		document.setUUID(null);
		document.setLogicalId(null);
		document.setCreationTime(null);
		document.setLoaderUri(null);
		document.setSize(null);
		document.setHash(null);
		document.setRepositoryUniqueId(null);
		document.setHomeCommunityId(null);
		document.setDocStatus(null);
		document.setServiceStartTime(null);
		document.setServiceStopTime(null);
		
		ArrayList<CustomSlotClientDto> customSlots = document.getCustomSlotMap();
		// Each removal helper drops only the first matching entry, so one call removes one
		// occurrence.
		customSlots = removeCustomSlot(customSlots, "urn:hash:sha256");
		customSlots = removeCustomSlot(customSlots, "urn:ts:etsTime");
		document.setCustomSlotMap(customSlots);
		
		ArrayList<String> referenceIdList = document.getReferenceIdList();
		// The receivingDepartment type is listed twice, so up to two such references are removed.
		// Other references, such as sendingFacility or encounterId, stay on the clone.
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ihe:iti:xdw:2013:workflowInstanceId");
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ts-noebis:receivingFacility");
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ts-noebis:receivingDepartment");
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ts-noebis:receivingDepartment");
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ihe:iti:xds:2016:studyInstanceUid");
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ts-noebis:calledAET");
		referenceIdList = removeReferenceIdValue(referenceIdList, "urn:ts-noebis:moveAET");
		document.setReferenceIdList(referenceIdList);
		
		// The OPEN and CREATED codes are removed by exact node representation; createXDW sets a
		// fresh list in any case.
		ArrayList<IHEClassificationClientDto> eventCodes = document.getEventCode();
		eventCodes = removeEventCode(eventCodes, "urn:ihe:iti:xdw:2011:eventCode:open");
		eventCodes = removeEventCode(eventCodes, "urn:ihe:iti:xdw:2011:taskStatus:created");
		document.setEventCode(eventCodes);
		
		List<AuthorMetadataClientDto> authors = document.getAuthor();
		// Drops the second institution of the first author only when there are exactly two. That
		// matches the one entry createXDW appends to a single original institution, so the rebuilt
		// document does not carry the old recipient.
		if((authors != null) && !authors.isEmpty()){
        	ArrayList<String> institutionList = authors.get(0).getInstitution();
			if((institutionList != null) && (institutionList.size() == 2)){
				institutionList.remove(1);
			}
		}
		return document;
	}
	/**
	 * Removes the first slot whose name equals the given name. The break prevents
	 * ConcurrentModificationException, and a null list passes through unchanged.
	 */
	private ArrayList<CustomSlotClientDto> removeCustomSlot(ArrayList<CustomSlotClientDto> customSlotList, String name){
		if(customSlotList != null){
			for(CustomSlotClientDto customSlot : customSlotList){
				if(customSlot.getName().equals(name)){
					customSlotList.remove(customSlot);
					break;
				}
			}
		}
		return customSlotList;
	}
	
	/**
	 * Uses a substring match, so a type such as urn:ihe:iti:xds:2016:studyInstanceUid removes the
	 * first reference containing it anywhere.
	 */
	private ArrayList<String> removeReferenceIdValue(ArrayList<String> referenceIdList, String value){
		if(referenceIdList != null){
			for(String referenceId : referenceIdList){
				if(referenceId.contains(value)){
					referenceIdList.remove(referenceId);
					break;
				}
			}
		}
		return referenceIdList;
	}
	
	/**
	 * Uses an exact match on the node representation, unlike the substring match used for
	 * reference IDs.
	 */
	private ArrayList<IHEClassificationClientDto> removeEventCode(ArrayList<IHEClassificationClientDto> eventCodes, String value){
		if(eventCodes != null){
			for(IHEClassificationClientDto eventCode : eventCodes){
				if(eventCode.getNodeRepresentation().equals(value)){
					eventCodes.remove(eventCode);
					break;
				}
			}
		}
		return eventCodes;
	}

	/**
	 * Counterpart of createDetails: scans human-task comment elements by namespace and returns the
	 * text of the first one whose first id equals idValue. It returns null when none matches or
	 * the match has no text element.
	 */
	private String getDetailData(Document iheXdwXml, String idValue){
		NodeList comment = iheXdwXml.getElementsByTagNameNS("http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803", "comment");
		if((comment != null) && (comment.getLength() != 0)){
			for(int i = 0; i < comment.getLength(); ++i){
				NodeList id = ((Element)comment.item(i)).getElementsByTagNameNS("http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803", "id");
				if((id != null) && (id.getLength() != 0)){
					if(((Element)id.item(0)).getTextContent().equals(idValue)){
						NodeList text = ((Element)comment.item(i)).getElementsByTagNameNS("http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803", "text");
						if((text != null) && (text.getLength() != 0)){
							return ((Element)text.item(0)).getTextContent();
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * PDQ query for the given patient. Anything other than exactly one match throws an
	 * EhrException with code PDQCONS, and a null patient is rejected the same way.
	 */
	private EhrPatientClientDto patientDemographicQuery(EhrPatientClientDto patient, final STLSoap log)throws Exception{
		
		if(patient == null)
			throw new EhrException(EhrExceptionCode.PDQCONS, "No patient as parameter given!");
		
		EhrPatientRq request = new EhrPatientRq(patient);
		request.setPdqConsumer(patient.getPdqConsumer());
		request.setPixClient(patient.getPixClient());
		EhrPatientRsp response = ((PdqConsumerEBPAccess)this.getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME)).queryPatients(request, null, log);
		if((response.getResponseData() == null) || (response.getResponseData().size() != 1))
			throw new EhrException(EhrExceptionCode.PDQCONS, "FOUND_NO_OR_MORE_THEN_ONE_PATIENT");
		return response.getResponseData().get(0);
    }
	
	
	/**
	 * Fills the importer audit keys for an automatic import. The person fields are fixed
	 * ("autoImport" and empty names), the organisation comes from the facility mapping entry for
	 * the receiving facility, and the department from the receivingDepartment reference.
	 * Exceptions are printed and swallowed, leaving whatever was already put.
	 */
	private A2R2AuditParameter addA2R2AutomaticImport(A2R2AuditParameter auditParameter, DocumentClientDto document){
		auditParameter.put("ADM_importer_person_uid","autoImport");
		auditParameter.put("ADM_importer_person_titel","");
		auditParameter.put("ADM_importer_person_nachname","");
		auditParameter.put("ADM_importer_person_vorname","");
		
    	try{
    		if(facilityMapping == null){
    			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
    			facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
    		}

    		List<String> referenceIdList;
    		referenceIdList = document.getReferenceIdList();
    		if(referenceIdList == null)
    			return auditParameter;
    		for(String referenceId : referenceIdList){
    			if(referenceId.contains("urn:ts-noebis:receivingFacility")){
    				// The facility OID is the text before the first ^. Organisation keys are only
    				// set when the mapping knows that OID, so an unknown facility leaves them
    				// absent.
    				String receivingFacility = referenceId.substring(0, referenceId.indexOf("^")); 
    				CodeItem facilityItem = facilityMapping.getCI(receivingFacility);
    				if(facilityItem != null){
    					auditParameter.put("ADM_importer_organisation_oid", receivingFacility);
    					auditParameter.put("ADM_importer_organisation_kurzform", facilityItem.getAttrVal("shortcut"));
    					auditParameter.put("ADM_importer_organisation_display", facilityItem.getDisplay());
    				}
    			}else if(referenceId.contains("urn:ts-noebis:receivingDepartment")){
    				String receivingDepartment = referenceId.substring(0, referenceId.indexOf("^"));
    				auditParameter.put("ADM_importer_organisation_abteilung", receivingDepartment);
    			}
    		}
    	}catch(Exception e){
        	e.printStackTrace();
    	}
		
		return auditParameter;
	}
	
    /**
     * Fills the person and organisation keys under the given prefix from the logged-in user;
     * prefix "ADM_sender" gives keys such as "ADM_sender_person_uid". Title and names default to
     * "" and take the first array element when one exists. The uid array must have at least one
     * element.
     */
    private A2R2AuditParameter addA2R2Sender(String prefix, A2R2AuditParameter auditParameter){
    	
		SpiritUserClientDto user = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
		
		auditParameter.put(prefix + "_person_uid", user.getUid()[0]);

		auditParameter.put(prefix + "_person_titel","");
		auditParameter.put(prefix + "_person_nachname","");
		auditParameter.put(prefix + "_person_vorname","");

		if((user.getTitle() != null) && (user.getTitle().length != 0))
			auditParameter.put(prefix + "_person_titel", user.getTitle()[0]);
		if((user.getSurname() != null) && (user.getSurname().length != 0))
			auditParameter.put(prefix + "_person_nachname", user.getSurname()[0]);
		if((user.getGivenName() != null) && (user.getGivenName().length != 0))
			auditParameter.put(prefix + "_person_vorname", user.getGivenName()[0]);
		
		// The organisation values are written as returned, including null. addA2R2Route then
		// prints a null kurzform or abteilung as "null".
		auditParameter.put(prefix + "_organisation_oid", user.getLoginOrganisation().getOid());
		auditParameter.put(prefix + "_organisation_kurzform", user.getLoginOrganisation().getOrganizationNameShortcut());
		auditParameter.put(prefix + "_organisation_display", user.getLoginOrganisation().getOrganisationName());
		auditParameter.put(prefix + "_organisation_abteilung", user.getDepartment());
		
		return auditParameter;
    }
	
    /**
     * Sender keys from the document. All keys start empty. The first author's XCN is split on ^,
     * and parts 0, 1, 2 and 5 become uid, surname, given name and title. Organisation fields come
     * from the facility mapping for the sendingFacility reference, while the department stays "".
     * Exceptions are printed and the keys filled so far are kept.
     */
    private A2R2AuditParameter addA2R2Sender( A2R2AuditParameter auditParameter, DocumentClientDto document){
    	
		auditParameter.put("ADM_sender_person_uid","");
		auditParameter.put("ADM_sender_person_titel","");
		auditParameter.put("ADM_sender_person_nachname","");
		auditParameter.put("ADM_sender_person_vorname","");
		
		auditParameter.put("ADM_sender_organisation_oid","");
		auditParameter.put("ADM_sender_organisation_kurzform","");
		auditParameter.put("ADM_sender_organisation_display","");
        auditParameter.put("ADM_sender_organisation_abteilung","");
        
        
        try{
        	if((document.getAuthor() != null) && !document.getAuthor().isEmpty()){
        		String xcn = document.getAuthor().get(0).getPerson();
        		if(xcn != null){
        			// split drops trailing empty strings, so "id7^Family^Given" yields three parts
        			// and the title stays "". "id7^Family^Given^^^Title" yields six parts and
        			// fills the title.
        			String[] parts = xcn.split("\\^");
        			if(parts.length >= 1)
        				auditParameter.put("ADM_sender_person_uid", parts[0]);
        			if(parts.length >= 2)
        				auditParameter.put("ADM_sender_person_nachname", parts[1]);
        			if(parts.length >= 3)
        				auditParameter.put("ADM_sender_person_vorname", parts[2]);
        			if(parts.length >= 6)
        				auditParameter.put("ADM_sender_person_titel", parts[5]);
        		}
        	}
    		
    		if(facilityMapping == null){
    			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
    			facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
    		}

    		List<String> referenceIdList;
    		referenceIdList = document.getReferenceIdList();
    		if(referenceIdList == null)
    			return auditParameter;
    		for(String referenceId : referenceIdList){
    			if(referenceId.contains("urn:ts-noebis:sendingFacility")){
    				String sendingFacility = referenceId.substring(0, referenceId.indexOf("^"));

    				CodeItem facilityItem = facilityMapping.getCI(sendingFacility);
    				if(facilityItem != null){
                		auditParameter.put("ADM_sender_organisation_oid", sendingFacility);
                		auditParameter.put("ADM_sender_organisation_kurzform", facilityItem.getAttrVal("shortcut"));
                		auditParameter.put("ADM_sender_organisation_display", facilityItem.getDisplay());
    				}
    			}
    		}
    	}catch(Exception e){
        	e.printStackTrace();
    	}
		
		
		return auditParameter;
    }
    
    /**
     * Addressee keys taken directly from the request's recipient fields, with no mapping lookup.
     */
    private A2R2AuditParameter addA2R2Adressat( A2R2AuditParameter auditParameter, XdwConsultationSubmitRequest request){

		auditParameter.put("ADM_adressat_organisation_oid", request.getRecipientOrganizationID());
		auditParameter.put("ADM_adressat_organisation_kurzform", request.getRecipientOrganizationNameShortcut());
		auditParameter.put("ADM_adressat_organisation_display", request.getRecipientOrganizationName());
		auditParameter.put("ADM_adressat_organisation_abteilung", request.getRecipientDepartmentName());
		
		return auditParameter;
    }
	
    /**
     * Addressee keys from the document's receivingFacility reference, resolved through the
     * facility mapping and only when mapped, and from its receivingDepartment reference. All four
     * keys default to "".
     */
    private A2R2AuditParameter addA2R2Adressat( A2R2AuditParameter auditParameter, DocumentClientDto document){
    	
		auditParameter.put("ADM_adressat_organisation_oid","");
		auditParameter.put("ADM_adressat_organisation_kurzform","");
		auditParameter.put("ADM_adressat_organisation_display","");
        auditParameter.put("ADM_adressat_organisation_abteilung","");
        
        
        try{
    		if(facilityMapping == null){
    			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
    			facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
    		}

    		List<String> referenceIdList;
    		referenceIdList = document.getReferenceIdList();
    		if(referenceIdList == null)
    			return auditParameter;
    		for(String referenceId : referenceIdList){
    			if(referenceId.contains("urn:ts-noebis:receivingFacility")){
    				String receivingFacility = referenceId.substring(0, referenceId.indexOf("^")); 
    				CodeItem facilityItem = facilityMapping.getCI(receivingFacility);
    				if(facilityItem != null){
    					auditParameter.put("ADM_adressat_organisation_oid", receivingFacility);
    					auditParameter.put("ADM_adressat_organisation_kurzform", facilityItem.getAttrVal("shortcut"));
    					auditParameter.put("ADM_adressat_organisation_display", facilityItem.getDisplay());
    				}
    			}else if(referenceId.contains("urn:ts-noebis:receivingDepartment")){
    				String receivingDepartment = referenceId.substring(0, referenceId.indexOf("^"));
    				auditParameter.put("ADM_adressat_organisation_abteilung", receivingDepartment);
    			}
    		}
    	}catch(Exception e){
        	e.printStackTrace();
    	}

		
		
		return auditParameter;
    }
	
	/**
	 * Must run after both sender and addressee are filled. Sender kurzform "ABC" with department
	 * "Rad" and addressee "XYZ" with department "" give "ABC - XYZ" and "ABC (Rad) - XYZ ()". A
	 * missing key shows up as "null".
	 */
	private A2R2AuditParameter addA2R2Route( A2R2AuditParameter auditParameter){
		
		auditParameter.put("ADM_transfer_route", (String)auditParameter.get("ADM_sender_organisation_kurzform") + " - " + (String)auditParameter.get("ADM_adressat_organisation_kurzform"));
 		auditParameter.put("ADM_transfer_route_detail", (String)auditParameter.get("ADM_sender_organisation_kurzform")
								+ " (" + (String)auditParameter.get("ADM_sender_organisation_abteilung")
								+ ") - " + (String)auditParameter.get("ADM_adressat_organisation_kurzform")
								+ " (" + (String)auditParameter.get("ADM_adressat_organisation_abteilung") + ")");
		
		return auditParameter;
	}
	
	/**
	 * Study keys from the move result, which must not be null. Callers without a move result use
	 * the document overload instead.
	 */
	private A2R2AuditParameter addA2R2Study( A2R2AuditParameter auditParameter, MoveScuRsp response){

		auditParameter.put("ADM_study_studie", response.getStudy());
		auditParameter.put("ADM_study_startaet", response.getCalledAet());
		auditParameter.put("ADM_study_zielaet", response.getMoveAet());
		
		return auditParameter;
	}
	
	/**
	 * Study keys from the studyInstanceUid, calledAET and moveAET references, each taken as the
	 * text before the first ^. Each key stays "" when its reference is missing.
	 */
	private A2R2AuditParameter addA2R2Study( A2R2AuditParameter auditParameter, DocumentClientDto document){

		auditParameter.put("ADM_study_studie", "");
		auditParameter.put("ADM_study_startaet", "");
		auditParameter.put("ADM_study_zielaet", "");
		
		List<String> referenceIdList;
		referenceIdList = document.getReferenceIdList();
		if(referenceIdList == null)
			return auditParameter;
		for(String referenceId : referenceIdList){
			if(referenceId.contains("urn:ihe:iti:xds:2016:studyInstanceUid")){
				String study = referenceId.substring(0, referenceId.indexOf("^"));
				auditParameter.put("ADM_study_studie", study);
			}else if(referenceId.contains("urn:ts-noebis:calledAET")){
				String calledAET = referenceId.substring(0, referenceId.indexOf("^"));
				auditParameter.put("ADM_study_startaet", calledAET);
			}else if(referenceId.contains("urn:ts-noebis:moveAET")){
				String moveAET = referenceId.substring(0, referenceId.indexOf("^"));
				auditParameter.put("ADM_study_zielaet", moveAET);
			}
		}
		
		return auditParameter;
	}
	
	/**
	 * ADM_patientid is the XDS patient ID as built by createXdsPatId, and patient_xds_id is its
	 * bare patient ID. patient_id is the LPID/CPID text before its first ^: "4711^^^&1.2.3&ISO"
	 * gives "4711". FZ comes from an encounterId reference, and the last one wins.
	 */
	private A2R2AuditParameter addA2R2Patient( A2R2AuditParameter auditParameter, String lpidORcpid, XdsPatient xdsPatient, DocumentClientDto xdwDocument)throws Exception{

		auditParameter.put("ADM_patientid", xdsPatient.getXdsPatientID().createXdsPatId());
		
		if(lpidORcpid != null && !lpidORcpid.isEmpty())
			auditParameter.put("ADM_patient_patient_id", lpidORcpid.substring(0, lpidORcpid.indexOf("^")));
		else
			auditParameter.put("ADM_patient_patient_id", "");
		
		auditParameter.put("ADM_patient_patient_xds_id", xdsPatient.getXdsPatientID().getPatId());
		
		auditParameter.put("ADM_patient_patient_FZ", "");
		
		List<String> referenceIdList;
		referenceIdList = xdwDocument.getReferenceIdList();
		if(referenceIdList != null){
			for(String referenceId : referenceIdList){
				if(referenceId.contains("urn:ihe:iti:xds:2015:encounterId")){
					auditParameter.put("ADM_patient_patient_FZ", referenceId.substring(0, referenceId.indexOf("^")));
				}
			}
		}
		
		return auditParameter;
	}
	
	/**
	 * Document variant: ADM_patientid is the document's patient ID as given, and patient_xds_id is
	 * the part before its first ^. The patient ID must therefore contain a ^. patient_id stays "".
	 */
	private A2R2AuditParameter addA2R2Patient( A2R2AuditParameter auditParameter, DocumentClientDto xdwDocument){

		auditParameter.put("ADM_patientid", xdwDocument.getPatientId());
		
		auditParameter.put("ADM_patient_patient_id","");
		auditParameter.put("ADM_patient_patient_xds_id", xdwDocument.getPatientId().substring(0, xdwDocument.getPatientId().indexOf("^")));
		
		auditParameter.put("ADM_patient_patient_FZ","");

		List<String> referenceIdList;
		referenceIdList = xdwDocument.getReferenceIdList();
		if(referenceIdList != null){
			for(String referenceId : referenceIdList){
				if(referenceId.contains("urn:ihe:iti:xds:2015:encounterId")){
					auditParameter.put("ADM_patient_patient_FZ", referenceId.substring(0, referenceId.indexOf("^")));
				}
			}
		}
		
		return auditParameter;
	}
	
	/**
	 * Maps the document's task status to status texts. CREATED, PROGRESS, READY, COMPLETED and
	 * FAILED each set the current status, new version and previous version, and only FAILED uses
	 * oldStatus as the previous version. It also records the workflow ID, unique ID, creation time
	 * and a weekday number.
	 */
	private A2R2AuditParameter addA2R2Document( A2R2AuditParameter auditParameter, String oldStatus, DocumentClientDto xdwDocument){
		
		List<String> referenceIdList = xdwDocument.getReferenceIdList();
		if(referenceIdList != null){
			for(String referenceId : referenceIdList){
				if(referenceId.contains("^^^^urn:ihe:iti:xdw:2013:workflowInstanceId")){
					// The workflow ID is the reference string with its caret-and-type suffix
					// removed, leaving the folder OID.
					auditParameter.put("ADM_document_xdwid", referenceId.replace("^^^^urn:ihe:iti:xdw:2013:workflowInstanceId",""));
				}
			}
		}

		List<IHEClassificationClientDto> eventCodes = xdwDocument.getEventCode();
		if(eventCodes != null){
	    	for(IHEClassificationClientDto eventCode : eventCodes){
	    		if(eventCode.getNodeRepresentation().contains("urn:ihe:iti:xdw:2011:taskStatus")){
	    			if(eventCode.getValue().equalsIgnoreCase("CREATED")){
        				auditParameter.put("ADM_document_status", "Konsultation erstellt");
	            		auditParameter.put("ADM_document_versionneu", "Dokument erstellt");
	            		auditParameter.put("ADM_document_versionalt", "");
	    			}else if(eventCode.getValue().equalsIgnoreCase("PROGRESS")){
	            		auditParameter.put("ADM_document_status", "Konsultation Import Start");
	                	auditParameter.put("ADM_document_versionneu", "Dokument Import Start");
	                	auditParameter.put("ADM_document_versionalt", "Dokument erstellt");
	    			}else if(eventCode.getValue().equalsIgnoreCase("READY")){
	    				auditParameter.put("ADM_document_status", "Konsultation Befundung Start");
	        			auditParameter.put("ADM_document_versionneu", "Dokument Befundung Start");
	        			auditParameter.put("ADM_document_versionalt", "Dokument Import Start");
	    			}else if(eventCode.getValue().equalsIgnoreCase("COMPLETED")){
	    				auditParameter.put("ADM_document_status", "Konsultation Befundung fertig");
	        			auditParameter.put("ADM_document_versionneu", "Dokument Befundung fertig");
	        			auditParameter.put("ADM_document_versionalt", "Dokument Befundung Start");
	    			}else if(eventCode.getValue().equalsIgnoreCase("FAILED")){
	    				auditParameter.put("ADM_document_status", "Konsultation storniert");
	        			auditParameter.put("ADM_document_versionneu", "Dokument storniert");
	                	auditParameter.put("ADM_document_versionalt", oldStatus);
	    			}
	    		}
	    	}
		}
    	
		
    	auditParameter.put("ADM_document_uniqueid",xdwDocument.getUniqueId());
		auditParameter.put("ADM_document_datum", xdwDocument.getCreationTime());
		
		// The weekday number is the ISO day of week (Monday 1 to Sunday 7) plus the elapsed
		// fraction of the local day. Wednesday 18:00 gives 3 + 1080/1440 = 3.75, stored as "3.75".
		LocalDate ld = LocalDate.now();
		Double minutesPerDay = new Double(1440.0);
		Double weekday = new Double(ld.getDayOfWeek().getValue()) + ((LocalTime.now().getHour() * 60 + LocalTime.now().getMinute()) / minutesPerDay);
		String weekdayString = ""+weekday;
		auditParameter.put("ADM_document_start_wochentag",weekdayString);

		return auditParameter;
	}
	
	/**
	 * Resets all six timestamp keys, then converts creation time, service start and service stop
	 * (yyyyMMddHHmmss, UTC) to ISO 8601 UTC for start, import and befundung. fertig, storno and
	 * umleitung stay "" here; cancel and redirect set their own keys after this call.
	 */
	private A2R2AuditParameter addA2R2Zeitpunkt( A2R2AuditParameter auditParameter, DocumentClientDto xdwDocument)throws Exception{
		
		auditParameter.put("ADM_zeitpunkt_start", "");
		auditParameter.put("ADM_zeitpunkt_import", "");
		auditParameter.put("ADM_zeitpunkt_befundung", "");
		auditParameter.put("ADM_zeitpunkt_fertig", "");
		auditParameter.put("ADM_zeitpunkt_storno", "");
		auditParameter.put("ADM_zeitpunkt_umleitung", "");

		
		if(xdwDocument.getCreationTime() != null){
			auditParameter.put("ADM_zeitpunkt_start", getZeitpunkt(xdwDocument.getCreationTime()));
		}
		
		if(xdwDocument.getServiceStartTime() != null){
			auditParameter.put("ADM_zeitpunkt_import", getZeitpunkt(xdwDocument.getServiceStartTime()));
		}
		
		if(xdwDocument.getServiceStopTime() != null){
			auditParameter.put("ADM_zeitpunkt_befundung", getZeitpunkt(xdwDocument.getServiceStopTime()));
		}
		
		return auditParameter;
	}
	
	/**
	 * Durations in whole minutes and in getDetailed form. gesamt starts as creation to now, is
	 * replaced by creation to service start when a start exists, and by creation to stop when both
	 * exist. A creation-to-start span of 5400 s gives 90 and "0T-01h-30m-00s". The
	 * befundung_fertig keys stay "".
	 */
	private A2R2AuditParameter addA2R2Zeitspanne( A2R2AuditParameter auditParameter, DocumentClientDto xdwDocument)throws Exception{
		
		auditParameter.put("ADM_zeitspanne_start_import_minuten", "");
		auditParameter.put("ADM_zeitspanne_start_import_detailed", "");
		auditParameter.put("ADM_zeitspanne_import_befundung_minuten", "");
		auditParameter.put("ADM_zeitspanne_import_befundung_detailed", "");
		auditParameter.put("ADM_zeitspanne_befundung_fertig_minuten", "");
		auditParameter.put("ADM_zeitspanne_befundung_fertig_detailed", "");
		auditParameter.put("ADM_zeitspanne_gesamt_minuten", "");
		auditParameter.put("ADM_zeitspanne_gesamt_detailed", "");

		
		if(xdwDocument.getCreationTime() != null){
			Long creationTime = getDate(xdwDocument.getCreationTime()).getTime();
			Long serviceStart = null;
			Long serviceStop = null;
			// The current time in epoch milliseconds does not depend on the calendar's zone. The
			// UTC zone only matters for the parsed document times.
			Long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
			
			// Spanne erstellt bis jetzt (gesamt) 
			Long spanneSeconds = (now - creationTime) / 1000;
			auditParameter.put("ADM_zeitspanne_gesamt_minuten", ""+(spanneSeconds / 60));
			auditParameter.put("ADM_zeitspanne_gesamt_detailed", ""+getDetailed(spanneSeconds));
	
			if(xdwDocument.getServiceStartTime() != null){
				serviceStart = getDate(xdwDocument.getServiceStartTime()).getTime();
				// Spanne erstellt bis import
				spanneSeconds = (serviceStart - creationTime) / 1000;
				auditParameter.put("ADM_zeitspanne_start_import_minuten", ""+(spanneSeconds / 60));
				auditParameter.put("ADM_zeitspanne_start_import_detailed", ""+getDetailed(spanneSeconds));
				// gesamt = Spanne erstellt bis import
				auditParameter.put("ADM_zeitspanne_gesamt_minuten", ""+(spanneSeconds / 60));
				auditParameter.put("ADM_zeitspanne_gesamt_detailed", ""+getDetailed(spanneSeconds));
			}

			// The stop time is used only together with a start time, so a document with a stop
			// time but no start time gets no import-to-stop span.
			if((xdwDocument.getServiceStartTime() != null) && (xdwDocument.getServiceStopTime() != null)){
				serviceStop = getDate(xdwDocument.getServiceStopTime()).getTime();
				// spanne import bis fertig
				spanneSeconds = (serviceStop - serviceStart) / 1000;
				// Spanne erstellt bis fertig
				Long spanneTotalSeconds = (serviceStop - creationTime) / 1000;
				auditParameter.put("ADM_zeitspanne_import_befundung_minuten", ""+(spanneSeconds / 60));
				auditParameter.put("ADM_zeitspanne_import_befundung_detailed", getDetailed(spanneSeconds));
				// gesamt = Spanne erstellt bis fertig
				auditParameter.put("ADM_zeitspanne_gesamt_minuten", ""+(spanneTotalSeconds / 60));
				auditParameter.put("ADM_zeitspanne_gesamt_detailed", ""+getDetailed(spanneTotalSeconds));
			}
		}
		
		return auditParameter;
	}
	
	/**
	 * Re-formats a yyyyMMddHHmmss UTC string to yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC. The
	 * milliseconds are always 000 because the input has second precision.
	 */
	private String getZeitpunkt(String dateString)throws Exception{
		
		Date date = getDate(dateString);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
	
	/**
	 * Uses a new SimpleDateFormat per call. Text that does not start with the yyyyMMddHHmmss
	 * pattern throws a ParseException out to the audit callers.
	 */
	private Date getDate(String dateString)throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.parse(dateString);
	}
	
	/**
	 * Splits seconds into days, hours, minutes and seconds, zero-padding the last three to two
	 * digits. 90061 s gives 1 day with 5661 s left, then 1 hour with 2061 s left, then 34 minutes
	 * and 21 seconds, so "1T-01h-34m-21s".
	 */
	private static String getDetailed(Long seconds){
		
		Long days = seconds / 86400;
		Long daysRest = seconds % 86400;//Tag-Rest
		Long hours = daysRest / 3600;
		Long hoursRest = daysRest % 3600;//Stunden-Rest
		Long minutes = hoursRest / 60;
		seconds = hoursRest % 60;//Minuten-Rest ist gleich Sekunden
		
		return days+"T-"+((hours<10) ? "0"+hours : hours)+"h-"+((minutes<10) ? "0"+minutes : minutes )+"m-"+((seconds<10) ? "0"+seconds : seconds)+"s";
	}
	
    
	/**
	 * Returns null when DBConnection, DBUser or DBPassword is missing from the configuration.
	 * insertDB, updateDB, deleteDB and isDBModifieable treat null as no database. The driver class
	 * is loaded by name before each connection.
	 */
	private Connection getDBConnection()throws Exception{
    	Class.forName("oracle.jdbc.driver.OracleDriver");
    	if((((XdsSourceEBPCfg)getCfg()).getAttrVal("DBConnection") != null) && (((XdsSourceEBPCfg)getCfg()).getAttrVal("DBUser") != null) && (((XdsSourceEBPCfg)getCfg()).getAttrVal("DBPassword") != null)){
        	// DriverManager.setLoginTimeout is static, so the 10-second limit applies to every
        	// DriverManager connection in the JVM.
        	DriverManager.setLoginTimeout(10);
    		return DriverManager.getConnection(((XdsSourceEBPCfg)getCfg()).getAttrVal("DBConnection"), ((XdsSourceEBPCfg)getCfg()).getAttrVal("DBUser"), ((XdsSourceEBPCfg)getCfg()).getAttrVal("DBPassword"));
    	}
    	return null;
    }
    
    /**
     * Inserts one row for the consultation, keyed by the accompanying data's unique ID in
     * WORKFLOW_DOC_ID. From DST_AET on, parameter numbers are one less than the column positions
     * because DATE_OF_CREATION uses CURRENT_TIMESTAMP: parameter 14 is STATE, 17 is SRC_PID and 24
     * is ACCOMPANYING_DOC_ID. For OPEN rows it then writes the info file that later status updates
     * use to find the row.
     */
    private void insertDB(Connection dbConnection, String status, XdwConsultationSubmitRequest submitRequest, EhrPatientClientDto patient, DocumentClientDto iheXDW, DocumentClientDto cgmXDW, DocumentClientDto accompLetter, MoveScuRsp dicomMoveResponse, final STLSoap log)throws Exception{

    	if(dbConnection == null)
    		return;
    	
    	log.debug("XdwSourceHandler insertDB");
		SpiritUserClientDto objUser = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
    	PreparedStatement insertStatement = dbConnection.prepareStatement("INSERT INTO IHE_TELE_2ND_OPINION_REQUEST "
    			+ "(ID,DATE_OF_CREATION,DST_AET,WORKFLOW_DOC_ID,DOCUMENT_REPOSITORY_ID,WORKFLOW_PAT_OID,PATIENT_DATE_OF_BIRTH,PATIENT_FIRST_NAME,PATIENT_LAST_NAME,PATIENT_FULL_NAME,PATIENT_SEX,PID_IN_NEW_WORKFLOW_DOMAIN,REASON,SRC_USER,STATE,STUDY_TITLE,STUDY_UID,SRC_PID,SRC_EPISODE_ID,IMPORT_DATETIME,DST_USER,ADDITIONAL_CONTACT_INFORMATION,DST_ID_ORG_UNIT,DST_ID_IMPORT_ORG_UNIT,ACCOMPANYING_DOC_ID,STUDY_DATE,SRC_HOSPITAL_ID,DST_HOSPITAL_ID)"
				+ " VALUES(?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    	
    	//create ID
    	Random random = new Random();
    	// ints(1, 0, 99999999) draws one value from 0 to 99999998, so the ID lies between
    	// 100000000 and 199999998 inclusive.
    	int id = 100000000 + random.ints(1, 0, 99999999).findAny().getAsInt();
    	try{
    	
    	log.debug("XdwSourceHandler insertDB ID=" + id);
    	log.debug("XdwSourceHandler insertDB WORKFLOW_DOC_ID=" + cgmXDW.getUniqueId());
    	insertStatement.setLong(1, id);
    	insertStatement.setString(2, dicomMoveResponse.getMoveAet());
    	insertStatement.setString(3, cgmXDW.getUniqueId());
    	// DOCUMENT_REPOSITORY_ID starts as "" and is replaced only when the patient has a PID in
    	// one of the two domains checked below.
    	insertStatement.setString(4, "");
    	
    	List<EhrPIDClientDto> pids = patient.getPid();
		// For each of the two listed patient ID domains, parameters 4 and 5 receive a fixed pair
		// of OIDs. A PID later in the list overwrites an earlier match.
		for(EhrPIDClientDto pid : pids){
			
			if(pid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.6.1.1.1.991.1.1.3.1")){
				insertStatement.setString(4, "1.2.40.0.10.1.6.1.0.1.990.1.1.5.1");
				insertStatement.setString(5, "1.2.40.0.10.1.6.1.1.1.991.1.1.3.1");
			}
			if(pid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.6.1.1.1.991.2.1.3.1")){
				insertStatement.setString(4, "1.2.40.0.10.1.6.1.0.1.990.2.1.5.1");
				insertStatement.setString(5, "1.2.40.0.10.1.6.1.1.1.991.2.1.3.1");
			}
		}
    	
    	// The birth date format is chosen by string length: an 8-character value parses with
    	// yyyyMMdd and a 4-character one with yyyy.
    	SimpleDateFormat sdf = new SimpleDateFormat(getDateTimeParseFormat(patient.getBirthdate()));
		Date date = (Date)sdf.parse(patient.getBirthdate());
    	insertStatement.setTimestamp(6, new Timestamp(date.getTime()));

		insertStatement.setString(7, patient.getGivenName());
    	insertStatement.setString(8, patient.getFamilyName());
    	// The full name joins given and family name with one space.
    	insertStatement.setString(9, patient.getGivenName() + " " + patient.getFamilyName());
    	insertStatement.setString(10, patient.getSex());
    	pids = patient.getPid();
		// Parameter 11 gets the patient ID from whichever of the same two domains appears, and the
		// later PID wins.
		for(EhrPIDClientDto pid : pids){
			if(pid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.6.1.1.1.991.1.1.3.1")){
				insertStatement.setString(11, pid.getPatientID());
			}
			if(pid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.6.1.1.1.991.2.1.3.1")){
				insertStatement.setString(11, pid.getPatientID());
			}
		}

		// The reason is cut to its first 250 characters; null is stored as null.
		String reason = submitRequest.getReason();
		if(reason != null && reason.length() > 250)
			reason = reason.substring(0, 250);
    	insertStatement.setString(12, reason);
    	// SRC_USER is the first uid of the logged-in user.
    	insertStatement.setString(13, objUser.getUid()[0]);
    	insertStatement.setString(14, status);
    	insertStatement.setString(15, dicomMoveResponse.getStudyDescription());
    	insertStatement.setString(16, dicomMoveResponse.getStudy());
    	
		// The source PID is the patient's ID in the login organisation's source patient ID domain.
		// Without it the insert aborts with an exception and the finally block closes the
		// statement. A redirect later reads this column back through readDB.
		String sourcePID = null;
		String sourcePatientIDDomain = objUser.getLoginOrganisation().getSourcePatientIDDomain();
		pids = patient.getPid();
		for(EhrPIDClientDto pid : pids){
			if(pid.getDomain().getAuthUniversalID().equals(sourcePatientIDDomain)){
				sourcePID = pid.getPatientID();
			}
		}
		if(sourcePID == null)
			throw new Exception("No sourcePatientID ("+ sourcePatientIDDomain +") found in patient!");
    	
    	insertStatement.setString(17, sourcePID);
    	
    	// The episode number comes from the encounterId reference on the accompanying data and is
    	// "" when absent.
    	String fallnummer = "";
		List<String> referenceIdList = cgmXDW.getReferenceIdList();
		if(referenceIdList != null){
			for(String referenceId : referenceIdList){
				if(referenceId.contains("urn:ihe:iti:xds:2015:encounterId")){
					fallnummer = referenceId.substring(0, referenceId.indexOf("^"));
				}
			}
		}

    	insertStatement.setString(18, fallnummer);
    	insertStatement.setString(19, null);
    	insertStatement.setString(20, null);
    	// Same contact formatting as in createAccompData: phone, then ", " and sender name when
    	// both exist.
    	String infoContact = "";
    	if(submitRequest.getSenderTelephoneNumber() != null && !submitRequest.getSenderTelephoneNumber().isEmpty())
    		infoContact = submitRequest.getSenderTelephoneNumber();
    	if(submitRequest.getSenderName() != null && !submitRequest.getSenderName().isEmpty()){
    		if(infoContact.isEmpty())
    			infoContact = submitRequest.getSenderName();
    		else
    			infoContact = infoContact + ", "+ submitRequest.getSenderName();
    	}
    	insertStatement.setString(21, infoContact);
    	
    	// The department ID must parse as a long when present, since new Long throws
    	// NumberFormatException otherwise.
    	if(submitRequest.getRecipientDepartmentCGMID() == null || submitRequest.getRecipientDepartmentCGMID().isEmpty())
    		insertStatement.setNull(22, Types.LONGNVARCHAR);
    	else
    		insertStatement.setLong(22, new Long(submitRequest.getRecipientDepartmentCGMID()));
    	

    	// DST_ID_IMPORT_ORG_UNIT stays null for OPEN rows and copies the department ID for
    	// IMPORTED rows.
    	if(status.equalsIgnoreCase("OPEN"))
    		insertStatement.setNull(23, Types.LONGNVARCHAR);
    	else if(submitRequest.getRecipientDepartmentCGMID() == null || submitRequest.getRecipientDepartmentCGMID().isEmpty())
    		insertStatement.setNull(23, Types.LONGNVARCHAR);
    	else
        	insertStatement.setLong(23, new Long(submitRequest.getRecipientDepartmentCGMID()));
    	
    	insertStatement.setString(24, accompLetter.getUniqueId());
    	// The move result must carry a study date, since its getTime supplies STUDY_DATE.
    	insertStatement.setTimestamp(25, new Timestamp(dicomMoveResponse.getStudyDate().getTime()));
    	
    	
    	// The requesting and recipient organisation IDs also must parse as long when present.
    	if(submitRequest.getRequestingOrganizationCGMID() == null || submitRequest.getRequestingOrganizationCGMID().isEmpty())
    		insertStatement.setNull(26, Types.LONGNVARCHAR);
    	else
    		insertStatement.setLong(26, new Long(submitRequest.getRequestingOrganizationCGMID()));
    	if(submitRequest.getRecipientOrganizationCGMID() == null || submitRequest.getRecipientOrganizationCGMID().isEmpty())
    		insertStatement.setNull(27, Types.LONGNVARCHAR);
    	else
    		insertStatement.setLong(27, new Long(submitRequest.getRecipientOrganizationCGMID()));

    	
    	log.debug("XdwSourceHandler deleteDB execute returns " + insertStatement.execute());
    	}finally{
    	if(insertStatement != null)
    		insertStatement.close();
    	}
    	
    	
    	
    	// OPEN rows get a properties file named after the workflow unique ID in the consultation
    	// config's info directory. It holds the row ID and the three document IDs. updateDB,
    	// deleteDB and isDBModifieable map a workflow ID to the row key through its
    	// accompanying-data ID entry. IMPORTED rows get no such file.
    	if(status.equalsIgnoreCase("OPEN")){
    		//Konsultation - > Referenzmessage anlegen
    		File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
    		File visuappsDir = new File(consultationDir, "visuapps");
    		if(visuappsDir.exists() == false){
    			visuappsDir.mkdirs();
    		}
    		
    		Properties visuappsInfoProperties = new Properties();
    		visuappsInfoProperties.setProperty("cgm-db",""+id);
    		visuappsInfoProperties.setProperty("ihe-xdw",iheXDW.getUniqueId());
    		visuappsInfoProperties.setProperty("cgm-xdw",cgmXDW.getUniqueId());
    		visuappsInfoProperties.setProperty("accomp",accompLetter.getUniqueId());
    		FileOutputStream fos = null;
    		try{
    			// getFileInDir throws when the workflow unique ID would place the file outside the
    			// info directory, which happens after the row has been inserted.
    			fos = new FileOutputStream(getFileInDir(visuappsDir, iheXDW.getUniqueId()+".properties"));
        		visuappsInfoProperties.store(fos, null);
        		log.debug("XdwSourceHandler insertDB create info file "+ visuappsDir.getAbsolutePath() + "/" + iheXDW.getUniqueId()+".properties");
        	} finally {
    			if (fos != null) {
    				try {
    					fos.close();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }
    
    /**
     * Marks the row IMPORTED. Since no accompanying-data ID is passed, nothing is updated unless
     * an info file exists.
     */
    private void importDB(Connection dbConnection, DocumentClientDto iheXDW, final STLSoap log)throws Exception{

    	updateDB(dbConnection,iheXDW, null, "IMPORTED", log);
	}
    
    /**
     * Marks the row CANCELLED. The accompanying-data ID, when given, is used only if no info file
     * exists.
     */
    private void stornoDB(Connection dbConnection, DocumentClientDto iheXDW, String cgmXDWUniqueID, final STLSoap log)throws Exception{

    	updateDB(dbConnection, iheXDW, cgmXDWUniqueID, "CANCELLED", log);
	}
    
    /**
     * Finds the info file for the workflow document in the info directory, or else in the
     * migration directory. It reads the accompanying-data ID as the row key, updates the row, then
     * deletes the file from both directories so the workflow no longer maps to the row. Without a
     * file it falls back to cgmXDWUniqueID, or does nothing when that is null.
     */
    private void updateDB(Connection dbConnection, DocumentClientDto iheXDW, String cgmXDWUniqueID, String state, final STLSoap log)throws Exception{

    	if(dbConnection == null)
    		return;
    	
    	log.debug("XdwSourceHandler updateDB state " + state);
    	File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
		File visuappsDir = new File(consultationDir, "visuapps");
		if(visuappsDir.exists() == false){
			visuappsDir.mkdirs();
		}
		File migrationDir = new File(consultationDir, "migration");
		if(migrationDir.exists() == false){
			migrationDir.mkdirs();
		}

		// The return values are discarded. These calls only make getFileInDir throw when the name
		// would resolve outside either directory.
		getFileInDir(visuappsDir, iheXDW.getUniqueId()+".properties");
		getFileInDir(migrationDir, iheXDW.getUniqueId()+".properties");
		File targetDir = null;
		// The info directory takes precedence when both directories hold a file for the same ID.
		if(new File(visuappsDir, iheXDW.getUniqueId()+".properties").exists()){
			targetDir = visuappsDir;
			log.debug("XdwSourceHandler updateDB visuapps created xdw");
		}else if(new File(migrationDir, iheXDW.getUniqueId()+".properties").exists()){
			targetDir = migrationDir;
			log.debug("XdwSourceHandler updateDB migrated xdw");
		}
		

		
		if(targetDir == null){
			//check if cgmXDWUniqueID is available
			if(cgmXDWUniqueID == null){
				log.debug("XdwSourceHandler updateDB no info file " + iheXDW.getUniqueId() + ".properties found");
				return;
			}else{
				updateDB(dbConnection, cgmXDWUniqueID, state, log);
				return;
			}
		}

		Properties infoProperties = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(new File(targetDir, iheXDW.getUniqueId()+".properties"));
			infoProperties.load(fis);
			log.debug("XdwSourceHandler updateDB load info file "+ targetDir.getAbsolutePath() + "/" + iheXDW.getUniqueId()+".properties");
			
    	} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The accompanying-data ID in the info file replaces the passed cgmXDWUniqueID, so for a
		// redirect the file wins over the caller's value.
		cgmXDWUniqueID = infoProperties.getProperty("cgm-xdw");
		
		updateDB(dbConnection, cgmXDWUniqueID, state, log);
		
		//delete property
		log.debug("XdwSourceHandler updateDB delete info file "+ visuappsDir.getAbsolutePath() + "/" + iheXDW.getUniqueId()+".properties -> " + new File(visuappsDir, iheXDW.getUniqueId()+".properties").delete());
		log.debug("XdwSourceHandler updateDB delete info file "+ migrationDir.getAbsolutePath() + "/" + iheXDW.getUniqueId()+".properties -> " + new File(migrationDir, iheXDW.getUniqueId()+".properties").delete());
		
	}
    
    
    /**
     * Sets the state, the import time and the importing user on every row with the given
     * WORKFLOW_DOC_ID, and sets DST_ID_IMPORT_ORG_UNIT to "". The connection must be non-null,
     * which the calling overload checks.
     */
    private void updateDB(Connection dbConnection, String cgmXDWUniqueID, String state, final STLSoap log)throws Exception{
		SpiritUserClientDto loginUser = ((SamlAssertionUserImpl)getSession().getUsr()).getUser();
		loginUser.getLoginOrganisation();
    	log.debug("XdwSourceHandler updateDB WORKFLOW_DOC_ID " + cgmXDWUniqueID);
    	PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE IHE_TELE_2ND_OPINION_REQUEST SET STATE=?,IMPORT_DATETIME=CURRENT_TIMESTAMP,DST_USER=?,DST_ID_IMPORT_ORG_UNIT=? WHERE WORKFLOW_DOC_ID=?");
    	updateStatement.setString(1,state);
    	updateStatement.setString(2,loginUser.getUid()[0]);
    	updateStatement.setString(3,"");
    	updateStatement.setString(4,cgmXDWUniqueID);

		log.debug("XdwSourceHandler updateDB execute returns " + updateStatement.execute());

    	if(updateStatement != null)
    		updateStatement.close();
	}
    
    /**
     * Like updateDB, but deletes the row found through the info file and then removes the info
     * files. Without a file nothing happens.
     */
    private void deleteDB(Connection dbConnection, String iheXDWUniqueID, final STLSoap log)throws Exception{
    	
    	if(dbConnection == null)
    		return;
    	
    	log.debug("XdwSourceHandler deleteDB");
    	File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
		File visuappsDir = new File(consultationDir, "visuapps");
		if(visuappsDir.exists() == false){
			visuappsDir.mkdirs();
		}
		File migrationDir = new File(consultationDir, "migration");
		if(migrationDir.exists() == false){
			migrationDir.mkdirs();
		}

		getFileInDir(visuappsDir, iheXDWUniqueID+".properties");
		getFileInDir(migrationDir, iheXDWUniqueID+".properties");
		File targetDir = null;
		if(new File(visuappsDir, iheXDWUniqueID+".properties").exists()){
			targetDir = visuappsDir;
			log.debug("XdwSourceHandler deleteDB visuapps created xdw");
		}else if(new File(migrationDir, iheXDWUniqueID+".properties").exists()){
			targetDir = migrationDir;
			log.debug("XdwSourceHandler deleteDB migrated xdw");
		}
		
		if(targetDir == null){
			log.debug("XdwSourceHandler deleteDB no info file " + iheXDWUniqueID + ".properties found");
			return;
		}

		Properties infoProperties = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(new File(targetDir, iheXDWUniqueID+".properties"));
			infoProperties.load(fis);
			log.debug("XdwSourceHandler deleteDB load info file "+ targetDir.getAbsolutePath() + "/" + iheXDWUniqueID+".properties");
			
    	} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		String cgmXDWUniqueID = infoProperties.getProperty("cgm-xdw");

    	log.debug("XdwSourceHandler deleteDB WORKFLOW_DOC_ID " + cgmXDWUniqueID);
    	// Deletes every row whose WORKFLOW_DOC_ID equals the accompanying-data ID from the info
    	// file.
    	PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM IHE_TELE_2ND_OPINION_REQUEST WHERE WORKFLOW_DOC_ID=?");
    	deleteStatement.setString(1,cgmXDWUniqueID);
    	
    	log.debug("XdwSourceHandler deleteDB execute returns " + deleteStatement.execute());
    	if(deleteStatement != null)
    		deleteStatement.close();
    	
    	//delete property
		log.debug("XdwSourceHandler deleteDB delete info file "+ visuappsDir.getAbsolutePath() + "/" + iheXDWUniqueID+".properties -> " + new File(visuappsDir, iheXDWUniqueID+".properties").delete());
		log.debug("XdwSourceHandler deleteDB delete info file "+ migrationDir.getAbsolutePath() + "/" + iheXDWUniqueID+".properties -> " + new File(migrationDir, iheXDWUniqueID+".properties").delete());
		
	}
    /**
     * Returns column 18 of the last row with the given WORKFLOW_DOC_ID, or null when there is
     * none.
     */
    private String readDB(Connection dbConnection, String id, final STL log)throws Exception{

    	log.debug("XdwSourceHandler read from DB WORKFLOW_DOC_ID=" + id);
    	PreparedStatement readStatement = dbConnection.prepareStatement("SELECT * FROM IHE_TELE_2ND_OPINION_REQUEST WHERE WORKFLOW_DOC_ID=?");
    	readStatement.setString(1,id);
    	
    	String sourcePID = null;
        
    	ResultSet rs = readStatement.executeQuery();
        if (rs != null) {
            // Each row overwrites the previous value, so with duplicate keys the last row returned
            // wins.
            while (rs.next()) {
                sourcePID = rs.getString(18);
            }
        }
        
    	if(readStatement != null)
    		readStatement.close();
    	
    	log.debug("XdwSourceHandler read from DB WORKFLOW_DOC_ID=" + id + " -> sourcePID: "+ sourcePID);
    	return sourcePID;
    }
    
    /**
     * Only a row in state IMPORTED makes this return false. No database, no info file or no
     * matching row count as modifiable. With includeFailed, a CANCELLED row returns true before
     * later rows are read.
     */
    private boolean isDBModifieable(boolean includeFailed, Connection dbConnection, String iheXDWUniqueID, final STLSoap log)throws Exception{
    	if(dbConnection == null)
    		return true;

    	File consultationDir = SSysCfgImpl.instance().getCfgDirFor("consultation", "consultation");
		File visuappsDir = new File(consultationDir, "visuapps");
		if(visuappsDir.exists() == false){
			visuappsDir.mkdirs();
		}
		File migrationDir = new File(consultationDir, "migration");
		if(migrationDir.exists() == false){
			migrationDir.mkdirs();
		}

		getFileInDir(visuappsDir, iheXDWUniqueID+".properties");
		getFileInDir(migrationDir, iheXDWUniqueID+".properties");
		File targetDir = null;
		if(new File(visuappsDir, iheXDWUniqueID+".properties").exists()){
			targetDir = visuappsDir;
			log.debug("XdwSourceHandler isDBModifieable visuapps created xdw");
		}else if(new File(migrationDir, iheXDWUniqueID+".properties").exists()){
			targetDir = migrationDir;
			log.debug("XdwSourceHandler isDBModifieable migrated xdw");
		}
		
		if(targetDir == null){
			log.debug("XdwSourceHandler isDBModifieable no info file " + iheXDWUniqueID + ".properties found");
			return true;
		}

		Properties infoProperties = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(new File(targetDir, iheXDWUniqueID+".properties"));
			infoProperties.load(fis);
			log.debug("XdwSourceHandler isDBModifieable load info file "+ targetDir.getAbsolutePath() + "/" + iheXDWUniqueID+".properties");
			
    	} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		String cgmXDWUniqueID = infoProperties.getProperty("cgm-xdw");

    	log.debug("XdwSourceHandler isDBModifieable WORKFLOW_DOC_ID " + cgmXDWUniqueID);
    	PreparedStatement readStatement = dbConnection.prepareStatement("SELECT * FROM IHE_TELE_2ND_OPINION_REQUEST WHERE WORKFLOW_DOC_ID=?");
    	readStatement.setString(1,cgmXDWUniqueID);
    	try{
    	
    	String state = null;
    	
    	// STATE is read as column 15 of SELECT *, its position in insertDB's column list.
    	ResultSet rs = readStatement.executeQuery();
        if (rs != null) {
            while (rs.next()) {
                state = rs.getString(15);
        		log.debug("XdwSourceHandler isDBModifieable state of " + cgmXDWUniqueID + " is " + state);
                if(state != null && state.equals("IMPORTED"))
                	return false;
                if(includeFailed && state.equals("CANCELLED"))
                	return true;
            }
        }
    	}finally{
    		readStatement.close();
    	}

		return true;
	}
    
    
	/**
	 * Resolves fileName inside dir and throws unless the canonical parent equals the canonical
	 * directory. "../x.properties" resolves to the directory's parent and is rejected, and so is
	 * any name containing a path separator.
	 */
	private File getFileInDir(File dir, String fileName)throws Exception{
		File file = new File(dir, fileName);
		File parent = file.getCanonicalFile().getParentFile();
		if((parent == null) || !parent.equals(dir.getCanonicalFile()))
			throw new Exception("File name " + fileName + " is not within " + dir.getAbsolutePath());
		return file;
	}
    
	/**
	 * Maps a date string's length to its parse pattern: 4, 6, 8, 10, 12 or 14 characters give yyyy
	 * through yyyyMMddHHmmss. Any other length falls back to the 14-character pattern.
	 */
	private static String getDateTimeParseFormat(String date_time){
		switch(date_time.length()){
			case 4: return "yyyy";
			case 6: return "yyyyMM";
			case 8: return "yyyyMMdd";
			case 10: return "yyyyMMddHH";
			case 12: return "yyyyMMddHHmm";
			case 14: return "yyyyMMddHHmmss";
			default: return "yyyyMMddHHmmss";
		}
	}
}
