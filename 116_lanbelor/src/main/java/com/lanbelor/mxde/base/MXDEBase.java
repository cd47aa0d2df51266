/*
 * Base for MXDE work that links XDS documents to FHIR resources. It holds the configuration
 * singleton, the XDS transaction, the logger and two FHIR clients that are created lazily, one for
 * MHD and one for the CDR. manageFhirToXdsRelation reads the target DocumentReference from MHD and
 * audits that read. It then reads the Provenance with the same id from the CDR and runs the
 * replace or append workflow against it. obtainPatientIdFhirDomain asks PIX for a patient id in a
 * FHIR domain, and publishResourcesToCdr sends a bundle as a transaction.
 * eventOutcomeIndicatorCode is shared state: the MHD read's catch blocks set it and sendMhdAudit
 * reads it.
 */
package com.lanbelor.mxde.base;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.exceptions.FhirClientConnectionException;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.xds.FindDocumentReferenceFhirAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.fhir.client.interaction.FhirReadInteraction;
import com.lanbelor.fhir.client.interaction.FhirTransactionInteraction;
import com.lanbelor.fhir.creator.r4.BundleCreator;
import com.lanbelor.fhir.mapping.FhirUtils;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxds.fhir.xds.relation.FhirToXdsAppendRelation;
import com.lanbelor.mxds.fhir.xds.relation.FhirToXdsReplaceRelation;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Provenance;
import org.w3c.dom.Element;

public class MXDEBase
{
	/**
	 * Filled from MXDEConfiguration.getInstance() in the constructor; every version check and
	 * client factory in this class reads it.
	 */
	public MXDEConfiguration cfg;
	protected XdsTransactionInstance trans;
	protected STL stl;
	/**
	 * Stays null until hasCdrFhirClient first runs; after that, the same client serves every later
	 * call on this instance.
	 */
	protected IGenericClient iClientCdr;
	/**
	 * Stays null until hasMhdFhirClient first runs; the SAML bearer interceptor is attached only
	 * then, so a later change to the assertion does not reach it.
	 */
	private IGenericClient iClientMhd;
	/**
	 * Within this class it is only ever set to failure codes, so once a read fails, later audits
	 * from the same instance still carry that failure code.
	 */
	private int eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.NOMINAL_SUCCESS;
	
	/**
	 * cfg must be assigned before printCfg, which reads it; the configuration is logged only when
	 * trace logging is on.
	 */
	public MXDEBase(XdsTransactionInstance trans, STL stl)
			throws CodeSystemException
	{
		super();
		this.stl = stl;
		this.trans = trans;
		cfg = MXDEConfiguration.getInstance();
		if(stl.shouldLogTrace())
			printCfg();	
	}
	
	/**
	 * Runs the replace workflow. uniqueId is passed on and becomes part of the MHD audit query
	 * string.
	 */
	public void handleXdsUpdateForDeprecate(String uniqueId, String targetUuid) throws Exception
	{
		manageFhirToXdsRelation(uniqueId, targetUuid, "RPLC");
	}
	
	/**
	 * Runs the append workflow; the resource it returns is dropped.
	 */
	public void handleXdsUpdateForApprove(String uniqueId, String targetUuid)throws Exception
	{
		manageFhirToXdsRelation(uniqueId, targetUuid, "APND");
	}
	
