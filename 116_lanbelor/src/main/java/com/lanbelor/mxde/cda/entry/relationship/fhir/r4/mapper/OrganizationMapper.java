/*
 * Maps an IOrganization directory record into a FHIR R4 Organization resource, logging progress
 * and errors through an STL transaction log. The constructor creates an empty resource and
 * immediately runs init, which calls the mapping steps in a fixed order, then the mandatory and
 * FHIRPath checks. Each step writes into the shared inherited resource field, so later steps add
 * to what earlier ones set. After construction, getOrganization returns the result, which can be
 * null if a mandatory value was missing.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.ContactPointCreator;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.melvitro.cldtouser.IOrganization;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Organization;

public class OrganizationMapper extends ResourceMapper<Organization>
{
    /**
     * Source record; the mapping steps read it only after the constructor has stored it.
     */
    private IOrganization org = null;
    private STL stl = null;

    public OrganizationMapper(IOrganization org, STL stl) throws SException
    {
        super.resource = new Organization();
        this.org = org;
        this.stl = stl;
        // init must run after the resource and both fields are set, because every mapping step
        // writes into the resource and uses org.
        init();
    }

    private void init() throws SException
    {
        try
        {
            stl.startPart(this.getClass(), "init");
            mapId();
            mapName();
            mapAddress();
            mapTelecom();
            mapType();
            checkMandatory();
            checkFhirPath(stl);

        } catch (SException e)
        {
            //catches the mandatoryNull SException and sets the resource to null
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
            {
                // A missing mandatory value discards the partly built resource, so callers get
                // null rather than an incomplete Organization.
                super.resource = null;
                //if the config object flag is set to true it will throw the exception
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                {
                    throw e;
                } else
                {
                    // Returning here still runs the finally block, so the log part is closed on
                    // every path.
                    return;
                }
            } else
            {
                // Any other SException is only logged, and the resource keeps whatever the steps
                // mapped before the failure.
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch (Exception e) //TODO work out what exception is best to catch here
        {
            stl.addException(STLLevel.ERROR, new STLException(e));
        } finally
        {
            // Closes the part opened by startPart, whether mapping succeeded, failed or rethrew.
            stl.stopActPart();
        }
    }

    private void mapName()
    {
        if (org.getOrganisationName() != null)
        {
            super.resource.setName(org.getOrganisationName());
        }
    }

    private void mapAddress()
    {

        // An Address is added whenever org is non-null, even if every field below stays null.
        List<Address> addressList = new ArrayList<>();
        String postalCode = null;
        String city = null;
        String state = null;
        String[] streetAddesssLines = null;
        if (org != null)
        {
            // Postal code, locality and state are used only when exactly one value is present; for
            // example, two postal codes leave postalCode null.
            if (org.getPostalCode() != null && org.getPostalCode().length == 1)
            {
                postalCode = org.getPostalCode()[0];
            }
            if (org.getLocality() != null && org.getLocality().length == 1)
            {
                city = org.getLocality()[0];
            }
            //state is different then location.
            if (org.getState() != null && org.getState().length == 1)
            {
                state = org.getState()[0];
            }
            // Street lines are passed as the whole array when there is at least one entry, so
            // several lines are kept.
            if (org.getStreet() != null && org.getStreet().length >= 1)
            {
                streetAddesssLines = org.getStreet();
            }
            addressList.add(AddressCreator.createAddress(streetAddesssLines, city, state, postalCode, state, Address.AddressUse.WORK));
            super.resource.setAddress(addressList);
        }
    }

    private void mapTelecom()
    {
        List<ContactPoint> contactPoints = new ArrayList<>();
        // Only a single telephone number is mapped; none or several yield no phone contact point.
        if (org.getTelephoneNumber() != null && org.getTelephoneNumber().length == 1)
        {
            contactPoints.add(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.WORK, ContactPoint.ContactPointSystem.PHONE, org.getTelephoneNumber()[0]));
        }
        if (org.getEmail() != null)
        {
            contactPoints.add(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.WORK, ContactPoint.ContactPointSystem.EMAIL, org.getEmail()));
        }
        // The telecom list is always set, and it is empty when neither phone nor email applies.
        super.resource.setTelecom(contactPoints);
    }

    private void mapType()
    {
        if (org.getBusinessCategory() != null && org.getBusinessCategory().length == 1)
        {
            List<CodeableConcept> codeableConcepts = new ArrayList<>();
            // The one category value goes in the middle argument of createCoding, with the other
            // two arguments null.
            codeableConcepts.add(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(null, org.getBusinessCategory()[0], null)));
            super.resource.setType(codeableConcepts);
        }
    }

    public Organization getOrganization()
    {
        // Null if init cleared the resource after a mandatory-value failure.
        return super.resource;
    }

    @Override
    public void checkMandatory() throws SException
    {
        //todo add mandatored checks for organization
    }
}
