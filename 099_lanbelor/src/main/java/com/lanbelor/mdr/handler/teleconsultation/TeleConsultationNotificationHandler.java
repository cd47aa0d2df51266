/*
 * Handles an XDS provide-and-register submission that carries exactly one document whose
 * attachment is XML, and turns it into two HL7 v2 notifications. The patient is looked up through
 * PDQ, and all of its grouped identifiers are cached in the transaction data so that the
 * configured resolvers can read them. An identifier in the source domain is then found: it comes
 * from the incoming ID, or from the grouped IDs, or from a demographics query keyed by the
 * svnr-domain ID, or from an ID query built from the resolved kisID query. The visit and movement
 * numbers come from the HIS, and an ADT message goes to the feed client before an ORM message,
 * which carries the attachment root, goes to the notification client. classLoaded must run before
 * any request, because it wires the clients, domains, resolvers and message creators that
 * executeSubmitRq reads.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.AttachmentPart;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TeleConsultationNotificationHandler extends XdsSubmitRqHandler{

	/**
	 * Set once in classLoaded and then only read per request, so every transaction shares these
	 * clients and creators.
	 */
	private PdqV3ClientResource pdqClient = null;
	private HL7V2Client feedClient = null;
	private HL7V2Client notificationClient = null;
	
	private IIResource receivingDeviceId = null;
	private IIResource receivingOrganizationId = null;
	private ADTMessageCreator adtMessageCreator = null;
	private ORMMessageCreator ormMessageCreator = null; 
	private Domain sourceDomain = null;
	private Domain svnrDomain = null;
	/**
	 * Resolvers are evaluated per request against the transaction data, so they can only see
	 * identifiers cached before they run.
	 */
	private ValueResolverBase<?> kisIDQueryResolver = null;
	private ValueResolverBase<?> encounterIDQueryResolver = null;
	private ValueResolverBase<?> targetLocation = null;
	private ValueResolverBase<?> targetLocationStatus = null;
	private IdentifierRequester identifierRequester = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		try {
			this.pdqClient = (PdqV3ClientResource) this.handler().filter().resource("pdqClient");
			this.feedClient = (HL7V2Client) this.handler().getCINotNull("feedClient");
			this.notificationClient = (HL7V2Client) this.handler().getCINotNull("notificationClient");
			this.sourceDomain = this.handler().filter().domain("sourceDomain");
			this.svnrDomain = this.handler().filter().domain("svnrDomain");
			
			// The visit domain is needed only to build the two message creators, so it stays a
			// local variable.
			String visitDomain = this.handler().filter().domain("visitDomain").domain();
			// The defaults apply when the attributes are absent: HL7 version 2.5 and charset
			// 8859/1.
			String version = this.handler().getAttrVal("hl7Version", "2.5");
			String charset = this.handler().getAttrVal("charset", "8859/1");
			
			this.targetLocation = (ValueResolverBase<?>) this.handler().getCPNotNull("targetLocation");
			this.targetLocationStatus = (ValueResolverBase<?>) this.handler().getCPNotNull("targetLocationStatus");
			this.kisIDQueryResolver = (ValueResolverBase<?>) this.handler().getCPNotNull("kisIDQueryResolver");
			this.encounterIDQueryResolver = (ValueResolverBase<?>) this.handler().getCPNotNull("encounterIDQueryResolver");
			
			IIResource sendingDeviceId =  (IIResource) this.handler().filter().resource("sendingDeviceId");
			IIResource sendingOrganizationId =  (IIResource) this.handler().filter().resource("sendingOrganizationId");
			this.receivingDeviceId =  (IIResource) this.handler().filter().resource("receivingDeviceId");
			this.receivingOrganizationId =  (IIResource) this.handler().filter().resource("receivingOrganizationId");
			
			// Both creators share the same sending identity, svnr domain, visit domain, charset
			// and version, so the ADT and ORM messages agree on these values.
			this.adtMessageCreator = new ADTMessageCreator(sendingDeviceId, sendingOrganizationId, this.svnrDomain.domain(), visitDomain, charset, version);
			this.ormMessageCreator = new ORMMessageCreator(sendingDeviceId, sendingOrganizationId, this.svnrDomain.domain(), visitDomain, charset, version);
			
			// The identifier requester has its own query client and reads this.receivingDeviceId,
			// so it must be built after the receiving identifiers above are assigned.
			this.identifierRequester = new IdentifierRequester(
					(HL7V2Client) this.handler().getCINotNull("queryClient")
					, new RequestIdentifierMessageCreator(sendingDeviceId, sendingOrganizationId, charset, version)
					, new RequestDemographicsMessageCreator(sendingDeviceId, sendingOrganizationId, charset, version)
					, receivingDeviceId
					, sendingOrganizationId
					);
			
			
		}catch (Exception e) {
			throw new CodeSystemException("Configuration could not be loaded!", e);
		}
	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
		try {
			// Submissions without an attachment pass straight through with CONTINUE, and no SOAP
			// response is set here.
			if(!trans.isSubmitWithAttachment()) {
				trans.stl().info(CommandUtils.currentTime() + ": The received Message is not for a PROVIDE&REGISTER transaction, do noting!");
				return HandlerTerminationCondition.CONTINUE; 
			}
			
			trans.stl().info(CommandUtils.currentTime() + ": Parsing the PROVIDE&REGISTER message...");
			XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
			
			// Relations are mapped before getDocs so that the document list reflects the parsed
			// submission structure.
			submitRqParser.mapRelations();
			XdsDocs documents = submitRqParser.getDocs();
			// Exactly one document is required; both failures are plain exceptions, which the
			// catch at the end wraps in an SException.
			if(documents == null || documents.size() == 0) {
				throw new Exception("No Document found in the Submission");
			}else if(documents.size() > 1) {
				throw new Exception("More Than one Document found in the Submission");
			}
			
			XdsDoc xdsDoc =	documents.get(0);
			
			trans.stl().info(CommandUtils.currentTime() + ": Reading the Attachment");
			// The attachment is found in the SOAP request by the document's UUID, and its raw
			// bytes are parsed as XML; the root element later goes into the ORM message.
			AttachmentPart attachmentPart = xdsDoc.attachmentForUUID(trans.data().soapRqMessage(), trans.stl(), true);
			byte[] content = attachmentPart.getRawContentBytes();
			Document xdwDocument = new XmlReader().read(content);
			
			PatIdImpl incomingPatientId = new PatIdImpl((String)XdsDoc.T_SourcePatientId.getXValue(xdsDoc).value()); 
			trans.stl().info(CommandUtils.currentTime() + ": Incoming Patient ID: " + incomingPatientId.toString());
			
			// PDQ is queried with the QARA_PIX algorithm for the incoming ID, and the returned
			// patient is reused for the identifiers and for both messages.
			Patient patient = this.pdqClient.queryPdqPatientExists(incomingPatientId, null, trans.stl(), null, PdqV3ClientResource.PDQAlgorithm.QARA_PIX, null, true);
			
			trans.stl().info(CommandUtils.currentTime() + ": Injecting Patient IDs into the Transaction Context");
			List<II> groupedIds = PatientExtractor.extractGroupedIDs(patient);
			
			// Each grouped ID is stored under its root with its extension as the value; this must
			// happen before the kisID, encounter and location resolvers run, since they read
			// trans.data().
			groupedIds.forEach(x -> trans.data().cachedObjects().put(x.getRoot(), x.getExtension())); //Put ALL IDs
			
			trans.stl().info(CommandUtils.currentTime() + ": Resolving the kisID");
			String kisIDQuery = this.kisIDQueryResolver.resolveValue(trans.data(), null, trans.stl());
			trans.stl().info(CommandUtils.currentTime() + ": kisIDQuery: " + kisIDQuery);
			String sourceId = null;
			
			// If the incoming ID already belongs to the source domain, its extension is used
			// directly. Otherwise the first grouped ID whose root is the source domain is used, or
			// null if there is none.
			if(this.sourceDomain.domain().equals(incomingPatientId.getRoot())) {
				trans.stl().info(CommandUtils.currentTime() + ": Incoming Patient ID belongs to the HIS Domain, do nothing!");
				sourceId = incomingPatientId.getExtension();
			}else {
				trans.stl().info(  CommandUtils.currentTime() + ": Getting for Target Patient ID in the HIS Domain" );
				sourceId = groupedIds.stream().filter(x -> x.getRoot().equals(this.sourceDomain.domain())).findFirst().map(II::getExtension).orElse(null);
			}
			
			// The svnr is the extension of the first grouped ID in the svnr domain, or null.
			String svnr = groupedIds.stream().filter(x -> x.getRoot().equals(this.svnrDomain.domain())).findFirst().map(II::getExtension).orElse(null);
			
			// fullSegments is filled only by the demographics query and is then passed to both
			// senders; it stays empty when that query is skipped.
			Map<String, String> fullSegments = new HashMap<>();
			// Fallback order: the demographics query runs only when no source ID was found and an
			// svnr exists. For example, an incoming ID from another domain with no grouped
			// source-domain ID but with an svnr leads to this query; if it also returns null, the
			// ID query below runs.
			if(sourceId == null && svnr != null) {
				trans.stl().info(  CommandUtils.currentTime() + ": SVNR not NULL, Querying by Demographics" );
				
				sourceId = this.identifierRequester.queryByDemographics(
						patient
						, svnr
						, "Query By Demographics"
						, new HL7FieldIdentification("PID", 0, 3, 0, 1, 1)
						, fullSegments
						, trans.stl()
						, false);
				
			}
			
			// The ID query needs the resolved kisID query; without it the request fails here
			// rather than sending an empty query.
			if(sourceId == null) {
				trans.stl().info(  CommandUtils.currentTime() + ": NO Source ID Found, Querying by ID" );
				
				if(kisIDQuery == null) {
					throw new Exception("No Identifier of Interest found for Query!");
				}
				
				sourceId = this.identifierRequester.queryByID(
						"Query for KIS ID"
						, "PID.3"
						, kisIDQuery 
						, new HL7FieldIdentification("PID", 0, 3, 0, 1, 1) 
						, trans.stl()
						, false);
			}
			
			if(sourceId == null) {
				throw new Exception("No Source Identifier Found!");
			}
			
			//Add Identifier if not already in the list
			if(!patient.getId().stream().anyMatch(x -> x.getRoot().equals(this.sourceDomain.domain()))) {
				patient.getId().add(IdentifierCreator.createIdentifier(this.sourceDomain.domain(), sourceId));
			}
			
			trans.stl().info(CommandUtils.currentTime() + ": Resolving the encounterQueryID");
			// One resolved encounter query drives both the visit lookup and the movement lookup
			// below.
			String encounterQueryID = this.encounterIDQueryResolver.resolveValue(trans.data(), null, trans.stl());
			trans.stl().info(CommandUtils.currentTime() + ": encounterQueryID: " + encounterQueryID);
			
			trans.stl().info(CommandUtils.currentTime() + ": Querying the HIS for the Visit ID");
			// Unlike the patient ID queries, which pass false, both encounter lookups pass true as
			// the last argument.
			String visitNumber = this.identifierRequester.queryByID(
					 "Query for VISIT ID"
					, "PV1.19"
					, encounterQueryID 
					, new HL7FieldIdentification("PV1", 0, 19, 0, 1, 1) 
					, trans.stl()
					, true);
			
			trans.stl().info(CommandUtils.currentTime() + ": Visit Number found : " + visitNumber);
			
			trans.stl().info(CommandUtils.currentTime() + ": Querying the HIS for the Visit ID");
			String movementNumber = this.identifierRequester.queryByID(
					 "Query for Movement ID"
					, "ZBE.1"
					, encounterQueryID 
					, new HL7FieldIdentification("ZBE", 0, 1, 0, 1, 1)
					, trans.stl()
					, true);
			
			trans.stl().info(CommandUtils.currentTime() + ": Movement Number found : " + movementNumber);
		
			trans.stl().info(CommandUtils.currentTime() + ": Creating Notification Messages");
			
			String assignedPatientLocation = this.targetLocation.resolveValue(trans.data(), null, trans.stl());
			String assignedPatientLocationStatus = this.targetLocationStatus.resolveValue(trans.data(), null, trans.stl());
			// A single-element list holding just the source domain is passed to both message
			// creators.
			List<String> sourceDomains = Arrays.asList(this.sourceDomain.domain());
			Message adtMessage = this.adtMessageCreator.createMessage(patient, sourceDomains, visitNumber, movementNumber, assignedPatientLocation, assignedPatientLocationStatus, this.receivingDeviceId, this.receivingOrganizationId);
			// ADT is sent before ORM; if the ADT send throws, the ORM is never sent and no success
			// response is set.
			new MessageSender(this.feedClient).sendMessage(adtMessage, fullSegments, trans.stl(), null);
			
			Message ormMessage = this.ormMessageCreator.createMessage(patient, sourceDomains, visitNumber, movementNumber, assignedPatientLocation, assignedPatientLocationStatus, xdwDocument.getDocumentElement(), this.receivingDeviceId, this.receivingOrganizationId);
			new MessageSender(this.notificationClient).sendMessage(ormMessage, fullSegments, trans.stl(), null);
			
			// A registry success response is set only after both messages were sent without an
			// exception.
			Element rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);
			trans.data().createSetSoapRsp(rspElem, trans.stl());
			
			
		}catch (Exception e) {
			// Every failure, including the explicit ones above, becomes a
			// GenericProcessingException carrying the handler's configuration hierarchy.
			throw new SException(SExceptionInfo.GenericProcessingException, "Unable to generate and send Notification.", this.handler().buildCfgHierarchyInfo(), e);
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
}
