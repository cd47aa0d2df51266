package com.lanbelor.ehr.base.plugin.xdw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The XDW plugin as the web app runs it (found by its PluginCfg.xml, configured by the XdwEBP element of
 * cs/EhrBase.xml), called at the EHR portal's module base as its workflow screens call it, for a user of the web
 * app's log-in: the definitions of cs/XDW.xml, two workflows submitted as XDW documents to the registry/repository
 * stand-in through the XDS source plugin, one found through the XDS consumer's RPC service, retrieved and replaced.
 */
public class XdwEBPTest extends XdsSourceTestData {

	/** A workflow of the definition with its first task, done by the user. */
	public static Workflow workflow(WorkflowDefinition definition, String instanceId) {
		Workflow workflow = new Workflow();
		workflow.setInstanceId(instanceId);
		workflow.setStatus(definition.getInitWorkflowStatus());
		workflow.getDefinitionReferenceList().add(definition.getIdentifier());
		Task task = new Task();
		task.setIdentifier(instanceId + ".1");
		task.setTaskType(definition.getInitTask().getTaskType());
		task.setStatus(definition.getInitTask().getStatus());
		AuthorMetadataClientDto owner = new AuthorMetadataClientDto();
		owner.setPerson("JaneDoe");
		task.setActualOwner(owner);
		task.setCreatedTime(new Date());
		workflow.getTaskList().add(task);
		return workflow;
	}

	/** The patient's document of the unique id, as the XDS consumer's RPC service lists it for the patient's XDS id (in a folder or not). */
	public static DocumentClientDto document(WebAppTestServer app, HttpClient user, String uniqueId) throws Exception {
		ArrayList<EhrPIDClientDto> xdsId = new ArrayList<>(patient().getPid().subList(1, 2));
		PatientContentClientDto content = ((EhrXdsQRsp) app.call(user, EhrRS_XdsConsumer.class, "queryPatientContent", new EhrXdsQArgsReq(xdsId, null))).getResponseData();
		List<DocumentClientDto> listed = new ArrayList<>(content.getDocuments() == null ? List.of() : content.getDocuments());
		if (content.getFolders() != null) content.getFolders().forEach(folder -> listed.addAll(folder.getDocuments()));
		return listed.stream().filter(d -> uniqueId.equals(d.getUniqueId())).findFirst().orElseThrow();
	}

	public static List<WorkflowDefinition> definitions(WebAppTestServer app, HttpClient user) throws Exception {
		return ((XdwQRsp) app.call(user, EhrRS_Xdw.class, "queryWorkflowDefinition", new XdwQRq())).getWorkflowDefinitionList();
	}

	@Test
	void workflowsAreSubmittedRetrievedAndReplacedAsXdwDocuments() throws Exception {
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		List<WorkflowDefinition> definitions = definitions(app, user);
		assertEquals(List.of("Referral", "Tele-consultation"), definitions.stream().map(WorkflowDefinition::getDescription).toList());
		WorkflowDefinition referral = definitions.get(0);
		assertEquals("REFERRED.IN_PROGRESS", referral.getTaskDefinition("REQUESTED.COMPLETED").getTaskSuccessorList().get(0).getTaskState());
		assertEquals("complete", referral.getTaskDefinition("REFERRED.COMPLETED").getEventType("IN_PROGRESS"));
		assertEquals("output", referral.getTaskDefinition("REFERRED.COMPLETED").getDocumentReferenceTypeMap().get("18842-5"));

		XdwSubmitRsp submitted = (XdwSubmitRsp) app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(patient(), workflow(referral, "1.2.3.4.9.99.1")));
		app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(patient(), workflow(definitions.get(1), "1.2.3.4.9.99.2")));
		String uniqueId = submitted.getWorkflowMetadata().getUniqueId();
		assertTrue(new String(registry.documents.get(uniqueId), StandardCharsets.UTF_8).contains("<xdw:workflowInstanceId>1.2.3.4.9.99.1</"));
		assertEquals(2, registry.objects.values().stream().filter(o -> "ExtrinsicObject".equals(o.getLocalName())).count());

		// the workflow editor retrieves the listed document, adds the next task and replaces the document
		DocumentClientDto listed = document(app, user, uniqueId);
		assertEquals("REFERRAL", listed.getTypeCode().getNodeRepresentation());
		Workflow workflow = ((XdwRetrieveRsp) app.call(user, EhrRS_Xdw.class, "retrieveWorkflowDocument", new XdwRetrieveRq(patient(), listed))).getWorkflow();
		assertEquals("REQUESTED", workflow.getTaskList().get(0).getTaskType());
		assertEquals("JaneDoe", workflow.getTaskList().get(0).getActualOwner().getPerson());
		Task next = new Task();
		next.setTaskType("REFERRED");
		next.setStatus("IN_PROGRESS");
		workflow.getTaskList().add(next);
		XdwSubmitRq replace = new XdwSubmitRq(patient(), workflow);
		replace.setParentWorkflowDocument(listed);
		XdwSubmitRsp replaced = (XdwSubmitRsp) app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", replace);
		assertEquals(1, replaced.getWorkflow().getDocumentSequenceNumber());
		assertEquals(XdsRegistryStandIn.DEPRECATED, registry.objects.get(listed.getUUID()).getAttribute("status"));
		Workflow again = ((XdwRetrieveRsp) app.call(user, EhrRS_Xdw.class, "retrieveWorkflowDocument",
				new XdwRetrieveRq(patient(), document(app, user, replaced.getWorkflowMetadata().getUniqueId())))).getWorkflow();
		assertEquals(List.of("REQUESTED", "REFERRED"), again.getTaskList().stream().map(Task::getTaskType).toList());

		// a workflow of a definition the code system does not hold is refused
		Workflow unknown = workflow(referral, "1.2.3.4.9.99.3");
		unknown.getDefinitionReferenceList().set(0, "1.2.3.4.9.404");
		RpcException refused = assertThrows(RpcException.class, () -> app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(patient(), unknown)));
		assertTrue((refused.getCause() + refused.response).contains("unknown workflow definition"), refused.response);
	}
}
