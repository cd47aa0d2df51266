/*
 * Implements the treatment-relationship client interface entirely in memory. A static initializer
 * seeds contacts for patients 1, 2, 3 and 5, and every instance then reads and changes the same
 * two static maps: one maps a local patient id to that patient's contact list, the other maps a
 * contact id to its contact. The add methods build a TreatmentData and pass it to addContact.
 * addContact finds the patient's newest contact, lets handleNewTreatment reject disallowed type
 * sequences and invalidate that contact, then stores the new one in both maps. The list and
 * last-active methods filter the stored list by provider and status, and invalidateContact changes
 * one stored contact's status by id.
 */
package com.lanbelor.ehr.base.plugin.trsclient.handler;

import com.lanbelor.ehr.base.plugin.trsclient.TrsClientEBPCfg;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientDelegateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientDelegateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.ehr.base.plugin.trsclient.util.TrsClientUtil;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Status, type and organisation constants are compared with equals against the fields of stored
 * contacts, so the seeded data, the creators and the type checks must all use the same strings.
 */
public class TrsClientMockHandler implements EhrRS_TrsClient {
    protected static final String TRS_STATUS_INVALIDATED = "INVALIDATED";
    protected static final String TRS_STATUS_ACTIVE = "ACTIVE";
    protected static final String TRS_STATUS_IGNORED = "IGNORED";
    protected static final String PATIENT_1_ID = "1";
    protected static final String PATIENT_2_ID = "2";
    protected static final String PATIENT_3_ID = "3";
    protected static final String PATIENT_4_ID = "4";
    protected static final String PATIENT_5_ID = "5";
    protected static final String TRS_TYPE_ADMISSION = "K101";
    protected static final String TRS_TYPE_AMBULANT = "K102";
    protected static final String TRS_TYPE_DISCHARGE = "K103";
    protected static final String TRS_TYPE_DELEGATION = "K104";
    protected static final String TRS_IDENTMETHOD_103 = "PIM103";
    /**
     * Keyed by local patient id. Each list holds the very TreatmentData objects also held in
     * treatmentRelationsContactId, so a status change through either map is seen through the
     * other. A TreeMap with String keys throws NullPointerException on a null key.
     */
    protected static TreeMap<String, List<TreatmentData>> treatmentRelationsPatientId = new TreeMap<String, List<TreatmentData>>();
    /**
     * Maps a contact id to its contact; it is filled by addTestData and addContact and read only
     * by invalidateContact.
     */
    protected static TreeMap<String, TreatmentData> treatmentRelationsContactId = new TreeMap<String, TreatmentData>();
    /**
     * Creation dates are stored as fixed-width UTC strings in this pattern, so plain String
     * comparison orders them by time; for example "20201210091525" sorts before "20201210101525".
     * addContact relies on this.
     */
    protected static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * The only provider oid that the shown creators write, and the only one the list methods
     * accept.
     */
    protected final static String LOGGED_IN_ORGANISATION = "spirit";

