package com.lanbelor.mxde.fhir.r4.transform;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Composition;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;

/**
 * This class extracts content from a FHIR Bundle R4 object and transforms the data into a
 * CDA L3 object.
 */
public class FhirToCdaTransform {

    /**
     * These fields are set by the constructors before init runs, because init and the lookup
     * helpers read bundle.
     */
    private Bundle bundle = null;
    private FhirContext ctx = null;
    private STL stl = null;
    private org.w3c.dom.Document cda = null;

    /**
     * This constructor accepts FHIR content for parsing and transformation to a CDA Level 3 content.
     * @param bundle - IBaseBundle object containing the FHIR object to transform
     * @param stl - STL object
     * @throws Exception ClassCastException - class instanceof check failed, not version R4
     */
    public FhirToCdaTransform(IBaseBundle bundle, STL stl) throws Exception {
        // Only an R4 Bundle is accepted. A null or other-version bundle fails instanceof and
        // throws ClassCastException before any field is assigned.
        if (bundle instanceof Bundle) {
            this.bundle = (Bundle) bundle;
            // This constructor always creates its own R4 context. The other constructor takes the
            // caller's context.
            ctx = FhirContext.forR4();
            this.stl = stl;
            init();
        } else { throw new ClassCastException("Bundle is not version R4"); }
    }

    /**
     * This constructor accepts FHIR content for parsing and transformation to a CDA Level 3 content.
     * @param bundle - R4 Bundle object containing the FHIR object to transform
     * @param ctx - FhirContext object
     * @param stl - STL object
     * @throws Exception
     */
    public FhirToCdaTransform(Bundle bundle, FhirContext ctx, STL stl) throws Exception {
        // No type or null check here; the bundle and context are used as passed.
        this.bundle = bundle;
        this.ctx = ctx;
        this.stl = stl;

        // The whole transformation runs during construction, so the fields must be assigned before
        // this call.
        init();
    }

    /**
     * Internally called method to translate bundle resources into the appropriate CDA object representation.
     * @throws Exception
     */
    private void init() throws Exception {
        String strCountryCode = null;
        Identifier objId = null;
        String strTypeCode = null;
        String strTitle = null;
        Date datEffectiveTime = null;
        String strConfidentialityCode = null;
        String strLocale = null;
        Identifier objSetId = null;
        String strVersion = null;
        EhrPatientClientDto objPatient = null;
        List<Identifier> objTemplateIdList = null;
        List<MedicalPerson> objGuardianList = null;
        Device objAuthorDevice = null;
        List<MedicalPerson> objAuthorList = null;
        MedicalPerson objDataEnterer = null;
        IOrganization objCustodian = null;
        List<MedicalPerson> objInformationRecipientList = null;
        MedicalPerson objLegalAuthenticator = null;
        List<MedicalPerson> objParticipantList = null;
        List<InFulfillmentOf> objInFulfillmentOfList = null;
        DocumentationOf objDocumentationOf = null;
        List<RelatedDocument> objRelatedDocumentList = null;
        EncompassingEncounter objEncounter = null;
        String strL2TemplateFilename = null;
        List<Section> objSectionList = null;

        // Cycle through the bundle entries seeking the FHIR resources of interest
        for (Bundle.BundleEntryComponent entry : this.bundle.getEntry()) {

            // Process Composition resource
            if ( entry.getResource() instanceof Composition ) {
                // Each Composition overwrites the values, so with several Compositions the last
                // one wins. With none, every argument passed to CdaLevel3Document stays null.
                org.hl7.fhir.r4.model.Composition composition = (org.hl7.fhir.r4.model.Composition) entry.getResource();

                strCountryCode = "";
                objId = new com.lanbelor.cda.base.data.Identifier(composition.getIdentifier().getSystem(), composition.getIdentifier().getValue());
                strTypeCode = "";
                strTitle = composition.getTitle();
                datEffectiveTime = composition.getDate();
                strConfidentialityCode = composition.hasConfidentiality() ? composition.getConfidentiality().getDisplay() : null;
                strLocale = composition.getLanguage();
                objSetId = new Identifier();
                strVersion = composition.getMeta().getVersionId();
                objPatient = new EhrPatientClientDto();
                // Collections.emptyList is immutable, so adding template ids to this list throws
                // UnsupportedOperationException.
                objTemplateIdList = Collections.emptyList();
                objAuthorList = getAuthor(composition.getAuthor());
                objCustodian = getCustodian(composition.getCustodian());
                objLegalAuthenticator = getLegalAuthenticator(composition.getAttesterFirstRep());
            }
        }

        // All the required fields have been collected/extracted from the FHIR resources. Construct CDA L3 class.
        CdaLevel3Document cdaLevel3Document = new CdaLevel3Document(
            strCountryCode, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, objSetId,
            strVersion, objPatient, objTemplateIdList, objGuardianList, objAuthorDevice, objAuthorList, objDataEnterer,
            objCustodian, objInformationRecipientList, objLegalAuthenticator, objParticipantList, objInFulfillmentOfList,
            objDocumentationOf, objRelatedDocumentList, objEncounter, strL2TemplateFilename, objSectionList
        );

        cda = cdaLevel3Document.getCda();
    }

    /**
     * The CDA Level 3 document built from the bundle.
     */
    public org.w3c.dom.Document getCda() {
        return cda;
    }

    private List<MedicalPerson> getAuthor(List<Reference> objRefList) {
        List<MedicalPerson> objAuthorList = new ArrayList<>();

        // Scans every bundle entry against every reference, so the cost grows with entries times
        // references.
        for (Bundle.BundleEntryComponent entry : this.bundle.getEntry()) {
            if ( entry.getResource() instanceof Practitioner ) {
                Practitioner practitioner = (Practitioner) entry.getResource();
                for (Reference objRef : objRefList) {
                    if ( practitioner.getIdElement().getIdPart().equals( objRef.getReferenceElement().getIdPart() ) ) {

                    }
                }
            }
        }
        return objAuthorList;
    }

    /**
     * Returns null when no Organization in the bundle matches. A null objRef fails on the first
     * Organization entry.
     */
    private IOrganization getCustodian(Reference objRef) {
        IOrganization custodian = null;

        for (Bundle.BundleEntryComponent entry : this.bundle.getEntry()) {
            if ( entry.getResource() instanceof Organization ) {
                Organization organization = (Organization) entry.getResource();

                if ( organization.getIdElement().getIdPart().equals( objRef.getReferenceElement().getIdPart() ) ) {
                    // Each match creates a new object, so a later matching Organization replaces
                    // an earlier one.
                    custodian = new SpiritOrganisationClientDto();
                }
            }
        }

        return custodian;
    }

    private MedicalPerson getLegalAuthenticator(Composition.CompositionAttesterComponent compositionAttesterComponent) {
        MedicalPerson objLegalAuthenticator = null;

        return objLegalAuthenticator;
    }
}
