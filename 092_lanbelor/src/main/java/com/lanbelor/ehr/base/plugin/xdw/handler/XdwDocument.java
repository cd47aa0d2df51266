/*
 * Converts a workflow to and from the bytes of an XDW workflow document by way of a DOM tree.
 * write builds the tree with add, putting elements in the XDW, HL7 and WS-HumanTask namespaces
 * under the prefixes xdw, hl7 and ws-ht, turning dates into UTC text with date and people into
 * their person string with person, and then serializes it indented. read parses with a
 * namespace-aware builder that has external entities and DTDs turned off, checks the root element,
 * and walks direct children with children and text, rebuilding dates with date and authors with
 * author. Both directions rely on the same element names and the same UTC date pattern, so a
 * change on one side must be mirrored on the other for written documents to read back.
 */
package com.lanbelor.ehr.base.plugin.xdw.handler;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskEvent;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowEvent;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A workflow as IHE XDW workflow document (XDW.WorkflowDocument: id, effective time, patient, workflow instance,
 * sequence number, status and its history, definition references, the tasks with their WS-HumanTask details,
 * stakeholders, input and output documents and event history), written and read again.
 */
final class XdwDocument
{
	/**
	 * Namespace URIs that children and text compare against on read; write pairs them with the
	 * prefixes xdw, hl7 and ws-ht in the qualified names.
	 */
	static final String XDW = "urn:ihe:iti:xdw:2011";
	static final String HL7 = "urn:hl7-org:v3";
	static final String HT = "http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803";

	private XdwDocument()
	{
	}

