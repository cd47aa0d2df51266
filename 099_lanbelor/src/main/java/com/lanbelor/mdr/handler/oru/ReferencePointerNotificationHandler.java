/*
 * Sends HL7 v2 ORU notifications to configured subscribers about documents in an XDS transaction.
 * classLoaded reads the configuration once: the registry endpoint, the ORU message builder, the
 * subscribers, the source domains, the audit handler, the filters and a thread pool. preExecute
 * asks the subclass which documents to notify about, fetches missing metadata from the registry,
 * builds a patient and stores one Runnable per message in the transaction's cached objects.
 * execute forwards the submission unless configured not to, stops if the submission failed, calls
 * the subclass hook and then hands the stored tasks to the pool. Both phases log most failures as
 * warnings instead of failing the transaction, so preExecute must run before execute for anything
 * to be sent.
 */
package com.lanbelor.mdr.handler.oru;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.mdr.concurrent.CustomThreadPoolExecutor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.common.TransactionCreationContext;
import com.lanbelor.mdr.common.xds.XDSMetadataPatientCreator;
import com.lanbelor.susi.core.filter.ResolvingValueValidator;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.susi.security.handler.SusiAuditHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.handler.ForwardXdsSoapToWse;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.xml.soap.SOAPMessage;

/**
 * Subclasses supply extractNotificationDocuments and may override the
 * execute(XdsTransactionInstance) hook; forwarding of the original SOAP request comes from
 * ForwardXdsSoapToWse.
 */
public abstract class ReferencePointerNotificationHandler extends ForwardXdsSoapToWse
{
	public static final String	AUDIT_KEY_PREFIX						= "ADM_ORU_";

	/**
	 * Protected SOAP action URIs of the IHE update, delete and provide-and-register transactions,
	 * available to subclasses.
	 */
	protected static final String UPDATE_DOCUMENT_SET_SOAP_ACTION = "urn:ihe:iti:2010:UpdateDocumentSet"; 
	protected static final String DELETE_DOCUMENT_SET_SOAP_ACTION = "urn:ihe:iti:2010:DeleteDocumentSet"; 
	protected static final String PROVIDE_AND_REGISTER_SOAP_ACTION = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	
	/**
	 * Key of the List<Runnable> in the transaction's cached objects; queueNotifications appends to
	 * it and execute(SusiSoapTransactionInstance) submits its contents.
	 */
	protected static final String NOTIFICATIONS_TO_SEND_KEY = "NOTIFICATIONS_TO_SEND";
	
	private ORUCreator								oruCreator;
	/**
	 * Built in configuration order from the children of ORUSubscribers; queueNotifications tests
	 * each entry against the document in this order.
	 */
	private List<HL7Subscriber>						oruSubscribers;

	/**
	 * Registry queried by queryForDocument; taken from the configuration resource, or else the
	 * first WSE found in the handler's filter.
	 */
	private WSE										registryEndpoint		= null;
	/**
	 * When true, an empty or wrongly sized registry answer throws; when false it is only logged.
	 */
	private boolean									errorIfUUIDNotFoundInRegistry;
	/**
	 * Any SusiHandler child whose execution class is SusiAuditHandler, or null; handed to every
	 * notification task.
	 */
	private SusiHandler								auditHandler			= null;

	/**
	 * Global document filter; null lets every document through to subscriber selection.
	 */
	private ValueValidator							documentFilter			= null;
	private ThreadPoolExecutor						executorService			= null;

	/**
	 * Set only when the documentCompareValidators resource exists; areSimilar throws if it is null
	 * or empty.
	 */
	private List<ResolvingValueValidator>			documentCompareValidators	= null;

