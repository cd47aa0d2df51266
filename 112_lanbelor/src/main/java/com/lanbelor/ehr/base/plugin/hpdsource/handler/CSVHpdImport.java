/*
 * Imports user role assignments from one semicolon-separated CSV part file into a FHIR R4
 * directory, checking each user against one or more LDAP directories first. startImport opens a
 * per-part log and an appending failures file, builds a read client and a write client, then reads
 * the part line by line. Each line is checked against code sets, its organization is looked up by
 * exact name, the user is looked up in LDAP, and a Practitioner is found or created before a
 * PractitionerRole is created, updated or deleted. A line that fails at any step is appended to
 * the failures file with its reason, and the import moves on to the next line. The public validate
 * runs only the checks, stops at the first bad line and writes nothing.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.handler;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.hpdsource.HpdSourceEBPCfg;
import com.lanbelor.ldap.connection.module.DirectoryClientCreator;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;
import com.lanbelor.susi.core.directory.Directory;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.PractitionerRole;
import org.hl7.fhir.r4.model.Reference;

public class CSVHpdImport {

    /**
     * Subfolder name under the CSV root folder that holds this import's files.
     */
    private String directoryID = null;
    /**
     * File name of the CSV part inside the parts folder; the log and failures file names are
     * derived from it, and it must contain a dot.
     */
    private String csvFile = null;
    private HpdSourceEBPCfg cfg = null;
    /**
     * Log stream for the current import, opened by startImport; every helper writes progress to
     * it, so none of them may run before it is opened.
     */
    private OutputStream fout = null;
    /**
     * Failures file for the part, opened in append mode, so rows from earlier runs on the same
     * part are kept.
     */
    private FileWriter failedCSV = null;

    private IGenericClient fhirReadClient = null;
    private IGenericClient fhirWriteClient = null;
    /**
     * XML parser set up by getFhirReadClient and used only to write resources into the log before
     * they are sent.
     */
    private IParser fhirParser = null;
    /**
     * Identifier system under which a PractitionerRole stores the application name; searches and
     * new roles both use it.
     */
    private String APPLICATION_ID = "urn:spirit:application:id";

    private SchemeSetAccess access = null;
    private SchemeSet departmentSet = null;
    private SchemeSet applicationSet = null;
    /**
     * Starts as the general role set but is replaced for each validated line by the set named
     * after that line's application.
     */
    private SchemeSet practitionerRoleSet = null;

    /**
     * Loads the code sets in German; with an empty department code system departmentSet stays null
     * and validation skips the department check.
     */
    public CSVHpdImport(String directoryID, String csvFile, HpdSourceEBPCfg cfg) throws Exception {
        this.directoryID = directoryID;
        this.csvFile = csvFile;
        this.cfg = cfg;
        this.access = new SchemeSetAccess(CodeSystemDef.valueOf(CSDefinition.HPDCodes.name()), "de");
        if (!cfg.getDepartmentCodeSystem().isEmpty()) {
            this.departmentSet = ((SchemeSetSystem) access.cs()).schemeSetNN(cfg.getDepartmentCodeSystem());
        }
        this.applicationSet = ((SchemeSetSystem) access.cs()).schemeSetNN("SpiritApplication");
        this.practitionerRoleSet = ((SchemeSetSystem) access.cs()).schemeSetNN("PractitionerRole");
    }

    /**
     * Returns the failures file name only when that file has content; a missing file has length 0,
     * so it also yields null.
     */
    public String getFailedCSV() {
        String path = System.getProperty("user.home")
                + File.separator
                + ".Tiani-Spirit"
                + File.separator
                + "csv"
        ;
        File rootDir = new File(path, directoryID);
        // The name is cut at the first dot, so a part named users.part1.csv gives users.failed.csv
        // in the directory folder, not in parts.
        long fileSize = new File(rootDir, csvFile.substring(0, csvFile.indexOf(".")) + ".failed" + ".csv").length();
        if (fileSize == 0) {
            return null;
        }
        return csvFile.substring(0, csvFile.indexOf(".")) + ".failed" + ".csv";
    }

    public String startImport() throws Exception {
        try {
            String path = System.getProperty("user.home")
                    + File.separator
                    + ".Tiani-Spirit"
                    + File.separator
                    + "csv"
            ;
            File rootDir = new File(path, directoryID);
            File partDir = new File(rootDir, "parts");
            // The log goes into the parts folder next to the CSV part, named after it with .log
            // added.
            fout = new FileOutputStream(new File(partDir, csvFile + ".log"));

            this.failedCSV = new FileWriter(new File(rootDir, csvFile.substring(0, csvFile.indexOf(".")) + ".failed" + ".csv"), true);

            // Clients must be built before the line loop, since csvImport and its helpers use both
            // of them and the parser.
            prepareImport();
            csvImport();

        } finally {
            // Both files are closed even when preparation or the import throws, so the failures
            // file is flushed for getFailedCSV.
            if (fout != null) {
                fout.close();
            }
            if (failedCSV != null) {
                failedCSV.close();
            }
        }
        // Returns only the log file name, relative to the parts folder.
        return csvFile + ".log";
    }

    /**
     * Checks every line of the CSV part without importing anything; the first invalid line fails
     * with its line number.
     */
    public void validate() throws Exception {
        String path = System.getProperty("user.home")
                + File.separator
                + ".Tiani-Spirit"
                + File.separator
                + "csv"
        ;
        File partDir = new File(new File(path, directoryID), "parts");
        try (BufferedReader br = new BufferedReader(new FileReader(new File(partDir, csvFile)))) {
            int lineNumber = 1;
            String line = null;
            while ((line = br.readLine()) != null) {
                try {
                    validate(line);
                } catch (Exception e) {
                    throw new Exception("Zeile " + lineNumber + ": " + e.getMessage(), e);
                }
                lineNumber += 1;
            }
        }
    }

    /**
     * A line needs at least five values; a sixth may be the word delete. String.split drops
     * trailing empty strings, so a line ending in a semicolon still counts five, while an empty
     * value in the middle is rejected by the loop.
     */
    private void validate(String line) throws Exception {
        String[] values = line.split(";");

        if (values.length < 5) {
            throw new Exception(values.length + " Werte erwartet 5!");
        }

        for (String value : values) {
            if (value == null || value.isEmpty()) {
                throw new Exception("Zeile enthält leeren Wert!");
            }
        }

        // Column five, the department, must be a code in the configured department set when one
        // exists.
        if (departmentSet != null && departmentSet.getCI(values[4]) == null) {
            throw new Exception(values[4] + " falsche Abteilung!");
        }

        // One application alias is mapped to another name before lookup, the same mapping that
        // createPractitionerRoleFhirResource applies.
        String application = values[1];
        if (application.equalsIgnoreCase("TransactionBroker")) {
            application = "SpiritHpdAdmin";
        }

        if (applicationSet.getCI(application) == null) {
            throw new Exception(values[1] + " falsche Applikation!");
        }

        // The role set is chosen by application, so column four must be a code of that
        // application; the field keeps this set after the method returns.
        this.practitionerRoleSet = ((SchemeSetSystem) access.cs()).schemeSetNN(application);

        if (practitionerRoleSet.getCI(values[3]) == null) {
            throw new Exception(values[3] + " falsche Rolle für " + application + "!");
        }
    }

    /**
     * Both log lines are written before any client exists, so they only mark the start of setup.
     */
    private void prepareImport() throws Exception {
        fout.write("Init ADClient\n".getBytes());
        fout.write("Init HPDClient\n".getBytes());

        this.fhirReadClient = getFhirReadClient();
        this.fhirWriteClient = getFhirWriteClient();
    }

    /**
     * Also creates the log parser as a side effect, so it must run before any resource is written
     * to the log.
     */
    private IGenericClient getFhirReadClient() throws Exception {
        FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        this.fhirParser = ctx.newXmlParser();
        this.fhirParser.setPrettyPrint(true);
        IGenericClient iclient = ctx.newRestfulGenericClient(cfg.getHpdConsumerEndpoint().url());
        // Sets the context's client factory to skip the server validation check; the read client
        // talks to the consumer endpoint.
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        iclient.setEncoding(EncodingEnum.XML);
        iclient.setPrettyPrint(true);
        return iclient;
    }

    /**
     * Same setup as the read client but pointed at the source endpoint, and it creates no parser.
     */
    private IGenericClient getFhirWriteClient() throws Exception {
        FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        IGenericClient iclient = ctx.newRestfulGenericClient(cfg.getHpdSourceEndpoint().url());
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        iclient.setEncoding(EncodingEnum.XML);
        iclient.setPrettyPrint(true);
        return iclient;
    }

    /**
     * Processes lines in file order. A line fails on a validation error, an unknown organization,
     * an unknown directory user or a write that the server does not report as created. The failed
     * line is written with its reason, for example user1;ipack;OrgA;R1;D1;OrgA Organisation
     * existiert nicht am HPD!, and processing continues with the next line.
     */
    private String csvImport() throws Exception {
        this.fout.write("readCSVEntries\n".getBytes());

        int lineNumber = 1;
        String line = null;

        String path = System.getProperty("user.home")
                + File.separator
                + ".Tiani-Spirit"
                + File.separator
                + "csv"
        ;
        File rootDir = new File(path, directoryID);
        File partDir = new File(rootDir, "parts");
        // Closed in the finally block below, whether the loop ends or a helper throws.
        BufferedReader br = new BufferedReader(new FileReader(new File(partDir, csvFile)));

        try {

            boolean isIgnoreFirstLine = true;
            while ((line = br.readLine()) != null) {
                try {
                    // The same checks as validate, so a line rejected here also updates
                    // practitionerRoleSet and goes straight to the failures file.
                    validate(line);
                    /**
                     * line = ITS-AD-Account;Applikation;Organisation;Rolle;Abteilung[;delete]
                     */
                    fout.write((line + "\n").getBytes());
                    /**
                     * check if organization exists on HPD
                     * if yes:
                     *  - check if user exists on AD
                     *      if yes:
                     *          - get or create Practitioner on HPD
                     *          - process PractitionerRole on HPD
                     *  if no:
                     *      line is written to the failed CSV
                     */
                    String[] values = line.split(";");
                    Organization organization = getHpdOrganization(values[2]);
                    if (organization == null) {
                        fout.write(("Organization " + values[2] + " not existing on HPD!\n").getBytes());
                        throw new Exception(values[2] + " Organisation existiert nicht am HPD!");
                    } else {
                        // prozessUserForOrganization returns null when the line succeeds and
                        // throws when it fails, so the loop goes on in both cases.
                        String importOutcome = prozessUserForOrganization(line, organization, lineNumber);
                        if (importOutcome != null) {
                            return importOutcome;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // If writing the failures file itself fails, the error is only printed and
                        // the loop carries on.
                        failedCSV.write((line + ";" + e.getMessage() + "\n").toCharArray());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The counter is only passed to prozessUserForOrganization for each line and does
                // not appear in the failures file.
                lineNumber += 1;
            }
        } finally {
            br.close();
        }
        return null;
    }

    /**
     * Searches the consumer endpoint by exact organization name and accepts only a bundle whose
     * total is exactly one; zero or several matches return null, and the caller then fails the
     * line.
     */
    private Organization getHpdOrganization(String organization) throws Exception {
        /**
         * create SearchBundle on FHIR ConsumerApi
         */
        Bundle organizationBundle = fhirReadClient.search()
                .forResource(Organization.class)
                .where(Organization.NAME.matchesExactly().value(organization))
                .returnBundle(Bundle.class)
                .execute();
        if ((organizationBundle != null) && (organizationBundle.getTotal() == 1)) {
            Organization existingOrg = (Organization) organizationBundle.getEntryFirstRep().getResource();
            fout.write(("found existing FHIR Organization resource " + existingOrg.getId() + " (" + existingOrg.getName() + ")\n").getBytes());
            return existingOrg;
        } else {
            return null;
        }
    }

    /**
     * Needs at least one configured directory, finds the user named in column one there, then gets
     * or creates the Practitioner and handles the role. An optional sixth column is passed on as
     * the delete marker.
     */
    private String prozessUserForOrganization(String line, Organization organization, int lineNumber) throws Exception {
        String[] values = line.split(";");

        fout.write(("prozessUserForOrganization " + organization.getName() + "\n").getBytes());
        fout.write("-------------------------------------------------------------------\n".getBytes());

        if ((cfg.getDirectories() != null) && (!cfg.getDirectories().isEmpty())) {
            // The directory lookup comes first, so a user missing from every directory never
            // causes any FHIR write.
            InetOrgPerson adUser = crossCheckADUser(cfg.getDirectories(), values[0]);
            if (adUser != null) {
                Practitioner practitioner = createPractitionerFhirResource(organization.getName(), values[0], values[4], adUser);
                if (practitioner == null) {
                    fout.write(("error: creating FHIR Practitioner resource failed\n").getBytes());
                    System.out.println("error: creating FHIR Practitioner resource failed");
                    throw new Exception("error: creating FHIR Practitioner resource failed");
                } else {
                    String delete = null;
                    // Only a line of exactly six values passes a delete marker; with seven or more
                    // the sixth value is ignored.
                    if (values.length == 6) {
                        delete = values[5];
                    }
                    prozessRole(organization.getName(), values[0], values[1], values[3], delete, organization, practitioner);
                    fout.write("-------------------------------------------------------------------\n".getBytes());
                    return null;
                }
            } else {
                fout.write(("User (" + values[0] + ", , " + organization.getName() + ") not longer existing on ActiveDirectory\n").getBytes());
                throw new Exception(values[0] + " Benutzer existiert nicht im ActiveDirectory!");
            }
        } else {
            throw new Exception("No Directory configured for cross checking ActiveDirectory User!");
        }
    }

    /**
     * Tries the directories in list order and returns the first entry whose sAMAccountName equals
     * the user ID. A directory without a connection, without a match or that throws is skipped.
     * The result is null when no directory matches.
     */
    private InetOrgPerson crossCheckADUser(List<Directory> directories, String userUID) throws IOException, NamingException {
        for (Directory directory : directories) {
            LdapContext ctx = null;
            try {
                ctx = new DirectoryClientCreator().getDirectoryClient(directory, null);
                fout.write(("crossCheckADUser " + userUID + "\n").getBytes());
                if (ctx == null) {
                    fout.write("Skip crossCheckADUser\n".getBytes());
                    continue;
                }

                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                controls.setReturningObjFlag(true);

                // A missing base DN becomes the empty name, so the search starts at the root the
                // connection is bound to.
                String baseDN = (directory.getBaseDN() == null) ? "" : directory.getBaseDN();
                // filter argument is escaped by the LDAP provider
                NamingEnumeration e = ctx.search(baseDN,
                        "(sAMAccountName={0})",
                        new Object[]{userUID}, controls);

                // With no match the finally block still closes the connection before the next
                // directory is tried.
                if (!e.hasMore()) continue;

                SearchResult entry = (SearchResult) e.next();
                String userDN = null;

                if (entry != null) {
                    // The entry was requested with its object, so its full name is read from the
                    // returned context.
                    userDN = ((Context) entry.getObject()).getNameInNamespace();

                    if (userDN != null) {
                        e.close();
                        InetOrgPerson ioPerson = new InetOrgPerson(userDN, entry.getAttributes());
                        // The attribute enumeration is closed after the person is built from the
                        // attributes.
                        entry.getAttributes().getAll().close();
                        fout.write("AD User Attributes\n".getBytes());
                        fout.write(ioPerson.toString().getBytes());
                        return ioPerson;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (ctx != null) {
                    // Runs on every exit, including the early return of a found user, so each
                    // connection is closed.
                    ctx.close();
                }
            }
        }
        return null;
    }

    /**
     * Looks up the Practitioner by the configured user ID system and the account name read from
     * the directory entry. An existing one is returned unchanged, so its name and department are
     * not refreshed. Otherwise a new one is built from the directory attributes and written under
     * a random UUID; null is returned when the server does not report it as created.
     */
    private Practitioner createPractitionerFhirResource(
            String organization,
            String userUID,
            String userDepartment,
            InetOrgPerson adUser) throws IOException, NamingException {
        /**
         * check if user exists in FHIR ConsumerApi
         */
        String sAMAccountName = (String) adUser.getLdapAttributes().get("sAMAccountName").get();
        Bundle practitionerBundle = fhirReadClient.search()
                .forResource(Practitioner.class)
                .where(Practitioner.IDENTIFIER.exactly().systemAndCode(cfg.getUserIDSystem(), sAMAccountName))
                .returnBundle(Bundle.class)
                .execute();
        // Zero or several matches both lead to creating a new Practitioner.
        if ((practitionerBundle != null) && (practitionerBundle.getTotal() == 1)) {
            Practitioner existingPractitioner = (Practitioner) practitionerBundle.getEntryFirstRep().getResource();
            fout.write((
                    "found existing FHIR Practitioner resource " + existingPractitioner.getId() + " ("
                            + existingPractitioner.getNameFirstRep().getFamily() + " "
                            + existingPractitioner.getNameFirstRep().getGiven()
                            + ")\n").getBytes());
            return existingPractitioner;
        }
        /**
         * create Practitioner resource attributes
         */
        String resourceID = UUID.randomUUID().toString();
        fout.write(("createPractitionerFhirResource " + resourceID + "\n").getBytes());
        Practitioner fhirPractitioner = new Practitioner();
        // The client picks the ID and then writes with update by that ID, so the server stores the
        // resource under this UUID.
        fhirPractitioner.setIdElement(new IdType(resourceID));
        /**
         * add user id
         */
        Identifier adIdIdentifier = new Identifier();
        adIdIdentifier.setSystem(cfg.getUserIDSystem());
        adIdIdentifier.setValue(sAMAccountName);
        fhirPractitioner.getIdentifier().add(adIdIdentifier);
        if (adUser != null) {
            /**
             * add user name
             */
            if (adUser.getGivenName() != null && adUser.getGivenName().length != 0) {
                // Only the first value of a multi-valued attribute is used, through
                // getStringValue.
                fhirPractitioner.getNameFirstRep().addGiven(getStringValue(adUser.getGivenName()));
            }
            if (adUser.getSN() != null && adUser.getSN().length != 0) {
                fhirPractitioner.getNameFirstRep().setFamily(getStringValue(adUser.getSN()));
            }
            /**
             * add user prefixes / suffixes
             */
            Attribute prefixAttribute = adUser.getLdapAttributes().get("extensionAttribute10");
            Attribute suffixAttribute = adUser.getLdapAttributes().get("extensionAttribute11");

            // The prefix and suffix come from two extension attributes and are added only when
            // present and non-empty.
            if ((prefixAttribute != null) && (!((String) prefixAttribute.get()).isEmpty())) {
                fhirPractitioner.getNameFirstRep().addPrefix((String) prefixAttribute.get());
            }
            if ((suffixAttribute != null) && (!((String) suffixAttribute.get()).isEmpty())) {
                fhirPractitioner.getNameFirstRep().addSuffix((String) suffixAttribute.get());
            }
            /**
             * add user contact details
             */
            if ((adUser.getEmail() != null) && (adUser.getEmail().length != 0)) {
                fhirPractitioner.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL)
                        .setValue(getStringValue(adUser.getEmail())).setUse(ContactPoint.ContactPointUse.WORK);
            }
            /**
             * add active flag
             */
            fhirPractitioner.setActive(true);
            /**
             * add department / unit
             */
            Identifier adDepartmentIdentifier = new Identifier();
            // The department from column five is stored as a second identifier under the
            // configured department system.
            adDepartmentIdentifier.setSystem(cfg.getDepartmentSystem());
            adDepartmentIdentifier.setValue(userDepartment);
            fhirPractitioner.getIdentifier().add(adDepartmentIdentifier);
        }
        /**
         * add Practitioner resource to FHIR ProviderApi
         */
        fout.write((fhirParser.encodeResourceToString(fhirPractitioner) + "\n").getBytes());
        MethodOutcome outcome = fhirWriteClient.update().resource(fhirPractitioner).withId(resourceID).execute();
        // An update that the server reports as not created, for example on an existing ID, yields
        // null, and the caller then fails the line.
        if (outcome.getCreated()) {
            return fhirPractitioner;
        } else {
            return null;
        }
    }

    /**
     * Wraps the role step and turns a false result into an exception, so the line goes to the
     * failures file.
     */
    private void prozessRole(String organizationName, String userUID, String application, String role, String delete, Organization organization, Practitioner practitioner) throws Exception {
        fout.write("...................................................................\n".getBytes());
        fout.write("prozess role\n".getBytes());
        if (!createPractitionerRoleFhirResource(organizationName, userUID, application, role, delete, organization, practitioner)) {
            fout.write(("error: creating FHIR PractitionerRole resource failed\n").getBytes());
            System.out.println("error: creating FHIR PractitionerRole resource failed");
            throw new Exception("error: creating FHIR PractitionerRole resource failed");
        }
        fout.write("...................................................................\n".getBytes());
    }

    /**
     * Returns true when the role is in the wanted state after the call. For ipack, one role per
     * organization, practitioner and application is kept, and an existing one gets the new code.
     * For other applications the search also matches the role code, so a different code leads to
     * an extra role.
     */
    private boolean createPractitionerRoleFhirResource(String organizationName,
                                                       String userUID,
                                                       String application,
                                                       String role,
                                                       String delete,
                                                       Organization organization,
                                                       Practitioner practitioner) throws Exception {
        if (application.equalsIgnoreCase("TransactionBroker")) {
            application = "SpiritHpdAdmin";
        }
        /**
         * ipack
         * one role per organization and practitioner, an existing role gets the new code
         */
        if (application.equalsIgnoreCase("ipack")) {
            // The search leaves out the role code so that it finds the existing role whatever code
            // it has.
            Bundle practitionerRoleBundle = fhirReadClient.search()
                    .forResource(PractitionerRole.class)
                    .where(PractitionerRole.ORGANIZATION.hasId(organization.getIdElement().getIdPart()))
                    .and(PractitionerRole.PRACTITIONER.hasId(practitioner.getIdElement().getIdPart()))
                    .and(PractitionerRole.IDENTIFIER.exactly().systemAndCode(APPLICATION_ID, application))
                    .returnBundle(Bundle.class)
                    .execute();
            if ((practitionerRoleBundle != null) && (practitionerRoleBundle.getTotal() == 1)) {
                PractitionerRole existingPractitionerRole = (PractitionerRole) practitionerRoleBundle.getEntryFirstRep().getResource();
                fout.write((
                        "found existing FHIR PractitionerRole resource " + existingPractitionerRole.getId() + " ("
                                + existingPractitionerRole.getIdentifierFirstRep().getValue() + " - "
                                + existingPractitionerRole.getCodeFirstRep().getCodingFirstRep().getCode()
                                + ")").getBytes());
                /**
                 * check if role resource is to be removed
                 */
                if (delete != null && delete.equals("delete")) {
                    // A delete marker removes the matching role and skips the update.
                    fhirWriteClient.delete().resource(existingPractitionerRole).prettyPrint().encodedXml().execute();
                    fout.write(("removed FHIR PractitionerRole resource successfully").getBytes());
                    return true;
                }
                /**
                 * update existing PractitionerRole
                 */
                existingPractitionerRole.getCodeFirstRep().getCodingFirstRep().setCode(role);
                // An update of an existing role that completes without an exception counts as
                // success.
                fhirWriteClient.update().resource(existingPractitionerRole).execute();
                return true;
            }
        } else {
            Bundle practitionerRoleBundle = fhirReadClient.search()
                    .forResource(PractitionerRole.class)
                    .where(PractitionerRole.ORGANIZATION.hasId(organization.getIdElement().getIdPart()))
                    .and(PractitionerRole.PRACTITIONER.hasId(practitioner.getIdElement().getIdPart()))
                    .and(PractitionerRole.IDENTIFIER.exactly().systemAndCode(APPLICATION_ID, application))
                    .and(PractitionerRole.ROLE.exactly().systemAndCode(cfg.getRoleSystem(), role))
                    .returnBundle(Bundle.class)
                    .execute();
            // An exact match that is not to be deleted needs no change, so true is returned.
            if ((practitionerRoleBundle != null) && (practitionerRoleBundle.getTotal() == 1)) {
                PractitionerRole existingPractitionerRole = (PractitionerRole) practitionerRoleBundle.getEntryFirstRep().getResource();
                fout.write((
                        "found existing FHIR PractitionerRole resource " + existingPractitionerRole.getId() + " ("
                                + existingPractitionerRole.getIdentifierFirstRep().getValue() + " - "
                                + existingPractitionerRole.getCodeFirstRep().getCodingFirstRep().getCode()
                                + ")").getBytes());
                /**
                 * check if role resource is to be removed
                 */
                if (delete != null && delete.equals("delete")) {
                    fhirWriteClient.delete().resource(existingPractitionerRole).prettyPrint().encodedXml().execute();
                    fout.write(("removed FHIR PractitionerRole resource successfully").getBytes());
                    return true;
                }
                return true;
            }
        }
        // Reached when no single role matched. A delete request then has nothing to do and still
        // counts as success.
        if (delete != null && delete.equals("delete")) {
            fout.write(("no FHIR PractitionerRole resource to remove\n").getBytes());
            return true;
        }
        /**
         * create PractitionerRole resource attributes
         */
        String resourceID = UUID.randomUUID().toString();
        fout.write(("createPractitionerRoleFhirResource " + resourceID + "\n").getBytes());
        PractitionerRole fhirPractitionerRole = new PractitionerRole();
        fhirPractitionerRole.setIdElement(new IdType(resourceID));
        /**
         * add application
         */
        fhirPractitionerRole.addIdentifier().setSystem(APPLICATION_ID).setValue(application);
        /**
         * add role
         */
        fhirPractitionerRole.addCode().addCoding().setSystem(cfg.getRoleSystem()).setCode(role);
        /**
         * add organization
         */
        fhirPractitionerRole.setOrganization(new Reference("Organization/" + organization.getIdElement().getIdPart()));
        /**
         * add practitioner
         */
        fhirPractitionerRole.setPractitioner(new Reference("Practitioner/" + practitioner.getIdElement().getIdPart()));

        fout.write((
                organization.getName()
                        + " - "
                        + practitioner.getNameFirstRep().getFamily() + " " + practitioner.getNameFirstRep().getGivenAsSingleString()
                        + " - "
                        + application
                        + " - "
                        + role
                        + "\n").getBytes());
        /**
         * add PractitionerRole resource to FHIR ProviderApi
         */
        fout.write((fhirParser.encodeResourceToString(fhirPractitionerRole) + "\n").getBytes());
        MethodOutcome outcome = fhirWriteClient.update().resource(fhirPractitionerRole).withId(resourceID).execute();
        // Only a response that reports the role as created counts as success; otherwise false
        // makes prozessRole throw.
        if (outcome.getCreated()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first value, or the empty string for a null or empty array.
     */
    private String getStringValue(String[] values) {
        if (values != null && values.length != 0) {
            return values[0];
        }
        return "";
    }
}
