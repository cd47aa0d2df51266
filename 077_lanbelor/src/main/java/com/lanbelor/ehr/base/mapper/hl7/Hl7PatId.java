/*
 * Holds the parts of an HL7 patient identifier (ID, ID type, universal domain ID and type,
 * namespace) and converts between them and several caret- and ampersand-delimited string forms.
 * Static factories parse such strings or copy from a PIX client DTO; instance methods check the
 * parts each form needs and throw with the object's toString when one is missing or empty.
 * createPix maps the parts back into a new DTO pair. The repetition index and referenced segment
 * are only stored and returned here.
 */
package com.lanbelor.ehr.base.mapper.hl7;

import ca.uhn.hl7v2.model.Segment;

import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

public class Hl7PatId {

    private String patId;
    private String patIdType;
    private String domainId;
    private String domainType;
    private String nameSpace;
    private int fieldRep = 0;
    private Segment refPid;

    public Segment getRefPid() {
        return refPid;
    }

    public void setRefPid(Segment refPid) {
        this.refPid = refPid;
    }

    public Hl7PatId() {
    }

    public Hl7PatId(String patId, String patIdType, String domainId, String domainType, String nameSpace, int fieldRep, Segment refPid) throws Exception {
        init(patId, patIdType, domainId, domainType, nameSpace, fieldRep, refPid);

    }

    public Hl7PatId(String patId, String domainId, String domainType, String nameSpace, int fieldRep, Segment refPid) throws Exception {
        init(patId, null, domainId, domainType, nameSpace, fieldRep, refPid);
    }

    /**
     * Requires an ID and at least one of domain ID or namespace; the no-argument constructor and
     * setters skip these checks.
     */
    private void init(String patId, String patIdType, String domainId, String domainType, String nameSpace, int fieldRep, Segment refPid) throws Exception {

        if (patId == null) {
            throw new Exception("Hl7PatId patId == null");
        }
        if (domainId == null && nameSpace == null) {
            throw new Exception("Hl7PatId domainId == null AND nameSpace == null");
        }

        this.nameSpace = nameSpace;
        this.fieldRep = fieldRep;
        this.patId = patId;

        this.domainId = domainId;
        this.domainType = domainType;
        this.patIdType = patIdType;
        this.refPid = refPid;
    }

    public String createXdsPatId() throws Exception {
        if (getPatId() == null || getPatId().length() == 0) {
            throw new Exception("patID is null :" + this);
        }
        if (getDomainId() == null || getDomainId().length() == 0) {
            throw new Exception("DomID is null :" + this);
        }
        if (getDomainType() == null || getDomainType().length() == 0) {
            throw new Exception("DomType is null :" + this);
        }
        // Gives e.g. "123^^^&1.2.3&ISO", with the domain type taken from the object.
        return getPatId() + "^^^&" + getDomainId() + "&" + getDomainType();
    }

    public String createOnlyNameSpacePatId() throws Exception {
        if (getPatId() == null || getPatId().length() == 0) {
            throw new Exception("patID is null :" + this);
        }
        if (getNameSpace() == null || getNameSpace().length() == 0) {
            throw new Exception("NameSpace is null :" + this);
        }
        return getPatId() + "^^^" + getNameSpace();
    }

    /**
     * Picks a form from which parts are null: no domain ID gives "ID^^^NS", no domain type gives
     * "ID^^^&DOM&", no namespace gives "ID^^^&DOM&TYPE", and all present gives "ID^^^NS&DOM&TYPE".
     * Empty, non-null parts fall through to the stricter builders, which throw.
     */
    public String createBestPatId() throws Exception {
        if (getPatId() == null || getPatId().length() == 0) {
            throw new Exception("patID is null :" + this);
        }
        if (getDomainId() == null) {
            return createOnlyNameSpacePatId();
        }
        if (getDomainType() == null) {
            return getPatId() + "^^^&" + getDomainId() + "&";
        }
        if (getNameSpace() == null) {
            return getPatId() + "^^^&" + getDomainId() + "&" + getDomainType();
        }
        return createNameSpacePatId();
    }

