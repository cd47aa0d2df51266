/*
 * Maps the GP practice of a PDS patient-details person onto a FHIR DSTU3 Organization holding the
 * practice address, the organisation code as id and identifier, and a CareConnect profile. The
 * public method first checks the JAXB nil flags along the person, practice and location
 * organisation. It then hands each part to a private builder, and each builder returns a new
 * object that the public method sets on the resource. The address builder reads the practice
 * address through PdsAddressHolder, as the patient mapping does.
 */
package com.lanbelor.uk.pds.fhir.dstu3.resources;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.holders.PdsAddressHolder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Meta;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.StringType;
import org.hl7.fhir.dstu3.model.UriType;

import pds.interactions.getPatientDetailsResponse.ADNHSAddressType2;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01GPPractice;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Organization;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Person;
import pds.interactions.getPatientDetailsResponse.IINHSIdentifierType3;

public class FhirOrganisationResource {

    /**
     * Creates an Organization resource from the patient's GP practice.
     *
     * @param person
     * @param stl
     * @return the Organization resource, left empty when there is no GP practice
     */
    public Organization createOrganisationResourceFromGetPatientDetails(JAXBElement<COMTMT000016GB01Person> person, STL stl){
        Organization organization = new Organization();
        // Attempt to create the organization resource from the person
        if(!person.isNil() && !person.getValue().getGPPractice().isNil()) {
            organization.setAddress(buildAddress(person.getValue().getGPPractice().getValue().getAddr()));
            // Id and identifier need a non-nil location organisation with a non-null id and a
            // non-null extension; otherwise the Organization still gets its address and meta but
            // no id.
            if(!person.getValue().getGPPractice().getValue().getLocationOrganization().isNil() && person.getValue().getGPPractice().getValue().getLocationOrganization().getValue().getId() != null
                    && person.getValue().getGPPractice().getValue().getLocationOrganization().getValue().getId().getExtension() != null) {
            	organization.setId(person.getValue().getGPPractice().getValue().getLocationOrganization().getValue().getId().getExtension());
            	organization.setIdentifier(buildIdentifier(person.getValue().getGPPractice().getValue().getLocationOrganization().getValue().getId()));
            } 
            organization.setMeta(buildMeta());
        }

        return organization;
    }

    /**
     * Returns a new Meta whose profile list holds only the CareConnect Organization profile URI.
     */
    private Meta buildMeta() {
        Meta meta = new Meta();
        UriType uriType = new UriType("https://fhir.hl7.org.uk/STU3/StructureDefinition/CareConnect-Organization-1");
        List<UriType> uriTypeList = new ArrayList<UriType>();
        uriTypeList.add(uriType);
        meta.setProfile(uriTypeList);
        return meta;
    }

    /**
     * Builds a one-element address list from the practice address through the holder, copying the
     * postcode and each street line in order; unlike the patient address builder it sets no
     * address use.
     */
    private List<org.hl7.fhir.dstu3.model.Address> buildAddress(ADNHSAddressType2 addressType) {

        List<org.hl7.fhir.dstu3.model.Address> addressList = new ArrayList<org.hl7.fhir.dstu3.model.Address>();

        PdsAddressHolder address = new PdsAddressHolder(addressType);

        org.hl7.fhir.dstu3.model.Address fhirAddress = new org.hl7.fhir.dstu3.model.Address();

        fhirAddress.setPostalCode(address.getPostalCode());

        List<StringType> lineList = new ArrayList<StringType>();
        StringType st = null;
        for(int j=0;j<address.getStreetAddressLine().size();j++) {
            st = new StringType();
            st.setValue(address.getStreetAddressLine().get(j));
            lineList.add(st);
        }

        fhirAddress.setLine(lineList);
        addressList.add(fhirAddress);
        return addressList;
    }
    
    /**
     * Returns a single Identifier under the ODS organisation code system whose value is the id
     * extension; it carries one extension that has its URL set and no value.
     */
    private List<org.hl7.fhir.dstu3.model.Identifier> buildIdentifier(IINHSIdentifierType3 id) {
    	 
        List<org.hl7.fhir.dstu3.model.Extension> extList = new ArrayList<org.hl7.fhir.dstu3.model.Extension>();
        org.hl7.fhir.dstu3.model.Extension ext = new org.hl7.fhir.dstu3.model.Extension();
        ext.setUrl("https://fhir.hl7.org.uk/STU3/StructureDefinition/CareConnect-Organization-1");
        extList.add(ext);
        
        List<Identifier> identifierList = new ArrayList<Identifier>();
        Identifier iden = new Identifier();
        iden.setValue(id.getExtension());
        iden.setSystem("https://fhir.nhs.uk/Id/ods-organization-code");
        iden.setExtension(extList);
        identifierList.add(iden);
        
        return identifierList;
    }

}
