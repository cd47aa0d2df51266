/*
 * Looks up a patient in the PDQ supplier by one local identifier and makes sure the result carries
 * an identifier in the XDS domain. When needed, it registers a new patient or revises an existing
 * one in the PIX manager. queryOrFeedPatient sends the query and branches on the candidate count:
 * with none and creation allowed it builds and records a new patient, with one it searches that
 * patient's identifiers, and with more than one it fails. A found patient without an XDS
 * identifier is converted, given a new one and sent as a revision. Each remote call gets the
 * assertion decoded into XML elements.
 */
package com.lanbelor.mdr.handler.massscan.patient;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.generalpurpose.utils.id.Hl7PatIDCreator;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientId;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.massscan.MassScanOrder;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

import java.util.Base64;

import javax.xml.bind.Marshaller;

import org.w3c.dom.Element;

/**
 * Class that handles the retrieval or storing of a Patient in SUSI.
 * 
 */
public class PatientRequestor {

	/**
	 * Client for the demographics query; each call to queryOrFeedPatient creates a fresh consumer
	 * from it.
	 */
	private PdqV3ClientResource pdqClient;
	/**
	 * Client used both to record new patients and to revise existing ones.
	 */
	private PixV3ClientResource pixClient;
	
	public PatientRequestor(PdqV3ClientResource pdqClient, PixV3ClientResource pixClient) {
		this.pdqClient 	= pdqClient;
		this.pixClient = pixClient;
	}
	