	/**
	 * Returns the appended resource for APND. It returns null for RPLC, for any other assocType,
	 * or when no Provenance is read; in those cases both reads and the audit still happen.
	 */
	protected IBaseResource manageFhirToXdsRelation(String uniqueId, String targetUuid, String assocType) throws Exception
	{		
		IBaseResource assocProvenance = null;
		String resourceId = null;
		/*for performance logging purposes*/
		long manageResourceStart = System.currentTimeMillis();
		// This call sits outside the try, so a missing MHD configuration throws before any audit
		// is sent.
		hasMhdFhirClient();
		{
			IBaseResource documentRef = null;
			try
			{
				stl.debug("MHD Document query for targetUuid = " + targetUuid);
				// The id is URL-encoded before the read, so a value like urn:uuid:abc becomes
				// urn%3Auuid%3Aabc.
				targetUuid = URLEncoder.encode(targetUuid, Charset.defaultCharset());

				// The version string selects the DSTU3 or R4 DocumentReference class. For R5 or an
				// unknown version the exception is not caught below, but the finally block still
				// sends the audit.
				if(cfg.getFhirVersion().equals(FhirVersionEnum.DSTU3.name()))
				{
					documentRef = FhirReadInteraction.readById(iClientMhd, DocumentReference.class, targetUuid);	
				}
				else if(cfg.getFhirVersion().equals(FhirVersionEnum.R4.name()))
				{
					documentRef = FhirReadInteraction.readById(iClientMhd, org.hl7.fhir.r4.model.DocumentReference.class, targetUuid);	
				}
				else if(cfg.getFhirVersion().equals(FhirVersionEnum.R5.name()))
				{
					throw new NotImplementedException("R5 not implemented");
				}
				else
				{
					throw new Exception("FHIR Version [" + cfg.getFhirVersion() + "] not recognised! Please use DSTU3, R4 or R5");
				}
				
			}
			catch(ResourceNotFoundException e) 
			{
				stl.addException(STLLevel.ERROR, new STLException(e));
				// The outcome code is set before the rethrow so that the audit in finally reports
				// this failure.
				eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.MINOR_FAILURE;
				throw e;
			} 
			catch (FhirClientConnectionException e) 
			{
				stl.addException(STLLevel.ERROR, new STLException(e));
				eventOutcomeIndicatorCode = 12;
				throw e;
			}
			finally
			{
				// The audit is sent after success and failure alike; its query string is uniqueId,
				// not the target id used for the read.
				sendMhdAudit(uniqueId);
			}
			resourceId = FhirUtils.extractIdFromResource(documentRef);
			// The DocumentReference id is URL-encoded again before it is used to look up the
			// Provenance.
			resourceId = URLEncoder.encode(resourceId, Charset.defaultCharset().name()); 
			stl.debug("DocumentReference found = " + resourceId + ", id = " + FhirUtils.extractIdFromResource(documentRef));
		}
		{
			try
			{
				hasCdrFhirClient();
				stl.trace("Checking the resource.id is a compliant FHIR ID - as it could have been changed on initial publish");
		        // The id is made compliant with the same generator CdaToFhirBase applies to
		        // uniqueId, because the Provenance is read under the DocumentReference's id.
		        resourceId = IdDataTypeCfgImpl.generateValidResourceId(resourceId);
				stl.debug("Now we find the provenance that references the target document: " + resourceId);
				assocProvenance = FhirReadInteraction.readById(iClientCdr, Provenance.class, resourceId);
			}
			catch(ResourceNotFoundException | FhirClientConnectionException e) 
			{
				stl.addException(STLLevel.ERROR, new STLException(e));
				throw e;
			}
		}
		if(assocProvenance != null)
		{
			stl.debug("Found associated provenance");
			// assocType is matched case-sensitively against exactly RPLC and APND.
			if(assocType.equals("RPLC"))
			{
				stl.debug("REPLACE workflow");
				// The replace workflow only deprecates resources in the CDR; execution then falls
				// through to return null.
				FhirToXdsReplaceRelation fhirToXdsReplaceRelation = new FhirToXdsReplaceRelation(cfg, null, false, iClientCdr, trans, stl);
				fhirToXdsReplaceRelation.deprecateResources(cfg.getFhirVersion(), assocProvenance);
				stl.debug("RPLC took: " + (System.currentTimeMillis() - manageResourceStart) + "ms");
			}
			else if(assocType.equals("APND"))
			{
				stl.debug("APPEND workflow");
				FhirToXdsAppendRelation fhirToXdsAppendRelation = new FhirToXdsAppendRelation(cfg, null, false, iClientCdr, stl);
				// The append links the found Provenance's id to the new document's uniqueId.
				IBaseResource ret = fhirToXdsAppendRelation.appendResources(cfg.getFhirVersion(), 
						FhirUtils.extractIdFromResource(assocProvenance), uniqueId);
				stl.debug("APND took: " + (System.currentTimeMillis() - manageResourceStart) + "ms");
				return ret;
			}
		}
		return null;
	}
	
