/*
 * Flags XDS document and folder DTOs and builds a loader URL for each document. flagDoc runs five
 * steps in a fixed order: mark visible and viewable, compute a numeric status, mark remote by
 * domain, mark for attestation by class code, then set community type and delete/update
 * permissions from configured community behaviours. The community step reads the remote flag set
 * by the domain step when no behaviours are configured, so that order matters. Domains,
 * attestation codes, behaviours, user and log are fixed at construction; only the facility mapping
 * pair is set afterwards and is stored for callers.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.mapper;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.CommunityBehaviour;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.CommunityBehaviours;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.url.UrlTool;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.xds.util.DateFormater;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EhrXdsDocValidator implements EhrXdsDocValidatorI {
	public static final String RETRIEVE_NOT_ALLOWED_URI = "RETRIEVE_NOT_ALLOWED_URI";
	public static final String DOC_NOT_VISIBLE_URI = "DOC_NOT_VISIBLE_URI";

	/**
	 * Compared with the assigning domain of each patient id; dereferenced without a null check, so
	 * it must be set before flagDoc or flagFolder runs.
	 */
	private Domain _localXdsDomain = null;
	/**
	 * Optional: when null, documents are judged remote by the XDS domain alone and no source
	 * record target id is required.
	 */
	private Domain _localWorkingDomain = null;
	private String consumerName = null;
	/**
	 * Null or empty turns attestation flagging off entirely.
	 */
	private List<Code> _attestClassCodes = null;
	/**
	 * Null or empty means every document is marked COMMUNITY_UNKNOWN, with permissions following
	 * the remote flag.
	 */
	private CommunityBehaviours communityBehaviours = null;
	/**
	 * May be null; the four user getters then return null instead of failing.
	 */
	private EhrBaseUser loggedInUser = null;
	/**
	 * Used unconditionally by flagDoc and the community methods, so it must be non-null.
	 */
	private STLSoap log = null;
	private SchemeSet facilityMapping = null;
	private String facilityMappingAttribute = null;

	// #######################################################################
	// CONSTRUCTOR BEGIN
	// #######################################################################
	public EhrXdsDocValidator(Domain locXdsDom, Domain locWorkDom, String consumerName, List<Code> attestClassCodes
			, CommunityBehaviours communityBehaviours, EhrBaseUser loggedInUser, STLSoap log) throws EhrException {
		// References are stored as given; the facility mapping fields stay null until
		// setFacilityMapping is called.
		_localXdsDomain = locXdsDom;
		_localWorkingDomain = locWorkDom;
		this.consumerName = consumerName;
		_attestClassCodes = attestClassCodes;
		this.communityBehaviours = communityBehaviours;
		this.loggedInUser = loggedInUser;
		this.log = log;
		
	}// end of Constructor

	@Override
	public String getLanguage() {
		// Null when there is no user or the user has no locale; otherwise only the language part
		// of the locale is returned.
		if(loggedInUser == null || loggedInUser.getLocale() == null) return null;
		
		return loggedInUser.getLocale().getLanguage();
	}

	@Override
	public String getLoginOrganisationOID() {
		if(loggedInUser == null) return null;
		
		return loggedInUser.getLoginOrganisationOID();
	}

	@Override
	public String getLoginOrganisationGDA() {
		if(loggedInUser == null) return null;
		
		return loggedInUser.getLoginOrganisationGDA();
	}

	@Override
	public String getHomeCommunityID() {
		if(loggedInUser == null) return null;
		
		return loggedInUser.getHomeCommunityID();
	}

	@Override
	public void setFacilityMapping(SchemeSet facilityMapping, String facilityMappingAttribute) {
		// Both values are stored together without validation and simply returned by the two
		// getters below.
		this.facilityMapping = facilityMapping;
		this.facilityMappingAttribute = facilityMappingAttribute;
	}

	@Override
	public SchemeSet getFacilityMapping() {
		return facilityMapping;
	}

	@Override
	public String getFacilityMappingAttribute() {
		return facilityMappingAttribute;
	}


	/**
	 * A step that throws stops the rest: a missing domain in _checkRemoteDoc leaves attestation
	 * and community flags unset. Each step is timed separately and logged at info level.
	 */
	public void flagDoc(DocumentClientDto dto) throws Exception {
		// -------------------------------- Access-Ebene
		long start = System.currentTimeMillis();
		allowed(dto);
		log.info("EhrXdsDocValidator.flagDoc.allowed time: " + (System.currentTimeMillis() - start));
		// -------------------------------- Status-Ebene
		start = System.currentTimeMillis();
		_setEhrDocStatus(dto);
		log.info("EhrXdsDocValidator.flagDoc.allowed _setEhrDocStatus: " + (System.currentTimeMillis() - start));
		// -------------------------------- Partner-Ebene
		start = System.currentTimeMillis();
		_checkRemoteDoc(dto);
		log.info("EhrXdsDocValidator.flagDoc._checkRemoteDoc time: " + (System.currentTimeMillis() - start));
		// -------------------------------- Attestation
		start = System.currentTimeMillis();
		_toAttest(dto);
		log.info("EhrXdsDocValidator.flagDoc._toAttest time: " + (System.currentTimeMillis() - start));
		// -------------------------------- HomeCommunity
		start = System.currentTimeMillis();
		_flagHomeCommunity(dto);
		log.info("EhrXdsDocValidator.flagDoc._flagHomeCommunity time: " + (System.currentTimeMillis() - start));
	}// end of flagDoc

	@Override
	public void flagFolder(FolderClientDto dto) throws Exception {
		
		// A folder without a patient id is left unflagged.
		if (dto.getPatientId() == null) return;
		
		// Pruefe Domain
		Hl7PatId xdsID = Hl7PatId.createHl7PatIdFromXdsPatID(dto.getPatientId());
		String docXdsDomain = xdsID.getDomainId();
		if (docXdsDomain == null || docXdsDomain.length() == 0) {
			throw new Exception("NO_XDS_DOMAIN_FOUND");
		}
		// Folders are compared with the XDS domain only; unlike documents there is no working
		// domain check.
		boolean xdsDomMatch = docXdsDomain.equals(_localXdsDomain.domain());
		if(!xdsDomMatch) {
			dto.setFlagRemoteFolder();
		}
	}


	
	
	/**
	 * Markiert den HomeCommunityTyp (public, private, other) und setzt die Delete- und Update-Berechtigung
	 * anhand der fuer die HomeCommunityID hinterlegten CommunityBehaviours
	 * @param document
	 * @throws Exception
	 */
	private void _flagHomeCommunity(DocumentClientDto document) throws Exception{
		// A null home community id matches no configured behaviour, since the configured id is
		// compared with equals against it, so it ends up COMMUNITY_UNKNOWN.
		String documentHomeCommunity = document.getHomeCommunityId();
		log.debug("EhrXdsDocValidator flagHomeCommunity >" + documentHomeCommunity+"<");
		
		// Replaces any existing flag map, so flags from an earlier call on the same DTO are
		// discarded.
		document.setDocumentFlags(new HashMap<String, Boolean>());
		if(communityBehaviours == null || communityBehaviours.getCommunityBehaviours() == null || communityBehaviours.getCommunityBehaviours().isEmpty()) {
			log.debug("No communityBehaviours configured");
			document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_UNKNOWN.name(), true);
			// Without configuration, local documents may be deleted and updated and remote ones
			// may not, relying on _checkRemoteDoc having run first.
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), !document.isFlagRemoteDocSet());
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), !document.isFlagRemoteDocSet());
			return;
		}
		else {
			boolean isCommunityFound = false;
			// The loop does not stop at the first match: with two entries for one id, community
			// type flags accumulate while the later entry's permissions overwrite the earlier
			// ones, e.g. PUBLIC/OWNER then PRIVATE/NONE gives both PUBLIC and PRIVATE flags and
			// delete false.
			for(CommunityBehaviour communityBehaviour : communityBehaviours.getCommunityBehaviours() ) {
				String homeCommunityID = communityBehaviour.getHomeCommunityId();
				String deletePermission = communityBehaviour.getDeletePermission();
				String updatePermission = communityBehaviour.getUpdatePermission();
				if(homeCommunityID!= null && homeCommunityID.equals(documentHomeCommunity)) {
					log.debug("CommunityBehaviours " + communityBehaviour.getCommunityType());
					isCommunityFound = true;
					// Type comparison is case-sensitive; any other value sets no community flag,
					// but permissions are still applied below.
					if(communityBehaviour.getCommunityType().equals("PUBLIC")) {
						document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_PUBLIC.name(), true);
					}
					else if(communityBehaviour.getCommunityType().equals("PRIVATE")) {
						document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_PRIVATE.name(), true);
					}
					else if(communityBehaviour.getCommunityType().equals("OTHER")) {
						document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_OTHER.name(), true);
					}
					
					setDelete(document, deletePermission, log);
					setUpdate(document, updatePermission, log);
				}
			}
			// Configured behaviours with no matching id deny both permissions, unlike the
			// unconfigured branch, which grants them to local documents.
			if(!isCommunityFound) {
				log.debug("documentHomeCommunity " + documentHomeCommunity + " not configured in communityBehaviours!");
				document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_UNKNOWN.name(), true);
				document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), false);
				document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), false);
			}
			
			return;
		}
	}

	/**
	 * OWNER grants delete, AUTHOR grants it only when the author check passes, and any other value
	 * including null or a different case denies it.
	 */
	private void setDelete(DocumentClientDto document, String deletePermission, STLSoap log) {
		log.debug("CommunityBehaviours setDelete " + deletePermission);
		if(deletePermission != null && deletePermission.equals("OWNER")) {
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), true);
		}
		else if(deletePermission != null && deletePermission.equals("AUTHOR")) {
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), isLoggedinUserAuthor(document, loggedInUser, log));
		}
		else { //deletePermission NONE or not set
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), false);
		}
	}
	
	/**
	 * Same rules as setDelete, applied to the update permission.
	 */
	private void setUpdate(DocumentClientDto document, String updatePermission, STLSoap log) {
		log.debug("CommunityBehaviours setUpdate " + updatePermission);
		if(updatePermission != null && updatePermission.equals("OWNER")) {
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), true);
		}
		else if(updatePermission != null && updatePermission.equals("AUTHOR")) {
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), isLoggedinUserAuthor(document, loggedInUser, log));
		}
		else { //updatePermission NONE or not set
			document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), false);
		}
	}

	/**
	 * Authorship is judged only by whether the document was created at the user's facility; the
	 * user and log arguments are not consulted.
	 */
	private boolean isLoggedinUserAuthor(DocumentClientDto document, EhrBaseUser loggedInUser, STLSoap log) {
		return document.isCreatedAtMyFacility();
	}
	
	