	/**
	 * Returns null when no candidate is found and createPatientIfNotExisting is false, because a
	 * patient is only created for a count of zero with the flag set.
	 */
	public Patient queryOrFeedPatient(MassScanOrder order, II patientLocalID, Domain xdsDomain, String assertion, boolean createPatientIfNotExisting, STL stl) throws Exception {
		
		Patient ret = null;
		
		//Expecting that the Consumer does not have any ID Filters Set!
		PdqV3Consumer pdqConsumer = pdqClient.createConsumer(stl, getAssertions(assertion));
		pdqConsumer.addId(patientLocalID);
		
		stl.info(CommandUtils.currentTime() + ": Consumer is created, Calling the Server");
		
		PRPAIN201306UV02 response = pdqConsumer.findCandidatesQuerySend(pdqConsumer.findCandidatesQueryParse());
		
		stl.info(CommandUtils.currentTime() + ": Consumer called Successfully, parsing the response");
		// A response the parser rejects ends the call before any patient is read or stored, and
		// the acknowledgement's error details go into the message.
		if(!ResponseParser.parseResponse(response, stl)){
			throw new Exception("An error happened when Querying the PDS: " + AcknowledgementExtractor.extractErrorDetails(response));
		}
		
		stl.info(CommandUtils.currentTime() + ": Extracting patient from Response");
		II xdsId = null;
		int count = FindCandidatesResponseExtractor.countPatient(response);
		if(
			count == 0 && createPatientIfNotExisting
		){
			stl.info(CommandUtils.currentTime() + ": NO patient Returned, Creating a new Patient");
			//Create New Patient - That patient, that has the Local ID:
			RecordAddedPatientCreator patientCreator = new RecordAddedPatientCreator();
			patientCreator.addPatientId(patientLocalID);
			
			stl.info(CommandUtils.currentTime() + ": Generating a new XDS-ID");
			// xdsId is set here, so the later block that generates a missing XDS-ID is skipped for
			// a freshly created patient.
			xdsId = IdentifierCreator.createIdentifier(xdsDomain.domain(), Hl7PatIDCreator.instance().createNewPatID("HEXTIME,XDS.,2,15"), xdsDomain.nameSpace());
			// Logs the extension, then the assigning authority name if any, then the root;
			// extension X1 with no name and root 1.2.3 prints X1^^^&1.2.3&ISO.
			stl.info(CommandUtils.currentTime() + ": XDS-ID: [" + xdsId.getExtension() +(xdsId.getAssigningAuthorityName()!=null?xdsId.getAssigningAuthorityName():"")+ "^^^&" + xdsId.getRoot() + "&ISO]");
			patientCreator.addPatientId(xdsId);
			
			patientCreator.setPersonBirthTime(order.getPatientBirthTime());
			ret = patientCreator.getPatient();
			
			
			stl.info(CommandUtils.currentTime() + ": Patient Created, Calling the PIX Manager");
			//Store the Patient in the PIX Source
			pixClient.recordAdded((PRPAMT201301UV02Patient) ret, null, getAssertions(assertion), stl);
			stl.info(CommandUtils.currentTime() + ": Patient Successfully Stored in the PIX Manager");
			

		}else if(count == 1){
			stl.info(CommandUtils.currentTime() + ": ONE patient Returned");
			ret = FindCandidatesResponseExtractor.extractPatient(response, 0);
			// Takes any grouped identifier whose root equals the XDS domain; if none matches,
			// xdsId stays null and the block below generates one.
			xdsId = PatientExtractor.extractGroupedIDs(ret).stream()
					.filter(x->xdsDomain.domain().equals(x.getRoot()))
					.findAny()
					.orElse(null);
			
		}else if(count > 1){
			throw new Exception("More than 1 patient found for the provided Id!");
		}
		
		// Only the single-candidate branch can reach this with a patient but no XDS-ID.
		if(ret!=null && xdsId == null){
			stl.info(CommandUtils.currentTime() + ": XDS-ID is NULL generating ONE");
			
			//Some Conversions are needed as PdqV3Supplier uses a different version of the Classes
			Marshaller marshaller = ret instanceof PRPAMT201301UV02Patient?
										MarshallerProvider.getPixManagerMarshaller():
										MarshallerProvider.getPdqSupplierMarshaller();
			
			// The marshal/unmarshal round trip yields a PRPAMT201302UV02Patient, the type that the
			// identifier list and recordRevised below are used with. The marshaller must match the
			// patient's current class.
			ret = (Patient) MarshallingUtils.convert(
												ret, 
												marshaller, //Marshaller matching the class of the current Patient
												MarshallerProvider.getPixManagerUnmarshaller(), //Unmarshaller for the PIX Manager classes
												PRPAMT201302UV02Patient.class
										   );
			
			
			// The class argument makes the identifier a PRPAMT201302UV02PatientId, so it can be
			// added to the converted patient's id list.
			xdsId = IdentifierCreator.createIdentifier(xdsDomain.domain(), Hl7PatIDCreator.instance().createNewPatID("HEXTIME,XDS.,2,15"), xdsDomain.nameSpace(), PRPAMT201302UV02PatientId.class);
			stl.info(CommandUtils.currentTime() + ": XDS-ID: [" + xdsId.getExtension() +(xdsId.getAssigningAuthorityName()!=null?xdsId.getAssigningAuthorityName():"")+ "^^^&" + xdsId.getRoot() + "&ISO]");
			((PRPAMT201302UV02Patient)ret).getId().add((PRPAMT201302UV02PatientId)xdsId);
			
			stl.info(CommandUtils.currentTime() + ": Updating the PIXManager with the new XDS-ID");
			//Update the Patient in the PIX Manager
			pixClient.recordRevised((PRPAMT201302UV02Patient) ret, null, getAssertions(assertion), stl);
			stl.info(CommandUtils.currentTime() + ": Patient Successfully Updated in the PIX Manager");
			
		}
		return ret;
	}
	
	/**
	 * Base64-decodes the assertion, parses it as XML and wraps its root element in a one-element
	 * array; a null assertion gives a null array, which is passed on as is.
	 */
	private Element[] getAssertions(String assertion) throws Exception{
		Element[] ret = null;
		
		if(assertion != null){
			ret = new Element[]{new XmlReader().read(Base64.getDecoder().decode(assertion)).getDocumentElement()};
		}
		return ret;
	}
}