    public String createNameSpacePatId() throws Exception {
        if (getPatId() == null || getPatId().length() == 0) {
            throw new Exception("patID is null :" + this);
        }
        if (getDomainId() == null || getDomainId().length() == 0) {
            throw new Exception("DomID is null :" + this);
        }
        if (getDomainType() == null || getDomainType().length() == 0) {
            throw new Exception("DomType is null :" + this);
        }
        if (getNameSpace() == null || getNameSpace().length() == 0) {
            throw new Exception("NameSpace is null :" + this);
        }
        return getPatId() + "^^^" + getNameSpace() + "&" + getDomainId() + "&" + getDomainType();
    }

    public String createXdsSourcePatId() throws Exception {
        return createXdsSourcePatId(false);
    }

    /**
     * Always writes the type as ISO whatever domainType holds; with ignoreEmptyDomId a missing
     * domain ID is replaced by the namespace in the domain slot, e.g. "5^^^&NS&ISO".
     */
    public String createXdsSourcePatId(boolean ignoreEmptyDomId) throws Exception {
        if (getPatId() == null || getPatId().length() == 0) {
            throw new Exception("patID is null :" + this);
        }
        if (getDomainId() == null || getDomainId().length() == 0) {
            if (!ignoreEmptyDomId || getNameSpace() == null || getNameSpace().length() == 0) {
                throw new Exception("DomID AND/OR NameSpace is null :" + this);
            }
            return getPatId() + "^^^&" + getNameSpace() + "&ISO";
        }
        return getPatId() + "^^^&" + getDomainId() + "&ISO";
    }

    public static Hl7PatId createHl7PatIdFromPix(EhrPIDClientDto pix) throws Exception {
        return createHl7PatIdFromPix(pix, false);
    }

    public static Hl7PatId createHl7PatIdFromPix(EhrPIDClientDto pix, boolean ignoreEmptyDomId) throws Exception {

        return _createHl7PatId(pix.getPatientID(), pix.getPatientIDType(), pix.getDomain().getAuthUniversalID(), pix.getDomain().getAuthUniversalIDType(), pix.getDomain().getAuthNamespaceID(), ignoreEmptyDomId);
    }

    /**
     * A null domain ID or type is allowed only with ignoreEmptyDomId; the namespace may always be
     * null. The repetition index and segment stay at their defaults.
     */
    private static Hl7PatId _createHl7PatId(String patid, String patIdType, String authId, String authType, String authNS, boolean ignoreEmptyDomId) throws Exception {
        Hl7PatId patID = new Hl7PatId();
        if (patid == null) {
            throw new Exception("Hl7PatId._createHl7PatId: PatientID == null");
        }
        patID.setPatId(patid);
        if (patIdType != null) {
            patID.setPatIdType(patIdType);
        }

        if (authId == null && !ignoreEmptyDomId) {
            throw new Exception("Hl7PatId._createHl7PatId: AuthUniversalID(DomID) == null");
        }
        patID.setDomainId(authId);
        if (authType == null && !ignoreEmptyDomId) {
            throw new Exception("Hl7PatId._createHl7PatId: getAuthUniversalIDType(DomType) == null");
        }
        patID.setDomainType(authType);
        patID.setNameSpace(authNS);
        return patID;
    }

    public static Hl7PatId createHl7PatIdFromXdsPatID(String patID) throws Exception {
        Hl7PatId xdsPatId = new Hl7PatId();

        // "^^^&" is tried first, so that the plain "^^^" match does not leave the '&' at the start
        // of the domain part.
        String idDelim = "^^^&";
        if (patID.indexOf(idDelim) == -1) {
            idDelim = "^^^";
            if (patID.indexOf(idDelim) == -1) {
                throw new Exception("no (^^^&) and no (^^^) str found in 'PatientID' " + patID);
            }
        }

        xdsPatId.setPatId(patID.substring(0, patID.indexOf(idDelim)).trim());

        patID = patID.substring(patID.indexOf(idDelim) + idDelim.length(), patID.length()).trim();
        // Without a second '&' the whole rest becomes the domain ID and the type defaults to ISO,
        // e.g. "123^^^1.2.3" gives domain "1.2.3", type "ISO"; otherwise "123^^^&1.2.3&ISO" splits
        // at the first '&' into "1.2.3" and "ISO".
        if (patID.indexOf("&") == -1) {
        	xdsPatId.setDomainId(patID);
        	xdsPatId.setDomainType("ISO");
        }
        else {
        	xdsPatId.setDomainId(patID.substring(0, patID.indexOf("&")).trim());
            xdsPatId.setDomainType(patID.substring(patID.indexOf("&") + 1, patID.length()).trim());
        }

        return xdsPatId;
    }