// ##############################################
// checkRemoteDoc
// ##############################################
	private void _checkRemoteDoc(DocumentClientDto dto) throws Exception {
		// **************************************************
		// Fall 1: Documentation found with pat.id==null, nothing to check
		// **************************************************
		if (dto.getPatientId() == null) return;

		// The patient id is parsed to obtain its assigning domain, which decides locality.
		Hl7PatId xdsID = Hl7PatId.createHl7PatIdFromXdsPatID(dto.getPatientId());
		String docXdsDomain = xdsID.getDomainId();
		// **************************************************
		// Fall 2: Documentation found with pat.id domain==""
		// **************************************************
		if (docXdsDomain == null || docXdsDomain.length() == 0) {
			// Thrown to the caller of flagDoc, which then skips the remaining steps.
			throw new Exception("NO_XDS_DOMAIN_FOUND");
		}
		// **************************************************
		// Pruefe Domain, wenn Domain nicht identisch, dann remote
		// **************************************************
		boolean xdsDomainMatch = docXdsDomain.equals(_localXdsDomain.domain());
		// Defaults to true so that, without a working domain, only the XDS domain decides.
		boolean workingDomainMatch = true;
		if (_localWorkingDomain != null) {
			String strSrcRecTargID = dto.getSourceRecordTargetId();

			// **************************************************
			// Fall 2: Documentation sourceRecordTarget not found
			// **************************************************
			if (strSrcRecTargID == null || strSrcRecTargID.trim().length() == 0) {
				// With a working domain configured, every document must carry a source record
				// target id.
				throw new Exception("NO_SRC_RECORD_TARGET_ID_FOUND");
			}

			Hl7PatId srcRecTargID = Hl7PatId.createHl7PatIdFromXdsPatID(strSrcRecTargID);
			String docSrcRecTargIDDomain = srcRecTargID.getDomainId();

			// **************************************************
			// Fall 2: Documentation found with sourceRecordTarget==""
			// **************************************************
			if (docSrcRecTargIDDomain == null || docSrcRecTargIDDomain.length() == 0) {
				throw new Exception("NO_SRC_RECORD_TARGET_ID_DOMAIN_FOUND");
			}

			// Either the domain id or the namespace of the working domain counts as a match.
			workingDomainMatch = docSrcRecTargIDDomain.equals(_localWorkingDomain.domain())
					|| docSrcRecTargIDDomain.equals(_localWorkingDomain.nameSpace());
		}
		// Remote if either check fails, e.g. a matching XDS domain but a source record target from
		// another domain still marks the document remote.
		if (!xdsDomainMatch || !workingDomainMatch) {
			dto.setFlagRemoteDoc();
		}
	}// end of _checkRemoteDoc

	private void _setEhrDocStatus(DocumentClientDto dto) {
		// Stays 0 when the document has no status.
		int ehrDocStatus = 0;
		String parRel = dto.getParentDocumentRelationShip(); // APND, RPLC, XFRM or XFRM_RPLC
		// Any non-null list counts as having children, even an empty one.
		boolean childsExist = dto.getChildDocuments() == null ? false : true;
		String docStatus = dto.getDocStatus();
		if(docStatus != null) {
			if(docStatus.equalsIgnoreCase("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) {
				if (parRel == null) {
					ehrDocStatus = 1;
				}
				else {
					String parRelCutted = new String(parRel);
					// Strips a known URN prefix up to the last colon, e.g.
					// "urn:ihe:iti:2007:AssociationType:RPLC" becomes "RPLC" and yields status 2;
					// bare codes still match through the raw value.
					if(parRel.startsWith("urn:oasis:names:tc:ebxml-regrep:AssociationType:") || parRel.startsWith("urn:ihe:iti:2007:AssociationType:")) {
						parRelCutted = parRelCutted.substring(parRelCutted.lastIndexOf(":")+1, parRelCutted.length());
					}
					if (parRel.equalsIgnoreCase("APND") || parRelCutted.equalsIgnoreCase("APND")) {
						ehrDocStatus = 5;
					}
					else if (parRel.equalsIgnoreCase("RPLC") || parRelCutted.equalsIgnoreCase("RPLC")) {
						ehrDocStatus = 2;
					}
					else if (parRel.equalsIgnoreCase("XFRM") || parRelCutted.equalsIgnoreCase("XFRM")) {
						ehrDocStatus = 7;
					}
					else if (parRel.equalsIgnoreCase("XFRM_RPLC") || parRelCutted.equalsIgnoreCase("XFRM_RPLC")) {
						ehrDocStatus = 6;
					}
					else { //unknown parent relationship
						ehrDocStatus = -1;
					}
				}
			}
			else if(docStatus.equalsIgnoreCase("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
				if(!childsExist) {
					ehrDocStatus = 3;
				}
				else {
					ehrDocStatus = 4;
				}
			}
			else { //unknown docStatus
				// Status URNs are compared case-insensitively; anything besides Approved or
				// Deprecated is -1.
				ehrDocStatus = -1;
			}
		}

		dto.setEhrDocStatus(ehrDocStatus);
	}// end of _setEhrDocStatus

// ##############################################
// checkAllowed
// ##############################################
	private void allowed(DocumentClientDto dto) {
		// .. alle visible und viewable in dieser Variante
		dto.setFlagViewable();
		// No access rule is applied here: every document becomes both viewable and visible.
		dto.setFlagVisible();
	}// end of allowed

	private void _toAttest(DocumentClientDto dto) {
		if (_attestClassCodes == null || _attestClassCodes.size() == 0) {
			return;
		}
		// Documents without a class code node representation are never flagged for attestation.
		if (dto == null || dto.getClassCode() == null || dto.getClassCode().getNodeRepresentation() == null) {
			return;
		}
		String docClassCode = dto.getClassCode().getNodeRepresentation();
		for (Code code : _attestClassCodes) {
			// Case-sensitive exact match; the first matching code flags the document and ends the
			// search.
			if (code.getCode().equals(docClassCode)) {
				dto.setFlagNeedAttest();
				break;
			}
		}
	}// end of _toAttest

// ##############################################
// createLoaderUri
// ##############################################
	@Override
	public void createLoaderUri(DocumentClientDto dto) throws Exception {
		// uri, uniqueId, mimeType and patient id are URL-encoded; the repository id, home
		// community id and selfXca value are inserted as they are.
		String loaderUri = "LoaderServlet?Act=loadDoc&docUri=" + UrlTool.encodeUrl(dto.getUri(), "UTF-8") + "&repUid=" + dto.getRepositoryUniqueId() + "&homeComId=" + dto.getHomeCommunityId() + "&uniqueId=" + UrlTool.encodeUrl(dto.getUniqueId(), "UTF-8") + "&mimeType=" + UrlTool.encodeUrl(dto.getMimeType(), "UTF-8") + "&selfXca=" + dto.isSelfXcaBooleanValue() + "&xdsPatId=" + UrlTool.encodeUrl(dto.getPatientId(),"UTF-8");

		if (consumerName != null) {
			// Also records the consumer name on the DTO as a side effect of building the URI.
			dto.setUsedXdsCons(consumerName);
			loaderUri += "&usedXdsCons=" + UrlTool.encodeUrl(consumerName,"UTF-8");
		}
		//add classCode to uri
		IHEClassificationClientDto classCodeDto = dto.getClassCode();
		String classCode = classCodeDto != null ? classCodeDto.getNodeRepresentation() : null;
		if(classCode != null) {
			// Class and type codes are appended without encoding.
			loaderUri += "&classCode=" + classCode;
		}
		//add typeCode to uri
		IHEClassificationClientDto typeCodeDto = dto.getTypeCode();
		String typeCode = typeCodeDto != null ? typeCodeDto.getNodeRepresentation() : null;
		if(typeCode != null) {
			loaderUri += "&typeCode=" + typeCode;
		}
		
		String docStatus = dto.getDocStatus(); //deprecated ja/nein
		// A blank or null status omits the parameter; Deprecated (any case) gives 1, every other
		// status 0.
		if(docStatus != null && !docStatus.trim().isEmpty()) {
			String deprecatedValueToAdd = null;
			if("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated".equalsIgnoreCase(docStatus)) {
				deprecatedValueToAdd = "1";
			}
			else { //zb. "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"
				deprecatedValueToAdd = "0";
			}

			if(deprecatedValueToAdd != null) {
				loaderUri += "&deprecated=" + deprecatedValueToAdd;
			}
		}
		
		if (dto.getSize() != null) {
			loaderUri += "&size=" + dto.getSize();
		}
		
		//generate name based on creationTime, name oder description, PID für Patname
		String filename = "";
		// The creation time is parsed and rendered day-month-year with dashes as the start of the
		// file name.
		if(dto.getCreationTime() != null && dto.getCreationTime().length() != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Calendar calendar = DateFormater.parseDate(dto.getCreationTime());
			filename = sdf.format(calendar.getTime());
		}
		// Name is preferred over description; either is skipped if it contains '?' or '&'. Parts
		// are joined with '.', so without a creation time the name starts with a dot, e.g.
		// ".Report".
		if(dto.getName() != null && dto.getName().length() != 0 && !dto.getName().contains("?") && !dto.getName().contains("&")) {
			filename = filename + "." + dto.getName();
		}
		else if(dto.getDescription() != null && dto.getDescription().length() != 0 && !dto.getDescription().contains("?") && !dto.getDescription().contains("&")) {
			filename = filename + "." + dto.getDescription();
		}
		if(dto.getSourceRecordTargetInfo() != null) {
			List<String> pidSegments = dto.getSourceRecordTargetInfo();
			for(String pid : pidSegments) {
				// Every PID-5 entry is appended with carets turned into spaces, e.g.
				// "PID-5|Family^Given" adds ".Family Given".
				if(pid.startsWith("PID-5|")) {
					String patientName = pid.replace("PID-5|", "").replaceAll("\\^", " ").trim();
					if(patientName.length() != 0) {
						filename = filename + "." + patientName;
					}
				}
			}
		}
		// An extension is added from the mime type unless already present; the dicom test comes
		// before the xml test, so "application/dicom+xml" gets ".dcm", and unrecognized types get
		// none.
		if(filename != null && dto.getMimeType() != null && dto.getMimeType().length() != 0) {
			if(dto.getMimeType().equalsIgnoreCase("application/pdf")) {
				if(!filename.endsWith(".pdf")) {
					filename = filename + ".pdf";
				}
			}
			else if(dto.getMimeType().equalsIgnoreCase("application/dicom") || dto.getMimeType().contains("dicom")) {
				if(!filename.endsWith(".dcm")) {
					filename = filename + ".dcm";
				}
			}
			else if(dto.getMimeType().equalsIgnoreCase("text/xml") || dto.getMimeType().contains("xml")) {
				if(!filename.endsWith(".xml")) {
					filename = filename + ".xml";
				}
			}
			else if(dto.getMimeType().equalsIgnoreCase("text/plain") || dto.getMimeType().equalsIgnoreCase("plain/text")) {
				if(!filename.endsWith(".txt")) {
					filename = filename + ".txt";
				}
			}
			else if(dto.getMimeType().equalsIgnoreCase("image/jpg") || dto.getMimeType().equalsIgnoreCase("image/jpeg")) {
				if(!filename.endsWith(".jpg")) {
					filename = filename + ".jpg";
				}
			}
			else if(dto.getMimeType().equalsIgnoreCase("image/png")) {
				if(!filename.endsWith(".png")) {
					filename = filename + ".png";
				}
			}
			else if(dto.getMimeType().equalsIgnoreCase("image/tiff")) {
				if(!filename.endsWith(".tiff")) {
					filename = filename + ".tiff";
				}
			}
			else if(dto.getMimeType().contains("json")) {
				if(!filename.endsWith(".json")) {
					filename = filename + ".json";
				}
			}

		}
		// The filename is never null at this point, so the servlet path is always rewritten, for
		// example "LoaderServlet?" becomes "LoaderServlet/x.pdf?". In the path segment spaces
		// become "%20"; in the fileName parameter URLEncoder turns them into "+".
		if(filename != null) {
			loaderUri = loaderUri.replace("LoaderServlet?", "LoaderServlet/" + URLEncoder.encode(filename,"UTF-8").replace("+", "%20") + "?");
			loaderUri += "&fileName=" + URLEncoder.encode(filename, "UTF-8");
		}
		
		// The finished URI is stored on the DTO rather than returned.
		dto.setLoaderUri(loaderUri);
	}// end of createLoaderUri

}// end of class
