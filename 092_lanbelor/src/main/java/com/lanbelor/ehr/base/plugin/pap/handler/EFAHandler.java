/*
 * Serves three plugin calls on a patient's EFA folder: create, query permissions and update
 * permissions, each wrapped as a named SHandlerExecRspRq whose context-less variant passes a null
 * connection context. Create first lists the patient's approved EFA folders through the consumer
 * plugin and refuses when one already carries one of the new folder's purpose codes. It then
 * builds an EFAConsent XML document from the request's permissions, adds it to the request's own
 * submission and submits it through the source plugin. Query retrieves the given consent document
 * and parses the same XML back, so writer and reader must agree on element names, attribute names
 * and the date pattern. Update builds a new consent document and submits it as a replacement of
 * the given one.
 */
package com.lanbelor.ehr.base.plugin.pap.handler;

import static com.lanbelor.ehr.base.common.xds.XdsDocuments.classification;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.common.xds.XdsDocuments;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.pap.EFAEBPCfg;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQFolderRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolder;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The EFA folders: a patient's case record is an XDS folder (its purpose codes the folder's code list) holding a
 * consent document (EFAConsent: the consent text, the health record manager and the stakeholders, each with the
 * person, organisations and roles, until when and whether a recipient). A folder is created by the XDS source
 * plugin's EFA submission, refused where one of the patient's EFA folders (queried through the XDS consumer plugin)
 * has one of its purpose codes; the permissions are read from the consent document and updated by a consent document
 * that replaces it (its event codes the folder's purpose codes).
 */
public class EFAHandler extends EhrBasePluginHandler<EFAEBPCfg>
{
	public static final String HANDLER_NAME = "EFAHandler";

	/** the message the EHR portal's EFA screen shows as "the folder exists" */
	public static final String FOLDER_EXISTS = "Specific EFA Folder is already created.";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/**
	 * Call name createEFAFolderWithPermission; both exec variants end in _create, the first with a
	 * null connection context.
	 */
	private SHandlerExecRspRq<EFACreateRsp, EFACreateRq> createExec = new SHandlerExecRspRq<EFACreateRsp, EFACreateRq>(this, "createEFAFolderWithPermission") {
		@Override
		protected EFACreateRsp exec(EFACreateRq rq, STLSoap t) throws Exception {
			return exec(rq, null, t);
		}

		@Override
		protected EFACreateRsp exec(EFACreateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _create(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<EFACreateRsp, EFACreateRq> getCreateExec()
	{
		return createExec;
	}

	private SHandlerExecRspRq<EFAQueryRsp, EFAQueryRq> queryExec = new SHandlerExecRspRq<EFAQueryRsp, EFAQueryRq>(this, "queryEFAFolderPermission") {
		@Override
		protected EFAQueryRsp exec(EFAQueryRq rq, STLSoap t) throws Exception {
			return exec(rq, null, t);
		}

		@Override
		protected EFAQueryRsp exec(EFAQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			// Read-only path: there is no folder lookup. A request without a consent document
			// fails in consentDocument(EFAQueryRq) before any retrieval.
			return readConsent(consentDocument(rq), connectionContext, t);
		}
	};

	public SHandlerExecRspRq<EFAQueryRsp, EFAQueryRq> getQueryExec()
	{
		return queryExec;
	}

	private SHandlerExecRspRq<EFAUpdateRsp, EFAUpdateRq> updateExec = new SHandlerExecRspRq<EFAUpdateRsp, EFAUpdateRq>(this, "updateEFAFolderPermission") {
		@Override
		protected EFAUpdateRsp exec(EFAUpdateRq rq, STLSoap t) throws Exception {
			return exec(rq, null, t);
		}

		@Override
		protected EFAUpdateRsp exec(EFAUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			// The same request names the document to replace and, through getFolderCodeList, gives
			// the purpose codes that become the new consent's event codes. Unlike create, update
			// does not check these codes against the patient's other folders.
			DocumentClientDto old = consentDocument(rq);
			DocumentClientDto consent = consentDocument(rq, rq.getFolderCodeList());
			// The replacement submission holds only the new consent and a fresh submission set
			// authored by the session user.
			SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
			submission.setSubmissionSet(submissionSet());
			submission.setDocuments(new ArrayList<>(Arrays.asList(consent)));
			// The request carries the replaced document alongside the new submission;
			// source().replace sends both together.
			XdsSrcApRpReq replace = new XdsSrcApRpReq(rq.getPatient(), old, submission);
			replace.setXdsSource(getCfg().getDocumentSubmit().getXdsSource());
			replace.setIsEFASubmission(true);
			t.info("EFA consent " + old.getUniqueId() + " replaced by " + consent.getUniqueId());
			source().replace(replace, connectionContext, t);
			// Answers the new consent's metadata, with its freshly made unique id, not the
			// replaced document.
			return new EFAUpdateRsp(consent);
		}
	};

	public SHandlerExecRspRq<EFAUpdateRsp, EFAUpdateRq> getUpdateExec()
	{
		return updateExec;
	}

	private EFACreateRsp _create(EFACreateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		SourceSubmissionClientDto submission = rq.getSrcSubmission();
		// The folder is required: a request with no submission, or a submission without a folder,
		// fails here before any query or write.
		FolderClientDto folder = submission == null ? null : submission.getFolder();
		if (folder == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no EFA folder in the submission");
		// A folder without codes gets an empty purpose list, which matches no existing folder and
		// gives the consent no event codes.
		List<IHEClassificationClientDto> purposes = folder.getCodeList() == null ? new ArrayList<>() : folder.getCodeList();
		// the purposes are the folder's EFA folder codes (its other code, the case-record type code, all EFA folders share)
		SchemeSet efaPurposes = ((SchemeSetSystem) new SchemeSetAccess(CodeSystemDef.XdsCodes, null).cs()).schemeSet(SchemeSetDefinition.EFAFolderCodes);
		// Refusal rule: an existing folder clashes when one of its codes is in the EFA folder code
		// set and the same node representation is among the new purposes. Example: existing codes
		// {X, P1}, of which only P1 is in that set, and new purposes {P1}: P1 matches, so the call
		// fails naming that folder and P1. With new purposes {P2}, nothing matches and creation
		// goes on.
		for (FolderClientDto existing : efaFolders(rq.getPatient(), connectionContext, t))
			for (IHEClassificationClientDto code : existing.getCodeList() == null ? new ArrayList<IHEClassificationClientDto>() : existing.getCodeList())
				if (efaPurposes.getCode(code.getNodeRepresentation()) != null && purposes.stream().anyMatch(p -> p.getNodeRepresentation().equals(code.getNodeRepresentation())))
					throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, FOLDER_EXISTS + " (" + existing.getUniqueId() + ": " + code.getNodeRepresentation() + ")");
		// Ids are assigned only after the check, so a refused request leaves the folder untouched;
		// a unique id set by the caller is kept.
		if (folder.getUniqueId() == null)
			folder.setUniqueId(OIDFactory.getInstance().newOID());
		DocumentClientDto consent = consentDocument(rq, purposes);
		// The request's submission is changed in place: the consent is appended to its documents,
		// and a submission set is made only when the caller gave none.
		if (submission.getDocuments() == null)
			submission.setDocuments(new ArrayList<>());
		submission.getDocuments().add(consent);
		if (submission.getSubmissionSet() == null)
			submission.setSubmissionSet(submissionSet());
		XdsSrcSubmitReq submit = new XdsSrcSubmitReq(rq.getPatient(), submission);
		submit.setXdsSource(getCfg().getDocumentSubmit().getXdsSource());
		submit.setIsEFASubmission(true);
		t.info("EFA folder " + folder.getUniqueId() + " with consent " + consent.getUniqueId());
		// The folder, the caller's documents and the consent go out in this one submit call.
		XdsSrcSubmitRsp submitRsp = source().submit(submit, connectionContext, t);
		EFACreateRsp rsp = new EFACreateRsp();
		rsp.setResponseDetail(submitRsp.getResponseDetail());
		// Appends a success line naming the folder and its consent to the source plugin's own
		// response detail.
		rsp.getResponseDetail().getListSuccess().add("EFA folder " + folder.getUniqueId() + " created with consent " + consent.getUniqueId());
		return rsp;
	}

	/**
	 * The patient's EFA folders, found through the XDS consumer plugin (FindFolders).
	 */
	private List<FolderClientDto> efaFolders(EhrPatientClientDto patient, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		XdsQArgsFolder args = new XdsQArgsFolder();
		// Only EFA folders with status Approved are asked for, so folders in other statuses never
		// block a new one.
		args.setIsEfa(true);
		args.setFolderStatus(new String[] { "Approved" });
		// The consumer plugin is looked up by name in the session on each call.
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
		EhrXdsQRsp rsp = consumer.queryPatientContent(new EhrXdsQFolderRq(patient.getPid(), args), connectionContext, t);
		// A response without data, or without folders, counts as no folders, so creation proceeds.
		return rsp.getResponseData() == null || rsp.getResponseData().getFolders() == null ? new ArrayList<>() : rsp.getResponseData().getFolders();
	}

	private DocumentClientDto consentDocument(EFAQueryRq rq) throws EhrException
	{
		// Shared by query and update: a null consent document becomes an EhrException here rather
		// than failing later during retrieval or replace.
		if (rq.getEFAPatientConsent() == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no EFA consent document given");
		return rq.getEFAPatientConsent();
	}

	private XdsSourceEBPAccess source() throws EhrException
	{
		return (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
	}

	private SubmissionSetClientDto submissionSet() throws Exception
	{
		// Used by update on every call and by create only when the caller's submission has none;
		// the author is the session user and the content type comes from the plugin configuration.
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		submissionSet.setAuthor(XdsDocuments.authors(getSession().getUsr()));
		submissionSet.setContentTypeCode(classification(getCfg().getDocumentSubmit().getContentTypeCode()));
		return submissionSet;
	}

	/**
	 * A consent document of the request's permissions, its event codes the folder's purposes.
	 */
	private DocumentClientDto consentDocument(EFACreateRq rq, List<IHEClassificationClientDto> purposes) throws Exception
	{
		EFAEBPCfg cfg = getCfg();
		DocumentSubmit metadata = cfg.getDocumentSubmit();
		DocumentClientDto document = new DocumentClientDto();
		// Each call makes a new OID, so every created or updated consent has its own unique id.
		document.setUniqueId(OIDFactory.getInstance().newOID());
		document.setName("EFA consent");
		document.setMimeType("text/xml");
		document.setCreationTime(DateFormater.formatDate(new Date()));
		document.setLanguageCode("en");
		document.setAuthor(XdsDocuments.authors(getSession().getUsr()));
		document.setClassCode(classification(metadata.getClassCode()));
		// The type code comes from the configuration's document codes under the key typeCode; the
		// other codes come from its DocumentSubmit metadata.
		document.setTypeCode(classification(cfg.getDocumentCode("typeCode")));
		document.setFormatCode(classification(metadata.getFormatCode()));
		document.setHealthcareFacilityCode(classification(metadata.getHealthcareFacilityTypeCode()));
		document.setPracticeSettingCode(classification(metadata.getPracticeSettingCode()));
		// Event codes are a copy of the purposes, so later changes to the folder's code list do
		// not reach the consent; null gives an empty list.
		document.setEventCode(purposes == null ? new ArrayList<>() : new ArrayList<>(purposes));

		// Body layout: root EFAConsent, then an optional Consent text, an optional
		// HealthRecordManagement element and one Stakeholder element per stakeholder, in that
		// order. readConsent expects exactly these names.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("EFAConsent"));
		if (rq.getConsent() != null)
			root.appendChild(doc.createElement("Consent")).setTextContent(rq.getConsent());
		if (rq.getHealthRecordManagement() != null)
			permission(root, "HealthRecordManagement", rq.getHealthRecordManagement());
		for (EFAPermission stakeholder : rq.getStakeholderList() == null ? new ArrayList<EFAPermission>() : rq.getStakeholderList())
			permission(root, "Stakeholder", stakeholder);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A default Transformer serializes the DOM into the bytes the consent document carries.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		document.setBytes(out.toByteArray());
		return document;
	}

	private static void permission(Element parent, String name, EFAPermission permission)
	{
		Element e = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
		// recipient is always written, as true or false; the reader maps a missing attribute to
		// false.
		e.setAttribute("recipient", String.valueOf(permission.isRecipient()));
		if (permission.getValidityTo() != null)
			e.setAttribute("validityTo", new SimpleDateFormat("yyyyMMddHHmmss").format(permission.getValidityTo()));
		AuthorMetadataClientDto person = permission.getPerson();
		// Without a person the element keeps only its attributes; reading it back gives a person
		// with no name and empty institution and role lists.
		if (person == null)
			return;
		if (person.getPerson() != null)
			e.appendChild(parent.getOwnerDocument().createElement("Person")).setTextContent(person.getPerson());
		// Each institution and each role becomes its own child element; a null list writes none.
		for (String institution : person.getInstitution() == null ? new ArrayList<String>() : person.getInstitution())
			e.appendChild(parent.getOwnerDocument().createElement("Institution")).setTextContent(institution);
		for (String role : person.getRole() == null ? new ArrayList<String>() : person.getRole())
			e.appendChild(parent.getOwnerDocument().createElement("Role")).setTextContent(role);
	}

	/**
	 * The permissions of the consent document, retrieved through the XDS consumer plugin.
	 */
	private EFAQueryRsp readConsent(DocumentClientDto consent, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The parser has secure processing on and external entities, external DTD loading and
		// XInclude off, so parsing the retrieved bytes never reaches outside resources.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		// The consent's content is fetched with XdsDocuments.retrieve, using the session and
		// connection context, and then parsed whole.
		Element root = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(XdsDocuments.retrieve(getSession(), consent, connectionContext, t))).getDocumentElement();
		// Any other root element is refused, so an id that points at a different kind of document
		// fails here.
		if (!"EFAConsent".equals(root.getTagName()))
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "document " + consent.getUniqueId() + " is no EFA consent");
		String text = null;
		EFAPermission manager = null;
		List<EFAPermission> stakeholders = new ArrayList<>();
		// Only direct children of the root are read: text and whitespace nodes are skipped,
		// unknown elements are ignored, and a repeated Consent or HealthRecordManagement keeps the
		// last one.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if ("Consent".equals(e.getTagName()))
				text = e.getTextContent();
			else if ("HealthRecordManagement".equals(e.getTagName()))
				manager = permission(e);
			else if ("Stakeholder".equals(e.getTagName()))
				stakeholders.add(permission(e));
		}
		// Missing parts come back as a null text, a null manager and an empty stakeholder list.
		return new EFAQueryRsp(manager, text, stakeholders);
	}

	private static EFAPermission permission(Element e) throws Exception
	{
		AuthorMetadataClientDto person = new AuthorMetadataClientDto();
		ArrayList<String> institutions = new ArrayList<>();
		ArrayList<String> roles = new ArrayList<>();
		// A repeated Person keeps the last text; institutions and roles keep their document order.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				switch (((Element) n).getTagName())
				{
				case "Person" -> person.setPerson(n.getTextContent());
				case "Institution" -> institutions.add(n.getTextContent());
				case "Role" -> roles.add(n.getTextContent());
				default -> { }
				}
		// Institution and role lists are always set, possibly empty, so a null list on the writing
		// side reads back as empty.
		person.setInstitution(institutions);
		person.setRole(roles);
		// A missing validityTo gives null; a malformed one throws ParseException out of the query.
		Date validityTo = e.hasAttribute("validityTo") ? new SimpleDateFormat("yyyyMMddHHmmss").parse(e.getAttribute("validityTo")) : null;
		// getAttribute returns an empty string when recipient is absent, which parseBoolean reads
		// as false.
		return new EFAPermission(person, validityTo, Boolean.parseBoolean(e.getAttribute("recipient")));
	}
}
