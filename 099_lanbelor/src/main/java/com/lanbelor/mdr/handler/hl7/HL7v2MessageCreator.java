/*
 * Fills HL7 v2 segments through HAPI's Terser. The fields set at construction (sender identifiers,
 * SSN domain, charset, version and message identification) are reused for every segment a subclass
 * fills. createMessage instantiates an empty message for the configured version. setMSH writes the
 * header from those fields and a fresh control ID. setPID maps an HL7 v3 Patient into PID, and
 * setEVN stamps the trigger and current time. Each Terser.set call addresses a value by field,
 * repetition, component and subcomponent.
 */
package com.lanbelor.mdr.handler.hl7;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.mapping.v3v2.datatype.IdentifierSetter;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Address;
import com.lanbelor.hl7v3.ws.interfaces.EntityName;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.v2.util.Hl7V2MsgIDGenerator;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class HL7v2MessageCreator {
    protected IIResource senderDevice;
    protected IIResource senderOrganization;

    private String charset;
    private String version;

    protected String ssnDomain;

    /**
     * Read by setMSH for MSH-9, so it must be non-null before setMSH runs.
     */
    protected HL7MessageIdentification messageIdentification;

    public HL7v2MessageCreator(HL7MessageIdentification messageIdentification, IIResource senderDevice, IIResource senderOrganization, String ssnDomain, String charset, String version) {
        super();
        this.messageIdentification = messageIdentification;
        this.senderDevice = senderDevice;
        this.senderOrganization = senderOrganization;
        this.ssnDomain = ssnDomain;
        this.charset = charset;
        this.version = version;
    }

    protected Message createMessage(String messageType) throws Exception {
        // The class name is the HAPI model package for the version plus "message." plus the
        // structure name. For version "2.5" and "ADT_A05", that is HAPI's v25 package followed by
        // "message.ADT_A05".
        String rspClassName = DefaultModelClassFactory.getVersionPackageName(version) + "message." + messageType;
        // An unknown structure for the version fails here with ClassNotFoundException. newInstance
        // then needs a public no-arg constructor.
        Class<?> rspClass = Class.forName(rspClassName);
        return (Message) rspClass.newInstance();
    }

    protected void setMSH(Segment msh, IIResource receiverDevice, IIResource receiverOrganization) throws Exception {
        // Uses the sender identifiers given at construction.
        setMSH(msh, receiverDevice, receiverOrganization, senderDevice, senderOrganization);
    }

    protected void setMSH(Segment msh, IIResource receiverDevice, IIResource receiverOrganization, IIResource senderDevice, IIResource senderOrganization) throws Exception {
        // MSH-1 and MSH-2 hold the field separator and the encoding characters, which are set
        // explicitly here.
        Terser.set(msh, 1, 0, 1, 1, "|");
        Terser.set(msh, 2, 0, 1, 1, "^~\\&");
        //           Sending App
        setMSHApplication(msh, 3, senderDevice);
        //           Sending Facility
        setMSHApplication(msh, 4, senderOrganization);
        //           Receiving App
        setMSHApplication(msh, 5, receiverDevice);
        //           Receiving Facility
        setMSHApplication(msh, 6, receiverOrganization);
        // MSH-7 is the current time in HL7 TS format.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date());
        Terser.set(msh, 7, 0, 1, 1, (CommonTS.toHl7TSFormat(gc)));
        Terser.set(msh, 9, 0, 1, 1, this.messageIdentification.getMessageType());
        Terser.set(msh, 9, 0, 2, 1, this.messageIdentification.getTrigger());
        Terser.set(msh, 9, 0, 3, 1, this.messageIdentification.getMessageStructure());
        // MSH-10 is a new control ID taken from the shared generator, so every header gets its own
        // ID.
        Terser.set(msh, 10, 0, 1, 1, Hl7V2MsgIDGenerator.instance().createNewMsgID());
        Terser.set(msh, 11, 0, 1, 1, "P");		//Production
        // MSH-12 comes from the message that owns the segment, not from the version field. The
        // segment must therefore already belong to a message.
        Terser.set(msh, 12, 0, 1, 1, msh.getMessage().getVersion());
        // MSH-15 is set to "AL" and MSH-17 to "AT". MSH-8, 13, 14 and 16 are left untouched.
        Terser.set(msh, 15, 0, 1, 1, "AL");
        Terser.set(msh, 17, 0, 1, 1, "AT");
        Terser.set(msh, 18, 0, 1, 1, this.charset);
    }

    protected void setPID(Segment seg, Patient patient, List<String> sourceDomains) throws HL7Exception {
        // Both arguments are checked up front, because every later step writes into the segment or
        // reads from the patient.
        if (patient == null || seg == null) {
            throw new IllegalArgumentException("Patient and Segment should both non-null!");
        }
        List<II> ids = PatientExtractor.extractGroupedIDs(patient);

        if (ids == null) {
            throw new IllegalArgumentException("No Patient id Found in the provided Patient!");
        }

        // Takes any non-null identifier whose root is in sourceDomains. If several match, which
        // one is picked is not defined. A null sourceDomains list throws here if there are any
        // non-null ids.
        Optional<II> srcIdentifier = ids.stream().
                filter(x -> x != null && sourceDomains.contains(x.getRoot())).
                findAny();

        // If no source identifier matches, the PID is not filled at all, because the exception is
        // thrown before any field is written.
        if (!srcIdentifier.isPresent()) {
            throw new IllegalArgumentException("No Source Identifier Found in the provided Patient!");
        }

        // The source identifier always goes into the first repetition of PID-3.
        IdentifierSetter.setId(seg, 3, 0, srcIdentifier.get());

        // The SSN is optional. When ssnDomain is set and an id with that root exists, it becomes
        // PID-3 repetition 1, and its extension alone is also copied to PID-19. Otherwise both
        // stay empty.
        if (this.ssnDomain != null) {
            Optional<II> svnr = ids.stream().
                    filter(x -> x != null && this.ssnDomain.equals(x.getRoot())).
                    findAny();
            if (svnr.isPresent()) {
                IdentifierSetter.setId(seg, 3, 1, svnr.get());
                Terser.set(seg, 19, 0, 1, 1, (svnr.get().getExtension()));
            }
        }

        // Name & Gender
        EntityName name = PatientExtractor.extractPatientName(patient, 0);
        if (name != null) {
            // Only the first family name and first given name of the first patient name are used.
            // They go to PID-5 components 1 and 2, and each is skipped if absent.
            if (name.getFamily() != null && name.getFamily().size() > 0 && name.getFamily().get(0) != null) {
                Terser.set(seg, 5, 0, 1, 1, ((EntityNamePart) name.getFamily().get(0)).getValue());
            }
            if (name.getGiven() != null && name.getGiven().size() > 0 && name.getGiven().get(0) != null) {
                Terser.set(seg, 5, 0, 2, 1, ((EntityNamePart) name.getGiven().get(0)).getValue());
            }
        }

        // Birth time goes to PID-7 and administrative gender to PID-8. Both values are set without
        // null checks.
        Terser.set(seg, 7, 0, 1, 1, (PatientExtractor.extractHL7BirthTime(patient)));
        Terser.set(seg, 8, 0, 1, 1, (PatientExtractor.extractAdministrativeGenderCode(patient)));

        Address address = PatientExtractor.extractPatientAddress(patient, 0);
        if (address != null) {
            // For PID-11.1, a full street address line is preferred over a bare street name. City,
            // postal code and country go to components 3, 5 and 6.
            if (address.getStreetAddressLine() != null) {
                Terser.set(seg, 11, 0, 1, 1, (address.getStreetAddressLine()));
            } else if (address.getStreetName() != null) {
                Terser.set(seg, 11, 0, 1, 1, (address.getStreetName()));
            }
            Terser.set(seg, 11, 0, 3, 1, (address.getCity()));
            Terser.set(seg, 11, 0, 5, 1, (address.getPostalCode()));
            Terser.set(seg, 11, 0, 6, 1, (address.getCountry()));
        }

        String citizenship = PatientExtractor.extractCitizenship(patient, 0);
        // Citizenship fills PID-26.1, with "HL70171" as the coding system in component 3. The
        // value is extracted a second time here rather than reusing the variable.
        if (citizenship != null) {
            Terser.set(seg, 26, 0, 1, 1, PatientExtractor.extractCitizenship(patient, 0));
            Terser.set(seg, 26, 0, 3, 1, "HL70171");
        }
    }

    protected void setEVN(Segment seg, String trigger) throws Exception {
        Terser.set(seg, 1, 0, 1, 1, trigger);
        // A new GregorianCalendar already holds the current time, so EVN-2 is stamped with "now"
        // without calling setTime.
        GregorianCalendar gc = new GregorianCalendar();
        Terser.set(seg, 2, 0, 1, 1, (CommonTS.toHl7TSFormat(gc)));
    }

    private void setMSHApplication(Segment msh, int index, IIResource appIdentifier) throws HL7Exception {
        // A null identifier leaves the MSH field empty instead of failing.
        if (msh == null || appIdentifier == null) {
            return;
        }

        // Set[1] = assigningAuthorityName
        // Set[2] = assigningAuthorityOID
        Terser.set(msh, index, 0, 2, 1, appIdentifier.getRoot());
        Terser.set(msh, index, 0, 1, 1, appIdentifier.getAssigningAuthorityName());
        // The "ISO" universal ID type in component 3 is only written when the root is non-blank. A
        // root of "  " leaves component 3 unset.
        if (appIdentifier.getRoot() != null && appIdentifier.getRoot().trim().length() > 0) {
            Terser.set(msh, index, 0, 3, 1, "ISO");
        }
    }

    /**
     * Builds an identifier from attribute values.
     */
    protected static IIResource createIIResource(String extension, String root, String assigningAuthorityName) throws CodeSystemException {
        IIResource ret = new IIResource();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("root", root);
        attributes.put("extension", extension);
        attributes.put("assigningAuthorityName", assigningAuthorityName);
        ret.setAttributes(attributes);
        // afterInitCS runs after the attributes are stored and can throw CodeSystemException.
        ret.afterInitCS();
        return ret;
    }
}
