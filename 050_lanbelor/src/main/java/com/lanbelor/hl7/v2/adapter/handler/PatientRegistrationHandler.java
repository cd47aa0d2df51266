/*
 * Registers the patient described by an HL7 v2 request's PID segment on a FHIR R4 server, unless a
 * PIX query shows the patient already has an identifier in the portal domain. classLoaded reads
 * the configuration once into fields, and execute reads those fields on every transaction. execute
 * finds the PID, asks patientExistsInPortal, converts the PID to a FHIR Patient, posts it with a
 * HAPI FHIR generic client and inspects the returned OperationOutcome. Any failure along the way
 * leaves execute as an SException.
 */
package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.PIDConverter;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.mapping.v2v3.datatype.IdentifierExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Patient;

public class PatientRegistrationHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance> {
	/**
	 * Domain values taken from the optional sourceDomains configuration. It stays null when that
	 * entry yields nothing, and a null here turns the PIX existence check off.
	 */
	private Set<String>																		sourceDomains					= null;
	/**
	 * Identifiers returned by PIX with this domain as root mark the patient as already known to
	 * the portal. A null value turns the PIX check off.
	 */
	private Domain																			portalDomain					= null;
	/**
	 * Creates the PIX consumer for each transaction. A null value turns the PIX check off.
	 */
	private	PixV3ClientResource																pixClient						= null;
	
	/**
	 * Supplies the FHIR create URL and, when secure, the client SSL configuration. execute uses it
	 * without a null check.
	 */
	private WSE																				registrationServiceEndpoint		= null;
	
	
	
	private	static	ConcurrentHashMap<String,Enumerations.AdministrativeGender>	GENDER_MAPPING = new ConcurrentHashMap<String,Enumerations.AdministrativeGender>();
	