	/**
	 * Queries PIX for the patient and returns, in XDS CX form, the first returned id whose domain
	 * matches a configured FHIR domain. It throws SException if the query fails, if the patient is
	 * unknown or if no id matches.
	 */
	protected String obtainPatientIdFhirDomain(PatIdImpl patId) throws Exception
	{
		String ret = null;
		PixV3ClientResource pixClient = cfg.getPixV3ClientResource();
		Element[] assertion = null;
		// The SAML assertion goes with the PIX query only when the transaction holds one;
		// otherwise null is passed.
		if(trans.assertionContainer(false) != null && !trans.assertionContainer(false).list().isEmpty())
		{
			assertion = new Element[]{((WrappedSAMLAssertion)trans.assertionContainer(false).singleAssertion()).assertionElement()};
		}
		PixQueryRsp pixRsp = pixClient.queryForIdentfiers(patId, null, stl, assertion);
		if(!pixRsp.isSuccess())
		{
			throw new SException(SExceptionInfoHl7V3Client.ReceivedThrowableFromPixCLientInResponse,
					trans.location(),
					pixRsp.getRspV3().getThrowable());	
		}
		stl.trace("Success PIX Query");
		if(!pixRsp.patientExists())
		{
			throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIX,
					trans.location());
		}
		stl.trace("We have a patient - iterating through its identifiers for compliant FHIR Domain");
		//now we check to the IDs returned by PIX for a FHIR_DOMAIN
		Optional<PatID> patientIdInFhirDomains = pixRsp.getIDs().stream().filter(x -> 
		{ 
			try {
				return cfg.getFhirDomains().list().stream()
						.anyMatch(d -> d.domain().equals(x.getDomain()));
			} catch (Exception e) {
				// Checked exceptions from the domain list are wrapped because a stream lambda
				// cannot throw them.
				throw new RuntimeException(e);
			} 			
		}).findFirst();
		