    static {
        // UTC must be set before any createTreatmentData call below formats a date; otherwise the
        // seeded strings would use the default zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        EhrPatientClientDto patient = null;
        ArrayList<TreatmentData> testContacts = null;

        String dateStringFromKbsResponse = "2020-12-10T10:15:25.000Z";
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            isoDateFormat.parse(dateStringFromKbsResponse);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // All seeded offsets are counted from this one instant, so the relative order of contacts
        // within and across patients is fixed.
        Date now = new Date();
        Date newDate = null;

        patient = new EhrPatientClientDto();
        patient.setPid(createMockPids(PATIENT_1_ID));
        testContacts = new ArrayList<TreatmentData>();
        newDate = new Date();
        // Date.setHours normalises out-of-range values, so a negative result rolls back into
        // earlier days. With now at 10:37 this gives 09:37 today, one hour earlier.
        newDate.setHours(now.getHours() - 1);
        // Each seeded list is built newest first with the ACTIVE contact at index 0, which is the
        // entry that getLastActiveContact's first-match search returns.
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_ACTIVE, TRS_TYPE_ADMISSION));
        newDate = new Date();
        newDate.setHours(now.getHours() - 2);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_ADMISSION));
        newDate = new Date();
        newDate.setHours(now.getHours() - 3);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_IGNORED, TRS_TYPE_ADMISSION));
        addTestData(PATIENT_1_ID, testContacts);

        patient = new EhrPatientClientDto();
        patient.setPid(createMockPids(PATIENT_2_ID));
        testContacts = new ArrayList<TreatmentData>();
        newDate = new Date();
        newDate.setHours(now.getHours() - 4);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_ACTIVE, TRS_TYPE_ADMISSION));
        newDate = new Date();
        newDate.setHours(now.getHours() - 6);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_ADMISSION));
        addTestData(PATIENT_2_ID, testContacts);

        patient = new EhrPatientClientDto();
        patient.setPid(createMockPids(PATIENT_3_ID));
        testContacts = new ArrayList<TreatmentData>();
        newDate = new Date();
        // Subtracting 720 hours from the current hour moves the date back exactly 30 days at the
        // same clock time; the later offsets of 816 and 936 hours give 34 and 39 days.
        newDate.setHours(now.getHours() - 720);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_ACTIVE, TRS_TYPE_AMBULANT));
        newDate = new Date();
        newDate.setHours(now.getHours() - 816);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_ADMISSION));
        newDate = new Date();
        newDate.setHours(now.getHours() - 936);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_ADMISSION));
        addTestData(PATIENT_3_ID, testContacts);

        // Patient 4 gets no seed, so lookups for id "4" find no list and return empty until a
        // contact is added for it.
        patient = new EhrPatientClientDto();
        patient.setPid(createMockPids(PATIENT_5_ID));
        testContacts = new ArrayList<TreatmentData>();
        newDate = new Date();
        // 648 and 696 hours are 27 and 29 days back, which leaves this patient's active ambulant
        // contact the newest of four.
        newDate.setHours(now.getHours() - 648);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_ACTIVE, TRS_TYPE_AMBULANT));
        newDate = new Date();
        newDate.setHours(now.getHours() - 696);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_AMBULANT));
        newDate = new Date();
        newDate.setHours(now.getHours() - 816);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_ADMISSION));
        newDate = new Date();
        newDate.setHours(now.getHours() - 936);
        testContacts.add(createTreatmentData(newDate, patient, null, LOGGED_IN_ORGANISATION, TRS_STATUS_INVALIDATED, TRS_TYPE_ADMISSION));
        addTestData(PATIENT_5_ID, testContacts);
    }

    /**
     * Used only by listContacts(rq), to decide whether to call checkExpired and to run it.
     */
    protected TrsClientUtil trsClientUtil;

    /**
     * The two constructors differ only in how the util is built; contact data stays in the shared
     * static maps either way.
     */
    public TrsClientMockHandler() {
        this.trsClientUtil = new TrsClientUtil();
    }

    public TrsClientMockHandler(TrsClientEBPCfg config, STL stl) {
        this.trsClientUtil = new TrsClientUtil(config, stl);
    }

    @Override
    public TrsClientAddContactRsp addContact(TrsClientAddContactRq rq) throws Exception {
        // The type comes from rq.getContactType(), so this path puts whatever type the caller
        // sends through the same sequence checks as the typed add methods.
        TreatmentData treatmentData = createTreatmentData(rq);
        // May throw from handleNewTreatment; in that case nothing is stored and no response is
        // built.
        addContact(treatmentData);
        TrsClientAddContactRsp rsp = new TrsClientAddContactRsp();
        rsp.setContactID(treatmentData.getID());
        return rsp;
    }

    @Override
    public TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq) throws Exception {
        System.out.println("listContacts-Start");
        // The request patient must carry a local PID, because its patient id is the key into
        // treatmentRelationsPatientId.
        String patientIdLocal = rq.getPatient().getLocalPIPID().getPatientID();
        // The returned list is new, but its elements are the stored contacts, so later changes
        // made to them also change the store.
        List<TreatmentData> foundContacts = listContacts(patientIdLocal, LOGGED_IN_ORGANISATION);
        if(trsClientUtil.isCheckValidityTime()) {
            // Runs only when the util's flag is on, and passes the found contacts together with
            // the request's validity window in milliseconds.
            trsClientUtil.checkExpired(foundContacts, rq.getTreatmentValidityInMillis());
        }
        TrsClientListContactsRsp rsp = new TrsClientListContactsRsp();
        rsp.setContacts(foundContacts);
        System.out.println("listContacts-End");
        return rsp;
    }

    @Override
    public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq) throws EhrException {
        return new TrsClientDelegateContactRsp();
    }

    @Override
    public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq) throws EhrException {
        // An unknown or already invalidated id is accepted without error, and the response is
        // empty in every case.
        TreatmentData treatmentRelationship = treatmentRelationsContactId.get(rq.getTreatmentID());
        if(treatmentRelationship != null) {
            treatmentRelationship.setStatus(TRS_STATUS_INVALIDATED);
        }
        TrsClientInvalidateContactRsp rsp = new TrsClientInvalidateContactRsp();
        return rsp;
    }

    @Override
    public TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq) throws EhrException {
        // Only the patient is copied into the list request, so checkExpired sees whatever validity
        // window a new request holds by default.
        TrsClientListContactsRq listRq = new TrsClientListContactsRq();
        listRq.setPatient(rq.getPatient());
        List<TreatmentData> lastActiveContact = null;
        try {
            // Any exception from listing is printed and swallowed, which leaves the response
            // without a contact.
            lastActiveContact = getLastActiveContact(listContacts(listRq).getContacts());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TrsClientGetLastActiveContactRsp rsp = new TrsClientGetLastActiveContactRsp();
        // At most one contact is set: the first ACTIVE entry in stored order.
        if(lastActiveContact != null && !lastActiveContact.isEmpty())
            rsp.setTRContact(lastActiveContact.get(0));
        return rsp;
    }

    /**
     * Stamps the current time and ACTIVE status; the three typed helpers below differ only in the
     * type argument they pass.
     */
    protected static TreatmentData createTreatmentData(EhrPatientClientDto patient, String delegatorOid, String oid,
                                        String type) {
        System.out.println("createTreatmentData");
        return createTreatmentData(new Date(), patient, delegatorOid, oid, TRS_STATUS_ACTIVE, type);
    }

    protected static TreatmentData createTreatmentDataAdmission(EhrPatientClientDto patient, String delegatorOid, String oid) {
        System.out.println("createTreatmentDataAdmission");
        return createTreatmentData(patient, delegatorOid, oid, TRS_TYPE_ADMISSION);
    }

    protected static TreatmentData createTreatmentDataAmbulant(EhrPatientClientDto patient, String delegatorOid, String oid) {
        return createTreatmentData(patient, delegatorOid, oid, TRS_TYPE_AMBULANT);
    }

    protected static TreatmentData createTreatmentDataDischarge(EhrPatientClientDto patient, String delegatorOid, String oid) {
        return createTreatmentData(patient, delegatorOid, oid, TRS_TYPE_DISCHARGE);
    }

    /**
     * Central builder behind every other creator. The identification method is always
     * TRS_IDENTMETHOD_103, and the patient id is whatever getLocalPid returns, null included.
     */
    protected static TreatmentData createTreatmentData(String id, Date creationDate, EhrPatientClientDto patient,
                                                       String delegatorOid, String oid, String status, String type) {
        System.out.println("createTreatmentData-Start");
        TreatmentData treatmentData = new TreatmentData();
        treatmentData.setID(id);
        treatmentData.setCreationDate(simpleDateFormat.format(creationDate));
        treatmentData.setIdentMethod(TRS_IDENTMETHOD_103);
        treatmentData.setPatientId(getLocalPid(patient));
        treatmentData.setProviderDelegatorOid(delegatorOid);
        treatmentData.setProviderOid(oid);
        treatmentData.setStatus(status);
        treatmentData.setType(type);
        System.out.println("createTreatmentData-End");
        return treatmentData;
    }

    /**
     * A random UUID string gives each contact a distinct id for treatmentRelationsContactId.
     */
    protected static TreatmentData createTreatmentData(Date creationDate, EhrPatientClientDto patient,
                                                       String delegatorOid, String oid, String status, String type) {
        System.out.println("createTreatmentData");
        return createTreatmentData(UUID.randomUUID().toString(), creationDate, patient, delegatorOid, oid, status, type);
    }

    protected static TreatmentData createTreatmentData(TrsClientAddContactRq rq) {
        // Sets a null delegator and the logged-in organisation as provider, which matches the
        // filter in listContacts.
        return createTreatmentData(UUID.randomUUID().toString(), new Date(), rq.getPatient(), null, LOGGED_IN_ORGANISATION, TRS_STATUS_ACTIVE, rq.getContactType());
    }

    /**
     * handleNewTreatment runs before the new contact is added to either map, so a rejected contact
     * leaves the store unchanged. A null patient id fails at the TreeMap lookup with
     * NullPointerException.
     */
    protected static TreatmentData addContact(TreatmentData treatmentData) throws Exception {
        System.out.println("addContact-start");
        TreatmentData currentTreatment = null;
        System.out.println("addContact-reatmentRelationsPatientId.get(treatmentData.getPatientId()");
        List<TreatmentData> treatmentRelationships = treatmentRelationsPatientId.get(treatmentData.getPatientId());
        // The first contact for an unseeded patient creates and registers an empty list, so
        // handleNewTreatment sees a null current treatment.
        if(treatmentRelationships == null) {
            treatmentRelationships = new ArrayList<TreatmentData>();
            treatmentRelationsPatientId.put(treatmentData.getPatientId(), treatmentRelationships);
        }
        if(!treatmentRelationships.isEmpty()) {
            System.out.println("addContact-treatmentRelationships.get(treatmentRelationships.size() - 1)");
            // The newest contact by creation date is taken as the current treatment. Seeded lists
            // are ordered newest first, while added contacts are appended at the end.
            for (TreatmentData contact : treatmentRelationships) {
                // With >= an equal timestamp lets the later entry win, so among contacts created
                // in the same second the last one appended is treated as current.
                if(currentTreatment == null || contact.getCreationDate().compareTo(currentTreatment.getCreationDate()) >= 0) {
                    currentTreatment = contact;
                }
            }
        }
        System.out.println("addContact-handleNewTreatment");
        // Receives the newest contact whatever its status; the type tests treat a non-ACTIVE
        // contact as no predecessor.
        handleNewTreatment(currentTreatment, treatmentData);
        treatmentRelationships.add(treatmentData);
        treatmentRelationsContactId.put(treatmentData.getID(), treatmentData);
        System.out.println("addContact-end");
        return treatmentData;
    }

    /**
     * The rules apply only to an ACTIVE current contact. A discharge needs a predecessor that is
     * neither an active discharge nor an active ambulant contact, and neither an admission nor an
     * ambulant contact may follow an active admission. Example for patient 1: the newest contact
     * is an ACTIVE admission, so a new admission throws, while a discharge passes and invalidates
     * it.
     */
    protected static void handleNewTreatment(TreatmentData currentTreatment, TreatmentData newTreatment) throws Exception {
        System.out.println("handleNewTreatment-Start");
        System.out.println("handleNewTreatment-checkDischarge");
        // A discharge with no predecessor at all is rejected, but one whose predecessor is
        // inactive passes, because isDischarge and isAmbulant return false for it.
        if (isDischarge(newTreatment) && (currentTreatment == null || (isDischarge(currentTreatment) || isAmbulant(currentTreatment)))) {
            throw new Exception("A Discharge can only follow an Admission!");
        }
        System.out.println("handleNewTreatment-checkAdmission");
        if (isAdmission(newTreatment) && isAdmission(currentTreatment)) {
            throw new Exception("An Admission can not follow an Admission!");
        }
        System.out.println("handleNewTreatment-checkAmbulant");
        if (isAmbulant(newTreatment) && isAdmission(currentTreatment)) {
            throw new Exception("An Ambulant can not follow an Admission!");
        }
        // Once the checks pass, the predecessor is invalidated whatever its type or status, so
        // each add through this path leaves the previous newest contact INVALIDATED.
        if(currentTreatment != null) {
            System.out.println("handleNewTreatment-currentTreatment.setStatus(TRS_STATUS_INVALIDATED)");
            currentTreatment.setStatus(TRS_STATUS_INVALIDATED);
        }
        System.out.println("handleNewTreatment-end");
    }

    /**
     * The type tests return false for null or non-ACTIVE contacts, which is how handleNewTreatment
     * ignores inactive predecessors.
     */
    protected static boolean isAmbulant(TreatmentData treatment) {
        if(treatment != null && !isInactive(treatment)) {
            if(TRS_TYPE_AMBULANT.equals(treatment.getType()))
                return true;
            return false;
        }
        return false;
    }

    protected static boolean isAdmission(TreatmentData treatment) {
        if(treatment != null && !isInactive(treatment)) {
            if(TRS_TYPE_ADMISSION.equals(treatment.getType()))
                return true;
            return false;
        }
        return false;
    }

    protected static boolean isDischarge(TreatmentData treatment) {
        if(treatment != null && !isInactive(treatment)) {
            if(TRS_TYPE_DISCHARGE.equals(treatment.getType()))
                return true;
            return false;
        }
        return false;
    }

    protected static boolean isDelegation(TreatmentData treatment) {
        if(treatment != null && !isInactive(treatment)) {
            if(TRS_TYPE_DELEGATION.equals(treatment.getType()))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Any status other than exactly ACTIVE, including null, counts as inactive; the contact itself
     * must be non-null.
     */
    protected static boolean isInactive(TreatmentData treatment) {
        if(TRS_STATUS_ACTIVE.equals(treatment.getStatus())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces any existing list for the id and indexes each contact by its id; the caller's own
     * list object becomes the stored list.
     */
    protected static void addTestData(String patientId, ArrayList<TreatmentData> treatmentData) {
        treatmentRelationsPatientId.put(patientId, treatmentData);
        for (TreatmentData currentContact : treatmentData) {
            treatmentRelationsContactId.put(currentContact.getID(), currentContact);
        }
    }

    /**
     * Any exception while reading the local PID, such as one caused by a null patient, is printed
     * and turned into a null id.
     */
    protected static String getLocalPid(EhrPatientClientDto patient) {
        System.out.println("getLocalPid-Start");
        try {
            System.out.println("getLocalPid-Start");
            return patient.getLocalPIPID().getPatientID();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getLocalPid-End WITH NULL");
            return null;
        }
    }

    /**
     * Builds three PIDs for a seeded patient; only the first carries the given local id and the
     * local-PI flag, and the other two take time-based ids.
     */
    private static ArrayList<EhrPIDClientDto> createMockPids(String localPid) {
        // short pause so the time-based patient ids differ between calls
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
        EhrPIDClientDto pid = new EhrPIDClientDto();
        pid.setPatientID(localPid);
        pid.setPatientIDType("PI");
        pid.setEhrPIDType(6);
        pid.setFlagLocalPI();
        EhrDomainClientDto pidDomain = new EhrDomainClientDto();
        pid.setDomain(pidDomain);
        pidDomain.setAuthUniversalID("KH St.Pölten");
        pidDomain.setAuthUniversalIDType("ISO");
        pidDomain.setAuthNamespaceID("KH St.Pölten");
        pids.add(pid);

        pid = new EhrPIDClientDto();
        // Uses currentTimeMillis, so the 3 ms sleep above makes this value differ between
        // successive seeded patients.
        pid.setPatientID("004." + Long.toString(System.currentTimeMillis()));
        pid.setPatientIDType("RRI");
        pid.setEhrPIDType(24);
        pidDomain = new EhrDomainClientDto();
        pid.setDomain(pidDomain);
        pidDomain.setAuthUniversalID("NÖMED XDS Domain");
        pidDomain.setAuthUniversalIDType("ISO");
        pidDomain.setAuthNamespaceID("382.1.1.3.1");
        pids.add(pid);

        pid = new EhrPIDClientDto();
        pid.setPatientID(Long.toString(System.currentTimeMillis()));
        pid.setPatientIDType("HC");
        pid.setEhrPIDType(1024);
        pidDomain = new EhrDomainClientDto();
        pid.setDomain(pidDomain);
        pidDomain.setAuthUniversalID("Community Domain");
        pidDomain.setAuthUniversalIDType("ISO");
        pids.add(pid);

        return pids;
    }

    @Override
    public TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq rq) throws Exception {
        // Same flow as addContact(rq) but with the type fixed to ambulant; it fails if the
        // patient's newest contact is an active admission.
        TreatmentData newTreatment = createTreatmentDataAmbulant(rq.getPatient(), null, LOGGED_IN_ORGANISATION);
        addContact(newTreatment);
        TrsClientAddContactRsp rsp = new TrsClientAddContactRsp();
        rsp.setContactID(newTreatment.getID());
        return rsp;
    }

    @Override
    public TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq rq) throws Exception {
        return null;
    }

    @Override
    public TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq rq) throws Exception {
        System.out.println("addContactAdmission-Start");
        System.out.println("addContactAdmission-createTreatmentDataAdmission");
        // Fails in addContact if the patient's newest contact is an active admission.
        TreatmentData newTreatment = createTreatmentDataAdmission(rq.getPatient(), null, LOGGED_IN_ORGANISATION);
        System.out.println("addContactAdmission-addContact");
        addContact(newTreatment);
        System.out.println("addContactAdmission-new TrsClientAddContactRsp");
        TrsClientAddContactRsp rsp = new TrsClientAddContactRsp();
        rsp.setContactID(newTreatment.getID());
        System.out.println("addContactAdmission-End");
        return rsp;
    }

    @Override
    public TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq rq) throws Exception {
        // Fails in addContact unless the patient's newest contact exists and is neither an active
        // discharge nor an active ambulant contact.
        TreatmentData newTreatment = createTreatmentDataDischarge(rq.getPatient(), null, LOGGED_IN_ORGANISATION);
        addContact(newTreatment);
        TrsClientAddContactRsp rsp = new TrsClientAddContactRsp();
        rsp.setContactID(newTreatment.getID());
        return rsp;
    }

    /**
     * Returns a list of zero or one element: the first stored contact, in list order, whose
     * provider is the logged-in organisation and whose status is ACTIVE.
     */
    public List<TreatmentData> getLastActiveContact(String patientId, String orgId) {
        System.out.println("getLastActiveContact-Start");
        List<TreatmentData> foundContacts = new ArrayList<TreatmentData>();
        List<TreatmentData> foundLastActiveContact = new ArrayList<TreatmentData>();
        try {
            foundContacts = listContacts(patientId, orgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (TreatmentData currentContact : foundContacts) {
            if(currentContact.getProviderOid().equals(LOGGED_IN_ORGANISATION) && TRS_STATUS_ACTIVE.equals(currentContact.getStatus())) {
                foundLastActiveContact.add(currentContact);
                break;
            }
        }
        System.out.println("getLastActiveContact-End");
        return foundLastActiveContact;
    }

    /**
     * Takes the first ACTIVE contact in the given order without checking the provider; the callers
     * pass it output that listContacts has already filtered.
     */
    public List<TreatmentData> getLastActiveContact(List<TreatmentData> contacts) {
        System.out.println("getLastActiveContact-Start");
        List<TreatmentData> foundLastActiveContact = new ArrayList<TreatmentData>();
        for (TreatmentData currentContact : contacts) {
            if(TRS_STATUS_ACTIVE.equals(currentContact.getStatus())) {
                foundLastActiveContact.add(currentContact);
                break;
            }
        }
        System.out.println("getLastActiveContact-End");
        return foundLastActiveContact;
    }

    /**
     * Keeps only contacts whose provider oid equals LOGGED_IN_ORGANISATION, in stored order; an
     * unknown patient id yields an empty list. The comparison uses the constant, so orgId does not
     * affect the result.
     */
    public List<TreatmentData> listContacts(String patientId, String orgId) {
        System.out.println("listContacts-Start");
        List<TreatmentData> foundContacts = new ArrayList<TreatmentData>();
        List<TreatmentData> treatmentRelationships = treatmentRelationsPatientId.get(patientId);
        if(treatmentRelationships != null) {
            for (TreatmentData currentContact : treatmentRelationships) {
                if(currentContact.getProviderOid().equals(LOGGED_IN_ORGANISATION)) {
                    foundContacts.add(currentContact);
                }
            }
        }
        System.out.println("listContacts-End");
        return foundContacts;
    }

    @Override
    public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq rq) throws Exception {
        System.out.println("listContactsGdaAll-Start");
        // Delegates to listContacts(rq), so the optional validity check applies here too.
        TrsClientListContactsRsp rsp = listContacts(rq);
        System.out.println("listContactsGdaAll-End");
        return rsp;
    }

    @Override
    public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq rq) throws Exception {
        System.out.println("listContactsGdaLastActive-Start");
        // Wraps the zero-or-one element result of getLastActiveContact in a list response.
        List<TreatmentData> foundContacts = getLastActiveContact(listContacts(rq).getContacts());
        TrsClientListContactsRsp rsp = new TrsClientListContactsRsp();
        rsp.setContacts(foundContacts);
        System.out.println("listContactsGdaLastActive-End");
        return rsp;
    }
}
