/*
 * Looks up a user in an HPD FHIR R4 server over a REST client and resolves the single role that
 * user holds for one application at one organization. getFhirClient builds an XML client that uses
 * the endpoint's client SSL settings. Both lookup methods first find the Practitioner by its
 * directory account identifier. getHPDPractitionerRole then fetches the matching PractitionerRoles
 * together with their Organizations; validatePractitionerRole and _createOrgRoleMap group the role
 * codes by organization reference, and a final pass keeps only the organizations whose identifier
 * matches the requested ID. Lookup failures are raised as SException with HPDProcessingError,
 * while copyInOut is a separate stream helper.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.util;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.gclient.IQuery;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.PractitionerRole;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.StringType;

public class NoebisHPDRoleUtil {
    /**
     * Identifier system on a PractitionerRole that carries the application name the role applies
     * to.
     */
    private static final String AppCode = "urn:spirit:application:id";
    /**
     * Coding system inside PractitionerRole.code whose code value becomes HPDOrgRoleData.role.
     */
    private static final String RoleCode = "urn:noe:lkh:practitionerrole:code";
    /**
     * Identifier system on an Organization whose value is compared with the caller's
     * organizationID.
     */
    private static final String OrgCode = "urn:noe:lkh:organization:id";

    /**
     * Runs one role lookup against a local endpoint with console logging; the returned data is
     * discarded.
     */
    public static void main(String[] args) throws Exception {

        String url = "http://localhost:8081/SpiritHPD/REST/read/";
        new NoebisHPDRoleUtil().getHPDPractitionerRole("sampleuser", "ipack", "1.2.40.0.10.1.6.1.1.1.356", new WSEImpl(url), new STLSysOut());
    }

    /**
     * Each call builds a new FHIR context and client, so both lookup methods pay the SSL setup on
     * every invocation.
     */
    private IGenericClient getFhirClient(WSE hpdWSE, STL log) {
        CustomFhirContext fhirContext = new CustomFhirContext(FhirVersionEnum.R4);
        try {
            // A failure to build the SSL context is logged and rethrown unchecked as
            // IllegalStateException, not as SException, so callers catching only SException will
            // not see it.
            fhirContext.setSSLContext(hpdWSE.sslConfig(SSLConfigType.Client));
        } catch (Exception e) {
            log.error("Unable to establish the ssl context: " + e.getMessage());
            throw new IllegalStateException(e);
        }
        IGenericClient iclient = fhirContext.newRestfulGenericClient(hpdWSE.url());
        iclient.setEncoding(EncodingEnum.XML);
        // Setting the mode to NEVER skips HAPI's capability-statement check against the server
        // before the first request.
        fhirContext.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        iclient.setEncoding(EncodingEnum.XML);
        return iclient;
    }

    /**
     * Returns the value of the first Practitioner identifier in the department system, or null
     * when the Practitioner has none.
     */
    public String getHPDPractitionerDepartment(String sAMAccountName, WSE hpdWSE, STL log) throws SException {
        IGenericClient iclient = getFhirClient(hpdWSE, log);
        Bundle practitionerBundle = iclient.search().forResource(Practitioner.class)
                .where(Practitioner.IDENTIFIER
                        .exactly().systemAndCode("urn:noe:lkh:activedirectory:id", sAMAccountName))
                .returnBundle(Bundle.class)
                .execute();

        Practitioner practitioner = (Practitioner) practitionerBundle.getEntryFirstRep().getResource();
        // The search must yield exactly one Practitioner; zero or several matches throw.
        if (practitionerBundle.getTotal() != 1) {
            throw new SException(SExceptionInfoSTS.HPDProcessingError,
                    "No HPD Practitioner Entry for User [" + sAMAccountName + "] found.",
                    "getHPDPractitionerDepartment");
        }
        List<Identifier> identifierList = practitioner.getIdentifier();
        for (Identifier identifier : identifierList) {
            if (!"urn:noe:lkh:activedirectory:department".equals(identifier.getSystem()))
                continue;
            return identifier.getValue();
        }
        return null;
    }

    /**
     * Returns the role data for one user, application and organization; it throws when no role
     * matches, when one organization carries two different role codes, or when the matching
     * organizations disagree on the role.
     */
    public HPDOrgRoleData getHPDPractitionerRole(String sAMAccountName, String applicationName, String organizationID,
            WSE hpdWSE, STL log) throws SException {
        IGenericClient iclient = getFhirClient(hpdWSE, log);

        // lookup Practitioner ID by SAMAaccountname:
        Bundle practitionerBundle = iclient.search().forResource(Practitioner.class)
                .where(Practitioner.IDENTIFIER
                        .exactly().systemAndCode("urn:noe:lkh:activedirectory:id", sAMAccountName))
                .returnBundle(Bundle.class)
                .execute();

        Practitioner practitioner = (Practitioner) practitionerBundle.getEntryFirstRep().getResource();
        if (practitionerBundle.getTotal() != 1) {
            throw new SException(SExceptionInfoSTS.HPDProcessingError,
                    "No HPD Practitioner Entry for User [" + sAMAccountName + "] found.",
                    "getHPDPractitionerDepartment");
        }
        // The logical id part alone (without the resource type or version) is used below as the
        // PractitionerRole.practitioner search value.
        String id = practitioner.getIdElement().getIdPart();
        // Uses only the first HumanName; a Practitioner with no name fails here with an index
        // error.
        String practitionerName = practitioner.getName().get(0).getNameAsSingleString();
        String department = null;
        List<Identifier> identifierList = practitioner.getIdentifier();
        // Unlike getHPDPractitionerDepartment, this loop does not stop at the first match, so the
        // last department identifier wins.
        for (Identifier identifier : identifierList) {
            if (!"urn:noe:lkh:activedirectory:department".equals(identifier.getSystem()))
                continue;
            department = identifier.getValue();
        }

        // Filters roles by practitioner and by application identifier, and includes the referenced
        // Organizations in the same bundle for the matching loop below.
        IQuery<IBaseBundle> query = iclient.search().forResource(PractitionerRole.class)
                .where(PractitionerRole.PRACTITIONER.hasId(id))
                .and(PractitionerRole.IDENTIFIER
                        .exactly().systemAndCode(AppCode, applicationName))
                .include(PractitionerRole.INCLUDE_ORGANIZATION);
        Bundle practitionerRoleBundle = ((Bundle) query.returnBundle(Bundle.class)
                .execute());
        int total = practitionerRoleBundle.getTotal();
        // With more than 10 matches, the query is repeated with _count set to the total so that
        // every match is requested in one response; for example, a total of 25 asks for 25
        // entries.
        if (total > 10) {
            practitionerRoleBundle = ((Bundle) query.count(total).returnBundle(Bundle.class)
                    .execute());
        }

        // The whole role bundle is logged as pretty-printed XML at info level.
        IParser jsonParser = new CustomFhirContext(FhirVersionEnum.R4).newXmlParser();
        jsonParser.setPrettyPrint(true);
        log.info(jsonParser.encodeResourceToString(practitionerRoleBundle));
        // The total counts matched PractitionerRoles only, not the included Organizations.
        if (practitionerRoleBundle.getTotal() < 1) {
            throw new SException(SExceptionInfoSTS.HPDProcessingError,
                    "No HPD PractitionerRole Entry for User [" + sAMAccountName + "] with Application ["
                            + applicationName + "] and Org [" + organizationID + "] found.",
                    "getHPDPractitionerRole");
        }

        List<Bundle.BundleEntryComponent> bundleEntries = practitionerRoleBundle.getEntry();
        if (bundleEntries == null) {
            throw new SException(SExceptionInfoSTS.HPDProcessingError,
                    "No HPD PractitionerRole Entry for User [" + sAMAccountName + "] with Application ["
                            + applicationName + "] and Org [" + organizationID + "] found.",
                    "getHPDPractitionerRole");
        }

        // The map is keyed by each role's organization reference string, such as
        // "Organization/42", and each value holds that organization's single role code.
        Map<String, HPDOrgRoleData> map = _createOrgRoleMap(bundleEntries, sAMAccountName, applicationName,
                organizationID);
        // now match the Organization with search String ID
        for (Bundle.BundleEntryComponent bundleEntry : bundleEntries) {
            Resource resource = bundleEntry.getResource();
            if ((resource instanceof Organization organzation)) {

                // The key is rebuilt in the "Organization/<id>" form, so a role whose reference is
                // written differently (for example, as an absolute URL) gives no map hit and
                // throws below.
                String hpdorgid = "Organization/" + organzation.getIdElement().getIdPart();
                HPDOrgRoleData data = map.get(hpdorgid);
                if (data == null) {
                    throw new SException(SExceptionInfoSTS.HPDProcessingError,
                            "No HPD PractitionerRole Entry with Organisation Reference [" + hpdorgid + "] for User ["
                                    + sAMAccountName + "] with Application [" + applicationName + "] "
                                    + " found.",
                            "getHPDPractitionerRole");
                }
                identifierList = organzation.getIdentifier();
                for (Identifier identifier : identifierList) {
                    if (!OrgCode.equals(identifier.getSystem()))
                        continue;
                    // Only an organization whose OrgCode identifier equals the requested ID gets
                    // orgID set; the others stay in the map with orgID null and are ignored later.
                    if (identifier.getValue().equals(organizationID)) {
                        data.orgID = organizationID;
                        List<StringType> aliasList = organzation.getAlias();
                        // The first alias is preferred as the display name, and Organization.name
                        // is used when there is no alias or the alias is empty.
                        if (aliasList != null && aliasList.size() != 0) {
                            data.orgName = aliasList.get(0).getValue();
                        }
                        if (data.orgName == null || data.orgName.isEmpty()) {
                            data.orgName = organzation.getName();
                        }
                    }
                }
            }
        }

        // Among the entries marked with orgID, all must share one role; the first one found in
        // HashMap order is returned, which is safe only because the roles are then equal.
        HPDOrgRoleData data = null;
        for (Map.Entry<String, HPDOrgRoleData> entry : map.entrySet()) {
            if (entry.getValue().orgID == null)
                continue;
            if (data == null) {
                data = entry.getValue();
            }
            if (!data.role.equals(entry.getValue().role)) {
                throw new SException(SExceptionInfoSTS.HPDProcessingError,
                        "More than one Role for User [" + sAMAccountName + "] with Application [" + applicationName
                                + "] and Org [" + organizationID + "] found.",
                        "getHPDPractitionerRole");
            }
        }
        // No included Organization carried the requested ID.
        if (data == null) {
            throw new SException(SExceptionInfoSTS.HPDProcessingError,
                    "No Role for User [" + sAMAccountName + "] with Application [" + applicationName + "] and Org ["
                            + organizationID
                            + "] found.",
                    "getHPDPractitionerRole");
        }
        // The name and department come from the Practitioner fetched at the start, not from the
        // role bundle.
        data.practitionerName = practitionerName;
        data.department = department;
        log.info("HPD Data for user [" + sAMAccountName + "] found :" + data);
        return data;
    }

    /**
     * HPDOrgRoleData is an inner class, so a throwaway outer instance is created just to construct
     * one.
     */
    public static HPDOrgRoleData createHPDOrgRoleData(String role) {
        return new NoebisHPDRoleUtil().new HPDOrgRoleData(role);
    }

    /**
     * Mutable result holder with public fields; role is set at construction, userID in
     * _createOrgRoleMap, orgID and orgName during organization matching, and name and department
     * just before return.
     */
    public class HPDOrgRoleData {
        public HPDOrgRoleData(String role) {
            super();
            this.role = role;
        }

        public String userID = null;
        public String orgID = null; // id aus Schema urn:noe:lkh:organization:id
        public String orgName = null;
        public String role = null;
        public String practitionerName = null;
        public String department = null;

        @Override
        public String toString() {
            // Appends Object.toString, that is, the class name and hash code, after the field
            // values.
            return " practitionerName [" + practitionerName + "] role [" + role + "] orgID [" +
                    orgID + "] orgName [" + orgName + "] department ["
                    + department + "]"
                    + super.toString();
        }
    }

    /**
     * A role is counted only when it has an AppCode identifier equal to applicationName and a
     * RoleCode coding. Two such roles on the same organization reference are accepted if their
     * codes match, for example A and A, and throw if they differ, for example A and B.
     */
    private Map<String, HPDOrgRoleData> _createOrgRoleMap(List<Bundle.BundleEntryComponent> bundleEntries,
            String sAMAccountName, String applicationName, String organizationID) throws SException {

        if (bundleEntries == null) {
            throw new SException(SExceptionInfoSTS.HPDProcessingError,
                    "No HPD Entry for User [" + sAMAccountName + "] with Application [" + applicationName + "] and Org ["
                            + organizationID + "] found.",
                    "_createOrgRoleMap");
        }
        // Throws before grouping when no role carries both the application identifier and a
        // RoleCode coding.
        validatePractitionerRole(bundleEntries, applicationName);

        HashMap<String, HPDOrgRoleData> map = new HashMap<String, HPDOrgRoleData>();
        for (Bundle.BundleEntryComponent bundleEntry : bundleEntries) {
            Resource resource = bundleEntry.getResource();
            if (!(resource instanceof PractitionerRole prole))
                continue;
            List<Identifier> identifierList = prole.getIdentifier();
            for (Identifier identifier : identifierList) {
                if (!AppCode.equals(identifier.getSystem()))
                    continue;
                // 1. check applicationId
                if (identifier.getValue().equals(applicationName)) {
                    List<CodeableConcept> ccList = prole.getCode();
                    for (CodeableConcept cc : ccList) {
                        List<Coding> codeL = cc.getCoding();
                        for (Coding code : codeL) {
                            if (RoleCode.equals(code.getSystem())) {
                                // urn:noe:lkh:practitionerrole:code
                                String hpdRole = code.getCode();
                                // The reference string is used exactly as stored on the role, with
                                // no normalisation.
                                String orgidref = prole.getOrganization().getReference();
                                HPDOrgRoleData value = map.get(orgidref);
                                if (value == null) {
                                    HPDOrgRoleData data = new HPDOrgRoleData(hpdRole);
                                    data.userID = sAMAccountName;
                                    map.put(orgidref, data);
                                } else {
                                    if (value != null && !value.role.equals(hpdRole)) {
                                        throw new SException(SExceptionInfoSTS.HPDProcessingError,
                                                "Different Role for User [" + sAMAccountName + "] with Application ["
                                                        + applicationName + "] and Org [" + orgidref + "] found.",
                                                "_createOrgRoleMap");
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return map;
    }

    /**
     * Returns as soon as it meets a role whose application identifier matches and which has a
     * RoleCode coding; otherwise it throws.
     */
    private void validatePractitionerRole(List<Bundle.BundleEntryComponent> bundleEntries, String applicationName)
            throws SException {
        for (Bundle.BundleEntryComponent bundleEntry : bundleEntries) {
            Resource resource = bundleEntry.getResource();
            if (!(resource instanceof PractitionerRole prole))
                continue;
            List<Identifier> identifierList = prole.getIdentifier();
            for (Identifier identifier : identifierList) {
                if (!AppCode.equals(identifier.getSystem()))
                    continue;
                // 1. check applicationId
                if (identifier.getValue().equals(applicationName)) {
                    List<CodeableConcept> ccList = prole.getCode();
                    for (CodeableConcept cc : ccList) {
                        List<Coding> codeL = cc.getCoding();
                        for (Coding code : codeL) {
                            if (RoleCode.equals(code.getSystem())) {
                                // urn:noe:lkh:practitionerrole:code
                                return;
                            }
                        }
                    }
                    // Only the first role whose application identifier matches is decided here, so
                    // a later role that does have the coding is never reached.
                    throw new SException(SExceptionInfoSTS.HPDProcessingError,
                            "Application  [" + applicationName
                                    + "] exist but no role found, check PractitionerRole Coding.system="
                                    + "urn:noe:lkh:application:role",
                            "validatePractitionerRole");
                }
            }
        }
        // Reached when no PractitionerRole, or no entry at all, carries the application
        // identifier.
        throw new SException(SExceptionInfoSTS.HPDProcessingError,
                "No Role for Application  [" + applicationName
                        + "] found, check PractitionerRole Identifier.system=" + AppCode
                        + " and Indentifier.code=" + applicationName,
                "validatePractitionerRole");
    }

    /**
     * Copies the content from a given {@link InputStream} directly to the given
     * {@link OutputStream}.
     *
     * @param in
     *                  The instance of {@link InputStream} to copy the data from.
     * @param out
     *                  The instance of {@link OutputStream} to write the data to.
     */
    public static long copyInOut(InputStream in, OutputStream out) throws IOException {
        if (in == null)
            throw new IllegalArgumentException("Given InputStream to copy from is " + "NULL!");
        if (out == null)
            throw new IllegalArgumentException("Given OutputStream to copy to is " + "NULL!");
        // Copies in 2048-byte chunks until read returns -1; neither stream is closed.
        byte[] b = new byte[2048];
        int readL = 0;
        long totRead = 0;
        // Despite its name, stop holds the start time of the copy.
        long stop = System.currentTimeMillis();
        while ((readL = in.read(b)) != -1) {
            out.write(b, 0, readL);
            totRead += readL;
        }
        long doneIn = (System.currentTimeMillis() - stop);
        // The return value is bytes per second rather than a byte count; for example, 4096 bytes
        // copied in 2000 ms gives 4096 × 0.5 = 2048. If the copy takes under one millisecond, the
        // divisor is zero, and the double arithmetic yields Long.MAX_VALUE, or 0 when nothing was
        // read.
        double doneSeconds = 1000.0d / doneIn;
        return (long) (totRead * doneSeconds);
    }
}