		if(!patientIdInFhirDomains.isPresent()) {
			throw new SException(SExceptionInfoHl7V3Client.ReturnDomainsInvalid,
					"No FHIR_DOMAIN existing for Patient - Please update the patient to generate one",
					trans.location());
		}
		stl.debug("Found a compliant Patient ID belonging to a FHIR Domain");
		ret = patientIdInFhirDomains.get().getXdsCX();
		stl.debug("returning: " + ret);
		return ret;
	}
	
	/**
	 * Creates the CDR client if needed, sends the bundle as one FHIR transaction and logs the
	 * elapsed milliseconds.
	 */
	public void publishResourcesToCdr(IBaseBundle bundleToSubmit) throws Exception
	{
		long publishResourceStart = System.currentTimeMillis();
		hasCdrFhirClient();
		stl.debug("Publishing resources to CDR for version " + cfg.getFhirVersion());
		FhirTransactionInteraction.transactionByBundle(iClientCdr, bundleToSubmit);
		stl.debug("CDR publish took: " + (System.currentTimeMillis() - publishResourceStart) + "ms");
	}
	
	/**
	 * Builds the CDR client once per instance; the header and custom interceptors are registered
	 * only at creation, so they are never added twice.
	 */
	private void hasCdrFhirClient() throws Exception
	{
		if(iClientCdr == null)
		{
			if(cfg.getFhirCdr() == null)
				throw new Exception("CDR Fhir client config is null!");
			iClientCdr = cfg.getFhirCdr().createClient();
			cfg.getFhirCdr().registerAdditionRequestHeaderInterceptor(iClientCdr, null, stl);
			cfg.getFhirCdr().registerCustomClientInterceptor(iClientCdr, "CDR", stl);
		}
	}
	
	/**
	 * Builds the MHD client once per instance and adds a bearer-token interceptor only if a SAML
	 * assertion is present at that moment.
	 */
	private void hasMhdFhirClient() throws Exception
	{
		if(iClientMhd == null)
		{
			if(cfg.getFhirMhd() == null)
				throw new Exception("MHD Fhir client config is null!");
			iClientMhd = cfg.getFhirMhd().createClient();
			SAMLAssertionContainer assertionContainer = trans.assertionContainer(false);
			if(assertionContainer != null && !assertionContainer.list().isEmpty())
			{
				String base64Assertion = ((WrappedSAMLAssertion)assertionContainer.singleAssertion()).assertionB64();
				cfg.getFhirMhd().registerBearerTokenAuthInterceptop(iClientMhd, base64Assertion, "IHE-SAML");
			}
			cfg.getFhirMhd().registerCustomClientInterceptor(iClientMhd, "MHD", stl);
		}
	}

	/**
	 * Builds a DocumentReference-query audit with the current outcome code and a participant
	 * object of DocumentReference/ followed by queryString. The id bytes come from the log context
	 * id, or from a random UUID when there is none. Send errors are logged and not thrown, so the
	 * audit cannot replace the outcome of the MHD read.
	 */
	private void sendMhdAudit(String queryString)
	{
		FindDocumentReferenceFhirAudit audit = 
				new FindDocumentReferenceFhirAudit(eventOutcomeIndicatorCode, 
					"SusiMXDE", 
					"SusiMXDE", 
					"4", 
					new ActiveParticipant("127.0.0.1", null, "127.0.01", "127.0.01", Integer.toString(2)),
					new ActiveParticipant(cfg.getFhirMhd().getEndpoint().url(), null, cfg.getFhirMhd().getEndpoint().url(), 
							cfg.getFhirMhd().getEndpoint().url(), Integer.toString(2)), 
					null,
					stl.contextID() != null ? stl.contextID().getBytes() : UUID.randomUUID().toString().getBytes(),
					new LinkedList<>(),
					new ParticipantObject(null, null, null, 
							"URL", 
							("DocumentReference/" + queryString).getBytes()));
		try {
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), 
					AuditRepositoryClientConfiguration.getInstance());
		} catch (IOException | AuditException | AuditTrailException e) {
			stl.addException(STLLevel.ERROR, new STLException(e));
		}
	}
	
	public void printResources(List<IBaseResource> resourceList)
	{
		// The list is first wrapped in a bundle so that both overloads print the same way.
		printResources(BundleCreator.bundleCreator(resourceList));
	}
	
	public void printResources(IBaseBundle bundle)
	{
		// The bundle is encoded as pretty-printed JSON with the CDR client's FHIR context, and
		// only when trace logging is on.
		if(stl.shouldLogTrace())
		{
			stl.addContent(STLLevel.TRACE, new STLContentString(
					cfg.getFhirCdr().getContext().newJsonParser()
					.setPrettyPrint(true).encodeResourceToString(bundle), "Bundle"));
		}
	}
	
	public void parseResponseBundleOutcome(IBaseBundle b)
	{
		if(b instanceof Bundle)
		{
			Bundle bundle = (Bundle)b;
			bundle.getEntry().stream().forEach(X ->
			{
				X.getResponse().getStatus();
			});
		}
		
	}

	private void printCfg()
	{
		if(stl.shouldLogTrace())
		{
			stl.trace("fhirVersion: " + cfg.getFhirVersion());
			stl.trace("fhirCdr: " + cfg.getFhirCdr().buildCfgHierarchyInfo());
			stl.trace("fhirMhd: " + cfg.getFhirMhd().buildCfgHierarchyInfo());
			stl.trace("fhirPatientBaseWse: " + cfg.getFhirPatientBaseWse());
			
			// Listing the domains can throw a checked exception; it is logged so that the
			// remaining configuration lines still print.
			try {
				if(cfg.getFhirDomains() != null && 
						!cfg.getFhirDomains().list().isEmpty())
					stl.addContent(STLLevel.TRACE, 
						new STLContentObjToString(cfg.getFhirDomains().list(), "FHIR_DOMAINS"));
			} catch (Exception e) {
				stl.error(e.getMessage(), e);
			}
			
			if(cfg.getMappedTemplateIds() != null && cfg.getMappedTemplateIds().size() > 0)
			{
				stl.trace("mappedTemplateIds size: " + cfg.getMappedTemplateIds().size());
				stl.addContent(STLLevel.TRACE, 
						new STLContentObjToString(cfg.getMappedTemplateIds(), "TemplateMappingCfg"));
			}
			else
				stl.trace("No templateIdMapping configuration found, this may effect CDA transformation");
			stl.trace("enableXDSRollbackOnCDRFail:" + cfg.isEnableXDSRollbackOnCDRFail());
            
        }
	}

}
