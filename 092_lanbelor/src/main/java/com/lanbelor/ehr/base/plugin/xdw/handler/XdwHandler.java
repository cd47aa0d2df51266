/*
 * Serves three requests: listing workflow definitions, retrieving a workflow document and
 * submitting one. Definitions are built from codes and their child codes, whose attributes are
 * comma-, dot- and equals-separated strings split apart with list and split. Retrieval fetches the
 * bytes through XdsDocuments.retrieve and turns them into a workflow with XdwDocument.read.
 * Submission resolves the workflow's definition references, fills the document and submission set
 * metadata from the configuration, the first definition and the workflow, writes the content with
 * XdwDocument.write, and passes it to the source plugin, as a replacement when a parent document
 * is given.
 */
package com.lanbelor.ehr.base.plugin.xdw.handler;

import static com.lanbelor.ehr.base.common.xds.XdsDocuments.classification;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.common.xds.XdsDocuments;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdw.XdwEBPCfg;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.TaskDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The XDW workflows: the definitions are the codes of the scheme set WorkflowDefinition of the code system XDW
 * (their TaskDefinition children the task definitions); a workflow is kept as an IHE XDW workflow document
 * ({@link XdwDocument}) in the XDS registry: submitted (with the XDS metadata of the configuration's DocumentSubmit,
 * the definition's type code, the workflow status and the task types as event codes and the workflow instance as
 * reference id) or, where a parent workflow document is given, replacing it, through the XDS source plugin, and
 * retrieved through the XDS consumer plugin.
 */
public class XdwHandler extends EhrBasePluginHandler<XdwEBPCfg>
{
	public static final String HANDLER_NAME = "XdwHandler";

	/**
	 * Prefix of the workflow status event code, to which the status is appended in lower case; for
	 * example, status OPEN gives urn:ihe:iti:xdw:2011:eventCode:open.
	 */
	private static final String XDW_EVENT_CODE = "urn:ihe:iti:xdw:2011:eventCode:";
	/**
	 * Coding scheme given to that status event code.
	 */
	private static final String XDW_CODING_SCHEME = "1.3.6.1.4.1.19376.1.2.3";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/**
	 * Passes the requested ids straight to workflowDefinitions, so a null or empty id list returns
	 * all definitions.
	 */
	private SHandlerExecRspRq<XdwQRsp, XdwQRq> queryWorkflowDefinitionExec = new SHandlerExecRspRq<XdwQRsp, XdwQRq>(this, "queryWorkflowDefinition") {
		@Override
		protected XdwQRsp exec(XdwQRq rq, STLSoap t) throws Exception {
			return new XdwQRsp(workflowDefinitions(rq.getWorkflowDefinitionIdList()));
		}
	};

	public SHandlerExecRspRq<XdwQRsp, XdwQRq> getQueryWorkflowDefinitionExec()
	{
		return queryWorkflowDefinitionExec;
	}

	/**
	 * The variant without a connection context delegates with a null context, which
	 * XdsDocuments.retrieve receives.
	 */
	private SHandlerExecRspRq<XdwRetrieveRsp, XdwRetrieveRq> retrieveWorkflowDocumentExec = new SHandlerExecRspRq<XdwRetrieveRsp, XdwRetrieveRq>(this, "retrieveWorkflowDocument") {
		@Override
		protected XdwRetrieveRsp exec(XdwRetrieveRq rq, STLSoap t) throws Exception {
			return exec(rq, null, t);
		}

		@Override
		protected XdwRetrieveRsp exec(XdwRetrieveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			// read throws an EhrException naming the requested unique id when the retrieved bytes
			// are not a workflow document.
			return new XdwRetrieveRsp(XdwDocument.read(XdsDocuments.retrieve(getSession(), rq.getDocument(), connectionContext, t), rq.getDocument().getUniqueId()));
		}
	};

	public SHandlerExecRspRq<XdwRetrieveRsp, XdwRetrieveRq> getRetrieveWorkflowDocumentExec()
	{
		return retrieveWorkflowDocumentExec;
	}