	/**
	 * Patient-ID domains used by XdsDocumentUtils.extractSourcePatientID when neither the
	 * subscriber nor the transaction gives a notification domain.
	 */
	private Set<String>								sourceDomains			= null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		// The parent configuration is loaded first; every step below is wrapped so any failure,
		// including a non-numeric thread setting, surfaces as a single CodeSystemException.
		super.classLoaded();
		try
		{
			SusiResource oruConfigurationtResource = (SusiResource) handler().filter().resource(
					"ReferenceNotificationConfiguration");

			// RegistryEndpoint
			registryEndpoint = oruConfigurationtResource.filter().wsEndoint("registryEndpoint");
			if (registryEndpoint == null)
			{
				registryEndpoint = (WSE) handler().filter().findObject(
						new COBIteratorFilterClass(WSE.class), false, true);
			}

			// error if UUID not found
			errorIfUUIDNotFoundInRegistry = oruConfigurationtResource.getAttrValBool(
					"errorIfUUIDNotFoundInRegistry", false);

			// ORUCreator
			SusiResource oruContentResource = (SusiResource) oruConfigurationtResource.filter()
					.resource("ORUContent");
			// Defaults apply when attributes are absent: HL7 version "2.5", charset "8859/1" and
			// an empty target organization list.
			oruCreator = new ORUCreator(
					(IIResource) oruContentResource.filter().resource("senderDevice"),
					(IIResource) oruContentResource.filter().resource("senderOrganization"),
					oruContentResource.filter().domain("svnrDomain").domain(), oruContentResource
							.getAttrVal("hl7Version", "2.5"), oruContentResource.getAttrVal(
							"charset", "8859/1"), oruContentResource.getAttrValStrgList(
							"targetOrganizations", ""));

			// hl7 subscribers
			SusiResource oruSubscribersResource = (SusiResource) oruConfigurationtResource.filter()
					.resource("ORUSubscribers");
			// Subscribers are optional in the configuration; without this resource the list is
			// never created.
			if (oruSubscribersResource != null)
			{
				oruSubscribers = new ArrayList<>();
				for (CodeObject codeObject : oruSubscribersResource.getChilds())
				{
					SusiResource subscriber = (SusiResource) codeObject;
					// The subscriber name defaults to its key, and its source domain is the domain
					// of any Domain child, or null so that queueNotifications derives the domain
					// later.
					oruSubscribers.add(new HL7Subscriber(subscriber.getAttrVal("name",
							subscriber.getKey()),
							(HL7V2Client)subscriber.getCI("hl7v2Client"),
							(IIResource) subscriber.getCI("deviceId"),
							(IIResource) subscriber.getCI("organizationId"),
							(IIResource) subscriber.getCI("senderDeviceId"),
							(IIResource) subscriber.getCI("senderOrganizationId"),
							(ValueValidator) subscriber.getCI("filter"),
							subscriber.getChilds().stream()
							.filter(Domain.class::isInstance).map(Domain.class::cast)
							.findAny()
							.map(Domain::domain)
							.orElse(null)));
				}
			}
			
			sourceDomains = handler().filter().domains("sourceDomains", true).list().stream()
					.map(Domain::domain).collect(Collectors.toSet());

			// audit handler
			auditHandler = oruConfigurationtResource
					.getChilds()
					.stream()
					.filter(SusiHandler.class::isInstance)
					.map(SusiHandler.class::cast)
					.filter(x -> x.executionClass().equals(SusiAuditHandler.class.getName()))
					.findAny().orElse(null);

			// filter for the documents
			documentFilter = oruConfigurationtResource.getCP("documentFilter");

			// document comparison validators
			if (oruConfigurationtResource.filter().resourceExists("documentCompareValidators"))
			{
				// Only children that are ResolvingValueValidator are kept; other child types are
				// dropped silently.
				documentCompareValidators = oruConfigurationtResource.filter()
						.resource("documentCompareValidators").getChilds().stream()
						.filter(ResolvingValueValidator.class::isInstance)
						.map(ResolvingValueValidator.class::cast).collect(Collectors.toList());
			}

			// threading properties
			int threadNumber = Integer.parseInt(handler().getAttrVal("threadNumber", "1"));
			// Defaults are one thread and a queue size of -1, passed unchanged to
			// CustomThreadPoolExecutor.
			int queueSize = Integer.parseInt(handler().getAttrVal("queueSize", "-1"));
			executorService = new CustomThreadPoolExecutor(getName(), threadNumber, queueSize);
		} catch (Exception e)
		{
			throw new CodeSystemException("Configuration could not be loaded!", e);
		}
	}

	// @formatter:off

	/*
	 * 1. Extract the relevant Document Uid(s)
	 * 2. If there are documents to send a notification check, else return
	 * 3. Query Document registry for document metadata, if we have uid(s) to query
	 * 4. Create a Patient of XDS(PIX is enough) Metadata.
	 * 5. Create Notification Message(s)
	 *
	 */
	// @formatter:on
	@Override
	public void preExecute(SusiSoapTransactionInstance transaction) throws SException
	{
		// The type check below sits outside the try block, so a non-XDS transaction fails the
		// call; everything inside the try is only logged.
		super.preExecute(transaction);

		if (!(transaction instanceof XdsTransactionInstance))
		{
			throw new SException(SExceptionInfo.GenericProcessingException,
					"The Handler can ONLY process XDS Transactions!", handler()
							.buildCfgHierarchyInfo(), null);
		}

		try
		{
			transaction.stl().info(CommandUtils.currentTime() + ": Casting the transaction into an XDS transaction");
			XdsTransactionInstance trans = (XdsTransactionInstance) transaction;
			
			// Step 1. Extract relevant Uid.
			transaction.stl().info(CommandUtils.currentTime() + ": Extracting the Relevant UUIDs");
			// The subclass decides which documents matter; an empty or null result ends preExecute
			// without queuing anything.
			List<NotificationDocument> notificationDocuments = extractNotificationDocuments(trans);
		
			// Step 2. Check if there are documents to send a notification.
			if (notificationDocuments == null || notificationDocuments.size() == 0)
			{
				transaction.stl().info(CommandUtils.currentTime() + ": NO Relevant Documents extracted, Do nothing!");
				return;
			}

			transaction.stl().info(CommandUtils.currentTime() + ": " + notificationDocuments.size() + " Relevant Documents Found");
			for (NotificationDocument notificationDocument : notificationDocuments)
			{
				// Step 3. Querying Document registry for document metadata if it was not already available
				if (notificationDocument.getDocument() == null)
				{
					transaction.stl().info(CommandUtils.currentTime() + ": Querying the Registry for UUID!");
					// Returns null when the registry had no usable match and
					// errorIfUUIDNotFoundInRegistry is false; throws otherwise.
					XdsDoc doc = queryForUUIDs(trans, notificationDocument.getUuids());
					
					// If we get null from queryForUUIDs, it means we decided not to throw an exception to fail the transaction
					if (doc == null)
					{
						// Only this document is skipped; the remaining documents are still
						// processed.
						continue;
					}
					
					notificationDocument.setDocument(doc);
				}
				
				// Step 4. Create a Patient of XDS(PIX is enough) Metadata.
				transaction.stl().info(CommandUtils.currentTime() + ": Creating a Patient out of the XDS Meta-data.");
				// The patient is derived from the document's own metadata, so it is built per
				// document.
				PRPAMT201301UV02Patient patient = XDSMetadataPatientCreator.createPatient(notificationDocument.getDocument(), trans.stl());
				transaction.stl().info(CommandUtils.currentTime() + ": Patient Created!");
	
				// Step 5. Create Notification Message(s).
				try
				{
					// queueNotifications takes a set so a caller can request several statuses;
					// here each document contributes exactly one.
					Set<DocumentStatus> status = new HashSet<>(); 
					status.add(notificationDocument.getStatus());
					queueNotifications(notificationDocument.getDocument(), patient, status, trans);
				} catch (Exception e)
				{
					// SException passes through unchanged and others are wrapped, but both land in
					// the outer catch, which stops processing of the remaining documents and logs
					// a warning.
					if (e instanceof SException)
					{
						throw (SException) e;
					} else
					{
						throw new SException(
								SExceptionInfoReferenceNotification.REFN_UNABLE_TO_QUEUE_NOTIFICATION,
								"The notification could not be queued!",
								handler().buildCfgHierarchyInfo(), e);
					}
				}
				transaction.stl().info(CommandUtils.currentTime() + ": Notifications Queued Successfully!");
			}
		} catch (Exception e) //We want to catch all exceptions (even RuntimeExceptions); in case exception was thrown this method, don't allow the transaction to fail, just keep going.
		{
			transaction.stl().warn("Could not create the notification message");
			transaction.stl().addException(STLLevel.WARN, new STLException(e));
		}
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance transaction) throws SException
	{
		// With ignoreXdsSourceTransaction set, the original request is not forwarded and the
		// submission response is not checked.
		if(!handler().getAttrValBool("ignoreXdsSourceTransaction", false))
		{
			super.execute(transaction);
		}
		
		// This check runs after forwarding, so a non-XDS transaction is forwarded before the
		// exception is thrown.
		if (!(transaction instanceof XdsTransactionInstance))
		{
			throw new SException(SExceptionInfo.GenericProcessingException,
					"The Handler can ONLY process XDS Transactions!", handler()
							.buildCfgHierarchyInfo(), null);
		}
		
		try
		{
			XdsTransactionInstance trans = (XdsTransactionInstance) transaction;
			
			if(!handler().getAttrValBool("ignoreXdsSourceTransaction", false))
			{
				XdsStatusParser submitRspParser = trans.submitResponseParser();
				transaction.stl().info(CommandUtils.currentTime() + ": Parsing the response");
				
				// A failed submission returns before dispatch, so the tasks queued in preExecute
				// are never submitted.
				if (submitRspParser.failed())
				{
					transaction.stl().info(CommandUtils.currentTime() + ": Submission failed, do nothing");
					return HandlerTerminationCondition.CONTINUE;
				}
				transaction.stl().info(CommandUtils.currentTime() + ": Submission successfull, Sending notifications!");
			}
			
			// Subclass hook runs after the success check and before dispatch, so it can still add
			// tasks to the cached list.
			execute(trans);
			
			List<Runnable> sendingFunctions = (List<Runnable>) trans.data().cachedObjects().get(NOTIFICATIONS_TO_SEND_KEY);
			
			if (sendingFunctions != null)
			{
				transaction.stl().info(CommandUtils.currentTime() + ":" + sendingFunctions.size() + " notifications found!");
				// Tasks run asynchronously on the handler's pool; execute returns without waiting
				// for delivery.
				sendingFunctions.forEach(executorService::submit);
				transaction.stl().info(CommandUtils.currentTime() + ":" + sendingFunctions.size() + " queued to delivery");
			}

		} catch (Exception e) //We want to catch all exceptions (even RuntimeExceptions); in case exception was thrown this method, don't allow the transaction to fail, just keep going.
		{
			transaction.stl().warn("Could not send the notification message", e);
			transaction.stl().addException(STLLevel.WARN, new STLException(e));
		}

		// The handler chain always continues, whether notifications were sent, skipped or failed.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	// hook for subclasses, called before the queued notifications are dispatched
	protected void execute(XdsTransactionInstance transaction) throws SException
	{
		
	}
	
	protected abstract List<NotificationDocument> extractNotificationDocuments(XdsTransactionInstance trans) throws SException;

	protected XdsDoc queryForUUIDs(XdsTransactionInstance trans, String[] uuids) throws SException
	{
		return queryForDocument(trans, uuids, null);
	}

	protected XdsDoc queryForUniqueIds(XdsTransactionInstance trans, String[] uniqueIds) throws SException
	{
		return queryForDocument(trans, null, uniqueIds);
	}

	/**
	 * Exactly one of uuids or uniqueIds is expected to carry values; the other is passed to the
	 * query as given.
	 */
	protected XdsDoc queryForDocument(XdsTransactionInstance trans, String[] uuids, String[] uniqueIds) throws SException
	{
		XdsDoc ret = null;
		XdsDocs docs = null;
		int expectedSize = 0;

		try
		{
			// Querying needs at least one non-empty array; otherwise docs stays null and the
			// empty-result rules below apply.
			if ((uuids != null && uuids.length != 0) || (uniqueIds != null && uniqueIds.length != 0))
			{
				// Query for the metadate to create the patient
				expectedSize = uuids != null && uuids.length > 0 ? uuids.length : uniqueIds.length;
				XdsB12Endpoint endpoint = new XdsB12Endpoint(registryEndpoint,
						trans.assertionElements4WSE(registryEndpoint));
				XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, trans.stl());
				XdsAuditParameter auditParams = new XdsAuditParameter(trans.stl().getDevice()
						.toString(), null, null, "");
				SOAPMessage soap = query.getDocumentsUnparsed(auditParams, uuids, uniqueIds, null);
				XdsQueryRspParser rsp = trans.newQueryRspParser(trans.data().soapBody(soap));
				rsp.checkQueryRsp(trans.stl(), handler().buildCfgHierarchyInfo());
				docs = rsp.getDocs();
			}else{
				trans.stl().info(CommandUtils.currentTime() + ": No UUIDs/Unique Ids provided, do nothing!");
			}
		} catch (Throwable e)
		{
			// Any Throwable from building, sending or checking the query becomes
			// REFN_UUID_QUERY_FAILED.
			throw new SException(SExceptionInfoReferenceNotification.REFN_UUID_QUERY_FAILED,
					"Could not query document by UUID", handler().buildCfgHierarchyInfo(), e);
		}

		if (docs == null || docs.size() == 0)
		{
			trans.stl().info(CommandUtils.currentTime() + ": No Document returned by the Registry; "+ (errorIfUUIDNotFoundInRegistry?"AN":"NO") + " Exception will be thrown!");
			if (errorIfUUIDNotFoundInRegistry)
			{
				throw new SException(
						SExceptionInfoReferenceNotification.REFN_UUID_NOT_FOUND,
						"The number of found documents mismatch the queuried UUIDs!",
						handler().buildCfgHierarchyInfo(), null);
			}
		} else					
		{		
			// A count mismatch is tolerated unless the flag is set; for example 3 UUIDs with 2
			// returned documents throws only when errorIfUUIDNotFoundInRegistry is true.
			if (docs.size() != expectedSize)
			{
				trans.stl().info(CommandUtils.currentTime() + ": " + docs.size() + " Documents returned by the Registry, Different from the UUIDs list size; "+ (errorIfUUIDNotFoundInRegistry?"AN":"NO") + " Exception will be thrown!");
				if (errorIfUUIDNotFoundInRegistry)
				{
					throw new SException(
							SExceptionInfoReferenceNotification.REFN_UUID_NUMBER_MISMATCH,
							"The number of found documents mismatch the queuried UUIDs!",
							handler().buildCfgHierarchyInfo(), null);
				}
			}
	
			// With one result it is used as is; with several, a document whose isDeprecated is
			// false is chosen, or null when all are deprecated.
			if (docs.size() == 1)
			{
				ret = docs.get(0);
			} else
			{
				// take last version
				ret = docs.stream().filter(x -> {
					try
					{
						return !x.isDeprecated();
					} catch (SException e)
					{
						// A status read failure escapes as an unchecked exception outside the try
						// above, so it is not turned into REFN_UUID_QUERY_FAILED.
						throw new IllegalArgumentException("Can not read Documetn Status", e);
					}
				}).findAny().orElse(null);
			}
		}
		
		return ret;
	}

	protected void queueNotifications(XdsDoc doc, Patient patient, Set<DocumentStatus> documentStatus,
			XdsTransactionInstance trans) throws Exception
	{
		// check if the document passes the filter
		if (documentFilter != null)
		{
			// validate against the global filter
			trans.stl().info(CommandUtils.currentTime() + ": XDS Document Filter NOT Null, checking the document!");
			// A document rejected by the global filter produces no notifications for any
			// subscriber.
			if (!documentFilter.validate(doc, trans.stl(), false))
			{
				trans.stl().info(CommandUtils.currentTime() + ": Document does NOT match any Selector, Do nothing");
				return;
			}
			trans.stl().info(CommandUtils.currentTime() + ": Selector Matched : " + documentFilter.getKey());
		}

		// selects the subscribers
		List<HL7Subscriber> selectedSubscribers = new ArrayList<>();
		for (HL7Subscriber subscriber : oruSubscribers)
		{
			// A subscriber without a filter receives every document that passed the global filter.
			if (subscriber.getFilter() == null || subscriber.getFilter().validate(doc, trans.stl(), false))
			{
				trans.stl().info(
						CommandUtils.currentTime() + ":Subscriber " + subscriber.getIdentifier() + " was selected to be notified");
				selectedSubscribers.add(subscriber);
			}
		}
		trans.stl().info(CommandUtils.currentTime() + ":Selected Subscribers: " + selectedSubscribers);
		// creates the notifications and queues them for sending
		if (selectedSubscribers == null || selectedSubscribers.size() == 0)
		{
			trans.stl().info(CommandUtils.currentTime() + ":No destination Found to be notified, Do nothing!");
		} else
		{
			trans.stl().info(CommandUtils.currentTime() + ":Appending the RepositoryUniqueId");
			// When present, the repository unique ID is appended to the document before messages
			// are built from it.
			XdsValueString repositoryUniqueId = XdsDoc.T_RepositoryUniqueId.getXValue(doc);
			if (repositoryUniqueId == null || repositoryUniqueId.value() == null)
			{
				trans.stl().info(CommandUtils.currentTime() + ":No RepositoryUniqueId found, do nothing");
			} else
			{
				XdsDocumentUtils.appendRepositoryUniqueId(doc, repositoryUniqueId.value());
				trans.stl().info(CommandUtils.currentTime() + ":The RepositoryUniqueId appended: " + repositoryUniqueId);
			}
			// One log factory copies the transaction log's type, device, actor, action, instance
			// and thread policy; it is shared by all tasks built for this document.
			STLFacSoapXds stlFactory = new STLFacSoapXds(trans.stl().getType(), trans.stl()
					.getDevice(), trans.stl().getActor(), trans.stl().getAction(), trans.stl()
					.getActorInstance(), trans.stl().getCurrentThreadPolicy());
			// Tasks gather locally and reach the cache only after every subscriber succeeds, so an
			// exception for one subscriber drops all tasks for this document.
			List<Runnable> functions = new ArrayList<>();
			trans.stl().info(CommandUtils.currentTime() + ":Sending Notifications");
			for (HL7Subscriber subscriber : selectedSubscribers)
			{
				trans.stl().info(
						CommandUtils.currentTime() + ": Processing Subscriber, " + subscriber.getDeviceId());
				// Domain lookup order: subscriber configuration, then the cached
				// XDS_SUBMISSION_PATIENT_DOMAIN, then the root of the source patient ID found
				// using sourceDomains.
				String notificationDomain = subscriber.getSourceDomain();
				if (notificationDomain == null)
				{
					trans.stl().info(
							CommandUtils.currentTime()
									+ ": No Notification Domain From Configuration, use original idenitifer.");
					notificationDomain = (String) trans.data().cachedObjects().get("XDS_SUBMISSION_PATIENT_DOMAIN");
					if (notificationDomain == null)
					{
						notificationDomain = XdsDocumentUtils.extractSourcePatientID(doc, sourceDomains, trans.stl()).getRoot();
					}
				}

				if (notificationDomain == null)
				{
					// This plain Exception is wrapped by preExecute as
					// REFN_UNABLE_TO_QUEUE_NOTIFICATION.
					throw new Exception("No Notification Domain could be found for Subscriber: "
							+ subscriber.getOrganizationId());
				}
				trans.stl().info(CommandUtils.currentTime() + ":  NotificationDomain: " + notificationDomain);
				// One message and task per status per subscriber; two selected subscribers and one
				// status give two tasks.
				for (DocumentStatus status : documentStatus)
				{
					// create ORU message
					Message oru = oruCreator.createORUMessage(doc, patient,
							status,
							Arrays.asList(notificationDomain), subscriber.getDeviceId(),
							subscriber.getOrganizationId(), subscriber.getSenderDeviceId(),
							subscriber.getSenderOrganizationId());
					trans.stl().info(CommandUtils.currentTime() + ": HL7v2 Message created successfully");
					// create context to allow notification transaction to link
					TransactionCreationContext transactionCreationContext = new TransactionCreationContext(
							trans, stlFactory);
					trans.stl().info(CommandUtils.currentTime() + ": Setting Audits Attributes");
					// The audit user is the executed handler's key and the service key, joined by
					// "@".
					String userId = trans.actHandlerExecuted().getKey() + "@" + trans.service().getKey();
					// create task for dispatching the Notification
					trans.stl().info(CommandUtils.currentTime() + ": Creating Dispatching Threading");
					functions.add(new ReferencePointerNotificationTask(transactionCreationContext,
							auditHandler, subscriber.getHl7v2Client(), doc, oru, userId, status));
				}
				trans.stl().info(CommandUtils.currentTime() + ": Dispatching Threads created");
			}

			((List<Runnable>) trans.data().cachedObjects()
					.computeIfAbsent(NOTIFICATIONS_TO_SEND_KEY, x -> new ArrayList<>()))
					.addAll(functions);
			trans.stl().info(CommandUtils.currentTime() + ":Notifications created successfully. ");
		}
	}

	/**
	 * Requires at least one compare validator and throws otherwise; it returns false at the first
	 * validator that finds the documents different and true when all agree.
	 */
	protected boolean areSimilar(XdsDoc doc1, XdsDoc doc2, STL stl) throws Exception
	{
		boolean ret = true;
		if (documentCompareValidators == null || documentCompareValidators.size() == 0)
		{
			throw new SException(SExceptionInfoReferenceNotification.REFN_INTERNALERROR,
					"NO Document Validators Defined!", handler().buildCfgHierarchyInfo(), null);
		} else
		{
			stl.info(CommandUtils.currentTime() + ": Comparing the Two Provided Documents");
			for (ResolvingValueValidator validator : documentCompareValidators)
			{
				stl.info(CommandUtils.currentTime() + ": Processing Validator " + validator.getKey());
				boolean equal = validator.compare(doc1, doc2, stl);
				stl.info(CommandUtils.currentTime() + ": The validation result for Validator " + validator.getKey() + " is " + equal);

				if (!equal)
				{
					stl.info(CommandUtils.currentTime() + ": The validation result was false, stopping comparison");
					ret = false;
					break;
				}
			}
		}

		return ret;
	}
	
}
