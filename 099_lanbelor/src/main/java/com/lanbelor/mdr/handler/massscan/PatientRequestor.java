/*
 * Resolves a patient for a mass-scan order through HL7v3 services and makes sure the patient
 * carries an identifier in the XDS domain. queryOrFeedPatient first runs a PDQ find-candidates
 * query by the local ID. With no match it can build a new patient holding the local ID plus a
 * freshly generated XDS ID and register it with the PIX manager. With one match it looks for a
 * grouped ID in the XDS domain. When a patient exists but lacks that ID, one is generated, added
 * to a converted copy of the patient and sent to the PIX manager as a revise message.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.config.interfaces.domain.Domain;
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
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.generalpurpose.utils.id.Hl7PatIDCreator;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

import java.util.Base64;

import javax.xml.bind.Marshaller;

import org.w3c.dom.Element;

public class PatientRequestor {
    /**
     * Both clients are set once by the constructor; the PDQ client only creates query consumers,
     * while the PIX client sends the record-added and record-revised messages.
     */
    private PdqV3ClientResource pdqClient;
    private PixV3ClientResource pixClient;

    public PatientRequestor(final PdqV3ClientResource pdqClient, final PixV3ClientResource pixClient) {
        this.pdqClient = pdqClient;
        this.pixClient = pixClient;
    }

    /**
     * Returns null when the query finds no patient and createPatientIfNotExisting is false. Throws
     * when ResponseParser rejects the response or when more than one candidate matches. Otherwise
     * returns the found patient, the newly created one, or a revised copy carrying the added XDS
     * ID.
     */
    public Patient queryOrFeedPatient(final MassScanOrder order, final II patientLocalID, final Domain xdsDomain, final String assertion, final boolean createPatientIfNotExisting, final STL stl) throws Exception {
        final PdqV3Consumer pdqConsumer;
        Patient ret = null;
        PRPAIN201306UV02 response;
        //PDQ
        pdqConsumer = pdqClient.createConsumer(stl,getAssertions(assertion));
        // The local ID is the only identifier added to the query, and the assertion string is
        // decoded again for this call.
        pdqConsumer.addId(patientLocalID);

        stl.info(CommandUtils.currentTime()+": Consumer is created, Calling the Server");
        response = pdqConsumer.findCandidatesQuerySend(pdqConsumer.findCandidatesQueryParse());
        stl.info(CommandUtils.currentTime()+": Consumer called Successfully, parsing the response");

        if (!ResponseParser.parseResponse(response, stl)) {
            throw new Exception("An error happened when Querying the PDS: " + AcknowledgementExtractor.extractErrorDetails(response));
        }

        stl.info(CommandUtils.currentTime()+": Extracting patient from Response");
        II xdsId = null;
        // The count picks the branch: zero with creation allowed, exactly one, or more than one,
        // which is an error. Zero without creation leaves ret and xdsId null, so the revise block
        // is skipped and null is returned.
        final int count = FindCandidatesResponseExtractor.countPatient(response);
        if(count ==0 && createPatientIfNotExisting){
            stl.info(CommandUtils.currentTime()+": NO patient Returned, Creating a new Patient");
            //we did not find a patient, and the user wants to create
            //create it
            final RecordAddedPatientCreator patientCreator = new RecordAddedPatientCreator();
            //add the patient local id
            patientCreator.addPatientId(patientLocalID);
            //generate IDs for the xds.
            stl.info(CommandUtils.currentTime()+": Generating a new XDS-ID");
            // The new identifier takes its root and namespace from xdsDomain and its extension
            // from Hl7PatIDCreator, using the pattern string as given.
            xdsId = IdentifierCreator.createIdentifier(xdsDomain.domain(),
                    Hl7PatIDCreator.instance().createNewPatID("HEXTIME,XDS.,2,15"),xdsDomain.nameSpace());
            // Logs the ID as extension, then the authority name when present, then ^^^&, the root
            // and &ISO.
            stl.info(CommandUtils.currentTime()+": XDS-ID: ["
                    +xdsId.getExtension()+(xdsId.getAssigningAuthorityName()!=null?xdsId.getAssigningAuthorityName():"")+"^^^&"
                    +xdsId.getRoot()+"&ISO]");
            patientCreator.addPatientId(xdsId);
            //set the variables
            patientCreator.setPersonBirthTime(order.getPatientBirthTime());
            //others will not be present

            //generate the ResponsePatient
            ret = patientCreator.getPatient();
            stl.info(CommandUtils.currentTime()+": Patient Created, Calling the PIX Manager");
            // A failure while registering propagates as an exception, so the caller gets no
            // patient.
            pixClient.recordAdded((PRPAMT201301UV02Patient) ret, null, getAssertions(assertion), stl);
            stl.info(CommandUtils.currentTime()+": Patient Successfully Stored in the PIX Manager");
        }else if(count ==1){
            stl.info(CommandUtils.currentTime()+": ONE patient Returned");
            //we found the patient, get the xds id from it
            ret = FindCandidatesResponseExtractor.extractPatient(response, 0);

            // Picks any grouped ID whose root equals the domain; if several match, findAny fixes
            // no choice among them. No match leaves xdsId null, which sends this patient into the
            // revise block below.
            xdsId = PatientExtractor.extractGroupedIDs(ret).stream().filter(x->xdsDomain.domain().equals(x.getRoot())).findAny().orElse(null);
        }else if(count >1){
            throw new Exception("More than 1 patient found for the provided Id!");
        }

        //no XDS id found, generate one and update the PIX manager
        if(ret!=null && xdsId ==null){
            stl.info(CommandUtils.currentTime()+": XDS-ID is NULL generating ONE");
            //convert the patient to a PRPAMT201302UV02 patient for the revise message
            final Marshaller marshaller = ret instanceof PRPAMT201301UV02Patient ?
                    MarshallerProvider.getPixManagerMarshaller() :
                    MarshallerProvider.getPdqSupplierMarshaller();

            ret = (Patient) MarshallingUtils.convert(ret,
                    marshaller,
                    MarshallerProvider.getPixManagerUnmarshaller(),
                    PRPAMT201302UV02Patient.class);

            //generate a new XDS-ID
            xdsId = IdentifierCreator.createIdentifier(xdsDomain.domain(),Hl7PatIDCreator.instance().createNewPatID("HEXTIME,XDS.,2,15"),
                    xdsDomain.nameSpace(),PRPAMT201302UV02PatientId.class);
            stl.info(CommandUtils.currentTime()+": XDS-ID: ["
                    +xdsId.getExtension()+(xdsId.getAssigningAuthorityName()!=null?xdsId.getAssigningAuthorityName():"")+"^^^&"
                    +xdsId.getRoot()+"&ISO]");
            ((PRPAMT201302UV02Patient)ret).getId().add((PRPAMT201302UV02PatientId) xdsId);
            //put the ID in the PIX manager
            stl.info(CommandUtils.currentTime()+": Updating the PIXManager with the new XDS-ID");
            pixClient.recordRevised((PRPAMT201302UV02Patient) ret,null,getAssertions(assertion),stl);
            stl.info(CommandUtils.currentTime()+": Patient Successfully Updated in the PIX Manager");
        }
        return ret;
    }

    /**
     * Returns null when no assertion is given. Otherwise the string is Base64-decoded, parsed as
     * XML, and its document element is wrapped in a one-element array.
     */
    private Element[] getAssertions(final String assertion) throws Exception {
        Element[] ret = null;
        if(assertion!=null) {
            ret = new Element[]{
                    new XmlReader().read(Base64.getDecoder().decode(assertion)).getDocumentElement()
            };
        }
        return ret;
    }
}
