/*
 * For each document in an XDS submission, this handler resolves the patient. It takes the source
 * id from the document metadata and looks it up in a PDQ supplier. It then keeps either the
 * supplier's record or the submitted data, and can feed the submitted patient to a PIX manager
 * when nothing is found. classLoaded must run first, because it sets the two client resources, the
 * source domain set and the three flags from the handler configuration. The resolved patient and
 * its domain root go into the transaction's cached objects. Any failure that is not already an
 * SException becomes an unknown-patient-id SException.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.common.xds.XDSMetadataPatientCreator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * 		XdsSubmissionPatientCheckHandler looks up the patient of each submitted document in the PDQ Supplier,
 * 		optionally inserts it into the PIX Manager, and caches the patient for later use.
 */
public class XdsSubmissionPatientCheckHandler extends XdsSubmitRqHandler
{	
	/**
	 * These are keys in the transaction's cached objects. Each document overwrites both entries,
	 * so after the loop they hold the last document's patient and source id root.
	 */
	public static final String XDS_SUBMISSION_PATIENT_KEY = "XDS_SUBMISSION_PATIENT";
	public static final String XDS_SUBMISSION_PATIENT_DOMAIN_KEY = "XDS_SUBMISSION_PATIENT_DOMAIN";
	
	private PdqV3ClientResource pdqClient = null;
	private PixV3ClientResource pixClient = null;
	
	/**
	 * errorIfNotFound is checked before insertIfNotFound, so when both are true a missing patient
	 * fails instead of being inserted. When both are false, the submitted patient is cached
	 * without any feed.
	 */
	private boolean errorIfNotFound = false;
	private boolean insertIfNotFound = true;
	private boolean errorIfMoreThanOneFound = true;
	
	/**
	 * These are the roots of the configured source domains; exactly one patient id per document
	 * must match them.
	 */
	private Set<String> sourceDomains = null;
			
	@Override
	public void classLoaded() throws CodeSystemException
	{
		try 
		{
			super.classLoaded();
			
			pdqClient = (PdqV3ClientResource) handler().filter().resource("pdqClient");
			pixClient = (PixV3ClientResource) handler().filter().resource("pixClient");
					
			sourceDomains = handler().filter().domainsNN("sourceDomains")
											  .list()
											  .stream()
											  .map(Domain::domain)
											  .collect(Collectors.toSet());
			
			errorIfNotFound = handler().getAttrValBool("errorIfNotFound", false);
			insertIfNotFound = handler().getAttrValBool("insertIfNotFound", true);
			errorIfMoreThanOneFound = handler().getAttrValBool("errorIfMoreThanOneFound", true);
		} 
		catch (Exception e) 
		{
			// Any failed lookup or cast, such as a resource of another type, becomes a
			// CodeSystemException, so loading fails as a configuration error.
			throw new CodeSystemException("Configuration could not be loaded!", e);
		}
	}
	
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException 
	{						
		XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
		
		for (XdsDoc doc : submitRqParser.getDocs())
		{
			try
			{							
				trans.stl().info("Parsing the Patient info from the submission");
			
				Patient patient = XDSMetadataPatientCreator.createPatient(doc, trans.stl());
				
				trans.stl().info("Extracting Source Id");
				
				II sourceId = XdsDocumentUtils.extractSourcePatientID(doc, sourceDomains, trans.stl());		
				
				trans.stl().info("Querying the PDQ Supplier for the received Patient");
				
				PdqV3Consumer pdqConsumer = pdqClient.createConsumer(trans);
				// The PDQ query carries only the source id picked from the metadata.
				pdqConsumer.addId(sourceId);
				
				PRPAIN201306UV02 response = pdqConsumer.findCandidatesQuerySend(pdqConsumer.findCandidatesQueryParse());
				
				// A response that ResponseParser rejects ends this document with a plain
				// Exception, which the catch below wraps.
				if (!ResponseParser.parseResponse(response, trans))
				{
					throw new Exception("An error happened when Querying the PDS: " + AcknowledgementExtractor.extractErrorDetails(response));
				}
				
				int count = FindCandidatesResponseExtractor.countPatient(response);
				
				trans.stl().info(count + " Records found in the PDQ Supplier!");
				
				if (count > 0)
				{
					// The Patient is found in the PDQ Supplier, its data replaces the submitted one
					trans.stl().info("One Patient was found in the PDQ Supplier, the data will be used for the Notification!");
					
					if (count > 1 && errorIfMoreThanOneFound)
					{
						throw new Exception("More than one patient found!");
					}
					
					// Only the candidate at index 0 is used. With a count of 3 and
					// errorIfMoreThanOneFound false, the other two are ignored.
					patient = FindCandidatesResponseExtractor.extractPatient(response, 0);
				}
				else
				{
					if (errorIfNotFound)
					{
						throw new Exception("No Patient Found with the provided Data!");
					}
					else if (insertIfNotFound)
					{
						trans.stl().info("No Patient was found in the PDQ Supplier, Inserting a record in the PIX Manager!");
											
						PixV3Consumer pixconsumer = pixClient.createConsumer(trans);
						// The submitted patient is fed as it is. A patient of another type fails
						// the cast with a ClassCastException, which is wrapped like any other
						// failure.
						PRPAIN201301UV02 feed = pixconsumer.recordAddedParse((PRPAMT201301UV02Patient) patient, null, null, null); 
						MCCIIN000002UV01 ack = pixconsumer.recordAddedSend(feed);
						
						if (!ResponseParser.parseResponse(ack, trans))
						{
							throw new Exception("An error happened when Querying the PDS: " + AcknowledgementExtractor.extractErrorDetails(ack));
						}
						
						trans.stl().info("The patient was successfully stored in the PIX Manager!");
					}
				}
				
				// Either a patient was found in the PDQ, or none was found and the submitted data is kept.
				// In both cases, the data in the "patient" variable is cached.
				
				trans.data().cachedObjects().put(XDS_SUBMISSION_PATIENT_KEY, patient);
				trans.data().cachedObjects().put(XDS_SUBMISSION_PATIENT_DOMAIN_KEY, sourceId.getRoot());
			}			
			catch (Exception e)
			{
				// SExceptions pass through unchanged. Every other exception, including the ones
				// thrown above, is wrapped, so callers see one XDS error type.
				if (e instanceof SException)
				{
					throw (SException)e; 
				}
				
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId, 
						"Unable to feed to find/feed the patient from/to PIX.", handler().buildCfgHierarchyInfo(), e);
			}
		}
	    
	    // This is reached only when every document was resolved, because the first failing
	    // document ends the loop by throwing.
	    return HandlerTerminationCondition.CONTINUE;
	}	
}