	/**
	 * Creates a new formatter on each call because SimpleDateFormat keeps mutable state and is not
	 * thread-safe; the literal Z in the pattern is correct only because the zone is forced to UTC.
	 */
	private static SimpleDateFormat format()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * uniqueId becomes the root of hl7:id, and patient may be null, which leaves the id under
	 * xdw:patient without attributes; elements appear in the order of the calls, so reordering the
	 * calls reorders the written document.
	 */
	static byte[] write(Workflow workflow, String uniqueId, EhrPatientClientDto patient) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElementNS(XDW, "xdw:XDW.WorkflowDocument"));
		root.setAttribute("xmlns:hl7", HL7);
		root.setAttribute("xmlns:ws-ht", HT);
		add(root, HL7, "hl7:id", null).setAttribute("root", uniqueId);
		// effectiveTime uses the compact pattern and the JVM's default zone, not the UTC formatter
		// used for the other times.
		add(root, HL7, "hl7:effectiveTime", null).setAttribute("value", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		Element patientId = add(add(root, XDW, "xdw:patient", null), HL7, "hl7:id", null);
		// Each PID flagged as local that has a domain overwrites root and extension, so the last
		// such PID in the list is the one written; if there is none, the element stays empty.
		for (EhrPIDClientDto pid : patient == null || patient.getPid() == null ? new ArrayList<EhrPIDClientDto>() : patient.getPid())
			if (pid.isFlagLocalPISet() && pid.getDomain() != null)
			{
				patientId.setAttribute("root", pid.getDomain().getAuthUniversalID());
				patientId.setAttribute("extension", pid.getPatientID());
			}
		add(root, XDW, "xdw:workflowInstanceId", workflow.getInstanceId());
		// The number is written as it is; the handler has already raised it when the document
		// replaces a parent.
		add(root, XDW, "xdw:workflowDocumentSequenceNumber", String.valueOf(workflow.getDocumentSequenceNumber()));
		add(root, XDW, "xdw:workflowStatus", workflow.getStatus());
		Element history = add(root, XDW, "xdw:workflowStatusHistory", null);
		for (WorkflowEvent event : workflow.getDocumentHistoryList())
		{
			Element e = add(history, XDW, "xdw:documentEvent", null);
			// A null value gives an empty element through add, which text reads back as null.
			add(e, XDW, "xdw:eventTime", date(event.getEventTime()));
			add(e, XDW, "xdw:eventType", event.getTaskEventType());
			add(e, XDW, "xdw:taskEventIdentifier", event.getIdentifier());
			add(e, XDW, "xdw:author", event.getAuthor());
			add(e, XDW, "xdw:previousStatus", event.getPreviousStatus());
			add(e, XDW, "xdw:actualStatus", event.getActualStatus());
		}
		for (String reference : workflow.getDefinitionReferenceList())
			add(root, XDW, "xdw:workflowDefinitionReference", reference);
		Element taskList = add(root, XDW, "xdw:TaskList", null);
		for (Task task : workflow.getTaskList())
		{
			Element xdwTask = add(taskList, XDW, "xdw:XDWTask", null);
			Element data = add(xdwTask, XDW, "xdw:taskData", null);
			Element details = add(data, HT, "ws-ht:taskDetails", null);
			add(details, HT, "ws-ht:id", task.getIdentifier());
			add(details, HT, "ws-ht:taskType", task.getTaskType());
			add(details, HT, "ws-ht:status", task.getStatus());
			// A null priority gives an empty element, which read turns back into a null priority
			// instead of failing to parse.
			add(details, HT, "ws-ht:priority", task.getPriority() == null ? null : String.valueOf(task.getPriority()));
			// Created empty here so that it keeps its place before actualOwner; the users are
			// appended to it once the other details are written.
			add(details, HT, "ws-ht:taskStakeholders", null);
			add(details, HT, "ws-ht:actualOwner", person(task.getActualOwner()));
			add(details, HT, "ws-ht:createdTime", date(task.getCreatedTime()));
			add(details, HT, "ws-ht:createdBy", person(task.getCreatedBy()));
			add(details, HT, "ws-ht:lastModifiedTime", date(task.getLastModifiedTime()));
			add(details, HT, "ws-ht:lastModifiedBy", person(task.getLastModifiedBy()));
			// getElementsByTagNameNS searches all descendants, and item(0) is the element added
			// above, since details has no other taskStakeholders.
			Element stakeholders = (Element) details.getElementsByTagNameNS(HT, "taskStakeholders").item(0);
			for (AuthorMetadataClientDto stakeholder : task.getTaskStakeholderList())
				add(stakeholders, HT, "ws-ht:user", person(stakeholder));
			add(data, HT, "ws-ht:description", task.getDescription());
			// Input and output are written even for empty lists, as containers of ws-ht:part
			// elements.
			attachments(add(data, HT, "ws-ht:input", null), task.getInputList());
			attachments(add(data, HT, "ws-ht:output", null), task.getOutputList());
			Element events = add(xdwTask, XDW, "xdw:taskEventHistory", null);
			for (TaskEvent event : task.getTaskEventHistoryList())
			{
				Element e = add(events, XDW, "xdw:taskEvent", null);
				// The numeric id is written as text; read parses it with Integer.parseInt, so the
				// id is required there.
				add(e, XDW, "xdw:id", String.valueOf(event.getEventIdentifier()));
				add(e, XDW, "xdw:eventTime", date(event.getEventTime()));
				add(e, XDW, "xdw:identifier", event.getTaskIdentifier());
				add(e, XDW, "xdw:eventType", event.getEventType());
				add(e, XDW, "xdw:status", event.getStatus());
				add(e, XDW, "xdw:principal", event.getPrincipal());
				add(e, XDW, "xdw:startOwner", event.getStartOwner());
				add(e, XDW, "xdw:endOwner", event.getEndOwner());
				// Written as true or false, which Boolean.parseBoolean reads back.
				add(e, XDW, "xdw:hasData", String.valueOf(event.isHasData()));
			}
		}
		// INDENT adds only whitespace text between elements, and children skips that on read
		// because it keeps Element nodes only.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Writes one ws-ht:part per attachment; the attachment's document is read without a null
	 * check.
	 */
	private static void attachments(Element parent, List<WorkflowAttachment> attachments)
	{
		for (WorkflowAttachment attachment : attachments)
		{
			DocumentClientDto document = attachment.getDocument();
			Element part = add(parent, HT, "ws-ht:part", null);
			IHEClassificationClientDto classCode = attachment.getClassCode();
			// Without a class code the part has no name attribute, and read takes that to mean
			// there is no class code.
			if (classCode != null)
			{
				part.setAttribute("name", classCode.getNodeRepresentation());
				part.setAttribute("display", classCode.getValue());
				// Only the first coding scheme is written; read restores a one-element schema
				// array.
				if (classCode.getSchema() != null && classCode.getSchema().length > 0)
					part.setAttribute("codingScheme", classCode.getSchema()[0]);
			}
			Element info = add(part, HT, "ws-ht:attachmentInfo", null);
			add(info, HT, "ws-ht:identifier", document.getUniqueId());
			add(info, HT, "ws-ht:name", document.getName());
			// accessType is fixed and is not read back.
			add(info, HT, "ws-ht:accessType", "URL");
			add(info, HT, "ws-ht:contentType", document.getMimeType());
			add(info, HT, "ws-ht:attachedTime", date(attachment.getAttachedTime()));
			add(info, HT, "ws-ht:attachedBy", attachment.getAttachedBy());
			// The XDS locations sit in the XDW namespace inside the WS-HumanTask attachmentInfo,
			// and read looks them up under XDW to match.
			add(info, XDW, "xdw:homeCommunityId", document.getHomeCommunityId());
			add(info, XDW, "xdw:repositoryUniqueId", document.getRepositoryUniqueId());
		}
	}

	/**
	 * The workflow of a workflow document; an EhrException when the document is none.
	 */
	static Workflow read(byte[] content, String uniqueId) throws Exception
	{
		Element root;
		try
		{
			// Secure processing is on and external entities and the external DTD are off, so
			// parsing neither fetches nor expands outside content; namespace awareness is what
			// makes getNamespaceURI and getLocalName return values.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(content)).getDocumentElement();
		}
		catch (Exception e)
		{
			// Any failure in this block, including an unsupported feature, ends in the same
			// EhrException as a wrong root, so callers get one error for all content that is not a
			// workflow document.
			root = null;
		}
		if (root == null || !XDW.equals(root.getNamespaceURI()) || !"XDW.WorkflowDocument".equals(root.getLocalName()))
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "document " + uniqueId + " is no XDW workflow document");
		Workflow workflow = new Workflow();
		workflow.setInstanceId(text(root, XDW, "workflowInstanceId"));
		// Required: a missing element gives null, and parseInt then throws NumberFormatException.
		workflow.setDocumentSequenceNumber(Integer.parseInt(text(root, XDW, "workflowDocumentSequenceNumber")));
		workflow.setStatus(text(root, XDW, "workflowStatus"));
		for (Element e : children(root, XDW, "workflowDefinitionReference"))
			workflow.getDefinitionReferenceList().add(e.getTextContent());
		// Collects every history container and every documentEvent inside each, in document order.
		for (Element history : children(root, XDW, "workflowStatusHistory"))
			for (Element e : children(history, XDW, "documentEvent"))
			{
				WorkflowEvent event = new WorkflowEvent();
				event.setEventTime(date(text(e, XDW, "eventTime")));
				event.setTaskEventType(text(e, XDW, "eventType"));
				event.setIdentifier(text(e, XDW, "taskEventIdentifier"));
				event.setAuthor(text(e, XDW, "author"));
				event.setPreviousStatus(text(e, XDW, "previousStatus"));
				event.setActualStatus(text(e, XDW, "actualStatus"));
				workflow.getDocumentHistoryList().add(event);
			}
		for (Element list : children(root, XDW, "TaskList"))
			for (Element xdwTask : children(list, XDW, "XDWTask"))
			{
				// Each XDWTask needs taskData and taskDetails; get(0) on an empty list throws
				// IndexOutOfBoundsException, which read passes on.
				Element data = children(xdwTask, XDW, "taskData").get(0);
				Element details = children(data, HT, "taskDetails").get(0);
				Task task = new Task();
				task.setIdentifier(text(details, HT, "id"));
				task.setTaskType(text(details, HT, "taskType"));
				task.setStatus(text(details, HT, "status"));
				String priority = text(details, HT, "priority");
				// An absent or empty priority stays null; any other value must parse as an int.
				task.setPriority(priority == null ? null : Integer.valueOf(priority));
				// Owners and creators come back as authors holding only the person string, since
				// person wrote only that.
				task.setActualOwner(author(text(details, HT, "actualOwner")));
				task.setCreatedTime(date(text(details, HT, "createdTime")));
				task.setCreatedBy(author(text(details, HT, "createdBy")));
				task.setLastModifiedTime(date(text(details, HT, "lastModifiedTime")));
				task.setLastModifiedBy(author(text(details, HT, "lastModifiedBy")));
				for (Element stakeholders : children(details, HT, "taskStakeholders"))
					for (Element user : children(stakeholders, HT, "user"))
						task.getTaskStakeholderList().add(author(user.getTextContent()));
				task.setDescription(text(data, HT, "description"));
				// The names input and output select the matching container under taskData.
				task.setInputList(attachments(data, "input"));
				task.setOutputList(attachments(data, "output"));
				for (Element events : children(xdwTask, XDW, "taskEventHistory"))
					for (Element e : children(events, XDW, "taskEvent"))
					{
						TaskEvent event = new TaskEvent();
						// Unlike the task priority, the event id is required.
						event.setEventIdentifier(Integer.parseInt(text(e, XDW, "id")));
						event.setEventTime(date(text(e, XDW, "eventTime")));
						event.setTaskIdentifier(text(e, XDW, "identifier"));
						event.setEventType(text(e, XDW, "eventType"));
						event.setStatus(text(e, XDW, "status"));
						event.setPrincipal(text(e, XDW, "principal"));
						event.setStartOwner(text(e, XDW, "startOwner"));
						event.setEndOwner(text(e, XDW, "endOwner"));
						// parseBoolean gives false when hasData is missing.
						event.setHasData(Boolean.parseBoolean(text(e, XDW, "hasData")));
						task.getTaskEventHistoryList().add(event);
					}
				workflow.getTaskList().add(task);
			}
		return workflow;
	}

	/**
	 * Collects the parts of every container with the given name under data, in document order; a
	 * part without attachmentInfo throws IndexOutOfBoundsException.
	 */
	private static List<WorkflowAttachment> attachments(Element data, String name) throws Exception
	{
		List<WorkflowAttachment> attachments = new ArrayList<>();
		for (Element parent : children(data, HT, name))
			for (Element part : children(parent, HT, "part"))
			{
				Element info = children(part, HT, "attachmentInfo").get(0);
				DocumentClientDto document = new DocumentClientDto();
				document.setUniqueId(text(info, HT, "identifier"));
				document.setName(text(info, HT, "name"));
				document.setMimeType(text(info, HT, "contentType"));
				document.setHomeCommunityId(text(info, XDW, "homeCommunityId"));
				document.setRepositoryUniqueId(text(info, XDW, "repositoryUniqueId"));
				// The name attribute alone decides whether there is a class code; display and
				// codingScheme then come from getAttribute, which gives an empty string for an
				// absent attribute.
				if (part.hasAttribute("name"))
				{
					IHEClassificationClientDto classCode = new IHEClassificationClientDto();
					classCode.setNodeRepresentation(part.getAttribute("name"));
					classCode.setValue(part.getAttribute("display"));
					classCode.setSchema(new String[] { part.getAttribute("codingScheme") });
					document.setClassCode(classCode);
				}
				WorkflowAttachment attachment = new WorkflowAttachment(document);
				attachment.setAttachedBy(text(info, HT, "attachedBy"));
				attachment.setAttachedTime(date(text(info, HT, "attachedTime")));
				attachments.add(attachment);
			}
		return attachments;
	}

	/**
	 * Creates the element in the parent's document, appends it as the last child and returns it
	 * for nesting; a null text leaves it empty, so optional values still produce their element.
	 */
	private static Element add(Element parent, String ns, String name, String text)
	{
		Element element = parent.getOwnerDocument().createElementNS(ns, name);
		if (text != null)
			element.setTextContent(text);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Keeps only direct child elements with exactly this namespace and local name, in document
	 * order; text nodes, indentation among them, and deeper descendants are skipped.
	 */
	private static List<Element> children(Element parent, String ns, String localName)
	{
		List<Element> children = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
				children.add((Element) n);
		return children;
	}

	/** the text of the first child of the name, null where there is none or it is empty */
	private static String text(Element parent, String ns, String localName)
	{
		List<Element> children = children(parent, ns, localName);
		// Treats empty text as absent, matching add, which writes no text for null.
		return children.isEmpty() || children.get(0).getTextContent().isEmpty() ? null : children.get(0).getTextContent();
	}

	private static String date(Date date)
	{
		// Formats in UTC with milliseconds; null stays null.
		return date == null ? null : format().format(date);
	}

	private static Date date(String date) throws Exception
	{
		// Parses the same UTC pattern; text that does not match throws ParseException out of read.
		return date == null ? null : format().parse(date);
	}

	private static String person(AuthorMetadataClientDto author)
	{
		return author == null ? null : author.getPerson();
	}

	/**
	 * Wraps a person string into an author with nothing else set; null stays null, matching person
	 * on write.
	 */
	private static AuthorMetadataClientDto author(String person)
	{
		if (person == null)
			return null;
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(person);
		return author;
	}
}