	static
	{
		GENDER_MAPPING.put("M", Enumerations.AdministrativeGender.MALE);
		GENDER_MAPPING.put("F", Enumerations.AdministrativeGender.FEMALE);
		GENDER_MAPPING.put("U", Enumerations.AdministrativeGender.UNKNOWN);
		
	}
	

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		//Loads the Configuration
		try {
			// A null result leaves sourceDomains null, so no PIX query is made.
			Domains sourceDomainsResource = this.handler().filter().domains("sourceDomains",false);
			if (sourceDomainsResource!=null)
				this.sourceDomains = sourceDomainsResource.list().stream().map(Domain::domain).collect(Collectors.toSet());
			
			this.portalDomain = this.handler().filter().resource("portalDomain", false);
			this.registrationServiceEndpoint = this.handler().filter().wsEndoint("registrationServiceEndpoint");
			this.pixClient = this.handler().filter().resource("pixClient", false);
			
		} catch (Exception e) {
			// Any lookup failure becomes a CodeSystemException, so the handler cannot finish
			// loading with partial configuration.
			throw new CodeSystemException("Can not load Handler configuration",e);
		}
	}

	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {
		try {
			//Create a Patient
			trans.stl().info(CommandUtils.currentTime()+": Creating the User Registration");
			SegmentFinder finder = new SegmentFinder(trans.data().rqMsg());
			trans.stl().info(CommandUtils.currentTime()+": extracting the PID Segment");
			// Only the first PID segment of the request is used.
			Segment PID = (Segment)finder.findSegment("PID", 0);
			// The exception thrown for a missing PID is caught below and wrapped in an SException.
			if (PID==null)
				throw new IllegalAccessException("No PID Segment was provided!!");
			//Check if Patient exists
			if (this.patientExistsInPortal(PID, trans))
			{
				// A known patient ends the handler here with CONTINUE, so the FHIR server is never
				// called.
				trans.stl().info(CommandUtils.currentTime()+": Patient Exists already in the Portal, do nothing!");
				return HandlerTerminationCondition.CONTINUE;
				
			}
			trans.stl().info(CommandUtils.currentTime()+": Creating the FHIR Patient");
			Patient FHIRPatient = new Patient();
			// Copies the PID fields into the new Patient using a default HL7v2FhirConfiguration.
			PIDConverter.convert(PID, FHIRPatient, new HL7v2FhirConfiguration());
			//Create FHIR Context
			trans.stl().info(CommandUtils.currentTime()+": Creating the FHIR Context");
			// A new context is built for each transaction, so the SSL setting below applies to
			// this call's client only.
			CustomFhirContext context = new CustomFhirContext(FhirVersionEnum.R4);
			// The client SSL context is set only for secure endpoints; otherwise the default
			// context is used.
			if (this.registrationServiceEndpoint.isSecure())
				context.setSSLContext(this.registrationServiceEndpoint.sslConfig(SSLConfigType.Client));
			//Create the User in the FHIR Server
			trans.stl().info(CommandUtils.currentTime()+": Calling the FHIR User Registration Service");
			// NEVER stops the client from fetching the server's capability statement before the
			// create request.
			context.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
			// Sends a FHIR create of the Patient to the configured endpoint URL.
			MethodOutcome outcome = context.newRestfulGenericClient(this.registrationServiceEndpoint.url())
					.create().resource(FHIRPatient).execute();
			trans.stl().info(CommandUtils.currentTime()+": FHIR User Registration Service called Successfully");
			//Check if Operation was successful
			trans.stl().info(CommandUtils.currentTime()+": Parsing the Response");
			// Only an R4 OperationOutcome is inspected. No outcome, or an outcome of another
			// type, counts as success.
			if (outcome.getOperationOutcome()!=null)
				if (outcome.getOperationOutcome() instanceof OperationOutcome)
				{
					OperationOutcome operationOutcome = (OperationOutcome)outcome.getOperationOutcome();
					//If all Issues are Information or Warnings it is ok!
					Optional<OperationOutcome.OperationOutcomeIssueComponent> issue = operationOutcome.getIssue().stream().filter(x -> OperationOutcome.IssueSeverity.ERROR.equals((OperationOutcome.IssueSeverity)x.getSeverity()) || OperationOutcome.IssueSeverity.FATAL.equals((OperationOutcome.IssueSeverity)x.getSeverity())).findAny();
					if (issue.isPresent())
					{
						trans.stl().info(CommandUtils.currentTime()+": A Problem was found in the Response");
						// The whole OperationOutcome is logged as XML before failing, so the
						// server's issue details remain in the transaction log.
						trans.stl().info(CommandUtils.currentTime()+": "+context.newXmlParser().encodeResourceToString(operationOutcome));
						throw new Exception("An Error Occured on the the Registration Service");
					}
						
				}

			
		}
		
		
		catch (Exception e) {
			
			// An SException passes through unchanged. Any other exception is wrapped with
			// GenericProcessingException and the handler's configuration hierarchy.
			if (e instanceof SException)
				throw (SException)e;
			else
				throw new SException(SExceptionInfo.GenericProcessingException,"An error occured when registering the Patient",this.handler().buildCfgHierarchyInfo(),e);
		}
		
		// Reached on success, including when the server returns no OperationOutcome.
		return HandlerTerminationCondition.CONTINUE;
		
	}
	
	
	/**
	 * Returns true only when PIX links the request's single source-domain identifier to an
	 * identifier in the portal domain. Returns false when any of the three PIX settings is null.
	 * Missing or ambiguous identifiers and PIX errors throw instead.
	 */
	private boolean patientExistsInPortal(Segment PID, V2TransactionInstance trans) throws Exception
	{
		 boolean ret = false;
		 // With any of these settings missing, the method returns false, so execute always
		 // registers the patient.
		 if (this.sourceDomains!=null && this.portalDomain!=null && this.pixClient!=null)
		 {
			 // Reads the identifiers from PID-3.
			 List<II> patientIdentifiers = IdentifierExtractor.extractIds(PID, 3, II.class);
			 if (patientIdentifiers==null)
				 throw new Exception("No PatientID found!");
			 trans.stl().info(CommandUtils.currentTime()+": PIX Query: "+patientIdentifiers.size()+" Patient Identifiers found!");
			 // Keeps the identifiers whose root is a configured source domain. For example, PID-3
			 // roots A and B with sourceDomains {A} leave one identifier, the one with root A.
			 List<II> sourceIdentifiers = patientIdentifiers.stream().filter(x -> x.getRoot()!=null && this.sourceDomains.contains(x.getRoot())).collect(Collectors.toList());
			 if (sourceIdentifiers==null || sourceIdentifiers.size()==0)
				 throw new Exception("No Source PatientID found!");
			 trans.stl().info(CommandUtils.currentTime()+": PIX Query: "+sourceIdentifiers.size()+" Source Patient Identifiers found!");
			 // Exactly one source identifier is required. Zero or several make the query ambiguous
			 // and throw.
			 if (sourceIdentifiers.size()>1)
				 throw new Exception("More than ONE Source PatientID found!");
			 trans.stl().info(CommandUtils.currentTime()+": PIX Query: Querying the PIX Manager");
			 PixV3Consumer pixConsumer = this.pixClient.createConsumer(trans);
			 // Builds a get-identifiers query for the single source identifier and sends it to the
			 // PIX manager.
			 PRPAIN201310UV02 pixResponse = pixConsumer.getIdentifiersQuerySend(pixConsumer.getIdentifiersQueryParse(sourceIdentifiers.get(0), null));
			 if (pixResponse==null)
				 throw new Exception("No Response Returned From PIX Client!");
			 // A non-success acknowledgement is logged with its error details and then fails the
			 // check.
			 if (!AcknowledgementExtractor.isSuccess(pixResponse))
			 {
				 trans.stl().info(CommandUtils.currentTime()+": PIX Query: PIX Manager Returned an Error!");
				 trans.stl().info(CommandUtils.currentTime()+": PIX Error: "+AcknowledgementExtractor.extractErrorDetails(pixResponse));
				 throw new Exception("An Error was Returned from the PIX Manager");
				 
			 }
			 trans.stl().info(CommandUtils.currentTime()+": PIX Query: PIX Manager Queried Successfully!");
			 // A null or empty list leaves ret false, so the patient is registered.
			 List<II> allPatientIDs = GetIdentifiersResponseExtractor.extractPatientIDs(pixResponse);
			 trans.stl().info(CommandUtils.currentTime()+": PIX Query: "+(allPatientIDs!=null ? allPatientIDs.size() : 0)+" Patient Identifiers Returned by the PIX Manager!");
			 if (allPatientIDs!=null && allPatientIDs.size()>0)
			 {
				 // True when any returned identifier has the portal domain as its root.
				 ret = allPatientIDs.stream().anyMatch(x -> x.getRoot()!=null && this.portalDomain.domain().equals(x.getRoot()));
				 trans.stl().info(CommandUtils.currentTime()+": PIX Query: "+(ret?"A":"NO")+" Portal Identifier returned by the PIX Manager");
			 }
		 }
		 return ret;
		
	}
	
	private static	Patient	createPatient(Segment PID) throws HL7Exception, DataTypeException	
	{
		
		
		
		Patient patient = null;
		if (PID!=null)
		{
			patient = new Patient();
			
			//Extract Name
			patient.addName().setFamily(Terser.get(PID, 5, 0, 1, 1)).addGivenElement().setValue(Terser.get(PID, 5, 0, 2, 1));
			
			//Extract Date of birth
			patient.setBirthDate(CommonTS.fromHl7TSFormat(Terser.get(PID, 7, 0, 1, 1)));
			
			//Extract Gender
			patient.setGender(PatientRegistrationHandler.GENDER_MAPPING.get(Terser.get(PID, 8, 0, 1, 1)));
			
			//Extract Email
			patient.addTelecom().setValue(Terser.get(PID, 13, 0, 4, 1)).setSystem(ContactPoint.ContactPointSystem.EMAIL);
			
			//TODO:Add other details
			
			
			
			
		}
		return patient;
		
	}
	
	
	
	
	
	

}