    /**
     * Only checks that "^^^&" occurs and that a further '&' follows it; the type's value is not
     * checked, and the error message shows the trimmed remainder.
     */
    public static void validateXdsPID(String patID, String msg) throws Exception {
        int index = patID.indexOf("^^^&");
        if (index == -1) {
            throw new Exception("Need 'CX' DataType 'ID^^^&Domain&ISO' for XDS, NO (^^^&) found in XdsPid '" + patID + "' of " + msg);
        }
        patID = patID.substring(index + "^^^&".length(), patID.length()).trim();
        if (patID.indexOf("&") == -1) {
            throw new Exception("Need 'CX' DataType 'ID^^^&Domain&ISO' for XDS, NO (&) found in XdsPid '" + patID + "' of " + msg);
        }
    }

    public static Hl7PatId createHl7PatIdFromNameSpacePatID(String patID) throws Exception {
        Hl7PatId hl7PatId = new Hl7PatId();
        String idDelim = "^^^";
        if (patID.indexOf(idDelim) == -1) {
            throw new Exception("no (^^^) str found in patId-String " + patID);
        }
        hl7PatId.setPatId(patID.substring(0, patID.indexOf(idDelim)).trim());
        patID = patID.substring(patID.indexOf(idDelim) + idDelim.length(), patID.length()).trim();

        // String.split drops trailing empty parts, so "7^^^NS&1.2.3&" gives two parts and throws;
        // "7^^^NS&1.2.3&ISO" gives NS, 1.2.3 and ISO.
        String[] parts = patID.split("&");
        if (parts.length != 3) {
            throw new Exception(" Missing NameSpace and/or DomainId and/or DomainIdType" + patID);
        }
        hl7PatId.setNameSpace(parts[0]);
        hl7PatId.setDomainId(parts[1]);
        hl7PatId.setDomainType(parts[2]);
        return hl7PatId;
    }

    /**
     * Mirrors createHl7PatIdFromPix; the repetition index and segment are not carried into the
     * DTO.
     */
    public EhrPIDClientDto createPix() {
        EhrPIDClientDto pix = new EhrPIDClientDto();
        EhrDomainClientDto dom = new EhrDomainClientDto();
        pix.setDomain(dom);
        pix.setPatientID(patId);
        pix.setPatientIDType(patIdType);
        dom.setAuthUniversalID(domainId);
        dom.setAuthUniversalIDType(domainType);
        dom.setAuthNamespaceID(nameSpace);
        return pix;
    }

    /**
     * Same layout as createNameSpacePatId but without checks, so missing parts appear as "null".
     */
    public String toShortString() {
        return getPatId() + "^^^" + getNameSpace() + "&" + getDomainId() + "&" + getDomainType();
    }

    /**
     * Leaves out the ID type and repetition index, so IDs differing only in those produce the same
     * string.
     */
    public String toCompareString() {
        return getPatId() + "#" + getNameSpace() + "#" + getDomainId() + "#" + getDomainType() + "#";
    }

    @Override
    public String toString() {
        return "Hl7PatId, patId: " + patId + " ,patIdType: " + patIdType + " ,domainId: " + domainId
                + " ,domainType: " + domainType + " , nameSpace: " + nameSpace + " , fieldRep: " + fieldRep + "\n";
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDomainType() {
        return domainType;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public int getFieldRep() {
        return fieldRep;
    }

    public void setFieldRep(int fieldRep) {
        this.fieldRep = fieldRep;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getPatIdType() {
        return patIdType;
    }

    public void setPatIdType(String patIdType) {
        this.patIdType = patIdType;
    }
}