	/**
	 * Both variants end in _submitWorkflowDocument; the one without a context passes null.
	 */
	private SHandlerExecRspRq<XdwSubmitRsp, XdwSubmitRq> submitWorkflowDocumentExec = new SHandlerExecRspRq<XdwSubmitRsp, XdwSubmitRq>(this, "submitWorkflowDocument") {
		@Override
		protected XdwSubmitRsp exec(XdwSubmitRq rq, STLSoap t) throws Exception {
			return exec(rq, null, t);
		}

		@Override
		protected XdwSubmitRsp exec(XdwSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _submitWorkflowDocument(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<XdwSubmitRsp, XdwSubmitRq> getSubmitWorkflowDocumentExec()
	{
		return submitWorkflowDocumentExec;
	}

	/**
	 * The definitions of the given identifiers (none given: all), from the code system XDW.
	 */
	private List<WorkflowDefinition> workflowDefinitions(List<String> ids) throws Exception
	{
		EhrBaseUser user = getSession().getUsr();
		// The user's locale language selects the display texts of the codes, with English when
		// there is no user or no locale.
		String language = user != null && user.getLocale() != null ? user.getLocale().getLanguage() : "en";
		List<WorkflowDefinition> definitions = new ArrayList<>();
		// The class codes are loaded once per call and serve the documentReferences lookups below.
		SchemeSet classCodes = ((SchemeSetSystem) new SchemeSetAccess(CodeSystemDef.XdsCodes, language).cs()).schemeSetNN(SchemeSetDefinition.ClassCodes);
		for (Code code : ((SchemeSetSystem) new SchemeSetAccess(CodeSystemDef.XDW, language).cs()).schemeSetNN(SchemeSetDefinition.WorkflowDefinition).getCodes())
		{
			// When ids are given, codes not among them are skipped; with null or empty ids every
			// code is kept.
			if (ids != null && !ids.isEmpty() && !ids.contains(code.getCode()))
				continue;
			// initTask is split at the dot into its two parts, so A.B gives A and B; a value
			// without a dot makes index 1 fail.
			String[] initTask = code.getAttrVal("initTask").split("\\.");
			WorkflowDefinition definition = new WorkflowDefinition(code.getCode(), code.getDisplay(),
					classification(code.getAttrVal("typeCode"), code.getAttrVal("typeDisplay"), code.getAttrVal("typeCodingScheme")),
					new com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState(initTask[0], initTask[1]), code.getAttrVal("initWorkflowStatus"),
					code.getAttrVal("taskTypeMap"));
			// Each child code of the workflow code becomes a task definition, and its key is split
			// at the dot in the same way.
			for (COB task : ((COB) code).getChilds())
			{
				String[] state = task.getKey().split("\\.");
				List<com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState> successors = new ArrayList<>();
				// taskSuccessors is a comma-separated list of dotted pairs; for example, "A.x,
				// B.y" gives two states.
				for (String successor : list(task.getAttrVal("taskSuccessors")))
					successors.add(new com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState(successor.split("\\.")[0], successor.split("\\.")[1]));
				TaskDefinition taskDefinition = new TaskDefinition(state[0], state[1], task.getAttrValBool("changeOwnerAllowed", false),
						task.getAttrValBool("referencesRequired", false), list(task.getAttrVal("taskStatusSuccessors")), successors,
						list(task.getAttrVal("workflowStatus")));
				// Each entry is a key=value pair; an entry without = throws
				// ArrayIndexOutOfBoundsException.
				for (String eventType : list(task.getAttrVal("eventTypes")))
					taskDefinition.getEventTypeMap().put(eventType.split("=")[0], eventType.split("=")[1]);
				// the class codes of its documents (XdsCodes' ClassCodes, by the code), which a task that needs document references requires
				taskDefinition.setRequiredClassCodeMap(new HashMap<>());
				// Each entry classCode=type fills both maps under the same class code; the code
				// must exist in ClassCodes because getCodeNN looks it up, and the result of
				// reCreate is what gets stored.
				for (String reference : list(task.getAttrVal("documentReferences")))
				{
					String[] classCodeType = reference.split("=");
					taskDefinition.getDocumentReferenceTypeMap().put(classCodeType[0], classCodeType[1]);
					taskDefinition.getRequiredClassCodeMap().put(classCodeType[0], ((CodeImpl) classCodes.getCodeNN(classCodeType[0])).reCreate());
				}
				definition.addTaskDefinition(taskDefinition);
			}
			definitions.add(definition);
		}
		return definitions;
	}

	private XdwSubmitRsp _submitWorkflowDocument(XdwSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		Workflow workflow = rq.getWorkflow();
		// Without references there is nothing to look up, and this check is needed because an
		// empty list would make workflowDefinitions return every definition.
		List<WorkflowDefinition> definitions = workflow.getDefinitionReferenceList().isEmpty() ? new ArrayList<>()
				: workflowDefinitions(workflow.getDefinitionReferenceList());
		if (definitions.isEmpty())
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "unknown workflow definition " + workflow.getDefinitionReferenceList());
		// Only the first definition found is used, and the order follows the code system, not the
		// order of the references.
		WorkflowDefinition definition = definitions.get(0);
		// A replacement carries the next sequence number, so 2 becomes 3, while a first submission
		// keeps the number it was given; the request's workflow is changed in place and returned
		// in the response.
		if (rq.getParentWorkflowDocument() != null)
			workflow.setDocumentSequenceNumber(workflow.getDocumentSequenceNumber() + 1);

		DocumentSubmit metadata = getCfg().getDocumentSubmit();
		ArrayList<AuthorMetadataClientDto> authors = XdsDocuments.authors(getSession().getUsr());
		DocumentClientDto document = new DocumentClientDto();
		// A fresh OID for each submission, which also becomes hl7:id in the content.
		document.setUniqueId(OIDFactory.getInstance().newOID());
		document.setName(definition.getDescription());
		document.setMimeType("text/xml");
		document.setCreationTime(DateFormater.formatDate(new Date()));
		document.setLanguageCode("en");
		document.setAuthor(authors);
		document.setClassCode(classification(metadata.getClassCode()));
		document.setTypeCode(definition.getTypeCode());
		document.setFormatCode(classification(metadata.getFormatCode()));
		document.setHealthcareFacilityCode(classification(metadata.getHealthcareFacilityTypeCode()));
		document.setPracticeSettingCode(classification(metadata.getPracticeSettingCode()));
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();
		// The status event code comes first; getStatus must be non-null because of toLowerCase.
		eventCodes.add(classification(XDW_EVENT_CODE + workflow.getStatus().toLowerCase(), workflow.getStatus(), XDW_CODING_SCHEME));
		// Each distinct task type adds one event code with the definition's identifier as coding
		// scheme, so tasks of types A, A and B add codes A and B; a type equal to the status
		// code's node representation is skipped too.
		for (com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task : workflow.getTaskList())
			if (eventCodes.stream().noneMatch(c -> c.getNodeRepresentation().equals(task.getTaskType())))
				eventCodes.add(classification(task.getTaskType(), task.getTaskType(), definition.getIdentifier()));
		document.setEventCode(eventCodes);
		// The workflow instance id is sent as a reference id, with its type after the four carets.
		document.setReferenceIdList(new ArrayList<>(Arrays.asList(workflow.getInstanceId() + "^^^^urn:ihe:iti:xdw:2013:workflowInstanceId")));
		// Written last so that the content carries the unique id set above.
		document.setBytes(XdwDocument.write(workflow, document.getUniqueId(), rq.getPatient()));

		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		submissionSet.setAuthor(authors);
		submissionSet.setContentTypeCode(classification(metadata.getContentTypeCode()));
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.setSubmissionSet(submissionSet);
		submission.setDocuments(new ArrayList<>(Arrays.asList(document)));
		if (rq.getFolder() != null)
			submission.setFolder(rq.getFolder());

		// The source plugin is taken from the session by its plugin name.
		XdsSourceEBPAccess source = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		// With a parent document the request is the replace type holding that parent, and the cast
		// for replace below relies on the same condition.
		XdsSrcSubmitReq submitRq = rq.getParentWorkflowDocument() != null
				? new XdsSrcApRpReq(rq.getPatient(), rq.getParentWorkflowDocument(), submission)
				: new XdsSrcSubmitReq(rq.getPatient(), submission);
		submitRq.setXdsSource(metadata.getXdsSource());
		submitRq.setIsEFASubmission(rq.isEFASubmission());
		t.info((rq.getParentWorkflowDocument() != null ? "replace " + rq.getParentWorkflowDocument().getUniqueId() + " by " : "submit ")
				+ "workflow document " + document.getUniqueId() + " of workflow " + workflow.getInstanceId());
		XdsSrcSubmitRsp submitRsp = rq.getParentWorkflowDocument() != null ? source.replace((XdsSrcApRpReq) submitRq, connectionContext, t)
				: source.submit(submitRq, connectionContext, t);

		// Returns the workflow, with its possibly raised sequence number, together with the
		// submitted document metadata and the source's response detail.
		XdwSubmitRsp rsp = new XdwSubmitRsp(workflow, document);
		rsp.setResponseDetail(submitRsp.getResponseDetail());
		return rsp;
	}

	/**
	 * Splits at commas, trims each value and drops blank ones, so "a, ,b" gives a and b; null
	 * gives an empty list.
	 */
	private static List<String> list(String commaSeparated)
	{
		List<String> values = new ArrayList<>();
		if (commaSeparated != null)
			for (String value : commaSeparated.split(","))
				if (!value.isBlank())
					values.add(value.trim());
		return values;
	}
}
