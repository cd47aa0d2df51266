/*
 * Turns a SOAP patient-search request into an HL7 v3 find-candidates query (PRPA_IN201305UV02),
 * sends it through a PDQ client, and writes the returned patients back as XML under an
 * eHIPatientReply element. classLoaded must run before execute, because it sets every instance
 * field that execute and createPatientElement read: the client, the receiver identifiers, the
 * identifier-domain mapping and the name-conversion options. In execute, the request is read, the
 * query is built from the header, Patientquery and ResponseControlParameter elements, and each
 * patient in the response is appended in response order. A failure does not propagate; it ends in
 * a reply with state -99. The finally block stores the resulting SOAP message on the transaction
 * in every case, even when it is null.
 */
package com.lanbelor.mdr.legacy.pdq;

import ca.uhn.hl7v2.HL7Exception;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.mapping.v3v2.segments.NameEntity;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.ResponseMode;
import com.lanbelor.hl7v3.ws.interfaces.Address;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Element;

public class LegacyPDQHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
   /**
    * Uses the yyyy-MM-dd form, e.g. 1990-05-01. It parses the request BirthTime and formats the
    * BirthTime and LastUpdateTime values written to the reply.
    */
   private static final DateTimeFormatter DATE_FORMATTER      = DateTimeFormatter.ISO_LOCAL_DATE;
   /**
    * Prints an instant in UTC with exactly three fraction digits, e.g. 1990-05-01T08:30:00.000Z.
    * Only DeceasedTime uses it.
    */
   private static final DateTimeFormatter DATE_TIME_FORMATTER = new DateTimeFormatterBuilder()
                                                                  .appendInstant(3)
                                                                  .toFormatter();

   /**
    * Stays null until classLoaded picks the PdqV3ClientResource child of the handler.
    */
   private PdqV3ClientResource pdqClient = null;
   /**
    * Receiver application and facility sent in every query; configured attributes take precedence
    * over the client's receiver authority names.
    */
   private String              receivingApp = null;
   private String              receivingFac = null;
   /**
    * Per instance, so each handler reads the map built by its own classLoaded.
    */
   private Map<String, String> domainMapping = null;
   /**
    * This flag and academicDegreePrefixes are handed unchanged to NameEntity.convert for every
    * returned name.
    */
   private boolean             mapAcDegreeAsSuffixQualifier = false;
   private List<String>        academicDegreePrefixes       = null;

   @Override
   public void classLoaded() throws CodeSystemException
   {
      super.classLoaded();
      // Accepts any child that is a PdqV3ClientResource; with several, findAny does not fix which
      // one is used, and with none, loading fails.
      pdqClient = handler().getChilds().stream().filter(PdqV3ClientResource.class::isInstance).map(PdqV3ClientResource.class::cast).findAny().orElseThrow(() -> new CodeSystemException("A PDQ Client is Required"));
      // The client's receiver device authority name is passed as the fallback for an unset
      // receivingApp attribute; receivingFac gets the organization's name the same way.
      receivingApp = handler().getAttrVal("receivingApp", pdqClient.receiverDevice().getAssigningAuthorityName());
      receivingFac = handler().getAttrVal("receivingFac", pdqClient.receiverOrganization().getAssigningAuthorityName());
      final Domains domains = handler().filter().domains("domainMapping", true);
      final Map<String, String> mapping = new HashMap<>();
      try
      {
         // Keys each configured domain by its id, with its "type" attribute as the value; for a
         // duplicate id, the last one listed wins. createPatientElement matches identifier roots
         // against these keys to fill IdType.
         for (final Domain domain : domains.list())
            mapping.put(domain.domain(), domain.getAttrVal("type"));
      }
      catch (final Exception e)
      {
         // Any failure while listing the domains turns into a configuration error, so loading
         // stops instead of running with a partial mapping.
         throw new CodeSystemException("Could not parse configuration", e);
      }
      // The map is built in a local variable and assigned only after the loop finishes, so a
      // failed parse never leaves a half-filled map in the field.
      domainMapping = mapping;

      mapAcDegreeAsSuffixQualifier = handler().getAttrValBool("mapAcDegreeAsSuffixQualifier", false);
      // Stays null when the attribute is absent; that null is passed on to NameEntity.convert.
      academicDegreePrefixes = handler().getAttrValStrgList("academicDegreePrefixes", null);
   }

   @Override
   public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
   {
      final STL stl = trans.stl();
      // Declared outside the try so that finally can store whichever reply, success, error or
      // null, exists at the end.
      SOAPMessage soapResponse = null;
      // Kept outside the try so the error reply can echo the request header when it was read
      // before the failure.
      Element header = null;
      try
      {
          stl.info(CommandUtils.currentTime() + ": Processing WS PDQ Request");
          
          //Create empty WS Response
          soapResponse = XmlUtils.createSOAPMessage();
          final Element response = XmlUtils.appendNewElement("eHIPatientReply", soapResponse.getSOAPBody());
          
          //Convert WS Message to HL7V3
          stl.info(CommandUtils.currentTime() + ": Converting Message to HL7V3");
          final Element request = trans.data().soapRqBody();
          header = XmlUtils.getElement("header", request);
          // Echoes sendingApplication, sendingFacility and messageControlId from the request
          // header into the reply header.
          setResponseHeader(response, header);
          final Element resultElement = XmlUtils.appendNewElement("result", response);
          // State 0 / OK is written before any work is done. If a later step fails, the catch
          // block builds a fresh message, so this partly filled success reply is never sent.
          XmlUtils.appendNewElement("state", "0", resultElement);
          XmlUtils.appendNewElement("stateMsg", "OK", resultElement);
         
          // getElement searches all descendants of the body, so eHIPatientRequest need not be a
          // direct child.
          final PRPAIN201305UV02 rq = createPDQueryMessage(XmlUtils.getElement("eHIPatientRequest", request), receivingApp, receivingFac);
          stl.info(CommandUtils.currentTime() + ": Message converted to HL7V3");
      
          //Call HL7V3 PDQ Supplier
          stl.info(CommandUtils.currentTime() + ": Creating HL7V3 Consumer");
          final PdqV3Consumer consumer = pdqClient.createConsumer(trans);
          final PRPAIN201306UV02 rsp = consumer.findCandidatesQuerySend(rq);
          stl.info(CommandUtils.currentTime() + ": HL7V3 PDQ Supplier Called Successfully");
         
          //Parse Response
          stl.info(CommandUtils.currentTime() + ": Parsing PDQ Supplier Response");
          // An unsuccessful acknowledgement aborts the request only when it carries an AE-level
          // error detail whose code is the string "207". Any other error falls through, and the
          // patients in the response are returned with state 0.
          if (!AcknowledgementExtractor.isSuccess(rsp))
          {
              stl.info(CommandUtils.currentTime() + ": PDQ Supplier Response contains Errors");
              final List<CD> codes = AcknowledgementExtractor.extractAcknowledgementDetailCodes(rsp, AcknowledgementType.AE, AcknowledgementDetailType.E);
              if (codes != null)
              {
                 final Optional<CD> code = codes.stream().filter(x -> "207".equals(x.getCode())).findFirst();
                 if (code.isPresent())
                    throw new HL7Exception(code.get().getCode());    
              }
          }
         
          final int count = FindCandidatesResponseExtractor.countPatient(rsp);
          stl.info(CommandUtils.currentTime() + ": " + count + " Patients returned");
          stl.info(CommandUtils.currentTime() + ": Creating WS Response");
          stl.info(CommandUtils.currentTime() + ": Adding Patients to the WS Response");
          for (int i = 0; i < count; ++i)
          {
              final PRPAMT201310UV02Patient patient = FindCandidatesResponseExtractor.extractPatient(rsp, i);
              // Each patient becomes a Patientresult element after header and result, in the order
              // the supplier returned them.
              createPatientElement(patient, response, domainMapping, mapAcDegreeAsSuffixQualifier, academicDegreePrefixes);
          }
      }
      catch (final Throwable e)
      {
         stl.error(CommandUtils.currentTime() + ": An Error occured When Processing the WS Message", e);
         stl.info(CommandUtils.currentTime() + ": Creating an Error WS Response");
         Element response = null;
         try
         {
             // Starts over with a new message, so nothing written before the failure remains in
             // the reply.
             soapResponse = XmlUtils.createSOAPMessage();
             response = XmlUtils.appendNewElement("eHIPatientReply", soapResponse.getSOAPBody());
         }
         catch (final SOAPException e1)
         {
             stl.error(CommandUtils.currentTime() + ": Unable to create Error Message", e1);
             // Setting soapResponse to null leaves the transaction with no response message.
             soapResponse = null;
         }
         
         // create error response
         if (response != null)
         {
            setResponseHeader(response, header);
            final Element resultElement = XmlUtils.appendNewElement("result", response);
            // Every failure gets the same -99 / AE result; the cause is recorded only in the log.
            XmlUtils.appendNewElement("state", "-99", resultElement);
            XmlUtils.appendNewElement("stateMsg", "AE", resultElement);
            stl.info(CommandUtils.currentTime() + ": WS Error Response Created Successfully");
         }
      }
      finally
      {
         stl.info(CommandUtils.currentTime() + ": WS Response Created Successfully");
         // Runs on both the success and the failure path, so the transaction always receives the
         // final message or null.
         trans.data().soapRspMessage(soapResponse);
      }
      
      // Returns CONTINUE even after a failure; failures are reported only inside the reply.
      return HandlerTerminationCondition.CONTINUE;
   }
   
   /**
    * Appends one Patientresult in a fixed order: identifiers, names, birth data, death time,
    * gender, marital status, citizenship, addresses, last update. A null extracted value writes no
    * element, because appendNewElement skips null values; a null patient adds nothing at all.
    */
   private static void createPatientElement(final PRPAMT201310UV02Patient patient,
                                            final Element parentElement,
                                            final Map<String, String> domainMapping,
                                            final boolean mapAcDegreeAsSuffixQualifier,
                                            final List<String> academicDegreePrefixes) throws HL7Exception, DataTypeException
   {
      if (patient != null)
      {
        final Element patientElement = XmlUtils.appendNewElement("Patientresult", parentElement);
        
        
        final List<II> patientIds = PatientExtractor.extractGroupedIDs(patient);
        if (patientIds != null)
        {
           for (int i = 0; i < patientIds.size(); ++i)
           {
              Element identifierElement = XmlUtils.appendNewElement("ExtendedCompositeIdentifier", patientElement);
              // IdentificationNumber comes from the identifier extension and AssigningAuthority
              // from its root; either is left out when null.
              XmlUtils.appendNewElement("IdentificationNumber", patientIds.get(i).getExtension(), identifierElement);
              XmlUtils.appendNewElement("AssigningAuthority", patientIds.get(i).getRoot(), identifierElement);
              // Looks up the identifier root in the configured mapping. For example, root "1.2.3"
              // mapped to type "PI" gives <IdType>PI</IdType>, while an unmapped root gives an
              // IdType element marked xsi:nil="true".
              if (domainMapping != null && domainMapping.containsKey(patientIds.get(i).getRoot()))
              {
                 XmlUtils.appendNewElement("IdType", domainMapping.get(patientIds.get(i).getRoot()), identifierElement);      
              }
              else
              {
                 XmlUtils.appendNewNullElement("IdType", identifierElement);
              }
           }
        }
        
        final int nameCount = PatientExtractor.countPatientNames(patient);
        if (nameCount > 0) //TODO can the name be null?
        {
           for (int i = 0; i<nameCount; i++)
           {
              final EN name = PatientExtractor.extractRawPatientName(patient, i);
              // NameEntity.convert splits the raw name using the configured academic degree
              // options; the degree it finds is written as Title.
              final NameEntity nameEntity = NameEntity.convert(name, mapAcDegreeAsSuffixQualifier, academicDegreePrefixes);
              final Element nameElement = XmlUtils.appendNewElement("PatientName", patientElement);
              XmlUtils.appendNewElement("LastName", nameEntity.getFamily(), nameElement);
              XmlUtils.appendNewElement("Givenname", nameEntity.getGiven(), nameElement);
              XmlUtils.appendNewElement("Suffix", nameEntity.getSuffix(), nameElement);
              XmlUtils.appendNewElement("Prefix", nameEntity.getPrefix(), nameElement);
              XmlUtils.appendNewElement("Title", nameEntity.getAcademicDegree(), nameElement);
              //TODO really use only the first raw type?
              String nameType = "L"; //TODO map to appropriate nametype
              // NameType is the first use code of the raw name, or "L" when the name has no use
              // codes.
              if (name.getUse() != null && name.getUse().size() > 0)
                 nameType = name.getUse().get(0);
              XmlUtils.appendNewElement("NameType", nameType, nameElement); 
           }
        }
        
        final String birthTime = PatientExtractor.extractHL7BirthTime(patient);
        if (birthTime != null)
        {
           // The HL7 timestamp becomes an instant, and its date is taken in the JVM's default
           // zone. For example, 1990-05-01T23:30Z on a server at UTC+2 is written as 1990-05-02.
           final Instant instant = CommonTS.fromHl7TSFormat(birthTime).toInstant();
           final LocalDate ldt = instant.atZone(ZoneOffset.systemDefault()).toLocalDate();
           XmlUtils.appendNewElement("BirthTime", DATE_FORMATTER.format(ldt), patientElement);
        }
        
        final String birthCity = PatientExtractor.extractBirthCity(patient);
        if (birthCity != null)
        {
           XmlUtils.appendNewElement("Birthplace", birthCity, patientElement);
        }
        
        final Boolean multipleBirthIndicator = PatientExtractor.extractMultipleBirthInd(patient);
        if (multipleBirthIndicator != null)
        {
           // Written as the text "true" or "false".
           XmlUtils.appendNewElement("MultipleBirthIndicator", multipleBirthIndicator.toString(), patientElement);
        }
        
        final String deathTime = PatientExtractor.extractHL7DeceasedTime(patient);
        if (deathTime != null)
        {
           final Instant instant = CommonTS.fromHl7TSFormat(deathTime).toInstant();
           ZonedDateTime ldt = instant.atZone(ZoneOffset.systemDefault());
           // The instant is moved into the default zone, but DATE_TIME_FORMATTER prints it as a
           // UTC instant, so the server zone does not change the output.
           XmlUtils.appendNewElement("DeceasedTime", DATE_TIME_FORMATTER.format(ldt), patientElement);
        }
        
        XmlUtils.appendNewElement("GenderCode", PatientExtractor.extractAdministrativeGenderCode(patient), patientElement);
        XmlUtils.appendNewElement("MaritalStatusCode", PatientExtractor.extractMaritalStatusCode(patient), patientElement);
        
        // Only the first citizenship, at index 0, is written.
        final String citizenship = PatientExtractor.extractCitizenship(patient, 0);
        if (citizenship != null)
        {
           XmlUtils.appendNewElement("CitizenshipCode", citizenship, patientElement);
        }
        
        final int addressCount = PatientExtractor.countAddresses(patient);
        if (addressCount > 0)// TODO can address count be 0? 
        {
           for (int i = 0; i<PatientExtractor.countAddresses(patient); i++)
           {
              final Address address = PatientExtractor.extractPatientAddress(patient, i);
              final Element addressElement = XmlUtils.appendNewElement("Addresses", patientElement);
              // AddressLine1 takes the street address line, or the street name when the line is
              // null.
              XmlUtils.appendNewElement("AddressLine1", address.getStreetAddressLine()!=null?address.getStreetAddressLine():address.getStreetName(), addressElement);
              XmlUtils.appendNewElement("City", address.getCity(), addressElement);
              XmlUtils.appendNewElement("ZipCode", address.getPostalCode(), addressElement);
              XmlUtils.appendNewElement("Country", address.getCountry(), addressElement);
              // No address type is derived, so AddressType is always written as nil.
              XmlUtils.appendNewNullElement("AddressType", addressElement);
           }
        }
        
        final String lastUpdateTime = PatientExtractor.extractHL7LastUpdateTime(patient);
        if (lastUpdateTime != null)
        {
           final Instant instant = CommonTS.fromHl7TSFormat(lastUpdateTime).toInstant();
           // Takes the date in the default zone, the same way as BirthTime.
           final LocalDate ldt = instant.atZone(ZoneOffset.systemDefault()).toLocalDate();
           XmlUtils.appendNewElement("LastUpdateTime", DATE_FORMATTER.format(ldt), patientElement);
        }
      }
   }
 
   /**
    * Fills the creator in three steps: header, then query criteria, then response control. Any
    * exception, such as a missing Patientquery or a bad date or quantity, reaches execute's catch.
    */
   private static PRPAIN201305UV02 createPDQueryMessage(final Element requestElement, final String receivingApp, final String receivingFac) throws Exception
   {
      final FindCandidatesCreator creator = new FindCandidatesCreator();
      setHeaderAttributes(creator, requestElement, receivingApp, receivingFac);
      setQueryAttributes(creator, requestElement);
      setControlAttributes(creator, requestElement);
      return (PRPAIN201305UV02) (Object) creator.getMessage();
   }
   
   /**
    * Copies three header fields into a new reply header; a field missing from the request is left
    * out.
    */
   private static void setResponseHeader(final Element response, final Element header)
   {
      final Element respHeader = XmlUtils.appendNewElement("header", response);
      XmlUtils.appendNewElement("sendingApplication", XmlUtils.getElementContent("sendingApplication", header), respHeader);
      XmlUtils.appendNewElement("sendingFacility", XmlUtils.getElementContent("sendingFacility", header), respHeader);
      XmlUtils.appendNewElement("messageControlId", XmlUtils.getElementContent("messageControlId", header), respHeader);
   }

   private static void setHeaderAttributes(final FindCandidatesCreator creator, final Element requestElement, final String receivingApp, final String receivingFac)
   {
      // Looks for header below the request element passed in, which is eHIPatientRequest, not the
      // SOAP body that execute searched.
      final Element queryElement = XmlUtils.getElement("header", requestElement);
      // Sender (sending application will be receiving application)
      final String sendingApplication = XmlUtils.getElementContent("sendingApplication", queryElement);
      final String sendingFacility = XmlUtils.getElementContent("sendingFacility", queryElement);
      // Sets the sender when at least one of the two values is present; a missing one is passed as
      // null to createIdentifier.
      if (sendingApplication != null || sendingFacility != null) 
         creator.setSender(IdentifierCreator.createIdentifier(null, null, sendingApplication), IdentifierCreator.createIdentifier(null, null, sendingFacility));
      // The receiver comes from configuration, not from the request.
      if (receivingApp != null || receivingFac != null)
     	 creator.addReceiver(IdentifierCreator.createIdentifier(null, null, receivingApp), IdentifierCreator.createIdentifier(null, null, receivingFac));
   }
   
   private static void setQueryAttributes(final FindCandidatesCreator creator, final Element requestElement) throws Exception
   {
      final Element queryElement = XmlUtils.getElement("Patientquery", requestElement);
      // Without Patientquery, no query is built, and the request ends in the error reply.
      if (queryElement == null)
    	  throw new Exception("A Query Element is required!");
      // ID 
      final List<Element> idElements = XmlUtils.getElements("ExtendedCompositeIdentifier", queryElement);
      if (idElements != null && idElements.size() > 0) 
      {
    	  // Each ExtendedCompositeIdentifier becomes an alternative living subject id, built from
    	  // its authority and number.
    	  for (final Element id : idElements)
             creator.addAlternativeLivingSubjectId(IdentifierCreator.createIdentifier(XmlUtils.getElementContent("AssigningAuthority", id), XmlUtils.getElementContent("IdentificationNumber", id)));
       }
      
      // Name (Search over all names and use the first with NameType == "L" OR the first available one)
      final List<Element> nameElements = XmlUtils.getElements("PatientName", queryElement);
      if (nameElements != null) 
      {
    	  Element name = null;
          for(final Element nm : nameElements) 
          {
             // The name type is not necessarily present and may be invalid
             final List<String> nameTypes = XmlUtils.getElementsContent("NameType", nm);
             // Picks the first name whose NameType values include "L"; with none, the first name
             // is used. For example, with names typed [M] and [L], the second one is sent. Only
             // one name is ever added to the query.
             if (nameTypes != null && nameTypes.contains("L"))
             {
                name = nm;
                break;
             }
          }
          if (name == null)
        	 name = nameElements.get(0);
          // All NameType values of the chosen name are passed as its use codes; this is null when
          // the name has no NameType.
          final List<String> nameTypes = XmlUtils.getElementsContent("NameType", name);
          creator.addLivingSubjectName((PN) (Object) NameCreator.createName(XmlUtils.getElementContent("LastName",name), XmlUtils.getElementContent("Givenname", name), null, null, nameTypes, PN.class));
       }

      // Birth
      final String birthTime = XmlUtils.getElementContent("BirthTime", queryElement);
      if (birthTime != null) 
      {  
    	  // We have a date only. Expect an ISO DateFormat
          final LocalDate date = LocalDate.parse(birthTime, DATE_FORMATTER);
          creator.addLivingSubjectBirthTime(CommonTS.toHl7TSFormat(date));
       }

      // Gender
      final String genderCode = XmlUtils.getElementContent("GenderCode",queryElement);
      if (genderCode != null)
    	 creator.addLivingSubjectAdministrativeGender(genderCode);
    	 
      // Address City
      final String city = XmlUtils.getElementContent("City", queryElement);
      if (city != null)
         creator.addPatientAddressCity(city);

      // Address ZipCode
      final String zipCode = XmlUtils.getElementContent("ZipCode", queryElement);
      if (zipCode != null) 
    	 creator.addPatientAddressPostalCode(zipCode);
   }
   
   private static void setControlAttributes(final FindCandidatesCreator creator, final Element requestElement)
   {
		// -1 marks that no limit was requested.
		int initialQuantity = -1;
	    final Element responseControlElement = XmlUtils.getElement("ResponseControlParameter", requestElement);
	    if (responseControlElement != null) 
		{
		   final Element quantityElement = XmlUtils.getElement("QuantityLimitedRequest", responseControlElement);
		   if (quantityElement != null) {
		      final String quantity = XmlUtils.getElementContent("Quantity", quantityElement);
		      if (quantity != null)
		         initialQuantity = Integer.parseInt(quantity);
		   }
	    }
	    
	    creator.setResponsePriorityCode(ResponseMode.I);
	    // Only a positive limit is sent. For example, Quantity 10 sends 10 with code "RD", while
	    // 0, -5 or a missing Quantity sends no initial quantity.
	    if (initialQuantity > 0) 
	    {
	    	creator.setInitialQuantity(initialQuantity);
	    	creator.setInitialQuantityCode("RD"); //TODO Needs to be verified
	    }
   }
}
