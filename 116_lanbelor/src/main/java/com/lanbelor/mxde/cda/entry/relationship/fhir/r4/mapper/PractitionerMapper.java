/*
 * Builds one FHIR R4 Practitioner per MedicalPerson author. Both constructors store the authors
 * and the log handle, then call init at once, so all mapping happens during construction. For each
 * author, init runs the map steps on the shared inherited resource field, validates it, moves it
 * into resourceList and starts a fresh Practitioner for the next author. Most failures are logged
 * through stl rather than thrown. A missing mandatory value is rethrown only when the
 * configuration asks for it. Callers collect the results with getPractitionerList.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.ContactPointCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.NameCreator;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Practitioner;

public class PractitionerMapper extends ResourceMapper<Practitioner> {

    /**
     * Authors in processing order; each one that passes checkMandatory adds exactly one
     * Practitioner to resourceList.
     */
    private ArrayList<MedicalPerson> authorList;

    /**
     * Log handle used by every step; init brackets its work with startPart and stopActPart.
     */
    private STL stl;

    public PractitionerMapper(ArrayList<MedicalPerson> authorList, STL stl) throws SException {
        super();
        this.resource = new Practitioner();
        this.authorList = authorList;
        this.stl = stl;
        // Must come after resource, authorList and stl are set, because init reads all three.
        init();
    }

    /**
     * Wraps the single author in a one-element list so init can use the same loop for both
     * constructors.
     */
    public PractitionerMapper(MedicalPerson author, STL stl) throws SException {
        super();
        this.resource = new Practitioner();
        ArrayList<MedicalPerson> mpList = new ArrayList<MedicalPerson>();
        mpList.add(author);
        this.authorList = mpList;
        this.stl = stl;
        init();
    }

    /**
     * A null authorList makes size() throw, and the generic catch logs that as an error. An empty
     * list adds nothing.
     */
    private void init() throws SException {
        try {
            this.stl.startPart(this.getClass(), "init");

            stl.debug("mapping authorList size = " + authorList.size());
            for( MedicalPerson author : authorList ){
                mapId();
                mapIdentifier(author);
                mapName(author);
                mapAddress(author);
                mapTelecom(author);
                mapOrganization(author);
                // Validation runs before the add, so a failing resource never enters the list. The
                // exception also ends the loop, so later authors are not mapped.
                checkMandatory();
                checkFhirPath(stl);
                addToPractitionerList();
            }
        } catch (SException e ) {
            // Practitioners already added for earlier authors stay in resourceList. Only the one
            // being mapped is discarded.
            if( e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull) ){
                stl.warn(e.getMessage());
                resource = null;
                if( MXDEConfiguration.getInstance().isFailOnMandatoryException() ) {
                    throw e;
                }
            } else {
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch ( Exception e ) {
            stl.addException(STLLevel.ERROR, new STLException(e));
        } finally {
            // Runs even when the exception is rethrown, so every startPart is matched by a stop.
            stl.stopActPart();
        }
    }

    /**
     * Maps a uid only when there is exactly one. For example, ["123"] gives one sds-user-id
     * identifier, while two uids give an empty identifier list. If there is no person, the
     * identifiers are left untouched.
     */
    private void mapIdentifier(MedicalPerson author) {
        List<Identifier>identifiers = new ArrayList<Identifier>();
        if( author.getPerson() != null ){

        /*
         Currently, only UK NHS SUIDs (SDS User IDs) are mapped here
         */
        if( (author.getPerson().getUid() != null) && (author.getPerson().getUid().length == 1 ) ){
            Identifier id = IdentifierCreator.createIdentifier("https://fhir.nhs.uk/Id/sds-user-id", author.getPerson().getUid()[0] );
                stl.debug("setting Practitioner.identifier = " + id.getValue());
                identifiers.add(id);
            }
            resource.setIdentifier(identifiers);
        }
    }

    /**
     * Title and surname are used only when there is exactly one value, but all given names are
     * kept. For example, title ["Dr"], given ["Ann","Marie"] and surname ["Lee","Smith"] give
     * prefix Dr, both given names and a null family. One USUAL name is always added, with every
     * part null when there is no person.
     */
    private void mapName(MedicalPerson author) {
        List<HumanName>humanNames = new ArrayList<HumanName>();

        String prefix = null;
        String[] given = null;
        String family =  null;

        if( author.getPerson() != null ){
            if( (author.getPerson().getTitle() != null) && (author.getPerson().getTitle().length == 1) ){
                prefix = author.getPerson().getTitle()[0];
            }
            if( (author.getPerson().getGivenName() != null) && (author.getPerson().getGivenName().length >= 1) ){
                given = author.getPerson().getGivenName();
            }
            if( (author.getPerson().getSurname() != null) && (author.getPerson().getSurname().length == 1) ){
                family = author.getPerson().getSurname()[0];
            }
        }
        stl.debug("creating HumanName: " + "prefix=" + prefix + ", given=" + (given != null ? Arrays.toString(given) : null) + ", family=" + family);
        humanNames.add(NameCreator.createName(family, given, null, null, prefix, null, null,null, HumanName.NameUse.USUAL));
        resource.setName(humanNames);
    }

    /**
     * Unlike mapName, this adds an address only when a person exists. Single-valued fields need
     * exactly one entry, while every street line is kept. The address use is WORK.
     */
    private void mapAddress(MedicalPerson author) {
        List<Address>addressList = new ArrayList<Address>();

        String postalCode = null;
        String city = null;
        String state = null;
        String[] streetAddressLines = null;

        if( author.getPerson() != null ){
            if( (author.getPerson().getPostalCode() != null) && (author.getPerson().getPostalCode().length == 1) ){ postalCode = author.getPerson().getPostalCode()[0]; }
            if( (author.getPerson().getLocality() != null) && (author.getPerson().getLocality().length == 1) ){ city = author.getPerson().getLocality()[0]; }
            if( (author.getPerson().getState() != null) && (author.getPerson().getState().length == 1) ){ state = author.getPerson().getState()[0]; }

            if( (author.getPerson().getStreet() != null) && (author.getPerson().getStreet().length >= 1) ){ streetAddressLines = author.getPerson().getStreet(); }
            stl.debug("creating Address: " + "postalCode=" + postalCode + ", streetAddressLines=" + (streetAddressLines != null ? Arrays.toString(streetAddressLines) : null) + ", city=" + city + ", state=" + state);
            addressList.add(AddressCreator.createAddress(streetAddressLines, city, state, postalCode, state, Address.AddressUse.WORK));
            resource.setAddress(addressList);
        }
    }

    /**
     * Each of the four channels is added only when it has exactly one value. The telecom list is
     * set even when it is empty, replacing anything set earlier on this resource.
     */
    private void mapTelecom(MedicalPerson author) {
        List<ContactPoint>contactPoints = new ArrayList<ContactPoint>();

        if( author.getPerson() != null ){
            if( (author.getPerson().getHomePhone() != null) && (author.getPerson().getHomePhone().length == 1) ){
                stl.debug("setting homePhone = " + author.getPerson().getHomePhone()[0]);
                contactPoints.add(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.HOME, ContactPoint.ContactPointSystem.PHONE, author.getPerson().getHomePhone()[0]));
            }
            if( (author.getPerson().getMobile() != null) && (author.getPerson().getMobile().length == 1) ){
                stl.debug("setting mobilePhone = " + author.getPerson().getMobile()[0]);
                contactPoints.add(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.MOBILE, ContactPoint.ContactPointSystem.PHONE, author.getPerson().getMobile()[0]));
            }
            if( (author.getPerson().getTelephoneNumber() != null) && (author.getPerson().getTelephoneNumber().length == 1) ){
                stl.debug("setting workPhone = " + author.getPerson().getTelephoneNumber()[0]);
                contactPoints.add(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.WORK, ContactPoint.ContactPointSystem.PHONE, author.getPerson().getTelephoneNumber()[0]));
            }
            if( (author.getPerson().getMail() != null) && (author.getPerson().getMail().length == 1) ){
                stl.debug("setting workMail = " + author.getPerson().getMail()[0]);
                contactPoints.add(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.WORK, ContactPoint.ContactPointSystem.EMAIL, author.getPerson().getMail()[0]));
            }
        }
        resource.setTelecom(contactPoints);
    }

    private void mapOrganization(MedicalPerson author) throws SException {
        if( (author.getPerson() != null) && (author.getPerson().getLoginOrganisation() != null) ){
            // the login organisation is not mapped yet
        }
    }

    /**
     * Creates the list on first use. Replacing resource afterwards keeps the next author's mapping
     * from changing the object just stored.
     */
    private void addToPractitionerList() {
        if( resourceList == null ){
            resourceList = new ArrayList<Practitioner>();
        }
        resourceList.add(resource);
        resource = new Practitioner();
    }

    /**
     * Returns the list filled by addToPractitionerList. Since that list is created on first use,
     * the result is null if no author completed mapping and nothing else created it.
     */
    public List<Practitioner> getPractitionerList() {
        return resourceList;
    }


    /**
     * Every qualification must carry a code. A missing code throws a RuntimeException inside the
     * lambda, which forEach does not handle, so it escapes to the catch below.
     */
    @Override
    public void checkMandatory() throws SException {
        try {
            if( this.resource.hasQualification() ){
                this.resource
                .getQualification()
                .stream()
                .forEach(X -> { if (!X.hasCode()) { throw new RuntimeException("Practitioner Resource does not contain the mandatory value qualification.code"); }});
            }
        } catch (RuntimeException e) {
            // Converts any RuntimeException from the check into MandatoryResourceValueNull. init
            // treats that as a warning and rethrows it only when configured to.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
        }

    }
}
